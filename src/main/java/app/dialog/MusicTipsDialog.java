/*
 * Bottom-anchored tips bar inflated from music_tips_dialog, given a fixed 50 dp height and a
 * window type picked by SDK level. It cannot be cancelled by the user, ignores touches on itself
 * and only forwards clicks to analytics, so whoever shows it must also dismiss it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.DensityUtils;

public class MusicTipsDialog extends Dialog implements View.OnClickListener {
    public MusicTipsDialog(@NonNull Context context) {
        // Defaults to R.style.my_dialog.
        this(context, R.style.my_dialog);
    }

    public MusicTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView();
    }

    public final void initView() {
        View dialog_content = LayoutInflater.from(getContext()).inflate(R.layout.music_tips_dialog, null);
        setContentView(dialog_content);

        // The 50 passed to dip2px is converted to pixels for the bar height.
        dialog_content.getLayoutParams().height = DensityUtils.dip2px(getContext(), 50);

        // Neither outside touches nor the back key can cancel it; only a dismiss call closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setGravity(Gravity.BOTTOM);
        // One window type is used from API 23 (M) upward and another below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setType(2038);
        } else {
            getWindow().setType(2003);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return false;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // No ids are handled, so each click is only tracked.
        switch (v.getId()) {
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

}
