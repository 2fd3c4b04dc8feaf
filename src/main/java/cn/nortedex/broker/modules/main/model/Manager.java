/*
 * Broker profile and totals returned by the server; turnover is in fen, so 12345 means 123.45
 * yuan.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

/**
 * 经纪人信息及统计
 */
public class Manager extends BaseResult {

	public DataEntity data;

	public class DataEntity {
		public Broker broker;
		/** 有效订单数 */
		public int orderNum;
		/** 交易金额（分） */
		public int turnover;

		public class Broker {
			public boolean able;
			public String avatarUrl;
			public String name;
			public String cellphone;
			public float stars;
			/** 交易次数 */
			public int dealNum;
		}
	}
}
