/*
 * Builds the app's home screen as a fragment: section containers are inflated and stacked inside a
 * pull-to-refresh scroll view, then filled from two HTTP responses. A first request fills the top
 * sections through a chain of handler messages spaced 50 ms apart. The last of those steps issues
 * the second request, whose sections continue the same chain until loading is hidden. When the
 * first visible view after the top sections scrolls into view, a row of tabbed list fragments is
 * built below the content. Voice search, playback of the recommended audio and several app
 * broadcasts share the same state fields.
 */
package zenmemex.phonelawyer.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.home.BaseFragment2;
import fg.AudioPlayListener;
import event.ClickEvent;
import app.util2.ImageLoader;
import app.util2.NavUtil;
import app.util2.ResultParser;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActBookList;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.ActSearchNew;
import zenmemex.phonelawyer.activitys.ActSeriesList;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.AllInfoResponse;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookList;
import zenmemex.phonelawyer.allbean.HomeRecommend;
import zenmemex.phonelawyer.allbean.MyBaseAdapter;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.customviews.CellHead;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.NoAnimationViewPager;
import zenmemex.phonelawyer.customviews.bubble.BubbleTextView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;
import app.config.AppConstants;
import adapters.TimelineAdapter;
import app.common.ApiUrls;
import app.ui.dialog.VoiceSearchDialog;
import exposure.ViewVisibilityTracker;
import exposure.ExposureTracker;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.RoundImageView;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Overrides the BaseFragment2 hooks inflaterView, initWidget, initData and widgetClick to build
 * the screen and react to bound clicks. The EasyPermissions callbacks only log on grant; on denial
 * they offer the app settings screen when a permission is permanently denied.
 */
public class FgtHomePager extends BaseFragment2 implements EasyPermissions.PermissionCallbacks {
    /**
     * Message codes for the handler below. MSG_BANNER through MSG_HOT are the section steps of the
     * render chain, each step queuing the next one. MSG_DELAY_REFRESH and MSG_REFRESH_DONE close
     * the chain.
     */
    public static final int MSG_REFRESH_DONE = 1;
    public static final int MSG_BANNER = 2;
    public static final int MSG_ICON = 3;
    public static final int MSG_RECOMMEND = 4;
    public static final int MSG_STUDY = 5;
    public static final int MSG_ACTIVITY = 6;
    public static final int MSG_SELECT = 7;
    public static final int MSG_SPECIAL = 8;
    public static final int MSG_HOT = 9;
    public static final int MSG_DELAY_REFRESH = 10;
    public static final int MSG_UNUSED_11 = 11;
    public static final int MSG_HOT_NEW = 12;
    public static final int MSG_SEARCH = 13;
    public static final int MSG_HIDE_LOADING = 14;
    /**
     * Fixed id given to every Audio built from the recommend card. Player callbacks and
     * isRecommendAudioCurrent use it to tell that clip apart from anything else the shared
     * MusicPlayer may be playing.
     */
    public static final long RECOMMEND_AUDIO_ID = 1900110L;
    /**
     * Values for requestPart, which getRequestUrl maps to the matching ApiUrls endpoint; this
     * class itself sets only PART_ONE and PART_TWO.
     */
    public static final int PART_ONE = 1;
    public static final int PART_TWO = 2;
    public static final int PART_THREE = 3;

    public View hotContainer;
    public View bottomTypeContainer;
    /**
     * Library-hidden flag of the model when the tab row was last built. applyPartTwo compares it
     * with a newer model to decide whether the tabs must be rebuilt with or without the fourth
     * tab.
     */
    public boolean hiddenLibrary;
    public BaseHttp http;
    public GridView recentGrid;
    public ViewPager tabViewPager;
    public Activity hostActivity; // 宿主Activity
    /**
     * Index of the selected tab page, updated by tab taps and page changes. It decides which tab
     * fragment gets requestLoad(true) after a forced refresh, and which one refreshes when the
     * network comes back.
     */
    public int currentTab;
    public int scrollY;
    public ListView hotList;
    public TimelineAdapter hotAdapter;
    public NoAnimationViewPager specialViewPager;
    public ImageView playIcon;
    public View visibleTarget;
    /**
     * Recommend shown last; isRecommendAudioCurrent compares the player's current URL with this
     * record's encoded audio URL.
     */
    public HomeRecommend recommendRecord;
    public VoiceSearchDialog voiceDialog;
    /**
     * Set from Build.MODEL each time the voice dialog opens; onVolumeChanged uses it to pick a
     * steeper volume scale.
     */
    public boolean isVivo;
    public SpeechRecognizer speechRecognizer;
    public MZBannerView classifyBanner;
    /**
     * Time the last listening session started; onError uses it to tell an error within one second
     * of starting from a later one.
     */
    public long lastSpeechTime;
    /**
     * Set when speech ends. While it is set, updateRecognizedText leaves the dialog text alone,
     * and finishRecognition writes the text instead.
     */
    public boolean speaking;
    public long lastRenderTime;
    /**
     * Marks recent-study data as stale after login, logout, account loss or the recently-read
     * broadcast. onResume or onHiddenChanged consumes it to run a reload that only replaces the
     * study section.
     */
    public boolean recentlyReadChanged;
    /**
     * When set, the next part-one response only replaces the model's study list instead of the
     * whole model; it is cleared on either success branch.
     */
    public boolean fromLoginReturn;
    /**
     * Records whether the recognizer reported init code 0.
     */
    public boolean speechReady;
    public TextView tipsText;
    @BindView(id = R.id.head_title_parentLayId)
    public View headTitleLayout;
    @BindView(click = true, id = R.id.search_mainId)
    public View searchLayout;
    @BindView(click = true, id = R.id.scan_imgId)
    public ImageView scanImage;
    @BindView(click = true, id = R.id.head_title_view_shop_cart_countId)
    public TextView cartCountText;
    @BindView(id = R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    @BindView(id = R.id.nest_scrollView)
    public NestedScrollView nestedScrollView;
    @BindView(id = R.id.classics_header)
    public ClassicsHeader classicsHeader;
    @BindView(id = R.id.all_views)
    public LinearLayout allViewsLayout;
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.no_intenet_layId)
    public LinearLayout noInternetLayout;
    @BindView(click = true, id = R.id.floating_back_ImgId)
    public ImageView floatingBackImage;
    @BindView(click = true, id = R.id.home_tablayout)
    public LinearLayout homeTabLayout;
    public MZBannerView bannerView;
    public BookAdapter recentAdapter;
    public RecentBroadcastReceiver recentBroadcastReceiver;
    /**
     * Home data from the last full part-one response. Part two writes its three lists into this
     * object rather than replacing it, and every section step reads its list from here when its
     * message runs.
     */
    public BookList model;
    public LinearLayout contentLayout;
    public View bannerContainer;
    public View classifyContainer;
    public View recommendContainer;
    public SelectAdapter selectAdapter;
    public View recentContainer;
    public GridView classifyGrid;
    public View activityContainer;
    public MZBannerView activityBanner;
    public View selectContainer;
    public View specialContainer;
    public String logTag = "---" + "FgtMainPager" + "---";
    /**
     * Set once the render chain first reaches MSG_REFRESH_DONE.
     */
    public boolean firstRenderDone = false;
    /**
     * Cleared when the tab row is built. Set on a failed request only when that request was for
     * part two.
     */
    public boolean partLoaded = false;
    /**
     * Bound to the Looper of the thread that constructs the fragment. arg1 == 1 carries the
     * refresh flag from buildMessage through every step, so each section handler can pass it on to
     * the message it queues.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean refrush = false;
            if (msg.arg1 == 1) {
                refrush = true;
            }
            switch (msg.what) {
                // Final step: hides the progress view, reveals the content (kept hidden by
                // setupScrollContainers until now), and logs the time since the model was taken
                // from part one.
                case MSG_REFRESH_DONE: // 刷新完成
                    progressDialog.setVisibility(View.GONE);
                    if (contentLayout.getVisibility() == View.GONE) {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                    firstRenderDone = true;
                    long currentTimeMillis = System.currentTimeMillis();
                    KJLoger.log(logTag, " 刷新成功:渲染耗时：" + (currentTimeMillis - lastRenderTime));
                    break;
                case MSG_BANNER:
                    // Each section case reads its list from model when the message runs, not when
                    // it was queued, so a model replaced mid-chain supplies the later steps.
                    showBannerPart(model.getBannerPart(), refrush);
                    break;
                case MSG_ICON: {
                    showClassifyPart(model.getIconPart(), refrush);
                    break;
                }
                case MSG_RECOMMEND: {
                    showRecommendView(model.getRecommendPart(), refrush);
                    break;
                }
                case MSG_STUDY: {
                    // noUse=false lets showStudyPart continue to the activity step. The
                    // login-return path calls it directly with true, which stops the chain after
                    // the study grid.
                    showStudyPart(model.getStudyPart(), false, refrush);
                    break;
                }
                case MSG_ACTIVITY: {
                    showActivityPart(model.getActivityPart(), refrush);
                    break;
                }
                case MSG_SELECT: {
                    showSelectBooks(model.getSelectList(), refrush);
                    break;
                }
                case MSG_SPECIAL: {
                    showSpecialBooks(model.getSpecialTopic(), refrush);
                    break;
                }
                case MSG_HOT: {
                    showHotMaterialList(model.getHotMaterial(), refrush);
                    break;
                }
                case MSG_DELAY_REFRESH: {
                    // Adds another 50 ms, so the content appears about 100 ms after the hot-list
                    // step runs.
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_DONE, 50L);
                    break;
                }
                case MSG_SEARCH: {
                    // Posted by finishRecognition with the joined text. An empty text returns
                    // without dismissing the dialog or resetting voice state.
                    String words = (String) msg.obj;
                    if (TextUtils.isEmpty(words)) {
                        return;
                    }
                    KJLoger.log(logTag, "进行搜索：" + words);
                    voiceDialog.dismiss();
                    startSearch(words, true);
                    resetVoiceState();
                    break;
                }
                case MSG_HIDE_LOADING: {
                    // Fallback posted 15 s after a pull-to-refresh. It ends the refresh animation
                    // whether or not a response arrived, and shows content only if the model has
                    // banner data.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        if (model != null && MyUtil.isNotEmpty(model.getBannerPart())) {
                            MyUtil.setVisibilityIfChanged(contentLayout, View.VISIBLE);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Set after registering the receiver in initData; onDestroyView unregisters only when it is
     * set.
     */
    public boolean receiverRegistered = false;
    /**
     * Time of the last reload caused by updateLoginInfo; repeats within 8 s are skipped.
     */
    public long lastLoginRefresh = 0L;
    /**
     * Icons per page in the classify banner; showClassifyPart explains how the last page is
     * filled.
     */
    public int pageLimit = 5;
    public int[] scrollLocation = new int[2];// 滚动处的控件位置变量
    public int[] titleLocation = new int[2];// 顶部标题栏位置
    /**
     * Return code of the last startListening call; a nonzero value is logged as a failure.
     */
    public int startError = 0;
    /**
     * Receives the iFlytek dictation callbacks. Partial results are merged into recognizedMap, the
     * dialog switches between listening, recording and recognizing, and the final result triggers
     * a search.
     */
    public RecognizerListener recognizerListener = new RecognizerListener() {

        // Shows the joined text so far. On the last result it dismisses the dialog and posts
        // MSG_SEARCH, so the search starts from the handler. An empty text on the last result
        // shows the no-result state instead.
        public final void finishRecognition(boolean isLast) {
            String resultText = joinRecognizedText();
            if (!TextUtils.isEmpty(resultText)) {
                voiceDialog.showResult(resultText);
                if (isLast) {
                    Message message = Message.obtain();
                    message.what = MSG_SEARCH;
                    message.obj = resultText;
                    voiceDialog.dismiss();
                    handler.sendMessage(message);
                }
            } else if (isLast) {
                voiceDialog.showNoResult();
            }
        }

        @Override
        public void onBeginOfSpeech() {
            KJLoger.log(logTag, "onBeginOfSpeech");
            voiceDialog.showListening();
        }

        @Override
        public void onEndOfSpeech() {
            KJLoger.log(logTag, "onEndOfSpeech");
            voiceDialog.showRecording();
            speaking = true;
            if (speaking) {
                voiceDialog.startRecognizing();
            }
        }

        @Override
        public void onError(SpeechError perror) {
            KJLoger.log(logTag, "onError：" + perror.getErrorCode() + "  " + perror.getErrorDescription());
            resetVoiceState();
            if (perror.getErrorCode() == 10118) {
                long subTime = Math.abs(lastSpeechTime - System.currentTimeMillis());
                KJLoger.log(logTag, "subTime = " + subTime);
                if (subTime < 1000L) {
                    voiceDialog.showErrorTooShort();
                } else {
                    voiceDialog.showNoResult();
                }
            } else if (perror.getErrorCode() == 20006) {
                MyUtil.showToastOnMain(getActivity(), "缺少录音权限");
                if (voiceDialog != null && voiceDialog.isShowing()) {
                    voiceDialog.dismiss();
                }
            }
        }

        @Override
        public void onEvent(int event, int arg1, int arg2, Bundle arg3) {
            KJLoger.log(logTag, "eventType=" + event);
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            KJLoger.log(logTag, "onResult");
            KJLoger.log(logTag, result.getResultString());
            handleRecognizedResult(result);
            KJLoger.log(logTag, "isLast = " + isLast);
            finishRecognition(isLast);
        }

        @Override
        public void onVolumeChanged(int volum, byte[] data) {
            int finalVolume = 10;
            if (volum < 10) {
                if (isVivo) {
                    finalVolume = 10 + (volum == 0 ? volum * 5 : volum * 8);
                }
            } else {
                finalVolume = isVivo ? volum * 8 : volum * 6;
            }
            //展示音量动画
            voiceDialog.setVolume(finalVolume);
        }
    };
    /**
     * Recognized segments keyed by the result's sn field. The LinkedHashMap keeps insertion order,
     * so joinRecognizedText concatenates segments in the order they first arrived, and a repeated
     * sn overwrites its earlier text in place.
     */
    public HashMap<String, String> recognizedMap = new LinkedHashMap<>();
    public InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            KJLoger.log(logTag, "SpeechRecognizer init() code = " + code);
            speechReady = (code == 0);
            if (code != 0) {
                KJLoger.log(logTag, "初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * Set by loadHome. After the next successful part-two response it is cleared, and every built
     * tab fragment gets the new library id and reloads.
     */
    public boolean forceRefresh = false;
    /**
     * All three are set to 15 dp in initData.
     */
    public int sectionPaddingA = 0;
    public int sectionPaddingB = 0;
    public int sectionPaddingC = 0;
    /**
     * Maximum number of recent-study books shown; it caps both the adapter data and the grid's
     * column count.
     */
    public final int recentLimit;
    public boolean hasResumed;
    public long createTime;
    public final int pageSize;
    public boolean thirdPartPrepared;
    public List<Fragment> tabFragments;
    public List<RelativeLayout> tabViews;
    public List<RelativeLayout> bottomTabViews;
    public CatalogAdapter pagerAdapter;
    public int minHeight;
    /**
     * Whether the last rendered recommend was audio. showRecommendView uses it to pause the
     * recommend clip when a later recommend has no audio.
     */
    public boolean audioPlaying;
    /**
     * Registered with the shared MusicPlayer on the first play tap and removed on BC_CLOSE_AUDIO.
     * It drives the loading dialog for any clip, but changes the play icon only when the player's
     * current audio is the recommend clip.
     */
    public AudioPlayListener audioListener;
    /**
     * Selects the endpoint for the next requestHomeData call and the branch its success handler
     * takes. It is read again inside the callbacks, so changing it while a request is in flight
     * changes how that response is handled.
     */
    public int requestPart;
    /**
     * Set at the start of requestHomeData and cleared in onFinish or onDestroyView. While it is
     * set, requestHomeData and loadHome return at once.
     */
    public boolean requesting;

    /**
     * Initializes the remaining fields, including the audio listener. No views exist yet, so
     * nothing here touches the layout.
     */
    public FgtHomePager() {
        recentLimit = 6;
        hasResumed = false;
        createTime = System.currentTimeMillis();
        pageSize = 50;
        thirdPartPrepared = false;
        tabFragments = new ArrayList<>();
        tabViews = new ArrayList<>();
        bottomTabViews = new ArrayList<>();
        pagerAdapter = null;
        minHeight = 0;
        audioPlaying = false;
        audioListener = new AudioPlayListener() {

            @Override
            public void onPlayLoading(Audio audio) {
                showDialog();
            }

            @Override
            public void onPlayPause(Audio audio) {
                if (isRecommendAudioCurrent()) {
                    setPlayIcon(false);
                }
            }

            @Override
            public void onPlayComplete(Audio audio) {
                dismissDialog();
                if (isRecommendAudioCurrent()) {
                    setPlayIcon(false);
                }
            }

            @Override
            public void onPlayStart(Audio audio) {
                KJLoger.log(logTag, "onPlay");
                dismissDialog();
                setPlayIcon(isRecommendAudioCurrent());
            }

            @Override
            public void onError(MediaPlayer mediaPlayer, int what, int extra) {
                dismissDialog();
                if (isRecommendAudioCurrent()) {
                    setPlayIcon(false);
                }
            }

            @Override
            public void onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            }
        };
        requestPart = 1;
        requesting = false;
    }

    /**
     * Null-safe. Used on the grids and containers inside the scroll view so they are not
     * focusable.
     */
    public final void disableFocus(View v) {
        if (v == null) {
            return;
        }
        v.setFocusable(false);
    }

    /**
     * Hot-list step of the chain. An empty list hides the container and moves on. Otherwise the
     * list view and its More header are found once, the adapter and click handler are created
     * once, and only the data is replaced. Either way MSG_DELAY_REFRESH is queued.
     */
    public final void showHotMaterialList(List<Book> list, boolean refresh) {
        if (isEmptyView(hotContainer, list)) {
            sendPartMessage(MSG_DELAY_REFRESH, refresh);
            return;
        }
        if (hotList == null) {
            hotList = (ListView) hotContainer.findViewById(R.id.listviewId);
            CellHead cellHead = (CellHead) hotContainer.findViewById(R.id.cell_head);
            if (cellHead != null) {
                cellHead.setMoreClick(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        MyUtil.openListByType(getActivity(), 4, getPageName(), true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        if (hotAdapter == null) {
            hotAdapter = new TimelineAdapter(getActivity());
            hotList.setAdapter(hotAdapter);
            hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Pauses any playing audio before opening the detail page; a null item only
                    // records the click.
                    if (MusicPlayer.getInstance().isPlaying()) {
                        MusicPlayer.getInstance().pausePlayback();
                    }
                    Intent intent = new Intent();
                    Book item = (Book) hotAdapter.getItem(position);
                    if (item == null) {
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    intent.setClass(hostActivity, ActInfoDetail.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("preUrl", getPageName());
                    intent.putExtra("preUrlType", "首页");
                    intent.putExtra("isHPProduct", true);
                    intent.putExtra("isHPTrans", true);
                    intent.putExtra("fromOthers", true);
                    MyUtil.startActivityCompat(getActivity(), intent);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        }
        hotAdapter.setData(list);
        sendPartMessage(MSG_DELAY_REFRESH, refresh);
    }

    /**
     * 设置顶部padding
     */
    public final void setTopPadding(View view, float size) {
        // Converts the size with MyUtil.designPxToPx and sets every other side's padding to 0.
        view.setPadding(0, MyUtil.designPxToPx(getActivity(), size), 0, 0);
    }

    /**
     * 参数设置
     */
    public void configureRecognizer() {
        // Runs before every startListening, so the parameters are cleared and applied fresh for
        // each session.
        if (speechRecognizer == null) {
            return;
        }
        // 清空参数
        speechRecognizer.setParameter("params", null);
        // 设置识别引擎
        speechRecognizer.setParameter("engine_type", "cloud");
        // 设置返回结果为json格式
        speechRecognizer.setParameter("result_type", "json");
        // 设置语言
        speechRecognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        speechRecognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter("vad_bos", "2000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音
        speechRecognizer.setParameter("vad_eos", "1500");
        // 设置标点符号，0表示不返回
        speechRecognizer.setParameter("asr_ptt", "0");
        // 设置音频格式
        speechRecognizer.setParameter("audio_format", "wav");
        // Each session's audio is written to the same msc/iat.wav path on external storage, so a
        // new session overwrites the last one.
        speechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        KJLoger.log(logTag, "--onPermissionsGranted--");
    }

    public final void setRequestPart(int part) {
        requestPart = part;
    }

    /**
     * Entry of the part-one render chain: sets each section's visibility from the new model, then
     * queues the banner step.
     */
    public final void showRecommendList(BookList bookList, boolean reFirst) {
        if (bookList == null) {
            return;
        }
        showPart(bookList, PART_ONE);
        sendPartMessage(MSG_BANNER, reFirst);
    }

    /**
     * Keeps the in-content tab row and the sticky header row on the same tab. selectTabView runs
     * once per row, so the fragment's notifyActivity is called twice.
     */
    public final void selectTabs(int position) {
        selectTabView(tabViews, position);
        selectTabView(bottomTabViews, position);
    }

    /**
     * Builds the tab section below the content: three fixed tabs, plus a fourth unless the model
     * hides the library. The progress view is shown only on the first call. Both tab rows are
     * rebuilt on every call, while showTypeFragments keeps the existing fragments when the tab
     * count is unchanged.
     */
    public final void prepareLoadThirdPart() {
        KJLoger.log(logTag, "预备请求第三部分 ");
        if (!thirdPartPrepared) {
            setProgressVisible(true);
            thirdPartPrepared = true;
        }
        partLoaded = false;
        // Footer switches to the end-of-content text now that the tab section is being built.
        setLoadingText(true);
        List<TagEntity> tts = new ArrayList<>();
        tts.addAll(Arrays.asList(new TagEntity(1, "上新"), new TagEntity(2, "免费"),
                new TagEntity(3, "热门")));
        if (model != null && !model.isHiddenLibrary()) {
            tts.add(new TagEntity(4, "专业库"));
        }
        // Stored so applyPartTwo can rebuild the tabs when a later model flips this flag.
        hiddenLibrary = model.isHiddenLibrary();
        buildTabs(tts, (LinearLayout) bottomTypeContainer.findViewById(R.id.tablayout), tabViews, false);
        buildTabs(tts, homeTabLayout, bottomTabViews, true);
        showTypeFragments(tts);
    }

    /**
     * Shown only for a logged-in user whose account is not lost; otherwise hidden. Lists longer
     * than recentLimit are cut to their first six through subList, a view backed by the model's
     * own list.
     */
    public final void showRecentBooks(List<Book> list) {
        if (recentContainer == null) {
            return;
        }
        if (AppConstants.loggedIn && !AppConstants.accountLost) {
            if (MyUtil.isEmptyValue(list)) {
                MyUtil.setVisibilityIfChanged(recentContainer, View.GONE);
                return;
            }
            MyUtil.setVisibilityIfChanged(recentContainer, View.VISIBLE);
            if (list != null) {
                KJLoger.log(logTag, "RecentlyBook.size=" + list.size());
            }
            if (recentAdapter == null) {
                // Type 107 with reset=true selects the new-book layout, hides the author line and
                // labels each book with its type name.
                recentAdapter = new BookAdapter(107, list != null && list.size() > recentLimit ? list.subList(0, recentLimit) : list, true, false);
                if (recentGrid == null) {
                    recentGrid = (GridView) recentContainer.findViewById(R.id.jinri_tuijian_gridviewId);
                }
                recentGrid.setAdapter(recentAdapter);
            } else {
                recentAdapter.setData(list != null && list.size() > recentLimit ? list.subList(0, recentLimit) : list);
            }
            return;
        }
        MyUtil.setVisibilityIfChanged(recentContainer, View.GONE);
    }

    /**
     * Merges the part-two lists into the existing model, sets the three containers' visibility and
     * starts the part-two chain at MSG_SELECT. A null body jumps straight to MSG_REFRESH_DONE. It
     * then re-targets the visibility tracker and, if the tabs already exist, rebuilds them when
     * the library flag changed.
     */
    public final void applyPartTwo(BookList bookList, boolean refresh) {
        if (bookList != null) {
            if (model != null) {
                model.setSelectList(bookList.getSelectList());
                model.setSpecialTopic(bookList.getSpecialTopic());
                model.setHotMaterial(bookList.getHotMaterial());
            }
            showPart(model, PART_TWO);
            sendPartMessage(MSG_SELECT, refresh);
        } else {
            sendPartMessage(MSG_REFRESH_DONE, false);
        }
        updateBottomTarget();
        if (thirdPartPrepared) {
            if (model != null && hiddenLibrary != model.isHiddenLibrary()) {
                prepareLoadThirdPart();
            }
        }
    }

    /**
     * Lays the recent grid out as one row. Columns = min(recentLimit, size), each
     * widthScaleToPx(210) wide, with side margins of 22 and 26 scaled the same way. For 8 books
     * the grid gets 6 columns and a width of 6 column widths.
     */
    public final void sizeRecommendGrid(List<Book> dataSource) {
        if (recentContainer != null && !MyUtil.isEmptyValue(dataSource)) {
            int size = Math.min(recentLimit, dataSource.size());
            int scaled = MyUtil.widthScaleToPx(hostActivity, 210.0F);
            int gridviewWidth = (int) (size * scaled * 1.0F);
            int itemWidth = (int) (scaled * 1.0F);
            KJLoger.log(logTag, "gridviewWidth = " + gridviewWidth);
            KJLoger.log(logTag, "itemWidth = " + itemWidth);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(MyUtil.widthScaleToPx(hostActivity, 22.0F), 0, MyUtil.widthScaleToPx(hostActivity, 26.0F), 0);
            if (recentGrid == null) {
                recentGrid = (GridView) recentContainer.findViewById(R.id.jinri_tuijian_gridviewId);
            }
            recentGrid.setLayoutParams(params);
            recentGrid.setColumnWidth(itemWidth);
            recentGrid.setNumColumns(size); // 设置列数量=列表集合数
            recentGrid.setFocusable(false);
            recentContainer.setFocusable(false);
        }
    }

    /**
     * Sizes, then fills the recent grid. noUse=true stops here; the login-return path uses this to
     * refresh this section without re-running later steps.
     */
    public final void showStudyPart(List<Book> condition, boolean noUse, boolean reFirst) {
        sizeRecommendGrid(condition);
        showRecentBooks(condition);
        if (noUse) {
            return;
        }
        sendPartMessage(MSG_ACTIVITY, reFirst);
    }

    /**
     * Picks the author line by recommend type and writes the style back into the model. Types 1
     * and 2 show the provenance, and 4 shows it after a source label. Types 3, 7, 8, 9 and 26 use
     * the single author or the author list, take the style from the first author, and default it
     * when that is empty. Available width is screen width minus 137 dp: 223 dp on a 360 dp screen.
     */
    public final void bindRecommendAuthors(HomeRecommend model, LinearLayout authorLayout) {
        if (getActivity() == null) {
            return;
        }
        List<Author> authors = new ArrayList<>();
        switch (model.getType()) {
            case 1:
            case 2:
                model.setStyle("");
                authors.addAll(Arrays.asList(new Author(model.getProvenance())));
                break;
            case 4:
                model.setStyle("");
                authors.addAll(Arrays.asList(new Author("来源：" + model.getProvenance())));
                break;
            case 3:
            case 7:
            case 8:
            case 9:
            case 26:
                if (MyUtil.isNotEmpty(model.getAuthor())) {
                    authors.addAll(Arrays.asList(new Author(model.getAuthor())));
                } else if (MyUtil.isNotEmpty(model.getAuthorList())) {
                    authors.addAll(model.getAuthorList());
                }
                if (MyUtil.isEmptyValue(model.getStyle()) && MyUtil.isNotEmpty(authors)) {
                    Author tempA = authors.get(0);
                    model.setStyle(tempA.getStyle());
                }
                if (MyUtil.isEmptyValue(model.getStyle())) {
                    model.setStyle("著");
                }
                break;
            default:
                break;
        }
        int availableWidth = DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 137.0F);
        if ((model.getType() == 8 || model.getType() == 9) && MyUtil.isEmptyValue(model.getStyle())) {
            model.setStyle("著");
        }
        if (MyUtil.isNotEmpty(authors)) {
            MyUtil.fillFilteredAuthorTags(authorLayout, getActivity(), authors, availableWidth, model.getStyle(), false, R.color.colo_6666);
        }
    }

    /**
     * Last part-one step: shows the activity banner, switches requestPart to PART_TWO and requests
     * it. useLocalCache=true keeps the progress view hidden. If part one's request is still marked
     * in flight, the call returns and part two is not fetched here.
     */
    public final void showActivityPart(List<Book> list, boolean refresh) {
        showActivityBanner(list);
        setRequestPart(PART_TWO);
        KJLoger.log(logTag, "预备请求第二部分 ");
        requestHomeData(refresh, true);
    }

    /**
     * Falls back to a built-in cover by type when no image URL is set; other types pass the empty
     * value on to ImageLoader. The card's book layout is resized through
     * MyUtil.setViewHeightByRatio before the load is queued with uiRun.
     */
    public final void loadRecommendCover(HomeRecommend model, final ImageView photoImg) {
        Object image = model.getImgUrl();
        if (MyUtil.isEmptyValue(image)) {
            switch (model.getType()) {
                case 1:
                    image = R.mipmap.ic_cover_law;
                    break;
                case 2:
                    image = R.mipmap.ic_cover_case;
                    break;
                case 4:
                    image = R.mipmap.ic_cover_info;
                    break;
                case 9:
                    image = R.mipmap.ic_cover_fanben;
                    break;
                default:
                    break;
            }
        }
        MyUtil.setViewHeightByRatio(getActivity(), findViewByIdOrNull(recommendContainer, R.id.fist_adapter_bookLayId), 147, 1.3780487F);
        final Object finalImage = image;
        uiRun(new Runnable() {
            @Override
            public void run() {
                ImageLoader.load2(getActivity(), finalImage, photoImg, 7);
            }
        });
    }

    /**
     * Stacks the section containers in render order. updateBottomTarget relies on this order: the
     * activity container is child 4, and the sections after it are searched from there. The footer
     * with its tips text goes last, and the whole content stays hidden until a later step shows
     * it.
     */
    public final void setupScrollContainers() {
        contentLayout.setVisibility(View.GONE);
        contentLayout.addView(bannerContainer);
        contentLayout.addView(classifyContainer);
        contentLayout.addView(recommendContainer);
        contentLayout.addView(recentContainer);
        contentLayout.addView(activityContainer);
        contentLayout.addView(selectContainer);
        contentLayout.addView(specialContainer);
        contentLayout.addView(hotContainer);
        contentLayout.addView(bottomTypeContainer);
        View layoutInflater = LayoutInflater.from(hostActivity).inflate(R.layout.bootom_line, null);
        tipsText = (TextView) layoutInflater.findViewById(R.id.bottom_tips1);
        MyUtil.setVisibilityIfChanged(layoutInflater.findViewById(R.id.line_parent), View.GONE);
        contentLayout.addView(layoutInflater);
        allViewsLayout.addView(contentLayout);
        nestedScrollView.scrollTo(0, 0);
    }

    /**
     * Select step. An empty list hides the container and skips to the special step. Otherwise the
     * grid is resized to one column per list, the adapter is created once and its data replaced,
     * and then the special step is queued.
     */
    public final void showSelectBooks(List<Book> selectList, boolean refresh) {
        if (isEmptyView(selectContainer, selectList)) {
            sendPartMessage(MSG_SPECIAL, refresh);
            return;
        }
        sizeSelectGrid(selectList);
        if (selectAdapter == null) {
            selectAdapter = new SelectAdapter();
            if (classifyGrid == null) {
                classifyGrid = (GridView) selectContainer.findViewById(R.id.jinri_tuijian_gridviewId);
            }
            classifyGrid.setAdapter(selectAdapter);
        }
        selectAdapter.setData(selectList);
        disableFocus(classifyGrid);
        disableFocus(selectContainer);
        sendPartMessage(MSG_SPECIAL, refresh);
    }

    public final void reloadHome() {
        loadHome();
    }

    /**
     * One row with a column per select list, each widthScaleToPx(518) wide, with margins of 20 and
     * 2 scaled the same way. Three lists give a grid three column widths wide. Unlike the recent
     * grid, the column count is not capped.
     */
    public final void sizeSelectGrid(List<Book> dataSource) {
        if (selectContainer != null && !MyUtil.isEmptyValue(dataSource)) {
            int size = dataSource.size();
            int scaled = MyUtil.widthScaleToPx(hostActivity, 518.0F);
            int gridviewWidth = (int) (size * scaled * 1.0F);
            int itemWidth = (int) (scaled * 1.0F);
            KJLoger.log(logTag, "gridviewWidth = " + gridviewWidth);
            KJLoger.log(logTag, "itemWidth = " + itemWidth);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(MyUtil.widthScaleToPx(hostActivity, 20.0F), 0,
                    MyUtil.widthScaleToPx(hostActivity, 2.0F), 0);
            if (classifyGrid == null) {
                classifyGrid = (GridView) selectContainer.findViewById(R.id.jinri_tuijian_gridviewId);
            }
            classifyGrid.setLayoutParams(params);
            classifyGrid.setColumnWidth(itemWidth);
            classifyGrid.setNumColumns(size); // 设置列数量=列表集合数
            disableFocus(classifyGrid);
            disableFocus(selectContainer);
        }
    }

    /**
     * Styles each tab as selected or not, then asks the tab fragment at that position to notify.
     */
    public final void selectTabView(List<RelativeLayout> tabs, int position) {
        if (tabs == null) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            setTabSelected(tabs.get(i), position == i);
        }
        FgtTypeList fragment = getTypeFragmentAt(position);
        if (fragment != null) {
            fragment.notifyActivity();
        }
    }

    /**
     * Special step: builds the topic tabs and pager when there is data, then always queues the hot
     * step.
     */
    public final void showSpecialBooks(List<Book> specialTopic, boolean refresh) {
        if (isEmptyView(specialContainer, specialTopic)) {
            sendPartMessage(MSG_HOT, refresh);
            return;
        }
        showSpecialList(specialTopic);
        sendPartMessage(MSG_HOT, refresh);
    }

    /**
     * Returns true when the section should be skipped: a null view, or an empty list, which also
     * hides the view. Otherwise it makes the view visible and returns false.
     */
    public final boolean isEmptyView(View view, List<Book> datas) {
        if (view == null) {
            return true;
        }
        if (MyUtil.isEmptyValue(datas)) {
            MyUtil.setVisibilityIfChanged(view, View.GONE);
            return true;
        }
        MyUtil.setVisibilityIfChanged(view, View.VISIBLE);
        return false;
    }

    /**
     * Fixed three-column layout for one special-topic page: width is three times
     * widthScaleToPx(336), with 15 dp side margins.
     */
    public final void configureGrid(GridView gridView) {
        int itemWidth = MyUtil.widthScaleToPx(hostActivity, 336.0F);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams((int) (itemWidth * 3 * 1.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(DensityUtils.dip2px(hostActivity, 15.0F), 0, DensityUtils.dip2px(hostActivity, 15.0F), 0);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (itemWidth * 1.0F));
        gridView.setNumColumns(3);
        disableFocus(gridView);
    }

    /**
     * Text children are recolored and bolded when selected. Image children are made VISIBLE or
     * INVISIBLE; INVISIBLE keeps their space, so the tab layout does not shift.
     */
    public final void setTabSelected(RelativeLayout layout, boolean selected) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View childAt = layout.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                MyUtil.setTextColorRes(getActivity(), textView, selected ? R.color.c28 : R.color.colo_6666);
                if (selected) {
                    MyUtil.applyBoldStroke(textView);
                } else {
                    MyUtil.clearTextStroke(textView);
                }
            } else if (childAt instanceof ImageView) {
                MyUtil.setVisibilityIfChanged(childAt, selected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Lock mode hides the author line and shows each book's type. At most six books are shown,
     * which in the three-column grid from configureGrid makes two rows.
     */
    public final void bindGridBooks(GridView gridView, Book book) {
        if (book == null) {
            return;
        }
        List<Book> resList = book.getResList();
        BookAdapter adapter = new BookAdapter(7, resList, false, true);
        gridView.setAdapter(adapter);
        adapter.setData(resList != null && resList.size() > 6 ? resList.subList(0, 6) : resList);
        disableFocus(gridView);
    }

    @Nullable
    public final <T extends View> T findViewByIdOrNull(View view, @IdRes int id) {
        if (id == 0) {
            return null;
        }
        return view.findViewById(id);
    }

    /**
     * Sizes the tab pager to fit its list. Each row is 105 dp on refresh, or widthScaleToPx(180) ×
     * 4/3 otherwise, plus a 20 dp divider and 1 dp extra when not refreshing; that times the row
     * count, plus 15 dp. With refresh and 3 rows: 3 × 125 + 15 = 390 dp. The result is never below
     * minHeight, computed once from screen height minus 87 dp, status, bottom and navigation bars;
     * the first call casts the host to MainActivity.
     */
    public void showHotPart(List<Book> condition, boolean refush, int from) {
        if (MyUtil.isEmptyValue(condition)) {
            return;
        }
        if (tabViewPager == null) {
            return;
        }
        if (minHeight == 0) {
            int bottomHeight = ((MainActivity) getActivity()).getBottomBarHeight();
            KJLoger.log(logTag, "bottomHeight = " + bottomHeight);
            KJLoger.log(logTag, "bottomTypeLay.getHeight() = " + bottomTypeContainer.getHeight());
            minHeight = NavUtil.getRealScreenHeight(getActivity()) - DensityUtils.dip2px(getActivity(), 87.0F) - MyUtil.getStatusBarHeight(getActivity(), "px") - bottomHeight
                    - NavUtil.getNavigationBarHeight(getActivity());
            KJLoger.log(logTag, "minHeight = " + minHeight);
        }
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int defaultHeight = MyUtil.widthScaleToPx(hostActivity, 180.0F) * 4 / 3;
        int normalHeight = refush ? DensityUtils.dip2px(getActivity(), 105.0F) : defaultHeight;
        int dividerHeight = DensityUtils.dip2px(getActivity(), 20.0F);
        int topMargin = DensityUtils.dip2px(getActivity(), 15.0F);
        int allHeight = (normalHeight + dividerHeight + (!refush ? DensityUtils.dip2px(getActivity(), 1.0F) : 0)) * condition.size() + topMargin;
        KJLoger.log(logTag, "allHeight = " + allHeight);
        params.height = Math.max(allHeight, minHeight);
        KJLoger.log(logTag, "  params.height  = " + params.height);
        // Applied through post, so the new height is set after the current layout pass.
        tabViewPager.post(new Runnable() {
            @Override
            public void run() {
                tabViewPager.setLayoutParams(params);
            }
        });
    }

    /**
     * Single-flight request for the current part. Only a call with both flags false, the first
     * load from initWidget, shows the progress view. The URL comes from requestPart, and !refresh
     * is passed with it to the request call.
     */
    public synchronized void requestHomeData(final boolean refresh, final boolean useLocalCache) {
        if (requesting) {
            return;
        }
        requesting = true;
        http = new BaseHttp();
        if (!refresh && !useLocalCache) {
            if (progressDialog.getVisibility() == View.GONE) {
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressDialog.showLoading();
        }
        // A model already present but without banner data gets its content shown right away.
        if (model != null && MyUtil.isEmptyValue(model.getBannerPart())) {
            MyUtil.setVisibilityIfChanged(contentLayout, View.VISIBLE);
        }
        final long s = System.currentTimeMillis();
        if (getRequestPartValue() == 2) {
            KJLoger.log(logTag, "开始请求第二部分 ");
        }
        HttpConfig config = new HttpConfig();
        // TIMEOUT is a static field, so this 60 s value is shared process-wide.
        HttpConfig.TIMEOUT = 60000;
        http.A(config);
        http.l(getRequestUrl(), new BaseParams(), !refresh, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // partLoaded marks a failed part two. With a model already on screen the progress
                // view is just hidden; with none, the error view is shown.
                super.onFailure(errorNo, strMsg);
                partLoaded = getRequestPartValue() == 2;
                KJLoger.log(logTag, "请求失败：errNo = " + errorNo + "--strMsg = " + strMsg);
                refreshLayout.finishRefresh(false);
                if (model != null) {
                    progressDialog.setVisibility(View.GONE);
                } else {
                    progressDialog.showRequestError();
                }
                if (http != null) {
                    http.f();
                    http = null;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                requesting = false;
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                long e = System.currentTimeMillis();
                KJLoger.log(logTag, "请求成功:用时：" + (e - s) + " part = " + getRequestPartValue());
                KJLoger.log(logTag, " getAllInfo t= " + t);
                // Only the part-two response ends the pull-to-refresh with success, since a
                // refresh runs both parts in turn.
                if (getRequestPartValue() == 2) {
                    refreshLayout.finishRefresh(true);
                }
                long cparseStart = System.currentTimeMillis();
                AllInfoResponse allInfoResponse;
                try {
                    allInfoResponse = new Gson().fromJson(t, AllInfoResponse.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    KJLoger.log(logTag, "解析异常：" + ex.toString());
                    progressDialog.showRequestError();
                    return;
                }
                long cparseEnd = System.currentTimeMillis();
                KJLoger.log(logTag, "解析完成,耗时：" + (cparseEnd - cparseStart) + " part = " + getRequestPartValue());
                if (allInfoResponse == null) {
                    return;
                }
                if (allInfoResponse.isSuccess()) {
                    // Dispatch by part. Part two merges into the model. Part one with
                    // fromLoginReturn replaces only the study list and re-renders that section.
                    // Any other part-one response replaces the model and starts the full render
                    // chain.
                    int part = getRequestPartValue();
                    if (part != PART_ONE) {
                        if (part == PART_TWO) {
                            applyPartTwo(allInfoResponse.getData(), refresh);
                        }
                    } else if (fromLoginReturn && model != null) {
                        // 只刷新最近学习部分
                        if (model != null && allInfoResponse.getData() != null) {
                            model.setStudyPart(allInfoResponse.getData().getStudyPart());
                            KJLoger.log(logTag, "设置最近学习数据");
                            recentlyReadChanged = false;
                            fromLoginReturn = false;
                            showStudyPart(model.getStudyPart(), true, refresh);
                        }
                    } else {
                        fromLoginReturn = false;
                        model = allInfoResponse.getData();
                        lastRenderTime = System.currentTimeMillis();
                        showRecommendList(allInfoResponse.getData(), refresh);
                    }
                } else {
                    progressDialog.showRequestError();
                }
                if (http != null) {
                    http.f();
                    http = null;
                }
                // After a loadHome refresh, once part two succeeds, each built tab fragment gets
                // the new library id; only the current tab's requestLoad receives true.
                if (allInfoResponse.isSuccess() && getRequestPartValue() == PART_TWO && forceRefresh) {
                    forceRefresh = false;
                    if (tabFragments != null && thirdPartPrepared) {
                        for (int i = 0; i < tabFragments.size(); i++) {
                            FgtTypeList fragment = (FgtTypeList) tabFragments.get(i);
                            if (fragment != null) {
                                fragment.setModuleId(model.getLibraryId());
                                fragment.requestLoad(currentTab == i);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks the player as not in a column page and broadcasts BC_JUDGE_AUDIO_POP with show=true.
     */
    public final void sendAudioBroadcast() {
        MusicPlayer.getInstance().setInColumnPage(false);
        sendBroadCast(new Intent("BC_JUDGE_AUDIO_POP").putExtra("show", true));
    }

    /**
     * Builds a one-off Audio for the recommend card with the fixed RECOMMEND_AUDIO_ID and type
     * 220. The model and parent ids are both the recommend's resId, and type 26 sets no-detail.
     * The URL is encoded, so comparisons against it elsewhere encode too.
     */
    public final Audio buildRecommendAudio(HomeRecommend recommend) {
        Audio audio = new Audio();
        audio.setId(RECOMMEND_AUDIO_ID);
        audio.setType(220);
        audio.setResType(recommend.getType());
        audio.setModelId(recommend.getResId());
        audio.setPID(recommend.getResId());
        audio.setNoDetail(recommend.getType() == 26);
        audio.setName(recommend.getTitle());
        audio.setAudioName(recommend.getTitle());
        audio.setFileUrl(MyUtil.encodeUrl(recommend.getAudioUrl()));
        return audio;
    }

    public final void setPlayIcon(boolean isPlaying) {
        MyUtil.setImageResourceIfValid(playIcon, isPlaying ? R.mipmap.icon_home_play : R.mipmap.icon_home_puase);
    }

    /**
     * Null when tabFragments is null; otherwise casts whatever fragment sits at the index.
     */
    public final FgtTypeList getTypeFragmentAt(int index) {
        if (tabFragments == null) {
            return null;
        }
        return (FgtTypeList) tabFragments.get(index);
    }

    public void setProgressVisible(boolean show) {
        MyUtil.setVisibilityIfChanged(progressDialog, show ? View.VISIBLE : View.GONE);
        if (show) {
            if (progressDialog != null) {
                progressDialog.showLoading();
            }
        }
    }

    public final View inflateLayout(int id) {
        return getActivity().getLayoutInflater().inflate(id, null);
    }

    /**
     * Creates the dialog and recognizer on first use only. The dialog's onShow starts a session
     * each time it appears, and dismissing it cancels recognition.
     */
    public void showVoiceDialog() {
        if (Build.MODEL.toLowerCase().contains("vivo")) {
            isVivo = true;
        }
        if (voiceDialog == null) {
            voiceDialog = new VoiceSearchDialog(getActivity(), R.style.my_dialog);
            voiceDialog.setListener(new VoiceSearchDialog.VoiceSearchListener() {
                @Override
                public void onShow() {
                    startVoiceInput();
                }

                @Override
                public void onBottomTipClick() {
                    if (speechRecognizer != null) {
                        // Stops capture early when the tip is tapped, and reuses the end-of-speech
                        // handler so the dialog switches to recognizing at once.
                        speechRecognizer.stopListening();
                        recognizerListener.onEndOfSpeech();
                    }
                }

                @Override
                public void onResult(String text) {
                }

                @Override
                public void onDismiss() {
                    if (speechRecognizer != null) {
                        speechRecognizer.cancel();
                    }
                }
            });
            initSpeechRecognizer();
        }
        voiceDialog.show();
    }

    /**
     * Takes a pooled Message and encodes refresh in arg1 as 1 or 0 for the handler.
     */
    public final Message buildMessage(boolean refresh, int what) {
        Message message = Message.obtain();
        message.arg1 = refresh ? 1 : 0;
        message.what = what;
        KJLoger.log(logTag, "what = " + what + " refrush = " + refresh);
        return message;
    }

    /**
     * Clears text from any earlier session before listening. Without a network, the dialog shows
     * its no-network state and no session starts.
     */
    public final void startVoiceInput() {
        resetVoiceState();
        if (!MyUtil.isNetworkConnected(getActivity())) {
            voiceDialog.showNoNetwork();
        } else {
            beginListening();
        }
    }

    public final int getRequestPartValue() {
        return requestPart;
    }

    public final String getRequestUrl() {
        // Any unknown part value falls back to the part-one endpoint.
        switch (requestPart) {
            case PART_ONE:
                return ApiUrls.HOME_PART_ONE;
            case PART_TWO:
                return ApiUrls.HOME_PART_TWO;
            case PART_THREE:
                return ApiUrls.HOME_PART_THREE;
            default:
                return ApiUrls.HOME_PART_ONE;
        }
    }

    public final String getHomeTitle() {
        return "首页";
    }

    public final String joinRecognizedText() {
        // Concatenates segment texts in map order with no separator.
        StringBuffer joined = new StringBuffer();
        for (String key : recognizedMap.keySet()) {
            joined.append(recognizedMap.get(key));
        }
        return joined.toString();
    }

    /**
     * Routes a classify icon by type. Types 1 and 2 call MainActivity.selectTab(1, 0) or (1, 1).
     * Types 3 and 4 open the material list and 6 the series list; 7, 8 and 9 open the book list
     * with type 7, 117 or 217. An activity starts only when a target class was set, but the click
     * is tracked for every type.
     */
    public final void onRecommendItemClick(Book item, View view) {
        SaEventTracker.trackViewClick(view);
        Intent intent = new Intent();
        int type = item.getType();
        switch (item.getType()) {
            case 1:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).selectTab(1, 0);
                }
                break;
            case 2:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).selectTab(1, 1);
                }
                break;
            case 3:
            case 4:
                intent.setClass(hostActivity, ActMaterialList.class);
                intent.putExtra("type", type);
                break;
            case 6:
                intent.setClass(hostActivity, ActSeriesList.class);
                intent.putExtra("type", type);
                intent.putExtra("isBook", false);
                break;
            case 7:
                intent.setClass(hostActivity, ActBookList.class);
                intent.putExtra("type", type);
                intent.putExtra("isBook", true);
                break;
            case 8:
                intent.setClass(hostActivity, ActBookList.class);
                intent.putExtra("type", 117);
                intent.putExtra("isBook", true);
                break;
            case 9:
                intent.setClass(hostActivity, ActBookList.class);
                intent.putExtra("type", 217);
                intent.putExtra("isBook", true);
                break;
            default:
                break;
        }
        if (intent.getComponent() != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SaEventTracker.trackButtonClick(new ClickEvent(getHomeTitle(), "顶部", "栏目按钮", MyUtil.getTypeName(type)));
    }

    /**
     * Type 27 banners carry their target in link, which replaces the id before MyUtil.createIntent
     * opens the page.
     */
    public final void openBannerItem(Book book, String area) {
        SaEventTracker.trackBannerClick(book, area);
        if (book.getType() == 27) {
            book.setId(book.getLink());
        }
        MyUtil.createIntent(getActivity(), book.getType(), book.getId(), book.getTitleCn(), getPageName(), "banner", true);
    }

    /**
     * Sets up the middle banner once. Height is 0.3275 of (screen width − 30 dp): a 1080 px screen
     * at 3× density gives 990 × 0.3275 ≈ 324 px. Loop and indicators are on only for more than one
     * page. Clicks read the current model, so indexes past its list are ignored.
     */
    public final void showActivityBanner(List<Book> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (activityBanner == null) {
            activityBanner = (MZBannerView) activityContainer.findViewById(R.id.vp_company);
            int vpWidth = DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 30.0F);
            activityBanner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (vpWidth * 0.32753623F)));
            activityBanner.setIndicatorRes(R.mipmap.ic_home_advert_page_active, R.mipmap.ic_home_advert_page_normal);
            activityBanner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {

                @Override
                public void onPageClick(View view, int i) {
                    if (model == null) {
                        return;
                    }
                    List<Book> activityPart = model.getActivityPart();
                    if (activityPart == null) {
                        return;
                    }
                    if (i >= activityPart.size()) {
                        return;
                    }
                    SaEventTracker.trackViewClick(view, i);
                    openBannerItem(activityPart.get(i), "中部");
                }
            });
        }
        activityBanner.setIndicatorVisible(list.size() > 1);
        activityBanner.setCanLoop(list.size() > 1);
        activityBanner.setPages(list, new MZHolderCreator<RemoteBannerHolder>() {
            @Override
            public RemoteBannerHolder createViewHolder() {
                return new RemoteBannerHolder();
            }
        });
        if (list.size() > 0) {
            activityBanner.start();
        }
    }

    /**
     * Rebuilds one row of equal-weight tab items and refills tabViewList in the same order, so
     * selectTabView indexes match pager positions. Any tab count other than four gets 100 dp of
     * right padding. A tap records currentTab and scrolls the pager, whose listener restyles both
     * rows.
     */
    public final void buildTabs(List<TagEntity> tabs, LinearLayout layout, List<RelativeLayout> tabViewList, boolean needSplit) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (tabViewList != null) {
            tabViewList.clear();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0F;
        layout.setPadding(0, 0, tabs.size() != 4 ? DensityUtils.dip2px(getActivity(), 100.0F) : 0, 0);
        for (int i = 0; i < tabs.size(); i++) {
            TagEntity tabData = tabs.get(i);
            View layoutInflater = LayoutInflater.from(getActivity()).inflate(R.layout.home_bottom_tab_item, null);
            layoutInflater.setLayoutParams(params);
            MyUtil.setTextAndUpdate((TextView) layoutInflater.findViewById(R.id.title), tabData.getName());
            final int index = i;
            layoutInflater.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    currentTab = index;
                    tabViewPager.setCurrentItem(index, true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            layout.addView(layoutInflater);
            tabViewList.add((RelativeLayout) layoutInflater);
        }
    }

    /**
     * Icon step. A null list or container skips to the recommend step. The banner view is set up
     * once, with a height of 0.256 of screen width (276 px on a 1080 px screen). With no activity
     * attached it returns without queuing the next step.
     */
    public final void showClassifyPart(List<Book> list, boolean refrush) {
        if (list == null || classifyContainer == null) {
            sendPartMessage(MSG_RECOMMEND, refrush);
            return;
        }
        if (classifyBanner == null) {
            if (getActivity() == null) {
                return;
            }
            classifyBanner = (MZBannerView) classifyContainer.findViewById(R.id.mzbanner_id);
            classifyBanner.getLayoutParams().height = (int) (DensityUtils.getScreenW(getActivity()) * 0.256F);
            classifyBanner.setDelayedTime(4000);
            classifyBanner.setIndicatorRes(R.drawable.classify_normal, R.drawable.classify_active);
        }
        // 按每页pageLimit个分页，最后一页不足时向前补满
        final List<List<Book>> dataSource = new ArrayList<>();
        // With 12 icons: two full pages 0–4 and 5–9, then the tail starts at 10 − 3 = 7 and covers
        // 7–11, so icons 7–9 appear twice. With 3 icons: no full page, and the tail starts at
        // max(0, −2) = 0, giving a single page of 3.
        int num = list.size() / pageLimit;
        int margin = list.size() % pageLimit;
        for (int i = 0; i < num; i++) {
            dataSource.add(list.subList(i * pageLimit, i * pageLimit + pageLimit));
        }
        if (margin != 0) {
            List<Book> item = list.subList(Math.max(0, num * pageLimit - (pageLimit - margin)), list.size());
            if (MyUtil.isNotEmpty(item)) {
                dataSource.add(item);
            }
        }
        KJLoger.log(logTag, "页数：" + dataSource.size());
        // A single page neither loops nor shows indicators.
        classifyBanner.setIndicatorVisible(dataSource.size() > 1);
        classifyBanner.setCanLoop(dataSource.size() > 1);
        uiRun(new Runnable() {
            @Override
            public void run() {
                classifyBanner.setPages(dataSource, new MZHolderCreator<ClassifyGridHolder>() {
                    @Override
                    public ClassifyGridHolder createViewHolder() {
                        return new ClassifyGridHolder();
                    }
                });
            }
        });
        sendPartMessage(MSG_RECOMMEND, refrush);
    }

    /**
     * Top banner step. The view and its click handler are set up once, and the pages are replaced
     * on each call. Looping is on only for more than one page, indicators for any page. A null
     * list skips to the icon step.
     */
    public final void showBannerPart(List<Book> banner, boolean refrush) {
        if (banner == null) {
            sendPartMessage(MSG_ICON, refrush);
            return;
        }
        if (bannerView == null) {
            bannerView = (MZBannerView) bannerContainer.findViewById(R.id.mzbanner_id);
            bannerView.setDelayedTime(4000);
            bannerView.setIndicatorRes(R.mipmap.ic_home_advert_page_active, R.mipmap.ic_home_advert_page_normal);
            bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {

                @Override
                public void onPageClick(View view, int i) {
                    if (model == null) {
                        return;
                    }
                    List<Book> bannerPart = model.getBannerPart();
                    if (bannerPart == null) {
                        return;
                    }
                    if (i >= bannerPart.size()) {
                        return;
                    }
                    SaEventTracker.trackViewClick(view, i);
                    openBannerItem(bannerPart.get(i), "顶部");
                }
            });
        }
        bannerView.setCanLoop(banner.size() > 1);
        bannerView.setPages(banner, new MZHolderCreator<FirstBannerHolder>() {
            @Override
            public FirstBannerHolder createViewHolder() {
                return new FirstBannerHolder();
            }
        });
        bannerView.setIndicatorVisible(banner.size() > 0);
        if (banner.size() > 0) {
            bannerView.start();
        }
        sendPartMessage(MSG_ICON, refrush);
    }

    /**
     * Full reload starting from part one, returning at once while a request is in flight. Offline,
     * it ends the refresh and shows the network dialog only on a first load that is not a login
     * return. Online, it clears the image cache and shows loading in the footer when there is no
     * model or no more-data. It also sets forceRefresh so the tab fragments reload after part two.
     */
    public void loadHome() {
        if (requesting) {
            KJLoger.log(logTag, "正在刷新中");
            return;
        }
        KJLoger.log(logTag, "显示网络异常");
        if (!MyUtil.isNetworkConnected(hostActivity)) {
            refreshLayout.finishRefresh();
            if (!fromLoginReturn && !hasResumed) {
                note(hostActivity, "提示", "网络异常", "确定");
            }
            return;
        }
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            noInternetLayout.setVisibility(View.GONE);
        }
        MyUtil.clearImageCache(hostActivity);
        setRequestPart(PART_ONE);
        if (model == null || model.getMore() == null) {
            setLoadingText(false);
        }
        forceRefresh = true;
        requestHomeData(true, true);
    }

    /**
     * Fragments are recreated only when the tab count changes, so toggling the library tab
     * rebuilds them but a repeated visibility callback does not. The offscreen limit equals the
     * count, so every tab stays alive. The pager always returns to tab 0.
     */
    public final void showTypeFragments(List<TagEntity> types) {
        if (MyUtil.isEmptyValue(types)) {
            return;
        }
        if (tabFragments == null) {
            tabFragments = new ArrayList<>();
        }
        if (tabViewPager != null) {
            tabViewPager = null;
        }
        // The pager is looked up again from the tab section on every call.
        tabViewPager = (ViewPager) bottomTypeContainer.findViewById(R.id.home_viewPageId);
        // 数量变化时重新创建分类页
        if (tabFragments.size() != types.size()) {
            for (Fragment frag : tabFragments) {
                // Old fragments get onDestroy called directly before the list is cleared.
                frag.onDestroy();
            }
            tabFragments.clear();
            for (int i = 0; i < types.size(); i++) {
                TagEntity tagEntity = types.get(i);
                tabFragments.add(FgtTypeList.newInstance(tagEntity.getType(), model != null ? model.getLibraryId() : ""));
            }
            MyUtil.setVisibilityIfChanged(tabViewPager, View.VISIBLE);
            if (pagerAdapter == null) {
                pagerAdapter = new CatalogAdapter(getActivity().getSupportFragmentManager(), tabFragments);
            } else {
                pagerAdapter.setFragments(tabFragments);
            }
            tabViewPager.setAdapter(pagerAdapter);
            tabViewPager.setOffscreenPageLimit(tabFragments.size());
            tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (getTypeFragmentAt(position) != null) {
                        getTypeFragmentAt(position).loadIfEmpty();
                    }
                    currentTab = position;
                    selectTabs(position);
                }
            });
        }
        tabViewPager.setCurrentItem(0);
        selectTabs(0);
    }

    /**
     * Inflates every section container without a parent and sets its top spacing;
     * setupScrollContainers adds them afterwards. Banner height is 0.4058 × (screen width − 30
     * dp): 990 px × 0.4058 ≈ 401 px on a 1080 px, 3× screen.
     */
    public final void initSearchPager(View v) {
        progressDialog.setVisibility(View.VISIBLE);
        contentLayout = new LinearLayout(hostActivity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParam);
        setTopPadding(refreshLayout, 10.0F);
        bannerContainer = inflateLayout(R.layout.adcontainer_item);
        int height = (int) ((DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 30.0F)) * 0.4057971F * 1.0F);
        KJLoger.log(logTag, "bannerHeight = " + height);
        bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        classifyContainer = inflateLayout(R.layout.main_classfy_lay);
        setTopPadding(classifyContainer, 50.0F);

        recommendContainer = inflateLayout(R.layout.main_recommend_lay);

        recentContainer = inflateLayout(R.layout.main_jinrituijian_lay);
        setTopPadding(recentContainer, 40.0F);

        activityContainer = inflateLayout(R.layout.second_ad_lay_item);
        setTopPadding(activityContainer, 20.0F);

        selectContainer = inflateLayout(R.layout.main_select_lay);
        setTopPadding(selectContainer, 40.0F);

        specialContainer = inflateLayout(R.layout.main_special_lay);
        setTopPadding(specialContainer, 30.0F);

        hotContainer = inflateLayout(R.layout.main_hot_info_lay);
        setTopPadding(hotContainer, 40.0F);

        bottomTypeContainer = inflateLayout(R.layout.main_bottom_type_lay);
        setTopPadding(bottomTypeContainer, 10.0F);
    }

    @Override
    public String getPageName() {
        return "首页";
    }

    /**
     * Recommend step: fills the card from the HomeRecommend and keeps it in recommendRecord. The
     * play icon is shown and wired only for audio. If the new recommend has no audio while the
     * recommend clip is still playing, the clip is paused. audioPlaying is updated last, so the
     * next render compares against this one.
     */
    public final void showRecommendView(final HomeRecommend model, boolean refrush) {
        if (model == null || recommendContainer == null) {
            sendPartMessage(MSG_STUDY, refrush);
            return;
        }
        recommendRecord = model;
        CellHead cellHead = (CellHead) recommendContainer.findViewById(R.id.cell_head);
        if (cellHead != null) {
            cellHead.setSmall(model.getShowTime());
            cellHead.setMain(model.getModuleName());
        }
        TextView brief = (TextView) findViewByIdOrNull(recommendContainer, R.id.brief); // 摘要
        playIcon = (ImageView) findViewByIdOrNull(recommendContainer, R.id.play);
        TextView bookName = (TextView) findViewByIdOrNull(recommendContainer, R.id.book_name); // 书名
        LinearLayout authorLayout = (LinearLayout) findViewByIdOrNull(recommendContainer, R.id.main_author_layId); // 作者
        ImageView photoImg = (ImageView) findViewByIdOrNull(recommendContainer, R.id.main_adapter_imagId); // 封面

        MyUtil.setVisibilityIfChanged(findViewByIdOrNull(recommendContainer, R.id.source_new_book_type), model.isNewBook() ? View.VISIBLE : View.GONE);
        MyUtil.setTextAndUpdate(bookName, model.getTitle());
        MyUtil.setTextSafe(brief, model.getBrief());
        bindRecommendAuthors(model, authorLayout);
        loadRecommendCover(model, photoImg);
        MyUtil.setVisibilityIfChanged(playIcon, model.isAudio() ? View.VISIBLE : View.GONE);
        if (model.isAudio()) {
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    toggleRecommendAudio(model, playIcon);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (audioPlaying && MusicPlayer.getInstance().getAudioId() == RECOMMEND_AUDIO_ID && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pausePlayback();
            setPlayIcon(false);
        }
        recommendContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MyUtil.createIntent(getActivity(), model.getType(), model.getResId(), model.getTitle(), getPageName(), "编辑推荐", true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        audioPlaying = model.isAudio();
        sendPartMessage(MSG_STUDY, refrush);
    }

    /**
     * Builds one tab and one pager page per topic, each page a three-column grid of that topic's
     * books. Tab taps highlight the tab and move the pager, and the first tab is highlighted at
     * the end.
     */
    public final void showSpecialList(final List<Book> list) {
        if (specialContainer == null || MyUtil.isEmptyValue(list) || getActivity() == null) {
            return;
        }
        ViewGroup tablayout = (LinearLayout) specialContainer.findViewById(R.id.tablayout);
        if (tablayout == null) {
            return;
        }
        tablayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            Book tabData = list.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_special_tab_item, null);
            MyUtil.setTextSafe((TextView) view.findViewById(R.id.title), tabData.getTitle());
            final int t = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    highlightSpecialTab(t);
                    // 布局中的viewPager滑动到第几页
                    NoAnimationViewPager viewPager = specialViewPager;
                    if (viewPager != null) {
                        viewPager.setCurrentItem(t, true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            tablayout.addView(view);
        }

        List<View> dataSource = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_special_scroll_item, null);
            GridView jinrituijianGridviewId = (GridView) view.findViewById(R.id.jinri_tuijian_gridviewId);
            configureGrid(jinrituijianGridviewId);
            bindGridBooks(jinrituijianGridviewId, list.get(i));
            dataSource.add(view);
        }
        // 准备滚动专题内容
        specialViewPager = (NoAnimationViewPager) specialContainer.findViewById(R.id.viewPageId);
        // Twice widthScaleToPx(135), the same base BookAdapter uses for type-7 covers, plus 21 dp:
        // room for the two rows that six books in three columns make.
        specialViewPager.getLayoutParams().height = MyUtil.widthScaleToPx(getActivity(), 135) * 2 + DensityUtils.dip2px(getActivity(), 18.0F) + DensityUtils.dip2px(getActivity(), 3.0F);
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(dataSource);
        specialViewPager.setAdapter(pagerAdapter);
        highlightSpecialTab(0);
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fgt_home_pager, container, false);
    }

    @Override
    public void initData() {
        super.initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_update_cart_count");//更新购物车数量
        intentFilter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");//无网络转为有网络
        intentFilter.addAction("broadcast_action_update_column_list_status");//栏目列表状态改变
        intentFilter.addAction("broadcast_action_get_recently_read");//最近阅读
        intentFilter.addAction("BC_CLOSE_AUDIO");//关闭音频
        intentFilter.addAction("broadcast_action_update_first_page");
        hostActivity = getActivity();
        recentBroadcastReceiver = new RecentBroadcastReceiver();
        registerBroadCast(recentBroadcastReceiver, intentFilter);
        receiverRegistered = true;

        sectionPaddingA = DensityUtils.dip2px(hostActivity, 15.0F);
        sectionPaddingB = DensityUtils.dip2px(hostActivity, 15.0F);
        sectionPaddingC = DensityUtils.dip2px(hostActivity, 15.0F);

        if (classicsHeader != null) {
            classicsHeader.setEnableLastTime(false);
        }
        if (nestedScrollView == null) {
            return;
        }
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x, int y, int ox, int oy) {
                if (bottomTypeContainer != null) {
                    scrollY = y;
                    bottomTypeContainer.getLocationOnScreen(scrollLocation);
                    refreshLayout.getLocationOnScreen(titleLocation);
                    if (scrollLocation[1] <= titleLocation[1] - 10) {
                        // 底部分类控件滚到标题栏以上，显示tab
                        MyUtil.setVisibilityIfChanged(homeTabLayout, View.VISIBLE);
                    } else if (scrollLocation[1] > titleLocation[1] - 20) {
                        MyUtil.setVisibilityIfChanged(homeTabLayout, View.GONE);
                    }
                }
                // The back-to-top button appears after scrolling past the height DensityUtils.getScreenH
                // returns, and hides only near the top (y <= 20).
                if (y > DensityUtils.getScreenH(hostActivity)) {
                    MyUtil.setVisibilityIfChanged(floatingBackImage, View.VISIBLE);
                } else if (y <= 20) {
                    MyUtil.setVisibilityIfChanged(floatingBackImage, View.GONE);
                }
                if (!thirdPartPrepared) {
                    KJLoger.log(logTag, "判断第三部分");
                    ViewVisibilityTracker.getInstance().dispatch();
                }
            }
        });
        // 设置下拉刷新的监听
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                if (!MyUtil.isNetworkConnected(hostActivity)) {
                    refreshLayout.finishRefresh();
                    return;
                }
                loadHome();
                contentLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 15000L);
            }
        });
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        adapterStateBar(parentView);
        changeText("首页");
        initSearchPager(parentView);
        setupScrollContainers();
        MyUtil.resetTextStyle(cartCountText, AppConstants.cartCount);
        if (!MyUtil.isNetworkConnected(hostActivity)) {
            return;
        }
        setLoadingText(false);
        setRequestPart(PART_ONE);
        requestHomeData(false, false);
    }

    /**
     * 初始化语音识别对象
     */
    public final void initSpeechRecognizer() {
        // Initializes the SDK through MyUtil before creating the recognizer; the init result
        // arrives later through initListener.
        MyUtil.initSpeechSdk(getActivity());
        speechRecognizer = SpeechRecognizer.createRecognizer(getActivity(), initListener);
        KJLoger.log(logTag, "mIat =" + speechRecognizer);
    }

    /**
     * Shows the joined text only when there is some and speech has not ended; returns whether it
     * did.
     */
    public final boolean updateRecognizedText() {
        if (recognizedMap != null && recognizedMap.size() > 0 && !TextUtils.isEmpty(joinRecognizedText()) && !speaking) {
            voiceDialog.showResult(joinRecognizedText());
            return true;
        }
        return false;
    }

    /**
     * 监听第二部分之后首个可见的控件，可见时加载第三部分
     */
    public final void updateBottomTarget() {
        // The activity banner is the target when it is visible. Otherwise the target is the first
        // visible child from its index onward, and failing that the tab section. A target equal to
        // the current one is not re-registered, so repeated part-two renders do not reset the
        // tracker.
        if (model == null) {
            return;
        }
        View target = activityContainer;
        if (target == null || target.getVisibility() != View.VISIBLE) {
            int start = 0;
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) == activityContainer) {
                    start = i;
                    break;
                }
            }
            KJLoger.log(logTag, "  start = " + start);
            // start stays 0 when the activity container is not found among the children, and the
            // start > 0 condition then skips this search.
            for (int i = start; i < contentLayout.getChildCount() && start > 0; i++) {
                View childAt = contentLayout.getChildAt(i);
                if (childAt.getVisibility() == View.VISIBLE) {
                    target = childAt;
                    break;
                }
            }
        }
        if (target == null || target.getVisibility() != View.VISIBLE) {
            target = bottomTypeContainer;
        }
        if (target != null && target != visibleTarget) {
            visibleTarget = target;
            KJLoger.log(logTag, "  target = " + target);
            // The tracker is reset first, so only this target is watched; its callback builds the
            // tab section.
            ViewVisibilityTracker.getInstance().reset();
            ViewVisibilityTracker.getInstance().track(target, new ExposureTracker.VisibilityCallback() {
                @Override
                public void onPosition(int visibility) {
                    KJLoger.log(logTag, "visible = true");
                    if (model == null) {
                        return;
                    }
                    prepareLoadThirdPart();
                }
            });
        }
    }

    public final void setVisibilityByEmpty(View view, Object isEmpty) {
        MyUtil.setVisibilityIfChanged(view, MyUtil.isEmptyValue(isEmpty) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets each container of one part visible or gone according to whether its model list is
     * empty, before the chain fills them.
     */
    public final void showPart(BookList model, int part) {
        if (model == null) {
            return;
        }
        switch (part) {
            case PART_ONE:
                KJLoger.log(logTag, "model = " + model.toString());
                setVisibilityByEmpty(bannerContainer, model.getBannerPart());
                setVisibilityByEmpty(classifyContainer, model.getIconPart());
                setVisibilityByEmpty(recommendContainer, model.getRecommendPart());
                setVisibilityByEmpty(recentContainer, model.getStudyPart());
                setVisibilityByEmpty(activityContainer, model.getActivityPart());
                break;
            case PART_TWO:
                setVisibilityByEmpty(selectContainer, model.getSelectList());
                setVisibilityByEmpty(specialContainer, model.getSpecialTopic());
                setVisibilityByEmpty(hotContainer, model.getHotMaterial());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        KJLoger.log(logTag, "--onPermissionsDenied--");
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AppSettingsDialog.Builder(getActivity())
                    .setRationale("缺少请求的权限倒是该功能无法使用，打开app设置界面开启相关权限").build().show();
        } else {
            Toast.makeText(hostActivity, "用户拒绝某些授权", Toast.LENGTH_SHORT).show();
        }
    }

    public final void onColumnListUpdated() {
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        recentlyReadChanged = true;
        reloadHome();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        // Request 400 with result 401 is the only pair acted on.
        if (requestCode == 400 && resultCode == 401) {
            onColumnListUpdated();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiverRegistered) {
            hostActivity.unregisterReceiver(recentBroadcastReceiver);
        }
        KJHttp kjHttp = http;
        if (kjHttp != null) {
            kjHttp.f();
            http = null;
            requesting = false;
        }
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer = null;
        }
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.cancelWave();
        }
        ViewVisibilityTracker.getInstance().reset();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KJLoger.log(logTag, "onDetach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        KJLoger.log(logTag, "onHiddenChanged hidden=" + hidden);
        super.onHiddenChanged(hidden);
        // When the fragment is shown again with stale recent study, runs the study-only reload.
        if (!hidden && recentlyReadChanged) {
            recentlyReadChanged = false;
            fromLoginReturn = true;
            reloadHome();
        }
    }

    @Override
    public void onLoginOut() {
        super.onLoginOut();
        recentlyReadChanged = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.stopWave();
        }
        com.bumptech.glide.Glide.with(getActivity()).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        KJLoger.log(logTag, "onResume");
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.resumeWave();
        }
        KJLoger.log(logTag, "refrushRecently=" + recentlyReadChanged);
        // A stale flag is dropped when no model with banner data exists, since there is nothing to
        // patch.
        if (model == null || MyUtil.isEmptyValue(model.getBannerPart())) {
            recentlyReadChanged = false;
        }
        // A stale flag triggers the study-only reload. A later resume with all part-two sections
        // hidden triggers a full reload. hasResumed also lets loadHome skip its offline dialog
        // after the first resume.
        if (recentlyReadChanged) {
            recentlyReadChanged = false;
            fromLoginReturn = true;
            reloadHome();
        } else if (hasResumed && isSecondPartEmpty()) {
            reloadHome();
        }
        com.bumptech.glide.Glide.with(getActivity()).resumeRequests();
        if (!hasResumed) {
            hasResumed = true;
        }
    }

    /**
     * Plays or pauses the recommend clip through the shared MusicPlayer. If the player's current
     * audio has the same URL, its state decides: 1 pauses; 2, 3, 6 and 17 play again; any other
     * state does nothing. A different or missing current audio switches to this clip at speed 1.0,
     * sets state 0 and clears the player's list. Both play paths broadcast to the audio popup.
     */
    public final void toggleRecommendAudio(HomeRecommend recommend, ImageView playControl) {
        if (recommend == null) {
            return;
        }
        if (MyUtil.isEmptyValue(recommend.getAudioUrl())) {
            return;
        }
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            return;
        }
        if (!MusicPlayer.getInstance().containsListener(audioListener)) {
            MusicPlayer.getInstance().addListener(audioListener);
        }
        KJLoger.log(logTag, "点击的id = " + 1 + " url=" + recommend.getAudioUrl());
        Audio audio = buildRecommendAudio(recommend);
        int playerState;
        if (MusicPlayer.getInstance().getCurrentAudio() != null && MusicPlayer.getInstance().getCurrentAudio().getFileUrl().equals(audio.getFileUrl())) {
            playerState = MusicPlayer.getInstance().getState();
        } else {
            playerState = -1;
        }
        KJLoger.log(logTag, "playerState = " + playerState);
        if (playerState != -1) {
            if (playerState != 6 && playerState != 17) {
                if (playerState == 1) {
                    KJLoger.log(logTag, "---执行暂停--");
                    MusicPlayer.getInstance().pausePlayback();
                    setPlayIcon(false);
                    return;
                }
                if (playerState != 2 && playerState != 3) {
                    return;
                }
            }
            KJLoger.log(logTag, "---执行播放--");
            MusicPlayer.getInstance().playAudio(audio);
            setPlayIcon(true);
            KJLoger.log(logTag, "刷新数据");
            sendAudioBroadcast();
        } else {
            KJLoger.log(logTag, "---播放特定的某一首--");
            MusicPlayer.getInstance().setSpeed(1.0F);
            MusicPlayer.getInstance().switchAudio(audio);
            MusicPlayer.getInstance().setState(0);
            MusicPlayer.getInstance().clearAudioList();
            setPlayIcon(true);
            KJLoger.log(logTag, "刷新数据");
            sendAudioBroadcast();
        }
    }

    public final void handleRecognizedResult(RecognizerResult results) {
        // Parses the text with ResultParser and reads the sn field separately. Unparsable JSON
        // stores the text under a null key, which LinkedHashMap allows once.
        String text = ResultParser.parse(results.getResultString());
        String sn;
        try {
            sn = new JSONObject(results.getResultString()).optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
            sn = null;
        }
        recognizedMap.put(sn, text);
        updateRecognizedText();
    }

    /**
     * When the recognizer has been released, this call only creates it and returns, so that
     * session does not listen. Otherwise it records the start time for onError, applies the
     * parameters and starts.
     */
    public final void beginListening() {
        if (speechRecognizer == null) {
            initSpeechRecognizer();
            return;
        }
        lastSpeechTime = System.currentTimeMillis();
        configureRecognizer();
        // 进行识别
        startError = speechRecognizer.startListening(recognizerListener);
        if (startError != 0) {
            KJLoger.log(logTag, "听写失败,错误码：" + startError);
        } else {
            KJLoger.log(logTag, getString(R.string.text_begin));
        }
    }

    /**
     * Clears speaking and all segments so the next session starts empty.
     */
    public final void resetVoiceState() {
        speaking = false;
        if (recognizedMap != null) {
            recognizedMap.clear();
        }
        updateRecognizedText();
    }

    /**
     * True only when both the encoded URL and the fixed id match, so the same URL playing under
     * another id does not count.
     */
    public final boolean isRecommendAudioCurrent() {
        if (recommendRecord == null) {
            return false;
        }
        Audio audio = MusicPlayer.getInstance().getCurrentAudio();
        if (audio == null) {
            return false;
        }
        return audio.getFileUrl().equals(MyUtil.encodeUrl(recommendRecord.getAudioUrl())) && audio.getId() == RECOMMEND_AUDIO_ID;
    }

    public final void startSearch(String result, boolean fromVoiceInit) {
        Intent intent = new Intent(getActivity(), ActSearchNew.class);
        intent.putExtra("word", result);
        // fromFirstSearch is true for voice results.
        intent.putExtra("fromFirstSearch", fromVoiceInit);
        startActivity(intent);
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        recentlyReadChanged = true;
        if (Math.abs(lastLoginRefresh - System.currentTimeMillis()) < 8000L) {
            return;
        }
        lastLoginRefresh = System.currentTimeMillis();
        loadHome();
    }

    /**
     * True when the model's select, special and hot lists are all empty (through
     * isFirstPartEmpty), or when none of the three containers is visible.
     */
    public final boolean isSecondPartEmpty() {
        if (isFirstPartEmpty()) {
            KJLoger.log(logTag, "第二部分都是空的1");
            return true;
        }
        if (MyUtil.isVisible(selectContainer)) {
            return false;
        }
        if (MyUtil.isVisible(specialContainer)) {
            return false;
        }
        if (MyUtil.isVisible(hotContainer)) {
            return false;
        }
        KJLoger.log(logTag, "第二部分都是空的");
        return true;
    }

    public final boolean isFirstPartEmpty() {
        if (model == null) {
            return true;
        }
        return MyUtil.isEmptyValue(model.getSelectList()) && MyUtil.isEmptyValue(model.getSpecialTopic()) && MyUtil.isEmptyValue(model.getHotMaterial());
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        SaEventTracker.trackViewClick(v);
        switch (v.getId()) {
            case R.id.floating_back_ImgId: {
                nestedScrollView.smoothScrollTo(0, 0);
                break;
            }
            case R.id.scan_imgId:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).requestPermission();
                }
                break;
            case R.id.search_mainId: {
                Intent intent = new Intent(hostActivity, ActSearchNew.class);
                intent.putExtra("from", 0);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only BubbleTextView children of the special tab row are styled. The selected one gets the
     * f5f6f7 fill and c28 text, the others a transparent fill and color_9999 text.
     */
    public final void highlightSpecialTab(int position) {
        if (specialContainer == null) {
            return;
        }
        ViewGroup tablayout = (LinearLayout) specialContainer.findViewById(R.id.tablayout);
        if (tablayout == null) {
            return;
        }
        for (int i = 0; i < tablayout.getChildCount(); i++) {
            View childAt = tablayout.getChildAt(i);
            if (childAt instanceof BubbleTextView) {
                BubbleTextView child = (BubbleTextView) childAt;
                if (child != null) {
                    if (i == position) {
                        child.setFillColor(MyUtil.getColor(getActivity(), R.color.f5f6f7));
                        MyUtil.setTextColorRes(getActivity(), child, R.color.c28);
                    } else {
                        child.setFillColor(MyUtil.getColor(getActivity(), R.color.transparent));
                        MyUtil.setTextColorRes(getActivity(), child, R.color.color_9999);
                    }
                }
            }
        }
    }

    /**
     * Every chain step goes through here, so each section renders 50 ms after the previous one and
     * the main thread is free between steps.
     */
    public final void sendPartMessage(int what, boolean refresh) {
        handler.sendMessageDelayed(buildMessage(refresh, what), 50L);
    }

    /**
     * Footer text: true shows the end-of-content text and false shows loading;
     * prepareLoadThirdPart passes true once the tabs exist.
     */
    public final void setLoadingText(boolean firstLoad) {
        MyUtil.setTextSafe(tipsText, firstLoad ? "哎呀，我已经到头了！" : "加载中...");
    }

    /**
     * Cart count updates the badge. The network coming back reloads when there is no banner data,
     * and refreshes the current tab once tabs exist. The recently-read action only flags recent
     * study. BC_CLOSE_AUDIO resets the play icon, removes the player listener and hides the
     * dialog.
     */
    public class RecentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_action_update_cart_count")) {
                int cartCount = intent.getIntExtra("cart", 0);
                MyUtil.resetTextStyle(cartCountText, cartCount);
            } else if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                if (model == null || MyUtil.isEmptyValue(model.getBannerPart())) {
                    loadHome();
                }
                if (thirdPartPrepared) {
                    if (getTypeFragmentAt(currentTab) != null) {
                        getTypeFragmentAt(currentTab).onRefresh();
                    }
                }
            } else if (intent.getAction().equals("broadcast_action_update_column_list_status")) {
                KJLoger.log(logTag, "收到更新广播");
                onColumnListUpdated();
            } else if (intent.getAction().equals("broadcast_action_get_recently_read")) {
                KJLoger.log(logTag, "收到最近学习更新广播");
                recentlyReadChanged = true;
            } else if (!intent.getAction().equals("broadcast_action_update_first_page")
                    && intent.getAction().equals("BC_CLOSE_AUDIO")) {
                setPlayIcon(false);
                MusicPlayer.getInstance().removeListener(audioListener);
                dismissDialog();
            }
        }
    }

    /**
     * Grid adapter shared by several sections and chosen by type and flags: 107 for the
     * recent-study grid, 7 for the select and special lists. Type 7 caps the count at six. lock
     * hides the author line and shows the book's type name; reset with 107 hides authors and
     * labels the source type.
     */
    public class BookAdapter extends BaseAdapter {

        public final int TYPE_ITEM = 0;
        public final int TYPE_LOCK = 1;

        public int type;

        public List<Book> data;

        public boolean reset;
        public boolean lock;

        public BookAdapter(int type, List<Book> data) {
            this.type = type;
            this.data = data;
        }

        public BookAdapter(int type, List<Book> data, boolean reset, boolean lock) {
            this.type = type;
            this.data = data;
            this.reset = reset;
            this.lock = lock;
        }

        /**
         * Uses the first author only to decide whether anything is shown, then builds the text
         * from the whole list within 234 dp minus the cover width. Types 8 and 9 get a default
         * style suffix.
         */
        public final void bindAuthors(Book item, TextView contentView) {
            List<Author> authors = item.getAuthorList();
            if (MyUtil.isEmptyValue(authors)) {
                contentView.setText("");
                return;
            }
            Author author = authors.get(0);
            if (author != null && !MyUtil.isEmptyValue(author.getNameCn())) {
                int photoWidth = MyUtil.widthScaleToPx(hostActivity, 135.0F);
                int availableWidth = DensityUtils.dip2px(getActivity(), 234.0F) - photoWidth;
                if (MyUtil.isEmptyValue(item.getStyle()) && (item.getType() == 8 || item.getType() == 9)) {
                    item.setStyle("著");
                }
                contentView.setText(MyUtil.buildAuthorText(contentView, "", " " + item.getStyle(), availableWidth, authors, false, false));
                return;
            }
            contentView.setText("");
        }

        /**
         * sourceTypeView and typeNameView are the same view (R.id.source_type), so lock and reset
         * both write into it.
         */
        public final void bindHolderViews(BookItemHolder holder, View convertView) {
            holder.titleView = (TextView) convertView.findViewById(R.id.main_adapter_titleviewId);
            holder.contentView = (TextView) convertView.findViewById(R.id.main_adapter_contentId);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.main_adapter_imagId);
            holder.sourceTypeView = (TextView) convertView.findViewById(R.id.source_type);
            holder.newBookView = (TextView) convertView.findViewById(R.id.source_new_book_type);
            holder.typeNameView = (TextView) convertView.findViewById(R.id.source_type);
        }

        /**
         * 按宽度截断标题，超出部分以省略号结尾
         */
        public final String buildEllipsizedText(TextView bookName, String title, int width, String suffix) {
            // Adds the suffix width, then character widths one by one. At the first index i where
            // the total exceeds the limit, it keeps i − 1 characters: overflow at index 5 keeps 4
            // characters plus "...". Overflow at index 0 or 1, or no overflow, returns the title
            // unchanged. The suffix counts toward the width but is not appended.
            Paint paint = bookName.getPaint();
            float textWidth = paint.measureText(suffix);
            char[] chars = title.toCharArray();
            int result = 0;
            for (int i = 0; i < chars.length; i++) {
                textWidth += paint.measureText("" + chars[i]);
                if (textWidth > width) {
                    result = i - 1;
                    break;
                }
            }
            return result != 0 && result < title.length() && result > 0 ? title.substring(0, result) + "..." : title;
        }

        public void setData(List<Book> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            }
            if (type == 7) {
                return data.size() <= 6 ? data.size() : 6;
            }
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (type != 107) {
                return TYPE_ITEM;
            }
            return TYPE_LOCK;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            BookItemHolder holder = null;
            switch (viewType) {
                case TYPE_ITEM: {
                    if (convertView != null) {
                        holder = (BookItemHolder) convertView.getTag();
                    } else {
                        holder = new BookItemHolder();
                        convertView = hostActivity.getLayoutInflater().inflate(R.layout.first_pager_book_adapter_item, parent, false);
                        bindHolderViews(holder, convertView);
                        holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentId);
                        convertView.setTag(holder);
                    }
                    break;
                }
                case TYPE_LOCK: {
                    if (convertView != null) {
                        holder = (BookItemHolder) convertView.getTag();
                    } else {
                        holder = new BookItemHolder();
                        convertView = hostActivity.getLayoutInflater().inflate(R.layout.first_page_new_book_item, parent, false);
                        bindHolderViews(holder, convertView);
                        convertView.setTag(holder);
                    }
                    break;
                }
                default:
                    break;
            }
            final Book item = data.get(position);
            if (item == null) {
                return convertView;
            }
            if (type == 7) {
                MyUtil.setViewHeightByRatio(hostActivity, holder.coverImage, 135, 0.0F);
            } else {
                MyUtil.setViewHeightByRatio(hostActivity, holder.coverImage, 180, 0.0F);
            }
            if (holder.titleView != null) {
                holder.titleView.setText(item.getTitleCn() + "\n");
            }
            // Parsed as (type 107 and reset) or lock.
            if (type == 107 && reset || lock) {
                MyUtil.setVisibilityIfChanged(holder.contentView, View.GONE);
            } else {
                bindAuthors(item, holder.contentView);
            }
            if (lock) {
                MyUtil.setVisibilityIfChanged(holder.typeNameView, View.VISIBLE);
                MyUtil.setTextRes(holder.typeNameView, MyUtil.getTypeNameResId(item.getType()));
            }
            Object obj = item.getImgUrl();
            switch (item.getType()) {
                case 1:
                    holder.contentView.setText(item.getProvenance());
                    obj = R.mipmap.ic_cover_law;
                    break;
                case 2:
                    obj = R.mipmap.ic_cover_case;
                    holder.contentView.setText(item.getProvenance());
                    break;
                case 4:
                    obj = R.mipmap.ic_cover_info;
                    break;
                case 6:
                    holder.contentView.setText(String.format("共%s册", Integer.valueOf(item.getTotal())));
                    break;
                case 9:
                    obj = R.mipmap.ic_cover_fanben;
                    break;
                default:
                    break;
            }
            ImageLoader.load2(hostActivity, obj, holder.coverImage, 7);
            if (reset && holder.sourceTypeView != null) {
                holder.sourceTypeView.setText(MyUtil.getTypeNameResId(item.getType()));
            }
            MyUtil.setVisibilityIfChanged(holder.newBookView, item.isNewBook() ? View.VISIBLE : View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SaEventTracker.trackViewClick(v, position);
                    Intent intent = new Intent();
                    // A book without a type inherits the adapter's type before routing; this
                    // changes the item itself.
                    if (item.getType() == 0) {
                        item.setType(type);
                    }
                    switch (item.getType()) {
                        case 1:
                        case 2:
                            intent.setClass(hostActivity, ActCaseDetail.class);
                            intent.putExtra("url", ApiUrls.CASE_DETAIL + item.getUrlParam());
                            intent.putExtra("id", item.getResId());
                            intent.putExtra("type", item.getType());
                            break;
                        case 3:
                            intent.setClass(hostActivity, ActColumDetail.class);
                            intent.putExtra("type", item.getType());
                            break;
                        case 107:
                            intent.setClass(hostActivity, ActBookDetail.class);
                            intent.putExtra("type", 7);
                            break;
                        case 5:
                        case 6:
                            intent.setClass(hostActivity, ActBookDetailList.class);
                            intent.putExtra("bookId", item.getId());
                            intent.putExtra("type", item.getType());
                            intent.putExtra("title", item.getTitleCn());
                            break;
                        case 7:
                            intent.setClass(hostActivity, ActBookDetail.class);
                            intent.putExtra("type", 7);
                            break;
                        case 8:
                        case 9:
                            intent.setClass(hostActivity, ActBookDetail.class);
                            intent.putExtra("type", item.getType());
                            break;
                        default:
                            break;
                    }
                    // These extras are added for every type, even when no target class was set.
                    intent.putExtra("id", item.getId());
                    intent.putExtra("bookId", item.getId());
                    intent.putExtra("bookName", item.getTitleCn());
                    intent.putExtra("title", item.getTitleCn());
                    intent.putExtra("preUrl", getPageName());
                    intent.putExtra("isHPProduct", true);
                    intent.putExtra("isHPTrans", true);
                    MyUtil.startActivityCompat(getActivity(), intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Each select card holds a title, a More link and a vertical list backed by a type-7
     * BookAdapter, so it shows at most six books; the adapter is reused across binds.
     */
    public class SelectAdapter extends MyBaseAdapter<Book> {

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SelectHolder holder;
            if (view == null) {
                view = LayoutInflater.from(FgtHomePager.this.getActivity()).inflate(R.layout.select_item, null);
                holder = new SelectHolder(view);
                view.setTag(holder);
            } else {
                holder = (SelectHolder) view.getTag();
            }
            final Book model = (Book) getItem(position);
            if (model == null) {
                return view;
            }
            setText(holder.titleView, model.getTitle());
            BookAdapter adapter = (BookAdapter) holder.listView.getAdapter();
            if (adapter == null) {
                BookAdapter newAdapter = new BookAdapter(7, model.getResList());
                holder.listView.setAdapter(newAdapter);
            } else {
                adapter.setData(model.getResList());
            }
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MyUtil.openListByType(FgtHomePager.this.getActivity(), model.getType(), FgtHomePager.this.getPageName(), true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }

        /**
         * Fixes each card at widthScaleToPx(500) wide, 18 less than the base of the grid column
         * width from sizeSelectGrid.
         */
        public class SelectHolder {
            public TextView titleView;
            public View moreView;
            public ListView listView;

            public SelectHolder(View lay) {
                if (lay == null) {
                    return;
                }
                lay.setLayoutParams(new ViewGroup.LayoutParams(MyUtil.widthScaleToPx(FgtHomePager.this.getActivity(), 500.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
                titleView = (TextView) lay.findViewById(R.id.title_id);
                moreView = lay.findViewById(R.id.more_id);
                listView = (ListView) lay.findViewById(R.id.listviewId);
                if (listView != null) {
                    listView.setFocusable(false);
                }
            }
        }
    }

    /**
     * Pager adapter over prebuilt views. instantiateItem wraps the position with modulo and
     * ignores any exception from addView, such as a view that already has a parent. destroyItem
     * removes only positions within the list.
     */
    public class BannerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public List<View> mDatas;

        public BannerPagerAdapter(List<View> datas) {
            this.mDatas = datas;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < mDatas.size()) {
                container.removeView(mDatas.get(position));
            }
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                ((ViewPager) container).addView(mDatas.get(position % mDatas.size()), 0);
            } catch (Exception e) {
            }
            return mDatas.size() > 0 ? mDatas.get(position % mDatas.size()) : null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void setData(List<View> icons) {
            this.mDatas = icons;
            notifyDataSetChanged();
        }
    }

    /**
     * Stored in convertView's tag; parentLayout is only set for the standard layout.
     */
    public class BookItemHolder {
        public TextView titleView;
        public TextView contentView;
        public ImageView coverImage;
        public TextView sourceTypeView;
        public TextView newBookView;
        public TextView typeNameView;
        public RelativeLayout parentLayout;
    }

    /**
     * Icon cell with title and image; a type-9 entry without an image URL uses the built-in fanben
     * cover.
     */
    public class ClassifyAdapter extends MyBaseAdapter<Book> {

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ClassifyHolder holder;
            if (view == null) {
                view = LayoutInflater.from(FgtHomePager.this.getActivity()).inflate(R.layout.classify_item, null);
                holder = new ClassifyHolder();
                holder.image = (RoundImageView) view.findViewById(R.id.image);
                holder.text = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (ClassifyHolder) view.getTag();
            }
            Book model = (Book) getData().get(position);
            if (model == null) {
                return view;
            }
            setText(holder.text, model.getTitle());
            if (MyUtil.isEmptyValue(model.getImgUrl()) && model.getType() == 9) {
                ImageLoader.load2(FgtHomePager.this.getActivity(), R.mipmap.ic_cover_fanben, holder.image);
            } else {
                ImageLoader.load2(FgtHomePager.this.getActivity(), model.getImgUrl(), holder.image);
            }
            return view;
        }

        public class ClassifyHolder {
            public RoundImageView image;
            public TextView text;
        }
    }

    /**
     * One classify banner page: a grid of up to pageLimit icons. onBind swaps in the page's
     * sublist. Clicks read the adapter's current data, ignore out-of-range positions, and route
     * through onRecommendItemClick.
     */
    public class ClassifyGridHolder implements MZViewHolder<List<Book>> {

        public GridView gridView;
        public ClassifyAdapter adapter;

        @Override
        public View createView(Context context) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.classify_grid_view, null);
            gridView = (GridView) inflate.findViewById(R.id.gridview);
            adapter = (ClassifyAdapter) gridView.getAdapter();
            if (adapter == null) {
                adapter = new ClassifyAdapter();
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        List<Book> model = adapter.getData();
                        if (MyUtil.isEmptyValue(model)) {
                            SensorsDataAutoTrackHelper.trackListView(parent, v, position);
                            return;
                        }
                        if (position > model.size() - 1) {
                            SensorsDataAutoTrackHelper.trackListView(parent, v, position);
                            return;
                        }
                        Book md = model.get(position);
                        onRecommendItemClick(md, v);
                        SensorsDataAutoTrackHelper.trackListView(parent, v, position);
                    }
                });
                disableFocus(gridView);
            }
            return inflate;
        }

        @Override
        public void onBind(Context context, int position, List<Book> items) {
            if (gridView.getAdapter() != null) {
                ClassifyAdapter adapter = (ClassifyAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.setData(items);
                }
            }
        }
    }

    /**
     * Top banner page; loads each page's image into the view created in createView with the MATRIX
     * scale type.
     */
    public class FirstBannerHolder implements MZViewHolder<Book> {

        public ImageView image;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.first_banner_item, null);
            image = (ImageView) view.findViewById(R.id.remote_item_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Book data) {
            ImageLoader.loadScaled(hostActivity, data.getImgUrl(), image, ImageView.ScaleType.MATRIX, 4);
        }
    }

    /**
     * Middle banner page, built like the top one but with the app's own RoundImageView.
     */
    public class RemoteBannerHolder implements MZViewHolder<Book> {

        public zenmemex.phonelawyer.customviews.RoundImageView image;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.remote_banner_item, null);
            image = (zenmemex.phonelawyer.customviews.RoundImageView) view.findViewById(R.id.remote_item_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Book item) {
            ImageLoader.loadScaled(hostActivity, item.getImgUrl(), image, ImageView.ScaleType.MATRIX, 4);
        }
    }
}
