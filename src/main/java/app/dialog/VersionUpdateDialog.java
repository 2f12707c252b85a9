/*
 * Shows a version update prompt that back presses and outside touches cannot close; bindData fills
 * it and taps are reported to a VersionUpdateListener. For a forced update, the close view is
 * hidden and a force tip is shown, leaving update as the user's only button. Update does not
 * dismiss the dialog, so the dialog stays open unless the listener or other code dismisses it.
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
import zenmemex.phonelawyer.allbean.VersionUpdate;
import zenmemex.phonelawyer.utils.MyUtil;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {
    public TextView versionCodeView, contentView;
    public View closeView;
    public VersionUpdateListener listener;
    public VersionUpdate versionUpdate;

    public VersionUpdateDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    public VersionUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
    }

    public VersionUpdateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    public final void initViews(){
        setContentView(R.layout.version_update_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        contentView = findViewById(R.id.content);
        versionCodeView = findViewById(R.id.version_code_id);
        View updateView = findViewById(R.id.update);
        closeView = findViewById(R.id.close);
        updateView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void bindData(VersionUpdate versionUpdate){
        // A null update is ignored, which keeps the previously bound data and views.
        if(versionUpdate == null) return;
        this.versionUpdate = versionUpdate;
        // The label is the version followed by 版本, so version "2.3.0" gives "2.3.0版本".
        MyUtil.setTextSafe(versionCodeView, versionUpdate.getVersion() + "版本");
        MyUtil.setTextSafe(contentView, versionUpdate.getTip());
        // isForce sets these two views to opposite states: forced hides close and shows force_tip,
        // and a non-forced update does the reverse.
        MyUtil.setVisibilityIfChanged(closeView, versionUpdate.isForce() ? View.GONE : View.VISIBLE);
        View force_tip = findViewById(R.id.force_tip);
        MyUtil.setVisibilityIfChanged(force_tip, versionUpdate.isForce() ? View.VISIBLE : View.GONE);
    }

    public void setListener(VersionUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update:
                if(listener != null){
                    // Passes whatever bindData stored last, which is null if no non-null update
                    // was ever bound. The dialog stays open.
                    listener.onUpdate(versionUpdate);
                }
                break;
            case R.id.close:
                // The dialog is dismissed before onClose is called, so the listener runs after the
                // dismiss call.
                dismiss();
                if(listener != null){
                    listener.onClose();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface VersionUpdateListener{
        /**
         * 点击更新
         */
        void onUpdate(VersionUpdate versionUpdate);

        /**
         * 关闭弹窗
         */
        void onClose();
    }
}
