package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.umeng.socialize.UMShareAPI
import app.data.DbManager
import app.data.LocalDbHelper
import app.config.AppConstants
import app.util2.CollectionUtils
import app.ui.dialog.CollectionDialog
import adapters.BookListAdapter
import adapters.AuthorListAdapter
import callback.HttpCallback
import callback.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.BaseBean
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.PurchasedInfo
import zenmemex.phonelawyer.allbean.TMModel
import zenmemex.phonelawyer.customviews.BookSelectPop
import zenmemex.phonelawyer.dialog.CacheDownloadTipsDialog
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import helper.LoseStateHelper

class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {

    @BindView(id = R.id.relative_parent_layId, click = false)
    private var relativeParentLay: View? = null// 父相对布局
    @BindView(id = R.id.relative_text, click = false)
    private var relativeText: TextView? = null

    @BindView(id = R.id.article_vip)
    private var vipImage: ImageView? = null// VIP标识

    @BindView(click = true, id = R.id.act_book_detail_try_readId)
    private var tryReadView: TextView? = null// 免费试读

    @BindView(id = R.id.check_parentId)
    private var checkParent: View? = null


    private var cacheTipsDialog: CacheDownloadTipsDialog? = null

    private var http: BaseHttp? = null

    private var workThread: Thread? = null// 线程
    private var updateReceiver: ActiveUpdateReceiver? = null

    private var buyStateFlag = false
    private var currentBook: Book? = null

    private var bookCollection: BookCollectionShadow? = null

    private var likeFlag: Boolean = true


    private lateinit var tag: String

    @BindView(id = R.id.lostId)
    private var lostView: View? = null

    private var receiverRegistered = false
    @BindView(click = true, id = R.id.head_title_view_likeId)
    private var likeView: ImageView? = null// 点赞

    @BindView(click = true, id = R.id.journal_likeId)
    private var journalLikeView: ImageView? = null

    @BindView(id = R.id.main_adapter_titleviewId)
    private var titleView: TextView? = null//标题
    @BindView(id = R.id.main_adapter_contentId)
    private var contentView: TextView? = null//内容
    @BindView(id = R.id.main_adapter_main_authorId)
    private var authorView: TextView? = null//作者
    private var bookSelectPop: BookSelectPop? = null
    @BindView(click = true, id = R.id.act_book_detail_checkId)
    private var giftCheckBox: CheckBox? = null
    @BindView(click = true, id = R.id.book_detail_add_cart_btnId)
    private var addCartButton: Button? = null/*加入购物车按钮*/
    @BindView(click = true, id = R.id.book_detail_buy_btnId)
    private var buyButton: Button? = null/*立即购买*/
    @BindView(click = true, id = R.id.book_detail_start_read_btnId)
    private var startReadButton: View? = null/*开始阅读按钮*/
    @BindView(id = R.id.bottom_menuLayId)
    private var bottomMenu: View? = null

    @BindView(id = R.id.cart_money_discountId)
    private var discountView: TextView? = null

    @BindView(id = R.id.lose_tvId)
    private var loseImage: ImageView? = null/*丢失标识*/

    private var hostActivity: Activity? = null

    private var dataChanged: Boolean = false

    private var tmModel: TMModel? = null
    private var bookListAdapter: BookListAdapter? = null

    private var authorListAdapter: AuthorListAdapter? = null


    private val messageHandler: MessageHandler = MessageHandler()


    private var detailType = 0// 传入的图书类型
    private lateinit var firstAppPackage: String
    private lateinit var secondAppPackage: String
    private lateinit var firstAppBookUrl: String
    private lateinit var firstAppShopUrl: String
    private lateinit var secondAppBookUrl: String
    private lateinit var secondAppShopUrl: String

    inner class ActiveUpdateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    fun refreshBookState( book: Book?) {
        if (CollectionUtils.isEmpty(book)) {
            return
        }
        KJLoger.f(tag, "book?.state=" + book?.state + "id =")
        // Any state other than 5 shows the invalid-book dialog, but execution continues afterwards
        // so the buttons and file state below are still refreshed.
        if ( book==null||book.getState() != 5) {
            // bookType is only filled from detailType when it is still 0, so a type already set
            // elsewhere is kept for the dialog.
            if (bookType == 0) {
                bookType = detailType
            }
            showInvalidDialog(true, false, null)
        }
        // The special version skips the local purchase lookup entirely; only the lose state is
        // applied, and only for detailType 10.
        if (isSpecialVersion()) {
            if (isType17()) {
                MyUtil.setVisibility(bottomMenu, View.GONE)
            }
            MyUtil.setVisibility(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
            if (detailType == 10) {
                // The !! throws if book is null here; the isEmpty check above is what guards this
                // call.
                if (book?.isLose()!!) {
                    updateLoseState(book)
                }
            }
            return
        }
        val db = DbManager.getInstance().getWritableDatabase()
        // currentBook is dereferenced with !! here, not the book argument, so calling this before
        // currentBook is set throws even when a non-null book is passed in.
        val status = LocalDbHelper.queryDownloadStatus(db, AppConstants.currentUserId, currentBook!!.getTitleCn(), book!!.getId().toString() + "", detailType)
        if (book.getShow() != null) {
            KJLoger.f(tag, "书名：" + book.getTitleCn() + ": 状态 " + status + " isLose= " + book.isLose() + "  价格： " + book.getPrice() + "  " + book.getShow())
        }

        KJLoger.f(tag, " status--11-- =  " + status)
        // A bought status hands the button layout to updateBoughtState; otherwise the buttons are
        // reset to their not-yet-bought labels and the add-to-cart button is shown again.
        if (isBought(status)) {
            buyStateFlag = false
            KJLoger.f(tag, " hasBuy--11-- =  true")
            updateBoughtState(status)// 更新当前状态
        } else {
            KJLoger.f(tag, " hasBuy--11-- =  false")

            MyUtil.setText(addCartButton, "加入购物车")
            MyUtil.setText(buyButton, "立即购买")
            updateBuyButtons()
            MyUtil.setVisibility(addCartButton, View.VISIBLE)
        }
        // For try-read types, the try-read entry is offered only when the book allows trial
        // reading, is not bought and is not type 9; every other case hides the whole button row.
        if (detailType == 7 || isTryReadType()) {
            if (book!!.canTryRead() && !isBought(status) && detailType != 9) {// 可以试读的书,没有买过
                MyUtil.setVisibility(checkParent, View.VISIBLE)
                MyUtil.setVisibility(tryReadView, View.VISIBLE)
                MyUtil.setVisibility(giftCheckBox, View.GONE)
            } else {
                MyUtil.setVisibility(findViewById<View>(R.id.book_btn_parent), View.GONE)
                updateBoughtState(status)
            }
        }

        // These three run last so the lose state and download state override any visibility set
        // above.
        updateLoseState(book)
        showBookState(book, status)
        refreshFileState()


    }

    override fun onCancelled() {

    }

    /**
     * The like icon is changed through the handler with message 312 for praised and 313 for not
     * praised, so the update always runs on the main thread's queue.
     */
    fun sendStatusMessage() {
        if (isPraised()) {
            messageHandler.sendEmptyMessage(312)
        } else {
            messageHandler.sendEmptyMessage(313)

        }
    }

    /**
     * The discount label is shown only when rebates are enabled and the rebate is neither 1 (full
     * price) nor 0. A rebate of 0.85 gives 8.5 in the label text.
     */
    fun showRebate(view: TextView, book: Book?) {
        if (book == null)
            return
        val show = book.getShow()
        if (show == null || book.isLose()) {
            MyUtil.setVisibility(view, View.GONE)
        } else {
            // Visibility defaults to GONE, but the text is still set, so a hidden label keeps
            // up-to-date content.
            var visibility = View.GONE
            if (AppConstants.discountEnabled && show.getRebate() != 1f && show.getRebate() != 0f)    // 有折扣
                visibility = View.VISIBLE
            MyUtil.setVisibility(view, visibility)
            MyUtil.setText(view, MyUtil.formatDecimal("" + show.getRebate() * 10) + "折")
        }
    }

    fun onDownloadClick() {
        // Type 9 requires a login before anything else; other types check the account only on the
        // epub path below.
        if (detailType == 9) {
            if (!checkLogin()) {
                return
            }
        }
        val info = getFileInfo()
        if (info == null) {
            return
        }
        val dbManager = DbManager.getInstance().getWritableDatabase()
        val state = LocalDbHelper.getDownloadStatus(dbManager, info.getFileId(), info.getType())
        KJLoger.f(tag, "state = $state")
        // States 1, 2 and 3 mean a download already exists or is in progress, so the cache screen
        // opens instead. It opens at the downloaded view only when the state is not 2.
        if (state != 1 && state != 2 && state != 3) {
            if (!MyUtil.isNetworkConnected(hostActivity)) {
                MyUtil.showToast(hostActivity, "网络无连接,请开启网络")
                return
            }
            // Code 423 is the permission request used here. When a request is started, the
            // download stops and is not retried automatically.
            if (MyUtil.needRequestPermission(this, 423)) {// 6.0动态权限,申请权限
                return
            }
            // Type 7 downloads from the book's epub URL and only after the account check reports
            // logged in; an empty URL or a blocked epub download stops early.
            if (detailType == 7) {
                info.setUrl(currentBook?.epubUrl)
                if (CollectionUtils.isEmpty(info.getUrl())) {
                    MyUtil.showTip(hostActivity, "无效的资源地址")
                    return
                }
                if (AppConstants.EPUB_DOWNLOAD_BLOCKED) {
                    MyUtil.showDownloadBlockedTip(hostActivity)
                    return
                }
                HttpUtil.checkAccountState(hostActivity, object : HttpCallback() {
                    override fun onSuccess(login: Boolean) {
                        super<HttpCallback>.onSuccess(login)
                        if (login) {
                            startDownload(info, true)
                        }
                    }
                })
            } else {
                // A URL cached in the local database skips the purchased-info request; otherwise
                // the server's URL is used. The file length is taken from that response only when
                // the local length is 0.
                val url: String? = LocalDbHelper.getFileUrl(dbManager, currentBook?.getId(), getFileType())
                if (MyUtil.isEmpty(url)) {
                    HttpUtil.requestPurchasedInfo(currentBook?.getId(), detailType, object : HttpCallback() {
                        override fun onSuccess(content: BaseBean) {
                            super<HttpCallback>.onSuccess(content)
                            if (content is PurchasedInfo) {
                                val url = content.url
                                KJLoger.f(tag, "网络请求到的URL=$url")
                                info.setUrl(url)
                                if (info.getLength() == 0L) {
                                    info.setLength(MyUtil.parseSize(content.size))
                                }
                                startDownload(info, true)
                            }
                        }

                    })
                } else {
                    info.setUrl(url)
                    startDownload(info, true)
                }
            }
        } else {
            ActMyCacheHome.openCacheHomeAt(activity, state != 2)
        }
    }

    override fun onAccountLose() {
        super.onAccountLose()
        refrush()
        LoseStateHelper.applyLoseState(hostActivity, likeView, 2)
        LoseStateHelper.applyLoseState(hostActivity, journalLikeView, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share SDK is given the result first so share callbacks complete regardless of which
        // branch below handles the code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        KJLoger.f(tag, "requestCode = $requestCode resultCode =  $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == 101) {
            KJLoger.f(tag, "更新数据")
            updateBookData(currentBook)

        } else if (requestCode == 431 && resultCode == 123) {
            KJLoger.f(tag, "onActivityResult--购买成功--")
            addCartButton?.visibility = View.GONE

            if (detailType == 7 || detailType == 8) {
                if ((checkParent?.visibility == View.VISIBLE)) {
                    checkParent!!.visibility = View.GONE
                    tryReadView?.visibility = View.GONE
                }

            }
            startReadButton?.visibility = View.VISIBLE
        } else if (requestCode == 400 && resultCode == 401) {
            refrush()
            setChanged(true)
        } else if (requestCode == 403 && resultCode == 401) {
            // 无需处理
        } else if (requestCode == 303 || requestCode == 431) {
            KJLoger.f(tag, "myResultCode = $requestCode")
            if (resultCode == 305 || resultCode == 306 || resultCode == 308) {
                setChanged(true)
                if (resultCode == 306)
                    handleBookChanged(currentBook)
                refreshBookState(currentBook)
                if (bookListAdapter != null) {
                    // Result 305 clears the list selections and the gift checkbox; other results
                    // only redraw the list.
                    if (resultCode == 305) {
                        bookListAdapter!!.clearChecked()
                        if (giftCheckBox!!.isChecked) {
                            giftCheckBox?.isChecked = false
                        }
                    } else {
                        bookListAdapter!!.notifyDataSetChanged()
                    }
                }

                // Request 431 with result 305 is also treated as bought, applying the same button
                // changes as the 123 case.
                if (requestCode == 431 && resultCode == 305) {
                    addCartButton?.visibility = View.GONE
                    if (detailType == 7 || detailType == 8) {
                        if ((checkParent?.visibility == View.VISIBLE)) {
                            checkParent!!.visibility = View.GONE
                            tryReadView?.visibility = View.GONE
                        }
                    }
                    startReadButton?.visibility = View.VISIBLE
                }
            }
        } else if (requestCode == 317) {
            refrush()
        }
    }

    override fun onBackPressed() {
        // Result 401 (changed) takes priority over 402 (data changed) so the caller refreshes
        // fully when both flags are set.
        if (isChanged()) {
            setResult(401, Intent(this, ActBookList::class.java))
        } else if (dataChanged) {
            setResult(402)
        }
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 and above the opaque theme has to be set before super.onCreate to take effect.
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 8.0 及以上使用不透明主题
            setTheme(R.style.NoTranslucent)
        }
        MyUtil.setTranslucentStatus(this, false)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        KJLoger.f(tag, "ondestroy")
        // The receiver is unregistered only when the flag records a registration, since
        // unregistering one that was never registered throws.
        if (receiverRegistered) {
            unregisterReceiver(updateReceiver)
        }
        if (bookCollection != null) {
            bookCollection!!.unbind()
        }

        if (http != null) {
            http!!.c()
            http!!.f()
        }
        http = null
        if (workThread != null) {
            // workThread is cleared only when it was not already interrupted; an interrupted
            // thread stays referenced.
            if (!workThread!!.isInterrupted) {
                workThread!!.interrupt()
                workThread = null
            }
        }
        if (CollectionUtils.isNotNull(authorListAdapter)) {
            authorListAdapter = null
        }


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open popup, book selector before share, and the key is
            // consumed; only when neither popup is showing does the activity finish.
            if (bookSelectPop != null && bookSelectPop!!.isShowing) {
                bookSelectPop!!.dismiss()
                return true
            }
            if (sharePop != null && sharePop!!.isShowing) {
                sharePop?.dismiss()
                return true
            }
            onBackPressed()
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 111) {
            // The tip text is the one for code 423, while this check is keyed on request 111.
            if (!MyUtil.isAllGranted(grantResults)) {// 权限被拒绝了
                MyUtil.showPermissionDialog(this, MyUtil.getPermissionTip(423))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (bookListAdapter != null) {
            bookListAdapter!!.notifyDataSetChanged()
        }
        KJLoger.f(tag, "onResume")
    }


    fun refreshFileState() {
        val info = getFileInfo()
        if (info == null) {
            return
        }

        val db = DbManager.getInstance().getWritableDatabase()
        val state = LocalDbHelper.getDownloadStatus(db, info.getFileId(), info.getType())
        KJLoger.f(tag, "state = $state")
        updateDownloadState(state)
    }

    fun openTmLink() {
        if (CollectionUtils.isEmpty(tmModel)) {
            return
        }
        // Both apps are checked, but the first one wins when choosing the URL prefix, while the
        // app used to open the link depends only on whether the second is installed.
        val firstInstalled = MyUtil.isAppInstalled(activity, firstAppPackage)
        val secondInstalled = MyUtil.isAppInstalled(activity, secondAppPackage)
        val url: String
        // With neither app installed, the model's web URL is used. Otherwise a book id is
        // preferred over a shop id, and with neither the URL stays empty and nothing opens.
        if (!firstInstalled && !secondInstalled) {
            url = tmModel!!.url
        } else if (CollectionUtils.isNotEmpty(tmModel?.bookId)) {
            val prefix = if (firstInstalled) firstAppBookUrl else secondAppBookUrl
            url = prefix + tmModel?.bookId
        } else if (CollectionUtils.isNotEmpty(tmModel?.shopId)) {
            val prefix = if (firstInstalled) firstAppShopUrl else secondAppShopUrl
            url = prefix + tmModel?.shopId
        } else {
            url = ""
        }
        if (CollectionUtils.isNotEmpty(url)) {
            if (secondInstalled) {
                MyUtil.openInApp(activity, url, CollectionUtils.isNotEmpty(tmModel?.bookId))
            } else {
                MyUtil.openUrl(activity, url)
            }
        }
    }


    fun updateLoseState(book: Book?) {
        // The !! throws when book is null; callers are expected to pass a non-null book.
        if (book?.isLose()!!) {
            MyUtil.setVisibility(discountView, View.GONE)
            MyUtil.setVisibility(bottomMenu, View.GONE)
            // Journals (type 8) replace the generic lose marker with their own cover overlay and
            // greyed text, and only when the journal itself is lost.
            if (detailType == 8) {// 期刊
                MyUtil.setVisibility(loseImage, View.GONE)
                MyUtil.setVisibility(vipImage, View.GONE)
                resetJournalViews()
                if (CollectionUtils.isNotNull(book?.journal)) {
                    if (book?.journal!!.isLose) {
                        MyUtil.setVisibility(findViewById<View>(R.id.journal_lost_bg), View.VISIBLE)
                        var img = findViewById<View>(R.id.journal_lose_img)
                        MyUtil.setVisibility(img, View.VISIBLE)
                        MyUtil.setImageResource(img as ImageView, R.mipmap.book_state_lose)
                        MyUtil.setTextColor(activity, titleView, R.color.color_8f8f)
                        MyUtil.setTextColor(activity, contentView, R.color.b3b3b3)
                        MyUtil.setTextColor(activity, authorView, R.color.b3b3b3)
                        findViewById<View>(R.id.image_lay)?.setPadding(0, 0, 0, 0)
                    }
                }
            } else {
                MyUtil.setVisibility(lostView, View.VISIBLE)
                val ibLose = getLoseImageView()
                MyUtil.setVisibility(ibLose, View.VISIBLE)
                MyUtil.setImageResource(ibLose, R.mipmap.book_state_lose)
            }
        }
    }

    override fun refrush() {
        // Nothing is refreshed until a book is loaded, because the queries below need its id.
        if (currentBook == null) {// 如果没数据
            return
        }
        sendStatusMessage()
        if (bookListAdapter != null) {
            bookListAdapter!!.refreshState()
            bookListAdapter!!.notifyDataSetChanged()
        }
        if (isSpecialVersion()) {
            return
        }
        val db = DbManager.getInstance().getWritableDatabase()
        val status = LocalDbHelper.queryDownloadStatus(db, AppConstants.currentUserId, currentBook?.getTitleCn(), currentBook!!.getId().toString() + "", detailType)

        KJLoger.f(tag, " status--11-- =  $status")
        if (isBought(status)) {
            updateBoughtState(status)
        } else {
            // When not bought, the start-read button is hidden for books that allow a trial and
            // shown for books that do not.
            if (currentBook!!.canTryRead()) {
                MyUtil.setVisibility(startReadButton, View.GONE)
            } else {
                MyUtil.setVisibility(startReadButton, View.VISIBLE)//开始阅读
            }
            MyUtil.setVisibility(addCartButton, View.VISIBLE)
            addCartButton?.text = "加入购物车"
            buyButton?.text = "立即购买"
            updateBuyButtons()
        }

    }

    /**
     * This is bound to the thread that creates the activity, which is the main thread, so messages
     * 312 and 313 change the like icon on the UI thread.
     */
    internal inner class MessageHandler : Handler() {

        override fun handleMessage(msg: Message?) {
            when (msg!!.what) {
                312 -> MyUtil.setImageResource(likeView, R.mipmap.book_detail_praize)
                313 -> MyUtil.setImageResource(likeView, R.mipmap.book_detail_in_praize)
                else -> {
                }
            }


        }

    }
}
