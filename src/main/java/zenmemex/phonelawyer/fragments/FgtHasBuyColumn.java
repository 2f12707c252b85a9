/*
 * Shows the user's purchased columns in a paged, pull-to-refresh list and lets each column be
 * cached for offline listening. Loaded pages reach onDataLoaded, which checks download records on
 * a worker thread and merges the page into models through updateList; there, refreshMode 1
 * replaces the list and higher values append to it. Caching runs cacheColumn, loadColumnDetail,
 * cacheMaterial, cacheColumnAsync and cacheColumnFiles in that order. Along the way the column
 * JSON is stored, its audio entries become type 14 FileInfo records, and DownloadService is
 * started or handed the column. A broadcast receiver keeps each row's status in step with
 * downloads and network changes, and while offline the list is read from the local database.
 */
package zenmemex.phonelawyer.fragments;

import app.data.DbManager;
import app.data.LocalDbHelper;

import app.common.ApiUrls;
import app.common.DownloadConstants;
import app.config.AppConstants;
import app.home.HasBuyHomeFgt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.HttpCallback;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.Result;
import zenmemex.phonelawyer.customviews.Catolog;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 已购专题
 */
 public class FgtHasBuyColumn extends BasePurchasedFgt {
    /**
     * 已购专题数据
     */
    private List<HasBuyModel> models = new ArrayList<>();
    /**
     * 已购专题数据适配器
     */
    private HasBuyAdapter adapter = new HasBuyAdapter(models);
    /**
     * 具体数据列表
     */
    @BindView(id = R.id.listviewId)
    private ListView listView;
    /**
     * 下拉刷新控件
     */
    @BindView(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    /**
     * 无更多数据标志
     */
    private boolean hasNoMore;
    /**
     * 正在下载的专题列表
     */
    private ArrayList<FileInfo> downloadingFiles = new ArrayList<FileInfo>();
    /**
     * 专题下课程列表
     */
    private List<FileInfo> chapterFiles = new ArrayList<>();
    /**
     * Prefix passed to every KJLoger.log call in this fragment.
     */
    private String logTag = "--FgtHasBuyColumn--";

    /**
     * Undoes the receiver registration made in initWidget, so the receiver stops getting
     * broadcasts once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Each resume goes through onDataRefreshed, which reloads only when AppConstants.isScanning is
     * set, for example by onRequestFailed after a failed request.
     */
    @Override
    public void onResume() {
        super.onResume();
        onDataRefreshed();
    }

    /**
     * After the base class updates the login details, the list is reloaded through loadColumns
     * when canLoad allows it.
     */
    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        if (canLoad()) {
            loadColumns();
        }
    }

    /**
     * 3 is the type this fragment uses for whole-column records; the same value goes to the local
     * database queries and is checked in onModelDeleted and in the receiver.
     */
    @Override
    public int getHistoryType() {
        return 3;
    }

    /**
     * Clears the list and passes it through updateList, so the refresh indicator stops and the
     * empty state is shown.
     */
    @Override
    public void onAccountLose() {
        models.clear();
        updateList(models);
    }

    /**
     * Empty-state text, set in initWidget and shown again by onRequestFailed.
     */
    @Override
    public String getTypeName() {
        return "快去挑选你喜欢的课程吧";
    }

    /**
     * 监听下载状态变化
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Handles the four actions registered in registerDownloadReceiver. The first three form
        // one if-else chain, while ACTION_UPDATE is tested separately afterwards. Each branch
        // either reloads, or finds the column in models, changes its FileInfo status in place and
        // calls notifyDataSetChanged without reloading.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A network-restored broadcast reloads only when nothing is shown yet and the user is
            // logged in, so a list that is already filled is left alone.
            if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                if (MyUtil.isEmptyValue(models) && AppConstants.loggedIn) {
                    loadPage();
                }
            } else if (intent.getAction().equals("ACTION_UPDATE_COLUMN")) {
                // A column update always triggers a network reload.
                loadPage();
            } else if ("ACTION_FINISH".equals(intent.getAction())) {
                // A finished download that has no FileInfo or no file id is ignored.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (fileInfo == null || MyUtil.isEmptyValue(fileInfo.getFileId())) {
                    return;
                }
                int type = fileInfo.getType();
                // Only type 3 (a whole column) and type 14 (one audio entry of a column, as built
                // in createAudioFileInfo) are handled. Columns already at status 2 are skipped,
                // and the loop stops at the first matching column.
                if (type == 3 || type == 14) {
                    for (int i = 0; i < models.size(); i++) {
                        FileInfo columnInfo = models.get(i).getFileInfo();
                        if (columnInfo == null) {
                            continue;
                        }
                        if (columnInfo.getStatus() == 2) {
                            continue;
                        }
                        if (type == 3) {
                            if (TextUtils.equals(fileInfo.getFileId(), columnInfo.getFileId())) {
                                columnInfo.setStatus(2);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        } else {
                            // An audio entry finds its column through bookId, which
                            // createAudioFileInfo sets to the column id. The row is redrawn only
                            // when checkDownloaded decides the whole column is done. Example: the
                            // last of five type 14 records finishes, all five now read status 2,
                            // so the column moves to status 2.
                            if (TextUtils.equals(fileInfo.getBookId(), columnInfo.getFileId())) {
                                if (checkDownloaded(fileInfo.getBookId(), columnInfo)) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (intent.getAction().equals("ACTION_UPDATE")) {
                // Concatenating with an empty string always yields a non-null String, so the
                // comparisons below never receive null.
                String fileId = intent.getStringExtra("id") + "";
                String bookId = intent.getStringExtra("bookId") + "";
                int type = intent.getIntExtra("type", -1);

                // Only type 14 progress is mapped back to its column, through bookId. The column
                // moves to status 1 once, and later updates for it are skipped by the status
                // check.
                if (!MyUtil.isEmptyValue(fileId) && type == 14) {
                    for (int i = 0; i < models.size(); i++) {
                        FileInfo fileInfo = models.get(i).getFileInfo();
                        if (fileInfo == null) {
                            continue;
                        }
                        if (fileInfo.getStatus() == 1) {
                            continue;
                        }
                        if (TextUtils.equals(bookId, fileInfo.getFileId())) {
                            fileInfo.setStatus(1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * 点击缓存按钮后的处理
     *
     * @param model 订单数据
     */
    private void cacheColumn(final HasBuyModel model) {
        // When accountLost is true the account-lost dialog is shown and
        // caching stops; onColumnClick uses the same pattern.
        if (AppConstants.accountLost) {
            MyUtil.showAccountLostDialog(getActivity());
            return;
        }
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            return;
        }
        // When MyUtil.requestPermissions returns true, caching stops here; 423 is the request code
        // handed to it.
        if (MyUtil.requestPermissions(getActivity(), 423)) {
            return;
        }
        // The detail request runs only when checkLoginState passes true to onSuccess(boolean);
        // with false nothing further happens.
        HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(boolean lost) {
                super.onSuccess(lost);
                if (!lost) {
                    return;
                }
                //获取专栏详情
                loadColumnDetail(model.getId(), new HttpCallback() {

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        MyUtil.showToastOnMain(getActivity(), "请求失败");
                    }

                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        showDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    // The reply, whether it came from the stored JSON or from the server, is
                    // parsed as Result<Material>. On success the raw JSON is saved so that
                    // loadColumnDetail can serve it next time without a request. Saving tries an
                    // insert first and updates the existing row when the insert returns false.
                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        if (MyUtil.isEmptyValue(json)) {
                            MyUtil.showToastOnMain(getActivity(), "请求失败");
                            return;
                        }
                        Result<Material> result = Result.fromJson(json, Material.class);
                        if (result == null) {
                            return;
                        }
                        Material material = result.getData();
                        if (result.isSuccess() && material != null) {
                            //插入专栏详情json到本地数据库
                            if (!LocalDbHelper.insertColumn(DbManager.getInstance().getWritableDatabase(), material, material.getId(), json)) {
                                //有数据，更新下
                                LocalDbHelper.updateColumnJson(DbManager.getInstance().getWritableDatabase(), material.getId(), 3, json);
                            }
                            cacheMaterial(material, model);
                        } else {
                            // State 403 opens the account-lost dialog, and any other failure shows
                            // the server's message; both use the application instance rather than
                            // the activity.
                            if (result.getState() == 403) {
                                MyUtil.showAccountLostDialog(AiFaApplication.getInstance());
                            } else {
                                MyUtil.showToastOnMain(AiFaApplication.getInstance(), result.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取专栏详细数据
     *
     * @param columnId 专栏id
     * @param callback 返回监听
     */
    private void loadColumnDetail(String columnId, final HttpCallback callback) {
        // A stored column JSON takes priority. When one exists, callback.onSuccess runs at once on
        // the calling thread and onPreStart and onFinish are never called, so the caller's
        // progress dialog does not appear.
        String json = LocalDbHelper.getColumnJson(DbManager.getInstance().getWritableDatabase(), columnId);

        if (MyUtil.isNotEmpty(json)) {
            KJLoger.log(logTag, "使用本地json:$json");
            if (callback != null) {
                callback.onSuccess(json);
            }
            return;
        }
        // Without a stored copy, the detail is fetched using the column id and the current user
        // id. Each phase of the HTTP callback is forwarded to the caller when a caller was given.
        BaseHttp http = new BaseHttp();
        http.addParam("id", columnId);
        http.addParam("userId", AppConstants.currentUserId);
        http.requestWithDefaultParams(ApiUrls.COLUMN_DETAIL_URL, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(logTag, " 专栏详情请求失败：errNo = $errorNo strMsg = $strMsg");
                if (callback != null) {
                    callback.onFailure(errorNo, strMsg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) {
                    callback.onPreStart();
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                KJLoger.log(logTag, " 专栏详情请求成功 数据为：" + json);
                if (callback != null) {
                    callback.onSuccess(json);
                }
            }
        });
    }

    /**
     * isCache is passed straight to requestData on the online path and has no effect offline.
     * Online, refreshMode is reset to 1, so updateList replaces the list instead of appending to
     * it.
     */
    private void loadColumns(boolean... isCache) {
        // When the loggedIn flag is false, nothing is loaded and only the empty view is shown.
        if (!AppConstants.loggedIn) {
            progressDialog.setEmptyVisible(true);
            return;
        }
        if (MyUtil.isNetworkConnected(getActivity())) {
            refreshMode = 1;
            requestData(isCache);
        } else {
            // Offline, the cached type 3 models and local flag 3 are read on a worker thread and
            // applied on the UI thread. Cached rows are shown if there are any, and the method
            // stops there only when the flag is set; otherwise loadPage still sends a request.
            // Example: two cached columns with the flag cleared by onRequestFailed puts both rows
            // on screen and then requests.
            threadRun(new Runnable() {
                @Override
                public void run() {
                    final List<HasBuyModel> hasBuyDate = LocalDbHelper.listHasBuyModels(DbManager.getInstance().getReadableDatabase(), 3);
                    final boolean hasGetLocalColumn = LocalDbHelper.isLocalFlagSet(getActivity(), 3);
                    uiRun(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtil.isNotEmpty(hasBuyDate)) {
                                updateList(hasBuyDate);
                                if (hasGetLocalColumn) {
                                    return;
                                }
                            }
                            loadPage();
                        }
                    });

                }
            });
        }
    }

    /**
     * 访问网络的方式获取专栏数据
     */
    private void loadPage() {
        // refreshMode is not touched here, so updateList replaces or appends according to whatever
        // value it currently holds.
        requestData();
    }

    @Override
    public void onModelDeleted(HasBuyModel model) {
        // Only type 3 models belong to this list, and any other model is ignored. Removal relies
        // on the model's equals, and the empty tip appears once the last column is removed.
        if (model == null || model.getType() != 3) {
            return;
        }
        if (models.contains(model)) {
            models.remove(model);
            adapter.setModels(models);
        }
        progressDialog.showEmptyWithTips(models.size() == 0, "快去挑选你喜欢的专题吧");
    }

    /**
     * Inflated without attaching; the container only supplies layout parameters.
     */
    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_has_buy_article, container, false);
    }

    /**
     * Turns the column detail into a download. With no catalog or no playable audio entry, the
     * column is marked done at once (status 2) and nothing is downloaded. Otherwise the record
     * gets status 3 when isOtherDownloading finds another column in progress, or 1 when it does
     * not, and the record is inserted or updated. The parent HasBuyHomeFgt is then told to show
     * its download icon, and the chapters collected here go to cacheColumnAsync.
     */
    private void cacheMaterial(Material material, HasBuyModel model) {
        List<Catolog> catalogs = material.getColumnsCatalog();
        if (MyUtil.isNotEmpty(catalogs)) {
            // chapterFiles is shared fragment state: it is replaced with a fresh list for each
            // column being cached, so a list already handed to a column is left untouched.
            chapterFiles = new ArrayList<>();
            collectAudioFiles(catalogs, model);
        }
        // When the model has no FileInfo yet, one is derived from the model; if that also fails,
        // nothing is recorded.
        FileInfo fileInfo = model.getFileInfo();
        if (fileInfo == null) {
            fileInfo = LocalDbHelper.hasBuyToFileInfo(model);
        }
        if (fileInfo == null) {
            return;
        }
        if (MyUtil.isEmptyValue(catalogs) || MyUtil.isEmptyValue(chapterFiles)) {
            MyUtil.showToastOnMain(getActivity(), "缓存成功");
            fileInfo.setStatus(2);
            //插入下载记录
            if (!LocalDbHelper.insertDownloading(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId, fileInfo)) {
                LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // Example: downloadingFiles holds a type 14 entry whose bookId belongs to another column,
        // so isOtherDownloading returns true and this column starts at status 3.
        fileInfo.setStatus(isOtherDownloading(fileInfo.getBookId()) ? 3 : 1);
        //插入下载记录
        if (!LocalDbHelper.insertDownloading(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId, fileInfo)) {
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
        }
        Fragment fgt = getParentFragment();
        if (fgt != null && fgt instanceof HasBuyHomeFgt) {
            HasBuyHomeFgt homeFgt = (HasBuyHomeFgt) fgt;
            homeFgt.updateDownloadIcon(true);
        }
        adapter.notifyDataSetChanged();
        //下载已购列表需要暂停的数据
        downloadingFiles.add(fileInfo);
        //下载数据
        cacheColumnAsync(model);
    }

    /**
     * Walks the catalog tree depth first and appends to chapterFiles. A catalog's children are
     * visited only when the catalog has no audio list of its own, so audio at a parent level stops
     * the descent. Entries whose URL MyUtil.isMediaFile rejects are dropped. Example: a catalog
     * without audio that has two child catalogs of three audio entries each adds six files.
     */
    private void collectAudioFiles(List<Catolog> catalogs, HasBuyModel model) {
        if (MyUtil.isEmptyValue(catalogs)) {
            return;
        }
        for (Catolog catalog : catalogs) {
            List<AudioEntity> audios = catalog.getAudio();
            if (MyUtil.isNotEmpty(audios)) {
                for (AudioEntity data : audios) {
                    if (MyUtil.isMediaFile(data.getUrl())) {
                        chapterFiles.add(createAudioFileInfo(data, model));
                    }
                }
            } else {
                List<Catolog> children = catalog.getChild();
                if (MyUtil.isNotEmpty(children)) {
                    collectAudioFiles(children, model);
                }
            }
        }
    }

    /**
     * Builds the download record for one audio entry. The audio id becomes the file id as a
     * string, the size is cast to int, and the column's name, id and cover image are copied in so
     * bookId links the record to its column. Each record starts at status 3, and its text fields
     * are set to empty strings instead of null. A null entity gives null.
     */
    private FileInfo createAudioFileInfo(AudioEntity entity, HasBuyModel model) {
        if (entity == null) return null;
        FileInfo fileInfo = new FileInfo(entity.getTitle(),
                String.valueOf(entity.getId()),
                entity.getUrl(),
                (int) entity.getSize(),
                0,
                false);
        fileInfo.setType(14);
        fileInfo.setBookName(model.getName());
        fileInfo.setBookId(model.getId());
        fileInfo.setStatus(3);
        fileInfo.setImage(model.getFaceImageUrl());
        fileInfo.setTextFileUrl("");
        fileInfo.setAuthor("");
        fileInfo.setReader("");
        fileInfo.setSource("");
        fileInfo.setWengao("");
        return fileInfo;
    }

    /**
     * The compound assignment casts each running total back to int, whatever type getSize returns.
     */
    private int sumAudioSize(List<AudioEntity> audios) {
        int size = 0;
        for (AudioEntity entity : audios) size += entity.getSize();
        return size;
    }

    /**
     * The list reference is read before the worker starts, so the thread uses the chapters of this
     * column even if another cacheMaterial call replaces chapterFiles in the meantime. The dialog
     * opened here is closed by cacheColumnFiles.
     */
    private void cacheColumnAsync(final HasBuyModel model) {
        showDialog("加入缓存中..");
        final List<FileInfo> files = chapterFiles;
        threadRun(() -> cacheColumnFiles(model, files));
    }

    /**
     * Runs on a worker thread. It writes every chapter record to the database, closes the dialog
     * on the UI thread, and attaches the chapters to the column's FileInfo when it has none. If
     * DownloadService is not running yet, queueing and the ACTION_START_WITH_LIST broadcast wait
     * for the listener's onSuccess; otherwise both happen at once. The two log lines report
     * milliseconds elapsed since startTime.
     */
    private void cacheColumnFiles(final HasBuyModel model, final List<FileInfo> files) {
        long startTime = System.currentTimeMillis();
        LocalDbHelper.syncFileInfos(DbManager.getInstance().getWritableDatabase(), files);
        KJLoger.log(logTag, "加入完成：耗时：" + (System.currentTimeMillis() - startTime));

        uiRun(() -> hideDialog());

        final FileInfo fileInfo = model.getFileInfo();
        if (MyUtil.isEmptyValue(fileInfo.getChild())) {
            fileInfo.setChild(files);
        }

        if (!MyUtil.isServiceRunning(getActivity(), DownloadService.class.getName())) {
            Intent intent = new Intent(getActivity(), DownloadService.class);

            // The listener is registered before startService, so it is already in place when the
            // service starts.
            DownloadService.addListener(new HttpCallback() {
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    DownloadService.enqueueAllFiles(fileInfo);

                    Intent intent = new Intent("ACTION_START_WITH_LIST");
                    intent.putExtra("fileInfo", fileInfo);
                    sendBroadCast(intent);
                }
            });
            getActivity().startService(intent);
        } else {
            DownloadService.enqueueAllFiles(fileInfo);
            Intent intent = new Intent("ACTION_START_WITH_LIST");
            intent.putExtra("fileInfo", fileInfo);
            sendBroadCast(intent);
        }
        KJLoger.log(logTag, "开启下载完成：耗时：" + (System.currentTimeMillis() - startTime));

    }

    /**
     * Lets the UI-thread lambda in cacheColumnFiles close the dialog with a single call.
     */
    private void hideDialog() {
        dismissDialog();
    }

    private void initRefresh() {
        if (refreshLayout == null) {
            refreshLayout = (SmartRefreshLayout) fragmentRootView.findViewById(R.id.refreshLayout);
        }
        // The first call to setEnableLoadMore(true)
        // turns on pull-up loading, and updateList switches it on and off later.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            /**
             * 该模式下可以作为 加载更多
             *
             * @param refreshLayout 下拉刷新对象
             */
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Offline, the gesture only ends the refresh animation and no page is requested.
                if (!MyUtil.isNetworkConnected(getActivity())) {
                    finishRefresh(FgtHasBuyColumn.this.refreshLayout);
                    return;
                }
                // refreshMode works as the page number: each pull-up moves to the next page, and
                // updateList appends the result. Example: after page 1, one pull-up makes it 2.
                refreshMode++;
                requestData(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (!MyUtil.isNetworkConnected(getActivity())) {
                    finishRefresh(FgtHasBuyColumn.this.refreshLayout);
                    return;
                }
                // A pull-down starts over at page 1, so updateList clears models before adding the
                // result.
                refreshMode = 1;
                requestData(true);
            }
        });
    }

    /**
     * Opens the detail screen, flagged as coming from the purchased page, only for a non-null
     * model and only while isNotRunning() returns false.
     */
    private void openColumnDetail(HasBuyModel model) {
        if (model != null && !isNotRunning()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActColumDetail.class);
            intent.putExtra("id", model.getId());
            intent.putExtra("isFromPurchasedPage", true);
            startActivity(intent);
        }
    }

    /**
     * The receiver gets only the actions added here, so any action handled in onReceive must also
     * be listed.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_UPDATE_COLUMN");
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        registerBroadCast(downloadReceiver, filter);
    }

    /**
     * A failed request shows the empty state and sets isScanning, so the next onDataRefreshed (on
     * resume) reloads. It also clears local flag 3, so the offline path in loadColumns goes on to
     * a network request.
     */
    @Override
    public void onRequestFailed(int errorCode, String errorMsg) {
        progressDialog.showEmptyWithTips(true, getTypeName());
        AppConstants.isScanning = true;
        LocalDbHelper.setLocalState(getActivity(), 3, false);
    }

    /**
     * The new page's download records are checked on a worker thread, and the page is merged into
     * models on this thread.
     */
    @Override
    public void onDataLoaded(List<HasBuyModel> list) {
        checkFilesAsync(list);
        updateList(list);
    }

    /**
     * Reloads only when canLoad allows it; triggerRefresh also comes through here.
     */
    @Override
    public void onRefreshData() {
        if (canLoad()) {
            loadColumns();
        }
    }

    /**
     * Acts at most once for each time AppConstants.isScanning is set, because the flag is cleared
     * first. When logged out, the list and adapter are emptied and the empty view is shown; when
     * logged in, loadColumns runs with isCache true.
     */
    @Override
    public void onDataRefreshed() {
        super.onDataRefreshed();
        if (!AppConstants.isScanning) {
            return;
        }
        AppConstants.isScanning = false;
        if (!AppConstants.loggedIn) {
            if (adapter != null) {
                models.clear();
                adapter.setModels(models);
            }
            if (progressDialog != null) {
                progressDialog.setEmptyVisible(true);
            }
        } else {
            loadColumns(true);
        }
    }

    /**
     * The adapter, empty tips and refresh listener are set up before the receiver is registered
     * and before the first load starts. This way broadcasts and updateList find listView,
     * refreshLayout and the adapter ready. ready is set to true here.
     */
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        listView.setPadding(MyUtil.widthScaleToPx(getActivity(), 30), 0, MyUtil.widthScaleToPx(getActivity(), 30), 0);
        listView.setAdapter(adapter);
        listView.setFooterDividersEnabled(false);
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setEmptyTips(getTypeName());
        initRefresh();
        ready = true;
        registerDownloadReceiver();
        loadColumns();
    }

    /**
     * Adapter over the column list, where getItemId is simply the position. Every update goes
     * through setModels, which stores what removeDuplicates returns for the given list and then
     * redraws.
     */
    private class HasBuyAdapter extends BaseAdapter {
        private List<HasBuyModel> models = new ArrayList<>();

        public HasBuyAdapter(List<HasBuyModel> models) {
            this.models = removeDuplicates(models);
        }

        public synchronized void setModels(List<HasBuyModel> models) {
            this.models = removeDuplicates(models);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int i) {
            return models.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A row is inflated once and reused through the ViewHolder tag; paddings and the avatar
         * height are applied only when the row is inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.fgt_has_buy_specil_column, null);
                viewHolder.setAuthorName((TextView) view.findViewById(R.id.author_name_tvId));
                viewHolder.setResCount((TextView) view.findViewById(R.id.res_count_id));
                viewHolder.setBrief((TextView) view.findViewById(R.id.brief_id));
                viewHolder.setAvatar((RoundImageView) view.findViewById(R.id.author_photoIvId));
                viewHolder.setDownloadIcon((ImageView) view.findViewById(R.id.download_icon));
                viewHolder.setDownloadState((TextView) view.findViewById(R.id.download_state));
                viewHolder.setAddToCachePanel(view.findViewById(R.id.add_to_cache_parent));
                view.setPadding(0, MyUtil.heightScaleToPx(getActivity(), 24f), 0, MyUtil.heightScaleToPx(getActivity(), 24f));
                MyUtil.setViewHeightByRatio(getActivity(), viewHolder.getAvatar(), 168, 0);
                View right = view.findViewById(R.id.right_layId);
                right.setPadding(MyUtil.widthScaleToPx(getActivity(), 40), 0, 0, 0);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A null entry leaves the recycled view unchanged.
            final HasBuyModel model = models.get(i);
            if (model == null) {
                return view;
            }
            // The add-to-cache panel is visible only when model.cannotAccess() returns true.
            MyUtil.setVisibilityIfChanged(viewHolder.getAddToCachePanel(), model.cannotAccess() ? View.VISIBLE : View.GONE);
            MyUtil.setTextSafe(viewHolder.getResCount(), "共" + model.getResCount() + "篇课件");
            MyUtil.setTextSafe(viewHolder.getBrief(), model.getAbstractInfo());

            com.bumptech.glide.Glide.with(getActivity()).load(model.getFaceImageUrl()).apply(MyUtil.getImageOptions(3, new ImageView.ScaleType[0])).into(viewHolder.getAvatar());

            if (model.getName() != null) {
                setHighlightedText(viewHolder.getAuthorName(), model.getName());
            }
            // A missing FileInfo is built from the model and stored on it, so later binds and the
            // receiver can find it. The cache status is read from the database on every bind,
            // using the FileInfo's id and type, or the model id with type 3 when no FileInfo could
            // be built.
            FileInfo fileInfo = model.getFileInfo();

            if (fileInfo == null) {
                model.setFileInfo(LocalDbHelper.hasBuyToFileInfo(model));
            }
            fileInfo = model.getFileInfo();
            //设置当前转改
            int status = LocalDbHelper.getDownloadStatus(DbManager.getInstance().getReadableDatabase(), (fileInfo != null ? fileInfo.getFileId() : model.getId()), (fileInfo != null ? fileInfo.getType() : 3));
            updateCacheStatus(viewHolder.getDownloadState(), viewHolder.getDownloadIcon(), status);

            viewHolder.getAddToCachePanel().setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // status holds the value read when the row was bound, and only 0 starts
                    // caching. Before caching, downloadingFiles is refilled from
                    // DownloadConstants.downloadingFiles so that isOtherDownloading sees the
                    // current downloads.
                    if (status == 0) {
                        //重置当前正在下载任务
                        downloadingFiles.clear();
                        downloadingFiles.addAll(DownloadConstants.downloadingFiles);
                        cacheColumn(model);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onColumnClick(model);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Returning true consumes the long press, so the row's click listener does not fire as
            // well.
            view.setOnLongClickListener(v -> {
                showRemovePopup(model);
                return true;
            });
            return view;
        }

        /**
         * Keeps the row's views so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView authorName;
            TextView resCount;
            TextView brief;
            RoundImageView avatar;
            ImageView downloadIcon;
            TextView downloadState;
            View addToCachePanel;

            public View getAddToCachePanel() {
                return addToCachePanel;
            }

            public void setAddToCachePanel(View addToCachePanel) {
                this.addToCachePanel = addToCachePanel;
            }

            public TextView getAuthorName() {
                return authorName;
            }

            public void setAuthorName(TextView authorName) {
                this.authorName = authorName;
            }

            public TextView getResCount() {
                return resCount;
            }

            public void setResCount(TextView resCount) {
                this.resCount = resCount;
            }

            public TextView getBrief() {
                return brief;
            }

            public void setBrief(TextView brief) {
                this.brief = brief;
            }

            public RoundImageView getAvatar() {
                return avatar;
            }

            public void setAvatar(RoundImageView avatar) {
                this.avatar = avatar;
            }

            public ImageView getDownloadIcon() {
                return downloadIcon;
            }

            public void setDownloadIcon(ImageView downloadIcon) {
                this.downloadIcon = downloadIcon;
            }

            public TextView getDownloadState() {
                return downloadState;
            }

            public void setDownloadState(TextView downloadState) {
                this.downloadState = downloadState;
            }
        }
    }

    /**
     * Online, the detail opens only when checkLoginState passes true to onSuccess(boolean);
     * offline, it opens without that check.
     */
    private void onColumnClick(final HasBuyModel model) {
        if (AppConstants.accountLost) {
            MyUtil.showAccountLostDialog(getActivity());
            return;
        }
        if (MyUtil.isNetworkConnected(getActivity())) {
            HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
                @Override
                public void onSuccess(boolean lost) {
                    super.onSuccess(lost);
                    if (lost) {
                        openColumnDetail(model);
                    }
                }
            });
        } else {
            openColumnDetail(model);
        }
    }

    /**
     * Merges one page into models: refreshMode 1 replaces the list, and higher values append. An
     * empty page turns load-more off and, past page 1, marks the end and shows the last-page
     * toast. Fewer than five rows in total also turn load-more off. Example: page 1 brings 3
     * columns, models holds 3, which is under 5, so pull-up is disabled.
     */
    private synchronized void updateList(List<HasBuyModel> list) {
        finishRefresh(refreshLayout);
        KJLoger.log(logTag, "添加数据：pageNo=" + refreshMode + " list.size = " + list.size());
        if (refreshMode == 1) {
            models.clear();
        }
        if (MyUtil.isNotEmpty(list)) {
            models.addAll(list);
            refreshLayout.setEnableLoadMore(true);
            hasNoMore = false;
        } else {
            refreshLayout.setEnableLoadMore(false);
            if (refreshMode > 1) {
                hasNoMore = true;
                MyUtil.showToast(getActivity(), R.string.last_page);
            }
        }
        if (adapter == null) {
            adapter = new HasBuyAdapter(models);
            listView.setAdapter(adapter);
        } else {
            adapter.setModels(models);
        }

        if (models.size() < 5) {
            hasNoMore = true;
            refreshLayout.setEnableLoadMore(false);//设置 是否启用上拉加载功能
            listView.setFooterDividersEnabled(false);
        }
        if (MyUtil.isEmptyValue(models)) {
            refreshLayout.setEnableLoadMore(false);
        }
        // A first-page load also leaves selection mode and scrolls back to the top.
        if (refreshMode == 1) {
            selectionMode = false;
            listView.smoothScrollToPosition(0);
        }
        updateEmptyState(models);
    }

    /**
     * 校验下载记录表和本地数据双重逻辑，不一致就恢复重置
     *
     * @param list 列表
     */
    @Override
    public synchronized void checkFilesAsync(final List<HasBuyModel> list) {
        // A null or empty list schedules no check.
        if (MyUtil.isEmptyValue(list)) {
            return;
        }
        threadRun(() -> resetInconsistentFiles(list));
    }

    /**
     * Runs on a worker thread. For each type 3 column the database counts as downloaded, every
     * type 14 course record whose local file is gone has its progress reset to zero. If any were
     * reset, the column record is reset too and the list reloads on the UI thread. Example: a
     * downloaded column of four chapters with one file deleted gets that chapter and the column
     * reset.
     */
    private void resetInconsistentFiles(List<HasBuyModel> list) {
        boolean needRefresh = false;
        for (HasBuyModel model : list) {
            FileInfo info = model.getFileInfo();
            // Only whole-column records (type 3) are checked; models without a download record
            // yet are skipped.
            if (info == null || info.getType() != 3) {
                continue;
            }
            boolean needReset = false;
            if (LocalDbHelper.isDownloadedById(DbManager.getInstance().getReadableDatabase(), info.getFileId(), info.getType())) {
                List<FileInfo> files = LocalDbHelper.getCourseDownloads(DbManager.getInstance().getReadableDatabase(), model.getId(), 14);
                if (MyUtil.isEmptyValue(files)) {
                    // A downloaded column with no course records is left as it is.
                    continue;
                }
                for (FileInfo courseInfo : files) {
                    if (!LocalDbHelper.isLocalFileExists(courseInfo.getType(), courseInfo.getFileId())) {
                        KJLoger.log(logTag, "有状态不一致的课程文件，重置状态type=" + courseInfo.getType());
                        LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(), courseInfo.getFileId(), courseInfo.getType(), 0, 0);
                        needReset = true;
                    }
                }
            }

            if (needReset) {
                LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(), info.getFileId(), info.getType(), 0, 0);
                needRefresh = true;
            }
        }

        if (needRefresh) {
            uiRun(() -> triggerRefresh());
        }
    }

    private void triggerRefresh() {
        onRefreshData();
    }

    /**
     * Saves the record and its URL, then inserts the download row, or updates its status when the
     * insert returns false. A fresh insert has its progress set to 0 with the record's own status.
     * DownloadService is then started for this single file with ACTION_START.
     */
    private void downloadFile(FileInfo info, HasBuyModel model) {
        KJLoger.log(logTag, "文件未下载，进行下载");

        //插入缓存数据
        LocalDbHelper.saveFileInfo(info, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId);
        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), info.getFileId(), info.getType(), info.getUrl());
        //插入下载数据
        if (!LocalDbHelper.insertDownloading(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId, info)) {
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), info);
        } else {
            LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(), info.getFileId(), info.getType(), 0, info.getStatus());
        }
        startDownloadService(info);
    }

    private void startDownloadService(FileInfo fileInfo) {
        Intent downlaodServiceIntent = new Intent(getActivity(),
                DownloadService.class);
        downlaodServiceIntent.putExtra("fileInfo", fileInfo);
        downlaodServiceIntent.setAction("ACTION_START");
        getActivity().startService(downlaodServiceIntent);
    }

    /**
     * Returns true as soon as downloadingFiles holds a type 14 or type 3 entry whose bookId
     * differs from the given one. Entries of other types, and entries of the same column, are
     * skipped. Example: entries with bookIds A and A, asked about A, give false; one entry with B
     * gives true.
     */
    private synchronized boolean isOtherDownloading(String bookId) {
        if (MyUtil.isEmptyValue(downloadingFiles)) {
            KJLoger.log(logTag, "downloadingList为空");
            return false;
        }
        for (FileInfo fileInfo : downloadingFiles) {
            if (fileInfo.getType() != 14
                    && fileInfo.getType() != 3) {
                continue;
            }
            if (TextUtils.equals(bookId, fileInfo.getBookId())) {
                continue;
            }
            return true;
        }
        return false;
    }

    //校验是否下载完毕
    private boolean checkDownloaded(String id, FileInfo fileInfo) {
        // A column counts as finished in one of two ways: its type 3 record is already marked
        // downloaded, or every type 14 course record under it has status 2. Only the second way
        // writes the new status back to the database; the first changes the FileInfo in memory
        // only. An id with no course records counts as unfinished.
        boolean finished = LocalDbHelper.isDownloadedById(DbManager.getInstance().getReadableDatabase(), id, 3);
        KJLoger.log(logTag, "第一次判断:$downloaded");
        if (finished) {
            //设置文件状态为下载完成
            fileInfo.setStatus(2);
            fileInfo.setIsComplete(true);
            return true;
        } else {
            List<FileInfo> fileInfos = LocalDbHelper.getCourseDownloads(DbManager.getInstance().getReadableDatabase(), id, 14);
            if (MyUtil.isEmptyValue(fileInfos)) {
                return false;
            }

            finished = true;
            for (FileInfo info : fileInfos) {
                if (info.getStatus() != 2) {
                    finished = false;
                    break;
                }
            }
            KJLoger.log(logTag, "第二次判断:$downloaded");
            if (finished) {
                //设置文件状态为下载完成
                fileInfo.setStatus(2);
                LocalDbHelper.setFileStatus(DbManager.getInstance().getReadableDatabase(), fileInfo);
                fileInfo.setIsComplete(true);
                return true;
            }
        }
        return false;
    }
}
