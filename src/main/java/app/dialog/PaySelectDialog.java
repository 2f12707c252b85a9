/*
 * Bottom payment chooser that shows a price, lets the user pick one of two radio buttons and
 * reports the pick through PayTypeListener. setPayInfo supplies the price text and the orderNo
 * that is passed back. The two checked-change listeners keep at most one button checked, and the
 * row clicks feed into them. The ensure button maps the choice to a code, calls the listener and
 * dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class PaySelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Stored by setPayInfo and passed back unchanged in onPayTypeSelected; null if setPayInfo was
     * never called.
     */
    public String orderNo;

    public PaySelectDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    public PaySelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView();
    }

    public final void initView() {
        View dialog_content = LayoutInflater.from(getContext()).inflate(R.layout.pay_select_dialog, null);
        setContentView(dialog_content);

        // Assumes non-null layout params after setContentView; sets the sheet to the value from
        // DensityUtils.getScreenW.
        dialog_content.getLayoutParams().width = DensityUtils.getScreenW(getContext());
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.popupAnimation);
        findViewById(R.id.wechat_pay_parent).setOnClickListener(this);
        findViewById(R.id.alipay_parent).setOnClickListener(this);
        findViewById(R.id.ensure).setOnClickListener(this);


        // These fields are declared below this method; Java allows that, but they stay null until
        // initView runs.
        priceText = findViewById(R.id.price);
        wechatCheckBox = findViewById(R.id.weichat_pay_chck);
        alipayCheckBox = findViewById(R.id.alipay_check);

        // Checking one button unchecks the other, so the listeners never leave both checked.
        wechatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SensorsDataInstrumented
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reacts only when b is true; unchecking never re-checks the other, so both can
                // end up unchecked.
                if (b && alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });
        alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SensorsDataInstrumented
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });
    }

    public TextView priceText;
    public RadioButton wechatCheckBox;
    public RadioButton alipayCheckBox;


    public void setPayInfo(String price, String orderNo) {
        this.orderNo = orderNo;
        // The price string goes through toFloat and formatFloat, and the ¥ sign is prefixed, so
        // "12.5" shows as ¥ followed by formatFloat's rendering of 12.5.
        MyUtil.setTextSafe(priceText, "\u00A5" + MyUtil.formatFloat(MyUtil.toFloat(price)));
    }

    public PayTypeListener listener;

    public void setListener(PayTypeListener listener) {
        this.listener = listener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_pay_parent:
                // Tapping a row checks its button, which fires the listener above and clears the
                // other one.
                wechatCheckBox.setChecked(true);
                break;
            case R.id.alipay_parent:
                alipayCheckBox.setChecked(true);
                break;
            case R.id.ensure:
                if (listener != null) {
                    // 408：支付宝，407：微信
                    int payType = alipayCheckBox.isChecked() ? 408 : 407;
                    listener.onPayTypeSelected(payType, orderNo);
                }
                // Dismisses even when no listener is set.
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    public interface PayTypeListener {
        void onPayTypeSelected(int payType, String orderNo);
    }
}
