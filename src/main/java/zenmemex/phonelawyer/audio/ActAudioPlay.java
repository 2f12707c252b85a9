/*
 * Runs the audio player screen for one book. It plays the book's tracks through the shared object
 * returned by MusicPlayer.getInstance() and shows the playing state, progress, favorite state and
 * download state. initData reads the audio, book and position from the Intent, and initWidget
 * registers the player callbacks and posts message 1. The handler then chains bindBook, progress
 * sync plus button refresh, and autoPlay in that order. The player callbacks and the seek bar keep
 * playerState, trackIndex, currentAudio and the second counters current, while onDestroy
 * unregisters the callbacks. Each method that reads currentAudio or book assumes initData found
 * them in the Intent.
 */
package zenmemex.phonelawyer.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.dialog.SleepTimerDialog;

import com.umeng.socialize.UMShareAPI;

import app.common.UserInfoPrefs;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.ui.dialog.CollectionDialog;

import fg.AudioPlayListener;
import fg.PlayProgressListener;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class ActAudioPlay extends BaseAudioActivity  {

    /**
     * Receives progress ticks from the player in seconds, since the values go straight to
     * formatDuration and to the seek bar. The time label and bar move on every tick, but the bar
     * maximum, the total label and totalSeconds change only when durationChanged is set, so
     * totalSeconds always matches the bar maximum.
     */
    public PlayProgressListener progressListener = new PlayProgressListener() {
        @Override
        public void onProgress(int current, int total, boolean durationChanged) {
            currentTimeView.setText(formatDuration(current));
            if(durationChanged){
                totalTimeView.setText(formatDuration(total));
                progressBar.setMax(total);
                totalSeconds=total;
            }
            currentSeconds=current;
            progressBar.setProgress(current);
        }
    };
    /**
     * Set to this in initData so the anonymous listeners and download calls can reach the
     * Activity.
     */
    public Activity activity;
    /**
     * Track currently shown and controlled. It comes from the Intent and is replaced by track
     * switches and playlist taps; refreshPlayerState dereferences it without a null check.
     */
    public Audio currentAudio;
    public PopupWindow playlistPopup;
    /**
     * Shows the audio's own name, not the book title, in bookTitleView, and does nothing until
     * currentAudio is set.
     */
    public final void updateTitle(){
        if(currentAudio==null) return;
        MyUtil.setTextSafe(bookTitleView, currentAudio.getName());
    }
    @BindView(id = R.id.topLineId)
    public View topLineView;
    @BindView(id = R.id.headLayout)
    public RelativeLayout headLayout;
    @BindView(id = R.id.shadowId)
    public View shadowView;
    /**播放按钮*/
    @BindView(id = R.id.act_audio_player_button_playId,click = true)
    public ImageView playButton;
    @BindView(id = R.id.act_audio_player_button_prebuttonId,click = true)
    public ImageView previousButton;
    @BindView(id = R.id.act_audio_player_button_nextId,click = true)
    public ImageView  nextButton;
    /**备注按钮*/
    @BindView(id = R.id.act_audio_player_button_noteId,click = true)
    public ImageView noteButton;
    /**音频列表按钮*/
    @BindView(id = R.id.act_audio_player_audion_listId,click = true)
    public ImageView playlistButton;
    /**收藏按钮*/
    @BindView(id = R.id.audio_collect,click = true)
    public ImageView collectButton;
    /**下载按钮*/
    @BindView(id = R.id.audio_download,click = true)
    public ImageView downloadButton;
    @BindView(id = R.id.collect_parent,click = true)
    public View collectParentView;
    /**定时按钮*/
    @BindView(id = R.id.audio_timing,click = true)
    public View timingView;
    @BindView(id = R.id.text_parent,click = true)
    public View textParentView;
    @BindView(id = R.id.audio_text,click = true)
    public TextView audioTextView;
    public final String playerTag="--ActAudioPlay--";
    /**书主标题*/
    @BindView(id = R.id.act_book_detail_titleId)
    public TextView  bookTitleView;
    /**当前进度时间*/
    @BindView(id = R.id.act_audio_player_current_play_timeId)
    public TextView currentTimeView;
    /**总进度进度时间*/
    @BindView(id = R.id.act_audio_player_total_timeId)
    public TextView totalTimeView;
    /**播放进度条*/
    @BindView(id = R.id.act_audio_player_audio_progressId)
    public SeekBar progressBar;
    public Book book;
    public CollectionDialog favoriteManager;
    public AudioAdapter audioListAdapter;
    public SharePop sharePop;

    @BindView(id = R.id.main_author_layId)
    public LinearLayout mainAuthorLayout ;
    @BindView(id = R.id.head_title_view_audioId,click = true)
    public ImageView headTitleAudioImage;
    @BindView(id = R.id.othor_author_layId)
    public LinearLayout otherAuthorLayout;
    @BindView(id = R.id.photo_imgId,click = true)
    public ImageView coverImage;


    @BindView(id = R.id.lineanLay_progressDialogId)
    public LinearLayout progressDialogLayout;
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.head_title_view_shareImgId,click = true)
    public ImageView shareButton ;
    @BindView(click = true, id = R.id.head_backId)
    public ImageView backButton;
    /**当前播放状态*/
    public int playerState=0;
    // 状态常量定义
    public final int STATE_PLAYING = 1;
    public final int STATE_PAUSED =2;
    public final int STATE_STOPPED =3;
    public int currentSeconds;
    public  int totalSeconds;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android reports a granted permission as 0, so any non-zero entry in the results for
        // request 111 opens the permission dialog.
        if(requestCode==111&&!MyUtil.allZero(grantResults)){
            MyUtil.showPermissionDialog(activity,"");
        }
    }
    public SleepTimerDialog timingDialog;

    /**
     * 当前播放的音频下标
     */
    public int trackIndex;
    public PopupWindow unusedPopup;
    public List<Audio> playAudioList;
    public long unusedTime;
    public int unusedIndex;
    /**
     * Set to true when the favorite dialog reports a removal.
     */
    public boolean collectChanged;

    /**
     * Fills the main and other author rows using each layout's current width as the space limit
     * and each book's own style value. A layout that has not been measured yet reports a width of
     * 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public final void bindAuthors(Book book) {
        List<Author> principalList=book.getPrincipalAuthorList();
        MyUtil.fillAuthorTags(mainAuthorLayout,this,principalList,mainAuthorLayout.getWidth(),book.getStyle(),false,R.color.color_9999);
        List<Author> otherList=book.getOtherAuthorList();
        MyUtil.fillAuthorTags(otherAuthorLayout,this,otherList,otherAuthorLayout.getWidth(),book.getOtherStyle(),false,R.color.color_9999);
    }
    /**
     * Missing extras leave currentAudio and book null and trackIndex at 0. The position extra must
     * index book.getAudioList() for switchTrack to step from the right place.
     */
    @Override
    public void initData() {
        super.initData();
        activity=this;
        Intent i=getIntent();
        if(i!=null){
            currentAudio= (Audio) i.getSerializableExtra("audio");
            book= (Book) i.getSerializableExtra("book");
            trackIndex=i.getIntExtra("position",0);
        }
    }

    /**
     *播放开始或者暂停
     */
    public final void  autoPlay() {
        if(playerState==STATE_PLAYING||playerState==STATE_PAUSED) return;
        KJLoger.log(playerTag,"autoPlay:playerState="+playerState);
        MusicPlayer.getInstance().switchAudio(currentAudio);
    }

    /**
     * 停止播放  注意取消定时
     */
    public final void  stopPlayback() {
        if(MusicPlayer.getInstance().isPlaying()||MusicPlayer.getInstance().isPlayWhenReady()){
            MusicPlayer.getInstance().stopTimers();
            MusicPlayer.getInstance().setProgressEnabled(false);
        }
    }
    /**
     * 切换播放UI
     */
    public final void updatePlayUiState(){
        refreshPlayerState();
        KJLoger.log(playerTag,"changePlayUI:playerState="+playerState);
        switch (playerState){
            case 2:
                setButtonImage(playButton,R.mipmap.audio_state_pause);
                break;
            case 1:
                setButtonImage(playButton,R.mipmap.audio_state_play);
                break;
            case 17:
                setButtonImage(playButton,R.mipmap.audio_state_pause);
                if(progressBar!=null&&progressBar.getProgress()!=progressBar.getMax())progressBar.setProgress(progressBar.getMax());
                break;
            default:
                setButtonImage(playButton,R.mipmap.audio_state_pause);
                if(progressBar!=null)progressBar.setProgress(0);
                break;
        }
    }
    /**
     * Builds a FileInfo keyed by the audio's name, id as a string and type. The download icon
     * follows the result of LocalDbHelper.isFileDownloaded for the current user's database.
     */
    public final void  updateDownloadState(){
        if(currentAudio==null) return;
        FileInfo info = new FileInfo(currentAudio.getName(), "" + currentAudio.getId(),
                currentAudio.getFileUrl(), currentAudio.getLength(),0,false);
        info.setType(currentAudio.getType());
        LocalDbHelper.queryDownloadStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId,
                info.getFileName(),info.getFileId(),currentAudio.getType());
        boolean isComplete=LocalDbHelper.isFileDownloaded(DbManager.getInstance().getWritableDatabase(),info);
        MyUtil.setDownloadIcon(downloadButton,isComplete,-1);

    }

    @Override
    public void onDownloadComplete(Context context) {
        // A finished download can change both the header icon and the per-row icons, so both are
        // refreshed.
        super.onDownloadComplete(context);
        updateDownloadState();
        if(audioListAdapter!=null)audioListAdapter.notifyDataSetChanged();
    }

    @Override
    public void initWidget() {
        // setupPlayer must run before message 1, because bindBook and the later messages expect
        // the listeners to be registered and the loading overlay to be in place.
        super.initWidget();
        setupPlayer();
        /**前端做显示，等数据就绪后，再进行处理*/
        messageHandler.sendEmptyMessage(1);
    }
    /**
     * 格式化时间（将秒转换为分:秒格式）
     * @param time
     * @return
     */
    public final String formatDuration( int time) {
        int min = time / 60;
        int sec = time % 60;
        return (min < 10 ? "0" + min : "" + min) + ":" + (sec<10?"0"+sec:""+sec);
    }

    /**
     * 切换播放内容
     * direction,11:下一首，其他：上一首
     */
    public final void switchTrack(int direction) {
        if(book==null) return;
        // The button and bar are refreshed before the index moves, although updatePlayUiState
        // immediately overwrites this 0 with the player's state.
        playerState=0;
        updatePlayUiState();
        int lastTrack=trackIndex;
        List<Audio> audioList=book.getAudioList();
        if(audioList!=null&&audioList.size()>0){
            if(direction==11){
                trackIndex++;
                if(trackIndex>audioList.size()-1){
                    trackIndex=0;
                }
            }else{
                trackIndex--;
                if(trackIndex<0){
                    trackIndex=audioList.size()-1;
                }
            }
            Audio audio=audioList.get(trackIndex);
            if(audio!=null){
                if(audio.isLock()){
                    MyUtil.showToastOnMain(this,"请先购买再进行播放");
                    setTrackIndex(lastTrack);
                }else{
                    setCurrentAudio(audio);
                    updateTitle();
                    MusicPlayer.getInstance().switchAudio(audio);
                }

            }

        }
    }
    /**
     * Shows the loading overlay and hides the content area until data arrives. bindBook later
     * hides the overlay. The player callback and the progress callback are attached here, and
     * progress is enabled so that ticks reach progressListener right away.
     */
    public final void setupPlayer(){
        // Header and cover sizes are passed to MyUtil.setViewSize, whose units are defined there.
        // A 0 leaves that dimension to the helper.
        MyUtil.setViewSize(this,headLayout,0,502);
        /*初始化封面*/
        MyUtil.setViewSize(this,coverImage,380,520);
        MyUtil.setVisibilityIfChanged(progressDialogLayout,View.VISIBLE);
        MyUtil.setVisibilityIfChanged(findViewById(R.id.contentLinLayId), View.INVISIBLE);
        backButton.setImageResource(R.mipmap.ic_detail_back_black);
        MyUtil.setVisibilityIfChanged(headTitleAudioImage, View.GONE);
        MyUtil.setVisibilityIfChanged(shareButton, View.VISIBLE);
        shareButton.setImageResource(R.mipmap.ic_detail_share_black);
        updateDownloadState();
        MusicPlayer.getInstance().setListener(playerListener);
        sendBroadCast(new Intent("BC_REFRESH_AUDIO"));
        MusicPlayer.getInstance().setProgressListener(progressListener);
        MusicPlayer.getInstance().setProgressEnabled(true);
        progressBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    public final void  refreshFavoriteState() {
        // The red icon shows only when loggedIn is set and the book is stored as a favorite of
        // type 7. Otherwise the normal icon is shown.
        if(AppConstants.loggedIn&& LocalDbHelper.isFavoriteExists(""+book.getId(),7)){
            // The icon is changed through the handler as message 312 or 313 rather than directly.
            // book must be non-null here; bindBook guarantees this by returning early on null.
            messageHandler.sendEmptyMessage(312);
        }else{
            messageHandler.sendEmptyMessage(313);
        }
    }
    /**
     * Both arrows are disabled and dimmed to 0.4 alpha when the list is null, empty or has a
     * single track, because switchTrack would have nowhere else to go. Two or more tracks
     * re-enable them at full alpha.
     */
    public final void updateNavButtons(Book book){
        if(book==null) return;
        List<Audio> listList=book.getAudioList();
        if(listList != null && !listList.isEmpty()){
            if(listList.size()==1){
                previousButton.setEnabled(false);
                nextButton.setEnabled(false);
                previousButton.setAlpha(0.4f);
                nextButton.setAlpha(0.4f);
            }else{
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                previousButton.setAlpha(1f);
                nextButton.setAlpha(1f);
            }
        }else{
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setAlpha(0.4f);
            nextButton.setAlpha(0.4f);
        }
    }
    /**
     * Only when the player's audio id equals currentAudio's id is the player's state adopted. Any
     * other id yields -1, which togglePlay treats as a fresh track to load.
     */
    public final void refreshPlayerState(){
        if(MusicPlayer.getInstance().getAudioId()==currentAudio.getId()){
            playerState=MusicPlayer.getInstance().getState();
        }else{
            playerState=-1;
        }
        KJLoger.log(playerTag,"playerState = "+playerState);
    }
    /**
     * Used when the screen opens onto a track that is already loaded. The player's millisecond
     * positions are truncated to seconds, so 90500 ms becomes 90, and the timers restart only if
     * the track is actually playing.
     */
    public final void syncPlaybackProgress() {
        refreshPlayerState();
        if(playerState==STATE_PLAYING||playerState==STATE_PAUSED){
            currentSeconds=MusicPlayer.getInstance().getCurrentPosition()/1000;
            totalSeconds=MusicPlayer.getInstance().getDuration()/1000;
            showProgress(currentSeconds,totalSeconds);
            if(playerState==STATE_PLAYING) MusicPlayer.getInstance().startTimers();
        }
    }

    /**
     * Sets the bar maximum to the total seconds so bar positions and seconds share one scale.
     * SeekBarListener relies on this scale.
     */
    public final void showProgress(int current_progress, int totalTime) {
        KJLoger.log(playerTag,"保存的数据：current_progress=" + current_progress + "  total_time=" + totalTime);
        currentTimeView.setText(formatDuration(current_progress));
        totalTimeView.setText(formatDuration(totalTime));
        progressBar.setMax(totalTime);
        progressBar.setProgress(current_progress);
    }

    /**
     * Player events drive the loading dialog and the play button. Loading shows the dialog, while
     * start, error and completion dismiss it.
     */
    public AudioPlayListener playerListener = new AudioPlayListener() {
        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            dismissDialog();
            updatePlayUiState();
        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {

        }

        @Override
        public void onPlayLoading(Audio audio) {
            showDialog();
            updatePlayUiState();
        }

        @Override
        public void onPlayPause(Audio audio) {
            updatePlayUiState();
            // Keeps the sleep-timer dialog, if already created, in step with a pause.
            if(timingDialog!=null)timingDialog.refresh();
        }

        @Override
        public void onPlayComplete(Audio audio) {
            dismissDialog();
            int type= UserInfoPrefs.getTimerState(activity);
            KJLoger.log(playerTag," timerState="+type);
            // Timer state 120 from UserInfoPrefs stops after the current track. Any other value
            // advances with 11, which wraps from the last track back to the first.
            if (type==120) {
                updatePlayUiState();
            } else {
                switchTrack(11);
            }
        }

        @Override
        public void onPlayStart(Audio audio) {
            dismissDialog();
            updatePlayUiState();
        }
    };

    /**
     * 必须在ui线程中进行
     * 用于恢复播放位置和判断音频播放状态
     */
    public final void togglePlay(Audio audio) {
        if(audio==null) return;
        setCurrentAudio(audio);
        if(audio.getFileUrl()==null) return;
        KJLoger.log(playerTag,"点击的id = "+ audio.getId()+" url="+audio.getFileUrl());
        refreshPlayerState();//每次使用前，先刷新状态
        switch (playerState){
            case 1://正在播放
                KJLoger.log(playerTag,"---执行暂停--");
                MusicPlayer.getInstance().pausePlayback();
                stopPlayback();
                break;
            case -1://全新
                KJLoger.log(playerTag,"---播放特定的某一首--");
                /*播放特定的一首*/
                MusicPlayer.getInstance().setProgressEnabled(true);
                MusicPlayer.getInstance().switchAudio(audio);
                break;
            case 2:
            case 3:
            case 6:
            case 17:
                KJLoger.log(playerTag,"---执行播放--");
                MusicPlayer.getInstance().setProgressEnabled(true);
                MusicPlayer.getInstance().playAudio(audio);
                break;
        }
    }
    public final void setCurrentAudio(Audio audio){
        this.currentAudio = audio;
    }
    /**
     * 用于切换状态
     */
    public final void applyCollectIcon(Context context,ImageView collectButton,int type){
        if(context!=null&&collectButton!=null){
            switch (type){
                case 1:
                    collectButton.setImageResource(R.mipmap.ic_detail_collect_red);
                    break;
                case 2:
                    collectButton.setImageResource(R.mipmap.audio_collect_nomal);
                    break;
            }
        }

    }
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }
    public final void setButtonImage(ImageView button,int imageRes){
        if(button==null) return;
        button.setImageResource(imageRes);
    }
    /**
     * Type 7 matches the type used by isFavoriteExists, so a saved model is found again by
     * refreshFavoriteState. The two product flags come from the Intent extras, defaulting to
     * false. The author list falls back to the principal authors when getAuthorList() is null. A
     * new model is built on each call, so edits to book are picked up.
     */
    public final FavoriateModel buildFavoriteModel( Book book) {
        if(book==null) return null;
        /**用于生成收藏模型*/
        FavoriateModel favoriateModel=new FavoriateModel();
        favoriateModel.setId(book.getId());
        favoriateModel.setUserId(AppConstants.currentUserId);
        favoriateModel.setDescription(book.getBrief());
        favoriateModel.setImage(book.getImgUrl());
        favoriateModel.setLength("0");
        favoriateModel.setType(7);
        favoriateModel.setPrice(book.getPrice());
        favoriateModel.setTagList(book.getTagList());//标签
        favoriateModel.setFavEntrancePageType("详情页");
        favoriateModel.setPagerPrice(book.getPaperPrice());//纸书价格
        favoriateModel.setRuleSubjectClass(null);//规则专题分类
        favoriateModel.setCaseRefLevel(null);//案例专题标示
        favoriateModel.setShowModel(book.getShow());
        favoriateModel.setBannerProduct(getIntent().getBooleanExtra("isBannerProduct",false));//是否是专题详情的产品
        favoriateModel.setHPProduct(getIntent().getBooleanExtra("isHPProduct",false));//是否是汇评专题详情的产品
        favoriateModel.setAuthorName(null);
        if(book.getAuthorList()!=null){
            favoriateModel.setAuthorList(book.getAuthorList());
        }else{
            favoriateModel.setAuthorList(book.getPrincipalAuthorList());
        }
        return favoriateModel;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player callback is removed, but the progress listener is cleared only if the player
        // still holds this screen's instance. This avoids detaching one that another screen has
        // registered since.
        stopPlayback();
        MusicPlayer.getInstance().removeListener(playerListener);
        if (MusicPlayer.getInstance().progressListener == progressListener) {
            MusicPlayer.getInstance().clearProgressListener();
        }
    }

    /**
     * The cover tap hides the book area, bottom bar, button row and header and shows the text
     * panel. A tap on the text panel or its TextView reverses exactly those four views.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.head_title_view_shareImgId:
                share(book,v,shadowView);
                break;
            case R.id.act_audio_player_audion_listId:
               showPlaylistPopup(v);
                break;
            case R.id.head_backId:
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;
            case R.id.photo_imgId:
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_parentId),View.GONE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_bottomId),View.GONE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.diff_btn_lay),View.GONE);
                MyUtil.setVisibilityIfChanged(headLayout,View.GONE);
                MyUtil.setVisibilityIfChanged(textParentView, View.VISIBLE);
                break;
            case R.id.audio_text:
            case R.id.text_parent:
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_parentId),View.VISIBLE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_bottomId),View.VISIBLE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.diff_btn_lay),View.VISIBLE);
                MyUtil.setVisibilityIfChanged(headLayout,View.VISIBLE);
                MyUtil.setVisibilityIfChanged(textParentView, View.GONE);
                break;
            case R.id.audio_timing:
                showTimingDialog();
                break;
            case R.id.act_audio_player_button_playId:
                togglePlay(currentAudio);
                break;
            case R.id.act_audio_player_button_prebuttonId:
                switchTrack(12);
                break;
            case R.id.act_audio_player_button_nextId:
                switchTrack(11);
                break;
            case R.id.audio_collect:
            case R.id.collect_parent:
                // Favorite toggling needs a book and a logged-in user. The dialog is created once
                // with the model built at that moment and reused afterwards, so its stored model
                // is not rebuilt.
                if(book==null) return;
                if (checkLogin()){
                    if(favoriteManager==null){
                        favoriteManager=new CollectionDialog(this, 7, buildFavoriteModel(book), false, new CollectionDialog.CollectionListener() {

                            @Override
                            public void onCancelled() {}

                            @Override
                            public void onCreateNewFolder() {}

                            @Override
                            public void onCollectionAdded(String groupName) {
                                messageHandler.sendEmptyMessage(312);
                            }

                            @Override
                            public void onCollectionRemoved(String groupName) {
                                messageHandler.sendEmptyMessage(313);
                                collectChanged=true;
                            }
                        });
                    }
                    // An existing type 7 favorite is removed at once with a fresh model. Otherwise
                    // the folder chooser opens, and its callbacks post 312 or 313 to update the
                    // icon.
                    if (LocalDbHelper.isFavoriteExists(book.getId(), 7)) {// 已经收藏过了
                        favoriteManager.cancelCollection(buildFavoriteModel(book));
                        KJLoger.log(playerTag,"取消收藏");
                    } else {// 跳出文件夹选择列表
                        favoriteManager.refreshAndShow(topLineView);
                        KJLoger.log(playerTag,"添加收藏");
                    }
                }
                break;
            case R.id.audio_download:
                downloadAudio(currentAudio,activity);
                break;
        }

    }
    public final void showPlaylistPopup(View v){
        // The popup, its adapter and its listeners are created on first use and reused afterwards.
        // Its width is the whole display, and its height is 440 passed through DensityUtils.dip2px.
        if(playlistPopup==null){
            // book must be non-null here, because the adapter is built with book.getTitleCn().
            View view = getLayoutInflater().inflate(R.layout.audio_play_list_lay, null);
            MyUtil.getStatusBarHeight(this,"px");
            Display disp = getWindowManager().getDefaultDisplay();
            int popupHeight=DensityUtils.dip2px(this,440);
            int width=disp.getWidth();
            // 创建PopupWinow，并设置大小
            playlistPopup = new PopupWindow(view, width, popupHeight, true);
            //标题关闭事件
            view.findViewById(R.id.list_close_imageViewId).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playlistPopup.dismiss();
                }
            });
            ListView  listView=  view.findViewById(R.id.audio_list_listViewId);
            // The adapter survives across popups and is also refreshed by onDownloadComplete. A
            // row tap only changes currentAudio, the title and trackIndex and does not itself
            // start playback.
            if(audioListAdapter==null){
                audioListAdapter=new AudioAdapter(this,true,true,book.getTitleCn());
                audioListAdapter.setListener(new AudioAdapter.AudioAdapterListener() {
                    @Override
                    public void onDownloadClick(Audio audio) {
                        downloadAudio(audio,activity);
                    }

                    @Override
                    public void onItemClick(int position,Audio audio, boolean multiSelect) {
                        setCurrentAudio(audio);
                        updateTitle();
                        setTrackIndex(position);
                    }
                });
            }
            listView.setAdapter(audioListAdapter);
            audioListAdapter.setPlayListener(playerListener);
            playlistPopup.isOutsideTouchable();
            // 设置弹出窗体动画效果
            playlistPopup.setAnimationStyle(R.style.popupAnimation);
            // The shadow is shown on every open and hidden by the dismiss listener, so both paths
            // must stay paired.
            playlistPopup.setBackgroundDrawable(new BitmapDrawable());
            /**设置取消监听*/
            playlistPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    MyUtil.setVisibilityIfChanged(shadowView,View.GONE);
                }
            });

        }
        /**显示阴影*/
        MyUtil.setVisibilityIfChanged(shadowView,View.VISIBLE);
        playlistPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Converts a user drag into a seek in milliseconds. seek_progress scales the bar value by
     * totalSeconds over the bar maximum. Because progressListener and showProgress set the maximum
     * to the total, this normally equals progress: with a total and maximum of 300, a progress of
     * 150 gives 150 and a seek to 150000 ms.
     */
    public  class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public  int seek_progress;
        public  boolean fromUser;
        @Override
        public  void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With a maximum of 0, seek_progress keeps its previous value instead of dividing by
            // zero.
            if(seekBar.getMax()!=0){
                /**计算百分比*/
                seek_progress=totalSeconds*progress/seekBar.getMax();
            }
            this.fromUser=fromUser;
            currentTimeView.setText(formatDuration(progress));
        }
        @Override
        public  void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public  void onStopTrackingTouch(SeekBar seekBar) {
            // Only the fromUser flag from the last change is checked, so bar updates made by the
            // player do not trigger a seek.
            if(fromUser){
                KJLoger.log(playerTag,"fromUser:"+fromUser+"  progress="+seek_progress);
                MusicPlayer.getInstance().seekWhenReady(seek_progress* 1000);
            }
        }
    }
    public final void showTimingDialog() {
        // One dialog instance is kept, so onPlayPause can refresh the same object the user sees.
        if(timingDialog==null) timingDialog=new SleepTimerDialog(this, R.style.my_dialog);
        timingDialog.show();
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_audio_play);
    }

    /**
     * A null book returns before the loading overlay is hidden, so it stays up. Otherwise the
     * title, authors, cover, favorite icon and arrows are filled, and message 2 continues the
     * startup chain.
     */
    public final void  bindBook(Book data) {
        if(data==null) return;
        /**隐藏遮挡框*/
        MyUtil.setVisibilityIfChanged(progressDialogLayout,View.GONE);
        updateTitleWidth(data);
        bindAuthors(data);
        updateTitle();
        loadCover(coverImage,data.getImgUrl(),headLayout);
        refreshFavoriteState();
        updateNavButtons(data);
        messageHandler.sendEmptyMessage(2);
    }
    /**
     * 加载集合，并对其回显
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bindBook(book);
                    break;
                case 2:
                    syncPlaybackProgress();
                    updatePlayUiState();
                    sendEmptyMessage(3);
                    break;
                case 3:
                    autoPlay();
                    break;
                case 312://收藏
                    applyCollectIcon(ActAudioPlay.this,collectButton,1);
                    break;
                case 313://取消收藏
                    applyCollectIcon(ActAudioPlay.this,collectButton,2);
                    break;
            }
        };
    };

    /**
     * 设置标题宽度
     */
    public final void updateTitleWidth(Book book) {
        View  second_head_relay=findViewById(R.id.second_main_head_relayId);
        int titleLeft=second_head_relay.getLeft()+second_head_relay.getWidth();
        int shareRight=shareButton.getRight()+shareButton.getWidth();
        MyUtil.setTextSafe(titleContentTV, MyUtil.ellipsizeTextView(titleContentTV, book.getTitleCn(), DensityUtils.getScreenW(this) - (titleLeft + shareRight) * 1.0f));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies when the base class
        // builds the window, and only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Umeng share SDK gets the result first, so share flows started from the share button
        // can finish their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
