/*
 * Buy-request search response; fixPrice converts each order's prices and needs data and
 * data.orders to be non-null.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

import java.util.List;

/**
 * 求购搜索结果
 */
public class SearchResult extends BaseResult {

	public DataEntity data;

	public void fixPrice() {
		for (Order order : data.orders) {
			order.fixPrice();
		}
	}

	public class DataEntity {
		/** 是否可以抢单 */
		public boolean ableFlag;
		public List<Order> orders;
	}
}
