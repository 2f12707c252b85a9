/*
 * Binds a list of Material records to row views and ties each row's audio button to the shared
 * MusicPlayer singleton. getView inflates or reuses a row through the static ViewHolder, then
 * shows or hides the cover, video icon, audio strip, tags and date block according to the item's
 * format number. Audio clicks go through PlayClickListener, which may route through
 * NetworkDialogListener for mobile-data consent, and end in togglePlayback. init registers
 * audioPlayerListener and a SyncReceiver for player broadcasts, and release removes both. Player
 * callbacks and sync broadcasts redraw the list so each row's button icon follows the player
 * state.
 */
package zenmemex.phonelawyer.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import fg.AudioPlayListener;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.SampleActivity;
import zenmemex.phonelawyer.activitys.VideoPlayerActivity;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.AudioSyncInfo;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.allbean.ImageEntity;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.allbean.VideoEntity;
import zenmemex.phonelawyer.customviews.AutoSplitTextView;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;
import zenmemex.phonelawyer.utils.MyUtil;

import adapters.BaseHighlightAdapter;

import app.config.AppConstants;
import app.ui.dialog.CollectionDialog;

import app.util2.ImageLoader;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 主要说明：列表adaper
 */
public class InfoAdapter extends BaseHighlightAdapter {

    /**
     * Index 0 is the first month; getMonthName takes a zero-based index, so getView passes the
     * parsed month minus one.
     */
    public static final String[] MONTH_NAMES = {"Jan.", "Feb.", "Mar.", "Apr.", "May.",
            "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."};

    /**
     * Any index outside 0..11, such as -1 or 12, returns an empty string instead of throwing.
     */
    public final String getMonthName(int month) {
        if (month < 0 || month > MONTH_NAMES.length - 1) {
            return "";
        }
        return MONTH_NAMES[month];
    }

    /**
     * Rows are read from this list by position; the constructors and updateMaterials replace the
     * reference rather than copying elements.
     */
    public List<Material> materials = new ArrayList<>();
    public Activity activity;
    public String logTag = "--InfoAdapter--";
    /*打开过没有*/
    public boolean audioStarted = false;
    /**
     * Every constructor builds this dialog. PlayClickListener shows it before playing over mobile
     * data, and NetworkDialogListener dismisses it on cancel.
     */
    public MyAlertDialog  alertDialog;
    /**
     * Created on the first collect click in getView with that item's type, then reused by every
     * later collect click on any row.
     */
    public CollectionDialog  collectManager;
    /**
     * The item last passed to openVideo; its stored play position goes to the full-screen player,
     * and updatePlayPosition writes into it.
     */
    public Material playingMaterial;
    /**
     * A scratch value rewritten for each audio row in getView: the player's state when the
     * player's parent id equals the row's id, otherwise -1.
     */
    public int playerState = 0;
    /*是否允许移动网络播放*/
    public boolean allowMobilePlay = false;

    /**
     * Returns the live list, so changes made by callers show up on the next redraw.
     */
    public List<Material> getMaterials() {
        return materials;
    }
    /*显示类型*/
    public int displayMode;
    /**
     * Passed to CollectionDialog when the dialog is first built; only the third constructor sets
     * it, so the other forms leave it false.
     */
    public boolean collectEnabled;
    /*是否不显示收藏按钮*/
    public boolean hideCollectButton;

    /**
     * Launches VideoPlayerActivity from the given context with the id under extra "vid", passing
     * no position and expecting no result.
     */
    public final void openVideoPlayer(Context context, String vid) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    /**
     * Also records m as playingMaterial in any orientation. A second open of the same item
     * therefore carries its saved position in the "position" extra, so the full-screen player can
     * resume there.
     */
    public final void openVideo(Material m, VideoEntity videoEntity) {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {/*只有竖屏，才打开全屏.*/
            Intent intent = new Intent(activity, SampleActivity.class);
            intent.putExtra("vid", videoEntity.getVid());
            if (playingMaterial != null && playingMaterial == m) {
                intent.putExtra("position", playingMaterial.getPlayPosition());
                KJLoger.log(logTag, "进度：" + playingMaterial.getPlayPosition());
            }
            // Request code 1; the list's fragment, when it set itself, gets the position it
            // reached back in its onActivityResult.
            if (fragment != null) fragment.startActivityForResult(intent, 1);
            else activity.startActivityForResult(intent, 1);
        }
        // A different item replaces the remembered one, so later updatePlayPosition calls write
        // into the newly opened item.
        if (playingMaterial == null || playingMaterial != m) {
            playingMaterial = m;
        }
    }
    /*限制limit最多显示行*/
    public final void limitTextLines(final AutoSplitTextView abstractView) {
        // Rows count as 25dp tall. post defers the read so getMeasuredHeight is taken after the
        // view has been measured, not at call time.
        final int lineHeight = DensityUtils.dip2px(activity, 25);
        abstractView.post(new Runnable() {
            @Override
            public void run() {
                int measuredHeight = abstractView.getMeasuredHeight();
                KJLoger.log("debug", "  measuredHeight=" + measuredHeight);
                // Example at 75px per line: a height of 70 keeps 75. A height of 160 with 2 max
                // lines gives 150. With 3 max lines it needs at least 225 to get 225, otherwise it
                // falls to the last branch and gets 150.
                int realHeight = lineHeight;
                if (measuredHeight <= realHeight) {//一行
                    KJLoger.log("debug", " one line ");
                } else if (abstractView.getMaxLines() == 2 && measuredHeight >= lineHeight * 2) {
                    realHeight = lineHeight * 2;
                    KJLoger.log("debug", " two line ");
                } else if (abstractView.getMaxLines() == 3 && measuredHeight >= lineHeight * 3) {
                    realHeight = lineHeight * 3;
                    KJLoger.log("debug", " two line ");
                } else {
                    realHeight = lineHeight * 2;
                }
                KJLoger.log("debug", "  realHeight=" + realHeight);
                // The height is written into the existing layout params, which the view uses the
                // next time it is laid out.
                abstractView.getLayoutParams().height = realHeight;
            }
        });
    }

    /**
     * The lifecycle hooks are empty here, so overriding them is the only way to act on resume,
     * pause or destroy.
     */
    public void onResumeHook() {

    }

    public void onPauseHook() {

    }

    public void onDestroyHook() {

    }
    public boolean pendingRefresh = false;

    /**
     * Zero, the default, makes getView fall back to fgt_find_listview_item_new. Set this before
     * rows inflate, because recycled rows keep the layout they were built with.
     */
    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int layoutResId;

    public boolean needsSync = false;
    /**
     * markAllDirty sets listDirty (from init and updateMaterials), and resetListFlags clears it on
     * player start and pause; syncEnabled stays true in both.
     */
    public boolean listDirty = true;
    public boolean syncEnabled = true;
    public int pageSize = 1;
    public boolean refreshEnabled = true;

    /**
     * Called from the player's start and pause callbacks before the list is redrawn.
     */
    public final void resetListFlags() {
        listDirty = false;
        syncEnabled = true;
    }

    /**
     * Plays or pauses the first audio of m according to the shared player's state and swaps the
     * button icon to match. It returns silently for a null item, an empty or null audio list, or a
     * null url. Any state not listed in the switch changes nothing.
     */
    public final void togglePlayback(Material m, ImageView ivPlayBtn, int position) {
        if (m == null) {
            return;
        }

        if (m.getAudioList() == null || m.getAudioList().isEmpty()) {
            return;
        }

        AudioEntity audioEntity = m.getAudioList().get(0);
        if (audioEntity.getUrl() == null) {
            return;
        }

        // Re-adds the adapter's listener if it is missing, for example after release, without
        // registering it twice.
        if(!MusicPlayer.getInstance().containsListener(audioPlayerListener )){
            MusicPlayer.getInstance().addListener(audioPlayerListener );
        }

        KJLoger.log(logTag, "点击的id = " + audioEntity.getId() + " url=" + audioEntity.getUrl());

        // Built before the state check, so both play branches hand the player an Audio with an
        // encoded url and m's id as parent id.
        Audio currentAudio = buildAudio(audioEntity, m);
        //只有同一列表的音频才取播放器状态
        int state = -1;
        // The player may hold another item's audio. Comparing parent ids keeps that state from
        // steering this row, so a click on a row the player does not hold always takes the -1
        // branch.
        if (MusicPlayer.getInstance().getParentId().equals(m.getId())) {
            state = MusicPlayer.getInstance().getState();
        }
        KJLoger.log(logTag, "playerState = " + state);
        switch (state) {
            // A click in state 1 pauses and shows the play icon; getView shows the pause icon for
            // this same state.
            case 1://暂停
                KJLoger.log(logTag, "---执行暂停--");
                MusicPlayer.getInstance().pausePlayback();
                ivPlayBtn.setImageResource(R.mipmap.ic_fm_audio_play);
                break;
            // These states resume the current audio through playAudio. Other audio is told to
            // close first, and the pop-up broadcast follows the start.
            case 2:
            case 3:
            case 6:
            case 17:
                KJLoger.log(logTag, "---执行播放--");
                sendCloseAudioBroadcast();
                MusicPlayer.getInstance().playAudio(currentAudio);
                ivPlayBtn.setImageResource(R.mipmap.ic_fm_audio_pause);
                KJLoger.log(logTag, "刷新数据");
                sendJudgePopBroadcast();
                break;

            // Fresh start for this row: the speed resets to 1.0, switchAudio loads the new audio,
            // the state is set to 0, and the player's audio list is then cleared.
            case -1:
                KJLoger.log(logTag, "---播放特定的某一首--position = " + position);
                sendCloseAudioBroadcast();
                MusicPlayer.getInstance().setSpeed(1.0f);
                MusicPlayer.getInstance().switchAudio(currentAudio);
                MusicPlayer.getInstance().setState(0);
                MusicPlayer.getInstance().clearAudioList();
                ivPlayBtn.setImageResource(R.mipmap.ic_fm_audio_pause);
                KJLoger.log(logTag, "刷新数据");
                sendJudgePopBroadcast();
                break;
            default:
                break;
        }
        // Set on every path that gets past the early returns, including the default branch where
        // nothing played.
        audioStarted = true;
    }

    /**
     * Registers the player listener and the sync receiver; release() must be called to unregister
     * them, or the activity leaks.
     */
    public final void init() {
        markAllDirty();
        // Unlike togglePlayback, init adds the listener without checking and builds a new receiver
        // on each call, so it must run once per adapter.
        MusicPlayer.getInstance().addListener(audioPlayerListener);
        syncReceiver = new SyncReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_audio_player_act_to_service");
        MyUtil.registerReceiverCompat(activity, syncReceiver, intentFilter);
    }

    /**
     * Relays player events to playbackListener when one is set and redraws rows so button icons
     * follow the player. Completion only redraws. Loading, error and info events are only
     * forwarded.
     */
    public AudioPlayListener audioPlayerListener = new AudioPlayListener() {
        @Override
        public void onPlayLoading(Audio audio) {
            if (playbackListener != null) {
                playbackListener.onPlayLoading(audio);
            }
        }

        @Override
        public void onPlayComplete(Audio audio) {
            // playbackListener is not told about completion, only the list is refreshed.
            notifyDataSetChanged();
        }

        @Override
        public void onPlayPause(Audio audio) {
            resetListFlags();
            if (playbackListener != null) {
                playbackListener.onPlayPause(audio);
            }
            // The redraw makes getView reread each row's player state and reset its button icon.
            notifyDataSetChanged();
        }

        @Override
        public void onPlayStart(Audio audio) {
            // Start forwards first, then resets the flags and redraws, so the row that began
            // playing picks up the new state.
            KJLoger.log(logTag, "onPlay");
            if (playbackListener != null) {
                playbackListener.onPlayStart(audio);
            }

            resetListFlags();
            notifyDataSetChanged();
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {

            if (playbackListener != null) {
                playbackListener.onError(mp, what, extra);
            }
        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {
            if (playbackListener != null) {
                playbackListener.onInfo(mp, what, extra);
            }
        }
    };
    /**
     * Sent just before togglePlayback starts or resumes audio, through the app broadcast helper.
     */
    public final void sendCloseAudioBroadcast() {
        MyUtil.sendAppBroadcast(activity, new Intent("BC_CLOSE_AUDIO"));
    }


    /**
     * init creates and registers this receiver; release unregisters it only when both it and
     * activity are non-null.
     */
    public SyncReceiver syncReceiver;

    /**
     * Applies player sync broadcasts to this adapter. play_action 26 parses an AudioSyncInfo JSON
     * payload and applies its time, rate and paused flag against currentAudio. play_action 28
     * rebuilds currentAudio from the player's current item.
     */
    public class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "action_audio_player_act_to_service":
                    // A missing play_action reads as 0, which matches no case and is ignored.
                    int playAction = intent.getIntExtra("play_action", 0);
                    switch (playAction) {
                        case 26:
                            // With no isCourse extra the default is false, so the payload is
                            // processed.
                            boolean isCourse = intent.getBooleanExtra("isCourse", false);
                            KJLoger.log(logTag, "isCourse = " + isCourse);
                            if (isCourse) {
                                return;
                            }
                            String audioStr = intent.getStringExtra("audioStr");
                            KJLoger.log(logTag, "audioStr = " + audioStr);
                            // Needs currentAudio from prepareAudio, which action 28 triggers.
                            // Before that, or with an empty payload, the broadcast does nothing.
                            if (!TextUtils.isEmpty(audioStr) && currentAudio != null) {
                                Gson gson = new Gson();
                                AudioSyncInfo audioSyncInfo = gson.fromJson(audioStr, AudioSyncInfo.class);
                                if(audioSyncInfo==null){
                                    return;
                                }
                                // Acts only on a positive time together with the click state; a
                                // time of 0 or an unclicked sync is dropped.
                                if (audioSyncInfo.getCurrentTime() > 0 && audioSyncInfo.isClickState()) {
                                    // Same parent id and audio id as the player's loaded audio:
                                    // the seek stays within that audio and happens only when the
                                    // player state is 2. Other states ignore the sync.
                                    if (TextUtils.equals(currentAudio.getPID(), MusicPlayer.getInstance().getParentId())
                                            && currentAudio.getId() == MusicPlayer.getInstance().getAudioId()) {
                                        int state = MusicPlayer.getInstance().getState();
                                        if (state == 2) {
                                            // The cast binds before the multiply, so a time of
                                            // 12.7 becomes 12 and then 12000.
                                            MusicPlayer.getInstance().seekWhenReady((int) audioSyncInfo.getCurrentTime() * 1000);
                                            // Rates below 1.0 leave the player's speed as it is:
                                            // 0.75 changes nothing, while 1.5 is applied.
                                            if (audioSyncInfo.getPlaybackRate() >= 1.0f) {
                                                MusicPlayer.getInstance().setSpeed(audioSyncInfo.getPlaybackRate());
                                            }
                                            if (!audioSyncInfo.isPaused()) {
                                                MusicPlayer.getInstance().playCurrent();
                                                sendJudgePopBroadcast();
                                            }
                                        }

                                    } else {
                                        KJLoger.log(logTag, "新播放，且条转播放位置 = " + audioStr);
                                        // Different audio: the seek is scheduled for after
                                        // loading, and seekLater receives the truncated time, for
                                        // example 12 for 12.7.
                                        MusicPlayer.getInstance().seekLater((int) audioSyncInfo.getCurrentTime());
                                        if (audioSyncInfo.getPlaybackRate() >= 1.0f) {
                                            MusicPlayer.getInstance().setSpeed(audioSyncInfo.getPlaybackRate());
                                        }
                                        if(!audioSyncInfo.isPaused()) {
                                            // playbackListener is told only when one is set.
                                            if (playbackListener != null) {
                                                playbackListener.onPlayLoading(currentAudio);
                                            }
                                            MusicPlayer.getInstance().switchAudio(currentAudio);
                                            sendJudgePopBroadcast();
                                        }else {
                                            // A paused sync stages the audio as current with state
                                            // 2 and hasPlay false instead of starting it.
                                            MusicPlayer.getInstance().setCurrentAudio(currentAudio);
                                            MusicPlayer.getInstance().setState(2);
                                            MusicPlayer.getInstance().setHasPlay(false);
                                        }
                                        // The redraw lets the row for the new audio pick up the
                                        // player's state.
                                        notifyDataSetChanged();
                                    }
                                    // Cleared after either branch, as sendJudgePopBroadcast also
                                    // does.
                                    MusicPlayer.getInstance().setInColumnPage(false);
                                }
                            }
                            break;
                        case 28:
                            // Takes the material attached to the player's current Audio, so a
                            // following action 26 compares against the audio the player holds.
                            prepareAudio(MusicPlayer.getInstance().getCurrentAudio().getMaterial());
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Undoes init. If activity or syncReceiver is null it only removes the player listener.
     */
    public void release() {
        MusicPlayer.getInstance().removeListener(audioPlayerListener);
        if (syncReceiver != null && activity != null) {
            activity.unregisterReceiver(syncReceiver);
        }
    }

    /**
     * Called by init and updateMaterials to mark the list as needing sync.
     */
    public final void markAllDirty() {
        listDirty = true;
        syncEnabled = true;
    }

    /**
     * The passed list is kept by reference, so later edits to it show on the next redraw.
     */
    public void updateMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
        markAllDirty();
    }

    /**
     * Expects at least 8 leading digits in year, month, day order, for example "12345678" becomes
     * "1234-56-78". Null or shorter input leaves the TextView unchanged.
     */
    public final void formatDate(String date, TextView tag) {
        if (date == null || date.length() < 8) {
            return;
        }
        tag.setText(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8));
    }



    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean active;
    /**
     * Set by prepareAudio and read by SyncReceiver to match sync broadcasts against the player's
     * loaded audio.
     */
    public Audio currentAudio;

    /**
     * Leaves currentAudio unchanged when the card's audio list is null or empty, or when its first
     * entry is null. The card itself must not be null.
     */
    public void prepareAudio(Material card) {
        if (card.getAudioList() != null && !card.getAudioList().isEmpty()) {
            AudioEntity audioEntity = card.getAudioList().get(0);
            if (audioEntity == null) {
                return;
            }
            currentAudio = buildAudio(audioEntity, card);

        }
    }

    /**
     * An optional outside observer; every forward checks it for null, so leaving it unset only
     * stops the relay.
     */
    public AudioPlayListener playbackListener;

    public void setPlaybackListener(AudioPlayListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Stores the position on the item last opened by openVideo, so the next openVideo of that item
     * resumes there. It is ignored when no video has been opened.
     */
    public void updatePlayPosition(int playPosition) {
        if (playingMaterial != null) {
            playingMaterial.setPlayPosition(playPosition);
        }
    }

    public interface PositionListener {
        void onPositionSelected(int position);
    }

    public PositionListener positionListener;

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setHideCollectButton(boolean hideCollectButton) {
        this.hideCollectButton = hideCollectButton;
    }

    /**
     * Clears the player's column-page flag, then sends BC_JUDGE_AUDIO_POP with show=true.
     * togglePlayback and SyncReceiver send it each time they start audio.
     */
    public final void sendJudgePopBroadcast() {
        MusicPlayer.getInstance().setInColumnPage(false);
        Intent intent = new Intent("BC_JUDGE_AUDIO_POP");
        intent.putExtra("show", true);
        MyUtil.sendAppBroadcast(activity, intent);
    }

    /**
     * Sets displayMode but does not call init, so with this form no player callbacks or sync
     * broadcasts reach the adapter unless the caller runs init.
     */
    public InfoAdapter(Activity activity, List<Material> materials, int displayMode, boolean hideCollectButton) {
        this.activity = activity;
        this.materials = materials;
        this.displayMode = displayMode;
        this.hideCollectButton = hideCollectButton;
        alertDialog = new MyAlertDialog(activity, R.style.my_dialog);
    }

    /**
     * displayMode stays 0 and collectEnabled false. init runs last because it registers the
     * receiver on activity, which must already be set.
     */
    public InfoAdapter(Activity activity, List<Material> materials, boolean hideCollectButton) {
        this.activity = activity;
        this.materials = materials;
        alertDialog = new MyAlertDialog(activity, R.style.my_dialog);

        this.hideCollectButton = hideCollectButton;
        init();
    }

    /**
     * Only this form sets anchorView and collectCallback, which the collect click passes to
     * CollectionDialog as the anchor and callback. init again runs after activity is set.
     */
    public InfoAdapter(Activity activity, List<Material> materials, View anchorView, int displayMode, boolean collectEnabled,  CollectionDialog.CollectionListener collectCallback) {
        this.activity = activity;
        this.materials = materials;
        this.collectCallback = collectCallback;
        this.anchorView = anchorView;
        this.displayMode = displayMode;
        this.collectEnabled = collectEnabled;
        alertDialog = new MyAlertDialog(activity, R.style.my_dialog);

        init();
    }

    public CollectionDialog.CollectionListener collectCallback;
    public View anchorView;
    /** The fragment that shows the list and waits for the player's result. */
    public Fragment fragment;

    /**
     * displayMode 3 caps the count at three rows, so 5 items show 3 and 2 items show 2. Other
     * modes show every item, or none for a null list.
     */
    @Override
    public int getCount() {
        if (displayMode == 3) {
            return (materials.size() <= 3) ? materials.size() : 3;
        }
        return materials == null ? 0 : materials.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the full list; positions come from getCount, which never exceeds its size.
        return materials.get(position);
    }

    /**
     * The position doubles as the id, so ids do not stay with an item when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView and its ViewHolder when given, then rebinds the row from the Material at
     * position. Rows are recycled, so any property one item changes keeps its value for the next
     * item unless a later step sets it again. The format switch sets base visibility, and the
     * later tag, date and like logic adjusts parts of it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The fallback is stored in the field, so the tag width calculation below knows which
        // layout is in use.
        if(layoutResId==0) {
            layoutResId = R.layout.fgt_find_listview_item_new;
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root's XML layout params are not applied
            // against a parent.
            convertView = LayoutInflater.from(activity).inflate(layoutResId, null);
            ViewHolder.setTitleView(holder, (TextView) convertView.findViewById(R.id.fm_find_list_item_titileId)); //标题
            ViewHolder.setBottomLayView(holder, convertView.findViewById(R.id.bottom_lay));
            ViewHolder.setAbstractView(holder, convertView.findViewById(R.id.fm_kanfa_abstractId)); //描述
            ViewHolder.setOriginAbstractView(holder, convertView.findViewById(R.id.fm_kanfa_abstract_originId)); //描述

            ViewHolder.setAuthorView(holder, convertView.findViewById(R.id.fm_find_list_item_author_or_sourceId)); //作者
            ViewHolder.setSourceView(holder, convertView.findViewById(R.id.from_id)); //来源
            ViewHolder.setTimeView(holder, convertView.findViewById(R.id.fm_find_list_item_timeId));//发布时间
            ViewHolder.setTimeParentView(holder, convertView.findViewById(R.id.time_parent));//发布时间
            ViewHolder.setMonthView(holder, convertView.findViewById(R.id.time_month));//发布时间
            ViewHolder.setDayView(holder, convertView.findViewById(R.id.time_day));//发布时间
            ViewHolder.setTypeView(holder, convertView.findViewById(R.id.info_type));//观点类型

            /**音频**/
            ViewHolder.setAudioTitleView(holder, convertView.findViewById(R.id.tingfa_titleId));// 音频标题
            ViewHolder.setAudioTimeView(holder, convertView.findViewById(R.id.tingfa_timeId));// 音频时长
            ViewHolder.setAudioSizeView(holder, convertView.findViewById(R.id.tingfa_sizeId));// 音频大小

            /**收藏按钮**/
            ViewHolder.setLikeView(holder, convertView.findViewById(R.id.fm_find_list_item_likeId));//收藏

            ViewHolder.setPlayIconView(holder, convertView.findViewById(R.id.fm_img_playIconId));
            ViewHolder.setAudioPlayerImageView(holder, convertView.findViewById(R.id.tingfa_playerImgId));//音频播放按钮的ui

            ViewHolder.setCoverImageView(holder, convertView.findViewById(R.id.fm_kanfa_imgbgId));//图片区域
            ViewHolder.setImageShapeView(holder, convertView.findViewById(R.id.img_shapeLayId));//蒙层图片区域
            ViewHolder.setPhotoBgView(holder, convertView.findViewById(R.id.fm_find_list_item_photoBg_Id));//图片区域

            ViewHolder.setAudioLayoutView(holder,convertView.findViewById(R.id.fm_find_list_item_tingfaLayId));//播控区域

            ViewHolder.setShapeView(holder, convertView.findViewById(R.id.shapeLayId));

            ViewHolder.setTagLayout(holder,convertView.findViewById(R.id.fm_find_list_item_tag_parentId));//标签

            // The holder rides on the view's tag, so a recycled view skips all findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Material m = materials.get(position);
        // A null item returns the recycled row with whatever it showed before.
        if(m==null){
            return convertView;
        }
        // Each format picks the visible blocks: 1 shows only the image, 2 the image and audio
        // strip, 3 the image with shape overlay and play icon, 4 none of these, 5 only the audio
        // strip. 6 and 7 hide image and audio and show or hide the like button, and 7 also hides
        // tags. Any other value keeps the recycled row's visibility.
        switch (m.getFormat()) {
            case 1:
                ViewHolder.getPlayIconView(holder).setVisibility(View.GONE);
                ViewHolder.getPhotoBgView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAudioLayoutView(holder).setVisibility(View.GONE);
                ViewHolder.getShapeView(holder).setVisibility(View.GONE);
                break;
            case 2:
                ViewHolder.getPlayIconView(holder).setVisibility(View.GONE);
                ViewHolder.getPhotoBgView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAudioLayoutView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getShapeView(holder).setVisibility(View.GONE);
                break;
            case 3:
                ViewHolder.getPlayIconView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getPhotoBgView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAudioLayoutView(holder).setVisibility(View.GONE);
                ViewHolder.getShapeView(holder).setVisibility(View.VISIBLE);
                final List<VideoEntity> videoList = m.getVideoList();
                if (videoList != null && videoList.size() > 0) {
                    // Clicking the icon hands the first video to openVideo.
                    ViewHolder.getPlayIconView(holder).setOnClickListener(v -> openVideo(m, videoList.get(0)));
                }
                break;
            case 4:
                ViewHolder.getPlayIconView(holder).setVisibility(View.GONE);
                ViewHolder.getPhotoBgView(holder).setVisibility(View.GONE);
                ViewHolder.getAudioLayoutView(holder).setVisibility(View.GONE);
                break;
            case 5:
                ViewHolder.getPhotoBgView(holder).setVisibility(View.GONE);
                ViewHolder.getPlayIconView(holder).setVisibility(View.GONE);
                ViewHolder.getAudioLayoutView(holder).setVisibility(View.VISIBLE);
                break;
            case 6:
                ViewHolder.getPlayIconView(holder).setVisibility(View.GONE);
                ViewHolder.getPhotoBgView(holder).setVisibility(View.GONE);
                ViewHolder.getAudioLayoutView(holder).setVisibility(View.GONE);
                ViewHolder.getLikeView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getTitleView(holder).setText(ViewHolder.getTitleView(holder).getText().toString().trim());
                break;
            case 7:
                ViewHolder.getPlayIconView(holder).setVisibility(View.GONE);
                ViewHolder.getPhotoBgView(holder).setVisibility(View.GONE);
                ViewHolder.getAudioLayoutView(holder).setVisibility(View.GONE);
                ViewHolder.getLikeView(holder).setVisibility(View.GONE);
                ViewHolder.getTagLayout(holder).setVisibility(View.GONE);
                ViewHolder.getTitleView(holder).setText(ViewHolder.getTitleView(holder).getText().toString().trim());
                break;
            default:
                break;
        }
        // The audio strip text is filled whenever the item has audio, whatever its format. A size
        // or duration of 0 keeps the text already in the view.
        List<AudioEntity> audioList = m.getAudioList();
        if (audioList != null && audioList.size() > 0) {
            final AudioEntity audioEntity = audioList.get(0);
            if (audioEntity != null) {
                ViewHolder.getAudioTitleView(holder).setText(audioEntity.getTitle());
                ViewHolder.getAudioTitleView(holder).setSelected(true);
                if (audioEntity.getSize() != 0) {
                    KJLoger.log(logTag, "audio.size = " + audioEntity.getSize());
                    // Bytes to megabytes: 5,242,880 / 1024 / 1024.0 gives 5.0 before
                    // MyUtil.formatFloat.
                    float dx = (audioEntity.getSize() / 1024) / 1024.0f;
                    ViewHolder.getAudioSizeView(holder).setText(MyUtil.formatFloat(dx) + "MB");
                }
                if (audioEntity.getDuration() != 0) {
                    // Seconds split into minutes and seconds: 125 gives 2 and 5, each passed
                    // through padTwoDigits and joined with a colon.
                    long min = (Long.valueOf(audioEntity.getDuration() / 60));
                    String minStr = MyUtil.padTwoDigits(min);
                    long second = (Long.valueOf(audioEntity.getDuration() % 60));
                    String secondStr = MyUtil.padTwoDigits(second);
                    String time = minStr + ":" + secondStr;
                    ViewHolder.getAudioTimeView(holder).setText(time);
                }

            }
            // Same parent-id check as togglePlayback. Only state 1 on the row the player holds
            // shows the pause icon; every other row shows the play icon.
            if (MusicPlayer.getInstance().getParentId().equals(m.getId())) {
                KJLoger.log(logTag, "相等ID");
                playerState = MusicPlayer.getInstance().getState();
            } else {
                playerState = -1;
            }
            KJLoger.log(logTag, "position = " + position + "  playerState=" + playerState);
            switch (playerState) {
                case 1:
                    ViewHolder.getAudioPlayerImageView(holder).setImageResource(R.mipmap.ic_fm_audio_pause);
                    break;
                default:
                    ViewHolder.getAudioPlayerImageView(holder).setImageResource(R.mipmap.ic_fm_audio_play);
                    break;
            }

        }

        //设置标题
        setHighlightText(activity, ViewHolder.getTitleView(holder), m.getTitleCn());
        //收藏状态
        if (AppConstants.loggedIn) {
            // The red icon shows only for a logged-in user on an item whose isHouse is true;
            // otherwise the icon is black.
            if (m.isHouse()) {
                ViewHolder.getLikeView(holder).setImageResource(R.mipmap.ic_detail_collect_red);
            } else {
                ViewHolder.getLikeView(holder).setImageResource(R.mipmap.ic_detail_collect_black);
            }
        } else {
            ViewHolder.getLikeView(holder).setImageResource(R.mipmap.ic_detail_collect_black);
        }
        // A non-empty summary has HTML, blanks and line breaks stripped and goes to both abstract
        // views. An empty one hides the abstract view and shows a placeholder in the origin view,
        // on one line for formats 4 and 5 and two lines otherwise.
        String summary = m.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            ViewHolder.getOriginAbstractView(holder).setLines(2);
            summary = MyUtil.filterHtml(summary.trim());
            summary = MyUtil.removeBlanks(summary);
            summary = MyUtil.filterLineBreak(summary);
            setHighlightText(activity,ViewHolder.getAbstractView(holder), summary);
            setHighlightText(activity,ViewHolder.getOriginAbstractView(holder), summary);
        } else {
            MyUtil.setVisibilityIfChanged(ViewHolder.getAbstractView(holder), View.GONE);
            MyUtil.setVisibilityIfChanged(ViewHolder.getOriginAbstractView(holder), View.VISIBLE);
            ViewHolder.getOriginAbstractView(holder).setText("暂无内容");
            if (m.getFormat() != 4 && m.getFormat() != 5) {
                ViewHolder.getOriginAbstractView(holder).setLines(2);
            } else {
                ViewHolder.getOriginAbstractView(holder).setLines(1);
            }
        }
        if (m.isColumn()) {
            // Column items hide the like button but keep its space (INVISIBLE); the
            // hideCollectButton flag below does the same for every row.
            ViewHolder.getLikeView(holder).setVisibility(View.INVISIBLE);
        }
        if (hideCollectButton) {
            ViewHolder.getLikeView(holder).setVisibility(View.INVISIBLE);
        }
        //设置图片
        List<ImageEntity> imageList = m.getImageList();

        // Only the first image is loaded, with MyUtil image options 4. Without a url the cover
        // view is not reloaded.
        if (imageList != null && imageList.size() > 0) {
            ImageEntity imageEntity = imageList.get(0);
            if (imageEntity != null && imageEntity.getUrl() != null) {
                ImageLoader.with(activity).load(imageEntity.getUrl()).apply(MyUtil.getImageOptions(4)).into(ViewHolder.getCoverImageView(holder));
            }
        }
        //设置标签

        List<TagEntity> tagsList = m.getTagList();
        if (tagsList != null && m.getFormat() != 7 && tagsList.size() > 0) {
            MyUtil.setVisibilityIfChanged(ViewHolder.getTagLayout(holder), View.VISIBLE);
            // Tag row width in px is the screen width minus 30dp, minus the image block when it is
            // visible: 187dp in the default layout, otherwise 131dp plus 2 × 11dp. Example at
            // density 3 with 1080px: 1080 − 90 − 561 = 429px.
            int remainWidth = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 30);
            if(ViewHolder.getPhotoBgView(holder).getVisibility()==View.VISIBLE){
                if(layoutResId==R.layout.fgt_find_listview_item_new){
                    remainWidth-=DensityUtils.dip2px(activity, 187);
                }else {
                    remainWidth-=DensityUtils.dip2px(activity, 131);
                    remainWidth-=DensityUtils.dip2px(activity, 11)*2;
                }
            }
            MyUtil.showTags(ViewHolder.getTagLayout(holder), activity, tagsList, 0, remainWidth, false, false, 4);
        } else {
            // Without tags, formats 4 and 5 collapse the tag row (GONE); the others keep its space
            // (INVISIBLE).
            if(m.getFormat()!=4&&m.getFormat()!=5){
                MyUtil.setVisibilityIfChanged(ViewHolder.getTagLayout(holder), View.INVISIBLE);
            }else {
                MyUtil.setVisibilityIfChanged(ViewHolder.getTagLayout(holder), View.GONE);
            }
        }
        if (m.getFormat() == 7) {
            String brief1 = ViewHolder.getTimeView(holder).getText().toString();
            String brief2 = ViewHolder.getAuthorView(holder).getText().toString();
            ViewHolder.getTimeView(holder).setText(brief2);
            ViewHolder.getAuthorView(holder).setText(brief1);
        }
        String authorNameList = m.getAuthorName();
        String authorsListStr = "";
        List<Author> authorList = new ArrayList<>();
        if (authorNameList != null) {
            // Names split on ASCII commas, and on full-width commas when that yields a single
            // piece, so "A，B" gives two names. These are rejoined through MyUtil.appendEnumComma.
            String[] authorlist = authorNameList.split(",");
            if (authorlist.length <= 1) {//中文
                authorlist = authorNameList.split("，");
            }
            if (authorlist.length > 0) {
                for (int i = 0; i < authorlist.length; i++) {
                    Author author = new Author();
                    author.setNameCn(authorlist[i]);
                    authorList.add(author);
                    authorsListStr = MyUtil.appendEnumComma(authorsListStr) + authorlist[i];
                }
            }
        }

        // Formats up to 3 show a month and day block; the others show a single formatted date
        // line. Column items use the revise date, the others the publish date.
        if (m.getFormat() <= 3) {
            MyUtil.setVisibilityIfChanged(ViewHolder.getTimeView(holder), View.GONE);
            MyUtil.setVisibilityIfChanged(ViewHolder.getTimeParentView(holder), View.VISIBLE);
            String month = m.isColumn() ? MyUtil.getMonthPart(m.getReviseDate()) : MyUtil.getMonthPart(m.getPublishDate());
            // A leading zero is stripped, so "03" parses as 3 and maps to MONTH_NAMES[2]. A parsed
            // 0 leaves the month view with its earlier text.
            if (month.length() > 1) {
                if(month.startsWith("0")){
                    month = month.substring(1, 2);
                }
            }
            int month_m = MyUtil.parseIntSafe(month);
            if (month_m != 0) {
                String monthStr = getMonthName(month_m-1);
                KJLoger.log(logTag, "monthEnglish=" + monthStr);
                MyUtil.setTextSafe(ViewHolder.getMonthView(holder), monthStr);
            }
            String day = m.isColumn() ? MyUtil.getDayPart(m.getReviseDate()) : MyUtil.getDayPart(m.getPublishDate());
            MyUtil.setTextSafe(ViewHolder.getDayView(holder), day);
            MyUtil.setTextSafe(ViewHolder.getTypeView(holder), m.getCategoryName());
            // The category label is hidden when MyUtil.isEmptyValue reports the category name
            // empty.
            MyUtil.setVisibilityIfChanged(ViewHolder.getTypeView(holder), MyUtil.isEmptyValue(m.getCategoryName()) ? View.GONE : View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(ViewHolder.getTimeView(holder), View.VISIBLE);
            MyUtil.setVisibilityIfChanged(ViewHolder.getTimeParentView(holder), View.GONE);
            // Column items prefix the revise date with an "updated at" label.
            String time2 = m.isColumn() ? ("更新于：" + MyUtil.formatDate(m.getReviseDate())) : MyUtil.formatDate(m.getPublishDate());
            ViewHolder.getTimeView(holder).setText(time2);
        }
        // The author line always carries the prefix, even when no names were found.
        String author = "作者：" + authorsListStr;
        setHighlightText(activity, ViewHolder.getAuthorView(holder), author);
        //来源
        setHighlightText(activity, ViewHolder.getSourceView(holder), m.getProvenance());

        //收藏
        ViewHolder.getLikeView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // A failed login check records the attempt and ends the click. Click tracking is
                // called on both exit paths.
                if (!MyUtil.checkLoginAndRecord(activity, EntrancePageType.SOURCE_LIST, "观点列表页",
                        ButtonName.COLLECT, 4, m.getTitleCn())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The dialog is built once, with the type of the first clicked item; later clicks
                // on other rows reuse it.
                if (collectManager == null) {
                    collectManager = new CollectionDialog(activity, m.getType(), buildFavoriteModel(m), collectEnabled, collectCallback);
                }
                // An item already collected is cancelled straight away. Otherwise the model is set
                // and the dialog is shown at anchorView.
                if (m.isHouse()) {
                    collectManager.cancelCollection(buildFavoriteModel(m));
                } else {
                    collectManager.setModel(buildFavoriteModel(m));
                    collectManager.refreshAndShow(anchorView);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Format 2 always gets the play listener, and format 5 only when it has audio. The new
        // PlayClickListener binds this row's item and position and replaces any listener set
        // earlier on this view.
        if (m.getFormat() == 2 || (m.getFormat() == 5 && m.getAudioList() != null && m.getAudioList().size() > 0)) {
            ViewHolder.getAudioPlayerImageView(holder).setOnClickListener(new PlayClickListener(this,m,holder,position));
        }
        return convertView;
    }

    /**
     * Maps an audio entry into the player's Audio with type 220 and an encoded file url. When a
     * card is given, its first image becomes the cover and the card's id becomes both model id and
     * parent id. togglePlayback and getView compare that parent id with getParentId to find the
     * row that owns playback.
     */
    public final Audio buildAudio(AudioEntity audioEntity, Material card) {
        Audio audio = new Audio();
        audio.setId(audioEntity.getId());
        audio.setType(220);
        audio.setLength(audioEntity.getDuration());
        audio.setName(audioEntity.getTitle());
        audio.setAudioName(audioEntity.getTitle());
        audio.setFileUrl(MyUtil.encodeUrl(audioEntity.getUrl()));
        if (card != null) {
            List<ImageEntity> imageList = card.getImageList();
            if (imageList != null) {
                if (imageList.size() > 0) {
                    ImageEntity imageEntity = imageList.get(0);
                    if (imageEntity != null && imageEntity.getUrl() != null) {
                        audio.setFaceUrl(MyUtil.encodeUrl(imageEntity.getUrl()));
                    }
                }
            }
            audio.setModelId(card.getId());
            audio.setPID(card.getId());
            audio.setMaterial(card);

        }
        return audio;
    }
    /**
     * Builds the collect request from the item: the id as a string, the current user id, a fixed
     * length of "0" and the list-page entrance label.
     */
    public final FavoriateModel buildFavoriteModel(Material m) {
        FavoriateModel model = new FavoriateModel();
        model.setId(m.getId() + "");
        model.setUserId(AppConstants.currentUserId);
        model.setDescription(m.getBrief());
        model.setImage(m.getImgUrl());
        model.setLength("0");
        model.setType(m.getType());
        model.setPrice(m.getPrice());
        model.setTitle(m.getTitleCn());
        model.setTagList(m.getTagList());
        model.setFavEntrancePageType("列表页");
        model.setAuthorName(m.getAuthorName());
        if (model.getAuthorList() != null) {
            m.setAuthorList(m.getAuthorList());
        }
        return model;
    }

    /**
     * Caches one row's child views. The static get and set pairs read and write its fields, and
     * each setter returns the value it stored. getView fills it on inflation and keeps it in the
     * row's tag.
     */
    public static class ViewHolder {

        public AutoSplitTextView abstractView;
        public TextView authorView;
        public TextView sourceView;
        public TextView originAbstractView;
        public TextView timeView;
        public View timeParentView;
        public TextView monthView;
        public TextView dayView;
        public TextView titleView;
        public TextView typeView;
        public TextView audioTitleView;
        public TextView audioTimeView;
        public TextView audioSizeView;
        public ImageView likeView;
        public ImageView playIconView;
        public RelativeLayout photoBgView;
        public ImageView audioPlayerImageView;
        public RoundImageView coverImageView;
        public View imageShapeView;
        public View bottomLayView;
        public View audioLayoutView;
        public View shapeView;
        public LinearLayout tagLayout;

        public static View getShapeView(ViewHolder ins) {
            return ins.shapeView;
        }

        public static View setShapeView(ViewHolder ins, View shapeView) {
            ins.shapeView = shapeView;
            return shapeView;
        }

        public static LinearLayout getTagLayout(ViewHolder ins) {
            return ins.tagLayout;
        }

        public static LinearLayout setTagLayout(ViewHolder ins, LinearLayout tagLayout) {
            ins.tagLayout = tagLayout;
            return tagLayout;
        }
        public static TextView getOriginAbstractView(ViewHolder ins) {
            return ins.originAbstractView;
        }

        public static TextView setOriginAbstractView(ViewHolder ins, TextView originAbstractView) {
            ins.originAbstractView = originAbstractView;
            return originAbstractView;
        }
        public static TextView getAuthorView(ViewHolder ins) {
            return ins.authorView;
        }

        public static TextView setAuthorView(ViewHolder ins, TextView authorView) {
            ins.authorView = authorView;
            return authorView;
        }
        public static TextView getSourceView(ViewHolder ins) {
            return ins.sourceView;
        }

        public static TextView setSourceView(ViewHolder ins, TextView sourceView) {
            ins.sourceView = sourceView;
            return sourceView;
        }

        public static TextView getTimeView(ViewHolder ins) {
            return ins.timeView;
        }

        public static TextView setTimeView(ViewHolder ins, TextView timeView) {
            ins.timeView = timeView;
            return timeView;
        }

        public static View getTimeParentView(ViewHolder ins) {
            return ins.timeParentView;
        }

        public static View setTimeParentView(ViewHolder ins, View timeParentView) {
            ins.timeParentView = timeParentView;
            return timeParentView;
        }

        public static TextView getMonthView(ViewHolder ins) {
            return ins.monthView;
        }

        public static TextView setMonthView(ViewHolder ins, TextView monthView) {
            ins.monthView = monthView;
            return monthView;
        }

        public static TextView getDayView(ViewHolder ins) {
            return ins.dayView;
        }

        public static TextView setDayView(ViewHolder ins, TextView dayView) {
            ins.dayView = dayView;
            return dayView;
        }

        public static TextView getTitleView(ViewHolder ins) {
            return ins.titleView;
        }

        public static TextView setTitleView(ViewHolder ins, TextView titleView) {
            ins.titleView = titleView;
            return titleView;
        }

        public static TextView getTypeView(ViewHolder ins) {
            return ins.typeView;
        }

        public static TextView setTypeView(ViewHolder ins, TextView typeView) {
            ins.typeView = typeView;
            return typeView;
        }

        public static View setBottomLayView(ViewHolder ins, View bottomLayView) {
            ins.bottomLayView = bottomLayView;
            return bottomLayView;
        }

        public static TextView getAudioTitleView(ViewHolder ins) {
            return ins.audioTitleView;
        }

        public static TextView setAudioTitleView(ViewHolder ins, TextView audioTitleView) {
            ins.audioTitleView = audioTitleView;
            return audioTitleView;
        }

        public static TextView getAudioTimeView(ViewHolder ins) {
            return ins.audioTimeView;
        }

        public static TextView setAudioTimeView(ViewHolder ins, TextView audioTimeView) {
            ins.audioTimeView = audioTimeView;
            return audioTimeView;
        }

        public static TextView getAudioSizeView(ViewHolder ins) {
            return ins.audioSizeView;
        }

        public static TextView setAudioSizeView(ViewHolder ins, TextView audioSizeView) {
            ins.audioSizeView = audioSizeView;
            return audioSizeView;
        }

        public static ImageView getLikeView(ViewHolder ins) {
            return ins.likeView;
        }

        public static ImageView setLikeView(ViewHolder ins, ImageView likeView) {
            ins.likeView = likeView;
            return likeView;
        }

        public static ImageView getPlayIconView(ViewHolder ins) {
            return ins.playIconView;
        }

        public static ImageView setPlayIconView(ViewHolder ins, ImageView playIconView) {
            ins.playIconView = playIconView;
            return playIconView;
        }
        public static ImageView getAudioPlayerImageView(ViewHolder ins) {
            return ins.audioPlayerImageView;
        }

        public static ImageView setAudioPlayerImageView(ViewHolder ins, ImageView audioPlayerImageView) {
            ins.audioPlayerImageView = audioPlayerImageView;
            return audioPlayerImageView;
        }

        public static RoundImageView getCoverImageView(ViewHolder ins) {
            return ins.coverImageView;
        }

        public static RoundImageView setCoverImageView(ViewHolder ins, RoundImageView coverImageView) {
            ins.coverImageView = coverImageView;
            return coverImageView;
        }

        public static View setImageShapeView(ViewHolder ins, View imageShapeView) {
            ins.imageShapeView = imageShapeView;
            return imageShapeView;
        }

        public static RelativeLayout getPhotoBgView(ViewHolder ins) {
            return ins.photoBgView;
        }

        public static RelativeLayout setPhotoBgView(ViewHolder ins, RelativeLayout photoBgView) {
            ins.photoBgView = photoBgView;
            return photoBgView;
        }

        public static AutoSplitTextView getAbstractView(ViewHolder ins) {
            return ins.abstractView;
        }

        public static View getAudioLayoutView(ViewHolder ins) {
            return ins.audioLayoutView;
        }

        public static View setAudioLayoutView(ViewHolder ins, View audioLayoutView) {
            ins.audioLayoutView = audioLayoutView;
            return audioLayoutView;
        }

        public static AutoSplitTextView setAbstractView(ViewHolder ins, AutoSplitTextView abstractView) {
            ins.abstractView = abstractView;
            return abstractView;
        }
    }

}
