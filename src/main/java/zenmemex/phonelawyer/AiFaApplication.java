/*
 * Application entry point that sets up shared libraries at startup and keeps an app-wide stack of
 * live activities. The static block installs default pull-to-refresh header and footer factories
 * before any layout exists. onCreate publishes the singleton, then starts the database, storage
 * folders, HTTP timeout, foreground monitor, saved user data, crash handler and third-party SDKs
 * in that order. Activities register through addActivity, and the lookup, finish and preIsInfo
 * methods all read or prune that same static Stack, which keeps push order with the newest
 * activity last.
 */
package zenmemex.phonelawyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;

import java.util.Iterator;
import java.util.Stack;

import app.config.AppConstants;
import app.config.CrashHandler;
import app.common.MediaStorage;
import app.ui.dialog.FloatWindowManager;
import app.util2.DeviceIdentity;

import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;

import lifecycle.AppForegroundMonitor;

import androidx.multidex.MultiDex;

public class AiFaApplication extends ZLAndroidApplication {
    /**
     * Created lazily by addActivity, so it is null until the first activity registers. Until then,
     * methods that touch it without a null check or a try block throw a NullPointerException.
     */
    private static Stack<Activity> activityStack;
    /**
     * Assigned in onCreate and null before that; volatile so threads that later call getInstance()
     * see the assignment.
     */
    private volatile static AiFaApplication singleton;

    static {
        // Runs once when the class loads, before onCreate, so every SmartRefreshLayout built later
        // uses these creators. The header is a classic header with no last-updated time and a
        // custom arrow; the footer is a classic footer that scales while spinning.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                ClassicsHeader header = new ClassicsHeader(context);
                return header.setEnableLastTime(false).setTextSizeTitle(14f).setDrawableSize(16f).setDrawableMarginRight(10f).setArrowResource(R.mipmap.icon_under);
            }
        });
        // The static field applies to every footer, so blank text shows when a load-more finishes.
        ClassicsFooter.REFRESH_FOOTER_FINISH = "";
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Scale);
            }
        });
    }

    /**
     * Called from onCreate once the singleton and database are ready; sets up storage folders, the
     * HTTP timeout and the foreground/background listener.
     */
    private void init(){
        Config.isUmengSina = true;

        MediaStorage.initDirs();

        HttpConfig.TIMEOUT = 20000;

        // 监听app的前后台切换
        new AppForegroundMonitor().start(this, new AppForegroundMonitor.Listener() {
            @Override
            public void onForeground() {
                KJLoger.log("app--onFront--","  应用切到前台处理");
                // Overlay permission can be missing at runtime only on API 23+. When it is missing
                // and the float window manager reports it needs re-showing, its manager-hidden
                // flag is cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(singleton)) {
                    if (FloatWindowManager.isNeedReShow()) {
                        FloatWindowManager.setHiddenByManager(false);
                    }
                }
                // The shared background flag changes in step with a broadcast so receivers can
                // show the audio popup; onBackground does the reverse with the hide action.
                AppConstants.isInBackground = false;
                MyUtil.sendAppBroadcast(getApplicationContext(), new Intent("BC_NEED_SHOW_AUDIO_POP"));
            }

            @Override
            public void onBackground() {
                KJLoger.log("app--onBack--","  应用切到后台处理");
                AppConstants.isInBackground = true;
                MyUtil.sendAppBroadcast(getApplicationContext(), new Intent("BC_HIDE_AUDIO_POP"));
            }
        });

    }

    /**
     * Uses the app-specific external Downloads folder when external storage is mounted or built in
     * (not removable), and otherwise getCacheDir(); for example, a removed SD card falls back to
     * internal cache.
     */
    public static final String getCachePath(Context context) {
        return (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || !Environment
                .isExternalStorageRemovable()) ? context.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS).getPath() : context
                .getCacheDir().getPath();
    }

    /**
     * 获取Context对象，于Application生命周期相同
     *
     * @return 返回Application实例
     */
    public static synchronized AiFaApplication getInstance() {
        return singleton;
    }


    /**
     * True when DeviceIdentity's top activity name equals cmdName; TextUtils.equals also treats
     * two nulls as equal.
     */
    public static boolean isTopActivity(Context context, String cmdName) {
        return TextUtils.equals(DeviceIdentity.getTopActivityName(context), cmdName);
    }


    /**
     * Finishes and clears every tracked activity, printing the stack trace instead of throwing if
     * the stack was never created.
     */
    public void AppExit() {
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are not checked, so adding the same activity twice puts it on the stack twice.
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 获取当前Activity（在堆栈中的最后一个压入的
     *
     * @return Activity
     */
    public Activity currentActivity() {

        // Newest pushed entry; an empty stack throws NoSuchElementException.
        Activity activity = activityStack.lastElement();
        return activity;
    }

    /**
     * 是否存在activity
     */
    public boolean existActivity(Class<?> activity) {
        // Compares the exact runtime class, so a subclass of the requested class does not count as
        // a match.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity stacked = iterator.next();
            if (stacked.getClass().equals(activity)) {
                KJLoger.log("debug","  存在："+activity);
                return true;
            }
        }
        return false;
    }

    public void finishActivity() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * The Stack iterator runs from oldest to newest, so only the earliest-pushed activity of that
     * class is removed and finished. Exceptions are printed, not thrown.
     */
    public void finishFirstActivity(Class<?> activity) {
        try {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity stacked = iterator.next();
                if (stacked.getClass().equals(activity)) {
                    iterator.remove();
                    finishActivity(stacked);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the activity from the stack before finishing it; a null argument is ignored.
     */
    public void finishActivity(Activity activity) {
        try {
            if (activity != null) {
                activityStack.remove(activity);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal happens through the iterator before finishActivity runs, so iteration stays valid and
     * every activity of the given class is finished.
     */
    public void finishActivity(Class<?> activity) {
        try {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity stacked = iterator.next();
                if (stacked.getClass().equals(activity)) {
                    iterator.remove();
                    finishActivity(stacked);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the size read before the loop, finishes entries in push order, skips null entries, then
     * empties the stack with clear().
     */
    public void finishAllActivity() {
        int count = activityStack.size();
        for (int i = 0; i < count; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();

    }

    /**
     * Finishes every tracked activity whose class differs from the given one. Each is removed
     * through the iterator first, while holding that activity's monitor.
     */
    public void finishOthersActivity(Class<?> activity) throws Exception {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity stacked = iterator.next();
            if (!stacked.getClass().equals(activity)) {
                synchronized (stacked) {
                    iterator.remove();
                    finishActivity(stacked);
                }
            }
        }
    }

    /**
     * Same as the one-class variant, but keeps activities of either of two classes.
     */
    public void finishOthersActivity(Class<?> activity,Class<?> otherActivity) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity stacked = iterator.next();
            if (!stacked.getClass().equals(activity)&&!stacked.getClass().equals(otherActivity)) {//只保留两个，其他都销毁
                iterator.remove();
                finishActivity(stacked);
            }
        }
    }

    /**
     * Class of the newest activity. Returns null only when no activity was ever added; a created
     * but empty stack throws.
     */
    public Class getLast() {
        if (activityStack == null) {
            return null;
        } else {
            return activityStack.lastElement().getClass();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance() and the foreground listener in init() see this instance
        // for the rest of startup.
        singleton = this;
        app.data.DbManager.init(this);

        init();
        // the user who logged in before this start
        MyUtil.loadUserData(this);

        // 注册捕获全局异常
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // UM
        UMConfigure.preInit(singleton, "5ac43266f29d982ed1000111", "release");

        // Third-party SDKs start after CrashHandler is installed, so uncaught exceptions from here
        // on reach it.
        MyUtil.initThirdPartySdk(singleton);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        KJLoger.log("debug","------------onTerminate---------");
    }

    /**
     * 上一个页面是否是观点
     */
    public boolean preIsInfo(){
        // Checks the entry just below the top. For example, with [Main, ActInfoDetail, Reader] the
        // size is 3, index 1 is read and the result is true. With zero or one entry the result is
        // false.
        if(MyUtil.isEmptyValue(activityStack))
            return false;
        if(activityStack.size() <= 1)
            return false;
        int size = activityStack.size();
        Activity activity = activityStack.get(size-2);
        if(activity == null) {
            return false;
        }
        boolean isInfo = activity instanceof ActInfoDetail;
        if(isInfo){
            KJLoger.log("debug","------------前一个是观点---------");
            return true;
        }
        return false;
    }
}
