package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import listener.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.ShareModel
import zenmemex.phonelawyer.dialog.CacheDownloadTipsDialog
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.MyUtil
import org.json.JSONException
import org.json.JSONObject
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger
import app.common.UserInfoPrefs
import app.util2.CollectionUtils
import app.util2.ImageLoader
import app.ui.dialog.CollectionDialog
import app.ui.dialog.LoseImageSpan

class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {
    private var bookType2 = 0
    var book2: Book? = null
    var bookList: ArrayList<Book>? = null
    var http: BaseHttp? = null
    var cacheTipsDialog: CacheDownloadTipsDialog? = null
    private var downloadState = -1
    private val logTag = "ActBookDetail"
    private val receiver = MessageHandler()

    @BindView(id = R.id.head_title_view_audioId, click = true)
    var audioImage: ImageView? = null

    @BindView(id = R.id.act_book_detail_titleId)
    var titleTv: TextView? = null

    @BindView(id = R.id.tm_title)
    var titleText: TextView? = null

    @BindView(id = R.id.check_parentId)
    var checkParent: View? = null

    @BindView(id = R.id.cart_moneyId)
    var cartMoneyView: TextView? = null

    @BindView(id = R.id.cart_money_rightId)
    var cartMoneyRightView: TextView? = null

    @BindView(id = R.id.paper_buy, click = true)
    var paperBuyView: View? = null

    @BindView(id = R.id.article_vip)
    var articleVipImage: ImageView? = null

    @BindView(id = R.id.buy_vip)
    var buyVipView: TextView? = null

    @BindView(id = R.id.exchange)
    var exchangeView: View? = null

    @BindView(id = R.id.main_head)
    var mainHeadView: View? = null

    @BindView(id = R.id.relative_text)
    var relativeTextView: TextView? = null

    @BindView(id = R.id.head_download_state, click = true)
    var downloadStateImageView: ImageView? = null

    @BindView(id = R.id.book_detail_add_cart_btnId, click = true)
    var addCartButton: Button? = null

    @BindView(id = R.id.book_detail_book_buy_btnId, click = true)
    var bookBuyButton: TextView? = null

    @BindView(id = R.id.book_detail_start_read_btnId, click = true)
    var startReadButton: View? = null

    @BindView(id = 2131297522, click = true)
    var buyTextView: TextView? = null

    @BindView(id = R.id.act_book_detail_try_readId, click = true)
    var tryReadView: TextView? = null

    @BindView(id = R.id.buy_vip_bottom, click = true)
    var buyVipBottomButton: Button? = null

    var coverBitmap: Bitmap? = null
    var currentActivity: Activity? = null
    var isFileDownloaded = false
    var fileInfo: FileInfo? = null
    var statusFlag = false

    fun setTitleWithLoseImage() {
        val text = MyUtil.normalizeBrackets(titleTv?.text?.toString())
        val scaledBitmap = ImageLoader.scaleBitmap(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_lose_img), DensityUtils.a(getActivity(), 30f), DensityUtils.a(getActivity(), 15f))
        val loseSpan = LoseImageSpan(this, scaledBitmap)

        //在标题前边加一个空格
        val title2 = text.substring(0, 2)
        // Repeats the first two characters of the title in front of it, followed by a space, so
        // the span over 0..2 can draw the image in place of that copy. For example, "民法典" becomes
        // "民法 民法典" with "民法" drawn as the image. The title must have at least two characters, or
        // substring throws.
        val newBookTitle = "$title2 $text"
        val spannableString = SpannableString(newBookTitle)
        spannableString.setSpan(loseSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleTv?.text = spannableString
    }

    fun setTitleWithEllipsis() {
        val bookTitle = MyUtil.normalizeBrackets(titleTv?.text?.toString())
        val bItmap = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_lose_img)
        val scaledBitmap = ImageLoader.scaleBitmap(bItmap, DensityUtils.a(getActivity(), 30f), DensityUtils.a(getActivity(), 15f))
        val loseSpan = LoseImageSpan(this, scaledBitmap)
        // Joins the title twenty times so the measured width goes past the limit and the text is
        // trimmed by getName3 to fit.
        val intenalText = bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle
        val width = (1 * DensityUtils.a(getActivity(), 30f)).toFloat()
        val textW = MyUtil.measureTextWidth(titleTv, intenalText)
        // The limit is twice DensityUtils.d. The 30dp image width is subtracted from it to get the
        // room left for text.
        val displayWidth = (2 * DensityUtils.d(getActivity())).toFloat()
        var lastShowText: String? = ""
        // lastShowText is only filled here, when the text plus the image is wider than the limit.
        if (textW + width > displayWidth) {
            val realTextWid = displayWidth - 1.0f * width
            lastShowText = MyUtil.getName3(titleTv, intenalText, realTextWid)
        }

        //在标题前边加一个空格
        val title2 = lastShowText!!.substring(0, 2)
        // Here the two copied characters go at the end, after a space, and the span over the last
        // two characters draws the image there.
        val newBookTitle = lastShowText + " " + title2
        val spannableString = SpannableString(newBookTitle)
        spannableString.setSpan(loseSpan, spannableString.length - 2, spannableString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        titleTv?.text = spannableString
    }

    /**
     * "coupon" holds a JSON string, so it is parsed a second time. A missing "coupon", "flag" or
     * "id" throws JSONException to the caller.
     */
    fun showCoupon(json: JSONObject) {
        val coupon = json.getString("coupon")
        val jsonCoupon = JSONObject(coupon)
        val flag = jsonCoupon.getBoolean("flag")
        val id = jsonCoupon.getString("id")
        KJLoger.f(logTag, "flag=" + flag + "  id = " + id)
        // When flag is true, the exchange entry replaces the journal buttons and opens the coupon
        // with this id. Otherwise the journal buttons come back.
        if (flag) {
            MyUtil.setVisibilityIfChanged(exchangeView, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.GONE)
            if (exchangeView != null) exchangeView!!.setOnClickListener { v: View -> openJournalCoupon(id, this@ActBookDetail, v) }
        } else {
            MyUtil.setVisibilityIfChanged(exchangeView, View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.VISIBLE)
        }
    }

    fun showPrice(book: Book) {
        if (book.price != null) {
            cartMoneyView?.text = "" + book.decimalPrice
        }
        // Type 7 compares against the paper price and masterplate types against the original cost.
        // The struck-through price shows only when it is higher than the selling price.
        if (bookType2 == 7 || isMasterplateType()) {
            var userPrice: String? = ""
            userPrice = if (bookType2 == 7) {
                book.paperPrice
            } else { //范本
                book.originalCost
            }
            //设置删除线
            MyUtil.setStrikeThrough(cartMoneyRightView)
            try {
                // If either value is not a number, the catch below leaves the visibility as it
                // was.
                if (TextUtils.isEmpty(userPrice) || MyUtil.toFloat(book.price) >= MyUtil.toFloat(userPrice)) {
                    MyUtil.setVisibilityIfChanged(cartMoneyRightView, View.GONE)
                } else {
                    MyUtil.setVisibilityIfChanged(cartMoneyRightView, View.VISIBLE)
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            if (CollectionUtils.hasText(userPrice)) {
                MyUtil.setTextSafe(cartMoneyRightView, MyUtil.formatFloat(MyUtil.toFloat(userPrice)) + "有米")
            }
        }
    }

    fun setVipStyle(who: Int) {
        when (who) {
            1 -> {
                MyUtil.setTextColorRes(currentActivity, findViewById<TextView>(R.id.vip_tips), R.color.color_815d27)
                MyUtil.setTextColorRes(currentActivity, buyVipView, R.color.ebbf7f)
                findViewById<RelativeLayout>(R.id.vip_parent).setBackgroundResource(R.mipmap.ic_details_top_bg_vip)
            }
            2 -> {
                MyUtil.setTextColorRes(currentActivity, findViewById<TextView>(R.id.vip_tips), R.color.color_693d2c)
                MyUtil.setTextColorRes(currentActivity, buyVipView, R.color.F0D8CE)
                findViewById<RelativeLayout>(R.id.vip_parent).setBackgroundResource(R.mipmap.ic_details_top_bg_svip)
            }
        }
    }

    fun setDownloadIconVisible(visible: Boolean) {
        val state = if (visible) View.VISIBLE else View.GONE
        MyUtil.setVisibilityIfChanged(downloadStateImageView, state)
    }

    fun requestBookDetail(id: String?, strings: String?) {
        http = BaseHttp()
        http?.addParam("id", id)
        // userId is sent only when all four conditions hold, so the visit is added to the browsing
        // record.
        if (AppConstants.isFirstRun) {
            if (!AppConstants.isLoggedIn) {
                if (!TextUtils.isEmpty(AppConstants.currentUserId)) {
                    if (addToScan) {
                        http?.addParam("userId", AppConstants.currentUserId)
                        KJLoger.f(logTag, "加入浏览记录")
                    }
                }
            }
        }
        //线上论文
        if (isOnlineBook()) {
            http?.addGetParam("id", id)
        }
        // Non-online books use method 1. Online books use method 0 and also send id as a GET
        // parameter.
        val method = if (!isOnlineBook()) 1 else 0
        http?.requestByMethod(strings, method, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, strMsg: String?) {
                KJLoger.f(logTag, "详情请求失败errorNo=$errorNo  strMsg=$strMsg")
                val handler = this@ActBookDetail.receiver
                handler.post(Runnable { this@ActBookDetail.progressDialog?.showRequestError() })
            }

            override fun onSuccess(info: String?) {
                KJLoger.f(logTag, "详情请求成功$info")
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(info)
                    val state = jsonObject.getInt("state")
                    // Only state 100 carries a book. Any other state sends message 310 to the
                    // handler.
                    if (state == 100) {
                        val data = jsonObject.getString("data")
                            ?: return
                        var book: Book? = null
                        // Type 10 wraps the book under "model" next to other fields, and parseJson
                        // reads those fields unless isZFlag is set.
                        when (bookType2) {
                            10 -> {
                                val data2 = JSONObject(data)
                                val bookJson = data2.getString("model")
                                if (!isZFlag) {
                                    parseJson(data2)
                                }
                                book = Gson().fromJson(bookJson, Book::class.java)
                            }
                            else -> {
                                book = Gson().fromJson(data, Book::class.java)
                            }
                        }
                        if (book != null) {
                            val handler = this@ActBookDetail.receiver
                            // The parsed book reaches the UI as message 9 on the receiver handler.
                            handler.post(Runnable { handler.obtainMessage(9, book).sendToTarget() })
                            dismissDialog()
                        }
                    } else {
                        val handler = this@ActBookDetail.receiver
                        handler.post(Runnable {
                            handler.sendEmptyMessage(310)
                        })
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun updateIconFlag(book: Book?, flag: ImageView?, state: Int) {
        if (book == null || flag == null) {
            return
        }
        // Lost books and books without a show model get no flag. An iconFlag of 0 or less hides
        // it.
        if (book.isLose) return
        val show = book.show ?: return
        MyUtil.setVisibilityIfChanged(flag, if (show.iconFlag > 0) View.VISIBLE else View.GONE)
        when (show.iconFlag) {
            1 -> MyUtil.setImageResourceIfValid(flag, R.mipmap.book_state_new_book)
            2 -> handlePurchase(state)
            3 -> handlePurchase(state)
        }
    }

    fun buildShareModel(book: Book?): ShareModel? {
        if (book == null) {
            return null
        }
        val shareModel = ShareModel()
        shareModel.id = book.id.toString() + ""
        shareModel.userId = AppConstants.currentUserId
        shareModel.description = book.brief
        shareModel.image = book.imgUrl
        shareModel.shareBitmap = coverBitmap
        shareModel.length = "0"
        shareModel.type = bookType2
        shareModel.price = book.price
        shareModel.title = book.titleCn
        shareModel.tagList = book.tagList
        shareModel.favEntrancePageType = "详情页"
        shareModel.pagerPrice = book.paperPrice
        shareModel.ruleSubjectClass = null
        shareModel.caseRefLevel = null
        shareModel.showModel = book.show
        shareModel.isBannerProduct = intent.getBooleanExtra("isBannerProduct", false)
        shareModel.isHPProduct = intent.getBooleanExtra("isHPProduct", false)
        shareModel.authorName = null
        // Falls back to the principal authors when authorList has no items.
        if (CollectionUtils.hasItems(book.authorList)) {
            shareModel.authorList = book.authorList
        } else {
            shareModel.authorList = book.principalAuthorList
        }
        return shareModel
    }

    /**
     * Returns true only when the tips were already shown on an earlier call. While the dialog is
     * open, and on the call that first shows it, the result is false. The download icon is hidden
     * during the tips, and the stored flag makes every later call return true.
     */
    fun showCacheTipsIfNeeded(): Boolean {
        //引导提示
        if (cacheTipsDialog != null) {
            if (cacheTipsDialog!!.isShowing) {
                return false
            }
        }
        if (UserInfoPrefs.getBoolean(getActivity(), "SHOW_CACHE_TIPS", false)) {
            return true
        }
        val tipsDialog = CacheDownloadTipsDialog(getActivity())
        cacheTipsDialog = tipsDialog
        tipsDialog.setOnDismissListener { dialog: DialogInterface -> this@ActBookDetail.onCacheTipsDismiss(dialog) }
        setDownloadIconVisible(false)
        val handler = receiver
        handler.post { this@ActBookDetail.onCacheTipsPosted() }
        UserInfoPrefs.putBoolean(getActivity(), "SHOW_CACHE_TIPS", true)
        return false
    }

    override fun updateHeaderAlpha(alpha: Int, isUp: Boolean) {
        // Alpha from 11 to 139 is used as is. 10 or less makes the header fully transparent, and
        // 140 or more jumps straight to 255.
        if (alpha in 11..139) {
            mainHeadView?.background?.setAlpha(alpha * 1)
        } else if (alpha <= 10) {
            mainHeadView?.background?.setAlpha(0)
        } else {
            mainHeadView?.background?.setAlpha(255)
        }
    }

    fun setDownloadState(state: Int) {
        // Skips the reload when the state has not changed, so the downloading GIF is not
        // restarted. States 1 and 3 show the downloading GIF, 2 shows finished, and anything else
        // shows the normal icon.
        if (downloadState == state) {
            return
        }
        when (state) {
            1 -> ImageLoader.loadGif(getActivity(), R.mipmap.ic_downloading, downloadStateImageView)
            2 -> ImageLoader.load2(getActivity(), R.mipmap.ic_download_state_finish, downloadStateImageView)
            3 -> ImageLoader.loadGif(getActivity(), R.mipmap.ic_downloading, downloadStateImageView)
            else -> ImageLoader.load2(getActivity(), R.mipmap.ic_download_state_normal, downloadStateImageView)
        }
        // Recorded only after the image load has been issued.
        downloadState = state
    }

    fun showBuyPrice() {
        // The price is drawn as bold orange HTML after three spaces.
        val buyText = "购买电子书   <strong><font color=\"#ff6012\";font-weight=\"bold\">" + book2?.decimalPrice + "有米</font></strong>"
        bookBuyButton?.text = Html.fromHtml(buyText)
        MyUtil.setVisibilityIfChanged(bookBuyButton, View.VISIBLE)
    }

    fun onDownloadStateChanged(fileId: String?, type: Int, isSuccess: Boolean) {
        val info = buildFileInfo() ?: return
        // Ignores events for other files or types. On success, status 2 is saved to the database
        // before the icon changes. On failure, the icon goes back to downloading.
        if (fileId == info.fileId && type == info.type) {
            if (isSuccess) {
                info.status = 2
                LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), info)
                setDownloadState(info.status)
            } else {
                setDownloadState(1)
            }
        }
    }

    val displayType: Int
        get() {
            // In the special version, type 10 shows as 8 and every other type shows as 9.
            if (isSpecialVersion()) {
                return if (bookType2 == 10) {
                    8
                } else {
                    9
                }
            }
            return bookType2
        }

    fun updateBottomButtons(state: Int) {
        // Resets all bottom buttons first, so each branch below only changes what differs from
        // this base.
        MyUtil.setVisibilityIfChanged(tryReadView, View.GONE)
        MyUtil.setVisibilityIfChanged(addCartButton, View.GONE)
        MyUtil.setVisibilityIfChanged(buyVipBottomButton, View.GONE)
        MyUtil.setVisibilityIfChanged(startReadButton, View.VISIBLE)

        // A purchased item hides prices and shows a read button. Otherwise the buy button shows
        // the price.
        if (handlePurchase(state)) {
            if (showCacheTipsIfNeeded()) {
                MyUtil.setVisibilityIfChanged(downloadStateImageView, View.VISIBLE)
            }
            (articleVipImage?.layoutParams as RelativeLayout.LayoutParams).leftMargin = 0
            MyUtil.setVisibilityIfChanged(findViewById<View>(2131296647), View.GONE)
            MyUtil.setVisibilityIfChanged(cartMoneyView, View.GONE)
            MyUtil.setVisibilityIfChanged(cartMoneyRightView, View.GONE)
            if (bookType2 == 7 || bookType2 == 8) {
                MyUtil.setVisibilityIfChanged(checkParent, View.GONE)
            }
            // book2 must be set before a purchased state reaches this point.
            val hasReader = LocalDbHelper.getHasReadProgress(DbManager.getInstance().getWritableDatabase(), book2!!.id, bookType2)
            KJLoger.f(logTag, " hasReader = $hasReader")
            if (bookType2 == 8) {
                MyUtil.setViewBackgroundColor(currentActivity, buyTextView, R.color.ff6012)
                MyUtil.setTextSafe(buyTextView, "阅读")
            } else if (CollectionUtils.notEmpty(hasReader) && hasReader != "0" && hasReader != "0.00") {
                MyUtil.setViewBackgroundColor(currentActivity, buyTextView, R.color.f5a6)
                MyUtil.setTextSafe(buyTextView, "继续阅读")
            } else {
                MyUtil.setViewBackgroundColor(currentActivity, buyTextView, R.color.ff6012)
                MyUtil.setTextSafe(buyTextView, "开始阅读")
            }
        } else {
            MyUtil.setVisibilityIfChanged(downloadStateImageView, View.GONE)
            MyUtil.setViewBackgroundColor(currentActivity, buyTextView, R.color.ff6012)
            if (isMasterplateType()) {
                // Masterplate types are labelled as a thesis or a template; all other types are
                // labelled as an e-book.
                if (isThesis()) {
                    MyUtil.setTextSafe(buyTextView, "购买论文  " + book2?.decimalPrice + "有米")
                } else {
                    MyUtil.setTextSafe(buyTextView, "购买范本  " + book2?.decimalPrice + "有米")
                }
            } else {
                MyUtil.setTextSafe(buyTextView, "购买电子书  " + book2?.decimalPrice + "有米")
            }
        }
    }
}
