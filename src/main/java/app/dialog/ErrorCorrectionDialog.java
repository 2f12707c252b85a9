/*
 * Bottom sheet for picking an error-correction type. Three choices map to the codes TYPE_INFO,
 * TYPE_CONTENT and TYPE_DISMATCH, and a cancel action closes the sheet. Clicks on all four views
 * go to onClick, which logs and then either dismisses or passes the code through notifyListener to
 * the ErrorTypeListener set by setListener. Picking a type leaves the dialog open, so closing it
 * is left to the listener or to cancel.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 纠错类型选择页面
 */
public class ErrorCorrectionDialog extends Dialog implements View.OnClickListener {
    public Activity activity;

    public String tag = "--ErrorCorrectionDialog--";

    /**
     * These codes are the only values onClick sends to onErrorTypeSelected.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_CONTENT = 2;
    public static final int TYPE_DISMATCH = 3;

    public ErrorTypeListener listener;

    public interface ErrorTypeListener {
        void onErrorTypeSelected(int type);
    }

    public ErrorCorrectionDialog(Context context) {
        // Uses the default dialog theme, whereas the two-argument constructor takes the caller's
        // style.
        super(context);
        initView(context);
    }

    public ErrorCorrectionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public final void initView(Context context) {
        // Needs an Activity context, both for the cast and for its layout inflater.
        activity = (Activity) context;
        View rootView = activity.getLayoutInflater().inflate(R.layout.error_correction_lay, null);
        setContentView(rootView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.popupAnimation);
        // The window spans the full width, is pinned to the bottom and uses the popup animation
        // for enter and exit.
        window.setAttributes(params);
        rootView.findViewById(R.id.cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.info_error).setOnClickListener(this);
        rootView.findViewById(R.id.content_error).setOnClickListener(this);
        rootView.findViewById(R.id.dismatch_error).setOnClickListener(this);
    }

    public final void notifyListener(int type) {
        // With a null listener, a selection only logs and tracks.
        if (listener != null) {
            listener.onErrorTypeSelected(type);
        }
    }

    public void setListener(ErrorTypeListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // For example, a tap on content_error logs its tag and then calls onErrorTypeSelected(2).
        switch (v.getId()) {
            case R.id.cancel_action:
                KJLoger.log(tag, " 取消");
                dismiss();
                break;
            case R.id.info_error:
                KJLoger.log(tag, " info_error");
                notifyListener(TYPE_INFO);
                break;
            case R.id.content_error:
                KJLoger.log(tag, " content_error");
                notifyListener(TYPE_CONTENT);
                break;
            case R.id.dismatch_error:
                KJLoger.log(tag, " dismatch_error");
                notifyListener(TYPE_DISMATCH);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
