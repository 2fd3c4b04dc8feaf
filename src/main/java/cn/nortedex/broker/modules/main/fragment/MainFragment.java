/*
 * Shows the main screen as two pages, "常规" and "现场", in a pager switched from a RoundTab row
 * inserted into the layout. initView builds the pager adapter over the fragment list before
 * filling that list, then notifies the adapter. Page changes keep the tab highlight in sync and
 * update the title, where the search button shows only on the first page. Title buttons open the
 * message center or the search screen. Outside calls about push messages, resume, page position
 * and order refresh are passed on to the child fragments when they exist.
 */
package cn.nortedex.broker.modules.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.activity.SearchActivity;
import cn.nortedex.broker.modules.main.model.PushModel;
import cn.nortedex.broker.modules.message.activity.MessageActivity;
import cn.nortedex.broker.modules.message.model.Tab;
import cn.nortedex.broker.modules.message.view.RoundTab;
import cn.nortedex.common.adapter.PagerFragmentAdapter;
import cn.nortedex.common.base.BaseFragment;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.PFViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，包含“常规”，“现场”两个子界面
 *
 * @see cn.nortedex.broker.modules.main.fragment.MainNormalFragment
 * @see cn.nortedex.broker.modules.main.fragment.LocaleFragment
 */
public class MainFragment extends BaseFragment {
    private LinearLayout containerLl;
    private RoundTab tabView;
    /**
     * Scrolling is turned off on this pager; in the code shown, pages change through the tab
     * view's onMoveToPosition.
     */
    private PFViewPager pager;//容器组件
    protected PagerFragmentAdapter myPagerAdapter;

    private LocaleFragment localeFragment;
    private MainNormalFragment normalFragment;

    /**
     * Red dot on the left title button; setMsgStatus sets whether it shows.
     */
    private View toastView; // 左侧标题红点

    /**
     * Tab labels and the page list are rebuilt in the same order, so tab index 0 matches the
     * normal page and index 1 the locale page.
     */
    private List<Tab> tabs = new ArrayList<>();
    protected List<Fragment> list = new ArrayList<>();

    /**
     * Last page index passed to controlTitle.
     */
    private int savePosition = 0; // 变量初始化
    private boolean bottomTag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_main_fragment, null);

        initView();

        setListener();

        return mView;
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, "", R.drawable.selector_button_homepage_notice, R.drawable.selector_button_homepage_search);

        toastView = findViewById(R.id.view_tag_left);

        containerLl = (LinearLayout) mView.findViewById(R.id.layout_container);
        pager = (PFViewPager) mView.findViewById(R.id.viewpager);
        pager.setScroll(false);

        // Must run before the list is filled, since myPagerAdapter is given this list and is
        // notified at the end of initView.
        initFragment();

        tabs.clear(); // a view made anew starts from no tabs and pages
        list.clear();
        tabs.add(new Tab("常规"));
        tabs.add(new Tab("现场"));
        tabView = new RoundTab(mContext, tabs) {
            @Override
            public void onMoveToPosition(int position) {
                // Moving to the second page first asks the locale fragment to show its hint
                // dialog.
                if (position == 1 && localeFragment != null) {
                    localeFragment.showHintUserDialog(); // 显示现场的弹框提醒
                }

                // Always a smooth scroll; the duration argument is not used by setCurrentItem.
                setCurrentItem(position, 0);
            }
        };
        containerLl.addView(tabView);

        // A view made anew keeps the pages the child fragment manager still holds.
        if (localeFragment == null) localeFragment = new LocaleFragment();
        localeFragment.setPFViewPager(pager);
        if (normalFragment == null) normalFragment = new MainNormalFragment();
        normalFragment.setMainFragmentInstance(MainFragment.this);

        list.add(normalFragment);
        list.add(localeFragment);

        // The adapter was built while the list was empty, so it is told the two pages are now
        // present.
        myPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        // Search is shown at start because the first page is the normal one; controlTitle hides it
        // on other pages.
        titleRightLayout.setVisibility(View.VISIBLE);
        titleRightImage.setVisibility(View.VISIBLE);
    }

    protected void initFragment() {
        myPagerAdapter = new PagerFragmentAdapter(
                getChildFragmentManager(), list);
        pager.setAdapter(myPagerAdapter);
        pager.setOnPageChangeListener(new MyOnPagerChangerLister());
    }

    protected void setCurrentItem(int page, int duration) {
        pager.setCurrentItem(page, true);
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
            // Called for tab moves and pager changes alike, keeping the tab highlight and title in
            // step with the shown page.
            tabView.setSelectedPosition(position);
            controlTitle(position);
        }

    }

    public void controlTitle(int position) {
        if (localeFragment != null) {
            // Any position other than 0 tells the locale fragment it is the current page.
            localeFragment.setCurrPageTag(position != 0);
        }

        savePosition = position; // 保存状态，临时变量

        // 控制右侧搜索按钮显示
        if (position == 0) {
            titleRightLayout.setVisibility(View.VISIBLE);
        } else {
            titleRightLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_left:
                // 消息中心
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.layout_title_right:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
        }

    }

    /**
     * 控制左侧标题红点的显隐
     */
    public void setMsgStatus(boolean status) {
        // The flag is inverted: true hides the dot and false shows it.
        toastView.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * The fragments are created in initView, so calls made before the view exists are ignored here
     * and in the methods below.
     */
    public void notifyMessage(PushModel data) {
        if (localeFragment != null) {
            localeFragment.notifyNewPushMsg(data);
        }
    }

    public void onCustomResume() {
        if (localeFragment != null) {
            localeFragment.onCustomResume();
        }
    }

    /**
     * 改变localePage标志，是否在最底部
     */
    public void changeLocalePageTag(boolean bottomTag) {
        if (localeFragment != null) {
            localeFragment.setCurrPageTag(bottomTag);
        }
        this.bottomTag = bottomTag;
    }

    public void refreshOrder() {
        if (normalFragment != null) {
            normalFragment.refresh();
        }
    }
}
