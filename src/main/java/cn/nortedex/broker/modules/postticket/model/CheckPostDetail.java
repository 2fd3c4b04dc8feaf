package cn.nortedex.broker.modules.postticket.model;

import cn.nortedex.common.client.BaseResult;

import java.util.List;

/**
 * Detail of one ticket post. data stays null unless the response fills it.
 */
public class CheckPostDetail extends BaseResult {
    public DataEntity data;

    public class DataEntity {
        public String sid;//对应的转票列表主键
        public String showSid;
        public String showName;
        public String showSchedule;//场次的开始时间和结束时间
        public String showStatus;//预留字段，兼容待定、预热中、在团、抢票
        public boolean isSpot;//是否现场票 true 是 false 不是
        public boolean isSequential;//是否连座票 true 是 false 不是
        public boolean isClosed;
        public boolean isSoldOut;
        public int standardPrice;//标准价格
        public int postingPrice;//转票价格
        public int quantity;//转票数量
        public int soldQuantity;//已售数量
        public int preSellQuantity;//预售数量
        public String createdDatetime;//发布时间
        public int deliveryFee;//快递费
        public String code;
        public String status;//状态 0 临时状态 1 可转票
        public List<SubPostTickets> subPostTickets;
        public boolean isModify;//编辑按钮可否用 true 有转票信息，分享和删除可用 false, 无转票信息

        /**
         * This is a non-static inner class, so an instance can only be created through an
         * enclosing DataEntity.
         */
        public class SubPostTickets {
            public String sid;//转票座位的主键
            public String postTicketSid;//对应上面的Sid
            public String seatNo;//座位信息 如果为null 则显示非连坐
            public String status;//是否已售
            public String createdDatetime;
        }
    }
}
