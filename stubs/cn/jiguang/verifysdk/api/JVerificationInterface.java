// Stand-in for the JVerification SDK (one-click login): the carrier check is unavailable here, so every call answers code 2016 through its listener and the app's own SMS/password login is used.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** The SDK's code for "the current network does not support carrier verification". */
    private static final int UNAVAILABLE = 2016;
    private static final String UNAVAILABLE_MSG = "当前网络环境不支持认证";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /**
     * Always false in this stub; the SDK answers whether the current network allows carrier
     * verification.
     */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(UNAVAILABLE, UNAVAILABLE_MSG);
            }
        });
    }

    public static void getToken(Context context, int timeout, VerifyListener listener) {
        unavailable(listener);
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        unavailable(listener);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void dismissLoginAuthActivity() {
    }

    private static void unavailable(final VerifyListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(UNAVAILABLE, UNAVAILABLE_MSG, "");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
