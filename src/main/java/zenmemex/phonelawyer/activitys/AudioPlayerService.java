/*
 * Runs audio playback as a background Android service that is driven only by broadcasts, since
 * onBind returns null. onStartCommand reads a playlist or a single audio from the start intent,
 * resets the shared Player, picks the current track and starts it. After that, the inner receiver
 * handles numbered play_action commands from the activity (play, pause, resume, seek, next,
 * previous, switch track, status, stop) and answers with service_play_action codes through
 * sendToActivity. Track, list, position and state are copied into the static fields of
 * PlayerStateHolder so other code can read them. onCreate must run first: it creates the seek bar
 * and registers the receiver that onDestroy unregisters.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioModule;
import zenmemex.phonelawyer.customviews.Player;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

import app.common.PlayerStateHolder;

public class AudioPlayerService extends Service {
    public String logTag = "--AudioPlayerService--";


    public Player player;
    public SeekBar seekBar;

    public Audio currentAudio;
    /**
     * Static, so the index is shared by every instance and survives the service being recreated;
     * when no matching audio is found, locateAudioIndex leaves the previous value in place.
     */
    public static int currentPosition;

    /**
     * Filled from the player's position divided by 1000 in broadcastProgress, or taken from
     * activity extras in commands 2 and 10.
     */
    public int currentProgress;// 当前进度 目前是秒
    public int bufferingProgress;//缓冲进度

    public int mediaDuration; // 媒体的总时长
    public String currentTimeStr;
    public String totalTimeStr;
    public int totalTime;

    public boolean isHead = false;

    public int type;

    public AudioModule audioModule;
    public List<Audio> audioList;


    public MyPlayerBroadCaseReceiver receiver;


    /**
     * Besides 0, 1 and 2, the code also sets 6, both in onCreate and when command 5 finds the
     * player neither playing nor paused.
     */
    public int playerState = 0;//0=初始值，1=播放状态，2=暂停状态

    /**
     * Base "mm:ss" value that offsetTime adds the progress to and that elapsedMinutes subtracts
     * from the total.
     */
    public String startTime = "00:00";
    /**
     * Decides whether playing calls playFromStart (first time) or onReady (afterwards).
     */
    public boolean started = false;

    /**
     * Static indexes of the next track and the one after it, both wrapping to 0; computed in
     * updateCurrentAudio.
     */
    public static int nextposition;
    public static int followingposition;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        KJLoger.log(logTag, "--onBind--");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KJLoger.log(logTag, "--onCreate-服务开启-");
        player = Player.getInstance();
        // This SeekBar is never placed in a layout; it only carries the pressed flag into
        // player.initialize.
        seekBar = new SeekBar(this);
        // Stays 6 until startPlayback runs, so on the first start the activity is told 6 and then
        // 1.
        playerState = 6;
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        //activity发给服务的，播放暂停，精确跳转
        intentFilter.addAction("action_audio_player_act_to_service");
        receiver = new MyPlayerBroadCaseReceiver();
        // The receiver only listens for the activity-to-service action, so every command arrives
        // through its onReceive.
        MyUtil.registerReceiverCompat(this, receiver, intentFilter);


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KJLoger.log(logTag, "--onStartCommand--");


        if (player == null) {
            KJLoger.log(logTag, "--onStartCommand-player为空-");
            player = Player.getInstance();
        }


        // Without an intent or extras, the method returns 0 and neither touches the player nor
        // starts playback.
        if (intent == null) {
            return 0;
        }
        Bundle data = intent.getExtras();
        if (data == null) {
            return 0;
        }

        isHead = data.getBoolean("isHead", false);
        type = data.getInt("type");

        boolean skb_pressed = data.getBoolean("skb_pressed");
        seekBar.setPressed(skb_pressed);

        // The player is reset before the new source is initialized, so any earlier track stops
        // here.
        if (player != null && player.mediaPlayer != null) {
            KJLoger.log(logTag, "reset");
            player.mediaPlayer.reset();
        }

        // Type 11 carries a whole module and a start index; for example, position 2 plays the
        // third entry of module.getAudioList(), and the book name is stored only in
        // PlayerStateHolder.
        if (type == 11 ) {
            currentPosition = data.getInt("position");
            PlayerStateHolder.savedBookName = data.getString("bookName");
            audioModule = (AudioModule) data.getSerializable("module");
            PlayerStateHolder.savedAudioModule = audioModule;
            audioList = audioModule.getAudioList();
            PlayerStateHolder.savedAudioList = audioList;
            currentAudio = audioModule.getAudioList().get(currentPosition);
            PlayerStateHolder.savedAudio = currentAudio;
        }
        else {
            // Any other type carries at most one audio. The service then plays a one-element list
            // in which locateAudioIndex sets currentPosition to 0. When the extra is missing, the
            // earlier audioList and currentAudio are kept.
            Audio audio = (Audio) data.getSerializable("audio");
            if (audio != null) {
                KJLoger.log(logTag, "service中的id = " + audio.getId());
            }
            List<Audio> audiolist = new ArrayList<Audio>();
            if (audio != null) {
                audiolist.add(audio);
            }
            audioModule = new AudioModule();
            if (audiolist.size() > 0) {
                audioModule.setAudioList(audiolist);
                audioList = audioModule.getAudioList();
                locateAudioIndex(audiolist, audio);
                currentAudio = audiolist.get(currentPosition);
                KJLoger.log(logTag, "service中audio的id = " + currentAudio.getId());
            }
        }
        // Written after both branches so that PlayerStateHolder matches whichever source was
        // chosen.
        PlayerStateHolder.savedType = type;
        PlayerStateHolder.savedPosition = currentPosition;
        PlayerStateHolder.savedAudioModule = audioModule;
        PlayerStateHolder.savedAudioList = audioList;
        PlayerStateHolder.savedAudio = currentAudio;
        updateCurrentAudio(currentPosition);
        player.initialize(this, currentAudio.getFileUrl(), seekBar);


        //把当前的播放状态发给activity，刷新ui
        Intent stateIntent = new Intent();
        stateIntent.setAction("action_audio_player_service_to_act");
        stateIntent.putExtra("service_play_action", playerState);
        sendToActivity(stateIntent);


        startPlayback();


        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        KJLoger.log(logTag, "--onUnbind--");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KJLoger.log(logTag, "--onDestroy--");
        // The receiver registered in onCreate goes with this instance.
        unregisterReceiver(receiver);
    }

    /**
     * Turns the media duration from milliseconds into zero-padded "mm:ss"; for example, 125000 ms
     * gives 125 s, so 2 min 5 s, which is "02:05". Minutes are not capped, so 3700 s gives
     * "61:40".
     */
    public final String formatTotalTime() {
        int time = player.mediaPlayer.getDuration() / 1000;
        int minute = time / 60;
        int second = time % 60;
        totalTimeStr = (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);
        return totalTimeStr;
    }

    /**
     * Adds offset seconds to a "mm:ss" time and carries seconds into minutes. For example, offset
     * 75 and "00:50" give minute 1 and second 15 + 50 = 65, which becomes 5 with minute 2, so
     * "02:05". Because of % 3600, only the part of the offset below one hour counts.
     */
    public static String offsetTime(int offset, String time) {
        String[] split = time.split(":");
        int startMinute = Integer.valueOf(split[0]);
        int startSecond = Integer.valueOf(split[1]);

        int minute = offset % 3600 / 60;
        //逢60进一分钟
        int second = offset % 60 + startSecond;
        String secondStr;
        if (second >= 60) {
            second = second % 60;
            minute++;
            secondStr = (second >= 10) ? (second + "") : ("0" + second);
        } else {
            secondStr = second >= 10 ? (second + "") : ("0" + second);
        }
        minute += startMinute;
        String minuteStr = minute >= 10 ? (minute + "") : ("0" + minute);
        return minuteStr + ":" + secondStr;
    }

    /**
     * Despite the name, the result is the difference in seconds; for example, "00:00" to "02:05"
     * gives 2 * 60 + 5 = 125.
     */
    public static int elapsedMinutes(String startTime, String endTime) {
        String[] startParts = startTime.split(":");
        String[] endParts = endTime.split(":");

        int startMinute = Integer.valueOf(startParts[0]);
        int startSecond = Integer.valueOf(startParts[1]);

        int endMinute = Integer.valueOf(endParts[0]);
        int endSecond = Integer.valueOf(endParts[1]);

        return (endMinute - startMinute) * 60 + (endSecond - startSecond);
    }

    public boolean isPlaying() {
        if (player.mediaPlayer.isPlaying()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Moves to newPosition and computes the two following indexes with wrap-around. With a list of
     * 3 at position 2, next is 0 and following is 1; with a single track, both are 0. An empty or
     * null list leaves every index unchanged.
     */
    public final void updateCurrentAudio(int newPosition) {
        if (audioList == null || audioList.size() == 0) {
            return;
        }
        // newPosition is not range-checked here, so callers have to wrap it first, as the next and
        // previous commands do.
        currentAudio = audioList.get(newPosition);
        currentPosition = newPosition;
        if (currentPosition + 1 == audioList.size()) {
            nextposition = 0;
        } else {
            nextposition = currentPosition + 1;
        }
        if (nextposition + 1 == audioList.size()) {
            followingposition = 0;
        } else {
            followingposition = nextposition + 1;
        }
    }

    /**
     * 开始或继续播放，并通知activity
     */
    public final void startPlayback() {
        if (!started) {
            player.playFromStart();
            started = true;
        } else {
            player.onReady();
        }
        //更新播放状态
        playerState = 1;
        //通知ui刷新
        Intent intent = new Intent();
        intent.setAction("action_audio_player_service_to_act");
        intent.putExtra("service_play_action", playerState);
        sendToActivity(intent);
    }

    /**
     * 发送ui的更新的广播,向Activity 把服务播放器的状态数据传过去
     */
    public final void broadcastProgress() {
        if (player == null) {
            return;
        }
        if (player.mediaPlayer == null) {
            return;
        }
        // The player's position in milliseconds is turned into seconds, overwriting any progress
        // that command 10 stored.
        currentProgress = player.mediaPlayer.getCurrentPosition() / 1000;
        currentTimeStr = offsetTime(currentProgress, startTime);
        totalTimeStr = formatTotalTime();
        // With startTime "00:00" this is simply the duration in seconds, as elapsedMinutes shows.
        totalTime = elapsedMinutes(startTime, totalTimeStr);

        mediaDuration = player.mediaPlayer.getDuration();
        // When paused, four broadcasts are sent: time strings (18), progress (8), buffering (9)
        // and duration (15). When playing, the progress broadcast is left out. In any other state,
        // nothing is sent.
        if (playerState == 2) {//暂停
            //时间进度条
            Intent intent = new Intent();
            intent.setAction("action_audio_player_service_to_act");
            //通知ui
            intent.putExtra("service_play_action", 18);
            //再传递时间相关的数据
            intent.putExtra("current_time_str", currentTimeStr);
            intent.putExtra("total_time_str", totalTimeStr);
            intent.putExtra("total_time", totalTime);
            sendToActivity(intent);

            KJLoger.log(logTag, "给activity发送保存的数据状态");
            KJLoger.log(logTag, "-current_progress=" + currentProgress + "-bufferingProgress-" + bufferingProgress);

            //进度条
            Intent progressIntent = new Intent();
            progressIntent.setAction("action_audio_player_service_to_act");
            //通知ui
            progressIntent.putExtra("service_play_action", 8);
            progressIntent.putExtra("current_progress", currentProgress);
            sendToActivity(progressIntent);
            //缓冲进度
            Intent bufferingIntent = new Intent();
            bufferingIntent.setAction("action_audio_player_service_to_act");
            bufferingIntent.putExtra("bufferingProgress", bufferingProgress);
            //通知ui
            bufferingIntent.putExtra("service_play_action", 9);
            sendToActivity(bufferingIntent);
            //时长
            Intent durationIntent = new Intent();
            durationIntent.setAction("action_audio_player_service_to_act");
            durationIntent.putExtra("media_duration", mediaDuration);
            //通知ui
            durationIntent.putExtra("service_play_action", 15);
            sendToActivity(durationIntent);

        } else if (playerState == 1) {//播放

            //时间进度条
            Intent intent = new Intent();
            intent.setAction("action_audio_player_service_to_act");
            intent.putExtra("service_play_action", 18);
            //再传递时间相关的数据
            intent.putExtra("current_time_str", currentTimeStr);
            intent.putExtra("total_time_str", totalTimeStr);
            intent.putExtra("total_time", totalTime);
            sendToActivity(intent);

            //缓冲进度
            Intent bufferingIntent = new Intent();
            bufferingIntent.setAction("action_audio_player_service_to_act");
            bufferingIntent.putExtra("bufferingProgress", bufferingProgress);
            //通知ui
            bufferingIntent.putExtra("service_play_action", 9);
            sendToActivity(bufferingIntent);
            //时长
            Intent durationIntent = new Intent();
            durationIntent.setAction("action_audio_player_service_to_act");
            durationIntent.putExtra("media_duration", mediaDuration);
            //通知ui
            durationIntent.putExtra("service_play_action", 15);
            sendToActivity(durationIntent);
        }
    }


    /**
     * 把播放动作传给ui的activity
     */
    public final void sendPlayAction(int playAction) {
        Intent intent = new Intent();
        intent.setAction("action_audio_player_service_to_act");
        intent.putExtra("service_play_action", playAction);
        sendToActivity(intent);
    }

    public final void sendToActivity(Intent intent) {
        // Every message to the UI goes out through MyUtil.sendAppBroadcast, so all the senders in
        // this class share one delivery path.
        MyUtil.sendAppBroadcast(this, intent);
    }

    /**
     * 用来匹配单个从外面传进来的audio，确定当前要播放的到底是第几个audio
     * <p>
     * 相同的audio在list中把这个position 赋值给当前
     */
    public final void locateAudioIndex(List<Audio> audioList, Audio audio) {
        for (int i = 0; i < audioList.size(); i++) {
            Audio audioItem = audioList.get(i);
            //传递的id在audioList中对应的位置
            if (audio.getId() == audioItem.getId()) {
                currentPosition = i;
                break;
            }
        }
        KJLoger.log(logTag, "当前位置：currentposition = " + currentPosition);
    }

    /**
     * 接收activity发给服务的播放动作广播
     */
    public class MyPlayerBroadCaseReceiver extends BroadcastReceiver {

        public MyPlayerBroadCaseReceiver() {
            KJLoger.log(logTag, "广播被注册");
        }

        /**
         * Marks playback as started, so later play commands call onReady instead of playFromStart,
         * and copies the current state into PlayerStateHolder after a track change.
         */
        public final void syncState() {
            if (!started) {
                started = true;
            }
            PlayerStateHolder.savedPlayerState = playerState;
            PlayerStateHolder.savedAudio = currentAudio;
            PlayerStateHolder.savedPosition = currentPosition;
            PlayerStateHolder.savedAudioModule = audioModule;
            PlayerStateHolder.savedAudioList = audioList;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "action_audio_player_act_to_service":
                    int playActionReceiverFromActivity = 0;
                    // Once command 19 has set player to null, every later command ends here, so
                    // the state sync at the end of onReceive is skipped as well.
                    if (player == null || player.mediaPlayer == null) {
                        return;
                    }
                    playActionReceiverFromActivity = intent.getIntExtra("play_action", 0);
                    switch (playActionReceiverFromActivity) {
                        case 1:
                            KJLoger.log(logTag, "activity发来的指令：播放");
                            if (!started) {
                                player.playFromStart();
                                started = true;
                            } else {
                                player.onReady();
                            }
                            playerState = 1;
                            sendPlayAction(1);
                            break;
                        case 2:
                            KJLoger.log(logTag, "activity发来的指令：暂停");
                            if (player != null && player.mediaPlayer != null) {
                                // togglePause reports whether the player actually paused; only
                                // then does the state become 2. The progress extras are saved
                                // either way.
                                boolean s = player.togglePause();
                                KJLoger.log(logTag, "保存数据");
                                //进度条
                                currentProgress = intent.getIntExtra("current_progress", 0);
                                //缓冲进度
                                bufferingProgress = intent.getIntExtra("bufferingProgress", 0);
                                KJLoger.log(logTag, "-current_progress=" + currentProgress + "-bufferingProgress-" + bufferingProgress);
                                if (s) {
                                    playerState = 2;
                                    sendPlayAction(2);
                                }
                            }
                            break;
                        case 4:
                            // Resume, unlike play, goes straight to player.resume, whatever the
                            // value of started.
                            player.resume();
                            playerState = 1;
                            sendPlayAction(playerState);
                            break;
                        case 10:
                            //保存activity传来的进度数据
                            KJLoger.log(logTag, "保存数据");
                            // When paused, the activity's progress is stored as well. When
                            // playing, it is not, because broadcastProgress reads the live
                            // position instead.
                            if (playerState == 2) {
                                currentProgress = intent.getIntExtra("current_progress", 0);
                                mediaDuration = intent.getIntExtra("media_duration", 0);
                                totalTime = intent.getIntExtra("total_time", 0);
                                bufferingProgress = intent.getIntExtra("bufferingProgress", 0);
                                currentTimeStr = intent.getStringExtra("current_time_str");
                                totalTimeStr = intent.getStringExtra("total_time_str");
                                KJLoger.log(logTag, "-current_progress=" + currentProgress + "-bufferingProgress-" + bufferingProgress);
                                KJLoger.log(logTag, "-current_time_str=" + currentTimeStr + "-total_time_str-" + totalTimeStr);
                                break;
                            }
                            if (playerState == 1) {
                                mediaDuration = intent.getIntExtra("media_duration", 0);
                                totalTime = intent.getIntExtra("total_time", 0);
                                bufferingProgress = intent.getIntExtra("bufferingProgress", 0);
                                currentTimeStr = intent.getStringExtra("current_time_str");
                                totalTimeStr = intent.getStringExtra("total_time_str");
                            }
                            break;
                        case 14:
                            //activity发来进度条，就在此精确跳转
                            int skb_progress = intent.getIntExtra("skb_progress", 0);
                            KJLoger.log(logTag, "--skb_progress--" + skb_progress);
                            // MediaPlayer.seekTo takes milliseconds, so skb_progress is expected
                            // in that unit.
                            player.mediaPlayer.seekTo(skb_progress);
                            break;
                        case 11:
                            // The activity first gets 11 to mark the track change, then 1 once the
                            // new track is playing. Moving past the last index wraps to 0.
                            sendPlayAction(11);
                            currentPosition++;
                            if (currentPosition == audioList.size()) {
                                currentPosition = 0;
                            }
                            updateCurrentAudio(currentPosition);
                            //点了下一首，所以肯定是重新播放
                            player.playUrl(audioList.get(currentPosition).getFileUrl());
                            playerState = 1;
                            syncState();
                            sendPlayAction(1);
                            break;
                        case 12:
                            // Going back from index 0 wraps to the last track. This path loads
                            // with loadUrl, while "next" uses playUrl.
                            sendPlayAction(12);
                            if (currentPosition == 0) {
                                currentPosition = audioList.size() - 1;
                            } else {
                                currentPosition--;
                            }
                            updateCurrentAudio(currentPosition);
                            //点了上一首，所以肯定是重新播放
                            player.loadUrl(audioList.get(currentPosition).getFileUrl());
                            playerState = 1;
                            syncState();
                            sendPlayAction(1);
                            break;
                        case 22:
                            KJLoger.log(logTag, "获取所有数据");
                            broadcastProgress();
                            break;

                        case 19:
                            // The player is released and cleared only while it is playing;
                            // stopSelf is called in every case and leads to onDestroy.
                            if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                                player.mediaPlayer.pause();
                                player.mediaPlayer.stop();
                                player.mediaPlayer.reset();
                                player.mediaPlayer.release();
                                player.cancelTasks();
                                player.mediaPlayer = null;
                                player = null;
                            }
                            stopSelf();
                            break;

                        case 13:
                            //要播放的曲目
                            Audio audio = (Audio) intent.getSerializableExtra("audio");
                            if (audioList != null) {
                                if (audioList.size() > 0) {
                                    // The list is emptied and refilled with only this audio.
                                    // PlayerStateHolder.savedAudioList points to the same list
                                    // object, so it changes too, and the track becomes index 0
                                    // once its id matches.
                                    audioList.clear();
                                }
                                audioList.add(audio);
                            }
                            locateAudioIndex(audioList, audio);
                            KJLoger.log(logTag, "播放特定的某一首：position = " + currentPosition);

                            updateCurrentAudio(currentPosition);

                            player.loadUrl(audioList.get(currentPosition).getFileUrl());
                            playerState = 1;
                            sendPlayAction(playerState);
                            syncState();
                            break;
                        case 5:
                            KJLoger.log(logTag, "--service的状态判断--");
                            // Works out the real state from the player and sends it twice: as
                            // service_play_action, and as audio_state under a separate status
                            // action for other listeners.
                            if (player.mediaPlayer.isPlaying()) {
                                playerState = 1;
                            } else if (player.isPaused()) {
                                playerState = 2;
                            } else {
                                playerState = 6;
                            }
                            KJLoger.log(logTag, "--service的状态 playerStata--" + playerState);
                            Intent it = new Intent();
                            it.setAction("action_audio_player_service_to_act");
                            it.putExtra("service_play_action", playerState);
                            sendToActivity(it);

                            Intent statusIntent = new Intent();
                            statusIntent.setAction("broadcast_action_update_audio_player_status");
                            statusIntent.putExtra("audio_state", playerState);
                            sendToActivity(statusIntent);
                            break;
                        default:
                            break;
                    }
            }
            //同步播放状态
            PlayerStateHolder.savedPlayerState = playerState;
        }
    }


}
