/*
 * Issues asynchronous GET calls for the stored QQ token, one to the oauth2.0/m_me path and one for
 * simple user info. Both answer through an IUiListener wrapped in TempRequestListener.
 */
package app.openapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.BaseApi;
import com.tencent.open.utils.Global;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;

public class UserInfoRequest extends BaseApi {

    public static final String ME_PATH = "oauth2.0/m_me";

    public UserInfoRequest(Context context, QQToken token) {
        super(token);
    }

    public void requestMe(IUiListener listener) {
        // Sends only the parameters from composeCGIParams, without the unionid flag that
        // OpenIdRequest adds, and passes a relative path rather than a full URL.
        Bundle params = composeCGIParams();
        BaseApi.TempRequestListener adapter = new BaseApi.TempRequestListener(listener);
        HttpUtils.requestAsync(mToken, Global.getContext(), ME_PATH, params, "GET", adapter);
    }

    public void requestSimpleUserInfo(IUiListener listener) {
        Bundle params = composeCGIParams();
        BaseApi.TempRequestListener adapter = new BaseApi.TempRequestListener(listener);
        // Also uses a relative path and the SDK's global context rather than any constructor
        // argument.
        HttpUtils.requestAsync(mToken, Global.getContext(), "user/get_simple_userinfo", params, "GET", adapter);
    }

    /**
     * This constructor also passes a QQAuth to BaseApi. Neither constructor stores its Context
     * parameter.
     */
    public UserInfoRequest(Context context, QQAuth auth, QQToken token) {
        super(auth, token);
    }

}
