/*
 * Shows one lawyer's profile. It reads the "id" extra, requests the lawyer's detail over HTTP and,
 * when the response state is 100, fills in the header info, tags, case list, book grid and article
 * list from the returned Lawyer. A progress layout covers the page until showLawyer hides it. Taps
 * on the bound views go through widgetClick, which opens case search, the book list, the full
 * brief, the dialer, a follow toggle or messaging. A follow toggle that succeeds sets
 * followChanged, which makes a back press return result code 400. The two nested adapters render
 * cases and articles and recycle rows through a ViewHolder kept in each row's tag.
 */
package zenmemex.phonelawyer.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import callback.HttpCallback

import app.util2.ImageLoader

import app.common.ApiUrls
import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import app.util2.CollectionUtils

import adapters.RelatedBooksAdapter

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.adapter.parseTags
import zenmemex.phonelawyer.allbean.Article
import zenmemex.phonelawyer.allbean.Lawyer
import zenmemex.phonelawyer.allbean.LawyerCase
import zenmemex.phonelawyer.allbean.LawyerDetail
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.MyGridView
import zenmemex.phonelawyer.customviews.MyListView
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.RoundImageView
import zenmemex.phonelawyer.utils.BaseParams
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil

import org.kymjs.kjframe.KJHttp
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

class ActLawyerDetail : SecondBaseSwipBackActivity() {

    /**
     * Views marked click = true have their ids handled in widgetClick; the ones without click are
     * only filled with data.
     */
    @BindView(click = true, id = R.id.lawyer_detail_case_more_lay)
    private var caseMoreLay: View? = null

    @BindView(click = true, id = R.id.lawyer_detail_phone_parentId)
    private var phoneLay: View? = null

    @BindView(click = true, id = R.id.lawyer_detail_follow_btnId)
    private var followButton: TextView? = null

    @BindView(click = true, id = R.id.lawyer_detail_message_parentId)
    private var messageLay: View? = null

    @BindView(click = true, id = R.id.lawyer_detail_brief_more_lay)
    private var briefMoreLay: View? = null

    @BindView(click = true, id = R.id.lawyer_detail_book_more_layId)
    private var bookMoreLay: View? = null

    @BindView(click = true, id = R.id.lawyer_detail_article_more_layId)
    private var articleMoreLay: View? = null

    @BindView(id = R.id.lawyer_detail_lawyer_brief_titleId)
    private var briefText: CheckOverSizeTextView? = null

    @BindView(id = R.id.lawyer_detail_case_listviewId)
    private var caseListView: MyListView? = null

    @BindView(id = R.id.act_book_detail_gridviewId)
    private var bookGridView: MyGridView? = null

    @BindView(id = R.id.lawyer_detail_article_listviewId)
    private var articleListView: MyListView? = null

    @BindView(click = true, id = R.id.head_title_view_shareImgId)
    private var shareImage: ImageView? = null

    /**
     * Taken from the "id" extra in initWidget. It is used both for the detail request and as the
     * key for the local and remote follow state.
     */
    private var lawyerId: String? = null
    /**
     * Records the last overflow state reported by the brief text view's listener in
     * setupBriefExpand.
     */
    private var briefExpanded = false

    /**
     * Stays null until showLawyer accepts a response. The phone and message clicks return early
     * while it is null.
     */
    private var lawyer: Lawyer? = null

    private val logTag = "--ActLawyerDetail--"

    // 关注状态是否发生变化
    private var followChanged = false

    /**
     * The progress layout is made visible here and stays visible until showLawyer hides it at the
     * end of a successful bind.
     */
    override fun initWidget() {
        super.initWidget()
        findViewById<LinearLayout>(R.id.progressLay)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.head_cart_layId)?.visibility = View.INVISIBLE
        changeText(R.string.lawyer_detail)
        val mBackImg = findViewById<ImageView>(R.id.head_title_view_backIgId)
        mBackImg?.setImageResource(R.mipmap.ic_detail_back_black)

        val intent = intent
        val extra = intent?.getStringExtra("id")
        lawyerId = extra
        KJLoger.log(logTag, "id = $extra")
        // With no "id" extra, no request is made and the page keeps its layout defaults.
        if (lawyerId != null) {
            requestLawyerDetail(lawyerId!!)
        }
        // The message entry is hidden whenever AppConstants.lawyerId has text.
        if (CollectionUtils.hasText(AppConstants.lawyerId)) {
            messageLay?.visibility = View.GONE
        }

        shareImage?.visibility = View.GONE
        // The button starts as "已关注" only when AppConstants.loggedIn is true and the local
        // record says this lawyer is followed. The same value 12 is passed here and in the follow
        // request on click.
        if (AppConstants.loggedIn && LocalDbHelper.isFollowing(DbManager.getInstance().writableDatabase, lawyerId, 12)) {
            followButton?.text = "已关注"
        } else {
            followButton?.text = "关注"
        }
    }

    /**
     * setResult must run before finish so the caller receives 400. When the follow state was not
     * toggled, no result is set.
     */
    override fun onBackPressed() {
        if (followChanged) {
            setResult(400)
        }
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place when the window is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 111 is handled. The dialog appears when MyUtil.allZero is false for
        // the grant results; Android reports a granted permission as 0.
        when (requestCode) {
            111 -> if (!MyUtil.allZero(grantResults)) {
                MyUtil.showPermissionDialog(this, "")
            }
        }
    }

    override fun setRootView() {
        super.setRootView()
        // The @BindView ids above must exist in act_lawyer_detail, since this is the layout
        // inflated for them.
        setContentView(R.layout.act_lawyer_detail)
    }

    /**
     * Dispatches on the clicked view's id. Ids without a branch, such as the article "more" layout
     * and the share image, do nothing here beyond the super call.
     */
    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        when (v?.id) {
            R.id.lawyer_detail_case_more_lay// 跳转到案例界面
            -> {
                // Opens case search with type 2. No lawyer id is passed along.
                val intent = Intent(this, ActSearchCase::class.java)
                intent.putExtra("type", 2)
                startActivity(intent)
            }

            R.id.lawyer_detail_book_more_layId    // 跳转到书籍界面
            -> {
                val intent = Intent(this, ActBookList::class.java)
                val bundle = Bundle()
                bundle.putInt("type", 7)
                bundle.putBoolean("isBook", true)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // 文章在底部 先不实现功能

            R.id.lawyer_detail_brief_more_lay// 跳入二开界面 展示全部的律师简介
            -> {
                // Passes whatever briefText currently shows. Before the detail loads, that is the
                // layout's own text.
                val intent = Intent(this@ActLawyerDetail, ActBookMoreContet::class.java)
                val content = briefText?.text?.toString()
                intent.putExtra("content", content)
                intent.putExtra("title", "律师简介")
                intent.putExtra("type", 1)
                startActivity(intent)
            }

            R.id.lawyer_detail_phone_parentId   // 用户点击拨打电话
            -> {

                //-----------------获取权限
                if (lawyer == null) {
                    return
                }

                // The intent is built as ACTION_CALL but is switched to ACTION_DIAL before it
                // starts, so the dialer opens with the number filled in. On Android M and later,
                // when MyUtil.requestPermissions with code 426 returns true, the method returns
                // and nothing starts. Any exception raised while starting is only logged.
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL  // 直接拨打普通电话
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val isOk = MyUtil.requestPermissions(
                            this@ActLawyerDetail,
                            426
                        )
                        if (isOk) {
                            return
                        }
                    }
                    intent.action = Intent.ACTION_DIAL
                    intent.data = Uri.parse("tel:" + lawyer?.phone)
                    startActivity(intent)
                } catch (e: Exception) {
                    KJLoger.log(logTag, "拨打电话异常")
                    KJLoger.log(logTag, " e = " + e.toString())
                }
            }

            R.id.lawyer_detail_follow_btnId // 关注律师
            -> {
                // Following needs a non-empty lawyerId and a logged-in user. checkLogin returning
                // false ends the click.
                if (lawyerId.isNullOrEmpty()) {
                    return
                }
                // 关注需要判断
                if (!checkLogin()) {
                    return
                }
                // The current state is read from the local database with the same value 12 used in
                // initWidget, and the opposite state is requested. The button text then follows
                // the t reported back, not this local value.
                val isFollowed = LocalDbHelper.isFollowing(DbManager.getInstance().writableDatabase, lawyerId, 12)
                HttpUtil.followResource(this@ActLawyerDetail, lawyerId, 12, !isFollowed, object : HttpCallback() {
                    override fun onSuccess(t: Boolean) {
                        super.onSuccess(t)
                        // Set on every success, even if t matches the previous state, so a back
                        // press then returns 400.
                        followChanged = true
                        if (t) {
                            followButton?.text = "已关注"
                        } else {
                            followButton?.text = "关注"
                        }
                    }

                })
            }

            R.id.lawyer_detail_message_parentId // 直接跳入消息
            -> {
                // Messaging needs a loaded lawyer and a login. The chat screen receives the
                // lawyer's id as friendId, along with the name and image URL.
                if (lawyer == null) {
                    return
                }
                if (!checkLogin()) {
                    return
                }
                val messageIntent = Intent().setClass(this, ActMessageDetail::class.java)
                    .putExtra("friendId", lawyer?.id)
                    .putExtra("name", lawyer?.name)
                    .putExtra("imgUrl", lawyer?.imgUrl)
                startActivity(messageIntent)
            }
        }
    }

    // 请求律师详情信息 → 数据正确后绑定相关
    private fun requestLawyerDetail(id: String) {
        // The lawyer id is the only parameter sent to LAWYER_DETAIL.
        val json = BaseParams()
        json.put("id", id)
        KJHttp().v(ApiUrls.LAWYER_DETAIL, json.build(), false, object : HttpCallBack() {
            // A failed request shows the error state on the progress dialog. The progress layout
            // is left visible.
            override fun onFailure(errorNo: Int, strMsg: String?) {
                super.onFailure(errorNo, strMsg)
                KJLoger.log(logTag, "律师详情请求失败：errorNo=$errorNo  and  strMsg=$strMsg")
                findViewById<MyProgressDialog>(R.id.progressDialog)?.showRequestError()
            }

            override fun onSuccess(t: String?) {
                super.onSuccess(t)
                KJLoger.log(logTag, "律师详情请求成功：t=" + t)
                // A null body, or a body that Gson parses to null, returns without any UI change,
                // so the progress layout stays up.
                if (t == null) {
                    return
                }
                val lawyerDetail = Gson().fromJson(t, LawyerDetail::class.java) ?: return
                // Only state 100 binds data. Any other state, for example 200, shows the request
                // error instead.
                if (lawyerDetail.state == 100) {
                    val lawyer = lawyerDetail.data
                    showLawyer(lawyer)
                } else {
                    findViewById<MyProgressDialog>(R.id.progressDialog)?.showRequestError()
                }
            }
        })
    }

    // 设置文字可展开折叠
    private fun setupBriefExpand(checkOverSizeTextView: CheckOverSizeTextView?) {
        // The listener shows contentMoreLay when the brief overflows its lines. Otherwise it sets
        // it INVISIBLE, which keeps its space in the layout, rather than GONE.
        checkOverSizeTextView?.setOnOverLineChangedListener({
            if (it) {
                briefExpanded = true
                findViewById<LinearLayout>(R.id.contentMoreLay)?.visibility = View.VISIBLE
            } else {
                briefExpanded = false
                findViewById<LinearLayout>(R.id.contentMoreLay)?.visibility = View.INVISIBLE
            }
        })

    }

    /**
     * When CollectionUtils.isEmpty rejects the lawyer, the field stays null and the progress
     * layout remains visible.
     */
    private fun showLawyer(lawyer: Lawyer) {
        if (CollectionUtils.isEmpty(lawyer)) {
            return
        }
        this.lawyer = lawyer
        // The three list views are made non-focusable before their adapters are set, so they do
        // not take focus when filled.
        caseListView?.isFocusable = false
        bookGridView?.isFocusable = false
        articleListView?.isFocusable = false

        // 绑定布局信息
        bindLawyerInfo(lawyer)

        // 绑定标签布局
        bindTags(lawyer)

        // 绑定案例布局
        bindCases(lawyer)

        // 绑定书籍样式
        bindBooks(lawyer)

        // 绑定文章样式
        bindArticles(lawyer)

        findViewById<LinearLayout>(R.id.progressLay)?.visibility = View.GONE
    }

    private fun bindCases(lawyer: Lawyer) {
        // The header is written before the empty check, so the count shows even with no case rows;
        // for example caseNum 5 gives "案例 5".
        findViewById<TextView>(R.id.lawyer_detail_case_head_titleId)?.text = "案例 " + lawyer.caseNum
        if (CollectionUtils.isNullOrEmpty(lawyer.causeList)) {
            return
        }
        // The adapter keeps the lawyer's causeList itself rather than a copy.
        caseListView?.adapter = LawyerCaseAdapter(this, lawyer.causeList)
        bookGridView?.isFocusable = false
    }

    /**
     * Each field is written only when it is non-empty; otherwise the layout's default text stays.
     * For example workTime "8" gives "执业8年".
     */
    private fun bindLawyerInfo(lawyer: Lawyer) {
        if (CollectionUtils.isNotEmpty(lawyer.name)) {
            findViewById<TextView>(R.id.lawyer_nameTv)?.text = lawyer.name + "律师"
        }
        // Both the photo and the right column get a size of 180 through MyUtil.setViewSize; the
        // right column is passed 0 as its first dimension.
        MyUtil.setViewSize(this, findViewById<RoundImageView>(R.id.lawyer_photoIv), 180, 180)
        MyUtil.setViewSize(this, findViewById<LinearLayout>(R.id.rightLay), 0, 180)
        if (CollectionUtils.isNotEmpty(lawyer.imgUrl)) {
            ImageLoader.with(this).load(lawyer.imgUrl).apply(MyUtil.getImageOptions(3)).into(findViewById<RoundImageView>(R.id.lawyer_photoIv)!!)
        }
        if (CollectionUtils.isNotEmpty(lawyer.workTime)) {
            findViewById<TextView>(R.id.lawyer_yearTv)?.text = "执业" + lawyer.workTime + "年"
        }
        if (CollectionUtils.isNotEmpty(lawyer.organization)) {
            // Only organization is checked, and province is prefixed with " | " regardless of its
            // own value.
            findViewById<TextView>(R.id.lawyer_ognizitionTv)?.text = lawyer.province + " | " + lawyer.organization
        }
        if (CollectionUtils.isNotEmpty(lawyer.licenseNo)) {
            findViewById<TextView>(R.id.licenseNumberTv)?.text = "执业证号 " + lawyer.licenseNo
        }
        if (CollectionUtils.isNotEmpty(lawyer.address)) {
            findViewById<TextView>(R.id.addressTv)?.text = lawyer.address
        }
        if (CollectionUtils.isNotEmpty(lawyer.mail)) {
            findViewById<TextView>(R.id.mailTv)?.text = lawyer.mail
        }
        // 设置简述可以展开
        if (CollectionUtils.isNotEmpty(lawyer.brief)) {
            briefText?.text = lawyer.brief
            setupBriefExpand(briefText)
        }
    }

    private fun bindTags(lawyer: Lawyer) {
        if (CollectionUtils.isEmpty(lawyer.tags)) {
            return
        }
        // The tags are first converted by parseTags, then laid out into tagLay by MyUtil.showTags.
        MyUtil.showTags(findViewById<LinearLayout>(R.id.tagLay), this, parseTags(lawyer.tags), 4, 0, false, false, 0)
    }

    private fun bindBooks(lawyer: Lawyer) {
        if (CollectionUtils.isEmpty(lawyer.bookList)) {
            return
        }
        // The book grid always uses four columns, and RelatedBooksAdapter receives the lawyer's
        // bookList directly.
        bookGridView?.numColumns = 4
        bookGridView?.adapter = RelatedBooksAdapter(lawyer.bookList, this)
        bookGridView?.isFocusable = false
    }

    private fun bindArticles(lawyer: Lawyer) {
        if (CollectionUtils.isEmpty(lawyer.articleList)) {
            return
        }
        // The article list is copied into a new ArrayList, so the adapter holds its own list
        // rather than the one on the Lawyer.
        val articles = ArrayList<Article>(lawyer.articleList!!)
        articleListView?.adapter = ArticleAdapter(this, articles)
        articleListView?.isFocusable = false
    }


    // 案例适配器
    class LawyerCaseAdapter(val mContext: Context, val list: ArrayList<LawyerCase>?) : BaseAdapter() {

        /**
         * A null list counts as zero rows, so getView is never asked for a row.
         */
        override fun getCount(): Int {
            return list?.size ?: 0

        }

        override fun getItem(i: Int): Any? {
            return list?.get(i)
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * A row is inflated only when there is no convertView. Otherwise the holder stored in the
         * recycled row's tag is reused, and the fields below are rewritten for position i.
         */
        override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                // Inflating with a null parent means the row's root layout params from the XML are
                // not applied.
                view = LayoutInflater.from(mContext).inflate(R.layout.lawyer_case_item, null)
                holder.category = view.findViewById<TextView>(R.id.lawyer_case_item_catlogId)
                // The bold stroke is applied once per inflated row. Recycled rows keep it.
                MyUtil.applyBoldStroke(holder.category)
                holder.recentCount = view.findViewById<TextView>(R.id.lawyer_case_item_newCountId)
                holder.allCount = view.findViewById<TextView>(R.id.lawyer_case_item_allCountId)
                holder.moreImage = view.findViewById<ImageView>(R.id.lawyer_detail_case_more_lay_imgId)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            val lawyerCase = list?.get(i)
            // Text and click handlers are set only for a non-empty case entry.
            if (CollectionUtils.isNotEmpty(lawyerCase)) {
                // 案例分类
                if (CollectionUtils.isNotEmpty(lawyerCase?.name)) {
                    holder.category?.text = lawyerCase?.name
                }
                // 近期案例
                if (lawyerCase?.newCount != 0) {
                    KJLoger.log("test", "篇数：" + lawyerCase?.newCount)
                    holder.recentCount?.text = "近五年共" + lawyerCase?.newCount + "篇案例"
                }
                // 全部案例
                if (lawyerCase?.newCount != 0) {
                    holder.allCount?.text = "查看全部案例" + lawyerCase?.name + "111篇"
                }
                // The arrow and the whole row both open the same case list for this case's name.
                // Each tap is also reported to SensorsDataAutoTrackHelper.
                holder.moreImage?.setOnClickListener { view1 ->
                    openCaseList(lawyerCase?.name)
                    SensorsDataAutoTrackHelper.trackViewOnClick(view1)
                }
                view.setOnClickListener { view ->
                    openCaseList(lawyerCase?.name)
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            }
            return view
        }

        /**
         * Starts ActLawDetailList from the adapter's context with type 2 and the case name as
         * headName.
         */
        private fun openCaseList(name: String?) {
            val intent = Intent(mContext, ActLawDetailList::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("headName", name)
            mContext.startActivity(intent)
        }

        /**
         * Caches the row's four views so recycled rows skip the findViewById lookups.
         */
        inner class ViewHolder {
            var category: TextView? = null
            var recentCount: TextView? = null
            var allCount: TextView? = null
            var moreImage: ImageView? = null
        }
    }

    class ArticleAdapter(val mContext: Context, val list: ArrayList<Article>?) : BaseAdapter() {

        override fun getCount(): Int {
            return list?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            return list?.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Views are looked up and styled only on first inflation. Every call then rebinds the text
         * and click handler for the given position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(mContext).inflate(R.layout.article_ite, null)
                holder.title = view.findViewById<TextView>(R.id.article_titleId)
                holder.journal = view.findViewById<TextView>(R.id.article_page_content_id)
                holder.date = view.findViewById<TextView>(R.id.article_page_author_id)
                holder.brief = view.findViewById<TextView>(R.id.article_contentId)
                // The brief is capped at three lines.
                holder.brief?.maxLines = 3
                // The divider and cart views are hidden and the publish icon is set once per
                // inflated row. Recycled rows keep these changes.
                view.findViewById<View>(R.id.line)?.visibility = View.GONE
                view.findViewById<View>(R.id.cart_lay)?.visibility = View.GONE
                view.findViewById<ImageView>(R.id.person_icon)?.setImageResource(R.mipmap.icon_publish)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // getView is only called for positions below getCount, which is 0 when list is null,
            // so this list access is reached only with a non-null list.
            val article = list!![position]
            if (CollectionUtils.isNotEmpty(article.titleCn)) {
                holder.title?.text = article.titleCn
            }
            if (CollectionUtils.isNotEmpty(article.brief)) {
                holder.brief?.text = article.brief
            }
            // article.journalModel is used here without a null check, for both the journal title
            // and the press time.
            if (CollectionUtils.isNotEmpty(article.journalModel.titleCn)) {
                holder.journal?.text = article.journalModel.titleCn
            }
            if (CollectionUtils.isNotEmpty(article.journalModel.pressTime)) {
                // The first four characters are read as the year and the next two as the month.
                // For example "201905" gives "2019年05月 出版", while "2019" yields no month and
                // leaves the date text unset.
                val pressTime = article.journalModel.pressTime
                var year: String? = null
                if (pressTime.length >= 4) {
                    year = pressTime.substring(0, 4)
                }
                var month: String? = null
                if (pressTime.length >= 6) {
                    month = pressTime.substring(4, 6)
                }
                if (CollectionUtils.hasText(year) && CollectionUtils.hasText(month)) {
                    holder.date?.text = year + "年" + month + "月" + " 出版"
                }
            }
            // Tapping an article opens ActBookDetail with type 8, the article id as bookId and the
            // Chinese title as bookName.
            view.setOnClickListener { v ->
                // 跳入书籍相应页面
                val bookDetailIntent = Intent(mContext, ActBookDetail::class.java)
                bookDetailIntent.putExtra("bookId", article.id)
                bookDetailIntent.putExtra("type", 8)
                bookDetailIntent.putExtra("bookName", article.titleCn)
                mContext.startActivity(bookDetailIntent)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            return view
        }

        /**
         * Holds the four text views that getView rebinds for each position.
         */
        inner class ViewHolder {
            var title: TextView? = null
            var brief: TextView? = null
            var journal: TextView? = null
            var date: TextView? = null
        }
    }
}
