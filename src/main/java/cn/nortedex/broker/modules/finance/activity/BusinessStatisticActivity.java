/*
 * Shows order counts, turnover and per-channel rates for a day picked on a month calendar.
 * initCalendar builds the selectable months (all of last year, then this year up to the current
 * month) and starts on the last one. The arrow buttons move an index inside that list and redraw
 * the calendar. onCreate (for today) and a tap on a day both call doGetStatisticByDate, which
 * posts the date and records the request's time so that only the newest reply is drawn. Failures
 * fill every field with a failure placeholder.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.finance.model.StatisticResult;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.CalendarUtil;

import com.ab.view.calendar.AbOnItemClickListener;
import com.ab.view.calendar.AbStrUtil;
import com.ab.view.calendar.CalendarView;
import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 业务统计
 *
 */
public class BusinessStatisticActivity extends BrokerBaseActivity {

    /**
     * Year-month label of the month on display, always taken from monthList and written to
     * monthText.
     */
    private String currentMonth = null;
    private List<String> monthList;
    /**
     * Index into monthList; moveMonth keeps it between 0 and size-1.
     */
    private int currentMonthIndex = 0;
    private CalendarView calendarView;
    private View nextButton;
    private TextView monthText;
    private View lastButton;

    private TextView totalNumberText;
    private TextView totalPriceText;
    private TextView expressNumberText;
    private TextView expressPriceText;
    private TextView faceNumberText;
    private TextView facePriceText;
    private TextView expressNumberRateText;
    private TextView expressPriceRateText;
    private TextView faceNumberRateText;
    private TextView facePriceRateText;
    private LoadingDialog loadingDialog;
    /**
     * requestTime of the most recently posted request. Successful replies with a different time
     * are ignored.
     */
    private long lastRequestTime = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        // Must run before initView, because initView writes currentMonth into monthText.
        initCalendar();
        initView();
        setListener();
        doGetStatisticByDate(CalendarUtil.getCurrentShorDate());
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.LEFT, R.string.title_statistic);
        setFuncationName("管理");
        totalNumberText = (TextView) findViewById(R.id.tv_day_number);
        totalPriceText = (TextView) findViewById(R.id.tv_day_price);
        expressNumberText = (TextView) findViewById(R.id.tv_express_number);
        expressPriceText = (TextView) findViewById(R.id.tv_express_price);
        faceNumberText = (TextView) findViewById(R.id.tv_face_number);
        facePriceText = (TextView) findViewById(R.id.tv_face_price);
        expressNumberRateText = (TextView) findViewById(R.id.tv_rate_express_number);
        expressPriceRateText = (TextView) findViewById(R.id.tv_rate_express_price);
        faceNumberRateText = (TextView) findViewById(R.id.tv_rate_face_number);
        facePriceRateText = (TextView) findViewById(R.id.tv_rate_face_price);
        calendarView = (CalendarView) findViewById(R.id.view_calendar);
        lastButton = findViewById(R.id.leftBtn);
        nextButton = findViewById(R.id.rightBtn);
        monthText = (TextView) findViewById(R.id.monthText);
        monthText.setText(currentMonth);
    }

    @Override
    public void setListener() {
        titleLeftLayout.setOnClickListener(this);
        calendarView.setOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                String date = calendarView.getStrDateAtPosition(position);
                doGetStatisticByDate(date);
            }
        });

        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type of 0 means the previous month; any other value means the next month.
                moveMonth(0);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
    }

    /**
     * Steps the index and undoes the step if it leaves the list, so pressing at either end does
     * nothing. With 16 months, for example, the index stops at 0 and at 15.
     */
    private void moveMonth(int type) {
        if (type == 0) {
            currentMonthIndex--;
            if (currentMonthIndex >= 0) {
                rebuild();
            } else {
                currentMonthIndex++;
            }
        } else {
            currentMonthIndex++;
            if (currentMonthIndex < monthList.size()) {
                rebuild();
            } else {
                currentMonthIndex--;
            }
        }
    }

    private void rebuild() {
        currentMonth = monthList.get(currentMonthIndex);
        monthText.setText(currentMonth);
        // The label is split on "-": a month part of "03" becomes Calendar.MONTH 2, because
        // Calendar months start at 0.
        String[] yearMonth = currentMonth.split("-");
        Calendar cal_select = Calendar.getInstance();
        cal_select.set(Calendar.YEAR, Integer.parseInt(yearMonth[0]));
        cal_select.set(Calendar.MONTH, Integer.parseInt(yearMonth[1]) - 1);
        // Without day 1, today's day of the month would remain, and a day such as 31 would resolve
        // into the following month when the target month is shorter.
        cal_select.set(Calendar.DAY_OF_MONTH, 1);
        calendarView.rebuildCalendar(cal_select);
    }

    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        monthList = new ArrayList<String>();
        int curYear = calendar.get(Calendar.YEAR);     //获取年
        int curMonth = calendar.get(Calendar.MONTH) + 1; //获取月份
        int preYear = curYear - 1;

        // Adds months 1 to 12 of the previous year, then months 1 up to the current month; in
        // month 4, for example, the list holds 16 entries.
        for (int i = 1; i < 13; i++) {
            monthList.add(preYear + "-" + AbStrUtil.strFormat2(String.valueOf(i)));
        }
        for (int i = 1; i <= curMonth; i++) {
            monthList.add(curYear + "-" + AbStrUtil.strFormat2(String.valueOf(i)));
        }
        // Starts on the current month, the last entry, so the next-month arrow does nothing at
        // first.
        currentMonthIndex = monthList.size() - 1;
        currentMonth = monthList.get(currentMonthIndex);
    }

    private void doGetStatisticByDate(String statisticsDate) {
        // The dialog is created once and reused for every date the user picks.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(BusinessStatisticActivity.this);
        }
        loadingDialog.show();
        HttpClient client = new HttpClient(mContext, "https://api.example:81/broker-api/broker/viewStatistics") {
            @Override
            protected void onSuccess(Response res) {
                // The dialog closes for every reply, including stale ones that are not drawn.
                loadingDialog.dismiss();
                // Drops stale replies: if a second day is tapped before the first reply arrives,
                // lastRequestTime already holds the second request's time, so the first reply is
                // discarded.
                if (requestTime == lastRequestTime) {
                    LogUtil.log("statistic res = " + res.getString());
                    StatisticResult result = JSON.parseObject(res.getString(), StatisticResult.class);
                    // fixPrice fills the fixed* price fields that insertStatistic2View reads, so
                    // it must run first.
                    result.fixPrice();
                    insertStatistic2View(result);
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {
                loadingDialog.dismiss();
                setErrorContentView(ErrorType.frozen, res.message);
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                loadingDialog.dismiss();
                // Failure callbacks do not compare request times, so any failed request overwrites
                // the fields with the placeholder.
                insertDefaultText("读取失败");
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                loadingDialog.dismiss();
                insertDefaultText("读取失败");
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                loadingDialog.dismiss();
                insertDefaultText("读取失败");
            }
        };
        client.addParameter("statisticsDate", statisticsDate);
        // Recorded before post so that even a fast reply is compared against this request.
        lastRequestTime = client.requestTime;
        client.post();
    }

    /**
     * Counts get the "单" suffix and amounts the "￥" prefix; rates are shown exactly as received.
     */
    private void insertStatistic2View(StatisticResult result) {
        totalNumberText.setText(result.data.orderNum + "单");
        totalPriceText.setText("￥" + result.data.fixedTurnover);
        expressNumberText.setText(result.data.expressOrderNum + "单");
        expressPriceText.setText("￥" + result.data.fixedExpressPrice);
        faceNumberText.setText(result.data.facetofaceOrderNum + "单");
        facePriceText.setText("￥" + result.data.fixedFacetofacePrice);
        expressNumberRateText.setText(result.data.expressNumberRate);
        expressPriceRateText.setText(result.data.expressPriceRate);
        faceNumberRateText.setText(result.data.faceNumberRate);
        facePriceRateText.setText(result.data.facePriceRate);
    }

    /**
     * Writes the same text into all ten statistic fields.
     */
    private void insertDefaultText(String defaultString) {
        totalNumberText.setText(defaultString);
        totalPriceText.setText(defaultString);
        expressNumberText.setText(defaultString);
        expressPriceText.setText(defaultString);
        faceNumberText.setText(defaultString);
        facePriceText.setText(defaultString);
        expressNumberRateText.setText(defaultString);
        expressPriceRateText.setText(defaultString);
        faceNumberRateText.setText(defaultString);
        facePriceRateText.setText(defaultString);
    }
}
