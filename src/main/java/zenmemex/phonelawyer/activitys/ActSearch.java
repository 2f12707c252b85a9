/*
 * Runs a keyword search screen: a text field over a history and hot-term panel, and a nine-page
 * ViewPager of result fragments whose tabs and pages share one order. Typed text, the search
 * button, a history or hot item, a keyword from the launching intent and voice input all end in
 * searchText or searchByPage. These set the shared keyword field, may save it to the per-user
 * local history table, and dispatch only the visible page's fragment by its normalized type. Voice
 * input runs from a long-press through a permission and network check to the recognizer. Partial
 * results gather in speechResults, and once the button is released and the last result arrives,
 * the joined text reaches searchText through the handler one second later. initData builds the
 * tabs, history and recognizer; initWidget wires the text field and may start the search handed in
 * by the intent.
 */
package zenmemex.phonelawyer.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import app.booksearch.BaseSearchFragment;
import app.booksearch.BookSearchFragment;
import app.booksearch.CaseSearchFragment;
import app.booksearch.LawSearchFragment;
import app.booksearch.SearchAllFragment;
import app.booksearch.SearchCollectsFragment;
import app.booksearch.SearchColumnFragment;

import callback.HttpCallback;
import listener.VoiceDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.ResultParser;

import adapters.SearchPagerAdapter;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.customviews.AudioRecorderButton;
import zenmemex.phonelawyer.customviews.FlowLayout;
import zenmemex.phonelawyer.customviews.Listen2PasteEditText;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.customviews.VoiceView;
import zenmemex.phonelawyer.fragments.search.FgtSearchlInfo;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 搜索界面
 */
public class ActSearch extends ActSearchBase implements EasyPermissions.PermissionCallbacks {

    public String logTag = "--ActSearch--";
    public Context context;
    /**
     * Cleared by whichever of initWidget or onResume sees it first, so the one-time keyboard step
     * at entry runs only once.
     */
    public boolean isFirstLoad = true; // 是否是第一次进入

    /**
     * Read from the "from" extra, 0 if absent; addTabTitle preselects the matching tab and page
     * from it, and createArgs stores it in every page's "from" argument.
     */
    public int fromType;
    public boolean fromFirstSearch; // 是否从首页搜索进入

    public List<Integer> typeIds = Arrays.asList(7, 3, 1, 2, 8, 4, 6, 9);

    public Toast toast;

    /**
     * These stay null until addTabTitle creates them, which is why dispatchFragmentAction checks
     * each one before calling it.
     */
    public LawSearchFragment lawFragment;
    public BookSearchFragment masterFragment;
    public SearchColumnFragment bookFragment;
    public CaseSearchFragment caseFragment;
    public FgtSearchlInfo searchInfoFragment;
    public SearchAllFragment allResultFragment; // 综合
    public BookSearchFragment secondResultFragment; // 期刊
    public BookSearchFragment resultFragment; // 图书
    public SearchCollectsFragment collectsFragment; // 丛书

    /**
     * Page order of the pager adapter: index i here is page i and tab i, which searchByPage and
     * onPageSelected depend on; addTabTitle fills it once.
     */
    public List<BaseSearchFragment> fragments = new ArrayList<>();

    /**
     * 语音识别部分
     */
    public SpeechRecognizer speechRecognizer;
    /**
     * Set true only by the recorder button's onFinish and cleared by resetVoiceState;
     * onRecognizeFinished ignores a last result until it is set, and onVolumeChanged turns into
     * onEndOfSpeech once it is.
     */
    public boolean voiceFinished;  // 是否结束录音
    /**
     * Set true only in onEndOfSpeech; when the button is released with no text yet, onFinish shows
     * the no-recognition text if this is set and the recognizing dialog otherwise.
     */
    public boolean voiceCancelled; // 是否已结束说话

    public boolean shouldRefresh = true;

    /**
     * onError compares it with the clock to tell an utterance under 1000 ms from one that simply
     * gave no result.
     */
    public long voiceStartTime; // 录音开始时间

    public MyAlertDialog loadingDialog;

    /**
     * Written by initListener when the recognizer finishes initializing; while false, onFinish
     * stops after halting the recognizer and shows nothing.
     */
    public boolean initSuccess;

    /**
     * From the "isFromDetai" extra; when true, initWidget does not open the history panel at
     * entry.
     */
    public boolean isFromDetail;

    /**
     * Rebuilt by refreshHistoryView on every call: cleared, then refilled with all local rows for
     * the current user.
     */
    public List<History> historyList = new ArrayList<>();

    /**
     * Page indexes in tab order as addTabTitle builds them: 0 all, 1 book, 2 column, 3 law, 4
     * case, 5 papers, 6 info, 7 series, 8 master.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_BOOK = 1;
    public static final int TAB_COLUMN = 2;
    public static final int TAB_LAW = 3;
    public static final int TAB_CASE = 4;
    public static final int TAB_PAPERS = 5;
    public static final int TAB_INFO = 6;
    public static final int TAB_SERIES = 7;
    public static final int TAB_MASTER = 8;
    /**
     * handleMessage switches on the literal values 1, 3 and 4, which equal MSG_VOICE_SEARCH,
     * MSG_HIDE_VOICE_TOP and MSG_HIDE_NO_RESULT.
     */
    public static final int MSG_VOICE_SEARCH = 1;
    public static final int MSG_VOICE_RESULT = 2;
    public static final int MSG_HIDE_VOICE_TOP = 3;
    public static final int MSG_HIDE_NO_RESULT = 4;
    /**
     * When true, onResult routes results to showTranslateResult instead of parseVoiceResult, and
     * onError answers code 14002 with a translation hint.
     */
    public boolean isTranslate;

    // 键盘监听
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        // Only Enter is handled; other keys return false so the field still processes them.
        // Returning true for the key-up event consumes it without searching, so one press runs one
        // search.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                keyword = searchEditText.getText().toString();
                // Returning false here leaves Enter unconsumed after the toast, and nothing is
                // saved to history.
                if (MyUtil.containsIllegalXmlChar(keyword)) {
                    MyUtil.showToastOnMain(context,
                            "检索内容不能包含表情等特殊字符");
                    return false;
                }
                // A whitespace-only keyword counts as empty: "   " trims to "" and only the toast
                // is shown.
                if (keyword == null || keyword.trim().equals("")) {
                    MyUtil.showToastOnMain(context, "内容不能为空");
                } else {
                    MyUtil.toggleKeyboard(v, context, true);// 显示或隐藏输入法
                    // History is saved before the network check, so an offline search still lands
                    // in the history panel.
                    saveSearchHistory(keyword);
                    if(!MyUtil.isNetworkConnected(context)){
                        MyUtil.showToast(context,R.string.no_intnet_tips);
                        return false;
                    }

                    // Results and the history panel are swapped: the fragment area shows, the
                    // history area hides.
                    if (allFragmentLayout.getVisibility() == View.GONE) {
                        allFragmentLayout.setVisibility(View.VISIBLE);
                    }
                    if (historyAllLayout.getVisibility() == View.VISIBLE) {
                        historyAllLayout.setVisibility(View.GONE);
                    }
                    KJLoger.log(logTag,"viewPager.getCurrentItem() = " + viewPager.getCurrentItem());
                    // Only the visible page's fragment is asked to search here.
                    searchByPage(viewPager.getCurrentItem());
                    MyUtil.setVisibilityIfChanged(deleteImg, View.GONE);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_search);
    }

    /**
     * Routes a normalized type to the page fragment that runs it, handing each the current keyword
     * field, so callers must set keyword first; a type with no case does nothing. Case -1 is the
     * combined page, which shows its loader before searchAll starts the combined fetch whose
     * results onAllLoaded later hands to it.
     */
    public final void dispatchFragmentAction(int type) {
        switch (type) {
            case -1:
                if (allResultFragment != null) {
                    allResultFragment.showLoading();
                }
                searchAll();
                break;
            case 3:
                if (bookFragment != null) {
                    bookFragment.search(keyword, 3);
                }
                break;
            case 9:
                if (masterFragment != null) {
                    masterFragment.searchBooks(keyword, 9);
                }
                break;
            case 1:
                if (lawFragment != null) {
                    lawFragment.search(keyword, false);
                }
                break;
            case 7:
                if (resultFragment != null) {
                    resultFragment.searchBooks(keyword, 7);
                }
                break;
            case 8:
                if (secondResultFragment != null) {
                    // The papers page is searched with 117, its own fragment type, while this case
                    // and its tab use 8.
                    secondResultFragment.searchBooks(keyword, 117);
                }
                break;
            case 2:
                if (caseFragment != null) {
                    caseFragment.startSearch(keyword, false);
                }
                break;
            case 4:
                if (searchInfoFragment != null) {
                    searchInfoFragment.resetAndLoad(keyword, 4);
                }
                break;

            case 6:
                if (collectsFragment != null) {
                    collectsFragment.search(keyword, 6);
                }
                break;
        }
    }

    public final void loadHistory() {
        // Hot terms are redrawn on every call, whatever happens to the history below.
        showHotTypes(hotSearchFlowLayout);
        // Server history is fetched only while logged in and only if it has not been
        // fetched before; otherwise the local database alone fills the view.
        boolean hasGetHistory = PreferenceHelper.readBoolean(this, "UserInfo", "hasGetHistory");
        if ((AppConstants.loggedIn && !hasGetHistory)) {
            // In this branch only the success callback redraws the panel; nothing is drawn from
            // the table before the request returns.
            HttpUtil.loadHistory(this, false, new HttpCallback() {
                @Override
                public void onSuccess(boolean result) {
                    super.onSuccess(result);
                    KJLoger.log(logTag,"请求刷新历史纪录");
                    refreshHistoryView();
                }
            });
        } else {
            refreshHistoryView();
        }
    }

    /**
     * Reads all history rows for AppConstants.currentUserId, shows historyLayout only if any
     * exist, copies them into historyList and either draws them or hides historyParent; an empty
     * table hides both views.
     */
    public final void refreshHistoryView() {
        List<History> list = LocalDbHelper.listSearchHistory(DbManager
                .getInstance().getWritableDatabase(), AppConstants.currentUserId);
        if (list.size() != 0) {
            KJLoger.log(logTag,"历史纪录不为空");
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        historyList.clear();

        if (list.size() > 0) {
            historyList.addAll(list);
        }

        if(historyList.size()>0){
            KJLoger.log(logTag,"historyList>0");
            showHistory(historyList);
        }else{
            KJLoger.log(logTag,"historyList==0");

            if(historyParent.getVisibility()!=View.GONE){
               historyParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the flow layout before the two-argument overload refills it, so repeated calls don't
     * stack items; historyParent then follows the layout's child count rather than the list size.
     */
    public final void showHistory(List<History> list) {
        historyFlowLayout.clearItems();
        showHistory(historyFlowLayout,list);
        if(historyFlowLayout.getChildCount() == 0) {
            if (historyParent.getVisibility() == View.VISIBLE) {
                historyParent.setVisibility(View.GONE);
            }
        }else{
           if(historyParent.getVisibility() == View.GONE){
               historyParent.setVisibility(View.VISIBLE);
           }
        }
    }

    /**
     * Stores the keyword trimmed under the current user, e.g. " 合同 " is saved as "合同", then
     * redraws the panel; keyword must be non-null, which both callers check first.
     */
    public final void saveSearchHistory(String keyword) {
        LocalDbHelper.insertSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId,
                keyword.trim());
        refreshHistoryView();
    }

    /**
     * Called by the text watcher on every edit, so each change to the field empties the results of
     * all nine pages.
     */
    public final void notifyFragmentsRefresh() {
        for (BaseSearchFragment fragment : fragments) {
            fragment.clearResults();
        }
    }

    /**
     * Every page gets its own "type" plus the activity's fromType under "from".
     */
    public final Bundle createArgs(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("from", fromType);
        return args;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        for (int i = 0; i < fragments.size(); i++) {
            // Tab position and fragment type are compared only after both pass through
            // normalizeSearchType, so the page chosen is the first fragment whose mapped type equals the
            // mapped position, which need not be index position.
            if (MyUtil.normalizeSearchType(fragments.get(i).getType()) == MyUtil.normalizeSearchType(position)) {
                if (viewPager != null) {
                    // setCurrentItem here also updates the tab strip through the
                    // TabLayoutOnPageChangeListener that addTabTitle adds.
                    viewPager.setCurrentItem(i, true);
                }
                break;
            }
        }
    }

    /**
     * Returns the pager to the combined page and, once tabs exist (resultFragment set), marks six
     * pages pending; the combined, law and case pages are not marked.
     */
    @Override
    public void onSearchStart() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, true);
            if (resultFragment != null) {
                resultFragment.setPending(true);
                secondResultFragment.setPending(true);
                searchInfoFragment.setPending(true);
                if (bookFragment != null) {
                    bookFragment.setPending(true);
                }
                collectsFragment.setPending(true);
                masterFragment.setPending(true);
            }
        }
    }

    public final String buildResultText() {
        // Joins every partial result in arrival order; empty until the first onResult and cleared
        // only by whatever resets speechResults.
        StringBuffer sb = new StringBuffer();
        // speechResults is a LinkedHashMap, so keys come back in first-insertion order and a
        // repeated sn replaces its text in place; e.g. sn 1 → "合同", sn 2 → "纠纷" gives "合同纠纷".
        for (String key : speechResults.keySet()) {
            sb.append(speechResults.get(key));
        }
        return sb.toString();
    }

    /**
     * Clears the local table, calls HttpUtil.loadHistory with true and no callback, then redraws
     * at once instead of waiting for that request.
     */
    public void clearHistory() {
        LocalDbHelper.clearSearchHistory(DbManager.getInstance().getWritableDatabase());
        HttpUtil.loadHistory(this, true, null);
        refreshHistoryView();
    }

    /**
     * Creates the recognizer, whose init result arrives later through initListener and sets
     * initSuccess, then hooks the recorder button: long-press starts a session, the dialog
     * listener forwards volume and hint changes to voiceView, and the recorder callback handles
     * release and cancel.
     */
    public final void initSpeech() {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        MyUtil.initSpeechSdk(this);
        speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
        recorderButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The previous session's text, flags and pending hide messages are cleared before
                // a new attempt.
                resetVoiceState();
                requestPermission();
                return true;
            }
        });
        recorderButton.setDialogListener(new VoiceDialogListener() {
            @Override
            public void onTooShort() {
                voiceView.showTooShortHint();
            }

            @Override
            public void onVolumeChanged(int level) {
                voiceView.setVoiceLevel(level);
            }

            @Override
            public void onCancelSearch() {
                voiceView.showCancelSearchHint();
            }

            @Override
            public void onReleaseToCancel() {
                voiceView.showReleaseToCancel();
            }

            @Override
            public void onShow() {
                voiceView.show();
            }

            @Override
            public void onHide() {
                voiceView.hide();
            }
        });
        recorderButton.setRecorderListener(new AudioRecorderButton.RecorderCallback() {

            // On release, stopListening lets the recognizer finish so it can still send the last
            // result, and voiceFinished lets onRecognizeFinished act on it. If no text has arrived
            // yet, the UI shows either the no-recognition text or a recognizing dialog that
            // onRecognizeFinished later dismisses.
            @Override
            public void onFinish() {
                KJLoger.log(logTag, "onFinish");
                voiceView.hide();
                speechRecognizer.stopListening();
                voiceFinished = true;
                if (!initSuccess) {
                    return;
                }
                if (TextUtils.isEmpty(buildResultText())) {
                    if (voiceCancelled) {
                        dismissCoustomDialog();
                        searchWords.setText(R.string.no_voice_recognize);
                    } else {
                        searchWords.setText(R.string.voice_recognizing);
                        showRecognizingDialog();
                    }
                }
            }

            // Cancel stops the recognizer instead of letting it finish, and hides the voice panel.
            @Override
            public void cancel() {
                speechRecognizer.cancel();
                MyUtil.setVisibilityIfChanged(voiceTop, View.GONE);
            }
        });

        voiceTop.setOnClickListener(new View.OnClickListener() {
            
            // Tapping the voice panel dismisses it.
            @Override
            public void onClick(View v) {
                MyUtil.setVisibilityIfChanged(voiceTop, View.GONE);
            }
        });
    }

    /**
     * Partial texts keyed by each result's sn field, filled by parseVoiceResult and cleared by
     * resetVoiceState; a result whose JSON can't be parsed is stored under the null key, which
     * LinkedHashMap allows.
     */
    public HashMap<String, String> speechResults = new LinkedHashMap<>();
    /**
     * Runs once the recognizer finishes creating; only ErrorCode.SUCCESS sets initSuccess, and any
     * other code is passed to showHint.
     */
    public InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            KJLoger.log(logTag, "SpeechRecognizer init() code = " + code);
            initSuccess = code == ErrorCode.SUCCESS;
            if (code != ErrorCode.SUCCESS) {
                showHint("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Return code of the last startListening call.
     */
    public int errorCode = 0;

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that creates
     * the activity, the main thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries the joined voice text; it searches with history saving, then
                // clears the voice state, including speechResults. Empty text is dropped.
                case 1:
                    String text = (String) msg.obj;
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    searchText(text, true);
                    resetVoiceState();
                    break;
                // Message 3 hides the voice panel a second after the too-short hint.
                case 3:
                    MyUtil.setVisibilityIfChanged(voiceTop,View.GONE);
                    break;
                // Message 4 hides the no-result hint and the voice panel three seconds after
                // setNoResultVisible showed them.
                case 4:
                    setNoResultVisible(View.GONE);
                    MyUtil.setVisibilityIfChanged(voiceTop,View.GONE);
                    break;
            }
        }
    };

    /**
     * Showing the hint queues message 4 for 3000 ms later; hiding it does not cancel that message,
     * which only resetVoiceState removes.
     */
    public final void setNoResultVisible(int visible) {
        MyUtil.setVisibilityIfChanged(noSearchResult, visible);
        if (visible == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(4, 3000);
        }
    }

    /**
     * 按关键词搜索当前页
     * 
     * @param keyword 搜索内容，超过50字截断
     * @param needSave 是否保存历史纪录
     */
    public final void searchText(String keyword, boolean needSave) {
        // Truncation counts UTF-16 chars: a 60-char phrase keeps its first 50. The field is
        // assigned before the empty check, so a whitespace-only keyword is still stored there
        // while only a toast is shown.
        if (!TextUtils.isEmpty(keyword) && keyword.length() > 50) {
            keyword = keyword.substring(0, 50);
        }

        this.keyword = keyword;

        if (keyword == null || keyword.trim().equals("")) {
            MyUtil.showToastOnMain(context, "内容不能为空");
        } else {
            // needSave is true for every caller in this file; history is saved before the network
            // check, as on Enter.
            if (needSave) {
                saveSearchHistory(keyword); // 保存历史纪录
            }

            // setText fires the text watcher, which clears every page's results before the search
            // below fills the visible one; setSelection then puts the cursor after the last char.
            searchEditText.setText(keyword);
            searchEditText.setSelection(searchEditText.length());
            MyUtil.toggleKeyboard(searchEditText, context, true);// 显示或隐藏输入法
            if(!MyUtil.isNetworkConnected(context)){
                MyUtil.showToast(context,R.string.no_intnet_tips);
                return;
            }
            if (historyAllLayout.getVisibility() == View.VISIBLE) {// 历史目录可见，下面的碎片不可见
                KJLoger.log(logTag, " 隐藏布局");
                historyAllLayout.setVisibility(View.GONE);
            }

            int currentItem = viewPager.getCurrentItem();
            KJLoger.log(logTag, " currentItem=" + currentItem);
            if (viewPager == null) {
                searchByPage(0);
            } else {
                // The search goes to the page on screen, so a keyword chosen from history while
                // the case tab is showing searches cases only.
                searchByPage(viewPager.getCurrentItem());
            }
            
            // The result area is shown only after the network check passes; offline, the method
            // returns with the history panel still showing.
            allFragmentLayout.setVisibility(View.VISIBLE);
            MyUtil.setVisibilityIfChanged(deleteImg, View.GONE);
        }
    }

    /**
     * The page's fragment type, not its index, picks the dispatch case; e.g. page 5 holds the
     * papers fragment of type 117, and what normalizeSearchType makes of 117 decides which case
     * runs. currentPage must be below fragments.size().
     */
    public final void searchByPage(int currentPage) {
        dispatchFragmentAction(MyUtil.normalizeSearchType(fragments.get(currentPage).getType()));
    }
    
    /**
     * Shows the combined page's loader and runs searchAll again, just as dispatch case -1 does,
     * whatever page is visible.
     */
    public void stopSearch() {
        if (allResultFragment != null) {
            allResultFragment.showLoading();
        }
        searchAll();
    }

    /**
     * Returns the voice UI to idle: clears both flags and speechResults, empties the voice text,
     * hides the panel, hint and dialog, and removes pending messages 3 and 4 so a timer from an
     * earlier session can't hide views of the next.
     */
    public final void resetVoiceState() {
        voiceFinished = false;
        voiceCancelled = false;
        speechResults.clear();
        searchWords.setText("");
        MyUtil.setVisibilityIfChanged(voiceTop, View.GONE);
        setNoResultVisible(View.GONE);
        dismissCoustomDialog();
        if (handler.hasMessages(3)) {
            handler.removeMessages(3);
        }
        
        if (handler.hasMessages(4)) {
            handler.removeMessages(4);
        }
    }

    /**
     * Enables the button, records the start time used by onError's too-short check and shows the
     * voice panel. Parameters are set before each listen because setRecognizerParams first clears
     * all of them; a non-success errorCode only reaches showHint.
     */
    public final void startVoiceRecording() {
        recorderButton.setCanUser(true);
        voiceStartTime = System.currentTimeMillis();
        MyUtil.setVisibilityIfChanged(voiceTop, View.VISIBLE);
        recorderButton.setmReady(true);
        // 设置参数
        setRecognizerParams();
        // 不显示听写对话框
        errorCode = speechRecognizer.startListening(recognizerListener);
        if (errorCode != ErrorCode.SUCCESS) {
            showHint("听写失败,错误码：" + errorCode);
        } else {
            showHint(getString(R.string.text_begin));
        }
    }

    /**
     * Below API level TIRAMISU the storage write permission is requested with the microphone; the
     * recognizer is also given an audio save path in setRecognizerParams. From TIRAMISU on only
     * RECORD_AUDIO is asked.
     */
    public void requestPermission() {
        String[] perms; // 请求权限
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            perms = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
        }else{
            perms = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }

        // With permissions but no network, the voice panel shows the no-internet layout and the
        // button is disabled; the session starts only when online. Without permissions the request
        // uses code 103, and since onPermissionsGranted only logs, the user must long-press again
        // after granting.
        boolean hasPermission = EasyPermissions.hasPermissions(getActivity(), perms);
        if (hasPermission) {
            if(!MyUtil.isNetworkConnected(context)){
                MyUtil.setVisibilityIfChanged(voiceTop, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(noInternetLayout,View.VISIBLE);
                recorderButton.setCanUser(false);
                return;
            } else {
                MyUtil.setVisibilityIfChanged(voiceTop, View.GONE);
                MyUtil.setVisibilityIfChanged(noInternetLayout,View.GONE);
            }
            startVoiceRecording();
        } else {
            EasyPermissions.requestPermissions(getActivity(),
                    getString(R.string.need_storage),103,perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        KJLoger.log(logTag, "--onPermissionsGranted--");
    }

    /**
     * Only a permanent denial opens the app-settings dialog with request code 10001; a plain
     * denial just logs.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        KJLoger.log(logTag, "--onPermissionsDenied--");

        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            // 申请失败后的弹窗处理
            new AppSettingsDialog.Builder(getActivity())
                    .setTitle("权限已经被您拒绝")
                    .setRationale("请打开app设置界面开启相关权限")
                    .setRequestCode(10001)
                    .build()
                    .show();
        }
    }

    public final void showHint(String msg) {
    }

    /**
     * Shown by onFinish while waiting for the last result; onRecognizeFinished and resetVoiceState
     * dismiss it.
     */
    public final void showRecognizingDialog() {
        showDialogCoustom("识别中...");
    }

    public RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // After the button is released, the next volume callback ends speech directly, setting
            // voiceCancelled and hiding voiceView, and skips the level update.
            if (voiceFinished) {
                onEndOfSpeech();
                return;
            }

            Log.d(logTag, "返回音频数据：" + volume);
            int level;
            // Buckets the volume into levels 1 to 7: 25–30 → 7, 20–24 → 6, 16–19 → 5, 12–15 → 4,
            // 8–11 → 3, 4–7 → 2, anything else (0–3 or above 30) → 1; e.g. 17 gives level 5.
            switch (volume) {
                case 30:
                case 29:
                case 28:
                case 27:
                case 26:
                case 25:
                    level = 7;
                    break;
                case 24: 
                case 23: 
                case 22:
                case 21:
                case 20:
                    level = 6;
                    break;
                case 19:
                case 18:
                case 17:
                case 16:
                    level = 5;
                    break;
                case 15:
                case 14:
                case 13:
                case 12:
                    level = 4;
                    break;
                case 11:
                case 10:
                case 9:
                case 8:
                    level = 3;
                    break;
                case 7:
                case 6:
                case 5:
                case 4:
                    level = 2;
                    break;
                default:
                    level = 1;
            }
            Log.d(logTag, "level：" + level);
            voiceView.setVoiceLevel(level);
        }

        // Each partial result is parsed as it comes; only the one flagged isLast tries to finish
        // the session.
        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            KJLoger.log(logTag, "onResult");
            KJLoger.log(logTag, result.getResultString());

            if (isTranslate) {
                showTranslateResult(result);
            } else {
                parseVoiceResult(result);
            }

            KJLoger.log(logTag, "isLast = " + isLast);
            if (isLast) {
                onRecognizeFinished();
            }
        }
        
        // Acts only once the button has been released. Non-empty text is shown and posted as
        // message 1 with a 1000 ms delay; empty text shows the no-result hint, which hides itself
        // after 3 seconds.
        private void onRecognizeFinished() {
            if (!voiceFinished) { return; }
            dismissCoustomDialog();
            String text = buildResultText();
            if (!TextUtils.isEmpty(text)) {
                searchWords.setText(text);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = text;
                handler.sendMessageDelayed(message, 1000);
                setNoResultVisible(View.GONE);
            } else {
                searchWords.setText(R.string.no_voice_recognize);
                setNoResultVisible(View.VISIBLE);
            }
        }

        // Resets the voice state first, which also drops collected text. With translation on,
        // 14002 gets a translation hint. Code 10118 shows the voice panel and splits by elapsed
        // time: an error 600 ms after start gives the too-short text that message 3 hides a second
        // later, while 1500 ms gives the no-result hint. Other codes go to showHint.
        @Override
        public void onError(SpeechError error) {
            KJLoger.log(logTag,
                    "onError：" + error.getErrorCode() + "  " + error.getErrorDescription());
            voiceView.hide();
            resetVoiceState();
            if (isTranslate && error.getErrorCode() == 14002) {
                showHint(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                if (error.getErrorCode() == 10118) {
                    MyUtil.setVisibilityIfChanged(voiceTop, View.VISIBLE);
                    long subTime = Math.abs(voiceStartTime - System.currentTimeMillis());
                    KJLoger.log(logTag, "subTime = " + subTime);
                    if (subTime < 1000) {
                        MyUtil.setTextIfNotEmpty(searchWords, "说话时间太短", true);
                        handler.sendEmptyMessageDelayed(3, 1000);
                    } else {
                        searchWords.setText(R.string.no_voice_recognize);
                        setNoResultVisible(View.VISIBLE);
                    }
                } else {
                    showHint(error.getPlainDescription(false));
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        // Speech detected: the voice overlay is shown.
        @Override
        public void onBeginOfSpeech() {
            KJLoger.log(logTag, "onBeginOfSpeech");
            showHint("开始说话");
            voiceView.show();
        }

        // Also called from onVolumeChanged after release, so voiceCancelled can be set either by
        // the recognizer or by the button path.
        @Override
        public void onEndOfSpeech() {
            voiceCancelled = true;
            voiceView.hide();
            KJLoger.log(logTag, "onEndOfSpeech");
            showHint("结束说话");
        }
    };

    /**
     * Needs both dst and src in the result JSON; it writes nothing into speechResults, so
     * buildResultText stays empty for translated results.
     */
    public final void showTranslateResult(RecognizerResult result) {
        String dstResult = ResultParser.parseField(result.getResultString(), "dst");
        String srcResult = ResultParser.parseField(result.getResultString(), "src");
        if (!TextUtils.isEmpty(dstResult) && !TextUtils.isEmpty(srcResult)) {
            searchWords.setText("原始语言:\n" + srcResult + "\n目标语言:\n" + dstResult);
        } else {
            showHint("解析结果失败，请确认是否已开通翻译功能。");
        }

    }

    /**
     * Clearing PARAMS first drops settings from any earlier session. The JSON result type is what
     * parseVoiceResult reads sn from; punctuation is off, and each session's audio goes as wav to
     * the recorder button's current file path.
     */
    public void setRecognizerParams() {
        // 清空参数
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // 设置语言
        speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

        // 设置语言区域
        speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "400000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "400000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        speechRecognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        String currentFilePath = recorderButton.getCurrentFilePath();
        Log.d(logTag, "  currentFilePath=" + currentFilePath);
        speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, currentFilePath);
    }

    /**
     * Runs for the views bound with click = true and, through initData, for the text field.
     * Tapping the field or its parent opens the history panel over the results and shows the clear
     * icon if there is text.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.search_cancle:
                MyUtil.toggleKeyboard(searchEditText, context, true);
                finish();
                break;
            case R.id.delete_parentId: // 删除历史纪录
                clearHistory();
                break;
            case R.id.setch_et_id:
            case R.id.search_parenlayId:
                KJLoger.log(logTag, "editText点击了");
                if (historyAllLayout.getVisibility() != View.VISIBLE) {
                    historyAllLayout.setVisibility(View.VISIBLE); // 点击显示历史纪录
                    KJLoger.log(logTag, " 显示布局2");
                }
                if (allFragmentLayout.getVisibility() != View.GONE) {
                    allFragmentLayout.setVisibility(View.GONE);
                }

                if (searchEditText.length() > 0) {
                    MyUtil.setVisibilityIfChanged(deleteImg, View.VISIBLE);
                }
                searchEditText.requestFocus();
                break;
            case R.id.serch_deleteImgId: // 删除编辑框内容
                searchEditText.setText("");
                break;
            case R.id.serch_imgId: // 点击按钮搜索
                // The search button ignores an empty field silently, unlike Enter, which toasts;
                // whitespace passes here and searchText then toasts.
                keyword = searchEditText.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    searchText(keyword, true);
                }
                break;
        }
    }
    

    /**
     * Bound through the kjframe BindView annotation; those with click = true are exactly the ids
     * widgetClick handles besides the text field.
     */
    @BindView(id = R.id.content_viewPagerId) public ViewPager viewPager;
    @BindView(id = R.id.bottom_btn_layId) public View bottomBtnLayout;
    @BindView(id = R.id.type_tablayoutId) public TabLayout typeTabLayout;
    @BindView(id = R.id.view_parent) public View viewParent;
    @BindView(id = R.id.search_parenlayId,click = true) public View searchParentLayout; // 点击事件和搜索框一体
    @BindView(id = R.id.linearLayout) public View linearLayout;
    @BindView(id = R.id.search_cancle,click = true) public TextView searchCancel; // 搜索取消
    @BindView(id = R.id.delete_parentId,click = true) public View deleteParent; // 删除历史纪录
    @BindView(id = R.id.serch_imgId,click = true) public ImageView searchImg; // 搜索按钮
    @BindView(id = R.id.serch_deleteImgId,click = true) public ImageView deleteImg; // 清空输入框
    @BindView(id = R.id.histoty_parentId) public View historyParent;
    @BindView(id = R.id.search_history_flowLayId) public FlowLayout historyFlowLayout;
    @BindView(id = R.id.search_hot_search_flowLayId) public FlowLayout hotSearchFlowLayout;
    @BindView(id = R.id.voice_view) public VoiceView voiceView;
    @BindView(id = R.id.history_layId) public View historyLayout; // 搜索历史部分的视图
    @BindView(id = R.id.voice_top) public View voiceTop;
    @BindView(id = R.id.history_allLayId) public View historyAllLayout;
    @BindView(id = R.id.search_words) public TextView searchWords; // 搜索语音结果
    @BindView(id = R.id.no_intenet_layId) public View noInternetLayout;
    @BindView(id = R.id.id_recorder_button) public AudioRecorderButton recorderButton; // 语音输入控件
    @BindView(id = R.id.no_search_result) public View noSearchResult;
    @BindView(id = R.id.actsearch_allFragmentId) public LinearLayout allFragmentLayout;

    /**
     * Forwards results to EasyPermissions so onPermissionsGranted and onPermissionsDenied run. For
     * request code 111, any non-zero grant entry (a denial, since granted is 0) shows a permission
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == 111 && !MyUtil.allZero(grantResults)) {
            MyUtil.showPermissionDialog(this, MyUtil.getPermissionHint(427));
        }
    }

    public final void setupLayoutListeners() {
        /** 隐藏键盘 */
        viewParent.setOnClickListener(new View.OnClickListener() {
            // Taps on the background, the history panel or linearLayout all go through this
            // listener to hide the keyboard.
            @Override
            public void onClick(View v) {
                KJLoger.log(logTag, "view_parent click");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        /** 隐藏键盘 */
        historyAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewParent.performClick();
            }
        });

        /** 隐藏键盘 */
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewParent.performClick();
            }
        });

        // 根据软键盘是否弹出显示或隐藏底部按钮
        final View decorView = getWindow().getDecorView();
        // The keyboard counts as open when the visible frame's bottom sits more than a quarter of
        // the root height above the root's bottom; e.g. root 2000 px, r.bottom 1200 gives a gap of
        // 800 > 500, so the bottom buttons show, while r.bottom 1900 gives 100 and hides them.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        int heightD = decorView.getRootView().getHeight() - r.bottom;
                        if (heightD > decorView.getRootView().getHeight() / 4) {
                            KJLoger.log(logTag, "show------------" + r.bottom + "----"
                                    + decorView.getRootView().getHeight());
                            MyUtil.setVisibilityIfChanged(bottomBtnLayout,View.VISIBLE);
                        } else {
                            KJLoger.log(logTag, "hind------------" + r.bottom + "----"
                                    + decorView.getRootView().getHeight());
                            MyUtil.setVisibilityIfChanged(bottomBtnLayout,View.GONE);
                        }
                    }

                });
    }

    /**
     * Builds nine tabs, nine fragments in the same order, and the pager; the tab matching fromType
     * is selected as it is added, and the law and case tabs are never preselected.
     */
    public final void addTabTitle() {
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_all), fromType == 0);
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_book), fromType == 7);
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_speceil_column), fromType == 3);
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_law));
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_case));
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_papers), fromType == 8);
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_info), fromType == 4);
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_series), fromType == 6);
        typeTabLayout.addTab(typeTabLayout.newTab().setText(R.string.name_master_plate), fromType == 9);

        allResultFragment = new SearchAllFragment(-1);
        resultFragment = new BookSearchFragment(7);
        // The papers fragment uses 117 as its own type, while the tab side and
        // dispatchFragmentAction refer to this page as 8; dispatch goes through
        // MyUtil.normalizeSearchType to bridge the two.
        secondResultFragment = new BookSearchFragment(117);
        lawFragment = new LawSearchFragment(1);
        caseFragment = new CaseSearchFragment(2);
        searchInfoFragment = new FgtSearchlInfo(4);
        bookFragment = new SearchColumnFragment(3);
        collectsFragment = new SearchCollectsFragment(6);
        masterFragment = new BookSearchFragment(9);

        // Arguments carry each page's type and fromType through createArgs.
        allResultFragment.setArguments(createArgs(-1));
        resultFragment.setArguments(createArgs(7));
        secondResultFragment.setArguments(createArgs(117));
        lawFragment.setArguments(createArgs(1));
        searchInfoFragment.setArguments(createArgs(4));
        bookFragment.setArguments(createArgs(3));
        collectsFragment.setArguments(createArgs(6));
        masterFragment.setArguments(createArgs(217));

        // This order must match the tab order above, since a tab's position is used directly as
        // the pager index.
        fragments.add(allResultFragment);
        fragments.add(resultFragment);
        fragments.add(bookFragment);
        fragments.add(lawFragment);
        fragments.add(caseFragment);
        fragments.add(secondResultFragment);
        fragments.add(searchInfoFragment);
        fragments.add(collectsFragment);
        fragments.add(masterFragment);

        for (int i = 0; i < typeTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = typeTabLayout.getTabAt(i);
            if (tab != null) {
                View view = createTabView(tab);
                tab.setCustomView(view);
            }
        }
        // The selected tab is styled by hand because the tab listener is added later and never
        // sees the initial selection.
        TabLayout.Tab tab = typeTabLayout.getTabAt(typeTabLayout.getSelectedTabPosition());
        styleTab(tab, true);

        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(),
                new ArrayList<Fragment>(fragments));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(typeTabLayout));
        // An offscreen limit equal to the page count keeps all nine pages retained, so each keeps
        // its results while the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Tab taps move the pager, and pager swipes move the tabs through the listener above,
        // keeping both on the same index.
        typeTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                styleTab(tab, true);
                int tabPosition = tab.getPosition();
                viewPager.setCurrentItem(tabPosition, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                styleTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // fromType maps to a page index, e.g. 8 → page 5 (papers), 9 → page 8; any unlisted value,
        // such as 1 or 2, stays on page 0.
        if (fromType != 0) {
            int pos;
            switch (fromType) {
                case 7:
                    pos = 1;
                    break;
                case 3:
                    pos = 2;
                    break;
                case 8:
                    pos = 5;
                    break;
                case 4:
                    pos = 6;
                    break;
                case 6:
                     pos = 7;
                    break;
                case 9:
                    pos = 8;
                    break;
                default:
                    pos=0;
                    break;
            }
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * Shows the keyboard on the first resume only; initWidget also clears isFirstLoad, so
     * whichever of the two runs first does this.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isFirstLoad){
            isFirstLoad = false;
            if (fromFirstSearch) {
                MyUtil.toggleKeyboard(searchEditText, context, true);
            } else {
                MyUtil.toggleSoftInputDelayed(true, searchEditText);
            }
        }
    }

    /**
     * Hands the base class's resultMap and the current keyword to the combined page once all
     * categories have loaded.
     */
    @Override
    public void onAllLoaded() {
        super.onAllLoaded();
        if (allResultFragment != null) {
            allResultFragment.setSearchResults(this.resultMap, keyword);
        }
    }
    
    /**
     * ResultParser extracts the text and the sn key comes from the same JSON; optString gives ""
     * when sn is absent, while a parse failure leaves sn null. In either case all such results
     * share one key, each overwriting the last.
     */
    public final void parseVoiceResult(RecognizerResult result) {
        String text = ResultParser.parseText(result.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(result.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        speechResults.put(sn, text);
    }

    /**
     * Reads the intent extras, looks up the text field and top line by id when they weren't bound,
     * then builds tabs, loads history and creates the recognizer; the tracker gets mainFrom when
     * it is positive, else fromType.
     */
    @Override
    public void initData() {
        super.initData();
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            isFromDetail = intent.getBooleanExtra("isFromDetai", false);
            fromType = intent.getIntExtra("from", 0);
            keyword = intent.getStringExtra("word");
            fromFirstSearch = intent.getBooleanExtra("fromFirstSearch", false);
            KJLoger.log(logTag, "from = " + fromType);
        }
        if (searchEditText == null) {
            Listen2PasteEditText editText = (Listen2PasteEditText) findViewById(R.id.setch_et_id);
            searchEditText = editText;
            if (editText != null) {
                // The text field is routed to widgetClick here, so tapping it opens the history
                // panel.
                editText.setOnClickListener(this::widgetClick);
            }
        }
        if (topLineView == null) {
            topLineView = findViewById(R.id.topLineId);
        }
        addTabTitle();
        loadHistory();
        initSpeech();
        int mainFrom = intent.getIntExtra("mainFrom", 0);
        SaEventTracker.trackSearchTextboxClick(mainFrom <= 0 ? fromType : mainFrom);
    }

    /**
     * The text watcher, key and focus listeners are attached before the intent keyword is
     * searched, so that search clears and fills pages exactly as a typed one does.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        loadingDialog = new MyAlertDialog(this, R.style.my_dialog);
        searchEditText.setHint("请输入您要搜索的内容");
        if (!fromFirstSearch) {
            searchEditText.setFocusable(true);
        }
        searchCancel.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not density-scaled.
        params.setMargins(18, 10, 18, 10);
        searchImg.setLayoutParams(params);
        if (!isFromDetail && historyAllLayout.getVisibility() == View.GONE) {
            KJLoger.log(logTag, " 显示布局1");
            historyAllLayout.setVisibility(View.VISIBLE);
        }
        deleteImg.setVisibility(View.GONE);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the trimmed length, so spaces alone keep it hidden.
                if (s.toString().trim().length() > 0) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                }
                KJLoger.log(logTag, "s=" + s);
                notifyFragmentsRefresh();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(logTag, "onFocusChange:" + hasFocus);
                if (hasFocus) {
                    // Gaining focus performs a click, which reaches widgetClick and opens the
                    // history panel.
                    searchEditText.performClick();
                }
            }
        });
        searchEditText.setOnKeyListener(keyListener);
        if (fromFirstSearch) {
            MyUtil.toggleKeyboard(searchEditText, context, true);
        } else {
            MyUtil.toggleSoftInputDelayed(true, searchEditText);
        }
        historyFlowLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                keyword = item.getName();
                searchText(keyword, true);
            }
        });
        hotSearchFlowLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                keyword = item.getName();
                searchText(keyword, true);
            }
        });
        if (isFirstLoad) {
            if (!fromFirstSearch) {
                MyUtil.toggleKeyboard(searchEditText, context, false);
            }
            isFirstLoad = false;
        }
        // A keyword passed in from the home search runs at once and is saved to history.
        if (fromFirstSearch && !TextUtils.isEmpty(keyword)) {
            KJLoger.log(logTag, "从首页进入搜索：" + keyword);
            searchText(keyword, true);
        }
        setupLayoutListeners();
        fetchAllInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and cancels any running session and drops the recognizer reference.
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer = null;
        }
    }

    /**
     * After a VIP change the combined results are fetched again, so their prices and free marks
     * follow the new state.
     */
    public final void refreshVipViews() {
        // Runs only once a keyword exists, and always reruns the combined search through
        // stopSearch, whatever page is visible.
        if (!TextUtils.isEmpty(keyword)) {
            stopSearch();
        }
    }

}
