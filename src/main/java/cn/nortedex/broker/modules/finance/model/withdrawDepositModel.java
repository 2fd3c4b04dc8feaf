/*
 * Pairs a time string with an int money amount on a base result.
 */
package cn.nortedex.broker.modules.finance.model;

import cn.nortedex.common.client.BaseResult;

public class withdrawDepositModel extends BaseResult {

    public String time;
    public int money;
}
