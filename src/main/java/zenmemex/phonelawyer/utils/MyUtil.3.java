package zenmemex.phonelawyer.utils;

import app.data.DbManager;
import app.data.LocalDbHelper;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.bugly.crashreport.CrashReport;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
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
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import app.config.AppConstants;

public class MyUtil {
    public static final String authEmptyKey = "AUTH_EMPTY_KEY";
    public static String logTag = "--MyUtil--";

    /**
     * 可省略的TextView控件
     *
     * @param textView
     * @param maxLine
     * @param text
     */
    public static void setTruncatedText(final TextView textView, final int maxLine, final String text) {
        if (null != textView && null != text) {
            String m = Build.MODEL;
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
                            MyUtil.registerLayoutListener(textView.getViewTreeObserver(), this);
                    }
                });
            } else
                textView.setText(text);
        }
    }

    public static void copyResourceText(Context context, int resourceId) {
        if (null == context) return;
// 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(context.getString(resourceId));
        showToastOnMain(context, "复制成功");
    }

    public static void copyText(Context context, String what) {
        if (null == context) return;
// 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(what.trim());
        showToastOnMain(context, "复制成功");
    }

    public static boolean containsValidXmlChar(String data) {
        char curChar[] = data.toCharArray();
        for (int i = 0; i < curChar.length; i++) {
            if (isValidXmlChar(curChar[i])) {
                return true;
            }
        }
        return false;
    }

    //显示省略号(如果需要)
    public static String ellipsizeTextView(TextView textView, String content, float maxWidth) {
        if (null == textView) return "";
        String expectedText = content;
        Paint p = textView.getPaint();
        char[] szStr = normalizeBrackets(content).toCharArray();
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
        if (i > 0 && i < content.length()) {
            i--;
            expectedText = content.substring(0, i) + "...";
        }
        return expectedText;
    }

    //显示省略号(如果需要),这个最终也许会显示不下...
    public static String ellipsizeByPaint(Paint p, String content, float maxWidth) {
        if (null == p) return "";
        String expectedText = content;
        char[] szStr = normalizeBrackets(content).toCharArray();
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
        if (null == textView) return "";
        String expectedText = content;
        Paint p = textView.getPaint();
        char[] szStr = normalizeBrackets(content).toCharArray();
        float sumWidth = 0;
        float reservedFrameWidth = p.measureText("...");
        int i = 0;
        boolean needOverlay = false;
        int like = findBreakIndex(textView, content, maxWidth);
        if (like != -1) maxWidth -= reservedFrameWidth;
        if (maxWidth < 0) return "";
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

    public static final RequestOptions getImageOptions(int placeholder, ImageView.ScaleType... types) {
        return buildImageOptions(placeholder, false, null, types);
    }

    public static final RequestOptions getCachedImageOptions(Context context, int placeholder, boolean circle, ImageView.ScaleType... types) {
        if (null == context) return null;
        return buildImageOptions(placeholder, circle, PreferenceHelper.f(context, "UserInfo", "image_time"), types);
    }

    // 按750x1334的设计稿比例设置宽高，-1表示占满屏幕
    public static void applyScaledLayoutParams(Activity activity, View view, int width, int height, int parentType, int defaultWidth, int defaultHeight) {
        if (null == view) {
            KJLoger.f(logTag, "该view为空");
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
        if (width > 0) {
            double screenWidth = DensityUtils.d(activity);
            params.width = (int) (screenWidth * (width / 750.0));
        } else if (width == -1) {
            params.width = DensityUtils.d(activity);
        }
        if (height > 0) {
            double screenHeight = getScreenHeight(activity);
            params.height = (int) (screenHeight * (height / 1334.0));
        } else if (height == -1) {
            params.height = getScreenHeight(activity);
        }
        view.setLayoutParams(params);
    }

    public static void setViewSizeFloat(Context context, View view, float width, float height) {
        if (null == view) return;
        if (width > 0) view.getLayoutParams().width = scaleWidth(context, width);
        if (height > 0) view.getLayoutParams().height = scaleHeight(context, height);
    }

    public static void setViewSize(Context context, View view, int width, int height) {
        if (null == view) return;
        if (width > 0) view.getLayoutParams().width = scaleWidth(context, width);
        if (height > 0) view.getLayoutParams().height = scaleHeight(context, height);
    }

    // 按750x1334的设计稿比例设置宽高，-1表示占满屏幕
    public static void applyScaledLayout(Context context, View view, int width, int height, int parentType) {
        if (null == view) {
            KJLoger.f(logTag, "该view为空");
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
            double screenWidth = DensityUtils.d(context);
            params.width = (int) (screenWidth * (width / 750.0));
        } else if (width == -1) {
            params.width = DensityUtils.d(context);
        }
        if (height > 0) {
            double screenHeight = getScreenHeight(context);
            params.height = (int) (screenHeight * (height / 1334.0));
        } else if (height == -1) {
            params.height = getScreenHeight(context);
        }
        view.setLayoutParams(params);
    }

    public static Intent createIntent(Context context, int type, String args1, String args2, String preUrl, String preUrlType, boolean isHTProduct) {
        return createJumpIntent(context, type, args1, args2, preUrl, preUrlType, isHTProduct, false);
    }

    public static Intent createJumpIntent(Context context, int type, String args1, String args2, String preUrl, String preUrlType, boolean isHTProduct, boolean justCreate) {
        KJLoger.f(logTag, "type = " + type);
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
                intent.putExtra("type", 2);
                if (justCreate) return intent;
                startActivityCompat(context, intent);
                break;
            case 27:
                //跳转到H5界面
                AppConstants.currentToken = "" + PreferenceHelper.f(context, "UserInfo", "TOKEN");
                String url = !args1.contains("?") ? "?" : "";
                url = String.format("%s%s&token=%s&app=true", args1, url, AppConstants.currentToken);
                return ActH5Detail.buildLaunchIntent(context, args2, url, justCreate);
            case 98:
                //跳转到活动H5专有界面
                AppConstants.currentToken = "" + PreferenceHelper.f(context, "UserInfo", "TOKEN");
                url = String.format("%s%s&token=%s&app=true", ApiUrls.ACTIVITY_URL, args1, AppConstants.currentToken);
                return ActH5Detail.buildLaunchIntent(context, "活动详情", url, justCreate);
            default:
                break;
        }
        return intent;
    }

    public static Intent createBookListIntent(Context context, int fromUI, boolean justCreate) {
        KJLoger.f(logTag, "type = " + fromUI);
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
        KJLoger.f(logTag, " changeTo= " + changeTo);
        KJLoger.f(logTag, " childPosition= " + childPosition);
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

    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = Calendar.getInstance().getTime();
        return formatter.format(curDate);
    }

    public static void logout(final Context context, boolean needTips) {

        if (!isEmpty(AppConstants.currentUserId) && needTips) {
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
                    Looper looper = Looper.myLooper();
                    if (null == looper) {
                        Looper.prepare();
                        sendMessage(context, AppConstants.currentUserId, 3);
                        Looper.loop();
                    }
                }
            }
        }
        LocalDbHelper.refreshHasBuyExistence(DbManager.getInstance().getWritableDatabase());
        LocalDbHelper.setLocalFlags(context, false);
        PreferenceHelper.j(context, "UserInfo", "Account", "");
        PreferenceHelper.j(context, "UserInfo", "ADDRESS", "");
        PreferenceHelper.j(context, "UserInfo", "User_Password", "");
        PreferenceHelper.j(context, "UserInfo", "TOKEN", "");
        PreferenceHelper.k(context, "UserInfo", "isLogin", false);
        LocalDbHelper.setLoseFlag(context, false);
        PreferenceHelper.j(context, "UserInfo", "Usr_nikeName", "");
        PreferenceHelper.j(context, "UserInfo", "Usr_iconUrl", "");
        PreferenceHelper.i(context, "UserInfo", "User_favorite", 0);
        PreferenceHelper.i(context, "UserInfo", "User_follow", 0);
        PreferenceHelper.j(context, "UserInfo", "User_balance", "0");
        PreferenceHelper.j(context, "UserInfo", "User_miQuan", "0");
        PreferenceHelper.i(context, "UserInfo", "User_cart", 0);
        PreferenceHelper.j(context, "UserInfo", "UserId", "");
        PreferenceHelper.k(context, "UserInfo", "hasGetHistory", false);
        PreferenceHelper.i(context, "UserInfo", "vip_type", 0);
        PreferenceHelper.i(context, "UserInfo", "vip_state", 0);
        //需要在登出时清空优惠券的数量
        UserInfoPrefs.putString(context, "User_coupon_count", "0");

//清除新手课的气泡提示
         UserInfoPrefs.putBoolean(context, "COURSE_SHOW_TIPS", false);

        AppConstants.cachedArtist = "";
        AppConstants.cachedAlbum = "";
        AppConstants.lastLatitude = 0;
        AppConstants.lastLongitude = 0;
        AppConstants.errorCount = 0;
        AppConstants.warningCount = 0;
        AppConstants.infoCount = 0;

        AppConstants.currentUserId = PreferenceHelper.f(context, "UserInfo", "UserId");
        AppConstants.currentToken = PreferenceHelper.f(context, "UserInfo", "TOKEN");
        AppConstants.isFirstRun = PreferenceHelper.c(context, "UserInfo", "isLogin", false);
        AppConstants.cachedAlbum = PreferenceHelper.f(context, "UserInfo", "Usr_iconUrl");
        if (isServiceRunning(context, AudioPlayerService.class.getName())) {
            Intent intent = new Intent("action_audio_player_act_to_service");
            intent.putExtra("play_action", 19);
            sendAppBroadcast(context, intent);
        }
        stopDownloadService(context);
        setUpdateStatus(true, 0);
        LocalDbHelper.clearTable(DbManager.getInstance().getWritableDatabase(), "Cart");
        LocalDbHelper.clearTable(DbManager.getInstance().getWritableDatabase(), "Favorite");
    }

    public static void loadUserData(Context context) {

        LocalDbHelper.loadLoseFlag(context);
//        获取用户信息
        boolean isFirstLogin = PreferenceHelper.c(context, "UserInfo", "isFirstLogin", false);
        AppConstants.hasNetwork = isFirstLogin;
        PreferenceHelper.f(context, "UserInfo", "Account");
        String userAccount = "" + PreferenceHelper.f(context, "UserInfo", "User_PhoneNumber");

        AppConstants.userPassword = "" + PreferenceHelper.f(context, "UserInfo", "User_Password");
        if (userAccount.equals("null")) userAccount = "";
        String id = PreferenceHelper.g(context, "UserInfo", "UserId", "");
        String lawyerId = PreferenceHelper.g(context, "UserInfo", "LawyerId", "");
        AppConstants.currentToken = "" + PreferenceHelper.f(context, "UserInfo", "TOKEN");
        boolean isLogin = PreferenceHelper.b(context, "UserInfo", "isLogin");
        AppConstants.isUpdating = PreferenceHelper.b(context, "UserInfo", "Allow_Mobile_Download");
        String nikeName = PreferenceHelper.f(context, "UserInfo", "Usr_nikeName");
        String iconUrl = PreferenceHelper.f(context, "UserInfo", "Usr_iconUrl");
        String sex = PreferenceHelper.f(context, "UserInfo", "User_sex");
        int favoritecnt = PreferenceHelper.d(context, "UserInfo", "User_favorite");
        int followcnt = PreferenceHelper.d(context, "UserInfo", "User_follow");
        KJLoger.f(logTag, "followcnt=" + followcnt);

        String balance = PreferenceHelper.f(context, "UserInfo", "User_balance");
        String miQuan = PreferenceHelper.f(context, "UserInfo", "User_miQuan");
        int cartcnt = PreferenceHelper.d(context, "UserInfo", "User_cart");

        AppConstants.cachedArtist = nikeName;
        AppConstants.pendingCount = PreferenceHelper.d(context, "UserInfo", "User_Login_Type");
        AppConstants.cachedAlbum = iconUrl + "";
        AppConstants.errorCount = favoritecnt;
        AppConstants.warningCount = followcnt;
        AppConstants.cachedNote = sex + "";
        if (isNotEmpty(balance))
            AppConstants.lastLatitude = Double.parseDouble(balance + "");
        if (isNotEmpty(miQuan))
            AppConstants.lastLongitude = Double.parseDouble(miQuan + "");
        KJLoger.f(logTag, " nickName = " + nikeName
                + " iconUrl = " + iconUrl
                + " sex = " + sex);
        AppConstants.infoCount = cartcnt;
        if (isLogin)
            AppConstants.isFirstRun = true;
        else
            AppConstants.isFirstRun = false;
        AppConstants.cachedPath = userAccount + "";
        AppConstants.currentUserId = id + "";
        AppConstants.cachedName = lawyerId;

        CrashReport.setUserId(TextUtils.isEmpty(AppConstants.currentUserId) ? userAccount : AppConstants.currentUserId);
        String c_id = CrashReport.getUserId();
        KJLoger.f(logTag, "crashId=" + c_id);
        KJLoger.f(logTag, "--isFirstLogin--" + AppConstants.hasNetwork);
        //判断本地数据是否只同步一次
        if (AppConstants.hasNetwork && AppConstants.isFirstRun) {
            Intent service = new Intent(context, InitDataService.class);
            service.setAction("init_data");
            service.putExtra("isInitAll", true);//init全部
            context.startService(service);

        }
        if (PreferenceHelper.c(context, "UserInfo", "isFirst", true)) {
            PreferenceHelper.k(context, "UserInfo", "isFirst", false);
        }


    }

    public static void checkAudioPlayerState(Context context) {
        if (isServiceRunning(context, AudioPlayerService.class.getName())) {
            Intent intent = new Intent();
            intent.setAction("action_audio_player_act_to_service");
            intent.putExtra("play_action", 5);
            sendAppBroadcast(context, intent);
            KJLoger.f(logTag, "状态判断中");
        }
    }

    public static String concat(String pre, String post) {
        return pre + post;
    }

    public static String appendSpace(String value) {
        if (null == value) return "";
        if (value.isEmpty()) return value;
        return value + " ";
    }

    public static String appendFullWidthComma(String value) {
        if (null == value) return "";
        if (value.isEmpty()) return value;
        return value + "，";
    }

    public static String appendEnumComma(String value) {
        if (null == value) return "";
        if (value.isEmpty()) return value;
        return value + "、";
    }

    // 空字符串返回false
    public static boolean isLetterOrDigitOnly(String string) {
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
}
