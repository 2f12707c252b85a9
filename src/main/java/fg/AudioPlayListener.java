package fg;

import android.media.MediaPlayer;

import zenmemex.phonelawyer.allbean.Audio;

/**
 * Listener of the audio player: MusicPlayer tells each listener that the current audio started,
 * paused, is loading or completed, and passes on errors and player information.
 */
public interface AudioPlayListener {

    /**
     * Every method has an empty default; a listener overrides only the events it needs.
     */
    default void onPlayStart(Audio audio) {
    }

    default void onPlayPause(Audio audio) {
    }

    default void onPlayLoading(Audio audio) {
    }

    default void onPlayComplete(Audio audio) {
    }

    /**
     * what and extra are MediaPlayer codes, in the form its error and info callbacks use.
     */
    default void onError(MediaPlayer mp, int what, int extra) {
    }

    default void onInfo(MediaPlayer mp, int what, int extra) {
    }
}
