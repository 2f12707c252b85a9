package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

public class AudioModule implements Serializable {
    private List<Audio> audioList;

    public List<Audio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<Audio> audioList) {
        this.audioList = audioList;
    }
}
