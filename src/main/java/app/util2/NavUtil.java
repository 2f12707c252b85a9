/*
 * Keeps a root view's layout height equal to the height of the window's visible display frame, and
 * offers static checks for a system navigation bar. A constructed instance registers a global
 * layout listener on the view. On each layout pass that listener calls adjustLayoutHeight, which
 * compares the visible height with lastHeight and writes a new height into the saved layout params
 * only when it changed. The static helpers judge the bar in different ways: by comparing display
 * sizes, by reading platform resources and a system property, or by watching bottom window insets.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.view.OnApplyWindowInsetsListener;

import java.lang.reflect.Method;

import org.kymjs.kjframe.utils.KJLoger;

public class NavUtil {
    public View rootView;
    /**
     * Starts at 0, so the first layout pass applies the height unless the visible frame is empty.
     */
    public int lastHeight;
    /**
     * Captured once, after the listener is registered, so the view must already carry layout
     * params; later height writes go to this same object.
     */
    public ViewGroup.LayoutParams layoutParams;

    public NavUtil(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                NavUtil.notifyLayoutChanged(NavUtil.this);
            }
        });
        layoutParams = this.rootView.getLayoutParams();
    }

    public static void notifyLayoutChanged(NavUtil navUtil) {
        navUtil.adjustLayoutHeight();
    }

    public final int getVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // For example, a frame with top 63 and bottom 1920 gives a visible height of 1857.
        return r.bottom - r.top;
    }

    public final void adjustLayoutHeight() {
        int visibleHeight = getVisibleHeight();
        // requestLayout triggers another global layout pass; without this equality check, each
        // pass would request yet another layout.
        if (visibleHeight != lastHeight) {
            layoutParams.height = visibleHeight;
            rootView.requestLayout();
            lastHeight = visibleHeight;
        }
    }

    /**
     * 检测是否显示了虚拟导航栏
     */
    public static boolean isNavigationBarShown(@NonNull Activity activity) {
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getRealSize(outSize);
        View decorView = activity.getWindow().getDecorView();
        boolean result = false;
        int configuration = activity.getResources().getConfiguration().orientation;
        // In landscape the bar sits at the side, so the real display width is compared with the
        // content width. In portrait the visible frame's bottom is compared with the real height,
        // so a real height of 1920 against a bottom of 1794 means a bar is shown.
        if (Configuration.ORIENTATION_LANDSCAPE == configuration) {
            View contentView = decorView.findViewById(android.R.id.content);
            result = (outSize.x != contentView.getWidth());
        } else {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            result = (rect.bottom != outSize.y);
        }
        android.util.Log.d("debug", "是否显示了虚拟按键：=" + result);
        return result;
    }

    public static int getNavigationBarHeight(Activity activity) {
        if (!isNavigationBarShown(activity)) {
            return 0;
        }
        Resources resources = activity.getResources();
        // Looks up the platform dimen by name; if no such resource exists, getIdentifier gives 0
        // and getDimensionPixelSize throws Resources.NotFoundException.
        int navigationBarHeight = resources.getDimensionPixelSize(
                resources.getIdentifier("navigation_bar_height",
                        "dimen", "android"));
        android.util.Log.d("debug", "navigationBarHeight=" + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * Same lookup as getNavigationBarHeight, but without first checking whether the bar is shown.
     */
    public static int getNavigationBarHeightRaw(Activity activity) {
        Resources resources = activity.getResources();
        int navigationBarHeight = resources.getDimensionPixelSize(
                resources.getIdentifier("navigation_bar_height",
                        "dimen", "android"));
        android.util.Log.d("debug", "navigationBarHeight=" + navigationBarHeight);
        return navigationBarHeight;
    }

    public static int getRealScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getRealSize(outSize);
        KJLoger.log("debug", "realHeight=" + outSize.y);
        return outSize.y;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int i = resources.getIdentifier("config_showNavigationBar",
                "bool", "android");
        boolean hasBar = false;
        // An identifier of 0 means the platform has no such resource, so the result stays false
        // unless the property below overrides it.
        if (i > 0) {
            hasBar = resources.getBoolean(i);
        }
        // 系统属性 qemu.hw.mainkeys 为 "1" 或 "0" 时覆盖资源配置
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            String mainKeys = (String) getMethod.invoke(systemProperties, "qemu.hw.mainkeys");
            if ("1".equals(mainKeys)) {
                hasBar = false;
            } else if ("0".equals(mainKeys)) {
                hasBar = true;
            }
        } catch (Exception e) {
            // 读取失败时保留资源配置的值
        }
        android.util.Log.d("debug", "hasNavigationBar=" + hasBar);
        return hasBar;
    }

    public static void attach(View v) {
        // The instance is not stored here; the layout listener registered in the constructor holds
        // the only reference to it.
        new NavUtil(v);
    }

    public static boolean hasNavigationBarBySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point totalsize = new Point();
        display.getSize(size);
        display.getRealSize(totalsize);
        // getSize leaves out areas taken by system decorations while getRealSize includes them, so
        // any height difference counts as a bar.
        return totalsize.y != size.y;
    }

    public static void observeNavigationBar(Activity activity, final NavBarListener listener) {
        // Read without the shown check, so it is the system's nav bar height even while the bar is
        // hidden.
        final int navBarHeight = getNavigationBarHeightRaw(activity);
        if (Build.VERSION.SDK_INT >= 20) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(),
                    new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(
                                View v, WindowInsetsCompat insets) {
                            boolean showing = false;
                            int safe = 0;
                            if (insets != null) {
                                safe = insets.getSystemWindowInsetBottom();
                                // With navBarHeight 126, an inset of 126 reports showing, 0
                                // reports hidden, and 800 exceeds the height and is not reported
                                // at all.
                                showing = (safe == navBarHeight);
                            }
                            if ((listener != null) && (safe <= navBarHeight)) {
                                android.util.Log.d("debug", "导航栏是否显示："
                                        + showing);
                                listener.onVisibilityChanged(showing, safe);
                            }
                            if (insets != null) {
                                // Passes the insets on to the view's default handling so the decor
                                // view still applies them.
                                return ViewCompat.onApplyWindowInsets(v, insets);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * Gets whether the bar matches the bottom inset, along with that inset in pixels.
     */
    public static abstract interface NavBarListener {
        public abstract void onVisibilityChanged(boolean showing, int height);
    }
}
