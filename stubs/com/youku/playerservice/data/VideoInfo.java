// Stand-in for the Youku player SDK (VideoInfo): one video to play: its id, its url (a local file path or an http url) and its length; no DRM, no subtitles.

package com.youku.playerservice.data;

public class VideoInfo {
    private final String videoId;
    private final String playUrl;
    private final int duration;
    private boolean hardwareDecode;

    public VideoInfo(String videoId, String playUrl, int duration) {
        this.videoId = videoId;
        this.playUrl = playUrl;
        this.duration = duration;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /** The length in ms known before the player has it. */
    public int getDuration() {
        return duration;
    }

    public DecodeConfig getDecodeConfig() {
        return null;
    }

    public String getDrmEncrypt() {
        return null;
    }

    public String getFirstSubtitleUrl() {
        return null;
    }

    public String getSecondSubtitleUrl() {
        return null;
    }

    public boolean isHardwareDecodeDisabled() {
        return false;
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }
}
