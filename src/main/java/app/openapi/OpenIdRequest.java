package app.openapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import qc.e_2;
import tc.c_2;

public class OpenIdRequest extends gc.a_2 {

    public static final String ME_URL = "https://openmobile.qq.com/oauth2.0/me";

    /**
     * The context argument is accepted but not stored or passed to the superclass; only the token
     * is kept.
     */
    public OpenIdRequest(Context context, ec.a_2 token) {
        super(token);
    }

    public void requestUnionId(c_2 listener) {
        Bundle params = b();
        // Asks the endpoint to include the union id alongside the open id in its reply.
        params.putString("unionid", "1");
        gc.a_2.a_3 adapter = new gc.a_2.a_3(listener);
        HttpUtils.l(b, e_2.a(), ME_URL, params, "GET", adapter);
    }
}
