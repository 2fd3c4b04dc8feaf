/*
 * Order list response; fixPrice fills each order's yuan fields and needs data to be non-null.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

import java.util.List;

/**
 * 订单列表
 */
public class HomePage extends BaseResult {

	public List<Order> data;

	public void fixPrice() {
		for (Order order : data) {
			order.fixPrice();
		}
	}
}
