/*
 * Runs the phone-number registration screen, where the user enters a phone number, an SMS code and
 * a password. The code button validates the number and asks SmsUtil to send a code; success posts
 * message 1 to the handler, which runs a 60-second countdown on that button. The register button
 * runs checkRegistInput, which posts message 2 so the handler calls submitRegist. That method
 * sends the encoded password to REGIST_URL, and a confirmed success posts message 5, which logs in
 * with the same fields and tracks the signup. The agreement checkbox decides whether the register
 * button is enabled at all.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.common.ApiUrls;
import app.util2.ActivityHttpCallBack;
import app.util2.CipherFactory;
import app.util2.SmsUtil;

import statusbar.StatusBarHelper;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.sa.SAModel;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class ActRegist extends SecondBaseSwipBackActivity {
	public String logTag = "--ActRegist--";
	@BindView(id = R.id.act_login_verification_code)
	public EditText codeEdit;
	@BindView(id = R.id.act_regist_code_btn, click = true)
	public TextView codeButton;
	@BindView(id = R.id.act_regist_btn, click = true)
	public TextView registButton;
	@BindView(id = R.id.act_login_passWordId)
	public EditText passwordEdit;
	@BindView(id = R.id.act_login_phoneNumber)
	public EditText phoneEdit;
	public SAModel saModel;
	/***
	 * 倒计时
	 */
	public int countdown = 60;
	/**
	 * Starting value for the parsed state and message in submitRegist, so both are non-null before
	 * the JSON is read.
	 */
	public String emptyText = "";
	public KJHttp http;

	/**
	 * Central dispatcher: 1 starts the countdown, 2 submits the registration, 5 finishes a
	 * successful one. The no-argument Handler binds to the looper of the thread creating the
	 * activity, its UI thread, so every case may touch views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			KJLoger.log(logTag, "sms_code = " + what);
			switch (what) {
				// 启动倒计时
				case 1:
					Toast.makeText(getApplicationContext(),
							"验证码已经发送，请查收。", Toast.LENGTH_SHORT).show();
					// Two runnables share countdown. The ticker fires at 1 s, 2 s and so on,
					// reaching 0 at 60 s. The reset fires at 62 s, re-enables the button and
					// restores 60 for the next send.
					codeButton.setEnabled(false);
					// 使用倒计时控制按钮点击
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 倒计时结束后改变按钮状态
							codeButton.setEnabled(true);
							codeButton.setText("获取验证码");
							countdown = 60;
						}
					}, 62000);
					// 开始倒计时，每秒更新一次
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 减少倒计时
							countdown--;
							// 显示剩余的时间
							codeButton.setEnabled(false);
							codeButton.setText("剩余" + countdown + "秒");

							// After the 60th tick the ticker stops rescheduling itself and
							// restores the label. The button stays disabled until the 62-second
							// reset runs.
							if (countdown < 1) {
								codeButton.setText("获取验证码");
							} else {
								// Reposts this same runnable, so one chain of posts drives the
								// whole countdown.
								handler.postDelayed(this, 1000);
							}
						}
					}, 1000);
					break;
				// 用户注册
				case 2:
					submitRegist();
					break;
				case 5:
					// Order matters here: the toast comes first, then loginWithPassword reads the
					// still-filled fields, then the signup is tracked with the same phone text.
					MyUtil.showToastOnMain(ActRegist.this, "注册成功");
					loginWithPassword();
					SaEventTracker.trackSignup(phoneEdit.getText().toString(), saModel);
					break;
				default:
					break;
			}
		}

		;
	};
	@BindView(id = R.id.btn_parent)
	public CardView parentCard;
	@BindView(id = R.id.checkbox)
	public CheckBox agreeCheckBox;
	@BindView(id = R.id.check_box_parentId, click = true)
	public View checkBoxParent;
	@BindView(id = R.id.agreement_text, click = true)
	public View agreementTextView;
	@BindView(id = R.id.agreement, click = true)
	public TextView agreementView;
	@BindView(id = R.id.act_splansh_close_imageId, click = true)
	public View closeImage;


	public final void requestVerifyCode() {
		String phoneNumber = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			MyUtil.showToastOnMain(ActRegist.this, "请输入手机号");
			return;
		}
		if (!MyUtil.isPhoneNumber(phoneNumber)) {
			phoneEdit.requestFocus();
			MyUtil.showToastOnMain(ActRegist.this, "请输入正确的手机号");
			return;
		}
		if (!SystemTool.checkNet(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Disabled before the request so repeated taps cannot send several codes; the callback
		// re-enables it only on failure.
		codeButton.setEnabled(false);
		showDialog();
		SmsUtil.sendVerifyCode(getActivity(), phoneNumber, null, ApiUrls.SEND_REGIST_CODE, new SmsUtil.SmsCallback() {
			@Override
			public void onResult(boolean success) {
				dismissDialog();
				if (success) {
					codeButton.setEnabled(false);
					handler.obtainMessage(1).sendToTarget();
				} else {
					codeButton.setEnabled(true);
				}
			}
		});
		KJLoger.log(logTag, "--getCode--执行了");
	}

	public final void loginWithPassword() {
		// Account is trimmed, but the password goes in exactly as typed, with the regist flag set
		// so the login is tied to this registration.
		LoginParams params = new LoginParams.Builder()
				.setAccount(phoneEdit.getText().toString().trim())
				.setPasswd(passwordEdit.getText().toString())
				.setRegist(true)
				.setSaModel(saModel)
				.build();
		HttpUtil.requestLogin(getActivity(), LoginType.PSD_LOGIN, params, null);
	}

	/**
	 * 注册
	 */
	public void submitRegist() {
		showDialog();
		BaseParams params = new BaseParams();
		params.put("account", phoneEdit.getText().toString().trim());
		// The password is sent untrimmed through CipherFactory.encode, while checkRegistInput
		// validated its trimmed form.
		String pass_md5 = CipherFactory.encode(passwordEdit.getText()
				.toString());
		params.put("passwd", pass_md5);
		params.put("loginType", 1);
		params.put("client", 1);
		params.put("captcha", codeEdit.getText().toString().trim());
		// Created lazily on the first submit and reused on later ones; onDestroy releases it.
		if (http == null) {
			http = new KJHttp();
		}
		http.v(ApiUrls.REGIST_URL, params.build(), false, new ActivityHttpCallBack(ActRegist.this) {
			@Override
			public void onSuccess(String t) {
				dismissDialog();
				KJLoger.log(logTag, "注册请求成功" + t);
				JSONTokener jsonTokener = new JSONTokener(t);
				String loginJson_state = emptyText;
				String loginJson_message = emptyText;
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					loginJson_state = jsonObject.getString("state");
					int state = Integer.parseInt(loginJson_state);
					loginJson_message = jsonObject.getString("message");
					// For example, {"state":"100","data":true} posts message 5, while 105 only
					// shows "already registered". A 902 shows the message unless it is the literal
					// text "null"; any other state shows its message.
					if (state == 100) {
						// A state of 100 with data false does nothing. A missing data key throws
						// JSONException, which is only printed.
						if (jsonObject.getBoolean("data")) {
							handler.obtainMessage(5).sendToTarget();
						}
					} else if (state == 105) {
						MyUtil.showToastOnMain(ActRegist.this, "该账户已注册");
					} else if (state == 902) {
						if (!loginJson_message.equals("null")) {
							MyUtil.showToastOnMain(ActRegist.this, loginJson_message);
						}
					} else {
						if (loginJson_message != null) {
							MyUtil.showToastOnMain(ActRegist.this, loginJson_message);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				KJLoger.log(logTag, "注册失败" + strMsg);
				dismissDialog();
			}
		});
	}

	/**
	 * Checks run in a fixed order, and the first failure focuses its field where set, shows a tip
	 * and stops. For example, "abc12" passes the earlier checks but stops at the six-character
	 * minimum. The code must be exactly 6 characters and the password 6 to 12 letters or digits.
	 */
	public final void checkRegistInput() {
		String phoneNumberText = phoneEdit.getText().toString().trim();
		String passwordText = passwordEdit.getText().toString().trim();
		String codeText = codeEdit.getText().toString().trim();

		if (phoneNumberText.equals("")) {
			phoneEdit.requestFocus();
			MyUtil.showTipDialog(this, "请输入您的账号");
			return;
		}
		if (!MyUtil.isPhoneNumber(phoneNumberText)) {
			phoneEdit.requestFocus();
			MyUtil.showTipDialog(this, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(codeText)) {
			codeEdit.requestFocus();
			MyUtil.showTipDialog(this, "请输入验证码");
			return;
		}
		if (codeText.length() != 6) {
			MyUtil.showTipDialog(this, "验证码位数不对");
			return;
		}
		if (passwordText.equals("")) {
			passwordEdit.requestFocus();
			MyUtil.showTipDialog(this, "请输入您的密码");
			return;
		}

		if (passwordText.length() < 6) {
			passwordEdit.requestFocus();
			MyUtil.showTipDialog(this, "密码位数少于6位");
			return;
		}
		if (passwordText.length() > 12) {
			passwordEdit.requestFocus();
			MyUtil.showTipDialog(this, "密码位数多于12位");
			return;
		}
		if (MyUtil.containsChinese(passwordText)) {
			passwordEdit.requestFocus();
			MyUtil.showTipDialog(this, "密码不能包含中文字符");
			return;
		}
		if (!MyUtil.isLetterOrDigitOnly(passwordText)) {
			passwordEdit.requestFocus();
			MyUtil.showTipDialog(this, "密码格式不正确，只能为数字或者英文字母");
			return;
		}
		if (!MyUtil.isValidPassword(passwordText)) {
			passwordEdit.requestFocus();
			MyUtil.showTipDialog(this, "请输入大小写字母和数字组成的密码");
			return;
		}
		if (!SystemTool.checkNet(getApplicationContext())) {
			MyUtil.showToastOnMain(getApplicationContext(), "无网络，请检查网络");
			return;
		}
		// Submission goes through the handler, not a direct call, so submitRegist runs from the
		// message queue.
		handler.obtainMessage(2).sendToTarget();
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// saModel stays null when the extra is absent; initWidget then skips tracking, and the
		// tracker calls receive null.
		saModel =(SAModel)intent.getSerializableExtra("samodel");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		changeText("注册账号");
		// Unchecking disables registration and dims the button's card to 0.28 alpha; checking
		// restores full opacity.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@SensorsDataInstrumented
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				registButton.setEnabled(b);
				if (b) {
					parentCard.setAlpha(1f);
				} else {
					parentCard.setAlpha(0.28f);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
			}
		});

		// Without a tracking model, the signup-click event and the second title update are both
		// skipped.
		if (saModel == null){
			return;
		}
		SaEventTracker.trackSignupClick(saModel);
		MyUtil.setTextSafe((TextView) findViewById(R.id.text_title), "注册账号");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result delivered here is passed on to this screen's caller, and registration closes.
		setResult(resultCode);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate inflates anything, and only API 26 and above
		// switch it.
		if (Build.VERSION.SDK_INT >= 26 ){
			setTheme(R.style.NoTranslucent);
		}
		super.onCreate(savedInstanceState);
		StatusBarHelper.setStatusBarColor(this, MyUtil.getColor(this,R.color.white),true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when no registration was ever submitted, since submitRegist creates it on demand.
		if (http != null) {
			http.f();
			http = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (phoneEdit != null){
			phoneEdit.requestFocus();
		}
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_regist);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
			case R.id.act_regist_code_btn:
				requestVerifyCode();
				KJLoger.log(logTag, "----getCode点击了----");
				break;
			case R.id.act_splansh_close_imageId:
				onBackPressed();
				break;

			case R.id.act_regist_btn:
				checkRegistInput();
				break;

			case R.id.check_box_parentId:
			case R.id.agreement_text:
				// The row and the agreement text both flip the checkbox, which fires the listener
				// in initWidget to update the register button.
				agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
				break;
			case R.id.agreement:
				ActUserControl.Companion.start(this, 1);
				break;
			default:
				break;
		}
		// The base class still sees every click after this screen's own handling.
		super.widgetClick(v);
	}
}
