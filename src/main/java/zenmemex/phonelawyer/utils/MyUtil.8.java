package zenmemex.phonelawyer.utils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.evernote.client.android.EvernoteSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.BitmapCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.AudioPlayerService;
import zenmemex.phonelawyer.constant.FileType;

import org.jetbrains.annotations.Nullable;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import appconfig.AppFlags;
import app.ui.dialog.ImageBlurrer;
import settings.DownloadSettings;

public class MyUtil {
    public static final String authEmptyKey = "AUTH_EMPTY_KEY";
    public static final EvernoteSession.EvernoteService evernoteService = EvernoteSession.EvernoteService.PRODUCTION;
    public static long lastClickTime = 0L;

    public static String logTag = "--MyUtil--";

    /**
     * Counts how many characters of the string are in the punctuation set. Null gives 0.
     */
    public static int countPunctuation(String str){
        if(str == null){
            return 0;
        }
        int chartCount = 0;
        for (int i = 0; i < str.length(); i++) {
            char tempChar = str.charAt(i);
            String tempStr = tempChar + "";
            // The set holds both ASCII and full-width Chinese punctuation. The pattern is matched
            // against one character at a time, so "$" simply ends that one-character string.
            String regex = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(tempStr);
            if (m.find()) {
                chartCount++;
            }
        }
        KJLoger.f(logTag, "chartCount = " + chartCount);
        return chartCount;
    }

    /**
     * Exactly 10000 becomes "1万", anything larger becomes "1万+", and smaller values stay as plain
     * digits. For example, 25000 gives "1万+" and 9999 gives "9999".
     */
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

    /**
     * Adds up the width of each character and stops at the first point where the total passes
     * maxWidth. The text must be non-null, while a null view gives false.
     */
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
        // These names are the bridges the system WebView may register by itself, and each is
        // removed from the given view.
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
        // The path is decoded first, so percent-encoded paths are checked by their real prefix.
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
        // The broadcast is only sent while the player service runs, so no play action is queued
        // for a service that is not there.
        boolean isRunning = MyUtil.isServiceRunning(context,AudioPlayerService.class.getName()) ;
        if(isRunning){
            Intent actIntent = new Intent();
            actIntent.setAction("action_audio_player_act_to_service");
            actIntent.putExtra("play_action", 19);
            MyUtil.sendAppBroadcast(context, actIntent);
        }
    }

    /**
     * Blurs the drawable on a new thread, which is already started when it is returned. The
     * drawable must be a BitmapDrawable, or the cast throws. It returns null, and does nothing,
     * when there is no layout or no bitmap.
     */
    public static Thread blurBackgroundCompressed(Drawable drawable, View mainLayout, final int compressWidth, final int compressHeight) {
        if (mainLayout == null) {
            return null;
        }

        BitmapDrawable bd = (BitmapDrawable) drawable;
        final Bitmap bkg = bd.getBitmap();
        if (bkg == null) {
            return null;
        }

        KJLoger.f(logTag, "blur 压缩前大小：width=" + bkg.getWidth() + "  height=" + bkg.getHeight() + " 质量大小：" + bkg.getByteCount());

        final View view = mainLayout;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
                options.width = compressWidth;
                options.height = compressHeight;
                KJLoger.f(MyUtil.getLogTag(), "blur options：width=" + options.width + " height=" + options.height);
                // The compression result arrives in a callback. A null bitmap means there is
                // nothing to draw, so the layout keeps its current background.
                Tiny.getInstance().source(bkg).asBitmap().withOptions(options).compress(new BitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, Throwable t) {
                        if(bitmap == null){
                            return;
                        }
                        KJLoger.f(MyUtil.getLogTag(), "blur 压缩后大小：width=" + bitmap.getWidth() + "  height=" + bitmap.getHeight() + " 质量大小：" + bitmap.getByteCount());
                        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(canvasBitmap);
                        // The canvas bitmap has the compressed size, so with a 2x scale only the
                        // part of the source that fits is drawn into it.
                        canvas.scale(2, 2);
                        Paint paint = new Paint();
                        paint.setFlags(Paint.FILTER_BITMAP_FLAG);//缓解锯齿
                        canvas.drawBitmap(bitmap, 0, 0, paint);

                        // The blur radius is 60 pixels of the enlarged canvas bitmap.
                        final float R = 60.0F;
                        final int i = (int) R;
                        try {
                            final Bitmap overlay = ImageBlurrer.blur(canvasBitmap, i, true);
                            // Views may only be changed on the main thread, so the result is
                            // posted through the handler and not set from this worker thread.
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
        // The span covers only the colored part. For example, prefix "ab" and colored "cd" give
        // the range 2 to 4, end exclusive.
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
            showToast(activity, "网络无连接,请开启网络");
            return true;
        }
        if (Build.VERSION.SDK_INT >= 23 && requestMissingPermissions(activity, 428)) {
            return true;
        }
        if (isMobileNetwork(activity)) {
            // On mobile data, the download is blocked outright when it is restricted or the user
            // setting disallows it.
            if (AppFlags.downloadRestricted || !DownloadSettings.allowMobileDownload) {
                return true;
            }
            // When mobile download is allowed, the dialog only asks. The method returns false at
            // once, without waiting for an answer, and the click handler only records the click.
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
        if (isNullOrEmpty(str)) {
            return "";
        }
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Removes every whitespace character, including tabs and line breaks.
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
                // A decimal such as "12.7" falls back to its integer part, giving 12. Input like
                // ".5" splits to an empty first part, which fails again and gives 0. Text that is
                // not a number, or is outside int range, also gives 0.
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
        // Full-width brackets become ASCII ones with a space on the outer side. For example,
        // "甲（乙）" becomes "甲 (乙) " before cleanText runs.
        if (str.contains("（")) {
            str = str.replace("（", " (");
        }
        if (str.contains("）")) {
            str = str.replace("）", ") ");
        }
        return cleanText(str);
    }

    /**
     * Returns the ConnectivityManager type of the active network, or -1 when there is no context
     * or no available active network.
     */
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
        // The first tag gets no left padding, so it lines up with the container edge.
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
        // The time is in milliseconds and is formatted in the default time zone. A null value
        // throws on unboxing.
        Date date = new Date(time);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static void dialPhone(Context context, int phoneRes) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getString(phoneRes))));
    }

    public static String formatBadgeCount(int number) {
        String count = "";
        // Counts above 99 are capped, so 100 shows "99+".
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
        // A color of 0 means the default tag color is used.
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
        // Any network in the CONNECTED state counts, not only the active one.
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
        // There is one file per outTradeNo, so logging the same order again overwrites the earlier
        // file.
        File dir = context.getExternalFilesDir("error_buy");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "失败订单号-" + outTradeNo + ".txt");
        try {
            file.createNewFile();
            KJLoger.f(logTag, "异常捕获文件存储路径===" + dir.getPath());
            StringBuffer buffer = new StringBuffer();
            buffer.append("支付错误日志：\n");
            buffer.append("\n请求错误码:" + errorCode);
            buffer.append("\n订单号outTradeNo:" + outTradeNo);
            buffer.append("\n订单号tradeNo:" + tradeNo);
            buffer.append("\nnonceStr:" + nonceStr);
            // Pay type 408 is labelled Alipay, and every other value is labelled WeChat.
            buffer.append("\n支付平台:" + (payType == 408 ? "支付宝" : "微信"));
            buffer.append("\n生成时间:" + formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            FileOutputStream out = new FileOutputStream(file);
            out.write(buffer.toString().getBytes());
            out.close();
            KJLoger.f(logTag, " 保存日志信息：" + buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
            KJLoger.f(logTag, " 保存日志异常：" + e.toString());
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
        // A String is shown as is, and an Integer is read as a string resource id. Any other type
        // leaves the text empty.
        if (content instanceof String) {
            textView.setText((String) content);
        } else if (content instanceof Integer) {
           textView.setText((int)content);
        }

        int vPadding = DensityUtils.a(context, 5);
        int hPadding = DensityUtils.a(context, 10);

        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_33));
        textView.setBackgroundResource(R.drawable.toast_shape);
        toast.setView(textView);
        toast.show();
    }

    /**
     * Encodes each character with the platform default charset. It reports true for the first
     * two-byte character whose first byte is 0x81–0xFE and second byte is 0x40–0xFE.
     */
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
        // Reads the system status_bar_height dimension, giving 0 when the resource is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
