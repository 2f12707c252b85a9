/*
 * Shows one article or course page from a Material record inside a Tencent X5 web view, with a
 * bottom bar that offers either collect, share and view count, or a purchase button for preview
 * courses. initWidget reads the launch flags and binds or fetches the Material; bindMaterialView
 * then picks the URL and calls loadWebContent, which wires the web clients and the JavaScript
 * bridges "android" and "onClick". Page scripts report audio state through jsAudioInfo, which
 * hands playback to MusicPlayer or to a service broadcast and then finishes the activity. Back
 * presses, purchase and login callbacks, and embedded-video orientation changes share fields such
 * as material3, audioPlaying and pendingResultCode. Long-pressing a link downloads it on a
 * background task, saves it as an image and tries to decode a QR code, which extends a share menu
 * when one is found.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.ui.dialog.CollectionDialog;
import app.ui.dialog.EventDialog;

import callback.HttpCallback;
import listener.ScrollListener;

import com.google.zxing.common.HybridBinarizer;

import app.util2.JsonHttpRequest;
import app.util2.TypedHttpCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.AudioSyncInfo;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.HouseBean;
import zenmemex.phonelawyer.allbean.ImageEntity;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.SAMaterial;
import zenmemex.phonelawyer.allbean.ShareModel;
import zenmemex.phonelawyer.customviews.CustomWebView;
import zenmemex.phonelawyer.customviews.MusicNotification;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import widget.CollectViewHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import com.google.zxing.qrcode.QRCodeReader;

/**
 * Implements ScrollListener so the CustomWebView can report vertical offsets to onScroll;
 * bindMaterialView registers it only outside link mode.
 */
public class ActInfoDetail extends ActBaseBuy implements ScrollListener {


    public String TAG = "--ActInfoDetail--";
    @BindView(id = R.id.webviewId)
    public CustomWebView webView;
    @BindView(id = R.id.book_detail_buy_btnId, click = true)
    public TextView buyView;
    @BindView(id = R.id.collect_tvId, click = true)
    public TextView collectView;
    @BindView(id = R.id.collection_parentId)
    public View collectionParent;
    @BindView(id = R.id.second_main_head_relayId, click = true)
    public View headerView;
    @BindView(id = R.id.bottom_menuLayId)
    public View bottomMenuLayout;
    @BindView(id = R.id.act_find_bottom_menu_scan_countId)
    public TextView scanCountView;
    @BindView(id = R.id.act_find_bottom_menu_shareId, click = true)
    public TextView shareView;
    @BindView(id = R.id.root_layout)
    public View rootView;

    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;
    /**
     * True when opened as a preview of a paid course: the bottom buy bar replaces the collect bar,
     * view counting and scroll-driven menu hiding are skipped, and together with column it makes
     * getResType return 14.
     */
    public boolean tryRead2;//是否试读
    public boolean column;//是否专栏
    public boolean fullScreen;
    public boolean fromReader;
    /**
     * When true, a back press skips asking the page for audio state, even if audioPlaying is set.
     */
    public boolean notJudge;
    /**
     * Selects play_action 27 instead of 26 in the broadcast that jsAudioInfo sends to the player
     * service.
     */
    public boolean fromOthers;
    /**
     * Read in onStart: outside course pages, a true value asks for the mini player to be judged
     * and shown.
     */
    public boolean hasAudio;
    /**
     * Collection state taken from the view-count response; its isHouse flag decides whether the
     * collect button cancels an existing collection or opens the folder dialog.
     */
    public HouseBean house;
    /**
     * 是否已加载
     */
    public boolean pageLoaded;
    /**
     * MusicPlayer state captured by hideAudioPopAndSync when the player belongs to this material;
     * after the page reloads, 1 or 2 makes it receive the current position, and 2 sends it as
     * paused.
     */
    public int playState;

    /**
     * Once true, leaving the page broadcasts BC_REFRESH_COLLECTION with the material id and house
     * flag and returns result 401, unless pendingResultCode takes priority.
     */
    public boolean collected;

    public KJHttp http;
    /**
     * Set from the page's audio reply (non-empty string means audio exists); it gates both
     * finishWithResultIfNeeded and the audio branch of onBackPressed.
     */
    public boolean audioPlaying;
    @BindView(id = R.id.dismissId)
    public View dismissView;
    /**
     * Set when the activity is closing or destroyed, so onPageStarted and initWidget skip showing
     * the loading indicator.
     */
    public boolean leaving;
    public String materialId;
    public String title;
    /**
     * URL loaded by updateBottomBar for the full course; onBackPressed stops walking web history
     * back once the current page equals it.
     */
    public String lastUrl;
    public Activity activity;
    public CustomChromeClient chromeClient;
    @BindView(id = R.id.full_screenId)
    public FrameLayout fullScreenContainer;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public Material material3;
    /**
     * Marks the getAudioInfo call scheduled after reload as a probe, so the reply only records
     * audio state instead of handing playback over and finishing.
     */
    public boolean audioInfoRequested;
    /**
     * Result code saved from onActivityResult (306) and replayed through setResult on exit, ahead
     * of the collection result 401; 0 means none.
     */
    public int pendingResultCode = 0;
    public CollectionDialog collectDialog;
    /**
     * Gates registerWebCallback; while true, long-pressing a link in the web view starts QR
     * handling.
     */
    public boolean callbackEnabled = true;

    /**
     * Converts the bitmap's ARGB pixels into a luminance source, binarizes it and runs the QR
     * reader with a UTF-8 character-set hint. A 300 by 300 image needs a 90,000-int pixel array.
     * Returns null for a null bitmap, and also when no code is found or the checksum or format
     * check fails, since those three exceptions are only printed.
     */
    public static Result decodeQrCode(Bitmap bm) {
        Result result = null;
        if (bm == null) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        HybridBinarizer binarizer = new HybridBinarizer(source);
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        QRCodeReader decoder = new QRCodeReader();
        try {
            result = decoder.decode(bitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Annotated so EasyPermissions calls it again once request 423 is granted; it is also called
     * directly from the long-press callback. With permissions held it starts decoding qrUrl in the
     * background and opens the menu at once with only the save item; a successful decode later
     * adds the second item through messageHandler.
     */
    @AfterPermissionGranted(423)
    private void hasPermissioned() {
        String[] perms = MyUtil.toPermissionArray(423);
        if (EasyPermissions.hasPermissions(this, perms)) {
            new QrDecodeTask().execute(qrUrl);
            showShareMenu();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.need_storage), 423, perms);
        }
    }

    /**
     * Registered as "onClick"; the script from buildFullscreenScript binds a video player's
     * fullscreen button to fullscreen(), which requests landscape and sets the fullscreen window
     * flags.
     */
    public class FullscreenJsObject {
        private FullscreenJsObject() {
        }

        @JavascriptInterface
        public void fullscreen() {
            switchOrientation(true);
        }
    }

    /**
     * Registered as "android"; page scripts call jsAudioInfo with their audio state in reply to
     * getAudioInfo(), and buyColumns to start a purchase.
     */
    public class JsObject1 {
        private JsObject1() {
        }

        @JavascriptInterface
        public void jsAudioInfo(final String audioStr) {
            KJLoger.log(TAG, "audioStr = " + audioStr);
            //判断音频播放状态
            if (audioInfoRequested) {
                if (!MyUtil.isEmptyValue(audioStr)) {
                    //显示迷你播放器
                    sendBroadCast(new Intent("BC_JUDGE_AUDIO_POP"));
                }
                audioInfoRequested = false;
                audioPlaying = !TextUtils.isEmpty(audioStr);
                return;
            }
            // 更新通知
            updateMusicNotification();
            // Any other reply answers a back press. In reader mode the JSON is synced into
            // MusicPlayer in-process, but only when it carries a position above zero and the
            // click-state flag; otherwise the activity just finishes.
            if (fromReader) {
                final AudioSyncInfo info = new Gson().fromJson(audioStr, AudioSyncInfo.class);

                if (info != null && info.getCurrentTime() > 0 && info.isClickState()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //播放状态
                            if (MusicPlayer.getInstance().getCurrentAudio() != null && !TextUtils.isEmpty(MusicPlayer.getInstance().getCurrentAudio().getModelId()) &&
                                    material3.getId().equals(MusicPlayer.getInstance().getCurrentAudio().getModelId())) {
                                // The player already holds this material. Only in state 2 is the
                                // position applied; currentTime is seconds and is cast before
                                // multiplying, so 12.7 becomes 12 and then 12000 ms. Speeds below
                                // 1 are ignored, so 0.75 keeps the current speed.
                                if (MusicPlayer.getInstance().getState() == 2) {
                                    MusicPlayer.getInstance().seekWhenReady((int) info.getCurrentTime() * 1000);
                                    if (info.getPlaybackRate() >= 1) {
                                        MusicPlayer.getInstance().setSpeed(info.getPlaybackRate());
                                    }
                                    if (!info.isPaused()) {
                                        MusicPlayer.getInstance().playCurrent();
                                    }
                                }
                            } else {
                                //新播放
                                KJLoger.log(TAG, "新播放，且条转播放位置 = " + audioStr);
                                // A different or no audio is loaded: the position is queued with
                                // seekLater, state is reset to 0, the list is cleared, and the new
                                // Audio is switched in only when the page was not paused.
                                MusicPlayer.getInstance().seekLater((int) info.getCurrentTime());
                                if (info.getPlaybackRate() >= 1) {
                                    MusicPlayer.getInstance().setSpeed(info.getPlaybackRate());
                                }
                                final AudioEntity entity = new AudioEntity();
                                entity.setUrl(info.getSrc());
                                // Long.parseLong requires material3's id to be a decimal number;
                                // it becomes the AudioEntity id that buildAudio copies.
                                entity.setId(Long.parseLong(material3.getId()));
                                entity.setTitle(title);

                                MusicPlayer.getInstance().setState(0);
                                MusicPlayer.getInstance().clearAudioList();
                                if (!info.isPaused()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MusicPlayer.getInstance().switchAudio(buildAudio(entity, info.getCover()));
                                        }
                                    });
                                }
                            }
                            // Runs after both branches, marking that playback was not started from
                            // a column page.
                            MusicPlayer.getInstance().setInColumnPage(false);
                        }
                    });
                } else {
                    finishWithResultIfNeeded();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Outside reader mode: when an overlay permission is still needed and this
                        // is not a course page, the activity finishes without handing audio over.
                        // Otherwise the raw JSON, material id and course flag go to the player
                        // service by broadcast before finishing.
                        if (MyUtil.needOverlayPermission(getActivity()) && !isCourseOrPreview()) {
                            finishWithResultIfNeeded();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("action_audio_player_act_to_service");
                            if (fromOthers) {
                                intent.putExtra("play_action", 27);
                            } else {
                                intent.putExtra("play_action", 26);
                            }
                            intent.putExtra("audioStr", audioStr);
                            intent.putExtra("pid", materialId);
                            intent.putExtra("isCourse", isCourseOrPreview());
                            sendBroadCast(intent);
                            finishWithResultIfNeeded();
                        }
                    }
                });
            }
        }

        /**
         * Hops to the UI thread because buyMaterial shows dialogs and touches views.
         */
        @JavascriptInterface
        public void buyColumns() {
            KJLoger.log(TAG, "buyColumns调用了");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buyMaterial();
                }
            });
        }
    }

    /**
     * Last long-pressed link; QrDecodeTask downloads and decodes it.
     */
    public String qrUrl; //记录二维码的url
    /**
     * Written on the QrDecodeTask worker thread by decodeQrFromUrl, then read in onPostExecute and
     * messageHandler to decide whether to offer QR recognition.
     */
    public boolean qrFound;//记录二维码是否能解码

    /**
     * Wraps the page's audio in an Audio tied to material3: model id and PID both take the
     * material id, type is 220, the file URL is encoded and the in-reader flag is set. material3
     * must be non-null.
     */
    public final Audio buildAudio(AudioEntity audioEntity, String faceUrl) {
        Audio audio = new Audio();
        audio.setId(audioEntity.getId());
        audio.setType(220);
        audio.setLength(audioEntity.getDuration());
        audio.setName(audioEntity.getTitle());
        audio.setAudioName(audioEntity.getTitle());
        audio.setModelId(material3.getId());
        audio.setFaceUrl(faceUrl);
        audio.setFileUrl(MyUtil.encodeUrl(audioEntity.getUrl()));
        audio.setPID(material3.getId());
        audio.setMaterial(material3);
        audio.setInReader(true);
        return audio;
    }


    /**
     * Swipe-back is disabled before the base setup runs, then the status bar style and layout are
     * applied.
     */
    @Override
    public void setRootView() {
        setSwipeDisabled(true);
        super.setRootView();
        MyUtil.setStatusBarStyle(this, true);
        setContentView(R.layout.act_info_detail);
    }


    public final boolean isHttpLink(String link) {
        return MyUtil.isNotEmpty(link) && (link.startsWith("http:") || link.startsWith("https:"));
    }

    /**
     * Single switch between course pages and articles; it drives the resource type (14 or 4), page
     * name, loaded URL, share visibility and audio-popup behaviour.
     */
    public final boolean isCourseOrPreview() {
        return column || tryRead2;
    }

    /**
     * Returns false when the URL contains any of the twelve ApiUrls prefixes listed, which
     * includes URL_L2 and URL_R2 that the share button builds from; an empty URL passes.
     * shouldOverrideUrlLoading swallows navigation to the rejected ones.
     */
    public final boolean isAllowedUrl(String url) {
        return !MyUtil.isNotEmpty(url) || !(
                url.contains(ApiUrls.URL_H2) ||
                        url.contains(ApiUrls.URL_I2) ||
                        url.contains(ApiUrls.URL_J2) ||
                        url.contains(ApiUrls.URL_K2) ||
                        url.contains(ApiUrls.URL_L2) ||
                        url.contains(ApiUrls.URL_M2) ||
                        url.contains(ApiUrls.URL_N2) ||
                        url.contains(ApiUrls.URL_O2) ||
                        url.contains(ApiUrls.URL_P2) ||
                        url.contains(ApiUrls.URL_R2) ||
                        url.contains(ApiUrls.URL_S2) ||
                        url.contains(ApiUrls.URL_T2));


    }


    /**
     * Set by bindMaterialView when an article's external http(s) link is shown instead of the
     * internal page; it hides the bottom menu and skips scan history and scroll tracking.
     */
    public boolean linkMode;

    /**
     * Runs only for a logged-in user whose COURSE_SHOW_TIPS preference is still false; it sends
     * the user id to URL_G0 and sets the preference once any result arrives, so later calls return
     * at the preference check.
     */
    public final void showCourseTipsOnce() {
        if (!isLogin()) {
            return;
        }
        if (UserInfoPrefs.getBoolean(getActivity(), "COURSE_SHOW_TIPS", false)) {
            return;
        }
        JsonHttpRequest<Boolean> jsonHttpRequest = new JsonHttpRequest<>();
        jsonHttpRequest.addParam("userId", AppConstants.currentUserId);
        jsonHttpRequest.init(ApiUrls.URL_G0, false).build().request(new TypedHttpCallback<Boolean>() {
            @Override
            public void onData(Boolean statusBoolean) {
                super.onData(statusBoolean);
                UserInfoPrefs.putBoolean(getActivity(), "COURSE_SHOW_TIPS", true);
            }
        });


    }


    /**
     * Values stored in scrollDirection; 0 there means no qualifying scroll yet.
     */
    public final int SCROLL_UP_CODE = 100; //记录上移
    public final int SCROLL_DOWN_CODE = 200; //记录下移
    public int lastScrollY = 0;//记录上次滚动 Y高度
    public int scrollDirection = 0;//记录滚动方向 0 未滑动，100上滑，200下滑

    /**
     * Chooses between the preview buy bar and the full course. With order false and the local cart
     * status of the column not 2 (2 means bought, as buyMaterial's check shows), preview pages
     * show the price on the buy bar. With order true, or status 2, the collect bar returns and the
     * full course URL built from the material and column ids is loaded.
     */
    public final void updateBottomBar(boolean order) {

        if (!order && LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, material3.getTitleCn(), material3.getColumnId() + "", 3) != 2) {
            if (tryRead2) {
                MyUtil.setVisibilityIfChanged(findViewById(R.id.bottomId), View.VISIBLE);
                if (material3.getPrice() != null) {
                    float price = MyUtil.toFloat(material3.getPrice());
                    String priceStr = MyUtil.formatFloat(price);
                    MyUtil.setTextSafe(buyView, "购买课程  " + priceStr + "有米");
                }
                collectionParent.setVisibility(View.GONE);
            } else {
                collectionParent.setVisibility(View.VISIBLE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.bottomId), View.GONE);
            }

        } else {
            collectionParent.setVisibility(View.VISIBLE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.bottomId), View.GONE);
            String html = MyUtil.buildUrl(materialId, material3.getColumnId());
            KJLoger.log(TAG, "新html=" + html);
            String currentUrl = webView.getUrl();
            // Skips reloading when the web view already shows the full course URL, so repeated
            // login or order callbacks do not restart the page.
            if (currentUrl != null && TextUtils.equals(html, currentUrl)) {
                return;
            }
            webView.loadUrl(html);
            SensorsDataAutoTrackHelper.loadUrl2(webView, html);
            // Recording the URL lets onBackPressed treat the full course page as the history
            // floor.
            lastUrl = html;

            // 更新标识
            urlLoadedFromColumn = true;
        }

    }

    /**
     * Remembers which side of the title threshold the last scroll was on (434 above, 432 below),
     * so the header text changes only when the threshold is crossed.
     */
    public int scrollState;

    @Override
    public void onScroll(int scrollY, boolean clampedY) {
        // Moves under 20 px since the last recorded offset are ignored. From lastScrollY 100, a
        // report of 110 is dropped, while 130 counts as scrolling down and hides the bottom menu.
        if (Math.abs(scrollY - lastScrollY) < 20) {
            return;
        }
        // Direction-driven hiding applies only outside preview, where the bottom bar holds the buy
        // button rather than the menu.
        if (!tryRead2) {
            // 记录滚动方向
            if (scrollY < lastScrollY) {

                if (bottomMenuLayout.getVisibility() == View.GONE) {
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                }
                //上滑
                scrollDirection = SCROLL_UP_CODE;
            } else if (scrollY > lastScrollY) {
                if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
                    bottomMenuLayout.setVisibility(View.GONE);
                }
                //下滑
                scrollDirection = SCROLL_DOWN_CODE;
            } else {
                if (scrollY == lastScrollY) {
                    //防止小误差，已经隐藏 却仍然不断变换高度的情况

                    if (scrollDirection == SCROLL_DOWN_CODE && bottomMenuLayout.getVisibility() == View.VISIBLE) {
                        bottomMenuLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Updated only after a qualifying move, so small steps accumulate: 100, 110, 125
            // triggers at 125 because it is compared with 100.
            lastScrollY = scrollY;
        }


        // The threshold is 100 dp in pixels, for example 200 px at density 2; beyond it the header
        // shows the article title, and below it the generic detail label.
        if (scrollY > DensityUtils.dip2px(this, 100)) {
            if (scrollState != 434) {
                KJLoger.log(TAG, "大于临界值");
                changeText(title);
            }
            scrollState = 434;

        } else {
            KJLoger.log(TAG, "小于临界值");
            if (scrollState != 432) {
                updateTitleText();
            }
            scrollState = 432;
        }


    }

    /**
     * Set when updateBottomBar loads the full course page after a purchase is known.
     */
    public boolean urlLoadedFromColumn;

    /**
     * Stores the response and sets the collect button to state 1 (collected) only when logged in
     * and isHouse is true; in every other case, including null, it uses state 3.
     */
    public final void updateHouseState(HouseBean houseState) {
        this.house = houseState;
        if (!AppConstants.loggedIn || houseState == null || !houseState.isHouse()) {
            KJLoger.log(TAG, "不存在收藏");
            CollectViewHelper.setCollectState(activity, collectView, 3);
        } else {
            KJLoger.log(TAG, "存在收藏");
            CollectViewHelper.setCollectState(activity, collectView, 1);


        }
    }

    /**
     * Posted to the UI thread because it is called from the JavaScript bridge. Only while the
     * music notification is ongoing does it refresh the notification with the player's current
     * audio, title, cover and playing flag, and clear its ongoing2 flag.
     */
    public final void updateMusicNotification() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MusicNotification.getInstance(AiFaApplication.getInstance()).isOngoing()) {
                    Audio audio = MusicPlayer.getInstance().getCurrentAudio();
                    if (audio != null) {
                        MusicNotification.getInstance(AiFaApplication.getInstance()).setCurrentAudio(audio);
                        MusicNotification.getInstance(AiFaApplication.getInstance()).updateContent(true, audio.getAudioName(), audio.getFaceUrl(), MusicPlayer.getInstance().isPlaying());
                        MusicNotification.getInstance(AiFaApplication.getInstance()).setOngoing2(false);
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the page reported audio. Then the result is chosen in order:
     * pendingResultCode if set, else 401 plus a collection refresh broadcast if collected, else
     * none; then the activity finishes.
     */
    public final void finishWithResultIfNeeded() {
        if (audioPlaying) {
            if (pendingResultCode != 0) {
                setResult(pendingResultCode);
            } else if (collected) {
                Intent intent = new Intent("BC_REFRESH_COLLECTION").putExtra("id", material3 == null ? "" : material3.getId()).putExtra("house", house != null && house.isHouse());
                sendBroadCast(intent);
                setResult(401);
            }
            if (webView != null) {
                leaving = true;
            }
            finish();
        }
    }

    /**
     * Forwards the referring page details that the launching intent carried, with the fetched
     * analytics record, to the reading-view tracker.
     */
    public final void trackMaterialView(SAMaterial material) {
        Intent intent = getIntent();
        SaEventTracker.trackViewReading(intent.getStringExtra("preUrl"), intent.getStringExtra("preUrlType"),
                intent.getIntExtra("preLevel", 0), intent.getStringExtra("preProductName"),
                intent.getBooleanExtra("isHPProduct", false), intent.getBooleanExtra("isHPTrans", false), material);
    }

    public EventDialog eventDialog;
    /**
     * File written by the last saveBitmap; saveQrImage returns early while it is null.
     */
    public File qrImageFile;
    /**
     * Last QR decode result, null when nothing was found; openQrResult reads it.
     */
    public Result result;

    /**
     * Back handling works in stages: first web history, then an audio hand-off through the page,
     * and only then a normal exit with a result.
     */
    @Override
    public void onBackPressed() {
        KJLoger.log(TAG, "-- super.onBackPressed() hasAudio=" + audioPlaying);
        if (webView != null) {
            // Goes back in web history unless the current page is lastUrl, so the full course page
            // loaded by updateBottomBar acts as the first page.
            if (webView.canGoBack() && !TextUtils.equals(webView.getUrl(), lastUrl)) {
                webView.goBack();
                return;
            }
        }


        // The page is asked for its audio state and the method returns; the reply to jsAudioInfo
        // does the hand-over and the finish. This relies on audioInfoRequested being false by
        // then, or the reply is treated as a probe.
        if (audioPlaying && !notJudge) {
            //判断是否有音频并更新音频

            if (webView != null) {
                webView.loadUrl("javascript:getAudioInfo()");
                SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:getAudioInfo()");
            }
            return;
        }


        updateMusicNotification();

        // Same result priority as finishWithResultIfNeeded: a pending code first, else 401 with a
        // refresh broadcast when collected.
        if (pendingResultCode != 0) {
            setResult(pendingResultCode);
        } else if (collected) {
            Intent intent = new Intent("BC_REFRESH_COLLECTION").putExtra("id", material3 == null ? "" : material3.getId()).putExtra("house", house != null && house.isHouse());
            sendBroadCast(intent);
            setResult(401);
        }
        if (webView != null) {
            leaving = true;
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Routes the hardware back key through onBackPressed and consumes it, so the staged back logic
     * also applies to key events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reads the launch flags, then binds the material passed in the intent or fetches it by id.
     * hideAudioPopAndSync runs last because it matches the player's parent id against materialId
     * or material3.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        changeText("");
        activity = this;
        // leaving is false on a fresh instance, so the loading indicator appears until the page
        // reports finished.
        if (!leaving)
            progressDialog.setVisibility(View.VISIBLE);
        final Intent data = getIntent();
        if (data == null) {
            return;
        }

        tryRead2 = data.getBooleanExtra("isTryRead", false);

        column = data.getBooleanExtra("isColumn", false);

        fromReader = data.getBooleanExtra("fromReader", false);
        notJudge = data.getBooleanExtra("notJudge", false);
        fromOthers = data.getBooleanExtra("fromOthers", false);
        hasAudio = data.getBooleanExtra("hasAudio", false);
        KJLoger.log(TAG, "fromReader=" + fromReader);
        final Serializable model = data.getSerializableExtra("model");
        final String id = materialId = data.getStringExtra("id");
        // Without a serialized model the page stays blank until loadMaterial(id, true) fetches and
        // binds it.
        if (model == null) {
            loadMaterial(id, true);
        } else {
            material3 = (Material) model;
            KJLoger.log(TAG, " link0= " + material3.getLink());
            materialId = material3.getId();
            bindMaterialView();
            // With a model the page binds at once; the follow-up fetch passes load false, so it
            // changes nothing on success and only reports an invalid material (error 903).
            loadMaterial(material3 == null ? null : material3.getId(), false);

        }

        hideAudioPopAndSync();

    }

    /**
     * Runs on the main thread; message 0, sent by QrDecodeTask after a successful decode, adds QR
     * recognition to the already open menu.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (qrFound) {
                        updateShareMenu(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only applies when the X5 extension is present; it passes the supportLiteWnd flag to the
     * engine's setVideoParams call, with false from bindMaterialView.
     */
    public final void setVideoParams(boolean flag) {
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("supportLiteWnd", flag);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Set when embedded video leaves fullscreen; onRestart then checks the screen orientation once
     * and clears it.
     */
    public boolean needRestoreOrientation = false;
    /**
     * Orientation value last requested by switchOrientation: 0 for landscape, 1 for portrait.
     */
    public int savedOrientation = 0;

    /**
     * Handles HTML5 video fullscreen by moving the player view into fullScreenContainer and
     * forcing landscape, then undoing both when the video exits.
     */
    public class CustomChromeClient extends WebChromeClient {

        private CustomChromeClient() {
        }

        /**
         * Requests portrait, tells the engine the custom view is gone, then shows the web view
         * again and empties and hides the container; exitFullScreenBeforeBuy also calls this
         * directly.
         */
        @Override
        public void onHideCustomView() {
            KJLoger.log(TAG, "onHideCustomView");
            needRestoreOrientation = true;
            switchOrientation(false);
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            fullScreenContainer.removeAllViews();
            fullScreenContainer.setVisibility(View.GONE);
            super.onHideCustomView();
        }

        /**
         * Keeps the engine's callback so onHideCustomView can report the exit, and hides the web
         * view while the player view fills the container.
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            KJLoger.log(TAG, "onShowCustomView");
            if (needRestoreOrientation) {
                needRestoreOrientation = false;
            }
            switchOrientation(true);

            webView.setVisibility(View.GONE);
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(view);
            ActInfoDetail.this.customViewCallback = customViewCallback;
            super.onShowCustomView(view, customViewCallback);

        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN through the window attributes along with
     * FLAG_LAYOUT_NO_LIMITS, so the video covers the status bar area, and mirrors the choice in
     * fullScreen.
     */
    public final void applyFullScreen(boolean flag) {
        if (flag) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        fullScreen = flag;
    }

    /**
     * 切换横竖屏并同步全屏状态
     */
    public final void switchOrientation(boolean full) {
        KJLoger.log(TAG, "全屏调用了");
        // 0 and 1 are the landscape and portrait request values. Each branch acts only when the
        // requested orientation differs, so a second fullscreen click while already landscape
        // leaves the window flags alone.
        if (full) {
            if (getRequestedOrientation() != 0) {
                setRequestedOrientation(0);
                savedOrientation = 0;
                applyFullScreen(true);
            }
        } else if (!full && getRequestedOrientation() != 1) {
            setRequestedOrientation(1);
            savedOrientation = 1;
            applyFullScreen(false);
        }
    }

    /**
     * Each loadWebContent call installs a new instance, so reloaded starts false for every newly
     * loaded material.
     */
    public class CustomWebClient extends WebViewClient {
        public boolean reloaded;

        private CustomWebClient() {
        }

        /**
         * Sends the player's state into the page as JSON wrapped in single quotes: src, paused,
         * playbackRate and currentTime in whole seconds, so 65400 ms becomes 65. The player must
         * hold a current audio.
         */
        public final void sendAudioInfo(boolean paused) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("src", MusicPlayer.getInstance().getCurrentAudio().getFileUrl());
                obj.put("paused", paused);
                obj.put("playbackRate", MusicPlayer.getInstance().getPlaySpeed());
                //currentTime 是秒
                obj.put("currentTime", MusicPlayer.getInstance().getCurrentPosition() / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            KJLoger.log(TAG, "同步str=getAudioInfo('" + obj.toString() + "')");

            if (webView != null) {
                webView.loadUrl("javascript:getAudioInfo('" + obj.toString() + "')");
            }
        }

        /**
         * Each load finishes twice. The first time, a reload is scheduled 300 ms later. After that
         * reload the page gets the player state if this material was playing, and one second later
         * is probed for its own audio.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            KJLoger.log(TAG, "onPageFinished url = " + url);


            super.onPageFinished(view, url);
            // The fullscreen hook is injected on every finish because each reload discards scripts
            // added earlier.
            final String fullscreenJs = buildFullscreenScript(url);
            if (view != null) {
                view.loadUrl(fullscreenJs);
            }
            if (reloaded) {
                progressDialog.setVisibility(View.GONE);
            }
            pageLoaded = true;
            if (reloaded) {

                // States 1 and 2 mean this material was active when the page opened; a 500 ms
                // delay gives the reloaded page time before the JSON is pushed, with state 2 sent
                // as paused.
                if (playState == 2 || playState == 1) {
                    showDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendAudioInfo(playState == 2);
                            dismissDialog();
                        }
                    }, 500);

                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is raised just before the call so the reply to this probe is
                        // not handled as a back-press reply.
                        audioInfoRequested = true;
                        if (webView != null) {
                            webView.loadUrl("javascript:getAudioInfo()");
                            SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:getAudioInfo()");
                        }
                    }
                }, 1000);
            }

            if (!reloaded) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the second pass before reloading, so the next onPageFinished takes
                        // the sync branch and does not schedule another reload.
                        reloaded = true;
                        KJLoger.log(TAG, "重新加载");
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                }, 300);
            }


        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            KJLoger.log(TAG, "onPageStarted url = " + url);
            // Once the activity is closing, loads started by history changes no longer show the
            // loading indicator.
            if (leaving) {
                return;
            }
            progressDialog.showLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            super.onReceivedSslError(view, handler, sslError);
            // The load is cancelled on any certificate error, and the error state replaces the
            // page.
            handler.cancel();
            progressDialog.showRequestError();


        }

        /**
         * Every branch returns true, so the engine never navigates by itself: rejected URLs are
         * dropped, links after the first load are routed, and early redirects are loaded manually.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            KJLoger.log(TAG, "shouldOverrideUrlLoading  url = " + url);
            if (!isAllowedUrl(url)) {
                return true;
            }
            // After the page has loaded, a URL whose path maps to a known in-app type opens the
            // matching screen with its id query parameter; any other URL goes to MyUtil.openUrl.
            if (pageLoaded) {
                if (!TextUtils.isEmpty(url)) {
                    final Uri uri = Uri.parse(url);
                    final String path = uri.getPath();
                    final String goId = uri.getQueryParameter("id");
                    KJLoger.log(TAG, "path = " + path + "  goId=" + goId);
                    final String type = HttpUtil.findLinkPathType(path);
                    if (MyUtil.isNotEmpty(path) && MyUtil.isNotEmpty(type)) {
                        HttpUtil.routeUri(getActivity(), uri, path, type, goId);
                        return true;
                    }
                }
                MyUtil.openUrl(getActivity(), url);
                return true;
            }
            if (view != null) {
                // Before the first load completes, a URL ending in "undefined" is swallowed and
                // any other is loaded in this same view.
                if (url.endsWith("undefined")) {
                    return true;
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }

    /**
     * Generic header label shown before the title threshold: one label for course pages, another
     * for articles.
     */
    public final void updateTitleText() {
        changeText(column || tryRead2 ? "课件详情" : "观点详情");
    }

    @Override
    public void refrush() {

    }

    /**
     * Fills the screen from material3, or shows the error state when it is null. If imgUrl is
     * empty, the first image-list entry becomes the share image.
     */
    public final void bindMaterialView() {
        if (material3 == null) {
            progressDialog.showRequestError();
            return;
        }
        //若imgUrl为空则取imageList图片
        if (TextUtils.isEmpty(material3.getImgUrl())) {
            List<ImageEntity> imageList = material3.getImageList();
            if (imageList != null && imageList.size() > 0) {
                ImageEntity img = imageList.get(0);
                if (img != null && img.getUrl() != null) {
                    KJLoger.log(TAG, "imageUrl = " + img.getUrl());
                    material3.setImgUrl(img.getUrl());
                }
            }
        }
        final String titleCnOriginal = material3.getTitleCn();
        if (titleCnOriginal != null) {
            String titleCn = titleCnOriginal;
            // Titles over 14 characters are cut: a 20-character title becomes its first 14
            // characters plus "...". The result is also the text shown past the scroll threshold.
            if (titleCn.length() > 14) {
                titleCn = titleCn.substring(0, 14) + "...";
            }
            TextView headTitleView = ((TextView) findViewById(R.id.head_title_view_textId));
            MyUtil.applyBoldStroke(headTitleView);
            title = titleCn;
            updateTitleText();
        }

        //默认加载的地址
        final String id = material3.getId();
        KJLoger.log(TAG, "id = " + id);
        // Articles default to URL_X plus the id. Course pages use the material's html, and
        // articles with an http(s) link show that link in link mode.
        String shareUrl = MyUtil.concat(ApiUrls.URL_X, id);
        String contentUrl = shareUrl;
        if (isCourseOrPreview()) {
            contentUrl = material3.getHtml();
        } else {
            //外链
            final String link = material3.getLink();
            KJLoger.log(TAG, " link= " + link);
            if (isHttpLink(link)) {
                linkMode = true;
                contentUrl = link;
            }
        }

        // 外链模式不记录点击量
        if (!linkMode && !tryRead2 && !column) {
            // Records a view in scan history only for internal article pages.
            HttpUtil.addScanHistory(this, material3.getId(), getResType(), null);
        }

        KJLoger.log(TAG, " html= " + contentUrl);
        // Previews show the buy bar with the formatted price; every other page shows the collect
        // bar. Sharing is hidden on course pages.
        if (!tryRead2) {
            collectionParent.setVisibility(View.VISIBLE);
            MyUtil.setVisibilityIfChanged(findViewById(R.id.bottomId), View.GONE);
        } else {
            MyUtil.setVisibilityIfChanged(findViewById(R.id.bottomId), View.VISIBLE);
            if (material3.getPrice() != null) {
                float price = MyUtil.toFloat(material3.getPrice());
                String priceStr = MyUtil.formatFloat(price);
                MyUtil.setTextSafe(buyView, "购买课程  " + priceStr + "有米");
            }
            collectionParent.setVisibility(View.GONE);
        }
        MyUtil.setVisibilityIfChanged(shareView, isCourseOrPreview() ? View.GONE : View.VISIBLE);

        //加载页面

        loadWebContent(contentUrl);

        // Previews skip the view count. Instead, once the buy bar is laid out, the web view's
        // bottom margin becomes its height plus 20 dp, so the page is not covered; posting waits
        // until that height is measured.
        if (!tryRead2) {
            loadClickCount();
        } else {
            buyView.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout.LayoutParams) webView.getLayoutParams()).setMargins(0, 0, 0,
                            buyView.getHeight() + DensityUtils.dip2px(getActivity(), 20));
                }
            });
        }

        if (!linkMode) {
            this.webView.setScrolListener(this);
        }

        MyUtil.setVisibilityIfChanged(bottomMenuLayout, linkMode ? View.GONE : View.VISIBLE);
        setVideoParams(false);
        // Also fetches the analytics record for tracking, and marks the column as recently read on
        // course pages.
        this.loadSaMaterial();
        if (isCourseOrPreview()) {
            HttpUtil.sendRecentlyRead(material3.getColumnId() + "", 3, null);
        }

    }

    /**
     * Requests the analytics view of this material by id and resource type from URL_F0, and passes
     * it to trackMaterialView when the response is non-null.
     */
    public final void loadSaMaterial() {
        if (material3 == null)
            return;
        JsonHttpRequest<SAMaterial> jsonHttpRequest = new JsonHttpRequest<>();
        jsonHttpRequest.addParam("docId", material3.getId()).addParam("type", getResType());
        jsonHttpRequest.init(ApiUrls.URL_F0, false).build().request(new TypedHttpCallback<SAMaterial>() {
            @Override
            public void onData(SAMaterial material) {
                super.onData(material);
                if (material == null)
                    return;
                KJLoger.log(TAG, " onResult：material:" + material.toString());
                trackMaterialView(material);
            }
        });

    }


    public static String getFullscreenButtonClass(String href) {
        if (href.contains("qq")) {
            return "tvp_fullscreen_button";
        } else if (href.contains("youku")) {
            return "x-zoomin";
        } else if (href.contains("bilibili")) {
            return "icon-widescreen";
        } else if (href.contains("acfun")) {
            return "controller-btn-fullscreen";
        } else if (href.contains("le")) {
            return "hv_ico_screen";
        }

        return "x-zoomin";
    }

    /**
     * 生成为视频全屏按钮绑定点击事件的脚本
     */
    public static String buildFullscreenScript(String url) {
        // The class lookup never returns empty, so the script that binds the first matching
        // element's click to onClick.fullscreen() is the one produced.
        String fullscreenClass = getFullscreenButtonClass(url);
        if (TextUtils.isEmpty(fullscreenClass)) {
            return "javascript:";
        }
        return "javascript:document.getElementsByClassName('" + fullscreenClass
                + "')[0].addEventListener('click',function(){onClick.fullscreen();return false;});";
    }



    /**
     * 页面加载
     */
    public final void loadWebContent(String url) {
        // Re-binds the view if injection has not happened yet, and does nothing if the layout has
        // no web view.
        if (webView == null) {
            this.webView = (CustomWebView) findViewById(R.id.webviewId);
        }
        if (webView == null)
            return;
        final WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Enables JavaScript, DOM storage, databases under files/webcache and an application cache
        // in the cache directory, capped at 8 * 1024 * 1024 = 8,388,608 bytes.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getFilesDir().getAbsolutePath() + "/webcache");
        // Clients are replaced on every call; the new CustomWebClient restarts the two-pass load
        // for this URL.
        this.chromeClient = new CustomChromeClient();
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(new CustomWebClient());
        if (this.webView != null) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
        // The "android" and "onClick" bridges are added after loadUrl starts; page scripts call
        // them by those names.
        this.webView.addJavascriptInterface(new JsObject1(), "android");
        this.webView.addJavascriptInterface(new FullscreenJsObject(), "onClick");

        registerWebCallback();


    }

    /**
     * 注册网页图片回调
     */
    public final void registerWebCallback() {
        // The long-press callback stores the link in qrUrl and starts the permission check and QR
        // flow.
        if (callbackEnabled) {
            webView.setmCallBack(new CustomWebView.LongClickCallback() {
                @Override
                public void onLinkLongClick(String url) {
                    qrUrl = url;
                    hasPermissioned();
                }
            });
        }

    }

    /**
     * Requests view count and collection state for this material and user from URL_I0, creating
     * the KJHttp client once and reusing it; onDestroy releases it.
     */
    public final void loadClickCount() {

        final BaseParams params = new BaseParams();
        params.put("docId", material3.getId());
        params.put("type", getResType());
        params.put("userId", AppConstants.currentUserId);

        if (http == null) {
            http = new KJHttp();
        }
        KJLoger.log(TAG, "getCliclCnt:params=" + params.toString());
        http.v(ApiUrls.URL_I0, params.build(), false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, "t=" + t);
                // The JSON body is parsed into HouseBean, and its nested data object supplies both
                // the view count text and the collection state; a missing body or data leaves the
                // bar unchanged.
                final HouseBean response = new Gson().fromJson(t, HouseBean.class);
                if (response == null)
                    return;
                final HouseBean data = response.getData();
                if (data == null)
                    return;


                MyUtil.setTextSafe(scanCountView, "浏览量  " + data.getClick());
                updateHouseState(data);

            }
        });

    }

    @Override
    public ButtonName getButtonName() {
        return ButtonName.COLLECT;
    }

    @Override
    public String getPageName() {
        return isCourseOrPreview() ? "课件详情页" : "观点详情页";
    }

    /**
     * Resource type sent with counts, analytics and share models: 14 for course pages, 4 for
     * articles.
     */
    @Override
    public int getResType() {
        return isCourseOrPreview() ? 14 : 4;
    }

    /**
     * Empty string until a material is bound.
     */
    @Override
    public String getProductName() {
        return material3 == null ? "" : material3.getTitleCn();
    }

    /**
     * Builds the dialog once with its click handling and reuses it, resetting it to the single
     * save item each time. If a decode finished earlier, the reset removes recognition again until
     * the next decode result arrives.
     */
    public final void showShareMenu() {
        if (eventDialog == null) {
            eventDialog = new EventDialog(getActivity());
            updateShareMenu(false);
            eventDialog.setListener(new EventDialog.EventClickListener() {
                @Override
                public void onItemClick(View item, String value) {
                    switch (item.getId()) {

                        case R.id.item1Id:
                            // Item 1 copies the downloaded image to the gallery; item 2 opens the
                            // decoded content; the dialog closes after either.
                            saveQrImage(ActInfoDetail.this);

                            break;
                        case R.id.item2Id:
                            openQrResult();
                            break;
                        default:
                            break;
                    }
                    eventDialog.dismiss();
                }
            });
        } else {
            updateShareMenu(false);
        }

        eventDialog.show();
    }

    /**
     * Decoded text ending in ".pdf" goes to MyUtil.openUrl; anything else opens in the in-app H5
     * page titled with the material's title. Nothing happens without a result.
     */
    public void openQrResult() {
        if (result == null) {
            return;
        }
        KJLoger.log("test", "  识别到的内容：" + result.toString());
        if (result.toString().endsWith(".pdf")) {
            MyUtil.openUrl(getActivity(), result.toString());
        } else {
            ActH5Detail.launchH5Detail(getActivity(), material3.getTitleCn(), result.toString(), false);
        }
    }

    public final void showShareDialogOnce() {

    }

    public void saveQrImage(Context context) {
        if (qrImageFile == null) {
            return;
        }

        try {
            //把图片插入到系统图库
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    qrImageFile.getAbsolutePath(), "code", null);
            //通知图库更新
            Intent scannerIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + qrImageFile));
            sendBroadCast(scannerIntent);
            MyUtil.showToastOnMain(getActivity(), "保存成功！");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to name.jpg at the root of external storage and
     * keeps the file in qrImageFile; it runs on the decode task's worker thread.
     */
    public void saveBitmap(Bitmap bitmap, String name) {

        qrImageFile = new File(Environment.getExternalStorageDirectory() + "/" + name + ".jpg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(qrImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        try {
            outputStream.flush();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shares the saved image through a chooser titled with the activity title, using the file's
     * absolute path as the stream URI.
     */
    public final void shareQrImage() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri = Uri.parse(qrImageFile.getAbsolutePath());
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sharingIntent, getTitle()));
    }

    /**
     * Rebuilds the menu's items: "save" alone, or "save" plus QR recognition when a code was
     * found. eventDialog must already exist, which showShareMenu ensures before decoding can
     * finish.
     */
    public final void updateShareMenu(boolean findQr) {
        KJLoger.log(TAG, "是否有qr=" + findQr);
        //识别或保存到您的手机二维码
        if (findQr) {
            eventDialog.setItems("保存图片", "识别图片中的二维码");
        } else {
            eventDialog.setItems("保存图片");
        }
    }

    /**
     * Runs on the worker thread: downloads the image, decodes it, and stores both result and
     * qrFound for the main thread to read.
     */
    public final boolean decodeQrFromUrl(String url) {

        Bitmap bitmap = downloadQrBitmap(url);

        result = decodeQrCode(bitmap);
        if (result == null) {
            qrFound = false;
        } else {
            qrFound = true;
        }

        return qrFound;
    }

    /**
     * Fetches the image with a 5000 ms connect timeout and decodes it only on HTTP 200, saving a
     * copy for the save item; any exception leaves the result null, and decodeQrCode then returns
     * null.
     */
    public Bitmap downloadQrBitmap(String qrUrlStr) {
        URL fileUrl;

        Bitmap bitmap = null;
        try {
            fileUrl = new URL(qrUrlStr);
            HttpURLConnection conn = (HttpURLConnection) fileUrl
                    .openConnection();
            conn.setConnectTimeout(5000);   //设置超时时间为5000ms
            conn.setRequestMethod("GET");   //定义请求方法为GET请求
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream(); //定义输入流读入图片对象
                bitmap = BitmapFactory.decodeStream(is);
                saveBitmap(bitmap, "code");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Handles the header, collect, buy and share clicks; the last three do nothing until a
        // material is bound.
        switch (v.getId()) {
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;
            case R.id.collect_tvId:
                if (material3 == null)
                    return;
                // Collecting needs login. The dialog is created once. Its add callback marks the
                // page collected and sets state 1; its remove callback clears the house flag,
                // broadcasts a list refresh and sets state 3.
                if (checkLogin()) {
                    if (collectDialog == null) {
                        collectDialog = new CollectionDialog(
                                ActInfoDetail.this, 0, buildShareModel(material3), false, new CollectionDialog.CollectionListener() {
                            @Override
                            public void onCreateNewFolder() {
                            }

                            @Override
                            public void onCollectionAdded(String folderName) {
                                if (house != null) {
                                    house.setHouse(true);
                                }
                                collected = true;
                                CollectViewHelper.setCollectState(activity, collectView, 1);

                            }

                            @Override
                            public void onCollectionRemoved(String folderName) {

                                if (house != null) {
                                    house.setHouse(false);
                                }

                                MyUtil.sendAppBroadcast(activity, new Intent().setAction("broadcast_action_update_info_list_status"));
                                CollectViewHelper.setCollectState(activity, collectView, 3);
                                collected = true;
                            }

                            @Override
                            public void onCancelled() {

                            }
                        }
                        );
                    }
                    // An existing collection is cancelled directly; otherwise the folder dialog
                    // opens so the user can choose where to add it.
                    if (AppConstants.loggedIn && house != null && house.isHouse()) {

                        collectDialog.cancelCollection(buildShareModel(material3));
                    } else {
                        collectDialog.refreshAndShow(null);
                    }
                }
                break;
            case R.id.book_detail_buy_btnId:
                if (material3 == null)
                    return;
                if (!checkLogin()) {
                    return;
                }
                buyMaterial();
                break;
            case R.id.act_find_bottom_menu_shareId:
                if (material3 == null)
                    return;
                // The share popup is built once. Columns share URL_R2 plus the id; articles use
                // URL_L2 plus the id, or their external http(s) link. The description is the
                // brief, or the summary when the brief is empty.
                if (sharePop == null) {
                    final String shareUrl = (column ? ApiUrls.URL_R2 : ApiUrls.URL_L2) + material3.getId();
                    final String contentUrl = !column && isHttpLink(material3.getLink()) ? material3.getLink() : shareUrl;
                    final ShareModel share = MyUtil.fillShareModelWithImage(buildShareModel(material3), material3.getTitleCn(), MyUtil.isEmptyValue(material3.getBrief()) ? material3.getSummary() : material3.getBrief(), contentUrl, material3.getImgUrl());
                    // With no description text the summary is fetched first and the popup is only
                    // created in that callback. sharePop is still null right after, so this click
                    // returns early and a later click shows the popup.
                    if (TextUtils.isEmpty(share.getText())) {

                        HttpUtil.getDescribe(material3.getId(), new HttpCallback() {
                            @Override
                            public void onSuccess(BaseBean baseBean) {
                                super.onSuccess(baseBean);
                                Material materialResult = (Material) baseBean;
                                final Material data = materialResult.getData();
                                if (data == null)
                                    return;
                                final Material material = data.getMaterial();
                                if (material == null)
                                    return;
                                final String summary = material.getSummary();
                                KJLoger.log(TAG, "summary =" + summary);
                                share.setText(summary);
                                sharePop = new SharePop(activity, share, popListener);
                            }
                        });
                    } else {
                        sharePop = new SharePop(activity, share, popListener);
                    }

                }
                if (sharePop == null) {
                    return;
                }
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Before purchase steps, a landscape fullscreen video is closed 700 ms later through
     * onHideCustomView, returning the page to portrait.
     */
    public final void exitFullScreenBeforeBuy() {
        KJLoger.log(TAG, "toBuy 屏幕方向:" + getRequestedOrientation());
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chromeClient != null)
                        chromeClient.onHideCustomView();
                }
            }, 700);
        }
    }

    /**
     * Copies the material's id, brief, image, price, title, tags and author into a share and
     * collection model, with the banner and homepage flags from the launch intent and length fixed
     * at "0".
     */
    public final ShareModel buildShareModel(Material material) {
        ShareModel share = new ShareModel();
        share.setId(material.getId() + "");
        share.setUserId(AppConstants.currentUserId);
        share.setDescription(material.getBrief());
        share.setImage(material.getImgUrl());
        share.setLength("0");
        share.setType(getResType());
        share.setPrice(material.getPrice());
        share.setTitle(material.getTitleCn());
        share.setTagList(material.getTagList());
        share.setFavEntrancePageType("详情页");
        //科目分类
        share.setRuleSubjectClass(null);
        //法信层级
        share.setCaseRefLevel(null);
        share.setBannerProduct(getIntent().getBooleanExtra("isBannerProduct", false));
        share.setHPProduct(getIntent().getBooleanExtra("isHPProduct", false));

        share.setAuthorName(material.getAuthorName());
        if (share.getAuthorList() != null) {
            material.setAuthorList(material.getAuthorList());
        }
        return share;
    }


    /**
     * Fetches the material by id; a null id does nothing. With load true the result replaces
     * material3 and is bound. Error 903 sets the book type to match getResType and shows the
     * invalid-material dialog.
     */
    public final void loadMaterial(String id, final boolean load) {
        if (id == null) return;
        HttpUtil.getDescribe(id, new HttpCallback() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                super.onSuccess(baseBean);
                Material materialResult = (Material) baseBean;
                final Material data = materialResult.getData();
                if (data == null)
                    return;
                final Material m = data.getMaterial();
                if (m == null)
                    return;
                if (load) {
                    material3 = data.getMaterial();
                    bindMaterialView();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (errorNo == 903) {
                    if (isCourseOrPreview()) {
                        setBookType(14);
                    } else {
                        setBookType(4);
                    }
                    showInvalidDialog(true, false, null);
                }
            }
        });
    }

    /**
     * Shows the collect button as not collected and sets collected, so leaving still broadcasts a
     * collection refresh.
     */
    @Override
    public void onAccountLose() {
        super.onAccountLose();

        CollectViewHelper.setCollectState(activity, collectView, 3);
        collected = true;
    }

    @Override
    public void onGetDetail() {
    }

    /**
     * Returns 305 so the caller knows the purchase completed.
     */
    @Override
    public void onBuySuccess(String msg) {
        KJLoger.log(TAG, "buySuccess");
        setResult(305);
        finish();
    }

    /**
     * When the user is not logged in, only the video fullscreen is closed. Otherwise the login
     * state is checked on the server; an item whose local cart status is 2 is reported as already
     * bought, and any other continues with reinitAndCheck.
     */
    public final void buyMaterial() {

        if (!checkLogin()) {
            exitFullScreenBeforeBuy();
            return;
        }
        HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(boolean needLogin) {
                super.onSuccess(needLogin);
                if (!needLogin) {
                    return;
                }
                // 先校验购买表，若未购买才调购买请求
                if (LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, material3.getTitleCn(), material3.getColumnId() + "", 3) == 2) {
                    MyUtil.showToastOnMain(getActivity(), "该商品已购买");
                    return;
                }
                reinitAndCheck();
                exitFullScreenBeforeBuy();
            }
        });
    }

    /**
     * Passes the preview flag and material3, with type 3, into the purchase context.
     */
    @Override
    public void init() {
        setTryRead(tryRead2);
        setMaterialContext(3, null, material3);
    }

    /**
     * After a manual login only course pages change. A column already stored as bought makes
     * updateBottomBar(false) take its second branch and load the full course; otherwise the server
     * is asked.
     */
    @Override
    public void afterLogin() {
        super.afterLogin();

        if (!isCourseOrPreview()) {
            return;
        }
        // 在页面手动登录后更新页面按钮

        if (LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, material3.getTitleCn(), material3.getColumnId() + "", 3) == 2) {
            updateBottomBar(false);
        } else {
            checkOrderStatus();
        }

    }

    /**
     * Asks URL_Q whether this user ordered the material's column. A positive answer is stored as a
     * type-3 cart row with status 2 before the bar is updated, so later getCartStatus checks also
     * see it as bought; a negative answer or a failure hides the loading indicator.
     */
    public final void checkOrderStatus() {
        if (material3 == null)
            return;
        if (!isLogin()) return;
        final JsonHttpRequest<Material> jsonHttpRequest = new JsonHttpRequest<>();
        jsonHttpRequest.addParam("id", material3.getColumnId()).addParam("userId", AppConstants.currentUserId);
        jsonHttpRequest.init(ApiUrls.URL_Q, false).build().request(new TypedHttpCallback<Material>() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                if (progressDialog != null) {
                    progressDialog.showLoading();
                }
            }

            @Override
            public void onData(Material response) {
                super.onData(response);
                if (MyUtil.isEmptyValue(response)) {
                    return;
                }
                boolean order = response.isOrder();
                KJLoger.log(TAG, "material:order" + order);
                if (order) {
                    KJLoger.log(TAG, "通过详情判断是否购买");
                    final CartModel model = new CartModel();
                    model.setUserId(AppConstants.currentUserId);
                    model.setType(3);
                    model.setDescription("");
                    model.setImage("");
                    model.setPrice("");
                    model.setTitle("");
                    model.setStatus(2);
                    model.setId(material3.getColumnId());
                    LocalDbHelper.addCartItem(ActInfoDetail.this.getActivity(), DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, model, false, false);
                    updateBottomBar(order);
                    dismissDialog();
                } else {
                    MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
            }
        });


    }

    /**
     * A login refreshes the view count and collection state, the bottom bar and the one-time tips
     * request.
     */
    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        loadClickCount();
        updateBottomBar(false);
        showCourseTipsOnce();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the sharing SDK first, so share callbacks complete, and then
        // pauses playback again through hideAudioPopAndSync.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        KJLoger.log(TAG, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        hideAudioPopAndSync();

        // For request 303, 305 (bought) is passed up and the page closes at once, while 306 is
        // kept and returned when the page is later left.
        if (requestCode == 303) {
            if (resultCode == 305) {
                setResult(305);
                finish();
            } else if (resultCode == 306) {
                pendingResultCode = resultCode;
            }
        }

    }

    /**
     * Hides the mini player and pauses MusicPlayer when active. First it records the player state
     * in playState, if the player's parent id equals material3's id, or materialId while no
     * material is bound. A showing notification is marked ongoing2 and cancelled.
     */
    public final void hideAudioPopAndSync() {
        sendBroadCast(new Intent("BC_HIDE_AUDIO_POP"));
        if (MusicPlayer.active) {


            if (material3 == null && materialId != null && materialId.equals(MusicPlayer.getInstance().getParentId())) {
                playState = MusicPlayer.getInstance().getState();

            } else if (material3 != null && material3.getId().equals(MusicPlayer.getInstance().getParentId())) {
                playState = MusicPlayer.getInstance().getState();

            }

            MusicPlayer.getInstance().pausePlayback();

        }
        if (MusicNotification.getInstance(AiFaApplication.getInstance()).isShown()) {
            MusicNotification.getInstance(AiFaApplication.getInstance()).setOngoing2(true);
            MusicNotification.getInstance(AiFaApplication.getInstance()).cancelNotification();
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        KJLoger.log(TAG, "onStart");
        //显示迷你播放器
        if (isCourseOrPreview()) {
            //课程不判断音频
            return;
        }
        // Articles with audio ask for the mini player on start; course pages never do.
        if (hasAudio) {
            sendBroadCast(new Intent("BC_JUDGE_AUDIO_POP"));
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        KJLoger.log(TAG, "onRestart:方向：" + getResources().getConfiguration().orientation);
        // After a stop that followed video fullscreen, portrait is requested again when the
        // current configuration orientation differs from savedOrientation; the check runs once per
        // fullscreen exit.
        if (needRestoreOrientation) {
            needRestoreOrientation = false;
            if (getResources().getConfiguration().orientation != savedOrientation) {
                KJLoger.log(TAG, "不相等");
                setRequestedOrientation(1);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        KJLoger.log(TAG, "--onResume--");
        // Resumes the web view, registers a fresh home receiver, and hides the mini player while
        // this page is in front.
        webView.onResume();
        registerHomeReceiver(this);
        sendBroadCast(new Intent("BC_HIDE_AUDIO_POP"));

    }

    public HomeWatcherReceiver homeWatcher = null;
    /**
     * Set by HomeWatcherReceiver when system dialogs close for the home key, recent apps, lock or
     * assist.
     */
    public boolean homePressed = false;

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and sets homePressed for the four reason values it
     * recognizes; other reasons are ignored.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {

        public static final String TAG = "HomeReceiver";

        public static final String EXTRA_REASON = "reason";
        public static final String REASON_RECENT_APPS = "recentapps";
        public static final String REASON_HOME_KEY = "homekey";
        public static final String REASON_LOCK = "lock";
        public static final String REASON_ASSIST = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(EXTRA_REASON);
                Log.i(TAG, "reason: " + reason);

                if (REASON_HOME_KEY.equals(reason)) {
                    //短按Home键
                    Log.i(TAG, "homekey");
                    homePressed = true;
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    //长按Home键 或者 activity切换键
                    Log.i(TAG, "long press home key or activity switch");
                    homePressed = true;
                } else if (REASON_LOCK.equals(reason)) {
                    //锁屏
                    Log.i(TAG, "lock");
                    homePressed = true;
                } else
                    if (REASON_ASSIST.equals(reason)) {
                        homePressed = true;
                        Log.i(TAG, "assist");
                    }
            }
        }
    }

    /**
     * 注册home键广播
     *
     * @param context 上下文Context
     */
    public final void registerHomeReceiver(Context context) {
        // A new receiver is created on every resume and replaces the field, so onPause unregisters
        // the one from the latest resume.
        homeWatcher = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerBroadCast(homeWatcher, homeFilter);
    }

    /**
     * 取消监听 home键 广播
     *
     * @param context 上下文Context
     */
    public final void unregisterHomeReceiver(Context context) {
        // The receiver is unregistered from the context passed in.
        if (null != homeWatcher) {
            context.unregisterReceiver(homeWatcher);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KJLoger.log(TAG, "--onPause--");
        // Pauses the web view and drops the home receiver, pairing with the registration in
        // onResume.
        webView.onPause();

        // 取消注册home键广播
        unregisterHomeReceiver(this);
    }

    @Override
    public void onDestroy() {
        // Marks the page as leaving, clears the web cache and destroys the web view, and releases
        // the KJHttp client. On article pages the mini player is asked to show again.
        super.onDestroy();
        KJLoger.log(TAG, "--onDestroy--");
        if (webView != null) {
            leaving = true;
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        if (http != null) {
            http.f();
            http = null;
        }

        if (!isCourseOrPreview()) {
            sendBroadCast(new Intent("BC_NEED_SHOW_AUDIO_POP"));
        }
    }


    /**
     * Downloads and decodes on the worker thread, then on the main thread signals messageHandler
     * when a code was found; the String result is always null.
     */
    public class QrDecodeTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            String qrUrl = params[0];
            decodeQrFromUrl(qrUrl);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (qrFound) {
                messageHandler.sendEmptyMessage(0);
            }
        }
    }

}
