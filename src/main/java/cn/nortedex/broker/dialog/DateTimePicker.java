/*
 * Lays a date picker above a 24-hour time picker, both starting at the current moment, and sends
 * each date or time change to one listener with the full selection. Both pickers' change callbacks
 * go through onDateTimeChanged, which reads all five values fresh from the pickers, so the
 * listener always gets the date and time together.
 */
package cn.nortedex.broker.dialog;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期和时间选择视图，每次改变都通过 OnDateTimeChangedListener 报告当前选择
 */
public class DateTimePicker extends LinearLayout {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnDateTimeChangedListener listener;

    public interface OnDateTimeChangedListener {
        /**
         * month is zero-based as in Calendar, so March arrives as 2; hourOfDay runs 0 to 23.
         */
        void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hourOfDay, int minute);
    }

    public DateTimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        Calendar calendar = Calendar.getInstance();
        datePicker = new DatePicker(context);
        // The change listener is attached here together with today's date as the start value.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        onDateTimeChanged();
                    }
                });
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                onDateTimeChanged();
            }
        });
        addView(datePicker);
        addView(timePicker);
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    private void onDateTimeChanged() {
        if (listener != null) {
            // With no listener set, changes are dropped, and setting one later does not replay the
            // current value.
            listener.onDateTimeChanged(this, datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }
}
