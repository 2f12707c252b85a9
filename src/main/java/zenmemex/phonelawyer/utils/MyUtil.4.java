package zenmemex.phonelawyer.utils;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.umcrash.UMCrash;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookList;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.ActSeriesList;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.ShowModel;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.fragments.KJFragment;
import zenmemex.phonelawyer.fragments.SupportFragment;
import org.kymjs.kjframe.utils.KJLoger;

import app.config.AppConstants;
import app.common.UserInfoPrefs;

public class MyUtil {
    public static long lastClickTime = 0;
    public static final boolean DEBUG_MODE = true;
    public static List<AlertDialog> alertDialogs;
    public static RequestOptions defaultRequestOptions;
    public static String logTag = "--MyUtil--";

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);

        displayToast(context, toast, resId);
    }

    public static String formatDouble(double data) {
        NumberFormat nf = new DecimalFormat("#.00");
        if ((data < 1) && (data >= 0)) {
            return "0" + nf.format(data);
        } else {
            return nf.format(data);
        }
    }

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
        char[] arrChar = normalizeBrackets(content).toCharArray();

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
        char[] arrChar = normalizeBrackets(content).toCharArray();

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
            content = content.substring(0, curIndex - 4) + tip;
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
        char[] arrChar = normalizeBrackets(content).toCharArray();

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
        KJLoger.f(logTag, "type = " + type);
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
        KJLoger.f(logTag, "设置更新状态type=" + type);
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
        KJLoger.f(logTag, "设置更新状态type=" + type);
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
    public static boolean requestSupportFragmentPermission(SupportFragment f, int permission) {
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
            KJLoger.f(logTag, "imm.isActive()");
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
        KJLoger.f(logTag, " data = " + data);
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
        if (day.equals(padTwoDigits(nowDate.getDate()))) {//今天的
            time = "今天 " + hour + ":" + minute + ":" + second;
        } else {//非今天的
            time = year + "-" + month + "-" + day;
        }
        return time;
    }

    // 关闭并清空所有记录的弹窗
    public static void dismissAllDialogs() {
        if (alertDialogs != null && alertDialogs.size() > 0) {
            Iterator<AlertDialog> iterator = alertDialogs.iterator();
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
        if (alertDialogs != null && alertDialogs.size() > 0) {
            alertDialogs.clear();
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

        KJLoger.f("debug", "  isDebug=false");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);// 实例化
        strategy.setAppChannel("release"); //设置渠道
        CrashReport.initCrashReport(ctx, "YOUR_BUGLY_APP_ID", false, strategy);
        KJLoger.h(false);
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


}
