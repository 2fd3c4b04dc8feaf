/*
 * Hosts the broker's four main tabs in a view pager and keeps their order badge and lists in step
 * with push messages and server state. onCreate sets the user id as the push alias; its callback
 * stores the registration id and binds it to the account on the server. onResume registers the
 * notification receiver for five actions, refreshes the unread data, reloads the main tab's
 * dialog, starts the home key watch and refreshes orders after the app was left; onPause undoes
 * the receiver and the watch. getOrderStatus fetches the marked flags that drive the order tab
 * badge and the refund point.
 */
package cn.nortedex.broker.modules.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.modules.login.activity.LoginActivity;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.fragment.MainFragment;
import cn.nortedex.broker.modules.main.fragment.MainNormalFragment;
import cn.nortedex.broker.modules.main.fragment.ManagerFragment;
import cn.nortedex.broker.modules.main.fragment.OrderFragment;
import cn.nortedex.broker.modules.main.fragment.PostTicketFragment;
import cn.nortedex.broker.modules.main.listener.HomeListener;
import cn.nortedex.broker.modules.main.listener.ScreenListener;
import cn.nortedex.broker.modules.main.model.Marked;
import cn.nortedex.broker.modules.main.model.PushModel;
import cn.nortedex.broker.modules.push.model.Unread;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.util.ShareUtils;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.CustomRadioGroup;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.response.Response;

import io.realm.Realm;

import java.util.List;
import java.util.Set;

public class MainActivity extends BrokerViewPagerActivity implements MainNormalFragment.IMenuListener,
		MainNormalFragment.ChangeLabelListener, HomeListener.OnHomePressedListener {

	/**
	 * Each filter matches one NotificationReceiver action, and all five are registered for the
	 * single receiver instance.
	 */
	private IntentFilter filter = new IntentFilter(NotificationReceiver.ACTION_NOTIFICATION);
	private IntentFilter newOrderFilter = new IntentFilter(NotificationReceiver.ACTION_NEW_ORDER);
	private IntentFilter cancelOrderFilter = new IntentFilter(NotificationReceiver.ACTION_CANCEL_ORDER);
	private IntentFilter refreshFilter = new IntentFilter(NotificationReceiver.ACTION_REFRESH);
	private IntentFilter localeFilter = new IntentFilter(NotificationReceiver.ACTION_LOCALE);
	private NotificationReceiver receiver;
	/** The app's own signature permission: only the app's own broadcasts reach the receiver. */
	private static final String OWN_BROADCASTS = "cn.nortedex.broker.permission.JPUSH_MESSAGE";
	private UserInfo userInfo;
	
	private TextView tvLabelOrder;
	
	/** 平台查看是否有未读消息 */
	private List<Unread> redPointData;
	private ScreenListener mScreenListener;
	private Realm mRealm;
	private HomeListener mHomeListener;

	private MainFragment mainFragment;
	private PostTicketFragment postTicketFragment;  //邮票
	private OrderFragment orderFragment;
	private ManagerFragment managerFragment;
	private boolean isAppInBackground;
	private boolean hasScreenLocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init(false, false);
		tvLabelOrder = (TextView) findViewById(R.id.tv_label_order);
		// Realm owned by the application; updateYellowPoint reads the unread rows from it.
		mRealm = ((BrokerApplication)getApplicationContext()).mRealm;
		userInfo = new UserInfo(this);
		JPushInterface.resumePush(this);
		// Keeps only the two latest push notifications in the notification bar.
		JPushInterface.setLatestNotificationNumber(this, 2);
		JPushInterface.setAlias(this, new UserInfo(this).getUserId(), new TagAliasCallback() {
	
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// The registration id is stored on the application first, because bindPush reads
				// it from there.
				BrokerApplication.getInstance().registerid = JPushInterface.getRegistrationID(MainActivity.this);
				bindPush();
			}
		});
		setListener();

		receiver = new NotificationReceiver();
		//红点
		updateYellowPoint();
	}
	
	@Override
	protected void initFragment() {
		managerFragment = new ManagerFragment();
		postTicketFragment = new PostTicketFragment();
		orderFragment = new OrderFragment();
		mainFragment = new MainFragment();
		// Insertion order fixes the tab indexes: 0 main, 1 post ticket, 2 orders, 3 manager, as
		// doWhenCheckedChange relies on.
		list.add(mainFragment);
		list.add(postTicketFragment);
		list.add(orderFragment);
		list.add(managerFragment);
		
		super.initFragment();
	}
	
	@Override
	protected void initViewPager(boolean isSocllEnabled) {
		super.initViewPager(isSocllEnabled);
		// With four pages, a limit of 3 keeps every fragment loaded while another tab is shown.
		pager.setOffscreenPageLimit(3);
	}
	
	@Override
	protected void initView() {
	}
	
	/**
	 * Time in milliseconds of the back press that last showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	@Override
	protected void setListener() {
		
		mScreenListener = new ScreenListener(this);
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			
			@Override
			public void onUserPresent() {

			}
			
			@Override
			public void onScreenOn() {
			}
			
			@Override
			public void onScreenOff() {
				// onResume reads and clears this flag to refresh the order list once the user is
				// back.
				hasScreenLocked = true;
			}
		});
		
	}

	@Override
	public void changeLabel(int resId, int count) {
		switch (resId) {
			case R.id.tv_label_order:
				// A zero count hides the badge; any other count is shown as text on the round
				// badge background.
				if (count == 0 || "0".equals(count + "")) {
					tvLabelOrder.setVisibility(TextView.GONE);
				}else{
					tvLabelOrder.setText(count + "");
					tvLabelOrder.setBackgroundResource(R.drawable.shape_circle_rangle_normal);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() {
		if(receiver != null){
			registerReceiver(receiver, filter, OWN_BROADCASTS, null);
			registerReceiver(receiver, newOrderFilter, OWN_BROADCASTS, null);
			registerReceiver(receiver, refreshFilter, OWN_BROADCASTS, null);
			registerReceiver(receiver, cancelOrderFilter, OWN_BROADCASTS, null);
			registerReceiver(receiver, localeFilter, OWN_BROADCASTS, null);
		}
		updateYellowPoint();
		reloadDialog();
		
		mHomeListener = new HomeListener(this);
		mHomeListener.setOnHomePressedListener(this);
		mHomeListener.startWatch();
		
		// Set by the home key or the screen going off and cleared here, so the order refresh runs
		// once for each return.
		if (isAppInBackground || hasScreenLocked) {
			isAppInBackground = false;
			hasScreenLocked = false;
			if(orderFragment != null && orderFragment.isAdded()){
				orderFragment.doRefresh();
			}
		}
		// A hidden badge may be stale, so the server is asked again for the marked flags.
		if(tvLabelOrder.getVisibility()==View.GONE){
			getOrderStatus();
		}
		// Stored one-shot flag; it is cleared before acting, so only this resume refreshes the
		// status and list.
		if(ShareUtils.getValue("isRefresh")){
			ShareUtils.saveBoo("isRefresh", false);
			getOrderStatus();
			orderFragment.doRefresh();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The application flag marks the session as invalid; it is reset, then login opens and
		// this screen closes.
		if(BrokerApplication.isInvalid){
			BrokerApplication.isInvalid = false;
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		// A new HomeListener is made on every resume, so the one started there is stopped here.
		mHomeListener.setOnHomePressedListener(null);
		mHomeListener.stopWatch();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onPause();
	}
	
	@Override
	protected void doWhenCheckedChange(int index) {
		super.doWhenCheckedChange(index);
		// Index 0 is the main tab, and its locale page tag is on only while that tab is shown.
		if(mainFragment!=null &&  index != 0){
			mainFragment.changeLocalePageTag(false);
		}else{
			mainFragment.changeLocalePageTag(true);
		}
		switch (index) {
		// Index 3 is the manager tab, which reloads its data every time it is selected.
		case 3:
			managerFragment.refresh();
			break;
		default:
			break;
		}
	}
	
	private void bindPush() {
		// Only a logged-in user is bound; the server gets the device type, the user id as alias
		// and the stored registration id, and the response body is ignored.
		if (new UserInfo(MainActivity.this).isLogin()) {
			new HttpClient(mContext, "https://broker.example:81/broker-api/pushClient/bind"){

				@Override
				protected void onSuccess(Response res) {
				}
			}.addParameter("deviceType", "ANDROID").addParameter("alias", new UserInfo(MainActivity.this).getUserId())
			.addParameter("registrationId", BrokerApplication.getInstance().registerid).post();
		}
	}
	
	/**
	 * Maps each action to a refresh: cancel updates the red point and order status, notification
	 * refreshes the main tab's orders, refresh reloads the order list, and locale hands the
	 * PushModel in the reportData extra to the main tab.
	 */
	public class NotificationReceiver extends BroadcastReceiver{

		public static final String ACTION_NOTIFICATION = "cn.nortedex.broker.notification";
		public static final String ACTION_NEW_ORDER = "cn.nortedex.broker.neworder";
		public static final String ACTION_CANCEL_ORDER = "cn.nortedex.broker.cancel.order";
		public static final String ACTION_REFRESH = "cn.nortedex.broker.refresh.order";
		public static final String ACTION_LOCALE = "cn.nortedex.broker.locale";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_CANCEL_ORDER.equals(intent.getAction())) {   //取消订单页面
				updateYellowPoint();
				getOrderStatus();
			} else if (ACTION_NOTIFICATION.equals(intent.getAction())) {  
				mainFragment.refreshOrder();
			} else if (ACTION_NEW_ORDER.equals(intent.getAction())) {  //设置红点
				updateYellowPoint();
			} else if (ACTION_REFRESH.equals(intent.getAction())) {  //刷新订单列表
				if (orderFragment != null) {
					orderFragment.doRefresh();
				}

			} else if(ACTION_LOCALE.equals(intent.getAction())) {  //地点
				PushModel data = (PushModel) intent.getSerializableExtra("reportData");
				mainFragment.notifyMessage(data);
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit: a press at t shows the toast and records t; a second at
		// t+1500 finishes and ends the process, while one at t+2500 shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onLeftClick() {
		
	}

	@Override
	public void onRightClick() {
		
	}
	
	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radioButtonTwo:
				// The post ticket fragment is called before the base class handles the tab change.
				postTicketFragment.isFirstOpen();
				break;
			default:
				break;
		}
		super.onCheckedChanged(group, checkedId);
	}
	
	/**
	 * 监听到按HOME键,移住程序到后台
	 */
	@Override
	public void onHomePressed() {
		// Read together with hasScreenLocked in onResume, which clears both.
		isAppInBackground = true;
	}

	/**
	 * Loads every Unread row and gives the list to the order tab, asks the server again when the
	 * badge is hidden, then refreshes the order list.
	 */
	public void updateYellowPoint() {
		redPointData = mRealm.where(Unread.class).findAll();
		orderFragment.setRedPointList(redPointData);
		if(tvLabelOrder.getVisibility()==View.GONE){
			getOrderStatus();
		}
		orderFragment.doRefresh();
	}

	public void updateRefundRedPoint(boolean isShow) {
		orderFragment.refreshed(isShow);
	}

	private void reloadDialog() {
		if(mainFragment!=null){
			mainFragment.onCustomResume();
		}
	}
	
	public void getOrderStatus(){
		new HttpClient(MainActivity.this, "https://broker.example:81/broker-api/order/getMarkedForOrder") {

			@Override
			protected void onSuccess(Response response) {
				LogUtil.log("response", "responseresponseresponseresponse = "+response.getString());
				// The two flags in the parsed Marked drive the order badge and the order tab's
				// refund point.
				Marked marked = JSON.parseObject(response.getString(), Marked.class);

				//更新所有红点
				if(!marked.data.isMarked){
					//显示待接单红点
					tvLabelOrder.setVisibility(View.VISIBLE);
				}else{
					tvLabelOrder.setVisibility(View.GONE);
				}

				//退款红点
				updateRefundRedPoint(marked.data.isDrawbackMarked);
			}
		}.post();
	}
	
}
