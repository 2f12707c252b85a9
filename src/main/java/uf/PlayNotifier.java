package uf;

import android.content.Context;
import android.media.AudioManager;

/**
 * Tells the system about the app's audio playback: audio focus is asked for when playing starts
 * and given back when it pauses, so other apps' sound steps aside and comes back.
 */
public class PlayNotifier implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private boolean hasFocus;

    public PlayNotifier(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void onPlay() {
        if (audioManager != null && !hasFocus) {
            // hasFocus records whether the request was granted. While it is true, repeated onPlay
            // calls ask for nothing.
            hasFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public void onPause() {
        if (audioManager != null && hasFocus) {
            audioManager.abandonAudioFocus(this);
            hasFocus = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss clears hasFocus. After a transient loss, onPause still abandons
        // focus.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            hasFocus = false;
        }
    }
}
