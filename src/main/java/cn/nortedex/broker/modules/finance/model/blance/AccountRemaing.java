/*
 * Account balance response; its nested data holds a double balance, a flag for whether withdrawal
 * is allowed, and a message.
 */
package cn.nortedex.broker.modules.finance.model.blance;

import cn.nortedex.common.client.BaseResult;

/**
 * 账户余额
 */
public class AccountRemaing extends BaseResult {

    public DataEntity data;

    public static class DataEntity {

        /**
         * balance : 总余额
         * withdrawFlag : 可否提现标志
         * message : 提示信息
         */

        public double balance;
        public boolean withdrawFlag;
        public String message;
    }
}
