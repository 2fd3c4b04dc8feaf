/*
 * Lets a seller enter seat numbers and a courier tracking number, then confirm shipment of an
 * order. onCreate loads the order detail from one of two endpoints, chosen by
 * data.isDiscoveryType(). The response fills the price labels and builds one SeatEditView row per
 * ticket in ticketQuantity. The button, the title's right item or the tracking field's Done key
 * all call submitExpress, which assembles and checks the seat numbers, checks the tracking number
 * and shows a confirmation dialog that lists the seats. Only after that confirmation does it post
 * the shipment; mParam carries the seat JSON from the check to the dialog, and a successful post
 * returns RESULT_OK and finishes.
 */
package cn.nortedex.broker.modules.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.order.model.Data;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.ui.CustomViewListener;
import cn.nortedex.broker.ui.SeatEditView;
import cn.nortedex.broker.ui.model.EditTicketInfo;
import cn.nortedex.broker.util.ShareUtils;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写物流信息活动
 */
public class ExpressingActivity extends BaseOrderActivity {

	private ScrollView contentView;
	private View layoutAll;
	private EditText expressEdit;
	private LoadingDialog loadingDialog;
	/**
	 * Kept apart from loadingDialog: submitExpress creates it, it is shown only while the shipment
	 * post runs, and the LocalClient callbacks dismiss it.
	 */
	private LoadingDialog mlDialog; // 发货的loadingDialog
	private TextView tvCurrentCountGrab;// 当前票数
	private LinearLayout llAddSeatView;// 添加座位view
	/**
	 * Given focus once all rows have been added.
	 */
	private SeatEditView firstChildView; // 记录第一个自动添加的座位信息view
	/**
	 * Receives the Next-key listener that scrolls the page down and enables expressEdit.
	 */
	private SeatEditView endChildView; // 记录最后一个自动加载的座位信息view
	/**
	 * Holds the latest assemblyParam result so that submitOrder can read its seat JSON again for
	 * the dialog text.
	 */
	private Data mParam = null; // 发货方法参数参数封装类
	/**
	 * When an activity started with this code returns RESULT_OK, onActivityResult also finishes
	 * this screen.
	 */
	private static final int REQUEST_EXPRESS = 119; // 请求码
	private View llOrderSeatView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expressing);
		initView();
		setListener();
		// Resize mode shrinks the layout above the keyboard, so the ScrollView can still reach the
		// lower seat rows.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// hideKeyBoard waits 300 ms before it hides the keyboard.
		hideKeyBoard();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		// Discovery-type orders are fetched from the post-ticket endpoint and other orders from
		// the plain order view; both requests send orderSid.
		String url = data.isDiscoveryType() ? "https://broker.example:81/broker-api/order/viewPostTicketOrder"
				: "https://broker.example:81/broker-api/order/view";
		getData(url);
	}

	@Override
	protected void initView() {
		super.initView();
		contentView = (ScrollView) findViewById(R.id.activity_expressing_content_view);
		titleRightLayout.setOnClickListener(this);
		initTitle(TitleStyle.BOTH, "填写发货信息", "确认发货");
		findViewById(R.id.perch_view).setVisibility(View.GONE);
		findViewById(R.id.tv_tag_left_one).setVisibility(View.GONE);
		findViewById(R.id.divider_left).setVisibility(View.GONE);
		findViewById(R.id.divider_right).setVisibility(View.VISIBLE);
		tvTagRightTwo.setVisibility(View.VISIBLE);
		tvCurrentCountGrab = (TextView) findViewById(R.id.tv_current_count_grab);
		llAddSeatView = (LinearLayout) findViewById(R.id.ll_add_seat);
		llTicketInfo = (LinearLayout) findViewById(R.id.ll_base_ticket_info);
		expressEdit = (EditText) findViewById(R.id.edit_express_code);
		llOrderSeatView = findViewById(R.id.ll_order_seat_view);
		layoutAll = findViewById(R.id.layout_all);

		// The Done action on the tracking field works as a submit; returning false leaves the
		// event unconsumed, so the IME's default handling still runs.
		expressEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		expressEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							try {
								submitExpress();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return false;
					}
				});
	}

	// 监听
	@Override
	protected void setListener() {
		layoutAll.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);
		findViewById(R.id.btn_express).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_all:
			hideKeybord();
			break;
		case R.id.btn_express:
		// The form button and the title's right item both submit.
		case R.id.layout_title_right:
			try {
				submitExpress();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		// The base class gets every click after the cases here, including the title's left item.
		super.onClick(v);
	}

	/**
	 * 点击发货
	 * 
	 * @throws JSONException
	 */
	public void submitExpress() throws JSONException {
		// Created once and reused on every later submit.
		if (mlDialog == null) {
			mlDialog = new LoadingDialog(this);
		}
		initOrderParam();
	}

	/**
	 * 发货的参数以及dialog
	 * 
	 * @throws JSONException
	 */
	private void initOrderParam() throws JSONException {
		mParam = assemblyParam();
		// Seats are checked before the tracking number, so when both are missing only the seat
		// message is shown.
		if (!mParam.checkStatus) {
			PFDialog seatNoEmptyDialog = new PFDialog(this, "请完整填写座位号","","知道了", View.GONE);
			seatNoEmptyDialog.show();
		} else if ("".equals(expressEdit.getText().toString().trim())) {
			PFDialog dataEmptyDialog = new PFDialog(this, "快递单号不能为空","","知道了", View.GONE);
			dataEmptyDialog.show();
		} else {
			submitOrder(mParam.result);
		}
	}

	/**
	 * dialog提交弹窗
	 * @param postTicketJson
	 */
	private void submitOrder(final String postTicketJson) {
		// The message is rebuilt from mParam.result, the same JSON that is passed on as
		// postTicketJson; the post only starts from the dialog's sure button.
		PFDialog dialog = new PFDialog(this, "请确认", getTicketSb(mParam.result)
				.toString(), "确定");
		dialog.setSureListener(new PFDialog.SureListener() {

			@Override
			public void onSureClick(View view) {
				doExpress(postTicketJson);
			}
		});
		dialog.show();
	}

	/**
	 * 拼接dialog信息
	 * @param postTicketJson
	 * @return
	 */
	private StringBuilder getTicketSb(String postTicketJson) {
		// Produces one line per seat: [{"seatNo":"A1"},{"seatNo":"A2"}] gives one line for A1 and
		// one for A2. A parse error keeps whatever lines were built before it.
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray joResult = new JSONArray(postTicketJson);
			int length = joResult.length();
			for (int i = 0; i < length; i++) {
				final JSONObject joData = (JSONObject) joResult.get(i);
				sb.append("座位号：" + joData.getString("seatNo")+"\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * Only REQUEST_EXPRESS with RESULT_OK closes this screen; every result is still passed to the
	 * base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EXPRESS:
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 票源详情参数设置
	 */
	@Override
	public void insertOrderInfo() {
		// For discovery-type orders, sets the price label from fixedTicketPrice and the quantity
		// label from ticketQuantity after the base class has run.
		super.insertOrderInfo();
		// 主卖订单详情
		if (data.isDiscoveryType()) {
			insertTextView(ticketPriceText, "运费：￥" + data.fixedTicketPrice);
			insertTextView(tvTagRightOne,
					"数量：× " + data.ticketQuantity);
		}
	}

	/**
	 * 获取详情数据
	 * 
	 * @param url
	 */
	protected void getData(String url) {
		new HttpClient(mContext, url) {
			@Override
			protected void onSuccess(Response res) {
				// The data is bound before the dialog is dismissed, and isRefresh is saved as true
				// only on success; failures just dismiss the dialog and defer to the base
				// handlers.
				initViewData(res);
				loadingDialog.dismiss();
				ShareUtils.saveBoo("isRefresh", true);
			}

			@Override
			protected void onFailed(BaseResult result) {
				loadingDialog.dismiss();
				super.onFailed(result);
			}

			@Override
			protected void onError(HttpException e) {
				loadingDialog.dismiss();
				super.onError(e);
			}
		}.addParameter("orderSid", data.sid).post();
	}

	private void initViewData(Response res) {
		contentView.setVisibility(View.VISIBLE);
		// The whole response is parsed into the inherited mPostTicketData, whose bidding value
		// also fills the left tag below.
		mPostTicketData = JSON.parseObject(res.getString(),
				PostTicketOrder.class);

		if (tvPostTicketNumber != null) {// 挂单号码
			// An empty postTicketCode clears and hides the label rather than showing the prefix
			// alone.
			tvPostTicketNumber.setText("".equals(mPostTicketData.data.postTicketCode) ?"": "挂单号码："+ mPostTicketData.data.postTicketCode); // 挂单号码
			tvPostTicketNumber.setVisibility("".equals(mPostTicketData.data.postTicketCode) ? View.GONE
					: View.VISIBLE); // 如果挂单号码为空则隐藏
		}
		// Choice of price label: a discovery order that is not face-to-face shows deliveryFee
		// divided by 100 (1500 shows as 15); a discovery face-to-face order shows fixedTicketPrice
		// and hides the lower ticket info block; any other order shows fixedTicketPrice.
		if (data.isDiscoveryType()) {
			if (!data.isFaceToFace()) {
				if (ticketPriceText != null) {
					insertTextView(
							ticketPriceText,
							getResources().getString(R.string.express_price)+":￥"
									+ (data.deliveryFee / 100));// 运费
				}
			} else {
				if (ticketPriceText != null) {
					insertTextView(
							ticketPriceText,
							getResources().getString(R.string.post_ticket_price)+"￥"+ data.fixedTicketPrice);// 挂单价
				}
			}
			llTicketInfo.setVisibility(View.GONE); // 下面票的移动接送信息
		} else {
			if (ticketPriceText != null) {
				insertTextView(ticketPriceText,
						getResources().getString(R.string.ticket_price)+ "：￥" + data.fixedTicketPrice);// 挂单价
			}
		}

		// Face-to-face orders hide the price label, whatever text was set above.
		if (data.isFaceToFace()) {
			if (ticketPriceText != null) {
				ticketPriceText.setVisibility(View.GONE); // 当面交易隐藏价格
			}
		}
		// bidding is divided by 100 in the same way as deliveryFee; only the label prefix depends
		// on the order type.
		insertTextView(tvTagLeftTwo, data.isDiscoveryType() ? "挂单价：￥"
				+ mPostTicketData.data.bidding / 100 : "出价：￥"
				+ mPostTicketData.data.bidding / 100);// 出价
		insertTextView(tvTagRightOne,
				"数量：× " + data.ticketQuantity);// 票源数量
		tvTagRightTwo.setText("订单金额：￥" + data.fixedTotalPrice); // 订单金额
		tvCurrentCountGrab.setText(changeTextViewColor("发货数量 ", ""
				+ data.ticketQuantity, " 张"));
		// Seat rows are built only once the detail has arrived, because their count comes from
		// data.ticketQuantity.
		autoAddSeatEditView();
	}

	/**
	 * 动态加载票源张数编辑
	 */
	public void autoAddSeatEditView() {
		// Builds ticketQuantity rows. For 3, row 0 becomes firstChildView and row 2 becomes
		// endChildView.
		for (int i = 0; i < data.ticketQuantity; i++) {
			SeatEditView childView = new SeatEditView(this);
			if (i == 0) {
				firstChildView = childView;
			}
			if (i == data.ticketQuantity - 1) {
				endChildView = childView;
			}
			childView.setDeleteBtnVisible(View.INVISIBLE);// 将该view的删除按钮置为不可见且占用位置
			// Stops adding rows once the layout already holds ticketQuantity of them.
			if (data.ticketQuantity != llAddSeatView.getChildCount()) {
				llAddSeatView.addView(childView);
			}
		}
		if (firstChildView != null) {
			firstChildView.setFocusable(true);
		}
		
		// 延时滚动一下
		SmoothHandler mHandler = new SmoothHandler();
		Message msg = mHandler.obtainMessage();
		msg.obj = 20;
		mHandler.sendMessageDelayed(msg, 400);
		
		// The Next key on the last seat row schedules a message of 100, which enables the tracking
		// field, makes it focusable and scrolls by 100 pixels.
		endChildView.getEt().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					SmoothHandler mHandler = new SmoothHandler();
					Message msg = mHandler.obtainMessage();
					msg.obj = 100;
					mHandler.sendMessageDelayed(msg, 400);
				}

				return false;
			}
		});
	}
	
	/**
	 * 平滑滚动的消息机制
	 */
	private class SmoothHandler extends Handler{
		
		/**
		 * msg.obj must be an Integer. It is the scroll distance in pixels and, when it equals 100,
		 * also the signal to enable expressEdit.
		 */
		@Override
		public void handleMessage(Message msg) {
			//完成
			if((Integer)msg.obj==100){
				expressEdit.setEnabled(true);
				expressEdit.setFocusable(true);
			}
			//滚动
			contentView.scrollBy(0, (Integer)msg.obj);
			super.handleMessage(msg);
		}
	}

	/**
	 * 改变文本颜色
	 * 
	 * @param title
	 * @return
	 */
	public Spanned changeTextViewColor(String title, String content, String end) {
		// Builds Html markup with the title and end in one color and the content in another, so
		// ("发货数量 ", "3", " 张") highlights only the 3.
		String titleHtml = "<font color=\"#333333\">" + title + "</font>";
		String contentHtml = "<font color=\"#c30d23\" font size =\"23\">"
				+ content + "</font>";
		String endHtml = "<font color=\"#333333\">" + end + "</font>";
		return Html.fromHtml(titleHtml + contentHtml + endHtml);
	}

	/**
	 * 组装参数
	 * 
	 * @throws JSONException
	 */
	public Data assemblyParam() throws JSONException {
		// Inside the loop, the local data is each row's EditTicketInfo, not the activity's order
		// field. The first empty row sets checkStatus to false and returns at once, leaving result
		// unset. Otherwise each row's seatNumber goes into the array at its row index, so rows A1
		// and A2 give [{"seatNo":"A1"},{"seatNo":"A2"}].
		Data mParam = new Data();
		JSONArray array = new JSONArray();
		// Each child is cast to CustomViewListener; the rows come from autoAddSeatEditView.
		for (int i = 0; i < llAddSeatView.getChildCount(); i++) {
			EditTicketInfo data = ((CustomViewListener) llAddSeatView
					.getChildAt(i)).getValue();
			if (data.isEmpty) {
				mParam.checkStatus = false;
				return mParam;
			} else {
				JSONObject joData = new JSONObject();
				joData.put("seatNo", data.seatNumber);
				array.put(i, joData);
			}
		}
		mParam.result = array.toString();
		return mParam;
	}

	/**
	 * 发货
	 */
	private void doExpress(String postTicketJson) {
		// Posts orderSid, the seat JSON, a fixed logistics company name and the trimmed tracking
		// number. mlDialog is shown just before the post and dismissed by LocalClient.
		LocalClient mClient = new LocalClient(
				"https://broker.example:81/broker-api/order/confirmDeliverying");
		mClient.addParameter("orderSid", data.sid);
		mClient.addParameter("subPostTicketJson", postTicketJson);
		mClient.addParameter("logisticsCompany", "顺丰速运");
		mClient.addParameter("expressNumber", expressEdit.getText().toString()
				.trim());
		mlDialog.show();
		mClient.post();
	}

	/**
	 * 发货返回参数
	 */
	public class LocalClient extends HttpClient {

		/**
		 * Uses the activity's mContext; as an inner class, its callbacks reach mlDialog and the
		 * activity's result and error views.
		 */
		public LocalClient(String url) {
			super(mContext, url);
		}

		@Override
		public void onSuccess(Response res) {
			// The dialog is dismissed only if it is still showing. A successful shipment sets
			// RESULT_OK for the caller and closes the screen.
			if (mlDialog != null && mlDialog.isShowing()) {
				mlDialog.dismiss();
			}
			setResult(RESULT_OK);
			finish();
		}

		@Override
		protected void onFrozen(BaseResult res) {
			mlDialog.dismiss();
			// Frozen and failed responses replace the content with an error view that carries the
			// server message; transport errors show a service error with no text.
			setErrorContentView(ErrorType.frozen, res.message);
		}

		@Override
		public void onFailed(BaseResult result) {
			mlDialog.dismiss();
			setErrorContentView(ErrorType.service, result.message);
		}

		@Override
		public void onError(HttpException e) {
			mlDialog.dismiss();
			setErrorContentView(ErrorType.service);
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideKeyBoard(){
		// Waits 300 ms before calling hideKeybord, the inherited hide method.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hideKeybord();
			}
		},300);
	}
}
