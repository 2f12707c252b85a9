/*
 * Plays one video in a VideoView. initWidget reads the "vid" and "position" extras from the
 * launching intent, builds the stream URL and hands it to the view. The prepared listener then
 * hides the loading view, seeks and starts playback, and the error listener hides the loading view
 * and shows a toast. onPause pauses playback that is running.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Plays the video named by "vid" (from the viewpoint list) with the system player; the stream of
 * a vid comes from the server's video address.
 */
public class VideoPlayerActivity extends BaseSecondActivity {

    public static final String logTag = "--VideoPlayerActivity--";

    @BindView(id = R.id.video_player_view)
    public VideoView videoView;
    @BindView(id = R.id.video_player_loading)
    public View loadingView;

    /**
     * Set in initWidget from the "vid" extra; it holds either a bare id or a full URL.
     */
    public String vid;
    /** Where playback starts, in milliseconds. */
    public int startPosition;

    @Override
    public void setRootView() {
        // The parent's setup runs before this layout is set, and this layout holds the ids that
        // videoView and loadingView bind to.
        super.setRootView();
        setContentView(R.layout.video_player_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        vid = intent.getStringExtra("vid");
        // A missing extra gives 0, which the prepared listener reads as playing from the
        // beginning.
        startPosition = intent.getIntExtra("position", 0);
        // A null or empty vid ends the page before any listener or URI is set, and the return
        // keeps the rest from running on a finishing page.
        if (TextUtils.isEmpty(vid)) {
            MyUtil.showToastOnMain(getActivity(), "视频不存在");
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // When the media is ready, a startPosition of 42000 seeks to 42 s before start, while 0
        // skips the seek.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
                if (startPosition > 0) {
                    videoView.seekTo(startPosition);
                }
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                KJLoger.log(logTag, "播放出错：what = " + what + " extra = " + extra);
                loadingView.setVisibility(View.GONE);
                MyUtil.showToastOnMain(getActivity(), "视频播放失败");
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls a completion listener.
                return true;
            }
        });
        // A vid starting with "http" is used as it is; any other vid is appended to
        // VIDEO_PLAY_URL, so "abc" becomes VIDEO_PLAY_URL + "abc".
        String url = vid.startsWith("http") ? vid : ApiUrls.VIDEO_PLAY_URL + vid;
        KJLoger.log(logTag, "url = " + url);
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a video that is playing gets paused, and the null check guards against a view that
        // was never bound.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public String getPageName() {
        return "视频播放";
    }
}
