/*
 * Enumerates login methods, each with a distinct key from 1 to 9, a group code and a display
 * label.
 */
package zenmemex.phonelawyer.sa;

/**
 * 登录方式
 *
 */
public enum LoginType {
	ONE_KEY_LOGIN(1,1,"一键登录"),		//一键登录
	CAPTCH_LOGIN(2,1,"验证码登录"),			//验证码登录
	PSD_LOGIN(3,1,"账号密码登录"),			//账号密码登录
	WEIXIN(4,3,"wechat"),				//微信登录
	WEIBO(5,5,"weibo"),					//微博登录
	QQ(6,4,"qq"),					//qq登录
	IPHONE(7,7,"苹果账号"),				//苹果账号登录
	PHONE(8,1,"手机号"),
	EMAIL(9,2,"邮箱")
	;
	
	final int key;
	/**
	 * This group code is shared: ONE_KEY_LOGIN, CAPTCH_LOGIN, PSD_LOGIN and PHONE all give 1, so
	 * it alone cannot tell them apart.
	 */
	final int loginWay;
	final String value;
	
	LoginType(int key,int loginWay,String value) {
		this.key = key;
		this.loginWay = loginWay;
		this.value = value;
	}
	
	public int getKey() {
		return this.key;
	}
	
	public int getLoginWay() {
		return this.loginWay;
	}
	
	public String getValue() {
		return this.value;
	}
}
