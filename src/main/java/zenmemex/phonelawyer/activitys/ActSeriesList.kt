/*
 * Shows a paged list of book series fetched from ApiUrls.SERIES_LIST and opens a detail screen
 * when a row is tapped. initWidget sets up the list hidden behind a progress view, and initData
 * makes the first request. After that, the list's refresh and load-more callbacks drive loadBooks,
 * which sends pageNo and a page size of 5 built by buildParams. The fields pageNo, isLoading and
 * noMoreData carry paging state between these callbacks and the HTTP callback, and books gathers
 * every page and is handed to the adapter after each successful response.
 */
package zenmemex.phonelawyer.activitys

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import adapters.BookSeriesAdapter
import app.common.ApiUrls
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.BookResponse
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.BaseParams
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.xlistview.XListView
import org.json.JSONException
import org.json.JSONObject
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

/**
 * Implements XListViewListener so that pulling the list down calls onRefresh and reaching its
 * bottom calls onLoadMore.
 */
class ActSeriesList:BaseSwipBackActivity(), XListView.XListViewListener {

    /**
     * click = true routes taps on this view to widgetClick, which opens the cart.
     */
    @BindView(id = R.id.head_title_view_shop_cartId, click = true)
    private var shopCartButton: ImageView? = null

    @BindView(id = R.id.listviewId)
    private var listView: XListView? = null

    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    private var progressDialog: MyProgressDialog? = null
    private var adapter: BookSeriesAdapter? = null//图书数据适配器


    @BindView(id = 2131297030,click = true)
    private var backButton: ImageView? = null

    private var httpClient: BaseHttp?=null
    /**
     * Holds every page loaded since the last successful refresh, and item clicks index into it; it
     * is cleared only inside a successful response with isRefresh set.
     */
    private val books = ArrayList<Book>()
    /**
     * Set in onPreStart and cleared in onFinish; while it is true, onLoadMore sends no new
     * request.
     */
    private var isLoading: Boolean = false
    /**
     * One-based page number: onRefresh and updateVip reset it to 1, and onLoadMore increments it
     * before each request.
     */
    private var pageNo =1
    /**
     * Becomes true when a page after the first comes back empty, and false again on any page with
     * data; onLoadMore stops asking while it is true.
     */
    private var noMoreData = false




    /**
     *显示服务器返回的数据
     * @param isRefresh 是否为刷新（清空已有数据）
     */
    private fun loadBooks(isRefresh:Boolean) {
        try {
            if (httpClient == null) {
                httpClient = BaseHttp()
            }
            httpClient?.requestWithParams(ApiUrls.SERIES_LIST,buildParams(),false,object : HttpCallBack(){

                override fun onPreStart() {
                    super.onPreStart()
                    isLoading = true
                }

                override fun onFailure(errorNo: Int, strMsg: String?) {
                    listView?.stopRefresh()
                    listView?.stopLoadMore()
                    // If earlier pages are shown, the progress view is hidden so those rows stay
                    // visible; otherwise the progress view shows its error state, whose refresh
                    // action calls onRefresh.
                    if (books !=null && books.isNotEmpty()) {
                        progressDialog?.visibility = View.GONE
                    } else {
                        progressDialog?.showRequestError()
                    }
                    // Load-more stays off after a failure until a later response returns data.
                    listView?.setPullLoadEnable(false)
                    MyUtil.showToastOnMain(this@ActSeriesList, "请求失败")
                    KJLoger.log("debug", " 列表页请求失败：" + "errNo = " + errorNo + "  strMsg = " + strMsg)
                }

                override fun onFinish() {
                    super.onFinish()
                    isLoading = false
                }

                /**
                 * 请求成功后调用的方法
                 * param t json格式的字符串，表示服务器端返回的数据
                 */
                override fun onSuccess(t: String?) {
                    listView?.stopRefresh()
                    listView?.stopLoadMore()
                    // Any response reveals the list and hides the progress view before parsing, so
                    // a parse error below has to show the error state again.
                    MyUtil.setVisibilityIfChanged(listView, View.VISIBLE)
                    MyUtil.setVisibilityIfChanged(progressDialog, View.GONE)
                    // A null body returns here, with the indicators already stopped and no change
                    // to books.
                    val tt =t ?:return
                    val response: BookResponse?
                    try {
                        val gson = Gson()
                        response = gson.fromJson(tt, BookResponse::class.java)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        progressDialog?.showRequestError()
                        MyUtil.showToastOnMain(this@ActSeriesList, "请求失败")
                        return
                    }

                    val newResponse = response ?: return  // 不为空，智能类型转换
                    // Only state 100 is handled as success; any other state shows the error view
                    // and leaves books unchanged.
                    if (newResponse.getState() == 100) {
                        val data = newResponse.getData()
                        // Example: an empty page with pageNo 3 sets noMoreData and shows the
                        // last-page toast, while an empty first page only disables load-more and
                        // later shows the empty view.
                        if (data == null || data.size == 0) {
                            listView?.setPullLoadEnable(false)
                            if (pageNo > 1) {
                                noMoreData = true
                                MyUtil.showToastOnMain(this@ActSeriesList, "已是最后一页")
                            }
                        } else {
                            listView?.setPullLoadEnable(true)
                            noMoreData = false
                        }
                        // Clearing waits until a successful response, so a failed refresh keeps
                        // the old rows on screen.
                        if (isRefresh) {
                            books.clear()
                        }
                        if (data != null && data.size > 0) {
                            books.addAll(data)
                        }
                        // The adapter is normally created in initWidget; this only covers the case
                        // where it is still null.
                        if (adapter == null) {
                            adapter = BookSeriesAdapter(this@ActSeriesList)
                        }
                        // The whole list gathered so far is passed each time, not just the new
                        // page.
                        adapter?.setBooks(books)
                        if (books == null || books.size == 0) {
                            listView?.setPullLoadEnable(false)
                        }
                        if (isRefresh) {
                            listView?.smoothScrollToPosition(0)
                        }
                        // The empty view is shown when no books have been gathered after this
                        // response.
                        progressDialog?.setEmptyVisible(books == null || books.size == 0)
                    } else {
                        progressDialog?.showRequestError()
                        MyUtil.showToastOnMain(this@ActSeriesList, "请求失败")
                    }
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 构造并返回请求参数。
     * Return 请求参数
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun buildParams(): BaseParams {
        val params = BaseParams()
        try {
            val paramMap = HashMap<String, Any>()
            // The page size is fixed, so page 3 asks for the 11th to 15th items.
            paramMap["pageSize"] = 5
            paramMap["pageNo"] = pageNo // 页号
            // HashMap.toString gives text like {pageSize=5, pageNo=1}, which JSONObject's lenient
            // parser accepts; if a JSONException is thrown, params is returned without a JSON
            // body.
            val json = JSONObject(paramMap.toString()).toString()
            params.putJsonParams(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return params
    }

    /**
     * 此方法将实现ListView下拉刷新的功能
     */
    override fun onRefresh() { // 从第一页重新加载
        try {
            // pageNo is reset before the request, and passing true makes a successful response
            // replace books instead of appending to it.
            pageNo = 1
            loadBooks(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 此方法在ListView的最下方并且正在滑动时调用，实现可滑动加载更多的功能。
     */
    override fun onLoadMore() {
        // With no network, the spinners are stopped and pageNo is left unchanged.
        if (!MyUtil.isNetworkConnected(this)) { // 如果无网络
            MyUtil.showToast(this, R.string.no_intnet_tips)
            listView?.stopRefresh()
            listView?.stopLoadMore()
            return
        }
        try {
            // Both guards run before the increment, so pageNo advances only when a request is
            // actually sent, for example from 2 to 3.
            if (noMoreData) {
                return
            }
            if (isLoading) {
                return
            }
            pageNo++ // 页号加1
            loadBooks(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun initData() {
        super.initData()
        // With no network, the progress view set visible in initWidget stays up and nothing is
        // requested.
        if (!MyUtil.isNetworkConnected(this)) { // 无网络时不请求
            return
        }
        loadBooks(true)
    }
    override fun initWidget() {
        super.initWidget()
        changeText("系列")
        MyUtil.setVisibilityIfChanged(findViewById(R.id.fmLayId),View.GONE)
        // 加载时显示进度视图，列表先隐藏
        progressDialog?.visibility = View.VISIBLE
        // Retrying from the progress view reloads from page 1.
        progressDialog?.setOnRefreshListener {this.onRefresh() }
        this.listView?.visibility = View.GONE
        this.listView?.setHeaderDividersEnabled(false)//去掉头的黑线
        this.listView?.setFooterDividersEnabled(false)//去掉尾的黑线
        this.listView?.setAutoLoadEnable(true)
        this.listView?.setPullRefreshEnable(true) //设置允许下拉刷新
        // Load-more stays off until the first response that contains data.
        this.listView?.setPullLoadEnable(false) // 设置不允许上拉加载
        this.listView?.setXListViewListener(this)
        this.listView?.isFocusable = false
        this.adapter = BookSeriesAdapter(this)
        this.listView?.setAdapter(adapter)
        backButton?.setImageResource(R.mipmap.ic_detail_back_black)
        this.backButton?.setOnClickListener {
            onBackPressed()
        }
        this.listView?.setOnItemClickListener { p0, p1, p2, p3 ->
            val intent: Intent = Intent()
            intent.setClass(this,ActBookDetailList::class.java)
            intent.putExtra("type",6)
            // The click position is shifted down by one, so row position 1 maps to books[0].
            intent.putExtra("bookId",books[p2-1].id)
            intent.putExtra("bookName",books[p2-1].titleCn)
            try {
                startActivityForResult(intent,400)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before the base class
        // builds the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_series_list)
    }

    override fun updateLoginInfo() {
        super.updateLoginInfo()
    }

    override fun updateVip() {
        super.updateVip()
        // A VIP change reloads from the first page.
        pageNo = 1
        loadBooks(true)
    }
    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        val vid = v?.id
        // Both cart ids open the cart list, but only when checkLogin returns true.
        if (vid == R.id.head_title_view_shop_cart_countId || vid == R.id.head_title_view_shop_cartId) {
            //购物侧滑弹窗
            val isLogin = checkLogin()
            if (isLogin) {
                val intent = Intent(this, ActCartList::class.java)
                intent.putExtra("isFromList", true)
                startActivityForResult(intent,400)
                this.overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0)
            }
        } else if (vid == R.id.head_back_img) onBackPressed()
    }
}
