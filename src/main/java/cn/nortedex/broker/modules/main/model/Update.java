/*
 * Version check response: the update level and, in appClient, the update URL.
 */
package cn.nortedex.broker.modules.main.model;

import cn.nortedex.common.client.BaseResult;

/**
 * 版本检查：updateCode "1" 可选更新，"2" 强制更新
 */
public class Update extends BaseResult {

	public DataEntity data;

	public class DataEntity {
		public String updateCode;
		public AppClient appClient;

		public class AppClient {
			public String updateUrl;
		}
	}
}
