package zenmemex.phonelawyer.activitys

import adapters.AuthorListAdapter
import adapters.BookListAdapter
import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import app.ui.dialog.CollectionDialog
import app.util2.CollectionUtils
import listener.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Author
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.MyGridView
import zenmemex.phonelawyer.customviews.MyListView
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger

class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {
    private val logTag: String = ActBookDetail::class.java.simpleName
    private val bookId: String

    private var bookType2 = 0

    @BindView(id = R.id.type_layId)
    private var typeLayId: LinearLayout? = null

    @BindView(id = R.id.main_author_layId)
    private var mainAuthorLayId: LinearLayout? = null

    //title
    @BindView(id = R.id.tm_title)
    private var book_detail_title: TextView? = null

    @BindView(id = R.id.author_text)
    private var authorTxt: TextView? = null
    @BindView(id = R.id.othor_author_layId)
    private var othorAuthorLayId: LinearLayout? = null

    //封面图片
    @BindView(id = R.id.fist_adapter_bookLayId, click = true)
    private var book_fers_item_bookLayId: ImageView? = null

    @BindView(id = R.id.author_jianjieMoreLayId, click = true)
    private var authorJianjieMoreLayId: LinearLayout? = null

    @BindView(id = R.id.act_book_detail_gridviewId)
    private var act_book_detail_gridviewId: MyGridView? = null

    @BindView(id = R.id.look_cotlog_layId, click = true)
    private var look_cotlog_layId: LinearLayout? = null

    private val handler: MessageHandler
    private var bookList: ArrayList<Book>? = null
    private var adapter: BookListAdapter? = null
    private var authorAdapter: AuthorListAdapter? = null

    private lateinit var authorList: MutableList<Author>
    //底部布局
    @BindView(id = R.id.act_book_detail_checkId, click = true)
    private var checkBox: CheckBox? = null

    @BindView(id = R.id.book_parentId)
    private var bookParent: View? = null
    private var resultChanged = false
    /* 相关专题 */
    @BindView(id = R.id.relative_parent_layId)
    var relativeParent: View? = null

    @BindView(id = R.id.from_jikan_parent_layId, click = true)
    var fromJikanParent: View? = null

    @BindView(id = R.id.relative_text)
    var relativeTextView: TextView? = null

    @BindView(id = R.id.act_book_detail_titleId)
    private var titleTextView: TextView? = null

    @BindView(id = R.id.act_book_detail_try_readId, click = true)
    private var tryReadTabView: TextView? = null
    //buy vip 按钮
    @BindView(id = R.id.buy_vip_bottom, click = true)
    private var buyVipBottomButton: Button? = null

    @BindView(id = R.id.check_parentId)
    private var checkParent: View? = null

    private var book2: Book? = null
    /** 系列根布局  */
    @BindView(id = R.id.jikan_series_LayId)
    private var jikan_series_LayId: View? = null

    /** 系列listview  */
    @BindView(id = R.id.jikan_listviewId)
    private var jikan_listviewId: MyListView? = null
    /** 作者相关  */
    @BindView(id = R.id.book_detail_author_listviewId)
    private var book_detail_author_listviewId: MyListView? = null

    //下线图片
    @BindView(id = R.id.lose_tvId)
    private var lose_tvId: ImageView? = null

    //书籍图片
    @BindView(id = R.id.article_vip)
    private var article_vip: ImageView? = null

    //详情中直接显示内容简介
    @BindView(id = R.id.book_detail_contentJianjieId, click = true)
    private var book_detail_contentJianjie: CheckOverSizeTextView? = null
    private var activity: Activity? = null
    @BindView(id = R.id.book_detail_authJianjieId)
    private var book_detail_authJianjie: CheckOverSizeTextView? = null

    /**
     * A successful add sets the collected flag on the show object when the collection check passes
     * for it, and on the book itself otherwise. The handler message then refreshes the view from
     * that flag.
     */
    override fun onCollectionAdded(id: String) {
        if (CollectionUtils.isNotNull(book2?.show)) {
            book2?.show?.isHouse = true
        } else {
            book2?.isHouse = true
        }
        handler.sendEmptyMessage(312)
    }

    /**
     * 按类型设置布局
     */
    fun initTypeLayout(bookType: Int) {
        // Types 10 and 17 swap to the journal button bar and turn the try-read tab into a "全选"
        // label bound to the check box. They then fall through to the related-list setup below.
        when (bookType) {
            10, 17 -> {
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_btn_parent), View.GONE)
                MyUtil.setVisibilityIfChanged(findViewById(R.id.journal_btn_parent), View.VISIBLE)
                (findView(R.id.relative_articleId) as LinearLayout?)?.visibility = View.GONE
                fromJikanParent?.visibility = View.GONE
                relativeParent?.visibility = View.GONE
                if (typeLayId?.visibility == View.VISIBLE) {
                    typeLayId!!.visibility = View.GONE
                }
                if (checkParent?.visibility == View.GONE) {
                    checkParent!!.visibility = View.VISIBLE
                }
                if (tryReadTabView?.visibility == View.GONE) {
                    tryReadTabView!!.visibility = View.VISIBLE
                }
                tryReadTabView?.gravity = Gravity.CENTER_VERTICAL
                tryReadTabView?.text = "全选"
                checkBox?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> onBuyCheckChanged(buttonView, isChecked) })
            }
        }
        // Every type other than 8, 9, 10 and 17 stops here with only the author adapter set up. So
        // the author adapter exists only for those types, and bindAuthors skips setAuthors for 8,
        // 9, 10 and 17 because authorAdapter stays null.
        if (!(bookType == 8 || bookType == 9
                        || bookType == 10 || bookType == 17)) {
            authorAdapter = AuthorListAdapter(activity, false, false)
            book_detail_author_listviewId?.adapter = authorAdapter
            checkBox?.visibility = View.GONE
            checkParent?.visibility = View.GONE
            MyUtil.setVisibilityIfChanged(findViewById(R.id.book_btn_parent), View.VISIBLE)
            return
        }
        // Types 8 and 9 show the related section and hide the cover. Its title reads "相关论文" for
        // theses and "相关范本" otherwise.
        if (bookType == 8 || bookType == 9) {
            MyUtil.setTextSafe(relativeTextView, if (isThesis()) "相关论文" else "相关范本")
            relativeParent?.visibility = View.VISIBLE
            fromJikanParent?.visibility = View.VISIBLE
            book_fers_item_bookLayId?.visibility = View.GONE
            (findView(R.id.main_adapter_countId) as TextView?)?.visibility = View.GONE
            (findView(R.id.relative_articleId) as LinearLayout?)?.visibility = View.VISIBLE
            checkBox?.visibility = View.GONE
            checkParent?.visibility = View.GONE

            // This needs a non-null activity. Both side paddings are 15dp, converted to pixels.
            jikan_listviewId?.setPadding(activity?.let { DensityUtils.a(it, 15F) }!!, 0,
                    DensityUtils.a(activity!!, 15F),0)
            titleTextView?.setPadding(0,0,0,DensityUtils.a(activity!!, 10F))
            MyUtil.setVisibilityIfChanged(findViewById(R.id.book_btn_parent), if (isOnlineBook()) View.GONE else View.VISIBLE)
            var left_price = findView(R.id.left_price) as LinearLayout?
            var layoutParams = left_price?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = DensityUtils.a(this.getActivity(),5F)
            var param2 = typeLayId?.layoutParams as LinearLayout.LayoutParams
            param2.topMargin = DensityUtils.a(this.getActivity(),8F)
        }
        jikan_series_LayId?.visibility?.let { if(it == View.VISIBLE) jikan_series_LayId?.visibility = View.GONE }
        jikan_listviewId?.isFocusable = false
        jikan_listviewId?.setHeaderDividersEnabled(false)
        jikan_listviewId?.setFooterDividersEnabled(false)
        // Masterplate types pass the last argument as 3 and disable the two flags before it. Other
        // types pass 0 with both flags on.
        adapter = BookListAdapter(bookList, this,
                handler, displayType, true, !isMasterplateType,
                !isMasterplateType, if (isMasterplateType) 3 else 0)
        adapter!!.setSingleLineTitle(true)
        // Type 8 lists related items without prices.
        adapter?.setShowPrice(bookType != 8)
        adapter?.setItemClickListener { parent, view, position, l ->
            onRelatedItemClick(parent, view, position, l)
        }
        jikan_listviewId?.adapter = adapter
    }

    override fun setRootView() {
        setContentView(R.layout.act_book_detail)
    }

    override fun updateLoginInfo() {
        super.updateLoginInfo()
        KJLoger.f(logTag, "--updateLoginInfo--")
        // Selections made under the previous login are dropped before the detail and cart are
        // reloaded for the new user.
        adapter?.clearAllSelections()
        showDialog()
        onGetDetail()
        // 刷新时，加载购物车状态
        showCart(true)
    }

    override fun updateVip() {
        super.updateVip()
        KJLoger.f(logTag, "--updateVip--")
        onGetDetail()
        // This records that VIP state changed after the detail reload was started.
        resultChanged = true
    }

    /**
     * 设置图片
     */
    fun showBookCover(book: Book, fileType: Int) {
        isOnlineBook()
        MyUtil.setVisibilityIfChanged(findView(R.id.vip_parent) as RelativeLayout?, View.GONE)
        // vip_parent is hidden for every book, but online books get no flag icon at all.
        if (isOnlineBook()) return
        // Type 8 shows its flag on article_vip and the others on lose_tvId. The unused view is
        // hidden so only one flag appears.
        if (bookType2 == 8) {
            updateIconFlag(book, article_vip, fileType)
            MyUtil.setVisibilityIfChanged(lose_tvId, View.GONE)
        } else {
            updateIconFlag(book, lose_tvId, fileType)
            MyUtil.setVisibilityIfChanged(article_vip, View.GONE)
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun bindAuthors(book: Book) {
        // The list is cleared first so repeated binds do not pile up authors. Principal authors,
        // or the sources for online books, come before the other authors.
        authorList.clear()
        val brief: String? = book.brief
        val firstAuthors = if (isOnlineBook()) book.sourceList else book.principalAuthorList
        val authors = book.otherAuthorList
        if (CollectionUtils.isNotEmpty(firstAuthors)) {
            authorList.addAll(firstAuthors)
        }
        if (CollectionUtils.isNotEmpty(authors)) {
            authorList.addAll(authors)
        }
        if (!(authorList.isEmpty())) {
            book_detail_author_listviewId?.isFocusable = false
            var author : Author? = authorList[0]
            var nameCn = author?.nameCn
            // If the first author has no Chinese name, the whole author block and the catalog link
            // are hidden, even when later authors have names.
            if (nameCn.isNullOrEmpty()) {
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_detail_suojinId), View.GONE)
                MyUtil.setVisibilityIfChanged(look_cotlog_layId, View.GONE)
                MyUtil.setVisibilityIfChanged(book_detail_author_listviewId, View.GONE)
            }else{
                // At most two authors are listed. With five authors only the first two show, and
                // the more link below becomes visible.
                var authorShowList = if (authorList.size > 2) {
                    val subList = arrayListOf<Author>()
                    (0 until 2).forEach {
                        subList.add(authorList[it])
                    }
                    subList
                } else {
                    authorList
                }
                authorAdapter?.setAuthors(authorShowList)
            }
        } else {
            MyUtil.setVisibilityIfChanged(book_detail_author_listviewId, View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById(R.id.book_detail_suojinId), View.GONE)
            MyUtil.setVisibilityIfChanged(look_cotlog_layId, View.GONE)
        }
        authorJianjieMoreLayId?.visibility = if (authorList.size > 2) View.VISIBLE else View.GONE
        // Masterplate types show book.authorList, or the sources when online, instead of the
        // merged list above.
        val authorShowList2 = if (isMasterplateType) {
            if (isOnlineBook()) book.sourceList else book.authorList
        } else {
            authorList
        }
        //单独处理类型为书籍的作者列表
        if (isOnlineBook()) {
            MyUtil.setVisibilityIfChanged(authorTxt, View.GONE)
            MyUtil.setVisibilityIfChanged(mainAuthorLayId, View.VISIBLE)
            MyUtil.fillFilteredAuthorTags(
                    mainAuthorLayId!!, activity,
                    authorShowList2, (mainAuthorLayId as LinearLayout).width, "著", true)
        } else {
            // Type 7 adds 8dp above and below the author text, and its names are formatted with
            // the type-7 flag.
            if (bookType2 == 7) {
                val absParams = authorTxt?.layoutParams as LinearLayout.LayoutParams
                absParams.topMargin = DensityUtils.a(this.getActivity(), 8F)
                absParams.bottomMargin = DensityUtils.a(this.getActivity(), 8F)
            }
            MyUtil.setVisibilityIfChanged(authorTxt, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(mainAuthorLayId, View.GONE)
            MyUtil.setVisibilityIfChanged(othorAuthorLayId, View.GONE)
            val bookAuthor = MyUtil.formatAuthors(authorShowList2, bookType2 == 7, false)
            MyUtil.setTextSafe(authorTxt, bookAuthor)
        }
        var title = book.titleCn
        // Series and online books show at most 3 lines of brief and others 6. The same limit is
        // passed to the truncation.
        book_detail_contentJianjie?.maxLines = if (isSeriesType || isOnlineBook()) 3 else 6
        MyUtil.setTruncatedText(
                book_detail_contentJianjie!!, book_detail_contentJianjie!!.maxLines, brief)
        book_detail_authJianjie?.visibility = View.GONE
        titleTextView?.text = MyUtil.normalizeBrackets(title)
    }

    fun updateBuyButton(macth: Int) {
        // When handlePurchase takes the match value, the VIP button is hidden and nothing else
        // runs.
        if (handlePurchase(macth)) {
            MyUtil.setVisibilityIfChanged(buyVipBottomButton, View.GONE)
            return
        }
        // With no show object the button is left as it is.
        var show = book2?.show
        if (show != null) {
            val level: Int = show.userRank
            val vip: Int = show.getUserLevel()
            val activity: Int = show.activity
            // Type 8 keeps the button in whatever state it already has.
            if (bookType2 == 8) {
                return
            }
            // For activities 3 and 5 the button is hidden only once the user level reaches the
            // rank. For example, level 2 against rank 3 keeps it shown, while level 3 hides it.
            // Any other activity value always hides it.
            if (activity == 3 || activity == 5) {
                //非VIP权益
                if (vip < level) {
                    //用户VIP等级没有达到权益等级
                } else {
                    //用户vip等级可观看观看
                    MyUtil.setVisibilityIfChanged(buyVipBottomButton, View.GONE)
                }
            } else {
                MyUtil.setVisibilityIfChanged(buyVipBottomButton, View.GONE)
            }
        }

    }

}
