/*
 * Hosts a three-tab order pager whose pages are separate OrderListFragment instances: new orders,
 * orders in progress and processed orders, each loading from its own list endpoint. initFragment
 * builds the tabs and hands them to the base pager through the inherited list, and tab switches
 * are forwarded to the matching page through switchTab. The title bar's left text opens refund
 * management and then clears every stored RefundTag, while its right image opens order search. The
 * public doRefresh, refresh and setRedPointList methods let callers push updates into the tabs
 * once they exist.
 */
package cn.nortedex.broker.modules.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.ViewPagerFragment;
import cn.nortedex.broker.modules.order.activity.RefundManagerActivity;
import cn.nortedex.broker.modules.order.activity.SearchOrderActivity;
import cn.nortedex.broker.modules.order.fragment.OrderListFragment;
import cn.nortedex.broker.modules.push.model.RefundTag;
import cn.nortedex.broker.modules.push.model.Unread;
import cn.nortedex.common.style.TitleStyle;

import io.realm.Realm;

import java.util.List;

/**
 * 订单页面
 */
public class OrderFragment extends ViewPagerFragment implements OrderListFragment.RefreshListener {

    /**
     * Created only in initFragment, so each public refresh method null-checks these before use.
     */
    private OrderListFragment processingOrderFragment;
    private OrderListFragment newOrderFragment;
    private OrderListFragment processedOrderFragment;

    /**
     * Marker view whose visibility is driven by the refreshed callback from the tabs.
     */
    private View tagView;
    private Realm mRealm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order, null);
        initView();
        setListener();
        return mView;
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.BOTH, "订单", R.drawable.selector_button_homepage_notice, R.drawable.selector_button_homepage_search);
        titleLeftText.setText("待退款");
        titleLeftText.setTextSize(14);
        titleRightImage.setImageResource(R.mipmap.icon_main_search_normal);
        titleRightLayout.setVisibility(View.VISIBLE);
        titleRightImage.setVisibility(View.VISIBLE);
        titleLeftImage.setVisibility(View.GONE);
        titleRightText.setTextColor(getResources().getColor(R.color.white));
        tagView = findViewById(R.id.view_tag_right);
        // Runs after tagView is looked up, so a refreshed callback arriving later finds it set.
        init(true, true);
    }

    @Override
    public void setListener() {
        titleRightLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        titleLeftImage.setOnClickListener(this);
        titleLeftText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left: //待退款页面
                startActivity(new Intent(mContext,RefundManagerActivity.class));
                // Wipes all RefundTag rows in one Realm transaction after the refund screen is
                // launched; the Realm instance comes from the application object, not from this
                // fragment.
                deleteRefundTag();
                break;
            case R.id.iv_title_right://搜索页面
                startActivity(new Intent(mContext,SearchOrderActivity.class));
                break;
        }
        // Called for every click, including ids not matched above, so base-class click handling
        // still runs.
        super.onClick(v);
    }

    private void deleteRefundTag() {
        mRealm= ((BrokerApplication)getActivity().getApplicationContext()).mRealm;
        mRealm.beginTransaction();
        // Clears the whole RefundTag table rather than single records.
        mRealm.clear(RefundTag.class);
        mRealm.commitTransaction();
    }

    @Override
    protected void initFragment() {

        // Tabs are added to the list in this order, and that order fixes the page indexes 0, 1 and
        // 2 used in doWhenCheckedChange.
        newOrderFragment = new OrderListFragment();
        newOrderFragment.setType("newOrder");
        newOrderFragment.setUrl("https://broker-host.example:81/broker-api/order/listNewOrder");
        newOrderFragment.setRefreshListener(this);

        processingOrderFragment = new OrderListFragment();
        processingOrderFragment.setUrl("https://broker-host.example:81/broker-api/order/listProcessingOrder");
        processingOrderFragment.setRefreshListener(this);
        processingOrderFragment.setType("");

        processedOrderFragment = new OrderListFragment();
        processedOrderFragment.setUrl("https://broker-host.example:81/broker-api/order/listProcessedOrder");
        processedOrderFragment.setRefreshListener(this);
        processedOrderFragment.setType("");

        list.add(newOrderFragment);
        list.add(processingOrderFragment);
        list.add(processedOrderFragment);

        // Called last, after all three tabs are in the list.
        super.initFragment();
    }

    @Override
    protected void doWhenCheckedChange(int page) {
        // Page numbers out of 0..2 skip the switch but still reach the base handler.
        switch (page) {
            case 0:
                newOrderFragment.switchTab();
                break;
            case 1:
                processingOrderFragment.switchTab();
                break;
            case 2:
                processedOrderFragment.switchTab();
                break;
        }
        super.doWhenCheckedChange(page);
    }

    @Override
    public void refreshed(boolean isShow) {
        if (tagView != null) {
            tagView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the new-order tab receives the unread list; the other tabs never see it.
     */
    public void setRedPointList(final List<Unread> list) {
        if (newOrderFragment != null) {
            newOrderFragment.setRedPointList(list);
        }
    }

    /**
     * Reloads the new and in-progress tabs only; the processed tab is left as is.
     */
    public void doRefresh() {
        if (newOrderFragment != null) {
            newOrderFragment.refresh();
        }

        if (processingOrderFragment != null) {
            processingOrderFragment.refresh();
        }
    }

    /**
     * Lighter update than doRefresh: the new tab only re-fetches its current page count and the
     * in-progress tab reloads from offset 0.
     */
    public void refresh() {
        if (newOrderFragment != null) {
            newOrderFragment.getCurrentPageTotalCount();
        }

        if (processingOrderFragment != null) {
            processingOrderFragment.getOrderList(0);
        }
    }
}
