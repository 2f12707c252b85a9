/*
 * Shows a paged list of books from the BOOK_LIST endpoint in a pull-to-refresh XListView, and
 * opens a detail screen when a row is tapped. onRefresh, onLoadMore and initData all go through
 * loadData. loadData sends the pageNo and page size of 5 built by buildParams and handles the
 * reply in an HttpCallBack. The books list is the shared state: a successful refresh clears it, a
 * successful later page appends to it, and the adapter is handed it each time. The loading and
 * reachedEnd flags, set by the callback, decide whether onLoadMore may request another page.
 */
package app.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

import adapters.BookSeriesAdapter;
import app.common.ApiUrls;

public class BookListFragment extends BaseFragment2 implements XListView.XListViewListener {


    @BindView(id = R.id.listviewId)
    public XListView listView;

    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;

    /**
     * Backing data for the adapter and for row clicks; emptied and refilled by a successful
     * refresh and extended by each successful later page.
     */
    public List<Book> books = new ArrayList<>();

    /**
     * One-based page number sent as pageNo; onRefresh resets it to 1 and onLoadMore raises it
     * before each request.
     */
    public int pageIndex = 1;

    /**
     * Created on the first loadData call and reused for every later request.
     */
    public KJHttp http;

    public BookSeriesAdapter adapter;

    /**
     * Set once a page after the first comes back empty, and cleared again by any non-empty page;
     * while it is true, onLoadMore sends nothing.
     */
    public boolean reachedEnd = false;

    @BindView(click = true, id = R.id.head_title_view_shop_cartId)
    public ImageView cartButton;

    @BindView(click = true, id = R.id.btn_reload_view)
    public ImageView reloadView;

    /**
     * True from the callback's onPreStart until its onFinish, so onLoadMore cannot start a second
     * page request while one is in flight.
     */
    public boolean loading = false;

    /**
     * Starts over at page 1; passing refresh=true shows the loading view and makes the success
     * path clear books before adding the new page.
     */
    @Override
    public void onRefresh() {
        try {
            pageIndex = 1;
            loadData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // Without a network it only stops both list indicators so they do not keep spinning, and
        // pageIndex is left unchanged.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        try {
            // The end and in-flight checks come before the increment, so a skipped call never
            // advances pageIndex.
            if (reachedEnd) {
                return;
            }
            if (loading) {
                return;
            }
            pageIndex++;
            loadData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_series_list, container, false);
    }

    @Override
    public void initData() {
        super.initData();
        loadData(true);
    }

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);


        // The list stays hidden and the progress view shown until the first successful reply swaps
        // them in onSuccess.
        MyUtil.setVisibilityIfChanged(parent.findViewById(R.id.fmLayId), View.GONE);

        progressDialog.setVisibility(View.VISIBLE);

        // Lets the retry action on the progress view's error state reload from page 1.
        progressDialog.setOnRefreshListener(new MyProgressDialog.RefreshListener() {

            @Override
            public void onRefresh() {
                BookListFragment.this.onRefresh();
            }
        });

        MyUtil.setVisibilityIfChanged(parent.findViewById(R.id.head_title_parentLayId), View.GONE);
        listView.setVisibility(View.GONE);

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Loading more stays off until a reply returns a non-empty page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setFocusable(false);
        adapter = new BookSeriesAdapter(getActivity());
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActBookDetailList.class);
                // The detail screen gets a fixed type of 6, plus the tapped book's id and its
                // getTitleCn value as bookName, and is started with request code 400.
                intent.putExtra("type", 6);

                // the list view's header takes position 0
                intent.putExtra("bookId", books.get(position - 1).getId());
                intent.putExtra("bookName", books.get(position - 1).getTitleCn());
                try {
                    startActivityForResult(intent, 400);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);
            }
        });

    }

    /**
     * Requests the current pageIndex and, on a reply with state 100, merges the page into books.
     * refresh=true clears the list before merging and scrolls back to the top, while false
     * appends. A failed request keeps what is already shown and shows the error view only when
     * there is nothing to show.
     */
    public final void loadData(final Boolean refresh) {
        try {
            if (http == null) {
                http = new KJHttp();
            }

            if (refresh && progressDialog != null) {
                progressDialog.showLoading();
            }

            // The reply arrives through the callback below; exceptions thrown while setting up the
            // request are caught and printed.
            http.v(ApiUrls.BOOK_LIST, buildParams(), false,
                    new HttpCallBack() {

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            listView.stopRefresh();
                            listView.stopLoadMore();

                            // With books already loaded, a failure only hides the progress view so
                            // the current list stays usable; with none, it shows the retryable
                            // error view.
                            if (books != null && books.size() > 0) {
                                progressDialog.setVisibility(View.GONE);
                            } else {
                                progressDialog.showRequestError();
                            }

                            // Any failure also turns off loading more until a later non-empty page
                            // turns it back on.
                            listView.setPullLoadEnable(false);
                            MyUtil.showToastOnMain(getActivity(), "请求失败");

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loading = false;
                        }

                        @Override
                        public void onPreStart() {
                            super.onPreStart();
                            loading = true;
                        }

                        @Override
                        public void onSuccess(String t) {

                            super.onSuccess(t);

                            listView.stopRefresh();
                            listView.stopLoadMore();

                            // The list is revealed and the progress view hidden on any successful
                            // HTTP reply, before the body is checked.
                            MyUtil.setVisibilityIfChanged(listView, View.VISIBLE);
                            MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);

                            if (t == null) {
                                return;
                            }

                            BookResponse result = null;
                            try {
                                // A body that is not valid JSON for BookResponse shows the error
                                // view and a failure toast.
                                result = new Gson().fromJson(t, BookResponse.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                progressDialog.showRequestError();
                                MyUtil.showToastOnMain(getActivity(), "请求失败");
                                return;
                            }

                            if (result == null) {
                                return;
                            }

                            // State 100 is the only accepted result; any other state shows the
                            // error view and a failure toast.
                            if (result.getState() == 100) {
                                ArrayList<Book> tmps = result.getData();
                                // An empty page turns off loading more. Example: after pages 1 and
                                // 2 with 5 books each, an empty page 3 sets reachedEnd and shows
                                // the last-page toast. An empty page 1 sets neither and leaves the
                                // empty-state indicator to report it.
                                if (tmps == null || tmps.size() == 0) {
                                    listView.setPullLoadEnable(false);
                                    if (pageIndex > 1) {
                                        reachedEnd = true;
                                        MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                                    }
                                } else {
                                    listView.setPullLoadEnable(true);
                                    reachedEnd = false;
                                }

                                // Clearing only after a good reply keeps the old rows on screen
                                // while a refresh is in flight.
                                if (refresh) {
                                    books.clear();
                                }

                                if (tmps != null && tmps.size() > 0) {
                                    books.addAll(tmps);
                                }

                                if (adapter == null) {
                                    adapter = new BookSeriesAdapter(getActivity());
                                }
                                adapter.setBooks(books);

                                if (books == null || books.size() == 0) {
                                    listView.setPullLoadEnable(false);
                                }

                                if (refresh) {
                                    listView.smoothScrollToPosition(0);
                                }

                                // The empty-state indicator follows whether books ended up with no
                                // entries.
                                progressDialog.setEmptyVisible(books == null || books.size() == 0);

                            } else {
                                progressDialog.showRequestError();
                                MyUtil.showToastOnMain(getActivity(), "请求失败");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final BaseParams buildParams() {
        // Each request asks for 5 books; pageNo is whatever pageIndex holds when the parameters
        // are built.
        BaseParams params = new BaseParams();
        params.put("pageSize", 5);
        params.put("pageNo", pageIndex);
        return params.build();
    }


    /**
     * Redraws the current rows without fetching anything.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
