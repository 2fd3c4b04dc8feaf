package cn.nortedex.broker.modules.finance.model.blance;

import cn.nortedex.common.client.BaseResult;

import java.io.Serializable;

/**
 * 创建提现单
 */
public class CashDrawData extends BaseResult implements Serializable{

    /**
     * The amount here is a String, while DataEntity.money is an int.
     */
    public String accountName;
    public String cashDrawAcount;
    public String cashDrawAmount;
    public String cahsSid;
    public DataEntity data;

    /**
     * A static nested class that holds the server's withdrawal record, including its state and
     * type.
     */
    public static class DataEntity {

        /**
         * bankCode : 银行code
         * bankName : 银行名称
         * brokerName : 经纪人名称
         * brokerSid : 经纪人sid
         * money : 提现金额
         * operateDate : 操作日期
         * remark : 备注信息
         * state : 审核状态
         * type : 提现类型
         * withdraw : 是否可以提现
         */

        public String sid;
        public String bankCode;
        public String bankName;
        public String brokerName;
        public String brokerSid;
        public String code;
        public int money;
        public String operateDate;
        public String remark;
        public String state;
        public String type;
        public boolean withdraw;
    }
}
