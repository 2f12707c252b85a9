// Stand-in for the QQ open SDK request base (BaseApi, imported under its shrunk name gc.a_2): builds the common parameters for a request that QQ never answers here.
package gc;

import android.os.Bundle;

import tc.c_2;

public class a_2 {
    /** The token the request is made with (BaseApi's QQToken field). */
    protected ec.a_2 b;
    protected ec.b_2 auth;

    public a_2(ec.a_2 token) {
        b = token;
    }

    public a_2(ec.b_2 auth, ec.a_2 token) {
        this.auth = auth;
        b = token;
    }

    /** composeCGIParams: the common parameters of every request. */
    protected Bundle b() {
        // Unlike the QQ SDK, no token fields (access token, openid) are added here.
        Bundle params = new Bundle();
        params.putString("format", "json");
        params.putString("status_os", android.os.Build.VERSION.RELEASE);
        params.putString("status_machine", android.os.Build.MODEL);
        params.putString("sdkp", "a");
        return params;
    }

    /** TempRequestListener: hands a request's outcome to the app's listener. */
    public static class a_3 {
        private final c_2 listener;

        public a_3(c_2 listener) {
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
