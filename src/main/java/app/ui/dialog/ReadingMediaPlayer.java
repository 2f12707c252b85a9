/*
 * Media player that reports the playback position to the server and to the local database whenever
 * it is paused, stopped or released.
 */
package app.ui.dialog;

import android.media.MediaPlayer;

import app.data.DbManager;
import app.data.LocalDbHelper;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

/**
 * 停止或暂停时上报播放进度的媒体播放器
 */
public class ReadingMediaPlayer extends MediaPlayer {

    private String lessonName;

    private String contentId;
    private String sourceId;
    private int contentType;

    /**
     * Reports only when a content id is set and the content type is 14. The position is cut to
     * whole seconds, so 125400 ms becomes 125, which is sent as text to the server and as a number
     * to the local row.
     */
    public void reportProgress() {

        if (MyUtil.isEmptyValue(contentId)) {
            return;
        }

        if (contentType != 14){
            return;
        }

        int sec = this.getCurrentPosition() / 1000;
        String progress = String.valueOf(sec);
        HttpUtil.updatePercent(this.contentId, sourceId,3,
                progress, false);

        LocalDbHelper.updateColumnReadProgress(DbManager.getInstance().getWritableDatabase(),
                this.contentId,this.sourceId,sec);
    }

    /**
     * 设置媒体信息
     */
    public void setMediaInfo(String sourceName, String lessonName, int classType ) {

        this.lessonName = lessonName;
        // The sourceName argument is what gets reported as the source id.
        this.sourceId = sourceName;

        this.contentType = classType;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public void pause() throws IllegalStateException {

        super.pause();
        reportProgress();
    }

    @Override
    public void release() {

        // Reporting comes before release because the position cannot be read afterwards.
        reportProgress();
        super.release();
    }

    @Override
    public void reset() {

        super.reset();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {

        super.seekTo(msec);
    }

    @Override
    public void start() throws IllegalStateException {

        super.start();
    }

    @Override
    public void stop() throws IllegalStateException {

        super.stop();
        reportProgress();
    }
}
