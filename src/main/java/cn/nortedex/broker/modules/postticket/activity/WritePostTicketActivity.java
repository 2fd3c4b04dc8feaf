/*
 * Collects the details of a ticket listing for one show and posts them to the broker API. onCreate
 * reads the show from the intent or saved state, then getData loads its schedules, tickets and
 * delivery fee into the header fields. The user picks a session, then a face price from that
 * session's tickets, through bottom popups built from the loaded data; confirming a session
 * rebuilds the price popup. In seat mode, seat views added to llShowTicket are counted by
 * getCurrentTotalCount and turned into ticketJson by assemblyParam before submitData posts;
 * otherwise submitBaseInfo posts a plain count taken from ccCount. operationStatus, set by most
 * edits, makes back navigation ask before leaving.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData.DataEntity.ShowEntity.ShowSchedulesEntity;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData.DataEntity.ShowEntity.TicketsEntity;
import cn.nortedex.broker.ui.ChooseCountView;
import cn.nortedex.broker.ui.ChooseCountView.CurrentType;
import cn.nortedex.broker.ui.ChooseCountView.addTextListener;
import cn.nortedex.broker.ui.ContinuousSeatInputEditView;
import cn.nortedex.broker.ui.ContinuousSeatInputEditView.ContinousSeatInputListener;
import cn.nortedex.broker.ui.IncontinuitySeatInputEditView;
import cn.nortedex.broker.ui.IncontinuitySeatInputEditView.IncontinuitySeatInputListener;
import cn.nortedex.broker.ui.PostTicketChooseButton;
import cn.nortedex.broker.ui.PostTicketChooseButton.CustomListener;
import cn.nortedex.broker.ui.RotateView;
import cn.nortedex.broker.ui.SeatEditView;
import cn.nortedex.broker.ui.WheelView;
import cn.nortedex.broker.ui.model.ChooseTicketData;
import cn.nortedex.broker.ui.model.EditTicketInfo;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.broker.ui.BasePopupWindow;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.ui.dialog.PFDialog.SureListener;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：填写挂单信息页面
 */
public class WritePostTicketActivity extends BrokerBaseActivity {
	private TextView showName;
	private TextView ticketBetweenPrice;
	private EditText etPrice;
	private TextView marketStatus;
	private LinearLayout llTitle;
	private ChooseCountView writeCarriage;
	
	private TextView tvShowChooseSessionResult;
	private TextView tvShowTicketPrice;
	
	private LinearLayout llShowTicket;
	private Button btnPlusUncontinousSeat;
	private Button btnPlusContinousSeat;
	private LinearLayout llPlusBtnView;
	private LoadingDialog mLoadDialog;
	/**
	 * Show data from the last successful getData call; null until then, which the session picker
	 * checks and the title row passes on to ShowDetailActivity.
	 */
	private ShowPostTicketData result;
	
	private ScrollView mScrollView;
	private PFDialog noAddContinousDialog;
	
	private RotateView rvChooseSessionStatus;
	private RotateView rvChooseTicketPriceStatus;
	
	private ChangePostTicketHandler changeHandler;
	private PostTicketChooseButton ptcbIsHaveTicket;
	private ChooseCountView ccCount;
	private PopupWindow sessionPopupWindow;
	private PopupWindow ticketPricePopupWindow;
	
	/**
	 * Session under the wheel in the session popup; set to the first entry when the popup is built
	 * and replaced on each wheel selection, but shown on screen only on confirm.
	 */
	private ChooseTicketData sessionValue;
	/**
	 * Ticket whose sid both submit paths send as ticketSid; set to the first price when a price
	 * popup is built, to the wheel's entry on confirm, and cleared when a new session is
	 * confirmed.
	 */
	private ChooseTicketData ticketPriceValue;
	
	/**
	 * Confirmed session and face price texts; an empty string means nothing is confirmed yet,
	 * which both submit paths reject.
	 */
	private String chooseSession ="";
	private String mTicketPrice ="";
	
	/**
	 * Show passed in under the key "title"; getData sends its sid, and onSaveInstanceState writes
	 * it back so it survives recreation.
	 */
	private PostTicket.DataEntity.ShowsEntity data ;
	
	private boolean isChooseSeatStatus = true;    //选座为true，非选座为false.
	
	private PFDialog backDialog;
	private boolean operationStatus = false;   //用于标示是否进行过点击操作
	/**
	 * data is read first because getData at the end sends data.sid. The handler and loading dialog
	 * are created before initView, whose switch listener posts to changeHandler, and before
	 * getData, whose callbacks dismiss mLoadDialog.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		initData(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_post_ticket);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mLoadDialog = new LoadingDialog(this);
		changeHandler = new ChangePostTicketHandler();
		initView();
		setListener();
		// The loading dialog is dismissed when getData's request ends.
		mLoadDialog.show();
		// Limit dialog shared by both add buttons and by the seat views' notifyItemCount
		// callbacks.
		noAddContinousDialog = new PFDialog(this, "最多添加10张票","" ,"知道了", View.GONE);
		// Back confirmation used by the title back button and by onBackPressed when
		// operationStatus is set; confirming finishes the activity.
		backDialog = new PFDialog(this,"信息未提交，是否继续返回 ","","确认");
        backDialog.setSureListener(new SureListener() {
			
			@Override
			public void onSureClick(View view) {
				finish();
			}
		});
		getData();
	}
	
	@Override
	protected void setListener() {
		// The session and price rows and the title buttons get this listener inside initView;
		// every click lands in onClick.
		llTitle.setOnClickListener(this);
		btnPlusContinousSeat.setOnClickListener(this);
		btnPlusUncontinousSeat.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// initTitle with TitleStyle.BOTH supplies titleLeftLayout and titleRightText, used below
		// as the back and submit buttons.
		initTitle(TitleStyle.BOTH, "填写挂单信息", "提交");
		titleLeftLayout.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		
		findViewById(R.id.perch_view).setVisibility(View.GONE);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		etPrice = (EditText) findViewById(R.id.et_input_price);
		llTitle = (LinearLayout) findViewById(R.id.ll_title);
		findViewById(R.id.right_arrow).setVisibility(View.VISIBLE); 

		etPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		showName = (TextView) findViewById(R.id.tv_show_name);
		ticketBetweenPrice = (TextView) findViewById(R.id.tv_ticket_between_price);
		marketStatus = (TextView) findViewById(R.id.tv_market_status);
		writeCarriage = (ChooseCountView) findViewById(R.id.write_carriage);
		writeCarriage.setMinAndMaxValue(0, 30);     //快递运费设置最大值为30，最小值为0.
		writeCarriage.setTitle("快递运费");
		ptcbIsHaveTicket = (PostTicketChooseButton) findViewById(R.id.ptcb_is_have_ticket);
		ccCount = (ChooseCountView) findViewById(R.id.cc_count);
		// Ticket count sent as quantity in non-seat mode, limited to 0 to 10; any change reported
		// through its listener marks the form as edited.
		ccCount.setMinAndMaxValue(0, 10);
		ccCount.setCurrentType(CurrentType.COUNT);
		ccCount.setAddTextListener(new addTextListener() {
			
			@Override
			public void notifyResult(boolean status) {
				operationStatus = true;
			}
			
			@Override
			public void notifyIsContinous(boolean isContinous) {
				
			}
		});
		ccCount.setisOperation(true);
		ccCount.setLeftOperationStatus();
		ptcbIsHaveTicket.init("是否为现票", "是", "否");
		ptcbIsHaveTicket.setListener(new CustomListener() {
			@Override
			public void CallBackMethod(boolean result) {
				// Switching the ticket mode swaps the layout: true shows the seat views and add
				// buttons and hides ccCount, false does the reverse. The flag stored here decides
				// which submit path onClick takes.
				Message msg = changeHandler.obtainMessage();
				msg.what = 0;
				msg.obj = result;
				changeHandler.sendMessage(msg);
				isChooseSeatStatus = result; 
				operationStatus = true;
				ccCount.setVisibility(result ? View.GONE : View.VISIBLE);
				llPlusBtnView.setVisibility(result ?  View.VISIBLE : View.GONE);
				llShowTicket.setVisibility(result ?  View.VISIBLE : View.GONE);
			}
		});
		
		LinearLayout  llChooseSession = (LinearLayout) findViewById(R.id.ll_choose_session);
		LinearLayout  llChooseTicketPrice = (LinearLayout) findViewById(R.id.ll_choose_ticket_price);
		llChooseSession.setOnClickListener(this);
		llChooseTicketPrice.setOnClickListener(this);
		
		tvShowChooseSessionResult = (TextView) findViewById(R.id.tv_show_choose_sessioin_result);
		tvShowTicketPrice = (TextView) findViewById(R.id.tv_show_ticket_price_result);
		rvChooseSessionStatus = (RotateView) findViewById(R.id.iv_choose_session_status);
		rvChooseTicketPriceStatus = (RotateView) findViewById(R.id.iv_choose_ticket_price_status);
		llShowTicket = (LinearLayout) findViewById(R.id.ll_show_ticket);
		btnPlusContinousSeat = (Button) findViewById(R.id.btn_plus_continous_seat);
		btnPlusUncontinousSeat = (Button) findViewById(R.id.btn_plus_uncontinous_seat);
		llPlusBtnView = (LinearLayout) findViewById(R.id.ll_plus_btn_view);
		// Starts in seat mode so the visible views match isChooseSeatStatus = true before the user
		// touches the switch.
		ptcbIsHaveTicket.setNoStatus(false);
		isChooseSeatStatus = true;
		llPlusBtnView.setVisibility(View.VISIBLE);
		llShowTicket.setVisibility(View.VISIBLE);
		ccCount.setVisibility(View.GONE);
	}
	
	/**
	 * 网络获取请求
	 */
	public void getData() {
		// Posts the show sid and fills the header on success. Every outcome dismisses the loading
		// dialog shown in onCreate; a parse error is caught and leaves result null, so the session
		// picker later reports that there are no sessions.
		new HttpClient(mContext, "https://api.example:81/broker-api/show/view") {
			@Override
			protected void onSuccess(Response res) {
				mLoadDialog.dismiss();
				try {
					ShowPostTicketData result = JSON.parseObject(res.getString(), ShowPostTicketData.class);
					initValue(result);
				} catch (Exception e) {
				}
				// Hides the keyboard at once and again after 300 ms through hideKeyBoard's delayed
				// post.
				hideKeyBoard();
				hideKeybord();
			}

			@Override
			protected void onFrozen(BaseResult res) {
				mLoadDialog.dismiss();
			}

			@Override
			protected void onFailed(BaseResult result) {
				super.onFailed(result);
				mLoadDialog.dismiss();
			}

			@Override
			protected void onError(HttpException e) {
				super.onError(e);
				mLoadDialog.dismiss();
			}

			@Override
			protected void onNetworkDown() {
				super.onNetworkDown();
				mLoadDialog.dismiss();
			}
		}.addParameter("showSid", data.sid).post();
	}
	
	/**
	 * 组装json串的参数
	 * @throws Exception 
	 */
	public JSONArray assemblyParam() throws Exception {
		// Joins the continuous groups, one JSON object each, followed by the single non-continuous
		// group into a JSONArray; e.g. two continuous views and one non-continuous view give three
		// elements. When a seat helper shows its dialog and returns null, addAll throws a
		// NullPointerException that reaches onClick, where jsonArray stays null and nothing is
		// sent.
		JSONArray jsonArr = null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.addAll(getContinousSeatInfo());
		list.addAll(getUncontinousSeatInfo());
		if (list == null) {
			return jsonArr;
		}
		jsonArr = new JSONArray();
		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					jsonArr.put(i, list.get(i));
				}
			} catch (Exception e) {
			}
		}
		return jsonArr;
	}	
	/**
	 * 初始化数据
	 */
	private void initValue(ShowPostTicketData result) throws Exception{
		// Amounts are divided by 100 to turn the API's cent values into yuan, the inverse of the *
		// 100 applied on submit. Status "1" reads as on sale and any other value as ended.
		this.result = result;
		showName.setText(result.data.show.name);
		ticketBetweenPrice.setText("￥" +result.data.show.minPrice/100 + "-" + result.data.show.maxPrice/100);
		marketStatus.setText("1".equals(result.data.show.status) ? "售票中":"已结束");
		writeCarriage.setEditValue("" + result.data.deliveryFee/100);
	}
	
	/**
	 * 实体转换
	 */
	private ChooseTicketData[] ticketToModel(String sid,List<TicketsEntity> list) {
		// Keeps only tickets whose showScheduleSid equals sid, in list order; e.g. tickets on
		// schedules A, B, A with sid A give a two-element array. The price divided by 100 serves
		// as both title and ticketPrice. No match gives an empty array, which yields an empty
		// price wheel.
		ChooseTicketData[] result = null;
		List<ChooseTicketData> satisfyList = new ArrayList<ChooseTicketData>();
		for (int index = 0; index < list.size(); index++) {
			TicketsEntity item = list.get(index);
			if (sid.equals(item.showScheduleSid)) {
				ChooseTicketData data = new ChooseTicketData();
				data.isClicked = false;
				data.title = item.price/100 + "";
				data.ticketPrice = item.price/100 + "";
				data.content = item.priceText;
				data.showName = item.showName;
				data.showSid = item.showSid;
				data.sid = item.sid;
				satisfyList.add(data);
			}
		}
		result = new ChooseTicketData[satisfyList.size()];
		for (int index = 0; index < satisfyList.size(); index++) {
			result[index] = satisfyList.get(index);
		}
		return result;
	}
	
	/**
	 * 场次转换
	 */
	private ChooseTicketData[] schedulesToModel(List<ShowSchedulesEntity> list) {
		// Maps each schedule one to one, formatting startDatetime through CalendarUtil into the
		// wheel title and the secondary text.
		ChooseTicketData[] result = new ChooseTicketData[list.size()];
		for (int index = 0; index < list.size(); index++) {
			ChooseTicketData data = new ChooseTicketData();
			ShowSchedulesEntity item = list.get(index);
			data.title = CalendarUtil.getScheduleTitleTime(item.startDatetime);
			data.content = CalendarUtil.getEh(item.startDatetime);
			data.showName = item.showName;
			data.showSid = item.showSid;
			data.sid = item.sid;
			result[index] = data;
		}
		return result;

	}
	/**
	 * 传递数据
	 */
	private void initData(Bundle savedInstanceState) {
		// Takes the show from the launching intent on a fresh start and from saved state after
		// recreation, both under the key "title".
		if (savedInstanceState == null) {
			data = (PostTicket.DataEntity.ShowsEntity) getIntent().getSerializableExtra("title");
		} else {
			data = (PostTicket.DataEntity.ShowsEntity) savedInstanceState.getSerializable("title");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("title", data);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 提交基本数据
	 */
	private void submitBaseInfo(int price) {
		// Non-seat submit: price already arrives in cents from onClick, quantity comes from
		// ccCount, and isSpot and isSequential are sent as false. The fee is sent in cents, e.g.
		// 12 becomes 1200. Success toasts the server message and finishes; the other outcomes
		// dismiss the loading dialog, and all but onFrozen toast a reason.
		LogUtil.log("price", "price = " + price);
		new HttpClient(mContext,"https://api.example:81/broker-api/postTicket/submit") {
			
			@Override
			protected void onSuccess(Response res) {
				BaseResult baseResult = JSON.parseObject(res.getString(), BaseResult.class);
				ToastUtil.showToast(WritePostTicketActivity.this, baseResult.message);
				finish();
			}
			
			@Override
			protected void onFrozen(BaseResult res) {
				mLoadDialog.dismiss();
			}
			
			@Override
			protected void onFailed(BaseResult result) {
				mLoadDialog.dismiss();
				ToastUtil.showToast(WritePostTicketActivity.this, result.message);
			}
			
			@Override
			protected void onNetworkDown() {
				mLoadDialog.dismiss();
				ToastUtil.showToast(WritePostTicketActivity.this, "没有网络");
			}
			
			@Override
			protected void onError(HttpException e) {
				mLoadDialog.dismiss();
				ToastUtil.showToast(WritePostTicketActivity.this, "服务器开小差去了");
			}
		}.addParameter("ticketSid", ticketPriceValue.sid).addParameter("postingPrice",price + "")
		.addParameter("quantity", ccCount.getCountValue() + "")
		.addParameter("isSpot", "false")
		.addParameter("isSequential", "false")
		.addParameter("expense", (Integer.parseInt(("".equals(writeCarriage.getCountValue() + "") ? "0":writeCarriage.getCountValue() + "")) * 100) + "")   //返回元需要改成分
		.post();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			// Leaving asks first only after an edit. This case returns before super.onClick, so
			// the base class never sees it.
			if (operationStatus) {
				backDialog.show();
			} else {
				finish();
			}
			return;
		case R.id.ll_title:
			// Opens the show detail with the loaded data; result is still null if loading has not
			// finished.
			Intent intent = new Intent(this,ShowDetailActivity.class);
			intent.putExtra("data", result);
			startActivity(intent);
			break;
		case R.id.tv_title_right:
			// Seat mode checks run in order: session, face price, fee, listing price, non-zero
			// price, at least one seat; the first failure toasts and stops.
			if (isChooseSeatStatus) {       //现票
				String expance = writeCarriage.getCountValue() + "";
				if ("".equals(chooseSession)) {
					ToastUtil.showToast(this, "请选择场次");
					return;
				}
				if ("".equals(mTicketPrice)) {
					ToastUtil.showToast(this, "请选择票面价");
					return;
				}
				if ("".equals(expance)) {
					ToastUtil.showToast(this, "请输入运费");
					return;
				}
				if ("".equals(etPrice.getText().toString().trim())) {
					ToastUtil.showToast(this, "请选择挂单价");
					return;
				}
				// e.g. "380" becomes 380 here; submitData later reads the field again and sends
				// 38000.
				int price = Integer.parseInt(("".equals(etPrice.getText().toString().trim()) ? "0":etPrice.getText().toString().trim()));
				if (price == 0) {
					ToastUtil.showToast(this, "挂单价不能为零");
					return;
				}
				if (getCurrentTotalCount() == 0) {
					ToastUtil.showToast(this, "请添加连座票或非连座票");
					return;
				}
				JSONArray jsonArray = null;
				// Exceptions from assemblyParam, including the one after a seat dialog has
				// explained the problem, are swallowed; the finally block submits only when an
				// array was built.
				try {
					jsonArray = assemblyParam();
					if (jsonArray == null) {
						return;
					}
				} catch (Exception e) {
				}finally {
					if (jsonArray == null) {
						return;
					}else {
						mLoadDialog.show();
						submitData(jsonArray);
					}
				}
			} else {
				    // Non-seat mode runs the same checks in a slightly different order, with
				    // ccCount standing in for the seat views, and converts the listing price to
				    // cents before submitBaseInfo, e.g. 380 becomes 38000.
				    String expance = writeCarriage.getCountValue() + "";
					if ("".equals(chooseSession)) {
						ToastUtil.showToast(this, "请选择场次");
						return;
					}
					if ("".equals(mTicketPrice)) {
						ToastUtil.showToast(this, "请选择票面价");
						return;
					}
					if ("".equals(etPrice.getText().toString().trim())) {
						ToastUtil.showToast(this, "请输入挂单价");
						return;
					}
					int price = Integer.parseInt(("".equals(etPrice.getText().toString().trim()) ? "0":etPrice.getText().toString().trim()));
					if (price == 0) {
						ToastUtil.showToast(this, "挂单价不能为零");
						return;
					}
					if ("".equals(expance)) {
						ToastUtil.showToast(this, "请输入运费");
						return;
					}
					if (ccCount.getCountValue() == 0) {
						ToastUtil.showToast(this, "请添加连座票或非连座票");
						return;
					}
					mLoadDialog.show();
					submitBaseInfo(price * 100);
			}
			break;
		case R.id.ll_choose_session:    //选择场次
			// Needs loaded show data with at least one schedule. The popup is built once and
			// reused, so later openings keep the last wheel position.
			if (result == null || result.data.show.showSchedules.size() == 0) {
				ToastUtil.showToast(this, "没有演出场次");
				return;
			}
			hideKeyBoard();
			hideKeybord();
			operationStatus = true;
			if (sessionPopupWindow == null) {
				sessionPopupWindow = initShowSessionPopwindow(tvShowChooseSessionResult,schedulesToModel(result.data.show.showSchedules));
			}
			// The arrow rotates when the popup opens and rotates back in the popup's dismiss
			// listener.
			rvChooseSessionStatus.rotate();
			if (sessionPopupWindow != null) {
				sessionPopupWindow.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.ll_choose_ticket_price:   //选择票面价
			// The price popup is created only when a session is confirmed, so its absence means no
			// session has been chosen yet.
			if (ticketPricePopupWindow == null) {
				ToastUtil.showToast(this, "请先选择场次");
				return;
			}
			hideKeyBoard();
			hideKeybord();
			operationStatus = true;
			ticketPricePopupWindow.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
			rvChooseTicketPriceStatus.rotate();
			break;
		case R.id.btn_plus_continous_seat:       //只能添加10张票
			  // A new continuous group is labelled 连座×2, so more than 8 counted seats is refused
			  // to stay within the 10-ticket limit in the dialog; e.g. 9 seats shows the dialog.
			  if (getCurrentTotalCount() > 8) {
				  noAddContinousDialog.show();
				  return;
			  }
				operationStatus = true;
			    final ContinuousSeatInputEditView continuousSeat = new ContinuousSeatInputEditView(this);
			    continuousSeat.setOncontinousListener(new ContinousSeatInputListener() {
					@Override
					public void changeTitleCount(SeatEditView mEditTicketInfoView) {
					}
					
					@Override
					public void deleteCurrentItem(final ContinuousSeatInputEditView seatView) {
						final PFDialog deleteDialog = new PFDialog(WritePostTicketActivity.this,"确认删除所填内容","","确定");
						deleteDialog.setSureListener(new SureListener() {
							@Override
							public void onSureClick(View view) {
								// Removing the view drops its seats from getCurrentTotalCount and
								// from the submitted JSON, since both read llShowTicket's
								// children.
								llShowTicket.removeView(seatView);
								llShowTicket.requestLayout();
							}
						});
						deleteDialog.show();
					}
					
					@Override
					public void notifyItemCount() {
						noAddContinousDialog.show();
					}
					
					@Override
					public int getTotalCount() {
						return getCurrentTotalCount();
					}
					
					@Override
					public void notifyCount(int count) {
						// Keeps the group label in step with the seat count the view reports.
						continuousSeat.setGroupId("连座×" + count);
					}
				});
			    llShowTicket.addView(continuousSeat);
				llShowTicket.requestLayout();
				continuousSeat.setGroupId("连座×2");
			break;
		case R.id.btn_plus_uncontinous_seat:
			// The new non-continuous view is labelled 非连座×1, so adding is refused only when the
			// total is exactly 10.
			if (getCurrentTotalCount() == 10 ) {
				noAddContinousDialog.show();
				return;
			}
			operationStatus = true;
			final IncontinuitySeatInputEditView inputEditView = new IncontinuitySeatInputEditView(this);
			inputEditView.setOnIncontinuitySeatInputListener(new IncontinuitySeatInputListener() {
				@Override
				public void notifyItemCount() {
					noAddContinousDialog.show();
				}
				
				@Override
				public void deleteCurrentItem(final IncontinuitySeatInputEditView seatView) {
					PFDialog deleteDialog = new PFDialog(WritePostTicketActivity.this,"确认删除所填内容","","确定");
					deleteDialog.setSureListener(new SureListener() {
						@Override
						public void onSureClick(View view) {
							llShowTicket.removeView(seatView);
							llShowTicket.requestLayout();
							// Deleting the non-continuous view brings its add button back, so at
							// most one such view exists at a time.
							btnPlusUncontinousSeat.setVisibility(View.VISIBLE);
						}
					});
					deleteDialog.show();
				}
				
				@Override
				public void changeTitleCount(SeatEditView mEditTicketInfoView) {
				}

				@Override
				public int getTotalCount() {
					return getCurrentTotalCount();
				}

				@Override
				public void notifyCount(int count) {
					inputEditView.setGroupId("非连座×" + count);
				}			
			});
			
			llShowTicket.addView(inputEditView);
			llShowTicket.requestLayout();
			// Hidden while this view exists; the delete callback shows it again.
			btnPlusUncontinousSeat.setVisibility(View.GONE);
			inputEditView.setGroupId("非连座×1");
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any sub-activity returning RESULT_OK also closes this page.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sums getTotalCount over every seat view in llShowTicket, ignoring other children; returns 0
	 * before initView has run. Both add buttons, the seat views' own limit checks and submitData's
	 * quantity rely on this sum.
	 */
	public int getCurrentTotalCount() {
		int count = 0;
		if (llShowTicket != null) {
			for (int index = 0; index < llShowTicket.getChildCount();index++) {
				View child = llShowTicket.getChildAt(index);
				if (child instanceof IncontinuitySeatInputEditView) {
					count +=  ((IncontinuitySeatInputEditView)child).getTotalCount();
				} else if (child instanceof ContinuousSeatInputEditView) {
					count += ((ContinuousSeatInputEditView)child).getTotalCount();
				}
			}
		}
		return count;
	}
	
	/**
	 * Waits 500 ms on the main thread, then scrolls down 26 px and jumps to the bottom of
	 * mScrollView.
	 */
	public void smoothScroollBy() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.smoothScrollBy(0, 26);		
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);   //滚动到底部
			}
		}, 500);
	}
	
	/**
	 * Builds the bottom session picker: a WheelView filled with the session titles, with
	 * sessionValue preset to the first entry. Confirm copies the title to tvContent and
	 * chooseSession, clears any chosen price and rebuilds the price popup from that session's
	 * tickets. Cancel, a tap on the backdrop or confirm dismisses it, and dismissal rotates the
	 * arrow back.
	 */
	private PopupWindow initShowSessionPopwindow(final TextView tvContent,final ChooseTicketData[] sessionResult) {
		List<String> strs = new ArrayList<String>();
		for (int index = 0; index < sessionResult.length;index++) {
			strs.add(sessionResult[index].title);
		}
		final View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_session_scroll_view, null);
		View popupView = convertView.findViewById(R.id.popup_view);
		// Drawable alpha runs from 0 to 255, so 98 leaves the backdrop mostly see-through.
		popupView.getBackground().setAlpha(98);
	    final LinearLayout llAddWheelView = (LinearLayout) convertView.findViewById(R.id.ll_add_wheel_view);
	    WheelView wv = new WheelView(this);
	    llAddWheelView.addView(wv);
	    wv.setOffset(1);
		wv.setItems(strs);
		wv.setSeletion(0);
		if (sessionResult.length != 0) {
			sessionValue = sessionResult[0];
		}
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The code subtracts one from selectedIndex, so selectedIndex 1 maps to
				// sessionResult[0], in line with the wheel's offset of 1.
				sessionValue = sessionResult[selectedIndex - 1];
			}
		});
		final PopupWindow mpopupWindow = new BasePopupWindow(this);
		mpopupWindow.setContentView(convertView);
		mpopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		mpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		((TextView)convertView.findViewById(R.id.tv_title)).setText("选择场次");
		TextView tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sessionPopupWindow holds this method's return value before the user can tap, so
				// it refers to this popup.
				sessionPopupWindow.dismiss();
			}
		});
		TextView tvSure = (TextView) convertView.findViewById(R.id.tv_sure);
		tvSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sessionValue != null) {
					tvContent.setText(sessionValue.title);
					chooseSession = sessionValue.title;
					tvShowTicketPrice.setText("选择票面价");
					ticketPriceValue = null;
					mTicketPrice = "";
				}
				sessionPopupWindow.dismiss();
				// The price popup is replaced on each confirm, which also resets ticketPriceValue
				// to the new session's first price.
				if (sessionValue != null) {
					ticketPricePopupWindow =  initTicketPricePopwindow(tvShowTicketPrice,ticketToModel(sessionValue.sid, result.data.show.tickets)); 
				}
			}
		});
		mpopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				rvChooseSessionStatus.rotate();
			}
		});
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		return mpopupWindow;
	}
	
	/**
	 * Builds the face price picker for one session's tickets. Building it already sets
	 * ticketPriceValue to the first price, but mTicketPrice stays empty until confirm, so submit
	 * still asks for a price. A one-element array lets the anonymous listeners share a value that
	 * changes; cancel leaves the earlier ticketPriceValue in place.
	 */
	private PopupWindow initTicketPricePopwindow(final TextView tvContent,final ChooseTicketData[] values) {
		String[] strs = new String[values.length];
		for (int index = 0; index < values.length;index++) {
			strs[index] = values[index].ticketPrice + "";
		}
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_scroll_choose_view, null);
		View popupView = convertView.findViewById(R.id.popup_view);
		popupView.getBackground().setAlpha(98);
		WheelView wheelView = (WheelView) convertView.findViewById(R.id.wheel_view);
		wheelView.setOffset(1);
		wheelView.setItems(Arrays.asList(strs));
		wheelView.setSeletion(0);
		// The wheel's price, taken as the chosen one only on confirm.
		final ChooseTicketData[] wheelValue = new ChooseTicketData[1];
		if (values.length != 0) {
			ticketPriceValue = values[0];
			wheelValue[0] = values[0];
		}
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Same index shift as the session wheel: selectedIndex 1 selects values[0].
				wheelValue[0] = values[selectedIndex - 1];
			}
		});
		
		TextView tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ticketPricePopupWindow.dismiss();
			}
		});
		TextView tvSure = (TextView) convertView.findViewById(R.id.tv_sure);
		tvSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty ticket list wheelValue[0] is null, so confirm leaves
				// ticketPriceValue null and mTicketPrice unchanged.
				ticketPriceValue = wheelValue[0];
				if (ticketPriceValue != null) {
					tvContent.setText("￥" + ticketPriceValue.ticketPrice); 
					mTicketPrice = ticketPriceValue.ticketPrice;
				}
			    ticketPricePopupWindow.dismiss();
			}
		});
		
		((TextView)convertView.findViewById(R.id.tv_title)).setText("选择票面价");
		final PopupWindow mpopupWindow = new BasePopupWindow(this);
		mpopupWindow.setContentView(convertView);
		mpopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		mpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mpopupWindow.setTouchable(true);
        mpopupWindow.setBackgroundDrawable(new BitmapDrawable());  
        mpopupWindow.setAnimationStyle(R.style.AnimBottom); 
        mpopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				rvChooseTicketPriceStatus.rotate();
			}
		});
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		return mpopupWindow;
	}
	
	/**
	 * Seat-mode submit: sends the chosen ticket, the listing price read again from etPrice and
	 * multiplied by 100, isSpot true, the summed seat count, the fee in cents and ticketJson in
	 * its string form. Success sets RESULT_OK for the caller and finishes; a frozen account swaps
	 * in the error view; other failures dismiss the loading dialog after the base handling.
	 */
	public void submitData(JSONArray ticketJson) {
		new HttpClient(mContext,"https://api.example:81/broker-api/postTicket/submit") {
			@Override
			protected void onSuccess(Response res) {
				mLoadDialog.dismiss();
				WritePostTicketActivity.this.setResult(Activity.RESULT_OK);
				finish();
			}
			
			@Override
			protected void onFrozen(BaseResult res) {
				mLoadDialog.dismiss();
				setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
			}
			
			@Override
			protected void onFailed(BaseResult result) {
				super.onFailed(result);
				mLoadDialog.dismiss();
			}
			@Override
			protected void onError(HttpException e) {
				super.onError(e);
				mLoadDialog.dismiss();
			}
			
			@Override
			protected void onNetworkDown() {
				super.onNetworkDown();
				mLoadDialog.dismiss();
			}
		}.addParameter("ticketSid", ticketPriceValue.sid)
		.addParameter("postingPrice",(Integer.parseInt(("".equals(etPrice.getText().toString().trim()) ? "0":etPrice.getText().toString().trim())) * 100) + "")
		.addParameter("isSpot","true")
		.addParameter("quantity",getCurrentTotalCount() + "")
		.addParameter("expense",(Integer.parseInt(("".equals(writeCarriage.getCountValue() + "") ? "0":writeCarriage.getCountValue() + "")) * 100) + "")
		.addParameter("ticketJson", ticketJson +"").post();
	}
	/**
	 * Builds one object per continuous seat view, {isSequential: true, dataList: [{seatNo}, ...]},
	 * in view order. dataList is attached before it is filled, which works because org.json keeps
	 * the array reference. The first empty seat, or seat containing ";", shows a dialog and makes
	 * the whole method return null.
	 */
	public List<JSONObject> getContinousSeatInfo() throws JSONException {
		List<JSONObject> listObj =  new  ArrayList<JSONObject>();
		for (int index = 0; index < llShowTicket.getChildCount();index++) {
			View child = llShowTicket.getChildAt(index);
			if (child instanceof ContinuousSeatInputEditView) {
				ContinuousSeatInputEditView itemView = (ContinuousSeatInputEditView)llShowTicket.getChildAt(index);
				List<EditTicketInfo> list = itemView.getContinousValue();
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonObject.put("isSequential", true);
				jsonObject.put("dataList", jsonArray);
				for (int i=0;i< list.size();i++) {
					JSONObject seatObject = new JSONObject();
					seatObject.put("seatNo", list.get(i).seatNumber);
					if (list.get(i).isEmpty) {
						PFDialog dataEmptyDialog = new PFDialog(this, "请完整填写全部座位号","", "知道了", View.GONE);
						dataEmptyDialog.show();
						return null;
					}
					if (list.get(i).isContancs) {
						PFDialog dataEmptyDialog = new PFDialog(this, "请不要在座位号中输入\";\"","", "知道了", View.GONE);
						dataEmptyDialog.show();
						return null;
					}
					jsonArray.put(i,seatObject);
				}
				listObj.add(jsonObject);
			}
		}
		return listObj;
	}
	
	//获取页面上所有非连座输入框中的座位;
	public List<JSONObject> getUncontinousSeatInfo() throws JSONException {
		// Gathers the seats of non-continuous views into a single group {isSequential: false,
		// dataList}. The group is added only when it holds seats, so the list may come back empty;
		// the same empty and ";" checks as the continuous case return null.
		List<JSONObject> listObj =  new  ArrayList<JSONObject>();
		JSONObject groupObject = new JSONObject();
		groupObject.put("isSequential", false);
		JSONArray jsonArray = new JSONArray();
		for (int index = 0; index < llShowTicket.getChildCount();index++) {
			View child = llShowTicket.getChildAt(index);
			if (child instanceof IncontinuitySeatInputEditView) {
				IncontinuitySeatInputEditView childObj = (IncontinuitySeatInputEditView)child;
				List<EditTicketInfo> list = childObj.getContinousValue();
				for (int i= 0; i < list.size();i++) {
					EditTicketInfo data =  list.get(i);
					JSONObject seatObject = new JSONObject();
					seatObject.put("seatNo", data.seatNumber);
					if (data.isEmpty) {
						PFDialog dataEmptyDialog = new PFDialog(this, "请完整填写全部座位号","", "知道了", View.GONE);
						dataEmptyDialog.show();
						return null;
					}
					if (data.isContancs) {
						PFDialog dataEmptyDialog = new PFDialog(this, "请不要在座位号中输入\";\"","", "知道了", View.GONE);
						dataEmptyDialog.show();
						return null;
					}
					jsonArray.put(i,seatObject);
				}
			}
		}
		if (jsonArray.length() != 0 ){
			groupObject.put("dataList", jsonArray);
			listObj.add(groupObject);
		}
		return listObj;
	}
	
    /**
     * Defers hideKeybord by 300 ms through a new main-thread Handler; callers also call
     * hideKeybord directly, so the keyboard is hidden now and once more after the delay.
     */
    public void hideKeyBoard() {        
    	 new Handler().postDelayed(new Runnable() {  
             @Override  
             public void run() {  
                hideKeybord();
             }  
         }, 300);
    }
    
    @Override
    public void onBackPressed() {
    	// Same rule as the title back button: ask only after an edit.
    	if (operationStatus) {
    	   backDialog.show();
    	}else {
    		super.onBackPressed();
    	}
    }
	/**
	 * Message code 1 sets ccCount's range to a minimum of 2 when obj is true and 1 otherwise, with
	 * a maximum of 10, passes the flag to isChooseStatus and refreshes the decrease control; other
	 * codes change nothing.
	 */
	public class ChangePostTicketHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ccCount.setMinAndMaxValue(((Boolean)msg.obj ? 2:1),10);
				ccCount.isChooseStatus((Boolean)msg.obj);
				ccCount.setLeftOperationStatus();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
