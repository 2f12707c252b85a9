/*
 * Runs the case search tab: it sends the keyword, page, sort code and chosen filters to the case
 * search endpoint, parses the JSON reply into CaseBean items and shows them in a paging XListView
 * through CaseSearchAdapter. The TypeView bar drives sorting and filtering. Position 1 sends sort
 * 5, position 2 toggles priceSortMode between 1 and 2, and position 3 opens a CaseSelectPop whose
 * confirmed picks become chips in SelectLayout. Keyword, page, offset, autoLoad, loading,
 * typeItems and pageSize come from BaseSearchFragment and are changed by both UI callbacks and
 * network callbacks. startSearch resets that state before the first request, and onSuccess enables
 * later paging and filter state.
 */
package app.booksearch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import listener.TypeItemClickListener;

import adapters.BaseHighlightAdapter;
import adapters.CaseSearchAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActSearchCase;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.AllSearchResponse;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.allbean.serch.SearchAllBean;
import zenmemex.phonelawyer.customviews.CaseSelectPop;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.customviews.TypeView;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

import androidx.collection.ArrayMap;

/**
 * Fields used here but not declared (keyword, page, typeItems, listView, progressDialog, sortMode,
 * sortOrder, sortIconRes and others) are inherited from BaseSearchFragment or its ancestors.
 */
public class CaseSearchFragment extends BaseSearchFragment {

    /**
     * Emptied in initWidget. Of the click-enabled views, widgetClick here handles only the
     * back-to-top button.
     */
    @BindView(id = R.id.titleId)
    public TextView titleText;

    /**
     * 返回顶部按钮
     */
    @BindView(id = R.id.floating_back_ImgId, click = true)
    public ImageView backButton;

    @BindView(id = R.id.headLayId)
    public View headLayout;
    @BindView(id = R.id.typeviewId)
    public TypeView typeView;//导航条视图
    @BindView(id = R.id.selectLayId, click = true)
    public SelectLayout selectLayout;//筛选条视图
    @BindView(id = R.id.select_parentId)
    public View selectParent;//标签筛选布局
    /**
     * Created on the first tap of bar position 3 and then reused, so its selections stay across
     * later openings.
     */
    public CaseSelectPop casePopup;
    /**
     * Shows the position-2 sort direction: the down icon for priceSortMode 1, the up icon for 2,
     * and the default icon when another sort is chosen.
     */
    @BindView(id = R.id.select_price_imgId, click = true)
    public ImageView priceImage;//价格排序图标
    /**
     * Created lazily in loadCases and dropped in onDestroy, so a load after destroy builds a new
     * client.
     */
    public BaseHttp httpClient;

    /**
     * 导航条是否允许点击
     */
    public boolean typeClickEnabled = false;
    /**
     * 是否全部加载的标识
     */
    public boolean fullLoad = false;
    /**
     * 是否静默加载
     */
    public boolean quietLoad;
    /**
     * 是否显示头像
     */
    public boolean showUserHead = false;
    /**
     * log标识
     */
    public String caseSearchLogTag = "--FgtSearchCase--";

    /**
     * 案例数据源
     */
    public ArrayList<CaseBean> caseList = new ArrayList<>();
    /**
     * 案例adapter
     */
    public CaseSearchAdapter caseAdapter;

    /**
     * 价格排序
     */
    public int priceSortMode = 1;
    /**
     * 请求参数中的排序方式
     */
    public int requestSort = 1;
    /**
     * 可用筛选条件
     */
    public ArrayMap<String, List<TypeItem>> filterMap = new ArrayMap<>();

    /**
     * 是否启用分词
     */
    public boolean segmentEnabled = true;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; type then
     * keeps its inherited default.
     */
    public CaseSearchFragment() {
    }

    /**
     * The type given here is what onSuccess passes to launchSearch.
     */
    public CaseSearchFragment(int type) {
        this.type = type;
    }

    @Override
    public void initData() {
        super.initData();

        // showUserHead is passed to the adapters built in initWidget and startSearch, so it must
        // be read before they run to take effect.
        Bundle args = getArguments();
        if (args != null) {
            showUserHead = args.getBoolean("userHead", false);
            KJLoger.log(caseSearchLogTag, "isHome = " + fromHome);
        }
    }


    /**
     * Order matters: the bar and chip listeners are bound first, then the adapter, scroll listener
     * and list adapter, so later loads find every view ready.
     */
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        initTypeView();
        bindSelectListener();

        titleText.setText("");
        caseAdapter = new CaseSearchAdapter(caseList, getActivity(), showUserHead);
        caseAdapter.setKeywordListener(new BaseHighlightAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(int index, String keyword) {
                // A tapped highlighted word opens the book view in mode 2 with both the current
                // search keyword and the tapped word, then closes the host's popup when the host
                // is ActSearchCase.
                openBook(2, CaseSearchFragment.this.keyword, keyword);
                if (getActivity() != null) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ActSearchCase) {
                        ActSearchCase actflf = (ActSearchCase) activity;
                        if (actflf != null) {
                            actflf.dismissPopup();
                        }
                    }
                }
            }
        });
        listView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollYChanged(int l, int t) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row is 6 or more; for
                // example, row 5 hides it and row 6 shows it. Visibility is compared first so the
                // frequent scroll callbacks don't reset it each time.
                if (firstVisibleItem >= 6) {
                    if (backButton.getVisibility() != View.VISIBLE) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backButton.getVisibility() != View.GONE) {
                        backButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        listView.setAdapter(caseAdapter);

        MyUtil.setVisibilityIfChanged(selectLayout, View.VISIBLE);
        // Marks the fragment as shown once its widgets are in place.
        if (!visibleToUser) {
            visibleToUser = true;
        }
    }


    @Override
    public void onKeywordChanged() {
        // A changed keyword restarts from page 1 with the current quietLoad setting.
        super.onKeywordChanged();
        loadCases(keyword, quietLoad, true);
    }

    @Override
    public void loadFirstPage() {
        // Used for pull-to-refresh, the one-time failure retry in onFailure and the unsegmented
        // fallback in onSuccess; exceptions are printed and swallowed so a failed call leaves the
        // screen as it was.
        if (headLayout.getVisibility() == View.VISIBLE) {
            headLayout.setVisibility(View.GONE);
        }
        try {
            page = 1;
            loadCases(keyword, quietLoad, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadNextPage() {
        // Without a network connection it shows a toast and stops both list indicators instead of
        // requesting.
        if (MyUtil.isNetworkConnected(getActivity())) {
            try {
                // refreshing also acts as the end-of-results flag set in onSuccess, so no next
                // page is requested after the last page or a short result.
                if (!refreshing) {
                    // The page is advanced before the request; onFailure steps it back for
                    // non-fresh loads, so a failed page can be asked for again.
                    page++;
                    KJLoger.log(caseSearchLogTag, "刷新 的 pageIndex==" + page);
                    loadCases(keyword, quietLoad, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }


    /**
     * 保存搜索结果中的筛选条件
     *
     * @param items 搜索结果
     */
    public final void applyFilterOptions(SearchAllBean items) {
        // Runs only while autoLoad is set, which happens when the keyword changes, a new search
        // starts or segmentation is switched off. onSuccess calls it just when results arrived and
        // caseList was still empty, so later pages don't overwrite the options.
        if (items == null) return;
        if (!autoLoad) return;

        List<TypeItem> court = items.getCourtLevelCode();
        // Judgement-date options pass through filterItemsWithValue before they are stored. The other six
        // groups are stored exactly as returned.
        List<TypeItem> date = filterItemsWithValue(items.getJudgementDate());//裁判日期
        List<TypeItem> leve = items.getReferenceLevelCode();
        List<TypeItem> procedure = items.getProcedureCode();//审判程序
        List<TypeItem> caseType = items.getCourtCode();
        List<TypeItem> casejd = items.getDocTypeCode();//文书类型

        List<TypeItem> action = items.getCauseOfActionCode();//案由


        // The seven map keys match the key cases in buildSearchOption. A group missing from the
        // reply is stored as a null value.
        filterMap.put("courtLevelCode", court);
        filterMap.put("judgementDate", date);
        filterMap.put("referenceLevelCode", leve);
        filterMap.put("procedureCode", procedure);

        filterMap.put("courtCode", caseType);
        filterMap.put("docTypeCode", casejd);
        filterMap.put("causeOfActionCode", action);
        // loading tells the position-3 handler to push the refreshed filterMap into the popup on
        // its next opening. Clearing autoLoad stops later responses from replacing the options.
        if (autoLoad) {
            loading = true;
            autoLoad = false;
        }
    }


    /**
     * Runs of spaces are collapsed, double quotes removed, the text trimmed and split on single
     * spaces, and each non-empty token goes through MyUtil.buildSearchQuery with the current
     * segmentEnabled before appendComma joins them. Example: ` "contract  law" ` becomes "contract
     * law", so two tokens are joined. Null input, or input made only of spaces, yields an empty
     * string.
     */
    public final String splitKeywords(String keyword) {
        if (keyword == null) {
            return "";
        }
        keyword = keyword.replaceAll("[ ]+", " ");
        if (keyword.contains("\"")) {
            keyword = keyword.replace("\"", "");
        }
        String[] ks = keyword.trim().split(" ");
        String str = "";
        if (ks.length > 0) {
            for (int i = 0; i < ks.length; i++) {
                if (!ks[i].equals(" ") && !ks[i].equals("") && !ks[i].equals("\"")) {
                    str = appendComma(str, MyUtil.buildSearchQuery(ks[i], segmentEnabled));
                }
            }
        }
        KJLoger.log(caseSearchLogTag, "keyword分离后：" + str);
        return str;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The client is released and nulled; a later loadCases builds a new one.
        if (httpClient != null) {
            httpClient.f();
            httpClient = null;
        }
    }


    @Override
    public void clearResults() {
        super.clearResults();
        // The adapter is updated only when there was something to clear, so an already empty list
        // triggers no refresh.
        if (caseAdapter != null) {
            if (caseList != null && !caseList.isEmpty()) {
                caseList.clear();
                caseAdapter.setCases(caseList);
            }
        }
    }


    /**
     * 加载案例搜索结果
     *
     * @param keyword   关键词
     * @param quietLoad 是否静默加载（不显示加载状态）
     * @param fromStart 是否从头开始加载（true：全新搜索，false：加载更多）
     */
    public final void loadCases(String keyword, boolean quietLoad, boolean fromStart) {
        // Builds the request parameters, then handles the reply in callbacks that stop early when
        // checkViews returns true. fromStart true means a fresh search that replaces caseList;
        // false means paging that appends.
        if (httpClient == null) httpClient = new BaseHttp();
        checkViews();
        // quietLoad only skips the loading animation; the progress view is still made visible on
        // the next line.
        if (progressDialog != null && !quietLoad) {
            progressDialog.showLoading();
        }
        MyUtil.setVisibilityIfChanged(progressDialog, View.VISIBLE);
        // A fresh search forces page 1 whatever page the caller had set.
        if (fromStart) {
            this.page = 1;
        }
        // The user id is sent only when someone is logged in.
        if (AppConstants.loggedIn)
            httpClient.addParam("userId", AppConstants.currentUserId);
        //解析keyword
        if (!TextUtils.isEmpty(splitKeywords(keyword))) {
            // keyword cannot be null here, because splitKeywords(null) returns an empty string. A
            // keyword that differs from searchKey sets autoLoad, so the reply refreshes the filter
            // options.
            httpClient.addParam("keywords", splitKeywords(keyword));
            if (TextUtils.isEmpty(searchKey) || !keyword.equals(searchKey)) {
                autoLoad = true;
                searchKey = keyword;
                KJLoger.log(caseSearchLogTag, "重新获取筛选条件：" + autoLoad);
            }
        }
        // Each page asks for 5 cases.
        httpClient.addParam("page", page);
        httpClient.addParam("size", "5");
        // Parameter f is 2 for quiet loads, pending filter refreshes, an empty filterMap or page
        // 1, and 7 otherwise. For example, page 3 of a known keyword with filters loaded sends 7.
        // quietLoad is cleared so only one request runs quietly, and fullLoad records the choice
        // for onFailure.
        if (quietLoad || autoLoad || filterMap.size() == 0 || page == 1) {
            this.quietLoad = false;
            httpClient.addParam("f", "2");
            fullLoad = true;
        } else {
            fullLoad = false;
            httpClient.addParam("f", "7");
        }
        httpClient.addParam("sort", requestSort);

        // Selected filters are encoded by buildSearchOption; with none selected, searchOption is
        // sent as null.
        if (typeItems.size() > 0) {

            httpClient.addParam("searchOption", buildSearchOption());
        } else {
            httpClient.addParam("searchOption", null);
        }

        // A new config with a 10000 ms TIMEOUT is handed to the client before each request.
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 10000;
        httpClient.A(config);
        // Captured so onFinish can log the elapsed milliseconds for this request.
        final long recordSearchTime = System.currentTimeMillis();
        //向服务器发起请求
        httpClient.requestWithDefaultParams(ApiUrls.SEARCH_CASE, new HttpCallBack() {
            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                if (checkViews()) {
                    return;
                }
                KJLoger.log(caseSearchLogTag, "errNo = " + errNo + "--strMsg = " + strMsg);
                listView.stopRefresh();
                listView.stopLoadMore();
                // A failed next-page load only undoes the page increment and shows nothing else.
                if (!fromStart) {
                    page--;
                    return;
                }
                // offset is 0 only until the first success after startSearch, so a fresh search is
                // retried once. If that retry also fails, the empty view is shown, plus a zero
                // count when the request was a full load.
                if (offset == 0) {
                    offset++;
                    loadFirstPage();
                } else {
                    if (progressDialog != null) {
                        progressDialog.setEmptyVisible(true);
                    }
                    if (fullLoad) {
                        showResultCount(0);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                KJLoger.log(caseSearchLogTag, "耗时：" + (System.currentTimeMillis() - recordSearchTime));
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (checkViews()) {
                    return;
                }
                // Counting a success here means later fresh-search failures no longer retry.
                offset++;
                MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
                listView.stopRefresh();
                listView.stopLoadMore();
                KJLoger.log(caseSearchLogTag, " 案例搜索请求到的信息：json = " + t);
                Gson g = new Gson();
                // Gson throws on malformed JSON, and nothing in this callback catches it; a null
                // result ends handling.
                AllSearchResponse response = g.fromJson(t, AllSearchResponse.class);
                if (response == null) return;
                // State 100 is the only branch that reads data; any other state shows the empty
                // view and an error toast.
                if (response.getState() == 100) {
                    final SearchAllBean data = response.getData();
                    if (data == null) return;
                    List<CaseBean> cases = data.getCases();
                    launchSearch(type, keyword, cases != null && !cases.isEmpty());
                    // Filter options are captured only from the first non-empty batch after the
                    // list was cleared.
                    if (MyUtil.isNotEmpty(cases)) {
                        if (MyUtil.isEmptyValue(caseList)) {
                            applyFilterOptions(data);
                        }
                    }
                    // An empty page beyond page 1 marks the end: refreshing blocks loadNextPage
                    // and pull-to-load is turned off.
                    if ((cases == null || cases.size() == 0) && page > 1) {
                        refreshing = true;
                        listView.setPullLoadEnable(false);
                        MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                    } else {
                        listView.setPullLoadEnable(true);
                        refreshing = false;
                    }
                    if (fromStart) {
                        caseList.clear();
                    }
                    if (cases != null) {
                        caseList.addAll(cases);
                        // A total of three or fewer cases also ends paging; for example, a first
                        // page of 3 shows no load-more footer.
                        if (caseList.size() <= 3) {
                            refreshing = true;
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }
                        // This path builds an adapter without user heads but with the keyword for
                        // highlighting.
                        if (caseAdapter == null) {
                            caseAdapter = new CaseSearchAdapter(caseList, getActivity(), false, keyword);
                            listView.setAdapter(caseAdapter);
                        } else {
                            caseAdapter.setCasesWithKeywords(caseList, keyword);
                        }
                    }

                    // The total count is shown only for fresh searches, so paging keeps the first
                    // count.
                    if (fromStart) {
                        showResultCount(data.getTotal());
                    }
                    if (caseList == null || caseList.size() == 0) {
                        notifyCaseTab(true);
                        if (progressDialog != null) {
                            progressDialog.setEmptyVisible(true);
                        }
                    } else {
                        notifyCaseTab(false);
                        if (progressDialog != null) {
                            progressDialog.setEmptyVisible(false);
                        }
                    }
                    // The empty flag passed on is the one just set on progressDialog, or false
                    // when there is no dialog.
                    onSearchChanged(CaseSearchFragment.this.getActivity(), keyword, progressDialog != null ? progressDialog.isEmptyVisible() : false);
                    // From here on, bar taps are handled; before the first successful reply they
                    // are ignored.
                    typeClickEnabled = true;
                    // Filters must be empty for the fallback. The retry runs with segmentEnabled
                    // false, so this condition is false on the second pass and the fallback cannot
                    // repeat.
                    if (MyUtil.isEmptyValue(caseList) && segmentEnabled && MyUtil.isEmptyValue(typeItems)) {
                        //分词时没有结果，自动切换为不分词再次搜索
                        setSegmentEnabled(false);
                        loadFirstPage();
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.setEmptyVisible(true);
                    }
                    MyUtil.showToastOnMain(getActivity(), "请求出错");
                }
            }
        });

    }


    /**
     * Selected TypeItems are grouped by key, with each group's paths joined by appendPath. Groups
     * are emitted as "key:paths" and joined by appendComma in the fixed order below, whatever
     * order the user picked them. For example, courtCode items p1 and p2 plus a docTypeCode item
     * p3 give the courtCode group followed by the docTypeCode group. Keys outside the seven cases
     * are skipped.
     */
    public final String buildSearchOption() {
        String searchOption = "";
        String referenceLevelCode = "";
        String causeOfActionCode = "";
        String courtLevelCode = "";
        String courtCode = "";
        String judgementDate = "";
        String procedureCode = "";
        String docTypeCode = "";
        for (int i = 0; i < typeItems.size(); i++) {
            TypeItem ti = typeItems.get(i);
            String key = ti.getKey();
            KJLoger.log(caseSearchLogTag, ti.toString());
            String path = ti.getPath();
            // An item without its own path stands for its children, whose paths joinPaths
            // combines.
            if (TextUtils.isEmpty(path) && ti.getChildren().size() > 0) {
                List<TypeItem> child = ti.getChildren();
                path = joinPaths(child);
            }
            switch (key) {
                case "referenceLevelCode":
                    referenceLevelCode = appendPath(referenceLevelCode, path);
                    break;
                case "causeOfActionCode":
                    causeOfActionCode = appendPath(causeOfActionCode, path);
                    break;
                case "courtLevelCode":
                    courtLevelCode = appendPath(courtLevelCode, path);
                    break;
                case "courtCode":
                    courtCode = appendPath(courtCode, path);
                    break;
                case "judgementDate":
                    judgementDate = appendPath(judgementDate, path);
                    break;
                case "procedureCode":
                    procedureCode = appendPath(procedureCode, path);
                    break;
                case "docTypeCode":
                    docTypeCode = appendPath(docTypeCode, path);
                    break;
            }
        }
        // Empty groups are left out, so no selection gives an empty string.
        if (!referenceLevelCode.isEmpty())
            searchOption = appendComma(searchOption, "referenceLevelCode:" + referenceLevelCode);
        if (!causeOfActionCode.isEmpty())
            searchOption = appendComma(searchOption, "causeOfActionCode:" + causeOfActionCode);
        if (!courtLevelCode.isEmpty())
            searchOption = appendComma(searchOption, "courtLevelCode:" + courtLevelCode);
        if (!courtCode.isEmpty())
            searchOption = appendComma(searchOption, "courtCode:" + courtCode);
        if (!judgementDate.isEmpty())
            searchOption = appendComma(searchOption, "judgementDate:" + judgementDate);
        if (!procedureCode.isEmpty())
            searchOption = appendComma(searchOption, "procedureCode:" + procedureCode);
        if (!docTypeCode.isEmpty())
            searchOption = appendComma(searchOption, "docTypeCode:" + docTypeCode);
        KJLoger.log(caseSearchLogTag, " searchOption=" + searchOption);
        return searchOption;
    }

    public final void bindSelectListener() {
        // A chip tap removes its view; the returned index picks the matching typeItems entry to
        // deselect in the popup and drop.
        selectLayout.setOnItemClickListener(new SelectLayout.OnItemClickListener() {

            @Override
            public void onItemClick(View view, TypeItem info) {
                int index = selectLayout.removeItemView(info);
                // The index is used only when it falls inside typeItems.
                if (typeItems.size() - 1 >= index) {
                    if (casePopup != null)
                        casePopup.deselectItem(typeItems.get(index));
                    typeItems.remove(typeItems.get(index));
                    // Removing the last chip does not reload here. Instead, the code below
                    // refreshes the results.
                    if (typeItems.size() > 0) {
                        loadCases(keyword, quietLoad, true);
                    }
                }
                // pageSize holds the last bar position other than 3 (see initTypeView). With no
                // chips left, the filter row hides. Position 2 restores its saved sort direction
                // and reloads; another position is handed back to typeView.setItemClick.
                if (selectLayout.getChildCount() == 0) {
                    if (selectParent.getVisibility() == View.VISIBLE) {
                        selectParent.setVisibility(View.GONE);
                    }
                    if (pageSize == 2) {
                        typeView.highlightTitle(pageSize);
                        updateSortOption(1, true);
                        loadCases(keyword, quietLoad, true);
                    } else {
                        typeView.setItemClick(pageSize);
                    }
                }
            }
        });
    }

    public final void initTypeView() {
        // Bar item 0 is hidden and items 1 and 2 are titled; item 2 starts selected with the down
        // sort icon.
        typeView.setVisibility(View.VISIBLE);
        typeView.setItemGone(0);
        typeView.setTitleTextAt(R.string.book_type_relative, 1);
        typeView.setTitleTextAt(R.string.book_type_referenceLeve, 2);
        priceImage.setImageResource(R.mipmap.ic_jiage_down);
        typeView.setSelectColor(2);
        typeView.setOnItemClickListener(new TypeItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (!typeClickEnabled) return;
                // Position 1 sends sort 5 and loads non-quietly; position 2 toggles the direction
                // and reloads; position 3 sends sort 1 and opens the filter popup.
                switch (position) {
                    case 1:
                        updateSortOption(0);
                        loadCases(keyword, false, true);
                        break;
                    case 2:
                        updateSortOption(1);
                        loadCases(keyword, quietLoad, true);
                        break;
                    case 3:
                        updateSortOption(2);
                        if (casePopup == null) {
                            casePopup = new CaseSelectPop(getActivity(), 2);
                            casePopup.setCallback(new CaseSelectPop.FilterCallback() {
                                @Override
                                public void onRefresh() {
                                    KJLoger.log(caseSearchLogTag, " onShow--");
                                }


                                @Override
                                public void onConfirm(List<TypeItem> items, List<TypeItem> displayItems) {
                                    if (items == null || displayItems == null) return;
                                    typeItems.clear();
                                    typeItems.addAll(items);
                                    KJLoger.log(caseSearchLogTag, " onEnsure--");
                                    if (typeItems.size() > 0 && displayItems.size() > 0) {
                                        MyUtil.setVisibilityIfChanged(selectParent, View.VISIBLE);
                                        selectLayout.setTypeItems(typeItems, true, true);
                                        typeView.highlightTitle(position);
                                        //以keyword为基础咨询数据
                                        loadCases(keyword, quietLoad, true);
                                    } else {
                                        typeView.highlightTitle(2);
                                        onReset();
                                    }
                                    casePopup.dismissPop();
                                }

                                @Override
                                public void onReset() {
                                    KJLoger.log(caseSearchLogTag, " onReset--");
                                    selectLayout.clearItemViews();
                                    if (typeItems.size() > 0)
                                        typeItems.clear();
                                    if (pageSize == 2) {
                                        updateSortOption(1, true);
                                        loadCases(keyword, quietLoad, true);
                                    } else {
                                        typeView.setItemClick(pageSize);
                                    }
                                    MyUtil.setVisibilityIfChanged(selectParent, View.GONE);
                                }

                                @Override
                                public void onDismiss() {
                                    KJLoger.log(caseSearchLogTag, " onDismiss--");
                                    // Runs only when no chips remain. The bar highlight returns to
                                    // the last position, and for position 2 the saved icon and
                                    // direction come back; sortIconRes 0 means none was saved.
                                    if (selectLayout.getChildCount() == 0) {
                                        typeView.highlightTitle(pageSize);
                                        if (pageSize == 2 && sortIconRes != 0) {
                                            priceImage.setImageResource(sortIconRes);
                                            if (sortOrder != 0) {
                                                priceSortMode = sortOrder;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        // The popup opens only when filter options exist. It is reloaded when it
                        // has no categories yet or when loading marks fresh options from
                        // applyFilterOptions; clearing loading keeps the popup's current state on
                        // later openings.
                        if (MyUtil.isNotEmpty(filterMap)) {
                            if (MyUtil.isEmptyValue(casePopup.getCategoryMap()) || loading) {
                                casePopup.setData(filterMap, 2, loading);
                                if (loading) loading = false;
                            }
                            //添加弹出位置
                            casePopup.show(view);
                        }
                        break;
                }
                // pageSize records the last non-popup position so dismiss and reset can return to
                // it.
                if (position != 3) {
                    pageSize = position;
                }
            }
        });
    }

    /**
     * 价格排序切换
     *
     * @param type  排序类型
     * @param reset 是否恢复上次的价格排序
     */
    public final void updateSortOption(int type, boolean... reset) {
        // Type 0 sends sort 5 and type 2 sends sort 1. Type 1 either restores the saved sortMode
        // (reset true) or toggles priceSortMode: for example, 1 becomes 2 with the up icon and
        // request sort 2, and tapping again gives 1 with the down icon. Any type other than 1
        // resets priceSortMode to 1 and shows the default icon.
        switch (type) {
            case 0:
                requestSort = 5;
                break;
            case 1:
                // An absent or false reset argument means toggle rather than restore.
                if (reset != null && reset.length > 0 && reset[0]) {
                    priceSortMode = sortMode;
                    if (priceSortMode == 2) {
                        priceImage.setImageResource(R.mipmap.ic_jiage_up);
                        sortIconRes = R.mipmap.ic_jiage_up;

                    } else {
                        priceImage.setImageResource(R.mipmap.ic_jiage_down);
                        sortIconRes = R.mipmap.ic_jiage_down;

                    }
                } else {
                    if (priceSortMode == 2) {
                        priceSortMode = 1;
                        priceImage.setImageResource(R.mipmap.ic_jiage_down);
                        sortIconRes = R.mipmap.ic_jiage_down;

                    } else {
                        priceSortMode = 2;
                        priceImage.setImageResource(R.mipmap.ic_jiage_up);
                        sortIconRes = R.mipmap.ic_jiage_up;

                    }
                }
                // The direction is copied into the inherited sortOrder and sortMode so onDismiss
                // and later resets can bring it back.
                sortOrder = priceSortMode;
                sortMode = priceSortMode;
                requestSort = priceSortMode;
                break;
            case 2:
                requestSort = 1;
                break;
        }
        if (type != 1) {
            if (priceSortMode == 1) {

            } else {
                priceSortMode = 1;
            }
            priceImage.setImageResource(R.mipmap.ic_jiage_default);
        }

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        final int id = v.getId();
        // The back-to-top button scrolls the list to the first row.
        if (id == R.id.floating_back_ImgId) {
            listView.setSelection(0);
        }
    }

    /**
     * 设置是否启用分词
     *
     * @param enabled 是否启用分词
     */
    public void setSegmentEnabled(boolean enabled) {
        // Turning segmentation off sets autoLoad, so the unsegmented reply supplies new filter
        // options; turning it on leaves autoLoad unchanged.
        this.segmentEnabled = enabled;
        if (!enabled) {
            autoLoad = true;
        }
    }

    /**
     * 开始搜索
     *
     * @param keyword   搜索关键词
     * @param quietLoad 是否静默加载
     */
    public void startSearch(String keyword, boolean quietLoad) {
        // Resets list, sort, filters, segmentation and offset before a fresh query. Pull-to-load
        // stays off until a successful reply turns it back on.
        this.keyword = keyword;
        this.quietLoad = quietLoad;

        // 数据源更新
        caseList.clear();
        autoLoad = true; // 本次搜索需要重新应用筛选条件

        // 重置排序状态
        priceSortMode = 1;
        // When typeView exists, updateSortOption(1, true) below replaces these values with the
        // saved sortMode, so the search keeps the last chosen direction.
        requestSort = 1;

        // 重置UI状态
        if (typeView != null) {
            typeView.setSelectColor(2);
            updateSortOption(1, true);
        }
        clearTypeSelection(typeItems, selectLayout);

        // 显示加载状态
        showLoading();
        setSegmentEnabled(true); //主动搜索时默认开启分词
        // Resetting offset re-arms the single failure retry for this search.
        offset = 0;

        // 适配器更新
        if (caseAdapter == null) {
            caseAdapter = new CaseSearchAdapter(caseList, getActivity(), showUserHead);
            if (listView != null) {
                listView.setAdapter(caseAdapter);
            }
        } else {
            // The adapter is given the emptied list so old results vanish before the reply
            // arrives.
            caseAdapter.setCases(caseList);
        }

        // ListView状态更新
        if (listView != null) {
            listView.setPullLoadEnable(false);
        }

        // 执行查询
        loadCases(keyword, quietLoad, true);
    }


}
