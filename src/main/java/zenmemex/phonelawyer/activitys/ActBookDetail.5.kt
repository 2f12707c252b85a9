package zenmemex.phonelawyer.activitys

import adapters.BookListAdapter
import adapters.RelatedBooksAdapter
import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.config.AppConfig
import app.data.DbManager
import app.data.LocalDbHelper
import app.ui.dialog.CollectionDialog
import app.util2.CollectionUtils
import listeners.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.RelatedBooks
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.MyGridView
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.sa.SaEventTracker
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

/**
 * Book-detail screen. The layout is chosen by the numeric type read from the intent: 8 and 9 are
 * masterplate types, 10 and 17 are special versions, and 10 gets the journal header buttons.
 */
class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {
    var book2: Book? = null
    var fileInfo: FileInfo? = null
    override fun getProductName(): String? {
        // With no book loaded yet, this falls back to the base name. Type 9 within a masterplate
        // parent reports the parent's masterplate source title, or null when that source is
        // absent, instead of this book's own title.
        return if (CollectionUtils.isEmpty(book2)) {
            super.getProductName()
        } else {
            if (isMasterplateType() && bookType2 == 9 && CollectionUtils.isNotEmpty(parentBook)) {
                if (parentBook?.masterplateSource != null) {
                    parentBook!!.masterplateSource.titleCn
                } else {
                    null
                }
            } else {
                book2!!.titleCn
            }
        }
    }

    override fun getResType(): Int {
        return bookType2
    }

    /**
     * The lateinit value is never assigned here. Reading it before something else sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pageType: String
    val logTag = javaClass.simpleName
    var bookName: String? = null
    var bookType2: Int = 0
    var parentBook: Book? = null
    var isCartLoaded: Boolean = false

    var bookId2: String? = null

    var canRead: Boolean = false

    @BindView(id = R.id.myScrollViewId)
    var scrollView: MyScrollView? = null

    @BindView(click = true, id = R.id.book_detail_contentJianjieId)
    var contentIntroView: CheckOverSizeTextView? = null

    @BindView(id = R.id.book_detail_authJianjieId)
    var authIntroView: CheckOverSizeTextView? = null

    @BindView(click = true, id = R.id.book_detail_buy_btnId)
    var buyButton: Button? = null

    @BindView(id = R.id.exchange)
    var exchangeView: View? = null

    @BindView(click = true, id = R.id.from_jikan_parent_layId)
    var fromJikanParent: View? = null

    @BindView(click = true, id = R.id.act_book_detail_try_readId)
    var tryReadView: TextView? = null

    @BindView(click = true, id = R.id.act_book_detail_checkId)
    var checkBox: CheckBox? = null

    @BindView(id = R.id.my_listview_layId)
    var listLayout: View? = null

    @BindView(id = R.id.lineanLay_progressDialogId)
    var progressLayout: View? = null

    @BindView(click = true, id = R.id.head_title_view_shareImgId)
    var shareImage: ImageView? = null

    @BindView(click = true, id = R.id.head_title_view_catologImgId)
    var catalogImage: ImageView? = null

    @BindView(click = true, id = R.id.head_title_view_audioId)
    var audioImage: ImageView? = null

    @BindView(click = true, id = R.id.like_tv2Id)
    var likeText: TextView? = null

    @BindView(click = true, id = R.id.head_title_view_likeId)
    var likeButton: ImageView? = null

    @BindView(id = R.id.main_head)
    var mainHeadView: View? = null

    @BindView(id = R.id.act_book_detail_gridviewId)
    var bookGridView: MyGridView? = null

    @BindView(id = R.id.relative_parent_layId)
    var relativeParent: View? = null

    @BindView(id = R.id.progress_waitId)
    var progressDialog: MyProgressDialog? = null

    @BindView(id = R.id.activity_tips)
    var activityTips: TextView? = null

    @BindView(id = R.id.journal_top_btn_parent)
    var journalTopBtnParent: View? = null

    @BindView(id = R.id.activity_tips_parent)
    var activityTipsParent: View? = null

    @BindView(id = R.id.tm_title)
    var titleText: TextView? = null

    val isThesis: Boolean
        get() = bookType2 == 8


    /**
     * Stays null unless assigned elsewhere. While it is null, bindRelatedArticles copies nothing,
     * and the adapter and buy buttons receive null.
     */
    var bookList: ArrayList<Book>? = null

    var adapter: BookListAdapter? = null

    var fromExchange: Boolean? = null
    /**
     * This is set only once the network check in initData passes. When offline, it is still null
     * at the moment updateNetworkState is called.
     */
    private var activity: Activity? = null

    override fun onGoPrePage() {
        super.onGoPrePage()
        // Result code 404 tells the caller that the user backed out of this screen.
        setResult(404)
        finish()
    }

    override fun init() {
        setBookContext(bookType2, adapter, book2)
    }

    override fun initData() {
        super.initData()
        // Stop early if the activity is already destroyed, so that no views or requests are
        // touched after teardown.
        if (isHasDestroy) {
            KJLoger.f(logTag, "................initData--isHasDestroy")
            return
        }
        centerTitles()
        adapterStateBar(findViewById<View>(R.id.book_detail_headId), R.color.transparent)
        adapterStateBar(findViewById<View>(R.id.main_head), R.color.transparent)
        progressLayout?.visibility = View.VISIBLE
        // Pull-to-refresh reloads the whole book. This works both after an offline start and after
        // a failed load.
        progressDialog?.setOnRefreshListener {
            reloadBook(this)
        }
        // When offline, only the network-state view is shown and the intent is never read. As a
        // result, bookId2 and bookType2 keep their defaults of null and 0.
        if (!MyUtil.isNetworkConnected(this)) {
            progressDialog?.updateNetworkState(activity)
            return
        } else {
            activity = this
            if (audioImage?.visibility == View.VISIBLE) {
                audioImage?.visibility = View.GONE
            }
            if (authIntroView?.visibility == View.GONE) {
                authIntroView?.visibility = View.VISIBLE
            }
            if (contentIntroView?.visibility == View.GONE) {
                contentIntroView?.visibility = View.VISIBLE
            }
        }
        if (!MyUtil.isNetworkConnected(activity)) {
            return
        }
        scrollView?.setScrolListener(this)
        intent?.apply {
            bookId2 = getStringExtra("bookId")
            // Without a book id there is nothing to load. Returning here also skips the detail
            // request.
            if (CollectionUtils.isEmpty(bookId2)) {
                return
            }
            bookType2 = getIntExtra("type", 0)
            bookName = getStringExtra("bookName")
            isCartLoaded = getBooleanExtra("isDownload", false)
            canRead = getBooleanExtra("canRead", false)
            KJLoger.f(logTag, "bookId = $bookId2")
            KJLoger.f(logTag, "book_type = $bookType2")

            // A book that has already been downloaded is passed in whole and opened at once, with
            // no detail request. Its type-based layout is never applied.
            if (isCartLoaded) {
                book2 = getSerializableExtra("book") as Book?
                MyUtil.resetTimestamp()
                openBook()
                return
            }
        }

        fromExchange = intent?.getBooleanExtra("fromExchange", false)

        updateLayoutByType(bookType2)
        KJLoger.f(logTag, "--initData--")
        this.onGetDetail()
    }

    override fun initWidget() {
        if (isHasDestroy) {
            return
        }
        super.initWidget()
        // Type 10 swaps share and like for the catalog and journal buttons. Every other type gets
        // share, like and the cart.
        if (bookType2 == 10) {
            shareImage?.setImageResource(R.mipmap.ic_detail_lib)
            MyUtil.setVisibilityIfChanged(catalogImage, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(journalTopBtnParent, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(likeButton, View.GONE)
            MyUtil.setVisibilityIfChanged(shareImage, View.GONE)
        } else {
            shareImage?.setImageResource(R.mipmap.ic_detail_share)
            MyUtil.setVisibilityIfChanged(journalTopBtnParent, View.GONE)
            MyUtil.setVisibilityIfChanged(catalogImage, View.GONE)
            MyUtil.setVisibilityIfChanged(likeButton, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(shareImage, View.VISIBLE)
            likeButton?.setImageResource(R.mipmap.ic_detail_collect_white)
            likeButton?.scaleType = ImageView.ScaleType.FIT_XY
            MyUtil.setVisibilityIfChanged(likeText, View.GONE)
            showCart(true)
        }

        // Offline starts stop after the header icons are set, leaving the rest of the layout
        // unadjusted.
        if (!MyUtil.isNetworkConnected(this)) {
            return
        }
        adjustLayout()

        changeText("")
        bookGridView?.apply {
            numColumns = 4
            isFocusable = false
        }

        mainHeadView?.apply {
            MyUtil.setViewBackgroundColor(
                getActivity(),
                mainHeadView,
                R.color.head_gredent
            )
            // The header starts fully transparent. Alpha 0 is presumably raised as the scroll
            // listener reports movement.
            background?.alpha = 0  //设置透明
            val headTitleParentLayoutView = findViewById<View>(R.id.head_title_parentLayId)
            MyUtil.setViewBackgroundColor(
                getActivity(),
                headTitleParentLayoutView,
                R.color.transparent
            )
        }
    }

    override fun onRefreshButton() {
        refreshBookState(book2)
    }

    /**
     * 更新数据和界面
     */
    fun bindBook(book: Book?) {
        if (book == null) {
            return
        }
        KJLoger.f(logTag, "mBook.epubUrl = ${book.epubUrl}")
        // For exchange flows, purchases are recorded locally. For type 10, each bought article is
        // stored as type 8, but the parent book itself is not. For other types, the book is also
        // flagged as new (1).
        if (fromExchange != null && fromExchange == true) {
            book.type = displayType
            if (bookType2 == 10) {
                if (CollectionUtils.hasItems(book.articleList)) {
                    // Each article's type is overwritten with 8 before it is saved and before its
                    // access time is stamped. The type therefore has to be set first so that the
                    // local record is stored under 8.
                    for (i in 0 until book.articleList.size) {
                        val book2 = book.articleList[i]
                        book2.type = 8
                        if (book2.hasBuy()) {
                            HttpUtil.saveBoughtBook(getActivity(), book2)
                            LocalDbHelper.updateHasBuyAccessTime(
                                DbManager.getInstance().getWritableDatabase(),
                                System.currentTimeMillis(),
                                book2.id,
                                book2.type,
                                null
                            )
                        }
                    }
                }
            } else {
                if (book.hasBuy()) {
                    KJLoger.f(logTag, "加入兑换资源")
                    book.isNew = 1
                    HttpUtil.saveBoughtBook(getActivity(), book)

                    LocalDbHelper.updateHasBuyAccessTime(
                        DbManager.getInstance().getWritableDatabase(),
                        System.currentTimeMillis(),
                        book.id,
                        book.type,
                        null
                    )
                    LocalDbHelper.updateHasBuyIsNew(
                        DbManager.getInstance().getWritableDatabase(),
                        1,
                        book.id,
                        book.type,
                        ""
                    )
                }
            }
        }
        // Books belonging to a journal show the selection banner and its slogan instead of the
        // cover item.
        if (!TextUtils.isEmpty(book.journalId)) {
            MyUtil.setVisibilityIfChanged(findViewById(R.id.well_select_parent), View.VISIBLE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.image_view_item), View.GONE)
            MyUtil.setTextSafe(findViewById<View>(R.id.slogn) as TextView, book.slogan)
            findViewById<View>(R.id.gotobuy).setOnClickListener {
                openBookDetail(
                    this@ActBookDetail,
                    book,
                    it
                )
            }
        } else {
            MyUtil.setVisibilityIfChanged(findViewById(R.id.well_select_parent), View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.image_view_item), View.VISIBLE)
        }

        // parseColor throws IllegalArgumentException on a malformed colour string, so tmColor has
        // to be a valid colour such as "#RRGGBB".
        if (CollectionUtils.hasText(book.tmColor) && titleText != null) {
            titleText!!.setTextColor(Color.parseColor(book.tmColor))
        }

        // Only types 7 and 8 show the activity banner.
        if (bookType2 == 7 || bookType2 == 8) {
            MyUtil.updateActivityBanner(
                getActivity(),
                bookType2,
                activityTips,
                activityTipsParent,
                true
            )
        }

        if (isMasterplateType()) {
            bindRelatedBooks(toRelatedBooks(book.relatedBookList))
            // Thesis (type 8) takes its info from the journal. Type 9 takes it from the
            // masterplate source. The total is rendered as a string, or as null when it is
            // missing.
            if (isThesis) {
                showBookInfo(
                    book.journal?.titleCn,
                    book.journal?.brief,
                    book.journal?.total?.toString()
                )
            } else {
                book.masterplateSource
                showBookInfo(
                    book.masterplateSource?.titleCn,
                    book.masterplateSource?.brief,
                    book.masterplateSource?.total?.toString()
                )
            }
        } else {
            bindRelatedBooks(toRelatedBooks(book.relatedBookList))
        }
        updateBookViews(book)
        // Related articles are listed only for masterplate and special-version types, which are 8,
        // 9, 10 and 17.
        if (isListableType()) {
            bindRelatedArticles(book)
        }
        // Statistics are sent after the views are bound, once for each successful bind.
        sendBookStatistics(book)
    }

    fun isType8Or10(): Boolean {
        return bookType2 == 8 || bookType2 == 10
    }

    fun isMasterplateType(): Boolean {
        return bookType2 == 8 || bookType2 == 9
    }

    /**
     * 收集相关SA埋点参数
     */
    fun sendBookStatistics(book: Book) {
        if (CollectionUtils.isEmpty(book)) {
            return
        }
        if (CollectionUtils.isEmpty(intent)) {
            return
        }
        val preUrl = intent?.getStringExtra("preUrl")
        val preLevel = intent?.getIntExtra("preLevel", 0)
        val preProductName = intent?.getStringExtra("preProductName")
        // The parent name is the journal's Chinese title. It is null for books without a journal.
        val ProductParentName = book.journal?.titleCn
        val Series = getIntent()?.getStringExtra("Series");
        val isBannerProduct = intent?.getBooleanExtra("isBannerProduct", false)
        val isHPProduct = intent?.getBooleanExtra("isHPProduct", false)
        val isHPTrans = intent?.getBooleanExtra("isHPTrans", false)
        KJLoger.f(logTag, "666666666666666")
        SaEventTracker.trackViewProductDetail(
            preUrl,
            preLevel!!,
            preProductName,
            ProductParentName,
            Series,
            isBannerProduct!!,
            isHPProduct!!,
            isHPTrans!!,
            book,
            bookType2
        )
    }

    /**
     * 更新相关文章
     */
    fun bindRelatedArticles(book: Book?) {
        if (book == null) {
            return
        }

        // Thesis uses relatedArticleList, type 9 uses masterplateList, and the special versions
        // use articleList.
        var relatedArticleList: List<Book>?

        if (isMasterplateType()) {
            if (isThesis) {
                relatedArticleList = book.relatedArticleList
            } else {
                relatedArticleList = book.masterplateList
            }
        } else {
            relatedArticleList = book.articleList
        }

        // A null list leaves the previous contents and the layout unchanged. An empty list instead
        // clears them and hides the list.
        if (relatedArticleList == null) {
            return
        }

        // 避免重复添加。
        bookList?.clear()
        bookList?.addAll(relatedArticleList)

        updateBuyButtons(bookList)

        adapter?.setBookList(bookList)
        listLayout?.visibility = if (CollectionUtils.isEmptyList(bookList)) View.GONE else View.VISIBLE
    }

    fun isListableType(): Boolean {
        return isMasterplateType() || isSpecialVersion
    }

    /**
     * 更新相关书籍
     */
    fun bindRelatedBooks(list: List<RelatedBooks>?) {
        // Visibility is updated before the null check, so a null or empty list hides the
        // related-books section.
        relativeParent?.visibility = if (CollectionUtils.isEmptyList(list)) View.GONE else View.VISIBLE
        if (list == null) {
            return
        }
        bookGridView?.setAdapter(RelatedBooksAdapter(list, activity))
        bookGridView?.isFocusable = false
    }

    fun isHouseBook(): Boolean {
        // The house flag is read from the show object when one is present, and otherwise from the
        // book itself. When the feature is disabled, it is always false.
        if (AppConfig.houseEnabled && !CollectionUtils.isEmpty(book2)) {
            return if (book2!!.show != null) {
                book2!!.show.isHouse
            } else {
                book2!!.isHouse
            }
        }
        return false
    }

    val isSpecialVersion: Boolean
        get() = bookType2 == 10 || bookType2 == 17

    override fun onCreateNewFolder() {

    }


    /**
     * Type 17 is also a special version, as isSpecialVersion shows.
     */
    val isType17: Boolean
        get() = bookType2 == 17

    fun isType9Or17(): Boolean {
        return bookType2 == 9 || bookType2 == 17
    }

    fun buildFileInfo(): FileInfo? {
        // The first FileInfo built is cached and returned on later calls, even if book2 changes
        // afterwards.
        if (CollectionUtils.isNotEmpty(fileInfo)) {
            return fileInfo
        }
        val book = book2 ?: return null
        // bookName here refers to the activity's property and is filled only when the intent did
        // not supply one. Inside apply below, bookName resolves to the FileInfo's own field.
        if (bookName == null) {
            bookName = book.titleCn
        }
        fileInfo = FileInfo(
            book.titleCn, "${book.id}",
            book.epubUrl, 0, 0, false
        )
        if (CollectionUtils.isEmpty(fileInfo)) {
            return null
        }
        fileInfo?.apply {
            type = bookType2
            bookName = book.titleCn
            bookId = book.id
            image = book.imgUrl
            textFileUrl = ""
            author = ""
            reader = ""
            source = ""
            wengao = ""
            // The size is stored in MB in epubSize and converted to bytes for download progress.
            length = MyUtil.mbToBytes(book.epubSize)
        }

        return fileInfo
    }

    fun updateBuyButtons(bookList: List<Book>?) {
        // filterBooks presumably keeps the type-8 items still to be bought. If none remain,
        // everything counts as purchased: the exchange and total views are hidden, the checkbox is
        // disabled, and the buy button is greyed out and labelled as all purchased. When some do
        // remain, nothing in this method changes.
        val bookList_8 = MyUtil.filterBooks(bookList, 8)
        if (bookList_8 == null || bookList_8.isEmpty()) {
            MyUtil.setVisibilityIfChanged(exchangeView, View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById(R.id.journal_btn_parent), View.VISIBLE)
            checkBox?.isEnabled = false
            MyUtil.setVisibilityIfChanged(findViewById(R.id.all_money_lay), View.GONE)
            MyUtil.setTextSafe(buyButton, "已全部购买")
            MyUtil.setViewBackgroundColor(getActivity(), buyButton, R.color.color_9a)
            buyButton?.apply {
                isEnabled = false
            }
        }
    }
}
