/*
 * Keeps a small state machine of normal, recording and want-cancel, shown through the button text.
 * It reports outcomes to two optional listeners: a dialog listener for what the user sees, and a
 * recorder callback that finishes or drops the audio. Touches are interpreted only after the host
 * calls setmReady(true).
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

import listener.VoiceDialogListener;

/**
 * Press and hold to talk: the host starts recording (setmReady) from a long press; moving the
 * finger up out of the button asks to cancel, and letting go either cancels, reports a too short
 * recording, or finishes it.
 */
public class AudioRecorderButton extends AppCompatButton {
	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_CANCEL = 3;
	private static final int CANCEL_DISTANCE_DP = 50;
	private static final long MIN_RECORD_MILLIS = 600;

	private int state = STATE_NORMAL;
	/**
	 * Set by setmReady and cleared on every finger-up or cancel, so each recording needs a new
	 * setmReady(true).
	 */
	private boolean ready;
	private boolean canUse = true;
	private long startTime;
	private String currentFilePath;
	private RecorderCallback recorderListener;
	private VoiceDialogListener dialogListener;

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setRecorderListener(RecorderCallback listener) {
		recorderListener = listener;
	}

	public void setDialogListener(VoiceDialogListener listener) {
		dialogListener = listener;
	}

	/** With false the button ignores presses (no network, for instance). */
	public void setCanUser(boolean canUse) {
		this.canUse = canUse;
	}

	/** The host started recording: from now on letting go ends (or cancels) it. */
	public void setmReady(boolean ready) {
		this.ready = ready;
		if (ready) {
			// Start time used by the minimum-length check on release.
			startTime = System.currentTimeMillis();
			changeState(STATE_RECORDING);
			if (dialogListener != null) {
				dialogListener.onShow();
			}
		}
	}

	/** A new file for the recorded audio, in the app's cache. */
	public String getCurrentFilePath() {
		File dir = new File(getContext().getCacheDir(), "voice");
		dir.mkdirs();
		// Each call makes a fresh name from the current milliseconds and remembers it; the voice
		// directory is created if it is missing.
		currentFilePath = new File(dir, System.currentTimeMillis() + ".wav").getAbsolutePath();
		return currentFilePath;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canUse) {
			// While disabled, events get only the normal button handling.
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (ready) {
					if (wantToCancel((int) event.getX(), (int) event.getY())) {
						// The dialog is told only when the state changes into or out of
						// want-cancel, not on every move.
						if (state != STATE_WANT_CANCEL && dialogListener != null) {
							dialogListener.onReleaseToCancel();
						}
						changeState(STATE_WANT_CANCEL);
					} else {
						if (state == STATE_WANT_CANCEL && dialogListener != null) {
							dialogListener.onShow();
						}
						changeState(STATE_RECORDING);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (ready) {
					if (state == STATE_WANT_CANCEL) {
						if (dialogListener != null) dialogListener.onCancelSearch();
						if (recorderListener != null) recorderListener.cancel();
					} else if (System.currentTimeMillis() - startTime < MIN_RECORD_MILLIS) {
						if (dialogListener != null) dialogListener.onTooShort();
						if (recorderListener != null) recorderListener.cancel();
					} else {
						if (dialogListener != null) dialogListener.onHide();
						if (recorderListener != null) recorderListener.onFinish();
					}
				}
				// The reset runs on every release, whether a recording was ready or not.
				ready = false;
				changeState(STATE_NORMAL);
				break;
			default:
				break;
		}
		// Every event still reaches the normal button handling, which keeps click and long-press
		// detection working.
		return super.onTouchEvent(event);
	}

	private boolean wantToCancel(int x, int y) {
		int distance = (int) (CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density);
		// Cancels when the finger leaves sideways, or goes more than 50 dp above or below the
		// button. At density 3 that is 150 px, so y = -200 cancels and y = -100 does not.
		return x < 0 || x > getWidth() || y < -distance || y > getHeight() + distance;
	}

	private void changeState(int newState) {
		// An unchanged state returns early, so the text is set only on real changes.
		if (state == newState) {
			return;
		}
		state = newState;
		setText(newState == STATE_RECORDING ? "松开 结束" : newState == STATE_WANT_CANCEL ? "松开手指，取消搜索" : "按住 说话");
	}

	public interface RecorderCallback {
		void onFinish();

		void cancel();
	}
}
