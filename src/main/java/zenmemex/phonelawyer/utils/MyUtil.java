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

public class MyUtil {

	public static final boolean DEBUG_MODE = true;

	public static long   lastClickTime = 0;
	public final static String authEmptyKey = "AUTH_EMPTY_KEY";
	public final static EvernoteSession.EvernoteService evernoteService = EvernoteSession.EvernoteService.PRODUCTION;
	
	public static RequestOptions listImageOptions;
	public static RequestOptions defaultRequestOptions;

	public static String logTag = "--MyUtil--";
	public static Handler mainHandler = new Handler();   
	//所有的弹出框都收集到List;
	public static List<AlertDialog> dialogs;
	
	public static void callPhone(Context context,String phoneNumber){
		//用intent启动拨打电话
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
		context.startActivity(intent);
	}
	//拼接url为一些公共参数
	public static String buildUrl(String url ,String columnId){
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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			NetworkInfo net = conn.getActiveNetworkInfo();
			if(net != null) return net.isAvailable();
		}else{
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
		saveVipInfo(context, loginEntityReturn.getMember());
		if(isFromJpush){
			PreferenceHelper.j(context,"UserInfo", "Usr_iconUrl", loginEntityReturn.getImagePath());
			UserInfoPrefs.put(context,"User_coupon_count", loginEntityReturn.getCoupon());
			PreferenceHelper.j(context,"UserInfo", "Usr_nikeName", loginEntityReturn.getNickname());
			PreferenceHelper.j(context,"UserInfo", "User_balance", ""+loginEntityReturn.getBalance());
			PreferenceHelper.j(context,"UserInfo", "User_miQuan", ""+loginEntityReturn.getMiQuan());
			PreferenceHelper.i(context,"UserInfo", "User_favorite",  loginEntityReturn.getCollectCnt());
			PreferenceHelper.i(context,"UserInfo", "User_follow",  loginEntityReturn.getFollowCnt());
			
			String cachedArtist=PreferenceHelper.f(context,"UserInfo", "Usr_nikeName");
			String cachedAlbum = PreferenceHelper.f(context,"UserInfo", "Usr_iconUrl");
			int errorCount = PreferenceHelper.d(context,"UserInfo", "User_favorite");
			int warningCount = PreferenceHelper.d(context,"UserInfo", "User_follow");
			KJLoger.f(logTag, "followcnt="+warningCount);
			String cachedSongId = PreferenceHelper.f(context,"UserInfo", "User_balance");
			String cachedPath = PreferenceHelper.f(context,"UserInfo", "User_miQuan");
			int infoCount = PreferenceHelper.d(context,"UserInfo", "User_cart");
			
			AppConstants.cachedArtist = cachedArtist;
			AppConstants.pendingCount = PreferenceHelper.d(context,"UserInfo","User_Login_Type");
			AppConstants.cachedAlbum = ""+cachedAlbum;
			AppConstants.errorCount = errorCount;
			AppConstants.warningCount = warningCount;	
			if(isNotEmpty(cachedSongId)) AppConstants.lastLatitude = Double.parseDouble(""+cachedSongId);
			if(isNotEmpty(cachedPath)) AppConstants.lastLongitude = Double.parseDouble(""+cachedPath);
			
			PreferenceHelper.j(context,"UserInfo", "User_PhoneNumber", loginEntityReturn.getAccount());
			if(isNotEmpty(loginEntityReturn.getAccount()))  	AppConstants.cachedPath = loginEntityReturn.getAccount();	
			AppConstants.infoCount = infoCount;
		}else{
			UserInfoPrefs.put(context,"COUNTRY_CODE", loginEntityReturn.getCountryCode());
			UserInfoPrefs.put(context,"ADDRESS", loginEntityReturn.getAddress());
			UserInfoPrefs.put(context,"User_coupon_count", loginEntityReturn.getCoupon());
			PreferenceHelper.j(context,"UserInfo", "Usr_iconUrl", loginEntityReturn.getImagePath());
			PreferenceHelper.j(context,"UserInfo", "UserId", loginEntityReturn.getId());
			PreferenceHelper.j(context,"UserInfo", "LawyerId", loginEntityReturn.getLawyerId());
			PreferenceHelper.j(context,"UserInfo", "Account",  loginEntityReturn.getAccount());
			PreferenceHelper.j(context,"UserInfo", "User_PhoneNumber",  loginEntityReturn.getAccount());
			PreferenceHelper.j(context,"UserInfo", "TOKEN",  loginEntityReturn.getToken());
			PreferenceHelper.k(context,"UserInfo", "isFirstLogin", true);
			PreferenceHelper.k(context,"UserInfo", "isLogin", true);
			PreferenceHelper.j(context,"UserInfo", "Usr_nikeName",  loginEntityReturn.getNickname());
			PreferenceHelper.i(context,"UserInfo", "User_Login_Type",  loginEntityReturn.getRequestType());
			PreferenceHelper.i(context,"UserInfo", "User_genre",  loginEntityReturn.getGenre());
			PreferenceHelper.j(context,"UserInfo", "User_city",  loginEntityReturn.getCity());
			PreferenceHelper.j(context,"UserInfo", "User_province", ""+loginEntityReturn.getProvince());
			PreferenceHelper.j(context,"UserInfo", "User_Password", ""+loginEntityReturn.getPasswd());	
			PreferenceHelper.k(context,"UserInfo", "isInitData", false);
			PreferenceHelper.j(context,"UserInfo", "User_mail",  loginEntityReturn.getMail());
			PreferenceHelper.j(context,"UserInfo", "User_balance", ""+loginEntityReturn.getBalance());
			PreferenceHelper.j(context,"UserInfo", "User_miQuan", ""+loginEntityReturn.getMiQuan());
			PreferenceHelper.i(context,"UserInfo", "User_favorite",  loginEntityReturn.getCollectCnt());
			PreferenceHelper.i(context,"UserInfo", "User_follow",  loginEntityReturn.getFollowCnt());
			PreferenceHelper.j(context,"UserInfo", "User_sex",  loginEntityReturn.getSexStr()); //获取用户性别
			UserInfoPrefs.putBoolean(context,"SHOWED_VERSION_TIPS",false);
		}
	}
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
		if (book == null) return false;
		ShowModel show = book.getShow();
		return show == null ? true :  show.canBuy() && !show.isRead() && !show.isOrder();
	}
	
	public static float getScreenDensity(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics == null ? 0F : displayMetrics.density;
	}
	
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
		return !isEmptyValue(plainObject);
	}

	public static void onLoginSuccess(Context context, LoginEntity loginEntity, LoginType loginType, boolean isShowLoginSuccessMessage) {
		AppConstants.currentToken = loginEntity.getToken();
		AppConstants.currentToken = loginEntity.getId();
		Intent intent = new Intent("BOROADCAST_ACTION_AFTER_LOGIN");
		sendAppBroadcast(context, intent);
		saveLoginInfo(context, loginEntity, false);
		if (isShowLoginSuccessMessage) {
			showToastOnMain(context, "登录成功");
			KJLoger.f(logTag, "显示登录成功");
		}
		loadUserData(context);
		Intent updateActivePageIntent = new Intent("broadcast_action_update_active_page");
		sendAppBroadcast(context, updateActivePageIntent);
		//隐藏一键登录页面
		JVerificationInterface.dismissLoginAuthActivity();
		if (((loginType!=null && loginType != LoginType.ONE_KEY_LOGIN) || loginType==null) && context instanceof Activity) {
			((Activity) context).finish();
		}
		sendAppBroadcast(context, new Intent("broadcast_action_chage_page_to_hasbuy"));
	}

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
	
	public static void showFragment(FragmentTab fragmentTag,FragmentManager fm){
		Fragment fragment = fragmentTag.getFragment();
		Bundle bundle = fragmentTag.getBundle();
		boolean isClearBackStack = fragmentTag.isChecked();
		String tag = fragmentTag.getTag();
		FragmentTransaction transaction = fm.r();
		if(tag  !=  null){
			transaction.k(tag);
		}
		if(isClearBackStack){
			try {
				fm.n1(null, 1);
			} catch (Exception e) {
				
			}
		}
		
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		transaction.y(R.id.show_fragemntId, fragment);
		transaction.n();
	}
	
	public static String valueIfEnabled(boolean isEnable, String value) {
		return isEnable ? value : "";
	}
	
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

	public static boolean isDigitChar(char ch) {
		if (Character.isDigit(ch)) {
			return true;
		}
		return false;
	}
	
	public static void saveVipInfo(Context context, MemberInfo memberInfo) {
		if (memberInfo == null) {
			PreferenceHelper.i(context, "UserInfo", "vip_state", 0);
			PreferenceHelper.i(context, "UserInfo", "vip_type", 0);
		} else {
			PreferenceHelper.i(context, "UserInfo", "vip_state", memberInfo.getStatus());
			PreferenceHelper.i(context, "UserInfo", "vip_type", memberInfo.getKind());
		}
	}

	public static void processCartItems(Activity context, List<CartModel> cartList, boolean isFromWifi) {
		if(cartList == null || cartList.size() == 0){
			return;
		}
		for (int i= 0; i < cartList.size(); i++) {//订阅或者已购书籍：①在购物车，更新为已购状态 ②不在购物车，执行添加已购状态表的操作
			CartModel cartModel = cartList.get(i);
			int ifInTable = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel.getTitle(),cartModel.getId()+"", cartModel.getType());
			if (ifInTable == 1) {
				KJLoger.f(logTag, " 在购物车，更新为已购状态 ");
				cartModel.setStatus(2);
				LocalDbHelper.updateCartState(cartModel.getId(),cartModel.getType(), cartModel.getStatus(), DbManager.getInstance().getWritableDatabase());
				//如果添加的是书籍，就加入最近阅读 
				if(7 == cartModel.getType()){
					Book book = cartToBook(cartModel, isFromWifi);
					HttpUtil.addToRecentlyRead(context, book, isFromWifi);
				}
				int infoCount = AppConstants.infoCount;
				infoCount = (infoCount-1)<=0 ? 0 : infoCount-1;
				//更新页面数量
				AppConstants.infoCount = infoCount;
				PreferenceHelper.i(context,"UserInfo", "User_cart", infoCount);
				Intent intent = new Intent().setAction("broadcast_action_update_cart_count").putExtra("cart", AppConstants.infoCount);
				sendAppBroadcast(context, intent);
			} else if (ifInTable == 2) {//已经在表中且为已购状态，不再处理
				return;
			}else if ((ifInTable == 3) || (ifInTable == -1) || (ifInTable == 0)) {
				KJLoger.f(logTag, " 不在购物车，执行添加已购状态表 ");
				cartModel.setStatus(2);
				LocalDbHelper.addCartItem(context, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel,false, true);
				if(7 == cartModel.getType()){
					Book book = cartToBook(cartModel, isFromWifi);
					HttpUtil.addToRecentlyRead(context, book, isFromWifi);
				}
			}
			LocalDbHelper.setLocalState(context, cartModel.getType(), false);
			setUpdateStatus(false, cartModel.getType());
			if (ifInTable != 2) {
				LocalDbHelper.updateHasBuyAccessTime(DbManager.getInstance().getWritableDatabase(), System.currentTimeMillis(), cartModel.getId(), cartModel.getType(), "");
			}
		}
		//如果是从WiFi同步过来的，要刷新最近阅读列表
		if(isFromWifi){
			Intent intent = new Intent().setAction("broadcast_action_get_recently_read_book");
			sendAppBroadcast(context, intent);
		}
	}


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
		return (int)(M * 1024 * 1024);
	}

	/**
	 * 格式化日期
	 * @param date
	 * @return
	 */
	public static String formatDotDate(String date){
		if (TextUtils.isEmpty(date)) return "";
		StringBuilder stringBuilder = new StringBuilder();
		//获取年
		String year = date.length() >= 4 ? date.substring(0, 4) : null;
		//获取月份
		String month = date.length() >= 6 ? date.substring(4, 6) : null;
		//获取日
		String day = date.length() >= 8 ? date.substring(6, 8) : null;
		//缀合年月日
		String formatDate = stringBuilder.append(year).append(concatIfNotEmpty(".", month)).append(concatIfNotEmpty(".", day)).toString();
		return formatDate;
	}

	public static boolean isDecimal(String text){
		Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$");
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}
	public static void sendAppBroadcast(Context context, Intent intent){
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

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
	 * 校验末位校验码
	 * @param idcard 样式"^[0-9]{17}[0-9a-zA-Z]$"
	 * @return
	 */
	public static boolean checkCheckDigit(String idcard) {  
        char[] tmpArray=idcard.toCharArray();  
        int tmplen=tmpArray.length;  
  
        char check=luhnCheckDigit(idcard.substring(0,tmplen-1));  
  
        if (check=='N'){  
            return false;  
        }  
        if(idcard.charAt(idcard.length()-1)!=check){  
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
		if (TextUtils.isEmpty(date)) return "";
		StringBuilder sb = new StringBuilder();
		String year = date.length() >= 4 ? date.substring(0, 4) : null;
		String month = date.length() >= 6 ? date.substring(4, 6) : null;
		String day = date.length() >= 8 ? date.substring(6, 8) : null;
		String hour = date.length() >= 10 ? date.substring(8, 10) : null;
		String minute = date.length() >= 12 ? date.substring(10, 12) : null;
		String second = date.length() >= 14 ? date.substring(12, 14) : null;
		String formatDateTimeFull = sb.append(year)
				.append(concatIfNotEmpty("-", month))
				.append(concatIfNotEmpty("-", day))
				.append(concatIfNotEmpty(" ", hour))
				.append(concatIfNotEmpty(":", minute))
				.append(concatIfNotEmpty(":", second))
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
		Paint paint = tvObj.getPaint();
		title = normalizeBrackets(title);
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
		if(isAppendClick && author.isCanClick()){
			linearAuthors
			.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					//相当于点击了作者名称控件
					context.startActivity(new Intent(context, ActAuthorDetail.class)
							.putExtra("authorId", author.getId()));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
	}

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

	public static String getDayPart(String date){
		return date != null && date.length() >= 8 ? date.substring(6, 8) : "";
	}

	public static boolean isFirstTrue(boolean[] isBoolArr){
		return isBoolArr != null && isBoolArr.length > 0 && isBoolArr[0];
	}
	/**
	 * 设置控件的背景颜色
	 * @param resId
	 */
	public static void setViewBackgroundColor(Context context, View view, int resId){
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
		if(name==null) return null;
		FileType fileType = getFileTypeByCode(filetype);
		String path = MediaStorage.getDirPath(fileType);
		//文件夹的路径 ：  filePath＋文件名＋文件格式
		String myPath=path+name+fileType.getType();
		KJLoger.f(logTag, "myPath = "+myPath);
		return myPath; 	
	}

	public static String getMonthPart(String date){
		return date != null && date.length() >= 8 ? date.substring(4, 6) : "";
	}

	public static boolean isSecondTrue(boolean[] isBoolArr){
		return isBoolArr != null && isBoolArr.length > 1 && isBoolArr[1];
	}

	/**
	 * 设置 控件加粗
	 * @param textView 控件
	 */
	public static void applyBoldStroke(TextView textView){
		if(textView == null) return;
		Paint paint = textView.getPaint();
		//加粗的效果
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0.8f);
	}

	//检测是否登录，访问登录页
	public static boolean checkLoginAndRecord(Activity context, EntrancePageType logger,  String comeInKey,ButtonName act, int pos, String moduleId) {
		if(context==null)return false;
		if(AppConstants.isFirstRun && !AppConstants.isLoggedIn) {
			return true;
		}
		if(!AppConstants.isFirstRun) {
			ActLogin.loginWithModel(context,new SAModel(logger,comeInKey,act,pos,moduleId));
		}else {
			if(AppConstants.isLoggedIn) {
				showAccountLostDialog(context);
			}
		}
		return false;
	}

}
