/*
 * Shows the signed-in user's browse history as a paged pull-to-refresh list, with deletion of one
 * item or of all items through a shared confirmation dialog. initWidget wires up the list, the
 * adapter and the listeners, then starts the first load. onRefresh, onLoadMore, onResume and
 * onActivityResult all lead into loadHistory, which posts pageNo, a page size of 5 and the user
 * id, then hands the JSON to parseHistory. parseHistory flattens each returned date group into
 * books, stamping every book with its group's date, and switches the progress view between its
 * loading, empty and error states. pageNo and books are shared by all these paths, so the page
 * number and the list contents depend on which path ran last.
 */
package zenmemex.phonelawyer.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.common.ApiUrls
import app.config.AppConstants
import app.util2.CollectionUtils
import adapters.CollectionAdapter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import callback.HttpCallback
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.ScanModel
import zenmemex.phonelawyer.allbean.ScanRecodeResponse
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.xlistview.XListView
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

class ActScanHistory : SecondBaseSwipBackActivity(), XListView.XListViewListener {

    @BindView(id = R.id.act_mine_collection_listviewId)
    private var listView: XListView? = null

    @BindView(id = 2131297034, click = true)
    private var clearButton: TextView? = null

    @BindView(id = R.id.progress_waitId)
    private var progressDialog: MyProgressDialog? = null
    /**
     * Backing list shared with the adapter; it is created in initWidget, appended to on each page,
     * and cleared on a refresh or on an empty first page.
     */
    private var books: MutableList<Book>? = null
    private var adapter: CollectionAdapter? = null
    private var http: BaseHttp? = null
    private var dialog: MyAlertDialog? = null
    /**
     * One-based page index; onLoadMore advances it before requesting, and onFailure steps it back
     * so a failed page is requested again.
     */
    private var pageNo = 1
    private val tag = " --ActScanHistory--"
    private var lastTime: Long? = null

    // 标记是否需要刷新
    var refreshPending = false

    private var initialized: Boolean = false
    /**
     * Handed to the adapter and checked before each pull-to-load toggle in parseHistory; while it
     * is false, paging follows the size of the server's pages.
     */
    private var loadMoreDisabled: Boolean = false

    /**
     * Formats the group's date once per book and copies it onto every book in that group; a null
     * model or a null browseList is skipped.
     */
    private fun applyHeadTimes(model: ScanModel?) {
        if (CollectionUtils.isNotNull(model) && model != null) {
            model.browseList?.let { browseList ->
                for (book in browseList) {
                    book.headTime = MyUtil.formatDateTimeFull(model.date)
                }
            }
        }
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_mine_collection_list)
    }

    override fun initWidget() {
        super.initWidget()
        changeText("最近浏览")
        progressDialog?.setEmptyTitle("暂无浏览记录")
        progressDialog?.setEmptyTips("")
        progressDialog?.visibility = View.VISIBLE

        MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.type_layId),View.GONE)
        MyUtil.setVisibilityIfChanged(clearButton,View.VISIBLE)
        MyUtil.setTextSafe(clearButton,"清空")
        books = ArrayList()
        // The adapter receives this same books list, so later changes to it, followed by
        // notifyDataSetChanged or setBooks, redraw the rows.
        adapter = CollectionAdapter(this, this.books, this.loadMoreDisabled,true)
        listView?.adapter = adapter
        listView?.setXListViewListener(this)
        // Load-more starts off and is only switched on by parseHistory once a non-empty page
        // arrives.
        listView?.setPullLoadEnable(false)
        listView?.setPullRefreshEnable(true)
        adapter?.setItemLongClickListener { obj, i -> showDeleteDialog(obj, i) }
        // Even with refresh false, this first load shows the loading state, because loadHistory
        // shows it whenever pageNo is 1.
        loadHistory(false)
        // Whenever the adapter reports a finished action, this flag is set so that onResume
        // reloads page 1.
        adapter?.setActionDoneListener { KJLoger.log(tag, "刷新");refreshPending = true }
    }

    /**
     * One lazily created dialog serves both clear and delete, so each call registers its click
     * listener again, replacing the previous one.
     */
    private fun showClearDialog() {
        if (CollectionUtils.isNull(dialog)) {
            dialog = MyAlertDialog(this, R.style.my_dialog)
        }
        dialog?.let { d -> d.showTextDialog("清空浏览记录", "web端历史记录将一并清空，确认要清空全部记录吗？", false, true) }
        dialog?.setClickListener(
                { buttonIndex ->
                    when (buttonIndex) {
                        0 -> {
                            dialog?.dismiss()
                        }
                        1 -> {
                            // Called with no browse id and the flag set, matching the clear-all
                            // prompt; on success the list is reloaded from page 1 rather than
                            // cleared locally.
                            HttpUtil.deleteScanHistory(this, null, true, object : HttpCallback() {
                                override fun onSuccess(success: Boolean) {
                                    super.onSuccess(success)
                                    if (success) loadHistory(true)
                                }
                            })
                        }
                    }
                })
    }

    private fun showDeleteDialog(book: Book?, i: Int) {
        if (CollectionUtils.isNull(book)) return
        if (CollectionUtils.isNull(dialog)) {
            dialog = MyAlertDialog(this@ActScanHistory, R.style.my_dialog)
        }
        dialog?.let { d -> d.showTextDialog("删除浏览记录", "web端历史记录将一并删除，确认要删除当前记录吗？", false, true) }
        dialog?.setClickListener { buttonIndex ->
            when (buttonIndex) {
                0 -> dialog?.dismiss()
                1 -> {
                    // Sends only this row's browseId; on success the book is removed from the
                    // local list by equality, so pageNo and the other rows stay as they are.
                    HttpUtil.deleteScanHistory(this, book?.browseId, false, object : HttpCallback() {
                        override fun onSuccess(success: Boolean) {
                            super.onSuccess(success)
                            if (success) {
                                dialog?.dismiss()
                                books?.remove(book)
                                adapter?.run {
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun widgetClick(view: View?) {
        super.widgetClick(view)
        // The clear button is bound with click = true under this same id, so its taps arrive here.
        if (view!!.id == 2131297034) {
            showClearDialog()
        }
    }



    /**
     * Resets to the first page before reloading; loadHistory would also reset it, because
     * isRefresh is true.
     */
    override fun onRefresh() {
        pageNo = 1
        loadHistory(true)
    }

    override fun onLoadMore() {
        // An offline load-more leaves pageNo unchanged and only stops the pull indicators.
        if (MyUtil.isNetworkConnected(this)) {
            pageNo++
            loadHistory(false)
        } else {
            MyUtil.showToast(this, R.string.no_intnet_tips)
            listView?.run { stopRefresh() }
            listView?.run { stopLoadMore() }
        }
    }

    private fun loadHistory(isRefresh: Boolean) {
        // Example: pageNo 3 with isRefresh true resets pageNo to 1 and shows the loading state;
        // pageNo 3 with isRefresh false keeps the current rows visible with no loading state.
        if (pageNo == 1 || isRefresh) {
            if (isRefresh && pageNo != 1) {
                pageNo = 1
            }
            progressDialog?.showLoading()
        }
        // The BaseHttp is created once and reused; each call adds the three parameters again
        // before sending the request.
        if (http == null) {
            http = BaseHttp()
        }
        http?.addParam("pageNo", pageNo)
        http?.addParam("pageSize", 5)
        http?.addParam("userId", AppConstants.currentUserId)
        http?.requestWithDefaultParams(ApiUrls.BROWSE_HISTORY_LIST, object : HttpCallBack() {
            override fun onFailure(errNo: Int, strMsg: String?) {
                super.onFailure(errNo, strMsg)
                // Only a load-more is rolled back; for example, a failed page 3 sets pageNo back
                // to 2, so the next pull requests page 3 again.
                if (!isRefresh && pageNo > 1) pageNo--
                listView?.apply { stopLoadMore() }
                listView?.run { stopRefresh() }
                // Rows already on screen stay visible; only an empty list switches to the error
                // state.
                if (CollectionUtils.isNotEmpty(books)) {
                    progressDialog?.visibility = View.GONE
                } else {
                    progressDialog?.showRequestError()
                }
                KJLoger.log(tag, " 收藏列表 请求失败 errNo = $errNo strMsg = $strMsg")
                MyUtil.showToastOnMain(this@ActScanHistory, "请求失败")
            }

            override fun onSuccess(t: String?) {
                super.onSuccess(t)
                KJLoger.log(tag, "浏览历史纪录：json = $t")
                listView?.apply { stopLoadMore() }
                listView?.run { stopRefresh() }
                parseHistory(t, isRefresh)
            }
        })
    }

    private fun parseHistory(t: String?, isRefresh: Boolean) {
        var response: ScanRecodeResponse?
        try {
            // A malformed body shows the error state and leaves books untouched; a null or empty
            // body makes Gson return null, and the method then returns without changing any view.
            response = Gson().fromJson(t, ScanRecodeResponse::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            progressDialog?.showRequestError()
            return
        }

        if (response == null) return
        // State 100 is treated as success and 403 opens the account dialog; any other state keeps
        // the existing rows and shows the empty view only when books is empty.
        if (response.state == 100) {
            if (response.data != null && response.data!!.size > 0) {
                // A refresh replaces the rows; one that comes back empty clears them below.
                if (isRefresh) {
                   books?.clear()
                }
                if (!loadMoreDisabled) {
                    listView?.setPullLoadEnable(true)
                }
                for (scanModel in response.data!!) {
                    if (CollectionUtils.isNotNull(scanModel) && CollectionUtils.isNotEmpty(scanModel.browseList)) {
                        applyHeadTimes(scanModel)
                       books?.addAll(scanModel.browseList!!)
                    }
                }
                // Counts all accumulated books, not just this page. Example: a first page of 3
                // books turns load-more off, while a second page that brings the total to 8 leaves
                // it on.
                if (books?.size!! < 5 && !loadMoreDisabled) {
                    listView?.setPullLoadEnable(false)
                }
                if (adapter == null) {
                    adapter = CollectionAdapter(this@ActScanHistory, books, loadMoreDisabled, true)
                } else {
                    adapter?.setBooks(books)
                }
                progressDialog?.showEmptyState(books?.size == 0,true)
            } else {
                // An empty load-more page turns off further paging and tells the user there are no
                // more pages; an empty first page or refresh clears the list and shows the empty
                // state.
                if (pageNo > 1) {
                    if (!loadMoreDisabled) {
                        listView?.setPullLoadEnable(false)
                        MyUtil.showToastOnMain(this@ActScanHistory, "已是最后一页")
                    }
                } else {
                    books?.clear()
                    adapter?.setBooks(books)
                    progressDialog?.showEmptyState(true,true)
                }
            }
        } else if (response.state == 403) {
            MyUtil.showAccountLostDialog(this@ActScanHistory)
            progressDialog?.showEmptyState(true,false)
        } else {
            progressDialog?.showEmptyState(CollectionUtils.isEmpty(books),false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (http != null) {
            // The field is cleared after the call, so any later loadHistory builds a new BaseHttp.
            http?.run { f() }
            http = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 and above the theme is set before super.onCreate, so it is in place before the
        // content view is created.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        KJLoger.log(tag, "requestCode = $requestCode resultCode =  $resultCode")
        // Result 401 for request 400 reloads from page 1; request 303 only redraws the existing
        // rows, with no network call.
        if (requestCode == 400 && resultCode == 401) {
            loadHistory(true)
        } else if (requestCode == 303) {
            if (adapter != null) {
                adapter?.run { notifyDataSetChanged() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on return when the adapter has flagged a change.
        if (refreshPending) {
            loadHistory(true)
        }
    }
}
