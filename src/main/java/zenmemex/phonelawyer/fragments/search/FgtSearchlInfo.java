/*
 * Shows search results of type 4 as a paged list of Material rows backed by one shared materials
 * list and an InfoAdapter. Requests go through loadPage to HttpUtil.searchBooks, and each
 * successful page either replaces the list (reset) or is appended to it. Tabs 0 and 1 on typeView
 * reload page 1 with a different requestPageSize. Tab 3 opens a filter popup whose chosen
 * TypeItems are sent with every request and shown as removable chips in selectLayout. The fields
 * page, offset, refreshing, searchingCase and hasMore gate paging, and a broadcast receiver plus
 * adapter callbacks keep each item's collected ("house") flag in step through updateHouseState.
 */
package zenmemex.phonelawyer.fragments.search;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.booksearch.BaseSearchFragment;

import app.config.AppConstants;

import app.ui.dialog.CollectionDialog;

import fg.AudioPlayListener;

import callback.HttpCallback;

import listener.TypeItemClickListener;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActSearchBase;
import zenmemex.phonelawyer.adapter.InfoAdapter;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.SearchInfoEntity;
import zenmemex.phonelawyer.allbean.serch.SerchInfoResponse;
import zenmemex.phonelawyer.customviews.BookSelectPop;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.customviews.TypeView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 搜索法告列表
 */
public class FgtSearchlInfo extends BaseSearchFragment {
    /**
     * Single list the adapter is built on: loadPage clears it on reset and appends each page, and
     * updateHouseState edits its items in place.
     */
    public ArrayList<Material> materials = new ArrayList<>();
    public InfoAdapter infoAdapter;
    public String searchInfoLogTag = "--FgtSearchlInfo--";
    /**
     * Page size passed to searchBooks; tabs 0 and 1 set it to 1 or 5, filter confirmation reuses
     * the current value, and resetAndLoad restores 5.
     */
    public int requestPageSize = 5;
    public BookSelectPop bookSelectPop;
    @BindView(id = R.id.selectLayId)
    public SelectLayout selectLayout;
    @BindView(id = R.id.typeviewId)
    public TypeView typeView;
    @BindView(id = R.id.shadowId)
    public View shadowView;
    @BindView(id = R.id.select_parentId)
    public View selectParentView;
    /**
     * Set true by resetAndLoad and cleared by the next successful response.
     */
    public boolean resetPending = true;
    /**
     * Set in initWidget only on devices below API 23 whose model string matches one of three
     * substrings. While true, hiding the empty view is delayed by 500 ms, and onResumeRefresh
     * clears it after one delayed redraw.
     */
    public boolean needsDelayRefresh = false;

    public FgtSearchlInfo() {
    }

    /**
     * The stored type does not last, because initData overwrites it with 4.
     */
    public FgtSearchlInfo(int searchType) {
        type = searchType;
    }

    @Override
    public void initData() {
        super.initData();
        // Forced to 4 whatever the constructor received; only resetAndLoad changes it afterwards.
        type = 4;

        // Registered through the base helper here; onDestroyView unregisters it from the activity.
        collectionReceiver = new CollectionRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_REFRESH_COLLECTION");
        registerBroadCast(collectionReceiver, filter);
    }

    @Override
    public String getPageName() {
        return "搜索列表页";
    }

    /**
     * Looks up materials by the "id" extra and sets their collected flag to the "house" extra,
     * which defaults to false when absent. It then redraws the list if the adapter exists.
     */
    public class CollectionRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "BC_REFRESH_COLLECTION":
                    String id = intent.getStringExtra("id");
                    boolean house = intent.getBooleanExtra("house", false);
                    updateHouseState(id, house);
                    if (null != infoAdapter) {
                        infoAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        typeView.setVisibility(View.VISIBLE);
        // Item 2 is hidden, so the tabs handled below are 0, 1 and 3.
        typeView.setItemGone(2);
        typeView.setTitleTextAt(R.string.book_type_relative, 1);

        // Same device test as in onResumeRefresh; both must match for the delayed redraw to run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String model = Build.MODEL;
            if (model.toLowerCase().contains("oppo") || model.toLowerCase().contains("vivo") || model.toLowerCase().contains("sm")) {
                needsDelayRefresh = true;
            }
        }
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.f5f5f5)));
        initAdapter();
        // Ties the loading dialog to audio playback: it is shown while audio prepares and
        // dismissed on start, completion or error, while pause and info events are ignored.
        infoAdapter.setPlaybackListener(new AudioPlayListener() {
            @Override
            public void onPlayLoading(Audio mplayAudio) {
                KJLoger.log(searchInfoLogTag, "onPrepare");
                showDialog();
            }

            @Override
            public void onPlayPause(Audio mplayAudio) {

            }

            @Override
            public void onPlayComplete(Audio mplayAudio) {
                KJLoger.log(searchInfoLogTag, "onCompletion");
                dismissDialog();
            }

            @Override
            public void onPlayStart(Audio mplayAudio) {
                KJLoger.log(searchInfoLogTag, "onPlay");
                dismissDialog();
            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                dismissDialog();
            }

            @Override
            public void onInfo(MediaPlayer mp, int what, int extra) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click index is shifted by one before indexing materials, so i = 1 reads
                // materials.get(0).
                int position = i - 1;
                Material material = materials.get(position);
                infoAdapter.prepareAudio(material);
                final Intent intent = new Intent(getActivity(), ActInfoDetail.class);
                intent.putExtra("model", material);
                intent.putExtra("id", material == null ? null : material.getId());
                intent.putExtra("preUrl", getPageName());
                intent.putExtra("preUrlType", "搜索列表页");

                // Records the opened item with type 4, the current keyword and the item's title
                // before the detail screen starts.
                openBook(4, keyword, materials.get(position).getTitleCn());

                startActivity(intent);
                // Reports the click to analytics after the activity is started.
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
        // Tab 1 starts highlighted, and pageSize = 1 records it as the last plain tab, matching
        // requestPageSize's initial 5.
        typeView.setSelectColor(1);
        pageSize = 1;
        typeView.setOnItemClickListener(new TypeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // hasMore is set true by each state-100 response in loadPage, so taps on typeView
                // do nothing until a search has succeeded.
                if (!hasMore) {
                    return;
                }
                switch (position) {
                    case 0:
                        // Tab 0 reloads from page 1 with requestPageSize = 1 and tab 1 with requestPageSize =
                        // 5. requestPageSize is what loadPage sends to searchBooks.
                        reloadWithPageSize(1);
                        break;
                    case 1:
                        reloadWithPageSize(5);
                        break;
                    case 3:
                        // The popup is created on the first tap of tab 3 and reused afterwards, so
                        // its selections survive until resetAndLoad calls reset.
                        if (null == bookSelectPop) {
                            bookSelectPop = new BookSelectPop(getActivity(), type);
                            bookSelectPop.setListener(new BookSelectPop.SelectListener() {
                                @Override
                                public void onShow() {
                                    shadowView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onDismissed() {
                                    shadowView.setVisibility(View.GONE);
                                    // Restores the last plain tab's highlight only when no filter
                                    // chips remain, leaving tab 3 highlighted while filters are
                                    // active.
                                    if (selectLayout.getChildCount() == 0) {
                                        typeView.highlightTitle(pageSize);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    KJLoger.log(searchInfoLogTag, " 重置");
                                    // Drops every chip and filter item and reselects the
                                    // remembered plain tab; no reload is started here.
                                    selectLayout.clearItemViews();
                                    if (typeItems.size() > 0) {
                                        typeItems.clear();
                                    }
                                    selectLayout.removeAllViews();
                                    typeView.setItemClick(pageSize);
                                    MyUtil.setVisibilityIfChanged(selectParentView, View.GONE);

                                }

                                @Override
                                public void onEnsure(List<TypeItem> items) {
                                    // A null list is ignored and an empty one is handled as a
                                    // cancel. A non-empty list replaces typeItems, shows the
                                    // chips, reloads page 1 and highlights tab 3.
                                    if (items == null) {
                                        return;
                                    }
                                    if (items.size() > 0) {
                                        selectLayout.setTypeItems(items, false, true);

                                        typeItems.clear();
                                        typeItems.addAll(items);
                                        reloadWithPageSize(requestPageSize);
                                        MyUtil.setVisibilityIfChanged(selectParentView, View.VISIBLE);
                                        typeView.highlightTitle(position);
                                    } else {
                                        onCancel();
                                    }
                                }

                                @Override
                                public void onItemRemoved(TypeItem typeItem) {
                                }

                            });
                        }
                        // The popup is anchored to the host's topLineView, so nothing is shown
                        // when the host is not an ActSearchBase.
                        if (getActivity() instanceof ActSearchBase) {
                            if (null == searchActivity) {
                                searchActivity = (ActSearchBase) getActivity();
                            }
                            if (null != searchActivity) {
                                bookSelectPop.show(searchActivity.topLineView);
                            }
                        }
                        break;
                }
                // pageSize remembers the last plain tab (0 or 1), never the filter tab 3.
                // onDismissed, onCancel and chip removal use it to restore that tab's highlight.
                if (position != 3) {
                    pageSize = position;
                }
            }
        });

        //布局里的条目点击
        selectLayout.setOnItemClickListener(new SelectLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                // The chip's index is used as the index into typeItems; the guard skips removal
                // when the index is past the end, e.g. 2 items with removePos 2 gives 1 >= 2,
                // false.
                int removePos = selectLayout.removeItemView(item);
                if (typeItems.size() - 1 >= removePos) {
                    if (null != bookSelectPop) {
                        bookSelectPop.removeSelectedItem(typeItems.get(removePos));
                    }
                    typeItems.remove(typeItems.get(removePos));
                    if (typeItems.size() > 0) {
                        // Reloads only while filters remain; removing the last one reselects the
                        // remembered tab below instead.
                        loadPage(keyword, type, true);
                    }
                }
                if (typeItems.size() == 0) {
                    if (selectParentView.getVisibility() == View.VISIBLE) {
                        selectParentView.setVisibility(View.GONE);
                    }
                    typeView.setItemClick(pageSize);
                }
            }
        });
        // Runs once: it replays a reset load that loadPage deferred because progressDialog did not
        // exist yet, then marks the fragment visible.
        if (!visibleToUser) {
            if (pendingLoad) {
                pendingLoad = false;
                loadPage(keyword, type, true);
            }
            visibleToUser = true;
        }
    }

    /**
     * A null or empty id is ignored. Every material with an equal id is updated, so duplicates all
     * change, and items with a null id are skipped. Callers must redraw the list themselves.
     */
    public final void updateHouseState(String id, boolean house) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        for (Material material : materials) {
            if (material.getId() != null && material.getId().equals(id)) {
                material.setHouse(house);
            }
        }
    }

    /**
     * Builds the adapter only once, and only when both the activity and listView exist; otherwise
     * it does nothing, and loadPage or resetAndLoad try again later.
     */
    public final void initAdapter() {
        if (null == infoAdapter && null != getActivity() && null != listView) {
            infoAdapter = new InfoAdapter(getActivity(), materials, null, 0, true, new CollectionDialog.CollectionListener() {
                @Override
                @TargetApi(17)
                public void onCreateNewFolder() {

                }

                @Override
                public void onCollectionAdded(String regId) {
                    updateHouseState(regId, true);
                    infoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCollectionRemoved(String regId) {
                    updateHouseState(regId, false);
                    infoAdapter.notifyDataSetChanged();
                    // Only removal sets this global flag; adding a collection does not.
                    AppConstants.isPaused = true;
                }

                @Override
                @TargetApi(17)
                public void onCancelled() {

                }
            });
            // Later successful responses refresh the keywords through setKeywords.
            infoAdapter.setKeywords(keyword);
            listView.setAdapter(infoAdapter);
        }
    }

    public CollectionRefreshReceiver collectionReceiver;
    public boolean pendingLoad;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (collectionReceiver != null) {
            getActivity().unregisterReceiver(collectionReceiver);
        }
    }

    @Override
    public void clearResults() {
        super.clearResults();
        // Skips the adapter update when there is nothing to clear.
        if (infoAdapter != null && materials != null && !materials.isEmpty()) {
            materials.clear();
            infoAdapter.updateMaterials(materials);
        }
    }

    /**
     * Redraws the list once, 100 ms later, on matching devices while needsDelayRefresh is set,
     * then clears the flag. Because of that, later responses also take the immediate path when
     * hiding the empty view.
     */
    public final void onResumeRefresh() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String model = Build.MODEL;
            if (model.toLowerCase().contains("oppo") || model.toLowerCase().contains("vivo") || model.toLowerCase().contains("sm")) {
                if (needsDelayRefresh) {
                    needsDelayRefresh = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            infoAdapter.notifyDataSetChanged();
                            KJLoger.log(searchInfoLogTag, "onResume1111111111");
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * With reset set, loads page 1 behind the loading view, or defers through pendingLoad if
     * progressDialog is not built yet. Without reset, it requests the page that loadNextPage
     * already advanced. The parameters shadow the fields of the same names.
     */
    public final void loadPage(final String keyword, final int type, final boolean reset) {
        checkViews();
        if (reset) {
            if (progressDialog == null) {
                pendingLoad = true;
                return;
            }
            progressDialog.showLoading();
            page = 1;
        }
        HttpUtil.searchBooks(keyword, type, page, requestPageSize, typeItems, 5, new HttpCallback() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                // searchingCase stays true between onPreStart and onFinish, and loadNextPage
                // returns early meanwhile, so next-page requests do not overlap.
                searchingCase = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                searchingCase = false;
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // Stops when checkViews returns true, as onFailure does.
                if (checkViews()) {/*公共部分*/
                    return;
                }
                listView.setDividerHeight((int) getActivity().getResources().getDimension(R.dimen.afc_8dp));
                if (resetPending) {
                    resetPending = false;
                }
                // Counts successful responses; onFailure uses offset == 0 to retry the first page
                // once.
                offset++;
                listView.stopRefresh();
                listView.stopLoadMore();
                KJLoger.log(searchInfoLogTag, " 列表页请求到的信息：json = " + json);
                SerchInfoResponse response = new Gson().fromJson(json, SerchInfoResponse.class);
                if (response == null) {
                    return;
                }
                // Any state other than 100 shows a zero count and the empty view, leaving
                // materials untouched.
                if (response.getState() == 100) {
                    final SearchInfoEntity info = response.getData();
                    if (info == null) {
                        return;
                    }
                    List<Material> infoList = info.getList();
                    launchSearch(type, keyword, infoList != null && !infoList.isEmpty());
                    if (infoList == null || infoList.size() == 0) {
                        // refreshing = true blocks loadNextPage, and pull-to-load is turned off.
                        // On page 1 an empty result goes to resetSearch; on later pages it only
                        // shows the last-page toast.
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
                    // A reset replaces old results, while later pages accumulate: page 1 with 10
                    // items and page 2 with 4 leaves 14.
                    if (reset)
                        materials.clear();
                    if (null != infoList) {
                        materials.addAll(infoList);
                        // A page of 3 or fewer items is treated as the last one: paging stops and
                        // the footer divider is hidden. With requestPageSize 1, a one-item page
                        // already ends paging.
                        if (infoList.size() <= 3) {
                            refreshing = true;
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }
                        // The adapter may still be missing if initAdapter ran before the activity
                        // or listView was ready.
                        if (null == infoAdapter) {
                            initAdapter();
                        } else {
                            infoAdapter.setKeywords(keyword);
                            infoAdapter.updateMaterials(materials);
                        }
                    }

                    showResultCount(info.getTotal());
                    hasMore = true;
                    // The empty view depends on the whole accumulated list, not only on this page.
                    if (materials == null || materials.size() == 0) {
                        progressDialog.setEmptyVisible(true);
                    } else {
                        if (needsDelayRefresh) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setEmptyVisible(false);
                                }
                            }, 500);
                        } else {
                            progressDialog.setEmptyVisible(false);
                        }
                    }

                    // When the hide is delayed, this reads the empty view's state before the
                    // delayed hide has run.
                    onSearchChanged(getActivity(), keyword, progressDialog.isEmptyVisible());

                    {
                        KJLoger.log(searchInfoLogTag, "onResume222222");
                        onResumeRefresh();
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
                KJLoger.log(searchInfoLogTag, "errNo = " + errNo + "--strMsg = " + strMsg);
                // A failed next page undoes loadNextPage's increment so the same page is retried.
                // A failed reset load with no prior success bumps offset and retries page 1 once.
                // A second failure shows the empty view and a zero count.
                if (!reset) {
                    page--;
                    listView.stopLoadMore();
                } else if (offset == 0) {
                    offset++;
                    loadFirstPage();
                } else {
                    progressDialog.setEmptyVisible(true);
                    showResultCount(0);
                }
            }
        });
    }

    /**
     * Sets only requestPageSize; the parameter shadows the pageSize field, which keeps the
     * remembered tab.
     */
    public final void reloadWithPageSize(int pageSize) {
        requestPageSize = pageSize;
        loadPage(keyword, type, true);
    }

    @Override
    public void onKeywordChanged() {
        // A changed keyword always reloads from page 1 with the current filters and page size.
        super.onKeywordChanged();
        loadPage(keyword, type, true);
    }

    @Override
    public void loadNextPage() {
        // When offline, shows a toast and stops both list spinners without changing page.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        try {
            // Advances the page only while paging is open and no request is in flight; exceptions
            // are printed and swallowed.
            if (!refreshing) {
                if (searchingCase) {
                    return;
                }
                page++;
                KJLoger.log(searchInfoLogTag, "刷新 的 pageIndex==" + page);
                loadPage(keyword, type, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadFirstPage() {
        try {
            // Sets page to 1 before the call, which resets it to 1 again.
            page = 1;
            loadPage(keyword, type, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the fragment for a new keyword and type: it clears the list and paging counters, sets
     * the tab highlight to 1, resets the popup, page size and filter chips, then loads page 1.
     * Setting offset to 0 re-arms the single first-page retry.
     */
    public void resetAndLoad(String keyword, int searchType) {
        resetPending = true;
        this.keyword = keyword;
        type = searchType;
        materials.clear();
        page = 1;
        offset = 0;
        refreshing = false;
        if (null != typeView) {
            typeView.setSelectColor(1);
        }
        if (null != bookSelectPop) {
            bookSelectPop.reset();
        }
        requestPageSize = 5;
        clearTypeSelection(typeItems, selectLayout);

        // Passes the cleared list to an existing adapter so the old rows disappear before the
        // request returns.
        if (infoAdapter == null) {
            initAdapter();
        } else {
            infoAdapter.updateMaterials(materials);
        }
        loadPage(keyword, type, true);
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Redraws the rows with the current data after the base class has updated the login state.
        if (null != infoAdapter) {
            infoAdapter.notifyDataSetChanged();
        }
    }
}
