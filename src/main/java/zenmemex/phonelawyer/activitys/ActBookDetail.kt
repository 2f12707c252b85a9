/*
 * Shows the detail page for one purchasable item, whose kind comes from the integer "type" extra
 * (7, 8, 9, 10 and 17 are handled), and drives buying, cart, favorites, sharing, downloading and
 * reading for it. initData reads the intent into bookId2 and bookType2, and initTypeLayout shapes
 * the layout for that type. onGetDetail then starts a thread that runs requestDetailByType; its
 * callback parses the JSON into a Book and hands it to handler as message 9. bindBook passes the
 * book to updateBookViews, which sets parentBook and book2, the object nearly every other method
 * reads; refreshBookState then combines book2.hasBuy() with the locally stored cart status through
 * handlePurchase to pick buttons, badges and the download icon. Reading and downloading go through
 * buildFileInfo, which caches one FileInfo, and downloadBook, which registers ActiveUpdateReceiver
 * before starting DownloadService so broadcasts reach onDownloadProgress or
 * onDownloadStateChanged.
 */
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import callback.HttpCallback
import listener.ScrollListener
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
import app.common.ApiUrls
import app.ui.dialog.CollectionDialog
import android.annotation.SuppressLint
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Message
import android.widget.AdapterView
import android.widget.CompoundButton
import app.data.DbManager
import app.dialog.GiftCardResultDialog
import app.util2.CollectionUtils
import app.util2.DecimalMath
import adapters.BookListAdapter
import app.util2.ImageLoader
import zenmemex.phonelawyer.allbean.CartModel
import zenmemex.phonelawyer.allbean.RelatedBooks
import zenmemex.phonelawyer.download.DownloadService
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import com.google.gson.Gson
import zenmemex.phonelawyer.allbean.ShareModel
import org.json.JSONException
import org.json.JSONObject
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.utils.DensityUtils
import app.common.UserInfoPrefs
import app.ui.dialog.LoseImageSpan
import zenmemex.phonelawyer.allbean.PurchasedInfo
import zenmemex.phonelawyer.customviews.SharePop
import app.util2.CartUtil
import adapters.RelatedBooksAdapter
import android.graphics.Color
import zenmemex.phonelawyer.sa.SaEventTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.umeng.socialize.UMShareAPI
import adapters.AuthorListAdapter
import widget.CollectViewHelper
import android.view.Gravity
import androidx.annotation.RequiresApi
import app.util2.JsonHttpRequest
import app.util2.TypedHttpCallback
import zenmemex.phonelawyer.allbean.Material
import zenmemex.phonelawyer.allbean.ShowModel
import zenmemex.phonelawyer.audio.ActAudioBook
import zenmemex.phonelawyer.allbean.JournalEntity

/**
 * Builds on ActBaseBuy for the purchase flow (reinitAndCheck, checkLogin, needRefresh and the
 * share popup come from there) and receives scroll offsets and favorite add or remove callbacks.
 * Many view IDs are bound to two or three fields, for example R.id.tm_title to tmTitleText,
 * titleText and book_detail_title, so writes through any of those fields reach the same view.
 */
class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {

    @BindView(id = R.id.chakangengduoId5)
    private var seeMoreText5: TextView? = null

    @BindView(id = R.id.book_detail_bookNumId)
    private var bookNumText: TextView? = null

    /**
     * Read from the "fromExchange" extra in initData and null before that. While it is true,
     * bindBook records the loaded item, or the bought articles of a type 10 item, as purchased in
     * the local database each time it runs.
     */
    var fromExchange: Boolean? = null

    /**
     * buildShareModel copies this bitmap into ShareModel.shareBitmap, so a share built while it is
     * still null carries no bitmap.
     */
    var coverBitmap: Bitmap? = null

    @BindView(id = R.id.journal_top_btn_parent)
    private var journalTopBtnParent: View? = null

    @BindView(id = R.id.chakangengduoId6)
    private var seeMoreText6: TextView? = null

    private var isLiked: Boolean = false

    @BindView(id = R.id.book_detail_pulish_timeId)
    private var pressTimeView: TextView? = null

    private var downloadReceiver: ActiveUpdateReceiver? = null

    /**
     * adjustLayout dereferences this with !!, so adjustLayout may only run after the views have
     * been bound.
     */
    @JvmField @BindView(click = true, id = R.id.goBack) var backButton: ImageView? = null

    @BindView(id = R.id.chakangengduoId7)
    private var seeMoreText7: TextView? = null

    /**
     * Comes from the "bookName" extra; updateBookViews and buildFileInfo fill it from titleCn only
     * while it is still null, so an extra supplied by the caller wins over the server title.
     */
    @JvmField
    var bookName: String? = null

    @BindView(click = true, id = R.id.head_title_view_likeId)
    private var likeButton: ImageView? = null

    @BindView(click = true, id = R.id.like_tv2Id)
    private var likeText: TextView? = null

    /**
     * Created on the first toggleFavorite call and then reused, so it keeps the type and share
     * model it was built with for the rest of the page's life.
     */
    var favoriteManager: CollectionDialog? = null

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
    @JvmField
    var coverImage: RoundImageView? = null

    @BindView(id = R.id.buy_vip)
    @JvmField
    var buyVipView: TextView? = null

    @BindView(id = R.id.type_layId)
    @JvmField
    var typeLayout: LinearLayout? = null

    //标题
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

    //作者
    @BindView(id = R.id.main_adapter_main_authorId)
    private var authorView: TextView? = null

    @BindView(id = R.id.activity_tips)
    @JvmField
    var activityTips: TextView? = null

    @BindView(id = R.id.othor_author_layId)
    private var otherAuthorLayout: LinearLayout? = null

    @BindView(id = R.id.total_priceId)
    @JvmField
    var totalPriceText: TextView? = null

    @BindView(id = R.id.activity_tips_parent)
    private var activityTipsParent: View? = null

    @BindView(click = true, id = R.id.act_bookdetail_catLogLay)
    private var catalogLayout: LinearLayout? = null

    /**
     * Created on the first catalog tap of a type 10 item with that item's title and id, then
     * reused; onKeyDown closes it on back before anything else.
     */
    private var bookSelectPop: BookSelectPop? = null

    @BindView(click = true, id = R.id.fist_adapter_bookLayId)
    @JvmField
    var bookCoverView: ImageView? = null

    @BindView(click = true, id = R.id.act_bookdetail_audioBookLay)
    private var audioBookLayout: LinearLayout? = null

    /**
     * Replaced by a new BaseHttp on every requestBookDetail call, so only the latest request is
     * reachable here; onDestroy calls c() and f() on it and then clears the field.
     */
    var http: BaseHttp? = null

    @BindView(click = true, id = R.id.paper_buy)
    private var paperBuyView: View? = null

    @BindView(click = true, id = R.id.more_lineanLayId)
    private var moreLineLayout: LinearLayout? = null

    var coverThread: Thread? = null

    @BindView(id = R.id.exchange)
    private var exchangeView: View? = null

    @BindView(click = true, id = R.id.author_jianjieMoreLayId)
    private var authorIntroMoreLayout: LinearLayout? = null

    @BindView(id = R.id.act_book_detail_gridviewId)
    private var bookGridView: MyGridView? = null

    @BindView(click = true, id = R.id.look_cotlog_layId)
    private var lookCatalogLayout: LinearLayout? = null

    @BindView(id = R.id.main_head)
    private var mainHeadView: View? = null

    @BindView(click = true, id = R.id.tipTextView)
    private var tipTextView: TextView? = null

    @BindView(id = R.id.book_detail_headId)
    private var bookDetailHeadView: View? = null

    //底部布局
    @BindView(click = true, id = R.id.act_book_detail_checkId)
    @JvmField
    var checkBox: CheckBox? = null

    /**
     * Set by updateBookViews from book2.imgUrl and sent as the "faceImg" extra when the author
     * name is tapped.
     */
    @JvmField
    var coverUrl: String? = null

    @BindView(id = R.id.book_parentId)
    private var bookParent: View? = null

    @BindView(click = true, id = R.id.check_all_text)
    private var checkAllText: TextView? = null

    private var isCollected: Boolean = false

    /* 相关专题 */
    @BindView(id = R.id.relative_parent_layId)
    @JvmField
    var relativeParent: View? = null

    /*加入购物车按钮*/
    @BindView(click = true, id = R.id.book_detail_add_cart_btnId)
    private var addCartButton: Button? = null

    private var titleTwoLines: Boolean = false

    @BindView(click = true, id = R.id.from_jikan_parent_layId)
    @JvmField
    var fromJikanParent: View? = null

    /*立即购买*/
    @BindView(click = true, id = R.id.book_detail_buy_btnId)
    private var buyButton: Button? = null

    var isVip: Boolean = false

    @BindView(id = R.id.relative_text)
    @JvmField
    var relativeTextView: TextView? = null

    @BindView(click = true, id = R.id.book_detail_book_buy_btnId)
    private var bookBuyButton: TextView? = null

    private var customDialog: MyAlertDialog? = null

    @BindView(id = R.id.tm_title)
    var titleText: TextView? = null

    /*开始阅读按钮*/
    @BindView(click = true, id = R.id.book_detail_start_read_btnId)
    private var startReadButton: View? = null

    /**
     * From the "canRead" extra; openBook treats it like a purchase and continues to download or
     * read without a server-side purchase.
     */
    @JvmField
    var canRead: Boolean = false

    /**
     * Bound to the same ID as tipTextView; downloadBook and onDownloadProgress write the download
     * percentage into it.
     */
    @BindView(click = true, id = R.id.tipTextView) var downloadStatusText: TextView? = null

    @BindView(id = R.id.myScrollViewId)
    private var scrollView: MyScrollView? = null

    // 免费试读
    @BindView(click = true, id = R.id.act_book_detail_try_readId)
    @JvmField
    var tryReadView: TextView? = null

    @BindView(click = true, id = R.id.btn_start_read)
    private var startReadView: View? = null

    private var isFree: Boolean = false

    //buy vip 按钮
    @BindView(click = true, id = R.id.buy_vip_bottom)
    private var buyVipBottomButton: Button? = null

    @BindView(id = R.id.shadowId)
    private var shadowView: View? = null

    /**
     * Sum of the selected articles' prices, recomputed from 0.0 by updateTotalPrice on every
     * selection change.
     */
    @JvmField var totalPrice: Double = 0.0

    @BindView(id = R.id.check_parentId)
    private var checkParent: View? = null

    private var libraryCollection: BookCollectionShadow? = null

    @BindView(id = R.id.lineanLay_progressDialogId)
    var progressLayout: View? = null

    @BindView(id = R.id.progress_waitId)
    var progressDialog: MyProgressDialog? = null

    private var sourceBook: Book? = null

    @BindView(id = R.id.book_detail_gaosimohuLayId)
    @JvmField
    var mohuLayout: RelativeLayout? = null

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

    /**
     * Created by showCacheTipsIfNeeded the first time the tip is due; its dismiss listener shows
     * the download icon again.
     */
    @JvmField
    var cacheTipsDialog: CacheDownloadTipsDialog? = null

    @BindView(id = R.id.cart_money_discountId)
    private var cartMoneyDiscountText: TextView? = null

    /**
     * Empty until the paper-buy tap downloads it; afterwards the same model is reused, so later
     * taps open the link without another request.
     */
    var tmModel: TMModel? = null

    /*丢失标识*/
    @BindView(id = R.id.lose_tvId)
    @JvmField
    var loseImage: ImageView? = null

    @BindView(id = R.id.article_vip)
    @JvmField
    var articleVipImage: ImageView? = null

    @BindView(click = true, id = R.id.head_title_view_shareImgId)
    @JvmField
    var shareImage: ImageView? = null

    @BindView(id = R.id.book_detail_translate_authorNameId)
    private var translateAuthorNameText: TextView? = null

    @BindView(click = true, id = R.id.journal_shareImgId)
    private var journalShareView: View? = null

    @BindView(id = R.id.cart_moneyId)
    @JvmField
    var cartMoneyView: TextView? = null

    @BindView(click = true, id = R.id.head_title_view_catologImgId)
    private var catalogImage: ImageView? = null

    @BindView(id = R.id.cart_money_rightId)
    @JvmField
    var cartMoneyRightView: TextView? = null

    @BindView(id = R.id.topLineId)
    private var topLine: View? = null

    /**
     * 内容简介
     */
    @BindView(click = true, id = R.id.book_detail_contentJianjieId)
    @JvmField
    var contentIntroView: CheckOverSizeTextView? = null

    /**
     * Assigned to this in initData only on the connected path; updateBookViews dereferences it
     * with !! for types 8 and 9, so binding must follow that assignment.
     */
    @JvmField
    var currentActivity: Activity? = null

    private var downloaded: Boolean = false

    /**
     * 作者简介
     */
    @BindView(id = R.id.book_detail_authJianjieId)
    private var authIntroView: CheckOverSizeTextView? = null

    private var bookId: String? = null

    /**
     * Cached by buildFileInfo: once it is non-empty it is returned unchanged, so later changes to
     * book2 do not rebuild it, and receivers match broadcasts against its fileId and type.
     */
    @JvmField var fileInfo: FileInfo? = null

    @BindView(id = R.id.chakangengduoId4)
    private var seeMoreText4: TextView? = null

    /**
     * Set by downloadBook after registering the receiver; onDestroy unregisters only when it is
     * true.
     */
    var receiverRegistered: Boolean = false

    private var isBought: Boolean = false

    @BindView(id = R.id.book_detail_mai_authorId)
    private var mainAuthorText: TextView? = null

    private var isSelectMode: Boolean = false

    private var firstLoad: Boolean = true

    // Tmall / Taobao package names and deep-link prefixes
    private val tmallPackageName = "com.tmall.wireless"

    private val taobaoPackageName = "com.taobao.taobao"

    /**
     * openTmLink appends the item id or shop id to one of these prefixes; the first pair is chosen
     * when the first package is installed, the fallback pair when only the second one is.
     */
    private val bookUrlPrefix = "tmall://page.tm/itemDetail?id="

    private val shopUrlPrefix = "tmall://page.tm/shop?shopId="

    private val bookUrlFallbackPrefix = "taobao://item.taobao.com/item.htm?id="

    private val shopUrlFallbackPrefix = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id="

    /**
     * checkTitleLines turns this false once the title wraps to two lines; nothing in this class
     * turns it back to true.
     */
    private var titleSingleLine: Boolean = true

    /**
     * Last state passed to setDownloadState; -1 means no icon has been applied yet, so the first
     * call with a real state always loads an image.
     */
    private var downloadState = -1

    private val tag = "--ActBookDetail--"

    init {
        // bookType is inherited and is separate from bookType2, which carries the intent's type;
        // refreshBookState copies detailType into it only while it is 0, and the status receiver
        // compares against it.
        bookType = 7
    }

    /**
     * The what-code under which a FileInfo is handed to handler: openBook sends it to read an
     * already downloaded file, and onDownloadProgress sends it with arg2 = 1 one second after a
     * download is prepared.
     */
    val messageWhat = 6

    /**
     * Holds the related articles; bindRelatedArticles clears and refills it in place and then
     * passes it to the adapter, and onRelatedItemClick indexes it by the clicked row's position,
     * so it must match what the list shows.
     */
    private var bookList: ArrayList<Book>? = ArrayList()

    /**
     * Receives the parsed Book as message 9, file-open requests under messageWhat, 310 when the
     * server state is not 100, and 312 or 313 after a favorite change.
     */
    internal val handler = MessageHandler(this)

    private var pendingLoad: Boolean = true

    /**
     * 作者列表
     */
    private var authorList: MutableList<Author> = ArrayList()

    /**
     * lineCount is only meaningful after layout, so callers post this to the title view. Exactly
     * two title lines resets the brief to no extra spacing and a 1.0 multiplier; any other count
     * leaves the brief unchanged.
     */
    private fun updateBriefLineSpacing() {
        if (titleView?.lineCount == 2) {
            briefView?.setLineSpacing(0.0f, 1.0f)
        }
    }

    /**
     * Same two-line test as the brief variant, but the spacing reset is applied to the title view
     * itself.
     */
    private fun updateTitleLineSpacing() {
        if (titleView?.lineCount == 2) {
            titleView?.setLineSpacing(0.0f, 1.0f)
        }
    }

    /**
     * Performs the same test and the same change to the brief as updateBriefLineSpacing.
     */
    private fun refreshBriefLineSpacing() {
        if (titleView?.lineCount == 2) {
            briefView?.setLineSpacing(0.0f, 1.0f)
        }
    }

    @SensorsDataInstrumented
    private fun onExchangeClick(code: String?, view: View) {
        if (TextUtils.isEmpty(code)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // The request is asynchronous: onPreStart shows the wait dialog, onFinish hides it, and
        // the click is reported below as soon as the request has started.
        HttpUtil.exchangeCouponByCode(code, object : HttpCallback() {
            override fun onFailure(errorNo: Int, strMsg: String) {
                super.onFailure(errorNo, strMsg)
                MyUtil.showToastOnMain(getActivity(), "\u5151\u6362\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
            }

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
                val bean = baseBean as StateBean
                // isSuccess() says the call went through, while isData() says whether the exchange
                // itself was granted; a refusal shows the result dialog with code "104".
                if (baseBean.isSuccess()) {
                    if (bean.isData()) {
                        // Marks the item bought before the reload so the coupon block in
                        // requestBookDetail is skipped for the refreshed data.
                        isBought = true
                        MyUtil.setVisibilityIfChanged(exchangeView, 8)
                        MyUtil.setVisibilityIfChanged(findViewById(R.id.journal_btn_parent), 0)
                        // These flags and the cleared local states 7, 3 and 8 make other screens
                        // reload, and the broadcast tells pages listening for that action;
                        // onGetDetail then reloads this page with the exchanged item.
                        AppConstants.refreshMine = true
                        AppConstants.refreshShelf = true
                        AppConstants.refreshVip = true
                        AppConstants.refreshHome = true
                        LocalDbHelper.setLocalState(getActivity(), 7, false)
                        LocalDbHelper.setLocalState(getActivity(), 3, false)
                        LocalDbHelper.setLocalState(getActivity(), 8, false)
                        MyUtil.showToastOnMain(getActivity(), "\u5151\u6362\u6210\u529f\uff01")
                        sendBroadCast(Intent("broadcast_action_update_active_page"))
                        onGetDetail()
                    } else {
                        showLoadingDialog("104")
                    }
                } else if (baseBean.getMessage() != null) {
                    baseBean.showMessage(getActivity())
                } else {
                    MyUtil.showToastOnMain(getActivity(), "\u5151\u6362\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
                }
            }
        })
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // Picks the detail endpoint that matches the current element type
    private fun requestDetailByType() {
        val type = bookType2
        // Type 17 goes to the masterplate source endpoint; within the when, 8 maps to the article
        // detail, 9 to the masterplate detail, 10 to the journal detail, and anything else, for
        // example 7, to the book detail.
        if (type != 17) {
            when (type) {
                8 -> requestBookDetail(bookId2, ApiUrls.ARTICLE_DETAIL_V1)
                9 -> requestBookDetail(bookId2, ApiUrls.MASTERPLATE_DETAIL)
                10 -> requestBookDetail(bookId2, ApiUrls.JOURNAL_DETAIL_V1)
                else -> requestBookDetail(bookId2, ApiUrls.BOOK_DETAIL_V1)
            }
        } else {
            requestBookDetail(bookId2, ApiUrls.MASTERPLATE_SOURCE_DETAIL)
        }
    }

    /**
     * Dismissing the cache tips dialog, by any means, shows the download icon again.
     */
    private fun onCacheTipsDialogDismiss(dialog: DialogInterface) {
        setDownloadIconVisible(true)
    }

    private fun showCacheTipsDialog() {
        // Runs from a post on receiver, so the dialog opens on a later pass of the main loop after
        // the download icon has been hidden.
        cacheTipsDialog?.show()
    }

    @SensorsDataInstrumented
    private fun onVipClick(isOpen: Boolean, vipType: Int, view: View) {
        if (isOpen) {
            ActVip.start(vipType, getActivity())
        } else {
            startActivity(Intent(this, ActVipPrivilegeExplain::class.java).putExtra("vipType", vipType))
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun checkTitleLines() {
        // Posted from updateBookViews, so it runs after layout when lineCount is known. It reads
        // titleText with !!, and its last step hides the loading overlay, which is how a
        // successful load removes the overlay.
        if (titleText!!.lineCount == 2) {
            KJLoger.log(tag, "\u4e24\u884c1")
            titleTwoLines = true
            if (titleSingleLine) {
                titleSingleLine = false
            }
        }
        progressLayout?.visibility = View.GONE
    }

    private fun hideProgressAndReload() {
        // Installed in initData as the retry action of the request-error view: hides the error
        // view and requests the detail again.
        progressDialog?.hide()
        onGetDetail()
    }

    @BindView(click = true, id = R.id.buyTextView) var buyTextView: TextView? = null

    @SensorsDataInstrumented
    fun openBookDetail(book: Book?, view: View) {
        val intent = Intent(getContext(), ActBookDetail::class.java)
        intent.putExtra("bookId", book?.journalId)
        intent.putExtra("type", 10)
        intent.putExtra("bookName", book!!.titleCn)
        startActivityForResult(intent, 400)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onBuyCheckChanged(button: CompoundButton, checked: Boolean) {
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
            // booksForType is what the adapter considers selectable; an empty set means every
            // article is already owned, so select-all is refused with a toast.
            if (adapter?.booksForType?.size == 0) {
                checkBox!!.isChecked = false
                MyUtil.showToastOnMain(activity, "无可购买商品")
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
                return
            }
        }
        adapter?.setSelectAll(checked)
        updateTotalPrice()
        SensorsDataAutoTrackHelper.trackViewOnClick(button)
    }

    @SensorsDataInstrumented
    fun onRelatedItemClick(parent: AdapterView<*>?, row: View, position: Int, id: Long) {
        val intent = Intent(activity, ActBookDetail::class.java)
        intent.putExtra("bookId", bookList?.get(position)?.id)
        intent.putExtra("type", displayType)
        intent.putExtra("bookName", bookList?.get(position)?.titleCn)
        intent.putExtra("preUrl", getPageName())
        intent.putExtra("preLevel", getResType())
        intent.putExtra("preProductName", getProductName())
        startActivity(intent)
        SensorsDataAutoTrackHelper.trackListView(parent, row, position)
    }

    /**
     * Mode 1 is the content introduction (see setOverLineListener in updateBookViews): when its
     * text overflows, the "more" row appears, and it disappears again when the text fits. Other
     * modes only record the flag.
     */
    fun onTabCheckChanged(mode: Int, checked: Boolean) {
        if (checked) {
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
        // Same two-line check as updateTitleLineSpacing; showJournalInfo posts this one after
        // setting the brief.
        if (titleView != null && titleView!!.lineCount == 2) {
            titleView!!.setLineSpacing(0f, 1.0f)
        }
    }

    open fun addToCart(book: Book?) {
        // Despite the name, both branches call LocalDbHelper.removeCartItem for the current user.
        // Type 10 removes one entry per selected article, each typed 8; other types remove the
        // single entry for book with bookType2. onActivityResult calls it when the purchase page
        // returns 306.
        if (book == null) return
        if (bookType2 == 10) {
            val localAdapter = adapter ?: return
            val selectedList = localAdapter.selectedBooksWithType
            if (CollectionUtils.isEmpty(selectedList)) return
            // selectedList is read once, so the count and the items come from the same snapshot;
            // for example three selected articles produce three removals.
            val countToAdd = selectedList!!.size
            for (i in 0 until countToAdd) {
                val selectedBook = selectedList[i]
                val cartModel = CartModel()
                cartModel.setUserId(AppConstants.currentUserId)
                cartModel.type = 8
                cartModel.id = "" + selectedBook.id
                LocalDbHelper.removeCartItem(this@ActBookDetail, cartModel, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
            }
        } else {
            val cartModel = CartModel()
            cartModel.setUserId(AppConstants.currentUserId)
            cartModel.type = bookType2
            cartModel.id = "" + book.id
            LocalDbHelper.removeCartItem(this@ActBookDetail, cartModel, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
        }
    }

    private var activity: Activity? = null

    /**
     * From the "isDownload" extra. When true, initData takes the Book from the "book" extra and
     * calls openBook at once, skipping the detail request; openBook also skips its type 7
     * direct-file path while it is set.
     */
    @JvmField var isCartLoaded: Boolean = false

    /**
     * Set by downloadBook from its first flag. true means a background download, whose broadcasts
     * update only the header icon through onDownloadStateChanged; false means the progress
     * overlay, updated by onDownloadProgress.
     */
    @JvmField
    var isAuthorized: Boolean = false

    val logTag = javaClass.simpleName

    /**
     * The raw "type" extra, 0 when absent. Most branching reads it, while displayType maps 10 and
     * 17 to 8 and 9 for storage and navigation.
     */
    @JvmField var bookType2: Int = 0

    var activeUpdateReceiver: ActiveUpdateReceiver? = null

    var isFirstTabShown: Boolean = false

    var isSecondTabShown: Boolean = false

    var getAdSuccess: Boolean = false

    /**
     * Created by initTypeLayout only for types 8, 9, 10 and 17; for every other type it stays
     * null, which is why its uses are null-guarded.
     */
    @JvmField var adapter: BookListAdapter? = null

    /**
     * 是否已经购买
     */
    @JvmField var hasPurchased: Boolean = false

    /**
     * While true, onGetDetail does nothing, so the page keeps its current data during trial
     * reading.
     */
    @JvmField
    var isTrialReading: Boolean = false

    var isFavoriteReady: Boolean = false

    /**
     * 当其为母库文章时，这个数据就是母库文章的数据，否则和它的父Book相同。
     */
    @JvmField
    var book2: Book? = null

    /**
     * Created on first use and reused; showLoadingDialog shows it with a result code.
     */
    @JvmField
    var buyDialog: GiftCardResultDialog? = null

    @JvmField var checkCart: Boolean = false

    open fun syncMohuHeight() {
        // measure(0, 0) passes an unspecified size spec, but the copied value is the view's
        // current laid-out height, so this has to run after layout; updateBookViews posts it for
        // types 8 and 9.
        mohuLayout!!.measure(0, 0)
        val bookCoverMohuLayout = findViewById<View>(R.id.book_detail_gaosimohuId) as RelativeLayout
        bookCoverMohuLayout.layoutParams.height = mohuLayout!!.height
    }

    open fun applyMeasuredMohuHeight() {
        // Uses the measured height instead of the laid-out height, and skips the copy when the
        // measurement is 0 so the blur background never collapses; posted for the other types.
        mohuLayout!!.measure(0, 0)
        val measuredHeight = mohuLayout!!.measuredHeight
        if (measuredHeight > 0) {
            val bookCoverMohuLayout = findViewById<View>(R.id.book_detail_gaosimohuId) as RelativeLayout
            bookCoverMohuLayout.layoutParams.height = measuredHeight
        }
    }

    @SuppressLint("WrongViewCast")
    open fun adjustLayout() {
        // The cover keeps a 3:4 ratio using integer division; for example, a scaled width of 210
        // px gives a height of 840 / 3 = 280 px.
        val coverWidth = MyUtil.widthScaleToPx(activity, 210f)
        val coverHeight = coverWidth * 4 / 3
        MyUtil.setViewSize(activity, bookCoverView, coverWidth, coverHeight)
        MyUtil.setViewSize(activity, findViewById(R.id.instead), 0, 88)
        MyUtil.setViewSize(activity, findViewById(R.id.head_title_parentLayId), 0, 88)

        // Type 8 gets less top and bottom padding (10 and 24 scaled units against 20 and 36); both
        // branches set the blur layout's height to -2, which is LayoutParams.WRAP_CONTENT.
        if (bookType2 == 8) {
            bookParent?.setPadding(
                MyUtil.widthScaleToPx(this, 30f),
                MyUtil.heightScaleToPx(this, 10f),
                0,
                MyUtil.heightScaleToPx(this, 24f)
            )
            val layoutParams = mohuLayout?.layoutParams as LinearLayout.LayoutParams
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
        // Applies MyUtil.applyBoldStroke to the section headings and the related-items label.
        MyUtil.applyBoldStroke(findViewById(R.id.main_lay_titleId))
        MyUtil.applyBoldStroke(findViewById(R.id.main_lay_titleId3))
        MyUtil.applyBoldStroke(findViewById(R.id.main_lay_titleId9))
        MyUtil.applyBoldStroke(findViewById(R.id.from_title))
        MyUtil.applyBoldStroke(relativeTextView)
    }

    open fun setVipButtonLabel(purchaseMode: Int) {
        // Matches purchaseMode against AppConstants.retryCount for the member label and against 2
        // for the SVIP label; any other value leaves the button's text and color unchanged.
        if (purchaseMode == AppConstants.retryCount) {
            MyUtil.setTextSafe(buyVipBottomButton, "开通会员")
            MyUtil.setViewBackgroundColor(activity, buyVipBottomButton, R.color.ebbf7f)
        } else if (purchaseMode == 2) {
            MyUtil.setTextSafe(buyVipBottomButton, "开通SVIP")
            MyUtil.setViewBackgroundColor(activity, buyVipBottomButton, R.color.d2a087)
        }
    }

    fun updateTotalPrice() {
        // Leaves totalPrice and the label unchanged when there is no adapter or no selection list.
        // Otherwise each price is parsed with parseDouble and added with DecimalMath.add2; for
        // example "1.50" and "2.30" give 3.8, shown through MyUtil.formatFloat. A null or
        // non-numeric price makes parseDouble throw.
        if (CollectionUtils.isNull(adapter)) return
        val selectedList = adapter!!.selectedBooksWithType
        if (CollectionUtils.isNull(selectedList)) return
        totalPrice = 0.0
        val selectedCount = adapter!!.selectedBooksWithType!!.size
        for (i in 0 until selectedCount) {
            val selectedBook = adapter?.selectedBooksWithType?.get(i)
            totalPrice = DecimalMath.add2(totalPrice, java.lang.Double.parseDouble(selectedBook!!.price))
        }
        val displayText = MyUtil.formatFloat(totalPrice.toFloat())
        MyUtil.setTextSafe(totalPriceText, displayText)
    }

    open fun setTipsDialog(tipsDialog: CacheDownloadTipsDialog?) {
        cacheTipsDialog = tipsDialog
    }

    open fun toggleFavorite() {
        // isSingle is inherited. Nothing happens without book2 or a login. An item already in the
        // favorites is removed directly through the manager; otherwise the folder dialog is shown,
        // anchored under topLine. The outcome arrives in onCollectionAdded or onCollectionRemoved.
        isSingle = false
        val book = book2 ?: return
        if (checkLogin()) {
            if (favoriteManager == null) {
                favoriteManager = CollectionDialog(activity, bookType2, buildShareModel(book), false, this)
            }
            if (isHouseBook()) {
                favoriteManager?.cancelCollection(buildShareModel(book))
                KJLoger.log(logTag, "取消收藏")
            } else {
                favoriteManager?.refreshAndShow(topLine)
                KJLoger.log(logTag, "添加收藏")
            }
        }
    }

    /**
     * Clears the favorite flag where isHouseBook reads it, on the show model when one exists and
     * on the book otherwise, then sets needRefresh so going back returns 401 to the caller.
     */
    override fun onCollectionRemoved(id: String) {
        if (CollectionUtils.isNotNull(book2?.show)) {
            book2?.show?.setHouse(false)
        } else {
            book2?.setHouse(false)
        }
        handler.sendEmptyMessage(313)
        needRefresh = true
    }

    open fun setIsTrialReading(isTrialReading: Boolean) {
        this@ActBookDetail.isTrialReading = isTrialReading
    }

    open fun setFileInfo(info: FileInfo?) {
        this@ActBookDetail.fileInfo = info
    }

    open fun loadCover(imageView: ImageView?, imageUrl: String?) {
        // A null view returns before either branch, so not even the fallback blur runs. A null or
        // empty URL blurs the bundled cover into the background; otherwise the image is loaded
        // with option set 7 into a CoverImageTarget bound to this page.
        KJLoger.log(logTag, "faceImag=" + imageUrl)
        if (imageView == null) return
        // A null or empty URL falls back to the bundled cover for the blur background.
        if (imageUrl.isNullOrEmpty()) {
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.img_cover_tushu)
            val blurThread = MyUtil.blurBackground(bitmap, mohuLayout)
            if (blurThread != null && blurThread.isInterrupted.not()) {
                blurThread.interrupt()
            }
        } else {
            ImageLoader.with(activity!!).load(imageUrl).apply(MyUtil.getImageOptions(7)).into(CoverImageTarget(imageView, this))
        }
    }

    open fun setRelatedBooks(relatedBooks: ArrayList<Book>?) {
        bookList = relatedBooks
    }

    /**
     * Copies only the title, image URL and id. null gives null and an empty list gives an empty
     * list; bindRelatedBooks hides the section in both cases.
     */
    open fun toRelatedBooks(books: List<Book>?): List<RelatedBooks>? {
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
        // info must be non-null. The five text fields are blanked before the record is stored, so
        // the saved FileInfo, the stored URL and the downloading row all describe the same file.
        KJLoger.log(logTag, "文件未下载，进行下载")
        info!!.textFileUrl = ""
        info.author = ""
        info.reader = ""
        info.source = ""
        info.wengao = ""
        LocalDbHelper.saveFileInfo(info, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), book2?.id, displayType, info.url)
        LocalDbHelper.insertDownloading(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, info)
        val intent = Intent(activity, DownloadService::class.java)
        intent.putExtra("fileInfo", info)
        intent.action = "ACTION_DOWNLOAD_BOOK"
        // openBook passes no flag and onDownloadClick passes true; the result decides between the
        // visible progress overlay starting at 0% and the animated header icon.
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
        // The receiver is registered before startService, so the service's first broadcasts for
        // this file cannot arrive before anyone is listening; the same receiver object is reused
        // across downloads.
        val receiver = activeUpdateReceiver ?: ActiveUpdateReceiver().also { activeUpdateReceiver = it }
        registerBroadCast(receiver, filter)
        receiverRegistered = true
        startService(intent)
    }

    fun onDownloadProgress(bookId: String?, currentPos: Int, totalLen: Int, currentType: Int, isPrepared: Boolean) {
        // Broadcasts for any other file are ignored: both the id and the type must equal those of
        // the cached FileInfo.
        val info = buildFileInfo() ?: return
        if (bookId != info.fileId || currentType != info.type) return
        // A prepared file is stored with status 2 and handed to handler under messageWhat with
        // arg2 = 1 after a one second delay; no progress text is written for it.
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
        // The toast is shown only when the overlay was hidden, which happens once per download
        // unless something hides the overlay again.
        if (progressLayout != null && progressLayout!!.visibility == View.GONE) {
            progressLayout!!.visibility = View.VISIBLE
            MyUtil.showToastOnMain(activity, "正在打开")
        }
        // For example, 512000 of 2048000 bytes gives 25.0, passed to formatFloat. A zero total is
        // skipped so the text never shows a NaN or infinite percentage.
        if (totalLen != 0) {
            val progress = currentPos.toFloat() / totalLen * 100
            downloadStatusText?.text = "下载中：" + MyUtil.formatFloat(progress) + "%"
        }
    }

    /**
     * A LikeHandler built with the no-argument Handler constructor while the page is constructed,
     * so it posts to that thread's looper; here it is used to post work such as the error view and
     * the cache tip dialog, and it also maps 312 and 313 to like icons.
     */
    private val receiver = LikeHandler()

    @BindView(id = R.id.act_book_detail_titleId)
    var titleTv: TextView? = null

    var isFileDownloaded = false

    var statusFlag = false

    fun setTitleWithLoseImage() {
        // The first two characters are repeated in front of the title and then covered by the
        // image span, so the visible result is the image followed by the full title; for "ABCD"
        // the text becomes "AB ABCD" with the span over "AB". The title needs at least two
        // characters for substring to succeed.
        val text = MyUtil.formatParentheses(titleTv?.text?.toString())
        val scaledBitmap = ImageLoader.scaleBitmap(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_lose_img), DensityUtils.dip2px(getActivity(), 30f), DensityUtils.dip2px(getActivity(), 15f))
        val loseSpan = LoseImageSpan(this, scaledBitmap)

        //在标题前边加一个空格
        val titleHead = text.substring(0, 2)
        val newBookTitle = "$titleHead $text"
        val spannableString = SpannableString(newBookTitle)
        spannableString.setSpan(loseSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleTv?.text = spannableString
    }

    fun setTitleWithEllipsis() {
        val bookTitle = MyUtil.formatParentheses(titleTv?.text?.toString())
        val bItmap = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_lose_img)
        val scaledBitmap = ImageLoader.scaleBitmap(bItmap, DensityUtils.dip2px(getActivity(), 30f), DensityUtils.dip2px(getActivity(), 15f))
        val loseSpan = LoseImageSpan(this, scaledBitmap)
        // The title is repeated twenty times so the measured width is long enough to need cutting
        // at the two-line limit.
        val intenalText = bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle + bookTitle
        val width = (1 * DensityUtils.dip2px(getActivity(), 30f)).toFloat()
        val textW = MyUtil.measureTextWidth(titleTv, intenalText)
        // The limit is twice DensityUtils.getScreenW. The 30dp image width is subtracted from it to get the
        // room left for text.
        val displayWidth = (2 * DensityUtils.getScreenW(getActivity())).toFloat()
        var lastShowText: String? = ""
        if (textW + width > displayWidth) {
            // For example, on a 1080 px wide screen at density 3, the limit is 2160 px, the image
            // takes 90 px, and the text is cut to 2070 px with dots.
            val realTextWid = displayWidth - 1.0f * width
            lastShowText = MyUtil.truncateWithDots(titleTv, intenalText, realTextWid)
        }

        //在标题前边加一个空格
        val titleHead = lastShowText!!.substring(0, 2)
        // Here the repeated two characters go at the end, and the span covers the last two
        // characters, so the image follows the truncated text.
        val newBookTitle = lastShowText + " " + titleHead
        val spannableString = SpannableString(newBookTitle)
        spannableString.setSpan(loseSpan, spannableString.length - 2, spannableString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        titleTv?.text = spannableString
    }

    fun showCoupon(json: JSONObject) {
        // The "coupon" value is itself a JSON string and is parsed a second time. A missing key
        // throws JSONException; requestBookDetail catches it, so that response is not turned into
        // a Book.
        val coupon = json.getString("coupon")
        val jsonCoupon = JSONObject(coupon)
        val flag = jsonCoupon.getBoolean("flag")
        val id = jsonCoupon.getString("id")
        KJLoger.log(logTag, "flag=" + flag + "  id = " + id)
        // With an open coupon, the exchange button replaces the journal purchase buttons and its
        // tap sends this coupon id to onExchangeClick; otherwise the journal buttons return.
        if (flag) {
            MyUtil.setVisibilityIfChanged(exchangeView, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.GONE)
            if (exchangeView != null) exchangeView!!.setOnClickListener { v: View -> onExchangeClick(id, v) }
        } else {
            MyUtil.setVisibilityIfChanged(exchangeView, View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_btn_parent), View.VISIBLE)
        }
    }

    fun showPrice(book: Book) {
        // The main price label comes from decimalPrice whenever price is non-null, for every type.
        if (book.price != null) {
            cartMoneyView?.text = "" + book.decimalPrice
        }
        // The crossed-out reference price is the paper price for type 7 and the original cost for
        // types 8 and 9. It is hidden when missing or not higher than the selling price; for
        // example price 9.9 against 29.9 stays visible, while 30 against 29.9 is hidden.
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
        // 1 applies the VIP colors and background and 2 the SVIP ones; any other value changes
        // nothing.
        when (who) {
            1 -> {
                MyUtil.setTextColorRes(currentActivity, findViewById<TextView>(R.id.vip_tips), R.color.color_815d27)
                MyUtil.setTextColorRes(currentActivity, buyVipView, R.color.ebbf7f)
                findViewById<RelativeLayout>(R.id.vip_parent)?.setBackgroundResource(R.mipmap.ic_details_top_bg_vip)
            }
            2 -> {
                MyUtil.setTextColorRes(currentActivity, findViewById<TextView>(R.id.vip_tips), R.color.color_693d2c)
                MyUtil.setTextColorRes(currentActivity, buyVipView, R.color.F0D8CE)
                findViewById<RelativeLayout>(R.id.vip_parent)?.setBackgroundResource(R.mipmap.ic_details_top_bg_svip)
            }
        }
    }

    fun setDownloadIconVisible(visible: Boolean) {
        val state = if (visible) View.VISIBLE else View.GONE
        MyUtil.setVisibilityIfChanged(downloadStateImageView, state)
    }

    fun requestBookDetail(id: String?, strings: String?) {
        // The user id is sent only for a logged-in account that is not marked lost, has a
        // non-empty id, and has addToScan set, which adds the item to the browsing history.
        http = BaseHttp()
        http?.addParam("id", id)
        if (AppConstants.loggedIn) {
            if (!AppConstants.accountLost) {
                if (!TextUtils.isEmpty(AppConstants.currentUserId)) {
                    if (addToScan) {
                        http?.addParam("userId", AppConstants.currentUserId)
                        KJLoger.log(logTag, "加入浏览记录")
                    }
                }
            }
        }
        //线上论文
        if (isType9Or17()) {
            http?.addGetParam("id", id)
        }
        // Types 9 and 17 also put the id in the query string and use request method 0; every other
        // type uses method 1.
        val method = if (!isType9Or17()) 1 else 0
        http?.requestByMethod(strings, method, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, strMsg: String?) {
                KJLoger.log(logTag, "详情请求失败errorNo=$errorNo  strMsg=$strMsg")
                val handler = this@ActBookDetail.receiver
                // The failure callback shows the error view through a post on receiver, so the
                // view is touched from the main loop.
                handler.post(Runnable { this@ActBookDetail.progressDialog?.showRequestError() })
            }

            override fun onSuccess(info: String?) {
                KJLoger.log(logTag, "详情请求成功$info")
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(info)
                    val state = jsonObject.getInt("state")
                    if (state == 100) {
                        val data = jsonObject.getString("data")
                            ?: return
                        var book: Book? = null
                        // A type 10 response wraps the item in "model" next to the coupon data;
                        // the coupon is checked only while the item is not yet bought. Every other
                        // type parses the whole data string as a Book.
                        when (bookType2) {
                            10 -> {
                                val data2 = JSONObject(data)
                                val bookJson = data2.getString("model")
                                if (!isBought) {
                                    showCoupon(data2)
                                }
                                book = Gson().fromJson(bookJson, Book::class.java)
                            }
                            else -> {
                                book = Gson().fromJson(data, Book::class.java)
                            }
                        }
                        if (book != null) {
                            val handler = this@ActBookDetail.handler
                            // The book reaches handler as message 9 in two hops: a post, then
                            // sendToTarget from inside it.
                            handler.post(Runnable { handler.obtainMessage(9, book).sendToTarget() })
                            dismissDialog()
                        }
                    } else {
                        // Any state other than 100 sends 310. A JSONException is only printed, so
                        // the loading overlay stays.
                        val handler = this@ActBookDetail.handler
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
        // Returns without change for a null book or view, a lost book or a missing show model. The
        // flag is visible when iconFlag is above 0. Only 1 sets an image here; 2 and 3 call
        // handlePurchase, whose side effects record the purchase, and leave the image as it was.
        if (book == null || flag == null) {
            return
        }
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
        // A null book gives null. length is fixed at "0" and several fields are cleared. The
        // banner and home-page flags come from this page's intent. The author list falls back to
        // principalAuthorList when authorList has no items.
        if (book == null) {
            return null
        }
        val shareModel = ShareModel()
        shareModel.id = book.id.toString() + ""
        shareModel.setUserId(AppConstants.currentUserId)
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
        if (CollectionUtils.hasItems(book.authorList)) {
            shareModel.authorList = book.authorList
        } else {
            shareModel.authorList = book.principalAuthorList
        }
        return shareModel
    }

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
        tipsDialog.setOnDismissListener { dialog: DialogInterface -> this@ActBookDetail.onCacheTipsDialogDismiss(dialog) }
        setDownloadIconVisible(false)
        val handler = receiver
        handler.post { this@ActBookDetail.showCacheTipsDialog() }
        UserInfoPrefs.putBoolean(getActivity(), "SHOW_CACHE_TIPS", true)
        return false
    }

    override fun onScroll(alpha: Int, isUp: Boolean) {
        // Header opacity follows the scroll: 11 to 139 is used as is, 10 or less makes it fully
        // transparent, and 140 or more fully opaque; for example 80 stays 80, 5 becomes 0 and 200
        // becomes 255.
        if (alpha in 11..139) {
            mainHeadView?.background?.setAlpha(alpha * 1)
        } else if (alpha <= 10) {
            mainHeadView?.background?.setAlpha(0)
        } else {
            mainHeadView?.background?.setAlpha(255)
        }
    }

    fun setDownloadState(state: Int) {
        // A repeated state is skipped so the icon, and an animated GIF in particular, is not
        // reloaded. States 1 and 3 show the downloading animation, 2 the finished icon, and
        // anything else the idle icon.
        if (downloadState == state) {
            return
        }
        when (state) {
            1 -> ImageLoader.loadGif(getActivity(), R.mipmap.ic_downloading, downloadStateImageView)
            2 -> ImageLoader.load2(getActivity(), R.mipmap.ic_download_state_finish, downloadStateImageView)
            3 -> ImageLoader.loadGif(getActivity(), R.mipmap.ic_downloading, downloadStateImageView)
            else -> ImageLoader.load2(getActivity(), R.mipmap.ic_download_state_normal, downloadStateImageView)
        }
        downloadState = state
    }

    fun showBuyPrice() {
        // The price is embedded in HTML so it renders bold and orange; when book2 is null the
        // concatenation yields the text "null".
        val buyText = "购买电子书   <strong><font color=\"#ff6012\";font-weight=\"bold\">" + book2?.decimalPrice + "有米</font></strong>"
        bookBuyButton?.text = Html.fromHtml(buyText)
        MyUtil.setVisibilityIfChanged(bookBuyButton, View.VISIBLE)
    }

    fun onDownloadStateChanged(fileId: String?, type: Int, isSuccess: Boolean) {
        // Only reaches the icon for the cached file. isSuccess comes from the finish broadcast and
        // stores status 2; false comes from each progress update and keeps the downloading state
        // 1.
        val info = buildFileInfo() ?: return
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
            // Types 10 and 17 map to 8 and 9 for cart, download-record and navigation use; every
            // other type passes through, for example 7 stays 7.
            if (isSpecialVersion) {
                return if (bookType2 == 10) {
                    8
                } else {
                    9
                }
            }
            return bookType2
        }

    fun updateBottomButtons(state: Int) {
        // Each call first resets the bottom bar to the start-read button only and then decides
        // between the owned and not-owned layouts.
        MyUtil.setVisibilityIfChanged(tryReadView, View.GONE)
        MyUtil.setVisibilityIfChanged(addCartButton, View.GONE)
        MyUtil.setVisibilityIfChanged(buyVipBottomButton, View.GONE)
        MyUtil.setVisibilityIfChanged(startReadButton, View.VISIBLE)

        if (handlePurchase(state)) {
            // The download icon appears only once the cache tip has been seen; on the first owned
            // view the tip dialog is shown instead.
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
            // book2 must be non-null here. Any stored progress other than empty, "0" or "0.00"
            // turns the button into "继续阅读"; type 8 always shows "阅读".
            val hasReader = LocalDbHelper.getHasReadProgress(DbManager.getInstance().getWritableDatabase(), book2!!.id, bookType2)
            KJLoger.log(logTag, " hasReader = $hasReader")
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
            // Not owned: the button shows the purchase label with the price, worded for a thesis
            // (8), a masterplate (9) or an e-book (all other types).
            if (isMasterplateType()) {
                if (isThesis) {
                    MyUtil.setTextSafe(buyTextView, "购买论文  " + book2?.decimalPrice + "有米")
                } else {
                    MyUtil.setTextSafe(buyTextView, "购买范本  " + book2?.decimalPrice + "有米")
                }
            } else {
                MyUtil.setTextSafe(buyTextView, "购买电子书  " + book2?.decimalPrice + "有米")
            }
        }
    }

    /**
     * The "bookId" extra; initData stops before loading when it is empty. It is the id sent to the
     * detail endpoint and appended to the share URL.
     */
    @JvmField
    var bookId2: String? = null

    /**
     * The object exactly as parsed from the server; for type 9 its masterplateSource supplies the
     * cover, the product name and the origin link.
     */
    @JvmField
    var parentBook: Book? = null

    @BindView(id = R.id.chakangengduoId4)
    @JvmField
    var pressView: TextView? = null

    @BindView(id = R.id.chakangengduoId5)
    @JvmField
    var isbnView: TextView? = null

    @BindView(id = R.id.act_book_detail_titleId)
    @JvmField
    var titleView2: TextView? = null

    @BindView(id = R.id.book_detail_mai_authorId)
    @JvmField
    var editorView: TextView? = null

    @BindView(id = R.id.chakangengduoId7)
    @JvmField
    var epubSizeView: TextView? = null

    /**
     * 出版日期
     */
    @BindView(id = R.id.book_detail_pulish_timeId)
    @JvmField
    var publishDateView: TextView? = null

    /**
     * The first onGetDetail call sees true and skips the wait dialog, because initData already
     * shows the loading overlay; the call then clears it, so later reloads show the dialog.
     */
    @JvmField
    var enabled = true

    fun getCoverView(): ImageView? {
        // Chooses where the lost badge goes: the article image for type 8 and the lose image for
        // every other type.
        if (bookType2 == 8) {
            return articleVipImage
        }
        return loseImage
    }

    fun showShareView() {
        // The popup is built once, with a base URL per type (10, 8, 9 and 17 have their own,
        // everything else uses the book URL) plus bookId2; for type 8 that is SHARE_ARTICLE_URL
        // followed by the id. Later taps reuse it, so it keeps the data from its first build.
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
            sharePop = SharePop(currentActivity, MyUtil.fillShareModelWithImage(buildShareModel(book2!!), book2?.titleCn, book2?.brief,
                    baseUrl + bookId2!!, book2?.imgUrl), popListener)
        }
        showShareDialog()
    }

    fun setBuyClickListener(buyType: Int, cartFlag: Boolean) {
        // Each call replaces the previous listener, so the last call made by updateVipStatus
        // decides where the button leads.
        buyVipView?.setOnClickListener { v -> onVipClick(cartFlag, buyType, v) }
    }

    fun showLoadingDialog(string: String?) {
        // Despite the name, this shows the shared result dialog with the given code as its result.
        if (buyDialog == null) {
            buyDialog = GiftCardResultDialog(getActivity())
        }
        buyDialog!!.showResult(string, false, false)
        buyDialog!!.show()
    }

    override fun onGetDetail() {
        // Nothing is reloaded while trial reading is active.
        if (isTrialReading) {
            return
        }
        if (!enabled) {
            showDialog()
        }
        // The reset runs before the request; for types 10 and 17, unchecking the box also fires
        // onBuyCheckChanged, which deselects every article.
        MyUtil.setTextSafe(totalPriceText, "0.00")
        checkBox?.isChecked = false
        // The lock is held only while the thread is started, not while the request runs, so two
        // calls can have requests in flight at the same time.
        synchronized(this) {
            Thread(Runnable { requestDetailByType() }).start()
        }
        if (enabled) {
            enabled = false
        }
    }

    // For type 9, the masterplate nested inside the book is what gets displayed. parentBook
    // always keeps the outer object, whose masterplateSource provides the cover.
    // Everything below depends on book2. A book of type 9 with no masterplate stops here,
    // leaving the views unchanged.
    // Concatenating with an empty string turns a null imgUrl into the text "null", so temp is
    // never null and the check below always passes.
    // The tag row is laid out using the layout's current width. If this runs before the
    // layout has been measured, that width is 0.
    // Values of at least 8 characters are rewritten from yyyyMMdd; shorter ones are shown as
    // they are. For pressTime "20190305", pressDate is rewritten as "2019年03月05日".
    // 按 yyyyMMdd 拆分为年月日
    // Assumes pressTime is in yyyyMMdd order: characters 0-3 are the year, 4-5 the
    // month and 6-7 the day.
    // After reformatting, the first 8 characters of "2019年03月05日" are "2019年03月05", so
    // the trailing day marker is cut off here.
    // The checkbox is disabled only when an article list exists and is empty. A null list
    // leaves it enabled.
    // These adjustments are posted so they run after layout, when the measured sizes are
    // available.
    /**
     * 更新数据和界面
     */
    fun bindBook(book: Book?) {
        // A null book leaves the page untouched.
        if (book == null) {
            return
        }
        KJLoger.log(logTag, "mBook.epubUrl = ${book.epubUrl}")
        if (fromExchange != null && fromExchange == true) {
            // The item is stored under displayType, so a type 10 page records its articles with
            // type 8.
            book.type = displayType
            if (bookType2 == 10) {
                if (CollectionUtils.hasItems(book.articleList)) {
                    for (i in 0 until book.articleList.size) {
                        val book2 = book.articleList[i]
                        book2.type = 8
                        if (book2.hasBuy()) {
                            HttpUtil.addHasBuy(getActivity(), book2)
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
                    KJLoger.log(logTag, "加入兑换资源")
                    book.isNew = 1
                    HttpUtil.addHasBuy(getActivity(), book)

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
        // An item that belongs to a journal shows the journal block with its slogan, and the buy
        // link opens that journal's own detail page.
        if (!TextUtils.isEmpty(book.journalId)) {
            MyUtil.setVisibilityIfChanged(findViewById(R.id.well_select_parent), View.VISIBLE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.image_view_item), View.GONE)
            MyUtil.setTextSafe(findViewById<View>(R.id.slogn) as TextView, book.slogan)
            findViewById<View>(R.id.gotobuy)?.setOnClickListener {
                openBookDetail(
                    book,
                    it
                )
            }
        } else {
            MyUtil.setVisibilityIfChanged(findViewById(R.id.well_select_parent), View.GONE)
            MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.image_view_item), View.VISIBLE)
        }

        // Color.parseColor throws IllegalArgumentException for a value it cannot parse, so tmColor
        // has to be a valid color string.
        if (CollectionUtils.hasText(book.tmColor) && titleText != null) {
            titleText!!.setTextColor(Color.parseColor(book.tmColor))
        }

        if (bookType2 == 7 || bookType2 == 8) {
            MyUtil.judgeActivityInfos(
                getActivity(),
                bookType2,
                activityTips,
                activityTipsParent,
                true
            )
        }

        // Types 8 and 9 fill the header from the parent journal (8) or from the masterplate source
        // (9) instead of from the item itself.
        if (isMasterplateType()) {
            bindRelatedBooks(toRelatedBooks(book.relatedBookList))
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
        // Views are filled before the related list, so updateBuyButtons works on a page that
        // already shows the item; the list step runs only for types 8, 9, 10 and 17.
        updateBookViews(book)
        if (isListableType()) {
            bindRelatedArticles(book)
        }
        sendBookStatistics(book)
    }

    /**
     * 书本是否已购买，返回true，已购，返回false，未购
     */
    fun handlePurchase(cartState: Int): Boolean {
        // An empty book2 counts as not owned. true means owned, either because the server says so
        // or because the local cart status is 2.
        if (CollectionUtils.isEmpty(book2)) {
            return false
        }
        // A server-confirmed purchase not yet stored as 2 is recorded: -1, meaning no local row,
        // adds an ordered cart entry, and any other state is updated to 2. A later caller that
        // reads status 2 from LocalDbHelper.getCartStatus skips this block.
        if (book2!!.hasBuy() && cartState != 2) {
            book2?.type = displayType
            HttpUtil.addHasBuy(getActivity(), book2)
            if (cartState == -1) {
                LocalDbHelper.addCartItem(currentActivity, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                        CartUtil.buildOrderedModel(book2), false, false)
            } else {
                LocalDbHelper.updateCartState(book2?.id, book2!!.type, 2,
                        DbManager.getInstance().getWritableDatabase())
            }
            needRefresh = true
        }

        // For example state 2 with no server flag gives true, and state 1 with no server flag
        // gives false, which sends the caller down the purchase path.
        return cartState == 2 || book2!!.hasBuy()
    }

    fun openBook() {
        // Type 9 requires a login even to read.
        if (bookType2 == 9 && !checkLogin()) {
            return
        }
        val typeCart = LocalDbHelper.getCartStatus(DbManager.getInstance()
                .getReadableDatabase(), AppConstants.currentUserId,
                book2?.titleCn, book2?.id + "", bookType2)

        // Without a purchase, the can-read extra or the try-read flag, the inherited purchase flow
        // starts instead and nothing is opened.
        if (handlePurchase(typeCart) || hasPurchased || canRead) {
            KJLoger.log(logTag, "已购状态 bookName = " + book2?.titleCn)
        } else {
            reinitAndCheck()
            return
        }
        val fileInfo = buildFileInfo() ?: return
        val fileHasDownload = LocalDbHelper.isFileDownloaded(DbManager.getInstance().getReadableDatabase(), fileInfo)
        KJLoger.log(logTag, "fileHasDownload = $fileHasDownload")
        // The file counts as downloaded only when both the database record and the file on disk
        // exist.
        if (fileHasDownload
                && LocalDbHelper.isLocalFileExists(displayType, fileInfo.fileId)) {
            KJLoger.log(logTag, "文件已下载，直接进行阅读")

            // A lost account without a confirmed purchase gets the account-lost dialog instead of
            // reading. Otherwise an unconfirmed purchase goes through runAfterLogin, which checks
            // it in the callback.
            if (AppConstants.accountLost && !hasPurchased) {
                MyUtil.showAccountLostDialog(currentActivity)
                return
            }

            if (!hasPurchased) {
                HttpUtil.runAfterLogin(getActivity(), book2?.id, displayType, PurchaseCallback(fileInfo, this@ActBookDetail))
            } else {
                // A stored URL that equals book2.epubUrl, or either URL missing, means the local
                // file is current and is opened through handler. A different URL, for example
                // "v1.epub" against "v2.epub", clears the cache for the old file and downloads
                // again; with no stored URL the new one is saved first.
                val localUrl = LocalDbHelper.getFileUrl(DbManager.getInstance().getReadableDatabase(), book2?.id,
                        displayType)
                KJLoger.log(logTag, "localUrl = $localUrl")
                KJLoger.log(logTag, "mBook.epubUrl = " + book2?.epubUrl)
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
                KJLoger.log(logTag, "网络地址与本地地址不一致")
                fileInfo.url = book2?.epubUrl
                if (localUrl.isNullOrEmpty()) {
                    LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(),
                            book2?.id, displayType, book2?.epubUrl)
                } else {
                    MyUtil.clearCache(getActivity(),
                            book2?.id, displayType, book2?.epubUrl)
                }
                downloadBook(fileInfo)
            }

        } else {
            if (!MyUtil.isNetworkConnected(currentActivity)) {
                MyUtil.showTipDialog(currentActivity, "网络无连接,请开启网络")
                return
            }

            if (MyUtil.requestPermissions(this, 423)) {
                return
            }

            // Type 7 outside the cart-loaded path downloads straight from epubUrl. Without the
            // try-read flag, the server's login check has to succeed first.
            if (bookType2 == 7 && !isCartLoaded) {
                fileInfo.url = book2?.epubUrl
                if (CollectionUtils.isEmpty(fileInfo.url)) {
                    MyUtil.showToastOnMain(currentActivity, "无效的资源地址")
                    return
                }
                if (!hasPurchased) {
                    if (AppConstants.accountLost) {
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
                    .getReadableDatabase(), book2?.id, displayType)
            // Other types use the stored URL or ask the server for it; a fetched size fills the
            // length only when the FileInfo still has 0.
            if (MyUtil.isEmptyValue(localUrl)) {
                HttpUtil.getResourceUrl(book2?.id, bookType2,
                        object : HttpCallback() {
                            override fun onSuccess(content: BaseBean) {
                                super.onSuccess(content)
                                if (content is PurchasedInfo) {
                                    val downloadUrl = content.url
                                    KJLoger.log(logTag, "网络请求到的URL=" + downloadUrl)
                                    fileInfo.url = downloadUrl
                                    if (fileInfo.length == 0) {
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

    fun updateBookViews(parseObject: Book?) {
        parentBook = parseObject
        if (bookType2 == 9) {
            book2 = parseObject?.masterplate
        } else {
            book2 = parseObject
        }
        KJLoger.log(logTag, "start = " + book2?.trialStart + " end = " + book2?.trialEnd)
        KJLoger.log("showModel", "showModel = " + book2?.show)
        if (book2 == null) {
            KJLoger.log(logTag, ("图书为空"))
            return
        }
        // Only logs the first file path; nothing else reads the file list here.
        if (CollectionUtils.isNotEmpty(book2?.fileList)) {
            KJLoger.log(logTag, "pdf地址=" + book2?.fileList?.get(0)?.path)
        }

        if (null == bookName) {
            bookName = book2?.titleCn
        }

        // For type 10 the share icon doubles as the library link (see widgetClick), so it is shown
        // only when a library exists and its URL is non-empty.
        if (bookType2 == 10) {
            if (book2!!.haseLibrary() && MyUtil.isNotEmpty(book2?.libUrl)) {
                MyUtil.setVisibilityIfChanged(shareImage, View.VISIBLE)
            } else {
                MyUtil.setVisibilityIfChanged(shareImage, View.GONE)
            }
        }

        bindAuthors(book2!!)

        val temp = book2?.imgUrl.toString() + ""
        if (null != temp) {
            coverUrl = temp
        }

        // A missing size is shown as formatFloat(0f) followed by "M".
        epubSizeView?.text = MyUtil.formatFloat(book2?.epubSize ?: 0f) + "M"

        val tagList = book2?.tagList
        if (CollectionUtils.isNotEmpty(tagList)) {
            val contentWidth = typeLayout!!.width
            MyUtil.showTags(typeLayout, currentActivity, tagList, 0, contentWidth, true, true, bookType2)
        }

        // Values of at least 8 characters are rewritten from yyyyMMdd; shorter ones are shown as
        // they are. For pressTime "20190305", pressDate is rewritten as "2019年03月05日".
        var pressDate = book2?.pressTime ?: ""
        // An empty press date shows the "暂无" placeholder only on type 10 and 17 pages; other types
        // leave the date views untouched.
        if (book2?.pressTime == null || book2?.pressTime!!.length == 0) {
            if (isSpecialVersion) {
                if (publishDateView?.visibility == View.GONE) {
                    publishDateView!!.visibility = View.VISIBLE
                }
                publishDateView?.text = "出版日期  " + "暂无"
            }
        } else {
            // 按 yyyyMMdd 拆分为年月日
            if (pressDate.length > 7) {
                val yearString = pressDate.substring(0, 4)
                val monthString = pressDate.substring(4, 6)
                val dayString = pressDate.substring(6, 8)
                pressDate = yearString + "年" + monthString + "月" + dayString + "日"
            }
            pressTimeView?.text = pressDate
            if (isSpecialVersion) {
                if (publishDateView?.visibility == View.GONE) {
                    publishDateView!!.visibility = View.VISIBLE
                }
                publishDateView?.text = "出版日期  " + pressDate.take(8)
            }
        }

        // Price, favorite icon and purchase state are refreshed in this order, and
        // refreshBookState also decides the bottom buttons and the download icon.
        showPrice(book2!!)

        sendStatusMessage()

        refreshBookState(book2!!)

        if (book2?.isbn != null) {
            isbnView?.text = book2?.isbn
        }

        // The editor line is shown only on type 10 and 17 pages, and only when the first author
        // has a Chinese name.
        if (book2?.press != null) {
            pressView?.text = book2?.press
            if (isSpecialVersion) {
                if (editorView?.visibility == View.GONE) {
                    editorView!!.visibility = View.VISIBLE
                }
                if (CollectionUtils.isNotEmpty(book2?.authorList) && book2?.authorList?.get(0)?.nameCn != null) {
                    editorView?.text = "" + MyUtil.buildAuthorText(editorView, "主编  ", "", 0,
                            book2?.authorList, true, false)
                }
            }
        }

        if (isMasterplateType()) {
            cartMoneyView?.setPadding(0, 0, 0, 0)
            cartMoneyRightView?.setPadding(0, 0, 0, DensityUtils.dip2px(currentActivity!!, 2f))

            val s = findViewById<View>(R.id.cart_monneyFuhaoId) as TextView?
            s?.setPadding(0, 0, 0, DensityUtils.dip2px(currentActivity!!, 2f))

        }

        // Type 10 and 17 pages hide the price and currency sign; every other type hides the editor
        // line.
        if (isSpecialVersion) {
            cartMoneyView?.visibility = View.GONE
            (findViewById<View>(R.id.cart_monneyFuhaoId) as TextView?)?.visibility = View.GONE
        } else {
            editorView?.visibility = View.GONE
        }

        // The cover is the journal image for type 8, the parent's masterplate source image for
        // type 9, and the item's own image for every other type.
        if (isMasterplateType()) {
            var urlAddress: String? = null
            if (isThesis) {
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
        if (articleList != null && articleList.size == 0) {
            checkBox?.isEnabled = false
        }

        titleView2?.post { checkTitleLines() }

        if (isMasterplateType()) {
            mohuLayout?.post { syncMohuHeight() }
        } else {
            mohuLayout?.post { applyMeasuredMohuHeight() }
        }
    }

    override fun getProductName(): String? {
        // With no book the inherited name is used. For type 9 the name is the parent's masterplate
        // source title, or null when the parent has none; every other type uses book2's title.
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

    lateinit var pageType: String

    val isThesis: Boolean
        get() = bookType2 == 8

    override fun onGoPrePage() {
        // Returns 404 to the caller and closes the page.
        super.onGoPrePage()
        setResult(404)
        finish()
    }

    override fun init() {
        // Hands the base class the values current at the time of the call, so it reflects
        // bookType2, adapter and book2 only if they are already set.
        setBookContext(bookType2, adapter, book2)
    }

    override fun initData() {
        super.initData()
        // A page already being destroyed is not set up.
        if (isHasDestroy) {
            KJLoger.log(logTag, "................initData--isHasDestroy")
            return
        }
        centerTitles()
        adapterStateBar(findViewById<View>(R.id.book_detail_headId), R.color.transparent)
        adapterStateBar(findViewById<View>(R.id.main_head), R.color.transparent)
        progressLayout?.visibility = View.VISIBLE
        progressDialog?.setOnRefreshListener {
            hideProgressAndReload()
        }
        // Offline, only the network state view is shown; activity, currentActivity and
        // hostActivity stay unassigned and no request is made.
        if (!MyUtil.isNetworkConnected(this)) {
            progressDialog?.updateNetworkState(activity)
            return
        } else {
            activity = this
            currentActivity = this
            hostActivity = this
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
            // apply is inline, so this return leaves initData entirely: without an id, nothing is
            // loaded.
            if (CollectionUtils.isEmpty(bookId2)) {
                return
            }
            bookType2 = getIntExtra("type", 0)
            detailType = bookType2
            bookName = getStringExtra("bookName")
            isCartLoaded = getBooleanExtra("isDownload", false)
            canRead = getBooleanExtra("canRead", false)
            KJLoger.log(logTag, "bookId = $bookId2")
            KJLoger.log(logTag, "book_type = $bookType2")

            // The cart-loaded path skips the detail request and opens the passed Book immediately;
            // the click-time reset keeps openBook from being suppressed as a repeated tap.
            if (isCartLoaded) {
                book2 = getSerializableExtra("book") as Book?
                MyUtil.resetLastClickTime()
                openBook()
                return
            }
        }

        fromExchange = intent?.getBooleanExtra("fromExchange", false)

        // Must run after bookType2 and activity are set, because the layout and adapter depend on
        // both; onGetDetail then starts the request.
        initTypeLayout(bookType2)
        KJLoger.log(logTag, "--initData--")
        this.onGetDetail()
    }

    override fun initWidget() {
        // Reads bookType2, so it sees the intent's type only if initData has already run by then.
        if (isHasDestroy) {
            return
        }
        super.initWidget()
        // Type 10 shows the catalog icon and journal top buttons and hides like and share; every
        // other type shows like and share and loads the cart.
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
            // The header starts fully transparent, and onScroll raises its alpha as the page
            // scrolls.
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
        // Re-runs the full state refresh for the current book; called when a status broadcast
        // matches this item.
        refreshBookState(book2)
    }

    fun isType8Or10(): Boolean {
        return bookType2 == 8 || bookType2 == 10
    }

    /**
     * True for 8 and 9; isThesis narrows it to 8, so code that checks both treats 8 as a thesis
     * and 9 as a masterplate.
     */
    fun isMasterplateType(): Boolean {
        return bookType2 == 8 || bookType2 == 9
    }

    /**
     * 收集相关SA埋点参数
     */
    fun sendBookStatistics(book: Book) {
        // Needs both a book and an intent. Missing extras fall back to 0, false or null; the !!
        // operators hold because intent was checked just above.
        if (CollectionUtils.isEmpty(book)) {
            return
        }
        if (CollectionUtils.isEmpty(intent)) {
            return
        }
        val preUrl = intent?.getStringExtra("preUrl")
        val preLevel = intent?.getIntExtra("preLevel", 0)
        val preProductName = intent?.getStringExtra("preProductName")
        val ProductParentName = book.journal?.titleCn
        val Series = getIntent()?.getStringExtra("Series");
        val isBannerProduct = intent?.getBooleanExtra("isBannerProduct", false)
        val isHPProduct = intent?.getBooleanExtra("isHPProduct", false)
        val isHPTrans = intent?.getBooleanExtra("isHPTrans", false)
        KJLoger.log(logTag, "666666666666666")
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

        // The source list differs by type: related articles for 8, the masterplate list for 9, and
        // the article list for 10 and 17. A null list returns before anything is cleared, so the
        // previous entries stay.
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

        if (relatedArticleList == null) {
            return
        }

        // 避免重复添加。
        bookList?.clear()
        bookList?.addAll(relatedArticleList)

        // The fully-bought check runs before the adapter receives the list, so the buttons and the
        // list reflect the same data.
        updateBuyButtons(bookList)

        adapter?.setBookList(bookList)
        listLayout?.visibility = if (CollectionUtils.isEmptyList(bookList)) View.GONE else View.VISIBLE
    }

    fun isListableType(): Boolean {
        // True for 8, 9, 10 and 17, the types that get a related-article list.
        return isMasterplateType() || isSpecialVersion
    }

    /**
     * 更新相关书籍
     */
    fun bindRelatedBooks(list: List<RelatedBooks>?) {
        // Visibility is set before the null check, so a null list hides the section too; each call
        // installs a new adapter.
        relativeParent?.visibility = if (CollectionUtils.isEmptyList(list)) View.GONE else View.VISIBLE
        if (list == null) {
            return
        }
        bookGridView?.setAdapter(RelatedBooksAdapter(list, activity))
        bookGridView?.isFocusable = false
    }

    fun isHouseBook(): Boolean {
        // Favorites count only when AppConstants.houseEnabled is set; the show model's flag takes
        // precedence over the book's own, the same order onCollectionAdded and onCollectionRemoved
        // write in.
        if (AppConstants.houseEnabled && !CollectionUtils.isEmpty(book2)) {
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

    val isType17: Boolean
        get() = bookType2 == 17

    fun isType9Or17(): Boolean {
        return bookType2 == 9 || bookType2 == 17
    }

    fun buildFileInfo(): FileInfo? {
        // Once a FileInfo is cached it is returned unchanged; without book2 the result is null and
        // nothing is cached.
        if (CollectionUtils.isNotEmpty(fileInfo)) {
            return fileInfo
        }
        val book = book2 ?: return null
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
            // The stored type is bookType2, not displayType, so a type 10 download is tracked as
            // 10 and broadcasts must carry 10 to match.
            type = bookType2
            bookName = book.titleCn
            bookId = book.id
            image = book.imgUrl
            textFileUrl = ""
            author = ""
            reader = ""
            source = ""
            wengao = ""
            length = MyUtil.mbToBytes(book.epubSize)
        }

        return fileInfo
    }

    fun updateBuyButtons(bookList: List<Book>?) {
        // When MyUtil.filterBooks(bookList, 8) returns nothing, the page switches to the
        // fully-bought state: journal buttons shown, select-all disabled, the total hidden and the
        // buy button greyed out and disabled. A non-empty result changes nothing, so a disabled
        // button is not re-enabled here.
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

    @BindView(id = R.id.relative_parent_layId, click = false)
    private var relativeParentLay: View? = null// 父相对布局

    @BindView(id = R.id.relative_text, click = false)
    private var relativeText: TextView? = null

    @BindView(id = R.id.article_vip)
    private var vipImage: ImageView? = null// VIP标识

    private var workThread: Thread? = null// 线程

    private var updateReceiver: ActiveUpdateReceiver? = null

    private var buyStateFlag = false

    /**
     * Read-only alias for book2, used by the receiver and the state refresh methods.
     */
    val currentBook: Book? get() = book2

    private var likeFlag: Boolean = true

    @BindView(click = true, id = R.id.head_title_view_likeId)
    var likeView: ImageView? = null// 点赞

    @BindView(click = true, id = R.id.journal_likeId)
    var journalLikeView: ImageView? = null

    @BindView(id = R.id.main_adapter_contentId)
    private var contentView: TextView? = null//内容

    @BindView(click = true, id = R.id.act_book_detail_checkId)
    private var giftCheckBox: CheckBox? = null

    @BindView(id = R.id.cart_money_discountId)
    private var discountView: TextView? = null

    private var hostActivity: Activity? = null

    private var dataChanged: Boolean = false

    private var bookListAdapter: BookListAdapter? = null

    private var authorListAdapter: AuthorListAdapter? = null

    /**
     * Target of sendStatusMessage, mapping 312 and 313 to the favorite and non-favorite like
     * icons.
     */
    private val messageHandler: LikeHandler = LikeHandler()

    /**
     * Copy of bookType2 set in initData; refreshBookState, onDownloadClick and onActivityResult
     * branch on it.
     */
    var detailType = 0// 传入的图书类型

    /**
     * Copies of the package names and prefixes that openTmLink reads.
     */
    private var firstAppPackage: String = tmallPackageName

    private var secondAppPackage: String = taobaoPackageName

    private var firstAppBookUrl: String = bookUrlPrefix

    private var firstAppShopUrl: String = shopUrlPrefix

    private var secondAppBookUrl: String = bookUrlFallbackPrefix

    private var secondAppShopUrl: String = shopUrlFallbackPrefix

    inner class ActiveUpdateReceiver : BroadcastReceiver() {
        /**
         * ACTION_UPDATE and ACTION_FINISH are routed by isAuthorized to the header icon or to the
         * progress overlay; both targets filter out other files themselves.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            when (action) {
                "ACTION_UPDATE" -> {
                    // 更新进度
                    val length = intent.getIntExtra("finished", 0)
                    // Concatenating with "" turns a missing id into the text "null" rather than
                    // null.
                    val newId = intent.getStringExtra("id") + ""
                    val fileLength = intent.getIntExtra("fileLength", 0)
                    val newType = intent.getIntExtra("type", -1)
                    if (MyUtil.isEmptyValue(newId) || newType == -1) {
                        return
                    }
                    if (isAuthorized) {
                        onDownloadStateChanged(newId, newType, false)
                    } else {
                        onDownloadProgress(newId, length, fileLength, newType, false)
                    }
                }
                "ACTION_FINISH" -> {
                    // 下载完毕
                    val info = intent.getSerializableExtra("fileInfo")
                    if (CollectionUtils.isEmpty(info)) {
                        return
                    }
                    val fileInfo = info as FileInfo
                    if (MyUtil.isEmptyValue(fileInfo.fileId) || fileInfo.type == -1) {
                        return
                    }
                    if (isAuthorized) {
                        onDownloadStateChanged(fileInfo.fileId, fileInfo.type, true)
                    } else {
                        // The finish broadcast goes through the progress path with isPrepared =
                        // true, which marks the file done and opens it after a delay.
                        onDownloadProgress(fileInfo.fileId, 0, fileInfo.length, fileInfo.type, true)
                    }
                }
                "ACTION_REQUST_ERROR" -> {
                    val newId = intent.getStringExtra("id") + ""
                    val newType = intent.getIntExtra("type", -1)
                    val info = buildFileInfo() ?: return
                    // An error for another file is ignored. Code 404 hides the loading overlay
                    // after one second; any other code shows the request error view.
                    if (MyUtil.isEmptyValue(newId) || newType == -1 || newId != info.fileId || newType != info.type) {
                        return
                    }
                    val errorCode = intent.getIntExtra("code", 0)
                    if (errorCode == 404) {
                        receiver?.postDelayed(Runnable { hideScrollView() }, 1000)
                    } else {
                        progressDialog?.showRequestError()
                    }
                }
                "ACTION_UPDATE_STATUS" -> {
                    val newId = intent.getStringExtra("id") + ""
                    val newType = intent.getIntExtra("type", -1)
                    // Refreshes only when the normalized inherited bookType equals the broadcast
                    // type and the id equals the current book's id.
                    if (MyUtil.normalizeSearchType(bookType) == newType && TextUtils.equals(newId, currentBook?.id)) {
                        onRefreshButton()
                    }
                }
            }
        }

        private fun hideScrollView() {
            // Hides only the loading overlay.
            progressLayout?.visibility = View.GONE
        }
    }

    fun refreshBookState( book: Book?) {
        // An empty book leaves the page as it is.
        if (CollectionUtils.isEmpty(book)) {
            return
        }
        KJLoger.log(tag, "book?.state=" + book?.state + "id =")
        // Any state other than 5 shows the invalid-item dialog; bookType is filled from detailType
        // first if still 0, and the rest of the refresh still runs.
        if ( book==null||book.getState() != 5) {
            if (bookType == 0) {
                bookType = detailType
            }
            showInvalidDialog(true, false, null)
        }
        // Types 10 and 17 stop after hiding the VIP box (and, for 17, the bottom menu); only a
        // lost type 10 item goes on to the lost badge.
        if (isSpecialVersion) {
            if (isType17) {
                MyUtil.setVisibilityIfChanged(bottomMenu, View.GONE)
            }
            MyUtil.setVisibilityIfChanged(findViewById<RelativeLayout>(R.id.vip_parent), View.GONE)
            if (detailType == 10) {
                if (book?.isLose()!!) {
                    updateLoseState(book)
                }
            }
            return
        }
        val db = DbManager.getInstance().getWritableDatabase()
        // The cart status comes from local storage, keyed by the current user, title, id and
        // detailType.
        val status = LocalDbHelper.getCartStatus(db, AppConstants.currentUserId, currentBook!!.getTitleCn(), book!!.getId().toString() + "", detailType)
        if (book.getShow() != null) {
            KJLoger.log(tag, "书名：" + book.getTitleCn() + ": 状态 " + status + " isLose= " + book.isLose() + "  价格： " + book.getPrice() + "  " + book.getShow())
        }

        KJLoger.log(tag, " status--11-- =  " + status)
        if (handlePurchase(status)) {
            buyStateFlag = false
            KJLoger.log(tag, " hasBuy--11-- =  true")
            updateBottomButtons(status)// 更新当前状态
        } else {
            KJLoger.log(tag, " hasBuy--11-- =  false")

            MyUtil.setTextSafe(addCartButton, "加入购物车")
            MyUtil.setTextSafe(buyButton, "立即购买")
            showBuyPrice()
            MyUtil.setVisibilityIfChanged(addCartButton, View.VISIBLE)
        }
        // For types 7 and 8, an unbought item that allows trial reading shows the try-read row;
        // otherwise the book button row is hidden and the owned layout applied. detailType cannot
        // be 9 inside this branch.
        if (detailType == 7 || isThesis) {
            if (book!!.canTryRead() && !handlePurchase(status) && detailType != 9) {// 可以试读的书,没有买过
                MyUtil.setVisibilityIfChanged(checkParent, View.VISIBLE)
                MyUtil.setVisibilityIfChanged(tryReadView, View.VISIBLE)
                MyUtil.setVisibilityIfChanged(giftCheckBox, View.GONE)
            } else {
                MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.book_btn_parent), View.GONE)
                updateBottomButtons(status)
            }
        }

        // Lost badge, cover badges and download icon are updated last, after the buttons.
        updateLoseState(book)
        showBookCover(book, status)
        refreshFileState()


    }

    override fun onCancelled() {

    }

    fun sendStatusMessage() {
        // Sends 312 for an item in the favorites and 313 otherwise to messageHandler, which swaps
        // the like icon.
        if (isHouseBook()) {
            messageHandler.sendEmptyMessage(312)
        } else {
            messageHandler.sendEmptyMessage(313)

        }
    }

    fun showRebate(view: TextView, book: Book?) {
        if (book == null)
            return
        val show = book.getShow()
        // No show model or a lost book hides the label. It is visible only with discounts enabled
        // and a rebate other than 1 and 0. The text is rebate × 10 passed through
        // trimTrailingZero, so 0.85 yields "8.5" before trimming and the suffix "折"; the text is
        // set even when the label is hidden.
        if (show == null || book.isLose()) {
            MyUtil.setVisibilityIfChanged(view, View.GONE)
        } else {
            var visibility = View.GONE
            if (AppConstants.discountEnabled && show.getRebate() != 1f && show.getRebate() != 0f)    // 有折扣
                visibility = View.VISIBLE
            MyUtil.setVisibilityIfChanged(view, visibility)
            MyUtil.setTextSafe(view, MyUtil.trimTrailingZero("" + show.getRebate() * 10) + "折")
        }
    }

    fun onDownloadClick() {
        // Type 9 needs a login first.
        if (detailType == 9) {
            if (!checkLogin()) {
                return
            }
        }
        val info = buildFileInfo()
        if (info == null) {
            return
        }
        val dbManager = DbManager.getInstance().getWritableDatabase()
        val state = LocalDbHelper.getDownloadStatus(dbManager, info.getFileId(), info.getType())
        KJLoger.log(tag, "state = $state")
        // States 1, 2 and 3 already have a download, so the cache screen opens instead, with the
        // flag true unless the download has finished (2).
        if (state != 1 && state != 2 && state != 3) {
            if (!MyUtil.isNetworkConnected(hostActivity)) {
                MyUtil.showToastOnMain(hostActivity, "网络无连接,请开启网络")
                return
            }
            if (MyUtil.requestPermissions(this, 423)) {// 6.0动态权限,申请权限
                return
            }
            // Type 7 downloads straight from epubUrl. AppConstants.EPUB_DOWNLOAD_BLOCKED shows a
            // tip instead, and the server login check has to succeed.
            if (detailType == 7) {
                info.setUrl(currentBook?.epubUrl)
                if (CollectionUtils.isEmpty(info.getUrl())) {
                    MyUtil.showToastCenter(hostActivity, "无效的资源地址")
                    return
                }
                if (AppConstants.EPUB_DOWNLOAD_BLOCKED) {
                    MyUtil.showDownloadBlockedTip(hostActivity)
                    return
                }
                HttpUtil.checkLoginState(hostActivity, object : HttpCallback() {
                    override fun onSuccess(login: Boolean) {
                        super<HttpCallback>.onSuccess(login)
                        if (login) {
                            downloadBook(info, true)
                        }
                    }
                })
            } else {
                // Other types use the stored URL, or request it from the server, and fill a zero
                // length from the reported size; the download runs in the background with the flag
                // true.
                val url: String? = LocalDbHelper.getFileUrl(dbManager, currentBook?.getId(), displayType)
                if (MyUtil.isEmptyValue(url)) {
                    HttpUtil.getResourceUrl(currentBook?.getId(), detailType, object : HttpCallback() {
                        override fun onSuccess(content: BaseBean) {
                            super<HttpCallback>.onSuccess(content)
                            if (content is PurchasedInfo) {
                                val url = content.url
                                KJLoger.log(tag, "网络请求到的URL=$url")
                                info.setUrl(url)
                                if (info.getLength() == 0) {
                                    info.setLength(MyUtil.mbToBytes(content.size))
                                }
                                downloadBook(info, true)
                            }
                        }

                    })
                } else {
                    info.setUrl(url)
                    downloadBook(info, true)
                }
            }
        } else {
            ActMyCacheHome.openCacheHomeAt(getActivity(), state != 2)
        }
    }

    override fun onAccountLose() {
        // After the account is marked lost, the page refreshes and both like icons are set to
        // collect state 2.
        super.onAccountLose()
        refrush()
        CollectViewHelper.setCollectState(hostActivity, likeView, 2)
        CollectViewHelper.setCollectState(hostActivity, journalLikeView, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        KJLoger.log(tag, "requestCode = $requestCode resultCode =  $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Result codes by request: 101/101 rebinds the current book; 431/123 and 431/305 switch to
        // the owned layout; 400/401 refreshes and marks needRefresh; 317 refreshes. 431/123 is
        // matched before the 303-or-431 branch, so it never reaches that branch.
        if (requestCode == 101 && resultCode == 101) {
            KJLoger.log(tag, "更新数据")
            updateBookViews(currentBook)

        } else if (requestCode == 431 && resultCode == 123) {
            KJLoger.log(tag, "onActivityResult--购买成功--")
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
            needRefresh = true
        } else if (requestCode == 403 && resultCode == 401) {
            // 无需处理
        } else if (requestCode == 303 || requestCode == 431) {
            KJLoger.log(tag, "myResultCode = $requestCode")
            // 305, 306 and 308 all mark needRefresh and refresh the state. 306 also calls
            // addToCart, which removes the cart entries. 305 clears the selection and unchecks the
            // gift box; the others only redraw the list.
            if (resultCode == 305 || resultCode == 306 || resultCode == 308) {
                needRefresh = true
                if (resultCode == 306)
                    addToCart(currentBook)
                refreshBookState(currentBook)
                if (adapter != null) {
                    if (resultCode == 305) {
                        adapter!!.clearSelectedBooks()
                        if (giftCheckBox!!.isChecked) {
                            giftCheckBox?.isChecked = false
                        }
                    } else {
                        adapter!!.notifyDataSetChanged()
                    }
                }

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
        // needRefresh returns 401 and otherwise dataChanged returns 402; with neither set, no
        // result is set here.
        if (needRefresh) {
            setResult(401, Intent(this, ActBookList::class.java))
        } else if (dataChanged) {
            setResult(402)
        }
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is chosen before super.onCreate so it applies to the window being created; API
        // 26 and above gets the opaque theme.
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 8.0 及以上使用不透明主题
            setTheme(R.style.NoTranslucent)
        }
        MyUtil.setStatusBarStyle(this, false)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        KJLoger.log(tag, "ondestroy")
        // Unregisters only after downloadBook has registered the receiver. The request's c() and
        // f() are called before the reference is cleared, and a running worker thread is
        // interrupted.
        if (receiverRegistered) {
            unregisterReceiver(activeUpdateReceiver)
        }
        if (libraryCollection != null) {
            libraryCollection!!.unbind()
        }

        if (http != null) {
            http!!.c()
            http!!.f()
        }
        http = null
        if (workThread != null) {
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
        // Back first closes the catalog or share popup if either is showing; otherwise
        // onBackPressed sets the result and finishes, and the key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        // Only request code 111 is handled. Because PERMISSION_GRANTED is 0, allZero means every
        // permission was granted, and anything else shows the hint for 423.
        if (requestCode == 111) {
            if (!MyUtil.allZero(grantResults)) {// 权限被拒绝了
                MyUtil.showPermissionDialog(this, MyUtil.getPermissionHint(423))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the list on return so purchases or cart changes made on other pages show.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        KJLoger.log(tag, "onResume")
    }

    fun refreshFileState() {
        // Shows the stored download status of the cached file on the header icon; without a
        // FileInfo nothing changes.
        val info = buildFileInfo()
        if (info == null) {
            return
        }

        val db = DbManager.getInstance().getWritableDatabase()
        val state = LocalDbHelper.getDownloadStatus(db, info.getFileId(), info.getType())
        KJLoger.log(tag, "state = $state")
        setDownloadState(state)
    }

    fun openTmLink() {
        // With neither package installed, the web URL is used. Otherwise an item id is preferred
        // over a shop id, with the first package's prefix whenever it is installed. For example,
        // only the first installed and bookId "123" gives firstAppBookUrl + "123", opened with
        // MyUtil.openUrl.
        if (CollectionUtils.isEmpty(tmModel)) {
            return
        }
        val firstInstalled = MyUtil.isPackageInstalled(activity, firstAppPackage)
        val secondInstalled = MyUtil.isPackageInstalled(activity, secondAppPackage)
        val url: String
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
            // With the second package installed, even a first-package URL is opened through
            // MyUtil.openTaobaoLink, with a flag saying whether it is an item link.
            if (secondInstalled) {
                MyUtil.openTaobaoLink(activity, url, CollectionUtils.isNotEmpty(tmModel?.bookId))
            } else {
                MyUtil.openUrl(activity, url)
            }
        }
    }

    fun updateLoseState(book: Book?) {
        // A lost item hides the discount label and bottom menu. Type 8 clears the journal lost
        // views and shows them again only if the journal itself is lost; other types show the lost
        // view and the badge on getCoverView.
        if (book?.isLose()!!) {
            MyUtil.setVisibilityIfChanged(discountView, View.GONE)
            MyUtil.setVisibilityIfChanged(bottomMenu, View.GONE)
            if (detailType == 8) {// 期刊
                MyUtil.setVisibilityIfChanged(loseImage, View.GONE)
                MyUtil.setVisibilityIfChanged(vipImage, View.GONE)
                resetJournalViews()
                if (CollectionUtils.isNotNull(book?.journal)) {
                    if (book?.journal!!.isLose) {
                        MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_lost_bg), View.VISIBLE)
                        var img = findViewById<View>(R.id.journal_lose_img)
                        MyUtil.setVisibilityIfChanged(img, View.VISIBLE)
                        MyUtil.setImageResourceIfValid(img as ImageView, R.mipmap.book_state_lose)
                        MyUtil.setTextColorRes(activity, titleView, R.color.color_8f8f)
                        MyUtil.setTextColorRes(activity, contentView, R.color.b3b3b3)
                        MyUtil.setTextColorRes(activity, authorView, R.color.b3b3b3)
                        findViewById<View>(R.id.image_lay)?.setPadding(0, 0, 0, 0)
                    }
                }
            } else {
                MyUtil.setVisibilityIfChanged(lostView, View.VISIBLE)
                val ibLose = getCoverView()
                MyUtil.setVisibilityIfChanged(ibLose, View.VISIBLE)
                MyUtil.setImageResourceIfValid(ibLose, R.mipmap.book_state_lose)
            }
        }
    }

    override fun refrush() {
        // Without a current book nothing refreshes. The adapter drops selections that are no
        // longer available before redrawing, and types 10 and 17 stop there.
        if (currentBook == null) {// 如果没数据
            return
        }
        sendStatusMessage()
        if (adapter != null) {
            adapter!!.removeUnavailableSelected()
            adapter!!.notifyDataSetChanged()
        }
        if (isSpecialVersion) {
            return
        }
        val db = DbManager.getInstance().getWritableDatabase()
        val status = LocalDbHelper.getCartStatus(db, AppConstants.currentUserId, currentBook?.getTitleCn(), currentBook!!.getId().toString() + "", detailType)

        KJLoger.log(tag, " status--11-- =  $status")
        if (handlePurchase(status)) {
            updateBottomButtons(status)
        } else {
            // A readable trial hides the start-read button, since the try-read row offers reading;
            // otherwise it stays visible beside the cart and buy buttons.
            if (currentBook!!.canTryRead()) {
                MyUtil.setVisibilityIfChanged(startReadButton, View.GONE)
            } else {
                MyUtil.setVisibilityIfChanged(startReadButton, View.VISIBLE)//开始阅读
            }
            MyUtil.setVisibilityIfChanged(addCartButton, View.VISIBLE)
            addCartButton?.text = "加入购物车"
            buyButton?.text = "立即购买"
            showBuyPrice()
        }

    }

    internal inner class LikeHandler : Handler() {

        /**
         * 312 shows the favorite icon and 313 the non-favorite one; other codes are ignored.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                312 -> MyUtil.setImageResourceIfValid(likeView, R.mipmap.book_detail_praize)
                313 -> MyUtil.setImageResourceIfValid(likeView, R.mipmap.book_detail_in_praize)
                else -> {
                }
            }


        }

    }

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

    /**
     * Created by initTypeLayout only for types other than 8, 9, 10 and 17; for those types
     * bindAuthors' setAuthors call sees null and does nothing.
     */
    private var authorAdapter: AuthorListAdapter? = null

    /**
     * Set by updateVip after a membership change.
     */
    private var resultChanged = false

    @BindView(id = R.id.act_book_detail_titleId)
    private var titleTextView: TextView? = null

    @BindView(id = R.id.act_book_detail_try_readId, click = true)
    private var tryReadTabView: TextView? = null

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

    @BindView(id = R.id.book_detail_authJianjieId)
    private var book_detail_authJianjie: CheckOverSizeTextView? = null

    override fun onCollectionAdded(id: String) {
        // Mirror of onCollectionRemoved: sets the flag where isHouseBook reads it and sends 312;
        // needRefresh is not set here.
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
        when (bookType) {
            // Types 10 and 17 use the journal buttons and a select-all row, whose checkbox drives
            // onBuyCheckChanged.
            10, 17 -> {
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_btn_parent), View.GONE)
                MyUtil.setVisibilityIfChanged(findViewById(R.id.journal_btn_parent), View.VISIBLE)
                (findViewById<View>(R.id.relative_articleId) as LinearLayout?)?.visibility = View.GONE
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
        // Every other type, for example 7, gets the author list adapter and the book buttons and
        // returns without a BookListAdapter.
        if (!(bookType == 8 || bookType == 9
                        || bookType == 10 || bookType == 17)) {
            authorAdapter = AuthorListAdapter(activity, false, false)
            book_detail_author_listviewId?.adapter = authorAdapter
            checkBox?.visibility = View.GONE
            checkParent?.visibility = View.GONE
            MyUtil.setVisibilityIfChanged(findViewById(R.id.book_btn_parent), View.VISIBLE)
            return
        }
        // Types 8 and 9 show the related section, labelled "相关论文" for 8 and "相关范本" for 9, hide the
        // select-all row, and show the book buttons only for 8.
        if (bookType == 8 || bookType == 9) {
            MyUtil.setTextSafe(relativeTextView, if (isThesis) "相关论文" else "相关范本")
            relativeParent?.visibility = View.VISIBLE
            fromJikanParent?.visibility = View.VISIBLE
            book_fers_item_bookLayId?.visibility = View.GONE
            (findViewById<View>(R.id.main_adapter_countId) as TextView?)?.visibility = View.GONE
            (findViewById<View>(R.id.relative_articleId) as LinearLayout?)?.visibility = View.VISIBLE
            checkBox?.visibility = View.GONE
            checkParent?.visibility = View.GONE

            jikan_listviewId?.setPadding(activity?.let { DensityUtils.dip2px(it, 15F) }!!, 0,
                    DensityUtils.dip2px(activity!!, 15F),0)
            titleTextView?.setPadding(0,0,0,DensityUtils.dip2px(activity!!, 10F))
            MyUtil.setVisibilityIfChanged(findViewById(R.id.book_btn_parent), if (isType9Or17()) View.GONE else View.VISIBLE)
            var left_price = findViewById<View>(R.id.left_price) as LinearLayout?
            var layoutParams = left_price?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = DensityUtils.dip2px(this.getActivity(),5F)
            var param2 = typeLayId?.layoutParams as LinearLayout.LayoutParams
            param2.topMargin = DensityUtils.dip2px(this.getActivity(),8F)
        }
        jikan_series_LayId?.visibility?.let { if(it == View.VISIBLE) jikan_series_LayId?.visibility = View.GONE }
        jikan_listviewId?.isFocusable = false
        jikan_listviewId?.setHeaderDividersEnabled(false)
        jikan_listviewId?.setFooterDividersEnabled(false)
        // The adapter shares bookList and handler with this page and gets displayType. Prices are
        // shown for every type except 8, and a row tap goes through onRelatedItemClick.
        adapter = BookListAdapter(bookList, this,
                handler, displayType, true, !isMasterplateType(),
                !isMasterplateType(), if (isMasterplateType()) 3 else 0)
        adapter!!.setSingleLineTitle(true)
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
        // After a login change, the selection is cleared, the detail reloaded, and the cart loaded
        // again.
        super.updateLoginInfo()
        KJLoger.log(logTag, "--updateLoginInfo--")
        adapter?.clearSelection()
        showDialog()
        onGetDetail()
        // 刷新时，加载购物车状态
        showCart(true)
    }

    override fun updateVip() {
        // A membership change reloads the detail, since prices and VIP offers depend on it.
        super.updateVip()
        KJLoger.log(logTag, "--updateVip--")
        onGetDetail()
        resultChanged = true
    }

    /**
     * 设置图片
     */
    fun showBookCover(book: Book, fileType: Int) {
        // The VIP box is always hidden here. Types 9 and 17 get no badge. Type 8 uses the article
        // image and others the lose image, with the other view hidden.
        isType9Or17()
        MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.vip_parent) as RelativeLayout?, View.GONE)
        if (isType9Or17()) return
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
        // Principal authors, or the source list for types 9 and 17, come first, followed by the
        // other authors.
        authorList.clear()
        val brief: String? = book.brief
        val firstAuthors = if (isType9Or17()) book.sourceList else book.principalAuthorList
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
            // An empty name on the first author hides the author rows; otherwise at most the first
            // two authors go to the adapter, so five authors show two, and the "more" row opens
            // all five.
            if (nameCn.isNullOrEmpty()) {
                MyUtil.setVisibilityIfChanged(findViewById(R.id.book_detail_suojinId), View.GONE)
                MyUtil.setVisibilityIfChanged(look_cotlog_layId, View.GONE)
                MyUtil.setVisibilityIfChanged(book_detail_author_listviewId, View.GONE)
            }else{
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
        // The displayed names come from book.authorList for 8, from book.sourceList for 9, and
        // from the combined list for every other type.
        val shownAuthors = if (isMasterplateType()) {
            if (isType9Or17()) book.sourceList else book.authorList
        } else {
            authorList
        }
        //单独处理类型为书籍的作者列表
        if (isType9Or17()) {
            MyUtil.setVisibilityIfChanged(authorTxt, View.GONE)
            MyUtil.setVisibilityIfChanged(mainAuthorLayId, View.VISIBLE)
            MyUtil.fillFilteredAuthorTags(
                    mainAuthorLayId!!, activity,
                    shownAuthors, (mainAuthorLayId as LinearLayout).width, "著", true)
        } else {
            if (bookType2 == 7) {
                val absParams = authorTxt?.layoutParams as LinearLayout.LayoutParams
                absParams.topMargin = DensityUtils.dip2px(this.getActivity(), 8F)
                absParams.bottomMargin = DensityUtils.dip2px(this.getActivity(), 8F)
            }
            MyUtil.setVisibilityIfChanged(authorTxt, View.VISIBLE)
            MyUtil.setVisibilityIfChanged(mainAuthorLayId, View.GONE)
            MyUtil.setVisibilityIfChanged(othorAuthorLayId, View.GONE)
            val bookAuthor = MyUtil.formatAuthors(shownAuthors, bookType2 == 7, false)
            MyUtil.setTextSafe(authorTxt, bookAuthor)
        }
        var title = book.titleCn
        // The introduction is cut to 3 lines for types 8, 9, 10 and 17 and to 6 for the rest.
        book_detail_contentJianjie?.maxLines = if (isType8Or10() || isType9Or17()) 3 else 6
        MyUtil.setTruncatedText(
                book_detail_contentJianjie!!, book_detail_contentJianjie!!.maxLines, brief)
        book_detail_authJianjie?.visibility = View.GONE
        titleTextView?.text = MyUtil.formatParentheses(title)
    }

    fun updateBuyButton(macth: Int) {
        // Owned items hide the VIP buy button. Type 8 leaves it as it is. For activities 3 and 5
        // it is hidden only when the user level reaches the required rank; every other activity
        // hides it. For example activity 3 with rank 3 and level 2 keeps it visible.
        if (handlePurchase(macth)) {
            MyUtil.setVisibilityIfChanged(buyVipBottomButton, View.GONE)
            return
        }
        var show = book2?.show
        if (show != null) {
            val level: Int = show.userRank
            val vip: Int = show.getUserLevel()
            val activity: Int = show.activity
            if (bookType2 == 8) {
                return
            }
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

	private var showCacheTipDialog = false

	override fun widgetClick(v: View?) {
		super.widgetClick(v)
		when (v?.id) {
			// Clicks are dispatched by view ID; most actions need book2 and return silently
			// without it.
			R.id.second_main_head_relayId, R.id.back -> onBackPressed()
			R.id.head_title_view_likeId, R.id.journal_likeId ->{
				// 点击收藏
				if (book2 == null) return
				toggleFavorite()
			}
			R.id.like_tv2Id -> toggleFavorite()
			// Only type 10 has a catalog popup; it is built once with the item's title and id.
			R.id.head_title_view_catologImgId -> {
				if (book2 == null) return
				if (bookType2 == 10) {
					if (bookSelectPop == null) {
						bookSelectPop = BookSelectPop(activity, 10,
								book2!!.titleCn, book2!!.id)
					}
					bookSelectPop?.show(topLine)
				}
			}
			R.id.head_title_view_shareImgId, R.id.journal_shareImgId -> {
				// 分享
				if (book2 == null) return

				// On type 10 the header share icon opens the library URL; every other share tap
				// opens the share popup.
				if (v?.id == R.id.head_title_view_shareImgId && bookType2 == 10) {
					if (MyUtil.isNotEmpty(book2!!.libUrl)) {
						MyUtil.openUrl(getActivity(), book2!!.libUrl)
					}
				} else {
					showShareView()
				}
			}
			R.id.book_detail_add_cart_btnId -> {// 加入购物车
				if (book2 == null) return

				// Type 10 adds the selected articles as type 8 cart models; return@run leaves only
				// the run block, so an empty selection ends with a toast. Other types add this one
				// item and, on success, relabel the button "已在购物车".
				if (bookType2 == 10) {
					run {
						if (adapter == null) return@run
						val bookList = adapter?.getSelectedBooksWithType()
						if (bookList == null || bookList.size == 0) {
							MyUtil.showToastOnMain(activity, "请选取需要购买的论文")
							return@run
						}
						CartUtil.getInstance().showCart(activity, CartUtil.buildBookModels(bookList), 8,
								0, false, true, object : CartUtil.CartListener {
							override fun onResult(success: Boolean, position: Int) {
								KJLoger.log(logTag, " success = $success position = $position")
								if (success) {
									adapter?.notifyDataSetChanged()
								}
							}

							override fun onError(errorCode: Int, message: String) {}
						})
					}
				} else {
					CartUtil.getInstance().showCart(activity, CartUtil.buildBookModel(book2, bookType2), bookType2, 0,
							true, true, object : CartUtil.CartListener {
						override fun onResult(success: Boolean, position: Int) {
							KJLoger.log(logTag, " success = $success position = $position")
							if (success) {
								adapter?.notifyDataSetChanged()
								needRefresh = true
								addCartButton?.text = "已在购物车"
							}
						}

						override fun onError(errorCode: Int, message: String) {}
					})
				}
			}

			R.id.paper_buy -> {
				// The shop link is fetched once from the base URL, type and id; if Gson cannot
				// parse it, the fields are read one by one from a JSONObject.
				if (CollectionUtils.isEmpty(tmModel)) {
					val url = String.format("%s/%s/%s", ApiUrls.getTMBookShopUrl, bookType2, book2?.id)
					JsonHttpRequest<String>().setRequestMethod(0)
							.addParam("", "")
							.init(url, false).build().request(object : TypedHttpCallback<String>() {
								public override fun onData(s: String?) {
									super.onData(s)
									if (s == null) return
									try {
										tmModel = Gson().fromJson(s, TMModel::class.java)
										openTmLink()
									} catch (e: Exception) {
										KJLoger.log(logTag, "解析异常：" + e.message)
										val jsonObject = JSONObject(s)
										tmModel = TMModel()
										tmModel?.bookId = jsonObject.getString("bookId")
										tmModel?.shopId = jsonObject.getString("shopId")
										tmModel?.url = jsonObject.getString("url")
										openTmLink()
									}
									KJLoger.log(logTag, " onResult：TMModel:$s")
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
					openTmLink()
				}
			}
			R.id.buy_vip_bottom -> {
				var model: ShowModel? = null
				if (book2 != null) {
					model = book2!!.show
				}
				// Only activities 3 and 5 with rank 2 or 3 act, and both ranks open membership
				// page 1.
				if (model?.activity == 5 || model?.activity == 3) {
					if (model?.userRank == 2) {
						ActVip.start(1, getActivity())
					} else if (model?.userRank == 3) {
						ActVip.start(1, getActivity())
					}
				}
			}
			R.id.book_detail_buy_btnId, R.id.book_detail_book_buy_btnId -> {// 购买
				if (book2 == null) return
				// 登陆检查
				if (checkLogin()) {
					HttpUtil.checkLoginState(activity, object : HttpCallback() {
						override fun onSuccess(hasLogin: Boolean) { // 已登陆
							super.onSuccess(hasLogin)
							if (hasLogin) {
								// When hasPurchased already holds, buying is skipped and the
								// tap is handed to the start-read button instead.
								if (hasPurchased) {
									startReadButton?.performClick()
									return
								}
								if (bookType2 == 10) {
									if (adapter == null) return
									val selectedBooksWithType = adapter?.getSelectedBooksWithType()
									if (selectedBooksWithType == null || selectedBooksWithType.size == 0) {
										MyUtil.showToastOnMain(activity, "请选取需要购买的论文")
										return
									}
									reinitAndCheck()
								} else {
									if (LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, book2?.titleCn, book2?.id.toString() + "", bookType2) == 2) {
										MyUtil.showToastOnMain(activity, "该商品已购买")
										return
									}
									reinitAndCheck()
								}
							}
						}
					})
				}
			}
			// This button's tap is ignored.
			R.id.book_detail_start_large_read_btnId -> return
			R.id.book_detail_start_read_btnId, 2131297522, R.id.act_book_detail_try_readId -> {// 开始阅读
				if (book2 == null) return
				// The try-read button sets hasPurchased so openBook skips the purchase check, and
				// reports the trial with type 7.
				if (v?.id == R.id.act_book_detail_try_readId) {
					hasPurchased = true
					SaEventTracker.trackReadingDemo(getIntent().getBooleanExtra("isBannerProduct", false),
							getIntent().getBooleanExtra("isHPProduct", false),
							book2, 7)
				}
				// 登陆检查
				if (checkLogin()) {
					openBook()
				}
			}

			R.id.act_bookdetail_catLogLay -> {
				if (book2 == null) return
				// Opens the catalog only when one exists.
				if (MyUtil.isEmptyValue(book2?.catalog)) return
				val intent = Intent(this@ActBookDetail, ActCatlog::class.java)
				intent.putExtra("catlog", book2?.catalog)
				intent.putExtra("title", book2?.titleCn)
				startActivity(intent)
			}
			R.id.act_bookdetail_audioBookLay -> {
				// 有声书
				if (book2 == null) return
				val audioIntent = Intent(this, ActAudioBook::class.java)
				audioIntent.putExtra("book", book2)
				startActivity(audioIntent)
			}
			R.id.book_detail_contentJianjieId, R.id.act_book_detail_jiJieMore_imgId, R.id.more_lineanLayId -> { // 内容简介
				if (book2 == null) return
				// Opens the full introduction (type 1) only when the text is non-empty.
				if (MyUtil.isEmptyValue(contentIntroView?.text)) return
				val intent = Intent(activity, ActBookMoreContet::class.java)
				intent.putExtra("content", contentIntroView?.text?.toString())
				intent.putExtra("title", "内容简介")
				intent.putExtra("type", 1)
				startActivity(intent)
			}
			R.id.authorImgId, R.id.author_jianjieMoreLayId, R.id.look_cotlog_layId -> {// 作者简介
				if (book2 == null) return
				// The author list page (type 2) opens only for more than two authors and receives
				// the whole list inside a Material.
				if (authorList.size > 2) {
					val detailIntent = Intent(activity, ActBookMoreContet::class.java)
					detailIntent.putExtra("content", if (authIntroView == null) {
						null
					} else {
						authIntroView!!.text?.toString()
					})
					detailIntent.putExtra("title", "作者列表")
					val material = Material()
					material.authorList = authorList
					detailIntent.putExtra("data", material)
					detailIntent.putExtra("type", 2)
					startActivity(detailIntent)
				}
			}
			// Downloading needs a login and an owned item; the ownership check uses the local cart
			// status.
			R.id.head_download_state -> if (checkLogin()) { // 下载
				if (!handlePurchase(LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, book2?.titleCn, book2?.id.toString() + "", bookType2))) {
					MyUtil.showToastOnMain(getActivity(), "请先购买再下载")
					return
				}
				onDownloadClick()
			}
			// Type 8 opens its journal as a type 10 detail of this activity; type 9 opens the
			// masterplate source as type 17 in ActOriginDetail.
			R.id.from_jikan_parent_layId -> if (isMasterplateType()) {
				if (book2 == null) return
				val intent = Intent()
				if (isThesis) {
					activity?.let { intent.setClass(it, ActBookDetail::class.java) }
				} else {
					activity?.let { intent.setClass(it, ActOriginDetail::class.java) }
				}
				if (isThesis) {
					intent.putExtra("bookId", if (book2 == null) {
						null
					} else {
						if (book2!!.journal == null) {
							null
						} else {
							book2!!.journal.id
						}
					})
				} else {
					intent.putExtra("bookId", if (parentBook == null) {
						null
					} else {
						if (parentBook!!.masterplateSource == null) {
							null
						} else {
							parentBook!!.masterplateSource.id
						}
					})
				}
				intent.putExtra("bookName", book2?.titleCn)
				intent.putExtra("type", if (isThesis) 10 else 17)
				intent.putExtra("preUrl", pageName)
				intent.putExtra("preLevel", getResType())
				intent.putExtra("preProductName", getProductName())
				startActivity(intent)
			}
			R.id.from_jikan_parent_layId -> startActivity(Intent(activity, ActBookDetailList::class.java))
			R.id.check_parentId, R.id.check_all_text -> {
				// Toggling the box fires its change listener, so this acts like tapping
				// select-all.
				if (CollectionUtils.isEmpty(checkBox)) return
				if (checkBox != null) checkBox!!.isChecked = !checkBox!!.isChecked
			}
			R.id.book_detail_authorNameId -> {// 作者名称
				if (book2 == null) return
				val detailIntent = Intent(activity, ActAuthorDetail::class.java)
				detailIntent.putExtra("faceImg", coverUrl)
				// Passes the cover URL and, if present, the first principal author's id.
				if (book2?.principalAuthorList != null) if (book2!!.principalAuthorList.size > 0) detailIntent.putExtra("authorId", book2?.principalAuthorList?.get(0)?.id)
				startActivity(detailIntent)
			}
		}
	}

    @BindView(id = R.id.main_adapter_imagId)
    private var readBookImg: RoundImageView? = null

    @BindView(id = R.id.buy_vip)
    private var tv_buy: TextView? = null

    @BindView(id = R.id.mine_vip_type)
    private var vipTypeView: ImageView? = null

    @BindView(id = R.id.main_adapter_contentId)
    private var introductionTv: TextView? = null

    @BindView(id = R.id.main_adapter_main_authorId)
    private var articleCountTv: TextView? = null

    @BindView(id = R.id.myScrollViewId)
    private var myScrollView: MyScrollView? = null

    @BindView(click = true, id = R.id.act_book_detail_try_readId)
    private var startReadBtn: TextView? = null

    private var authorized = false

    fun showBookInfo(bookTitle: String?, bookIntro: String?, volume: String?) {
        // Sets the header title and introduction and posts the two-line checks, which read titleTv
        // with !!. The count reads "共<volume>篇", and the cover height is set by ratio.
        if (bookTitle != null) {
            titleTv?.text = bookTitle
            titleTv!!.post { updateTitleLineSpacing() }
        }
        if (bookIntro != null) {
            introductionTv?.text = bookIntro
            titleTv!!.post { updateBriefLineSpacing() }
        }
        articleCountTv?.text = "共${volume}篇"
        MyUtil.setViewHeightByRatio(activity, readBookImg, 180, 0f)
    }

    fun updateVipStatus(status: Int) {
        // Applies only to unbought items that are not lost; every other case hides the VIP box. A
        // missing show model returns without touching the box.
        if (!handlePurchase(status) && !book2!!.isLose) {
            // 此处用于根据activity类型，不同的显示不同等级的会员信息
            val show: ShowModel? = book2?.show
            if (show != null) {
                val rank = show.userRank
                val level: Int = show.userLevel
                when (show.activity) {
                    // Activities 1 and 2 are timed free offers: the badge is resized to 50 × 17
                    // dp, a user below the rank gets an open button, and an equal non-zero level
                    // gets a renew button.
                    1, 2 -> {
                        vipTypeView?.setImageResource(R.mipmap.ic_limit_svip)
                        if (vipTypeView != null) {
                            vipTypeView?.layoutParams?.height = DensityUtils.dip2px(activity, 17f)
                            vipTypeView?.layoutParams?.width = DensityUtils.dip2px(activity, 50f)
                        }
                        when (rank) {
                            2 -> {
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "VIP限时免费")
                                setVipStyle(1)
                            }
                            3 -> {
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "SVIP限时免费")
                                setVipStyle(2)
                            }
                        }

                        if (level < rank) {
                            when (rank) {
                                2 -> {
                                    MyUtil.setTextSafe(tv_buy, "开通VIP")
                                    setBuyClickListener(0, true)
                                }
                                3 -> {
                                    MyUtil.setTextSafe(tv_buy, "开通SVIP")
                                    setBuyClickListener(1, true)
                                }
                            }
                        } else if (level > 0 && level == rank) {
                            when (rank) {
                                2 -> {
                                    MyUtil.setTextSafe(tv_buy, "续费VIP")
                                    setBuyClickListener(0, true)
                                }
                                3 -> {
                                    MyUtil.setTextSafe(tv_buy, "续费SVIP")
                                    setBuyClickListener(1, true)
                                }
                            }
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
                        }
                    }
                    // Exclusive content: below the rank, the button leads to the explanation page,
                    // with page type 1 for rank 2 and 2 for rank 3.
                    3 // 专享
                    -> {
                        when (rank) {
                            2 -> {
                                vipTypeView?.setImageResource(R.mipmap.vip_mine_type_log)
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "VIP专享")
                                setVipStyle(1)
                            }
                            3 -> {
                                vipTypeView?.setImageResource(R.mipmap.svip_mine_logo_large)
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "SVIP专享")
                                setVipStyle(2)
                            }
                        }
                        if (level < rank) {
                            MyUtil.setTextSafe(tv_buy, "了解特权")
                            setBuyClickListener(if (rank == 2) 1 else 2, false)
                        } else if (level > 0 && level == rank) {
                            when (rank) {
                                2 -> {
                                    MyUtil.setTextSafe(tv_buy, "续费VIP")
                                    setBuyClickListener(0, true)
                                }
                                3 -> {
                                    MyUtil.setTextSafe(tv_buy, "续费SVIP")
                                    setBuyClickListener(1, true)
                                }
                            }
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
                        }
                    }
                    // Free reading for members: for example rank 3 at level 2 shows the SVIP badge
                    // and "SVIP免费阅读", and the "开通会员" button opens membership page 1.
                    4 // 免费
                    -> {
                        when (rank) {
                            2 -> {
                                vipTypeView?.setImageResource(R.mipmap.vip_mine_type_log)
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "VIP免费阅读")
                                setVipStyle(1)
                            }
                            3 -> {
                                vipTypeView?.setImageResource(R.mipmap.svip_mine_logo_large)
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "SVIP免费阅读")
                                setVipStyle(2)
                            }
                        }
                        if (level < rank) {
                            MyUtil.setTextSafe(tv_buy, "开通会员")
                            setBuyClickListener(1, true)
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
                        }
                    }
                    // Member pricing: below the rank shows the explanation page, level 2 is
                    // offered the SVIP upgrade, and anyone else has the box hidden.
                    5 // 会员
                    -> {
                        if (level < rank) {
                            MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "开通会员，立享新书")
                            MyUtil.setTextSafe(tv_buy, "了解特权")
                            when (rank) {
                                2 -> {
                                    setVipStyle(1)
                                    setBuyClickListener(2, false)
                                    vipTypeView?.setImageResource(R.mipmap.vip_mine_type_log)
                                }
                                3 -> {
                                    setVipStyle(2)
                                    setBuyClickListener(2, false)
                                    vipTypeView?.setImageResource(R.mipmap.svip_mine_logo_large)
                                }
                            }
                        } else if (level == 2) {
                            MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "开通SVIP，立享更低折扣")
                            MyUtil.setTextSafe(tv_buy, "开通SVIP")
                            setBuyClickListener(1, true)
                            setVipStyle(2)
                            vipTypeView?.setImageResource(R.mipmap.svip_mine_logo_large)
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
                        }
                    }
                    else -> {
                        // Other activities depend on level only: 1 is offered membership, 2 the
                        // SVIP upgrade, 3 has the box hidden, and other levels leave the box as it
                        // is.
                        when (level) {
                            1 -> {
                                vipTypeView?.setImageResource(R.mipmap.vip_mine_type_log)
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "开通会员，欢享折扣")
                                MyUtil.setTextSafe(tv_buy, "开通会员")
                                setVipStyle(1)
                                setBuyClickListener(1, true)
                            }
                            2 -> {
                                vipTypeView?.setImageResource(R.mipmap.svip_mine_logo_large)
                                MyUtil.setTextSafe(findViewById<View?>(R.id.vip_tips) as TextView?, "开通SVIP，立享更低折扣")
                                MyUtil.setTextSafe(tv_buy, "开通SVIP")
                                setVipStyle(2)
                                setBuyClickListener(1, true)
                            }
                            3 -> MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
                        }
                    }
                }
            }
            return
        }
        MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
    }

    fun showJournalInfo(journal: JournalEntity?) {
        // Journal version of showBookInfo; after setting the brief it posts
        // adjustTitleLineSpacing.
        if (CollectionUtils.isEmpty(journal)) {
            return
        }
        val titleCn = journal?.titleCn
        if (titleCn != null) {
            titleTv?.text = titleCn
            titleTv!!.post { updateTitleLineSpacing() }
        }
        val brief = journal?.brief
        if (brief != null) {
            introductionTv?.text = brief
            titleTv!!.post { adjustTitleLineSpacing() }
        }
        articleCountTv?.text = "共" + journal?.total + "篇"
        MyUtil.setViewHeightByRatio(activity, readBookImg, 180, 0f)
    }

    fun setOverLineListener(textView: CheckOverSizeTextView?, type: Int) {
        // Forwards the overflow state of the text view to onTabCheckChanged under the given mode.
        val bookDetailOverLineChangedDecorator = { isOver: Boolean ->
            onTabCheckChanged(type, isOver)
            Unit
        }
        textView?.setOnOverLineChangedListener(bookDetailOverLineChangedDecorator)
    }

    private fun resetJournalViews() {
        // Hides both journal lost views, so updateLoseState shows them only when the journal
        // itself is lost.
        MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_lost_bg), View.GONE)
        MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.journal_lose_img), View.GONE)
    }
}
