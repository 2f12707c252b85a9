/*
 * Shows a fixed tips dialog near the top center of the screen that back presses and outside
 * touches cannot close. Each of its two buttons just dismisses it and reports the tap to the
 * SensorsData click tracker.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

public class TryReadTipsDialog extends Dialog {
    public Activity activity;

    public TryReadTipsDialog(@NonNull Context context) {
        // The one-argument constructor applies R.style.my_dialog, and every constructor ends in
        // initView.
        this(context, R.style.my_dialog);
    }

    public TryReadTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public TryReadTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public final void initView(Context context) {
        // The cast requires an Activity context, or it throws ClassCastException.
        activity = (Activity) context;
        setContentView(R.layout.course_all_try_read_tips_dialog);
        // Together with setCancelable(false) below, this leaves the close and ensure buttons as
        // the user's only way out.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setCancelable(false);
        final View ensure = findViewById(R.id.ensure);
        // The ensure view must be a TextView, or this cast throws.
        MyUtil.applyBoldStroke((TextView) ensure);
        findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));
        ensure.setOnClickListener(v -> onEnsureClick(v));
    }

    /**
     * 点击关闭
     */
    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 点击确定
     */
    @SensorsDataInstrumented
    private void onEnsureClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
