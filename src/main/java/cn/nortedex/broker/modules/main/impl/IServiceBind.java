/*
 * Calls a bound screen makes on the speech service: speak a message, stop, mute or unmute, and
 * register its callback.
 */
package cn.nortedex.broker.modules.main.impl;

/**
 * 播报服务提供给界面的接口（服务类回调）
 */
public interface IServiceBind {

	/**
	 * 播报一条消息
	 */
	void reportDetails(String msg);

	/**
	 * 停止当前播报
	 */
	void stopSpeak();

	/**
	 * 打开/关闭播报声音
	 */
	void soundSwitch(boolean isOpen);

	void setOnServiceCallBackActivityListener(IServiceCallBackActivity listener);
}
