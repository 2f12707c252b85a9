/*
 * Runs the phone-number login screen in one of two modes, SMS code (smsMode) or password
 * (passwordMode), and also offers WeChat, QQ and Weibo sign-in through the UMeng social SDK.
 * setRootView reads the "page" extra into pageType and picks the layout, and initWidget relies on
 * that value for the title, tips and SDK setup, while initData reads the other extras. Taps go
 * through onClick to submitCodeLogin or submitPasswordLogin, which validate input before
 * requesting a code or calling loginWithPassword. A social sign-in fills the profile fields in
 * authListener and then calls loginWithThirdParty. Password-login status codes either open the
 * unregistered dialog or swap the password field for the shaking error text.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import statusbar.StatusBarHelper;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import callback.HttpCallback;

import event.ClickEvent;

import java.util.Map;

import app.util2.SmsUtil;
import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import app.config.AppConstants;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Login screen shared by both modes; the mode is fixed per instance by the "page" extra, and
 * switching mode always starts a new instance through launch.
 */
public class BaseLoginActivity extends SecondBaseSwipBackActivity {
    /**
     * Views are bound by id; each member marked click = true has its id handled in onClick, while
     * errorText gets its own listener in initWidget.
     */
    @BindView(id = R.id.act_login_phoneNumber)
    public EditText phoneNumberEdit;
    @BindView(id = R.id.checkbox)
    public CheckBox agreeCheckBox;

    @BindView(id = R.id.act_login_passWordId)
    public EditText passwordEdit;

    @BindView(id = R.id.act_login_getverification_login_btn, click = true)
    public View loginCodeButton;

    @BindView(id = R.id.act_login_forget_password, click = true)
    public TextView forgetPasswordText;

    @BindView(id = R.id.serch_deleteImgId, click = true)
    public ImageView clearPhoneImage;
    @BindView(id = R.id.check_box_parentId, click = true)
    public View agreeLayout;
    @BindView(id = R.id.text_able_enabled_demo_first_function, click = true)
    public View userAgreementView;
    @BindView(id = R.id.text_able_enabled_demo_second_function, click = true)
    public View privacyPolicyView;

    @BindView(id = R.id.act_splansh_registId, click = true)
    public TextView registerText;

    @BindView(id = R.id.psd_login, click = true)
    public TextView passwordLoginText;
    @BindView(id = R.id.act_splansh_close_imageId, click = true)
    public ImageView closeImage;

    @BindView(id = R.id.act_splansh_login_way_weixinId, click = true)
    public ImageView weixinLoginImage;
    @BindView(id = R.id.act_splansh_login_way_QQId, click = true)
    public ImageView qqLoginImage;
    @BindView(id = R.id.act_splansh_login_way_weiboId, click = true)
    public ImageView weiboLoginImage;
    @BindView(id = R.id.error_tv)
    public TextView errorText;
    /**
     * Assigned in initWidget and null before that, which is why onActivityResult checks it before
     * forwarding results.
     */
    public UMShareAPI shareApi;
    /**
     * Profile fields start empty, but authListener.onComplete overwrites them with Map.get
     * results, so any key missing from the SDK data leaves them null when loginWithThirdParty
     * reads them.
     */
    public String userId = "";
    public String photoUrl = "";
    public String nickName = "";
    public String gender = "";
    /**
     * 当前页面类型
     */
    public int pageType;
    /**
     * 错误提示是否已显示
     */
    public boolean errorTipShown;
    /**
     * Read from the "fromLosePage" extra; when true, onBackPressed broadcasts "BC_LOGIN_CANCEL".
     */
    public boolean fromLosePage;

    /**
     * Values carried by the "page" extra; setRootView falls back to smsMode when the extra is
     * absent.
     */
    public final int smsMode = 1;
    public final int passwordMode = 2;

    /**
     * 错误提示抖动动画
     */
    public Animation shakeAnimation;

    /**
     * May be null when the caller passed no "loginParams" extra, so every use below guards with a
     * null check before reading its sa model or JPush params.
     */
    public LoginParams loginParams;
    public static String TAG = "--LoginActivity--";
    /**
     * Created lazily by showUnregisteredDialog and reused afterwards; onBackPressed dismisses it
     * if it is still showing.
     */
    public MyAlertDialog dialog;

    /**
     * Shared callback for all three social platforms; onStart stores the platform in the static
     * BaseCommonActivity.platform and opens the progress dialog, which every other callback
     * closes.
     */
    public UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            BaseCommonActivity.platform = platform;
            showDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only the key set is logged, not the values.
            KJLoger.log(TAG, "user info:" + data.keySet());
            dismissDialog();
            // Stays null for any platform other than the three cases below, and is then passed to
            // loginWithThirdParty as is.
            LoginType loginType = null;
            switch (platform) {
                case QQ:
                    loginType = LoginType.QQ;
                    // QQ takes the account id from "unionid", while WeChat and Weibo take it from
                    // "uid".
                    userId = data.get("unionid");
                    break;
                case WEIXIN:
                    loginType = LoginType.WEIXIN;
                    userId = data.get("uid");
                    break;
                case SINA:
                    loginType = LoginType.WEIBO;
                    userId = data.get("uid");
                    break;
            }
            gender = data.get("gender");
            photoUrl = data.get("iconurl");
            nickName = data.get("screen_name");
            KJLoger.log(TAG, " uid = " + userId);
            KJLoger.log(TAG, " mPhotoUrl = " + photoUrl);
            KJLoger.log(TAG, " mNickName = " + nickName);

            // The account id, icon URL, nickname and gender assigned above are the values
            // loginWithThirdParty sends.
            loginWithThirdParty(userId, loginType);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            dismissDialog();
            // The toast is wrapped in try/catch so a failure to show it cannot escape the SDK
            // callback.
            try {
                Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Details are logged only when the throwable carries a message.
            if (t != null && t.getMessage() != null) {
                KJLoger.log(TAG, "错误信息1：" + t.toString());
                KJLoger.log(TAG, "错误信息2：" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissDialog();
            try {
                Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The shake animation is loaded once and then reused on every later error.
     */
    public final void shakeErrorText() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        }
        errorText.startAnimation(shakeAnimation);
    }

    @Override
    public void initData() {
        super.initData();

        // With no intent, fromLosePage stays false and loginParams stays null.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        fromLosePage = intent.getBooleanExtra("fromLosePage", false);
        loginParams = (LoginParams) intent.getSerializableExtra("loginParams");

        if (loginParams == null) {
            return;
        }

        // On Huawei devices at API 27 or higher, the password field becomes plain text input with
        // a password transformation. This only runs when a loginParams extra was supplied, because
        // of the early return above.
        if (MyUtil.isHuawei() && Build.VERSION.SDK_INT >= 27) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The password layout has a title view and the SMS layout has a tips view, so each branch
        // writes to the id that only its own layout contains.
        if (pageType == passwordMode) {
            MyUtil.setTextSafe((TextView) findViewById(R.id.text_title),
                    "密码登录");
        } else { //验证码登录
            MyUtil.setTextSafe((TextView) findViewById(R.id.page_tips),
                    "未注册手机验证后自动登录");
        }

        Intent intent = getIntent();
        // With "showCloseIcon" true the top-left icon is a close mark; otherwise it is a large
        // back arrow. Either way it calls onBackPressed.
        boolean needClose = intent.getBooleanExtra("showCloseIcon", false);
        MyUtil.setImageResourceIfValid(closeImage, needClose? R.mipmap.ico_close :
                R.mipmap.back_large);
        shareApi = UMShareAPI.get(getActivity());
        // The SDK is configured to require authorization before returning user info, so
        // getPlatformInfo in onClick goes through the platform's auth flow.
        UMShareConfig config = new UMShareConfig();
        // 获取用户信息前需要授权
        config.isNeedAuthOnGetUserInfo(true);
        shareApi.setShareConfig(config);

        //隐藏弹窗
        MyUtil.dismissAllDialogs();
        // A phone number already held in AppConstants is prefilled with the caret moved to the
        // end, and the clear icon is shown to match.
        if (!TextUtils.isEmpty(AppConstants.userPhoneNumber)) {
            phoneNumberEdit.setText(AppConstants.userPhoneNumber + "");
            phoneNumberEdit.setSelection(phoneNumberEdit.length());
            MyUtil.setVisibilityIfChanged(clearPhoneImage, View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(clearPhoneImage, View.GONE);
        }
        //手机号编辑框
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a field holding only spaces hides the clear icon.
                String psdStr = s.toString().trim();
                if (null != clearPhoneImage) {
                    if (psdStr.length() > 0) {
                        if (clearPhoneImage.getVisibility() != View.VISIBLE)
                            clearPhoneImage.setVisibility(View.VISIBLE);
                    } else {
                        if (clearPhoneImage.getVisibility() != View.GONE)
                            clearPhoneImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Tapping the error tip hides it again, which brings back the password field, then focuses
        // that field and opens the keyboard.
        if (errorText != null) {
            errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorTipShown) {
                        showErrorTip(false, 0);
                    }
                    passwordEdit.requestFocus();
                    MyUtil.toggleSoftInputDelayed(true, passwordEdit);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the register and forgot-password branches, which each set their
        // own target class.
        Intent intent = new Intent();

        //用于统计按钮点击事件
        String clickButtonName = null;
        switch (v.getId()) {
            case R.id.act_login_getverification_login_btn://登录
                // The single login button asks for a code in SMS mode and submits the password in
                // any other mode.
                if (pageType == smsMode) {
                    submitCodeLogin();
                } else {
                    submitPasswordLogin();
                }
                break;

            case R.id.serch_deleteImgId:
                if (null == phoneNumberEdit) {
                    // This early return, like the social "not installed" returns below, skips
                    // super.onClick and the tracking call.
                    return;
                }
                phoneNumberEdit.setText("");
                break;

            case R.id.act_splansh_registId://注册
                intent.setClass(this, ActRegist.class);
                // Registration uses request code 1; onActivityResult turns a result code of 1 into
                // setResult(101) and closes this screen.
                intent.putExtra("samodel", loginParams == null ? null : loginParams.getSaModel());
                startActivityForResult(intent, 1);
                break;
            case R.id.psd_login:
                // Opens a fresh password-mode login screen on top of this one, without the close
                // icon.
                launch(getActivity(), loginParams, passwordMode, false);
                break;
            case R.id.act_splansh_close_imageId:
                onBackPressed();
                break;
            case R.id.check_box_parentId:
                if (null != agreeCheckBox) {
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                }
                break;
            case R.id.act_login_forget_password:
                intent.setClass(this, ActForgetPassword.class);
                startActivity(intent);
                break;
            case R.id.act_splansh_login_way_weixinId:
                // Each social branch first checks that the platform app is installed and otherwise
                // only shows a toast and returns.
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    MyUtil.showToastOnMain(this, "请先安装微信客户端");
                    return;
                }
                shareApi.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                clickButtonName = "微信登录";
                break;
            case R.id.act_splansh_login_way_QQId:
                if (!shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    MyUtil.showToastOnMain(this, "请先安装QQ客户端");
                    return;
                }
                shareApi.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
                clickButtonName = "QQ登录";
                break;
            case R.id.act_splansh_login_way_weiboId:
                if (!shareApi.isInstall(this, SHARE_MEDIA.SINA)) {
                    MyUtil.showToastOnMain(this, "请先安装微博客户端");
                    return;
                }
                shareApi.getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, authListener);
                clickButtonName = "微博登录";
                break;
            case R.id.text_able_enabled_demo_first_function:
                // Opens the same user-control screen with argument 1 for the first link and 2 for
                // the second.
                ActUserControl.Companion.start(getActivity(), 1);
                break;
            case R.id.text_able_enabled_demo_second_function:
                ActUserControl.Companion.start(getActivity(), 2);
                break;
        }
        // Runs for every branch that did not return early, after this class's own handling.
        super.onClick(v);
        if (clickButtonName != null) {

            SaEventTracker.trackButtonClick(new ClickEvent("我的", "请登录", "普通按钮", clickButtonName));
        }
    }

    /**
     * 短信登录时获取验证码
     */
    public final void requestVerificationCode(final String phone) {
        // Stops before any UI change when offline. Otherwise the login button stays disabled and a
        // progress dialog stays up until SmsUtil reports a result.
        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getActivity(), "无网络，请检查网络");
            return;
        }
        loginCodeButton.setEnabled(false);

        showDialog();
        // Only some layouts contain a short_code field; when it is absent, null is sent as the
        // extra code and handed on to the captcha page.
        final EditText shortCode = findViewById(R.id.short_code);
        final String coludShortCode = shortCode != null? shortCode.getText().toString() : null;
        SmsUtil.sendVerifyCode(getActivity(),
                phone, coludShortCode, ApiUrls.LOGIN_SMS_CODE, new SmsUtil.SmsCallback() {
                    @Override
                    public void onResult(boolean success) {
                        dismissDialog();
                        loginCodeButton.setEnabled(true);
                        if (success) {
                            ActCaptchaPage.launchWithParams(getActivity(), phone, pageType,
                                    coludShortCode, loginParams);
                        } else {
                            loginCodeButton.setEnabled(true);
                        }
                    }
                });
        KJLoger.log(TAG, "--getCode--执行了");
    }
    /**
     * Builds a new LoginParams for the request and copies only the sa model and JPush params from
     * the incoming loginParams, so other incoming fields are not sent.
     */
    public final void loginWithPassword(String phone, String password) {
        showDialog("登录中...");

        HttpUtil.requestLogin(getActivity(), LoginType.PSD_LOGIN,
                new LoginParams.Builder()
                        .setAccount(phone)
                        .setPasswd(password)
                        .setShowTips(true)
                        .setSaModel(loginParams == null ? null : loginParams.getSaModel())
                        .setJPushParams(loginParams == null ? null : loginParams.getJPushParams())
                        .build(),
                new HttpCallback() {

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(int status, String message) {
                        super.onSuccess(status, message);
                        // Clears the "COURSE_SHOW_TIPS" flag on every success callback, whatever
                        // the status.
                        UserInfoPrefs.putBoolean(getActivity(), "COURSE_SHOW_TIPS", false);
                        dismissDialog();
                        KJLoger.log(TAG, "onSuccess: status" + status);
                        // Only three statuses get handling here. 101 opens the unregistered
                        // dialog, 102 (wrong password) shows error type 1, and 107 (no password
                        // set) shows error type 2. Both of the last two also clear the password
                        // text, and any other status only closes the dialog.
                        switch (status) {
                            case 101:
                                showUnregisteredDialog();
                                break;
                            case 102://用户名或者密码错误
                                showErrorTip(true, 1);
                                passwordEdit.setText("");
                                passwordEdit.requestFocus();
                                break;
                            case 107://未设置密码
                                showErrorTip(true, 2);
                                passwordEdit.setText("");
                                passwordEdit.requestFocus();

                                break;

                        }

                    }
                });

    }

    /**
     * 第三方登录
     */
    public final void loginWithThirdParty(String userId, LoginType loginType) {
        showDialog("登录中...");

        HttpUtil.requestLogin(getActivity(), loginType,
                new LoginParams.Builder()
                        .setAccount(userId)
                        .setPhotoUrl(photoUrl)
                        .setNickName(nickName)
                        .setSex(gender)
                        .setShowTips(true)
                        .setSaModel(loginParams == null ? null : loginParams.getSaModel())
                        .setJPushParams(loginParams == null ? null : loginParams.getJPushParams())
                        .build(),
                new HttpCallback() {

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(int status, String message) {
                        super.onSuccess(status, message);
                        dismissDialog();
                    }
                });
    }

    /**
     * The listener is replaced on each call. "Confirm" (which == 1) opens an SMS-mode login
     * screen, asks the application to finish the first BaseLoginActivity instance, then finishes
     * this one; "cancel" (which == 0) only dismisses.
     */
    public final void showUnregisteredDialog() {
        if (dialog == null) {
            dialog = new MyAlertDialog(getActivity(), R.style.my_dialog);
        }
        dialog.showTextDialog("提示",
                "该手机号未注册\n请使用验证码登录", false, true);
        dialog.setCancelAndConfirmText("取消", "确定");
        dialog.applySingleButtonStyle(R.color.c28);
        dialog.setContentBold(false);
        dialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0: //"取消"
                        dialog.dismiss();
                        break;
                    case 1: //"确定"
                        BaseLoginActivity.launch(getActivity(), loginParams, smsMode, false);
                        dialog.dismiss();
                        AiFaApplication.getInstance().finishFirstActivity(BaseLoginActivity.class);
                        finish();

                        break;
                }
            }
        });
    }

    /**
     * errorType 1 sets the wrong-password text at 16sp, and errorType 2 sets the no-password text
     * at 14sp. Any other value, such as the 0 sent by the error-text tap, keeps the previous text
     * and size.
     */
    public final void showErrorTip(boolean visible, int errorType) {
        errorTipShown = visible;
        switch (errorType) {
            case 1:
                MyUtil.setTextSafe(errorText, "密码输入错误，请重新输入");
                errorText.setTextSize(16.0f);
                break;
            case 2:
                MyUtil.setTextSafe(errorText, "暂未设置密码，请使用短信验证免密码登录");
                errorText.setTextSize(14.0f);
                break;
            default:
                break;
        }
        // Showing the tip shakes it and puts errorText where passwordEdit was; hiding it swaps the
        // two back. errorTipShown tracks which state is current.
        if (visible) {
            shakeErrorText();
        }
        if (visible) {
            MyUtil.setVisibilityIfChanged(errorText, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(passwordEdit, View.GONE);
        } else {
            MyUtil.setVisibilityIfChanged(errorText, View.GONE);
            MyUtil.setVisibilityIfChanged(passwordEdit, View.VISIBLE);
        }
    }

    /**
     * Checks run in order: empty phone, phone format, empty password, network, then agreement
     * checkbox. The first failure focuses the field or shows a tip and stops. For example, a valid
     * phone with an empty password focuses passwordEdit with "请输入您的密码".
     */
    public final void submitPasswordLogin() {
        String phone = phoneNumberEdit.getText().toString();
        String validateCode1 = passwordEdit.getText().toString();

        if (phone.equals("")) {
            phoneNumberEdit.requestFocus();
            MyUtil.showToastOnMain(getActivity(), "请输入您的手机号");
            return;
        }
        if (!MyUtil.isPhoneNumber(phone)) {
            phoneNumberEdit.requestFocus();
            MyUtil.showToastOnMain(getActivity(), "手机号格式不正确");
            return;
        }
        // The password is not trimmed, so a value made only of spaces passes this check.
        if (validateCode1.equals("")) {
            passwordEdit.requestFocus();
            MyUtil.showToastOnMain(getActivity(), "请输入您的密码");
            return;
        }
        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getApplicationContext(), "无网络，请检查网络");
            return;
        }
        // Layouts without the checkbox skip the agreement requirement because of the null check.
        if (agreeCheckBox != null && !agreeCheckBox.isChecked()) {
            showAgreementTips();
            return;
        }
        //先关闭输入法
        MyUtil.toggleKeyboard(phoneNumberEdit, BaseLoginActivity.this, true);
        loginWithPassword(phone, validateCode1);
    }

    /**
     * Shows a centered toast whose content is the inflated agreement_tips layout instead of text.
     */
    public final void showAgreementTips() {
        Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View toastView = LayoutInflater.from(getActivity()).inflate(R.layout.agreement_tips, null);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Runs the same checks as password login except the password check, and uses
     * MyUtil.isEmptyValue for the empty-phone test; on success it asks for a code via
     * requestVerificationCode.
     */
    public final void submitCodeLogin() {
        String phone = phoneNumberEdit.getText().toString();
        if (MyUtil.isEmptyValue(phone)) {
            phoneNumberEdit.requestFocus();
            MyUtil.showToastOnMain(getActivity(), "请输入您的手机号");
            return;
        }

        if (!MyUtil.isPhoneNumber(phone)) {
            phoneNumberEdit.requestFocus();
            MyUtil.showToastOnMain(getActivity(), "手机号格式不正确");
            return;
        }

        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getApplicationContext(), "无网络，请检查网络");
            return;
        }

        if (!SystemTool.checkNet(getApplicationContext())) {
            MyUtil.showToastOnMain(getApplicationContext(), "无网络，请检查网络");
            return;
        }

        if (agreeCheckBox != null && !agreeCheckBox.isChecked()) {
            showAgreementTips();
            return;
        }
        //先关闭输入法
        MyUtil.toggleKeyboard(phoneNumberEdit, BaseLoginActivity.this, true);
        requestVerificationCode(phone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen always puts focus back on the phone field.
        if (phoneNumberEdit != null) {
            phoneNumberEdit.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);

        }

        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, MyUtil.getColor(getActivity(), R.color.white), true);

    }

    @Override
    public void setRootView() {
        super.setRootView();
        Intent intent = getIntent();
        if (intent != null) {
            // pageType defaults to smsMode, and any value other than smsMode loads the password
            // layout.
            pageType = intent.getIntExtra("page", smsMode);
            if (pageType == smsMode) {
                setContentView(R.layout.act_login_new);
            } else {
                setContentView(R.layout.act_login_psd);
            }
        }
        // Writes isLogin as false into the "UserInfo" preferences every time the layout is set up.
        PreferenceHelper.write(getActivity(), "UserInfo", "isLogin", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here and routed to onBackPressed, so its dialog cleanup and
        // broadcast also run for hardware back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the dialog dismissal and cancel broadcast follow it.
        super.onBackPressed();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (fromLosePage) {
            sendBroadCast(new Intent("BC_LOGIN_CANCEL"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(TAG, "requestCode==" + requestCode + "resultCode==" + resultCode);
        // Results are passed to the social SDK so it can complete an authorization started from
        // onClick and call authListener.
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == 1 && requestCode == 1) {
            setResult(101);
            finish();
        }
    }

    /**
     * From an Activity the screen is started with request code 101, so the caller gets this
     * screen's result (setResult(101) after registration); from any other Context it is started
     * without a result.
     */
    public static void launch(Context context, LoginParams loginParams, int page,
                              boolean showCloseIcon) {
        Intent intent = new Intent(context, BaseLoginActivity.class);
        intent.putExtra("loginParams", loginParams);
        intent.putExtra("page", page);
        intent.putExtra("showCloseIcon", showCloseIcon);
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, 101);
        } else {
            context.startActivity(intent);
        }
    }


}
