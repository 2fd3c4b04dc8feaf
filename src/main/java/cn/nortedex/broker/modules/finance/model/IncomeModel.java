/*
 * Pairs a time string with a list of InComeItem records.
 */
package cn.nortedex.broker.modules.finance.model;

import java.util.List;

public class IncomeModel {
    public String time;
    public List<InComeItem> list;
}
