/*
 * Shows a paged, pull-to-refresh list of books fetched from a server endpoint picked by the "type"
 * extra, or an author's book list passed in the intent. initData reads the extras, chooses
 * requestUrl and starts the first load; initWidget then wires the list, adapter, tab bar and
 * filter popup, and relies on type and isAuthor already being set. Tab and filter actions change
 * orderType or selectedTypes and call loadBooks, which builds the request from pageIndex,
 * orderType and selectedTypes and merges the reply into the shared books list the adapter draws.
 * The requesting and noMoreData flags gate paging, and screens opened with request code 400 send
 * back results that trigger a redraw or a reload.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.dialog.MusicTipsDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import callback.HttpCallback;
import listener.TypeItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapters.BookListAdapter;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookList;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.customviews.BookSelectPop;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.customviews.TypeView;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 图书列表
 */
public class ActBookList extends BaseSwipBackActivity implements XListView.XListViewListener {

    @BindView(id = R.id.act_book_list_listViewId)
    public XListView listView;
    /**
     * Backing list shared with bookAdapter; rows are added or cleared here and the adapter is told
     * via setBookList or notifyDataSetChanged.
     */
    public ArrayList<Book> books = new ArrayList<>();
    public BookListAdapter bookAdapter;
    @BindView(click = true, id = R.id.head_title_view_audioId)
    public ImageView audioButton;

    /**
     * Page number sent as pageNo; starts at 1, is reset to 1 on every refresh and advanced by one
     * per load-more.
     */
    public int pageIndex = 1;
    /**
     * Set when a later page comes back empty or the accumulated list holds fewer than 5 books;
     * onLoadMore then does nothing.
     */
    public boolean noMoreData = false;
    @BindView(click = true, id = R.id.third_head_back_viewId)
    public ImageView backButton;
    @BindView(click = true, id = R.id.head_title_view_shop_cartId)
    public ImageView shopCartButton;

    /**
     * Stays -1 when the intent has no extras; initWidget then stops after wiring the list, and
     * requestUrl stays empty.
     */
    public int type = -1;
    public String requestUrl = "";
    public BaseHttp httpClient;

    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;

    @BindView(click = true, id = R.id.search_layId)
    public View searchLayout;
    @BindView(id = R.id.shadowId)
    public View shadowView;

    public boolean isBook;
    @BindView(click = true, id = R.id.select_price_imgId)
    public ImageView priceButton;

    public String logTag = "---ActBookList---";

    /**
     * True between onPreStart and onFinish of a list request, so onLoadMore cannot advance
     * pageIndex twice for one pending page.
     */
    public boolean requesting = false;
    public boolean isAuthor;
    public int authorId;

    public MusicTipsDialog overlayDialog;


    @BindView(click = true, id = R.id.fmLayId)
    public View fmLayout;

    //分类过滤条
    @BindView(id = R.id.topLineId)
    public View topLineView;
    @BindView(id = R.id.typeviewId)
    public TypeView typeView;
    @BindView(id = R.id.selectLayId)
    public SelectLayout selectLayout;
    @BindView(id = R.id.select_parentId)
    public View selectParentView;
    @BindView(click = true, id = R.id.second_main_head_relayId)
    public View secondHeadLayout;
    @BindView(click = true, id = 2131297021)
    public View filterLayout;
    public BookSelectPop bookSelectPop;
    @BindView(id = R.id.third_head_search_hintId)
    public TextView searchHint;

    /**
     * Category filters confirmed in the popup; when non-empty they are sent as categoryList and
     * the empty-state tip changes.
     */
    public List<TypeItem> selectedTypes = new ArrayList<>();
    /**
     * Only written by resetSortMode, which puts it back to 3.
     */
    public int sortMode = 3;

    @BindView(id = R.id.discount_id)
    public View discountView;
    @BindView(id = R.id.discount_tips)
    public TextView discountTips;

    /**
     * Sent as orderType for book lists: tab 0 sets 1 and tab 1 sets 0.
     */
    public int orderType = 1;
    /**
     * Last tab picked other than the filter tab (3), so a cancelled or emptied filter can fall
     * back to it.
     */
    public int tabIndex = 0;
    public int lastTabIndex = 0;

    @Override
    public String getPageName() {
        return "图书列表";
    }

    @Override
    public void onRefresh() {
        try {
            pageIndex = 1;
            loadBooks(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, both indicators are stopped so the footer does not keep spinning, and the page
        // number is left unchanged.
        if (!MyUtil.isNetworkConnected(this)) {
            MyUtil.showToast(this, R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }

        try {
            if (!noMoreData) {
                // A pending request blocks this call; without it repeated scroll events would skip
                // pages.
                if (requesting) return;
                pageIndex += 1;
                KJLoger.log(logTag, "刷新 的 pageIndex==" + pageIndex);
                loadBooks(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Without extras every flag keeps its default and no request URL is set.
            if (bundle == null) return;
            isBook = bundle.getBoolean("isBook");
            isAuthor = bundle.getBoolean("isAuthor");
            authorId = bundle.getInt("authorId", 0);
            type = bundle.getInt("type", -1);
            // Types 5 and 6 hide the tab bar; 7, 117 and 217 show it. Any other value leaves
            // requestUrl empty.
            switch (type) {
                case 5:
                    MyUtil.setVisibilityIfChanged(typeView, View.GONE);
                    requestUrl = ApiUrls.LIST_URL_TYPE_5;
                    break;
                case 6:
                    MyUtil.setVisibilityIfChanged(typeView, View.GONE);
                    requestUrl = ApiUrls.LIST_URL_TYPE_6;
                    break;
                case 7:
                    MyUtil.setVisibilityIfChanged(typeView, View.VISIBLE);
                    requestUrl = ApiUrls.LIST_URL_TYPE_7;
                    break;
                case 117:
                    MyUtil.setVisibilityIfChanged(typeView, View.VISIBLE);
                    requestUrl = ApiUrls.LIST_URL_TYPE_117;
                    break;
                case 217:
                    MyUtil.setVisibilityIfChanged(typeView, View.VISIBLE);
                    requestUrl = ApiUrls.LIST_URL_TYPE_217;
                    break;
            }
        }
        // Search hint text is built from the display name of the current type.
        MyUtil.setTextSafe(searchHint, "输入您要搜索的" + MyUtil.getTypeName(type) + "内容");
        if (isAuthor) {
            // Author lists never show the tab bar, whatever the type branch set above.
            typeView.setVisibility(View.GONE);
        }

        books.clear();
        priceButton.setImageResource(R.mipmap.ic_jiage_default);

        // The list stays hidden until its books are ready; onSuccess makes it visible.
        listView.setVisibility(View.GONE);
        // Offline, the list stays hidden and no data is requested.
        if (!MyUtil.isNetworkConnected(this)) return;

        // Author mode shows the BookList passed in the intent and makes no list request;
        // initWidget later hides the progress view because the list is visible.
        if (isAuthor) {
            BookList bookList = (BookList) intent.getSerializableExtra("BookList");
            if (bookList != null && bookList.getBookList() != null) {
                books.addAll(bookList.getBookList());
            }
            listView.setVisibility(View.VISIBLE);
            return;
        }
        loadBooks(true);

        // Only type 117 asks for a banner text; an empty reply hides discountView, any other text
        // shows it.
        if (type == 117) {
            HttpUtil.emptyRequest(new HttpCallback() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (content == null) return;
                    KJLoger.log(logTag, "content =" + content);
                    MyUtil.setVisibilityIfChanged(discountView, TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                    MyUtil.setTextSafe(discountTips, content);
                }
            });
        }

    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Type 7 titles depend on author mode; other types take their title from a resource looked
        // up by type.
        if (type == 7) {
            if (isAuthor) {
                changeText("相关图书");
            } else {
                changeText("图书");
            }
        } else {
            changeText(MyUtil.getTypeNameResId(type));
        }

        if (this.type == 5) {
            filterLayout.setVisibility(View.GONE);
        }
        fmLayout.setVisibility(View.GONE);
        // The progress view starts visible, and its refresh action runs the same reload as a
        // pull-to-refresh.
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setOnRefreshListener(new MyProgressDialog.RefreshListener() {
            @Override
            public void onRefresh() {
                ActBookList.this.onRefresh();
            }
        });

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Load-more starts off; onSuccess turns it on once a page returns books.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setFocusable(false);
        // The adapter wraps the same books list that initData and loadBooks fill.
        bookAdapter = new BookListAdapter(books, this, type, false);
        bookAdapter.setTitleTextSize(15f);
        bookAdapter.setSingleLineTitle(true);
        listView.setAdapter(bookAdapter);

        backButton.setImageResource(R.mipmap.ic_detail_back_black);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent();
                // Types 5 and 6 open ActBookDetailList with their own type; 117 and 217 open
                // ActBookDetail with 8 and 9; 7 and any other type open it with 7.
                switch (type) {
                    case 5:
                    case 6:
                        intent.setClass(ActBookList.this, ActBookDetailList.class);
                        intent.putExtra("type", type);
                        break;
                    case 7:
                        intent.setClass(ActBookList.this, ActBookDetail.class);
                        intent.putExtra("type", 7);
                        break;
                    case 117:
                        intent.setClass(ActBookList.this, ActBookDetail.class);
                        intent.putExtra("type", 8);
                        break;
                    case 217:
                        intent.setClass(ActBookList.this, ActBookDetail.class);
                        intent.putExtra("type", 9);
                        break;
                    default:
                        intent.setClass(ActBookList.this, ActBookDetail.class);
                        intent.putExtra("type", 7);
                        break;
                }
                // Click positions are offset by one from books, so position 1 opens books.get(0).
                intent.putExtra("bookId", books.get(position - 1).getId());
                intent.putExtra("bookName", books.get(position - 1).getTitleCn());
                intent.putExtra("preUrl", getPageName());

                try {
                    // Request code 400 is the one onActivityResult checks for result codes 401 and
                    // 404.
                    startActivityForResult(intent, 400);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Without a valid type there is no tab bar or filter setup.
        if (type == -1) return;

        // Author mode lists are fixed; the progress view is hidden only if initData already showed
        // the list.
        if (isAuthor) {
            if (listView.getVisibility() == View.VISIBLE) {
                progressDialog.setVisibility(View.GONE);
            }
            return;
        }

        resetSortMode(0);

        selectLayout.setOnItemClickListener(new SelectLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                // removeItemView returns the index of the removed chip, used to find the matching
                // entry in selectedTypes.
                int position = selectLayout.removeItemView(item);
                // Example: with 3 filters and index 1, 2 >= 1 so entry 1 is removed, 2 remain and
                // the list reloads; an index of 3 or more removes nothing.
                if (selectedTypes.size() - 1 >= position) {
                    if (bookSelectPop != null) {
                        bookSelectPop.removeSelectedItem(selectedTypes.get(position));
                    }
                    selectedTypes.remove(selectedTypes.get(position));
                    if (selectedTypes.size() > 0)
                        loadBooks(true);
                }

                // When the last filter goes, the chip bar is hidden and, if no chips are left,
                // typeView falls back to tabIndex.
                if (selectedTypes.size() == 0) {
                    if (selectParentView.getVisibility() == View.VISIBLE) {
                        selectParentView.setVisibility(View.GONE);
                    }
                    if (selectLayout.getChildCount() == 0) {
                        typeView.setItemClick(tabIndex);
                    }
                }
            }
        });
        //设置数据
        typeView.setItemGone(2);
        typeView.setTitleTextAt(R.string.book_type_relative, 1);//设置文案
        typeView.setOnItemClickListener(new TypeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                KJLoger.log(logTag, " click--" + position);

                // Every tab but 2 forces sortMode back to 3.
                resetSortMode(position);
                switch (position) {
                    case 0:
                        setOrderAndReload(1);
                        break;
                    case 1:
                        setOrderAndReload(0);
                        break;
                    case 3:
                        // The popup is built once and reused, so its listener is set only on the
                        // first tap of tab 3.
                        if (bookSelectPop == null) {
                            bookSelectPop = new BookSelectPop(ActBookList.this, type);
                            bookSelectPop.setListener(new BookSelectPop.SelectListener() {
                                @Override
                                public void onItemRemoved(TypeItem itemParams) {
                                    //do nothing
                                }

                                @Override
                                public void onShow() {
                                    shadowView.setVisibility(View.VISIBLE); //显示遮罩层
                                }

                                @Override
                                public void onDismissed() {
                                    KJLoger.log(logTag, "--onDissmiss--");
                                    shadowView.setVisibility(View.GONE);
                                    // A dismissed popup with no chips puts the highlight back on
                                    // the last real tab.
                                    if (selectLayout.getChildCount() == 0) {
                                        typeView.highlightTitle(tabIndex);
                                    }
                                }

                                @Override
                                public void onEnsure(List<TypeItem> items) {
                                    // A non-empty selection replaces the chips and filters and
                                    // reloads page 1 with the current orderType; an empty one is
                                    // handled like cancel.
                                    if (items == null) return;
                                    if (items.size() > 0) {
                                        selectLayout.setTypeItems(items, false, true);
                                        selectedTypes.clear();
                                        selectedTypes.addAll(items);
                                        setOrderAndReload(orderType);
                                        if (selectParentView.getVisibility() == View.GONE) {
                                            selectParentView.setVisibility(View.VISIBLE);
                                        }
                                        typeView.highlightTitle(position);
                                    } else {
                                        onCancel();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    KJLoger.log(logTag, " 重置");
                                    selectLayout.clearItemViews();
                                    if (selectedTypes.size() > 0)
                                        selectedTypes.clear();
                                    // Cancel clears all filters and falls back to the last real
                                    // tab.
                                    typeView.setItemClick(tabIndex);
                                }
                            });
                        }
                        bookSelectPop.show(topLineView);
                        break;
                }

                // Tab 3 only opens the popup, so it is not recorded as the current tab.
                if (position != 3) {
                    tabIndex = position;
                }
            }
        });


    }


    public void loadBooks(boolean isRefresh) {
        // A refresh always restarts from page 1 and shows the loading state over the list.
        if (isRefresh) {
            pageIndex = 1;
            if (progressDialog.getVisibility() == View.GONE) {
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressDialog.showLoading();
        }
        try {
            // One client is created on first use and reused for later requests; onDestroy drops
            // it.
            if (httpClient == null) {
                httpClient = new BaseHttp();
            }
            httpClient.requestWithParams(requestUrl, buildParams(), false, new HttpCallBack() {

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    requesting = true;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    requesting = false;
                }

                @Override
                public void onSuccess(String result) {
                    // The indicators are stopped and the list shown before parsing, so a bad or
                    // null reply never leaves them spinning.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setVisibility(View.VISIBLE);
                    if (result == null) return;

                    BookResponse response;
                    try {
                        // A reply that is not valid JSON for BookResponse shows the error view and
                        // a toast, leaving books as they were.
                        response = new Gson().fromJson(result, BookResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        progressDialog.showRequestError();
                        MyUtil.showToastOnMain(ActBookList.this, "请求失败");
                        return;
                    }
                    if (response == null) return;

                    // State 100 is the only success value; any other state shows the error view.
                    if (response.getState() == 100) {
                        List<Book> bookList = response.getData();

                        // An empty page turns off load-more; past page 1 it also marks the end and
                        // shows a toast.
                        if (bookList == null || bookList.size() == 0) {
                            listView.setPullLoadEnable(false);
                            if (pageIndex > 1) {
                                noMoreData = true;
                                MyUtil.showToastOnMain(ActBookList.this, "已是最后一页");
                            }
                        } else {
                            listView.setPullLoadEnable(true);
                            noMoreData = false;
                        }

                        // Rows are cleared only after a successful refresh, so a failed refresh
                        // keeps the old rows.
                        if (isRefresh) books.clear();

                        if (bookList != null && bookList.size() > 0) {
                            books.addAll(bookList);
                        }
                        if (bookAdapter == null) {
                            bookAdapter = new BookListAdapter(books, ActBookList.this, type, false);
                            bookAdapter.setTitleTextSize(15f);
                        } else {
                            bookAdapter.setBookList(books);
                        }

                        // This counts all loaded books, not the page. Example: page 1 returns 3,
                        // size 3 < 5, so paging stops; page 1 returns 5 and page 2 returns 2, size
                        // 7, so paging stays on until an empty page.
                        if (books.size() < 5) {
                            noMoreData = true;
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }

                        if (books == null || books.size() == 0) {
                            listView.setPullLoadEnable(false);
                        }
                        // After a refresh the list scrolls back to the first row.
                        if (isRefresh) listView.smoothScrollToPosition(0);
                        // The empty view shows only when no books are loaded, with a retry hint
                        // only when filters are applied.
                        progressDialog.showEmptyWithTips(books == null || books.size() == 0, selectedTypes.size() > 0 ? "换个关键词试试" : "");
                    } else {
                        progressDialog.showRequestError();
                        MyUtil.showToastOnMain(ActBookList.this, "请求失败");
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // With rows already loaded the overlay is hidden so they stay usable; with
                    // none, the error view offers a retry through onRefresh.
                    if (books != null && books.size() > 0) {
                        progressDialog.setVisibility(View.GONE);
                    } else {
                        progressDialog.showRequestError();
                    }
                    // Load-more is turned off after any failure until a later success turns it
                    // back on.
                    listView.setPullLoadEnable(false);
                    MyUtil.showToastOnMain(ActBookList.this, "请求失败");
                    KJLoger.log(logTag, " 列表页请求失败：errNo = " + errorNo + "  strMsg = " + strMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final BaseParams buildParams() {
        BaseParams params = new BaseParams();
        try {
            Map<String, Object> paramMaps = new HashMap<>();
            // orderType and categoryList are sent only for book lists; categoryList is a JSON
            // array string of the selected item ids.
            if (isBook) {
                paramMaps.put("orderType", orderType);
                if (selectedTypes.size() > 0) {
                    paramMaps.put("categoryList", new JSONArray(HttpUtil.typeItemsToIds(selectedTypes)).toString());
                }
            }

            if (isAuthor) {
                paramMaps.put("id", authorId);
            }

            // Page size 5 matches the threshold in onSuccess that ends paging when fewer than 5
            // books are loaded.
            paramMaps.put("pageSize", 5);
            paramMaps.put("pageNo", pageIndex);
            // userId is sent only when AppConstants.loggedIn is true; otherwise the key is
            // present with a null value.
            paramMaps.put("userId", AppConstants.loggedIn ? AppConstants.currentUserId : null);

            KJLoger.log(logTag, "pageIndex=" + pageIndex);
            // The map is serialized with its own toString and then parsed back as JSON, so every
            // key and value must survive that round trip; the null userId sent when loggedIn is
            // false goes through the same path.
            params.putJsonParams(new JSONObject(paramMaps.toString()).toString());
            KJLoger.log(logTag, "参数：params " + paramMaps.toString());
        } catch (JSONException e) {
            // A JSON error here is only logged, and the returned params are missing the JSON body.
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        // Redraws rows so they reflect the lost login.
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        // Both checks need request code 400, used for detail and cart screens: 401 only redraws
        // rows, 404 reloads from page 1.
        if (requestCode == 400 && resultCode == 401) {
            if (bookAdapter != null) {
                bookAdapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 400 && resultCode == 404) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which inflates the layout via setRootView.
        if (Build.VERSION.SDK_INT >= 26){
            this.setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // The three cart ids share one path: a login check, then the cart opened with request
            // code 400 so its result reaches onActivityResult.
            case R.id.head_title_view_shop_cartId:
            case R.id.head_title_view_shop_cart_countId:
            case R.id.head_cart_btn:
                if (!checkLogin()) return;
                Intent intent = new Intent(ActBookList.this, ActCartList.class);
                intent.putExtra("isFromList", true);//从图书列表页过去
                startActivityForResult(intent, 400);
                overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
                break;
            case R.id.search_layId:
                // The search screen gets 7 by default, 9 for type 217 and 8 for type 117, the same
                // mapping the item click uses.
                int from = 7;
                if (type == 217) {
                    from = 9;
                } else if (type == 117) {
                    from = 8;
                }
                Intent intents = new Intent(ActBookList.this, ActSearch.class);
                intents.putExtra("from", from);
                startActivity(intents);
                break;
            case R.id.third_head_back_viewId:
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is handed f() and dropped, so a later loadBooks would build a new one.
        if (httpClient != null) {
            httpClient.f();
            httpClient = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return so state changed elsewhere, such as flags set in
        // updateBuySuccess, becomes visible.
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 悬浮窗权限判断
     */
    @AfterPermissionGranted(199)
    public void showMuscDialog() {
        // On API 23 and up without overlay permission, the user is sent to the system settings
        // screen and the dialog is not shown.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivity(intent);
            return;
        }
        // The dialog is created once and reused on later calls.
        if (overlayDialog == null) {
            overlayDialog = new MusicTipsDialog(getActivity());
        }
        overlayDialog.show();
    }


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_book_list);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it call methods marked with AfterPermissionGranted,
        // such as showMuscDialog for code 199.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void updateVip() {
        super.updateVip();
        // A changed VIP state reloads page 1.
        loadBooks(true);
    }


    @Override
    public void updateBuySuccess(String bookId, int bookType) {
        super.updateBuySuccess(bookId, bookType);
        // A blank id or book type 0 is ignored.
        if (TextUtils.isEmpty(bookId) || bookType == 0) {
            return;
        }
        int position;
        Book item;
        // The loop does not stop at the first hit, so every book with the same id and type is
        // marked as ordered.
        for (position = 0; position < books.size(); position++) {
            item = books.get(position);
            if (item != null && item.getId() != null && item.getId().equals(bookId)
                    && item.getType() == bookType) {
                if (item.getShow() != null) {
                    item.getShow().setOrder(true);
                }
            }
        }

    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Redraws rows with the new login state; the list is not reloaded.
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter sets orderType, not the field type; the list then reloads from page 1.
     */
    public final void setOrderAndReload(int type) {
        this.orderType = type;
        pageIndex = 1;
        KJLoger.log(logTag, "setDate:" + type);
        loadBooks(true);
    }


    public final void resetSortMode(int currentSortMode) {
        // Example: with sortMode at 3 nothing changes; any argument other than 2 sets it to 3, and
        // 2 leaves it as it is.
        if (currentSortMode != 2 && sortMode != 3) {
            sortMode = 3;
        }
    }


}
