/*
 * Shows paged search results for a keyword in a pull-to-refresh list, with sort tabs and a filter
 * popup whose chosen items go out with every request. requestMaterials is the only path to the
 * server. A clearing call resets to page 1 and replaces the rows, while loadMore advances the page
 * and appends. The success handler parses the JSON and updates the shared materials list, the
 * result count and the empty view. The adapter, the detail screen and the broadcasts all act on
 * that same list, and collection changes flip a row's house flag before the list is redrawn. On
 * API levels below 23 with matching model names, hiding the empty view and a follow-up redraw are
 * delayed.
 */
package zenmemex.phonelawyer.fragments.search;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.booksearch.BaseResultFragment;
import app.config.AppConstants;
import app.ui.dialog.CollectionDialog;

import com.google.gson.Gson;

import fg.AudioPlayListener;
import callback.ColumnListener;
import callback.HttpCallback;
import listener.TypeItemClickListener;

import event.ClickEvent;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.adapter.InfoAdapter;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.SearchInfoEntity;
import zenmemex.phonelawyer.allbean.serch.SerchInfoResponse;
import zenmemex.phonelawyer.customviews.BookSelectPop;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.customviews.TypeView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class FgtSearchInfoNew extends BaseResultFragment {
    @BindView(id = R.id.selectLayId)
    public SelectLayout selectLayout;
    @BindView(id = R.id.select_parentId)
    public View selectParent;
    @BindView(id = R.id.typeviewId)
    public TypeView typeView;
    public BookSelectPop bookSelectPop;
    @BindView(id = R.id.shadowId)
    public View shadowView;
    @BindView(id = R.id.all_searchCountId)
    public TextView searchCountView;

    public InfoAdapter adapter;
    public MainActivity mainActivity;
    public ActMaterialList materialListActivity;
    public boolean isMain;
    /**
     * Filter items currently applied and sent with each request; they are kept in the same order
     * as selectLayout's chips, because chip removal looks items up by index.
     */
    public List<TypeItem> typeItems = new ArrayList<>();
    /**
     * Sort code passed to the server: 1 for the first tab and 5 for the relevance tab; filter
     * changes reuse whatever value is set.
     */
    public int sortType = 1;
    public RefreshReceiver refreshReceiver;
    public ColumnListener listener;
    public String logTag = "--FgtSearchlInfo--";
    /**
     * The list the adapter shows; it is cleared and refilled in place and never reassigned.
     */
    public ArrayList<Material> materials = new ArrayList<>();
    public boolean firstLoad = true;
    /**
     * Set in initData only for API levels below 23 with a matching model. The first successful
     * response then hides the empty view after 500 ms and triggers the one-off redraw in
     * scheduleOemRefresh, which clears this flag.
     */
    public boolean needsResumeRefresh = false;
    /**
     * Last tapped tab other than the filter tab (3); highlight and selection fall back to it when
     * no filter items remain.
     */
    public int selectedPosition = 0;
    /**
     * Set when playback starts and read by the BC_REFRESH_AUDIO broadcast to decide on an extra
     * redraw.
     */
    public boolean playing;

    @Override
    public void loadMore() {
        // With no network both indicators are stopped, so the list does not keep spinning.
        if (!MyUtil.isNetworkAvailable(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        try {
            // hasResults is set in onSuccess once a page comes back empty or with 3 or fewer rows,
            // so after the last page nothing more is requested.
            if (!hasResults) {
                // refreshing is true between onPreStart and onFinish, so a pull during a request
                // is ignored rather than skipping a page number.
                if (refreshing)
                    return;
                else
                    page++;
                KJLoger.log(logTag, "刷新 的 pageIndex==" + page);
                // clearData is false, so rows are appended and a failure rolls the page number
                // back.
                requestMaterials(keyword, pageSize, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Page size 4 matches the check in onSuccess that treats 3 or fewer rows as the last page.
        pageSize = 4;
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_REFRESH_COLLECTION");
        filter.addAction("BC_REFRESH_AUDIO");//更新音频状态
        filter.addAction("broadcast_action_update_info_list_status");
        // The receiver handles all three actions and is unregistered in onDestroy.
        registerBroadCast(refreshReceiver, filter);
        if (Build.VERSION.SDK_INT < 23) {
            String s = Build.MODEL;
            // Only the model string is lowercased and checked for substrings; any match flags the
            // delayed empty-view handling.
            if (s.toLowerCase().contains("oppo") || s.toLowerCase().contains("vivo") || s.toLowerCase().contains("sm")) {
                needsResumeRefresh = true;
            }
        }
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        typeView.setVisibility(View.VISIBLE);
        // Tab 2 is hidden and tab 1 is retitled, so the tab listener only acts on positions 0, 1
        // and 3.
        typeView.setItemGone(2);
        typeView.setTitleTextAt(R.string.book_type_relative, 1);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.f5f5f5)));
        setupAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //下面作判空处理，必须传出model给下一个页面
                if (MyUtil.isEmptyValue(materials)) return;
                sendBroadCast(new Intent("BC_HIDE_AUDIO_POP"));
                // List positions are one higher than material indexes: position 1 maps to
                // materials[0], and position 0 is clamped to index 0.
                Material material = materials.get(position - 1 < 0 ? 0 : position - 1);
                if (material == null) return;
                Intent intent = new Intent(getActivity(), ActInfoDetail.class);
                intent.putExtra("model", material);
                intent.putExtra("id", material.getId());
                intent.putExtra("preUrl", getPageName());
                intent.putExtra("preUrlType", "列表页");
                //是否有音频
                boolean hasAudio = false;
                // Format 2 always counts as audio. Format 5 counts only with a non-empty audio
                // list, and every other format counts as no audio.
                if (material.getFormat() == 2) {
                    hasAudio = true;
                } else if (material.getFormat() == 5) {
                    if (material.getAudioList() != null && material.getAudioList().size() > 0) {
                        hasAudio = true;
                    }
                }
                intent.putExtra("hasAudio", hasAudio);
                adapter.prepareAudio(material);
                // Request code 400 is matched in onActivityResult together with result 401.
                getActivity().startActivityForResult(intent, 400);
            }
        });

        typeView.setSelectColor(0);
        typeView.setOnItemClickListener(new TypeItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tab taps are ignored until loading turns true, which first happens after a
                // response with state 100.
                if (!loading) return;
                String clickText = null;
                switch (position) {
                    case 0:
                        // Each sort tab reloads from page 1 with the new sort and keeps the
                        // current filter items.
                        setSortTypeAndReload(1);
                        clickText = "最新";
                        break;
                    case 1:
                        setSortTypeAndReload(5);
                        clickText = "相关度";
                        break;
                    case 3:
                        clickText = "筛选";
                        // The popup is created once and reused, so its selections persist between
                        // openings.
                        if (bookSelectPop == null) {
                            bookSelectPop = new BookSelectPop(getActivity(), pageSize);
                            bookSelectPop.setListener(new BookSelectPop.SelectListener() {
                                @Override
                                public void onShow() {
                                    shadowView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onDismissed() {
                                    shadowView.setVisibility(View.GONE);
                                    // If no chips are showing, the highlight goes back to the
                                    // saved sort tab instead of staying on the filter tab.
                                    if (selectLayout.getChildCount() == 0) {
                                        typeView.highlightTitle(selectedPosition);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    KJLoger.log(logTag, " 重置");
                                    // Cancel clears the chips and items, and re-selects the saved
                                    // tab only when items had been applied.
                                    selectLayout.clearItemViews();
                                    if (typeItems.size() > 0) {
                                        typeItems.clear();
                                        typeView.setItemClick(selectedPosition);
                                    }
                                }

                                @Override
                                public void onEnsure(List<TypeItem> items) {
                                    if (items == null) return;
                                    if (items.size() > 0) {
                                        // Chosen items replace the previous set, are shown as
                                        // chips, and the list reloads with the current sort.
                                        selectLayout.setTypeItems(items, false, true);
                                        typeItems.clear();
                                        typeItems.addAll(items);
                                        setSortTypeAndReload(sortType);
                                        if (selectParent.getVisibility() == View.GONE) {
                                            selectParent.setVisibility(View.VISIBLE);
                                        }
                                        typeView.highlightTitle(position);//高亮
                                    } else {
                                        // An empty selection leaves the data as it was and only
                                        // restores the highlight.
                                        typeView.highlightTitle(selectedPosition);
                                    }

                                }

                                @Override
                                public void onItemRemoved(TypeItem item) {

                                }
                            });
                        }
                        bookSelectPop.show(topLine);
                        break;
                }
                // Tracked on every tap; clickText stays null for a position the switch does not
                // handle.
                SaEventTracker.trackButtonClick(new ClickEvent("发现", "观点", "筛选类", clickText));
                // The filter tab never becomes selectedPosition, so cancel and dismiss can return
                // to the previous sort tab.
                if (position != 3) {//其他item加清除高亮
                    selectedPosition = position;
                }
            }
        });

        selectLayout.setOnItemClickListener((view, item) -> {
            // The returned index of the removed chip is used to drop the matching entry from
            // typeItems and from the popup's selection.
            int indexRemoved = selectLayout.removeItemView(item);
            if (typeItems.size() - 1 >= indexRemoved) {
                if (bookSelectPop != null) {
                    bookSelectPop.removeSelectedItem(typeItems.get(indexRemoved));
                }
                typeItems.remove(typeItems.get(indexRemoved));
                // A reload happens only while items remain. Removing the last one makes no request
                // here; instead the filter row is hidden and the saved tab is re-selected.
                if (typeItems.size() > 0) {
                    requestMaterials(keyword, pageSize, true);
                }
            }
            if (typeItems.size() == 0) {
                if (selectParent.getVisibility() == View.VISIBLE){
                    selectParent.setVisibility(View.GONE);
                }
                if (selectLayout.getChildCount() == 0) {
                    typeView.setItemClick(selectedPosition);
                }
            }
        });

        // hasMore works as a one-time flag, so only the first initWidget sends the initial
        // request.
        if (!hasMore) {
            requestMaterials(keyword, pageSize, true);
            hasMore = true;
        }
    }

    /**
     * Builds the adapter over materials with collection-dialog and audio callbacks. It is called
     * from initWidget, and again from onSuccess or reloadList if no adapter exists yet.
     */
    public final void setupAdapter() {
        adapter = new InfoAdapter(getActivity(), materials, topLine, 0, true,
                new CollectionDialog.CollectionListener() {
                    @Override
                    @TargetApi(17)
                    public void onCreateNewFolder() {
                        // The shadow is hidden while a new folder is created and shown again on
                        // cancel, on whichever host activity onAttach recorded; with no recorded
                        // host nothing happens.
                        if (isMain) {
                            if (mainActivity != null)
                                mainActivity.setShadowVisible(false);
                        } else {
                            if (materialListActivity != null)
                                materialListActivity.setShadowVisible(false);
                        }
                    }

                    @Override
                    @TargetApi(17)
                    public void onCancelled() {
                        if (isMain) {
                            if (mainActivity != null)
                                mainActivity.setShadowVisible(true);
                        } else {
                            if (materialListActivity != null)
                                materialListActivity.setShadowVisible(true);
                        }
                    }

                    //加入收藏夹
                    @Override
                    public void onCollectionAdded(String id) {
                        // The rows with this id are flagged and then redrawn; when not hosted by
                        // the main activity, the global paused flag is also set.
                        setMaterialHouse(id, true);
                        if (!isMain) {
                            AppConstants.isPaused = true;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCollectionRemoved(String id) {
                        setMaterialHouse(id, false);//当移除收藏后
                        adapter.notifyDataSetChanged();
                        if (!isMain) {
                            AppConstants.isPaused = true;
                        }
                    }
                });
        adapter.fragment = this;
        // The list view may not be bound yet, so the adapter is attached only if it exists.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        adapter.setPlaybackListener(new AudioPlayListener() {
            @Override
            public void onPlayLoading(Audio audio) {
                KJLoger.log(logTag, "onPrepare");
                // The loading dialog opens while audio prepares and closes on start, completion or
                // error; pause and info events leave it as is.
                showDialog();
            }

            @Override
            public void onPlayPause(Audio audio) {
            }

            @Override
            public void onPlayComplete(Audio audio) {
                KJLoger.log(logTag, "onCompletion");
                dismissDialog();
            }

            @Override
            public void onPlayStart(Audio audio) {
                KJLoger.log(logTag, "onPlay");
                playing = true;
                dismissDialog();
            }

            @Override
            public void onError(MediaPlayer mediaPlayer, int what, int extra) {
                dismissDialog();
            }

            @Override
            public void onInfo(MediaPlayer mp, int what, int extra) {
            }
        });
    }

    /**
     * 让这个广播接受者接受广播信息。
     */
    public class RefreshReceiver extends BroadcastReceiver {
        private RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "broadcast_action_update_info_list_status":
                    KJLoger.log(logTag, "收到更新广播");
                    notifyAdapterChanged();
                    break;
                // Falls through into the collection case, so after playback the list is redrawn
                // twice and playing is cleared; otherwise it is redrawn once.
                case "BC_REFRESH_AUDIO":// 听过之后重置广播
                    if (playing){
                        notifyAdapterChanged(); // 更改监听内容
                        playing = false;
                    }
                    // 继续执行收藏刷新
                case "BC_REFRESH_COLLECTION": // 重置广播
                    notifyAdapterChanged(); // 更改监听内容
                    break;
            }
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * For callers outside the adapter: flags the rows and redraws in one step.
     */
    public void updateMaterialHouse(String id, boolean addHouse) {
        setMaterialHouse(id, addHouse);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public final void setMaterialHouse(String id, boolean addHouse) {
        // An empty id changes nothing. Every row with an equal id is updated, rows with a null id
        // are skipped, and redrawing is left to the caller.
        if (TextUtils.isEmpty(id)) return;
        for (Material m : materials) {
            if (m.getId() != null && m.getId().equals(id)) {
                m.setHouse(addHouse);
            }
        }
    }

    @Override
    public void refresh() {
        try {
            // Setting page here is repeated by the clearing request itself; refresh also serves
            // the account callbacks and the single retry in onFailure.
            page = 1;
            requestMaterials(keyword, pageSize, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestMaterials(String keyword, int pageSize, final boolean clearData) {
        if (clearData) {
            // A clearing request needs the progress dialog; if it is null, the method returns
            // without sending anything.
            if (progressDialog == null) return;
            progressDialog.showLoading();
            page = 1;
        }
        HttpUtil.searchBooks(keyword, pageSize, page, sortType, typeItems, 5, new HttpCallback() {

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.log(logTag, "errNo = " + errNo + "--strMsg = " + strMsg);
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                // A failed append rolls the page back, so the next pull asks for the same page
                // again: for example, page 3 fails, page returns to 2, and the next loadMore
                // requests 3.
                if (!clearData) {
                    page--;
                    return;
                }
                // offset counts successful responses. A clearing failure before any success
                // retries once through refresh and bumps offset first, so a second failure shows
                // the empty view and "0 results" if no rows are held.
                if (offset == 0) {
                    offset++;
                    refresh();
                } else {
                    if (materials == null || materials.isEmpty()) {
                        progressDialog.setEmptyVisible(true);
                        searchCountView.setText("共0条结果");
                    }
                }
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                refreshing = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshing = false;
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (listView != null && getActivity() != null) {
                    // The divider height is applied only once data arrives.
                    listView.setDividerHeight((int) getActivity().getResources().getDimension(R.dimen.afc_8dp));
                }
                if (firstLoad) {
                    firstLoad = false;
                }
                // Any success raises offset above 0, which turns off the one-time retry in
                // onFailure.
                offset++;
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                KJLoger.log(logTag, " 列表页请求到的信息：json = " + t);
                SerchInfoResponse response = new Gson().fromJson(t, SerchInfoResponse.class);
                if (response == null) return;
                // State 100 marks success; any other state shows zero results and the empty view,
                // while keeping the rows already held.
                if (response.getState() == 100) {
                    //数据获取成功
                    SearchInfoEntity data = response.getData();
                    if (data == null) return;
                    List<Material> entities = data.getList();
                    launchSearch(4, keyword, entities != null && !entities.isEmpty());
                    // An empty page ends paging, and the last-page toast appears only beyond page
                    // 1.
                    if (entities == null || entities.size() == 0) {
                        hasResults = true;
                        listView.setPullLoadEnable(false);
                        if (page > 1) {
                            MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                        }
                    } else {
                        listView.setPullLoadEnable(true);
                        hasResults = false;
                    }
                    // Rows are cleared only after a response parses, so the old rows stay until
                    // replacements arrive.
                    if (clearData) {
                        materials.clear();
                    }
                    if (entities != null) {
                        materials.addAll(entities);
                        // With 4 per page, a page of 3 rows disables pulling for more and hides
                        // footer dividers, while a page of 4 keeps both enabled.
                        if (entities.size() <= 3) {//比如说一页4条，条目<=3时不再加载更多
                            hasResults = true;
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }
                        if (adapter == null) {
                            setupAdapter();
                        } else {
                            adapter.updateMaterials(materials);
                        }
                    }
                    int total = data.getTotal();
                    // The count shown is the server's total, not the number of rows loaded.
                    searchCountView.setText("共" + total + "条结果");
                    // Setting loading here enables the tab listener.
                    loading = true;
                    if (materials != null && materials.size() != 0) {
                        // needsResumeRefresh is read before scheduleOemRefresh clears it, so only
                        // the first success on a flagged device waits 500 ms and later ones hide
                        // the empty view at once.
                        if (needsResumeRefresh) {//部分机型延迟隐藏空页面
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setEmptyVisible(false);
                                }
                            }, 500);
                        } else {
                            progressDialog.setEmptyVisible(false);
                        }
                    } else {
                        progressDialog.setEmptyVisible(true);
                    }
                    KJLoger.log(logTag, "onResume222222");
                    scheduleOemRefresh();

                } else {
                    searchCountView.setText("共" + 0 + "条结果");
                    progressDialog.setEmptyVisible(true);
                }
            }
        });

    }

    /**
     * Re-checks the API level and model, then runs only while the flag is set. Clearing the flag
     * limits it to one delayed 100 ms redraw after each initData.
     */
    public final void scheduleOemRefresh() {
        if (Build.VERSION.SDK_INT >= 23) {
            return;
        }
        String s = Build.MODEL;
        if (!s.toLowerCase().contains("oppo") && !s.toLowerCase().contains("vivo") && !s.toLowerCase().contains("sm")) {
            return;
        }
        if (!needsResumeRefresh) {
            return;
        }
        needsResumeRefresh = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                KJLoger.log(logTag, "onResume1111111111");
            }
        }, 100);
    }

    public void setListener(ColumnListener listener) {
        this.listener = listener;
    }

    public final void setSortTypeAndReload(int sort) {
        // The sort is stored first, so later filter and pull requests keep it.
        sortType = sort;
        requestMaterials(keyword, pageSize, true);
    }

    @Override
    public String getPageName() {
        return "观点列表页面";
    }

    public void reloadList(String keyword, int pageSize) {
        // Resets paging, and sets offset to 0 so a failure gets one retry again. The emptied list
        // is pushed to the adapter before the request, so the old rows disappear immediately.
        firstLoad = true;
        this.keyword = keyword;
        this.pageSize = pageSize;
        materials.clear();
        page = 1;
        offset = 0;
        hasResults = false;
        if (adapter == null) {
            setupAdapter();
        } else {
            adapter.updateMaterials(materials);
        }
        requestMaterials(keyword, pageSize, true);
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Login changes reload page 1, so per-user row state is fetched again.
        refresh();
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        refresh();
    }

    @Override
    public void onLoginOut() {
        super.onLoginOut();
        refresh();
    }

    @Override
    public void onInitDone() {
        super.onInitDone();
        // Called when initialization finishes, issuing a clearing request with the current keyword
        // and size.
        requestMaterials(keyword, pageSize, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        // The detail screen started with 400 reports changes with 401; the column listener is told
        // and the rows are redrawn.
        if (requestCode == 400 && resultCode == 401) {
            if (listener != null)
                listener.onDataChanged(true);
            notifyAdapterChanged();
        } else if (requestCode == 1 && resultCode == 300) {
            // Request 1 with result 300 returns a playback position in the "position" extra, 0 if
            // absent, and passes it to the adapter.
            int progress = data.getIntExtra("position", 0);
            KJLoger.log(logTag, "返回进度：" + progress);
            adapter.updatePlayPosition(progress);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The isMain argument decides which host type the activity is cast to, so the activity
            // must be that class. Without arguments both host references stay null.
            isMain = bundle.getBoolean("isMain");
            if (isMain) {
                mainActivity = (MainActivity) activity;
            } else {
                materialListActivity = (ActMaterialList) activity;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KJLoger.log(logTag, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KJLoger.log(logTag, "onDestroy");
        if (refreshReceiver != null) {
            // Removes the receiver registered in initData.
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KJLoger.log(logTag, "onDestroyView");
    }
}
