/*
 * Drives the detail screen for one item whose kind is held in bookType. The value is 7 by default,
 * and 8, 9, 10 and 17 change the layout, the request URL, the article list and the purchase path.
 * initData reads the intent, builds the list header and calls onGetDetail, which sends the detail
 * request from a new thread and returns the parsed Book through handler as message 9; onBookLoaded
 * and showBook then render it. Buy, trial and read state is worked out again from the local cart
 * database by updateBuyState and refrush, and hasBuy also writes to that database while it checks.
 * Reading runs through startRead, which either opens the reader through handler or starts
 * DownloadService and follows its broadcasts in DownloadReceiver until updateProgress posts
 * openReaderWhat. Types 10 and 17 also page their articles into articleAdapter, whose selection
 * feeds the total price and the cart and buy buttons.
 */
package zenmemex.phonelawyer.activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.umeng.socialize.UMShareAPI

import adapters.BookListAdapter
import adapters.AuthorListAdapter
import adapters.RelatedBooksAdapter
import app.common.ApiUrls
import callback.HttpCallback
import listener.ScrollListener
import app.ui.dialog.CollectionDialog
import app.config.AppConstants
import app.data.LocalDbHelper
import app.data.DbManager
import dialog.TipDialog
import app.util2.DecimalMath
import app.util2.CartUtil
import app.util2.CollectionUtils
import app.util2.JsonHttpRequest
import app.util2.TypedHttpCallback
import widget.CollectViewHelper

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Author
import zenmemex.phonelawyer.allbean.BaseBean
import zenmemex.phonelawyer.allbean.BaseParent
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.CartModel
import zenmemex.phonelawyer.allbean.JournalEntity
import zenmemex.phonelawyer.allbean.Material
import zenmemex.phonelawyer.allbean.PurchasedInfo
import zenmemex.phonelawyer.allbean.RelatedBooks
import zenmemex.phonelawyer.allbean.ShareModel
import zenmemex.phonelawyer.allbean.StateBean
import zenmemex.phonelawyer.allbean.TMModel
import zenmemex.phonelawyer.audio.ActAudioBook
import zenmemex.phonelawyer.customviews.BookSelectPop
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.CustomDialog
import zenmemex.phonelawyer.customviews.MyGridView
import zenmemex.phonelawyer.customviews.MyListView
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.customviews.RoundImageView
import zenmemex.phonelawyer.customviews.SharePop
import zenmemex.phonelawyer.download.DownloadService
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.sa.SaEventTracker
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.vip.ActVip
import zenmemex.phonelawyer.vip.ActVipPrivilegeExplain
import zenmemex.phonelawyer.xlistview.XListView

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow
import org.json.JSONException
import org.json.JSONObject
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger

/**
 * book, bookType, tryRead, needRefresh, isSingle, sharePop, addToScan and requestBalance are used
 * here without being declared, so they come from ActBaseBuy or above. Scroll callbacks arrive
 * through ScrollListener from scrollView, and CollectionDialog reports back through the
 * CollectionListener methods near the end of the class.
 */
class ActOriginDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {

    /**
     * Created on the first showTipDialog call and reused afterwards, so each later call only swaps
     * its content.
     */
    private var tipDialog: TipDialog? = null
    private var journalTopBtnParent: View? = null
    private var bookName: String? = null
    private var pressTimeTv: TextView? = null
    /**
     * Built on the first collect() with the share model of the book that is current at that
     * moment, then reused for later collect and cancel calls.
     */
    private var collectHelper: CollectionDialog? = null
    /**
     * Set at the end of showBook. Once it is true, later showBook calls still refresh the collect
     * and buy state, but they return before redrawing titles, authors, dates and the cover.
     */
    var hasShownDetail = false
    private var publishTimeTv: TextView? = null
    /**
     * Written by the overflow listener that setOverLineListener attaches with index 1, together
     * with the visibility of moreLayout.
     */
    private var contentOverLine = false
    /**
     * Bitmap of the cover as Glide delivered it, copied into every ShareModel that
     * createShareModel builds; it stays null until loadCover receives a BitmapDrawable.
     */
    private var shareBitmap: Bitmap? = null
    private var fileSizeTv: TextView? = null
    /**
     * Written by the overflow listener for any index other than 1.
     */
    private var authorOverLine = false

    /**
     * click = true routes taps on this view to widgetClick, where the same raw id is matched next
     * to second_main_head_relayId and leads to onBackPressed.
     */
    @BindView(click = true, id = 2131297030)
    private var backImg: ImageView? = null
    private var likeTv2: TextView? = null
    /**
     * Inflated from origin_detail_head in initData and added as the header of listView;
     * findHeadView looks up views only inside it.
     */
    private var headView: View? = null

    @BindView(click = true, id = R.id.head_title_view_likeId)
    var collectImg: ImageView? = null
    private var jiJieMoreImg: ImageView? = null

    @BindView(id = R.id.main_adapter_imagId)
    private var sourceCoverImg: RoundImageView? = null
    var journalLikeImg: ImageView? = null
    private var authorImg: ImageView? = null

    @BindView(id = R.id.main_adapter_titleviewId)
    private var sourceTitleTv: TextView? = null
    private var audioImg: ImageView? = null
    private var secondHeadLayout: LinearLayout? = null

    @BindView(id = R.id.main_adapter_contentId)
    private var sourceContentTv: TextView? = null
    private var buyVipTv: TextView? = null
    private var tagLayout: LinearLayout? = null

    @BindView(id = R.id.main_adapter_main_authorId)
    private var sourceCountTv: TextView? = null
    private var vipTypeImg: ImageView? = null
    private var mainAuthorLayout: LinearLayout? = null

    @BindView(id = R.id.total_priceId)
    private var totalPriceTv: TextView? = null
    private var activityTipsTv: TextView? = null
    private var otherAuthorLayout: LinearLayout? = null
    private var bookSelectPop: BookSelectPop? = null
    private var coverImg: ImageView? = null
    private var catalogLayout: LinearLayout? = null
    /**
     * Holds the most recent detail request so onDestroy can call its c() and f() and then drop it;
     * each requestDetail call replaces it.
     */
    private var baseHttp: BaseHttp? = null
    private var paperBuyView: View? = null
    private var audioBookLayout: LinearLayout? = null
    /**
     * Thread returned by MyUtil.blurBackground for the loaded cover. onDestroy interrupts it if it
     * is not already interrupted.
     */
    private var blurThread: Thread? = null
    private var exchangeView: View? = null
    private var moreLayout: LinearLayout? = null
    private var relatedGridView: MyGridView? = null
    private var authorMoreLayout: LinearLayout? = null
    /**
     * Set only by initListByType for types 8, 9, 10 and 17. For other types it stays null, so the
     * selection, price and cart code that checks it returns early.
     */
    private var articleAdapter: BookListAdapter? = null

    @BindView(id = R.id.main_head)
    private var mainHead: View? = null
    private var lookCatalogLayout: LinearLayout? = null
    private var authorAdapter: AuthorListAdapter? = null
    private var detailHead: View? = null

    @BindView(click = true, id = R.id.tipTextView)
    var tipTv: TextView? = null
    /**
     * Cover URL of the current book, written by showBook and passed to ActAuthorDetail.
     */
    private var faceImg: String? = null
    private var bookParent: View? = null

    @BindView(click = true, id = R.id.act_book_detail_checkId)
    var checkAll: CheckBox? = null
    /**
     * Set by updateVip; onBackPressed returns result 402 when this is true and needRefresh is
     * false.
     */
    private var vipUpdated = false
    private var relativeParent: View? = null

    @BindView(click = true, id = R.id.book_detail_add_cart_btnId)
    private var addCartBtn: Button? = null
    private var titleTwoLines = false
    private var fromJournalParent: View? = null

    @BindView(click = true, id = R.id.book_detail_buy_btnId)
    private var buyBtn: Button? = null
    private var relativeTv: TextView? = null

    @BindView(click = true, id = R.id.book_detail_book_buy_btnId)
    private var bookBuyTv: TextView? = null
    private var customDialog: CustomDialog? = null
    private var titleTv: TextView? = null

    @BindView(click = true, id = R.id.book_detail_start_read_btnId)
    private var startReadView: View? = null
    /**
     * When true, onGetDetail returns at once, so neither the refresh listener nor login and VIP
     * updates reload the detail.
     */
    var skipLoad = false
    private var scrollView: MyScrollView? = null

    @BindView(click = true, id = 2131297522)
    private var readBtnTv: TextView? = null
    private var tryReadTv: TextView? = null

    @BindView(click = true, id = R.id.btn_start_read)
    private var btnStartRead: View? = null
    var isOpening = false
    private var authorNameTv: TextView? = null

    @BindView(click = true, id = R.id.buy_vip_bottom)
    private var buyVipBottomBtn: Button? = null
    /**
     * Running sum of the selected articles' prices, rebuilt from zero by calculateTotalPrice.
     */
    private var totalPrice = 0.0
    private var translateAuthorTv: TextView? = null

    @BindView(id = R.id.shadowId)
    private var shadowView: View? = null
    private var libraryCollection: BookCollectionShadow? = null

    @BindView(id = R.id.parentId)
    private var parentView: View? = null
    private var priceTv: TextView? = null
    private var originalPriceTv: TextView? = null

    @BindView(id = R.id.lineanLay_progressDialogId)
    var progressLayout: View? = null
    /**
     * The Book as received from the server. For type 9 the shown book is its masterplate field, so
     * getProductName and the source link read masterplateSource from here.
     */
    private var originBook: Book? = null

    @BindView(id = R.id.progress_waitId)
    var progressDialog: MyProgressDialog? = null
    /**
     * Read only by hasBuyAll; while it is null, the journal counts as not fully bought.
     */
    var orderInfo: Book.OrderInfo? = null
    private var blurLayout: RelativeLayout? = null

    @BindView(id = R.id.jikan_series_LayId)
    private var jikanSeriesLayout: View? = null

    @BindView(id = R.id.my_listview_layId)
    private var listViewLayout: View? = null

    @BindView(id = R.id.jikan_listviewId)
    private var listView: XListView? = null

    @BindView(id = R.id.book_detail_author_listviewId)
    private var authorListView: MyListView? = null

    @BindView(id = R.id.lostId)
    private var lostView: View? = null

    @BindView(id = R.id.bottom_menuLayId)
    private var bottomMenu: View? = null

    @BindView(id = R.id.cart_money_discountId)
    private var discountTv: TextView? = null

    @BindView(id = R.id.lose_tvId)
    private var loseImg: ImageView? = null

    @BindView(id = R.id.article_vip)
    private var articleVipImg: ImageView? = null

    @BindView(click = true, id = R.id.head_title_view_shareImgId)
    private var shareImg: ImageView? = null

    @BindView(click = true, id = R.id.journal_shareImgId)
    private var journalShareView: View? = null
    private var tmModel: TMModel? = null

    @BindView(click = true, id = R.id.head_title_view_catologImgId)
    private var catalogImg: ImageView? = null

    @BindView(id = R.id.topLineId)
    private var topLine: View? = null
    /**
     * Set to this in initData after the header and list setup, so calls made before that point
     * pass null as the context.
     */
    var hostActivity: Activity? = null
    private var bookId: String? = null
    private var contentTv: CheckOverSizeTextView? = null
    /**
     * Read from the intent. When true, initData takes the serialized book from the intent and goes
     * straight to startRead, and startRead skips its type 7 download branch.
     */
    var isDownload = false

    @BindView(click = true, id = R.id.check_all_text)
    private var checkAllText: TextView? = null
    /**
     * Read from the intent; lets startRead open or download the file without a purchase or a
     * trial.
     */
    var canRead = false

    @BindView(id = R.id.book_detail_authJianjieId)
    private var authorIntroTv: CheckOverSizeTextView? = null
    /**
     * Set after a coupon exchange succeeds, so the next type 10 detail response does not run
     * parseCoupon again.
     */
    private var isExchanged = false
    private var pressTv: TextView? = null
    /**
     * Null until initData reads the intent. Only a true value makes onBookLoaded record bought
     * items in the local database.
     */
    private var fromExchange: Boolean? = null
    private var mainAuthorTv: TextView? = null
    /**
     * Set when a later page of articles comes back empty; onLoadMore then stops requesting pages.
     */
    private var isLastPage = false
    private var isbnTv: TextView? = null
    /**
     * Marks that startDownload registered downloadReceiver, so onDestroy only unregisters a
     * receiver that was actually registered.
     */
    private var receiverRegistered = false
    /**
     * True between onPreStart and onFinish of an article page request. onLoadMore ignores triggers
     * in that window, so pageIndex is not advanced twice.
     */
    var isLoadingMore = false
    private var bookNumTv: TextView? = null
    /**
     * Created on the first startDownload and reused for every later registration.
     */
    private var downloadReceiver: DownloadReceiver? = null

    /**
     * Lets the first onGetDetail skip showDialog, because initData has already made progressLayout
     * visible.
     */
    private var isFirstLoad = true
    /**
     * openTmall checks whether the apps named by these two package fields are installed and picks
     * one of the four schemes below.
     */
    private val tmallPackage = "com.tmall.wireless"
    private val taobaoPackage = "com.taobao.taobao"
    /**
     * The item schemes get tmModel's bookId appended; the shop schemes get its shopId.
     */
    private val tmallItemScheme = "tmall://page.tm/itemDetail?id="
    private val tmallShopScheme = "tmall://page.tm/shop?shopId="
    private val taobaoItemScheme = "taobao://item.taobao.com/item.htm?id="
    private val taobaoShopScheme = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id="
    /**
     * One-based page number for loadArticles. A refresh resets it to 1, and onLoadMore adds one
     * before each request.
     */
    private var pageIndex = 1
    /**
     * Cleared the first time showBook pads a two-line title, so the bottom padding is added only
     * once.
     */
    var needTitlePadding = true
    init {
        // Default type until initData reads the extra named type; a missing extra yields 0, not 7.
        bookType = 7
    }
    /**
     * Message code sent to handler with a FileInfo as obj to open the reader. startRead,
     * updateProgress and the resource URL callbacks all use it.
     */
    val openReaderWhat = 6
    /**
     * Backing list handed to BookListAdapter in initListByType.
     */
    var bookList: ArrayList<Book>? = ArrayList()
    /**
     * Principal authors followed by other authors, rebuilt by showAuthors. widgetClick opens the
     * full author list only when it holds more than two.
     */
    private val authors: MutableList<Author> = ArrayList()
    val TAG = "--ActBookDetail--"

    /**
     * All view updates from network callbacks, worker threads and the article list go through this
     * handler, made on the main thread: 9 delivers a parsed Book, 310 shows the failure page, 312
     * and 313 set the collect icon, 314 to 316 follow the list selection, and openReaderWhat opens
     * the reader with a FileInfo.
     */
    val handler = DetailMessageHandler(this)

    /**
     * Fills the card for the journal or source that an article or masterplate belongs to. Line
     * count is only known after layout, so the two-line checks run in posted tasks; a two-line
     * result sets the spacing multiplier to 1.0 with no extra spacing. The count is placed between
     * two fixed pieces of text, and the cover height is set through MyUtil.setViewHeightByRatio
     * with 180.
     */
    private fun showSource(title: String?, content: String?, count: String?) {
        if (title != null) {
            sourceTitleTv?.text = title
            sourceTitleTv!!.post {
                if (sourceTitleTv?.lineCount == 2) {
                    sourceTitleTv?.setLineSpacing(0.0f, 1.0f)
                }
            }
        }
        if (content != null) {
            sourceContentTv?.text = content
            sourceTitleTv!!.post {
                if (sourceTitleTv?.lineCount == 2) {
                    sourceContentTv?.setLineSpacing(0.0f, 1.0f)
                }
            }
        }
        sourceCountTv?.text = "\u5171" + count + "\u7bc7"
        MyUtil.setViewHeightByRatio(hostActivity, sourceCoverImg, 180, 0.0f)
    }

    /**
     * Sets up the VIP strip for an item that is not yet bought. It branches first on show.activity
     * and then compares userLevel with userRank; rank 2 uses style 1 and rank 3 style 2 in
     * setVipStyle. setVipClick decides whether buyVipTv opens ActVip or the privilege page. The
     * strip is hidden when the item counts as bought, is lost, or when the user's level already
     * covers the offer. When show is null it is left as it is.
     */
    fun showVipInfo(state: Int) {
        if (!hasBuy(state)) {
            if (!book!!.isLose) {
                val show = book?.show
                if (show != null) {
                    val userRank = show.userRank
                    val userLevel = show.userLevel
                    val activityType = show.activity
                    // Activity types 1 and 2 share one layout: the limited badge at 50 by 17 dp,
                    // text chosen by userRank, and a button that opens or renews membership.
                    // Example: userRank 3 with userLevel 2 gets style 2 and an ActVip click with
                    // type 1; userRank 3 with userLevel 3 gets the renew text and the same click.
                    if (activityType == 1 || activityType == 2) {
                        vipTypeImg?.setImageResource(R.mipmap.ic_limit_svip)
                        if (vipTypeImg != null) {
                            vipTypeImg?.layoutParams?.height = DensityUtils.dip2px(hostActivity, 17.0f)
                            vipTypeImg?.layoutParams?.width = DensityUtils.dip2px(hostActivity, 50.0f)
                        }
                        if (userRank == 2) {
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips), "VIP\u9650\u65f6\u514d\u8d39")
                            setVipStyle(1)
                        } else if (userRank == 3) {
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips), "SVIP\u9650\u65f6\u514d\u8d39")
                            setVipStyle(2)
                        }
                        // Below the required rank the button opens a membership. At the required
                        // rank, when it is above 0, the button renews. Any other case, such as a
                        // level above the rank, hides the strip.
                        if (userLevel < userRank) {
                            if (userRank == 2) {
                                MyUtil.setTextSafe(buyVipTv, "\u5f00\u901aVIP")
                                setVipClick(0, true)
                            } else if (userRank == 3) {
                                MyUtil.setTextSafe(buyVipTv, "\u5f00\u901aSVIP")
                                setVipClick(1, true)
                            }
                        } else if (userLevel > 0 && userLevel == userRank) {
                            if (userRank == 2) {
                                MyUtil.setTextSafe(buyVipTv, "\u7eed\u8d39VIP")
                                setVipClick(0, true)
                            } else if (userRank == 3) {
                                MyUtil.setTextSafe(buyVipTv, "\u7eed\u8d39SVIP")
                                setVipClick(1, true)
                            }
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
                        }
                    } else if (activityType == 3) {
                        if (userRank == 2) {
                            vipTypeImg?.setImageResource(R.mipmap.vip_mine_type_log)
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips), "VIP\u4e13\u4eab")
                            setVipStyle(1)
                        } else if (userRank == 3) {
                            vipTypeImg?.setImageResource(R.mipmap.svip_mine_logo_large)
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips), "SVIP\u4e13\u4eab")
                            setVipStyle(2)
                        }
                        if (userLevel < userRank) {
                            MyUtil.setTextSafe(buyVipTv, "\u4e86\u89e3\u7279\u6743")
                            setVipClick(if (userRank == 2) 1 else 2, false)
                        } else if (userLevel > 0 && userLevel == userRank) {
                            if (userRank == 2) {
                                MyUtil.setTextSafe(buyVipTv, "\u7eed\u8d39VIP")
                                setVipClick(0, true)
                            } else if (userRank == 3) {
                                MyUtil.setTextSafe(buyVipTv, "\u7eed\u8d39SVIP")
                                setVipClick(1, true)
                            }
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
                        }
                    } else if (activityType == 4) {
                        if (userRank == 2) {
                            vipTypeImg?.setImageResource(R.mipmap.vip_mine_type_log)
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips), "VIP\u514d\u8d39\u9605\u8bfb")
                            setVipStyle(1)
                        } else if (userRank == 3) {
                            vipTypeImg?.setImageResource(R.mipmap.svip_mine_logo_large)
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips), "SVIP\u514d\u8d39\u9605\u8bfb")
                            setVipStyle(2)
                        }
                        if (userLevel < userRank) {
                            MyUtil.setTextSafe(buyVipTv, "\u5f00\u901a\u4f1a\u5458")
                            setVipClick(1, true)
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
                        }
                    } else if (activityType == 5) {
                        if (userLevel < userRank) {
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips),
                                    "\u5f00\u901a\u4f1a\u5458\uff0c\u7acb\u4eab\u65b0\u4e66")
                            MyUtil.setTextSafe(buyVipTv, "\u4e86\u89e3\u7279\u6743")
                            if (userRank == 2) {
                                setVipStyle(1)
                                setVipClick(2, false)
                                vipTypeImg?.setImageResource(R.mipmap.vip_mine_type_log)
                            } else if (userRank == 3) {
                                setVipStyle(2)
                                setVipClick(2, false)
                                vipTypeImg?.setImageResource(R.mipmap.svip_mine_logo_large)
                            }
                        } else if (userLevel == 2) {
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips),
                                    "\u5f00\u901aSVIP\uff0c\u7acb\u4eab\u66f4\u4f4e\u6298\u6263")
                            MyUtil.setTextSafe(buyVipTv, "\u5f00\u901aSVIP")
                            setVipClick(1, true)
                            setVipStyle(2)
                            vipTypeImg?.setImageResource(R.mipmap.svip_mine_logo_large)
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
                        }
                    } else {
                        if (userLevel == 1) {
                            vipTypeImg?.setImageResource(R.mipmap.vip_mine_type_log)
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips),
                                    "\u5f00\u901a\u4f1a\u5458\uff0c\u6b22\u4eab\u6298\u6263")
                            MyUtil.setTextSafe(buyVipTv, "\u5f00\u901a\u4f1a\u5458")
                            setVipStyle(1)
                            setVipClick(1, true)
                        } else if (userLevel == 2) {
                            vipTypeImg?.setImageResource(R.mipmap.svip_mine_logo_large)
                            MyUtil.setTextSafe(findViewById<TextView>(R.id.vip_tips),
                                    "\u5f00\u901aSVIP\uff0c\u7acb\u4eab\u66f4\u4f4e\u6298\u6263")
                            MyUtil.setTextSafe(buyVipTv, "\u5f00\u901aSVIP")
                            setVipStyle(2)
                            setVipClick(1, true)
                        } else if (userLevel == 3) {
                            MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
                        }
                    }
                }
                // This return keeps the strip as configured above; the hide below is reached only
                // when the item counts as bought or is lost.
                return
            }
        }
        MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
    }

    /**
     * CollectionDialog callback after a removal. The house flag lives on show when the book has
     * one and on the book otherwise, matching how isCollected reads it. Message 313 then redraws
     * the icon on the main thread.
     */
    override fun onCollectionRemoved(id: String) {
        if (CollectionUtils.isNotNull(book?.show)) {
            book?.show?.setHouse(false)
        } else {
            book?.setHouse(false)
        }
        handler.sendEmptyMessage(313)
        // Makes onBackPressed report 401 so the caller can reload its list.
        needRefresh = true
    }

    /**
     * Does the same layout work as showSource but reads from a JournalEntity; an entity that
     * CollectionUtils.isEmpty rejects leaves the card untouched.
     */
    private fun showJournal(entity: JournalEntity?) {
        if (CollectionUtils.isEmpty(entity)) {
            return
        }
        val titleCn = entity?.titleCn
        if (titleCn != null) {
            sourceTitleTv?.text = titleCn
            sourceTitleTv!!.post {
                if (sourceTitleTv?.lineCount == 2) {
                    sourceTitleTv?.setLineSpacing(0.0f, 1.0f)
                }
            }
        }
        val brief = entity?.brief
        if (brief != null) {
            sourceContentTv?.text = brief
            sourceTitleTv!!.post {
                if (sourceTitleTv?.lineCount == 2) {
                    sourceContentTv?.setLineSpacing(0.0f, 1.0f)
                }
            }
        }
        val total = entity?.total
        sourceCountTv?.text = "\u5171" + total + "\u7bc7"
        MyUtil.setViewHeightByRatio(hostActivity, sourceCoverImg, 180, 0.0f)
    }

    /**
     * Attaches an overflow listener to a CheckOverSizeTextView. Index 1 marks the content view and
     * also toggles moreLayout, so the more row appears only while the text overflows. Any other
     * index only records authorOverLine. A null view is ignored.
     */
    private fun setOverLineListener(view: CheckOverSizeTextView?, index: Int) {
        if (view == null) {
            return
        }
        view.setOnOverLineChangedListener { isOverLine ->
            if (isOverLine) {
                if (index == 1) {
                    contentOverLine = true
                    moreLayout?.visibility = View.VISIBLE
                } else {
                    authorOverLine = true
                }
            } else if (index == 1) {
                contentOverLine = false
                moreLayout?.visibility = View.GONE
            } else {
                authorOverLine = false
            }
        }
    }

    /**
     * Starts a background download of info, which must not be null. The text fields are blanked
     * before saving. The file info, its URL under realType and a downloading row are all written
     * before the service starts. The overlay starts at a fixed 0% text, and downloadReceiver is
     * registered for the three service actions before startService, so early broadcasts are not
     * missed.
     */
    fun startDownload(info: FileInfo?) {
        KJLoger.log(TAG, "\u6587\u4ef6\u672a\u4e0b\u8f7d\uff0c\u8fdb\u884c\u4e0b\u8f7d")
        info!!
        info.setTextFileUrl("")
        info.setAuthor("")
        info.setReader("")
        info.setSource("")
        info.setWengao("")
        // Three writes: the FileInfo row, the URL keyed by book id and realType(), and the
        // downloading entry for the current user.
        LocalDbHelper.saveFileInfo(info, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
        val database = DbManager.getInstance().getWritableDatabase()
        LocalDbHelper.saveFileUrl(database, book?.id, realType(), info.url)
        LocalDbHelper.insertDownloading(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId, info)
        val intent = Intent(hostActivity, DownloadService::class.java)
        intent.putExtra("fileInfo", info)
        intent.action = "ACTION_DOWNLOAD_BOOK"
        progressLayout?.visibility = View.VISIBLE
        tipTv?.visibility = View.VISIBLE
        tipTv?.text = "\u4e0b\u8f7d\u4e2d:0%"
        val filter = IntentFilter()
        filter.addAction("ACTION_UPDATE")
        filter.addAction("ACTION_FINISH")
        filter.addAction("ACTION_REQUST_ERROR")
        if (downloadReceiver == null) {
            downloadReceiver = DownloadReceiver()
        }
        // registerBroadCast is inherited; setting receiverRegistered here tells onDestroy to
        // unregister.
        registerBroadCast(downloadReceiver, filter)
        receiverRegistered = true
        startService(intent)
    }

    @SuppressLint("WrongViewCast")
    private fun initHeadLayout() {
        val width = MyUtil.widthScaleToPx(hostActivity, 210.0f)
        // The cover keeps a 3:4 shape using integer math; for example, a scaled width of 300 px
        // gives a height of 400 px.
        val height = width * 4 / 3
        MyUtil.setViewSize(hostActivity, coverImg, width, height)
        MyUtil.setViewSize(hostActivity, findViewById<View>(R.id.instead), 0, 88)
        MyUtil.setViewSize(hostActivity, findViewById<View>(R.id.head_title_parentLayId), 0, 88)
        if (bookType == 8) {
            bookParent?.setPadding(MyUtil.widthScaleToPx(this, 30.0f), MyUtil.heightScaleToPx(this, 10.0f), 0,
                    MyUtil.heightScaleToPx(this, 24.0f))
            val params = blurLayout?.layoutParams as LinearLayout.LayoutParams
            params.height = -2
            blurLayout?.layoutParams = params
        } else {
            bookParent?.setPadding(MyUtil.widthScaleToPx(this, 30.0f), MyUtil.heightScaleToPx(this, 20.0f), 0,
                    MyUtil.heightScaleToPx(this, 36.0f))
            // Outside type 8, a missing blurLayout ends the method here, before the back icon is
            // set.
            if (CollectionUtils.isEmpty(blurLayout)) {
                return
            }
            val params = blurLayout?.layoutParams as LinearLayout.LayoutParams
            params.height = -2
            blurLayout?.layoutParams = params
        }
        backImg?.setImageResource(R.mipmap.ic_detail_back)
    }

    /**
     * Styles the bottom VIP button. AppConstants.VIP_NORMAL gets the membership text and one
     * color, type 2 gets the SVIP text and another color, and any other value leaves the button
     * unchanged.
     */
    private fun setVipButton(type: Int) {
        if (type == AppConstants.VIP_NORMAL) {
            MyUtil.setTextSafe(buyVipBottomBtn, "\u5f00\u901a\u4f1a\u5458")
            MyUtil.setViewBackgroundColor(hostActivity, buyVipBottomBtn, R.color.ebbf7f)
        } else if (type == 2) {
            MyUtil.setTextSafe(buyVipBottomBtn, "\u5f00\u901aSVIP")
            MyUtil.setViewBackgroundColor(hostActivity, buyVipBottomBtn, R.color.d2a087)
        }
    }

    /**
     * Copies only the title, image URL and id of each related Book into RelatedBooks for the grid
     * adapter. A null input gives null, which showRelatedBooks treats as empty.
     */
    private fun toRelatedBooks(relatedBookList: List<Book>?): List<RelatedBooks>? {
        if (relatedBookList == null) {
            return null
        }
        val list = ArrayList<RelatedBooks>()
        val size = relatedBookList.size
        for (i in 0 until size) {
            val item = relatedBookList[i]
            val books = RelatedBooks()
            books.setTitleCn(item.titleCn)
            books.setImgUrl(item.imgUrl)
            books.setId(item.id)
            list.add(books)
        }
        return list
    }

    fun calculateTotalPrice() {
        if (CollectionUtils.isEmpty(articleAdapter)) {
            return
        }
        if (CollectionUtils.isEmpty(articleAdapter!!.getSelectedBooksWithType())) {
            return
        }
        totalPrice = 0.0
        val list = articleAdapter!!.getSelectedBooksWithType()!!
        val size = list.size
        for (i in 0 until size) {
            val item = articleAdapter?.getSelectedBooksWithType()?.get(i)
            totalPrice = DecimalMath.add2(totalPrice, MyUtil.toDouble(item!!.price))
        }
        MyUtil.setTextSafe(totalPriceTv, MyUtil.formatFloat(totalPrice.toFloat()))
    }

    /**
     * Toggles collection for the current book. isSingle is cleared first, and nothing happens
     * until checkLogin passes. A collected book is removed through collectHelper at once;
     * otherwise the dialog opens anchored at topLine. The result arrives in onCollectionAdded or
     * onCollectionRemoved.
     */
    private fun collect() {
        isSingle = false
        if (book == null) {
            return
        }
        if (checkLogin()) {
            if (collectHelper == null) {
                collectHelper = CollectionDialog(hostActivity, bookType, createShareModel(book), false, this)
            }
            if (isCollected()) {
                collectHelper?.cancelCollection(createShareModel(book))
                KJLoger.log(TAG, "\u53d6\u6d88\u6536\u85cf")
            } else {
                collectHelper?.refreshAndShow(topLine)
                KJLoger.log(TAG, "\u6dfb\u52a0\u6536\u85cf")
            }
        }
    }

    /**
     * Removes items from the local cart. For type 10, each selected article is removed as a type 8
     * entry; for other types, the single book is removed under bookType. A null book, a missing
     * adapter or an empty selection does nothing.
     */
    private fun removeFromCart(book: Book?) {
        if (book != null) {
            if (bookType == 10) {
                if (articleAdapter == null) {
                    return
                }
                val list = articleAdapter?.getSelectedBooksWithType()
                if (CollectionUtils.isEmptyList(list)) {
                    return
                }
                val size = list!!.size
                for (i in 0 until size) {
                    val article = list[i]
                    val model = CartModel()
                    model.setUserId(AppConstants.currentUserId)
                    model.setType(8)
                    model.setId("" + article.id)
                    LocalDbHelper.removeCartItem(this, model, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId)
                }
            } else {
                val model = CartModel()
                model.setUserId(AppConstants.currentUserId)
                model.setType(bookType)
                model.setId("" + book.id)
                LocalDbHelper.removeCartItem(this, model, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId)
            }
        }
    }

    /**
     * Shows the price. With a show model, the price is multiplied by show.rebate and the result is
     * written back into the book; for example, price 20 with rebate 0.8 becomes 16 before
     * MyUtil.formatFloat. The reference price is paperPrice for type 7 and originalCost for types
     * 8 and 9. It is struck through and made visible (0 is VISIBLE, 8 is GONE) only when it is
     * present and higher than the price.
     */
    private fun showPrice(book: Book) {
        if (book.price != null) {
            if (book.show != null) {
                book.setPrice(MyUtil.formatFloat(MyUtil.toFloat(book.price) * book.show.rebate))
                priceTv?.text = book.price
            } else {
                priceTv?.text = MyUtil.formatFloat(MyUtil.toFloat(book.price))
            }
        }
        if (bookType == 7 || isArticleOrMasterplate()) {
            val paperPrice: String = if (bookType == 7) book.paperPrice else book.originalCost
            MyUtil.setStrikeThrough(originalPriceTv)
            try {
                MyUtil.setVisibilityIfChanged(originalPriceTv,
                        if (!TextUtils.isEmpty(paperPrice)
                                && !(MyUtil.toFloat(book.price) >= MyUtil.toFloat(paperPrice))) 0 else 8)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            MyUtil.setTextSafe(originalPriceTv, paperPrice + "\u6709\u7c73")
        }
    }

    /**
     * Fades the title bar as the page scrolls. Alpha stays 0 up to scrollY 10, equals scrollY from
     * 11 to 139, and is 255 beyond that. For example, scrollY 50 gives alpha 50 and scrollY 200
     * gives 255.
     */
    override fun onScroll(scrollY: Int, isUp: Boolean) {
        if (scrollY in 11..139) {
            mainHead?.background?.alpha = scrollY * 1
        } else if (scrollY <= 10) {
            mainHead?.background?.alpha = 0
        } else {
            mainHead?.background?.alpha = 255
        }
    }

    /**
     * Loads the cover through Glide into view and, from the same bitmap, produces the blurred
     * background and the share image. An empty URL blurs the bundled default cover into blurLayout
     * instead. A null view returns right after logging.
     */
    private fun loadCover(view: ImageView?, url: String?) {
        KJLoger.log(TAG, "faceImag=" + url!!)
        if (view == null) {
            return
        }
        if (url.isEmpty()) {
            val thread = MyUtil.blurBackground(
                    BitmapFactory.decodeResource(resources, R.mipmap.img_cover_tushu), blurLayout)
            if (thread != null && !thread.isInterrupted) {
                thread.interrupt()
            }
            return
        }
        Glide.with(hostActivity!!).load(url).apply(MyUtil.getImageOptions(7))
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        view.setImageDrawable(resource)
                        if (resource is BitmapDrawable) {
                            // Only BitmapDrawable results feed the share bitmap and the blur;
                            // other drawable kinds are displayed but leave shareBitmap unchanged.
                            shareBitmap = resource.bitmap
                            blurThread = MyUtil.blurBackground(resource.bitmap, blurLayout)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
    }

    /**
     * Handles download progress for the current book only: fileId and type must match a FileInfo
     * built from the current book. On finish, status 2 is stored and the reader opens one second
     * later through openReaderWhat. During the download, the overlay is shown again if hidden, and
     * the percentage is finished / length * 100; for example, 512 of 2048 shows 25. A zero length
     * leaves the text as it is.
     */
    private fun updateProgress(fileId: String, finished: Int, length: Int, type: Int, isFinish: Boolean) {
        val info = createFileInfo() ?: return
        if (fileId == info.fileId && type == info.type) {
            if (isFinish) {
                info.setStatus(2)
                LocalDbHelper.setFileStatus(DbManager.getInstance().getReadableDatabase(), info)
                val message = Message.obtain()
                message.obj = info
                message.what = openReaderWhat
                handler.sendMessageDelayed(message, 1000L)
            } else {
                if (progressLayout?.visibility == View.GONE) {
                    progressLayout?.visibility = View.VISIBLE
                    MyUtil.showToastOnMain(hostActivity, "\u6b63\u5728\u6253\u5f00")
                }
                if (length != 0) {
                    tipTv?.text = "\u4e0b\u8f7d\u4e2d\uff1a" + MyUtil.formatFloat(finished.toFloat() / length * 100) + "%"
                }
            }
        }
    }

    /**
     * Applies the style 1 or style 2 colors and background to the VIP strip; any other style is
     * ignored. vip_parent is dereferenced with !!, so it must exist in the layout.
     */
    private fun setVipStyle(style: Int) {
        if (style == 1) {
            MyUtil.setTextColorRes(hostActivity, findViewById<TextView>(R.id.vip_tips), R.color.color_815d27)
            MyUtil.setTextColorRes(hostActivity, buyVipTv, R.color.ebbf7f)
            findViewById<RelativeLayout>(R.id.vip_parent)!!.setBackgroundResource(R.mipmap.ic_details_top_bg_vip)
        } else if (style == 2) {
            MyUtil.setTextColorRes(hostActivity, findViewById<TextView>(R.id.vip_tips), R.color.color_693d2c)
            MyUtil.setTextColorRes(hostActivity, buyVipTv, R.color.F0D8CE)
            findViewById<RelativeLayout>(R.id.vip_parent)!!.setBackgroundResource(R.mipmap.ic_details_top_bg_svip)
        }
    }

    @Throws(JSONException::class)
    private fun parseCoupon(json: JSONObject) {
        val coupon = json.getString("coupon")
        val couponJson = JSONObject(coupon)
        val flag = couponJson.getBoolean("flag")
        val couponId = couponJson.getString("id")
        KJLoger.log(TAG, "flag=" + flag + "  id = " + couponId)
        if (flag) {
            MyUtil.setVisibilityIfChanged(exchangeView, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.GONE)
            exchangeView?.setOnClickListener {
                if (TextUtils.isEmpty(couponId)) {
                    return@setOnClickListener
                }
                HttpUtil.exchangeCoupon(couponId, object : HttpCallback() {
                    override fun onFailure(errorNo: Int, strMsg: String) {
                        super.onFailure(errorNo, strMsg)
                        MyUtil.showToastOnMain(activity, "\u5151\u6362\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
                    }

                    override fun onFinish() {
                        super.onFinish()
                        this@ActOriginDetail.dismissDialog()
                    }

                    override fun onPreStart() {
                        super.onPreStart()
                        this@ActOriginDetail.showDialog()
                    }

                    override fun onSuccess(baseBean: BaseBean) {
                        super.onSuccess(baseBean)
                        val bean = baseBean as StateBean
                        if (baseBean.isSuccess()) {
                            if (bean.isData()) {
                                // Set before onGetDetail so the reload does not bring the exchange
                                // button back.
                                isExchanged = true
                                MyUtil.setVisibilityIfChanged(exchangeView, View.GONE)
                                MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.VISIBLE)
                                // Raises the global refresh flags and clears the local states for
                                // 7, 3 and 8 before broadcasting an update, so other screens that
                                // read them reload.
                                AppConstants.refreshShelf = true
                                AppConstants.refreshBought = true
                                AppConstants.refreshMine = true
                                AppConstants.refreshHome = true
                                LocalDbHelper.setLocalState(activity, 7, false)
                                LocalDbHelper.setLocalState(activity, 3, false)
                                LocalDbHelper.setLocalState(activity, 8, false)
                                MyUtil.showToastOnMain(activity, "\u5151\u6362\u6210\u529f\uff01")
                                sendBroadCast(Intent("broadcast_action_update_active_page"))
                                onGetDetail()
                            } else {
                                // The exchange call succeeded but data was false, so the tip
                                // dialog shows the content string 104.
                                showTipDialog("104")
                            }
                        } else if (baseBean.message != null) {
                            baseBean.showMessage(activity)
                        } else {
                            MyUtil.showToastOnMain(activity, "\u5151\u6362\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
                        }
                    }
                })
            }
        } else {
            MyUtil.setVisibilityIfChanged(exchangeView, View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.VISIBLE)
        }
    }

    /**
     * Shows the state badge on view. A lost book always shows the lost icon, and a book without a
     * show model changes nothing. An iconFlag above 0 shows the badge: 1 sets the new-book image,
     * while 2 and 3 only run hasBuy(state), with its database side effects, and leave the image as
     * it is.
     */
    private fun showStateIcon(book: Book?, view: ImageView?, state: Int) {
        if (book != null && view != null) {
            if (book.isLose) {
                MyUtil.setVisibilityIfChanged(view, View.VISIBLE)
                MyUtil.setImageResourceIfValid(view, R.mipmap.book_state_lose)
                return
            }
            val show = book.show ?: return
            MyUtil.setVisibilityIfChanged(view, if (show.iconFlag <= 0) 8 else 0)
            when (show.iconFlag) {
                1 -> MyUtil.setImageResourceIfValid(view, R.mipmap.book_state_new_book)
                2 -> {
                    hasBuy(state)
                    return
                }
                3 -> {
                    hasBuy(state)
                    return
                }
            }
        }
    }

    /**
     * Builds the buy label from an HTML fragment whose price part is bold and colored, parsed with
     * Html.fromHtml; book must be non-null.
     */
    private fun showBookBuyText() {
        val html = "\u8d2d\u4e70\u7535\u5b50\u4e66   <strong><font color=\"#ff6012\";font-weight=\"bold\">" +
                book!!.price + "\u6709\u7c73</font></strong>"
        bookBuyTv?.text = Html.fromHtml(html)
        MyUtil.setVisibilityIfChanged(bookBuyTv, View.VISIBLE)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findHeadView(res: Int, vararg click: Boolean): T? {
        if (CollectionUtils.isEmpty(headView)) {
            return View(activity) as T
        }
        if (CollectionUtils.isEmpty(res)) {
            return View(activity) as T
        }
        val view = headView?.findViewById<View>(res)
        if (MyUtil.isFirstTrue(*click) && view != null) {
            view.setOnClickListener(this)
        }
        return view as T?
    }

    /**
     * Switches the bottom bar to its reading form. The article badge's left margin is set to zero,
     * which requires articleVipImg to sit inside a RelativeLayout. For a bought item the prices
     * are hidden. Type 8 always gets the plain read label; for other types, a stored progress
     * other than empty, 0 or 0.00 gets the continue label on another color, and anything else gets
     * the start label. An unbought item shows a buy label with the price, worded by type.
     */
    private fun showReadButton(state: Int) {
        val layoutParams = articleVipImg?.layoutParams
        (layoutParams as RelativeLayout.LayoutParams).leftMargin = 0
        MyUtil.setVisibilityIfChanged(tryReadTv, View.GONE)
        MyUtil.setVisibilityIfChanged(addCartBtn, View.GONE)
        MyUtil.setVisibilityIfChanged(buyVipBottomBtn, View.GONE)
        MyUtil.setVisibilityIfChanged(startReadView, View.VISIBLE)
        if (hasBuy(state)) {
            MyUtil.setVisibilityIfChanged(findViewById<View>(2131296647), View.GONE)
            MyUtil.setVisibilityIfChanged(priceTv, View.GONE)
            MyUtil.setVisibilityIfChanged(originalPriceTv, View.GONE)
            if (bookType == 7 || bookType == 8) {
                MyUtil.setVisibilityIfChanged(parentView, View.GONE)
            }
            val database = DbManager.getInstance().getReadableDatabase()
            val progress = LocalDbHelper.getHasReadProgress(database, book!!.id, bookType)
            KJLoger.log(TAG, " hasReader = " + progress)
            if (bookType == 8) {
                MyUtil.setViewBackgroundColor(hostActivity, readBtnTv, R.color.ff6012)
                MyUtil.setTextSafe(readBtnTv, "\u9605\u8bfb")
            } else if (CollectionUtils.isNotEmpty(progress) && progress != "0" && progress != "0.00") {
                MyUtil.setViewBackgroundColor(hostActivity, readBtnTv, R.color.f5a6)
                MyUtil.setTextSafe(readBtnTv, "\u7ee7\u7eed\u9605\u8bfb")
            } else {
                MyUtil.setViewBackgroundColor(hostActivity, readBtnTv, R.color.ff6012)
                MyUtil.setTextSafe(readBtnTv, "\u5f00\u59cb\u9605\u8bfb")
            }
        } else {
            MyUtil.setViewBackgroundColor(hostActivity, readBtnTv, R.color.ff6012)
            if (isArticleOrMasterplate()) {
                if (isArticle()) {
                    MyUtil.setTextSafe(readBtnTv, "\u8d2d\u4e70\u8bba\u6587  " + book?.price + "\u6709\u7c73")
                } else {
                    MyUtil.setTextSafe(readBtnTv, "\u8d2d\u4e70\u8303\u672c  " + book?.price + "\u6709\u7c73")
                }
            } else {
                MyUtil.setTextSafe(readBtnTv, "\u8d2d\u4e70\u7535\u5b50\u4e66  " + book?.price + "\u6709\u7c73")
            }
        }
    }

    /**
     * Shares the current book. The SharePop is built once, with a base URL chosen by type (10, 8,
     * 9 or 17, otherwise the book URL) followed by bookId. Later calls reuse it, so the first book
     * and URL stay in it.
     */
    private fun share() {
        if (sharePop == null) {
            var url = ApiUrls.SHARE_BOOK_URL
            if (bookType == 10) {
                url = ApiUrls.SHARE_JOURNAL_URL
            } else if (bookType == 8) {
                url = ApiUrls.SHARE_ARTICLE_URL
            } else if (bookType == 9) {
                url = ApiUrls.SHARE_MASTERPLATE_URL
            } else if (bookType == 17) {
                url = ApiUrls.SHARE_MASTERPLATE_SOURCE_URL
            }
            val model = createShareModel(book!!)
            val shareModel = MyUtil.fillShareModelWithImage(model, book?.titleCn, book?.brief, url + bookId!!, book?.imgUrl)
            sharePop = SharePop(hostActivity, shareModel, popListener)
        }
        showShareDialog()
    }

    /**
     * Sends the detail request for id. The user id is added only for a logged-in non-visitor with
     * addToScan set. Types 9 and 17 also send id as a query parameter and use method code 0; all
     * other types use 1. View work from the callbacks is posted to handler. On failure the
     * request-error page shows; state 100 parses data into a Book and sends message 9; any other
     * state sends 310.
     */
    private fun requestDetail(id: String?, url: String) {
        val http = BaseHttp()
        baseHttp = http
        http.addParam("id", id)
        if (AppConstants.loggedIn && !AppConstants.isVisitor && !TextUtils.isEmpty(AppConstants.currentUserId) && addToScan) {
            baseHttp?.addParam("userId", AppConstants.currentUserId)
            KJLoger.log(TAG, "\u52a0\u5165\u6d4f\u89c8\u8bb0\u5f55")
        }
        if (isMasterplateType()) {
            baseHttp?.addGetParam("id", id)
        }
        baseHttp?.requestByMethod(url, if (!isMasterplateType()) 1 else 0, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, strMsg: String?) {
                KJLoger.log(TAG, "\u8be6\u60c5\u8bf7\u6c42\u5931\u8d25errorNo=" + errorNo + "  strMsg=" + strMsg)
                handler.post { progressDialog?.showRequestError() }
            }

            override fun onSuccess(t: String?) {
                KJLoger.log(TAG, "\u8be6\u60c5\u8bf7\u6c42\u6210\u529f" + t)
                try {
                    val json = JSONObject(t)
                    // State 100 is the only success value checked; the data field holds the body
                    // as a JSON string.
                    if (json.getInt("state") == 100) {
                        val data = json.getString("data")
                        if (data == null) {
                            return
                        }
                        val result: Book?
                        if (bookType == 10) {
                            val dataJson = JSONObject(data)
                            val model = dataJson.getString("model")
                            if (!isExchanged) {
                                parseCoupon(dataJson)
                            }
                            result = Gson().fromJson(model, Book::class.java)
                        } else {
                            result = Gson().fromJson(data, Book::class.java)
                        }
                        if (result != null) {
                            handler.post { handler.obtainMessage(9, result).sendToTarget() }
                            // dismissDialog runs only when a Book was parsed; a null parse leaves
                            // the dialog as it is.
                            dismissDialog()
                        }
                        // Type 17 also reloads page 1 of its article list after every detail
                        // response with state 100.
                        if (bookType == 17) {
                            loadArticles(true)
                        }
                    } else {
                        handler.post { handler.sendEmptyMessage(310) }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Shows message in the shared tip dialog, creating the dialog on first use.
     */
    fun showTipDialog(message: String?) {
        if (tipDialog == null) {
            tipDialog = TipDialog(activity)
        }
        tipDialog!!.setContent(message, false, false)
        tipDialog!!.show()
    }

    /**
     * Builds the model used for sharing and collecting: id, texts, price, tags, show model and the
     * cached cover bitmap. The author list comes from authorList when it is not empty and from
     * principalAuthorList otherwise, and the banner and home-page flags come from the launching
     * intent. A null book gives null.
     */
    private fun createShareModel(book: Book?): ShareModel? {
        if (book == null) {
            return null
        }
        val model = ShareModel()
        model.setId("" + book.id)
        model.setUserId(AppConstants.currentUserId)
        model.setDescription(book.brief)
        model.setImage(book.imgUrl)
        model.setShareBitmap(shareBitmap)
        model.setLength("0")
        model.setType(bookType)
        model.setPrice(book.price)
        model.setTitle(book.titleCn)
        model.setTagList(book.tagList)
        model.setFavEntrancePageType("\u8be6\u60c5\u9875")
        model.setPagerPrice(book.paperPrice)
        model.setRuleSubjectClass(null)
        model.setCaseRefLevel(null)
        model.setShowModel(book.show)
        model.setBannerProduct(intent.getBooleanExtra("isBannerProduct", false))
        model.setHPProduct(intent.getBooleanExtra("isHPProduct", false))
        model.setAuthorName(null)
        if (CollectionUtils.isNotEmptyList(book.authorList)) {
            model.setAuthorList(book.authorList)
        } else {
            model.setAuthorList(book.principalAuthorList)
        }
        return model
    }

    /**
     * Renders a Book. For type 9 the displayed book is data.masterplate, while originBook keeps
     * the wrapper. Collect and buy state are refreshed on every call. Authors, cover, tags, dates,
     * press, ISBN, title padding and the blurred header height are drawn only until hasShownDetail
     * is set. If the selected book is null, the method logs and returns.
     */
    private fun showBook(data: Book?) {
        originBook = data
        if (bookType == 9) {
            this.book = data?.masterplate
        } else {
            this.book = data
        }
        val book = this.book
        KJLoger.log(TAG, "start = " + book?.trialStart + " end = " + book?.trialEnd)
        KJLoger.log("showModel", "showModel = " + book?.show)
        if (book == null) {
            KJLoger.log(TAG, "\u56fe\u4e66\u4e3a\u7a7a")
            return
        }
        updateCollectState()
        updateBuyState(book)
        if (hasShownDetail) {
            return
        }
        // A bookName supplied by the intent takes priority; the title fills it only when none came
        // in.
        if (bookName == null) {
            bookName = book.titleCn
        }
        if (bookType == 10) {
            // For type 10 the top-right image opens the library URL, so it is shown only when the
            // book has a library and a valid libUrl.
            if (book.haseLibrary() && MyUtil.isValidUrl(book.libUrl)) {
                MyUtil.setVisibilityIfChanged(shareImg, View.VISIBLE)
            } else {
                MyUtil.setVisibilityIfChanged(shareImg, View.GONE)
            }
        }
        showAuthors(book)
        val cover = "" + book.imgUrl
        faceImg = cover
        // epubSize is formatted by MyUtil.formatFloat and followed by an M suffix.
        fileSizeTv?.text = MyUtil.formatFloat(book.epubSize) + "M"
        val tagList = book.tagList
        if (!isJournalOrSource() && CollectionUtils.isNotEmptyList(tagList)) {
            val layout = tagLayout!!
            MyUtil.showTags(layout, hostActivity, tagList, 0, layout.width, true, true, bookType)
        }
        // The appended suffix lets any raw value of five or more characters pass the length check;
        // the split takes characters 0-3, 4-5 and 6-7. For example, 20190315 yields 2019, 03 and
        // 15, joined with fixed separators. For types 10 and 17 the publish line shows the first
        // eight characters of the result.
        var pressTime = book.pressTime + "111"
        val rawPressTime: CharSequence? = book.pressTime
        if (!rawPressTime.isNullOrEmpty()) {
            if (pressTime.length > 7) {
                val year = pressTime.substring(0, 4)
                val month = pressTime.substring(4, 6)
                val day = pressTime.substring(6, 8)
                pressTime = year + "\u5e74" + month + "\u6708" + day + "\u65e5"
            }
            pressTimeTv?.text = pressTime
            if (isJournalOrSource()) {
                if (publishTimeTv?.visibility == View.GONE) {
                    publishTimeTv?.visibility = View.VISIBLE
                }
                publishTimeTv?.text = "\u51fa\u7248\u65e5\u671f  " + pressTime.take(8)
            }
        } else if (isJournalOrSource()) {
            if (publishTimeTv?.visibility == View.GONE) {
                publishTimeTv?.visibility = View.VISIBLE
            }
            publishTimeTv?.text = "\u51fa\u7248\u65e5\u671f  \u6682\u65e0"
        }
        if (book.isbn != null) {
            isbnTv?.text = book.isbn
        }
        if (book.press != null) {
            pressTv?.text = book.press
            if (isJournalOrSource()) {
                if (mainAuthorTv?.visibility == View.GONE) {
                    mainAuthorTv?.visibility = View.VISIBLE
                }
                if (CollectionUtils.isNotEmptyList(book.authorList) && book.authorList[0] != null
                        && book.authorList[0].nameCn != null) {
                    mainAuthorTv?.text = "" + MyUtil.buildAuthorText(mainAuthorTv, "\u4e3b\u7f16  ", "", 0,
                            book.authorList, true, false)
                }
            }
        }
        // Types 10 and 17 hide the price and currency sign and keep the editor line; other types
        // hide the editor line.
        if (isJournalOrSource()) {
            priceTv?.visibility = View.GONE
            findViewById<TextView>(R.id.cart_monneyFuhaoId)?.visibility = View.GONE
        } else {
            mainAuthorTv?.visibility = View.GONE
        }
        loadCover(coverImg, cover)
        setOverLineListener(contentTv, 1)
        // Posted because lineCount is 0 before layout. The task also hides the progress overlay
        // once the title has been laid out.
        titleTv?.post {
            if (titleTv?.lineCount == 2) {
                KJLoger.log(TAG, "\u4e24\u884c1")
                titleTwoLines = true
                if (needTitlePadding) {
                    needTitlePadding = false
                    titleTv?.setPadding(0, 0, 0, DensityUtils.dip2px(hostActivity!!, 2.0f))
                }
            }
            progressLayout?.visibility = View.GONE
        }
        // measure(0, 0) measures with UNSPECIFIED specs, which gives the header's natural height.
        // That height is copied to the blurred background view so the blur covers the whole
        // header.
        blurLayout?.post {
            blurLayout?.measure(0, 0)
            val measuredHeight = blurLayout!!.measuredHeight
            if (measuredHeight > 0) {
                findViewById<RelativeLayout>(R.id.book_detail_gaosimohuId)!!.layoutParams.height = measuredHeight
            }
        }
        hasShownDetail = true
    }

    /**
     * Type code passed to MyUtil.getRealList in checkBoughtAll.
     */
    fun getFilterType(): Int {
        return 9
    }

    /**
     * Entry point for a parsed detail Book. When the screen was opened from an exchange, bought
     * items are recorded locally first: for type 10 each bought article is set to type 8;
     * otherwise the book itself is marked as new. The method then toggles the journal section by
     * journalId, fills related items and the source card, renders through showBook and sends the
     * view event.
     */
    fun onBookLoaded(book: Book?) {
        if (book == null) {
            return
        }
        KJLoger.log(TAG, "mBook.epubUrl = " + book.epubUrl)
        val fromExchange = this.fromExchange
        if (fromExchange != null && fromExchange == true) {
            book.setType(realType())
            if (bookType == 10) {
                if (CollectionUtils.isNotEmptyList(book.articleList)) {
                    val size = book.articleList.size
                    for (i in 0 until size) {
                        val article = book.articleList[i] as Book
                        article.setType(8)
                        if (article.hasBuy()) {
                            HttpUtil.addHasBuy(activity, article)
                            val database = DbManager.getInstance().getReadableDatabase()
                            val currentTimeMillis = System.currentTimeMillis()
                            LocalDbHelper.updateHasBuyAccessTime(database, currentTimeMillis, article.id, article.type, null)
                        }
                    }
                }
            } else if (book.hasBuy()) {
                KJLoger.log(TAG, "\u52a0\u5165\u5151\u6362\u8d44\u6e90")
                book.setIsNew(1)
                HttpUtil.addHasBuy(activity, book)
                LocalDbHelper.updateHasBuyAccessTime(DbManager.getInstance().getReadableDatabase(), System.currentTimeMillis(), book.id,
                        book.type, null)
                LocalDbHelper.updateHasBuyIsNew(DbManager.getInstance().getReadableDatabase(), 1, book.id, book.type, "")
            }
        }
        if (!TextUtils.isEmpty(book.journalId)) {
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.well_select_parent), View.VISIBLE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(2131296497), View.GONE)
            MyUtil.setTextSafe(findViewById<View>(R.id.slogn) as TextView, book.slogan)
            findViewById<View>(R.id.gotobuy)!!.setOnClickListener {
                val intent = Intent(context, ActOriginDetail::class.java)
                intent.putExtra("bookId", book.journalId)
                intent.putExtra("type", 10)
                intent.putExtra("bookName", book.titleCn)
                // Opens the journal as a new detail screen of type 10 with request code 400;
                // onActivityResult refreshes when it comes back with 401.
                startActivityForResult(intent, 400)
            }
        } else {
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.well_select_parent), View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(2131296497), View.VISIBLE)
        }
        // Articles and masterplates show related items and their source, the journal for type 8
        // and masterplateSource for type 9; other types show only related items.
        if (isArticleOrMasterplate()) {
            showRelatedBooks(toRelatedBooks(book.relatedBookList))
            if (isArticle()) {
                showSource(book.journal?.titleCn, book.journal?.brief, book.journal?.total?.toString())
            } else {
                showSource(book.masterplateSource?.titleCn, book.masterplateSource?.brief,
                        book.masterplateSource?.total?.toString())
            }
        } else {
            showRelatedBooks(toRelatedBooks(book.relatedBookList))
        }
        showBook(book)
        trackDetail(book)
    }

    /**
     * Loads one page of five articles for bookId into articleAdapter. A refresh resets pageIndex
     * to 1, shows the loading view and clears the existing rows once the response arrives. An
     * empty later page sets isLastPage and shows a toast. Pull-to-load stays on only while the
     * adapter holds at least five rows in total: a first page of 3 turns it off, while 5 rows plus
     * a second page of 5 keep it on.
     */
    private fun loadArticles(refresh: Boolean) {
        if (refresh) {
            pageIndex = 1
            if (progressDialog?.visibility == View.GONE) {
                progressDialog?.visibility = View.VISIBLE
            }
            progressDialog?.showLoading()
        }
        val http = BaseHttp()
        http.addGetParam("pageNo", pageIndex)
        http.addGetParam("pageSize", 5)
        http.addGetParam("id", bookId)
        http.requestByMethod(ApiUrls.JOURNAL_ARTICLE_LIST, 0, object : HttpCallBack() {
            // A failure keeps the existing rows; isLoadingMore is still cleared in onFinish.
            override fun onFailure(errorNo: Int, strMsg: String?) {
                super.onFailure(errorNo, strMsg)
            }

            override fun onFinish() {
                super.onFinish()
                isLoadingMore = false
            }

            override fun onPreStart() {
                super.onPreStart()
                isLoadingMore = true
            }

            override fun onSuccess(t: String?) {
                super.onSuccess(t)
                listView?.stopRefresh()
                listView?.stopLoadMore()
                val parent: BaseParent = Gson().fromJson(t, BaseParent::class.java)
                val data = parent.data
                val list = data?.list
                if (refresh) {
                    articleAdapter?.getBooks()?.clear()
                }
                if (CollectionUtils.isEmptyList(list)) {
                    if (pageIndex > 1) {
                        isLastPage = true
                        MyUtil.showToastOnMain(activity, "\u5df2\u662f\u6700\u540e\u4e00\u9875")
                    }
                } else {
                    isLastPage = false
                }
                if (CollectionUtils.isNotEmptyList(list)) {
                    articleAdapter?.addBooks(list)
                    // New rows start unselected, so the select-all box is cleared.
                    checkAll?.isChecked = false
                }
                if (CollectionUtils.isEmptyList(list)) {
                    listView?.setPullLoadEnable(false)
                } else {
                    val count = articleAdapter?.getBooks()?.size
                    if (count!! < 5) {
                        listView?.setPullLoadEnable(false)
                    } else {
                        listView?.setPullLoadEnable(true)
                    }
                }
            }
        })
    }

    /**
     * Hides the related section for a null or empty list. Otherwise it sets a new
     * RelatedBooksAdapter and keeps the grid from taking focus.
     */
    private fun showRelatedBooks(list: List<RelatedBooks>?) {
        relativeParent?.visibility = if (CollectionUtils.isEmptyList(list)) View.GONE else View.VISIBLE
        if (list == null) {
            return
        }
        relatedGridView?.adapter = RelatedBooksAdapter(list, hostActivity)
        relatedGridView?.isFocusable = false
    }

    /**
     * Reloads the detail. The loading dialog is shown only from the second call on, and the total
     * label resets to 0.00. Each call starts a new thread that picks the URL by bookType; the lock
     * covers only starting the thread, not the request.
     */
    override fun onGetDetail() {
        if (skipLoad) {
            return
        }
        if (!isFirstLoad) {
            showDialog()
        }
        MyUtil.setTextSafe(totalPriceTv, "0.00")
        synchronized(this) {
            Thread {
                when (bookType) {
                    17 -> requestDetail(bookId, ApiUrls.MASTERPLATE_SOURCE_DETAIL)
                    8 -> requestDetail(bookId, ApiUrls.ARTICLE_DETAIL_V1)
                    9 -> requestDetail(bookId, ApiUrls.MASTERPLATE_DETAIL)
                    10 -> requestDetail(bookId, ApiUrls.JOURNAL_DETAIL_V1)
                    else -> requestDetail(bookId, ApiUrls.BOOK_DETAIL_V1)
                }
            }.start()
        }
        if (isFirstLoad) {
            isFirstLoad = false
        }
    }

    /**
     * Type used for file and purchase records: 10 maps to 8, 17 maps to 9, and other types are
     * unchanged. For example, files downloaded from a type 10 screen are stored under type 8.
     */
    fun realType(): Int {
        if (isJournalOrSource()) {
            if (bookType == 10) {
                return 8
            }
            return 9
        }
        return bookType
    }

    /**
     * Sends the product view event with the referrer extras from the launching intent plus the
     * book's journal title. Missing boolean or int extras default to false and 0.
     */
    private fun trackDetail(book: Book?) {
        if (CollectionUtils.isEmpty(book)) {
            return
        }
        if (CollectionUtils.isEmpty(intent)) {
            return
        }
        val preUrl = intent?.getStringExtra("preUrl")
        val preLevel = intent?.getIntExtra("preLevel", 0)
        val preProductName = intent?.getStringExtra("preProductName")
        val journalName = book?.journal?.titleCn
        val series = intent?.getStringExtra("Series")
        val isBannerProduct = intent?.getBooleanExtra("isBannerProduct", false)
        val isHPProduct = intent?.getBooleanExtra("isHPProduct", false)
        val isHPTrans = intent?.getBooleanExtra("isHPTrans", false)
        KJLoger.log(TAG, "666666666666666")
        SaEventTracker.trackViewProductDetail(preUrl, preLevel!!, preProductName, journalName, series, isBannerProduct!!,
                isHPProduct!!, isHPTrans!!, book!!, bookType)
    }

    /**
     * Replaces buyVipTv's click. When isOpen is true it opens ActVip with vipType; otherwise it
     * opens ActVipPrivilegeExplain with vipType as an extra.
     */
    private fun setVipClick(vipType: Int, isOpen: Boolean) {
        buyVipTv?.setOnClickListener {
            if (isOpen) {
                ActVip.start(vipType, hostActivity)
            } else {
                startActivity(Intent(this, ActVipPrivilegeExplain::class.java).putExtra("vipType", vipType))
            }
        }
    }

    /**
     * Decides whether the item counts as bought and keeps the local cart in step. A cart state of
     * 2 counts as bought on its own; otherwise book.hasBuy() decides. When hasBuy() is true and
     * the state is not 2, the book is registered through HttpUtil.addHasBuy and written to the
     * cart, and needRefresh is set. Example: state -1 with hasBuy() true adds one ordered cart row
     * and returns true; state 2 with hasBuy() false returns true with no writes. A null book
     * returns false.
     */
    private fun hasBuy(state: Int): Boolean {
        if (CollectionUtils.isEmpty(book)) {
            return false
        }
        if (book!!.hasBuy() && state != 2) {
            book?.setType(realType())
            HttpUtil.addHasBuy(activity, book)
            if (state == -1) {
                LocalDbHelper.addCartItem(hostActivity, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                        CartUtil.buildOrderedModel(book), false, false)
            } else {
                LocalDbHelper.updateCartState(book?.id, book!!.type, 2, DbManager.getInstance().getWritableDatabase())
            }
            needRefresh = true
        }
        if (state != 2) {
            if (!book!!.hasBuy()) {
                return false
            }
        }
        return true
    }

    /**
     * Opens the current book for reading. Type 9 requires login. Without a purchase, a trial or
     * canRead, control passes to requestBalance. If the file is recorded and present locally, it
     * is opened, after a URL check for trials. Otherwise the method checks network and permission
     * and downloads, taking the URL from epubUrl for type 7 and from the stored or server URL for
     * the other types.
     */
    private fun startRead() {
        if (bookType == 9 && !checkLogin()) {
            return
        }
        val database = DbManager.getInstance().getReadableDatabase()
        val state = LocalDbHelper.getCartStatus(database, AppConstants.currentUserId, book?.titleCn, book?.id + "", bookType)
        if (!hasBuy(state) && !tryRead && !canRead) {
            requestBalance()
        } else {
            KJLoger.log(TAG, "\u5df2\u8d2d\u72b6\u6001 bookName = " + book?.titleCn)
            val info = createFileInfo() ?: return
            val fileHasDownload = LocalDbHelper.isFileDownloaded(DbManager.getInstance().getReadableDatabase(), info)
            KJLoger.log(TAG, "fileHasDownload = " + fileHasDownload)
            // Both the database record and the file on disk must exist; a record without a file
            // goes down the download path.
            if (fileHasDownload && LocalDbHelper.isLocalFileExists(realType(), info.fileId)) {
                KJLoger.log(TAG, "\u6587\u4ef6\u5df2\u4e0b\u8f7d\uff0c\u76f4\u63a5\u8fdb\u884c\u9605\u8bfb")
                if (AppConstants.isVisitor && !tryRead) {
                    MyUtil.requireLogin(hostActivity)
                    return
                }
                // Trial files of non-masterplate types are reopened only while the stored URL
                // matches epubUrl, or when either URL is empty. A different URL means a new trial
                // file: the URL is saved if none was stored, otherwise the cache is cleared, and
                // then the file is downloaded again.
                if (tryRead && !isMasterplateType()) {
                    val localUrl = LocalDbHelper.getFileUrl(DbManager.getInstance().getReadableDatabase(), book?.id, realType())
                    KJLoger.log(TAG, "localUrl = " + localUrl)
                    KJLoger.log(TAG, "mBook.epubUrl = " + book?.epubUrl)
                    if (!localUrl.isNullOrEmpty()) {
                        if (!CollectionUtils.isNotEmpty(book?.epubUrl) || !CollectionUtils.isNotEmpty(localUrl)) {
                            handler.obtainMessage(openReaderWhat, info).sendToTarget()
                            return
                        }
                        if (book?.epubUrl.equals(localUrl, false)) {
                            handler.obtainMessage(openReaderWhat, info).sendToTarget()
                            return
                        }
                    }
                    KJLoger.log(TAG, "\u7f51\u7edc\u5730\u5740\u4e0e\u672c\u5730\u5730\u5740\u4e0d\u4e00\u81f4")
                    info.setUrl(book?.epubUrl)
                    if (localUrl.isNullOrEmpty()) {
                        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), book?.id, realType(),
                                book?.epubUrl)
                    } else {
                        MyUtil.clearCache(activity, book?.id, realType(), book?.epubUrl)
                    }
                    startDownload(info)
                } else {
                    // Bought files and masterplate files ask the server for the resource URL and
                    // open the local file on success, whatever URL comes back.
                    HttpUtil.getResourceUrl(book?.id, realType(), object : HttpCallback() {
                        override fun onSuccess(content: BaseBean) {
                            super.onSuccess(content)
                            handler.obtainMessage(openReaderWhat, info).sendToTarget()
                        }
                    })
                }
            } else {
                if (!MyUtil.isNetworkConnected(hostActivity)) {
                    MyUtil.showToastCenter(hostActivity, "\u7f51\u7edc\u65e0\u8fde\u63a5,\u8bf7\u5f00\u542f\u7f51\u7edc")
                    return
                }
                // A true result from MyUtil.requestPermissions with 423 ends here; reading starts
                // only on a later tap.
                if (MyUtil.requestPermissions(this, 423)) {
                    return
                }
                // Type 7 outside the download flow downloads from epubUrl. A full read needs a
                // non-visitor whose server login check returns true, while a trial starts
                // directly.
                if (bookType == 7 && !isDownload) {
                    info.setUrl(book?.epubUrl)
                    if (CollectionUtils.isEmpty(info.url)) {
                        MyUtil.showToastOnMain(hostActivity, "\u65e0\u6548\u7684\u8d44\u6e90\u5730\u5740")
                        return
                    }
                    if (!tryRead) {
                        if (AppConstants.isVisitor) {
                            MyUtil.requireLogin(hostActivity)
                            return
                        }
                        HttpUtil.checkLoginState(hostActivity, object : HttpCallback() {
                            override fun onSuccess(z: Boolean) {
                                super.onSuccess(z)
                                if (z) {
                                    startDownload(info)
                                }
                            }
                        })
                    } else {
                        startDownload(info)
                    }
                    return
                }
                val localUrl = LocalDbHelper.getFileUrl(DbManager.getInstance().getReadableDatabase(), book?.id, realType())
                // Other types reuse the stored URL or fetch one. A PurchasedInfo reply supplies
                // the URL and, when the FileInfo has no length yet, a size converted from MB by
                // MyUtil.mbToBytes.
                if (MyUtil.isEmptyValue(localUrl)) {
                    HttpUtil.getResourceUrl(book?.id, bookType, object : HttpCallback() {
                        override fun onSuccess(content: BaseBean) {
                            super.onSuccess(content)
                            if (content is PurchasedInfo) {
                                val url = content.url
                                KJLoger.log(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5230\u7684URL=" + url)
                                info.setUrl(url)
                                if (info.length == 0) {
                                    info.setLength(MyUtil.mbToBytes(content.size))
                                }
                                startDownload(info)
                            }
                        }
                    })
                } else {
                    info.setUrl(localUrl)
                    startDownload(info)
                }
            }
        }
    }

    /**
     * Builds a FileInfo for the current book, keyed by its id and bookType, with progress 0 and
     * blank text fields; returns null when no book is loaded. updateProgress and DownloadReceiver
     * rebuild it to match broadcasts, so the keys must stay the same as at download time.
     */
    fun createFileInfo(): FileInfo? {
        val book = this.book ?: return null
        if (bookName == null) {
            bookName = book.titleCn
        }
        val info = FileInfo(this.book?.titleCn, this.book?.id + "", this.book?.epubUrl, 0, 0, false)
        info.setType(bookType)
        info.setBookName(this.book?.titleCn)
        info.setBookId(this.book?.id)
        info.setImage(this.book?.imgUrl)
        info.setTextFileUrl("")
        info.setAuthor("")
        info.setReader("")
        info.setSource("")
        info.setWengao("")
        return info
    }

    /**
     * Going back through the page action reports result 404 to the caller.
     */
    override fun onGoPrePage() {
        super.onGoPrePage()
        setResult(404)
        finish()
    }

    /**
     * Binds the header views through findHeadView, passing true for views whose taps go to
     * widgetClick. When listView exists, it also fades the title bar on list scroll with the same
     * mapping as onScroll and loads more articles on pull-up.
     */
    private fun initHeadView(view: View?) {
        if (CollectionUtils.isEmpty(view)) {
            return
        }
        journalLikeImg = findHeadView(R.id.journal_likeId, true)
        audioImg = findHeadView(R.id.head_title_view_audioId, true)
        buyVipTv = findHeadView(R.id.buy_vip)
        vipTypeImg = findHeadView(R.id.mine_vip_type)
        activityTipsTv = findHeadView(R.id.activity_tips)
        coverImg = findHeadView(R.id.fist_adapter_bookLayId, true)
        paperBuyView = findHeadView(R.id.paper_buy, true)
        exchangeView = findHeadView(R.id.exchange)
        relatedGridView = findHeadView(R.id.act_book_detail_gridviewId)
        detailHead = findHeadView(R.id.book_detail_headId)
        bookParent = findHeadView(R.id.book_parentId)
        relativeParent = findHeadView(R.id.relative_parent_layId)
        fromJournalParent = findHeadView(R.id.from_jikan_parent_layId)
        relativeTv = findHeadView(R.id.relative_text)
        titleTv = findHeadView(R.id.act_book_detail_titleId)
        scrollView = findHeadView(R.id.myScrollViewId)
        tryReadTv = findHeadView(R.id.act_book_detail_try_readId, true)
        authorNameTv = findHeadView(R.id.book_detail_authorNameId, true)
        authorNameTv = findHeadView(R.id.book_detail_authorNameId, true)
        translateAuthorTv = findHeadView(R.id.book_detail_translate_authorNameId)
        priceTv = findHeadView(R.id.cart_moneyId)
        originalPriceTv = findHeadView(R.id.cart_money_rightId)
        contentTv = findHeadView(R.id.book_detail_contentJianjieId, true)
        authorIntroTv = findHeadView(R.id.book_detail_authJianjieId, true)
        pressTv = findHeadView(R.id.chakangengduoId4, true)
        mainAuthorTv = findHeadView(R.id.book_detail_mai_authorId, true)
        isbnTv = findHeadView(R.id.chakangengduoId5, true)
        bookNumTv = findHeadView(R.id.book_detail_bookNumId, true)
        journalTopBtnParent = findHeadView(R.id.journal_top_btn_parent, true)
        pressTimeTv = findHeadView(R.id.chakangengduoId6, true)
        publishTimeTv = findHeadView(R.id.book_detail_pulish_timeId)
        fileSizeTv = findHeadView(R.id.chakangengduoId7)
        likeTv2 = findHeadView(R.id.like_tv2Id)
        jiJieMoreImg = findHeadView(R.id.act_book_detail_jiJieMore_imgId)
        authorImg = findHeadView(R.id.authorImgId)
        secondHeadLayout = findHeadView(R.id.second_main_head_relayId)
        tagLayout = findHeadView(R.id.type_layId)
        mainAuthorLayout = findHeadView(R.id.main_author_layId)
        otherAuthorLayout = findHeadView(R.id.othor_author_layId)
        catalogLayout = findHeadView(R.id.act_bookdetail_catLogLay)
        audioBookLayout = findHeadView(R.id.act_bookdetail_audioBookLay)
        moreLayout = findHeadView(R.id.more_lineanLayId)
        authorMoreLayout = findHeadView(R.id.author_jianjieMoreLayId)
        lookCatalogLayout = findHeadView(R.id.look_cotlog_layId)
        blurLayout = findHeadView(R.id.book_detail_gaosimohuLayId)
        lostView = findHeadView(R.id.lostId)
        if (CollectionUtils.isNotNull(listView)) {
            listView?.setOnScrollListener(object : XListView.OnXScrollListener {
                override fun onXScrolling(view: View?) {}

                override fun onScrollYChanged(oldY: Int, scrollY: Int) {
                    KJLoger.log(TAG, "scrollY1=" + scrollY)
                    if (scrollY in 11..139) {
                        mainHead?.background?.alpha = scrollY * 1
                    } else if (scrollY <= 10) {
                        mainHead?.background?.alpha = 0
                    } else {
                        mainHead?.background?.alpha = 255
                    }
                }

                override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int,
                                      totalItemCount: Int) {}

                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            })
            listView?.setXListViewListener(object : XListView.XListViewListener {
                override fun onRefresh() {}

                // Pull-up loading needs a network connection; without one, both indicators stop
                // and a toast shows. It is skipped after the last page and while a page is in
                // flight; otherwise pageIndex advances by one.
                override fun onLoadMore() {
                    if (!MyUtil.isNetworkConnected(activity)) {
                        MyUtil.showToast(activity, R.string.no_intnet_tips)
                        listView?.stopRefresh()
                        listView?.stopLoadMore()
                        return
                    }
                    if (!isLastPage) {
                        if (isLoadingMore) {
                            return
                        }
                        pageIndex += 1
                        KJLoger.log(TAG, "\u5237\u65b0 \u7684 pageIndex==" + pageIndex)
                        loadArticles(false)
                    }
                }
            })
        }
    }

    /**
     * Types 8 and 10; showAuthors uses this to choose the three-line summary.
     */
    private fun isArticleOrJournal(): Boolean {
        return bookType == 8 || bookType == 10
    }

    private fun isArticleOrMasterplate(): Boolean {
        return bookType == 8 || bookType == 9
    }

    /**
     * Product name for tracking: the masterplateSource title of originBook for type 9, otherwise
     * the book title, and the parent's value when no book is loaded.
     */
    override fun getProductName(): String? {
        if (CollectionUtils.isEmpty(book)) {
            return super.getProductName()
        }
        if (isArticleOrMasterplate() && bookType == 9 && CollectionUtils.isNotNull(originBook)) {
            return originBook?.masterplateSource?.titleCn
        }
        return book!!.titleCn
    }

    override fun getResType(): Int {
        return bookType
    }

    fun onScrollTop() {}

    /**
     * The refresh button only recomputes the buy state from the loaded book; it sends no new
     * request.
     */
    override fun onRefreshButton() {
        updateBuyState(book)
    }

    /**
     * True only when orderInfo exists and reports everything bought.
     */
    private fun hasBuyAll(): Boolean {
        if (CollectionUtils.isEmpty(orderInfo)) {
            return false
        }
        return orderInfo!!.hasBuy()
    }

    private fun isSubItemType(): Boolean {
        return isArticleOrMasterplate() || isJournalOrSource()
    }

    /**
     * Hands the current type, article adapter and book to setBookContext.
     */
    override fun init() {
        setBookContext(bookType, articleAdapter, book)
    }

    /**
     * The header is inflated and added before the network check, so the list has it even offline.
     * hostActivity, the intent extras and the lists are also set up before that check, so a later
     * refresh loads the right item.
     */
    override fun initData() {
        super.initData()
        // A destroyed activity skips all setup.
        if (isHasDestroy()) {
            return
        }
        headView = layoutInflater.inflate(R.layout.origin_detail_head, null)
        initHeadView(headView)
        buyBtn?.layoutParams?.width = MyUtil.widthScaleToPx(activity, 220.0f)
        listView?.setPullRefreshEnable(false)
        listView?.setPullLoadEnable(false)
        listView?.setCanScroll(false)
        listView?.addHeaderView(headView)
        adapterStateBar(detailHead, R.color.transparent)
        adapterStateBar(mainHead, R.color.transparent)
        progressLayout?.visibility = View.VISIBLE
        progressDialog?.setOnRefreshListener {
            progressDialog?.showLoading()
            onGetDetail()
        }
        hostActivity = this
        if (audioImg?.visibility == View.VISIBLE) {
            audioImg?.visibility = View.GONE
        }
        if (authorIntroTv?.visibility == View.GONE) {
            authorIntroTv?.visibility = View.VISIBLE
        }
        if (contentTv?.visibility == View.GONE) {
            contentTv?.visibility = View.VISIBLE
        }
        scrollView?.setScrolListener(this)
        val intent = getIntent()
        if (intent != null) {
            bookId = intent.getStringExtra("bookId")
            bookType = intent.getIntExtra("type", 0)
            bookName = intent.getStringExtra("bookName")
            isDownload = intent.getBooleanExtra("isDownload", false)
            canRead = intent.getBooleanExtra("canRead", false)
            KJLoger.log(TAG, "bookId = " + bookId)
            KJLoger.log(TAG, "book_type = " + bookType)
            // This path never reads fromExchange, never builds the list adapters and does not
            // request the detail.
            if (isDownload) {
                book = intent.getSerializableExtra("book") as Book?
                startRead()
                return
            }
        }
        // A missing extra yields false.
        fromExchange = intent.getBooleanExtra("fromExchange", false)
        initListByType(bookType)
        KJLoger.log(TAG, "--initData--")
        // When offline, the progress view shows the network state, and its refresh listener
        // reloads later.
        if (!MyUtil.isNetworkConnected(this)) {
            progressDialog?.updateNetworkState(hostActivity)
            return
        }
        onGetDetail()
    }

    /**
     * Type 10 shows the catalog and journal buttons and hides collect and share; all other types
     * show collect, share and the cart. When offline, the header sizing, grid columns and title
     * bar styling below are skipped.
     */
    override fun initWidget() {
        if (isHasDestroy()) {
            return
        }
        super.initWidget()
        if (bookType == 10) {
            shareImg?.setImageResource(R.mipmap.ic_detail_lib)
            MyUtil.setVisibilityIfChanged(catalogImg, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(journalTopBtnParent, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(collectImg, View.GONE)
            MyUtil.setVisibilityIfChanged(shareImg, View.GONE)
        } else {
            shareImg?.setImageResource(R.mipmap.ic_detail_share)
            MyUtil.setVisibilityIfChanged(journalTopBtnParent, View.GONE)
            MyUtil.setVisibilityIfChanged(catalogImg, View.GONE)
            MyUtil.setVisibilityIfChanged(collectImg, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(shareImg, View.VISIBLE)
            collectImg?.setImageResource(R.mipmap.ic_detail_collect_white)
            collectImg?.scaleType = ImageView.ScaleType.FIT_XY
            MyUtil.setVisibilityIfChanged(likeTv2, View.GONE)
            showCart(true)
        }
        if (!MyUtil.isNetworkConnected(this)) {
            return
        }
        initHeadLayout()
        changeText("")
        if (relatedGridView != null) {
            relatedGridView?.numColumns = 4
            relatedGridView?.isFocusable = false
        }
        if (mainHead != null) {
            MyUtil.setViewBackgroundColor(context, mainHead, R.color.head_gredent)
            // The title bar starts fully transparent; onScroll raises the alpha as the page moves.
            mainHead?.background?.alpha = 0
            val titleParent = mainHead!!.findViewById<View>(R.id.head_title_parentLayId)
            MyUtil.setViewBackgroundColor(context, titleParent, R.color.transparent)
        }
    }

    private fun isArticle(): Boolean {
        return bookType == 8
    }

    /**
     * Collected only for a logged-in user. The house flag comes from show when present and from
     * the book otherwise, the same places that onCollectionAdded and onCollectionRemoved write.
     */
    private fun isCollected(): Boolean {
        if (AppConstants.loggedIn && !CollectionUtils.isEmpty(book)) {
            return if (book!!.show != null) {
                book!!.show.isHouse
            } else {
                book!!.isHouse
            }
        }
        return false
    }

    private fun isJournalOrSource(): Boolean {
        return bookType == 10 || bookType == 17
    }

    fun onScrollBottom() {}

    private fun isMasterplateSource(): Boolean {
        return bookType == 17
    }

    private fun isMasterplateType(): Boolean {
        return bookType == 9 || bookType == 17
    }

    /**
     * After the account is lost, refrush recomputes the buy state and both collect icons get state
     * 2 from CollectViewHelper.
     */
    override fun onAccountLose() {
        super.onAccountLose()
        refrush()
        CollectViewHelper.setCollectState(hostActivity, collectImg, 2)
        CollectViewHelper.setCollectState(hostActivity, journalLikeImg, 2)
    }

    /**
     * UMShareAPI receives every result first. Then, by request and result code: 101/101 renders
     * originBook again; 431/123 switches to reading; 400/401 refreshes and flags the caller;
     * 403/401 does nothing; 303 or 431 with 305, 306 or 308 recomputes the buy state; 317 with any
     * result refreshes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        KJLoger.log(TAG, "requestCode = " + requestCode + " resultCode =  " + resultCode)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == 101) {
            KJLoger.log(TAG, "\u66f4\u65b0\u6570\u636e")
            // Once hasShownDetail is set, showBook only refreshes the collect and buy state.
            showBook(originBook)
        } else if (requestCode == 431 && resultCode == 123) {
            KJLoger.log(TAG, "onActivityResult--\u8d2d\u4e70\u6210\u529f--")
            addCartBtn?.visibility = View.GONE
            if (bookType == 7 || bookType == 8) {
                if (parentView?.visibility == View.VISIBLE) {
                    parentView?.visibility = View.GONE
                    tryReadTv?.visibility = View.GONE
                }
            }
            startReadView?.visibility = View.VISIBLE
        } else if (requestCode == 400 && resultCode == 401) {
            refrush()
            needRefresh = true
        } else if (requestCode != 403 || resultCode != 401) {
            if (requestCode != 303 && requestCode != 431) {
                if (requestCode == 317) {
                    refrush()
                }
            } else {
                KJLoger.log(TAG, "myResultCode = " + requestCode)
                // Other result codes for requests 303 and 431 are ignored. Result 306 also removes
                // the item from the cart, and 305 clears the article selection.
                if (resultCode == 305 || resultCode == 306 || resultCode == 308) {
                    needRefresh = true
                    if (resultCode == 306) {
                        removeFromCart(book)
                    }
                    updateBuyState(book)
                    if (articleAdapter != null) {
                        if (resultCode == 305) {
                            articleAdapter?.clearSelectedBooks()
                            if (checkAll!!.isChecked) {
                                checkAll?.isChecked = false
                            }
                        } else {
                            articleAdapter?.notifyDataSetChanged()
                        }
                    }
                    // A 431 request that ends in 305 also swaps the buttons to the reading state,
                    // like 431/123.
                    if (requestCode == 431 && resultCode == 305) {
                        addCartBtn?.visibility = View.GONE
                        if (bookType == 7 || bookType == 8) {
                            if (parentView?.visibility == View.VISIBLE) {
                                parentView?.visibility = View.GONE
                                tryReadTv?.visibility = View.GONE
                            }
                        }
                        startReadView?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Result 401 with an intent takes priority over 402; with neither flag set, no result is set
     * here.
     */
    override fun onBackPressed() {
        if (needRefresh) {
            setResult(401, Intent(this, ActBookList::class.java))
        } else if (vipUpdated) {
            setResult(402)
        }
        finish()
        super.onBackPressed()
    }

    /**
     * The theme has to be set before super.onCreate inflates anything; on API 26 and above it is
     * NoTranslucent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        MyUtil.setStatusBarStyle(this, false)
        super.onCreate(savedInstanceState)
    }

    /**
     * Releases what the screen started: the download receiver if it was registered, the library
     * binding, the last detail request and the blur thread.
     */
    override fun onDestroy() {
        super.onDestroy()
        KJLoger.log(TAG, "ondestroy")
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver)
        }
        libraryCollection?.unbind()
        baseHttp?.c()
        baseHttp?.f()
        baseHttp = null
        val thread = blurThread
        if (thread != null) {
            if (!thread.isInterrupted) {
                blurThread?.interrupt()
                blurThread = null
            }
        }
        if (CollectionUtils.isNotNull(authorAdapter)) {
            authorAdapter = null
        }
    }

    /**
     * The back key (code 4) first closes an open BookSelectPop or SharePop and consumes the event;
     * otherwise it runs onBackPressed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == 4) {
            val pop = bookSelectPop
            if (pop != null && pop.isShowing) {
                bookSelectPop?.dismiss()
                return true
            }
            val shareDialog = sharePop
            if (shareDialog != null && shareDialog.isShowing) {
                sharePop?.dismiss()
                return true
            }
            onBackPressed()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * For request 111, when MyUtil.allZero rejects the grant results, a dialog shows the hint for
     * 423.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 111 && !MyUtil.allZero(grantResults)) {
            MyUtil.showPermissionDialog(this, MyUtil.getPermissionHint(423))
        }
    }

    override fun onResume() {
        super.onResume()
        articleAdapter?.notifyDataSetChanged()
        KJLoger.log(TAG, "onResume")
    }

    /**
     * When orderInfo reports everything bought, this hides the exchange button and the price row,
     * disables select-all, and greys out the buy button with a fixed label.
     */
    fun showBoughtAll() {
        if (hasBuyAll()) {
            MyUtil.setVisibilityIfChanged(exchangeView, View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.VISIBLE)
            checkAll?.isEnabled = false
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.all_money_lay), View.GONE)
            MyUtil.setTextSafe(buyBtn, "\u5df2\u5168\u90e8\u8d2d\u4e70")
            MyUtil.setViewBackgroundColor(activity, buyBtn, R.color.color_9a)
            buyBtn?.isEnabled = false
        }
    }

    /**
     * Recomputes the purchase buttons for book. Any state other than 5 shows the invalid dialog.
     * Types 10 and 17 only hide the VIP strip. Otherwise the local cart state feeds hasBuy: a
     * bought item shows the reading button, an unbought one the cart and buy labels. For types 7
     * and 8, an unbought book that can be tried shows the trial row; all others show the reading
     * button. A lost book shows the lost view, and the icons are redrawn last.
     */
    private fun updateBuyState(book: Book?) {
        if (CollectionUtils.isEmpty(book)) {
            return
        }
        KJLoger.log(TAG, "book?.state=" + book?.state + "id =")
        if (book?.state != 5) {
            showInvalidDialog(true, false, null)
        }
        if (isJournalOrSource()) {
            MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
            return
        }
        val database = DbManager.getInstance().getReadableDatabase()
        // The title comes from this.book while the id comes from the argument; callers pass the
        // current book.
        val titleCn = this.book!!.titleCn
        val state = LocalDbHelper.getCartStatus(database, AppConstants.currentUserId, titleCn, "" + book!!.id, bookType)
        if (book.show != null) {
            KJLoger.log(TAG, "\u4e66\u540d\uff1a" + book.titleCn + ": \u72b6\u6001 " + state + " isLose= " + book.isLose +
                    "  \u4ef7\u683c\uff1a " + book.price + "  " + book.show)
        }
        KJLoger.log(TAG, " status--11-- =  " + state)
        if (hasBuy(state)) {
            // A bought item ends any trial mode.
            tryRead = false
            KJLoger.log(TAG, " hasBuy--11-- =  true")
            showReadButton(state)
        } else {
            KJLoger.log(TAG, " hasBuy--11-- =  false")
            MyUtil.setTextSafe(addCartBtn, "\u52a0\u5165\u8d2d\u7269\u8f66")
            MyUtil.setTextSafe(buyBtn, "\u7acb\u5373\u8d2d\u4e70")
            showBookBuyText()
            MyUtil.setVisibilityIfChanged(addCartBtn, View.VISIBLE)
        }
        if (bookType == 7 || bookType == 8) {
            if (book.canTryRead() && !hasBuy(state)) {
                MyUtil.setVisibilityIfChanged(parentView, View.VISIBLE)
                MyUtil.setVisibilityIfChanged(tryReadTv, View.VISIBLE)
                MyUtil.setVisibilityIfChanged(checkAll, View.GONE)
            } else {
                MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.book_btn_parent), View.GONE)
                showReadButton(state)
            }
        }
        if (book.isLose) {
            MyUtil.setVisibilityIfChanged(lostView, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(discountTv, View.GONE)
            MyUtil.setVisibilityIfChanged(bottomMenu, View.GONE)
        }
        showIcons(book, state)
    }

    /**
     * Sends 312 or 313 so the icon redraw runs on the main thread, even when called from
     * callbacks.
     */
    private fun updateCollectState() {
        if (isCollected()) {
            handler.sendEmptyMessage(312)
        } else {
            handler.sendEmptyMessage(313)
        }
    }

    /**
     * Re-evaluates state without a new request. It updates the collect icon and drops selected
     * articles that are no longer available. For types other than 10 and 17 it then rebuilds the
     * buy buttons from the local cart. Unbought items show the read button only when they cannot
     * be tried.
     */
    override fun refrush() {
        val book = this.book ?: return
        updateCollectState()
        articleAdapter?.removeUnavailableSelected()
        articleAdapter?.notifyDataSetChanged()
        if (isJournalOrSource()) {
            return
        }
        val database = DbManager.getInstance().getReadableDatabase()
        val state = LocalDbHelper.getCartStatus(database, AppConstants.currentUserId, this.book?.titleCn, book.id + "", bookType)
        KJLoger.log(TAG, " status--11-- =  " + state)
        if (hasBuy(state)) {
            showReadButton(state)
        } else {
            if (this.book!!.canTryRead()) {
                MyUtil.setVisibilityIfChanged(startReadView, View.GONE)
            } else {
                MyUtil.setVisibilityIfChanged(startReadView, View.VISIBLE)
            }
            MyUtil.setVisibilityIfChanged(addCartBtn, View.VISIBLE)
            addCartBtn?.text = "\u52a0\u5165\u8d2d\u7269\u8f66"
            buyBtn?.text = "\u7acb\u5373\u8d2d\u4e70"
            showBookBuyText()
        }
    }

    /**
     * Mirrors onCollectionRemoved and sends 312; needRefresh is not set here.
     */
    override fun onCollectionAdded(id: String) {
        if (CollectionUtils.isNotNull(book?.show)) {
            book?.show?.setHouse(true)
        } else {
            book?.setHouse(true)
        }
        handler.sendEmptyMessage(312)
    }

    override fun onCancelled() {
    }

    override fun onCreateNewFolder() {
    }

    /**
     * Compares the number of items MyUtil.getRealList keeps for filter type 9 with all loaded
     * articles. When the two counts are equal, it shows the bought count against orderInfo.total
     * and returns true, which stops select-all in initListByType.
     */
    private fun checkBoughtAll(): Boolean {
        val list = MyUtil.getRealList(articleAdapter?.getBooks(), getFilterType())
        val boughtCount = list?.size
        val total = articleAdapter?.getBooks()?.size
        if (boughtCount == total) {
            val message = String.format("\u5df2\u8d2d\u4e70 %s/%s", list!!.size, orderInfo?.total)
            MyUtil.showToastOnMain(activity, message)
            return true
        }
        return false
    }

    override fun setRootView() {
        setContentView(R.layout.act_origin_detail)
    }

    /**
     * Shows a discount tag for a logged-in user when show.rebate is neither 1 nor 0. The text is
     * the rebate times ten with trailing zeros trimmed, followed by a fixed suffix; for example,
     * 0.5 gives 5.0 before MyUtil.trimTrailingZero. Lost books and books without show hide the
     * tag.
     */
    private fun showDiscount(view: TextView?, book: Book?) {
        if (book == null) {
            return
        }
        val show = book.show
        var visibility = View.GONE
        if (show != null && !book.isLose) {
            if (AppConstants.loggedIn && show.rebate != 1.0f && show.rebate != 0.0f) {
                visibility = View.VISIBLE
            }
            MyUtil.setVisibilityIfChanged(view, visibility)
            MyUtil.setTextSafe(view, MyUtil.trimTrailingZero("" + show.rebate * 10) + "\u6298")
        } else {
            MyUtil.setVisibilityIfChanged(view, View.GONE)
        }
    }

    /**
     * Opens the link held in tmModel. With neither package installed, it uses tmModel's url.
     * Otherwise it prefers an item scheme when bookId is set and a shop scheme when shopId is set,
     * choosing the tmallPackage scheme when that app is present. Example: only taobaoPackage
     * installed and bookId 123 gives taobaoItemScheme followed by 123, opened through
     * MyUtil.openTaobaoLink. An empty result opens nothing.
     */
    private fun openTmall() {
        if (CollectionUtils.isEmpty(tmModel)) {
            return
        }
        val hasTmall = MyUtil.isPackageInstalled(activity, tmallPackage)
        val hasTaobao = MyUtil.isPackageInstalled(activity, taobaoPackage)
        val url: String
        if (!hasTmall && !hasTaobao) {
            url = tmModel!!.url
        } else if (CollectionUtils.isNotEmpty(tmModel?.bookId)) {
            val scheme = if (hasTmall) tmallItemScheme else taobaoItemScheme
            url = scheme + tmModel?.bookId
        } else if (CollectionUtils.isNotEmpty(tmModel?.shopId)) {
            val scheme = if (hasTmall) tmallShopScheme else taobaoShopScheme
            url = scheme + tmModel?.shopId
        } else {
            url = ""
        }
        if (CollectionUtils.isNotEmpty(url)) {
            if (hasTaobao) {
                MyUtil.openTaobaoLink(activity, url, CollectionUtils.isNotEmpty(tmModel?.bookId))
            } else {
                MyUtil.openUrl(activity, url)
            }
        }
    }

    /**
     * A login change clears the article selection and reloads the detail and the cart.
     */
    override fun updateLoginInfo() {
        super.updateLoginInfo()
        KJLoger.log(TAG, "--updateLoginInfo--")
        articleAdapter?.clearSelection()
        showDialog()
        onGetDetail()
        showCart(true)
    }

    /**
     * Reloads the detail after a VIP change and sets vipUpdated for the back result.
     */
    override fun updateVip() {
        super.updateVip()
        KJLoger.log(TAG, "--updateVip--")
        onGetDetail()
        vipUpdated = true
    }

    /**
     * Configures the screen by type before the detail arrives. Types other than 8, 9, 10 and 17
     * get the author list and the book buttons and return without an article adapter. Types 8 and
     * 9 show the related and source sections; 10 and 17 show the journal buttons and select-all.
     * The article adapter shows selection boxes only for type 10 and hides prices for type 8.
     */
    private fun initListByType(type: Int) {
        if (type != 8 && type != 9 && type != 10 && type != 17) {
            val adapter = AuthorListAdapter(hostActivity, false, false)
            authorAdapter = adapter
            authorListView?.adapter = adapter
            checkAll?.visibility = View.GONE
            parentView?.visibility = View.GONE
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.book_btn_parent), View.VISIBLE)
            return
        }
        if (type == 8 || type == 9) {
            MyUtil.setTextSafe(relativeTv, if (isArticle()) "\u76f8\u5173\u8bba\u6587" else "\u76f8\u5173\u8303\u672c")
            relativeParent?.visibility = View.VISIBLE
            fromJournalParent?.visibility = View.VISIBLE
            coverImg?.visibility = View.GONE
            findViewById<TextView>(R.id.main_adapter_countId)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.relative_articleId)?.visibility = View.VISIBLE
            checkAll?.visibility = View.GONE
            parentView?.visibility = View.GONE
            if (listView != null) {
                val left = DensityUtils.dip2px(hostActivity!!, 15.0f)
                listView?.setPadding(left, 0, DensityUtils.dip2px(hostActivity!!, 15.0f), 0)
            }
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.book_btn_parent), View.VISIBLE)
        } else {
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.book_btn_parent), View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.VISIBLE)
            findViewById<LinearLayout>(R.id.relative_articleId)?.visibility = View.GONE
            relativeParent?.visibility = View.GONE
            fromJournalParent?.visibility = View.GONE
            if (tagLayout?.visibility == View.VISIBLE) {
                tagLayout?.visibility = View.GONE
            }
            if (parentView?.visibility == View.GONE) {
                parentView?.visibility = View.VISIBLE
            }
            if (tryReadTv?.visibility == View.GONE) {
                tryReadTv?.visibility = View.VISIBLE
            }
            if (authorNameTv?.visibility == View.VISIBLE) {
                authorNameTv?.visibility = View.GONE
            }
            // 16 is Gravity.CENTER_VERTICAL.
            tryReadTv?.gravity = 16
            tryReadTv?.text = "\u5168\u9009"
            if (bookType == 17) {
                MyUtil.setTextSafe(checkAllText, "\u672c\u9875\u5168\u9009")
            }
            // Changes made in code, such as clearing the box after a page loads, are ignored
            // because only pressed buttons pass. Checking is refused when there are no articles or
            // everything is bought, and it stops when checkBoughtAll reports all bought.
            // Unchecking always clears the selection and recalculates the price.
            checkAll?.setOnCheckedChangeListener { button, isChecked ->
                if (!button.isPressed) {
                    return@setOnCheckedChangeListener
                }
                if (isChecked) {
                    if (MyUtil.isEmptyValue(articleAdapter?.getBooks())) {
                        checkAll?.isChecked = false
                        return@setOnCheckedChangeListener
                    }
                    if (hasBuyAll()) {
                        checkAll?.isChecked = false
                        MyUtil.showToastOnMain(hostActivity, "\u65e0\u53ef\u8d2d\u4e70\u5546\u54c1")
                        return@setOnCheckedChangeListener
                    }
                    if (checkBoughtAll()) {
                        return@setOnCheckedChangeListener
                    }
                }
                articleAdapter?.setSelectAll(isChecked)
                calculateTotalPrice()
            }
        }
        if (jikanSeriesLayout?.visibility == View.VISIBLE) {
            jikanSeriesLayout?.visibility = View.GONE
        }
        listView?.isFocusable = false
        listView?.setHeaderDividersEnabled(false)
        listView?.setFooterDividersEnabled(false)
        val showCheckBox = !isArticleOrMasterplate()
        val showSelect = if (bookType == 17) false else showCheckBox
        val adapter = BookListAdapter(bookList, this, handler, realType(), true, true, showSelect, true,
                if (isArticleOrMasterplate()) 3 else 0)
        articleAdapter = adapter
        adapter.setSelectable(true)
        articleAdapter?.setShowPrice(type != 8)
        articleAdapter?.setItemClickListener { parent, view, position, id ->
            val list = articleAdapter?.getBooks()
            if (MyUtil.isEmptyValue(list)) {
                return@setItemClickListener
            }
            if (position > list!!.size - 1) {
                return@setItemClickListener
            }
            KJLoger.log(TAG, "position=" + position)
            // Positions past the end are ignored and negative ones map to the first row. The
            // detail opens with realType, so journal rows open as type 8.
            val item = list[if (position < 0) 0 else position]
            if (CollectionUtils.isEmpty(item)) {
                return@setItemClickListener
            }
            val intent = Intent(hostActivity, ActBookDetail::class.java)
            intent.putExtra("bookId", item?.id)
            intent.putExtra("type", realType())
            intent.putExtra("bookName", item?.titleCn)
            intent.putExtra("preUrl", pageName)
            intent.putExtra("preLevel", getResType())
            intent.putExtra("preProductName", getProductName())
            startActivity(intent)
        }
        listView?.adapter = articleAdapter
    }

    /**
     * Handles taps from views bound with click = true or registered by findHeadView.
     */
    override fun widgetClick(view: View?) {
        super.widgetClick(view)
        when (view?.id) {
            R.id.paper_buy -> {
                // tmModel is fetched once from TM_LINK with the type and id in the path, and later
                // taps reuse it. If Gson cannot parse the body, the three fields are read from it
                // as a JSON object instead.
                if (CollectionUtils.isEmpty(tmModel)) {
                    JsonHttpRequest<String>().setRequestMethod(0)
                            .init(ApiUrls.TM_LINK + "/" + bookType + "/" + book?.id, false)
                            .build()
                            .request(object : TypedHttpCallback<String>() {
                                override fun onData(result: String?) {
                                    super.onData(result)
                                    if (result == null) {
                                        return
                                    }
                                    try {
                                        tmModel = Gson().fromJson(result, TMModel::class.java)
                                        openTmall()
                                    } catch (e: Exception) {
                                        KJLoger.log(TAG, "\u89e3\u6790\u5f02\u5e38\uff1a" + e.message)
                                        val json = JSONObject(result)
                                        tmModel = TMModel()
                                        tmModel?.setBookId(json.getString("bookId"))
                                        tmModel?.setShopId(json.getString("shopId"))
                                        tmModel?.setUrl(json.getString("url"))
                                        openTmall()
                                    }
                                    KJLoger.log(TAG, " onResult\uff1aTMModel:" + result)
                                }

                                override fun onFinish() {
                                    super.onFinish()
                                    dismissDialog()
                                }

                                override fun onPreStart() {
                                    super.onPreStart()
                                    showDialog()
                                }
                            })
                } else {
                    openTmall()
                }
            }
            R.id.buy_vip_bottom -> {
                val model = book?.show
                // Only activity types 3 and 5 react, and both ranks start ActVip with 1.
                if (model?.activity == 5 || model?.activity == 3) {
                    if (model?.userRank == 2) {
                        ActVip.start(1, hostActivity)
                    } else if (model?.userRank == 3) {
                        ActVip.start(1, hostActivity)
                    }
                }
            }
            // Opens the parent of an article or masterplate as a new detail screen: the journal as
            // type 10, or the masterplate source as type 17.
            R.id.from_jikan_parent_layId -> {
                if (isArticleOrMasterplate()) {
                    if (book == null) {
                        return
                    }
                    val intent = Intent(hostActivity, ActOriginDetail::class.java)
                    if (isArticle()) {
                        intent.putExtra("bookId", book?.journal?.id)
                    } else {
                        intent.putExtra("bookId", originBook?.masterplateSource?.id)
                    }
                    intent.putExtra("bookName", book?.titleCn)
                    intent.putExtra("type", if (!isArticle()) 17 else 10)
                    intent.putExtra("preUrl", pageName)
                    intent.putExtra("preLevel", getResType())
                    intent.putExtra("preProductName", getProductName())
                    startActivity(intent)
                }
            }
            R.id.second_main_head_relayId, 2131297030 -> onBackPressed()
            R.id.head_title_view_likeId, R.id.journal_likeId -> {
                if (book == null) {
                    return
                }
                collect()
            }
            R.id.like_tv2Id -> collect()
            R.id.head_title_view_catologImgId -> {
                if (book == null) {
                    return
                }
                if (bookType == 10) {
                    if (bookSelectPop == null) {
                        val titleCn = book!!.titleCn
                        val id = book!!.id
                        bookSelectPop = BookSelectPop(hostActivity, 10, titleCn, id)
                    }
                    bookSelectPop?.show(topLine)
                }
            }
            R.id.head_title_view_shareImgId, R.id.journal_shareImgId -> {
                if (book == null) {
                    return
                }
                // For type 10 the top share image opens the library URL instead of sharing.
                if (view.id == R.id.head_title_view_shareImgId && bookType == 10) {
                    if (MyUtil.isValidUrl(book!!.libUrl)) {
                        MyUtil.openUrl(activity, book!!.libUrl)
                    }
                } else {
                    share()
                }
            }
            R.id.book_detail_add_cart_btnId -> {
                if (book == null) {
                    return
                }
                // Type 10 adds the selected articles to the cart as type 8. Other types add the
                // single book and, on success, relabel the button and set needRefresh.
                if (bookType == 10) {
                    if (articleAdapter == null) {
                        return
                    }
                    val list = articleAdapter?.getSelectedBooksWithType()
                    if (list == null || list.size == 0) {
                        MyUtil.showToastOnMain(hostActivity, "\u8bf7\u9009\u53d6\u9700\u8981\u8d2d\u4e70\u7684\u8bba\u6587")
                        return
                    }
                    CartUtil.getInstance().showCart(hostActivity, CartUtil.buildBookModels(list), 8, 0, false, true,
                            object : CartUtil.CartListener {
                                override fun onError(code: Int, message: String) {}

                                override fun onResult(success: Boolean, position: Int) {
                                    KJLoger.log(TAG, " success = " + success + " position = " + position)
                                    if (success) {
                                        articleAdapter?.notifyDataSetChanged()
                                    }
                                }
                            })
                } else {
                    CartUtil.getInstance().showCart(hostActivity, CartUtil.buildBookModel(book, bookType), bookType,
                            0, true, true, object : CartUtil.CartListener {
                                override fun onError(code: Int, message: String) {}

                                override fun onResult(success: Boolean, position: Int) {
                                    KJLoger.log(TAG, " success = " + success + " position = " + position)
                                    if (success) {
                                        articleAdapter?.notifyDataSetChanged()
                                        needRefresh = true
                                        addCartBtn?.text = "\u5df2\u5728\u8d2d\u7269\u8f66"
                                    }
                                }
                            })
                }
            }
            R.id.book_detail_buy_btnId, R.id.book_detail_book_buy_btnId -> {
                if (book == null) {
                    return
                }
                if (checkLogin()) {
                    // Buying waits for the server login check. Types 10 and 17 need a selection;
                    // other types stop with a toast when the local cart already shows state 2.
                    HttpUtil.checkLoginState(hostActivity, object : HttpCallback() {
                        override fun onSuccess(z: Boolean) {
                            super.onSuccess(z)
                            if (z) {
                                if (isJournalOrSource()) {
                                    if (articleAdapter == null) {
                                        return
                                    }
                                    if (MyUtil.isEmptyValue(articleAdapter?.getSelectedBooksWithType())) {
                                        MyUtil.showToastOnMain(hostActivity,
                                                "\u8bf7\u9009\u53d6\u9700\u8981\u8d2d\u4e70\u7684" +
                                                        (if (bookType == 10) "\u8bba\u6587" else "\u8303\u672c"))
                                        return
                                    }
                                    requestBalance()
                                } else {
                                    val database = DbManager.getInstance().getReadableDatabase()
                                    if (LocalDbHelper.getCartStatus(database, AppConstants.currentUserId, book?.titleCn,
                                                    book?.id + "", bookType) == 2) {
                                        MyUtil.showToastOnMain(hostActivity, "\u8be5\u5546\u54c1\u5df2\u8d2d\u4e70")
                                    } else {
                                        requestBalance()
                                    }
                                }
                            }
                        }
                    })
                }
            }
            R.id.book_detail_start_large_read_btnId -> return
            R.id.book_detail_start_read_btnId, 2131297522, R.id.act_book_detail_try_readId -> {
                if (book == null) {
                    return
                }
                // The trial button sets tryRead and tracks a trial event; trials skip the login
                // check that full reading requires.
                if (view.id == R.id.act_book_detail_try_readId) {
                    tryRead = true
                    SaEventTracker.trackReadingDemo(intent.getBooleanExtra("isBannerProduct", false),
                            intent.getBooleanExtra("isHPProduct", false), book, 7)
                }
                if (tryRead) {
                    startRead()
                } else if (checkLogin()) {
                    startRead()
                }
            }
            R.id.act_bookdetail_catLogLay -> {
                if (book == null) {
                    return
                }
                val intent = Intent(this, ActCatlog::class.java)
                intent.putExtra("catlog", book?.catalog)
                intent.putExtra("title", book?.titleCn)
                startActivity(intent)
            }
            R.id.act_bookdetail_audioBookLay -> {
                if (book == null) {
                    return
                }
                val intent = Intent(this, ActAudioBook::class.java)
                intent.putExtra("book", book)
                startActivity(intent)
            }
            R.id.book_detail_contentJianjieId, R.id.more_lineanLayId, R.id.act_book_detail_jiJieMore_imgId -> {
                if (book == null) {
                    return
                }
                val intent = Intent(hostActivity, ActBookMoreContet::class.java)
                intent.putExtra("content", contentTv?.text?.toString())
                intent.putExtra("title", "\u5185\u5bb9\u7b80\u4ecb")
                intent.putExtra("type", 1)
                startActivity(intent)
            }
            R.id.authorImgId, R.id.author_jianjieMoreLayId, R.id.look_cotlog_layId -> {
                if (book == null) {
                    return
                }
                // Only more than two authors open the full list, because the header shows at most
                // two.
                if (authors.size > 2) {
                    val intent = Intent(hostActivity, ActBookMoreContet::class.java)
                    intent.putExtra("content", authorIntroTv?.text?.toString())
                    intent.putExtra("title", "\u4f5c\u8005\u5217\u8868")
                    val material = Material()
                    material.setAuthorList(authors)
                    intent.putExtra("data", material)
                    intent.putExtra("type", 2)
                    startActivity(intent)
                }
            }
            R.id.book_detail_authorNameId -> {
                if (book == null) {
                    return
                }
                val intent = Intent(hostActivity, ActAuthorDetail::class.java)
                intent.putExtra("faceImg", faceImg)
                if (book?.principalAuthorList != null) {
                    if (book!!.principalAuthorList.size > 0) {
                        intent.putExtra("authorId", book?.principalAuthorList?.get(0)?.id)
                    }
                }
                startActivity(intent)
            }
            R.id.from_jikan_parent_layId -> startActivity(Intent(hostActivity, ActBookDetailList::class.java))
        }
    }

    /**
     * Hides the VIP strip, then draws the state badge: on articleVipImg for articles and on
     * loseImg for the other non-journal types, hiding the unused view. Types 10 and 17 get no
     * badge.
     */
    private fun showIcons(book: Book?, state: Int) {
        MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
        if (isJournalOrSource()) {
            return
        }
        if (bookType == 8) {
            showStateIcon(book, articleVipImg, state)
            MyUtil.setVisibilityIfChanged(loseImg, View.GONE)
        } else {
            showStateIcon(book, loseImg, state)
            MyUtil.setVisibilityIfChanged(articleVipImg, View.GONE)
        }
    }

    @RequiresApi(16)
    private fun showAuthors(book: Book) {
        authors.clear()
        val brief = book.brief
        val principalAuthorList = book.principalAuthorList
        val otherAuthorList = book.otherAuthorList
        if (CollectionUtils.isNotEmptyList(principalAuthorList)) {
            authors.addAll(principalAuthorList)
        }
        if (CollectionUtils.isNotEmptyList(otherAuthorList)) {
            authors.addAll(otherAuthorList)
        }
        var title: String? = null
        if (!authors.isEmpty()) {
            authorListView?.isFocusable = false
            val author = authors[0]
            val nameCn: CharSequence? = author?.nameCn
            if (nameCn.isNullOrEmpty()) {
                MyUtil.setVisibilityIfChanged(findViewById<View>(2131296497), View.GONE)
                MyUtil.setVisibilityIfChanged(lookCatalogLayout, View.GONE)
                MyUtil.setVisibilityIfChanged(authorListView, View.GONE)
            } else {
                var list: MutableList<Author> = ArrayList()
                if (authors.size > 2) {
                    val size = authors.size
                    for (i in 0 until size) {
                        if (i >= 2) {
                            break
                        }
                        list.add(authors[i])
                    }
                } else {
                    // With two or fewer authors, the adapter receives authors itself rather than a
                    // copy.
                    list = authors
                }
                authorAdapter?.setAuthors(list)
            }
        } else {
            MyUtil.setVisibilityIfChanged(authorListView, View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(2131296497), View.GONE)
            MyUtil.setVisibilityIfChanged(lookCatalogLayout, View.GONE)
        }
        if (authors.size > 2) {
            authorMoreLayout?.visibility = View.VISIBLE
        } else {
            authorMoreLayout?.visibility = View.GONE
        }
        authorNameTv?.visibility = View.GONE
        if (bookType == 8) {
            val authorList = book.authorList
            val layout = mainAuthorLayout!!
            MyUtil.fillAuthorTags(layout, hostActivity, authorList, layout.width, "\u8457", true)
            val translatorList = book.translatorList
            if (translatorList != null && translatorList.size > 0) {
                val otherLayout = otherAuthorLayout!!
                MyUtil.fillAuthorTags(otherLayout, hostActivity, translatorList, otherLayout.width, "\u8bd1", true)
            }
        } else {
            val layout = mainAuthorLayout!!
            MyUtil.fillAuthorTags(layout, hostActivity, principalAuthorList, layout.width, book.style, true)
            val otherLayout = otherAuthorLayout!!
            MyUtil.fillAuthorTags(otherLayout, hostActivity, otherAuthorList, otherLayout.width, book.otherStyle,
                    true)
        }
        if (book.titleCn != null) {
            title = book.titleCn
        }
        contentTv?.maxLines = if (!isArticleOrJournal() && !isMasterplateType()) 6 else 3
        val content = contentTv!!
        MyUtil.setTruncatedText(content, content.maxLines, brief)
        authorIntroTv?.visibility = View.GONE
        titleTv?.text = MyUtil.formatParentheses(title)
    }

    /**
     * Hides the bottom VIP button for bought items. For other items with a show model, it stays
     * visible only for activity 3 or 5 when userLevel is below userRank. Type 8 returns before
     * making any change.
     */
    private fun showVipBottom(state: Int) {
        if (hasBuy(state)) {
            MyUtil.setVisibilityIfChanged(buyVipBottomBtn, View.GONE)
            return
        }
        val show = book?.show
        if (show != null) {
            val userRank = show.userRank
            val userLevel = show.userLevel
            val activityType = show.activity
            if (bookType == 8) {
                return
            }
            if (activityType != 3 && activityType != 5) {
                MyUtil.setVisibilityIfChanged(buyVipBottomBtn, View.GONE)
            } else if (userLevel >= userRank) {
                MyUtil.setVisibilityIfChanged(buyVipBottomBtn, View.GONE)
            }
        }
    }

    /**
     * Listens for the DownloadService broadcasts registered in startDownload. Errors count only
     * for the current book's id and type, and progress is checked the same way inside
     * updateProgress. Finish takes the FileInfo from the intent and hands it to updateProgress.
     */
    inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            when (action) {
                "ACTION_REQUST_ERROR" -> {
                    val id = "" + intent.getStringExtra("id")
                    val type = intent.getIntExtra("type", -1)
                    val info = createFileInfo() ?: return
                    if (!MyUtil.isEmptyValue(id) && type != -1 && id == info.fileId && type == info.type) {
                        // A code extra of 404 hides the overlay after one second instead of
                        // switching to the request-error page.
                        if (intent.getIntExtra("code", 0) == 404) {
                            handler.postDelayed({ progressLayout?.visibility = View.GONE }, 1000L)
                        } else {
                            progressDialog?.showRequestError()
                        }
                    }
                }
                "ACTION_UPDATE" -> {
                    val finished = intent.getIntExtra("finished", 0)
                    val id = "" + intent.getStringExtra("id")
                    val length = intent.getIntExtra("fileLength", 0)
                    val type = intent.getIntExtra("type", -1)
                    if (!MyUtil.isEmptyValue(id) && type != -1) {
                        updateProgress(id, finished, length, type, false)
                    }
                }
                "ACTION_FINISH" -> {
                    val extra = intent.getSerializableExtra("fileInfo")
                    if (CollectionUtils.isEmpty(extra)) {
                        return
                    }
                    val info = extra as FileInfo
                    if (!MyUtil.isEmptyValue(info.fileId) && info.type != -1) {
                        updateProgress(info.fileId, 0, info.length, info.type, true)
                    }
                }
            }
        }
    }
}
