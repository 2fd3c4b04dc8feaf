/*
 * Replacement for the calendar library com.ab.view.calendar, written for this app from its
 * callers: a month calendar. A row of weekday names (Sunday first) over 6 rows of 7 day cells
 * covering the month, padded with the days of the months around it (shown grey). A tapped cell
 * is marked and its position (0-41) goes to the listener; getStrDateAtPosition gives its date
 * as yyyy-MM-dd. It starts on the current month.
 */
package com.ab.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends LinearLayout {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int CELLS = 42;

    private final TextView[] cells = new TextView[CELLS];
    private final Date[] dates = new Date[CELLS];
    private AbOnItemClickListener onItemClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout weekRow = addRow(cellHeight);
        for (String name : WEEK_DAYS) {
            weekRow.addView(newCell(name), new LayoutParams(0, cellHeight, 1));
        }
        LinearLayout row = null;
        for (int i = 0; i < CELLS; i++) {
            if (i % 7 == 0) {
                row = addRow(cellHeight);
            }
            final int position = i;
            cells[i] = newCell("");
            cells[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position);
                    }
                }
            });
            row.addView(cells[i], new LayoutParams(0, cellHeight, 1));
        }
        rebuildCalendar(Calendar.getInstance());
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows the month of the given calendar. */
    public void rebuildCalendar(Calendar month) {
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int shownMonth = day.get(Calendar.MONTH);
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < CELLS; i++) {
            dates[i] = day.getTime();
            cells[i].setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            cells[i].setTextColor(day.get(Calendar.MONTH) == shownMonth ? Color.BLACK : Color.GRAY);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        select(-1);
    }

    public String getStrDateAtPosition(int position) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dates[position]);
    }

    private void select(int position) {
        for (int i = 0; i < CELLS; i++) {
            cells[i].setBackgroundColor(i == position ? 0xffffe0b2 : Color.TRANSPARENT);
        }
    }

    private LinearLayout addRow(int height) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }
}
