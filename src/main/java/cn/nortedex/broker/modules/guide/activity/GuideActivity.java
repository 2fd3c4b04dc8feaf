/*
 * Shows four full-screen guide pages in a ViewPager. Each page is an ImageFragment given its
 * image, its page number for the dot indicator and, on the last page only, a visible enter button.
 * The activity implements ImageFragment.OnClickEnter, so that button's click arrives in
 * onClickEnter, which opens the login screen and closes the guide.
 */
package cn.nortedex.broker.modules.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.guide.fragment.ImageFragment;
import cn.nortedex.broker.modules.login.activity.LoginActivity;
import cn.nortedex.common.adapter.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BrokerBaseActivity implements ImageFragment.OnClickEnter {

    /** viewpager **/
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags are set before setContentView, because
        // requestWindowFeature must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BrokerApplication.getInstance()
                .getImageLoader();
        setContentView(R.layout.activity_guide);
        pager = (ViewPager) findViewById(R.id.viewpager);

        List<Fragment> list = new ArrayList<>();
        ImageFragment oneFragment = new ImageFragment();
        // The image is a drawable scheme string built from the resource id, which ImageFragment
        // hands to the image loader.
        oneFragment.setImage("drawable://" + R.mipmap.guide_one);
        oneFragment.setPosition(1);
        list.add(oneFragment);

        ImageFragment twoFragment = new ImageFragment();
        twoFragment.setImage("drawable://" + R.mipmap.guide_two);
        twoFragment.setPosition(2);
        list.add(twoFragment);

        ImageFragment threeFragment = new ImageFragment();
        threeFragment.setImage("drawable://" + R.mipmap.guide_three);
        threeFragment.setPosition(3);
        list.add(threeFragment);

        ImageFragment fourFragment = new ImageFragment();
        fourFragment.setImage("drawable://" + R.mipmap.guide_four);
        fourFragment.setPosition(4);
        // Only the last page shows the enter button, so it is the one way out of the guide.
        fourFragment.setShowSure(true);
        list.add(fourFragment);


        PagerFragmentAdapter adapter = new PagerFragmentAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(adapter);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClickEnter() {
        startActivity(new Intent(mContext, LoginActivity.class));
        // Finishing removes the guide from the back stack, so pressing back from login does not
        // return here.
        finish();
    }
}
