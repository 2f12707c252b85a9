/*
 * Shows an author's page: it reads the author id from the launching intent, requests the author
 * detail from the server and binds the response into a brief, a follow button, a list of related
 * books and a grid of related authors shown four at a time. The response flows from
 * loadAuthorDetail into bindBook, which fills the books list, the authors list and the book field.
 * Click handlers and the share popup later read those same fields, so most actions return early
 * until a response has been bound. A broadcast receiver keeps the cart badge current and retries
 * the load when connectivity returns, while scroll events fade the header background in. When the
 * follow state changes, the page reports it to its caller through a result code on back press.
 */
package zenmemex.phonelawyer.activitys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import callback.HttpCallback
import listener.ScrollListener

import app.util2.CollectionUtils
import app.util2.ImageLoader
import app.config.AppConstants
import app.common.ApiUrls
import adapters.BookListAdapter

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Author
import zenmemex.phonelawyer.allbean.AuthorResponse
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.BookList
import zenmemex.phonelawyer.allbean.ShareModel
import zenmemex.phonelawyer.customviews.CellHead
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.MyGridView
import zenmemex.phonelawyer.customviews.MyListView
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.customviews.SharePop
import zenmemex.phonelawyer.sa.ButtonName
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil

import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import org.kymjs.kjframe.widget.RoundImageView

/**
 * 作者详情页
 */
class ActAuthorDetail : BaseSwipBackActivity(), ScrollListener {

    /**
     * Holds the loaded detail response. It stays null until bindBookInfo runs, and the share,
     * follow and brief handlers return early while it is null.
     */
    private var book: Book? = null
    /**
     * Set by the brief view's over-line callback. When true, tapping the brief or the author image
     * opens the full text page.
     */
    private var briefExpanded: Boolean = false

    /**更多作者按钮  */
    @BindView(id = R.id.author_jianjieMoreLayId, click = true)
    private var authorMoreLayout: View? = null


    /**
     * Grid adapter that copies the authors it is given into its own list and never shows more than
     * four of them at once.
     */
    private var authorAdapter: AuthorAdapter? = null
    /**
     * Exclusive end index into authors of the group currently shown in the grid. bindAuthors seeds
     * it, and each tap on the change control moves it forward by four.
     */
    private var authorOffset = 0
    /**
     * Marks that the last tap reached the end of authors, so the offset wraps back to 0 once that
     * final group is displayed.
     */
    private var allAuthorsShown = false
    /**
     * The most recent detail request. Each load replaces it, and onDestroy releases it.
     */
    private var http: BaseHttp? = null
    /**关注状态是否改变  */
    private var followChanged: Boolean = false
    @BindView(id = R.id.book_detail_authorNameId, click = true)
    private var authorNameTv: TextView? = null

    /**
     * Despite its id, this button acts as the follow toggle, and its label always mirrors the
     * follow state.
     */
    @BindView(id = R.id.book_detail_start_read_btnId, click = true)
    private var startReadBtn: Button? = null
    /**
     * Reports through its over-line listener whether the brief text is truncated.
     */
    @BindView(id = R.id.book_detail_authJianjieId, click = true)
    private var briefTv: CheckOverSizeTextView? = null
    @BindView(id = R.id.head_book)
    private var headBook: CellHead? = null
    @BindView(id = R.id.head_author)
    private var headAuthor: CellHead? = null
    @BindView(id = R.id.act_author_detail_relative_listviewId)
    private var bookListView: MyListView? = null

    @BindView(id = R.id.shadowId, click = true)
    private var shadowView: View? = null
    /**
     * Made visible in initHeader and hidden again once bindBooks runs.
     */
    @BindView(id = R.id.lineanLay_progressDialogId)
    private var progressLayout: LinearLayout? = null

    @BindView(id = R.id.myScrollViewId)
    private var scrollView: MyScrollView? = null
    @BindView(id = R.id.progress_waitId)
    private var progressDialog: MyProgressDialog? = null
    private var bookAdapter: BookListAdapter? = null
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private var updateReceiver: UpdateReceiver? = null

    //--------------header部分-----------------

    @BindView(id = R.id.head_title_view_backImgId, click = true)
    private var backImg: ImageView? = null
    @BindView(id = R.id.head_title_view_shop_cartId, click = true)
    private var cartImg: ImageView? = null
    @BindView(id = R.id.authorImgId, click = true)
    private var authorImg: ImageView? = null
    @BindView(id = R.id.head_title_view_audioId, click = true)
    private var audioImg: ImageView? = null

    @BindView(id = R.id.head_title_view_shareImgId, click = true)
    private var shareImg: ImageView? = null
    /**主页面有透明度变化的布局  */
    @BindView(id = R.id.head_layId)
    private var headLayout: View? = null
    @BindView(id = R.id.mygridviewId)
    private var authorGridView: MyGridView? = null
    @BindView(id = R.id.act_author_detail_head_imgId)
    private var headImgView: RoundImageView? = null
    /**底下高斯模糊的布局  */
    @BindView(id = R.id.book_detail_gaosimohuLayId)
    private var blurLayout: View? = null

    /**
     * The same value 13 is passed to followResource, the share model and the image loaders on this
     * page.
     */
    override fun getResType(): Int = 13

    override fun getPageName(): String = "作者详情页"

    /**
     * The loaded author's name, or null before the response arrives.
     */
    override fun getProductName(): String? = book?.nameCn

    override fun initData() {
        super.initData()
        // The receiver handles both actions: one updates the cart badge and the other retries the
        // load.
        val filter = IntentFilter()
        filter.addAction("broadcast_action_update_cart_count")
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS")
        this.updateReceiver = UpdateReceiver()
        registerBroadCast(updateReceiver, filter)

        // Read here so that initWidget can decide whether to request. A missing extra leaves it
        // null, and then no request is made.
        authorId = intent?.getStringExtra("authorId")
        KJLoger.log(logTag, " authorId = $authorId")

        initTitle()
    }


    override fun getButtonName(): ButtonName = ButtonName.ATTENTION

    private val logTag = "--ActAuthorDetail--"
    /**作者id  */
    private var authorId: String? = ""
    /**更多作者列表数据集  */
    private var authors: MutableList<Author> = ArrayList()
    /**书本信息  */
    private val books = ArrayList<Book>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before super.onCreate for the theme to apply to this window.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        MyUtil.setStatusBarStyle(this@ActAuthorDetail, false)

        super.onCreate(savedInstanceState)

    }


    override fun initWidget() {
        super.initWidget()
        initHeader()

        bookListView?.isFooterDividersEnabled = false
        bookListView?.isFocusable = false
        bookListView?.isHeaderDividersEnabled = false

        MyUtil.setBadgeCount(cartCountTv, AppConstants.cartCount)
        // position indexes books directly, so the list must not carry header views.
        bookListView?.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this@ActAuthorDetail, ActBookDetail::class.java)
            intent.putExtra("bookId", books[position].id)
            intent.putExtra("type", 7)
            intent.putExtra("bookName", books[position].titleCn)
            /**神策统计相关字段*/
            intent.putExtra("preUrl", pageName)
            intent.putExtra("preLevel", resType)
            intent.putExtra("preProductName", productName)


            // Request code 400 pairs with the check in onActivityResult, which refreshes the list
            // when the detail page returns 401.
            startActivityForResult(intent, 400)
            SensorsDataAutoTrackHelper.trackListView(parent, view, position)
        }
        // Both adapters are created empty here. bindBooks and bindAuthors later fill the same
        // lists and notify them.
        bookAdapter = BookListAdapter(books, this@ActAuthorDetail, 7, 3)
        bookAdapter!!.setShowPrice(false)
        bookListView?.adapter = bookAdapter
        authorGridView?.isFocusable = false
        authorAdapter = AuthorAdapter(authors)
        authorGridView?.setAdapter(authorAdapter)
        // The first load passes false, so books is not cleared before binding.
        if (!authorId.isNullOrEmpty())
            loadAuthorDetail(false)
        // The cast assumes the blur layout's parent is a LinearLayout. With wrap content, its
        // height follows the brief text.
        var params: LinearLayout.LayoutParams = blurLayout?.layoutParams as LinearLayout.LayoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        blurLayout!!.layoutParams = params
        MyUtil.setViewSize(this, headImgView, 120, 120)
    }

    /**
     * Opens the full book list for this author. The tap is ignored until at least one book has
     * been loaded, but the click is tracked either way.
     */
    private fun setBookListMoreClick(view: View) {
        view.setOnClickListener {
            if (!authorId.isNullOrEmpty() && books.size > 0) {
                val intent = Intent(this@ActAuthorDetail, ActBookList::class.java)
                val bundle = Bundle()
                bundle.putInt("type", 7)
                bundle.putBoolean("isAuthor", true)
                bundle.putString("authorId", authorId)
                val bookList = BookList()
                // Passes the books loaded so far, so the list page can show them without waiting
                // for its own request.
                bookList.setBookList(books)
                bundle.putSerializable("BookList", bookList)
                intent.putExtras(bundle)
                this@ActAuthorDetail.startActivity(intent)
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun initTitle() {
        MyUtil.applyBoldStroke(findViewById<View>(R.id.main_lay_titleId3) as TextView)
    }

    /**
     * Rotates the author grid through groups of four. For example, with 10 authors and an offset
     * of 4, taps show items 4–8, then 6–10, then 0–4.
     */
    private fun setAuthorMoreClick(view: View) {
        view.setOnClickListener {
            // With four or fewer authors, the first group already shows all of them.
            if (authors!!.size <= 4) {
                MyUtil.showToastOnMain(this@ActAuthorDetail, "没有更多数据")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            if (!authors!!.isEmpty()) {
                // 每次切换到下一组 4 个作者，到末尾后从头开始
                authorOffset += 4
                // The offset is clamped to the size so that subList never reads past the end.
                if (authorOffset >= authors!!.size) {
                    authorOffset = authors!!.size
                    allAuthorsShown = true
                }
                authorAdapter?.run {
                    // The start is clamped at 0. For 10 authors at offset 10 the slice is 6 to 10,
                    // so the last group overlaps the previous one rather than being short.
                    val data = this@ActAuthorDetail.authors.subList(
                        if ((authorOffset - 4) < 0) 0 else authorOffset - 4,
                        authorOffset
                    )
                    authorAdapter!!.updateData(data)
                }

                // Reset only after the slice is shown, so the next tap starts over at 0 to 4.
                if (allAuthorsShown!!) {
                    authorOffset = 0
                    allAuthorsShown = false
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }


    /**
     * Books are bound first because bindBooks also hides the progress layout. bindBookInfo then
     * stores the response in book.
     */
    private fun bindBook(book: Book) {
        bindBooks(book)
        bindAuthors(book)
        bindBookInfo(book)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        KJLoger.log(logTag, "requestCode = $requestCode resultCode =  $resultCode")
        // Only a return from a book detail page with result 401 triggers the refresh; any other
        // result leaves the list as it is.
        if (requestCode == 400 &&
            resultCode == 401
        ) {
            bookAdapter?.run { notifyDataSetChanged() }
        }
    }

    override fun setRootView() {
        setContentView(R.layout.act_author_detail)
    }


    override fun widgetClick(view: View?) {
        super.widgetClick(view)

        when (view?.id) {
            //返回操作
            R.id.second_main_head_relayId, R.id.head_title_view_backImgId -> onBackPressed()
            // The popup is built once from the loaded response and reused on later taps.
            R.id.head_title_view_shareImgId -> {
                book ?: return
                if (sharePop == null) {
                    val shareModel = buildShareModel(book)
                    // The share link is the author share URL with the author id appended.
                    var favModel = MyUtil.fillShareModelWithImage(
                            shareModel,
                            book?.nameCn,
                            book?.brief,
                            "${ApiUrls.AUTHOR_SHARE_URL}${authorId}",
                            book?.imagePath)
                    sharePop = SharePop(this, favModel, popListener)
                }
                showShareDialog()
            }
            R.id.book_detail_start_read_btnId -> {
                book ?: return
                // Without a login, nothing is sent and the label stays unchanged.
                if (!checkLogin()) return
                val follow = book!!.isFollow
                //关注状态回调
                HttpUtil.followResource(this, book?.id, 13, !follow, object : HttpCallback() {
                    override fun onSuccess(t: Boolean) {
                        super.onSuccess(t)
                        // Marked after any successful call, even if t equals the old state, so
                        // onBackPressed reports a change.
                        followChanged = true
                        if (t) {
                            startReadBtn?.text = "已关注"
                        } else {
                            startReadBtn?.text = "关注"
                        }
                        book!!.isFollow = t
                    }
                }
                )
            }
            R.id.book_detail_authJianjieId, R.id.authorImgId -> {
                book ?: return
                // The full text page opens only when the brief is truncated. Otherwise the tap
                // does nothing.
                if (briefExpanded) {
                    val intent = Intent(this, ActBookMoreContet::class.java)
                    intent.putExtra("content", briefTv?.text.toString())
                    intent.putExtra("title", "作者简介")
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Builds the share payload from the loaded response, or returns null when nothing is loaded.
     * The title comes from titleCn and the author name from nameCn.
     */
    private fun buildShareModel(book: Book?): ShareModel? {
        if (book == null) return null
        val shareModel = ShareModel()
        shareModel.setId("" + book.id)
        shareModel.setType(13)
        shareModel.setTitle(book.titleCn)
        shareModel.setFavEntrancePageType("详情页")
        shareModel.setAuthorName(book.nameCn)
        return shareModel
    }

    /**
     * 关注状态改变
     */
    override fun onBackPressed() {
        // Result 400 tells the caller the follow state changed. Without a change, no result is
        // set.
        if (followChanged) {
            setResult(400)
        }
        finish()
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver that initData registered.
        updateReceiver?.run { unregisterReceiver(this) }
        http?.apply {
            f()
            // The request reference is dropped so the finished activity no longer holds it.
            http = null
        }
    }

    /**
     * Listens for the two actions registered in initData.
     */
    private inner class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "broadcast_action_update_cart_count") {
                // A missing extra sets the badge to 0.
                val cart = intent.getIntExtra("cart", 0)
                MyUtil.setBadgeCount(cartCountTv, cart)
            } else if (intent.action == "ACTION_INTENET_FROM_NO_TO_HAS") {
                // Reloads only when nothing has been bound yet, so a connectivity change after a
                // successful load does not repeat the request.
                if (books.size == 0) {
                    loadAuthorDetail(true)
                }
            }
        }
    }

    /**
     * Maps scroll distance to header alpha. For example, scrollY 50 gives alpha 50, 5 gives 0, and
     * 200 gives 255. Between 139 and 140 the value jumps to full opacity.
     */
    override fun onScroll(scrollY: Int, visible: Boolean) {
        if (scrollY in 11..139) {
            headLayout?.background?.alpha = scrollY * 1

        } else if (scrollY <= 10) {
            headLayout?.background?.alpha = 0
        } else {
            headLayout?.background?.alpha = 255
        }
    }

    private fun bindBookInfo(book: Book) {
        // Stored first so the click handlers stop returning early from this point on.
        this.book = book
        //内容
        if (book.brief == null || book.brief.length == 0) {
            briefTv?.setText(R.string.no_content)
        } else {
            briefTv?.setText(book.brief)
        }
        // Fires after layout with whether the text overflows. The author image is shown only when
        // it does, and it also serves as the tap target for the full text.
        briefTv?.setOnOverLineChangedListener(CheckOverSizeTextView.OnOverLineChangedListener { over ->
            if (over) {
                briefExpanded = true
                authorImg?.visibility = View.VISIBLE
            } else {
                briefExpanded = false
                authorImg?.visibility = View.INVISIBLE
            }
        })
        if (book.imagePath != null && headImgView != null) {
            ImageLoader.load2(
                activity,
                book.imagePath,
                headImgView, 13
            )
        }

        // A null name shows as empty text rather than the string "null".
        var nameCn = book.nameCn ?: ""
        this.authorNameTv?.text = nameCn
        // The label shows followed only when both AppConstants.loggedIn and book.isFollow are
        // true. Every other case shows the plain follow text.
        if (AppConstants.loggedIn && book.isFollow) {
            startReadBtn?.text = "已关注"
        } else {
            startReadBtn?.text = "关注"
        }
    }

    /**
     * A null related-author list leaves the previous authors and offset untouched.
     */
    private fun bindAuthors(book: Book) {
        val list = book.relatedAuthorList

        if (list != null) {
            // This field now points at the response's list, while updateData copies the same items
            // into the adapter's own list. Later sub-list slices in setAuthorMoreClick read from
            // this list.
            this.authors = list
            if (authorAdapter == null) {
                authorAdapter = AuthorAdapter(authors)
            } else {

                authorAdapter!!.updateData(list)
            }
            // Seeds authorOffset as the end of the first group. With four or more authors it
            // starts at 4, so the first tap moves it to 8.
            val endIndex = if (authors!!.size < 4) {
                //隐藏更多数据的按钮
                headAuthor?.setEnabled(false)
                authors!!.size - 1
            } else {

                4
            }
            authorOffset = endIndex
        }
        authorGridView?.isFocusable = false
    }

    /**
     * Appends to books rather than replacing them, so a reload must clear books first, as
     * loadAuthorDetail does on the retry path.
     */
    private fun bindBooks(book: Book) {
        val bookList = book.relatedBookList
        if (CollectionUtils.isNotEmpty(bookList)) {
            books.addAll(bookList)
            if (bookAdapter == null) {
                bookAdapter = BookListAdapter(books, this@ActAuthorDetail, 7, 3)
                bookListView?.adapter = bookAdapter
            } else {

                bookAdapter!!.setBookList(books)
            }

            // The more link appears only when this response has more than three related books.
            if (bookList.size > 3) {
                headBook?.findViewById<View>(R.id.main_cha_kan_geng_duoId)?.visibility = View.VISIBLE
            } else {
                headBook?.findViewById<View>(R.id.main_cha_kan_geng_duoId)?.visibility = View.GONE
            }
        }
        //隐藏进度条
        progressLayout?.visibility = View.GONE
        bookListView?.isFocusable = false
    }


    /**
     * isCacheRequest is true only for the retry from the receiver. It clears books before binding
     * so the append in bindBooks does not duplicate them.
     */
    private fun loadAuthorDetail(isCacheRequest: Boolean) {
        // A new request object replaces the previous one, and only the newest is released in
        // onDestroy.
        http = BaseHttp()
        http?.run {
            addParam("id", authorId)
            addParam("userId", AppConstants.currentUserId)
            requestWithDefaultParams(ApiUrls.AUTHOR_DETAIL_URL, object : HttpCallBack() {
                override fun onFailure(errorNo: Int, strMsg: String?) {
                    super.onFailure(errorNo, strMsg)
                    KJLoger.log(logTag, "作者详情页请求失败:$strMsg")
                    progressDialog?.showRequestError()
                }

                override fun onSuccess(t: String?) {
                    super.onSuccess(t)
                    KJLoger.log(logTag, "作者详情页请求到的数据=$t")
                    try {
                        val gson = Gson()
                        val response = gson.fromJson(t, AuthorResponse::class.java)

                        val stateCode = response?.state
                        // A body that parses to null, or any state other than 100, is treated as a
                        // failure and shows the error view.
                        if (response == null || stateCode == null || stateCode != 100) {
                            progressDialog?.showRequestError()
                            return
                        }

                        val data = response?.data
                        if (isCacheRequest) {
                            books.clear()
                        }
                        // A successful state without data binds nothing, so the progress layout
                        // stays visible.
                        if (data != null) {
                            bindBook(data)
                        }

                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        progressDialog?.showRequestError()
                    }

                }
            })

        }
    }

    /**
     * Backs the related-author grid. Each cell shows an avatar and a name and opens that author's
     * own page.
     */
    private inner class AuthorAdapter(val authors: MutableList<Author>) : BaseAdapter() {

        /**
         * Clears and refills the adapter's own list, then redraws. A null argument keeps the
         * current items.
         */
        fun updateData(authors: List<Author>?) {
            if (authors == null) return
            this.authors.clear()
            this.authors.addAll(authors)
            notifyDataSetChanged()
        }

        /**
         * Caps the grid at four cells. The change control supplies the other groups by replacing
         * the data.
         */
        override fun getCount(): Int {
            return if (authors!!.size < 4) {
                authors!!.size
            } else {
                4
            }
        }

        override fun getItem(position: Int): Any {
            return authors!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, v: View?, parent: ViewGroup): View {
            var convertView = v
            var viewHolder: ViewHolder? = null
            if (convertView == null) {
                viewHolder = ViewHolder()
                // Views are inflated once and reused through the holder stored in the tag.
                convertView = layoutInflater.inflate(R.layout.author_adapter_item, null)
                viewHolder.imageView = convertView!!.findViewById<View>(R.id.act_author_detail_head_imgId) as RoundImageView
                viewHolder.nameView = convertView.findViewById<View>(R.id.author_name_tvId) as TextView
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            val author = authors[position]
            if (CollectionUtils.isEmpty(author)) return convertView!!
            if (author != null) {
                KJLoger.log(logTag, "author.imagePath = " + author.imagePath)
                // A null or empty image path falls back to the default head portrait.
                if (author.imagePath == null || author.imagePath.length == 0) {
                    viewHolder.imageView?.setImageResource(R.mipmap.ic_default_headportrait)
                } else {
                    if (viewHolder.imageView != null) {
                        ImageLoader.with(this@ActAuthorDetail)
                            .load(author.imagePath).apply(MyUtil.getImageOptions(13))
                            .into(viewHolder.imageView!!)
                    }
                }

                val authorName = author.nameCn ?: ""
                viewHolder.nameView?.setText(authorName)
            }

            // Opens a new author page for the tapped author, stacking another instance of this
            // activity on top.
            convertView!!.setOnClickListener {
                startActivity(
                    Intent(
                        this@ActAuthorDetail,
                        ActAuthorDetail::class.java
                    ).putExtra("authorId", author.id)
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }

            return convertView
        }

        private inner class ViewHolder {
            internal var imageView: RoundImageView? = null
            internal var nameView: TextView? = null
        }

    }

    /**
     * Styles the transparent title bar and wires the "more" controls. The !! calls require
     * headAuthor, headBook and their child views to exist in the layout.
     */
    private fun initHeader() {
        adapterStateBar(headLayout, R.color.transparent)
        adapterStateBar(blurLayout, R.color.transparent)
        changeText("")
        val authorMore = headAuthor?.findViewById<TextView>(R.id.chakangengduoId)
        val changImg = headAuthor?.findViewById<ImageView>(R.id.changeImgId)
        changImg?.visibility = View.VISIBLE
        // The change icon and the more text share one rotation handler, so tapping either advances
        // the author group.
        setAuthorMoreClick(changImg!!)
        setAuthorMoreClick(authorMore!!)
        val bookListMore = headBook!!.findViewById<View>(R.id.chakangengduoId)
        setBookListMoreClick(bookListMore!!)
        backImg?.setImageResource(R.mipmap.ic_detail_back)
        cartImg?.setImageResource(R.mipmap.ic_home_shoppingcart_white)
        // The audio icon is hidden and the share icon shown, since this page offers sharing but no
        // audio.
        if (audioImg != null && audioImg!!.visibility == View.VISIBLE) {
            audioImg!!.visibility = View.GONE
        }

        if (shareImg != null && shareImg!!.visibility == View.GONE) {
            shareImg!!.visibility = View.VISIBLE
        }

        shareImg?.setImageResource(R.mipmap.ic_detail_share)
        MyUtil.setViewBackgroundColor(
            activity, headLayout, R.color
                .head_gredent
        )
        MyUtil.setViewBackgroundColor(activity, headLayout!!.findViewById(R.id.head_title_parentLayId), R.color.transparent)
        // Starts fully transparent, matching onScroll's value for scroll positions of 10 or less.
        headLayout?.background?.alpha = 0
        // Registers this activity as the ScrollListener, so onScroll drives the header alpha.
        scrollView?.setScrolListener(this)
        progressLayout?.setVisibility(View.VISIBLE)
    }

}
