/*
 * Runs a search screen that takes a keyword from the edit box, the history, hot-word or
 * related-word tags, or speech, and shows results by category in a tab bar over a ViewPager of
 * search fragments. initData builds the category fragments and the pager, then loads history and
 * sets up the speech recognizer; initWidget wires the edit box and the tag lists. startSearch cuts
 * the keyword to 50 characters, saves it to history and calls the inherited startSearchRequest,
 * and onAllLoaded rebuilds tabs and pages from resultMap. Spoken text collects in
 * recognizedResults and reaches startSearch through handler once the last result arrives.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.booksearch.BaseSearchFragment;
import app.booksearch.BookSearchFragment;
import app.booksearch.CaseSearchFragment;
import app.booksearch.LawSearchFragment;
import app.booksearch.SearchAllFragment;
import app.booksearch.SearchCollectsFragment;
import app.booksearch.SearchColumnFragment;

import callback.HttpCallback;
import listener.VoiceDialogListener;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import app.util2.ResultParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.BaseSearchBean;
import zenmemex.phonelawyer.customviews.AudioRecorderButton;
import zenmemex.phonelawyer.customviews.FlowLayout;
import zenmemex.phonelawyer.customviews.Listen2PasteEditText;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.customviews.VoiceView;
import zenmemex.phonelawyer.fragments.search.FgtSearchlInfo;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can forward
 * system results to EasyPermissions, which then calls onPermissionsGranted or onPermissionsDenied
 * here.
 */
public class ActSearchNew extends ActSearchBase implements EasyPermissions.PermissionCallbacks {
    /**
     * Category codes passed to the search fragments; in this file TAB_TYPE_7 is the book type,
     * TAB_TYPE_1 law, TAB_TYPE_2 case, TAB_TYPE_3 special column, TAB_TYPE_4 info and TAB_TYPE_6
     * series.
     */
    public static final int TAB_TYPE_0=0,TAB_TYPE_1=1,TAB_TYPE_2=2,TAB_TYPE_3=3,TAB_TYPE_4=4,TAB_TYPE_5=5,TAB_TYPE_6=6,TAB_TYPE_7=7;
    public static final int MODE_1=1,MODE_2=2,MODE_3=3,MODE_4=4;

    @BindView(id = R.id.content_viewPagerId)
    public ViewPager contentPager;
    @BindView(id = R.id.type_tablayoutId)
    public TabLayout tl_type;
    /**
     * Views bound with click = true are exactly the ids handled in widgetClick's switch, so a new
     * clickable view needs both the flag and a case there.
     */
    @BindView(id = R.id.setch_et_id,click = true)
    public Listen2PasteEditText editText;
    @BindView(id= R.id.search_words)
    public TextView textWords;
    @BindView(id = R.id.search_parenlayId,click = true)
    public View editParentLay;
    @BindView(id= R.id.no_search_result )
    public View noResultView;
    @BindView(id=R.id.topLineId)
    public View fakeView;
    @BindView(id=R.id.voice_top )
    public View voiceTopView;
    @BindView(id = R.id.search_cancle,click = true)
    public TextView cancleTextView;
    @BindView(id=R.id.no_intenet_layId)
    public View noNetLay;
    @BindView(id = R.id.serch_deleteImgId,click = true)
    public ImageView deleteImg;
    /**
     * Created in initRecognizer and set to null in onDestroy; startVoiceRecognition and
     * setRecognizerParams both return early when it is null.
     */
    public SpeechRecognizer sRecognizer;

    @BindView(id = R.id.delete_parentId,click = true)
    public View deleteParentLay;
    @BindView(id = R.id.bottom_btn_layId)
    public View bottomLay;

    @BindView(id = R.id.serch_imgId,click = true)
    public ImageView serchImg;
    /**
     * Both initWidget and onResume check this flag and clear it, so the initial keyboard handling
     * runs only in whichever of them sees it true first.
     */
    public boolean firstResume=true;
    /**
     * Set true by the recorder's onFinish after listening stops and cleared by resetVoiceViews;
     * handleRecognizeEnd starts a search only while it is true, and onVolumeChanged treats any
     * later volume callback as end of speech.
     */
    public boolean listening;
    /**
     * Holds the code returned by startListening; anything other than ErrorCode.SUCCESS means
     * recording did not begin.
     */
    public int voiceRecognizeCode=0;
    /**
     * Set by onEndOfSpeech; when the recorder finishes with no collected text, it selects between
     * showing the no-recognition text (true) and the recognizing dialog (false).
     */
    public boolean voiceFinished;

    @BindView(id = R.id.id_recorder_button)
    public AudioRecorderButton mAudioRecorderButton;

    @BindView(id=R.id.voice_view)
    public VoiceView voiceView;

    @BindView(id = R.id.actsearch_allFragmentId)
    public LinearLayout allLinLay;
    /**
     * Pager pages in display order; each entry is cast to BaseSearchFragment elsewhere, so only
     * such fragments may be added. addTabTitle fills it with nine fragments and loadSearchResults
     * clears and rebuilds it from the result categories.
     */
    public List<Fragment>fragments=new ArrayList<>();

    @BindView(id=R.id.view_parent)
    public View parentView;
    @BindView(id= R.id.linearLayout)
    public View linearlayView;

    public String tag = "--ActSearchNew--";
    public Context context;

    public SearchAllFragment allFragment;
    /**
     * The three BookSearchFragment instances differ only by the type given at construction in
     * getOrCreateFragment: 7 for books, 117 for papers and 217 for the master plate.
     */
    public BookSearchFragment bookFragment,papersFragment,masterPlateFragment;//图书，期刊杂志，母版
    public LawSearchFragment lawFragment;
    public CaseSearchFragment caseFragment;
    public FgtSearchlInfo infoFragment;//信息
    public SearchColumnFragment specialFragment;//特色栏目
    public SearchCollectsFragment seriesFragment;//丛书
    /**
     * Created in addTabTitle and replaced by a new adapter each time loadSearchResults rebuilds
     * the pages.
     */
    public CatalogAdapter fragmentAdapter;


    //是否来自文章详情
    public boolean isFromDetail;
    public  MyAlertDialog myAlertDialog;

    public boolean mTranslateEnable;
    public  Toast mToast;
    /**
     * Set by initListener from the recognizer's init code; the recorder's onFinish stops right
     * after stopListening when it is false, so no recognizing dialog or text is shown.
     */
    public boolean initSuccess;

    @BindView(id=R.id.search_history_flowLayId)
    public FlowLayout flowLayout;
    @BindView(id=R.id.histoty_parentId)
    public View historyLay;
    @BindView(id=R.id.search_hot_search_LayId)
    public View hotSearchParentLay;
    @BindView(id=R.id.search_hot_search_flowLayId)
    public FlowLayout flowLayTypes;
    @BindView(id= R.id.feed_back,click = true)
    public View feedBack;
    @BindView(id= R.id.relative_search_flowlayout)
    public FlowLayout relativeSearchLay;//相关检索
    @BindView(id= R.id.relative_title)
    public View relative_title;//相关检索
    @BindView(id=R.id.history_layId)
    public View searchHostoryLay;
    @BindView(id=R.id.history_allLayId)
    public View allSearchLinLay;
    @BindView(id=R.id.search_no_result_lay)
    public View noResultLay;
    @BindView(id=R.id.search_no_result_lay_parent)
    public View noResultParentLay;

    /**
     * Comes from the "fromFirstSearch" extra; when true and a keyword was passed, initWidget
     * starts the search at once, and the edit box keeps its default focusability.
     */
    public boolean isFromFirstSearch;
    public boolean shouldRefresh=true;
    /**
     * Mirror of the rows read from the local database for the current user, rebuilt in place by
     * refreshHistory.
     */
    public List<History> historyList = new ArrayList<>();
    /**
     * The "from" extra; it selects the initial tab and page in addTabTitle, goes into every
     * fragment's arguments under "from", and is the fallback tracking source.
     */
    public int fromType;


    /**
     * Reads the launch extras first because addTabTitle and initSearchHistory depend on fromType
     * and keyword; addTabTitle then builds tabs and pages, initSearchHistory fills the tag lists
     * and initRecognizer creates the speech recognizer.
     */
    @Override
    public void initData() {
        super.initData();
        this.context=this;
        Intent i = getIntent();
        if (i != null) {
            // The extra key is "isFromDetai"; when true, initWidget does not force the history and
            // hot-word panel visible.
            isFromDetail = i.getBooleanExtra("isFromDetai", false);
            fromType = i.getIntExtra("from", 0);
            KJLoger.log(tag,"  from = "+fromType);
            keyword=i.getStringExtra("word");
            isFromFirstSearch=i.getBooleanExtra("fromFirstSearch",false);

        }

        addTabTitle();
        initSearchHistory();
        initRecognizer();
        int mainFrom=i.getIntExtra("mainFrom",0);
        // A positive mainFrom wins over fromType; for example mainFrom 0 with fromType 7 tracks 7,
        // while mainFrom 2 tracks 2.
        SaEventTracker.trackSearchTextboxClick(mainFrom<=0?fromType:mainFrom);
    }

    /**
     * Sets up the edit box, tag lists and listeners, then may run the first search when launched
     * with a keyword, and finally calls the inherited fetchAllInfo.
     */
    @Override
    public void initWidget() {
        super.initWidget();

        myAlertDialog=new MyAlertDialog(this, R.style.my_dialog);
        editText.setHint("请输入您要搜索的内容");
        if (!isFromFirstSearch) editText.setFocusable(true);
        cancleTextView.setVisibility(View.VISIBLE);

        // Starts in the suggestion state: history and hot words shown, results and no-result
        // layouts hidden.
        switchPanelVisibility(true,false);

        // Android layout margins are in pixels, so the search icon gets 18 px left and right and
        // 10 px top and bottom whatever the screen density.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(18,10,18,10);
        serchImg.setLayoutParams(params);

        if (!isFromDetail && allSearchLinLay.getVisibility()==View.GONE) {
            KJLoger.log(tag, " 显示布局1");
            allSearchLinLay.setVisibility(View.VISIBLE);
        }


        deleteImg.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the delete icon only for text that is non-blank after trimming, so "  " hides
            // it, and clears every fragment's results on each edit so old results never sit under
            // a changed keyword.
            @Override
            public void afterTextChanged(Editable s) {
             if (s.toString().trim().length()>0){
                 deleteImg.setVisibility(View.VISIBLE);
             }else{
                 deleteImg.setVisibility(View.GONE);
             }
                KJLoger.log(tag,"s="+s);
                clearFragmentResults();
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Calling performClick on focus gain makes the focus path run the same widgetClick
            // branch as a tap: suggestion panel shown and delete icon restored.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(tag,"onFocusChange:"+hasFocus);
                if (hasFocus) {
                    editText.performClick();
                }
            }
        });

        editText.setOnKeyListener(keyListener);
        if (isFromFirstSearch) MyUtil.toggleKeyboard(editText,context,true);
        else MyUtil.toggleSoftInputDelayed(true,editText);


        // History, hot-word and related-search tags all take the same path: the tag's name becomes
        // keyword and startSearch runs with history saving on.
        flowLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem entity) {
                keyword = entity.getName();
                startSearch(keyword,true);

            }
        });

        // 设置热词点击回调
        flowLayTypes.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem entity) {
                keyword = entity.getName();
                startSearch(keyword,true);

            }
        });

        //相关检索点击事件回调
        relativeSearchLay.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem entity) {
                keyword = entity.getName();
                startSearch(keyword,true);
            }
        });


        if (firstResume) {
            if (!isFromFirstSearch) {
                MyUtil.toggleKeyboard(editText, context, false);
            }
            firstResume = false;
        }

        // Launched from the first search screen with a keyword, the search runs immediately
        // without the user pressing search.
        if (isFromFirstSearch&& !TextUtils.isEmpty(keyword)){
            KJLoger.log(tag,"从首页进入搜索："+keyword);
            startSearch(keyword,true);
        }

        initListeners();
        fetchAllInfo();
    }

    /**
     * Asks each page's fragment to drop its results; called on every edit of the search text.
     */
    public final void clearFragmentResults() {
        for (int i = 0; i < fragments.size(); i++) {
            ((BaseSearchFragment) fragments.get(i)).clearResults();
        }
    }

    /**
     * Moves the pager back to the first page and marks the category fragments pending before the
     * new request's results arrive.
     */
    @Override
    public void onSearchStart() {
        if (contentPager!=null) {
            contentPager.setCurrentItem(0,true);
            if (bookFragment!=null) {
            bookFragment.setPending(true);
            papersFragment.setPending(true);
            infoFragment.setPending(true);
            if(specialFragment!=null)specialFragment.setPending(true);
            seriesFragment.setPending(true);
            masterPlateFragment.setPending(true);
            }
        }
    }

    /**
     * Runs after the base class's own handling, then rebuilds tabs and pages from the new
     * resultMap.
     */
    @Override
    public void onAllLoaded() {
        super.onAllLoaded();
        //tabLayout刷新展示
        loadSearchResults();
    }

    /**
     * Hot words are shown first, independent of history; the local history list is then refreshed
     * either straight away or after the server history load reports success.
     */
    public final void initSearchHistory() {

        showHotTypes(flowLayTypes);

        // Read from the "UserInfo" preference file; this class only reads the flag and never
        // writes it.
        boolean hasGetHistory=PreferenceHelper.readBoolean(this,"UserInfo","hasGetHistory");

        // Server history is fetched only while logged in and only if it has not been fetched
        // before; the local list is refreshed after the sync succeeds.
        if (AppConstants.loggedIn&& !hasGetHistory){
            HttpUtil.loadHistory(this, false, new HttpCallback() {
                @Override
                public void onSuccess(boolean b) {
                    super.onSuccess(b);
                    KJLoger.log(tag,"请求刷新历史纪录");
                    refreshHistory();
                }
            });

        }else refreshHistory();


    }

    /**
     * Clears the local table first, then calls loadHistory with true and no callback, then rereads
     * the now empty table so the history section hides at once without waiting for the server.
     */
    public void clearSearchHistory(){
        //清除本地数据库记录
        DbManager manager = DbManager.getInstance();
        LocalDbHelper.clearSearchHistory(manager.getWritableDatabase());

        //发送服务器请求
        HttpUtil.loadHistory(this,true,null);


        //数据库重新刷新
        refreshHistory();

    }
    /**
     * Stores the trimmed word under the current user id and rereads the table so the new entry
     * appears in the tag list immediately.
     */
    public final void saveSearchHistory(String word) {
        //保存搜索历史
        DbManager manager = DbManager.getInstance();
        LocalDbHelper.insertSearchHistory(manager.getWritableDatabase(), AppConstants.currentUserId, word.trim());
        refreshHistory();
    }

    //刷新历史纪录
    public final void refreshHistory() {
        DbManager manager=DbManager.getInstance();

        List<History> fromDb = LocalDbHelper.listSearchHistory(manager.getWritableDatabase(), AppConstants.currentUserId);
        if (fromDb.size()!=0){
            KJLoger.log(tag,"历史纪录不为空");
            searchHostoryLay.setVisibility(View.VISIBLE);
        }
        else searchHostoryLay.setVisibility(View.GONE);

        // The shared list is cleared and refilled in place rather than replaced, so anything
        // holding historyList sees the new rows.
        historyList.clear();
        if (fromDb.size()>0){
            historyList.addAll(fromDb);
        }

        if (historyList.size()>0){
            KJLoger.log(tag,"historyList>0");
            updateHistoryView(historyList);
        }else {
            KJLoger.log(tag,"historyList==0");
            if (historyLay.getVisibility()!=View.GONE) historyLay.setVisibility(View.GONE);
        }

    }

    /**
     * The history block is shown only if showHistory produced child views; a non-empty list that
     * yields no tags still hides it.
     */
    public final void updateHistoryView(List<History> list) {
        //刷新标签
        flowLayout.clearItems();
        showHistory(flowLayout, list);

        if (flowLayout.getChildCount() == 0) {
            if (historyLay.getVisibility()==View.VISIBLE) historyLay.setVisibility(View.GONE);
        } else {
            if (historyLay.getVisibility()==View.GONE)historyLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据type决定展示在哪个碎片中
     */
    public final void dispatchSearchByType(int type) {
        switch (type) {
            case -1:// 全部
                if (allFragment != null) allFragment.setSearchResults(resultMap,keyword);
                break;
            case TAB_TYPE_7://图书
                if (bookFragment != null) bookFragment.searchBooks(keyword,7);
                break;
            case 8:
            case 117://杂志
                if (papersFragment != null) papersFragment.searchBooks(keyword,117);
                break;
            case TAB_TYPE_1://法律
                if (lawFragment != null) lawFragment.search(keyword,false);
                break;
            case TAB_TYPE_2://案例
                if (caseFragment != null) caseFragment.startSearch(keyword,false);
                break;

            case 9://母版
            case 217://母版

                if (masterPlateFragment != null) masterPlateFragment.searchBooks(keyword, 9);
                break;
            case TAB_TYPE_4:
                if (infoFragment != null) infoFragment.resetAndLoad(keyword, 4);
                break;
            case TAB_TYPE_3:
                if (specialFragment != null) specialFragment.search(keyword, 3);
                break;

            case TAB_TYPE_6:
                if (seriesFragment != null) seriesFragment.search(keyword, 6);
                break;

        }
    }


    /**
     * Taps on the parent, the history panel and the inner layout all end in parentView's click,
     * which hides the soft keyboard for the window.
     */
    public final void initListeners() {
        parentView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KJLoger.log(tag, "view_parent click");
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputmanger != null)
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });



        allSearchLinLay.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                parentView.performClick();
            }
        });

        linearlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentView.performClick();
            }
        });
        // Tracks the keyboard by layout changes: the gap between the root view height and the
        // bottom of the visible frame counts as keyboard when it exceeds a quarter of the height;
        // with a height of 2000, a bottom of 1200 gives 800 > 500 and shows bottomLay, while a
        // bottom of 1900 gives 100 and hides it.
        View root = getWindow().getDecorView();

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);

                int heightDiff = root.getRootView().getHeight() - rect.bottom;
                if (heightDiff > root.getRootView().getHeight() / 4) { // if more than 1/4 of the screen, its probably a keyboard
                    //键盘弹出
                    KJLoger.log(tag,"show------------"+rect.bottom+"----"+root.getRootView().getHeight());
                    MyUtil.setVisibilityIfChanged(bottomLay, View.VISIBLE);
                } else {
                    // 键盘收起
                    KJLoger.log(tag,"hind------------"+rect.bottom+"----"+root.getRootView().getHeight());
                    MyUtil.setVisibilityIfChanged(bottomLay, View.GONE);
                }
            }
        });
    }


    @Override
    public void setRootView() {
        super.setRootView();

        setContentView(R.layout.act_search);
    }

    /**
     * Three states: first argument true shows suggestions; false with success false shows only the
     * no-result layout; false with success true shows only the results. The no-result parent then
     * copies the no-result layout's visibility.
     */
    public final void switchPanelVisibility(boolean shouldShowSearchPanel,boolean suceess) {
        if (shouldShowSearchPanel) {
            MyUtil.setVisibilityIfChanged(allSearchLinLay, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(noResultLay,View.GONE);
            MyUtil.setVisibilityIfChanged(allLinLay,View.GONE);
        } else {
            if(!suceess){
                MyUtil.setVisibilityIfChanged(allLinLay,View.GONE);
                MyUtil.setVisibilityIfChanged(allSearchLinLay, View.GONE);
                MyUtil.setVisibilityIfChanged(noResultLay,View.VISIBLE);
            }else{
                MyUtil.setVisibilityIfChanged(allLinLay,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(allSearchLinLay, View.GONE);
                MyUtil.setVisibilityIfChanged(noResultLay,View.GONE);
            }


        }

        MyUtil.setVisibilityIfChanged(noResultParentLay,noResultLay.getVisibility());
    }


    /**
     * 将听写结果解析到recognizedResults中
     *
     * @param recognizerResult
     */
    public final void collectRecognizedResult(RecognizerResult recognizerResult) {
        String result = ResultParser.parseResult(recognizerResult
                .getResultString());

        //重要点：只从类json  中取sn字段，作为map的key,保证多次运行获取结果时，结果不清空。
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(recognizerResult
                    .getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recognizedResults.put(sn, result);

    }

    /**
     * 展示翻译结果
     *
     * @param result
     */
    public final void showTranslateResult(RecognizerResult result) {
        String trans_result = ResultParser.parseTransResult(result.getResultString(), "dst");
        String src_result = ResultParser.parseTransResult(result.getResultString(), "src");
        if (!TextUtils.isEmpty(trans_result) && !TextUtils.isEmpty(src_result)) {
            textWords.setText("原始语言:\n" + src_result + "\n目标语言:\n" + trans_result);
        } else {
            showMessage("解析结果失败，请确认是否已开通翻译功能。");
        }
    }

    /**
     * Order matters: voiceStartTime is recorded before listening so onError can measure how long
     * the user spoke, and the recognizer parameters are set before startListening.
     */
    public final void startVoiceRecognition() {
        if (sRecognizer == null) {
            MyUtil.showToastOnMain(getActivity(), "tts初始化失败");
            return;
        }

        mAudioRecorderButton.setCanUser(true);
        voiceStartTime = System.currentTimeMillis();
        MyUtil.setVisibilityIfChanged(voiceTopView,View.VISIBLE);
        mAudioRecorderButton.setmReady(true);

        setRecognizerParams();
        voiceRecognizeCode = sRecognizer.startListening(recognizerListener);
        if (voiceRecognizeCode != ErrorCode.SUCCESS) {
            showMessage("听写失败,错误码：" + voiceRecognizeCode);
        } else {
            showMessage(getString(R.string.text_begin));
        }

    }

    /**
     * Clearing PARAMS with null first drops values left from the previous session before the cloud
     * engine, JSON results, Mandarin, no punctuation and WAV output are set again.
     */
    public void setRecognizerParams() {
        //非空判断，防止因空指针使程序崩溃
        if (sRecognizer == null) {
            return;
        }
        sRecognizer.setParameter(SpeechConstant.PARAMS, null);// 清空参数
        // 设置听写引擎
        sRecognizer.setParameter(SpeechConstant.ENGINE_TYPE,
                SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        sRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // 设置语言
        sRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        sRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        sRecognizer.setParameter(SpeechConstant.VAD_BOS,"400000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        sRecognizer.setParameter(SpeechConstant.VAD_EOS, "400000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        sRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");

        // 设置音频保存格式
        sRecognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");

        String currentFilePath=mAudioRecorderButton.getCurrentFilePath();

        Log.d(tag,"  currentFilePath="+currentFilePath);

        // The recognizer writes its audio to the recorder button's current file path, so the
        // recording and the recognition share one file.
        sRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH,currentFilePath);
    }

    /**
     * Joins the values in insertion order. resetVoiceViews clears the map before each new session,
     * so only the current session's text is included.
     */
    public final String joinRecognizedResults() {
        String resultBuffer;
        // Iteration follows insertion order; for example entries "1" → "你好" then "2" → "世界" join
        // to "你好世界".
        StringBuffer sb = new StringBuffer();
        for (String key : recognizedResults.keySet()) {
            sb.append(recognizedResults.get(key));
        }
        resultBuffer =  sb.toString();
        return resultBuffer;
    }


    /**
     * Cuts input to its first 50 characters, so a 60-character keyword keeps characters 0–49, and
     * stores it in keyword even when blank, then rejects null or blank input with a toast.
     */
    public final void startSearch(String keyword, boolean shouldCommitHistory) {

        String content = keyword;
        if(!TextUtils.isEmpty(content)&&content.length()>50){
            content = content.substring(0,50);

        }
        this.keyword = content;
        if (content == null || content.trim().equals("")) {
            MyUtil.showToastOnMain(context, "内容不能为空");
            return;
        }

        // History is saved before the network check, so a keyword typed while offline is still
        // recorded even though no request is sent.
        if (shouldCommitHistory) saveSearchHistory(content);
        editText.setText(content);
        editText.setSelection(editText.length());

        MyUtil.toggleKeyboard(editText,context,true);


        if (!MyUtil.isNetworkAvailable(context)) {
            MyUtil.showToast(context, R.string.no_intnet_tips);
            return;
        }

        // Leaves the suggestion state so the results area can take its place once loading ends.
        if (allSearchLinLay.getVisibility()==View.VISIBLE) {

            KJLoger.log(tag, " 隐藏布局");
            allSearchLinLay.setVisibility(View.GONE);
        }

        MyUtil.setVisibilityIfChanged(deleteImg, View.GONE);

        // The progress dialog is shown before the request starts; startSearchRequest is inherited
        // and leads to the results handled in onAllLoaded.
        showDialog("检索中...", true);
        startSearchRequest();
    }

    /**
     * Maps a page index to one category fragment's search: 0 books as 7, 1 papers as 117, 2 law, 3
     * case, 4 master plate as 9, 5 info as 4, 6 special column as 3, 7 series as 6.
     */
    public final void searchInTabFragment(int position) {
        switch (position) {
            case 0:
                bookFragment.searchBooks(keyword,TAB_TYPE_7);
                break;
            case 1:
                papersFragment.searchBooks(keyword,117);
                break;
            case 2:
                lawFragment.search(keyword,false);
                break;
            case 3:
                caseFragment.startSearch(keyword,false);
                break;
            case 4:
                masterPlateFragment.searchBooks(keyword, 9);
                break;
            case 5:
                infoFragment.resetAndLoad(keyword, TAB_TYPE_4);
                break;
            case 6:
                specialFragment.search(keyword, TAB_TYPE_3);
                break;

            case 7:
                seriesFragment.search(keyword, TAB_TYPE_6);
                break;
        }
    }

    /**
     * Same checks as startSearch, but it searches only the current page's fragment, by that
     * fragment's own type, directly instead of sending the combined request.
     */
    public final void searchAndShowFragments(String keyword, boolean shouldCommitHistory) {

        String content = keyword;
        if(!TextUtils.isEmpty(content)&&content.length()>50){
            content = content.substring(0,50);

        }
        this.keyword = content;
        if (content == null || content.trim().equals("")) {
            MyUtil.showToastOnMain(context, "内容不能为空");
            return;
        }

        if (shouldCommitHistory) saveSearchHistory(content);
        editText.setText(content);
        editText.setSelection(editText.length());

        MyUtil.toggleKeyboard(editText,context,true);

        if (!MyUtil.isNetworkAvailable(context)) {
            MyUtil.showToast(context, R.string.no_intnet_tips);
            return;
        }

        if (allSearchLinLay.getVisibility() == View.VISIBLE) {

            KJLoger.log(tag, " 隐藏布局");
            allSearchLinLay.setVisibility(View.GONE);
        }


        int position = contentPager.getCurrentItem();
        KJLoger.log(tag, " currentItem=" + position);

        // 默认在全文中开启搜索
        if (contentPager == null) {

            searchInTabFragment(0);
        } else {

            // The current page's own fragment type picks the branch in dispatchSearchByType; a
            // page holding papersFragment, for example, reports 117 and runs the papers search.
            dispatchSearchByType(((BaseSearchFragment) fragments.get(contentPager.getCurrentItem())).getType());
        }
        allLinLay.setVisibility(View.VISIBLE);

        MyUtil.setVisibilityIfChanged(deleteImg, View.GONE);
    }

    /**
     * The body is empty, so every status text routed through here is dropped.
     */
    public final void showMessage(String str) {
        // 不显示提示
    }

    /**
     * Looks for the first fragment whose normalized type equals the normalized position and moves
     * the pager to that fragment's index.
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        int count = fragments.size();
        for (int i=0;i<count;i++){
            BaseSearchFragment fgtTemp = (BaseSearchFragment) fragments.get(i);

            if (MyUtil.normalizeSearchType(fgtTemp.getType())
            ==MyUtil.normalizeSearchType(position)){
                if (contentPager!=null) contentPager.setCurrentItem(i,true);
                break;
            }


        }

    }

    /**
     * Stops and cancels any session before dropping the recognizer, and the null lets the guards
     * in startVoiceRecognition and setRecognizerParams skip later calls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sRecognizer != null) {
            sRecognizer.stopListening();
            sRecognizer.cancel();
            sRecognizer = null;
        }
    }

    /**
     * Applies the initial keyboard handling only if initWidget has not already cleared
     * firstResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
            if (isFromFirstSearch) MyUtil.toggleKeyboard(editText, context, true);
            else MyUtil.toggleSoftInputDelayed(true,editText);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied for its
        // own requests.
        EasyPermissions.onRequestPermissionsResult(i,strings,ints,this);
        if (i==111) {

            // Permission results are 0 when granted, so for request 111 a single non-zero entry
            // counts as a refusal and shows the permission dialog.
            boolean success=MyUtil.allZero(ints);
            if (!success){
                MyUtil.showPermissionDialog(this,MyUtil.getPermissionHint(427));
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        KJLoger.log(tag,"--onPermissionsGranted--");
    }

    /**
     * Opens the app settings dialog only when at least one denied permission is permanently
     * denied; otherwise it only logs.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        KJLoger.log(tag,"--onPermissionsDenied--");
        // 检查是否有任何被永久拒绝的权限
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AppSettingsDialog.Builder(getActivity())
                    .setTitle("权限已经被您拒绝")
                    .setRationale("请打开app设置界面开启相关权限")
                    .setRequestCode(10001)
                    .build()
                    .show();
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.serch_imgId:

                // The keyword is taken as typed; an empty box does nothing, and startSearch still
                // rejects text that is only spaces.
                keyword = editText.getText().toString();
                if (!TextUtils.isEmpty(keyword)){
                    startSearch(keyword,true);
                }
                break;
            case R.id.setch_et_id:
            case R.id.search_parenlayId:
                KJLoger.log(tag,"editText点击了");
                switchPanelVisibility(true,false);

                // Reopening the suggestion panel restores the delete icon only if the box holds
                // text.
                if (editText.length()>0) MyUtil.setVisibilityIfChanged(deleteImg,View.VISIBLE);
                editText.requestFocus();
                break;
            case R.id.search_cancle:
                MyUtil.toggleKeyboard(editText,context,true);
                finish();
                break;
            case R.id.serch_deleteImgId:
                // Clearing the text fires the text watcher, which hides the delete icon and clears
                // every fragment's results.
                editText.setText("");
                break;

            case R.id.feed_back:
                startActivityForResult(new Intent(getActivity(), ActFeedback.class).putExtra("fromSearch", true), 401);
                break;
            case R.id.delete_parentId:
                //清空历史记录
                clearSearchHistory();
                break;
        }

    }

    /**
     * Enter sends both a down and an up event; the up is consumed without action and only the down
     * searches, so one press runs one search.
     */
    public View.OnKeyListener keyListener=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean consumed=false;
            switch(keyCode){
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    keyword = editText.getText().toString();
                    // Text with characters rejected by containsIllegalXmlChar only shows a toast;
                    // consumed stays false, so the key falls through to the edit box.
                    if (MyUtil.containsIllegalXmlChar(keyword)){
                        MyUtil.showToastOnMain(context,"检索内容不能包含表情等特殊字符");
                    }else {
                        startSearch(keyword, true);
                        consumed = true;
                    }
                    break;
                default:
                    break;
            }

            return consumed;
        }
    };


    /**
     * Below API 33 the app asks for external storage as well as the microphone; from 33 on only
     * RECORD_AUDIO is requested.
     */
    public void requestPermission(){

        String[] permissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {//TIRAMISU  == 33,SDK<33
            permissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        }else permissions= new String[]{Manifest.permission.RECORD_AUDIO};

        // With permissions granted, an offline device gets the no-network layer and a disabled
        // recorder button instead of a recognition session; online, both layers are hidden and
        // recognition starts.
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            // Already have permission
            if (!MyUtil.isNetworkAvailable(context)){
                MyUtil.setVisibilityIfChanged(voiceTopView,View.VISIBLE);
                MyUtil.setVisibilityIfChanged(noNetLay,View.VISIBLE);
                mAudioRecorderButton.setCanUser(false);
            }else {
                MyUtil.setVisibilityIfChanged(voiceTopView, View.GONE);
                MyUtil.setVisibilityIfChanged(noNetLay, View.GONE);
                startVoiceRecognition();
            }

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.need_storage), 103,permissions);
        }
    }




    /**
     * 重置录音 麦克风 状态 及布局
     */
    public final void resetVoiceViews() {
        listening=false;
        voiceFinished=false;
        recognizedResults.clear();
        textWords.setText("");
        MyUtil.setVisibilityIfChanged(voiceTopView, View.GONE);

        showNoResultView(View.GONE);
        dismissCoustomDialog();
        if (handler.hasMessages(3)) {
            handler.removeMessages(3);
        }
        if (handler.hasMessages(4))
            handler.removeMessages(4);
    }


    // 消息：1 识别完成后搜索，3 隐藏“说话时间太短”提示，4 隐藏无结果提示
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    String finalWord = (String) msg.obj;
                    // An empty final text returns before the reset, leaving the voice views as
                    // they are.
                    if (TextUtils.isEmpty(finalWord)) return;
                    startSearch(finalWord,true);

                    resetVoiceViews();
                    break;

                case 3:
                    MyUtil.setVisibilityIfChanged(voiceTopView,View.GONE);
                    break;
                case 4:
                    showNoResultView(View.GONE);
                    MyUtil.setVisibilityIfChanged(voiceTopView,View.GONE);
                    break;

            }

        }
    };

    /**
     * Making the no-result view visible also schedules message 4 three seconds later, so it shown
     * at time t hides, with the voice overlay, at t + 3000 ms unless resetVoiceViews removes the
     * message first.
     */
    public final void showNoResultView(int visibilty) {

            MyUtil.setVisibilityIfChanged(noResultView, visibilty);


        if (visibilty==View.VISIBLE) handler.sendEmptyMessageDelayed(4,3*1000);
    }


    /**
     * Returns true only when the view is the search edit box and the touch point lies strictly
     * outside its window bounds; with a box at left 20, top 100, 300 wide and 50 high, (150, 120)
     * gives false and (20, 120), on the edge, gives true.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            if (view.getId()== R.id.setch_et_id) {
                int views[] = {0, 0};
                view.getLocationInWindow(views);
                int left = views[0], top = views[1];
                int bottom = top + view.getHeight();
                int right = left + view.getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    // 点击的是输入框区域，保留点击EditText的事件
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }


    public final void initRecognizer() {
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // The speech SDK is initialised before createRecognizer, whose result arrives later
        // through initListener.
        MyUtil.initSpeechSdk(this);

        //创建语音识别对象
        sRecognizer = SpeechRecognizer.createRecognizer(this, initListener);

        KJLoger.log(tag, "mIat =" + sRecognizer);

        mAudioRecorderButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KJLoger.log(tag, "mAudioRecorderButton click");
            }
        });
        // A long press starts a session: state is reset first, then requestPermission either asks
        // for permissions or goes on to startVoiceRecognition.
        mAudioRecorderButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetVoiceViews();
                requestPermission();
                return true;
            }
        });

        mAudioRecorderButton.setDialogListener(new VoiceDialogListener() {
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

        mAudioRecorderButton.setRecorderListener(new AudioRecorderButton.RecorderCallback() {
            @Override
            public void cancel() {
                sRecognizer.cancel();
                MyUtil.setVisibilityIfChanged(voiceTopView,View.GONE);
            }

            // Releasing the button stops listening and sets listening; the search itself starts
            // from handleRecognizeEnd when the last result arrives. With no text collected yet,
            // voiceFinished chooses between the no-recognition text and the recognizing dialog
            // that handleRecognizeEnd later dismisses.
            @Override
            public void onFinish() {
                KJLoger.log(tag, "onFinish");

                voiceView.hide();


                sRecognizer.stopListening();
                listening=true;

                if (!initSuccess) {
                    return;
                }

                String s=joinRecognizedResults();
                if (TextUtils.isEmpty(s)){

                    if (voiceFinished) {

                        dismissCoustomDialog();
                        //直接显示出没有语音对应的识别结果
                        textWords.setText(R.string.no_voice_recognize);

                    }else {
                        //显示“识别中”
                        textWords.setText(R.string.voice_recognizing);
                        showRecognizingDialog();

                    }

                }


            }
        });

        //隐藏语音识别弹窗
        voiceTopView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                MyUtil.setVisibilityIfChanged(voiceTopView,View.GONE);
            }
        });
    }


    public long voiceStartTime;

    /**
     * A LinkedHashMap keeps insertion order, which joinRecognizedResults relies on to rebuild the
     * sentence in the order it was spoken.
     */
    public HashMap<String, String> recognizedResults = new LinkedHashMap<String, String>();


    public final void showRecognizingDialog() {
        showDialogCoustom("识别中...");
    }

    public InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
            KJLoger.log(tag, "SpeechRecognizer init() code = " + i);
            initSuccess = i == ErrorCode.SUCCESS;
            if (i != ErrorCode.SUCCESS) {
                showMessage("初始化失败，错误码：" + i);
            }
        }
    };

    /**
     * Callbacks of the running recognition session; results are collected on each onResult, and
     * the final search is triggered only when isLast is true.
     */
    public RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            KJLoger.log(tag, "onBeginOfSpeech");
            showMessage("开始说话");
            voiceView.show();
        }

        @Override
        public void onEndOfSpeech() {
            voiceFinished=true;

            voiceView.hide();
            KJLoger.log(tag, "onEndOfSpeech");
            showMessage("结束说话");

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {

            KJLoger.log(tag, "onResult");
            KJLoger.log(tag, recognizerResult.getResultString());

            // In translation mode results are only displayed and never collected, so
            // joinRecognizedResults stays empty and no search follows.
            if (mTranslateEnable) {
                showTranslateResult(recognizerResult);
            } else {
                collectRecognizedResult(recognizerResult);
            }
            KJLoger.log(tag, "isLast = " + isLast);
            if (isLast) {
                handleRecognizeEnd();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            KJLoger.log(tag, "onError：" + speechError.getErrorCode() + "  " + speechError.getErrorDescription());
            voiceView.hide();
            // The session is reset before any error display, so the branches below start from a
            // hidden overlay and an empty result map.
            resetVoiceViews();

            if (mTranslateEnable && speechError.getErrorCode() == 14002) {
                showMessage(speechError.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else if (speechError.getErrorCode() == 10118) {

                MyUtil.setVisibilityIfChanged(voiceTopView, View.VISIBLE);
                long subTime = Math.abs(voiceStartTime - System.currentTimeMillis());
                KJLoger.log(tag, "subTime = " + subTime);
                if (subTime < 1000) {
                    MyUtil.setTextIfNotEmpty(textWords, "说话时间太短", true);
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                textWords.setText(R.string.no_voice_recognize);
                    showNoResultView(View.VISIBLE);
                }

            } else {
                showMessage(speechError.getPlainDescription(false));
            }

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Once the button has been released, any further volume callback runs onEndOfSpeech,
            // which sets voiceFinished and hides the voice view instead of updating the level.
            if (listening){
                onEndOfSpeech();
                return;
            }
            Log.d(tag, "返回音频数据：" + volume);
            int level = mapVolumeToLevel(volume);

            Log.d(tag, "level：" + level);

            voiceView.setVoiceLevel(level);
        }

        /**
         * 将音量映射为VoiceView的等级
         */
        private int mapVolumeToLevel(int volume) {

            int level;
             if (volume<4)  {
                level =1;
            }else if (volume>3&&volume<8)  {
                level =2;
            }else if (volume>7&&volume<12)  {
                level =3;
            }else if (volume>11&&volume<16)  {
                level =4;
            }else if (volume>15&&volume<20)  {
                level =5;
            }else if (volume>19&&volume<25)  {
                level =6;
            }else if (volume>24&&volume<31)  {
                level =7;
            }else {
                level =1;
            }
             return level;
        }


        /**
         * 语音输入结束
         */
        private void handleRecognizeEnd() {
           if (listening) {
               dismissCoustomDialog();
               String finalResult = joinRecognizedResults();
               if (!TextUtils.isEmpty(finalResult)) {

                   textWords.setText(finalResult);
                   Message msg = Message.obtain();
                   msg.what = 1;
                   msg.obj = finalResult;
                   handler.sendMessageDelayed(msg, 1000);
                   showNoResultView(View.GONE);
               } else {
                   textWords.setText(R.string.no_voice_recognize);
                   showNoResultView(View.VISIBLE);
               }
           }
        }
    };

    /**
     *
     * @param type   -1 全部，1 法律，2 案例
     */
    public final BaseSearchFragment getOrCreateFragment(int type, boolean...reset) {
        Fragment fragment = null;
       boolean resetFlag=false;

        if (reset!=null && reset.length>0){
            resetFlag=true;
        }
        switch (type){
            case -1:
                if (resetFlag) allFragment=null;
                if (allFragment == null) {
                    allFragment = new SearchAllFragment(-1);
                    allFragment.setArguments(createFragmentArgs(-1));
                }

                fragment = allFragment;
                break;
            case 7:
                if (resetFlag) bookFragment = null;
                if (bookFragment == null) {
                    bookFragment = new BookSearchFragment(7);
                    bookFragment.setArguments(createFragmentArgs(7));
                }

                fragment = bookFragment;

                break;
            case 8:
            case 117:
                if (resetFlag) papersFragment = null;
                if (papersFragment == null) {
                    papersFragment = new BookSearchFragment(117);
                    papersFragment.setArguments(createFragmentArgs(117));
                }

                fragment = papersFragment;

                break;
            case 1:
                if (resetFlag) lawFragment = null;
                if (lawFragment == null) {
                    lawFragment = new LawSearchFragment(1);
                    lawFragment.setArguments(createFragmentArgs(1));
                }

                fragment = lawFragment;
                break;
            case 2:
                if (resetFlag) caseFragment = null;
                if (caseFragment == null) {
                    caseFragment = new CaseSearchFragment(2);

                }

                fragment = caseFragment;

                break;

            case 9:
                if (resetFlag) masterPlateFragment = null;
                if (masterPlateFragment == null) {
                    masterPlateFragment = new BookSearchFragment(217);
                    masterPlateFragment.setArguments(createFragmentArgs(217));
                }

                fragment = masterPlateFragment;
                break;
            case 3:
                if (resetFlag) specialFragment = null;
                if (specialFragment == null) {
                    specialFragment = new SearchColumnFragment(3);
                    specialFragment.setArguments(createFragmentArgs(3));
                }

                fragment = specialFragment;

                break;

            case 6:
                if (resetFlag) seriesFragment = null;
                if (seriesFragment == null) {
                    seriesFragment = new SearchCollectsFragment(6);
                    seriesFragment.setArguments(createFragmentArgs(6));
                }

                fragment = seriesFragment;
                break;
            case 4:
                if (resetFlag) infoFragment = null;
                if (infoFragment == null) {
                    infoFragment = new FgtSearchlInfo(4);
                    infoFragment.setArguments(createFragmentArgs(4));
                }

                fragment = infoFragment;
                break;
        }


        return (BaseSearchFragment) fragment;
    }

    /**
     * Every fragment receives its own type and the screen's fromType under the keys "type" and
     * "from".
     */
    public final Bundle createFragmentArgs(int type){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("from", fromType);
        return bundle;
    }

    /**
     * 当搜索内容返回后，根据各类内容来添加TabLayout 和 Fragment
     */
    public final void loadSearchResults() {

        if (MyUtil.isEmptyValue(resultMap)){
            switchPanelVisibility(false,false);

            //请求相关检索
            HttpUtil.getSearchRelated(keyword,new HttpCallback(){

                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    MyUtil.setVisibilityIfChanged(relativeSearchLay,MyUtil.isEmptyValue(o)?View.GONE:View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(relative_title,relativeSearchLay.getVisibility());
                    if (!MyUtil.isEmptyValue(o)) {
                        List<String>mList=(List<String>)o;
                       MyUtil.setVisibilityIfChanged(relativeSearchLay, MyUtil.isEmptyValue(mList)?View.GONE:View.VISIBLE);
                        MyUtil.setVisibilityIfChanged(relative_title,relativeSearchLay.getVisibility());
                        if (!MyUtil.isEmptyValue(mList)) {
                            relativeSearchLay.clearItems();//清除旧标签
                            relativeSearchLay.addItems(MyUtil.toTypeItems(context, mList), 13, R.color.colo_6666, 8);
                        }
                    }
                }
            });
            return;
        }
        tl_type.removeAllTabs();
        fragments.clear();

        // The all-results tab is added only when resultMap has more than one entry, and it is then
        // the selected one.
        if (resultMap.size()>1) {
            tl_type.addTab(tl_type.newTab().setText(MyUtil.getTypeName(-1)), true);
            addFragmentIfAbsent(-1,false);
        }

        // Category tabs follow this fixed order whatever order resultMap uses; when resultMap has
        // exactly one entry, that category's tab is selected.
        List<Integer> styles = Arrays.asList(7, 3, 1, 2, 8, 4, 6, 9);


        for (int index : styles) {
            if (hasResultType(index)) {
                tl_type.addTab(tl_type.newTab().setText(MyUtil.getTypeName(index)), resultMap.size()==1);
                addFragmentIfAbsent(index,false);
            }
        }

        // Custom tab views are set after all tabs exist, and the selected tab is then styled
        // directly, since adding tabs does not run the selection listener's styling.
        for (int i = 0; i < tl_type.getTabCount(); i++) {
            TabLayout.Tab tabTemp = tl_type.getTabAt(i);
            if (tabTemp!=null) tabTemp.setCustomView(createTabView(tabTemp));
        }

        styleTab(tl_type.getTabAt(tl_type.getSelectedTabPosition()), true);

        fragmentAdapter = new CatalogAdapter(getSupportFragmentManager(),  fragments);

        contentPager.setAdapter(fragmentAdapter);
        contentPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_type));

        // The offscreen limit equals the page count, so every page stays alive while switching
        // tabs.
        contentPager.setOffscreenPageLimit(fragments.size());
        contentPager.setCurrentItem(0);
        Fragment tempFragment = fragments.get(0);
        // The first page's search runs right away; for an all-results page that means handing it
        // the whole resultMap.
        dispatchSearchByType(((BaseSearchFragment) tempFragment).getType());

        switchPanelVisibility(false,true);
    }
    /**
     * Casts the map value for the given type to BaseSearchBean; a missing key yields null, which
     * goes to hasSearchData as is.
     */
    public final boolean hasResultType(int itemType) {
        if (resultMap==null) return false;
        BaseSearchBean obj = (BaseSearchBean) resultMap.get(itemType);

        return MyUtil.hasSearchData(obj);
    }

    /**
     * Builds eight category tabs, preselecting the one for fromType 7, 8, 9, 4, 3 or 6, and nine
     * pages with the all-results fragment first.
     */
    public final void addTabTitle() {

        tl_type.addTab(tl_type.newTab().setText(R.string.name_book), fromType== 7);
        tl_type.addTab(tl_type.newTab().setText(R.string.name_papers), fromType== 8);
        tl_type.addTab(tl_type.newTab().setText(R.string.name_law));
        tl_type.addTab(tl_type.newTab().setText(R.string.name_case));
        tl_type.addTab(tl_type.newTab().setText(R.string.name_master_plate), fromType== 9);
        tl_type.addTab(tl_type.newTab().setText(R.string.name_info), fromType== 4);
        tl_type.addTab(tl_type.newTab().setText(R.string.name_speceil_column), fromType== 3);
        tl_type.addTab(tl_type.newTab().setText(R.string.name_series), fromType== 6);


        allFragment = (SearchAllFragment) getOrCreateFragment(-1);
        bookFragment = (BookSearchFragment) getOrCreateFragment(7);
        papersFragment = (BookSearchFragment) getOrCreateFragment(117);
        lawFragment = (LawSearchFragment) getOrCreateFragment(1);
        caseFragment = (CaseSearchFragment)getOrCreateFragment(2);
        infoFragment = (FgtSearchlInfo)getOrCreateFragment(4);
        specialFragment = ( SearchColumnFragment)getOrCreateFragment(3);
        seriesFragment = (SearchCollectsFragment)getOrCreateFragment(6);
        masterPlateFragment = (BookSearchFragment) getOrCreateFragment(9);

        fragments.add(allFragment);
        fragments.add(bookFragment);
        fragments.add(papersFragment);
        fragments.add(lawFragment);
        fragments.add(caseFragment);
        fragments.add(masterPlateFragment);
        fragments.add(infoFragment);
        fragments.add(specialFragment);
        fragments.add(seriesFragment);



        if (fragmentAdapter==null){
            fragmentAdapter = new CatalogAdapter(getSupportFragmentManager(),  fragments);

            contentPager.setAdapter(fragmentAdapter);
        }
        else fragmentAdapter.setFragments(fragments);

        contentPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_type));
        contentPager.setOffscreenPageLimit(fragments.size());

        // Selecting a tab styles it and moves the pager to the same index; the first tab also
        // fills the all-results page from resultMap when that page has no results yet.
        tl_type.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @SensorsDataInstrumented
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                styleTab(tab, true);
                int pos = tab.getPosition();

               contentPager.setCurrentItem(pos, true);

                //全部
                if (pos==0 && allFragment!=null && MyUtil.isEmptyValue(allFragment.getResults())){
                    allFragment.setSearchResults(resultMap,keyword);
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                styleTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Maps fromType to a start page: 3 → 6, 8 → 1, 6 → 7, 9 → 4, 4 → 5; any other non-zero
        // value such as 7 goes to page 0, and 0 leaves the pager where it is.
        int pos=0;
        switch (fromType){

            case 3:
                pos=6;
                break;

            case 8:
                pos=1;
                break;
            case 6:
                pos = 7;
                break;
            case 9:
                pos = 4;
                break;
            case 4:
                pos=5;
                break;
        }
        if (fromType!=0) contentPager.setCurrentItem(pos);
    }

    /**
     * Adds the fragment from getOrCreateFragment to the pages only if that exact instance is not
     * already in fragments.
     */
    public final void addFragmentIfAbsent(int type,boolean isReset){
        Fragment fragment= getOrCreateFragment(type,isReset);
        if (!fragments.contains(fragment))fragments.add(fragment);
    }

}
