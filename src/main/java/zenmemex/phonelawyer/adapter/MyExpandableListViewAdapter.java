/*
 * Drives a two-level expandable catalog list in which groups and their child entries can each
 * carry audio, and links every row to the shared MusicPlayer singleton. Row rendering picks
 * labels, lock icons, colours and play icons from the adapter's playState mode and the player's
 * current track, model id and parent id. Taps either open a detail screen or play the entry's
 * first audio, and they record a play cursor (parentPos, childPos) that playNext and playPrevious
 * walk through the catalog tree. The constructor registers a player listener and a broadcast
 * receiver that releasePlayer removes again. setData must supply the column material before
 * setState or any audio row is drawn.
 */
package zenmemex.phonelawyer.adapter;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import fg.AudioPlayListener;
import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.AudioSyncInfo;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.customviews.Catolog;
import zenmemex.phonelawyer.customviews.MusicNotification;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.dialog.AudioPlayerDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.jetbrains.annotations.NotNull;
import org.kymjs.kjframe.utils.KJLoger;

public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

    private final String logTag = "MyExpandableListViewAdapter----";
    /**
     * Used for three things: the child index of a group row (the group itself holds the audio),
     * the "not found" result of indexOfEntity, and the "no player state" value while rows are
     * drawn.
     */
    private static final int NO_POSITION = -1;
    /**
     * Bound to the Looper of the thread that builds the adapter; locatePlaying posts its delayed
     * open and scroll step here.
     */
    private Handler handler=new Handler();
    /**
     * Play cursor, written by onChildClicked, locatePlaying, the dialog callbacks and
     * playNext/playPrevious, and read by countPlayedItems and the dialog binding. When childPos is
     * NO_POSITION the audio belongs to group parentPos itself.
     */
    private int parentPos;
    private int childPos;

    /**
     * The adapter's own list object; setData refills it in place, so a caller's list can change
     * without touching rows already shown, and the reference handed to the dialog and player stays
     * the same object.
     */
    private List<Catolog> catalogs=new ArrayList<>();
    private Activity activity;

    /**
     * Set by openCatalog to the entry whose detail screen was opened; the sync broadcast (action
     * 26) resumes or seeks this track.
     */
    private Audio currentAudio;
    /**
     * Column material from setData. Its id is compared with the player's model id while rows are
     * drawn and in setState, so it has to be set before either runs.
     */
    private Material material;
    /**
     * Mode value from setState: 5 makes isTryReadState true and 2 makes isPlayingState true. It is
     * also passed to the dialog and to MusicPlayer.loadMaterial.
     */
    private int  playState;
    /**
     * Created on first use in openDialog and reused after that.
     */
    private AudioPlayerDialog audioDialog;
    private AudioPlayListener playListener;
    private ExpandListener expandListener;
    private StateListener stateListener;
    /**
     * Overwritten by every buildAudio call with the id of the entity just turned into a track.
     */
    private long lastAudioId;//最后一次播放的音频

    private PlayActionReceiver playReceiver;

    /**
     * Registered with the player in initPlayer, and added again in playEntity if it is missing. It
     * forwards events to playListener and redraws rows so the play and pause icons follow the
     * player.
     */
    private AudioPlayListener playCallback = new AudioPlayListener() {

        @Override
        public void onPlayLoading(Audio audio) {
            if (playListener!=null){
                playListener.onPlayLoading(audio);
            }
        }

        @Override
        public void onPlayPause(Audio entity) {
            // Pause is not forwarded to playListener; only the rows are redrawn.
            notifyDataSetChanged();
        }

        @Override
        public void onPlayComplete(Audio entity) {
            if (playListener!=null){
                playListener.onPlayComplete(entity);
            }
            notifyDataSetChanged();
            // Moves the player into state 17 before advancing. stopPlayback acts on state 17, so
            // if playNext(false) hits a try-read boundary, showBuyTips(false) can still stop the
            // finished track.
            if (MusicPlayer.getInstance().getState() != 17) {
                MusicPlayer.getInstance().setState(17);
            }
            // force is false because this advance is automatic. At a try-read boundary playback
            // stops without the purchase toast.
            playNext(false);
        }

        @Override
        public void onPlayStart(Audio entity) {
            // A start event without a track pauses the player instead of reporting anything.
            if (entity == null) {
                MusicPlayer.getInstance().pausePlayback();
                return;
            }
            KJLoger.log(logTag, "onPlay");
            // Reports the position in whole seconds. getCurrentPosition is in milliseconds and
            // integer division truncates, so 65400 becomes 65. The column id is sent when a
            // material is set, otherwise the track's model id.
            HttpUtil.sendTypedRequest(material == null ? entity.getModelId() : material.getColumnId(),
                    String.valueOf(entity.getId()), MusicPlayer.getInstance().getCurrentPosition() / 1000);

            if (playListener!=null){
                playListener.onPlayStart(entity);
            }
            // The flag is set before showNotification, and the notification is shown only while
            // the player dialog is visible and no notification is already up.
            if (audioDialog != null && audioDialog.isShowing() && !MusicNotification.getInstance(AiFaApplication.getInstance()).isShown()) {
                MusicNotification.getInstance(AiFaApplication.getInstance()).notificationShown = true;
                MusicNotification.getInstance(AiFaApplication.getInstance()).showNotification();
            }
            notifyDataSetChanged();
        }
        @Override
        public void onError(MediaPlayer player, int errorType, int errorCode) {
            if (playListener!=null){
                playListener.onError(player,errorType,errorCode);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            if (playListener!=null){
                playListener.onInfo(mediaPlayer,what,extra);
            }
        }
    };

    public void dismissDialog() {
        if (audioDialog == null) {
            return;
        }
        audioDialog.dismiss();
    }

    /**
     * The context must be an Activity, because it is cast and used for inflating, starting screens
     * and registering the receiver. The player listener and receiver are registered right away, so
     * releasePlayer has to be called once the host is done.
     */
    public MyExpandableListViewAdapter(Context context) {
        this.activity= (Activity) context;
        initPlayer();
    }

    public void setPlayListener(AudioPlayListener playListener) {
        this.playListener = playListener;
    }
    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void initHooks(){}

    /**
     * Replaces the rows and the column material, then redraws. Call this before setState, which
     * reads material.getId().
     */
    public void setData(@NotNull List<Catolog> catalogs,Material material) {
        this.catalogs.clear();
        this.catalogs.addAll(catalogs);
        this.material=material;
        notifyDataSetChanged();
    }

    /**
     * The receiver listens only for the player action string; PlayActionReceiver handles next
     * (11), previous (12) and sync (26).
     */
    private void initPlayer() {
        initHooks();
        MusicPlayer.getInstance().addListener(playCallback);
        playReceiver = new PlayActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_audio_player_act_to_service");
        MyUtil.registerReceiverCompat(activity, playReceiver, filter);
    }

    /**
     * Undoes initPlayer: it removes the player listener, detaches the dialog's player listener if
     * a dialog exists, and unregisters the receiver.
     */
    public void releasePlayer() {
        MusicPlayer.getInstance().removeListener(playCallback);
        if (audioDialog!=null){
            audioDialog.unregisterPlayerListener();
        }
        if (activity !=null && playReceiver!=null) {
            activity.unregisterReceiver(playReceiver);
        }
    }

    /**
     * Returns null for a group without children instead of indexing into a missing list.
     */
    public Object getChild(int parentPosition, int childPosition) {
        if (hasChildren(parentPosition))
            return catalogs.get(parentPosition).getChild().get(childPosition);
        return null;
    }

    /**
     * Ids are just positions, which fits hasStableIds returning false.
     */
    public long getChildId(int parentPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one child entry. It first sets the lock, try-read label and colours from the access
     * mode, then the background by position within the group, then click handlers, and finally the
     * play area and icon from the player's current track and state.
     */
    public View getChildView(int parentPosition, final int childPosition, boolean isLast, View convertView, ViewGroup parent) {
        if(convertView==null)
        {
            convertView= LayoutInflater.from(activity).inflate(R.layout.child_item, null);
        }
        // Both positions are stored as tags keyed by the two layout ids so the list owner can map
        // a view back to its row; group rows store -1 as the child tag.
        convertView.setTag(R.layout.parent_item,parentPosition);
        convertView.setTag(R.layout.child_item,childPosition);
        final TextView tvChild = (TextView) convertView.findViewById(R.id.child_title);
        final TextView tvNum = (TextView) convertView.findViewById(R.id.num_id);
        View layCXBF = convertView.findViewById(R.id.play_parent);
        final ImageView imgBF = (ImageView) convertView.findViewById(R.id.play_audio);

        List<Catolog> list = catalogs.get(parentPosition).getChild();
        // A group with no child list returns the view as it is, without binding.
        if (list == null){
            return convertView;
        }
        final Catolog catolog = list.get(childPosition);
        tvNum.setText(catolog.getNum());

        TextView tv_tryRead = (TextView) convertView.findViewById(R.id.try_read_tv);

        MyUtil.setVisibilityIfChanged(tvNum,TextUtils.isEmpty(catolog.getNum()) ? View.GONE : View.VISIBLE);
        tvChild.setText(catolog.getTitle());
        int size = list.size();
        final ImageView lockImage = (ImageView) convertView.findViewById(R.id.lock_id);

        boolean tryActive = isTryReadActive();

        // Access rule for child rows: in try-read mode the first entry (group 0, child 0) is open,
        // or every entry when isTryReadActive; isPlayingState opens every entry; in all other
        // cases the lock shows and the text is greyed. Example: try-read without allTryRead, child
        // (0,1) is locked and child (0,0) shows the try-read label.
        if (isTryReadState() && ((parentPosition == 0 && childPosition == 0) || tryActive)) {//试读
            MyUtil.setVisibilityIfChanged(tv_tryRead,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(lockImage,View.GONE);
            MyUtil.setTextColorRes(activity,tvChild,R.color.color_33);
            MyUtil.setTextColorRes(activity,tvNum,R.color.color_6e97);
        }else if (isPlayingState()) {//播放
            MyUtil.setVisibilityIfChanged(tv_tryRead,View.GONE);
            MyUtil.setVisibilityIfChanged(lockImage,View.GONE);
            MyUtil.setTextColorRes(activity,tvChild,R.color.c_8f8f8f);
            MyUtil.setTextColorRes(activity,tvNum,R.color.color_6e97);
        } else {
            MyUtil.setVisibilityIfChanged(tv_tryRead,View.GONE);
            MyUtil.setVisibilityIfChanged(lockImage,View.VISIBLE);
            MyUtil.setTextColorRes(activity,tvChild,R.color.c_8f8f8f);
            MyUtil.setTextColorRes(activity,tvNum,R.color.c_8f8f8f);
        }

        // Picks the background from the position among the siblings. For 3 children, index 0 gets
        // the top piece, 1 the center and 2 the bottom; a single child gets the standalone piece.
        if (size == 0) {
            return convertView;
        } else if (size == 1) {
            convertView.setBackgroundResource(R.mipmap.ic_child);
        } else if (childPosition == 0) {
            convertView.setBackgroundResource(R.mipmap.ic_child_top);
        } else if (childPosition > 0 && childPosition == size - 1) {
            convertView.setBackgroundResource(R.mipmap.ic_child_bottom);
        } else {
            convertView.setBackgroundResource(R.mipmap.ic_child_center);
        }
        // Handlers are rebuilt on every bind, capturing this row's entry and positions, so a
        // recycled view never acts on an earlier row. The try-read label and the number delegate
        // to the title through performClick.
        tvChild.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openCatalog(catolog, parentPosition, childPosition,false,false);
            }
        });

        tv_tryRead.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                tvChild.performClick();//复用接口
            }
        });
        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                tvChild.performClick();
            }
        });

        // The whole play area forwards to the icon's handler, so both start playback the same way.
        layCXBF.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                imgBF.performClick();
            }
        });

        imgBF.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onChildClicked(catolog, parentPosition, childPosition, imgBF);
            }
        });

        List<AudioEntity> alist = catolog.getAudio();
        if (!isAudioListEmpty(alist)) {
            MyUtil.setVisibilityIfChanged(layCXBF,View.VISIBLE);

            // True only when all three hold: the player's current model id equals this material's
            // id (an empty string is compared when nothing is loaded), the player's parent id
            // equals this entry's id, and one of the entry's audio ids is the current audio id.
            boolean isCurrentTrack = material.getId().equals(MusicPlayer.getInstance().getCurrentAudio()==null?"":MusicPlayer.getInstance().getCurrentAudio().getModelId())
                    && MusicPlayer.getInstance().getParentId().equals(catolog.getId())
                    && containsPlayingEntity(alist);

            // Stays NO_POSITION unless this is the current track and the row is accessible; in
            // that case the icon chain below falls through to the access-based icons.
            int playerState=NO_POSITION;
            if (isCurrentTrack) {
                if ((isTryReadState() && ((parentPosition == 0 && childPosition == 0) || tryActive)) || isPlayingState()) {
                    MyUtil.setTextColorRes(activity,tvChild,R.color.ff6012);
                    MyUtil.setTextColorRes(activity,tvNum,R.color.ff6012);
                    playerState = MusicPlayer.getInstance().getState();
                }
            } else {
                if ((isTryReadState() && ((parentPosition == 0 && childPosition == 0) || tryActive)) || isPlayingState()) {
                    MyUtil.setTextColorRes(activity,tvChild,R.color.colo_6666);
                    MyUtil.setTextColorRes(activity,tvNum,R.color.color_6e97);
                    loadIcon(imgBF, R.mipmap.ic_child_play_no_state);
                } else {
                    MyUtil.setTextColorRes(activity,tvChild,R.color.color_9999);
                    MyUtil.setTextColorRes(activity,tvNum,R.color.color_9999);
                    loadIcon(imgBF,R.mipmap.child_cannot_play);
                }
            }
            // State 1 shows the playing icon and states 2 or 17 show the pause icon. Otherwise an
            // accessible row shows the pause icon if it is the current track and the neutral play
            // icon if not, and an inaccessible row shows the cannot-play icon.
            if (playerState == 1) {
                loadIcon(imgBF,R.mipmap.column_child_playing);
            } else if (playerState == 2||playerState==17){
                loadIcon(imgBF,R.mipmap.colun_audio_pause);
            } else if ((isTryReadState() && ((parentPosition == 0 && childPosition == 0) || tryActive)) || isPlayingState()) {
                boolean b1 = material.getId().equals(MusicPlayer.getInstance().getCurrentAudio()==null?"":MusicPlayer.getInstance().getCurrentAudio().getModelId())
                        && MusicPlayer.getInstance().getParentId().equals(catolog.getId())
                        && containsPlayingEntity(alist);
                if (b1) {
                    loadIcon(imgBF,R.mipmap.colun_audio_pause);
                } else {
                    loadIcon(imgBF,R.mipmap.ic_child_play_no_state);
                }
            }  else {
                loadIcon(imgBF,R.mipmap.child_cannot_play);
            }
        } else {
            // An entry without audio hides its play area. The icon is still set for the hidden
            // view, based on the mode alone.
            MyUtil.setVisibilityIfChanged(layCXBF,View.GONE);
            if (isPlayingState()) {
                loadIcon(imgBF,R.mipmap.ic_child_play_no_state);
            } else {
                loadIcon(imgBF,R.mipmap.child_cannot_play);
            }
        }
        return convertView;
    }

    /**
     * Groups whose child list is null or empty report 0 so the list never asks for their children.
     */
    public int getChildrenCount(int parentPosition) {
        if (hasChildren(parentPosition))
            return catalogs.get(parentPosition).getChild().size();
        return 0;
    }

    public Object getGroup(int parentPosition) {
        return catalogs.get(parentPosition);
    }

    public int getGroupCount() {
        return catalogs.size();
    }

    public long getGroupId(int parentPosition) {
        return parentPosition;
    }

    /**
     * Binds one group row: number, title line count and arrow from the expansion state, label and
     * lock from the access mode, then the play area from the group's own audio or from whether any
     * child can play.
     */
    @SuppressLint("SetTextI18n") public View getGroupView(final int parentPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView==null)
        {
            convertView= LayoutInflater.from(activity).inflate(R.layout.parent_item, null);
        }
        convertView.setTag(R.layout.parent_item,parentPosition);
        // -1 as the child tag marks a group row for anyone reading the tags.
        convertView.setTag(R.layout.child_item,-1);

        final TextView tvParent = (TextView) convertView.findViewById(R.id.parent_title);
        final TextView tvNum = (TextView) convertView.findViewById(R.id.num_id);
        TextView tv_tryRead = (TextView) convertView.findViewById(R.id.try_read_tv);
        final ImageView imgArrow = (ImageView) convertView.findViewById(R.id.arrow);
        final ImageView imgBF = (ImageView) convertView.findViewById(R.id.play_audio);
        View layCXBF = convertView.findViewById(R.id.play_parent);
        final ImageView imgLock = (ImageView) convertView.findViewById(R.id.lock_id);
        View layNum=convertView.findViewById(R.id.left_layId);
        View bgView=convertView.findViewById(R.id.parent_bg);
        // The arrow only reports the wanted state through expandListener; the owner of the list
        // has to perform the expand or collapse.
        imgArrow .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (expandListener != null) {
                    expandListener.onGroupExpandChanged(parentPosition, !isExpanded);
                }
            }
        });
        if(catalogs == null) {
            return convertView;
        }
        final Catolog catolog = catalogs.get(parentPosition);
        if (catolog == null) {
            return convertView;
        }

        tvNum.setText(catolog.getNum());
        // The whole number area is hidden when the entry has no number, not just the text.
        MyUtil.setVisibilityIfChanged(layNum,TextUtils.isEmpty(catolog.getNum()) ? View.GONE : View.VISIBLE);

        tvParent.setText(catolog.getTitle());
        boolean children = hasChildren(parentPosition);
        // An expanded group with children gets the top background and up to 3 title lines, but
        // only when the text is wider than the view. Other cases get 1 line. getMaxLines is
        // checked first so setMaxLines, which requests a new layout, runs only when the value
        // changes.
        if (isExpanded) {
            if (children) {
                bgView.setBackgroundResource(R.mipmap.ic_parent_top);
                if (tvParent.getMaxLines()!=3){
                    if (MyUtil.isTextOverWidth(tvParent,tvParent.getText().toString(),tvParent.getWidth())) {
                        tvParent.setMaxLines(3);
                    }
                }

            } else {
                if (tvParent.getMaxLines()!=1){
                    tvParent.setMaxLines(1);
                }
            }
            MyUtil.setImageResourceIfValid(imgArrow,R.mipmap.ico_arrow_up);
        } else {
            if (tvParent.getMaxLines()!=1){
                tvParent.setMaxLines(1);
            }
            MyUtil.setImageResourceIfValid(imgArrow,R.mipmap.ico_arrow_donw);
            bgView.setBackgroundResource(R.mipmap.ic_parent);
        }

        boolean tryActive = isTryReadActive();

        // Group rows show the try-read label only when they have no children: group 0 in try-read
        // mode, or every such group when isTryReadActive. Groups with children never show the lock
        // in any branch.
        if (isTryReadState() && (parentPosition == 0 || tryActive) && !children) {
            MyUtil.setVisibilityIfChanged(tv_tryRead,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(imgLock,View.GONE);
        }else if (isPlayingState()) {
            MyUtil.setVisibilityIfChanged(tv_tryRead,View.GONE);
            MyUtil.setVisibilityIfChanged(imgLock,View.GONE);
        } else {
            MyUtil.setVisibilityIfChanged(tv_tryRead,View.GONE);
            MyUtil.setVisibilityIfChanged(imgLock,children?View.GONE:View.VISIBLE);
        }

        MyUtil.setVisibilityIfChanged(imgArrow,children?View.VISIBLE:View.GONE);

        // isExpanded is passed so openCatalog can ask for the opposite state when the group has
        // children; otherwise the tap opens the entry.
        tvParent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openCatalog(catolog, parentPosition, -1, isExpanded, false);
            }
        });
        tv_tryRead.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                tvParent.performClick();//复用接口
            }
        });
        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openCatalog(catolog,parentPosition,-1,isExpanded,false);
            }
        });

        layCXBF.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                imgBF.performClick();
            }
        });
        imgBF.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onChildClicked(catolog, parentPosition, -1, imgBF);
            }
        });

        List<AudioEntity> alist = catolog.getAudio();
        // A group with its own audio is highlighted when it is the current track, and its icon
        // shows playing only in player state 1. Pause states fall back to the logo.
        if (!isAudioListEmpty(alist)) {
            MyUtil.setVisibilityIfChanged(layCXBF,View.VISIBLE);
            boolean b = material.getId().equals(MusicPlayer.getInstance().getCurrentAudio()==null?"":MusicPlayer.getInstance().getCurrentAudio().getModelId())
                    && catolog.getId().equals(MusicPlayer.getInstance().getParentId())
                    && containsPlayingEntity(alist);
            int playerState=NO_POSITION;
            if (b) {
                KJLoger.log(logTag,"相等ID parentPos = "+parentPosition);
                playerState = MusicPlayer.getInstance().getState();
                MyUtil.setTextColorRes(activity,tvParent,R.color.color_6e97);
            }else {
                MyUtil.setTextColorRes(activity,tvParent,R.color.color_33);
            }
            KJLoger.log(logTag,"position = "+parentPosition +"  playerState="+playerState);

            if (playerState==1){
                ImageLoader.load2(activity,R.mipmap.colunm_audio_parent_playing,imgBF);
            }else {
                ImageLoader.load2(activity,R.mipmap.column_audio_logo,imgBF);
            }

        } else {//一级目录 无音频
            // A group without its own audio still shows the play area when some child has audio.
            // Tapping it reaches onChildClicked, which returns at once because the group's audio
            // list is empty.
            if (hasPlayableChild(parentPosition)){//有能播放的子集 显示播放按钮
                MyUtil.setVisibilityIfChanged(layCXBF,View.VISIBLE);
            }else {
                MyUtil.setVisibilityIfChanged(layCXBF,View.GONE);
            }
            MyUtil.setTextColorRes(activity,tvParent,R.color.color_33);
            ImageLoader.load2(activity,R.mipmap.column_audio_logo,imgBF);
        }
        return convertView;
    }

    /**
     * Stops only when the player is playing, in STATUS_ERROR or in state 17, and clears the
     * notification flag so onPlayStart can show the notification again later.
     */
    private void stopPlayback() {
        if (MusicPlayer.getInstance().isPlaying() || MusicPlayer.getInstance().getState() == MusicPlayer.STATUS_ERROR || MusicPlayer.getInstance().getState() == 17) {
            MusicPlayer.getInstance().stopPlayback();
            MusicNotification.getInstance(AiFaApplication.getInstance()).notificationShown = false;
        }
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int parentPosition, int childPosition) {
        return false;
    }

    /**
     * Returns the first entity whose id matches the player's current audio id, or null.
     */
    private AudioEntity findPlayingEntity(List<AudioEntity> list) {
        for (AudioEntity a : list) {
            if (a.getId() == MusicPlayer.getInstance().getCurrentAudioId()) {
                return a;
            }
        }
        return null;
    }

    protected boolean containsPlayingEntity(List<AudioEntity> list) {
        for (AudioEntity a : list) {
            if (a.getId() == MusicPlayer.getInstance().getCurrentAudioId()) {
                return true;

            }
        }
        return false;
    }

    /**
     * Returns the index of the current audio in the list, or -1 for a null list or when it is not
     * there; playNext and playPrevious step from this index.
     */
    public int findPlayingIndex(List<AudioEntity> list) {
        return indexOfEntity(list, MusicPlayer.getInstance().getCurrentAudioId());
    }

    private int indexOfEntity(List<AudioEntity> list, long id) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;

    }

    private void sendCloseAudioBroadcast() {
        //发送通知关闭声音播放
        MyUtil.sendAppBroadcast(activity, new Intent("BC_CLOSE_AUDIO"));
    }

    /**
     * Acts only on the entry's first audio entity. Without network it continues only if that
     * audio's file is downloaded. Try-read access plays immediately; in isPlayingState the server
     * login check runs first and playback starts in its callback; otherwise nothing happens. imgBF
     * is null when called from playFirst or openCatalog, which makes playEntity seek to saved
     * progress.
     */
    private void onChildClicked(Catolog catolog, int parentPosition, int childPosition, final ImageView imgBF) {
        List<AudioEntity> audioList = catolog.getAudio();
        if (audioList==null||audioList.isEmpty()){
            return;
        }
        final AudioEntity entity = audioList.get(0);
        // findBookLabelEntity is true only for a downloaded file that exists on disk, which is the
        // one case allowed offline.
        if (!findBookLabelEntity(entity)) {
            if (!MyUtil.isNetworkAvailable(activity)) {
                MyUtil.showToast(activity, R.string.no_intnet_tips);
                return;
            }
        }
        // For a group row (childPosition NO_POSITION) the first row is group 0; for a child row it
        // is (0,0). Example: child (0,1) gives false, group 0 gives true.
        boolean isFirst= (childPosition== NO_POSITION?parentPosition==0:(parentPosition==0&&childPosition==0));
        if (((isTryReadState() && isFirst) || isTryReadActive())){
            playEntity(catolog,entity, imgBF,childPosition== NO_POSITION);
            // The cursor records where playback started so playNext and playPrevious continue from
            // this entry.
            parentPos=parentPosition;
            childPos=childPosition;
            KJLoger.log(logTag,"播放位置：playParentPos=" + parentPos+" playChildPos="+ childPos);
            if (expandListener !=null){
                // The group index and the child index are passed. For a group row the child index
                // is NO_POSITION.
                expandListener.onPlayRequested(parentPosition,childPosition);
            }
        }else if (isPlayingState()){
            // Login is checked asynchronously; cursor, playback, the listener call and the
            // recently-read report all happen only on success, using the positions captured at tap
            // time.
            HttpUtil.checkLoginState(activity, new HttpCallback(){
                @Override public void onSuccess(boolean success) {
                    super.onSuccess(success);
                    if (success){
                        parentPos =parentPosition;
                        childPos=childPosition;
                        KJLoger.log(logTag,"播放位置：playParentPos=" + parentPos+" playChildPos="+ childPos);
                        playEntity(catolog,entity, imgBF,childPosition== NO_POSITION);
                        if (expandListener !=null){
                            expandListener.onPlayRequested(parentPosition,childPosition);
                        }
                        refreshColumnInfo();
                    }
                }
            });
        }
    }

    public synchronized void resumeDialog(){
        if (audioDialog!=null&& audioDialog.isShowing()) {
            audioDialog.show();
        }
    }

    /**
     * Locates using a null id string without expanding or opening, so only the cursor may change.
     */
    public void refresh() {
        refreshAndLocate(false,false,false,false,null);
    }

    /**
     * 定位显示当前播放位置
     *
     * @param doExpand       是否展开
     * @param refreshCurrent 是否需要刷新当前播放id， [true:强制更新为当前播放id,false:不强制更新]
     * @param doOpen         是否直接打开界面
     */
    public void refreshAndLocate(boolean doExpand, boolean refreshCurrent, boolean playNow, boolean doOpen, String currentPlayId) {
        // The player's own id is used only when refreshCurrent is set and the player is playing;
        // otherwise the given string is converted to a long.
        if (refreshCurrent && MusicPlayer.getInstance().isPlaying()) {
            locatePlaying(doExpand, playNow, doOpen, MusicPlayer.getInstance().getCurrentAudioId());
        } else {
            locatePlaying(doExpand, playNow, doOpen, MyUtil.objectToLong(currentPlayId));
        }
    }

    /**
     * Scans groups from the top. A group with its own audio matches either by its id string or by
     * containing the audio id, and such a match ends the search. A group without audio scans its
     * children the same way; a child match ends that group's inner scan. If nothing matches, the
     * cursor keeps its old value.
     */
    private void locatePlaying(boolean doExpand, boolean playNow, final boolean doOpen, long id) {
        //从上往下找该id
        for (int i = 0; i < catalogs.size(); i++) {
            Catolog catalog = catalogs.get(i);
            if (catalog == null) continue;
            List<AudioEntity> audios = catalog.getAudio();
            if (!isAudioListEmpty(audios)) {
                //一级有音频
                if (catalog.getId().equals(String.valueOf(id))) {
                    parentPos = i;
                    childPos= NO_POSITION;
                    break;
                }
                int index = indexOfEntity(audios, id);
                if (index != NO_POSITION) {
                    parentPos = i;
                    childPos= NO_POSITION;
                    break;
                }
            } else {
                List<Catolog> child = catalog.getChild();
                if (isCatalogListEmpty(child)) continue;
                for (int j = 0; j < child.size(); j++) {
                    Catolog la = child.get(j);
                    if (la == null) continue;
                    List<AudioEntity> chid_audios = la.getAudio();
                    if (isAudioListEmpty(chid_audios)) continue;
                    if (la.getId().equals(String.valueOf(id))) {
                        parentPos = i;
                        childPos = j;
                        KJLoger.log(logTag,"赋值：找到需要滚动的位置：playParentPos=" + parentPos+" playChildPos="+ childPos);
                        break;
                    }
                    int index = indexOfEntity(chid_audios, id);
                    if (index != NO_POSITION) {
                        parentPos = i;
                        childPos=j;
                        KJLoger.log(logTag,"赋值：找到需要滚动的位置：playParentPos=" + parentPos+" playChildPos="+ childPos);
                        break;

                    }
                }
            }
        }
        KJLoger.log(logTag,"找到需要滚动的位置：playParentPos=" + parentPos+" playChildPos="+ childPos);
        if (!doExpand) return;
        if (expandListener !=null){
            // For a target other than group 0, group 0 is collapsed and the target expanded; for
            // target 0 nothing is toggled.
            if (parentPos !=0){
                expandListener.onGroupExpandChanged(0,false);
                expandListener.onGroupExpandChanged(parentPos,true);
            }
            // The 300 ms delay lets the expansion settle before opening or scrolling. The runnable
            // reads parentPos and childPos when it runs, so a cursor change made in between is
            // what gets used.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (doOpen) {
                        openPosition(parentPos, childPos);
                    }
                    expandListener.onPlayPositionChanged(parentPos, childPos);
                }
            },300);
        }
    }

    private boolean hasChildren(int parentPos) {
        return catalogs.get(parentPos).getChild() != null && !catalogs.get(parentPos).getChild().isEmpty();
    }

    /**
     * True when at least one non-null child has a non-empty audio list; null children are skipped.
     */
    private boolean hasPlayableChild(int parentPos) {
        List<Catolog> childList = catalogs.get(parentPos).getChild();
        if (childList == null || childList.isEmpty()) {
            return false;
        } else {
            for (Catolog each : childList) {
                if (each == null) continue;
                if (!isAudioListEmpty(each.getAudio())) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean isAudioListEmpty(List<AudioEntity> list) {
        return list == null || list.isEmpty();
    }

    private boolean isCatalogListEmpty(List<Catolog> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True only when the local database marks this audio id as downloaded with the value 14 (the
     * same value buildAudio sets as the track type) and a file exists at the path built from id
     * and URL. When it is not downloaded, fileExists gets a null path.
     */
    private boolean findBookLabelEntity(AudioEntity entity) {
        String targetPath;
        boolean isDownloaded = LocalDbHelper.isDownloadedById(DbManager.getInstance().getWritableDatabase(),String.valueOf(entity.getId()),14);
        targetPath = isDownloaded ? MyUtil.buildDownloadPath(String.valueOf(entity.getId()), entity.getUrl()) : null;
        return LocalDbHelper.fileExists(targetPath);
    }

    /**
     * A tap on a group that has children only toggles expansion. Any other entry gets a fresh
     * Material built from the entry and filled with the column's price, id, name and image, then
     * goes through the same access rules as onChildClicked. dialog is true only from openPosition.
     */
    private void openCatalog(final Catolog catolog, int parentPos, int childPos,boolean isExpand,final boolean dialog) {
        if (childPos ==-1&&hasChildren(parentPos)){
            KJLoger.log("debug","expand="+isExpand);
            if (expandListener !=null){
                expandListener.onGroupExpandChanged(parentPos,!isExpand);
            }
            return;
        }
        // Entries without an id cannot be opened.
        if (TextUtils.isEmpty(catolog.getId())) return;
        final Material material = new Material();
        material.setId(catolog.getId());
        material.setTitleCn(catolog.getTitle());
        material.setIsColumn(true);
        if (this.material!=null){
            material.setPrice(this.material.getPrice());
            material.setColumnId(this.material.getId());
            material.setColumName(this.material.getTitleCn());
            material.setImgUrl(this.material.getImgUrl());
        }

        KJLoger.log("debug"," 进行阅读 state="+playState);

        boolean isFirst= (childPos== NO_POSITION?parentPos==0:(parentPos==0&&childPos==0));
        if (((isTryReadState() && isFirst) || isTryReadActive())){
            KJLoger.log("debug"," 进行阅读 这里是试读  state="+playState);
            //试读
            if (this.material.cannotAccess()) {
                openDialog(catolog, parentPos, childPos);
                return;
            }
            // In dialog mode the try-read branch stops here and opens no screen.
            if (dialog){
                return;
            }
            List<AudioEntity> alist = catolog.getAudio();
            if (!isAudioListEmpty(alist)) {
                // Remembered so a later sync broadcast can resume this entry's first audio.
                currentAudio = buildAudio(alist.get(0), catolog);
            }

            material.setHtml(MyUtil.buildUrl(material.getId(),this.material.getId()));
            // The detail screen is started for a result with request code 303 and the try-read
            // flag set.
            activity.startActivityForResult(new Intent(activity, ActInfoDetail.class) .putExtra("model",material) .putExtra("id",material.getId()).putExtra("isTryRead",true),303);
        }else if (isPlayingState()){
            // Offline, the dialog opens only for an inaccessible column whose first audio is
            // downloaded; in every other offline case the tap is ignored.
            if (!MyUtil.requireLogin(activity)){
                return;
            }
            if (!MyUtil.isNetworkAvailable(activity)) {
                //判断本地有没音频文件
                if (this.material.cannotAccess() && findBookLabelEntity(catolog.getAudio().get(0))) {
                    openDialog(catolog, parentPos, childPos);
                }
                return;
            }
            // Runs everything else after the server confirms login; a failed check does nothing.
            HttpUtil.checkLoginState(activity,new HttpCallback(){
                @Override public void onPreStart() {
                    super.onPreStart();
                }

                @Override public void onSuccess(boolean success) {
                    super.onSuccess(success);
                    if (success) {
                        if (MyExpandableListViewAdapter.this.material.cannotAccess()) {
                            openDialog(catolog, parentPos, childPos);
                            return;
                        }
                        // In dialog mode the tap becomes a play request with no icon view, instead
                        // of opening the detail screen.
                        if (dialog){//播放弹框
                            onChildClicked(catolog,parentPos,childPos,null);
                            return;
                        }
                        // Sends the player's current position in seconds for this entry, as
                        // onPlayStart does.
                        HttpUtil.sendTypedRequest(material.getColumnId(), material.getId(),(MusicPlayer.getInstance().getCurrentPosition()/1000));
                        List<AudioEntity> alist = catolog.getAudio();
                        if (!isAudioListEmpty(alist)) {
                            currentAudio = buildAudio(alist.get(0), catolog);
                        }
                        KJLoger.log("debug"," 进行阅读");
                        material.setHtml(MyUtil.buildUrl(material.getId(),MyExpandableListViewAdapter.this.material.getId()));
                        activity.startActivity(new Intent(activity, ActInfoDetail.class) .putExtra("model", material) .putExtra("id", material !=null?material.getId():null) .putExtra("isColumn", true));
                    }
                }
            });
        }
    }

    /**
     * Try-read mode with allTryRead set opens every row, and handleNoMoreItems never blocks
     * navigation.
     */
    private boolean isTryReadActive() {
        return isTryReadState() && material != null && material.allTryRead();
    }

    /**
     * The dialog is created once and reused. Its callbacks update the play cursor before playNext
     * or playPrevious is called. While logged in with the account not lost, the login state is checked first.
     */
    private void openDialog(Catolog catolog, final int parentPosition, final int childPosition) {
        if (audioDialog == null) {
            audioDialog = new AudioPlayerDialog(activity, material, catalogs);
            // The callbacks keep the cursor in step with the dialog. Position changes are stored
            // and reported, next and previous store the dialog's position before stepping, and the
            // purchase and visibility events go to stateListener.
            audioDialog.setProgressCallback(new AudioPlayerDialog.PlayerCallback() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    if (stateListener !=null){
                        stateListener.onStateChanged(visible);
                    }
                }

                @Override
                public void onBuyClick() {
                    if (stateListener !=null){
                        stateListener.onStateReset();
                    }
                }

                @Override
                public void onPositionChanged(int parentPos, int childPos) {
                    MyExpandableListViewAdapter.this.parentPos = parentPos;
                    MyExpandableListViewAdapter.this.childPos = childPos;
                    refreshColumnInfo();
                }

                @Override
                public void onNextClick(final int playParent, final int playChild) {
                    if (AppConstants.loggedIn && !AppConstants.accountLost) {
                        //试听，需登录
                        HttpUtil.checkLoginState(activity, new HttpCallback() {
                            @Override
                            public void onSuccess(boolean success) {
                                super.onSuccess(success);
                                if (success) {
                                    if (playParent!=MyExpandableListViewAdapter.this.parentPos || playChild!=MyExpandableListViewAdapter.this.childPos){
                                        MyExpandableListViewAdapter.this.parentPos =playParent;
                                        MyExpandableListViewAdapter.this.childPos =playChild;
                                    }
                                    // force is true because the user asked for it; at a try-read
                                    // boundary handleNoMoreItems shows the purchase toast instead
                                    // of stopping.
                                    playNext(true);
                                }
                            }
                        });
                    } else {
                        if (playParent!=MyExpandableListViewAdapter.this.parentPos || playChild!= MyExpandableListViewAdapter.this.childPos){
                            MyExpandableListViewAdapter.this.parentPos =playParent;
                            MyExpandableListViewAdapter.this.childPos = playChild;
                        }
                        playNext(true);
                    }
                }
                @Override
                public void onPrevClick(final int playParent, final int playChild) {
                    if (AppConstants.loggedIn && !AppConstants.accountLost) {
                        //试听，需登录
                        HttpUtil.checkLoginState(activity, new HttpCallback() {
                            @Override
                            public void onSuccess(boolean success) {
                                super.onSuccess(success);
                                if (success) {
                                    if (playParent!=MyExpandableListViewAdapter.this.parentPos || playChild!= MyExpandableListViewAdapter.this.childPos){
                                        MyExpandableListViewAdapter.this.parentPos =playParent;
                                        MyExpandableListViewAdapter.this.childPos = playChild;
                                    }
                                    playPrevious(true);
                                }
                            }
                        });
                    } else {
                        if (playParent!=MyExpandableListViewAdapter.this.parentPos || playChild!= MyExpandableListViewAdapter.this.childPos){
                            MyExpandableListViewAdapter.this.parentPos =playParent;
                            MyExpandableListViewAdapter.this.childPos = playChild;
                        }
                        playPrevious(true);
                    }
                }

                @Override
                public void onPlayingChanged(boolean playing){
                    // Only a change to playing restarts the player; a change to not playing is not
                    // acted on here.
                    if (playing){//播放中
                        MusicPlayer.getInstance().startPlayback();
                    }
                }
            });
        }
        List<AudioEntity> alist = catolog.getAudio();
        if (!isAudioListEmpty(alist)) {//有音频，传播放音频目录
            Audio audio = buildAudio(alist.get(0), catolog);
            // The played-item ordinal comes from the stored cursor fields, not from the positions
            // passed in, so the cursor should already point at this entry.
            audioDialog.bindData(audio, catolog, catalogs.get(parentPosition), parentPosition, childPosition,countPlayedItems(),false,playState);
        }
        // An already visible dialog is only rebound, not shown again.
        if (audioDialog.isShowing()) return;
        audioDialog.show();
    }

    /**
     * Gives the 1-based ordinal of the cursor among audio-bearing entries in list order. Each
     * earlier group counts 1 if it has its own audio, otherwise the number of its children with
     * audio. The cursor's group counts its children up to childPos. Example: G0 has audio, G1 has
     * children C0 (audio), C1 (none), C2 (audio); cursor (1,2) gives 1 + 1 + 1 = 3.
     */
    public int countPlayedItems() {
        int flag = 0;//标记
        for (int i = 0; i <= parentPos; i++) {
            Catolog parent = catalogs.get(i);
            if (parent == null) continue;
            if (hasAudio(parent)) {//自身有音频
                flag++;
                continue;
            }

            List<Catolog> child = parent.getChild();
            //没有子目录
            if(isCatalogListEmpty(child)){
                continue;
            }

            //有子目录
            if (i == parentPos) {//选中播放的目录
                // With childPos NO_POSITION this loop runs zero times, so a group cursor on a
                // group without its own audio adds nothing.
                for (int childPos = 0; childPos <= this.childPos; childPos++) {
                    Catolog light = child.get(childPos);
                    if (light == null) continue;
                    if (hasAudio(light)) {
                        flag++;
                    }
                }
            } else {
                for (Catolog light : child) {
                    if (light == null) continue;
                    if (hasAudio(light)) {
                        flag++;
                    }
                }
            }
        }
        KJLoger.log(logTag, "：获取真正正在播放的位置=" + flag);

        return flag;
    }

    private boolean hasAudio(Catolog catolog) {
        if (catolog==null) return false;
        List<AudioEntity> audios = catolog.getAudio();
        return !(audios == null || audios.isEmpty());
    }

    /**
     * Builds a player track of type 14 that carries the column material's id and image as model
     * and face. The catalog id goes into PID, which the row renderers compare with
     * MusicPlayer.getParentId(). lastAudioId is updated as a side effect.
     */
    private Audio buildAudio(AudioEntity audio, Catolog catolog) {
        Audio track = new Audio();
        track.setId(audio.getId());
        track.setType(14);
        track.setLength(audio.getDuration());
        track.setName(catolog.getTitle());
        track.setAudioName(audio.getTitle());
        track.setModelId(material.getId());
        track.setFaceUrl(material.getImgUrl());
        // The raw audio URL goes through MyUtil.encodeUrl before it is handed to the player.
        String fileUrl = MyUtil.encodeUrl(audio.getUrl());
        track.setFileUrl(fileUrl);
        track.setPID(catolog.getId());
        lastAudioId = audio.getId();
        KJLoger.log(logTag, "目录标题:" + catolog.getTitle() + " 音频标题：" + audio.getTitle());
        return track;
    }

    /**
     * Toggles playback for one entry. If the entity is already the player's current track (same
     * model id, parent id and audio id), state 2, 3, 6 or 17 replays it and state 1 pauses; other
     * states do nothing. Any other entity is loaded as a new track.
     */
    public void playEntity(final Catolog catolog,final AudioEntity entity, final ImageView imgBF,boolean isParent) {
        // An entity without a URL is ignored before anything is built or sent.
        if (entity.getUrl() == null) return;
        // The listener is added again in case it was removed, so completion still drives playNext.
        if (!MusicPlayer.getInstance().containsListener(playCallback)) {
            MusicPlayer.getInstance().addListener(playCallback);
        }
        KJLoger.log(logTag, "点击的id = " + entity.getId() + " url=" + entity.getUrl());

        Audio audio = buildAudio(entity, catolog);

        int playerState=NO_POSITION;

        // Same three-part match as the row renderers, but the audio id is compared directly
        // instead of searching the entry's list.
        if (material.getId().equals(MusicPlayer.getInstance().getCurrentAudio()==null?"":MusicPlayer.getInstance().getCurrentAudio().getModelId()) && catolog.getId().equals(MusicPlayer.getInstance().getParentId()) && audio.getId()==MusicPlayer.getInstance().getCurrentAudioId()) {
            playerState = MusicPlayer.getInstance().getState();
        }
        KJLoger.log(logTag,"playerState = "+playerState);

        if (playerState!=NO_POSITION){
            switch (playerState){
                case 2:
                case 3:
                case 6:
                case 17:
                    KJLoger.log(logTag,"---执行播放--");
                    sendCloseAudioBroadcast();
                    MusicPlayer.getInstance().playAudio(audio);
                    MusicPlayer.getInstance().loadMaterial(material,catalogs,playState);
                    ImageLoader.load2(activity,isParent?R.mipmap.colunm_audio_parent_playing:R.mipmap.column_child_playing,imgBF);
                    KJLoger.log(logTag,"刷新数据");
                    break;
                case 1://播放中
                    KJLoger.log(logTag,"---执行暂停--");
                    MusicPlayer.getInstance().pausePlayback();
                    if (imgBF!=null){
                        imgBF.setImageResource(isParent?R.mipmap.column_audio_logo:R.mipmap.colun_audio_pause);
                    }
                    break;
            }
        }else {
            sendCloseAudioBroadcast();
            // The speed goes back to 1.0 only when the previous track was of a different type or
            // belonged to another material, so a speed set within this column carries over.
            if (MusicPlayer.getInstance().getCurrentAudio() != null && (MusicPlayer.getInstance().getCurrentAudio().getType() != 14 || !MusicPlayer.getInstance().getCurrentAudio().getModelId().equals(material.getId()))) {
                MusicPlayer.getInstance().setSpeed(1.0f);
            }
            if (imgBF == null) {
                // Applies only to calls without an icon view. Saved progress is in milliseconds
                // and is converted to seconds, for example 125000 becomes 125, and it is applied
                // only when positive.
                int playPosition = LocalDbHelper.getColumnReadProgress(DbManager.getInstance().getWritableDatabase(),material.getColumnId(), catolog.getId()) / 1000;//毫秒转换为秒给播放器
                if (playPosition > 0) {
                    MusicPlayer.getInstance().seekLater(playPosition);
                }
            }

            // The new track is loaded before the rows are redrawn and the material and catalog
            // list are handed to the player.
            MusicPlayer.getInstance().switchAudio(audio);//加载播放列表
            notifyDataSetChanged();
            MusicPlayer.getInstance().loadMaterial(material,catalogs,playState);
            ImageLoader.load2(activity,isParent?R.mipmap.colunm_audio_parent_playing:R.mipmap.column_child_playing,imgBF);
            KJLoger.log(logTag,"刷新数据");
        }
    }

    /**
     * Starts from group 0, or from its first child when it has children, and goes through
     * onChildClicked, so the access and network rules still apply. catalogs must not be empty.
     */
    public void playFirst() {
        parentPos =0;
        Catolog catolog = catalogs.get(0);
        if (MyUtil.isNotEmpty(catolog.getChild())){
            childPos = 0;
            catolog = catolog.getChild().get(childPos);
        }else {
            childPos = NO_POSITION;
        }
        onChildClicked(catolog, parentPos, childPos, null);
    }

    /**
     * 播放上一个
     * @param force
     */
    private void playPrevious(boolean force) {
        KJLoger.log(logTag,"播放下一首 当前父位置：playParentPos=" + parentPos+" playChildPos="+ childPos);

        AudioEntity entity;
        Catolog catolog=null;
        // Two cases follow the cursor. Inside a list it steps to index - 1. At index 0, or when
        // the current audio is not in the list, it moves to the previous group, wrapping from 0 to
        // the last. There it takes the group's own first audio, or its last child's first audio
        // and expands the group. Example: 3 groups, cursor (0, index 0) moves to group 2.
        if (childPos == NO_POSITION) {
            List<AudioEntity> entities = catalogs.get(parentPos).getAudio();//查看当前正在播放条目
            int index = findPlayingIndex(entities);//当前正在播放的音频
            if (index != NO_POSITION) {
                //找到播放位置
                if (index == 0) {//播放条目为0，找上一个对象
                    // In try-read mode without allTryRead, crossing to another entry is refused;
                    // see handleNoMoreItems.
                    if (handleNoMoreItems(force)) return;
                    parentPos = (parentPos == 0? catalogs.size() -1: parentPos - 1);
                    List<AudioEntity> audios = catalogs.get(parentPos).getAudio();
                    if (!isAudioListEmpty(audios)) {
                        entity = audios.get(0);
                        childPos = NO_POSITION;
                    } else {
                        KJLoger.log(logTag,"父级为空，则播放子集");
                        List<Catolog> child = catalogs.get(parentPos).getChild();
                        if (!isCatalogListEmpty(child)) {
                            childPos = (child).size() - 1;
                            if (expandListener!=null){
                                expandListener.onGroupExpandChanged(parentPos,true);
                            }
                            List<AudioEntity> cAudios = child.get(childPos).getAudio();
                            entity = isAudioListEmpty(cAudios) ? null : cAudios.get(0);
                        } else {
                            entity = null;
                        }
                    }
                } else {
                    entity = entities.get(index - 1);
                }
            } else {
                KJLoger.log(logTag,"一级目录没找到播放位置，寻找上一个位置");
                if (handleNoMoreItems(force)) return;
                parentPos = (parentPos == 0? catalogs.size() -1: parentPos - 1);
                List<AudioEntity> audios = catalogs.get(parentPos).getAudio();
                if (!isAudioListEmpty(audios)) {
                    childPos =NO_POSITION;
                    entity = audios.get(0);
                } else {
                    List<Catolog> child = catalogs.get(parentPos).getChild();
                    if (!isCatalogListEmpty(child)) {
                        childPos = (child).size() - 1;
                        if (expandListener!=null){
                            expandListener.onGroupExpandChanged(parentPos,true);
                        }
                        List<AudioEntity> cEntities = child.get(childPos).getAudio();
                        entity = isAudioListEmpty(cEntities) ? null : cEntities.get(0);
                    } else {
                        entity = null;
                    }
                }
            }
        } else {
            //二级有音频
            List<Catolog> childList;
            // The child branch falls back to empty lists so a missing group or child makes the
            // index lookup return -1 instead of reading null.
            if (catalogs.get(parentPos) != null) {
                childList = catalogs.get(parentPos).getChild();
            } else {
                childList = new ArrayList<>();
            }
            if (isCatalogListEmpty(childList)) {
                return;
            }
            List<AudioEntity> alist;
            if (childList.get(childPos) != null) {
                alist = childList.get(childPos).getAudio();
            } else {
                alist = new ArrayList<>();
            }
            int index = findPlayingIndex(alist);//当前正在播放的音频
            if (index != NO_POSITION) {
                //找到播放位置
                if (index == 0) {//播放条目为0，找上一个对象
                    if (handleNoMoreItems(force)) return;
                    if (childPos != 0) {//子级大于0
                        // The pre-decrement moves childPos before reading, so if the previous
                        // child has no audio the method returns with the cursor already on that
                        // child.
                        List<AudioEntity> audios = childList.get(--childPos).getAudio();
                        if (isAudioListEmpty(audios)) {
                            return;
                        }
                        entity = audios.get(0);//上一个播放音频
                    } else {//子级小于等于0，找主级
                        // At the first child, the cursor leaves the group and goes to the previous
                        // group in the same way as the group branch.
                        parentPos = (parentPos == 0? catalogs.size() -1: parentPos - 1);
                        List<AudioEntity> parentAudios = catalogs.get(parentPos).getAudio();
                        if (!isAudioListEmpty(parentAudios)) {
                            childPos=NO_POSITION;
                            entity = parentAudios.get(0);
                        } else {
                            List<Catolog> child = catalogs.get(parentPos).getChild();
                            if (!isCatalogListEmpty(child)) {
                                childPos = (child).size() - 1;
                                if (expandListener!=null){
                                    expandListener.onGroupExpandChanged(parentPos,true);
                                }
                                List<AudioEntity> cAudios = child.get(childPos).getAudio();
                                entity = isAudioListEmpty(cAudios) ? null : cAudios.get(0);
                            } else {
                                entity = null;
                            }
                        }
                    }
                } else {
                    entity = alist.get(index - 1);
                }
            } else {
                if (handleNoMoreItems(force)) return;
                KJLoger.log(logTag,"二级目录没找到播放位置，寻找上一个位置");
                if (childPos != 0) {
                    List<AudioEntity> audios = childList.get(--childPos).getAudio();//上一个
                    if (isAudioListEmpty(audios)) {
                        return;
                    }
                    entity = audios.get(0);//获取对象
                } else {//不存在上一个子集，直接处理主级
                    if (handleNoMoreItems(force)) return;
                    parentPos = (parentPos == 0? catalogs.size() -1: parentPos - 1);
                    List<AudioEntity> parentAudios = catalogs.get(parentPos).getAudio();
                    if (!isAudioListEmpty(parentAudios)) {
                        childPos =NO_POSITION;
                        entity = parentAudios.get(0);
                    } else {
                        List<Catolog> child = catalogs.get(parentPos).getChild();
                        if (!isCatalogListEmpty(child)) {
                            childPos = (child).size() - 1;
                            if (expandListener!=null){
                                expandListener.onGroupExpandChanged(parentPos,true);
                            }
                            List<AudioEntity> cAudios = child.get(childPos).getAudio();
                            entity = isAudioListEmpty(cAudios) ? null : cAudios.get(0);
                        } else {
                            entity = null;
                        }
                    }
                }
            }
        }


        // Commits the move: it stops the player, resolves the entry (the group itself when
        // childPos is NO_POSITION), sets state 6, updates a visible dialog before and after
        // switchAudio, and reports the new cursor.
        if (entity != null) {
            MusicPlayer.getInstance().stopPlayback();
            KJLoger.log(logTag,"播放上一个pPosition = "+ parentPos+" childPosition = "+ childPos);
            catolog=childPos==NO_POSITION? catalogs.get(parentPos): (catalogs.get(parentPos)!=null && catalogs.get(parentPos).getChild()!=null && childPos<catalogs.get(parentPos).getChild().size()? catalogs.get(parentPos).getChild().get(childPos):null);
            Audio audio = buildAudio(entity, catolog);
            MusicPlayer.getInstance().setState(6);
            if (audioDialog != null && audioDialog.isShowing()) {
                audioDialog.setAudio(audio);
            }
            MusicPlayer.getInstance().switchAudio(audio);
            if (audioDialog != null && audioDialog.isShowing()) {
                // The next-to-last argument is false here and true in playNext, so the dialog can
                // tell the two directions apart.
                audioDialog.bindData(audio, catolog,catalogs.get(parentPos),parentPos, childPos,countPlayedItems(),false,playState);
            }

            if (expandListener!=null){
                expandListener.onPlayPositionChanged(parentPos, childPos);
            }
        }
    }


    /**
     * 播放下一个
     * @param force
     */
    private void playNext(boolean force) {
        KJLoger.log(logTag,"播放下一首 当前父位置：playParentPos=" + parentPos+" playChildPos="+ childPos);
        KJLoger.log(logTag,"是否为试读："+ isTryReadState());
        AudioEntity entity;
        Catolog catolog=null;
        // Mirrors playPrevious going forward. It steps to index + 1 inside a list. After the last
        // entity, or when the current audio is not found, it moves to the next child or next
        // group, wrapping from the last group to 0. There it takes the group's own first audio, or
        // its first child's first audio and expands the group. Example: 4 groups, cursor (3, last)
        // moves to group 0.
        if (childPos == NO_POSITION) {
            List<AudioEntity> entities = catalogs.get(parentPos).getAudio();//查看当前正在播放条目
            int index = findPlayingIndex(entities);//当前正在播放的音频
            if (index != NO_POSITION) {
                //父级找到播放位置
                if (index + 1 == entities.size()) {//播放条目为最后一条
                    if (handleNoMoreItems(force)) return;
                    if (parentPos + 1 == catalogs.size()) {
                        parentPos = 0;
                    } else {
                        parentPos++;
                    }
                    List<AudioEntity> audios = catalogs.get(parentPos).getAudio();//下一个
                    if (!isAudioListEmpty(audios)) {
                        childPos =NO_POSITION;
                        entity = audios.get(0);//获取对象
                    } else {
                        KJLoger.log(logTag,"父级为空，则播放子集");
                        childPos = 0;
                        List<Catolog> child = catalogs.get(parentPos).getChild();
                        if (!isCatalogListEmpty(child)) {
                            if (expandListener!=null){
                                expandListener.onGroupExpandChanged(parentPos,true);
                            }
                            List<AudioEntity> cAudios = child.get(childPos).getAudio();
                            entity = isAudioListEmpty(cAudios) ? null : cAudios.get(0);
                        } else {
                            entity = null;
                        }
                    }
                } else {
                    entity = entities.get(index + 1);
                }
            } else {
                if (handleNoMoreItems(force)) return;
                KJLoger.log(logTag,"一级目录没找到播放位置，寻找下一个位置");
                if (parentPos + 1 == catalogs.size()) {
                    if (handleNoMoreItems(force)) return;
                    parentPos = 0;
                } else {
                    parentPos = ++parentPos;
                }
                List<AudioEntity> audios = catalogs.get(parentPos).getAudio();
                if (!isAudioListEmpty(audios)) {//一级为音频
                    childPos = NO_POSITION;
                    entity = audios.get(0);
                } else {
                    childPos = 0;
                    List<Catolog> child = catalogs.get(parentPos).getChild();
                    if (!isCatalogListEmpty(child)) {
                        if (expandListener!=null){
                            expandListener.onGroupExpandChanged(parentPos,true);
                        }
                        List<AudioEntity> cAudios = child.get(childPos).getAudio();
                        entity = isAudioListEmpty(cAudios) ? null : cAudios.get(0);
                    } else {
                        entity = null;
                    }
                }
            }
        } else {
            //二级有音频
            List<Catolog> childList;
            // Out-of-range cursor values give empty lists, so the lookup below finds nothing and
            // the not-found path moves on instead of indexing past the end.
            if (parentPos > catalogs.size() - 1) {//父级集数量
                childList = new ArrayList<>();
            } else {
                childList = catalogs.get(parentPos).getChild();
            }
            List<AudioEntity> alist;
            if (childList == null || childPos > childList.size() - 1) {//子集中，子集数量
                alist = new ArrayList<>();
            } else {
                alist = childList.get(childPos).getAudio();
            }
            KJLoger.log(logTag,"childList.size =" + (childList == null ? null : childList.size()));
            int index = findPlayingIndex(alist);//当前正在播放的音频
            if (index != NO_POSITION) {
                //找到播放位置
                if (index + 1 == alist.size()) {//播放条目为最后一条
                    if (handleNoMoreItems(force)) return;
                    // Moves to the next sibling while one exists; the pre-increment moves childPos
                    // even when that sibling has no audio and the method returns.
                    if ((childPos + 1) != (childList.size())) {//子级不是最后一个
                        List<AudioEntity> audios = childList.get(++childPos).getAudio();//下一个
                        if (isAudioListEmpty(audios)) {
                            return;
                        }
                        entity = audios.get(0);//获取对象
                    } else {//子级大于等于，找主级
                        if (parentPos + 1 == catalogs.size()) {
                            parentPos = 0;
                        } else {
                            parentPos = ++parentPos;
                        }
                        List<AudioEntity> parentAudios = catalogs.get(parentPos).getAudio();
                        if (!isAudioListEmpty(parentAudios)) {
                            childPos = NO_POSITION;
                            entity = parentAudios.get(0);
                        } else {
                            childPos = 0;
                            List<Catolog> child = catalogs.get(this.parentPos).getChild();
                            if (!isCatalogListEmpty(child)) {
                                if (expandListener!=null){
                                    expandListener.onGroupExpandChanged(parentPos,true);
                                }
                                List<AudioEntity> cAudios = child.get(childPos).getAudio();
                                entity = isAudioListEmpty(cAudios) ? null : cAudios.get(0);
                            } else {
                                entity = null;
                            }
                        }
                    }
                } else {
                    entity = alist.get(index + 1);
                }
            } else {
                KJLoger.log(logTag,"二级目录没找到播放位置，寻找下一个位置");
                if (handleNoMoreItems(force)) return;
                // A group with no children cannot be stepped through here; the method returns with
                // the cursor unchanged.
                if (isCatalogListEmpty(childList)) {
                    return;
                }
                if ((childPos + 1) != (childList.size())) {//子级不是最后一个
                    List<AudioEntity> audios = childList.get(++childPos).getAudio();//下一个
                    if (isAudioListEmpty(audios)) {
                        return;
                    }
                    entity = audios.get(0);//获取对象
                } else {
                    if (handleNoMoreItems(force)) return;
                    //子目录的最后一个
                    if (parentPos + 1 == catalogs.size()) {
                        parentPos = 0;
                    } else {
                        parentPos = ++parentPos;
                    }
                    List<AudioEntity> audios = catalogs.get(parentPos).getAudio();
                    if (!isAudioListEmpty(audios)) {//一级为音频
                        childPos = NO_POSITION;
                        entity = audios.get(0);
                    } else {
                        childPos = 0;
                        List<Catolog> child = catalogs.get(parentPos).getChild();
                        if (!isCatalogListEmpty(child)) {
                            if (expandListener!=null){
                                expandListener.onGroupExpandChanged(parentPos,true);
                            }
                            List<AudioEntity> cAudios = child.get(childPos).getAudio();
                            entity = isAudioListEmpty(cAudios) ? null : cAudios.get(0);
                        } else {
                            entity = null;
                        }
                    }
                }
            }
        }

        // Same commit as in playPrevious, binding the dialog with true to mark the forward
        // direction.
        if (entity != null) {

            MusicPlayer.getInstance().stopPlayback();
            KJLoger.log(logTag,"播放下一个pPosition = "+ parentPos+" childPosition = "+ childPos);
            catolog=childPos==NO_POSITION? catalogs.get(parentPos): (catalogs.get(parentPos)!=null && catalogs.get(parentPos).getChild()!=null && childPos<catalogs.get(parentPos).getChild().size()? catalogs.get(parentPos).getChild().get(childPos):null);
            Audio audio = buildAudio(entity, catolog);
            MusicPlayer.getInstance().setState(6);
            if (audioDialog != null && audioDialog.isShowing()) {
                audioDialog.setAudio(audio);
            }
            MusicPlayer.getInstance().switchAudio(audio);//加载下一个音频
            if (audioDialog != null && audioDialog.isShowing()) {
                audioDialog.bindData(audio, catolog, catalogs.get(parentPos), parentPos, childPos,countPlayedItems(),true,playState);
            }
            if (expandListener!=null){
                expandListener.onPlayPositionChanged(parentPos, childPos);
            }
        }

    }

    /**
     * Reports the column as recently read, passing its id as text with the fixed value 3 and no
     * callback.
     */
    private void refreshColumnInfo() {
        HttpUtil.sendRecentlyRead(""+material.getColumnId(), 3,null);
    }

    /**
     * Returns true only in try-read mode without allTryRead, and the caller then stops navigating.
     * Before returning it either stops playback or shows the purchase toast, depending on force.
     */
    private boolean handleNoMoreItems(boolean force) {
        if (isTryReadActive()) {
            return false;
        } else if (isTryReadState()) {
            showBuyTips(force);
            return true;
        } else {
            return false;
        }
    }
    private boolean isTryReadState() {
        return playState ==5;
    }

    private void loadIcon(final ImageView imgBF,Object res) {
        ImageLoader.load2(activity,res,imgBF);
    }

    private boolean isPlayingState() {
        return playState ==2;
    }

    /**
     * An automatic advance (force false) stops playback at the boundary; a user-requested step
     * (force true) only shows a centered purchase prompt and leaves the player as it was.
     */
    private void showBuyTips(boolean force) {
        if (!force) {
            stopPlayback();
            return;
        }
        MyUtil.showToastCenter(activity, "购买后才可学习剩余内容哦");
    }

    /**
     * Opens in dialog mode the group, or its child at childPos when childPos is not -1 and the
     * group has children. openCatalog then plays instead of opening a detail screen.
     */
    public void openPosition(int parentPos, int childPos) {
        Catolog catolog = catalogs.get(parentPos);
        catolog = childPos ==-1||!MyUtil.isNotEmpty(catolog.getChild()) ? catolog : catolog.getChild().get(childPos);
        openCatalog(catolog,parentPos,childPos,false,true);
    }

    /**
     * Needs material from setData. The player gets the material id, and trial limits are turned on
     * only in try-read mode with allTryRead, together with the material's trial time. A visible
     * dialog is switched to the new mode, and rows are redrawn so locks and colours follow it.
     */
    public void setState(int state) {
        playState =state;
        KJLoger.log("debug"," setState state = "+playState);
        MusicPlayer.getInstance().setModelId(material.getId());
        MusicPlayer.getInstance().setTrialConfig(isTryReadState() && material.allTryRead(),material.getTrialTime());
        if (audioDialog!=null){
            audioDialog.setPlayMode(playState);
            if (isPlayingState()) {
                audioDialog.setTryReadVisible(false);
            }
        }
        notifyDataSetChanged();
    }

    public void refreshDialogState() {
        if (audioDialog == null) {
            return;
        }
        audioDialog.setTryReadVisible(false);
    }

    /**
     * Handles player actions sent by broadcast: 11 and 12 step with force true, and 26 applies a
     * progress sync given as JSON. The sync is applied only when currentAudio is set, the time is
     * positive and clickState is true.
     */
    class PlayActionReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "action_audio_player_act_to_service":
                    int action = intent.getIntExtra("play_action", 0);
                    switch (action) {
                        case 11://下一首
                            playNext(true);
                            break;
                        case 12://上一首
                            playPrevious(true);
                            break;
                        case 26://同步播放进度
                            String audioStr = intent.getStringExtra("audioStr");
                            KJLoger.log(logTag,"audioStr = "+audioStr);
                            if (!TextUtils.isEmpty(audioStr) && currentAudio!=null) {
                                AudioSyncInfo audioSyncInfo = new Gson().fromJson(audioStr,AudioSyncInfo.class);
                                if (audioSyncInfo == null) return;
                                if (audioSyncInfo.getCurrentTime()>0 && audioSyncInfo.isClickState()){
                                    // The same track means currentAudio's parent id and audio id
                                    // match the player's. It is then seeked only while the player
                                    // is in state 2.
                                    if (TextUtils.equals(currentAudio.getPID(), MusicPlayer.getInstance().getParentId()) && currentAudio.getId()==MusicPlayer.getInstance().getCurrentAudioId()) {//相同播放
                                        if (MusicPlayer.getInstance().getState()==2){
                                            // seekWhenReady takes milliseconds, and the cast
                                            // applies before the multiplication, so a time of 12.7
                                            // seconds becomes 12000.
                                            MusicPlayer.getInstance().seekWhenReady((int) audioSyncInfo.getCurrentTime() * 1000);
                                            // Rates below 1 are ignored and the current speed
                                            // stays.
                                            if (audioSyncInfo.getPlaybackRate()>=1){
                                                MusicPlayer.getInstance().setSpeed(audioSyncInfo.getPlaybackRate());
                                            }
                                            if (!audioSyncInfo.isPaused()) {
                                                MusicPlayer.getInstance().startPlayback();
                                            }
                                            MusicPlayer.getInstance().loadMaterial(material,catalogs,playState);
                                        }
                                    } else {
                                        KJLoger.log(logTag, "新播放，且条转播放位置 = "+ audioStr);
                                        // For a different track seekLater receives the time in
                                        // seconds, the same unit playEntity uses for saved
                                        // progress.
                                        MusicPlayer.getInstance().seekLater((int) audioSyncInfo.getCurrentTime());
                                        if (audioSyncInfo.getPlaybackRate()>=1){
                                            MusicPlayer.getInstance().setSpeed(audioSyncInfo.getPlaybackRate());
                                        }
                                        if (!audioSyncInfo.isPaused()){//没暂停，直接播放
                                            playListener.onPlayLoading(currentAudio);
                                            MusicPlayer.getInstance().switchAudio(currentAudio);
                                        }else {
                                            // A paused sync loads the track as current and sets
                                            // state 2 with play-when-ready off, so nothing starts
                                            // playing.
                                            MusicPlayer.getInstance().setCurrentAudio(currentAudio);
                                            MusicPlayer.getInstance().setState(2);
                                            MusicPlayer.getInstance().setPlayWhenReady(false);
                                        }
                                        MusicPlayer.getInstance().loadMaterial(material,catalogs,playState);
                                        notifyDataSetChanged();
                                    }
                                    // Re-locates the cursor and turns progress updates back on
                                    // after either sync path.
                                    refresh();
                                    MusicPlayer.getInstance().setProgressEnabled(true);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The adapter never expands groups or scrolls itself; the owner applies these requests.
     * onPlayPositionChanged follows locatePlaying and every step made by playNext or playPrevious.
     */
    public interface ExpandListener {
        void onGroupExpandChanged(int groupPosition,boolean expand);
        void onPlayRequested(int groupPosition,int childPosition);
        void onPlayPositionChanged(int groupPosition,int childPosition);
    }
    /**
     * onStateChanged carries the player dialog's visibility and onStateReset follows its purchase
     * button.
     */
    public interface StateListener {
        void onStateReset();
        void onStateChanged(boolean isShowing);
    }
}
