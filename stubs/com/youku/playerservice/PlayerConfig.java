// Stand-in for the Youku player SDK (PlayerConfig): the address to play is the video's own url (a local file path or an http url).

package com.youku.playerservice;

import com.youku.playerservice.data.VideoInfo;

public class PlayerConfig {
    public String getPlayUrl(VideoInfo videoInfo) {
        return videoInfo == null ? null : videoInfo.getPlayUrl();
    }
}
