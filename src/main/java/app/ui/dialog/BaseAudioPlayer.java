package app.ui.dialog;

import zenmemex.phonelawyer.allbean.Audio;

/**
 * What every audio player keeps: its media player, the audio it holds and its address, that audio's id (kept when
 * the audio itself is let go) and the id of the column (model) it was started from.
 */
public class BaseAudioPlayer {
    public Audio currentAudio;
    public String audioUrl;
    public long currentAudioId;
    public String parentModelId;

    public Audio getCurrentAudio() {
        return currentAudio;
    }

    /** Holds the audio with its address and id, so that the next prepare plays this audio. */
    public void setCurrentAudio(Audio currentAudio) {
        this.currentAudio = currentAudio;
        // A null audio keeps audioUrl and currentAudioId from the last one, so the id still
        // answers after the audio is let go.
        if (currentAudio != null) {
            audioUrl = currentAudio.getFileUrl();
            currentAudioId = currentAudio.getId();
        }
    }

    public long getCurrentAudioId() {
        return currentAudioId;
    }

    public void setCurrentAudioId(long currentAudioId) {
        // Changes only the id. currentAudio and audioUrl stay as they are.
        this.currentAudioId = currentAudioId;
    }

    public String getParentModelId() {
        return parentModelId;
    }

    public void setParentModelId(String parentModelId) {
        this.parentModelId = parentModelId;
    }

    /** The media player that plays the held audio; made when playing starts, let go on release. */
    public ReadingMediaPlayer mediaPlayer;
}
