/*
 * Response model for one order's detail: ids, prices, times, receiver, broker and show data, flags
 * for pay, receive, cancel and evaluate, an embedded Order, and a list of sub-tickets. Each
 * sub-ticket compares the seat entered in the order with the issued seat through getSeatValue.
 * Both nested classes are non-static inner classes, so each instance belongs to an enclosing
 * object.
 */
package cn.nortedex.broker.modules.order.model;

import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.common.client.BaseResult;

import java.io.Serializable;
import java.util.List;

public class PostTicketOrder extends BaseResult{
	public DataEntity data;

	public class DataEntity implements Serializable{
		public String sid;
		public String brokerSid;
		public String ticketSid;
		public String showScheduleSid;
		public String deliveryAddressSid;
		public String cover;
		public String code;
		public String createdDatetime;
		public int ticketPrice;
		public int totalPrice;
		public int ticketQuantity;
		public String receiver;
		public String receiverAddress;
		public String receiverCellphone;
		public String userSid;
		public String venueAddress;
		public String payDatetime;
		public String receiveDatetime;
		public int payRemainingTime;

		public String logisticsCompany;
		public String requestDatetime;
		public String userLeaveMessage;
		public String tradeNo;
		public String payType;
		public String venueName;
		public String showSchedule;
		public String receiverTitle;
		public String brokerName;
		public String showName;
		public String userCellphone;
		public String brokerCellphone;
		public String tradeType;
		public String seatNo;
		public int brokerStars;
		public String backgroundColor;
		public int brokerDealNum;
		public int evaluateStarts;
		public String expressNumber;
		public String orderType;
		public String stateDesp;
		
		public boolean enableOfPay;
		public boolean enableOfReceiving;
		public boolean enableOfCancel;
		public boolean enableOfEvaluating;
		public String  orderStatus;
		public String  orderStatusDesp;
		public String postTicketCode;
		public boolean isSequential;
		public boolean isRealOrder;
		public boolean isFilter;
		public boolean isDelete;
		public int deliveryFee;
		public int bidding;
		public Order order;
		public List<SubPostTickets> subPostTickets;
		
		
		/**
		 * Only postTicketCode gets a default; other strings stay null, numbers 0, flags false and
		 * subPostTickets null until set.
		 */
		public DataEntity() {
			postTicketCode = "";
		}
		
		public class SubPostTickets implements Serializable{
			public String sid;
			public boolean chooseStatus;
			public String createdDatetime;
			public String postTicketSid;
			public String seatNo;
			public String status;
			public String ticketNo;
			/**订单中的座位号*/
			public String inputValue;

			/**
			 * Every string starts empty so getSeatValue can call equals on seatNo of a
			 * default-built entry; chooseStatus starts false.
			 */
			public SubPostTickets() {
				createdDatetime = "";
				postTicketSid = "";
				seatNo = "";
				sid = "";
				status = "";
				ticketNo = "";
				inputValue = "";
			}
			/**
			 * 当订单的座位号与已出票的座位号相同时，显示已出票的座位号
			 * @return 座位号
			 */
			public String getSeatValue(){
				// Equal texts make both branches give inputValue's text; a null seatNo would throw
				// NullPointerException here.
				if (seatNo.equals(inputValue)) {
					return seatNo;
				} else {
					return inputValue;
				}
			}
		}
	}

}
