/*
 * Drives one MediaPlayer for audio streams, keeps a SeekBar in step with it and reports state to
 * the rest of the app through broadcasts. initialize must run first: it stores the context, URL
 * and SeekBar, builds the MediaPlayer with this object as its listeners, and starts a 500 ms
 * timer. Loading a URL prepares the source and registers SeekOnPrepared, whose callback runs
 * onReady to start playback and broadcast the duration. Timer ticks reach the handler, which moves
 * the bar and broadcasts progress. After completion, the handler steps progress up to the duration
 * before broadcasting a stop.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 专门用来管理定频音频播放组件的。
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	public MediaPlayer mediaPlayer;// 媒体播放器
	public Timer timer = new Timer();
	public String url;
	public boolean loaded;
	public boolean paused; // 标记是否暂停
	public int savedPosition;
	public SeekBar progressBar;

	public String tag = "--Player--";
	public int progress;
	public int duration;
	public boolean ended = false;
	public Context context;
	public boolean reportBuffering = true; // 是否上报缓冲进度
	public int seekOffset = 0;

	public TimerTask progressTask = new TimerTask() {// 设置计时器
		public void run() {
			if (mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying() && !progressBar.isPressed()) {
				handler.sendEmptyMessage(1);
			}
		}
	};

	public boolean trackingTouch = false;
	/**
	 * Bound to the looper of the thread that creates the Player. The timer thread only posts
	 * messages, so SeekBar changes and broadcasts happen here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int duration = mediaPlayer.getDuration();
			int currentPosition = mediaPlayer.getCurrentPosition();
			switch (msg.what) {
			case 1:
				if (duration > 0) {
					if (!ended) {
						// Converts milliseconds to the bar's scale, which onReady sets to whole
						// seconds. For example, 90,500 ms into a 180,000 ms track with max 180
						// gives 90,500*180/180,000 = 90. The long cast keeps the product from
						// overflowing int.
						progress = (int) ((long) currentPosition * progressBar.getMax()
								/ duration);
						progressBar.setProgress(progress);
					}
					Intent intent = new Intent();
					intent.setAction("action_audio_player_service_to_act");
					intent.putExtra("service_play_action", 8);
					intent.putExtra("current_progress", progress);
					intent.putExtra("media_duration", duration);
					MyUtil.sendAppBroadcast(context, intent);

					// Once ended is set, progress is no longer read from the player. The stop
					// broadcasts go out only when progress equals the duration in seconds;
					// otherwise message 17 adds one and comes back here.
					if(ended) {
						if(progress == Player.this.duration) {
							KJLoger.log(tag ,"停止状态");
							Intent stopIntent = new Intent();
							stopIntent.setAction("action_audio_player_service_to_act");
							stopIntent.putExtra("service_play_action", 3);
							stopIntent.putExtra("current_progress", progress);
							MyUtil.sendAppBroadcast(context, stopIntent);
							stopIntent.setAction("broadcast_action_update_audio_player_status");
							stopIntent.putExtra("audio_state", 3);
							MyUtil.sendAppBroadcast(context, stopIntent);
							
							Intent serviceIntent = new Intent();
							serviceIntent.setAction("action_audio_player_act_to_service");
							serviceIntent.putExtra("play_action", 11);
							MyUtil.sendAppBroadcast(context, serviceIntent);
							
						}else{
							handler.sendEmptyMessage(17);
						}
					}
				}
				break;
			case 17: // 播放结束，递归调用(进度可能没有走完，补差值)
				ended = true;
				// For example, progress 178 of a 180-second track takes two 17→1 rounds,
				// broadcasting 179 and then 180, before the stop broadcasts.
				if (progress != Player.this.duration) {
					KJLoger.log(tag, "没有完成");
					progress++;
				}
				handler.sendEmptyMessage(1);
				break;
			}
		}
	};

	/**
	 * Creates the Player on the first call and stores it, so later calls return the same one.
	 */
	public final static synchronized Player getInstance() {
		Player instance = Player.instance;
		if (instance == null) {
			synchronized (lock) {// 这句是同步锁
				Player.instance = new Player();
				return Player.instance;
			}
		}
		return instance;
	}

	/**
	 * 停止的时候，保存在当前的状态。
	 */
	public void saveAndStop() {
		// Only a playing track saves its position, in milliseconds, for restorePosition. That
		// method replays from it only when it is above 0.
		if (mediaPlayer.isPlaying()) {
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
		}
	}

	/**
	 * 还原当前停止的状态。
	 */
	public void restorePosition() {
		int savedPosition = this.savedPosition;
		if (savedPosition > 0) {
			prepareAndPlay(savedPosition);
			// Clearing it makes a second restore do nothing.
			this.savedPosition = 0;
		}
	}

	/**
	 * 是否暂停
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * 暂停播放
	 * 
	 */
	public boolean togglePause() {
		// When nothing is playing, this only clears the flag and returns false. It does not start
		// playback; resume does that.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			setPaused(true);
			return true;
		}

		setPaused(false);
		return false;
	}

	public final void prepareAndPlay(int position) {
		try {
			// reset allows a new data source to be set. prepare blocks until the source is ready,
			// and SeekOnPrepared then starts playback and seeks to position. Failures are only
			// printed.
			mediaPlayer.reset();
			progress = 0;
			ended = false;
			mediaPlayer.setDataSource(context, Uri.parse(url));
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new SeekOnPrepared(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放音频
	 * 
	 */
	public void playUrl(String videoUrl) {
		url = videoUrl;
		KJLoger.log(tag, "播放地址：" + "url = " + url);
		prepareSource();
	}

	/**
	 * 缓冲进度回调
	 */
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		progressBar.setSecondaryProgress(percent);
		if (reportBuffering) {
			// The report that reaches 100 is still sent, but it clears reportBuffering, so no
			// later percentages are broadcast. The secondary progress is set on every call.
			if (percent >= 0 && percent < 100) {
				reportBuffering = true;
			} else if (percent == 100) {
				reportBuffering = false;
			}
			Intent intent = new Intent();
			intent.setAction("action_audio_player_service_to_act");
			intent.putExtra("bufferingProgress", percent);
			intent.putExtra("service_play_action", 9);
			MyUtil.sendAppBroadcast(context, intent);
		}
	}

	/**
	 * 播放完成
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		KJLoger.log(tag, "播放完成");
		handler.sendEmptyMessage(17);
	}

	/**
	 * 准备完成后开始播放
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	/**
	 * 加载音频
	 */
	public void loadUrl(String audioUrl) {
		url = audioUrl;
		prepareSource();
	}

	/**
	 * 从头开始播放
	 */
	public void playFromStart() {
		prepareAndPlay(0);
	}

	/**
	 * 停止任务
	 * 
	 */
	public void cancelTasks() {
		// Removing pending 17 messages also ends the completion loop.
		if (progressTask != null)
			progressTask.cancel();
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(17);
		}
	}

	/**
	 * 重新开始
	 * 
	 */
	public void restart() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
		} else {
			prepareAndPlay(0);
		}
	}

	/**
	 * 播放资资源实例
	 * 
	 */
	public final void prepareSource() {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, Uri.parse(url));
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new SeekOnPrepared(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化资源
	 * 
	 */
	public void initialize(final Context context, String videoUrl,
			final SeekBar seekBar) {
		progressBar = seekBar;
		url = videoUrl;
		this.context = context;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}

		if (progressTask != null) {
			progressTask.cancel();
		}

		// Runs at once and then every 500 ms on the timer's own thread. It asks the handler for an
		// update only while the track is playing and the bar is not held.
		progressTask = new TimerTask() {
			public void run() {
				if (mediaPlayer == null)
					return;
				if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
					handler.sendEmptyMessage(1);
				}
			}
		};
		timer.schedule(progressTask, 0, 500);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public final class SeekOnPrepared implements MediaPlayer.OnPreparedListener {
		public int position;

		public SeekOnPrepared(int start) {
			this.position = start;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			onReady();
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
		}
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * 准备
	 */
	public void onReady() {
		mediaPlayer.start();
		ended = false;
		progress = 1;
		KJLoger.log(tag, "--media长度：" + mediaPlayer.getDuration());
		// For 185,400 ms: duration is 185 s, min is 3 and second is 5. The bar max becomes 185 to
		// match the seconds scale of progress.
		duration = mediaPlayer.getDuration() / 1000;
		int min = duration / 60;
		int second = duration % 60;

		progressBar.setMax(duration);
		Intent intent = new Intent();
		intent.setAction("action_audio_player_service_to_act");
		intent.putExtra("min" , min);
		intent.putExtra("second" , second);
		intent.putExtra("service_play_action", 16);
		MyUtil.sendAppBroadcast(context, intent);
		KJLoger.log(tag, "总时长为：" + min + "分" + second + "秒");
	}


	public static Object lock = new Object();
	public static Player instance = null;
	public void stopPlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * 继续播放（togglePause 暂停之后）
	 */
	public void resume() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
		setPaused(false);
	}
}
