/*
 * Runs one combined search for the current keyword across several resource types and stores each
 * non-empty result in resultMap under its type code. The requests run one after another through
 * messageHandler, not in parallel. Each step's completion callback posts the message code of the
 * next step. The chain goes books 7, info 3, laws 1, cases 2, articles 8, materials 4, book lists
 * 6 and templates 9, then ends at 600, where onAllLoaded hands the map to the subclass. The same
 * class also builds the special-topic tab row and pager from fetchAllInfo, binds book grids, and
 * trims text pasted into the search box. Subclasses hook in through onSearchStart, onAllLoaded and
 * onPageSelected.
 */
package zenmemex.phonelawyer.activitys;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.ApiUrls;
import app.config.AppConstants;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.util2.ImageLoader;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.AllInfoResponse;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.AllSearchResponse;
import zenmemex.phonelawyer.allbean.serch.BaseSearchBean;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.allbean.serch.LawData;
import zenmemex.phonelawyer.allbean.serch.LawResponse;
import zenmemex.phonelawyer.allbean.serch.SearchAllBean;
import zenmemex.phonelawyer.allbean.serch.SearchBookEntity;
import zenmemex.phonelawyer.allbean.serch.SearchInfoEntity;
import zenmemex.phonelawyer.allbean.serch.SerchBookResponse;
import zenmemex.phonelawyer.allbean.serch.SerchInfoResponse;
import zenmemex.phonelawyer.customviews.FlowLayout;
import zenmemex.phonelawyer.customviews.Listen2PasteEditText;
import zenmemex.phonelawyer.customviews.NoAnimationViewPager;
import zenmemex.phonelawyer.customviews.bubble.BubbleTextView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class ActSearchBase extends BaseSwipBackActivity implements Listen2PasteEditText.ClipboardListener {

    /**
     * Log tag shared by every log call in this class, including the ones inside the inner adapters
     * and callbacks.
     */
    public final String TAG = "ActSearchBase";
    /**
     * Raw search text sent by each load method. It is read when a step starts, so changing it
     * while the chain runs affects only the later steps.
     */
    public String keyword = "";
    /**
     * Results keyed by type code. A key is added only when that type returned a non-empty list, so
     * a missing key means no hits or a failed request. Insertion order follows the order in which
     * steps stored results.
     */
    public final LinkedHashMap<Integer, BaseSearchBean> resultMap = new LinkedHashMap<>();
    /**
     * The type codes double as the message codes of messageHandler. A step's code is both its
     * resultMap key and the value passed to sendStepMessage.
     */
    public final int TYPE_ALL = 0;
    public final int TYPE_BOOK = 7;
    public final int TYPE_INFO = 3;
    public final int TYPE_LAW = 1;
    public final int TYPE_CASE = 2;
    public final int TYPE_ARTICLE = 8;
    public final int TYPE_MATERIAL = 4;
    public final int TYPE_BOOK_LIST = 6;
    public final int TYPE_MASTERPLATE = 9;

    /**
     * Set in startSearchRequest and read at the final step to log the total duration of the chain.
     */
    public long startTime;
    public ClipboardManager clipboardManager;
    /**
     * Assigned in buildSpecialTabs. Until then it stays null, and the tab click handler checks for
     * that.
     */
    public NoAnimationViewPager specialViewPager;
    /**
     * Created lazily by loadLaws or loadCases and then kept for both, so the law and case requests
     * share one client instance.
     */
    public BaseHttp client;

    /**
     * Injected by the framework's BindView; initData looks it up again if injection left it null.
     */
    @BindView(id = R.id.setch_et_id, click = true)
    public Listen2PasteEditText searchEditText;
    @BindView(id = R.id.topLineId)
    public View topLineView;

    /**
     * Terminal message code. It is reached only after the template step (9) finishes.
     */
    public final int MSG_ALL_DONE = 600;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity,
     * normally the main thread. Every step therefore starts on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each case starts one request and, in its completion callback, posts the next code.
            // Removing or reordering a sendStepMessage call breaks the chain, and the final 600
            // step would never run.
            switch (msg.what) {
                case 7:
                    loadBooks(TYPE_BOOK, new HttpCallback(){
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(TYPE_INFO);
                        }
                    });
                    break;
                case 8:
                    loadBooks(TYPE_ARTICLE, new HttpCallback(){
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(TYPE_MATERIAL);
                        }
                    });
                    break;
                // Cases are followed by code 8, which equals TYPE_ARTICLE.
                case 2:
                    loadCases(new HttpCallback(){
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(8);
                        }
                    });
                    break;
                case 1:
                    loadLaws(new HttpCallback() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(TYPE_CASE);
                        }
                    });
                    break;
                // Book lists are followed by code 9, which equals TYPE_MASTERPLATE, the last data
                // step.
                case 6:
                    loadBookList(TYPE_BOOK_LIST, new HttpCallback(){
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(9);
                        }
                    });
                    break;
                case 9:
                    loadBooks(TYPE_MASTERPLATE, new HttpCallback(){
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(MSG_ALL_DONE);
                        }
                    });

                    break;
                case 3:
                    loadInfoList(TYPE_INFO, new HttpCallback(){
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(TYPE_LAW);
                        }
                    });
                    break;
                case 4:
                    loadMaterials(TYPE_MATERIAL, new HttpCallback(){
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            sendStepMessage(TYPE_BOOK_LIST);
                        }
                    });
                    break;
                // End of the chain. It logs the elapsed time since startSearchRequest and the
                // collected map, closes the loading dialog, then calls the subclass hook.
                case 600:
                    KJLoger.log(TAG, "请求所有完成，共耗时：" + (System.currentTimeMillis() - startTime));
                    dismissDialog();
                    KJLoger.log(TAG, "map = " + resultMap.toString());
                    onAllLoaded();
                    break;
            }
        }
    };

    /**
     * 如果所有结果加载完成
     */
    public void onAllLoaded() {

    }

    /**
     * Falls back to findViewById for the two views in case annotation binding did not fill them.
     * It also gets the clipboard service that onPaste rewrites.
     */
    @Override
    public void initData() {
        super.initData();

        if(searchEditText == null){
            searchEditText = findViewById(R.id.setch_et_id);
            if(searchEditText != null){
                // The fallback lookup must wire the click by hand, because click = true on the
                // annotation only applies when the annotation did the binding.
                searchEditText.setOnClickListener(this::widgetClick);
            }
        }
        if(topLineView == null){
            topLineView = findViewById(R.id.topLineId);
        }
        clipboardManager = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onCut(Object tag) {
        KJLoger.log(TAG, "--onCut-");

    }

    @Override
    public void onCopy(Object tag) {
        KJLoger.log(TAG, "--onCopy-");

    }

    /**
     * Rewrites the clipboard contents in place. For a 60-character clipboard with a line break,
     * the stored text becomes the first 50 characters with every newline removed.
     */
    @Override
    public void onPaste(Object tag) {
        KJLoger.log(TAG, "--onPaste-");
        // After onDestroy the manager is null, so a late paste event does nothing.
        if(clipboardManager == null){
            return;
        }

        String text = clipboardManager.getText().toString();
        final int MAX_LENGTH = 50;
        if(text != null && text.length() > MAX_LENGTH){
            text = text.substring(0, MAX_LENGTH);
        }
        // Truncation happens before newline removal, so the result can be shorter than 50
        // characters. For example, 50 characters containing 2 newlines become 48.
        if(text.contains("\n")){
            text = text.replaceAll("\n", "");
        }
        clipboardManager.setText(text);

        KJLoger.log(TAG, "onPaste text1: " +text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so that onPaste stops touching the clipboard once the activity is gone.
        clipboardManager = null;

    }

    /**
     * Hook called by startSearchRequest before the chain begins; empty here.
     */
    public void onSearchStart() {

    }

    /**
     * Tab views in on-screen order. An index in this list matches the page index in
     * specialViewPager.
     */
    public List<RelativeLayout> specialTabViews = new ArrayList<>();

    /**
     * Hook for subclasses; nothing in this class calls it.
     */
    public void onPageSelected(int position) {
    }

    /**
     * Styles one tab by its children. Text children get color c28 when selected or color_9999
     * otherwise. Image children, such as an indicator, are shown or made INVISIBLE, which keeps
     * their layout space so the tab does not shift.
     */
    private void styleTabChild(RelativeLayout parent, boolean isSelected) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof TextView) {
                final TextView textView = (TextView) child;
                MyUtil.setTextColorRes(getActivity(), textView,
                        isSelected ? R.color.c28 : R.color.color_9999);
            } else if (child instanceof ImageView) {
                MyUtil.setVisibilityIfChanged(child, isSelected ? View.VISIBLE : View.INVISIBLE);
            }

        }

    }

    /**
     * Marks exactly one tab as selected. With three tabs and selectedIndex 1, tab 1 gets the
     * selected style and tabs 0 and 2 the plain one. An index out of range leaves every tab
     * unselected.
     */
    public final void updateTabSelection(List<RelativeLayout> tabViews, int selectedIndex) {
        if (tabViews == null) {
            return;
        }
        for (int i = 0; i < tabViews.size(); i++) {
            RelativeLayout tabItem =  tabViews.get(i);
            styleTabChild(tabItem, selectedIndex == i);
        }
    }

    /**
     * Styles a TabLayout tab that uses a custom view containing R.id.title. A selected tab is bold
     * with color c28; an unselected one uses the default typeface and color_33. It returns
     * silently if the tab, its custom view or the title view is missing.
     */
    public void styleTab(TabLayout.Tab tab, boolean isSelected) {
        KJLoger.log(TAG, "tab = " + tab);

        if(tab == null) return;

        View customView = tab.getCustomView();
        KJLoger.log(TAG, "customView = " + customView);

        if(customView == null) return;
        TextView tabTextView = customView.findViewById(R.id.title);
        if(tabTextView == null) return;

        // Copies the tab's text into the custom title, because a custom view does not display the
        // tab text by itself.
        tabTextView.setText(tab.getText());
        tabTextView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        MyUtil.setTextColorRes(getActivity(), tabTextView,
                isSelected ? R.color.c28 : R.color.color_33);
    }

    /**
     * Inflates the custom view for a TabLayout tab with its text preset; styleTab later finds the
     * same R.id.title inside it.
     */
    public View createTabView(TabLayout.Tab tab) {
        View customView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);

        final TextView tabTitleTextView = customView.findViewById(R.id.title);
        tabTitleTextView.setText(tab.getText());

        return customView;
    }

    /**
     * Appends target to a comma-separated list. When data counts as empty, the result is just
     * target. Otherwise data "a" with target "b" gives "a,b".
     */
    public String joinKeywords(String data, String target) {
        if (MyUtil.isEmptyValue(data)) {
            data = "";
        }
        else {
            data += ",";
        }

        return data + target;
    }

    /**
     * Turns the raw keyword into the comma-separated keywords parameter for the law search. Runs
     * of spaces collapse to one, double quotes are removed, the text is split on spaces, and each
     * non-empty word goes through buildSearchQuery. Input `a  "b"` becomes `a b`, then the words a
     * and b, which are joined with a comma.
     */
    public final String splitLawKeywords(String source){
        String result = "";
        if(source == null) return "";
        String data = source.replaceAll("[ ]+", " ");
        if(data.contains("\"")){
            data = data.replace("\"", "");
        }

        String[] datas = data.split(" ");
        if(datas.length > 0){
            result = "";
            for(int i =0; i< datas.length; i++){
                // A leading space yields an empty first piece after the split; this check drops
                // it, so no leading comma appears.
                if(!datas[i].equals(" ") && !datas[i].equals("") && !datas[i].equals("\"")){
                    // The current lawRetryable value is passed in, so the retry request builds its
                    // query with false and can differ from the first attempt.
                    result = joinKeywords(result,
                            MyUtil.buildSearchQuery(datas[i], lawRetryable));
                }
            }
        }

        KJLoger.log(TAG, "keyword分离后：" + result);
        return result;
    }

    /**
     * Each flag allows one extra request when the law or case search returns an empty list.
     * searchAll resets both flags to true for every new search.
     */
    public boolean lawRetryable = true;
    public boolean caseRetryable = true;
    /**
     * Requests the first page of law results (3 per page) with a 10-second timeout and stores up
     * to 3 of them under TYPE_LAW. The chain callback is invoked from onFailure or onSuccess, not
     * from onFinish. Every exit path calls it once, except the retry path, which starts a new law
     * step instead.
     */
    public final void loadLaws(HttpCallback callback) {
        KJLoger.log(TAG, "开始请求资源类型：" + TYPE_LAW);
        if (client == null) {
            client = new BaseHttp();
        }
        // While logged in the user id is sent as well. The parameters are added to the shared client,
        // which both loadLaws and loadCases reuse.
        if (AppConstants.loggedIn) {
            client.addParam("userId", AppConstants.currentUserId);
        }

        // With a null keyword this returns "", and the keywords parameter is then left out.
        String keywords = splitLawKeywords(keyword);

        if (!TextUtils.isEmpty(keywords))
            client.addParam("keywords", keywords);
        client.addParam("page", 1);
        client.addParam("size", "3");
        client.addParam("f", "3");
        client.addParam("sort", 5);
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 10000;
        client.A(config);

        // Start time of this request only, logged as the duration in onFinish.
        long l = System.currentTimeMillis();
        client.requestWithDefaultParams(ApiUrls.SEARCH_LAW_URL, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
                KJLoger.log(TAG, "耗时：" + (System.currentTimeMillis() - l));
            }

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.log(TAG, "errNo = " + errNo + "--strMsg = " + strMsg);
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, " 案例搜索请求到的信息：json = " + t);
                LawResponse response = new Gson().fromJson(t, LawResponse.class);
                if(response == null) {
                    if (callback != null) callback.onFinish();
                    return;
                }

                if (response.isSuccess()) {
                    LawData data = response.getData();
                    if (data == null) {
                        if (callback != null) callback.onFinish();
                        return;
                    }

                    // Gets at most 3 laws from the raw JSON and the parsed data. The extra subList
                    // cap below keeps the stored list at 3 even if more come back.
                    List<LawBean> lawBeans = MyUtil.parseLawList(t, data, 3);
                    if (MyUtil.isNotEmpty(lawBeans)) {
                        if (lawBeans.size() > 3) {
                            lawBeans = lawBeans.subList(0, 3);
                        }
                        // The bean carries the normalized type, while the map key stays the raw
                        // TYPE_LAW.
                        BaseSearchBean searchBean = new BaseSearchBean(MyUtil.normalizeSearchType(TYPE_LAW), data.getTotal(),
                                lawBeans);

                        resultMap.put(TYPE_LAW, searchBean);

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                    else if(lawRetryable){
                        lawRetryable = false;
                        sendStepMessage(TYPE_LAW);
                    }
                    else {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                } else if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Collects up to 3 laws from data.laws, scanning the group keys "000001" through "000009" and
     * then "000010" in that order. Values below 10 get five zeros and 10 gets four, so every key
     * has six digits. For example, if group 000001 has 2 laws and group 000003 has 5, the result
     * is both laws from 000001 plus the first one from 000003.
     */
    public final List<LawBean> parseLaws(String t, LawData data) {
        JsonObject object = new JsonParser().parse(t).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("laws");
        List<LawBean> lawBeans = new ArrayList<>();
        Gson gson = new Gson();
        TypeItem typeItem = null;
        for (int i = 1; i < 11; i++) {
            String s;
            if (i == 10) {
                s = "0000" + i;
            } else {
                s = "00000" + i;
            }
            JsonArray jsonArray = object.getAsJsonArray(s);
            if (jsonArray != null && jsonArray.size() > 0) {
                // Attaches the effect-level entry whose path equals the group key. If no entry
                // matches, typeItem keeps the value found for an earlier group, or null for the
                // first one.
                List<TypeItem> headCodes = data.getEffectLevelCode();
                for (int k = 0; k < headCodes.size(); k++) {
                    TypeItem typeItem1 = headCodes.get(k);
                    if (typeItem1.getPath().equals(s)) {
                        typeItem = typeItem1;
                    }
                }
                // Reads at most 3 elements from each group. The overall cap of 3 is enforced by
                // the size check below, which returns as soon as the list is full.
                int size = jsonArray.size();
                if (size > 3) size = 3;

                for (int j = 0; j < size; j++) {
                    JsonElement jsonElement = jsonArray.get(j);
                    if (jsonElement == null) {
                        break;
                    }
                    else {
                        if (lawBeans.size() < 3) {
                            LawBean bean = gson.fromJson(jsonElement, LawBean.class);
                            if (bean != null) {
                                bean.setHead(typeItem);
                                lawBeans.add(bean);
                            }
                        }
                        else {
                            return lawBeans;
                        }
                    }
                }
            }
        }
        return lawBeans;
    }

    /**
     * Same flow as loadLaws against the case endpoint, with f "7", sort 1 and an explicit null
     * searchOption. Success here means state 100, and the results come from data.getCases without
     * any further capping.
     */
    public final void loadCases(HttpCallback callback) {
        KJLoger.log(TAG, "开始请求资源类型：2");
        if (client == null) {
            client = new BaseHttp();
        }
        if (AppConstants.loggedIn) {
            client.addParam("userId", AppConstants.currentUserId);
        }

        // Cases use their own splitter, which also trims the text and reads caseRetryable.
        String keywords = splitCaseKeywords(keyword);

        if (!TextUtils.isEmpty(keywords))
            client.addParam("keywords", keywords);
        client.addParam("page", 1);
        client.addParam("size", "3");
        client.addParam("f", "7");
        client.addParam("sort", 1);
        client.addParam("searchOption", null);
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 10000;
        client.A(config);
        long l = System.currentTimeMillis();
        client.requestWithDefaultParams(ApiUrls.SEARCH_CASE_URL, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
                KJLoger.log(TAG, "耗时：" + (System.currentTimeMillis() - l));
            }

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.log(TAG, "errNo = " + errNo + "--strMsg = " + strMsg);
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, " 案例搜索请求到的信息：json = " + t);
                AllSearchResponse response = new Gson().fromJson(t, AllSearchResponse.class);
                if (response == null) {
                    if (callback != null) callback.onFinish();
                    return;
                }
                if (response.getState() == 100) {
                    SearchAllBean data = response.getData();
                    if (data == null) {
                        if (callback != null) callback.onFinish();
                        return;
                    }
                    List<CaseBean> cases = data.getCases();
                    if (MyUtil.isNotEmpty(cases)) {
                        BaseSearchBean searchBean = new BaseSearchBean(MyUtil.normalizeSearchType(TYPE_CASE), data.getTotal(),
                                cases);
                        resultMap.put(TYPE_CASE, searchBean);

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                    else if(caseRetryable){
                        caseRetryable = false;
                        sendStepMessage(TYPE_CASE);
                    }
                    else {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                } else if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }


    /**
     * Same transform as splitLawKeywords except that the text is trimmed before splitting and
     * buildSearchQuery receives caseRetryable. For example, `  x y ` becomes the words x and y,
     * joined with a comma.
     */
    public final String splitCaseKeywords(String source){
        String result = "";
        if(source == null) return "";

        String data = source.replaceAll("[ ]+", " ");

        if(data.contains("\"")){
            data = data.replace("\"", "");
        }

        data = data.trim();
        String[] datas = data.split(" ");
        if(datas.length > 0){
            result = "";
            for(int i =0; i< datas.length; i++){
                if(!datas[i].equals(" ") && !datas[i].equals("") && !datas[i].equals("\"")){
                    result = joinKeywords(result,
                        MyUtil.buildSearchQuery(datas[i], caseRetryable));
                }
            }
        }

        KJLoger.log(TAG, "keyword分离后：" + result);

        return result;
    }

    /**
     * 获取所有的信息
     */
    public synchronized void fetchAllInfo() {
        // Uses its own client with a 60-second timeout instead of the shared search client, so
        // these parameters do not mix with the law and case parameters.
        final BaseHttp allInfoClient = new BaseHttp();
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 60000;
        allInfoClient.A(config);
        allInfoClient.requestWithParams(ApiUrls.ALL_INFO_URL,
            new BaseParams(), true, new HttpCallBack() {
                @Override
                public void onFailure(int errNo, String strMsg) {
                    super.onFailure(errNo, strMsg);
                    if (allInfoClient != null) allInfoClient.f();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    KJLoger.log(TAG, " getAllInfo t= " + t);
                    AllInfoResponse response = null;
                    try {
                        response = new Gson().fromJson(t, AllInfoResponse.class);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        KJLoger.log(TAG, "解析异常："+ e.toString());
                        return;
                    }

                    if(response == null) return;

                    // Only a successful response with data rebuilds the special tabs. A failed or
                    // empty response leaves the current tabs untouched.
                    if (response.isSuccess()) {
                        if (response.getData() != null) {
                            buildSpecialTabs(response.getData().getSpecialTopic());
                        }
                    }

                    if (allInfoClient != null) allInfoClient.f();
                }
            });
    }

    /**
     * Rebuilds the special-topic strip: one tab and one grid page per topic, with tab i linked to
     * page i. Clearing the list and the container first means a repeated call replaces the tabs
     * rather than adding to them. A null or empty topic list leaves everything as it was.
     */
    public final void buildSpecialTabs(List<Book> specialTopics) {
        if(MyUtil.isEmptyValue(specialTopics)) return;
        LinearLayout parentLayout = findViewById(R.id.special_tablayout);
        if(parentLayout == null) return;

        specialTabViews.clear();
        parentLayout.removeAllViews();
        for (int i = 0; i < specialTopics.size(); i++) {
            // Copied to a final local so each click listener keeps its own tab position.
            final int index = i;
            final Book item = specialTopics.get(i);

            final View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.search_special_tab_item, null);
            TextView titleView = tabView.findViewById(R.id.title);
            MyUtil.setTextSafe(titleView, item.getTitle());

            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Selecting a tab restyles all tabs, then scrolls the pager smoothly to the
                    // same index.
                    updateTabSelection(specialTabViews, index);
                    final int itemSize = specialTopics.size();

                    if(specialViewPager != null){
                        specialViewPager.setCurrentItem(index, true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });

            parentLayout.addView(tabView);
            // The cast needs search_special_tab_item to have a RelativeLayout root; styleTabChild
            // relies on that.
            specialTabViews.add((RelativeLayout) tabView);
        }

        List<View> pageViews = new ArrayList<>();
        View pageView = null;
        GridView specialGridView = null;
        // Each page is a freshly inflated layout whose grid shows that topic's resources, so page
        // order matches tab order.
        for (int i = 0; i < specialTopics.size(); i++) {
            pageView = LayoutInflater.from(getActivity()).inflate(R.layout.search_special_scroll_item, null);
            specialGridView = pageView.findViewById(R.id.jinri_tuijian_gridviewId);

            bindSpecialGrid(specialGridView, specialTopics.get(i));
            pageViews.add(pageView);
        }

        // Looked up only here. The layout must contain R.id.viewPageId, because its layout params
        // are used right away.
        specialViewPager = findViewById(R.id.viewPageId);
        // Height fits three grid rows, each widthScaleToPx(135) tall, plus twice 18 dp and another
        // 3 dp. The pager therefore does not size itself to the pages.
        specialViewPager.getLayoutParams().height = MyUtil.widthScaleToPx(getActivity(), 135)*3 +
            DensityUtils.dip2px(getActivity(), 18)*2 + DensityUtils.dip2px(getActivity(), 3);

        final SpecialPagerAdapter mAdapter = new SpecialPagerAdapter(pageViews);
        specialViewPager.setAdapter(mAdapter);
        // The pager starts on page 0, so the first tab is styled as selected to match.
        updateTabSelection(specialTabViews, 0);
    }

    /**
     * Shows at most 6 of the topic's resources. The adapter starts with the full list, then
     * setBooks swaps in the first 6 and refreshes. A null topic leaves the grid without an
     * adapter.
     */
    public final void bindSpecialGrid(GridView specialGridView, Book book) {
        if(book == null) return;

        List<Book> books = book.getResList();
        BookGridAdapter adapter = new BookGridAdapter(TYPE_BOOK, books, false, true);
        specialGridView.setAdapter(adapter);
        if(books != null && books.size() > 6){
            books = books.subList(0, 6);
        }
        adapter.setBooks(books);
    }

    /**
     * Grid adapter for resource cards. It binds title, cover, type label and new-book badge, and
     * opens the matching detail screen on click. The adapter type is the fallback for items whose
     * own type is 0.
     */
    public class BookGridAdapter extends BaseAdapter {

        public final int startIndex = 0;
        public List<Book> books;
        public int type;
        public boolean showSourceType;
        public boolean showBubble;

        public BookGridAdapter(int type, List<Book> books2, boolean showSourceType, boolean showBubble){
            books = books2;
            this.type = type;
            this.showSourceType = showSourceType;
            this.showBubble = showBubble;
        }

        public void setBooks(List<Book> books) {
            this.books = books;
            notifyDataSetChanged();
        }

        /**
         * For TYPE_BOOK the count is capped at 6. For example, 9 books show 6 cells, while other
         * adapter types show the whole list.
         */
        public int getCount() {
            if(books == null) return 0;

            if(type == TYPE_BOOK){
                return books.size() >6 ? 6 : books.size();
            }

            return books.size();
        }

        public Object getItem(int position) {
            return books.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the BookViewHolder stored in its tag. A null item returns the
         * view without rebinding, so a recycled cell keeps its previous contents.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder holder;
            if (convertView == null) {
                holder = new BookViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.first_pager_book_adapter_item, parent,
                        false);
                bindViewHolder(holder, convertView);
                holder.parentLayout = convertView.findViewById(R.id.parentId);
                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            final Book book = books.get(position);

            if(book == null) return convertView;

            // Sets the cover height from the fixed value 106 and ratio 0 before the image loads.
            MyUtil.setViewHeightByRatio(getActivity(), holder.imageView,106, 0f);

            if(holder.titleView != null){
                holder.titleView.setText(book.getTitleCn()+"\n");
            }

            // In bubble mode the content line is hidden and the shared source-type view shows the
            // item's type name instead.
            if(showBubble) MyUtil.setVisibilityIfChanged(holder.contentView, View.GONE);

            if(showBubble) {
                MyUtil.setVisibilityIfChanged(holder.bubbleView, View.VISIBLE);
                MyUtil.setTextRes(holder.bubbleView, MyUtil.getTypeNameResId(book.getType()));
            }

            // Starts from the item's image URL. Types 1, 2, 4 and 9 replace it with a bundled
            // cover resource, so the loader receives either a URL or a resource id.
            Object imgUrl = book.getImgUrl();
            int type = book.getType();
            switch (type){
                case 1:
                    holder.contentView.setText(book.getProvenance());
                    imgUrl = R.mipmap.ic_cover_law;
                    break;
                case 2:
                    imgUrl = R.mipmap.ic_cover_case;
                    holder.contentView.setText(book.getProvenance());
                    break;
                case 4:
                    imgUrl = R.mipmap.ic_cover_info;
                    break;
                case 6:
                    // Book lists show their volume count. For example, total 12 shows 共12册.
                    holder.contentView.setText(String.format("共%s册", book.getTotal()));
                    break;

                case 9:
                    imgUrl = R.mipmap.ic_cover_fanben;
                    break;
            }
            ImageLoader.load2(getActivity(),imgUrl, holder.imageView, 7);

            if(showSourceType && holder.sourceTypeView != null){
                holder.sourceTypeView.setText(MyUtil.getTypeNameResId(book.getType()));
            }

            // The badge is GONE rather than INVISIBLE, so it takes no space when the item is not
            // new.
            MyUtil.setVisibilityIfChanged(holder.newBookView,
                book.isNewBook() ? View.VISIBLE : View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SaEventTracker.trackViewClick(v, position);
                    Intent intent = new Intent();
                    // Items without a type take the adapter's type. This changes the Book object
                    // itself, so the fallback stays on later clicks.
                    if (book.getType() == 0) {
                        book.setType(BookGridAdapter.this.type);
                    }
                    // Laws and cases (1, 2) open ActCaseDetail with a URL built from the item's
                    // URL parameter. Books (7 and 107) open ActBookDetail as TYPE_BOOK. Articles
                    // and templates (8, 9) open ActBookDetail with their own type. Type 3 opens
                    // ActColumDetail, 5 and 6 open ActBookDetailList, and type 4 sets no target
                    // class.
                    switch (book.getType()) {
                        case 1:
                            intent.setClass(ActSearchBase.this.getActivity(), ActCaseDetail.class);
                            intent.putExtra("url", ApiUrls.DETAIL_BASE_URL + book.getUrlParam());
                            intent.putExtra("id", book.getResId());
                            intent.putExtra("type", book.getType());
                            break;
                        case 2:
                            intent.setClass(ActSearchBase.this.getActivity(), ActCaseDetail.class);
                            intent.putExtra("url", ApiUrls.DETAIL_BASE_URL + book.getUrlParam());
                            intent.putExtra("id", book.getResId());
                            intent.putExtra("type", book.getType());
                            break;

                        case 107:
                            intent.setClass(getActivity(), ActBookDetail.class);
                            intent.putExtra("type", TYPE_BOOK);
                            break;
                        case 7:
                            intent.setClass(getActivity(), ActBookDetail.class);
                            intent.putExtra("type", TYPE_BOOK);
                            break;
                        case 8:
                        case 9:
                            intent.setClass(ActSearchBase.this.getActivity(), ActBookDetail.class);
                            intent.putExtra("type", book.getType());
                            break;
                        case 3:
                            intent.setClass(ActSearchBase.this.getActivity(), ActColumDetail.class);
                            intent.putExtra("type", book.getType());
                            break;
                        case 5:
                        case 6:
                            intent.setClass(ActSearchBase.this.getActivity(), ActBookDetailList.class);
                            intent.putExtra("bookId", book.getId());
                            intent.putExtra("type", book.getType());
                            intent.putExtra("title", book.getTitleCn());
                            break;
                        case 4:
                            break;
                    }
                    // These extras are added after the switch. Because a later putExtra with the
                    // same key replaces the earlier value, they override any id, bookId or title
                    // set in a branch.
                    intent.putExtra("id", book.getId());
                    intent.putExtra("bookId", book.getId());
                    intent.putExtra("bookName", book.getTitleCn());
                    intent.putExtra("title", book.getTitleCn());
                    intent.putExtra("preUrl", getPageName());
                    intent.putExtra("isHPProduct", true);
                    intent.putExtra("isHPTrans", true);

                    MyUtil.startActivityCompat(ActSearchBase.this.getActivity(), intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }

        /**
         * Fills the holder once per inflated cell. sourceTypeView and bubbleView both point at
         * R.id.source_type, so they are the same view seen as two types. It gets a white fill, a
         * 0.5 dp c28 border and 2 dp corners.
         */
        public final void bindViewHolder(BookViewHolder holder, View convertView) {
            holder.titleView = convertView.findViewById(R.id.main_adapter_titleviewId);
            holder.contentView = convertView
                    .findViewById(R.id.main_adapter_contentId);
            holder.imageView = convertView.findViewById(R.id.main_adapter_imagId);
            holder.sourceTypeView = convertView.findViewById(R.id.source_type);
            holder.newBookView = convertView.findViewById(R.id.source_new_book_type);
            holder.bubbleView = convertView.findViewById(R.id.source_type);
            holder.bubbleView.setFillColor(MyUtil.getColor(getActivity(), R.color.white));
            holder.bubbleView.setBorderColor(MyUtil.getColor(getActivity(), R.color.c28));
            holder.bubbleView.setBorderWidth(DensityUtils.dip2px(getActivity(), 0.5f));
            holder.bubbleView.setCornerRadius(DensityUtils.dip2px(getActivity(), 2));
        }

    }

    /**
     * Per-cell view cache stored in the cell's tag so getView skips repeated findViewById calls.
     */
    public class BookViewHolder {
        public TextView titleView, sourceTypeView, newBookView;
        public TextView contentView;
        public ImageView imageView;
        public RelativeLayout parentLayout;
        public BubbleTextView bubbleView;

    }

    /**
     * Pager adapter over a fixed list of prebuilt page views. Each page object is the view itself,
     * which is why isViewFromObject compares by identity.
     */
    public class SpecialPagerAdapter extends PagerAdapter {

        /**
         * 每个page的view数据
         */
        public List<View> pageViews;

        public SpecialPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        /**
         * 告诉ViewPager有多少个界面
         */
        public int getCount() {

            return pageViews == null ? 0 : pageViews.size();
        }

        /**
         * 此函数用来判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是 原先的那个，
         * 一般情况下是即View == Object
         **/
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;

        }

        /**
         * 销毁view
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bounds check skips removal when the list has shrunk, for example after setData
            // with fewer pages.
            if (position < pageViews.size())
                ((ViewPager) container).removeView(pageViews.get(position));

        }

        /**
         * 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
         */
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions wrap with modulo, so position 5 with 3 pages maps to page 2. Any exception
            // from addView is ignored, and the page view is still returned as the key.
            try {
                ((ViewPager) container).addView(pageViews.get(position
                        % pageViews.size()), 0);
            } catch (Exception e) {

            }

            return pageViews.size() > 0 ? pageViews
                    .get(position % pageViews.size()) : null;
        }


        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Replaces the page list and notifies the pager; the pages must be new views, not ones
         * still attached elsewhere.
         */
        public void setData(List<View> pageView) {
            this.pageViews = pageView;
            notifyDataSetChanged();
        }

    }

    /**
     * Converts the history entries to TypeItems and adds them to the flow layout; a null layout
     * makes this a no-op.
     */
    public void showHistory(FlowLayout historyLayout, List<History> searchHistories) {
        if (historyLayout == null) {
            return;
        }
        historyLayout.addItems(MyUtil.historyToTypeItems(searchHistories), 13, R.color.colo_6666, 8);
    }

    /**
     * Loads the hot search types and flags only the first one as hot before adding them as white
     * items. With an empty list nothing is flagged.
     */
    public void showHotTypes(FlowLayout hotFlowLayout) {
        if (hotFlowLayout == null) {
            return;
        }
        int topIndex = 0;

        List<TypeItem> hotTypeItems = MyUtil.getHotTypeItems(getActivity());

        if (MyUtil.isNotEmpty(hotTypeItems)) {
            hotTypeItems.get(topIndex).setHot(true);
        }
        hotFlowLayout.addWhiteItems(hotTypeItems);
    }

    /**
     * Resets both retry flags so each new search gets one retry for laws and one for cases. It
     * clears earlier results, then starts the chain at the book step (7).
     */
    public void searchAll() {
        caseRetryable = true;
        lawRetryable = true;
        KJLoger.log(TAG, "---searchAll--");
        resultMap.clear();
        sendStepMessage(7);
    }

    /**
     * A zero delay still goes through the message queue, so the next step runs after the current
     * callback returns instead of nesting inside it.
     */
    public final void sendStepMessage(int what) {
        messageHandler.sendEmptyMessageDelayed(what, 0);
    }

    /**
     * Searches one resource type through HttpUtil.searchBooks and stores a non-empty list under
     * the raw type. The step advances from onFinish, so a non-100 state, an empty list or an
     * exception inside the try still moves the chain on.
     */
    public final void loadBooks(int type, HttpCallback callback) {
        KJLoger.log(TAG, "开始请求资源类型：" + type);
        HttpUtil.searchBooks(keyword, type, 1, 0, null, 2, new HttpCallback(){
            @Override
            public void onFinish() {
                super.onFinish();
                if(callback != null) callback.onFinish();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, "资源类型：" + type + "  列表页请求到的信息：json = " + t);
                SerchBookResponse response = new Gson().fromJson(t, SerchBookResponse.class);
                // Leaving here still lets onFinish run, which is what keeps the chain moving.
                if(response == null) return;

                if (response.getState() == 100) {
                    SearchBookEntity data = response.getData();
                    if (data == null) return;

                    try {
                        List<Book> result = null;
                        // The book type reads bookList. Article and template types are matched
                        // through normalizeSearchType and read their own lists. Every other type reads
                        // the generic list.
                        if(type == TYPE_BOOK){
                            result = data.getBookList();
                        }
                        else if(MyUtil.normalizeSearchType(type) == TYPE_ARTICLE){
                            result = data.getArticleList();
                        }
                        else if(MyUtil.normalizeSearchType(type) == TYPE_MASTERPLATE){
                            result = data.getMasterplates();
                        }
                        else {
                            result = data.getList();
                        }

                        if (MyUtil.isNotEmpty(result)) {

                            BaseSearchBean baseSearchBean = new BaseSearchBean(
                                    MyUtil.normalizeSearchType(type),
                                    data.getTotal(),
                                    result);
                            // The bean records the normalized type, but the map key is the raw
                            // type passed in.
                            resultMap.put(type, baseSearchBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Same request and chain behavior as loadBooks, but the response is parsed as material
     * entries. The bean keeps the raw type, not the normalized one.
     */
    public final void loadMaterials(int type, HttpCallback callback) {
        KJLoger.log(TAG, "开始请求资源类型：" + type);
        HttpUtil.searchBooks(keyword, type, 1, 0, null, 2, new HttpCallback(){
            @Override
            public void onFinish() {
                super.onFinish();
                if(callback != null) callback.onFinish();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, "资源类型：" + type + "  列表页请求到的信息：json = " + t);
                SerchInfoResponse response = new Gson().fromJson(t, SerchInfoResponse.class);
                if(response == null) return;

                if (response.getState() == 100) {
                    SearchInfoEntity data = response.getData();
                    if(data == null) return;

                    List<Material> result = data.getList();
                    if(MyUtil.isNotEmpty(result)){
                        BaseSearchBean baseSearchBean = new BaseSearchBean(type, data.getTotal(), result);
                        resultMap.put(type, baseSearchBean);
                    }
                }
            }
        });

    }

    /**
     * Uses the shorter searchBooks overload and reads the generic list. It advances the chain from
     * onFinish, and a failure is only logged.
     */
    public final void loadBookList(int type, HttpCallback callback) {
        KJLoger.log(TAG, "开始请求资源类型：" + type);
        HttpUtil.searchBooks(keyword, type, 1, 2, new HttpCallback(){
            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.log(TAG, "errNo = " + errNo + "--strMsg = " + strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(callback != null) callback.onFinish();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, " 列表页请求到的信息：json = " + t);
                SerchBookResponse response = new Gson().fromJson(t, SerchBookResponse.class);
                if(response == null) return;

                if (response.getState() == 100) {
                    SearchBookEntity data = response.getData();
                    if(data == null) return;

                    List<Book> result = data.getList();
                    if(MyUtil.isNotEmpty(result)){

                        BaseSearchBean baseSearchBean = new BaseSearchBean(MyUtil.normalizeSearchType(type),
                                data.getTotal(), result);
                        resultMap.put(type, baseSearchBean);
                    }
                }
            }
        });

    }

    /**
     * Same shape as loadBookList, but it parses material entries and stores them under the info
     * type with the normalized type in the bean.
     */
    public final void loadInfoList(int type, HttpCallback callback) {
        KJLoger.log(TAG, "开始请求资源类型：" + type);
        HttpUtil.searchBooks(keyword, type, 1, 2, new HttpCallback(){
            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.log(TAG, "errNo = " + errNo + "--strMsg = " + strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(callback != null) callback.onFinish();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG, " 列表页请求到的信息：json = " + t);
                SerchInfoResponse response = new Gson().fromJson(t, SerchInfoResponse.class);
                if(response == null) return;

                if (response.getState() == 100) {
                    SearchInfoEntity data = response.getData();
                    if(data == null) return;

                    List<Material> result = data.getList();

                    if(MyUtil.isNotEmpty(result)){
                        BaseSearchBean baseSearchBean = new BaseSearchBean(MyUtil.normalizeSearchType(type),
                                data.getTotal(), result);
                        resultMap.put(type, baseSearchBean);
                    }
                }
            }
        });

    }

    /**
     * Starts the combined search: the duration logged at MSG_ALL_DONE is timed from here, and the
     * subclass marks its pages pending before the chain runs.
     */
    public final void startSearchRequest() {
        startTime = System.currentTimeMillis();
        // The subclass hook runs first, then searchAll clears the map and posts the first step.
        onSearchStart();
        searchAll();
    }

}
