/*
 * A full-width popup for picking a date and time on five cyclic wheels: year from 1950 to the
 * current year, month, day, hour and minute. The constructor inflates the finish-button layout,
 * appends the wheel layout built by getDataPick and sizes the window. All five wheels share one
 * scroll listener. Each time any wheel stops, the listener rebuilds the day wheel for the chosen
 * year and month and passes the whole selection to the callback as one formatted string. The
 * finish button only dismisses the window, so results reach the caller only through scrolling.
 */
package cn.nortedex.broker.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.wheelview.OnWheelScrollListener;
import cn.nortedex.broker.ui.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class DatePopupWindown extends PopupWindow implements View.OnClickListener {
	private View conentView;
	private LinearLayout llView;
	private LayoutInflater inflater = null;

	/**
	 * Initial selection: mMonth is zero-based and mDay one-based, so the defaults open on 1996,
	 * month 1, day 1. getDataPick reads them when it builds the wheels; the scroll listener does
	 * not write back to them.
	 */
	private int mYear = 1996, mMonth = 0, mDay = 1;
	private final Activity activity;
	private final CustomCallBack mcallback;
	private cn.nortedex.broker.ui.wheelview.WheelView year;
	private cn.nortedex.broker.ui.wheelview.WheelView month;
	private cn.nortedex.broker.ui.wheelview.WheelView day;

	private cn.nortedex.broker.ui.wheelview.WheelView hour;
	private cn.nortedex.broker.ui.wheelview.WheelView minute;
	private cn.nortedex.broker.ui.wheelview.WheelView time;

	/**
	 * Holds the content layout until getDataPick replaces it with the wheel layout, and refers to
	 * the wheel layout from then on.
	 */
	View view = null;
	boolean isMonthSetted = false;
	boolean isDaySetted = false;
	private View viewFinished;

	/**
	 * The content is custom_date_view with the wheel layout of getDataPick added below the button.
	 */
	public DatePopupWindown(final Activity activity, final CustomCallBack mcallback) {
		this.activity = activity;
		this.mcallback = mcallback;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.custom_date_view, null);
		viewFinished = view.findViewById(R.id.tv_finished);
		viewFinished.setOnClickListener(this);
		// The wheels go under the finish button; getDataPick sets view to the wheel layout.
		llView = (LinearLayout) view;
		llView.addView(getDataPick());
		// The window width in pixels is the full display width; the height below is a fixed 400
		// pixels.
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹窗的宽高及内容View
		this.setWidth(w);
		this.setHeight(400);
		this.setContentView(llView);
		// 设置PopupWindow可获取焦点，点击外部可关闭
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_finished:
				dismiss();
				break;
		}
	}

	/**
	 * The year wheel lists 1950 to the current year, so index = year - 1950, e.g. 1996 is index 46.
	 * Month and day indexes are zero-based; hour and minute indexes are the values themselves.
	 */
	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay;
		view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (cn.nortedex.broker.ui.wheelview.WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(activity, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);// 可循环滚动
		year.addScrollingListener(scrollListener);

		month = (cn.nortedex.broker.ui.wheelview.WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(activity, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (cn.nortedex.broker.ui.wheelview.WheelView) view.findViewById(R.id.day);
		// The number of days depends on the year and month, so the day wheel gets its adapter from
		// initDay rather than from a fixed range.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);
		hour = (cn.nortedex.broker.ui.wheelview.WheelView) view.findViewById(R.id.min);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(activity, 0, 23, "%02d");
		hourAdapter.setLabel("时");
		hour.setViewAdapter(hourAdapter);
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener);

		minute = (cn.nortedex.broker.ui.wheelview.WheelView) view.findViewById(R.id.sec);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(activity, 0, 59, "%02d");
		minuteAdapter.setLabel("分");
		minute.setViewAdapter(minuteAdapter);
		minute.setCyclic(true);
		minute.addScrollingListener(scrollListener);

		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		minute.setVisibleItems(7);

		// Only year, month and day get a starting index here. Month uses curMonth - 1 because
		// curMonth was shifted to one-based for initDay.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		return view;
	}

	/**
	 * 返回指定年月的天数（能被4整除的年份按闰年计算）
	 */
	private int getDay(int year_num, int month) {
		int day = 30;
		boolean flag = false;
		// For example, getDay(1996, 2) returns 29 and getDay(1997, 2) returns 28.
		switch (year_num % 4) {
			case 0:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				day = flag ? 29 : 28;
				break;
			// Any month outside 1 to 12 also falls here and yields 30.
			default:
				day = 30;
				break;
		}
		return day;
	}

	private void initDay(int curYear, int curMonth) {
		// A new adapter replaces the old one on every call, so the day wheel's range becomes 1 to
		// the month's length, e.g. 1 to 29 for February 1996.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this.activity, 1, getDay(curYear, curMonth), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	public void showPopupWindow(View parent) {

		if (!this.isShowing()) { // 以下拉方式显示popupwindow
			// The x offset is half the parent's layout-params width, so a 200-pixel-wide parent
			// shifts the popup 100 pixels right. MATCH_PARENT (-1) gives 0 and WRAP_CONTENT (-2)
			// gives -1 by integer division. Calling this while the popup is showing closes it
			// instead.
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);
		} else {
			this.dismiss();
		}
	}
	public interface CustomCallBack {
		void returnResult(String result);
	}
	/**
	 * Shared by all five wheels. The wheel argument is ignored, and every finished scroll reports
	 * the full current selection.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingFinished(cn.nortedex.broker.ui.wheelview.WheelView wheel) {
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月
			int n_minute = minute.getCurrentItem();//分钟
			int n_hour = hour.getCurrentItem();//小时
			// The day wheel is rebuilt first so that its range follows the newly chosen year and
			// month; for example, choosing February 1997 leaves 28 days.
			initDay(n_year, n_month);
			// Read after the rebuild, which moves a day past the new month's end to its last day.
			int n_day = day.getCurrentItem();// 日
			if (mcallback != null) {
				// Year, month and day indexes are shifted: year index 46, month 2, day 4, hour 10 and
				// minute 30 give "1996年3月5日10时30分".
				mcallback.returnResult(n_year+"年"+n_month+"月"+(n_day+1)+"日"+n_hour +"时"+n_minute+"分");
			}
		}

		@Override
		public void onScrollingStarted(cn.nortedex.broker.ui.wheelview.WheelView wheel) {

		}
	};
}
