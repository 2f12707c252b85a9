/*
 * Provides a bottom-anchored search dialog for the open book in the reader, with a history area of
 * keyword chips and a result list that pages through the matches. A keyword from the Enter key or
 * a history chip goes through setKeywordAndSearch, updateKeyword and onRefresh into
 * loadSearchResults. There searchText asks the reader's text view for matches, and getPage copies
 * slices of eight into searchResults, the list the adapter displays. Later pages are appended by
 * onLoadMore, either through the list footer or once automatically when the first page does not
 * fill the screen. Tapping a result installs the highlight marks, dismisses the dialog and moves
 * the reader to that match. Colours follow the reader's colour profile, which is read again on
 * every show.
 */
package zenmemex.phonelawyer.customviews;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import adapters.BaseHighlightAdapter;
import adapters.ReaderSearchAdapter;

import app.common.ReaderAppStack;

import app.config.AppConstants;

/**
 * Dialog for searching the book text. It listens to its own buttons and to the XListView refresh
 * and load-more callbacks, and it talks to the reader obtained from ReaderAppStack.current().
 */
@SuppressLint("ValidFragment")
public class SearchPopupDialog extends Dialog implements View.OnClickListener, XListView.XListViewListener {
    private TextView titleText;
    private static String TAG = "--SearchPop--";
    private FlowLayout history_flowLayout;
    private View searchInputParent;
    private RelativeLayout show_fragemnt;
    private XListView mListView;
    /**
     * True until the first show(). It is also passed as isFirst to loadSearchResults, so the
     * loading indicator appears only for searches run after the dialog has been shown once.
     */
    private boolean mIsFirstClick = true;
    private TextView titleView;
    private Activity activity;
    private ImageView mClearBtn;
    private TextView cancleView;
    /**
     * Current search term. It is used by every refresh and load-more and is passed to the
     * HideListener when a result is chosen.
     */
    private String keyword = "";
    private View parentView;
    /**
     * Set just before the code writes text into the input, so that the next focus change only
     * clears the flag instead of simulating a click that would switch back to the history view.
     */
    private boolean isInputFromSystem = false;
    private View historyAllLayout;
    private ImageView delete_image;
    private ImageView headSearchImg;
    private Listen2PasteEditText searchEditText;
    private HideListener hideListener;
    private View historyParent;
    private View historyLayout;
    private View emptyLayout;
    private MyProgressDialog emptyTipsView;
    private View searchParentLayout;
    private View s_layout;
    private View searchLineView;
    /**
     * Mirror of the rows read from the local database. reloadHistory clears and refills it, so it
     * never holds stale entries.
     */
    private List<History> historyList = new ArrayList<History>();
    /**
     * Profile that was last applied. It starts as "defaultLight" to match the light backgrounds
     * set in findViews, so applyTheme does no work until the reader reports a different profile.
     */
    private String colorProfileName = "defaultLight";
    private FBReaderApp fbReader;
    private ReaderSearchAdapter adapter;
    private boolean enableLoad = true;
    /**
     * List shared with the adapter, which is constructed on this same instance. Pages are appended
     * to it, and it is cleared in place on a new search instead of being replaced, so the adapter
     * keeps seeing the current data.
     */
    private ArrayList<ZLTextMark> searchResults = new ArrayList<ZLTextMark>();
    /**
     * One-based page number into searchMarks. loadSearchResults resets it to 1 on a refresh, and
     * onLoadMore increments it.
     */
    private int pageIndex = 1;
    private final int PAGE_SIZE = 8;
    /**
     * Becomes true once a page comes back short or empty. After that onLoadMore stops incrementing
     * pageIndex.
     */
    private boolean isEnd = false;
    private boolean isLoading = false;
    /**
     * Guards the automatic load-more in the scroll listener. It is set there and cleared only when
     * a refresh starts, so the automatic load runs at most once per search.
     */
    private boolean isSearching = false;
    private List<ZLTextMark> tempMarks;// 高亮搜索

    public SearchPopupDialog(Activity context) {
        super(context, R.style.my_dialog_translucent);
        init(context);
    }

    /**
     * Inflates the layout, sizes and positions the window, then finds and wires the views.
     * findViews must run before setupViews because setupViews and the methods it calls use the
     * fields that findViews assigns.
     */
    private void init(Activity a) {
        activity = a;

        parentView = LayoutInflater.from(a).inflate(R.layout.act_search_main_pop,
                null);
        setContentView(parentView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int h = DensityUtils.getScreenH(a);
        // The dialog takes about 90.4% of the value returned by DensityUtils.getScreenH, for example 1920
        // gives 1735 px, and it sits at the bottom of the window.
        lp.height = (int) (0.90404797f * h);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Pan mode moves the window when the keyboard opens instead of resizing it, which keeps
        // the fixed height that was just computed.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);

        this.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.popupAnimation);

        findViews(parentView);
        setupViews(parentView);
    }

    /**
     * Looks up the header, history and input views and makes this dialog their click listener. The
     * input's listener is replaced later in setupSearchInput.
     */
    private void findViews(View parent) {
        mClearBtn = parent.findViewById(R.id.serch_deleteImgId);
        emptyLayout = parent.findViewById(R.id.empty_lay_parent);
        mClearBtn.setOnClickListener(this);

        headSearchImg = parent.findViewById(R.id.serch_imgId);
        headSearchImg.setOnClickListener(this);

        cancleView = parent.findViewById(R.id.search_cancle);
        cancleView.setOnClickListener(this);

        searchEditText = parent.findViewById(R.id.setch_et_id);
        searchEditText.setOnClickListener(this);

        history_flowLayout = (FlowLayout) parent
                .findViewById(R.id.search_history_flowLayId);
        historyParent = parent.findViewById(R.id.histoty_parentId);
        historyAllLayout = parent.findViewById(R.id.history_allLayId);
        historyLayout = parent.findViewById(R.id.history_layId);
        show_fragemnt = parent.findViewById(R.id.show_fragemntId);
        searchInputParent = parent.findViewById(R.id.search_input_parent);

        titleView = parent.findViewById(R.id.title);
        MyUtil.applyBoldStroke(titleView);
        searchLineView = parent.findViewById(R.id.search_line);

        parent.findViewById(R.id.delete_parentId).setOnClickListener(this);
        delete_image = parent.findViewById(R.id.history_delete_imageId);
        delete_image.setOnClickListener(this);

        s_layout = parent.findViewById(R.id.search_layId);
        ViewGroup.LayoutParams layoutParams = s_layout.getLayoutParams();
        // Fixes the search box height at 36dp regardless of what the layout declares.
        layoutParams.height = DensityUtils.dip2px(activity, 36);
        //默认状态，不管 是白天还是夜间，都一样，后面有回调时，都会变成对应的主题方块
        s_layout.setBackgroundResource(R.drawable.search_shpe_8dp);
        MyUtil.setImageResourceIfValid(delete_image, R.mipmap.ic_delete_white);
    }

    /**
     * Configures the result list so that pull-to-refresh stays off and load-more stays off until
     * loadSearchResults sees a full page. It also creates the adapter and installs the scroll and
     * result-click handlers.
     */
    private void initListView() {
        mListView = findViewById(R.id.act_book_list_listViewId);
        emptyTipsView = findViewById(R.id.fgt_first_pager_progressDialogId);
        searchParentLayout = findViewById(R.id.search_parenlayId);
        MyUtil.setVisibilityIfChanged(searchParentLayout, View.VISIBLE);

        mListView.setAutoLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

        emptyTipsView.setEmptyTips("换个关键词试试");
        emptyTipsView.setEmptyTitle("搜索无结果");
        emptyTipsView.setVisibility(View.VISIBLE);
        emptyTipsView.setLoadingTips("搜索中...");
        MyUtil.setVisibilityIfChanged(searchParentLayout, View.GONE);

        ensureAdapter();//因为会用到Adapter高亮等函数，所以需要创建（保证不为null）
        mListView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 条目不满一屏时，首页自动加载下一页
                if (totalItemCount > visibleItemCount) {
                    KJLoger.log(TAG, "---有更多--");
                } else {
                    KJLoger.log(TAG, "---不满一屏--");
                    // Applies only on the first page, while no automatic load has run for this
                    // search, more results may exist and at least one result is already listed.
                    // Example: three results fill less than a screen, so page 2 is requested
                    // without any scrolling.
                    if (pageIndex == 1 && !isSearching && !isEnd && !MyUtil.isEmptyValue(searchResults)) {
                        isSearching = true;
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        //点击事件（点击搜索结果挑战具体的位置）
        adapter.setKeywordListener(new BaseHighlightAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(int position, String text) {

                // Without a reader there is nothing to jump to, so the tap is ignored.
                if (fbReader == null) {
                    return;
                }
                // tempMarks comes from the last searchText call. Installing these marks on the
                // model and rebuilding paint info makes the matches show as highlights before the
                // jump.
                fbReader.getTextView().getModel().setMarks((ArrayList<ZLTextMark>) tempMarks);
                fbReader.BookTextView.rebuildPaintInfo();

                dismiss();
                // The position indexes searchResults, which is the same list the adapter shows, so
                // the tapped row and the chosen mark correspond.
                ZLTextMark mark = searchResults.get(position);
                fbReader.BookTextView.gotoMark(mark);
                fbReader.showBookTextView();
                fbReader.getViewWidget().reset();
                fbReader.getViewWidget().repaint();
                if (hideListener != null) {
                    // Passes false as isPulldown, unlike the cancel button, so the listener can
                    // tell a chosen result from a cancel.
                    hideListener.hide(keyword, false);
                }

            }
        });
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed and starts a search that is also saved to history. When the text
            // contains characters that containsIllegalXmlChar rejects, a toast is shown and false
            // is returned, so the key is not consumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                keyword = searchEditText.getText().toString();
                if (MyUtil.containsIllegalXmlChar(keyword)) {
                    MyUtil.showToastOnMain(activity, "检索内容不能包含表情等特殊字符");
                    return false;
                }
                setKeywordAndSearch(keyword, true);
                return true;
            }
            return false;
        }
    };

    /**
     * Decides whether the history list needs a server fetch first or can be read straight from the
     * local database.
     */
    private void fetchHistory() {
        boolean hasGetHistory = PreferenceHelper.readBoolean(activity, "UserInfo", "hasGetHistory");
        // History is fetched from the server once, when loggedIn is set and the preference has
        // not been recorded. Otherwise only the local database is read.
        if (AppConstants.loggedIn && !hasGetHistory) {
            // Only onSuccess is overridden, so the list is rebuilt after a successful load. On any
            // other outcome this code does not reload it.
            HttpUtil.loadHistory(activity, false, new HttpCallback() {

                @Override
                public void onSuccess(boolean hasmore) {
                    super.onSuccess(hasmore);
                    reloadHistory();
                }
            });
        } else {
            reloadHistory();
        }
    }

    /**
     * Rebuilds the chips from the local database. The whole history section is hidden when the
     * database returns no rows.
     */
    private void reloadHistory() {
        List<History> localHistories = LocalDbHelper.listReaderSearch(DbManager.getInstance().getWritableDatabase());
        if (localHistories.size() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        historyList.clear();
        if (localHistories.size() > 0) {
            historyList.addAll(localHistories);
        }
        updateHistoryView(historyList);
    }

    private void saveHistory(String key) {
        // History is saved only when AppConstants.loggedIn is true. In every other case searches
        // are not recorded.
        if (!AppConstants.loggedIn) {
            return;
        }
        // The History object only carries the title. The database row is written with the current
        // user id, and the chips are then rebuilt so the new term appears.
        History history = new History();
        history.setTitle(key);
        LocalDbHelper.insertReaderSearch(DbManager.getInstance().getWritableDatabase(),
                AppConstants.currentUserId, history.getTitle());
        reloadHistory();
    }

    public void setTitle(String title) {
        MyUtil.setTextSafe(titleView, title);
    }

    /**
     * Redraws the chips with the colour chosen by colorProfileName, so the profile must be updated
     * before this is called. The parent is hidden when no chip was added and shown again when at
     * least one was.
     */
    private void updateHistoryView(List<History> list) {
        history_flowLayout.clearItems();
        history_flowLayout.addItemsKeyed(MyUtil.historyToTypeItems(list), 13,
                colorProfileName.equals("defaultDark") ? R.color.color_727 : R.color.colo_6666, 8,
                colorProfileName.equals("defaultDark"));
        if (history_flowLayout.getChildCount() == 0) {
            if (historyParent.getVisibility() == View.VISIBLE) {
                historyParent.setVisibility(View.GONE);
            }
        } else {
            if (historyParent.getVisibility() == View.GONE) {
                historyParent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the keyword and runs a full refresh from page one.
     */
    public void updateKeyword(String keyword, boolean isSearch) {
        this.keyword = keyword;
        onRefresh();
    }

    /**
     * Null or whitespace-only keywords are ignored. Otherwise the method swaps the history area
     * for the result area, writes the keyword into the box, optionally saves it, and then
     * searches.
     */
    public void setKeywordAndSearch(String keyword, boolean isSave) {
        if (keyword != null && !keyword.trim().equals("")) {
            if (historyAllLayout.getVisibility() == View.VISIBLE) {
                historyAllLayout.setVisibility(View.GONE);
            }
            // Must be set before setText so that any focus change caused by the programmatic text
            // does not run the click handler, which would hide the results again.
            isInputFromSystem = true;
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
            MyUtil.toggleKeyboard(searchEditText, activity, true);
            show_fragemnt.setVisibility(View.VISIBLE);
            if (isSave) {
                saveHistory(keyword);
            }
            // Hidden here although afterTextChanged shows it for any non-blank text. Because this
            // call comes after setText, the button ends up hidden after a programmatic search.
            MyUtil.setVisibilityIfChanged(mClearBtn, View.GONE);
            updateKeyword(keyword, true);
        }

    }

    public void setHideListener(HideListener listener) {
        hideListener = listener;
    }

    public interface HideListener {
        void hide(String keyword, boolean isPulldown);
    }

    /**
     * The keyboard is requested only on the first show, while the theme is checked on every show
     * because the reader's profile may have changed while the dialog was hidden.
     */
    @Override
    public void show() {
        super.show();
        if (mIsFirstClick) {
            mIsFirstClick = false;
            //首次显示时弹出键盘
            MyUtil.toggleSoftInputDelayed(true, searchEditText);
        }
        applyTheme();
    }

    /**
     * The order matters: history first, then the input listeners, then the list. initListView
     * creates the adapter that later search calls rely on.
     */
    public void setupViews(View view) {
        fetchHistory();

        searchEditText.setOnKeyListener(keyListener);

        setupSearchInput(view);

        initListView();
    }

    public void setupSearchInput(View view) {
        // The icon is 15dp square. Its left margin is given in dp, while the other three margins
        // are raw pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(activity, 15), DensityUtils.dip2px(activity, 15));
        layoutParams.setMargins(DensityUtils.dip2px(activity, 12), 10, 18, 10);
        headSearchImg.setLayoutParams(layoutParams);
        mClearBtn.setVisibility(View.GONE);
        cancleView.setVisibility(View.VISIBLE);
        searchEditText.setHint("请输入您要搜索的内容");
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the trimmed text, so input that contains only spaces keeps the clear button
                // hidden.
                if (editable.toString().trim().length() > 0) {
                    mClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearBtn.setVisibility(View.GONE);
                }

            }
        });
        //显示历史记录区域，隐藏搜索结果区域
        if (historyAllLayout.getVisibility() == View.GONE) {
            historyAllLayout.setVisibility(View.VISIBLE);
        }

        if (show_fragemnt.getVisibility() == View.VISIBLE) {
            show_fragemnt.setVisibility(View.GONE);
        }

        // A chip re-runs its own term without saving it again, because isSave is false.
        history_flowLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                keyword = item.getName();
                setKeywordAndSearch(keyword, false);
            }
        });

        // Replaces the listener set in findViews, so taps on the input come here rather than to
        // onClick. A tap returns the dialog to the history view.
        searchEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                org.kymjs.kjframe.utils.KJLoger.log(TAG, "-----输入框点击");
                if (historyAllLayout.getVisibility() != View.VISIBLE) {//隐藏着，点击，试图打开
                    historyAllLayout.setVisibility(View.VISIBLE);
                }
                if (show_fragemnt.getVisibility() != View.GONE) {//显示着，点击。试图隐藏
                    show_fragemnt.setVisibility(View.GONE);
                }
                //输入框有内容时显示删除按钮
                if (searchEditText.length() > 0) {
                    MyUtil.setVisibilityIfChanged(mClearBtn, View.VISIBLE);
                }
                searchEditText.requestFocus();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        //获取或失去焦点时
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                KJLoger.log(TAG, "onFocusChange:" + b);
                // A focus gain made by the user is turned into a click, giving the same
                // history-view switch as a tap. A focus change after programmatic text only resets
                // the flag.
                if (b && !isInputFromSystem) {
                    searchEditText.performClick();//模拟点击事件效果
                }
                if (isInputFromSystem) {//由代码设置文本引起的焦点变化，只重置标记
                    isInputFromSystem = false;
                }
            }
        });
    }

    private boolean isDarkTheme() {
        return colorProfileName.equals("defaultDark");
    }

    /**
     * Reads the reader's colour profile and restyles the views only when it differs from the one
     * last applied. Profiles other than the two named ones skip the restyling but are still
     * recorded.
     */
    private void applyTheme() {
        if (fbReader == null) {
            fbReader = ReaderAppStack.current();
        }
        if (fbReader == null) {
            return;
        }
        String currentProfileName = fbReader.ViewOptions.ColorProfileName.getValue();
        // The early return keeps repeated shows with an unchanged profile from reloading history
        // and restyling the views.
        if (colorProfileName.equals(currentProfileName)) {
            return;
        }
        KJLoger.log(TAG, "白天和黑夜的value = " + currentProfileName);
        switch (currentProfileName) {
            case "defaultLight":
                parentView.setBackgroundResource(R.drawable.search_pop_top);
                s_layout.setBackgroundResource(R.drawable.search_shpe_8dp);
                MyUtil.setViewBackgroundColor(activity, searchInputParent, R.color.white);
                MyUtil.setViewBackgroundColor(activity, searchLineView, R.color.d8d8d8);
                MyUtil.setViewBackgroundColor(activity, mListView, R.color.white);
                MyUtil.setViewBackgroundColor(activity, emptyLayout, R.color.white);
                MyUtil.setTextColorRes(activity, titleView, R.color.color_33);
                MyUtil.setTextColorRes(activity, cancleView, R.color.color_33);
                searchEditText.setHintTextColor(MyUtil.getColor(activity, R.color.baba));
                MyUtil.setTextColorRes(activity, searchEditText, R.color.color_33);
                MyUtil.setImageResourceIfValid(headSearchImg, R.mipmap.ic_search_search);
                MyUtil.setImageResourceIfValid(delete_image, R.mipmap.ic_delete_white);
                break;
            case "defaultDark":
                parentView.setBackgroundResource(R.drawable.search_pop_top_night);
                s_layout.setBackgroundResource(R.drawable.search_shpe_8dp_night);
                MyUtil.setViewBackgroundColor(activity, searchInputParent, R.color.color_1c1c);
                MyUtil.setViewBackgroundColor(activity, searchLineView, R.color.color_33);
                MyUtil.setViewBackgroundColor(activity, emptyLayout, R.color.color_1c1c);
                MyUtil.setTextColorRes(activity, titleView, R.color.color_727);
                searchEditText.setHintTextColor(MyUtil.getColor(activity, R.color.color_727));
                MyUtil.setImageResourceIfValid(headSearchImg, R.mipmap.ic_search_night);
                MyUtil.setTextColorRes(activity, cancleView, R.color.b3b3b3);
                MyUtil.setTextColorRes(activity, searchEditText, R.color.color_727);
                MyUtil.setImageResourceIfValid(delete_image, R.mipmap.ic_delete_night);
                MyUtil.setViewBackgroundColor(activity, mListView, R.color.color_1c1c);
                break;
        }
        // Recorded before reloadHistory so that the chips are redrawn with the new profile's
        // colour.
        colorProfileName = currentProfileName;
        reloadHistory();
        MyUtil.setTextColorRes(activity, titleText, (isDarkTheme() ? R.color.color_8f8f : R.color.color_4549));
        ensureAdapter();
        adapter.setHighlight(isDarkTheme());
    }

    /**
     * Central loader. With isDownPull it starts a new search and loads page one. Without it, it
     * appends the page at pageIndex. It then sets isEnd, the footer state and the empty view from
     * the size of that page.
     */
    private void loadSearchResults(String text, boolean isFirst, boolean isDownPull) {
        if (emptyTipsView == null) {
            emptyTipsView = findViewById(R.id.fgt_first_pager_progressDialogId);
        }
        // Shows the loading state only for searches after the first show. The view is set to GONE
        // a few lines below.
        if (emptyTipsView != null && !isFirst) {
            emptyTipsView.showLoading();
        }
        if (fbReader == null) {
            fbReader = ReaderAppStack.current();
        }
        if (fbReader == null) {
            return;
        }
        // A new search resets paging and the automatic-load guard, and empties the shared list
        // before the reader is searched again.
        if (isDownPull) {
            pageIndex = 1;
            isSearching = false;
            searchResults.clear();
            int indicesCount = searchText(text);
            // The count comes from the reader's own search result, not from searchMarks, which may
            // also hold the appended placeholder row.
            if (indicesCount == 0) {
                if (emptyTipsView != null) {
                    emptyTipsView.setEmptyVisible(true);
                }
            }
        }
        if (emptyTipsView != null) {
            emptyTipsView.setVisibility(View.GONE);
        }

        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
        // Returns a slice of searchMarks, or null when there are no marks or the page starts past
        // the end.
        List<ZLTextMark> data = getPage(pageIndex);
        // An empty page after the first page means paging is exhausted, so load-more is switched
        // off.
        if (MyUtil.isEmptyValue(data) && pageIndex > 1) {
            isEnd = true;
            mListView.setPullLoadEnable(false);
        } else {
            isEnd = false;
        }
        if (data != null) {
            searchResults.addAll(data);
            // A page shorter than eight rows is the last page. Example: 19 marks give pages of 8,
            // 8 and 3, and the third page sets isEnd.
            if (data.size() < 8) {
                isEnd = true;
                if (mListView != null) {
                    mListView.setPullLoadEnable(false);
                    mListView.setFooterDividersEnabled(false);
                    onNoMoreData();
                }
            } else {
                MyUtil.setVisibilityIfChanged(hintView, View.GONE);
                if (mListView != null) {
                    mListView.setPullLoadEnable(true);
                    mListView.setFooterDividersEnabled(true);
                }
            }
            // Normally the adapter already exists, and setMarksWithKeywords hands it the grown
            // list together with the term used for highlighting.
            if (adapter == null) {
                ensureAdapter();
            } else {
                adapter.setMarksWithKeywords(searchResults, text);
            }
        } else {
            // A null page with rows already listed means the previous page was the last one. With
            // no rows at all, the list is refreshed so that it shows empty.
            if (searchResults.size() > 0) {
                isEnd = true;
                if (mListView != null) {
                    mListView.setPullLoadEnable(false);
                    mListView.setFooterDividersEnabled(false);
                    onNoMoreData();
                }
            } else { // has no data
                adapter.notifyDataSetChanged(); // the shared list was cleared: the last word's hits go
                mListView.setPullLoadEnable(false);
                mListView.setFooterDividersEnabled(false);
            }
        }
        // After a new search the list jumps back to the top, so results from the previous term are
        // not left scrolled.
        if (isDownPull) {
            mListView.smoothScrollToPosition(0);
            mListView.setSelection(0);
        }
        if (emptyTipsView != null) {
            emptyTipsView.setEmptyVisible(MyUtil.isEmptyValue(searchResults));
        }
    }

    /**
     * Creates the adapter once, bound to searchResults and to the keyword and theme current at
     * that moment. Later changes reach it through setMarksWithKeywords and setHighlight.
     */
    private void ensureAdapter() {
        if (adapter != null) {
            return;
        }
        adapter = new ReaderSearchAdapter(searchResults, getHostActivity(), true, keyword, isDarkTheme());

        mListView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Exceptions from a refresh are printed and swallowed, so a failed search leaves the
        // dialog open.
        try {
            pageIndex = 1;
            loadSearchResults(keyword, mIsFirstClick, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Advances to the next page and appends it unless isEnd is set. Both the footer and the
     * automatic first-screen check call it.
     */
    @Override
    public void onLoadMore() {
        // Load-more is refused without a network connection only when no marks are in memory,
        // since paging only reads marks already in memory. The footer is stopped so it does not spin.
        if (MyUtil.isEmptyValue(searchMarks) && !MyUtil.isNetworkConnected(activity)) { // 没网络时提示
            MyUtil.showToast(getHostActivity(), R.string.no_intnet_tips);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            return;
        }
        // When isEnd is set nothing loads, and the footer is not stopped here.
        try {
            if (!isEnd) {
                pageIndex++;
                KJLoger.log(TAG, "刷新 的 pageIndex==" + pageIndex);
                loadSearchResults(keyword, mIsFirstClick, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Activity getHostActivity() {
        return activity;
    }

    private void onNoMoreData() {
    }

    private View hintView;
    private List<ZLTextMark> searchMarks;// 列表搜索

    /**
     * Runs the reader's search for the term and keeps two lists from the text model: tempMarks for
     * highlighting in the book and searchMarks for the result list. Each list mark is given its
     * table-of-contents title.
     */
    private int searchText(final String text) {
        int foundCount = fbReader.getTextView().searchNew(text, false);
        tempMarks = fbReader.getTextView().getModel().getTempMarks();
        searchMarks = fbReader.getTextView().getModel().getSearchMarks();

        for (ZLTextMark mark : searchMarks) {
            // Looks up the table-of-contents element by the mark's paragraph index and stores its
            // text on the mark, so the list can show which section each hit is in.
            mark.setToc(fbReader.getTOCElementByIndex(mark.ParagraphIndex).getText());
        }
        // The found count is set before the placeholder is appended, so it excludes that extra
        // row.
        adapter.setFoundCount(searchMarks.size());
        // Only a non-empty result gets the trailing placeholder mark. It counts toward paging, so
        // 19 hits make 20 rows.
        if (!MyUtil.isEmptyValue(searchMarks)) { // 末尾追加一条占位数据
            searchMarks.add(new ZLTextMark(0, 0, 0, true));
        }

        KJLoger.log(TAG, "搜索到的个数：" + foundCount);
        ensureAdapter();
        return foundCount;
    }

    /**
     * Converts a one-based page number into a subList view of searchMarks. The caller copies the
     * elements out with addAll.
     */
    private List<ZLTextMark> getPage(int pageIndex) {
        if (MyUtil.isEmptyValue(searchMarks)) {
            return null;
        }
        // Example: page 3 starts at index 16. With 20 marks, 16 is not past the last index 19, so
        // the page exists.
        int start = (pageIndex - 1) * PAGE_SIZE;
        if (start > searchMarks.size() - 1) {
            return null;
        }
        // For page 3 end is 24. Because 24 is past index 19, end is clamped to the size 20, which
        // yields rows 16 to 19.
        int end = pageIndex * PAGE_SIZE;
        if (end > searchMarks.size() - 1) {
            end = searchMarks.size();
        }
        KJLoger.log(TAG, "pageIndex：" + pageIndex + "start=" + start + "end=" + end);
        return searchMarks.subList(start, end);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Routes the dialog's own clicks: clearing history, cancelling, and clearing the input.
        switch (view.getId()) {
            // Both the row and its icon delete every stored search and then refresh the now-empty
            // history view.
            case R.id.delete_parentId:
            case R.id.history_delete_imageId://清空历史记录
                LocalDbHelper.clearReaderSearch(DbManager.getInstance().getWritableDatabase());
                reloadHistory();
                break;
            // Cancel hides the keyboard, clears the text, returns the dialog to the history view
            // for its next show, reports a pull-down style hide with an empty keyword, and closes.
            case R.id.search_cancle: //取消按钮
                MyUtil.toggleKeyboard(searchEditText, activity, false);
                searchEditText.setText("");
                if (historyAllLayout.getVisibility() == View.GONE) {
                    historyAllLayout.setVisibility(View.VISIBLE);
                }
                if (show_fragemnt.getVisibility() == View.VISIBLE) {
                    show_fragemnt.setVisibility(View.GONE);
                }
                if (hideListener != null) {
                    hideListener.hide("", true);
                }
                dismiss();
                break;
            // Clearing the text triggers afterTextChanged, which hides this button again.
            case R.id.serch_deleteImgId: //清空输入
                searchEditText.setText("");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
