/*
 * Shows three tabs of orders: new, processing and processed. Each tab is an `OrderListFragment`
 * pointed at its own list endpoint. The title's right button opens `RefundActivity`. Switching to
 * a tab refreshes the fragment at that index before the base class handles the change.
 */
package cn.nortedex.broker.modules.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.modules.order.fragment.OrderListFragment;
import cn.nortedex.common.style.TitleStyle;

/**
 * Implements `RefreshListener`, but `refreshed` ignores the result.
 */
public class OrderActivity extends BrokerViewPagerActivity implements OrderListFragment.RefreshListener {
    /**
     * 新订单、处理中、已处理三个订单列表
     */
    private OrderListFragment newOrderFragment, processingOrderFragment, processedOrderFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        initView();
        setListener();
    }

    /** 初始化方法---START---*/
    @Override
    protected void initView() {
        // The title has items on both sides, with the refund label as the right text in the normal
        // text colour.
        initTitle(TitleStyle.BOTH, R.string.title_order,null, getString(R.string.refund));
        titleRightText.setTextColor(getResources().getColor(R.color.text_normal));
        init(true, true);
    }

    @Override
    protected void initFragment() {
        // Fragments are added to `list` in the order new, processing, processed.
        // `doWhenCheckedChange` relies on this order, mapping index 0, 1 and 2 to the same
        // fragments.
        newOrderFragment = new OrderListFragment();
        newOrderFragment.setUrl("https://api.tickets.example:81/broker-api/order/listNewOrder");

        processingOrderFragment = new OrderListFragment();
        processingOrderFragment.setUrl("https://api.tickets.example:81/broker-api/order/listProcessingOrder");

        processedOrderFragment = new OrderListFragment();
        processedOrderFragment.setUrl("https://api.tickets.example:81/broker-api/order/listProcessedOrder");

        list.add(newOrderFragment);
        list.add(processingOrderFragment);
        list.add(processedOrderFragment);

        // The base `initFragment` is called only after all three fragments are in `list`.
        super.initFragment();
    }
    /** 初始化方法---END---*/

    /** 事件处理方法---START---*/
    /**
     * 为控件设置事件监听
     */
    @Override protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    /**
     * The right title opens the refund screen. Every click, including the left title, is then
     * passed on to `super.onClick`.
     */
    @Override public void onClick(View v) {
        switch(v.getId()){
            case R.id.layout_title_right:
                Intent mIntent = new Intent(this, RefundActivity.class);
                startActivity(mIntent);
                break;
        }
        super.onClick(v);
    }

    @Override public void refreshed(boolean result) {
        //目前暂没有
    }

    @Override
    protected void doWhenCheckedChange(int pageIndex) {
        // Page 1, for example, refreshes the processing list. Any index other than 0–2 refreshes
        // nothing before the base handler runs.
        switch (pageIndex) {
            case 0:
                newOrderFragment.doRefresh();
                break;
            case 1:
                processingOrderFragment.doRefresh();
                break;
            case 2:
                processedOrderFragment.doRefresh();
                break;
        }
        super.doWhenCheckedChange(pageIndex);
    }
    /** 事件处理方法---END---*/

}
