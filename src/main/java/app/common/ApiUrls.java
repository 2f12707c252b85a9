/*
 * Every address is built once, during class initialization, by joining the normalized server base
 * with a section prefix and a path. Many constants are plain aliases holding the very same string
 * as another, so changing one path moves all of its aliases with it. Because the values come from
 * method calls rather than literals, they are not compile-time constants: other classes read them
 * at run time, and the first read triggers the property lookup.
 */
package app.common;

/**
 * The app's server addresses. One setting, the system property {@code phonelawyer.server}
 * (default {@code http://127.0.0.1:8090/}), gives the server; every address below is a path on it.
 * API calls sit under {@code api/}, web pages (agreements, H5 details, activity pages) under
 * {@code h5/}, and share links under {@code share/}. Constants that callers complete with an id
 * end with {@code /}.
 */
public class ApiUrls {

	/**
	 * Static fields initialize top to bottom, so BASE_URL must stay above every constant built
	 * through api(), page() or share(). Moved below them, those helpers would read null and
	 * produce strings such as nullapi/user/login. It always ends with a slash, which lets baseUrl
	 * drop exactly one trailing character.
	 */
	public static final String BASE_URL = base();
	/** The base without its last slash; callers append "/page". */
	public static final String baseUrl = BASE_URL.substring(0, BASE_URL.length() - 1);

	private static String base() {
		String url = System.getProperty("phonelawyer.server", "http://127.0.0.1:8090/");
		return url.endsWith("/") ? url : url + "/";
	}

	private static String api(String path) {
		return BASE_URL + "api/" + path;
	}

	/**
	 * Same pattern under h5/: page("law/") gives BASE_URL + "h5/law/", to which callers append an
	 * id.
	 */
	private static String page(String path) {
		return BASE_URL + "h5/" + path;
	}

	/**
	 * Same pattern under share/. Share paths that end with a slash expect the caller to append an
	 * id.
	 */
	private static String share(String path) {
		return BASE_URL + "share/" + path;
	}

	// splash, notices, version, common info
	public static final String ACTIVITY_INFO = api("activity/info/");
	/**
	 * Ends with the query key, so the caller's id becomes the query value: ACTIVITY_URL + 12 gives
	 * .../h5/activity?id=12.
	 */
	public static final String ACTIVITY_URL = page("activity?id=");
	public static final String VERSION_UPDATE = api("version/update");
	/**
	 * A separate endpoint from VERSION_UPDATE. Both share the version/update prefix, so renaming
	 * that path affects both.
	 */
	public static final String VERSION_UPDATE_TEST = api("version/update/test");
	public static final String VERSION_TIPS = api("version/tips");
	public static final String APK_INFO = api("version/apk");
	public static final String COMMON_INFO = api("common/info");
	public static final String DESCRIBE_URL = api("common/describe");
	public static final String PAGE_TIP_URL = api("common/page-tip");
	public static final String PAGE_GET_SETINFO = api("common/setinfo");
	public static final String RESOURCE_URL = api("common/resource");
	public static final String SHARE_CONFIG_URL = api("share/config");
	/**
	 * Ends with a slash, unlike SHARE_CONFIG_URL, so callers append an id.
	 */
	public static final String SHARE_A_DETAIL_URL = api("share/detail/");

	// accounts
	public static final String LOGIN = api("user/login");
	/**
	 * Account paths split between sms/ and user/. The constant names do not follow the paths
	 * closely, so go by the path string when picking one.
	 */
	public static final String LOGIN_SMS_CODE = api("sms/login");
	public static final String SMS_CODE_URL = api("sms/bind");
	public static final String SEND_SMS_CODE_URL = api("sms/send");
	/**
	 * Holds sms/verify. The sms/send path is held by SEND_SMS_CODE_URL.
	 */
	public static final String SEND_CODE_URL = api("sms/verify");
	public static final String SEND_REGIST_CODE = api("sms/register");
	/**
	 * Lower-case names such as sendCodeUrl and verifyPhoneUrl are ordinary constants like the
	 * rest; they hold sms/password and sms/check-password.
	 */
	public static final String sendCodeUrl = api("sms/password");
	public static final String VERIFY_CAPTCHA_URL = api("sms/check");
	public static final String CHECK_CODE_URL = api("sms/check-phone");
	public static final String verifyPhoneUrl = api("sms/check-password");
	public static final String REGIST_URL = api("user/register");
	public static final String changePasswordUrl = api("user/password");
	public static final String CHANGE_PHONE_URL = api("user/phone");
	public static final String BIND_PHONE_URL = api("user/bind-phone");
	public static final String BIND_THIRD_ACCOUNT = api("user/bind-third");
	public static final String ACCOUNT_LINKS_URL = api("user/links");
	public static final String VERIFY_TOKEN_URL = api("user/verify-token");
	/**
	 * Three merge constants with distinct paths: user/merge, user/merge-registered and
	 * user/merge-account.
	 */
	public static final String MERGE_USER = api("user/merge");
	public static final String MERGE_REGISTERED_USER = api("user/merge-registered");
	public static final String MERGE_ACCOUNT_URL = api("user/merge-account");
	public static final String CHECK_LOGIN_STATE = api("user/state");
	public static final String USER_INFO_UPDATE = api("user/update");
	public static final String UPLOAD_AVATAR = api("user/avatar");
	public static final String MINE_LOGOUT = api("user/logout");

	// catalogue: home, lists, trees, details, search
	public static final String HOME_PART_ONE = api("home/1");
	public static final String HOME_PART_TWO = api("home/2");
	public static final String HOME_PART_THREE = api("home/3");
	/**
	 * homeFirstPartUrl and homeSecondPartUrl are aliases holding the same strings as HOME_PART_ONE
	 * and HOME_PART_TWO.
	 */
	public static final String homeFirstPartUrl = HOME_PART_ONE;
	public static final String homeSecondPartUrl = HOME_PART_TWO;
	public static final String MODULE_BOOK_LIST = api("list/module");
	public static final String TYPE_BOOK_LIST = api("list/type");
	/**
	 * The numeric list paths are fixed segments; nothing here builds them from a variable, so
	 * another one needs its own constant.
	 */
	public static final String LIST_URL_TYPE_5 = api("list/5");
	public static final String LIST_URL_TYPE_6 = api("list/6");
	public static final String LIST_URL_TYPE_7 = api("list/7");
	public static final String LIST_URL_TYPE_117 = api("list/117");
	public static final String LIST_URL_TYPE_217 = api("list/217");
	public static final String BOOK_LIST = api("list/series-books");
	public static final String SERIES_LIST = api("list/series");
	public static final String COLUMN_LIST = api("list/column");
	public static final String INFO_LIST = api("list/info");
	public static final String ALL_INFO_URL = api("list/all-info");
	/**
	 * Alias of ALL_INFO_URL.
	 */
	public static final String GET_ALL_INFO = ALL_INFO_URL;
	public static final String JOURNAL_ARTICLE_LIST = api("list/journal-articles");
	public static final String CATEGORY_TREE_URL = api("tree/category");
	public static final String AREA_TREE_URL = api("tree/area");
	public static final String TYPE_TREE_URL = api("tree/type");
	public static final String TREE_9_URL = api("tree/9");
	public static final String TREE_117_URL = api("tree/117");
	public static final String HASBUY_TYPE_TREE = api("tree/hasbuy");
	public static final String CATALOG_URL = api("tree/catalog");
	public static final String BOOK_DETAIL_V1 = api("detail/book");
	public static final String ARTICLE_DETAIL_V1 = api("detail/article");
	public static final String JOURNAL_DETAIL_V1 = api("detail/journal");
	public static final String MASTERPLATE_DETAIL = api("detail/masterplate");
	public static final String MASTERPLATE_SOURCE_DETAIL = api("detail/masterplate-source");
	/**
	 * journalDetailPath and seriesDetailPath are full URLs despite the Path suffix; they already
	 * include BASE_URL and api/.
	 */
	public static final String journalDetailPath = api("detail/journal-issues");
	public static final String seriesDetailPath = api("detail/series");
	public static final String COLUMN_DETAIL = api("detail/column");
	/**
	 * Alias of COLUMN_DETAIL.
	 */
	public static final String COLUMN_DETAIL_URL = COLUMN_DETAIL;
	public static final String AUTHOR_DETAIL_URL = api("detail/author");
	public static final String LAWYER_DETAIL = api("detail/lawyer");
	public static final String LAWYER_LIST = api("list/lawyer");
	/**
	 * URL_F0, URL_Q, URL_G0 and URL_I0 all sit under material/: detail, info, like and related.
	 */
	public static final String URL_F0 = api("material/detail");
	public static final String URL_Q = api("material/info");
	public static final String URL_G0 = api("material/like");
	public static final String URL_I0 = api("material/related");
	public static final String SEARCH = api("search/all");
	/**
	 * Under bought/, not search/, so SEARCH_BOOKS and SEARCH_BOOKS_URL reach different endpoints.
	 */
	public static final String SEARCH_BOOKS = api("bought/search");
	public static final String SEARCH_BOOKS_URL = api("search/books");
	public static final String SEARCH_BOOKS_V2_URL = api("search/books-v2");
	public static final String SEARCH_RELATED = api("search/related");
	public static final String GET_HISTORY = api("search/history");
	public static final String GET_HISTORY_WITH_TOKEN = api("search/history-user");
	/**
	 * SEARCH_HOME and the case and law search constants below all live under law/.
	 */
	public static final String SEARCH_HOME = api("law/home");
	public static final String SEARCH_CASE = api("law/case-search");
	/**
	 * SEARCH_CASE_URL holds law/case-options and CASE_SEARCH_URL holds law/case-list. Likewise
	 * SEARCH_LAW_URL is law/law-options and LAW_SEARCH_URL is law/law-list, so only the word order
	 * in the name tells each pair apart.
	 */
	public static final String SEARCH_CASE_URL = api("law/case-options");
	public static final String LAW_SEARCH = api("law/law-search");
	public static final String SEARCH_LAW_URL = api("law/law-options");
	public static final String CASE_SEARCH_URL = api("law/case-list");
	public static final String LAW_SEARCH_URL = api("law/law-list");
	/**
	 * Ends with a slash; callers append the id.
	 */
	public static final String VIDEO_PLAY_URL = api("video/play/");

	// cart, orders, balance, payment, vip, coupons, invoices
	public static final String ADD_CART_URL = api("cart/add");
	public static final String CART_LIST_URL = api("cart/list");
	public static final String DELETE_CART_URL = api("cart/delete");
	public static final String REMOVE_CART = api("cart/remove");
	public static final String CHECK_BALANCE_URL = api("order/check-balance");
	public static final String CHECK_ORDER = api("order/check");
	public static final String ORDERED_GOODS = api("order/goods");
	public static final String ORDER_LIST = api("order/list");
	public static final String PAY_ORDER = api("order/pay");
	public static final String CANCEL_ORDER = api("order/cancel");
	public static final String DELETE_ORDER = api("order/delete");
	public static final String DELETE_ORDER_LOSE_GOODS = api("order/delete-lost");
	public static final String ORDER_CREATE_AND_BUY = api("order/create-and-buy");
	public static final String ORDER_MIX_CODE_PAY = api("order/mix-pay");
	public static final String SUBMIT_ORDER_URL = api("order/submit");
	public static final String BUY_URL = api("order/buy");
	public static final String BALANCE_PAY_URL = api("order/balance-pay");
	public static final String FILTER_GOODS = api("order/filter-goods");
	public static final String LIMIT_GOODS = api("order/limit-goods");
	public static final String DELETE_LIMIT_GOODS = api("order/delete-limit-goods");
	public static final String DISCOUNT_COUNT_SUM = api("order/discount-sum");
	public static final String checkUseMqUrl = api("order/check-miquan");
	/**
	 * Alias of PAGE_TIP_URL (common/page-tip). payTipUrl2 below is a different endpoint,
	 * common/tip.
	 */
	public static final String payTipUrl = PAGE_TIP_URL;
	public static final String payTipUrl2 = api("common/tip");
	/**
	 * Balance and recharge endpoints sit under account/, while the Alipay and WeChat calls sit
	 * under pay/.
	 */
	public static final String GET_BALANCE = api("account/balance");
	public static final String RECHARGE_OPTIONS = api("account/recharge-options");
	public static final String PAY_INIT_URL = api("account/pay-init");
	public static final String RECHARGE_RECORD_URL = api("account/recharge-records");
	public static final String CONSUME_RECORD_URL = api("account/consume-records");
	public static final String CERTIFICATE_URL = api("account/certificate");
	public static final String CERTIFICATE_RECORD_URL = api("account/certificate-records");
	public static final String ALIPAY_RECHARGE_ORDER = api("pay/alipay-recharge");
	public static final String ALIPAY_PRODUCT_ORDER = api("pay/alipay-product");
	/**
	 * alipayRechargeUrl and wechatRechargeUrl hold the confirm endpoints, separate from
	 * ALIPAY_RECHARGE_ORDER and the WeChat prepay constants.
	 */
	public static final String alipayRechargeUrl = api("pay/alipay-confirm");
	public static final String wechatRechargeUrl = api("pay/wechat-confirm");
	public static final String WECHAT_PREPAY_URL = api("pay/wechat-prepay");
	public static final String WECHAT_PREPAY_PRODUCT_URL = api("pay/wechat-prepay-product");
	public static final String QUERY_PAY_ORDER = api("pay/query");
	public static final String QUERY_VIP_PAY_ORDER = api("pay/query-vip");
	public static final String VIP_DATA_URL = api("vip/data");
	public static final String vipBuyRecordUrl = api("vip/records");
	public static final String COUPON_LIST_URL = api("coupon/list");
	public static final String COUPON_DETAIL = api("coupon/detail");
	public static final String COUPON_INFO_URL = api("coupon/info");
	public static final String COUPON_ACCOUNT_URL = api("coupon/account");
	public static final String ADD_COUPON = api("coupon/add");
	/**
	 * Three exchange endpoints with separate paths: coupon/exchange, coupon/exchange-id and
	 * coupon/exchange-code.
	 */
	public static final String EXCHANGE_COUPON_URL = api("coupon/exchange");
	public static final String EXCHANGE_COUPON_BY_ID = api("coupon/exchange-id");
	public static final String EXCHANGE_COUPON_BY_CODE = api("coupon/exchange-code");
	public static final String giftListUrl = api("coupon/gifts");
	public static final String claimGiftUrl = api("coupon/claim-gift");
	public static final String giftShareUrl = api("coupon/gift-share");
	public static final String INVOICE_ORDER_LIST = api("invoice/orders");
	/**
	 * Alias of INVOICE_ORDER_LIST.
	 */
	public static final String invoiceOrderListUrl = INVOICE_ORDER_LIST;
	public static final String INVOICE_GETINFO = api("invoice/info");
	public static final String INVOICE_OPEN = api("invoice/open");
	public static final String INVOICE_HISTORY_URL = api("invoice/history");
	public static final String INVOICE_DETAIL = api("invoice/detail");
	public static final String SEND_EMAIL_URL = api("invoice/email");

	// purchases, library, collections, history, follows, messages, notes
	public static final String PURCHASED_BOOKS = api("bought/list");
	/**
	 * boughtBooksUrl (bought/books) and PURCHASED_BOOKS (bought/list) are different endpoints.
	 */
	public static final String boughtBooksUrl = api("bought/books");
	public static final String audioListUrl = api("bought/audios");
	public static final String OPERATE_GOODS_URL = api("bought/operate");
	public static final String GET_DELETED_RECORDS_URL = api("bought/deleted");
	public static final String CHECK_JOURNAL_URL = api("bought/check-journal");
	public static final String LAST_READ_PAPER_ID = api("bought/last-paper");
	public static final String BUY_RECORD = api("record/buy");
	public static final String FAVORITE_RECORD = api("record/favorite");
	public static final String FOLLOW_RECORD = api("record/follow");
	public static final String SEND_RECENTLY_READ = api("record/recent-read");
	public static final String UPDATE_PERCENT = api("record/percent");
	/**
	 * Holds user/info, not record/percent, so UPDATE_PERCENT and UPDATE_PERCENT_URL reach
	 * different endpoints.
	 */
	public static final String UPDATE_PERCENT_URL = api("user/info");
	public static final String COLLECTION_LIST = api("collect/folders");
	/**
	 * Each constant below that is assigned another constant is an alias of that same string, so
	 * only the original's path needs changing.
	 */
	public static final String COLLECTION_LIST_URL = COLLECTION_LIST;
	public static final String CREATE_FOLDER = api("collect/create-folder");
	public static final String CREATE_FOLDER_URL = CREATE_FOLDER;
	public static final String deleteFolderUrl = api("collect/delete-folder");
	public static final String renameFolderUrl = api("collect/rename-folder");
	public static final String ADD_COLLECTION = api("collect/add");
	public static final String ADD_COLLECTION_URL = ADD_COLLECTION;
	public static final String CANCEL_COLLECTION = api("collect/cancel");
	public static final String CANCEL_COLLECTION_URL = CANCEL_COLLECTION;
	public static final String CANCEL_FAVORITE = api("collect/cancel-favorite");
	public static final String COLLECTION_TYPE_NAME = api("collect/type-name");
	public static final String BROWSE_HISTORY_LIST = api("history/list");
	public static final String ADD_SCAN_HISTORY = api("history/add");
	public static final String DELETE_SCAN_HISTORY = api("history/delete");
	public static final String ATTENTION_LIST = api("follow/list");
	public static final String FOLLOW = api("follow/add");
	public static final String UNFOLLOW = api("follow/cancel");
	public static final String friendList = api("message/friends");
	public static final String deleteFriend = api("message/delete-friend");
	public static final String MESSAGE_LIST = api("message/list");
	public static final String SEND_MESSAGE = api("message/send");
	public static final String DELETE_MESSAGE = api("message/delete");
	public static final String MESSAGE_COUNT_URL = api("notice/count");
	public static final String messageCountUrl = MESSAGE_COUNT_URL;
	public static final String JPUSH_MESSAGE_LIST = api("notice/list");
	public static final String UNREAD_MESSAGES = api("notice/unread");
	public static final String HANDLE_MESSAGE = api("notice/read");
	public static final String HANDLE_ALL_MESSAGES = api("notice/read-all");
	public static final String SEND_FEEDBACK_PHONE_URL = api("feedback/phone");
	public static final String SEND_FEEDBACK_EMAIL_URL = api("feedback/email");
	public static final String addBookLabelUrl = api("note/add-label");
	public static final String DELETE_BOOKMARK = api("note/delete-bookmark");
	public static final String DELETE_UNDERLINE = api("note/delete-underline");
	public static final String UPLOAD_BOOK_NOTE = api("note/upload");
	public static final String UPDATE_NOTE_URL = api("note/update");

	// web pages shown in the app's web views
	public static final String USER_AGREENMENT = page("agreement/user");
	/**
	 * Both are aliases of the user agreement page; USER_PRIVACY is the separate privacy page.
	 */
	public static final String USER_PROTOCOL_URL = USER_AGREENMENT;
	public static final String USER_SERVICE_AGREEMENT_URL = USER_AGREENMENT;
	public static final String USER_PRIVACY = page("agreement/privacy");
	public static final String PRIVACY_POLICY_URL = USER_PRIVACY;
	public static final String ABOUT_YOUMI = page("about/youmi");
	/**
	 * Alias of ABOUT_YOUMI.
	 */
	public static final String RICE_USAGE_URL = ABOUT_YOUMI;
	public static final String ABOUT_MIQUAN = page("about/miquan");
	public static final String ABOUT_PHONE_QUESTIONS = page("about/questions");
	public static final String FAQ_URL = ABOUT_PHONE_QUESTIONS;
	public static final String ABOUT_PHONE_MEMBER = page("about/member");
	public static final String VIP_AGREEMENT_URL = ABOUT_PHONE_MEMBER;
	public static final String GIFT_CARD_TIPS = page("about/gift-card");
	public static final String GIFT_CARD_USAGE_URL = GIFT_CARD_TIPS;
	public static final String COUPON_USAGE_URL = page("about/coupon");
	public static final String MERGE_TIPS = page("about/merge");
	public static final String ACCOUNT_MERGE_URL = MERGE_TIPS;
	public static final String taxIdNoteUrl = page("about/tax-id");
	public static final String NO_GO_BACK_URL = page("activity/no-back");
	public static final String NO_GO_BACK_URL_ALT = page("activity/no-back-alt");
	/**
	 * CASE_DETAIL, CASE_DETAIL_URL and DETAIL_URL_TYPE_1 are one string ending in a slash; callers
	 * append a document id.
	 */
	public static final String CASE_DETAIL = page("case/");
	public static final String CASE_DETAIL_URL = CASE_DETAIL;
	public static final String DETAIL_URL_TYPE_1 = CASE_DETAIL;
	public static final String LAW_DETAIL_URL = page("law/");
	public static final String DETAIL_URL_TYPE_2 = LAW_DETAIL_URL;
	public static final String DETAIL_BASE_URL = page("detail/");
	/**
	 * No trailing slash, so the address is used as is; getTMBookShopUrl is an alias of it.
	 */
	public static final String TM_LINK = page("shop");
	public static final String getTMBookShopUrl = TM_LINK;

	// share links
	public static final String SHARE_URL = share("app");
	/**
	 * Alias of SHARE_URL (share/app). The lower-case shareUrl below is a different path,
	 * share/gift.
	 */
	public static final String APP_SHARE_URL = SHARE_URL;
	public static final String shareUrl = share("gift");
	/**
	 * SHARE_BOOK_URL and its three aliases are one share/book/ prefix.
	 */
	public static final String SHARE_BOOK_URL = share("book/");
	public static final String SHARE_URL_BOOK = SHARE_BOOK_URL;
	public static final String BOOK_SHARE_URL = SHARE_BOOK_URL;
	public static final String shareBookUrl = SHARE_BOOK_URL;
	public static final String SHARE_URL_EBOOK = share("ebook/");
	/**
	 * SHARE_BOOK_TYPE8_URL and SHARE_ARTICLE_URL are the same share/article/ prefix.
	 */
	public static final String SHARE_BOOK_TYPE8_URL = share("article/");
	public static final String SHARE_ARTICLE_URL = SHARE_BOOK_TYPE8_URL;
	public static final String SHARE_PAPER_URL = share("paper/");
	public static final String PAPER_SHARE_URL = SHARE_PAPER_URL;
	public static final String SHARE_JOURNAL_URL = share("journal/");
	public static final String shareUrlPrefix = share("series/");
	public static final String SHARE_MASTERPLATE_URL = share("masterplate/");
	public static final String SHARE_MASTERPLATE_SOURCE_URL = share("masterplate-source/");
	public static final String SHARE_MATERIAL_URL = share("material/");
	public static final String AUDIO_SHARE_URL = share("audio/");
	public static final String AUTHOR_SHARE_URL = share("author/");
	public static final String COUPON_SHARE = share("coupon/");
	/**
	 * The URL_* share constants use info- prefixed paths, each ending with a slash for the
	 * caller's id.
	 */
	public static final String URL_X = share("info/");
	public static final String URL_L2 = share("info-material/");
	public static final String URL_R2 = share("info-column/");
	public static final String URL_H2 = share("info-book/");
	public static final String URL_I2 = share("info-journal/");
	public static final String URL_J2 = share("info-series/");
	public static final String URL_K2 = share("info-article/");
	public static final String URL_M2 = share("info-case/");
	public static final String URL_N2 = share("info-law/");
	public static final String URL_O2 = share("info-author/");
	public static final String URL_P2 = share("info-masterplate/");
	public static final String URL_S2 = share("info-audio/");
	public static final String URL_T2 = share("info-video/");
}
