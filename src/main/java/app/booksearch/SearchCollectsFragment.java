/*
 * Runs a paged remote book search for the current keyword and type and shows the hits in a
 * pull-to-refresh list. Every fetch goes through loadBooks. A clearing call restarts at page 1, or
 * sets pendingLoad and returns while progressDialog is still null so initWidget can replay it. A
 * non-clearing call fetches the page that onLoadMore has already incremented. The success callback
 * merges the page into books, switches pull-to-load and refreshes the adapter, result count and
 * empty state; the failure callback rolls back page or retries a clearing load once.
 */
package app.booksearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import adapters.BookSeriesAdapter;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.serch.SearchBookEntity;
import zenmemex.phonelawyer.allbean.serch.SerchBookResponse;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class SearchCollectsFragment extends BaseSearchFragment {
    public String searchCollectsLogTag="--FgtSearchCollects--";
    public Context context;
    /**
     * Set when a clearing load is asked for before progressDialog exists; initWidget consumes it
     * and repeats the load once with the stored keyword and type.
     */
    public boolean pendingLoad;
    /**
     * Accumulated rows of every page fetched since the last clear; the row click handler indexes
     * into it, so it must stay in step with what the adapter shows.
     */
    public ArrayList<Book> books = new ArrayList<>();
    public BookSeriesAdapter adapter;
    public boolean ended = false;

    public SearchCollectsFragment() {
    }

    public SearchCollectsFragment(int type) {
        this.type=type;
    }

    @Override
    public void onKeywordChanged() {
        super.onKeywordChanged();
        // Each keyword change restarts the list from page 1 instead of appending.
        loadBooks(keyword,type,true);
    }

    /**
     * isClear chooses between a fresh search and appending the next page; when isClear is false,
     * page must already hold the wanted index.
     */
    public final void loadBooks(String keyword,int type,boolean isClear) {
        checkViews();
        if (isClear) {
            if (null == progressDialog) {
                pendingLoad = true;
                return;
            }
            progressDialog.showLoading();
            page = 1;
        }
        // Requests the current page with a page size of 5; the callbacks run later, so each
        // rechecks the views before using them.
        HttpUtil.searchBooks(keyword, type, page, 5, new HttpCallback() {
            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                // A true result from checkViews() drops the response without touching the list.
                if (checkViews()) return;
                KJLoger.log(searchCollectsLogTag,"errNo = " + errNo + "--strMsg = " + strMsg);
                listView.stopRefresh();
                // A failed append undoes the increment made by onLoadMore, so the next pull asks
                // for the same page rather than skipping one.
                if (!isClear) {
                    page--;
                    listView.stopLoadMore();
                    return;
                }
                // offset stays 0 only until a response succeeds or this retry starts, so the first
                // failed clearing load triggers one onRefresh; a second failure finds offset 1 and
                // shows the empty state with a count of 0.
                if (offset == 0) {
                    offset++;
                    onRefresh();
                } else {
                    progressDialog.setEmptyVisible(true);
                    showResultCount(0);
                }
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                if (checkViews()) return;
                listView.setDividerHeight((int) context.getResources().getDimension(R.dimen.afc_8dp));
                offset++;
                listView.stopRefresh();
                listView.stopLoadMore();
                KJLoger.log(searchCollectsLogTag," 列表页请求到的信息：" + "json = " + data);
                SerchBookResponse resp = new Gson().fromJson(data, SerchBookResponse.class);

                if (resp == null) return;
                if (resp.getState() == 100) {

                    SearchBookEntity searchBookEntity = resp.getData();
                    if (searchBookEntity == null) return;
                    // This local list shadows the field, which is reached through
                    // SearchCollectsFragment.this below.
                    List<Book> books = searchBookEntity.getList();
                    launchSearch(type,keyword,(books != null && !books.isEmpty()));
                    // An empty page stops paging: past page 1 it shows a last-page toast, and on
                    // page 1 it calls resetSearch().
                    if (books == null || books.size() == 0) {
                        hasMore = true;
                        listView.setPullLoadEnable(false);
                        if(page>1){
                            MyUtil.showToastOnMain(context,"已是最后一页");
                        }else{
                            resetSearch();
                        }
                    } else {
                        listView.setPullLoadEnable(true);
                        hasMore = false;
                    }
                    active = false;
                    if (isClear) {
                        SearchCollectsFragment.this.books.clear();
                    }
                    if (null != books) {
                        SearchCollectsFragment.this.books.addAll(books);
                        // Pages of 3 or fewer rows also turn pull-to-load off, while 4 or 5 rows
                        // leave it on, so with the request size of 5 the next pull decides whether
                        // more exist.
                        if (books.size() <= 3) {
                            hasMore = true;
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }
                        if (null == adapter) {
                            adapter = new BookSeriesAdapter(getActivity());
                            adapter.setKeywords(keyword);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setKeywords(keyword);
                            adapter.setBooks(SearchCollectsFragment.this.books);
                        }
                    }
                    // The count comes from getTotal() rather than books.size(), so it does not
                    // grow as pages are appended.
                    showResultCount(searchBookEntity.getTotal());
                    if (null == SearchCollectsFragment.this.books || SearchCollectsFragment.this.books.size() == 0) {
                        progressDialog.setEmptyVisible(true);
                    } else {
                        progressDialog.setEmptyVisible(false);
                    }
                    onSearchChanged(getActivity(), keyword, progressDialog.isEmptyVisible());
                } else {
                    // Any state other than 100 is shown as no results.
                    showResultCount(0);
                    progressDialog.setEmptyVisible(true);
                }
            }
        });
    }

    public void search(String keyword,int type) {
        this.keyword = keyword;
        this.type=type;
        // Resetting page, offset and hasMore re-arms the one-time retry and lets onLoadMore fetch
        // again.
        books.clear();
        page=1;
        offset = 0;
        hasMore = false;
        if (adapter == null) {
            adapter = new BookSeriesAdapter(getActivity());
            if (null != listView)
                listView.setAdapter(adapter);
        } else {
            adapter.setBooks(books);
        }
        loadBooks(keyword,type,true);
    }


    @Override
    public void onRefresh() {
        try {
            page = 1;
            loadBooks(keyword,type,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // Without a network the pull indicators are stopped at once and page stays unchanged.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        try {
            // A true hasMore blocks further pages; the success handler sets it when a page is
            // empty or has 3 or fewer rows.
            if (!hasMore) {
                page++;
                KJLoger.log(searchCollectsLogTag,"刷新 的 pageIndex=="+page);
                loadBooks(keyword,type,false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        context = getActivity();
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.f5f5f5)));
        adapter = new BookSeriesAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of books indexes, so position 0 is ignored and
                // position 3 opens books.get(2).
                if (position < 1) return;
                Intent intent = new Intent();
                intent.setClass(context, ActBookDetailList.class);
                intent.putExtra("bookId", books.get(position - 1).getId());
                intent.putExtra("type", type);
                intent.putExtra("title", books.get(position - 1).getTitleCn());
                openBook(6, keyword, books.get(position - 1).getTitleCn());
                startActivity(intent);
            }
        });
        // Only the first initWidget call replays a load deferred through pendingLoad.
        if (!visibleToUser) {
            if (pendingLoad) {
                pendingLoad = false;
                loadBooks(keyword,type,true);
            }
            visibleToUser = true;
        }
    }

    @Override
    public void clearResults() {
        super.clearResults();
        if ( null != adapter && null != books) {
            // The adapter is refreshed only when rows were actually removed.
            if (!books.isEmpty()) {
                books.clear();
                adapter.setBooks(books);
            }
        }
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        if (null != adapter) {
            // Redraws the current rows without refetching after the login info changes.
            adapter.notifyDataSetChanged();
        }
    }
}
