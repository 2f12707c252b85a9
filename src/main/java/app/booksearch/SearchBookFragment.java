/*
 * Shows paged book results for the current keyword and type in the list view supplied by
 * BaseSearchFragment. search resets paging and the adapter and then starts a refreshing load.
 * loadNextPage raises page and appends rows, while loadFirstPage and onKeywordChanged reload page
 * 1. Each loadBooks call sends HttpUtil.searchBooks, and its callback parses the JSON with Gson
 * into SerchBookResponse, fills bookList, and sets the load-more switch, the result count and the
 * empty view. page, offset and refreshing are shared across these calls, and a refresh requested
 * before progressDialog exists waits in pendingLoad until initWidget replays it.
 */
package app.booksearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import adapters.BookListAdapter;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.serch.SearchBookEntity;
import zenmemex.phonelawyer.allbean.serch.SerchBookResponse;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 搜索目录列表页面
 */
public class SearchBookFragment extends BaseSearchFragment {
    /**
     * Tag for every KJLoger line written by this fragment's requests.
     */
    public String searchBookLogTag = "--FgtSearchCollects--";
    /**
     * Backing list for the adapter: a refresh clears it, load-more pages append to it, and item
     * clicks index into it.
     */
    public ArrayList<Book> bookList = new ArrayList<>();
    public BookListAdapter bookAdapter;
    /**
     * Passed to every BookListAdapter built here; this class only reads it.
     */
    public boolean collectMode = false;
    /**
     * Set from getActivity() in initData and read by initWidget's padding and by the success
     * callback's dimension lookup.
     */
    public Context context;
    /**
     * Cleared by initWidget when it replays the deferred refresh.
     */
    public boolean pendingLoad;

    /**
     * Static accessors that let the anonymous callbacks reach this fragment's state through
     * SearchBookFragment.this.
     */
    public static Context getContext(SearchBookFragment fragment) {
        return fragment.context;
    }

    public static ArrayList<Book> getBookList(SearchBookFragment fragment) {
        return fragment.bookList;
    }

    public static String getLogTag(SearchBookFragment fragment) {
        return fragment.searchBookLogTag;
    }

    public static BookListAdapter getBookAdapter(SearchBookFragment fragment) {
        return fragment.bookAdapter;
    }

    /**
     * Stores the adapter and returns it, so the success callback can create one on first use.
     */
    public static BookListAdapter setBookAdapter(SearchBookFragment fragment, BookListAdapter adapter) {
        fragment.bookAdapter = adapter;
        return adapter;
    }

    @Override
    public void onKeywordChanged() {
        // Once the base class has handled the change, the list reloads from page 1 with the
        // keyword and type it holds.
        super.onKeywordChanged();
        loadBooks(keyword, type, true);
    }

    /**
     * With refresh set, this resets to page 1 and shows the loading state. If progressDialog is
     * not created yet, the request is deferred through pendingLoad and replayed by initWidget.
     * Without refresh, it fetches the current page and appends.
     */
    public final void loadBooks(String keyword, int type, boolean refresh) {
        if (refresh) {
            if (progressDialog == null) {
                pendingLoad = true;
                return;
            }
            progressDialog.showLoading();
            page = 1;
        }
        // After a refresh, page is 1; for load-more it is the value loadNextPage has already
        // raised.
        HttpUtil.searchBooks(keyword, type, page, 5, new HttpCallback() {

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.log(searchBookLogTag, "errNo = " + errNo + "--strMsg = " + strMsg);
                listView.stopRefresh();
                // A failed load-more undoes loadNextPage's page++: for example, page 3 drops back
                // to 2, so the next pull asks for page 3 again, and the rows already shown are
                // kept.
                if (!refresh) {
                    listView.stopLoadMore();
                    page--;
                    return;
                }
                // search resets offset to 0. The first failed refresh therefore retries once
                // through loadFirstPage, and after that offset is 1, so a second failure shows the
                // empty state with a count of 0.
                if (offset == 0) {
                    offset++;
                    loadFirstPage();
                } else {
                    progressDialog.setEmptyVisible(true);
                    showResultCount(0L);
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // Divider height is set again on every reply, using the context saved in initData.
                listView.setDividerHeight((int) getContext(SearchBookFragment.this).getResources().getDimension(R.dimen.afc_1dp));//设置间距
                // Any successful reply also makes offset nonzero, so later refresh failures go
                // straight to the empty state instead of retrying.
                offset++;
                listView.stopRefresh();
                listView.stopLoadMore();
                KJLoger.log(searchBookLogTag, " 列表页请求到的信息：json = " + json);
                SerchBookResponse response = new Gson().fromJson(json, SerchBookResponse.class);
                // A null parse result returns here; refresh and load-more are already stopped, but
                // the rows and the loading view are left as they were.
                if (response == null) {
                    return;
                }
                // Only state 100 counts as a result; any other state shows 0 results and the empty
                // view.
                if (response.getState() == 100) {
                    SearchBookEntity entity = response.getData();
                    if (entity == null)
                        return;
                    List<Book> books = entity.getList();
                    // launchSearch is told whether this page held any books.
                    launchSearch(type, keyword, books != null && !books.isEmpty());
                    // An empty page sets refreshing so that loadNextPage stops requesting. On page
                    // 2 or later it shows a last-page toast; on page 1 it calls resetSearch.
                    if (books == null || books.size() == 0) {
                        refreshing = true;
                        listView.setPullLoadEnable(false);

                        if (page > 1) {
                            MyUtil.showToastOnMain(getContext(SearchBookFragment.this), "已是最后一页");
                        } else {
                            resetSearch();
                        }

                    } else {
                        listView.setPullLoadEnable(true);
                        refreshing = false;
                    }
                    firstLoad = false;
                    // A refresh replaces the rows and load-more appends. The clear waits for a
                    // parsed reply, so a failed refresh keeps the old rows.
                    if (refresh) {
                        getBookList(SearchBookFragment.this).clear();
                    }
                    if (books != null) {
                        getBookList(SearchBookFragment.this).addAll(books);
                        // Three or fewer books also close load-more: a reply of 3 disables it,
                        // while a reply of 4 or 5 leaves it on.
                        if (books.size() <= 3) {
                            refreshing = true;
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }
                        // The adapter is built on first use; after that it is handed the same list
                        // again.
                        if (getBookAdapter(SearchBookFragment.this) == null) {
                            setBookAdapter(SearchBookFragment.this, new BookListAdapter(getBookList(SearchBookFragment.this), getActivity(), 5, collectMode));
                            listView.setAdapter(getBookAdapter(SearchBookFragment.this));
                        } else {
                            getBookAdapter(SearchBookFragment.this).setBookList(getBookList(SearchBookFragment.this));
                        }
                    }

                    // The count shown is the server's total, not the number of rows loaded so far.
                    showResultCount(entity.getTotal());

                    // The empty view follows the whole accumulated list, so an empty later page
                    // still leaves earlier rows visible.
                    if (getBookList(SearchBookFragment.this) != null && getBookList(SearchBookFragment.this).size() != 0) {
                        progressDialog.setEmptyVisible(false);
                    } else {
                        progressDialog.setEmptyVisible(true);
                    }
                } else {
                    showResultCount(0L);
                    progressDialog.setEmptyVisible(true);
                }
            }
        });
    }

    /**
     * Stores keyword and type, clears the rows, and resets page, offset and refreshing so that
     * retries and load-more start over, then refreshes. listView can be null here, in which case
     * initWidget attaches its own adapter later.
     */
    public void search(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
        bookList.clear();
        page = 1;
        offset = 0;
        refreshing = false;
        if (bookAdapter == null) {

            bookAdapter = new BookListAdapter(bookList, getActivity(), 5, collectMode);
            if (listView != null) {
                listView.setAdapter(bookAdapter);
            }

        } else {
            bookAdapter.setBookList(bookList);
        }
        loadBooks(keyword, type, true);
    }

    @Override
    public void loadFirstPage() {
        // Also called by the failure retry; exceptions from the load are printed and not rethrown.
        try {
            page = 1;
            loadBooks(keyword, type, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadNextPage() {
        // When offline, shows a toast and stops both indicators without changing page.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(),
                    R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        try {
            //加载更多
            if (!refreshing) {
                // page is raised before the request, and a failed request lowers it again.
                // refreshing blocks this step after an empty or short page.
                page++;

                KJLoger.log(searchBookLogTag, "刷新 的 pageIndex==" + page);
                loadBooks(keyword, type, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initData() {
        super.initData();
        // initWidget reads this context for its padding, so initData has to run before it.
        context = getActivity();
    }

    @Override
    public void initWidget(View containView) {
        super.initWidget(containView);
      // Adds 15dp of side padding, converted through DensityUtils.dip2px.
      listView.setPadding(DensityUtils.dip2px(context, 15f),0,DensityUtils.dip2px
              (context,15f),0);
        // Only the divider colour is set here; its height comes from each successful reply.
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.f5f5f5));
        listView.setDivider(drawable);

        // A new adapter over the same bookList replaces any adapter search created before the
        // views existed.
        bookAdapter = new BookListAdapter(bookList, getActivity(), 5, collectMode);
        listView.setAdapter(bookAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent();
                intent.setClass(getContext(SearchBookFragment.this),
                        ActBookDetailList.class);
                // The click position is shifted down by one to index bookList: position 1 opens
                // element 0, and the title comes from the same element.
                intent.putExtra("bookId", getBookList(SearchBookFragment
                        .this)
                        .get(arg2 - 1).getId());
                intent.putExtra("type", type);
                intent.putExtra("title", getBookList(SearchBookFragment
                        .this).get(arg2 - 1).getTitleCn());
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackListView(arg0, arg1, arg2);
            }
        });
        // On the first pass only, while visibleToUser is false, replays a refresh that was
        // deferred because progressDialog was null, then sets visibleToUser.
        if (!visibleToUser) {
            if(pendingLoad){
                pendingLoad = false;
                loadBooks(keyword, type, true);
            }
            visibleToUser = true;
        }
    }


    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Redraws the current rows after a login change without sending a new request.
        if (bookAdapter != null) bookAdapter.notifyDataSetChanged();
    }
}
