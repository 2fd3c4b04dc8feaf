/*
 * Runs the face-to-face delivery screen for one order. On creation it adds one seat-entry row for
 * each ticket in the inherited order `data`. It then loads the order detail from one of two
 * endpoints, chosen by `isDiscoveryType()`, and fills the drawer labels from the response. Tapping
 * the confirm button collects the seat numbers through `assemblyParam` and shows a confirmation
 * dialog. When the user confirms, `doFace` collects the seats again and posts them with the order
 * sid. On success the screen shows a toast and finishes.
 */
package cn.nortedex.broker.modules.order.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.ui.CustomViewListener;
import cn.nortedex.broker.ui.SeatEditView;
import cn.nortedex.broker.ui.model.EditTicketInfo;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.EnableUtil;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 面交发货界面
 */
public class FacingActivity extends BaseOrderActivity{
	private Button faceButton;
	private LinearLayout ll_add_seat_view;
	/**
	 * These two fields are handed only to `EnableUtil` in `setListener`; the seat numbers that get
	 * submitted come from the rows in `ll_add_seat_view`, not from these fields.
	 */
	private EditText ticketSeatEdit,ticketCodeEdit;
	private TextView currentCountGrab;
	private ImageView ivTypeGrab;

	/** 生命周期方法---START---*/
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facing);
		// `initView` has to run after `setContentView` so that `findViewById` can resolve views.
		// It also has to run before `setListener`, which passes `faceButton` and the two edit
		// texts to `EnableUtil`.
		initView();
		setListener();
		// Both endpoints receive the same `orderSid` parameter through `getData`; only the path
		// differs between discovery-code orders and normal orders.
		if(data.isDiscoveryType()){
			//发现码订单接口
			getData("https://api.tickets.example:81/broker-api/order/viewPostTicketOrder");
		} else {
			//普通订单接口
			getData("https://api.tickets.example:81/broker-api/order/view");
		}
	}
	/** 生命周期方法---END---*/

	/** 初始化方法---START---*/
	/**
	 * 初始化控件
	 */
	@Override protected void initView() {
		super.initView();
		ticketSeatEdit = (EditText) findViewById(R.id.edit_tikect_seat);
		ticketCodeEdit = (EditText) findViewById(R.id.edit_ticket_code);
		// `llTicketInfo` is an inherited field assigned here. For discovery orders it is hidden
		// once here and hidden again when the detail response arrives.
		llTicketInfo = (LinearLayout) findViewById(R.id.ll_base_ticket_info);
		faceButton = (Button) findViewById(R.id.btn_face);
		ll_add_seat_view = (LinearLayout) findViewById(R.id.ll_add_seat);
		currentCountGrab = (TextView) findViewById(R.id.tv_current_count_grab);
		ivTypeGrab = (ImageView) findViewById(R.id.iv_current_seat_type_grab);
		faceButton.setOnClickListener(this);

		/*抽屉根据条件显示的控件处理*/
		findViewById(R.id.tv_tag_left_one).setVisibility(View.GONE);
		findViewById(R.id.divider_left).setVisibility(View.GONE);
		findViewById(R.id.divider_right).setVisibility(View.VISIBLE);
		tvTagRightTwo.setVisibility(View.VISIBLE);

		//发现码订单隐藏票务信息区域
		if(data.isDiscoveryType()){
			llTicketInfo.setVisibility(View.GONE);
		}
		// The button starts enabled here; `setListener` then registers it with `EnableUtil`
		// together with the two text fields.
		faceButton.setEnabled(true);

		//添加编辑座位号的View
		addWriteTicketInfoView();
	}

	/**
	 * 设置需要输入座位号的浮层
	 */
	public void addWriteTicketInfoView(){
		// Adds one row per ticket, so an order with 3 tickets gets 3 rows. INVISIBLE hides each
		// row's delete button but keeps its layout space. `assemblyParam` later reads these rows
		// in this same order.
		for(int i=0; i<data.ticketQuantity; i++){
			SeatEditView editView = new SeatEditView(this);
			editView.setDeleteBtnVisible(View.INVISIBLE);
			ll_add_seat_view.addView(editView);
		}
	}

	/**
	 * 为控件设置监听器
	 */
	@Override protected void setListener() {
		titleLeftLayout.setOnClickListener(this);
		//确认面交发货输入框监听
		EnableUtil enableUtil = new EnableUtil(faceButton);
		enableUtil.addEditText(ticketSeatEdit);
		enableUtil.addEditText(ticketCodeEdit);
	}
	/** 初始化方法---END---*/

	/** 事件处理回调方法---START---*/
	/**
	 * 监听回调
	 */
	@Override public void onClick(View v){
		Param mParam;
		// The empty-seat branches and the caught-exception branch return early, so
		// `super.onClick(v)` is skipped on those paths. Every other click, including a successful
		// confirm, still reaches it.
		switch (v.getId()) {
			case R.id.btn_face:  //确认面交
					mParam = assemblyParam();
					if (data.isDiscoveryType()) {
						// An incomplete discovery order only shows the "fill in all seats" dialog.
						// A complete sequential order asks whether the seats are adjacent. A
						// complete non-sequential order lists each seat. Only pressing the
						// dialog's sure button calls `doFace`.
						if (!mParam.checkStatus) {
							PFDialog dataEmptyDialog = new PFDialog(this, "请完整的填写全部座位号", "", "知道了", View.GONE);
							dataEmptyDialog.show();
							return;
						} else {
							if (data.isSequential) {  //连座
								final PFDialog dialog = new PFDialog(this, "请确认您选择面交的座位号是否连座", "", "确定");
								dialog.setSureListener(new PFDialog.SureListener() {
									/** 处理业务---START---*/
									@Override public void onSureClick(View view) {
										doFace();
									}/** 处理业务---END---*/
								});
								dialog.show();
							} else {
								// Each seat becomes one line. For example, seatNo "A1;A2" produces
								// "座位号：A1\n座位号：A2\n" as the dialog body.
								String[] strs = mParam.seatNo.split(";");  //非连座
								StringBuilder sb = new StringBuilder();
								for (int j = 0; j < strs.length; j++) {
									sb.append("座位号：" + strs[j] + "\n");
								}
								final PFDialog dialog = new PFDialog(this, "请确认", sb.toString(), "确定");
								dialog.setSureListener(new PFDialog.SureListener() {
									/** 处理业务---START---*/
									@Override
									public void onSureClick(View view) {
										doFace();
									}/** 处理业务---END---*/
								});
								dialog.show();
							}
						}
					} else {
						// For normal orders the parameters are assembled again inside a try; any
						// exception ends the click silently with no dialog.
						try {
							mParam = assemblyParam();
						} catch (Exception e) {
							return;
						}
						if (!mParam.checkStatus) {
							PFDialog dataEmptyDialog = new PFDialog(this, "请完整的填写全部座位号", "", "知道了", View.GONE);
							dataEmptyDialog.show();
							return;
						} else {
							String[] strs = mParam.seatNo.split(";");
							StringBuilder sb = new StringBuilder();
							for (int j = 0; j < strs.length; j++) {
								sb.append("座位号：" + strs[j] + "\n");
							}
							final PFDialog dialog = new PFDialog(this, "请确认", sb.toString(), "确定");
							dialog.setSureListener(new PFDialog.SureListener() {
								/** 处理业务---START---*/
								@Override
								public void onSureClick(View view) {
									doFace();
								}/** 处理业务---END---*/
							});
							dialog.show();
						}
					}
				break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 访问接口，上传面交信息
	 */
	private void doFace(){
		LocalClient mClient = new LocalClient("https://api.tickets.example:81/broker-api/order/confirmFaceDelivered");
		mClient.addParameter("orderSid", data.sid);
		// The seats are re-read when the user confirms, so the request carries whatever the rows
		// contain at that moment rather than what the dialog showed.
		Param mParam = assemblyParam();

		// The discovery branch does not repeat the completeness check from `onClick`; it sends
		// `seatNo` and `sidJson` as they come back from `assemblyParam`.
		if(data.isDiscoveryType()){
			try {
				mClient.addParameter("seatNo", mParam.seatNo);
				mClient.addParameter("subPostTicketSidJson", mParam.sidJson);
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
		}else {
			mParam = assemblyParam();
			// The normal branch checks completeness again and shows the same "fill in all seats"
			// dialog if any row is empty.
			if (!mParam.checkStatus) {
				PFDialog dataEmptyDialog = new PFDialog(this, "请完整的填写全部座位号", "", "知道了", View.GONE);
				dataEmptyDialog.show();
				return;
			} else {
				mClient.addParameter("seatNo", mParam.seatNo);
			}
		}

		//面交发货
		mClient.post();
	}

	/** 确认面交接口的请求 */
	public class LocalClient extends HttpClient {
		public LocalClient(String url) {
			super(mContext, url);
		}

		/** 处理业务---START---*/
		@Override  public void onSuccess(Response res) {
			LogUtil.log("face res = " + res.getString());
			Toast.makeText(FacingActivity.this, "确认成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		/** 处理业务---END---*/

		@Override protected void onFrozen(BaseResult res) {
			setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
		}

		@Override public void onFailed(BaseResult result) {
			ToastUtil.showToast(mContext, result.message);
		}

		@Override public void onError(HttpException e) {
			ToastUtil.showToast(mContext, e.toString());
		}
	}

	/**
	 * 处理接口返回的订单详情
	 * @param url
	 */
	protected void getData(String url){
		// Both endpoints' responses are parsed into `PostTicketOrder`, whatever the order type.
		// Frozen results are ignored, because `onFrozen` is overridden empty.
		new HttpClient(mContext, url){
			/** 处理业务---START---*/
			@Override protected void onSuccess(Response res){
				mPostTicketData = JSON.parseObject(res.getString(),PostTicketOrder.class);
				//普通订单不展示挂单号,发现码订单显示挂单号
				if(data.isDiscoveryType()){
					llTicketInfo.setVisibility(View.GONE);
					if(tvPostTicketNumber!=null) {     //设置挂单号
						tvPostTicketNumber.setText("挂单号码：" + mPostTicketData.data.postTicketCode);
						tvPostTicketNumber.setVisibility(View.VISIBLE);
					}
				}

				//设置抽屉内容
				if(currentCountGrab!=null){           //设置发货数量文本的内容
					// With a quantity of 2, this shows "发货数量 " in grey, "2 " in red and "张" in
					// grey.
					currentCountGrab.setText(changeTextViewColor("发货数量 ",data.ticketQuantity+" ","张"));
				}
				if(data.isDiscoveryType()){             //是否是连座(发现码),设置是否连座图标
					ivTypeGrab.setImageResource(data.isSequential?R.mipmap.icon_continuous_seat_text:R.mipmap.icon_uncontinuous_seat_text);
				}else {
					ivTypeGrab.setVisibility(View.GONE);
				}
				// The delivery fee is shown only for orders that are not face-to-face. This value
				// and the bidding price are both divided by 100 before display.
				if(!data.isFaceToFace()) {              //设置运费（快递发货才有）
					insertTextView(ticketPriceText, "运费：￥" + mPostTicketData.data.order.deliveryFee / 100);
				}
				// Any exception from the price or quantity lines is swallowed. Those two tags then
				// stay unset, while the labels set above keep their values.
				try {
					insertTextView(tvTagLeftTwo, "挂单价：￥" + mPostTicketData.data.order.bidding / 100);
					insertTextView(tvTagRightOne, "数量：× " + mPostTicketData.data.order.ticketQuantity);//数量
				} catch(Exception e){}
			}/** 处理业务---END---*/

			@Override protected void onFrozen(BaseResult res){}
		}.addParameter("orderSid", data.sid).post();
	}

	/**
	 * 组装参数
	 */
	public Param assemblyParam(){
		// Walks the seat rows in order and appends each seat number plus ";". At the first empty
		// row it returns with `checkStatus` false and only the seats gathered so far. For example,
		// rows "A1" and "A2" build "A1;A2;", which is trimmed to "A1;A2".
		Param mParam = new Param();
		for(int i=0;i<ll_add_seat_view.getChildCount();i++) {
			// Every child of `ll_add_seat_view` must implement `CustomViewListener`, or this cast
			// throws `ClassCastException`.
			CustomViewListener editView = (CustomViewListener) ll_add_seat_view.getChildAt(i);
			EditTicketInfo value = editView.getValue();
			if (value.isEmpty) {
				mParam.checkStatus = false;
				return mParam;
			} else {
				mParam.seatNo += value.seatNumber + ";";
			}
		}
		// Drops the trailing ";". This line is reached only when no row was empty.
		mParam.seatNo = mParam.seatNo.substring(0, mParam.seatNo.length()-1);
		return mParam;
	}

	/**
	 * 设置文本内容
	 * @param content
	 * @return
	 */
	public Spanned changeTextViewColor(String title, String content, String end){
		// Wraps `title` and `end` in dark grey font tags and `content` in red, then parses the
		// joined markup with `Html.fromHtml`.
		String titleHtml = "<font color=\"#333333\">" + title + "</font>";
		String contentHtml = "<font color=\"#c30d23\" font size =\"23\">"+ content +"</font>";
		String endHtml = "<font color=\"#333333\">"+ end + "</font>";
		return Html.fromHtml(titleHtml + contentHtml + endHtml);
	}

	/** 提交参数 */
	public class Param{
		public String ticketNo = "";
		public String seatNo = "";
		public String sidJson = "";
		public boolean checkStatus=true;

		@Override
		public String toString() {
			// Lists the three string fields; `checkStatus` is left out.
			return "ticketNo = " + ticketNo +
					"\nseatNo = " + seatNo +
					"\nsidJson = " + sidJson;
		}
	}
	/** 事件处理回调方法---END---*/
}
