/*
 * Hosts a two-page view pager holding a PostingFragment and a ReleaseFragment, under a title bar
 * whose right-hand controls open other screens. The right layout and the search icon open
 * PostTicketSearchActivity, and the right text opens SoldOutCommodityActivity. Every click is then
 * passed on to the base class. The base activity owns the pager and its fragment list; the
 * overrides here only fill that list and tune the pager.
 */
package cn.nortedex.broker.modules.pendingorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.modules.main.fragment.MainNormalFragment;
import cn.nortedex.broker.modules.pendingorder.fragment.PostingFragment;
import cn.nortedex.broker.modules.pendingorder.fragment.ReleaseFragment;
import cn.nortedex.broker.modules.postticket.activity.PostTicketSearchActivity;
import cn.nortedex.broker.modules.postticket.activity.SoldOutCommodityActivity;
import cn.nortedex.common.style.TitleStyle;

public class ManagerActivity extends BrokerViewPagerActivity implements MainNormalFragment.IMenuListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        init(true, true);
        initView();
    }

    @Override
    protected void initViewPager(boolean scrollAble) {
        super.initViewPager(scrollAble);
        // Both pages are within two positions of each other, so neither fragment is dropped when
        // the user switches tabs.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, getResources().getString(R.string.post_ticket_manager), "已下架");
        setFuncationName("挂单");
        titleLeftLayout.setOnClickListener(this);
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        titleRightText.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightImage.setImageResource(R.mipmap.icon_main_search_normal);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initFragment() {
        // The list is filled before super.initFragment() so the base class call runs with both
        // fragments already present; the order here sets posting as page 0 and release as page 1.
        list.add(new PostingFragment());
        list.add(new ReleaseFragment());
        super.initFragment();
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right layout and the icon inside it lead to the same search screen.
            case R.id.layout_title_right:
            case R.id.iv_title_right:
                startActivity(new Intent(this, PostTicketSearchActivity.class));
                break;
            case R.id.tv_title_right:
                startActivity(new Intent(this, SoldOutCommodityActivity.class));
                break;
        }
        // This runs after the switch for every view, including the ones handled above, so clicks
        // such as the left title layout are left to the base class.
        super.onClick(v);
    }

    @Override
    protected void doWhenCheckedChange(int page) {
        super.doWhenCheckedChange(page);
    }
}
