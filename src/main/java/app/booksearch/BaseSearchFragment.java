/*
 * Abstract base for a search-result tab hosted by a search activity. initData reads the tab type
 * and origin flags from the arguments and takes the keyword from the host's search box. initWidget
 * binds the views, wires the related-term chips and the feedback link, sets the default sort and
 * empty state, and adds a result-count header. When the visibleToUser field is set and the tab
 * becomes visible, setUserVisibleHint reads the keyword again and calls onKeywordChanged on the
 * first load or when the text changed. List gestures go to loadFirstPage and loadNextPage, which
 * subclasses fill in, using the shared paging, sort and flag fields.
 */
package app.booksearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.home.BaseFragment2;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActFeedback;
import zenmemex.phonelawyer.activitys.ActSearch;
import zenmemex.phonelawyer.activitys.ActSearchBase;
import zenmemex.phonelawyer.activitys.ActSearchBook;
import zenmemex.phonelawyer.activitys.ActSearchCase;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.customviews.FlowLayout;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.utils.KJLoger;

public abstract class BaseSearchFragment extends BaseFragment2 implements XListView.XListViewListener {

    public XListView listView;
    public String logTag = "--BaseSearchFgt--";
    public View rootView;
    public boolean firstLoad = true; //控制是否因为读取key判断搜索值是否改变出现搜索
    public boolean autoLoad = true;
    public boolean loading = false;
    public String keyword;
    public String searchKey;
    public boolean hasMore = false;
    public boolean refreshing = false;
    public MyProgressDialog progressDialog;
    public int type;
    public View titleView;
    public View feedbackView;
    public boolean fromDetail;
    public int page = 1;
    public int offset = 0;

    public ActSearchBase searchActivity;
    public boolean searchingCase = false;
    public int pageSize = 2;
    public View headerView;
    public TextView countText;
    public View noResultView, parentLayout;
    public FlowLayout flowLayout;
    public List<TypeItem> typeItems = new ArrayList<>();

    public boolean searchPending;
    public int sortMode;
    public int sortIconRes;
    public int sortOrder;
    public boolean visibleToUser = false;
    public boolean active = true;
    public int from;
    public boolean fromHome;

    /**
     * Leaves type at 0; initData overwrites type whenever an arguments bundle exists.
     */
    public BaseSearchFragment() {
    }

    /**
     * A type passed here survives only if no arguments bundle is set, because initData writes type
     * from the bundle even when the key is missing.
     */
    public BaseSearchFragment(int type) {
        this.type = type;
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_search_resul_book, container, false);
    }

    /**
     * Missing booleans read as false and a missing type reads as 0. A tab opened from a detail
     * page takes the trimmed keyword, one opened from home keeps keyword null, and any other tab
     * takes the raw text.
     */
    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromDetail = bundle.getBoolean("isFromDetail");
            fromHome = bundle.getBoolean("isFromHome", false);
            type = bundle.getInt("type");
            KJLoger.log(logTag, "arguments.getInt(type)=" + type);
            from = bundle.getInt("from", 0);
        }
        if (fromDetail) {
            keyword = readKeywordTrimmed();
        } else if (!fromHome) {
            keyword = readKeyword();
        }
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        rootView = parentView;
        bindViews();
        // Starts hidden; onSearchChanged shows it when the search comes back empty.
        MyUtil.setVisibilityIfChanged(noResultView, View.GONE);
        if (feedbackView != null) {
            feedbackView.setOnClickListener(this);
        }
        if (flowLayout != null) {
            // Tapping a chip makes its name the keyword and, only when the host is ActSearch, asks
            // the host to search for that text.
            flowLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
                @Override
                public void onItemClick(View view, TypeItem item) {
                    keyword = item.getName();
                    if (getActivity() instanceof ActSearch) {
                        ((ActSearch) getActivity()).searchText(keyword, true);
                    }
                }
            });
        }
        // Default sort state. It is set on every initWidget call, so a recreated view goes back to
        // it.
        sortIconRes = R.mipmap.ic_jiage_down;
        sortMode = 1;
        sortOrder = 1;
        // Puts the progress view into its loading state with the no-result texts ready.
        setEmptyState();
        setupListView();
        // For type 1 this calls listView.addHeaderView without a null check, so bindViews must
        // already have found the list.
        initCountHeader(parentView);
    }

    /**
     * Returns true only when rootView is null and nothing can be bound, otherwise false. Each view
     * is looked up only while it is still null, so repeated calls keep views already bound.
     */
    public final boolean bindViews() {
        if (rootView == null) {
            return true;
        }

        if (listView == null) {
            listView = (XListView) rootView.findViewById(R.id.act_book_list_listViewId);
        }
        if (progressDialog == null) {
            progressDialog = (MyProgressDialog) rootView.findViewById(R.id.fgt_first_pager_progressDialogId);
        }
        if (noResultView == null) {
            noResultView = rootView.findViewById(R.id.search_no_result_lay);
        }
        if (flowLayout == null) {
            flowLayout = (FlowLayout) rootView.findViewById(R.id.relative_search_flowlayout);
        }
        if (titleView == null) {
            titleView = rootView.findViewById(R.id.relative_title);
        }
        if (feedbackView == null) {
            feedbackView = rootView.findViewById(R.id.feed_back);
        }
        return false;
    }

    public final void setupListView() {
        if (listView == null) {
            return;
        }
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setHeaderDividersEnabled(false);
        listView.setXListViewListener(this);
        listView.setFocusable(false);
    }

    /**
     * Gives the same result as bindViews and binds any views still missing.
     */
    public boolean checkViews() {
        return bindViews();
    }

    /**
     * Acts only when the visibleToUser field is true (it starts false) and the tab is now visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (visibleToUser) {
            if (getUserVisibleHint()) {
                String keyword_ = "";
                if (fromDetail) {
                    keyword_ = readKeywordTrimmed();
                } else {
                    keyword_ = readKeyword();
                }
                KJLoger.log(logTag, "keyword = " + keyword_);
                // Because keyword stays null for a tab opened from home, this branch cannot run
                // until keyword gets a value, for example from a chip tap. firstLoad forces one
                // call even when the text is unchanged: with keyword "abc" and the box showing
                // "abc", the first show runs onKeywordChanged and later shows do nothing.
                if (keyword != null && (!keyword.equals(keyword_) || firstLoad)) {
                    firstLoad = false;
                    keyword = keyword_;
                    onKeywordChanged();
                }
            }
        }
    }

    /**
     * Joins the item paths with "&": paths "a=1" and "b=2" give "a=1&b=2". A null or empty list
     * gives "".
     */
    public String joinPaths(List<TypeItem> items) {
        String result = "";
        if (items != null && !items.isEmpty()) {
            for (TypeItem item : items) {
                result = appendPath(result, item.getPath());
            }
        }
        return result;
    }

    /**
     * The separator is added only when the accumulated text is non-empty, so an empty first path
     * followed by "b=2" gives "b=2" with no leading "&".
     */
    public String appendPath(String acc, String path) {
        return acc + (acc.isEmpty() ? "" : "&") + path;
    }

    /**
     * Same rule with a comma: "" and "x" give "x", then "x" and "y" give "x,y".
     */
    public String appendComma(String acc, String text) {
        return acc + (acc.isEmpty() ? "" : ",") + text;
    }

    /**
     * Returns the untrimmed box text. It returns "" when the host is not an ActSearchBase or its
     * search box is null. The host is cached in searchActivity on first use.
     */
    public String readKeyword() {
        if (getActivity() instanceof ActSearchBase) {
            if (searchActivity == null) {
                searchActivity = (ActSearchBase) getActivity();
            }
            if (searchActivity != null && searchActivity.searchEditText != null) {
                String value = searchActivity.searchEditText.getText().toString();
                if (value != null) {
                    return value;
                }
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Same lookup as readKeyword, but trims the text, so "  abc " yields "abc" and padding alone
     * does not count as a keyword change in setUserVisibleHint.
     */
    public String readKeywordTrimmed() {
        String keyword_ = "";
        if (getActivity() instanceof ActSearchBase) {
            if (searchActivity == null) {
                searchActivity = (ActSearchBase) getActivity();
            }
            if (searchActivity != null) {
                keyword_ = searchActivity.searchEditText.getText().toString().trim();
            }
        }
        if (keyword_ == null) {
            keyword_ = "";
        }
        return keyword_;
    }

    /**
     * Resets the count header to 0 and turns off load-more, so an empty result cannot request
     * further pages.
     */
    public void clearResults() {
        showResultCount(0);
        if (listView != null) {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Requests related search terms for the keyword and rebuilds the chips from them. The title
     * view always copies the chip container's visibility, so both hide together on an empty
     * payload. Old chips are cleared only when a non-empty list arrives. Only onSuccess is
     * overridden here.
     */
    public void loadResults(String keyword) {
        HttpUtil.getSearchRelated(keyword, new HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (flowLayout == null) {
                    return;
                }
                MyUtil.setVisibilityIfChanged(flowLayout, MyUtil.isEmptyValue(t) ? View.GONE : View.VISIBLE);
                MyUtil.setVisibilityIfChanged(titleView, flowLayout.getVisibility());
                if (!MyUtil.isEmptyValue(t)) {
                    List tmpList = (List) t;
                    MyUtil.setVisibilityIfChanged(flowLayout, MyUtil.isEmptyValue(tmpList) ? View.GONE : View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(titleView, flowLayout.getVisibility());
                    if (!MyUtil.isEmptyValue(tmpList)) {
                        flowLayout.clearItems();
                        flowLayout.addItems(MyUtil.toTypeItems(getActivity(), tmpList), 13, R.color.colo_6666, 8);
                    }
                }
            }
        });
    }

    public void setPending(boolean isPending) {
        searchPending = isPending;
    }

    /**
     * Does nothing when the list is empty or null; otherwise it empties the list and, if a view is
     * given, removes its item views.
     */
    public void clearTypeSelection(List<TypeItem> list, SelectLayout view) {
        if (MyUtil.isNotEmpty(list)) {
            list.clear();
            if (view != null) {
                view.clearItemViews();
            }
        }
    }

    // keeps only the items whose value is not zero
    public List<TypeItem> filterItemsWithValue(List<TypeItem> items) {
        // Keeps the original order: items with values 0, 3, 0 and 5 yield the items with 3 and 5.
        // A null list throws.
        List<TypeItem> result = new ArrayList<>();
        for (TypeItem item : items) {
            if (item.getValue() == 0L) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Hook for subclasses; empty here.
     */
    public void resetSearch() {

    }

    /**
     * Hook that setUserVisibleHint calls when the keyword changed or on first load; empty here.
     */
    public void onKeywordChanged() {

    }

    /**
     * Hides the empty state first so the loading tip shows alone.
     */
    public void showLoading() {
        if (progressDialog == null)
            return;
        progressDialog.setEmptyVisible(false);
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setLoadingTips("搜索中...");
    }

    /**
     * Acts only when the host is ActSearch and no type filters are selected. An empty search shows
     * the no-result view, hides the progress view and the list, and requests related terms for the
     * content. A non-empty search hides the no-result view and shows the list.
     */
    public void onSearchChanged(Activity act, String content, boolean isEmpty) {
        if (act != null && act instanceof ActSearch && !MyUtil.isNotEmpty(typeItems)) {
            MyUtil.setVisibilityIfChanged(noResultView, isEmpty ? View.VISIBLE : View.GONE);
            boolean isEmptyValue = isEmpty;
            if (isEmptyValue) {
                MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
                MyUtil.setVisibilityIfChanged(listView, View.GONE);
                loadResults(content);
            } else {
                MyUtil.setVisibilityIfChanged(listView, View.VISIBLE);
            }
        }
    }

    /**
     * Sets the no-result texts, then switches to loading, so a new tab starts out showing
     * "searching".
     */
    public final void setEmptyState() {
        if (progressDialog == null)
            return;
        progressDialog.setEmptyTips("换个关键词试试");
        progressDialog.setEmptyTitle("搜索无结果");
        showLoading();
    }

    /**
     * Only records which result was opened for which keyword and type.
     */
    public void openBook(int type, String searchKeyword, String title) {
        SaEventTracker.trackSearchResult(type, searchKeyword, title);
    }

    public void launchSearch(int type, String searchKeyword, boolean fromDetail) {
        SaEventTracker.trackSearch(getActivity(), type, searchKeyword, fromDetail);
    }

    /**
     * Does nothing when no count view was bound. A count of 12 shows "共12条搜索结果".
     */
    public void showResultCount(long count) {
        if (countText == null) {
            return;
        }
        KJLoger.log(logTag, "count = " + count);
        countText.setText("共" + count + "条搜索结果");
    }

    /**
     * Type 1 inflates the count block as a list header, so it scrolls with the results. Other
     * types use the count block already in the fragment layout and make it visible.
     */
    public final void initCountHeader(View parentView) {
        if (type == 1) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_count, null);
            countText = (TextView) headerView.findViewById(R.id.all_searchCountId);
            parentLayout = headerView.findViewById(R.id.search_parenlayId);
            listView.addHeaderView(headerView);
        } else {
            countText = (TextView) parentView.findViewById(R.id.all_searchCountId);
            parentLayout = parentView.findViewById(R.id.search_parenlayId);
            MyUtil.setVisibilityIfChanged(parentLayout, View.VISIBLE);
        }
    }

    /**
     * Logs the type on every call before returning it.
     */
    public int getType() {
        KJLoger.log(logTag, "getType = " + type);
        return type;
    }

    /**
     * Tells an ActSearchBook host to toggle its result view, but only while no type filters are
     * selected.
     */
    public void notifyBookTab(boolean searching) {
        if (getActivity() instanceof ActSearchBook) {
            if (MyUtil.isEmptyValue(typeItems)) {
                ((ActSearchBook) getActivity()).toggleResultView(searching);
            }
        }
    }

    /**
     * Same rule as notifyBookTab, for an ActSearchCase host.
     */
    public void notifyCaseTab(boolean searching) {
        if (getActivity() instanceof ActSearchCase) {
            if (MyUtil.isEmptyValue(typeItems)) {
                ((ActSearchCase) getActivity()).toggleResultView(searching);
            }
        }
    }

    /**
     * The feedback link opens the feedback screen with fromSearch set, using request code 401, so
     * any result comes back to onActivityResult with 401.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.feed_back) {
            startActivityForResult(new Intent(getActivity(), ActFeedback.class).putExtra("fromSearch", true), 401);
        }
    }

    /** Pull-down on the list loads the first page again. */
    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    /**
     * Pull-up on the list leads here; setupListView starts with pull-load disabled and
     * clearResults turns it off again.
     */
    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    /**
     * Hooks for subclasses that do the actual paging; both are empty here.
     */
    public void loadFirstPage() {
    }

    public void loadNextPage() {
    }
}
