/*
 * Shows the user's purchased books of type 7 in a grid and tracks each book's download state.
 * Online, pages come from the server through requestData; offline, rows are read from the local
 * database. A broadcast receiver registered in initData forwards progress, length, status and
 * finish events from the download service to BookAdapter, which updates the matching FileInfo
 * objects and redraws. Tapping a book either opens the local copy in FBReader after binding
 * bookCollection, or fetches a download URL, saves the FileInfo to the database and starts
 * DownloadService. refreshMode decides whether setBooks replaces the list (1) or appends a page
 * (above 1); initWidget must run first because it builds the adapter and sets ready.
 */
package zenmemex.phonelawyer.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.common.DownloadConstants;
import app.home.HasBuyHomeFgt;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.PurchasedInfo;
import zenmemex.phonelawyer.customviews.CircleLoadingView;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.PullToRefreshView;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 已购列表
 */
public class FgtHasBuy extends BasePurchasedFgt implements PullToRefreshView.HeaderRefreshListener {
    private float savedAlpha;
    private String hasBuyLogTag = "--FgtHasBuy--";
    /**
     * Set in initData. It is used to unregister the receiver in onDestroy and for network checks,
     * dialogs and toasts in handleItemClick, so it is null until initData has run.
     */
    private Activity activity;
    @BindView(id = R.id.fgt_hasbuy_listviewId)
    private GridView bookGrid;
    /**
     * Backing list for the grid. setBooks clears it only when refreshMode is 1 and otherwise
     * appends, so it grows page by page; the adapter holds whatever removeDuplicates returns for
     * it.
     */
    private List<HasBuyModel> books = new ArrayList<HasBuyModel>();
    private BookAdapter adapter;
    /**
     * Set after registerBroadCast succeeds so onDestroy unregisters only a receiver that was
     * registered; Android throws IllegalArgumentException when unregistering an unknown receiver.
     */
    private boolean receiverRegistered = false;
    /**
     * Starts at construction time, so a tap in the first 500 ms after the fragment is created is
     * also swallowed by the debounce in handleItemClick.
     */
    private long lastClickTime = System.currentTimeMillis();
    private int pageIndex = 1;
    /**
     * Cleared in onRequestPermissionsResult when the request with code 111 comes back without
     * every permission granted.
     */
    private boolean storagePermissionGranted = true;
    @BindView(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    @Override
    public String getTypeName() {
        // Shown as the empty-list tip through progressDialog.setEmptyTips in initWidget.
        return "快去挑选你喜欢的图书吧";
    }

    /**
     * 设置下载状态
     */
    public void refreshDownloadStates() {
        // Does nothing until initWidget has built the adapter and set ready. markDownloading flags
        // only the first item whose FileInfo status is 1.
        if (ready && null != adapter) {
            adapter.markDownloading();
        }
    }

    /**
     * 停止全部下载：正在下载的项显示为暂停（4，DownloadService.pauseAll存下的状态）
     */
    public void stopAllDownloads() {
        // Matches each entry of the shared DownloadConstants.downloadingFiles list by file id and
        // type, so downloads of books not in this grid change nothing here.
        if (ready && null != adapter) {
            for (FileInfo fileInfo : DownloadConstants.downloadingFiles) {
                adapter.setDownloadStatus(fileInfo.getFileId(), fileInfo.getType(), 4);
            }
        }
    }

    /**
     * 图书下载监听器
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Dispatches on the action string; the six actions are those added in registerReceivers.
        // Each handler applies an event only when its type is 7, the value getHistoryType returns,
        // so events for other lists are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.getAction().equals("ACTION_UPDATE")) {//更新下载进度
                int finished = intent.getIntExtra("finished", 0);
                // String.valueOf turns a missing extra into the text "null", so id is never null
                // and the adapter's fileId.equals calls cannot throw on it.
                String id = ((String.valueOf(intent.getStringExtra("id"))) + "");
                int length = intent.getIntExtra("fileLength", 0);

                int type = intent.getIntExtra("type", -1);

                // A missing "type" extra defaults to -1 and is therefore dropped, as is an empty
                // id.
                if (!MyUtil.isEmptyValue(id) && type == 7) {
                    KJLoger.log(hasBuyLogTag, "更新");
                    adapter.onDownloadProgress(id, finished, length, type, false);
                    KJLoger.log(hasBuyLogTag, "收到广播：finished = " + finished);
                }
            } else if ("ACTION_FINISH".equals(intent.getAction())) {//下载完成
                // The finish event carries the whole FileInfo. Passing finished 0 with isComplete
                // true makes onDownloadProgress set status 1, reset finished and mark the item
                // complete.
                FileInfo fileInfo = ((FileInfo) intent.getSerializableExtra("fileInfo"));
                if (fileInfo == null) {
                    return;
                }
                if (!MyUtil.isEmptyValue(fileInfo.getFileId()) && fileInfo.getType() == 7) {
                    adapter.onDownloadProgress(fileInfo.getFileId(), 0, fileInfo.getLength(),
                            fileInfo.getType(), true);
                }
            } else if ("ACTION_UPDATE_FILE_LENGTH".equals(intent.getAction())) {//更新文件长度
                // Length arrives separately from progress; setFileLength updates it so the
                // percentage drawn in getView has a denominator.
                String id = ((String.valueOf(intent.getStringExtra("id"))) + "");

                int length = intent.getIntExtra("fileLength", 0);
                int type = intent.getIntExtra("type", -1);
                if (!MyUtil.isEmptyValue(id) && type == 7) {
                    adapter.setFileLength(id, type, length);
                }
            } else if ("ACTION_UPDATE_STATUS".equals(intent.getAction())) {//更新状态
                String id = ((String.valueOf(intent.getStringExtra("id"))) + "");
                int status = intent.getIntExtra("status", -1);
                int type = intent.getIntExtra("type", -1);
                if (!MyUtil.isEmptyValue(id) && type == 7) {
                    adapter.setDownloadStatus(id, type, status);

                }

            } else if (intent.getAction().equals("broadcast_action_update_cart_count")) {
                // The cart count is only logged; nothing in this list depends on it.
                int cart = intent.getIntExtra("cart", 0);
                KJLoger.log(hasBuyLogTag, " 收到cart数量改变的广播 cart_count = " + cart);
            } else if (action.equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                // When the network comes back, the list reloads only if it is still empty and a
                // user is logged in, so a populated list is not overwritten.
                if (MyUtil.isEmptyValue(books) && AppConstants.loggedIn) {
                    loadData(false);
                }
            }

        }
    };


    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_has_buy, container, false);
    }

    @Override
    public void initData() {

        // The base setup runs first. The activity is then cached before registerReceivers, because
        // onDestroy unregisters through this reference.
        super.initData();

        activity = getActivity();

        registerReceivers();

        MyUtil.isNetworkConnected(getActivity());

    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        //--逻辑处理开始--//
        changeText("阅读");
        // The empty tip and its retry hook live on progressDialog; the retry calls loadData(true)
        // to ask the server again.
        progressDialog.setEmptyTips(getTypeName());
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setOnRefreshListener(new MyProgressDialog.RefreshListener() {

            @Override
            public void onRefresh() {

                loadData(true);
            }
        });
        MyUtil.setVisibilityIfChanged(bookGrid, View.VISIBLE);
        // The adapter wraps books before setupRefresh and before ready is set, because
        // refreshDownloadStates and stopAllDownloads check both ready and a non-null adapter.
        adapter = new BookAdapter(books);
        bookGrid.setAdapter(adapter);

        bookGrid.setFocusable(false);


        setupRefresh();

        // 标记视图已初始化
        ready = true;
        // First load. Offline, this shows database rows; online, it goes to requestData.
        loadData(false);
    }


    /**
     * Wires pull-down and load-more. Load-more turns refreshMode into the page number, and
     * pull-down resets it to 1. Offline, both end the spinner at once through finishRefresh so it
     * does not keep spinning.
     */
    private void setupRefresh() {
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);//是否在列表不满一页时候开启上拉加载功能
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                if (MyUtil.isNetworkConnected(getActivity())) {
                    // Load-more moves refreshMode on to the next page. Pull-down (onRefresh) resets it to
                    // 1.
                    refreshMode++;
                    requestData(true);
                } else {
                    finishRefresh(refreshLayout);
                }
            }


            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                if (MyUtil.isNetworkConnected(getActivity()))
                {

                refreshMode = 1;
                requestData(true);

                } else {
                    finishRefresh(refreshLayout);
                }

            }
        });
    }

    /**
     * 账号注销时调用
     */
    @Override
    public void onAccountLose() {
        // Reuses setBooks with null. With refreshMode 1 the list is cleared and the empty tip is
        // shown; with refreshMode above 1 the "last page" toast appears and load-more is disabled,
        // but existing items stay.
        setBooks(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tied to receiverRegistered; see that field.
        if (receiverRegistered)
            activity.unregisterReceiver(downloadReceiver);
        // Releases the book service binding that openDownloadedBook sets up.
        bookCollection.unbind();

    }


    @Override
    public void onLoginOut() {

        super.onLoginOut();
        // loadData reads AppConstants.loggedIn, so once that flag is false this only shows the
        // empty tip.
        loadData(true);
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Reloads from the server only when canLoad allows it.
        if (canLoad()) {
            loadData(true);
        }
    }

    @Override
    public void onRefreshData() {
        KJLoger.log(hasBuyLogTag, "reGetServerData执行了");
        if (canLoad()) {
            loadData(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111)//存储权限
        {

            // Android reports a granted permission as 0. Unless every result is 0, the permission
            // hint dialog appears and storagePermissionGranted is cleared.
            if (!MyUtil.allZero(grantResults)) {
                MyUtil.showPermissionDialog(getActivity(), MyUtil.getPermissionHint(423));
                storagePermissionGranted = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment redraws rows, whose status getView reads from the database,
        // and checks the pending-refresh flag.
        onDataRefreshed();
    }

    @Override
    public void onDataRefreshed() {
        super.onDataRefreshed();
        // Redraws first, because getView re-reads each book's download status from the database
        // and that status can change while the fragment is hidden.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        KJLoger.log(hasBuyLogTag, "onResume（）执行了Constant.need_refrush_hasbuy_book=" + AppConstants.need_refrush_hasbuy_book);
        // openLocalBook sets this shared flag after a book is opened. It is cleared before
        // reloading, so each setting causes only one refresh.
        if (AppConstants.need_refrush_hasbuy_book) {
            KJLoger.log(hasBuyLogTag, "执行刷新");
            AppConstants.need_refrush_hasbuy_book = false;
            // When loggedIn is false the list is emptied instead of reloaded.
            if (AppConstants.loggedIn) {
                // Forces a first-page reload so setBooks replaces the list instead of appending.
                refreshMode = 1;
                requestData(true);
            } else {
                // Logged out: show the empty tip and empty the grid rather than requesting data.
                if (null!=progressDialog){
                    progressDialog.setEmptyVisible(true);
                }
                if (adapter!=null){
                    books.clear();
                    adapter.setItems(books);
                }

            }




        }
    }

    @Override
    public void onPrepareRefresh() {
        // Redraws rows before a refresh starts so the visible states match the database.
        super.onPrepareRefresh();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Synchronized with setBooks and handleItemClick on this fragment's monitor; it calls the base
     * requestData with no argument.
     */
    private synchronized void refreshBooks() {
        requestData();
    }


    @Override
    public void onRequestFailed(int errorType, String msg) {
        // On failure, books already shown are kept visible. Only an empty list shows the empty tip
        // and hides the grid.
        if (MyUtil.isEmptyValue(books)) {
            progressDialog.setEmptyVisible(true);
            MyUtil.setVisibilityIfChanged(bookGrid, View.GONE);
        } else {
            MyUtil.setVisibilityIfChanged(bookGrid, View.VISIBLE);
            progressDialog.setEmptyVisible(false);
            progressDialog.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDataLoaded(final List<HasBuyModel> data) {

        // checkFilesAsync gets the raw page before it is merged. setBooks touches views, so it is
        // posted to the UI thread when this callback arrives on another thread.
        checkFilesAsync(data);

        if (!MyUtil.isMainThread())
            uiRun(new Runnable() {

                @Override
                public void run() {
                    setBooks(data);
                }
            });
        else
            setBooks(data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are only logged.
        super.setUserVisibleHint(isVisibleToUser);

        KJLoger.log(hasBuyLogTag, "setUserVisibleHint（）执行了[isVisibleToUser]=" + isVisibleToUser);
    }

    /**
     * Merges one page into books according to refreshMode and then updates load-more, the empty
     * tip and scroll position; it expects the UI thread.
     */
    private synchronized void setBooks(List<HasBuyModel> data) {
        // Stops both the refresh and load-more spinners whatever the result.
        finishRefresh(refreshLayout);

        // refreshMode 1 means first page, so the old list is dropped before adding.
        if (refreshMode == 1)
            books.clear();

        // A non-empty page re-enables load-more. An empty page after the first means the end was
        // reached, so a toast appears and load-more is disabled. An empty first page shows no
        // toast.
        if (MyUtil.isNotEmpty(data)) {
            books.addAll(data);
            refreshLayout.setEnableLoadMore(true);
        } else if (refreshMode > 1) {
            MyUtil.showToast(getActivity(), R.string.last_page);
            refreshLayout.setEnableLoadMore(false);
        }


        if (adapter == null) {
            adapter = new BookAdapter(books);
            bookGrid.setAdapter(adapter);
        } else
            adapter.setItems(books);

        // Empty tip visibility follows the merged list, not the incoming page.
        progressDialog.setEmptyVisible(MyUtil.isEmptyValue(books));

        KJLoger.log(hasBuyLogTag, "p==visibility =" + (progressDialog.getVisibility() == View.VISIBLE));


        // Uses the total count, not the page size. For example, a first page of 8 books disables
        // load-more right away, while two pages totalling 20 leave it as set above.
        if (books.size() < 12) {
            refreshLayout.setEnableLoadMore(false);
        }


        // On a first-page load, selection mode is left and the grid scrolls back to the top.
        if (refreshMode == 1) {
            selectionMode = false;
            // 滑动到一开始
            bookGrid.smoothScrollToPosition(0);
        }

        updateEmptyState(books);
    }

    /**
     * Offline path: replaces books wholesale with database rows, whatever refreshMode is. The grid
     * is made visible only when rows exist; otherwise its visibility is left as it was.
     */
    private void showLocalBooks(boolean refresh, List<HasBuyModel> data) {
        books.clear();
        books.addAll(data);
        if (adapter == null) {
            adapter = new BookAdapter(books);
            bookGrid.setAdapter(adapter);
        } else
            adapter.setItems(books);

        if (MyUtil.isNotEmpty(books)) {
            bookGrid.setVisibility(View.VISIBLE);
        }
        progressDialog.setEmptyVisible(MyUtil.isEmptyValue(books));
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    }

    @Override
    public int getHistoryType() {
        // Type code this fragment uses throughout: in broadcast filtering, file paths, database
        // queries and server calls.
        return 7;
    }

    @Override
    public void onModelDeleted(HasBuyModel model) {
        // Only type 7 models are handled. Removal relies on HasBuyModel equality, and the empty
        // tip is updated even when the model was not in the list.
        if (model != null && model.getType() == 7) {
            // Tells other screens to reload their recently-read book list.
            sendBroadCast(new Intent("broadcast_action_get_recently_read_book"));
            if (books.contains(model)) {
                books.remove(model);
                adapter.setItems(books);
            }
            progressDialog.setEmptyVisible(books.size() == 0);
        }
    }

    /**
     * 注册下载、购物车改变广播监听器
     */
    private void registerReceivers() {
        // The six actions added here are exactly those that downloadReceiver's onReceive
        // dispatches on.
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_UPDATE");
        intent.addAction("ACTION_UPDATE_FILE_LENGTH");
        intent.addAction("ACTION_UPDATE_STATUS");
        intent.addAction("broadcast_action_update_cart_count");
        intent.addAction("ACTION_FINISH");
        intent.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        registerBroadCast(downloadReceiver, intent);
        receiverRegistered = true;
    }

    /**
     * Grid adapter over the purchased books. Download callbacks mutate the FileInfo objects stored
     * on the items in place and then redraw. getView takes the row state from the database status,
     * using the in-memory finished and length only to draw the progress percentage.
     */
    public class BookAdapter extends BaseAdapter {

        /**
         * Replaced as a whole by setItems; never mutated in place by the adapter except through
         * each item's FileInfo.
         */
        private List<HasBuyModel> items = new ArrayList<HasBuyModel>();

        /**
         * Caches the row's views once per inflated row so recycled rows skip findViewById.
         */
        class ViewHolder {
            @Getter
            @Setter
            private TextView titleView;
            @Getter
            @Setter
            private TextView statusText; // 下载状态
            @Getter
            @Setter
            private ImageView coverView; // 封面
            @Getter
            @Setter
            private CircleLoadingView downloadView; // 下载图标背景
            @Getter
            @Setter
            private ProgressBar progressBar;
            @Getter
            @Setter
            private View progressLayout;
            @Getter
            @Setter
            private View titleLayout;
            @Getter
            @Setter
            private ImageView newBadge;
            @Getter
            @Setter
            private ImageView downloadedBadge;
            @Getter
            @Setter
            private View bookLayout;

        }

        private PopupWindow popupWindow;

        /**
         * Items pass through removeDuplicates here and in setItems, so a book listed twice is
         * shown once.
         */
        public BookAdapter(List<HasBuyModel> items) {
            this.items = removeDuplicates(items);
        }

        /**
         * 标记当前下载项
         */
        private void markDownloading() {
            // 只更新当前正在下载的那个项
            for (int i = 0; i < items.size(); i++) {
                // Only the first item whose file status is 1 gets state 1, because the loop breaks
                // after one match.
                if (null != items.get(i).getFileInfo() && items.get(i).getFileInfo().getStatus() == 1) {
                    items.get(i).setState(1);
                    updateItemState(items.get(i));
                    break;
                }
            }
        }

        private void updateItemState(HasBuyModel model) {


        }

        public synchronized void setItems(List<HasBuyModel> data) {

            // Swaps in the deduplicated list and redraws; callers use the UI thread.
            items = removeDuplicates(data);

            notifyDataSetChanged();

        }

        /**
         * Linear scan by file id and type. Every match is updated, with a redraw per match. Items
         * without a FileInfo yet are skipped; getView creates it lazily.
         */
        public void setFileLength(String fileId, int type, int length) {
            for (int i = 0; i < items.size(); i++) {

                FileInfo fileInfo = items.get(i).getFileInfo();
                if (null == fileInfo) {
                    continue;
                }
                if (fileId.equals(fileInfo.getFileId()) && type == fileInfo.getType()) {
                    fileInfo.setLength(length);
                    KJLoger.log(hasBuyLogTag, "设置长度");
                    notifyDataSetChanged();//刷新
                }
            }
        }

        /**
         * Any progress event forces status 1, so a row reported as paused or waiting shows as
         * downloading again. isComplete can only be set true here, never cleared.
         */
        public void onDownloadProgress(String fileId, int finished, int length, int type, boolean isComplete) {
            for (int i = 0; i < items.size(); i++) {
                FileInfo fileInfo = items.get(i).getFileInfo();
                if (null == fileInfo) {
                    continue;
                }
                if (fileId.equals(fileInfo.getFileId()) && type == fileInfo.getType()) {
                    fileInfo.setStatus(1);
                    fileInfo.setFinished(finished);
                    fileInfo.setLength(length);
                    if (isComplete)
                        fileInfo.setIsComplete(isComplete);
                    System.out.println("有收到长度");
                    KJLoger.log(hasBuyLogTag, "有收到长度");
                    notifyDataSetChanged();
                }
            }

        }

        /**
         * Writes the in-memory status only; the database status, which getView actually reads, is
         * written by callers such as handleItemClick through LocalDbHelper.setFileStatus.
         */
        public void setDownloadStatus(String fileId, int type, int status) {
            for (int i = 0; i < items.size(); i++) {
                FileInfo fileInfo = items.get(i).getFileInfo();
                if (null == fileInfo) {
                    continue;
                }
                if (fileId.equals(fileInfo.getFileId()) && type == fileInfo.getType()) {
                    fileInfo.setStatus(status);
                    KJLoger.log(hasBuyLogTag, "设置状态 status=" + status);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Ids are positions, so they are not stable when books are removed or pages replaced.
            return index;
        }

        /**
         * Binds one book row: cover, title, download state from the database, new badge, and click
         * handlers that all lead to handleItemClick.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.hasbuy_listview_item, null);
                holder = new ViewHolder();

                holder.setTitleView((TextView) convertView
                        .findViewById(R.id.main_adapter_titleviewId));

                holder.setStatusText((TextView) convertView
                        .findViewById(R.id.act_download_waitLoadId));

                holder.setCoverView((ImageView) convertView
                        .findViewById(R.id.hasbuy_listview_item_imagId));

                holder.setDownloadView((CircleLoadingView) convertView
                        .findViewById(R.id.hasbuy_listview_item_download_imagId));

                holder.setProgressBar((ProgressBar) convertView.findViewById(R.id.has_buy_progressBarId));

                holder.setProgressLayout(convertView.findViewById(R.id.progress_parentId));

                holder.setTitleLayout(convertView.findViewById(R.id.titleParentId));

                holder.setNewBadge((ImageView) convertView.findViewById(R.id.hasbuy_listview_item_imag_new_buyId));

                holder.setDownloadedBadge((ImageView) convertView.findViewById(R.id.has_buy_has_downloadIvId));

                holder.setBookLayout(convertView.findViewById(R.id.fist_adapter_bookLayId));

                //计算图书封面高度

                MyUtil.setViewHeightByRatio(getActivity(), holder.getDownloadView(), 210, 0);
                // Download overlay and cover share one ratio so the overlay sits exactly on the
                // cover.
                MyUtil.setViewHeightByRatio(getActivity(), holder.getCoverView(), 210, 0);
                MyUtil.setViewHeightByRatio(getActivity(), holder.getBookLayout(), 212, 0);

                // The holder travels with the row view so the else branch can fetch it when the
                // row is recycled.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HasBuyModel model = items.get(position);

            // A null model leaves the row as inflated or recycled, with no binding or listeners
            // updated.
            if (null == model)
                return convertView;

            // The image options come from MyUtil for type 7.
            com.bumptech.glide.Glide.with(getActivity()).load(model.getFaceImageUrl())
                    .apply(MyUtil.getImageOptions(7))
                    .into(holder.getCoverView());

            // Built once from the model and stored on it, so later download broadcasts find this
            // same FileInfo by id and type.
            if (null == model.getFileInfo())
                model.setFileInfo(LocalDbHelper.hasBuyToFileInfo(model));

            final FileInfo fileInfo = model.getFileInfo();

            // Status is queried from the database on every bind, so it reflects work done by
            // DownloadService even if no broadcast reached this fragment.
            final int status = LocalDbHelper.getDownloadStatus(
                    DbManager.getInstance().getWritableDatabase(), fileInfo.getFileId(),
                    fileInfo.getType());

            // Status 2 is treated as "file available"; this value also decides, through
            // formerFileExisted, whether a tap opens or downloads the book.
            final boolean isFileAvailable = status == 2;

            // Downloaded rows hide the overlay, show the downloaded badge and pad the title with
            // six spaces.
            if (isFileAvailable) {
                MyUtil.setVisibilityIfChanged(holder.getDownloadView(), View.GONE);
                holder.getStatusText().setVisibility(View.GONE);
                holder.getProgressBar().setVisibility(View.GONE);
                setHighlightedText(holder.getTitleView(), "      " + model.getName());
                holder.getDownloadedBadge().setVisibility(View.VISIBLE);
                // Type 7 books also show reading progress beside the badge.
                if (model.getType() == 7) {
                    holder.getProgressBar().setVisibility(View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(holder.getStatusText(), View.VISIBLE);
                    // An empty hasRead shows "已读：0%"; otherwise the raw text is shown, so "35"
                    // becomes "已读：35%" and the bar is set to 35.
                    holder.getStatusText().setText("已读：" + (TextUtils.isEmpty(model.getHasRead()) ? 0 : model.getHasRead()) + "%");
                    int read = MyUtil.parseIntSafe(model.getHasRead());
                    holder.getProgressBar().setProgress(read);
                }
                holder.getDownloadView().recycleBitmaps();

            } else if (status == 1) {
                // Status 1 is downloading: the overlay shows the percent computed from the
                // in-memory FileInfo.
                MyUtil.setVisibilityIfChanged(holder.getStatusText(), View.GONE);
                holder.getProgressBar().setVisibility(View.GONE);
                holder.getDownloadedBadge().setVisibility(View.GONE);
                setHighlightedText(holder.getTitleView(), model.getName());

                // Float division avoids integer truncation: 512000 finished of 2048000 gives 0.25,
                // so 25. With length 0 and finished 0 the result is NaN, which casts to 0.
                int current = (int) (((float) fileInfo.getFinished() / (float) fileInfo
                        .getLength()) * 100);
                MyUtil.setVisibilityIfChanged(holder.getDownloadView(), View.VISIBLE);
                holder.getDownloadView().setPercent(current);

            } else if (status == 2) // 设置下载完成图标
            {

                MyUtil.setVisibilityIfChanged(holder.getStatusText(), View.GONE);
                holder.getProgressBar().setVisibility(View.GONE);
                holder.getDownloadView().setPercent(100);
                MyUtil.setVisibilityIfChanged(holder.getDownloadView(), View.GONE);
                holder.getDownloadView().recycleBitmaps();

                holder.getDownloadedBadge().setVisibility(View.VISIBLE);

                setHighlightedText(holder.getTitleView(), "      " + model.getName());
            } else if (status == 3) {

                // Status 3 is waiting: the overlay shows 0% with the "等待下载" label.
                MyUtil.setVisibilityIfChanged(holder.getStatusText(), View.VISIBLE);
                holder.getStatusText().setText("等待下载");
                MyUtil.setVisibilityIfChanged(holder.getDownloadView(), View.VISIBLE);
                holder.getDownloadView().setPercent(0);
                holder.getDownloadedBadge().setVisibility(View.GONE);

                setHighlightedText(holder.getTitleView(), model.getName());

            } else {
                // Any other status is shown as not downloaded: overlay, label, progress and badge
                // are all hidden.
                MyUtil.setVisibilityIfChanged(holder.getStatusText(), View.GONE);
                holder.getProgressBar().setVisibility(View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getDownloadView(), View.GONE);
                holder.getDownloadedBadge().setVisibility(View.GONE);

                setHighlightedText(holder.getTitleView(), model.getName());
            }

            // 已购图书显示设置
            if (model.getIsNew() == 1) // 新购图书
            {
                // isNew equal to 1 shows the new-purchase badge; openLocalBook clears it in the
                // database when the book is first opened.
                holder.getNewBadge().setVisibility(View.VISIBLE);
            } else
                holder.getNewBadge().setVisibility(View.GONE);


            // Final copies for the listeners. formerFileExisted freezes the status seen at bind
            // time, so a tap acts on the state drawn on screen until the next redraw.
            final ViewHolder holderFinal = holder;
            final boolean formerFileExisted = isFileAvailable;
            // The overlay, the whole row and the progress bar all call handleItemClick with the
            // same arguments, so the 500 ms debounce there covers taps on any of them.
            holder.getDownloadView().setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    handleItemClick(holderFinal.getDownloadView(),
                            holderFinal.getCoverView(), formerFileExisted, model,
                            fileInfo, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    KJLoger.log(hasBuyLogTag, "--contentview--click--");
                    handleItemClick(holderFinal.getDownloadView(),
                            holderFinal.getCoverView(), formerFileExisted, model,
                            fileInfo, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            convertView.setOnLongClickListener(v -> {
                showRemovePopup(model);
                return true;
            });

            // Reads the holder field directly; the Lombok getter would return the same view.
            holder.progressBar.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    handleItemClick(holderFinal.getDownloadView(),
                            holderFinal.getCoverView(), formerFileExisted, model,
                            fileInfo, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return convertView;
        }


    }

    /**
     * Routes a tap on a book: open the local file, ask the server for a new URL first, or start a
     * fresh download. Synchronized with setBooks and refreshBooks.
     */
    private synchronized void handleItemClick(
            final CircleLoadingView downloadView, final ImageView coverView,
            final boolean hasDownloaded, final HasBuyModel model,
            final FileInfo fileInfo, final int position) {
        // Debounce: taps at t and t+300 ms let only the first through. Math.abs also passes a tap
        // after the clock moves backwards by less than 500 ms.
        if (Math.abs(lastClickTime - System.currentTimeMillis()) < 500)
            return;
        lastClickTime = System.currentTimeMillis();

        // For a book not yet downloaded, the cover bitmap is copied into the overlay at 0% so
        // progress is drawn over the cover before the download starts.
        if (!hasDownloaded) {

            BitmapDrawable bd = (BitmapDrawable) coverView.getDrawable();

            if (bd != null) {

                Bitmap bitmap = bd.getBitmap();

                if (bitmap != null) {

                    downloadView.setImageBitmap(bitmap);
                    downloadView.setPercent(0);
                }
            }

        }

        // Nothing happens when the model or its FileInfo is null.
        if (null != model && null != fileInfo) {
            // Downloaded and present on disk: go to the open flow. Anything else falls through to
            // the download flow below.
            if (hasDownloaded
                    && LocalDbHelper.isLocalFileExists(7,
                    fileInfo.getFileId())) {
                KJLoger.log(hasBuyLogTag, "图书地址 = " + MyUtil.buildFilePath(7, fileInfo.getFileId()));
                // While accountLost is set, the account-lost dialog is shown and the book is not
                // opened.
                if (AppConstants.accountLost) {
                    MyUtil.showAccountLostDialog(getActivity());
                    return;
                }
                // Offline, the local copy opens straight away without checking the server.
                if (!MyUtil.isNetworkConnected(activity)) {
                    openDownloadedBook(model, fileInfo, position);
                    return;
                }
                // When the network is up, the server is asked first. A PurchasedInfo reply (the
                // file's address has changed) starts a fresh download; any other reply falls back
                // to opening the local copy.
                HttpUtil.runAfterLogin(getActivity(), model.getId(), 7, new HttpCallback() {

                    // The progress dialog spans the request: shown before it starts, dismissed
                    // when it finishes whether it succeeded or not.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        showDialog();
                    }

                    @Override
                    public void onSuccess(BaseBean bean) {
                        super.onSuccess(bean);

                        // A PurchasedInfo reply carries the new URL and size, so the book is
                        // queued for download again instead of opened.
                        if (bean instanceof PurchasedInfo) {

                            PurchasedInfo result = (PurchasedInfo) bean;

                            BitmapDrawable bd = (BitmapDrawable) coverView
                                    .getDrawable();

                            if (bd != null) {

                                Bitmap bitmap = bd.getBitmap();

                                if (bitmap != null) {

                                    downloadView.setImageBitmap(bitmap);
                                    downloadView.setPercent(0);
                                }
                            }

                            // Becomes 3 (waiting) when other downloads are already listed in
                            // downloadingFiles, else 1 (downloading). For example, two active
                            // files give 3. The status is saved and then drawn.
                            fileInfo.setStatus(DownloadConstants.downloadingFiles
                                    .size() > 0 ? 3
                                    : 1);
                            LocalDbHelper.setFileStatus(DbManager.getInstance()
                                    .getWritableDatabase(), fileInfo);
                            adapter.setDownloadStatus(model.getId(),
                                    7, fileInfo.getStatus()); // 设置状态
                            // Length is filled from the server size only when unknown (0), so a
                            // length already reported by DownloadService is kept.
                            fileInfo.setUrl(result.getUrl());
                            if (0 == fileInfo.getLength())
                                fileInfo.setLength(MyUtil.mbToBytes(result.getSize()));

                            LocalDbHelper.saveFileInfo(fileInfo, DbManager
                                    .getInstance().getWritableDatabase(), AppConstants.currentUserId);

                            downloadBook(fileInfo, model);
                        } else {
                            openDownloadedBook(model, fileInfo,
                                    position);
                        }

                    }
                });
                return;
            }
            // Marked downloaded but the file is gone: the row is reset to waiting or downloading,
            // using the same rule as above, before a new URL is fetched.
            if (hasDownloaded) {

                BitmapDrawable bd = (BitmapDrawable) coverView.getDrawable();

                if (bd != null) {

                    Bitmap bitmap = bd.getBitmap();

                    if (bitmap != null) {

                        downloadView.setImageBitmap(bitmap);
                        downloadView.setPercent(0);
                    }
                }

                fileInfo.setStatus(DownloadConstants.downloadingFiles.size() > 0 ? 3
                        : 1);
                LocalDbHelper.setFileStatus(DbManager.getInstance()
                        .getWritableDatabase(), fileInfo);
                adapter.setDownloadStatus(model.getId(), 7,
                        fileInfo.getStatus()); // 设置状态


            }
            // The download flow needs the server, so offline only a tip dialog is shown.
            if (!MyUtil.isNetworkConnected(activity)) {
                MyUtil.showTipDialog(activity, "网络无连接,请开启网络");
                return;
            }
            // Only a PurchasedInfo reply starts a download; any other reply leaves the row as set
            // above.
            HttpUtil.getResourceUrl(model.getId(), 7, new HttpCallback() {

                @Override
                public void onSuccess(BaseBean bean) {
                    super.onSuccess(bean);

                    if (bean instanceof PurchasedInfo) {
                        PurchasedInfo result = (PurchasedInfo) bean;
                        String url = result.getUrl();

                        // The URL and length are saved to the database before downloadBook, which
                        // reads the URL back from there.
                        fileInfo.setUrl(url);
                        if (0 == fileInfo.getLength())
                            fileInfo.setLength(MyUtil.mbToBytes(result.getSize()));

                        LocalDbHelper.saveFileInfo(fileInfo, DbManager
                                .getInstance().getWritableDatabase(), AppConstants.currentUserId);

                        downloadBook(fileInfo, model);
                    }

                }
            });

            return;
        }

    }

    /**
     * 开始下载电子书
     *
     * @param fileInfo
     * @param model
     */
    private void downloadBook(FileInfo fileInfo, HasBuyModel model) {

        // Reads the URL from the database, where saveFileInfo has just stored it, rather than
        // trusting the in-memory FileInfo; an empty URL aborts without a message.
        String url = LocalDbHelper.getFileUrl(DbManager.getInstance()
                .getWritableDatabase(), model.getId(), model.getType());

        if (MyUtil.isEmptyValue(url)) {
            return;
        }

        // A model flagged by markDownloading (state 1) is reset to 0 before a new download begins.
        if (model.getState() == 1) {
            model.setState(0);
            adapter.updateItemState(model);
        }

        // Only the main file URL is kept; the other text fields are cleared before the FileInfo is
        // handed to the service.
        fileInfo.setUrl(url);
        fileInfo.setTextFileUrl("");
        fileInfo.setAuthor("");
        fileInfo.setReader("");
        fileInfo.setSource("");
        fileInfo.setWengao("");

        // Already recorded as downloading. If the service is not running, it is restarted: a bare
        // start when DownloadConstants.sessionFlag is set, otherwise an ACTION_START with this
        // file. If the service is running, the file is sent only when fileInfoMap has no entry
        // keyed by fileInfo.toString(); otherwise a "task exists" toast appears.
        if (LocalDbHelper.isDownloadingWithUrl(DbManager.getInstance()
                .getWritableDatabase(), AppConstants.currentUserId, fileInfo)) {
            if (!MyUtil.isServiceRunning(getActivity(),
                    DownloadService.class.getName())) {
                if (DownloadConstants.sessionFlag) {
                    KJLoger.log(hasBuyLogTag, "needRestart");
                    Intent service = new Intent(getActivity(),
                            DownloadService.class);
                    getActivity().startService(service);
                } else {
                    // start is false here because the downloading record already exists, so no
                    // second row is inserted.
                    startDownloadService(fileInfo, false);
                }

            } else {
                if (!DownloadConstants.fileInfoMap.containsKey(fileInfo
                        .toString())) {

                    startDownloadService(fileInfo, false);
                } else {
                    Toast.makeText(activity, "任务已存在", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // New download: on Android 6 and later a permission request with code 423 is made
            // first, and the method returns when the helper reports true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean b = MyUtil.requestFragmentPermissions(this, 423);
                if (b) return;
            }
            // start is true so startDownloadService records the file in the downloading table
            // before the service is told to begin.
            startDownloadService(fileInfo, true);
        }

    }

    private void startDownloadService(FileInfo fileInfo, boolean start) {

        // The insert runs only for new downloads, so restarting an existing one never adds a
        // duplicate record.
        if (start)
            LocalDbHelper.insertDownloading(DbManager.getInstance()
                            .getWritableDatabase(), AppConstants.currentUserId,
                    fileInfo);
        // Updates the download icon only when this fragment is hosted by HasBuyHomeFgt.
        Fragment parentFragment = getParentFragment();
        if (null != parentFragment && parentFragment instanceof HasBuyHomeFgt) {
            HasBuyHomeFgt hhFrag = (HasBuyHomeFgt) parentFragment;
            hhFrag.updateDownloadIcon(true);
        }
        // DownloadService receives the FileInfo as an extra with the ACTION_START action; its
        // progress comes back through the broadcasts handled in downloadReceiver.
        Intent service = new Intent(getActivity(), DownloadService.class);
        service.putExtra("fileInfo", fileInfo);
        service.setAction("ACTION_START");
        getActivity().startService(service);
    }

    /**
     * Bound on each open in openDownloadedBook and unbound in onDestroy; getBookByFile needs the
     * binding to be complete.
     */
    private BookCollectionShadow bookCollection = new BookCollectionShadow();

    /**
     * 打开已下载好的电子书
     *
     * @param model
     * @param fileInfo
     * @param position
     */
    private void openDownloadedBook(final HasBuyModel model,
                                    final FileInfo fileInfo, final int position) {

        System.gc();
        System.gc();

        // The callback runs once the book service is bound, which is when bookCollection can
        // resolve a file into a Book.
        bookCollection.bindToService(getActivity(), new Runnable() {

            @Override
            public void run() {

                openLocalBook(model, fileInfo, position);

            }
        });
    }

    /**
     * Opens the downloaded file in FBReader, or resets the row to not downloaded when the file has
     * vanished.
     */
    private void openLocalBook(final HasBuyModel model, FileInfo fileInfo, int position) {

        String path = MyUtil.buildFilePath(7, fileInfo.getFileId());// 根据文件id获取本地路径
        KJLoger.log(hasBuyLogTag, "path1 = " + path);
        // A missing file resets status to 0 in memory and in the database and redraws, so the row
        // shows as not downloaded and the next tap downloads again.
        if (!LocalDbHelper.fileExists(path)) {
            MyUtil.showToastOnMain(getActivity(), "文件不存在，请重新下载");
            fileInfo.setStatus(0);
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
            adapter.notifyDataSetChanged();
            return;
        }
        // A null Book means the service could not resolve the path; the user sees a retry toast
        // and no database change is made.
        Book myBook = null;
        myBook = bookCollection.getBookByFile(path);
        if (null != myBook) {
            // The first open clears the new-purchase badge in the database; the access time is
            // updated on every open.
            if (model.getIsNew() == 1) // 设为已读状态
                LocalDbHelper.updateHasBuyIsNew(DbManager.getInstance()
                        .getWritableDatabase(), 0, model.getId(), model.getType(), model.getName());
            // 更新最近阅读时间
            LocalDbHelper.updateHasBuyAccessTime(DbManager.getInstance()
                    .getWritableDatabase(), System.currentTimeMillis(), model.getId(), model.getType(), model.getName());
            // Makes onDataRefreshed reload the list when the user returns from the reader.
            AppConstants.need_refrush_hasbuy_book = true;
            KJLoger.log(hasBuyLogTag, "abstractInfo = " + model.getAbstractInfo());
            // FBReader receives the resolved Book plus a book object built from the model, the
            // path and type 7.
            FBReader.openBookActivity(getActivity(), myBook, FBReader.getMyBook(model, path, 7), null);
            sendBroadCast(new Intent("broadcast_action_get_recently_read_book"));
        } else {
            Toast.makeText(getActivity(), "打开失败,请重试", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Chooses the data source: logged out shows the empty tip; online requests the server with
     * reqServer; offline reads type 7 rows from the database on a background thread.
     */
    private void loadData(boolean reqServer) {
        // When loggedIn is false, only the empty tips are shown and neither the server nor the
        // local database is read.
        if (!AppConstants.loggedIn) {
            progressDialog.setEmptyVisible(true);
        }  else {
            // Online, requestData decides from reqServer how to fetch; the database is not read on
            // this path.
            if (MyUtil.isNetworkConnected(getActivity())) {

                requestData(reqServer);
            } else {

                // The database read and the local flag check run off the UI thread; their results
                // are handed back through uiRun.
                threadRun(new Runnable() {
                    public void run() {
                        final List<HasBuyModel> hasBuyDate = LocalDbHelper.listHasBuyModels(
                                DbManager.getInstance().getWritableDatabase(),
                                7);
                        final boolean localOrBuy = LocalDbHelper.isLocalFlagSet(getActivity(), 7);
                        if (null != hasBuyDate) {
                            KJLoger.log(hasBuyLogTag, " 已购数量：" + hasBuyDate.size() + " hasGetLocalBook=" + localOrBuy);
                        }
                        uiRun(new Runnable() {
                            public void run() {
                                // Database rows, when present, are shown first through
                                // showLocalBooks.
                                if (MyUtil.isNotEmpty(hasBuyDate)) {
                                    showLocalBooks(reqServer, hasBuyDate);


                                    // With the local flag set, database rows are final. When the
                                    // flag is not set, or when there are no rows, the code
                                    // continues to runAfterLogin and refreshBooks.
                                    if (localOrBuy)//展示本地数据库数据
                                    {
                                        return;
                                    }
                                }
                                // refreshBooks runs inside runAfterLogin's callback, so the
                                // request is issued through that helper.
                                runAfterLogin(new Runnable() {

                                    @Override
                                    public void run() {

                                        refreshBooks();

                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

}
