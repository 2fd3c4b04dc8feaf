/*
 * Shows one order's details so a broker can grab it, and posts the grab request when the grab
 * button is pressed. onCreate loads the user info first, then initView reuses the order detail
 * layout, hides the plus-ticket controls and sets the state text from the base class's order data
 * and payment flag. A grab sends the order sid and total price; success broadcasts the order list
 * refresh action, and every outcome except a frozen account ends in a dialog whose confirm button
 * closes this page.
 */
package cn.nortedex.broker.modules.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.CustomDialog;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.order.activity.BaseOrderActivity;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public class GrapTicketDetailActivity extends BaseOrderActivity{

	private UserInfo muInfo;
	private Button grabButton;
	private ImageView ivCurrentStatus;
	private CustomDialog mCDialog;
	private LoadingDialog mlDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Must come before initView, which reads isAble from it to enable or disable the grab
		// button.
		muInfo = new UserInfo(this);//获取用户信息
		initView();
		setListener();
	}

	/**
	 * 不显示加号邮件按钮
	 */
	@Override
	protected void initView() {
		super.initView();
		
		initTitle(TitleStyle.LEFT, "订单详情");

		grabButton = (Button) findViewById(R.id.btn_grab);
		grabButton.setOnClickListener(this);
		grabButton.setEnabled(muInfo.isAble());

		ivCurrentStatus = (ImageView) findViewById(R.id.iv_current_status);

		//不显示加号邮件按钮
		findViewById(R.id.ll_plus_ticket_detail).setVisibility(View.GONE);
		findViewById(R.id.tv_tag_left_one).setVisibility(View.GONE);
		findViewById(R.id.divider_left).setVisibility(View.GONE);
		findViewById(R.id.divider_right).setVisibility(View.VISIBLE);

		if (data.isDiscoveryType()) {
			ivCurrentStatus.setVisibility(View.VISIBLE);
		}else {
			ivCurrentStatus.setImageResource(R.mipmap.icon_grab);
			ivCurrentStatus.setVisibility(View.VISIBLE);
		}

		//已抢售票订单为待支付状态
		if (isFromPaying) {
			grabButton.setVisibility(View.GONE);
			stateTv.setText("待支付");
		}else {
			stateTv.setText("等待抢单");
		}
	}

	@Override
	protected void setListener() {
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_grab:
			//抢单
			if (mlDialog == null) {
				mlDialog = new LoadingDialog(this);
			}
			mlDialog.show();
			// The price is sent as text by string concatenation together with the order sid, both
			// taken from the base class's order data.
			new HttpClient(mContext, "https://broker.example:81/broker-api/order/take") {
				@Override
				public void onSuccess(Response res) {
					if (mlDialog != null && mlDialog.isShowing()) {
						mlDialog.dismiss();
					}
					//通知刷新订单列表
					Intent intent = new Intent("cn.nortedex.broker.refresh.order");
					if (mContext != null) {
						mContext.sendBroadcast(intent);
					}

					// An exception while building or showing the success dialog is swallowed, and
					// the page then stays open with no dialog.
					try {
						mCDialog = new CustomDialog(GrapTicketDetailActivity.this,"抢单成功",
								"新订单可在订单中查看", "确定");
						mCDialog.setCustomListener(new myOnCustomListener());
						mCDialog.show();
					}catch(Exception e){}
				}

				@Override
				protected void onFrozen(BaseResult res) {
					// A frozen account gets the error content view with the server message instead
					// of a dialog, so the page is not closed.
					setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
				}
				
				@Override
				public void onFailed(BaseResult result) {
					if (mlDialog != null && mlDialog.isShowing()) {
						mlDialog.dismiss();
					}
					mCDialog = new CustomDialog(GrapTicketDetailActivity.this, "抢单失败",
							"", "确定");
					mCDialog.setCustomListener(new myOnCustomListener());
					mCDialog.show();
				}

				@Override
				public void onError(HttpException e) {
					if (mlDialog != null && mlDialog.isShowing()) {
						mlDialog.dismiss();
					}
					mCDialog = new CustomDialog(GrapTicketDetailActivity.this, "抢单失败",
							"", "确定");
					mCDialog.setCustomListener(new myOnCustomListener());
					if (mCDialog != null && !mCDialog.isShowing()) {
						mCDialog.show();
					}
				}
				
			}.addParameter("orderSid", data.sid).addParameter("acceptablePrice", data.totalPrice + "").post();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 隐藏键盘
		hideKeybord();
		return super.onTouchEvent(event);
	}
	
	/**
	 * Used by the success and both failure dialogs; only the confirm button finishes the activity.
	 */
	public class myOnCustomListener implements CustomDialog.OnCustomListener{

		@Override
		public void onSureClick(View view) {
			switch (view.getId()) {
			case R.id.btn_sure:
				//点确定关闭当前页面
				finish();
				break;
			default:
				break;
			}
		}

	}
	
}
