/*
 * An EditText that tells its hosting context about cut, copy and paste menu actions before the
 * default handling runs, if that context implements ClipboardListener. Each callback receives
 * null, so the context learns only which action was picked.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 监听剪切板 Context需要实现ClipboardListener
 */
public final class Listen2PasteEditText extends EditText {
  private static final String TAG = "Listen2PasteEditText";
  private Context context;

  public Listen2PasteEditText(final Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public boolean onTextContextMenuItem(final int id) {
    switch (id) {
      case android.R.id.cut:
        if (context instanceof ClipboardListener) {
          ((ClipboardListener) context).onCut(null);
        }
        break;
      case android.R.id.copy:
        if (context instanceof ClipboardListener) {
          ((ClipboardListener) context).onCopy(null);
        }
        break;
      case android.R.id.paste:
        if (context instanceof ClipboardListener) {
          ((ClipboardListener) context).onPaste(null);
        }
        break;
    }
    // Every id, including the three above, still goes to the default handling, and its result is
    // returned.
    return super.onTextContextMenuItem(id);
  }

	/**
	 * Callbacks for the three menu actions; this class always passes null as the data argument.
	 */
	public interface ClipboardListener{
		void onCut(Object data);
		void onCopy(Object data);
		void onPaste(Object data);
	}
	public Listen2PasteEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

}
