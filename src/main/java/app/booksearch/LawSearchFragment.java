/*
 * Runs a paged law search over HTTP and shows the hits in a pull-to-load list, with a sort bar and
 * a filter popup above it. Each query goes through requestData, which builds its parameters from
 * the keyword (buildKeywords), the sort code (sortType) and the chosen filter items
 * (buildSearchOption over typeItems). The response callback parses the JSON into LawBean rows and
 * stores the server's filter lists in filterCache, which feeds the popup. It then updates the
 * list, the result count and the empty state. Paging and retry state (page, offset, refreshing)
 * and the filter-refresh flags (autoLoad, loading) are inherited fields shared between
 * requestData, its callbacks and the click handlers. The sort-tab state (sortType, sortOrder,
 * pageSize, sortIconRes) is shared by the same code.
 */
package app.booksearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import adapters.BaseHighlightAdapter;
import adapters.LawResultAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;

import listener.TypeItemClickListener;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActLawDetailList;
import zenmemex.phonelawyer.activitys.ActSearchCase;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.allbean.serch.LawData;
import zenmemex.phonelawyer.allbean.serch.LawResponse;
import zenmemex.phonelawyer.customviews.CaseSelectPop;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.customviews.TypeView;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Fragment for the law tab of a search screen; most list, paging and dialog fields it uses are
 * inherited from BaseSearchFragment.
 */
public class LawSearchFragment extends BaseSearchFragment {

    @BindView(id = R.id.typeviewId)
    private TypeView typeView;

    @BindView(id = R.id.selectLayId, click = true)
    private SelectLayout selectLayout;

    private CaseSelectPop casePop;

    @BindView(id = R.id.headLayId)
    private View headLayout;

    @BindView(id = R.id.titleId)
    private TextView titleText;

    @BindView(id = R.id.select_price_imgId, click = true)
    private ImageView priceImage;

    @BindView(id = R.id.numberId)
    private TextView numberText;

    /**
     * Backing list owned by this fragment and handed to the adapter; it is cleared on a new query
     * and appended to on load-more.
     */
    private ArrayList<LawBean> results = new ArrayList<LawBean>();
    /**
     * Sort code sent as the "sort" parameter: 5 for tab 1, and 1 or 2 for the two directions of
     * tab 2; updateSortMode and the tab-2 toggle are the only places that pick among them.
     */
    private int sortType = 5;

    @BindView(id = R.id.select_parentId)
    private View selectParent;

    @BindView(id = R.id.floating_back_ImgId, click = true)
    private ImageView backImage;

    /**
     * Stays false until a response with state 100 and non-null data has been handled; sort tabs 1
     * and 2 ignore taps until then.
     */
    private boolean filterReady = false;

    /**
     * Filter lists from the latest response, keyed by filter name (nine keys, see
     * applyFilterData); the popup is shown only when this holds data.
     */
    private androidx.collection.ArrayMap<String, List<TypeItem>> filterCache = new androidx.collection.ArrayMap<>();

    /**
     * Passed to every LawResultAdapter built in initWidget or search; initData overwrites it from
     * the "userHead" argument.
     */
    public boolean showUserHead = true;

    /**
     * The type is stored in an inherited field and later passed to launchSearch after each
     * successful response.
     */
    public LawSearchFragment(int type) {
        this.type = type;
    }

    /**
     * A public no-argument constructor lets Android re-create the fragment; type then keeps its
     * inherited default.
     */
    public LawSearchFragment() {
    }

    /**
     * Returns matching, popup, sort tab and sort codes to their starting values: tab 1 selected,
     * sortType and sortOrder 5, pageSize 1, default price icon.
     */
    public final void resetFilters() {
        setFuzzyMatch(true);
        if (casePop != null) {
            casePop.reset(true);
        }
        if (typeView != null) {
            typeView.setSelectColor(1);
            // Only called when typeView exists, because updateSortMode touches priceImage, which
            // is bound together with the other views.
            updateSortMode(0);
        }
        sortType = 5;
        sortOrder = 5;
        // pageSize here holds the last tapped sort tab (see the end of setupTypeView), not a page
        // count; 1 means the first tab.
        pageSize = 1;
        sortIconRes = R.mipmap.ic_jiage_default;
    }

    /**
     * Maps a bar mode to a sort code: mode 0 gives 5, mode 2 (opening the filter popup) gives 1,
     * and mode 1 leaves the code the tab-2 toggle just chose. Every mode but 1 also resets the
     * price icon to its default image.
     */
    private void updateSortMode(int sortMode) {
        if (sortMode != 1) {
            priceImage.setImageResource(R.mipmap.ic_jiage_default);
        }
        switch (sortMode) {
            case 0:
                sortType = 5;
                break;
            case 2:
                sortType = 1;
                break;
            case 1:
            default:
                break;
        }
    }

    private String lawSearchLogTag = "--FgtSearchLaw--";

    /**
     * Turning fuzzy matching off sets autoLoad, so the filter lists from the next response replace
     * those cached from the fuzzy query.
     */
    public void setFuzzyMatch(boolean fuzzyMatch) {
        this.fuzzyMatch = fuzzyMatch;
        if (!fuzzyMatch) {
            autoLoad = true;
        }
    }

    /**
     * Read by buildKeywords for each word; the success callback turns it off once when a query
     * with no filters returns zero hits.
     */
    private boolean fuzzyMatch = true;

    /**
     * When true, initWidget hides the chip row, and a non-click request keeps emptyStateShown
     * false while filterCache holds data; it must be set before initWidget runs.
     */
    public boolean isHome = false;

    /**
     * 需要重新请求
     *
     * @param keyword
     * @param isClick
     */
    public void search(String keyword, boolean isClick) {
        // resetFilters runs before the keyword is stored, so the new query always starts with
        // fuzzy matching on and the first sort tab.
        resetFilters();
        this.keyword = keyword;
        // isClick is kept so later page loads, keyword changes and filter changes repeat it; in
        // requestData it suppresses the loading animation.
        keepCurrentList = isClick;

        results.clear();
        if (null != typeView) {
            typeView.setSelectColor(1);
        }
        sortType = 5;
        // Drops the filter chips of the previous query, so buildSearchOption yields nothing for
        // the first request of this one.
        clearTypeSelection(typeItems, selectLayout);
        showLoading();
        offset = 0;

        // search can be called before initWidget has built the adapter, so the adapter is created
        // here in that case and attached only if the list exists.
        if (null == adapter) {
            this.adapter = new LawResultAdapter(results, getActivity(), showUserHead, keyword);
            if (null != listView)
                listView.setAdapter(adapter);
        } else {
            adapter.setLawBeans(results);
        }

        if (null != listView) {
            listView.setPullLoadEnable(false);
        }
        // filterCondition true forces page 1 and makes the callback replace the list instead of
        // appending to it.
        requestData(keyword, isClick, true);
    }


    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to true when the argument is absent; the value has to be read before
            // initWidget creates the adapter with it.
            showUserHead = bundle.getBoolean("userHead", true);
            KJLoger.log(lawSearchLogTag, "isHome = " + isHome);
        }
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);

        // The chip row holding chosen filters is shown only outside home mode.
        if (!isHome) {
            MyUtil.setVisibilityIfChanged(selectLayout, View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(selectLayout, View.GONE);
        }

        setupTypeView();
        setupSelectLayout();

        titleText.setText("");
        // Built again here even if search already made one, so the list is always bound to an
        // adapter over the shared results list.
        adapter = new LawResultAdapter(results, getActivity(), showUserHead, keyword);
        listView.setAdapter(adapter);
        adapter.setKeywordListener(new BaseHighlightAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(int position, String keyword) {
                // Opens a book view with both the fragment's current query and the keyword tapped
                // in a row; the inner keyword parameter hides the field, hence the explicit
                // qualifier.
                openBook(1, LawSearchFragment.this.keyword, keyword);
            }
        });

        adapter.setTypeClickListener(new LawResultAdapter.TypeClickListener() {
            @Override
            public void onTypeClick(String effectLevel, String headName) {
                // When hosted by ActSearchCase, its popup is closed before leaving for the detail
                // list.
                if (getActivity() != null && getActivity() instanceof ActSearchCase) {
                    ActSearchCase actSearchCase = (ActSearchCase) getActivity();
                    if (actSearchCase != null) {
                        actSearchCase.dismissPopup();
                    }
                }
                KJLoger.log(lawSearchLogTag, "效力级别：" + effectLevel);
                Intent intent = new Intent(getActivity(), ActLawDetailList.class);
                // The detail screen gets the same filters, split keywords and sort code as the
                // current list, so it can repeat the query restricted to one effect level.
                String searchOption = buildSearchOption();
                if (null != searchOption && !searchOption.isEmpty())
                    intent.putExtra("searchOption", searchOption);

                String keywords = buildKeywords(keyword);
                if (null != keywords && !keywords.isEmpty())
                    intent.putExtra("keywords", keywords);

                intent.putExtra("keyword", keyword);
                intent.putExtra("sort", sortType + "");
                intent.putExtra("effectLevelCode", effectLevel);
                intent.putExtra("headName", headName);
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The scroll-to-top button appears once six or more rows are scrolled past;
                // widgetClick then jumps back to row 0.
                if (firstVisibleItem >= 6) {
                    if (backImage.getVisibility() != View.VISIBLE) {
                        backImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backImage.getVisibility() != View.GONE) {
                        backImage.setVisibility(View.GONE);
                    }
                }
                // Saved so the sticky header's click handler can map the header back to a result
                // row.
                LawSearchFragment.this.firstVisibleItem = firstVisibleItem;
                // The sticky header shows only after the first two rows have left the screen, and
                // hides again when they come back.
                if (firstVisibleItem > 1) {
                    if (headLayout.getVisibility() == View.GONE) {
                        headLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headLayout.getVisibility() == View.VISIBLE) {
                        headLayout.setVisibility(View.GONE);
                    }
                }

                // The header title copies the title and number of the topmost visible row. The
                // text is only rewritten when it changes, and the number is updated only together
                // with a new title.
                View firstVisibleItemView = listView.getChildAt(0);
                if (firstVisibleItemView == null) {
                    return;
                }
                TextView itemTitle = firstVisibleItemView.findViewById(R.id.titleId);
                if (null != itemTitle) {
                    String data = itemTitle.getText().toString();
                    String shownTitle = titleText.getText().toString();
                    if (data != null && !data.isEmpty()) {
                        if (!data.equals(shownTitle)) {
                            titleText.setText(data);
                            TextView tv = firstVisibleItemView.findViewById(R.id.numberId);
                            if (null != tv && null != tv.getText()) {
                                numberText.setText(tv.getText());
                            }
                        }
                    }
                }
            }
        });

        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActLawDetailList.class);
                intent.putExtra("type", 1);
                String searchOption = buildSearchOption();
                if (null != searchOption && !searchOption.isEmpty())
                    intent.putExtra("searchOption", searchOption);

                String keywords = buildKeywords(keyword);
                if (null != keywords && !keywords.isEmpty())
                    intent.putExtra("keywords", keywords);

                intent.putExtra("keyword", keyword);
                intent.putExtra("sort", sortType + "");

                // Maps the saved first visible position to a results index by subtracting 2,
                // floored at 0. Example: firstVisibleItem 5 gives results index 3, and 1 gives
                // index 0.
                int position = (firstVisibleItem - 2) >= 0 ? (firstVisibleItem - 2) : 0;
                LawBean bean = results.get(position);
                KJLoger.log(lawSearchLogTag, "bean = " + bean.toString() + "    position = " + position);
                // The row's head item supplies the effect-level path and display name that the
                // detail list receives, as with the per-row type click.
                TypeItem head = bean.getHead();
                KJLoger.log(lawSearchLogTag, "head = " + head.toString());
                intent.putExtra("effectLevelCode", head.getPath());
                intent.putExtra("headName", head.getName());
                startActivity(intent);
            }
        });

        // Marks the fragment visible once its widgets are set up.
        if (!visibleToUser) {
            visibleToUser = true;
        }
    }

    @Override
    public void clearResults() {
        super.clearResults();
        if (null != adapter) {
            // The adapter is only reset when there was something to clear, which avoids a needless
            // list rebind on an empty list.
            if (null != results && !results.isEmpty()) {
                results.clear();
                adapter.setLawBeans(results);
            }
        }
    }


    /**
     * Starts false; set by search and cleared by requestData whenever the empty-state branch is
     * taken.
     */
    private boolean keepCurrentList;
    private LawResultAdapter adapter;
    /**
     * Adapter position of the first visible list row, as reported to onScroll.
     */
    public int firstVisibleItem = 0;

    @Override
    public void onKeywordChanged() {
        super.onKeywordChanged();
        // A changed keyword always restarts at page 1 with the filter and click mode already in
        // effect.
        requestData(keyword, keepCurrentList, true);
    }

    @Override
    public void loadFirstPage() {
        // The sticky header belongs to the old list, so it is hidden before page 1 is fetched
        // again.
        if (null != headLayout) {
            if (headLayout.getVisibility() == View.VISIBLE) {
                headLayout.setVisibility(View.GONE);
            }
        }

        try {
            // page is also forced to 1 in requestData by filterCondition; setting it here as well
            // keeps the value right if the call throws first.
            page = 1;
            requestData(keyword, keepCurrentList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {

        // Without a network, load-more stops the refresh and load spinners and leaves page
        // unchanged.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }

        try {
            // refreshing is set once the last page is reached; after that load-more neither moves
            // page nor sends a request.
            if (!refreshing) {
                page++;// 页码加1
                KJLoger.log(lawSearchLogTag, "刷新 的 pageIndex==" + page);

                requestData(keyword, keepCurrentList, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decides whether the result count is shown even when the total is zero; requestData sets it
     * for each request.
     */
    private boolean emptyStateShown = false;
    /**
     * One BaseHttp instance, created lazily, is reused for every request; parameters are added to
     * it on each call.
     */
    public BaseHttp http;

    /**
     * 请求数据
     *
     * @param keyword
     * @param isClick
     * @param filterCondition
     */
    private void requestData(final String keyword, final boolean isClick, final boolean filterCondition) {
        // Call order per request: prepare views and loading state, set page, add parameters, set
        // the timeout, then send; the callback later reads the same fields.
        if (http == null) {
            http = new BaseHttp();
        }
        checkViews();
        if (progressDialog != null && !isClick) {
            progressDialog.showLoading();
        }
        MyUtil.setVisibilityIfChanged(progressDialog, View.VISIBLE);

        // A new query or changed filter starts at page 1; load-more passes false and keeps the
        // page onLoadMore just incremented.
        if (filterCondition) {
            page = 1;
        }

        if (AppConstants.loggedIn) {
            http.addParam("userId", AppConstants.currentUserId);
        }
        String keywords = buildKeywords(keyword);
        if (!TextUtils.isEmpty(keywords)) {
            http.addParam("keywords", keywords);
            // A keyword different from the one the filter lists came from sets autoLoad, so
            // applyFilterData refreshes filterCache from this response.
            if (TextUtils.isEmpty(searchKey) || !keyword.equals(searchKey)) {
                autoLoad = true;
                searchKey = keyword;
                KJLoger.log(lawSearchLogTag, "重新获取筛选条件：" + autoLoad);
            }
        }
        // Five rows per page; the server also receives "f" set to 3 on every request.
        http.addParam("page", page);
        http.addParam("size", "5");
        http.addParam("f", "3");

        // The empty-state flag stays off only for non-click home searches that already have cached
        // filters; every other request shows the count even when it is zero, and clears
        // keepCurrentList.
        if (!isClick && filterCache.size() != 0 && isHome) {
            emptyStateShown = false;
        } else {
            keepCurrentList = false;
            emptyStateShown = true;
        }
        http.addParam("sort", sortType);

        // With no filter chips the searchOption parameter is sent as null instead of an empty
        // string.
        if (typeItems.size() > 0) {
            String searchOption = buildSearchOption();
            http.addParam("searchOption", searchOption);
        } else {
            http.addParam("searchOption", null);
        }

        // 设置连接超时时间
        HttpConfig config = new HttpConfig();
        // TIMEOUT is assigned through the class, so as a static field it sets 10 seconds for every
        // HttpConfig user, not just this request.
        HttpConfig.TIMEOUT = 10000;
        http.setConfig(config);

        final long startTime = System.currentTimeMillis();
        http.requestWithDefaultParams(ApiUrls.LAW_SEARCH, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                // checkViews decides whether the response is dropped here, before offset or any
                // view is touched.
                if (checkViews()) return;
                // Counts completed responses; onFailure reads it to allow only one automatic retry
                // per search.
                offset++;
                if (null != progressDialog) {
                    progressDialog.setVisibility(View.GONE);
                }

                if (null != listView) {
                    listView.stopRefresh();// 刷新结束
                    listView.stopLoadMore();
                }
                String jsonResult = t;
                KJLoger.log(lawSearchLogTag, " 案例搜索请求到的信息：json = " + jsonResult);
                Gson gson = new Gson();
                LawResponse result = gson.fromJson(jsonResult, LawResponse.class);
                if (result == null) {
                    return;
                }

                // Only state 100 is handled as a result; any other state just shows the empty
                // view.
                if (result.getState() == 100) {
                    LawData data = result.getData();
                    // Reports the search with whether it found anything; this runs before the
                    // null-data check, so a null data still counts as no hits.
                    launchSearch(type, keyword, data != null && data.getTotal() > 0);
                    if (data == null) {
                        return;
                    }
                    if (data.getTotal() == 0) {
                        // A fuzzy query with no filters and zero hits is sent again once with
                        // fuzzy matching off. setFuzzyMatch(false) also sets autoLoad, so the
                        // retry's filter lists are cached, and later zero totals reach the empty
                        // view.
                        if (fuzzyMatch && MyUtil.isEmptyValue(typeItems)) {
                            setFuzzyMatch(false);
                            loadFirstPage();
                            return;

                        } else {
                            if (null != progressDialog) {
                                progressDialog.setEmptyVisible(true);
                            }
                            notifyCaseTab(true);
                            onSearchChanged(getActivity(), keyword, progressDialog.isEmptyVisible());
                            return;
                        }
                    }
                    // Rows are parsed from the raw JSON together with the parsed data;
                    // applyFilterData then caches the filter lists if autoLoad is set.
                    List<LawBean> newData = MyUtil.parseLawList(jsonResult, data, 0);
                    applyFilterData(data);


                    // An empty page after page 1 marks the end of results: refreshing becomes
                    // true, which makes onLoadMore stop incrementing page, pull-load is disabled,
                    // and a last-page toast is shown.
                    if (MyUtil.isEmptyValue(newData) && page > 1) {
                        refreshing = true;
                        if (listView != null) {
                            listView.setPullLoadEnable(false);
                        }
                        MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                    } else {
                        refreshing = false;
                    }

                    // Page-1 loads replace the list, while load-more appends to it.
                    if (filterCondition) {
                        results.clear();
                    }

                    if (null != newData) {
                        results.addAll(newData);
                        // Three rows or fewer means no further pages are offered. Example: a first
                        // page of 3 rows sets refreshing and disables pull-load, while 5 rows
                        // leave it enabled.
                        if (results.size() <= 3) {
                            refreshing = true;
                            if (null != listView) {
                                listView.setPullLoadEnable(false);
                                listView.setFooterDividersEnabled(false);
                            }
                        } else {
                            if (null != listView) {
                                listView.setFooterDividersEnabled(true);
                            }
                        }

                        if (null == adapter) {
                            adapter = new LawResultAdapter(results, getActivity(), true, keyword);
                            if (null != listView)
                                listView.setAdapter(adapter);
                        } else {
                            // The adapter is re-attached and given the current keyword so
                            // highlighting follows the query that produced these rows.
                            if (null != listView)
                                listView.setAdapter(adapter);
                            adapter.setLawBeansWithKeyword(results, keyword);
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                    // With emptyStateShown false, a zero total leaves the previous count on
                    // screen.
                    if (emptyStateShown || data.getTotal() > 0) {
                        showResultCount(data.getTotal());
                    }
                    // The empty view and the case-tab notice follow whether the combined list is
                    // empty, not just this page.
                    if (results == null || results.size() == 0) {
                        notifyCaseTab(true);
                        if (null != progressDialog) {
                            progressDialog.setEmptyVisible(true);
                        }
                    } else {
                        notifyCaseTab(false);
                        if (null != progressDialog) {
                            progressDialog.setEmptyVisible(false);
                        }
                    }

                    onSearchChanged(getActivity(), keyword, progressDialog != null && progressDialog.isEmptyVisible());
                    // From now on the sort tabs accept taps.
                    filterReady = true;
                } else {
                    if (null != progressDialog) {
                        progressDialog.setEmptyVisible(true);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Spinners are stopped first on every failure, before choosing between the
                // load-more rollback, the retry and the empty state.
                super.onFailure(errorNo, strMsg);
                KJLoger.log(lawSearchLogTag, "errNo = " + errorNo + "--strMsg = " + strMsg);
                if (null != listView) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                // A failed load-more returns to the last page shown so the next pull asks for it again.
                if (!filterCondition && page > 1) {
                    page--;
                    return;
                }

                // The first failure of a search triggers one automatic retry through
                // loadFirstPage; offset is bumped first so a second failure shows the empty state
                // instead of looping.
                if (offset == 0) {
                    offset++;
                    loadFirstPage();
                } else {
                    if (null != progressDialog) {
                        progressDialog.setEmptyVisible(true);
                    }
                    if (emptyStateShown) {
                        showResultCount(0L);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Logs the time from sending to completion, whether the call succeeded or failed.
                long take = System.currentTimeMillis() - startTime;
                KJLoger.log(lawSearchLogTag, "耗时：" + take);
            }
        });
    }

    /**
     * Copies the nine filter lists from a response into filterCache, but only while autoLoad is
     * set, so paging and re-sorting within one keyword keep the cache.
     */
    private void applyFilterData(LawData data) {

        if (data == null) {
            return;
        }
        if (!autoLoad) {
            return;
        }
        List<TypeItem> lawDivisionCode = data.getLawDivisionCode();
        List<TypeItem> subjectCode = data.getSubjectCode();
        List<TypeItem> effectLevelCode = data.getEffectLevelCode();
        List<TypeItem> regionCode = data.getRegionCode();
        // Issuing dates pass through filterItemsWithValue; the other lists are stored as returned.
        List<TypeItem> issuingDate = filterItemsWithValue(data.getIssuingDate());
        List<TypeItem> effectStatusCode = data.getEffectStatusCode();
        List<TypeItem> issuingAuthorityCode = data.getIssuingAuthorityCode();
        List<TypeItem> industryCode = data.getIndustryCode();
        filterCache.put("lawDivisionCode", lawDivisionCode);
        filterCache.put("subjectCode", subjectCode);
        filterCache.put("effectLevelCode", effectLevelCode);
        filterCache.put("regionCode", regionCode);
        filterCache.put("issuingDate", issuingDate);
        filterCache.put("effectStatusCode", effectStatusCode);
        filterCache.put("categoryCode", data.getCategoryCode());
        filterCache.put("issuingAuthorityCode", issuingAuthorityCode);
        filterCache.put("industryCode", industryCode);
        // Setting loading tells the filter popup to reload its data next time it opens, and
        // clearing autoLoad stops later pages from overwriting the cache.
        if (autoLoad) {
            loading = true;
            autoLoad = false;
        }
    }

    /**
     * Turns the raw keyword into the "keywords" parameter. Runs of spaces collapse to one, double
     * quotes are removed, and each non-empty word goes through MyUtil.buildSearchQuery with the
     * current fuzzy flag. The results are joined by appendComma. A null keyword gives an empty
     * string.
     */
    private String buildKeywords(String keyword) {
        String keywords = "";
        if (keyword == null) {
            return keywords;
        }
        keyword = keyword.replaceAll("[ ]+", " ");
        if (keyword.contains("\"")) {
            keyword = keyword.replace("\"", "");
        }

        // Example: " tax  \"law\"" becomes " tax law", which splits into "", "tax" and "law"; the
        // empty first piece is skipped, so two words are passed on.
        String[] strs = keyword.split(" ");
        if (strs.length > 0) {
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].equals(" ") || strs[i].equals("") || strs[i].equals("\"")) {
                } else {
                    keywords = appendComma(keywords, MyUtil.buildSearchQuery(strs[i], fuzzyMatch));
                }
            }
        }
        KJLoger.log(lawSearchLogTag, "keyword分离后：" + keywords);
        return keywords;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the scroll-to-top button is handled here; other clicks go to the superclass.
        switch (v.getId()) {
            case R.id.floating_back_ImgId:
                listView.setSelection(0);
                break;
        }
    }

    /**
     * Groups the chosen filter items by key into nine buckets, each built with appendPath.
     * Non-empty buckets are emitted as "key:paths" joined by appendComma, in a fixed order that
     * does not follow the order of selection. Items whose key matches no case are ignored, and no
     * items give an empty string.
     */
    private String buildSearchOption() {
        String searchOption = "";
        String regionCode = "";
        String issuingDate = "";
        String subjectCode = "";
        String issuingAuthorityCode = "";
        String effectLevelCode = "";
        String lawDivisionCode = "";
        String effectStatusCode = "";
        String industryCode = "";
        String categoryCode = "";
        for (int i = 0; i < typeItems.size(); i++) {
            TypeItem item = typeItems.get(i);
            String key = item.getKey();
            String path = item.getPath();
            // An item with no path of its own stands for its children, whose paths are joined by
            // joinPaths.
            if (TextUtils.isEmpty(path) && item.getChildren().size() > 0) {
                path = joinPaths(item.getChildren());
            }
            switch (key) {
                case "lawDivisionCode": {
                    lawDivisionCode = appendPath(lawDivisionCode, path);
                    break;
                }
                case "subjectCode": {
                    subjectCode = appendPath(subjectCode, path);
                    break;
                }
                case "effectLevelCode": {
                    effectLevelCode = appendPath(effectLevelCode, path);
                    break;
                }
                case "regionCode": {
                    regionCode = appendPath(regionCode, path);
                    break;
                }
                case "issuingDate": {
                    issuingDate = appendPath(issuingDate, path);
                    break;
                }
                case "effectStatusCode": {
                    effectStatusCode = appendPath(effectStatusCode, path);
                    break;
                }
                case "categoryCode": {
                    categoryCode = appendPath(categoryCode, path);
                    break;
                }
                case "issuingAuthorityCode": {
                    issuingAuthorityCode = appendPath(issuingAuthorityCode, path);
                    break;
                }
                case "industryCode": {
                    industryCode = appendPath(industryCode, path);
                    break;
                }
            }
        }
        if (!regionCode.isEmpty()) {
            searchOption = appendComma(searchOption, "regionCode:" + regionCode);
        }
        if (!issuingDate.isEmpty()) {
            searchOption = appendComma(searchOption, "issuingDate:" + issuingDate);
        }
        if (!subjectCode.isEmpty()) {
            searchOption = appendComma(searchOption, "subjectCode:" + subjectCode);
        }
        if (!issuingAuthorityCode.isEmpty()) {
            searchOption = appendComma(searchOption, "issuingAuthorityCode:" + issuingAuthorityCode);
        }
        if (!effectLevelCode.isEmpty()) {
            searchOption = appendComma(searchOption, "effectLevelCode:" + effectLevelCode);
        }
        if (!lawDivisionCode.isEmpty()) {
            searchOption = appendComma(searchOption, "lawDivisionCode:" + lawDivisionCode);
        }
        if (!effectStatusCode.isEmpty()) {
            searchOption = appendComma(searchOption, "effectStatusCode:" + effectStatusCode);
        }
        if (!industryCode.isEmpty()) {
            searchOption = appendComma(searchOption, "industryCode:" + industryCode);
        }
        if (!categoryCode.isEmpty()) {
            searchOption = appendComma(searchOption, "categoryCode:" + categoryCode);
        }
        KJLoger.log(lawSearchLogTag, " searchOption=" + searchOption);
        return searchOption;
    }


    /**
     * Wires the chip row: tapping a chip removes it and its filter item, unselects it in the popup
     * and sends a new page-1 query.
     */
    public final void setupSelectLayout() {
        updateSortMode(0);
        selectLayout.setOnItemClickListener(new SelectLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View selectView, TypeItem typeItem) {
                // removeItemView returns the chip's index, which is taken to match the item's
                // index in typeItems; the bounds check skips the removal when it does not.
                int position = selectLayout.removeItemView(typeItem);
                if (typeItems.size() - 1 >= position) {
                    if (casePop != null) {
                        casePop.deselectItem(typeItems.get(position));
                    }
                    typeItems.remove(typeItems.get(position));
                    if (typeItems.size() >= 0) {
                        // When the last filter is removed, the sort icon and tab highlight are
                        // restored from sortType: codes 1 and 2 highlight tab 2, and code 5
                        // highlights tab 1.
                        if (typeItems.size() == 0) {
                            refreshSortIcon();
                            if (sortType == 1 || sortType == 2) {
                                typeView.setSelectColor(2);
                            } else if (sortType == 5) {
                                typeView.setSelectColor(1);
                            }
                        }
                        requestData(keyword, keepCurrentList, true);
                    }
                }

                // The chip container is hidden once no chips remain, even if no request was sent.
                if (selectLayout.getChildCount() == 0) {
                    if (selectParent.getVisibility() == View.VISIBLE) {
                        selectParent.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Configures the sort bar: item 0 is hidden, items 1 and 2 get their titles, and tab 1 starts
     * selected. The click handler switches sorting or opens the filter popup.
     */
    public final void setupTypeView() {
        typeView.setVisibility(View.VISIBLE);
        typeView.setItemGone(0);
        typeView.setTitleTextAt(R.string.book_type_relative, 1);
        typeView.setTitleTextAt(R.string.book_type_publish_date , 2);
        typeView.setSelectColor(1);

        priceImage.setImageResource(R.mipmap.ic_jiage_down);
        typeView.setOnItemClickListener(new TypeItemClickListener() {
            @Override
            public void onItemClick(View view, int itemViewId) {
                switch (itemViewId) {
                    case 1: {
                        // Sorting before the first successful response is ignored, because there
                        // is no result set to re-sort yet.
                        if (!filterReady) {
                            return;
                        }
                        updateSortMode(0);
                        // Tab 1 always clears the click flag for this request, so the loading
                        // animation shows and the empty-state branch in requestData applies.
                        requestData(keyword, false, true);
                    }
                    break;
                    case 2: {
                        if (!filterReady) {
                            return;
                        }
                        // Tab 2 toggles between sort codes 1 and 2 with matching icons (1 down, 2
                        // up). The choice is saved in sortOrder so onDismiss can restore it after
                        // the popup changed sortType.
                        if (sortType == 1) {
                            sortType = 2;
                            sortIconRes = R.mipmap.ic_jiage_up;
                        } else {
                            sortType = 1;
                            sortIconRes = R.mipmap.ic_jiage_down;
                        }
                        refreshSortIcon();
                        sortOrder = sortType;
                        // Mode 1 keeps the code just chosen and does not reset the icon.
                        updateSortMode(1);

                        requestData(keyword, keepCurrentList, true);
                    }
                    break;
                    case 3: {
                        // Opening the popup sets sortType to 1 and resets the icon; onDismiss puts
                        // back the saved tab-2 choice if no filter was applied.
                        updateSortMode(2);
                        if (casePop == null) {
                            // The popup and its callbacks are created once and reused for later
                            // opens.
                            casePop = new CaseSelectPop(getActivity(), 1);
                            casePop.setCallback(new CaseSelectPop.FilterCallback() {
                                @Override
                                public void onRefresh() {
                                    KJLoger.log(lawSearchLogTag, " onShow--");
                                }

                                @Override
                                public void onConfirm(List<TypeItem> itemList, List<TypeItem> selectList) {

                                    if (itemList == null || selectList == null) {
                                        return;
                                    }
                                    // The popup's item list replaces the current filters, and
                                    // chips are shown only when something is selected.
                                    typeItems.clear();
                                    typeItems.addAll(itemList);
                                    KJLoger.log(lawSearchLogTag, " onEnsure--");
                                    if (typeItems.size() > 0 && selectList.size() > 0) {
                                        MyUtil.setVisibilityIfChanged(selectParent, View.VISIBLE);
                                        selectLayout.setTypeItems(typeItems, true, true);
                                        typeView.highlightTitle(itemViewId);
                                        requestData(keyword, keepCurrentList, true);
                                    } else {
                                        onReset();
                                    }
                                    casePop.dismissPop();
                                }

                                @Override
                                public void onReset() {
                                    if (typeItems.size() > 0) {
                                        typeItems.clear();
                                    }
                                    selectLayout.clearItemViews();
                                    // Reselects the last sort tab stored in pageSize, because
                                    // opening the popup moved the bar's selection.
                                    typeView.setItemClick(pageSize);
                                    MyUtil.setVisibilityIfChanged(selectParent, View.GONE);
                                    KJLoger.log(lawSearchLogTag, " onReset--");
                                }

                                @Override
                                public void onDismiss() {
                                    KJLoger.log(lawSearchLogTag, " onDismiss--");
                                    // With no filters chosen, the last sort tab is highlighted
                                    // again. If that tab was 2, its icon and its saved code in
                                    // sortOrder come back.
                                    if (selectLayout.getChildCount() == 0) {
                                        typeView.highlightTitle(pageSize);
                                        if (pageSize == 2) {
                                            if (sortIconRes != 0) {
                                                priceImage.setImageResource(sortIconRes);
                                                if (sortOrder != 0) {
                                                    KJLoger.log(lawSearchLogTag, " preTime=" + sortOrder);
                                                    sortType = sortOrder;
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        // The popup opens only once filter lists are cached. Data is pushed to it
                        // when it has none yet or a new response set loading, and loading is
                        // cleared after that push.
                        if (MyUtil.isNotEmpty(filterCache)) {
                            if (MyUtil.isEmptyValue(casePop.getCategoryMap()) || loading) {
                                casePop.setData(filterCache, 1, loading);
                                if (loading) {
                                    loading = false;
                                }
                            }
                            casePop.show(view);
                        }
                    }
                    break;
                }
                // The filter tab is not remembered, so pageSize keeps the last sort tab (1 or 2)
                // for onReset and onDismiss.
                if (itemViewId != 3) {
                    pageSize = itemViewId;
                }
            }
        });
    }

    /**
     * Icon for the current direction: code 1 shows the down arrow, any other code the up arrow.
     */
    private void refreshSortIcon() {
        if (sortType == 1) {
            priceImage.setImageResource(R.mipmap.ic_jiage_down);
        } else {
            priceImage.setImageResource(R.mipmap.ic_jiage_up);
        }
    }
}
