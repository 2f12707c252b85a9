/*
 * Runs a home screen that loads its content in two HTTP parts and draws it section by section. The
 * first part is stored in homeData, and a chain of handler messages renders the category row,
 * recommended grid, new-book strip, middle banner, column grid and series grid before revealing
 * the content; the second part adds grouped sections to the same data. Refreshes reload both parts
 * and, after a first render, update adapters in place. Voice search gathers recognizer fragments
 * in an ordered map and posts the final text to the handler, which opens search.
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
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import adapters.ArticleAdapter;
import adapters.BookListAdapter3;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.ui.dialog.VoiceSearchDialog;

import event.ClickEvent;

import app.util2.ImageLoader;
import app.util2.ResultParser;


import callback.HttpCallback;
import listener.ScrollListener;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActBookList;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.ActRecentlyReadList;
import zenmemex.phonelawyer.activitys.ActSearchNew;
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

import exposure.ViewVisibilityTracker;
import exposure.ExposureTracker;

/**
 * 首页
 */
@Deprecated
public class HomeFragment2 extends BaseFragment2 implements XScrollView.IXScrollViewListener, EasyPermissions.PermissionCallbacks
{
    public String logTag = "---FgtMainPager---";

    /**
     * Filled from the inflated layout by the annotation; the search, scan and floating back views
     * are the ones widgetClick handles by id.
     */
    @BindView(id = R.id.head_title_parentLayId)
    public View headTitleLayout;
    @BindView(id = R.id.search_mainId, click = true)
    public View searchView;
    @BindView(id = R.id.scan_imgId, click = true)
    public ImageView scanImageView;
    @BindView(id = R.id.head_title_view_shop_cart_countId, click = true)
    public TextView cartCountView;

    /**
     * Pull-to-refresh and pull-up container; initViews makes this fragment its listener, so its
     * gestures arrive in onRefresh and onLoadMore, and addSectionViews places contentContainer
     * inside it.
     */
    @BindView(id = R.id.fgt_first_pager_xscrollviewId)
    public XScrollView scrollView;
    /**
     * Full-screen loading and error state: visible from initViews until handler message 10 hides
     * it, or switched to the request error view when a load fails with no earlier data to show.
     */
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.no_intenet_layId)
    public LinearLayout noInternetLayout;
    @BindView(id = R.id.floating_back_ImgId, click = true)
    public ImageView floatingBackButton;

    /**
     * Looked up inside bannerLayout in initViews; apart from taking focus there, it is only
     * touched in onDetach to release its memory.
     */
    public CustomPosterView posterView;
    /**
     * Top carousel, found on the first showTopBanner call and reused afterwards; onPause and
     * onResume stop and restart its autoplay once it exists.
     */
    public MZBannerView bannerView;

    /**
     * Section adapters are built when a section first renders and reused by showRecommendData on a
     * refresh, which swaps their lists through setItems instead of rebuilding the grids.
     */
    public BookAdapter recommendAdapter;
    public BookAdapter newBookAdapter;
    public BookAdapter moreAdapter;

    public ArticleAdapter articleAdapter;
    public BookAdapter columnAdapter;
    public BookAdapter seriesAdapter;

    /**
     * A new client is created on every loadHomeData call; both callbacks and onDestroyView release
     * it and set the field back to null, so a non-null value means a request object is still held.
     */
    public KJHttp http;
    public UpdateReceiver receiver;
    public Activity activity;
    /**
     * Becomes true when handler message 10 ends a render; from then on a clearing first-part load
     * updates the existing adapters instead of rerunning the whole message chain.
     */
    public boolean hasCachedData = false;
    /**
     * First-part response data; a second-part response only replaces its more list, and every
     * handler case that renders a section reads from this field.
     */
    public BookList homeData;
    public List<Book> articles;
    public LinearLayout contentContainer;
    /**
     * Mirrors whether pull-up loading is enabled: true after a failed second-part request so the
     * user can retry it, false once the second part succeeds.
     */
    public boolean hasMoreData = false;
    /**
     * Full new-book list kept for paging by nextNewBookPage; showNewBooks only stores it when the
     * list is longer than one page, and the adapter shows a slice of it.
     */
    public List<Book> newBooks;

    //各模块
    public LinearLayout bannerLayout;
    /**
     * Section layouts inflated once in initViews and stacked into contentContainer by
     * addSectionViews in a fixed order.
     */
    public LinearLayout categoryLayout;
    public LinearLayout recommendLayout;
    public LinearLayout recentLayout;
    public LinearLayout newBookLayout;
    public LinearLayout adLayout;
    public LinearLayout articleLayout;
    public LinearLayout specialColumnLayout;
    public LinearLayout articleListLayout;
    public LinearLayout seriesLayout;
    /**
     * Holds the grouped second-part sections; showMoreSections clears and refills it on each
     * render.
     */
    public LinearLayout moreContainer;

    /**
     * Horizontal new-book strip whose width and column count showNewBookGrid derives from the list
     * size.
     */
    public GridView newBookGrid;
    public GridView recentGrid;

    /**
     * Set by the recent-read broadcast and consumed in onResume, so the refresh happens when the
     * fragment is next in the foreground.
     */
    public boolean needRefreshRecent;
    /**
     * Footer text view created in addSectionViews; showLoadingTips switches its text between
     * loading and end-of-list.
     */
    public TextView bottomTipsView;

    /**
     * Message ids for the handler; the switch below uses the same literal values, so changing a
     * constant here does not change the case it reaches.
     */
    public static final int CODE_1 = 1;

    /**
     * Each case renders one section, and the method it calls sends the next id, so a first load
     * walks 1, 2, 4, 5, 7, 8 and ends at 10; a second-part load sends 9, which draws the grouped
     * sections and also ends at 10. Ids 3 and 6 fall to default, and 11 carries a recognized
     * search word.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by addBannerAndLoad only on a non-refresh load, after the top banner has
                // been set.
                case 1:
                    sendInitialMessages();
                    break;
                // Cases 2 to 8 read homeData, which is non-null when message 1 is posted; each
                // handler method posts the following id itself.
                case 2:
                    //推荐图书
                    showRecommendGrid(homeData);
                    break;
                case 4:
                    //新书
                    showNewBooks(homeData.getNewBook());
                    break;
                case 5:
                    //广告集合
                    showNewBooksPage(homeData.getBanner());
                    break;
                case 7:
                    showSpecialColumn(homeData);
                    break;
                case 8:
                    //系列丛书列表
                    showSeriesList(homeData);
                    break;
                case 9:
                    showHomeData(homeData);
                    break;
                // End of every render chain: hides the loading view, reveals the container hidden
                // by addSectionViews and marks the data as cached so later clearing loads take the
                // in-place path.
                case 10:
                    progressDialog.setVisibility(View.GONE);
                    if (contentContainer.getVisibility() == View.GONE) {
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    hasCachedData = true;
                    KJLoger.log(logTag, " 刷新成功");
                    break;
                case 11:
                    // The word comes from handleResult on the final recognizer result; an empty
                    // word returns before the dialog or recognizer state is touched.
                    String word = (String) msg.obj;
                    if (TextUtils.isEmpty(word)) {
                        return;
                    }
                    KJLoger.log(logTag, "进行搜索：" + word);
                    voiceDialog.dismiss();
                    startSearchActivity(word, true);
                    // Clears the fragment map after search starts so the next dialog session
                    // begins with no text.
                    resetSearchState();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set once the receiver is registered in initData; onDestroyView only unregisters when it is
     * true.
     */
    public boolean receiverRegistered = false;

    public VoiceSearchDialog voiceDialog;
    /**
     * Set in showVoiceDialog from the device model string; it switches the volume scaling used in
     * onVolumeChanged.
     */
    public boolean isVivoDevice;
    public SpeechRecognizer speechRecognizer;
    /**
     * Time of the latest startListening call; onError compares it with the current time to tell a
     * too-short attempt from an empty one.
     */
    public long speechStartTime;
    /**
     * True from end of speech until resetSearchState; while true, checkSearchResult does not push
     * the joined text into the dialog.
     */
    public boolean isRecognizing;
    public boolean recognizerReady;
    /**
     * Return code of the last startListening call; zero means the recognizer accepted the request,
     * anything else is only logged.
     */
    public int listenResult = 0;

    /**
     * Receives recognizer callbacks and moves the voice dialog through its states: listening on
     * speech start, recognizing after speech ends, text on each result, and an error or empty
     * message on failure.
     */
    public RecognizerListener recognizerListener = new RecognizerListener()
    {
        // Reads the joined text after parseRecognizerResult has stored the newest fragment.
        // Non-empty text is shown at once and, on the last result, is also posted as message 11 so
        // the handler opens search; an empty last result shows the no-result state instead.
        public final void handleResult(boolean isLast)
        {
            String text = getRecognizedText();
            if (!TextUtils.isEmpty(text)) {
                voiceDialog.showResult(text);
                if (isLast) {
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = text;
                    voiceDialog.dismiss();
                    handler.sendMessage(message);
                }
            } else if (isLast) {
                voiceDialog.showNoResult();
            }
        }

        @Override
        public void onBeginOfSpeech()
        {
            KJLoger.log(logTag, "onBeginOfSpeech");
            voiceDialog.showListening();
        }

        @Override
        public void onEndOfSpeech()
        {
            KJLoger.log(logTag, "onEndOfSpeech");
            voiceDialog.showRecording();
            isRecognizing = true;
            if (isRecognizing) {
                voiceDialog.startRecognizing();
            }
        }

        @Override
        public void onError(SpeechError error)
        {
            KJLoger.log(logTag, "onError：" + error.getErrorCode() + "  " + error.getErrorDescription());
            resetSearchState();
            // For this code the time since startListening picks the message: starting at 10000 ms
            // and failing at 10600 ms gives 600, under 1000, so the too-short state shows; a 3000
            // ms gap shows the no-result state.
            if (error.getErrorCode() == 10118) {
                long subTime = Math.abs(speechStartTime - System.currentTimeMillis());
                KJLoger.log(logTag, "subTime = " + subTime);
                if (subTime < 1000L) {
                    voiceDialog.showErrorTooShort();
                } else {
                    voiceDialog.showNoResult();
                }
            } else if (error.getErrorCode() == 20006) {
                MyUtil.showToastOnMain(getActivity(), "缺少录音权限");
                if (voiceDialog != null && voiceDialog.isShowing()) {
                    voiceDialog.dismiss();
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
        {
            KJLoger.log(logTag, "eventType=" + eventType);
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast)
        {
            KJLoger.log(logTag, "onResult");
            KJLoger.log(logTag, result.getResultString());
            parseRecognizerResult(result);
            KJLoger.log(logTag, "isLast = " + isLast);
            handleResult(isLast);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data)
        {
            int level = 10;
            if (volume < 10) {
                if (isVivoDevice) {
                    level = 10 + (volume == 0 ? volume * 5 : volume * 8);
                }
            } else {
                level = isVivoDevice ? volume * 8 : volume * 6;
            }
            voiceDialog.setVolume(level);
        }
    };

    /**
     * Recognizer fragments keyed by their sn field. A LinkedHashMap keeps first-insertion order,
     * so getRecognizedText joins fragments in arrival order, and a repeated sn replaces its text
     * without moving it.
     */
    public HashMap<String, String> resultMap = new LinkedHashMap<>();

    /**
     * Reports recognizer engine start-up; a non-zero code is logged and leaves recognizerReady
     * false.
     */
    public InitListener initListener = new InitListener()
    {
        @Override
        public void onInit(int code)
        {
            KJLoger.log(logTag, "SpeechRecognizer init() code = " + code);
            recognizerReady = code == 0;
            if (code != 0) {
                KJLoger.log(logTag, "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Set in initData from 20, 15 and 15 dp; section layouts and grids use them for padding and
     * spacing.
     */
    public int horizontalPadding = 0;
    public int verticalPadding = 0;
    public int sectionPadding = 0;
    /**
     * Shared by every click guard through canClick, so one 500 ms window covers all buttons;
     * starting at construction time means taps in the first 500 ms are refused.
     */
    public long lastClickTime = System.currentTimeMillis();

    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;

    /**
     * First step of the render chain: wires the four category buttons through bindCategoryClick,
     * then posts message 2 for the recommended grid.
     */
    public final void sendInitialMessages()
    {
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_shouyeId));
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_anliId));
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_fmId));
        bindCategoryClick(categoryLayout.findViewById(R.id.rb_yigouId));

        handler.sendEmptyMessage(2);

    }

    /**
     * Applies the five actions registered in initData to the page already built: cart badge,
     * reload after connectivity returns, adapter redraw, deferred recent-read refresh and
     * immediate recent-read refresh.
     */
    public class UpdateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("broadcast_action_update_cart_count")) {
                // A missing extra counts as 0 for the badge.
                int cartCount = intent.getIntExtra("cart", 0);
                MyUtil.resetTextStyle(cartCountView, cartCount);
            } else if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                // Reloads only when no recommended books are held, so regaining a connection does
                // not reload a page that already has data.
                if (homeData == null || homeData.getRecommend() == null || homeData.getRecommend().size() == 0) {
                    onRefresh();
                }
            } else if (intent.getAction().equals("broadcast_action_update_column_list_status")) {
                KJLoger.log(logTag, "收到更新广播");
                refreshAdapterData();
            } else if (intent.getAction().equals("broadcast_action_get_recently_read_book")) {
                needRefreshRecent = true;
            } else if (intent.getAction().equals("broadcast_action_update_first_page")) {
                refreshRecentBooks();
            }
        }
    }

    /**
     * Ends a recognition session: clears the recognizing flag, empties the fragment map, then
     * reruns checkSearchResult, which finds nothing to show in an empty map.
     */
    public final void resetSearchState()
    {
        isRecognizing = false;
        if (resultMap != null) {
            resultMap.clear();
        }
        checkSearchResult();
    }

    /**
     * 专栏
     */
    public final void showSpecialColumn(final BookList info)
    {
        // Draws the column section as a 3-column grid with at most the first three items, e.g.
        // five columns from the server render items 0 to 2. The more button opens the material
        // list with type 3 and request code 400, which onActivityResult watches; message 8
        // continues the chain.
        TextView titleTextView = (TextView) specialColumnLayout.findViewById(R.id.main_lay_titleId);
        titleTextView.setText(R.string.name_speceil_column);

        MyGridView gridView = (MyGridView) specialColumnLayout.findViewById(R.id.mygridviewId);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(MyUtil.widthScaleToPx(activity, 60));
        gridView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, MyUtil.heightScaleToPx(activity, 30));
        List<Book> column = null;
        // A null list passes through as null, which the adapter counts as zero items.
        if (info.getColumn() != null && info.getColumn().size() > 3) {
            column = info.getColumn().subList(0, 3);
        } else {
            column = info.getColumn();
        }

        columnAdapter = new BookAdapter(3, column);
        gridView.setFocusable(false);
        specialColumnLayout.setFocusable(false);
        gridView.setAdapter(columnAdapter);
        columnAdapter.notifyDataSetChanged();

        View moreButton = specialColumnLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!canClick()) {
                    return;
                }
                SaEventTracker.trackViewClick(v);
                if (homeData != null && homeData.getColumn() != null) {
                    Intent intent = new Intent(activity, ActMaterialList.class);
                    intent.putExtra("type", 3);// 跳转判断
                    startActivityForResult(intent, 400);
                }
            }
        });

        handler.sendEmptyMessage(8);
    }

    /**
     * 系列丛书列表
     */
    public final void showSeriesList(final BookList info)
    {
        // Draws the series section as a 2-column grid; the adapter's type 6 caps it at four items.
        // The more button opens the series list with type 6 and isBook false.
        TextView titleTextView = (TextView) seriesLayout.findViewById(R.id.main_lay_titleId);
        titleTextView.setText(R.string.name_series);

        MyGridView gridView = (MyGridView) seriesLayout.findViewById(R.id.mygridviewId);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(MyUtil.heightScaleToPx(activity, 30));
        gridView.setHorizontalSpacing(MyUtil.widthScaleToPx(activity, 10));
        gridView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, MyUtil.heightScaleToPx(activity, 30));
        seriesAdapter = new BookAdapter(6, info.getSeries());
        gridView.setFocusable(false);
        seriesLayout.setFocusable(false);
        gridView.setAdapter(seriesAdapter);
        View moreButton = seriesLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!canClick()) {
                    return;
                }
                SaEventTracker.trackViewClick(v);
                if (info.getSeries() != null) {
                    Intent intent = new Intent(activity, ActSeriesList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 6);// 跳转判断
                    bundle.putBoolean("isBook", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        // The part can already be 2 here: a clearing first load switches to the second part right
        // after posting message 1, and then message 9 ends the chain with its own message 10.
        if (getDataPartValue() == DATA_FIRST_PART) {
            handler.sendEmptyMessage(CODE_10);
        }
    }

    /**
     * 显示更多分组
     */
    public final void showHomeData(BookList info)
    {
        // Handles message 9: rebuilds the grouped sections from homeData's more list and posts
        // message 10, which reveals the content even if the first chain did not.
        showMoreSections(info);
        handler.sendEmptyMessage(CODE_10);
    }

    /**
     * One debounced listener per category button. The view id picks the target and type extra: the
     * first button opens the book list with 7, the second with 117, the fourth with 217, and the
     * third opens the material list with 3. The type sent to analytics differs from the extra for
     * the second and fourth buttons (8 and 9).
     */
    public final void bindCategoryClick(View view)
    {
        view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (!canClick()) {
                    return;
                }
                SaEventTracker.trackViewClick(v);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                int type = 0;
                switch (v.getId()) {
                    case R.id.rb_shouyeId:
                        intent.setClass(activity, ActBookList.class);
                        bundle.putInt("type", 7);// 跳转判断
                        type = 7;
                        bundle.putBoolean("isBook", true);// 跳转判断
                        intent.putExtras(bundle);
                        break;
                    case R.id.rb_anliId:
                        intent.setClass(activity, ActBookList.class);
                        bundle.putInt("type", 117);// 跳转判断
                        type = 8;
                        bundle.putBoolean("isBook", true);// 跳转判断
                        intent.putExtras(bundle);
                        break;
                    case R.id.rb_fmId:
                        intent.setClass(activity, ActMaterialList.class);
                        intent.putExtra("type", 3);// 跳转判断
                        type = 3;
                        break;
                    case R.id.rb_yigouId:
                        intent.setClass(activity, ActBookList.class);
                        bundle.putInt("type", 217);// 跳转判断
                        type = 9;
                        bundle.putBoolean("isBook", true);// 跳转判断
                        intent.putExtras(bundle);
                        break;
                    default:
                        break;
                }
                // An unmatched id leaves the intent without a component, so nothing starts but the
                // click is still tracked with type 0.
                if (intent.getComponent() != null) {
                    try {
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SaEventTracker.trackButtonClick(new ClickEvent(getHomeTitle(), "顶部", "栏目按钮", MyUtil.getTypeName(type)));
            }
        });

    }

    /**
     * Step 4 of the chain. A null list skips the new-book section, and the chain still goes on to
     * the mid banner, column and series sections.
     */
    public final void showNewBooks(List<Book> books)
    {
        if (books == null) {
            handler.sendEmptyMessage(5);
            return;
        }
        TextView titleTextView = (TextView) newBookLayout.findViewById(R.id.main_lay_titleId);
        titleTextView.setText(R.string.new_book);
        MyUtil.setVisibilityIfChanged(newBookLayout.findViewById(R.id.new_icon), View.VISIBLE);
        View imgView = newBookLayout.findViewById(R.id.imgId);
        imgView.setVisibility(View.GONE);
        // When the list fits in one page (six by default) the batch button is hidden; otherwise
        // the list is kept in newBooks and the button pages through it with nextNewBookPage.
        TextView batchTextView = (TextView) newBookLayout.findViewById(R.id.chakangengduoId);
        if (batchTextView != null) {
            if (books.size() <= newBookPageSize) {
                MyUtil.setVisibilityIfChanged(batchTextView, View.GONE);
            } else {
                newBooks = books;
                batchTextView.setText("换一换");

                batchTextView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        SaEventTracker.trackViewClick(v);
                        nextNewBookPage();
                    }
                });
            }
        }

        // The grid is sized before the adapter is set, and showNewBookGrid caps newBookShowCount
        // at the page size, so a list of ten gets books 0 to 5 as its first slice.
        showNewBookGrid(books);
        if (newBookAdapter == null) {

            // A single book is passed as the whole list; longer lists are cut at
            // min(newBookShowCount, size), so four books give all four.
            newBookAdapter = new BookAdapter(107, books.size() > 1 ? books.subList(0, Math.min(newBookShowCount, books.size())) : books);

            newBookGrid.setAdapter(newBookAdapter);
        } else {

            newBookAdapter.setItems(books.size() > 1 ? books.subList(0, Math.min(newBookShowCount, books.size())) : books);
        }
        handler.sendEmptyMessage(5);
    }

    /**
     * Page size for the new-book strip; newBookShowCount marks the end of the current page and is
     * moved by nextNewBookPage.
     */
    public int newBookPageSize = 6;//新书一页显示个数
    public int newBookShowCount = 6;

    /**
     * Sizes the horizontal new-book grid at one column per book, capped at the page size: four
     * books give four columns and a width of four column widths, while ten give six columns and
     * reset newBookShowCount to 6. A null list leaves the grid as it was.
     */
    public final void showNewBookGrid(List<Book> books)
    {
        if (books == null) {
            return;
        }
        int numColumn = books.size();
        if (numColumn > newBookPageSize) {
            numColumn = newBookPageSize;
            newBookShowCount = numColumn;
        }

        int columnWidth = MyUtil.widthScaleToPx(activity, 210);
        int gridviewWidth = (int) (numColumn * (columnWidth) * 1.0f);
        int itemWidth = (int) (columnWidth * 1.0f);
        KJLoger.log(logTag, "gridviewWidth = " + gridviewWidth);
        KJLoger.log(logTag, "itemWidth = " + itemWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(MyUtil.widthScaleToPx(activity, 26), 0, MyUtil.widthScaleToPx(activity, 26), 0);

        if (newBookGrid == null) {
            newBookGrid = (GridView) newBookLayout.findViewById(R.id.jinri_tuijian_gridviewId);
        }
        newBookGrid.setLayoutParams(params);
        newBookGrid.setColumnWidth(itemWidth);
        newBookGrid.setNumColumns(numColumn);
        newBookGrid.setFocusable(false);
    }

    /**
     * 最近阅读列表
     */
    public final void showRecentGrid()
    {
        // Fixes the recent-read grid at four columns, with a width of four scaled columns plus
        // side margins, whatever number of books it later holds.
        int columnWidth = MyUtil.widthScaleToPx(activity, 210);
        int gridviewWidth = (int) (columnWidth * 4 * 1.0f);
        int itemWidth = (int) (columnWidth * 1.0f);
        KJLoger.log(logTag, "gridviewWidth = " + gridviewWidth);
        KJLoger.log(logTag, "itemWidth = " + itemWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(MyUtil.widthScaleToPx(activity, 26), 0, MyUtil.widthScaleToPx(activity, 26), 0);

        if (recentGrid == null) {
            recentGrid = (GridView) recentLayout.findViewById(R.id.jinri_tuijian_gridviewId);
        }
        recentGrid.setLayoutParams(params);
        recentGrid.setColumnWidth(itemWidth);
        recentGrid.setNumColumns(4);
        recentGrid.setFocusable(false);
    }

    /**
     * Sets the recent-read header (new marker hidden, image shown), sizes its grid, wires the more
     * button to the recent-read list, then calls refreshRecentBooks.
     */
    public final void showRecentlyRead(View layout)
    {
        TextView titleTextView = (TextView) layout.findViewById(R.id.main_lay_titleId);
        titleTextView.setText(R.string.recently_read);
        MyUtil.setVisibilityIfChanged(layout.findViewById(R.id.new_icon), View.GONE);
        layout.findViewById(R.id.imgId).setVisibility(View.VISIBLE);
        showRecentGrid();
        View moreButton = recentLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!canClick()) {
                    return;
                }
                SaEventTracker.trackViewClick(v);
                Intent intent = new Intent(activity, ActRecentlyReadList.class);
                startActivity(intent);
            }
        });
        refreshRecentBooks();
    }

    /**
     * Fifth step: draws the middle banner and posts message 7 for the column section even when the
     * banner list is empty.
     */
    public final void showNewBooksPage(final List<Book> books)
    {
        showBannerList(books);
        handler.sendEmptyMessage(7);

    }

    /**
     * Middle carousel with rounded images and no indicator; a null or empty list leaves it
     * untouched. Clicks past the list size are ignored before openItemDetail runs with the middle
     * position tag.
     */
    public final void showBannerList(final List<Book> banners)
    {
        if (banners == null || banners.size() == 0) {
            return;
        }
        MZBannerView bannerView = (MZBannerView) adLayout.findViewById(R.id.vp_company);
        bannerView.setIndicatorVisible(false);
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener()
        {
            @Override
            public void onPageClick(View view, int position)
            {
                if (position >= banners.size()) {
                    return;
                }
                SaEventTracker.trackViewClick(view, position);
                openItemDetail(banners.get(position), "中部");
            }
        });


        bannerView.setPages(banners, new MZHolderCreator<RoundBannerHolder>()
        {
            @Override
            public RoundBannerHolder createViewHolder()
            {
                return new RoundBannerHolder();
            }
        });
        bannerView.start();

    }

    /**
     * 顶部轮播图
     */
    public final void showTopBanner(final List<Book> banners)
    {
        // A null list returns at once, but an empty one still reaches setPages. The view is
        // configured once (focus, 5000 ms autoplay delay, custom indicator images); the click
        // listener and pages are replaced on each call so clicks use the latest list.
        if (banners == null) {
            return;
        }
        if (bannerView == null) {
            bannerView = (MZBannerView) bannerLayout.findViewById(R.id.mzbanner_id);
            bannerView.setFocusable(true);
            bannerView.requestFocus();
            bannerView.setDelayedTime(5000);
            bannerView.setIndicatorVisible(true);
            bannerView.setIndicatorRes(R.mipmap.ic_home_advert_page_active, R.mipmap.ic_home_advert_page_normal);
        }
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener()
        {
            @Override
            public void onPageClick(View view, int position)
            {
                if (position >= banners.size()) {
                    return;
                }
                SaEventTracker.trackViewClick(view, position);
                openItemDetail(banners.get(position), "顶部");
            }
        });
        bannerView.setPages(banners, new MZHolderCreator<BannerImageHolder>()
        {
            @Override
            public BannerImageHolder createViewHolder()
            {
                return new BannerImageHolder();
            }
        });
        bannerView.start();
    }

    /**
     * Sets the top banner and, unless refreshing, posts message 1 to start the render chain; the
     * refresh path relies on showRecommendData instead. The boolean rides in the message object,
     * but case 1 does not read it.
     */
    public final void addBannerAndLoad(List<Book> banners, boolean refresh)
    {
        KJLoger.log(logTag, "addViewPagerDate refrush = " + refresh);
        showTopBanner(banners);
        if (refresh) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = refresh;
        handler.sendMessage(message);
    }


    /**
     * Passed as the preUrl extra by the detail launches in this class.
     */
    @Override
    public String getPageName()
    {
        return "首页";
    }


    /**
     * Chooses the endpoint in loadHomeData and how its response is applied: part 1 replaces
     * homeData and renders, part 2 merges the more list.
     */
    public int dataPart = DATA_FIRST_PART;
    public static final int DATA_FIRST_PART = 1;
    public static final int DATA_SECOND_PART = 2;

    public final int getDataPartValue()
    {
        return dataPart;
    }

    public final String getHomeTitle()
    {
        return "首页";
    }

    public final void setPartValue(int value)
    {
        this.dataPart = value;
    }

    /**
     * Requests the current part. With clear true a successful first part switches dataPart to 2
     * and calls itself again for the second; with clear false the second part waits for the series
     * section to be seen (see initWidget). Both callbacks stop the pull indicators before anything
     * else.
     */
    public void loadHomeData(final boolean clear, Boolean... onLoadMore)
    {
        http = new KJHttp();
        if (clear) {
            if (onLoadMore == null) {
                System.gc();
                if (progressDialog.getVisibility() == View.GONE) {
                    progressDialog.setVisibility(View.VISIBLE);
                }
                progressDialog.showLoading();
            }
        }
        final long startTime = System.currentTimeMillis();
        if (getDataPartValue() == DATA_SECOND_PART) {
            KJLoger.log(logTag, "开始请求第二部分 ");
        }
        HttpConfig config = new HttpConfig();
        // TIMEOUT is a static field, so the 30-second limit applies to every config, not only this
        // one.
        HttpConfig.TIMEOUT = 30 * 1000;
        http.A(config);
        http.l(getDataPartValue() == DATA_FIRST_PART ? ApiUrls.homeFirstPartUrl : ApiUrls.homeSecondPartUrl, new BaseParams(), !clear, new HttpCallBack()
        {
            @Override
            public void onFailure(int errNo, String strMsg)
            {
                super.onFailure(errNo, strMsg);
                // Second-part failures enable pull-up loading so onLoadMore can retry; first-part
                // failures disable it.
                hasMoreData = getDataPartValue() == DATA_SECOND_PART;
                scrollView.setPullLoadEnable(hasMoreData);
                KJLoger.log(logTag, "请求失败：errNo = " + errNo + "--strMsg = " + strMsg);
                scrollView.stopRefresh();
                scrollView.stopLoadMore();
                // With earlier data the old page stays and only the loading view is hidden;
                // without it the error view shows.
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
            public void onSuccess(String t)
            {
                super.onSuccess(t);
                long loadTime = System.currentTimeMillis();
                KJLoger.log(logTag, "请求成功:用时：" + (loadTime - startTime) + " part = " + getDataPartValue());
                scrollView.stopRefresh();
                scrollView.stopLoadMore();

                AllInfoResponse response;
                // Malformed JSON shows the error view and returns; a null parse result returns
                // with no UI change.
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(t, AllInfoResponse.class);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    progressDialog.showRequestError();
                    return;
                }
                if (response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    if (getDataPartValue() == DATA_FIRST_PART) {
                        // In-place path: only after a completed render does a clearing load swap
                        // the banner and adapter contents without the message chain, then post
                        // message 10 to hide the loading view. A null payload still reaches
                        // message 10.
                        if (clear && hasCachedData) {
                            homeData = null;
                            homeData = response.getData();
                            // A null payload skips the banner and adapter updates.
                            if (homeData != null) {
                                addBannerAndLoad(homeData.getAdList(), true);
                                showRecommendData(homeData);
                            }
                            handler.sendEmptyMessage(CODE_10);
                        } else {
                            homeData = response.getData();
                            if (homeData != null) {
                                addBannerAndLoad(homeData.getAdList(), false);
                            } else {
                                progressDialog.showRequestError();
                            }
                        }

                    } else {

                        // Second part succeeded: pull-up loading is turned off and the more list
                        // is merged into the first-part data, so a second part arriving while
                        // homeData is null is dropped.
                        hasMoreData = false;
                        scrollView.setPullLoadEnable(hasMoreData);
                        dismissDialog();
                        BookList tNote = response.getData();
                        if (tNote == null || homeData == null) {
                            return;
                        }

                        homeData.setMore(tNote.getMore());

                        handler.sendEmptyMessage(9);

                    }

                } else {

                    progressDialog.showRequestError();

                }
                KJLoger.log(logTag, " getAllInfo 转换用时= " + (System.currentTimeMillis() - startTime));
                if (http != null) {
                    http.f();
                    http = null;
                }

                // Chains the second part only after a successful clearing first-part load such as
                // onRefresh; the recursive call passes true for the extra argument.
                if (response.isSuccess() && clear && getDataPartValue() == DATA_FIRST_PART) {
                    setPartValue(DATA_SECOND_PART);
                    KJLoger.log(logTag, "预备请求第二部分 ");
                    loadHomeData(true, true);
                }
            }
        });
    }

    /**
     * 推荐图书
     */
    public final void showRecommendGrid(final BookList info)
    {
        // Second step: 2-column recommended grid whose adapter type 7 caps it at six books. The
        // more button opens the book list with type 7, and message 4 continues to the new books.
        MyGridView gridView = (MyGridView) recommendLayout.findViewById(R.id.mygridviewId);
        gridView.setNumColumns(2);
        gridView.setGravity(Gravity.CENTER);
        TextView titleTextView = (TextView) recommendLayout.findViewById(R.id.main_lay_titleId);
        titleTextView.setText(R.string.name_recommend_book);
        gridView.setVerticalSpacing(MyUtil.heightScaleToPx(activity, 50));
        gridView.setHorizontalSpacing(MyUtil.widthScaleToPx(activity, 38));
        gridView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, MyUtil.heightScaleToPx(activity, 50));
        gridView.setFocusable(false);
        recommendLayout.setFocusable(false);
        recommendAdapter = new BookAdapter(7, info.getRecommend());
        gridView.setAdapter(recommendAdapter);
        View moreButton = recommendLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!canClick()) {
                    return;
                }
                SaEventTracker.trackViewClick(v);
                if (info != null) {
                    Intent intent = new Intent(activity, ActBookList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);// 跳转判断
                    bundle.putBoolean("isBook", true);// 跳转判断
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        handler.sendEmptyMessage(4);
    }

    /**
     * 文章列表
     */
    public final void showArticleList(final BookList info)
    {
        // Renders the article list with transparent dividers of sectionPadding height; items open
        // book detail with type 8 and the more button opens the book list with type 117, both
        // under request code 400, then message 7 follows.
        articles = info.getArticle();
        MyListView listView = (MyListView) articleLayout.findViewById(R.id.my_listviewId);
        View line = articleLayout.findViewById(R.id.main_lay_lineId);
        line.setVisibility(View.GONE);
        TextView titleTextView = (TextView) articleLayout.findViewById(R.id.main_lay_titleId);
        titleTextView.setText(R.string.name_papers);
        if (activity != null) {
            listView.setDivider(new ColorDrawable(MyUtil.getColor(activity, com.google.zxing.R.color.transparent)));
        }
        listView.setDividerHeight(sectionPadding);
        listView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        listView.setFocusable(false);
        articleLayout.setFocusable(false);
        if (activity != null) {
            articleAdapter = new ArticleAdapter(activity, articles);
        }
        listView.setAdapter(articleAdapter);
        View moreButton = articleLayout.findViewById(R.id.main_cha_kan_geng_duoId);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (!canClick()) {
                    return;
                }
                SaEventTracker.trackViewClick(v);
                if (homeData != null && articles != null) {
                    Intent intent = new Intent(activity, ActBookList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 117);
                    bundle.putBoolean("isBook", true);// 跳转判断
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 400);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                if (!canClick()) {
                    return;
                }
                if (info != null && articles != null) {
                    Intent intent = new Intent(activity,
                            ActBookDetail.class);
                    // The id is sent as text by prefixing an empty string.
                    intent.putExtra("bookId", "" + articles.get(position).getId());
                    intent.putExtra("type", 8);
                    intent.putExtra("bookName", articles.get(position).getTitleCn());
                    intent.putExtra("preUrl", getPageName());
                    intent.putExtra("isHPProduct", true);
                    intent.putExtra("isHPTrans", true);
                    startActivityForResult(intent, 400);

                }
            }
        });
        handler.sendEmptyMessage(7);

    }

    /**
     * Redraws the column and article adapters from their current lists; called from the broadcast,
     * a 401 result for request 400 and account changes.
     */
    public final void refreshAdapterData()
    {
        if (columnAdapter != null) {
            columnAdapter.notifyDataSetChanged();
        }
        if (articleAdapter != null) {
            articleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty more list leaves the current sections. Otherwise old children are removed
     * before one view per group is added, and the footer switches to its end-of-list text.
     */
    public final void showMoreSections(BookList info)
    {
        if (info == null) {
            return;
        }
        List<MoreList> more = info.getMore();
        if (more != null && more.size() != 0) {
            if (moreContainer.getChildCount() > 0) {
                moreContainer.removeAllViews();
            }
            for (int k = 0; k < more.size(); k++) {
                View section = createMoreSection(more.get(k));
                if (section != null) {
                    moreContainer.addView(section);
                }
            }
            showLoadingTips(true);
        }
    }

    /**
     * Builds one grouped section: the first three books go to a 3-column grid (type 207) and the
     * rest to a list below, so eight books give items 0 to 2 in the grid and 3 to 7 in the list;
     * with three or fewer the list gets null. The more button is hidden only when the group has
     * books.
     */
    public final View createMoreSection(MoreList moreList)
    {
        if (moreList == null) {
            return null;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.diff_lay, null);
        View titleLay = view.findViewById(R.id.head_layId);
        titleLay.setPadding(horizontalPadding, sectionPadding, horizontalPadding, 0);
        MyUtil.setTextSafe((TextView) view.findViewById(R.id.main_lay_titleId), moreList.getName());
        MyGridView gridView = (MyGridView) view.findViewById(R.id.mygridviewId);
        ListView listView = (ListView) view.findViewById(R.id.listviewId);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(verticalPadding);
        gridView.setHorizontalSpacing(MyUtil.widthScaleToPx(activity, 68));
        gridView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, MyUtil.heightScaleToPx(activity, 30));
        List<Book> bookList = moreList.getBookList();
        if (bookList != null && bookList.size() != 0) {
            BookAdapter adapter = new BookAdapter(207, bookList.size() > 3 ? bookList.subList(0, 3) : bookList);
            gridView.setFocusable(false);
            view.setFocusable(false);
            gridView.setAdapter(adapter);
            listView.setPadding(horizontalPadding, DensityUtils.dip2px(activity, 3.0f), horizontalPadding, DensityUtils.dip2px(activity, 3.0f));
            listView.setAdapter(new BookListAdapter3(getActivity(),
                    bookList.size() > 3 ? bookList.subList(3, bookList.size()) : null));
            MyUtil.setVisibilityIfChanged(view.findViewById(R.id.main_cha_kan_geng_duoId), View.GONE);
        }
        return view;
    }

    /**
     * true shows the end-of-list message, false the loading message.
     */
    public final void showLoadingTips(boolean noMore)
    {
        MyUtil.setTextSafe(bottomTipsView, noMore ? "哎呀，我已经到头了！" : "加载中...");
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fgt_first_pager, container, false);
    }

    /**
     * Registers the receiver for five actions, derives paddings from dp values and hooks scrolling
     * to the back-to-top button and exposure dispatch.
     */
    @Override
    public void initData()
    {
        super.initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_update_cart_count");// 当改变购物车列表数量时
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        filter.addAction("broadcast_action_update_column_list_status");
        filter.addAction("broadcast_action_get_recently_read_book");
        filter.addAction("broadcast_action_update_first_page");
        activity = getActivity();
        receiver = new UpdateReceiver();
        registerBroadCast(receiver, filter);
        receiverRegistered = true;
        horizontalPadding = DensityUtils.dip2px(activity, 20);
        verticalPadding = DensityUtils.dip2px(activity, 15);
        sectionPadding = DensityUtils.dip2px(activity, 15);
        //处理回到顶部的图标显示隐藏
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setOnMyScrolListener(new ScrollListener()
        {
            @Override
            public void onScroll(int scrollY, boolean toBottom)
            {
                // Shows the button past one screen height and hides it at 20 px or less; between
                // the two it keeps its current state.
                if (scrollY > DensityUtils.getScreenH(activity)) {
                    MyUtil.setVisibilityIfChanged(floatingBackButton, View.VISIBLE);
                } else if (scrollY <= 20) {
                    MyUtil.setVisibilityIfChanged(floatingBackButton, View.GONE);
                }
                ViewVisibilityTracker.getInstance().dispatch();
            }
        });
    }

    /**
     * Builds the views and section stack, then, when online, registers an exposure callback on the
     * series section and loads the first part without clearing. Offline it returns before any
     * request, and the loading view stays until a refresh.
     */
    @Override
    public void initWidget(View parentView)
    {
        super.initWidget(parentView);
        adapterStateBar(parentView);
        changeText(getHomeTitle());
        initViews(parentView);
        addSectionViews();
        MyUtil.resetTextStyle(cartCountView, AppConstants.cartCount);
        if (!MyUtil.isNetworkConnected(activity)) {
            return;
        }

        ViewVisibilityTracker.getInstance().track(seriesLayout, new ExposureTracker.VisibilityCallback()
        {
            @Override
            public void onPosition(int visibility)
            {
                KJLoger.log(logTag, "visible = true");
                // With no first-part data yet the callback does nothing; otherwise it loads the
                // second part with clear true.
                if (homeData == null) {
                    return;
                }
                setPartValue(DATA_SECOND_PART);
                loadHomeData(true);
            }
        });
        // The footer shows the loading text before the first request starts.
        showLoadingTips(false);
        setPartValue(DATA_FIRST_PART);
        loadHomeData(false);
    }

    /**
     * Handles the annotated views behind the shared 500 ms guard: search opens the search screen
     * with from 0, scan asks the host for a permission, and the back button scrolls to the top.
     */
    @Override
    public void widgetClick(View v)
    {
        super.widgetClick(v);
        if (!canClick()) {
            return;
        }
        SaEventTracker.trackViewClick(v);
        switch (v.getId()) {
            case R.id.search_mainId:
                Intent intent = new Intent(activity, ActSearchNew.class);
                intent.putExtra("from", 0);
                startActivity(intent);
                break;
            case R.id.scan_imgId:
                ((MainActivity) getActivity()).requestPermission();
                break;
            case R.id.floating_back_ImgId:
                scrollView.smoothScrollTo(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates each section layout once and applies the shared paddings; pull refresh is on and
     * pull-up loading off until a second-part failure turns it on.
     */
    public final void initViews(View parentView)
    {
        progressDialog.setVisibility(View.VISIBLE);
        //滚动布局
        scrollView.setPullRefreshEnable(true);
        scrollView.setPullLoadEnable(false);
        scrollView.setIXScrollViewListener(this);
        contentContainer = new LinearLayout(activity);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentContainer.setLayoutParams(containerParams);
        bannerLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.adcontainer_item, null);
        int screenWidth = DensityUtils.getScreenW(getActivity());
        // Keeps a 750:280 aspect ratio: a 1080 px wide screen gives 1080 / 750 * 280 = 403 px.
        int bannerHeight = (int) (screenWidth / 750f * 280);
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        categoryLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.main_fenlei_lay, null);
        View radioGroup = categoryLayout.findViewById(R.id.radio_GroupId);
        radioGroup.setPadding(0, verticalPadding, 0, verticalPadding);
        TextView tv = (TextView) categoryLayout.findViewById(R.id.class_jikanId);
        tv.setText(R.string.name_papers);
        TextView three_tv = (TextView) categoryLayout.findViewById(R.id.class_lawId);
        TextView three_title = (TextView) categoryLayout.findViewById(R.id.three_title);
        MyUtil.setTextRes(three_title, R.string.name_speceil_column);
        MyUtil.setTextRes(three_tv, R.string.name_series);

        recommendLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.main_gridview_lay, null);
        View titleLay = recommendLayout.findViewById(R.id.head_layId);
        titleLay.setPadding(horizontalPadding, sectionPadding, horizontalPadding, 0);
        newBookLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.main_jinrituijian_lay, null);
        newBookLayout.setPadding(0, 0, 0, sectionPadding);
        titleLay = newBookLayout.findViewById(R.id.head_layId);
        titleLay.setPadding(horizontalPadding, sectionPadding, horizontalPadding, 0);
        //广告图
        adLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.second_ad_lay_item, null);
        adLayout.setPadding(horizontalPadding, DensityUtils.dip2px(activity, 5), horizontalPadding, DensityUtils.dip2px(activity, 5));

        specialColumnLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.main_gridview_lay, null);
        MyUtil.setVisibilityIfChanged(specialColumnLayout.findViewById(R.id.main_lay_lineId), View.GONE);
        titleLay = specialColumnLayout.findViewById(R.id.head_layId);
        titleLay.setPadding(horizontalPadding, sectionPadding, horizontalPadding, 0);

        articleListLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.main_listview_lay, null);
        titleLay = articleListLayout.findViewById(R.id.head_layId);
        titleLay.setPadding(horizontalPadding, sectionPadding, horizontalPadding, 0);

        seriesLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.main_gridview_lay, null);
        titleLay = seriesLayout.findViewById(R.id.head_layId);
        titleLay.setPadding(horizontalPadding, sectionPadding, horizontalPadding, 0);

        moreContainer = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.diff_group, null);

        posterView = (CustomPosterView) bannerLayout.findViewById(R.id.custom_viewpagerId);
        posterView.setFocusable(true);
        posterView.requestFocus();
    }

    /**
     * Stacks sections in display order (banner, categories, recommended, new books, middle ad,
     * columns, series, grouped sections, footer) into the hidden container that message 10
     * reveals.
     */
    public final void addSectionViews()
    {
        contentContainer.setVisibility(View.GONE);
        contentContainer.addView(bannerLayout);

        contentContainer.addView(categoryLayout);
        contentContainer.addView(recommendLayout);
        contentContainer.addView(newBookLayout);
        contentContainer.addView(adLayout);
        contentContainer.addView(specialColumnLayout);
        contentContainer.addView(seriesLayout);
        contentContainer.addView(moreContainer);
        View bottomTips = LayoutInflater.from(activity).inflate(R.layout.bootom_line, null);
        bottomTipsView = (TextView) bottomTips.findViewById(R.id.bottom_tips1);
        contentContainer.addView(bottomTips);
        scrollView.setView(contentContainer);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Request 400 is used by the column, article and more-button launches; a 401 result from them
     * redraws the column and article adapters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        if (requestCode == 400 && resultCode == 401) {
            refreshAdapterData();
        }
    }

    /**
     * Releases what the fragment set up: the receiver, any held HTTP client, the recognizer
     * (stopped and cancelled) and the exposure tracker; the voice dialog only has its wave
     * animation cancelled.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (receiverRegistered) {
            activity.unregisterReceiver(receiver);
        }

        if (http != null) {
            http.f();
            http = null;
        }
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer = null;
        }
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.cancelWave();
        }
        ViewVisibilityTracker.getInstance().reset();
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        KJLoger.log(logTag, "onDetach");

        if (posterView != null) {
            posterView.clearMemory();
        }
    }

    /**
     * Pauses carousel autoplay, the dialog's wave animation and image loading while hidden;
     * onResume undoes each.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (bannerView != null) {
            bannerView.pause();
        }
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.stopWave();
        }
        ImageLoader.with(getActivity()).pauseRequests();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        KJLoger.log(logTag, "onResume");
        if (bannerView != null) {
            bannerView.start();
        }
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.resumeWave();
        }

        KJLoger.log(logTag, "refrushRecently=" + needRefreshRecent);
        // Applies a recent-read refresh that the receiver deferred while the fragment was in the
        // background.
        if (needRefreshRecent) {
            refreshRecentBooks();
            needRefreshRecent = false;
        }
        ImageLoader.with(getActivity()).resumeRequests();
    }

    /**
     * 刷新最近阅读
     */
    public final void refreshRecentBooks()
    {
    }

    @Override
    public void updateLoginInfo()
    {
        super.updateLoginInfo();
        if (columnAdapter != null) {
            columnAdapter.notifyDataSetChanged();
        }
        if (articleAdapter != null) {
            articleAdapter.notifyDataSetChanged();
        }
        refreshRecentBooks();

    }

    /**
     * Pull-up loading is only enabled after a second-part failure, so this retries the current
     * part with clear true.
     */
    @Override
    public void onLoadMore()
    {
        KJLoger.log(logTag, "onLoadMore");
        loadHomeData(true, true);
    }

    /**
     * Offline it stops the refresh indicator and shows a network alert. Otherwise it hides the
     * no-network layout, clears the image cache, resets to the first part and reloads with clear,
     * which chains the second part on success; the footer shows loading until grouped sections
     * exist.
     */
    @Override
    public void onRefresh()
    {
        if (!MyUtil.isNetworkConnected(activity)) {
            scrollView.stopRefresh();
            if (!MyUtil.isNetworkConnected(activity)) {
                note(activity, "提示", "网络异常", "确定");
            }
            return;
        }
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            noInternetLayout.setVisibility(View.GONE);
        }
        MyUtil.clearImageCache(activity);
        setPartValue(DATA_FIRST_PART);
        if (homeData == null || homeData.getMore() == null) {

            showLoadingTips(false);
        }
        loadHomeData(true);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        KJLoger.log(logTag, "--onPermissionsGranted--");
    }

    /**
     * A permanent denial opens the app settings dialog; otherwise a short toast reports the
     * refusal.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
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
     * Creates the dialog and recognizer once and reuses them; the dialog's onShow callback starts
     * recognition, its bottom tip ends listening early, and dismissing cancels the recognizer.
     */
    public void showVoiceDialog()
    {
        if (Build.MODEL.toLowerCase().contains("vivo")) {
            isVivoDevice = true;
        }
        if (voiceDialog == null) {
            voiceDialog = new VoiceSearchDialog(getActivity(), R.style.my_dialog);
            voiceDialog.setListener(new VoiceSearchDialog.VoiceSearchListener()
            {
                @Override
                public void onShow()
                {
                    startVoiceRecognize();
                }

                @Override
                public void onBottomTipClick()
                {
                    if (speechRecognizer != null) {
                        speechRecognizer.stopListening();
                        recognizerListener.onEndOfSpeech();
                    }
                }

                @Override
                public void onResult(String text)
                {
                }

                @Override
                public void onDismiss()
                {
                    if (speechRecognizer != null) {
                        speechRecognizer.cancel();
                    }
                }
            });
            initSpeechRecognizer();
        }
        voiceDialog.show();
    }

    /**
     * Clears previous text, then either shows the no-network state or starts listening.
     */
    public final void startVoiceRecognize()
    {
        resetSearchState();
        if (!MyUtil.isNetworkConnected(getActivity())) {
            voiceDialog.showNoNetwork();
        } else {
            startListening();
        }
    }

    /**
     * Initializes the speech SDK before creating the recognizer; the init result reaches
     * initListener.
     */
    public final void initSpeechRecognizer()
    {
        MyUtil.initSpeechSdk(getActivity());
        speechRecognizer = SpeechRecognizer.createRecognizer(getActivity(), initListener);
    }

    /**
     * Shows the joined text only when fragments exist, the text is non-empty and recognition is
     * not in progress; returns whether it showed anything.
     */
    public final boolean checkSearchResult()
    {
        HashMap<String, String> map = resultMap;
        if (map != null && map.size() > 0 && !TextUtils.isEmpty(getRecognizedText()) && !isRecognizing) {
            voiceDialog.showResult(getRecognizedText());
            return true;
        }
        return false;
    }

    /**
     * 按识别片段顺序拼接识别结果
     */
    public final String getRecognizedText()
    {
        // Joins fragments in map order; an empty map gives an empty string.
        StringBuffer buffer = new StringBuffer();
        for (String key : resultMap.keySet()) {
            buffer.append(resultMap.get(key));
        }
        return buffer.toString();
    }

    /**
     * Stores one result: the text comes from ResultParser and the key from the JSON sn field. If
     * the JSON cannot be parsed the key is null, so every such result overwrites the same
     * null-keyed entry.
     */
    public final void parseRecognizerResult(RecognizerResult result)
    {
        String text = ResultParser.parseIatResult(result.getResultString());
        String sn;
        try {
            sn = new JSONObject(result.getResultString()).optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
            sn = null;
        }
        resultMap.put(sn, text);
        checkSearchResult();
    }

    /**
     * Stamps the start time read by onError, applies the parameters, then starts listening with
     * the shared listener.
     */
    public final void startListening()
    {
        speechStartTime = System.currentTimeMillis();
        setRecognizerParams();
        listenResult = speechRecognizer.startListening(recognizerListener);
        if (listenResult != 0) {
            KJLoger.log(logTag, "听写失败,错误码：" + listenResult);
        } else {
            KJLoger.log(logTag, getString(R.string.text_begin));
        }
    }

    /**
     * Cloud Mandarin dictation with JSON results; vad_bos and vad_eos set silence limits in
     * milliseconds before and after speech, and the audio is saved as WAV to a fixed path under
     * external storage.
     */
    public void setRecognizerParams()
    {
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("engine_type", "cloud");
        speechRecognizer.setParameter("result_type", "json");
        speechRecognizer.setParameter("language", "zh_cn");
        speechRecognizer.setParameter("accent", "mandarin");
        speechRecognizer.setParameter("vad_bos", "2000");
        speechRecognizer.setParameter("vad_eos", "1500");
        speechRecognizer.setParameter("asr_ptt", "0");
        speechRecognizer.setParameter("audio_format", "wav");
        speechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Opens search with the word and a flag; the voice path passes true.
     */
    public final void startSearchActivity(String word, boolean fromFirstSearch)
    {
        Intent intent = new Intent(getActivity(), ActSearchNew.class);
        intent.putExtra("word", word);
        intent.putExtra("fromFirstSearch", fromFirstSearch);
        startActivity(intent);
    }

    /**
     * 防止重复点击
     */
    public final boolean canClick()
    {
        // Refuses a click within 500 ms of the last accepted one: with the last at 1000 ms, a tap
        // at 1300 ms is refused and one at 1600 ms accepted. The absolute value keeps a backwards
        // clock change from locking clicks out.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) <= 500L) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 新书换一批，到末尾后从头补足
     */
    public final void nextNewBookPage()
    {
        // Pages through newBooks one page at a time and wraps. With ten books and 0 to 5 showing,
        // 6 + 6 > 10, so it shows 6 to 9 then 0 and 1 and sets the offset to 2; the next call
        // shows 2 to 7 (offset 8); the next wraps to 8, 9 and 0 to 3 (offset 4). Lists shorter
        // than a page do nothing.
        List<Book> books = this.newBooks;
        if (books != null) {
            int size = books.size();
            int pageSize = this.newBookPageSize;
            if (size >= pageSize) {
                if (this.newBookShowCount + pageSize > this.newBooks.size()) {
                    List<Book> pageList = new ArrayList<>();
                    int total = this.newBooks.size();
                    int offset = this.newBookShowCount;
                    int tailCount = total - offset;
                    List<Book> tailList = this.newBooks.subList(offset, offset + tailCount);
                    int headCount = this.newBookPageSize - tailCount;
                    List<Book> headList = this.newBooks.subList(0, headCount);
                    pageList.addAll(tailList);
                    pageList.addAll(headList);
                    newBookAdapter.setItems(pageList);
                    this.newBookShowCount = headCount;
                } else {
                    BookAdapter adapter = newBookAdapter;
                    List<Book> allBooks = this.newBooks;
                    int offset = this.newBookShowCount;
                    adapter.setItems(allBooks.subList(offset, this.newBookPageSize + offset));
                    this.newBookShowCount += this.newBookPageSize;
                }
            }
        }
    }

    /**
     * 推荐阅读数据显示
     */
    public final void showRecommendData(BookList info)
    {
        // Refresh path: replaces each adapter's list in place when the server sent it, resets the
        // new-book slice to the first page when there is more than one book, redraws the middle
        // banner, and on the second part rebuilds the grouped sections. Grids are not
        // reconfigured, so column counts and widths stay from the first render.
        if (info == null) {
            return;
        }
        if (info.getRecommend() != null) {
            if (recommendAdapter == null) {
                recommendAdapter = new BookAdapter(7, info.getRecommend());
            } else {
                recommendAdapter.setItems(info.getRecommend());
            }
        }
        if (info.getNewBook() != null) {
            if (newBooks != null) {
                newBooks.size();

                info.getNewBook().size();
            }
            newBooks = info.getNewBook();
            if (newBooks != null) {
                if (newBooks.size() > 1) {
                    newBookShowCount = newBookPageSize;
                }

                if (newBookAdapter == null) {
                    newBookAdapter = new BookAdapter(107, newBooks.size() > 1 ? newBooks.subList(0, Math.min(newBookShowCount, newBooks.size())) : newBooks);
                } else {
                    newBookAdapter.setItems(newBooks.size() > 1 ? newBooks.subList(0, Math.min(newBookShowCount, newBooks.size())) : newBooks);
                }
            }
        }
        if (info.getArticle() != null) {
            articles = info.getArticle();
            if (articleAdapter == null) {
                articleAdapter = new ArticleAdapter(activity);
            }
            articleAdapter.setItems(articles);
        }

        if (info.getColumn() != null) {
            if (columnAdapter == null) {
                columnAdapter = new BookAdapter(3, info.getColumn());
            } else {
                columnAdapter.setItems(info.getColumn());
            }
        }

        if (info.getSeries() != null) {
            if (seriesAdapter == null) {
                seriesAdapter = new BookAdapter(6, info.getSeries());
            } else {
                seriesAdapter.setItems(info.getSeries());
            }
        }
        showBannerList(info.getBanner());
        if (getDataPartValue() == DATA_SECOND_PART) {
            showMoreSections(info);
        }
    }


    /**
     * One adapter for every book grid; listType selects the item cap, layout, image size, text and
     * click target. Types used here are 7 recommended, 107 new books, 3 columns, 6 series and 207
     * grouped sections; 5 also has layout and click handling.
     */
    public class BookAdapter extends BaseAdapter
    {
        public int listType;
        public List<Book> bookList;
        public boolean isCompact;//是否为紧凑布局 目前只在新书列表中使用

        /**
         * Values 0 to 5 stay below getViewTypeCount's 6, which AbsListView requires for recycling
         * views by type.
         */
        public final int VIEW_TYPE_BOOK = 0;//推荐书籍
        public final int VIEW_TYPE_NEW_BOOK = 1;//新书列表
        public final int VIEW_TYPE_BOOK_LIST = 2;//书籍推荐列表
        public final int VIEW_TYPE_SERIES_AUTHOR = 3;//作者
        public final int VIEW_TYPE_SERIES = 4;//系列丛书
        public final int VIEW_TYPE_COLUMN = 5;//专栏

        public BookAdapter(int type, List<Book> bookList)
        {
            this.listType = type;
            this.bookList = bookList;
        }

        public BookAdapter(int type, List<Book> bookList, boolean isCompact)
        {
            this.listType = type;
            this.bookList = bookList;
            this.isCompact = isCompact;
        }

        /**
         * Replaces the list reference and redraws; no copy is taken.
         */
        public void setItems(List<Book> bookList)
        {
            this.bookList = bookList;
            notifyDataSetChanged();
        }


        /**
         * Caps per type: 7 and 207 show up to 6, 6 up to 4, 3 and 5 up to 3; other types show the
         * whole list, and a null list counts as zero.
         */
        @Override
        public int getCount()
        {
            if (bookList == null) {
                return 0;
            } else {
                if (listType == 7 || listType == 207) {
                    return bookList.size() > 6 ? 6 : bookList.size();
                } else if (listType == 6) {//系列丛书
                    return bookList.size() > 4 ? 4 : bookList.size();
                } else if (listType == 5 || listType == 3) {
                    int max = listType == 3 ? 3 : 3;
                    return bookList.size() > max ? max : bookList.size();
                }
                return bookList.size();
            }
        }

        @Override
        public Object getItem(int position)
        {
            return bookList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Maps listType to one of six view types; 7 and unknown types share the plain book layout.
         */
        @Override
        public int getItemViewType(int position)
        {
            int type;
            switch (listType) {
                case 107:
                    type = VIEW_TYPE_NEW_BOOK;
                    break;
                case 207:
                    type = VIEW_TYPE_BOOK_LIST;
                    break;
                case 3:
                    type = VIEW_TYPE_COLUMN;
                    break;
                case 5:
                    type = VIEW_TYPE_SERIES_AUTHOR;
                    break;
                case 6:
                    type = VIEW_TYPE_SERIES;
                    break;
                default:
                    type = VIEW_TYPE_BOOK;
                    break;
            }
            return type;
        }

        @Override
        public int getViewTypeCount()
        {
            return 6;
        }

        /**
         * Reuses the holder stored in the tag when a recycled view is given, otherwise inflates
         * the type's layout. It then sizes the image per type, fills title, author line and count,
         * loads the cover and attaches a click listener bound to this position's book.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            BookViewHolder holder;
            int type = getItemViewType(position);
            switch (type) {
                case VIEW_TYPE_NEW_BOOK:
                    if (convertView != null) {
                        holder = (BookViewHolder) convertView.getTag();
                    } else {
                        holder = new BookViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout.first_page_new_book_item, parent, false);
                        bindItemViews(holder, convertView);
                        convertView.setTag(holder);
                    }
                    break;
                case VIEW_TYPE_SERIES_AUTHOR:

                    if (convertView == null) {
                        holder = new BookViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout.first_pager_series_adapter_item, null);
                        holder.authorView = (TextView) convertView.findViewById(R.id.main_adapter_main_authorId);
                        bindItemViews(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (BookViewHolder) convertView.getTag();
                    }

                    break;
                case VIEW_TYPE_BOOK_LIST:

                    if (convertView == null) {
                        holder = new BookViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout.first_pager_jikan_adapter_item, null);
                        holder.authorView = (TextView) convertView.findViewById(R.id.main_adapter_main_authorId);
                        bindItemViews(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (BookViewHolder) convertView.getTag();
                    }
                    break;
                case VIEW_TYPE_SERIES:
                    if (convertView == null) {
                        holder = new BookViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout.first_pager_series_item, null);
                        bindItemViews(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (BookViewHolder) convertView.getTag();
                    }
                    break;
                case VIEW_TYPE_COLUMN:
                    if (convertView == null) {
                        holder = new BookViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout.first_pager_jikan_adapter_item, null);
                        holder.authorView = (TextView) convertView.findViewById(R.id.main_adapter_main_authorId);
                        bindItemViews(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (BookViewHolder) convertView.getTag();
                    }
                    break;
                case VIEW_TYPE_BOOK:
                default:
                    if (convertView != null) {
                        holder = (BookViewHolder) convertView.getTag();
                    } else {
                        holder = new BookViewHolder();
                        convertView = activity.getLayoutInflater().inflate(R.layout.first_pager_book_adapter_item, parent, false);
                        bindItemViews(holder, convertView);
                        convertView.setTag(holder);
                    }
                    break;
            }

            // A null book returns the row as inflated or recycled, with its earlier content and
            // listener.
            final Book book = bookList.get(position);
            if (book == null) {
                return convertView;
            }
            if (listType == 7) {
                MyUtil.setViewHeightByRatio(activity, holder.imageView, 135, 0.0f);
            } else if (listType == 6) {
                MyUtil.setViewSize(activity, holder.imageView, 330, 158);
            } else {
                MyUtil.setViewHeightByRatio(activity, holder.imageView, 180, 0.0f);
            }

            if (holder.titleView != null) {
                if (listType != 6 && listType != 3) {
                    holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                }

                holder.titleView.setText(book.getTitleCn() + "\n");
            }
            String webPath = "";
            if (listType == 5) {
                holder.contentView.setText("" + book.getBrief());
            }
            if (listType == 5 || listType == 7 || listType == 107) {

                if (listType == 107 && isCompact) {
                    MyUtil.setVisibilityIfChanged(holder.contentView, View.GONE);
                    MyUtil.setVisibilityIfChanged(holder.authorView, View.GONE);
                } else {
                    List<Author> authors = book.getAuthorList();

                    // Author text needs a non-empty first author name. For 7 and 107 the content
                    // line shows the name shortened to fit plus a suffix, the book's style if set
                    // or " 著" otherwise; type 7 allows half the screen width minus 113 dp, type
                    // 107 a fixed 90 dp.
                    if (authors != null && authors.size() > 0 && authors.get(0) != null && authors.get(0) != null && !MyUtil.isEmptyValue(authors.get(0).getNameCn())) {
                        if (holder.authorView != null) {
                            holder.authorView.setText("主编 " + authors.get(0).getNameCn());
                        }
                        if (listType == 7 || listType == 107) {
                            String style = " 著";
                            String name = authors.get(0).getNameCn();
                            if (!MyUtil.isEmptyValue(name)) {
                                int maxWidth;
                                if (listType == 7) {
                                    maxWidth = (DensityUtils.getScreenW(activity) / 2) - DensityUtils.dip2px(activity, 113);
                                } else {
                                    maxWidth = DensityUtils.dip2px(activity, 90);
                                }
                                if (!TextUtils.isEmpty(book.getStyle())) {
                                    style = " " + book.getStyle();
                                }
                                name = MyUtil.formatParentheses(name);
                                name = measureTitle(holder.contentView, name, maxWidth, style);
                                holder.contentView.setText(name + style);
                            }
                        }
                    }
                }
            }
            // Types 5 and 6 load their cover image field, all others the general image URL.
            if (listType == 5) {
                webPath = book.getCoverImg();
            } else if (listType == 6) {
                webPath = book.getCoverImg();
            } else {
                webPath = book.getImgUrl();
            }
            ImageLoader.loadUrlCompressed(activity, webPath, holder.imageView, listType == 6 ? 237 : 7, false);

            if (listType == 5 || listType == 6) {
                if (book.getTotal() != 0 && holder.countView != null) {
                    // Series show the bare total and type 5 wraps it as 共N辑; a zero total leaves
                    // the view as it was.
                    holder.countView.setText((listType == 6 ? "" : "共") + book.getTotal() + (listType == 6 ? "" : "辑"));
                }
            }

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!canClick()) {
                        return;
                    }
                    SaEventTracker.trackViewClick(v, position);
                    // Compact new-book items open the reader directly; 5 and 6 open the detail
                    // list, 3 the column page, and the rest book detail, where 107 and 207 are
                    // sent as type 7.
                    if (listType == 107 && isCompact) {
                        openBook(book);
                        return;
                    }
                    if (listType == 5 || listType == 6) {
                        Intent intent = new Intent(activity, ActBookDetailList.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("type", listType);
                        intent.putExtra("title", book.getTitleCn());
                        startActivity(intent);
                    } else if (listType == 3) {
                        Intent intent = new Intent(getActivity(), ActColumDetail.class).putExtra("id", book.getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ActBookDetail.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("type", (listType == 107 || listType == 207) ? 7 : listType);// 跳转判断
                        intent.putExtra("bookName", book.getTitleCn());
                        intent.putExtra("preUrl", getPageName());
                        intent.putExtra("isHPProduct", true);
                        intent.putExtra("isHPTrans", true);
                        startActivity(intent);
                    }


                }
            });
            return convertView;
        }

        /**
         * Lost accounts get the account dialog. Online, the reader opens only after the login
         * check reports a login, with try-read taken from the book; offline it opens at once with
         * try-read false.
         */
        public final void openBook(final Book book)
        {

            if (AppConstants.accountLost) {
                MyUtil.showAccountLostDialog(getActivity());
            } else {
                if (MyUtil.isNetworkConnected(getActivity())) {
                    HttpUtil.checkLoginState(getActivity(), new HttpCallback()
                    {
                        @Override
                        public void onSuccess(boolean isLogin)
                        {
                            super.onSuccess(isLogin);
                            if (isLogin) {
                                FBReader.oprationToBookReader(getActivity(), book, book.getType(),
                                        book.canTryRead(), AppConstants.retryCount == 2, null);
                            }
                        }
                    });
                } else {
                    FBReader.oprationToBookReader(getActivity(), book, book.getType(), false, AppConstants.retryCount == 2, null);
                }
            }
        }


        /**
         * Looks up the shared child ids; a layout without one leaves that field null, which
         * getView checks for the title and count views.
         */
        public final void bindItemViews(BookViewHolder holder, View convertView)
        {
            holder.titleView = (TextView) convertView.findViewById(R.id.main_adapter_titleviewId);
            holder.contentView = (TextView) convertView.findViewById(R.id.main_adapter_contentId);
            holder.countView = (TextView) convertView.findViewById(R.id.groupCount);
            holder.imageView = (ImageView) convertView.findViewById(R.id.main_adapter_imagId);
        }

        /**
         * 截断文字，使其与后缀一起不超过最大宽度
         */
        public final String measureTitle(TextView titleView, String text, int maxWidth, String authorName)
        {
            // Adds character widths to the suffix width until the total passes maxWidth, then
            // keeps the characters before the one preceding the overflow and appends an ellipsis:
            // overflow at index 6 keeps 5 characters. Overflow at index 0 or 1, or none, returns
            // the text unchanged.
            final Paint textPaint = titleView.getPaint();
            float authorWidth = textPaint.measureText(authorName);
            int offset = 0;
            char[] chars = text.toCharArray();
            for (int k = 0; k < chars.length; k++) {
                String tempString = chars[k] + "";
                authorWidth += textPaint.measureText(tempString);
                if (authorWidth > maxWidth) {
                    offset = k - 1;
                    break;
                }
            }
            if (offset != 0) {
                //如果显示不下全部文字
                if (offset < text.length() && offset > 0) {
                    text = text.substring(0, offset) + "...";
                }
            }
            return text;
        }

    }

    /**
     * Top-carousel page: inflates a plain image item and loads the banner image with matrix
     * scaling.
     */
    public class BannerImageHolder implements MZViewHolder<Book>
    {
        public ImageView bannerImage;

        @Override
        public View createView(Context context)
        {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.first_banner_item, null);
            this.bannerImage = (ImageView) view
                    .findViewById(R.id.remote_item_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Book data)
        {
            ImageLoader.loadScaled(activity, data.getImgUrl(), bannerImage, ImageView.ScaleType.MATRIX, 220);
        }
    }

    /**
     * Middle-carousel page: the same loading as the top holder, but into a rounded image view.
     */
    public class RoundBannerHolder implements MZViewHolder<Book>
    {
        public RoundImageView roundBannerImage;

        @Override
        public View createView(Context context)
        {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.remote_banner_item, null);
            this.roundBannerImage = (RoundImageView) view
                    .findViewById(R.id.remote_item_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Book data)
        {
            ImageLoader.loadScaled(activity, data.getImgUrl(), roundBannerImage, ImageView.ScaleType.MATRIX, 220);
        }
    }

    /**
     * Converts a banner into the model passed to the info detail screen: id from resId as text,
     * title from name, type fixed at 4.
     */
    public final Material toMaterial(Book book)
    {
        Material material = new Material();
        material.setId("" + book.getResId());
        material.setBrief(book.getBrief());
        material.setImgUrl(book.getImgUrl());
        material.setType(4);
        material.setPrice(book.getPrice());
        material.setHtml(book.getHtml());
        material.setTitleCn(book.getName());
        material.setTagList(book.getTagList());
        KJLoger.log(logTag, "material = " + material.toString());
        return material;
    }

    /**
     * 点击banner打开详情
     *
     * @param banner 推荐项目
     */
    public final void openItemDetail(Book banner, String from)
    {
        // Debounced banner navigation keyed on the banner's type: 4 info detail with the converted
        // model, 3 column detail, 13 author detail, 5 and 6 the detail list, 7, 8 and 10 book
        // detail flagged as banner products. Any other type leaves the intent empty, and the
        // failure from starting it is swallowed by the catch.
        if (!canClick()) {
            return;
        }
        if (banner == null) {
            return;
        }
        SaEventTracker.trackBannerClick(banner, from);


        String id = banner.getResId();
        int type = banner.getType();
        KJLoger.log(logTag, "type = " + type);
        Intent intent = new Intent();

        switch (type) {
            case 4:
                intent.setClass(activity, ActInfoDetail.class);
                intent.putExtra("model", toMaterial(banner));
                intent.putExtra("id", banner.getResId());
                intent.putExtra("preUrl", getPageName());
                intent.putExtra("preUrlType", getHomeTitle());
                intent.putExtra("isHPProduct", true);
                intent.putExtra("isHPTrans", true);

                break;
            case 3:
                intent.setClass(activity, ActColumDetail.class).putExtra("id", id);
                break;
            case 13://作者详情
                intent.setClass(activity, ActAuthorDetail.class).putExtra("authorId", id);
                break;
            case 5:
            case 6:
                intent.setClass(activity, ActBookDetailList.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", type);// 跳转判断
                intent.putExtra("title", banner.getTitleCn());
                break;
            case 10:
            case 7:
            case 8:
                intent.setClass(activity, ActBookDetail.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", type);// 跳转判断
                intent.putExtra("bookName", banner.getTitleCn());
                intent.putExtra("preUrl", getPageName());
                intent.putExtra("isHPProduct", true);
                intent.putExtra("isHPTrans", true);
                intent.putExtra("isBannerProduct", true);

                break;
            default:
                break;
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * After account loss, redraws the column and article adapters and calls refreshRecentBooks.
     */
    @Override
    public void onAccountLose()
    {
        super.onAccountLose();
        refreshAdapterData();
        refreshRecentBooks();
    }

    /**
     * Child views of one grid item, cached in the row's tag by getView; authorView is only looked
     * up for the series-author, book-list and column layouts.
     */
    public class BookViewHolder
    {
        public TextView titleView;
        public TextView contentView;
        public TextView authorView;
        public TextView countView;
        public ImageView imageView;
    }
}
