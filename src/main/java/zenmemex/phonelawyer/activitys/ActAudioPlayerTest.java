package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.evernote.edam.type.Note;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import app.util2.ActivityHttpCallBack;
import app.util2.LoadingDialog;

import app.data.DbManager;
import app.data.LocalDbHelper;
import app.config.AppConstants;
import app.common.ApiUrls;
import app.common.DownloadConstants;
import app.common.PlayerStateHolder;
import app.ui.dialog.ImageBlurrer;
import adapters.AudioListAdapter;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioModule;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.customviews.GifView;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;

/*
* 音频播放界面
* */
public class ActAudioPlayerTest extends SecondBaseSwipBackActivity implements EvernoteLoginFragment.ResultCallback {
    //头部模糊背景图片
    @BindView(id = R.id.act_audio_player_gaosibg_img1Id)
    private ImageView backgroundImageTop;
    /**
     * Three cover slots: for type 220 they show the current, next and next-next entries (see
     * updateAudioViews); for type 11 only the current slot is used and the other two are hidden.
     */
    @BindView(id = R.id.act_audio_player_bgId_currentId)
    private ImageView currentCoverImage;
    @BindView(id = R.id.act_audio_player_bgId_middleId)
    private ImageView middleCoverImage;
    @BindView(id = R.id.act_audio_player_bgId_lastId)
    private ImageView lastCoverImage;

    //显示文件名内容的控件
    @BindView(id = R.id.act_audio_player_current_titleId)
    private TextView titleText;

    /**
     * Busy indicator shown after play, next or previous commands and hidden by the receiver once
     * the service reports a new state.
     */
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    private MyProgressDialog progressDialog;

    //滑动条
    @BindView(id = R.id.act_audio_player_audio_progressId)
    private SeekBar progressSeekBar;

    //分享弹窗
    private PopupWindow sharePopup;

    private PopupWindow notePopup;

    private PopupWindow listPopup;

    // 当前播放时间与总时间控件
    @BindView(id = R.id.act_audio_player_current_play_timeId)
    private TextView playTimeText;
    @BindView(id = R.id.act_audio_player_total_timeId)
    private TextView totalTimeText;
    @BindView(id = R.id.act_audio_player_next_titleId)
    private TextView nextTitleText;

    //音频列表
    private AudioModule audioModule;
    /**
     * Static, so the list, the current audio and the positions are shared by every instance of
     * this screen and reachable through the static getters and setters further down; instance
     * fields hold everything else.
     */
    private static List<Audio> audioList;
    //当前播放的音频
    private static Audio currentAudio;
    //当前播放的位置
    private static int currentPosition;
    //下一条的位置
    private static int nextPosition;
    //下下条的位置
    private static int nextNextPosition;

    /**
     * Set only from the service's case-20 broadcast ("init_success"); the restore blocks guarded
     * by it read the module, list and position from PlayerStateHolder.
     */
    private boolean isInitialized = false;
    /**
     * Seek bar maximum taken from the service's case-18 broadcast; totalSeconds below is the
     * maximum derived from the case-16 minute/second pair, and mediaDuration is the length used to
     * turn a seek bar position into a seek target.
     */
    private int totalTime;
    private int currentProgress;
    private int bufferingProgress;
    private int mediaDuration;

    //图片加载器
    private KJBitmap bitmapLoader = new KJBitmap();
    private String logTag = "---ActAudioPlayerTest--";
    //控制player状态
    private int playerState = 0;
    private AudioListAdapter listAdapter;
    private int totalSeconds;
    /**
     * True once initData has a module or audio to show; initWidget only tries to restore the list
     * when it is set.
     */
    private boolean hasPlayData = false;
    //广播接收器
    private ServiceStateReceiver statusReceiver;
    //播放控制按钮
    @BindView(id = R.id.act_audio_player_button_playId, click = true)
    private ImageView playButton;
    @BindView(id = R.id.act_audio_player_button_prebuttonId, click = true)
    private ImageView prevButton;
    @BindView(id = R.id.act_audio_player_button_nextId, click = true)
    private ImageView nextButton;
    @BindView(id = R.id.act_audio_player_button_noteId, click = true)
    private ImageView noteButton;
    @BindView(id = R.id.act_audio_player_audion_listId, click = true)
    private ImageView listButton;
    @BindView(id = R.id.act_audio_player_gaosibg_imgId, click = true)
    private ImageView backgroundImage;
    @BindView(id = R.id.head_title_view_shop_cartId, click = true)
    private ImageView downloadButton;
    @BindView(id = R.id.head_title_view_gigViewId, click = true)
    private GifView gifView;
    @BindView(id = R.id.head_title_view_shop_cart_countId)
    private TextView cartCountText;
    @BindView(id = R.id.head_title_view_audioId, click = true)
    private ImageView shareButton;
    @BindView(id = R.id.head_title_view_likeId, click = true)
    private ImageView likeButton;
    @BindView(id = R.id.shadowId)
    private View shadowView;
    private boolean isListPopupOpen;
    private boolean isHead;
    private int type;
    @BindView(id = R.id.act_audio_player_headId)
    private RelativeLayout headLayout;
    private Bundle bundle;

    /**
     * Created on the main thread with the activity, so handleMessage and posted runnables run on
     * the UI thread. What 1 switches the like icon to the red (collected) image and what 2 to the
     * white one; updateFavorite and updateAudioViews send these.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    likeButton.setImageResource(R.mipmap.ic_detail_collect_red);
                    break;
                case 2:
                    likeButton.setImageResource(R.mipmap.ic_detail_collect_white);
                    break;
            }
        }

        ;
    };
    /**
     * Set on the book path when the same book is reopened; the receiver's play-state case then
     * sends one extra play command and clears it.
     */
    private boolean needPlay;
    private Activity activity;
    private MyAlertDialog loadingDialog;
    @BindView(click = true, id = R.id.back_buttonId)
    private ImageView backButton;
    @BindView(click = true, id = R.id.second_main_head_relayId)
    private RelativeLayout rootHeadLayout;
    private boolean isFirstLoad;
    @BindView(click = true, id = R.id.list_close_imageViewId)
    private ImageView closeButton;
    /**
     * Marks that setupAudioAdapter has built the adapter, so the init-complete broadcast does not
     * build it again.
     */
    private boolean isListReady;
    private long startTime = System.currentTimeMillis();
    /**
     * Set after any successful favorite add or delete; onBackPressed then returns result code 401
     * so the caller can refresh.
     */
    private boolean shouldSetResult;
    /**
     * Shared by the four share targets in showShareWindow; only the reader_share_weixin_friendId
     * target does work, starting the Evernote export, while the others just log.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reader_share_pengyouquanId:
                    KJLoger.log(logTag, "邮箱点击了");
                    break;
                case R.id.reader_share_weixin_friendId:
                    KJLoger.log(logTag, "印象笔记点击了");
                    createEvernoteNote();
                    break;
                case R.id.reader_share_weiboId:
                    break;
                case R.id.reader_share_qqId:
                    KJLoger.log(logTag, "有道云点击了");
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * contentText holds the last downloaded text file; noteContent holds the text that
     * createEvernoteNote sends, filled by showShareWindow or by loadNoteContent.
     */
    private String contentText = "";
    private String noteContent = "";
    /**
     * Last blurred background, shown at once by setBlurredBackground while a new blur is computed
     * off the UI thread.
     */
    private BitmapDrawable blurDrawable = null;
    // 总时长的起始时间，格式 mm:ss
    private String totalTimeString = "00:00";


    /**
     * 更新喜欢标示
     *
     * @param audio
     */
    private void updateFavorite(final long id, final int type, final Audio audio, final boolean isAdd) {
        // Sends an add or delete request for one favorite, chosen by isAdd, with token, userId, id
        // and type. On status 1 the local favorite table is changed only when it disagrees with
        // the request (add when absent, delete when present), and the heart icon is switched
        // through handler only in that case. Status 0 with errorcode 403 shows the account-lost
        // dialog; anything else shows a generic error toast; a JSON parse failure is only printed.
        BaseParams params = new BaseParams();
        params.put("token", AppConstants.currentToken);
        params.put("userId", AppConstants.currentUserId);
        params.put("id", id);
        params.put("type", type);
        KJHttp kjh = new KJHttp();
        String url = isAdd ? "/api/my/add" : "/api/my/delete";
        kjh.v(url
                , params.build(),
                false, new ActivityHttpCallBack(this) {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        KJLoger.log(logTag, " 添加喜欢请求失败：" + "erroNO=" + errorNo + "  strMsg = " + strMsg);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            int status = object.getInt("status");
                            String data = object.getString("data");
                            int errorcode = object.getInt("errorcode");

                            if (status == 1) {
                                if (isAdd) {
                                    MyUtil.showToastOnMain(activity, "添加成功");
                                    FavoriateModel favoriateModel = new FavoriateModel();
                                    favoriateModel.setId(audio.getId() + "");
                                    favoriateModel.setUserId(AppConstants.currentUserId);
                                    favoriateModel.setDescription(audio.getAbstractInfo());
                                    favoriateModel.setImage(audio.getAbstractInfo());
                                    favoriateModel.setLength("0");
                                    favoriateModel.setType(type);
                                    favoriateModel.setPrice("");
                                    favoriateModel.setTitle(audio.getName());
                                    favoriateModel.setTag1("");
                                    favoriateModel.setTag2("");
                                    favoriateModel.setTag3("");

                                    if (!LocalDbHelper.isFavoriteExists(audio.getId() + "", type)) {
                                        LocalDbHelper.addFavorite(activity,
                                                DbManager.getInstance().getWritableDatabase(),
                                                AppConstants.currentUserId, favoriateModel, true);
                                        handler.sendEmptyMessage(1);
                                    }
                                } else {
                                    // 取消喜欢，删除本地的缓存记录
                                    if (!isAdd && LocalDbHelper.isFavoriteExists(audio.getId() + "", type)) {
                                        LocalDbHelper.deleteFavorite(activity,
                                                DbManager.getInstance().getWritableDatabase(),
                                                AppConstants.currentUserId, id + "", type, false);
                                        MyUtil.showToastOnMain(activity, "取消成功");
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                                // Set for any status-1 reply, even when the local table already
                                // matched and nothing changed.
                                shouldSetResult = true;
                            } else if (status == 0 && errorcode == 403) {
                                MyUtil.showAccountLostDialog(activity);
                            } else {
                                MyUtil.showToast(activity, R.string.http_request_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        KJLoger.log(logTag, " 添加喜欢请求成功：" + "json = " + json);
                    }
                });
    }

    /**
     * Builds the session state before initWidget runs, which reads type, playerState, hasPlayData
     * and audioModule set here. Three main paths: isHead restores from PlayerStateHolder; a
     * non-book type starts or retargets the service with one Audio; type 11 (book) restores or
     * replaces a whole AudioModule by book name. It ends by attaching the seek bar listener and
     * creating updateIntent.
     */
    @Override
    public void initData() {
        // activity is the context used later by toasts, dialogs, the list adapter, the download
        // helpers and the Evernote calls, so it is assigned first.
        activity = this;
        super.initData();

        // 接受intent
        bundle = getIntent().getExtras();
        // A missing isHead extra counts as true, meaning the screen reopens the saved session
        // instead of reading an audio or module from the intent.
        isHead = bundle.getBoolean("isHead", true);
        if (isHead) {
            // 如果没有播放内容，禁用其它控件
            audioModule = PlayerStateHolder.savedAudioModule;
            // With nothing saved the controls are disabled and the method returns early, so on
            // this path the seek bar listener and updateIntent are not set up.
            if (PlayerStateHolder.savedAudioModule == null) {
                disableControls();
                hasPlayData = false;
                return;
            }
            hasPlayData = true;

            // 获取上一次的播放进度等参数
            currentPosition = PlayerStateHolder.savedPosition;
            audioList = PlayerStateHolder.savedAudioList;
            playerState = PlayerStateHolder.savedPlayerState;
            currentProgress = PlayerStateHolder.savedProgress;
            bufferingProgress = PlayerStateHolder.savedBuffering;
            totalSeconds = PlayerStateHolder.savedTotalSeconds;
            mediaDuration = PlayerStateHolder.savedMediaDuration;
            type = PlayerStateHolder.savedType;

            //根据currentPostion更新当前音频信息
            updatePlayPosition(currentPosition);

            // Asks the service to resync (action 5) and to report its status (action 22), so the
            // UI can catch up with whatever the service did while this screen was closed.
            sendSyncCommand();

            // 更新进度条
            updateProgressBar();

        } else {
            // 如果不是从头部进入的选集界面
            //接受数据
            type = bundle.getInt("type");
            // 如果当前播放的是课程
            if (type != 11) {
                Audio audio = (Audio) bundle.getSerializable("audio");

                // The running check matches the service by this fully qualified class name string,
                // so the string has to follow the service class if it is moved or renamed.
                if (MyUtil.isServiceRunning(this, "zenmemex.phonelawyer.activitys.AudioPlayerService")) {
                    // 如果播放的类型不一样(书 ＞＜ 音频)
                    if (PlayerStateHolder.savedType != type) {
                        //重新播放
                        Intent intent = new Intent(this, AudioPlayerService.class);
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putBoolean("isHead", isHead);
                        bundle.putInt("type", type);
                        bundle.putSerializable("audio", audio);
                        intent.putExtras(bundle);
                        startService(intent);
                        if (isInitialized) {
                            KJLoger.log(logTag, "初始化成功1");
                            audioModule = PlayerStateHolder.savedAudioModule;
                            setAudioList(PlayerStateHolder.savedAudioList);
                            setCurrentPosition(PlayerStateHolder.savedPosition);

                            // 更新根据位置更新播放信息
                            updatePlayPosition(getCurrentPosition());
                        }

                        // Sends action 13 with position 0 and the incoming audio.
                        playSpecificAudio(0, audio);
                    } else {
                        audioModule = PlayerStateHolder.savedAudioModule;
                        setAudioList(PlayerStateHolder.savedAudioList);
                        // Same type as before: the saved list is searched for an entry whose id,
                        // name and type all equal the incoming audio. The loop does not stop at a
                        // match, so with duplicates the last match wins; with no match
                        // currentPosition keeps its previous static value.
                        if (audioModule != null && audioList != null && audioList.size() > 0) {
                            for (int i = 0; i < audioList.size(); i++) {
                                Audio listedAudio = audioList.get(i);
                                //比较是否相等，避免重复传输
                                if (audio.getId() == listedAudio.getId()
                                        && audio.getName().equals(listedAudio.getName())
                                        && audio.getType() == listedAudio.getType()) {
                                    setCurrentPosition(i);
                                }
                            }

                            // Only when the found index differs from the saved one is the service
                            // told to switch (action 13); otherwise a resync is enough because the
                            // same audio is already loaded.
                            if (getCurrentPosition() != PlayerStateHolder.savedPosition) {
                                KJLoger.log(logTag, "---播放特定的某一首--");
                                Intent intent = new Intent();
                                intent.setAction("action_audio_player_act_to_service");
                                intent.putExtra("play_action", 13);
                                intent.putExtra("position", getCurrentPosition());
                                intent.putExtra("audio", audio);
                                //播放
                                sendBroadCast(intent);
                            } else {
                                sendSyncCommand();
                                KJLoger.log(logTag, "为同一首---播放状态判断中");
                            }

                            // 更新当前播放信息
                            updatePlayPosition(getCurrentPosition());
                        }

                    }
                } else {
                    // Service not running: it is started with isHead, type and the audio in the
                    // bundle, and the screen waits for the init-complete broadcast to fill the
                    // list and position.
                    Intent intent = new Intent(this, AudioPlayerService.class);
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putBoolean("isHead", isHead);
                    bundle.putInt("type", type);
                    // 如果当前播放的是书籍
                    if (type == 11) {
                        bundle.putSerializable("module", audioModule);
                    } else {
                        // 当前播放的为课程
                        bundle.putSerializable("audio", audio);
                    }
                    intent.putExtras(bundle);
                    startService(intent);
                    if (type == 220) {
                        if (isInitialized) {
                            KJLoger.log(logTag, "初始化成功1");
                            audioModule = PlayerStateHolder.savedAudioModule;
                            audioList = PlayerStateHolder.savedAudioList;
                            currentPosition = PlayerStateHolder.savedPosition;
                        }
                    }
                    if(isInitialized){
                        updatePlayPosition(currentPosition);
                    }
                }

            } else {
                // 如果当前点击的是播放书籍
                currentPosition = bundle.getInt("position");
                String thisBookName = bundle.getString("bookName");

                if (MyUtil.isServiceRunning(this, "zenmemex.phonelawyer.activitys.AudioPlayerService")) {
                    // 如果播放类型不一样
                    if (type != PlayerStateHolder.savedType) {
                        // 重新播放
                        restoreFromBundle();
                    } else {
                        KJLoger.log(logTag, "thisBookName = " + thisBookName + " 播放的书名:" + PlayerStateHolder.savedBookName);

                        // Same book as last time: the service is only asked to resync and the
                        // position and module come from PlayerStateHolder; a different book
                        // replaces everything through restoreFromBundle.
                        if (thisBookName.equals(PlayerStateHolder.savedBookName)) {

                            // 同步状态
                            Intent syncIntent = new Intent();
                            syncIntent.setAction("action_audio_player_act_to_service");
                            syncIntent.putExtra("play_action", 5);
                            sendBroadCast(syncIntent);

                            KJLoger.log(logTag, "播放状态判断中");

                            currentPosition = PlayerStateHolder.savedPosition;
                            audioModule = PlayerStateHolder.savedAudioModule;
                            if (null != audioModule)
                                audioList = audioModule.getAudioList();

                            //根据currentPosition更新当前音频封面
                            updatePlayPosition(currentPosition);

                        } else {

                            restoreFromBundle();

                        }

                        // 如果正在播放，发送播放的消息命令
                        needPlay = true;
                        KJLoger.log(logTag, "needPlay=" + needPlay);
                    }

                } else {

                    restoreFromBundle();

                }
                // 记录书籍位置
                PlayerStateHolder.savedBookName = thisBookName;

            }
            // Saved for the type comparison the next time this screen is opened with a new
            // selection.
            PlayerStateHolder.savedType = type;
            hasPlayData = true;
        }

        // The isHead path sends action 5 here as well, in addition to the sync that
        // sendSyncCommand already sent above.
        if (isHead) {
            // 同步状态
            Intent syncIntent = new Intent();
            syncIntent.setAction("action_audio_player_act_to_service");
            syncIntent.putExtra("play_action", 5);
            sendBroadCast(syncIntent);

            KJLoger.log(logTag, "播放状态判断中");
        }

        // 设置SeekBar进度监听
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // 初始化更新UI的广播，并赋值
        createUpdateIntent();
    }

    // 设置背景模糊效果
    public void setBlurredBackground(final Bitmap bkg, final ImageView img) {
        // Shows the last blurred image at once if there is one, then builds a new blur on a worker
        // thread. The overlay has the source's size but the canvas is scaled by 2, so it holds the
        // top-left quarter of the source enlarged twice; ImageBlurrer.blur is applied with radius
        // 60 and the result is posted through handler to the UI thread, where it is cached in
        // blurDrawable and set on img.
        if (blurDrawable != null) {
            img.setImageDrawable(blurDrawable);
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap overlay = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(overlay);
                final float scaleFactor = 2.f;
                c.scale(1.f * scaleFactor, 1 * scaleFactor);
                Paint paint = new Paint();
                paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                c.drawBitmap(bkg, 0, 0, paint);
                final Bitmap blurred = ImageBlurrer.blur(overlay, 60,
                        true);   //blur为模糊功能的类
                // 传输到 ui 线程
                Runnable action = new Runnable() {
                    public void run() {
                        blurDrawable = new BitmapDrawable(blurred);
                        img.setImageDrawable(blurDrawable);
                    }
                };

                handler.post(action);

            }

        }.start();

    }

    /**
     * 更新appBar的图标
     */
    private void updateDownloadIcon() {
        // 检查本地存储文件
        FileInfo fileInfo = new FileInfo(currentAudio.getName(), currentAudio.getId() + "",
                currentAudio.getFileUrl(), currentAudio.getLength(), 0, false);
        // Builds the same name, id and type key that startDownload stores, so the status query
        // finds the download record. Only status 2 changes the icon; other statuses leave it
        // unchanged.
        fileInfo.setType(currentAudio.getType());
        int status = LocalDbHelper.queryDownloadStatus(DbManager.getInstance().getWritableDatabase(),
                AppConstants.currentUserId
                , fileInfo.getFileName(), fileInfo.getFileId(), currentAudio.getType());
        if (status == 2) {
            downloadButton.setImageResource(R.mipmap.ic_audio_downloaded);
        }
    }

    /**
     * 发送状态命令
     */
    private void sendStatusRequest() {
        // Action 22 asks the service for its current status; the answer arrives as broadcasts
        // handled by ServiceStateReceiver.
        Intent statusRequestIntent = new Intent();
        statusRequestIntent.setAction("action_audio_player_act_to_service");
        statusRequestIntent.putExtra("play_action", 22);
        sendBroadCast(statusRequestIntent);
    }

    /**
     * 读取网络上的笔记内容
     *
     * @param URL
     * @return
     */
    private String loadNoteContent(final String URL, final TextView tv, final MyProgressDialog myProgress) {
        // Fetches the text at URL on a new thread, appending each line read; readLine strips line
        // terminators, so line breaks are dropped and the text comes out as one run. The result
        // goes to tv through tv.post and also into noteContent for Evernote export, and the
        // progress view is hidden then. On a bad URL or I/O error the exception is only printed
        // and the view and progress stay as they were.
        final StringBuffer sb = new StringBuffer();
        Thread noteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // 装入StringBuffer
                        sb.append(line);
                    }
                    noteContent = sb.toString();
                    KJLoger.log(logTag, " 内容：sb = " + sb.toString());
                    // 显示笔记相关内容
                    tv.post(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(sb.toString());
                            // 如果进度框正显示，则隐藏进度框
                            if (myProgress.getVisibility() == View.VISIBLE) {
                                myProgress.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        noteThread.start();
        return sb.toString();
    }

    /**
     * 网络下载文本文件
     *
     * @param URL
     * @param fileInfo
     */
    private String downloadTextContent(final String URL, final FileInfo fileInfo) {
        // Same fetch as loadNoteContent, but the text is stored in contentText and written to the
        // local draft table for fileInfo, so showNoteWindow can later read it from the database
        // once the file is downloaded.
        final StringBuffer sb = new StringBuffer();
        Thread noteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // 装入StringBuffer
                        sb.append(line);
                    }
                    contentText = sb.toString();
                    KJLoger.log(logTag, " 内容：sb = " + sb.toString());
                    // 更新草稿库
                    LocalDbHelper.updateDraftText(DbManager.getInstance().getWritableDatabase(),
                            AppConstants.currentUserId, fileInfo, contentText);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        noteThread.start();
        return sb.toString();
    }

    /**
     * Static accessors over the shared static fields; the setters return the value they stored.
     */
    public static int getCurrentPosition() {
        return currentPosition;
    }

    public static int setCurrentPosition(int currentPosition) {
        ActAudioPlayerTest.currentPosition = currentPosition;
        return currentPosition;
    }

    public static Audio setCurrentAudio(Audio currentAudio) {
        ActAudioPlayerTest.currentAudio = currentAudio;
        return currentAudio;
    }

    /**
     * 初始化更新UI的广播，并赋值
     */
    private Intent updateIntent;

    /**
     * One Intent is created and reused; before each broadcast the receiver puts the latest
     * "audio_state" into it.
     */
    private void createUpdateIntent() {
        updateIntent = new Intent();
        updateIntent.setAction("broadcast_action_update_audio_player_status");
    }


    /**
     * 为播放列表绑定适配器
     *
     */
    private void setupAudioAdapter(List<Audio> audioList) {
        //更新播放列表的当前播放条目
        listAdapter = new AudioListAdapter(audioList, activity, currentPosition);

        // Recorded so the init-complete broadcast skips building a second adapter. The parameter
        // shadows the static audioList field.
        isListReady = true;
    }


    /**
     * 更新audio的标题信息
     */
    private void updateTitles() {
        // Relies on updatePlayPosition having set currentAudio and nextPosition for the current
        // audioList first.
        titleText.setText(currentAudio.getName());

        // Example: with 5 entries and position 4, nextPosition is 0, so the first entry's name is
        // shown as next.
        nextTitleText.setText("下一条：" + audioList.get(nextPosition).getName());
    }

    /**
     * 开始下载音频相关文件
     */
    private void startDownload() {
        // Fills a FileInfo with the current audio's metadata and status 1, then looks up the
        // existing download status under the same name, id and type key; startDownloadTask decides
        // from that status whether to start anything.
        FileInfo fileInfo = new FileInfo(currentAudio.getName(),
                currentAudio.getId() + "", currentAudio.getFileUrl(),
                currentAudio.getLength(), 0, false);
        fileInfo.setType(currentAudio.getType());
        fileInfo.setImage(currentAudio.getFaceUrl());
        fileInfo.setTime(currentAudio.getLength());
        fileInfo.setStatus(1);
        fileInfo.setTextFileUrl(currentAudio.getTextUrl());
        fileInfo.setAuthor(currentAudio.getAuthor());
        fileInfo.setReader(currentAudio.getReader());
        fileInfo.setSource(currentAudio.getSource());
        fileInfo.setWengao("");

        // 检查本地存储文件
        int status = LocalDbHelper.queryDownloadStatus(DbManager.getInstance().getWritableDatabase(),
                AppConstants.currentUserId
                , fileInfo.getFileName(), fileInfo.getFileId(), fileInfo.getType());
        // 如果当前音频存在的状态
        startDownloadTask(fileInfo, status);
    }

    /**
     * 以audioList中的第audioList位更新音频，音频的播放,不包括photo的初始化
     *
     */
    private void updateAudioViews() {
        // 检查本地存储文件
        FileInfo fileInfo = new FileInfo(currentAudio.getName(), currentAudio.getId() + "",
                currentAudio.getFileUrl(), currentAudio.getLength(), 0, false);
        // The lookup uses the screen's type rather than the audio's own type, so the key matches
        // downloads recorded for this screen's kind of content.
        fileInfo.setType(type);
        int status = LocalDbHelper.queryDownloadStatus(DbManager.getInstance().getWritableDatabase(),
                AppConstants.currentUserId
                , fileInfo.getFileName(), fileInfo.getFileId(), type);
        KJLoger.log(logTag, "--initPhoto-- state = " + status);

        // 如果是书籍，则设置为已下载状态
        if (type == 11) {
            // Books are treated as already downloaded, so they always show the downloaded icon.
            status = 2;
        }

        // 如果当前音频存在的状态
        if (status == 2) {
            downloadButton.setImageResource(R.mipmap.ic_audio_downloaded);
        } else {
            downloadButton.setImageResource(R.mipmap.ic_audio_download);
        }

        // 根据类型加载对应的音频封面
        if (type == 11) {
            //设置图片
            middleCoverImage.setVisibility(View.INVISIBLE);
            lastCoverImage.setVisibility(View.INVISIBLE);
            bitmapLoader.display(currentCoverImage, currentAudio.getFaceUrl());
        } else if (type == 220) {
            // Type 220 needs nextPosition and nextNextPosition to be valid indexes into audioList,
            // which updatePlayPosition guarantees through its wrap-around.
            bitmapLoader.display(currentCoverImage, currentAudio.getFaceUrl());
            bitmapLoader.display(middleCoverImage, audioList.get(nextPosition).getFaceUrl());
            bitmapLoader.display(lastCoverImage, audioList.get(nextNextPosition).getFaceUrl());
        }

        //设置标题
        titleText.setText(currentAudio.getName());
        // loggedIn gates the red heart; when it is false the heart always shows white.
        if (AppConstants.loggedIn) {
            // 是否发送出现收藏按钮的命令
            if (LocalDbHelper.isFavoriteExists(currentAudio.getId() + "", currentAudio.getType())) {
                // When logged in but the audio is not a favorite, no message is sent and the heart
                // keeps whichever icon it already had.
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(2);
        }

        // 加载封面并设置模糊背景
        bitmapLoader.display(backgroundImageTop, currentAudio.getFaceUrl(), new BitmapCallBack() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                setBlurredBackground(bitmap, backgroundImageTop);
            }
        });

    }

    /**
     * 根据位置更新当前音频信息
     */
    private void updatePlayPosition(int position) {
        // 根据currentPostion更新当前音频信息
        KJLoger.log(logTag, "--initPosition--执行--");

        // Does nothing without a module. currentAudio is read from audioModule's list while the
        // wrap-around uses audioList, so both must hold the same entries, as restoreFromBundle and
        // the holder restore arrange. position must be inside that list.
        if (audioModule != null) {
            currentAudio = (Audio) audioModule.getAudioList().get(position);
            currentPosition = position;
            // 设置下一下下条的位置
            nextPosition = (currentPosition + 1) == audioList.size() ? 0 : currentPosition + 1;
            // Each neighbour wraps to 0 at the end: with 5 entries and position 3, next is 4 and
            // next-next is 0; with one entry both are 0.
            nextNextPosition = (nextPosition + 1) == audioList.size() ? 0 : nextPosition + 1;

            //更新标题
            updateTitles();
            //更新图片及播放状态
            updateAudioViews();

            // The first call builds the adapter with the highlighted row; later calls only move
            // the highlight, so an open list popup reflects the change.
            if (listAdapter == null) {
                listAdapter = new AudioListAdapter(audioList, activity, position);
            } else {
                listAdapter.setSelectedIndex(position);
            }
        }

    }

    /**
     * 初始化进度条
     */
    private void updateProgressBar() {

        // 设置总时间
        totalTimeText.setText(PlayerStateHolder.savedTotalTime);
        // totalSeconds and the saved total time text come from PlayerStateHolder, written by
        // onDestroy of the previous instance.
        progressSeekBar.setMax(totalSeconds);
        // Progress, buffering and time text are restored only for paused (2), finished (3) and
        // prepared (6); while playing (1) they are left for the service's progress broadcasts to
        // fill in.
        if (playerState == 2 || playerState == 3 || playerState == 6) {
            KJLoger.log(logTag, " initSKB --totalSeconds=" + totalSeconds + "--current_progress = " + currentProgress + " --bufferingProgress=" + bufferingProgress);
            // 如果不是播放状态，刷新进度
            progressSeekBar.setProgress(currentProgress);
            progressSeekBar.setSecondaryProgress(bufferingProgress);
            playTimeText.setText(PlayerStateHolder.savedPlayTime);
        }

    }

    /**
     * 发送播放命令
     */
    private void sendPlayCommand() {
        // Action 1 asks the service to play; the progress view stays visible until the receiver
        // gets the next state report.
        KJLoger.log(logTag, "---播放--");
        Intent intent = new Intent();
        intent.setAction("action_audio_player_act_to_service");
        intent.putExtra("play_action", 1);
        sendBroadCast(intent);
        progressDialog.setVisibility(View.VISIBLE);
    }

    /**
     * 发送同步检查状态命令
     */
    private void sendSyncCommand() {
        //目前界面和播放状态不一样
        Intent intentSync = new Intent();
        // Sends action 5 first and then the action 22 status request through sendStatusRequest.
        intentSync.setAction("action_audio_player_act_to_service");
        intentSync.putExtra("play_action", 5);
        sendBroadCast(intentSync);

        // 发送请求播放进度的广播
        sendStatusRequest();
    }

    /*
    * 开始下载任务
    * */
    private void startDownloadTask(FileInfo fileInfo, int status) {
        // Status 2 is reported as already downloaded, 1 and 3 as an existing task, and only 0
        // creates a record and starts DownloadService; any other value does nothing.
        KJLoger.log(logTag, "下载状态== " + status);
        // 如果当前音频存在的状态
        if (status == 2) {
            Toast.makeText(activity, "文件已下载", Toast.LENGTH_SHORT).show();
        } else if (status == 1) {
            Toast.makeText(activity, "任务已存在", Toast.LENGTH_SHORT).show();
        } else if (status == 3) {
            Toast.makeText(activity, "任务已存在", Toast.LENGTH_SHORT).show();
        } else if (status == 0) {
            // The database record is inserted before the service starts, so later status queries
            // find the task as existing.
            Toast.makeText(activity, "已加入下载   ", Toast.LENGTH_SHORT).show();
            // 插入数据库记录
            LocalDbHelper.insertDownloading(DbManager.getInstance().getWritableDatabase(),
                    AppConstants.currentUserId, fileInfo);
            // 启动服务
            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("fileInfo", fileInfo);
            intent.setAction("ACTION_START");
            activity.startService(intent);

            // 获取文本内容
            if (currentAudio.getType() == 220) {
                downloadTextContent(currentAudio.getTextUrl(), fileInfo);
            }
        }
    }

    /**
     * 播放某一音频
     *
     * @param position
     * @param audio
     */
    private void playSpecificAudio(int position, Audio audio) {
        // Action 13 carries both a position and the Audio object, so the service can switch to
        // that entry.
        KJLoger.log(logTag, "---播放特定的某一首--");
        Intent intent = new Intent();
        intent.setAction("action_audio_player_act_to_service");
        intent.putExtra("play_action", 13);
        intent.putExtra("position", position);
        intent.putExtra("audio", audio);
        //播放
        sendBroadCast(intent);
    }

    // 设置Bundle状态
    private void restoreFromBundle() {
        // The chained assignment writes the intent's position both to this screen and to
        // PlayerStateHolder. The bundle must carry a "module" extra, since its list is read right
        // after.
        currentPosition = PlayerStateHolder.savedPosition = bundle.getInt("position");

        // The module and its list are saved to PlayerStateHolder, so a later isHead entry or the
        // init-complete broadcast finds the same data.
        audioModule = (AudioModule) bundle.getSerializable("module");
        // 保存到播放器
        PlayerStateHolder.savedAudioModule = audioModule;
        audioList = audioModule.getAudioList();
        PlayerStateHolder.savedAudioList = audioList;

        // 根据currentPostion更新当前音频信息
        updatePlayPosition(currentPosition);

        // 重新播放
        Intent intent = new Intent(this, AudioPlayerService.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The service is restarted with the same bundle plus the seek bar's pressed state, isHead,
        // type and module.
        bundle.putBoolean("skb_pressed", progressSeekBar.isPressed());
        bundle.putBoolean("isHead", isHead);
        bundle.putInt("type", type);
        bundle.putSerializable("module", audioModule);
        intent.putExtras(bundle);
        startService(intent);
        // 播放
        playSpecificAudio(0, audioList.get(currentPosition));
    }

    /**
     * Runs after initData, whose type, playerState, hasPlayData and audioModule it reads to
     * configure the header, the buttons and the list.
     */
    @Override
    public void initWidget() {
        super.initWidget();

        // 设置头部为透明色
        headLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // 设置返回键图标
        backButton.setImageResource(R.mipmap.ic_detail_back);

        loadingDialog = new MyAlertDialog(activity, R.style.my_dialog);
        // 设置分享按钮
        shareButton.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        shareButton.setImageResource(R.mipmap.ic_detail_share);
        // 如果当前为书籍类型
        if (11 == type) {
            // Books cannot be favorited and have no text popup, so the like icon is hidden and the
            // text button ignores clicks.
            likeButton.setVisibility(View.INVISIBLE);
            noteButton.setClickable(false);
        } else {
            noteButton.setClickable(true);
            likeButton.setVisibility(View.VISIBLE);
        }

        cartCountText.setVisibility(View.INVISIBLE);
        // 设置选集标题
        changeText("");

        // 根据保存的值，改变播放按钮的状态
        if (playerState == 1) {
            // Playing shows the pause icon; paused, finished and prepared show the play icon;
            // state 0 keeps the layout's icon.
            playButton.setImageResource(R.mipmap.ic_audio_pause);
        } else if (playerState == 2 || playerState == 3
                || playerState == 6) {
            playButton.setImageResource(R.mipmap.ic_audio_play);
        }

        if (hasPlayData) {
            // Only when initData did not get a module is a restore from PlayerStateHolder tried,
            // and the list adapter is built when a module is then available.
            if (audioModule == null) {
                if (isInitialized) {
                    KJLoger.log(logTag, "初始化成功1");
                    audioModule = PlayerStateHolder.savedAudioModule;
                    audioList = PlayerStateHolder.savedAudioList;
                    currentPosition = PlayerStateHolder.savedPosition;
                    // 更新根据位置更新播放信息
                    updatePlayPosition(currentPosition);
                }

                // 设置列表
                if (audioModule != null)
                    setupAudioAdapter(audioModule.getAudioList());
            }
        }

    }

    /**
     * 禁用播放器控件
     */
    private void disableControls() {
        // Used when nothing has been played yet; the seek bar and the download and share icons
        // stay enabled.
        listButton.setEnabled(false);
        playButton.setEnabled(false);
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
        noteButton.setEnabled(false);
        likeButton.setEnabled(false);
    }

    /**
     * Shows the playlist as a bottom popup the width of the display and 440 dp high. The adapter
     * is reused if it exists, so its highlighted row follows updatePlayPosition.
     */
    private void showPlayList(View v) {
        View root_view = getLayoutInflater()
                .inflate(R.layout.audio_play_list_lay, null);
        int mbar = MyUtil.getStatusBarHeight(activity, "px");
        Display display = getWindowManager().getDefaultDisplay();
        int h = DensityUtils.dip2px(activity, 440);
        int w = display.getWidth();
        listPopup = new PopupWindow(root_view, w, h, true);
        //关闭选集列表
        root_view.findViewById(R.id.list_close_imageViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPopup.dismiss();
            }
        });
        // 设置列表
        ListView listView = (ListView) root_view.findViewById(R.id.audio_list_listViewId);
        if (listAdapter == null) {
            listAdapter = new AudioListAdapter(audioList, activity, currentPosition);
        }
        listView.setAdapter(listAdapter);
        // Tapping an entry sends action 13 with that entry and updates covers and titles at once,
        // without waiting for the service to confirm, then closes the popup.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KJLoger.log(logTag, "---播放特定的某一首--");
                Intent intent = new Intent();
                intent.setAction("action_audio_player_act_to_service");
                intent.putExtra("play_action", 13);
                intent.putExtra("position", position);
                intent.putExtra("audio", (Serializable) ActAudioPlayerTest.getAudioList().get(position));
                //播放
                sendBroadCast(intent);
                updatePlayPosition(position);
                listPopup.dismiss();
            }
        });
        listPopup.isOutsideTouchable();
        // 点击其他地方使其消失
        listPopup.setAnimationStyle(R.style.popupAnimation);
        // A non-null background lets the popup react to touches outside it and to the back key.
        listPopup.setBackgroundDrawable(new BitmapDrawable());
        listPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Shows the text of the current audio full screen. If the download status is 2 the text is
     * read from the local draft table; otherwise it is fetched from the audio's text URL. The
     * share icon passes whatever text the view holds at the time of the tap to showShareWindow.
     */
    private void showNoteWindow(View v) {
        View noteView = LayoutInflater.from(activity).inflate(R.layout.audio_tingfa_wengao_lay, null);
        // 计算statusbar高度
        int mbar = MyUtil.getStatusBarHeight(activity, "px");
        KJLoger.log(logTag, "statusBarHeight=" + mbar);
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay();
        // Not focusable, so the back key reaches onKeyDown, which closes this popup before leaving
        // the screen.
        notePopup = new PopupWindow(noteView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        //设置关闭按钮点击事件
        noteView.findViewById(R.id.audio_tingfa_wengao_closeImageId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notePopup.dismiss();
            }
        });

        // 显示加载框
        final MyProgressDialog myProgressBar = (MyProgressDialog) noteView.findViewById(R.id.myprogressId);

        TextView titleTv = (TextView) noteView.findViewById(R.id.audio_tingfa_wengao_titleId);
        final TextView contentTv = (TextView) noteView.findViewById(R.id.audio_tingfa_wengao_contentId);
        TextView authorTv = (TextView) noteView.findViewById(R.id.audio_tingfa_wengao_authorId);
        TextView readerTv = (TextView) noteView.findViewById(R.id.audio_tingfa_wengao_readerId);
        TextView sourceTv = (TextView) noteView.findViewById(R.id.audio_tingfa_wengao_sourceId);

        titleTv.setText(currentAudio.getName() + "");
        authorTv.setText("音频稿：" + currentAudio.getAuthor());
        readerTv.setText("朗诵者：" + currentAudio.getReader());
        sourceTv.setText(currentAudio.getSource() + "");

        // 检查本地存储文件
        int status = LocalDbHelper.queryDownloadStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId
                , currentAudio.getName(), currentAudio.getId() + ""
                , currentAudio.getType());
        if (status == 2) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileName(currentAudio.getName());
            fileInfo.setFileId(currentAudio.getId() + "");
            fileInfo.setType(currentAudio.getType());
            String text = LocalDbHelper.getDraftText(DbManager.getInstance().getWritableDatabase(),
                    AppConstants.currentUserId,
                    fileInfo);
            // 显示笔记相关内容
            if (text != null) {
                // When the draft table has no text, the progress view stays visible and the
                // content view stays empty.
                contentTv.setText(text + "");
                if (myProgressBar.getVisibility() == View.VISIBLE) {
                    myProgressBar.setVisibility(View.GONE);
                }
            }
        } else {
            // 加载网络文本
            loadNoteContent(currentAudio.getTextUrl(), contentTv, myProgressBar);
        }
        // 添加分享图标点击事件
        noteView.findViewById(R.id.audio_tingfa_wengao_shareImageId)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareWindow(contentTv.getText().toString());
                    }
                });

        // 点击其他地方使其消失
        notePopup.isOutsideTouchable();
        notePopup.setAnimationStyle(R.style.popupAnimation);
        notePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 显示分享视图
     */
    private void showShareWindow(String content) {
        // Stores the text for createEvernoteNote, which reads noteContent and not the view.
        noteContent = content;
        View view = LayoutInflater.from(activity).inflate(R.layout.note_check_lay, null);

        // Fills the screen; the cancel button and the dismissId area both close it.
        sharePopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // 点击取消或空白处实现对话框消失
        view.findViewById(R.id.reader_share_cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        view.findViewById(R.id.dismissId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

        // ImageView
        view.findViewById(R.id.reader_share_pengyouquanId).setOnClickListener(shareClickListener);
        view.findViewById(R.id.reader_share_weixin_friendId).setOnClickListener(shareClickListener);
        view.findViewById(R.id.reader_share_weiboId).setOnClickListener(shareClickListener);
        view.findViewById(R.id.reader_share_qqId).setOnClickListener(shareClickListener);

        // Outside touches close it, together with the background set below.
        sharePopup.setOutsideTouchable(true);
        // 设置背景
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        // 指定视图显示的位置
        sharePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Exports the current text to Evernote as a new note. Without a session it hides the loading
     * dialog and starts authentication; the export is retried from onLoginFinished or from
     * onActivityResult with request code 14390. Every exit path (not logged in, success,
     * exception) dismisses the loading dialog, and both callbacks also close the share popup.
     */
    private void createEvernoteNote() {
        KJLoger.log(logTag, "创建笔记");

        LoadingDialog.showLoading(activity, "上传中");
        // 未登录时先进行授权
        if (!EvernoteSession.getInstance().isLoggedIn()) {
            LoadingDialog.dismissLoading();
            EvernoteSession.getInstance().authenticate(activity);
            return;
        }
        EvernoteNoteStoreClient noteStore = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient();
        final Note note = new Note();
        // The title combines the audio name and reader; the content wraps noteContent in the ENML
        // envelope that Evernote notes require.
        note.setTitle("《" + currentAudio.getName() + "》的文稿——朗诵者：" + currentAudio.getReader());
        note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>"
                + noteContent + "</en-note>");
        noteStore.createNoteAsync(note, new EvernoteCallback<Note>() {
            @Override
            public void onSuccess(Note result) {
                Toast.makeText(activity, "导出完成", Toast.LENGTH_LONG).show();

                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                LoadingDialog.dismissLoading();

            }

            @Override
            public void onException(Exception exception) {
                KJLoger.log(logTag, "Error creating note" + exception);

                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * Lets the Umeng share SDK handle its own results first. Request code 14390 retries the export
     * on RESULT_OK and is not passed to super; all other codes are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 友盟分享
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 14390:
                if (resultCode == Activity.RESULT_OK) {
                    KJLoger.log(logTag, " onActivityResult  授权成功");
                    createEvernoteNote();
                } else {
                    KJLoger.log(logTag, " onActivityResult  授权失败");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /* 
    * 监听后退键
    * */
    @Override
    public void onBackPressed() {

        // 返回喜欢结果码
        if (shouldSetResult) {
            // Returns result code 401 only when a favorite was changed during this visit.
            setResult(401);
        }

        finish();
        super.onBackPressed();

    }

    /**
     * Saves a snapshot to PlayerStateHolder that initData reads on the next isHead entry.
     * Buffering, play time and total time come from the views, not from fields, so they hold
     * whatever the service last reported.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        KJLoger.log(logTag, "onDestroy");

        // 保存播放进度等参数
        PlayerStateHolder.savedPlayerState = playerState;
        PlayerStateHolder.savedAudio = currentAudio;
        PlayerStateHolder.savedType = type;
        PlayerStateHolder.savedPosition = currentPosition;
        PlayerStateHolder.savedAudioModule = audioModule;
        PlayerStateHolder.savedAudioList = audioList;
        PlayerStateHolder.savedMediaDuration = mediaDuration;
        PlayerStateHolder.savedBuffering = progressSeekBar.getSecondaryProgress();
        PlayerStateHolder.savedTotalSeconds = totalSeconds;
        PlayerStateHolder.savedPlayTime = playTimeText.getText().toString();
        PlayerStateHolder.savedTotalTime = totalTimeText.getText().toString();

        if (bitmapLoader != null) {
            // 释放缓存控件
            bitmapLoader.cleanCache();
        }

        // The receiver was registered in setRootView and is removed here so it stops touching
        // views of a finished screen.
        if (statusReceiver != null) {
            // 退出时，注销广播接收器
            unregisterReceiver(statusReceiver);
        }

    }

    /**
     * Back closes the topmost open popup first, in the order share, text, playlist, and only
     * leaves the screen when none is showing; the key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                } else if (null != notePopup && notePopup.isShowing()) {
                    notePopup.dismiss();
                } else if (null != listPopup && listPopup.isShowing()) {
                    listPopup.dismiss();
                } else
                    onBackPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback from the Evernote login fragment; a successful login restarts the export that was
     * waiting for it.
     */
    @Override
    public void onLoginFinished(boolean successful) {
        if (successful)
            createEvernoteNote();
    }

    /**
     * ************************主要监听广播和Service通信更新UI及状态***************************************
     */
    /**
     * 音频播放状态接收器
     */
    public class ServiceStateReceiver extends BroadcastReceiver {

        /**
         * Handles two actions: player reports from the service, keyed by service_play_action, and
         * ACTION_FINISH from the downloader, which refreshes the download icon.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_audio_player_service_to_act":
                    //服务到界面控制
                    int play_action = intent.getIntExtra("service_play_action", 0);

                    // Each state case sets playerState and the play icon, and most hide the
                    // progress view; the play, pause and finish cases also forward the new state
                    // on updateIntent.
                    switch (play_action) {
                        case 2: // 暂停
                            KJLoger.log(logTag, "暂停状态");
                            playButton.setImageResource(R.mipmap.ic_audio_play);
                            playerState = 2;
                            // 发送更新信息
                            updateIntent.putExtra("audio_state", playerState);
                            sendBroadCast(updateIntent);
                            if (progressDialog.getVisibility() == View.VISIBLE) {
                                progressDialog.setVisibility(View.GONE);
                            }

                            break;
                        case 1: // 播放
                            KJLoger.log(logTag, "播放状态");
                            playerState = 1;
                            playButton.setImageResource(R.mipmap.ic_audio_pause);
                            // 发送更新信息
                            updateIntent.putExtra("audio_state", playerState);
                            sendBroadCast(updateIntent);
                            // needPlay comes from the book path in initData; one play command is
                            // sent and the flag cleared, so it does not repeat on later play
                            // reports.
                            if (needPlay) {
                                needPlay = false;
                                Intent playIntent = new Intent();
                                playIntent.setAction("action_audio_player_act_to_service");
                                playIntent.putExtra("play_action", 1);
                                ActAudioPlayerTest.this.sendBroadCast(playIntent);
                                KJLoger.log(logTag, "发送播放");
                            }
                            if (progressDialog.getVisibility() == View.VISIBLE) {
                                progressDialog.setVisibility(View.GONE);
                            }

                            break;

                        // Next wraps at the end: with 5 entries, position 4 plus 1 equals the
                        // size, so it becomes 0.
                        case 11: // 下一首
                            // 更新当前播放位置
                            setCurrentPosition(getCurrentPosition() + 1);
                            if (getCurrentPosition() == getAudioList().size()) {
                                setCurrentPosition(0);
                            }
                            setCurrentAudio((Audio) getAudioList().get(getCurrentPosition()));

                            updatePlayPosition(getCurrentPosition());
                            break;

                        // Previous wraps at the start: position 0 becomes size minus 1, e.g. 4 for
                        // 5 entries.
                        case 12: // 上一首
                            if (getCurrentPosition() == 0) {
                                setCurrentPosition(getAudioList().size() - 1);
                            } else {
                                setCurrentPosition(getCurrentPosition() - 1);
                            }
                            setCurrentAudio((Audio) getAudioList().get(getCurrentPosition()));

                            updatePlayPosition(getCurrentPosition());
                            break;

                        // Progress is set without a user flag, so onProgressChanged updates the
                        // time text but onStopTrackingTouch sends no seek.
                        case 8: // 播放进度
                            int current_progress = intent.getIntExtra("current_progress", 0);
                            mediaDuration = intent.getIntExtra("media_duration", 0);
                            currentProgress = current_progress;
                            progressSeekBar.setProgress(currentProgress);

                            break;
                        case 15: // 媒体时长
                            mediaDuration = intent.getIntExtra("media_duration", 0);
                            break;
                        case 6: // 准备
                            KJLoger.log(logTag, "准备状态");
                            // 更改按钮
                            playButton.setImageResource(R.mipmap.ic_audio_play);
                            playerState = 6;
                            if (progressDialog.getVisibility() == View.VISIBLE) {
                                progressDialog.setVisibility(View.GONE);
                            }
                            break;
                        case 3: // 播放结束
                            int endProgress = intent.getIntExtra("current_progress", 0);
                            // When the final progress differs from totalSeconds, the bar is pushed
                            // to its full length so it reads complete.
                            if (endProgress != totalSeconds) {
                                KJLoger.log(logTag, "-endProgress-" + endProgress);
                                KJLoger.log(logTag, "-totalSeconds-" + totalSeconds);
                                progressSeekBar.setProgress(totalSeconds);
                            }
                            playButton.setImageResource(R.mipmap.ic_audio_play);
                            playerState = 3;
                            // 发送更新信息
                            updateIntent.putExtra("audio_state", playerState);
                            sendBroadCast(updateIntent);
                            if (progressDialog.getVisibility() == View.VISIBLE) {
                                progressDialog.setVisibility(View.GONE);
                            }
                            break;

                        case 9: // 缓冲进度
                            // This local shadows the bufferingProgress field, so only the bar
                            // changes and the field keeps its restored value.
                            int bufferingProgress = intent.getIntExtra("bufferingProgress", 0);

                            KJLoger.log(logTag, "--bufferingProgress=" + bufferingProgress);
                            progressSeekBar.setSecondaryProgress(bufferingProgress);

                            break;

                        // The service reports whether it loaded its content; on success the
                        // module, list and position are read from PlayerStateHolder, covers and
                        // titles are refreshed, and the adapter is built once.
                        case 20: // 初始化完成
                            isInitialized = intent
                                    .getBooleanExtra("init_success", false);

                            KJLoger.log(logTag, "初始化成功2");
                            if (isInitialized) {
                                KJLoger.log(logTag, "初始化成功1");
                                audioModule = PlayerStateHolder.savedAudioModule;
                                setAudioList(PlayerStateHolder.savedAudioList);
                                setCurrentPosition(PlayerStateHolder.savedPosition);

                                // 根据currentPostion更新当前音频封面
                                updatePlayPosition(getCurrentPosition());

                                if (!isListReady) {
                                    setupAudioAdapter(getAudioList());
                                }
                            }

                            if(progressDialog.getVisibility()==View.VISIBLE){
                                progressDialog.setVisibility(View.GONE);
                            }

                            break;

                        /*
                        * 音频播放时长改变了
                        * */
                        case 18:
                            String current_time_str = intent
                                    .getStringExtra("current_time_str");
                            String total_time_str = intent
                                    .getStringExtra("total_time_str");

                            KJLoger.log(logTag, "--total----123-- = " + total_time_str);
                            // Sets the seek bar maximum to total_time and both time labels from
                            // the service's strings.
                            totalTime = intent.getIntExtra("total_time", 0);
                            progressSeekBar.setMax(totalTime);
                            playTimeText.setText(current_time_str);
                            totalTimeText.setText(total_time_str);

                            break;
                        // Formats minutes and seconds as two-digit mm:ss, then takes the seconds
                        // from "00:00" as the bar length. Example: min 7, second 5 gives "07:05"
                        // and totalSeconds 7*60+5 = 425.
                        case 16: // 总时长
                            int total_min = intent.getIntExtra("min", 0);
                            int total_second = intent.getIntExtra("second", 0);

                            String total_min_str = "";
                            String total_second_str = "";

                            if (total_min < 10) {
                                total_min_str = "0" + total_min;
                            } else {
                                total_min_str = total_min + "";
                            }
                            if (total_second < 10) {
                                total_second_str = "0" + total_second;
                            } else {
                                total_second_str = total_second + "";
                            }
                            totalTimeText.setText(total_min_str + ":"
                                    + total_second_str);
                            // 设置进度条长度并更新时间
                            totalSeconds = computeTimeDifference(totalTimeString,
                                    totalTimeText.getText().toString());
                            KJLoger.log(logTag, "--totalSeconds--" + totalSeconds);

                            KJLoger.log(logTag, "--audio_totalTimeTv--" + totalTimeText.getText().toString());

                            // The bar is enabled and sized only once a total duration is known.
                            progressSeekBar.setEnabled(true);

                            progressSeekBar.setMax(totalSeconds);
                            KJLoger.log(logTag, "seekBar.getMax--" + progressSeekBar.getMax());

                            break;
                    }
                    break;
                // 更新下载图标
                case "ACTION_FINISH":
                    updateDownloadIcon();
                    break;
            }


        }

    }

    /**
     * 滑动条监听器
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Values remembered between callbacks: progressValue is the seek target computed from the
         * last change, and fromUser tells whether that change came from a drag.
         */
        private int progressValue;
        private boolean fromUser;

        /**
         * 滑动条监听器
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            //mediaDuration为媒体总长，seekBar.getMax()为进度条的最大值
            if (seekBar.getMax() != 0) {
                // Maps bar units to media units: mediaDuration 200000, progress 100 and max 400
                // give 50000. The long cast keeps the product from overflowing int before the
                // division, and a zero max leaves the last value.
                progressValue = (int) ((long) mediaDuration * progress / seekBar.getMax());
            }
            this.fromUser = fromUser;
            // The time text follows every change, from a drag or from service updates.
            String str_current_position = ActAudioPlayerTest.formatTimeString(progress, totalTimeString);

            playTimeText.setText(str_current_position);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * 手动拖动滑动条时,执行该方法
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //用户自己拖动时，执行相应操作
            if (fromUser) {
                // Only a change from a user drag sends a seek (action 14) with the mapped target
                // when the finger lifts.
                KJLoger.log(logTag, "fromUser:" + fromUser);
                Intent intent = new Intent();
                intent.setAction("action_audio_player_act_to_service");
                intent.putExtra("skb_progress", progressValue);
                intent.putExtra("play_action", 14);
                sendBroadCast(intent);
            }
        }
    }

    /**
     * 电话状态监听器
     */
    private final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }

    /**
     * For request code 111, when MyUtil.allZero reports false for the results, a permission dialog
     * is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 111 && !MyUtil.allZero(grantResults)) {
            MyUtil.showPermissionDialog(activity, "");
        }
    }

    /*
     * 设置rootView
     * */
    @Override
    public void setRootView() {
        // Sets the layout and registers the receiver here, before initData sends its first
        // commands, so the service's replies are not missed.
        setRegist(false);
        setEnabled2(false);
        setContentView(R.layout.act_audio_player);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        // 音频界面更新
        filter.addAction("action_audio_player_service_to_act");
        // 下载界面更新
        filter.addAction("ACTION_FINISH");
        // Kept in a field so onDestroy can unregister it.
        statusReceiver = new ServiceStateReceiver();
        registerBroadCast(statusReceiver, filter);
    }

    /**
     * 根据进度改变当前的Seconds
     *
     * @param progress
     * @param time     mm:ss
     */
    private static String formatTimeString(int progress, String time) {
        // Adds progress seconds to a base mm:ss time. With base "00:00" and progress 125: minutes
        // (125 % 3600) / 60 = 2, seconds 125 % 60 = 5, giving "02:05". Minutes come from progress
        // modulo 3600, so 3725 also gives "02:05".
        String[] split = time.split(":");
        int totalminutes = Integer.valueOf(split[0]);
        int totalseconds = Integer.valueOf(split[1]);
        int current_minutes = (progress % 3600) / 60;
        int current_seconds = (progress % 60) + totalseconds;
        String str_current_position;

        // A carry occurs only when the base adds seconds: base "00:50" and progress 15 make 65
        // seconds, shown as "05" with one extra minute, so "01:05".
        if ((current_seconds) >= 60) {
            int seconds = (current_seconds) % 60;
            current_minutes += 1;
            str_current_position = (seconds >= 10) ? ("" + seconds) : ("0" + seconds);
        } else {
            str_current_position = (current_seconds >= 10) ? ("" + current_seconds) : ("0" + current_seconds);
        }

        current_minutes += totalminutes;
        String str_current_minutes;

        if (current_minutes >= 10) {
            str_current_minutes = current_minutes + "";
        } else {
            str_current_minutes = "0" + current_minutes;
        }

        return str_current_minutes + ":" + str_current_position;
    }

    /**
     * start 和 end是07:25的格式
     *
     * @param start
     * @param end
     * @return 相隔的seconds
     */
    private static int computeTimeDifference(String start, String end) {
        // Both arguments must be mm:ss or Integer.valueOf throws NumberFormatException. Example:
        // "00:00" to "07:25" gives 7*60 + 25 = 445; an end earlier than the start gives a negative
        // result.
        String[] split_start = start.split(":");
        String[] split_end = end.split(":");
        int start_minutes = Integer.valueOf(split_start[0]);
        int start_seconds = Integer.valueOf(split_start[1]);
        int end_minutes = Integer.valueOf(split_end[0]);
        int end_seconds = Integer.valueOf(split_end[1]);
        return (end_minutes - start_minutes) * 60 + (end_seconds - start_seconds);
    }

    /**
     * Raw List accessors over the shared static list, used by the receiver and the playlist click.
     */
    public static List getAudioList() {
        return audioList;
    }

    public static List setAudioList(List audioList) {
        ActAudioPlayerTest.audioList = audioList;
        return audioList;
    }

    /**
     * Dispatches clicks from the views bound with click = true: download, back, share, like,
     * playlist, next, text, play/pause and previous.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.head_title_view_shop_cartId:

                // Books count as downloaded, so the download click only shows a toast.
                if (type == 11) {
                    Toast.makeText(activity, "文件已下载", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!MyUtil.isNetworkConnected(activity)) {
                    MyUtil.showTipDialog(activity, "网络无连接,请开启网络");
                    return;
                }

                // On Android 6.0 and later, the click stops here when MyUtil.requestPermissions
                // returns true for request code 423.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 判断是否有权限
                    if (MyUtil.requestPermissions(activity, 423)) {
                        return;
                    }
                }

                // Off WiFi the user is asked only when mobile downloads are off in the settings
                // and DownloadConstants.isEnabled is still true; in every other case the download
                // starts at once.
                if (!MyUtil.isWifiConnected(activity)) {
                    if (!AppConstants.mobileDownloadSetting) {
                        if (DownloadConstants.isEnabled) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("提示")
                                    .setMessage("非WiFi下是否继续下载？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Accepting clears the flag, so later downloads off
                                            // WiFi start without asking again.
                                            DownloadConstants.isEnabled = false;
                                            startDownload();
                                        }
                                    })
                                    .setNegativeButton("否", null)
                                    .show();
                        } else {
                            startDownload();
                        }
                    } else {
                        startDownload();
                    }
                } else {
                    // 直接下载
                    startDownload();
                }
                break;
            case R.id.second_main_head_relayId:
            case R.id.back_buttonId:
                onBackPressed();
                break;
            case R.id.head_title_view_audioId:
                // 分享
                if (currentAudio == null) {
                    return;
                }

                String shareUrl;
                // The share link is the book or audio share base URL plus the audio id; other
                // types get an empty link.
                if (type == 11) {

                    shareUrl = ApiUrls.BOOK_SHARE_URL + currentAudio.getId();

                } else if (type == 220) {

                    shareUrl = ApiUrls.AUDIO_SHARE_URL + currentAudio.getId();
                } else {
                    // 如果当前的类型不是音频或书籍，不在这个界面
                    shareUrl = "";
                }

                // Built only once and then reused, so its title, link and image come from the
                // audio that was current at the first share.
                if (sharePop == null) {
                    sharePop = new SharePop(activity, MyUtil.buildShareModelWithUrl(
                            currentAudio.getName(),
                            "有思想的法律阅读", shareUrl, currentAudio.getFaceUrl()), popListener);
                }

                showShareDialog();
                break;

            case R.id.head_title_view_likeId:
                // 喜欢
                if (type == 220) {
                    // Only courses can be favorited, and only by a logged-in user.
                    if (!AppConstants.loggedIn) {
                        MyUtil.showToastOnMain(this, "请先登录再添加");
                        return;
                    }
                    // 如果已经收藏。则取消收藏，否则收藏
                    if (LocalDbHelper.isFavoriteExists(currentAudio.getId() + "", currentAudio.getType())) {
                        // The local favorite table decides between delete and add; the table and
                        // the heart are changed in updateFavorite only after the server replies.
                        updateFavorite(currentAudio.getId(), currentAudio.getType(), currentAudio, false);
                        KJLoger.log(logTag, "取消收藏");
                    } else {
                        updateFavorite(currentAudio.getId(), currentAudio.getType(), currentAudio, true);
                        KJLoger.log(logTag, "添加收藏");
                    }
                }
                break;

            case R.id.act_audio_player_audion_listId:
                showPlayList(v);
                break;

            case R.id.act_audio_player_button_nextId:
                // 下一首
                KJLoger.log(logTag, "---下一首--");

                // Next and previous only send a command (11 or 12) and show the progress view; the
                // position and covers change when the service reports the move back.
                Intent nextIntent = new Intent();
                nextIntent.setAction("action_audio_player_act_to_service");
                nextIntent.putExtra("play_action", 11);
                sendBroadCast(nextIntent);
                if (progressDialog.getVisibility() == View.GONE) {
                    progressDialog.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.act_audio_player_button_noteId:
                // 查看文稿
                if (currentAudio.getType() == 220) {
                    // Only type 220 audio has a text to show.
                    showNoteWindow(v);
                }
                break;
            case R.id.act_audio_player_button_playId:
                /* 播放
                    * */
                KJLoger.log(logTag, "--playerStata--" + playerState);
                // Pause sends action 2 with the bar's current and buffered progress; play from
                // pause first checks the network.
                if (playerState == 1) {
                    // 如果处于播放状态，则暂停
                    KJLoger.log(logTag, "---暂停--");

                    Intent broadCastIntent = new Intent();
                    broadCastIntent.setAction("action_audio_player_act_to_service");
                    broadCastIntent.putExtra("play_action", 2);

                    broadCastIntent.putExtra("current_progress", progressSeekBar.getProgress());
                    broadCastIntent.putExtra("bufferingProgress", progressSeekBar.getSecondaryProgress());
                    sendBroadCast(broadCastIntent);
                    // 隐藏进度对话框
                    progressDialog.setVisibility(View.GONE);

                } else if (playerState == 2) {
                    // 如果在暂停状态，则继续播放
                    if (!MyUtil.isNetworkConnected(activity)) {
                        MyUtil.showTipDialog(activity, "网络无连接,请开启网络");
                        return;
                    }
                    sendPlayCommand();

                } else if (playerState == 3) {

                    KJLoger.log(logTag, "---重播--");

                    // A finished track is restarted with action 4 and the progress view waits for
                    // the next state report.
                    Intent replayIntent = new Intent();
                    replayIntent.setAction("action_audio_player_act_to_service");
                    replayIntent.putExtra("play_action", 4);
                    sendBroadCast(replayIntent);

                    // 显示进度对话框
                    progressDialog.setVisibility(View.VISIBLE);

                } else if (playerState == 6 || playerState == 0) {

                    KJLoger.log(logTag, "---播放--");

                    // Prepared or never-reported (0) sends a plain play command without showing
                    // the progress view.
                    Intent broadCastIntent = new Intent();
                    broadCastIntent.setAction("action_audio_player_act_to_service");
                    broadCastIntent.putExtra("play_action", 1);
                    sendBroadCast(broadCastIntent);

                    progressDialog.setVisibility(View.GONE);
                }

                break;

            case R.id.act_audio_player_button_prebuttonId:
                // 上一首
                KJLoger.log(logTag, "---上一首--");

                Intent previousIntent = new Intent();
                previousIntent.setAction("action_audio_player_act_to_service");
                previousIntent
                        .putExtra("play_action", 12);
                sendBroadCast(previousIntent);
                if (progressDialog.getVisibility() == View.GONE) {
                    progressDialog.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
