package zenmemex.phonelawyer.weichat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信注册
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        // Registers the app with the WeChat SDK, using the given app id string, whenever the
        // broadcast this receiver is declared for arrives.
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

}
