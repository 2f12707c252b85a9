/*
 * Shows a non-cancelable dialog where the user types a gift card code and redeems it. Typing
 * updates the confirm button and the clear icon through the field's length listener. Confirm first
 * checks login locally, then checks network, then checks the login state on the server, and only
 * then sends the cleaned code through HttpUtil.addCoupon. Results, loading start and loading
 * finish go to the AddGiftCardCallback. A rejection with no usable code instead switches the
 * dialog into error mode, which swaps the input for an error message until the user taps it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.AddCouponBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.customviews.CodeEditText;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

//添加礼品卡弹框
public class AddGiftCardDialog extends Dialog {

    public CodeEditText codeEdit;
    public TextView confirmText;
    public Activity activity;
    public TextView errorText;
    /**
     * True while the error message replaces the code field. While set, confirm stays disabled even
     * if text is present, the cursor is hidden, and dismiss clears the entered code.
     */
    public boolean showingError;
    /**
     * Optional. Every callback site checks for null, so without a listener results are dropped
     * silently.
     */
    public AddGiftCardCallback listener;
    public View clearImage;
    public CardView confirmCard;

    public AddGiftCardDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    public AddGiftCardDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public AddGiftCardDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only an error state wipes the field on close, so a code that is merely typed survives a
        // dismiss and show cycle.
        if (showingError) {
            codeEdit.setText("");
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show leaves error mode and recomputes the button from the current text. This needs
        // codeEdit and confirmText, which initView sets up in every constructor.
        setErrorMode(false);
    }

    public final void updateButtonColor(boolean enable) {
        // Colour only. Whether the button is enabled is set separately by the callers, which pass
        // confirmText.isEnabled() so the two stay in step.
        confirmCard.setCardBackgroundColor(ContextCompat.getColor(activity, enable ? R.color.ff6012 : R.color.ccc));
    }

    public final void initView(Context context) {
        // The cast throws ClassCastException unless the dialog is built with an Activity context.
        this.activity = (Activity) context;
        setContentView(R.layout.add_gift_card_dialog);

        // With both back-press and outside-touch cancelling off, the close view is the only way
        // out besides a result.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView titleTv = findViewById(R.id.add_title);
        MyUtil.applyBoldStroke(titleTv);
        confirmText = findViewById(R.id.ensure);
        clearImage = findViewById(R.id.serch_deleteImgId);
        confirmCard = findViewById(R.id.ensure_parent);
        codeEdit = findViewById(com.picc.cn.pdfui.R.id.content);
        errorText = findViewById(R.id.error_tv);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEdit.setText("");
            }
        });
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error text leaves error mode and shows the input again with its old
                // text, because dismiss is the only thing that clears it.
                if (showingError) {
                    setErrorMode(false);
                }
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops here when requireLogin returns false. Any login flow it starts is left to
                // MyUtil.
                if (!MyUtil.requireLogin(activity)) {
                    return;
                }
                //if login success
                if (codeEdit == null) {
                    return;
                }
                // The code is normalised by trimming, removing all whitespace, and then removing
                // dashes. For example " 1234 - 5678 " becomes "1234-5678" and then "12345678".
                String code = codeEdit.getText().toString().trim();
                String replace = code.replaceAll("\\s*", "");
                KJLoger.log("debug---", "code1=" + replace);
                String cardCode = replace.replaceAll("-", "");
                KJLoger.log("debug---", "cardCode=" + cardCode);
                if (MyUtil.isNetworkConnected(activity)) {
                    HttpUtil.checkLoginState(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(boolean login) {
                            super.onSuccess(login);
                            // A false login result does nothing here, so no request is sent and no
                            // message is shown.
                            if (login) {
                                //请求接口 兑换礼品卡
                                HttpUtil.addCoupon(false, cardCode, new HttpCallback() {
                                    @Override
                                    public void onPreStart() {
                                        super.onPreStart();
                                        if (listener != null) {
                                            listener.onLoadStart();
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        if (listener != null) {
                                            listener.onLoadFinish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorNo, String strMsg) {
                                        super.onFailure(errorNo, strMsg);
                                        MyUtil.showToastOnMain(activity, "添加失败");
                                    }

                                    @Override
                                    public void onSuccess(BaseBean baseBean) {
                                        super.onSuccess(baseBean);
                                        // A response with isSuccess false gets the same failure
                                        // toast as a transport failure.
                                        if (baseBean.isSuccess()) {
                                            AddCouponBean data = ((AddCouponBean) baseBean).getData();
                                            if (data == null) {
                                                // Missing data ends the call silently, with no toast
                                                // and no state change.
                                                return;
                                            }
                                            // On success the field is cleared and the listener
                                            // gets the coupon with code "100".
                                            if (data.isResult()) {
                                                codeEdit.setText("");
                                                if (listener != null) {
                                                    listener.onResult(data.getCoupon(), "100");
                                                }
                                            } else {
                                                String code = data.getCode();
                                                // A non-empty code other than "100" counts as a
                                                // known outcome. The field is cleared and the typed
                                                // card code is copied onto the returned coupon
                                                // before it is forwarded. An empty code, or "100"
                                                // with a false result, falls through to error mode
                                                // instead.
                                                if (!TextUtils.isEmpty(code) && !code.equals("100")) {
                                                    codeEdit.setText("");
                                                    if (listener != null) {
                                                        if (data.getCoupon() != null) {
                                                            data.getCoupon().setCardCode(cardCode);
                                                        }
                                                        listener.onResult(data.getCoupon(), code);
                                                    }
                                                } else {
                                                    setErrorMode(true);
                                                }
                                            }
                                        } else {
                                            MyUtil.showToastOnMain(activity, "添加失败");
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    MyUtil.showToast(activity, R.string.no_intnet_tips);
                }
            }
        });
        codeEdit.setOnChange(new CodeEditText.OnLengthChangeListener() {
            @Override
            public void onLengthChanged(int length) {
                if (confirmText == null) {
                    return;
                }
                // This applies the same rule as setErrorMode: confirm is enabled only when length
                // is above 0 and no error is shown. For example, length 3 in error mode gives a
                // disabled, grey button.
                confirmText.setEnabled(length > 0 && !showingError);
                updateButtonColor(confirmText.isEnabled());
                MyUtil.setVisibilityIfChanged(clearImage, length > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows the error text and hides the input when showError is true, and does the reverse when
     * it is false. The enabled flag and colour are recomputed from the current text length.
     */
    public final void setErrorMode(boolean showError) {
        showingError = showError;
        confirmText.setEnabled(codeEdit.getText().length() > 0 && !showError);
        updateButtonColor(confirmText.isEnabled());
        codeEdit.setCursorVisible(!showingError);
        if (showError) {
            MyUtil.setVisibilityIfChanged(errorText, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(codeEdit, View.GONE);
        } else {
            MyUtil.setVisibilityIfChanged(errorText, View.GONE);
            MyUtil.setVisibilityIfChanged(codeEdit, View.VISIBLE);
        }
    }

    public void setListener(AddGiftCardCallback listener) {
        this.listener = listener;
    }

    public interface AddGiftCardCallback {
        void onResult(GiftBean gift, String code);

        void onLoadStart();

        void onLoadFinish();
    }
}
