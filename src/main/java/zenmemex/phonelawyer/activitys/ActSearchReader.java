/*
 * Runs the reader's search screen: a text box, a panel of past search terms and a container that
 * shows SearchLawFragment results. A search can start from the Enter key, a history item or a
 * hot-word item, and every path goes through search. search fills the box, may record the term for
 * logged-in users, and shows the result fragment. reloadHistory reads the local database into
 * historyList and showHistory draws it, while loadHotWords may first fetch history from the server
 * once. The suppressFocusClick flag ties search to the focus listener, so the focus change that
 * follows a search does not run the click handler that hides the results again.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.booksearch.SearchLawFragment;

import callback.HttpCallback;

import app.common.ReaderAppStack;

import app.config.AppConstants;

import app.data.DbManager;
import app.data.LocalDbHelper;

import app.util2.FragmentTab;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.customviews.FlowLayout;
import zenmemex.phonelawyer.customviews.Listen2PasteEditText;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 类描述：
 *   搜索阅读器
 **/
public class ActSearchReader extends ActSearchBase{

    @BindView(id = R.id.search_cancle, click = true)
    public TextView cancelButton;
    @BindView(id = R.id.setch_et_id, click = true)
    public Listen2PasteEditText searchInput;
    @BindView(id = R.id.serch_imgId, click = true)
    public ImageView searchIcon;
    @BindView(id = R.id.search_type_nameId, click = true)
    public TextView searchTypeName;
    @BindView(id = R.id.search_dowmImgId, click = true)
    public ImageView searchDownButton;
    @BindView(id = R.id.serch_deleteImgId, click = true)
    public ImageView clearButton;
    @BindView(id = R.id.show_fragemntId)
    public FrameLayout fragmentContainer;
    @BindView(id = R.id.histoty_parentId)
    public View historyParent;
    @BindView(id = R.id.search_history_flowLayId)
    public FlowLayout historyFlowLayout;
    @BindView(id = R.id.history_layId)
    public View historyLayout;
    @BindView(id = R.id.delete_parentId,click = true)
    public View deleteHistoryParent;
    @BindView(id = R.id.history_delete_imageId, click = true)
    public ImageView historyDeleteButton;
    @BindView(id = R.id.history_allLayId)
    public View historyAllLayout;
    @BindView(id = R.id.search_hot_search_flowLayId)
    public FlowLayout hotSearchFlowLayout;
    public Activity activity;
    public SearchLawFragment resultFragment;
    public FBReaderApp readerApp;
    /**
     * Makes sure the soft keyboard is opened only on the first onResume, not each time the user
     * comes back to this screen.
     */
    public boolean isFirstResume = true;
    public String logTag = "--ActSearchCase--";
    public String currentKeyword = "";
    /**
     * Set by search and cleared on the next focus change of searchInput. While it is set, gaining
     * focus does not call performClick, so the results stay on screen instead of the history panel
     * replacing them.
     */
    public boolean suppressFocusClick = false;
    /**
     * Acts only on Enter key-down. It returns true to consume the event after a saving search, and
     * false for other keys or rejected text, so the default key handling still runs.
     */
    public View.OnKeyListener enterKeyListener =  new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 点击搜索按钮
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                currentKeyword = searchInput.getText().toString();
                // Rejected text shows a toast and returns false, so no search runs and nothing is
                // written to history.
                if (MyUtil.containsIllegalXmlChar(currentKeyword)) {
                    MyUtil.showToastOnMain(activity, "\u68c0\u7d22\u5185\u5bb9\u4e0d\u80fd\u5305\u542b\u8868\u60c5\u7b49\u7279\u6b8a\u5b57\u7b26");
                    return false;
                }
                search(currentKeyword, true);
                return true;
            }
            return false;
        }
    };
    public MyAlertDialog clearHistoryDialog;
    public static boolean isShowingSearch = false;
    /**
     * One list is reused across reloads; reloadHistory clears and refills it, so showHistory
     * always gets the rows just read from the database.
     */
    public List<History> historyList = new ArrayList<>();

    /**
     * 存搜索历史记录信息
     */
    public final void saveHistory(String keyword) {
        // Guests get no local history, because rows are stored under AppConstants.currentUserId.
        if (!AppConstants.loggedIn) {//未登录不存历史
            return;
        }
        History h = new History();
        h.setTitle(keyword);
        // The insert is followed by a reload, so the new term shows up in the flow layout at once.
        LocalDbHelper.insertReaderSearch(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId, h.getTitle());
        reloadHistory();
    }

    /**
     * 显示历史记录
     */
    public final void showHistory(List<History> historyList) {
        // 显示最近搜索的记录
        historyFlowLayout.clearItems();
        // clearItems runs first, so repeated calls rebuild the chips rather than adding
        // duplicates; the numeric arguments are passed through to FlowLayout as they are.
        historyFlowLayout.addItems(MyUtil.historyToTypeItems(historyList), 13, R.color.colo_6666, 8);
        // Visibility follows the child count: an empty list leaves 0 children and hides
        // historyParent, while any item shows it. The getVisibility checks only skip setting a
        // value that is already in place.
        if (historyFlowLayout.getChildCount() == 0) {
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
     * 加载热词
     */
    public final void loadHotWords() {
        hotSearchFlowLayout.addItems(MyUtil.getHotTypeItems(activity), 13, R.color.colo_6666, 8);
        // The "hasGetHistory" preference in the "UserInfo" file records whether server history has
        // already been fetched.
        boolean hasGetHistory = PreferenceHelper.readBoolean(activity, "UserInfo", "hasGetHistory");

        boolean useServerSearch = AppConstants.loggedIn;

        // Guests, and users already marked as fetched, go straight to the local rows. For example,
        // loggedIn true with hasGetHistory false calls HttpUtil.loadHistory, and reloadHistory
        // runs in onSuccess whatever the status value is.
        if (!useServerSearch || hasGetHistory) {
            reloadHistory();
            return;
        }

        HttpUtil.loadHistory(activity, false, new HttpCallback() {
            @Override
            public void onSuccess(boolean status) {
                super.onSuccess(status);
                reloadHistory();
            }
        });
    }

    public final void reloadHistory() {
        // historyLayout is shown only when at least one row comes back, so an empty table hides
        // the whole history block.
        List<History> list_reoad = LocalDbHelper.listReaderSearch(DbManager.getInstance().getReadableDatabase());

        if (list_reoad.size() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }

        historyList.clear();
        if (list_reoad.size() > 0) {
            historyList.addAll(list_reoad);
        }
        showHistory(historyList);
    }

    /**
     * 开始搜索
     * @param keyword
     * @param save 是否保存搜索记录
     */
    public final void search(String keyword, boolean save) {
        // A null, empty or whitespace-only keyword (for example "  ") only shows a toast and
        // leaves the views as they are.
        if (keyword!=null && !keyword.trim().equals("")) {
            if (historyAllLayout.getVisibility() == View.VISIBLE) {
                historyAllLayout.setVisibility(View.GONE);
            }
            // This has to be set before the text and keyboard calls. Otherwise the focus change
            // they cause would run performClick, which hides fragmentContainer again.
            suppressFocusClick = true;
            searchInput.setText(keyword);
            searchInput.setSelection(searchInput.length());//将光标移至文字末尾
            MyUtil.toggleKeyboard(searchInput, activity, true);
            fragmentContainer.setVisibility(View.VISIBLE);
            FragmentTab ft = new FragmentTab();
            // History-item clicks pass false, so running a past term again does not insert it
            // again; Enter and hot-word clicks pass true.
            if(save){
                saveHistory(keyword);
            }
            ft.setFragment(resultFragment);
            // The first search passes the keyword through arguments, which the fragment reads when
            // it is attached; once the fragment is attached, arguments can no longer be set, so
            // later searches call search directly.
            if(!resultFragment.isAdded()){
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromHome", true);
                bundle.putBoolean("userHead",true);
                bundle.putInt("type", 1);
                bundle.putString("keyword",keyword);
                resultFragment.setArguments(bundle);
            }else{
                resultFragment.search(keyword,true);
            }
            ft.setChecked(true);
            MyUtil.showFragment(ft, getSupportFragmentManager());
            // setText above fires afterTextChanged, which shows the clear button for non-blank
            // text. This call comes later and hides it while results are shown.
            MyUtil.setVisibilityIfChanged(clearButton, View.GONE);


        } else {
            MyUtil.showToastOnMain(activity, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }


    /**
     * 显示清空历史记录对话框
     */
    public final void showClearHistoryDialog() {
        // Position 0 only dismisses the dialog. Position 1 clears the local search table, calls
        // loadHistory with true and no callback, and reloads the panel.
        clearHistoryDialog.showTextDialog("\u63d0\u793a", "\u6e05\u9664\u5168\u90e8\u5386\u53f2\u8bb0\u5f55", false, true);
        clearHistoryDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        clearHistoryDialog.dismiss();
                        break;
                    case 1:
                        LocalDbHelper.clearSearchHistory(DbManager.getInstance().getWritableDatabase());
                        HttpUtil.loadHistory(getActivity(), true, null);
                        reloadHistory();
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // activity must be assigned before loadHotWords, which passes it to the preference and
        // HTTP helpers.
        activity = this;
        readerApp = ReaderAppStack.current();
        getIntent();
        loadHotWords();
        searchInput.setOnKeyListener(enterKeyListener);
        // One fragment instance is created here and reused for every search. search relies on
        // this: it sends arguments only before the fragment is added and calls its search method
        // afterwards.
        resultFragment = new SearchLawFragment();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixel values, so these margins do not scale with screen density.
        layoutParams.setMargins(18,10,18,10);
        searchIcon.setLayoutParams(layoutParams);
        clearButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);

        // Hot words are hidden together with their title, even though loadHotWords has filled the
        // layout.
        MyUtil.setVisibilityIfChanged(hotSearchFlowLayout, View.GONE);
        MyUtil.setVisibilityIfChanged(findViewById(R.id.hot_name), View.GONE);
        searchInput.setHint("\u8bf7\u8f93\u5165\u60a8\u8981\u641c\u7d22\u7684\u5185\u5bb9");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so the clear button stays hidden for "
                // ".
                if (s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        clearHistoryDialog = new MyAlertDialog(this, R.style.my_dialog);

        // The screen starts in history mode, with the history panel shown and the results
        // container hidden.
        if (historyAllLayout.getVisibility() == View.GONE) {
            historyAllLayout.setVisibility(View.VISIBLE);
        }
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
        }
        historyFlowLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
              @Override
              public void onItemClick(View view, TypeItem t) {
                  // Clicking a history item searches with save false, so its row is not inserted
                  // again.
                  currentKeyword = t.getName();
                  search(currentKeyword, false);
              }

        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KJLoger.log(logTag, "-----\u8f93\u5165\u6846\u70b9\u51fb");
                // Tapping the box switches back to history mode: the panel is shown, the results
                // are hidden, and the clear button returns when there is text.
                if (historyAllLayout.getVisibility() != View.VISIBLE) {
                    historyAllLayout.setVisibility(View.VISIBLE);
                }
                if (fragmentContainer.getVisibility() != View.GONE) {
                    fragmentContainer.setVisibility(View.GONE);
                }
                if (searchInput.length() > 0) {
                    MyUtil.setVisibilityIfChanged(clearButton, View.VISIBLE);
                }
                searchInput.requestFocus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(logTag,"onFocusChange:"+hasFocus);
                if(hasFocus){
                    // Gaining focus normally acts like a tap on the box. The flag skips that once
                    // after a search, and it is reset on any focus change, gained or lost.
                    if (!suppressFocusClick) {
                        searchInput.performClick();

                    }
                }
                if (suppressFocusClick) {
                    suppressFocusClick = false;
                }
            }
        });

        hotSearchFlowLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem t) {
                currentKeyword = t.getName();
                search(currentKeyword, true);
            }
        });

        SaEventTracker.trackSearchTextboxClick(239);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, which inflates the views, or it will not
        // apply to them.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_search_main);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            MyUtil.toggleSoftInputDelayed(true, searchInput);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Both delete controls clear the reader-search rows at once, without showing
            // clearHistoryDialog, then redraw the empty panel.
            case R.id.delete_parentId:
            case R.id.history_delete_imageId:
                LocalDbHelper.clearReaderSearch(DbManager.getInstance().getWritableDatabase());
                reloadHistory();
                break;
            case R.id.search_cancle:
                // The keyboard is hidden before leaving, so it does not stay open over the
                // previous screen.
                MyUtil.toggleKeyboard(searchInput, activity, false);
                onBackPressed();
                break;
            case R.id.serch_deleteImgId:
                // Setting empty text fires afterTextChanged, which hides the clear button.
                searchInput.setText("");
                break;

        }
    }


}
