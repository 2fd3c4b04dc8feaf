package cn.nortedex.broker.util;

/**
 * Description: 错误类型枚举类<br/>
 */
public enum ErrorType {
	DATAEMPTY,//数据为空
	NONETWORK,//无网络
	SERVICERROR,//服务器异常
	OUTTIME,//超时
	FROZEN,//冻结
	GONE
}
