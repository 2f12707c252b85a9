/*
 * Holds one playback report from a page: current time, rate, paused and click state, the audio's
 * aid and pid, and its title, source, cover and duration. Only pid has a setter, so it is the one
 * field code can rewrite once the object is filled.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * Playback state that a web page reports: the audio, its position and rate, and whether it is paused.
 */
public class AudioSyncInfo implements Serializable {
    private int currentTime;
    private boolean clickState;
    private int playbackRate;
    private boolean paused;
    private int aid;
    private String pid;
    /**
     * Kept as text, unlike the int currentTime, so any comparison needs parsing first.
     */
    private String duration;
    private String title;
    private String src;
    private String cover;

    public int getCurrentTime() {
        return currentTime;
    }

    public boolean isClickState() {
        return clickState;
    }

    public int getPlaybackRate() {
        return playbackRate;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getAid() {
        return aid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getSrc() {
        return src;
    }

    public String getCover() {
        return cover;
    }
}
