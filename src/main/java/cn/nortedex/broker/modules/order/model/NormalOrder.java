/*
 * Response model whose data holds an Order, a seat number, a code string and a list of
 * sub-tickets; each sub-ticket picks the seat text to show through getSeatValue. Both entity
 * classes are non-static inner classes, so each instance belongs to an enclosing object.
 */
package cn.nortedex.broker.modules.order.model;

import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.common.client.BaseResult;

import java.io.Serializable;
import java.util.List;

public class NormalOrder extends BaseResult {

	public DataEntity data;
	public boolean success;

	public class DataEntity implements Serializable {

		public Order order;
		public String seatNo;
		public String postTicketCode;
		
		public List<SubPostTickets> subPostTickets;
		public DataEntity() {
			postTicketCode = "";
		}


		public class SubPostTickets implements Serializable {

			public boolean chooseStatus;
			public String createdDatetime;
			public String postTicketSid;
			public String seatNo;
			public String sid;
			public String status;
			public String ticketNo;
			/**订单的座位号*/
			public String inputValue;
			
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
				
				// Equal texts make both branches give inputValue's text, and seatNo must be
				// non-null for equals to run.
				if (seatNo.equals(inputValue)) {
					return seatNo;
				} else {
					return inputValue;
				}
				
			}
		}
	}
}
