/*
 * Names the keys stored in the "UserInfo" preference file that UserInfoPrefs reads and writes,
 * covering account and profile fields, login and VIP state, first-run and version flags, and ids
 * for splash, notice and activity entries. Only the string values reach storage, so renaming a
 * constant is harmless, but editing a value orphans anything saved under the old key. The values
 * mix case and prefixes, as in "User_mail" versus "isFirst", and lookups are case-sensitive, so
 * keys must match character for character.
 */
package app.common;

public class UserPrefKeys {
    public static final String KEY_MAIL = "User_mail";
    public static final String KEY_SEX = "User_sex";
    public static final String KEY_ALLOW_MOBILE_DOWNLOAD = "Allow_Mobile_Download";
    public static final String KEY_IS_FIRST = "isFirst";
    public static final String KEY_VERSION_NAME = "versionName";//版本名
    public static final String KEY_IMAGE_TIME = "image_time";//图片的更新时间
    public static final String KEY_GET_LOCAL_BOOK = "getLocalBook";//是否获取过本地的书籍
    public static final String KEY_GET_LOCAL_COLUMN = "getLocalColumn";//是否获取过本地的专栏
    public static final String KEY_GET_LOCAL_ARTICLE = "getLocalArticle";//是否获取过本地的文章
    public static final String KEY_GET_LOCAL_MASTERPLATE = "getLocalMasterplate";//是否获取过本地的模板
    public static final String KEY_IS_LOSE = "isLose";
    public static final String KEY_FRONT = "front";
    public static final String KEY_LIGHT = "light";
    public static final String KEY_FRONT_TYPE = "front_type";
    /**
     * KEY_TIMER_STATE, and KEY_VIP_STATE and KEY_VIP_TYPE below, each have a dedicated getter in
     * UserInfoPrefs that defaults to 0.
     */
    public static final String KEY_TIMER_STATE = "timer_state";
    public static final String KEY_LAUNCH_COUNT = "launch_count";

    /**
     * KEY_NEW_VERSION and KEY_NEW_VERSION_LOGINOUT are distinct keys despite the shared prefix, so
     * each is stored separately.
     */
    public static final String KEY_NEW_VERSION = "new_version";
    public static final String KEY_CLICK_CLOSE = "CLICK_CLOSE";

    public static final String KEY_SHOWED_VERSION_TIPS = "SHOWED_VERSION_TIPS";
    public static final String KEY_SHOW_ACTIVITY = "SHOW_ACTIVITY";
	public static final String KEY_SPLASH_ID = "SPLASH_ID";
	public static final String KEY_NOTICE_ID = "NOTICE_ID";
	public static final String KEY_ACTIVITY_ID = "ACTIVITY_ID";
	public static final String KEY_ACTIVITY_TIME = "ACTIVITY_TIME";
	public static final String KEY_ACTIVITY_BOOK_SLOGAN = "ACTIVITY_BOOK_SLOGAN";
	public static final String KEY_ACTIVITY_ARTICLE_SLOGAN = "ACTIVITY_ARTICLE_SLOGAN";

    /**
     * This is the file name, not a key: UserInfoPrefs passes it on every read and write, so
     * changing it points all of them at a different file and leaves values in the old one unread.
     */
    public static final String PREFS_NAME = "UserInfo";
	/**
	 * MediaStorage.initDirs reads this with a default of false; until it is true, no media
	 * directory paths are set.
	 */
	public static final String KEY_HAS_AGREE_PROTOCOL = "HAS_AGREE_PROTOCOL";
	public static final String KEY_VIP_STATE = "vip_state";

	public static final String KEY_ADDRESS = "ADDRESS";
	public static final String KEY_VIP_TYPE = "vip_type";
	public static final String KEY_COUNTRY_CODE = "COUNTRY_CODE";
	public static final String KEY_ACCOUNT = "Account";
	public static final String KEY_COURSE_SHOW_TIPS = "COURSE_SHOW_TIPS";
	public static final String KEY_TOKEN = "TOKEN";
	public static final String KEY_SHOW_CACHE_TIPS = "SHOW_CACHE_TIPS";
	public static final String KEY_IS_LOGIN = "isLogin";
	public static final String KEY_NOT_LONGER_REMIND = "NOT_LONGER_REMIND";
	public static final String KEY_NICK_NAME = "Usr_nikeName";
	public static final String KEY_NEW_VERSION_LOGINOUT = "NEW_VERSION_LOGINOUT";

	public static final String KEY_THIRD_NICK_NAME = "third_nikeName";
	public static final String KEY_ICON_URL = "Usr_iconUrl";
	public static final String KEY_FAVORITE = "User_favorite";
	public static final String KEY_COUPON_COUNT = "User_coupon_count";
	public static final String KEY_FOLLOW = "User_follow";
	public static final String KEY_BALANCE = "User_balance";
	public static final String KEY_MI_QUAN = "User_miQuan";
	public static final String KEY_CART = "User_cart";
	public static final String KEY_USER_ID = "UserId";
	public static final String KEY_HAS_GET_HISTORY = "hasGetHistory";
	public static final String KEY_LOGIN_TYPE = "User_Login_Type";//登陆方式
	public static final String KEY_LAWYER_ID = "LawyerId";//律师ID
	public static final String KEY_PHONE_NUMBER = "User_PhoneNumber";
	public static final String KEY_IS_FIRST_LOGIN = "isFirstLogin";
	public static final String KEY_GENRE = "User_genre";
	public static final String KEY_PROVINCE = "User_province";
	public static final String KEY_CITY = "User_city";
	public static final String KEY_PASSWORD = "User_Password";
	public static final String KEY_IS_INIT_DATA = "isInitData";
}
