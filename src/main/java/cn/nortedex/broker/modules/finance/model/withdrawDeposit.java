/*
 * Withdrawal totals response; data holds an int total and a list of date and amount pairs.
 */
package cn.nortedex.broker.modules.finance.model;

import cn.nortedex.common.client.BaseResult;

import java.util.List;

public class withdrawDeposit extends BaseResult {

    public DataEntity data;

    public static class DataEntity {
        public int totalWithdraw;
        public List<WithdrawEntity> withdraw;

        public static class WithdrawEntity {

            public String date;
            public int money;
        }
    }
}
