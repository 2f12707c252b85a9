/*
 * Receives WeChat's callback intent, lets the WeChat SDK parse it and turns a pay response into a
 * broadcast inside the app before closing; it sets no layout of its own.
 */
package zenmemex.phonelawyer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.ThirdPartyKeys;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * WeChat's pay callback: WeChat opens it with the pay result, which goes on to the charge and VIP
 * screens as the broadcast broadcast_action_wechat_pay_finish with the error code in "state".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the app's WeChat id so the SDK accepts callbacks meant for this app.
        api = WXAPIFactory.createWXAPI(this, ThirdPartyKeys.WECHAT_APP_ID);
        // Closes at once when the SDK cannot handle the intent.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback rather than the one that created
        // the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        KJLoger.log("--WXPayEntryActivity--", "onResp errCode = " + resp.errCode);
        // Only pay responses are forwarded; setPackage keeps the broadcast within this app's
        // receivers.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("broadcast_action_wechat_pay_finish").putExtra("state", resp.errCode);
            sendBroadcast(intent.setPackage(getPackageName()));
        }
        // Finishes after every response, pay or not.
        finish();
    }
}
