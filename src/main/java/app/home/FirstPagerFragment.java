/*
 * Builds a scrolling home page from one combined network response, and adds a voice search that
 * opens the search screen. loadData fetches the payload into homeData. On a first load the handler
 * renders one section per message, and each renderer posts the next message in a fixed chain until
 * MSG_REFRESH_DONE reveals the content layout and sets hasLoaded. A later pull-to-refresh only
 * rebuilds the top banner. Voice input collects partial recognizer results in resultMap and, on
 * the last one, posts MSG_SEARCH. Many click handlers share lastClickTime through isClickAllowed,
 * and HomeReceiver reacts to app broadcasts.
 */
package app.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import adapters.ArticleAdapter;
import adapters.BookListAdapter3;
import adapters.MaterialListAdapter;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.ui.dialog.VoiceSearchDialog;
import event.ClickEvent;
import app.util2.ImageLoader;
import app.util2.ResultParser;
import callback.HttpCallback;
import listener.ScrollListener;
import app.ui.render.ItemRenderer;
import app.ui.render.ViewHolderFactory;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActBookList;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.ActRecentlyReadList;
import zenmemex.phonelawyer.activitys.ActSearch;
import zenmemex.phonelawyer.activitys.ActSeriesList;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.AllInfoResponse;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookList;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.MoreList;
import zenmemex.phonelawyer.customviews.CustomPosterView;
import zenmemex.phonelawyer.customviews.MyGridView;
import zenmemex.phonelawyer.customviews.MyListView;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XScrollView;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 这个页面没有在使用
 */
@Deprecated
public class FirstPagerFragment extends BaseFragment2 implements XScrollView.IXScrollViewListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Tag for the KJLoger calls in this class.
     */
    private String logTag = "---FgtSecondPager---";
    /**
     * Host activity, captured in initData. initLayouts, the adapters and the intents read it, so
     * it is null until initData has run.
     */
    private Activity activity;
    /**
     * Section containers inflated in initLayouts with no parent. The ones setupContentLayout adds
     * appear on screen in the order it adds them.
     */
    private LinearLayout bannerLayout, categoryLayout, recommendLayout, newBookLayout, adLayout, articleLayout, topicLayout, readingLayout, seriesLayout
            , moreLayout, recentLayout;
    /**
     * Vertical container built in code and handed to the scroll view. It stays GONE until the
     * handler processes MSG_REFRESH_DONE.
     */
    private LinearLayout contentLayout;
    @BindView(id = R.id.head_title_parentLayId, click = false)
    private View titleParentView;
    @BindView(id = R.id.search_mainId, click = true)
    private View searchView;
    @BindView(id = R.id.scan_imgId, click = true)
    private ImageView scanImage;
    @BindView(id = R.id.head_title_view_shop_cart_countId, click = true)
    private TextView cartCountView;
    @BindView(id = R.id.fgt_first_pager_xscrollviewId, click = false)
    private XScrollView scrollView;
    @BindView(id = R.id.fgt_first_pager_progressDialogId, click = false)
    private MyProgressDialog progressDialog;
    @BindView(id = R.id.no_intenet_layId, click = false)
    private LinearLayout noNetworkLayout;
    @BindView(id = R.id.floating_back_ImgId, click = true)
    private ImageView backImage;
    /**
     * Registered in initData and unregistered in onDestroyView when receiverRegistered is true.
     */
    private HomeReceiver homeReceiver;
    private CustomPosterView posterView;
    /**
     * Top banner, looked up lazily on the first initTopBanner call. onPause and onResume pause and
     * restart it whenever it exists.
     */
    private MZBannerView bannerView;
    /**
     * Set only by MSG_REFRESH_DONE. loadData uses it to choose between a full section rebuild and
     * a banner-only refresh, so a refresh before any completed load still runs the whole chain.
     */
    private boolean hasLoaded = false;
    /**
     * Most recent successful payload, read by the handler's renderers. A failed request keeps the
     * previous value, which lets onFailure hide the progress view instead of showing the error
     * state.
     */
    private BookList homeData;
    /**
     * Adapters for the recommend, new-book and series grids. newBookAdapter is created once and
     * later refilled through updateBooks, so the new-book grid keeps the same adapter across
     * renders.
     */
    private BookAdapter recommendAdapter, gridAdapter, newBookAdapter, seriesAdapter;
    private ArticleAdapter articleAdapter;
    private MaterialListAdapter sideListAdapter;
    /**
     * articles backs the article list and its item clicks. newBooks holds the full new-book list
     * that rotateNewBooks pages through; it is set only when that list is longer than
     * newBookCount.
     */
    private List<Book> articles, newBooks;
    private GridView newBookGrid, recentGrid;

    /**
     * Created on the first showSpeechDialog call. The recognizer callbacks and the MSG_SEARCH case
     * call it, so they rely on that call having happened.
     */
    private VoiceSearchDialog speechDialog;
    /**
     * Set by the recently-read broadcast and consumed in onResume, which calls refreshRecentList
     * once and then clears the flag.
     */
    private boolean needRefreshRecent;
    /**
     * Set by showSpeechDialog from Build.MODEL and read only by onVolumeChanged to choose a volume
     * scale.
     */
    private boolean isVivo;


    // 语音听写对象
    private SpeechRecognizer recognizer;


    /**
     * A new client is made on each loadData call. Both request callbacks and onDestroyView call
     * f() on it and then null the field, so a later check finds it null.
     */
    private KJHttp http;

    /**
     * Message codes for the handler's render chain. Each renderer posts the next code, so on a
     * first load they run as 1, 2, 4, 5, 6, 7, 8, 9, 10. Code 3 does no work, and code 11 carries
     * a voice search term.
     */
    public static final int MSG_INIT_TABS = 1;
    public static final int MSG_SHOW_RECOMMEND = 2;
    public static final int MSG_RESERVED = 3;
    public static final int MSG_SHOW_NEW_BOOK = 4;
    public static final int MSG_SHOW_BANNER = 5;
    public static final int MSG_SHOW_ARTICLES = 6;
    public static final int MSG_SHOW_COLUMN = 7;
    public static final int MSG_SHOW_SERIES = 8;
    public static final int MSG_SHOW_MORE = 9;
    public static final int MSG_REFRESH_DONE = 10;
    public static final int MSG_SEARCH = 11;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the render steps run there one message at a time. Posting each step as its own message lets
     * other queued work run between sections.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The rendering cases read homeData. loadData stores it before it posts MSG_INIT_TABS,
            // the first message of the chain.
            switch (msg.what) {
                case MSG_INIT_TABS:
                    bindTabs();

                    break;
                case MSG_SHOW_RECOMMEND:
                    renderRecommend(homeData);

                    break;
                case MSG_RESERVED:
                    break;
                // homeData.getNewBook() may be null. renderNewBooks then leaves the grid as it is
                // but still posts MSG_SHOW_BANNER, so the chain continues.
                case MSG_SHOW_NEW_BOOK:
                    renderNewBooks(homeData.getNewBook());

                    break;
                case MSG_SHOW_BANNER:
                    applyAdBanners(homeData.getBanner());


                    break;

                case MSG_SHOW_ARTICLES:
                    renderArticles(homeData);

                    break;

                case MSG_SHOW_COLUMN:
                    showColumn(homeData);

                    break;
                case MSG_SHOW_SERIES:
                    renderSeries(homeData);

                    break;
                case MSG_SHOW_MORE:
                    renderMoreLists(homeData);
                    break;
                // End point of both the full chain and a banner-only refresh. It hides the
                // progress view, reveals contentLayout on the first completion, and marks the page
                // loaded so later refreshes take the short path.
                case MSG_REFRESH_DONE:
                    progressDialog.setVisibility(View.GONE);
                    if (contentLayout.getVisibility() == View.GONE) {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                    hasLoaded = true;
                    KJLoger.log(logTag, " 刷新成功");

                    break;
                // Voice search term posted by finishRecognition. An empty word returns early and
                // leaves the dialog and the speech state untouched.
                case MSG_SEARCH:
                    String word = (String) msg.obj;
                    if (TextUtils.isEmpty(word)) {
                        return;
                    }
                    KJLoger.log(logTag, "进行搜索：" + word);
                    // finishRecognition has already dismissed the dialog before posting.
                    // resetSpeechState then clears resultMap so the next voice session starts with
                    // no text.
                    speechDialog.dismiss();
                    startSearch(word, true);
                    resetSpeechState();
                    break;
            }

        }
    };

    /**
     * Last renderer. It rebuilds the dynamic groups, scrolls back to the top so the page opens at
     * the banner, and sends MSG_REFRESH_DONE.
     */
    private void renderMoreLists(BookList homeData) {
        renderMoreItems(homeData);
        scrollView.scrollTo(0, 0);
        handler.sendEmptyMessage(MSG_REFRESH_DONE);
    }

    /**
     * isFirst is sent as the fromFirstSearch extra; the handler passes true for voice search.
     */
    private void startSearch(String word, boolean isFirst) {
        Intent intent = new Intent(getActivity(), ActSearch.class);
        intent.putExtra("word" , word);
        intent.putExtra("fromFirstSearch" , isFirst);
        startActivity(intent);
    }

    /**
     * Starts at construction time, so isClickAllowed rejects taps made within 500 ms of the
     * fragment being created.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Fills the middle banner. A null or empty list returns early and leaves the banner with
     * whatever pages it had before.
     */
    private void initAdBanner(final List<Book> adList) {
        if(adList == null){
            return;
        }
        if(adList.size() == 0){
            return;
        }
        // This local variable hides the bannerView field, so onPause and onResume pause and
        // restart only the top banner, never this one.
        MZBannerView bannerView = (MZBannerView) adLayout.findViewById(R.id.vp_company);
        bannerView.setIndicatorVisible(false);
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {

            @Override
            public void onPageClick(View v, int position) {
                // The listener captures adList. A position outside that list is ignored instead of
                // throwing.
                if (position >= adList.size()) {
                    return;
                }

                SaEventTracker.trackViewClick(v, position);


                // The second argument is the position label that openBookDetail passes to the
                // tracker.
                openBookDetail(adList.get(position), "中部");
            }
        });

        bannerView.setPages(adList, new ViewHolderFactory<RoundBannerItemHolder>() {
            @Override
            public RoundBannerItemHolder createHolder() {
                return new RoundBannerItemHolder();
            }
        });

    }

    /**
     * Routes a banner item to a detail screen by its type. The debounce runs before the null
     * check, so even a null resource uses up the 500 ms window. Types 5 and 6 both open the detail
     * list and types 7 and 8 the book detail. Any unlisted type leaves the intent without a
     * target.
     */
    private void openBookDetail(Book resource, String category) {
        if (!isClickAllowed()) {
            return;
        }
        if (resource == null) {
            return;
        }
        SaEventTracker.trackBannerClick(resource , category);
        String id = resource.getResId();
        int type = resource.getType();
        KJLoger.log(logTag, "type = " + type);

        Intent intent = new Intent();
        switch (type) {
            case 3:
                intent.setClass(activity, ActColumDetail.class);
                intent.putExtra("id", id);
                break;
            case 4:
                intent.setClass(activity, ActInfoDetail.class);
                // Type 4 sends a Material converted by bookToMaterial as the model extra,
                // alongside the id and the page-source flags.
                Material material = bookToMaterial(resource);
                intent.putExtra("model", material);
                intent.putExtra("id", resource.getResId());
                intent.putExtra("preUrl", getPageName());
                intent.putExtra("preUrlType", "首页");
                intent.putExtra("isHPProduct", true);
                intent.putExtra("isHPTrans", true);
                break;
            case 5:
                intent.setClass(activity, ActBookDetailList.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", type);
                intent.putExtra("title", resource.getTitleCn());

                break;
            case 6:
                intent.setClass(activity, ActBookDetailList.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", type);
                intent.putExtra("title", resource.getTitleCn());
                break;

            case 13:
                intent.setClass(activity, ActAuthorDetail.class);
                intent.putExtra("authorId", id);
                break;
            case 7:
            case 8:
                intent.setClass(activity, ActBookDetail.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", type);
                intent.putExtra("bookName", resource.getTitleCn());
                intent.putExtra("preUrl", getPageName());
                intent.putExtra("isHPProduct", true);
                intent.putExtra("isHPTrans", true);
                intent.putExtra("isBannerProduct", true);
                break;

            default:
                break;
        }

        // Any exception from startActivity is caught and dropped, including the one an intent
        // without a target causes, so such a tap does nothing.
        try {
            startActivity(intent);
        } catch (Exception ex) {

        }
    }

    /**
     * First link of the render chain. It attaches the shared tab handler to the four category
     * tabs, then posts the recommend step.
     */
    private void bindTabs() {
        View tabHome = categoryLayout.findViewById(R.id.rb_shouyeId);
        bindTabClick(tabHome);
        View tabCase = categoryLayout.findViewById(R.id.rb_anliId);
        bindTabClick(tabCase);
        View tabNewspaper = categoryLayout.findViewById(R.id.rb_fmId);
        bindTabClick(tabNewspaper);
        View tabPrint = categoryLayout.findViewById(R.id.rb_yigouId);
        bindTabClick(tabPrint);

        handler.sendEmptyMessage(MSG_SHOW_RECOMMEND);
    }

    /**
     * Only logs. The scan button's permission request is made through
     * MainActivity.requestPermission.
     */
    @Override
    public void onPermissionsGranted(int code, @NonNull List<String> perms) {
        KJLoger.log(logTag, "--onPermissionsGranted--");
    }


    /**
     * Used for both the first load and refreshes, and a null list returns early with the current
     * pages kept. The view is looked up and configured only on the first call (5000 ms page delay,
     * indicator images). Every call replaces the click listener and the pages and restarts
     * autoplay.
     */
    private void initTopBanner(final List<Book> bannerList) {
        if (bannerList == null) {
            return;
        }

        if (bannerView == null) {
            bannerView = (MZBannerView) bannerLayout.findViewById(R.id.mzbanner_id);
            bannerView.setFocusable(true);
            bannerView.requestFocus();
            bannerView.setDelayedTime(5000);
            bannerView.setIndicatorVisible(true);

            bannerView.setIndicatorRes(R.mipmap.ic_home_advert_page_active,
                    R.mipmap.ic_home_advert_page_normal);
        }
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {

            @Override
            public void onPageClick(View v, int position) {
                // The position is checked against the list captured by this listener, which is the
                // one from the latest call.
                if (position >= bannerList.size()) {
                    return;
                }
                SaEventTracker.trackViewClick(v , position);
                openBookDetail(bannerList.get(position) , "顶部");
            }
        });
        bannerView.setPages(bannerList, new ViewHolderFactory<BannerItemHolder>() {
            @Override
            public BannerItemHolder createHolder() {
                return new BannerItemHolder();
            }
        });
        bannerView.start();
    }

    /**
     * Reads activity and the three padding fields, all assigned in initData, so initData has to
     * run first; until it does, the paddings are 0.
     */
    private void initLayouts(View rootView) {
        // The progress view stays visible until MSG_REFRESH_DONE hides it or a request error
        // switches it to its error state.
        progressDialog.setVisibility(View.VISIBLE);
        // Pull-to-refresh is on and load-more is off, which is why onLoadMore is empty.
        scrollView.setPullRefreshEnable(true);
        scrollView.setPullLoadEnable(false);
        scrollView.setIXScrollViewListener(this);
        contentLayout = new LinearLayout(activity);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);

        // Inflated with a null root, so the layout attributes of the XML root are not applied; the
        // banner gets explicit params below.
        bannerLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .adcontainer_item, null);

        // The banner height is scaled as 280 units out of a 750-unit width. If DensityUtils.getScreenW
        // returns 1080, the height is 1080 / 750 × 280 ≈ 403 px.
        float density = DensityUtils.getScreenW(getActivity()) / 750f;
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, (int) (density * 280f));
        bannerLayout.setLayoutParams(bannerParams);


        categoryLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .main_fenlei_lay, null);
        View radioGroup = categoryLayout.findViewById(R.id.radio_GroupId);
        radioGroup.setPadding(0, verticalPadding, 0, verticalPadding);

        TextView leftText = (TextView) categoryLayout.findViewById(R.id.class_jikanId);
        leftText.setText(R.string.name_papers);
        TextView rightText = (TextView) categoryLayout.findViewById(R.id.class_lawId);
        MyUtil.setTextRes(rightText, R.string.name_speceil_column);

        recommendLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .main_gridview_lay, null);
        View headView = recommendLayout.findViewById(R.id
                .head_layId);
        headView.setPadding(sidePadding, dividerHeight, sidePadding, 0);


        newBookLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .main_jinrituijian_lay, null);
        newBookLayout.setPadding(0, 0, 0, dividerHeight);
        View newBookHead = newBookLayout.findViewById(R.id
                .head_layId);
        newBookHead.setPadding(sidePadding, dividerHeight, sidePadding, 0);

        adLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .second_ad_lay_item, null);

        adLayout.setPadding(sidePadding, DensityUtils.dip2px(activity , 5f), sidePadding ,  DensityUtils.dip2px(activity , 5f));

        articleLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .main_listview_lay, null);
        View articleHead = articleLayout.findViewById(R.id
                .head_layId);
        articleHead.setPadding(sidePadding, dividerHeight, sidePadding, 0);

        readingLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .main_listview_lay, null);
        View readingHead = readingLayout.findViewById(R.id
                .head_layId);
        readingHead.setPadding(sidePadding, dividerHeight, sidePadding, 0);


        topicLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .main_listview_lay, null);
        View topicHead = topicLayout.findViewById(R.id
                .head_layId);
        topicHead.setPadding(sidePadding, dividerHeight, sidePadding, 0);

        seriesLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .main_gridview_lay, null);
        View head_layId6 = seriesLayout.findViewById(R.id
                .head_layId);
        head_layId6.setPadding(sidePadding, dividerHeight, sidePadding, 0);

        moreLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout
                .diff_group, null);

        // The poster view sits inside the banner layout; onDetach calls clearMemory on it.
        posterView = (CustomPosterView) bannerLayout.findViewById(R.id
                .custom_viewpagerId);
        posterView.setFocusable(true);
        posterView.requestFocus();

    }

    /**
     * Set in initData to 20 dp, 15 dp and 15 dp in pixels. Each is 0 until then.
     */
    private int sidePadding = 0, verticalPadding = 0, dividerHeight = 0;

    /**
     * Rebinds the side and article lists. It is called from the update broadcast, from
     * onAccountLose and on a 401 result for request 400. Adapters not yet created are skipped.
     */
    private void refreshAdapters() {
        if (sideListAdapter != null) {
            sideListAdapter.notifyDataSetChanged();
        }
        if (articleAdapter != null) {
            articleAdapter.notifyDataSetChanged();
        }

    }

    /**
     * One listener per tab, branching on the view id. The two ActMaterialList tabs start with
     * request code 400 so onActivityResult can refresh the lists, while the ActBookList tabs start
     * without expecting a result.
     */
    private void bindTabClick(View tabBtn) {
        tabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isClickAllowed()){
                    return;
                }
                SaEventTracker.trackViewClick(view);

                Intent intent = new Intent();
                int type = 0;
                switch (view.getId()) {
                    case R.id.rb_fmId:

                        intent.setClass(activity, ActMaterialList.class);
                        type = 4;
                        intent.putExtra("type", type);
                        startActivityForResult(intent, 400);
                        break;
                    case R.id.rb_yigouId:
                        intent.setClass(activity, ActMaterialList.class);
                        type = 3;
                        intent.putExtra("type", type);
                        startActivityForResult(intent, 400);
                        break;
                    case R.id.rb_shouyeId:
                        type = 7;
                        intent.setClass(activity, ActBookList.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        bundle.putBoolean("isBook", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.rb_anliId://案例
                        type = 8;
                        intent.setClass(activity, ActBookList.class);
                        Bundle caseBundle = new Bundle();
                        caseBundle.putInt("type", 117);
                        caseBundle.putBoolean("isBook", true);
                        intent.putExtras(caseBundle);
                        startActivity(intent);
                        break;
                }
                // Tracking uses the local type variable; an id outside the four cases leaves it at
                // 0.
                SaEventTracker.trackButtonClick(new ClickEvent(getHomeTitle() , "顶部" , "栏目按钮" , MyUtil.getTypeName(type)));
            }

        });

    }

    /**
     * Fixed page title used in the tab tracking event.
     */
    private String getHomeTitle() {
        return "首页";
    }

    /**
     * Joins the stored partial results in insertion order, because resultMap is a LinkedHashMap.
     * Example: sn "1" with "open" and then sn "2" with " book" gives "open book". A repeated sn
     * overwrites its text but keeps its original place.
     */
    private String getRecognizedText() {
        // 听写结果

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        return resultBuffer.toString();
    }

    private long lastSpeechTime = 0;

    /**
     * Stores the start time that onError compares against, applies the parameters, then starts
     * listening. A non-zero return code is only logged and does not change the dialog.
     */
    private void startListening() {
        lastSpeechTime = System.currentTimeMillis();
        configureRecognizer();
        // 开始听写
        recognizeError = recognizer.startListening(recognizerListener);
        if (recognizeError != 0) {
            KJLoger.log(logTag, "听写失败,错误码：" + recognizeError);
        } else {
            KJLoger.log(logTag, getString(R.string.text_begin));
        }
    }

    /**
     * Set by onEndOfSpeech and cleared by resetSpeechState. While it is true, updateSpeechDialog
     * leaves the dialog alone.
     */
    private boolean listening;

    /**
     * Runs from the dialog's onShow. State is reset first so text from an earlier session does not
     * reappear. Without a network the dialog shows its offline state and the recognizer is not
     * started.
     */
    private void startVoiceInput() {
        resetSpeechState();
        boolean networkConnected = MyUtil.isNetworkConnected(getActivity());
        if (!networkConnected) {
            speechDialog.showNoNetwork();
        } else {
            startListening();
        }

    }


    /**
     * After the clear, updateSpeechDialog finds no stored text and leaves the dialog unchanged.
     */
    private void resetSpeechState() {
        listening = false;
        if(resultMap != null){
            resultMap.clear();
        }

        updateSpeechDialog();
    }

    /**
     * Switches the dialog to its recording state only when some non-empty text is stored and
     * onEndOfSpeech has not run since the last reset. Returns whether it switched.
     */
    private boolean updateSpeechDialog() {
        if(resultMap != null && resultMap.size() > 0 &&
                !TextUtils.isEmpty(getRecognizedText()) && !listening){
            speechDialog.showRecording();
            return true;
        }
        return false;
    }

    /**
     * Offline, it stops the pull animation and shows a notice. Online, it hides the offline
     * layout, clears the image cache through MyUtil, and reloads with refresh set to true.
     */
    @Override
    public void onRefresh() {
        if (!MyUtil.isNetworkConnected(activity)) {
            scrollView.stopRefresh();
            if (!MyUtil.isNetworkConnected(activity)) {
                note(activity, "提示", "网络异常", "确定");
            }
            return;
        } else {
            if (noNetworkLayout.getVisibility() == View.VISIBLE) {
                noNetworkLayout.setVisibility(View.GONE);
            }
            MyUtil.clearImageCache(activity);
            loadData(true);
        }

    }

    /**
     * Page name, sent as the preUrl extra to the detail screens.
     */
    @Override
    public String getPageName() {
        return "首页";
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public View inflaterView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_first_pager, container, false);
    }

    /**
     * Registers the receiver for five actions, captures the activity, converts the paddings from
     * dp, and adds the scroll listener that drives the back-to-top button.
     */
    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_update_cart_count");
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        filter.addAction("broadcast_action_update_column_list_status");
        filter.addAction("broadcast_action_get_recently_read_book");
        filter.addAction("broadcast_action_update_first_page");
        super.initData();
        homeReceiver = new HomeReceiver();
        activity = getActivity();
        registerBroadCast(homeReceiver, filter);

        // onDestroyView checks this flag before unregistering.
        receiverRegistered = true;

        // dip2px converts dp to pixels. On a 3x screen, 20 dp gives 60 px and 15 dp gives 45 px.
        sidePadding = DensityUtils.dip2px(activity, 20f);
        verticalPadding = DensityUtils.dip2px(activity, 15f);
        dividerHeight = DensityUtils.dip2px(activity, 15f);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setOnMyScrolListener(new ScrollListener() {
            @Override
            public void onScroll(int scrollY, boolean autoScroll) {
                // The back-to-top button appears past the DensityUtils.getScreenH threshold and hides at 20
                // px or less. Between the two it keeps its current state, so small scrolls do not
                // make it flicker.
                if (scrollY > DensityUtils.getScreenH(activity)) {
                    MyUtil.setVisibilityIfChanged(backImage, View.VISIBLE);

                } else if (scrollY <= 20) {
                    MyUtil.setVisibilityIfChanged(backImage, View.GONE);

                }
            }
        });

    }

    /**
     * Builds the sections, stacks them hidden, shows the stored cart count, and starts the first
     * load only when online. Offline, the progress view stays up. Because homeData is still null,
     * the connectivity broadcast later triggers onRefresh, which runs the full chain.
     */
    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);

        adapterStateBar(rootView);

        changeText("首页");

        initLayouts(rootView);
        setupContentLayout();
        MyUtil.resetTextStyle(cartCountView, AppConstants.cartCount);
        if (!MyUtil.isNetworkConnected(activity)) {
            return;
        }


        loadData(false);

    }

    /**
     * Binds the article list from data.getArticle(), wires the view-more and item clicks, then
     * posts MSG_SHOW_COLUMN. The transparent divider of dividerHeight serves as spacing between
     * rows.
     */
    private void renderArticles(final BookList data) {
        articles = data.getArticle();
        final MyListView listView = (MyListView) articleLayout.findViewById(R.id.my_listviewId);
        View lineView = articleLayout.findViewById(R.id.main_lay_lineId);
        lineView.setVisibility(View.GONE);

        TextView textView = (TextView) articleLayout.findViewById(R.id.main_lay_titleId);
        textView.setText(R.string.name_papers);

        if (activity != null) {
            listView.setDivider(new ColorDrawable(MyUtil.getColor(getActivity() , com.google.zxing.R.color.transparent)));
        }

        listView.setDividerHeight(dividerHeight);
        listView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        listView.setFocusable(false);
        articleLayout.setFocusable(false);

        // With no activity, the adapter from an earlier call stays in place and the list is bound
        // to it.
        if (activity != null) {
            articleAdapter = new ArticleAdapter(activity, articles);
        }

        listView.setAdapter(articleAdapter);
        View chaKanGengTextView = articleLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        // View-more opens the book list with type 117 and request code 400, but only after data
        // has been loaded.
        chaKanGengTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isClickAllowed()){
                    return;
                }
                SaEventTracker.trackViewClick(view);
                if (homeData != null && articles != null) {
                    Intent intent = new Intent(activity, ActBookList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 117);
                    bundle.putBoolean("isBook", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 400);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isClickAllowed()) {
                    return;
                }
                // The item click reads the articles field at click time, so after a later render
                // it uses the newer list. The id is turned into a string with + "", and the detail
                // screen gets type 8 and request code 400.
                if (data != null && articles != null) {
                    Intent intent = new Intent(activity, ActBookDetail.class);
                    intent.putExtra("bookId", articles.get(position).getId() + "");
                    intent.putExtra("type", 8);
                    intent.putExtra("bookName", articles.get(position).getTitleCn());
                    intent.putExtra("preUrl", getPageName());
                    intent.putExtra("isHPProduct", true);
                    intent.putExtra("isHPTrans", true);
                    startActivityForResult(intent, 400);
                }
            }
        });

        handler.sendEmptyMessage(MSG_SHOW_COLUMN);

    }

    /**
     * Two-column grid of recommended books in adapter mode 7. getCount caps that mode at six
     * items, so the grid has at most three rows. View-more opens the book list with type 7, then
     * the chain moves on to MSG_SHOW_NEW_BOOK.
     */
    private void renderRecommend(final BookList data) {
        MyGridView recommendGridView = (MyGridView) recommendLayout.findViewById(R.id
                .mygridviewId);

        recommendGridView.setNumColumns(2);
        recommendGridView.setGravity(Gravity.CENTER);

        TextView textView = (TextView) recommendLayout.findViewById(R.id.main_lay_titleId);
        textView.setText(R.string.name_recommend_book);

        recommendGridView.setVerticalSpacing(MyUtil.heightScaleToPx(activity, 50f));
        recommendGridView.setHorizontalSpacing(MyUtil.widthScaleToPx(activity, 38f));

        recommendGridView.setPadding(sidePadding, verticalPadding, sidePadding, MyUtil.heightScaleToPx(activity, 50f));

        recommendGridView.setFocusable(false);
        recommendLayout.setFocusable(false);


        recommendAdapter = new BookAdapter(7, data.getRecommend());
        recommendGridView.setAdapter(recommendAdapter);

        View chaKanGengTextView = recommendLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        chaKanGengTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isClickAllowed()){
                    return;
                }
                SaEventTracker.trackViewClick(view);
                if (data != null) {
                    Intent intent = new Intent(activity, ActBookList.class);
                    Bundle caseBundle = new Bundle();
                    caseBundle.putInt("type", 7);
                    caseBundle.putBoolean("isBook", true);
                    intent.putExtras(caseBundle);
                    startActivity(intent);
                }
            }
        });
        handler.sendEmptyMessage(MSG_SHOW_NEW_BOOK);

    }

    /**
     * Has no section of its own and only forwards the chain to the series step.
     */
    private void showColumn(BookList data) {
        handler.sendEmptyMessage(MSG_SHOW_SERIES);
    }


    /**
     * Two-column series grid in adapter mode 6, capped at four items, so it is at most a 2 × 2
     * block. View-more checks data.getSeries() at click time and opens the series list with type
     * 6. The method then posts MSG_SHOW_MORE.
     */
    private void renderSeries(final BookList data) {
        TextView textView = (TextView) seriesLayout.findViewById(R.id.main_lay_titleId);
        textView.setText(R.string.name_series);


        MyGridView seriesGridView = (MyGridView) seriesLayout.findViewById(R.id.mygridviewId);
        seriesGridView.setNumColumns(2);
        seriesGridView.setVerticalSpacing(MyUtil.heightScaleToPx(activity, 30f));
        seriesGridView.setHorizontalSpacing(MyUtil.widthScaleToPx(activity, 10f));
        seriesGridView.setPadding(sidePadding, verticalPadding, sidePadding, MyUtil.heightScaleToPx(activity, 30f));

        seriesAdapter = new BookAdapter(6, data.getSeries());
        seriesGridView.setFocusable(false);
        seriesLayout.setFocusable(false);
        seriesGridView.setAdapter(seriesAdapter);

        seriesLayout.findViewById(R.id.main_cha_kan_geng_duoId).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isClickAllowed()){
                    return;
                }
                SaEventTracker.trackViewClick(v);
                if (data.getSeries() != null) {
                    Intent intent = new Intent(activity, ActSeriesList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 6);
                    bundle.putBoolean("isBook", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        handler.sendEmptyMessage(MSG_SHOW_MORE);
    }

    /**
     * Shows the new-book row. With more books than newBookCount, the row's link becomes a swap
     * button that calls rotateNewBooks; otherwise the link is hidden. The grid shows the first
     * newBookOffset books, and MSG_SHOW_BANNER follows whatever the list held.
     */
    private void renderNewBooks(List<Book> newBookList) {

        TextView titleView = (TextView) newBookLayout.findViewById(R.id.main_lay_titleId);
        titleView.setText(R.string.new_book);

        MyUtil.setVisibilityIfChanged(newBookLayout.findViewById(R.id.new_icon), View.VISIBLE);
        newBookLayout.findViewById(R.id.imgId).setVisibility(View.GONE);
        TextView textView = (TextView) newBookLayout.findViewById(R.id.chakangengduoId);
        if (textView != null) {
            // Example: 10 books against a newBookCount of 6 enables the swap button and keeps the
            // full list in newBooks, while exactly 6 books hide the link.
            if (newBookList != null && newBookList.size() > newBookCount) {
                newBooks = newBookList;
                textView.setText("换一换");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SaEventTracker.trackViewClick(v);
                        rotateNewBooks();

                    }
                });
            } else {
                MyUtil.setVisibilityIfChanged(textView, View.GONE);
            }
        }

        setupNewBookGrid(newBookList);

        if (newBookList == null) {
            // No new-book list: the grid and adapter are left as they are.
        } else if (newBookAdapter == null) {
            // subList returns a view backed by newBookList, so the adapter shows the first page of
            // the caller's list, not a copy.
            newBookAdapter = new BookAdapter(107,  newBookList.size() > newBookOffset ? newBookList.subList(0, newBookOffset) : newBookList);
            newBookGrid.setAdapter(newBookAdapter);

        } else {

            newBookAdapter.updateBooks(newBookList.size() > newBookOffset ? newBookList.subList(0, newBookOffset) : newBookList);
        }
        handler.sendEmptyMessage(MSG_SHOW_BANNER);
    }

    /**
     * Sets up the recently-read header, its four-column grid and the view-more link to
     * ActRecentlyReadList, then calls refreshRecentList.
     */
    private void setupRecentSection(View contentView){
        TextView titleView = (TextView) contentView.findViewById(R.id.main_lay_titleId);
        titleView.setText(R.string.recently_read);

        MyUtil.setVisibilityIfChanged(contentView.findViewById(R.id.new_icon), View.GONE);
        contentView.findViewById(R.id.imgId).setVisibility(View.VISIBLE);
        setupRecentGrid();



        recentLayout.findViewById(R.id.main_cha_kan_geng_duoId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isClickAllowed()){
                    return;
                }
                SaEventTracker.trackViewClick(view);
                Intent intent = new Intent(activity, ActRecentlyReadList.class);
                startActivity(intent);
            }
        });

        refreshRecentList();
    }

    private void refreshRecentList() {

    }

    /**
     * Fills the middle banner and moves the chain on to the article step.
     */
    private void applyAdBanners(List<Book> adList) {
        initAdBanner(adList);
        handler.sendEmptyMessage(MSG_SHOW_ARTICLES);

    }


    /**
     * If any permission is marked never-ask-again, the app settings dialog opens; a plain denial
     * shows a short toast.
     */
    @Override
    public void onPermissionsDenied(int code, @NonNull List<String> perms) {
        KJLoger.log(logTag, "--onPermissionsDenied--");
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AppSettingsDialog.Builder(getActivity())
                    .setRationale("缺少请求的权限倒是该功能无法使用，打开app设置界面开启相关权限")
                    .build().show();
        } else {
            Toast.makeText(activity, "用户拒绝某些授权", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adds the sections under the hidden content layout, ending with a bottom line, and hands the
     * layout to the scroll view. The order of the addView calls is the order on screen.
     */
    private void setupContentLayout() {
        contentLayout.setVisibility(View.GONE);
        contentLayout.addView(bannerLayout);
        contentLayout.addView(categoryLayout);
        contentLayout.addView(recommendLayout);
        contentLayout.addView(newBookLayout);
        contentLayout.addView(adLayout);
        contentLayout.addView(articleLayout);
        contentLayout.addView(readingLayout);
        contentLayout.addView(seriesLayout);
        contentLayout.addView(moreLayout);
        View lineView = LayoutInflater.from(activity).inflate(R.layout.bootom_line, null);
        contentLayout.addView(lineView);

        scrollView.setView(contentLayout);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Rebuilds the dynamic groups from data.getMore(). A null or empty list returns before the old
     * groups are removed, so they stay on screen. Otherwise every group is recreated and null
     * entries are skipped.
     */
    private void renderMoreItems(BookList data) {
        if (data == null) {
            return;
        }

        List<MoreList> moreLists = data.getMore();
        if (moreLists == null || moreLists.size() == 0) {
            return;
        }

        if (moreLayout.getChildCount() > 0) {
            moreLayout.removeAllViews();
        }
        for (int i = 0; i < moreLists.size(); i++) {
            MoreList list = moreLists.get(i);

            View item = createMoreItemView(list);

            if (item != null) {
                moreLayout.addView(item);
            }

        }

    }

    /**
     * Builds one group: a titled three-column grid of the first three books in mode 207, plus a
     * list of the rest. Example: 7 books put books 0–2 in the grid and 3–6 in the list, while 2
     * books fill only the grid and the list adapter gets null. With no books the group is returned
     * after the title and grid setup, and the view-more link stays as inflated.
     */
    private View createMoreItemView(MoreList data) {
        if (data == null) {
            return null;
        }
        View group = activity.getLayoutInflater().inflate(R.layout.diff_lay, null);
        View headView = group.findViewById(R.id
                .head_layId);
        headView.setPadding(sidePadding, dividerHeight, sidePadding, 0);
        TextView moreTitle = (TextView) group.findViewById(R.id.main_lay_titleId);

        MyUtil.setTextSafe(moreTitle, data.getName());

        MyGridView moreGridView = (MyGridView) group.findViewById(R.id.mygridviewId);
        ListView listView = (ListView) group.findViewById(R.id.listviewId);

        moreGridView.setNumColumns(3);
        moreGridView.setVerticalSpacing(verticalPadding);
        moreGridView.setHorizontalSpacing(MyUtil.widthScaleToPx(activity, 68f));
        moreGridView.setPadding(sidePadding, verticalPadding, sidePadding, MyUtil.heightScaleToPx(activity, 30f));
        List<Book> books = data.getBookList();
        if (books == null || books.size() == 0) {
            return group;
        }
        List<Book> bookList = books.size() > 3 ? books.subList(0, 3) : books;
        BookAdapter moreAdapter = new BookAdapter(207, bookList);

        moreGridView.setFocusable(false);
        group.setFocusable(false);
        moreGridView.setAdapter(moreAdapter);


        listView.setPadding(sidePadding, DensityUtils.dip2px(activity, 3f), sidePadding, DensityUtils.dip2px(activity, 3f));
        BaseAdapter listAdapter = new BookListAdapter3(getActivity(), books.size() > 3 ? books.subList(3, books.size()) : null);
        listView.setAdapter(listAdapter);
        MyUtil.setVisibilityIfChanged(group.findViewById(R.id.main_cha_kan_geng_duoId), View.GONE);
        return group;
    }

    /**
     * Rebinds the side and article lists and refreshes the recent list after the base class
     * handles the account loss.
     */
    @Override
    public void onAccountLose() {
        super.onAccountLose();
        refreshAdapters();
        refreshRecentList();

    }

    /**
     * Request code 400 comes from the two material tabs and from the article view-more and item
     * clicks. Only result code 401 triggers a refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        switch (requestCode) {
            case 400:
                if (resultCode == 401) {
                    refreshAdapters();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiverRegistered) {
            activity.unregisterReceiver(homeReceiver);
        }
        // Same cleanup the request callbacks do, so a request still open when the view goes away
        // also gets f().
        if (http != null) {
            http.f();
            http = null;
        }
        // The recognizer is stopped, cancelled and dropped, so callbacks cannot reach views that
        // no longer exist. A later showSpeechDialog creates it again.
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.cancel();
            recognizer = null;
        }
        if (speechDialog != null && speechDialog.isShowing()) {
            speechDialog.cancelWave();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KJLoger.log(logTag, "onDetach");

        if (posterView != null) {
            posterView.clearMemory();
        }
    }

    /**
     * Pauses the top banner, the dialog's wave animation and image requests while the page is
     * hidden; onResume reverses each step.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.pause();
        }
        if (speechDialog != null && speechDialog.isShowing()) {
            speechDialog.stopWave();
        }
        ImageLoader.with(getActivity()).pauseRequests();

    }

    /**
     * Restarts what onPause paused and runs any recent-list refresh that a broadcast deferred
     * while the page was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        KJLoger.log(logTag, "onResume");
        if (bannerView != null) {
            bannerView.start();
        }

        if (speechDialog != null && speechDialog.isShowing()) {
            speechDialog.resumeWave();
        }
        KJLoger.log(logTag, "refrushRecently=" + needRefreshRecent);
        if (needRefreshRecent) {
            refreshRecentList();
            needRefreshRecent = false;
        }

        ImageLoader.with(getActivity()).resumeRequests();

    }

    /**
     * Sizes the single-row new-book grid. count is capped at newBookCount, and when capped,
     * newBookOffset is reset to that cap so paging restarts after the first page. Example: if
     * widthScaleToPx(210) returns 280 px, six books give a 1680 px grid with 280 px columns and
     * side margins of widthScaleToPx(26).
     */
    private void setupNewBookGrid(List<Book> newBookList) {
        if (newBookList == null) {
            return;
        }
        int count = newBookList.size();
        if (count > newBookCount) {
            count = newBookCount;
            newBookOffset = count;
        }

        int colMarginHor = MyUtil.widthScaleToPx(activity, 210f);

        int gridViewWidth = (int) ((count) * colMarginHor * 1.0f);
        int itemWidth = (int) (colMarginHor * 1.0f);
        KJLoger.log(logTag, "gridviewWidth = " + gridViewWidth);
        KJLoger.log(logTag, "itemWidth = " + itemWidth);

        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(gridViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(MyUtil.widthScaleToPx(activity, 26f), 0,
                MyUtil.widthScaleToPx(activity, 26f), 0);
        // The grid view is looked up once and reused on later renders.
        if (newBookGrid == null) {
            newBookGrid = (GridView) newBookLayout.findViewById(R.id
                    .jinri_tuijian_gridviewId);

        }
        newBookGrid.setLayoutParams(layoutParams);
        newBookGrid.setColumnWidth(itemWidth);
        newBookGrid.setNumColumns(count);
        newBookGrid.setFocusable(false);

    }

    /**
     * Same sizing as setupNewBookGrid, applied to the recent grid with a fixed count of four
     * columns.
     */
    private void setupRecentGrid() {
        int count = 4;
        int colMarginHor = MyUtil.widthScaleToPx(activity, 210f);

        int gridViewWidth = (int) ((count) * colMarginHor * 1.0f);
        int itemWidth = (int) (colMarginHor * 1.0f);
        KJLoger.log(logTag, "gridviewWidth = " + gridViewWidth);
        KJLoger.log(logTag, "itemWidth = " + itemWidth);

        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(gridViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(MyUtil.widthScaleToPx(activity, 26f), 0,
                MyUtil.widthScaleToPx(activity, 26f), 0);
        if (recentGrid == null) {
            recentGrid = (GridView) recentLayout.findViewById(R.id
                    .jinri_tuijian_gridviewId);

        }
        recentGrid.setLayoutParams(layoutParams);
        recentGrid.setColumnWidth(itemWidth);
        recentGrid.setNumColumns(count);
        recentGrid.setFocusable(false);
    }

    /**
     * newBookCount is the page size of the new-book row, and newBookOffset is the index in
     * newBooks where the next page starts; rotateNewBooks advances it.
     */
    private int newBookCount = 6, newBookOffset = 6;

    /**
     * Handles the views bound with click = true. The debounce runs before the id switch, so these
     * buttons share the 500 ms window with the list and banner clicks.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (!isClickAllowed()) {
            return;
        }
        int id = v.getId();
        SaEventTracker.trackViewClick(v);
        switch (id) {
            case R.id.search_mainId:
                Intent intent = new Intent(activity, ActSearch.class);
                intent.putExtra("from", 0);
                startActivity(intent);
                break;
            // The cast requires the fragment to be hosted by MainActivity.
            case R.id.scan_imgId:
                ((MainActivity) getActivity()).requestPermission();

                break;
            // Smooth-scrolls to the top; the scroll listener then hides this button once scrollY
            // is 20 px or less.
            case R.id.floating_back_ImgId:
                scrollView.smoothScrollTo(0, 0);
            default:
                break;
        }
    }

    private boolean receiverRegistered = false;

    /**
     * Dispatches on the action strings registered in initData. The offline-to-online action
     * reloads only when nothing has been shown yet, meaning no data or a null or empty recommend
     * list. The recently-read action only flags a refresh for onResume.
     */
    public class HomeReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_action_update_cart_count")) {
                int count = intent.getIntExtra("cart", 0);
                MyUtil.resetTextStyle(cartCountView, count);
            } else if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                if (homeData == null || homeData.getRecommend() == null || homeData.getRecommend()
                        .size() == 0) {
                    onRefresh();
                }
            } else if (intent.getAction().equals("broadcast_action_update_column_list_status")) {
                KJLoger.log(logTag, "收到更新广播");
                refreshAdapters();

            } else if (intent.getAction().equals("broadcast_action_get_recently_read_book")) {

                needRefreshRecent = true;

            } else if(intent.getAction().equals("broadcast_action_update_first_page")){
                refreshRecentList();
            }
        }
    }

    /**
     * Renders one top-banner page. createView inflates the item and keeps its image view, and
     * bindItem loads the image URL into that view, so createView must run before bindItem on the
     * same holder.
     */
    public class BannerItemHolder implements ItemRenderer<Book> {

        private ImageView bannerImage;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.first_banner_item, null);
            bannerImage = (ImageView) view.findViewById(R.id.remote_item_image);

            return view;
        }

        @Override
        public void bindItem(Context context, int position, Book data) {
            ImageLoader.loadScaled(activity, data.getImgUrl(), bannerImage,
                    ImageView.ScaleType.MATRIX, 220);
        }
    }


    /**
     * Same pattern as BannerItemHolder with a rounded image view, used by the middle banner.
     */
    public class RoundBannerItemHolder implements ItemRenderer<Book> {

        private RoundImageView bannerImage;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.remote_banner_item, null);
            bannerImage = (RoundImageView) view.findViewById(R.id.remote_item_image);

            return view;
        }

        @Override
        public void bindItem(Context context, int position, Book data) {
            ImageLoader.loadScaled(activity, data.getImgUrl(), bannerImage, ImageView
                    .ScaleType.MATRIX, 220);
        }

    }


    /**
     * Fetches the combined payload with a 20 s timeout; with refrush set it first calls System.gc
     * and shows the loading state. On success, a refresh after a completed load only updates the
     * top banner and posts MSG_REFRESH_DONE. Any other success stores the data and starts the
     * render chain through applyBannerData.
     */
    public void loadData(final boolean refrush) {
        // A new client for every call; both callbacks below call f() on it when they finish.
        http = new KJHttp();
        if (refrush) {
            System.gc();
            if (progressDialog.getVisibility() == View.GONE) {
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressDialog.showLoading();
        }
        final long startTime = System.currentTimeMillis();

        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 20 * 1000;
        http.A(config);
        http.l(ApiUrls.ALL_INFO_URL, new BaseParams(), false, new HttpCallBack() {

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        KJLoger.log(logTag, "请求失败：errNo = " + errorNo + "--strMsg = " + strMsg);

                        scrollView.stopRefresh();
                        scrollView.stopLoadMore();
                        // With earlier data on screen the progress view is simply hidden, so a
                        // failed refresh keeps the old page; with no data the error state is
                        // shown.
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
                        long finishTime = System.currentTimeMillis();

                        KJLoger.log(logTag, "请求成功:用时：" + (finishTime - startTime));
                        scrollView.stopRefresh();
                        scrollView.stopLoadMore();

                        // A body Gson cannot parse shows the error state. Gson returns null for an
                        // empty body, and that case returns early with the progress view left as
                        // it is.
                        AllInfoResponse response = null;

                        try {
                            response = new Gson().fromJson(t, AllInfoResponse.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            progressDialog.showRequestError();
                            return;
                        }
                        if (response == null) {
                            return;
                        }

                        if (response.isSuccess()) {
                            // hasLoaded separates a real refresh from a first load that came in
                            // through onRefresh, for example after the connectivity broadcast.
                            // That first load takes the else branch and renders every section.
                            if (refrush && hasLoaded) {
                                homeData = null;
                                homeData = response.getData();
                                applyBannerData(homeData.getAdList(), true);
                                if (homeData != null) {
                                    onBookListLoaded(homeData);
                                }
                                handler.sendEmptyMessage(MSG_REFRESH_DONE);
                            } else {
                                homeData = response.getData();
                                applyBannerData(homeData.getAdList(), false);
                            }
                        } else {
                            progressDialog.showRequestError();
                        }
                        if (http != null) {
                            http.f();
                            http = null;
                        }

                    }
                }

        );
    }

    /**
     * 网络请求处理完成
     */
    private void onBookListLoaded(BookList data) {

    }

    /**
     * Always rebuilds the top banner. Only a first load continues with MSG_INIT_TABS to build the
     * rest of the page, and msg.obj then always holds false.
     */
    private void applyBannerData(List<Book> bannerList, boolean refrush) {
        KJLoger.log(logTag, "addViewPagerDate refrush = " + refrush);
        initTopBanner(bannerList);
        if (refrush) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = MSG_INIT_TABS;
        msg.obj = refrush;
        handler.sendMessage(msg);

    }

    /**
     * Shared debounce: a tap passes only when more than 500 ms have passed since the last allowed
     * tap, and each allowed tap restarts the window. Example: taps at 1000, 1300 and 1600 ms give
     * allowed, rejected (300 ms) and allowed (600 ms since 1000). Math.abs also lets a tap through
     * if the clock moved back by more than 500 ms.
     */
    private boolean isClickAllowed(){
        if(Math.abs(System.currentTimeMillis() - lastClickTime) > 500){
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Same list refresh as refreshAdapters, plus the recent list.
     */
    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        if (sideListAdapter != null) {
            sideListAdapter.notifyDataSetChanged();
        }
        if (articleAdapter != null) {
            articleAdapter.notifyDataSetChanged();
        }

        refreshRecentList();
    }

    // 每次换一批新书，不够时从头部补齐
    private void rotateNewBooks() {
        // Example with 10 books, a page size of 6 and an offset of 6: the first tap shows books
        // 6–9 then 0–1 and sets the offset to 2. The next tap shows 2–7 and sets it to 8, and the
        // one after shows 8–9 then 0–3 with offset 4. Lists shorter than the page size are left
        // alone.
        if (newBooks != null) {
            int size = newBooks.size();
            if (size >= newBookCount) {
                if (newBookOffset + newBookCount > newBooks.size()) {
                    List<Book> rotated = new ArrayList<>();
                    // remaining counts the books from the offset to the end, and headCount fills
                    // the rest of the page from the front. Both branches keep the offset at or
                    // below the list size, so the subList bounds stay valid.
                    int remaining = newBooks.size() - newBookOffset;
                    List<Book> tail = newBooks.subList(newBookOffset, newBookOffset + remaining);
                    int headCount = newBookCount - remaining;
                    List<Book> head = newBooks.subList(0, headCount);
                    rotated.addAll(tail);
                    rotated.addAll(head);
                    newBookAdapter.updateBooks(rotated);
                    newBookOffset = headCount;
                } else {
                    // newBookAdapter exists by now, since renderNewBooks creates it whenever the
                    // list is non-null, and the swap button is only wired for such a list.
                    newBookAdapter.updateBooks(newBooks.subList(newBookOffset, newBookCount + newBookOffset));
                    newBookOffset += newBookCount;
                }
            }
        }
    }

    private int recognizeError = 0;
    /**
     * Recognizer callbacks drive the dialog. Volume feeds the level display, speech start and end
     * switch its states, each result is stored and shown, and the last result starts a search
     * through the handler.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Maps the reported level to a display volume. Without isVivo, any level below 10
            // gives a flat 10 and higher levels are multiplied by six, so 12 gives 72. With
            // isVivo, 0 gives 10, 3 gives 34 and 12 gives 96.
            int volume = 0;
            if (i < 10) {
                volume = isVivo ? 10 + (i == 0 ? 5 * i : 8 * i) : 10;
            } else {
                volume = isVivo ? 8 * i : 6 * i;
            }
            speechDialog.setVolume(volume);
        }

        @Override
        public void onBeginOfSpeech() {
            KJLoger.log(logTag, "onBeginOfSpeech");
            speechDialog.showListening();

        }

        @Override
        public void onEndOfSpeech() {
            // Runs from the recognizer and also directly from the dialog's bottom-tip click after
            // stopListening. Once listening is true, updateSpeechDialog stops switching the dialog
            // to recording while results arrive.
            KJLoger.log(logTag, "onEndOfSpeech");
            speechDialog.release();
            listening = true;
            if (listening) {
                speechDialog.startRecognizing();
            }
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            KJLoger.log(logTag, "onResult");
            KJLoger.log(logTag, recognizerResult.getResultString());

            storeRecognizerResult(recognizerResult);
            KJLoger.log(logTag, "isLast = " + isLast);
            finishRecognition(isLast);


        }

        // Shows the text gathered so far. On the last result with text, the dialog is closed and
        // the text goes to the handler as MSG_SEARCH. On the last result with no text, the dialog
        // shows its no-result state.
        private void finishRecognition(boolean isLast) {
            String recognizedText = getRecognizedText();
            if (!TextUtils.isEmpty(recognizedText)) {
                speechDialog.showResult(recognizedText);
                if (isLast) {
                    Message message = Message.obtain();
                    message.what = MSG_SEARCH;
                    message.obj = recognizedText;
                    speechDialog.dismiss();
                    handler.sendMessage(message);
                }

            } else {
                if (isLast) {
                    speechDialog.showNoResult();
                }
            }
        }

        // Resets the session first, so partial text from a failed attempt is dropped. For code
        // 10118 the time since startListening picks the state: showErrorTooShort under 1000 ms,
        // otherwise showNoResult, so an error 600 ms after starting gives the first. Code 20006
        // shows a toast and closes the dialog, and other codes only log and reset.
        @Override
        public void onError(SpeechError speechError) {
            KJLoger.log(logTag, "onError：" + speechError.getErrorCode() + "  " + speechError.getErrorDescription());

            resetSpeechState();
            if (speechError.getErrorCode() == 10118) {

                long subTime = Math.abs(lastSpeechTime - System.currentTimeMillis());
                KJLoger.log(logTag, "subTime = " + subTime);
                // 说话时长过短
                if (subTime < 1000) {
                    speechDialog.showErrorTooShort();
                    return;
                }

                speechDialog.showNoResult();

            } else if (speechError.getErrorCode() == 20006) {
                MyUtil.showToastOnMain(getActivity(), "缺少录音权限");
                if (speechDialog != null && speechDialog.isShowing()) {
                    speechDialog.dismiss();
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            KJLoger.log(logTag, "eventType=" + i);
        }
    };

    /**
     * Keyed by each result's sn field. LinkedHashMap keeps arrival order, which getRecognizedText
     * relies on when joining the pieces.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<>();

    /**
     * Takes the text from ResultParser and the sn from the same JSON. If the JSON cannot be
     * parsed, sn stays null, and since LinkedHashMap accepts a null key, such results share one
     * entry.
     */
    private void storeRecognizerResult(RecognizerResult recognizerResult) {
        String text = ResultParser.parseIatResult(recognizerResult.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultMap.put(sn, text);
        updateSpeechDialog();
    }

    /**
     * Records whether the recognizer engine initialised, and logs the code when it did not.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            KJLoger.log(logTag, "SpeechRecognizer init() code = " + code);
            initSuccess = code == ErrorCode.SUCCESS;
            if (code != ErrorCode.SUCCESS) {
                KJLoger.log(logTag, "初始化失败，错误码：" + code);
            }
        }
    };

    // 初始化成功
    private boolean initSuccess;

    /**
     * The SDK set-up in MyUtil.initSpeechSdk runs before the recognizer is created with
     * initListener.
     */
    private void initSpeech() {
        MyUtil.initSpeechSdk(getActivity());
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        recognizer = SpeechRecognizer.createRecognizer(getActivity(), initListener);
    }

    /**
     * isVivo is set from a lower-cased substring check on Build.MODEL and is never cleared
     * afterwards.
     */
    public void showSpeechDialog() {
        if(Build.MODEL.toLowerCase().contains("vivo")){
            isVivo = true;
        }
        // The dialog and its listener are created once per fragment. The recognizer is created
        // whenever it is missing. Later calls otherwise only show the dialog again.
        if (speechDialog == null) {
            speechDialog = new VoiceSearchDialog(getActivity(), R.style.my_dialog);
            speechDialog.setListener(new VoiceSearchDialog.VoiceSearchListener() {
                @Override
                public void onShow() {
                    startVoiceInput();
                }

                // Lets the user end speech early: recording stops and onEndOfSpeech is called by
                // hand to move the dialog to its recognizing state.
                @Override
                public void onBottomTipClick() {
                    if (recognizer != null) {
                        recognizer.stopListening();
                        recognizerListener.onEndOfSpeech();
                    }
                }

                @Override
                public void onResult(String word) {

                }

                // Dismissing the dialog cancels any recognizer session in progress.
                @Override
                public void onDismiss() {
                    if(recognizer != null) {
                        recognizer.cancel();
                    }
                }
            });
        }
        if (recognizer == null) {
            initSpeech();
        }
        speechDialog.show();
    }

    /**
     * Applies the session parameters before each startListening. The JSON result type matters
     * because storeRecognizerResult parses each result as JSON to read sn.
     */
    public void configureRecognizer() {
        // 清空参数
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置识别引擎
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter(SpeechConstant.VAD_BOS, "2000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter(SpeechConstant.VAD_EOS, "1500");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter(SpeechConstant.ASR_PTT, "0");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The path joins the external storage root with /msc/iat.wav.
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
                .getExternalStorageDirectory() + "" +
                "/msc/iat.wav");
    }

    /**
     * Filled by bindViewHolder. authorView is looked up only for the JIKAN and SERIES_ITEM layouts
     * and stays null for the others, hence the null checks in getView.
     */
    public class ViewHolder {
        public TextView titleView, contentView, authorView;
        public TextView extraView;
        public ImageView coverView;
    }

    /**
     * Grid adapter whose viewMode picks the item cap, the layout, the cover size, the text and the
     * click target. Modes 7 and 207 show up to six items, mode 6 up to four and mode 5 up to
     * three, while any other mode shows all. Mode 107 uses the new-book layout.
     */
    public class BookAdapter extends BaseAdapter {
        private int viewMode;
        /**
         * View type ids must stay within 0..4, because getViewTypeCount returns 5.
         */
        private final int TYPE_DEFAULT = 0, TYPE_NEW_BOOK = 1, TYPE_JIKAN = 2, TYPE_SERIES_ITEM = 3, TYPE_SERIES = 4;
        private List<Book> books;

        private boolean hideAuthor;

        /**
         * Only this constructor sets hideAuthor. With it true in mode 107, the author text is
         * hidden and a tap opens the reader instead of the detail screen.
         */
        public BookAdapter(int viewMode, List<Book> books, boolean hideAuthor) {
            this.viewMode = viewMode;
            this.books = books;
            this.hideAuthor = hideAuthor;
        }

        public BookAdapter(int viewMode, List<Book> books) {
            this.viewMode = viewMode;
            this.books = books;
        }

        /**
         * Replaces the list reference rather than copying it; callers pass subList views or new
         * lists built from newBooks.
         */
        public void updateBooks(List<Book> newBooks) {
            books = newBooks;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            if (books == null) {
                return 0;
            }
            // Example: with 10 books, modes 7 and 207 report 6, mode 6 reports 4 and mode 5
            // reports 3.
            if (viewMode == 7 || viewMode == 207) {
                return books.size() <= 6 ? books.size() : 6;
            }

            if (viewMode == 6) {
                return books.size() <= 4 ? books.size() : 4;
            }

            if (viewMode == 5) {
                return books.size() <= 3 ? books.size() : 3;
            }

            return books.size();
        }

        @Override
        public Object getItem(int i) {

            return books.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The type depends only on viewMode, so every item of one adapter shares a layout and
         * recycled views always match. Mode 7 falls through to TYPE_DEFAULT.
         */
        @Override
        public int getItemViewType(int position) {
            switch (viewMode) {
                case 5:
                    return TYPE_SERIES_ITEM;
                case 6:
                    return TYPE_SERIES;
                case 107:
                    return TYPE_NEW_BOOK;
                case 207:
                    return TYPE_JIKAN;
            }
            return TYPE_DEFAULT;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Inflates or reuses the holder for the adapter's view type, sizes the cover by mode, sets
         * title, author, count and image, and attaches a click that routes by mode. A null book
         * returns the view without binding or a click listener.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            int viewType = getItemViewType(position);

            ViewHolder holder = null;
            switch (viewType) {
                case TYPE_DEFAULT:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout.first_pager_book_adapter_item, parent, false);
                        bindViewHolder(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    break;
                case TYPE_JIKAN:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout
                                .first_pager_jikan_adapter_item, null);
                        holder.authorView = (TextView) convertView.findViewById(R.id
                                .main_adapter_main_authorId);
                        bindViewHolder(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    break;
                case TYPE_NEW_BOOK:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout
                                .first_page_new_book_item, parent, false);

                        bindViewHolder(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    break;
                case TYPE_SERIES_ITEM:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout
                                .first_pager_series_adapter_item, null);
                        holder.authorView = (TextView) convertView.findViewById(R.id
                                .main_adapter_main_authorId);
                        bindViewHolder(holder, convertView);
                        convertView.setTag(holder);

                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    break;
                case TYPE_SERIES:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout
                                .first_pager_series_item, null);
                        bindViewHolder(holder, convertView);
                        convertView.setTag(holder);

                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    break;
            }

            final Book book = books.get(position);
            if (book == null) {
                return convertView;
            }
            // 推荐
            if (viewMode == 7) {
                // Cover sizing uses ratio base 135 in mode 7, a fixed 330 × 158 in mode 6, and
                // base 180 in every other mode, all through MyUtil.
                MyUtil.setViewHeightByRatio(activity, holder.coverView, 135, 0);
            } else
                // 系列
                if (viewMode == 6) {
                    MyUtil.setViewSize(activity, holder.coverView, 330, 158);
                } else {
                    MyUtil.setViewHeightByRatio(activity, holder.coverView, 180, 0);
                }
            final String name;

            // Titles are bold in every mode except 6.
            if (holder.titleView != null) {
                if (viewMode != 6) {
                    holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                }

                name = book.getTitleCn();
                holder.titleView.setText(name + "");
            }

            if (viewMode == 5) {
                holder.contentView.setText(book.getBrief() + "");
            }

            // Modes 5, 7 and 107 show the first author when one with a name exists. authorView
            // gets the prefixed name, and modes 7 and 107 also put the name plus a suffix into
            // contentView, shortened by ellipsizeText. The suffix is the book's style after a
            // space, or a default suffix when style is empty.
            if (viewMode == 5 || viewMode == 7 || viewMode == 107) {
                if (viewMode == 107 && hideAuthor) {
                    MyUtil.setVisibilityIfChanged(holder.contentView, View.GONE);
                    MyUtil.setVisibilityIfChanged(holder.authorView, View.GONE);
                } else {
                    List<Author> authors = book.getAuthorList();
                    if (authors == null || authors.size() <= 0 || authors.get(0) == null ||
                            authors.get(0).getNameCn() == null) {

                    } else {
                        if (holder.authorView != null) {
                            holder.authorView.setText("主编 " + authors.get(0).getNameCn());
                        }

                        if (viewMode == 7 || viewMode == 107) {
                            // Example: on a 1080 px screen at density 3, mode 7 allows 540 − 339 =
                            // 201 px, while mode 107 always allows dip2px(90), which is 270 px at
                            // that density.
                            int authorMaxWidth = viewMode == 7 ? DensityUtils
                                    .getScreenW(activity) / 2 - DensityUtils.dip2px(activity, 113f)
                                    : DensityUtils.dip2px(activity, 90f);

                            String zhuBian = authors.get(0).getNameCn();
                            if (zhuBian != null) {
                                String style = TextUtils.isEmpty(book.getStyle()) ? " 著" : " " + book.getStyle();
                                zhuBian = MyUtil.formatParentheses(zhuBian);
                                zhuBian = ellipsizeText(holder.contentView, zhuBian, authorMaxWidth, style);
                                holder.contentView.setText(zhuBian + style);
                            }
                        }
                    }
                }
            }

            // Modes 5 and 6 load getCoverImg and the others getImgUrl; mode 6 passes 237 to the
            // loader and every other mode passes 7.
            String imgUrl = viewMode == 5 ? book.getCoverImg() : (viewMode == 6 ? book.getCoverImg() : book.getImgUrl());

            ImageLoader.loadUrlCompressed(activity, imgUrl, holder.coverView, viewMode == 6 ? 237 : 7, false);

            // Count label for modes 5 and 6, shown only when getTotal is non-zero: a total of 12
            // shows as "12" in mode 6 and "共12辑" in mode 5.
            if (viewMode == 5 || viewMode == 6) {
                if (book.getTotal() != 0 && holder.extraView != null) {
                    holder.extraView.setText((viewMode == 6 ? "" : "共") + book.getTotal
                            () + (viewMode == 6 ? "" : "辑"));

                }
            }

            // The listener captures book and position, so each rebind replaces it with one for the
            // new item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickAllowed()) {
                        return;
                    }
                    SaEventTracker.trackViewClick(view , position);
                    if (viewMode == 107 && hideAuthor) {
                        openBookReader(book);
                        return;
                    }
                    // Outside modes 5 and 6, the detail screen gets type 7 for modes 107 and 207
                    // and the mode itself otherwise. Modes 5 and 6 open the list screen with the
                    // mode as the type.
                    if (viewMode != 5 && viewMode != 6) {
                        Intent intent = new Intent(activity, ActBookDetail.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("type", viewMode == 107 || viewMode == 207 ? 7 : viewMode);
                        intent.putExtra("bookName", book.getTitleCn());
                        intent.putExtra("preUrl", getPageName());
                        intent.putExtra("isHPProduct", true);
                        intent.putExtra("isHPTrans", true);
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(activity, ActBookDetailList.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("type", viewMode);
                        intent.putExtra("title", book.getTitleCn());

                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        private void bindViewHolder(ViewHolder holder, View convertView) {
            holder.titleView = (TextView) convertView.findViewById(R.id
                    .main_adapter_titleviewId);
            holder.contentView = (TextView) convertView.findViewById(R.id
                    .main_adapter_contentId);
            holder.extraView = (TextView) convertView.findViewById(R.id
                    .main_adapter_zhuBianId);
            holder.coverView = (ImageView) convertView.findViewById(R.id.main_adapter_imagId);
        }

        /**
         * Shortens src so that it and the suffix fit within spaceWidth, appending "..." without
         * measuring its width. Example: width 100, suffix 20 px and 15 px per character: the sixth
         * character brings the total to 110, so i steps back to 4 and the result is the first four
         * characters plus "...". If everything fits, or the overflow happens at the first or
         * second character, src comes back unchanged.
         */
        private String ellipsizeText(TextView textView, String src, int spaceWidth, String ellipsize) {
            Paint paint = textView.getPaint();
            float styleWidth = paint.measureText(ellipsize);
            int emptyLength = spaceWidth;

            float offsetWidth = styleWidth;
            int i = 0;
            char[] brs = src.toCharArray();
            for (i = 0; i < brs.length; i++) {
                offsetWidth += paint.measureText(brs[i] + "");
                if (offsetWidth > emptyLength) {
                    i--;
                    break;
                }
            }
            // 全部能放下时不截断
            if (i == brs.length) {
                i = 0;
            }
            if (i > 0 && i < src.length()) {
                src = src.substring(0, i) + "...";
            }
            return src;
        }

        /**
         * Online, the login check runs first, and the reader opens only when the callback reports
         * needReenter true, with the book's try-read flag. Offline, the reader opens at once with
         * that flag false. The result of retryCount == 2 is passed along as a flag.
         */
        private void openBookReader(final Book book) {
            // When AppConstants.accountLost is true, the account-lost dialog is shown and the
            // reader is not opened.
            if (AppConstants.accountLost) {
                MyUtil.showAccountLostDialog(getActivity());
                return;
            }
            boolean isNetworkConnected = MyUtil.isNetworkConnected(getActivity());
            if (isNetworkConnected) {
                HttpUtil.checkLoginState(getActivity(), new HttpCallback() {

                    @Override
                    public void onSuccess(boolean needReenter) {
                        super.onSuccess(needReenter);
                        if (needReenter) {
                            FBReader.oprationToBookReader(getActivity(),
                                    book, book.getType(), book.canTryRead(), AppConstants.retryCount == 2,null);
                        }
                    }
                });
            } else {
                FBReader.oprationToBookReader(getActivity(),
                        book, book.getType(), false, AppConstants.retryCount == 2,null);
            }
        }
    }

    /**
     * Copies a banner book into a Material for the info screen. The type is fixed to 4, the id is
     * converted to a string, and the title comes from getName rather than getTitleCn.
     */
    private Material bookToMaterial(Book resource) {
        Material material = new Material();
        material.setId(resource.getResId() + "");
        material.setBrief(resource.getBrief());
        material.setImgUrl(resource.getImgUrl());
        material.setType(4);
        material.setPrice(resource.getPrice());
        material.setHtml(resource.getHtml());
        material.setTitleCn(resource.getName());
        material.setTagList(resource.getTagList());
        KJLoger.log(logTag , "material = " + material.toString());
        return material;
    }

}
