/*
 * Realm-stored copy of a quote message; most of its fields carry the same names as fields of
 * PushModel, and it adds isread, userid, title and content. It shares its simple name with
 * java.util.Locale, so a file using both must name one in full.
 */
package cn.nortedex.broker.modules.main.model;

import io.realm.RealmObject;

/**
 * 现场报价消息的本地缓存。Realm needs the public no-argument constructor.
 */
public class Locale extends RealmObject {

	public Locale() {

	}

	/**
	 * Starts false for a newly created record.
	 */
	private boolean isread;
	private String isSound;
	/** 当前经纪人id */
	private String userid;
	private String title;
	private String content;
	private String requestTime;
	/** 报价（分） */
	private String quotePrice;
	/**
	 * isLighted and isSound stay strings, as in PushModel.
	 */
	private String isLighted;
	private String userSid;
	private String ticketSid;
	private String operateTime;
	private String msgId;
	/**
	 * A primitive int, so it reads 0 when never set, while the String fields read null.
	 */
	private int ticketQuantity;

	/**
	 * The getter is named isIsread because the boolean field itself is called isread.
	 */
	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public String getIsSound() {
		return isSound;
	}

	public void setIsSound(String isSound) {
		this.isSound = isSound;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getQuotePrice() {
		return quotePrice;
	}

	public void setQuotePrice(String quotePrice) {
		this.quotePrice = quotePrice;
	}

	public String getIsLighted() {
		return isLighted;
	}

	public void setIsLighted(String isLighted) {
		this.isLighted = isLighted;
	}

	public String getUserSid() {
		return userSid;
	}

	public void setUserSid(String userSid) {
		this.userSid = userSid;
	}

	public String getTicketSid() {
		return ticketSid;
	}

	public void setTicketSid(String ticketSid) {
		this.ticketSid = ticketSid;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getTicketQuantity() {
		return ticketQuantity;
	}

	public void setTicketQuantity(int ticketQuantity) {
		this.ticketQuantity = ticketQuantity;
	}
}
