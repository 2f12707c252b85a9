/*
 * Handles the server reply to a one-key login: failure dismisses the SDK authorization page and
 * opens the regular login page with firstShow false, while success writes COURSE_SHOW_TIPS as
 * false, using the listener's context and params.
 */
package zenmemex.phonelawyer.activitys;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import callback.HttpCallback;

import app.common.UserInfoPrefs;

public class LoginAuthCallback extends HttpCallback {
	private final LoginVerifyListener listener;

	public LoginAuthCallback(LoginVerifyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		super.onFailure(errorNo, strMsg);
		JVerificationInterface.dismissLoginAuthActivity();
		ActLogin.jumpToLogin(listener.context, listener.params, false);
	}

	@Override
	public void onSuccess(int timeLimits, String pass) {
		super.onSuccess(timeLimits, pass);
		UserInfoPrefs.putBoolean(listener.context, "COURSE_SHOW_TIPS", false);
	}

}
