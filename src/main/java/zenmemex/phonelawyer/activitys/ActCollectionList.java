/*
 * Fetches the deleted purchases through HttpUtil.getDeletedRecords in a single request and shows
 * them in an XListView. Every successful load replaces the whole list. There is no paging, so
 * load-more is off and onLoadMore does nothing. The MyProgressDialog overlay shows loading, error
 * and empty states. Both the load callbacks and the adapter's empty-state listener drive it. A
 * result of 401 to request code 400 triggers a reload.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import adapters.BookListAdapter2;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 已删: the purchases the user removed from the library; each row can be restored (the book list
 * adapter in recovery mode).
 */
public class ActCollectionList extends SecondBaseSwipBackActivity implements XListView.XListViewListener {

    public static final String logTag = "--ActCollectionList--";

    @BindView(id = R.id.act_mine_collection_listviewId)
    public XListView listView;
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;

    public List<Book> books = new ArrayList<Book>();
    public BookListAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before the views are inflated.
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
        changeText("已删");
        // The shared layout's type_layId area is not used on this page.
        MyUtil.setVisibilityIfChanged(findViewById(R.id.type_layId), View.GONE);
        progressDialog.setEmptyTitle("暂无已删记录");
        progressDialog.setEmptyTips("");
        adapter = new BookListAdapter2(this, books, true);
        // Lets the adapter switch the empty view itself when its own empty state changes, without
        // a reload.
        adapter.setEmptyStateListener(new BookListAdapter2.EmptyStateListener() {
            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                progressDialog.showEmptyState(isEmpty, true);
            }
        });
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The overlay shows loading until the first answer arrives.
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.showLoading();
        loadDeleted();
    }

    public final void loadDeleted() {
        HttpUtil.getDeletedRecords(this, new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                listView.stopRefresh();
                // The error screen replaces the page only when nothing is listed yet; otherwise
                // the old rows stay and the overlay is just hidden.
                if (books.isEmpty()) {
                    progressDialog.showRequestError();
                } else {
                    progressDialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String t) {
                listView.stopRefresh();
                BookResponse response;
                try {
                    response = new Gson().fromJson(t, BookResponse.class);
                } catch (JsonSyntaxException e) {
                    KJLoger.log(logTag, "已删解析失败：" + e.getMessage());
                    progressDialog.showRequestError();
                    return;
                }
                // A null response leaves the list and the overlay as they are.
                if (response == null) return;
                if (response.getState() == 100) {
                    // Cleared before adding, so each success replaces the list rather than
                    // appending to it.
                    books.clear();
                    if (response.getData() != null) {
                        books.addAll(response.getData());
                    }
                    adapter.setBooks(books);
                    progressDialog.showEmptyState(books.isEmpty(), true);
                } else if (response.getState() == 403) {
                    MyUtil.showAccountLostDialog(getActivity());
                    // After a 403 the empty state is shown while the account-lost dialog is up.
                    progressDialog.showEmptyState(true, false);
                } else {
                    // Any other state keeps the current rows and shows the empty state only if
                    // there are none.
                    progressDialog.showEmptyState(books.isEmpty(), false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadDeleted();
    }

    /**
     * Left empty: the whole list comes in one request and load-more is switched off in initWidget.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 400/401 pair reloads; other results are ignored.
        if (requestCode == 400 && resultCode == 401) {
            loadDeleted();
        }
    }

    @Override
    public String getPageName() {
        return "已删";
    }
}
