/*
 * Bottom-anchored dialog from vip_not_enough_lay that fills the width and the screen height less
 * the status bar, sliding with popupAnimation. Two buttons only log and dismiss. to_charge starts
 * ChargeActivity for a result through the host activity, then dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class PayPopDialog extends Dialog implements View.OnClickListener {
    public String logTag = "--PayPop--";
    /**
     * Host activity; starting ChargeActivity through it sends the result back to that activity.
     */
    public Activity activity;

    public PayPopDialog(Context ctx) {
        super(ctx);
        initView(ctx);
    }

    public final void initView(Context ctx) {
        // ctx must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) ctx;

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog_content = inflater.inflate(R.layout.vip_not_enough_lay, null);
        setContentView(dialog_content);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 2340 px screen with an 80 px status bar gives a 2260 px tall window.
        lp.height = DensityUtils.getScreenH(activity) - MyUtil.getStatusBarHeight(activity, "px");
        //动画
        window.setWindowAnimations(R.style.popupAnimation);
        // The width and height changes take effect only once the attributes are written back here.
        window.setAttributes(lp);

        dialog_content.findViewById(R.id.cart_dismissId).setOnClickListener(this);
        dialog_content.findViewById(R.id.reader_share_cancelId).setOnClickListener(this);
        dialog_content.findViewById(R.id.to_charge).setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_dismissId:
                KJLoger.log(logTag, " dismiss");
                dismiss();
                break;
            case R.id.reader_share_cancelId:
                KJLoger.log(logTag, " 取消");
                dismiss();
                break;
            case R.id.to_charge:
                Intent intent = new Intent(activity, ChargeActivity.class);
                // Request code 307 identifies this result in the host's onActivityResult.
                activity.startActivityForResult(intent, 307);
                dismiss();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Same setup as the one-argument constructor, with an explicit theme.
     */
    public PayPopDialog(@NonNull Context ctx, int themeResId) {
        super(ctx, themeResId);
        initView(ctx);
    }
}
