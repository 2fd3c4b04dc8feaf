/*
 * Response wrapping the order and refund red-dot flags in data.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

/**
 * 订单红点：false 表示有未查看的新订单/退款
 */
public class Marked extends BaseResult {

	public DataEntity data;

	public class DataEntity {
		public boolean isMarked;
		public boolean isDrawbackMarked;
	}
}
