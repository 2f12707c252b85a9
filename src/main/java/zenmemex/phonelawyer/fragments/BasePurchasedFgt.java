/*
 * Drives the purchased and history list screens: keeps filter, keyword and paging state and turns
 * it into server searches whose results go to subclass hooks. requestData is the entry point; it
 * returns until ready is true, may show the loading view and re-splits keywords for highlighting.
 * It then calls runAfterLogin, which checks network and login before requestPurchasedData records
 * the sent parameters and calls onDataLoaded or onRequestFailed. Deletion flows from
 * showRemovePopup through bindPopupClicks to deleteBuyModel, dimming and restoring the window via
 * savedAlpha. checkFilesAsync compares download records with files on disk off the UI thread and
 * calls onPrepareRefresh when it reset any.
 */
package zenmemex.phonelawyer.fragments;

import app.data.DbManager;
import app.data.LocalDbHelper;

import app.config.AppConstants;

import app.home.BaseFragment2;
import app.home.HasBuyHomeFgt;

import app.util2.ImageLoader;
import app.util2.KeywordHighlighter;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import callback.HttpCallback;

import java.util.AbstractCollection;
import java.util.LinkedHashSet;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 基础已购及历史Fragment
 */
public abstract class BasePurchasedFgt extends BaseFragment2 {

    public String logTag = "--BasePurchasedFgt--";
    /**
     * pop消失相关
     */
    public float savedAlpha;
    /**
     * Inflated once by showRemovePopup and reused, together with popupWindow, for every later
     * deletion prompt.
     */
    public View popupView;
    public PopupWindow popupWindow;
    /**
     * 待删除的项目
     */
    public HasBuyModel buyModel;
    /**
     * 刷新模式，1 为从头加载
     */
    public int refreshMode = 1;
    /**
     * 上一次的关键词
     */
    public String previousKeywords;
    /**
     * 上一次请求的类型的筛选条件
     */
    public List<TypeItem> lastTypeItems;
    /**
     * 关键词
     */
    public String keywords;
    /**
     * 上一次请求的参数
     */
    public int pageIndex;
    public int pageSize;
    /**
     * Looked up in initWidget and may stay null when the layout lacks that view; showing progress,
     * wiring the reset button and updating the empty state are all skipped in that case.
     */
    public MyProgressDialog progressDialog;
    /**
     * 筛选项
     */
    public List<TypeItem> typeItems;
    /**
     * 是否为筛选模式
     */
    public boolean selectionMode;
    /**
     * 文件类型 -1：全部
     */
    public int filterType = -1;
    /**
     * 筛选后的关键字
     */
    public String[] keywordArray = new String[]{};
    /**
     * 是否有筛选结果
     */
    public boolean filterApplied = false;

    /**
     * newState is ignored; a request starts only when the global flags say a user is logged in and
     * the account is not lost, and requestData is then called with no flags.
     */
    public void refreshOnDisplay(int newState) {
        if (AppConstants.loggedIn) {
            if (!AppConstants.accountLost) {
                requestData();
            }
        }
    }

    /**
     * requestData returns at once while this is false; no method in this class sets it to true.
     */
    public boolean ready = false;
    // 点击屏幕默认显示进度条
    public boolean showProgress = true;

    // 请求已购数据
    public void requestPurchasedData(int historyType, List<TypeItem> typeItems, String keywords, int pageSize,
                                     int pageIndex) {
        // When the login or account check fails, nothing is stored and no callback runs, so the
        // subclass sees neither onDataLoaded nor onRequestFailed.
        if (AppConstants.loggedIn) {
            if (!AppConstants.accountLost) {
                // The parameters are recorded before the call is sent, so previousKeywords holds
                // the keywords of the last attempted request, which requestData compares against
                // to decide whether to re-split keywords.
                this.pageIndex = pageIndex;
                this.lastTypeItems = typeItems;
                this.previousKeywords = keywords;
                this.pageSize = pageSize;
                KJLoger.log(logTag, "每次都获取服务器数据 type = " + historyType);
                HttpUtil.searchBooks(getActivity(), historyType, typeItems, keywords, pageSize, pageIndex, new HttpCallback() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        onRequestFailed(errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess1(List<HasBuyModel> data) {
                        // filterApplied is set from MyUtil.isNotEmpty on the returned list before
                        // onDataLoaded runs, so the subclass can already read the new value there.
                        filterApplied = MyUtil.isNotEmpty(data);
                        onDataLoaded(data);
                    }
                });
            }
        }
    }

    // 确认登录状态后刷新
    public void refreshOnDisplayAfterLogin(int type) {
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                refreshOnDisplay(type);
            }
        });
    }

    // 确认登录状态有效后执行
    public void runAfterLogin(Runnable runnable) {
        // Without network the runnable is dropped silently, and it is also never run when the
        // login check reports false; callers get no failure signal in either case.
        if (MyUtil.isNetworkAvailable(getActivity())) {
            HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
                @Override
                public void onSuccess(boolean success) {
                    super.onSuccess(success);
                    if (success) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * Used both as the type sent with each search and to match the from value of
     * onUpdateReadHistory broadcasts.
     */
    public abstract int getHistoryType();

    // 请求过程发生错误
    public abstract void onRequestFailed(int errorNo, String strMsg);

    // 处理数据，实际显示
    public void onDataLoaded(List<HasBuyModel> datas) {
    }

    /**
     * 显示层面数据刷新完毕，刷新对应的 adapter
     */
    public void onDataRefreshed() {

    }

    /**
     * 获取筛选条件以及关键字
     *
     * @param needRefresh 更新完毕刷新页面
     */
    public void setQueryParams(List<TypeItem> typeItems, String keywords, int refreshMode, int type,
                               boolean... needRefresh) {
        // The list is stored by reference, so resetFilters later clears the caller's own list
        // object; the needRefresh flags are handed unchanged to requestData.
        this.typeItems = typeItems;
        this.keywords = keywords;
        this.refreshMode = refreshMode;
        this.filterType = type;
        requestData(needRefresh);
    }

    /**
     * @param isRefresh 是否为刷新模式
     */
    public synchronized void requestData(boolean... isRefresh) {
        // 首次及之前没有完成，不能刷新及触发
        if (!ready)
            return;
        MyUtil.isFirstTrue(isRefresh);
        boolean showProgerss = MyUtil.isSecondTrue(isRefresh);
        // The loading view is shown only when the dialog view exists and the flag that
        // MyUtil.isSecondTrue derives from isRefresh is true.
        if (progressDialog != null && showProgerss) {
            progressDialog.showLoading();
        }
        // Keywords are re-split only for a from-the-start request (refreshMode 1) whose keywords
        // differ from those last sent; loading further pages keeps the existing keywordArray, so
        // highlighting stays the same across pages.
        if (refreshMode == 1) {
            if (!TextUtils.equals(previousKeywords, keywords))
                splitKeywords();
        }
        // The request itself waits for the asynchronous login check, so synchronized here only
        // serializes this setup, not the network call or its callbacks.
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                requestPurchasedData(getHistoryType(), typeItems, keywords,
                        refreshMode, filterType);
            }
        });
    }

    public abstract void onModelDeleted(HasBuyModel item);

    /**
     * Sets refreshMode back to 1 before requesting, so the request starts from the beginning and
     * may re-split keywords.
     */
    public final void reloadFromFirstPage() {
        refreshMode = 1;
        requestData(true);
    }

    // 去除列表中的重复项
    public synchronized List<HasBuyModel> removeDuplicates(List<HasBuyModel> list) {
        // Works in place and returns the same list: the LinkedHashSet keeps the first occurrence
        // of each equal model in its original order, so [A, B, A, C] becomes [A, B, C], with
        // equality defined by HasBuyModel's equals and hashCode. An empty list is returned
        // unchanged.
        if (MyUtil.isEmptyValue(list))
            return list;
        // /创建新的LinkedHashSet
        AbstractCollection<HasBuyModel> set = new LinkedHashSet<HasBuyModel>(list.size());
        // /将List中的数据添加到LinkedHashSet中
        set.addAll(list);
        // /清空原来表中数据
        list.clear();

        // /将LinkedHashSet中的数据添加回List中（保持有序）
        list.addAll(set);
        return list;
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        progressDialog = parentView.findViewById(R.id.fgt_first_pager_progressDialogId);
        if (progressDialog != null) {
            // The reset button inside the empty-state view clears all filters through
            // resetFilters.
            progressDialog.setRestListener(v -> resetFilters());
        }
    }

    @Override
    public void onLoginOut() {
        super.onLoginOut();
        // Logging out clears filters the same way the reset button does, which also starts a new
        // requestData call.
        resetFilters();
    }

    // 更新已购和收藏的数据的广播
    @Override
    public void onUpdateReadHistory(int from) {
        super.onUpdateReadHistory(from);
        // Only broadcasts for this screen's own history type trigger onDataRefreshed; nothing is
        // fetched from the server here.
        if (getHistoryType() == from) {
            onDataRefreshed();
        }
    }

    /**
     * 重置筛选条件
     */
    public final void resetFilters() {
        // Keywords are left untouched, so a reset keeps the current search text while dropping
        // type filters and the file type.
        if (typeItems != null)
            typeItems.clear();
        filterType = -1;
        filterApplied = false;
        requestData(false);
        // The parent resets its own controls only when it is a HasBuyHomeFgt, and only after the
        // new request has been started.
        Fragment fatherFgt = getParentFragment();
        if (fatherFgt instanceof HasBuyHomeFgt) {
            ((HasBuyHomeFgt) fatherFgt).resetAll();
        }
    }

    public final void setWindowAlpha(float alpha, boolean save) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // save is true only when dimming, so savedAlpha keeps the alpha from before the dim;
        // restores pass false so the dimmed value never overwrites it.
        if (save)
            savedAlpha = lp.alpha;
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 显示删除弹窗
     */
    public void showRemovePopup(HasBuyModel model) {
        KJLoger.log(logTag, "显示pop");
        setBuyModel(model);
        // Built only on first use; -1 and -1 make the popup fill the screen, and the empty
        // BitmapDrawable background together with setOutsideTouchable lets touches outside close
        // it.
        if (popupWindow == null) {
            popupView = getActivity().getLayoutInflater().inflate(R.layout.hasbuy_remove_pop, null);
            popupWindow = new PopupWindow(popupView, -1, -1);
            bindPopupClicks(popupView.findViewById(R.id.cart_dismissId), popupWindow);
            bindPopupClicks(popupView.findViewById(R.id.cart_ensure_payId), popupWindow);
            bindPopupClicks(popupView.findViewById(R.id.reader_share_cancelId), popupWindow);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.popupAnimation);
        }
        // The isShowing check protects the alpha: dimming again while shown would save the already
        // dimmed 0.4 as savedAlpha, and later restores would leave the window dim.
        if (!popupWindow.isShowing()) {
            setWindowAlpha(0.4f, true);
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * One listener serves all three buttons and branches on the clicked view's id; confirm does
     * not close the popup itself, deleteBuyModel closes it only after a successful delete.
     */
    public final void bindPopupClicks(View view, PopupWindow window) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cart_dismissId:
                        KJLoger.log(logTag, " dismiss");
                        window.dismiss();
                        setWindowAlpha(savedAlpha, false);
                        break;
                    case R.id.cart_ensure_payId:
                        KJLoger.log(logTag, " 确定移除");
                        deleteBuyModel(getBuyModel(), window);
                        break;
                    case R.id.reader_share_cancelId:
                        KJLoger.log(logTag, " 取消");
                        setWindowAlpha(savedAlpha, false);
                        window.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 删除已购项目
     */
    public final void deleteBuyModel(HasBuyModel item, PopupWindow pw) {
        // With either the item or the popup null, nothing is sent to the server.
        if (item == null || pw == null)
            return;

        // The server is asked first; local records are touched only when it reports success, and a
        // false result only shows the failure toast.
        HttpUtil.operatePurchasedGoods(getActivity(), item, 430, new HttpCallback() {
            @Override
            public void onSuccess(boolean success) {
                super.onSuccess(success);
                if (success) {
                    // Download records, the local file, the subclass callback, window alpha and
                    // popup are handled only when the local purchased row was actually deleted; if
                    // this returns false, no toast appears and the popup stays open.
                    if (LocalDbHelper.deleteHasBuy(item.getId(), item.getType(),
                            DbManager.getInstance().getWritableDatabase())) {
                        LocalDbHelper.removeDownloadingRecord(DbManager.getInstance().getWritableDatabase(),
                                item.getId(), item.getType());
                        LocalDbHelper.deleteFileByType(item.getType(), item.getId());
                        onModelDeleted(item);
                        setWindowAlpha(savedAlpha, false);
                        if (pw != null)
                            pw.dismiss();
                        MyUtil.showToastOnMain(getActivity(), "删除成功");
                    }
                } else
                    MyUtil.showToastOnMain(getActivity(), "操作失败");
            }
        });
    }

    public abstract String getTypeName();

    /**
     * 刷新页面
     */
    public abstract void onRefreshData();

    /**
     * 根据数据更新空页面状态
     */
    public <T> void updateEmptyState(List<T> dataList) {
        if (progressDialog == null)
            return;
        // An empty list shows the empty view, and isFiltered picks its text and reset button: with
        // active filters it offers a reset, otherwise it only reports that nothing exists.
        progressDialog.setEmptyVisible(MyUtil.isEmptyValue(dataList));
        if (progressDialog.isEmptyVisible()) {
            if (isFiltered()) {
                progressDialog.setEmptyTitle("暂无筛选结果");
                progressDialog.showResetLayout(true);
            } else {
                progressDialog.showResetLayout(false);
                progressDialog.setEmptyTitle("空空如也");
            }
        }
    }

    /**
     * 结束刷新控件的刷新及加载状态
     */
    public void finishRefresh(SmartRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            // Both refresh and load-more are ended, so one call suits either kind of pull.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    public HasBuyModel getBuyModel() {
        return buyModel;
    }

    public void setBuyModel(HasBuyModel buyModel) {
        this.buyModel = buyModel;
    }

    // 字符串中的关键字染色并显示
    public void setHighlightedText(TextView textView, String str) {
        // With an empty keywordArray the text is shown plainly; otherwise KeywordHighlighter
        // colors each keyword with R.color.ff6012.
        if (MyUtil.isNotEmpty(keywordArray)) {
            textView.setText(KeywordHighlighter.highlightKeywords(getActivity(), str, keywordArray, false, R.color.ff6012));
        } else {
            textView.setText(str);
        }
    }

    // 按照空格将搜索词切分成字符串，将字符串数组保存，供染色使用
    public final void splitKeywords() {
        if (MyUtil.isNotEmpty(keywords)) {
            // Splitting is on single spaces, so "contract  law" with two spaces gives "contract",
            // an empty string and "law"; a string of only spaces splits into zero parts, and
            // keywordArray then keeps its previous value.
            String[] strings = keywords.split(" ");
            if (strings.length > 0) {
                keywordArray = new String[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    keywordArray[i] = strings[i];
                }
            }
        } else {
            keywordArray = null;
        }
    }

    public boolean isFiltered() {
        // Keywords do not count as a filter: only a non-empty typeItems list or a file type other
        // than -1 makes the empty view offer a reset.
        return !MyUtil.isEmptyValue(typeItems) || filterType != -1;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * 设置缓存状态
     */
    public void updateCacheStatus(TextView tvCacheStatus, ImageView ivCacheStatus, int cacheStatus) {
        int cacheStatusTextColor;
        String cacheStatusText;
        int iconId;

        // Codes 1 and 3 share the caching look, 4 shows paused, 2 shows cached with its own icon,
        // and any other value, 0 included, falls to the blue add-to-cache prompt.
        switch (cacheStatus) {
            case 4:
                cacheStatusTextColor = R.color.c_848484;
                cacheStatusText = "已暂停";
                iconId = R.mipmap.ic_hasbuy_download_entry;
                break;

            case 1:

            case 3:
                cacheStatusTextColor = R.color.c_848484;
                cacheStatusText = "缓存中";
                iconId = R.mipmap.ic_hasbuy_download_entry;
                break;

            case 2:
                cacheStatusTextColor = R.color.c_848484;
                cacheStatusText = "已缓存";
                iconId = R.mipmap.ic_hasbuy_downloaded;
                break;

            default:
                cacheStatusTextColor = R.color.c_4587d4;
                cacheStatusText = "加入缓存";
                iconId = R.mipmap.ic_add_to_cache;
                break;
        }


        // 使用统一方法加载图标
        ImageLoader.load2(getActivity(), iconId, ivCacheStatus);

        // 设置颜色与文字
        MyUtil.setTextColorRes(getActivity(), tvCacheStatus, cacheStatusTextColor);
        MyUtil.setTextSafe(tvCacheStatus, cacheStatusText);
    }

    /**
     * 异步校验缓存状态，如果缓存状态与数据库状态不符则重置下载状态
     */
    public synchronized void checkFilesAsync(final List<HasBuyModel> models) {
        // Empty input schedules no work; the list is read on the background thread, so it must not
        // be changed until the scan finishes.
        if (MyUtil.isEmptyValue(models))
            return;
        threadRun(new Runnable() {
            @Override
            public void run() {
                boolean needsRefresh = false;
                for (HasBuyModel model : models) {
                    FileInfo fileInfo = model.getFileInfo();

                    // Files of type 3 are never checked.
                    if (fileInfo.getType() == 3) {
                        continue;
                    }

                    // 数据库有已下载记录，但本地没有对应文件时，清除数据库里的下载信息
                    if (LocalDbHelper.isDownloadedById(DbManager.getInstance().getReadableDatabase(), fileInfo.getFileId(), fileInfo.getType())) {
                        // A record marked downloaded whose file is missing on disk gets its
                        // progress reset to 0 and 0 in the database.
                        if (!LocalDbHelper.isLocalFileExists(fileInfo.getType(), fileInfo.getFileId())) {
                            KJLoger.log(logTag, "有状态不一致的文件，重置状态type=" + fileInfo.getType());
                            LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(), fileInfo.getFileId(), fileInfo.getType(), 0, 0);
                            needsRefresh = true;
                        }
                    }
                }

                // onPrepareRefresh runs at most once per scan, on the UI thread, and only if at
                // least one record was reset.
                if (needsRefresh) {
                    uiRun(new Runnable() {
                        @Override
                        public void run() {
                            onPrepareRefresh();
                        }
                    });
                }
            }
        });

    }

    /**
     * 文件状态被重置后回调
     */
    public void onPrepareRefresh() {

    }

}
