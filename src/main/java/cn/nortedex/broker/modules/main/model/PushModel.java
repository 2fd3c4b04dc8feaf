/*
 * One push message, carried in a broadcast as a Serializable; its flags are strings such as "true"
 * or "quote" rather than booleans, so callers compare strings.
 */
package cn.nortedex.broker.modules.main.model;

import java.io.Serializable;

/**
 * 推送消息，随广播以Serializable传递
 */
public class PushModel implements Serializable {

	public String orderSid;
	public String orderStatus;
	/** LIVE 为现场求购 */
	public String orderType;
	public String message;
	/** "true" 为可抢单的弹出消息 */
	public String isPop;
	/** "quote" 为报价消息 */
	public String operate;
	/** "true" 为报价取消 */
	public String isQuoted;
	public String isLighted;
	public String isSound;
	public String msgId;
	public String operateTime;
	/** 报价（分） */
	public String quotePrice;
	public String requestTime;
	public String showName;
	public String showSchedule;
	public String ticketSid;
	public String userSid;
	public String userLeaveMessage;
	/** 票面价（分） */
	public int ticketPrice;
	public int ticketQuantity;

	@Override
	public String toString() {
		// Leaves out message text, prices and times; only ids, status, type, the two flags and the
		// show name are printed.
		return "orderSid = " + orderSid + ", orderStatus = " + orderStatus + ", orderType = " + orderType
				+ ", isPop = " + isPop + ", operate = " + operate + ", showName = " + showName
				+ ", ticketSid = " + ticketSid + ", userSid = " + userSid;
	}
}
