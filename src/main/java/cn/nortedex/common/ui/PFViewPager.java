/*
 * ViewPager whose swipe paging can be switched off with setScroll(false), leaving only page
 * changes made in code.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 类描述：可禁止手势滑动的 ViewPager
 */
public class PFViewPager extends ViewPager {
    private boolean scroll = true;

    public PFViewPager(Context context) {
        super(context);
    }

    public PFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false 时不能滑动切换，只能代码切换
     */
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scroll false the pager neither intercepts nor handles touches, so its pages still
        // receive their own touches.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
