/*
 * Keeps only visibleItems+2 child views around currentItem. They are rebuilt from the adapter
 * whenever the current item, the adapter, its data, cyclic mode or the row count changes. Dragging
 * accumulates pixels in scrollingOffset; doScroll turns whole rows into item changes, and
 * dispatchDraw shifts the children by the pixels that remain. Release rounds to the nearest item
 * with no animation. A gesture that moves calls onScrollingStarted and onScrollingFinished once
 * each.
 */
package cn.nortedex.broker.ui.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.nortedex.broker.ui.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter-driven wheel. It shows visibleItems rows with the current item in the middle, follows
 * the finger while dragged and settles on the nearest item when released. When cyclic, the items
 * repeat endlessly; otherwise empty items pad both ends. Listeners hear about the start and end
 * of scrolling.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;
    private int itemHeight = 0;
    /**
     * Holds drag distance not yet turned into whole rows, positive when dragged down; doScroll
     * keeps it within one row.
     */
    private int scrollingOffset = 0;
    private float lastY;
    private boolean isScrolling = false;
    private Paint linePaint = new Paint();

    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.parseColor("#dddddd"));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is unhooked so that its data changes no longer rebuild this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
            // A shorter adapter (e.g. fewer days) may no longer hold the current item.
            if (currentItem >= viewAdapter.getItemsCount()) {
                // With currentItem 30 and a new count of 28, currentItem becomes 27; an empty
                // adapter gives 0.
                currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
            }
        }
        rebuildItems();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Drops any pending drag, and no scroll listener is called.
        scrollingOffset = 0;
        updateCurrentItem(index);
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void updateCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (isCyclic) {
            // Negative indexes wrap too: with count 12, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Rebuilding only on a change avoids recreating the views for every move event that stays
        // on the same item.
        if (index != currentItem) {
            currentItem = index;
            rebuildItems();
        }
    }

    /** One row above and one below the visible ones are kept, so rows slide in while dragging. */
    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // With visibleItems 5 and currentItem 10, this builds items 7 to 13, which is seven rows,
        // with the current one at child index 3.
        for (int i = currentItem - visibleItems / 2 - 1; i <= currentItem + visibleItems / 2 + 1; i++) {
            View view;
            if (isCyclic && count > 0) {
                view = viewAdapter.getItem(((i % count) + count) % count, null, this);
            } else if (i >= 0 && i < count) {
                view = viewAdapter.getItem(i, null, this);
            } else {
                view = viewAdapter.getEmptyItem(null, this);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with unlimited height, so each takes its natural height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The first child's height stands for every row.
        itemHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
        // For example, 40 px rows and 5 visible items ask for 200 px.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Moving up one row hides the extra row above; scrollingOffset then slides the rows with
        // the finger.
        canvas.translate(0, -itemHeight + scrollingOffset);
        super.dispatchDraw(canvas);
        canvas.restore();
        // The two lines frame the middle row. The current item is child visibleItems/2+1, so after
        // the one-row shift it sits at y = (visibleItems/2)*itemHeight.
        int top = itemHeight * (visibleItems / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            // Events are consumed even while the wheel is disabled or has no adapter, so nothing
            // behind the wheel receives them.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Only the movement since the previous event is applied.
                doScroll((int) (event.getY() - lastY));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    // Releasing more than half a row past the current item moves one item. Because
                    // doScroll keeps the offset within one row, one step is enough.
                    if (itemHeight > 0 && Math.abs(scrollingOffset) > itemHeight / 2) {
                        updateCurrentItem(scrollingOffset > 0 ? currentItem - 1 : currentItem + 1);
                    }
                    scrollingOffset = 0;
                    invalidate();
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }

    /** Dragging down (positive dy) moves toward earlier items. */
    private void doScroll(int dy) {
        scrollingOffset += dy;
        if (itemHeight == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Integer division truncates toward zero: with 40 px rows and an offset of 95, steps is 2
        // and 15 px remain.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (!isCyclic) {
            // Without cycling, the step count is clamped so that pos stays inside 0..count-1.
            if (pos < 0) {
                steps = currentItem;
                pos = 0;
            } else if (pos >= count) {
                steps = currentItem - count + 1;
                pos = count - 1;
            }
        }
        scrollingOffset -= steps * itemHeight;
        // At the first item a further downward drag is discarded, and at the last item an upward
        // one, so the list cannot be pulled past its end.
        if (!isCyclic && (pos <= 0 && scrollingOffset > 0 || pos >= count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        updateCurrentItem(pos);
        invalidate();
    }
}
