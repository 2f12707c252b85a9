/*
 * A frame layout that works out, on every global layout pass, whether the soft keyboard is open.
 * Its watcher compares the screen height with the bottom of the visible window frame. It stores
 * the result in keyboardShowing and keyboardHeight and reports it to the listener.
 */
package zenmemex.phonelawyer.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class KeyboardLayout extends FrameLayout {
	private boolean keyboardShowing = false;
	private int keyboardHeight = 0;
	private KeyboardListener keyboardListener;

	public KeyboardLayout(Context context) {
		this(context, null, 0);
	}

	public KeyboardLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutWatcher());
	}

	public boolean isKeyboardShowing() {
		return keyboardShowing;
	}

	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	public KeyboardListener getKeyboardListener() {
		return keyboardListener;
	}

	public void setKeyboardListener(KeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	private class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener{
		private int cachedScreenHeight = 0;

		private int getScreenHeight() {
			// The first positive display height is cached and reused on later passes.
			if (cachedScreenHeight > 0) {
				return cachedScreenHeight;
			}

			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();

			return (cachedScreenHeight = d.getHeight());
		}

		@Override
		public void onGlobalLayout() {
			// The view's context must be an Activity, or the cast on the next line throws.
			final Rect r = new Rect();
			((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

			int screenHeight = getScreenHeight();
			int heightDifference = screenHeight - r.bottom;
			boolean showing = false;

			// A gap over one fifth of the screen counts as the keyboard: with a 1920 px screen and
			// r.bottom at 1100, the gap is 820, above 384, so showing is true. keyboardHeight
			// keeps its last value when the keyboard hides, while the listener gets the raw gap on
			// every pass.
			if (Math.abs(heightDifference) > (screenHeight / 5)) {
				keyboardHeight = heightDifference;
				showing = true;
			}

			keyboardShowing = showing;
			if (keyboardListener != null){
				keyboardListener.onKeyboardChanged(showing, heightDifference);
			}
		}
	}

	public interface KeyboardListener{
		void onKeyboardChanged(boolean show, int height);
	}
}
