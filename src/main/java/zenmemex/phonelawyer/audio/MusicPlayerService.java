/*
 * Keeps one MediaPlayer, created lazily, for a list of Audio items and a current index into that
 * list. play, next and previous pick an item, prepareCurrent loads it asynchronously, and
 * onPrepared starts it unless the user paused in the meantime; onCompletion then moves on or
 * stops. Every state change goes through setState. While playing, a repeating task on the main
 * thread reports progress every 500 ms, and a sleep timer or the stop-after-current setting can
 * end playback.
 */
package zenmemex.phonelawyer.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.UserInfoPrefs;
import callback.DownloadListener;
import callback.ProgressCallback;
import player.AudioPlayer;
import uf.PlayNotifier;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.utils.MyUtil;

/**
 * Plays a book's audio list in the background. Screens bind to it and drive it through the
 * AudioPlayer it hands out (MusicBinder); it tells them the state and progress through their
 * callbacks, and the other screens through the "broadcast_action_update_audio_player_status"
 * broadcast (extra "audio_state"). A downloaded audio file plays from the device, others stream.
 */
public class MusicPlayerService extends Service implements AudioPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private static final long PROGRESS_INTERVAL = 500;
    /** Timer state meaning "stop after the current audio". */
    private static final int TIMER_AFTER_CURRENT = 120;

    private final MusicBinder binder = new MusicBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Audio> audios = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private PlayNotifier notifier;
    /**
     * Index into audios of the current item. -1 means none, and getCurrentAudio also treats any
     * index past the end as none.
     */
    private int position = -1;
    private int state = STATE_IDLE;
    /**
     * True only between onPrepared and the next reset, error or release; every player call that
     * needs a prepared player checks it.
     */
    private boolean prepared;
    private float speed = 1f;
    private DownloadListener mediaCallback;
    private ProgressCallback progressCallback;

    /**
     * Reposts itself every PROGRESS_INTERVAL only while playing, so once playback pauses, stops or
     * fails the loop ends by itself.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                long current = getCurrentPosition();
                long duration = getDuration();
                if (progressCallback != null) {
                    // Both values share one unit, so the ratio has none: at 30,000,000 of
                    // 120,000,000 the percent is 25 and the fraction 0.25. A zero duration gives 0
                    // instead of a division by zero.
                    int percent = duration > 0 ? (int) (current * 100 / duration) : 0;
                    progressCallback.onProgress(percent, duration > 0 ? (double) current / duration : 0d, current);
                }
                if (mediaCallback != null) {
                    mediaCallback.onProgress((int) (current / 1000)); // milliseconds
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Fires once, when a timer started by startTimer runs out. It only pauses, so the current item
     * and its place stay set for a later play.
     */
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            pause();
        }
    };

    /**
     * Three getters that each return the same service as an AudioPlayer, so binding code that uses
     * any of these names reaches the one player.
     */
    public class MusicBinder extends Binder {
        public AudioPlayer getService() {
            return MusicPlayerService.this;
        }

        public AudioPlayer getController() {
            return MusicPlayerService.this;
        }

        public AudioPlayer getPlayer() {
            return MusicPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new PlayNotifier(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public List<Audio> getAudioList() {
        return audios;
    }

    @Override
    public void setAudioList(List<Audio> list) {
        // The current item is looked up again in the new list, by identity or by id, so the
        // current position survives a refresh; if the item is absent, the position becomes -1.
        Audio current = getCurrentAudio();
        audios.clear();
        if (list != null) {
            audios.addAll(list);
        }
        position = current == null ? -1 : indexOf(current);
    }

    private int indexOf(Audio audio) {
        for (int i = 0; i < audios.size(); i++) {
            if (audios.get(i) == audio || audios.get(i).getId() == audio.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Audio getCurrentAudio() {
        return position >= 0 && position < audios.size() ? audios.get(position) : null;
    }

    @Override
    public long getCurrentAudioId() {
        Audio current = getCurrentAudio();
        return current == null ? -1 : current.getId();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public long getCurrentPosition() {
        // Returns the player's millisecond position times 1000, and seekTo divides by 1000, so
        // callers use one unit: 2,500 ms is reported as 2,500,000, and seekTo(2,500,000) goes back
        // to 2,500 ms. It is 0 until the player is prepared.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() * 1000L : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() * 1000L : 0;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isPlayingAudio(Audio audio) {
        Audio current = getCurrentAudio();
        return audio != null && current != null && current.getId() == audio.getId() && state == STATE_PLAYING;
    }

    @Override
    public void play(Audio audio) {
        if (audio == null) {
            play();
            return;
        }
        int index = indexOf(audio);
        if (index < 0) {
            audios.add(audio);
            index = audios.size() - 1;
        }
        // The same prepared item only resumes from where it stopped; any other item is loaded from
        // its start.
        if (index == position && prepared) {
            play();
        } else {
            position = index;
            prepareCurrent();
        }
    }

    @Override
    public void play() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            notifier.onPlay();
            // setState must come before applySpeed, which acts only in the playing state.
            // progressTask is removed before it is posted so that a second play() does not start a
            // second reporting loop.
            setState(STATE_PLAYING);
            applySpeed();
            if (mediaCallback != null) mediaCallback.onPlay();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else if (getCurrentAudio() != null) {
            prepareCurrent();
        } else if (!audios.isEmpty()) {
            position = 0;
            prepareCurrent();
        }
    }

    private void prepareCurrent() {
        Audio audio = getCurrentAudio();
        if (audio == null) {
            return;
        }
        String source = sourceOf(audio);
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        }
        prepared = false;
        handler.removeCallbacks(progressTask);
        try {
            // reset returns the player to the idle state that setDataSource requires and drops the
            // previous item.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(source);
            setState(STATE_PREPARING);
            if (mediaCallback != null) mediaCallback.onPrepare();
            if (progressCallback != null) progressCallback.onSourceChanged(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad source, or a player in the wrong state, ends here as STOPPED instead of
            // throwing.
            setState(STATE_STOPPED);
            if (mediaCallback != null) mediaCallback.onStop();
        }
    }

    /** The downloaded file of the audio when there is one, else its address. */
    private String sourceOf(Audio audio) {
        String url = audio.getFileUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Whether the file exists is checked on every preparation, so a download that finishes
        // between two plays is used the next time.
        String local = MyUtil.buildDownloadPath(String.valueOf(audio.getId()), url);
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            return local;
        }
        return url;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (mediaCallback != null) mediaCallback.onPrepared(getDuration());
        // If pause() ran while the item was preparing, the state is PAUSED and the prepared item
        // waits for the next play().
        if (state != STATE_PAUSED) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        notifier.onPause();
        if (mediaCallback != null) mediaCallback.onComplete();
        // The sleep setting is read when an item ends, so changing it while an item plays still
        // applies to that item's end.
        boolean stopHere = UserInfoPrefs.getTimerState(this) == TIMER_AFTER_CURRENT;
        if (!stopHere && position + 1 < audios.size()) {
            next();
        } else {
            setState(STATE_STOPPED);
            if (mediaCallback != null) mediaCallback.onStop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        handler.removeCallbacks(progressTask);
        notifier.onPause();
        setState(STATE_STOPPED);
        if (mediaCallback != null) mediaCallback.onStop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and move to the next item.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (progressCallback != null) progressCallback.onBufferingUpdate(percent);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(progressTask);
        // The player is paused only when it really plays. The state changes only from PLAYING or
        // PREPARING, so pausing a paused or stopped player sends no callbacks.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        notifier.onPause();
        if (state == STATE_PLAYING || state == STATE_PREPARING) {
            setState(STATE_PAUSED);
            if (mediaCallback != null) mediaCallback.onPause();
        }
    }

    @Override
    public void next() {
        // At the last item next does nothing, and previous does nothing at the first. STATE_NEXT
        // or STATE_PREVIOUS is sent just before loading, which then changes the state to
        // PREPARING.
        if (position + 1 < audios.size()) {
            position++;
            setState(STATE_NEXT);
            prepareCurrent();
        }
    }

    @Override
    public void previous() {
        if (position > 0) {
            position--;
            setState(STATE_PREVIOUS);
            prepareCurrent();
        }
    }

    @Override
    public void seekTo(long target) {
        if (mediaPlayer != null && prepared) {
            // target is in the unit that getCurrentPosition returns, so it is divided by 1000 to
            // get the player's milliseconds. Calls made before preparing are dropped.
            mediaPlayer.seekTo((int) (target / 1000));
        }
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // Skipped before Android M, which lacks PlaybackParams, and whenever the player is not
        // playing; the stored speed is then applied by the next play().
        if (mediaPlayer != null && prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && state == STATE_PLAYING) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            } catch (Exception ignored) {
                // a player that cannot change speed plays on at normal speed
            }
        }
    }

    @Override
    public void startTimer(int minutes) {
        handler.removeCallbacks(sleepTask);
        // Replaces any earlier timer. The long multiply keeps large values from overflowing: 30
        // minutes becomes 1,800,000 ms.
        handler.postDelayed(sleepTask, minutes * 60000L);
    }

    @Override
    public void stopTimer() {
        handler.removeCallbacks(sleepTask);
    }

    @Override
    public void release() {
        // Both tasks are cancelled first so that neither runs against a released player. After a
        // release, the next play creates a new MediaPlayer.
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(sleepTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (notifier != null) notifier.onPause();
        prepared = false;
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        // Every call reaches the media callback and sends an app broadcast, even when the new
        // state equals the old one.
        state = newState;
        if (mediaCallback != null) mediaCallback.onStateChanged(newState);
        Intent intent = new Intent("broadcast_action_update_audio_player_status");
        intent.putExtra("audio_state", newState);
        MyUtil.sendAppBroadcast(this, intent);
    }

    @Override
    public DownloadListener getMediaCallBack() {
        return mediaCallback;
    }

    @Override
    public void setMediaCallBack(DownloadListener listener) {
        // setMediaCallBack, setMediaCallback and setStateListener all write this one field, so
        // only one listener is held at a time and the last call wins.
        mediaCallback = listener;
    }

    @Override
    public DownloadListener getMediaCallback() {
        return mediaCallback;
    }

    @Override
    public void setMediaCallback(DownloadListener listener) {
        mediaCallback = listener;
    }

    @Override
    public void setStateListener(DownloadListener listener) {
        mediaCallback = listener;
    }

    @Override
    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    @Override
    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    @Override
    public void removeCallbacks() {
        // Clears both listeners without stopping playback, so a screen can detach while the audio
        // goes on.
        mediaCallback = null;
        progressCallback = null;
    }
}
