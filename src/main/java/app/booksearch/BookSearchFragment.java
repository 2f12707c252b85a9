/*
 * Runs a paged search for books and related items against a remote service and shows the results
 * in a list with sort tabs and a filter popup. loadBooks builds an HttpCallback and calls
 * HttpUtil.searchBooks; onSuccess parses the JSON with Gson, picks a list by type, then replaces
 * or appends to books and updates pull-to-load, the empty view and the result count. Sort tab
 * clicks, filter confirm or removal, searchBooks and some activity results call loadBooks with
 * isRefresh true, while loadNextPage raises page and calls it with false. The fields page, offset,
 * refreshing, searchingCase and hasMore, shared with the base class, gate paging. A refresh asked
 * for before progressDialog exists is held in pendingRefresh until initWidget runs.
 */
package app.booksearch;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import adapters.BookListAdapter;

import callback.HttpCallback;
import listener.TypeItemClickListener;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActSearchBase;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.SearchBookEntity;
import zenmemex.phonelawyer.allbean.serch.SerchBookResponse;
import zenmemex.phonelawyer.customviews.BookSelectPop;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.customviews.TypeView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 搜索书籍的fragment
 *
 */
public class BookSearchFragment extends BaseSearchFragment {
    /**
     * Log tag passed to every KJLoger call in this class.
     */
    public String tag = "--FgtSearchBook--";
    /**
     * Created by setupAdapter and null until then, so callers check it before use.
     */
    public BookListAdapter bookAdapter;
    //综合排序
    private final static int FILTER_PRIORITY = 3;
    /**
     * 1为升序，0为降序
     */
    public int sortOrder = 0;//默认是降序0 （其中，按默认排序时为1）

    /**
     * Tab row: taps on positions 0 and 1 set the sort order, and a tap on position 3 opens the
     * filter popup.
     */
    @BindView(id = R.id.typeviewId)
    public TypeView typeView;

    @BindView(id = R.id.selectLayId)
    public SelectLayout selectLayout;

    @BindView(id = R.id.select_price_imgId, click = true)
    public ImageView priceSortImage;

    @BindView(id = R.id.select_parentId)
    public View selectParent;

    /**
     * Backing list handed to the adapter: a refresh clears it before adding results, and loading
     * more appends to it.
     */
    public ArrayList<Book> books = new ArrayList<>();

    /**
     * Set when loadBooks is asked to refresh while progressDialog is still null; initWidget clears
     * it and runs the delayed refresh.
     */
    public boolean pendingRefresh = false;

    /**
     * 筛选类型
     */
    public int filterMode = FILTER_PRIORITY;

    /**
     * Built on the first tap of tab 3 and reused after that; searchBooks resets its selection.
     */
    public BookSelectPop bookSelectPop;

    /**
     * Shown while the filter popup is open and hidden again when it is dismissed.
     */
    @BindView(id = R.id.shadowId)
    public View shadowView;

    @Override
    public void onKeywordChanged() {
        super.onKeywordChanged();
        // With isRefresh true, loadBooks resets page to 1 and clears books when the response
        // arrives.
        loadBooks(keyword, type, true);
    }

    @Override
    public void loadFirstPage() {
        // Any exception thrown while starting the load is printed and swallowed.
        try {
            this.page = 1;
            loadBooks(keyword, type, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param isRefresh 是否是刷新 或第一次初始化，用于区分加载更多
     */
    public final void loadBooks(final String keyword, final int type, final boolean isRefresh) {
        checkViews();
        if(isRefresh){
            // A refresh needs the loading dialog; without it the request is only marked pending
            // and no network call is made.
            if (progressDialog == null) {
                pendingRefresh = true;
                return;
            }
            progressDialog.showLoading();
            page = 1;
        }
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A true result from checkViews ends handling before any list view is touched.
                if (checkViews()) {
                    return;
                }
                if (null != getActivity()) {
                    listView.setDividerHeight((int) getActivity().getResources().getDimension(R.dimen.afc_1dp));
                }
                // Counts successful responses; onFailure treats a zero offset as the first failed
                // attempt and retries once.
                offset++;
                listView.stopRefresh();
                listView.stopLoadMore();
                KJLoger.log(tag, " 列表页请求到的信息：json = " + result);
                Gson gson = new Gson();
                SerchBookResponse response = gson.fromJson(result, SerchBookResponse.class);
                if (response == null) {
                    return;
                }
                // Only state 100 takes the parsing path; any other state shows a count of zero and
                // the empty view.
                if (response.getState() == 100) {
                    SearchBookEntity data = response.getData();
                    if(data==null){
                        return;
                    }
                    List<Book> list = null;
                    try {
                        // Type 7 is compared raw, while the other branches compare
                        // MyUtil.normalizeSearchType(type), so the list chosen depends on both the raw
                        // and the mapped value.
                        if (type == 7) {
                            list = data.getBookList();
                        } else if (MyUtil.normalizeSearchType(type) == 8) {
                            list = data.getArticleList();
                        } else if (MyUtil.normalizeSearchType(type) == 9) {
                            list = data.getMasterplates();
                        } else {
                            list = data.getList();
                        }
                        // launchSearch is told whether the chosen list has any items.
                        launchSearch(type, keyword, list != null && !list.isEmpty());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An empty page disables pull-to-load and sets refreshing, which loadNextPage
                    // checks to stop asking for more. On page 1 it calls resetSearch; past page 1 it
                    // only tells the user this is the last page.
                    if (list == null || list.size() == 0) {
                        refreshing = true;
                        listView.setPullLoadEnable(false);
                        if (page > 1) {
                            MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                        } else {
                            resetSearch();
                        }
                    } else {
                        listView.setPullLoadEnable(true);
                        refreshing = false;
                    }
                    active = false;
                    if (isRefresh) {
                        books.clear();
                    }
                    if (list != null) {
                        books.addAll(list);
                        // Fewer than five books in total turns off further paging and footer
                        // dividers; for example, a first page of 3 books disables pull-to-load
                        // even though the list is not empty.
                        if (books.size() < 5) {
                            refreshing = true;
                            listView.setPullLoadEnable(false);
                            //后续不需要分割线
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }
                        // The first response may arrive before an adapter exists; otherwise the
                        // current keyword and list are pushed into it.
                        if (bookAdapter == null) {
                            setupAdapter();
                        } else {
                            bookAdapter.setKeywords(keyword);
                            bookAdapter.setBookList(books);
                        }
                    }
                    // The count shown is the server's total, not the number of books loaded so
                    // far.
                    showResultCount(data.getTotal());

                    // The empty view and notifyBookTab follow the whole accumulated list, so an
                    // empty later page keeps earlier results visible.
                    if (books == null || books.size() == 0) {
                        progressDialog.setEmptyVisible(true);
                        notifyBookTab(true);
                    } else {
                        progressDialog.setEmptyVisible(false);
                        notifyBookTab(false);
                    }
                    // onSearchChanged gets the empty-view state that was just set.
                    onSearchChanged(getActivity(), keyword, progressDialog.isEmptyVisible());
                    // Tab taps are ignored until hasMore is true, so sorting and filtering stay
                    // blocked until a state-100 response with data has been handled.
                    hasMore = true;
                    if (isRefresh) {
                        // Only a refresh scrolls back to the top; loading more keeps the scroll
                        // position.
                        listView.smoothScrollToPosition(0);
                    }
                } else {
                    showResultCount(0);
                    progressDialog.setEmptyVisible(true);
                }
            }

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                if (checkViews()) {
                    return;
                }
                KJLoger.log(tag, "errNo = " + errNo + "--strMsg = " + strMsg);
                listView.stopRefresh();
                listView.stopLoadMore();
                // A failed load-more undoes the page++ done in loadNextPage, so the next attempt
                // asks for the same page again.
                if (!isRefresh) {
                    page--;
                    return;
                }
                // A failed refresh with offset 0 retries once: offset becomes 1 and loadFirstPage
                // runs; if that also fails, offset is 1 and the empty view with a count of 0 is
                // shown.
                if (offset == 0) {
                    offset = offset + 1;
                    loadFirstPage();
                } else {
                    progressDialog.setEmptyVisible(true);
                    showResultCount(0);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // searchingCase is true from onPreStart until onFinish; loadNextPage returns early
                // while it is set, so page requests don't overlap.
                searchingCase = false;
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                searchingCase = true;
            }
        };
        // Sends the current page, sort order and chosen filter items with each request.
        HttpUtil.searchBooks(keyword, type, page, sortOrder, typeItems, 5, callback);
    }

    /**
     * Wraps the shared books list, so later changes to books reach the adapter through
     * setBookList; it is attached only if listView exists.
     */
    public final void setupAdapter() {
        bookAdapter = new BookListAdapter(books, getActivity(), type, false);
        if (type == 7) {
            //书籍为单行模式
            bookAdapter.setSingleLineTitle(true);
        }
        bookAdapter.setKeywords(keyword);
        if (listView != null) {
            listView.setAdapter(bookAdapter);
        }
    }

    @Override
    public void loadNextPage() {
        // Without a network connection the refresh and load-more indicators are stopped and page
        // is left unchanged.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        try {
            // refreshing is set by an empty or short response and means no more pages; page is
            // raised before the request and lowered again by onFailure.
            if (!refreshing) {
                if (searchingCase) {
                    return;
                }
                page++;
                KJLoger.log(tag, "刷新 的 pageIndex==" + page);
                loadBooks(keyword, type, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中非第2项时恢复为综合排序
     *
     * @param filter 选中项的位置
     */
    public final void updateFilterMode(int filter) {
        // Any position other than 2 puts filterMode back to FILTER_PRIORITY; position 2 leaves it
        // as it was.
        if (filter != 2 && filterMode != FILTER_PRIORITY) {
            filterMode = FILTER_PRIORITY;
            return;
        }
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // Tab 2 is hidden and tab 1 is renamed, since the book search uses a different set of
        // tabs.
        typeView.setVisibility(View.VISIBLE);
        typeView.setItemGone(2);//相关法规删除(书籍没有此项，但是第一项的名称是相关法规)
        typeView.setTitleTextAt(R.string.book_type_relative, 1);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.f5f5f5)));
        // Adds 15dp of horizontal padding, converted to pixels for the device.
        listView.setPadding(DensityUtils.dip2px(getActivity(), 15), 0, DensityUtils.dip2px(getActivity(), 15), 0);
        setupAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActBookDetail.class);
                // The list position is shifted down by one and clamped at 0, so positions 0 and 1
                // both open the first book; position 3 opens books.get(2).
                int index = position - 1;
                index = index >= 0 ? index : 0;
                intent.putExtra("bookId", books.get(index).getId());
                intent.putExtra("bookName", books.get(index).getTitleCn());
                // The detail screen and openBook get the normalized type, not the raw one.
                intent.putExtra("type", MyUtil.normalizeSearchType(type));
                intent.putExtra("preUrl", getPageName());
                openBook(MyUtil.normalizeSearchType(type), keyword, books.get(index < 0 ? 0 : index).getTitleCn());
                // Request code 400 is matched in onActivityResult, where result 401 redraws the
                // list and 404 reloads the first page.
                startActivityForResult(intent, 400);
            }
        });
        // pageSize holds the last chosen tab position, not a page size; it starts at 1 to match
        // the tab coloured here.
        typeView.setSelectColor(1);
        pageSize = 1;
        typeView.setOnItemClickListener(new TypeItemClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                // Taps are dropped until a search response has set hasMore.
                if (!hasMore) {
                    return;
                }
                updateFilterMode(position);
                switch (position) {
                    // Tab 0 sets sortOrder to 1 and tab 1 sets it to 0; both reload the first page
                    // through setSortOrder.
                    case 0:
                        //升序降序
                        setSortOrder(1);
                        break;
                    case 1:
                        setSortOrder(0);
                        break;
                    case 3:
                        // The popup and its listener are created once and kept for later taps.
                        if (bookSelectPop == null) {
                            bookSelectPop = new BookSelectPop(getActivity(), type);
                            bookSelectPop.setListener(new BookSelectPop.SelectListener() {
                                @Override
                                public void onShow() {
                                    shadowView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onDismissed() {
                                    shadowView.setVisibility(View.GONE);
                                    // When the popup closes with no filter chips shown, the tab
                                    // from before the filter tap is highlighted again.
                                    if (selectLayout.getChildCount() == 0) {
                                        typeView.highlightTitle(pageSize);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    KJLoger.log(tag, " 重置");
                                    // Reset clears the chips and the filter items, then selects
                                    // the remembered tab again and hides the filter bar.
                                    selectLayout.clearItemViews();
                                    if (typeItems.size() > 0) {
                                        typeItems.clear();
                                    }
                                    //清除所有标签
                                    selectLayout.removeAllViews();
                                    typeView.setItemClick(pageSize);
                                    MyUtil.setVisibilityIfChanged(selectParent, View.GONE);

                                }

                                @Override
                                public void onItemRemoved(TypeItem item) {

                                }

                                @Override
                                public void onEnsure(List<TypeItem> item) {
                                    // A null list is ignored, an empty one acts as a reset, and a
                                    // non-empty one replaces typeItems and reloads with the sort
                                    // order unchanged.
                                    if (item == null) {
                                        return;
                                    }
                                    if (item.size() > 0) {
                                        selectLayout.setTypeItems(item, false, true);
                                        typeItems.clear();
                                        typeItems.addAll(item);
                                        setSortOrder(sortOrder);
                                        typeView.highlightTitle(position);
                                        MyUtil.setVisibilityIfChanged(selectParent, View.VISIBLE);
                                    } else {
                                        onCancel();
                                    }
                                }
                            });

                        }
                        // The popup is only shown when the host is an ActSearchBase, anchored
                        // below its topLineView.
                        if (getActivity() instanceof ActSearchBase) {
                            if (searchActivity == null) {
                                searchActivity = ((ActSearchBase) getActivity());
                            }
                            if (searchActivity != null) {
                                bookSelectPop.show(searchActivity.topLineView);
                            }
                        }

                        break;
                }
                if (position != 3) {
                    //筛选项不改变之前记录的位置
                    pageSize = position;
                }
            }
        });
        selectLayout.setOnItemClickListener(new SelectLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View v, TypeItem item) {
                // removeItemView returns the removed chip's index, which is checked against
                // typeItems before use.
                int index = selectLayout.removeItemView(item);
                if (typeItems.size() - 1 >= index) {
                    if (bookSelectPop != null) {
                        // The matching item is also removed from the popup so its selection
                        // matches the chips.
                        bookSelectPop.removeSelectedItem(typeItems.get(index));
                    }
                    typeItems.remove(typeItems.get(index));
                    // Removing the last filter does not reload here. It hides the filter bar and clicks
                    // the sort tab again below, which reloads the list without a filter.
                    if (typeItems.size() > 0) {
                        loadBooks(keyword, type, true);
                    }
                }
                if (typeItems.size() == 0) {
                    if (selectParent.getVisibility() == View.VISIBLE) {
                        selectParent.setVisibility(View.GONE);
                    }
                    if (selectLayout.getChildCount() == 0) {
                        typeView.setItemClick(pageSize);
                    }
                }
            }
        });
        // On the first initWidget pass, a load is started if the fragment came back from the
        // detail screen or a refresh was deferred.
        if (!visibleToUser) {
            if (fromDetail || pendingRefresh) {
                pendingRefresh = false;
                loadBooks(keyword, type, true);
            }
            visibleToUser = true;
        }
    }

    /**
     * Stores the order and reloads from page 1; onEnsure calls it with the current order only to
     * reload.
     */
    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        loadBooks(keyword, type, true);
    }

    public BookSearchFragment() {
    }

    /**
     * Sets the search type before any view exists; setupAdapter and loadBooks read it later.
     */
    public BookSearchFragment(int type) {
        KJLoger.log(tag, "设置type=" + type);
        this.type = type;
    }

    /**
     * 搜索框搜索后调用
     *
     * @param kw
     * @param type
     */
    public void searchBooks(String kw, int type) {
        // A new search resets paging, the result list, tab colour, popup selection, sort order and
        // filters before the refresh.
        this.keyword = kw;
        this.type = type;
        books.clear();
        page = 1;
        offset = 0;
        refreshing = false;
        if (typeView != null) {
            typeView.setSelectColor(1);
        }
        if (bookSelectPop != null) {
            bookSelectPop.reset();
        }
        sortOrder = 0;
        clearTypeSelection(typeItems, selectLayout);
        if (bookAdapter == null) {
            setupAdapter();
        } else {
            bookAdapter.setBookList(books);
        }
        loadBooks(kw, type, true);
    }

    @Override
    public void onAccountLose() {
        // Redraws the list so the rows reflect the lost account.
        super.onAccountLose();
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 401 only redraws rows; result 404 reloads the results from page 1.
        if (requestCode == 400 && resultCode == 401) {
            if (bookAdapter != null) {
                bookAdapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 400 && resultCode == 404) {
            loadFirstPage();
        }

    }


    @Override
    public void onUpdateVip() {
        super.onUpdateVip();
        // A VIP change reloads the search with the current keyword and type.
        onKeywordChanged();
    }

    @Override
    public void clearResults() {
        super.clearResults();
        // Only clears when there is something to clear and an adapter to update.
        if (bookAdapter != null && books != null && !books.isEmpty()) {
            books.clear();
            bookAdapter.setBookList(books);
        }
    }

    @Override
    public void updateLoginInfo() {
        // Redraws rows after login info changes, without a new request.
        super.updateLoginInfo();
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
    }
}
