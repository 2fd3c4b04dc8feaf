/*
 * Hosts a two-tab screen on top of TabPagerActivity. The first tab is the message list
 * (NewMessageFragment) and the second is the notification list. The title bar's right-side clear
 * action is visible only on the first tab, and tapping it asks the message fragment to clear
 * messages on the server. Creating the screen also stores the current time through UserInfo as the
 * latest refresh time.
 */
package cn.nortedex.broker.modules.message.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.TabPagerActivity;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.message.fragment.NewMessageFragment;
import cn.nortedex.broker.modules.message.fragment.SytemNotifationFragment;
import cn.nortedex.broker.modules.message.model.Tab;
import cn.nortedex.common.style.TitleStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息通知
 */
public class MessageActivity extends TabPagerActivity {
    /**
     * Kept as a field because onClick must call clearMsg on this exact instance, the one placed at
     * index 0 of the pager's fragment list.
     */
    private NewMessageFragment newsMessageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        initView();
        setListener();

        setFuncationName("抢单");
        // Formatted with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone, and
        // recorded each time the activity is created.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        new UserInfo(mContext).setLatestRefreshTime(time);
    }

    @Override
    protected void initView() {

        initTitle(TitleStyle.BOTH, null, "清空");
        titleRightText.setTextColor(Color.WHITE);
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        init(false, false);
    }

    @Override
    protected void initTabs() {
        // Tab order matches the fragment order in initFragment: index 0 is messages and index 1 is
        // notifications, and doWhenCheckedChange relies on that indexing.
        tabs.add(new Tab("消息"));
        tabs.add(new Tab("通知"));
        super.initTabs();
    }

    @Override
    protected void initFragment() {

        newsMessageFragment = new NewMessageFragment();
        list.add(newsMessageFragment);
        list.add(new SytemNotifationFragment());
        super.initFragment();

    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_title_right://清空
            case R.id.tv_title_right:

                // Both the layout and its text view are registered for clicks, so either id lands
                // here. Disabling both afterwards stops a second clear request from this screen.
                newsMessageFragment.clearMsg();
                titleRightLayout.setEnabled(false);
                titleRightText.setEnabled(false);

                break;

        }
        // Every click, including the clear case, is still passed to the base class, which handles
        // any other ids it knows about.
        super.onClick(v);
    }

    @Override
    protected void doWhenCheckedChange(int page) {

        // Page 0 (messages) shows the clear action and page 1 hides it; any other value leaves the
        // visibility as it was.
        switch (page) {
            case 0:
                titleRightLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleRightLayout.setVisibility(View.GONE);
                break;
        }

        super.doWhenCheckedChange(page);

    }


}
