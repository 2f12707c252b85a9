package zenmemex.phonelawyer.customviews;

import android.app.Dialog;
import android.content.Context;

/** A plain dialog in the app's dialog style (ActOriginDetail keeps a field of this type). */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int themeResId) {
		// themeResId selects the dialog style; 0 gives the default dialog theme.
		super(context, themeResId);
	}
}
