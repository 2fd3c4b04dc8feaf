/*
 * Builds one TextView per item, padded with blank rows, inside a vertical LinearLayout that the
 * ScrollView scrolls. itemHeight, taken from the first row created, drives the fixed height in
 * onMeasure, the highlight in refreshItemView and the row snapping. setOffset has to come before
 * setItems, because setItems reads offset when it pads the list. After the finger lifts, a task
 * polls the scroll position until it stops, then snaps to a row and reports it.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling list wheel. offset blank rows sit above and below the items, so offset*2+1 rows are
 * visible and the middle one is the choice. The wheel snaps to a row when the scroll stops and
 * reports onSelected(position + offset, item). setSeletion only moves the wheel, it reports
 * nothing.
 */
public class WheelView extends ScrollView {

    private LinearLayout views;
    /** The items with offset blank entries at both ends. */
    private List<String> items = new ArrayList<String>();
    /**
     * With the default of 1 the wheel shows three rows.
     */
    private int offset = 1;
    private int itemHeight = 0;
    /**
     * Counts the leading blank rows, so the first real item has index offset.
     */
    private int selectedIndex = 1;
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // For [a, b] with offset 1, items becomes ["", a, b, ""].
        items = new ArrayList<String>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        selectedIndex = offset;
        // Scroll position 0 puts the first real item in the middle row.
        scrollTo(0, 0);
        refreshItemView(0);
        requestLayout();
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setSingleLine(true);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        // Only the first row is measured. The other rows are taken to share its height, since they
        // share text size, padding and single-line mode.
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // The height is exactly offset*2+1 rows; for example, 3 rows of 48 px give 144 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * position is the index in the list given to setItems.
     */
    public void setSeletion(int position) {
        final int p = position;
        // selectedIndex changes now, but the scroll is posted so it runs after the pending layout.
        // y = position*itemHeight puts the item in the middle, because offset blank rows sit above
        // it.
        selectedIndex = p + offset;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * itemHeight);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    /** The row in the middle is drawn dark, the others grey. */
    private void refreshItemView(int y) {
        if (itemHeight == 0) {
            return;
        }
        // Rounds the scroll to the nearest row, then skips offset rows to reach the middle. With
        // itemHeight 48 and y 70, (70+24)/48 is 1, and adding offset 1 gives row 2.
        int position = (y + itemHeight / 2) / itemHeight + offset;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#333333") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            // A fling keeps moving after ACTION_UP, so the task compares scroll positions 50 ms
            // apart until they are equal.
            postDelayed(scrollStopTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** Checks again until a fling has come to rest, then snaps to the nearest row and reports it. */
    private Runnable scrollStopTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            // With itemHeight 48 and y 100, remainder 4 leaves divided at 2 and snaps to 96. With
            // y 120, remainder 24 is not above half, so it also snaps back to 96.
            int remainder = y % itemHeight;
            int divided = y / itemHeight;
            if (remainder > itemHeight / 2) {
                divided++;
            }
            selectedIndex = divided + offset;
            // The listener is called right away, before the snap animation ends, and the snap does
            // not restart this task.
            if (remainder != 0) {
                smoothScrollTo(0, divided * itemHeight);
            }
            // The bound skips the trailing blank rows. The reported index includes offset, so the
            // list index is selectedIndex - offset.
            if (onWheelViewListener != null && selectedIndex < items.size() - offset) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
