/*
 * Full-screen popup for picking a date and time on five wheels: year (only the current year),
 * month, day, hour, and minute in ten-minute steps. The constructor finds the views, wires the
 * listeners, then fills the lists and preselects the current time rounded up to the next ten
 * minutes. Each wheel's select listener stores its label in a checked field, and changing year or
 * month rebuilds the day list. On confirm the labels are joined, parsed with format2, reformatted
 * as yyyy-MM-dd HH:mm and handed to the listener, and every close calls the listener's dismiss.
 */
package cn.nortedex.broker.modules.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.pendingorder.model.Pickers;
import cn.nortedex.broker.modules.pendingorder.ui.PickerScrollView;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.ui.BasePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DatePupopWindow extends BasePopupWindow implements
		PopupWindow.OnDismissListener {
	private TextView cancelTv;
	private TextView sureTv;
	private TextView titleTv;
	private View popupView;

	private Context context;

	private PickerScrollView yearPickerV;
	private PickerScrollView monthPickerV;
	private PickerScrollView dayPickerV;
	private PickerScrollView hourPickerV;
	private PickerScrollView minutePickerV;

	private List<Pickers> years;
	private List<Pickers> months;
	private List<Pickers> days;
	private List<Pickers> hours;
	private List<Pickers> minutes;

	/**
	 * Labels of the current choice, such as "2016年", "3月", "5日", "14" and "30"; onClick joins them
	 * into one string for format2.
	 */
	private String checkedYear;
	private String checkedMonth;
	private String checkedDay;
	private String checkedHour;
	private String checkedMinute;
	private OnDatePopupWindowListener listener;
	private View convertView;

	/**
	 * Parses year-month labels such as "2016年2月" for getTotalDay; static, so all instances share
	 * it.
	 */
	private static  SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
	/**
	 * Parses the joined choice, e.g. "2016年3月5日14:30"; a one-digit hour or minute such as "9:0"
	 * also parses.
	 */
	private static  SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

	public DatePupopWindow(Context context) {
		super(context);
		years = new ArrayList<Pickers>();
		months = new ArrayList<Pickers>();
		days = new ArrayList<Pickers>();
		hours = new ArrayList<Pickers>();
		minutes = new ArrayList<Pickers>();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.layout_date_picker_view, null);
		setContentView(convertView);
		// The popup covers the whole screen.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setOnDismissListener(this);
		// initWidget must run first, because setListener and initData use the views it finds.
		initWidget();
		setListener();
		initData();
		//设置背景透明度
		popupView.getBackground().setAlpha(98);
	}

	public void initData() {
		// Start and end are both the current year, so the year wheel has exactly one entry.
		for (int i = getYear(); i <= getYear(); i++) {
			Pickers pickers = new Pickers();
			pickers.setShowConetnt(i + "年");
			years.add(pickers);
		}

		for (int j = 1; j <= 12; j++) {
			Pickers pickers = new Pickers();
			pickers.setShowConetnt(j + "月");
			months.add(pickers);
		}
		// The day count comes from the current month, e.g. 29 for "2016年02月"; a parse failure
		// gives -1 and so an empty list.
		for (int y = 1; y <= getTotalDay(getYearMonth()); y++) {
			Pickers pickers = new Pickers();
			pickers.setShowConetnt(y + "日");
			days.add(pickers);
		}
		// Labels run "00" to "23", so an hour's index equals its value.
		for (int h = 0; h < 24; h++) {
			Pickers pickers = new Pickers();
			if (h < 10) {
				pickers.setShowConetnt("0" + h);
			} else {
				pickers.setShowConetnt(h + "");
			}
			hours.add(pickers);
		}
		// Six labels "00" to "50", so index k stands for minute k*10.
		for (int m = 0; m < 60; m = m + 10) {
			Pickers pickers = new Pickers();
			if (m < 10) {
				pickers.setShowConetnt("0" + m);
			} else {
				pickers.setShowConetnt(m + "");
			}
			minutes.add(pickers);
		}

		LogUtil.log("time", "hour = " + (getHour() - 1) + "  minute = "
				+ getMinuteItem());
		yearPickerV.setDatas(years);
		monthPickerV.setDatas(months);
		dayPickerV.setDatas(days);
		hourPickerV.setDatas(hours);
		minutePickerV.setDatas(minutes);
		// 初始化当前时间
		initCurrentTime();
		// These start out matching the preselected wheels, so confirming without touching a wheel
		// still gives a parseable string; hour and minute may lack a leading zero, e.g. "9" and
		// "0".
		checkedYear = getYear() + "年";
		checkedMonth = getMonth() + "月";
		checkedDay = getDay() + "日";
		// 分钟进位到下一小时时，小时与选择器显示一致
		checkedHour = String.valueOf(getMinuteItem() > 5 ? getHour() + 1 : getHour());
		// At 14:23 the minute item is 3, giving "14" and "30"; at 14:53 it is 6, giving "15" and
		// "00".
		checkedMinute = getMinute();

	}

	/**
	 * 初始化当前时间．
	 */
	private void initCurrentTime() {
		yearPickerV.setSelected(0);
		// Month and day labels start at 1, so their indexes are one less; hour indexes equal the
		// hour and minute indexes equal the rounded item.
		monthPickerV.setmCurrentSelected(getMonth() - 1);
		dayPickerV.setmCurrentSelected(getDay() - 1);
		// Item 6 (minutes 51 to 59) lies past the last label "50", so the wheels move to the next
		// hour at "00".
		if(getMinuteItem() > 5){
			hourPickerV.setmCurrentSelected(getHour() + 1 );
			minutePickerV.setmCurrentSelected(0);
		}else{
			hourPickerV.setmCurrentSelected(getHour());
			minutePickerV.setmCurrentSelected(getMinuteItem());
		}
	}

	public void initWidget() {
		popupView=convertView.findViewById(R.id.popup_view);
		cancelTv = (TextView) convertView.findViewById(R.id.tv_cancel);
		sureTv = (TextView) convertView.findViewById(R.id.tv_sure);
		titleTv = (TextView) convertView.findViewById(R.id.tv_title);

		yearPickerV = (PickerScrollView) convertView
				.findViewById(R.id.year_psv);
		monthPickerV = (PickerScrollView) convertView
				.findViewById(R.id.month_psv);
		dayPickerV = (PickerScrollView) convertView.findViewById(R.id.day_psv);
		hourPickerV = (PickerScrollView) convertView.findViewById(R.id.hour_psv);
		minutePickerV = (PickerScrollView) convertView.findViewById(R.id.minute_psv);

	}

	public void setListener() {
		cancelTv.setOnClickListener(this);
		sureTv.setOnClickListener(this);
		// Tapping the backdrop view closes the popup through onClick.
		popupView.setOnClickListener(this);
		yearPickerV.setOnSelectListener(new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				checkedYear = pickers.getShowConetnt();
				// Rebuilds the day list for the new year and month. For example, "2016年" + "2月"
				// parses with "yyyy年MM月". checkedDay is kept, or becomes the month's last day.
				getCheckedDays(checkedYear + checkedMonth);
				LogUtil.log("checkedYear + checkedMonth", checkedYear
						+ checkedMonth);
			}
		});

		monthPickerV.setOnSelectListener(new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				checkedMonth = pickers.getShowConetnt();
				LogUtil.log("checkedYear + checkedMonth", checkedYear
						+ checkedMonth);
				getCheckedDays(checkedYear + checkedMonth);
			}
		});

		dayPickerV.setOnSelectListener(new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				checkedDay = pickers.getShowConetnt();
			}
		});

		hourPickerV.setOnSelectListener(new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				checkedHour = pickers.getShowConetnt();
			}
		});

		minutePickerV.setOnSelectListener(new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				checkedMinute = pickers.getShowConetnt();
			}
		});
	}

	/**
	 * 解析选中的时间
	 * @param time 时间，格式 yyyy年MM月dd日HH:mm
	 * @return  date，解析失败返回null
	 */
	public Date getCheckedDate(String time) {
		// Returns null when the text does not match format2; the exception is only printed.
		Date date = null;
		try {
			date = format2.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * 判断时间是否过期
	 * @param time 时间，格式 yyyy年MM月dd日HH:mm
	 * @return 已过期返回true
	 */
	public boolean getTimeStatus(String time) {
		// True only when now is strictly after the parsed time; a parse failure leaves it false.
		boolean isTimeOut = false;
		LogUtil.log("timeCurrent", "time = "+ time);
		try {
			Date should = format2.parse(time);
			long now = new Date().getTime();
			long should_time = should.getTime();
			
			if (now > should_time) {
				isTimeOut = true ;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isTimeOut;

	}

	public List<Pickers> getCheckedDays(String time) {
		// Refills the same list object the wheel already holds, then passes it to the wheel again.
		days.clear();
		for (int y = 1; y <= getTotalDay(time); y++) {
			Pickers pickers = new Pickers();
			pickers.setShowConetnt(y + "日");
			days.add(pickers);
		}
		dayPickerV.setData(days);
		// The chosen day stays chosen and shown; past the new month's end it becomes its last day.
		int day = Math.min(Integer.parseInt(checkedDay.replace("日", "")), days.size());
		// E.g. checkedDay "31日" with "2016年2月" (29 days) gives day 29, index 28 and label "29日".
		dayPickerV.setSelected(day - 1);
		checkedDay = day + "日";

		// Always returns null; the work is done on days, the day wheel and checkedDay.
		return null;
	}

	public int getTotalDay(String time) {
		int day = -1;
		try {
			Date date = format.parse(time);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			// getActualMaximum follows the calendar, so "2016年2月" gives 29 and "2015年2月" gives 28.
			day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	public String getTime(Date date){
		// Output looks like "2016-03-05 14:30", the form checkedDate receives.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
        return df.format(date);
	}
	/**
	 * 获取年
	 * @return
	 */
	public int getYear() {
		// Each getter reads the clock afresh with its own formatter, so calls made across a minute
		// or day boundary can disagree.
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		return Integer.parseInt(df.format(new Date()));
	}

	/**
	 * 获取月
	 * @return
	 */
	public int getMonth() {
		SimpleDateFormat df = new SimpleDateFormat("MM");
		return Integer.parseInt(df.format(new Date()));
	}

	/**
	 * 获取日
	 * @return
	 */
	public int getDay() {
		SimpleDateFormat df = new SimpleDateFormat("dd");
		return Integer.parseInt(df.format(new Date()));
	}

	/**
	 * 获取小时
	 * @return
	 */
	public int getHour() {
		SimpleDateFormat df = new SimpleDateFormat("HH");
		return Integer.parseInt(df.format(new Date()));
	}

	/**
	 * 获取分钟，已为整数
	 * @return 返回0~6的整数，分钟按10向上取整后除以10
	 */
	public int getMinuteItem() {
		SimpleDateFormat df = new SimpleDateFormat("mm");
		int minute = Integer.parseInt(df.format(new Date()));

		// Rounds the minute up to a tens index: 0 gives 0, 1 to 10 give 1, 23 gives 3, and 51 to
		// 59 give 6, which callers treat as the next hour.
		int itemInt = minute / 10;
        if(minute - itemInt * 10 > 0){
        	itemInt = itemInt + 1;
        }
		return itemInt;
	}
	/**
	 * 获取分钟，已为存值
	 * @return　返回时间分钟　10取整
	 */
	public String getMinute() {
		SimpleDateFormat df = new SimpleDateFormat("mm");
		int minute = Integer.parseInt(df.format(new Date()));
		int itemInt = minute / 10;
        if(minute - itemInt * 10 > 0){
        	itemInt = itemInt + 1;
        }
		
		// Same rounding as getMinuteItem: 23 gives "30", 0 gives "0", and 55 gives "00" because
		// the hour rolls over.
		return itemInt > 5 ? "00" : String.valueOf(itemInt * 10);
	}
	/**
	 * 获取年和月
	 * @return 　返回　如　２０１６年０3月
	 */
	public String getYearMonth() {
		// Same pattern as format, so getTotalDay can parse the result, e.g. "2016年03月".
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
        return df.format(new Date());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// The backdrop and cancel only close the popup; only confirm reports a date.
		case R.id.popup_view:
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_sure:
			if(listener != null){
				// Joins e.g. "2016年", "3月", "5日", "14", ":" and "30", then reports "2016-03-05
				// 14:30".
				listener.checkedDate(getTime(getCheckedDate(checkedYear + checkedMonth + checkedDay + checkedHour + ":"  + checkedMinute)));	
			}
			// Closing after the callback means onDismiss then also calls listener.dismiss.
			dismiss();
			break;
		default:
			break;
		}

		// The base handler runs for every click, after the switch.
		super.onClick(v);
	}

	@Override
	public void onDismiss() {
		// Runs on every close, whether by confirm, cancel, the backdrop or otherwise.
		if(listener != null){
			listener.dismiss();
		}
	}
	/**
	 * checkedDate gets the confirmed time as yyyy-MM-dd HH:mm; dismiss follows any close.
	 */
	public interface OnDatePopupWindowListener {
		void checkedDate(String date);
		void dismiss();
	}

	/**
	 * With no listener set, confirm only closes the popup and no callbacks fire.
	 */
	public void setOnDatePopupWindowListener(OnDatePopupWindowListener listener) {
		this.listener = listener;
	}

}
