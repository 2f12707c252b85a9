/*
 * Runs the audio playback screen for a book: it reads the audio, book and list position from the
 * launching intent, binds to MusicPlayerService, and mirrors the player onto the play button, seek
 * bar, time labels, title, collect and download icons. Startup runs as a chain through the
 * handler: initWidget posts msgLoad, whose handler draws the book and posts msgRefreshProgress,
 * which binds the service; once connected, syncPlaybackState posts msgChangeUi, which may start
 * playback. The player reports back through mCallBack and pCallBack, which are attached on
 * connection and rechecked on resume. The shared integer playerState selects both the icon shown
 * and what a play tap does.
 */
package zenmemex.phonelawyer.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.common.UserInfoPrefs;
import app.ui.dialog.CollectionDialog;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import callback.DownloadListener;
import callback.ProgressCallback;

import player.AudioPlayer;

/**
 * 音频播放界面
 */
public class ActAudioPlayNew extends BaseAudioActivity {
	private final String playerTag = "--ActAudioPlay--";
	@BindView(id = 2131296543)
	private RelativeLayout header;

	@BindView(id = R.id.main_author_layId)
	private LinearLayout author_lay;

    @BindView(id = R.id.lineanLay_progressDialogId)
	private LinearLayout pDiaLay;
	@BindView(id = R.id.progress_waitId)
	private MyProgressDialog pDia;
	@BindView(id = R.id.othor_author_layId)
	private LinearLayout decraler_lay;

	private Activity contxt; // 上下文
	private Book book; // 书籍对象
	private CollectionDialog favoriteController;
	@BindView(id = R.id.shadowId)
	private View mask;
	@BindView(id = R.id.act_audio_player_button_prebuttonId, click = true)
	private ImageView prebButton;
	@BindView(id = R.id.act_audio_player_button_nextId, click = true)
	private ImageView nextButton;
	@BindView(id = R.id.act_audio_player_button_playId, click = true)
	private ImageView playButton;
	@BindView(id = R.id.act_audio_player_audion_listId, click = true)
	private ImageView list;
	@BindView(id = R.id.act_audio_player_button_noteId, click = true)
	private ImageView noteButton;
	@BindView(id = R.id.audio_speed, click = true)
	private TextView speed;
	@BindView(id = R.id.audio_timing, click = true)
	private View timing;
	@BindView(id = R.id.audio_collect, click = true)
	private ImageView collect;
	@BindView(id = R.id.collect_parent, click = true)
	private View collect_parent;
	@BindView(id = R.id.audio_download, click = true)
	private ImageView download;
	@BindView(id = R.id.act_book_detail_titleId)
	private TextView titleTV;
	@BindView(id = R.id.audio_text, click = true)
	private TextView text;
	@BindView(id = R.id.text_parent, click = true)
	private View text_parent;
	@BindView(id = R.id.act_audio_player_current_play_timeId)
	private TextView playTimeTV;
 	@BindView(id = R.id.act_audio_player_total_timeId)
	private TextView totalTimeTV;
	@BindView(id = R.id.act_audio_player_audio_progressId)
	private SeekBar seekBar;

	@BindView(id = 2131297030, click = true)
	private ImageView back;
	@BindView(id = R.id.head_title_view_audioId, click = true)
	private ImageView more;
	@BindView(id = R.id.head_title_view_shareImgId, click = true)
	protected ImageView share;
	@BindView(id = R.id.topLineId)
	View topLineView;

	@BindView(id = R.id.photo_imgId, click = true)
	ImageView photo_img;

	/**
	 * Set by bindMusicService and read when msgChangeUi runs; when true and the player is in none
	 * of the states autoPlay handles, the current audio starts.
	 */
	private boolean autoPlay;
	// 播放状态
	private int playerState = 0;
	private SleepTimerDialog timerDialog;
	private SharePop sharePop;
	private Audio audio;
	/**
	 * Playback rate, read from the service on connection and cycled by the speed button through 1,
	 * 1.5, 2 and 0.5.
	 */
	private float speedTag = 1f;
	/**
	 * List position from the launching intent's position extra, default 0, or from
	 * setAudioPosition.
	 */
	private int audioPosition;
	private PopupWindow pop;
	private AudioAdapter adapter;
	private List<Audio> audios;
	/**
	 * True from onServiceConnected until onServiceDisconnected; playCurrent and the timer listener
	 * do nothing while it is false.
	 */
	private boolean isBind;
	private boolean shareSucess;

	private AudioPlayer musicController;

	private final int msgLoad = 1;
	private final int msgRefreshProgress = 2;
	private final int msgChangeUi = 3;

	/**
	 * Carries the startup chain and the collect icon updates; codes 312 and 313 map to
	 * setCollectIcon types 1 and 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case msgLoad:// 加载完书籍信息
					showBookDetail(book);
					break;
				case msgChangeUi:// 同步ui
					autoPlay(autoPlay);
					break;
				case msgRefreshProgress:// 绑定服务并同步播放状态
					bindMusicService(true);
					changePlayUi();
					break;
				case 313:
					setCollectIcon(ActAudioPlayNew.this, collect, 2);
					break;
				case 312:
					setCollectIcon(ActAudioPlayNew.this, collect, 1);
					break;
			}
		}
	};

	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBind = true;
			if (service == null) {
				return;
			}
			MusicPlayerService.MusicBinder binder = (MusicPlayerService.MusicBinder) service;
			musicController = binder.getController();
			KJLoger.log(playerTag, "musicController=" + musicController);
			// The book's list is handed to the service only when the service has no list, so a
			// list the service already holds is kept.
			if ((musicController.getAudioList() == null || musicController.getAudioList().isEmpty())
					&& book != null) {
				musicController.setAudioList(book.getAudioList());
			}
			// Both callbacks are attached before the sync, so later state and progress reports
			// from the service update this screen.
			musicController.setProgressCallback(pCallBack);
			musicController.setMediaCallback(mCallBack);
			syncPlaybackState();
			KJLoger.log(playerTag, "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBind = false;
			KJLoger.log(playerTag, "onServiceDisconnected");
		}
	};

	private DownloadListener mCallBack = new DownloadListener() {

		@Override
		public void onWaiting() {
		}

		@Override
		public void onStop() {
			KJLoger.log(playerTag, "onStop()");
		}

		@Override
		public void onStateChanged(int state) {
			// Previous and next transitions carry no play state, so the screen adopts the
			// service's new current audio, zeroes the progress, and refreshes the title and
			// download icon.
			if (state != AudioPlayer.STATE_PREVIOUS && state != AudioPlayer.STATE_NEXT) {
				playerState = state;
			} else {
				// 状态 11、12 时复位为当前音频的起点
				playerState = 0;
				if (musicController != null) {
					assignAudio(musicController.getCurrentAudio());
					updateProgressUi(0L);
					showAudioTitle();
					refreshCollectButton();
				}
			}
			// Player callbacks may arrive off the main thread; changePlayUi re-posts to it when
			// needed.
			changePlayUi();
		}

		@Override
		public void onPrepare() {
			KJLoger.log(playerTag, "onPrepare()");

			// The loading dialog is shown on the UI thread while the player prepares; onPlay
			// dismisses it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});

		}

		@Override
		public void onPlay() {
			KJLoger.log(playerTag, "onPlay()");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
				}
			});

		}

		@Override
		public void onPrepared(long duration) {
			KJLoger.log(playerTag,"onPrepared()");
			setDurationUi(duration);
		}

		@Override
		public void onPause() {
			KJLoger.log(playerTag, "onPause()");
			// Lets an open sleep timer dialog react to the pause.
			if(timerDialog!=null)
			timerDialog.onPlayerPaused();
		}

		@Override
		public void onComplete() {
			KJLoger.log(playerTag, "onComplete()");
		}

	};

	private ProgressCallback pCallBack = new ProgressCallback() {
		@Override
		public void onBufferingUpdate(int percent) {

		}

		@Override
		public void onProgress(int msgep, double msgof, long s) {// s 为播放位置
			// s is the playback position, in the units updateProgressUi divides by 1000 for the
			// seek bar.
			updateProgressUi(s);
		}

		@Override
		public void onSourceChanged(String url) {

		}
	};

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void showAuthors(Book book){
		List<Author> authors = book.getPrincipalAuthorList();
		List<Author> otherAuthors=book.getOtherAuthorList();
		MyUtil.fillAuthorTags(author_lay, this, authors, author_lay.getWidth(), book.getStyle(), false, R.color.color_9999);
		MyUtil.fillAuthorTags(decraler_lay, this, otherAuthors, decraler_lay.getWidth(), book.getOtherStyle(), false, R.color.color_9999);
	}

	/**
	 * Reconciles the UI with the player: state 2 with a paused player restores duration and
	 * position, state 1 with a playing player restores duration, and any other state starts the
	 * current audio only when isNew is true. Example: first open with autoPlay true and
	 * playerState -1 calls playCurrent.
	 */
	private void autoPlay(boolean isNew) {
		KJLoger.log(playerTag, "autoPlay:playerState=" + playerState);
		switch (playerState) {
			case 2:
				if (musicController != null&& musicController.isPaused()) {
					setDurationUi(musicController.getDuration());
					updateProgressUi(musicController.getCurrentPosition());
				}
				break;
			case 1:
				if (musicController != null &&musicController.isPlaying()) {
					setDurationUi(musicController.getDuration());
				}
				break;
			default:
				if (isNew) {
					playCurrent();
				}
				break;
		}
	}

	/**
	 * Views may only be changed on the main thread, so calls from other threads are re-posted with
	 * runOnUiThread.
	 */
	private void changePlayUi() {
		KJLoger.log(playerTag, "changePlayUI:playerState=" + playerState);
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			updatePlayButtons();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updatePlayButtons();
				}
			});
		}
	}


	/**
	 * State 1 shows the play image, 17 shows pause and pins the seek bar at its max, 2 shows
	 * pause, and any other state, -1 included, shows pause and resets the bar to 0. Afterwards the
	 * list adapter learns which audio id carries this state.
	 */
	private void updatePlayButtons() {
		switch (playerState) {
			case 1:
				setPlayIcon(playButton, R.mipmap.audio_state_play);
				break;
			case 17:
				setPlayIcon(playButton, R.mipmap.audio_state_pause);
				if (seekBar != null && seekBar.getProgress()!= seekBar.getMax()) {
					seekBar.setProgress(seekBar.getMax());
				}
				break;
			case 2:
				setPlayIcon(playButton, R.mipmap.audio_state_pause);
				break;
			default:
				setPlayIcon(playButton, R.mipmap.audio_state_pause);
				if (seekBar != null) {
					seekBar.setProgress(0);
				}
				break;
		}

		if (adapter != null) {
			adapter.setPlaying(playerState, audio.getId());
		}
	}

	private void showAudioTitle() {
		if (audio == null) {
			return;
		}
		MyUtil.setTextSafe(titleTV, audio.getName());
	}

	/**
	 * With isPlay, togglePlay decides between playing and pausing; otherwise only playerState and
	 * the UI are refreshed, since autoPlay(false) never calls playCurrent.
	 */
	private void handlePlayIntent(boolean isPlay) {
		showAudioTitle();
		if (isPlay) {
			togglePlay(audio);
		} else if (musicController != null) {
			updatePlayerState();
			autoPlay(false);
			changePlayUi();
		}
		refreshCollectButton();
	}

	/**
	 * Builds the favorite record as type 7, the same type checkCollectStatus and the collect click
	 * look up; the banner and home page flags come from the launching intent and default to false.
	 * Returns null for a null book.
	 */
	private FavoriateModel buildFavoriteModel(Book book) {
		if (book == null) {
			return null;
		}
		FavoriateModel favoriateModel = new FavoriateModel();
		favoriateModel.setId(book.getId());
		favoriateModel.setUserId(AppConstants.currentUserId);
		favoriateModel.setDescription(book.getBrief());
		favoriateModel.setImage(book.getImgUrl());
		favoriateModel.setLength("0");
		favoriateModel.setType(7);
		favoriateModel.setPrice(book.getPrice());
		favoriateModel.setTagList(book.getTagList());
		KJLoger.log(playerTag, "收藏model=" + favoriateModel.toString());
		favoriateModel.setFavEntrancePageType("详情页");
		favoriateModel.setPagerPrice(book.getPaperPrice());
		favoriateModel.setRuleSubjectClass(null);
		favoriateModel.setCaseRefLevel(null);
		favoriateModel.setShowModel(book.getShow());
		favoriateModel.setBannerProduct(getIntent().getBooleanExtra("isBannerProduct",false));
		favoriateModel.setHPProduct(getIntent().getBooleanExtra("isHPProduct",false));
		favoriateModel.setAuthorName(null);
		if (book.getAuthorList() == null) {
			favoriateModel.setAuthorList(book.getAuthorList());
		} else {
			favoriateModel.setAuthorList(book.getPrincipalAuthorList());
		}
		return favoriateModel;
	}


	/**
	 * Treats 1,000,000 units as one second and renders minutes:seconds with two-digit padding.
	 * Example: 125,000,000 gives 125 seconds, so 2 minutes 5 seconds, "02:05". Minutes are not
	 * capped, so 6,000 seconds gives "100:00".
	 */
	private String formatTime(long time) {
		int seconds = (int) (time / 1000000);
		int minute = seconds / 60;
		int second = seconds % 60;
		String result = minute < 10 ? ("0" + minute) : ("" + minute);
		result += ":";
		result += second < 10 ? ("0" + second) : ("" + second);
		return result;
	}

	/**
	 * Stores isplay for the later msgChangeUi step, starts the service when it is not running so
	 * it keeps running after an unbind, then binds; the result arrives later in serviceConn.
	 */
	private void bindMusicService(boolean isplay) {
		// 绑定service
		autoPlay = isplay;
		Intent bindIntent = new Intent(this, MusicPlayerService.class);
		//确认服务是否已经启动
		if (!MyUtil.isServiceRunning(this, MusicPlayerService.class.getName())) {
			KJLoger.log(playerTag,"服务未开启");
			startService(bindIntent);
		}
		bindService(bindIntent, serviceConn, BIND_AUTO_CREATE);
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_audio_play);
	}

	@Override
	public void initData() {
		super.initData();
		contxt = this;

		// Any extra may be missing, leaving audio or book null; showBookDetail and togglePlay
		// check for that.
		Intent intent = this.getIntent();
		if (intent != null) {
			audio = (Audio) intent.getSerializableExtra("audio");
			book = (Book) intent.getSerializableExtra("book");
			audioPosition = intent.getIntExtra("position",0);
		}

	}

	@Override
	public void initWidget() {
		super.initWidget();
		setupViews();
		// Book details are drawn from the handler, so they run after initWidget returns.
		handler.sendEmptyMessage(msgLoad);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme must come before views are created, so it runs ahead of super.onCreate.
		if (Build.VERSION.SDK_INT >= 26) {
			setTheme(R.style.NoTranslucent);
		}
		super.onCreate(savedInstanceState);
		KJLoger.log(playerTag, "onCreate");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the share SDK so share flows started from this screen can
		// finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For request code 111, the permission dialog appears unless MyUtil.allZero returns true
		// for the grant results.
		if (requestCode == 111 && !MyUtil.allZero(grantResults)) {
			MyUtil.showPermissionDialog(contxt, "");
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever of the timer dialog, share popup or play list is open;
		// otherwise the task moves to the background without finishing the activity.
		if (isAnyPopupShowing()) {
			dismissAllPopups();
		} else {
			moveTaskToBack(true);
		}
	}

	/**
	 * Shows the progress layout until showBookDetail hides it, shows the share icon in place of
	 * the more icon, sets the download icon for the initial audio, sends BC_REFRESH_AUDIO and
	 * attaches the seek listener.
	 */
	private void setupViews() {
		MyUtil.setViewSize(this, header, 0, 502);
		MyUtil.setViewSize(this, photo_img, 380, 520);
        MyUtil.setVisibilityIfChanged(pDiaLay,View.VISIBLE);
        MyUtil.setVisibilityIfChanged(findViewById(2131297021),View.INVISIBLE);
		back.setImageResource(R.mipmap.ic_detail_back_black);
		MyUtil.setVisibilityIfChanged(more,View.GONE);
        MyUtil.setVisibilityIfChanged(share,View.VISIBLE);

		share.setImageResource(R.mipmap.ic_detail_share_black);
		refreshCollectButton();
		sendBroadCast(new Intent("BC_REFRESH_AUDIO"));
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener());
	}

	/**
	 * The popup, list and adapter are built on the first call and reused; later calls only show
	 * the mask and the popup again. Height is fixed at 440 dp and width matches the display.
	 */
	private void showPlayList(View v) {

		if (pop == null) {
			View view = getLayoutInflater().inflate(R.layout.audio_play_list_lay, null);
			MyUtil.getStatusBarHeight(this, "px");
			Display display = getWindowManager().getDefaultDisplay();
			int height = DensityUtils.dip2px(this, 440);
			int width = display.getWidth();
			pop = new PopupWindow(view, width, height, true);
			view.findViewById(R.id.list_close_imageViewId).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    pop.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
			ListView audioList = (ListView) view.findViewById(R.id.audio_list_listViewId);
			if (adapter == null) {
				adapter = new AudioAdapter(this, true, true, book.getTitleCn());
				adapter.setListener(new AudioAdapter.AudioAdapterListener() {
                    @Override
                    public void onDownloadClick(Audio audio) {
                        downloadAudio(audio, contxt);
                    }

                    @Override
                    public void onItemClick(int position, Audio clicked, boolean isPlay) {
                        assignAudio(clicked);
                        showAudioTitle();
                        if (isPlay) {
                            playCurrent();
                        }
                    }

                });
			}
			// Runs only when the popup is first built; later state changes reach the adapter
			// through updatePlayButtons.
			adapter.setPlaying(playerState, audio.getId());
			audioList.setAdapter(adapter);
			pop.isOutsideTouchable();
			pop.setAnimationStyle(R.style.popupAnimation);
			pop.setBackgroundDrawable(new BitmapDrawable());
			// The mask is hidden whenever the popup closes, whether by the close icon, back or an
			// outside touch.
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MyUtil.setVisibilityIfChanged(mask, View.GONE);
				}
			});
		}

        MyUtil.setVisibilityIfChanged(mask,View.VISIBLE);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The dialog is created once. After each setting, the stored timer value decides: 0 or 120
	 * stops the service timer, any other value starts it with that value, and nothing happens
	 * while unbound.
	 */
	protected void showTimerDialog() {
		if (timerDialog == null) {
			timerDialog = new SleepTimerDialog(this, R.style.my_dialog);
			timerDialog.setOnTimerSetListener(new SleepTimerDialog.OnTimerSetListener() {
                @Override
                public void onTimerSet() {
                    int time = UserInfoPrefs.getTimerState(contxt);
                    if (time != 0 && time != 120) {
                        if (isBind && musicController != null) {
                            musicController.startTimer(time);
                        }
                    } else if (isBind && musicController != null) {
                        musicController.stopTimer();
                    }
                }
            });
		}
		timerDialog.show();

	}

	/**
	 * Hides the progress layout, draws the title, authors, cover and prev/next buttons, checks the
	 * collect state, then posts msgRefreshProgress to bind the service.
	 */
	private void showBookDetail(Book book) {
		if (book==null) {
			return;
		}
        MyUtil.setVisibilityIfChanged(pDiaLay,View.GONE);
		updateTitleWidth(book);

		showAuthors(book);

		showAudioTitle();
		loadCover(photo_img, book.getImgUrl(), header);// 封面
		checkCollectStatus();// 判断收藏状态
		updatePrevNextButtons(book);
		handler.sendEmptyMessage(msgRefreshProgress);
	}

	/**
	 * 按标题栏剩余宽度截断书名后显示
	 */
	private void updateTitleWidth(final Book book) {
		if (titleContentTV != null) {
			// Posted so the header views are laid out and report real positions before the free
			// width is computed.
			titleContentTV.post(new Runnable() {
				@Override
				public void run() {
					View parent = findViewById(R.id.second_main_head_relayId);
					int left = parent.getLeft() + parent.getWidth();
					int right = share.getRight() + share.getWidth();
					KJLoger.log(playerTag, "left=" + left + " right=" + right);
					// Free width is the screen width minus both sums; example: a 1080 px screen
					// with left 200 and right 150 leaves 730 px for the title.
					String title = MyUtil.ellipsizeTextView(titleContentTV, book.getTitleCn(), DensityUtils.getScreenW(contxt) - (left + right) * 1f);

					MyUtil.setTextSafe(titleContentTV,title);
				}
			});
		}
	}

	private void checkCollectStatus() {
		// The icon shows collected only when loggedIn is set and a type-7 favorite exists
		// locally.
		if (AppConstants.loggedIn && LocalDbHelper.isFavoriteExists(book.getId() + "", 7)) {
			// The icon change is posted through the handler rather than applied here.
			handler.sendEmptyMessage(312);
		} else {
			handler.sendEmptyMessage(313);
		}
	}

	/**
	 * Prev and next are enabled only for two or more audios; a null, empty or single-item list
	 * disables them and dims them to 40% opacity.
	 */
	private void updatePrevNextButtons(Book book) {
		if (book == null) {
			return;
		}
			List<Audio> audios = book.getAudioList();
			if (audios != null && !audios.isEmpty() && audios.size() != 1) {
				prebButton.setEnabled(true);
				nextButton.setEnabled(true);
				prebButton.setAlpha(1.0f);
				nextButton.setAlpha(1.0f);
			} else {
				prebButton.setEnabled(false);
				nextButton.setEnabled(false);
				prebButton.setAlpha(0.4f);
				nextButton.setAlpha(0.4f);
			}

	}

	private void updatePlayerState() {
		if (audio == null) {
			return;
		}
		// The service state is taken only when the service's current audio id matches this
		// screen's audio; otherwise -1, which togglePlay treats as a request to play this audio.
		if (musicController != null && musicController.getCurrentAudioId()== audio.getId()) {
			playerState = musicController.getState();
		} else {
			playerState = -1;
		}

		KJLoger.log(playerTag, "judgeState：playerState = " + playerState);
	}

	/**
	 * Runs once the service connects: adopts the service's speed, recomputes playerState and
	 * redraws, then posts msgChangeUi so autoPlay runs with the flag bindMusicService stored.
	 */
	private void syncPlaybackState() {
		if (musicController != null) {
			speedTag = musicController.getSpeed();
            MyUtil.setTextSafe(speed,speedTag + "X");
		}

		updatePlayerState();
		changePlayUi();
		handler.sendEmptyMessage(msgChangeUi);

	}

	@Override
	public void onDownloadComplete(Context context) {
		super.onDownloadComplete(context);
		refreshCollectButton();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void playCurrent() {
		// A call before onServiceConnected is dropped, not queued.
		if (!isBind) {
			return;
		}
		if (musicController != null) {
			musicController.play(audio);
		}
	}

	/**
	 * Makes the given audio current even when it has no file URL, but then returns without
	 * playing. Otherwise, with state 1 the tap pauses; states 2, 3, 6 and 17 and a different audio
	 * (-1) start playCurrent; any other state ignores the tap.
	 */
	private void togglePlay(Audio selectedAudio) {
		if (selectedAudio == null) {
			return;
		}
		audio = selectedAudio;
		if (selectedAudio.getFileUrl() == null) {
			return;
		}
		KJLoger.log(playerTag, "点击的id = " + selectedAudio.getId() + " url=" + selectedAudio.getFileUrl());
		updatePlayerState();
		switch (playerState) {
			case -1:// 播放列表中的歌曲
				KJLoger.log(playerTag, "---播放特定的某一首--");
				playCurrent();
				break;
			case 1:// 执行暂停
				KJLoger.log(playerTag, "---执行暂停--");
				if (musicController != null) {
					musicController.pause();
				}
				break;
			case 2:
			case 3:
			case 6:
			case 17:// 执行播放
				KJLoger.log(playerTag, "---执行播放--");
				playCurrent();
				break;
			default:
				break;
		}

	}

	private void dismissAllPopups() {
		if (timerDialog != null && timerDialog.isShowing()) {
			timerDialog.dismiss();
		}
		if (sharePop != null && sharePop.isShowing()) {
			sharePop.dismiss();
		}
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Checks the same three popups as dismissAllPopups; onBackPressed uses the pair together.
	 */
	private boolean isAnyPopupShowing() {
		if (timerDialog != null && timerDialog.isShowing()) {
			return true;
		}
		if (sharePop != null && sharePop.isShowing()) {
			return true;
		}
		return pop != null && pop.isShowing();
	}

	private void setPlayIcon(ImageView playImg, int resId) {
		if (playImg == null) {
			return;
		}
		playImg.setImageResource(resId);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case 2131297030:
			// The header layout acts as a second back button.
			case R.id.second_main_head_relayId:
				onBackPressed();
				break;
			case R.id.act_audio_player_button_prebuttonId:
				if (musicController != null) {
					musicController.previous();
				}
				break;
			case R.id.act_audio_player_button_nextId:
				if (musicController != null) {
					musicController.next();
				}
				break;
			case R.id.act_audio_player_button_playId:
				togglePlay(audio);
				break;
			// Text and cover taps toggle between two layouts: the text tap shows the book, header
			// and button views and hides the text panel, the cover tap does the reverse.
			case R.id.audio_text:
			case R.id.text_parent:
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_parentId), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(findViewById(2131296496), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.diff_btn_lay), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(header, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(text_parent, View.GONE);
				break;
			case R.id.photo_imgId:
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_parentId), View.GONE);
                MyUtil.setVisibilityIfChanged(findViewById(2131296496), View.GONE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.diff_btn_lay), View.GONE);
                MyUtil.setVisibilityIfChanged(header, View.GONE);
                MyUtil.setVisibilityIfChanged(text_parent, View.VISIBLE);
				break;
			case R.id.audio_speed:
				// Speed cycles 1 to 1.5 to 2 to 0.5 and back to 1; all four values are exact in
				// binary, so the float comparisons match them.
				if (speedTag == 1f) {
					speedTag = 1.5f;
				} else if (speedTag == 1.5f) {
					speedTag = 2f;
				} else if (speedTag == 2f) {
					speedTag = 0.5f;
				} else if (speedTag == 0.5f) {
					speedTag = 1f;
				}
				if (musicController != null) {
					musicController.setSpeed(speedTag);
				}
                MyUtil.setTextSafe(speed,speedTag + "X");
				break;
			case R.id.audio_timing:
				showTimerDialog();
				break;
			case R.id.audio_collect:
			case R.id.collect_parent:
				// Collecting needs a book and a passing checkLogin.
				if (book == null) {
					return;
				}
				if (!checkLogin()) {
					return;
				}
				// The dialog is built once with the model of that moment; its listener posts 312
				// or 313 to switch the icon.
				if (favoriteController == null) {
					favoriteController = new CollectionDialog(this, 7, buildFavoriteModel(book), false, new CollectionDialog.CollectionListener() {

						@Override
						public void onCollectionRemoved(String collectionId) {
							handler.sendEmptyMessage(313);
							shareSucess = true;
						}

						@Override
						public void onCreateNewFolder() {
							MyUtil.setVisibilityIfChanged(mask, View.GONE);
                        }

						@Override
						public void onCancelled() {
							MyUtil.setVisibilityIfChanged(mask, View.VISIBLE);
						}

						@Override
						public void onCollectionAdded(String collectionId) {
							handler.sendEmptyMessage(312);
						}
					});
				}
				// An existing type-7 favorite is cancelled directly; otherwise the dialog opens at
				// the top line so the user can add it.
				if (LocalDbHelper.isFavoriteExists(book.getId(), 7)) {
					favoriteController.cancelCollection(buildFavoriteModel(book));
					KJLoger.log(playerTag,"取消收藏");
				} else {
					favoriteController.refreshAndShow(topLineView);
					KJLoger.log(playerTag,"添加收藏");
				}
				break;
			case R.id.audio_download:
				downloadAudio(audio, contxt);
				break;
			case R.id.act_audio_player_audion_listId:
				showPlayList(v);
				break;
			case R.id.head_title_view_shareImgId:
				share(book, v, mask);
				break;
			default:
				break;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		KJLoger.log(playerTag, "onNewIntent");
		if(intent!=null) {
            Audio requested = (Audio) intent.getSerializableExtra("audio");
            boolean isPlay = intent.getBooleanExtra("play", false);
            boolean isHead = intent.getBooleanExtra("isHead", false);
            if(isHead&&requested==null&&musicController!=null){
                requested=musicController.getCurrentAudio();
            }
            if(requested!=null) {
                KJLoger.log(playerTag, "audio=" + requested.toString());
            }
            if (requested != null) {
                if (!isCurrentAudio(requested)) {
                    assignAudio(requested);
                    handlePlayIntent(isPlay);
                } else {
                    updatePlayerState();
                    changePlayUi();
                    if(playerState==2&&musicController!=null&&musicController.isPaused()){
                        updateProgressUi(musicController.getCurrentPosition());
                    }
                }
            }
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		KJLoger.log(playerTag, "onResume");
		if (isBind&&musicController!=null) {
			if(musicController!=null){
                if(musicController.getMediaCallback()!=mCallBack){
                    KJLoger.log(playerTag,"不相同mediaCallBack");
                    musicController.setMediaCallback(mCallBack);
                }
                if(musicController.getProgressCallback() !=pCallBack){
                    musicController.setProgressCallback(pCallBack);
                }
            }
			changePlayUi();
		} else {
            bindMusicService(false);
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        KJLoger.log(playerTag,"onPause");
        // Calls removeCallbacks on the controller; onResume compares both callbacks and sets them
        // again if they differ.
        if(musicController!=null) {
			musicController.removeCallbacks();
		}

    }


	private void assignAudio(Audio newAudio) {
		audio = newAudio;
	}

	/**
	 * Matches by id only; a null argument or a null current audio yields false.
	 */
	private boolean isCurrentAudio(Audio other) {
		if (other == null) {
			return false;
		}
		if (audio != null && other.getId() == audio.getId()) {
			return true;
		}
		return false;
	}

	/**
	 * 收藏
	 */
	private void setCollectIcon(Context context, ImageView collect, int type) {
		if (context == null || collect == null) {
			return;
		}
		switch (type) {
			case 1:// 已收藏
				collect.setImageResource(R.mipmap.ic_detail_collect_red);
				break;
			case 2:// 未收藏
				collect.setImageResource(R.mipmap.audio_collect_nomal);
				break;
		}
	}

	public void setAudioPosition(int position) {
		audioPosition = position;
	}

    /**
     * 更新播放进度条
     */
    private void updateProgressUi(long progress) {
        if (seekBar != null) {
            seekBar.setProgress((int) (progress / 1000));
        }
        if (playTimeTV != null) {
            playTimeTV.setText(formatTime(progress));
        }
    }


	/**
	 * 更新最大进度条及时间
	 */
	private void setDurationUi(long duration) {
		KJLoger.log(playerTag,"duration="+duration);
		// Skipped while no controller is attached; the max uses duration/1000, the same scale
		// updateProgressUi applies to positions.
		if (musicController ==null) {
			return;
		}
		if (seekBar != null) {
			seekBar.setMax((int) (duration / 1000));
		}
		if (totalTimeTV != null) {
			totalTimeTV.setText(formatTime(duration));
		}
	}

	/**
	 * Converts the bar position back into player units and seeks only when a touch ends after a
	 * user drag; setProgress calls from code report fromUser false.
	 */
	private class OnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		private long progress;
		private long duration;
		private boolean fromUser;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (musicController != null) {
				duration = musicController.getDuration();
				if (seekBar.getMax() != 0) {
					// Scales bar position by duration over max in long arithmetic; example: 30 of
					// max 120 with duration 120,000 gives 30,000. A max of 0 keeps the previous
					// value.
					this.progress = progress * duration / seekBar.getMax();
				}
			}
			this.fromUser = fromUser;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		@SensorsDataInstrumented
		public void onStopTrackingTouch(SeekBar seekBar) {
			// fromUser holds what the last onProgressChanged reported before the touch ended.
			if (fromUser) {
				KJLoger.log("debug", "  fromUser:" + fromUser + "  progress=" + progress);
				if (musicController != null) {
					musicController.seekTo(progress);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}
	}

	/**
	 * Updates the download icon: builds a FileInfo for the current audio, queries the local
	 * database, and shows whether that file is downloaded. Does nothing while audio is null.
	 */
	private void refreshCollectButton() {
		if (audio == null)
			return;
		FileInfo fileInfo = new FileInfo(audio.getName(), audio.getId() + "",
				audio.getFileUrl(), audio.getLength(), 0, false);
		fileInfo.setType(audio.getType());
		LocalDbHelper.queryDownloadStatus(DbManager.getInstance()
						.getWritableDatabase(), AppConstants.currentUserId, fileInfo.getFileName(),
				fileInfo.getFileId(), audio.getType());
		boolean downloaded = LocalDbHelper.isFileDownloaded(DbManager
				.getInstance().getWritableDatabase(), fileInfo);
		MyUtil.setDownloadIcon(download, downloaded, -1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		KJLoger.log(playerTag, "onDestroy");
		// Unbinds only after a connection was made; a service started by bindMusicService keeps
		// running after the unbind.
		if (isBind && serviceConn != null) {
			if (musicController != null) {
				musicController.removeCallbacks();
			}
			unbindService(serviceConn);
		}
	}
}
