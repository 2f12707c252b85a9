/*
 * Builds a centered loading dialog in the translucent style, with its image running the loading
 * animation. The static show creates a fresh dialog on each call, keeps it in a static field and
 * returns it without displaying it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import zenmemex.phonelawyer.R;

public class LoadingDialog extends Dialog {
	
	private static LoadingDialog instance = null;
	
	private Context context = null;

	public static LoadingDialog show(Context context) {
		
		instance = new LoadingDialog(context, R.style.translucent);
		instance.setContentView(R.layout.customprogressdialog);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		Animation rai = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		ImageView img = (ImageView) instance
				.findViewById(R.id.loadingImageView);
		img.startAnimation(rai);

		return instance;

	}
	
	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

	/**
	 * Writes to the dialog from the last static show call, which may not be this object, and
	 * returns that dialog for chaining. A layout without the message view is skipped.
	 */
	public LoadingDialog setMessage(String strMessage) {

		TextView tvMsg = (TextView) instance
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return instance;
	}

	public LoadingDialog setSubMessage(String subMessageRes) {


		return instance;
	}

}
