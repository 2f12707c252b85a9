package zenmemex.phonelawyer.sa;

/**
 * 用户操作类型
 * 
 */
public enum ButtonName {
	/**
	 * Constants carry no values, so any stored or sent form depends on name or ordinal; renaming
	 * or reordering changes it.
	 */
	LOGIN,				//登录
	BUY,				//单次购买
	CHARGED,			//充值
	COLLECT,			//加入收藏
	LINKED,				//内链
	ATTENTION,			//我要关注
	CORRECTION			//我要纠错
}
