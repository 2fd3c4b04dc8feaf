package cn.nortedex.broker.modules.main.impl;

/**
 * 播报服务回调界面（服务回调Activity）
 */
public interface IServiceCallBackActivity {

	/**
	 * 无法播报时通知界面（关闭接单模式后抢单按钮需重置）
	 */
	void stopShop();

	/**
	 * 一条播报结束
	 */
	void reportEnd();
}
