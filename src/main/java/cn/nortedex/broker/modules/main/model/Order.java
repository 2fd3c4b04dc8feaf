/*
 * Order shared by buy requests and broker orders, with prices in fen; fixPrice derives whole-yuan
 * copies, and the status helpers test orderStatus against fixed sets of strings.
 */
package cn.nortedex.broker.modules.main.model;

import java.io.Serializable;

/**
 * 订单：买家求购单与经纪人订单共用。价格字段以分为单位，fixed开头的为元。
 */
public class Order implements Serializable {

	public String sid;
	public String code;
	public String cover;
	public String showName;
	public String showSchedule;
	public String venueName;
	public String venueAddress;
	public String userLeaveMessage;
	public String requestDatetime;
	public String orderStatus;
	public String stateDesp;
	/** 交易方式：FACETOFACE 面交，其他为快递 */
	public String tradeType = "";
	/** 订单类型：POST_TICKET 为挂单（发现码）订单 */
	public String orderType;
	public String receiver;
	public String receiverAddress;
	public String receiverCellphone;
	public String receiverTitle;
	/**
	 * These start as empty strings, so an unset value reads as "" rather than null.
	 */
	public String logisticsCompany = "";
	public String expressNumber = "";
	public String faceAddress = "";
	public String faceTime = "";

	/** 票面价（分） */
	public int ticketPrice;
	/** 总价（分） */
	public int totalPrice;
	/** 运费（分） */
	public int deliveryFee;
	/** 挂单价（分） */
	public int bidding;
	public int ticketQuantity;
	/** 是否已查看 */
	public boolean isMarked;
	/** 是否连座 */
	public boolean isSequential;

	/** 票面价（元），由fixPrice计算 */
	public int fixedTicketPrice;
	/** 总价（元），由fixPrice计算 */
	public int fixedTotalPrice;

	/**
	 * 分转元
	 */
	public void fixPrice() {
		// Integer division drops the fen: 12399 becomes 123, not 124. Call this again after
		// changing ticketPrice or totalPrice, since the yuan fields do not follow on their own.
		fixedTicketPrice = ticketPrice / 100;
		fixedTotalPrice = totalPrice / 100;
	}

	public boolean isFaceToFace() {
		return "FACETOFACE".equals(tradeType);
	}

	/**
	 * 是否挂单（发现码）订单
	 */
	public boolean isDiscoveryType() {
		return "POST_TICKET".equals(orderType);
	}

	/**
	 * 买家是否已付款
	 */
	public boolean isPaid() {
		// Any status outside these four, null included, counts as paid.
		return !("TAKING".equals(orderStatus) || "PAYING".equals(orderStatus)
				|| "CANCELED".equals(orderStatus) || "CLOSED".equals(orderStatus));
	}

	/**
	 * 状态文字是否显示：已结束的订单由水印表示状态
	 */
	public boolean isShowTextVisible() {
		// A null status also counts as visible.
		return !("CANCELED".equals(orderStatus) || "CLOSED".equals(orderStatus)
				|| "DRAWBACKED".equals(orderStatus) || "COMPLETE".equals(orderStatus));
	}

	/**
	 * 买家信息是否显示：付款后才有收货信息
	 */
	public boolean isReceiverInfoVisible() {
		// Same rule as isPaid, so changing one changes both.
		return isPaid();
	}
}
