/*
 * Gives fragments shared title bar setup and an input-check hook. onAttach stores the host
 * activity as both activity and mContext. findViewById and every initTitle overload search mView,
 * which subclasses have to assign from their inflated layout before calling them. The base
 * initTitle looks up and caches the title views and sets the side areas' visibility; the other
 * overloads build on it and then use the cached views without null checks, so they need a layout
 * that contains those views. mWatcher sends every text change to doCheck.
 */
package cn.nortedex.common.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.common.style.TitleStyle;

/**
 * 类描述：Fragment基类，负责标题栏与输入检查等公共处理
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected Activity activity;
    protected View mView;
    protected View titleLeftLayout;
    protected View titleRightLayout;
    protected TextView titleLeftText;
    protected TextView titleRightText;
    protected ImageView titleLeftImage;
    protected ImageView titleRightImage;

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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.mContext = activity;
    }

    protected abstract void initView();

    protected abstract void setListener();

    @Override
    public void onClick(View v) {
    }

    /**
     * 输入变化时的检查，子类覆盖
     */
    protected void doCheck() {
    }

    protected View findViewById(int id) {
        // mView is null until a subclass sets it, and calling this before then throws a
        // NullPointerException.
        return mView.findViewById(id);
    }

    /**
     * 在 mView 中查找标题栏控件，设置标题并按样式显示两侧按钮
     */
    protected void initTitle(TitleStyle style, String title) {
        // The fields are looked up again on each call, so they always come from the current mView.
        titleLeftLayout = mView.findViewById(R.id.layout_title_left);
        titleRightLayout = mView.findViewById(R.id.layout_title_right);
        titleLeftText = (TextView) mView.findViewById(R.id.tv_title_left);
        titleRightText = (TextView) mView.findViewById(R.id.tv_title_right);
        titleLeftImage = (ImageView) mView.findViewById(R.id.iv_title_left);
        titleRightImage = (ImageView) mView.findViewById(R.id.iv_title_right);
        TextView titleText = (TextView) mView.findViewById(R.id.tv_title);
        if (titleText != null)
            titleText.setText(title);
        // Same rule as in the activity: LEFT or BOTH shows the left area, RIGHT or BOTH shows the
        // right area.
        if (titleLeftLayout != null)
            titleLeftLayout.setVisibility(style == TitleStyle.LEFT || style == TitleStyle.BOTH ? View.VISIBLE : View.GONE);
        if (titleRightLayout != null)
            titleRightLayout.setVisibility(style == TitleStyle.RIGHT || style == TitleStyle.BOTH ? View.VISIBLE : View.GONE);
    }

    protected void initTitle(TitleStyle style, String title, int leftImageRes) {
        initTitle(style, title);
        // The icon is made visible and the left text cleared, so only the image shows on the left.
        titleLeftImage.setImageResource(leftImageRes);
        titleLeftImage.setVisibility(View.VISIBLE);
        titleLeftText.setText("");
    }

    protected void initTitle(TitleStyle style, String title, int leftImageRes, int rightImageRes) {
        initTitle(style, title, leftImageRes);
        // Builds on the overload above, which has already set the left image.
        titleRightImage.setImageResource(rightImageRes);
    }

    protected void initTitle(TitleStyle style, String title, String leftText, String rightText) {
        initTitle(style, title);
        // Both side texts rely on the views that the base call just looked up.
        titleLeftText.setText(leftText);
        titleRightText.setText(rightText);
    }
}
