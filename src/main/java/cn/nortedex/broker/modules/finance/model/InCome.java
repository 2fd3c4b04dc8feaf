/*
 * Income response model carrying a balance string and, in data, a total plus lists of InComeItem
 * grouped by string key.
 */
package cn.nortedex.broker.modules.finance.model;

import cn.nortedex.common.client.BaseResult;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 经纪人收益
 */
public class InCome extends BaseResult {

    public String balance;
    public DataEmpty data;

    public class DataEmpty {
        public int totalIncome;
        /**
         * LinkedHashMap keeps the keys in the order they were inserted.
         */
        public LinkedHashMap<String, List<InComeItem>> income;
    }
}
