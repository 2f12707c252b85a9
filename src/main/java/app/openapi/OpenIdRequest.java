/*
 * Asks the QQ Open Platform me endpoint about the stored token, with the unionid flag set, and
 * reports the reply through an IUiListener.
 */
package app.openapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.BaseApi;
import com.tencent.open.utils.Global;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;

public class OpenIdRequest extends BaseApi {

    public static final String ME_URL = "https://openmobile.qq.com/oauth2.0/me";

    public OpenIdRequest(Context context, QQToken token) {
        super(token);
    }

    public void requestUnionId(IUiListener listener) {
        Bundle params = composeCGIParams();
        params.putString("unionid", "1");
        // TempRequestListener adapts the IUiListener to the SDK's request callback. The GET runs
        // asynchronously with the SDK's global context, not the constructor's context.
        BaseApi.TempRequestListener adapter = new BaseApi.TempRequestListener(listener);
        HttpUtils.requestAsync(mToken, Global.getContext(), ME_URL, params, "GET", adapter);
    }
}
