/*
 * Drives the forgot-password screen: the user enters a phone number, requests an SMS code, then
 * submits that code with a new password typed twice. The code button validates the number locally
 * and posts verifyPhoneNum to the handler. The handler asks the server about the account and,
 * depending on the returned flag, sends the SMS through SmsUtil; success posts handler_code to
 * start a 60-second countdown on the button. The submit button runs the checks in
 * submitNewPassword and posts handler_login, whose changePassword sends the encrypted password.
 * The handler, the countdown field and the shared http client tie these steps together.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.util2.CipherFactory;
import app.util2.SmsUtil;

import statusbar.StatusBarHelper;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

// 忘记密码的页面
public class ActForgetPassword extends SecondBaseSwipBackActivity {

    /**
     * Message codes for handler: each what value selects one branch of handleMessage, where 4 is
     * also handled as a wrong-code message.
     */
    public static final int    handler_code = 0x01;//获取验证码的成功的代码，要刷新UI
    public static final int  handler_login = 0x02;//开始修改密码
    public static final int verifyPhoneNum = 0x03;//开始验证手机号是否已存在
    public String tag = "--ActForgetPassword--";
    /**
     * Shared by verifyPhoneNumber, which always replaces it, and changePassword, which reuses it
     * when present; onDestroy releases it.
     */
    public KJHttp    http;
    /**
     * Set to this in initWidget and returned by getHostActivity, so it is null until initWidget
     * runs.
     */
    public Activity activity;
    /**
     * Seconds left on the code button; the ticker posted in handleMessage counts it down, and the
     * 62-second reset runnable sets it back to 60.
     */
    public int countdown = 60;

    @BindView(id = R.id.act_login_phoneNumber)
    public EditText phoneInput ;//手机号输入框
    @BindView(id = R.id.act_regist_code_btn ,click = true)
    public TextView codeButton ;//验证码按钮
    @BindView(id = R.id.act_login_verification_code)
    public EditText codeInput ;//验证码输入框
    @BindView(id = R.id.act_account_change_new_passwordId)
    public EditText newPasswordInput ;//新密码输入狂
    @BindView(id = R.id.act_account_change_ensure_new_passwordId)
    public EditText confirmPasswordInput ;//确认新密码输入框
    @BindView(id = R.id.act_regist_btn ,click = true)
    public Button     submitButton;//提交按钮
    @BindView(id = R.id.act_splansh_close_imageId ,click = true)
    public View       closeButton;//关闭按扭

    @Override
    public void initWidget() {
        super.initWidget();
        activity = this;
        TextView title = findViewById(R.id.text_title);
        MyUtil.setTextSafe(title,"忘记密码");
        // On devices matched by MyUtil.isHuawei() with API level 27 or higher, both password
        // fields get a plain text input type and are masked by a password transformation method
        // instead.
        if (MyUtil.isHuawei()&& Build.VERSION.SDK_INT >=27) {
            newPasswordInput.setInputType( InputType.TYPE_CLASS_TEXT);
            newPasswordInput.setTransformationMethod( PasswordTransformationMethod.getInstance());
            confirmPasswordInput.setInputType( InputType.TYPE_CLASS_TEXT);
            confirmPasswordInput.setTransformationMethod( PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Created while the activity is constructed, so its messages and posted runnables run on that
     * thread's looper and can touch views directly; the SMS callback reaches the UI through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int sms_code = msg.what;
            KJLoger.log(getLogTag(ActForgetPassword.this),"sms_code = "+sms_code);
            switch (sms_code){
                case handler_code://handler_code = 0x01 获取验证码成功调此
                    MyUtil.showToastOnMain(getActivity(),"获取验证码成功");
                    codeButton.setEnabled(false);
                    // Two runnables are posted together: the ticker below, which fires every
                    // second, and this reset, which fires after 62 s. Trace: countdown 60, so
                    // after 1 s the button reads 剩余59秒; after 60 s countdown reaches 0, the ticker
                    // writes 获取验证码 and stops, but the button stays disabled until this reset
                    // enables it at 62 s and restores countdown to 60.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            codeButton.setEnabled(true);
                            codeButton.setText("获取验证码");
                            countdown = 60;
                        }
                    },  60000 + 2000);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdown --;
                            // Disabled again on every tick, so the button can't be tapped while
                            // seconds remain.
                            codeButton.setEnabled(false);
                            codeButton.setText("剩余"+countdown+"秒");
                            // Stops rescheduling once countdown drops below 1; without this return
                            // the ticker would keep reposting itself and show negative seconds.
                            if (countdown<1){
                                codeButton.setText("获取验证码");
                                return;
                            }
                            handler.postDelayed(this,1000);
                        }
                    },1000);
                    break;
                case handler_login://handler_login 开始修改密码调此
                    changePassword();
                    break;
                case verifyPhoneNum://验证手机号是否已存在
                    verifyPhoneNumber();
                    break;
                // Code 4 has no named constant and only shows the wrong-code toast.
                case 4://4 = 代码为验证码不正确
                    MyUtil.showToastOnMain(getActivity(),"验证码不正确");
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_forget_password);
    }
    //点击事件
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.act_regist_code_btn:
                // The server lookup is posted as a message rather than called directly, so it runs
                // on a later pass of the looper, after the click returns.
                if (validatePhoneInput()) {//输入手机号是否符合规则
                    handler.obtainMessage(verifyPhoneNum).sendToTarget();
                }
                break;
            case R.id.act_regist_btn://提交并修改密码
                submitNewPassword();
                break;
            case R.id.act_splansh_close_imageId:
                onBackPressed();
                break;
        }
        // The base class sees the click only after this page's own handling.
        super.widgetClick(v);
    }
    /*-----------↓以下是业务代码↓-------------*/
    /*
    点击提交按钮之后的所有操作
     */
    public final void submitNewPassword() {
        // The checks run in a fixed order and stop at the first failure with a toast, and most of
        // them also move focus to the failing field; the request goes out only when every check
        // passes.
        String phoneNum = phoneInput.getText().toString();
        String verification = codeInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (MyUtil.isEmptyValue(phoneNum)) {
            phoneInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"请输入您的手机号");
            return;
        }
        if (!MyUtil.isPhoneNumber(phoneNum)) {
            phoneInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(verification)){
            MyUtil.showToastOnMain(getActivity(),"请输入您的验证码");
            return;
        }
        // Any code length other than 6 is rejected locally with a dialog; for example, a 5-digit
        // entry never reaches changePassword.
        if (verification.length()!=6){
            showCustomStateDialog(2,0,"验证码错误",null);
            return;
        }

        if (MyUtil.isEmptyValue(newPassword)) {
            newPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"请输入您的密码");
            return;
        }

        // The same message covers the length bounds (6 to 16 characters inclusive), Chinese
        // characters, characters that are neither letters nor digits, and MyUtil.isValidPassword,
        // so the user can't tell which rule failed; a 17-character password stops at the > 16
        // check.
        if (newPassword.length() < 6) {
            newPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"密码须为6-16位数字与字母的组合");
            return;
        }
        if (newPassword.length() > 16) {
            newPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"密码须为6-16位数字与字母的组合");
            return;
        }
        if (MyUtil.containsChinese(newPassword)) {
            newPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"密码须为6-16位数字与字母的组合");
            return;
        }
        if (!MyUtil.isLetterOrDigitOnly(newPassword)) {
            newPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"密码须为6-16位数字与字母的组合");
            return;
        }
        if (!MyUtil.isValidPassword(newPassword)){
            newPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"密码须为6-16位数字与字母的组合");
            return;
        }
        if (MyUtil.isEmptyValue(confirmPassword)) {
            confirmPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"请输入您的密码");
            return;
        }
        // The comparison is exact, including case and whitespace; on a mismatch, focus returns to
        // the first password field, not the confirm field.
        if (!newPassword.equals(confirmPassword)) {
            newPasswordInput.requestFocus();
            MyUtil.showToastOnMain(getActivity(),"密码两次输入不一致");
            return;
        }
        //没网
        if(!SystemTool.checkNet(getApplicationContext())){
            MyUtil.showToastOnMain(getApplicationContext(),"无网络，请检查网络");
            return;
        }
        // changePassword runs later from the handler and reads the fields again at that time,
        // rather than reusing the strings checked here.
        handler.sendEmptyMessage(handler_login);//发送消息 , 这个方法一调用 就执行修改密码方法
    }
    /*
    验证手机号是否已存在
     */
    public final void verifyPhoneNumber() {
        // The account lookup sends the phone text as typed, while the SMS request below sends it
        // trimmed.
        BaseParams params = new BaseParams();
        params.put("account" , phoneInput.getText().toString());
        // Always a new client, overwriting any earlier one in http; changePassword later reuses
        // this one.
        http = new KJHttp();
        http.v(ApiUrls.verifyPhoneUrl, params.build(), false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failures are only logged, so the code button keeps its state and no countdown
                // starts.
                KJLoger.log(getLogTag(ActForgetPassword.this),"  验证手机号请求错误："+"errorNo = "+errorNo);
            }
            @Override
            public void onSuccess(String json) {
                KJLoger.log(getLogTag(ActForgetPassword.this),"  验证手机号请求的信息："+"json = "+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // state arrives as a string and is parsed to an int; only 100 is handled, and
                    // any other state does nothing visible.
                    int state = Integer.parseInt(jsonObject.getString("state"));
                    switch (state){
                        case 100:
                            boolean isExist = jsonObject.getBoolean("data");
                            // A true data flag shows the not-registered toast and stops; only
                            // false goes on to request the SMS code.
                            if (isExist){
                                MyUtil.showToastOnMain(ActForgetPassword.this,"该手机号未注册");
                            }else {
                                KJLoger.log(getLogTag(ActForgetPassword.this),"该手机号已存在,可以修改密码");
                                // Disabled before the SMS request so repeated taps can't start
                                // another one meanwhile; the callback enables it again on failure.
                                codeButton.setEnabled(false);//设置按钮不能点，并发消息获取短信验证码
                                SmsUtil.sendVerifyCode(ActForgetPassword.this.getActivity(),
                                        phoneInput.getText().toString().trim(),
                                        null,
                                        ApiUrls.sendCodeUrl,
                                        new SmsUtil.SmsCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                if (success) {
                                                    codeButton.setEnabled(false);
                                                    // Hands off to the handler_code branch, which shows
                                                    // the success toast and starts the countdown.
                                                    handler.obtainMessage(handler_code).sendToTarget();
                                                }else {
                                                    codeButton.setEnabled(true);
                                                }
                                            }
                                        });
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    修改密码
     */
    public final void changePassword() {
        // Builds the request from the fields as they are at this moment; captcha is trimmed,
        // account is not.
        BaseParams params = new BaseParams();
        params.put("account" , phoneInput.getText().toString());
        params.put("loginType", 1);
        params.put("client", 1);
        params.put("captcha", codeInput.getText().toString().trim());
        // The password comes from the confirm field, which submitNewPassword already checked
        // equals the new-password field, and goes through CipherFactory.encrypt before it is sent.
        params.put("passwd", CipherFactory.encrypt(confirmPasswordInput.getText().toString()) );
        // Reuses the client created by verifyPhoneNumber when one exists; otherwise, for example
        // after onDestroy cleared it, a new one is made.
        if (http == null) {
            http = new KJHttp();
        }
        http.v(ApiUrls.changePasswordUrl, params.build(), false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(getLogTag(ActForgetPassword.this),"  修改手机号请求错误："+"errorNo = "+errorNo);
            }
            @Override
            public void onSuccess(String json) {
                KJLoger.log(getLogTag(ActForgetPassword.this),"  修改手机号请求的信息："+"json = "+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = Integer.parseInt(jsonObject.getString("state"));
                    // getString throws when the message key is absent, so such a response falls
                    // into the catch and no branch below runs, even when state is 100.
                    String message = jsonObject.getString("message");
                    switch (state) {
                        case 100://100 = 一切正常
                            boolean boo = jsonObject.getBoolean("data");
                            // A false data flag with state 100 shows nothing and leaves the page
                            // open.
                            if (boo){ //修改成功之后的操作
                                MyUtil.showToastOnMain(getHostActivity(ActForgetPassword.this),"修改成功");
                                // On success the account is stored in "UserInfo"/"Account" and in
                                // AppConstants.userPhoneNumber, presumably to prefill a later login.
                                // Other activities are then closed before this page goes back.
                                PreferenceHelper.write(getHostActivity(ActForgetPassword.this),"UserInfo" ,"Account",getPhoneInput(ActForgetPassword.this).getText().toString());
                                AppConstants.userPhoneNumber = getPhoneInput(ActForgetPassword.this).getText().toString();
                                AiFaApplication.getInstance().finishActivity();
                                onBackPressed();
                            }
                            break;
                        case 204://204 = 验证码错误
                        // 204 and 205 share the wrong-code dialog.
                        case 205:
                            showCustomStateDialog(2,0,"验证码错误",null);
                            break;
                        default:
                            // Any other state shows the server's own message text in the dialog.
                            if (message!=null){
                                showCustomStateDialog(2,0,message,null);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /*
    检查手机号是否符合规则
     */
    public final boolean validatePhoneInput() {
        // Repeats the phone checks from submitNewPassword and adds the network check before a code
        // is requested; an empty number shows a toast without moving focus, unlike a bad format.
        String phoneNum = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            MyUtil.showToastOnMain(activity,"请输入您的手机号");
            return false;
        }
        if (!MyUtil.isPhoneNumber(phoneNum)) {
            phoneInput.requestFocus();
            MyUtil.showToastOnMain(activity,"手机号格式不正确");
            return false;
        }
        //没网
        if(!SystemTool.checkNet(getApplicationContext())){
            MyUtil.showToastOnMain(getApplicationContext(),"无网络，请检查网络");
            return false;
        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before the content view is
        // built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls f() on the shared client and clears the field, so any later changePassword would
        // build a new client.
        if (http != null) {
            http.f();
            http = null;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Null-checked because the field is filled by view binding; when it is present, focus
        // returns to the phone field on every resume.
        if (phoneInput != null) {
            phoneInput.requestFocus();
        }
    }

    /**
     * These static accessors take the instance as an argument; the callbacks above call getLogTag,
     * getPhoneInput and getHostActivity.
     */
    public static String getLogTag(ActForgetPassword password) {
        return password.tag;
    }
    public static TextView getCodeButton(ActForgetPassword password) {
        return password.codeButton;
    }
    public static int getCountdown(ActForgetPassword password) {
        return password.countdown;
    }
    public static int setCountdown(ActForgetPassword password, int countdown) {
        return password.countdown = countdown;
    }
    public static int decrementCountdown(ActForgetPassword password) {
        return --password.countdown;
    }
    public static Handler getHandler(ActForgetPassword password) {
        return password.handler;
    }
    public static void requestVerifyPhone(ActForgetPassword password) {
        password.verifyPhoneNumber();
    }
    public static void requestChangePassword(ActForgetPassword password) {
        password.changePassword();
    }
    public static EditText getPhoneInput(ActForgetPassword password) {
        return password.phoneInput;
    }
    public static Activity getHostActivity(ActForgetPassword password) {
        return password.activity;
    }
}
