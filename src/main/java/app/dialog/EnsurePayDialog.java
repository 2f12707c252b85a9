/*
 * Bottom-anchored payment confirmation dialog that shows a total amount and hands the confirm tap
 * to a BuySuccessCallback. initView inflates with the Activity's inflater and stretches the window
 * to full width with the popup animation. setTotalMoney formats the amount into the total view.
 * Confirming does not dismiss the dialog, so the callback's owner decides when to close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.BuySuccessCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 确认支付操作Dialog
 */
public class EnsurePayDialog extends Dialog implements View.OnClickListener {
    public Activity activity;


    public TextView totalMoneyText;
    public BuySuccessCallback listener;
    public String tag = "--PayPop--";

    public EnsurePayDialog(Context context) {
        super(context, R.style.my_dialog);
        initView(context);
    }

    public EnsurePayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public Activity getActivity(){
        return activity;
    }

    public final void initView(Context context) {
        // The context must be an Activity, or the cast fails; getActivity returns this same
        // reference.
        activity = (Activity) context;
        View inflate = activity.getLayoutInflater().inflate(R.layout.ensure_pay_dialog, null);
        setContentView(inflate);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.popupAnimation);
        // The edited attributes are passed back through setAttributes so the window applies the
        // full width.
        window.setAttributes(params);

        inflate.findViewById(R.id.dismissId).setOnClickListener(this);
        inflate.findViewById(R.id.ensure_payId).setOnClickListener(this);

        totalMoneyText = findViewById(R.id.cart_allMoneyId);
    }

    public void setListener(BuySuccessCallback listener) {
        this.listener = listener;
    }

    public void setTotalMoney(double totalMoney) {
        // The double is formatted by MyUtil.formatDouble before display, into the view looked up
        // at the end of initView.
        MyUtil.setTextSafe(totalMoneyText, MyUtil.formatDouble(totalMoney));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both dismiss branches log with the tag and then close. The confirm branch only notifies,
        // so with no listener set a confirm tap does nothing beyond tracking.
        switch (v.getId()) {
            case R.id.dismissId:
                KJLoger.log(tag, " dismiss");
                dismiss();
                break;
            case R.id.reader_share_cancelId:
                KJLoger.log(tag, " 取消");
                dismiss();
                break;
            case R.id.ensure_payId:
                if (listener != null){
                    listener.onSuccess();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
