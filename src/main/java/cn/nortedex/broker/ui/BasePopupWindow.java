/*
 * Popup base class that shows a subclass-supplied root view at full width and wrapping height,
 * over a half-transparent dark background. It animates the child with id pop_layout in on show and
 * out on dismiss. rootView must be set before initView runs, because setParams hands it to
 * setContentView and both animations look up pop_layout inside it. The overridden setContentView
 * keeps rootView equal to whatever content is shown.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import cn.nortedex.broker.R;

/**
 * 继承自PopupWindow.所有的PopupWindow在这里进行统一的管理,包括动画效果。
 */
public class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    /** 上下文对象. */
    protected Context context;

    /** popupwindow的根视图. */
    protected View rootView;



    public BasePopupWindow(Context context) {
        this.context = context;
    }

    /** 初始化. */
    protected void initView() {

        // PopupWindow keeps a single dismiss listener, so calling initView replaces any listener
        // that was set earlier.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.findViewById(R.id.pop_layout).setAnimation(
                        AnimationUtils.loadAnimation(context,
                                R.anim.push_bottom_out));
            }
        });

        setParams();
    }

    private void setParams() {
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // ARGB value: alpha 0x80, about half opacity, over black.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        setBackgroundDrawable(dw);
    }

    /**
     * Tracking the shown view here lets the animation lookups in showAtLocation and onDismiss find
     * pop_layout in the current content.
     */
    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        rootView = contentView;
    }

    /**
     * Does nothing here; clicks are only handled where a subclass overrides this.
     */
    @Override
    public void onClick(View view){
    }

    /**
     * 显示popup窗口.
     * 
     * @param parent
     *            the parent
     * @param gravity
     *            the gravity
     * @param x
     *            the x
     * @param y
     *            the y
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The slide-in animation is attached after super.showAtLocation has put the window on
        // screen.
        rootView.findViewById(R.id.pop_layout).setAnimation(
                AnimationUtils.loadAnimation(context,
                        R.anim.push_bottom_in));
    }
}
