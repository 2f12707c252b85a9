package zenmemex.phonelawyer.utils;

import app.config.AppConstants;
import app.common.DownloadConstants;
import app.common.MediaStorage;
import app.common.UserInfoPrefs;
import app.data.DbManager;
import app.data.LocalDbHelper;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util2.FormatUtils;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActLogin;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.constant.FileCategory;
import zenmemex.phonelawyer.download.DownloadService;
import org.kymjs.kjframe.utils.KJLoger;

import image.ImageLoader;
import imagekey.ObjectKey;
import prompt.PromptManager;

public class MyUtil {
    public static String logTag = "--MyUtil--";

    public static RequestOptions defaultRequestOptions;
    public static RequestOptions listImageOptions;

    /**
     * 删除缓存目录和数据库记录
     */
    public static void clearCache(Context context, final String fileName, final int saveType, String localCover) {
        // 在内部存储中
        FormatUtils.clearDirectory(context.getCacheDir());

        // Database records are removed between the two cache wipes. Afterwards the status is reset
        // to 0 and the URL is saved again for this file.
        LocalDbHelper.deleteFileByName(fileName, localCover);
        KJLoger.f("debug", "存在外部存储");
        // 在外部存储中
        FormatUtils.clearDirectory(context.getExternalCacheDir());

        // 更新状态
        LocalDbHelper.updateDownloadStatus(
                DbManager.getInstance().getWritableDatabase(), fileName, saveType,
                0);
        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), fileName, saveType, localCover);
        // This runs last, after this file's status has been reset.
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

        // A null id gives an empty path. The file name only supplies the extension.
        if (id == null) {
            return "";
        }

        String extension = getFileExtension(fileName);// 扩展名

        FileType fileType = getFileType(extension);

        String filePath = MediaStorage.typeDir(fileType);
        // The path is the type directory followed by the id and the extension, so two files with
        // the same id and extension map to one path.
        String myPath = filePath + id + extension;
        KJLoger.f(logTag, "myPath = " + myPath);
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
        if (id == null) {
            return "";
        }
        String filePath = MediaStorage.categoryDir(fileCategory);

        String extension = getFileExtension(fileName);// 后缀名

        // The path is built the same way as in buildDownloadPath, but under the category
        // directory.
        String myPath = filePath + id + extension;
        KJLoger.f(logTag, "myPath = " + myPath);
        return myPath;
    }

    /**
     * 将yyyyMMddHHmm格式的字符串转为yyyy-MM-dd HH:mm
     */
    public static String formatDateToMinute(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Each part is taken only if the input is long enough. For example, "123456" gives
        // "1234-56".
        String year = date.length() >= 4 ? date.substring(0, 4) : null;
        String month = date.length() >= 6 ? date.substring(4, 6) : null;
        String day = date.length() >= 8 ? date.substring(6, 8) : null;
        String hour = date.length() >= 10 ? date.substring(8, 10) : null;
        String minute = date.length() >= 12 ? date.substring(10, 12) : null;
        return builder.append(year).append(prefixIfPresent("-", month)).append(prefixIfPresent("-", day))
                .append(prefixIfPresent(" ", hour)).append(prefixIfPresent(":", minute)).toString();
    }

    /**
     * 将yyyyMM格式的字符串转为yyyy-MM
     */
    public static String formatYearMonth(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String year = date.length() >= 4 ? date.substring(0, 4) : null;
        String month = date.length() >= 6 ? date.substring(4, 6) : null;
        return builder.append(year).append(prefixIfPresent("-", month)).toString();
    }

    /**
     * 将yyyyMMddHHmmss格式的字符串转为yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateToSecond(String date) {
        // Input shorter than 14 characters gives an empty string, and only the first 14 characters
        // are used.
        return date != null && date.length() >= 14
                ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " "
                + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14) : "";
    }

    /**
     * This returns null both for a null array and for an empty one.
     */
    public static <T> T getFirst(T[] items) {
        if (items != null && items.length != 0) {
            return items[0];
        }
        return null;
    }

    public static int getTypeNameResId(int resource) {
        // Codes not listed return -1, so callers must check before using the result as a resource
        // id.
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
            // 117 shares the name with 8, 217 with 9, and 219 with 11.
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
            // Unknown codes give an empty string. Here 219 has its own name, unlike in
            // getTypeNameResId.
            default:
                typeName = "";
                break;
        }

        return typeName;
    }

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

        // The same drawable is used while loading, on error and for a null source. Unknown types
        // pass resource id 0.
        requestOptions.placeholder(placeholderRes).error(placeholderRes).dontAnimate().fallback(placeholderRes);
        return requestOptions;
    }


    /**
     * 拼接商品标题，超出宽度时截断
     *
     * @param toCategory    显示控件
     * @param fromCategory  前缀
     * @param toCategory1   后缀
     * @param maxWidth      最大宽度，为0时取控件宽度
     * @param goodsList     商品列表
     * @param isAllCategory 超出时是否去掉后缀两边空白
     * @return
     */
    public static String buildEllipsizedTitle(TextView toCategory, String fromCategory, String toCategory1, int maxWidth, List<Goods> goodsList, boolean isAllCategory) {
        // An empty or null list yields an empty string, and so does any null item or null title
        // met while building, even if earlier titles already fit.
        if (goodsList == null || goodsList.size() == 0) {
            return "";
        }
        if (toCategory.getVisibility() != View.VISIBLE) {
            toCategory.setVisibility(View.VISIBLE);
        }
        KJLoger.f(logTag, "parntLenth = " + maxWidth);
        // A maxWidth of 0 falls back to the view's current width, which is still 0 if the view has
        // not been laid out yet.
        if (maxWidth == 0) {
            maxWidth = toCategory.getWidth();
        }

        Paint paint = toCategory.getPaint();

        float fromWidth = paint.measureText(fromCategory);
        float toWidth = paint.measureText(toCategory1);
        // Room left for the joined titles once the prefix and suffix widths are reserved.
        float realMaxWidth = maxWidth - fromWidth - toWidth;

        boolean isOverLength = false;
        String textToShow = "";
        String textAll = "";

        for (int i = 0; i < goodsList.size(); i++) {
            Goods goods = goodsList.get(i);
            if (goods == null || goods.getTitleCn() == null) {
                return "";
            }
            // If the first title alone is too wide, it is cut to fit and returned with the suffix,
            // and no other titles are tried.
            if (i == 0) {
                String titleLonger = goods.getTitleCn();
                if (isTextOverWidth(toCategory, titleLonger, realMaxWidth)) {
                    KJLoger.f(logTag, "isNameOversize");
                    return fromCategory + truncateToWidth(toCategory, goods.getTitleCn(), realMaxWidth) + toCategory1;
                }
            }
            // Titles are joined in list order with a separator added before each one after the
            // first.
            textAll = appendEnumComma(textAll);
            textAll += goods.getTitleCn();
            float textAllWidth = paint.measureText(textAll);//不加后缀的长度
            KJLoger.f(logTag, "字width = " + textAllWidth);
            // The loop stops at the first title that pushes the text past maxWidth, so textToShow
            // keeps only the longest prefix of whole titles that fit.
            if (textAllWidth + fromWidth + toWidth > maxWidth) {
                isOverLength = true;
                break;
            } else {
                textToShow = textAll;
            }
        }
        // Trimming only happens when something was dropped and the caller asked for it.
        if (isOverLength && isAllCategory) {
            toCategory1 = toCategory1.trim();
        }
        // The suffix is passed along with the overflow flag, so whether it shows depends on
        // whether titles were dropped.
        return fromCategory + textToShow + valueIfEnabled(isOverLength, toCategory1);
    }

    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }


    public static boolean isWifiConnected(Context context)
    {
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
        LinearLayout tabIndicatorLayout = null;

        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // This reaches a private field by name, so it returns quietly if the TabLayout class
            // has no such field.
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

        int leftPx = widthScaleToPx(context,left);
        int rightPx = widthScaleToPx(context,right);

        KJLoger.f(logTag,"left = "+leftPx);
        for (int i = 0; i < tabIndicatorLayout.getChildCount(); i++) {
            View tabView = tabIndicatorLayout.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 splits the strip evenly among tabs, with the margins
            // taken from each share.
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
        // This is posted so it runs after the tabs have been laid out and getWidth can return a
        // real value.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的第一个子控件
                    LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);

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
                        if(paddingPx>0){
                            mTextView.setSingleLine();
                            mTextView.setPadding(paddingPx,0,paddingPx,0);
                            // measure(0, 0) uses unspecified specs, so the result is the text's
                            // natural width including the padding just set.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }else{
                            width = mTextView.getWidth();
                        }
                        // A tab not yet laid out reports 0, so its natural width is measured
                        // instead.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                            KJLoger.f(getLogTag(), "width2 = " + width);
                        }
                        //设置tab宽度和左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The tab is sized to its text width, so tabs differ in width rather than
                        // sharing the strip evenly.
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
        // This returns true only when isFirstRun is set and isLoggedIn is not. Every other state
        // returns false after starting login or showing a dialog.
        if (AppConstants.isFirstRun && !AppConstants.isLoggedIn) {
            return true;
        }

        // When isFirstRun is false, the login screen opens no matter what isLoggedIn holds.
        if (!AppConstants.isFirstRun) {
            ActLogin.loginWithModel(context, null);
        } else if (AppConstants.isLoggedIn) {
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
        // This uses the same flag rules as requireLogin, but starts the one-key login with the
        // given params.
        if (AppConstants.isFirstRun && !AppConstants.isLoggedIn) {
            return true;
        }

        if (!AppConstants.isFirstRun) {
            ActLogin.startOneKeyLogin(context, loginParams);
        } else if (AppConstants.isLoggedIn) {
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
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first decode reads only the image size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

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

        BitmapFactory.Options ops = new BitmapFactory.Options();
        // This bounds pass fills in the size fields, but the sample size below is the caller's
        // value and is not derived from them.
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, ops);
        //inSampleSize代表缩放比例
        ops.inSampleSize = inSampleSize;
        ops.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, ops);
    }

    public static void setImageResourceIfValid(ImageView imageView, int resId) {
        // Resource id 0 is treated as no image and the view is left unchanged.
        if (imageView == null || resId == 0) {
            return;
        }
        imageView.setImageResource(resId);
    }

    public static void resetTextStyle(TextView textView, int style) {
    }

    public static void setHtmlText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(Html.fromHtml(text));
    }

    public static void setTextStrokeWidth(TextView textView, float width) {
        if (textView == null) {
            return;
        }
        // This changes the view's own Paint, so the stroke stays until clearTextStroke resets it.
        Paint paint = textView.getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(width);
    }

    public static void clearTextStroke(TextView textView) {
        if (textView == null) {
            return;
        }
        Paint paint = textView.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing package leaves the empty default.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package throws and leaves packageInfo null, which gives false.
        return packageInfo != null;
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }

        int versionCode = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup fails, this returns 0, the same value as a null context.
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
        // The stop broadcast is sent only when the service is running and at least one file is
        // listed as downloading.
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
        List<Book> realList = new ArrayList<>();
        // Type 6 is looked up under the status stored for type 7.
        int queryType = type == 6 ? 7 : type;
        KJLoger.f(logTag, "--getRealList--type=" + type);
        for (int i = 0; i < list.size(); i++) {
            Book book = list.get(i);
            // A book is kept if its download status for the current user is 2, or if
            // isBookAvailable accepts it.
            if (LocalDbHelper.getDownloadStatus(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                    book.getTitleCn(), "" + book.getId(), queryType) == 2 || isBookAvailable(book)) {
                realList.add(book);
            }
        }
        return realList;
    }

    public static void showPrompt(Context context, String text, int code) {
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
        if (context == null) {
            return;
        }
        try {
            // Disk clearing must run off the main thread. On the main thread it is moved to a new
            // thread, while memory is cleared here.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.get(context).clearDiskCache();
                    }
                }).start();
                ImageLoader.get(context).clearMemory();
            } else {
                // Off the main thread only the disk cache is cleared, and the memory cache is left
                // as is.
                ImageLoader.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

        RequestOptions requestOptions = null;
        if (isList) {
            // Both option objects are shared statics that each call mutates and returns, so
            // settings made for one caller are seen by later callers.
            if (listImageOptions == null) {
                listImageOptions = new RequestOptions();
            }
            // A signature set here stays on the shared list options for later calls that pass
            // none.
            if(signature!=null&&!signature.isEmpty()){
                listImageOptions.signature(new ObjectKey(signature));
            }
            requestOptions = listImageOptions;
        } else {
            if (defaultRequestOptions == null) {
                defaultRequestOptions = new RequestOptions();
            }
            requestOptions = defaultRequestOptions;
        }
        // The placeholder is reapplied on every call, replacing whatever an earlier call set on
        // the same shared object.
        requestOptions = applyPlaceholder(type, requestOptions, scaleTypes);

        return requestOptions;
    }

    /**
     * 根据配置显示活动标语
     */
    public static void judgeActivityInfos(Context context, int type, TextView sloganView, View activityView, Boolean... flags) {
        KJLoger.f(logTag, "judgeActivityInfos  type = " + type);
        if (UserInfoPrefs.getBoolean(context, "SHOW_ACTIVITY", false)) {
            // The activity view is shown for any type, but the slogan is set only for types 6 and
            // 7 (book slogan) and 8 and 117 (article slogan).
            setVisibilityIfChanged(activityView, View.VISIBLE);
            if (type != 6 && type != 7) {
                if (type == 8 || type == 117) {
                    setTextSafely(sloganView, UserInfoPrefs.getString(context, "ACTIVITY_ARTICLE_SLOGAN"));
                }
            } else {
                setTextSafely(sloganView, UserInfoPrefs.getString(context, "ACTIVITY_BOOK_SLOGAN"));
            }
        } else if (flags != null && flags.length > 0) {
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
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * 是否以1开头的手机号
     */
    public static boolean isValidPhone(String phone) {
        if (isEmptyValue(phone)) {
            return false;
        }
        // After the empty check, the only rule is a leading "1". Length and other digits are not
        // checked.
        if (phone.length() < 1) {
            return false;
        } else if (!phone.startsWith("1")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isValidIdCode(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) return false;
        // This accepts 15 to 18 characters, digits or uppercase letters only.
        return cardNumber.length() <= 18 && cardNumber.length() >= 15 && Pattern.compile("^[0-9A-Z]+$").matcher(cardNumber).matches();
    }

    public static boolean isValidPassword(String str) {
        boolean isMatched = false;
        try {
            // Six to sixteen non-whitespace characters, not all uppercase letters, not all
            // lowercase letters, not all digits and not all symbols.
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
        // Example: a 2000x1000 source and a 500x500 target give ratios 4 and 2, so the result is
        // 2. Taking the smaller ratio keeps both sides at or above the target.
        final int height = options.outHeight;
        int inSampleSize = 1;

        // Images already within the target in both dimensions keep a sample size of 1.
        if (width > reqWidth || height > reqHeight) {
            //计算出实际宽度和目标宽度的比率
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.min(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    public static int setViewHeightByRatio(Activity context, View child, int designWidth//效果图宽度px
            , int designHeight) {//效果图高度px

        if (child == null) {
            return 0;
        }

        // Example: designWidth 750, designHeight 300 and a scaled width of 1080 give a height of
        // 1080 * 300 / 750 = 432.
        int p_width = widthScaleToPx(context, designWidth);//等比例转化后的宽度

        //此为最终想要设置的高度
        int childHeight = p_width * designHeight / designWidth;

        // This only changes the existing layout params, so the new height takes effect on the next
        // layout pass.
        if (childHeight > 0) {
            //设置孩子的高度
            ViewGroup.LayoutParams params = child.getLayoutParams();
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
        if (entities == null) {
            return "";
        }
        // Only these two entities are replaced. Other entities pass through unchanged.
        if (entities.contains("&times;")) {
            entities = entities.replaceAll("&times;", "×");
        }
        return entities.contains("&rdquo;") ? entities.replaceAll("&rdquo;", "\"") : entities;
    }
}
