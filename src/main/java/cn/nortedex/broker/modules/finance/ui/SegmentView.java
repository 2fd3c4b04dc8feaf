/*
 * Two-segment toggle: a horizontal row of two equal-width text views, where the chosen one is
 * filled with the accent color and has white text and the other is the reverse. A tap recolors the
 * segments and then reports the tapped index; the first segment starts chosen without any report.
 */
package cn.nortedex.broker.modules.finance.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义View --收入 提现记录 两段切换
 */
public class SegmentView extends LinearLayout implements View.OnClickListener {

    /**
     * Fixed at two entries, so 0 and 1 are the only valid indexes.
     */
    private TextView[] segments = new TextView[2];
    private onSegmentViewClickListener listener;

    public SegmentView(Context context) {
        super(context);
        init(context);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < segments.length; i++) {
            TextView segment = new TextView(context);
            segment.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not dp.
            segment.setPadding(0, 12, 0, 12);
            // The tag holds the index that onClick reads back, so one listener serves both
            // segments.
            segment.setTag(i);
            segment.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly between the segments.
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            segments[i] = segment;
        }
        select(0);
    }

    /**
     * 设置第index段的文字
     */
    public void setSegmentText(String text, int index) {
        // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        segments[index].setText(text);
    }

    private void select(int position) {
        for (int i = 0; i < segments.length; i++) {
            segments[i].setBackgroundColor(i == position ? Color.parseColor("#fe8b00") : Color.WHITE);
            segments[i].setTextColor(i == position ? Color.WHITE : Color.parseColor("#fe8b00"));
        }
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        select(position);
        // Tapping the segment that is already chosen still reports it.
        if (listener != null) {
            listener.onSegmentViewClick(v, position);
        }
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface onSegmentViewClickListener {
        public void onSegmentViewClick(View v, int position);
    }
}
