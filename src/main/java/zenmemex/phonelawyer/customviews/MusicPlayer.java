/*
 * Drives one shared audio player for the app: a lazily created singleton prepares a track from a
 * downloaded file or a network URL, then plays, pauses, seeks, changes speed and moves through a
 * track list built from a material's catalog. Media player callbacks for prepared, buffering,
 * completion, error and info become integer status codes, which notifyListeners passes to every
 * registered AudioPlayListener. While progress updates are enabled, a Timer posts message 15 every
 * 500 ms. The handler converts the player's millisecond position into seconds, enforces the trial
 * cut-off and forwards progress, saving it through reportProgress once more than five seconds have
 * passed since the last save. A seek requested before playback is held in seekPending and
 * pendingSeek (milliseconds) and applied by the next start or prepare call. release() tears the
 * player down and clears the singleton, so the next getInstance() builds a fresh one.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.data.DbManager;
import app.data.LocalDbHelper;

import fg.AudioPlayListener;
import fg.PlayProgressListener;
import fg.SpeedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.ImageCaptureUtil;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

import uf.PlayNotifier;

import app.common.UserInfoPrefs;

import app.ui.dialog.BaseAudioPlayer;
import app.ui.dialog.ReadingMediaPlayer;

public class MusicPlayer extends BaseAudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener {

	/** 播放状态 **/
	public static final int STATUS_START = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_INFO = 3;
	public static final int STATUS_LOADING = 4;
	public static final int STATUS_COMPLETE = 5;
	public static final int STATUS_PAUSE = 6;

	public static final int STATUS_BUFFER_END = 7;

	/** MusicPlayer单例 **/
	public static volatile MusicPlayer instance;
	/**
	 * Monitor for the inner check in getInstance; getInstance is also a static synchronized
	 * method, so creation is serialized twice.
	 */
	public static Object lock = new Object();
	/**
	 * Created together with the singleton and nulled by release(); every use checks it for null
	 * first.
	 */
	public static PlayNotifier notifier;

	/** 上下文 **/
	public Context context;
	/** 播放器 **/
	public ReadingMediaPlayer mediaPlayer;
	/** 更新时间的定时器 **/
	public Timer timer;
	/**
	 * Recreated with the Timer on each startProgressTimer call, because a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	public TimerTask timerTask;
	/** 监听者 **/
	public static final List<AudioPlayListener> listeners = new ArrayList<AudioPlayListener>();
	/** 播放状态 **/
	public int state;
	/** 播放进度监听 **/
	public PlayProgressListener progressListener;
	/** LogTag **/
	public String logTag = "--MusicPlayer--";
	/** 播放进度 **/
	public int position;

	/** 总时长 **/
	public int duration;
	/**
	 * Target position of a deferred seek, in milliseconds (seekLater multiplies seconds by 1000).
	 * Zero means no seek is waiting.
	 */
	public int pendingSeek;
	/**
	 * True while onBufferingUpdate has reported loading and not yet reported the end;
	 * startPlayback then holds back its own STATUS_START.
	 */
	public boolean buffering = false;
	public boolean ready;
	/**
	 * Play mode passed to loadMaterial; playNextAudio and playPreviousAudio compare it with 5 to
	 * decide whether to show the buy tip instead.
	 */
	public int playMode;
	/**
	 * Ordered track list used to find the next or previous track; it is matched by audio id, not
	 * by object identity.
	 */
	public List<Audio> audioList;
	public boolean inColumnPage;
	public String modelId;
	/**
	 * Gates startTimers and the timer task, so nothing reaches the handler's message 15 unless
	 * this is true.
	 */
	public boolean progressEnabled;
	/** 试读控制，true试读，false正常 **/
	public boolean trialEnabled;
	/** 试读时长:单位秒 **/
	public long trialLimit = 5L;
	/** 试读可读时间:单位秒 **/
	public long trialTime = 0;
	/** 素材模型 **/
	public Material material;

	/** 15：更新进度；24：定时结束后暂停 **/
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both values come from the media player in milliseconds; the player fields they feed
			// are in seconds.
			int position = getCurrentPosition();
			int duration = getDuration();
			MusicPlayer player = MusicPlayer.this;
			switch (msg.what) {
				case 15:
					if (duration > 0) {
						// Scales the millisecond fraction onto the seconds-based duration, for
						// example 60000 of 300000 ms with duration 300 gives 60 seconds.
						player.position = (int) ((player.duration
								* (position * 1.0 / duration) * 1.0));
						// Trial cut-off: once playback passes trialTime seconds, it pauses,
						// reports trialTime as the position and returns before the normal progress
						// update.
						if (player.trialEnabled) {
							if (player.trialTime > 0
									&& player.position > player.trialTime) {
								MusicPlayer.getInstance().pausePlayback();
								updateProgress((int) player.trialTime,
										player.duration, false);
								// pausePlayback has just set the state to STATUS_ERROR, which
								// seekWhenReady accepts, so the seek runs at once; trialTime 5
								// gives 6000 ms.
								MusicPlayer.getInstance()
										.seekWhenReady(
												(int) player.trialTime * 1000 + 1000);
								notifyListeners(STATUS_BUFFER_END);
								return;
							}
						}
						updateProgress(player.position,
								player.duration, false);
					}
					break;
				case 24:
					if (isPlaying()) {
						// Clears the stored sleep-timer flag before pausing, so the setting does
						// not survive the timed stop.
						UserInfoPrefs.putInt(context, "timer_state", 0);
						pausePlayback();
					}
					break;
			}
		}
	};

	/**
	 * Wall-clock milliseconds of the last reportProgress call; seekWhenReady resets it to 0 so the
	 * next eligible update saves immediately.
	 */
	public long lastSaveTime = 0;

	/**
	 * Set by the constructor and cleared by release(), marking whether a live player exists.
	 */
	public static boolean active;

	public MusicPlayer() {
		active = true;
		initPlayer();
	}

	/**
	 * Double-checked creation: besides the player, it sets up the notification and the
	 * PlayNotifier on first use. After release() has nulled instance, the next call builds all
	 * three again.
	 */
	public static final synchronized MusicPlayer getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MusicPlayer();
					MusicNotification.getInstance(
							AiFaApplication.getInstance());
					notifier = new PlayNotifier(
							AiFaApplication.getInstance());
				}
			}
		}
		return instance;
	}

	/**
	 * 更新模型信息
	 * 
	 * @param modelId 模型id
	 * @param audioList 模型id对应的音频
	 */
	public void setParentModel(String modelId, List<Audio> audioList) {
		// Stores the model id through the base class; together with audioList it decides on
		// auto-advance in onCompletion.
		setParentModelId(modelId);
		this.audioList = audioList;
		KJLoger.log(logTag, "setParentModel  modelId=" + modelId
				+ " audioList= " + this.audioList);
	}

	public void setSpeedListener(SpeedListener speedListener) {
		this.speedListener = speedListener;
	}

	/** 当前播放速度 **/
	public float speed = 1.0f;
	/**
	 * Told the speed after a prepare when the player's speed had to be reapplied.
	 */
	public SpeedListener speedListener;

	public float getPlaySpeed() {
		return speed;
	}

	/**
	 * Position in milliseconds saved by stopAndSavePosition or copied from pendingSeek;
	 * resumeFromSaved uses it once and resets it to 0.
	 */
	public int pausedPosition;

	/**
	 * Returns 0 when no audio is current.
	 */
	public int getAudioType() {
		if (currentAudio != null) {
			return currentAudio.getType();
		}
		return 0;
	}

	/**
	 * 添加音频监听
	 * 
	 * @param listener
	 */
	public synchronized void addListener(AudioPlayListener listener) {
		// Duplicates are skipped, so one listener receives each status only once. The list is
		// static, so it outlives release().
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Marks that playback was started at least once; playAudio prepares from the start only while
	 * this is false.
	 */
	public boolean hasPlay;

	/** 获取音频播放的进度 **/
	public float getProgress() {
		// Ratio of the trial time to the audio length, both in seconds: trialTime 5 on a 20-second
		// track gives 0.25.
		if (currentAudio != null) {
			return getTrialTime() * 1.0F / currentAudio.getLength();
		}
		return 0F;
	}

	public boolean speedChanged = false;

	/**
	 * Set only by PlaybackParamsListener when it applies its params.
	 */
	public boolean playbackParamsApplied = false;

	public long getAudioId() {
		// Falls back to the id kept in the base class when no Audio object is set.
		return currentAudio != null ? currentAudio.getId() : currentAudioId;
	}

	public void setProgressListener(PlayProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public long getTrialTime() {
		return trialTime;
	}

	/**
	 * 更新当前播放进度
	 *
	 */
	public final void updateDuration() {
		// Recomputes duration and position in seconds from the player and reports them with
		// checkTrial true, so this report never saves progress.
		if (mediaPlayer == null) {
			return;
		}
		KJLoger.log(this.logTag,
				"--media长度：" + mediaPlayer.getDuration());
		int mediaDuration = mediaPlayer.getDuration();
		// A zero media duration falls back to the track length from its metadata, which requires
		// currentAudio to be non-null.
		if (mediaDuration == 0) { // 音频源的属性不完整
			position = 0;
			duration = currentAudio.getLength();
		} else {
			duration = mediaDuration / 1000;
			// The long cast keeps the product in range: 3600 s times 3,600,000 ms is about 1.3e10,
			// which overflows an int.
			position = (int) ((long) duration * getCurrentPosition() / mediaDuration);
		}
		// A waiting seek overrides the computed position: pendingSeek 90000 is reported as 90
		// seconds. It is cleared only after the report.
		if (pendingSeek > 0) {
			position = pendingSeek / 1000;
		}

		this.updateProgress(position, duration, true);
		if (pendingSeek > 0) {
			pendingSeek = 0;
		}
	}

	/**
	 * Returns 0 when there is no player or the player throws, for example in a state where it
	 * cannot report a position.
	 */
	public int getCurrentPosition() {
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean playWhenReady;

	/**
	 * Set true by pausePlayback when it actually paused; setSpeed restarts a playing track only
	 * when this is true.
	 */
	public final void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	/**
	 * Milliseconds from the player, or 0 without a player or on an exception.
	 */
	public int getDuration() {
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getModelId() {
		return modelId;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Cancels any pending timer first, so only one message 24 is queued; 30 minutes becomes
	 * 1,800,000 ms.
	 */
	public void startSleepTimer(int minutes) {
		cancelSleepTimer();
		handler.sendEmptyMessageDelayed(24, minutes * 60 * 1000);
	}

	/**
	 * Only stores the settings; the trial time is derived later by computeTrialTime when a network
	 * source is prepared.
	 */
	public void setTrialConfig(boolean isTrial, long trialLimit) {
		this.trialLimit = trialLimit;
		this.trialEnabled = isTrial;
	}

	/**
	 * Always false, so the progress timer never skips a tick on its account.
	 */
	public final boolean isSeekBlocked() {
		return false;
	}


	/**
	 * Copies one catalog entry into an Audio of type 14: the display name is the catalog number
	 * and title joined, and the file URL is encoded through MyUtil.encodeUrl.
	 */
	public final Audio buildAudio(AudioEntity audio, Catolog catolog,
			Material material) {
		Audio item = new Audio();
		item.setId(audio.getId());
		item.setType(14);
		item.setLength(audio.getDuration());
		item.setName(catolog.getNum() + catolog.getTitle());
		item.setAudioName(audio.getTitle());
		item.setModelId(material.getId());
		item.setFileUrl(MyUtil.encodeUrl(audio.getUrl()));
		item.setFaceUrl(material.getImgUrl());
		item.setPID(catolog.getId());
		KJLoger.log(logTag, "目录标题:" + catolog.getTitle()
				+ " 音频标题：" + audio.getTitle());
		return item;
	}

	/**
	 * 展示提示购买的toast
	 */
	public final void showBuyTip(boolean showTip) {

		if (!showTip) {
			return;
		}
		MyUtil.showToastBottom(context,
				"购买后才可学习剩余内容哦");
	}


	/**
	 * The speed is stored even when it cannot be applied. It is pushed to the player only on API
	 * 23 or later, and only while playing or after a prepare has set speedChanged. Afterwards it
	 * restores the earlier state: a playing track is restarted only if playWhenReady is set, and a
	 * paused one is paused again. Returns false on older APIs or on any exception.
	 */
	public boolean setSpeed(float speed) {
		this.speed = speed;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			try {
				boolean isPlaying = isPlaying();
				if (isPlaying() || speedChanged) {
					PlaybackParams p = mediaPlayer.getPlaybackParams();
					p.setSpeed(speed);
					this.mediaPlayer.setPlaybackParams(p);
				}
				if (isPlaying) {
					if (playWhenReady) {
						this.mediaPlayer.start();
					}
				} else {
					this.mediaPlayer.pause();
				}
				if (!Build.BRAND.equals("HUAWEI")) {
					Build.MANUFACTURER.equals("HUAWEI");
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			    KJLoger.log(logTag, "设置倍速异常：" + e);
				return false;
			}
		}
		return false;
	}

	/**
	 * 清空播放监听
	 */
	public synchronized void clearListeners() {
		for (AudioPlayListener m : listeners) {
		}
		listeners.clear();
	}

	/**
	 * 判断audio 是否是本地文件 不走网络问题
	 * 
	 * @param audio
	 * @return
	 */
	public boolean isLocal(Audio audio) {
		// A null audio counts as not local, which sends checkNetworkFor to the network check.
		if (audio == null) {
			return false;
		}
		String path = null;
		// The download path is built only when the local database lists this id and type as
		// downloaded; otherwise path stays null for fileExists.
		if(LocalDbHelper.isDownloadedById(
				DbManager.getInstance().getWritableDatabase(),
				String.valueOf(audio.getId()),
				audio.getType()
		)){
			path = MyUtil.buildDownloadPath(
					String.valueOf(audio.getId()),
					audio.getFileUrl()
			);
		}

		if (LocalDbHelper.fileExists(path)) {
			KJLoger.log(logTag, "isLocal：true");
			return true;
		}
		return false;
	}

	/**
	 * 回调播放进度，并且每隔5秒上报一次
	 * 
	 * @param position 单位秒
	 * @param duration 总时长，单位秒
	 */
	public final void updateProgress(int position, int duration, boolean checkTrial) {
			// The listener receives every update, including the first after a prepare (checkTrial
			// true).
			if (progressListener != null) {
				progressListener.onProgress(position, duration, checkTrial);
			}
			if( mediaPlayer != null){
				long currentTime = System.currentTimeMillis();
				// Progress is saved only on regular updates, not while a seek is waiting, and only
				// if more than 5000 ms have passed. Math.abs makes a lastSaveTime of 0 count as
				// long ago.
				if(
						!checkTrial
								&& !seekPending
								&&  Math.abs(lastSaveTime - currentTime) > 5000
				) {
					lastSaveTime = System.currentTimeMillis();
					mediaPlayer.reportProgress();
				}
			}
	}

	/**
	 * 是否开启进度更新
	 */
	public void setProgressEnabled(boolean enabled) {
		this.progressEnabled = enabled;
	}

	public boolean isProgressEnabled() {
		return progressEnabled;
	}


	/**
	 * 开始播放音频
	 */
	public void startPlayback() {
		// Without a player nothing changes, not even the state or hasPlay.
		if (mediaPlayer == null) {
			KJLoger.log(logTag, "mediaPlayer == null");
			return;
		}
		mediaPlayer.start();
		this.state = MusicPlayer.STATUS_START;
		// A seek stored by seekLater is applied here, once, and its milliseconds are kept in
		// pausedPosition.
		if (seekPending) {
			pausedPosition = pendingSeek;
			seekPending = false;
			KJLoger.log(logTag, "需要seek =" + pausedPosition);
			seekWhenReady(pausedPosition);
		}
		// Starts the progress timer only when progress updates are enabled.
		startTimers();
		// While buffering, STATUS_START is left to onBufferingUpdate, which sends it once enough
		// data has loaded.
		if (!buffering) {
			this.notifyListeners(STATUS_START);
		}
		hasPlay = true;

		if (notifier != null) {
			notifier.onPlay();
		}
	}


	public Material getMaterial() {
		return material;
	}

	/**
	 * 开始计时器，定时发送进度消息
	 */
	public final void startProgressTimer() {
		// Cancels and nulls the old Timer and task first, because a cancelled Timer cannot
		// schedule again and the null checks below would reuse it.
		stopTimers();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The task only posts message 15, so the progress work runs on the handler's
					// thread rather than on the Timer thread.
					if (mediaPlayer != null && isProgressEnabled()) {
						try {
							if (mediaPlayer.isPlaying() && !isSeekBlocked()) {
								handler.sendEmptyMessage(15);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}

		if (timer != null && timerTask != null) {
			// Zero delay, then every 500 ms.
			timer.schedule(timerTask, 0, 500);
		}
	}

	public String getParentId() {
		// An empty string, not null, when no audio is current.
		if (currentAudio == null) {
			return "";
		}
		return currentAudio.getPID();
	}

	/**
	 * Stops only a playing player; a paused one is left as it is.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	public float getRequestedSpeed() {
		return speed;
	}

	public void clearProgressListener() {
		this.progressListener = null;

	}

	// 获取当前倍速设置
	public float getPlaybackSpeed() {
		// The player's value is read only on API 23 or later after a prepare (speedChanged);
		// otherwise 1.0 is reported, whatever speed holds.
		if (mediaPlayer == null) {
			return 1.0f;
		}

		// Android 6.0 以上才支持 PlaybackParams
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speedChanged) {
			try {
				PlaybackParams params = this.mediaPlayer.getPlaybackParams();
				return params.getSpeed() == 0 ? 1.0f : params.getSpeed();
			} catch (Exception e) {
				e.printStackTrace();
				return 1.0f;
			}
		}

		return 1.0f;
	}

	/**
	 * 记录待跳转的位置
	 * 
	 * @param progress 单位秒
	 */
	public void seekLater(int progress) {
		// Seconds in, milliseconds stored. The next startPlayback, prepareAndPlay or prepareAudio
		// uses the value, and updateProgress does not save while this flag is set.
		seekPending = true;
		pendingSeek = progress * 1000;
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Paired with pendingSeek; each start or prepare path that reads it sets it back to false.
	 */
	public boolean seekPending = false;

	/**
	 * 直接跳转到指定的播放点
	 * 
	 * @param what
	 */
	public void seekToPosition(int what) {
		if (this.mediaPlayer == null) {
			return;
		}
		// The position is passed straight to the player, so it is in milliseconds.
		mediaPlayer.seekTo(what);
	}

	public boolean containsListener(AudioPlayListener m) {
		if (m == null) {
			return false;
		}
		return listeners.contains(m);
	}

	public boolean isTrial() {
		return trialEnabled;
	}

	public boolean isInColumnPage() {
		KJLoger.log(logTag, "inColumnPage=" + inColumnPage);
		return inColumnPage;
	}


	public boolean isPlayWhenReady() {
		return playWhenReady;
	}

	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * 开启进度更新时，更新时长并开始计时器
	 */
	public void startTimers() {
		// Both steps depend on progressEnabled; updateDuration sends an immediate report before
		// the first tick.
		if (this.progressEnabled) {
			this.updateDuration();
			startProgressTimer();
		}

	}

	/**
	 * 给所有播放监听发送消息
	 * 
	 * @param state
	 */
	public final synchronized void notifyListeners(int state, Object... params) {
		// Runs under the instance lock, and only the state code is passed on; extra params are
		// ignored. Error and info codes reach listeners with a null player and zero values, except
		// STATUS_BUFFER_END, whose code is passed as the what argument.
		for (AudioPlayListener m : listeners) {
			switch (state) {
				case STATUS_START:// 开始播放
					m.onPlayStart(currentAudio);
					break;
				case STATUS_PAUSE:// 暂停
					m.onPlayPause(currentAudio);
					break;
				case STATUS_LOADING:// 缓冲播放
					m.onPlayLoading(currentAudio);
					break;
				case STATUS_COMPLETE: // 完成
					m.onPlayComplete(currentAudio);
					break;
				case STATUS_ERROR: // 播放错误
					m.onError(null, 0, 0);
					break;
				case STATUS_BUFFER_END:
					m.onInfo(null, state, 0);
					break;
				case STATUS_INFO: // 播放信息
					m.onInfo(null, 0, 0);
					break;
			}

			KJLoger.log(this.logTag, "执行次数status=" + state + " m=" + m);
		}
	}

	/**
	 * 缓冲进度回调
	 * 
	 * @param arg0
	 * @param progress
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int progress) {
		KJLoger.log(this.logTag, "缓冲进度：bufferingProgress=" + progress + "--wait_progress="
				+ pendingSeek);

		// progress is a buffered percentage. Loading is reported only while a seek target is
		// waiting beyond the buffered part.
		if (progress < 100) {
			if (pendingSeek > 0) {
				if (getDuration() != 0) {
					int duration = getDuration();
					KJLoger.log(logTag, "缓冲进度：duration=" + duration);

					// Converts the seek target into a percentage of the media duration: 120000 ms
					// of 300000 ms gives 40.
					int wait_progress = (int) (this.pendingSeek * 1.0f / duration * 100.0f);
					KJLoger.log(this.logTag, "缓冲进度：waitPercent=" + wait_progress);
					if (progress < wait_progress) {
						// Reports loading when not yet buffering, and repeats it on later
						// callbacks while the state is not STATUS_PAUSE.
						if (!buffering || getState() != STATUS_PAUSE) {
							notifyListeners(STATUS_LOADING);
							buffering = true;
							KJLoger.log(this.logTag, "缓冲进度：回调loading");
						}
					} else {
						// The target is buffered: end loading with STATUS_START and drop the
						// waiting seek.
						if (buffering) {
							buffering = false;
							KJLoger.log(this.logTag, "缓冲进度达到seek进度");
							notifyListeners(STATUS_START);
							buffering = false;
							pendingSeek = 0;
						}
					}
				}
			} else {
				// No seek is waiting, so any open loading state ends here.
				if (buffering) {
					KJLoger.log(this.logTag, "缓冲进度：结束loading");
					notifyListeners(STATUS_START);
					buffering = false;
					pendingSeek = 0;
				}
			}
		} else {
			// Fully buffered, so any open loading state ends.
			if (buffering) {
				KJLoger.log(this.logTag, "缓冲进度：结束loading");
				notifyListeners(STATUS_START);
				buffering = false;
				pendingSeek = 0;
			}
		}
	}

	/**
	 * 停止计时器并移除进度消息
	 */
	public void stopTimers() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// Removes a message 15 that is already queued, so no stale progress arrives after the
		// timers stop.
		if (handler != null && handler.hasMessages(15)) {
			handler.removeMessages(15);
		}
	}

	/**
	 * 完成播放 如果播放进度监听不为空，更新进度并在handler中延迟200ms把进度置0
	 * 如果可以执行列表连续播放，执行下一个播放
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		KJLoger.log(this.logTag, "播放完成");

		// With a progress listener, the bar first shows the full duration, then the player
		// rewinds, and 200 ms later a 0 position is reported against the duration field.
		if (progressListener != null) {
			updateProgress(this.duration, this.duration, false);
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(0);
			}
			if (handler != null) {
				// By the time this runs, duration has been set to 0 below, so the delayed report
				// uses 0 as the duration.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateProgress(0, duration, false);
					}
				}, 200);
			}

		}

		position = 0;
		duration = 0;
		// Completion uses state 17, which matches none of the STATUS constants.
		state = 17;
		notifyListeners(STATUS_COMPLETE);

		// Auto-advance applies only to type 14. Given the operator precedence, it runs outside the
		// column page, or inside it when the parent model id differs from modelId.
		if (currentAudio != null
				&& currentAudio.getType() == 14) {
			if (!isInColumnPage() || isInColumnPage()
					&& !TextUtils.equals(getParentModelId(), getModelId())) {
				KJLoger.log(this.logTag, "执行播放下一首2：");
				getInstance().playNextAudio(currentAudio, false);
			}
		}

	}

	/**
	 * 播放过程异常
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		KJLoger.log(this.logTag, "onError:what=" + what + "  extra=" + extra);
		// State 19 matches none of the STATUS constants.
		state = 19;
		notifyListeners(STATUS_ERROR, mediaPlayer, what);

		// Only what == 1 shows a toast: extra -110 shows the timeout message, and any other extra
		// shows the general failure message.
		if (what == 1) {
			if (extra == -110) {
				MyUtil.showToastOnMain(context, "请求超时");
			} else {
				MyUtil.showToastOnMain(context, "播放失败");
			}
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer m, int what, int extra) {
		notifyListeners(STATUS_INFO, m, what, extra);
		KJLoger.log(this.logTag, "onInfo:what=" + what + "  extra=" + extra);
		// Returning false leaves the info unhandled by this player.
		return false;
	}

	/**
	 * 准备开始播放音频
	 */
	@Override
	public void onPrepared(MediaPlayer m) {
		// Default prepared callback registered in initPlayer; prepareAndPlay and prepareAudio
		// replace it with SeekOnPreparedListener.
		m.start();
		KJLoger.log(logTag, "onPrepared");
		state = MusicPlayer.STATUS_PAUSE;
	}

	/**
	 * 只保留一个监听，把原来已有的监听移除
	 * 
	 * @param m
	 */
	public synchronized void setListener(AudioPlayListener m) {
		// Replaces every listener with the one given, so only it receives statuses from now on.
		try {
			for (AudioPlayListener n : listeners) {
			}
			listeners.clear();
			listeners.add(m);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void removeListener(AudioPlayListener m) {
		if (listeners.contains(m)) {
			listeners.remove(m);
		}
	}

	/**
	 * Rewinds a playing track in place; otherwise prepares the current source again from 0.
	 */
	public void replay() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
		} else {
			prepareAudio(0);
		}
	}


	/**
	 * Prepares the current audio from the start, clearing position and duration first.
	 * speedChanged stays false until the prepared callback, so setSpeed only stores the value
	 * meanwhile.
	 */
	public final void prepareAndPlay() {
		try {
			speedChanged = false;
			buffering = false;
			position = 0;
			duration = 0;
			state = MusicPlayer.STATUS_PAUSE;
			notifyListeners(STATUS_LOADING);
			// reset() is needed before setDataSource can be called again on a used player.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, getDataUri());
			mediaPlayer.prepareAsync();
			// The only start offset comes from a seek stored by seekLater; otherwise playback
			// starts at 0.
			int seekPosition = 0;
			if (seekPending) {
				seekPosition = pendingSeek;
				seekPending = false;
				KJLoger.log(this.logTag,
						"需要seek =" + seekPosition);
			}
			// Registered after prepareAsync; it replaces the listener set in initPlayer and starts
			// playback once prepared.
			mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(
					seekPosition));
		} catch (FileNotFoundException e) {
			KJLoger.log(this.logTag,
					"文件不存在:" + e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放 保存当前播放音频的播放进度
	 */
	public void stopAndSavePosition() {
		// Saves the millisecond position only when playing; a paused player is neither saved nor
		// stopped.
		if (mediaPlayer.isPlaying()) {
			pausedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
		}
	}

	public void seekWhenReady(int position) {
		if (this.mediaPlayer != null) {
			// Resetting the save time makes the next regular progress update save at once.
			lastSaveTime = 0;
			// Seeks at once only in STATUS_START or STATUS_ERROR, the state pausePlayback leaves.
			// It then posts a progress update.
			if (this.getState() == STATUS_START
					|| this.getState() == STATUS_ERROR) {
				mediaPlayer.seekTo(position);
				handler.sendEmptyMessage(15);
			}
			// The given value is stored in position in all cases, so later progress can be
			// computed from it.
			this.position = position;
		}

	}

	/**
	 * 从保存的位置重新准备播放音频
	 */
	public void resumeFromSaved() {
		// Acts only on a saved position above 0, and clears it so one save yields one resume.
		if (this.pausedPosition > 0) {
			prepareAudio(this.pausedPosition);
			this.pausedPosition = 0;
		}
	}

	/**
	 * 播放当前音频
	 */
	public void playCurrent() {
		playAudio(currentAudio);
	}

	/**
	 * True for a downloaded file or when the network is connected; otherwise shows the
	 * connect-to-network toast and returns false. A null audio passes when connected.
	 */
	public final boolean checkNetworkFor(Audio v) {
		if (isLocal(v)) {
			return true;
		} else if (MyUtil.isNetworkConnected(
				AiFaApplication.getInstance())) {
			return true;
		} else {
			MyUtil.showToastOnMain(
					AiFaApplication.getInstance(),
					"请先连接网络");
			return false;
		}
	}

	/**
	 * Local files become a file Uri built from the download path and audioUrl. Network sources
	 * parse audioUrl and first compute the trial time, so a downloaded file gets no trial limit
	 * here.
	 */
	public final Uri getDataUri() {
		if (isLocal(currentAudio)) {
			return ImageCaptureUtil.getFileUri(
					this.context,
					new File(
							MyUtil.buildDownloadPath(
									String.valueOf(currentAudio.getId()),
									audioUrl)
					)
			);
		}
		computeTrialTime(currentAudio.getLength());
		return Uri.parse(audioUrl);
	}

	/**
	 * 播放指定的audio
	 *
	 * @param audio
	 */
	public void playAudio(Audio audio) {

		// The network check comes before the null test, so a null audio is still stored as current
		// when it passes.
		if (!checkNetworkFor(audio)) {
			return;
		}

		KJLoger.log(logTag, "play----hasPlay" + hasPlay);
		currentAudio = audio;
		if (audio == null) {
			return;
		}

		audioUrl = audio.getFileUrl();
		// A non-type-14 track clears the parent model id.
		if (!(audio.getType() == 14)) setParentModelId(null);
		this.setCurrentAudioId(audio.getId());
		KJLoger.log(logTag, "videoUrl="
				+ audioUrl);
		// Only the first play prepares the source; later calls resume the prepared player without
		// loading the new URL.
		if (!this.hasPlay) {
			prepareFromStart();
			this.hasPlay = true;
		} else {
			startPlayback();
		}
	}

	/**
	 * 再次准备播放音频
	 *
	 * @param position 再次播放音频的位置
	 */
	public final void prepareAudio(int position) {
		try {
			// Like prepareAndPlay, but starts at the given millisecond position unless a stored
			// seek overrides it.
			speedChanged = false;
			buffering = false;
			int seekPosition = position;
			if (seekPending) {
				seekPosition = pendingSeek;
				seekPending = false;
				KJLoger.log(this.logTag,
						"需要seek =" + seekPosition);
			}
			this.state = MusicPlayer.STATUS_PAUSE;
			notifyListeners(STATUS_LOADING);
			// The state is set to STATUS_PAUSE and listeners hear STATUS_LOADING before the source
			// is replaced.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, getDataUri());
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(
					seekPosition));
		} catch (FileNotFoundException e) {
			KJLoger.log(this.logTag,
					"文件不存在:" + e);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void prepareFromStart() {
		prepareAudio(0);
	}

	/**
	 * 释放音频播放对象，并通知监听暂停
	 */
	public void release() {
		if (mediaPlayer != null) {
			// Clears the stored sleep-timer flag.
			UserInfoPrefs.putInt(context, "timer_state", 0);
			// pause and stop can throw IllegalStateException in some player states; release still
			// runs.
			try {
				mediaPlayer.pause();
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			notifyListeners(STATUS_PAUSE);
			mediaPlayer = null;
			// Clears the singleton, active flag and current audio, so the next getInstance()
			// builds a new player. The static listener list is kept.
			instance = null;
			active = false;
			currentAudio = null;
			setCurrentAudioId(0L);
			notifier = null;
		}
	}

	/**
	 * 播放下一个音频
	 *
	 * @param current
	 *            当前音频
	 * @param showTip
	 *            是否提示购买
	 */
	public void playNextAudio(Audio current, boolean showTip) {
		// Nothing happens without a current track or with an empty list.
		if (current == null || audioList == null
				|| this.audioList.isEmpty()) {
			KJLoger.log(logTag,
					"playNextAudioFormList return：current="
							+ current + "audioList=" + audioList);
			return;
		}

		// In play mode 5, a type-14 track does not advance and shows the buy tip when showTip is
		// true.
		if (playMode == 5
				&& current.getType() == 14
				) {
			showBuyTip(showTip);
			return;
		}
		KJLoger.log(logTag, "当前播放的音频：" + current);
		// Finds the current track by id and plays the one after it; a track missing from the list
		// does nothing.
		for (int i = 0; i < audioList.size(); i++) {
			if (audioList.get(i).getId() == current.getId()) {
				int nextIndex = i + 1;
				Audio nextAudio = null;
				// Wraps around: in a list of 3, the track after index 2 is index 0.
				if (nextIndex >= audioList.size()) {
					nextAudio = audioList.get(0);
				} else {
					nextAudio = audioList.get(nextIndex);
				}
				KJLoger.log(logTag, "下一首要播放的音频："
						+ nextAudio);
				switchAudio(nextAudio);
				break;
			}
		}


	}

	/**
	 * 切换该音频播放
	 *
	 * @param audio
	 */
	public void switchAudio(Audio audio) {
		if (!checkNetworkFor(audio)) {
			return;
		}
		// A playing track is paused before the switch, which also sends STATUS_PAUSE to listeners.
		if (isPlaying()) {
			pausePlayback();
		}
		this.setCurrentAudio(audio);
		// prepareAndPlay sends STATUS_LOADING again on its own.
		notifyListeners(STATUS_LOADING);
		prepareAndPlay();
	}

	/**
	 * Mirror of playNextAudio. The buy tip is always shown in play mode 5, and an empty list
	 * simply finds no match.
	 */
	public void playPreviousAudio(Audio current) {
		if (current == null || this.audioList == null) {
			return;
		}

		if (playMode == 5
				&& current.getType() == 14
				) {
			showBuyTip(true);
			return;
		}

		for (int i = 0; i < audioList.size(); i++) {
			if (audioList.get(i).getId() == current.getId()) {
				// Wraps backwards: from index 0 it plays the last track.
				if (i == 0) {
					switchAudio(
							audioList.get(
									audioList.size()
											- 1
							)
					);
				} else {
					switchAudio(audioList.get(i - 1));
				}
				break;
			}
		}
	}


	/**
	 * 暂停播放
	 *
	 * @return 暂停成功返回true,失败返回false
	 */
	public boolean pausePlayback() {
		// The state becomes STATUS_ERROR whether or not anything was playing. This requires a
		// non-null mediaPlayer.
		this.state = MusicPlayer.STATUS_ERROR;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			this.notifyListeners(STATUS_PAUSE);
			// playWhenReady records that playback was running when paused.
			setPlayWhenReady(true);
			if (notifier != null) {
				notifier.onPause();
			}
			return true;
		} else {
			// Nothing was playing, so false is returned and no pause is sent.
			setPlayWhenReady(false);
			return false;
		}
	}

	/**
	 * 重置：播放的音频置为null，播放状态置0并暂停
	 */
	public void reset() {
	    currentAudio = null;
	    setCurrentAudioId(0L);
		this.state = 0;
		// pausePlayback sets the state again, so the 0 set above does not remain.
		pausePlayback();
	}

	public void setHasPlay(boolean hasPlay) {
		this.hasPlay = hasPlay;
	}


	/**
	 * 当存在列表时，清除列表中的音频
	 */
	public void clearAudioList() {
		if (this.audioList != null && !this.audioList.isEmpty()) {
			this.audioList.clear();
		}
	}

	/**
	 * 是否在播放单元页面
	 *
	 * @param inColumnPage
	 */
	public void setInColumnPage(boolean inColumnPage) {
		this.inColumnPage = inColumnPage;
	}

	/**
	 * 加载素材关联的音频列表，包括子目录中的音频
	 * 
	 * @param data
	 * @return
	 */
	public final List<Audio> buildAudioList(List<Catolog> data,
			Material material) {
		List<Audio> list = new ArrayList<>();

		// A catalog's own audio is used when present; otherwise the audio of its direct children
		// is used, one level deep. Null entries are skipped and the order is kept.
		for (Catolog menu : data) {
			if (menu == null) {
				continue;
			}
			List<AudioEntity> audio = menu.getAudio();
			if (audio == null || audio.isEmpty()) {
				if (menu.getChild() != null && !menu.getChild().isEmpty()) {
					for (Catolog subMenu : menu.getChild()) {
						if (subMenu == null) {
							continue;
						}
						List<AudioEntity> ll = subMenu.getAudio();
						if (ll == null || ll.isEmpty()) {
							continue;
						}
						for (AudioEntity video : ll) {
							Audio m = buildAudio(video, subMenu,
									material);
							list.add(m);
						}
					}
				}
			} else {
				for (AudioEntity video : audio) {
					Audio m = buildAudio(video, menu, material);
					list.add(m);
				}
			}
		}
		KJLoger.log(logTag, "音频个数：" + list.size());
		return list;
	}

	/**
	 * 加载素材数据
	 *
	 * @param material 素材信息
	 * @param menus 目录列表
	 * @param type 播放模式
	 */
	public void loadMaterial(Material material,
			List<Catolog> menus, int type) {
		if (material == null) {
			return;
		}
		// These two are set even when the same material is already loaded and the method returns
		// early.
		inColumnPage = true;
		playMode = type;
		// The same parent id means the list is already built, so it is not rebuilt.
		String parentId = parentModelId;
		if (parentId != null && parentId.equals(material
				.getId())) {
			return;
		}
		this.material = material;
		setParentModel(material.getId(), buildAudioList(
				menus, material));
	}

	/**
	 * 根据音频长度计算可试读时间：不短于试读时长时取试读时长，否则取音频长度的 0.3
	 * 
	 * @param duram
	 */
	public void computeTrialTime(long duram) {
		// Runs only when trial is enabled, leaving trialTime as it was otherwise.
		if (!trialEnabled) {
			return;
		}
		// A track at least trialLimit seconds long gets the full limit: with limit 5, a 20-second
		// track gets 5.
		if (duram >= this.trialLimit) {
			this.trialTime = this.trialLimit;
		} else {
			// Shorter tracks get 30 percent, truncated: 3 seconds gives 0.9, which becomes 0.
			this.trialTime = (long) (duram * 0.3F);
		}
		KJLoger.log(logTag, "可试读时长："
				+ trialTime);
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/**
	 * 初始化播放器并设置各项监听
	 */
	public final void initPlayer() {
		// Uses the application context, which outlives any screen.
		context = AiFaApplication.getInstance();
		try {
			// If construction throws, the error is logged and mediaPlayer can stay null, which the
			// null checks elsewhere must handle.
			mediaPlayer = new ReadingMediaPlayer();
			mediaPlayer.setAudioStreamType(3);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			// A seek that lands exactly on the duration stops the player and runs the completion
			// path by hand.
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer player) {
					KJLoger.log(logTag, "onSeekComplete");
					if (player.getCurrentPosition() == player.getDuration()) {
						KJLoger.log(logTag, "已经滑动到最大");
						player.stop();
						MusicPlayer.this.onCompletion(player);
					}
				}
			});
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
	}


	/**
	 * Prepared callback used by both prepare paths: it starts playback, applies the millisecond
	 * start offset and reapplies the stored speed.
	 */
	public final class SeekOnPreparedListener
			implements MediaPlayer.OnPreparedListener {

		public int seekPosition;

		public SeekOnPreparedListener(int seekPosition) {
			this.seekPosition = seekPosition;
		}

		@Override
		public void onPrepared(MediaPlayer preparedPlayer) {
			// Marks the player as prepared, which lets setSpeed and getPlaybackSpeed use
			// PlaybackParams.
			speedChanged = true;
			startPlayback();
			// The seek runs after startPlayback, so playback starts first and then jumps.
			if (seekPosition > 0) {
				mediaPlayer.seekTo(seekPosition);
			}
			try {
				// Reapplies the stored speed only when the player's differs, and tells the speed
				// listener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& mediaPlayer.getPlaybackParams().getSpeed() != speed
				) {
					setSpeed(speed);
					if(speedListener != null) {
						speedListener.onSpeedChanged(speed);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prepared callback that applies a given PlaybackParams on API 23 or later instead of the
	 * stored speed.
	 */
	public final class PlaybackParamsListener
			implements MediaPlayer.OnPreparedListener {

		public int seekPosition;
		public PlaybackParams playbackParams;

		public PlaybackParamsListener(
				PlaybackParams playbackParams, int seekPosition) {

			this.seekPosition = seekPosition;
			this.playbackParams = playbackParams;
		}

		@Override
		public void onPrepared(MediaPlayer preparedPlayer) {
			startPlayback();
			if (seekPosition > 0) {
				mediaPlayer.seekTo(seekPosition);
			}
			if (playbackParams != null
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Recorded before the params are set.
				playbackParamsApplied = true;
				mediaPlayer.setPlaybackParams(playbackParams);
			}
		}
	}

	/**
	 * 取消定时暂停
	 */
	public void cancelSleepTimer() {
		if (handler == null) {
			return;
		}
		// Removes only a queued message 24; progress messages stay.
		if (handler.hasMessages(24)) {
			handler.removeMessages(24);
		}
	}

}
