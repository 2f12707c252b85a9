package player;

import java.util.List;

import callback.DownloadListener;
import callback.ProgressCallback;
import zenmemex.phonelawyer.allbean.Audio;

/**
 * The audio player that MusicPlayerService runs, as the screens bound to it see it: a play list,
 * the current audio and its position, play/pause/next/previous/seek/speed, a sleep timer and the
 * callbacks for state and progress. Positions and durations are in microseconds, as the player
 * screen (ActAudioPlayNew.formatTime) reads them.
 * States: 0 idle, 1 playing, 2 paused, 3 preparing, 6 stopped (ended), 11 and 12 moved to the
 * next or previous audio.
 */
public interface AudioPlayer {
    /**
     * The codes are not consecutive. Compare against these constants, not against ranges.
     */
    int STATE_IDLE = 0;
    int STATE_PLAYING = 1;
    int STATE_PAUSED = 2;
    int STATE_PREPARING = 3;
    int STATE_STOPPED = 6;
    int STATE_NEXT = 11;
    int STATE_PREVIOUS = 12;

    List<Audio> getAudioList();

    void setAudioList(List<Audio> audios);

    Audio getCurrentAudio();

    long getCurrentAudioId();

    /** Index of the current audio in the list. */
    int getPosition();

    /**
     * Playback time within the current audio, in microseconds. It is not the list index; that is
     * getPosition.
     */
    long getCurrentPosition();

    long getDuration();

    int getState();

    boolean isPlaying();

    boolean isPaused();

    boolean isPlayingAudio(Audio audio);

    /** Plays the given audio (from the list), or resumes it when it is the current one. */
    void play(Audio audio);

    /** Resumes (or starts) the current audio. */
    void play();

    void pause();

    void next();

    void previous();

    /**
     * Same unit as getCurrentPosition and getDuration.
     */
    void seekTo(long position);

    float getSpeed();

    void setSpeed(float speed);

    /** Pauses after the given minutes. */
    void startTimer(int minutes);

    void stopTimer();

    /** Stops playing and lets the player go. */
    void release();

    /**
     * Both spellings are declared, so an implementation has to answer to each of them.
     */
    DownloadListener getMediaCallBack();

    void setMediaCallBack(DownloadListener listener);

    DownloadListener getMediaCallback();

    void setMediaCallback(DownloadListener listener);

    /** The main screen's name for setMediaCallBack. */
    void setStateListener(DownloadListener listener);

    ProgressCallback getProgressCallback();

    void setProgressCallback(ProgressCallback callback);

    /** Drops the screen callbacks (the screen went away). */
    void removeCallbacks();
}
