package callback;

/**
 * State callback of the audio player (named so by its callers): preparing, prepared with the
 * duration, playing, paused, stopped, completed, waiting for data, and progress.
 */
public interface DownloadListener {

    /**
     * Every method has an empty default, so a listener overrides only the states it reacts to.
     */
    default void onPrepare() {
    }

    default void onPrepared(long duration) {
    }

    default void onReady() {
    }

    default void onStart() {
    }

    default void onPlay() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onComplete() {
    }

    default void onWaiting() {
    }

    /**
     * state is a plain int code; this interface defines no values for it.
     */
    default void onStateChanged(int state) {
    }

    default void onProgress(int position) {
    }
}
