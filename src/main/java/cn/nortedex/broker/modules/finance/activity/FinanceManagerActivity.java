/*
 * Finance screen with the balance, a withdraw action, and two pages: income and withdrawal
 * records. Both pages are filtered by a chosen year and month. A segment control switches the
 * pager, which cannot be swiped. A year-month picker passes the chosen period to both fragments
 * through changeMonth. The balance endpoint is posted in onCreate and again in onResume. The
 * parsed Finance response is kept in model, and the withdraw click reads it to decide whether to
 * open WriteUserInfoActivity.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.finance.fragment.finance.MoneyOfIncomeFragment;
import cn.nortedex.broker.modules.finance.fragment.finance.WithdrawDepositFragment;
import cn.nortedex.broker.modules.finance.model.blance.Finance;
import cn.nortedex.broker.modules.finance.ui.SegmentView;
import cn.nortedex.broker.modules.message.model.Tab;
import cn.nortedex.broker.modules.message.view.RoundTab;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.adapter.PagerFragmentAdapter;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.PFViewPager;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.TimePickerView;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinanceManagerActivity extends BrokerBaseActivity {

    private List<Tab> tabs = new ArrayList<>();
    private TextView showBalanceTv, withdrawDepositTv, showYearTv, showMonthTv,showTipsTv;
    private PFViewPager pager;
    private RoundTab tabView;
    private LinearLayout chooseMonthYearLl;
    private PagerFragmentAdapter myPagerAdapter;
    private List<Fragment> list = new ArrayList<>();
    private SegmentView mSegmentView;
    private MoneyOfIncomeFragment incomeFragment;
    private WithdrawDepositFragment withdrawDepositFragment;
    /**
     * Holds the last parsed balance response. It stays null until a request succeeds, and until
     * then the withdraw click does nothing.
     */
    private Finance model;
    /**
     * The whole-yuan part of the balance, set by integer division in getNetWorkData.
     */
    private int blance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_manager);
        initView();
        setListener();
        getNetWorkData("https://api.broker.example:81/broker-api/cash/viewBalance");
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "财务中心");
        setFuncationName("设置");
        titleRightText.setTextColor(Color.WHITE);
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        pager = (PFViewPager) findViewById(R.id.viewpager);
        chooseMonthYearLl = (LinearLayout) findViewById(R.id.ll_choose_month_year);
        showBalanceTv = (TextView) findViewById(R.id.tv_show_balance);
        withdrawDepositTv = (TextView) findViewById(R.id.tv_withdraw_deposit);
        showYearTv = (TextView) findViewById(R.id.tv_year);
        showMonthTv = (TextView) findViewById(R.id.tv_month);
        mSegmentView = (SegmentView) findViewById(R.id.segment_view);
        showTipsTv = (TextView) findViewById(R.id.tv_show_show_balance);
        mSegmentView.setSegmentText("       收入       ", 0);
        mSegmentView.setSegmentText("     提现记录      ", 1);
        mSegmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // The segment position is used directly as the pager index. Segments 0 and 1 must
                // therefore match the order in which the fragments are added to list below.
                setCurrentItem(position);
            }
        });
        //            把viewpager滚动限制掉
        pager.setScroll(false);
        // initFragment must run before notifyDataSetChanged below, because it creates
        // myPagerAdapter over the list field. The two fragments are then added to that list, and
        // the adapter is told to refresh.
        initFragment();
        incomeFragment = new MoneyOfIncomeFragment();
        list.add(incomeFragment);
        withdrawDepositFragment = new WithdrawDepositFragment();
        list.add(withdrawDepositFragment);
        myPagerAdapter.notifyDataSetChanged();
        // The labels start at the current year and month, the same date the picker preselects with
        // setTime(new Date()).
        showYearTv.setText(CalendarUtil.getYear(new Date()) + "年");
        showMonthTv.setText(CalendarUtil.getMonth(new Date()));
    }

    protected void setCurrentItem(int page) {
        // The second argument makes the pager scroll smoothly to the new page.
        pager.setCurrentItem(page, true);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        chooseMonthYearLl.setOnClickListener(this);
        withdrawDepositTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display posts the balance request
        // a second time. Later returns to this screen refresh the balance and model.
        getNetWorkData("https://api.broker.example:81/broker-api/cash/viewBalance");
    }

    protected void initFragment() {
        myPagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(myPagerAdapter);
        pager.setOnPageChangeListener(new MyOnPagerChangerLister());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_month_year:
                chooseTime();
                break;
            case R.id.tv_withdraw_deposit:
                // The checks run in order: the model must exist, withdrawFlag must be set, and the
                // balance must be non-zero. Only then does the next screen open.
                if (model != null){
                    if (model.data.withdrawFlag){
                        if (model.data.balance !=0) {
                            Intent intent = new Intent(this, WriteUserInfoActivity.class);
                            // The raw balance is sent as a string under "reportData". For example,
                            // a balance of 12345 is sent as "12345".
                            intent.putExtra("reportData", model.data.balance+"");
                            startActivity(intent);
                        }else {
                            ToastUtil.showToast(this,"当前可提现余额为0");
                        }
                    }else {
                        // When withdrawFlag is false, the server's alertMsg is shown instead.
                        ToastUtil.showToast(this,model.data.alertMsg);
                    }
                }
                break;
            default:
                break;
        }
        // The base class gets the click after the switch, which covers the title's left layout.
        super.onClick(v);
    }

    /**
     * 日期选择器
     */
    public void chooseTime() {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
        // The range runs from 2015 to the current year. getYear returns a string, so it is parsed
        // to an int here.
        pvTime.setRange(2015, Integer.parseInt(CalendarUtil.getYear(new Date())));
        pvTime.setTime(new Date());
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String year = CalendarUtil.getYear(date);
                String month = CalendarUtil.getMonth(date);
                showYearTv.setText(year + "年");
                showMonthTv.setText(month);
                // Both fragments receive the same year and month, so the two pages always show the
                // same period.
                incomeFragment.changeMonth(year, month);
                withdrawDepositFragment.changeMonth(year, month);
            }
        });
        pvTime.show();
    }

    private class MyOnPagerChangerLister implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    private void getNetWorkData(String url) {
        new HttpClient(this, url) {
            @Override
            protected void onSuccess(Response response) {
                LogUtil.log("response", response.getString());
                model = JSON.parseObject(response.getString(), Finance.class);
                // model is assigned before this check, so the withdraw click can use it even when
                // the views are not touched.
                if (showTipsTv != null) {
                    showTipsTv.setText(model.data.tips);
                    // Integer division drops the remainder. A balance of 12345 gives 123, and 99
                    // gives 0.
                    blance = model.data.balance / 100;
                    showBalanceTv.setText("￥" + StringUtil.fenToYuan(model.data.balance));
                }
            }
        }.post();
    }
}
