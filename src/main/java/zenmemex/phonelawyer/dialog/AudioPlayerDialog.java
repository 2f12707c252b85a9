/*
 * A bottom-anchored dialog that shows and controls playback of one audio item from a course
 * catalog through the shared MusicPlayer singleton. bindData stores the audio, its catalog entries
 * and indices, then applyData compares them with what the player holds, turns saved column
 * progress into a pending seek and calls togglePlay, which switches, resumes or pauses the player.
 * Player events come back through playerListener, progressListener and speedListener, which
 * refresh the play icon, time texts, seek bar and speed label; the seek bar's own listener turns
 * drags into immediate or deferred seeks. The column title is split into lines for LrcView and
 * scrolled by a Handler task every three seconds. Moving to other items and buying are handed to a
 * PlayerCallback.
 */
package zenmemex.phonelawyer.dialog;

import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.bumptech.glide.Glide;

import app.data.DbManager;
import app.data.LocalDbHelper;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.Lrc;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.customviews.Catolog;
import zenmemex.phonelawyer.customviews.LrcView;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SDAdaptiveTextView;
import zenmemex.phonelawyer.customviews.bubble.BubbleTextView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import fg.AudioPlayListener;
import fg.PlayProgressListener;
import fg.SpeedListener;

import app.util2.NavUtil;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * The dialog is its own click listener: bindViews registers it on the close, step, play, speed,
 * list and buy views, and onClick dispatches on the view id.
 */
public class AudioPlayerDialog extends Dialog implements View.OnClickListener {
    private final String logTag = "--AudioPlayerDialog--";

    private View tryReadLay, tryReadEndLay,
            titleNote, bottomMenuLay;//bottom_menuLay
    private View closeArea;

    private ImageView prevButton,//prebutton
            playButton,
            nextButton,
            photoImage,
            arrowSelect;

    private TextView buyCourse, pressNum,
            totalTimeText,
            currentTimeText,
            speedText;
    private SDAdaptiveTextView titleText;
    private TextView audioTitle;
    private SeekBar progressBar;

    private Audio audio; //音频信息
    private Activity activity; //所在的Activity
    private Catolog catalogItem;
    /**
     * Top-level catalog entries; groupIndex indexes this list and childIndex indexes the child
     * list of that group. The first constructor replaces it with its argument.
     */
    private List<Catolog> catalogList = new ArrayList<>();
    private List<Lrc> lrcList = new ArrayList<>();
    private int groupIndex;
    private int childIndex;
    /**
     * Last state read from MusicPlayer for this dialog's audio, or -1 when the player holds a
     * different audio; refreshPlayerState and applyData write it.
     */
    private int playerState = 0;
    /**
     * A value of 2 is the mode tested by isSpecialMode; the value is also handed to
     * MusicPlayer.loadMaterial.
     */
    private int playMode;//播放模式
    /**
     * Count of audio-bearing catalog entries, computed lazily by updatePlayingCount while it is
     * still 0.
     */
    private int audioCount;
    private int currentProgress; //当前进度

    private int maxProgress; //总进度
    private boolean timeVisible;
    /**
     * Y positions recorded by coverTouchListener, compared on release to detect a downward swipe.
     */
    private float downY;
    private boolean seeking; //正在Seek，即拖动进度

    private PlayerCallback playerCallback;
    private BubbleTextView bubbleText;
    private MyProgressDialog waitProgress;
    private Material material;
    private View tryReadPercent;
    private LrcView lrcView;
    private TextView tryReadTime;
    private Catolog columnCatalog; //专栏目录
    private float moveY;

    /**
     * Seek target kept until togglePlay passes it to MusicPlayer.seekLater; waitingSeek says
     * whether one is pending.
     */
    private int waitSeekProgress; //等待seek到的进度
    private boolean waitingSeek;
    private boolean seekPending;

    /**
     * Dismisses the dialog when a gesture on the cover image or dim background ends more than 25
     * pixels below where it started. Returning true makes both views consume every event.
     */
    private View.OnTouchListener coverTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float curY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    KJLoger.log(logTag, "总 MotionEvent.ACTION_DOWN");
                    //获取 点击按下的 Y坐标值
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    curY = event.getY();
                    moveY = curY;
                    break;
                case MotionEvent.ACTION_UP:

                    // Example: downY 100 and a last moveY of 140 give +40, which is over 25, so
                    // the dialog closes; a 20-pixel drag down does nothing.
                    if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                        KJLoger.log("--debug--", "向下滑动");
                        dismiss();
                    } else if (moveY - downY < 0) {
                        // "向上滑动"
                        Math.abs(moveY - downY);
                    }

                    break;
            }
            return true;
        }
    };

    private boolean longPressed = false;
    /**
     * While the title's overflow note is visible, pressing the title shows the full title in
     * bubbleText until the finger lifts. Returning false lets the views still receive their own
     * click handling.
     */
    private View.OnTouchListener timeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (titleNote.getVisibility() == View.VISIBLE) {
                        longPressed = true;
                        KJLoger.log(logTag, "onLongClick");
                        MyUtil.setVisibilityIfChanged(bubbleText, View.VISIBLE);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:

                    MyUtil.setVisibilityIfChanged(bubbleText, View.GONE);
                    break;
            }
            KJLoger.log(logTag, "event.getAction()=" + event.getAction() + "  show = " + timeVisible);

            return false;
        }
    };

    private Thread coverThread;

    /**
     * Only this constructor sets material and catalogList before setupDialog, so only it gets past
     * the material check in initViews that registers the player listeners and loads the cover.
     */
    public AudioPlayerDialog(@NonNull Context context, Material material, List<Catolog> catalogList) {
        super(context, R.style.my_dialog);
        // The cast requires an Activity; passing any other Context throws ClassCastException.
        activity = (Activity) context;
        this.material = material;
        this.catalogList = catalogList;
        setupDialog();
    }

    public AudioPlayerDialog(@NonNull Context context) {
        // The theme constructor assigns activity before setupDialog runs.
        this(context, R.style.my_dialog);
    }

    /**
     * material stays null here, so initViews stops right after attaching the seek bar listener.
     */
    public AudioPlayerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        setupDialog();
    }

    private boolean isSpecialMode() {
        return playMode == 2;
    }

    /**
     * Needs both columnCatalog and catalogItem; if either is null nothing on screen changes.
     */
    private void refreshTitleInfo() {
        if (columnCatalog == null || catalogItem == null) {
            return;
        }
        // Joins the item number and title with four spaces; the same string feeds the bubble and
        // the adaptive title.
        final String title = catalogItem.getNum() + "    " + catalogItem.getTitle();
        MyUtil.setTextSafe(bubbleText, title);
        updateTryReadView();
        // setAdaptiveText is posted to the view's message queue, so it runs after the work
        // currently in progress, not inline.
        titleText.post(new Runnable() {
            @Override
            public void run() {
                titleText.setAdaptiveText(title);
            }
        });

        // The overflow check allows two lines, each the screen width minus 50dp per side. Example:
        // a 1080px screen at density 3 gives gap 150 and contentWid (1080 - 300) * 2 = 1560px.
        int gap = DensityUtils.dip2px(activity, 50);
        float contentWid = (DensityUtils.getScreenW(activity) - gap * 2) * 2;
        KJLoger.log("--AudioPlayerDialog--", "contentWid=" + contentWid + " titleTv.getWidth()=" + titleText.getWidth());
        if (MyUtil.isTextOverWidth(titleText, title, contentWid)) {
            MyUtil.setVisibilityIfChanged(titleNote, View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(titleNote, View.GONE);
        }
        // childIndex -1 marks an entry without a child position; lyrics and the arrow are hidden
        // and no lines are built.
        MyUtil.setVisibilityIfChanged(lrcView, childIndex == -1 ? View.INVISIBLE : View.VISIBLE);
        MyUtil.setVisibilityIfChanged(arrowSelect, childIndex == -1 ? View.INVISIBLE : View.VISIBLE);
        if (childIndex != -1) {
            buildLrcLines();
        }
    }

    /**
     * Only state 1 shows the pause icon; every other state, including -1, shows the play icon.
     */
    private void updatePlayButton() {
        refreshPlayerState(); //更新当前的状态
        switch (playerState) {
            //播放中
            case 1:
                setIconResource(playButton, R.mipmap.det_ico_sus);
                break;
            case 2:
                setIconResource(playButton, R.mipmap.det_ico_play);
                break;
            case 17:
                setIconResource(playButton, R.mipmap.det_ico_play);
                break;
            default:
                setIconResource(playButton, R.mipmap.det_ico_play);
                break;
        }
    }

    /**
     * 设置背景高斯模糊
     */
    public void loadCover(final ImageView view, String url, final View closeArea) {
        // A null target view skips both the placeholder and the network load.
        if (view == null) {
            return;
        }
        // With no URL the bundled cover bitmap is blurred into closeArea. MyUtil.blurBackground
        // returns a thread, which is interrupted right away if it is not already interrupted.
        if (TextUtils.isEmpty(url)) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.img_cover_tushu);
            Thread tempThread = MyUtil.blurBackground(bitmap, closeArea);
            if (tempThread != null && !tempThread.isInterrupted()) {
                tempThread.interrupt();
            }
            return;
        }
        // Loads the cover with option set 7 from MyUtil. Once the drawable is ready, a blurred
        // copy becomes the closeArea background and the returned thread is kept in coverThread.
        Glide.with(activity)
                .load(url)
                .apply(MyUtil.getImageOptions(7))
                .into(new DrawableImageViewTarget(view) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        coverThread = MyUtil.setBlurBackground(resource, closeArea);

                    }

                });
    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated
     * audio_player layout.
     */
    private void bindViews() {
        closeArea = findViewById(R.id.close_parent);
        tryReadPercent = findViewById(R.id.tryread_percent);
        lrcView = findViewById(R.id.lrc_view);
        tryReadLay = findViewById(R.id.try_read_lay); //试读布局
        tryReadEndLay = findViewById(R.id.try_read_end_lay); //试读结束布局

        titleNote = findViewById(R.id.title_note);
        bubbleText = findViewById(R.id.bb2);
        // The bubble starts hidden; timeTouchListener shows it only while the title is pressed.
        MyUtil.setVisibilityIfChanged(bubbleText, View.GONE);

        arrowSelect = findViewById(R.id.arr_select);

        waitProgress = findViewById(R.id.progress_waitId);
        MyUtil.setVisibilityIfChanged(waitProgress, View.GONE);
        pressNum = findViewById(R.id.press_num_layId);

        closeArea.setOnClickListener(this);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.pre_step).setOnClickListener(this);
        findViewById(R.id.next_step).setOnClickListener(this);
        buyCourse = findViewById(R.id.buy_course);
        buyCourse.setOnClickListener(this);
        photoImage = findViewById(R.id.photo_imgId);
        photoImage.setOnClickListener(this);
        prevButton = findViewById(R.id.act_audio_player_button_prebuttonId);
        prevButton.setOnClickListener(this);
        playButton = findViewById(R.id.act_audio_player_button_playId);
        playButton.setOnClickListener(this);
        nextButton = findViewById(R.id.act_audio_player_button_nextId);
        nextButton.setOnClickListener(this);
        speedText = findViewById(R.id.audio_speed);
        speedText.setOnClickListener(this);
        findViewById(R.id.audio_speed_img).setOnClickListener(this);
        findViewById(R.id.speed_parent).setOnClickListener(this);
        findViewById(R.id.speed_tips).setOnClickListener(this);
        findViewById(R.id.act_audio_player_audion_listId).setOnClickListener(this);
        findViewById(R.id.play_list_text).setOnClickListener(this);

        titleText = findViewById(R.id.titleId);
        audioTitle = findViewById(R.id.audio_title);
        audioTitle.setSelected(true);
        currentTimeText = findViewById(R.id.act_audio_player_current_play_timeId);
        totalTimeText = findViewById(R.id.act_audio_player_total_timeId);
        progressBar = findViewById(R.id.act_audio_player_audio_progressId);
        //试读时间
        tryReadTime = findViewById(R.id.try_read_time);

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Title and note share one touch listener, so pressing either one shows the bubble.
        titleText.setOnTouchListener(timeTouchListener);
        titleNote.setOnTouchListener(timeTouchListener);
    }

    /**
     * 获取当前播放器所持有的音频对象
     */
    public Audio getCurrentAudio() {
        return audio;
    }


    /**
     * 获取真正正在播放的位置
     */
    public int countPlayingIndex() {
        // Counts audio entries from the start of the catalog up to groupIndex/childIndex, giving a
        // 1-based position. Example: group 0 has audio, group 1 has none and its children 0 and 1
        // both have audio; with groupIndex 1 and childIndex 1 the result is 1 + 2 = 3.
        int index = 0;
        //循环在catalogList里面 循环到当前点击的groupIndex/childIndex处
        for (int i = 0; i <= groupIndex; i++) {
            Catolog item = catalogList.get(i);
            // groupIndex must be below catalogList.size(), and for the selected group childIndex
            // must be below its child count, or get throws IndexOutOfBoundsException.
            if (item == null) {
                continue;
            }

            //有音频信息
            if (hasAudio(item)) {
                index++;
                //没有音频
            } else {
                //获取它的孩子,孩子有音频信息的也计数
                List<Catolog> childList = item.getChild();
                if (childList == null || childList.isEmpty()) {
                    continue;
                }
                //遍历孩子,依然是看有没有audio
                if (i == groupIndex) {
                    for (int j = 0; j <= childIndex; j++) {
                        Catolog child = childList.get(j);
                        if (child != null && hasAudio(child)) {
                            index++;
                        }
                    }
                } else {
                    for (Catolog child : childList) {
                        if (child == null || !hasAudio(child)) {
                            continue;
                        }
                        index++;
                    }
                }
            }
        }
        KJLoger.log(logTag, "：获取真正正在播放的位置=" + index);
        return index;
    }

    /**
     * 格式化时间
     */
    private String formatSeconds(int sec) {
        // Seconds to mm:ss with zero padding. Example: 125 gives "02:05"; minutes are not capped,
        // so 3725 gives "62:05".
        String time = "";
        int minute = sec / 60;
        sec = sec % 60;
        if (minute < 10) {
            time = "0" + minute;
        } else {
            time = "" + minute;
        }
        if (sec < 10) {
            time = time + ":0" + sec;
        } else {
            time = time + ":" + sec;
        }
        return time;
    }

    /**
     * Chinese minute/second text that drops zero parts. Examples: 125 gives "2分5秒", 120 gives
     * "2分钟", 45 gives "45秒", and 0 gives just "钟".
     */
    private String formatMinutesSeconds(long sec) {
        long minute = sec / 60;
        long second = sec % 60;
        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);

        String minuteDesc = "分", secondsDesc = "秒";
        if (minute == 0) {
            minuteStr = "";
            minuteDesc = "";
        }
        if (second == 0) {
            secondStr = "";
            secondsDesc = "钟";
        }
        return minuteStr + minuteDesc + secondStr + secondsDesc;
    }

    /**
     * 格式化时间（毫秒）
     */
    private String formatTime(long sec, boolean digitalFormat) {
        // Takes milliseconds. Example: 125000 gives "02:05" with digitalFormat and "2:5" without
        // it.
        String time = "";
        long minute = sec / 1000 / 60;
        sec = sec / 1000 % 60;
        if (minute < 10 && digitalFormat) {
            time = "0" + minute;
        } else {
            time = "" + minute;
        }
        if (sec < 10 && digitalFormat) {
            time = time + ":0" + sec;
        } else {
            time = time + ":" + sec;
        }
        return time;
    }

    /**
     * 判断此目录是否有音频信息
     */
    private boolean hasAudio(Catolog catolog) {
        // True only when the entry has a non-null, non-empty audio list; child entries are not
        // looked at.
        if (catolog == null) {
            return false;
        }
        List<AudioEntity> list = catolog.getAudio();
        return list != null && !list.isEmpty();
    }


    private void setupDialog() {
        // Inflated with no parent, so the root's layout params exist only after setContentView
        // attaches it.
        View view = LayoutInflater.from(activity).inflate(R.layout.audio_player, null);
        setContentView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Stretches the content to the full screen width; the height is set later by show.
        params.width = DensityUtils.getScreenW(getContext());

        bottomMenuLay = findViewById(R.id.bottom_menuLayId);
        KJLoger.log(logTag, "height=" + params.height);
        // The window sits at the bottom edge and uses the popupAnimation style; tapping outside or
        // pressing back cancels it.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.popupAnimation);  // 添加动画
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // On every close: report playing when a seek is marked pending, report visibility false,
        // detach progress updates and stop lyric scrolling. playerListener stays registered until
        // unregisterPlayerListener is called.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (seekPending && playerCallback != null) {
                    playerCallback.onPlayingChanged(true);
                }
                if (playerCallback != null) {
                    playerCallback.onVisibilityChanged(false);
                }
                // show attaches progressListener again, so reopening the dialog resumes progress
                // updates.
                MusicPlayer.getInstance().clearProgressListener();
                handler.removeCallbacks(lrcScrollTask);

                MyUtil.setVisibilityIfChanged(bubbleText, View.GONE);

            }
        });
        initViews();

    }


    private void initViews() {

        bindViews();
        // Sizes the cover image height from its width using the 280:372 pair passed to MyUtil.
        MyUtil.setViewHeightByIntRatio(activity, photoImage, 280, 372);

        View titleWholelay = findViewById(R.id.titleWholelayId);
        MyUtil.setVisibilityIfChanged(titleWholelay, View.INVISIBLE);

        // Attached before the material check, so the seek bar works for every constructor.
        progressBar.setOnSeekBarChangeListener(new SeekListener());

        if (material == null) {
            return;
        }

        // Speed 0 is shown as "1X".
        float speed = MusicPlayer.getInstance().getPlaybackSpeed();

        // While playback is running or queued, getRequestedSpeed is shown when it differs from the
        // playback speed.
        if (speed != MusicPlayer.getInstance().getRequestedSpeed()
                && (MusicPlayer.getInstance().isPlayWhenReady() || MusicPlayer.getInstance().isPlaying())) {
            speed = MusicPlayer.getInstance().getRequestedSpeed();
        }
        MyUtil.setTextSafe(speedText, (speed == 0 ? "1" : speed) + "X");

        loadCover(photoImage, material.getImgUrl(), closeArea);
        if (material.allTryRead()) {
            // The buy button shows the price only when material.allTryRead() is true; otherwise
            // the layout's text stays.
            MyUtil.setTextSafe(buyCourse, String.format("购买课程%s有米", material.getPrice()));
        }
        prefetchCatalog(material);

        // Hooks this dialog into the shared player's progress, speed and event callbacks and turns
        // progress reporting on.
        MusicPlayer.getInstance().setProgressListener(progressListener);
        MusicPlayer.getInstance().setSpeedListener(speedListener);
        MusicPlayer.getInstance().setProgressEnabled(true);
        MusicPlayer.getInstance().addListener(playerListener);

        View alphaBackground = findViewById(R.id.alpha_bgId);
        // Stretches the dim background to fill its RelativeLayout so a swipe anywhere on it can
        // dismiss.
        alphaBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        alphaBackground.setOnTouchListener(coverTouchListener);

        photoImage.setOnTouchListener(coverTouchListener);
    }

    /**
     * 判断当前的音频是否就是播放器持有的音频
     */
    private boolean isCurrentAudioPlaying() {
        // Matches on the column id and audio id only, whatever the player's state, so a paused or
        // loading copy of the same audio also counts. getId() of columnCatalog must be non-null
        // for equals.
        return columnCatalog != null && audio != null
                && columnCatalog.getId().equals(MusicPlayer.getInstance().getParentId())
                && audio.getId() == MusicPlayer.getInstance().getAudioId();
    }


    private final int lrcHideDelay = 3 * 1000;
    /**
     * Advances the lyric view one line and posts itself again, so it repeats every three seconds
     * until the handler callbacks are removed.
     */
    private Runnable lrcScrollTask = new Runnable() {
        public void run() {
            lrcView.scrollToNextLine();
            handler.postDelayed(this, lrcHideDelay);
        }
    };

    /**
     * Lyrics of more than two lines get a blank leading line, auto-scrolling and a dimmed style;
     * shorter lyrics are shown static and all white.
     */
    private void refreshLrc() {
        // 歌词超过两句时，在开头多添加一行空白
        if (lrcList.size() > 2) {
            // This insert changes lrcList; buildLrcLines clears the list first, so rebuilding
            // never stacks blank lines.
            lrcList.add(0, new Lrc("   "));
            //设置歌词
            lrcView.setLrcData(lrcList);
            // 自动滚动歌词

            lrcView.scrollToNextLine();
            scheduleLrcHide();

            // Current line fully opaque white, other lines white at 0x80 alpha, current line bold.
            lrcView.setCurrentPlayLineColor(0xffffffff);
            lrcView.setNormalColor(0x80ffffff);
            lrcView.setLrcCurrentTextBold(true);
            arrowSelect.setVisibility(View.VISIBLE);
        } else {
            // 设置歌词
            lrcView.setLrcData(lrcList);

            //移除滚动定时器
            if (lrcView != null && lrcView.isScrolling()) {
                // Removes the scroll task only when the view reports it is scrolling.
                handler.removeCallbacks(lrcScrollTask);
            }

            lrcView.setCurrentPlayLineColor(0xffffffff);
            lrcView.setNormalColor(0xffffffff);
            lrcView.setLrcCurrentTextBold(false);
            arrowSelect.setVisibility(View.GONE);
        }
    }

    private void prefetchCatalog(Material material) {
        if (material == null) {
            return;
        }

        List<Catolog> columnCatalogs = material.getColumnsCatalog();
    }

    /**
     * 刷新当前的音频播放器状态
     */
    private void refreshPlayerState() {
        // With no audio or column bound, playerState keeps its previous value.
        if (audio == null || columnCatalog == null) {
            return;
        }
        // 播放的对象是否和当前点击的对象是同一条音频
        if (isCurrentAudioPlaying()) {
            playerState = MusicPlayer.getInstance().getState();
        } else {
            playerState = -1;
        }
        KJLoger.log(logTag, "judgeState：playerState = " + playerState);

    }

    /**
     * 设置播放器是否显示试读结束
     */
    public void setTryReadVisible(boolean visible) {
        // In mode 2 the trial layout is always shown and the trial-end layout hidden, whatever
        // visible says.
        if (isSpecialMode()) {
            MyUtil.setVisibilityIfChanged(tryReadEndLay, View.GONE);
            MyUtil.setVisibilityIfChanged(tryReadLay, View.VISIBLE);
            return;
        }

        // Otherwise the two layouts swap: visible true shows the end layout and hides the trial
        // one.
        MyUtil.setVisibilityIfChanged(tryReadEndLay, visible ? View.VISIBLE : View.GONE);
        MyUtil.setVisibilityIfChanged(tryReadLay, visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Acts on the state read just before: states 6, 17, 19, 2 and 3 start playback, -1 hands this
     * audio to the player, 1 pauses, and any other state only refreshes the count and callback.
     */
    private void togglePlay() {
        refreshPlayerState(); //更新当前的状态
        switch (playerState) {
            case 6:
            case 17:
            case 19:
            case 2:
            case 3:
                KJLoger.log(logTag, "---执行播放--");
                MusicPlayer.getInstance().setProgressEnabled(true);
                // A pending seek is applied here only from state 2; the sign is dropped before
                // seekLater.
                if (playerState == 2
                        && waitingSeek) {
                    waitSeekProgress = Math.abs(waitSeekProgress);

                    MusicPlayer.getInstance().seekLater(waitSeekProgress);
                    waitingSeek = false;
                }

                // States 17 and 19 go through switchAudio, the others in this group through
                // playAudio.
                if (playerState == 17
                        || playerState == 19) {
                    MusicPlayer.getInstance().switchAudio(audio);
                } else {
                    MusicPlayer.getInstance().playAudio(audio);
                }

                // Hands the material, catalog and mode to the player after the audio is started.
                MusicPlayer.getInstance().loadMaterial(material, catalogList, playMode);
                break;

            //尚未由播放器持有
            case -1:
                // The player holds another audio (or none), so any pending seek is queued before
                // switching.
                if (waitingSeek) {
                    waitSeekProgress = Math.abs(waitSeekProgress);

                    MusicPlayer.getInstance().seekLater(waitSeekProgress);

                    waitingSeek = false;
                }

                // Speed goes back to 1 unless the audio the player currently holds has type 14.
                if (MusicPlayer.getInstance().getCurrentAudio() != null
                        && MusicPlayer.getInstance().getCurrentAudio().getType() != 14) {
                    MusicPlayer.getInstance().setSpeed(1);
                }
                MusicPlayer.getInstance().switchAudio(audio);
                MusicPlayer.getInstance().loadMaterial(material, catalogList, playMode);
                KJLoger.log(logTag, "刷新数据");
                break;
            //播放中
            case 1:
                //暂停播放
                KJLoger.log(logTag, "---执行暂停--");
                // State 1, marked as playing, pauses.
                MusicPlayer.getInstance().pausePlayback();
                break;
            default:
                break;
        }

        // Runs after every branch, so the "now playing" counter and the callback track the bound
        // position even when nothing changed.
        updatePlayingCount(countPlayingIndex());
        if (playerCallback != null) {
            playerCallback.onPositionChanged(groupIndex, childIndex);
        }
    }

    /**
     * 取消该界面里的播放器的监听
     */
    public void unregisterPlayerListener() {
        // Call this when the dialog is discarded; onDismiss clears only the progress listener, not
        // this one.
        MusicPlayer.getInstance().removeListener(playerListener);
    }


    /**
     * Only clears the stored progress and the bar; the time texts and the player are untouched.
     */
    public void resetProgress(Audio audio) {
        currentProgress = 0;
        progressBar.setProgress(0);
    }

    /**
     * 设置音频对象
     */
    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    /**
     * 设置播放模式
     */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * 更新当前播放位置
     */
    private void updateProgress(long currentPosition) {
        // The position is treated as milliseconds for the time text, which formatTime converts.
        KJLoger.log(logTag, "设置当前进度：" + currentPosition);
        if (progressBar != null) {
            progressBar.setProgress((int) currentPosition);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime((int) currentPosition, true));
        }
    }

    /**
     * 给dialog绑定数据
     */
    public void bindData(Audio audio, Catolog columnCatalog, Catolog catalog, int groupIndex, int childIndex, int playerState, boolean reset, int playMode) {
        // Stores the selection and immediately syncs the UI and playback; catalogList must already
        // contain groupIndex.
        this.audio = audio;
        this.columnCatalog = columnCatalog;
        this.catalogItem = catalog;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.playMode = playMode;
        // The counter is refreshed before applyData, which may update it again through togglePlay.
        updatePlayingCount(countPlayingIndex());
        applyData(reset);
    }

    /**
     * 更新对话框的高度
     */
    public void setWindowHeight(int height) {
        // Writes the height into the window's attributes object; show calls this just before
        // super.show().
        getWindow().getAttributes().height = height;
    }

    public void setProgressCallback(PlayerCallback callback) {
        this.playerCallback = callback;
    }

    private void setIconResource(ImageView imageView, int resid) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(resid);
    }

    /**
     * 构建歌词文本
     */
    private void buildLrcLines() {
        // Splits the column number and title into lines that alternate 12 and 15 characters, then
        // hands them to refreshLrc.
        if (columnCatalog == null) {
            return;
        }

        String lrc = columnCatalog.getNum() + columnCatalog.getTitle();
        KJLoger.log(logTag, "string=" + lrc);
        lrcList.clear();
        // Text under 12 characters fits one line, so a blank line is put before it.
        if (lrc.length() < 12) {
            Lrc lrcLines = new Lrc("  ");
            lrcList.add(lrcLines);
        }
        // Each step advances i by the length of the line just cut and clamps the end to the text
        // length. Example: 30 characters give 0–12, 12–27 and 27–30.
        for (int j = 0, i = 0; j < lrc.length() && i <= lrc.length() - 1; i = i + (j % 2 == 0 ? evenLineLength : oddLineLength), j++) {
            String sub = lrc.substring(i, i + (j % 2 == 0 ? evenLineLength : oddLineLength) > lrc.length() ? lrc.length() : ((j % 2 == 0 ? evenLineLength : oddLineLength) + i));
            Lrc lrcLines = new Lrc(sub);
            lrcList.add(lrcLines);
            KJLoger.log(logTag, "sub=" + sub);
        }

        refreshLrc();
    }

    /**
     * Line lengths for even and odd line numbers in buildLrcLines.
     */
    private final int evenLineLength = 12, oddLineLength = 15;

    /**
     * 更新正在播放数量
     */
    private void updatePlayingCount(int index) {
        // Counts once, counting top-level entries that have audio plus audio-bearing children of
        // entries that have none; if the catalog has no audio the scan repeats on each call.
        if (audioCount == 0) {
            for (Catolog item : catalogList) {
                if (item == null) {
                    continue;
                }
                List<AudioEntity> aList = item.getAudio();
                if (aList != null && !aList.isEmpty()) {
                    audioCount++;
                } else {
                    List<Catolog> childList = item.getChild();
                    if (childList == null || childList.isEmpty()) {
                        continue;
                    }
                    for (Catolog childItem : childList) {
                        if (childItem == null) {
                            continue;
                        }
                        List<AudioEntity> childAudios = childItem.getAudio();
                        if (childAudios != null && !childAudios.isEmpty()) {
                            audioCount++;
                        }
                    }
                }
            }
        }
        // Example: position 3 of 10 shows "正在播放(3/10)".
        MyUtil.setTextSafe(pressNum, "正在播放" + "(" + index + "/" + audioCount + ")");
    }

    /**
     * new Handler() binds to the Looper of the thread that builds the dialog.
     */
    private Handler handler = new Handler();

    /**
     * Restarts the three-second scroll cycle from now instead of adding a second task.
     */
    private void scheduleLrcHide() {
        if (lrcView != null && lrcView.isScrolling()) {
            handler.removeCallbacks(lrcScrollTask);
        }
        handler.postDelayed(lrcScrollTask, lrcHideDelay);
    }

    // 应用数据
    private void applyData(boolean forceUpdate) {
        // Clears the pending flag so an earlier bind cannot trigger the resume callback on
        // dismiss.
        seekPending = false;
        if (forceUpdate) {
            currentProgress = 0;
            progressBar.setProgress(0);
        }
        refreshTitleInfo();

        if (columnCatalog == null || audio == null) {
            return;
        }
        // 播放的对象是否和当前点击的对象是同一条音频
        if (isCurrentAudioPlaying()) {
            KJLoger.log(logTag, "相等ID");
            this.playerState = MusicPlayer.getInstance().getState();
            updateDuration(audio.getLength());
            updateProgress(MusicPlayer.getInstance().getCurrentPosition());
            MusicPlayer.getInstance().setProgressEnabled(true);

            MusicPlayer.getInstance().startTimers();
            // Already in state 1, so nothing is toggled; any other state goes through togglePlay.
            if (playerState != 1) {
                if (playerState == 2) {
                    // The saved column progress is compared in seconds with the player position
                    // divided by 1000.
                    int waitSeekProgress = LocalDbHelper.getColumnReadProgress(DbManager.getInstance().getWritableDatabase(), material.getColumnId(), columnCatalog.getId());
                    int nowPosition = MusicPlayer.getInstance().getCurrentPosition() / 1000;
                    // Example: saved 100 and now 90 differ by 10, so a seek to 100 is queued;
                    // saved 100 and now 99 differ by 1 and are ignored.
                    if (waitSeekProgress > 0
                            && waitSeekProgress != nowPosition
                            && Math.abs(nowPosition - waitSeekProgress) > 2) {
                        waitingSeek = true;
                        this.waitSeekProgress = waitSeekProgress;
                    }
                }
                togglePlay();
            }
        } else {
            // Different audio: the bar starts at 0, any saved progress above 0 becomes the pending
            // seek, and togglePlay switches the player to this audio.
            playerState = -1;
            updateDuration(audio.getLength());
            int waitSeekProgress = LocalDbHelper.getColumnReadProgress(DbManager.getInstance().getWritableDatabase(), material.getColumnId(), columnCatalog.getId());
            if (waitSeekProgress > 0) {
                waitingSeek = true;
                this.waitSeekProgress = waitSeekProgress;
            }

            updateProgress(0);
            togglePlay();
        }

        //更新播放按钮
        updatePlayButton();
    }

    /**
     * 更新播放的时长
     */
    private void updateDuration(long duration) {
        // Uses duration both as the bar maximum and as seconds for the total time text.
        KJLoger.log(logTag, "duration=" + duration);
        if (progressBar != null) {
            progressBar.setMax((int) duration);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(formatSeconds((int) duration));
        }
    }

    /**
     * 更新试听比例
     */
    private void updateTryReadView() {
        // With no bound audio the trial views keep their current visibility.
        if (audio == null) {
            return;
        }
        // The trial marker shows only outside mode 2 and when material.allTryRead() is true.
        if (!isSpecialMode() && material.allTryRead()) {
            //显示试读状态
            MyUtil.setVisibilityIfChanged(tryReadTime, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(tryReadPercent, View.VISIBLE);

            // computeTrialTime must run first so getTrialTime reflects this audio's length.
            MusicPlayer.getInstance().computeTrialTime(audio.getLength());

            String time = formatMinutesSeconds(MusicPlayer.getInstance().getTrialTime());
            MyUtil.setTextSafe(tryReadTime, String.format("免费试听前%s", time));

            // 获取试听比例的布局参数
            RelativeLayout.LayoutParams tryReadParams = (RelativeLayout.LayoutParams) tryReadPercent.getLayoutParams();
            if (null != tryReadParams) { //  总的进度条的长度
                // Before layout the bar's width is 0, so it is measured with unspecified specs; if
                // still 0, screen width minus 96dp is used.
                if (progressBar.getWidth() == 0) {
                    progressBar.measure(0, 0);
                }
                int viewWid = progressBar.getWidth();

                if (viewWid == 0) {
                    viewWid = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 96);
                }
                KJLoger.log(logTag, "viewWid = " + viewWid);

                float percent = 0;
                if (audio != null) {
                    KJLoger.log(logTag, "audio.duratiion = " + audio.getLength());
                    // Share of the audio that is free. Example: trial 60 of length 300 gives 0.2,
                    // and on a 900px bar the marker starts near 180px.
                    percent = MusicPlayer.getInstance().getTrialTime() * 1.0f / audio.getLength();
                }
                KJLoger.log(logTag, "percent = " + percent);
                int percentWid = (int) (viewWid * percent);

                KJLoger.log(logTag, "percentWid = " + percentWid);
                int padding = 0;
                // Nudges the marker by percent: below 0.2 gives 10dp, audio shorter than 30 gives
                // -7dp, below 0.5 gives 5dp, 0.5 or more gives 0, and a zero share gives 5dp. The
                // 0.2 example gets 5dp.
                if (percent > 0) {
                    if (percent < 0.2) {
                        padding = 10;
                    } else if (audio.getLength() < 30) {
                        padding = -7;
                    } else if (!(percent >= 0.5)) {
                        padding = 5;
                    }
                } else {
                    padding = 5;
                }
                tryReadParams.leftMargin = percentWid + DensityUtils.dip2px(activity, padding);
            }

        } else {
            MyUtil.setVisibilityIfChanged(tryReadPercent, View.GONE);
            MyUtil.setVisibilityIfChanged(tryReadTime, View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.play_list_text:
            case R.id.close:
            case R.id.act_audio_player_audion_listId:
                dismiss();
                break;

            // These ids go through onBackPressed, which cancels the dialog because it is
            // cancelable.
            case 2131297030:
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;

            // Rewinds 15 seconds, clamped at 0. Example: 40000ms becomes 25000ms and 10000ms
            // becomes 0; at 0 nothing is sent.
            case R.id.pre_step:
                int currentProgress = MusicPlayer.getInstance().getCurrentPosition();
                if (currentProgress == 0) {
                    return;
                }
                if (currentProgress > 15000) {
                    currentProgress = currentProgress - 15000;
                } else {
                    currentProgress = 0;
                }
                MusicPlayer.getInstance().seekWhenReady(currentProgress);

                break;
            // Skips ahead 15 seconds, clamped at the duration. Example: 90000ms in a 100000ms
            // audio seeks to 100000; at the end nothing is sent.
            case R.id.next_step:
                currentProgress = MusicPlayer.getInstance().getCurrentPosition();
                if (currentProgress == MusicPlayer.getInstance().getDuration()) {
                    return;
                }
                if (currentProgress + 15000 > MusicPlayer.getInstance().getDuration()) {
                    currentProgress = MusicPlayer.getInstance().getDuration();
                } else {
                    currentProgress = currentProgress + 15000;
                }
                MusicPlayer.getInstance().seekWhenReady(currentProgress);

                break;

            case R.id.act_audio_player_button_prebuttonId: //播放上一首
                if (playerCallback != null) {
                    // The dialog only reports the current indices; it changes neither them nor the
                    // player here.
                    playerCallback.onPrevClick(groupIndex, childIndex);
                }
                seekPending = false;
                break;

            case R.id.act_audio_player_button_playId: //播放/暂停
                togglePlay();
                seekPending = false;
                break;

            case R.id.act_audio_player_button_nextId: //播放下一首
                if (playerCallback != null) {
                    playerCallback.onNextClick(groupIndex, childIndex);
                }
                seekPending = false;
                break;

            case R.id.audio_speed:
            case R.id.audio_speed_img:
            case R.id.speed_parent:
            case R.id.speed_tips:
                // Speed changes are refused below API 23 (Android 6.0).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    MyUtil.showToastOnMain(activity, "需要安卓系统6.0以上才支持倍速播放");
                    return;
                }
                // Steps from the player's speed: 1.0→1.25→1.5→2.0→2.5→3.0, and 3.5 exceeds 3.0 so
                // it wraps to 1.0. Exact float compares work because 1.0 and 1.25 are exact in
                // binary.
                speedRate = MusicPlayer.getInstance().getPlaySpeed();

                if (speedRate == 1.0f || speedRate == 1.25f) {
                    speedRate += quarterSpeedStep;
                } else {
                    speedRate += halfSpeedStep;
                }
                if (speedRate > 3.0f) {
                    speedRate = 1.0f;
                }
                // If the player rejects the speed, the label shows 1.0X.
                if (!MusicPlayer.getInstance().setSpeed(speedRate)) {
                    speedRate = 1.0f;
                }
                MyUtil.setTextSafe(speedText, speedRate + "X");

                break;

            case R.id.buy_course:
                if (playerCallback != null) {
                    playerCallback.onBuyClick();
                }
                break;

            default:
                break;
        }

    }


    private final int seekStepMs = 15 * 1000;
    private final float halfSpeedStep = 0.5f, quarterSpeedStep = 0.25f;
    private float speedRate = 1.0f;

    /**
     * Keeps the loading spinner, play icon and trial layouts in line with the shared player's
     * events.
     */
    private AudioPlayListener playerListener = new AudioPlayListener() {

        @Override
        public void onPlayLoading(Audio audioEntity) {
            KJLoger.log(logTag, " onPrepare");
            // The spinner shows on loading and hides on start, completion and error.
            MyUtil.setVisibilityIfChanged(waitProgress, View.VISIBLE);
            waitProgress.showLoading();
            updatePlayButton();

            // A loading audio with a different id from the bound one refreshes the title block.
            if (audioEntity != null && getCurrentAudio() != null) {
                if (audioEntity.getId() != getCurrentAudio().getId()) {
                    refreshTitleInfo();
                }
            }
        }

        @Override
        public void onPlayPause(Audio audioEntity) {
            updatePlayButton();
        }

        @Override
        public void onPlayComplete(Audio audioEntity) {
            MyUtil.setVisibilityIfChanged(waitProgress, View.GONE);
            seekPending = false;
            updatePlayButton();
        }

        @Override
        public void onPlayStart(Audio audio) {
            if (audio == null) {
                return;
            }
            // Reports the column id (or the audio's model id when there is no material), the audio
            // id and the position in seconds.
            HttpUtil.sendTypedRequest(material == null ? audio.getModelId() : material.getColumnId(), String.valueOf(audio.getId()), MusicPlayer.getInstance().getCurrentPosition() / 1000);
            MyUtil.setVisibilityIfChanged(waitProgress, View.GONE);
            updatePlayButton();
            setTryReadVisible(false);
            KJLoger.log(logTag, " onPlay waitSeekProrgess=" + waitSeekProgress);
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            MyUtil.setVisibilityIfChanged(waitProgress, View.GONE);
            updatePlayButton();
        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {
            // Shows the trial-end layout only for info code 7; any other code hides it again.
            setTryReadVisible(what == 7);

        }
    };

    /**
     * 同步播放进度
     */
    private PlayProgressListener progressListener = new PlayProgressListener() {
        // Mirrors player progress onto the bar and current-time text, but not during a drag and
        // not when the player holds a different audio.
        @Override
        public void onProgress(int progress, int duration, boolean force) {
            if (seeking) { //正在拖动
                return;
            }

            // 判断正在播放的音频，是否是当前选择的音频
            if (!isCurrentAudioPlaying()) {
                return;
            }

            // Here progress is formatted as seconds.
            currentTimeText.setText(formatSeconds(progress));

            // Only forced updates change the bar maximum and maxProgress.
            if (force) {
                progressBar.setMax(duration);
                maxProgress = duration;
            }

            currentProgress = progress;
            progressBar.setProgress(progress);
        }
    };

    private SpeedListener speedListener = new SpeedListener() {
        @Override
        public void onSpeedChanged(float speed) {
            MyUtil.setTextSafe(speedText, (speed == 0 ? "1" : speed) + "X");
        }
    };

    //进度条拖动监听
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target of the current drag, scaled from bar units to duration units; onStopTrackingTouch
         * seeks to it.
         */
        private int progress;  //进度
        private int duration;
        private boolean fromUser;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Duration comes from the player when it holds this audio, otherwise from the bound
            // audio's length, or 0 without one.
            if (isCurrentAudioPlaying()) {
                duration = (int) MusicPlayer.getInstance().getDuration();
            } else {
                duration = audio != null ? (int) audio.getLength() : 0;
            }
            int max = seekBar.getMax();
            if (max != 0) {
                // Example: max 300, bar at 150 and duration 300000 give 150000, shown through
                // formatTime.
                this.progress = (int) (progress * (duration * 1.0 / max * 1.0));
                KJLoger.log(logTag, "progress = " + progress + " this.progress=" + this.progress);

                if (currentTimeText != null) {
                    currentTimeText.setText(formatTime(this.progress, true));
                }
            }
            // Remembers whether the latest change came from the user; onStopTrackingTouch acts
            // only then.
            this.fromUser = fromUser;

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //开始拖动
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing seeking first lets progressListener update the bar again.
            seeking = false;
            if (fromUser) {
                KJLoger.log("debug", "  fromUser:" + fromUser + "  progress=" + progress);
                // Seeks now when the player holds this audio; otherwise stores the target, which
                // the next togglePlay applies via seekLater.
                if (isCurrentAudioPlaying()) {
                    waitingSeek = false;
                    MusicPlayer.getInstance().seekWhenReady(progress);
                } else {
                    waitingSeek = true;
                    waitSeekProgress = progress;
                }
                KJLoger.log(logTag, "waitSeek=" + waitingSeek);
            }

        }
    }

    @Override
    public void show() {
        // A showing dialog is dismissed first, so its dismiss callbacks run before it opens again.
        if (this.isShowing()) {
            this.dismiss();
        }

        // Puts back the progress listener that onDismiss cleared, and restarts lyric scrolling
        // when there are more than two lines.
        MusicPlayer.getInstance().setProgressListener(progressListener);
        if (lrcList.size() > 2) {
            handler.removeCallbacks(lrcScrollTask);
            handler.postDelayed(lrcScrollTask, lrcHideDelay);
        }

        try {
            int bottomOffset;

            // With a navigation bar the bottom menu is pushed up and the window grows by the bar
            // height.
            if (NavUtil.hasNavigationBar(activity)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomMenuLay.getLayoutParams();

                int dpHeight = DensityUtils.px2dip(getContext(), NavUtil.getNavigationBarHeight(activity));
                KJLoger.log(logTag, "dpHeight=" + dpHeight);
                if (params != null) {
                    KJLoger.log(logTag, "params=" + params);
                    // The margin is |dp - 30| + 30 dp. Example: a 48dp bar gives 48dp, a 20dp bar
                    // gives 40dp, so it never drops below 30dp.
                    params.bottomMargin = DensityUtils.dip2px(getContext(), Math.abs(dpHeight - 30) + 30);
                }

                // The window height is 0.81709146 of the value from DensityUtils.getScreenH. When a
                // navigation bar is present, the bar's height is added so that the menu stays
                // above it.
                bottomOffset = (int) (DensityUtils.getScreenH(getContext()) * 0.81709146F) + NavUtil.getNavigationBarHeight(activity);
            } else {
                bottomOffset = (int) (DensityUtils.getScreenH(getContext()) * 0.81709146F);
            }
            setWindowHeight(bottomOffset);
            super.show();
        } catch (Exception e) {
            // Any exception from sizing or showing is printed and swallowed; the visibility
            // callback below still runs.
            e.printStackTrace();
        }
        if (playerCallback != null) {
            playerCallback.onVisibilityChanged(true);
        }
    }

    /**
     * Callbacks from the dialog to its host: navigation clicks and position changes with the
     * current indices, playing and visibility changes, and the buy click.
     */
    public interface PlayerCallback {

        /**
         * 点击上一首
         */
        public void onPrevClick(int groupIndex, int childIndex);

        /**
         * 点击下一首
         */
        public void onNextClick(int groupIndex, int childIndex);

        //播放位置改变后
        public void onPositionChanged(int groupIndex, int childIndex);

        //播放状态改变
        public void onPlayingChanged(boolean playing);

        //可见性改变
        public void onVisibilityChanged(boolean visible);

        //去购买课程
        public void onBuyClick();
    }
}
