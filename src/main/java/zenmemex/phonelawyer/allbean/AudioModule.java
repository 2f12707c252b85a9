package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * The audios that the player screen and the audio service hand over together.
 */
public class AudioModule implements Serializable {
    private List<Audio> audioList;

    public List<Audio> getAudioList() {
        return audioList;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show here too.
     */
    public void setAudioList(List<Audio> audioList) {
        this.audioList = audioList;
    }
}
