/*
 * Gift-card redemption screen. The user types a code, and the ensure button cleans it, checks
 * network and login, then submits it through HttpUtil.addCoupon. The server answer either switches
 * the screen into error mode, which swaps the input for an error message until that message is
 * tapped, or goes to showResultDialog. That dialog shows success or failure or, for result "101",
 * opens an UpdateGiftCardDialog whose own result loops back into showResultDialog. Confirming
 * opens the book detail when the coupon's resource id matches the journalId from the launching
 * intent; otherwise the screen finishes with result code 300.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.dialog.GiftCardResultDialog;
import app.dialog.UpdateGiftCardDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.HttpCallback;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.AddCouponBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.customviews.CodeEditText;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * <br>
 * 类描述:添加礼品卡
 */
public class ActAddGiftCard extends BaseSwipBackActivity {
    public TextView errorText;
    public CodeEditText codeEdit;
    public TextView ensureButton;
    public CardView ensureParent;
    /**
     * The click flag on these bindings routes taps on both views to widgetClick.
     */
    @BindView(id = R.id.tips, click = true)
    public View tipsView;
    @BindView(click = true, id = R.id.second_main_head_relayId)
    public View backHeadView;

    public long startTime = System.currentTimeMillis();

    /**
     * True while the error message replaces the code input; changed only through updateMode.
     */
    public boolean errorMode;

    public GiftCardResultDialog resultDialog;
    /**
     * Coupon from the latest showResultDialog call, read later by the result dialog's ensure
     * listener.
     */
    private GiftBean resultGiftBean;
    public UpdateGiftCardDialog giftDialog;

    /**
     * Resource id sent by the launching screen; when it equals the redeemed coupon's resource id,
     * confirmation opens that book directly.
     */
    public String journalId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 8.0 and later the non-translucent theme is applied after the base onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_add_gift_card);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        Intent it = getIntent();
        if (null != it) {
            // Read before init() wires the listeners. It stays null when the extra is absent, and
            // then confirmation always ends with result 300.
            journalId = it.getStringExtra("journalId");

            KJLoger.log("debug", "journalId = " + journalId);
        }

        init();
    }

    public final void init() {
        // These four views are found by id rather than bound, so init needs the layout already set
        // by setRootView.
        ensureButton = (TextView) findViewById(R.id.ensure);
        ensureParent = (CardView) findViewById(R.id.ensure_parent);
        codeEdit = (CodeEditText) findViewById(R.id.content);

        errorText = (TextView) findViewById(R.id.error_tv);

        errorText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Tapping the error message leaves error mode and brings the code input back.
                if (isErrorMode(ActAddGiftCard.this)) {
                    setErrorMode(ActAddGiftCard.this, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ensureButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Every exit from this handler, including this early return, reports the click to
                // the analytics helper.
                if (null == getCodeEdit(ActAddGiftCard.this)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Example: " AB12 - CD34 " becomes "AB12-CD34" after the trim and whitespace
                // removal, then code2 is "AB12CD34". code2 is the value sent to the server and
                // stamped onto a returned coupon.
                String code = getCodeEdit(ActAddGiftCard.this).getText().toString().trim();
                code = code.replaceAll("\\s*", "");
                KJLoger.log("debug---", "code1=" + code);
                String code2 = code.replaceAll("-", "");
                KJLoger.log("debug---", "code2=" + code2);

                // With no connection, only a toast is shown and nothing is sent.
                if (MyUtil.isNetworkConnected(getActivity())) {
                    // The coupon request runs only when the login check returns true; a false
                    // result ends with no feedback. Both requests show the progress dialog on
                    // start and close it on finish.
                    HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
                        @Override
                        public void onPreStart() {
                            super.onPreStart();
                            showDialog();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissDialog();
                        }

                        @Override
                        public void onSuccess(boolean result) {
                            super.onSuccess(result);
                            if (result) {
                                HttpUtil.addCoupon(false, code2, new HttpCallback() {
                                    @Override
                                    public void onPreStart() {
                                        super.onPreStart();
                                        showDialog();
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onSuccess(BaseBean bean) {
                                        super.onSuccess(bean);
                                        // An unsuccessful envelope gives the "添加失败" (add failed)
                                        // toast. A successful one is cast to AddCouponBean, and a
                                        // missing data payload ends with no feedback.
                                        if (bean.isSuccess()) {
                                            AddCouponBean addCouponBean = (AddCouponBean) bean;
                                            AddCouponBean data = addCouponBean.getData();
                                            if (null == data) {
                                                return;
                                            }

                                            // Accepted: the input is cleared and the success
                                            // dialog is shown through result "100".
                                            if (data.isResult()) {
                                                // 添加成功，显示成功弹框
                                                getCodeEdit(ActAddGiftCard.this).setText("");

                                                showResultDialog(data.getCoupon(), "100", false);
                                            } else {
                                                // Rejected: an empty code or "100" switches to error
                                                // mode and keeps the typed text, although
                                                // showResultDialog treats "100" as success. Any
                                                // other code clears the input, stamps code2 onto the
                                                // coupon and is passed on; for example, "101"
                                                // reaches showGiftDialog.
                                                String code = data.getCode();
                                                if (!TextUtils.isEmpty(code)) {
                                                    if (code.equals("100")) {
                                                        setErrorMode(ActAddGiftCard.this, true);
                                                    } else {
                                                        getCodeEdit(ActAddGiftCard.this).setText("");
                                                        if (null != data.getCoupon()) {
                                                            data.getCoupon().setCardCode(code2);
                                                        }
                                                        showResultDialog(data.getCoupon(), code, false);
                                                    }
                                                } else {
                                                    setErrorMode(ActAddGiftCard.this, true);
                                                }
                                            }
                                        } else {
                                            MyUtil.showToastOnMain(getActivity(), "添加失败");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorNo, String strMsg) {
                                        super.onFailure(errorNo, strMsg);

                                        // Transport failures show the same toast as an
                                        // unsuccessful envelope.
                                        MyUtil.showToastOnMain(getActivity(), "添加失败");
                                    }
                                });
                            }
                        }
                    });
                } else {
                    MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        codeEdit.setOnChange(new CodeEditText.OnLengthChangeListener() {
            @Override
            public void onLengthChanged(int length) {
                // Does nothing until init has found the ensure button; otherwise passes the
                // button's current enabled state to applyEnsureEnabled.
                if (null == getEnsureButton(ActAddGiftCard.this)) {
                    return;
                }

                updateEnsureEnabled(ActAddGiftCard.this, getEnsureButton(ActAddGiftCard.this).isEnabled());
            }
        });
    }

    /**
     * The only place errorMode changes. It stores the flag, reapplies the ensure state, hides the
     * cursor in error mode, and shows exactly one of the error text and the code input.
     */
    public final void updateMode(boolean error) {
        this.errorMode = error;
        applyEnsureEnabled(ensureButton.isEnabled());
        codeEdit.setCursorVisible(!error);
        if (error) {
            MyUtil.setVisibilityIfChanged(errorText, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(codeEdit, View.GONE);
        } else {
            MyUtil.setVisibilityIfChanged(errorText, View.GONE);
            MyUtil.setVisibilityIfChanged(codeEdit, View.VISIBLE);
        }
    }

    /**
     * These static helpers forward to this instance so the anonymous listeners in init and
     * showResultDialog can reach its fields and methods.
     */
    public static boolean isErrorMode(ActAddGiftCard activity) {
        return activity.errorMode;
    }

    public static void setErrorMode(ActAddGiftCard activity, boolean error) {
        activity.updateMode(error);
    }

    public static CodeEditText getCodeEdit(ActAddGiftCard activity) {
        return activity.codeEdit;
    }

    public static TextView getEnsureButton(ActAddGiftCard activity) {
        return activity.ensureButton;
    }

    public static void updateEnsureEnabled(ActAddGiftCard activity, boolean enabled) {
        activity.applyEnsureEnabled(enabled);
    }

    public static String getJournalId(ActAddGiftCard activity) {
        return activity.journalId;
    }

    public static void handleGiftEnsure(ActAddGiftCard activity, GiftBean giftBean) {
        activity.openBookDetail(giftBean);
    }

    public final void applyEnsureEnabled(boolean enabled) {
    }

    /**
     * Only resource type 10 leads anywhere; a null bean or any other type does nothing. The detail
     * intent carries the book id, type, title and this page's name.
     */
    public final void openBookDetail(GiftBean orderBean) {
        if (null == orderBean) {
            return;
        }

        if (orderBean.getResType() == 10) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActBookDetail.class);
            intent.putExtra("bookId", orderBean.getResId());
            intent.putExtra("type", orderBean.getResType());
            intent.putExtra("bookName", orderBean.getTitle());
            intent.putExtra("preUrl", getPageName());
            intent.putExtra("isHPProduct", true);
            intent.putExtra("isHPTrans", true);
            try {
                // This check always passes because setClass has just set the component. Any
                // ActPayInfo in the app-wide stack is finished first, then this screen, then the
                // detail screen starts.
                if (intent.getComponent() != null) {
                    try {
                        AiFaApplication.getInstance().finishActivity(ActPayInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog and its callback are built once and reused; each call only sets the new gift and
     * shows it. Its result closes it and re-enters showResultDialog with isUpdate true, and its
     * load start and finish drive this screen's progress dialog.
     */
    public final void showGiftDialog(GiftBean giftBean) {
        if (null == giftDialog) {
            giftDialog = new UpdateGiftCardDialog(getActivity());
            giftDialog.setUpdateCallback(new UpdateGiftCardDialog.UpdateCallback() {
                @Override
                public void onResult(GiftBean giftBean, String result) {
                    giftDialog.dismiss();

                    showResultDialog(giftBean, result, true);
                }

                @Override
                public void onLoadStart() {
                    showDialog();
                }

                @Override
                public void onLoadFinish() {
                    dismissDialog();
                }
            });
        }

        giftDialog.setGift(giftBean);
        giftDialog.show();
    }

    /**
     * The listener is set only when the dialog is first built; onEnsure acts on the giftBean from
     * the latest call.
     */
    public void showResultDialog(GiftBean giftBean, final String result, boolean isUpdate) {
        resultGiftBean = giftBean;
        if (null == resultDialog) {
            resultDialog = new GiftCardResultDialog(getActivity());
            resultDialog.setListener(new GiftCardResultDialog.EnsureListener() {
                @Override
                public void onEnsure(int position) {
                    // The update-active-page broadcast is sent first, whichever branch follows.
                    sendBroadCast(new Intent("broadcast_action_update_active_page"));

                    // The book opens only when journalId is non-empty, a coupon is stored, and the
                    // two ids are equal. openBookDetail then acts only for resource type 10; a
                    // mismatch instead sets result 300 and closes the screen.
                    if (!TextUtils.isEmpty(getJournalId(ActAddGiftCard.this))
                            && null != resultGiftBean
                            && getJournalId(ActAddGiftCard.this).equals(resultGiftBean.getResId())) {
                        // 礼品卡定向到此书
                        handleGiftEnsure(ActAddGiftCard.this, resultGiftBean);
                    } else {
                        setResult(300);
                        finish();
                    }
                }
            });
        }
        // With an empty result nothing is shown, though the coupon has already been stored and the
        // dialog built.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // "100" shows the success view, "101" hands the gift to the update dialog, and any other
        // code is passed to showResult as is.
        switch (result) {
            case "100":
                // 成功
                resultDialog.showSuccess(giftBean, isUpdate);
                resultDialog.show();
                break;
            case "101":
                showGiftDialog(giftBean);
                break;
            default:
                resultDialog.showResult(result, false, isUpdate);
                resultDialog.show();
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // The tips link opens ActUserControl; the header view acts as a back button.
            case R.id.tips:
                ActUserControl.Companion.start(this, 7);
                break;
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;
        }
    }
}
