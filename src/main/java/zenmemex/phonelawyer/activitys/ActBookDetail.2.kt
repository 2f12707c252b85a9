package zenmemex.phonelawyer.activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Message
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.data.DbManager
import app.data.LocalDbHelper
import app.config.AppConstants
import app.dialog.GiftCardResultDialog
import app.ui.dialog.CollectionDialog
import app.util2.CollectionUtils
import app.util2.DecimalMath
import adapters.BookListAdapter
import image.ImageLoader
import listener.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.CartModel
import zenmemex.phonelawyer.allbean.RelatedBooks
import zenmemex.phonelawyer.allbean.TMModel
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.dialog.CacheDownloadTipsDialog
import zenmemex.phonelawyer.download.DownloadService
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {

    @JvmField @BindView(click = true, id = R.id.goBack) var backButton: ImageView? = null
    @BindView(id = R.id.main_adapter_titleviewId) var titleView: TextView? = null
    @BindView(id = R.id.activity_tips) var activityTips: TextView? = null
    @BindView(id = R.id.total_priceId) var totalPriceText: TextView? = null
    @BindView(click = true, id = R.id.fist_adapter_bookLayId) var bookCoverView: ImageView? = null
    @BindView(click = true, id = R.id.more_lineanLayId) var moreLineLayout: LinearLayout? = null
    @BindView(click = true, id = R.id.tipTextView) var downloadStatusText: TextView? = null
    @BindView(click = true, id = R.id.act_book_detail_checkId) var checkBox: CheckBox? = null
    @BindView(id = R.id.book_parentId) var bookParent: View? = null
    @BindView(id = R.id.relative_text) var relativeTextView: TextView? = null
    @BindView(click = true, id = R.id.book_detail_start_read_btnId) var startReadButton: View? = null
    @BindView(click = true, id = R.id.buyTextView) var buyTextView: TextView? = null
    @BindView(id = R.id.myScrollViewId) var scrollView: MyScrollView? = null
    @BindView(click = true, id = R.id.act_book_detail_try_readId) var tryReadView: TextView? = null
    @BindView(click = true, id = R.id.buy_vip_bottom) var buyVipBottomButton: Button? = null
    @BindView(id = R.id.lineanLay_progressDialogId) var progressLayout: View? = null
    @BindView(id = R.id.progress_waitId) var progressDialog: MyProgressDialog? = null
    @BindView(id = R.id.book_detail_gaosimohuLayId) var mohuLayout: RelativeLayout? = null
    @BindView(id = R.id.topLineId) var topLine: View? = null

    @SensorsDataInstrumented
    fun openBookDetail(book: Book?, view: View) {
        val intent = Intent(getContext(), ActBookDetail::class.java)
        intent.putExtra("bookId", book?.journalId)
        intent.putExtra("type", 10)
        // The book must be non-null, because the title is asserted here even though the id is read
        // null-safely. Request code 400 lets the caller recognise the result.
        intent.putExtra("bookName", book!!.titleCn)
        startActivityForResult(intent, 400)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onBuyCheckChanged(button: CompoundButton, checked: Boolean) {
        // Checking "select all" is refused and the box is unchecked again when the book has no
        // article list, an empty list, or nothing purchasable. Unchecking always goes through and
        // clears the selection.
        if (checked) {
            if (book2?.articleList == null) {
                checkBox!!.isChecked = false
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
                return
            }
            if (book2?.articleList?.size == 0) {
                checkBox!!.isChecked = false
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
                return
            }
            // This check is the only rejection that shows a toast. A null purchasable list does
            // not count as empty here.
            if (adapter?.purchasableBooks?.size == 0) {
                checkBox!!.isChecked = false
                MyUtil.showToastOnMain(activity, "无可购买商品")
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
                return
            }
        }
        // Every path that does not return ends by recomputing the total, so the price shown
        // follows the selection.
        adapter?.selectAll(checked)
        updateTotalPrice()
        SensorsDataAutoTrackHelper.trackViewOnClick(button)
    }

    @SensorsDataInstrumented
    fun onRelatedItemClick(parent: AdapterView<*>, row: View, position: Int, id: Long) {
        val intent = Intent(activity, ActBookDetail::class.java)
        // The position is used directly as an index into bookList, so it must match the adapter's
        // order.
        intent.putExtra("bookId", bookList?.get(position)?.id)
        intent.putExtra("type", getDisplayType())
        intent.putExtra("bookName", bookList?.get(position)?.titleCn)
        intent.putExtra("preUrl", getPageName())
        intent.putExtra("preLevel", getResType())
        intent.putExtra("preProductName", getProductName())
        startActivity(intent)
        SensorsDataAutoTrackHelper.trackListView(parent, row, position)
    }

    fun onTabCheckChanged(mode: Int, checked: Boolean) {
        if (checked) {
            // Mode 1 also toggles the "more" row along with its flag. Any other mode only changes
            // the second flag.
            if (mode == 1) {
                isFirstTabShown = true
                moreLineLayout?.visibility = View.VISIBLE
            } else {
                isSecondTabShown = true
            }
        } else if (mode == 1) {
            isFirstTabShown = false
            moreLineLayout?.visibility = View.GONE
        } else {
            isSecondTabShown = false
        }
    }

    open fun adjustTitleLineSpacing() {
        // Line spacing is reset to 1.0 only when the title wraps to exactly two lines.
        if (titleView != null && titleView!!.lineCount == 2) {
            titleView!!.setLineSpacing(0f, 1.0f)
        }
    }

    open fun addToCart(book: Book?) {
        if (book == null) return
        // Type 10 removes each selected book from the cart as a type 8 item. Any other type
        // removes only the given book, under its own type. The selected list is read once, so its
        // size is fixed before the loop.
        if (bookType2 == 10) {
            val localAdapter = adapter ?: return
            val selectedList = localAdapter.selectedBooksWithType
            if (CollectionUtils.isEmpty(selectedList)) return
            val countToAdd = selectedList!!.size
            for (i in 0 until countToAdd) {
                val selectedBook = selectedList[i]
                val cartModel = CartModel()
                cartModel.userId = AppConstants.currentUserId
                cartModel.type = 8
                cartModel.id = "" + selectedBook.id
                LocalDbHelper.removeCartItem(this@ActBookDetail, cartModel, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
            }
        } else {
            val cartModel = CartModel()
            cartModel.userId = AppConstants.currentUserId
            cartModel.type = bookType2
            cartModel.id = "" + book.id
            LocalDbHelper.removeCartItem(this@ActBookDetail, cartModel, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
        }
    }

    var cacheTipsDialog: CacheDownloadTipsDialog? = null
    var tmModel: TMModel? = null
    var activity: Activity? = null
    @JvmField var fileInfo: FileInfo? = null
    @JvmField var isCartLoaded: Boolean = false
    var isAuthorized: Boolean = false
    var receiverRegistered: Boolean = false
    private val logTag: String
    @JvmField var bookType2: Int = 0
    private val messageWhat: Int
    var activeUpdateReceiver: ActiveUpdateReceiver? = null
    var isFirstTabShown: Boolean = false
    var isSecondTabShown: Boolean = false
    var coverBitmap: Bitmap? = null
    var getAdSuccess: Boolean = false
    var bookList: ArrayList<Book>? = null
    var coverThread: Thread? = null
    @JvmField var adapter: BookListAdapter? = null
    @JvmField var hasPurchased: Boolean = false
    var isTrialReading: Boolean = false
    var favoriteManager: CollectionDialog? = null
    var isFavoriteReady: Boolean = false
    @JvmField var totalPrice: Double = 0.0
    private var book2: Book? = null
    private var buyDialog: GiftCardResultDialog? = null
    @JvmField var checkCart: Boolean = false
    private val handler: MessageHandler

    open fun syncMohuHeight() {
        // This copies height, not measuredHeight. Before layout that value can still be 0, even
        // after the measure call.
        mohuLayout!!.measure(0, 0)
        val bookCoverMohuLayout = findCachedViewById(R.id.book_detail_gaosimohuId) as RelativeLayout
        bookCoverMohuLayout.layoutParams.height = mohuLayout!!.height
    }

    open fun applyMeasuredMohuHeight() {
        mohuLayout!!.measure(0, 0)
        val measuredHeight = mohuLayout!!.measuredHeight
        // The cover blur height is copied only when the measured height is positive, so a zero
        // measure does not collapse it.
        if (measuredHeight > 0) {
            val bookCoverMohuLayout = findCachedViewById(R.id.book_detail_gaosimohuId) as RelativeLayout
            bookCoverMohuLayout.layoutParams.height = measuredHeight
        }
    }

    @SuppressLint("WrongViewCast")
    open fun adjustLayout() {
        val coverWidth = MyUtil.widthScaleToPx(activity, 210f)
        // The cover keeps a 3:4 width-to-height ratio. Example: a scaled width of 210 px gives a
        // height of 280 px.
        val coverHeight = coverWidth * 4 / 3
        MyUtil.setViewSize(activity, bookCoverView, coverWidth, coverHeight)
        MyUtil.setViewSizePx(activity, findViewById(R.id.instead), 0, 88)
        MyUtil.setViewSizePx(activity, findViewById(R.id.head_title_parentLayId), 0, 88)

        if (bookType2 == 8) {
            bookParent?.setPadding(
                MyUtil.widthScaleToPx(this, 30f),
                MyUtil.heightScaleToPx(this, 10f),
                0,
                MyUtil.heightScaleToPx(this, 24f)
            )
            val layoutParams = mohuLayout?.layoutParams as LinearLayout.LayoutParams
            // -2 is WRAP_CONTENT, so the blur layout grows to fit its content in both branches.
            // The cast requires the parent to be a LinearLayout.
            layoutParams.height = -2
            mohuLayout!!.layoutParams = layoutParams
        } else {
            bookParent?.setPadding(
                MyUtil.widthScaleToPx(this, 30f),
                MyUtil.heightScaleToPx(this, 20f),
                0,
                MyUtil.heightScaleToPx(this, 36f)
            )
            val layoutParams = mohuLayout?.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = -2
            mohuLayout!!.layoutParams = layoutParams
        }

        backButton!!.setImageResource(R.mipmap.ic_detail_back)
    }

    open fun centerTitles() {
        MyUtil.applyBoldStroke(findViewById(R.id.main_lay_titleId))
        MyUtil.applyBoldStroke(findViewById(R.id.main_lay_titleId3))
        MyUtil.applyBoldStroke(findViewById(R.id.main_lay_titleId9))
        MyUtil.applyBoldStroke(findViewById(R.id.from_title))
        MyUtil.applyBoldStroke(relativeTextView)
    }

    open fun setVipButtonLabel(purchaseMode: Int) {
        // A mode equal to AppConstants.retryCount shows the member label. Mode 2 shows the SVIP
        // label. Any other mode leaves the button as it is.
        if (purchaseMode == AppConstants.retryCount) {
            MyUtil.setTextSafe(buyVipBottomButton, "开通会员")
            MyUtil.setViewBackgroundColor(activity, buyVipBottomButton, R.color.ebbf7f)
        } else if (purchaseMode == 2) {
            MyUtil.setTextSafe(buyVipBottomButton, "开通SVIP")
            MyUtil.setViewBackgroundColor(activity, buyVipBottomButton, R.color.d2a087)
        }
    }

    fun updateTotalPrice() {
        // The total is reset only once both the adapter and its selection exist. Otherwise the
        // previous total and text are left as they are.
        if (CollectionUtils.isNull(adapter)) return
        val selectedList = adapter!!.selectedBooksWithType
        if (CollectionUtils.isNull(selectedList)) return
        totalPrice = 0.0
        val selectedCount = adapter!!.selectedBooksWithType!!.size
        for (i in 0 until selectedCount) {
            val selectedBook = adapter?.selectedBooksWithType?.get(i)
            // Prices are added with DecimalMath.add2 instead of plain double addition. Each price
            // must be a parseable number, or parseDouble throws. Example: "12.5" plus "7.3" gives
            // 19.8.
            totalPrice = DecimalMath.add2(totalPrice, java.lang.Double.parseDouble(selectedBook!!.price))
        }
        val displayText = MyUtil.formatFloat(totalPrice.toFloat())
        MyUtil.setTextSafe(totalPriceText, displayText)
    }

    open fun setTipsDialog(tipsDialog: CacheDownloadTipsDialog?) {
        cacheTipsDialog = tipsDialog
    }

    open fun toggleFavorite() {
        isSingle = false
        val book = book2 ?: return
        if (checkLogin()) {
            if (favoriteManager == null) {
                favoriteManager = CollectionDialog(activity, bookType2, buildShareModel(book), false, this)
            }
            // A book already in a collection is removed from it. Otherwise the collection dialog
            // is shown under the top line. The dialog is built once and reused, and nothing
            // happens when the login check fails.
            if (isHouseBook()) {
                favoriteManager?.removeCollection(buildShareModel(book))
                KJLoger.f(logTag, "取消收藏")
            } else {
                favoriteManager?.refreshAndShow(topLine)
                KJLoger.f(logTag, "添加收藏")
            }
        }
    }

    override fun onCollectionRemoved(id: String) {
        // The collection flag is cleared on the nested show object when one is present, and on the
        // book otherwise. Message 313 then updates the page, and the caller is flagged to refresh.
        if (CollectionUtils.isNotNull(book2?.show)) {
            book2?.show?.setHouse(false)
        } else {
            book2?.setHouse(false)
        }
        handler.sendEmptyMessage(313)
        setNeedRefresh(true)
    }

    open fun setIsTrialReading(isTrialReading: Boolean) {
        this@ActBookDetail.isTrialReading = isTrialReading
    }

    open fun setFileInfo(info: FileInfo?) {
        this@ActBookDetail.fileInfo = info
    }

    open fun loadCover(imageView: ImageView?, imageUrl: String?) {
        KJLoger.f(logTag, "faceImag=" + imageUrl!!)
        if (imageView == null) return
        // An empty URL falls back to the bundled cover for the blur background. The URL itself
        // must be non-null, because the log line asserts it before the view check.
        if (imageUrl.isEmpty()) {
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.img_cover_tushu)
            val blurThread = MyUtil.blurBackground(bitmap, mohuLayout)
            // The blur thread is interrupted straight after it is started, unless it is already
            // interrupted.
            if (blurThread != null && blurThread.isInterrupted.not()) {
                blurThread.interrupt()
            }
        } else {
            ImageLoader.with(activity!!).load(imageUrl).apply(MyUtil.buildRequestOptions(7)).into(CoverImageTarget(imageView, this))
        }
    }

    open fun setRelatedBooks(relatedBooks: ArrayList<Book>?) {
        bookList = relatedBooks
    }

    open fun toRelatedBooks(books: List<Book>?): List<RelatedBooks>? {
        // A null input returns null rather than an empty list. Only the title, image URL and id
        // are copied.
        if (books == null) return null
        val relatedBooks = ArrayList<RelatedBooks>()
        val count = books.size
        for (i in 0 until count) {
            val book = books[i]
            val relatedBook = RelatedBooks()
            relatedBook.titleCn = book.titleCn
            relatedBook.imgUrl = book.imgUrl
            relatedBook.id = book.id
            relatedBooks.add(relatedBook)
        }
        return relatedBooks
    }

    open fun downloadBook(info: FileInfo?, vararg flags: Boolean) {
        KJLoger.f(logTag, "文件未下载，进行下载")
        // The text URL, author, reader, source and wengao fields are blanked before the info is
        // saved and sent to the service. They are not kept in the stored record.
        info!!.textFileUrl = ""
        info.author = ""
        info.reader = ""
        info.source = ""
        info.wengao = ""
        // The file record, its URL keyed by book id and display type, and the downloading entry
        // are all written before the service is started.
        LocalDbHelper.saveFileInfo(info, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), book2?.id, getDisplayType(), info.url)
        LocalDbHelper.insertDownloading(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, info)
        val intent = Intent(activity, DownloadService::class.java)
        intent.putExtra("fileInfo", info)
        intent.action = "ACTION_DOWNLOAD_BOOK"
        // The first flag decides whether the download runs in the background. When it is false,
        // the inline progress layout appears starting at 0%. When it is true, only the download
        // state is set to 1.
        this@ActBookDetail.isAuthorized = MyUtil.isFirstTrue(*flags)
        if (!this@ActBookDetail.isAuthorized) {
            progressLayout?.visibility = View.VISIBLE
            downloadStatusText?.visibility = View.VISIBLE
            downloadStatusText?.text = "下载中:0%"
        } else {
            setDownloadState(1)
        }
        val filter = IntentFilter()
        filter.addAction("ACTION_UPDATE")
        filter.addAction("ACTION_FINISH")
        filter.addAction("ACTION_UPDATE_STATUS")
        filter.addAction("ACTION_REQUST_ERROR")
        // A single receiver is reused across repeated downloads and is created only on the first
        // one. The registered flag is set so it can be unregistered later.
        val receiver = activeUpdateReceiver ?: ActiveUpdateReceiver().also { activeUpdateReceiver = it }
        registerBroadCast(receiver, filter)
        receiverRegistered = true
        // The receiver is registered before the service starts, so update and finish broadcasts
        // sent early by the service are not missed.
        startService(intent)
    }

    fun onDownloadProgress(bookId: String?, currentPos: Int, totalLen: Int, currentType: Int, isPrepared: Boolean) {
        val info = buildFileInfo() ?: return
        // Broadcasts for other files or other types are ignored. Both the file id and the type
        // must match the file info built for this page.
        if (bookId != info.fileId || currentType != info.type) return
        // Once the file is prepared it is marked as status 2 and stored. Opening is handed to the
        // handler one second later, and this call returns without touching the progress text.
        if (isPrepared) {
            info.status = 2
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), info)
            val message = Message.obtain()
            message.obj = info
            message.what = messageWhat
            message.arg2 = 1
            handler.sendMessageDelayed(message, 1000L)
            return
        }
        // The progress layout is shown again if it was hidden. This makes the "opening" toast
        // appear once each time the layout goes from hidden back to visible.
        if (progressLayout != null && progressLayout!!.visibility == View.GONE) {
            progressLayout!!.visibility = View.VISIBLE
            MyUtil.showToastOnMain(activity, "正在打开")
        }
        // Progress is only redrawn when the total length is known, which keeps a zero total from
        // being used as a divisor. Example: 512 of 2048 bytes gives 25%.
        if (totalLen != 0) {
            val progress = currentPos.toFloat() / totalLen * 100
            downloadStatusText?.text = "下载中：" + MyUtil.formatFloat(progress) + "%"
        }
    }
}
