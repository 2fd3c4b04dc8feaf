/*
 * Shows a broker's ticket management screen as three swipeable fragments in a pager supplied by
 * the base activity. initFragment creates the fragments and adds them to the inherited list before
 * the base class sets them up, so the order they are added in decides their page positions. Each
 * time the activity resumes, every fragment that exists is told to refresh. Tapping the title's
 * right text opens the sold-out commodity screen.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.modules.main.fragment.MainNormalFragment;
import cn.nortedex.broker.modules.postticket.fragment.PostedFragment;
import cn.nortedex.broker.modules.postticket.fragment.PostingFragment;
import cn.nortedex.broker.modules.postticket.fragment.ReleaseFragment;
import cn.nortedex.common.style.TitleStyle;

/**
 * Description: 经纪人管理所有发票页面
 */
public class ManagerPostTicketActivity extends BrokerViewPagerActivity implements MainNormalFragment.IMenuListener {

    /**
     * Kept as fields so onResume can refresh each page; they stay null until initFragment runs.
     */
    private ReleaseFragment postTicketReleaseFragment;
    private PostingFragment postingFragment;
    private PostedFragment postedFragment;

    /*
    fragment index
    0-postingFragment
    1-postedFragment
    2-postTicketReleaseFragment*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_ticket_manager);
        init(true, true);
        // 初始化控件
        initView();
    }

    @Override
    protected void initViewPager(boolean scrollAble) {
        super.initViewPager(scrollAble);
        // With three pages, a limit of two keeps every page in memory whichever one is shown.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, getResources().getString(R.string.post_ticket_manager));
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        // Both title views send their clicks to onClick below.
        titleLeftLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initFragment() {
        postingFragment = new PostingFragment();
        postedFragment = new PostedFragment();
        postTicketReleaseFragment = new ReleaseFragment();
        list.add(postingFragment);
        list.add(postedFragment);
        list.add(postTicketReleaseFragment);

        // Called only after the list is filled, so the base class sees all three fragments.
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
        // The null checks cover a resume that happens before initFragment has created the
        // fragments.
        if (postingFragment != null) {
            postingFragment.doRefresh();
        }
        if (postedFragment != null) {
            postedFragment.doRefresh();
        }

        if (postTicketReleaseFragment != null) {
            postTicketReleaseFragment.doRefresh();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                startActivity(new Intent(this, SoldOutCommodityActivity.class));
                break;
        }
        // Runs for every click, so ids not matched above, such as the left title layout, are
        // passed on to the base class.
        super.onClick(v);
    }

    @Override
    protected void doWhenCheckedChange(int page) {
        super.doWhenCheckedChange(page);
    }
}
