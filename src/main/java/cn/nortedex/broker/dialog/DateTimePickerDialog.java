/*
 * Lets the user choose a date and time in an alert dialog built around a DateTimePicker, keeping
 * the choice in one Calendar that every picker change rewrites. Each change also retitles the
 * dialog and, when an updatetimeListener was passed, sends it the formatted text. Only the confirm
 * button reports the chosen time, in milliseconds, to the OnDateTimeSetListener set through
 * setOnDateTimeSetListener.
 */
package cn.nortedex.broker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.nortedex.broker.util.LogUtil;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private DateTimePicker mDateTimePicker;

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public interface updatetimeListener {
		void updateTime(String time);
	}

	public DateTimePickerDialog(Context context, long date, final updatetimeListener listener) {
		super(context);
		mDateTimePicker = new DateTimePicker(context);
		// The picker starts at now: it is moved to the start time (its date picker and time picker
		// are its two children) before the callback is registered, so a change keeps the rest.
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(date);
		((DatePicker) mDateTimePicker.getChildAt(0)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH));
		((TimePicker) mDateTimePicker.getChildAt(1)).setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
		((TimePicker) mDateTimePicker.getChildAt(1)).setCurrentMinute(start.get(Calendar.MINUTE));
		setView(mDateTimePicker);
		// Each change overwrites year through minute and zeroes the seconds; milliseconds are left
		// as they were, so a pick of 14:30 yields 14:30:00 plus the milliseconds of the start
		// value.
		mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
			public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hourOfDay,
					int minute) {
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DAY_OF_MONTH, day);
				mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mDate.set(Calendar.MINUTE, minute);
				mDate.set(Calendar.SECOND, 0);
				updateTitle(mDate.getTimeInMillis());
				if (listener != null) {
					listener.updateTime(DateUtils.formatDateTime(getContext(), mDate.getTimeInMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
				}
			}
		});
		// The cancel button has no listener, so it only closes the dialog, as alert dialog buttons
		// do by default.
		setButton("确定", this);
		setButton2("取消", (OnClickListener) null);
		// mDate is set to the start value after the listener is registered, so before any change
		// confirm reports exactly the date passed in, seconds included.
		mDate.setTimeInMillis(date);
		updateTitle(mDate.getTimeInMillis());
		LogUtil.log("date", "date = " + mDate.getTimeInMillis());
	}

	/**
	 * Uses the same format flags as the text sent to updatetimeListener, so the title and that
	 * text match.
	 */
	private void updateTitle(long date) {
		int flag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		setTitle(DateUtils.formatDateTime(this.getContext(), date, flag));
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	public void onClick(DialogInterface dialog, int which) {
		// With no listener set, confirm only closes the dialog.
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
		}
	}
}
