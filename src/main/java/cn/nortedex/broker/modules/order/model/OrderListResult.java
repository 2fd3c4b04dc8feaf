/*
 * Response model whose data is a list of order summaries, each exposing ids, prices, quantities,
 * receiver and broker contact details, status strings and a bidding count as public fields set
 * from outside.
 */
package cn.nortedex.broker.modules.order.model;

import cn.nortedex.common.client.BaseResult;

import java.util.List;

public class OrderListResult extends BaseResult {
    public List<DataEntity> data;

    /**
     * Non-static inner class with no constructor, so unset strings stay null and ints stay 0.
     */
    public class DataEntity {
        public String sid;
        public String brokerSid;
        public String ticketSid;
        public String showScheduleSid;
        public String deliveryAddressSid;
        public String cover;
        public String code;
        public int ticketPrice;
        public int totalPrice;
        public int ticketQuantity;
        public String receiver;
        public String receiverAddress;
        public String receiverCellphone;
        public String userSid;
        public String orderStatus;
        public String venueAddress;
        public String requestDatetime;
        public String userLeaveMessage;
        public String payType;
        public String showSchedule;
        public String brokerName;
        public int brokerDealNum;
        public String tradeType;
        public String showName;
        public String receiverTitle;
        public String userCellphone;
        public String brokerCellphone;
        public String stateDesp;
        public int bidding;
    }
}
