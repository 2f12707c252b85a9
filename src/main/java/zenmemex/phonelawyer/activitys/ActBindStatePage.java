/*
 * Shows the details of an existing account that blocked a bind attempt and lets the user either
 * merge it into the current account or leave the bind flow. Callers launch it through
 * startBindPage or start2 with a BindModel, the bind type and optionally the original login type
 * and params. initData reads these extras, fills the title, the masked account name and the
 * account summary, and picks the merge or non-merge layout through isMergeMode. In merge mode the
 * confirm button is gated by the agreement checkbox wired in initWidget, and confirming opens a
 * dialog whose second button calls HttpUtil.mergeUser. A successful phone merge then logs in again
 * through login, while other bind types return result 120 to the caller.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import statusbar.StatusBarHelper;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.HttpCallback;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BindModel;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;

import app.common.UserInfoPrefs;

/**
 * 绑定失败时展示已存在的账号信息，可合并账号或切换账号
 */
public class ActBindStatePage extends SecondBaseSwipBackActivity {

    @BindView(id = R.id.head_icon)
    public ImageView headIcon;
    @BindView(id = R.id.titleId)
    public TextView titleView;
    @BindView(id = R.id.account_hint)
    public TextView accountHint;
    @BindView(id = R.id.extra)
    public TextView infoText;
    @BindView(id = R.id.xizhi)
    public TextView noticeText;
    @BindView(id = R.id.cid)
    public TextView currentUidText;

    /**
     * The three fields bound with click = true are exactly the ids handled in widgetClick.
     */
    @BindView(id = R.id.change_account, click = true)
    public TextView changeAccountButton;
    @BindView(id = R.id.act_regist_btn, click = true)
    public TextView confirmButton;
    @BindView(id = R.id.act_splansh_close_imageId, click = true)
    public TextView closeImage;

    /**
     * loginType and loginParams are only needed to log in again after a phone merge and to show a
     * third-party nickname; start2 leaves both null.
     */
    public LoginType bindType, loginType;
    public LoginParams loginParams;
    public BindModel bindModel;
    public MyAlertDialog tipDialog;

    @BindView(id = R.id.btn_parent)
    public CardView buttonParent;
    @BindView(id = R.id.checkbox)
    public CheckBox agreeCheckBox;

    /**
     * Copy of the model's flag; it stays 0 until initData reads a model, so isMergeMode is false
     * before that or when no model was passed.
     */
    public int bindFlag;
    /**
     * When true, login clears the test flag on the params before sending the request.
     */
    public boolean testMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so the theme is in place before the base class
        // builds any views; it is applied only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_bind_state);
        // The white status bar is applied only from API 24 upward.
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.act_splansh_close_imageId:
                onBackPressed();
                break;
            // Both branches close the first ActBindPhoneNumber, dismiss the one-click login auth
            // screen and finish this page, so this button leaves the bind flow whether or not
            // merging is offered.
            case R.id.change_account:
                if (isMergeMode()) {
                    AiFaApplication.getInstance().finishFirstActivity(ActBindPhoneNumber.class);
                    JVerificationInterface.dismissLoginAuthActivity();
                    finish();
                } else {
                    AiFaApplication.getInstance().finishFirstActivity(ActBindPhoneNumber.class);
                    JVerificationInterface.dismissLoginAuthActivity();
                    finish();
                }
                break;
            case R.id.act_regist_btn:
                // In merge mode this only opens the confirmation dialog, and the merge request is
                // sent from its second button; otherwise it closes the bind flow the same way as
                // change_account.
                if (isMergeMode()) {
                    showMergeDialog();
                } else {
                    AiFaApplication.getInstance().finishFirstActivity(ActBindPhoneNumber.class);
                    JVerificationInterface.dismissLoginAuthActivity();
                    finish();
                }
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();
        // Without an intent every field stays null, so isMergeMode is false and the page keeps its
        // layout defaults.
        if (intent == null) return;
        bindModel = (BindModel) intent.getSerializableExtra("model");
        // 登录方式
        loginType = (LoginType) intent.getSerializableExtra("loginType");
        // 绑定方式
        bindType = (LoginType) intent.getSerializableExtra("bindType");
        // 登录参数
        loginParams = (LoginParams) intent.getSerializableExtra("loginParams");

        // The bind type drives the title, the icon and the merge decision, so the page backs out
        // at once when it is missing.
        if (bindType == null) {
            onBackPressed();
            return;
        }

        String nickname = "";
        // Way codes map to a label and icon: 1 phone, 5 Weibo, 4 QQ, 3 WeChat. Any other code
        // leaves nickname empty, so the title reads "绑定号失败" and the icon is unchanged.
        switch (bindType.getLoginWay()) {
            case 1:
                // 手机登录
                nickname = "手机";
                MyUtil.setImageResourceIfValid(headIcon, R.mipmap.login_img_iphone);
                break;
            case 5:
                // 微博登录
                nickname = "微博";
                MyUtil.setImageResourceIfValid(headIcon, R.mipmap.login_img_wei);
                break;
            case 4:
                nickname = "QQ";
                MyUtil.setImageResourceIfValid(headIcon, R.mipmap.login_img_qq);
                break;
            case 3:
                nickname = "微信";
                MyUtil.setImageResourceIfValid(headIcon, R.mipmap.login_img_weichat);
                break;
        }
        MyUtil.setTextSafe(titleView, "绑定" + nickname + "号失败");

        // With no model only the title is filled; bindFlag stays 0, so the page is not in merge
        // mode.
        if (bindModel == null) return;

        bindFlag = bindModel.getFlag();
        // Merge mode shows the checkbox row, the notice and the operation area; otherwise the
        // notice area is made INVISIBLE, keeping its space, while the other two are GONE.
        if (isMergeMode()) {
            // 可合并时显示须知，需勾选后才能操作
            MyUtil.setVisibilityIfChanged(findViewById(R.id.check_parentId), View.VISIBLE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.xizhi_parent), View.VISIBLE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.opreate_parent), View.VISIBLE);
            MyUtil.setTextSafe(confirmButton, "合并账号");
            MyUtil.setTextSafe(changeAccountButton, "切换账号登录");
        } else {
            // 单个的直接切换账号
            MyUtil.setVisibilityIfChanged(findViewById(R.id.check_parentId), View.GONE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.xizhi_parent), View.INVISIBLE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.opreate_parent), View.GONE);
            MyUtil.setTextSafe(confirmButton, "切换账号解绑");
            MyUtil.setTextSafe(changeAccountButton, "我再看看");
        }

        // Phone binds show the account from the model; third-party binds show the nickname from
        // loginParams, or nothing when start2 passed null params, which then skips the account
        // hint.
        String account = bindModel.getAccount();
        // 非手机登录
        if (bindType.getLoginWay() != 1) {
            if (loginParams != null) {
                account = loginParams.getNickName();
            } else {
                account = "";
            }
        }

        if (!MyUtil.isEmptyValue(account)) {
            if (bindType.getLoginWay() != 1) {
                // 第三方账号显示前三后三
                if (account.length() > 6) {
                    String begin = account.substring(0, 3);
                    String end = account.substring(account.length() - 3, account.length());
                    account = begin + "****" + end;
                }
            } else {
                // 中国的显示前三后四，其他显示 +区号****后四位
                String shortCode = UserInfoPrefs.getString(getActivity(), "COUNTRY_CODE");
                // A missing country code is treated the same as 86. E.g. "13812345678" becomes
                // "138****5678"; numbers of seven or fewer digits are shown unmasked.
                if (MyUtil.isEmptyValue(shortCode) || shortCode.equals("86")) {
                    if (account.length() > 7) {
                        String begin = account.substring(0, 3);
                        String end = account.substring(account.length() - 4, account.length());
                        account = begin + "****" + end;
                    }
                } else {
                    // 格式 +86****4654
                    if (account.length() > 4) {
                        String end = account.substring(account.length() - 4, account.length());
                        account = "+" + shortCode + "****" + end;
                    }
                }
            }
            MyUtil.setTextSafe(accountHint, "您要绑定的" + nickname + "号" + account + "已存在账号如下：");
        }

        // Every line after the UID begins with "\n", so an empty UID makes the text start with a
        // blank line. The purchase line is always appended, with "/" when there is no order title.
        StringBuilder builder = new StringBuilder();
        if (!MyUtil.isEmptyValue(bindModel.getUid())) {
            String temp = bindModel.getUid();
            // UIDs longer than ten characters keep the first and last five, e.g. "ABCDEFGHIJKL"
            // becomes "ABCDE...HIJKL".
            if (temp.length() > 10) {
                String begin = temp.substring(0, 5);
                String end = temp.substring(temp.length() - 5, temp.length());
                temp = begin + "..." + end;
            }
            builder.append("UID：" + temp);
        }
        if (!MyUtil.isEmptyValue(bindModel.getCreateTime())) {
            builder.append("\n注册时间：" + MyUtil.formatDate(bindModel.getCreateTime()));
        }
        if (!MyUtil.isEmptyValue(bindModel.getLoginTime())) {
            builder.append("\n最后登录时间：" + MyUtil.formatDate(bindModel.getLoginTime()));
        }
        if (!MyUtil.isEmptyValue(bindModel.getBanlance())) {
            builder.append("\n余额：" + bindModel.getBanlance() + "有米");
        }
        Book order = bindModel.getOrder();
        String orderStr = null;
        if (order != null) {
            orderStr = order.getTitleCn();
            // The order title gets the same keep-three-at-each-end masking as third-party names
            // and is then wrapped in 《》.
            if (!MyUtil.isEmptyValue(orderStr) && orderStr.length() > 6) {
                String begin = orderStr.substring(0, 3);
                String end = orderStr.substring(orderStr.length() - 3, orderStr.length());
                orderStr = begin + "****" + end;
            }
        }
        builder.append("\n最近已购内容：" + (MyUtil.isEmptyValue(orderStr) ? "/" : ("《" + orderStr + "》")));
        MyUtil.setTextSafe(infoText, builder.toString());

        // The current account's cid uses the same five-and-five shortening; when it is empty the
        // text view keeps its layout default.
        if (!MyUtil.isEmptyValue(bindModel.getCid())) {
            String temp = bindModel.getCid();
            if (temp.length() > 10) {
                String begin = temp.substring(0, 5);
                String end = temp.substring(temp.length() - 5, temp.length());
                temp = begin + "..." + end;
            }
            MyUtil.setTextSafe(currentUidText, "当前登录账号UID：" + temp);
        }

        if (isMergeMode()) {
            showMergeNotice();
        }
    }

    /**
     * For PHONE binds merging is offered when the flag is 101, and for every other bind type when
     * it is 102; a null bindType falls into the 102 comparison.
     */
    public final boolean isMergeMode() {
        return bindType == LoginType.PHONE ? bindFlag == 101 : bindFlag == 102;
    }

    public static void start2(Activity context, BindModel model, LoginType bindType) {
        startBindPage(context, model, bindType, null, null);
    }

    public static void startBindPage(Activity context, BindModel model, LoginType bindType,
                                     LoginType loginType, LoginParams loginParams) {
        Intent intent = new Intent(context, ActBindStatePage.class);
        intent.putExtra("model", model);
        intent.putExtra("bindType", bindType);
        intent.putExtra("loginType", loginType);
        intent.putExtra("loginParams", loginParams);
        // Started for result with request code 1112, so the launching activity can receive the 120
        // result set after a non-phone merge.
        context.startActivityForResult(intent, 1112);
    }

    public final void showMergeNotice() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The span offsets 43 to 51 are fixed character indices into this text plus the appended
        // "。"; changing the wording moves which characters are clickable and coloured, and indices
        // past the end would throw.
        String baseStr = "请知悉：合并账号将保留您上述账号所有已购、收藏、礼品卡等信息，账户余额将进行叠加合并，点击此处查看详情";
        builder.append(baseStr + "。");
        // Tapping the span opens ActUserControl with argument 8 and reports the click to Sensors
        // Data.
        builder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                // 查看详情
                ActUserControl.Companion.start(getActivity(), 8);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, 43, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeText.setText(builder);

        // The colour span covers the same range as the clickable span. The text is set again so
        // the view shows both spans, and LinkMovementMethod is what lets the ClickableSpan receive
        // taps.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#6E97DF"));
        builder.setSpan(span, 43, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
        noticeText.setText(builder);
        // 去掉点击高亮色
        noticeText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * These static accessors give the anonymous listeners and callbacks below access to the page's
     * fields.
     */
    public static LoginType getBindType(ActBindStatePage context) {
        return context.bindType;
    }

    public static LoginParams getLoginParams(ActBindStatePage context) {
        return context.loginParams;
    }

    public static LoginType getLoginType(ActBindStatePage context) {
        return context.loginType;
    }

    public static BindModel getBindModel(ActBindStatePage context) {
        return context.bindModel;
    }

    public static MyAlertDialog getTipDialog(ActBindStatePage context) {
        return context.tipDialog;
    }

    public static CardView getButtonParent(ActBindStatePage context) {
        return context.buttonParent;
    }

    /**
     * Forwards to login with the params and type the caller passes.
     */
    public static void relogin(ActBindStatePage context, LoginParams params, LoginType type) {
        context.login(params, type);
    }

    public final void showMergeDialog() {
        // The dialog is created once and reused; text, buttons and listener are applied again on
        // every confirm tap.
        if (tipDialog == null) {
            tipDialog = new MyAlertDialog(getActivity(), R.style.my_dialog);
        }
        tipDialog.showTextDialog("提示", "合并账号过程不可撤回，预计时间小于1分钟，请您耐心等待。",
                false, true);
        tipDialog.setCancelAndConfirmText("再想想", "开始合并");
        tipDialog.applySingleButtonStyle(R.color.c28);
        tipDialog.setContentBold(false);
        tipDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(int which) {
                // which 0 is the "再想想" button and 1 is "开始合并", matching the order given to
                // setCancelAndConfirmText.
                if (which == 0) {
                    // 取消
                    getTipDialog(ActBindStatePage.this).dismiss();
                } else if (which == 1) {
                    // A null model makes the merge tap do nothing, leaving the dialog open.
                    BindModel model = getBindModel(ActBindStatePage.this);
                    if (model == null) return;
                    // The third argument is true for every bind type except PHONE.
                    HttpUtil.mergeUser(model.getCid(), model.getUid()
                            , getBindType(ActBindStatePage.this) != LoginType.PHONE
                            , new HttpCallback() {
                                @Override
                                public void onPreStart() {
                                    super.onPreStart();
                                    showDialog("合并中..");
                                }

                                @Override
                                public void onSuccess(boolean data) {
                                    // Only a true result continues; false just closes the progress
                                    // dialog and leaves the page open.
                                    super.onSuccess(data);
                                    dismissDialog();
                                    if (data) {
                                        // 如果是手机则尝试重新登录下，否则返回上一界面
                                        if (getBindType(ActBindStatePage.this) == LoginType.PHONE) {
                                            // 尝试重新登录
                                            relogin(ActBindStatePage.this,
                                                    getLoginParams(ActBindStatePage.this),
                                                    getLoginType(ActBindStatePage.this));
                                        } else {
                                            // 返回结果给上一界面
                                            setResult(120);
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // Both onFinish and onFailure close the progress dialog, so it
                                    // does not stay on screen when the request ends without a true
                                    // result.
                                    dismissDialog();
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    super.onFailure(code, message);
                                    dismissDialog();
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows a progress dialog and sends the login request. On success it closes the first
     * ActBindPhoneNumber, the first BaseLoginActivity and the one-click auth screen; this method
     * does not finish this page itself.
     */
    public final void login(LoginParams loginParams, LoginType loginType) {
        showDialog("登录中...");

        if (testMode && loginParams != null) {
            loginParams.setTest(false);
        }
        HttpUtil.requestLogin(getActivity(), loginType, loginParams
                , new HttpCallback() {

                    @Override
                    public void onSuccess(int code, String msg) {
                        super.onSuccess(code, msg);
                        AiFaApplication.getInstance().finishFirstActivity(ActBindPhoneNumber.class);
                        AiFaApplication.getInstance().finishFirstActivity(BaseLoginActivity.class);
                        JVerificationInterface.dismissLoginAuthActivity();
                        dismissDialog();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        dismissDialog();
                    }
                });
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // isMergeMode reads bindType and bindFlag, which initData sets, so this branch gives the
        // right answer only once initData has run. In merge mode the button area starts dimmed to
        // 0.28 alpha, and confirm is enabled and fully opaque only while the checkbox is ticked.
        if (isMergeMode()) {
            buttonParent.setAlpha(0.28f);
            agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SensorsDataInstrumented
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    confirmButton.setEnabled(isChecked);
                    if (isChecked) {
                        getButtonParent(ActBindStatePage.this).setAlpha(1f);
                    } else {
                        getButtonParent(ActBindStatePage.this).setAlpha(0.28f);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
        } else {
            // 非合并模式按钮直接可用
            confirmButton.setEnabled(true);
        }
    }
}
