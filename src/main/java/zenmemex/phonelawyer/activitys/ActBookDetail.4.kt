package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.ApiUrls
import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import app.dialog.GiftCardResultDialog
import listener.HttpCallback
import listener.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.BaseBean
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.PurchasedInfo
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.RoundImageView
import zenmemex.phonelawyer.customviews.SharePop
import zenmemex.phonelawyer.dialog.CacheDownloadTipsDialog
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger
import app.ui.dialog.CollectionDialog
import app.util2.CartUtil
import app.util2.CollectionUtils

public class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {


    @JvmField
    val logTag: String


    @JvmField
    var isCartLoaded: Boolean = false


    @JvmField
    var isAuthorized: Boolean = false

    @JvmField
    var coverUrl: String? = null

    @JvmField
    val tmPermissionKeyA: String
    @JvmField
    val bookId: String
    @JvmField
    val shopUrlPrefix: String

    @JvmField
    var currentActivity: Activity? = null

    @JvmField
    var bookId2: String? = null

    @JvmField
    val handler: DetailHandler


    @JvmField
    val messageWhat: Int

    @JvmField
    var cacheTipsDialog: CacheDownloadTipsDialog? = null



    @BindView(id = R.id.lose_tvId)
    @JvmField
    var loseImage: ImageView? = null

    @BindView(id = R.id.main_adapter_imagId)
    @JvmField
    var coverImage: RoundImageView? = null



    @JvmField
    var bookType2: Int = 0

    /**
     * 当其为母库文章时，这个数据就是母库文章的数据，否则和它的父Book相同。
     */
    @JvmField
    var book2: Book? = null

    @JvmField
    var parentBook: Book? = null


    @JvmField
    var bookName: String? = null



    @BindView(id = R.id.relative_text)
    @JvmField
    var relativeTextView: TextView? = null



    @BindView(id = R.id.buy_vip)
    @JvmField
    var buyVipView: TextView? = null


    @BindView(click = true, id = R.id.act_book_detail_checkId)
    @JvmField
    var checkBox: CheckBox? = null


    @BindView(id = R.id.type_layId)
    @JvmField
    var typeLayout: LinearLayout? = null

    @BindView(id = R.id.activity_tips)
    @JvmField
    var activityTips: TextView? = null


    @BindView(id = R.id.relative_parent_layId)
    @JvmField
    var relativeParent: View? = null

    @BindView(click = true, id = R.id.from_jikan_parent_layId)
    @JvmField
    var fromJikanParent: View? = null

    @BindView(click = true, id = R.id.head_title_view_shareImgId)
    @JvmField
    var shareImage: ImageView? = null


    @BindView(id = R.id.article_vip)
    @JvmField
    var articleVipImage: ImageView? = null

    @BindView(id = R.id.cart_moneyId)
    @JvmField
    var cartMoneyView: TextView? = null

    @BindView(id = R.id.cart_money_rightId)
    @JvmField
    var cartMoneyRightView: TextView? = null

    @BindView(click = true, id = R.id.fist_adapter_bookLayId)
    @JvmField
    var bookCoverView: ImageView? = null

    @BindView(id = R.id.total_priceId)
    @JvmField
    var totalPriceText: TextView? = null


    @BindView(id = R.id.chakangengduoId4)
    @JvmField
    var pressView: TextView? = null

    @BindView(id = R.id.chakangengduoId6)
    @JvmField
    var pressTimeView: TextView? = null

    @BindView(id = R.id.chakangengduoId5)
    @JvmField
    var isbnView: TextView? = null


    @BindView(id = R.id.act_book_detail_titleId)
    @JvmField
    var titleView2: TextView? = null
    @BindView(id = R.id.book_detail_mai_authorId)
    @JvmField
    var authorView2: TextView? = null
    @BindView(id = R.id.chakangengduoId7)
    @JvmField
    var epubSizeView: TextView? = null

    @BindView(click = true, id = R.id.book_detail_contentJianjieId)
    @JvmField
    var contentIntroView: CheckOverSizeTextView? = null


    @BindView(id = R.id.book_detail_gaosimohuLayId)
    @JvmField
    var mohuLayout: RelativeLayout? = null

    /**
     * 出版日期
     */
    @BindView(id = R.id.book_detail_pulish_timeId)
    @JvmField
    var publishDateView: TextView? = null



    @BindView(click = true, id = R.id.act_book_detail_try_readId)
    @JvmField
    var tryReadView: TextView? = null

    @JvmField
    var isTrialReading: Boolean = false

    /**
     * 是否已经购买
     */
    @JvmField
    var hasPurchased: Boolean = false

    @JvmField
    var canRead: Boolean = false
    @JvmField
    var enabled = true

    fun getCoverView(): ImageView? {
        // Type 8 uses its own cover view. All other types use loseImage.
        if (bookType2 == 8) {
            return articleVipImage
        }
        return loseImage
    }


    fun showShareView() {
        // The share popup is built once with the URL for the current type and reused afterwards,
        // so a later change to bookType2 does not affect it.
        if (sharePop == null) {
            var baseUrl = ApiUrls.SHARE_BOOK_URL
            if (bookType2 == 10) {
                baseUrl = ApiUrls.SHARE_PAPER_URL
            } else if (bookType2 == 8) {
                baseUrl = ApiUrls.SHARE_ARTICLE_URL
            } else if (bookType2 == 9) {
                baseUrl = ApiUrls.SHARE_MASTERPLATE_URL
            } else if (bookType2 == 17) {
                baseUrl = ApiUrls.SHARE_MATERIAL_URL
            }
            // Assumes book2 and bookId2 are already set. A share request before the detail has
            // been bound throws here.
            sharePop = SharePop(currentActivity, MyUtil.fillShareModelWithImage(buildShareModel(book2!!), book2?.titleCn, book2?.brief,
                    baseUrl + bookId2!!, book2?.imgUrl), popListener)
        }
        showShareDialog()
    }


    fun setBuyClickListener(buyType: Int, cartFlag: Boolean) {
        buyVipView?.setOnClickListener { v -> onBuyClick(cartFlag, buyType, this, v) }
    }

    @JvmField
    var buyDialog: GiftCardResultDialog? = null

    fun showLoadingDialog(string: String?) {
        // A single dialog is created lazily and reused for every loading message.
        if (buyDialog == null) {
            buyDialog = GiftCardResultDialog(getActivity())
        }
        buyDialog!!.showResult(string, false, false)
        buyDialog!!.show()
    }

    /**
     * Does nothing during trial reading. The loading dialog is shown only on calls after the
     * first, because enabled is cleared after the first load starts. The displayed price and
     * checkbox are reset before the detail is reloaded on a background thread.
     */
    override fun onGetDetail() {
        if (isTrialReading) {
            return
        }
        if (!enabled) {
            showDialog()
        }
        MyUtil.setTextSafe(totalPriceText, "0.00")
        checkBox?.isChecked = false
        synchronized(this) {
            Thread(Runnable { loadDetail(this) }).start()
        }
        if (enabled) {
            enabled = false
        }
    }

    fun bindBook(parseObject: Book?) {
        parentBook = parseObject
        // For type 9, the masterplate nested inside the book is what gets displayed. parentBook
        // always keeps the outer object, whose masterplateSource provides the cover.
        if (bookType2 == 9) {
            book2 = parseObject?.masterplate
        } else {
            book2 = parseObject
        }
        KJLoger.f(logTag, "start = " + book2?.trialStart + " end = " + book2?.trialEnd)
        KJLoger.f("showModel", "showModel = " + book2?.show)
        // Everything below depends on book2. A book of type 9 with no masterplate stops here,
        // leaving the views unchanged.
        if (book2 == null) {
            KJLoger.f(logTag, ("图书为空"))
            return
        }
        if (CollectionUtils.isNotEmpty(book2?.fileList)) {
            KJLoger.f(logTag, "pdf地址=" + book2?.fileList?.get(0)?.path)
        }

        if (null == bookName) {
            bookName = book2?.titleCn
        }

        if (bookType2 == 10) {
            if (book2!!.haseLibrary() && MyUtil.isNotEmpty(book2?.libUrl)) {
                MyUtil.setVisibilityIfChanged(shareImage, View.VISIBLE)
            } else {
                MyUtil.setVisibilityIfChanged(shareImage, View.GONE)
            }
        }

        bindAuthors(book2!!)

        // Concatenating with an empty string turns a null imgUrl into the text "null", so temp is
        // never null and the check below always passes.
        val temp = book2?.imgUrl.toString() + ""
        if (null != temp) {
            coverUrl = temp
        }

        epubSizeView?.text = MyUtil.formatFloat(book2?.epubSize) + "M"

        val tagList = book2?.tagList
        if (CollectionUtils.isNotEmpty(tagList)) {
            // The tag row is laid out using the layout's current width. If this runs before the
            // layout has been measured, that width is 0.
            val contentWidth = typeLayout!!.width
            MyUtil.addTagViews(typeLayout, currentActivity, tagList, 0, contentWidth, true, true, bookType2)
        }

        // Appending a fixed suffix guarantees at least 8 characters whenever pressTime is
        // non-empty, so the substring(0, 8) below cannot throw. For pressTime "20190305", temp2
        // becomes "20190305111" and is rewritten as "2019年03月05日".
        var temp2 = book2?.pressTime + "111"
        if (book2?.pressTime == null || book2?.pressTime!!.length == 0) {
            if (isSpecialVersion()) {
                if (publishDateView?.visibility == View.GONE) {
                    publishDateView!!.visibility = View.VISIBLE
                }
                publishDateView?.text = "出版日期  " + "暂无"
            }
        } else {
            // 按 yyyyMMdd 拆分为年月日
            if (temp2.length > 7) {
                // Assumes pressTime is in yyyyMMdd order: characters 0-3 are the year, 4-5 the
                // month and 6-7 the day.
                val yearString = temp2.substring(0, 4)
                val monthString = temp2.substring(4, 6)
                val dayString = temp2.substring(6, 8)
                temp2 = yearString + "年" + monthString + "月" + dayString + "日"
            }
            pressTimeView?.text = temp2
            if (isSpecialVersion()) {
                if (publishDateView?.visibility == View.GONE) {
                    publishDateView!!.visibility = View.VISIBLE
                }
                // After reformatting, the first 8 characters of "2019年03月05日" are "2019年03月05", so
                // the trailing day marker is cut off here.
                publishDateView?.text = "出版日期  " + temp2.substring(0, 8)
            }
        }

        showPrice(book2!!)

        sendStatusMessage()

        refreshBookState(book2!!)

        if (book2?.isbn != null) {
            isbnView?.text = book2?.isbn
        }

        if (book2?.press != null) {
            pressView?.text = book2?.press
            if (isSpecialVersion()) {
                if (authorView2?.visibility == View.GONE) {
                    authorView2!!.visibility = View.VISIBLE
                }
                if (CollectionUtils.isNotEmpty(book2?.authorList) && book2?.authorList?.get(0)?.nameCn != null) {
                    authorView2?.text = "" + MyUtil.ellipsizeAuthors(authorView2, "主编  ", "", 0,
                            book2?.authorList, true, false)
                }
            }
        }

        if (isMasterplateType()) {
            cartMoneyView?.setPadding(0, 0, 0, 0)
            cartMoneyRightView?.setPadding(0, 0, 0, DensityUtils.a(currentActivity!!, 2f))

            val s = findCachedViewById(R.id.cart_monneyFuhaoId) as TextView?
            s?.setPadding(0, 0, 0, DensityUtils.a(currentActivity!!, 2f))

        }

        if (isSpecialVersion()) {
            cartMoneyView?.visibility = View.GONE
            (findCachedViewById(R.id.cart_monneyFuhaoId) as TextView?)?.visibility = View.GONE
        } else {
            authorView2?.visibility = View.GONE
        }

        if (isMasterplateType()) {
            var urlAddress: String? = null
            if (isThesis()) {
                urlAddress = book2?.journal?.imgUrl
            } else {
                urlAddress = parseObject?.masterplateSource?.imgUrl
            }
            loadCover(coverImage, urlAddress)
        } else {
            loadCover(bookCoverView, temp)
        }

        setOverLineListener(contentIntroView, 1)


        val articleList = book2?.articleList
        // The checkbox is disabled only when an article list exists and is empty. A null list
        // leaves it enabled.
        if (articleList != null && articleList.size == 0) {
            checkBox?.isEnabled = false
        }

        // These adjustments are posted so they run after layout, when the measured sizes are
        // available.
        titleView2?.post { adjustTitleLayout(this) }

        if (isMasterplateType()) {
            mohuLayout?.post { syncMohuHeight(this) }
        } else {
            mohuLayout?.post { applyMeasuredMohuHeight(this) }
        }
    }

    /**
     * 书本是否已购买，返回true，已购，返回false，未购
     */
    fun handlePurchase(cartState: Int): Boolean {
        // A null book2 counts as not purchased, and no cart or purchase record is written.
        if (CollectionUtils.isEmpty(book2)) {
            return false
        }
        // A cart state of 2 means the purchase is already stored locally, so recording it and
        // updating the cart only happen when the server reports a purchase that the local cart
        // state does not yet reflect.
        if (book2!!.hasBuy() && cartState != 2) {
            book2?.type = getDisplayType()
            HttpUtil.recordPurchase(getActivity(), book2)
            // A cart state of -1 means the local cart has no row for this book, so one is
            // inserted. Any other state updates the existing row to 2.
            if (cartState == -1) {
                LocalDbHelper.addCartItem(currentActivity, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                        CartUtil.buildOrderedModel(book2), false, false)
            } else {
                LocalDbHelper.updateCartState(book2?.id, book2!!.type, 2,
                        DbManager.getInstance().getWritableDatabase())
            }
            setNeedRefresh(true)
        }

        // Returns true if either the local cart state or the book itself marks it as bought.
        return cartState == 2 || book2!!.hasBuy()
    }

    fun openBook() {
        if (bookType2 == 9 && !checkLogin()) {
            return
        }
        val typeCart = LocalDbHelper.getCartStatus(DbManager.getInstance()
                .getReadableDatabase(), AppConstants.currentUserId,
                book2?.titleCn, book2?.id + "", bookType2)

        // Reading is allowed if any of the three sources says so: the local cart or purchase
        // state, hasPurchased, or canRead. Otherwise the state is re-initialised and the method
        // stops before any file lookup or download.
        if (handlePurchase(typeCart) || hasPurchased || canRead) {
            KJLoger.f(logTag, "已购状态 bookName = " + book2?.titleCn)
        } else {
            reinitAndCheck()
            return
        }
        val fileInfo = buildFileInfo() ?: return
        val fileHasDownload = LocalDbHelper.isFileDownloaded(DbManager.getInstance().getReadableDatabase(), fileInfo)
        KJLoger.f(logTag, "fileHasDownload = $fileHasDownload")
        // The file must be marked as downloaded in the database and also exist on disk. A database
        // record whose file was deleted falls through to the download branch.
        if (fileHasDownload
                && LocalDbHelper.isLocalFileExists(getDisplayType(), fileInfo.fileId)) {
            KJLoger.f(logTag, "文件已下载，直接进行阅读")

            // A logged-in user whose purchase is not confirmed is shown the account dialog instead
            // of reading. A user who is not logged in is asked to log in first, and the purchase
            // is then checked in the callback.
            if (AppConstants.isLoggedIn && !hasPurchased) {
                MyUtil.showAccountLostDialog(currentActivity)
                return
            }

            if (!hasPurchased) {
                HttpUtil.runAfterLogin(getActivity(), book2?.id, getDisplayType(), PurchaseCallback(fileInfo, this@ActBookDetail))
            } else {
                val localUrl = LocalDbHelper.getFileUrl(DbManager.getInstance().getReadableDatabase(), book2?.id,
                        getDisplayType())
                KJLoger.f(logTag, "localUrl = $localUrl")
                KJLoger.f(logTag, "mBook.epubUrl = " + book2?.epubUrl)
                if (!localUrl.isNullOrEmpty()) {
                    // 本地地址与网络地址一致（或无法比较）时直接阅读本地文件
                    if (!CollectionUtils.hasText(book2?.epubUrl) || !CollectionUtils.hasText(localUrl)) {
                        handler.obtainMessage(messageWhat, fileInfo).sendToTarget()
                        return
                    }
                    if (book2?.epubUrl.equals(localUrl)) {
                        handler.obtainMessage(messageWhat, fileInfo).sendToTarget()
                        return
                    }
                }
                KJLoger.f(logTag, "网络地址与本地地址不一致")
                fileInfo.url = book2?.epubUrl
                // When no local URL is stored, the network URL is saved for next time. When a
                // different one is stored, the cache for that book is cleared before downloading
                // again, so a stale file is not reused.
                if (localUrl.isNullOrEmpty()) {
                    LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(),
                            book2?.id, getDisplayType(), book2?.epubUrl)
                } else {
                    MyUtil.clearCache(getActivity(),
                            book2?.id, getDisplayType(), book2?.epubUrl)
                }
                downloadBook(fileInfo)
            }

        } else {
            if (!MyUtil.isNetworkConnected(currentActivity)) {
                MyUtil.showTipDialog(currentActivity, "网络无连接,请开启网络")
                return
            }

            // Returns when permissions are still being requested (request code 423). openBook must
            // be called again once they are granted.
            if (MyUtil.requestPermissions(this, 423)) {
                return
            }

            // For type 7, before the cart has loaded, the book's own epubUrl is downloaded
            // directly and the stored URL lookup is skipped.
            if (bookType2 == 7 && !isCartLoaded) {
                fileInfo.url = book2?.epubUrl
                if (CollectionUtils.isEmpty(fileInfo.url)) {
                    MyUtil.showToastOnMain(currentActivity, "无效的资源地址")
                    return
                }
                if (!hasPurchased) {
                    if (AppConstants.isLoggedIn) {
                        MyUtil.showAccountLostDialog(currentActivity)
                        return
                    }
                    HttpUtil.checkLoginState(currentActivity, object : HttpCallback() {
                        override fun onSuccess(t: Boolean) {
                            super.onSuccess(t)
                            if (t) {
                                downloadBook(fileInfo)
                            }
                        }
                    })
                } else {
                    downloadBook(fileInfo)
                }
                return
            }

            val localUrl = LocalDbHelper.getFileUrl(DbManager.getInstance()
                    .getReadableDatabase(), book2?.id, getDisplayType())
            // With no stored URL, the download address is fetched from the server. Responses that
            // are not a PurchasedInfo are ignored, so nothing is downloaded in that case.
            if (MyUtil.isEmptyValue(localUrl)) {
                HttpUtil.fetchPurchasedInfo(book2?.id, bookType2,
                        object : HttpCallback() {
                            override fun onSuccess(content: BaseBean) {
                                super.onSuccess(content)
                                if (content is PurchasedInfo) {
                                    val downloadUrl = content.url
                                    KJLoger.f(logTag, "网络请求到的URL=" + downloadUrl)
                                    fileInfo.url = downloadUrl
                                    // The size from the server is in MB and is converted to bytes,
                                    // but only when no length is already known.
                                    if (fileInfo.length == 0L) {
                                        fileInfo.length = MyUtil.mbToBytes(content.size)
                                    }
                                    downloadBook(fileInfo)
                                }
                            }
                        })
            } else {
                fileInfo.url = localUrl
                downloadBook(fileInfo)
            }
        }
    }

}
