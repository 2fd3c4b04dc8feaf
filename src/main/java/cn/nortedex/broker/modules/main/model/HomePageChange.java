/*
 * Home buy-request list with an unread message count; fixPrice converts each order's prices and
 * needs data and data.orders to be non-null.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

import java.util.List;

/**
 * 首页求购列表
 */
public class HomePageChange extends BaseResult {

	public DataEntity data;

	public void fixPrice() {
		for (Order order : data.orders) {
			order.fixPrice();
		}
	}

	public class DataEntity {
		/** 新消息数 */
		public int messagesNum;
		public List<Order> orders;
	}
}
