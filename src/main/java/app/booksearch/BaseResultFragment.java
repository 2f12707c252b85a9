/*
 * Abstract base for a search-result screen. It inflates the shared result layout, binds the list,
 * progress view and top line in initWidget, and hides the search-count block. It then sets the
 * progress texts and the pull-to-refresh list. List gestures go through onRefresh and onLoadMore
 * into refresh and loadMore, which do nothing here and are left to subclasses along with the
 * paging fields and the loading flags.
 */
package app.booksearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.home.BaseFragment2;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

/**
 * 搜索结果基类
 */
public abstract class BaseResultFragment extends BaseFragment2 implements XListView.XListViewListener {

    public XListView listView;
    public boolean loading = false;
    public int pageSize = 4;
    public String keyword = "";
    public boolean hasResults = false;
    public MyProgressDialog progressDialog;
    public int page = 1;
    public int offset = 0;
    public boolean refreshing = false;
    public boolean hasMore = false;
    public View topLine;

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_search_resul_book, container, false);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // setupProgress and setupList below dereference progressDialog and listView without null
        // checks, so these lookups must run before them.
        listView = (XListView) parentView.findViewById(R.id.act_book_list_listViewId);
        progressDialog = (MyProgressDialog) parentView.findViewById(R.id.fgt_first_pager_progressDialogId);
        topLine = parentView.findViewById(R.id.topLineId);
        MyUtil.setVisibilityIfChanged(parentView.findViewById(R.id.search_parenlayId), View.GONE);
        setupProgress();
        setupList();
    }

    public final void setupProgress() {
        progressDialog.setEmptyTips("换个关键词试试");
        progressDialog.setEmptyTitle("搜索无结果");
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setLoadingTips("搜索中...");
    }

    public final void setupList() {
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Auto-load is switched on but pull-load starts disabled, so the list does not page until
        // something later enables pull-load.
        listView.setPullLoadEnable(false);
        listView.setHeaderDividersEnabled(false);
        listView.setXListViewListener(this);
        listView.setFocusable(false);
    }

    public void onInitDone() {
    }

    /**
     * Only records the search with the event tracker; it sends no request of its own.
     */
    public void launchSearch(int type, String searchKeyword, boolean fromDetail) {
        SaEventTracker.trackSearch(getActivity(), type, searchKeyword, fromDetail);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    public void refresh() {
    }

    public void loadMore() {
    }

}
