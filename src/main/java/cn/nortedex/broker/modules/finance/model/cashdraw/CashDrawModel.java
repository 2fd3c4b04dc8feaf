/*
 * Withdrawal creation reply with code, success and message, plus data carrying a cashSid and a
 * code.
 */
package cn.nortedex.broker.modules.finance.model.cashdraw;

import java.io.Serializable;

public class CashDrawModel implements Serializable {

    public String code;
    public boolean success;
    public String message;
    public DataEntity data;


    public class DataEntity {
        public String cashSid;
        public String code;
    }
}
