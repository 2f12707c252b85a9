/*
 * Full-screen dialog that shows the user's avatar inside its layout and closes on any tap.
 * initView sizes the content to the screen width and height and sets the avatar container's top
 * margin from a scaled height and the status bar. It also makes the whole content view dismiss on
 * click. show reloads the avatar each time from AppConstants.userAvatarUrl through ImageLoader.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;

import app.util2.ImageLoader;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.widget.RoundImageView;

public class NewVersionDialog extends Dialog implements View.OnClickListener {
    /**
     * Target of loadAvatar; bound in initView.
     */
    public RoundImageView avatarImage;

    public NewVersionDialog(Context context) {
        // Always uses R.style.my_dialog.
        super(context, R.style.my_dialog);
        initView(context);
    }

    public final void initView(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialog_content = inflater.inflate(R.layout.mine_new_version_dialog, null);
        setContentView(dialog_content);
        setCanceledOnTouchOutside(true);
        // Width and height are set only when the inflated view has layout params.
        if (null != dialog_content.getLayoutParams()) {
        	dialog_content.getLayoutParams().width = DensityUtils
        			.getScreenW(getContext());
            dialog_content.getLayoutParams().height = DensityUtils
            		.getScreenH(getContext());
		}

        View rl = findViewById(R.id.parentIdLayId);
        // The parent of parentIdLayId must be a LinearLayout, or this cast throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();

        if (null != lp) {
            // Status bar height in pixels; it is added to 184 + 196 before scaling and subtracted
            // again from the margin.
            int statusBar = MyUtil.getStatusBarHeight(getContext(), "px");
            // For example, with imageHeight 800, dip2px(80) = 160, dip2px(17) = 34 and statusBar
            // 60, topMargin is 400 - 80 - 34 - 60 = 226.
            int imageHeight = MyUtil.heightScaleToPx(getContext(), 184 + 196 + statusBar);
            // Half the scaled height, minus half of DensityUtils.dip2px(80) and DensityUtils.dip2px(17),
            // then minus the status bar height, gives the top margin.
            lp.topMargin = (imageHeight / 2 - DensityUtils.dip2px(getContext(), 80) / 2 - DensityUtils.dip2px(getContext(), 17)) - statusBar;
        }

        avatarImage = findViewById(R.id.mine_usr_imageId);
        // 点击任意位置关闭
        dialog_content.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void loadAvatar() {
        // With no avatar url nothing is loaded and the image view keeps its current
        // content.
        if (MyUtil.isEmptyValue(AppConstants.userAvatarUrl)) {
            return;
        }
        // The load is skipped when there is no context to hand to ImageLoader.with.
        if (null != getContext()) {
            ImageLoader.with(getContext()).load(AppConstants.userAvatarUrl)
                    .apply(MyUtil.getCachedImageOptions(getContext(), 18, true))
                    .into(avatarImage);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // No ids are handled; the dismiss-on-click listener set in initView does the closing.
        switch (v.getId()) {
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void show() {
        super.show();
        // The avatar is reloaded on every show, after super.show(), so a changed avatar url
        // appears the next time the dialog opens.
        loadAvatar();
    }

    public NewVersionDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.my_dialog);
        initView(context);
    }
}
