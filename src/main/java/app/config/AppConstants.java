/*
 * Holds the app's compile-time switches, fixed settings, numeric codes, and many mutable public
 * static fields that screens read and write as shared process-wide state. The top switches come
 * from BuildConfig.IS_DEBUG: ENABLE_DEBUG_UI follows it directly and the others take its inverse.
 * The feature switches near the end are fixed values instead. PENDING_INTENT_FLAGS is chosen once
 * at class load: on Android 12 (API S) and later, where a PendingIntent must state its mutability,
 * FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT; older versions get FLAG_UPDATE_CURRENT
 * alone. The mutable fields are plain statics, so their values last only as long as the process.
 */
package app.config;

import android.app.PendingIntent;
import android.os.Build;

/**
 * 程序使用的全局常量与运行时状态变量。
 */
public class AppConstants {

    /*****************************************************************
     * 开关常量
     ****************************************************************/

    public static final boolean ENABLE_DEBUG_UI = BuildConfig.IS_DEBUG;

    /**
     * With IS_DEBUG false, each of these inverted switches evaluates to true while ENABLE_DEBUG_UI
     * is false. Because IS_DEBUG is a compile-time constant, every switch is one too, and javac
     * can drop branches they guard.
     */
    public static final boolean ENABLE_PUSH = !BuildConfig.IS_DEBUG;

    public static final boolean ENABLE_BACKGROUND = !BuildConfig.IS_DEBUG;

    public static final boolean ENABLE_SYNC = !BuildConfig.IS_DEBUG;

    public static final boolean ENABLE_UPDATE_CHECK = !BuildConfig.IS_DEBUG;

    public static final boolean ENABLE_OFFLINE = !BuildConfig.IS_DEBUG;

    public static final boolean ENABLE_NOTIFY = !BuildConfig.IS_DEBUG;

    public static final boolean ENABLE_HAPTIC = !BuildConfig.IS_DEBUG;

    public static final boolean ENABLE_TTS = !BuildConfig.IS_DEBUG;

    /**
     * Logging follows the same inversion as the switches above, so it is on in release builds and
     * off in debug builds.
     */
    public static final boolean ENABLE_LOGGING = !BuildConfig.IS_DEBUG;

    /*****************************************************************
     * 全局配置
     ****************************************************************/

    public static final String SERVER_HOST = "www.sample-host.example";

    public static final String BRAND_NAME_ZH = "有章";

    public static final String BRAND_SLOGAN_ZH = "有思想的法律阅读";

    public static final String SUPPORT_EMAIL = "support@acmepub.example";

    public static final int MAX_ITEMS = 40;

    public static final String INIT_DATA_KEY = "init_data";

    public static final int NO_VALUE = -1;

    /**
     * Shares the value 0 with MODE_NONE.
     */
    public static final int DEFAULT_MODE = 0;

    /*****************************************************************
     * 键名常量
     ****************************************************************/

    public static final String UPDATE_BUY_KEY = "update_hasbuy";

    public static final String UPDATE_PLAYER_KEY = "update_audioPlayer_list";

    /*****************************************************************
     * 整型常量
     ****************************************************************/

    public static final int MODE_NONE = 0;
    /**
     * MODE_LOCAL and MODE_ONE are both 1, and MODE_REMOTE and MODE_TWO are both 2. A single switch
     * statement therefore cannot use names from both groups as case labels, because Java rejects
     * duplicate case values.
     */
    public static final int MODE_LOCAL = 1;
    public static final int MODE_REMOTE = 2;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;

    /**
     * The STATE codes leave gaps: nothing is named for 15–16, 19–25 or 28–97. Code that switches
     * over them has to handle unnamed values through its default branch.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int STATE_EIGHT = 8;
    public static final int STATE_NINE = 9;
    public static final int STATE_TEN = 10;
    public static final int STATE_ELEVEN = 11;
    public static final int STATE_TWELVE = 12;
    public static final int STATE_THIRTEEN = 13;
    public static final int STATE_FOURTEEN = 14;
    public static final int STATE_SEVENTEEN = 17;
    public static final int STATE_EIGHTEEN = 18;
    public static final int STATE_TWENTYSIX = 26;
    public static final int STATE_TWENTYSEVEN = 27;
    public static final int STATE_NINETYEIGHT = 98;
    public static final int STATE_NINETYNINE = 99;

    /**
     * These flag and code names reuse the values 0–3 several times, so two names with equal values
     * cannot be told apart at runtime.
     */
    public static final int STATE_ONE_FLAG = 1;
    public static final int STATE_TWO_FLAG = 2;
    public static final int STATE_ZERO_FLAG = 0;
    public static final int STATE_ONE_FLAG2 = 1;
    public static final int STATE_TWO_FLAG2 = 2;
    public static final int STATE_ONE_FLAG3 = 1;

    public static final int STATE_ONE_CODE = 1;
    public static final int STATE_TWO_CODE = 2;
    public static final int STATE_THREE_CODE = 3;

    /*****************************************************************
     * 请求码常量
     ****************************************************************/

    public static final int REQ_CODE_111 = 111;
    /**
     * All fourteen request codes, counting REQ_CODE_111 above, have distinct values, and each name
     * matches its value.
     */
    public static final int REQ_CODE_107 = 107;
    public static final int REQ_CODE_207 = 207;
    public static final int REQ_CODE_117 = 117;
    public static final int REQ_CODE_217 = 217;
    public static final int REQ_CODE_218 = 218;
    public static final int REQ_CODE_219 = 219;
    public static final int REQ_CODE_220 = 220;
    public static final int REQ_CODE_235 = 235;
    public static final int REQ_CODE_236 = 236;
    public static final int REQ_CODE_237 = 237;
    public static final int REQ_CODE_238 = 238;
    public static final int REQ_CODE_239 = 239;
    public static final int REQ_CODE_240 = 240;

    /*****************************************************************
     * 运行时状态
     ****************************************************************/

    public static final int PENDING_INTENT_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            : PendingIntent.FLAG_UPDATE_CURRENT;

    public static final String DEFAULT_CHANNEL = "100000001";

    /**
     * These counters start at zero and are never reset by this class. Any screen that changes them
     * changes what every other screen sees.
     */
    public static int userFavoriteCount = 0;
    public static int userFollowCount = 0;
    public static int cartCount = 0;
    public static int debugCount = 0;

    public static final float DEFAULT_VOLUME = 5000.00F;

    public static boolean loggedIn = false;
    public static boolean favoriteCountChanged = false;
    public static boolean isInBackground = false;
    public static boolean isMuted = false;
    public static boolean initialSyncDone = false;
    public static boolean isFirstLogin = false;

    public static int loginType = 0;
    public static boolean batteryLevel = false;

    public static boolean accountLost = false;
    public static boolean speechSdkReady = false;

    public static double lastLatitude = 0;
    public static double lastLongitude = 0;

    /**
     * These start as empty strings rather than null, so callers can use string methods on them
     * without the null check that lawyerId needs.
     */
    public static String currentToken = "";
    public static String currentUserId = "";

    public static boolean isScanning = false;
    /**
     * Unlike the other strings here this one starts as null, so callers must check for null
     * before use.
     */
    public static String lawyerId;

    public static String userPhoneNumber = "";
    /**
     * These three start as a single space, not an empty string, so TextUtils.isEmpty returns false
     * for them until they are assigned.
     */
    public static String cachedTitle = " ";
    public static String userNickname = " ";
    public static String userAvatarUrl = " ";
    public static String cachedCover = "";

    public static String cachedLyrics = "";
    public static String cachedUrl = "";
    public static String cachedDate = "";
    public static String userSex = "";

    public static boolean isPlaying = false;
    public static boolean isPaused = false;
    public static boolean isBuffering = false;
    public static boolean mobileDownloadSetting = false;
    public static boolean isLoading = false;

    /**
     * Starts at 1, not 0.
     */
    public static int retryCount = 1;

    /**
     * 会员类型：普通会员为 1，SVIP 为 2。
     */
    public static final int VIP_NORMAL = 1;
    public static boolean isVisitor = false;
    /**
     * These user fields are separate from currentUserId, userNickname and userAvatarUrl above;
     * nothing in this class keeps the two sets in step.
     */
    public static String Usr_ID = "";
    public static String Usr_name = "";
    public static String Usr_iconUrl = "";
    /**
     * Both balances start at 0.0 and are stored as double.
     */
    public static double userCurrency = 0;
    public static double userMiSub = 0;
    public static int favoriteCount = 0;
    public static int followCount = 0;
    public static boolean favoriteChanged = false;
    /**
     * Set after a purchase or an exchange; each page reloads once when it sees its flag and clears
     * it.
     */
    public static boolean refreshShelf = false;
    public static boolean refreshBought = false;
    public static boolean refreshMine = false;
    public static boolean refreshHome = false;
    public static boolean need_refrush_hasbuy_book = false;
    /**
     * Unlike most flags here, houseEnabled, allowMobileDownload and discountEnabled start as true.
     */
    public static boolean houseEnabled = true;
    public static boolean downloadRestricted = false;
    public static boolean allowMobileDownload = true;

    /** Used as the user id of a request when no one is logged in. */
    public static String defaultUserId = "";
    public static String userPassword = "";
    public static boolean isAccountLost = false;
    /**
     * The default 0 matches neither VIP_NORMAL (1) nor the SVIP value 2.
     */
    public static int vipKind = 0;
    /** 2 opens a book in the reader's second mode. */
    public static int readerType = 0;
    /** Top margin of the home page's tab strip, once measured. */
    public static int currentIndex = 0;
    /** Lists to reload when their screen shows again, by resource type (8 articles, 9 templates). */
    public static boolean needRefreshType3 = false;
    public static boolean needRefreshType7 = false;
    public static boolean needRefreshType8 = false;
    public static boolean needRefreshType9 = false;
    public static boolean refreshVip = false;
    /**
     * Named like a constant, but it is not final and can be reassigned at runtime.
     */
    public static boolean EPUB_DOWNLOAD_BLOCKED = false;
    public static boolean skipMobilePrompt = false;
    public static boolean discountEnabled = true;

    /*****************************************************************
     * 功能开关
     ****************************************************************/

    public static final boolean ENABLE_LOGIN = true;
    /**
     * Apart from ENABLE_LOGIN, every switch in this group is fixed at false. They do not depend on
     * BuildConfig, so code they guard stays off in both debug and release builds.
     */
    public static final boolean ENABLE_PAY = false;
    public static final boolean ENABLE_SHARE = false;
    public static final boolean ENABLE_CACHE = false;
    public static final boolean ENABLE_SEARCH = false;
    public static final boolean ENABLE_ANALYTICS = false;
    public static final boolean ENABLE_COMMENT = false;
    public static final boolean ENABLE_ADS = false;
    public static final boolean ENABLE_CRASH_REPORT = false;
}
