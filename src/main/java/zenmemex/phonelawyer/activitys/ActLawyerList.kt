/*
 * Shows a paged list of lawyers that the user can narrow with region and case-cause filters and
 * reorder through a sort popup. Picks confirmed in the two BookSelectPop popups go through
 * addFilterItems into selectedItems and into regionItems or causeItems, and they appear as chips
 * in selectLayout. Every change calls reloadList, which resets pageIndex to 1 and calls
 * loadLawyers. buildParams turns orderType, pageIndex and the region and cause lists into the
 * request body. The HttpCallBack passes a parsed LawyerResponse to handleLawyers, which replaces
 * or extends the lawyers list that the adapter shares. XListView pull-to-refresh and load-more
 * call onRefresh and onLoadMore, and hasNoMore stops further pages once an empty page arrives.
 */
package zenmemex.phonelawyer.activitys

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow

import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.kymjs.kjframe.KJHttp
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger

import adapters.LawyerListAdapter
import adapters.RangeAdapter

import app.common.ApiUrls
import app.util2.CollectionUtils

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Lawyer
import zenmemex.phonelawyer.allbean.LawyerResponse
import zenmemex.phonelawyer.allbean.TypeItem
import zenmemex.phonelawyer.customviews.BookSelectPop
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.SelectLayout
import zenmemex.phonelawyer.customviews.TypeView
import zenmemex.phonelawyer.utils.BaseParams
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.xlistview.XListView

/**
 * Implements XListViewListener so the list view can call onRefresh and onLoadMore on this
 * activity.
 */
class ActLawyerList : SecondBaseSwipBackActivity(), XListView.XListViewListener{



    @BindView(id = R.id.act_book_list_listViewId)
    private var listView: XListView?= null
    @BindView(id = R.id.filtrate_area_imgId, click = true)
    private var areaArrow: ImageView ?= null
    @BindView(id = R.id.filtrate_type_imgId, click = true)
    private var typeArrow: ImageView?= null
    @BindView(id = R.id.select_price_imgId, click = true)
    private var priceArrow: ImageView?= null

    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    private var progressDialog: MyProgressDialog?= null
    @BindView(id = R.id.shadowId)
    private var shadowView: View?= null

    @BindView(id = R.id.parent_allLayId)
    private var parentLayout: View ?=null
    @BindView(id = R.id.topLineId)
    private var topLine: View ?=null
    @BindView(id = R.id.typeviewId)
    private var typeView: TypeView?= null
    @BindView(id = R.id.selectLayId)
    private var selectLayout: SelectLayout?= null

    @BindView(id = R.id.select_parentId)
    private var selectParent: View?= null


    private var adapter: LawyerListAdapter ?= null
    private var areaPop: BookSelectPop?= null
    private var typePop: BookSelectPop?= null

    private var  popupWindow: PopupWindow?=null
    var selectedIndex: Int = 0
    /**
     * Sort code sent as "orderType". The value 0 means nothing is sent, because buildParams adds
     * it only when it is positive, and the sort popup sets it to 3, 2 or 5.
     */
    private var orderType = 0
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener ?= null
   /**
    * Set when a later page comes back empty and cleared whenever a page has data. While it is
    * true, onLoadMore neither advances pageIndex nor requests anything.
    */
   private var hasNoMore = false
    private val viewCache = mutableMapOf<Int,View>()

    private val tag = "---ActLawyerList---"
    /**
     * 律师列表
     */
    private val lawyers = mutableListOf<Lawyer>()
    /**
     * 已选择的筛选条件
     */
    private val selectedItems = mutableListOf<TypeItem>()
    /**
     * 已选择的区域
     */
    private val regionItems = mutableListOf<TypeItem>()
    /**
     * 已选择的案由
     */
    private val causeItems = mutableListOf<TypeItem>()
    /**
     * 加载的页码
     */
    private var pageIndex = 1
    val http = KJHttp()

    /**
     * Returns the view for id from viewCache, falling back to findViewById. Only a non-null result
     * is cached, so an id that is absent from the layout is searched again on every call; entries
     * stay until clearViewCache runs.
     */
    fun findCachedView(id: Int): View?{
        var view = viewCache[id]
        if(view == null){
            view = findViewById(id)
            if(view != null){
                viewCache[id] = view
            }
        }
        return view
    }

    fun clearViewCache(){
        viewCache.clear()
    }

    /**
     * Pull-to-refresh restarts from page 1, and loadLawyers(true) makes the response replace the
     * current rows. hasNoMore is left alone here; handleLawyers clears it on a non-empty page.
     */
    override fun onRefresh() {
        try {
            pageIndex = 1
            loadLawyers(true)
        }catch(e: Exception){
            e.printStackTrace()
        }
    }

    override fun onLoadMore() {
        // Offline, both the refresh and the load-more indicators are stopped at once, since no
        // request is made whose callback would stop them.
        if(!MyUtil.isNetworkConnected(this@ActLawyerList)){
            MyUtil.showToast(this@ActLawyerList,R.string.no_intnet_tips)
            listView?.stopRefresh()
            listView?.stopLoadMore()
            return
        }
       try {
           if(!hasNoMore){//防止连续加载重复数据
               // The page number is raised before the request, so after page 1 the request asks
               // for pageNo 2. isReload false makes handleLawyers append the rows instead of
               // replacing them.
               pageIndex ++
               KJLoger.log(tag, "刷新 的 pageIndex==$pageIndex")
               loadLawyers(false)
           }
       }catch(e: Exception){
           e.printStackTrace()
       }
    }

    override fun initWidget() {
        super.initWidget()
        progressDialog?.visibility = View.VISIBLE
        changeText(R.string.name_lawyer)
        // Without a network the list, popups and filters are still set up, but no request is made
        // and the error view is shown instead.
        initListView()
        initRangePopup(this@ActLawyerList)
        initTypeView()
        initSelectLayout()
        if(!MyUtil.isNetworkConnected(this)){
            progressDialog?.showRequestError()
            return
        }
        loadLawyers(true)
    }

    private fun initSelectLayout(){
        // Tapping a chip in the selected-filters bar removes that filter everywhere through
        // deselectItem.
        selectLayout?.setOnItemClickListener { _, item ->
            deselectItem(item)
        }
    }

    private fun initTypeView(){
        typeView?.setItemGone(3)
        typeView?.setTitleTextAt(R.string.book_type_filtrate_area,0)
        typeView?.setTitleTextAt(R.string.book_type_filtrate_type,1)
        typeView?.setTitleTextAt(R.string.book_type_range_auto,2)
        typeView?.setSelectColor(3)

        areaArrow?.visibility = View.VISIBLE
        typeArrow?.visibility = View.VISIBLE
        priceArrow?.visibility = View.VISIBLE
        priceArrow?.setImageResource(R.mipmap.ic_arrow_down)
        // Tabs 0 and 1 open the filter popups, which are created on first use. Tab 2 toggles the
        // sort popup built in initRangePopup, returns early if it was never created, and shows it
        // directly below typeView.
        typeView?.setOnItemClickListener { _, po ->
            KJLoger.log(tag," click--"+po)
            onTabChanged(po)
            when(po){
                0 -> showAreaPop()
                1 -> showTypePop()
                2 -> {
                    if(popupWindow == null){
                        return@setOnItemClickListener
                    }
                    if(popupWindow!!.isShowing){
                        popupWindow?.dismiss()
                    }else{
                        popupWindow?.showAsDropDown(typeView,0,0)

                    }
                }
            }
        }
    }

    private fun initListView(){
        progressDialog?.visibility = View.VISIBLE
        listView?.setHeaderDividersEnabled(false)
        listView?.setFooterDividersEnabled(false)
        listView?.setAutoLoadEnable(true)
        listView?.setPullRefreshEnable(true)
        // Load-more starts disabled. handleLawyers enables it only after a non-empty page arrives,
        // and a failed request disables it again.
        listView?.setPullLoadEnable(false)
        listView?.setXListViewListener(this@ActLawyerList)
        listView?.setFocusable(false)

        adapter = LawyerListAdapter(this@ActLawyerList,lawyers)
        listView?.adapter = adapter
        // The click position is one past the lawyers index, so position 1 opens lawyers[0], which
        // allows for one row ahead of the data. The lawyer's id is passed to ActLawyerDetail as
        // the "id" extra.
        listView?.setOnItemClickListener { parent, view, position,_ ->
            val intent = Intent(this@ActLawyerList,ActLawyerDetail::class.java)
            startActivity(intent.putExtra("id",lawyers[position -1].id))
            SensorsDataAutoTrackHelper.trackListView(parent, view, position)
        }
    }

    /**
     * Removes a filter from the chip bar, from both popups' selections and from every list that
     * holds it, then reloads page 1 with the current orderType. The bar is hidden once nothing is
     * selected. selectLayout!! throws if that view was not bound.
     */
    private fun deselectItem(item: TypeItem?){
        selectLayout!!.removeItemView(item)
        areaPop?.removeSelectedItem(item)
        typePop?.removeSelectedItem(item)
        if(regionItems.contains(item)){
            regionItems.remove(item)
        }
        if (causeItems.contains(item)){
            causeItems.remove(item)
        }
        if(selectedItems.contains(item)){
            selectedItems.remove(item)
        }
        reloadList(orderType)
        if(selectedItems.size == 0){
            if(selectParent?.visibility == View.VISIBLE){
                selectParent?.visibility = View.GONE
            }
        }
    }
    /**
     * 初始化排序筛选的popWindow
     */
    private fun initRangePopup(context: Context){
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.range_parent, null)
        val listView = view?.findViewById<ListView>(R.id.range_listviewId)

        // Worked example: on a 1920 px screen at density 3 with a 72 px status bar, 84 dp is 252
        // px, so the popup gets 1920 - 252 - 72 = 1596 px, filling the screen below that offset.
        val titleHeight = DensityUtils.dip2px(context,84f)//标题高度和填出层距离顶部的距离
        val heightPx : Int = DensityUtils.getScreenH(context) - titleHeight - MyUtil.getStatusBarHeight(context,"px")
        val contentView = view?.findViewById<View>(R.id.contentView)
        popupWindow = PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,heightPx)
        popupWindow?.setBackgroundDrawable(BitmapDrawable())//设置背景，点击外部区域可关闭弹窗
        popupWindow?.isOutsideTouchable = true
        // Tapping the popup's content area also closes it, in addition to touches outside it.
        contentView?.setOnClickListener { v: View ->
            if (popupWindow!!.isShowing) {
                popupWindow?.let {
                    it.dismiss()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        val rangeAdapter = RangeAdapter(context)
        listView?.adapter = rangeAdapter
        rangeAdapter.setRangeSelectListener(object : RangeAdapter.RangeSelectListener{
            override fun onRangeSelected(selectedIndex: Int, rang: RangeAdapter.Range) {
                // Maps the row picked in RangeAdapter to the orderType code sent to the server.
                // Any other index keeps the previous orderType, yet the list is still reloaded
                // from page 1.
                when(selectedIndex){
                    0 -> {
                        orderType = 3
                    }
                    1 -> {
                        orderType = 2
                    }
                    2 -> {
                        orderType = 5
                    }
                }
                reloadList(orderType)
                if(isPopupShowing()){
                    popupWindow?.dismiss()
                }
            }

        })
    }

    fun isPopupShowing() : Boolean{
        return (popupWindow != null) && popupWindow!!.isShowing
    }

    /**
     * True when DensityUtils and MyUtil report the same screen height. registerKeyboardListener
     * uses this to choose which branch resizes the sort popup.
     */
    fun isDefaultDensity() : Boolean{
     return DensityUtils.getScreenH(this@ActLawyerList) == MyUtil.getScreenHeight(this@ActLawyerList)
    }

    /**
     * Registers only where MyUtil.hasNavigationBar is true. On each layout pass it measures how
     * much of the root view is not covered by parentLayout and the status bar. keyBoardShow is
     * captured across calls, so the logging and the plain update() run only when the state
     * changes. The listener is kept in keyboardListener so that onDestroy can remove it.
     */
    fun registerKeyboardListener(){
        val hasNavigationBar : Boolean = MyUtil.hasNavigationBar(this@ActLawyerList)
        if(!hasNavigationBar)return
        var keyBoardShow = false
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            //判断window大小的变化
            var rootView = parentLayout!!.rootView
            var rootInvisibleHeight = rootView.height - parentLayout!!.height - MyUtil.getStatusBarHeight(this@ActLawyerList,"px")
            KJLoger.log(tag,"heightDiff="+rootInvisibleHeight)
            try {
                // A gap of at least 126 px counts as shown. While it is shown, the sort popup is
                // resized on every layout pass to the initRangePopup height minus 126, but only
                // when isDefaultDensity is true.
                if(rootInvisibleHeight >= 100 + 26){
                    if(!keyBoardShow){
                        keyBoardShow = true
                        if(isPopupShowing()){
                            popupWindow!!.update()
                        }
                        KJLoger.log(tag,"虚拟键盘显示")
                    }

                    if(isPopupShowing() && isDefaultDensity()){
                        val height = DensityUtils.getScreenH(this@ActLawyerList) - DensityUtils.dip2px(this@ActLawyerList, 84f) - MyUtil.getStatusBarHeight(this@ActLawyerList, "px")
                        val newHeight = height - 126
                        popupWindow!!.update(DensityUtils.getScreenW(this@ActLawyerList), newHeight)
                    }

                }else{
                    if(keyBoardShow){
                        keyBoardShow = false
                        // On hiding, the popup is set to that base height plus 126, and only when
                        // isDefaultDensity is false, so the two branches resize opposite cases.
                        if(isPopupShowing() &&!isDefaultDensity()){
                            val height = DensityUtils.getScreenH(this@ActLawyerList) - DensityUtils.dip2px(this@ActLawyerList, 84f) -
                                    MyUtil.getStatusBarHeight(this@ActLawyerList, "px") + 26 + 100
                            popupWindow!!.update(DensityUtils.getScreenW(this@ActLawyerList),height)

                        }
                        KJLoger.log(tag,"虚拟键盘隐藏")
                    }
                }
            }catch (e: Exception){
            }
        }

        parentLayout?.let{
            val observer: ViewTreeObserver = it.viewTreeObserver

            if (observer != null) {
                observer.addOnGlobalLayoutListener(keyboardListener)
            }
        }
    }

    /**
     * Creates the region popup once, with argument 17, and reuses it afterwards, so its selections
     * persist between openings. onShow and onDismissed toggle the shadow overlay, onEnsure adds
     * the picks as region filters, and onCancel clears every region filter.
     */
    private fun showAreaPop(){
        if(areaPop == null){
            areaPop = BookSelectPop(this@ActLawyerList, 17)
            areaPop?.apply {
                setListener(object : BookSelectPop.SelectListener{
                    override fun onShow() {
                        shadowView?.visibility = View.VISIBLE
                    }

                    override fun onDismissed() {
                        shadowView?.visibility = View.GONE
                    }

                    override fun onEnsure(selectedItems: MutableList<TypeItem>?) {
                        addFilterItems(selectedItems,1)
                    }

                    override fun onItemRemoved(item: TypeItem?) {
                        removeItem(item)
                    }

                    override fun onCancel() {
                        KJLoger.log(tag,"区域 重置")
                        clearItems(regionItems)
                    }

                })
            }

        }
        areaPop?.show(topLine)
    }

    /**
     * Follows the same pattern as showAreaPop for the cause popup, with argument 18; its confirmed
     * picks go to causeItems through type 2.
     */
    private fun showTypePop(){
        if(typePop == null){
            typePop = BookSelectPop(this@ActLawyerList, 18)

            typePop?.setListener(object : BookSelectPop.SelectListener{
                override fun onShow() {
                    shadowView?.visibility = View.VISIBLE
                }

                override fun onDismissed() {
                    shadowView?.visibility = View.GONE
                }

                override fun onEnsure(selectedItems: MutableList<TypeItem>?) {
                    addFilterItems(selectedItems, 2)
                }

                override fun onItemRemoved(item: TypeItem?) {
                    removeItem(item)
                }

                override fun onCancel() {
                    KJLoger.log(tag,"类型 重置")
                    clearItems(causeItems)
                }
            })

        }
        typePop?.show(topLine)
    }

    /**
     * A null list is ignored. Only items not already in selectedItems are added, compared with
     * equals. For example, with [A] selected and [A, B] confirmed, only [B] goes to the chip bar
     * and selectedItems, and then to regionItems for type 1 or to causeItems for type 2. Any other
     * type updates only selectedItems. If nothing is new, no reload happens.
     */
    private fun addFilterItems(list: MutableList<TypeItem>?, type: Int){
        list ?: return
        val addItems = filterNewItems(list)
        if(addItems.size > 0){
            selectLayout?.setTypeItems(addItems,false,false)
            selectedItems.addAll(addItems)
            when(type){
                1->{
                    regionItems.addAll(addItems)
                }
                2->{
                    causeItems.addAll(addItems)
                }
                else -> {
                }
            }
            reloadList(orderType)
            if(selectParent?.visibility == View.GONE){
                selectParent?.visibility = View.VISIBLE
            }
        }
    }

    private fun filterNewItems(typeList : MutableList<TypeItem>):MutableList<TypeItem>{
        val selectItems = mutableListOf<TypeItem>()
        for (item in typeList){
            if(!selectedItems.contains(item)){
                selectItems.add(item)
            }
        }
        return selectItems
    }
    /**
     * Called by a popup's reset. It drops the chip of each item in the list, then reloads page 1
     * with no filter of that kind left.
     */
    private fun clearItems(list: MutableList<TypeItem>){
        for(item in list){
            selectLayout?.removeItemView(item)
        }
        // The list's items still in selectedItems are removed, also when one was already removed
        // from the popup, so the rest can be picked again.
        if(selectedItems.size > 0){
            selectedItems.removeAll(list)
        }
        list.clear()
        reloadList(orderType)
    }

    /**
     * Removing a single item from inside a popup updates only the chip bar and selectedItems.
     * regionItems and causeItems keep the item, and no reload runs here.
     */
    private fun removeItem(item: TypeItem?){
        selectLayout?.removeItemView(item)
        selectedItems.remove(item)
    }

    fun loadLawyers(isReload: Boolean){
        // A reload first makes the progress view visible in its loading state; a page append
        // leaves it as it is. The URL, the buildParams() result and the callback are then passed
        // to http.v, and both callback paths stop the list's refresh and load-more indicators.
        if(isReload){
            if(progressDialog != null){
                if(progressDialog!!.visibility == View.GONE){
                    progressDialog?.visibility = View.VISIBLE
                }
            }
            progressDialog?.showLoading()
        }
        http.v(ApiUrls.LAWYER_LIST,buildParams(),false,object : HttpCallBack(){
            override fun onFailure(errorNo: Int, strMsg: String?) {
                super.onFailure(errorNo, strMsg)
                KJLoger.log(tag,"律师列表请求失败：errorNo="+errorNo+" strMsg="+strMsg)
                listView?.stopRefresh()
                listView?.stopLoadMore()
                // On failure the existing rows stay on screen with the progress view hidden; only
                // an empty list shows the error view. Load-more then stays off until a later
                // non-empty page turns it back on.
                if(CollectionUtils.isNotEmpty(lawyers)){
                    progressDialog?.visibility = View.GONE
                }else{
                    progressDialog?.showRequestError()
                }
                listView?.setPullLoadEnable(false)
                MyUtil.showToast(this@ActLawyerList,R.string.http_request_error)
            }

            override fun onSuccess(t: String?) {
                super.onSuccess(t)
                listView?.stopRefresh()
                listView?.stopLoadMore()
                KJLoger.log(tag,"律师列表数据：t="+t)
                // Gson gives null for a null or empty body, and the method then returns without
                // touching the progress view. Only state 100 reaches handleLawyers; any other
                // state shows the error view even when rows are already loaded.
                val response = Gson().fromJson(t,LawyerResponse::class.java) ?: return
                    if(response.state == 100){
                        handleLawyers(response.data,isReload)
                    }else{
                        progressDialog?.showRequestError()
                        MyUtil.showToast(this@ActLawyerList,R.string.http_request_error)
                    }

            }

        })
    }

    /**
     * Hides the progress view, then sets the paging state. An empty page turns load-more off, and
     * when pageIndex is above 1 it also sets hasNoMore and shows a last-page toast. A non-empty
     * page turns load-more back on. A reload clears lawyers before appending: page 1 with 5 rows
     * leaves 5, and page 2 with 5 more brings it to 10.
     */
    private fun handleLawyers(list: List<Lawyer>?,isReload: Boolean){
        progressDialog?.visibility = View.GONE
        if(CollectionUtils.isEmpty(list)){
            listView?.setPullLoadEnable(false)
            if(pageIndex > 1){
                hasNoMore = true// 防止连续加载重复数据
                MyUtil.showToastOnMain(this@ActLawyerList,"已是最后一页")
            }
        }else{
            listView?.setPullLoadEnable(true)
            hasNoMore = false
        }
        if(isReload){
            lawyers.clear()
            adapter?.setLawyers(lawyers)
        }
        list?.let {
            if(CollectionUtils.isNotEmpty(list)){
                lawyers.addAll(list)
                if(adapter == null){
                    adapter = LawyerListAdapter(this@ActLawyerList, lawyers)
                }else{
                    adapter!!.setLawyers(lawyers)
                }
            }
        }
        // The empty view appears when no rows remain, with a hint to try another keyword only when
        // no filter is selected.
        progressDialog?.showEmptyWithTips(lawyers.isEmpty(),if(selectedItems.isEmpty()) "换个关键词试试" else "")
    }

    /**
     * Builds the request body. pageSize is fixed at 5 and pageNo is pageIndex. orderType is added
     * only when it is positive, and the region and cause ids only when their lists are non-empty,
     * each as a JSON array string.
     */
    fun buildParams(): BaseParams{
        val params = BaseParams()
        try {
            val map = HashMap<String,Any>()
            if(orderType > 0){map.put("orderType",orderType)}
           map.put("pageSize",5)
            map.put("pageNo",pageIndex)
            if(regionItems.isNotEmpty()){
                val jsonArray = JSONArray(HttpUtil.typeItemsToIds(regionItems))
                map.put("regionsIds",jsonArray.toString())
            }
            if(causeItems.isNotEmpty()){
                val jsonArray = JSONArray(HttpUtil.typeItemsToIds(causeItems))
                map.put("causeIds",jsonArray.toString())
            }
            // The map's toString, such as {pageNo=1, pageSize=5} in HashMap order, is parsed again
            // by org.json, whose tokenizer accepts = as the key separator. On a JSONException the
            // trace is printed and params is returned before putJsonParams has run.
            val jsonObj = JSONObject(map.toString())
            params.putJsonParams(jsonObj.toString())
            KJLoger.log(tag,"律师列表请求参数：params "+map.toString())
        }catch (e: JSONException){
            e.printStackTrace()
        }
        return params
    }

    override fun setRootView() {
        super.setRootView()
        // The layout is set here, so the @BindView fields that refer to act_lawyer_list ids can be
        // resolved before initWidget uses them.
        setContentView(R.layout.act_lawyer_list)
    }

    fun onTabChanged(position: Int) { }

    /**
     * 重新加载列表
     */
    fun reloadList(orderType: Int){
        // Every filter or sort change goes through here. It stores the order, resets to page 1,
        // and requests with isReload true so the response replaces the rows.
        this.orderType = orderType
        pageIndex = 1
        loadLawyers(true)
    }

    fun getKeyboardListener(): ViewTreeObserver.OnGlobalLayoutListener? {
        return keyboardListener
    }

    fun setKeyboardListener(listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        this.keyboardListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 and later the NoTranslucent theme is applied before super.onCreate runs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the global layout listener only when registerKeyboardListener has created one
        // and parentLayout is bound.
        keyboardListener?.let{
            parentLayout?.let{
                it.viewTreeObserver.removeGlobalOnLayoutListener(keyboardListener)
            }
        }
        http.f()
    }
}
