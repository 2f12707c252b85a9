/*
 * Shows the signed-in user's masked phone number and UID, and lets the user link or unlink WeChat,
 * Weibo and QQ accounts and sign in to Evernote. initWidget configures the share SDK, asks the
 * server which accounts are linked, checks one-tap phone verification and reads the Evernote login
 * state. Clicking an unlinked platform row starts the share SDK authorization.
 * authListener.onComplete collects the platform id and profile and hands them to bindAccount,
 * which posts them and acts on the server's flag. Clicking a linked row opens an unbind dialog
 * whose listener calls unbind. The three boolean bind flags are shared state: checkLinked and
 * updateBindState write them, and onClick reads them to choose between binding and unbinding.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConstants;
import app.common.ApiUrls;
import app.dialog.CustomerServiceDialog;
import app.dialog.UnbindThirdDialog;
import app.util2.JsonHttpRequest;
import app.util2.TypedHttpCallback;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import callback.HttpCallback;

import java.util.List;
import java.util.Map;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.AccountBindModel;
import zenmemex.phonelawyer.allbean.BindModel;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Implements EvernoteLoginFragment.ResultCallback so that onLoginFinished can refresh the Evernote
 * label after an Evernote sign-in.
 */
public class ActBindAndSetting extends BaseSwipBackActivity implements
        EvernoteLoginFragment.ResultCallback {
    @BindView(id = R.id.head_title_view_audioId, click = true)
    public ImageView headIcon;// 客服
    @BindView(id = R.id.phone_num)
    public TextView phoneText;
    @BindView(id = R.id.uid)
    public TextView uidText;
    /**
     * Each platform has both a state label and a row layout marked click=true, and onClick handles
     * the two ids in the same case.
     */
    @BindView(id = R.id.weichat_state, click = true)
    public TextView weChatState;
    @BindView(id = R.id.weichat_lay, click = true)
    public View weChatLayout;
    @BindView(id = R.id.weibo_state, click = true)
    public TextView weiboState;
    @BindView(id = R.id.weibo_lay, click = true)
    public View weiboLayout;
    @BindView(id = R.id.qq_state, click = true)
    public TextView qqState;
    @BindView(id = R.id.qq_lay, click = true)
    public View qqLayout;
    @BindView(id = R.id.yixiang_state, click = true)
    public TextView evernoteState;
    @BindView(id = R.id.yinxiang_lay, click = true)
    public View evernoteLayout;
    @BindView(id = R.id.safe_lay, click = true)
    public View safeLayout;
    @BindView(id = R.id.second_main_head_relayId, click = true)
    public TextView titleView;
    @BindView(id = R.id.loginout_lay, click = true)
    public View logoutLayout;
    @BindView(id = R.id.change_account, click = true)
    public View changeAccountView;

    /**
     * Filled in authListener.onComplete with the platform's id (QQ's "unionid", otherwise "uid")
     * and passed to bindAccount as the account.
     */
    public String userId = "";
    public String mPhotoUrl = "";
    public String mNickName = "";
    public String mGender = "";
    public final String LOGTAG = "--ActBindAndSetting--";

    public UMShareAPI mShareAPI;
    public CustomerServiceDialog shareDialog;
    public UnbindThirdDialog loginTypeDialog;
    /**
     * Written just before bindAccount opens ActBindStatePage, and read when request 1112 returns
     * so the success dialog names the right platform.
     */
    public LoginType mLoginType;//待绑定或待验证的账号类型
    public MyAlertDialog stateDialog;

    // 微信、微博、QQ绑定状态标识
    public boolean weChatBindFlag = false;
    public boolean weiboBindFlag = false;
    public boolean qqBindFlag = false;

    /**
     * One listener shared by the QQ, WeChat and Weibo getPlatformInfo calls in onClick, so the
     * platform argument decides how the result is read.
     */
    public UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Stores the platform in a static field of BaseCommonActivity before the progress
            // dialog appears.
            BaseCommonActivity.platform = platform;
            showDialog();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            dismissDialog();
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            // Logs the throwable only when it and its message are non-null; the toast is shown in
            // every case.
            if (null != throwable && throwable.getMessage() != null) {
                KJLoger.log(LOGTAG, "错误信息1：" + throwable.toString());
                KJLoger.log(LOGTAG, "错误信息2：" + throwable.getMessage());
            }

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
            KJLoger.log(LOGTAG, "user info:" + data.keySet());
            dismissDialog();
            LoginType loginType = null;
            // Any platform other than these three leaves loginType null and keeps whatever userId
            // held from an earlier callback.
            switch (platform) {
                case QQ:
                    loginType = LoginType.QQ;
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
            // The profile keys are the same for every platform; a key missing from the map yields
            // null, which is passed on to the builder as is.
            mGender = data.get("gender");
            mPhotoUrl = data.get("iconurl");
            mNickName = data.get("screen_name");
            KJLoger.log(LOGTAG, " uid = " + userId);
            KJLoger.log(LOGTAG, " mPhotoUrl = " + mPhotoUrl);
            KJLoger.log(LOGTAG, " mNickName = " + mNickName);
            bindAccount(new LoginParams.Builder().setAccount(userId).setSex(mGender)
                            .setPhotoUrl(mPhotoUrl).setNickName(mNickName).build(),
                    loginType);

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissDialog();
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT)
                    .show();

        }
    };


    /**
     * 绑定第三方账号
     *
     * @param params    登录参数
     * @param loginType 账号类型
     */
    public final void bindAccount(final LoginParams params, final LoginType loginType) {
        // The callback pairs the progress dialog with the request: onPreStart shows "绑定中..", and
        // onFinish, onFailure and onSuccess each dismiss it. A network failure shows error state
        // dialog type 2.
        HttpUtil.bindThirdAccount(getActivity(), params, loginType, new HttpCallback() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog("绑定中..");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                dismissDialog();
                showCustomStateDialog(2, R.mipmap.login_ico_error, "绑定失败，请重试", null);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                dismissDialog();
                // A parse that yields null, such as from an empty body, returns without any
                // message to the user.
                BindModel baseModel = new Gson().fromJson(t, BindModel.class);
                if (baseModel == null) return;
                String message = baseModel.getMessage();
                if (baseModel.isSuccess()) {
                    BindModel dataObj = baseModel.getData();
                    if (dataObj == null) return;
                    // Flag 100 marks the platform as bound and shows the success dialog. Flags 101
                    // and 102 forward the inner info object, stamped with the outer cid and the
                    // flag, to ActBindStatePage. Any other flag shows the same failure dialog as a
                    // network error. For example, flag 101 with a null info returns silently.
                    int flag = dataObj.getFlag();
                    switch (flag) {
                        case 100://绑定成功
                            updateBindState(true, loginType);
                            showBindSuccessDialog(loginType);
                            break;
                        case 101:
                        case 102:
                            BindModel info = dataObj.getInfo();
                            if (info == null) return;
                            info.setCid(dataObj.getCid());
                            info.setFlag(flag);
                            mLoginType = loginType;
                            // loginType is passed in both type arguments, along with the original
                            // request params.
                            ActBindStatePage.startBindPage(getActivity(), info, loginType, loginType, params);
                            break;
                        default:
                            showCustomStateDialog(2, R.mipmap.login_ico_error, "绑定失败，请重试", null);
                            break;
                    }

                } else {
                    MyUtil.showToastOnMain(getActivity(), message);
                }

            }
        });
    }

    /**
     * Maps the LoginType to the SDK platform and asks the share SDK to drop its stored
     * authorization; the listener only logs. It returns early if initWidget has not created
     * mShareAPI, or if the type is not QQ, WEIBO or WEIXIN.
     */
    public final void deleteOauth(final LoginType loginType) {
        if (null == mShareAPI) return;
        SHARE_MEDIA shareMedia = null;
        switch (loginType) {
            case QQ:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case WEIBO:
                shareMedia = SHARE_MEDIA.SINA;
                break;
            case WEIXIN:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
        }
        if (null == shareMedia) return;
        mShareAPI.deleteOauth(getActivity(), shareMedia, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                KJLoger.log(LOGTAG, "deleteOauth onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                KJLoger.log(LOGTAG, "deleteOauth onComplete share_media=" + share_media);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                KJLoger.log(LOGTAG, "deleteOauth onError");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                KJLoger.log(LOGTAG, "deleteOauth onCancel");
            }
        });
    }

    /**
     * Dismisses the unbind dialog (loginTypeDialog) when it is showing; unbind calls it after a
     * successful unbind.
     */
    public final void hideLoadingDialog() {
        if (null != loginTypeDialog && loginTypeDialog.isShowing()) {
            loginTypeDialog.dismiss();
        }
    }

    /**
     * Posts the current user id and token and updates the three platform labels from the returned
     * links. checkLinked also sets the matching flags. A null model or an empty link list returns
     * without touching the labels, so they keep their layout text.
     */
    public final void loadAccountLinks() {
        JsonHttpRequest<AccountBindModel> request = new JsonHttpRequest<>();
        request.addParam("userId", AppConstants.currentUserId)
                .addParam("token", AppConstants.currentToken)
                .init(ApiUrls.ACCOUNT_LINKS_URL, false).build().request(new TypedHttpCallback<AccountBindModel>() {
            @Override
            public void onData(AccountBindModel accountBindModel) {
                super.onData(accountBindModel);
                if (accountBindModel == null) return;
                List<AccountBindModel.Link> accountbindList = accountBindModel.getLink();
                if (MyUtil.isEmptyValue(accountbindList)) {
                    return;
                }
                //微信
                setBindText(weChatState, checkLinked(accountbindList, LoginType.WEIXIN));
                //微博
                setBindText(weiboState, checkLinked(accountbindList, LoginType.WEIBO));
                //QQ
                setBindText(qqState, checkLinked(accountbindList, LoginType.QQ));
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                // Only status 403 gets a reaction (the account-lost dialog); other failures are
                // silent.
                if (i == 403) {
                    MyUtil.showAccountLostDialog(getActivity(), true, true);
                }
            }
        });
    }

    /**
     * The share API and its config are set up here, before any click can reach getPlatformInfo or
     * isInstall in onClick, which use mShareAPI without a null check.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        mShareAPI = UMShareAPI.get(getActivity());
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        mShareAPI.setShareConfig(config);
        MyUtil.dismissAllDialogs();
        changeText("账户及绑定设置");
        MyUtil.setVisibilityIfChanged(headIcon, View.VISIBLE);
        MyUtil.setImageResourceIfValid(headIcon, R.mipmap.per_ico_ser);

        // Besides the click=true binding, the listener is also set explicitly here.
        headIcon.setOnClickListener(this);
        //手机号
        String phone = "" + PreferenceHelper.readString(getActivity(), "UserInfo", "User_PhoneNumber");
        if (!MyUtil.isEmptyValue(phone)) {
            if (phone.length() > 7) {
                phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
            }
            MyUtil.setTextSafe(phoneText, phone);
        }
        //uid
        MyUtil.setTextSafe(uidText, "UID：" + AppConstants.currentUserId);
        // The three checks run independently, and the two network ones update the screen whenever
        // their responses arrive.
        loadAccountLinks();
        checkPhoneVerify();
        refreshEvernoteState();
    }

    /**
     * 检查行为验证(一键登录)是否可用
     */
    public final void checkPhoneVerify() {
        // false:不可用，true:可用
         if (!JVerificationInterface.checkVerifyEnable(getActivity())) {
            // When the verification SDK reports one-tap verification as unavailable, the safety
            // row is hidden and no token is requested.
            MyUtil.setVisibilityIfChanged(safeLayout, View.GONE);
            return;
        }
//获取验证 token,超时时长5000
        JVerificationInterface.getToken(getActivity(), 5000, new VerifyListener() {
            @Override
            public void onResult(final int code, final String token, String msg) {
                KJLoger.log(LOGTAG, " getToken:" + code);
                // Only result code 2000 continues: the token and the stored phone number are sent
                // to VERIFY_TOKEN_URL. Any other code leaves safeLayout as it was.
                if (code != 2000) return;
                JsonHttpRequest<String> request = new JsonHttpRequest<>();
                request.addParam("code", token).addParam("phone", "" + PreferenceHelper.readString(getActivity(),
                        "UserInfo", "User_PhoneNumber"));
                request.init(ApiUrls.VERIFY_TOKEN_URL, false).build()
                        .request(new TypedHttpCallback<String>() {
                            @Override
                            public void onData(final String stateBean) {
                                super.onData(stateBean);
                                if (stateBean == null) return;
                                KJLoger.log(LOGTAG, " onResult:" + stateBean);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A response of exactly "true" hides the safety row, and
                                        // any other text shows it. The change is posted with
                                        // runOnUiThread because it touches a view from a network
                                        // callback.
                                        boolean itemState = stateBean.equals("true");
                                        MyUtil.setVisibilityIfChanged(safeLayout, itemState ? View.GONE : View.VISIBLE);
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * 刷新印象笔记状态
     */
    public final void refreshEvernoteState() {
        // Reads the login state from the EvernoteSession singleton, so it reflects a sign-in
        // finished through either onActivityResult or onLoginFinished.
        setBindText(evernoteState, EvernoteSession.getInstance().isLoggedIn());
    }

    /**
     * Returns true at the first link whose type equals loginType.getLoginWay(), setting that
     * platform's flag on the way. It returns false for a null or empty list or when nothing
     * matches, and it never clears a flag that is already true.
     */
    public final boolean checkLinked(List<AccountBindModel.Link> linkList, LoginType loginType) {
        if (MyUtil.isEmptyValue(linkList)) return false;
        for (AccountBindModel.Link link : linkList) {
            if (link.getType() == loginType.getLoginWay()) {
                switch (loginType) {
                    case WEIXIN:
                        weChatBindFlag = true;
                        break;
                    case WEIBO:
                        weiboBindFlag = true;
                        break;
                    case QQ:
                        qqBindFlag = true;
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a flag and its label in step: bindAccount passes true, and unbind passes false.
     * LoginType values other than the three platforms change nothing.
     */
    public final void updateBindState(boolean bindFlag, LoginType loginType) {
        switch (loginType) {
            case WEIXIN:
                weChatBindFlag = bindFlag;
                setBindText(weChatState, bindFlag);
                break;
            case WEIBO:
                weiboBindFlag = bindFlag;
                setBindText(weiboState, bindFlag);
                break;
            case QQ:
                qqBindFlag = bindFlag;
                setBindText(qqState, bindFlag);
                break;
        }
    }

    /**
     * true gives "已经绑定" in color_9999, and false gives "未绑定" in ff6012. It is used for the
     * Evernote label as well as the three platforms.
     */
    public final void setBindText(TextView tv, boolean type) {
        String text = type ? "已经绑定" : "未绑定";
        int bindedColor = R.color.color_9999;
        int unbindedColor = R.color.ff6012;
        MyUtil.setTextSafe(tv, text);
        MyUtil.setTextColorRes(getActivity(), tv, type ? bindedColor : unbindedColor);
    }

    /**
     * Returns on null. icon stays 0 for any type other than the three platforms, while the title
     * and subtitle still use the name from MyUtil.getLoginTypeName. The dialog is state type 4.
     */
    public final void showBindSuccessDialog(LoginType loginType) {
        if (null == loginType) return;
        int icon = 0;
        switch (loginType) {
            case WEIXIN:
                icon = R.mipmap.ser_ico_binwet;
                break;
            case WEIBO:
                icon = R.mipmap.ser_ico_binweibo;
                break;
            case QQ:
                icon = R.mipmap.ser_ico_binqq;
                break;
        }
        String text = "已成功绑定" + MyUtil.getLoginTypeName(loginType);
        String subTxt = "您可使用该" + MyUtil.getLoginTypeName(loginType) + "直接登录本账号";
        showCustomStateDialog(4, icon, text, subTxt);
    }

    /**
     * Every result is first passed to the share SDK, then this screen's own request codes are
     * checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(LOGTAG, "requestCode==" + requestCode + "resultCode==" + resultCode);
        if (null != mShareAPI) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            // Request 14390: RESULT_OK shows a success toast and rereads the Evernote state, and
            // any other result shows a failure toast.
            case 14390:
                if (resultCode == Activity.RESULT_OK) {
                    KJLoger.log(LOGTAG, " onActivityResult  授权成功");
                    MyUtil.showToastOnMain(getActivity(), "授权成功");
                    refreshEvernoteState();
                } else {
                    KJLoger.log(LOGTAG, " onActivityResult  授权失败");
                    MyUtil.showToastOnMain(getActivity(), "授权失败");
                }
                break;
            // Request 1 with result code 1 reports 101 to the caller and closes this screen.
            case 1:
                if (resultCode == 1) {
                    setResult(101);
                    finish();
                }
                break;
            // Request 1112 reacts only to RESULT_FIRST_USER + 119, i.e. 1 + 119 = 120. It shows
            // the success dialog for mLoginType and reloads the links so the flags and labels pick
            // up the new binding.
            case 1112:
                if (resultCode == (Activity.RESULT_FIRST_USER + 119)) {
                    showBindSuccessDialog(mLoginType);
                    loadAccountLinks();
                }
                break;
        }
    }

    /**
     * For each platform row, a bound flag opens the unbind dialog. Otherwise, a missing client app
     * shows a toast, and in the remaining case authorization starts with authListener. The early
     * returns record the click themselves because they skip the tracking call and super.onClick at
     * the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the change_account case uses this intent.
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;
            case R.id.qq_lay:
            case R.id.qq_state:
                if (qqBindFlag) {
                    showLoginTypeDialog(LoginType.QQ);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!mShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
                    MyUtil.showToastOnMain(this, "请先安装QQ客户端");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.weichat_lay:
            case R.id.weichat_state:
                if (weChatBindFlag) {
                    showLoginTypeDialog(LoginType.WEIXIN);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    MyUtil.showToastOnMain(this, "请先安装微信客户端");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);

                break;
            case R.id.weibo_lay:
            case R.id.weibo_state:
                if (weiboBindFlag) {
                    showLoginTypeDialog(LoginType.WEIBO);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!mShareAPI.isInstall(this, SHARE_MEDIA.SINA)) {
                    MyUtil.showToastOnMain(this, "请先安装微博客户端");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, authListener);

                break;
            case R.id.yinxiang_lay:
            case R.id.yixiang_state:
                // Authentication starts only when Evernote is not signed in; clicking while signed
                // in does nothing here.
                if (!EvernoteSession.getInstance().isLoggedIn()) {
                    EvernoteSession.getInstance().authenticate(getActivity());
                }
                break;
            case R.id.loginout_lay:
                startActivity(new Intent(getActivity(), ActLogoutAccount.class));
                break;
            case R.id.change_account:
                intent.setClass(getActivity(), ActVerifyPhoneNumber.class);
                // Started with request code 111.
                startActivityForResult(intent, 111);
                break;
            case R.id.head_title_view_audioId:
                showShareDialog2();
                break;
            default:
                break;
        }
        // Reached only by cases that break rather than return.
        super.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_bind_and_setting);
    }

    /**
     * 版本 大于 8.0 处理透明背景
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // From Android 8.0 (API 26), the NoTranslucent theme is applied; setTheme has to precede
        // view inflation, so it comes before super.onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoginFinished(boolean successful) {
        // A failed Evernote login leaves the label unchanged.
        if (successful) {//授权成功
            refreshEvernoteState();
        }
    }


    /**
     * The dialog is created once and reused. Button 1 leaves the screen.
     */
    public final void showPhoneBoundDialog() {
        if (stateDialog == null) {
            stateDialog = new MyAlertDialog(getActivity(), R.style.my_dialog);
        }
        // The title, text, button style and listener are reapplied on every call, replacing the
        // previous listener. Button values other than 1 are only logged.
        stateDialog.showTextDialog("提示", "该手机号已被绑定", true, true);
        stateDialog.applySingleButtonStyle(R.color.c28);
        stateDialog.setContentBold(true);
        stateDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {

            @Override
            public void onClick(int which) {
                KJLoger.log(LOGTAG, "arg0" + which);
                if (which == 1) {
                    ActBindAndSetting.this.onBackPressed();
                }
            }
        });

    }

    /**
     * The customer-service dialog is created on first use and reused on later calls.
     */
    public final void showShareDialog2() {
        if (shareDialog == null) {
            shareDialog = new CustomerServiceDialog(getActivity());
        }
        shareDialog.show();
    }

    /**
     * The dialog and its listener are created only once. The listener unbinds the LoginType the
     * dialog reports, and showUnbindHint sets the platform on each call.
     */
    public final void showLoginTypeDialog(LoginType loginType) {
        if (null == loginTypeDialog) {
            loginTypeDialog = new UnbindThirdDialog(getActivity());
            loginTypeDialog.setListener(new UnbindThirdDialog.UnbindListener() {
                @Override
                public void onUnbind(LoginType loginType) {
                    unbind(loginType);
                }
            });
        }
        loginTypeDialog.showUnbindHint(loginType);
        loginTypeDialog.show();
    }

    /**
     * 解绑
     */
    public final void unbind(final LoginType loginType) {
        // Calls HttpUtil.mergeAccount for the given type. On a true result it shows success state
        // dialog type 1, clears the flag and label, drops the SDK authorization and closes the
        // unbind dialog. A false result or a failure only dismisses the progress dialog, leaving
        // the unbind dialog open with no message.
        HttpUtil.mergeAccount(getActivity(), loginType, new HttpCallback() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog("解绑中..");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                dismissDialog();
            }

            @Override
            public void onSuccess(boolean t) {
                super.onSuccess(t);
                dismissDialog();
                if (t) {
                    showCustomStateDialog(1, 0, "解绑成功", "");
                    updateBindState(false, loginType);
                    deleteOauth(loginType);
                    hideLoadingDialog();
                }
            }
        });
    }

}
