/*
 * A titled pair of yes/no buttons. init(Context) inflates the layout and wires both buttons, and
 * init(String, String, String) then fills in the title and labels. A click selects one button,
 * deselects the other, records the choice in mStatus and reports true to the CustomListener for
 * the left button or false for the right. setYesStatus and setNoStatus apply a choice from code
 * and report it the same way.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;

public class PostTicketChooseButton extends LinearLayout implements View.OnClickListener {
    // 标题
    private TextView tvTitle;
    private Button btnLeft, btnRight;
    /**
     * Starts as NORMAL, before any click; onClick moves it to YES or NO, while setYesStatus and
     * setNoStatus leave it unchanged.
     */
    private CurrentStatus mStatus = CurrentStatus.NORMAL;

    private CustomListener listener;

    public static enum CurrentStatus {
        NORMAL, YES, NO
    }

    public PostTicketChooseButton(Context context) {
        super(context);
        init(context);
    }

    public PostTicketChooseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostTicketChooseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 自定义View初始化方法
     *
     * @param context
     */
    public void init(Context context) {
        //1. 解析要自定义的view布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_post_ticket_choose_button_view, null);
        // The orientation applies to this view, whose only child is the inflated layout.
        setOrientation(HORIZONTAL);
        //2. 初始化控件
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        btnLeft = (Button) rootView.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.selector_post_ticket_button);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) rootView.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.selector_post_ticket_button);
        btnRight.setOnClickListener(this);
        addView(rootView);

    }

    /**
     * 对View赋值
     *
     * @param title
     * @param yes
     * @param no
     */
    public void init(String title, String yes, String no) {
        // The views are bound in init(Context), which every constructor runs, so this overload
        // must be called on a constructed instance.
        tvTitle.setText(title);
        btnLeft.setText(yes);
        btnRight.setText(no);
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                mStatus = CurrentStatus.YES;
                if (null != listener) {
                    // The listener fires before the selected states change, so inside the callback
                    // the buttons still show the previous choice.
                    listener.CallBackMethod(true);
                }
                btnRight.setSelected(false);
                btnLeft.setSelected(true);
                break;
            case R.id.btn_right:
                mStatus = CurrentStatus.NO;
                if (null != listener) {
                    listener.CallBackMethod(false);
                }
                btnRight.setSelected(true);
                btnLeft.setSelected(false);
                break;
        }
    }

    /**
     * 添加自定义事件
     *
     * @param listener
     */
    public void setListener(CustomListener listener) {
        this.listener = listener;
    }

    public interface CustomListener {
        void CallBackMethod(boolean isTure);
    }

    public void setIsOperation(boolean isEnable) {
        // Blocks clicks on both buttons but keeps whichever one is selected.
        btnRight.setEnabled(isEnable);
        btnLeft.setEnabled(isEnable);
    }

    /**
     * @Desc 设置左按钮为选中
     */
    public void setYesStatus(boolean isTrue) {
        // A false argument selects the right button, so setYesStatus(false) has the same effect as
        // setNoStatus(true); the listener receives whether the left button is selected.
        btnRight.setSelected(!isTrue);
        btnLeft.setSelected(isTrue);
        if (null != listener) {
            listener.CallBackMethod(isTrue);
        }
    }

    /**
     * @Desc 设置右按钮为选中
     */
    public void setNoStatus(boolean isFalse){
        btnRight.setSelected(isFalse);
        btnLeft.setSelected(!isFalse);
        if (null != listener){
            // The argument is inverted so true still means the left button: setNoStatus(true)
            // selects the right button and reports false.
            listener.CallBackMethod(!isFalse);
        }
    }
}
