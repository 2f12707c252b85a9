// Replacement for the NotchTools library's ThreadUtils (not served by any registry): runs work on the main thread.
package notchtools.geek.com.notchtools.helper;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static Handler main;

    private ThreadUtils() {
    }

    /** Runs now when called on the main thread, else posts to it. */
    public static synchronized void p(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }
}
