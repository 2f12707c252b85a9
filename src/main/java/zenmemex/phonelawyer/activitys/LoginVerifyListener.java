/*
 * Receives the one-key login result from the SDK and first clears ActLogin's in-progress flag so
 * new requests are accepted. Code 6000 sends the returned content as the account to the server
 * login with tips on, the push params and the analytics model, and LoginAuthCallback handles the
 * reply. Code 6002 is ignored, and any other code dismisses the SDK page and opens the regular
 * login page.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Context;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.sa.SAModel;
import zenmemex.phonelawyer.utils.HttpUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class LoginVerifyListener implements VerifyListener {
	final Context context;
	final LoginParams params;
	final SAModel model;

	public LoginVerifyListener(Context context, LoginParams params, SAModel model) {
		this.context = context;
		this.params = params;
		this.model = model;
	}

	@Override
	public void onResult(int code, final String content, final String operator) {
		ActLogin.setLoginInProgress(false);
		int loginToken = code;        //回调状态码
		KJLoger.log(BaseCommonActivity.TAG, "onResult: code=" + code + ",operator=" + operator);
		if (loginToken == 6000) {
			KJLoger.log(BaseCommonActivity.TAG, "onResult: loginSuccess");
			HttpUtil.requestLogin(context, LoginType.ONE_KEY_LOGIN,
					new LoginParams.Builder()
							.setAccount(content)
							.setShowTips(true)

							.setJPushParams(params == null ? null : params.getJPushParams())
							.setSaModel(model)
							.build(),
					new LoginAuthCallback(this));
		} else if (loginToken == 6002) {
			//取消登录不处理
		} else {
			KJLoger.log(BaseCommonActivity.TAG, "onResult: loginError");
			JVerificationInterface.dismissLoginAuthActivity();
			ActLogin.jumpToLogin(context, params, true);
		}
	}

}
