/*
 * Gives activities shared handling of the title bar, a replaceable error screen, input checks and
 * the soft keyboard. Each setContentView call looks up the title bar views again, so the title
 * fields point into the current layout, or are null when it has none, and the title helpers check
 * for null before using them. setErrorContentView swaps in the layout given to setEmptyLayoutId,
 * keeps the title text, and wires that layout's reload button to initActivity, which subclasses
 * override to rebuild the page. mWatcher routes every text change to doCheck, and a click on the
 * left title area hides the keyboard and closes the activity.
 */
package cn.nortedex.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.common.PFApplication;
import cn.nortedex.common.style.TitleStyle;

/**
 * 类描述：Activity基类，负责标题栏、错误页与软键盘等公共处理
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 错误页类型：账号冻结、无网络、服务器错误、请求失败
     */
    public enum ErrorType {
        /**
         * frozen shows the caller's message and hides the reload button; network and service show
         * fixed string resources; failed goes to the default branch.
         */
        frozen, network, service, failed
    }

    protected Context mContext;
    protected View titleLeftLayout;
    protected View titleRightLayout;
    protected TextView titleText;
    protected TextView titleRightText;
    protected ImageView titleRightImage;
    /**
     * Layout that setErrorContentView inflates; it stays 0 until setEmptyLayoutId is called.
     */
    private int emptyLayoutId;

    /**
     * 输入框内容变化时调用 doCheck()
     */
    protected TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            doCheck();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looking the views up again here keeps the title fields tied to the layout set last, the
        // error layout included.
        findTitleText();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findTitleText();
    }

    /**
     * 查找标题栏控件，没有标题栏的页面得到 null
     */
    protected void findTitleText() {
        titleLeftLayout = findViewById(R.id.layout_title_left);
        titleRightLayout = findViewById(R.id.layout_title_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleRightText = (TextView) findViewById(R.id.tv_title_right);
        titleRightImage = (ImageView) findViewById(R.id.iv_title_right);
    }

    protected abstract void initView();

    protected abstract void setListener();

    /**
     * 错误页点击重新加载时调用
     */
    protected void initActivity() {
    }

    protected void setEmptyLayoutId(int layoutRes) {
        this.emptyLayoutId = layoutRes;
    }

    protected void setErrorContentView(ErrorType type) {
        setErrorContentView(type, null);
    }

    /**
     * 用空界面替换当前内容并按类型显示图标与文字
     */
    protected void setErrorContentView(ErrorType type, String msg) {
        // The title text is read before the layout is replaced, because findTitleText then points
        // titleText at the new layout's title view.
        CharSequence title = titleText != null ? titleText.getText() : null;
        setContentView(emptyLayoutId);
        if (titleText != null)
            titleText.setText(title);
        if (titleLeftLayout != null) {
            titleLeftLayout.setVisibility(View.VISIBLE);
            // This activity becomes the listener, so onClick can still close the activity from the
            // error screen.
            titleLeftLayout.setOnClickListener(this);
        }
        // These three views are used without null checks, so the empty layout has to contain them.
        ImageView ivType = (ImageView) findViewById(R.id.iv_bg_type);
        TextView tvType = (TextView) findViewById(R.id.tv_cope_writer_type);
        View btnReload = findViewById(R.id.btn_error_type_reload);
        switch (type) {
            case frozen:
                ivType.setBackgroundResource(R.mipmap.icon_account_locked);
                tvType.setText(msg);
                btnReload.setVisibility(View.GONE);
                break;
            case network:
                ivType.setBackgroundResource(R.mipmap.icon_no_net_work);
                tvType.setText(getString(R.string.no_network));
                break;
            case service:
                ivType.setBackgroundResource(R.mipmap.common_server_error);
                tvType.setText(getString(R.string.service_error));
                break;
            default:
                ivType.setBackgroundResource(R.mipmap.icon_request_out_time);
                // A null or empty message shows the built-in failure text instead.
                tvType.setText(msg == null || msg.isEmpty() ? "加载失败" : msg);
                break;
        }
        // Every error type shares this reload action; frozen hides the button, so only the other
        // types can trigger it.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initActivity();
            }
        });
    }

    public PFApplication getPFApplication() {
        // The cast requires the application class to be PFApplication; any other class throws
        // ClassCastException.
        return (PFApplication) getApplication();
    }

    /**
     * The left area shows for LEFT or BOTH and the right area for RIGHT or BOTH; for example RIGHT
     * hides the left area, and NEITHER hides both.
     */
    protected void initTitle(TitleStyle style, String title) {
        if (titleText != null)
            titleText.setText(title);
        if (titleLeftLayout != null)
            titleLeftLayout.setVisibility(style == TitleStyle.LEFT || style == TitleStyle.BOTH ? View.VISIBLE : View.GONE);
        if (titleRightLayout != null)
            titleRightLayout.setVisibility(style == TitleStyle.RIGHT || style == TitleStyle.BOTH ? View.VISIBLE : View.GONE);
    }

    /**
     * Overloads that take a resource id resolve the string and pass it on.
     */
    protected void initTitle(TitleStyle style, int titleRes) {
        initTitle(style, getString(titleRes));
    }

    protected void initTitle(TitleStyle style, String title, String rightText) {
        initTitle(style, title);
        if (titleRightText != null)
            titleRightText.setText(rightText);
    }

    /**
     * A null or 0 leftImageRes keeps the image the layout already has.
     */
    protected void initTitle(TitleStyle style, String title, Integer leftImageRes, String rightText) {
        initTitle(style, title, rightText);
        // The left image has no field, so it is looked up on each call.
        ImageView titleLeftImage = (ImageView) findViewById(R.id.iv_title_left);
        if (leftImageRes != null && leftImageRes != 0 && titleLeftImage != null)
            titleLeftImage.setImageResource(leftImageRes);
    }

    protected void initTitle(TitleStyle style, int titleRes, Integer leftImageRes, String rightText) {
        initTitle(style, getString(titleRes), leftImageRes, rightText);
    }

    /**
     * rightImageRes is applied whenever the view exists, with no 0 check, unlike the left image.
     */
    protected void initTitle(TitleStyle style, String title, String rightText, int rightImageRes) {
        initTitle(style, title, rightText);
        if (titleRightImage != null)
            titleRightImage.setImageResource(rightImageRes);
    }

    protected void initTitle(TitleStyle style, int titleRes, String rightText, int rightImageRes) {
        initTitle(style, getString(titleRes), rightText, rightImageRes);
    }

    @Override
    public void onClick(View v) {
        // Only the left title area is handled here; subclasses that override onClick keep back
        // navigation only by calling super.
        if (v.getId() == R.id.layout_title_left) {
            hideKeybord();
            finish();
        }
    }

    /**
     * 输入变化时的检查，子类覆盖
     */
    protected void doCheck() {
    }

    protected void hideKeybord() {
        // With no focused view there is no window token to close against, so nothing happens.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void showKeybord() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested only for the view that has focus right now.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The setters below accept null views, so callers can pass views that the current layout
     * lacks.
     */
    protected void insertTextView(TextView tv, String s) {
        if (tv != null)
            tv.setText(s);
    }

    protected void insertImageView(ImageView iv, int res) {
        if (iv != null)
            iv.setImageResource(res);
    }

    protected void setVisibility(View v, int visibility) {
        if (v != null)
            v.setVisibility(visibility);
    }

    protected void setVisibility(int viewId, int visibility) {
        // An id that is not in the layout gives null, which the overload above ignores.
        setVisibility(findViewById(viewId), visibility);
    }
}
