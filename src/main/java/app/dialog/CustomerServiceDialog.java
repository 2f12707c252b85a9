/*
 * Centered dialog that shows a customer service phone number; tapping the number passes its
 * displayed text to MyUtil.callPhone, and the exit button dismisses the dialog. Both constructors
 * apply R.style.my_dialog and run initView, which sets the content view before looking up children
 * with findViewById.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 客服电话弹窗
 */
public class CustomerServiceDialog extends Dialog implements View.OnClickListener {


    public LoginTypeListener listener;

    public interface LoginTypeListener {
        void onLoginTypeSelected(LoginType type);
    }

    public CustomerServiceDialog(Context context) {
        super(context, R.style.my_dialog);
        initView(context);
    }

    public CustomerServiceDialog(@NonNull Context context, int theme) {
        super(context, R.style.my_dialog);
        initView(context);
    }

    public final void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.customer_service_dialog, null);
        setContentView(inflate);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();


        ViewGroup.LayoutParams lp = inflate.getLayoutParams();
        if (lp != null) {
            // The width is the screen width less 80dp, leaving 40dp on each side. On a 1080px
            // screen at density 3 that gives 1080 - 240 = 840px.
            lp.width = DensityUtils.getScreenW(getContext()) - DensityUtils.dip2px(getContext(), 80);
        }

        TextView serviceTel = findViewById(R.id.serviceTelId);
        serviceTel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The number dialed is whatever text the view shows, so the layout's text is the
                // only source of the number.
                MyUtil.callPhone(context, serviceTel.getText().toString());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        findViewById(R.id.exit_buttonId).setOnClickListener(this);
    }

    public void setListener(LoginTypeListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only exit_buttonId is routed here, since the number has its own listener; tracking runs
        // after the switch for every click.
        switch (view.getId()) {
            case R.id.exit_buttonId:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
