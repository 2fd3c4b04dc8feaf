/*
 * Detail of one withdrawal: code, success, message and data with an int amount plus bank, broker,
 * date and type texts.
 */
package cn.nortedex.broker.modules.finance.model.cashdraw;

public class CashDrawDetailModel {

    public String code;
    public boolean success;
    public String message;
    public DataEntity data;
    public class DataEntity {
        public int money;
        /**
         * Text fields start as empty strings rather than null.
         */
        public String bankCode="";
        public String bankName="";
        public String brokerName="";
        public String code="";
        public String operateDate="";
        public String type="";
        public String restitutionDate="";
    }
}
