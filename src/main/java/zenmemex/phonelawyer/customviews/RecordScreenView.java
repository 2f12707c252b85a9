/*
 * A floating-window audio control that shows the current audio's title and play state, toggles
 * playback, closes the window, opens a detail page on title tap, and lets the user drag the window
 * vertically. initViews registers playerListener with MusicPlayer; its callbacks store the audio
 * in currentAudio and call refreshPlayState, which reads the player's state through
 * judgePlayerState. Child views route touches through handleClickTouch (a tap ends in performClick
 * and onClick), while audioParent uses handleDragTouch; both move the window by writing
 * layoutParams and calling windowManager.updateViewLayout, so setLayoutParams must run first.
 * Expanding the right layout can queue MSG_HIDE_RIGHT on hideHandler to collapse it after
 * AUTO_HIDE_DELAY_MS, and release removes the listener and any queued collapse.
 */
package zenmemex.phonelawyer.customviews;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import fg.AudioPlayListener;

import app.util2.ImageLoader;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

import app.ui.dialog.FloatWindowManager;

import java.lang.reflect.Field;

/**
 * 悬浮窗中的音频播放控件，可上下拖动
 */

public class RecordScreenView extends LinearLayout implements View.OnClickListener {
    public String logTag = "--" + "FloatWindow" + "--";
    public Context context;

    public TextView titleView;
    public ImageView playStateIcon,playStateGifIcon,playStateLeftIcon;
    public View rightLayout;
    public View gifParent;
    public View audioParent;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public Audio currentAudio;
    /**
     * Set only by judgePlayerState: the player's getState() value when currentAudio is the
     * player's audio, -1 when it is not, and left unchanged when currentAudio is null.
     */
    public int playerState;

    public int lastState=0;
    public final int MSG_HIDE_RIGHT=1;
    public final int AUTO_HIDE_DELAY_MS=5000;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view; on
     * MSG_HIDE_RIGHT it collapses the right layout back to the gif area.
     */
    public Handler hideHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_HIDE_RIGHT){
                hideRightLayout();
            }
        }
    };
    public KProgressHUD progressHud;

    /**
     * A press counts as long once it has lasted this many milliseconds; handleDragTouch checks
     * after this delay, handleClickTouch after CLICK_DELAY_MS.
     */
    public static final long LONG_PRESS_DELAY_MS = 60;
    public static final long CLICK_DELAY_MS=150;

    public boolean isLongPressed;
    public boolean isPressing;

    public long pressTime;

    public static final int TOUCH_ACTION_NONE = 0;
    public static final int TOUCH_ACTION_DEFAULT = 0;
    // 进入可拖动状态，即手指长摁
    public static final int TOUCH_ACTION_ACTIVE = 1;


    /**
     * Holds 0 between gestures and TOUCH_ACTION_ACTIVE once a drag has moved the window;
     * isLongPressActive only accepts a press while it is 0.
     */
    public int touchState;

    /**
     * downX and downY are view-local coordinates from the last ACTION_DOWN, compared with later
     * events in isTouchInSlop.
     */
    public float touchSlop,downX,downY;

    public RecordScreenView(Context context){
        super(context);
        this.context=context;
        windowManager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        initViews();
    }

    /**
     * Shows either the gif area (true) or the right layout (false), never both at once, then
     * refreshes the left icon from the player state.
     */
    public void updateVisibility(boolean showPlayStateView){
        MyUtil.setVisibilityIfChanged(gifParent,showPlayStateView?View.VISIBLE:View.GONE);
        MyUtil.setVisibilityIfChanged(rightLayout,showPlayStateView?View.GONE:View.VISIBLE);
        // Tests the visibility after the change, so collapsing also pulls a horizontally offset
        // window back to x=0.
        if(rightLayout.getVisibility()==View.GONE){
            if(layoutParams!=null){
                if(layoutParams.x!=0){
                    KJLoger.log(logTag,"刷新数据");
                    layoutParams.x=0;
                    if(windowManager!=null){
                        // Pushes the new x to the window; WindowManager rejects this call for a
                        // view that has not been added to it.
                        windowManager.updateViewLayout(RecordScreenView.this,layoutParams);
                    }
                }
            }
        }
        updatePlayIcon();
    }

    /**
     * Touch handler for audioParent: a press held for LONG_PRESS_DELAY_MS while touchState is 0
     * makes the window draggable vertically; the first move after a long press starts the drag
     * from the reset state and switches touchState to TOUCH_ACTION_ACTIVE. Always consumes the event.
     */
    public final boolean handleDragTouch(View view, MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressing = true;
                isLongPressed = false;
                pressTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();

                // The delayed check re-tests isPressing and elapsed time, so a finger lifted
                // before 60 ms never becomes a long press: down at t=0 and up at t=40 leaves
                // isPressing false when the runnable runs at t=60.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLongPressActive()) {
                            isLongPressed = true;
                        }
                    }
                }, LONG_PRESS_DELAY_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                 // Small moves before a long press are handed to LinearLayout's default handling
                 // instead of dragging the window.
                 if (!isLongPressed && isTouchInSlop(event)) {
                    return super.onTouchEvent(event);
                }
                if (isLongPressed && (touchState == TOUCH_ACTION_DEFAULT||touchState == TOUCH_ACTION_ACTIVE)) {
                    layoutParams.x = 0;
                    // touchOffsetY is the status bar height plus 25 dp; with rawY=800, a 72 px
                    // status bar and 75 px margin (density 3), y becomes 800-147=653.
                    layoutParams.y =(int) (event.getRawY() - touchOffsetY);
                    Log.d("tag","x="+layoutParams.x);
                    Log.d("tag","y="+layoutParams.y);
                    windowManager.updateViewLayout(this, layoutParams);
                    touchState = TOUCH_ACTION_ACTIVE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a real drag, x is forced to 0 again so the window stays at the horizontal
                // edge.
                if (isLongPressed&&!isTouchInSlop(event)&&touchState == TOUCH_ACTION_ACTIVE) {
                    layoutParams.x = 0;
                    windowManager.updateViewLayout(this, layoutParams);
                }
                isPressing = false;
                if (isLongPressed) {
                    isLongPressed = false;
                }
                // Returning to 0 lets the next press qualify in isLongPressActive.
                touchState = TOUCH_ACTION_NONE;
                return true;
        }
        return true;
    }

    /**
     * touchOffsetY = statusBarHeight + marginPx, computed once in initViews.
     */
    public int touchOffsetY,statusBarHeight,marginPx;

    /**
     * Same drag logic as handleDragTouch but for clickable children: it waits CLICK_DELAY_MS,
     * consumes every move so the child's own click handling does not run, and issues the click
     * itself on release.
     */
    public final boolean handleClickTouch(View view, MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressing = true;
                isLongPressed = false;
                pressTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();

                // At 150 ms the 60 ms threshold in isLongPressActive has always passed, so the
                // check reduces to the finger still being down with touchState 0.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLongPressActive()) {
                            isLongPressed = true;
                        }
                    }
                }, CLICK_DELAY_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("tag", "ACTION_MOVE "+" mIsLongTouch="+isLongPressed);
                if (!isLongPressed && isTouchInSlop(event)) {
                    return true;
                }
                if (isLongPressed && (touchState == TOUCH_ACTION_DEFAULT||touchState == TOUCH_ACTION_ACTIVE)) {
                    layoutParams.x = 0;
                    layoutParams.y =(int) (event.getRawY() - touchOffsetY);
                    Log.d("tag","x="+layoutParams.x);
                    Log.d("tag","y="+layoutParams.y);
                    windowManager.updateViewLayout(this, layoutParams);
                    touchState = TOUCH_ACTION_ACTIVE;
                }
                return true;//防止和布局中的点击事件冲突
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any release without a long press counts as a click, even if the finger moved
                // beyond the slop, because those moves were consumed without effect.
                if(!isLongPressed){
                    view.performClick();
                }
                if (isLongPressed&&!isTouchInSlop(event)&&touchState == TOUCH_ACTION_ACTIVE) {
                    layoutParams.x = 0;
                    windowManager.updateViewLayout(this, layoutParams);
                }
                isPressing = false;
                if (isLongPressed) {
                    isLongPressed = false;
                }
                touchState = TOUCH_ACTION_NONE;
                return true;
        }
        return true;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    /**
     * Looks up the platform's internal status_bar_height dimen by reflection; any exception along
     * the way leaves the result 0, which then makes touchOffsetY just the 25 dp margin.
     */
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(obj);
            statusHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * Audio already downloaded to a local file plays without a network; otherwise, being offline
     * shows a toast and returns false so callers abort playback.
     */
    public final boolean checkNetworkForPlay() {
        if(isLocalAudio()){
            return true;
        }
        if (!MyUtil.isNetworkAvailable(AiFaApplication.getInstance())) {
            MyUtil.showToastOnMain(AiFaApplication.getInstance(), "请先连接网络");
            return false;
        }
        return true;
    }

    /**
     * State 1 shows the gif area with the play icon; 2 shows the pause icon and, when
     * shouldAutoHide, expands the right layout and queues its collapse; 17 only refreshes icons;
     * any other value, including -1, expands the right layout with no auto-collapse.
     */
    public final void refreshPlayState(boolean shouldAutoHide) {
        judgePlayerState();
        // 状态 1 为正在播放
        switch (playerState) {
            case 1:
                updateVisibility(true);
                setImageRes(playStateIcon, R.mipmap.pop_play);
                break;
            case 2:
                setImageRes(playStateIcon, R.mipmap.pop_pause);
                if (shouldAutoHide) {
                    updateVisibility(false);
                    // Earlier queued MSG_HIDE_RIGHT messages stay queued; only cancelAutoHide
                    // removes them.
                    hideHandler.sendEmptyMessageDelayed(MSG_HIDE_RIGHT,AUTO_HIDE_DELAY_MS);
                }
                break;
            case 17:
                setImageRes(playStateIcon, R.mipmap.pop_pause);
                updatePlayIcon();
                break;
            default:
                setImageRes(playStateIcon, R.mipmap.pop_pause);
                updateVisibility(false);
                break;
        }
    }

    public void cancelAutoHide(){
        if(hideHandler==null){
            return;
        }
        hideHandler.removeMessages(MSG_HIDE_RIGHT);
    }

    /**
     * Called from hideHandler; acts only when the right layout is showing and then switches back
     * to the gif area.
     */
    public final void hideRightLayout(){
        if(rightLayout==null) return;
        if(rightLayout.getVisibility()!=GONE){
            MyUtil.setVisibilityIfChanged(rightLayout,GONE);
            updateVisibility(true);
        }
    }

    private void setTitle(Audio audio) {
        if (audio == null) return;
        KJLoger.log(logTag, "设置标题：" + "audioName" + audio.getAudioName() + "name=" + audio.getName());
        MyUtil.setTextSafe(titleView, audio.getAudioName());
        MyUtil.setVisibilityIfChanged(titleView, VISIBLE);
    }

    /**
     * Runs from the constructor: inflates the layout into this view, wires click and touch
     * listeners, and registers playerListener, which stays registered until release.
     */
    public final void initViews() {
        View justView = View.inflate(getContext(), R.layout.music_tips_dialog, this);
        titleView = justView.findViewById(R.id.audio_title);
        playStateIcon = justView.findViewById(R.id.audio_play_state);
        playStateGifIcon = justView.findViewById(R.id.audio_play_state_gif);
        playStateLeftIcon = justView.findViewById(R.id.audio_play_state_left);
        View closeIcon = justView.findViewById(R.id.audio_close);
        rightLayout = justView.findViewById(R.id.right_layId);
        gifParent=justView.findViewById(R.id.gif_parent);
        audioParent=justView.findViewById(R.id.audio_parent);
        // currentAudio is still null here, so judgePlayerState leaves playerState at 0 and the
        // left icon shows the pause image.
        updateVisibility(true);
        updatePlayIcon();

        titleView.setOnClickListener(this);
        playStateIcon.setOnClickListener(this);
        playStateLeftIcon.setOnClickListener(this);
        playStateGifIcon.setOnClickListener(this);
        gifParent.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        MusicPlayer.getInstance().addListener(playerListener);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        touchState = TOUCH_ACTION_DEFAULT;
        statusBarHeight =getStatusBarHeight(getContext());
        marginPx =dpToPx(getContext(),25);
        touchOffsetY = statusBarHeight+marginPx;
        titleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleClickTouch(view,motionEvent);
            }
        });
        playStateLeftIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleClickTouch(view,motionEvent);
            }
        });
        playStateIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleClickTouch(view,motionEvent);
            }
        });
        closeIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleClickTouch(view,motionEvent);
            }
        });
        playStateGifIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleClickTouch(view,motionEvent);
            }
        });
        // The container takes the drag handler, while the children use the click handler so taps
        // still reach onClick.
        audioParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleDragTouch(view,motionEvent);
            }
        });
    }

    /**
     * Only state 1 shows the animated gif; every other state, including -1, shows the static pause
     * icon on the left.
     */
    public void updatePlayIcon(){
        judgePlayerState();
        if(playerState!=1){
            MyUtil.setVisibilityIfChanged(playStateGifIcon,View.GONE);
            MyUtil.setVisibilityIfChanged(playStateLeftIcon,View.VISIBLE);
            ImageLoader.loadResource(AiFaApplication.getInstance(), R.mipmap.pop_pause, playStateLeftIcon);
        }
        else{
            MyUtil.setVisibilityIfChanged(playStateGifIcon,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(playStateLeftIcon,View.GONE);
            ImageLoader.loadGif(AiFaApplication.getInstance(),R.mipmap.no_ico_play,playStateGifIcon);
        }
    }

    public final void setImageRes(ImageView playStateIcon, int iconRes) {
        if(playStateIcon==null) return;
        playStateIcon.setImageResource(iconRes);
    }
    /**
     * @Description 长按触发
     */
    public final boolean isLongPressActive() {
        long nowTime = System.currentTimeMillis();
        // All three must hold: finger still down, no drag under way, and at least
        // LONG_PRESS_DELAY_MS since ACTION_DOWN.
        if (isPressing && touchState == TOUCH_ACTION_DEFAULT && (nowTime - pressTime) >= LONG_PRESS_DELAY_MS) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * @Description 判断触摸点是否仍在按下位置的滑动阈值内
     */
    public final boolean isTouchInSlop(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = x - downX;
        float dy = y - downY;
        // Both axes must stay strictly under the slop; moving exactly touchSlop pixels on either
        // axis counts as leaving it.
        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            return true;
        }
        return false;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_title:
                if(context==null) return;
                if (currentAudio == null) return;
                if (currentAudio.isNoDetail()) return;
                // Type 14 or resource type 3 opens the column detail page keyed by the model id.
                if(currentAudio.getType()==14||currentAudio.getResType()==3){
                    Intent intent=new Intent(context, ActColumDetail.class);
                    intent.putExtra("id",currentAudio.getModelId());
                    context.startActivity(intent);
                    return;
                }
                // Resource types 0 and 4 open the info detail page; its id is the material's id,
                // else a non-empty PID, else the audio id, so with no material and an empty PID,
                // audio id 42 gives "42". A broadcast with play_action 28 goes to the player
                // service before the activity starts.
                if(currentAudio.getResType()==0||currentAudio.getResType()==4){
                    Intent intent=new Intent(context, ActInfoDetail.class);
                    if(currentAudio.getMaterial()!=null){
                        intent.putExtra("model", currentAudio.getMaterial());
                    }
                    intent.putExtra("id",currentAudio.getMaterial()!=null?currentAudio.getMaterial().getId():(MyUtil.isNotEmpty(currentAudio.getPID())?currentAudio.getPID():String.valueOf(currentAudio.getId())));
                    intent.putExtra("fromReader",currentAudio.isInReader());
                    intent.putExtra("fromOthers",currentAudio.isFromOthers());
                    Intent localIntent=new Intent();
                    localIntent.setAction("action_audio_player_act_to_service");
                    localIntent.putExtra("play_action",28);
                    MyUtil.sendAppBroadcast(context,localIntent);
                    context.startActivity(intent);
                    return;
                }
                // Every other resource type is routed through MyUtil.createIntent.
                MyUtil.createIntent(context,currentAudio.getResType(),currentAudio.getModelId(),currentAudio.getName(),"","",false);
                break;
            case R.id.audio_play_state:
                if (MyUtil.isFastClick()) {
                    return;
                }
                // While the right layout is hidden, the first tap only reveals it; a later tap
                // toggles playback.
                if (rightLayout != null && rightLayout.getVisibility() != VISIBLE) {
                    MyUtil.setVisibilityIfChanged(rightLayout,VISIBLE);
                    return;
                }
                updateVisibility(false);
                togglePlayback();
                break;
            case R.id.audio_play_state_gif:
            case R.id.audio_play_state_left:
            case R.id.gif_parent:
                if (MyUtil.isFastClick()) {
                    return;
                }
                // Here the first tap also queues the automatic collapse after AUTO_HIDE_DELAY_MS.
                if (rightLayout != null && rightLayout.getVisibility() != VISIBLE) {
                    MyUtil.setVisibilityIfChanged(rightLayout,VISIBLE);
                    updateVisibility(false);
                    hideHandler.sendEmptyMessageDelayed(MSG_HIDE_RIGHT,AUTO_HIDE_DELAY_MS);
                    return;
                }
                togglePlayback();
                break;
            case R.id.audio_close:
                if (MyUtil.isFastClick()) {
                    return;
                }
                // Closing removes the window, pauses the player and cancels the music
                // notification.
                FloatWindowManager.removeWindow(context);
                MusicPlayer.getInstance().pausePlayback();
                MusicNotification.getInstance(AiFaApplication.getInstance()).cancelNotification();
                break;
        }
    }

    /**
     * localPath stays null unless the local database records the audio as downloaded; fileExists
     * then decides whether the file is really present.
     */
    public final boolean isLocalAudio(){
        if(currentAudio==null){
            return false;
        }
        String localPath=null;
        if(LocalDbHelper.isDownloadedById(DbManager.getInstance().getWritableDatabase(), String.valueOf(currentAudio.getId()),currentAudio.getType())){
            localPath= MyUtil.buildDownloadPath(String.valueOf(currentAudio.getId()), currentAudio.getFileUrl());
        }
        boolean isLocal=LocalDbHelper.fileExists(localPath);
        if(isLocal){
            KJLoger.log(logTag,"isLocal：true");
        }
        return isLocal;
    }

    /**
     * -1 switches the player to currentAudio; 2, 3 and 6 call playAudio; 17 and 19 call
     * switchAudio; 1 pauses; any other state does nothing.
     */
    public final void togglePlayback() {
        judgePlayerState();
        switch (playerState) {
            // -1 表示播放器中的不是当前音频
            case -1:
                // Starting playback of non-local audio requires a network; without one the method
                // returns before touching the player or the UI.
                if (!checkNetworkForPlay()) return;
                MusicPlayer.getInstance().switchAudio(currentAudio);
                MyUtil.setVisibilityIfChanged(rightLayout,View.GONE);
                updateVisibility(true);
                setImageRes(playStateIcon, R.mipmap.pop_play);
                KJLoger.log(logTag,"刷新数据");
                cancelAutoHide();
                break;
            case 2:
            case 3:
            case 6:
            case 17:
            case 19:
                if (!checkNetworkForPlay()) return;
                KJLoger.log(logTag, "---执行播放--");
                MusicPlayer.getInstance().setProgressEnabled(true);
                if (playerState == 17 || playerState == 19) {
                    MusicPlayer.getInstance().switchAudio(currentAudio);
                } else {
                    MusicPlayer.getInstance().playAudio(currentAudio);
                }
                MyUtil.setVisibilityIfChanged(rightLayout,View.GONE);
                updateVisibility(true);
                setImageRes(playStateIcon, R.mipmap.pop_play);
                cancelAutoHide();
                break;
            case 1:
                KJLoger.log(logTag, "---执行暂停--");
                MusicPlayer.getInstance().pausePlayback();
                updateVisibility(false);
                break;
        }
    }

    /**
     * Reuses one HUD, clearing its label on reuse; exceptions from creating or showing it are
     * printed and ignored.
     */
    public void showProgress() {
        try {
            if (progressHud == null) {
                progressHud = KProgressHUD.create(context).
                        setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            } else {
                progressHud.setLabel(null);
            }
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    public AudioPlayListener playerListener = new AudioPlayListener() {
        @Override
        public void onPlayStart(Audio audio) {
            if (audio == null)
                return;
            if (currentAudio == null)
                return;
            // A different audio only updates the title; the same audio refreshes the state with
            // auto-collapse and then expands the right layout.
            if (audio.getId() != currentAudio.getId()) {
                setTitle(audio);
            } else {
                refreshPlayState(true);
                updateVisibility(false);
            }
            currentAudio = audio;
            hideProgress();
        }

        @Override
        public void onPlayPause(Audio audio) {
            currentAudio = audio;
            hideProgress();
            refreshPlayState(true);
            KJLoger.log(logTag,"inColumnPage="+MusicPlayer.getInstance().isInColumnPage());
            KJLoger.log(logTag,"audio.getType()="+audio.getType());
        }

        @Override
        public void onError(MediaPlayer mp, int whatError, int extra) {
            refreshPlayState(true);
            hideProgress();
        }

        @Override
        public void onPlayComplete(Audio audio) {
            boolean hasCompleted = false;
            // hasCompleted is true only when the finished audio is the one already shown, and it
            // becomes refreshPlayState's shouldAutoHide flag.
            if (currentAudio == null || audio.getId() != currentAudio.getId()) {
                setTitle(audio);
            } else {
                hasCompleted = true;
            }
            if(MyUtil.isNotEmpty(audio.getModelId())){
                // The player position is divided by 1000 with integer division, so 125400 is sent
                // as 125.
                HttpUtil.sendTypedRequest(audio.getModelId(),String.valueOf(audio.getId()),MusicPlayer.getInstance().getCurrentPosition()/1000);
            }
            hideProgress();
            currentAudio = audio;
            refreshPlayState(hasCompleted);
        }

        @Override
        public void onPlayLoading(Audio audio) {
            KJLoger.log(logTag, " onPrepare");
            boolean hasCompleted = false;
            if (currentAudio == null || audio.getId() != currentAudio.getId()) {
                setTitle(audio);
            } else {
                hasCompleted = true;
            }
            currentAudio = audio;
            refreshPlayState(hasCompleted);
            // The spinner shown here is dismissed by the later start, pause, error or complete
            // callbacks.
            showProgress();
        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {
        }
    };

    /**
     * @Description 清除监听列表
     */
    public void release() {
        cancelAutoHide();
        if (MusicPlayer.getInstance().containsListener(playerListener)) {
            MusicPlayer.getInstance().removeListener(playerListener);
        }
    }

    /**
     * These params are what the drag handlers and updateVisibility modify and pass to
     * updateViewLayout.
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * A null audio is still stored, but the title and state are then left as they were.
     */
    public void setData(Audio audio) {
        this.currentAudio = audio;
        if(audio==null){
            return;
        }
        setTitle(audio);
        refreshPlayState(true);
    }

    /**
     * 判断当前音频是否就是播放器中的音频
     */
    public final boolean isCurrentAudioPlaying() {
        if(currentAudio==null){
            return false;
        }
        // Both the parent id and the audio id must match the player's.
        return TextUtils.equals(currentAudio.getPID(), MusicPlayer.getInstance().getParentId())&&currentAudio.getId()==MusicPlayer.getInstance().getAudioId();
    }

    public final void judgePlayerState() {
        if(currentAudio==null){
            return;
        }
        if (isCurrentAudioPlaying()) {
            playerState = MusicPlayer.getInstance().getState();
        } else {
            playerState = -1;
        }
        KJLoger.log(logTag, "judgeState：" + "playerState = " + playerState);
    }
}
