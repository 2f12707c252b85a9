/*
 * Compile-time string constants, one per SDK credential or identifier. Because they are static
 * final Strings, uses are inlined at compile time, so a changed value needs every user rebuilt.
 */
package app.common;

/**
 * app中用到的第三方SDK的key
 *
 */
public class ThirdPartyKeys {

	public static final String ANALYTICS_APP_ID = "YOUR_ANALYTICS_APP_ID";
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";
	public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
	public static final String SDK_KEY = "YOUR_SDK_KEY";
	public static final String PROJECT_ID = "YOUR_PROJECT_ID";
	public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
}
