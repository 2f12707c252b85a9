/*
 * Hosts the app's main screen, where a bottom radio group swaps five tab fragments inside one
 * container while the activity also runs launch-time work and the bottom audio bar. Tab requests
 * from launch intents, push notifications, notice dialogs and broadcasts all reach selectTab or
 * group.check, and the radio listener then calls switchTab. Requests that arrive before the login
 * pre-fetch callback are parked in the pending fields and replayed from onResume or that callback.
 * A bound music service supplies the AudioPlayer whose callbacks refresh the play/pause bar, and
 * ActionReceiver syncs playback, the floating audio window and bottom-bar visibility from other
 * screens. Version checks, activity notices and update downloads chain through HTTP callbacks, and
 * their dialogs wait until the home tab is showing.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fg.AudioPlayListener;
import callback.DownloadProgressListener;
import callback.HttpCallback;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.vivo.push.PushClient;
import com.youzhang.downloadmaster.DownloadInstaller;

import app.common.DownloadConstants;
import app.common.MediaStorage;
import app.common.UserInfoPrefs;

import app.config.AppConstants;

import app.zip.DecryptInputStream;
import app.zip.EncryptInputStream;

import app.data.DbManager;
import app.data.LocalDbHelper;

import app.dialog.ActivityInfoDialog;
import app.dialog.NoticeDialog;
import app.dialog.VersionUpdateDialog;

import event.ClickEvent;

import app.ui.dialog.FloatWindowManager;

import app.home.CaseSearchFragment;
import app.home.HasBuyHomeFgt;
import app.home.MineFragment2;

import app.util2.CipherFactory;
import app.util2.NotificationHelper;
import app.util2.RootDetector;

import com.youzhang.downloadmaster.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.crypto.CipherInputStream;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioSyncInfo;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.JpushExtra;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.VersionUpdate;
import zenmemex.phonelawyer.audio.ActAudioPlayNew;
import zenmemex.phonelawyer.audio.MusicPlayerService;
import zenmemex.phonelawyer.customviews.MusicNotification;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.fragments.FgtFind;
import zenmemex.phonelawyer.fragments.FgtHasBuy;
import zenmemex.phonelawyer.fragments.FgtHomePager;
import app.util2.CollectionUtils;
import zenmemex.phonelawyer.jpush.JPushParams;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;
import zenmemex.phonelawyer.sa.SAModel;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import player.AudioPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import callback.DownloadListener;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 程序主界面 采用tab+fragment模式实现app页面跳转
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    public static boolean sShouldReload;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Becomes true only in the preLogin callback; onResume reads it to decide whether a pending
     * tab jump can run now or must wait for that callback.
     */
    public boolean pageReady;
    /**
     * Caches the last value passed to setBottomBarVisible so repeated calls with the same value
     * skip MyUtil.setBarVisible; it starts false, so the first call with true always applies.
     */
    public boolean bottomBarVisible;
    /**
     * Set by the service connection and cleared on disconnect, on the close button and on destroy;
     * updatePlayUi and togglePlayPause do nothing while it is false.
     */
    public boolean serviceBound;//service是否已经绑定
    public AudioPlayer player;
    /**
     * Last state read from the player, or 0 when the listener maps states 11 and 12; updatePlayUi
     * picks the icon from it, and 1 is the only value treated as playing.
     */
    public int playerState;
    /**
     * Set when the purchased tab sent the user to login instead of opening; onResume checks that
     * tab again only once the hasbuy broadcast has also set pendingHasBuyTab.
     */
    public boolean pendingPurchaseTab;
    /**
     * Id of the tab whose fragment is actually showing; unlike currentId it does not move to the
     * purchased tab when that tab redirects to login, and it stays 0 until the first switchTab
     * sets it.
     */
    public int currentTabId;
    //自定义通知
    public Notification.Builder newBuilder;
    public NotificationManager notificationManager;
    public VersionUpdateDialog updateDialog;
    public ActivityInfoDialog activityDialog;
    public NoticeDialog noticeDialog;
    /**
     * At most one dialog waits here for the home tab; showOrQueueDialog replaces any earlier one,
     * and the radio listener shows it when home is selected again.
     */
    public Dialog pendingDialog;
    public boolean hasPendingDialog;
    public DownloadProgressListener apkProgressListener;
    /**
     * Holds the reward popup while it is showing; the dismiss handler sets it back to null, which
     * lets showPrizePopup create the next one.
     */
    public PopupWindow tipsPopup;
    @BindView(id = R.id.radioGroupId)
    public RadioGroup group;
    @BindView(id = R.id.read_dot)
    public View readDot;
    public MessageReceiver messageReceiver;
    @BindView(click = true, id = R.id.head_title_view_shop_cartId)
    public ImageView cartIcon;//购物车
    /**
     * 底部音频控制相关
     */
    @BindView(click = true, id = R.id.audio_parent)
    public View audioParent;//播放条目
    @BindView(id = R.id.shadowId)
    public View shadowView;
    @BindView(click = true, id = R.id.audio_play_state)
    public ImageView audioPlayStateIcon;//播放暂停按钮
    @BindView(click = true, id = R.id.audio_close)
    public View audioCloseView;//关闭按钮
    @BindView(id = R.id.bottom_btn_layId)
    public View bottomBarLayout;
    @BindView(click = true, id = R.id.test)
    public View testView;
    public CaseSearchFragment anliFragment;
    //已购：
    public FgtHasBuy hasBuyFragment;
    public HasBuyHomeFgt buyFragment;
    public MineFragment2 mineFragment;//我的
    public MyAlertDialog commonDialog;
    public FgtFind findFragment;
    public ActionReceiver actionReceiver;
    public boolean shouldRestore;
    public String TAG = "----MainActivity----";
    public FgtHomePager homeFragment = null;
    /**
     * Radio id last handled by the change listener; it starts at home, so the first switchTab in
     * initData shows the home fragment and re-checking home is treated as a repeat.
     */
    public int currentId = R.id.rb_shouyeId;
    public final String SAVED_INDEX_KEY = "SAVED_INDEX";
    public boolean pendingHasBuyTab = false;
    /**
     * Marks a tab jump that waits for onResume or the preLogin callback; pendingChangeTo holds the
     * tab index (-1 means none) and pendingChildPosition the inner position.
     */
    public boolean pendingJump = false;
    /**
     * Set by onResume when a jump is pending but pageReady is still false, so the preLogin
     * callback performs the jump instead.
     */
    public boolean pendingChangeTab = false;
    public int pendingChangeTo = -1;
    /**
     * Child position for the parked jump, reset to -1 after the jump runs; handleLaunchIntent also
     * fills it from advert and H5 intents.
     */
    public int pendingChildPosition = -1;
    public boolean radioChanged = false;
    /**
     * 处理服务绑定/解绑
     */
    public ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // serviceBound is set before the null check, so a null binder still counts as bound
            // while player keeps its earlier value.
            serviceBound = true;
            if (service == null) {
                return;
            }
            // The state listener is attached before the first UI refresh so later state changes
            // reach playerListener; title and icon are then drawn from the player's current audio
            // and state.
            player = ((MusicPlayerService.MusicBinder) service).getPlayer();
            KJLoger.log(TAG, "musicController=" + player);
            player.setStateListener(playerListener);
            updateAudioTitle(player.getCurrentAudio());
            updatePlayUiSafely();
            Log.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            Log.d(TAG, "onServiceDisconnected");
        }
    };
    /**
     * Receives player callbacks once attached in onServiceConnected; the loading dialog appears on
     * onPrepare and closes on onPlay.
     */
    public DownloadListener playerListener = new DownloadListener() {
        @Override
        public void onReady() {
        }

        @Override
        public void onPrepared(long time) {
            KJLoger.log(TAG, "onPrepared()");
        }

        @Override
        public void onStateChanged(int state) {
            // States 11 and 12 are stored as 0, which keeps this change from showing the audio
            // bar, and they refresh the bar title from the player's current audio; every other
            // state is kept as it arrives.
            if (state != 12 && state != 11) {
                playerState = state;
            } else {
                playerState = 0;
                if (player != null) {
                    updateAudioTitle(player.getCurrentAudio());
                }
            }
            // The callback thread is not fixed, so the refresh goes through updatePlayUiSafely
            // instead of touching views directly.
            updatePlayUiSafely();
        }

        @Override
        public void onComplete() {
            KJLoger.log(TAG, "onComplete()");
            updatePlayUiSafely();
        }

        @Override
        public void onPause() {
            KJLoger.log(TAG, "onPause()");
        }

        @Override
        public void onPlay() {
            KJLoger.log(TAG, "onPlay()");
            // Posted with runOnUiThread so the loading dialog is only touched on the UI thread,
            // whichever thread delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }

        @Override
        public void onPrepare() {
            KJLoger.log(TAG, "onPrepare()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }

        @Override
        public void onStop() {
            KJLoger.log(TAG, "onStop()");
        }
    };
    /**
     * Added to MusicPlayer by ActionReceiver before a newly synced audio starts, and only once; it
     * shows the loading dialog while loading and hides it on start, completion or error.
     */
    public AudioPlayListener audioPlayListener = new AudioPlayListener() {
        @Override
        public void onPlayLoading(Audio audio) {
            showDialog();
        }

        @Override
        public void onPlayPause(Audio audio) {
        }

        @Override
        public void onPlayComplete(Audio audio) {
            dismissDialog();
        }

        @Override
        public void onPlayStart(Audio audio) {
            KJLoger.log(TAG, " onPlay=");
            dismissDialog();
        }

        @Override
        public void onError(MediaPlayer mediaplayer, int what, int extra) {
            dismissDialog();
        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {
        }
    };
    /**
     * Default download address; checkAppVersion replaces it with the server's URL before a
     * forced-update download starts.
     */
    public String apkUrl = "https://static.apk-host.example/downloads/app.apk";
    /**
     * Lets loadVersionInfo retry only once after a failed check; no code in this class sets it
     * back to false.
     */
    public boolean versionCheckFailed = false;
    public DownloadInstaller apkInstaller = null;
    public KJHttp kjHttp = new KJHttp();
    /**
     * Set once all downloads were told to stop, so onDestroy and the exit dialog do not send the
     * stop broadcast twice.
     */
    public boolean downloadStopped = false;
    public boolean popupEnabled = true;
    /**
     * Created without a Looper, so it handles messages on the thread that built the activity; it
     * closes the reward popup 3000 ms after showPrizePopup and clears tipsPopup so a new popup can
     * appear.
     */
    public Handler dismiss = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PopupWindow window = tipsPopup;
            if (window != null && window.isShowing()) {
                tipsPopup.dismiss();
                tipsPopup = null;
            }
        }
    };

    /**
     * Compares the current thread with the main looper's thread: on the main thread the bar is
     * updated at once, on any other thread the update is posted with runOnUiThread.
     */
    public final void updatePlayUiSafely() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updatePlayUi();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayUi();
                }
            });
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        KJLoger.log(TAG, "--onPermissionsGranted--");
    }

    /**
     * Reads the live player state first, so the icon follows the player and not only the last
     * callback. State 1 shows the playing icon; 2, 17 and every other value show the pause icon.
     */
    public final void updatePlayUi() {
        if (serviceBound && player != null) {
            refreshPlayerState();
            KJLoger.log(TAG, "changePlayUI:playerState=" + playerState);
            switch (playerState) {
                case 1:
                    setPlayStateIcon(audioPlayStateIcon, R.mipmap.audio_bar_playing);
                    break;
                case 2:
                    setPlayStateIcon(audioPlayStateIcon, R.mipmap.audio_bar_pause);
                    break;
                case 17:
                    setPlayStateIcon(audioPlayStateIcon, R.mipmap.audio_bar_pause);
                    break;
                default:
                    setPlayStateIcon(audioPlayStateIcon, R.mipmap.audio_bar_pause);
                    break;
            }
            // updatePlayUi only ever shows the bar and never hides it; hiding is left to the close
            // button and the BC_CLOSE_AUDIO broadcast.
            if (playerState != 0) {
                MyUtil.setVisibilityIfChanged(audioParent, View.VISIBLE);
            }
            // The close button is hidden while playing (state 1), so the bar can only be closed
            // while audio is not playing.
            if (playerState == 1) {
                MyUtil.setVisibilityIfChanged(audioCloseView, View.GONE);
            } else {
                MyUtil.setVisibilityIfChanged(audioCloseView, View.VISIBLE);
            }
        }
    }

    /**
     * Maps a tab index to a radio: 0 and 4 just check the home or mine radio, 1 to 3 go through
     * showTabFragment so the child position reaches the fragment, and negative or unknown indexes
     * do nothing. For example, changeTo 2 with childPosition 1 checks the rb_fmId radio and
     * selects inner tab 1, leaving changeToId at 0 so no second check happens.
     */
    public void selectTab(int changeTo, int childPosition) {
        if (changeTo < 0) {
            return;
        }
        int changeToId;
        switch (changeTo) {
            case 0:
                changeToId = R.id.rb_shouyeId;
                break;
            case 1:
                showTabFragment(R.id.rb_anliId, childPosition);
                changeToId = 0;
                break;
            case 2:
                showTabFragment(R.id.rb_fmId, childPosition);
                changeToId = 0;
                break;
            case 3:
                showTabFragment(R.id.rb_yigouId, childPosition);
                changeToId = 0;
                break;
            case 4:
                changeToId = R.id.rb_mineId;
                break;
            default:
                changeToId = 0;
                break;
        }
        // Checking the radio fires the change listener, which calls switchTab; changeToId stays 0
        // for the indexes already handled by showTabFragment.
        if (changeToId > 0) {
            group.check(changeToId);
        }
    }

    /**
     * From API 26 installing an APK needs the unknown-sources permission; without it the settings
     * screen opens with request 10086, and onActivityResult calls back here on RESULT_OK to try
     * again.
     */
    public void requestInstallPermission() {
        if (Build.VERSION.SDK_INT >= 26) {
            // 先获取是否有安装未知来源应用的权限
            if (!getPackageManager().canRequestPackageInstalls()) {
                // 弹框提示用户手动打开
                Uri packageURI = Uri.parse("package:" + getPackageName());
                startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI), 10086);
            } else {
                MyUtil.installApk(getActivity());
            }
        } else {
            MyUtil.installApk(getActivity());
        }
    }

    public final void saveHasBuyAudios() {
        // Reads the audios with status 1 and writes the same list back; a null or empty list
        // leaves the database untouched.
        List<Audio> audios = LocalDbHelper.listAudiosByStatus(DbManager.getInstance().getReadableDatabase(), 1);
        if (audios != null && audios.size() > 0) {
            LocalDbHelper.saveOrUpdateAudios(DbManager.getInstance().getWritableDatabase(), audios);
        }
    }

    public final void startApkDownload() {
        // The notification-permission prompt is offered before the download starts, so progress
        // can be seen.
        showJPushNotifyDialogIfNeeded();
        // apkInstaller is assigned before w() is called, and the completion callback reads it
        // through the field, which is why it is null-checked there.
        apkInstaller = new DownloadInstaller(getActivity(), apkUrl, true, new DownloadCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onProgress(int progress) {
                Log.e("PROGRESS", "Progress" + progress);
            }

            @Override
            public void onComplete() {
                DownloadInstaller installer = apkInstaller;
                if (installer != null) {
                    installer.o();
                }
            }
        });
        apkInstaller.w();
    }

    /**
     * Converts playback info synced from another screen into an Audio. The id comes from aid, or
     * from pid when aid is 0 and pid is non-empty; for example aid 0 and pid "5012" give id 5012.
     * A non-numeric pid in that case makes Long.parseLong throw NumberFormatException. The title
     * fills both name fields, src is URL-encoded, and the type is fixed at 220.
     */
    public final Audio buildAudio(AudioSyncInfo syncInfo) {
        Audio audio = new Audio();
        if (syncInfo.getAid() == 0L && MyUtil.isNotEmpty(syncInfo.getPid())) {
            audio.setId(Long.parseLong(syncInfo.getPid()));
        } else {
            audio.setId(syncInfo.getAid());
        }
        audio.setType(220);
        audio.setLength(MyUtil.parseIntSafe(syncInfo.getDuration()));
        audio.setName(syncInfo.getTitle());
        audio.setAudioName(syncInfo.getTitle());
        audio.setFileUrl(MyUtil.encodeUrl(syncInfo.getSrc()));
        audio.setModelId(syncInfo.getPid());
        audio.setPID(syncInfo.getPid());
        audio.setFromOthers(true);
        KJLoger.log(TAG, "audio = " + audio.toString());
        return audio;
    }

    /**
     * Falls back to 49 dp when the bar is missing or not yet laid out (height 0), so callers
     * before the first layout still get a usable height.
     */
    public int getBottomBarHeight() {
        View layout = bottomBarLayout;
        if (layout == null) {
            return DensityUtils.dip2px(getActivity(), 49.0F);
        }
        if (layout.getHeight() == 0) {
            return DensityUtils.dip2px(getActivity(), 49.0F);
        }
        return bottomBarLayout.getHeight();
    }

    /**
     * Fragments created by showTabFragment read their inner tab from the "position" key of this
     * bundle.
     */
    public final Bundle createPositionBundle(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        return args;
    }

    /**
     * 递归收集目录下在本地存储目录中也存在的同名文件
     */
    public final void collectFiles(File file, List<File> result) {
        // Walks the tree depth first; for each regular file only its name is kept and looked up
        // directly under MediaStorage.rootDir. For example /x/y/a.mp3 yields a.mp3, and rootDir +
        // "a.mp3" is added when that file exists. The name is appended with no separator, so
        // rootDir must end with one.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            KJLoger.log(TAG, "  files.lenghth = " + files.length);
            for (int i = 0; i < files.length; i++) {
                collectFiles(files[i], result);
            }
        } else {
            String absolutePath = file.getAbsolutePath();
            String fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
            KJLoger.log(TAG, "  FileName = " + fileName);
            File localFile = new File(MediaStorage.rootDir + fileName);
            if (localFile.exists()) {
                result.add(localFile);
            }
        }
    }

    /**
     * Downloads the APK to MyUtil.getApkFilePath() through the KJHttp call h and reports progress
     * in notification 0; newBuilder and notificationManager must already be set before the first
     * progress report.
     */
    public void downloadApk() {
        kjHttp.h(MyUtil.getApkFilePath(), apkUrl, new HttpCallBack() {
            // finished turns true only when a progress report has no known size or reaches the
            // full size, and onFinish uses it to decide whether installing should start.
            public boolean finished;
            public long lastProgress = 0L;

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(TAG, "--onFailure--:errorNo=" + errorNo + "  strMsg:" + strMsg);
                finished = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                KJLoger.log(TAG, "--onFinish--");
                if (finished) {
                    requestInstallPermission();
                }
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                KJLoger.log(TAG, "--onLoading--:count=" + count + "  current:" + current);
                // Updates are throttled: the first report always posts, later ones only when more
                // than 1% of count has arrived since the last post. With count 1,000,000 the step
                // is 10,000 bytes, so moving from 10,000 to 25,000 posts 25,000 * 100 / 1,000,000
                // = 2%.
                if (count > 0L && count != current) {
                    long last = lastProgress;
                    if (last == 0L || current - last > (long) (count * 0.01F)) {
                        lastProgress = current;
                        int progress = (int) (current * 100L / count);
                        newBuilder.setProgress(100, progress, false);
                        newBuilder.setContentText("下载" + progress + "%");
                        notificationManager.notify(0, newBuilder.build());
                    }
                } else {
                    // A count of zero or less, or current equal to count, ends the notification
                    // and marks the download finished.
                    newBuilder.setProgress(100, 100, false);
                    newBuilder.setContentText("下载100%");
                    notificationManager.cancel(0);
                    finished = true;
                }
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                // Resets the throttle and the finished mark at the start of each transfer.
                lastProgress = 0L;
                finished = false;
                KJLoger.log(TAG, "--onPreStart--");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, "--onSuccess--:" + t);
            }
        });
    }

    /**
     * Reads the launch or new intent. Advert and H5 launches carry changeTo and childPosition,
     * which are stored and applied at once when changeTo is above 0; H5 launches stop there.
     * Without the jump extra the intent is handled as a push notification. With it, id and type
     * must be non-empty and not "undefined"; the type maps to a page type, "order" becomes a
     * deferred jump to tab 3 with the id parsed as the child position, and other page types are
     * routed directly.
     */
    public final void handleLaunchIntent(Intent intent, boolean deferJump) {
        KJLoger.log(TAG, "getPreData");
        boolean jump = intent.getBooleanExtra("jump", false);
        boolean fromAdvertise = intent.getBooleanExtra("fromAdvertise", false);
        KJLoger.log(TAG, "fromAdvertise=" + fromAdvertise);
        boolean fromH5 = intent.getBooleanExtra("fromH5", false);
        if (fromAdvertise || fromH5) {
            pendingChangeTo = intent.getIntExtra("changeTo", -1);
            int childPosition = pendingChildPosition = intent.getIntExtra("childPosition", -1);
            int changeTo = pendingChangeTo;
            // Only indexes above 0 switch here; 0 and -1 leave the current tab as it is.
            if (changeTo > 0) {
                selectTab(changeTo, childPosition);
            }
            KJLoger.log(TAG, "changeTo=" + pendingChangeTo);
            KJLoger.log(TAG, "childPosition=" + pendingChildPosition);
            if (fromH5) {
                return;
            }
        }
        KJLoger.log(TAG, "jump1=" + jump);
        if (!jump) {
            handlePushIntent(intent, deferJump);
            return;
        }
        String id = intent.getStringExtra("id");
        KJLoger.log(TAG, "id=" + id);
        String type = intent.getStringExtra("type");
        KJLoger.log(TAG, "type=" + type);
        if (!TextUtils.isEmpty(id) && !id.equals("undefined") && !TextUtils.isEmpty(type)
                && !type.equals("undefined") && !TextUtils.isEmpty(type)) {
            String pageType = HttpUtil.findLinkPathType(type);
            if (MyUtil.isNotEmpty(pageType)) {
                if (!pageType.equals("order")) {
                    HttpUtil.routeUri(getActivity(), null, type, pageType, id);
                } else {
                    // Order pages are not opened directly; onResume or the preLogin callback
                    // switches to tab 3 later, once the page is ready.
                    pendingJump = true;
                    pendingChangeTo = 3;
                    pendingChildPosition = MyUtil.parseIntSafe(id);
                }
            }
        }
    }

    /**
     * Turns the push SDK's ROM type byte into a channel name: 1 to 6 and 8 map to vendor names,
     * while 0, 7 and any other value keep the default "jpush".
     */
    public final String getPushChannelName(byte romType) {
        String channelName = "jpush";
        switch (romType) {
            case 1:
                channelName = "xiaomi";
                break;
            case 2:
                channelName = "huawei";
                break;
            case 3:
                channelName = "meizu";
                break;
            case 4:
                channelName = "oppo";
                break;
            case 5:
                channelName = "vivo";
                break;
            case 6:
                channelName = "asus";
                break;
            case 8:
                channelName = "fcm";
                break;
            default:
                break;
        }
        return channelName;
    }

    /**
     * Opens this package's store page with a market: URI; when no app handles it,
     * ActivityNotFoundException is caught and a toast asks the user to install an app market.
     */
    public final void openAppMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyUtil.showToastOnMain(getActivity(), "你没有安装应用市场，请先安装应用市场");
        }
    }

    /**
     * Called from the update dialog for forced updates. Every failed or incomplete answer falls
     * back to the app market. A forced update whose version is not above the installed version
     * code shows an already-latest toast and closes the dialog; for example server version 105
     * against installed 104 passes, and a non-empty URL then replaces apkUrl and starts
     * requestUpdata.
     */
    public final void checkAppVersion() {
        HttpUtil.checkVersionUpdate(getActivity(), false, new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                openAppMarket();
            }

            @Override
            public void onSuccess(BaseBean result) {
                super.onSuccess(result);
                VersionUpdate update = (VersionUpdate) result;
                if (update == null) {
                    openAppMarket();
                    return;
                }
                VersionUpdate data = update.getData();
                if (data == null) {
                    openAppMarket();
                    return;
                }
                if (data.isForce()) {
                    if (MyUtil.isEmptyValue(data.getVersion())) {
                        openAppMarket();
                        return;
                    }
                    int versionCode = MyUtil.getVersionCode(getActivity());
                    if (MyUtil.parseIntSafe(data.getVersion()) <= versionCode) {
                        MyUtil.showToastOnMain(getActivity(), "已经是最新版！");
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }
                        return;
                    }
                    if (MyUtil.isNotEmpty(data.getUrl())) {
                        apkUrl = data.getUrl();
                        requestUpdata();
                    } else {
                        openAppMarket();
                    }
                } else {
                    openAppMarket();
                }
            }
        });
    }

    /**
     * Skips while any file is still downloading; otherwise it sets every stored state to 4 through
     * threadRun, keeping the database write off the UI thread.
     */
    public final void refreshPurchasedAudios() {
        if (DownloadConstants.downloadingFiles.size() > 0) {
            return;
        }
        threadRun(new Runnable() {
            @Override
            public void run() {
                LocalDbHelper.updateAllStates(DbManager.getInstance().getWritableDatabase(), 4);
            }
        });
    }

    /**
     * Uses the same 1% throttling as downloadApk, but the callback reports completion explicitly;
     * total must be positive whenever complete is false, since it divides the percentage.
     */
    public final void initDownloadProgressListener() {
        apkProgressListener = new DownloadProgressListener() {
            public long lastProgress = 0L;

            @Override
            public void onProgress(long current, long total, boolean complete) {
                if (!complete) {
                    long last = lastProgress;
                    if (last == 0L || current - last > (long) (total * 0.01F)) {
                        lastProgress = current;
                        int progress = (int) (current * 100L / total);
                        newBuilder.setProgress(100, progress, false);
                        newBuilder.setContentText("下载" + progress + "%");
                        notificationManager.notify(0, newBuilder.build());
                    }
                } else {
                    //下载完毕关闭通知
                    newBuilder.setProgress(100, 100, false);
                    newBuilder.setContentText("下载100%");
                    notificationManager.cancel(0);
                }
            }
        };
    }

    /**
     * Binds only when the music service is already running, so this call does not start that
     * service by itself; the connection callback then sets serviceBound and player.
     */
    public final void bindMusicService(boolean force) {
        if (MyUtil.isServiceRunning(this, MusicPlayerService.class.getName())) {
            bindService(new Intent(this, MusicPlayerService.class), musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 注册所有bc
     */
    public void initTabsAndReceivers() {
        // Registers ActionReceiver for every action it handles; onDestroy unregisters it through
        // the actionReceiver field.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_chage_page_to_hasbuy");
        intentFilter.addAction("action_audio_player_act_to_service");
        intentFilter.addAction("BC_SEND_QQ");
        intentFilter.addAction("BC_SMALL_SCREEN");
        intentFilter.addAction("BC_FULL_SCREEN");
        intentFilter.addAction("BC_CLOSE_AUDIO");
        intentFilter.addAction("BC_NEED_SHOW_AUDIO_POP");
        intentFilter.addAction("BC_SHOW_AUDIO_POP");
        intentFilter.addAction("BC_HIDE_AUDIO_POP");
        intentFilter.addAction("BC_SHOW_JPUSH_NOTIFY");
        intentFilter.addAction("ACTION_RESTART_SERVICE");
        registerBroadCast(actionReceiver = new ActionReceiver(), intentFilter);

        KJLoger.log(TAG, "initView");
        // Fragments are created only when missing, so switchTab and showTabFragment can rely on
        // them after this call.
        group.setPadding(0, MyUtil.dip2px(this, 12.0F), 0, MyUtil.dip2px(this, 8.0F));
        if (homeFragment == null) {
            KJLoger.log(TAG, "fgtFirstPager == null");
            homeFragment = new FgtHomePager();
        }
        if (anliFragment == null) {
            anliFragment = new CaseSearchFragment();
        }
        if (findFragment == null) {
            findFragment = new FgtFind();
        }
        if (buyFragment == null) {
            buyFragment = new HasBuyHomeFgt();
        }
        if (mineFragment == null) {
            mineFragment = new MineFragment2();
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Being offline only shows a toast and the switch still goes ahead; selecting the
                // purchased tab shows no toast at all.
                if (!MyUtil.isNetworkAvailable(MainActivity.this) && checkedId != R.id.rb_yigouId) {
                    MyUtil.showToastOnMain(MainActivity.this, "请连接网络");
                }
                // Re-selecting the current tab only records the click for analytics.
                if (currentId == checkedId) {
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                    return;
                }
                currentId = checkedId;
                switchTab(checkedId);
                // A queued dialog is shown on return to home unless a deferred jump is waiting;
                // leaving home hides a showing queued dialog but keeps hasPendingDialog set, so it
                // comes back the next time home is selected.
                if (currentId == R.id.rb_shouyeId && !pendingChangeTab) {
                    if (hasPendingDialog && pendingDialog != null && !pendingDialog.isShowing()) {
                        pendingDialog.show();
                        hasPendingDialog = false;
                    }
                } else if (hasPendingDialog && pendingDialog != null && pendingDialog.isShowing()) {
                    pendingDialog.dismiss();
                }
                if (!radioChanged) {
                    radioChanged = true;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        // When RootDetector reports root, a dialog offers exit (button 0, which calls
        // onBackPressed) or continue (button 1, which dismisses the dialog).
        if (RootDetector.isRooted()) {
            if (commonDialog == null) {
                commonDialog = new MyAlertDialog(this, R.style.my_dialog);
            }
            commonDialog.showTextDialog("提示", "当前应用处于root环境，有信息泄露的风险，是否继续？", false, true);
            commonDialog.setCancelAndConfirmText("退出", "继续");
            commonDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(int which) {
                    if (which != 0) {
                        //继续
                        if (which == 1) {
                            commonDialog.dismiss();
                        }
                    } else {
                        //退出
                        onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Asks for notices with argument 2. Type 1 is an activity popup and type 2 a text notice; each
     * is shown only if its id differs from the one stored under ACTIVITY_ID or NOTICE_ID, and the
     * show methods store that id, so each notice id appears once.
     */
    public void checkActivityNotice() {
        KJLoger.log("debug", "--judgeActivityInfo---");
        HttpUtil.getActivityInfo(2, new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(BaseBean result) {
                super.onSuccess(result);
                if (result == null) {
                    return;
                }
                ActivityInfoBean data = ((ActivityInfoBean) result).getData();
                if (data == null) {
                    return;
                }
                ActivityInfoBean.Notice notice = data.getNotice();
                if (notice == null) {
                    return;
                }
                int type = notice.getType();
                String id = notice.getId();
                if (type == 1) {
                    if (!MyUtil.isValidActivityInfo(data)) {
                        return;
                    }
                    boolean isSame = TextUtils.equals(id, UserInfoPrefs.getString(getActivity(), "ACTIVITY_ID"));
                    KJLoger.log(TAG, "activityId是否相等：" + isSame);
                    if (isSame) {
                        return;
                    }
                    showActivityDialog(data);
                } else if (type == 2 && !MyUtil.isEmptyValue(notice.getContent()) && !MyUtil.isEmptyValue(notice.getId())) {
                    boolean isSame = TextUtils.equals(id, UserInfoPrefs.getString(getActivity(), "NOTICE_ID"));
                    KJLoger.log(TAG, "noticeId是否相等：" + isSame);
                    if (isSame) {
                        return;
                    }
                    showNoticeDialog(notice);
                }
            }
        });
    }

    /**
     * Sends play_action 19 to the audio service only while it is running; ActionReceiver also
     * hears this action but ignores every play_action other than 27.
     */
    public final void stopAudioPlayerService() {
        if (MyUtil.isServiceRunning(this, AudioPlayerService.class.getName())) {
            Intent audioIntent = new Intent();
            audioIntent.setAction("action_audio_player_act_to_service");
            audioIntent.putExtra("play_action", 19);
            sendBroadCast(audioIntent);
            KJLoger.log(TAG, "destroy");
        }
    }

    /**
     * 处理推送通知点击带来的数据
     */
    public final void handlePushIntent(Intent intent, boolean deferJump) {
        // Push data comes from the intent URI, or from the JMessageExtra extra when the URI is
        // empty. The JSON must hold n_extras, n_title, n_content and msg_id; getString throws
        // JSONException when one is missing, which is caught and leaves changeTo and childPosition
        // as read from the intent extras.
        if (intent == null) {
            return;
        }
        int changeTo = intent.getIntExtra("changeTo", -1);
        // Unlike handleLaunchIntent, the default child position here is 0.
        int childPosition = intent.getIntExtra("childPosition", 0);
        String data;
        if (intent.getData() != null) {
            data = intent.getData().toString();
        } else {
            data = null;
        }
        if (TextUtils.isEmpty(data) && intent.getExtras() != null) {
            data = intent.getExtras().getString("JMessageExtra");
        }
        KJLoger.log(TAG, " data=" + data);
        if (MyUtil.isNotEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                String extras = object.getString("n_extras");
                KJLoger.log(TAG, " extras = " + extras);
                if (extras == null) {
                    return;
                }
                JpushExtra extra = new Gson().fromJson(extras, JpushExtra.class);
                extra.setN_title(object.getString("n_title"));
                extra.setN_content(object.getString("n_content"));
                extra.setMsg_id(object.getString("msg_id"));
                JPushParams params = JPushParams.getParams(getActivity(), extra, null);
                changeTo = params.getChangeTo();
                childPosition = params.getChildPosition();
                KJLoger.log(TAG, "changeTo=" + changeTo + " childPosition=" + childPosition);
                // Returning here also skips the tab selection at the end, so a push that needs an
                // id but carries no value changes nothing.
                if (params.isJudgeId() && MyUtil.isEmptyValue(params.getValue())) {
                    return;
                }
                // When login is needed, the target opens only if requireLoginWithParams returns
                // true; the push extra travels inside LoginParams.
                if (!params.isNeedLogin() || params.isNeedLogin() && MyUtil.requireLoginWithParams(getActivity(),
                        new LoginParams.Builder().setJPushParams(extra).setStayMine(params.isStayMine()).build())) {
                    Intent target = params.getIntent();
                    // Only intents with an explicit component are started, with
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (target.getComponent() != null) {
                        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(target);
                    }
                    HttpUtil.handleMessage(getActivity(), params.getMsgId(), false, null);
                    // rom_type is read with optInt, so a missing field reports 0.
                    byte romType = (byte) object.optInt("rom_type");
                    KJLoger.log(TAG, " whichPushSDK=" + (int) romType);
                    JPushInterface.reportNotificationOpened(this, params.getMsgId(), romType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // deferJump parks the tab change for onResume, otherwise it happens now. Without push data
        // the intent's changeTo (default -1) is used, and selectTab ignores -1.
        if (deferJump) {
            pendingJump = true;
            pendingChangeTo = changeTo;
            pendingChildPosition = childPosition;
        } else {
            selectTab(changeTo, childPosition);
        }
    }

    /**
     * 获取当前音频播放状态
     */
    public final void refreshPlayerState() {
        // When no player is attached, playerState keeps its last value.
        AudioPlayer current = player;
        if (current != null) {
            playerState = current.getState();
        }
        KJLoger.log(TAG, "playerState = " + playerState);
    }

    /**
     * 执行解密
     */
    public final void decryptMeetingHostEpub() {
        // Decrypts a fixed epub in the external storage root into a second file beside it using
        // the cipher from CipherFactory, copying in 1024-byte chunks until read returns -1.
        KJLoger.log(TAG, "执行解密");
        try {
            File src = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "会议主持者言.epub");
            File dest = new File(Environment.getExternalStorageDirectory().getPath(), "会议主持者言_jiemi.epub");
            // 用文件输入流读取要解密的文件
            InputStream is = new FileInputStream(src);
            // 用文件输出流保存解密后的文件
            OutputStream os = new FileOutputStream(dest);

            // CipherInputStream: FilterInputStream的子类，可以直接返回加密或者解密之后的数据
            CipherInputStream cis = new CipherInputStream(is, CipherFactory.getDecryptCipher());

            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = cis.read(buffer)) >= 0) {
                System.out.println();
                os.write(buffer, 0, n);
            }

            cis.close();
            os.close();
            is.close();
            KJLoger.log(TAG, "解密成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行解密
     * @param file
     */
    public final void decryptFile(File file) {
        // Decrypts the given file into the external storage root under the same file name, so the
        // output path depends only on file.getName().
        KJLoger.log(TAG, "执行解密 file = " + file.getName());
        try {
            File dest = new File(Environment.getExternalStorageDirectory().getPath(), file.getName());
            // 用文件输入流读取要解密的文件
            InputStream is = new FileInputStream(file);
            // 用文件输出流保存解密后的文件
            OutputStream os = new FileOutputStream(dest);

            // CipherInputStream: FilterInputStream的子类，可以直接返回加密或者解密之后的数据
            CipherInputStream cis = new CipherInputStream(is, CipherFactory.getDecryptCipher());

            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = cis.read(buffer)) >= 0) {
                System.out.println();
                os.write(buffer, 0, n);
            }

            cis.close();
            os.close();
            is.close();
            KJLoger.log(TAG, "解密成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行解密
     */
    public final void decryptSensitiveWordsFile() {
        // Uses DecryptInputStream instead of a cipher stream and returns early when the source
        // file is missing; it copies in 10240-byte reads until read returns -1.
        KJLoger.log(TAG, "执行解密");
        try {
            String zenmeMexPath = MediaStorage.rootDir;
            String src_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/敏感词1.epub";
            File src = new File(src_path);
            KJLoger.log(TAG, "解密源路径：" + src_path);
            if (!src.exists()) {
                KJLoger.log(TAG, "解密原路径  不存在");
                return;
            }
            File dest = new File(Environment.getExternalStorageDirectory().getPath(), "敏感词1_jiemi.epub");
            InputStream is = new DecryptInputStream(new FileInputStream(src));
            KJLoger.log(TAG, "解密输出路径：" + dest.getAbsolutePath());
            OutputStream os = new FileOutputStream(dest);

            byte[] buffer = new byte[10240];
            int n = 0;
            while ((n = is.read(buffer, 0, 10240)) >= 0) {
                os.write(buffer, 0, n);
            }

            os.close();
            is.close();
            KJLoger.log(TAG, "解密成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行加密
     */
    public final void encryptTestFile() {
        // Encrypts test.epub from the external storage root into test_jiami.epub with the encrypt
        // cipher; encryptTestFileCopy writes the same output name, so whichever runs last leaves
        // its file.
        KJLoger.log(TAG, "执行加密");
        try {
            File src = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "test.epub");
            File dest = new File(Environment.getExternalStorageDirectory().getPath(), "test_jiami.epub");
            // 用文件输入流读取要加密的文件
            InputStream is = new FileInputStream(src);
            // 用文件输出流保存加密后的文件
            OutputStream os = new FileOutputStream(dest);

            // CipherInputStream: FilterInputStream的子类，可以直接返回加密或者解密之后的数据
            CipherInputStream cis = new CipherInputStream(is, CipherFactory.getEncryptCipher());

            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = cis.read(buffer)) >= 0) {
                System.out.println();
                os.write(buffer, 0, n);
            }

            cis.close();
            os.close();
            is.close();
            KJLoger.log(TAG, "加密成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行加密  和上个区别在于是否用CipherInputStream 加解密
     */
    public final void encryptTestFileCopy() {
        // Same source and output as encryptTestFile, but the bytes pass through
        // EncryptInputStream, and a missing source returns before any output file is created.
        KJLoger.log(TAG, "执行加密2");
        try {
            File src = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "test.epub");
            KJLoger.log(TAG, "加密源路径：" + src.getAbsolutePath());
            if (!src.exists()) {
                KJLoger.log(TAG, "文件不存在");
                return;
            }
            File dest = new File(Environment.getExternalStorageDirectory().getPath(), "test_jiami.epub");
            InputStream is = new EncryptInputStream(new FileInputStream(src));
            KJLoger.log(TAG, "加密输出路径：" + dest.getAbsolutePath());
            OutputStream os = new FileOutputStream(dest);

            byte[] buffer = new byte[10240];
            int n = 0;
            while ((n = is.read(buffer, 0, 10240)) >= 0) {
                os.write(buffer, 0, n);
            }

            os.close();
            is.close();
            KJLoger.log(TAG, "执行加密2成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音频播放/暂停事件
     */
    public final void togglePlayPause() {
        // Needs a bound service; state 1 pauses and any other state calls play. The state is
        // re-read first so a stale callback value cannot pick the wrong action.
        if (!serviceBound) {
            return;
        }
        refreshPlayerState();
        if (playerState != 1) {
            AudioPlayer current = player;
            if (current != null) {
                current.play();
            }
            KJLoger.log(TAG, "---执行播放--");
        } else {
            KJLoger.log(TAG, "---执行暂停--");
            AudioPlayer current = player;
            if (current != null) {
                current.pause();
            }
        }
    }

    /**
     * Registers MessageReceiver with LocalBroadcastManager, so it only hears
     * MESSAGE_RECEIVED_ACTION broadcasts sent inside this app.
     */
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    /**
     * 更新底部音频标题
     *
     * @param audio
     */
    public final void updateAudioTitle(Audio audio) {
        // A null audio leaves the previous titles in place.
        if (audio == null) {
            return;
        }
        //book title
        MyUtil.setTextSafe((TextView) findViewById(R.id.book_name), audio.getBookName());
        //audio title
        MyUtil.setTextSafe((TextView) findViewById(R.id.audio_title), audio.getName());
    }

    @Override
    public String getPageName() {
        return "首页";
    }

    /**
     * Checks the radio for the tab and passes childPosition to the fragment. The position bundle
     * is only used when the fragment is made here; an existing fragment gets the position through
     * its own method. group.check fires the listener, which calls switchTab, whenever the checked
     * radio changes.
     */
    public void showTabFragment(int id, int childPosition) {
        switch (id) {
            case R.id.rb_anliId:
                if (anliFragment == null) {
                    anliFragment = new CaseSearchFragment();
                    anliFragment.setArguments(createPositionBundle(childPosition));
                }
                group.check(id);
                if (anliFragment != null) {
                    anliFragment.selectType(childPosition);
                }
                break;
            case R.id.rb_fmId:
                if (findFragment == null) {
                    findFragment = new FgtFind();
                    findFragment.setArguments(createPositionBundle(childPosition));
                }
                group.check(id);
                if (findFragment != null) {
                    findFragment.selectTabAndTrack(childPosition, null);
                }
                break;
            case R.id.rb_yigouId:
                if (buyFragment == null) {
                    buyFragment = new HasBuyHomeFgt();
                    buyFragment.setArguments(createPositionBundle(childPosition));
                }
                group.check(id);
                if (buyFragment != null) {
                    buyFragment.setPosition(childPosition);
                }
                break;
            default:
                break;
        }
        currentId = id;
    }

    public final void forwardPushMessage(String msg) {
    }

    @Override
    public void initData() {
        // Order matters: receivers, fragments and the radio listener are set up before
        // handleLaunchIntent, whose selectTab calls rely on that listener; push jumps are
        // deferred, and switchTab then shows the fragment for currentId.
        super.initData();
        initTabsAndReceivers();
        handleLaunchIntent(getIntent(), true);
        refreshPurchasedAudios();
        switchTab(currentId);

        // 一键登录预取号
        JVerificationInterface.preLogin(this, 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content) {
                // Whatever code comes back from the 5000 ms pre-fetch, the page is marked ready,
                // and a jump that onResume handed over through pendingChangeTab runs now.
                KJLoger.log(TAG, "  preLogin [" + code + "]message=" + content);
                pageReady = true;
                if (pendingChangeTab) {
                    pendingChangeTab = false;
                    if (pendingJump && pendingChangeTo >= 0) {
                        pendingJump = false;
                        selectTab(pendingChangeTo, pendingChildPosition);
                        pendingChangeTo = -1;
                        pendingChildPosition = -1;
                    }
                }
            }
        });

        MyUtil.checkAudioPlayerState(this);
        // Done once: if a user is logged in and NEW_VERSION_LOGINOUT is not yet stored, the
        // session is marked lost, logged out and broadcast; the flag is then stored so later
        // launches skip this.
        if (isLogin() && !UserInfoPrefs.getBoolean(getActivity(), "NEW_VERSION_LOGINOUT", false)) {
            LocalDbHelper.setLoseFlag(getActivity(), true);
            MyUtil.logout(getActivity(), true);
            sendBroadCast(new Intent("broadcast_action_account_lose"));
        }
        UserInfoPrefs.putBoolean(getActivity(), "NEW_VERSION_LOGINOUT", true);
    }

    @Override
    public void initWidget() {
        // Logs device details, starts the version check, positions the unread dot and offers the
        // notification prompt.
        super.initWidget();
        showCart(true); // the header's cart (BaseActivity hides it)
        KJLoger.log(TAG, "cpu核数：" + Runtime.getRuntime().availableProcessors());
        KJLoger.log(TAG, "Build.MODEL=" + Build.MODEL);
        String MANUFACTURER = Build.MANUFACTURER;
        KJLoger.log(TAG, "Build.MANUFACTURER=" + MANUFACTURER);
        KJLoger.log(TAG, "Build.BRAND=" + Build.BRAND);
        KJLoger.log(TAG, "Build.BOOTLOADER=" + Build.BOOTLOADER);
        loadVersionInfo(false);

        if (readDot != null) {
            ViewGroup.LayoutParams layoutParams = readDot.getLayoutParams();
            if (layoutParams != null) {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutParams;
                // The dot's right margin is 6.2% of the screen width; on a 1080 px screen that is
                // (int) 66.96 = 66 px. The cast expects the dot's parent to be a RelativeLayout.
                double width = DensityUtils.getScreenW(getActivity());
                layoutParams1.rightMargin = (int) (width * 0.062);
            }
        }
        SaEventTracker.registerPlatformProperties(getActivity());
        showJPushNotifyDialogIfNeeded();

        // 判断vivo是否支持push
        if (MANUFACTURER != null && MANUFACTURER.toLowerCase().contains("vivo")) {
            // On devices whose manufacturer string contains that vendor name, push support is
            // queried and only logged.
            boolean support = PushClient.getInstance(getActivity()).isSupport();
            KJLoger.log(TAG, "vivo support=" + support);
        }
    }

    /**
     * 更新播放按钮
     */
    public final void setPlayStateIcon(ImageView target, int plateau) {
        // A null view is ignored, so calls made before view binding do nothing.
        if (target == null) {
            return;
        }
        target.setImageResource(plateau);
    }

    /**
     * 切换相应的Fragment
     *
     * @param id
     */
    public final void switchTab(int id) {
        // Pauses column audio when leaving the rb_fmId tab, if settings allow it, playback is not
        // in a column page and audio is playing; currentTabId still holds the previous tab at this
        // point.
        if (currentTabId == R.id.rb_fmId && MyUtil.shouldPauseFmAudio(getActivity())
                && !MusicPlayer.getInstance().isInColumnPage() && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pausePlayback();
        }
        String property;
        switch (id) {
            case R.id.rb_anliId:
                KJLoger.log(TAG, "案例 currentId= " + id);
                changeFragment(R.id.main_framlayoutId, anliFragment);
                currentTabId = id;
                property = "法例";
                break;
            case R.id.rb_fmId:
                KJLoger.log(TAG, "发现 currentId= " + id);
                changeFragment(R.id.main_framlayoutId, findFragment);
                currentTabId = id;
                property = "发现";
                break;
            case R.id.rb_mineId:
                currentTabId = id;
                KJLoger.log(TAG, "我的 currentId= " + id);
                changeFragment(R.id.main_framlayoutId, mineFragment);
                property = "我的";
                break;
            case R.id.rb_shouyeId:
                KJLoger.log(TAG, "首页 currentId= " + id);
                changeFragment(R.id.main_framlayoutId, homeFragment);
                currentTabId = id;
                property = "首页";
                break;
            case R.id.rb_yigouId:
                KJLoger.log(TAG, "已购 currentId= " + id);
                KJLoger.log(TAG, "已购 preId= " + currentTabId);
                // judgeLose runs first; the purchased fragment is only shown when ENABLE_LOGIN is
                // on and ENABLE_PAY is off. Otherwise login opens, pendingPurchaseTab is set and
                // the previous tab (home when none yet) is checked again, which re-enters
                // switchTab through the listener.
                judgeLose();
                if (AppConstants.ENABLE_LOGIN && !AppConstants.ENABLE_PAY) {
                    changeFragment(R.id.main_framlayoutId, buyFragment);
                    currentTabId = id;
                } else {
                    ActLogin.loginWithModel(getActivity(),
                            new SAModel(EntrancePageType.ORIGIN_LOGIN, "已购页面", ButtonName.CHARGED, 0, ""));
                    pendingPurchaseTab = true;
                    group.check(currentTabId == 0 ? R.id.rb_shouyeId : currentTabId);
                }
                property = "已购";
                break;
            default:
                property = null;
                break;
        }
        // Every switch shows the bottom bar, sends a click event with the tab name and refreshes
        // the unread message count.
        KJLoger.log(TAG, "preId= " + currentTabId);
        setBottomBarVisible(true);
        SaEventTracker.trackButtonClick(new ClickEvent("首页", "底部", "栏目按钮", property));
        getJpushMessageCount();
    }

    public void updateHomeBooks(List<Book> books, boolean pushOp, int workType) {
        FgtHomePager fragment = homeFragment;
        if (fragment != null) {
            fragment.showHotPart(books, pushOp, workType);
        }
    }

    public void setBottomBarVisible(boolean visible) {
        if (visible == bottomBarVisible) {
            return;
        }
        MyUtil.setBarVisible(this, visible);
        bottomBarVisible = visible;
    }

    /**
     * The dialog and its tab-change listener are made once and each call rebinds the data. The id
     * is saved when the dialog is shown or queued, so checkActivityNotice does not offer it again.
     */
    public void showActivityDialog(ActivityInfoBean data) {
        if (data != null && data.getNotice() != null) {
            if (activityDialog == null) {
                activityDialog = new ActivityInfoDialog(getActivity());
                activityDialog.setOnChangeListener(new NoticeDialog.PositionListener() {
                    @Override
                    public void onPositionSelected(int changeTo, int childPosition) {
                        selectTab(changeTo, childPosition);
                    }
                });
            }
            if (!MyUtil.isValidActivityInfo(data)) {
                return;
            }
            ActivityInfoDialog dialog = activityDialog;
            if (dialog != null) {
                dialog.bindActivityInfo(data);
                showOrQueueDialog(activityDialog);
                UserInfoPrefs.putString(getActivity(), "ACTIVITY_ID", data.getNotice().getId());
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        KJLoger.log(TAG, "--onPermissionsDenied--");
        if (requestCode == 250) {
            return;
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), list)) {
            new AppSettingsDialog.Builder(getActivity()).setTitle("权限已经被您拒绝")
                    .setRationale("请打开app设置界面开启相关权限").setRequestCode(10001).build()
                    .show();
        }
    }

    /**
     * 不在首页时先记下弹窗，回到首页再显示
     */
    public final void showOrQueueDialog(Dialog dialog) {
        // Off the home tab the dialog waits in pendingDialog, replacing any earlier one; on home
        // it shows at once and clears the queue flag.
        if (currentId != R.id.rb_shouyeId) {
            hasPendingDialog = true;
            pendingDialog = dialog;
        } else {
            hasPendingDialog = false;
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10086 comes from the unknown-sources settings screen; on RESULT_OK the install
        // check runs again.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            KJLoger.log(TAG, "onActivityResult");
            requestInstallPermission();
        }
    }

    @Override
    public void onChangeJPushMessage(int count) {
        super.onChangeJPushMessage(count);
        KJLoger.log(TAG, "收到message:" + count);
        // The unread dot shows only when count is above 0.
        MyUtil.setVisibilityIfChanged(readDot, count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isMain and setKill are called before super.onCreate; keep that order. DownloadService
        // starts only on a fresh launch and not when the activity is recreated from saved state,
        // and the window keeps the screen on.
        KJLoger.log(TAG, "onCreate() " + toString() + " savedInstanceState=" + savedInstanceState);
        isMain(true);
        setKill(false);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startService(new Intent(getActivity(), DownloadService.class));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KJLoger.log(TAG, "ondestroy");
        // If downloads are running and not already stopped, the purchased fragment and the service
        // are told to stop all, and globalFlag and downloadStopped are set so the exit dialog path
        // does not repeat it.
        AppConstants.isInBackground = false;
        FloatWindowManager.removeWindow(this);
        //app销毁时，停止下载
        if (!downloadStopped && MyUtil.isServiceRunning(this, DownloadService.class.getName())
                && DownloadConstants.downloadingFiles.size() > 0) {
            FgtHasBuy fragment = hasBuyFragment;
            if (fragment != null) {
                fragment.stopAllDownloads();
            }
            Intent downIntent = new Intent();
            downIntent.setAction("ACTION_STOP_ALL");
            sendBroadCast(downIntent);
            DownloadConstants.globalFlag = true;
            downloadStopped = true;
        }
        // Then the receiver is unregistered, the music player released, its notification cancelled
        // and the service unbound; musicConnection becomes null after unbinding, which the
        // close-button path checks for.
        ActionReceiver receiver = actionReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (MusicPlayer.active) {
            MusicPlayer.getInstance().release();
        }
        MusicNotification.getInstance(AiFaApplication.getInstance()).cancelNotification();
        if (serviceBound) {
            unbindService(musicConnection);
            serviceBound = false;
            musicConnection = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows an exit confirmation: button 0 dismisses it, button 1 stops the audio
        // service, stops running downloads once and calls onBackPressed. The method returns false
        // for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (commonDialog == null) {
                commonDialog = new MyAlertDialog(this, R.style.my_dialog);
            }
            commonDialog.showTextDialog("提示", "确定退出？", false, true);
            commonDialog.setCancelAndConfirmText("取消", "确定");
            commonDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(int which) {
                    //取消
                    if (which == 0) {
                        commonDialog.dismiss();
                    }
                    //确定
                    if (which == 1) {
                        stopAudioPlayerService();
                        if (!downloadStopped && MyUtil.isServiceRunning(MainActivity.this, DownloadService.class.getName())
                                && DownloadConstants.downloadingFiles.size() > 0) {
                            if (hasBuyFragment != null) {
                                hasBuyFragment.stopAllDownloads();
                            }
                            Intent downIntent = new Intent();
                            downIntent.setAction("ACTION_STOP_ALL");
                            sendBroadCast(downIntent);
                            DownloadConstants.globalFlag = true;
                            downloadStopped = true;
                        }
                        onBackPressed();
                    }
                }
            });
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        KJLoger.log(TAG, "---onLowMemory");
    }

    /**
     * 处理接收到的数据
     *
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        // A new intent applies its tab at once (deferJump false), refreshes stored audio states,
        // and re-shows the floating audio window when the player is playing or in its error state.
        super.onNewIntent(intent);
        handleLaunchIntent(intent, false);
        refreshPurchasedAudios();
        if (MusicPlayer.getInstance().isPlaying() || MusicPlayer.getInstance().getState() == MusicPlayer.STATUS_ERROR) {
            sendBroadCast(new Intent("BC_SHOW_AUDIO_POP"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied and re-runs
        // @AfterPermissionGranted methods; request 250 records install tracking whatever the
        // outcome.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == 250) {
            SaEventTracker.trackAppInstall(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the launcher badge on devices matched by MyUtil.isHuawei().
        if (MyUtil.isHuawei()) {
            JPushInterface.setBadgeNumber(getActivity(), 0);
        }
        KJLoger.log(TAG, "onResume");
        // Both flags are cleared before group.check, because the check re-enters switchTab, which
        // may set pendingPurchaseTab again.
        if (pendingPurchaseTab && pendingHasBuyTab) {
            pendingHasBuyTab = false;
            pendingPurchaseTab = false;
            group.check(R.id.rb_yigouId);
            pendingPurchaseTab = false;
            pendingHasBuyTab = false;
        }
        // A deferred jump runs now only after the preLogin callback has set pageReady; otherwise
        // pendingChangeTab hands the jump to that callback.
        if (pendingJump) {
            int changeTo = pendingChangeTo;
            if (changeTo >= 0) {
                if (pageReady) {
                    pendingJump = false;
                    selectTab(changeTo, pendingChildPosition);
                    pendingChangeTo = -1;
                    pendingChildPosition = -1;
                } else {
                    pendingChangeTab = true;
                }
            }
        }
        getJpushMessageCount();
        // Tries to bind on every resume while not bound, which only connects when the music
        // service is already running.
        if (!serviceBound) bindMusicService(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        String id = JPushInterface.getRegistrationID(getApplicationContext());
        KJLoger.log(TAG, "极光id=" + id);
    }

    public final void requestAudioPopup() {
        // The manager's hidden flag is cleared before the broadcast so the popup is allowed to
        // show.
        FloatWindowManager.setHiddenByManager(false);
        sendBroadCast(new Intent("BC_JUDGE_AUDIO_POP").putExtra("show", true));
    }

    // 获得奖励弹窗
    public final void showPrizePopup(String count) {
        // Shows a 320x80 dp popup centred over the radio group only when none is showing; calls
        // during the 3000 ms it stays visible are dropped.
        if (tipsPopup == null) {
            tipsPopup = new PopupWindow(MyUtil.dip2px(this, 320.0F), MyUtil.dip2px(this, 80.0F));
            View view = getLayoutInflater().inflate(R.layout.tips_item, null);
            tipsPopup.setContentView(view);
            MyUtil.setTextSafe((TextView) view.findViewById(R.id.countId), "恭喜获得" + count + "有米");
            tipsPopup.showAtLocation(group, Gravity.CENTER, 0, 0);
            Message msg = Message.obtain();
            msg.arg1 = 1;
            dismiss.sendMessageDelayed(msg, 3000L);
        }
    }

    /**
     * Prompts for notifications only when they are turned off for the app.
     */
    public final void showJPushNotifyDialogIfNeeded() {
        if (!NotificationHelper.isNotificationEnabled(getActivity())) {
            KJLoger.log(TAG, "未打开通知开关，去打开");
            showJPushNotifyDialog();
        }
    }

    @AfterPermissionGranted(427)
    public void requestPermission() {
        String[] perms;
        // Below API 33 storage write is requested together with recording; from 33 only recording.
        // Annotated with 427, so EasyPermissions calls this again after the grant, which then
        // opens the voice dialog.
        if (Build.VERSION.SDK_INT < 33) {
            perms = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
        } else {
            perms = new String[]{"android.permission.RECORD_AUDIO"};
        }
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            FgtHomePager fragment = homeFragment;
            if (fragment != null) {
                fragment.showVoiceDialog();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.need_storage), 427, perms);
        }
    }

    @AfterPermissionGranted(423)
    public void requestUpdata() {
        // Permissions come from MyUtil for request 423; once granted, startApkDownload runs,
        // either at once or on re-entry through @AfterPermissionGranted.
        String[] perms = MyUtil.toPermissionArray(423);
        // 已经授权
        if (EasyPermissions.hasPermissions(this, perms)) {
            startApkDownload();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.need_storage), 423, perms);
        }
    }

    public void showNoticeDialog(ActivityInfoBean.Notice notice) {
        if (notice == null) {
            return;
        }
        // Double-checked creation under the activity lock; the listener is set only when the
        // dialog is first built. NOTICE_ID is saved before showing or queueing, so the same notice
        // is not offered again.
        if (noticeDialog == null) {
            synchronized (this) {
                if (noticeDialog == null) {
                    noticeDialog = new NoticeDialog(getContext());
                }
            }
            noticeDialog.setListener(new NoticeDialog.PositionListener() {
                @Override
                public void onPositionSelected(int changeTo, int childPosition) {
                    selectTab(changeTo, childPosition);
                }
            });
        }
        noticeDialog.setNotice(notice);
        if (noticeDialog != null) {
            UserInfoPrefs.putString(getActivity(), "NOTICE_ID", notice.getId());
            showOrQueueDialog(noticeDialog);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main);
    }

    public void updateHomeFragmentState(boolean fromPush) {
        FgtHomePager fragment = homeFragment;
        if (fragment != null) {
            fragment.setProgressVisible(fromPush);
        }
    }

    /**
     * Creates the update dialog once. Closing it records CLICK_CLOSE, which loadVersionInfo uses
     * to space out reminders, and moves on to activity notices. Updating needs a network; forced
     * updates go through checkAppVersion and others to the market.
     */
    public final void showVersionUpdate(VersionUpdate data, boolean fromErro) {
        if (updateDialog == null) {
            updateDialog = new VersionUpdateDialog(getContext());
            updateDialog.setListener(new VersionUpdateDialog.VersionUpdateListener() {
                @Override
                public void onClose() {
                    UserInfoPrefs.putBoolean(getContext(), "CLICK_CLOSE", true);
                    checkActivityNotice();
                }

                @Override
                public void onUpdate(VersionUpdate update) {
                    if (!MyUtil.isNetworkAvailable(getActivity())) {
                        MyUtil.showToastOnMain(getActivity(), "请先连接网络");
                        return;
                    }
                    if (update != null && update.isForce()) {
                        checkAppVersion();
                    } else {
                        openAppMarket();
                    }
                }
            });
        }
        updateDialog.bindData(data);
        updateDialog.show();
        showJPushNotifyDialogIfNeeded();
    }

    /**
     * Switches only between GONE and VISIBLE; an INVISIBLE shadow is left unchanged.
     */
    public void setShadowVisible(boolean visible) {
        View shadow = shadowView;
        if (shadow != null) {
            if (visible) {
                if (shadow.getVisibility() == View.GONE) {
                    shadowView.setVisibility(View.VISIBLE);
                }
            } else if (shadow.getVisibility() == View.VISIBLE) {
                shadowView.setVisibility(View.GONE);
            }
        }
    }

    public final void resetUiState() {
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Unbinds before releasing the player and stopping the service, then hides the bar;
            // the bar is hidden even when nothing was bound.
            case R.id.audio_close:
                if (serviceBound && player != null) {
                    ServiceConnection connection = musicConnection;
                    if (connection != null) {
                        unbindService(connection);
                    }
                    player.release();
                    player = null;
                    stopService(new Intent(this, MusicPlayerService.class));
                    serviceBound = false;
                }
                MyUtil.setVisibilityIfChanged(audioParent, View.GONE);
                break;
            case R.id.audio_parent:
                startActivity(new Intent(this, ActAudioPlayNew.class).putExtra("isHead", true));
                break;
            case R.id.audio_play_state:
                //暂停/播放
                togglePlayPause();
                break;
            case R.id.head_title_view_shop_cartId:
                // The cart opens only when checkLogin allows it.
                if (checkLogin()) {
                    startActivity(new Intent(this, ActCartList.class));
                }
                break;
            case R.id.test:
                loadVersionInfo(false);
                break;
            default:
                break;
        }
    }

    /**
     * 请求手机信息权限
     */
    public final void requestPhoneStatePermission() {
        // A result of 0 is PackageManager.PERMISSION_GRANTED. When the system says a rationale
        // should be shown, the request is not repeated here; below API 23 tracking runs directly.
        String[] perms = {"android.permission.READ_PHONE_STATE"};
        if (Build.VERSION.SDK_INT >= 23) {
            int check = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
            boolean refuse = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    "android.permission.READ_PHONE_STATE");
            KJLoger.log(TAG, "check = " + check + " refuse=" + refuse);
            if (check == 0) {
                SaEventTracker.trackAppInstall(getActivity());
            } else if (!refuse) {
                ActivityCompat.requestPermissions(this, perms, 250);
            }
        } else {
            SaEventTracker.trackAppInstall(getActivity());
        }
    }

    public final void loadVersionInfo(boolean fromError) {
        HttpUtil.checkVersionUpdate(getActivity(), fromError, new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The first failure retries once with fromError true and, because the flag is set
                // right after, also checks notices in the same call; any later failure only checks
                // notices.
                if (!versionCheckFailed) {
                    loadVersionInfo(true);
                    versionCheckFailed = true;
                }
                if (versionCheckFailed) {
                    checkActivityNotice();
                }
            }

            @Override
            public void onSuccess(BaseBean result) {
                super.onSuccess(result);
                if (result == null) {
                    return;
                }
                VersionUpdate data = ((VersionUpdate) result).getData();
                if (data == null) {
                    checkActivityNotice();
                    return;
                }
                try {
                    KJLoger.log(TAG, "js = " + data.getVersion());
                    // Only responses with the box flag can show the dialog; otherwise the flow
                    // moves on to activity notices.
                    if (!data.isBox()) {
                        checkActivityNotice();
                        return;
                    }
                    if (!data.isForce()) {
                        int count = UserInfoPrefs.getInt(getActivity(), "launch_count", 0);
                        String newVersion = UserInfoPrefs.getString(getActivity(), "new_version");
                        KJLoger.log(TAG, " count = " + count);
                        KJLoger.log(TAG, " localNewVersion = " + newVersion);
                        KJLoger.log(TAG, " newVersion = " + data.getVersion());
                        boolean isFirstGetNewVersion;
                        if (!TextUtils.isEmpty(newVersion) && newVersion.equals(data.getVersion())) {
                            isFirstGetNewVersion = false;
                        } else {
                            //没有获取过
                            isFirstGetNewVersion = true;
                        }
                        boolean clickClose = UserInfoPrefs.getBoolean(getActivity(), "CLICK_CLOSE", false);
                        boolean isShow;
                        // A non-forced update shows when this version was never seen, when the
                        // user never closed the dialog, or when it was closed and launch_count
                        // reached 3. Trace after a close on the same version: launches with count
                        // 0, 1 and 2 are skipped and each raises the count, the fourth launch
                        // shows the dialog and resets the count to 0.
                        if (count == 3 && clickClose || isFirstGetNewVersion || !clickClose) {
                            showVersionUpdate(data, isFirstGetNewVersion);
                            UserInfoPrefs.putInt(getActivity(), "launch_count", 0);
                            // A newly seen version clears CLICK_CLOSE, so the reminder cycle
                            // starts over for it.
                            if (!TextUtils.isEmpty(newVersion) && !newVersion.equals(data.getVersion())) {
                                UserInfoPrefs.putBoolean(getContext(), "CLICK_CLOSE", false);
                            }
                            isShow = true;
                        } else {
                            isShow = false;
                        }
                        boolean clickClose2 = UserInfoPrefs.getBoolean(getActivity(), "CLICK_CLOSE", false);
                        KJLoger.log(TAG, "isFirstGetNewVersion = " + isFirstGetNewVersion);
                        KJLoger.log(TAG, "clickClose = " + clickClose2);
                        //点击了关闭且本次不显示，启动次数加一
                        if (clickClose2 && !isShow) {
                            UserInfoPrefs.putInt(getActivity(), "launch_count",
                                    UserInfoPrefs.getInt(getActivity(), "launch_count", 0) + 1);
                        }
                        //更新获取过的弹窗版本号
                        UserInfoPrefs.putString(getActivity(), "new_version", data.getVersion());
                        // When no dialog shows, notices are checked now; when it does show,
                        // closing it triggers them.
                        if (!isShow) {
                            checkActivityNotice();
                        }
                    } else {
                        //强制，弹窗
                        showVersionUpdate(data, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KJLoger.log(TAG, " JSONException= " + e.toString());
                }
            }
        });
    }

    /**
     * 音频浮窗相关
     * 1.BC_NEED_SHOW_AUDIO_POP监听：歌曲状态变化
     * 2.BC_SMALL_SCREEN 显示底部栏
     * 3.BC_FULL_SCREEN 隐藏底部栏
     */
    public class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {
        }

        /**
         * Every action handled here is registered in initTabsAndReceivers; intents without an
         * action are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "BC_SHOW_AUDIO_POP": {
                    KJLoger.log(TAG, "显示音频浮窗");
                    // notShow is passed to the window manager as its background flag before the
                    // audio data is refreshed.
                    boolean isBack = intent.getBooleanExtra("notShow", false);
                    FloatWindowManager.showWindow(getActivity(), isBack);
                    FloatWindowManager.refreshAudioData();
                    break;
                }
                // The small and full screen broadcasts show or hide the radio group to match the
                // playing view.
                case "BC_SMALL_SCREEN":
                    MyUtil.setVisibilityIfChanged(group, View.VISIBLE);
                    break;
                // Only marks the request; onResume switches tabs once pendingPurchaseTab is also
                // set.
                case "broadcast_action_chage_page_to_hasbuy":
                    pendingHasBuyTab = true;
                    break;
                case "BC_NEED_SHOW_AUDIO_POP":
                    //点击切换页面时，音频浮窗处理
                    KJLoger.log(TAG, "判断是否能够显示音频浮窗");
                    if (FloatWindowManager.isNeedReShow()) {
                        FloatWindowManager.restoreWindow();
                    }
                    break;
                case "BC_HIDE_AUDIO_POP":
                    KJLoger.log(TAG, "隐藏音频浮窗");
                    FloatWindowManager.hideWindow();
                    break;
                case "BC_CLOSE_AUDIO":
                    MyUtil.setVisibilityIfChanged(audioParent, View.GONE);
                    break;
                case "BC_FULL_SCREEN":
                    MyUtil.setVisibilityIfChanged(group, View.GONE);
                    break;
                case "BC_SHOW_JPUSH_NOTIFY":
                    showJPushNotifyDialogIfNeeded();
                    break;
                case "action_audio_player_act_to_service": {
                    // Only play_action 27 carries web playback to sync; course audio returns
                    // early, and an empty audioStr or a null parse result ends handling.
                    if (intent.getIntExtra("play_action", 0) != 27) {
                        break;
                    }
                    boolean isCourse = intent.getBooleanExtra("isCourse", false);
                    KJLoger.log(TAG, "home>>>isCourse = " + isCourse);
                    if (isCourse) {
                        return;
                    }
                    String audioStr = intent.getStringExtra("audioStr");
                    String pid = intent.getStringExtra("pid");
                    KJLoger.log(TAG, "home>>>audioStr = " + audioStr);
                    if (TextUtils.isEmpty(audioStr)) {
                        break;
                    }
                    AudioSyncInfo syncInfo = new Gson().fromJson(audioStr, AudioSyncInfo.class);
                    if (syncInfo == null) {
                        return;
                    }
                    syncInfo.setPid(pid);
                    Audio audio = buildAudio(syncInfo);
                    // Nothing happens unless a position above 0 was clicked. For the same parent
                    // and audio, when the player state is 2 it seeks, applies a rate of at least
                    // 1.0 and resumes unless paused. Otherwise the listener is added once, the
                    // start position queued, and the audio played or stored as current in state 2
                    // without auto-play.
                    if (syncInfo.getCurrentTime() > 0.0 && syncInfo.isClickState()) {
                        if (audio.getPID().equals(MusicPlayer.getInstance().getParentId())
                                && audio.getId() == MusicPlayer.getInstance().getCurrentAudioId()) {
                            if (MusicPlayer.getInstance().getState() == 2) {
                                // The time is cast to whole seconds before the multiplication, so
                                // 12.7 becomes 12 and the seek goes to 12000.
                                MusicPlayer.getInstance().seekWhenReady((int) syncInfo.getCurrentTime() * 1000);
                                if (syncInfo.getPlaybackRate() >= 1.0F) {
                                    MusicPlayer.getInstance().setSpeed(syncInfo.getPlaybackRate());
                                }
                                if (!syncInfo.isPaused()) {
                                    MusicPlayer.getInstance().startPlayback();
                                    requestAudioPopup();
                                }
                            }
                        } else {
                            if (!MusicPlayer.getInstance().containsListener(audioPlayListener)) {
                                MusicPlayer.getInstance().addListener(audioPlayListener);
                            }
                            KJLoger.log(TAG, "home>>>新播放，且条转播放位置 = " + audioStr);
                            MusicPlayer.getInstance().seekLater((int) syncInfo.getCurrentTime());
                            if (syncInfo.getPlaybackRate() >= 1.0F) {
                                MusicPlayer.getInstance().setSpeed(syncInfo.getPlaybackRate());
                            }
                            if (!syncInfo.isPaused()) {
                                MusicPlayer.getInstance().playAudio(audio);
                                requestAudioPopup();
                            } else {
                                MusicPlayer.getInstance().setCurrentAudio(audio);
                                MusicPlayer.getInstance().setState(2);
                                MusicPlayer.getInstance().setPlayWhenReady(false);
                            }
                        }
                        // Either branch clears the manager's hidden flag so the floating window
                        // may appear again.
                        FloatWindowManager.setHiddenByManager(false);
                    }
                    break;
                }
                case "ACTION_RESTART_SERVICE":
                    // Restarts DownloadService whenever another component asks for it.
                    MainActivity.this.startService(new Intent(getActivity(), DownloadService.class));
                    KJLoger.log(TAG, "重启服务");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the local custom-message broadcast: it builds one line for the message and, when
     * present, one for the extras, for example "message : hi\n", and passes the text to
     * forwardPushMessage; any exception during this is caught.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!CollectionUtils.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    forwardPushMessage(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }
}
