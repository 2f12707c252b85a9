package fg;

/**
 * Play progress of MusicPlayer: position and duration, and whether the trial limit is checked.
 */
public interface PlayProgressListener {

    /**
     * This is the only method, so a lambda can implement this listener.
     */
    void onProgress(int position, int duration, boolean checkTrial);
}
