/*
 * Drives the status-bar notification for the audio player by building one custom RemoteViews
 * notification, listening to MusicPlayer events, and rewriting the title, cover and play/pause
 * icon before posting it again. Taps on notification buttons return as broadcasts carrying
 * BUTTON_CLICK_ACTION and a BUTTON_ID_KEY extra, and ButtonBroadcastReceiver turns them into
 * player calls. The shared instance comes from getInstance. Its constructor must create
 * remoteViews, builder and buttonIntent before initNotification binds the buttons, builds the
 * notification and registers the receiver. notificationShown records whether the notification was
 * last posted or cancelled.
 */
package zenmemex.phonelawyer.customviews;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import app.config.AppConstants;

import app.util2.NotificationHelper;

import fg.AudioPlayListener;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActLdSplash;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 状态栏使用RemoteViews形式的显示 音乐 Service 的 通知样式
 */
public class MusicNotification {

    /**
     * Extra key carrying one of the BUTTON_* values below; a missing extra reads as 0, which
     * matches no case in the receiver, so the tap is ignored.
     */
    public static final String BUTTON_ID_KEY = "ButtonId";
    public static final int BUTTON_PREV = 1; // 前一首
    public static final int BUTTON_PLAY = 2; // 播放/暂停
    public static final int BUTTON_NEXT = 3; // 后一首
    public static final int BUTTON_CLOSE = 4; // 关闭Notification
    public static final int BUTTON_OTHER = 5;

    /**
     * Action shared by all four button PendingIntents, and the only action the registered receiver
     * filters for.
     */
    public static final String BUTTON_CLICK_ACTION = "xinkunic.aifatushu.customviews.MusicNotification.ButtonClick";
    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    public static volatile MusicNotification INSTANCE;
    public final int pendingFlags = AppConstants.PENDING_INTENT_FLAGS;

    /**
     * One fixed id, so every notify replaces the same notification and cancelNotification removes
     * it.
     */
    public final int NOTIFICATION_ID = 4627;
    public Audio currentAudio; // 当前的音频
    public ImageView coverView;
    public MusicPlayer player;
    public Context context;
    public RemoteViews remoteViews;
    public Notification notification = null;
    public NotificationManager notificationManager = null;
    public Notification.Builder builder = null;
    public Intent buttonIntent = null;
    public KJBitmap bitmapLoader;

    /**
     * Lazily creates the single instance under a class lock; only the context from the first call
     * is kept, and later context arguments are ignored.
     */
    public static MusicNotification getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MusicNotification.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MusicNotification(context);
                }
            }
        }
        return INSTANCE;
    }

    /***
     * 回收Bitmap
     */
    public void recycleBitmap() {
        if (bitmapLoader != null) {
            bitmapLoader.cleanCache();
        }
    }

    public Audio getCurrentAudio() {
        return currentAudio;
    }

    public void setCurrentAudio(Audio currentAudio) {
        this.currentAudio = currentAudio;
    }

    /**
     * Tap target for the notification body: it opens ActLdSplash whatever the audio is, with
     * request code 0.
     */
    public final PendingIntent createContentIntent(Audio audio) {
        Intent intent = new Intent();
        if (audio != null) {
            audio.getType();
        }
        intent.setClass(context, ActLdSplash.class);
        return PendingIntent.getActivity(context, 0, intent, AppConstants.PENDING_INTENT_FLAGS);
    }

    public boolean audioBound;

    public boolean paused;

    /**
     * Changes the tap target only when audioBound is false, or when it is true and the stored and
     * new audio both have non-empty model ids that differ. It compares against currentAudio, so it
     * must run before setCurrentAudio replaces that value; a null builder or audio makes it a
     * no-op.
     */
    public final void updateContentIntent(Audio audio) {
        if (builder == null || audio == null) {
            return;
        }
        if (!audioBound) {
            builder.setContentIntent(createContentIntent(audio));
        } else {
            Audio preAudio = getCurrentAudio();
            if (preAudio != null) {
                KJLoger.log(logTag, "之前的Id=" + preAudio.getModelId() + "现在的id=" + audio.getId());
                if (!TextUtils.isEmpty(preAudio.getModelId()) && !TextUtils.isEmpty(audio.getModelId())
                        && !preAudio.getModelId().equals(audio.getModelId())) {
                    if (builder != null) {
                        KJLoger.log(logTag, "设置点击的Intent");
                        builder.setContentIntent(createContentIntent(audio));
                    }
                }
            }
        }
    }


    /**
     * Removes the posted notification and clears notificationShown; before initNotification has
     * set the manager it does nothing.
     */
    public void cancelNotification() {
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(NOTIFICATION_ID);
        notificationShown = false;
    }

    public MusicNotification() {
    }

    public MusicNotification(Context context) {
        this.context = context;
        // Registering the listener ties this object to the player's events, so the notification
        // updates from then on without further calls.
        player = MusicPlayer.getInstance();
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_custom_button);
        builder = new Notification.Builder(context);
        buttonIntent = new Intent();
        buttonIntent.setAction(BUTTON_CLICK_ACTION);
        coverView = new ImageView(context);
        player.addListener(playerListener);
        initNotification(context);
    }

    /**
     * Sets up the notification manager, button intents, builder content and channel, then builds
     * the Notification once and registers the button receiver; later updates post this same
     * Notification object again.
     */
    @SuppressLint("NewApi")
    public void initNotification(Context context) {
        bitmapLoader = new KJBitmap();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        bindButtons();
        builder.setContent(remoteViews)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(createContentIntent(currentAudio))
                .setOngoing(true)
                .setSmallIcon(R.mipmap.app_logo);

        // On Android 8.0 and above a channel is required. Its id is the package name, and lights,
        // vibration and sound are turned off so updates stay silent; older versions get the same
        // silence through a zero vibration pattern and a null sound on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0，需要适配NotificationManager
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), "有章音频", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(context.getPackageName());
        } else {
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
        }

        notification = builder.build();

        registerButtonReceiver(context);

    }

    /**
     * Each call registers a fresh receiver; initNotification calls it once per instance.
     */
    public final void registerButtonReceiver(Context context) {
        ButtonBroadcastReceiver bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BUTTON_CLICK_ACTION);
        MyUtil.registerReceiverCompat(context, bReceiver, intentFilter);
    }

    /**
     * The same buttonIntent is reused: each putExtra overwrites the button id, and getBroadcast
     * takes the intent as it stands at that moment, so each putExtra must come right before its
     * getBroadcast. The request codes (1, 3, 2, 4 for play, prev, next, close) all differ, which
     * keeps the four PendingIntents apart because their intents differ only in extras.
     */
    public final void bindButtons() {
        // 为通知栏各按钮绑定点击广播
        buttonIntent.putExtra(BUTTON_ID_KEY, BUTTON_PLAY);
        PendingIntent pendingPlay = PendingIntent
                .getBroadcast(context, BUTTON_PREV, buttonIntent,
                        pendingFlags);

        remoteViews.setOnClickPendingIntent(R.id.btn_custom_play,
                pendingPlay);
        buttonIntent.putExtra(BUTTON_ID_KEY, BUTTON_PREV);
        PendingIntent pendingPrev = PendingIntent.getBroadcast(context,
                BUTTON_NEXT, buttonIntent, pendingFlags);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_prev,
                pendingPrev);

        buttonIntent.putExtra(BUTTON_ID_KEY, BUTTON_NEXT);
        PendingIntent pendingNext = PendingIntent.getBroadcast(context,
                BUTTON_PLAY, buttonIntent, pendingFlags);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_next,
                pendingNext);

        buttonIntent.putExtra(BUTTON_ID_KEY, BUTTON_CLOSE);
        PendingIntent close = PendingIntent.getBroadcast(context, BUTTON_CLOSE,
                buttonIntent, pendingFlags);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_close, close);

    }

    /**
     * Each callback with a non-null audio stores it as currentAudio and refreshes the
     * notification. Loading rewrites text and cover with the play icon; pause and complete keep
     * the text and show the play icon; start keeps the existing text and cover and shows the pause
     * icon.
     */
    public AudioPlayListener playerListener = new AudioPlayListener() {
        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {
        }

        @Override
        public void onPlayLoading(Audio audio) {
            if (audio == null) {
                return;
            }
            setCurrentAudio(audio);
            updateContent(true, audio.getAudioName(), audio.getFaceUrl(), false);
        }

        @Override
        public void onPlayPause(Audio audio) {
            if (audio == null) {
                return;
            }
            setCurrentAudio(audio);
            updateContent(false, audio.getAudioName(), audio.getFaceUrl(), false);
        }


        @Override
        public void onPlayComplete(Audio audio) {
            if (audio == null) {
                return;
            }
            setCurrentAudio(audio);
            updateContent(false, audio.getAudioName(), audio.getFaceUrl(), false);
        }

        @Override
        public void onPlayStart(Audio audio) {
            if (audio == null) {
                return;
            }
            // When the audio has a model id, reports the model id, the audio id and the current
            // position in whole seconds, e.g. 65400 ms becomes 65.
            if (MyUtil.isNotEmpty(audio.getModelId())) {
                HttpUtil.sendTypedRequest(audio.getModelId(),
                        String.valueOf(audio.getId()), MusicPlayer.getInstance().getCurrentPosition() / 1000);
            }
            setCurrentAudio(audio);
            updateContent(false, audio.getAudioName(), audio.getFaceUrl(), true);
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
        }
    };


    /**
     * bindText controls whether title and cover are rewritten. isPlaying picks the button icon and
     * is stored in playing even when remoteViews is null. Making the parent view visible here
     * undoes the GONE set by the close button.
     */
    public void updateContent(boolean bindText, final String name,
                              String cover, boolean isPlaying) {

        playing = isPlaying;
        if (remoteViews == null) {
            return;
        }
        KJLoger.log(logTag, "更新内容：name= " + name);
        remoteViews.setViewVisibility(R.id.parent, View.VISIBLE);
        // 更新Notification界面文字
        if (bindText) {
            remoteViews.setTextViewText(R.id.tv_custom_song_singer, name);
            // A null or empty cover URL falls back to the bundled default icon.
            if (TextUtils.isEmpty(cover)) {
                remoteViews.setImageViewResource(R.id.custom_song_icon, R.mipmap.audio_notice_default);
            } else {
                // coverView is only a load target for KJBitmap; the loaded bitmap is copied into
                // remoteViews in onSuccess.
                if (bitmapLoader == null) {
                    bitmapLoader = new KJBitmap();
                    if (coverView == null) {
                        coverView = new ImageView(context);
                    }
                }
                bitmapLoader.display(coverView, cover, new BitmapCallBack() {

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        if (e != null) {
                            if (e.getMessage() != null) {
                                KJLoger.log(logTag, "onSuccess1--e = " + e.getMessage().toString());
                            }

                        }
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        super.onSuccess(bitmap);

                        KJLoger.log(logTag, "onSuccess1");
                        // Only remoteViews changes here; the new cover reaches the status bar the
                        // next time showNotification posts.
                        remoteViews.setImageViewBitmap(R.id.custom_song_icon, bitmap);
                    }

                });
            }
        }

        // Pause icon while playing and play icon otherwise, so the button shows the action a tap
        // will take.
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.btn_custom_play,
                    android.R.drawable.ic_media_pause);
        } else {
            remoteViews.setImageViewResource(R.id.btn_custom_play,
                    android.R.drawable.ic_media_play);
        }
        showNotification();
    }

    /***
     * show Notification.
     */
    public void showNotification() {
        // If notifications are disabled, an app broadcast asks for the prompt, but the
        // notification is posted either way.
        boolean hasOpenNoticeLaunch = NotificationHelper.areNotificationsEnabled(context);//是否有开启通知权限
        if (!hasOpenNoticeLaunch) {//没有打开通知，提示打开
            KJLoger.log(logTag, "未打开通知开关11111111，去打开");
            MyUtil.sendAppBroadcast(context, new Intent("BC_JUDGE_NOTIFY_POP"));
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
        KJLoger.log(logTag, "显示通知");
        notificationShown = true;
    }

    /**
     * Last isPlaying value passed to updateContent.
     */
    public boolean playing = false;

    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is non-null here because the filter only admits BUTTON_CLICK_ACTION.
            if (intent.getAction().equals(MusicNotification.BUTTON_CLICK_ACTION)) {
                int buttonId = intent.getIntExtra(MusicNotification.BUTTON_ID_KEY, 0);
                KJLoger.log(MusicNotification.getTag(MusicNotification.this), "buttonId = " + buttonId);

                switch (buttonId) {
                    case BUTTON_PREV:
                        if (player != null) {
                            Audio cAudio = player.getCurrentAudio();
                            // For audio of type 14 while the player reports being on the column
                            // page, "previous" is sent as an app broadcast with play_action 12;
                            // otherwise the player steps back from this notification's
                            // currentAudio.
                            if (cAudio != null && cAudio.getType() == 14 && player.isInColumnPage()) {
                                //专栏页的试听播放上一首逻辑
                                Intent columnPlayIntent = new Intent();
                                columnPlayIntent.setAction("action_audio_player_act_to_service");
                                columnPlayIntent.putExtra("play_action", 12);
                                MyUtil.sendAppBroadcast(context, columnPlayIntent);
                            } else {
                                player.playPreviousAudio(getCurrentAudio());
                            }
                        }
                        break;
                    case BUTTON_NEXT:
                        if (player != null) {
                            // Same split as for previous, with play_action 11 for the column-page
                            // case.
                            if (player.getCurrentAudio() != null && player.getCurrentAudio().getType() == 14 && player.isInColumnPage()) {
                                //专栏页的试听播放下一首逻辑
                                Intent columnPlayIntent = new Intent();
                                columnPlayIntent.setAction("action_audio_player_act_to_service");
                                columnPlayIntent.putExtra("play_action", 11);
                                MyUtil.sendAppBroadcast(context, columnPlayIntent);
                            } else {
                                KJLoger.log(MusicNotification.getTag(MusicNotification.this), "执行播放下一首1：");
                                player.playNextAudio(getCurrentAudio(), true);
                            }
                        }

                        break;
                    case BUTTON_PLAY:
                        if (player != null) {
                            // Toggles from the player's own state, not from the playing field.
                            if (player.isPlaying()) {
                                player.pausePlayback();
                            } else {
                                player.playCurrent();
                            }
                        }
                        break;
                    case BUTTON_CLOSE:
                        // Close pauses if playing, hides the player layout in remoteViews and
                        // removes the notification; a later updateContent makes the layout visible
                        // and posts it again.
                        if (player != null && player.isPlaying()) {
                            player.pausePlayback();
                        }
                        getRemoteViews(MusicNotification.this).setViewVisibility(R.id.parent, View.GONE);//隐藏状态栏音频播放器
                        cancelNotification();
                        break;
                }
            }

        }

    }

    public static String getTag(MusicNotification instance) {
        return instance.logTag;
    }


    public String logTag = "---MusicNotification--";


    public static RemoteViews getRemoteViews(MusicNotification instance) {
        return instance.remoteViews;
    }


    /**
     * Set true by showNotification and false by cancelNotification; isShown reports it.
     */
    public boolean notificationShown = false;


    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing2(boolean ongoing) {
        this.ongoing = ongoing;
    }

    /**
     * Stored only through setOngoing2 and read by isOngoing; it is separate from the builder's
     * setOngoing(true).
     */
    public boolean ongoing = false;


    public boolean isShown() {
        return notificationShown;
    }

}
