/*
 * Hosts fragments in a pager with a RoundTab strip above it and keeps the pager and the tab
 * highlight in step. Subclasses fill list with fragments and tabs with tab models and may set
 * remindPage. initActivity or init then builds the pager, the adapter and the tab strip, in that
 * order. Tapping a tab moves the pager. Each page change updates currIndex and the highlighted
 * tab, then calls the doWhenCheckedChange hook.
 */
package cn.nortedex.broker.base;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.message.model.Tab;
import cn.nortedex.broker.modules.message.view.RoundTab;
import cn.nortedex.common.adapter.PagerFragmentAdapter;
import cn.nortedex.common.ui.PFViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 带RoundTab标签的ViewPager父类
 */
public class TabPagerActivity extends BrokerBaseActivity {
    protected int layoutWidth;
    protected PagerFragmentAdapter myPagerAdapter;
    protected RoundTab tabView;
    private boolean smoothScroll;
    protected int pageCount;
    protected List<Fragment> list = new ArrayList<Fragment>();
    protected int currIndex = 0;
    protected int remindPage;
    protected PFViewPager pager;
    protected List<Tab> tabs = new ArrayList<Tab>();

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
    }


    /**
     * Order matters: the pager must be found before initFragment gives it an adapter, and list and
     * tabs must already hold their entries. The first page shown is remindPage.
     */
    @Override
    protected void initActivity() {
        smoothScroll = true;
        initViewPager(true);
        initFragment();
        initTabs();
        setCurrentItem(remindPage, 0);
    }

    /**
     * Same sequence as initActivity, but lets the caller turn off swiping and animated page
     * changes.
     */
    protected void init(boolean scrollAble, boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
        initViewPager(scrollAble);
        initFragment();
        initTabs();
        setCurrentItem(remindPage, 0);
    }

    protected void initViewPager(boolean scrollAble) {
        pager = (PFViewPager) findViewById(R.id.viewpager);
        pager.setScroll(scrollAble);
    }

    protected void initTabs() {
        LinearLayout container = (LinearLayout) findViewById(R.id.layout_container);
        // A tab tap only moves the pager; the pager's page listener then updates the highlight.
        tabView = new RoundTab(mContext, tabs) {
            @Override
            public void onMoveToPosition(int position) {
                TabPagerActivity.this.setCurrentItem(position, 0);
            }
        };
        container.addView(tabView);
    }

    protected void initFragment() {
        myPagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(myPagerAdapter);
        pager.setOnPageChangeListener(new MyOnPagerChangerLister());
    }


    protected void setCurrentItem(int page, int duration) {
        pager.setCurrentItem(page, smoothScroll);
    }

    /**
     * Hook run on every page selection; by default it just moves the pager to the page already
     * selected.
     */
    protected void doWhenCheckedChange(int page) {
        pager.setCurrentItem(page, smoothScroll);
    }


    private class MyOnPagerChangerLister implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currIndex = position;
            setCurrentItem(position, 100);
            tabView.setSelectedPosition(position);
            doWhenCheckedChange(position);
        }
    }


}
