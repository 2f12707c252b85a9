/*
 * Shows the detail page for a journal (type 5) or a series (type 6) together with a selectable
 * list of its books for purchase. initData reads the book id and type from the launching intent,
 * picks the request path and calls onGetDetail. onGetDetail posts id and userId, parses a
 * MutilDetailResponse and, when state is 100, passes its data to bindDetail. bindDetail fills the
 * header by type and hands the books to bindBooks, which creates or refreshes the BookListAdapter
 * and rewires the select-all listener. The adapter and this activity share messageHandler, whose
 * codes 312 to 316 set the collect icon, sync the select-all box and recompute the total;
 * widgetClick routes the collect, share, buy, back and select-all taps.
 */
package zenmemex.phonelawyer.activitys

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.UMShareAPI

import adapters.BookListAdapter

import app.common.ApiUrls
import app.config.AppConstants
import app.ui.dialog.CollectionDialog

import callback.HttpCallback

import app.util2.CollectionUtils
import app.util2.DecimalMath
import app.util2.ImageLoader

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.MutilDetail
import zenmemex.phonelawyer.allbean.MutilDetailResponse
import zenmemex.phonelawyer.allbean.ShareModel
import zenmemex.phonelawyer.customviews.MyListView
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.customviews.SharePop
import zenmemex.phonelawyer.sa.SaEventTracker
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.vip.ActVip

import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger

class ActBookDetailList : ActBaseBuy() {
    private val logTag = "--ActBookDetailList--"
    private var loaderThread: Thread? = null

    @BindView(id = R.id.left_image_id)
    private var leftImage: ImageView? = null

    @BindView(id = R.id.bottom_menuLayId)
    private var bottomMenu: View? = null

    @BindView(id = R.id.head_title_view_likeId, click = true)
    private var likeButton: ImageView? = null

    @BindView(id = R.id.head_title_view_shareImgId, click = true)
    private var shareButton: ImageView? = null

    private var bottomButton: Button? = null

    @BindView(id = R.id.myScrollViewId)
    private var scrollView: MyScrollView? = null

    @BindView(id = R.id.act_book_detail_list_parentId)
    private var imageParent: View? = null

    @BindView(id = R.id.check_all, click = true)
    private var checkAll: CheckBox? = null

    @BindView(id = R.id.act_book_detail_list_titleId)
    private var titleView: TextView? = null

    @BindView(id = R.id.all_money_lay)
    private var allMoneyLayout: View? = null

    @BindView(id = 2131297021, click = true)
    private var titleLeftView: View? = null

    @BindView(id = R.id.series_titleId)
    private var seriesTitle: TextView? = null

    @BindView(id = R.id.banner_title)
    private var bannerTitle: TextView? = null

    @BindView(id = R.id.fmLayId)
    private var fmLayout: View? = null

    @BindView(id = R.id.act_find_bottom_menu_scan_countId)
    private var scanCount: TextView? = null

    @BindView(id = R.id.series_abstractId)
    private var seriesAbstract: TextView? = null

    @BindView(id = R.id.series_parentId)
    private var seriesParent: View? = null

    @BindView(id = R.id.series_countId)
    private var seriesCount: TextView? = null

    @BindView(id = R.id.act_book_detail_list_listViewId)
    private var listView: MyListView? = null

    @BindView(id = R.id.act_book_detail_list_pressId)
    private var press: TextView? = null

    @BindView(id = R.id.act_book_detail_list_abstractId)
    private var abstractText: TextView? = null

    @BindView(id = R.id.lineanLay_progressDialogId)
    private var progressLayout: LinearLayout? = null

    @BindView(id = R.id.progress_waitId)
    private var progressDialog: MyProgressDialog? = null

    private var spacerView: View? = null

    private var dividerView: View? = null

    @BindView(id = R.id.topLineId)
    private var topLine: View? = null

    @BindView(id = R.id.second_main_head_relayId)
    private var headRelayLayout: View? = null

    @BindView(id = 2131297030, click = true)
    private var backButton: ImageView? = null

    @BindView(id = R.id.act_book_detail_secondImgId)
    private var secondImage: ImageView? = null

    @BindView(id = R.id.dismissId)
    private var dismissView: View? = null

    /**
     * Set in initData from resType: the journal path for 5 and the series path for 6. For any
     * other type it stays null.
     */
    private var requestPath: String? = null
    private var bookId: String? = null
    /**
     * Copied from the intent's "type" extra, or -1 when the extra is absent. Only 5 and 6 have
     * branches in bindDetail and loadImages.
     */
    private var resType = 0
    /**
     * Assigned by bindDetail before anything reads it, so null means no successful response has
     * been bound yet.
     */
    private var detail: MutilDetail? = null
    /**
     * Replaced by bindBooks on every successful load. The item click and the buy tap read this
     * list.
     */
    private var bookList: List<Book?>? = null

    @BindView(id = R.id.act_book_detail_list_headImag1Id)
    private var coverImage: ImageView? = null

    @BindView(id = R.id.act_book_detail_list_headImagId)
    private var headImage: ImageView? = null

    private var adapter: BookListAdapter? = null
    private var subtitleText: TextView? = null
    /**
     * Recomputed from 0.0 on every updateTotalPrice call, so it never carries a sum over from an
     * earlier selection.
     */
    private var totalPrice = 0.0

    @BindView(id = R.id.cart_list_all_moneyId, click = true)
    private var cartAllMoney: TextView? = null

    private var headAllMoney: TextView? = null

    @BindView(id = R.id.second_main_head_relayId, click = true)
    private var headRelayButton: View? = null

    @BindView(id = R.id.check_all_text, click = true)
    private var checkAllText: View? = null

    @BindView(id = R.id.check_parentId, click = true)
    private var checkParent: View? = null

    @BindView(id = R.id.cart_list_putBtId, click = true)
    private var cartPutButton: TextView? = null

    private var collectDialog: CollectionDialog? = null

    @BindView(id = R.id.collect_tvId, click = true)
    private var collectText: TextView? = null

    @BindView(id = R.id.act_find_bottom_menu_shareId, click = true)
    private var shareText: TextView? = null

    private var http: BaseHttp? = null

    /**
     * The adapter receives this handler in its constructor, so both the adapter and this activity
     * post codes 312 to 316 here.
     */
    inner class DetailMessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Setting checkAll.isChecked here fires the listener from bindCheckListener, so 314
            // and 315 also select or clear the adapter and recompute the total. The guards skip
            // the write when the box already has the wanted state, which avoids a redundant round.
            when (msg.what) {
                // 已收藏
                312 -> likeButton?.setImageResource(R.mipmap.ic_detail_collect_red)
                // 未收藏
                313 -> likeButton?.setImageResource(R.mipmap.ic_detail_collect_black)
                // 全选
                314 -> if (!checkAll!!.isChecked) {
                    checkAll!!.isChecked = true
                }
                // 取消全选
                315 -> if (checkAll!!.isChecked) {
                    checkAll!!.isChecked = false
                }
                // 刷新总价
                316 -> updateTotalPrice()
            }
        }

    }

    /**
     * The handler is created while the activity is constructed, so it binds to that thread's
     * looper.
     */
    private val messageHandler = DetailMessageHandler()

    /**
     * For a series (type 6), isCover chooses the cover or the banner layout. For other types, the
     * choice depends on whether detailImg is empty: null or "" uses the banner path and "a.jpg"
     * uses the cover path. coverImg is only logged here.
     */
    private fun loadImages(isCover: Boolean, detailImg: String?, coverImg: String?) {
        KJLoger.log(logTag, "detailImg=$detailImg" + "coverImg=" + coverImg)
        if (resType == 6) {
            if (isCover) {
                loadCoverImage(detailImg)
            } else {
                loadBannerImage(detailImg)
            }
        } else {
            if (detailImg.isNullOrEmpty()) {
                loadBannerImage(detailImg)
            } else {
                loadCoverImage(detailImg)
            }
        }
    }

    /**
     * Hides imageParent and makes sure headImage is visible before loading detailImg into it.
     */
    private fun loadCoverImage(detailImg: String?) {
        if (imageParent?.visibility == View.VISIBLE) {
            imageParent?.visibility = View.GONE
        }
        if (headImage?.visibility == View.GONE) headImage?.visibility = View.VISIBLE
        headImage?.let { ImageLoader.loadScaled(this, detailImg, it, ImageView.ScaleType.MATRIX, 4) }
    }

    /**
     * Reads the detail field for the banner title, so it relies on bindDetail having stored detail
     * before loadImages runs.
     */
    private fun loadBannerImage(detailImg: String?) {
        MyUtil.setVisibilityIfChanged(bannerTitle, View.VISIBLE)
        MyUtil.setTextSafe(bannerTitle, detail?.bannerTitle)
        ImageLoader.loadScaled(this, detailImg, headImage, ImageView.ScaleType.MATRIX, 4)
    }

    private fun bindDetail(detail: MutilDetail?) {
        // A null detail leaves the whole page as it was.
        if (null == detail) return
        // Must come before updateCollectState and loadImages, because both read the field rather
        // than the parameter.
        this.detail = detail
        updateCollectState()
        // seriesId is inherited and is set to the detail id here.
        seriesId = this.detail?.id
        val detailImg = detail.detailImg
        loadImages(detail.isImgFlag, detailImg, detail.coverImg)

        val title = detail.titleCn
        val titleLenght = title?.length ?: 0
        val description = detail.brief
        // A journal shows its journalList and its title, abstract and first editor. A series shows
        // its bookList, the series title, the wrapped abstract and the volume count.
        if (resType == 5) {
            bindBooks(detail.journalList)
            // The post delays the measurement until layout has run, so right and width are real
            // values and not zero. The title gets the screen width minus (headRelayLayout.right +
            // titleLeftView.width + fmLayout.width). For example, 1080 - (120 + 0 + 200) gives 760
            // px.
            titleLeftView?.post {
                val width: Int = headRelayLayout!!.right
                val width1 = titleLeftView!!.width + fmLayout!!.width
                MyUtil.setTextSafe(titleContentTV, MyUtil.ellipsizeTextView(titleContentTV, title, DensityUtils.getScreenW(this@ActBookDetailList) - (width + width1) * 1.0f));
            }
            if (titleView?.visibility != View.VISIBLE) {
                titleView?.visibility = View.VISIBLE
            }
            titleView?.text = title
            if (description != null) {
                if (abstractText?.visibility == View.GONE) {
                    abstractText?.visibility = View.VISIBLE
                }
                abstractText?.text = description
            }
            press?.visibility = View.VISIBLE
            val auths = detail.authorList
            // Only the first author is shown, with the "主编：" prefix. An empty list, a null entry
            // or a null nameCn leaves press unchanged.
            if (auths != null && auths.size > 0) {
                val author = auths[0]
                if (author != null) {
                    if (author.nameCn != null) press?.text = "主编：" + author.nameCn
                }
            }
        } else if (resType == 6) {
            bindBooks(detail.bookList)
            if (title != null) {
                if (titleView?.visibility == View.VISIBLE) {
                    titleView?.visibility = View.GONE
                }
                seriesTitle?.visibility = View.VISIBLE
                seriesTitle?.text = title
                // Without a detail image, the title is cleared through changeText(""). Otherwise,
                // after layout, the title is padded on the left to headRelayLayout.right and on
                // the right to the span from titleLeftView's left to fmLayout's right.
                if (null == detailImg)
                    changeText("")
                else
                    titleLeftView?.post {
                        val width: Int = headRelayLayout!!.right
                        val width1 = fmLayout!!.right - titleLeftView!!.left
                        KJLoger.log(logTag, "left = $width")
                        KJLoger.log(logTag, "right = $width1")
                        titleContentTV.setPadding(width, 0, width1, DensityUtils.dip2px(this@ActBookDetailList, 2f))
                        MyUtil.setTextSafe(titleContentTV, title)
                    }
            }
            if (description != null) {
                if (press?.visibility == View.VISIBLE) {
                    press?.visibility = View.GONE
                }
                // The abstract wraps at 80% of the screen width. On a 1080 px screen, that is 864
                // px.
                val maxWidth = DensityUtils.getScreenW(this) * 0.8f
                seriesAbstract?.visibility = View.VISIBLE
                setWrappedText(seriesAbstract, description, maxWidth)
            }

            seriesParent?.visibility = View.VISIBLE
            seriesCount?.visibility = View.VISIBLE
            seriesCount?.text = "共" + detail.total + "册"
            scanCount?.text = "共" + detail.total + "册"
        }
        // Runs for every type. It only switches the buy controls to the "everything already
        // bought" state when MyUtil.filterBooks returns null or an empty list.
        updateBuyButtons()
    }

    private fun updateBuyButtons() {
        val availableBooks = MyUtil.filterBooks(bookList, resType)
        // All buy controls are disabled and greyed out, and the total row is hidden. Nothing in
        // this method turns them back on.
        if (availableBooks.isNullOrEmpty()) {
            checkAll?.isEnabled = false
            MyUtil.setVisibilityIfChanged(findViewById(R.id.all_money_lay), View.GONE)
            MyUtil.setTextSafe(cartPutButton, "已全部购买")
            MyUtil.setViewBackgroundColor(activity, cartPutButton, R.color.color_9a)
            cartPutButton?.isEnabled = false
            checkParent?.isEnabled = false
        }
    }

    /**
     * Called on every bindBooks. setOnCheckedChangeListener replaces the earlier listener, so only
     * one is ever attached.
     */
    private fun bindCheckListener() {
        checkAll?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Resetting the box to false inside the listener fires the listener again with
                // isChecked false. That second pass clears the adapter selection and the total.
                if (bookList == null || bookList!!.isEmpty()) {
                    checkAll!!.isChecked = false
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
                    return@setOnCheckedChangeListener
                }
                // An empty result from getBooksForType counts as nothing to buy. The box is
                // reverted and a toast is shown.
                if (adapter?.getBooksForType()?.size == 0) {
                    checkAll!!.isChecked = false
                    MyUtil.showToastOnMain(activity, "无可购买商品")
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
                    return@setOnCheckedChangeListener
                }
            }
            // Reached for an uncheck, and for a check when there are books to buy.
            adapter?.setSelectAll(isChecked)
            updateTotalPrice()
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
    }

    /**
     * Stops early when there is no adapter or no selection list. Otherwise it adds each selected
     * book's price to totalPrice through DecimalMath.add2, starting from 0.0, and writes the same
     * formatted sum to both price labels.
     */
    private fun updateTotalPrice() {
        if (CollectionUtils.isNull(adapter)) return
        if (CollectionUtils.isNull(adapter!!.getSelectedBooksWithType())) return
        totalPrice = 0.0
        val size = adapter!!.getSelectedBooksWithType()!!.size
        for (i in 0 until size) {
            totalPrice = DecimalMath.add2(totalPrice, adapter?.getSelectedBooksWithType()?.get(i)!!.price.toDouble())
        }
        MyUtil.setTextSafe(cartAllMoney, MyUtil.formatFloat(totalPrice.toFloat()))
        MyUtil.setTextSafe(headAllMoney, MyUtil.formatFloat(totalPrice.toFloat()))
    }

    /**
     * The collect icon is only updated when bookId is present and AppConstants.loggedIn is true.
     * Otherwise it keeps whatever icon it currently shows.
     */
    private fun updateCollectState() {
        if (CollectionUtils.isNull(bookId)) return

        // When logged in, a null detail counts as not collected and sends 313. When not logged in,
        // no message is sent.
        if (AppConstants.loggedIn) {
            if (CollectionUtils.isNotNull(detail) && detail!!.isHouse) {
                KJLoger.log(logTag, "存在")
                messageHandler.obtainMessage(312).sendToTarget()
            } else {
                KJLoger.log(logTag, "不存在")
                messageHandler.obtainMessage(313).sendToTarget()
            }
        }
    }

    /**
     * A null list keeps the previous books and adapter, and skips the follow-up calls at the end.
     */
    private fun bindBooks(list: List<Book?>?) {
        if (null == list) return
        bookList = list
        // The adapter is built once, with messageHandler, so it can post the select-all and total
        // messages. Later loads only swap its list.
        if (adapter == null) {
            adapter = BookListAdapter(list, this, messageHandler, resType, true, true, true, 0)
            adapter!!.setSingleLineTitle(true)
            adapter?.setShowAuthors(true)
            adapter?.setSelectionListener {
            }
            adapter?.setItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                KJLoger.log(logTag, "点击了")
                // Prefers the current bookList, so a reload after the adapter was created still
                // opens the right book.
                val books = bookList ?: list
                if (CollectionUtils.isEmpty(books)) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position)
                    return@setItemClickListener
                }
                val intent = Intent(this@ActBookDetailList, ActBookDetail::class.java)
                // Maps the list type to the detail screen's type: 5 becomes 10, 6 becomes 7, and
                // any other value is passed on unchanged.
                val type =
                        if (resType == 5) {
                            10
                        } else if (resType == 6) {
                            7
                        } else {
                            resType
                        }
                intent.putExtra("bookId", books[position]?.id)
                intent.putExtra("type", type)
                intent.putExtra("book", books[position])
                intent.putExtra("bookName", books[position]?.titleCn)
                intent.putExtra("preUrl", pageName)
                intent.putExtra("preLevel", resType)
                intent.putExtra("preProductName", productName)
                intent.putExtra("Series", detail?.titleCn)
                // Request code 400 pairs with result 401 in onActivityResult, which redraws the
                // list.
                startActivityForResult(intent, 400)
                SensorsDataAutoTrackHelper.trackListView(parent, view, position)
            }
            listView?.adapter = adapter
            listView?.isFocusable = false
        } else adapter?.setBookList(list)
        // These three run after every successful bind, including the reload triggered by
        // updateLoginInfo.
        init()
        bindCheckListener()
        startBuyFlow()
    }

    /**
     * Splits str into two lines at the last character that still fits in maxWidth. The measured
     * width starts with the width of " 著". Example: maxWidth 100, a prefix of 20 and characters 10
     * wide each. For "ABCDEFGHIJ", the 9th character reaches 110, so charIndex drops from 8 to 7
     * and the text becomes "ABCDEFG\nHIJ".
     */
    private fun setWrappedText(text: TextView?, str: String?, maxWidth: Float) {
        if (null == text || null == str) return
        var charIndex = 0
        val paint = text.paint
        var curWidth = paint.measureText(" 著")
        for (item in str.toCharArray()) {
            curWidth += paint.measureText(item.toString() + "")
            if (curWidth > maxWidth) {
                charIndex -= 1
                break
            }
            charIndex++
        }
        var newStr: String? = str
        // When every character fits, charIndex equals the length and the string is kept whole.
        if (charIndex != 0 && charIndex < str.length) {
            val first = str.substring(0, charIndex)

            if (charIndex + 1 != str.length) {
                val second = str.substring(charIndex, str.length)
                newStr = "$first\n$second"
            } else {
                newStr = first
            }
        }
        // An empty string leaves the TextView's previous text in place.
        if (newStr!!.isNotEmpty()) {
            text.text = newStr
        }
    }

    /**
     * Uses the detail title once a detail is bound, and the inherited name before that.
     */
    override fun getProductName(): String {
        return if (CollectionUtils.isNull(detail)) {
            super.getProductName()
        } else detail!!.titleCn
    }

    override fun init() {
        setBookContext(6, adapter, null)
    }

    /**
     * Returns null without a detail. The image prefers coverImg and falls back to detailImg, the
     * type is fixed at 6, and the banner and hot-product flags come from the launching intent.
     */
    private fun buildShareModel(mutDetail: MutilDetail?): ShareModel? {
        if (null == mutDetail) return null
        val shareModel = ShareModel()
        shareModel.id = "" + mutDetail.id
        shareModel.setUserId(AppConstants.currentUserId)
        shareModel.description = mutDetail.brief
        shareModel.image = if (mutDetail.coverImg != null) mutDetail.coverImg else mutDetail.detailImg
        shareModel.length = "0"
        shareModel.type = 6
        shareModel.title = mutDetail.titleCn
        shareModel.favEntrancePageType = "详情页"
        shareModel.ruleSubjectClass = null
        shareModel.caseRefLevel = null
        shareModel.isBannerProduct = intent.getBooleanExtra("isBannerProduct", false)
        shareModel.isHPProduct = intent.getBooleanExtra("isHPProduct", false)
        shareModel.authorName = null
        return shareModel
    }

    override fun initWidget() {
        super.initWidget()
        // This check depends on resType, which is set from the intent in initData.
        if (resType == 5) {
            titleLeftView?.visibility = View.GONE
        }
        MyUtil.setVisibilityIfChanged(cartCountTv, View.GONE)

        MyUtil.setVisibilityIfChanged(likeButton, View.VISIBLE)
        likeButton?.setImageResource(R.mipmap.ic_detail_collect_black)
        likeButton?.scaleType = ImageView.ScaleType.FIT_XY
        shareButton?.setImageResource(R.mipmap.ic_detail_share_black)
        showCart(true)

        setImageSizes()
        backButton?.setImageResource(R.mipmap.ic_detail_back_black)

        listView?.isFocusable = false
    }

    /**
     * Back first closes an open share popup and consumes the key. Otherwise it runs onBackPressed
     * and then the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != sharePop && sharePop!!.isShowing) {
                sharePop?.dismiss()
                return true
            }
            onBackPressed()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_book_detail_list)
    }

    override fun initData() {
        super.initData()
        // The progress layout stays visible until onSuccess hides it. With no network, this method
        // returns here, so no request is made and the layout keeps showing.
        progressLayout?.visibility = View.VISIBLE
        fmLayout?.visibility = View.VISIBLE
        if (!MyUtil.isNetworkConnected(this)) return
        val intent = intent
        if (null != intent) {
            bookId = intent.getStringExtra("bookId")
            resType = intent.getIntExtra("type", -1)
            KJLoger.log(logTag, "type=$resType  id = $bookId")
        }
        if (resType == 5) {
            requestPath = ApiUrls.journalDetailPath
        } else if (resType == 6) {
            requestPath = ApiUrls.seriesDetailPath
        }
        // Without a book id, the error state is shown instead of sending a request.
        if (bookId == null) progressDialog?.showRequestError() else onGetDetail()
        leftImage?.setImageResource(R.mipmap.icon_book)
    }


    /**
     * After a login change, the selection is cleared and the detail is fetched again, so the
     * collect and purchase state reflect the new user.
     */
    override fun updateLoginInfo() {
        super.updateLoginInfo()
        if (adapter != null) adapter!!.clearSelection()
        showDialog()
        onGetDetail()
    }

    /**
     * The totals and the select-all box are reset before the request. If the box was checked and
     * the listener is attached, the reset also clears the adapter selection.
     */
    override fun onGetDetail() {
        MyUtil.setTextSafe(cartAllMoney, "0.00")
        MyUtil.setTextSafe(headAllMoney, "0.00")
        checkAll?.isChecked = false
        if (http == null) http = BaseHttp()
        http?.addParam("id", bookId)
        http?.addParam("userId", AppConstants.currentUserId)
        // The same BaseHttp is reused for later reloads. The parameters are added again on each
        // call.
        http?.requestWithDefaultParams(requestPath, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, strMsg: String?) {
                super.onFailure(errorNo, strMsg)
                progressDialog?.showRequestError()
                dismissDialog()
                KJLoger.log(logTag, "请求失败:$strMsg")
            }

            override fun onSuccess(json: String?) {
                super.onSuccess(json)
                KJLoger.log(logTag, "$resType" + "列表求到的数据=" + json)
                var mutil: MutilDetail?
                var response: MutilDetailResponse?
                val gson = Gson()
                if (progressLayout?.visibility == View.VISIBLE) progressLayout?.visibility = View.GONE
                try {
                    response = gson.fromJson(json, MutilDetailResponse::class.java)
                    // Only a state of 100 counts as success. Any other state, or a null response,
                    // dismisses the dialog and shows a failure toast.
                    if (null != response && response.state == 100) {
                        mutil = response.data
                        if (null == mutil) return
                        bindDetail(mutil)
                        dismissDialog()
                    } else {
                        dismissDialog()
                        MyUtil.showToastOnMain(this@ActBookDetailList, "请求失败")
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MyUtil.showToastOnMain(this@ActBookDetailList, "请求失败")
                }

            }
        })
    }

    //设置要显示的图片的大小
    private fun setImageSizes() {
        MyUtil.applyScaledLayout(this, headImage, ViewGroup.LayoutParams.MATCH_PARENT, 280, 2)
        MyUtil.applyScaledLayout(this, imageParent, ViewGroup.LayoutParams.MATCH_PARENT, 280, 1)
        MyUtil.applyScaledLayout(this, coverImage, 180, 240, 2)
    }

    /**
     * Does not start a purchase. It only sends a product-detail view event with the source page,
     * the title and the banner, hot and HPTrans flags from the intent, plus the detail.
     */
    private fun startBuyFlow() {
        if (CollectionUtils.isNull(detail)) return
        if (CollectionUtils.isNull(intent)) return
        val preUrl = intent.getStringExtra("preUrl")
        val productName: String? = detail?.titleCn
        val bannerProduct = intent.getBooleanExtra("isBannerProduct", false)
        val hotProduct = intent.getBooleanExtra("isHPProduct", false)
        val isHPTrans = intent.getBooleanExtra("isHPTrans", false)
        SaEventTracker.trackViewMutilProductDetail(preUrl, productName, bannerProduct, hotProduct, isHPTrans, detail, 6)
    }

    override fun onBackPressed() {
        // Result 401 tells the opener that the collect state changed, matching the 400/401 pairing
        // used with ActBookDetail here.
        if (needRefresh) setResult(401)
        finish()
        super.onBackPressed()
    }

    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        when (v?.id) {
            R.id.buy_vip -> {
                ActVip.start(0, activity) // 充值会员
            }
			// The same raw id that backButton is bound to. It behaves like the header area and
			// goes back.
			2131297030,
            R.id.second_main_head_relayId -> onBackPressed()
            R.id.head_title_view_likeId -> {
                /////// 收藏
                if (detail == null) return
                isSingle = false
                if (!checkLogin()) return
                // The dialog is built once. Its listener keeps detail.isHouse, the icon and
                // needRefresh in step with each add or remove.
                if (null == collectDialog) {
                    val shareModel = buildShareModel(detail)
                    val listener: CollectionDialog.CollectionListener = object : CollectionDialog.CollectionListener {
                        override fun onCollectionRemoved(collectionId: String) {
                            detail?.isHouse = false
                            messageHandler.sendEmptyMessage(313)
                            needRefresh = true
                        }

                        override fun onCancelled() {}

                        override fun onCollectionAdded(collectionId: String) {
                            detail?.isHouse = true
                            messageHandler.sendEmptyMessage(312)
                            needRefresh = true
                        }

                        override fun onCreateNewFolder() {}
                    }
                    collectDialog = CollectionDialog(this, 0, shareModel, false, listener)
                }
                // When the user is logged in and the item is already collected, the dialog only gets a fresh
                // model and is not shown. In every other case it is refreshed and shown anchored
                // to topLine.
                if (AppConstants.loggedIn && detail!!.isHouse) {
                    collectDialog?.setModel(buildShareModel(detail))
                } else {
                    collectDialog?.refreshAndShow(topLine)
                }
            }
            R.id.head_title_view_shareImgId -> {
                if (detail == null) return
                // The popup is built once, from the first detail. A null or empty brief becomes
                // "", and the link is shareUrlPrefix followed by the detail id.
                if (null == sharePop) {
                    var shareModel = buildShareModel(detail)
                    val titleCn: String? = detail?.titleCn
                    val des: String? = if (null == detail?.brief) "" else if (detail?.brief!!.isNotEmpty()) detail?.brief else ""
                    val url = ApiUrls.shareUrlPrefix.toString() + detail?.id
                    shareModel = MyUtil.fillShareModel(shareModel, titleCn, des, url, R.mipmap.series_share_icon)
                    sharePop = SharePop(this, shareModel, popListener)
                }
                showShareDialog()
            }
            R.id.cart_list_putBtId -> {
                /////// 购买
                if (CollectionUtils.isEmpty(bookList)) return
                if (!checkLogin()) return
                HttpUtil.checkLoginState(activity, object : HttpCallback() {
                    override fun onSuccess(result: Boolean) {
                        super.onSuccess(result)
                        if (result) {
                            if (adapter == null) return
                            // Reports separately that nothing is left to buy and that nothing is
                            // selected. Only with a non-empty selection does it go on to
                            // reinitAndCheck.
                            if (adapter?.getBooksForType()?.size == 0) {
                                MyUtil.showToastOnMain(getActivity(), "无可购买图书")
                                return
                            }
                            val selected = adapter?.getSelectedBooksWithType()
                            if (selected == null || selected.size == 0) {
                                MyUtil.showToastOnMain(activity, "请选取需要购买的图书")
                            } else {
                                reinitAndCheck()
                            }
                        }
                    }
                })
            }
            R.id.check_parentId,
            R.id.check_all_text -> {
                if (CollectionUtils.isNull(checkAll)) return
                // Toggling the box runs the listener from bindCheckListener, which updates the
                // adapter and the total.
                checkAll?.let { it.isChecked = !it.isChecked }
            }
            else -> {
            }
        }
    }

    override fun getResType(): Int {
        return resType
    }

    override fun refrush() {
        if (adapter == null) return
        // Delegates to the adapter to remove selected entries that are no longer available.
        adapter!!.removeUnavailableSelected()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to UMShareAPI so the share popup gets its callbacks, before the
        // list's own request is handled.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // 401 from the book detail opened with code 400 means that screen changed something, so
        // the rows are redrawn.
        if (requestCode == 400 && resultCode == 401) {
            if (adapter != null) adapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 and above, the theme is switched before super.onCreate so it takes effect
        // before the layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != loaderThread) {
            if (!loaderThread!!.isInterrupted) {
                loaderThread?.interrupt()
                loaderThread = null
            }
        }
        // http is released and cleared so no later call reuses this instance.
        if (null != http) http!!.f()
        http = null
    }

    override fun onAccountLose() {
        super.onAccountLose()
        // Only redraws the existing rows. No new data is fetched here.
        if (adapter != null) adapter!!.notifyDataSetChanged()
    }
}
