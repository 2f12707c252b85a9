package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import app.data.DbManager
import app.data.LocalDbHelper
import app.dialog.GiftCardResultDialog
import com.google.gson.Gson
import fg.HttpCallback
import fg.ScrollListener
import app.util2.CartUtil
import app.util2.CollectionUtils
import app.util2.JsonHttpRequest
import app.util2.TypedHttpCallback
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Author
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.Material
import zenmemex.phonelawyer.allbean.ShowModel
import zenmemex.phonelawyer.allbean.TMModel
import zenmemex.phonelawyer.audio.ActAudioBook
import zenmemex.phonelawyer.customviews.BookSelectPop
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.dialog.CacheDownloadTipsDialog
import zenmemex.phonelawyer.sa.SaEventTracker
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.vip.ActVip
import app.config.AppConstants
import org.json.JSONObject
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import adapters.BookListAdapter
import app.common.ApiUrls
import app.ui.dialog.CollectionDialog

class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {
	private var buyDialog: GiftCardResultDialog? = null

	private var bookSelectPop: BookSelectPop? = null

	@BindView(id = R.id.fist_adapter_bookLayId, click = true)
	private var bookCoverView: ImageView? = null

	private var adapter: BookListAdapter? = null
	private var bookType2 = 0

	@BindView(id = R.id.main_head)
	private var mainHeadView: View? = null

	private var isCollected = false

	@BindView(id = R.id.act_book_detail_checkId, click = true)
	private var checkBox: CheckBox? = null
	private var coverUrl: String? = null

	private var hasPurchased = false

	private val logTag: String
	private val detailLink: String
	private val pageTag: String
	private var book2: Book? = null

	var parentBook: Book? = null
	private var showCacheTipDialog = false
	private var cacheTipsDialog: CacheDownloadTipsDialog? = null
	private var tmModel: TMModel? = null

	@BindView(id = R.id.topLineId)
	var topLine: View? = null

	/**
	 * 内容简介
	 */
	@BindView(id = R.id.book_detail_contentJianjieId, click = true)
	private var contentIntroView: CheckOverSizeTextView? = null

	/**
	 * 作者列表
	 */
	var authorList: MutableList<Author>

	private var activity: Activity? = null

	private var isFileDownloaded = false

	/**
	 * 作者简介
	 */
	@BindView(id = R.id.book_detail_authJianjieId)
	private var authIntroView: CheckOverSizeTextView? = null

	protected var enabled = true
	override fun widgetClick(v: View?) {
		super.widgetClick(v)
		when (v?.id) {
			R.id.second_main_head_relayId, R.id.back -> onBackPressed()
			R.id.head_title_view_likeId, R.id.journal_likeId ->{
				// 点击收藏
				if (book2 == null) return
				toggleFavorite()
			}
			R.id.like_tv2Id -> toggleFavorite()
			R.id.head_title_view_catologImgId -> {
				if (book2 == null) return
				if (bookType2 == 10) {
					// The catalog popup is built once with the first book2 title and id, then
					// reused.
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

				// For type 10, the head share icon opens libUrl instead of the share panel, and
				// does nothing if libUrl is empty. The journal share icon always shares.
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

				// For type 10, the cart gets every item selected in the adapter and is opened with
				// cart type 8, not bookType2.
				if (bookType2 == 10) {
					run {
						if (adapter == null) return@run
						val bookList = adapter?.getSelectedBooksWithType()
						// Empty or missing selection stops with a toast and never opens the cart.
						if (bookList == null || bookList.size == 0) {
							MyUtil.showToastOnMain(activity, "请选取需要购买的论文")
							return@run
						}
						CartUtil.getInstance().showCart(activity, CartUtil.buildBookModels(bookList), 8,
								0, false, true, object : CartUtil.CartListener {
							override fun onResult(success: Boolean, position: Int) {
								KJLoger.f(logTag, " success = $success position = $position")
								if (success) {
									adapter?.notifyDataSetChanged()
								}
							}

							override fun onError(errorCode: Int, message: String) {}
						})
					}
				} else {
					// For other types, the single book goes in with its own bookType2.
					CartUtil.getInstance().showCart(activity, CartUtil.buildBookModel(book2, bookType2), bookType2, 0,
							true, true, object : CartUtil.CartListener {
						override fun onResult(success: Boolean, position: Int) {
							KJLoger.f(logTag, " success = $success position = $position")
							if (success) {
								adapter?.notifyDataSetChanged()
								// On success the floating button is refreshed and the cart button
								// shows "已在购物车" so the same book is not added twice.
								refreshFloatingButton(true)
								addCartButton?.text = "已在购物车"
							}
						}

						override fun onError(errorCode: Int, message: String) {}
					})
				}
			}

			R.id.paper_buy -> {
				if (CollectionUtils.isEmpty(tmModel)) {
					// Without a cached TMModel, fetch it first. A cached model skips the request
					// and opens the link straight away.
					val url = String.format("%s/%s/%s", ApiUrls.getTMBookShopUrl, bookType2, book2?.id)
					JsonHttpRequest<String>().setRequestMethod(0)
							.addParam("", "")
							.init(url, false).build().request(object : TypedHttpCallback<String>() {
								public override fun onData(s: String?) {
									super.onData(s)
									if (s == null) return
									try {
										// If Gson cannot map the reply, the catch block reads
										// bookId, shopId and url by hand. JSONObject.getString
										// throws there if a key is missing, and that exception is
										// not caught.
										tmModel = Gson().fromJson(s, TMModel::class.java)
										// The download state is refreshed only after tmModel is
										// set, on both the Gson path and the fallback path.
										invokeRefreshDownloadState()
									} catch (e: Exception) {
										KJLoger.f(logTag, "解析异常：" + e.message)
										val jsonObject = JSONObject(s)
										tmModel = TMModel()
										tmModel?.bookId = jsonObject.getString("bookId")
										tmModel?.shopId = jsonObject.getString("shopId")
										tmModel?.url = jsonObject.getString("url")
										invokeRefreshDownloadState()
									}
									KJLoger.f(logTag, " onResult：TMModel:$s")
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
					openThirdPartyLink()
				}
			}
			R.id.buy_vip_bottom -> {
				var model: ShowModel? = null
				if (book2 != null) {
					model = book2!!.show
				}
				// Only activity 3 or 5 with user rank 2 or 3 opens the VIP page, with request code
				// 1; any other combination ignores the tap.
				if (model?.activity == 5 || model?.activity == 3) {
					if (model?.userRank == 2) {
						ActVip.startVipActivityForResult(1, activity)
					} else if (model?.userRank == 3) {
						ActVip.startVipActivityForResult(1, activity)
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
								// When isLoggedInState already holds, buying is skipped and the
								// tap is handed to the start-read button instead.
								if (isLoggedInState) {
									startReadButton?.performClick()
									return
								}
								// For type 10, at least one item must be selected in the adapter
								// before the purchase check runs.
								if (bookType2 == 10) {
									if (adapter == null) return
									val selectedBooksWithType = adapter?.getSelectedBooksWithType()
									if (selectedBooksWithType == null || selectedBooksWithType.size == 0) {
										MyUtil.showToastOnMain(activity, "请选取需要购买的论文")
										return
									}
									reinitAndCheck()
								} else {
									// Cart status 2 is treated as already bought for this user,
									// title, id and type, so no purchase is started again.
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
			R.id.book_detail_start_large_read_btnId -> return
			R.id.book_detail_start_read_btnId, 2131297522, R.id.act_book_detail_try_readId -> {// 开始阅读
				if (book2 == null) return
				if (v?.id == R.id.act_book_detail_try_readId) {
					// Try-read marks hasPurchased before openBook runs, so the reader opens even
					// without a real purchase.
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
				// No catalog, no catalog screen.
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
				// An empty intro opens nothing.
				if (MyUtil.isEmptyValue(contentIntroView?.text)) return
				val intent = Intent(activity, ActBookMoreContet::class.java)
				intent.putExtra("content", contentIntroView?.text?.toString())
				intent.putExtra("title", "内容简介")
				// Type 1 tells ActBookMoreContet to show the plain content intro.
				intent.putExtra("type", 1)
				startActivity(intent)
			}
			R.id.authorImgId, R.id.author_jianjieMoreLayId, R.id.look_cotlog_layId -> {// 作者简介
				if (book2 == null) return
				// The author list screen opens only when there are more than two authors.
				if (authorList.size > 2) {
					val detailIntent = Intent(activity, ActBookMoreContet::class.java)
					detailIntent.putExtra("content", if (authIntroView == null) {
						null
					} else {
						authIntroView!!.text?.toString()
					})
					detailIntent.putExtra("title", "作者列表")
					val material = Material()
					// The authors travel wrapped in a Material under "data", with type 2 to select
					// the author layout.
					material.authorList = authorList
					detailIntent.putExtra("data", material)
					detailIntent.putExtra("type", 2)
					startActivity(detailIntent)
				}
			}
			R.id.head_download_state -> if (checkLogin()) { // 下载
				// Download goes ahead only when handlePurchase accepts the local cart status;
				// otherwise the user is told to buy first.
				if (!handlePurchase(LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, book2?.titleCn, book2?.id.toString() + "", bookType2))) {
					MyUtil.showToastOnMain(getActivity(), "请先购买再下载")
					return
				}
				onDownloadClick()
			}
			R.id.from_jikan_parent_layId -> if (isMasterplateType()) {
				if (book2 == null) return
				val intent = Intent()
				// A thesis goes to this same screen with the journal id and type 10. Anything else
				// goes to ActOriginDetail with the parent's masterplate source id and type 17.
				// Either id is null when its holder is missing.
				if (isThesis()) {
					activity?.let { intent.setClass(it, ActBookDetail::class.java) }
				} else {
					activity?.let { intent.setClass(it, ActOriginDetail::class.java) }
				}
				if (isThesis()) {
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
				intent.putExtra("type", if (isThesis()) 10 else 17)
				// The current page name, level and product name are passed on so the next screen
				// knows where it came from.
				intent.putExtra("preUrl", pageName)
				intent.putExtra("preLevel", getResType())
				intent.putExtra("preProductName", getProductName())
				startActivity(intent)
			}
			R.id.from_jikan_parent_layId -> startActivity(Intent(activity, ActBookDetailList::class.java))
			R.id.check_parentId, R.id.check_all_text -> {
				if (CollectionUtils.isEmpty(checkBox)) return
				// Tapping the row or its label toggles the checkbox, so the whole area acts as one
				// control.
				if (checkBox != null) checkBox!!.isChecked = !checkBox!!.isChecked
			}
			R.id.book_detail_authorNameId -> {// 作者名称
				if (book2 == null) return
				val detailIntent = Intent(activity, ActAuthorDetail::class.java)
				detailIntent.putExtra("faceImg", coverUrl)
				// Only the first principal author's id is passed. With no authors the screen still
				// opens, carrying only the cover.
				if (book2?.principalAuthorList != null) if (book2!!.principalAuthorList.size > 0) detailIntent.putExtra("authorId", book2?.principalAuthorList?.get(0)?.id)
				startActivity(detailIntent)
			}
		}
	}

}
