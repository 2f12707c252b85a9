// Stand-in for the Youku player SDK core (MediaPlayerProxy): plays a local file or an http url through android.media.MediaPlayer and reports its events through the listeners; ads, DRM, subtitles, CDN and live tuning are not there, so their settings are taken and do nothing.
package com.youku.uplayer;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * Wraps one android.media.MediaPlayer made with the object, whose looping is fixed by the
 * constructor argument. The constructor installs completion and info callbacks once; these fan out
 * to listeners kept in fields, so the matching setters only swap those fields. A buffering start
 * or end code reaches both loading listeners before the general info listener, and the info
 * callback always returns true. The prepared listener is wrapped so that it receives this proxy;
 * the size, error, buffering and seek listeners go to the MediaPlayer directly.
 */
public class MediaPlayerProxy {
    private final MediaPlayer player = new MediaPlayer();
    private boolean released;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnRealVideoCompletionListener realVideoCompletionListener;
    private OnInfoListener infoListener;
    private OnLoadingStatusListener loadingStatusListener;
    private OnLoadingStatusListenerNoTrack loadingStatusListenerNoTrack;

    public MediaPlayerProxy(boolean loopPlay) {
        player.setLooping(loopPlay);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
                if (realVideoCompletionListener != null) {
                    realVideoCompletionListener.onRealVideoCompletion();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (loadingStatusListener != null) {
                        loadingStatusListener.onStartLoading();
                    }
                    if (loadingStatusListenerNoTrack != null) {
                        loadingStatusListenerNoTrack.onStartLoading();
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (loadingStatusListener != null) {
                        loadingStatusListener.onEndLoading();
                    }
                    if (loadingStatusListenerNoTrack != null) {
                        loadingStatusListenerNoTrack.onEndLoading();
                    }
                }
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return true;
            }
        });
    }

    /** This core is android.media.MediaPlayer, never the Youku uplayer. */
    public static boolean isUplayerSupported() {
        return false;
    }

    public boolean isUsingUMediaplayer() {
        return false;
    }

    public boolean isReleased() {
        return released;
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        released = true;
        player.release();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    /** Plays another address from its start: the player is reset and prepared again. */
    public void switchDataSource(String primaryUrl, String secondaryUrl) throws IOException {
        player.reset();
        player.setDataSource(primaryUrl);
        player.prepareAsync();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setTextureViewSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /** 0 mutes, any other value plays the sound. */
    public void enableVoice(int voice) {
        float volume = voice == 0 ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    public double getAvgVideoBitrate() {
        return 0;
    }

    public double getVideoFrameRate() {
        return 0;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(MediaPlayerProxy.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnRealVideoCompletionListener(OnRealVideoCompletionListener listener) {
        realVideoCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnLodingStatusListener(OnLoadingStatusListener listener) {
        loadingStatusListener = listener;
    }

    public void setmOnLodingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack listener) {
        loadingStatusListenerNoTrack = listener;
    }

    // The real start and the position are reported by BaseMediaPlayer itself when the core is not the uplayer.
    public void setOnRealVideoStartListener(OnRealVideoStartListener listener) {
    }

    public void setOnCurrentPositionUpdateListener(OnCurrentPositionUpdateListener listener) {
    }

    // Events that android.media.MediaPlayer does not have: nothing fires them.
    public void setOnScreenShotFinishListener(OnScreenShotFinishListener listener) {
    }

    public void setOnCombineVideoListener(OnCombineVideoListener listener) {
    }

    public void setOnADPlayListener(OnADPlayListener listener) {
    }

    public void setOnPostADPlayListener(OnPostADPlayListener listener) {
    }

    public void setOnMidADPlayListener(OnMidADPlayListener listener) {
    }

    public void setOnNetworkErrorListener(OnNetworkErrorListener listener) {
    }

    public void setOnADCountListener(OnADCountListener listener) {
    }

    public void setOnNetworkSpeedListener(OnNetworkSpeedListener listener) {
    }

    public void setOnNetworkSpeedPerMinute(OnNetworkSpeedPerMinute listener) {
    }

    public void setOnBufferPercentUpdateListener(OnBufferPercentUpdateListener listener) {
    }

    public void setOnIsInitialListener(OnIsInitialListener listener) {
    }

    public void setOnVideoIndexUpdateListener(OnVideoIndexUpdateListener listener) {
    }

    public void setOnVideoCurrentIndexUpdateListener(OnVideoCurrentIndexUpdateListener listener) {
    }

    public void setOnCdnSwitchListener(OnCdnSwitchListener listener) {
    }

    public void setOnVideoRealIpUpdateListener(OnVideoRealIpUpdateListener listener) {
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
    }

    public void setOnPreLoadPlayListener(OnPreLoadPlayListener listener) {
    }

    public void setOnHwDecodeErrorListener(OnHwDecodeErrorListener listener) {
    }

    public void setOnConnectDelayListener(OnConnectDelayListener listener) {
    }

    public void setOnHttp302DelayListener(OnHttp302DelayListener listener) {
    }

    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
    }

    public void setOnDropVideoFramesListener(OnDropVideoFramesListener listener) {
    }

    public void setmOnNativeShotDownListener(OnNativeShotDownListener listener) {
    }

    public void setOnCpuUsageListener(OnCpuUsageListener listener) {
    }

    public void setOnSliceUpdateListener(OnSliceUpdateListener listener) {
    }

    public void setOnSubtitleListener(OnSubtitleListener listener) {
    }

    // Settings of the Youku core that android.media.MediaPlayer does not have: taken, doing nothing.
    public void setPositionFrequency(String frequency) {
    }

    public void setPlayerTimeoutProperty(Map<Integer, String> property) {
    }

    public void setUseAliPlayer(boolean use) {
    }

    public void setPursueVideoFrameType(int type) {
    }

    public void setLiveBufferProperty(String beforePlay, String playing) {
    }

    public void setStremType(int streamType) {
    }

    public void setSubtitleNativeRender(boolean nativeRender) {
    }

    public void setFirstSubtitleUrl(String url) {
    }

    public void setSecondSubtitleUrl(String url) {
    }

    public void setPropertyMap(Map<Integer, String> properties) {
    }

    public void setProperty(int key, String value) {
    }

    public void setCopyright_key_client(String key) {
    }

    public void setHLS(boolean hls) {
    }

    public void setDRM(boolean drm) {
    }

    public void setHardwareDecode(boolean hardwareDecode) {
    }

    public void setVideoRendCutMode(int cutMode, float cutStart, float cutEnd) {
    }

    public void setLaifengTSMode(boolean tsMode) {
    }

    public void setIsLoopPlay(boolean loopPlay) {
    }

    public void changeVideoSize(int height, int width) {
    }

    public void closePreloadDataSource(int id) {
    }

    // No ads are played.
    public void addPostADUrl(String url, double duration, int position) {
    }

    public void playPostAD() {
    }

    public void setMidADDataSource(String url) {
    }

    public void prepareMidAD() {
    }
}
