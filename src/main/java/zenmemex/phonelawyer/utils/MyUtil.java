/*
 * Static helpers shared across the app's screens, grouped around a few flows. Login state is
 * written to the "UserInfo" preferences by saveLoginInfo, copied into AppConstants by loadUserData
 * (onLoginSuccess runs them in that order) and cleared again by logout, while requireLogin and
 * checkLoginAndRecord read AppConstants.loggedIn and accountLost to gate actions. Content type
 * codes such as 7, 8, 117 and 217 select intents, list screens, placeholder images and file types,
 * and sizes given against a 750 by 1334 design are scaled to the screen through widthScaleToPx and
 * heightScaleToPx. The text-fitting methods first normalize text with formatParentheses, then add
 * up glyph widths one character at a time with a TextView's Paint. Mutable static state is shared
 * by every caller: the dialogs list kept by showDialog, the click timestamps, the two reused Glide
 * RequestOptions and the Handlers created when the class initializes.
 */
package zenmemex.phonelawyer.utils;

import app.data.DbManager;
import app.data.LocalDbHelper;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.android.EvernoteSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.util2.FragmentTab;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.activitys.ActLogin;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.LoginEntity;
import zenmemex.phonelawyer.allbean.ShowModel;
import zenmemex.phonelawyer.constant.FileType;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.sa.SAModel;
import app.member.MemberInfo;
import app.config.AppConstants;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import app.common.ApiUrls;
import app.common.MediaStorage;
import app.common.UserInfoPrefs;
import app.common.DownloadConstants;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.material.tabs.TabLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import app.util2.FormatUtils;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.constant.FileCategory;
import zenmemex.phonelawyer.download.DownloadService;
import app.util2.ImageLoader;
import com.bumptech.glide.signature.ObjectKey;
import prompt.PromptManager;
import android.content.ClipboardManager;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.tencent.bugly.crashreport.CrashReport;
import java.util.Calendar;
import java.util.Date;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActBookList;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActH5Detail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.ActOriginDetail;
import zenmemex.phonelawyer.activitys.ActSeriesList;
import zenmemex.phonelawyer.activitys.ActUserControl;
import zenmemex.phonelawyer.activitys.AudioPlayerService;
import zenmemex.phonelawyer.activitys.InitDataService;
import org.kymjs.kjframe.utils.DensityUtils;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.umcrash.UMCrash;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.fragments.KJFragment;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import com.iflytek.cloud.SpeechUtility;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.smtt.sdk.QbSdk;
import app.util2.ImageCaptureUtil;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.activitys.ActAccountManage;
import zenmemex.phonelawyer.activitys.KJActivity;
import notchtools.geek.com.notchtools.helper.ThreadUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ListView;
import androidx.annotation.IdRes;
import com.google.gson.JsonArray;
import com.google.gson.internal.LinkedTreeMap;
import java.util.Collection;
import java.util.Map;
import zenmemex.phonelawyer.allbean.ShareModel;
import androidx.collection.ArrayMap;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.BitmapCallback;
import app.ui.dialog.ImageBlurrer;
import zenmemex.phonelawyer.activitys.ActSearchBook;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.allbean.serch.LawData;
import zenmemex.phonelawyer.allbean.serch.BaseSearchBean;
import zenmemex.phonelawyer.download.FileInfo;
import org.geometerplus.android.fbreader.FBReader;
import org.jetbrains.annotations.Nullable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("unchecked")
public class MyUtil {

	/**
	 * Passed as the debug switch to both JVerificationInterface and JPushInterface in
	 * initThirdPartySdk, so changing it affects both SDKs at once.
	 */
	public static final boolean DEBUG_MODE = true;

	//上一次点击的时间
	public static long   lastClickTime = 0;

	/**
	 * Same text as the literal key that formatAuthors uses for authors whose style is empty or
	 * hidden; that method spells out the literal instead of reading this field.
	 */
	public final static String authEmptyKey = "AUTH_EMPTY_KEY";

	/**
	 * Service chosen when initEvernoteSession builds the Evernote session singleton.
	 */
	public final static EvernoteSession.EvernoteService evernoteService = EvernoteSession.EvernoteService.PRODUCTION;

	
	/**
	 * Created lazily by buildRequestOptions and then reused for every list image request. Whatever
	 * one call sets on it (placeholder, error, fallback, signature) is what the next caller
	 * receives unless that call overwrites it.
	 */
	public static RequestOptions listImageOptions;

	/**
	 * Lazily created shared options for non-list requests; applyPlaceholder rewrites its
	 * placeholder, error and fallback on each buildRequestOptions call, and no signature is set on
	 * it here.
	 */
	public static RequestOptions defaultRequestOptions;

	/**
	 * Log tag for most KJLoger calls in this class; getLogTag returns it for code inside anonymous
	 * classes.
	 */
	public static String logTag = "--MyUtil--";

	/**
	 * Created with the no-argument Handler constructor while MyUtil initializes, so it posts to
	 * the looper of whichever thread first loads the class. The retry in showDialog and the blur
	 * helpers (through getHandler) post their UI work through it.
	 */
	public static Handler mainHandler = new Handler();

	//所有的弹出框都收集到List;
	public static List<AlertDialog> dialogs;

	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
	 * needed; the number is appended to "tel:" as given.
	 */
	public static void callPhone(Context context,String phoneNumber){
		//用intent启动拨打电话
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
		context.startActivity(intent);
	}

	//拼接url为一些公共参数
	public static String buildUrl(String url ,String columnId){
		// The path is appended to ApiUrls.BASE_URL and the common parameters start with "&", so
		// the caller's path must already carry a "?" query. For example, "list?page=1" with column
		// "5" becomes BASE_URL + "list?page=1&uid=<id>&token=<token>&colummId=5". An empty or
		// "null" column id adds nothing.
		url = ApiUrls.BASE_URL+url+"&uid="+AppConstants.currentUserId+"&token="+AppConstants.currentToken;
		if(isNotEmpty(columnId)){
			url+="&colummId="+columnId;
		}
		return url;
	}

	/**
	 * 获取变量的实际占用宽度
	 * @param varTextView 变量
	 * @return  宽度
	 */
	public static float measureTextWidth(TextView varTextView, String content){
		// The width in pixels comes from the view's own Paint, so it reflects that view's current
		// text size, typeface and stroke settings; a null view gives 0.
		if(varTextView == null){
			return 0F;
		}
		return varTextView.getPaint().measureText(content);
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context){
        if(context == null) return false;
        ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conn == null) return false;
        // Before Android 6 the older NetworkInfo is consulted and its isAvailable result returned;
        // with no active NetworkInfo the method falls through to false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			NetworkInfo net = conn.getActiveNetworkInfo();
			if(net != null) return net.isAvailable();
		}else{
			// On Android 6 and later an active network alone is not enough: it must report
			// NET_CAPABILITY_VALIDATED, which the system sets after confirming internet access, so
			// a captive portal or unvalidated Wi-Fi returns false.
			Network network = conn.getActiveNetwork();
			if (null == network) {
				return false;
			}
			NetworkCapabilities networkCapabilities = conn.getNetworkCapabilities(network);
			if (null == networkCapabilities) {
				return false;
			}
			if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
				return true;
			}
		}
		return false;
    }

	//保存登录和登陆信息到preference
	public static void saveLoginInfo(Context context ,LoginEntity loginEntityReturn,boolean isFromJpush){
		// VIP status is written first in both branches; a null member stores 0 for both state and
		// type.
		saveVipInfo(context, loginEntityReturn.getMember());
		// The push branch refreshes only profile fields and copies them into AppConstants itself.
		// The other branch writes the full record, including the token and login flags, but leaves
		// AppConstants untouched; it depends on a later loadUserData call, which onLoginSuccess
		// makes.
		if(isFromJpush){
			PreferenceHelper.write(context,"UserInfo", "Usr_iconUrl", loginEntityReturn.getImagePath());
			UserInfoPrefs.putString(context,"User_coupon_count", "" + loginEntityReturn.getCoupon());
			PreferenceHelper.write(context,"UserInfo", "Usr_nikeName", loginEntityReturn.getNickname());
			PreferenceHelper.write(context,"UserInfo", "User_balance", ""+loginEntityReturn.getBalance());
			PreferenceHelper.write(context,"UserInfo", "User_miQuan", ""+loginEntityReturn.getMiQuan());
			PreferenceHelper.write(context,"UserInfo", "User_favorite",  loginEntityReturn.getCollectCnt());
			PreferenceHelper.write(context,"UserInfo", "User_follow",  loginEntityReturn.getFollowCnt());
			
			// The values are read back from preferences rather than taken from the entity, so
			// AppConstants ends up matching exactly what was stored; the cart count comes from the
			// previously stored "User_cart" because the entity is not consulted for it.
			String nickname=PreferenceHelper.readString(context,"UserInfo", "Usr_nikeName");
			String iconUrl = PreferenceHelper.readString(context,"UserInfo", "Usr_iconUrl");
			int favoriteCount = PreferenceHelper.readInt(context,"UserInfo", "User_favorite");
			int followCount = PreferenceHelper.readInt(context,"UserInfo", "User_follow");
			KJLoger.log(logTag, "followcnt="+followCount);
			String cachedSongId = PreferenceHelper.readString(context,"UserInfo", "User_balance");
			String cachedPath = PreferenceHelper.readString(context,"UserInfo", "User_miQuan");
			int cartCount = PreferenceHelper.readInt(context,"UserInfo", "User_cart");
			
			AppConstants.userNickname = nickname;
			AppConstants.loginType = PreferenceHelper.readInt(context,"UserInfo","User_Login_Type");
			AppConstants.userAvatarUrl = ""+iconUrl;
			AppConstants.userFavoriteCount = favoriteCount;
			AppConstants.userFollowCount = followCount;	
			// Balance and miQuan were stored as ""+value, so a null getter stores the text "null";
			// isNotEmpty treats that as empty and parseDouble is skipped.
			if(isNotEmpty(cachedSongId)) AppConstants.lastLatitude = Double.parseDouble(""+cachedSongId);
			if(isNotEmpty(cachedPath)) AppConstants.lastLongitude = Double.parseDouble(""+cachedPath);
			
			PreferenceHelper.write(context,"UserInfo", "User_PhoneNumber", loginEntityReturn.getAccount());
			// The phone number preference is written even when empty, but
			// AppConstants.userPhoneNumber keeps its old value unless the account is non-empty.
			if(isNotEmpty(loginEntityReturn.getAccount()))  	AppConstants.userPhoneNumber = loginEntityReturn.getAccount();	
			AppConstants.cartCount = cartCount;
		}else{
			// Full-login branch: besides profile data it stores the token, ids, password and the
			// isLogin flag that loadUserData turns into AppConstants.loggedIn.
			UserInfoPrefs.putString(context,"COUNTRY_CODE", loginEntityReturn.getCountryCode());
			UserInfoPrefs.putString(context,"ADDRESS", loginEntityReturn.getAddress());
			UserInfoPrefs.putString(context,"User_coupon_count", "" + loginEntityReturn.getCoupon());
			PreferenceHelper.write(context,"UserInfo", "Usr_iconUrl", loginEntityReturn.getImagePath());
			PreferenceHelper.write(context,"UserInfo", "UserId", loginEntityReturn.getId());
			PreferenceHelper.write(context,"UserInfo", "LawyerId", loginEntityReturn.getLawyerId());
			PreferenceHelper.write(context,"UserInfo", "Account",  loginEntityReturn.getAccount());
			PreferenceHelper.write(context,"UserInfo", "User_PhoneNumber",  loginEntityReturn.getAccount());
			PreferenceHelper.write(context,"UserInfo", "TOKEN",  loginEntityReturn.getToken());
			// isFirstLogin true makes the next loadUserData start InitDataService for a full sync;
			// isInitData is reset to false a few lines below.
			PreferenceHelper.write(context,"UserInfo", "isFirstLogin", true);
			PreferenceHelper.write(context,"UserInfo", "isLogin", true);
			PreferenceHelper.write(context,"UserInfo", "Usr_nikeName",  loginEntityReturn.getNickname());
			PreferenceHelper.write(context,"UserInfo", "User_Login_Type",  loginEntityReturn.getRequestType());
			PreferenceHelper.write(context,"UserInfo", "User_genre",  loginEntityReturn.getGenre());
			PreferenceHelper.write(context,"UserInfo", "User_city",  loginEntityReturn.getCity());
			PreferenceHelper.write(context,"UserInfo", "User_province", ""+loginEntityReturn.getProvince());
			PreferenceHelper.write(context,"UserInfo", "User_Password", ""+loginEntityReturn.getPasswd());	
			PreferenceHelper.write(context,"UserInfo", "isInitData", false);
			PreferenceHelper.write(context,"UserInfo", "User_mail",  loginEntityReturn.getMail());
			PreferenceHelper.write(context,"UserInfo", "User_balance", ""+loginEntityReturn.getBalance());
			PreferenceHelper.write(context,"UserInfo", "User_miQuan", ""+loginEntityReturn.getMiQuan());
			PreferenceHelper.write(context,"UserInfo", "User_favorite",  loginEntityReturn.getCollectCnt());
			PreferenceHelper.write(context,"UserInfo", "User_follow",  loginEntityReturn.getFollowCnt());
			PreferenceHelper.write(context,"UserInfo", "User_sex",  loginEntityReturn.getSexStr()); //获取用户性别
			UserInfoPrefs.putBoolean(context,"SHOWED_VERSION_TIPS",false);
		}
	}

	/**
	 * Single-digit values get a leading zero: 7 gives "07", 0 gives "00" and 12 stays "12";
	 * compare twoDigits, which returns 0 as "0".
	 */
	public static String padTwoDigits(long value) {
		if (value < 10) {
			return "0" + value;
		}
		return "" + value;
	}

	/**
	 * 
	 * @return true if we should add a purchase button/menu on the page
	 */
	public static boolean isUnpurchased(Book book){
		// A missing ShowModel counts as purchasable (true), unlike isBookAvailable, which treats
		// it as unavailable; with a ShowModel the book must be buyable and neither read nor
		// ordered.
		if (book == null) return false;
		ShowModel show = book.getShow();
		return show == null ? true :  show.canBuy() && !show.isRead() && !show.isOrder();
	}

	
	public static float getScreenDensity(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // density is the dp-to-px scale, e.g. 3.0 on a 480-dpi screen.
        return displayMetrics == null ? 0F : displayMetrics.density;
	}

	
	/**
	 * Returns the display label for the three social login types; ONE_KEY_LOGIN, any other value
	 * and null all give an empty string.
	 */
	public static String getLoginTypeName(LoginType loginType){
		if (loginType == null)
			return "";
		switch (loginType) {
		case QQ:
			return "QQ";
		case WEIBO:
			return "微博";
		case WEIXIN:
			return "微信";
		default:
			return "";
		}
	}

	/**
	 * 判断一个对象是否非空
	 */
	public static <T> boolean isNotEmpty(T plainObject) {
		// Exact negation of isEmptyValue, so "null" and "undefined" strings, empty collections,
		// maps and JsonArrays count as empty, while numbers and other objects are always
		// non-empty.
		return !isEmptyValue(plainObject);
	}

	public static void onLoginSuccess(Context context, LoginEntity loginEntity, LoginType loginType, boolean isShowLoginSuccessMessage) {
		AppConstants.currentToken = loginEntity.getToken();
		AppConstants.currentToken = loginEntity.getId();
		Intent intent = new Intent("BOROADCAST_ACTION_AFTER_LOGIN");
		sendAppBroadcast(context, intent);
		// saveLoginInfo with isFromJpush false writes the full record; the loadUserData call below
		// must come after it because that call copies those preferences into AppConstants,
		// loggedIn included.
		saveLoginInfo(context, loginEntity, false);
		if (isShowLoginSuccessMessage) {
			showToastOnMain(context, "登录成功");
			KJLoger.log(logTag, "显示登录成功");
		}
		// Reads back everything just stored, sets AppConstants.loggedIn from isLogin and may start
		// InitDataService, since isFirstLogin was just set to true.
		loadUserData(context);
		Intent updateActivePageIntent = new Intent("broadcast_action_update_active_page");
		sendAppBroadcast(context, updateActivePageIntent);
		//隐藏一键登录页面
		JVerificationInterface.dismissLoginAuthActivity();
		// The condition reduces to loginType != ONE_KEY_LOGIN, null included: every other login
		// finishes the calling activity, while one-key login relies on dismissLoginAuthActivity
		// above to close its page.
		if (((loginType!=null && loginType != LoginType.ONE_KEY_LOGIN) || loginType==null) && context instanceof Activity) {
			((Activity) context).finish();
		}
		// Sent last; finish only schedules the activity's destruction, so this broadcast still
		// goes out from the same call.
		sendAppBroadcast(context, new Intent("broadcast_action_chage_page_to_hasbuy"));
	}

	/**
	 * Builds a ParameterizedType at runtime so a generic type such as List<Book> can be described
	 * from Class objects, e.g. parameterizedType(List.class, Book.class); the owner type is null,
	 * as for a top-level type.
	 */
	public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
         return new ParameterizedType() {
             @Override
             @NonNull
             public Type getRawType() {
                 return raw;
             }

             @Override
             @NonNull
             public Type[] getActualTypeArguments() {
                 return args;
             }

             @Override
             public Type getOwnerType() {
                 return null;
             }
         };
     }

	
	/**
	 * Replaces the content of R.id.show_fragemntId with the tab's fragment; a non-null tag puts
	 * this transaction on the back stack under that tag.
	 */
	public static void showFragment(FragmentTab fragmentTag,FragmentManager fm){
		Fragment fragment = fragmentTag.getFragment();
		Bundle bundle = fragmentTag.getBundle();
		boolean isClearBackStack = fragmentTag.isChecked();
		String tag = fragmentTag.getTag();
		FragmentTransaction transaction = fm.beginTransaction();
		if(tag  !=  null){
			transaction.addToBackStack(tag);
		}
		// When the tab is checked, the whole back stack is popped first: a null name with flag 1
		// (POP_BACK_STACK_INCLUSIVE) removes every entry. Failures of the pop are ignored.
		if(isClearBackStack){
			try {
				fm.popBackStackImmediate(null, 1);
			} catch (Exception e) {
				
			}
		}
		
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		transaction.replace(R.id.show_fragemntId, fragment);
		// commitAllowingStateLoss lets the switch happen even after onSaveInstanceState, at the
		// cost of losing the change if the activity is later restored from saved state.
		transaction.commitAllowingStateLoss();
	}

	
	/**
	 * Used to append a suffix only when a flag holds, e.g. valueIfEnabled(isOverLength, suffix) in
	 * the title builders.
	 */
	public static String valueIfEnabled(boolean isEnable, String value) {
		return isEnable ? value : "";
	}

	
	/**
	 * Takes the first eight characters as yyyyMMdd and ignores the rest, so a 14-character
	 * timestamp yields only the date with dashes; null or anything shorter than eight characters
	 * gives "". No digit check is made.
	 */
	public static String formatDate(String date){
		if(date != null && date.length() >= 8){
			String year = date.substring(0, 4);
			String month = date.substring(4, 6);
			String day = date.substring(6, 8);
			
			return year + "-" + month + "-" +day;
		} else {
			return "";
		}
	}

	/**
	 * Character.isDigit accepts every Unicode decimal digit, such as full-width digits, not only
	 * '0' to '9'.
	 */
	public static boolean isDigitChar(char ch) {
		if (Character.isDigit(ch)) {
			return true;
		}
		return false;
	}

	
	/**
	 * Stores status and kind as ints under vip_state and vip_type; logout writes the same 0
	 * values, so a missing member and a logged-out user look identical.
	 */
	public static void saveVipInfo(Context context, MemberInfo memberInfo) {
		if (memberInfo == null) {
			PreferenceHelper.write(context, "UserInfo", "vip_state", 0);
			PreferenceHelper.write(context, "UserInfo", "vip_type", 0);
		} else {
			PreferenceHelper.write(context, "UserInfo", "vip_state", memberInfo.getStatus());
			PreferenceHelper.write(context, "UserInfo", "vip_type", memberInfo.getKind());
		}
	}

	/**
	 * Marks purchased items as owned in the local cart table, one getCartStatus code per item: 1
	 * (in cart) is updated to status 2 and lowers the cart badge, 2 (already owned) is skipped,
	 * and 3, -1 or 0 are inserted as owned. Books (type 7) are also passed to HttpUtil.addHasBuy.
	 * A null or empty list does nothing.
	 */
	public static void processCartItems(Activity context, List<CartModel> cartList, boolean isFromWifi) {
		if(cartList == null || cartList.size() == 0){
			return;
		}
		for (int i= 0; i < cartList.size(); i++) {//订阅或者已购书籍：①在购物车，更新为已购状态 ②不在购物车，执行添加已购状态表的操作
			CartModel cartModel = cartList.get(i);
			// The status lookup is keyed by user, title, id and type, so the same id under another
			// type is a separate row.
			int ifInTable = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel.getTitle(),cartModel.getId()+"", cartModel.getType());
			if (ifInTable == 1) {
				KJLoger.log(logTag, " 在购物车，更新为已购状态 ");
				// Status 2 is the owned state that the ifInTable == 2 branch skips, so running
				// again with the same list leaves these items alone.
				cartModel.setStatus(2);
				LocalDbHelper.updateCartState(cartModel.getId(),cartModel.getType(), cartModel.getStatus(), DbManager.getInstance().getWritableDatabase());
				//如果添加的是书籍，就加入最近阅读 
				if(7 == cartModel.getType()){
					// isFromWifi is passed as cartModelToBook's isOld, so only non-Wi-Fi syncs
					// mark the book as new.
					Book book = cartModelToBook(cartModel, isFromWifi);
					HttpUtil.addHasBuy(context, book, isFromWifi);
				}
				int cartCount = AppConstants.cartCount;
				// Floors the badge at zero: a count of 3 becomes 2, while 0 stays 0 instead of
				// going negative.
				cartCount = (cartCount-1)<=0 ? 0 : cartCount-1;
				//更新页面数量
				AppConstants.cartCount = cartCount;
				// The new count is persisted under User_cart, which loadUserData and the push
				// branch of saveLoginInfo read back, and then broadcast inside the app for badge
				// views.
				PreferenceHelper.write(context,"UserInfo", "User_cart", cartCount);
				Intent intent = new Intent().setAction("broadcast_action_update_cart_count").putExtra("cart", AppConstants.cartCount);
				sendAppBroadcast(context, intent);
			} else if (ifInTable == 2) {//已经在表中且为已购状态，不再处理
				continue;
			}else if ((ifInTable == 3) || (ifInTable == -1) || (ifInTable == 0)) {
				KJLoger.log(logTag, " 不在购物车，执行添加已购状态表 ");
				cartModel.setStatus(2);
				LocalDbHelper.addCartItem(context, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel,false, true);
				if(7 == cartModel.getType()){
					Book book = cartModelToBook(cartModel, isFromWifi);
					HttpUtil.addHasBuy(context, book, isFromWifi);
				}
			}
			// Runs for every item not skipped by the status-2 continue; setUpdateStatus(false,
			// type) raises only that type's refresh flag, e.g. needRefreshType7 for books.
			LocalDbHelper.setLocalState(context, cartModel.getType(), false);
			setUpdateStatus(false, cartModel.getType());
			if (ifInTable != 2) {
				// Records System.currentTimeMillis() as the item's access time through
				// updateHasBuyAccessTime.
				LocalDbHelper.updateHasBuyAccessTime(DbManager.getInstance().getWritableDatabase(), System.currentTimeMillis(), cartModel.getId(), cartModel.getType(), "");
			}
		}
		//如果是从WiFi同步过来的，要刷新最近阅读列表
		if(isFromWifi){
			// Sent once after the loop, not once per item, so a Wi-Fi sync refreshes the
			// recently-read list a single time.
			Intent intent = new Intent().setAction("broadcast_action_get_recently_read_book");
			sendAppBroadcast(context, intent);
		}
	}

	/**
	 * Parses with the default locale and time zone; a ParseException is logged and 0 returned, so
	 * 0 doubles as the failure value.
	 */
	public static Long parseTime(String time, String formatStr){
		Long timestamp = 0L;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
		try {
			timestamp = simpleDateFormat.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return timestamp;
	}

	
	/**
	 * 将M转换成byte大小
	 * @param M
	 * @return
	 */
	public static int mbToBytes(float M){
		// Multiplies by 1024 × 1024 per megabyte, so 1.5 gives 1572864. The float-to-int cast
		// saturates, so inputs of 2048 or more give Integer.MAX_VALUE instead of wrapping.
		return (int)(M * 1024 * 1024);
	}

	/**
	 * 格式化日期
	 * @param date
	 * @return
	 */
	public static String formatDotDate(String date){
		// Slices the fixed positions yyyyMMdd and joins them with dots through prefixIfNotEmpty,
		// so an 8-character input gives "yyyy.MM.dd" and a 6-character one gives "yyyy.MM";
		// characters beyond the eighth are ignored.
		if (TextUtils.isEmpty(date)) return "";
		StringBuilder stringBuilder = new StringBuilder();
		//获取年
		String year = date.length() >= 4 ? date.substring(0, 4) : null;
		//获取月份
		String month = date.length() >= 6 ? date.substring(4, 6) : null;
		//获取日
		String day = date.length() >= 8 ? date.substring(6, 8) : null;
		//缀合年月日
		String formatDate = stringBuilder.append(year).append(prefixIfNotEmpty(".", month)).append(prefixIfNotEmpty(".", day)).toString();
		return formatDate;
	}

	/**
	 * Pattern: one or more digits, an optional dot, then at most two digits. "12", "12.", "12.5"
	 * and "12.34" match; "12.345", ".5" and "-1" do not. The pattern is compiled again on every
	 * call.
	 */
	public static boolean isDecimal(String text){
		Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$");
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}

	/**
	 * setPackage limits delivery to this app's own receivers and changes the caller's intent
	 * object, which keeps the package if it is reused.
	 */
	public static void sendAppBroadcast(Context context, Intent intent){
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	/**
	 * Percent-encodes only characters that isChineseChar accepts, plus spaces, and leaves ASCII
	 * such as "/" or "?" as is, so a structured URL keeps its separators. For example, "a b"
	 * becomes "a%20b", and a CJK character becomes its UTF-8 escape. Null gives "".
	 */
	public static String encodeUrl(String url) {
		if (url == null){
			return "";
		}
		String keyword = "";
		try {
			//解码
			keyword = new String(url.getBytes(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keyword.length(); i++) {
			char _c = keyword.charAt(i);
			String _s = _c+"";
			// Each character is encoded on its own, so only that single character, never the
			// surrounding URL, passes through URLEncoder.
			if (isChineseChar(_c) || _s.equals(" ")) {
				try {
					//编码
					_s = URLEncoder.encode(_s, "UTF-8");
					//必须用%20替换空格，服务器那边才能匹配，否则会乱码
					_s = _s.replaceAll("\\+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			sb.append(_s);
		}
		return sb.toString();
	}

	/**
	 * Weighted-sum check character over exactly 17 digits: each digit is multiplied by the weight
	 * at its position, and the sum modulo 11 indexes into "10X98765432". For seventeen 1s the
	 * weights add up to 100 and 100 % 11 = 1, so the result is '0'. Any other input, null
	 * included, yields 'N'.
	 */
	private static char idCardCheckDigit(String s) {
		if (s == null || !s.matches("\\d{17}")) {
			return 'N';
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11);
	}

	/**
	 * 校验末位校验码
	 * @param idcard 样式"^[0-9]{17}[0-9a-zA-Z]$"
	 * @return
	 */
	public static boolean checkCheckDigit(String idcard) {  
        // Assumes a non-null idcard. The first length-1 characters are checked, and they pass
        // idCardCheckDigit only when the input is 18 characters long.
        char[] tmpArray=idcard.toCharArray();  
        int tmplen=tmpArray.length;  
  
        char check=idCardCheckDigit(idcard.substring(0,tmplen-1));  
  
        if (check=='N'){  
            return false;  
        }  
        // The final character is upper-cased before the comparison, so a trailing 'x' matches a
        // computed 'X'.
        if(Character.toUpperCase(idcard.charAt(idcard.length()-1))!=check){  
            return false;  
        }  
        return true;  
    }

	/**
	 * 获取文件扩展名
	 * @param fileUrl
	 * @return
	 */
	public static final String getFileExtension(String fileUrl){
		// Returns everything from the last dot on: "dir/file.PDF" gives ".PDF" with its case kept,
		// and "x.pdf?v=1" gives ".pdf?v=1". Without any dot the whole input comes back, which
		// getFileType then maps to NONE. Null, "", "null" and "undefined" give "".
		if(isEmptyValue(fileUrl)){
			return "";
		}
		return !TextUtils.isEmpty(fileUrl) && fileUrl.contains(".") ? fileUrl.substring(fileUrl.lastIndexOf(".")) : fileUrl;
	}

	/**
	 * 全日期
	 * @param date
	 * @return
	 */
	public static String formatDateTimeFull(String date){
		// Same slicing as formatDotDate, extended to time: 14 characters give "yyyy-MM-dd
		// HH:mm:ss", 12 give "yyyy-MM-dd HH:mm" and 8 give "yyyy-MM-dd"; characters beyond the
		// fourteenth are ignored.
		if (TextUtils.isEmpty(date)) return "";
		StringBuilder sb = new StringBuilder();
		String year = date.length() >= 4 ? date.substring(0, 4) : null;
		String month = date.length() >= 6 ? date.substring(4, 6) : null;
		String day = date.length() >= 8 ? date.substring(6, 8) : null;
		String hour = date.length() >= 10 ? date.substring(8, 10) : null;
		String minute = date.length() >= 12 ? date.substring(10, 12) : null;
		String second = date.length() >= 14 ? date.substring(12, 14) : null;
		String formatDateTimeFull = sb.append(year)
				.append(prefixIfNotEmpty("-", month))
				.append(prefixIfNotEmpty("-", day))
				.append(prefixIfNotEmpty(" ", hour))
				.append(prefixIfNotEmpty(":", minute))
				.append(prefixIfNotEmpty(":", second))
				.toString();
		return formatDateTimeFull;
	}

	/**
	 * 按所需的宽度计算断行位置 -1表示不需要
	 * @param title 标签
	 * @param tvObj TextView对象
	 * @param needWidth  所需的宽度
	 * @return 按所需的宽度计算断行位置 -1表示不需要
	 */
	public static int findBreakIndex(TextView tvObj, String title, float needWidth){
		// The title is normalized first; formatParentheses turns each full-width parenthesis into
		// two characters, so the returned index counts positions in the normalized text. Widths
		// are added one character at a time, ignoring kerning between neighbours. Example: 10-px
		// characters with needWidth 25 give running sums 10, 20, 30, so index 2 is returned; if
		// the sum never exceeds needWidth, the result is -1.
		Paint paint = tvObj.getPaint();
		title = formatParentheses(title);
		char[] c = title.toCharArray();
		float width = 0;
		for(int index = 0; index < c.length ; index ++){
			float t = paint.measureText(c[index]+"");
			width += t;
			if(width > needWidth){
				return index;
			}
		}
		return -1;
	}

	/**
	 * 给作者元素加上点击事件
	 * @param isAppendClick  是否添加点击事件
	 * @param author  作者对象
	 * @param context  上下文
	 * @param linearAuthors  作者名称控件
	 */
	public static void bindAuthorClick(boolean isAppendClick, final Author author, final  Context context, TextView linearAuthors) {
		// No listener is attached unless both isAppendClick and the author's canClick hold; any
		// listener already on the view is then left as it was.
		if(isAppendClick && author.isCanClick()){
			linearAuthors
			.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					//相当于点击了作者名称控件
					context.startActivity(new Intent(context, ActAuthorDetail.class)
							.putExtra("authorId", author.getId()));
					// Analytics tracking runs after the activity start call inside the
					// instrumented click.
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
	}

	/**
	 * An empty array counts as all zero and returns true.
	 */
	public static boolean allZero(int[] nums){
		for(int num :nums){
			if(num != 0){
				return false;
			}
		}
		return  true;
	}

	/** 验证邮箱是否合法 */
	public static boolean isEmail(String email) {
		if(email != null && !email.contains("@")) {
			return false;
		}
		Pattern p;
		Matcher m;
		boolean b = false;
		try {
			p = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			m = p.matcher(email);
			b = m.matches();
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/**
	 * 根据文件拓展名辨别文件类型
	 * @param name  文件扩展名
	 */
	public static FileType getFileType(String name){
		// Expects the dotted extension that getFileExtension returns; matching is case-insensitive
		// after toLowerCase, so ".PDF" maps to PDF, but "pdf" without the dot, or an extension
		// with a query string attached, falls to NONE.
		if(isEmptyValue(name)){
			return  FileType.NONE;
		}
		name = name.toLowerCase();   //不用考虑大小写的问题
		FileType fileType;
		switch(name){
			case ".epub":
				fileType = FileType.EPUB;
				break;
			case ".pdf":
				fileType = FileType.PDF;
				break;
			case ".mp3":
				fileType = FileType.MP3;
				break;
			case ".mp4":
				fileType = FileType.MP4;
				break;
			default:
				fileType = FileType.NONE;
				break;
		}
		return fileType;
	}

	/**
	 * Characters 6 to 8 of a yyyyMMdd string, the day part; shorter or null input gives "".
	 */
	public static String getDayPart(String date){
		return date != null && date.length() >= 8 ? date.substring(6, 8) : "";
	}

	/**
	 * A call with no arguments passes an empty array, which gives false.
	 */
	public static boolean isFirstTrue(boolean... isBoolArr){
		return isBoolArr != null && isBoolArr.length > 0 && isBoolArr[0];
	}

	/**
	 * 设置控件的背景颜色
	 * @param resId
	 */
	public static void setViewBackgroundColor(Context context, View view, int resId){
		// resId is a color resource, resolved through ContextCompat. A CardView gets
		// setCardBackgroundColor so that its rounded card background is kept; plain
		// setBackgroundColor would replace that background with a flat color.
		if(view != null && context != null) {
			if(view instanceof CardView ){
				((CardView) view).setCardBackgroundColor(ContextCompat.getColor(context, resId));
			}else{
				view.setBackgroundColor(ContextCompat.getColor(context, resId));
			}
		}
	}

	/**
	 * 验证密碼強度是否強
	 * @param s
	 * @return
	 */
	public static boolean isStrongPassword(String s){
		// Requires exactly 12 non-whitespace characters that are not all uppercase letters, all
		// lowercase letters, all digits or all symbols. "abcdef123456" passes, "abcdefghijkl"
		// fails for being all lowercase, and strings of 11 or 13 characters fail on length. A null
		// input throws inside the try and returns false.
		Pattern pattern;
		Matcher matcher;
		boolean bool = false;
		try{
			//(?![A-Z]+$)(?![a-z]+$)(?!\d+$)(?!\W+$) 匹配四項要求
			pattern = Pattern.compile("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{12}$");
			matcher = pattern.matcher(s);
			bool = matcher.matches();
		}catch(Exception e){
			bool = false;
		}
		return bool;
	}

	/**构造文件路径
	 * @param filetype 文件类型值
	 * @param name
	 * @return
	 */
	public static String buildFilePath(int filetype,String name){
		// Maps the numeric type code through getFileTypeByCode, takes that type's directory from
		// MediaStorage and appends the name and FileType.getType(); a code with no mapping uses
		// the NONE type's directory and suffix. A null name returns null rather than "".
		if(name==null) return null;
		FileType fileType = getFileTypeByCode(filetype);
		String path = MediaStorage.typeDir(fileType);
		//文件夹的路径 ：  filePath＋文件名＋文件格式
		String myPath=path+name+fileType.getType();
		KJLoger.log(logTag, "myPath = "+myPath);
		return myPath; 	
	}

	/**
	 * Characters 4 to 6 of a yyyyMMdd string; the length check asks for 8 characters even though
	 * only 6 are read.
	 */
	public static String getMonthPart(String date){
		return date != null && date.length() >= 8 ? date.substring(4, 6) : "";
	}

	/**
	 * Reads index 1 of the array; a null array or one shorter than two gives false.
	 */
	public static boolean isSecondTrue(boolean[] isBoolArr){
		return isBoolArr != null && isBoolArr.length > 1 && isBoolArr[1];
	}

	/**
	 * 设置 控件加粗
	 * @param textView 控件
	 */
	public static void applyBoldStroke(TextView textView){
		// Draws glyphs filled and outlined with a 0.8 px stroke to thicken them; the change is
		// made on the view's Paint, so it lasts until clearTextStroke or another style change.
		if(textView == null) return;
		Paint paint = textView.getPaint();
		//加粗的效果
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0.8f);
	}

	//检测是否登录，访问登录页
	public static boolean checkLoginAndRecord(Activity context, EntrancePageType logger,  String comeInKey,ButtonName act, int pos, String moduleId) {
		// Returns true only when AppConstants.loggedIn is set and accountLost is not. Otherwise it
		// either opens login with an SAModel carrying the entrance, key, button, position and
		// module for analytics, or shows the account-lost dialog, and returns false. A null
		// context returns false without either action.
		if(context==null)return false;
		if(AppConstants.loggedIn && !AppConstants.accountLost) {
			return true;
		}
		if(!AppConstants.loggedIn) {
			ActLogin.loginWithModel(context,new SAModel(logger,comeInKey,act,pos,moduleId));
		}else {
			if(AppConstants.accountLost) {
				showAccountLostDialog(context);
			}
		}
		return false;
	}

    /**
     * 删除缓存目录和数据库记录
     */
    public static void clearCache(Context context, final String fileName, final int saveType, String localCover) {
        // 在内部存储中
        FormatUtils.clearDirectory(context.getCacheDir());

        // The whole internal cache directory is cleared before the record for fileName is deleted,
        // so every cached file goes, not only this one.
        LocalDbHelper.deleteFileByName(fileName, localCover);
        KJLoger.log("debug", "存在外部存储");
        // 在外部存储中
        FormatUtils.clearDirectory(context.getExternalCacheDir());

        // 更新状态
        LocalDbHelper.updateDownloadStatus(
                DbManager.getInstance().getWritableDatabase(), fileName, saveType,
                0);
        // After the download status is reset to 0, the file URL and cover are written back for
        // fileName and saveType, and all downloading entries are marked read.
        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), fileName, saveType, localCover);
        LocalDbHelper.markAllDownloadingsRead(DbManager.getInstance().getWritableDatabase());
    }

    /**
     * 构造最终下载目标文件的路径
     *
     * @param id       文件id
     * @param fileName 文件名称
     * @return 目标文件路径
     */
    public static String buildDownloadPath(String id, String fileName) {

        // The directory comes from the extension of fileName, while the file itself is named by
        // id; e.g. id "42" with "a.epub" gives the EPUB directory + "42.epub". A fileName without
        // a dot makes the whole name the extension and uses the NONE directory. A null id gives
        // "".
        if (id == null) {
            return "";
        }

        String extension = getFileExtension(fileName);// 扩展名

        FileType fileType = getFileType(extension);

        String filePath = MediaStorage.typeDir(fileType);
        String myPath = filePath + id + extension;
        KJLoger.log(logTag, "myPath = " + myPath);
        return myPath;
    }

    /**
     * 文件分类存储的目标文件路径
     *
     * @param id
     * @param fileName
     * @param fileCategory
     * @return
     */
    public static String buildCategoryPath(String id, String fileName, FileCategory fileCategory) {
        // Same composition as buildDownloadPath, except that the directory comes from the given
        // FileCategory instead of the file type.
        if (id == null) {
            return "";
        }
        String filePath = MediaStorage.categoryDir(fileCategory);

        String extension = getFileExtension(fileName);// 后缀名

        String myPath = filePath + id + extension;
        KJLoger.log(logTag, "myPath = " + myPath);
        return myPath;
    }

    /**
     * 将yyyyMMddHHmm格式的字符串转为yyyy-MM-dd HH:mm
     */
    public static String formatDateToMinute(String date) {
        // Slices yyyyMMddHHmm; any seconds are dropped, and shorter input loses its trailing
        // parts, e.g. 10 characters give "yyyy-MM-dd HH".
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String year = date.length() >= 4 ? date.substring(0, 4) : null;
        String month = date.length() >= 6 ? date.substring(4, 6) : null;
        String day = date.length() >= 8 ? date.substring(6, 8) : null;
        String hour = date.length() >= 10 ? date.substring(8, 10) : null;
        String minute = date.length() >= 12 ? date.substring(10, 12) : null;
        return builder.append(year).append(prefixIfNotEmpty("-", month)).append(prefixIfNotEmpty("-", day))
                .append(prefixIfNotEmpty(" ", hour)).append(prefixIfNotEmpty(":", minute)).toString();
    }

    /**
     * 将yyyyMM格式的字符串转为yyyy-MM
     */
    public static String formatYearMonth(String date) {
        // A 6-character input gives "yyyy-MM"; exactly four characters give only the year.
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String year = date.length() >= 4 ? date.substring(0, 4) : null;
        String month = date.length() >= 6 ? date.substring(4, 6) : null;
        return builder.append(year).append(prefixIfNotEmpty("-", month)).toString();
    }

    /**
     * 将yyyyMMddHHmmss格式的字符串转为yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateToSecond(String date) {
        // All or nothing: unlike formatDateTimeFull, any input shorter than 14 characters returns
        // "" instead of a partial result.
        return date != null && date.length() >= 14
                ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " "
                + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14) : "";
    }

    /**
     * Null or empty arrays yield null; startActivityCompat relies on this when no request code is
     * passed.
     */
    public static <T> T getFirst(T[] items) {
        if (items != null && items.length != 0) {
            return items[0];
        }
        return null;
    }

    /**
     * Unknown codes return -1, which is not a valid resource id, so callers must check before
     * calling getString. Several codes share a label: 8 and 117, 9 and 217, and 11 and 219.
     */
    public static int getTypeNameResId(int resource) {
        int id = -1;
        switch (resource) {
            case 1:
                id = R.string.name_law;
                break;
            case 2:
                id = R.string.name_case;
                break;
            case 4:
                id = R.string.name_info;
                break;
            case 8:
                id = R.string.name_papers;
                break;
            case 7:
                id = R.string.name_book;
                break;
            case 5:
                id = R.string.name_collect_papers;
                break;
            case 6:
                id = R.string.name_series;
                break;
            case 9:
                id = R.string.name_master_plate;
                break;
            case 12:
                id = R.string.name_lawyer;
                break;
            case 13:
                id = R.string.name_author;
                break;
            case 117:
                id = R.string.name_papers;
                break;
            case 3:
                id = R.string.name_speceil_column;
                break;
            case 217:
                id = R.string.name_master_plate;
                break;
            case 11:
                id = R.string.name_av;
                break;
            case 219:
                id = R.string.name_av;
                break;
            case -1:
                id = R.string.name_all;
                break;
            case 218:
                id = R.string.name_law_office;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Text labels for the codes of getTypeNameResId plus 10, 17, 239 and 240. The two maps differ
     * in places: here 11 and 219 get different labels, while getTypeNameResId maps both to one
     * resource. Unknown codes give "".
     */
    public static String getTypeName(int resource) {
        String typeName = "";
        switch (resource) {
            case 1:
                typeName = "法规";
                break;
            case 2:
                typeName = "案例";
                break;
            case 3:
                typeName = "课程";
                break;
            case 4:
                typeName = "观点";
                break;
            case 5:
                typeName = "集刊";
                break;
            case 6:
                typeName = "系列";
                break;
            case 8:
                typeName = "论文";
                break;
            case 7:
                typeName = "图书";
                break;
            case 240:
                typeName = "发现";
                break;
            case 10:
                typeName = "刊物";
                break;
            case 239:
                typeName = "法例";
                break;
            case 9:
                typeName = "范本";
                break;
            case 12:
                typeName = "律师";
                break;
            case 13:
                typeName = "作者";
                break;
            case 117:
                typeName = "论文";
                break;
            case 17:
                typeName = "范源";
                break;
            case 217:
                typeName = "范本";
                break;
            case 11:
                typeName = "音频";
                break;
            case 219:
                typeName = "视频";
                break;
            case 218:
                typeName = "律所";
                break;
            case -1:
                typeName = "全部";
                break;
            default:
                typeName = "";
                break;
        }

        return typeName;
    }

    /**
     * Sets the same drawable as placeholder, error and fallback and turns off animation on the
     * passed options, mutating and returning that same object. Codes 4 and 237 share one cover,
     * and an unknown code leaves the resource at 0, meaning no drawable.
     */
    public static final RequestOptions applyPlaceholder(int type, RequestOptions requestOptions, ImageView.ScaleType... scaleTypes) {
        int placeholderRes = 0;
        switch (type) {
            case 3:
                placeholderRes = R.mipmap.column_default;
                break;
            case 4:
            case 237:
                placeholderRes = R.mipmap.img_cover_kanfa;
                break;
            case 7:
                placeholderRes = R.mipmap.img_cover_tushu;
                break;
            case 13:
                placeholderRes = R.mipmap.ic_default_headportrait;
                break;
            case 18:
                placeholderRes = R.mipmap.mine_default_head;
                break;
            case 238:
                placeholderRes = R.mipmap.img_cover_ad;
                break;
            default:
                break;
        }

        requestOptions.placeholder(placeholderRes).error(placeholderRes).dontAnimate().fallback(placeholderRes);
        return requestOptions;
    }

    /**
     * 拼接商品标题，超出宽度时截断
     *
     * @param titleView    显示控件
     * @param prefix  前缀
     * @param suffix   后缀
     * @param maxWidth      最大宽度，为0时取控件宽度
     * @param goodsList     商品列表
     * @param trimSuffix 超出时是否去掉后缀两边空白
     * @return
     */
    public static String buildEllipsizedTitle(TextView titleView, String prefix, String suffix, int maxWidth, List<Goods> goodsList, boolean trimSuffix) {
        // A null or empty goods list returns "" before the view is touched; a null goods entry or
        // title anywhere in the loop also returns "".
        if (goodsList == null || goodsList.size() == 0) {
            return "";
        }
        // The view is made visible because its width and Paint are used below; a maxWidth of 0
        // borrows getWidth(), which is 0 before the first layout.
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
        }
        KJLoger.log(logTag, "parntLenth = " + maxWidth);
        if (maxWidth == 0) {
            maxWidth = titleView.getWidth();
        }

        Paint paint = titleView.getPaint();

        float fromWidth = paint.measureText(prefix);
        float toWidth = paint.measureText(suffix);
        // Space left for the titles after the prefix and suffix widths are taken out.
        float realMaxWidth = maxWidth - fromWidth - toWidth;

        boolean isOverLength = false;
        String textToShow = "";
        String textAll = "";

        for (int i = 0; i < goodsList.size(); i++) {
            Goods goods = goodsList.get(i);
            if (goods == null || goods.getTitleCn() == null) {
                return "";
            }
            // If the first title alone is too wide, it is cut with truncateToWidth and returned
            // with the suffix, and no other title is considered.
            if (i == 0) {
                String titleLonger = goods.getTitleCn();
                if (isTextOverWidth(titleView, titleLonger, realMaxWidth)) {
                    KJLoger.log(logTag, "isNameOversize");
                    return prefix + truncateToWidth(titleView, goods.getTitleCn(), realMaxWidth) + suffix;
                }
            }
            // Titles are joined with "、", giving "A" and then "A、B". Example: prefix 20 px, suffix
            // 30 px, maxWidth 200, each title 60 px and "、" 10 px. "A、B" needs 130 + 50 = 180 and
            // fits, "A、B、C" needs 250 and overflows, so the result is prefix + "A、B" + suffix.
            textAll = appendEnumComma(textAll);
            textAll += goods.getTitleCn();
            float textAllWidth = paint.measureText(textAll);//不加后缀的长度
            KJLoger.log(logTag, "字width = " + textAllWidth);
            if (textAllWidth + fromWidth + toWidth > maxWidth) {
                isOverLength = true;
                break;
            } else {
                textToShow = textAll;
            }
        }
        // When everything fits, the suffix is left out entirely; when titles were cut, it is
        // appended, trimmed first if trimSuffix is set.
        if (isOverLength && trimSuffix) {
            suffix = suffix.trim();
        }
        return prefix + textToShow + valueIfEnabled(isOverLength, suffix);
    }

    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    public static boolean isWifiConnected(Context context)
    {
        // Only the active network is checked, so Wi-Fi that is connected but not the default
        // network reports false.
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();

        return null != networkInfo
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 检测WiFi是否可用，使用NetworkInfo
     *
     * @param context
     * @return
     */
    public static boolean isWifiAvailable(Context context) {
        // isAvailable means a Wi-Fi connection is possible, not that one is established; compare
        // isWifiConnected, which requires Wi-Fi to be the active network.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                return info.isAvailable();
            }
        }

        return false;
    }

    /**
     * 设置tablayout各tab两边的间距
     *
     * @param tabs    tab控件
     * @param context  上下文
     * @param left    左边空白
     * @param right   右边空白
     */
    public static void setTabIndicatorPadding(final TabLayout tabs, Context context,float left, float right) {
        // Reaches TabLayout's private slidingTabIndicator field by reflection; if no field has
        // that name, the method returns and nothing changes.
        LinearLayout tabIndicatorLayout = null;

        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip == null) {
            return;
        }

        tabStrip.setAccessible(true);

        try {
            tabIndicatorLayout = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // left and right are in 750-wide design units and are converted with widthScaleToPx; e.g.
        // 20 on a 1080-px screen gives 28 px.
        int leftPx = widthScaleToPx(context,left);
        int rightPx = widthScaleToPx(context,right);

        KJLoger.log(logTag,"left = "+leftPx);
        for (int i = 0; i < tabIndicatorLayout.getChildCount(); i++) {
            View tabView = tabIndicatorLayout.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
            // Each tab gets width 0 with weight 1, so all tabs share the strip equally once the
            // margins are taken out.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.leftMargin = leftPx;
            params.rightMargin = rightPx;
            tabView.setLayoutParams(params);

            tabView.invalidate();
        }
    }

    /**
     * 调整Tablayout的间距
     *
     * @param tabs    tab控件
     * @param context  上下文
     * @param left    左边空白
     * @param right   右边空白
     * @param padding 文字左右内边距
     */
    public static void adjustTabWidths(final TabLayout tabs, Context context, float left, float right, float padding) {
        // Posted so it runs after the tabs have been laid out, when getWidth on each tab's text
        // view can return its real size.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的第一个子控件
                    LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);

                    // All three sizes use the 750-wide design scale.
                    int leftPx = widthScaleToPx(context,left);
                    int rightPx = widthScaleToPx(context,right);
                    int paddingPx = widthScaleToPx(context,padding);

                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        //拿到tabView的textView属性
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        if(textViewField==null){
                            return;
                        }
                        textViewField.setAccessible(true);

                        TextView mTextView = (TextView) textViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);

                        //计算文字的实际宽度
                        int width = 0;
                        // With padding, the text is forced onto one line and measured
                        // unconstrained (measure(0, 0) passes UNSPECIFIED), which gives the
                        // natural text width plus padding; without padding the laid-out width is
                        // used.
                        if(paddingPx>0){
                            mTextView.setSingleLine();
                            mTextView.setPadding(paddingPx,0,paddingPx,0);
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }else{
                            width = mTextView.getWidth();
                        }
                        // A tab that has not been laid out reports 0, so it is measured
                        // unconstrained as a fallback.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                            KJLoger.log(getLogTag(), "width2 = " + width);
                        }
                        //设置tab宽度和左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The tab's width is set to the text width, so tabs hug their labels
                        // instead of sharing the strip evenly.
                        params.width = width;
                        params.leftMargin = leftPx;
                        params.rightMargin = rightPx;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否处于登录状态
     *
     * @param context 上下文
     * @return false，未登录
     */
    public static boolean requireLogin(Context context) {
        // This returns true only when loggedIn is set and accountLost is not. Every other state
        // returns false after starting login or showing a dialog.
        if (AppConstants.loggedIn && !AppConstants.accountLost) {
            return true;
        }

        // When loggedIn is false, the login screen opens no matter what accountLost holds.
        if (!AppConstants.loggedIn) {
            // Passing null to loginWithModel starts login without an analytics model, unlike
            // checkLoginAndRecord.
            ActLogin.loginWithModel(context, null);
        } else if (AppConstants.accountLost) {
            showAccountLostDialog(context);
        }
        return false;
    }

    /**
     * 是否处于登录状态
     *
     * @param context 上下文
     * @return false，未登录
     */
    public static boolean requireLoginWithParams(Context context, LoginParams loginParams) {
        // Same gate as requireLogin, but a logged-out user is sent to the one-key login flow with
        // the given params.
        if (AppConstants.loggedIn && !AppConstants.accountLost) {
            return true;
        }

        if (!AppConstants.loggedIn) {
            ActLogin.startOneKeyLogin(context, loginParams);
        } else if (AppConstants.accountLost) {
            showAccountLostDialog(context);
        }
        return false;
    }

    /**
     * 引用缩放切图，减少占用内存
     *
     * @param context 上下文
     * @param resId  资源ID
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmapResource(Context context, int resId, int reqWidth, int reqHeight) {
        // Two-pass decode: the first pass only fills outWidth and outHeight without allocating
        // pixels, the sample size is derived from them, and the second decode loads the reduced
        // image.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Example: a 4000×3000 resource with a 1000×1000 target gives ratios 4 and 3 and a sample
        // size of 3; the decoder rounds values that are not powers of two down, so it decodes
        // about 2000×1500.
        options.inSampleSize = calculateInSampleSize(reqWidth, reqHeight, options);
        //读取缩略图到内存中
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * 引用缩放切图，减少占用内存
     *
     * @param data 资源字节数组
     * @param inSampleSize 缩放量
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmapBytes(byte[] data, int inSampleSize) {

        // inSampleSize is used exactly as the caller gives it: 2 halves each dimension and 4
        // quarters it.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, ops);
        //inSampleSize代表缩放比例
        ops.inSampleSize = inSampleSize;
        ops.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, ops);
    }

    /**
     * 0 is never a valid resource id, so it is treated as nothing to show and the current image is
     * kept.
     */
    public static void setImageResourceIfValid(ImageView imageView, int resId) {
        if (imageView == null || resId == 0) {
            return;
        }
        imageView.setImageResource(resId);
    }

    public static void resetTextStyle(TextView textView, int style) {
    }

    /**
     * Renders the HTML markup into the view; a null view is ignored.
     */
    public static void setHtmlText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(Html.fromHtml(text));
    }

    /**
     * Same technique as applyBoldStroke, with a stroke width in pixels chosen by the caller.
     */
    public static void setTextStrokeWidth(TextView textView, float width) {
        if (textView == null) {
            return;
        }
        Paint paint = textView.getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(width);
    }

    /**
     * Resets the Paint to plain fill with no stroke, undoing applyBoldStroke and
     * setTextStrokeWidth.
     */
    public static void clearTextStroke(TextView textView) {
        if (textView == null) {
            return;
        }
        Paint paint = textView.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
    }

    /**
     * Returns "" for a null context or when the lookup of the app's own package fails.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Presence is inferred from getPackageInfo not throwing NameNotFoundException; on Android 11
     * and later the answer also depends on the app's package visibility.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Uses the int versionCode field; 0 comes back for a null context or a failed lookup.
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }

        int versionCode = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 停止后台下载服务
     *
     * @param context 上下文
     */
    public static void stopDownloadService(Context context) {
        // The stop broadcast is sent only when DownloadService is running and
        // DownloadConstants.downloadingFiles is non-empty; the service itself is not stopped here.
        if (MyUtil.isServiceRunning(context, DownloadService.class.getName())) {
            if (DownloadConstants.downloadingFiles.size() > 0) {
                Intent intent = new Intent("ACTION_STOP_ALL");
                sendAppBroadcast(context, intent);
            }
        }
    }

    /**
     * 只保留已下载或满足条件的书籍
     */
    public static List<Book> getRealList(List<Book> list, int type) {
        // Type 6 is queried as type 7. A book is kept when its download status is 2 or
        // isBookAvailable holds (read or ordered), and the input order is preserved.
        List<Book> realList = new ArrayList<>();
        int queryType = type == 6 ? 7 : type;
        KJLoger.log(logTag, "--getRealList--type=" + type);
        for (int i = 0; i < list.size(); i++) {
            Book book = list.get(i);
            if (LocalDbHelper.queryDownloadStatus(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                    book.getTitleCn(), "" + book.getId(), queryType) == 2 || isBookAvailable(book)) {
                realList.add(book);
            }
        }
        return realList;
    }

    public static void showPrompt(Context context, String text, int code) {
        // Builds enabled params carrying the code and text and shows prompt type 1 through the
        // PromptManager singleton.
        PromptManager.Params params = new PromptManager.Params();
        params.code = code;
        params.text = text;
        params.enabled = true;
        PromptManager.getInstance().show(context, 1, params);
    }

    /**
     * 清除图片缓存，磁盘缓存需在子线程清除
     */
    public static void clearImageCache(Context context) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        try {
            // On the main thread, the disk cache is cleared on a new thread and the memory cache
            // right here; from a background thread only the disk cache is cleared and the memory
            // cache is left as it is.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.get(context).clearDiskCache();
                    }
                }).start();
                ImageLoader.get(context).clearMemory();
            } else {
                ImageLoader.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares class names against getRunningServices; on Android 8 and later that call returns
     * only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        if (context == null) {
            return false;
        }

        ActivityManager manager = null;

        manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each string of the R.array.hot array becomes a TypeItem that carries only a name; a null
     * context gives null rather than an empty list.
     */
    public static List<TypeItem> getHotTypeItems(Context context) {
        if (context == null) {
            return null;
        }

        List<TypeItem> list = new ArrayList<>();
        String[] hots = context.getResources().getStringArray(R.array.hot);
        for (int i = 0; i < hots.length; i++) {
            TypeItem typeItem = new TypeItem();
            typeItem.setName(hots[i]);
            list.add(typeItem);
        }
        return list;
    }

    /**
     * 获取图片加载参数
     *
     * @param type       类型
     * @param isList     是否使用列表参数
     * @param signature  签名
     * @param scaleTypes 缩放方式
     * @return
     */
    public static final RequestOptions buildRequestOptions(int type, boolean isList, String signature, ImageView.ScaleType... scaleTypes) {

        // List requests share listImageOptions; a non-empty signature is set on that shared
        // instance and stays there for later list requests that pass none.
        RequestOptions requestOptions = null;
        if (isList) {
            if (listImageOptions == null) {
                listImageOptions = new RequestOptions();
            }
            if(signature!=null&&!signature.isEmpty()){
                listImageOptions.signature(new ObjectKey(signature));
            }
            requestOptions = listImageOptions;
        } else {
            // Non-list requests share defaultRequestOptions, which never gets a signature in this
            // method.
            if (defaultRequestOptions == null) {
                defaultRequestOptions = new RequestOptions();
            }
            requestOptions = defaultRequestOptions;
        }
        // The placeholder step mutates the shared instance, so options already returned to one
        // caller change when the next caller asks for another type.
        requestOptions = applyPlaceholder(type, requestOptions, scaleTypes);

        return requestOptions;
    }

    /**
     * 根据配置显示活动标语
     */
    public static void judgeActivityInfos(Context context, int type, TextView sloganView, View activityView, Boolean... flags) {
        // With SHOW_ACTIVITY set, the activity view is shown and the slogan is chosen by type: 6
        // and 7 get the book slogan, 8 and 117 the article slogan, and other types leave the
        // slogan view unchanged.
        KJLoger.log(logTag, "judgeActivityInfos  type = " + type);
        if (UserInfoPrefs.getBoolean(context, "SHOW_ACTIVITY", false)) {
            setVisibilityIfChanged(activityView, View.VISIBLE);
            if (type != 6 && type != 7) {
                if (type == 8 || type == 117) {
                    setTextSafe(sloganView, UserInfoPrefs.getString(context, "ACTIVITY_ARTICLE_SLOGAN"));
                }
            } else {
                setTextSafe(sloganView, UserInfoPrefs.getString(context, "ACTIVITY_BOOK_SLOGAN"));
            }
        } else if (flags != null && flags.length > 0) {
            // Passing any flag, even Boolean.FALSE, selects GONE; with no flags the view becomes
            // INVISIBLE and keeps its space.
            setVisibilityIfChanged(activityView, View.GONE);
        } else {
            setVisibilityIfChanged(activityView, View.INVISIBLE);
        }
    }

    /**
     * 判断char是否为字母
     *
     * @param c char
     * @return true，为字母
     */
    public static boolean isLetter(char c) {
        // ASCII letters only; accented or CJK letters return false.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * 是否以1开头的手机号
     */
    public static boolean isValidPhone(String phone) {
        // Only checks that the text is non-empty and starts with "1", so "1abc" passes;
        // isPhoneNumber does the full 11-digit check.
        if (isEmptyValue(phone)) {
            return false;
        }
        if (phone.length() < 1) {
            return false;
        } else if (!phone.startsWith("1")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Length 15 to 18 with only digits or uppercase letters; a lowercase "x" fails, and no check
     * character is verified here.
     */
    public static boolean isValidIdCode(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) return false;
        return cardNumber.length() <= 18 && cardNumber.length() >= 15 && Pattern.compile("^[0-9A-Z]+$").matcher(cardNumber).matches();
    }

    /**
     * Requires 6 to 16 non-whitespace characters that are not all from a single class, so "abc123"
     * passes while "abcdef" and "123456" fail. A null input throws inside the try and leaves the
     * result false.
     */
    public static boolean isValidPassword(String str) {
        boolean isMatched = false;
        try {
            Pattern pattern = Pattern.compile("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,16}$");

            Matcher matcher = pattern.matcher(str);

            if (matcher.matches()) {
                isMatched = true;
            }
        } catch (Exception e) {

        }
        return isMatched;
    }

    /**
     * 计算图片采样率
     *
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     * @return 缩放量
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        //原图片的宽度和高度
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        // Nothing is reduced unless at least one side is larger than requested.
        if (width > reqWidth || height > reqHeight) {
            //计算出实际宽度和目标宽度的比率
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // The smaller of the two rounded ratios wins. Example: 2000×500 with a 1000×1000
            // target gives round(2.0) = 2 and round(0.5) = 1, so the sample size is 1.
            inSampleSize = Math.min(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    /**
     * designWidth and designHeight are pixels on the 750-wide design; the width is scaled to the
     * screen and the height keeps the design ratio. Example on a 1080-px screen: 750×300 gives
     * width 1080 and height 1080 × 300 / 750 = 432. Only the layout height is set, and the scaled
     * height is returned.
     */
    public static int setViewHeightByRatio(Activity context, View child, int designWidth//效果图宽度px
            , int designHeight) {//效果图高度px

        if (child == null) {
            return 0;
        }

        int p_width = widthScaleToPx(context, designWidth);//等比例转化后的宽度

        //此为最终想要设置的高度
        int childHeight = p_width * designHeight / designWidth;

        if (childHeight > 0) {
            //设置孩子的高度
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // LayoutParams is changed in place without requestLayout, so the new height takes
            // effect on the next layout pass.
            params.height = childHeight;
        }
        return childHeight;
    }

    /**
     * Html解析
     *
     * @param entities
     * @return
     */
    public static String unescapeHtmlEntities(String entities) {
        // Only the × and ” entities are handled, the latter becoming a straight double quote;
        // everything else passes through, and null gives "".
        if (entities == null) {
            return "";
        }
        if (entities.contains("&times;")) {
            entities = entities.replaceAll("&times;", "×");
        }
        return entities.contains("&rdquo;") ? entities.replaceAll("&rdquo;", "\"") : entities;
    }

    /**
     * 可省略的TextView控件
     *
     * @param textView
     * @param maxLine
     * @param text
     */
    public static void setTruncatedText(final TextView textView, final int maxLine, final String text) {
        // A null view or null text does nothing.
        if (null != textView && null != text) {
            String m = Build.MODEL;
            // The condition reduces to Build.MODEL containing the checked token; only those
            // devices get manual truncation, and every other device just sets the text.
            if (null != m && (null == m || m.contains("OPPO"))) {
                textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        textView.setText(text);
                        if (textView.getLineCount() > maxLine) {
                            int endIndex = textView.getLayout().getLineEnd(maxLine - 1) - 3;
                            String overlay = text.subSequence(0, endIndex) + "...";
                            textView.setText(overlay);
                        } else
                            MyUtil.removeLayoutListener(textView.getViewTreeObserver(), this);
                    }
                });
            } else
                textView.setText(text);
        }
    }

    /**
     * Copies a string resource through the legacy ClipboardManager.setText and then shows a
     * confirmation toast.
     */
    public static void copyResourceText(Context context, int resourceId) {
        if (null == context) return;
// 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(context.getString(resourceId));
        showToastOnMain(context, "复制成功");
    }

    /**
     * Leading and trailing whitespace is trimmed before copying; the text must not be null.
     */
    public static void copyText(Context context, String what) {
        if (null == context) return;
// 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(what.trim());
        showToastOnMain(context, "复制成功");
    }

    /**
     * Returns true as soon as any character is flagged by isIllegalXmlChar.
     */
    public static boolean containsIllegalXmlChar(String data) {
        char curChar[] = data.toCharArray();
        for (int i = 0; i < curChar.length; i++) {
            if (isIllegalXmlChar(curChar[i])) {
                return true;
            }
        }
        return false;
    }

    //显示省略号(如果需要)
    public static String ellipsizeTextView(TextView textView, String content, float maxWidth) {
        // Returns the original content when it fits, otherwise a prefix of the original plus
        // "..."; widths are measured on the normalized text.
        if (null == textView) return "";
        String expectedText = content;
        Paint p = textView.getPaint();
        char[] szStr = formatParentheses(content).toCharArray();
        float sumWidth = 0;
        int i = 0;
        for (i = 0; i < szStr.length; i++) {
            String curStr = szStr[i] + "";
            float textWidth = p.measureText(curStr);
            sumWidth += textWidth;
            // On overflow at index i, i steps back once here.
            if (sumWidth > maxWidth) {
                if (i > 0) i--;
                break;
            }
        }
        // 全部放得下时不截断
        if (i == szStr.length) i = 0;
        // It steps back once more here, so the kept prefix ends two characters before the
        // overflowing index. Example: 10-px characters with maxWidth 35 overflow at i = 3, leaving
        // i = 1, so the result is the first character plus "...". If the first character alone
        // overflows, i stays 0 and the text is returned unchanged.
        if (i > 0 && i < content.length()) {
            i--;
            expectedText = content.substring(0, i) + "...";
        }
        return expectedText;
    }

    //显示省略号(如果需要),这个最终也许会显示不下...
    public static String ellipsizeByPaint(Paint p, String content, float maxWidth) {
        // Same scan as ellipsizeTextView but with a single step back, so an overflow at index 3
        // keeps two characters.
        if (null == p) return "";
        String expectedText = content;
        char[] szStr = formatParentheses(content).toCharArray();
        float sumWidth = 0;
        int i = 0;
        for (i = 0; i < szStr.length; i++) {
            String curStr = szStr[i] + "";
            float textWidth = p.measureText(curStr);
            sumWidth += textWidth;
            if (sumWidth > maxWidth) {
                if (i > 0) i--;
                break;
            }
        }
        // 全部放得下时不截断
        if (i == szStr.length) i = 0;
        if (i > 0 && i < content.length())
            expectedText = content.substring(0, i) + "...";
        return expectedText;
    }

    //显示省略号(如果需要),至少会显示...
    public static String ellipsizeTextFit(TextView textView, String content, float maxWidth) {
        // Reserves the width of "..." only when findBreakIndex reports an overflow, then looks for
        // the first character that passes the reduced width and cuts there. It returns "" when the
        // text fits without cutting, when even the first character does not fit, and when the
        // reduced width is negative.
        if (null == textView) return "";
        String expectedText = content;
        Paint p = textView.getPaint();
        char[] szStr = formatParentheses(content).toCharArray();
        float sumWidth = 0;
        float reservedFrameWidth = p.measureText("...");
        int i = 0;
        boolean needOverlay = false;
        int like = findBreakIndex(textView, content, maxWidth);
        if (like != -1) maxWidth -= reservedFrameWidth;
        if (maxWidth < 0) return "";
        // Example: 10-px characters, "..." of 12 px, maxWidth 50 and eight characters.
        // findBreakIndex gives 5, the width drops to 38 and the sum passes 38 at index 3, so the
        // result is the first three characters plus "...".
        if (like != -1) {
            for (i = 0; i < szStr.length; i++) {
                String curStr = szStr[i] + "";
                float textWidth = p.measureText(curStr);
                sumWidth += textWidth;
                if (sumWidth > maxWidth) {
                    needOverlay = true;
                    break;
                }
            }
            if (!needOverlay) i = 0;
        }
        if (0 == i) return "";
        if (needOverlay)
            expectedText = content.substring(0, i) + "...";
        return expectedText;
    }

    /**
     * 0 hides the badge; counts above 99 show "99+" at 7 sp, and others show the number at 11 sp.
     * Negative counts are shown as given.
     */
    public static void setBadgeCount(TextView tv, int count) {
        if (null == tv) return;
        if (0 == count) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);
        if (count > 99)  {
            tv.setTextSize(7);
            tv.setText("99+");
        }
        else {
            tv.setTextSize(11);
            tv.setText(count + "");
        }
    }

    /**
     * The placeholder argument is the type code that applyPlaceholder switches on, not a drawable
     * id, and the shared non-list options are used.
     */
    public static final RequestOptions getImageOptions(int placeholder, ImageView.ScaleType... types) {
        return buildRequestOptions(placeholder, false, null, types);
    }

    /**
     * The circle flag selects the shared list options. The stored "image_time" string becomes the
     * signature, so a new value gives the images new cache keys. A null context gives null.
     */
    public static final RequestOptions getCachedImageOptions(Context context, int placeholder, boolean circle, ImageView.ScaleType... types) {
        if (null == context) return null;
        return buildRequestOptions(placeholder, circle, PreferenceHelper.readString(context, "UserInfo", "image_time"), types);
    }

    // 按750x1334的设计稿比例设置宽高，-1表示占满屏幕
    public static void applyScaledLayoutParams(Activity activity, View view, int width, int height, int parentType, int defaultWidth, int defaultHeight) {
        // Sizes are in 750×1334 design pixels. parentType must match the parent layout (1 Linear,
        // 2 Relative, otherwise Frame) because the params class is chosen from it.
        if (null == view) {
            KJLoger.log(logTag, "该view为空");
            return;
        }
        ViewGroup.MarginLayoutParams params;
        if (parentType == 1) {
            params = new LinearLayout.LayoutParams(defaultWidth, defaultHeight);
        } else if (parentType == 2) {
            params = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
        } else {
            params = new FrameLayout.LayoutParams(defaultWidth, defaultHeight);
        }
        // Positive widths scale with the screen width, e.g. 375 on 1080 px gives 540; -1 takes the
        // full width, and 0, -2 and other values keep defaultWidth.
        if (width > 0) {
            double screenWidth = DensityUtils.getScreenW(activity);
            params.width = (int) (screenWidth * (width / 750.0));
        } else if (width == -1) {
            params.width = DensityUtils.getScreenW(activity);
        }
        // Heights scale with getScreenHeight, the real height including system bars, e.g. 667 on a
        // 2400-px screen gives 1200.
        if (height > 0) {
            double screenHeight = getScreenHeight(activity);
            params.height = (int) (screenHeight * (height / 1334.0));
        } else if (height == -1) {
            params.height = getScreenHeight(activity);
        }
        view.setLayoutParams(params);
    }

    /**
     * Non-positive sizes leave that dimension unchanged. The width uses the 750-wide scale and the
     * height the 1334-high scale, and the params are changed in place without a layout request.
     */
    public static void setViewSizeFloat(Context context, View view, float width, float height) {
        if (null == view) return;
        if (width > 0) view.getLayoutParams().width = widthScaleToPx(context, width);
        if (height > 0) view.getLayoutParams().height = heightScaleToPx(context, height);
    }

    /**
     * Int twin of setViewSizeFloat. When the first argument is typed as Activity, Java picks
     * setViewSize(Activity, …) instead, which takes raw pixels and does not scale.
     */
    public static void setViewSize(Context context, View view, int width, int height) {
        if (null == view) return;
        if (width > 0) view.getLayoutParams().width = widthScaleToPx(context, width);
        if (height > 0) view.getLayoutParams().height = heightScaleToPx(context, height);
    }

    // 按750x1334的设计稿比例设置宽高，-1表示占满屏幕
    public static void applyScaledLayout(Context context, View view, int width, int height, int parentType) {
        // Like applyScaledLayoutParams, but with MATCH_PARENT defaults. For a Relative parent,
        // width -2 gives a WRAP_CONTENT width; for other parents -2 becomes MATCH_PARENT. The new
        // params replace the old ones, so any earlier margins are lost.
        if (null == view) {
            KJLoger.log(logTag, "该view为空");
            return;
        }
        ViewGroup.MarginLayoutParams params;
        if (parentType == 1) {
            params = new LinearLayout.LayoutParams(-1, -1);
        } else if (parentType == 2) {
            if (width == -2) {
                params = new RelativeLayout.LayoutParams(-2, -1);
            } else {
                params = new RelativeLayout.LayoutParams(-1, -1);
            }
        } else {
            params = new FrameLayout.LayoutParams(-1, -1);
        }
        if (width > 0) {
            double screenWidth = DensityUtils.getScreenW(context);
            params.width = (int) (screenWidth * (width / 750.0));
        } else if (width == -1) {
            params.width = DensityUtils.getScreenW(context);
        }
        if (height > 0) {
            double screenHeight = getScreenHeight(context);
            params.height = (int) (screenHeight * (height / 1334.0));
        } else if (height == -1) {
            params.height = getScreenHeight(context);
        }
        view.setLayoutParams(params);
    }

    /**
     * Builds the intent and starts it at once (justCreate false).
     */
    public static Intent createIntent(Context context, int type, String args1, String args2, String preUrl, String preUrlType, boolean isHTProduct) {
        return createJumpIntent(context, type, args1, args2, preUrl, preUrlType, isHTProduct, false);
    }

    /**
     * Each screen case fills the same extras, putting args1 under authorId, id and bookId and
     * args2 under bookName and title, so the target finds them under whichever key it reads. With
     * justCreate the intent is returned before starting. Unknown types return an empty intent,
     * which startActivityCompat refuses because it has no component.
     */
    public static Intent createJumpIntent(Context context, int type, String args1, String args2, String preUrl, String preUrlType, boolean isHTProduct, boolean justCreate) {
        KJLoger.log(logTag, "type = " + type);
        Intent intent = new Intent();
        switch (type) {
            case 13:
                //作者详情
                intent.setClass(context, ActAuthorDetail.class);
                intent.putExtra("type", type);
                intent.putExtra("authorId", args1);
                intent.putExtra("id", args1);
                intent.putExtra("bookId", args1);
                intent.putExtra("bookName", args2);
                intent.putExtra("title", args2);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("preUrlType", preUrlType);
                intent.putExtra("isHPProduct", isHTProduct);
                intent.putExtra("isHPTrans", isHTProduct);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;
            // Types 1 and 2 share the case detail screen through fall-through.
            case 1:
                //案例详情
            case 2:
                intent.setClass(context, ActCaseDetail.class);
                intent.putExtra("type", type);
                intent.putExtra("authorId", args1);
                intent.putExtra("id", args1);
                intent.putExtra("bookId", args1);
                intent.putExtra("bookName", args2);
                intent.putExtra("title", args2);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("preUrlType", preUrlType);
                intent.putExtra("isHPProduct", isHTProduct);
                intent.putExtra("isHPTrans", isHTProduct);

                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;

            // Types 5 and 6 share the list screen, and 7 to 10 below share the book detail screen.
            case 5:
                //书籍列表
            case 6:
                //丛书列表
                intent.setClass(context, ActBookDetailList.class);
                intent.putExtra("type", type);
                intent.putExtra("authorId", args1);
                intent.putExtra("id", args1);
                intent.putExtra("bookId", args1);
                intent.putExtra("bookName", args2);
                intent.putExtra("title", args2);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("preUrlType", preUrlType);
                intent.putExtra("isHPTrans", isHTProduct);
                intent.putExtra("isHPProduct", isHTProduct);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;

            case 7:
            case 8:
            case 9:
            case 10:
                //书籍详情
                intent.setClass(context, ActBookDetail.class);
                intent.putExtra("type", type);
                intent.putExtra("authorId", args1);
                intent.putExtra("id", args1);
                intent.putExtra("bookId", args1);
                intent.putExtra("bookName", args2);
                intent.putExtra("title", args2);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("preUrlType", preUrlType);
                intent.putExtra("isHPTrans", isHTProduct);
                intent.putExtra("isHPProduct", isHTProduct);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;
            case 3:
                //栏目详情
                intent.setClass(context, ActColumDetail.class);
                intent.putExtra("type", type);
                intent.putExtra("authorId", args1);
                intent.putExtra("id", args1);
                intent.putExtra("bookId", args1);
                intent.putExtra("bookName", args2);
                intent.putExtra("title", args2);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("preUrlType", preUrlType);
                intent.putExtra("isHPProduct", isHTProduct);
                intent.putExtra("isHPTrans", isHTProduct);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;
            case 4:
                //资讯详情
                intent.setClass(context, ActInfoDetail.class);
                // Only the info screen also receives fromOthers.
                intent.putExtra("fromOthers", isHTProduct);
                intent.putExtra("type", type);
                intent.putExtra("authorId", args1);
                intent.putExtra("id", args1);
                intent.putExtra("bookId", args1);
                intent.putExtra("bookName", args2);
                intent.putExtra("title", args2);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("preUrlType", preUrlType);
                intent.putExtra("isHPProduct", isHTProduct);
                intent.putExtra("isHPTrans", isHTProduct);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;
            case 17:
                //原创详情界面
                intent.setClass(context, ActOriginDetail.class);
                intent.putExtra("type", type);
                intent.putExtra("authorId", args1);
                intent.putExtra("id", args1);
                intent.putExtra("bookId", args1);
                intent.putExtra("bookName", args2);
                intent.putExtra("title", args2);
                intent.putExtra("preUrl", preUrl);
                intent.putExtra("preUrlType", preUrlType);
                intent.putExtra("isHPProduct", isHTProduct);
                intent.putExtra("isHPTrans", isHTProduct);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;
            case 99:
                intent.setClass(context, ActUserControl.class);
                // Type 99 opens the user control screen with its own type value 2 and no other
                // extras.
                intent.putExtra("type", 2);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;
            case 27:
                //跳转到H5界面
                AppConstants.currentToken = "" + PreferenceHelper.readString(context, "UserInfo", "TOKEN");
                // The token is reloaded from preferences first. "?" is inserted only when args1
                // has no query yet: "a/b" becomes "a/b?&token=T&app=true" and "a/b?x=1" becomes
                // "a/b?x=1&token=T&app=true". args1 must not be null.
                String url = !args1.contains("?") ? "?" : "";
                url = String.format("%s%s&token=%s&app=true", args1, url, AppConstants.currentToken);
                return ActH5Detail.buildLaunchIntent(context, args2, url, justCreate);
            case 98:
                //跳转到活动H5专有界面
                AppConstants.currentToken = "" + PreferenceHelper.readString(context, "UserInfo", "TOKEN");
                // args1 is placed between the activity base URL and "&token=..." with no separator
                // added.
                url = String.format("%s%s&token=%s&app=true", ApiUrls.ACTIVITY_URL, args1, AppConstants.currentToken);
                return ActH5Detail.buildLaunchIntent(context, "活动详情", url, justCreate);
            default:
                break;
        }
        return intent;
    }

    /**
     * Codes 1, 2 and 4 only set changeTo and childPosition, with no component class. Such an
     * intent is usable only with justCreate, because startActivityCompat does not start an intent
     * without a component. Example: code 2 gives changeTo 1 and childPosition 1. Codes 7, 8 and 9
     * open the book list with types 7, 117 and 217.
     */
    public static Intent createBookListIntent(Context context, int fromUI, boolean justCreate) {
        KJLoger.log(logTag, "type = " + fromUI);
        Intent intent = new Intent();
        int changeTo = -1;
        int childPosition = -1;
        Class targetClass = null;
        switch (fromUI) {
            case 1:
                changeTo = 1;
                childPosition = 0;
                break;
            case 6:
                //法律丛书
                targetClass = ActSeriesList.class;
                break;
            case 4:
                changeTo = 2;
                childPosition = 0;
                break;
            case 3:
                //电子资料的
                intent.putExtra("type", 3);
                targetClass = ActMaterialList.class;
                break;
            case 2:
                childPosition = 1;
                changeTo = 1;
                break;
            case 7:
                intent.putExtra("type", 7);
                intent.putExtra("isBook", true);
                targetClass = ActBookList.class;
                break;
            case 8:
                intent.putExtra("type", 117);
                intent.putExtra("isBook", true);
                targetClass = ActBookList.class;
                break;
            case 9:
                intent.putExtra("type", 217);
                intent.putExtra("isBook", true);
                targetClass = ActBookList.class;
                break;
            default:
                break;
        }
        KJLoger.log(logTag, " changeTo= " + changeTo);
        KJLoger.log(logTag, " childPosition= " + childPosition);
        // changeTo stays -1 for every code that has a target class, so these extras are added only
        // for codes 1, 2 and 4.
        if (changeTo >= 0) {
            intent.putExtra("changeTo", changeTo);
            intent.putExtra("childPosition", childPosition);
        }
        if (null != targetClass)
            intent.setClass(context, targetClass);

        if (justCreate) return intent;
        startActivityCompat(context, intent);
        return intent;
    }

    /**
     * Hours and minutes in 24-hour form, in the default locale and time zone.
     */
    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = Calendar.getInstance().getTime();
        return formatter.format(curDate);
    }

    /**
     * Clears the whole session: preferences, AppConstants, the local cart and favorite tables, and
     * running audio and download work. needTips controls only the removal of the push alias.
     */
    public static void logout(final Context context, boolean needTips) {

        // The push alias is removed only when a user id exists and tips are wanted.
        if (!isEmptyValue(AppConstants.currentUserId) && needTips) {
            // On the main thread the alias is removed right away; an Activity off the main thread
            // runs showDefaultToast on its UI thread, which sends the same removal.
            if (isMainThread())
                sendMessage(context, AppConstants.currentUserId, 3);
            else {
                if (context instanceof Activity)
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDefaultToast(context);
                        }
                    });
                else {
                    // Other contexts capture the id first, because the code below overwrites
                    // AppConstants.currentUserId before the posted task runs.
                    final String userId = AppConstants.currentUserId;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(context, userId, 3);
                        }
                    });
                }
            }
        }
        LocalDbHelper.refreshHasBuyExistence(DbManager.getInstance().getWritableDatabase());
        LocalDbHelper.setLocalFlags(context, false);
        PreferenceHelper.write(context, "UserInfo", "Account", "");
        PreferenceHelper.write(context, "UserInfo", "ADDRESS", "");
        PreferenceHelper.write(context, "UserInfo", "User_Password", "");
        PreferenceHelper.write(context, "UserInfo", "TOKEN", "");
        PreferenceHelper.write(context, "UserInfo", "isLogin", false);
        LocalDbHelper.setLoseFlag(context, false);
        PreferenceHelper.write(context, "UserInfo", "Usr_nikeName", "");
        PreferenceHelper.write(context, "UserInfo", "Usr_iconUrl", "");
        PreferenceHelper.write(context, "UserInfo", "User_favorite", 0);
        PreferenceHelper.write(context, "UserInfo", "User_follow", 0);
        PreferenceHelper.write(context, "UserInfo", "User_balance", "0");
        PreferenceHelper.write(context, "UserInfo", "User_miQuan", "0");
        PreferenceHelper.write(context, "UserInfo", "User_cart", 0);
        PreferenceHelper.write(context, "UserInfo", "UserId", "");
        PreferenceHelper.write(context, "UserInfo", "hasGetHistory", false);
        PreferenceHelper.write(context, "UserInfo", "vip_type", 0);
        PreferenceHelper.write(context, "UserInfo", "vip_state", 0);
        //需要在登出时清空优惠券的数量
        UserInfoPrefs.putString(context, "User_coupon_count", "0");

//清除新手课的气泡提示
         UserInfoPrefs.putBoolean(context, "COURSE_SHOW_TIPS", false);

        AppConstants.userNickname = "";
        AppConstants.userAvatarUrl = "";
        AppConstants.lastLatitude = 0;
        AppConstants.lastLongitude = 0;
        AppConstants.userFavoriteCount = 0;
        AppConstants.userFollowCount = 0;
        AppConstants.cartCount = 0;

        // AppConstants are reloaded from the preferences just cleared, so the user id and token
        // become empty strings and loggedIn becomes false.
        AppConstants.currentUserId = PreferenceHelper.readString(context, "UserInfo", "UserId");
        AppConstants.currentToken = PreferenceHelper.readString(context, "UserInfo", "TOKEN");
        AppConstants.loggedIn = PreferenceHelper.readBoolean(context, "UserInfo", "isLogin", false);
        AppConstants.userAvatarUrl = PreferenceHelper.readString(context, "UserInfo", "Usr_iconUrl");
        // A running audio service gets play_action 19 through the same broadcast that
        // sendPlayAction uses.
        if (isServiceRunning(context, AudioPlayerService.class.getName())) {
            Intent intent = new Intent("action_audio_player_act_to_service");
            intent.putExtra("play_action", 19);
            sendAppBroadcast(context, intent);
        }
        stopDownloadService(context);
        // refresh true raises all four content refresh flags, so the lists reload for the next
        // user.
        setUpdateStatus(true, 0);
        // The Cart and Favorite tables are emptied last.
        LocalDbHelper.clearTable(DbManager.getInstance().getWritableDatabase(), "Cart");
        LocalDbHelper.clearTable(DbManager.getInstance().getWritableDatabase(), "Favorite");
    }

    /**
     * Copies the "UserInfo" preferences into AppConstants; for a fresh login, saveLoginInfo must
     * have written them first.
     */
    public static void loadUserData(Context context) {

        LocalDbHelper.loadLoseFlag(context);
//        获取用户信息
        boolean isFirstLogin = PreferenceHelper.readBoolean(context, "UserInfo", "isFirstLogin", false);
        AppConstants.isFirstLogin = isFirstLogin;
        PreferenceHelper.readString(context, "UserInfo", "Account");
        String userAccount = "" + PreferenceHelper.readString(context, "UserInfo", "User_PhoneNumber");

        AppConstants.userPassword = "" + PreferenceHelper.readString(context, "UserInfo", "User_Password");
        // The ""+ concatenation turns a null phone number into "null", which is normalized back to
        // "".
        if (userAccount.equals("null")) userAccount = "";
        String id = PreferenceHelper.readString(context, "UserInfo", "UserId", "");
        String lawyerId = PreferenceHelper.readString(context, "UserInfo", "LawyerId", "");
        AppConstants.currentToken = "" + PreferenceHelper.readString(context, "UserInfo", "TOKEN");
        boolean isLogin = PreferenceHelper.readBoolean(context, "UserInfo", "isLogin");
        AppConstants.mobileDownloadSetting = PreferenceHelper.readBoolean(context, "UserInfo", "Allow_Mobile_Download");
        String nikeName = PreferenceHelper.readString(context, "UserInfo", "Usr_nikeName");
        String iconUrl = PreferenceHelper.readString(context, "UserInfo", "Usr_iconUrl");
        String sex = PreferenceHelper.readString(context, "UserInfo", "User_sex");
        int favoritecnt = PreferenceHelper.readInt(context, "UserInfo", "User_favorite");
        int followcnt = PreferenceHelper.readInt(context, "UserInfo", "User_follow");
        KJLoger.log(logTag, "followcnt=" + followcnt);

        String balance = PreferenceHelper.readString(context, "UserInfo", "User_balance");
        String miQuan = PreferenceHelper.readString(context, "UserInfo", "User_miQuan");
        int cartcnt = PreferenceHelper.readInt(context, "UserInfo", "User_cart");

        AppConstants.userNickname = nikeName;
        AppConstants.loginType = PreferenceHelper.readInt(context, "UserInfo", "User_Login_Type");
        AppConstants.userAvatarUrl = iconUrl + "";
        AppConstants.userFavoriteCount = favoritecnt;
        AppConstants.userFollowCount = followcnt;
        AppConstants.userSex = sex + "";
        if (isNotEmpty(balance))
            AppConstants.lastLatitude = Double.parseDouble(balance + "");
        if (isNotEmpty(miQuan))
            AppConstants.lastLongitude = Double.parseDouble(miQuan + "");
        KJLoger.log(logTag, " nickName = " + nikeName
                + " iconUrl = " + iconUrl
                + " sex = " + sex);
        AppConstants.cartCount = cartcnt;
        // loggedIn comes only from the stored isLogin flag.
        if (isLogin)
            AppConstants.loggedIn = true;
        else
            AppConstants.loggedIn = false;
        AppConstants.userPhoneNumber = userAccount + "";
        AppConstants.currentUserId = id + "";
        AppConstants.lawyerId = lawyerId;

        // The crash report user id is the user id, or the phone number when no id is stored.
        CrashReport.setUserId(TextUtils.isEmpty(AppConstants.currentUserId) ? userAccount : AppConstants.currentUserId);
        String c_id = CrashReport.getUserId();
        KJLoger.log(logTag, "crashId=" + c_id);
        KJLoger.log(logTag, "--isFirstLogin--" + AppConstants.isFirstLogin);
        //判断本地数据是否只同步一次
        if (AppConstants.isFirstLogin && AppConstants.loggedIn) {
            // InitDataService is started for a full sync only when both isFirstLogin and loggedIn
            // are set; saveLoginInfo sets isFirstLogin on every full login.
            Intent service = new Intent(context, InitDataService.class);
            service.setAction("init_data");
            service.putExtra("isInitAll", true);//init全部
            context.startService(service);

        }
        // isFirst is written as false once, on the first load, and left alone afterwards.
        if (PreferenceHelper.readBoolean(context, "UserInfo", "isFirst", true)) {
            PreferenceHelper.write(context, "UserInfo", "isFirst", false);
        }


    }

    /**
     * Asks the running audio service for play_action 5 through an in-app broadcast; nothing is
     * sent when the service is not running.
     */
    public static void checkAudioPlayerState(Context context) {
        if (isServiceRunning(context, AudioPlayerService.class.getName())) {
            Intent intent = new Intent();
            intent.setAction("action_audio_player_act_to_service");
            intent.putExtra("play_action", 5);
            sendAppBroadcast(context, intent);
            KJLoger.log(logTag, "状态判断中");
        }
    }

    /**
     * String concatenation turns a null on either side into "null".
     */
    public static String concat(String pre, String post) {
        return pre + post;
    }

    /**
     * Null gives "", an empty string stays empty, and anything else gets a trailing space ("A"
     * becomes "A "); used to join author names.
     */
    public static String appendSpace(String value) {
        if (null == value) return "";
        if (value.isEmpty()) return value;
        return value + " ";
    }

    /**
     * Same rule, with a full-width comma.
     */
    public static String appendFullWidthComma(String value) {
        if (null == value) return "";
        if (value.isEmpty()) return value;
        return value + "，";
    }

    /**
     * Same rule with "、", used to join titles and names: "" stays "", and "A" becomes "A、".
     */
    public static String appendEnumComma(String value) {
        if (null == value) return "";
        if (value.isEmpty()) return value;
        return value + "、";
    }

    // 空字符串返回false
    public static boolean isLetterOrDigitOnly(String string) {
        // Starts as true only for a non-empty string; any character that is neither a digit (any
        // Unicode digit) nor an ASCII letter turns it false.
        boolean result = string.length() > 0;
        for (int i = 0; i < string.length(); i++) {
            char next = string.charAt(i);
            if (!isDigitChar(next) && !isLetter(next)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static List<AlertDialog> alertDialogs;

    /**
     * The toast is created with the text resource, then showToast2 replaces its view with the
     * app's styled TextView.
     */
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);

        showToast2(context, toast, resId);
    }

    /**
     * "#.00" prints ".50" for 0.5, so values from 0 up to 1 get a "0" prefix: 0.5 gives "0.50" and
     * 3.1 gives "3.10".
     */
    public static String formatDouble(double data) {
        NumberFormat nf = new DecimalFormat("#.00");
        if ((data < 1) && (data >= 0)) {
            return "0" + nf.format(data);
        } else {
            return nf.format(data);
        }
    }

    /**
     * Same formatting for floats, with zero returned directly as "0.00".
     */
    public static String formatFloat(float data) {
        if (data == 0 || data == 0f) {
            return "0.00";
        }
        NumberFormat nf = new DecimalFormat("#.00");
        if ((data < 1f) && (data >= 0f)) {
            return "0" + nf.format(data);
        } else {
            return nf.format(data);
        }
    }

    // 中文冒号、半角冒号和英文冒号匹配替换------统一可以显示正常的冒号：的效果
    public static String replaceColons(String content) {
        // ": " with its space is replaced first, so the space is consumed, and any remaining ":"
        // is replaced afterwards; "a: b:c" becomes "a：b：c".
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (content.contains(": ")) {
            content = content.replace(": ", "：");
        }

        return content.contains(":") ? content.replace(":", "：") : content;
    }

    // 中文引号转英文双引号
    public static String replaceChineseQuotes(String content) {
        // Both curly double quotes become straight quotes; null gives "".
        if (content == null) {
            return "";
        }
        if (content.contains("“")) {
            content = content.replace("“", "\"");
        }
        return content.contains("”") ? content.replace("”", "\"") : content;
    }

    /**
     * 计算得出的length属性为TextView宽度。
     *
     */
    public static String ellipsizeWithDots(TextView textView, String content, float length) {
        if (textView == null) {
            return "";
        }

        boolean isEllipsized = false;

        Paint paint = textView.getPaint();
        char[] arrChar = formatParentheses(content).toCharArray();

        float curLength = 0;
        float charlength = 0;
        String tip = "...";
        float tipLength = paint.measureText(tip);

        int curIndex = findBreakIndex(textView, content, length);
        float allowableLength = length;

        if (curIndex != -1) {
            allowableLength = length - tipLength;
        }

        if (allowableLength < 0) {
            return "";
        }

        if (curIndex != -1) {
            for (int i = 0; i < arrChar.length; i++) {
                charlength = paint.measureText(arrChar[i] + "");
                if (curLength + charlength > allowableLength) {
                    curIndex = i;
                    isEllipsized = true;
                    break;
                } else {
                    curLength += charlength;
                }
            }
        }
        if (isEllipsized) {
            content = content.substring(0, curIndex) + tip;
        }
        return content;
    }

    /**
     * 截断字符串并在后面添加...
     *
     */
    public static String truncateWithDots(TextView textView, String content, float length) {
        if (textView == null) {
            return "";
        }
        boolean isEllipsized = false;

        Paint paint = textView.getPaint();
        char[] arrChar = formatParentheses(content).toCharArray();

        float curLength = 0;
        float charlength = 0;
        String tip = "...";

        int curIndex = 0;
        float allowableLength = length;

        for (int i = 0; i < arrChar.length; i++) {
            charlength = paint.measureText(arrChar[i] + "");
            if (curLength + charlength > allowableLength) {
                curIndex = i - 1;
                isEllipsized = true;
                break;
            } else {
                curLength += charlength;
            }
        }
        if (isEllipsized && curIndex > 0 && curIndex < content.length()) {
            content = content.substring(0, Math.max(0, curIndex - 4)) + tip;
        }
        return content;
    }

    /**
     * 截断字符串
     *
     */
    public static String truncateToWidth(TextView textView, String content, float length) {
        if (textView == null) {
            return "";
        }
        boolean isEllipsized = false;

        Paint paint = textView.getPaint();
        char[] arrChar = formatParentheses(content).toCharArray();

        float curLength = 0;
        float charlength = 0;
        int curIndex = 0;
        float allowableLength = length;

        for (int i = 0; i < arrChar.length; i++) {
            charlength = paint.measureText(arrChar[i] + "");
            if (curLength + charlength > allowableLength) {
                curIndex = i - 1;
                isEllipsized = true;
                break;
            } else {
                curLength += charlength;
            }
        }
        if (isEllipsized && curIndex > 0 && curIndex < content.length()) {
            content = content.substring(0, curIndex - 1);
        }
        return content;
    }

    /**
     * 按类型打开对应的列表页
     */
    public static void openListByType(Context context, int type, String preUrl, boolean isCanVisible) {
        KJLoger.log(logTag, "type = " + type);
        Intent intent = new Intent();
        switch (type) {
            case 1:
            case 2:
                if (context instanceof MainActivity) {
                    ((MainActivity) context).selectTab(1, type == 1 ? 0 : 1);
                }
                break;
            case 3:
            case 4:
                intent.setClass(context, ActMaterialList.class);
                break;
            case 5:
            case 6:
                intent.setClass(context, ActSeriesList.class);
                break;
            case 7:
                intent.setClass(context, ActBookList.class);
                break;
            case 8:
            case 10:
                type = 117;
                intent.setClass(context, ActBookList.class);
                break;
            case 9:
                type = 217;
                intent.setClass(context, ActBookList.class);
                break;
            default:
                return;
        }

        intent.putExtra("type", type);
        intent.putExtra("preUrl", preUrl);
        intent.putExtra("isHPProduct", isCanVisible);
        intent.putExtra("isHPTrans", isCanVisible);
        startActivityCompat(context, intent);
    }

    /**
     * 视频列表进去搜索的查询串
     *
     */
    public static String buildSearchQuery(String searchText, boolean searchFullText) {
        return searchFullText ? String.format("contentMix:%s%s%s", "\"", searchText, "\"") : String
                .format("titleMix:%s%s%s", "((", searchText, "))");
    }

    public static boolean isHotWord(Context context, String string) {
        if (context == null || TextUtils.isEmpty(string)) {
            return false;
        }
        String[] hots = context.getResources().getStringArray(R.array.hot);
        for (String hot : hots) {
            if (string.equals(hot)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOlderThanAndroid12() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /**
     * 需要时一次性请求权限
     *
     * @return true需要请求权限
     */
    public static boolean requestPermissions(Activity act, Integer... permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permission == null || permission.length == 0) {
            return false;
        }
        List<String> reqPermission = toPermissionList(permission);

        List<String> requestPermission = getPermissionsToRequest(reqPermission, act);

        if (isNotEmpty(requestPermission)) {
            // Request the missing permissions
            String[] array = new String[requestPermission.size()];
            ActivityCompat.requestPermissions(act,
                    requestPermission.toArray(array),
                    111);
            return true;
        }

        return false;
    }

    /**
     * 将权限类型码转换为需要申请的权限名称列表
     *
     * @return 类型码为空时返回null
     */
    public static List<String> toPermissionList(Integer... permissions) {
        List<String> list = new ArrayList<String>();
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        for (Integer permission : permissions) {
            if (permission == null) {
                continue;
            }
            switch (permission) {
                case 423:
                    if (Build.VERSION.SDK_INT <= 29) {
                        list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                        list.add("android.permission.READ_EXTERNAL_STORAGE");
                    }
                    break;
                case 424: {
                    list.add("android.permission.CAMERA");
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 34) {
                        list.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
                        list.add("android.permission.READ_MEDIA_IMAGES");
                        break;
                    }
                    if (sdk == 33) {
                        list.add("android.permission.READ_MEDIA_IMAGES");
                        break;
                    }
                    list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    list.add("android.permission.READ_EXTERNAL_STORAGE");
                    break;
                }
                case 425: {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 34) {
                        list.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
                        list.add("android.permission.READ_MEDIA_IMAGES");
                        break;
                    }
                    if (sdk == 33) {
                        list.add("android.permission.READ_MEDIA_IMAGES");
                        break;
                    }
                    list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    list.add("android.permission.READ_EXTERNAL_STORAGE");
                    break;
                }
                case 426:
                    list.add("android.permission.CALL_PHONE");
                    break;
                case 427:
                    list.add("android.permission.RECORD_AUDIO");
                    break;
                case 428:
                    list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    list.add("android.permission.READ_EXTERNAL_STORAGE");
                    list.add("android.permission.CAMERA");
                    break;
                default:
                    break;
            }
        }
        return list;
    }

    public static void setUpdateStatus(boolean refresh, int type) {
        KJLoger.log(logTag, "设置更新状态type=" + type);
        if (refresh) {
            AppConstants.needRefreshType7 = true;
            AppConstants.needRefreshType3 = true;
            AppConstants.needRefreshType8 = true;
            AppConstants.needRefreshType9 = true;
            return;
        }
        switch (type) {
            case 3:
                if (!AppConstants.needRefreshType3)
                    AppConstants.needRefreshType3 = true;
                break;
            case 7:
                if (!AppConstants.needRefreshType7)
                    AppConstants.needRefreshType7 = true;
                break;
            case 8:
                if (!AppConstants.needRefreshType8)
                    AppConstants.needRefreshType8 = true;
                break;
            case 9:
                if (!AppConstants.needRefreshType9)
                    AppConstants.needRefreshType9 = true;
                break;
        }
    }

    public static void resetUpdateStatus(boolean refresh, int type) {
        KJLoger.log(logTag, "设置更新状态type=" + type);
        if (refresh) {
            AppConstants.needRefreshType7 = false;
            AppConstants.needRefreshType3 = false;
            AppConstants.needRefreshType8 = false;
            AppConstants.needRefreshType9 = false;
            return;
        }
        switch (type) {
            case 3:
                if (AppConstants.needRefreshType3)
                    AppConstants.needRefreshType3 = false;
                break;
            case 7:
                if (AppConstants.needRefreshType7)
                    AppConstants.needRefreshType7 = false;
                break;
            case 8:
                if (AppConstants.needRefreshType8)
                    AppConstants.needRefreshType8 = false;
                break;
            case 9:
                if (AppConstants.needRefreshType9)
                    AppConstants.needRefreshType9 = false;
                break;
        }
    }

    @TargetApi(23)
    public static boolean requestFragmentPermissions(KJFragment f, Integer... permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permission == null || permission.length == 0) {
            return false;
        }
        List<String> reqPermission = toPermissionList(permission);

        List<String> requestPermission = getPermissionsToRequest(reqPermission, f.getActivity());
        if (requestPermission != null && requestPermission.size() > 0) {
            // Request the missing permissions
            String[] array = new String[requestPermission.size()];
            f.requestPermissions(requestPermission.toArray(array),
                    111);
            return true;
        }
        return false;
    }

    @TargetApi(23)
    public static boolean requestSupportFragmentPermission(KJFragment f, int permission) {
        List<String> reqPermission = toPermissionList(permission);

        List<String> requestPermission = getPermissionsToRequest(reqPermission, f.getActivity());
        if (requestPermission != null && requestPermission.size() > 0) {
            // Request the missing permissions
            String[] array = new String[requestPermission.size()];
            f.requestPermissions(requestPermission.toArray(array),
                    111);
            return true;
        }
        return false;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        return data;
    }

    public static void toggleKeyboard(View view, Context context, boolean hasFocus) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            KJLoger.log(logTag, "imm.isActive()");
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            view.requestFocus();
        }

    }

    public static String[] toPermissionArray(Integer... permissions) {
        List<String> list = toPermissionList(permissions);

        return list.toArray(new String[list.size()]);
    }

    public static List<TypeItem> historyToTypeItems(List<History> historyList) {
        if (historyList == null) {
            return null;
        }
        List<TypeItem> TypeItemList = new ArrayList<TypeItem>();
        for (int i = 0; i < historyList.size(); i++) {
            TypeItem typeItem = new TypeItem();
            typeItem.setName(historyList.get(i).getTitle());
            TypeItemList.add(typeItem);
        }

        return TypeItemList;
    }

    public static boolean isBookAvailable(Book book) {
        if (book == null) {
            return false;
        }
        ShowModel sm = book.getShow();
        if (sm == null) {
            return false;
        }

        return sm.isRead() || sm.isOrder();

    }

    public static void setTextAndStyle(Context ctx, TextView tv, String str, int colorId) {
        if (tv == null) {
            return;
        }
        if (TextUtils.isEmpty(str)) {
            return;
        }
        setTextSafe(tv, str);
        setTextColorRes(ctx, tv, colorId);
    }

    public static int setViewSquare(Activity act, View view, int w) {
        if (view == null) {
            return 0;
        }
        if (w > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            ViewGroup.LayoutParams mImageViewLayoutParams = view.getLayoutParams();

            w = widthScaleToPx(act, w);
            mImageViewLayoutParams.width = w;
            lp.height = w;

            return w;
        }
        return 0;
    }

    public static void setViewSize(Activity act, View view, int width, int height) {
        if (view == null) {
            return;
        }
        if (width > 0) {
            view.getLayoutParams().width = width;
        }
        if (height > 0) {
            view.getLayoutParams().height = height;
        }
    }

    public static int setViewHeightByRatio(Activity act, View view, int w, float ratio) {
        if (view == null) {
            return 0;
        }
        w = widthScaleToPx(act, w);
        int h;
        if (ratio == 0) {
            h = w * 4 / 3;
        } else {
            h = (int) (ratio * w);
        }

        if (w > 0) {
            view.getLayoutParams().width = w;
        }

        if (h > 0) {
            view.getLayoutParams().height = h;
        }
        return h;
    }

    // 按给定宽高比例缩放控件高度
    public static int setViewHeightByIntRatio(Activity act, View view, int w, int height) {
        if (view == null) {
            return 0;
        }
        int pxWidth = widthScaleToPx(act, w);
        int h = height * pxWidth / w;

        if (pxWidth > 0) {
            view.getLayoutParams().width = pxWidth;
        }

        if (h > 0) {
            view.getLayoutParams().height = h;
        }
        return h;
    }

    public static String formatOneDecimal(float data) {
        KJLoger.log(logTag, " data = " + data);
        NumberFormat nf = new DecimalFormat("#.0");
        if (data < 1) {
            String format = "0" + nf.format(data);
            if (format.equals("01.0")) {
                format = "1.0";
            }
            return format;
        } else {
            if (data == 1) {
                return "1.0";
            }
            return nf.format(data);
        }
    }

    public static String formatNumber(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        NumberFormat nf = NumberFormat.getInstance();
        double number;
        try {
            number = MyUtil.toFloat(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return count;
        }
        try {
            return nf.format(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static boolean isValidActivityBean(BaseBean abstractData) {
        if (abstractData == null) {
            return false;
        }
        ActivityInfoBean aib = (ActivityInfoBean) abstractData;
        return isValidActivityInfo(aib.getData());

    }

    public static boolean isValidActivityInfo(ActivityInfoBean ai) {
        if (ai == null) {
            return false;
        }

        //都没活动
        if (isEmptyValue(ai.getImgList())) {
            return false;
        }

        if (ai.getNotice() == null || isEmptyValue(ai.getNotice().getId())) {
            //没有id
            return false;
        }

        if (isNotEmpty(ai.getImgList())) {
            ActivityInfoBean.Image image = (ActivityInfoBean.Image) ai.getImgList().get(0);
            //第一张缺图不显示
            return image != null && !isEmptyValue(image.getImgUrl());
        }

        return true;
    }

    public static void showDefaultToast(Context context) {
        sendMessage(context, AppConstants.currentUserId, 3);
    }

    public static String formatPublishTime(String date) {
        String time = "";
        Date nowDate = new Date();
        if (date == null || date.length() < 14) {
            return "";
        }
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);
        String hour = date.substring(8, 10);
        String minute = date.substring(10, 12);
        String second = date.substring(12, 14);
        if ((year + month + day).equals(new SimpleDateFormat("yyyyMMdd").format(nowDate))) {//今天的
            time = "今天 " + hour + ":" + minute + ":" + second;
        } else {//非今天的
            time = year + "-" + month + "-" + day;
        }
        return time;
    }

    // 关闭并清空所有记录的弹窗
    public static void dismissAllDialogs() {
        if (dialogs != null && dialogs.size() > 0) {
            Iterator<AlertDialog> iterator = dialogs.iterator();
            while (iterator.hasNext()) {
                Dialog dialog = iterator.next();
                if (dialog == null) {
                    continue;
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (dialogs != null && dialogs.size() > 0) {
            dialogs.clear();
        }
    }

    public static void initThirdPartySdk(Context ctx) {
        if (!UserInfoPrefs.getBoolean(ctx, "HAS_AGREE_PROTOCOL", false)) {
            return;
        }
        UMCrash.enableUnexpLog(true);
        UMConfigure.init(ctx, "YOUR_UMENG_APP_KEY", "release", UMConfigure.DEVICE_TYPE_PHONE, "");
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        KJLoger.log("debug", "  isDebug=false");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);// 实例化
        strategy.setAppChannel("release"); //设置渠道
        CrashReport.initCrashReport(ctx, "YOUR_BUGLY_APP_ID", false, strategy);
        KJLoger.openDebutLog(false);
        JVerificationInterface.setDebugMode(DEBUG_MODE);
        JVerificationInterface.init(ctx);

        //极光推送
        JPushInterface.setDebugMode(DEBUG_MODE);
        JCoreInterface.setWakeEnable(ctx, false);
        JPushInterface.init(ctx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                initEvernote(ctx);
                initX5(ctx);
            }
        }).start();
        initSensorsData(ctx);
    }

    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);
            // check override flag
            String sNavBarOverride = getHardwareKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    // check override flag
    public static String getHardwareKeysProperty() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealDisplaySize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x,
                    appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y
                    - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    public static void initEvernoteSession(Context context) {
        new EvernoteSession.Builder(context)
                .setEvernoteService(evernoteService)
                .setSupportAppLinkedNotebooks(true)
                .setForceAuthenticationInThirdPartyApp(true)
                .setLocale(Locale.CHINA)
                .build("YOUR_EVERNOTE_CONSUMER_KEY",
                        "YOUR_EVERNOTE_CONSUMER_SECRET")
                .asSingleton();
    }

    @TargetApi(23)
    public static boolean requestFragmentPermissions(KJFragment frg, int code) {
        List<String> permissions = getPermissionsToRequest(toPermissionList(code), frg.getActivity());
        if (permissions != null && permissions.size() > 0) {
            frg.requestPermissions(permissions.toArray(new String[permissions.size()]),
                    111);
            return true;
        }
        return false;
    }

    public static void setTextRes(TextView tv, int res) {
        if (tv == null) return;
        if (res <= 0) return;
        tv.setText(res);
    }

    public static void showToastOnMain(final Context context, final String toast_msg) {
        if (isEmptyValue(toast_msg) || context == null) {
            return;
        }

        ThreadUtils.p(new Runnable() {
            @Override
            public void run() {
                Toast to = Toast.makeText(context, toast_msg,
                        Toast.LENGTH_SHORT);
                showToast(context, to, toast_msg);
            }
        });
    }

    public static List<String> getPermissionsToRequest(List<String> permissions, Activity activity) {
        List<String> result = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                result.add(perm);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    // Scales a size given for a 1334px-high design to the real screen height.
    public static int heightScaleToPx(Context context, float f) {
        double d = MyUtil.getScreenHeight(context);
        double sw = (f / 1334.0);
        return (int) (d * sw);
    }

    public static void initSensorsData(Context context) {
        String saUrl = "http://analytics.example/sa?project=production";
        KJLoger.log("debug", "saUrl=" + saUrl);
        SAConfigOptions saConfigOptions = new SAConfigOptions(saUrl);
        saConfigOptions.setAutoTrackEventType(15)
                .enableLog(false);
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        SensorsDataAPI.sharedInstance().enableHeatMap();
    }

    public static List<String> getMissingPermissions(Activity activity, Integer... requestCodes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        if (requestCodes == null || requestCodes.length == 0) {
            return null;
        }
        List<String> permissions = getPermissionsToRequest(toPermissionList(requestCodes), activity);
        if (!permissions.isEmpty()) {
            return permissions;
        }
        return null;
    }

    public static void setSpannableText(TextView t, SpannableString sp) {
        if (t == null) return;
        if (sp == null) {
            t.setText("");
        } else {
            t.setText(sp);
        }
    }

    public static void showToastBottom(final Context context, final String toast_msg) {
        if (isEmptyValue(toast_msg) || context == null) {
            return;
        }
        Toast t = Toast.makeText(context, toast_msg, Toast.LENGTH_SHORT);
        // The y offset is a quarter of DensityUtils.getScreenH minus DensityUtils.dip2px(context, 10).
        t.setGravity(Gravity.BOTTOM, 0, DensityUtils.getScreenH(context) / 4 - DensityUtils.dip2px(context, 10.0F));
        showToast2(context, t, toast_msg);
    }

    public static List<TypeItem> toTypeItems(Context context, List<String> list) {
        if (context == null) return null;
        List<TypeItem> items = new ArrayList<TypeItem>();
        for (int i = 0; i < list.size(); i++) {
            TypeItem item = new TypeItem();
            item.setName(list.get(i));
            items.add(item);
        }
        return items;
    }

    public static int widthScaleToPx(Context context, float f) {
        if (context == null) return 0;
        double d = DensityUtils.getScreenW(context);
        double sw = (f / 750.0);
        return (int) (d * sw);
    }

    public static String getApkFilePath() {
        String fp = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/youzhang/youzhang.apk";
        File file = new File(fp + ".tmp");
        if (file.exists()) {
            file.delete();
        }
        return fp;
    }

    public static boolean isBeforeAndroid11() {
        int mCurrentApiVersion = Build.VERSION.SDK_INT;
        return mCurrentApiVersion <= Build.VERSION_CODES.Q;
    }

    public static void setTextSafe(TextView t, String txt) {
        if (t == null) return;
        if (txt == null) {
            t.setText("");
        } else {
            t.setText(txt);
        }
    }

    public static void showToastCenter(final Context context, final String toast_msg) {
        if (isEmptyValue(toast_msg) || context == null) {
            return;
        }
        Toast t = Toast.makeText(context, toast_msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        showToast2(context, t, toast_msg);
    }

    public static String formatDuration(long duration) {
        int total = (int) (duration / 1000);
        int seconds = total % 60;
        int minutes = (total / 60) % 60;
        int hours = total / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    public static String getPermissionHint(int code) {
        String msg = "";
        switch (code) {
            case 423:
                msg = "当前应用缺少存储权限。请点击\"设置\"-\"权限\"-打开存储权限。";
                break;
            case 424:
                msg = "当前应用缺少相机权限。请点击\"设置\"-\"权限\"-打开相机权限。";
                break;
            case 427:
                msg = "当前应用缺少录音权限。请点击\"设置\"-\"权限\"-打开录音权限。";
                break;
            case 428:
                msg = "当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限。";
                break;
        }
        return msg;
    }

    /**
     * 初始化语音配置，只执行一次。
     */
    public static void initSpeechSdk(Context context) {
        // AppConstants.speechSdkReady makes repeated calls no-ops. It is set only after createUtility
        // returns, so a throw leaves it false and a later call tries again.
        if (AppConstants.speechSdkReady) return;
        SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.app_id));
        AppConstants.speechSdkReady = true;
    }

    public static boolean needOverlayPermission(Activity act) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(act));
    }

    public static void setTextIfNotEmpty(TextView t, String txt, boolean visible) {
        if (t == null) return;
        if (TextUtils.isEmpty(txt)) return;
        if (visible) {
            if (t.getVisibility() != View.VISIBLE) {
                t.setVisibility(View.VISIBLE);
            }
        }
        t.setText(txt);
    }

    public static void showToastHigh(final Context context, final String toast_msg) {
        if (isEmptyValue(toast_msg) || context == null) {
            return;
        }
        Toast t = Toast.makeText(context, toast_msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, -300);
        showToast2(context, t, toast_msg);
    }

    public static String getImageUrl(ActivityInfoBean info, boolean fromImgList) {
        if (info == null) return null;
        List<ActivityInfoBean.Image> list = info.getImgList();
        if (fromImgList) {
            for (ActivityInfoBean.Image img : list) {
                if (img == null) continue;
                if (img.getSort() == 2) {
                    return img.getImgUrl();
                }
            }
            if (list.size() > 1 && list.get(1) != null) {
                return list.get(1).getImgUrl();
            } else {
                ActivityInfoBean.Image img = list.get(0);
                if (img == null) return null;
                return img.getImgUrl();
            }
        } else {
            ActivityInfoBean.Image img = list.get(0);
            if (img == null) return null;
            return img.getImgUrl();
        }
    }

    public static List<Book> filterBooks(List<Book> books, int type) {
        List<Book> nlist = new ArrayList<Book>();
        int tp = type;
        if (type == 6) {
            tp = 7;
        }
        KJLoger.log(logTag, "--getRealList--type=" + type);
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            String num = "" + book.getId();
            String title = book.getTitleCn();
            int cart_status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(),
                    AppConstants.currentUserId, title, num, tp);
            if (cart_status == 2) {
                continue;
            }
            if (isUnpurchased(book) && !book.isLose()) {
                nlist.add(book);
            }
        }
        return nlist;
    }

    public static void initX5Core(Context context) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(context, cb);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    public static void showTipDialogByRes(Activity act, int res) {
        showDialog(act, "提示", res, "确定");
    }

    public static void setTextAndUpdate(TextView t, String txt) {
        if (t == null) return;
        if (TextUtils.isEmpty(txt)) return;
        t.setText(txt);
        applyBoldStroke(t);
    }

    public static void initEvernote(final Context context) {
        initEvernoteSession(context);
    }

    public static String buildAuthorLine(List<Author> names, boolean... black) {
        StringBuilder sb = new StringBuilder();
        String author = joinNamesByType(1, names);
        if (MyUtil.isNotEmpty(author)) {
            sb.append("作者").append("：").append(author);
        }
        String pn = joinNamesByType(0, names);
        String line = "<font color=\"#d9d9d9\">|</font>";
        if (isFirstTrue2(black)) line = "|";
        if (MyUtil.isNotEmpty(pn)) {
            if (sb.length() > 0) {
                sb.append("  ").append(line).append("  ");
            }
            sb.append("主讲人").append("：").append(pn);
        }
        String narrator = joinNamesByType(2, names);
        if (MyUtil.isNotEmpty(narrator)) {
            if (sb.length() > 0) {
                sb.append("  ").append(line).append("  ");
            }
            sb.append("播讲人").append("：").append(narrator);
        }
        return sb.toString();
    }

    /**
     * Prefers the real height, which includes system bars, read via getRealMetrics through
     * reflection. If that yields nothing, it falls back to DensityUtils.getScreenH.
     */
    public static int getScreenHeight(Context mContext) {
        if (mContext == null) return 0;
        //获取WindowManager
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕的宽、高
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        int realHeight = 0;
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int screenHeight = realHeight;
        if (screenHeight <= 0) screenHeight = DensityUtils.getScreenH(mContext);
        KJLoger.log(logTag, " screenHeight= " + screenHeight);
        return screenHeight;
    }

    public static void installApk(Context context) {
        File file = new File(getApkFilePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = ImageCaptureUtil.getFileUri(context, file);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void showTipDialog(Activity act, String msg) {
        showAlertDialog(act, "提示", msg, "确定");
    }

    public static void setTextColorRes(Context context, TextView t, int res) {
        if (t == null || context == null || res == 0) return;
        t.setTextColor(ContextCompat.getColor(context, res));
    }

    public static void initX5(Context context) {
        initX5Core(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    public static synchronized void showDialog(final Context context, final String title,
                                               final int msg, String okstr, final Object... parms) {
        if (context == null) return;
        KJLoger.log(logTag, "dialog显示context=" + context.getClass().getName());
        if (context instanceof KJActivity) {
            KJActivity act = (KJActivity) context;
            boolean destroyed = act.isDestry;
            KJLoger.log(logTag, "dialog显示destroyed=" + destroyed);
            if (destroyed) {
                return;
            }
            String lastName = AiFaApplication.getInstance().getLast().getName();
            KJLoger.log(logTag, "dialog显示lastName=" + lastName);
        }
        try {
            boolean finalFinish = false;
            if (parms != null && parms.length > 0 && parms[0] instanceof Boolean) {
                Boolean finish = (Boolean) parms[0];
                if (finish == null) {
                    finish = false;
                }
                finalFinish = finish;
            }
            // The account-lose message also clears the login state, but only when accountLost is
            // false and loggedIn is true. Any other message simply shows the dialog.
            if (msg == R.string.http_request_account_lose) {
                if (!AppConstants.accountLost && AppConstants.loggedIn) {
                    KJLoger.log(logTag, "发送失效通知");
                    LocalDbHelper.setLoseFlag(context, true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceHelper.write(context, "UserInfo", "TOKEN", "");
                            PreferenceHelper.write(context, "UserInfo", "isLogin", false);
                            LocalDbHelper.setLoseFlag(context, false);
                            MyUtil.sendAppBroadcast(context, new Intent("broadcast_action_account_lose"));
                            MyUtil.sendAppBroadcast(context, new Intent("broadcast_action_update_cart_count"));
                            MyUtil.logout(context, true);
                        }
                    }).start();
                }
            }
            KJLoger.log(logTag, "finalFinish=" + finalFinish);
            final boolean finishAfterClick = finalFinish;
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                    .setPositiveButton(okstr, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogs != null && dialogs.contains(dialog)) {
                                dialogs.remove(dialog);
                            }
                            if (msg == R.string.http_request_account_lose) {
                                ActLogin.loginWithModel(context, null);
                                try {
                                    if (finishAfterClick && context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                    if (parms != null && parms.length > 1) {
                                        Boolean second = (Boolean) parms[1];
                                        KJLoger.log(getLogTag(), "second=" + second);
                                        if (second != null && second) {
                                            AiFaApplication.getInstance().finishFirstActivity(ActAccountManage.class);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                dialog.dismiss();
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishAfterClick && context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                            if (parms != null && parms.length > 1) {
                                Boolean second = (Boolean) parms[1];
                                KJLoger.log(getLogTag(), "second=" + second);
                                if (second != null && second) {
                                    AiFaApplication.getInstance().finishFirstActivity(ActAccountManage.class);
                                }
                            }
                            dialog.dismiss();
                            if (dialogs != null && dialogs.contains(dialog)) {
                                dialogs.remove(dialog);
                            }
                            MyUtil.sendAppBroadcast(context, new Intent("BC_LOGIN_CANCEL"));
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setIcon(R.mipmap.ic_note);
            final AlertDialog dialog = builder.create();
            dismissAllDialogs();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                KJLoger.log(logTag, "dialog显示错误1：" + e.getMessage());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            KJLoger.log(getLogTag(), "dialog显示错误2：" + e.getMessage());
                        }
                    }
                }, 300);
            }
            if (dialogs == null) {
                dialogs = new ArrayList<AlertDialog>();
            }
            if (dialog != null && dialogs != null) {
                dialogs.add(dialog);
            }
        } catch (Exception e) {
            KJLoger.log(logTag, "dialog显示错误：" + e.getMessage());
        }
    }

    public static void setTextSizeScaled(TextView t, float size, boolean pad) {
        if (t == null) return;
        if (pad) {
            t.setTextSize(size * 2.6666667F);
        } else {
            t.setTextSize(size * 2.3333333F);
        }
    }

    public static void showToast(Context context, Toast toast, Object str) {
        showToast2(context, toast, str);
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void init(Context ctx) {
        MyUtil.openAppSettings(ctx);
    }

    public static String getLogTag() {
        return logTag;
    }

    /**
     * 判断值是否是空
     */
    public static <T> boolean isEmptyValue(T value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            if (TextUtils.isEmpty(value.toString())) {
                return true;
            }
            if (value.equals("null")) {
                return true;
            }
            if (value.equals("undefined")) {
                return true;
            }
        }
        if (value instanceof Collection) {
            return ((Collection) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map) value).isEmpty();
        }
        if (value instanceof ArrayMap) {
            return ((ArrayMap) value).isEmpty();
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).size() == 0;
        }
        return false;
    }

    public static String trimTrailingZero(String price) {

        if (TextUtils.isEmpty(price)) {
            return "";
        }
        String[] split = price.split("\\.");
        if (split.length == 2) {
            String string = split[1];
            if (!TextUtils.isEmpty(string)) {
                if (string.equals("0") || string.equals("00")) {
                    price = split[0];
                }

            }

        }

        return price;

    }

    /**
     * 判断字符串中是否含有汉字
     */
    public static boolean containsChinese(String str) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        boolean found = false;
        for (int i = 0; i < str.length(); i++) {
            if (pattern.matcher("" + str.charAt(i)).matches()) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static void showAlertDialog(Context context, String title, String message, String buttonText) {
        try {
            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null)
                    .setIcon(R.mipmap.ic_note).show();
        } catch (Exception e) {
        }
    }

    public static String joinNamesByType(int i, List<Author> authors) {
        if (isEmptyValue(authors)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Author tmp;
        for (int j = 0; j < authors.size(); j++) {
            tmp = authors.get(j);
            if (i == tmp.getType()) {
                if (sb.length() > 0) {
                    sb.append("，");
                }
                sb.append(tmp.getNameCn());
            }
        }
        return sb.toString();
    }

    public static List<Author> filterAuthorsByType(int i, List<Author> author) {
        if (isEmptyValue(author)) {
            return null;
        }
        List<Author> authorList = new ArrayList<>();
        for (Author au : author) {
            if (i == au.getType()) {
                authorList.add(au);
            }
        }

        return authorList;
    }

    public static String formatAuthors(List<Author> authors, boolean isDirectoryData, boolean chineseOnly) {
        String key = "AUTH_EMPTY_KEY";
        Map<String, List<Author>> styleAuthorsMap = new LinkedTreeMap<>();

        for (Author auth : authors) {

            if (isEmptyValue(auth.getStyle())) {
                key = "AUTH_EMPTY_KEY";
            } else {
                if (isDirectoryData || auth.showStyle()) {
                    key = auth.getStyle();
                } else {
                    key = "AUTH_EMPTY_KEY";
                }
            }

            List<Author> authorList = (List<Author>) styleAuthorsMap.get(key);
            if (authorList == null) {
                authorList = new ArrayList<>();
                styleAuthorsMap.put(key, authorList);
            }
            authorList.add(auth);

        }

        List<List<Author>> authorsList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        authorsList.addAll(styleAuthorsMap.values());
        for (int i = 0; i < authorsList.size(); i++) {
            List<Author> autList = authorsList.get(i);
            if (isEmptyValue(autList)) {
                continue;
            }
            sb.append(formatAuthorGroup(autList, isDirectoryData));
            if (i != authorsList.size() - 1) {
                sb.append("  |  ");
            }
        }

        return sb.toString();
    }

    public static String formatAuthorGroup(List<Author> authors, boolean isDirectoryData) {
        if (isEmptyValue(authors)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < authors.size(); i++) {
            Author a = authors.get(i);
            if (a == null) {
                continue;
            }
            sb.append(removeBlanks(a.getNameCn()));
            if (i != authors.size() - 1) {
                sb.append(" ");
            }

            if (i == authors.size() - 1 && isNotEmpty(a.getStyle())) {
                if (isDirectoryData || a.showStyle()) {
                    sb.append(" " + a.getStyle());
                }

            }
        }

        return sb.toString();
    }

    /**
     * 按宽度拼接作者名，超出宽度时截断
     */
    public static String buildAuthorText(TextView textView, String prefix, String suffix, int maxWidth, List<Author> authors, boolean trimSuffix, boolean showCountry) {
        if (authors == null || authors.size() == 0) {
            return "";
        }
        if (textView.getVisibility() != View.VISIBLE) {
            textView.setVisibility(View.VISIBLE);
        }
        if (maxWidth == 0) {
            maxWidth = textView.getWidth();
        }
        Paint paint = textView.getPaint();
        float prefixWidth = paint.measureText(prefix);
        float suffixWidth = paint.measureText(suffix);
        String names = "";
        boolean truncated = false;
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            if (author == null || author.getNameCn() == null) {
                return "";
            }
            if (i == 0) {
                float available = maxWidth - prefixWidth - suffixWidth;
                if (isTextOverWidth(textView, author.getNameCn(), available)) {
                    return prefix + ellipsizeTextView(textView, author.getNameCn(), available) + suffix;
                }
            }
            String candidate = appendSpace(names) + getAuthorDisplayName(author, showCountry);
            float candidateWidth = paint.measureText(candidate) + prefixWidth + suffixWidth;
            float widthLimit = maxWidth;
            if (!(candidateWidth > widthLimit)) {
                names = candidate;
                continue;
            }
            String base = appendSpace(names);
            int baseWidth = (int) paint.measureText(base);
            names = base + ellipsizeTextFit(textView, author.getNameCn(), widthLimit - prefixWidth - suffixWidth - baseWidth);
            truncated = true;
            break;
        }
        return prefix + names + (truncated && trimSuffix ? suffix.trim() : suffix);
    }

    public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(observer, listener);
    }

    public static void showAccountLostDialog(Context context, Object... params) {
        MyUtil.showDialog(context, "提示", R.string.http_request_account_lose, "确定", params);
    }

    public static int genderToCode(String gender) {
        int genderCode;
        switch (gender) {
            case "男":
                genderCode = 1;
                break;
            case "女":
                genderCode = 2;
                break;
            case "保密":
                genderCode = 3;
                break;
            case "未设置":
            default:
                genderCode = 0;
                break;
        }
        return genderCode;
    }

    /**
     * 判断是否是华为手机
     */
    public static boolean isHuawei() {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }

        return false;
    }

    /**
     * 判断字符是否为XML中不允许的字符
     */
    public static boolean isIllegalXmlChar(char c) {
        return c != '\0' && c != '\t' && c != '\n' && c != '\r' && (c < ' ' || c > '\ud7ff')
                && (c < '\ue000' || c > '\ufffd') && (c < 65536 || c > 1114111);
    }

    /**
     * 防止重复点击，800毫秒内的再次点击返回true
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long subTime = currentTime - lastClickTime;
        KJLoger.log("subTime  ", "subTime = " + subTime);
        if (0L < subTime && subTime < 800L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 长度至少为2且以"1"结尾
     */
    public static boolean endsWithOne(String str) {
        if (isEmptyValue(str)) {
            return false;
        }
        if (str.length() < 2) {
            return false;
        }
        return str.endsWith("1");
    }

    public static String getAuthorDisplayName(Author author, boolean showCountry) {
        String country = "";
        if (author == null) {
            return "";
        }
        if (author.getNationality() != 0) {
            country = author.getCountryName();
        }
        String name;
        if (!country.isEmpty() && showCountry) {
            String countryTag = "[" + country + "]";
            name = countryTag + author.getNameCn();
        } else {
            name = author.getNameCn();
        }
        return name;
    }

    //分享接口的自定义分享数据结构
    public static ShareModel buildShareModelWithUrl(String shareTitle, String shareText, String targetUrl, String imgUrl) {
        ShareModel shareModel = null;
        shareModel = new ShareModel();
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgUrl(imgUrl);
        KJLoger.log(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }

    //分享接口的自定义分享数据结构
    public static ShareModel fillShareModelWithImage(ShareModel model, String shareTitle, String shareText, String targetUrl, String imgUrl) {

        if (model == null)
            return null;

        ShareModel shareModel = model;
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgUrl(imgUrl);
        KJLoger.log(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }

    //分享接口的自定义分享数据结构
    public static ShareModel buildShareModel(String shareTitle, String shareText, String targetUrl, int imgRes) {
        ShareModel shareModel = null;
        shareModel = new ShareModel();
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgRes(imgRes);
        KJLoger.log(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }

    //分享接口的自定义分享数据结构
    public static ShareModel fillShareModel(ShareModel model, String shareTitle, String shareText, String targetUrl, int imgRes) {

        if (model == null)
            return null;

        ShareModel shareModel = model;
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgRes(imgRes);
        KJLoger.log(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }

    //设置 全屏沉浸
    public static void setStatusBarStyle(Activity activity, boolean isDarkText) {


        if (activity == null) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();

            //设置状态栏字体图标颜色
            View decorView = window.getDecorView();
            int vis = isDarkText ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
            decorView.setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.setStatusBarColor(Color.TRANSPARENT);
        }


    }

    /**
     * 判断数组第一个值是否为true
     */
    public static boolean isFirstTrue2(boolean[] flags) {
        if (flags != null && flags.length > 0) {
            if (flags[0] == true) {
                return true;
            }
        }
        return false;
    }

    public static float toFloat(Object o) {
        if (o == null) {
            return 0.0f;
        }
        if (!(o instanceof String)) {
            return 0.0f;
        }
        if (TextUtils.isEmpty((String) o)) {
            return 0.0f;
        }
        try {
            return Float.parseFloat((String) o);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public static double toDouble(Object o) {
        if (o == null) {
            return 0.0f;
        }
        if (!(o instanceof String)) {
            return 0.0f;
        }
        if (TextUtils.isEmpty((String) o)) {
            return 0.0f;
        }
        try {
            return Double.parseDouble((String) o);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public static boolean toBoolean(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof String)) {
            return false;
        }
        if (TextUtils.isEmpty((String) o)) {
            return false;
        }
        try {
            return Boolean.parseBoolean((String) o);
        } catch (Exception e) {
            return false;
        }
    }

    //可见性有变化时才设置
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * 统一操作按钮状态
     */
    public static void setDownloadIcon(ImageView downloadIcon, boolean isDownload, int retryTimes) {
        if (downloadIcon == null) {
            return;
        }

        if (isDownload) {
            //已下载
            if (retryTimes != -1) {
                downloadIcon.setImageResource(R.mipmap.audio_has_download_active);
            } else {
                downloadIcon.setImageResource(R.mipmap.audio_has_download_nomal);
            }
        } else {
            if (retryTimes != -1) {
                downloadIcon.setImageResource(R.mipmap.audio_download_active);
            } else {
                downloadIcon.setImageResource(R.mipmap.audio_download_nomal);
            }
        }

    }

    /**
     * @param layout
     * @param ctx
     * @param authors
     * @param maxWidth
     * @param suffixs        显示在作者后面的文字
     * @param canClick       绑定点击事件
     * @param colorResOrText [0] 需要显示的颜色
     */
    public static void fillAuthorTags(LinearLayout layout, Activity ctx, List<Author> authors, int maxWidth, String suffixs, boolean canClick, Object... colorResOrText) {
        if (layout == null || authors == null || authors.size() == 0) {
            return;
        }

        if (!(suffixs == null || suffixs.isEmpty())) {
            Author author = new Author();
            author.setNameCn(suffixs);
            author.setCanClick(false);
        }
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.getMeasuredWidth();
        int layoutWidth = maxWidth == 0 ? layout.getWidth() : maxWidth;
        int color = 0;
        if (colorResOrText != null && colorResOrText.length > 0) {
            color = (Integer) colorResOrText[0];
        }
        if (layout.getChildCount() > 0)
            layout.removeAllViews();
        int paddingTotal = DensityUtils.dip2px(ctx, 3);
        int padding = DensityUtils.dip2px(ctx, 4);
        int topPadding = DensityUtils.dip2px(ctx, 0);
        int bottomPadding = DensityUtils.dip2px(ctx, 1);

        //描述 TextView
        int moreTvWidth = (int) createTagTextView(ctx, 0, 0, 0, 0).getPaint().measureText("等" + suffixs + paddingTotal);
        int width = layoutWidth - moreTvWidth;

        int totalWidth = 0;
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            if (author == null) {
                continue;
            }
            String authorName = MyUtil.getAuthorDisplayName(author, true);
            TextView textView;
            if (color != 0) {
                textView = createColoredTagTextView(ctx, padding, topPadding, bottomPadding, i, color);
            } else {
                textView = createTagTextView(ctx, padding, topPadding, bottomPadding, i);
            }

            textView.setText(authorName + "");
            int textWidth = (int) textView.getPaint().measureText(authorName);

            totalWidth += (textWidth + paddingTotal);

            totalWidth += padding * 2;
            if (totalWidth > width) {
                if (i == 0)// 当第一个标签超出宽度时，标签作单标签处理
                {
                    String newStr = ellipsizeTextView(textView, authorName, width);
                    textView.setText(newStr + suffixs);

                    MyUtil.bindAuthorClick(canClick, author, ctx, textView);

                } else {
                    textView.setText("等" + suffixs);
                }
                layout.addView(textView);
                break;
            }

            MyUtil.bindAuthorClick(canClick, author, ctx, textView);

            layout.addView(textView);


            //显示更多文本
            if (i == authors.size() - 1) {

                TextView suffixView;
                if (color == 0) {
                    suffixView = createTagTextView(ctx, padding, topPadding, bottomPadding, i);
                } else {
                    suffixView = createColoredTagTextView(ctx, padding, topPadding, bottomPadding, i, color);
                }
                suffixView.setText(suffixs);
                layout.addView(suffixView);
            }
        }

    }

    /**
     * @param layout
     * @param ctx
     * @param authors
     * @param maxWidth
     * @param suffixs        显示在作者后面的文字
     * @param canClick       绑定点击事件
     * @param colorResOrText [0] 需要显示的颜色
     */
    public static void fillFilteredAuthorTags(LinearLayout layout, Activity ctx, List<Author> authors, int maxWidth, String suffixs, boolean canClick, Object... colorResOrText) {


        //layout 必须清空内容
        if (layout != null)
            layout.removeAllViews();

        if (layout == null || authors == null || authors.size() == 0) {
            return;
        }

        if (!(suffixs == null || suffixs.isEmpty())) {
            Author author = new Author();
            author.setNameCn(suffixs);
            author.setCanClick(false);
        }
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.getMeasuredWidth();
        int layoutWidth = maxWidth == 0 ? layout.getWidth() : maxWidth;
        int color = 0;
        if (colorResOrText != null && colorResOrText.length > 0) {
            color = (Integer) colorResOrText[0];
        }
        if (layout.getChildCount() > 0)
            layout.removeAllViews();
        int paddingTotal = DensityUtils.dip2px(ctx, 3);
        int padding = DensityUtils.dip2px(ctx, 4);
        int topPadding = DensityUtils.dip2px(ctx, 0);
        int bottomPadding = DensityUtils.dip2px(ctx, 1);

        //描述 TextView
        int moreTvWidth = (int) createTagTextView(ctx, 0, 0, 0, 0).getPaint().measureText("等" + suffixs);
        int width = layoutWidth - moreTvWidth;

        int totalWidth = 0;
        int lastWidth = 0;


        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            if (author == null || isEmptyValue(author.getNameCn())) {
                continue;
            }
            String authorName = MyUtil.getAuthorDisplayName(author, true);
            TextView textView;
            if (color != 0) {
                textView = createColoredTagTextView(ctx, padding, topPadding, bottomPadding, i, color);
            } else {
                textView = createTagTextView(ctx, padding, topPadding, bottomPadding, i);
            }

            textView.setText(authorName + "");
            int textWidth = (int) textView.getPaint().measureText(authorName);

            totalWidth += (textWidth + paddingTotal);

            totalWidth += padding * 2;
            if (totalWidth > width) {
                if (i == 0)// 当第一个标签超出宽度时，标签作单标签处理
                {
                    String newStr = ellipsizeTextView(textView, authorName, width);
                    if (isEmptyValue(newStr)) {
                        break;
                    }
                    textView.setText(newStr + suffixs);

                    MyUtil.bindAuthorClick(canClick, author, ctx, textView);

                } else {
                    String newStr = ellipsizeTextFit(textView, authorName, width - lastWidth);
                    if (isNotEmpty(newStr)) {
                        MyUtil.bindAuthorClick(canClick, author, ctx, textView);
                    }
                    textView.setText(newStr + "等" + suffixs);
                }
                layout.addView(textView);
                break;
            }

            MyUtil.bindAuthorClick(canClick, author, ctx, textView);

            layout.addView(textView);

            lastWidth = totalWidth;//保存上一个宽度

            //显示更多文本
            if (i == authors.size() - 1) {

                TextView suffixView;
                if (color == 0) {
                    suffixView = createTagTextView(ctx, padding, topPadding, bottomPadding, i);
                } else {
                    suffixView = createColoredTagTextView(ctx, padding, topPadding, bottomPadding, i, color);
                }
                suffixView.setText(suffixs);
                layout.addView(suffixView);
            }
        }

    }

    //给ListView添加空布局
    public static void addEmptyView(Context context, ListView listView) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_lay, null);
        emptyView.findViewById(R.id.empty_contentId).setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(-1, -1));
        listView.setEmptyView(emptyView);
    }

    public static void setClickListenerById(View rootView, @IdRes int resId, View.OnClickListener clickListener) {
        View childView = rootView.findViewById(resId);
        if (childView == null) {
            return;
        }
        childView.setOnClickListener(clickListener);
    }

    /**
     * 网页链接跳转到淘宝
     *
     * @param activity
     * @param URL       原链接 1.有店铺链接2.商品详情链接
     * @param isProduct 是否为商品详情链接
     */
    public static void openTaobaoLink(Activity activity, String URL, boolean isProduct) {
        try {
            KJLoger.log(logTag, "url=" + URL);
            Intent intent = new Intent();
            if (isProduct) {
                //链接到商品详情
                intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            } else {
                //链接到店铺
                intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopHomePageActivity");
            }
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(URL);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用系统浏览器打开http链接
     *
     * @param activity
     * @param url
     */
    public static void openUrl(Activity activity, String url) {
        try {
            KJLoger.log(logTag, "url=" + url);

            if (isEmptyValue(url)) {
                return;
            }
            if (!url.startsWith("http")) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //字体中间横线
    public static void setStrikeThrough(TextView mTextView) {
        if (mTextView == null) {
            return;
        }
        mTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间线
        mTextView.getPaint().setAntiAlias(true);
    }

    public static String buildUrl(String apiPrefix, long Id) {
        return ApiUrls.BASE_URL + apiPrefix + "/" + Id;
    }

    public static int designPxToPx(Context context, float designPx) {
        // Scales from a 750-unit design width to the device dimension given by DensityUtils.getScreenW.
        // With a value of 1080, 75 design px becomes 108.
        return (int) (DensityUtils.getScreenW(context) * (designPx / 750));
    }

    //设置字体大小
    public static void scaleTextSize(TextView textView, boolean isBigModel) {
        float textSize;
        if (textView == null) {
            return;
        }
        textSize = textView.getTextSize();
        if (isBigModel) {
            textSize = textSize * (3600f / 1350f);
            textView.setTextSize(textSize);
        } else {
            textSize = textSize * (3150f / 1350f);
            textView.setTextSize(textSize);
        }
    }

    public static Handler handler = new Handler();

    /**
     * Joins the authors' names so that prefix, names and suffix fit into the given width.
     */
    public static String formatAuthorNames(TextView view, String prefix, String suffix, int parentWidth,
            List<Author> list, boolean trimSuffix) {
        String defaultSuffix = suffix;
        if (list != null && list.size() != 0) {
            if (view.getVisibility() != 0) {
                view.setVisibility(0);
            }
            KJLoger.log(logTag, "parntLenth = " + parentWidth);
            if (parentWidth == 0) {
                parentWidth = view.getWidth();
            }
            Paint paint = view.getPaint();
            float prefixWidth = paint.measureText(prefix);
            float suffixWidth = paint.measureText(suffix);
            String fitted = "";
            String joined = "";
            int index = 0;
            int overflow;
            while (true) {
                if (index >= list.size()) {
                    overflow = 0;
                    index = 0;
                    break;
                }
                Author author = list.get(index);
                if (author == null || author.getNameCn() == null) {
                    return "";
                }
                if (index == 0) {
                    String nameCn = author.getNameCn();
                    float available = parentWidth - prefixWidth - suffixWidth;
                    if (isTextOverWidth(view, nameCn, available)) {
                        KJLoger.log(logTag, "isNameOversize");
                        return new StringBuilder().append(prefix).append(ellipsizeTextView(view, author.getNameCn(), available))
                                .append(valueIfEnabled(list.size() > 1, suffix)).toString();
                    }
                }
                joined = appendEnumComma(joined) + author.getNameCn();
                float joinedWidth = paint.measureText(joined);
                KJLoger.log(logTag, "\u5b57width = " + joinedWidth);
                if (joinedWidth + prefixWidth + suffixWidth > parentWidth) {
                    overflow = 1;
                    break;
                }
                index++;
                fitted = joined;
            }
            String finalSuffix = overflow != 0 && trimSuffix ? suffix.trim() : defaultSuffix;
            return new StringBuilder().append(prefix).append(fitted)
                    .append(valueIfEnabled(overflow != 0 && list.size() > index, finalSuffix)).toString();
        }
        return "";
    }

    /**
     * Maps search type codes to their base type: 10 and 117 to 8, 17 and 217 to 9.
     */
    public static int normalizeSearchType(int type) {
        if (type != 10) {
            if (type != 17) {
                if (type == 117) {
                    return 8;
                }
                if (type != 217) {
                    return type;
                }
            }
            return 9;
        }
        return 8;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static int objectToInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (!(value instanceof String)) {
            return 0;
        }
        if (TextUtils.isEmpty((CharSequence) value)) {
            return 0;
        }
        try {
            return Integer.parseInt((String) value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showPermissionDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage(message == null || message.isEmpty()
                ? "\u5f53\u524d\u5e94\u7528\u7f3a\u5c11\u5fc5\u8981\u6743\u9650\u3002\u8bf7\u70b9\u51fb\"\u8bbe\u7f6e\"-\"\u6743\u9650\"-\u6253\u5f00\u6240\u9700\u6743\u9650\u3002"
                : message);
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                MyUtil.openAppSettings(context);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public static void showTags(LinearLayout layout, Activity activity, List<TagEntity> list, int maxCount,
            int parentWidth, boolean highlighted, boolean clickable, int searchType) {
        showTagsWithStyle(layout, activity, list, maxCount, parentWidth, highlighted, clickable, searchType, false);
    }

    public static int scaledDip2px(Context context, int dp) {
        return dip2px(context, dp) * 4 / 3;
    }

    @Nullable
    public static View createSpaceView(Activity activity, int topPadding) {
        View view = LayoutInflater.from(activity).inflate(R.layout.space_item, null);
        view.setPadding(0, topPadding, 0, 0);
        return view;
    }

    public static boolean isMediaFile(String path) {
        if (isEmptyValue(path)) {
            return false;
        }
        FileType type = getFileType(getFileExtension(path));
        return type == FileType.MP3 || type == FileType.MP4 || type == FileType.THREEGP;
    }

    /**
     * Reads at most three laws per effect level; a positive limit caps the total count.
     */
    public static List<LawBean> parseLawList(String json, LawData data, int limit) {
        JsonObject laws = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("laws");
        List<LawBean> list = new ArrayList<>();
        Gson gson = new Gson();
        List<TypeItem> effectLevelCode = data.getEffectLevelCode();
        for (int i = 0; effectLevelCode != null && i < effectLevelCode.size(); i++) {
            TypeItem item = effectLevelCode.get(i);
            JsonArray array = laws.getAsJsonArray(item.getPath());
            if (!isEmptyValue(array)) {
                for (int j = 0; j < Math.min(3, array.size()); j++) {
                    JsonElement element = array.get(j);
                    if (element == null) {
                        break;
                    }
                    if (limit > 0 && list.size() >= limit) {
                        return list;
                    }
                    LawBean bean = gson.fromJson(element, LawBean.class);
                    if (bean != null) {
                        bean.setHead(item);
                        list.add(bean);
                    }
                }
            }
        }
        return list;
    }

    public static void showMissingPermissionDialog(Context context, String permissionName) {
        String message = "\u5f53\u524d\u5e94\u7528\u7f3a\u5c11" + permissionName
                + "\u3002\u8bf7\u70b9\u51fb\"\u8bbe\u7f6e\"-\"\u6743\u9650\"-\u6253\u5f00\u6240\u9700\u6743\u9650\u3002";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage(message);
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                MyUtil.openAppSettings(context);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Fills the layout with tag labels; with no maximum count it stops once the width is used up.
     */
    public static void showTagsWithStyle(LinearLayout layout, Activity activity, List<TagEntity> list, int maxCount,
            int parentWidth, boolean highlighted, boolean clickable, int searchType, boolean gray) {
        if (layout != null && list != null && list.size() != 0) {
            if (layout.getVisibility() == 8) {
                layout.setVisibility(0);
            }
            layout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            layout.getMeasuredWidth();
            int maxWidth = parentWidth == 0 ? layout.getWidth() : parentWidth;
            if (layout.getChildCount() > 0) {
                layout.removeAllViews();
            }
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            int marginRight = DensityUtils.dip2px(activity, 6.0F);
            int paddingHorizontal = DensityUtils.dip2px(activity, 4.0F);
            int paddingTop = DensityUtils.dip2px(activity, 0.5F);
            int paddingBottom = DensityUtils.dip2px(activity, 1.0F);
            params.setMargins(0, 0, marginRight, 0);
            int count = maxCount > 0 && list.size() > maxCount ? maxCount : list.size();
            int usedWidth = 0;
            for (int i = 0; i < count; i++) {
                TextView view = new TextView(activity);
                view.setLayoutParams(params);
                view.setIncludeFontPadding(false);
                view.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
                view.setTextSize(11.0F);
                view.setSingleLine();
                view.setGravity(17);
                TagEntity entity = list.get(i);
                if (entity != null) {
                    String tagName = entity.getName();
                    view.setText("" + tagName);
                    usedWidth = usedWidth + (int) view.getPaint().measureText(tagName) + marginRight
                            + paddingHorizontal * 2;
                    if (maxCount == 0 && usedWidth > maxWidth) {
                        return;
                    }
                    if (gray) {
                        view.setTextColor(ContextCompat.getColor(activity, R.color.b3b3b3));
                        view.setBackgroundResource(R.drawable.shape_b3b3);
                    } else if (highlighted) {
                        view.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        view.setBackgroundResource(R.drawable.cart_buy_2dp_corner_shape);
                    } else {
                        view.setBackgroundResource(R.drawable.book_zhuanti_type);
                        view.setTextColor(ContextCompat.getColor(activity, R.color.c28));
                    }
                    if (clickable) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                int type = searchType;
                                if (type != 8) {
                                    if (type == 9) {
                                        type = 217;
                                    }
                                } else {
                                    type = 117;
                                }
                                activity.startActivity(new Intent(activity, ActSearchBook.class)
                                        .putExtra("word", tagName).putExtra("type", type));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                    layout.addView(view);
                }
            }
        }
    }

    /**
     * Computes the Luhn check digit of a digit string; returns 'N' for invalid input.
     */
    public static char luhnCheckDigit(String s) {
        if (s != null && s.trim().length() != 0 && s.matches("\\d+")) {
            char[] digits = s.trim().toCharArray();
            int pos = digits.length - 1;
            int sum = 0;
            int count = 0;
            char zero;
            while (true) {
                zero = '0';
                if (pos < 0) {
                    break;
                }
                int digit = digits[pos] - 48;
                if (count % 2 == 0) {
                    int doubled = digit * 2;
                    int tens = doubled / 10;
                    digit = doubled % 10 + tens;
                }
                sum += digit;
                pos--;
                count++;
            }
            int remainder = sum % 10;
            return remainder != 0 ? (char) (10 - remainder + 48) : zero;
        }
        return 'N';
    }

    public static boolean isMobileNetworkActive(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == 0;
    }

    public static long objectToLong(Object value) {
        long result = 0L;
        if (value == null) {
            return 0L;
        }
        if (!(value instanceof String)) {
            return 0L;
        }
        if (TextUtils.isEmpty((CharSequence) value)) {
            return 0L;
        }
        try {
            result = Long.parseLong((String) value);
        } catch (Exception e) {}
        return result;
    }

    public static void showSoftInputDelayed(EditText editText) {
        if (editText == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0);
                KJLoger.log(MyUtil.getLogTag(), "\u9690\u85cf\u8f93\u5165\u6cd5");
            }
        }, 100L);
    }

    public static String twoDigits(int value) {
        if (value > 0 && value < 10) {
            return "0" + value;
        }
        return "" + value;
    }

    public static Book cartModelToBook(CartModel model, boolean isOld) {
        Book book = new Book();
        if (!isOld) {
            book.setIsNew(1);
        }
        book.setType(model.getType());
        if (model.getId() != null) {
            book.setId(model.getId());
        }
        if (model.getImage() != null) {
            book.setImgUrl(model.getImage());
        }
        if (model.getDescription() != null) {
            book.setBrief(model.getDescription());
        }
        if (model.getAuthorName() != null) {
            List<Author> list = new ArrayList<>();
            Author author = new Author();
            author.setNameCn(model.getAuthorName());
            list.add(author);
            book.setAuthorList(list);
        }
        if (model.getTitle() != null) {
            book.setTitleCn(model.getTitle());
        }
        book.setTrialFlag(0);
        return book;
    }

    public static int getStatusBarHeight(Context context, String unit) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize;
        if (identifier > 0) {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(identifier);
        } else {
            dimensionPixelSize = 0;
        }
        if (unit.equals("dp")) {
            dimensionPixelSize = DensityUtils.px2dip(context, dimensionPixelSize);
        }
        KJLoger.log(logTag, " statuBarHeight = " + dimensionPixelSize);
        return dimensionPixelSize;
    }

    public static boolean isMobileNetworkAvailable(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(0);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 26) {
            // flag 4: receiver is not exported
            context.registerReceiver(receiver, filter, 4);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void toggleSoftInputDelayed(boolean hasFocus, EditText editText) {
        if (editText == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager systemService = (InputMethodManager) editText.getContext()
                        .getSystemService("input_method");
                if (hasFocus) {
                    systemService.toggleSoftInput(0, 2);
                    editText.requestFocus();
                } else {
                    systemService.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.clearFocus();
                    KJLoger.log(MyUtil.getLogTag(), "\u9690\u85cf\u8f93\u5165\u6cd5");
                }
            }
        }, 100L);
    }

    public static String prefixIfNotEmpty(String prefix, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return prefix + value;
    }

    /**
     * Joins the books' titles so that prefix, titles and suffix fit into the given width.
     */
    public static String formatBookTitles(TextView view, String prefix, String suffix, int parentWidth,
            List<Book> list, boolean trimSuffix) {
        String defaultSuffix = suffix;
        if (list != null && list.size() != 0) {
            if (view.getVisibility() != 0) {
                view.setVisibility(0);
            }
            KJLoger.log(logTag, "parntLenth = " + parentWidth);
            if (parentWidth == 0) {
                parentWidth = view.getWidth();
            }
            Paint paint = view.getPaint();
            float prefixWidth = paint.measureText(prefix);
            float suffixWidth = paint.measureText(suffix);
            String joined = "";
            String fitted = "";
            int index = 0;
            while (true) {
                boolean overflow;
                if (index < list.size()) {
                    Book book = list.get(index);
                    if (book == null || book.getTitleCn() == null) {
                        return "";
                    }
                    if (index == 0) {
                        String titleCn = book.getTitleCn();
                        float available = parentWidth - prefixWidth - suffixWidth;
                        if (isTextOverWidth(view, titleCn, available)) {
                            KJLoger.log(logTag, "isNameOversize");
                            return prefix + ellipsizeTextView(view, book.getTitleCn(), available) + suffix;
                        }
                    }
                    joined = appendEnumComma(joined) + book.getTitleCn();
                    float joinedWidth = paint.measureText(joined);
                    KJLoger.log(logTag, "\u5b57width = " + joinedWidth);
                    float maxWidth = parentWidth;
                    if (!(joinedWidth + prefixWidth + suffixWidth > maxWidth)
                            || index == list.size() - 1 && joinedWidth <= maxWidth) {
                        index++;
                        fitted = joined;
                        continue;
                    }
                    overflow = true;
                } else {
                    overflow = false;
                }
                return prefix + fitted + valueIfEnabled(overflow, overflow && trimSuffix ? suffix.trim() : defaultSuffix);
            }
        }
        return "";
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static boolean isPhoneNumber(String s) {
        if (s == null || s.length() > 11) {
            return false;
        }
        return Pattern.compile("^[1][3,4,5,6,7,8,9][0-9]{9}$").matcher(s).matches();
    }

    @SuppressLint("NewApi")
    public static void removeGlobalLayoutListener(ViewTreeObserver observer,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer == null) {
            return;
        }
        observer.removeOnGlobalLayoutListener(listener);
    }

    public static void startActivityCompat(Context context, Intent intent, Integer... requestCodes) {
        if (context == null) {
            return;
        }
        if (intent.getComponent() == null) {
            return;
        }
        if (context instanceof Activity) {
            // With no request code given, getFirst yields null and the request code is 0.
            Integer firstCode = getFirst(requestCodes);
            int requestCode = firstCode != null ? firstCode : 0;
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Blurs the bitmap on a worker thread and sets the result as the view's background.
     */
    public static Thread blurBackground(Bitmap bkg, View gaosiBG) {
        if (bkg != null && gaosiBG != null) {
            KJLoger.log(logTag,
                    "blur \u538b\u7f29\u524d\u5927\u5c0f\uff1awidth=" + bkg.getWidth() + "  height=" + bkg.getHeight()
                    + " \u8d28\u91cf\u5927\u5c0f\uff1a" + bkg.getByteCount());
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
                    KJLoger.log(MyUtil.getLogTag(), "blur options\uff1awidth=" + options.width + " height=" + options.height);
                    Tiny.getInstance().source(bkg).asBitmap().withOptions(options).compress(new BitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, Throwable t) {
                            if (bitmap == null) {
                                return;
                            }
                            KJLoger.log(MyUtil.getLogTag(),
                                    "blur \u538b\u7f29\u540e\u5927\u5c0f\uff1awidth=" + bitmap.getWidth() + "  height="
                                    + bitmap.getHeight() + " \u8d28\u91cf\u5927\u5c0f\uff1a" + bitmap.getByteCount());
                            Bitmap scaled = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(scaled);
                            canvas.scale(2.0F, 2.0F);
                            Paint paint = new Paint();
                            paint.setFlags(2);
                            canvas.drawBitmap(bkg, 0.0F, 0.0F, paint);
                            int radius = (int) 60.0F;
                            try {
                                Bitmap blurred = ImageBlurrer.blur(scaled, radius, true);
                                MyUtil.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        gaosiBG.setBackground(new BitmapDrawable(blurred));
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            Thread thread = new Thread(task);
            thread.start();
            return thread;
        }
        return null;
    }

    public static int countPunctuation(String str){
        if(str == null){
            return 0;
        }
        int chartCount = 0;
        for (int i = 0; i < str.length(); i++) {
            char tempChar = str.charAt(i);
            String tempStr = tempChar + "";
            String regex = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(tempStr);
            if (m.find()) {
                chartCount++;
            }
        }
        KJLoger.log(logTag, "chartCount = " + chartCount);
        return chartCount;
    }

    public static String formatCount(long account){
        long wan = 10000;
        String newAccount = account+"";
        if(account==wan){
            newAccount = "1万";
        }else if(account>wan){
            newAccount = "1万+";
        }
        return newAccount;
    }

    public static boolean isTextOverWidth(TextView textView , String text, float maxWidth) {
        if(textView == null){
            return false;
        }
        boolean overWidth = false;
        Paint paint = textView.getPaint();
        float textWidth = 0.0F;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            textWidth += paint.measureText(chars[i] + "");
            if (textWidth > maxWidth) {
                overWidth = true;
                break;
            }
        }
        return overWidth;
    }

    //防止js注入漏洞
    public static void removeJsInterfaces(WebView web_view) {
        if(web_view == null){
            return;
        }
        web_view.removeJavascriptInterface("searchBoxJavaBridge_");
        web_view.removeJavascriptInterface("accessibility");
        web_view.removeJavascriptInterface("accessibilityTraversal");
    }

    public static void openAppSettings(Context context){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static Thread setBlurBackground(Drawable drawable, View mainLayout) {
        if (mainLayout == null) {
            return null;
        }
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bkg = bd.getBitmap();
        if (bkg == null) {
            return null;
        }
        return blurBackground(bkg, mainLayout);
    }

    public static int getColor(Context context, int colorRes) {
        if (context == null) {
            return 0;
        }
        return ContextCompat.getColor(context, colorRes);
    }

    // 根据资源类型码获取文件类型
    @Nullable
    public static FileType getFileTypeByCode(int typeCode) {
        if (typeCode == 7 || typeCode == 8) {
            return FileType.EPUB;
        }
        if (typeCode == 9) {
            return FileType.PDF;
        }
        if (typeCode == 14 || typeCode == 220) {
            return FileType.MP3;
        }
        if (typeCode == 237) {
            return FileType.MP4;
        }
        return FileType.NONE;
    }

    public static boolean isLocalPath(String path) {
        String decoded = Uri.decode(path);
        return decoded != null && (decoded.startsWith("/") || decoded.startsWith("content:") || decoded.startsWith("file:"));
    }

    public static void removeJsInterfacesX5(com.tencent.smtt.sdk.WebView web_view) {
        if(web_view == null){
            return;
        }
        web_view.removeJavascriptInterface("searchBoxJavaBridge_");
        web_view.removeJavascriptInterface("accessibility");
        web_view.removeJavascriptInterface("accessibilityTraversal");
    }

    public static void sendPlayAction(Context context){
        boolean isRunning = MyUtil.isServiceRunning(context,AudioPlayerService.class.getName()) ;
        if(isRunning){
            Intent actIntent = new Intent();
            actIntent.setAction("action_audio_player_act_to_service");
            actIntent.putExtra("play_action", 19);
            MyUtil.sendAppBroadcast(context, actIntent);
        }
    }

    public static Thread blurBackgroundCompressed(Drawable drawable, View mainLayout, final int compressWidth, final int compressHeight) {
        if (mainLayout == null) {
            return null;
        }

        BitmapDrawable bd = (BitmapDrawable) drawable;
        final Bitmap bkg = bd.getBitmap();
        if (bkg == null) {
            return null;
        }

        KJLoger.log(logTag, "blur 压缩前大小：width=" + bkg.getWidth() + "  height=" + bkg.getHeight() + " 质量大小：" + bkg.getByteCount());

        final View view = mainLayout;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
                options.width = compressWidth;
                options.height = compressHeight;
                KJLoger.log(MyUtil.getLogTag(), "blur options：width=" + options.width + " height=" + options.height);
                Tiny.getInstance().source(bkg).asBitmap().withOptions(options).compress(new BitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, Throwable t) {
                        if(bitmap == null){
                            return;
                        }
                        KJLoger.log(MyUtil.getLogTag(), "blur 压缩后大小：width=" + bitmap.getWidth() + "  height=" + bitmap.getHeight() + " 质量大小：" + bitmap.getByteCount());
                        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(canvasBitmap);
                        canvas.scale(2, 2);
                        Paint paint = new Paint();
                        paint.setFlags(Paint.FILTER_BITMAP_FLAG);//缓解锯齿
                        canvas.drawBitmap(bitmap, 0, 0, paint);

                        final float R = 60.0F;
                        final int i = (int) R;
                        try {
                            final Bitmap overlay = ImageBlurrer.blur(canvasBitmap, i, true);
                            MyUtil.getHandler().post(new Runnable() {
                                public void run() {
                                    view.setBackground(new BitmapDrawable(overlay));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        Thread t = new Thread(r);
        t.start();

        return t;

    }

    public static SpannableString getColoredText(Context context, String prefix, String colored, String suffix, int colorRes) {
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(context, colorRes));
        SpannableString spannable = new SpannableString(prefix + colored + suffix);
        spannable.setSpan(span, prefix.length(), prefix.length() + colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Nullable
    public static FileType getFileTypeByName(String fileName) {
        if (fileName.endsWith(".mp3")) {
            return FileType.MP3;
        }
        if (fileName.endsWith(".mp4")) {
            return FileType.MP4;
        }
        if (fileName.endsWith(".epub")) {
            return FileType.EPUB;
        }
        if (fileName.endsWith(".EPUB")) {
            return FileType.EPUB;
        }
        if (fileName.endsWith(".pdf")) {
            return FileType.PDF;
        }
        if (fileName.endsWith(".PDF")) {
            return FileType.PDF;
        }
        return FileType.NONE;
    }

    // 返回true表示不能继续下载
    public static boolean isDownloadBlocked(Activity activity) {
        if (!isNetworkConnected(activity)) {
            showToastOnMain(activity, "网络无连接,请开启网络");
            return true;
        }
        if (Build.VERSION.SDK_INT >= 23 && requestPermissions(activity, 428)) {
            return true;
        }
        if (isMobileNetworkActive(activity)) {
            if (AppConstants.downloadRestricted || !AppConstants.allowMobileDownload) {
                return true;
            }
            new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage("非WiFi下是否继续下载？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setNegativeButton("否", null).show();
        }
        return false;
    }

    public static String removeBlanks(String str) {
        if (isEmptyValue(str)) {
            return "";
        }
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
    }

    public static int parseIntSafe(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            try {
                if (str.contains(".")) {
                    String[] parts = str.split("\\.");
                    if (parts != null && parts.length > 0) {
                        return Integer.valueOf(parts[0]);
                    }
                }
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatParentheses(String str) {
        if (str == null) {
            return "";
        }
        if (str.contains("（")) {
            str = str.replace("（", " (");
        }
        if (str.contains("）")) {
            str = str.replace("）", ") ");
        }
        return replaceChineseQuotes(str);
    }

    public static int getNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo.getType();
            }
        }
        return -1;
    }

    public static TextView createTagTextView(Context context, int hPadding, int topPadding, int bottomPadding, int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(params);
        textView.setTextColor(ContextCompat.getColor(context, R.color.f5a6));
        if (position == 0) {
            textView.setPadding(0, topPadding, hPadding, bottomPadding);
        } else {
            textView.setPadding(hPadding, topPadding, hPadding, bottomPadding);
        }
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public static boolean isAndroidQOrAbove() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static void resetLastClickTime() {
        lastClickTime = 0L;
    }

    public static String formatDateTime(Long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static void dialPhone(Context context, int phoneRes) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getString(phoneRes))));
    }

    public static String formatBadgeCount(int number) {
        String count = "";
        if (number > 99) {
            count = "99+";
        } else {
            count = number + "";
        }
        return count;
    }

    public static TextView createColoredTagTextView(Context context, int hPadding, int topPadding, int bottomPadding, int position, int colorRes) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(params);
        textView.setTextColor(ContextCompat.getColor(context, colorRes == 0 ? R.color.f5a6 : colorRes));
        if (position == 0) {
            textView.setPadding(0, topPadding, hPadding, bottomPadding);
        } else {
            textView.setPadding(hPadding, topPadding, hPadding, bottomPadding);
        }
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] infos = manager.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo info : infos) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void saveFailedOrderLog(Context context, String outTradeNo, String tradeNo, String nonceStr, int payType, int errorCode) {
        File dir = context.getExternalFilesDir("error_buy");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "失败订单号-" + outTradeNo + ".txt");
        try {
            file.createNewFile();
            KJLoger.log(logTag, "异常捕获文件存储路径===" + dir.getPath());
            StringBuffer buffer = new StringBuffer();
            buffer.append("支付错误日志：\n");
            buffer.append("\n请求错误码:" + errorCode);
            buffer.append("\n订单号outTradeNo:" + outTradeNo);
            buffer.append("\n订单号tradeNo:" + tradeNo);
            buffer.append("\nnonceStr:" + nonceStr);
            buffer.append("\n支付平台:" + (payType == 408 ? "支付宝" : "微信"));
            buffer.append("\n生成时间:" + formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            FileOutputStream out = new FileOutputStream(file);
            out.write(buffer.toString().getBytes());
            out.close();
            KJLoger.log(logTag, " 保存日志信息：" + buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
            KJLoger.log(logTag, " 保存日志异常：" + e.toString());
        }
    }

    // 使用自定义样式的TextView显示Toast
    public static void showToast2(Context context, Toast toast, Object content) {
        if(context == null){
            return;
        }
        if(content == null){
            return;
        }
        if(toast == null){
            return;
        }
        TextView textView = new TextView(context);
        if (content instanceof String) {
            textView.setText((String) content);
        } else if (content instanceof Integer) {
           textView.setText((int)content);
        }

        int vPadding = DensityUtils.dip2px(context, 5);
        int hPadding = DensityUtils.dip2px(context, 10);

        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_33));
        textView.setBackgroundResource(R.drawable.toast_shape);
        toast.setView(textView);
        toast.show();
    }

    public boolean containsDoubleByteChar(String text) {
        char[] ctext = text.toCharArray();
        for (int m = 0; m < ctext.length; m++) {
            String r = "" + ctext[m];
            if (r.getBytes().length == 2) {
                int r0 = r.getBytes()[0] & 0xFF;
                int r1 = r.getBytes()[1] & 0xFF;
                if (r0 >= 0x81 && r0 <= 0xfe
                        && r1 >= 0x40 && r1 <= 0xfe) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }

    // 去掉html标签，只留文字
    public static String filterHtml(String str) {
        if (isEmptyValue(str)) {
            return "";
        }
        return Html.fromHtml(str).toString();
    }

    // 去掉换行
    public static String filterLineBreak(String str) {
        if (isEmptyValue(str)) {
            return "";
        }
        return str.replaceAll("[\\r\\n]", "");
    }

    public static boolean hasSearchData(BaseSearchBean bean) {
        return bean != null && isNotEmpty(bean.getList());
    }

    public static boolean isAndroid10To14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <= 34;
    }

    public static boolean isValidUrl(String url) {
        return !isEmptyValue(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    // 页面还在，没有关闭
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void resetEditText(EditText editText, String text, boolean requestFocus) {
        if (editText == null) {
            return;
        }
        editText.setText(text);
        editText.setSelection(editText.length());
        if (requestFocus) {
            editText.requestFocus();
        }
    }

    /**
     * 极光推送别名：2 绑定设备和用户，3 解除绑定
     */
    public static void sendMessage(Context context, String alias, int action) {
        if (context == null || isEmptyValue(alias)) {
            return;
        }
        if (action == 2) {
            JPushInterface.setAlias(context, action, alias);
        } else if (action == 3) {
            JPushInterface.deleteAlias(context, action);
        }
    }

    // 底部导航栏显示或隐藏
    public static void setBarVisible(MainActivity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        setVisibilityIfChanged(activity.group, visible ? View.VISIBLE : View.GONE);
    }

    // 离开音频页面时，播放服务在运行才需暂停
    public static boolean shouldPauseFmAudio(Context context) {
        return context != null && isServiceRunning(context, AudioPlayerService.class.getName());
    }

    // 用阅读器打开已下载的书
    public static void openReader(Activity activity, FileInfo info) {
        if (activity == null || info == null) {
            return;
        }
        Book book = new Book();
        book.setId(isEmptyValue(info.getBookId()) ? info.getFileId() : info.getBookId());
        book.setTitleCn(info.getBookName());
        book.setImgUrl(info.getImage());
        book.setType(info.getType());
        FBReader.oprationToBookReader(activity, book, info.getType(), false, AppConstants.readerType == 2, null);
    }

    public static void showDownloadBlockedTip(Activity activity) {
        showTipDialog(activity, "该资源暂不支持下载");
    }

    public static long lastRapidClickTime = 0;

    /**
     * The fragments' guard against a double tap (KJFragment), kept apart from isFastClick, which the
     * activity then checks for the same start: a repeat within 800 ms of the last accepted one.
     */
    public static boolean isRapidClick() {
        long subTime = System.currentTimeMillis() - lastRapidClickTime;
        if (0L < subTime && subTime < 800L) {
            return true;
        }
        lastRapidClickTime = System.currentTimeMillis();
        return false;
    }
}
