/*
 * Shows a non-cancelable dialog that lists one existing gift card and lets the user replace it.
 * The text warns that the old card becomes invalid at once and that this cannot be undone. setGift
 * must supply the card before ensure does anything, since updateGiftCard returns at once without
 * it. The update follows the same network, login and HttpUtil.addCoupon path as adding a card,
 * with the flag set to true. Outcomes go to the UpdateCallback, and the dialog never closes itself
 * after a result.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;

import java.util.Arrays;

import adapters.GiftCardAdapter;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.AddCouponBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.customviews.MyListView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

public class UpdateGiftCardDialog extends Dialog {

    public Activity activity;
    public GiftCardAdapter adapter;
    public UpdateCallback updateCallback;

    public CardView ensureCard;

    /**
     * The card being replaced. Only setGift assigns it, and setGift ignores null.
     */
    public GiftBean gift;


    public UpdateGiftCardDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    public UpdateGiftCardDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public UpdateGiftCardDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    public final void updateGiftCard(){
        // With no card set, ensure is a silent no-op.
        if (gift == null) {
            return;
        }

        // The network check fails with a toast before any request is made. A false login result
        // ends the call quietly.
        if (MyUtil.isNetworkConnected(activity)) {
            HttpUtil.checkLoginState(activity, new HttpCallback() {
                @Override
                public void onSuccess(boolean login) {
                    super.onSuccess(login);
                    if (login) {
                        // Sends the stored card's own code with the update flag set to true.
                        HttpUtil.addCoupon(true,gift.getCardCode(), new HttpCallback() {
                            @Override
                            public void onPreStart() {
                                super.onPreStart();
                                // Loading start and finish go to the optional updateCallback so
                                // the caller can show and hide progress.
                                if (updateCallback != null) {
                                    updateCallback.onLoadStart();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (updateCallback != null) {
                                    updateCallback.onLoadFinish();
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String message) {
                                super.onFailure(errorNo, message);
                                MyUtil.showToastOnMain(activity,"更新礼品卡失败");
                            }

                            @Override
                            public void onSuccess(BaseBean baseBean) {
                                super.onSuccess(baseBean);
                                if (baseBean.isSuccess()) {
                                    AddCouponBean data = ((AddCouponBean) baseBean).getData();
                                    // Missing data ends the call silently.
                                    if (data == null) {
                                        //错误返回
                                        return;
                                    }
                                    if (data.isResult()) {
                                        //兑换成功
                                        if (updateCallback != null) {
                                            // Success reports the returned coupon with "100".
                                            updateCallback.onResult(data.getCoupon(),"100");
                                        }
                                    }else{
                                        //兑换失败
                                        String code = data.getCode();
                                        // Failures pass a null card, unlike the add dialog, which
                                        // forwards the coupon. An empty code, or "100", reports
                                        // nothing at all.
                                        if (!TextUtils.isEmpty(code) && !code.equals("100")) {
                                            if (updateCallback != null) {
                                                updateCallback.onResult(null,code);
                                            }
                                        }

                                    }
                                }else{
                                    // A response with isSuccess false shows the same toast as a
                                    // transport failure.
                                    MyUtil.showToastOnMain(activity,"更新礼品卡失败");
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

    public final void initView(Context context) {
        this.activity = (Activity) context;
        setContentView(R.layout.repat_add_gift_card_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView titleText = findViewById(R.id.state_titleId);
        // The rule text is parsed with Html.fromHtml so that the final warning appears underlined
        // in the accent colour.
        titleText.setText(Html.fromHtml("＊单一资源仅可使用一种礼品卡；如选择更新礼品卡，则上述礼品卡将立即失效且该操作<font color=\"#ff6012\"><u>不可撤回</u></font>。"));
        ensureCard = findViewById(R.id.ensure_parent);
        MyListView myListView = findViewById(R.id.listviewId);
        adapter = new GiftCardAdapter(activity, 2,true);
        myListView.setAdapter(adapter);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.cancel_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Ensure only starts the request. Closing the dialog after a result is left to the
        // callback's owner.
        ensureCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGiftCard();
            }
        });

    }

    public void setGift(GiftBean gift) {
        // A null card leaves the previous card and list in place.
        if (gift == null) {
            return;
        }
        this.gift = gift;
        // The list always shows exactly the one card being replaced.
        adapter.setGifts(Arrays.asList(gift));
    }

    public interface UpdateCallback{
        void onLoadStart();
        void onLoadFinish();
        void onResult(GiftBean gift,String code);
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

}
