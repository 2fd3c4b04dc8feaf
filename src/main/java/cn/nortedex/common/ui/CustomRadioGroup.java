/*
 * Keeps one CustomRadioButton checked among all descendants at any depth. A button that becomes
 * checked calls onButtonChecked, which unchecks the others through a recursive walk and then
 * reports that button's id to the listener. Both taps and setChecked calls go through the button,
 * so both reach the listener. setClickEnable(false) makes the group take every touch, so its
 * buttons get none.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 类描述：单选按钮组，子孙中的 CustomRadioButton 同时只有一个被选中；
 * 点击选中与代码选中都会通知监听
 */
public class CustomRadioGroup extends LinearLayout {
    private IOnCheckChangedListener listener;
    private boolean clickEnable = true;

    public interface IOnCheckChangedListener {
        void onCheckedChanged(CustomRadioGroup group, int checkId);
    }

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(IOnCheckChangedListener listener) {
        this.listener = listener;
    }

    /**
     * false 时忽略点击
     */
    public void setClickEnable(boolean clickEnable) {
        this.clickEnable = clickEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, returning true intercepts each touch before any child sees it.
        return !clickEnable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The intercepted touch is then consumed here, so it is neither handled nor passed on.
        return !clickEnable || super.onTouchEvent(event);
    }

    void onButtonChecked(CustomRadioButton button) {
        uncheckOthers(this, button);
        if (listener != null)
            listener.onCheckedChanged(this, button.getId());
    }

    private void uncheckOthers(ViewGroup group, CustomRadioButton checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CustomRadioButton) {
                // Unchecking another button fires no callback, because CustomRadioButton reports
                // only a change to checked.
                if (child != checked)
                    ((CustomRadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }
}
