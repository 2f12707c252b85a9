/*
 * Builds and refreshes a home screen inside a pull-to-refresh scroll view: a banner carousel,
 * category buttons, and recommended-book, column, series and journal sections, all filled from one
 * GET_ALL_INFO reply. initWidget builds the section views and sends the first request. While
 * refreshed is still false, a successful reply makes showAds start a chain of handler messages
 * that fills one section per message: categories, recommend, columns, series, journals, and
 * finally MSG_DONE, which reveals the content and sets refreshed. Later pull-to-refresh replies
 * skip the chain and update the existing adapters in place. homeData is the shared state that
 * sections, click listeners and broadcast checks read, and BookAdapter draws the three book lists
 * by list type 7, 5 or 6.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import listener.BannerListener;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActBookList;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.ActSearch;
import zenmemex.phonelawyer.allbean.AllInfoResponse;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookList;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.customviews.CustomPosterView;
import zenmemex.phonelawyer.customviews.MyGridView;
import zenmemex.phonelawyer.customviews.MyListView;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XScrollView;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import adapters.MaterialListAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;

/**
 * 首页: 包括轮播广告位、导航栏、推荐、专栏、丛书
 *
 */
@Deprecated
public class FirstPagerFragment2 extends BaseFragment2 implements XScrollView.IXScrollViewListener {

    public String logTag = "---FgtFirstPager---";
    @BindView(id = R.id.head_title_parentLayId)
    public View headTitleParent;
    @BindView(id = R.id.search_mainId, click = true)
    public View searchView;
    @BindView(id = R.id.scan_imgId, click = true)
    public ImageView scanImage;
    @BindView(id = R.id.head_title_view_shop_cart_countId, click = true)
    public TextView cartCountView;
    @BindView(id = R.id.fgt_first_pager_xscrollviewId)
    public XScrollView scrollView;//滚动视图
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;//弹框提示
    @BindView(id = R.id.no_intenet_layId)
    public LinearLayout noInternetLayout;

    /**
     * Banner carousel found inside adContainer by initViews; showAds feeds it and onDetach calls
     * clearMemory on it.
     */
    public CustomPosterView posterView;//广告位

    public BookAdapter bookAdapter;//推荐Adapter
    /**
     * Created in showColumns only when getActivity() is non-null; onActivityResult, the receiver
     * and updateLoginInfo all null-check it before notifyDataSetChanged.
     */
    public MaterialListAdapter columnAdapter;//专栏list Adapter
    public BookAdapter journalAdapter;//期刊Adapter
    public BookAdapter seriesAdapter;//丛书Adapter

    public UpdateReceiver receiver;//广播接收器
    /**
     * Replaced on each state-100 reply and null until the first one, so the category and column
     * listeners that check it do nothing before data arrives; the network-restored broadcast
     * treats a null value or an empty book list as the sign to reload.
     */
    public BookList homeData;//返回数据

    public LinearLayout mainLayout;//根布局
    public LinearLayout adContainer;//轮播广告
    public LinearLayout categoryLayout;//导航栏
    public LinearLayout recommendLayout;//推荐
    public LinearLayout columnLayout;//专栏
    public LinearLayout journalLayout;//刊报
    public LinearLayout seriesLayout;//丛书

    /**
     * A new BaseHttp per request; after a handled reply, and in onDestroyView, f() is called on it
     * and it is set to null.
     */
    public BaseHttp http;
    /**
     * Set true only by MSG_DONE. requestHomeData(true) takes the in-place adapter update path only
     * when this is true, so a refresh before the first chain finishes reruns the whole chain
     * instead.
     */
    public boolean refreshed = false;
    /**
     * Guards unregisterReceiver in onDestroyView; set once initData has registered the receiver.
     */
    public boolean receiverRegistered = false;
    /**
     * All three stay 0 until initData converts 15dp to pixels, so initViews and the show methods
     * get real padding only when they run after it.
     */
    public int sidePadding = 0;
    public int topPadding = 0;
    public int bottomPadding = 0;

    /**
     * Handler message codes. Each first-load step sends the next one: 1 binds categories, 2
     * recommend, 5 columns, 3 series, 4 journals, 6 done, so the send order is not the numeric
     * order.
     */
    public static final int MSG_BIND_CATEGORIES = 1;
    public static final int MSG_RECOMMEND = 2;
    public static final int MSG_SERIES = 3;
    public static final int MSG_JOURNALS = 4;
    public static final int MSG_COLUMNS = 5;
    public static final int MSG_DONE = 6;
    /**
     * Deduplicated cover and avatar URLs gathered by collectImageUrlsFromData after every
     * state-100 reply; cleared only when a refresh request starts.
     */
    public List<String> imageUrls = new ArrayList<>();
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment
     * and runs each section step as a separate queued message, in send order.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BIND_CATEGORIES:
                    bindCategoryButtons();
                    break;
                case MSG_RECOMMEND:
                    showRecommendBooks(homeData);
                    break;
                case MSG_SERIES:
                    showSeries(homeData);
                    break;
                case MSG_JOURNALS:
                    showJournals(homeData);
                    break;
                case MSG_COLUMNS:
                    showColumns(homeData);
                    break;
                // End of both load paths: hides the spinner, reveals mainLayout, which
                // assembleLayout left hidden, and sets refreshed so that later refreshes update
                // adapters in place.
                case MSG_DONE:
                    progressDialog.setVisibility(View.GONE);
                    if (mainLayout.getVisibility() == View.GONE) {
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                    refreshed = true;
                    KJLoger.log(logTag, " 刷新成功");
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_first_pager, container, false);
    }

    /**
     * 双列推荐信息
     *
     */
    public final void showRecommendBooks(BookList data) {
        // Lays out the recommend grid in two columns with scaled spacing; data must be non-null
        // because getBookList is called on it directly, and the adapter caps the grid at six
        // books.
        MyGridView myGridView = (MyGridView) recommendLayout
                .findViewById(R.id.mygridviewId);
        myGridView.setNumColumns(2);
        myGridView.setGravity(Gravity.CENTER);
        TextView mMainLayTitle = (TextView) recommendLayout
                .findViewById(R.id.main_lay_titleId);
        mMainLayTitle.setText(R.string.name_recommend_book);
        myGridView.setVerticalSpacing(MyUtil.heightScaleToPx(getActivity(), 50));
        int columnSpacing = MyUtil.widthScaleToPx(getActivity(), 38);
        myGridView.setHorizontalSpacing(columnSpacing);
        int h = MyUtil.heightScaleToPx(getActivity(), 50);
        myGridView.setPadding(sidePadding, topPadding, sidePadding, h);
        myGridView.setFocusable(false);
        recommendLayout.setFocusable(false);
        bookAdapter = new BookAdapter(7, data.getBookList());
        myGridView.setAdapter(bookAdapter);
        View more = recommendLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        // The more link opens the full book list with type 7 and isBook true, the same extras the
        // first category button sends.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    Intent intent = new Intent(getActivity(), ActBookList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);
                    bundle.putBoolean("isBook", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // The next step is queued, not called, so each section is set up in its own message turn.
        handler.sendEmptyMessage(MSG_COLUMNS);
    }

    /**
     * 专栏信息
     *
     */
    public final void showColumns(final BookList data) {
        // Sets up the column list with a transparent, zero-height divider. data is read only for
        // the adapter; the click listeners read homeData at click time, so after a refresh they
        // use the newest list.
        MyListView myListView = (MyListView) columnLayout
                .findViewById(R.id.my_listviewId);
        TextView tv = (TextView) columnLayout
                .findViewById(R.id.main_lay_titleId);
        tv.setText(R.string.name_speceil_column);
        if (getActivity() != null) {
            myListView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), com.google.zxing.R.color.transparent)));
        }
        myListView.setDividerHeight(0);
        myListView.setFocusable(false);
        columnLayout.setFocusable(false);
        if (getActivity() != null) {
            // Without an activity no adapter is built, and setAdapter below receives the previous
            // columnAdapter, which may still be null.
            columnAdapter = new MaterialListAdapter(getActivity(), data.getColumnsList(), true, true, 2);
        }
        myListView.setAdapter(columnAdapter);
        //更多
        columnLayout.findViewById(R.id.main_cha_kan_geng_duoId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both column screens are started with request code 400; onActivityResult redraws
                // the column list when they return result 401.
                if (homeData != null && homeData.getColumnsList() != null) {
                    Intent intent = new Intent(getActivity(), ActMaterialList.class);
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 400);
                }
            }
        });
        //listview条目监听
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (homeData != null && homeData.getColumnsList() != null) {
                    Intent intent = new Intent(getActivity(), ActColumDetail.class);
                    // arg2 is the clicked row position, used as an index into homeData's column
                    // list; the id is sent as a string.
                    intent.putExtra("id", "" + homeData.getColumnsList().get(arg2).getId());
                    startActivityForResult(intent, 400);
                }
            }

        });
        // Series follows columns here, and showSeries then queues journals.
        handler.sendEmptyMessage(MSG_SERIES);
    }

    @Override
    public void initData() {
        super.initData();
        // Listens for cart count changes, network recovery, column status changes and a first-page
        // update action; the receiver is unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_update_cart_count");
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        filter.addAction("broadcast_action_update_column_list_status");
        filter.addAction("broadcast_action_update_first_page");
        receiver = new UpdateReceiver();
        registerBroadCast(receiver, filter);
        receiverRegistered = true;
        // 15dp converted to pixels for the current density, e.g. 45px at density 3.0, and used as
        // header and grid padding.
        sidePadding = DensityUtils.dip2px(getActivity(), 15);
        topPadding = DensityUtils.dip2px(getActivity(), 15);
        bottomPadding = DensityUtils.dip2px(getActivity(), 15);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        changeText("首页");
        initViews(parentView);
        assembleLayout();
        // Shows the cart count kept in AppConstants until a cart broadcast replaces it.
        MyUtil.resetTextStyle(cartCountView, AppConstants.cartCount);
        // Offline at start-up: the spinner stays up and the content stays hidden; a later
        // network-restored broadcast finds homeData null and calls onRefresh to load.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            return;
        }
        // false means the spinner is not reset, and because refreshed is still false the reply
        // runs the full section chain.
        requestHomeData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        // 400 is the request code the column screens are started with; a 401 result from them
        // means column state changed, so the list is redrawn with its current data.
        if (requestCode == 400) {
            if (resultCode == 401) {
                if (columnAdapter != null) {
                    columnAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch tests the action separately; the cart count comes from the "cart" extra,
            // with 0 when it is absent.
            if (intent.getAction().equals("broadcast_action_update_cart_count")) {
                int count = intent.getIntExtra(
                        "cart", 0);
                MyUtil.resetTextStyle(cartCountView, count);
            }
            if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                // Reloads only when nothing has been shown yet (no data or an empty book list), so
                // regaining the network does not refetch a page that is already filled.
                if (homeData == null ||
                        homeData.getBookList() == null ||
                        homeData.getBookList().size() == 0) {
                    onRefresh();
                }
            }

            if (intent.getAction().equals("broadcast_action_update_column_list_status")) {
                KJLoger.log(logTag, "收到更新广播");
                if (columnAdapter != null) {
                    columnAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Redraws the column rows after a login change, without refetching.
        if (columnAdapter != null) {
            columnAdapter.notifyDataSetChanged();
        }
    }

    public final void initViews(View parentView) {
        // The spinner is visible from the start; MSG_DONE or the request error handling changes it
        // later.
        progressDialog.setVisibility(View.VISIBLE);
        // Only pull-to-refresh is enabled; onLoadMore is empty.
        scrollView.setPullRefreshEnable(true);
        scrollView.setPullLoadEnable(false);
        scrollView.setIXScrollViewListener(this);
        // mainLayout holds every section and is attached to the scroll view by assembleLayout.
        mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(p2);
        // Sections are inflated with a null parent, so the banner container gets explicit params:
        // full width, and MyUtil.heightScaleToPx of 280 as its height.
        adContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.adcontainer_item, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyUtil.heightScaleToPx(getActivity(), 280));
        adContainer.setLayoutParams(p);
        //分类
        categoryLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.main_fenlei_lay, null);
        View radioGroup = categoryLayout.findViewById(R.id.radio_GroupId);
        // The category bar and each section header read the paddings set in initData, so initData
        // must run first.
        radioGroup.setPadding(0, topPadding, 0, topPadding);
        ((TextView) categoryLayout.findViewById(R.id.class_jikanId)).setText(R.string.name_papers);
        ((TextView) categoryLayout.findViewById(R.id.class_lawId)).setText(R.string.name_speceil_column);
        //推荐
        recommendLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.main_gridview_lay, null);
        recommendLayout.findViewById(R.id.head_layId).setPadding(sidePadding, bottomPadding, sidePadding, 0);
        //专栏
        columnLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.main_listview_lay, null);
        columnLayout.findViewById(R.id.head_layId).setPadding(sidePadding, bottomPadding, sidePadding, 0);
        //期刊
        journalLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.main_listview_lay, null);
        journalLayout.findViewById(R.id.head_layId).setPadding(sidePadding, bottomPadding, sidePadding, 0);
        //丛书
        seriesLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.main_gridview_lay, null);
        seriesLayout.findViewById(R.id.head_layId).setPadding(sidePadding, bottomPadding, sidePadding, 0);
        // The banner view is made focusable and requests focus; the show methods later clear
        // focusability on each grid and list.
        posterView = (CustomPosterView) adContainer.findViewById(R.id.custom_viewpagerId);
        posterView.setFocusable(true);
        posterView.requestFocus();
    }

    public final void assembleLayout() {
        // Hidden until MSG_DONE so the sections appear together once the chain ends; the order
        // added is banner, categories, recommend, columns, series, then a bottom spacer.
        mainLayout.setVisibility(View.GONE);
        mainLayout.addView(adContainer);
        mainLayout.addView(categoryLayout);
        mainLayout.addView(recommendLayout);
        mainLayout.addView(columnLayout);
        mainLayout.addView(seriesLayout);
        mainLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.bg_20dp_lay, null));
        scrollView.setView(mainLayout);
        scrollView.scrollTo(0, 0);
    }

    /**
     * 绑定广告数据：图片和点击跳转
     *
     */
    public final void showAds(final List<Book> ads, boolean local) {
        // Titles are always three empty strings, whatever the number of ads.
        String[] titles = new String[3];
        titles[0] = "";
        titles[1] = "";
        titles[2] = "";
        if (ads != null) {
            // A local list built on each call; it does not touch the imageUrls field.
            List<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < ads.size(); i++) {
                imageUrls.add(ads.get(i).getImgUrl());
                KJLoger.log(logTag, "ad url = " + ads.get(i).getImgUrl());
            }
            // A null ad list skips the banner entirely, but when local is false the chain below
            // still continues.
            posterView.setData(imageUrls, titles,
                    new BannerListener() {
                        @Override
                        public void onBannerClick(int position) {
                            // position indexes the same ads list the URLs were built from, so
                            // banner order matches ad order.
                            Book ad = ads.get(position);
                            String resId = ad.getResId();
                            int style = ad.getType();
                            Intent intent = new Intent();
                            // The ad type picks the target screen: 5 and 6 open a book detail
                            // list, 7 and 8 a book detail, 13 an author, 4 an info page built from
                            // the ad, and 3 a column.
                            switch (style) {
                                case 5:
                                case 6:
                                    intent.setClass(getActivity(), ActBookDetailList.class);
                                    intent.putExtra("bookId", resId);
                                    intent.putExtra("type", style);
                                    intent.putExtra("title", ad.getTitleCn());
                                    break;
                                case 7:
                                case 8:
                                    intent.setClass(getActivity(), ActBookDetail.class);
                                    intent.putExtra("bookId", resId);
                                    intent.putExtra("type", style);
                                    intent.putExtra("bookName", ad.getTitleCn());
                                    intent.putExtra("preUrl", getPageName());
                                    break;
                                case 13:
                                    intent.setClass(getActivity(), ActAuthorDetail.class);
                                    intent.putExtra("authorId", resId);
                                    break;
                                case 4:
                                    intent.setClass(getActivity(), ActInfoDetail.class);
                                    // Converts the ad into a Material through toMaterial and
                                    // passes both the object and its id.
                                    Material m = toMaterial(ad);
                                    intent.putExtra("model", m);
                                    intent.putExtra("id", m == null ? null : m.getId());
                                    break;
                                case 3://专栏
                                    intent.setClass(getActivity(), ActColumDetail.class);
                                    intent.putExtra("id", resId);
                                    break;
                                default:
                                    break;
                            }
                            // Any exception from startActivity is swallowed, including for an
                            // unlisted type, whose intent names no class.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    }, true, 5, local);
        }

        // local is true on the refresh path, which updates the adapters itself and sends MSG_DONE,
        // so the chain must not restart.
        if (local) {
            return;
        }
        // First step of the chain. obj carries local, which is always false here and is not read
        // by the handler.
        Message msg = Message.obtain();
        msg.what = MSG_BIND_CATEGORIES;
        msg.obj = local;
        handler.sendMessage(msg);
    }

    public void requestHomeData(final boolean needRefresh) {
        // Each call replaces http, so a request still in flight loses its reference here.
        http = new BaseHttp();
        // Refresh path: clears the gathered URLs and shows the loading state; the first load keeps
        // the spinner that initViews already showed.
        if (needRefresh) {
            System.gc();
            imageUrls.clear();
            if (progressDialog.getVisibility() == View.GONE) {
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressDialog.showLoading();
        }
        // The HttpCallBack below handles the GET_ALL_INFO reply; both callbacks stop the
        // pull-refresh and load-more indicators first.
        http.j(ApiUrls.GET_ALL_INFO
                , new HttpCallBack() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        KJLoger.log(logTag, "请求失败：errNo = " + errorNo + "--strMsg = " + strMsg);
                        scrollView.stopRefresh();
                        scrollView.stopLoadMore();
                        // With data already on screen a failure only hides the spinner; with no
                        // data the spinner shows its error state.
                        if (homeData != null) {
                            progressDialog.setVisibility(View.GONE);
                        } else {
                            progressDialog.showRequestError();
                        }

                        if (http != null) {
                            http.f();
                            http = null;
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // 解析出所有的数据
                        KJLoger.log(logTag, " getAllInfo t= "
                                + t);
                        scrollView.stopRefresh();
                        scrollView.stopLoadMore();
                        AllInfoResponse response = null;
                        // A malformed body shows the error state and returns before http is
                        // cleared.
                        try {
                            response = new Gson().fromJson(t,
                                    AllInfoResponse.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            progressDialog.showRequestError();
                            return;
                        }
                        // Gson returns null for an empty body; that case ends here with no state
                        // change.
                        if (response == null) {
                            return;
                        }
                        // 100 is the success state; any other state shows the request error.
                        if (response.getState() == 100) {
                            // Both must hold for the in-place update: a refresh requested before
                            // the first chain finishes takes the else branch and rebuilds every
                            // section.
                            if (needRefresh && refreshed) {
                                homeData = null;
                                homeData = response.getData();
                                // true makes showAds update only the banner and not start the
                                // chain.
                                showAds(homeData.getAdList(), true);
                                //推荐显示
                                if (homeData != null) {
                                    if (homeData.getBookList() != null) {
                                        // Each list updates its existing adapter, or gets a new
                                        // adapter if none exists yet; a list missing from the
                                        // reply leaves its adapter untouched.
                                        if (bookAdapter == null) {
                                            bookAdapter = new BookAdapter(7, homeData.getBookList());
                                        } else {
                                            bookAdapter.updateItems(homeData.getBookList());
                                        }
                                    }
                                    //专栏显示
                                    if (homeData.getColumnsList() != null) {
                                        if (columnAdapter == null) {
                                            columnAdapter = new MaterialListAdapter(getActivity(), homeData.getColumnsList(), true, true, 2);
                                        } else {
                                            columnAdapter.setMaterials(homeData.getColumnsList());
                                        }
                                    }
                                    //期刊显示
                                    if (homeData.getJournalList() != null) {
                                        if (journalAdapter == null) {
                                            journalAdapter = new BookAdapter(5, homeData.getJournalList());
                                        } else {
                                            journalAdapter.updateItems(homeData.getJournalList());
                                        }
                                    }
                                    //丛书显示
                                    if (homeData.getSeriesList() != null) {
                                        if (seriesAdapter == null) {
                                            seriesAdapter = new BookAdapter(6, homeData.getSeriesList());
                                        } else {
                                            seriesAdapter.updateItems(homeData.getSeriesList());
                                        }
                                    }
                                }
                                //最后发送刷新完成信息
                                handler.sendEmptyMessage(MSG_DONE);
                            } else {
                                // Full path: stores the data and lets showAds start the message
                                // chain that builds every section.
                                homeData = response.getData();
                                showAds(homeData.getAdList(), false);
                            }
                            // Runs on both branches once homeData is set.
                            collectImageUrlsFromData(homeData);
                        } else {
                            progressDialog.showRequestError();
                        }
                        if (http != null) {
                            http.f();
                            http = null;
                        }
                    }
                });
    }

    public final Material toMaterial(Book ad) {
        // Copies the ad's fields into a new Material marked type 4; the id is the string form of
        // resId, so a null resId becomes "null", and the title comes from getName rather than
        // getTitleCn.
        Material material = new Material();
        material.setId("" + ad.getResId());
        material.setBrief(ad.getBrief());
        material.setImgUrl(ad.getImgUrl());
        material.setType(4);
        material.setPrice(ad.getPrice());
        material.setHtml(ad.getHtml());
        material.setTitleCn(ad.getName());
        material.setTagList(ad.getTagList());
        KJLoger.log(logTag, "material = " + material.toString());
        return material;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.search_mainId:
                startActivity(new Intent(getActivity(), ActSearch.class));
                break;
            case R.id.scan_imgId:
                // Permissions are requested only on API 23 and above, with request code 424; below
                // that the scan click does nothing further here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MyUtil.requestFragmentPermissions(FirstPagerFragment2.this, 424);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

        // Offline: stops the pull indicator and shows a notice dialog without sending a request.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            scrollView.stopRefresh();
            if (!MyUtil.isNetworkConnected(getActivity())) {
                note(getActivity(), "提示", "网络异常", "确定");
            }
            return;
        }
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            noInternetLayout.setVisibility(View.GONE);
        }
        // true selects the refresh handling in requestHomeData.
        requestHomeData(true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 111 is handled. Android reports a granted permission as 0; when
        // MyUtil.allZero returns false for the results, a dialog with the hint for 424 is shown.
        if (requestCode == 111) {
            if (!MyUtil.allZero(grantResults)) {
                String hint = MyUtil.getPermissionHint(424);
                MyUtil.showPermissionDialog(getActivity(), hint);
            }
        }
    }

    public final void bindCategoryClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button opens a list screen: the first shows recommended books (type 7), the
                // second books of type 117 without a data check, and the last two column lists of
                // types 4 and 3, started with request code 400.
                switch (v.getId()) {
                    case R.id.rb_shouyeId:
                        if (homeData != null && homeData.getBookList() != null) {
                            Intent intent = new Intent(getActivity(), ActBookList.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 7);
                            bundle.putBoolean("isBook", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        break;

                    case R.id.rb_anliId:
                        Intent intent = new Intent(getActivity(), ActBookList.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 117);
                        bundle.putBoolean("isBook", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;

                    case R.id.rb_fmId:
                        if (homeData != null && homeData.getColumnsList() != null) {
                            intent = new Intent(getActivity(), ActMaterialList.class);
                            intent.putExtra("type", 4);
                            startActivityForResult(intent, 400);
                        }
                        break;

                    case R.id.rb_yigouId:
                        if (homeData != null && homeData.getColumnsList() != null) {
                            intent = new Intent(getActivity(), ActMaterialList.class);
                            intent.putExtra("type", 3);
                            startActivityForResult(intent, 400);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 丛书信息加载
     *
     */
    public final void showSeries(final BookList data) {
        // 丛书标题
        TextView titleView = (TextView) seriesLayout
                .findViewById(R.id.main_lay_titleId);
        // Series grid: three columns, vertical spacing equal to topPadding, and at most six items
        // because of the adapter cap.
        titleView.setText(R.string.name_series);
        MyGridView myGridView = (MyGridView) seriesLayout
                .findViewById(R.id.mygridviewId);
        myGridView.setNumColumns(3);
        myGridView.setVerticalSpacing(topPadding);
        int columnSpacing = MyUtil.widthScaleToPx(getActivity(), 40);
        myGridView.setHorizontalSpacing(columnSpacing);
        int h = MyUtil.heightScaleToPx(getActivity(), 30);
        myGridView.setPadding(sidePadding, topPadding, sidePadding, h);
        seriesAdapter = new BookAdapter(6, data.getSeriesList());
        myGridView.setFocusable(false);
        seriesLayout.setFocusable(false);
        myGridView.setAdapter(seriesAdapter);
        View more = seriesLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is the BookList captured when the section was built, not the current
                // homeData.
                if (data.getSeriesList() != null) {
                    Intent intent = new Intent(getActivity(), ActBookList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 6);
                    bundle.putBoolean("isBook", false);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });
        // Resets the scroll position to the top after the grid is filled.
        scrollView.scrollTo(0, 0);
        handler.sendEmptyMessage(MSG_JOURNALS);
    }


    /**
     * Draws recommend (7), journal (5) and series (6) books; the list type picks the row layout,
     * cover size, image field, shown text and the screen opened on click.
     */
    public class BookAdapter extends BaseAdapter {
        public List<Book> items;
        public final int viewTypeBook = 0;//书目
        public final int viewTypeJournal = 1;//期刊
        public final int viewTypeSeries = 2;//丛书
        public int listType;

        /**
         * @param listType 列表类型（7 推荐、5 期刊、6 丛书）
         * @param items    数据
         */
        public BookAdapter(int listType, List<Book> items) {
            this.listType = listType;
            this.items = items;
        }

        /**
         * Swaps the list reference and redraws; the refresh path uses it to show new data without
         * rebuilding the section.
         */
        public void updateItems(List<Book> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Caps the visible rows: recommend (7) and series (6) show at most 6, and journals (5) at
         * most 3. Seven books in the recommend list show as 6, and two journals show as 2. A null
         * items list counts as empty.
         */
        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            if (this.listType == 7 || listType == 6) {
                return items.size() <= 6 ? items.size() : 6;
            } else if (listType == 5) {
                return items.size() <= 3 ? items.size() : 3;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps list type to view type, so all rows of one adapter share a type: 5 journal, 6
         * series, anything else book.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            if (listType == 5) {
                type = viewTypeJournal;
            } else if (listType == 6) {
                type = viewTypeSeries;
            } else {
                type = viewTypeBook;
            }
            return type;
        }

        /**
         * Three view types mean a recycled row is passed back only to getView calls of its own
         * type, so a holder built for one layout is never reused for another.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the tagged ViewHolder when a row is recycled; otherwise inflates the layout
            // for the type and fills the holder. Only the journal and series branches set
            // authorView; the book holder leaves it null.
            int type = getItemViewType(position);
            ViewHolder holder = null;
            switch (type) {
                case viewTypeBook:
                    if (convertView != null) {
                        holder = (ViewHolder) convertView.getTag();
                    } else {
                        holder = new ViewHolder();
                        convertView = getActivity().getLayoutInflater()
                                .inflate(R.layout.first_pager_book_adapter_item,
                                        parent,
                                        false);
                        fillHolder(holder, convertView);
                        convertView.setTag(holder);
                    }
                    break;

                case viewTypeJournal:
                    if (convertView != null) {
                        holder = (ViewHolder) convertView.getTag();
                    } else {
                        holder = new ViewHolder();
                        // Journal rows use first_pager_series_adapter_item and series rows use
                        // first_pager_jikan_adapter_item, both inflated without a parent.
                        convertView = getActivity().getLayoutInflater()
                                .inflate(R.layout.first_pager_series_adapter_item,
                                        null);
                        TextView authorsView = (TextView) convertView.findViewById(R.id.main_adapter_main_authorId);
                        holder.authorView = authorsView;
                        fillHolder(holder, convertView);
                        convertView.setTag(holder);
                    }
                    break;

                case viewTypeSeries:
                    if (convertView != null) {
                        holder = (ViewHolder) convertView.getTag();
                    } else {
                        holder = new ViewHolder();
                        convertView = getActivity().getLayoutInflater()
                                .inflate(R.layout.first_pager_jikan_adapter_item,
                                        null);
                        TextView authorsView = (TextView) convertView.findViewById(R.id.main_adapter_main_authorId);
                        holder.authorView = authorsView;
                        fillHolder(holder, convertView);
                        convertView.setTag(holder);
                    }
                    break;
                default:
                    break;
            }
            // A null book returns the row as it is, with no text, image or click bound.
            final Book book = items.get(position);
            if (book == null) {
                return convertView;
            }
            // Cover size in MyUtil's scaled units: 135 by 180 for recommend, 180 by 240 for
            // journals and series.
            if (listType == 7) {
                holder.coverView.getLayoutParams().width = MyUtil.widthScaleToPx(getActivity(), 135);
                holder.coverView.getLayoutParams().height = MyUtil.heightScaleToPx(getActivity(), 180);
            } else {
                holder.coverView.getLayoutParams().width = MyUtil.widthScaleToPx(getActivity(), 180);
                holder.coverView.getLayoutParams().height = MyUtil.heightScaleToPx(getActivity(), 240);
            }
            // 标题加粗（丛书除外）
            if (holder.titleView != null) {
                // Every type but series is set bold; series rows never pick up bold because their
                // view type is recycled only among series rows.
                if (listType != 6) {
                    holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.titleView.setText("" + book.getTitleCn());
            }
            // Journals show the brief in the content view; recommend rows reuse that view for the
            // author line below.
            if (listType == 5) {
                holder.contentView.setText("" + book.getBrief());
            }
            if (listType == 5 || listType == 7) {
                List<Author> authors = book.getAuthorList();
                // Author text needs a non-null first author with a non-null Chinese name. Journals
                // put it in authorView as "主编 name"; recommend rows have no authorView, so they
                // only get the shortened name plus " 著" in contentView.
                if (authors != null && authors.size() > 0 && authors.get(0) != null && authors.get(0).getNameCn() != null) {
                    if (holder.authorView != null) {
                        holder.authorView.setText("主编 " + authors.get(0).getNameCn());
                    }
                    if (listType == 7) {
                        // Author space is half the screen minus 113dp: on a 1080px screen at
                        // density 3.0 that is 540 - 339 = 201px.
                        int maxWidth = DensityUtils.getScreenW(getActivity()) / 2 - DensityUtils.dip2px(getActivity(), 113);
                        String text = authors.get(0).getNameCn();
                        if (text != null) {
                            String name = MyUtil.formatParentheses(text);
                            String newVal = ellipsizeText(holder.contentView, name, maxWidth);
                            holder.contentView.setText(newVal + " 著");
                        }
                    }
                }
            }
            // Journals and series load getCoverImg, others getImgUrl, the same rule
            // collectImageUrls uses.
            String imgUrl = null;
            if (listType == 6 || listType == 5) {
                imgUrl = book.getCoverImg();
            } else {
                imgUrl = book.getImgUrl();
            }
            // Glide loads the cover as a bitmap with MyUtil's option set 7.
            com.bumptech.glide.Glide
                    .with(getActivity())
                    .asBitmap()
                    .load(imgUrl)
                    .apply(
                            MyUtil.getImageOptions(7))
                    .into(holder.coverView);
            // The journal issue count is written only when total is non-zero and the layout has
            // the status view.
            if (listType == 5) {
                if (book.getTotal() != 0) {
                    if (holder.extraView != null) {
                        holder.extraView.setText("共" + book.getTotal() + "辑");
                    }
                }
            }
            // A new listener on each bind captures this row's book, so a recycled view opens the
            // book it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listType == 5 || listType == 6) {
                        Intent intent = new Intent(getActivity(), ActBookDetailList.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("type", listType);
                        intent.putExtra("title", book.getTitleCn());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ActBookDetail.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("type", listType);
                        intent.putExtra("bookName", book.getTitleCn());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Looks up the views the three layouts may share; an id missing from a layout leaves that
         * field null.
         */
        public final void fillHolder(ViewHolder holder, View v) {
            TextView titleView = (TextView) v.findViewById(R.id.main_adapter_titleviewId);
            holder.titleView = titleView;
            TextView contentView = (TextView) v.findViewById(R.id.main_adapter_contentId);
            holder.contentView = contentView;
            TextView extraView = (TextView) v.findViewById(R.id.tv_named_statusId);
            holder.extraView = extraView;
            RoundImageView imageView = (RoundImageView) v.findViewById(R.id.main_adapter_imagId);
            holder.coverView = imageView;
        }

        /**
         * Shortens a name so that it plus " 著" fits maxWidth, measured one character at a time
         * with the TextView's own paint.
         */
        public final String ellipsizeText(TextView textView, final String text, int maxWidth) {
            Paint paint = textView.getPaint();  //然后通过paint对象的measureText()方法就可以来获取字符串的真实长度了
            // 先计入结尾 " 著" 的宽度
            float width = paint.measureText(" 著");
            char[] texts = text.toCharArray();
            int validCount = 0;
            for (int i = 0; i < texts.length; i++) {
                width += paint.measureText(texts[i] + "");
                if (width > maxWidth) {
                    // Keeps the characters before index i - 1, one fewer than fit. Example with "
                    // 著" at 20px, 10px characters and maxWidth 60: widths run 30, 40, 50, 60, then
                    // 70 at i = 4, so validCount is 3 and the result is the first three characters
                    // plus "...".
                    validCount = i - 1;
                    break;
                }
            }
            // No overflow, or overflow at i = 0 or 1 (validCount 0 or -1), returns the text
            // unchanged.
            if (validCount != 0) {
                if (validCount < text.length() && validCount > 0) {
                    String valid = text.substring(0, validCount);
                    String newVal = valid + "...";
                    return newVal;
                }
            }
            return text;
        }
    }

    /**
     * Per-row view cache stored as the row's tag; authorView is set only for journal and series
     * rows.
     */
    public class ViewHolder {

        public TextView authorView;

        public RoundImageView coverView;

        public TextView titleView;

        public TextView contentView;

        public TextView extraView;
    }

    /**
     * 期刊信息加载
     */
    public final void showJournals(final BookList data) {
        TextView titleView = (TextView) journalLayout.findViewById(R.id.main_lay_titleId);// 期刊标题
        titleView.setText(R.string.name_collect_papers);
        MyListView myListView = (MyListView) journalLayout.findViewById(R.id.my_listviewId);// 期刊条目
        // Journal list: the adapter caps it at three rows, with 6 scaled units of vertical padding
        // around it.
        journalAdapter = new BookAdapter(5, data.getJournalList());
        myListView.setPadding(sidePadding, MyUtil.heightScaleToPx(getActivity(), 6), sidePadding, MyUtil.heightScaleToPx(getActivity(), 6));
        myListView.setAdapter(journalAdapter);
        myListView.setFocusable(false);
        journalLayout.setFocusable(false);
        journalLayout.findViewById(R.id.main_cha_kan_geng_duoId)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (data != null) {
                                    Intent intent = new Intent(getActivity(), ActBookList.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 5);
                                    bundle.putBoolean("isBook", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
        // Last chain step; MSG_DONE reveals the assembled page.
        handler.sendEmptyMessage(MSG_DONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver from initData through the activity, then calls f() on any
        // request still held and drops it.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
        }
        if (http != null) {
            http.f();
            http = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KJLoger.log(logTag, "onDetach");
        // Banner memory is cleared on detach, which follows onDestroyView in the fragment
        // lifecycle.
        if (posterView != null) {
            posterView.clearMemory();
        }
    }

    /**
     * 收集指定列表中的图片地址到 imageUrls
     */
    public final void collectImageUrls(List<Book> books, int type) {
        // A null list is skipped; within a list, null or empty URLs are skipped and duplicates are
        // kept out with contains, a linear scan per URL.
        if (books == null) return;
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            String url = null;
            if (type == 6 || type == 5) {
                url = book.getCoverImg();
            } else {
                url = book.getImgUrl();
            }
            if (url == null || url.isEmpty()) continue;
            if (!imageUrls.contains(url)) {
                imageUrls.add(url);
                KJLoger.log(logTag, "添加url: " + url);
            }
        }
    }

    /**
     * 从指定的数据中填充 imageUrls
     */
    public final void collectImageUrlsFromData(BookList data) {
        if (data == null) return;
        // Order: recommend books, ads, journals, series, then column author images; a URL keeps
        // the position of its first occurrence.
        List<Book> ads = data.getAdList();
        List<Book> books = data.getBookList();
        List<Book> journals = data.getJournalList();
        List<Book> series = data.getSeriesList();
        List<Material> columns = data.getColumnsList();
        collectImageUrls(books, 7);
        collectImageUrls(ads, 7);
        collectImageUrls(journals, 5);
        collectImageUrls(series, 6);
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Material mat = columns.get(i);
                List<Author> authors = mat.getAuthorList();
                // Column image: the first author's imagePath, or the column's own imgUrl when that
                // is null; with no authors or a null first author the URL stays empty and is
                // skipped.
                String url = "";
                if (authors != null && authors.size() > 0) {
                    Author author = authors.get(0);
                    if (author != null) {
                        if (author.getImagePath() != null) {
                            url = author.getImagePath();
                        } else {
                            url = mat.getImgUrl();
                        }
                    }
                }
                if (url == null || url.isEmpty()) continue;
                if (!imageUrls.contains(url)) imageUrls.add(url);
            }
        }
    }

    /**
     * 总导航按钮
     */
    public final void bindCategoryButtons() {
        // Binds the four category buttons, then queues the recommend step.
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_shouyeId));
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_anliId));
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_fmId));
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_yigouId));
        handler.sendEmptyMessage(MSG_RECOMMEND);
    }
}
