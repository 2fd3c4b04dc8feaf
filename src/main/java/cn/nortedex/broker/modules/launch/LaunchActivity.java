/*
 * Splash screen that, when the installed version code differs from the stored one, records the new
 * version and the app's forceGuide flag and empties the image loader's disk and memory caches.
 * After a one-second delay it routes once: to the guide when the forced or guide flag is set, or
 * else to a silent login with the stored mobile and password. A successful login opens the main
 * screen. A frozen account shows an error view in place, and any other failure opens the login
 * screen. JPush is told of each resume and pause.
 */
package cn.nortedex.broker.modules.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.guide.activity.GuideActivity;
import cn.nortedex.broker.modules.login.activity.LoginActivity;
import cn.nortedex.broker.modules.login.model.LoginResult;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LaunchActivity extends BrokerBaseActivity {

	private Handler handler;
	private UserInfo userInfo;
	/**
	 * Set on the first jump() call so the route is taken at most once, even if jump() runs again.
	 */
	private boolean jumped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        userInfo = new UserInfo(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launch);
		
		UserInfo mUserInfo = new UserInfo(mContext);
		// The version code becomes a string to compare with the stored value. For example, stored
		// "3" and local 4 differ, so version, forced flag and caches are all updated.
		String version = BrokerApplication.getInstance().getLocalVersionCode()+"";
		
		if(!version.equals(mUserInfo.getVersion())){
			mUserInfo.setVersion(version);
			// Copying forceGuide here is what lets jump() show the guide on the first launch after
			// a version change.
			mUserInfo.setForced(BrokerApplication.getInstance().forceGuide);

			ImageLoader loader =  BrokerApplication.getInstance().getImageLoader();
			loader.clearDiskCache();
			loader.clearMemoryCache();
		}

		Log.i("NORTEDEX","channel id = " + BrokerApplication.getInstance().getChannelName());
        handler = new  Handler();
        // The Handler is created on the main thread during onCreate, so jump() runs there about
        // 1000 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jump();
            }
        }, 1000);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
	}

    private void jump(){
        if(!jumped){
            jumped = true;
            UserInfo userInfo = new UserInfo(mContext);
            // Either flag leads to the guide, and both are cleared first so the next launch takes
            // the login path. For example, forced=true and guide=false shows the guide once.
            if(userInfo.isForced() || userInfo.isGuide()){
                userInfo.setGuide(false);
                userInfo.setForced(false);
                jump2Guide();
            }else{
                doLogin();
            }
        }
	}
    public void doLogin(){
        hideKeybord();
        // Posts the stored mobile and password with the application's current longitude and
        // latitude.
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/login", false) {

            @Override
            public void onSuccess(Response res) {
                LoginResult result = JSON.parseObject(res.getString(), LoginResult.class);
                // Builds a UserInfo from the parsed result and the password held in the field
                // userInfo; the new instance is not kept here.
                new UserInfo(mContext, result, LaunchActivity.this.userInfo.getPassword());

                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
            @Override
            protected void onFrozen(BaseResult res) {
                // A frozen account stays on this screen with an error view instead of navigating.
                setErrorContentView(BaseActivity.ErrorType.frozen,res.message);
            }
            @Override
            public void onFailed(BaseResult res) {
                // Failure, error and network-down all fall back to the manual login screen.
                jump2Login();
            }
            @Override
            public void onError(HttpException e) {
                jump2Login();
            }

            @Override
            public void onNetworkDown() {
                jump2Login();
            }
        }
            .addParameter("cellphone",userInfo.getMobile())
            .addParameter("password",userInfo.getPassword())
            .addParameter("longitude", BrokerApplication.getInstance().longitude+"")
            .addParameter("latitude", BrokerApplication.getInstance().latitude+"")
            .post();
    }
    /**
     * finish() removes the splash from the back stack, so Back does not return to it; jump2Login
     * does the same.
     */
    private void jump2Guide(){
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }
    private void jump2Login(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
	    JPushInterface.onResume(this);
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    JPushInterface.onPause(this);
	    super.onPause();
	}
}
