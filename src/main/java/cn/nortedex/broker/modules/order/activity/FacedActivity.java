/*
 * Shows a read-only summary of a completed face-to-face order. onCreate fetches the order detail
 * from the post-ticket endpoint for discovery-type orders and from the plain view for all others.
 * initViewParam uses the same test to parse the body into either PostTicketOrder or NormalOrder.
 * The matching bind method then fills the post ticket number, the price label, the bid and
 * quantity tags and the ticket or seat list; only the back control gets a listener.
 */
package cn.nortedex.broker.modules.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.order.model.NormalOrder;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 当面交易完结订单
 * 
 */
public class FacedActivity extends BaseOrderActivity {

	private LoadingDialog loadingDialog;
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faced);
		initView();
		setListener();
		// Shown before the request; initViewParam, onFailed and onNetworkDown dismiss it.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		String url = data.isDiscoveryType() ? "https://broker.example:81/broker-api/order/viewPostTicketOrder"
				: "https://broker.example:81/broker-api/order/view";
		getData(url);
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.tv_tag_left_one).setVisibility(View.GONE);
		findViewById(R.id.divider_left).setVisibility(View.GONE);
		findViewById(R.id.divider_right).setVisibility(View.VISIBLE);
		tvTagRightTwo.setVisibility(View.VISIBLE);
		llPlusTicketDetailView = (LinearLayout) findViewById(R.id.ll_plus_ticket_detail_view);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mScrollView.scrollTo(0, 0);
	}

	@Override
	protected void setListener() {
		titleLeftLayout.setOnClickListener(this);
	}

	/**
	 * 获取挂单票源详情
	 */
	protected void getData(String url) {
		new HttpClient(mContext, url) {
			@Override
			protected void onSuccess(Response res) {
				initViewParam(res);
			}

			// Failure and network loss dismiss the dialog, run the base handler and then swap in
			// the matching error view.
			@Override
			protected void onFailed(BaseResult result) {
				loadingDialog.dismiss();
				super.onFailed(result);
				setErrorContentView(ErrorType.service);
			}

			@Override
			protected void onNetworkDown() {
				loadingDialog.dismiss();
				super.onNetworkDown();
				setErrorContentView(ErrorType.network);
			}

			@Override
			protected void onError(HttpException e) {
				super.onError(e);
			}
		}.addParameter("orderSid", data.sid).post();
	}

	private void initViewParam(Response res) {
		mScrollView.setVisibility(View.VISIBLE);
		loadingDialog.dismiss();
		// Logs the raw response body before it is parsed.
		LogUtil.log("keyvaluedata", "reportData = " + res.getString());
		// 根据不同需要判断赋值
		if(data.isDiscoveryType()){
			mPostTicketData = JSON.parseObject(res.getString(), PostTicketOrder.class);
			bindDiscoverView(mPostTicketData);
		}else{
			NormalOrder normalOrder = JSON.parseObject(res.getString(), NormalOrder.class);
			bindNormalView(normalOrder);
		}
	}
	
	/**
	 * The parameter shadows the inherited mPostTicketData field, so every read here uses the
	 * NormalOrder that was passed in.
	 */
	public void bindNormalView(NormalOrder mPostTicketData){
		// 挂单票源详情参数设置
		if (tvPostTicketNumber != null) {// 挂单号码
			tvPostTicketNumber.setText(""
					.equals(mPostTicketData.data.postTicketCode) ? ""
					: "挂单号码：" + mPostTicketData.data.postTicketCode); // 挂单号码
			tvPostTicketNumber
					.setVisibility("".equals(mPostTicketData.data.postTicketCode) ? View.GONE
							: View.VISIBLE); // 如果挂单号码为空则隐藏
		}
		// The price label is chosen as in initViewData: deliveryFee divided by 100 for a discovery
		// order that is not face-to-face, fixedTicketPrice otherwise, and the label is hidden for
		// face-to-face orders.
		if (data.isDiscoveryType()) {
			if (!data.isFaceToFace()) {
				if (ticketPriceText != null) {// 运费
					insertTextView(
							ticketPriceText,
							getResources().getString(
									R.string.express_price)
									+ "："
									+ "￥"
									+ (data.deliveryFee / 100));
				}
			} else {
				if (ticketPriceText != null) {
					insertTextView(ticketPriceText, getResources().getString(
							R.string.post_ticket_price)
							+ "："
							+ "￥" + data.fixedTicketPrice);
				}
			}
		} else {
			if (ticketPriceText != null) {// 票价
				insertTextView(
						ticketPriceText,
						getResources().getString(
								R.string.ticket_price)
								+ "："
								+ "￥"
								+ data.fixedTicketPrice);
			}
		}

		if (data != null && data.isFaceToFace()) {
			if (ticketPriceText != null) {
				ticketPriceText.setVisibility(View.GONE); // 当面交易隐藏价格
			}
		}
		// Any exception while reading order.bidding or order.ticketQuantity is swallowed, so the
		// seat info below is still inserted; bidding is divided by 100.
		try {
			insertTextView(tvTagLeftTwo, "挂单价：￥"
					+ mPostTicketData.data.order.bidding / 100);// 挂单价
			insertTextView(tvTagRightOne,
					"数量：× " + mPostTicketData.data.order.ticketQuantity);// 票源数量
		} catch (Exception e) {

		}
		// Normal orders always pass seatNo.
		insertTicketInfo(mPostTicketData.data.seatNo);
	}
	
	public void bindDiscoverView(PostTicketOrder mPostTicketData){
		// 挂单票源详情参数设置
		if (tvPostTicketNumber != null) {// 挂单号码
			tvPostTicketNumber.setText(""
					.equals(mPostTicketData.data.postTicketCode) ? ""
					: "挂单号码：" + mPostTicketData.data.postTicketCode); // 挂单号码
			tvPostTicketNumber
					.setVisibility("".equals(mPostTicketData.data.postTicketCode) ? View.GONE
							: View.VISIBLE); // 如果挂单号码为空则隐藏
		}
		if (data.isDiscoveryType()) {
			if (!data.isFaceToFace()) {
				if (ticketPriceText != null) {// 运费
					insertTextView(
							ticketPriceText,
							getResources().getString(
									R.string.express_price)
									+ "："
									+ "￥"
									+ (data.deliveryFee / 100));
				}
			} else {
				if (ticketPriceText != null) {
					insertTextView(ticketPriceText, getResources().getString(
							R.string.post_ticket_price)
							+ "："
							+ "￥" + data.fixedTicketPrice);
				}
			}
		} else {
			if (ticketPriceText != null) {// 票价
				insertTextView(
						ticketPriceText,
						getResources().getString(
								R.string.ticket_price)
								+ "："
								+ "￥"
								+ data.fixedTicketPrice);
			}
		}

		if (data != null && data.isFaceToFace()) {
			if (ticketPriceText != null) {
				ticketPriceText.setVisibility(View.GONE); // 当面交易隐藏价格
			}
		}
		try {
			insertTextView(tvTagLeftTwo, "挂单价：￥"
					+ mPostTicketData.data.order.bidding / 100);// 挂单价
			insertTextView(tvTagRightOne,
					"数量：× " + mPostTicketData.data.order.ticketQuantity);// 票源数量
		} catch (Exception e) {

		}
		// When seatNo is the empty string, subPostTickets is inserted instead; otherwise seatNo is
		// used.
		if("".equals(mPostTicketData.data.seatNo)){
			insertTicketInfo(mPostTicketData.data.subPostTickets);
		}else{
			insertTicketInfo(mPostTicketData.data.seatNo);
		}
	}
}
