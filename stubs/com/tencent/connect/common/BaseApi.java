// Stand-in for the QQ open SDK request base (BaseApi): builds the common parameters for a request that QQ never answers here.
package com.tencent.connect.common;

import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class BaseApi {
    /** The token the request is made with. */
    protected QQToken mToken;

    public BaseApi(QQToken token) {
        mToken = token;
    }

    public BaseApi(QQAuth auth, QQToken token) {
        // The auth argument is ignored in this stub; the SDK's BaseApi keeps it.
        mToken = token;
    }

    /** The common parameters of every request. */
    protected Bundle composeCGIParams() {
        Bundle params = new Bundle();
        params.putString("format", "json");
        params.putString("status_os", android.os.Build.VERSION.RELEASE);
        params.putString("status_machine", android.os.Build.MODEL);
        params.putString("sdkp", "a");
        return params;
    }

    /** Hands a request's outcome to the app's listener. */
    public static class TempRequestListener {
        private final IUiListener listener;

        public TempRequestListener(IUiListener listener) {
            this.listener = listener;
        }

        public void onComplete(Object response) {
            if (listener != null) {
                listener.onComplete(response);
            }
        }

        public void onError(int code, String message) {
            if (listener != null) {
                listener.onError(code, message);
            }
        }
    }
}
