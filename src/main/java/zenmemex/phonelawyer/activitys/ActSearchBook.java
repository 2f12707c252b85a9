/*
 * Runs the search screen: it shows past and hot keywords in flow layouts, runs a search in a
 * results fragment, and shows related keywords when a search has no results. initData reads "type"
 * and "word" from the intent and builds only one fragment, headFragment for types 7, 117 and 217
 * and bookFragment otherwise. searchKeyword later branches on the same type values, so type must
 * not change after initData. initWidget wires the listeners, and onResume runs the first search
 * once with currentKeyword. Later searches come from the Enter key and from taps on history or hot
 * items, and history is kept in a local database per user and reloaded after every save or clear.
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

import app.booksearch.BookSearchFragment;
import app.booksearch.SearchColumnFragment;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.FragmentTab;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.customviews.FlowLayout;
import zenmemex.phonelawyer.customviews.Listen2PasteEditText;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class ActSearchBook extends ActSearchBase {
    /**
     * Starts empty; a search from the Enter key or a history or hot tap overwrites it, and
     * toggleResultView reads it to load related searches.
     */
    public String currentKeyword = "";
    /**
     * Selects which results fragment is built and used; 0 when the intent has no "type" extra.
     */
    public int type;
    /**
     * Built in initData only when type is not 7, 117 or 217; otherwise it stays null.
     */
    public SearchColumnFragment bookFragment;
    /**
     * Built in initData only for types 7, 117 and 217, with the type passed in its arguments.
     */
    public BookSearchFragment headFragment;
    /**
     * Cleared on the first onResume, so the automatic search runs once and later resumes keep the
     * shown results.
     */
    public boolean refreshFlag = true;
    @BindView(id = R.id.search_history_flowLayId)
    public FlowLayout historyFlow;
    @BindView(id = R.id.search_hot_search_flowLayId)
    public FlowLayout hotSearchFlow;
    @BindView(id = R.id.history_layId)
    public View historyLayout;
    /**
     * Shared list that refreshHistory clears and refills from the database before handing it to
     * showHistory.
     */
    public List<History> histories = new ArrayList<History>();
    @BindView(id = R.id.histoty_parentId)
    public View historyParent;
    public MyAlertDialog confirmDialog;
    @BindView(id = R.id.show_fragemntId)
    public FrameLayout fragmentContainer;
    @BindView(click = true, id = R.id.serch_deleteImgId)
    public ImageView deleteImage;
    @BindView(click = true, id = R.id.serch_imgId)
    public ImageView searchImage;
    @BindView(click = true, id = R.id.headviewId)
    public View headView;
    @BindView(id = R.id.history_allLayId)
    public View historyAllLayout;
    /**
     * Bound to the same view id as historyAllLayout, so both fields point at one view.
     */
    @BindView(id = R.id.history_allLayId)
    public View historyAllContainer;
    @BindView(click = true, id = R.id.search_cancle)
    public TextView cancelView;
    /**
     * Bound to the same view id as fragmentContainer, so both fields point at one view.
     */
    @BindView(id = R.id.show_fragemntId)
    public FrameLayout resultContainer;

    @BindView(id = R.id.relative_search_flowlayout)
    public FlowLayout relativeFlow;
    @BindView(id = R.id.relative_title)
    public View relativeTitle;
    @BindView(click = true, id = R.id.delete_parentId)
    public View deleteParent;
    @BindView(click = true, id = R.id.history_delete_imageId)
    public ImageView historyDeleteImage;
    @BindView(id = R.id.search_no_result_lay_parent)
    public View noResultParent;
    @BindView(id = R.id.search_no_result_lay)
    public View noResultLayout;

    /**
     * Kept so the anonymous listeners can pass the activity to MyUtil helpers.
     */
    public Activity activity;


    @Override
    public void initData() {
        super.initData();
        activity = this;
        // The base class may already have bound the field, so the view is looked up only when it
        // is still null; the click handler sends taps to widgetClick, which reopens the history
        // panel.
        if (searchEditText == null) {
            searchEditText = (Listen2PasteEditText) findViewById(R.id.setch_et_id);
            searchEditText.setOnClickListener(this::widgetClick);
        }
        if (topLineView == null) {
            topLineView = findViewById(R.id.topLineId);
        }
        // History is loaded before the intent is read, so it shows even when the method returns
        // early on a null intent.
        initHistory();
        searchEditText.setOnKeyListener(keyListener);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        type = intent.getIntExtra("type", 0);
        if (type == 7 || type == 117 || type == 217) {
            headFragment = new BookSearchFragment(7);
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            headFragment.setArguments(bundle);
        } else
            bookFragment = new SearchColumnFragment(3);
        // Without a "word" extra, currentKeyword stays empty and the first onResume search stops
        // at searchKeyword's empty check after showing a toast.
        String seachView = intent.getStringExtra("word");

        if (MyUtil.isEmptyValue(seachView))
            return;
        // currentKeyword holds the text that onResume searches first, and the text used for related
        // searches.
        currentKeyword = seachView;
        searchEditText.setText("" + seachView);
        // Puts the cursor after the text; for a two-character word the selection is index 2.
        searchEditText.setSelection(seachView.length());

    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The history panel is hidden while the widgets are set up and shown again further down,
        // once its listeners are in place.
        if (historyAllLayout.getVisibility() == View.VISIBLE)
            historyAllLayout.setVisibility(View.GONE);
        confirmDialog = new MyAlertDialog(this, R.style.my_dialog);
        searchEditText.setHint("请输入您要搜索的内容");
        searchEditText.setFocusable(true);
        deleteImage.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so these margins are not scaled for screen density.
        params.setMargins(18, 10, 18, 10);
        searchImage.setLayoutParams(params);
        cancelView.setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Text made only of whitespace counts as empty, so the delete icon stays hidden
                // for it.
                if (arg0.toString().trim().length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
            }
        });
        confirmDialog = new MyAlertDialog(this, R.style.my_dialog);
        if (historyAllLayout.getVisibility() == View.GONE)
            historyAllLayout.setVisibility(View.VISIBLE);
        historyFlow.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View arg0, TypeItem arg1) {
                MyUtil.toggleKeyboard(searchEditText, activity, true);
                currentKeyword = arg1.getName();
                searchKeyword(currentKeyword, false);
            }
        });
        hotSearchFlow.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View arg0, TypeItem arg1) {
                MyUtil.toggleKeyboard(searchEditText, activity, true);
                currentKeyword = arg1.getName();
                searchKeyword(currentKeyword, true);
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log("ActSearchBase", "onFocusChange:" + hasFocus);
                // Gaining focus fires a click, so widgetClick's edit-text case runs and brings
                // back the history panel in place of the results.
                if (hasFocus) {
                    searchEditText.performClick();
                }
            }
        });
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_search_main);
    }

    public final void showHistory(List<History> histories) {
        // The flow is cleared before refilling so items do not pile up across refreshes; the
        // parent is then hidden when no child views were added.
        historyFlow.clearItems();
        showHistory(historyFlow, histories);
        if (historyFlow.getChildCount() == 0) {
            if (historyParent.getVisibility() == View.VISIBLE)
                historyParent.setVisibility(View.GONE);
        } else {
            if (historyParent.getVisibility() == View.GONE)
                historyParent.setVisibility(View.VISIBLE);
        }
    }


    public final void initHistory() {
        showHotTypes(hotSearchFlow);
        // The flag is read from the "UserInfo" preferences and decides whether a server sync is
        // still needed.
        boolean hasGot = PreferenceHelper.readBoolean(this,
                "UserInfo", "hasGetHistory");
        // History is fetched from the server only while logged in, and only if it has not been
        // fetched before. In that case the local list is refreshed after the sync succeeds.
        // Otherwise the local database is read straight away.
        if (AppConstants.loggedIn && !hasGot) {
            HttpUtil.loadHistory(this, false, new HttpCallback() {
                @Override
                public void onSuccess(boolean t) {
                    super.onSuccess(t);
                    refreshHistory();
                }
            });
        } else refreshHistory();

    }

    public final void saveHistory(String key) {
        History history = new History();
        history.setTitle(key);
        // Stored under the current user's id; refreshHistory then reloads the whole list so the
        // new keyword shows at once.
        LocalDbHelper.insertSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, history.getTitle());
        refreshHistory();

    }

    public final void refreshHistory() {
        // The list is read for the current user and used without a null check, so the helper must
        // return a list even when there are no rows.
        List<History> list = LocalDbHelper.listSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId);
        if (list.size() != 0)
            historyLayout.setVisibility(View.VISIBLE);
        else historyLayout.setVisibility(View.GONE);
        histories.clear();
        if (list.size() > 0)
            histories.addAll(list);
        showHistory(histories);
    }

    public final void searchKeyword(String key, boolean save) {
        // Null and whitespace-only keywords stop here with a toast, before any view changes.
        if ((key == null) || key.trim().equals("")) {
            MyUtil.showToastOnMain(activity, "内容不能为空");
            return;
        }
        if (historyAllLayout.getVisibility() == View.VISIBLE) {
            historyAllLayout.setVisibility(View.GONE);
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        // Setting the text fires the TextWatcher, which may show the delete icon; the last line of
        // this method hides it again.
        searchEditText.setText(key);
        searchEditText.setSelection(searchEditText.length());
        if (save)
            saveHistory(key);
        FragmentTab fragmentTab = new FragmentTab();
        // types 7, 117 and 217 show results in the head fragment, others in the book fragment
        if (type == 7 || type == 117 || type == 217) {
            headFragment.searchBooks(key, type);
            fragmentTab.setFragment(headFragment);
            // Arguments are set only while the fragment is not yet added, because Android does not
            // allow replacing them on an attached fragment once its state is saved.
            if (!headFragment.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromDetail", true);
                bundle.putBoolean("userHead", true);
                bundle.putInt("type", type);
                headFragment.setArguments(bundle);
            }

        } else {
            bookFragment.search(key, 3);
            fragmentTab.setFragment(bookFragment);
            if (!bookFragment.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromDetail", true);
                bookFragment.setArguments(bundle);
            }
        }
        // The tab is marked checked before showFragment, which receives the FragmentTab along with
        // the fragment manager.
        fragmentTab.setChecked(true);
        MyUtil.showFragment(fragmentTab, getSupportFragmentManager());
        MyUtil.setVisibilityIfChanged(deleteImage, View.GONE);
    }

    public void loadRelativeSearch(String keyword) {
        HttpUtil.getSearchRelated(keyword, new HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The reply arrives asynchronously, so this check skips the update when the flow
                // view is no longer bound.
                if (relativeFlow == null) return;
                MyUtil.setVisibilityIfChanged(relativeFlow, MyUtil.isEmptyValue(t) ? View.GONE : View.VISIBLE);
                // The title always follows the flow's visibility, so both hide together when the
                // reply is empty.
                MyUtil.setVisibilityIfChanged(relativeTitle, relativeFlow.getVisibility());
                if (MyUtil.isEmptyValue(t)) return;
                List relatives = (List) t;
                // Visibility is checked again after the cast, because a non-empty reply can still
                // be an empty list.
                MyUtil.setVisibilityIfChanged(relativeFlow, MyUtil.isEmptyValue(relatives) ? View.GONE : View.VISIBLE);
                MyUtil.setVisibilityIfChanged(relativeTitle, relativeFlow.getVisibility());
                if (MyUtil.isEmptyValue(relatives)) return;
                relativeFlow.clearItems();
                // Old items are cleared and the reply is converted to TypeItems before it is added
                // to the flow.
                relativeFlow.addItems(MyUtil.toTypeItems(ActSearchBook.this.getActivity(), relatives), 13, R.color.colo_6666, 8);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void widgetClick(View v) {
        // The base handler runs first; the analytics call at the end runs for every click,
        // including ids not matched below.
        super.widgetClick(v);
        int id = v.getId();
        switch (id) {
            // The delete icon and its parent view both open the same confirmation dialog.
            case R.id.history_delete_imageId:
            case R.id.delete_parentId:
                showClearDialog();
                break;
            // Tapping the field or the header switches back from results to the history panel.
            case R.id.setch_et_id:
            case R.id.headviewId:
                KJLoger.log("ActSearchBase", "editText点击了");
                if (historyAllLayout.getVisibility() != View.VISIBLE) {
                    historyAllLayout.setVisibility(View.VISIBLE);
                    KJLoger.log("ActSearchBase", " 显示布局2");
                }
                if (fragmentContainer.getVisibility() != View.GONE) {
                    fragmentContainer.setVisibility(View.GONE);
                }
                // The delete icon is shown only when the field already holds text.
                if (searchEditText.length() > 0) {
                    MyUtil.setVisibilityIfChanged(deleteImage, View.VISIBLE);
                }
                searchEditText.requestFocus();
                break;
            case R.id.search_cancle:
                onBackPressed();
                break;
            case R.id.serch_deleteImgId:
                // Clearing the text fires the TextWatcher, which hides the delete icon.
                searchEditText.setText("");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public final void showClearDialog() {
        confirmDialog.showTextDialog("提示", "清除全部历史记录", false, true);
        confirmDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {

            @Override
            public void onClick(int value) {
                // Button value 0 closes the dialog; value 1 clears history; other values do
                // nothing.
                switch (value) {
                    case 0:
                        confirmDialog.dismiss();
                        break;
                    case 1:
                        //删除历史纪录
                        LocalDbHelper.clearSearchHistory(DbManager.getInstance().getWritableDatabase());
                        HttpUtil.loadHistory(ActSearchBook.this, true, null);
                        refreshHistory();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before searching, so a failing search is not retried on the next
        // resume.
        if (refreshFlag) {
            refreshFlag = false;
            searchKeyword(currentKeyword, true);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before the window is created;
        // it applies only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only Enter is handled here; any other key returns false and keeps its normal
            // behavior.
            if (i == KeyEvent.KEYCODE_ENTER) {
                // The key-up half of Enter is consumed without searching, so a single press runs
                // only one search.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                currentKeyword = searchEditText.getText().toString();
                // Text with illegal XML characters shows a toast and returns false, leaving the
                // event unconsumed.
                if (MyUtil.containsIllegalXmlChar(currentKeyword)) {
                    MyUtil.showToastOnMain(activity, "检索内容不能包含表情等特殊字符");
                    return false;
                }
                MyUtil.toggleKeyboard(searchEditText, activity, true);
                // The typed text is saved to history, unlike a history tap, which searches without
                // saving.
                searchKeyword(currentKeyword, true);
                return true;
            }
            return false;
        }
    };


    /**
     * toResult=true means there are no results. The result container and the history panel are
     * hidden, the no-result layout is shown, and related searches are loaded for currentKeyword.
     * toResult=false reverses the visibility and loads nothing.
     */
    public void toggleResultView(boolean toResult) {
        MyUtil.setVisibilityIfChanged(resultContainer, toResult ? View.GONE : View.VISIBLE);
        MyUtil.setVisibilityIfChanged(noResultLayout, toResult ? View.VISIBLE : View.GONE);
        // The parent container copies the no-result layout's visibility, so both show or hide
        // together.
        MyUtil.setVisibilityIfChanged(noResultParent, noResultLayout.getVisibility());
        MyUtil.setVisibilityIfChanged(historyAllContainer, toResult ? View.GONE : View.VISIBLE);
        if (toResult)
            loadRelativeSearch(currentKeyword);

    }
}
