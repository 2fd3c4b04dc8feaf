/*
 * Shows the user's refund orders in a pull-to-refresh ZrcListView, fetched from the server twenty
 * at a time. Pull-to-refresh calls refresh, which resets the offset and empties the rows before
 * fetching. Load-more calls LoadMore, which fetches from the offset held in currentPage. Each
 * response is appended to list, the same list the adapter was built on, so notifyDataSetChanged
 * displays it. After each reply, changeViewStatus chooses between the rows and an empty, server
 * error or no-network view, and shows an error view only while no rows are loaded.
 */
package cn.nortedex.broker.modules.finance.fragment.fefund;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.finance.model.RefundModel;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.util.ErrorType;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class RefundHistoryFragment extends BrokerBaseFragment {

	private ZrcListView zrclistview;
	private ListAdapter adapter;
	private Activity activity;

	private LinearLayout llErrorTypeView;
	private View dataEmpty;
	private TextView tvDataVoid;
	private ImageView ivDataEmpty;

	private int start = 0;// 开始条数（用于翻页）
	/**
	 * Offset for the next request; it is advanced by 20 only after a page of at least 20 rows
	 * arrives, and refresh resets it to 0.
	 */
	private int currentPage = 0;

	private List<Order> lists = new ArrayList<Order>();
	/**
	 * Backing list shared with the adapter; every change to it is followed by notifyDataSetChanged
	 * so the rows match.
	 */
	private List<Order> list = new ArrayList<Order>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume clears the rows and reloads from offset 0, so returning to this screen
		// shows current data.
		zrclistview.refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_refund, null);
		initView();
		setListener();
		// Starts the list's load-more as soon as the view exists, while currentPage is still 0.
		zrclistview.startLoadMore();
		return mView;
	}

	@Override
	public void initView() {
		dataEmpty = findViewById(R.id.layout_data_empty);
		tvDataVoid = (TextView) dataEmpty.findViewById(R.id.tv_data_size_void);
		ivDataEmpty = (ImageView) dataEmpty.findViewById(R.id.iv_data_empty);
		tvDataVoid.setText("没有退款记录");

		llErrorTypeView = (LinearLayout) findViewById(R.id.ll_error_type_view);
		initErrorTypeView(llErrorTypeView);

		zrclistview = (ZrcListView) findViewById(R.id.zrclistview);
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		SimpleHeader header = new SimpleHeader(mContext);
		header.setTextColor(0xff666666);
		header.setCircleColor(0xfffe8b00);
		zrclistview.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(mContext);
		footer.setCircleColor(0xfffe8b00);
		zrclistview.setFootable(footer);

		adapter = new ListAdapter<Order>(activity, list,
				R.layout.refund_history_item_view) {

			@Override
			protected void setItem(View convertView, Order data, int position) {
				TextView tvShowTime = ViewHolder.get(convertView,
						R.id.tv_show_time);
				tvShowTime
						.setText(CalendarUtil.getCustomTime(data.requestDatetime));
				TextView tvOrderId = ViewHolder.get(convertView,
						R.id.tv_order_number);
				tvOrderId.setText("订单号码：" + data.code);
				TextView tvState = ViewHolder
						.get(convertView, R.id.tv_state);
				// The state text is cleared, and only its color still follows stateDesp: black for
				// an already refunded order, orange for any other.
				tvState.setText("");
				if ("已退款".equals(data.stateDesp)) {
					tvState.setTextColor(Color.BLACK);
				} else {
					tvState.setTextColor(0xfffe8b00);
				}
				TextView tvUserInfo = ViewHolder.get(convertView, R.id.tv_user_info);
				// The receiver row is shown only when receiver is not the empty string, and is
				// hidden otherwise.
				if (!"".equals(data.receiver)) {
					String tel = "";
					String userTel = data.receiver;
					// With tel empty, the orange span runs from userTel.length() to that same
					// index, so for a receiver "abc" it covers 3..3 and colors nothing; the row
					// shows the receiver alone.
					SpannableString msp = new SpannableString(userTel + tel);
					msp.setSpan(new ForegroundColorSpan(getResources().getColor(
							R.color.theme_orange)), userTel.length(),
							(userTel + tel).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvUserInfo.setText(msp);
					tvUserInfo.setMovementMethod(LinkMovementMethod.getInstance());
					tvUserInfo.setVisibility(View.VISIBLE);
				} else {
					tvUserInfo.setVisibility(View.GONE);
				}

				TextView tvAddress = ViewHolder.get(convertView, R.id.tv_address);
				tvAddress.setText(data.receiverAddress);
				// The address label is hidden when the address string is empty; the address text
				// itself is shown or hidden by tradeType further down.
				if ("".equals(data.receiverAddress)) {
					ViewHolder.get(convertView, R.id.take_address_tv).setVisibility(
							View.GONE);
				} else {
					ViewHolder.get(convertView, R.id.take_address_tv).setVisibility(
							View.VISIBLE);
				}
				ImageView ivCover = ViewHolder.get(convertView, R.id.iv_cover);
				// The cover URL is the API base plus the order's relative cover path, loaded
				// through the application's shared image loader and options.
				BrokerApplication
						.getInstance()
						.getImageLoader()
						.displayImage(
								"https://broker.example:81/broker-api/" + data.cover,
								ivCover,
								BrokerApplication.getInstance()
										.getPiaoOpstions());

				TextView tvOderTitle = ViewHolder.get(convertView, R.id.tv_order_title);
				tvOderTitle.setText(data.showName);
				TextView tvEventTime = ViewHolder.get(convertView, R.id.tv_event_time);
				tvEventTime.setText("场次：" + CalendarUtil.getFormatTime(data.showSchedule));

				TextView tvEventPlace = ViewHolder.get(convertView, R.id.tv_event_place);
				tvEventPlace.setText("场馆：" + data.venueName);

				TextView tvTicketPriceInBody = ViewHolder.get(convertView,
						R.id.tv_ticket_price_in_body);
				// Money fields are held in hundredths and divided by 100 for display, as are
				// bidding and totalPrice below.
				tvTicketPriceInBody.setText("票面价：￥"
						+ data.ticketPrice / 100);
				TextView tvOfferPrice = ViewHolder
						.get(convertView, R.id.tv_tag_left_two);
				ImageView ivIsFace = ViewHolder.get(convertView, R.id.iv_current_status);
				// isDiscoveryType only switches the label between a listing price and a bid; both
				// cases show bidding.
				tvOfferPrice.setText((data.isDiscoveryType() ? "挂单价:￥"
						: "出价：￥") + data.bidding / 100 + "");

				TextView tvTicKetNumber = ViewHolder
						.get(convertView, R.id.tv_tag_right_one);
				tvTicKetNumber.setText("数量：× "
						+ data.ticketQuantity);
				TextView tvTotalPrice = ViewHolder.get(convertView,
						R.id.tv_tag_right_two);
				tvTotalPrice.setText("支付金额：￥" + data.totalPrice / 100);
				tvTotalPrice.setTextColor(Color.parseColor("#fe8b00"));
				// This looks up the same tv_address view as tvAddress, so face-to-face trades hide
				// the address text even when it is non-empty.
				TextView addressText = ViewHolder.get(convertView, R.id.tv_address);
				if ("FACETOFACE".equals(data.tradeType)) {
					ivIsFace.setImageResource(R.mipmap.order_detail_face_tag);
					addressText.setVisibility(View.GONE);
				} else {
					ivIsFace.setImageResource(R.mipmap.order_detail_express_tag);
					addressText.setVisibility(View.VISIBLE);
				}
				ImageView ivStatus = ViewHolder.get(convertView, R.id.iv_refund_status);
				// Only DRAWBACKED orders get the agreed-refund icon; every other status gets the
				// plain agreed icon.
				if ("DRAWBACKED".equals(data.orderStatus)) {
					ivStatus.setBackgroundResource(R.mipmap.icon_agree_refund);
				} else {
					ivStatus.setBackgroundResource(R.mipmap.icon_agree);
				}
			}

		};
		// A zero height and a transparent divider remove the gap between item cards.
		zrclistview.setDividerHeight(0);
		zrclistview.setDivider(new ColorDrawable(Color.TRANSPARENT));
		zrclistview.setAdapter(adapter);
	}

	@Override
	public void setListener() {

		// 设置下拉刷新的监听
		zrclistview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		// 设置加载更多的监听
		zrclistview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				LoadMore();
			}
		});
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		currentPage = 0;
		// Clearing and notifying before the request makes the old rows disappear before the first
		// page arrives.
		list.clear();
		adapter.notifyDataSetChanged();
		getData(currentPage);
	}

	/**
	 * 加载更多
	 */
	public void LoadMore() {
		// The offset comes from the last page that held 20 or more rows, or is 0 if none has
		// arrived yet.
		getData(currentPage);
	}

	/**
	 * 获取数据
	 * 
	 * @param start
	 */
	public void getData(final int start) {
		// start is a row offset and pageSize is fixed at 20. For example, start 0 returns 20 rows,
		// so currentPage becomes 20; start 20 then returns 7 rows, so loading stops and
		// currentPage stays 20.
		HttpClient client = new HttpClient(mContext,
				"https://broker.example:81/broker-api/order/listDrawbackOrder") {

			@Override
			protected void onSuccess(Response res) {
				RefundModel model = JSON.parseObject(res.getString(),
						RefundModel.class);

				// A full page suggests more rows, so the offset moves past it and load-more
				// continues; a shorter page ends loading.
				if (model.data.size() >= 20) {
					// 设置start的值+
					currentPage = start + 20;
					zrclistview.startLoadMore();
				} else {
					zrclistview.stopLoadMore();
				}
				list.addAll(model.data);
				adapter.notifyDataSetChanged();
				// Emptiness is checked on the whole list after appending, so an empty later page
				// leaves the earlier rows visible.
				if (list.isEmpty()) {
					changeViewStatus(ErrorType.DATAEMPTY, zrclistview);
				} else {
					changeViewStatus(ErrorType.GONE, zrclistview);
				}
			}

			@Override
			protected void onFrozen(BaseResult res) {
			}

			@Override
			protected void onFailed(BaseResult result) {
				super.onFailed(result);
				// A failed request shows the server error view only when no rows are loaded;
				// otherwise the existing rows stay and the status view is hidden.
				if (list.isEmpty()) {
					changeViewStatus(ErrorType.SERVICERROR, zrclistview);
				} else {
					changeViewStatus(ErrorType.GONE, zrclistview);
				}
			}

			@Override
			protected void onError(HttpException e) {
				super.onError(e);
				if (list.isEmpty()) {
					changeViewStatus(ErrorType.SERVICERROR, zrclistview);
				} else {
					changeViewStatus(ErrorType.GONE, zrclistview);
				}
			}

			@Override
			protected void onNetworkDown() {
				super.onNetworkDown();
				// Without a network the same rule applies, using the no-network view when the list
				// is empty.
				if (list.isEmpty()) {
					changeViewStatus(ErrorType.NONETWORK, zrclistview);
				} else {
					changeViewStatus(ErrorType.GONE, zrclistview);
				}
			};
		}.addParameter("start", start + "").addParameter("pageSize",
				20 + "");
		client.post();
	}
	
	@Override
	protected void changeViewStatus(ErrorType type, ZrcListView zrc) {
		// The base class sets the general state first, and for DATAEMPTY this override then
		// replaces the message with the refund-specific "no refund records" text.
		super.changeViewStatus(type, zrc);
		switch (type) {
		case DATAEMPTY:
			mTvErrorType.setText("没有退款记录");
			break;
		default:
			break;
		}
	}
}
