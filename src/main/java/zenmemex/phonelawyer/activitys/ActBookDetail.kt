package zenmemex.phonelawyer.activitys

import app.data.LocalDbHelper
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.dialog.BookDetailHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import fg.HttpCallback
import fg.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Author
import zenmemex.phonelawyer.allbean.BaseBean
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.StateBean
import zenmemex.phonelawyer.allbean.TMModel
import zenmemex.phonelawyer.customviews.BookSelectPop
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.customviews.MyGridView
import zenmemex.phonelawyer.customviews.MyListView
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.customviews.RoundImageView
import zenmemex.phonelawyer.dialog.CacheDownloadTipsDialog
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.vip.ActVip
import zenmemex.phonelawyer.vip.ActVipPrivilegeExplain
import app.config.AppConstants
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import adapters.BuyCallback
import adapters.BuyHelper
import app.common.ApiUrls
import app.ui.dialog.CollectionDialog

class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {

    private var detailHelper: BookDetailHelper? = null
    @BindView(id = R.id.chakangengduoId5)
    private var seeMoreText5: TextView? = null
    @BindView(id = R.id.book_detail_bookNumId)
    private var bookNumText: TextView? = null
    private var fromExchange: Boolean? = null
    private var coverBitmap: Bitmap? = null
    @BindView(id = R.id.journal_top_btn_parent)
    private var journalTopBtnParent: View? = null
    @BindView(id = R.id.chakangengduoId6)
    private var seeMoreText6: TextView? = null
    private var isLiked: Boolean = false
    @BindView(id = R.id.book_detail_pulish_timeId)
    private var pressTimeView: TextView? = null
    private var downloadReceiver: ActiveUpdateReceiver? = null
    @BindView(click = true, id = 2131297030)
    private var backButton: ImageView? = null
    @BindView(id = R.id.chakangengduoId7)
    private var seeMoreText7: TextView? = null
    private var bookName: String? = null
    @BindView(click = true, id = R.id.head_title_view_likeId)
    private var likeButton: ImageView? = null
    @BindView(click = true, id = R.id.like_tv2Id)
    private var likeText: TextView? = null
    private var favoriteManager: CollectionDialog? = null
    @BindView(click = true, id = R.id.head_download_state)
    private var downloadStateImageView: ImageView? = null
    @BindView(click = true, id = R.id.act_book_detail_jiJieMore_imgId)
    private var introMoreImage: ImageView? = null
    private var isFavorite: Boolean = false
    @BindView(click = true, id = R.id.journal_likeId)
    private var journalLikeButton: ImageView? = null
    @BindView(click = true, id = R.id.authorImgId)
    private var authorImageView: ImageView? = null
    private var isInCart: Boolean = false
    @BindView(click = true, id = R.id.head_title_view_audioId)
    private var audioImage: ImageView? = null
    @BindView(click = true, id = R.id.second_main_head_relayId)
    private var headRelayLayout: LinearLayout? = null
    @BindView(id = R.id.main_adapter_imagId)
    private var coverImage: RoundImageView? = null
    @BindView(id = R.id.buy_vip)
    private var buyVipView: TextView? = null
    @BindView(id = R.id.type_layId)
    private var typeLayout: LinearLayout? = null
    @BindView(id = R.id.main_adapter_titleviewId)
    private var titleView: TextView? = null
    @BindView(id = R.id.mine_vip_type)
    private var vipTypeIcon: ImageView? = null
    @BindView(id = R.id.main_author_layId)
    private var mainAuthorLayout: LinearLayout? = null
    @BindView(id = R.id.main_adapter_contentId)
    private var briefView: TextView? = null
    @BindView(id = R.id.tm_title)
    private var tmTitleText: TextView? = null
    @BindView(id = R.id.author_text)
    private var authorText: TextView? = null
    @BindView(id = R.id.main_adapter_main_authorId)
    private var authorView: TextView? = null
    @BindView(id = R.id.activity_tips)
    private var activityTips: TextView? = null
    @BindView(id = R.id.othor_author_layId)
    private var otherAuthorLayout: LinearLayout? = null
    @BindView(id = R.id.total_priceId)
    private var totalPriceText: TextView? = null
    @BindView(id = R.id.activity_tips_parent)
    private var activityTipsParent: View? = null
    @BindView(click = true, id = R.id.act_bookdetail_catLogLay)
    private var catalogLayout: LinearLayout? = null
    private var bookSelectPop: BookSelectPop? = null
    @BindView(click = true, id = R.id.fist_adapter_bookLayId)
    private var bookCoverView: ImageView? = null
    @BindView(click = true, id = R.id.act_bookdetail_audioBookLay)
    private var audioBookLayout: LinearLayout? = null
    private var http: BaseHttp? = null
    @BindView(click = true, id = R.id.paper_buy)
    private var paperBuyView: View? = null
    @BindView(click = true, id = R.id.more_lineanLayId)
    private var moreLineLayout: LinearLayout? = null
    private var coverThread: Thread? = null
    @BindView(id = R.id.exchange)
    private var exchangeView: View? = null
    @BindView(click = true, id = R.id.author_jianjieMoreLayId)
    private var authorIntroMoreLayout: LinearLayout? = null
    @BindView(id = R.id.act_book_detail_gridviewId)
    private var bookGridView: MyGridView? = null
    @BindView(click = true, id = R.id.look_cotlog_layId)
    private var lookCatalogLayout: LinearLayout? = null
    private var buyHelper: BuyHelper? = null
    @BindView(id = R.id.main_head)
    private var mainHeadView: View? = null
    @BindView(click = true, id = R.id.tipTextView)
    private var tipTextView: TextView? = null
    private var buyCallback: BuyCallback? = null
    @BindView(id = R.id.book_detail_headId)
    private var bookDetailHeadView: View? = null
    @BindView(click = true, id = R.id.act_book_detail_checkId)
    private var checkBox: CheckBox? = null
    private var coverUrl: String? = null
    @BindView(id = R.id.book_parentId)
    private var bookParent: View? = null
    @BindView(click = true, id = R.id.check_all_text)
    private var checkAllText: TextView? = null
    private var isCollected: Boolean = false
    @BindView(id = R.id.relative_parent_layId)
    private var relativeParent: View? = null
    @BindView(click = true, id = R.id.book_detail_add_cart_btnId)
    private var addCartButton: Button? = null
    private var titleTwoLines: Boolean = false
    @BindView(click = true, id = R.id.from_jikan_parent_layId)
    private var fromJikanParent: View? = null
    @BindView(click = true, id = R.id.book_detail_buy_btnId)
    private var buyButton: Button? = null
    private var isVip: Boolean = false
    @BindView(id = R.id.relative_text)
    private var relativeTextView: TextView? = null
    @BindView(click = true, id = R.id.book_detail_book_buy_btnId)
    private var bookBuyButton: TextView? = null
    private var customDialog: MyAlertDialog? = null
    @BindView(id = R.id.act_book_detail_titleId)
    private var titleText: TextView? = null
    @BindView(click = true, id = R.id.book_detail_start_read_btnId)
    private var startReadButton: View? = null
    private var canRead: Boolean = false
    @BindView(click = true, id = 2131297522)
    private var downloadStatusText: TextView? = null
    @BindView(id = R.id.myScrollViewId)
    private var scrollView: MyScrollView? = null
    @BindView(click = true, id = R.id.act_book_detail_try_readId)
    private var tryReadView: TextView? = null
    @BindView(click = true, id = R.id.btn_start_read)
    private var startReadView: View? = null
    private var isFree: Boolean = false
    @BindView(click = true, id = R.id.buy_vip_bottom)
    private var buyVipBottomButton: Button? = null
    @BindView(id = R.id.shadowId)
    private var shadowView: View? = null
    private var totalPrice: Double = 0.0
    @BindView(id = R.id.check_parentId)
    private var checkParent: View? = null
    private var bookCollection: BookCollectionShadow? = null
    @BindView(id = R.id.lineanLay_progressDialogId)
    private var progressLayout: View? = null
    private var book: Book? = null
    @BindView(id = R.id.progress_waitId)
    private var progressDialog: MyProgressDialog? = null
    private var sourceBook: Book? = null
    @BindView(id = R.id.book_detail_gaosimohuLayId)
    private var mohuLayout: RelativeLayout? = null
    @BindView(id = R.id.jikan_series_LayId)
    private var jikanSeriesLayout: View? = null
    @BindView(id = R.id.shadowId)
    private var shadowViewTwo: View? = null
    @BindView(id = R.id.my_listview_layId)
    private var listLayout: View? = null
    @BindView(id = R.id.jikan_listviewId)
    private var jikanListView: MyListView? = null
    @BindView(id = R.id.book_detail_author_listviewId)
    private var authorListView: MyListView? = null
    @BindView(id = R.id.lostId)
    private var lostView: View? = null
    @BindView(id = R.id.bottom_menuLayId)
    private var bottomMenu: View? = null
    private var cacheTipsDialog: CacheDownloadTipsDialog? = null
    @BindView(id = R.id.cart_money_discountId)
    private var cartMoneyDiscountText: TextView? = null
    private var tmModel: TMModel? = null
    @BindView(id = R.id.lose_tvId)
    private var loseImage: ImageView? = null
    @BindView(id = R.id.article_vip)
    private var articleVipImage: ImageView? = null
    @BindView(click = true, id = R.id.head_title_view_shareImgId)
    private var shareImage: ImageView? = null
    @BindView(id = R.id.book_detail_translate_authorNameId)
    private var translateAuthorNameText: TextView? = null
    @BindView(click = true, id = R.id.journal_shareImgId)
    private var journalShareView: View? = null
    @BindView(id = R.id.cart_moneyId)
    private var cartMoneyView: TextView? = null
    @BindView(click = true, id = R.id.head_title_view_catologImgId)
    private var catalogImage: ImageView? = null
    @BindView(id = R.id.cart_money_rightId)
    private var cartMoneyRightView: TextView? = null
    @BindView(id = R.id.topLineId)
    private var topLine: View? = null
    @BindView(click = true, id = R.id.book_detail_contentJianjieId)
    private var contentIntroView: CheckOverSizeTextView? = null
    private var currentActivity: Activity? = null
    private var downloaded: Boolean = false
    @BindView(id = R.id.book_detail_authJianjieId)
    private var authIntroView: CheckOverSizeTextView? = null
    private var bookId: String? = null
    var fileInfo: FileInfo? = null
    @BindView(id = R.id.chakangengduoId4)
    private var seeMoreText4: TextView? = null
    private var receiverRegistered: Boolean = false
    private var isBought: Boolean = false
    @BindView(id = R.id.book_detail_mai_authorId)
    private var mainAuthorText: TextView? = null
    private var isSelectMode: Boolean = false
    /**
     * Starts true so the first load can be told apart from later reloads.
     */
    private var firstLoad: Boolean = true

    // Tmall / Taobao package names and deep-link prefixes
    private val tmallPackageName = "com.tmall.wireless"
    private val taobaoPackageName = "com.taobao.taobao"
    private val bookUrlPrefix = "tmall://page.tm/itemDetail?id="
    private val shopUrlPrefix = "tmall://page.tm/shop?shopId="
    private val bookUrlFallbackPrefix = "taobao://item.taobao.com/item.htm?id="
    private val shopUrlFallbackPrefix = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id="
    private var titleSingleLine: Boolean = true
    /**
     * -1 means no download state is known yet.
     */
    var downloadState = -1
    private val tag = "--ActBookDetail--"
    private var bookType = 7
    private val messageWhat = 6
    /**
     * Starts as an empty list, not null, so it can be appended to before any data arrives.
     */
    private var bookList: ArrayList<Book>? = ArrayList()
    /**
     * The handler is created with this activity at construction time, so it exists before onCreate
     * runs.
     */
    private val handler = MessageHandler(this)
    private var pendingLoad: Boolean = true
    private var authorList: List<Author> = ArrayList()

    private fun updateBriefLineSpacing() {
        // Exactly two title lines triggers the reset. Three or more lines leave the existing
        // spacing untouched. A null view compares as false and does nothing.
        if (titleView?.lineCount == 2) {
            // Spacing is reset to no extra space and a multiplier of 1, which removes any spacing
            // set in the layout.
            briefView?.setLineSpacing(0.0f, 1.0f)
        }
    }

    private fun updateTitleLineSpacing() {
        if (titleView?.lineCount == 2) {
            titleView?.setLineSpacing(0.0f, 1.0f)
        }
    }

    private fun refreshBriefLineSpacing() {
        // This has the same check and effect as updateBriefLineSpacing. Both must change together
        // if the rule changes.
        if (titleView?.lineCount == 2) {
            briefView?.setLineSpacing(0.0f, 1.0f)
        }
    }

    @SensorsDataInstrumented
    private fun onExchangeClick(code: String?, view: View) {
        // A null or empty code never reaches the server. The click is still tracked so analytics
        // counts match the non-empty path, and then the method returns early.
        if (TextUtils.isEmpty(code)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        HttpUtil.exchangeByCode(code, object : HttpCallback() {
            override fun onFailure(errorNo: Int, strMsg: String) {
                super.onFailure(errorNo, strMsg)
                MyUtil.showToast(getActivity(), "\u5151\u6362\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
            }

            // onFinish always dismisses the dialog that onPreStart showed, on success or failure,
            // so the progress dialog cannot be left on screen.
            override fun onFinish() {
                super.onFinish()
                dismissDialog()
            }

            override fun onPreStart() {
                super.onPreStart()
                showDialog()
            }

            override fun onSuccess(baseBean: BaseBean) {
                super.onSuccess(baseBean)
                // The cast assumes the exchange endpoint always answers with a StateBean. Any
                // other BaseBean subtype throws ClassCastException here, before any success or
                // failure handling runs.
                val bean = baseBean as StateBean
                if (baseBean.isSuccess()) {
                    if (bean.isData()) {
                        isBought = true
                        // 8 and 0 are View.GONE and View.VISIBLE. The exchange entry is hidden and
                        // the journal button row is shown once the item counts as bought.
                        MyUtil.setViewVisibility(exchangeView, 8)
                        MyUtil.setViewVisibility(findViewById(R.id.journal_btn_parent), 0)
                        AppConstants.refreshMine = true
                        AppConstants.refreshBookshelf = true
                        AppConstants.refreshVip = true
                        AppConstants.refreshHome = true
                        // Three local cache entries are marked invalid so their screens refetch
                        // instead of showing pre-exchange contents. Keep this list in step with
                        // the AppConstants refresh flags above when adding a screen.
                        LocalDbHelper.setLocalState(getActivity(), 7, false)
                        LocalDbHelper.setLocalState(getActivity(), 3, false)
                        LocalDbHelper.setLocalState(getActivity(), 8, false)
                        MyUtil.showToast(getActivity(), "\u5151\u6362\u6210\u529f\uff01")
                        sendBroadCast(Intent("broadcast_action_update_active_page"))
                        // Reloading only after the flags and caches above are reset means the
                        // refreshed detail shows the bought state. Calling it earlier could show
                        // stale cached data.
                        loadData()
                    } else {
                        // The server accepted the request but returned a false data flag. That
                        // case goes through the shared error-code handler rather than a toast.
                        handleErrorCode("104")
                    }
                } else if (baseBean.getMessage() != null) {
                    baseBean.showMessage(getActivity())
                } else {
                    MyUtil.showToast(getActivity(), "\u5151\u6362\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
                }
            }
        })
        // Tracking runs after the request is queued, not after it finishes, so a click is recorded
        // even when the exchange later fails.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // Picks the detail endpoint that matches the current element type
    private fun requestDetailByType() {
        val type = bookType
        // Type 17 is checked before the `when` and gets its own endpoint. Every type not listed,
        // including the default of 7, falls back to the book detail endpoint.
        if (type != 17) {
            when (type) {
                8 -> requestDetail(bookId, ApiUrls.ARTICLE_DETAIL_V1)
                9 -> requestDetail(bookId, ApiUrls.MASTERPLATE_DETAIL)
                10 -> requestDetail(bookId, ApiUrls.JOURNAL_DETAIL_V1)
                else -> requestDetail(bookId, ApiUrls.BOOK_DETAIL_V1)
            }
        } else {
            requestDetail(bookId, ApiUrls.MASTERPLATE_SOURCE_DETAIL)
        }
    }

    /**
     * Dismissing the cache tips dialog, by any means, continues the download with true. Closing
     * the tips is therefore not a way to cancel the download.
     */
    private fun onCacheTipsDialogDismiss(dialog: DialogInterface) {
        downloadBook(true)
    }

    private fun showCacheTipsDialog() {
        cacheTipsDialog?.show()
    }

    @SensorsDataInstrumented
    private fun onVipClick(isOpen: Boolean, vipType: Int, view: View) {
        if (isOpen) {
            ActVip.launch(vipType, currentActivity)
        } else {
            // The explanation screen reads the type from the "vipType" extra, so this key must
            // match what that activity expects.
            startActivity(Intent(this, ActVipPrivilegeExplain::class.java).putExtra("vipType", vipType))
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun checkTitleLines() {
        // The non-null assertion throws if the view was not bound. Call this only after binding,
        // and after layout, since lineCount is 0 before the text is measured.
        if (titleText!!.lineCount == 2) {
            KJLoger.f(tag, "\u4e24\u884c1")
            titleTwoLines = true
            // titleSingleLine only ever changes from true to false here. Once a two-line title is
            // seen, the flag stays false for the life of the activity.
            if (titleSingleLine) {
                titleSingleLine = false
            }
        }
        // The progress overlay is hidden (GONE) whatever the title line count turned out to be.
        progressLayout?.visibility = 8
    }

    /**
     * The progress indicator is hidden before reloading. loadData is expected to show its own
     * loading state, if any.
     */
    private fun hideProgressAndReload() {
        progressDialog?.hideProgress()
        loadData()
    }

}
