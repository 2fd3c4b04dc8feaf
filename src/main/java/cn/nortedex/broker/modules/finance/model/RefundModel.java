package cn.nortedex.broker.modules.finance.model;

import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.common.client.BaseResult;

import java.util.List;

/**
 * The list of Order entries returned for refunds.
 */
public class RefundModel extends BaseResult {
    public List<Order> data;
}
