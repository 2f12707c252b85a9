/*
 * Base activity for buying one item or a selection from a list. A subclass first stores the page
 * type plus a list adapter, book or material through setBookContext or setMaterialContext, then
 * calls requestBalance. That call builds a PayInfo for the page type, turns the chosen items into
 * JSON and asks HttpUtil.checkBalance about them. The reply fills in price, balance, coupons and
 * the valid items, then either opens ActPayInfo with request code 400 or shows a dialog about
 * invalid items. A broadcast receiver registered in initWidget and removed in onDestroy forwards
 * refresh, detail, purchase and back actions to hooks that subclasses override, and
 * onActivityResult re-checks or refreshes on return.
 */
package zenmemex.phonelawyer.activitys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import adapters.BookListAdapter
import app.config.AppConstants
import callback.HttpCallback
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Author
import zenmemex.phonelawyer.allbean.BaseBean
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.CheckBalance
import zenmemex.phonelawyer.allbean.Material
import zenmemex.phonelawyer.allbean.PayInfo
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.sa.ButtonName
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.utils.KJLoger
import app.util2.CollectionUtils

abstract class ActBaseBuy : BaseSwipBackActivity() {
    /**
     * Created once by initAction, then unregistered and set back to null in onDestroy, so a new
     * registration happens only while it is null.
     */
    private var receiver: ActionReceiver? = null

    /** 是否需要刷新  */
    var needRefresh = false

    /** 商品页面类型  */
    var bookType: Int = 0

    /** 列表商品集合  */
    protected var bookCollection: BookListAdapter? = null

    /** 单一商品对象  */
    var book: Book? = null

    /** 资源对象  */
    @JvmField
    protected var material: Material? = null

    /** 系列id  */
    var seriesId: String? = null

    /** 试读标示  */
    var tryRead = false

    /** 是否正在请求  */
    private var requesting = false
    /**
     * Reused across showInvalidDialog calls and created there with the my_dialog style on first
     * use.
     */
    private var dialog: MyAlertDialog? = null

    /**
     * 返回名称列表
     */
    private fun getNameList(list: List<Author>?): String {
        // Starts empty, so a null or empty list yields an empty string; otherwise each author's
        // nameCn is appended after MyUtil.appendEnumComma has processed the running text.
        var rs = ""
        if (CollectionUtils.isNullOrEmpty(list)) return rs
        for (author in list!!) {
            rs = MyUtil.appendEnumComma(rs) + author.nameCn
        }
        return rs
    }

    /**
     * The null check keeps the receiver from being registered twice; it listens for six actions,
     * each handled in ActionReceiver.onReceive.
     */
    private fun initAction() {
        if (receiver == null) {
            receiver = ActionReceiver()
            val filter = IntentFilter()
            filter.addAction("refrush")
            filter.addAction("refrush_btn")
            filter.addAction("need_refrush")
            filter.addAction("getDetail")
            filter.addAction("buy_success")
            filter.addAction("go_prepage")
            registerBroadCast(receiver, filter)
        }
    }

    /**
     * 请求是否欠费，然后跳转支付页面 或者其他页面
     */
    fun requestBalance() {
        // 如果正在请求，直接返回
        if (requesting) return
        // 创建商品集合
        val payInfo: PayInfo? = buildPayInfo()
        // Items sent to the balance check. Which ones depends on bookType, and the list may stay
        // empty, for example when a list page has no selection or the single book is null.
        val books = ArrayList<Book?>()
        when (bookType) {
            // List pages send the adapter's current selection rather than the single book field.
            10, 6, 17 -> {
                // 添加列表中的商品
                if (CollectionUtils.isNotNull(bookCollection)) {
                    if ((bookCollection != null && CollectionUtils.isNotEmpty(bookCollection!!.getSelectedBooksWithType()))) {
                        books.addAll(bookCollection!!.getSelectedBooksWithType())
                    }
                }
            }

            3 -> {
                // 加入课程对象
                val course = Book()
                // Courses are checked through a placeholder Book whose id is the material's
                // columnId, or null when no material is set.
                course.id = if (material != null) material!!.columnId else null
                course.type = bookType
                books.add(course)
            }

            else -> {
                if (book != null) {
                    // 类型未设置时，使用bookType 替换 type
                    if (book!!.type == 0) book!!.type = bookType
                    books.add(book)
                }
            }
        }
        // onPreStart sets requesting and shows the progress dialog; onFailure and onFinish clear
        // it, and only after that can a later requestBalance call get past the guard at the top.
        val json: String = HttpUtil.bookListToJson(books)
        HttpUtil.checkBalance(
            getActivity(), json, seriesId,
            object : HttpCallback() {
                // On failure the pay page is still opened, with enough set to true and the locally
                // assembled items as the valid list.
                override fun onFailure(errorNo: Int, strMsg: String?) {
                    super.onFailure(errorNo, strMsg)
                    dismissDialog()
                    MyUtil.showToastOnMain(getActivity(), "请求失败")
                    requesting = false
                    if (payInfo != null) payInfo.enough = true
                    if (payInfo != null) payInfo.validList = books
                    // 跳转支付页面
                    startActivityForResult(
                        Intent(getActivity(), ActPayInfo::class.java)
                            .putExtra("info", payInfo),
                        400
                    )
                }

                override fun onFinish() {
                    super.onFinish()
                    requesting = false
                    dismissDialog()
                }

                override fun onPreStart() {
                    super.onPreStart()
                    requesting = true
                    showDialog()
                }

                // payInfo is null when buildPayInfo found no selection on a list page, which is
                // why every write to it below is guarded.
                override fun onSuccess(bean: BaseBean?) {
                    super.onSuccess(bean)
                    val data = (bean as CheckBalance).data
                    if (CollectionUtils.isNullOrEmpty(data)) return
                    // 保存余额到本地
                    HttpUtil.saveBalance(getActivity(), data.getYM(), data.getMQ())
                    // 根据返回结果查询是否欠费
                    if (payInfo != null) payInfo.price = data.sum
                    if (payInfo != null) payInfo.balance = data.getYM()
                    if (payInfo != null) payInfo.enough = data.isFlag
                    if (payInfo != null) payInfo.validList = data.validList
                    if (payInfo != null) payInfo.couponList = data.couponList
                    if (payInfo != null) payInfo.coupon = data.coupon
                    // 使用优惠券
                    if (payInfo != null) {
                        // Coupon check: affordable when the total is at most the two stored
                        // AppConstants values and the coupon summed. This overwrites the isFlag
                        // value set a few lines above.
                        payInfo.enough = (data.sum.toDouble()
                                <= (AppConstants.lastLatitude
                                + AppConstants.lastLongitude + data.coupon.toDouble()))
                    }
                    // 关闭对话框
                    dismissDialog()
                    // When any item is invalid, the dialog is shown instead of the pay page. For
                    // example num 3 and inValidNum 1 pass disClose false, giving pages 6 and 10 a
                    // continue-paying choice; num 3 and inValidNum 3 pass true, giving a final
                    // notice.
                    if (data.inValidNum > 0) {
                        if (payInfo != null) payInfo.bookList = data.validList
                        val list = data.validList
                        // authorName is filled only when exactly one valid item remains.
                        if ((list != null) && (list.size == 1)) {
                            if (payInfo != null) {
                                payInfo.authorName = getNameList(list[0]?.authorList)
                            }
                        }
                        // A null validList counts as zero items, like the null-tolerant check just
                        // above.
                        if (payInfo != null) payInfo.number = (list?.size ?: 0).toString() + ""
                        // 显示失效提示
                        showInvalidDialog(data.num == data.inValidNum, true, payInfo)
                    } else {
                        // 跳转支付页面
                        startActivityForResult(
                            Intent(getActivity(), ActPayInfo::class.java)
                                .putExtra("info", payInfo),
                            400
                        )
                    }
                }
            })
    }

    /**
     * 获取标题
     */
    fun getBookTitle(): String? {
        return book?.titleCn
    }

    /**
     * 获取页面类型名称
     */
    fun getPageTypeName(): String {
        // Only bookType 6 and 10 count as list pages here; every other value, including 17,
        // reports the detail page.
        if (bookType == 6 || bookType == 10)
            return "列表页"
        else
            return "详情页"
    }

    /**
     * 生成新的PayInfo
     */
    fun buildPayInfo(): PayInfo? {
        // Returns null for types 6, 10 and 17 when the selection is empty. Every other type
        // returns an object, whose fields stay null when book or material is unset.
        val result = PayInfo()
        when (bookType) {
            // Series types are priced as their single-item types: 6 uses 7, 10 uses 8 and 17 uses
            // 9.
            6 -> {
                // 图书系列
                result.resType = 7
                val list = bookCollection?.getSelectedBooksWithType()
                if (CollectionUtils.isEmpty(list)) return null
                // resType is assigned before this call because sumPrice receives it and stamps it
                // onto every selected item.
                result.price = sumPrice(list!!, result.resType).toString()
                result.typeName = "图书"
                result.bookList = list
                // authorName is set only for a single selection, while authorList always comes
                // from the first selected item.
                if (list.size == 1)
                    result.authorName = getNameList(list.get(0)?.principalAuthorList)
                result.authorList = list.get(0)?.principalAuthorList
                result.number = list.size.toString() + ""
                result.unit = "本"
                result.url = list.get(0)?.imgUrl
                result.seriesId = seriesId
            }

            3 -> {
                // 课程
                result.price = material?.price
                result.typeName = "课程"
                // Prefers the column name and falls back to the material's own title when the
                // column name is null or empty.
                result.bookName = if ((CollectionUtils.isNullOrEmpty(material?.columName)))
                    material?.titleCn
                else
                    material?.columName
                result.authorList = material?.authorList
                result.resType = 3
                result.url = material?.imgUrl
            }

            8 -> {
                // 论文
                result.price = book?.price
                result.typeName = "论文"
                result.bookName = book?.titleCn
                result.authorList = book?.authorList
                result.resType = 8
            }

            10 -> {
                // 论文系列
                val paper = bookCollection?.getSelectedBooksWithType()
                if (CollectionUtils.isEmpty(paper)) return null
                result.resType = 8
                result.price = sumPrice(paper!!, result.resType).toString()
                result.typeName = "论文"
                result.bookList = paper
                if (paper.size == 1)
                    result.authorName = getNameList(paper.get(0)?.authorList)
                result.authorList = paper.get(0)?.authorList
                result.number = paper.size.toString() + ""
                result.unit = "本"
            }

            9 -> {
                // 范本
                result.price = book?.price
                result.typeName = "范本"
                result.bookName = book?.titleCn
                // For these items the source list takes the place of an author list, and the same
                // holds for type 17 below.
                result.authorList = book?.sourceList
                result.resType = 9
            }

            17 -> {
                // 范本系列
                val items = bookCollection?.getSelectedBooksWithType()
                if (CollectionUtils.isEmpty(items)) return null
                result.resType = 9
                result.price = sumPrice(items!!, result.resType).toString()
                result.typeName = "范本"
                result.bookList = items
                if (items.size == 1)
                    result.authorName = getNameList(items.get(0)?.sourceList)
                result.authorList = items.get(0)?.sourceList
                result.number = items.size.toString() + ""
                result.unit = "篇"
            }

            else -> {
                // 图书
                result.price = book?.price
                result.typeName = "图书"
                result.bookName = book?.titleCn
                result.authorList = book?.principalAuthorList
                result.resType = 7
                result.url = book?.imgUrl
            }
        }
        // Applied after the switch for every type that did not return null: balance is read from
        // AppConstants.lastLatitude, and page and tryread copy this activity's fields.
        result.balance = AppConstants.lastLatitude
        result.page = bookType
        result.tryread = tryRead
        return result
    }

    /**
     * Adds up the prices and, as a side effect, rewrites each item's type to resType. For example
     * two items priced 12.5 and 7.5 with resType 8 return 20.0 and both items end with type 8. A
     * null or empty list returns 0.0.
     */
    fun sumPrice(list: MutableList<Book?>?, resType: Int): Double {
        if (CollectionUtils.isNullOrEmpty(list)) return 0.0
        var sum = 0.0
        for (item in list!!) {
            // A null item or a null price throws here.
            sum += item!!.price!!.toDouble()
            if (item.type == 0 || item.type != resType) {
                item.type = resType
            }
        }
        return sum
    }

    /**
     * 设置材料上下文
     *
     * @param type 商品页面类型
     * @param list 列表商品集合
     * @param ma 资源对象
     */
    fun setMaterialContext(
        type: Int, list: BookListAdapter?,
        ma: Material?
    ) {
        // Must run before requestBalance or buildPayInfo, which read these fields; the book field
        // is left unchanged.
        bookType = type
        bookCollection = list
        material = ma
    }

    /**
     * 设置商品上下文
     *
     * @param type 商品页面类型
     * @param list 列表商品集合
     * @param b 单一商品对象
     */
    fun setBookContext(type: Int, list: BookListAdapter?, b: Book?) {
        // Same role as setMaterialContext, but it sets the single book and leaves material
        // unchanged.
        bookType = type
        bookCollection = list
        book = b
    }

    override fun getButtonName(): ButtonName {
        // The button name follows the inherited isSingle flag.
        return if (isSingle) ButtonName.BUY else ButtonName.COLLECT
    }

    override fun getPageName(): String {
        // The log prints bookType, but the page name is chosen from getResType(); values other
        // than 6, 7, 8 and 10 fall back to the parent's name.
        KJLoger.log("SA.", "book_type=$bookType")
        // 其他类型返回父类的页面名称
        val resType = getResType()
        when (resType) {
            6 -> return "系列详情页"
            7 -> return "图书详情页"
            8 -> return "论文详情页"
            10 -> return "刊物详情页"
            else -> return super.getPageName()
        }
    }

    /**
     * Called by the receiver for buy_success with the intent's id extra; it does nothing unless a
     * subclass overrides it.
     */
    open fun onBuySuccess(id: String?) {
    }

    /** 界面初始化  */
    abstract fun init()

    /**
     * 收到刷新按钮的广播时调用
     */
    open fun onRefreshButton() {
    }

    /**
     * 获取详情
     */
    abstract fun onGetDetail()

    /**
     * 刷新页面
     */
    abstract fun refrush()

    /**
     * 页面跳转到前一个页面
     */
    open fun onGoPrePage() {
    }

    override fun initWidget() {
        super.initWidget()
        // The receiver is registered here, after the parent's widget setup, and stays registered
        // until onDestroy.
        initAction()
    }

    /**
     * 显示商品无法购买提示
     *
     * @param disClose  商品是否全部失效
     * @param isList    是否是列表商品
     * @param payInfo   支付信息
     */
    fun showInvalidDialog(
        disClose: Boolean, isList: Boolean,
        payInfo: PayInfo?
    ) {
        // The dialog object is reused; its text, buttons and listeners are set again on every
        // call.
        if ((CollectionUtils.isNullOrEmpty(dialog)))
            dialog = MyAlertDialog(this, R.style.my_dialog)
        // flag marks a final notice with a single button. It stays false only for pages 6 and 10
        // when some items are still valid, or for a bookType not listed below, which also leaves
        // text null.
        var flag = false
        var hidden = 0
        var text: String? = null
        when (bookType) {
            7 -> {
                text = "图书已失效，您可以浏览其他商品"
                flag = true
            }
            6, 10 -> {
                if (!disClose) {
                    text = "您当前选中的商品存在部分失效及无法购买问题，请确认是否继续支付剩余商品。"
                } else {
                    text = if (isList) ("您当前选中的商品已失效,请选择其他商品") else ("刊物已失效，您可以浏览其他商品")
                    flag = true
                }
            }
            8 -> {
                text = "论文已失效，您可以浏览其他商品"
                flag = true
            }
            3 -> {
                text = "课程已失效，您可以浏览其他商品"
                flag = true
            }
            14 -> {
                text = "课件已失效，您可以浏览其他商品"
                flag = true
            }
            4 -> {
                text = "观点已失效，您可以浏览其他资源"
                flag = true
            }
            17 -> {
                text = "范源已失效，您可以浏览其他商品"
                flag = true
            }
            9 -> {
                text = "范本已失效，您可以浏览其他商品"
                flag = true
            }
        }
        dialog?.showTextDialog("提示信息", text, flag, false)
        // Without flag the dialog offers cancel and continue-paying buttons, the second in the
        // ff6012 color.
        if (!flag) {
            dialog?.setCancelAndConfirmText("再想想", "继续支付")
            dialog?.setButtonColors(getActivity(), hidden, R.color.ff6012)
        } else
            dialog?.setSingleButtonText("好的")
        // On dismissal, list pages 6 and 10 reload their detail so the selection reflects the
        // invalid items. Other pages leave only after a final notice.
        dialog?.setDismissListener {
            if (isList && ((bookType == 10) || (bookType == 6))) {
                onGetDetail()
            } else if (flag) {
                onGoPrePage()
            }
        }
        dialog?.setContentTypeface(Typeface.DEFAULT)
        // Button 0 only dismisses. Button 1 either closes a final notice or, when some items
        // remain, opens the pay page with the payInfo built from the server's valid list.
        dialog?.setClickListener { v ->
            when (v) {
                0 -> dialog?.dismiss()
                1 -> if (flag) {
                    dialog?.dismiss()
                    // 单个课程、观点、课件失效时返回结果并关闭页面
                    if (bookType == 3 ||
                        bookType == 4 ||
                        bookType == 14
                    ) {
                        if (tryRead)
                            setResult(405)
                        else
                            setResult(401)
                        finish()
                    }
                } else if (payInfo != null) {
                    // 继续支付剩余商品
                    this@ActBaseBuy.startActivityForResult(
                        Intent(getActivity(), ActPayInfo::class.java)
                            .putExtra("info", payInfo),
                        400
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is tested first, so a return from request 307 always re-runs init and the
        // balance check whatever the resultCode. Otherwise a 401 result marks the page for refresh
        // and refreshes it at once.
        if (requestCode == 307) {
            // 重新初始化并检查余额
            reinitAndCheck()
        } else if (resultCode == 401) {
            needRefresh = true
            this.refrush()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            // Set back to null after unregistering so a later onDestroy does not unregister it a
            // second time.
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    /**
     * 重新初始化和检查数据
     */
    fun reinitAndCheck() {
        // init runs first so that requestBalance reads the context fields it sets up.
        this.init()
        // 检查是否欠费
        requestBalance()
    }

    /**
     * Inner class, so each action can call the enclosing activity's hooks directly.
     */
    inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts without an intent or an action are ignored, as are actions not listed
            // below; need_refrush only sets the flag and does not refresh.
            if (null == intent) return
            if (intent.action == null) return
            when (intent.action) {
                "buy_success" -> onBuySuccess(intent.getStringExtra("id"))
                "refrush_btn" -> this@ActBaseBuy.onRefreshButton()
                "go_prepage" -> this@ActBaseBuy.onGoPrePage()
                "getDetail" -> onGetDetail()
                "need_refrush" -> needRefresh = true
                "refrush" -> this@ActBaseBuy.refrush()
                else -> {}
            }
        }
    }
}
