/*
 * Binds each Order to one row of an order list, showing show name, schedule, venue, buyer message,
 * face price, quantity, total and how the per-ticket offer differs from face price. ListAdapter
 * calls setItem per row; it derives the per-ticket offer and feeds it to getStatus and getType for
 * the label and its color. Row and grab-button clicks read the Order back from the view tag and
 * pass it to the subclass through onClickItem or onGrabOrder. The isAble flag decides whether the
 * grab button is enabled.
 */
package cn.nortedex.broker.modules.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ViewHolder;

import java.util.List;

public abstract class OrderAdapter extends ListAdapter<Order> {

	private Context context;
	private boolean isAble;

	public OrderAdapter(Context context, List<Order> data, int layoutRes, boolean isAble) {
		super(context, data, layoutRes);
		this.isAble = isAble;
		this.context = context;
	}

	@Override
	protected void setItem(View convertView, Order data, int position) {
		TextView showName = ViewHolder.get(convertView, R.id.tv_show_name);
		// Per-ticket offer; e.g. total 60000 for 3 tickets gives 20000.
		long offerPrice = data.totalPrice / data.ticketQuantity;
		showName.setText(data.showName);

		TextView requestDatetime = ViewHolder.get(convertView, R.id.tv_requestDatetime);
		requestDatetime.setText("场次：" + CalendarUtil.getTimeWithoutSecond(data.showSchedule));

		// venueName
		TextView venueAddress = ViewHolder.get(convertView, R.id.tv_venueAddress);
		// Besides null and empty, the literal text "null" also counts as having no venue.
		if (!"".equals(data.venueName) && data.venueName != null && !"null".equals(data.venueName)) {
			venueAddress.setText("场馆：" + data.venueName);
		} else {
			venueAddress.setText("场馆：" + "暂无地点");
		}
		// userLeaveMessage
		TextView tvSellerMessage = ViewHolder.get(convertView, R.id.tv_seller_message);
		// Only an empty message hides the view; INVISIBLE keeps its space in the layout.
		if ("".equals(data.userLeaveMessage)) {
			tvSellerMessage.setVisibility(View.INVISIBLE);
		} else {
			tvSellerMessage.setVisibility(View.VISIBLE);
			tvSellerMessage.setText("买家留言：" + data.userLeaveMessage);
		}

		// ticketPrice
		TextView costPrice = ViewHolder.get(convertView, R.id.tv_cost_price);
		// Integer division by 100 drops the remainder, so 12345 shows as ￥123.
		costPrice.setText("票面价：￥" + data.ticketPrice / 100);
		// 成本的状态和颜色
		if (data.ticketPrice == offerPrice) {
			// setFlags replaces all paint flags, so a recycled row loses any earlier
			// strike-through.
			costPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		} else {
			costPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// 竞价的状态和颜色
		TextView competitivePrice = ViewHolder.get(convertView, R.id.tv_competitive_price);
		competitivePrice.setText(getStatus(data.ticketPrice, (int) offerPrice));
		int type = getType(data.ticketPrice, (int) offerPrice);
		if (type == 0) {
			competitivePrice.setTextColor(Color.parseColor("#1BB4AB"));
		} else if (type == 1) {
			competitivePrice.setTextColor(Color.parseColor("#000000"));
		} else if (type == 2) {
			competitivePrice.setTextColor(Color.parseColor("#c30d23"));
		}
		// ticketQuantity
		TextView tvCount = ViewHolder.get(convertView, R.id.tv_count);
		tvCount.setText("数量：×" + data.ticketQuantity);
		// totalPrice
		TextView orderAllPrice = ViewHolder.get(convertView, R.id.tv_order_all_price_text);
		orderAllPrice.setText("￥" + data.totalPrice / 100);

		// 一键抢单
		TextView grabASingle = ViewHolder.get(convertView, R.id.tv_grabasingle);
		// The key is the layout resource id, which setTag accepts as a key because it is a
		// resource id.
		grabASingle.setTag(mLayoutRes, data);
		if (isAble) {
			grabASingle.setEnabled(true);
			grabASingle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The Order is read at click time, so a recycled row reports the order it is
					// bound to now.
					Order order = (Order) view.getTag(mLayoutRes);
					onGrabOrder(order);
				}
			});
		} else {
			grabASingle.setEnabled(false);
		}

		convertView.setTag(mLayoutRes, data);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Order order = (Order) v.getTag(mLayoutRes);
				onClickItem(order);
			}
		});
	}

	protected abstract void onClickItem(Order order);

	protected abstract void onGrabOrder(Order order);

	/**
	 * 成本辅助方法
	 * 
	 * @param ticketPrice
	 *            票面价格
	 * @param competitivePrice
	 *            竞价
	 * @return String
	 */
	public String getStatus(int ticketPrice, int competitivePrice) {
		// Equal prices fall through to "加价：￥0".
		String status;
		if (ticketPrice > competitivePrice) {
			status = "减价：￥" + (ticketPrice - competitivePrice) / 100;
		} else if (competitivePrice > ticketPrice) {
			status = "加价：￥" + (competitivePrice - ticketPrice) / 100;
		} else {
			status = "加价：￥" + 0;
		}
		return status;
	}

	/**
	 * Shared field overwritten by every getType call; it holds only the last result.
	 */
	int tag = -1;

	/**
	 * 竞价辅助方法
	 * 
	 * @param ticketPrice
	 *            票面价格
	 * @param competitivePrice
	 *            竞价
	 * @return int 绿色为0，黑色为1，红色为2
	 */
	public int getType(int ticketPrice, int competitivePrice) {
		// Face price above offer (a discount) gives 0, shown green; above face price gives 2, red.
		if (ticketPrice > competitivePrice) {
			tag = 0;
		} else if (competitivePrice > ticketPrice) {
			tag = 2;
		} else {
			tag = 1;
		}
		return tag;
	}

	/**
	 * 设置是否可抢单
	 * 
	 * @param isAble
	 *            true false
	 */
	public void setAble(boolean isAble) {
		// Takes effect only when rows are next bound through setItem.
		this.isAble = isAble;
	}
}
