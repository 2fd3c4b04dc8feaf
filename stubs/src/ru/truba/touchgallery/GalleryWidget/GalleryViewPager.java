/*
 * Replacement for the TouchGallery library (ru.truba.touchgallery), written for this app from
 * its callers: a ViewPager of zoomable images. A zoomed image keeps horizontal drags until its
 * edge is reached (TouchImageView.canScrollHorizontally), and a two-finger pinch is never taken
 * for a page swipe.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
