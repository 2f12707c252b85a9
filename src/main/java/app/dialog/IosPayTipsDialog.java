/*
 * Shows a cancelable tips dialog whose text switches between two fixed messages. Its confirm
 * button closes the dialog and reports the click for analytics. Every constructor calls initView,
 * so setPayTips works right after construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;

public class IosPayTipsDialog extends Dialog  {
    public boolean flag;

    public IosPayTipsDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    /**
     * true selects the payment-store message and false selects the invoice contact message. The
     * tips view exists only after initView has set the layout.
     */
    public void setPayTips(boolean isPayTip){
        ((TextView)findViewById(R.id.tips)).setText(isPayTip?"通过AppStore支付完成充值的用户，你可以联系苹果官方客服咨询开具发票等具体事宜。":"具体开票事宜，请您联系示例官方微信客服examplesupport");

    }

    public final void initView(Context context) {

        setContentView(R.layout.ios_pay_tips);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then records the click with the analytics tracker.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });



    }

    public IosPayTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    /**
     * The caller passes in cancel behaviour here, but initView then sets the dialog cancelable
     * anyway.
     */
    public IosPayTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }
}
