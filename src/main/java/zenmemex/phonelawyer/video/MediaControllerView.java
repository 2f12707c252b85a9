/*
 * Builds the video overlay in code and keeps it in step with the player through the listener: taps
 * on its buttons and seek bar call the listener, and a one-second tick reads position, duration
 * and buffer back from it to redraw the times and the seek bar. Two runnables share the view's
 * message queue: tickTask reposts itself until playback stops or the view leaves the window, and
 * hideTask fires four seconds after the last scheduleHide. The tick starts with
 * setMediaPlayerControlListener or setPlaybackStopped(false), so the times and bar stay still
 * before either is called. The showing, locked and dragging flags decide what taps, ticks and the
 * hide timer may change.
 */
package zenmemex.phonelawyer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls over a playing video: a header (back, file name, download rate), a big play
 * button in the middle (playView), and a bar with play/pause, the times, a seek bar and a lock
 * (extraView). A tap shows or hides them; they hide by themselves after a while, and stay hidden
 * while the screen is locked. The player screen answers through MediaControllerListener.
 */
public class MediaControllerView extends FrameLayout {
    /**
     * Milliseconds the controls stay up after the last interaction before hideTask hides them.
     */
    private static final long HIDE_DELAY = 4000;
    /**
     * Milliseconds between progress refreshes.
     */
    private static final long TICK = 1000;

    /**
     * Public fields; extraView ends up pointing at the lock button alone, not the whole bottom
     * bar.
     */
    public View headerView;
    public View extraView;
    public ImageView playView;
    private final LinearLayout bottomBar;
    private final ImageView pauseButton;
    private final TextView fileNameText;
    private final TextView rateText;
    private final TextView currentText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private final TextView lockButton;
    private MediaControllerListener listener;
    /**
     * Starts true because the controls are visible when first built, so the first tap hides them.
     */
    private boolean showing = true;
    private boolean locked;
    /**
     * True while the user holds the seek thumb; it stops the tick from moving the thumb and stops
     * the hide timer from closing the bar mid-drag.
     */
    private boolean dragging;
    /**
     * Set through setPlaybackStopped; while true, updateProgress leaves the play icon alone.
     */
    private boolean stopped;
    private int videoMode;
    private int orientation;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Reposts itself at the end of each run; callers remove any pending copy before posting, which
     * keeps it to one loop.
     */
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (listener != null) {
                listener.onPlaybackTick();
                listener.updatePlayTime();
            }
            // The loop goes on even with no listener; only removeCallbacks ends it.
            postDelayed(this, TICK);
        }
    };

    public MediaControllerView(Context context) {
        this(context, null);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(10);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(0x80000000);
        header.setPadding(pad, pad, pad, pad);
        // The back arrow asks the listener to stop; with no listener it does nothing.
        TextView back = text(context, "〈", 18);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.stop();
                }
            }
        });
        header.addView(back);
        fileNameText = text(context, "", 15);
        fileNameText.setPadding(pad, 0, pad, 0);
        fileNameText.setSingleLine(true);
        // Zero width with weight 1 gives the file name whatever the back arrow and the rate leave,
        // so a long name is cut instead of pushing the rate off the row.
        header.addView(fileNameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rateText = text(context, "", 12);
        header.addView(rateText);
        headerView = header;
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        playView.setBackgroundColor(0x80000000);
        playView.setPadding(pad, pad, pad, pad);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        // The big play button sits centred, 64 dp square, apart from the header and bottom bar, so
        // hiding those does not hide it.
        addView(playView, new LayoutParams(dp(64), dp(64), Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        bottomBar.setPadding(pad, pad / 2, pad, pad / 2);
        pauseButton = new ImageView(context);
        // Starts with the play icon; setPlayIconVisible swaps it to pause while playback runs.
        pauseButton.setImageResource(android.R.drawable.ic_media_play);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        bottomBar.addView(pauseButton, new LinearLayout.LayoutParams(dp(36), dp(36)));
        currentText = text(context, "00:00", 12);
        bottomBar.addView(currentText);
        seekBar = new SeekBar(context);
        // Progress runs 0..1000, so each step is a thousandth of the duration.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags update the time text live, e.g. duration 120000 ms at progress
                // 250 shows 30000 ms as "00:30"; the tick's own setProgress calls are ignored
                // here.
                if (fromUser && listener != null) {
                    currentText.setText(format(listener.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Cancels the pending hide so the bar cannot vanish under the finger.
                removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (listener != null) {
                    // Turns the thumb into milliseconds the same way, e.g. 120000 × 500 / 1000 =
                    // 60000; the multiply is done in long, so it does not overflow int.
                    long target = listener.getDuration() * bar.getProgress() / 1000;
                    listener.seekTo(target);
                    // onSeekComplete gets the same target cut to int.
                    listener.onSeekComplete((int) target);
                }
                // The hide timer restarts only after the drag ends.
                scheduleHide();
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        durationText = text(context, "00:00", 12);
        bottomBar.addView(durationText);
        lockButton = text(context, "锁定", 13);
        lockButton.setPadding(pad, 0, 0, 0);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocked(!locked);
            }
        });
        bottomBar.addView(lockButton);
        extraView = lockButton;
        addView(bottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private int dp(float value) {
        // Scales dp to pixels by the screen density and drops the fraction, e.g. 10 dp at density
        // 2.75 gives 27 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private static TextView text(Context context, String s, int sp) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return t;
    }

    /**
     * Clamps negative input to zero and drops the milliseconds; under an hour it gives mm:ss, e.g.
     * 125000 gives "02:05", and from an hour on h:mm:ss, e.g. 3725000 gives "1:02:05".
     */
    private static String format(long millis) {
        long seconds = Math.max(0, millis / 1000);
        // Since hours switch on at 3600 s, the minutes in the short form never pass 59.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setMediaPlayerControlListener(MediaControllerListener listener) {
        this.listener = listener;
        // Removing first keeps a second call from starting a second tick loop; post runs the first
        // tick on a later pass of the message queue, not now.
        removeCallbacks(tickTask);
        post(tickTask);
        // Starts the four-second hide countdown.
        scheduleHide();
    }

    public void setFileName(String name) {
        fileNameText.setText(name);
    }

    public void setDownloadRate(String rate) {
        rateText.setText(rate);
    }

    /** 1 plays in the page, any other value full screen; the screen lays the video out for it. */
    public void setVideoMode(int mode) {
        videoMode = mode;
        // The mode is stored even with no listener; only the notification needs one.
        if (listener != null) listener.onDisplayModeChanged(mode);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * visible means paused: the big play button shows and the small button shows the play icon;
     * false hides the big button and switches the small one to pause.
     */
    public void setPlayIconVisible(boolean visible) {
        playView.setVisibility(visible ? VISIBLE : GONE);
        pauseButton.setImageResource(visible ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
    }

    public void setPlaybackStopped(boolean stopped) {
        this.stopped = stopped;
        setPlayIconVisible(stopped);
        // Stopping ends the tick loop so the times freeze; restarting removes any pending tick
        // before posting, again keeping a single loop.
        if (stopped) {
            removeCallbacks(tickTask);
        } else {
            removeCallbacks(tickTask);
            post(tickTask);
        }
    }

    /** Playback reached the end: the play button shows again and the controls stay. */
    public void onPlaybackCompleted() {
        setPlayIconVisible(true);
        // Moves the thumb to the end (1000) at once instead of waiting for a tick.
        seekBar.setProgress(seekBar.getMax());
        showControls();
        // Cancelling the hide after showing keeps the controls on screen until the next tap.
        removeCallbacks(hideTask);
    }

    public void showCompleted() {
        // Same as onPlaybackCompleted.
        onPlaybackCompleted();
    }

    public boolean isLockScreen() {
        // isLockScreen and isScreenLocked both return the same lock flag.
        return locked;
    }

    public boolean isScreenLocked() {
        return locked;
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
        // The button's text flips between its two labels to match the new state.
        lockButton.setText(locked ? "解锁" : "锁定");
        if (locked) {
            headerView.setVisibility(GONE);
            playView.setVisibility(GONE);
            for (int i = 0; i < bottomBar.getChildCount(); i++) {
                View child = bottomBar.getChildAt(i);
                // INVISIBLE rather than GONE keeps the other items' space, so the lock button
                // stays where it was in the row.
                child.setVisibility(child == lockButton ? VISIBLE : INVISIBLE);
            }
        } else {
            for (int i = 0; i < bottomBar.getChildCount(); i++) {
                bottomBar.getChildAt(i).setVisibility(VISIBLE);
            }
            // showControls brings the header back now that locked is false.
            showControls();
        }
        // Locked or not, the controller still hides after the delay; a later tap while locked
        // shows only the lock button.
        scheduleHide();
    }

    private void togglePlay() {
        if (listener == null) {
            return;
        }
        // Uses the listener's playing state, not the icon, to choose between pause and start; the
        // default isPlaying of false means start.
        if (listener.isPlaying()) {
            listener.pause();
            setPlayIconVisible(true);
        } else {
            listener.start();
            setPlayIconVisible(false);
        }
        scheduleHide();
    }

    private void updateProgress() {
        // Skipped while dragging so the tick does not pull the thumb away from the finger.
        if (listener == null || dragging) {
            return;
        }
        long duration = listener.getDuration();
        long current = listener.getCurrentPosition();
        // The guard avoids dividing by zero before the duration is known; e.g. 30000 of 120000 ms
        // gives 250, and buffer percent × 10 maps 0..100 onto the same 0..1000 scale.
        if (duration > 0) {
            seekBar.setProgress((int) (current * 1000 / duration));
            seekBar.setSecondaryProgress(listener.getBufferPercentage() * 10);
        }
        // Times are written even when the duration is 0, showing "00:00".
        currentText.setText(format(current));
        durationText.setText(format(duration));
        // Hides the big play button once the player reports playing, which also covers playback
        // started without togglePlay.
        if (!stopped && listener.isPlaying() && playView.getVisibility() == VISIBLE) {
            setPlayIconVisible(false);
        }
    }

    private void scheduleHide() {
        // Removing first means each call restarts the full four seconds instead of queuing another
        // hide.
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY);
    }

    private void showControls() {
        showing = true;
        // While locked the header stays hidden; the bottom bar shows, with only the lock button
        // visible in it.
        if (!locked) {
            headerView.setVisibility(VISIBLE);
        }
        bottomBar.setVisibility(VISIBLE);
    }

    private void hideControls() {
        // A hide that fires mid-drag is dropped; onStopTrackingTouch schedules a new one.
        if (dragging) {
            return;
        }
        showing = false;
        headerView.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        // The listener hears of every hide, whether from the timer or a tap.
        if (listener != null) {
            listener.onControllerHidden();
            listener.hideToolBar();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting toggles; other actions have no effect here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (showing) {
                hideControls();
            } else {
                showControls();
                scheduleHide();
            }
        }
        // Returning true for every action is what makes the view receive the ACTION_UP after its
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both runnables so neither calls the listener after the view leaves the window.
        removeCallbacks(tickTask);
        removeCallbacks(hideTask);
    }

    /** What the controls ask of the player screen; each screen overrides what it needs. */
    public interface MediaControllerListener {
        default void start() {
        }

        default void pause() {
        }

        default void stop() {
        }

        /**
         * With these defaults a listener that overrides nothing makes togglePlay always call start
         * and keeps the times at "00:00".
         */
        default boolean isPlaying() {
            return false;
        }

        default long getDuration() {
            return 0;
        }

        default long getCurrentPosition() {
            return 0;
        }

        default void seekTo(long position) {
        }

        default int getBufferPercentage() {
            return 0;
        }

        default long goBack() {
            return 0;
        }

        default long goForward() {
            return 0;
        }

        default void next() {
        }

        default void previous() {
        }

        default float getPlaybackRate(float step) {
            return 0;
        }

        default float adjustBrightness(float value) {
            return 0;
        }

        default void onSeekComplete(int position) {
        }

        default void onPlaybackTick() {
        }

        default void updatePlayTime() {
        }

        default void onMediaReady() {
        }

        default void onControllerHidden() {
        }

        default void hideToolBar() {
        }

        default void hideLoading() {
        }

        default void hideLoadingView() {
        }

        default void onDisplayModeChanged(int mode) {
        }

        default void exitFullscreen(int from) {
        }

        default void exitPlayer() {
        }

        default void finishPlayback() {
        }

        default void onShareClick() {
        }
    }
}
