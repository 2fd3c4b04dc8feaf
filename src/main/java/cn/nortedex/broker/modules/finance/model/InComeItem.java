/*
 * One income record with ids, a date, an int amount, a withdraw flag and type fields; IncomeView
 * shows its showName and money.
 */
package cn.nortedex.broker.modules.finance.model;

import java.io.Serializable;

/**
 * 获取返佣数据
 */
public class InComeItem implements Serializable {
    public String sid;
    public String operateDate;
    public int money;
    public boolean withdraw;
    public String type;
    public String showName;
    public String brokerSid;
    public String orderType;
    public String orderSid;
}
