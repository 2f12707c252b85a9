package zenmemex.phonelawyer.sa;

/**
 * 入口页面类型
 * 
 */
public enum EntrancePageType {
	/**
	 * No explicit codes here, so inserting or reordering constants changes each ordinal.
	 */
	ORIGIN_LOGIN,		//源自登录
	SOURCE_DETAIL,		//源自详情页
	TRIAL_READER,		//源自试读阅读器
	SOURCE_LIST,		//源自列表页
	}
