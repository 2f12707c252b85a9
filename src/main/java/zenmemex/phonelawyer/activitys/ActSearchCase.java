/*
 * Drives a search screen for either cases or laws, switching between a history view, a results
 * fragment and a no-result layout. Keywords come from the Enter key, the history, hot and
 * related-word flow layouts, or the type popup. Each of these ends in search, which saves the
 * keyword to the per-user local history (except when it was picked from history) and passes it to
 * the case or law fragment chosen by searchType. History is always rendered from the local
 * database by refreshHistory; a one-time server fetch runs first when logged in. initData must run
 * before any search, because it sets activity and creates both fragments.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.booksearch.CaseSearchFragment;
import app.booksearch.LawSearchFragment;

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
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 案例/法规搜索页
 */
public class ActSearchCase extends ActSearchBase {
    @BindView(id = R.id.search_cancle, click = true)
    public TextView cancelText;
    @BindView(id = R.id.search_type_nameId, click = true)
    public TextView typeNameText;
    @BindView(id = R.id.search_dowmImgId, click = true)
    public ImageView dropdownImage;
    @BindView(id = R.id.serch_imgId, click = true)
    public ImageView searchImage;
    @BindView(id = R.id.serch_deleteImgId, click = true)
    public ImageView deleteImage;

    public Activity activity;
    /**
     * Selects the target of search and the label on typeNameText: 1 means laws, 2 means cases; an
     * intent extra "type" can override it in initData.
     */
    public int searchType = 2; //默认搜索案例
    /**
     * Cleared on the first onResume so the soft keyboard is opened automatically only once, not on
     * every return to this screen.
     */
    public boolean needFocus = true;
    public String logTag = "--ActSearchCase--";
    /**
     * Set to true once a search has been started.
     */
    public boolean searchShown=false;

    @BindView(id = R.id.history_allLayId)
    public View historyAllLayout;//历史记录
    @BindView(id = R.id.histoty_parentId)
    public View historyParent;
    @BindView(id = R.id.history_layId)
    public View historyLayout;

    @BindView(id = R.id.search_history_flowLayId)
    public FlowLayout historyFlow;
    @BindView(id = R.id.search_hot_search_flowLayId)
    public FlowLayout hotSearchFlow;

    @BindView(id = R.id.show_fragemntId)
    public FrameLayout fragmentContainer;
    @BindView(click = true, id = R.id.setch_et_id)
    public Listen2PasteEditText searchEdit; //搜索框
    @BindView(click = true, id = R.id.history_delete_imageId)
    public ImageView historyDeleteImage;
    @BindView(click = true, id = R.id.delete_parentId)
    public View deleteParent;
    @BindView(id = R.id.search_no_result_lay)
    public View noResultLayout;//暂无结果
    @BindView(id = R.id.search_no_result_lay_parent)
    public View noResultParent;
    @BindView(click = true, id = R.id.feed_back)
    public FlowLayout feedbackFlow;
    @BindView(id = R.id.relative_search_flowlayout)
    public FlowLayout relativeSearchFlow;
    @BindView(id = R.id.relative_title)
    public View relativeTitle;

    public CaseSearchFragment caseFragment;
    public LawSearchFragment lawFragment;


    /**
     * Mirrors the rows last read from the local database; refreshHistory clears and refills it
     * before each render.
     */
    public List<History> historyList = new ArrayList<History>();
    /**
     * Created lazily by showTypeMenu on first use and reused afterwards, so it stays null until
     * the type label or arrow is first tapped.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public PopupWindow popupWindow;
    /**
     * Built in initWidget; showClearHistoryDialog expects it to be non-null.
     */
    public MyAlertDialog clearDialog;
    /**
     * Handles only the Enter key; every other key returns false so the EditText keeps its normal
     * input.
     */
    public View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Consumes the non-down Enter events (such as the key-up) so that one press starts
                // only one search.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                keyword = searchEdit.getText().toString();
                // Rejects text with characters that are not valid in XML and returns false without
                // searching, so the keyword is never saved or sent.
                if (MyUtil.containsIllegalXmlChar(keyword)) {
                    MyUtil.showToastOnMain(activity, "检索内容不能包含表情等特殊字符");
                    return false;
                }
                search(keyword, true);

                return true;
            }

            return false;
        }

    };

    /**
     * Rebuilds the history chips from the given list and hides the whole history block when
     * nothing was added, e.g. an empty list leaves zero children and sets historyParent to GONE.
     */
    public final void showHistoryList(List<History> historys) {
        historyFlow.clearItems();
        showHistory(historyFlow, historys);
        if (historyFlow.getChildCount() == 0) {
            if (historyParent.getVisibility() == View.VISIBLE) {
                historyParent.setVisibility(View.GONE);
            }
        } else {
            if (historyParent.getVisibility() == View.GONE) {
                historyParent.setVisibility(View.VISIBLE);
            }
        }
    }


    public final void initHistory() {
        // Hot search chips are drawn regardless of login state, before the history source is
        // decided.
        showHotTypes(hotSearchFlow);

        boolean hasGetHistory = PreferenceHelper.readBoolean(activity, "UserInfo", "hasGetHistory");

        // The server history is fetched only while logged in when it has not been fetched before.
        // Every other path reads the local database directly.
        if (AppConstants.loggedIn && !hasGetHistory) {
            HttpUtil.loadHistory(activity, false, new HttpCallback() {
                @Override
                public void onSuccess(boolean fromCache) {
                    super.onSuccess(fromCache);
                    // The refresh runs only on success; on failure the history area keeps whatever
                    // it showed before.
                    refreshHistory();
                }
            });
        } else {
            refreshHistory();
        }
    }

    /**
     * Inserts the keyword under the current user id and re-renders at once, so a new search term
     * appears as a chip right after searching.
     */
    public final void saveHistory(String keyword) {
        History his = new History();
        his.setTitle(keyword);
        LocalDbHelper.insertSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, his.getTitle());
        refreshHistory();
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reads the current user's history from the database and shows historyLayout only when at
     * least one row exists, then renders through showHistoryList, which controls historyParent.
     */
    public final void refreshHistory() {
        List<History> localList = LocalDbHelper.listSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId);
        if (localList.size() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        historyList.clear();
        if (localList.size() > 0) {
            historyList.addAll(localList);
        }
        showHistoryList(historyList);
    }


    /**
     * Central entry for every search path; the popup is dismissed first so a search started from
     * the type menu leaves no menu open.
     */
    public final void search(String keyword, boolean needSave) {
        dismissPopup();
        // A null or whitespace-only keyword shows a toast and returns before any view or history
        // change.
        if (keyword == null || keyword.trim().equals("")) {
            MyUtil.showToastOnMain(activity, "内容不能为空");
            return;
        }

        MyUtil.setVisibilityIfChanged(historyAllLayout, View.GONE);
        MyUtil.setVisibilityIfChanged(noResultLayout, View.GONE);
        // noResultParent always copies noResultLayout's visibility, here GONE, so the two stay in
        // step.
        MyUtil.setVisibilityIfChanged(noResultParent, noResultLayout.getVisibility());
        searchShown=true;
        searchEdit.setText(keyword);
        // Places the cursor after the keyword that was just written back into the field, e.g. a
        // 4-character keyword gets selection 4.
        searchEdit.setSelection(searchEdit.getText().length());
        MyUtil.toggleKeyboard(searchEdit, activity, true);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTab ft = new FragmentTab();

        // Saving happens before the fragment search, so the history is updated even if the
        // fragment shows nothing.
        if (needSave) {
            saveHistory(keyword);
        }

        // searchType 2 routes to the case fragment with argument type 2; any other value,
        // including 1, routes to the law fragment with type 1.
        if (searchType == 2) {

            caseFragment.startSearch(keyword, true);
            ft.setFragment(caseFragment);

            // Arguments are set only while the fragment is not yet added, so they are supplied
            // once, before it is first attached; later searches reuse the attached fragment.
            if (!caseFragment.isAdded()) {
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isFromHome", true);
                mBundle.putBoolean("userHead", true);
                mBundle.putInt("type", 2);
                caseFragment.setArguments(mBundle);
            }

            changeFragment(R.id.show_fragemntId, caseFragment);

        } else {

            lawFragment.search(keyword, true);
            ft.setFragment(lawFragment);

            if (!lawFragment.isAdded()) {
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isFromHome", true);
                mBundle.putBoolean("userHead", true);
                mBundle.putInt("type", 1);
                lawFragment.setArguments(mBundle);
            }

            changeFragment(R.id.show_fragemntId, lawFragment);
        }
        // The delete icon is hidden after the keyword is written into the field, overriding the
        // text watcher that shows it for non-blank text.
        MyUtil.setVisibilityIfChanged(deleteImage, View.GONE);
    }

    /**
     * Fetches words related to the keyword and shows them as tappable chips; relativeTitle always
     * copies the flow's visibility.
     */
    public void loadRelativeWords(String keyWord) {
        HttpUtil.getSearchRelated(keyWord, new HttpCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                // The reply can arrive after the views are gone, so a null flow ends the callback
                // without touching the UI.
                if (relativeSearchFlow == null) {
                    return;
                }

                MyUtil.setVisibilityIfChanged(relativeSearchFlow, MyUtil.isEmptyValue(obj) ? View.GONE : View.VISIBLE);
                MyUtil.setVisibilityIfChanged(relativeTitle, relativeSearchFlow.getVisibility());

                // An empty reply has already hidden both the flow and the title above, so nothing
                // remains to draw.
                if (MyUtil.isEmptyValue(obj)) {
                    return;
                }

                // The reply is cast to a list of strings; visibility is checked a second time
                // against the cast list before the old chips are replaced.
                List<String> list = (List<String>) obj;
                MyUtil.setVisibilityIfChanged(relativeSearchFlow, MyUtil.isEmptyValue(list) ? View.GONE : View.VISIBLE);
                MyUtil.setVisibilityIfChanged(relativeTitle, relativeSearchFlow.getVisibility());
                if (MyUtil.isEmptyValue(list)) {
                    return;
                }

                relativeSearchFlow.clearItems();
                relativeSearchFlow.addItems(MyUtil.toTypeItems(getActivity(), list), 13, R.color.colo_6666, 8);
            }
        });
    }

    /**
     * When hasResult is true this hides the fragment container and history, shows the no-result
     * layout and loads related words for the current keyword; when false it does the reverse and
     * loads nothing.
     */
    public void toggleResultView(boolean hasResult) {
        MyUtil.setVisibilityIfChanged(fragmentContainer, hasResult ? View.GONE : View.VISIBLE);
        MyUtil.setVisibilityIfChanged(noResultLayout, hasResult ? View.VISIBLE : View.GONE);
        MyUtil.setVisibilityIfChanged(noResultParent, noResultLayout.getVisibility());
        MyUtil.setVisibilityIfChanged(historyAllLayout, hasResult ? View.GONE : View.VISIBLE);
        if (hasResult) {
            loadRelativeWords(keyword);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // activity must be assigned before initHistory, because the toasts and the history request
        // use it.
        activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent, or without the extra, searchType stays at its default of 2.
            searchType = intent.getIntExtra("type", 2);
        }
        initHistory();
        // The fragments are created here, after initHistory, and any call to search depends on
        // them being non-null.
        searchEdit.setOnKeyListener(enterKeyListener);
        caseFragment = new CaseSearchFragment();
        lawFragment = new LawSearchFragment();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Start state: only the type label with its arrow and the cancel text are shown, and the
        // delete and search icons are hidden.
        deleteImage.setVisibility(View.GONE);
        dropdownImage.setVisibility(View.VISIBLE);
        searchImage.setVisibility(View.GONE);
        typeNameText.setVisibility(View.VISIBLE);
        if (searchType == 2) {
            typeNameText.setText(R.string.name_case);
        } else {
            typeNameText.setText(R.string.name_law);
        }
        cancelText.setVisibility(View.VISIBLE);
        searchEdit.setHint("请输入检索字段");

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon appears only for text that is non-blank after trimming, e.g.
                // three spaces keep it hidden.
                if (s.toString().trim().length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
            }
        });

        clearDialog = new MyAlertDialog(this, R.style.my_dialog);

        // The screen opens on the history view with the results fragment hidden.
        if (historyAllLayout.getVisibility() == View.GONE) {
            historyAllLayout.setVisibility(View.VISIBLE);
        }

        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
        }

        // A history chip searches without saving, because the keyword is already stored in
        // history.
        historyFlow.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                keyword = item.getName();
                search(keyword, false);
            }
        });

        // Tapping the field returns from results to the history view; the delete icon is shown for
        // any text length, including whitespace only.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KJLoger.log(logTag, "-----输入框点击");
                if (historyAllLayout.getVisibility() != View.VISIBLE) {
                    historyAllLayout.setVisibility(View.VISIBLE);
                }
                MyUtil.setVisibilityIfChanged(noResultLayout, View.GONE);
                MyUtil.setVisibilityIfChanged(noResultParent, noResultLayout.getVisibility());

                if (fragmentContainer.getVisibility() != View.GONE) {
                    fragmentContainer.setVisibility(View.GONE);
                }

                if (searchEdit.length() > 0) {
                    MyUtil.setVisibilityIfChanged(deleteImage, View.VISIBLE);
                }
                searchEdit.requestFocus();
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(logTag, "onFocusChange:" + hasFocus);
                // Gaining focus by any means runs the same click handler, so focus alone also
                // switches back to the history view.
                if (hasFocus) {
                    searchEdit.performClick();
                }
            }
        });
        // Hot-search and related-word chips save their keyword before searching, unlike history
        // chips.
        hotSearchFlow.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                keyword = item.getName();
                search(keyword, true);
            }
        });

        relativeSearchFlow.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                keyword = item.getName();
                search(keyword, true);
            }
        });

        SaEventTracker.trackSearchTextboxClick(239);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to the inflated views; on Android O
        // and newer the NoTranslucent theme is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needFocus) {
            needFocus = false;
            MyUtil.toggleSoftInputDelayed(true, searchEdit);
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_search_main);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // The type label and the arrow both open the type popup, anchored under the header
            // view.
            case R.id.search_type_nameId:
            case R.id.search_dowmImgId:
                showTypeMenu(findViewById(R.id.headviewId));
                break;
            case R.id.feed_back:
                // Request code 401 identifies the feedback screen's result when it returns.
                startActivityForResult(new Intent(getActivity(), ActFeedback.class).putExtra("fromSearch", true), 401);
                break;
            case R.id.serch_deleteImgId:
                // Clearing the text also fires the text watcher, which then hides the delete icon.
                searchEdit.setText("");
                break;
            case R.id.search_cancle:
                // The keyboard is hidden before leaving the screen.
                MyUtil.toggleKeyboard(searchEdit, activity, false);
                onBackPressed();
                break;

            case R.id.delete_parentId:
            case R.id.history_delete_imageId:
                // Clears the local history, then reloads the server history with its second argument
                // set to true and refreshes the view.
                LocalDbHelper.clearSearchHistory(DbManager.getInstance().getWritableDatabase());
                HttpUtil.loadHistory(this, true, null);
                refreshHistory();
                break;
        }
    }

    /**
     * Button 0 only dismisses the dialog; button 1 clears the database, reloads from the server
     * and re-renders, the same steps as the delete buttons.
     */
    public final void showClearHistoryDialog() {
        clearDialog.showTextDialog("提示", "清除全部历史记录", false, true);
        clearDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {

            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        clearDialog.dismiss();
                        break;
                    case 1:
                        //删除数据库
                        LocalDbHelper.clearSearchHistory(DbManager.getInstance().getWritableDatabase());
                        HttpUtil.loadHistory(ActSearchCase.this, true, null);
                        refreshHistory();
                        break;
                }
            }
        });
    }

    /**
     * Builds the popup once from a shared layout, hiding its unrelated rows and relabelling two
     * rows as the law and case options.
     */
    public final void showTypeMenu(View view) {
        if (popupWindow == null) {
            View popView = getLayoutInflater().inflate(R.layout.yigou_pop_lay, null);
            popView.setBackground(getResources().getDrawable(R.drawable.pop_shadow));

            // The popup is 80dp wide, sized to its content in height, and not focusable, so the
            // search field keeps the keyboard while the menu is open.
            popupWindow = new PopupWindow(popView, DensityUtils.dip2px(activity, 80), ViewGroup.LayoutParams.WRAP_CONTENT, false);

            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);

            popView.findViewById(R.id.hasbuy_popview_lieanLayout_videoId).setVisibility(View.GONE);
            popView.findViewById(R.id.hasbuy_popview_lieanLayout_hasbuyId).setVisibility(View.GONE);
            popView.findViewById(R.id.hasbuy_popview_book_numId).setVisibility(View.GONE);
            popView.findViewById(R.id.hasbuy_popview_audio_numId).setVisibility(View.GONE);
            MyUtil.setViewBackgroundColor(activity, popView.findViewById(R.id.line1Id), R.color.eded);
            TextView bookText = ((TextView) popView.findViewById(R.id.hasbuy_popview_bookId));
            TextView audioText = ((TextView) popView.findViewById(R.id.hasbuy_popview_audioId));

            MyUtil.setTextColorRes(activity, bookText, R.color.colo_6666);
            MyUtil.setTextColorRes(activity, audioText, R.color.colo_6666);
            bookText.setText("法规");
            audioText.setText("案例");
            bindPopupOption(popView.findViewById(R.id.hasbuy_popview_lieanLayout_bookId), popupWindow);
            bindPopupOption(popView.findViewById(R.id.hasbuy_popview_lieanLayout_audioId), popupWindow);
        }
        // The popup opens 15dp to the right of the anchor's left edge and 3 pixels below it.
        popupWindow.showAsDropDown(view, DensityUtils.dip2px(activity, 15), 3);
    }

    /**
     * The book row selects laws (searchType 1) and the audio row selects cases (searchType 2); the
     * choice takes effect on the next search.
     */
    public final void bindPopupOption(View view, final PopupWindow popup) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.hasbuy_popview_lieanLayout_bookId:
                        typeNameText.setText("法规");
                        searchType = 1;
                        break;
                    case R.id.hasbuy_popview_lieanLayout_audioId:
                        typeNameText.setText("案例");
                        searchType = 2;
                        break;
                }
                // Changing the type re-runs the search with the text already in the field, and
                // saves it, only when that text is not empty; otherwise only the label and type
                // change.
                keyword = searchEdit.getText().toString();
                if (MyUtil.isNotEmpty(keyword)) {
                    search(keyword, true);
                }
                popup.dismiss();
            }
        });

    }
}
