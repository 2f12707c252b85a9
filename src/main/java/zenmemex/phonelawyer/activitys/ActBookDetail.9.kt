package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.dialog.CollectionDialog
import app.util2.CollectionUtils
import listener.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.allbean.JournalEntity
import zenmemex.phonelawyer.allbean.ShowModel
import zenmemex.phonelawyer.customviews.CheckOverSizeTextView
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.customviews.RoundImageView
import zenmemex.phonelawyer.dialog.CacheDownloadTipsDialog
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils

class ActBookDetail : ActBaseBuy(), ScrollListener, CollectionDialog.CollectionListener {
    @BindView(id = R.id.main_adapter_imagId)
    private var readBookImg: RoundImageView? = null
    @BindView(id = R.id.buy_vip)
    private var tv_buy: TextView? = null
    @BindView(id = R.id.main_adapter_titleviewId)
    private var titleTv: TextView? = null
    @BindView(id = R.id.mine_vip_type)
    private var vipTypeView: ImageView? = null
    @BindView(id = R.id.main_adapter_contentId)
    private var introductionTv: TextView? = null
    @BindView(id = R.id.main_adapter_main_authorId)
    private var bookTv2: TextView? = null
    @BindView(id = R.id.myScrollViewId)
    private var myScrollView: MyScrollView? = null
    @BindView(click = true, id = R.id.act_book_detail_try_readId)
    private var startReadBtn: TextView? = null

    private var book2: Book? = null

    private var cacheTipsDialog: CacheDownloadTipsDialog? = null

    private var activity: Activity? = null
    private var authorized = false
    private var enabled = true
    private val pageTag: String

    fun showBookInfo(bookTitle: String?, bookIntro: String?, volume: String?) {
        if (bookTitle != null) {
            titleTv?.text = bookTitle
            // Runs after the next layout pass, when the title has been measured and its line count
            // is known; setting spacing right after setting the text would see the old layout.
            titleTv!!.post { adjustTitleLineSpacingSelf(this) }
        }
        if (bookIntro != null) {
            introductionTv?.text = bookIntro
            // The intro spacing is posted through titleTv, not introductionTv, so it needs titleTv
            // to be bound even when only an intro is given; a null titleTv throws here.
            titleTv!!.post { adjustContentLineSpacing(this) }
        }
        // A null volume is not skipped: the string template prints it as "null" inside the count
        // text.
        bookTv2?.text = "共$volume篇"
        MyUtil.setViewHeightByRatio(activity, readBookImg, 180, 0f)
    }

    fun updateVipStatus(status: Int) {
        // handlePurchase runs first and short-circuits; when it returns true, or the book is
        // marked lost, the whole VIP block is hidden below. book2 must be set before this call or
        // the !! throws.
        if (!handlePurchase(status) && !book2!!.isLose) {
            // 此处用于根据activity类型，不同的显示不同等级的会员信息
            val show: ShowModel? = book2?.show
            if (show != null) {
                val rank = show.userRank
                val level: Int = show.userLevel
                // show.activity picks the promotion kind: 1 and 2 are time-limited free, 3
                // exclusive, 4 free reading, 5 members-first, anything else a plain discount pitch
                // keyed only on the user's level.
                when (show.activity) {
                    1, 2 -> {
                        vipTypeView?.setImageResource(R.mipmap.ic_limit_svip)
                        if (vipTypeView != null) {
                            // The limited-time badge is a wider image, so its size is forced to
                            // 50x17 dp; the other branches keep whatever size the layout already
                            // has.
                            vipTypeView?.layoutParams?.height = DensityUtils.a(activity, 17f)
                            vipTypeView?.layoutParams?.width = DensityUtils.a(activity, 50f)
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

                        // level below rank means the user lacks the required tier and is offered
                        // to join; an equal, nonzero level is offered renewal; a higher level
                        // hides the panel. With rank 3 and level 2 the SVIP join button shows.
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
                            // Rank 2 maps to listener type 1 and every other rank to 2; unlike the
                            // join and renew buttons this one passes false.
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
                        // Free-reading books have no renew path: a user at or above the rank
                        // simply loses the panel.
                        if (level < rank) {
                            MyUtil.setTextSafe(tv_buy, "开通会员")
                            setBuyClickListener(1, true)
                        } else {
                            MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
                        }
                    }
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
                        // Only levels 1, 2 and 3 are handled; any other level leaves the panel as
                        // it was.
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
            // Returning here skips the hide below, so a null show leaves the panel in its previous
            // state.
            return
        }
        MyUtil.setVisibilityIfChanged(findViewById<View?>(R.id.vip_parent) as RelativeLayout?, View.GONE)
    }

    fun showJournalInfo(journal: JournalEntity?) {
        // Stops on an empty journal, so the later journal?. calls only guard nullable fields.
        if (CollectionUtils.isEmpty(journal)) {
            return
        }
        val titleCn = journal?.titleCn
        if (titleCn != null) {
            titleTv?.text = titleCn
            titleTv!!.post { adjustJournalTitleLines(this) }
        }
        val brief = journal?.brief
        if (brief != null) {
            introductionTv?.text = brief
            // Uses the title adjuster for the brief, posted through titleTv like the book intro.
            titleTv!!.post { adjustTitleLineSpacing(this) }
        }
        // A null total prints as "null" in the count text.
        bookTv2?.text = "共" + journal?.total + "篇"
        MyUtil.setViewHeightByRatio(activity, readBookImg, 180, 0f)
    }

    fun setOverLineListener(textView: CheckOverSizeTextView?, type: Int) {
        val bookDetailOverLineChangedDecorator = { isOver: Boolean ->
            onTabCheckChanged(type, this@ActBookDetail, isOver)
            Unit
        }
        textView?.setOnOverLineChangedListener(bookDetailOverLineChangedDecorator)
    }

    inner class ActiveUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents without an action are ignored.
            val action = intent?.action ?: return
            when (action) {
                "ACTION_UPDATE" -> {
                    // 更新进度
                    val length = intent.getIntExtra("finished", 0)
                    // Appending "" turns a missing id into the text "null", not an empty string,
                    // so the emptiness check below depends on how isEmptyValue treats that text.
                    val newId = intent.getStringExtra("id") + ""
                    val fileLength = intent.getIntExtra("fileLength", 0)
                    val newType = intent.getIntExtra("type", -1)
                    if (MyUtil.isEmptyValue(newId) || newType == -1) {
                        return
                    }
                    // While a load is in progress the progress is passed to the dialog; otherwise
                    // it updates the detail view directly. The last argument marks whether the
                    // download has finished.
                    if (isLoading()) {
                        callShowDialog(newId, newType, false)
                    } else {
                        callUpdateDetail(newId, length, fileLength, newType, false)
                    }
                }
                "ACTION_FINISH" -> {
                    // 下载完毕
                    val info = intent.getSerializableExtra("fileInfo")
                    // Stops on a missing extra before the cast; a non-FileInfo payload would still
                    // throw at the cast.
                    if (CollectionUtils.isEmpty(info)) {
                        return
                    }
                    val fileInfo = info as FileInfo
                    if (MyUtil.isEmptyValue(fileInfo.fileId) || fileInfo.type == -1) {
                        return
                    }
                    if (isLoading()) {
                        callShowDialog(fileInfo.fileId, fileInfo.type, true)
                    } else {
                        // A finished file reports 0 as progress and its full length.
                        callUpdateDetail(fileInfo.fileId, 0, fileInfo.length, fileInfo.type, true)
                    }
                }
                "ACTION_REQUST_ERROR" -> {
                    val newId = intent.getStringExtra("id") + ""
                    val newType = intent.getIntExtra("type", -1)
                    // Errors for downloads other than the current item's are ignored; with no
                    // current file info nothing is done.
                    val info = buildFileInfo() ?: return
                    if (MyUtil.isEmptyValue(newId) || newType == -1 || newId != info.fileId || newType != info.type) {
                        return
                    }
                    val errorCode = intent.getIntExtra("code", 0)
                    // A 404 hides the progress area after a one-second delay; any other code shows
                    // the request error in the dialog.
                    if (errorCode == 404) {
                        receiver?.postDelayed(Runnable { hideScrollView() }, 1000)
                    } else {
                        progressDialog?.showRequestError()
                    }
                }
                "ACTION_UPDATE_STATUS" -> {
                    val newId = intent.getStringExtra("id") + ""
                    val newType = intent.getIntExtra("type", -1)
                    // A status change counts only when both the mapped book type and the id match
                    // the current book; then the buy state is refreshed.
                    if (MyUtil.mapSearchType(bookType) == newType && TextUtils.equals(newId, currentBook?.id)) {
                        invokeRefreshBuyState()
                    }
                }
            }
        }

        private fun hideScrollView() {
            progressLayout?.visibility = View.GONE
        }
    }
}
