// Stand-in for the QQ open SDK HTTP helper (HttpUtils): QQ's open API is not reachable and no QQ token exists here, so every request ends in an error through the listener.
package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import gc.a_2;

public class HttpUtils {
    /** The SDK's code for a request that could not reach the network. */
    private static final int ERROR_NETWORK = -2;

    /** requestAsync(token, context, url or graph path, params, method, listener). */
    public static void l(ec.a_2 token, Context context, final String url, Bundle params, String method,
                         final a_2.a_3 listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NETWORK, "QQ open API not reachable: " + url);
            }
        });
    }
}
