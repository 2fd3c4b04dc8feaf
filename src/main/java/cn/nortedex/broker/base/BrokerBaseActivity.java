/*
 * Base activity for the broker screens. It installs a shared empty-state layout, looks up an
 * optional function-name title view, and reports resume and pause to the analytics agent unless
 * isDebug is set. It can also open a single image in the photo viewer.
 */
package cn.nortedex.broker.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.BuildConfig;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.postticket.activity.ShowPhotoActivity;
import cn.nortedex.common.base.BaseActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 类描述：所有Activity的父类
 *
 */
public abstract class BrokerBaseActivity extends BaseActivity implements View.OnClickListener {
    private TextView funcatoinName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyLayoutId(R.layout.activity_empty);
    }


    /**
     * Does nothing when findTitleText found no tv_function_name view or has not run yet, so
     * screens without that view can still call it.
     */
    protected void setFuncationName(String funcatoinName) {
        if (this.funcatoinName != null)
            this.funcatoinName.setText(funcatoinName);
    }


    public BrokerApplication getBrokerApplication() {
        return (BrokerApplication) super.getPFApplication();
    }


    protected void showPicture(String url) {
        ArrayList<String> pics = new ArrayList<String>();
        // Relative paths get BASE_URL prepended: "img/a.jpg" becomes BASE_URL + "img/a.jpg". Full
        // URLs already starting with BASE_URL are kept as they are; url must be non-null.
        pics.add(!url.startsWith(BuildConfig.BASE_URL) ? BuildConfig.BASE_URL + url : url);
        Intent intent = new Intent(BrokerBaseActivity.this, ShowPhotoActivity.class);
        // The viewer receives a one-item list under KEY_DATA and opens at position 0.
        intent.putStringArrayListExtra(getBrokerApplication().KEY_DATA, pics);
        intent.putExtra("position", 0);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!getBrokerApplication().isDebug)
            MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!getBrokerApplication().isDebug)
            MobclickAgent.onPause(this);
    }

    @Override
    protected void findTitleText() {
        funcatoinName = (TextView) findViewById(R.id.tv_function_name);
        super.findTitleText();
    }



}
