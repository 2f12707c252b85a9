package zenmemex.phonelawyer.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.android.EvernoteSession;
import com.iflytek.cloud.SpeechUtility;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.QbSdk;

import app.data.DbManager;
import app.data.LocalDbHelper;
import app.config.AppConstants;
import app.util2.ImageCaptureUtil;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAccountManage;
import zenmemex.phonelawyer.activitys.ActLogin;
import zenmemex.phonelawyer.activitys.KJActivity;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.fragments.V4KJFragment;

import notchtools.geek.com.notchtools.helper.ThreadUtils;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class MyUtil {

    public static final EvernoteSession.EvernoteService evernoteService = EvernoteSession.EvernoteService.PRODUCTION;

    public static void initEvernoteSession(Context context) {
        new EvernoteSession.Builder(context)
                .d(evernoteService)
                .g(true)
                .e(true)
                .f(Locale.CHINA)
                .b("YOUR_EVERNOTE_CONSUMER_KEY",
                        "YOUR_EVERNOTE_CONSUMER_SECRET")
                .i();
    }

    public static List<AlertDialog> dialogs;
    public static final String authEmptyKey = "AUTH_EMPTY_KEY";


    public static RequestOptions defaultRequestOptions;

    /**
     * Always requests with code 111, whatever code was passed in. The return value is true only
     * when a request was actually issued.
     */
    @TargetApi(23)
    public static boolean requestFragmentPermissions(V4KJFragment frg, int code) {
        List<String> permissions = getPermissionsToRequest(toPermissionList(code), frg.getActivity());
        if (permissions != null && permissions.size() > 0) {
            frg.requestPermissions(permissions.toArray(new String[permissions.size()]),
                    111);
            return true;
        }
        return false;
    }

    public static String logTag = "--MyUtil--";

    public static long lastClickTime = 0L;

    public static Handler mainHandler = new Handler();


    /**
     * A resource id of 0 or less is ignored, leaving the text unchanged.
     */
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

    /**
     * A permission is returned if it is not granted. It is also returned when it is granted but
     * the system still reports that a rationale should be shown. An empty input gives an empty
     * list.
     */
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
        KJLoger.f("debug", "saUrl=" + saUrl);
        SAConfigOptions saConfigOptions = new SAConfigOptions(saUrl);
        saConfigOptions.setAutoTrackEventType(15)
                .enableLog(false);
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        SensorsDataAPI.sharedInstance().enableHeatMap();
    }

    /**
     * Returns null in three cases: below API 23, when no codes are passed, and when nothing needs
     * requesting. Callers therefore must null-check the result, never test it for emptiness.
     */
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
        // The y offset is a quarter of DensityUtils.c minus DensityUtils.a(context, 10).
        t.setGravity(Gravity.BOTTOM, 0, DensityUtils.c(context) / 4 - DensityUtils.a(context, 10.0F));
        displayToast(context, t, toast_msg);
    }

    /**
     * A null context gives null, not an empty list. A null list throws.
     */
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

    /**
     * Scales against a 750px-wide design. For example, f = 75 on a 1080px-wide screen gives 108px.
     * A null context gives 0.
     */
    public static int widthScaleToPx(Context context, float f) {
        if (context == null) return 0;
        double d = DensityUtils.d(context);
        double sw = (f / 750.0);
        return (int) (d * sw);
    }

    /**
     * Also deletes any leftover .tmp file next to the APK path as a side effect, so calling it
     * only to read the path still removes that file.
     */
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
        displayToast(context, t, toast_msg);
    }

    /**
     * Input is in milliseconds, and any remainder below one second is dropped. For example,
     * 3725000 gives 01:02:05 and 125000 gives 02:05. The hours field grows past two digits when
     * needed.
     */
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

    /**
     * Unknown codes return an empty string.
     */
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
        // AppConstants.isReady makes repeated calls no-ops. It is set only after createUtility
        // returns, so a throw leaves it false and a later call tries again.
        if (AppConstants.isReady) return;
        SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.app_id));
        AppConstants.isReady = true;
    }

    /**
     * Overlay permission only exists as a runtime setting from API 23, so older versions always
     * report false.
     */
    public static boolean needOverlayPermission(Activity act) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(act));
    }

    /**
     * Empty text leaves both the view's text and its visibility unchanged. Visibility is only ever
     * raised to VISIBLE here, never lowered.
     */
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
        displayToast(context, t, toast_msg);
    }

    /**
     * When fromImgList is set, the first image with sort 2 wins. Failing that, index 1 is used,
     * then index 0. Otherwise index 0 is used directly. A null list, or an empty list on the
     * fallback path, throws.
     */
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
        // Type 6 is looked up in the cart table as type 7. The log still prints the original type.
        if (type == 6) {
            tp = 7;
        }
        KJLoger.f(logTag, "--getRealList--type=" + type);
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            String num = "" + book.getId();
            String title = book.getTitleCn();
            int cart_status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(),
                    AppConstants.currentUserId, title, num, tp);
            // Books with cart status 2 are skipped. The remaining books are kept only if they are
            // unpurchased and not lost.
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

    /**
     * Joins type 1 (作者), type 0 (主讲人) and type 2 (播讲人) in that order. A separator goes only
     * between non-empty parts. Without the black flag the separator is an HTML font tag, so the
     * result is meant for HTML rendering.
     */
    public static String buildAuthorLine(List<Author> names, boolean... black) {
        StringBuilder sb = new StringBuilder();
        String author = joinNamesByType(1, names);
        if (MyUtil.isNotEmpty(author)) {
            sb.append("作者").append("：").append(author);
        }
        String pn = joinNamesByType(0, names);
        String line = "<font color=\"#d9d9d9\">|</font>";
        if (isFlagSet(black)) line = "|";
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
     * reflection. If that yields nothing, it falls back to DensityUtils.c.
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
        if (screenHeight <= 0) screenHeight = DensityUtils.c(mContext);
        KJLoger.f(logTag, " screenHeight= " + screenHeight);
        return screenHeight;
    }

    public static void installApk(Context context) {
        File file = new File(getApkFilePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = ImageCaptureUtil.getFileUri(context, file);
        // From API 24 on, the file URI from getFileUri needs a read grant so the installer can
        // open it.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        // The app process is killed right after the installer is launched. Code after this call
        // never runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void showTipDialog(Activity act, String msg) {
        showAlertDialog(act, "提示", msg, "确定");
    }

    /**
     * A color resource id of 0 is ignored.
     */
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

    /**
     * Counts CJK punctuation and full-width or half-width forms as well as ideographs, so
     * characters such as "，" return true.
     */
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

    /**
     * Shows a modal tip dialog. It never opens on a null context or on a KJActivity whose isDestry
     * flag is set. Before it opens, every dialog already tracked in dialogs is dismissed, so at
     * most one tracked dialog stays on screen. parms[0] is an optional Boolean for whether to
     * finish the host Activity, and parms[1] is an optional Boolean for whether to also close
     * ActAccountManage.
     */
    public static synchronized void showDialog(final Context context, final String title,
                                               final int msg, String okstr, final Object... parms) {
        if (context == null) return;
        KJLoger.f(logTag, "dialog显示context=" + context.getClass().getName());
        if (context instanceof KJActivity) {
            KJActivity act = (KJActivity) context;
            boolean destroyed = act.isDestry;
            KJLoger.f(logTag, "dialog显示destroyed=" + destroyed);
            if (destroyed) {
                return;
            }
            String lastName = AiFaApplication.getInstance().getLast().getName();
            KJLoger.f(logTag, "dialog显示lastName=" + lastName);
        }
        try {
            boolean finalFinish = false;
            // parms[0] is read only when it really is a Boolean; anything else leaves finalFinish
            // false.
            if (parms != null && parms.length > 0 && parms[0] instanceof Boolean) {
                Boolean finish = (Boolean) parms[0];
                if (finish == null) {
                    finish = false;
                }
                finalFinish = finish;
            }
            // The account-lose message also clears the login state, but only when isLoggedIn is
            // false and isFirstRun is true. Any other message simply shows the dialog.
            if (msg == R.string.http_request_account_lose) {
                if (!AppConstants.isLoggedIn && AppConstants.isFirstRun) {
                    KJLoger.f(logTag, "发送失效通知");
                    LocalDbHelper.setLoseFlag(context, true);
                    // Wiping the token, sending the broadcasts and logging out run on a separate
                    // thread, so they do not block the dialog from showing. The lose flag is set
                    // first, on the caller's thread, and cleared again only at the end of that
                    // work.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceHelper.j(context, "UserInfo", "TOKEN", "");
                            PreferenceHelper.k(context, "UserInfo", "isLogin", false);
                            LocalDbHelper.setLoseFlag(context, false);
                            MyUtil.sendAppBroadcast(context, new Intent("broadcast_action_account_lose"));
                            MyUtil.sendAppBroadcast(context, new Intent("broadcast_action_update_cart_count"));
                            MyUtil.logout(context, true);
                        }
                    }).start();
                }
            }
            KJLoger.f(logTag, "finalFinish=" + finalFinish);
            final boolean finalFinish1 = finalFinish;
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                    .setPositiveButton(okstr, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogs != null && dialogs.contains(dialog)) {
                                dialogs.remove(dialog);
                            }
                            // On the account-lose dialog the positive button does not dismiss the
                            // dialog itself. It starts the login flow instead and can finish the
                            // host or ActAccountManage. Any failure there is silently dropped.
                            if (msg == R.string.http_request_account_lose) {
                                ActLogin.loginWithModel(context, null);
                                try {
                                    if (finalFinish1 && context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                    if (parms != null && parms.length > 1) {
                                        // This cast throws ClassCastException if parms[1] is not a
                                        // Boolean. The positive path swallows it in the
                                        // surrounding catch.
                                        Boolean second = (Boolean) parms[1];
                                        KJLoger.f(getLogTag(), "second=" + second);
                                        if (second != null && second) {
                                            AiFaApplication.getInstance().finishActivity1(ActAccountManage.class);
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
                            if (finalFinish1 && context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                            if (parms != null && parms.length > 1) {
                                // Here the same cast has no local catch, so a non-Boolean parms[1]
                                // propagates out of the click handler.
                                Boolean second = (Boolean) parms[1];
                                KJLoger.f(getLogTag(), "second=" + second);
                                if (second != null && second) {
                                    AiFaApplication.getInstance().finishActivity1(ActAccountManage.class);
                                }
                            }
                            dialog.dismiss();
                            if (dialogs != null && dialogs.contains(dialog)) {
                                dialogs.remove(dialog);
                            }
                            // Every cancel sends BC_LOGIN_CANCEL, whatever the message was, so
                            // receivers have to tolerate it after unrelated dialogs too.
                            MyUtil.sendAppBroadcast(context, new Intent("BC_LOGIN_CANCEL"));
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setIcon(R.mipmap.ic_note);
            final AlertDialog dialog = builder.create();
            // Dismissing the older dialogs comes after the new one is built but before it is
            // shown, so the new dialog is never among those dismissed.
            dismissAllDialogs();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                KJLoger.f(logTag, "dialog显示错误1：" + e.getMessage());
                // show() can throw while the window is not yet usable, so it is retried once 300
                // ms later on mainHandler. A second failure is only logged.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            KJLoger.f(getLogTag(), "dialog显示错误2：" + e.getMessage());
                        }
                    }
                }, 300);
            }
            // The list is created lazily. The dialog is tracked even if both show attempts failed,
            // and it is removed only when one of its buttons is clicked.
            if (dialogs == null) {
                dialogs = new ArrayList<AlertDialog>();
            }
            if (dialog != null && dialogs != null) {
                dialogs.add(dialog);
            }
        } catch (Exception e) {
            KJLoger.f(logTag, "dialog显示错误：" + e.getMessage());
        }
    }

    /**
     * The size passed in is multiplied, by 2.6666667 when pad is set and by 2.3333333 otherwise.
     * For example, 6 becomes 16 or 14.
     */
    public static void setTextSizeScaled(TextView t, float size, boolean pad) {
        if (t == null) return;
        if (pad) {
            t.setTextSize(size * 2.6666667F);
        } else {
            t.setTextSize(size * 2.3333333F);
        }
    }

    public static void showToast(Context context, Toast toast, Object str) {
        displayToast(context, toast, str);
    }
}
