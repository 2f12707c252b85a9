/*
 * Membership prompt that can't be cancelled, styled for either VIP or SVIP. initView binds the two
 * buttons, the tip text and the image; setType stores the type, and refreshContent restyles the
 * buttons, text and image to match it. The continue button reports the stored type to an
 * OnEnsureListener and then dismisses, while the cancel button only dismisses. Until setType is
 * called, type is 0, no case matches and the layout's own texts and images stay.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class VipBuyTipDialog extends Dialog {

    /**
     * TYPE_SVIP and TYPE_SVIP_LAWyER get the same styling in refreshContent; only the value passed
     * to onEnsure differs.
     */
    public static final int TYPE_VIP = 1;
    public static final int TYPE_SVIP = 2;
    public static final int TYPE_SVIP_LAWyER = 3;

    public TextView tipsText;
    public TextView cancelButton;//我再想想
    public TextView continueButton;//开通会员

    public ImageView popImage;
    public OnEnsureListener ensureListener;

    /**
     * 1 vip
     * 2、3 svip
     */
    public int type;

    public VipBuyTipDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }


    public VipBuyTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView();
    }

    /**
     * The cancel settings given here hold only until initView runs, which then makes the dialog
     * non-cancelable.
     */
    public VipBuyTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public final void initView() {
        // The content is set from a layout id first, so that the findViewById lookups below can
        // find their views.
        setContentView(R.layout.vip_buy_tip_dialog);
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        setCancelable(false);
        cancelButton = findViewById(R.id.cancel_action);
        tipsText = findViewById(R.id.top_tips_tv);
        popImage = findViewById(R.id.pop_bgId);
        continueButton = findViewById(R.id.continue_action);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ensureListener != null) {
                    // The listener runs before dismiss and receives type as set by setType, or 0
                    // if it was never set.
                    ensureListener.onEnsure(type);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setEnsureListener(OnEnsureListener ensureListener) {
        this.ensureListener = ensureListener;
    }


    public interface OnEnsureListener {

        void onEnsure(int value);
    }

    public final void setButton(TextView btn, String font, int textColorId, int bgId) {
        // A null button is skipped entirely; otherwise its text, text color resource and
        // background are applied together.
        if (btn == null) {
            return;
        }

        MyUtil.setTextSafe(btn, font);
        MyUtil.setTextColorRes(getContext(), btn, textColorId);
        btn.setBackgroundResource(bgId);
    }


    public void setType(int type) {
        this.type = type;
        // Each call restyles at once, so changing the type on a dialog already showing updates it
        // in place.
        KJLoger.log("debug", " type=" + type);
        refreshContent();
    }

    public final void refreshContent() {
        // Any other value matches no case and changes nothing, so the styling applied last stays.
        switch (type) {
            case TYPE_VIP:
                setButton(cancelButton, "我再想想", R.color.ebbf7f, R.drawable.vip_buy_tip_btn_vip_cancel);
                setButton(continueButton, "开通会员", R.color.color_693d2c, R.drawable.vip_buy_tip_btn_vip_ensure);
                MyUtil.setTextSafe(tipsText, "会员优享新书提前看");
                MyUtil.setTextColorRes(getContext(), tipsText, R.color.color_815d27);
                MyUtil.setImageResourceIfValid(popImage, R.mipmap.ic_vip_popup);
                break;
            case TYPE_SVIP:
            case TYPE_SVIP_LAWyER:
                setButton(cancelButton, "我再想想", R.color.d2a087, R.drawable.vip_buy_tip_btn_svip_cancel);
                setButton(continueButton, "开通会员", R.color.color_693d2c, R.drawable.vip_buy_tip_btn_svip_ensure);
                MyUtil.setTextSafe(tipsText, "开通SVIP即可购买");
                MyUtil.setTextColorRes(getContext(), tipsText, R.color.color_693d2c);
                MyUtil.setImageResourceIfValid(popImage, R.mipmap.ic_svip_popup);
                break;
        }
    }
}
