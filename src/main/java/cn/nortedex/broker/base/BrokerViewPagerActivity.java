/*
 * ViewPager-based counterpart of the broker base activity. It sets the shared empty layout and
 * finds the function-name title view during title lookup. It forwards resume and pause to the
 * analytics agent unless isDebug is set.
 */
package cn.nortedex.broker.base;

import android.os.Bundle;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.common.base.ViewPagerActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 表头为ViewPager的父类
 *
 */
public abstract class BrokerViewPagerActivity extends ViewPagerActivity{
	private TextView funcationNameTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置空界面资源
		setEmptyLayoutId(R.layout.activity_empty);
	}
	public BrokerApplication getBrokerApplication(){
		return (BrokerApplication) super.getPFApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!getBrokerApplication().isDebug)
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!getBrokerApplication().isDebug)
			MobclickAgent.onPause(this);
	}

	@Override
	protected void findTitleText() {
		funcationNameTv = (TextView) findViewById(R.id.tv_function_name);
		super.findTitleText();
	}

	/**
	 * Needs findTitleText to have found tv_function_name first, since the view is used without a
	 * null check.
	 */
	protected void setFuncationName(String funcationName){
		funcationNameTv.setText(funcationName);
	}


}
