/*
 * Plays one video full-screen by binding to PlayerService and drawing into a SurfaceView, while a
 * MediaControllerView drives playback through the listener methods here. Opening waits for both
 * the service connection and the surface, and whichever arrives second posts MSG_OPEN_FILE to
 * messageHandler. Service callbacks become handler messages that update the loading view, start
 * playback and record a close. Lifecycle methods and three broadcast receivers pause, resume and
 * release playback, but do nothing until setRootView has set started. The position is kept per
 * video URI in the "UserInfo" preferences and read back as the start fraction for the next open.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ApiUrls;

import com.umeng.socialize.UMShareAPI;

import java.util.concurrent.atomic.AtomicBoolean;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.video.MediaControllerView;
import zenmemex.phonelawyer.video.PlayerService;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Serves two roles. As the controller's listener, its control calls return zero or false while the
 * service is not ready. As the surface callback, it tells the service where to draw.
 */
public class ActVideoPlayer extends BaseSecondActivity implements MediaControllerView.MediaControllerListener,
        SurfaceHolder.Callback {
    //// 播放控制
    private PlayerService service;
    /**
     * Shared filter for both screen broadcasts; the static block adds the screen-off action to it.
     */
    public static final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);

    static {
        screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * Pauses as soon as the screen turns off and records the state for startPlayback, which will
     * not start while the screen is off.
     */
    class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * Starts true so startPlayback is allowed before any screen broadcast has arrived.
         */
        private boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                pausePlayback();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            }
        }
    }
    private @BindView(id = R.id.shadowId) View shadowView;
    private @BindView(click =  true,id = R.id.back)ImageView backButton;
    private @BindView(id = R.id.fm_detail_videoPalay_imgId)ImageView playImage;

    private ScreenStateReceiver screenReceiver;
    private final IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);

    //接收滑锁的广播
    class UserPresentReceiver extends BroadcastReceiver {

        /**
         * Resumes only when this activity is the top one, so unlocking while another activity is
         * in front leaves playback alone.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //开屏后自动播放
            if (isOnTop())
                startPlayback();
        }
    }
    private UserPresentReceiver userPresentReceiver;

    private final IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
    private final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    // 接收插拔耳机广播
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        /**
         * Acts on the "state" extra. 0 records whether the video was playing and pauses; 1 resumes
         * only if it was playing at the last unplug. A missing extra or any other value is
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(null == intent) return;
            if(!intent.hasExtra("state"))
                return;
            int state = intent.getIntExtra("state", -1);
            switch(state) {
                case 0: //拔出耳机
                    // Must be read before pausePlayback, because after the pause isPlaying would
                    // be false.
                    playingBeforeUnplug = isPlaying();
                    pausePlayback();
                    break;
                case 1:
                    if(playingBeforeUnplug)
                        startPlayback();
                    break;
            }
        }
    }
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * Guards toggleReceivers, which flips between registering and unregistering, so onDestroy
     * unregisters only when an exit method has not done it already.
     */
    private boolean receiversRegistered = false;
    private boolean playingBeforeUnplug = false;

    /**
     * Rebinds after onStop unbound the service. Binding is skipped until setRootView has created
     * serviceConnection and set started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            return;
        }

        Intent serviceIntent = new Intent(this, PlayerService.class);
        serviceIntent.putExtra("isHWCodec", hwCodec);
        bindService(serviceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(controller != null)
                controller.setPlayIconVisible(true);
            if (!started)
                return;
            // Unregisters the receivers unless exitPlayer or exitFullscreen already did.
            if (receiversRegistered)
                toggleReceivers();
            // Nulling controller here makes the next check fail, so a playing service is released
            // once, not twice. When it is not playing, a non-null controller still causes one
            // release.
            if (isServiceReady() && service.isPlaying()) {
                controller = null;
                releaseService();
            }
            if (controller != null) {
                controller = null;
                releaseService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, then releases, the service's player. Failures are only printed, so teardown
     * continues.
     */
    private void releaseService() {
        try {
            if (null != service) {
                service.stop();
                service.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!started) {
            return;
        }
        // Detaches the surface while the service is still reachable. It then unbinds and clears
        // bound, so surfaceCreated will not post an open until onServiceConnected sets bound
        // again.
        if (isServiceReady()) {
            service.detachSurface();
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!started) {
            return;
        }
        // Saves the position before pausing, so the stored value is the point where the user left.
        if (isServiceReady()) {
            savePlaybackPosition();
            if (null != service && service.isPlaying()) {
                pausePlayback();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!started) {
            return;
        }
        // Auto-resume happens only when the keyguard is not up; otherwise UserPresentReceiver
        // starts playback after unlock.
        if (isServiceReady()) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (!km.inKeyguardRestrictedInputMode()) {
                startPlayback();
            }
        } else if (closed) {
            reopenVideo();
        }
    }

    public void reopenVideo() {
        restartPlayback(videoUri, displayName, false);
    }

    /**
     * Saves the position and tears down the current playback, then rewrites this activity's own
     * intent and re-reads it. It posts no open itself; clearing opening only lets the next
     * MSG_OPEN_FILE through.
     */
    private void restartPlayback(Uri uri, String name, boolean startFrom) {
        if (isServiceReady()) {
            savePlaybackPosition();
            service.stop();
            service.release();
        }
        Intent i = this.getIntent();
        if(controller != null)
            i.putExtra("lockScreen", controller.isLockScreen());
        // Read under the URI held before the assignment below. A stored 2500 gives 0.25.
        i.putExtra("startPosition", PreferenceHelper.readInt(activity, "UserInfo", videoUri + ".last", 70000) / 10000f);
        i.putExtra("fromStart", startFrom);
        i.putExtra("displayName", name);
        i.setData(uri);
        // readIntentExtras sets videoUri from the fileInfo extra, so the assignment below must
        // come after it for uri to win.
        readIntentExtras(i);

        videoUri = uri;
        if (videoRootView != null) {
            videoRootView.invalidate();
        }
        if (opening != null) {
            opening.set(false);
        }

    }

    /**
     * Starts only when the service is ready, the screen is on and the player is neither buffering
     * nor already playing. Repeated calls from receivers and onResume therefore do not call start
     * again.
     */
    public void startPlayback() {
        KJLoger.log(logTag,"播放点击了");
        if (isServiceReady() && screenReceiver.screenOn) {
            if(!(service.isBuffering() || service.isPlaying()))
                service.start();
        }
    }

    public void pausePlayback() {
        if (isServiceReady()) {
            service.pause();
        }
    }

    /**
     * Needs controller, fileInfo and videoUri already set, so initLayout calls it after
     * readIntentExtras and the view lookups.
     */
    private void setupController() {
        controller.setMediaPlayerControlListener(this);
        setVideoFileName();
        controller.setVideoMode(1);

    }

    /**
     * Does nothing without a service or URI. Writes a "current / total" text under the URI itself,
     * then the ".last" value. For position 30000 of duration 120000, the key gets (int)(10000 *
     * 30000 / 120000) = 2500.
     */
    private void savePlaybackPosition() {
        if (null == service || videoUri == null)
            return;
        String currentId = videoUri.toString();
        // Adding 0.5 before the int cast rounds the position to the nearest whole unit before
        // formatting.
        PreferenceHelper.write(activity, "UserInfo",currentId, MyUtil.formatDuration((int) (service.getCurrentPosition() + 0.5)) + " / "
                + MyUtil.formatDuration(service.getDuration()));
        // The ".last" key holds the position in ten-thousandths of the duration (an int), which
        // resolveStartPosition turns back into a fraction. Set after playback completes: the key
        // then gets 10000, the whole video, instead of the position.
        if (savePositionOnly) {
            PreferenceHelper.write(activity, "UserInfo",videoUri + ".last", 10000);
            return;
        }

        PreferenceHelper.write(activity, "UserInfo",videoUri + ".last", (int) (10000 * (double) service.getCurrentPosition() / service
                .getDuration()));
    }

    private void setVideoFileName() {
        if (videoUri != null) {
            // The shown name comes from fileInfo with ".mp4" appended; the URI only decides
            // whether a name is set at all.
            controller.setFileName(fileInfo.getFileName()+".mp4");
        }
    }

    /**
     * The only code showToastError turns into a message. readIntentExtras also passes it when the
     * URL is missing.
     */
    private final int errorCode = -7;

    /**
     * Called from the controller's play button. The first start, here or in MSG_OPEN_SUCCESS,
     * sends one broadcast if AudioPlayerService is running; firstStart keeps that to once per
     * activity.
     */
    @Override
    public void start() {
        KJLoger.log(logTag, " 开始播放");
        if (firstStart) {
            firstStart = false;
            if (MyUtil.isServiceRunning(activity,AudioPlayerService.class.getName())) {
                Intent intentSub = new Intent();
                intentSub.setAction("action_audio_player_act_to_service");
                intentSub.putExtra("play_action", 2);
                sendBroadCast(intentSub);
            }

        }

        if (isServiceReady()) {
            service.start();
        }
    }

    @Override
    public void pause() {
        if (isServiceReady()) {
            service.pause();
        }
    }

    @Override
    public long getDuration() {
        if (isServiceReady())
            return service.getDuration();
        else
            return 0;
    }

    /**
     * While the service exists but is not ready, estimates the position as the resolved start
     * fraction times the duration, e.g. 0.25 of 120000 gives 30000.
     */
    @Override
    public long getCurrentPosition() {
        if (null != service) {
            if (isServiceReady())
                return service.getCurrentPosition();
            else
                return (long) (this.resolveStartPosition() * service
                        .getDuration());
        } else
            return 0;
    }

    @Override
    public void seekTo(long t) {
        if (isServiceReady()) {
            // The service seeks by fraction: t of 30000 against a duration of 120000 becomes
            // 0.25f.
            service.seekTo((float) ((double) t / service.getDuration()));
        }
    }

    @Override
    public boolean isPlaying() {
        if (isServiceReady()) {
            return service.isPlaying();
        } else
            return false;
    }

    @Override
    public int getBufferPercentage() {
        if (isServiceReady()) {
            // Multiplies the service's buffer progress by 100 and truncates toward zero.
            return (int) (service.getBufferProgress() * 100);
        } else
            return 0;
    }

    /**
     * Skip, track and rate controls are not supported: these methods return 0 or do nothing.
     */
    @Override
    public long goBack() {
        return 0;
    }

    @Override
    public long goForward() {
        return 0;
    }

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    @Override
    public float getPlaybackRate(float step) {
        return 0;
    }

    @Override
    public void stop() {
        // Stopping from the controller leaves the screen; teardown then runs through the lifecycle
        // methods.
        onBackPressed();
    }

    /**
     * Forwards service callbacks as messages to messageHandler. That handler was built on the
     * thread that created the activity, so the view work the callbacks cause runs there.
     */
    private PlayerService.PlaybackCallback playerListener = new PlayerService.PlaybackCallback() {

        @Override
        public void onOpenStart() {
            messageHandler.sendEmptyMessage(MSG_OPEN_START);
        }

        @Override
        public void onBufferStart() {
            messageHandler.sendEmptyMessage(MSG_BUFFER_START);
        }

        @Override
        public void onVideoSizeChanged(final int width, int height) {
            if (null != surfaceView) {
                updateLayout();
            }
        }

        @Override
        public void onDownloadRateChanged(int rate) {
            // Shows a rate only for remote URIs; a local path has no download rate.
            if (!MyUtil.isLocalPath(videoUri.toString())) {
                if (controller != null) {
                    controller.setDownloadRate(String.format("%dKB/s", rate));
                }
            }
        }

        @Override
        public void onCloseStart() {
            messageHandler.sendEmptyMessage(MSG_CLOSE_START);
        }

        @Override
        public void onCloseComplete() {
            messageHandler.sendEmptyMessage(MSG_CLOSE_COMPLETE);
        }

        @Override
        public void onOpenSuccess() {
            messageHandler.sendEmptyMessage(MSG_OPEN_SUCCESS);
        }

        @Override
        public void onBufferComplete() {
            messageHandler.sendEmptyMessage(MSG_BUFFER_COMPLETE);
            if (service != null)
                service.needResume();
        }

        @Override
        public void onOpenFailed() {
            messageHandler.sendEmptyMessage(MSG_OPEN_FAILED);
            // Shows the play icon again. The error toast comes from MSG_OPEN_FAILED.
            if (controller != null) {
                controller.setPlayIconVisible(true);
            }
        }

        @Override
        public void onData(byte[] bytes, int length, int type) {

        }

        @Override
        public void onError(String errorInfo) {

        }

        @Override
        public void onPlaybackComplete() {
            // After completion the service rewinds to the start. The next save writes 10000 (the
            // whole video) under ".last" rather than the position.
            savePositionOnly = true;
            service.seekTo(0.0f);
            controller.onPlaybackCompleted();
        }

        @Override
        public void onHwRenderFailed() {

        }
    };
    /**
     * Removes the pending buffer-progress poll first, so the loading text stops updating. Only
     * code -7 shows a toast; other codes just end the polling.
     */
    private void showToastError(int errorCode) {
        messageHandler.removeMessages(MSG_BUFFER_PROGRESS);
        Intent intent = new Intent();
        intent.putExtra("filePath", String.valueOf(videoUri));

        if(errorCode == -7){
            Toast.makeText(ActVideoPlayer.this, "对不起,这个视频不能播放!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void showError(int error) {
        showToastError(error);
    }
    /**
     * Message codes for messageHandler, grouped as open (0-6), buffering (11-13) and close
     * (21-22).
     */
    private final int MSG_OPEN_FILE = 0;
    private final int MSG_OPEN_START = 1;
    private final int MSG_OPEN_SUCCESS = 2;
    private final int MSG_OPEN_FAILED = 3;
    private final int MSG_HW_FAILED = 4;
    private final int MSG_LOAD_PREFS = 5;
    private final int MSG_UNUSED = 6;

    private final int MSG_BUFFER_START = 11;
    private final int MSG_BUFFER_PROGRESS = 12;
    private final int MSG_BUFFER_COMPLETE = 13;

    private final int MSG_CLOSE_START = 21;
    private final int MSG_CLOSE_COMPLETE = 22;

    /**
     * Runs the setup every lifecycle method waits for. The ServiceConnection must exist before
     * initData or onStart bind, and started is set last, after the layout and receivers.
     */
    @Override
    public void setRootView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                service = ((PlayerService.PlayerBinder) binder).getService();
                bound = true;
                Log.d(logTag, "--onServiceConnected--" + bound);
                // Opens only if the surface already exists; otherwise surfaceCreated posts the
                // open. opening is cleared so a reconnect can open again.
                if (surfaceReady) {
                    if (opening != null) {
                        opening.set(false);
                    }
                    messageHandler.sendEmptyMessage(MSG_OPEN_FILE);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                service = null;
                bound = false;
            }
        };
        initLayout(R.layout.act_video_player);
        toggleReceivers();
        started = true;
        KJLoger.log(logTag,"--oncreate--");
    }
    /**
     * Set at the end of setRootView. Until then, every lifecycle and exit method returns early.
     */
    private boolean started = false;
    private TextView loadingText;
    private View loadingView;

    private View videoRootView;
    private MediaControllerView controller;
    private Uri videoUri;
    private String displayName;
    private boolean fromStart;
    /**
     * Set by onPlaybackComplete and not reset anywhere in this class, so every later save writes
     * 10000.
     */
    private boolean savePositionOnly = false;
    /**
     * Fraction of the duration taken from the intent. It is -1 when absent, which makes
     * resolveStartPosition fall back to the saved value.
     */
    private float startPosition;
    private boolean saveUri;
    private int parentId;

    private String subPath;
    private boolean subShown;

    private FileInfo fileInfo;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void initLayout(final int layout) {
        readIntentExtras(getIntent());
        setContentView(layout);
        videoRootView = findViewById(R.id.video_root);

        surfaceView = (SurfaceView) findViewById(R.id.video);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);

        // The surface is drawn above the window with a transparent background.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(false);
        controller = (MediaControllerView) findViewById(R.id.controll_groupId);

        setupController();
        loadingText = (TextView) findViewById(R.id.video_loading_text);
        loadingView = (View) findViewById(R.id.video_loading);
        if (controller.headerView != null)
            controller.headerView.setVisibility(View.GONE);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this window is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * The first call registers all three receivers through the base helper; the next call
     * unregisters them. An IllegalArgumentException from an already unregistered receiver is
     * swallowed, and the flag still becomes false.
     */
    private void toggleReceivers() {
        if (!receiversRegistered) {
            // 注册接收广播android.intent.action.SCREEN_ON，android.intent.action.SCREEN_OFF
            screenReceiver = new ScreenStateReceiver();
            registerBroadCast(screenReceiver, screenOnFilter);
            // 注册接收滑锁的广播android.intent.action.USER_PRESENT
            userPresentReceiver = new UserPresentReceiver();
            registerBroadCast(userPresentReceiver,
                    userPresentFilter);

            // 注册接收耳机插拔的广播
            headsetReceiver = new HeadsetPlugReceiver();
            registerBroadCast(headsetReceiver, headsetFilter);

            receiversRegistered = true;
        } else {
            try {
                if (screenReceiver != null)
                    unregisterReceiver(screenReceiver);
                if (userPresentReceiver != null)
                    unregisterReceiver(userPresentReceiver);
                if (headsetReceiver != null)
                    unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException e) {
                // 已经反注册
            }
            receiversRegistered = false;
        }
    }

    private void readIntentExtras(Intent i) {
         // The URL comes from the fileInfo extra of getIntent(), not of i; every other field comes
         // from i. A null URL shows the error toast and leaves videoUri null, so MSG_OPEN_FILE
         // opens nothing.
         fileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
         String url = fileInfo.getUrl();
        KJLoger.log(logTag," 视频地址="+url);
         if(url == null) {
             showError(-7);
         }
        videoUri = url == null ? null : Uri.parse(url);

        displayName = i.getStringExtra("displayName");
        fromStart = i.getBooleanExtra("fromStart", false);

        saveUri = i.getBooleanExtra("saveUri", true);// 默认保存位置
        startPosition = i.getFloatExtra("startPosition", -1);
        parentId = i.getIntExtra("parentId", 0);
        subPath = i.getStringExtra("subPath");
        subShown = i.getBooleanExtra("subShown", true);

        // Passed on to both bindService and openVideo.
        hwCodec = i.getBooleanExtra("hwCodec", false);
    }

    private boolean hwCodec = false;

    private boolean firstStart = true;
    private ServiceConnection serviceConnection;
    private String logTag = "--ActVideoPlayer--";

    /**
     * Set when MSG_OPEN_FILE starts an open. Since surfaceCreated and onServiceConnected may both
     * post that message, only the first gets through until the flag is cleared.
     */
    private AtomicBoolean opening = new AtomicBoolean(false);

    private boolean closed = false;

    private Activity activity;
    /**
     * Binds the service with the hardware-codec choice; onStart binds the same way after a stop.
     * The log line needs fileInfo, which readIntentExtras has already set.
     */
    @Override
    public void initData() {
        super.initData();
        // Must be set before any preference read or write, since those pass it as the context.
        activity = this;
        KJLoger.log(logTag, " fileInfo.name = "+fileInfo.getFileName());
        if (!started) {
            return;
        }
        Intent serviceIntent = new Intent(this, PlayerService.class);
        serviceIntent.putExtra("isHWCodec", hwCodec);
        bindService(serviceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        KJLoger.log(logTag,"--onStart--");


    }
    /**
     * Restyles the base activity's header: sets the back icon, clears the title and makes the
     * background fully transparent.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        backButton.setImageResource(R.mipmap.ic_detail_back);
        changeText("");
        findViewById(R.id.fm_detail_headLayId).setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDisplayModeChanged(int mode) {
        updateLayout();
    }

    @Override
    public void exitFullscreen(int from) {
        // Forces landscape, then does the same teardown as exitPlayer before going back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        try {
            if (!started)
                return;
            // receiversRegistered is true after setRootView, so this unregisters, and onDestroy
            // then skips its own unregister.
            toggleReceivers();
            if (isServiceReady() && service.isPlaying()) {
                releaseService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onBackPressed();
    }
    @Override
    public void exitPlayer() {
        try {
            if (!started)
                return;
            toggleReceivers();
            if (isServiceReady() && service.isPlaying()) {
                releaseService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onBackPressed();

    }

    private SurfaceView surfaceView;

    private void updateLayout() {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (service != null) {
            updateLayout();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // When the surface goes away, a playing video is paused and the service state set to 1,
        // then the surface is detached. Playback restarts only if the service reports that it
        // needs resuming.
        KJLoger.log(logTag, "-surfaceDestroyed()--");
        if (service != null && service.isInitialized()) {
            if (isPlaying()) {
                service.pause();
                service.setState(1);
            }
            service.detachSurface();
            if (service.needResume()) {
                service.start();
            }
        }
    }

    @Override
    public void hideToolBar() {
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void updatePlayTime() {
    }

    @Override
    public void onShareClick() {
        // Builds the share popup once and reuses it. It is built from the file name, a fixed
        // tagline, the book share URL with the book id, and the cover image.
        if (sharePop == null) {
            sharePop = new SharePop(activity, MyUtil.buildShareModelWithUrl(fileInfo.getFileName(), "有思想的法律阅读",
                    ApiUrls.BOOK_SHARE_URL + fileInfo.getBookId(), fileInfo.getImage()), popListener);
        }
        showShareDialog();
    }

    private boolean bound = false;

    private boolean surfaceReady = false;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(logTag, "--onSurfaceCreated--");
        surfaceReady = true;
        if (bound) {
            messageHandler.sendEmptyMessage(MSG_OPEN_FILE);
        }

        if (service != null)
            service.setDisplay(holder);

    }

    /**
     * Only MSG_OPEN_FILE takes this lock.
     */
    private Object lock = new Object();

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_FILE:
                    synchronized(lock) {
                        Log.d(logTag, "--OPEN_FILE--");
                        // A return here leaves handleMessage entirely, either because an open is
                        // already running or because the service is gone.
                        if (opening.get()) {
                            return;
                        }
                        if (service == null)
                            return;
                        opening.set(true);
                        service.setCallback(playerListener);

                        // If the service already holds a video, its URI replaces videoUri, so a
                        // rebind reopens what the service had.
                        if (service.isInitialized()) {
                            videoUri = service.getUri();
                        }

                        if (surfaceView != null)
                            service.setDisplay(surfaceView.getHolder());

                        // Opens at the fraction from resolveStartPosition. opening stays true
                        // until onServiceConnected or restartPlayback clears it.
                        if (null != videoUri)
                            service.openVideo(videoUri, displayName,saveUri, resolveStartPosition(),
                                    playerListener, parentId, hwCodec);

                        break;
                    }
                case MSG_OPEN_START:
                    Log.d(logTag, "--OPEN_START--");
                    loadingText.setText("正在缓冲...");
                    setLoadingVisibility(View.VISIBLE);
                    break;
                case MSG_OPEN_SUCCESS:
                    Log.d(logTag, "--OPEN_SUCCESS--");
                    setLoadingVisibility(View.GONE);

                    updateLayout();
                    // Playback starts as soon as the open succeeds; the play icon and cover image
                    // are then hidden.
                    service.start();

                    if (firstStart) {
                        firstStart = false;
                        if (MyUtil.isServiceRunning(activity,AudioPlayerService.class.getName())) {
                            Intent intent = new Intent();
                            intent.setAction("action_audio_player_act_to_service");
                            intent.putExtra("play_action", 2);
                            sendBroadCast(intent);
                        }
                    }
                    if (controller != null)
                        controller.setPlayIconVisible(false);

                    playImage.setVisibility(View.GONE);
                    break;
                case MSG_OPEN_FAILED:
                    Log.d(logTag, "--OPEN_FAILED--");
                    showError(errorCode);

                    break;
                case MSG_HW_FAILED:
                    Log.d(logTag, "--HW_FAILED--");
                    break;
                case MSG_CLOSE_START:
                    Log.d(logTag, "--CLOSE_START--");
                    setLoadingVisibility(View.VISIBLE);
                    break;
                case MSG_CLOSE_COMPLETE:
                    Log.d(logTag, "--CLOSE_COMPLETE--");
                    closed = true;
                    break;
                case MSG_LOAD_PREFS:
                    Log.d(logTag, "--LOAD_PREFS--");
                    break;
                case MSG_BUFFER_START:
                    Log.d(logTag, "--BUFFER_START--");
                    setLoadingVisibility(View.VISIBLE);
                    // Polls buffer progress every 1000 ms. Polling ends when progress reaches 100,
                    // or when MSG_BUFFER_COMPLETE or showToastError removes the pending poll.
                    messageHandler.sendEmptyMessageDelayed(
                            MSG_BUFFER_PROGRESS, 1000);
                    break;
                case MSG_BUFFER_PROGRESS:
                    Log.d(logTag, "--BUFFER_PROGRESS--");
                    if (service.getBufferProgress() >= 100.0f)
                        setLoadingVisibility(View.GONE);
                    else {
                        loadingText
                                .setText(getString(R.string.video_layout_buffering_progress,
                                        service.getBufferProgress()));
                        messageHandler.sendEmptyMessageDelayed(MSG_BUFFER_PROGRESS, 1000);
                    }
                    break;
                case MSG_BUFFER_COMPLETE:
                    Log.d(logTag, "--BUFFER_COMPLETE--");
                    setLoadingVisibility(View.GONE);
                    messageHandler.removeMessages(MSG_BUFFER_PROGRESS);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * All three conditions are needed: started rules out calls before setRootView, and a bound
     * service may still have no open video.
     */
    private boolean isServiceReady() {
        return started && service != null && service.isInitialized();
    }

    private boolean isOnTop() {
        // Asks the application whether this class is the top activity; UserPresentReceiver uses
        // the answer.
        return AiFaApplication.isTopActivity(getApplicationContext(), getClass().getName());
    }

    /**
     * fromStart gives 1.1f, which is passed to openVideo as is. Otherwise a startPosition strictly
     * between 0 and 1, e.g. 0.4, is used. 0, 1 or the -1 default fall back to the ".last" key
     * divided by 10000.
     */
    private float resolveStartPosition() {
        if (fromStart) {
            return 1.1f;
        }
        if (startPosition <= 0f || startPosition >= 1.0f) {
            return PreferenceHelper.readInt(activity, "UserInfo",videoUri + ".last",70000) / 10000f;
        } else
            return startPosition;
    }
    /**
     * Showing the loading view also hides the controller's play view; hiding the loading view
     * leaves the play view as it is.
     */
    private void setLoadingVisibility(int visibility) {
        if (loadingView != null)
            loadingView.setVisibility(visibility);
        if (controller != null && controller.playView != null) {
            if (visibility == View.VISIBLE)
                controller.playView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the sharing SDK receives the results of screens it
        // started from SharePop.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
