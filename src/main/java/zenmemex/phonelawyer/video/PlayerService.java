/*
 * Wraps one MediaPlayer at a time for a bound player screen: openVideo releases any previous
 * player, sets up a new one with this service as its listener and prepares it asynchronously, so
 * playback calls do nothing until onPrepared sets initialized. The MediaPlayer's prepared,
 * completion, error, info and size events become PlaybackCallback calls on whichever callback was
 * set last. The SurfaceHolder is kept apart so a surface given before or after opening reaches the
 * player. start, seek and position reads are guarded by initialized and release clears it, so
 * playback needs the order open, prepared, then start.
 */
package zenmemex.phonelawyer.video;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

/**
 * Plays one video for the player screens, which bind to it (PlayerBinder). openVideo (or
 * initialize) opens the source and tells the screen through its PlaybackCallback when it is open;
 * the screen then starts it. Positions are in milliseconds, seekTo takes a fraction of the
 * duration, getBufferProgress is in percent.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
    /** setState value for playback that stopped for the system (surface gone) and should resume. */
    public static final int STATE_NEED_RESUME = 1;
    /** MediaPlayer's info code for the network speed, its extra in KB/s. */
    private static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    /**
     * A local binder: clients in the same process get the service object itself from getService.
     */
    private final PlayerBinder binder = new PlayerBinder();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder holder;
    /**
     * One callback at a time; setCallback, setPlaybackCallback and openVideo each replace it.
     */
    private PlaybackCallback callback;
    private Uri uri;
    private String displayName;
    private int parentId;
    /**
     * True only between onPrepared and release; it gates the calls into mediaPlayer that need a
     * prepared player.
     */
    private boolean initialized;
    private boolean buffering;
    private float bufferProgress;
    /**
     * Set to 0 by start and to STATE_NEED_RESUME by the screen; only needResume reads it.
     */
    private int state;

    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Frees the player before the service goes away.
        release();
        super.onDestroy();
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void initialize(Uri uri, String displayName, boolean saveUri, float startPosition,
                           PlaybackCallback callback, int parentId, boolean hwCodec) {
        // Same as openVideo with the same arguments.
        openVideo(uri, displayName, saveUri, startPosition, callback, parentId, hwCodec);
    }

    /**
     * Opens the video; startPosition is where to begin as a fraction of the duration (outside
     * 0..1 means the start). An already open video with the same address is kept as it is.
     */
    public void openVideo(Uri uri, String displayName, boolean saveUri, final float startPosition,
                          PlaybackCallback callback, int parentId, boolean hwCodec) {
        // The callback is swapped first, so both the early success below and the close events from
        // release reach the new screen.
        this.callback = callback;
        // A video still preparing does not count: without initialized, the same address is opened
        // again from scratch.
        if (initialized && uri != null && uri.equals(this.uri)) {
            if (callback != null) callback.onOpenSuccess();
            return;
        }
        // Release resets initialized, buffering and buffer progress but leaves uri until the next
        // line sets it.
        release();
        this.uri = uri;
        this.displayName = displayName;
        this.parentId = parentId;
        if (callback != null) callback.onOpenStart();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // E.g. 0.5 of a 600000 ms video seeks to 300000 before the screen hears of
                // success.
                if (startPosition > 0 && startPosition < 1) {
                    mp.seekTo((int) (startPosition * mp.getDuration()));
                }
                PlayerService.this.onPrepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Keeps the screen awake while it plays.
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            mediaPlayer.setDataSource(this, uri);
            // A surface given before opening is attached here; one given later arrives through
            // setDisplay.
            if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            // Returns at once; onPrepared comes later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad source fails here without reaching onError; the new MediaPlayer stays set but
            // not initialized, so the next open or release frees it.
            if (this.callback != null) this.callback.onOpenFailed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        initialized = true;
        // Reports fully buffered until the first buffering update replaces it.
        bufferProgress = 100f;
        if (callback != null) {
            callback.onOpenSuccess();
            // The size is sent here as well as on later size-change events.
            callback.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            // Both completion methods are called, so a screen can override either.
            callback.onPlaybackComplete();
            callback.onPlaybackCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            // Failure before preparing counts as a failed open; afterwards the codes go out as
            // text, e.g. what 1 and extra 2 give "error 1,2".
            if (!initialized) {
                callback.onOpenFailed();
            } else {
                callback.onError("error " + what + "," + extra);
                callback.onMessage("error " + what + "," + extra);
            }
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // With no callback the event is left unhandled.
        if (callback == null) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
            callback.onBufferStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
            callback.onBufferComplete();
        } else if (what == MEDIA_INFO_NETWORK_BANDWIDTH) {
            // Code 703 carries the rate in extra; it goes to both rate callbacks.
            callback.onDownloadRateChanged(extra);
            callback.onDownloadRate(extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Replaces the 100 set in onPrepared with the reported 0..100 value.
        bufferProgress = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (callback != null) callback.onVideoSizeChanged(width, height);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Uri getUri() {
        return uri;
    }

    public void start() {
        if (initialized) {
            mediaPlayer.start();
            // Starting clears any need-resume mark.
            state = 0;
        }
    }

    public void pause() {
        if (initialized && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (initialized) {
            try {
                // initialized stays true after a stop.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet: nothing to stop
            }
        }
    }

    /** Closes the video and lets the player go. */
    public void release() {
        // With no player there is nothing to close and no close events are sent.
        if (mediaPlayer == null) {
            return;
        }
        if (callback != null) callback.onCloseStart();
        mediaPlayer.release();
        mediaPlayer = null;
        initialized = false;
        buffering = false;
        bufferProgress = 0;
        if (callback != null) callback.onCloseComplete();
    }

    /** Releases the player and ends the service. */
    public void releaseContext() {
        release();
        // Ends the service after freeing the player; bound clients keep it alive until they
        // unbind.
        stopSelf();
    }

    public void setDisplay(SurfaceHolder holder) {
        // Kept so the next openVideo attaches it too.
        this.holder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /** The surface went away: the video goes on without a picture until setDisplay. */
    public void detachSurface() {
        holder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    public void releaseSurface() {
        // Same as detachSurface.
        detachSurface();
    }

    /** Seeks to a fraction (0..1) of the duration. */
    public void seekTo(float fraction) {
        if (initialized) {
            // E.g. 0.25 of a 200000 ms video seeks to 50000; ignored until prepared.
            mediaPlayer.seekTo((int) (fraction * mediaPlayer.getDuration()));
        }
    }

    public boolean isPlaying() {
        return initialized && mediaPlayer.isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public long getDuration() {
        // Zero before preparing, which also covers mediaPlayer being null.
        return initialized ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return initialized ? mediaPlayer.getCurrentPosition() : 0;
    }

    public float getBufferProgress() {
        // Percent: 100 right after preparing, then the last buffering update, 0 after release.
        return bufferProgress;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Whether playback was stopped for the system (setState(1)) and should go on. */
    public boolean needResume() {
        // Both must hold, so a released player never asks to resume.
        return initialized && state == STATE_NEED_RESUME;
    }

    /** What the service tells the player screen; each screen overrides what it needs. */
    public interface PlaybackCallback {
        default void onOpenStart() {
        }

        default void onOpenSuccess() {
        }

        default void onOpenFailed() {
        }

        default void onBufferStart() {
        }

        default void onBufferComplete() {
        }

        default void onVideoSizeChanged(int width, int height) {
        }

        default void onDownloadRateChanged(int kbPerSecond) {
        }

        default void onDownloadRate(int kbPerSecond) {
        }

        default void onPlaybackComplete() {
        }

        default void onPlaybackCompleted() {
        }

        default void onCloseStart() {
        }

        default void onCloseComplete() {
        }

        default void onError(String errorInfo) {
        }

        default void onMessage(String message) {
        }

        default void onData(byte[] data, int offset, int bytes) {
        }

        default void onHwRenderFailed() {
        }

        default void onIdle() {
        }
    }
}
