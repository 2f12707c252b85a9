/*
 * Runs a MediaPlayerProxy playback core on a dedicated player thread. Public calls such as start,
 * pause, seekTo, stop, release and switchDataSource post numbered messages to handler, and
 * handleMessage sends each code to its internal method. Playback moves through the STATE values
 * held in state, while pendingState and pendingSeekPosition keep a pause or seek asked for before
 * the core is ready; onPrepared or internalPrepareSurface consumes them. A first start runs
 * internalPlay, internalReset and internalStart, then message 8 fetches the URL from PlayerConfig
 * and message 6 builds and configures the proxy and calls prepareAsync. After start, message 1
 * repeats every second to poll the position, count stalls and report them to the timeout listener,
 * with error, stall and stop notices posted to the main thread. SurfaceView and TextureView
 * callbacks pass the current display target to the proxy, and release tears down the core and
 * quits the player thread unless a new start arrived meanwhile.
 */
package com.youku.playerservice.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.youku.common.log.Logger;
import com.youku.nativeplayer.NativePlayerConfig;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.PlayerTrace;
import com.youku.playerservice.PlayerStatusListener;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.statistics.PlayerStatistics;
import com.youku.playerservice.util.ExceptionUtil;
import com.youku.playerservice.util.PlayerLog;
import com.youku.playerservice.view.CacheTextureView;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnADCountListener;
import com.youku.uplayer.OnADPlayListener;
import com.youku.uplayer.OnBufferPercentUpdateListener;
import com.youku.uplayer.OnCdnSwitchListener;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnConnectDelayListener;
import com.youku.uplayer.OnCpuUsageListener;
import com.youku.uplayer.OnCurrentPositionUpdateListener;
import com.youku.uplayer.OnDropVideoFramesListener;
import com.youku.uplayer.OnHttp302DelayListener;
import com.youku.uplayer.OnHwDecodeErrorListener;
import com.youku.uplayer.OnInfoListener;
import com.youku.uplayer.OnIsInitialListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnLoadingStatusListenerNoTrack;
import com.youku.uplayer.OnMidADPlayListener;
import com.youku.uplayer.OnNativeShotDownListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnNetworkSpeedListener;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnPostADPlayListener;
import com.youku.uplayer.OnPreLoadPlayListener;
import com.youku.uplayer.OnPreparedListener;
import com.youku.uplayer.OnQualityChangeListener;
import com.youku.uplayer.OnRealVideoCompletionListener;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.uplayer.OnSeekListener;
import com.youku.uplayer.OnSliceUpdateListener;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnTimeoutListener;
import com.youku.uplayer.OnUplayerPreparedListener;
import com.youku.uplayer.OnVideoCurrentIndexUpdateListener;
import com.youku.uplayer.OnVideoIndexUpdateListener;
import com.youku.uplayer.OnVideoRealIpUpdateListener;

import java.util.Map;

/**
 * 播放器基类
 */
public class BaseMediaPlayer implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    static final String TAG = LogTag.TAG_PLAYER;
    /**
     * Handler on the player thread's looper. prepareLooper creates it and internalRelease sets it
     * to null when that thread quits, so most callers check it for null before posting; volatile
     * because public methods called from other threads read it.
     */
    protected volatile Handler handler;

    /**
     * Asked for the render type in the texture callbacks and for whether hardware decoding is
     * enabled. It is dereferenced without a null check, so setPlayerStatusListener must run before
     * those paths.
     */
    private PlayerStatusListener errorListener;


    /**
     * True while no player thread exists; prepareLooper clears it when it builds one, and
     * internalRelease sets it again after quitting that thread.
     */
    private boolean newLooperAllowed = true;

    /**
     * Set by prepareLooper when start arrives while a release is queued or running;
     * internalRelease then keeps the thread and handler alive and clears the flag.
     */
    private boolean cancelQuitLooper = false;

    private OnCdnSwitchListener cdnSwitchListener;

    /**
     * 当前播放进度
     */
    protected int currentPosition = 0;

    /**
     * Mirror of state that is written only for seeks, for prepare start and on release; the
     * control logic branches on state, not on this field.
     */
    protected volatile STATE currentState;
    /**
     * 当前数据源
     */
    public VideoInfo dataSource;
    /**
     * 上次进度
     */
    protected int lastPosition = 0;
    /**
     * The playback core. preparePlayerStart creates it lazily and internalRelease sets it to null,
     * so public queries check for null: it is absent before the first prepare and after release.
     */
    public volatile MediaPlayerProxy mediaPlayerProxy = null;
    /**
     * 目标播放器状态
     */
    protected volatile STATE pendingState;
    /**
     * 视频播放界面
     */
    protected SurfaceHolder surfaceHolder = null;

    /**
     * Surface wrapped around the TextureView's SurfaceTexture. preparePlayerStart prefers it over
     * surfaceHolder when both are set, while internalPrepareSurface tries surfaceHolder first.
     */
    private Surface surface;

    /**
     * Checked for CacheTextureView to decide whether the SurfaceTexture is handed to the view, and
     * whether it is kept when destroyed.
     */
    private TextureView textureView;


    /**
     * Receives the width and height from every surfaceChanged callback.
     */
    protected SurfaceSizeListener surfaceSizeListener;

    /**
     * 播放器实际状态
     */
    protected volatile STATE state;

    /**
     * 播放进度连续未前进的次数
     */
    protected int stuckCount = 0;

    /**
     * Posts error, stall and stop notifications to the UI thread, so those listeners run there
     * rather than on the player thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread handlerThread;
    /**
     * When at least 100, it is passed to the core multiplied by 1000 as a string; for example, 200
     * becomes "200000".
     */
    private int positionFrequency;
    protected PositionListener positionListener;

    protected int videoHeight = 0;
    protected int videoWidth = 0;

    /**
     * True while internalRelease is tearing the core down. getDuration then answers from the data
     * source, and prepareLooper treats it like a queued release.
     */
    private boolean quitting = false;

    /**
     * 播放器错误次数
     */
    protected int errorCount = 0;

    private double postADDuration;
    private String pendingMidADUrl = null;
    private String postADUrl = null;
    private int postADPosition;

    private int streamType;

    private PlayerConfig playerConfig;
    /**
     * Selects the shorter 20-tick position interval and the HLS callback of positionListener; it
     * is also passed to the core unless loop play is on.
     */
    private boolean isHls;

    private boolean isDrm;
    private boolean skipUPlayerCheck;
    private boolean fastStart;
    int frameCount = 0;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    protected MediaPlayer.OnErrorListener externalErrorListener;

    OnLoadingStatusListener loadingStatusListener;
    private OnBufferPercentUpdateListener bufferPercentUpdateListener;

    private PlayerStatistics statisticsListener;

    /**
     * Set by setPlayMode 2 or 3 and passed to setIsLoopPlay both before and after prepareAsync.
     */
    private boolean playingAfterSeek;
    OnTimeoutListener timeoutListener;
    private OnSliceUpdateListener sliceUpdateListener;

    private OnQualityChangeListener qualityChangeListener;
    /**
     * Seek target saved while the core is not ready, consumed by onPrepared or
     * internalPrepareSurface. Those treat 0 as no seek, so a seek to position 0 made before
     * prepare is not replayed.
     */
    protected int pendingSeekPosition = 0;

    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    /**
     * Called on the player thread for forward steps of at most 2000 ms made outside seeks.
     */
    OnCurrentPositionUpdateListener currentPositionUpdateListener;
    OnUplayerPreparedListener uplayerPreparedListener;
    private OnVideoIndexUpdateListener videoIndexUpdateListener;
    private OnVideoCurrentIndexUpdateListener videoCurrentIndexUpdateListener;
    private OnLoadingStatusListenerNoTrack loadingStatusListenerNoTrack;
    private OnHttp302DelayListener http302DelayListener;
    private OnConnectDelayListener connectDelayListener;
    private OnSubtitleListener subtitleListener;
    private Map<Integer, String> propertyMap;
    private OnCpuUsageListener cpuUsageListener;
    private OnPreLoadPlayListener preLoadPlayListener;
    private OnDropVideoFramesListener dropVideoFramesListener;
    private Map<Integer, String> playerTimeoutProperty;
    private boolean usingHardwareDecode;
    private OnHwDecodeErrorListener hwDecodeErrorListener;
    private String firstSubtitleFontUrl;
    private String secondSubtitleFontUrl;
    /**
     * Set on the caller thread before message 4 is queued, so onPrepared can honour a pause that
     * arrives during prepare; internalStart and onPrepared clear it.
     */
    private boolean pauseRequested;
    MediaPlayer.OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    /**
     * -1 means no preload is open; otherwise internalStop and internalRelease close that preload
     * on the core and reset the id.
     */
    int preloadDataSourceId = -1;
    private OnNativeShotDownListener nativeShotDownListener;
    private boolean loopPlay = false;

    private OnScreenShotFinishListener screenShotFinishListener;
    private OnCombineVideoListener combineVideoListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnRealVideoCompletionListener realVideoCompletionListener;

    private OnADPlayListener adPlayListener;
    private OnPostADPlayListener postADPlayListener;
    private OnMidADPlayListener midADPlayListener;
    private OnNetworkErrorListener networkErrorListener;
    private OnADCountListener adCountListener;
    private OnNetworkSpeedListener networkSpeedListener;
    private OnNetworkSpeedPerMinute networkSpeedPerMinuteListener;
    /**
     * bindPlayerListeners installs these internal callbacks, rather than the matching external
     * listeners, for seek completion, prepared, error, loading, real start and position events.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteCallback = new SeekCompleteCallback(this);
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private OnIsInitialListener isInitialListener;
    OnRealVideoStartListener realVideoStartListener;
    private OnSeekListener seekListener;
    private OnVideoRealIpUpdateListener videoRealIpUpdateListener;

    /**
     * Set true by internalReset right after it starts the prepare chain; while it is true,
     * internalPlay resumes instead of preparing again.
     */
    protected boolean released = false;
    private OnPreparedListener preparedCallback = new PreparedCallback(this);
    private MediaPlayer.OnErrorListener errorCallback = new ErrorCallback(this);
    private OnLoadingStatusListener loadingStatusCallback = new LoadingStatusCallback(this);
    private OnRealVideoStartListener realVideoStartCallback = new RealVideoStartCallback(this);
    private OnCurrentPositionUpdateListener positionUpdateCallback = new PositionUpdateCallback(this);
    /**
     * Counts internalUpdatePosition runs, about one per second. When it reaches
     * positionCallbackInterval (60, or 20 for HLS once a data source is set) it goes back to 0 and
     * positionListener fires.
     */
    private int positionTicks = 0;
    private int positionCallbackInterval = 60;

    /**
     * 音轨
     */
    private int bufferTimeRate = 1;
    /**
     * -1 leaves the core's default; 1 turns TS mode on and any other value turns it off. release
     * puts it back to -1.
     */
    private int laifengTsMode = -1;
    /**
     * -1 means not set, so the core is not told; release puts it back to -1.
     */
    private int pursueVideoFrameType = -1;
    /**
     * setLiveBufferProperty is called only when both live buffer strings are non-empty; release
     * empties them.
     */
    private String liveBufferTimeBeforePlay = "";
    private String liveBufferTimePlaying = "";

    /**
     * 存储裁剪模式
     */
    VideoRendCutMode videoRendCutMode = new VideoRendCutMode();

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.debug(TAG, "onSurfaceTextureAvailable");
        PlayerLog.record("onSurfaceTextureAvailable:surface" + surface.toString());

        // With render type 2 and a CacheTextureView, the SurfaceTexture is also handed to the
        // view; onSurfaceTextureDestroyed returns false in that same case, so the texture is not
        // released.
        if (errorListener.getRenderType() == 2) {
            if (textureView instanceof CacheTextureView) {
                ((CacheTextureView) textureView).setCacheSurfaceTexture(surface);
            }
        }

        // A new Surface is made on each availability. A live core gets it now; otherwise
        // preparePlayerStart or internalPrepareSurface picks it up later.
        this.surface = new Surface(surface);
        if (mediaPlayerProxy != null && !mediaPlayerProxy.isReleased()) {
            mediaPlayerProxy.setTextureViewSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.debug(TAG, "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
    }

    /**
     * A SurfaceTexture cached by a CacheTextureView is kept (false); otherwise the wrapping Surface
     * is released here and the view releases the SurfaceTexture (true).
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.debug(TAG, "onSurfaceTextureDestroyed");
        PlayerLog.record("onSurfaceTextureDestroyed:surface" + surface.toString());

        if (errorListener.getRenderType() == 2 && textureView instanceof CacheTextureView) {
            return false;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setStatisticsListener(PlayerStatistics l) {
        statisticsListener = l;
    }

    /**
     * 设置数据源
     *
     * @param dataSource 视频源信息
     */
    public void setDataSource(VideoInfo dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 外部设置参数
     */
    public void setPlayerFlags(boolean isHls, boolean isDrm, boolean skipUPlayerCheck, boolean useAdvancedPlayer,
            boolean fastStart) {
        this.isHls = isHls;
        this.isDrm = isDrm;
        this.skipUPlayerCheck = skipUPlayerCheck;

        // Also written to the static NativePlayerConfig field, so the setting reaches code that
        // reads it from there rather than from this instance.
        NativePlayerConfig.skipUPlayerCheck = this.skipUPlayerCheck;
        this.fastStart = fastStart;
    }

    public void setPlayerFlagsAndStreamType(boolean isHls, boolean isDrm, boolean skipUPlayerCheck,
            boolean useAdvancedPlayer, boolean fastStart, int streamType) {
        this.setPlayerFlags(isHls, isDrm, skipUPlayerCheck, useAdvancedPlayer, fastStart);
        // streamType is applied only when preparePlayerStart builds a new proxy.
        this.streamType = streamType;
    }

    /**
     * internalStart treats PREPARED, PAUSE and SEEK_TO as startable. PREPARE spans both the URL
     * fetch and the core's own prepare.
     */
    protected enum STATE {
        PREPARE, PREPARED, PLAY, PAUSE, STOP, IDLE, SEEK_TO
    }

    /**
     * 执行播放器seek
     *
     * @param position
     */
    protected void internalSeekTo(int position) {
        try {
            // In PLAY or PAUSE the core seeks directly, and both state fields move to SEEK_TO.
            if (state == STATE.PLAY || state == STATE.PAUSE) {
                PlayerLog.record("internalSeekTo");
                mediaPlayerProxy.seekTo(position);
                state = STATE.SEEK_TO;
                currentState = STATE.SEEK_TO;
            } else if (state == STATE.IDLE || state == STATE.STOP) {
                PlayerLog.record("internalSeekTo  STATE.IDLE");
                // The position is kept for onPrepared, which consumes it once the prepare started
                // by internalStart completes.
                internalStart();
                // Assigning after internalStart works because in IDLE or STOP it only queues
                // message 8; the prepare runs later on this same thread.
                pendingSeekPosition = position;
            } else if (state == STATE.PREPARE) {
                // A prepare is in flight, so only the stored target is replaced and the last seek
                // wins.
                pendingSeekPosition = position;
            } else if (state == STATE.SEEK_TO) {
                // Seeking again while a seek is still pending redirects the core to the new target
                // straight away.
                mediaPlayerProxy.seekTo(position);
                state = STATE.SEEK_TO;
                currentState = STATE.SEEK_TO;
            }
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }
    }

    /**
     * 读取内核当前播放位置，失败时返回0
     */
    protected int internalGetCurrentPosition() {
        if (mediaPlayerProxy == null) {
            return 0;
        }
        try {
            return mediaPlayerProxy.getCurrentPosition();
        } catch (Exception e) {
            Logger.printException(TAG, e);
            return 0;
        }
    }

    /**
     * 重置播放器为IDLE
     */
    protected void internalReset() {
        // Forcing IDLE makes internalStart take its prepare branch (state PREPARE, message 8)
        // instead of resuming a core.
        state = STATE.IDLE;
        internalStart();
        // Marks the prepare chain as started, so the next internalPlay resumes rather than
        // preparing again.
        released = true;
    }

    /**
     * 设置渲染界面后继续 seek、暂停或开始播放
     */
    protected void internalPrepareSurface() {
        PlayerLog.record("internalPrepareSurface");
        Logger.debug(TAG, "BaseMediaPlayer internalPrepareSurface mSurfaceHolder " + surfaceHolder);
        // With no display target, message 9 queues this method again at once, so it repeats on the
        // player thread until a surface callback supplies one.
        if (surfaceHolder == null && surface == null) {
            handler.sendEmptyMessage(9);
        } else {
            if (surfaceHolder != null) {
                mediaPlayerProxy.setDisplay(surfaceHolder);
            } else if (surface != null) {
                mediaPlayerProxy.setTextureViewSurface(surface);
            }
            // Resolves pending work the same way onPrepared does: a pending seek first starts the
            // core when uplayer is supported, then seeks from SEEK_TO; otherwise a pending pause
            // is applied, or play begins.
            if (pendingSeekPosition > 0) {
                if (MediaPlayerProxy.isUplayerSupported()) {
                    mediaPlayerProxy.start();
                }
                state = STATE.SEEK_TO;
                mediaPlayerProxy.seekTo(pendingSeekPosition);
                pendingSeekPosition = 0;
            } else if (pendingState == STATE.PAUSE) {
                state = STATE.PAUSE;
                pendingState = null;
            } else {
                PlayerLog.record("internalPrepareSurface play");
                internalStart();
            }
        }
    }

    /**
     * 播放器准备完成
     *
     * @param mp
     */
    protected void onPrepared(MediaPlayerProxy mp) {
        PlayerLog.record("onPrepared ");
        PlayerTrace.mark("onPrepared");
        // Adopts the proxy passed by the prepared callback as the current core.
        mediaPlayerProxy = mp;
        // A pause requested during prepare wins over any pending seek or pending state, and those
        // stay set for a later pass.
        if (pauseRequested) {
            pause();
        } else {
            state = STATE.PREPARED;
            // On uplayer-capable builds the core is started before the queued seek; state goes to
            // SEEK_TO so a later internalStart moves it to PLAY.
            if (pendingSeekPosition > 0) {
                if (MediaPlayerProxy.isUplayerSupported()) {
                    mediaPlayerProxy.start();
                }
                state = STATE.SEEK_TO;
                mediaPlayerProxy.seekTo(pendingSeekPosition);
                pendingSeekPosition = 0;
            } else if (pendingState == STATE.PAUSE) {
                state = STATE.PAUSE;
                pendingState = null;
            } else {
                // Message 0 runs internalPlay. With released already true and state PREPARED, that
                // calls internalStart, which starts the core.
                handler.sendEmptyMessage(0);
                // Real-video-start is reported here, right after play is queued, only when the
                // core is not UMediaPlayer.
                if (!isUsingUMediaPlayer2() && realVideoStartListener != null) {
                    realVideoStartListener.onRealVideoStart();
                }
            }
        }
        // Cleared after every branch, including after pause() has already queued message 4.
        pauseRequested = false;
    }

    private boolean isUsingUMediaPlayer2() {
        return mediaPlayerProxy != null && mediaPlayerProxy.isUsingUMediaplayer();
    }

    /**
     * 处理播放器错误，始终返回 true
     *
     * @param mp
     * @param what
     * @param extra
     * @return
     */
    protected boolean handleError(MediaPlayer mp, int what, int extra) {
        errorCount++;
        // The player argument is not used; null is passed on, with the error delivered on the main
        // thread.
        postError(null, what, extra);
        return true;
    }

    /**
     * 实际播放器执行pause
     */
    protected void internalPause() {
        Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer internalPause,mCurrentPlayer=" + mediaPlayerProxy);
        try {
            PlayerLog.record("internalPause");
            if (mediaPlayerProxy != null) {
                mediaPlayerProxy.pause();
            }
            // State becomes PAUSE even when there is no core yet.
            state = STATE.PAUSE;
        } catch (Exception e) {
        }
    }

    private String getDataSourceUrl() {
        // Leaves the choice of URL to PlayerConfig, so playerConfig must be set before message 8
        // runs.
        return playerConfig.getPlayUrl(dataSource);
    }

    /**
     * onError
     */
    protected void postPrepareError() {
        mainHandler.post(new Runnable() {

            public void run() {
                // The do/while(false) lets break skip the report. If state has reached PREPARED by
                // the time this runs on the main thread, the failure is ignored; otherwise
                // MEDIA_ERROR_UNKNOWN with extra 1 goes through handleError.
                do {
                    if (state == STATE.PREPARED) {
                        break;
                    }
                    handleError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
                } while (false);
            }
        });
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    public boolean isLoopPlay() {
        return this.loopPlay;
    }

    protected void preparePlayerStart(String videoPath) {
        PlayerTrace.mark("preparePlayerStart");
        Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer");
        if (statisticsListener != null) {
            statisticsListener.onPrepareStart();
        }

        // The proxy is built and configured only once; later prepares reuse it with its listeners
        // and settings, and only the per-source steps below are applied again. Listeners set after
        // this point reach the core only if bindPlayerListeners runs again.
        if (mediaPlayerProxy == null) {
            mediaPlayerProxy = new MediaPlayerProxy(loopPlay);
            bindPlayerListeners(mediaPlayerProxy);
            if (positionFrequency >= 100) {
                mediaPlayerProxy.setPositionFrequency(String.valueOf(positionFrequency * 1000));
            }
            mediaPlayerProxy.setPlayerTimeoutProperty(playerTimeoutProperty);
            mediaPlayerProxy.setUseAliPlayer(true);
            if (pursueVideoFrameType != -1) {
                mediaPlayerProxy.setPursueVideoFrameType(pursueVideoFrameType);
            }
            Logger.debug(LogTag.TAG_PLAYER, "preparePlayer ---> buffertime_before_play :"
                    + liveBufferTimeBeforePlay + " / buffertime_playing :"
                    + liveBufferTimePlaying);
            // Either live buffer string being empty skips the call.
            if (mediaPlayerProxy != null && !TextUtils.isEmpty(liveBufferTimeBeforePlay) && !TextUtils.isEmpty(liveBufferTimePlaying)) {
                mediaPlayerProxy.setLiveBufferProperty(liveBufferTimeBeforePlay, liveBufferTimePlaying);
            }
            mediaPlayerProxy.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayerProxy.setScreenOnWhilePlaying(true);
            mediaPlayerProxy.setStremType(streamType);
        }

        // Native subtitle rendering needs a first subtitle URL and both font URLs, which go into
        // propertyMap under keys 16 and 17; in every other case native rendering is turned off.
        if (dataSource.getFirstSubtitleUrl() != null) {
            // 两个字体参数都有时使用内核字幕渲染
            if (firstSubtitleFontUrl != null && secondSubtitleFontUrl != null) {
                mediaPlayerProxy.setSubtitleNativeRender(true);
                propertyMap.put(16, firstSubtitleFontUrl);
                propertyMap.put(17, secondSubtitleFontUrl);
            } else {
                mediaPlayerProxy.setSubtitleNativeRender(false);
            }
            mediaPlayerProxy.setFirstSubtitleUrl(dataSource.getFirstSubtitleUrl());
        }else {
            mediaPlayerProxy.setSubtitleNativeRender(false);
        }

        if (dataSource.getSecondSubtitleUrl() != null) {
            mediaPlayerProxy.setSecondSubtitleUrl(dataSource.getSecondSubtitleUrl());
        }
        // propertyMap is handed to the core on every prepare, including any font entries added
        // just above.
        mediaPlayerProxy.setPropertyMap(propertyMap);


        mediaPlayerProxy.enableVoice(bufferTimeRate);

        // A non-empty DRM key is passed to the core, and the log line masks its value.
        if (dataSource != null && dataSource.getDrmEncrypt() != null) {
            String drmEncrypt = dataSource.getDrmEncrypt();
            Logger.debug("drm", "传给播放器内核层的drmEncrpt:***");
            if (!TextUtils.isEmpty(drmEncrypt)) {
                mediaPlayerProxy.setCopyright_key_client(drmEncrypt);
            }
        }
        try {
            // A null or empty path ends the prepare with error 1006/28001 on the main thread.
            // state stays PREPARE and prepareAsync does not run.
            if (TextUtils.isEmpty(videoPath)) {
                Logger.error(LogTag.TAG_PLAYER, "设置播放地址--> null");
                PlayerLog.record("设置播放地址--> null");
                postError(null, 1006, 28001);
                return;
            } else {
                // CRLF pairs become LF before the path reaches the core and the logs.
                videoPath = videoPath.replaceAll("\r\n", "\n");
                Logger.debug(LogTag.TAG_PLAYER, "设置播放地址-->" + videoPath);
                PlayerLog.record("设置播放地址-->" + videoPath);
            }
            // With loop play on, the HLS and DRM flags are not passed.
            if (!loopPlay) {
                mediaPlayerProxy.setHLS(isHls);
                mediaPlayerProxy.setDRM(isDrm);
            }
            updateHardwareDecode();
            Logger.debug(LogTag.TAG_PLAYER, "usingHardwareDecode:" + usingHardwareDecode);
            Logger.debug(LogTag.TAG_PLAYER, "preparePlayer ---> mPursueType :" + pursueVideoFrameType);
            Logger.debug(LogTag.TAG_PLAYER, "setMidADDataSource" + pendingMidADUrl);
            // A pending mid-ad source is set before the main source, then prepared right after
            // prepareAsync and cleared.
            if (pendingMidADUrl != null) {
                setMidADDataSource(pendingMidADUrl);
            }
            mediaPlayerProxy.setDataSource(videoPath);
            if (videoRendCutMode != null && videoRendCutMode.cutMode != -1) {
                mediaPlayerProxy.setVideoRendCutMode(videoRendCutMode.cutMode, videoRendCutMode.cutStart, videoRendCutMode.cutEnd);
            }
            if (laifengTsMode != -1) {
                mediaPlayerProxy.setLaifengTSMode(laifengTsMode == 1);
            }
            //播放模式
            if (playingAfterSeek) {
                mediaPlayerProxy.setIsLoopPlay(playingAfterSeek);
            }
            addPostADUrl();
            if (statisticsListener != null) {
                statisticsListener.onPrepareAsync();
            }
            // surface wins over surfaceHolder here. If neither exists yet, the surface callbacks
            // attach one later while the core is live.
            if (surface != null) {
                mediaPlayerProxy.setTextureViewSurface(surface);
            } else if (surfaceHolder != null) {
                mediaPlayerProxy.setDisplay(surfaceHolder);
            }
            mediaPlayerProxy.prepareAsync();
            if (playingAfterSeek) {
                mediaPlayerProxy.setIsLoopPlay(playingAfterSeek);
            }

            if (pendingMidADUrl != null) {
                prepareMidAD();
                pendingMidADUrl = null;
            }
            // currentState records PREPARE only after prepareAsync returns without throwing.
            currentState = STATE.PREPARE;
            PlayerTrace.mark("preparePlayerDone");
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            PlayerLog.record("MEDIA_ERROR_UNKNOWN:" + Log.getStackTraceString(e));
            postPrepareError();
        }
        Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer done");
    }

    private void addPostADUrl() {
        // Only a non-empty URL is added. release resets it to an empty string, so it is not
        // carried into the next video.
        if (!TextUtils.isEmpty(postADUrl)) {
            try {
                mediaPlayerProxy.addPostADUrl(postADUrl, postADDuration, postADPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void handleMessage(Message msg) {
        // Message codes: 0 play, 1 position poll, 2 release, 3 seek to arg1, 4 pause, 5 stop, 6
        // prepare with the URL in obj, 7 source switch, 8 URL fetch, 9 surface attach; other codes
        // are ignored.
        switch (msg.what) {
            case 0:
                internalPlay();
                break;
            case 1:
                internalUpdatePosition();
                break;
            case 2:
                internalRelease();
                break;
            case 3:
                internalSeekTo(msg.arg1);
                break;
            case 4:
                internalPause();
                break;
            case 5:
                internalStop();
                break;
            case 6:
                preparePlayerStart((String) msg.obj);
                break;
            case 7:
                internalSwitchDataSource(((SwitchDataSourceMessage) msg.obj).primaryUrl,
                        ((SwitchDataSourceMessage) msg.obj).secondaryUrl);
                break;
            case 8:
                internalGetUrl();
                break;
            case 9:
                internalPrepareSurface();
                break;
        }
    }

    /**
     * 获取url并设置
     */
    private void internalGetUrl() {
        Logger.error(TAG, "BaseMediaPlayer internalGetUrl");
        String videoPath = getDataSourceUrl();
        PlayerLog.record("getDataSource ");
        if (handler != null) {
            // If a release or stop is already queued, the prepare is dropped, so a player being
            // torn down is not prepared again.
            if (handler.hasMessages(2) || handler.hasMessages(5)) {
                Logger.error(TAG, "mHandler has release message, return");
            } else {
                handler.sendMessage(handler.obtainMessage(6, videoPath));
            }
        }
    }

    /**
     * update video progress
     */
    private void internalUpdatePosition() {
        // Runs once per second through message 1. Every exit path queues message 1 again except
        // the stall-stop branch.
        positionTicks++;

        if (dataSource != null) {
            // At one tick per second this gives 60 ticks, or 20 for HLS; the interval is
            // recomputed only when a data source is set.
            positionCallbackInterval = isHls ? 20 : 60;
        }

        if (positionTicks >= positionCallbackInterval) {
            positionTicks = 0;

            if (positionListener != null) {
                if (isHls) {
                    positionListener.onHlsIntervalReached();
                } else {
                    positionListener.onIntervalReached();
                }
            }
        }

        Logger.verbose(TAG, "onCurrentPositionUpdate:" + getCurrentPosition() + " mCurrentPosition:" + currentPosition);

        // With the UMediaPlayer core in use and the uplayer check not skipped, polling only
        // advances the tick counter; position reads and stall detection are skipped.
        if (!skipUPlayerCheck && isUsingUMediaPlayer2()) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return;
        }

        // A pause, whether in place or pending, resets the stall count, so pausing is not counted
        // as stalling.
        if (state == STATE.PAUSE || pendingState == STATE.PAUSE) {
            stuckCount = 0;
            postCurrentPositionUpdate();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return;
        }

        try {
            // The core is read only while playing or seeking; in other states currentPosition
            // keeps its last value.
            if (state == STATE.PLAY || state == STATE.SEEK_TO) {
                currentPosition = internalGetCurrentPosition();
            }
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }

        // IDLE skips stall counting entirely.
        if (state == STATE.IDLE && handler != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
            return;
        }

        if (state != STATE.IDLE && currentPosition > lastPosition) {
            stuckCount = 0;
            postCurrentPositionUpdate();
            // Seeks are left out as well. For example, 5000 to 6000 ms is reported with 16, while
            // 5000 to 9000 ms is not.
            if (state != STATE.SEEK_TO) {
                // 跳变超过2秒的进度不通知
                if (currentPosition - lastPosition <= 2000) {
                    if (currentPositionUpdateListener != null) {
                        currentPositionUpdateListener.onCurrentPositionUpdate(currentPosition, 16);
                    }
                }
            }
        } else {
            // No progress, which includes PREPARE and PREPARED: each poll without advance adds
            // one. From 10 on, outside PREPARE, a quality change is suggested on every poll; from
            // 1 to 19 the count is posted as stuck; at 20 the stopped callback fires and polling
            // ends until start queues message 1 again.
            stuckCount++;
            if (stuckCount >= 10 && state != STATE.PREPARE) {
                notifyChangeVideoQuality();
            }

            if (stuckCount >= 20) {
                postPlayerStopped();
                return;
            } else if (stuckCount > 0) {
                postTimeoutCheck();
            }
        }

        // lastPosition follows currentPosition on every normal tick, so a position that goes
        // backwards counts as a stall tick.
        lastPosition = currentPosition;

        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void notifyChangeVideoQuality() {
        // Called directly on the player thread, unlike the stuck and stopped callbacks, which go
        // through mainHandler.
        if (timeoutListener != null) {
            timeoutListener.onNotifyChangeVideoQuality();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug(TAG, "surfaceChanged width:" + width + " height:" + height);
        // Always takes the latest holder and forwards the size. It does not attach the display to
        // the core again.
        surfaceHolder = holder;
        if (surfaceSizeListener != null) {
            surfaceSizeListener.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceCreated:" + holder.getSurface());

        PlayerLog.record("BaseMediaPlayer surfaceCreated()");
        // After surfaceDestroyed clears the holder, the new one is taken and attached at once to a
        // live, unreleased core.
        if (surfaceHolder == null) {
            surfaceHolder = holder;
        }
        if (mediaPlayerProxy != null && !mediaPlayerProxy.isReleased()) {
            PlayerLog.record("BaseMediaPlayer surfaceCreated() setDisplay");
            try {
                mediaPlayerProxy.setDisplay(surfaceHolder);
            } catch (Exception e) {
                Logger.error(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceDestroyed");
        PlayerLog.record("BaseMediaPlayer surfaceDestroyed()");
        // Only the reference is dropped; the core is not detached here. Later prepares fall back
        // to surface, or internalPrepareSurface waits.
        surfaceHolder = null;
    }

    protected void postError(final MediaPlayer mp, final int optInfo, final int extra) {
        // The player, code and extra are captured and delivered on the main thread; with no
        // external listener nothing is delivered.
        mainHandler.post(new Runnable() {

            public void run() {
                if (externalErrorListener != null) {
                    externalErrorListener.onError(mp, optInfo, extra);
                }
            }
        });
    }

    /**
     * released is false after construction, stop() and release(), so the first play after those
     * re-prepares from scratch. Otherwise a PAUSE or PREPARED player starts directly and other
     * states record PLAY as pending.
     */
    private void internalPlay() {
        if (!released) {
            internalReset();
        } else {
            if (state == STATE.PAUSE || state == STATE.PREPARED) {
                internalStart();
            } else {
                pendingState = STATE.PLAY;
            }
        }
    }

    public void setSubtitleListener(OnSubtitleListener l) {
        subtitleListener = l;
    }

    public void bindPlayerListeners(MediaPlayerProxy proxy) {
        // Reads the listener fields as they are now, so setters called after the core was built do
        // not reach it; null fields are passed through unchanged.
        proxy.setOnPreparedListener(preparedCallback);
        proxy.setOnVideoSizeChangedListener(videoSizeChangedListener);
        proxy.setOnCompletionListener(completionListener);
        proxy.setOnRealVideoCompletionListener(realVideoCompletionListener);
        proxy.setOnErrorListener(errorCallback);
        proxy.setOnBufferingUpdateListener(bufferingUpdateListener);
        proxy.setOnSeekCompleteListener(seekCompleteCallback);

        proxy.setOnScreenShotFinishListener(screenShotFinishListener);
        proxy.setOnCombineVideoListener(combineVideoListener);
        proxy.setOnADPlayListener(adPlayListener);
        proxy.setOnPostADPlayListener(postADPlayListener);
        proxy.setOnMidADPlayListener(midADPlayListener);
        proxy.setOnNetworkErrorListener(networkErrorListener);
        proxy.setOnADCountListener(adCountListener);
        proxy.setOnNetworkSpeedListener(networkSpeedListener);
        proxy.setOnNetworkSpeedPerMinute(networkSpeedPerMinuteListener);
        proxy.setOnBufferPercentUpdateListener(bufferPercentUpdateListener);
        proxy.setOnIsInitialListener(isInitialListener);
        proxy.setOnRealVideoStartListener(realVideoStartCallback);
        proxy.setOnLodingStatusListener(loadingStatusCallback);
        proxy.setmOnLodingStatusListenerNoTrack(loadingStatusListenerNoTrack);
        proxy.setOnCurrentPositionUpdateListener(positionUpdateCallback);
        proxy.setOnVideoIndexUpdateListener(videoIndexUpdateListener);
        proxy.setOnVideoCurrentIndexUpdateListener(videoCurrentIndexUpdateListener);
        proxy.setOnCdnSwitchListener(cdnSwitchListener);
        proxy.setOnVideoRealIpUpdateListener(videoRealIpUpdateListener);
        proxy.setOnTimeoutListener(timeoutListener);
        proxy.setOnPreLoadPlayListener(preLoadPlayListener);

        proxy.setOnHwDecodeErrorListener(hwDecodeErrorListener);
        proxy.setOnConnectDelayListener(connectDelayListener);
        proxy.setOnHttp302DelayListener(http302DelayListener);
        proxy.setOnQualityChangeListener(qualityChangeListener);
        proxy.setOnDropVideoFramesListener(dropVideoFramesListener);
        proxy.setOnInfoListener(infoListener);
        proxy.setmOnNativeShotDownListener(nativeShotDownListener);
        proxy.setOnCpuUsageListener(cpuUsageListener);
        proxy.setOnSliceUpdateListener(sliceUpdateListener);

        proxy.setOnSubtitleListener(subtitleListener);
    }

    /**
     * 开始播放，未准备好时先获取播放地址
     */
    final void internalStart() {

        Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer play");
        PlayerLog.record("BaseMediaPlayer play ");
        pauseRequested = false;
        // Already playing, so only the pause request is cleared.
        if (state == STATE.PLAY) {
            PlayerLog.record("STATE.PLAY return ");
            return;
        }

        if (state == STATE.PREPARED || state == STATE.PAUSE || state == STATE.SEEK_TO) {
            // State moves to PLAY before the core starts. A throw from start is reported as
            // MEDIA_ERROR_UNKNOWN with extra 1 on the main thread.
            state = STATE.PLAY;
            try {
                if (mediaPlayerProxy != null) {
                    Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer player start");
                    PlayerLog.record("internalStart");
                    this.mediaPlayerProxy.start();
                    PlayerTrace.mark("BaseMediaPlayerStart");
                }
            } catch (Exception e) {
                postError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
            }
        } else {
            // IDLE, STOP or PREPARE begins the chain again: message 8 fetches the URL and then
            // message 6 prepares.
            state = STATE.PREPARE;
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
        }
    }

    public void setProperty(int key, String value) {
        // Applied only to a live core; a value set before the first prepare does not reach the
        // core.
        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.setProperty(key, value);
        }
    }

    public void setPlayerTimeoutProperty(Map<Integer, String> t) {
        playerTimeoutProperty = t;
    }

    public int getCurrentPosition() {
        // Reads the core on the calling thread. With no core it returns the last polled
        // currentPosition, which release resets to 0, and a core error returns 0.
        try {
            if (mediaPlayerProxy != null) {
                return mediaPlayerProxy.getCurrentPosition();
            }
        } catch (Exception e) {
            return 0;
        }

        return currentPosition;
    }

    public void seekTo(int position) {
        if (handler == null) {
            return;
        }

        // Unprocessed seeks are removed first, so rapid calls collapse to the last position. The
        // seek listener is told at once, before the seek runs; with no handler, both are skipped.
        handler.removeMessages(3);
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = position;
        handler.sendMessage(msg);

        if (seekListener != null) {
            seekListener.onSeek();
        }
    }

    public void pause() {
        Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer send pause");
        // Set on the caller thread first, so onPrepared can honour a pause that arrives while the
        // core is preparing.
        pauseRequested = true;
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    public synchronized void start() {
        PlayerLog.record("BaseMediaPlayer start " + (dataSource != null ? dataSource.getVideoId() : ""));
        Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer start");

        // The player thread must exist before messages can be posted; after release quits it,
        // start builds a new one.
        prepareLooper();
        Logger.debug(LogTag.TAG_TIME, "BaseMediaPlayer prepareLooper donehandler" + handler);
        if (handler != null) {
            handler.sendEmptyMessage(0);
            // Any pending poll is removed and one is scheduled a second out, so only one poll
            // chain runs.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void stop() {
        released = false;
        state = STATE.STOP;
        pendingSeekPosition = 0;
        if (handler != null) {
            // All queued work, including polls, seeks and prepares, is removed before message 5,
            // so the stop is not preceded by stale steps.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Resets playback state on the caller thread; the core release runs later on the player thread
     * (message 2). The surface is kept for the next play and released when the texture is destroyed.
     */
    public void release() {
        Logger.debug(TAG, "release enter");
        PlayerLog.record("BaseMediaPlayer release() mHandler:" + (handler == null));

        currentPosition = 0;
        lastPosition = 0;
        stuckCount = 0;
        positionTicks = 0;
        pendingSeekPosition = 0;
        currentState = STATE.IDLE;
        state = STATE.IDLE;
        released = false;
        stuckCount = 0;

        // Per-video extras are cleared so they are not applied to the next source.
        postADUrl = "";
        postADDuration = 0;

        laifengTsMode = -1;
        pursueVideoFrameType = -1;
        liveBufferTimeBeforePlay = "";
        liveBufferTimePlaying = "";
        try {
            if (handler != null) {
                // Queued work is removed before message 2. prepareLooper looks for that message to
                // cancel the thread quit if start arrives before the release runs.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            PlayerLog.record("BaseMediaPlayer release() error " + ExceptionUtil.getStackTrace(e));
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Takes height first and width second.
     */
    public void setVideoSize(int height, int width) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public synchronized int getDuration() {
        // While there is no core or internalRelease is running, the data source's duration is
        // used, or 0 without a source. The method is synchronized, so it reads quitting under the
        // same lock internalRelease uses.
        if (mediaPlayerProxy == null || quitting) {
            if (dataSource != null) {
                return dataSource.getDuration();
            } else {
                return 0;
            }
        }

        try {
            // Only IllegalStateException is caught here; it yields 0.
            return mediaPlayerProxy.getDuration();
        } catch (IllegalStateException e) {
            Logger.error(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
            return 0;
        }
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setRealVideoCompletionListener(OnRealVideoCompletionListener l) {
        realVideoCompletionListener = l;
    }

    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener l) {
        externalErrorListener = l;
    }

    public void setPositionListener(PositionListener l) {
        positionListener = l;
    }

    public void setCurrentPositionUpdateListener(OnCurrentPositionUpdateListener l) {
        currentPositionUpdateListener = l;
    }

    public void setTimeoutListener(OnTimeoutListener l) {
        timeoutListener = l;
    }

    public void setPreLoadPlayListener(OnPreLoadPlayListener l) {
        preLoadPlayListener = l;
    }

    public void postCurrentPositionUpdate() {
        // Fires the same interval callbacks as the tick counter, but on the main thread.
        // internalUpdatePosition calls it on every paused tick and every tick that shows progress.
        mainHandler.post(new Runnable() {

            public void run() {
                if (positionListener != null) {
                    if (isHls) {
                        positionListener.onHlsIntervalReached();
                    } else {
                        positionListener.onIntervalReached();
                    }
                }
            }
        });
    }

    private void postTimeoutCheck() {
        // stuckCount is read when the runnable runs on the main thread, so it may be newer than
        // the tick that posted it.
        mainHandler.post(new Runnable() {

            public void run() {
                if (timeoutListener != null) {
                    timeoutListener.onPlayerStuck(stuckCount);
                }
            }
        });
    }

    private void postPlayerStopped() {
        // Posted when the stall count reaches 20; polling stops at that point.
        mainHandler.post(new Runnable() {

            public void run() {
                if (timeoutListener != null) {
                    timeoutListener.onPlayerStopped(stuckCount);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Reuses or creates the player thread. If a release (message 2) is still queued or being
     * processed, the existing looper is kept and cancelQuitLooper tells internalRelease not to
     * quit it. A new thread is created only when newLooperAllowed is set, which internalRelease
     * restores after quitting the old one.
     */
    private void prepareLooper() {
        // start is synchronized, so this runs under the same lock as internalRelease's flag
        // updates.
        boolean hasReleaseMessage = handler != null && handler.hasMessages(2);
        Logger.debug("BaseMediaPlayer_Handler", "prepareLooper 1" + quitting + " hasmessage" + hasReleaseMessage);
        if (hasReleaseMessage || quitting) {
            Logger.debug("BaseMediaPlayer_Handler", "prepareLooper cancelQuitLooper");
            cancelQuitLooper = true;
            // When a release is running and another is queued, the queued one is removed, and the
            // cancel flag makes the running one keep the thread.
            if (hasReleaseMessage && quitting) {
                Logger.debug("BaseMediaPlayer_Handler", "prepareLooper 1");
                handler.removeMessages(2);
            }
        } else if (newLooperAllowed) {
            Logger.debug("BaseMediaPlayer_Handler", "prepareLooper 2");
            // Cleared before building, so a second start cannot create a second thread.
            newLooperAllowed = false;
            handlerThread = new HandlerThread("PlayerThread");
            handlerThread.start();
            Logger.debug("BaseMediaPlayer_Handler", "prepareLooper 3");
            handler = new PlayerHandler(this, handlerThread.getLooper());
        }
    }

    /**
     * 停止内核播放
     */
    private void internalStop() {
        Logger.debug("BaseMediaPlayer_Handler", "internalStop, cancelQuitLooper:" + cancelQuitLooper);
        PlayerLog.record("BaseMediaPlayer internalStop() mCurrentPlayer:" + (mediaPlayerProxy == null));

        if (mediaPlayerProxy != null && preloadDataSourceId != -1) {
            Logger.debug(TAG, "closePreloadDataSource:" + preloadDataSourceId);
            mediaPlayerProxy.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }

        try {
            if (mediaPlayerProxy != null) {
                // The core is stopped but kept; the next play reuses it when internalReset leads
                // back to preparePlayerStart.
                mediaPlayerProxy.stop();
            }
        } catch (Exception e) {
            PlayerLog.record("BaseMediaPlayer internalStop() error:" + ExceptionUtil.getStackTrace(e));
            Logger.printException(TAG, e);
        }
    }

    /**
     * 内核 释放
     */
    protected void internalRelease() {
        Logger.debug("BaseMediaPlayer_Handler", "internalRelease, cancelQuitLooper:" + cancelQuitLooper);
        PlayerLog.record("BaseMediaPlayer internalRelease() mCurrentPlayer:" + (mediaPlayerProxy == null));

        synchronized (this) {
            // Raised under the lock, so getDuration and prepareLooper see that a teardown is in
            // progress.
            quitting = true;
        }
        Logger.debug("BaseMediaPlayer_Handler", "internalRelease, ");

        if (mediaPlayerProxy != null && preloadDataSourceId != -1) {
            Logger.debug(TAG, "closePreloadDataSource:" + preloadDataSourceId);
            mediaPlayerProxy.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }

        try {
            if (mediaPlayerProxy != null) {
                Logger.debug("BaseMediaPlayer_Handler", "internalRelease, 2");
                mediaPlayerProxy.release();
                Logger.debug("BaseMediaPlayer_Handler", "internalRelease, 3");
                mediaPlayerProxy = null;
            }
        } catch (Exception e) {
            PlayerLog.record("BaseMediaPlayer internalRelease() error:" + ExceptionUtil.getStackTrace(e));
            Logger.printException(TAG, e);
        }

        synchronized (this) {
            Logger.debug("BaseMediaPlayer_Handler", "internalRelease, 4");
            // A start arrived during teardown, so this thread is kept: the flags are reset and the
            // handler stays, so the messages that start queued still run.
            if (cancelQuitLooper) {
                Logger.debug("BaseMediaPlayer_Handler", "internalRelease, cancelQuitLooper is true, return");
                cancelQuitLooper = false;
                quitting = false;
                return;
            }
            Logger.debug("BaseMediaPlayer_Handler", "internalRelease, 5");
            // Otherwise queued messages are removed and the handler is set to null, so public
            // calls that check it do nothing; the thread quits and newLooperAllowed lets the next
            // start build a fresh one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            Logger.debug("BaseMediaPlayer_Handler", "internalRelease, 6");
            handlerThread.quit();
            Logger.debug("BaseMediaPlayer_Handler", "internalRelease, 7");
            newLooperAllowed = true;
            quitting = false;
        }

        Logger.debug("BaseMediaPlayer_Handler", "internalRelease done");

    }

    public void changeVideoSize(int height, int width) {
        try {
            if (mediaPlayerProxy == null) {
                Logger.debug(TAG, "changeVideoSize:mCurrentPlayer == null");
                return;
            }
            // Forwarded in height, width order, the same as setVideoSize.
            mediaPlayerProxy.changeVideoSize(height, width);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

    }

    public void setScreenShotFinishListener(OnScreenShotFinishListener callback) {
        screenShotFinishListener = callback;
    }

    public void setCombineVideoListener(OnCombineVideoListener callback) {
        combineVideoListener = callback;
    }

    public void setADPlayListener(OnADPlayListener callback) {
        adPlayListener = callback;
    }

    public void setPostADPlayListener(OnPostADPlayListener callback) {
        postADPlayListener = callback;
    }

    public void setMidADPlayListener(OnMidADPlayListener callback) {
        midADPlayListener = callback;
    }

    public void setNetworkErrorListener(OnNetworkErrorListener callback) {
        networkErrorListener = callback;
    }

    public void setLoadingStatusListener(OnLoadingStatusListener callback) {
        loadingStatusListener = callback;
    }

    public void setLoadingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack callback) {
        loadingStatusListenerNoTrack = callback;
    }

    public void setADCountListener(OnADCountListener callback) {
        adCountListener = callback;
    }

    public void setNetworkSpeedListener(OnNetworkSpeedListener callback) {
        networkSpeedListener = callback;
    }

    public void setNetworkSpeedPerMinuteListener(OnNetworkSpeedPerMinute callback) {
        networkSpeedPerMinuteListener = callback;
    }

    public void setIsInitialListener(OnIsInitialListener callback) {
        isInitialListener = callback;
    }

    public void setRealVideoStartListener(OnRealVideoStartListener callback) {
        realVideoStartListener = callback;
    }

    public void setSliceUpdateListener(OnSliceUpdateListener l) {
        sliceUpdateListener = l;
    }

    public void setVideoIndexUpdateListener(OnVideoIndexUpdateListener l) {
        videoIndexUpdateListener = l;
    }

    public void setVideoCurrentIndexUpdateListener(OnVideoCurrentIndexUpdateListener l) {
        videoCurrentIndexUpdateListener = l;
    }

    public void setVideoRealIpUpdateListener(OnVideoRealIpUpdateListener l) {
        videoRealIpUpdateListener = l;
    }

    public void setInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setCdnSwitchListener(OnCdnSwitchListener l) {
        cdnSwitchListener = l;
    }

    public void setConnectDelayListener(OnConnectDelayListener l) {
        connectDelayListener = l;
    }

    public void setHttp302DelayListener(OnHttp302DelayListener l) {
        http302DelayListener = l;
    }

    public void setQualityChangeListener(OnQualityChangeListener l) {
        qualityChangeListener = l;
    }

    public void setDropVideoFramesListener(OnDropVideoFramesListener l) {
        dropVideoFramesListener = l;
    }

    public void setCpuUsageListener(OnCpuUsageListener l) {
        cpuUsageListener = l;
    }

    /**
     * 判断是否uplayer播放器
     *
     * @return
     */
    public boolean isUsingUMediaPlayer() {
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.isUsingUMediaplayer();
        }

        // Without a core, reports whether uplayer is supported at all.
        return MediaPlayerProxy.isUplayerSupported();
    }

    public void setMidADDataSource(String url) {
        try {
            // Does nothing without a core; core failures are logged, not thrown.
            if (mediaPlayerProxy == null) {
                return;
            }
            mediaPlayerProxy.setMidADDataSource(url);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

    }

    public void prepareMidAD() {
        try {
            // Does nothing without a core; core failures are logged, not thrown.
            if (mediaPlayerProxy == null) {
                return;
            }
            mediaPlayerProxy.prepareMidAD();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

    }

    public void switchDataSource(String primaryUrl) {
        if (handler == null) {
            return;
        }
        // Only the latest switch request survives in the queue; this entry point always passes
        // null as the secondary URL.
        handler.removeMessages(7);
        handler.sendMessage(handler.obtainMessage(7, new SwitchDataSourceMessage(this, primaryUrl, null)));

    }

    private void internalSwitchDataSource(String primaryUrl, String secondaryUrl) {
        try {
            if (mediaPlayerProxy == null) {
                return;
            }
            // Hardware decoding is worked out again for the current data source before the switch.
            updateHardwareDecode();
            mediaPlayerProxy.switchDataSource(primaryUrl, secondaryUrl);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

    }

    public boolean isPlaying() {
        // True in PREPARED, PLAY, PAUSE and SEEK_TO while a core exists, so a paused player still
        // counts as playing.
        return (mediaPlayerProxy != null && (state != STATE.PREPARE && state != STATE.IDLE && state != STATE.STOP));
    }

    public double getAvgVideoBitrate() {
        // Returns 0 when there is no core.
        if (mediaPlayerProxy != null)
            return mediaPlayerProxy.getAvgVideoBitrate();
        return 0;
    }

    public double getVideoFrameRate() {
        if (mediaPlayerProxy != null)
            return mediaPlayerProxy.getVideoFrameRate();
        return 0;
    }

    public void postVideoSizeUpdate(final int width, final int height) {
        if (handler != null) {
            // Runs on the player thread and is dropped when there is no handler. The listener gets
            // a null player and sees the old getVideoWidth values, since the stored size changes
            // after it.
            handler.post(new Runnable() {

                public void run() {
                    if (videoSizeChangedListener != null) {
                        videoSizeChangedListener.onVideoSizeChanged(null, width, height);
                    }
                    videoWidth = width;
                    videoHeight = height;
                }

            });
        }
    }

    public void postDownloadSpeed(final double speed) {
        if (handler != null) {
            // Delivered on the player thread, and dropped when there is no handler.
            handler.post(new Runnable() {

                public void run() {
                    if (networkSpeedListener != null) {
                        networkSpeedListener.onNetworkSpeed(speed);
                    }
                }

            });
        }
    }

    public void setBufferTimeRate(int bufferTimeRate) {
        // Stored for later prepares and, when the thread exists, applied to the live core from the
        // player thread. The runnable reads the field, so the latest value wins.
        this.bufferTimeRate = bufferTimeRate;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayerProxy != null) {
                        mediaPlayerProxy.enableVoice(BaseMediaPlayer.this.bufferTimeRate);
                    }
                }
            });
        }
    }

    public int getBufferTimeRate() {
        return bufferTimeRate;
    }

    public void setVideoRendCutMode(int cutMode, float cutStart, float cutEnd) {
        if (videoRendCutMode != null) {
            videoRendCutMode.cutMode = cutMode;
            videoRendCutMode.cutStart = cutStart;
            videoRendCutMode.cutEnd = cutEnd;
        }
        // Applied at once only when isPlaying is true; otherwise the stored values are used at the
        // next prepare.
        if (isPlaying()) {
            mediaPlayerProxy.setVideoRendCutMode(cutMode, cutStart, cutEnd);
        }
    }

    public void setPlayerStatusListener(PlayerStatusListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * 判断是否使用硬件解码
     */
    private boolean shouldUseHardwareDecode() {
        if (dataSource == null) {
            return false;
        }
        // Forced hardware decoding in the data source's decode config wins. Otherwise the status
        // listener must enable it and the source must not disable it.
        if (dataSource.getDecodeConfig() != null && dataSource.getDecodeConfig().isForceHardwareDecode()) {
            return true;
        }

        return errorListener.isHardwareDecodeEnabled() && !dataSource.isHardwareDecodeDisabled();
    }

    private void updateHardwareDecode() {
        // The decision is written both to the core, when one exists, and back into the data
        // source.
        usingHardwareDecode = shouldUseHardwareDecode();

        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.setHardwareDecode(usingHardwareDecode);
        }

        if (dataSource != null) {
            dataSource.setHardwareDecode(usingHardwareDecode);
        }
    }

    /**
     * 播放后贴广告
     */
    public void playPostAD() {
        // Runs on the caller thread and does nothing when there is no core.
        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.playPostAD();
        }
    }


    private void setPlayingAfterSeek(boolean loopPlay) {
        this.playingAfterSeek = loopPlay;
    }

    public void setPlayMode(int type) {
        // 1 sets loop play, 3 sets playing-after-seek and 2 sets both. Other values change
        // nothing, and no case clears a flag that is already set.
        switch (type) {
            case 1:
                setLoopPlay(true);
                break;
            case 3:
                setPlayingAfterSeek(true);
                break;
            case 2:
                setLoopPlay(true);
                setPlayingAfterSeek(true);
                break;
        }
    }
}
