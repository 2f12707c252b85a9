package fg;

/**
 * Play speed change of MusicPlayer.
 */
public interface SpeedListener {

    /**
     * This is the only method, so a lambda can implement this listener.
     */
    void onSpeedChanged(float speed);
}
