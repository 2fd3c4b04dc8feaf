/*
 * Withdrawal history response that declares its own code, message and success fields rather than
 * extending a base result, with a list of records; both classes are Serializable.
 */
package cn.nortedex.broker.modules.finance.model.blance;

import java.io.Serializable;
import java.util.List;

/**
 * 提现记录
 */
public class CashDrawHistory implements Serializable{

    public String code;
    public String message;
    public boolean success;
    public List<DataEntity> data;

    public class DataEntity implements Serializable{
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
        /**
         * These two start as empty strings rather than null.
         */
        public String restitutionDate="";
        public String orderSid="";
        public boolean withdraw;
    }

}
