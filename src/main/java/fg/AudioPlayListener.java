package fg;

import android.media.MediaPlayer;

import zenmemex.phonelawyer.allbean.Audio;

/**
 * Listener of the audio player (MusicPlayer calls onPlayStart, onPlayPause, onPlayLoading,
 * onPlayComplete, onError and onInfo). The listeners override the player's events under several
 * names; each of the player's four events hands on to those names, which are empty by default.
 */
public interface AudioPlayListener {

    default void onPlayStart(Audio audio) {
        onPlay(audio);
        onStart(audio);
        onAudioPlay(audio);
        onAudioPlaying(audio);
        onAudioChanged(audio);
        onStateChanged(audio);
        c(audio);
    }

    default void onPlayPause(Audio audio) {
        onPause(audio);
        onPaused(audio);
        onAudioPaused(audio);
        onStateChanged(audio);
        b(audio);
    }

    default void onPlayLoading(Audio audio) {
        onLoading(audio);
        onPrepare(audio);
        onPrepared(audio);
        onBuffering(audio);
        onStateChanged(audio);
        a(audio);
    }

    default void onPlayComplete(Audio audio) {
        onComplete(audio);
        onCompletion(audio);
        onCompleted(audio);
        onAudioComplete(audio);
        onStop(audio);
        onStopped(audio);
        onAudioStopped(audio);
        onStateChanged(audio);
        d(audio);
    }

    default void onError(MediaPlayer mp, int what, int extra) {
    }

    default void onInfo(MediaPlayer mp, int what, int extra) {
    }

    default void onPlay(Audio audio) {
    }

    default void onStart(Audio audio) {
    }

    default void onAudioPlay(Audio audio) {
    }

    default void onAudioPlaying(Audio audio) {
    }

    default void onAudioChanged(Audio audio) {
    }

    default void onAudioSelected(Audio audio) {
    }

    default void onStateChanged(Audio audio) {
    }

    default void onPause(Audio audio) {
    }

    default void onPaused(Audio audio) {
    }

    default void onAudioPaused(Audio audio) {
    }

    default void onLoading(Audio audio) {
    }

    default void onPrepare(Audio audio) {
    }

    default void onPrepared(Audio audio) {
    }

    default void onBuffering(Audio audio) {
    }

    default void onComplete(Audio audio) {
    }

    default void onCompletion(Audio audio) {
    }

    default void onCompleted(Audio audio) {
    }

    default void onAudioComplete(Audio audio) {
    }

    default void onStop(Audio audio) {
    }

    default void onStopped(Audio audio) {
    }

    default void onAudioStopped(Audio audio) {
    }

    /** Loading, as the obfuscated listener in ActHasBuyDetail names it. */
    default void a(Audio audio) {
    }

    /** Pause. */
    default void b(Audio audio) {
    }

    /** Start. */
    default void c(Audio audio) {
    }

    /** Complete. */
    default void d(Audio audio) {
    }
}
