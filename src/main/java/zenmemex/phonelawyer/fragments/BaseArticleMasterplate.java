/*
 * Shows the signed-in user's purchased items of one history type in a pull-to-refresh list,
 * loading pages from the network or, when offline, from the local database, and starting or
 * resuming downloads for tapped rows. A broadcast receiver, registered in initWidget, gets
 * download progress, length, status and finish actions and passes them to the adapter, which finds
 * rows by file id and type. openArticleWithCheck chooses between opening a local file through
 * openWithBook and fetching a URL, after which startDownloadIfNeeded hands the FileInfo to
 * DownloadService. refreshMode is the page counter shared by the refresh listener and updateList:
 * 1 replaces the rows and larger values append them. isPendingOpen ties a tap to the finish
 * broadcast, so a file downloaded after a tap opens when it completes.
 */
package zenmemex.phonelawyer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.DownloadConstants;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.home.HasBuyHomeFgt;
import callback.HttpCallback;
import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.PurchasedInfo;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Subclasses supply openBookFile and onSpecialClick, and all type filtering uses getHistoryType,
 * so one instance only reacts to rows and broadcasts of that type.
 */
public abstract class BaseArticleMasterplate extends BasePurchasedFgt {
    public String articleLogTag = "--BaseArticleMasterplate--";

    @BindView(id = R.id.listviewId)
    public ListView listView;

    @BindView(id = R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;

    /**
     * Rows currently on screen. After each change, updateItems is called so the adapter rebuilds
     * its own list through removeDuplicates.
     */
    public List<HasBuyModel> hasBuyList = new ArrayList<>();
    /**
     * Built at field initialisation with the still-empty list; initWidget attaches it to the
     * ListView.
     */
    public MyAdapter adapter = new MyAdapter(hasBuyList);
    /**
     * isPendingOpen is set from needOpen in openArticleWithCheck and consumed by
     * onDownloadProgress when a download completes. onPause and onHiddenChanged(true) clear it.
     * isLastPage is recomputed in updateList.
     */
    public boolean isPendingOpen = false, isLastPage;

    public boolean canLoadMore = true;
    /**
     * Bound in openWithBook for types other than 9 and unbound in onDestroy.
     */
    public BookCollectionShadow bookCollection = new BookCollectionShadow();
    public int startPage = 1;
    /**
     * Every branch that touches rows first checks that the broadcast's type equals getHistoryType,
     * so broadcasts for other types are ignored.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_UPDATE")) {
                int finished = intent.getIntExtra("finished", 0);
                // Appending "" always yields a non-null String, so neither the isEmpty check nor
                // the adapter's fileId.equals calls can be handed null.
                String id = intent.getStringExtra("id") + "";
                int fileLength = intent.getIntExtra("fileLength", 0);
                int type = intent.getIntExtra("type", -1);

                if (!id.isEmpty() && type == getHistoryType()) {
                    KJLoger.log(articleLogTag, "更新");
                    // Progress updates pass isComplete false, so only ACTION_FINISH can trigger
                    // the pending open.
                    adapter.onDownloadProgress(id, finished, fileLength, type, false);
                }
                KJLoger.log(articleLogTag, "收到广播：finished = " + finished);
            } else if ("ACTION_FINISH".equals(intent.getAction())) {
                FileInfo endedFile = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (endedFile == null)
                    return;
                if (MyUtil.isNotEmpty(endedFile.getFileId()) && endedFile.getType() == getHistoryType())
                    adapter.onDownloadProgress(endedFile.getFileId(), 0, endedFile.getLength(), endedFile.getType(), true);
            } else if ("ACTION_UPDATE_FILE_LENGTH".equals(intent.getAction())) {
                String id = intent.getStringExtra("id") + "";
                int fileLength = intent.getIntExtra("fileLength", 0);
                int type = intent.getIntExtra("type", -1);

                if (!id.isEmpty() && type == getHistoryType()) {
                    adapter.updateFileLength(id, type, fileLength);
                }
            } else if ("ACTION_UPDATE_STATUS".equals(intent.getAction())) {
                String id = intent.getStringExtra("id") + "";
                int status = intent.getIntExtra("status", -1);
                int type = intent.getIntExtra("type", -1);

                if (!id.isEmpty() && type == getHistoryType()) {
                    adapter.updateStatus(id, type, status);
                }
            } else if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                // When the network comes back, rows are reloaded only if none are shown while the
                // user is logged in, so a filled list is not fetched again.
                if (hasBuyList == null || (hasBuyList.size() == 0 && AppConstants.loggedIn)) {
                    loadData(false);
                }
            }
        }
    };

    /**
     * Cleared in onRequestPermissionsResult when MyUtil.allZero(grantResults) is false for request
     * code 111.
     */
    public boolean permissionGranted = true;//读写存储卡权限是否授予,false无写权限

    /**
     * Does nothing unless the local database holds a URL for the model's id and type. If a
     * downloading record already exists for this user and URL, the service is restarted or sent
     * this file. Otherwise this is a first download, which writes the record and starts the
     * service.
     */
    public final void startDownloadIfNeeded(FileInfo fileInfo, HasBuyModel model) {
        String url = LocalDbHelper.getFileUrl(DbManager.getInstance().getWritableDatabase(), model.getId(), model.getType());
        if (url.isEmpty()) {
            return;
        }

        if(model.getState() == 1){
            model.setState(0);
        }

        fileInfo.setUrl(url);
        fileInfo.setTextFileUrl("");

        fileInfo.setAuthor("");
        fileInfo.setReader("");
        fileInfo.setSource("");
        fileInfo.setWengao("");

        // When the service is not running, sessionFlag decides between a plain restart without
        // extras and a start that carries this file.
        if (LocalDbHelper.isDownloadingWithUrl(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, fileInfo)) {
            if (!MyUtil.isServiceRunning(getActivity(), DownloadService.class.getName())) {
                if (DownloadConstants.sessionFlag) {
                    KJLoger.log(articleLogTag, "needRestart");
                    Intent intent = new Intent(getActivity(), DownloadService.class);
                    getActivity().startService(intent);
                } else {
                    startDownloadService(fileInfo, false);
                }
            } else {
                // The service map is keyed by fileInfo.toString(), so a file the running service
                // already tracks is not sent a second ACTION_START.
                if (!DownloadConstants.fileInfoMap.containsKey(fileInfo.toString()))//如果没有，则创建
                    startDownloadService(fileInfo, false);
            }
        } else {
            // On API 23 and above, a true result from requestFragmentPermissions ends the call
            // before any downloading record is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MyUtil.requestFragmentPermissions(this, 423))
                return;
            startDownloadService(fileInfo, true);
        }
    }

    /**
     * Pairs with isRefreshNeeded: clears the AppConstants flag for type 8 or 9, and any other type
     * changes nothing.
     */
    public final void resetRefreshFlag(int historyType) {
        switch (historyType) {
            case 8:
                AppConstants.needRefreshType8 = false;
                break;
            case 9:
                AppConstants.needRefreshType9 = false;
                break;
        }
    }

    /**
     * Applies one page of results. Example: refreshMode 1 with 12 items clears the rows, adds 12
     * and enables load-more. refreshMode 3 with an empty page disables load-more, sets isLastPage
     * and shows the last-page toast. Whatever the page, fewer than five rows in total also counts
     * as the last page.
     */
    public final synchronized void updateList(List<HasBuyModel> list) {
        finishRefresh(refreshLayout);
        // Page one replaces the rows; later pages append to them.
        if (refreshMode == 1) {
            hasBuyList.clear();
        }
        if (MyUtil.isNotEmpty(list)) {
            hasBuyList.addAll(list);
            refreshLayout.setEnableLoadMore(true);
            isLastPage = false;
        } else {
            refreshLayout.setEnableLoadMore(false);
            if (refreshMode > 1) {
                isLastPage = true;
                MyUtil.showToast(getActivity(), R.string.last_page);
            }
        }
        if (adapter == null) {
            adapter = new MyAdapter(hasBuyList);
            listView.setAdapter(adapter);
        } else {
            adapter.updateItems(hasBuyList);
        }
        // Example: a first page of 3 rows turns off load-more at once, although the page was not
        // empty.
        if (hasBuyList.size() < 5) {
            isLastPage = true;
            refreshLayout.setEnableLoadMore(false);
            listView.setFooterDividersEnabled(false);
        }
        if (MyUtil.isEmptyValue(hasBuyList))
            refreshLayout.setEnableLoadMore(false);
        // After a first-page load, selection mode is left and the list scrolls back to the top.
        if (refreshMode == 1) {
            selectionMode = false;
            listView.smoothScrollToPosition(0);
        }
        updateEmptyState(hasBuyList);
    }

    /**
     * The downloading record is inserted before the service starts, so a later
     * startDownloadIfNeeded finds it through isDownloadingWithUrl and takes the resume path.
     */
    public final void startDownloadService(FileInfo fileInfo, boolean isFirstDownload) {
        if (isFirstDownload) {
            LocalDbHelper.insertDownloading(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, fileInfo);
        }
        // The parent's download icon is updated only when this fragment sits inside HasBuyHomeFgt.
        Fragment hasBuyHomeFgt = getParentFragment();
        if (hasBuyHomeFgt != null && hasBuyHomeFgt instanceof HasBuyHomeFgt) {
            HasBuyHomeFgt ft = (HasBuyHomeFgt) hasBuyHomeFgt;
            ft.updateDownloadIcon(true);
        }

        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("fileInfo", fileInfo);
        // The FileInfo goes to DownloadService as a serializable extra under the ACTION_START
        // action.
        intent.setAction("ACTION_START");
        getActivity().startService(intent);
    }

    /**
     * Runs on every onResume. Rows are redrawn so statuses read from the database are current, and
     * a reload happens only when this type's refresh flag is set. The flag is cleared first, so
     * one request to refresh causes one reload.
     */
    @Override
    public void onDataRefreshed() {
        super.onDataRefreshed();

        KJLoger.log(articleLogTag, "onResume1");

        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (isRefreshNeeded(getHistoryType())) {
            KJLoger.log(articleLogTag, "执行刷新");
            resetRefreshFlag(getHistoryType());
            // When loggedIn is false, no request is made. The rows are cleared and the empty
            // view is forced on.
            if (!AppConstants.loggedIn) {
                if (progressDialog != null)
                    progressDialog.setEmptyVisible(true);
                // Because the argument is hasBuyList itself, the clear inside updateList also
                // empties the argument, so nothing is added back.
                refreshMode = 1;
                updateList(hasBuyList);
                return;
            }
            loadData(true);
        }
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        // A failed request keeps any rows already shown and shows the empty view only when there
        // are none.
        progressDialog.setEmptyVisible(MyUtil.isEmptyValue(hasBuyList));
    }

    @Override
    public void onDataLoaded(List<HasBuyModel> list) {
        // The new page goes to checkFilesAsync before updateList shows it.
        checkFilesAsync(list);
        updateList(list);
    }

    @Override
    public void onPrepareRefresh() {
        super.onPrepareRefresh();
        //更新状态
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshData() {
        // Reloads from page one only when canLoad allows it.
        if (canLoad())
            loadData(true);
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_has_buy_article, container, false);
    }

    @Override
    public void initWidget(View root) {
        // If BindView did not inject the views, they are looked up in root as a fallback.
        super.initWidget(root);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.line_15_dp_view, null);
        if (listView == null) {
            listView = root.findViewById(R.id.listviewId);
            progressDialog = root.findViewById(R.id.fgt_first_pager_progressDialogId);
        }

        // The footer is added before setAdapter, which ListView requires on platform versions
        // before API 19.
        listView.addFooterView(view);

        listView.setPadding(MyUtil.widthScaleToPx(getActivity(), 30F), 0, MyUtil.widthScaleToPx(getActivity(), 30F), 0);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);

        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setEmptyTips(getTypeName());

        // The receiver is registered before the first load and unregistered in onDestroy.
        registerReceiver();

        initRefresh();
        ready = true;
        // First load from page one; when the user is not logged in, it only shows the empty view.
        loadData(true);
    }

    @Override
    public void onAccountLose() {
        // Clearing the rows and pushing the empty list through updateList refreshes the adapter
        // and the empty state together.
        hasBuyList.clear();
        updateList(hasBuyList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initWidget and releases the book service bound in
        // openWithBook.
        getActivity().unregisterReceiver(downloadReceiver);
        bookCollection.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KJLoger.log(articleLogTag, "onHiddenChanged=" + hidden);
        // When the fragment is hidden, a download that finishes later no longer opens by itself.
        if (hidden)
            isPendingOpen = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        KJLoger.log(articleLogTag, "onPause=");
        // Same as in onHiddenChanged: leaving the screen cancels any pending auto-open.
        isPendingOpen = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //此接口有监听系统权限的回调

        if (requestCode == 111)
            if (!MyUtil.allZero(grantResults)) {
                MyUtil.showPermissionDialog(getActivity(), MyUtil.getPermissionHint(423));
                permissionGranted = false;

            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload checks and row redraws all happen in onDataRefreshed, so resuming and an explicit
        // refresh behave alike.
        onDataRefreshed();
    }

    /**
     * 登陆后加载数据
     */
    public void loadData(boolean isReload) {
        // Logged out: only the empty view is shown and no request is made. Online: a reload resets
        // refreshMode to 1 before requestData. Offline: rows come from the local database on a
        // worker thread.
        if (!AppConstants.loggedIn) {
            progressDialog.setEmptyVisible(true);
            return;
        }
        if (MyUtil.isNetworkConnected(getActivity())) {
            if (isReload)
                refreshMode = 1;
            requestData(isReload);
        } else {
            threadRun(new Runnable() {
                @Override
                public void run() {
                    // Database reads run on the worker thread. The results are handed to uiRun
                    // because updateList touches views.
                    final List<HasBuyModel> hasBuyDate = LocalDbHelper.listHasBuyModels(DbManager.getInstance().getWritableDatabase(), getHistoryType());
                    final boolean hasGetLocal = LocalDbHelper.isLocalFlagSet(getActivity(), getHistoryType());
                    uiRun(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtil.isNotEmpty(hasBuyDate)) {
                                updateList(hasBuyDate);
                                // Returns only when local rows exist and the local flag is set.
                                // Otherwise, including when no local rows exist, loadPage is
                                // queued through runAfterLogin.
                                if (hasGetLocal)
                                    return;
                            }
                            runAfterLogin(new Runnable() {
                                @Override
                                public void run() {
                                    loadPage();
                                }
                            });
                        }
                    });
                }
            });
        }
    }


    /**
     * Kept as a final entry point that always reloads from the first page through
     * reloadFromFirstPage.
     */
    public final void loadPage() {
        reloadFromFirstPage();
    }

    /**
     * Every action handled by downloadReceiver is added to the filter here.
     */
    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();//注册广播
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_UPDATE_FILE_LENGTH");
        filter.addAction("ACTION_UPDATE_STATUS");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        registerBroadCast(downloadReceiver, filter);
    }

    /**
     * Null fileInfo ends the call. A file marked downloaded that also exists on disk is checked
     * with the server when online and opened directly when offline. Any other file gets a URL and
     * length, fetched when missing, before startDownloadIfNeeded. needOpen decides whether
     * completion opens the file.
     */
    public final void openArticleWithCheck(final boolean isDownloaded, final HasBuyModel model, final FileInfo fileInfo, final boolean needOpen) {
        if (fileInfo == null)
            return;
        isPendingOpen = needOpen;
        if (isDownloaded && LocalDbHelper.isLocalFileExists(getHistoryType(), fileInfo.getFileId())) {//双保险,即数据库有记录,也要保证上面的文件确实已经存在
            KJLoger.log(articleLogTag, "图书地址 = " + MyUtil.buildFilePath(getHistoryType(), fileInfo.getFileId()));
            if (model == null)
                return;
            // A lost account blocks opening even a local file and shows the dialog instead.
            if (AppConstants.accountLost) {
                MyUtil.showAccountLostDialog(getActivity());
                return;
            }
            if (MyUtil.isNetworkConnected(getActivity())) {
                // The progress dialog is shown in onPreStart and dismissed in onFinish, whatever
                // the result.
                HttpUtil.runAfterLogin(getActivity(), model.getId(), getHistoryType(), new HttpCallback() {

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
                        // A PurchasedInfo reply sends the local file to download again: status 1
                        // is saved and shown, the new URL and size are stored, then the download
                        // starts. Any other reply opens the local copy.
                        if (bean instanceof PurchasedInfo) {
                            PurchasedInfo info = (PurchasedInfo) bean;
                            fileInfo.setStatus(1);
                            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                            adapter.updateStatus(model.getId(), getHistoryType(), fileInfo.getStatus());
                            fileInfo.setUrl(info.getUrl());
                            // Length is taken from the server only when unknown: getSize goes
                            // through mbToBytes, and a known length is kept.
                            if (fileInfo.getLength() == 0)
                                fileInfo.setLength(MyUtil.mbToBytes(info.getSize()));
                            LocalDbHelper.saveFileInfo(fileInfo, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId);
                            startDownloadIfNeeded(fileInfo, model);
                        } else {
                            if (needOpen)
                                openWithBook(model, fileInfo);
                        }
                    }
                });
            } else {
                if (needOpen)
                    openWithBook(model, fileInfo);
            }
        } else {
            if (MyUtil.isNetworkConnected(getActivity())) {
                // The URL is fetched when none is stored for the model or when the length is still
                // 0. Otherwise the stored URL is used directly.
                if (LocalDbHelper.getFileUrl(DbManager.getInstance().getWritableDatabase(), model.getId(), model.getType()).isEmpty() || fileInfo.getLength() == 0) {
                    HttpUtil.getResourceUrl(model.getId(), getHistoryType(), new HttpCallback() {
                        @Override
                        public void onFailure(int code, String errorMsg) {
                            super.onFailure(code, errorMsg);
                            MyUtil.showToastOnMain(getActivity(), "请求失败");
                        }

                        @Override
                        public void onSuccess(BaseBean bean) {
                            super.onSuccess(bean);
                            if (bean instanceof PurchasedInfo) {
                                PurchasedInfo info = (PurchasedInfo) bean;
                                String url = info.getUrl();
                                fileInfo.setUrl(url);
                                if (fileInfo.getLength() == 0)
                                    fileInfo.setLength(MyUtil.mbToBytes(info.getSize()));
                                LocalDbHelper.saveFileInfo(fileInfo, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId);
                                startDownloadIfNeeded(fileInfo, model);
                            }
                        }
                    });
                } else {
                    startDownloadIfNeeded(fileInfo, model);
                }
            } else {
                // Offline with no usable local file, only a tip dialog is shown.
                MyUtil.showTipDialog(getActivity(), "网络无连接,请开启网络");
            }
        }
    }

    /**
     * Called when a row's fromJournal text is tapped.
     */
    public abstract void onSpecialClick(HasBuyModel model);

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        if (canLoad())
            loadData(true);
    }

    public final void initRefresh() {
        if (refreshLayout == null) {
            // Fallback lookup in fragmentRootView in case BindView did not set the field.
            refreshLayout = (SmartRefreshLayout) fragmentRootView.findViewById(R.id.refreshLayout);
        }
        // Load-more stays available even when the rows do not fill the screen; updateList later
        // turns it off for short or final pages.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (!MyUtil.isNetworkConnected(getActivity())) {
                    // Offline pulls only end the animation and send no request. The outer field is
                    // named explicitly because the listener parameter shadows it.
                    finishRefresh(BaseArticleMasterplate.this.refreshLayout);
                    return;
                }
                // Example: after page 1, two pull-ups request refreshMode 2 and then 3. An empty
                // reply makes updateList mark the last page.
                refreshMode++;
                requestData(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (!MyUtil.isNetworkConnected(getActivity())) {
                    finishRefresh(BaseArticleMasterplate.this.refreshLayout);
                    return;
                }
                refreshMode = 1;
                requestData(true);
            }
        });
    }

    @Override
    public void onModelDeleted(HasBuyModel model) {
        if (model != null && model.getType() == getHistoryType()) {
            if (hasBuyList.contains(model)) {
                hasBuyList.remove(model);
                adapter.updateItems(hasBuyList);
            }
            progressDialog.setEmptyVisible(MyUtil.isEmptyValue(hasBuyList));
        }
    }

    /**
     * 检查是否需要执行刷新
     *
     * @param modelType 类型
     * @return 真
     *                  : 执行刷新操作
     *                  假
     *                  : 不执行刷新操作
     */
    public final boolean isRefreshNeeded(int modelType) {
        boolean needRefresh = false;
        switch (modelType) {
            case 9:
                needRefresh = AppConstants.needRefreshType9;
                break;
            case 8:
                needRefresh = AppConstants.needRefreshType8;
                break;
        }
        return needRefresh;
    }

    /**
     * 决定使用什么阅读器打开文件
     */
    public final void openWithBook(final HasBuyModel model, final FileInfo fileInfo) {
        // Type 9 files open at once. Every other case, including a null fileInfo, first binds
        // bookCollection and opens from its callback once bound.
        System.gc();
        System.gc();
        if (fileInfo != null && fileInfo.getType() == 9)
            openBookFile(model, fileInfo);
        else
            bookCollection.bindToService(getActivity(),
                    new Runnable() {
                        @Override
                        public void run() {
                            openBookFile(model, fileInfo);
                        }
                    }
            );
    }

    public abstract void openBookFile(HasBuyModel model, FileInfo fileInfo);

    /**
     * Rows are matched to download broadcasts by FileInfo id plus type. lastClickTime is shared by
     * the row click and the cache click, so together they accept at most one tap every 500 ms.
     */
    public class MyAdapter extends BaseAdapter {
        public long lastClickTime = System.currentTimeMillis();
        public List<HasBuyModel> items = new ArrayList<>();

        public MyAdapter(List<HasBuyModel> items) {
            this.items = removeDuplicates(items);
        }

        /**
         * Synchronized like updateList, so the list swap and the redraw happen as one step.
         */
        public synchronized void updateItems(List<HasBuyModel> itemList) {
            this.items = removeDuplicates(itemList);
            notifyDataSetChanged();
        }

        /**
         * Updates every matching row, while onDownloadProgress stops at the first match.
         */
        public void updateFileLength(String fileId, int type, int length) {
            for (int i = 0; i < items.size(); i++) {
                FileInfo fileInfo = items.get(i).getFileInfo();
                if (fileInfo == null)
                    continue;
                if (fileId.equals(fileInfo.getFileId()) && type == fileInfo.getType()) {
                    fileInfo.setLength(length);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Only the first row matching id and type is updated. On completion with a pending open,
         * the flag is cleared before posting, so a repeated finish broadcast cannot open the file
         * twice. The open runs 500 ms later on the ListView's handler.
         */
        public void onDownloadProgress(String fileId, int finished, int length, int type, boolean isComplete) {
            outer:
            for (int i = 0; i < items.size(); i++) {
                final FileInfo fileInfo = items.get(i).getFileInfo();
                if (fileInfo == null)
                    continue;
                if (fileId.equals(fileInfo.getFileId()) && type == fileInfo.getType()) {
                    fileInfo.setStatus(1);
                    fileInfo.setFinished(finished);
                    fileInfo.setLength(length);
                    if (isComplete) {
                        fileInfo.setIsComplete(isComplete);
                        if (isPendingOpen) {
                            isPendingOpen = false;
                            final int finalI = i;
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openWithBook(items.get(finalI), fileInfo);
                                }
                            }, 500);
                        }
                    }
                    notifyDataSetChanged();
                    break outer;
                }
            }
        }

        /**
         * Sets the status on every row whose FileInfo matches both id and type.
         */
        public void updateStatus(String fileId, int type, int status) {
            for (int i = 0; i < items.size(); i++) {
                FileInfo fileInfo = items.get(i).getFileInfo();
                if (fileInfo == null)
                    continue;
                if (fileId.equals(fileInfo.getFileId()) && type == fileInfo.getType()) {
                    fileInfo.setStatus(status);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable when rows are removed or reordered.
            return position;
        }

        /**
         * Views are inflated only when convertView is null and are reused through a ViewHolder
         * tag. The download status is read from the database on every bind, and a status of 2
         * gives the downloaded colours.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.fgt_has_buy_specil_article, null);
                view.findViewById(R.id.parentId).setPadding(0, MyUtil.widthScaleToPx(getActivity(), 24F), 0, MyUtil.widthScaleToPx(getActivity(), 24F));
                holder.rightLayout = view.findViewById(R.id.right_layId);
                holder.rightLayout.setPadding(MyUtil.widthScaleToPx(getActivity(), 24F), 0, 0, 0);

                holder.coverImage = (TextView) view.findViewById(R.id.main_adapter_titleviewId);
                holder.subtitleView = (TextView) view.findViewById(R.id.main_adapter_titleviewId);
                holder.authorView = (TextView) view.findViewById(R.id.authorId);
                holder.describeView = (TextView) view.findViewById(R.id.discribId);
                holder.fromJournalView = (TextView) view.findViewById(R.id.from_journal_tv_id);
                holder.coverImageView = (ImageView) view.findViewById(R.id.photo_imgId);
                holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
                holder.downloadStateView = (TextView) view.findViewById(R.id.download_state);
                holder.addToCacheView = view.findViewById(R.id.add_to_cache_parent);

                MyUtil.setViewHeightByRatio(getActivity(), holder.coverImageView, 210, 0.0F);
                // The type 9 cover is set only at inflation, since all rows of one fragment share
                // its history type.
                if (getHistoryType() == 9) {
                    ImageLoader.loadResource(getActivity(), R.mipmap.ic_cover_fanben, holder.coverImageView);
                }

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final HasBuyModel model = items.get(position);
            if (model == null)
                return view;
            setHighlightedText(holder.coverImage, model.getName());
            setHighlightedText(holder.authorView, model.getAuthorName());
            MyUtil.setTextSafe(holder.describeView, model.getAbstractInfo());

            String fromJournal = model.getFromJournal();
            KJLoger.log(articleLogTag, "FromJournal=" + fromJournal);
            // Type 8 highlights the journal text and other types set it plainly; an empty value
            // hides the view.
            if (getHistoryType() == 8) {
                setHighlightedText(holder.fromJournalView, fromJournal);
            } else {
                MyUtil.setTextSafe(holder.fromJournalView, fromJournal);
            }

            MyUtil.setVisibilityIfChanged(holder.fromJournalView, TextUtils.isEmpty(fromJournal) ? View.GONE : View.VISIBLE);

            if (model.getFileInfo() == null) {
                // Stored on the model so the update methods, which only look at getFileInfo, can
                // find this row later.
                model.setFileInfo(LocalDbHelper.hasBuyToFileInfo(model));
            }

            final FileInfo fileInfo = model.getFileInfo();
            if (fileInfo == null)
                return view;
            final int status = LocalDbHelper.getDownloadStatus(DbManager.getInstance().getWritableDatabase(), fileInfo.getFileId(), fileInfo.getType());

            updateCacheStatus(holder.downloadStateView, holder.downloadIcon, status);

            final boolean isDownloaded = status == 2;
            if (isDownloaded) {
                MyUtil.setVisibilityIfChanged(holder.statusLayout, View.GONE);
                MyUtil.setTextColorRes(getActivity(), holder.coverImage, R.color.color_33);
                MyUtil.setTextColorRes(getActivity(), holder.authorView, R.color.color_9999);
                MyUtil.setTextColorRes(getActivity(), holder.describeView, R.color.colo_6666);
                MyUtil.setTextColorRes(getActivity(), holder.fromJournalView, R.color.color_9999);
            } else {
                MyUtil.setTextColorRes(getActivity(), holder.coverImage, R.color.color_797979);
                MyUtil.setTextColorRes(getActivity(), holder.authorView, R.color.c2c2c2);
                MyUtil.setTextColorRes(getActivity(), holder.describeView, R.color.a4a4a4);
                MyUtil.setTextColorRes(getActivity(), holder.fromJournalView, R.color.color_99_66);
            }

            //整个父条目的点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Example: a tap at 1000 ms is accepted, one at 1300 ms is ignored and one at
                    // 1600 ms is accepted. lastClickTime starts at construction, so taps in the
                    // adapter's first 500 ms are also ignored.
                    if (Math.abs(lastClickTime - System.currentTimeMillis()) >= 500) {
                        lastClickTime = System.currentTimeMillis();
                        openArticleWithCheck(isDownloaded, model, fileInfo, true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            view.setOnLongClickListener(v -> {
                showRemovePopup(model);
                return true;
            });

            holder.addToCacheView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (Math.abs(lastClickTime - System.currentTimeMillis()) >= 500) {
                        lastClickTime = System.currentTimeMillis();
                        // Only rows with database status 0 start caching. They show status 3 when
                        // other files are already downloading and 1 otherwise, redraw at once, and
                        // pass needOpen false so finishing does not open the file.
                        if (status == 0) {
                            fileInfo.setStatus(DownloadConstants.downloadingFiles.size() > 0 ?
                                    3
                                    : 1);
                            MyAdapter.this.notifyDataSetChanged();
                            openArticleWithCheck(isDownloaded, model, fileInfo, false);
                            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            holder.fromJournalView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The tap goes to the subclass through onSpecialClick.
                    onSpecialClick(model);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            KJLoger.log(articleLogTag, " position=" + position + " name = " + model.getName());
            return view;
        }

        /**
         * Holds one row's views and is stored with setTag so reused rows skip findViewById.
         */
        public class ViewHolder {
            public TextView coverImage, subtitleView, describeView, authorView, fromJournalView;
            public View statusLayout, rightLayout, addToCacheLayout, addToCacheView;
            public ImageView coverImageView, downloadIcon;
            public TextView downloadStateView;
        }
    }

}
