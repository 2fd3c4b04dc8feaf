/*
 * Order bill screen with three pages, each an OrderBillFragment pointed at a different stats
 * endpoint: today, last 7 days and last 30 days. BrokerViewPagerActivity builds the pages from the
 * list filled in initFragment.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.os.Bundle;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.modules.finance.fragment.orderbill.OrderBillFragment;
import cn.nortedex.common.style.TitleStyle;

public class OrderBillActivity extends BrokerViewPagerActivity {
    private OrderBillFragment todayFragment;
    private OrderBillFragment sevenFragment;
    private OrderBillFragment thirtyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_bill);
        init(true, true);
        initView();
        setListener();
    }

    @Override
    public void initView() {
        // The title text comes from a string resource rather than a literal.
        initTitle(TitleStyle.LEFT, R.string.title_order_bill);
    }

    @Override
    public void setListener() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void initFragment() {
        todayFragment = new OrderBillFragment();
        sevenFragment = new OrderBillFragment();
        thirtyFragment = new OrderBillFragment();
        // Each fragment gets its URL before it is handed to the base class. The order of the
        // list.add calls below fixes the page order.
        todayFragment.setUrl("https://api.broker.example:81/broker-api/order/statToday");
        sevenFragment.setUrl("https://api.broker.example:81/broker-api/order/stat7Days");
        thirtyFragment.setUrl("https://api.broker.example:81/broker-api/order/stat30Days");
        list.add(todayFragment);
        list.add(sevenFragment);
        list.add(thirtyFragment);
        super.initFragment();
    }

}
