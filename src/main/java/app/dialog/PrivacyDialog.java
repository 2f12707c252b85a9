/*
 * Shows a modal consent dialog from the privacy_dialog layout and turns its four clicks into
 * listener calls. The two link views report onProtocolClick with 1 or 2. Agree dismisses the
 * dialog and reports true. Decline reports false but leaves the dialog open, and back and outside
 * touches cannot close it either. With no listener set, a click triggers only the analytics
 * report.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;

/**
 * First-start privacy consent: the user agreement and privacy policy links open the pages, agree
 * and decline go to the listener. It cannot be cancelled by back or an outside touch.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

    public interface PrivacyDialogListener {
        void onAgreeResult(boolean isAgree);

        void onProtocolClick(int type);
    }

    private PrivacyDialogListener privacyListener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.my_dialog);
        View content = LayoutInflater.from(context).inflate(R.layout.privacy_dialog, null);
        setContentView(content);
        // Both off, so only agree's dismiss, or the host, can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        content.findViewById(R.id.privacy_agreement).setOnClickListener(this);
        content.findViewById(R.id.privacy_policy).setOnClickListener(this);
        content.findViewById(R.id.privacy_agree).setOnClickListener(this);
        content.findViewById(R.id.privacy_disagree).setOnClickListener(this);
    }

    public void setPrivacyListener(PrivacyDialogListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Without a listener, none of the four views has any effect beyond tracking.
        if (privacyListener != null) {
            switch (v.getId()) {
                case R.id.privacy_agreement:
                    // ActUserControlNew.USER_AGREEMENT
                    privacyListener.onProtocolClick(1);
                    break;
                case R.id.privacy_policy:
                    // ActUserControlNew.USER_PRIVACY
                    privacyListener.onProtocolClick(2);
                    break;
                case R.id.privacy_agree:
                    // Dismissed before the listener hears true, so the host already sees the
                    // dialog closed.
                    dismiss();
                    privacyListener.onAgreeResult(true);
                    break;
                case R.id.privacy_disagree:
                    // Decline does not dismiss; the host decides whether to close the dialog or
                    // leave.
                    privacyListener.onAgreeResult(false);
                    break;
                default:
                    break;
            }
        }
        // Runs for every click, including when no listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
