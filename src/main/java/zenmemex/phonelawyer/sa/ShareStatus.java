package zenmemex.phonelawyer.sa;

/**
 * 数据采集
 * 
 * 分享状态
 * 
 */
public enum ShareStatus {
	/**
	 * Listed in the order a share proceeds, from click to success.
	 */
	CLICK_SHARE,			//点击分享
	START_SHARE,			//开始分享
	SHARE_SUCCEED			//分享成功
}
