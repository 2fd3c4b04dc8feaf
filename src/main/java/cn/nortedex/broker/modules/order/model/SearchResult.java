/*
 * Holds a list of orders and applies Order.fixPrice to each of them.
 */
package cn.nortedex.broker.modules.order.model;

import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.common.client.BaseResult;

import java.util.List;

public class SearchResult extends BaseResult {
	public List<Order> data;
	
	public void fixPrice() {
		// A null data list throws here; an empty one does nothing.
		for (Order order : data) {
			order.fixPrice();
		}
	}
}
