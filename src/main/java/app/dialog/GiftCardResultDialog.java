/*
 * Shows the outcome of adding, updating or redeeming a gift card, or asks for redemption
 * confirmation, in a non-cancelable dialog. showSuccess fills the tip from the card and then
 * reuses the code "100" branch of showResult, while showResult picks the image, texts and colours
 * for a server code. The ensure button reports the stored card's exchange type to the
 * EnsureListener and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

//添加礼品卡成功的弹框

public class GiftCardResultDialog extends Dialog {

    public TextView tipsText;
    /**
     * Set by showSuccess, including to null. The ensure click reads it to choose the type it
     * reports.
     */
    public GiftBean gift;
    public TextView titleText;
    public Activity activity;
    public EnsureListener listener;
    public CardView ensureCard;
    public ImageView topImg;

    public GiftCardResultDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    public GiftCardResultDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public GiftCardResultDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public final void initView(Context context) {
        this.activity = (Activity) context;
        setContentView(R.layout.add_gift_card_success_dialog);
        setCanceledOnTouchOutside(false);
        tipsText = findViewById(R.id.tips);
        titleText = findViewById(R.id.state_titleId);
        topImg = findViewById(R.id.top_img);
        setCancelable(false);
        ensureCard = findViewById(R.id.ensure);
        ensureCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Without a card the listener receives -1, for example after showResult or
                    // showExchangeConfirm alone.
                    listener.onEnsure(gift == null ? -1 : gift.getExchangeType());
                }
                dismiss();
            }
        });
    }

    public void showSuccess(GiftBean gift, boolean update) {
        this.gift = gift;
        // A null card is still stored, but nothing is displayed.
        if (gift == null) {
            return;
        }
        KJLoger.log("debug", " type=" + gift.toString());
        if (update) {
            //更新
            MyUtil.setTextSafe(tipsText, "您已成功更新" + gift.getCoupon() + "：《" + gift.getTitle() + "》");
        } else {
            //添加
            MyUtil.setTextSafe(tipsText, "您已成功添加" + gift.getCoupon() + "：《" + gift.getTitle() + "》");
        }
        // The "100" branch does not touch tipsText, so the tip written just above is kept.
        showResult("100",false,update);
    }

    /**
     * Changes only the title and tip. The image, title colour and button colour keep whatever an
     * earlier call set.
     */
    public void showExchangeConfirm(String title){
        MyUtil.setTextSafe(titleText,"礼品卡兑换");
        MyUtil.setTextSafe(tipsText,String.format("确定要兑换《%s》吗", title));
    }

    // code 100 成功
    public void showResult(String code, boolean use,boolean update) {
        // A switch on a null String throws NullPointerException. Unknown codes hit default and
        // leave the views as they were.
        switch (code) {
            case "100":
                MyUtil.setImageResourceIfValid(topImg, R.mipmap.gift_success);
                if (update) {
                    MyUtil.setTextSafe(titleText, "更新成功！");
                }else{
                    MyUtil.setTextSafe(titleText, "添加成功！");
                }
                MyUtil.setTextColorRes(activity, titleText, R.color.e43c1d);
                MyUtil.setViewBackgroundColor(activity, ensureCard, R.color.ff6012);
                break;
            case "101":
                //您已有该资源的礼品卡，不可重复添加哟
                MyUtil.setImageResourceIfValid(topImg,R.mipmap.img_fail);
                MyUtil.setTextSafe(titleText,"添加失败！");
                MyUtil.setTextSafe(tipsText, "您已有该资源的礼品卡，不可重复添加哟");
                MyUtil.setTextColorRes(activity, titleText, R.color.colo_6666);
                MyUtil.setViewBackgroundColor(activity, ensureCard, R.color.color_7690bb);
                break;
            case "102":
                //使用失败！ 本资源暂时失效，如有疑问请联系客服
                //礼品卡已失效，请在有效期内兑换哟
                MyUtil.setImageResourceIfValid(topImg,R.mipmap.img_fail);
                // use picks the wording for a failed use instead of a failed add.
                if (use) {
                    MyUtil.setTextSafe(titleText,"使用失败！");
                    MyUtil.setTextSafe(tipsText, "本资源暂时失效，如有疑问请联系青禾客服");
                }else{
                    MyUtil.setTextSafe(titleText,"添加失败！");
                    MyUtil.setTextSafe(tipsText, "礼品卡已失效，请在有效期内兑换哟");
                }
                MyUtil.setTextColorRes(activity, titleText, R.color.colo_6666);
                MyUtil.setViewBackgroundColor(activity, ensureCard, R.color.color_7690bb);
                break;
            case "103":
                //您已购买该资源，该礼品卡无效哟
                MyUtil.setImageResourceIfValid(topImg,R.mipmap.img_fail);
                MyUtil.setTextSafe(titleText,"添加失败");
                MyUtil.setTextSafe(tipsText, "您已购买该资源，该礼品卡无效哟");
                MyUtil.setTextColorRes(activity, titleText, R.color.colo_6666);
                MyUtil.setViewBackgroundColor(activity, ensureCard, R.color.color_7690bb);
                break;
            case "104":
                //本资源暂时失效，如有疑问请联系客服
                MyUtil.setImageResourceIfValid(topImg,R.mipmap.img_fail);
                String imgTip = "";
                // use gives a "use failed" title, otherwise "exchange failed". The tip is the same
                // for both.
                if (use) {
                    imgTip = "使用失败！";
                }else{
                    imgTip = "兑换失败！";
                }
                MyUtil.setTextSafe(titleText,imgTip);
                MyUtil.setTextSafe(tipsText, "本资源暂时失效，如有疑问请联系青禾客服");
                MyUtil.setTextColorRes(activity, titleText, R.color.colo_6666);
                MyUtil.setViewBackgroundColor(activity, ensureCard, R.color.color_7690bb);
                break;
            default:
                break;
        }
    }

    public void setListener(EnsureListener listener) {
        this.listener = listener;
    }

    public interface EnsureListener {
        void onEnsure(int type);
    }
}
