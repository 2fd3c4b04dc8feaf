package cn.nortedex.broker.modules.postticket.model;

import cn.nortedex.common.client.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 拼票管理
 */
public class PostTicketManager extends BaseResult {
    /**
     * List of posts for the management screen. It stays null unless the response fills it.
     */
    public List<DataEntity> data;

    /**
     * This is a non-static inner class, so serializing it also writes the enclosing
     * PostTicketManager through its hidden outer reference.
     */
    public class DataEntity implements Serializable {
        public String sid;//对应的转票列表主键
        public String venueName;
        public String ticketSid;
        public String showSid;
        public String showName;
        public String showScheduleSid;//场次Sid
        public String showSchedule;//场次的开始时间和结束时间
        public String brokerName;
        public boolean isSpot;//是否现场票 true 是 false 不是
        public boolean isSequential;//是否连座票 true 是 false 不是
        public boolean isClosed;
        public boolean isSoldOut;
        public int standardPrice;//标准价格
        public int postingPrice;//转票价格
        public int minPrice;//最低为100
        public int maxPrice;
        public int quantity;//转票数量
        public int soldQuantity;//已售数量
        public String createdDatetime;//发布时间
        public int deliveryFee;//快递费
        public String code;
        public String status;//状态 0 临时状态 1 可转票
        public String venueSid;
        public String brokerSid;

        /**
         * Starts empty rather than null, so it can be compared or shown without a null check.
         */
        public String currentStatus = "";
    }
}
