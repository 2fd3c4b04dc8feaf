/*
 * Computes each item from minValue plus its index, so no list of values is stored. Views are
 * TextViews that getTextView builds or reuses. The observer methods do nothing because the range
 * is fixed at construction.
 */
package cn.nortedex.broker.ui.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers min..max (index 0 is min), each shown with the optional format
 * (e.g. "%02d") and followed by the label (e.g. "年").
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // The range 1..12 gives 12 items; a max below min gives a count of zero or less.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup container) {
        if (index < 0 || index >= getItemsCount()) {
            // Out-of-range indexes return null instead of a view.
            return null;
        }
        TextView textView = getTextView(convertView);
        int value = minValue + index;
        // With format "%02d", 5 becomes "05"; String.format uses the default locale.
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        textView.setText(label != null ? text + label : text);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup container) {
        // Blank rows get the same TextView setup as numbers, so they have the same height. This
        // matters because the wheel measures its row height from its first child, which may be
        // blank.
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        // Only a TextView can be reused; anything else is replaced by a new one.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setSingleLine(true);
        // Converts 8 dp of vertical padding to pixels.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    /** The numbers never change, so there is nothing to tell observers. */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
