package app.openapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import qc.e_2;
import tc.c_2;

public class UserInfoRequest extends gc.a_2 {

    public static final String ME_PATH = "oauth2.0/m_me";

    /**
     * The context argument is ignored; only the token reaches the superclass.
     */
    public UserInfoRequest(Context context, ec.a_2 token) {
        super(token);
    }

    public void requestMe(c_2 listener) {
        Bundle params = b();
        gc.a_2.a_3 adapter = new gc.a_2.a_3(listener);
        // Unlike OpenIdRequest, this passes a relative path rather than a full URL, so the helper
        // must resolve it against a base host.
        HttpUtils.l(b, e_2.a(), ME_PATH, params, "GET", adapter);
    }

    public void requestSimpleUserInfo(c_2 listener) {
        Bundle params = b();
        gc.a_2.a_3 adapter = new gc.a_2.a_3(listener);
        HttpUtils.l(b, e_2.a(), "user/get_simple_userinfo", params, "GET", adapter);
    }

    /**
     * Variant that also hands an auth object to the superclass; the context is still ignored.
     */
    public UserInfoRequest(Context context, ec.b_2 auth, ec.a_2 token) {
        super(auth, token);
    }

}
