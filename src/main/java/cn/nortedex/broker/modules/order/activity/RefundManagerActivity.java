/*
 * Hosts a two-page view pager for refunds, with pending refunds as the first fragment and refund
 * history as the second. initFragment() adds both fragments to the inherited list before handing
 * over to the base class.
 */
package cn.nortedex.broker.modules.order.activity;

import android.os.Bundle;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.modules.finance.fragment.fefund.RefundHistoryFragment;
import cn.nortedex.broker.modules.finance.fragment.fefund.WaitRefundFragment;
import cn.nortedex.broker.modules.main.fragment.MainNormalFragment;
import cn.nortedex.common.style.TitleStyle;

public class RefundManagerActivity extends BrokerViewPagerActivity implements MainNormalFragment.IMenuListener {


    private WaitRefundFragment waitRefundFragment;
    private RefundHistoryFragment refundHistoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_info);
        init(true, true);
        initView();
    }

    @Override
    protected void initViewPager(boolean canScroll) {
        super.initViewPager(canScroll);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "退款详情");
        setFuncationName("订单");
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initFragment() {
        waitRefundFragment = new WaitRefundFragment();
        list.add(waitRefundFragment);
        refundHistoryFragment = new RefundHistoryFragment();
        list.add(refundHistoryFragment);
        super.initFragment();
    }

    /**
     * Required by IMenuListener; both menu callbacks do nothing here.
     */
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {

    }
}
