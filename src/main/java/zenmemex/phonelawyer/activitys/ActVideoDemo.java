/*
 * Plays one video in a fullscreen activity by binding to PlayerService and drawing onto a
 * SurfaceView. Playback opens only once both the service connection and the surface exist:
 * whichever arrives second posts msgOpenFile, and the fileOpening flag stops the open from running
 * twice. PlayerService callbacks become handler messages that drive the loading overlay, buffer
 * polling and the start of playback, while MediaControllerView calls back into this activity for
 * play, pause, seek and exit. Screen, unlock and headset receivers pause or resume playback, and
 * the position is stored in preferences so a later open can resume from it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;

import java.util.concurrent.atomic.AtomicBoolean;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.video.MediaControllerView;
import zenmemex.phonelawyer.video.PlayerService;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Serves as both the controller's listener and the surface callback, so controller buttons and
 * surface lifecycle events both land in this class.
 */
public class ActVideoDemo extends BaseSecondActivity implements MediaControllerView.MediaControllerListener, SurfaceHolder.Callback {
    /**
     * Set in initData and used as the context for preference reads and writes and for the
     * running-service check.
     */
    private Activity activity;
    private View rootView;
    private SurfaceView surfaceView;
    private MediaControllerView mediaController;
    private FileInfo fileInfo;
    private Uri videoUri;
    private String displayName;
    private boolean fromStart;
    /**
     * Fraction of the video to start at, from the "startPosition" extra with -1 when absent;
     * getStartPositionRatio uses it directly only when it lies strictly between 0 and 1.
     */
    private float startPosition;
    private boolean saveUri;
    private int parentId;
    private String subPath;
    private boolean subShown;

    private View loadingView;
    private TextView loadingText;

    /**
     * 接收屏幕锁定或解锁的广播
     */
    private ScreenReceiver screenReceiver;

    /**
     * Shared by every instance; the static block adds both the screen-on and screen-off actions so
     * one ScreenReceiver hears both.
     */
    private final static IntentFilter screenOnFilter;
    // 用户解锁时广播
    private UserPresentReceiver userPresentReceiver;
    private final IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
    // 耳机广播
    private HeadsetPlugReceiver headsetReceiver;
    private final IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    // 电池广播
    private final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * The only code that showErrorToast turns into a toast; readIntentExtras passes the same value
     * as a literal.
     */
    private final int errorCode = -7;
    /**
     * Becomes true at the end of setRootView; until then the lifecycle callbacks return early and
     * isServicePlaying reports false.
     */
    private boolean initialized = false;
    private boolean playbackCompleted = false;
    private boolean receiversRegistered = false;
    private boolean wasPlaying = false;
    /**
     * Set when the service reports close complete; onResume then calls reloadVideo if no player is
     * open.
     */
    private boolean needsReload = false;
    private boolean hwCodec = false;
    /**
     * Shared by msgOpenSuccess and start(), so the broadcast to a running AudioPlayerService goes
     * out at most once per activity.
     */
    private boolean firstStart = true;

    protected String tag = "--ActVideoPlayer--";
    /**
     * Guards msgOpenFile against a second open; openVideo clears it, and so does
     * onServiceConnected when the surface is already ready.
     */
    private AtomicBoolean fileOpening = new AtomicBoolean(false);
    private boolean surfaceReady = false;
    private boolean serviceBound = false;
    private Object lock = new Object();

    private PlayerService playerService;

    static {
        screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * Message codes for messageHandler: the 1x values concern buffering and the 2x values closing;
     * msgHwFailed and msgLoadPrefs are only logged, and msgUnused is ignored.
     */
    final int msgOpenFile = 0;
    final int msgOpenStart = 1;
    final int msgOpenSuccess = 2;
    final int msgOpenFailed = 3;
    final int msgHwFailed = 4;
    final int msgLoadPrefs = 5;
    final int msgUnused = 6;
    final int msgBufferStart = 11;
    final int msgBufferProgress = 12;
    final int msgBufferComplete = 13;
    final int msgCloseStart = 21;
    final int msgCloseComplete = 22;

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper;
     * PlaybackCallback methods post here so their view updates run on that thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgOpenFile:
                    synchronized (lock) {
                        Log.d(tag, "--OPEN_FILE--");
                        // Returns without opening if an open is already under way or the service
                        // is not yet connected; the next onServiceConnected or surfaceCreated
                        // posts this message again.
                        if (fileOpening.get() || playerService == null)
                            return;

                        fileOpening.set(true);
                        playerService.setPlaybackCallback(playerListener);

                        // When the service already holds an open player, its uri replaces the
                        // intent's, so coming back to the activity reattaches to the running
                        // video.
                        if (playerService.isInitialized())
                            videoUri = playerService.getUri();

                        if (surfaceView != null)
                            playerService.setDisplay(surfaceView.getHolder());

                        // A null uri, from a fileInfo with no url, skips initialize.
                        if (videoUri != null)
                            playerService.initialize(videoUri,
                                    displayName, saveUri,
                                    getStartPositionRatio(),
                                    playerListener, parentId, hwCodec);
                    }

                    break;
                case msgOpenStart:
                    Log.d(tag, "--OPEN_START--");
                    loadingText.setText("正在缓冲...");
                    applyLoadingVisibility(View.VISIBLE);
                    break;
                case msgOpenSuccess:
                    Log.d(tag, "--OPEN_SUCCESS--");
                    applyLoadingVisibility(View.GONE);
                    updateVideoSize();
                    // The service is started only after it has reported a successful open and the
                    // overlay is hidden.
                    playerService.start();
                    if (firstStart) {
                        firstStart = false;
                        // Sends play_action 2 only when AudioPlayerService is running; firstStart
                        // limits this to the first successful open or start() call, whichever
                        // comes first.
                        if (MyUtil.isServiceRunning(activity, AudioPlayerService.class.getName())) {
                            Intent intent = new Intent();
                            intent.setAction("action_audio_player_act_to_service");
                            intent.putExtra("play_action", 2);
                            sendBroadCast(intent);
                        }
                    }
                    if (mediaController != null)
                        mediaController.setPlaybackStopped(false);
                    break;
                case msgOpenFailed:
                    Log.d(tag, "--OPEN_FAILED--");
                    reportError(errorCode);
                    break;
                case msgHwFailed:
                    Log.d(tag, "--HW_FAILED--");
                    break;
                case msgLoadPrefs:
                    Log.d(tag, "--LOAD_PREFS--");
                    break;
                case msgUnused:
                    break;
                case msgBufferStart:
                    Log.d(tag, "--BUFFER_START--");
                    applyLoadingVisibility(View.VISIBLE);
                    // Begins a one-second poll of buffer progress, which msgBufferProgress
                    // reschedules itself.
                    messageHandler.sendEmptyMessageDelayed(
                            msgBufferProgress, 1000);
                    break;
                case msgBufferProgress:
                    Log.d(tag, "--BUFFER_PROGRESS--");
                    float bufferPercent = playerService.getBufferProgress();
                    // Example: a progress of 100 or more hides the overlay and ends the poll; 42
                    // shows the formatted progress and posts another check after 1000 ms.
                    if (bufferPercent >= 100)
                        applyLoadingVisibility(View.GONE);
                    else {
                        loadingText.setText(getString(R.string.video_layout_buffering_progress, playerService.getBufferProgress()));
                        messageHandler.sendEmptyMessageDelayed(
                                msgBufferProgress, 1000);
                    }
                    break;
                case msgBufferComplete:
                    Log.d(tag, "--BUFFER_COMPLETE--");
                    applyLoadingVisibility(View.GONE);
                    // Drops any pending poll so a late msgBufferProgress cannot set progress text
                    // after buffering has ended.
                    messageHandler.removeMessages(msgBufferProgress);
                    break;
                case msgCloseStart:
                    Log.d(tag, "--CLOSE_START--");
                    applyLoadingVisibility(View.VISIBLE);
                    break;
                case msgCloseComplete:
                    Log.d(tag, "--CLOSE_COMPLETE--");
                    // Marks the video for reload; onResume calls reloadVideo when no player is
                    // open.
                    needsReload = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks from PlayerService; most only post a message to messageHandler, so their UI work
     * runs on the handler's thread.
     */
    private PlayerService.PlaybackCallback playerListener = new PlayerService.PlaybackCallback() {
        @Override
        public void onOpenStart() {
            messageHandler.sendEmptyMessage(msgOpenStart);
        }

        @Override
        public void onBufferStart() {
            messageHandler.sendEmptyMessage(msgBufferStart);
        }

        @Override
        public void onBufferComplete() {
            messageHandler.sendEmptyMessage(msgBufferComplete);
            if (playerService != null)
                playerService.needResume();
        }

        @Override
        public void onPlaybackCompleted() {
            // Runs without going through messageHandler: it rewinds to the start and sets
            // playbackCompleted, which makes savePlaybackPosition store 10000.
            playbackCompleted = true;
            playerService.seekTo(0);
            mediaController.showCompleted();
        }

        @Override
        public void onCloseStart() {
            messageHandler.sendEmptyMessage(msgCloseStart);
        }

        @Override
        public void onCloseComplete() {
            messageHandler.sendEmptyMessage(msgCloseComplete);
        }

        @Override
        public void onOpenSuccess() {
            messageHandler.sendEmptyMessage(msgOpenSuccess);
        }

        @Override
        public void onOpenFailed() {
            messageHandler.sendEmptyMessage(msgOpenFailed);
            // The controller is marked stopped at once, while the error toast follows through
            // msgOpenFailed.
            if (mediaController != null)
                mediaController.setPlaybackStopped(true);
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onData(byte[] data, int offset, int bytes) {
        }

        @Override
        public void onDownloadRate(int kbPerSeconds) {
            // The download rate is shown only for uris that MyUtil does not treat as local paths;
            // videoUri must be non-null here.
            if (!MyUtil.isLocalPath(videoUri.toString())) {
                if (mediaController != null) {
                    mediaController.setDownloadRate(String.format(
                            "%dKB/s", kbPerSeconds));
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (surfaceView != null) {
                updateVideoSize();
            }
        }
    };

    /**
     * Binds PlayerService with hwCodec in the isHWCodec extra once setRootView has finished;
     * fileInfo must already be set by readIntentExtras, which setRootView reaches through
     * initViews. onStart binds again with the same connection.
     */
    @Override
    public void initData() {
        super.initData();
        activity = this;
        KJLoger.log(tag, " fileInfo.name = " + fileInfo.getFileName());
        if (!initialized)
            return;
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("isHWCodec", hwCodec);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        KJLoger.log(tag, "--onStart--");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("");
    }

    /**
     * True only after setRootView and while a connected service holds an initialized player; most
     * controller methods check it before they touch playerService.
     */
    private boolean isServicePlaying() {
        if (!initialized)
            return false;
        if (playerService != null) {
            return playerService.isInitialized();
        } else {
            return false;
        }
    }

    /**
     * Asks AiFaApplication whether this class is the top activity, so unlocking resumes playback
     * only when the player is in front.
     */
    private boolean isActivityOnTop() {
        return AiFaApplication.isTopActivity(getApplicationContext(),
                this.getClass().getName());
    }

    /**
     * Built in setRootView; the same instance is used for every bind and unbind.
     */
    private ServiceConnection serviceConnection;

    /**
     * 接收屏幕锁定或解锁的广播
     */
    public class ScreenReceiver extends BroadcastReceiver {

        /**
         * 锁屏状态
         */
        public boolean screenOn = true;

        /**
         * Screen off calls pausePlayback; screen on only sets screenOn, which resumePlayback
         * requires. Playback resumes later through UserPresentReceiver.
         */
        @Override
        public void onReceive(Context context, Intent screenIntent) {

            if (screenIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏
                screenOn = false;
                pausePlayback();
            } else if (screenIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // 解锁
                screenOn = true;
            }
        }
    }

    /**
     * 用户解锁时广播
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        /**
         * Resumes on unlock, but only if this activity is on top.
         */
        @Override
        public void onReceive(Context context, Intent inIntent) {
            if (isActivityOnTop()) {
                resumePlayback();
            }
        }
    }

    /**
     * 耳机捕获
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        /**
         * State 0 (unplugged) records whether video was playing and pauses; state 1 (plugged)
         * resumes only if it was playing at unplug. Intents without a state extra are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    wasPlaying = isPlaying();
                    pausePlayback();
                } else if (state == 1) {
                    if (wasPlaying)
                        resumePlayback();

                }
            }
        }
    }

    /**
     * Reads the intent before inflating so setupController can name the file. The surface is drawn
     * above the window on a transparent background and reports its events to this activity; the
     * screen is kept on while the window shows.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initViews(int layoutId) {
        readIntentExtras(getIntent());
        setContentView(layoutId);
        rootView = findViewById(R.id.video_root);
        surfaceView = (SurfaceView) findViewById(R.id.video);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setBackgroundColor(0x00);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(false);

        mediaController = (MediaControllerView) findViewById(R.id.controll_groupId);
        setupController();
        loadingText = (TextView) findViewById(R.id.video_loading_text);
        loadingView = findViewById(R.id.video_loading);
        if (mediaController.extraView != null) {
            mediaController.extraView.setVisibility(View.GONE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * One-time setup: fullscreen window, volume keys routed to the music stream, then the service
     * connection, views and receivers. initialized is set last, so lifecycle methods that run
     * earlier return early.
     */
    @Override
    public void setRootView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder binder) {
                playerService = ((PlayerService.PlayerBinder) binder)
                        .getService();
                serviceBound = true;
                Log.d(tag, "--onServiceConnected--" + serviceBound);
                if (surfaceReady) {
                    if (fileOpening != null)
                        fileOpening.set(false);
                    messageHandler.sendEmptyMessage(msgOpenFile);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With playerService null, isServicePlaying is false and most controls do nothing.
                playerService = null;
                serviceBound = false;
            }
        };
        initViews(R.layout.act_video_player_demo);
        toggleReceivers();
        initialized = true;
        KJLoger.log(tag, "--oncreate--");
    }

    /**
     * 注册或销毁广播
     */
    private void toggleReceivers() {
        // Flips the registration: a call while unregistered registers all three receivers, the
        // next call unregisters them. An IllegalArgumentException is swallowed, and
        // receiversRegistered becomes false either way.
        if (!receiversRegistered) {
            screenReceiver = new ScreenReceiver();
            registerBroadCast(screenReceiver, screenOnFilter);
            userPresentReceiver = new UserPresentReceiver();
            registerBroadCast(userPresentReceiver, userPresentFilter);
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
            }
            receiversRegistered = false;
        }
    }

    /**
     * fileInfo always comes from getIntent() while the other extras come from the given intent;
     * both callers pass the activity intent. Defaults: startPosition -1, saveUri true, parentId 0,
     * subShown true, hwCodec false.
     */
    private void readIntentExtras(Intent intent) {
        fileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
        String url = fileInfo.getUrl();
        KJLoger.log(tag, " 视频地址=" + url);
        // A null url triggers the error toast, and the remaining extras are still read below.
        if (url == null)
            reportError(-7);

        videoUri = url == null ? null : Uri.parse(url);
        displayName = intent.getStringExtra("displayName");
        fromStart = intent.getBooleanExtra("fromStart", false);
        saveUri = intent.getBooleanExtra("saveUri", true);
        startPosition = intent.getFloatExtra("startPosition", -1);
        parentId = intent.getIntExtra("parentId", 0);

        subPath = intent.getStringExtra("subPath");
        subShown = intent.getBooleanExtra("subShown", true);
        hwCodec = intent.getBooleanExtra("hwCodec", false);
    }


    /**
     * Releases the service from memory.
     */
    private void releaseService() {
        // Releases the player, then its context; any exception is printed and swallowed so the
        // teardown paths continue.
        try {
            if (playerService != null) {
                playerService.release();
                playerService.releaseContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an error to the user via a toast.
     */
    private void reportError(int error) {
        showErrorToast(error);
    }

    /**
     * Reloads the current video.
     */
    public void reloadVideo() {
        // Reopens the current uri without forcing a start from the beginning, so the stored
        // position applies.
        openVideo(videoUri, displayName, false);
    }

    /**
     * Opens a new video and sets the main activity intent with the given video
     * uri values.
     */
    private void openVideo(Uri uri, String display, boolean fromBegining) {

        // Saves and releases any open player, then rewrites and re-reads the activity intent. The
        // start position is read under the current videoUri: a stored 2500 becomes 0.25, and with
        // nothing stored the default 70000 becomes 7.0. This method does not post msgOpenFile;
        // clearing fileOpening only lets the next one through.
        if (isServicePlaying()) {
            savePlaybackPosition();
            playerService.release();
            playerService.releaseContext();
        }

        Intent intent = getIntent();
        if (mediaController != null)
            intent.putExtra("lockScreen", mediaController.isScreenLocked());
        intent.putExtra(
                "startPosition",
                PreferenceHelper.readInt(activity,
                        "UserInfo", videoUri + ".last",
                        70000) / 10000f);
        intent.putExtra("fromStart", fromBegining);
        intent.putExtra("displayName", display);
        intent.setData(uri);
        // readIntentExtras sets videoUri again from fileInfo's url, so the uri argument is
        // assigned after it and takes precedence.
        readIntentExtras(intent);

        videoUri = uri;
        if (rootView != null)
            rootView.invalidate();
        if (fileOpening != null)
            fileOpening.set(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI as well.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mediaController != null)
                mediaController.setPlaybackStopped(true);

            if (!initialized)
                return;
            if (receiversRegistered)
                toggleReceivers();
            if (isServicePlaying() && playerService.isPlaying()) {
                mediaController = null;
                releaseService();
            }
            if (mediaController != null) {
                mediaController = null;
                releaseService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a "position / duration" text under the plain uri key and the position in
     * ten-thousandths of the duration (an int) under uri + ".last", which getStartPositionRatio
     * and openVideo read back as a ratio. Without a service or uri nothing is stored.
     */
    private void savePlaybackPosition() {
        if (playerService != null && videoUri != null) {
            // The text entry rounds the position before formatting. For the ratio entry, a
            // position of 30000 with a duration of 120000 gives 10000*30000/120000 = 2500.
            PreferenceHelper.write(activity,
                    "UserInfo", videoUri.toString(),
                    MyUtil.formatDuration((int) (playerService.getCurrentPosition() + 0.5)) + " / "
                            + MyUtil.formatDuration(playerService.getDuration()));

            // After completion the stored value is fixed at 10000 (ratio 1), whatever the player's
            // position is now.
            if (playbackCompleted)
                PreferenceHelper.write(activity,
                        "UserInfo", videoUri + ".last", 10000);
            else
                PreferenceHelper.write(activity,
                        "UserInfo", videoUri + ".last",
                        (int) (10000 * playerService.getCurrentPosition() / (double) playerService.getDuration()));
        }
    }

    /**
     * Stores the position and pauses only when a player is open, so leaving before the open
     * finishes stores nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!initialized)
            return;
        if (isServicePlaying()) {
            savePlaybackPosition();
            if (playerService != null && playerService.isPlaying())
                pausePlayback();
        }
    }

    /**
     * With an open player, resumes unless the keyguard restricts input, since UserPresentReceiver
     * handles the resume after unlock. Without one, it reloads only after a close was reported.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!initialized)
            return;
        if (isServicePlaying()) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (!km.inKeyguardRestrictedInputMode())
                resumePlayback();
        } else {
            if (needsReload) {
                reloadVideo();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Workaround for Android bug 19917
        out.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(out);
    }

    /**
     * Binds again each time the activity starts, matching the unbind in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!initialized)
            return;
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("isHWCodec", hwCodec);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Detaches the player from the surface before unbinding. Release happens only in
        // onDestroy, exitFullscreen and finishPlayback.
        super.onStop();
        if (!initialized)
            return;

        if (isServicePlaying())
            playerService.releaseSurface();

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Starts only with an open player, the screen on, and the player neither buffering nor already
     * playing. isServicePlaying is checked first, so screenReceiver is read only after setRootView
     * has created it.
     */
    public void resumePlayback() {
        KJLoger.log(tag, "播放点击了");
        if (isServicePlaying() && screenReceiver.screenOn) {
            if (!playerService.isBuffering()
                    && !playerService.isPlaying())
                playerService.start();
        }
    }

    public void pausePlayback() {
        if (isServicePlaying())
            playerService.pause();
    }

    /**
     * fromStart returns the fixed 1.1f. A startPosition strictly inside 0 and 1 is used as it is,
     * for example 0.4; 0, 1, negatives or the -1 default fall back to the stored value for
     * videoUri, so 2500 gives 0.25 and, with nothing stored, 70000 gives 7.0.
     */
    private float getStartPositionRatio() {
        if (fromStart)
            return 1.1f;
        if (startPosition <= 0 || startPosition >= 1) {
            return PreferenceHelper.readInt(activity,
                    "UserInfo", videoUri + ".last", 70000) / 10000f;
        } else
            return startPosition;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (playerService != null) {
            updateVideoSize();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KJLoger.log(tag, "-surfaceDestroyed()--");
        if (playerService != null && playerService.isInitialized()) {
            if (isPlaying()) {
                playerService.pause();
                playerService.setState(1);
            }
            playerService.releaseSurface();
            if (playerService.needResume())
                playerService.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(tag, "--onSurfaceCreated--");
        surfaceReady = true;
        if (serviceBound) {
            messageHandler.sendEmptyMessage(msgOpenFile);
        }
        if (playerService != null)
            playerService.setDisplay(holder);
    }

    private void updateVideoSize() {

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onPlaybackTick() {

    }

    /**
     * set a file name of current video file
     */
    private void setControllerFileName() {
        if (videoUri != null)
            mediaController.setFileName(fileInfo.getFileName() + ".mp4");
    }

    @Override
    public void onMediaReady() {
    }

    @Override
    public void onControllerHidden() {

    }

    @Override
    public void start() {
        KJLoger.log(tag, " 开始播放");
        if (firstStart) {
            firstStart = false;
            if (MyUtil.isServiceRunning(activity, AudioPlayerService.class.getName())) {
                Intent intent = new Intent();
                intent.setAction("action_audio_player_act_to_service");
                intent.putExtra("play_action", 2);
                sendBroadCast(intent);
            }
        }
        if (isServicePlaying()) {
            playerService.start();
        }
    }

    @Override
    public void stop() {
        // Stopping from the controller leaves the activity.
        onBackPressed();
    }

    @Override
    public void pause() {
        if (isServicePlaying()) {
            playerService.pause();

        }
    }

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    @Override
    public boolean isPlaying() {
        if (isServicePlaying())
            return playerService.isPlaying();
        else
            return false;
    }

    @Override
    public long getDuration() {
        if (isServicePlaying())
            return playerService.getDuration();
        else
            return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (playerService != null) {
            if (isServicePlaying())
                return playerService.getCurrentPosition();
            else
                return (long) (getStartPositionRatio() * playerService.getDuration());
        } else
            return 0;
    }

    @Override
    public float adjustBrightness(float hight) {
        return 0;
    }

    @Override
    public long goBack() {
        return 0;
    }

    @Override
    public long goForward() {
        return 0;
    }

    @Override
    public void onSeekComplete(int seekByPosition) {
        updateVideoSize();
    }

    @Override
    public void seekTo(long location) {
        if (isServicePlaying())
            playerService.seekTo((float) (location
                    / (double) playerService.getDuration()));
    }

    @Override
    public void exitFullscreen(int disabledServiceActivityId) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        try {
            if (!initialized)
                return;
            toggleReceivers();
            if (isServicePlaying() && playerService.isPlaying()) {
                releaseService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onBackPressed();
    }

    @Override
    public int getBufferPercentage() {
        if (isServicePlaying())
            return (int) (playerService.getBufferProgress() * 100);
        else
            return 0;
    }

    /**
     * Showing the overlay also hides the controller's play view; hiding the overlay leaves the
     * play view unchanged.
     */
    private void applyLoadingVisibility(int v) {
        if (loadingView != null)
            loadingView.setVisibility(v);

        if (mediaController != null) {
            if (mediaController.playView != null
                    && v == View.VISIBLE) {
                mediaController.playView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void showErrorToast(int errorCode) {
        // Cancels buffer polling first so the progress text stops updating; only code -7 shows a
        // toast.
        messageHandler.removeMessages(msgBufferProgress);
        Intent intent = new Intent();
        intent.putExtra("filePath", String.valueOf(videoUri));
        switch (errorCode) {
            case -7:
                Toast.makeText(this, "对不起,这个视频不能播放!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void setupController() {
        // Needs readIntentExtras to have run, because the file name depends on fileInfo and
        // videoUri.
        mediaController.setMediaPlayerControlListener(this);
        setControllerFileName();
        mediaController.setOrientation(1);
    }

    @Override
    public void finishPlayback() {
        try {
            if (!initialized)
                return;
            toggleReceivers();
            if (isServicePlaying() && playerService.isPlaying()) {
                releaseService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onBackPressed();
    }

}
