/*
 * Finance summary response with a success flag and data holding an int balance, a withdraw flag
 * and alert, message and tips texts.
 */
package cn.nortedex.broker.modules.finance.model.blance;

import cn.nortedex.common.client.BaseResult;

public class Finance extends BaseResult {

    public boolean success;
    public DataEntity data;

    public static class DataEntity {

        public String alertMsg;
        public int balance;
        public String message;
        public String tips;
        public boolean withdrawFlag;
    }
}
