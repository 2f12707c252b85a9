package zenmemex.phonelawyer.sa;

/**
 * 用户会员级别
 * 
 */
public enum MemberGrade {
	/**
	 * NORMAL also covers members who have not upgraded, so it does not mean no purchase.
	 */
	NORMAL,		//普通用户（包含未升级的会员）即单次购买
	VIP,		//VIP付费
	SVIP		//超级付费
}
