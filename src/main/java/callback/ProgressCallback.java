package callback;

/**
 * Progress of the audio player: position, percentage and duration; buffering; a new source.
 */
public interface ProgressCallback {

    /**
     * All methods default to empty; implement only the events you need.
     */
    default void onProgress(int position, double percent, long duration) {
    }

    default void onBufferingUpdate(int percent) {
    }

    default void onSourceChanged(String url) {
    }
}
