/*
 * Binds a phone number to the account passed in through the launching intent, then logs in with
 * the login parameters that came with it. The user types a phone number and asks for an SMS code,
 * which starts a button countdown driven by the handler. The user ticks the agreement box, which
 * enables the submit button, and submits. Validated input posts message 3 to the handler, which
 * calls bindPhone. The server's flag then decides the next step: open the bind state page, log in,
 * or show an error. initWidget must read the intent extras before a bind is submitted, because
 * bindPhone reads loginEntity.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import statusbar.StatusBarHelper;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.HttpCallback;

import app.common.ApiUrls;
import app.util2.SmsUtil;
import app.util2.ActivityHttpCallBack;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BindModel;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.LoginEntity;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class ActBindPhoneNumber extends BaseSecondActivity {
    //手机
    @BindView(id = R.id.act_login_phoneNumber)
    public EditText phoneNumberEdit;
    //验证码
    @BindView(id = R.id.act_login_verification_code)
    public EditText verificationCodeEdit;
    //获取验证码
    @BindView(id = R.id.act_regist_code_btn, click = true)
    public TextView sendCodeButton;
    //提交
    @BindView(id = R.id.act_regist_btn, click = true)
    public TextView submitButton;

    /**
     * The card's alpha mirrors the agreement checkbox: 0.28 while unchecked and 1 while checked.
     */
    @BindView(id = R.id.btn_parent) public CardView parentCard;
    @BindView(id = R.id.agreement,click = true) public TextView agreementLink;
    @BindView(id = R.id.checkbox) public CheckBox agreementCheckBox;
    /**
     * Both this view and agreementTextView flip the checkbox when tapped, so the user can hit a
     * larger area than the box itself.
     */
    @BindView(id = R.id.check_box_parentId,click = true) public View checkBoxParent;
    @BindView(id = R.id.agreement_text,click = true) public View agreementTextView;
    @BindView(id = R.id.act_splansh_close_imageId,click = true) public View closeImage;

    /**
     * This field is assigned in initWidget and used as the context for validation toasts and
     * dialogs, so it is null before initWidget runs.
     */
    public Activity activity;
    public String logTag = "--ActBindPhoneNumber--";

    //验证码发送频率控制，60秒
    public int countdown = 60;

    /**
     * what = 1 is posted after an SMS code is sent and starts the countdown; what = 3 is posted by
     * checkBindInput and runs bindPhone.
     */
    public Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int sms_code = msg.what;
            KJLoger.log(logTag, "sms_code = " + sms_code);
            switch(sms_code){
                case 1: //验证码发送成功
                    MyUtil.showToastOnMain(getActivity(), "获取验证码成功");
                    sendCodeButton.setEnabled(false);
                    // This reset runs 62 seconds after the send. It re-enables the button,
                    // restores its label and sets countdown back to 60, so the next send counts
                    // down the full length.
                    handler.postDelayed(new Runnable() {
                        @Override

                        public void run() {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText("获取验证码");
                            countdown = 60;
                        }
                    }, 62 * 1000);
                    // The tick first runs after 1 s and shows 59, then reschedules itself each
                    // second. After 60 ticks countdown reaches 0, the label returns to its
                    // original text and the tick stops. The button stays disabled until the 62 s
                    // reset above runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            sendCodeButton.setEnabled(false);
                            sendCodeButton.setText("剩余" + countdown + "秒");
                            if (countdown < 1) {
                                sendCodeButton.setText("获取验证码");
                            } else {
                                handler.postDelayed(this, 1000);
                            }
                        }
                    }, 1000);
                    break;
                case 3://绑定手机号
                    // bindPhone declares JSONException, which is caught here and only printed, so
                    // handleMessage returns normally.
                    try {
                        bindPhone();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default: break;
            }
        }
    };
    public KJHttp http;
    public LoginEntity loginEntity;
    public LoginParams loginParams;
    public LoginType loginType;
    /**
     * When true, submit skips validation and the request, and opens the bind state page with a
     * fixed BindModel.
     */
    public boolean testMode = false;

    @Override
    public void initWidget() {
        super.initWidget();
        activity = ActBindPhoneNumber.this;
        // The card starts dimmed to match an unchecked box. The listener then keeps the submit
        // button's enabled state equal to the checkbox.
        parentCard.setAlpha(0.28f);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submitButton.setEnabled(isChecked);
                if(isChecked){
                    parentCard.setAlpha(1f);
                }else{
                    parentCard.setAlpha(0.28f);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        // entity supplies the userId sent by bindPhone. loginParams and loginType are passed on to
        // the login request and the bind state page.
        Intent intent = getIntent();
        if(null != intent){
            loginEntity = (LoginEntity) intent.getSerializableExtra("entity");
            loginParams = (LoginParams) intent.getSerializableExtra("loginParams");
            loginType = (LoginType) intent.getSerializableExtra("loginType");
            // A missing flag extra defaults to 106. Flag 105 shows the upgrade title and
            // explanatory tips, 106 shows a plain title and hides the tips, and any other value
            // leaves the layout's text unchanged.
            int flag = intent.getIntExtra("flag", 106);
            if(flag == 105){
                TextView pageTips = (TextView) findViewById(R.id.page_tips);
                MyUtil.setTextSafe((TextView) findViewById(R.id.text_title), "个人中心全面升级");

                MyUtil.setTextSafe(pageTips,"我们对账户管理方式进行了整体优化，为确保您的账号安全，邀请您再次绑定手机号");

            }else if(flag == 106){
                TextView pageTips = (TextView) findViewById(R.id.page_tips);
                MyUtil.setTextSafe((TextView) findViewById(R.id.text_title), "绑定手机号");
                MyUtil.setVisibilityIfChanged(pageTips, View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API 26 and above, the NoTranslucent theme is applied before super.onCreate runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the KJHttp instance that bindPhone stores. The null check covers screens where
        // no bind was ever submitted, and clearing the field stops a second release.
        if (http != null) {
            http.f();
            http = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        phoneNumberEdit.requestFocus();
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_bind_phone_number);
    }
    //点击获取验证码
    public final void sendVerificationCode() {

        // The checks run in this order: empty, then format, then network. Each failure shows a
        // toast and returns before the button is disabled.
        final String phoneNumber = phoneNumberEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            MyUtil.showToastOnMain(activity, "请输入手机号");
            return;
        }
        if (!MyUtil.isPhoneNumber(phoneNumber)) {
            phoneNumberEdit.requestFocus();
            MyUtil.showToastOnMain(activity, "请输入正确的手机号");
            return;
        }
        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getApplicationContext(), "无网络，请检查网络");
            return;
        }
        // The button is disabled while the request is in flight so it cannot be tapped again. On
        // failure the callback re-enables it. On success it stays disabled and the countdown takes
        // over.
        sendCodeButton.setEnabled(false);
        showDialog();

        // The short_code field is read only if the layout contains it; otherwise null is passed as
        // the short code.
        EditText shortCodeEdit = findViewById(R.id.short_code);
        String shortCode = null;
        if(shortCodeEdit != null){
            shortCode = shortCodeEdit.getText().toString();
        }

        SmsUtil.sendVerifyCode(getActivity(),phoneNumber, shortCode, ApiUrls.SMS_CODE_URL, new SmsUtil.SmsCallback() {
            @Override
            public void onResult(boolean isSucc) {
                dismissDialog();

                if(isSucc){
                    sendCodeButton.setEnabled(false);
                    // Success is routed through the handler as message 1, so the countdown
                    // runnables are scheduled on the handler.
                    handler.obtainMessage(1).sendToTarget();
                }else{
                    sendCodeButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * When true, submit skips input checks and the bind request, and logs in directly with
     * loginParams after setting its test flag to false.
     */
    public boolean directLogin = false;
    @Override
    public void widgetClick(View v) {
        switch(v.getId()){
            case R.id.act_regist_code_btn:
                sendVerificationCode();
                break;
            // Submit checks, in order: testMode, then directLogin, then normal input validation
            // that leads to bindPhone.
            case R.id.act_regist_btn:
                if(testMode){
                    //test : BindModel
                    BindModel bindModel = new BindModel();
                    bindModel.setUid("513013661455876608");
                    bindModel.setLoginTime("20200703111422");
                    bindModel.setCreateTime("202007031114");
                    bindModel.setBanlance("110953.58");
                    bindModel.setAccount("13800000000");
                    Book order = new Book();
                    order.setTitleCn("测试1111111书籍");
                    bindModel.setOrder(order);
                    bindModel.setCid("512318632668168704");
                    bindModel.setFlag(101);
                    ActBindStatePage.startBindPage(getActivity(),
                            bindModel,
                            LoginType.PHONE,loginType,loginParams);
                    break;
                }

                if(directLogin){
                    loginParams.setTest(false);
                    loginWithParams(loginParams,loginType);
                    // Because this returns instead of breaking, super.widgetClick is not called
                    // for this click, while every other branch reaches it.
                    return;
                }
                checkBindInput();
                break;
            case R.id.act_splansh_close_imageId: onBackPressed();break;
            //打开用户协议页面
            case R.id.agreement:
                ActUserControl.Companion.start(this,1);
                break;
            case R.id.agreement_text:
            // Flipping the checkbox here fires the listener set in initWidget, which updates the
            // submit button and the card alpha.
            case R.id.check_box_parentId: agreementCheckBox.setChecked(!agreementCheckBox.isChecked());break;
        }
        super.widgetClick(v);
    }

    /**
     * Turns off tips on the parameters and sends the login request. On success it finishes the
     * BaseLoginActivity instance through the application, dismisses the JVerification login auth
     * page and closes this screen. On failure it only hides the progress dialog.
     */
    public final void loginWithParams(LoginParams loginParams, LoginType loginType) {
        showDialog("登录中...");
        loginParams.setShowTips(false);
        HttpUtil.requestLogin(getActivity(), loginType, loginParams, new HttpCallback(){
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                dismissDialog();

            }
            @Override
            public void onSuccess(int code, String strResult) {
                super.onSuccess(code, strResult);
                dismissDialog();
                AiFaApplication.getInstance().finishFirstActivity(BaseLoginActivity.class);
                JVerificationInterface.dismissLoginAuthActivity();
                finish();
            }
        });
    }

    /**
     * 验证手机号未绑定提交
     */
    public final void bindPhone() throws JSONException {
        // The phone number is sent as typed, while the code is trimmed. A code entered as "
        // 123456" passes the length check only if it has no spaces, because checkBindInput does
        // not trim it.
        showDialog();
        BaseParams p = new BaseParams();
        p.put("userId",loginEntity.getId());
        p.put("phone", phoneNumberEdit.getText().toString() );
        p.put("client",1);
        p.put("code",verificationCodeEdit.getText().toString().trim() );
        KJLoger.log(logTag,"绑定手机号参数：" + p.toString());
        http = new KJHttp();
        // The client is kept in a field so that onDestroy can release it.
        http.v(ApiUrls.BIND_PHONE_URL, p.build(), false, new ActivityHttpCallBack(this){
            @Override
            public void onSuccess(String t) {
                dismissDialog();
                KJLoger.log(logTag,"  绑定手机号请求的信息：json = " + t);
                // A response that parses to null, or that has no data object, ends the callback
                // silently after the dialog has been dismissed.
                BindModel bindModel = new Gson().fromJson(t, BindModel.class);
                if (bindModel == null) {
                    return;
                }
                BindModel data = bindModel.getData();
                if (data == null) {
                    return;
                }
                switch (data.getFlag()){
                    case 101:
                         {
                        // Flags 101 and 104 are handled the same way. The outer data's cid and
                        // flag are copied onto the inner info object, which then goes to the bind
                        // state page. A missing info object ends the callback without navigating.
                        BindModel bindInfo = data.getInfo();
                        if (bindInfo == null) {
                            return;
                        }
                        bindInfo.setCid(data.getCid());
                        bindInfo.setFlag(data.getFlag());
                        ActBindStatePage.startBindPage(getActivity(),
                                bindInfo,
                                LoginType.PHONE,loginType,loginParams);

                    } break;
                    case 104:
                        BindModel bindInfo = data.getInfo();
                        if (bindInfo == null) {
                            return;
                        }
                        bindInfo.setCid(data.getCid());
                        bindInfo.setFlag(data.getFlag());
                        ActBindStatePage.startBindPage(getActivity(),
                                bindInfo,
                                LoginType.PHONE,loginType,loginParams);

                        break;
                    case 100:
                        // Login starts 800 ms later, so the success dialog stays on screen for
                        // that time before the login dialog replaces it.
                        showCustomStateDialog(1,0,"绑定手机号成功",null);
                        MyUtil.toggleKeyboard(phoneNumberEdit,getActivity(),true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginWithParams(loginParams,loginType);
                            }
                        },800);
                        break;
                    // On flags 103 and 102 the user stays on this screen and can correct the code
                    // or submit again; other flags do nothing.
                    case 103:
                        showCustomStateDialog(2,R.mipmap.login_ico_error,"验证码错误",null);
                        break;
                    case 102:
                        MyUtil.showToastOnMain(getActivity(), "绑定失败，请重试");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A network failure only hides the dialog and logs the error number; the user sees
                // no message.
                dismissDialog();
                KJLoger.log(logTag, "  修改手机号请求错误：errorNo = " + errorNo);
            }
        });
    }

    /**
     * Checks run in this order: phone empty, phone format, code empty, code length exactly 6,
     * network. For example, "12345" fails the length check. Input errors use tip dialogs, while
     * the network error uses a toast.
     */
    public final void checkBindInput() {
        String phoneNumber = phoneNumberEdit.getText().toString();
        String dynamicPassword = verificationCodeEdit.getText().toString();
        if(phoneNumber.equals("")){
            phoneNumberEdit.requestFocus();
            MyUtil.showTipDialog(activity, "请输入您的账号");
            return;
        }

        if (!MyUtil.isPhoneNumber(phoneNumber)) {
            phoneNumberEdit.requestFocus();
            MyUtil.showTipDialog(activity, "请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(dynamicPassword)) {
            MyUtil.showTipDialog(activity, "请确认验证码");
            return;
        }
        if (dynamicPassword.length() != 6) {
            MyUtil.showTipDialog(activity, "验证码位数不对");
            return;
        }

        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getApplicationContext(), "无网络，请检查网络");
            return;
        }
        //提交绑定
        handler.obtainMessage(3).sendToTarget();
    }

}
