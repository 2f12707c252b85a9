/*
 * Loads one collection folder's items from FAVORITE_RECORD in pages of PAGE_SIZE, replacing the
 * list on refresh and appending on load-more. onLoadMore advances pageNo before loading. Any
 * unsuccessful load-more steps it back, so the same page is asked for next time. That covers a
 * failed request, a reply that does not parse, a null reply and a state other than 100. A long
 * press removes the item on the server and then from the local list, without reloading. One
 * BaseHttp instance serves every load and is released in onDestroy.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import adapters.CollectionAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * The resources collected in one folder ("id", named "title"), page by page; a long press takes
 * one out of the collection.
 */
public class ActCollectionListNew extends SecondBaseSwipBackActivity implements XListView.XListViewListener {

    public static final String logTag = "--ActCollectionListNew--";
    /**
     * A page with fewer items than this is taken as the last one.
     */
    public static final int PAGE_SIZE = 10;

    @BindView(id = R.id.act_mine_collection_listviewId)
    public XListView listView;
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;

    /**
     * Sent to the server as favoriteId.
     */
    public String folderId;
    public int pageNo = 1;
    public List<Book> books = new ArrayList<Book>();
    public CollectionAdapter adapter;
    public BaseHttp http;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_mine_collection_list);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        folderId = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        // Without a folder name the heading falls back to 收藏夹.
        changeText(TextUtils.isEmpty(title) ? "收藏夹" : title);
        MyUtil.setVisibilityIfChanged(findViewById(R.id.type_layId), View.GONE);
        progressDialog.setEmptyTitle("收藏夹是空的");
        progressDialog.setEmptyTips("快去挑选你喜欢的资源吧");
        adapter = new CollectionAdapter(this, books);
        adapter.setItemLongClickListener(new CollectionAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(Book book, int position) {
                cancelFavorite(book);
            }
        });
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.showLoading();
        loadItems(true);
    }

    public final void loadItems(final boolean isRefresh) {
        if (isRefresh) {
            pageNo = 1;
        }
        if (http == null) {
            http = new BaseHttp();
        }
        // Parameters are set anew on the shared BaseHttp for every load, so pageNo must already be
        // current when this runs.
        http.addParam("userId", AppConstants.currentUserId);
        http.addParam("token", AppConstants.currentToken);
        http.addParam("favoriteId", folderId);
        http.addParam("pageNo", pageNo);
        http.addParam("pageSize", PAGE_SIZE);
        http.requestWithDefaultParams(ApiUrls.FAVORITE_RECORD, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Undoes onLoadMore's increment so a retry asks for the same page.
                if (!isRefresh) pageNo--;
                listView.stopRefresh();
                listView.stopLoadMore();
                if (books.isEmpty()) {
                    progressDialog.showRequestError();
                } else {
                    progressDialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String t) {
                KJLoger.log(logTag, "收藏夹内容：json = " + t);
                listView.stopRefresh();
                listView.stopLoadMore();
                BookResponse response;
                try {
                    response = new Gson().fromJson(t, BookResponse.class);
                } catch (JsonSyntaxException e) {
                    // A reply that does not parse also rolls back a load-more.
                    if (!isRefresh) pageNo--;
                    progressDialog.showRequestError();
                    return;
                }
                // Example: pageNo 1 becomes 2 in onLoadMore, and a null reply or state 403 brings
                // it back to 1. Refreshes need no rollback because they always start at 1.
                if (!isRefresh && (response == null || response.getState() != 100)) pageNo--;
                if (response == null) return;
                if (response.getState() == 100) {
                    // Only a refresh clears the list; a load-more appends the new page.
                    if (isRefresh) {
                        books.clear();
                    }
                    List<Book> page = response.getData();
                    if (page != null) {
                        books.addAll(page);
                    }
                    // Load-more stays on only while pages come back full, e.g. 10 items keep it on
                    // and 4 turn it off.
                    listView.setPullLoadEnable(page != null && page.size() >= PAGE_SIZE);
                    adapter.setBooks(books);
                    progressDialog.showEmptyState(books.isEmpty(), true);
                } else if (response.getState() == 403) {
                    MyUtil.showAccountLostDialog(getActivity());
                    // After a 403 the empty state is shown while the account-lost dialog is up.
                    progressDialog.showEmptyState(true, false);
                } else {
                    progressDialog.showEmptyState(books.isEmpty(), false);
                }
            }
        });
    }

    public final void cancelFavorite(final Book book) {
        if (book == null) return;
        // The resource id falls back to the book's own id when resId is empty.
        String resId = TextUtils.isEmpty(book.getResId()) ? book.getId() : book.getResId();
        HttpUtil.cancelFavorite(this, resId, book.getType(), new HttpCallback() {
            @Override
            public void onSuccess(boolean success) {
                // The item is dropped only after the server confirms. List.remove(Object) removes
                // the first element equal to book, and pageNo is left as it is.
                if (success) {
                    books.remove(book);
                    adapter.notifyDataSetChanged();
                    progressDialog.showEmptyState(books.isEmpty(), true);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadItems(true);
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        loadItems(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page.
        if (requestCode == 400 && resultCode == 401) {
            loadItems(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (http != null) {
            http.f();
            http = null;
        }
    }

    @Override
    public String getPageName() {
        // The page name stays 收藏夹 even when the heading shows the folder's own name.
        return "收藏夹";
    }
}
