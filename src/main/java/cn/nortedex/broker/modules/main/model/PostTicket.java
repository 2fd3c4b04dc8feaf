/*
 * Server list of shows the broker may post tickets for, with per-show counts and a flag for
 * whether posting is allowed.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 可挂单的演出列表
 */
public class PostTicket extends BaseResult {

	public DataEntity data;

	public class DataEntity implements Serializable {

		public List<ShowsEntity> shows;

		public class ShowsEntity implements Serializable {
			public String sid;
			public String showName;
			/** 在售数量 */
			public int sellingQuantity;
			/** 已售数量 */
			public int selledQuantity;
			/** 是否可以挂单 */
			public boolean showaAbleFlag;
		}
	}
}
