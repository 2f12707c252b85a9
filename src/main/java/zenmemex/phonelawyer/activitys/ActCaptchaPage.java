/*
 * Runs the verification-code screen for a phone number passed in the launching Intent. On open it
 * starts a resend countdown on the send button and opens the keyboard. When the code input reports
 * a full code, pageType picks the path: a captcha login request, or a server check that then opens
 * ActChangePhoneNumber or submits a phone-number change. The handler drives the countdown through
 * two delayed runnables that share the countdown field. requestSmsCode starts that same countdown
 * again after a successful resend.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import callback.HttpCallback;

import app.util2.SmsUtil;
import app.util2.ActivityHttpCallBack;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;

import app.config.AppConstants;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.customviews.FocusPhoneCode;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * @packageName zenmemex.phonelawyer.activitys
 * @className ActCaptchaPage
 * @description 验证码输入页面
 */
public class ActCaptchaPage extends BaseSecondActivity {

    /**
     * 手机号
     */
    public String phone;
    /**
     * Replaced in initData by the "shortCode" extra, falling back to "86" when that is empty. It
     * is shown with a "+" prefix and sent on login, but changePhoneNumber only sends it when it
     * differs from "86".
     */
    public String countryCode = "86";

    /**
     * Read from the "pageType" extra with default 0. On a complete code, 1 calls loginWithCode, 3
     * and 4 call verifyCaptcha, and any other value does nothing.
     */
    public int pageType;

    /**
     * 倒计时，60
     */
    public int countdown = 60;

    /**
     * Bound with click enabled so taps reach widgetClick; initData also looks this view up by the
     * same id to set its back image.
     */
    @BindView(id = R.id.act_splansh_close_imageId, click = true)
    public View closeButton;

    /**
     * Disabled while a send is pending or the countdown runs; re-enabled by the 62-second runnable
     * or by a failed send.
     */
    @BindView(id = R.id.act_regist_code_btn, click = true)
    public TextView sendCodeButton;

    /**
     * Reports the finished code through the OnCompleteListener set in initData.
     */
    @BindView(id = R.id.input_parent)
    public FocusPhoneCode phoneCodeInput;

    /**
     * Created lazily by verifyCaptcha or changePhoneNumber and reused by later requests.
     */
    public KJHttp httpClient;


    /**
     * Taken from the Intent and null when the page was opened through launch; only its SA model
     * and JPush params are forwarded by loginWithCode.
     */
    public LoginParams loginParams;

    /**
     * 处理倒计时的handler对象，根据收到的消息修改按钮状态
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Returns early when getActivity() yields null, so no button is touched once the page
            // is gone.
            if (getActivity() == null) return;
            super.handleMessage(msg);
            int what = msg.what;
            KJLoger.log(TAG, "sms_code = " + what);
            switch (what) {
                // What 1 is the only handled message; initData sends it when the page opens and
                // requestSmsCode sends it after a successful send.
                case 1:
                    //提示获取验证码成功
                    MyUtil.showToastOnMain(getActivity(), "获取验证码成功");
                    //按钮文字变为灰色，并不可点击
                    MyUtil.setTextColorRes(getActivity(), sendCodeButton, R.color.b3b3b3);
                    // Two timers start here: a 62000 ms runnable that re-enables the button and a
                    // 1000 ms tick that counts down.
                    sendCodeButton.setEnabled(false);
                    // 延迟62秒后，恢复重新获取验证码的按钮
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() == null) return;
                            // 设置可点击
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText("重新获取短信验证码");
                            MyUtil.setTextColorRes(getActivity(), sendCodeButton, R.color.c28);
                            // Resetting to 60 lets the next what 1 run a full 60 ticks; left at 0,
                            // the next tick would give -1, hit the countdown < 1 branch and stop
                            // after one second.
                            countdown = 60;
                        }
                    }, 62000);
                    //1秒后开始，显示倒计时
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() == null) return;
                            //每秒走一次，走60次
                            int remain = --countdown;
                            // 设置不可点击
                            sendCodeButton.setEnabled(false);
                            // 设置倒计时实际时间
                            sendCodeButton.setText(remain + "秒后可重新获取");
                            // Starting from 60, the tick at 60 s takes countdown to 0, so the
                            // label resets while the button stays disabled until the 62 s runnable
                            // fires; otherwise the same Runnable is posted again for one second
                            // later.
                            if (countdown < 1) {
                                // 重置
                                sendCodeButton.setText("重新获取短信验证码");
                                MyUtil.setTextColorRes(getActivity(), sendCodeButton, R.color.c28);
                            } else {
                                handler.postDelayed(this, 1000);
                            }
                        }
                    }, 1000);
                    break;
            }

        }

    };

    /**
     * Delegates with a null LoginParams.
     */
    public static void launch(Activity activity, String phone, int pageType, String code) {
        launchWithParams(activity, phone, pageType, code, null);
    }

    /**
     * Starts for result with request code 123; initData reads the extras back under the same keys,
     * and the code argument becomes countryCode through "shortCode".
     */
    public static void launchWithParams(Activity activity, String phone, int pageType, String code, LoginParams loginParams) {
        activity.startActivityForResult(
                new Intent(activity, ActCaptchaPage.class)
                        .putExtra("phone", phone)
                        .putExtra("shortCode", code)
                        .putExtra("loginParams", loginParams)
                        .putExtra("pageType", pageType),
                123);
    }


    /**
     * 请求短信验证码
     */
    public final void requestSmsCode() {
        // Returning before disabling the button keeps it usable when there is no network.
        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getActivity(), "无网络，请检查网络");
            return;
        }

        // Disabled up front so repeated taps cannot start a second send; the callback re-enables
        // it on failure, or on success shows the 60-second label and starts the countdown with
        // message 1.
        sendCodeButton.setEnabled(false);
        showDialog();

        SmsUtil.sendVerifyCode(getActivity(), phone, countryCode, ApiUrls.SEND_SMS_CODE_URL, new SmsUtil.SmsCallback() {
            @Override
            public void onResult(boolean success) {
                dismissDialog();
                if (success) {
                    sendCodeButton.setText("60秒后可重新获取");
                    sendCodeButton.setEnabled(false);
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    sendCodeButton.setEnabled(true);
                }
            }
        });

        KJLoger.log(TAG, "--getCode--执行了");
    }


    /**
     * Returns "" unless telephone is exactly 11 characters; otherwise it groups it 3-4-4 behind
     * the country text with two spaces between parts, e.g. "12345678901" with "+86" gives "+86
     * 123  4567  8901".
     */
    public final String formatPhoneDisplay(String telephone, String country) {
        if (MyUtil.isEmptyValue(telephone) || telephone.length() != 11) {
            return "";
        }

        return country + "  " + telephone.substring(0, 3)
                + "  " + telephone.substring(3, 7) + "  " + telephone.substring(7, 11);
    }


    /**
     * Sends a CAPTCH_LOGIN request built from this code, phone, countryCode and the optional
     * forwarded loginParams fields.
     */
    public final void loginWithCode(String code) {
        showDialog("登录中...");
        HttpUtil.requestLogin(getActivity(), LoginType.CAPTCH_LOGIN,
                new LoginParams.Builder()
                        .setCode(code)
                        .setAccount(phone)
                        .setShowTips(true)
                        .setSaModel(loginParams == null ? null : loginParams.getSaModel())
                        .setJPushParams(loginParams == null ? null : loginParams.getJPushParams())
                        .setCountryCode(countryCode)
                        .build(), new HttpCallback() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(int errorNo, String strMsg) {
                        super.onSuccess(errorNo, strMsg);
                        dismissDialog();
                        // errorNo 104 shows a code-error dialog, but the lines after it still run.
                        if (errorNo == 104) {
                            showCustomStateDialog(2, 0, "验证码错误", null);
                        }
                        // Runs for every onSuccess, including errorNo 104: it clears the
                        // COURSE_SHOW_TIPS flag and dismisses the JVerification login auth page.
                        UserInfoPrefs.putBoolean(getActivity(), "COURSE_SHOW_TIPS", false);
                        JVerificationInterface.dismissLoginAuthActivity();
                    }
                });
    }


    /**
     * @param code 验证码
     */
    public final void verifyCaptcha(final String code) {
        // Checks the code with the server first; only a true data value leads on to the pageType
        // step.
        showDialog();

        BaseParams params = new BaseParams();
        params.put("account", phone);
        params.put("loginType", 1);
        params.put("client", 1);
        params.put("captcha", code);

        KJLoger.log(TAG, "参数：" + params.toString());
        // Shared with changePhoneNumber, so whichever runs first creates the client.
        if (httpClient == null) {
            httpClient = new KJHttp();
        }
        /**
         * {"state":"100","message":"操作成功","data":false}
         */
        httpClient.v(ApiUrls.VERIFY_CAPTCHA_URL, params.build(), false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                dismissDialog();
            }

            @Override
            public void onSuccess(String t) {
                dismissDialog();
                KJLoger.log(TAG, "验证码验证：json = " + t);
                try {
                    JSONObject json = new JSONObject(t);
                    // state arrives as a string such as "100" and is parsed with Integer.parseInt;
                    // only JSONException is caught below.
                    int state = Integer.parseInt(json.getString("state"));
                    String msg = json.getString("message");
                    // State 100 with data true goes to the pageType switch, and data false shows a
                    // code-error dialog. Any other state shows the server message only when it is
                    // non-empty.
                    if (state == 100) {
                        //验证成功交给相应的Activity处理
                        boolean data = json.getBoolean("data");
                        if (data) {
                            //验证成功
                            switch (pageType) {
                                case 3:
                                    Intent intent1 = new Intent(getActivity(), ActChangePhoneNumber.class);
                                    startActivity(intent1);
                                    finish();
                                    break;
                                case 4:
                                    changePhoneNumber(code);
                                    break;
                            }
                        } else {
                            showCustomStateDialog(2, 0, "验证码错误", null);
                        }
                    } else {
                        if (!MyUtil.isEmptyValue(msg)) {
                            showCustomStateDialog(2, R.mipmap.login_ico_error, msg, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();
        // Without an Intent the method returns before any view setup, so fields keep their
        // defaults and no countdown starts.
        if (intent == null) return;
        phone = intent.getStringExtra("phone");
        countryCode = intent.getStringExtra("shortCode");
        if (MyUtil.isEmptyValue(countryCode)) {
            countryCode = "86";
        }

        // Null when the page was opened through launch.
        loginParams = (LoginParams) intent.getSerializableExtra("loginParams");

        pageType = intent.getIntExtra("pageType", 0);

        // 左上角返回图片
        ImageView closeView = findViewById(R.id.act_splansh_close_imageId);
        MyUtil.setImageResourceIfValid(closeView, R.mipmap.back_large);

        // 标题
        TextView title = findViewById(R.id.text_title);
        MyUtil.setTextSafe(title, "输入验证码");

        // 验证码提示
        TextView pageTips = findViewById(R.id.page_tips);
        // When phone is not 11 characters, formatPhoneDisplay gives "" and the tip ends right
        // after its fixed text.
        String phoneStr = "验证码已发送至" + formatPhoneDisplay(phone, "+" + countryCode);
        MyUtil.setTextSafe(pageTips, phoneStr);

        //禁用未倒计时开始前的点击
        sendCodeButton.setEnabled(false);
        // The page assumes a code was already sent before it opened, so the countdown and success
        // toast start at once.
        handler.obtainMessage(1).sendToTarget();

        //自动弹出软键盘
        if (phoneCodeInput != null && phoneCodeInput.getFocusEdit() != null) {
            MyUtil.toggleSoftInputDelayed(true, null);
        }

        // phoneCodeInput is used here without the null check made just above.
        phoneCodeInput.setOnInputListener(new FocusPhoneCode.OnCompleteListener() {
            @Override
            public void onComplete(String text) {
                switch (pageType) {
                    case 3:
                    case 4:
                        verifyCaptcha(text);
                        break;
                    case 1:
                        loginWithCode(text);
                        break;
                }
            }
        });
    }

    /**
     * 更换手机号
     */
    public final void changePhoneNumber(String code) {
        // Posts userId, code, phone and, when it is not "86", countryCode; the result is read from
        // a nested data.flag.
        showDialog();
        BaseParams params = new BaseParams();
        params.put("userId", AppConstants.currentUserId);
        params.put("code", code);
        // An empty countryCode or "86" is left out of the request.
        if (!MyUtil.isEmptyValue(countryCode)
                && !countryCode.equals("86")) {
            params.put("countryCode", countryCode);
        }
        params.put("phone", phone);

        KJLoger.log(BaseCommonActivity.TAG, " 保存用户信息请求参数：json = "
                + params.toString());
        if (httpClient == null) {
            httpClient = new KJHttp();
        }
        httpClient.v(ApiUrls.CHANGE_PHONE_URL, params.build(), false,
                new ActivityHttpCallBack(getActivity()) {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        dismissDialog();
                        KJLoger.log(BaseCommonActivity.TAG, "  修改手机号请求错误：errorNo = "
                                + errorNo);
                    }

                    @Override
                    public void onSuccess(String t) {
                        dismissDialog();
                        KJLoger.log(BaseCommonActivity.TAG, "  修改手机号请求的信息：json = " + t);
                        try {
                            JSONObject json = new JSONObject(t);
                            // Here state is read as an int with getInt, unlike the string parse in
                            // verifyCaptcha.
                            int state = json.getInt("state");
                            String message = json.getString("message");
                            if (state == 100) {
                                JSONObject jsonData = json.getJSONObject("data");
                                jsonData = new JSONObject(jsonData.toString());
                                int flag = jsonData.getInt("flag");
                                // flag 100 saves the new number, 101 shows the already-exists
                                // dialog, 102 shows a failure toast and 103 a code-error dialog;
                                // other values do nothing.
                                switch (flag) {
                                    case 100:
                                        //改成功
                                        showCustomStateDialog(1, 0, "更换手机号成功", null);
                                        // The new number is written under two UserInfo keys and to
                                        // AppConstants.userPhoneNumber before ActBindAndSetting is
                                        // started with CLEAR_TOP and this page backs out.
                                        PreferenceHelper.write(getActivity(), "UserInfo",
                                                "User_PhoneNumber", phone);
                                        PreferenceHelper.write(getActivity(), "UserInfo",
                                                "Account", phone);
                                        AppConstants.userPhoneNumber = phone;
                                        Intent main2 = new Intent(
                                                getActivity(),
                                                ActBindAndSetting.class);
                                        main2.putExtra("phone", phone);
                                        main2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(main2);
                                        AiFaApplication.getInstance()
                                                .finishActivity();
                                        onBackPressed();
                                        break;
                                    case 101:
                                        //该手机号已存在
                                        showPhoneExistsDialog();
                                        break;
                                    case 102:
                                        MyUtil.showToastOnMain(getActivity(), "请求失败");
                                        break;
                                    case 103:
                                        //验证码错误
                                        showCustomStateDialog(2, R.mipmap.login_ico_error, "验证码错误", null);
                                        break;
                                }

                            } else {
                                if (message != null) {
                                    MyUtil.showToastOnMain(getActivity(), message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * Created on first use by showPhoneExistsDialog and reused after that.
     */
    public MyAlertDialog dialog;

    public final void showPhoneExistsDialog() {
        if (dialog == null) {
            dialog = new MyAlertDialog(getActivity(), R.style.my_dialog);
        }
        //内容
        dialog.showTextDialog("提示", "该手机号已存在账号",
                true, true);
        dialog.applySingleButtonStyle(R.color.c28);
        dialog.setContentBold(true);
        dialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(int which) {
                // Only button 1 leaves the page; any other value just returns from the listener.
                if (which == 1) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API 26 and above the NoTranslucent theme is set before super.onCreate so the window
        // is built with it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only queued what 1 messages; runnables already posted with postDelayed stay
        // queued and stop through their getActivity() null checks.
        if (handler != null && handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        // The layout is set here, after super.setRootView, and the white status-bar style is
        // applied after it.
        setContentView(R.layout.act_capcha_page);
        //设置状态栏字体颜色为黑色
        setThemeWhite();
    }

    @Override
    public void widgetClick(View v) {
        // The send button resends the SMS code and the close image backs out; super.widgetClick
        // runs after either case.
        switch (v.getId()) {
            // 获取短信验证码
            case R.id.act_regist_code_btn:
                //发送验证码给服务端
                requestSmsCode();
                KJLoger.log(TAG, "----getCode点击了----");
                break;

            // 关闭按钮
            case R.id.act_splansh_close_imageId:
                onBackPressed();
                break;
        }
        super.widgetClick(v);
    }

}
