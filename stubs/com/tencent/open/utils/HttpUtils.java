// Stand-in for the QQ open SDK HTTP helper (HttpUtils): QQ's open API is not reachable and no QQ token exists here, so every request ends in an error through the listener.
package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.BaseApi;

public class HttpUtils {
    /** The SDK's code for a request that could not reach the network. */
    private static final int ERROR_NETWORK = -2;

    /** Sends a request with the token, to a url or graph path. */
    public static void requestAsync(QQToken token, Context context, final String url, Bundle params, String method,
                                    final BaseApi.TempRequestListener listener) {
        if (listener == null) {
            return;
        }
        // Nothing is sent, unlike the SDK; the listener always gets an error, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NETWORK, "QQ open API not reachable: " + url);
            }
        });
    }
}
