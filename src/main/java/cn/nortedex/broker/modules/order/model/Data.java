/*
 * Plain holder for a ticket number, a seat value, a sid string and a flag; the constructor starts
 * the three strings empty and checkStatus true.
 */
package cn.nortedex.broker.modules.order.model;

public class Data {
	/** 成功相关 */
	public String result;
	/** 票号 */
	public String ticketNo;
	/** 座位值 */
	public String seatNo;
	/** sid字符串，拼接成json格式 */
	public String sidJson;
	/** 可以申请二次出票 */
	public boolean checkStatus;

	public Data() {
		ticketNo = "";
		seatNo = "";
		sidJson = "";
		checkStatus = true;
	}

	/**
	 * Prints only ticketNo, seatNo and sidJson, one per line.
	 */
	@Override
	public String toString() {
		return "ticketNo = " + ticketNo + "\n" + "seatNo = " + seatNo + "\n"
				+ "sidJson = " + sidJson;
	}

}
