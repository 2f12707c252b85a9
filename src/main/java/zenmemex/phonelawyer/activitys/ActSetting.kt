/*
 * Settings screen that binds its rows with BindView click annotations and sends every tap through
 * widgetClick, which opens another screen, the app market, the dialer or the share sheet, or shows
 * the shared MyAlertDialog before logout or cache clearing. Each handled tap then records an
 * analytics click event. Cache clearing empties the cache directories, resets several AppConstants
 * flags and local states, clears image caches and posts message 1 to the handler, which refreshes
 * the size label. Logout runs MyUtil.logout inside threadRun, then broadcasts updates, sets result
 * 101 and finishes inside uiRun. initWidget must run before any click, because it creates dialog
 * and sets hostActivity.
 */
package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.UMShareAPI

import app.util2.FormatUtils
import app.config.AppConstants
import app.common.ApiUrls
import app.data.LocalDbHelper
import app.ui.dialog.FloatWindowManager
import app.util2.ImageLoader
import event.ClickEvent

import zenmemex.phonelawyer.AiFaApplication
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.customviews.MusicNotification
import zenmemex.phonelawyer.customviews.MusicPlayer
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.customviews.SharePop
import zenmemex.phonelawyer.sa.SaEventTracker
import zenmemex.phonelawyer.utils.MyUtil

import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import org.kymjs.kjframe.utils.PreferenceHelper

class ActSetting : SecondBaseSwipBackActivity() {

    /**
     * Visible only while AppConstants.loggedIn is true; initWidget applies this each time the
     * screen is built.
     */
    @BindView(click = true, id = R.id.exit_buttonId)
    private var exitButton: View? = null

    /**
     * The size label and clearCacheLayout lead to the same clear-cache confirmation in
     * widgetClick.
     */
    @BindView(click = true, id = R.id.cacheSizeTextView)
    private var cacheSizeTextView: TextView? = null
    @BindView(click = true, id = R.id.clearCacheLayout)
    private var clearCacheLayout: RelativeLayout? = null
    @BindView(click = true, id = R.id.judge_gradeLay)
    private var judgeGradeLayout: RelativeLayout? = null
    @BindView(click = true, id = R.id.shareLayout)
    private var shareLayout: RelativeLayout? = null
    /**
     * No widgetClick branch handles this id, so a tap reaches only the change listener and a
     * tracking call whose label is null.
     */
    @BindView(click = true, id = R.id.mobile_chekId)
    private var mobileCheckBox: CheckBox? = null
    @BindView(click = true, id = R.id.feedbackLayout)
    private var feedbackLayout: RelativeLayout? = null

    @BindView(click = true, id = R.id.notice_relayId)
    private var noticeLayout: RelativeLayout? = null

    @BindView(id = R.id.aboutLayout, click = true)
    private var aboutLayout: View? = null

    @BindView(id = R.id.shadowId)
    private var shadowView: View? = null

    @BindView(id = R.id.know_ee, click = true)
    private var knowView: View? = null

    /**
     * Set to this in initWidget and null before that; clearCache, sharing and the toasts read it.
     */
    private var hostActivity: Activity? = null
    /**
     * One dialog serves both the logout and the clear-cache prompts, and each prompt replaces the
     * click listener before it is shown.
     */
    private var dialog: MyAlertDialog? = null

    /**
     * 清理缓存的UI处理
     */
    private val handler = object : Handler() {

        // Only what == 1 does anything. The refresh is posted to the label's own queue, and
        // nothing happens when the label is unbound. clearCache can send message 1 twice: once at
        // once, and again from the worker thread after the disk cache is cleared. The label
        // therefore updates twice.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> try {
                    val view = this@ActSetting.cacheSizeTextView
                    if (view != null) {
                        view.post(Runnable {
                            try {
                                this@ActSetting.updateCacheSize()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
    /**
     * getOrPut treats a stored null as absent, so an id whose view was not found is looked up
     * again on the next call. Call clearViewCache after the content view changes, or the cached
     * views become stale.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    fun clearViewCache() {
        viewCache.clear()
    }
    fun getCachedView(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }
    /**
     * Any exception is printed and swallowed, so the label keeps its previous text.
     */
    private fun updateCacheSize() {
        try {
            if (this.cacheSizeTextView != null) {
                this.cacheSizeTextView!!.text = FormatUtils.getCacheSize(this.hostActivity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The steps run in this order: internal cache, external cache only when storage is mounted,
     * the state flags, then the page-update broadcast, then the image caches.
     */
    private fun clearCache(activity: Activity) {
        FormatUtils.clearDirectory(activity.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            KJLoger.log("debug", "存在外部存储")
            FormatUtils.clearDirectory(activity.externalCacheDir)
        }
        // All four flags are set to true and local states 7, 3 and 8 are set to false before the
        // broadcast, so receivers see the reset values.
        AppConstants.batteryLevel = true
        AppConstants.isBuffering = true
        AppConstants.isScanning = true
        AppConstants.isMuted = true
        LocalDbHelper.setLocalState(this.activity, 7, false)
        LocalDbHelper.setLocalState(this.activity, 3, false)
        LocalDbHelper.setLocalState(this.activity, 8, false)
        sendBroadCast(Intent("broadcast_action_update_active_page"))
        try {
            // On the main thread, disk clearing goes to a new thread and the memory cache is
            // cleared here. Off the main thread, the disk cache is cleared directly and the memory
            // cache is left alone.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread(Runnable { clearCacheInBackground(activity) }).start()
                val imageLoader = ImageLoader.get(activity)
                imageLoader.clearMemory()
                handler.obtainMessage(1).sendToTarget()
            } else {
                val imageLoader = ImageLoader.get(activity)
                imageLoader.clearDiskCache()
                handler.obtainMessage(1).sendToTarget()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs on the worker thread started by clearCache. Message 1 goes through handler back to the
     * thread that built the activity, and the label is refreshed there.
     */
    private fun clearCacheInBackground(activity: Activity) {
        val imageLoader = ImageLoader.get(activity)
        imageLoader.clearDiskCache()
        handler.obtainMessage(1).sendToTarget()
    }

    /**
     * The market: URI uses this package name. If no app can handle it, startActivity throws
     * ActivityNotFoundException, and a toast is shown instead.
     */
    private fun openMarket() {
        try {
            val uri = Uri.parse("market://details?id=" + this.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            MyUtil.showToastOnMain(hostActivity,
                    "你没有安装应用市场，请先安装应用市场")
        }

    }

    /**
     * Acts only when the player is active and playing. It removes the floating window, pauses and
     * resets the player, and cancels its notification.
     */
    private fun stopMusicPlayer() {
        if (MusicPlayer.active && MusicPlayer.getInstance().isPlaying) {
            FloatWindowManager.removeWindow(this.activity)
            MusicPlayer.getInstance().pausePlayback()
            MusicPlayer.getInstance().reset()
            MusicNotification.getInstance(AiFaApplication.getInstance()).cancelNotification()
        }
    }

    /**
     * sharePop is built once, with a fixed title, description, ApiUrls.SHARE_URL and the share
     * logo. Later calls reuse it.
     */
    private fun showShareSheet(view: View?) {
        if (sharePop == null) {
            val shareDes = "和有章一起做有思想的法律阅读"
            val shareTitle = "为您带来更有深度的阅读体验"
            val shareUrl = ApiUrls.SHARE_URL
            val drawable = R.mipmap.share_logo
            val bundle = MyUtil.buildShareModel(shareTitle, shareDes, shareUrl, drawable)
            sharePop = SharePop(this.hostActivity, bundle, popListener)
        }
        showShareDialog()
    }

    /**
     * The result goes to UMShareAPI first, so share callbacks can finish before the base class
     * handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val share = UMShareAPI.get(this)
        share.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The theme must be set before super.onCreate for it to apply to the window; this happens only
     * on API 26 and above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val version = Build.VERSION.SDK_INT
        if (version >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Tells other screens to refresh their favourite, follow, search, list and first-page data,
     * then sends BC_LOGIN_OUT.
     */
    private fun sendUpdateBroadcasts() {
        sendBroadCast(Intent("broadcast_action_update_favirate"))
        sendBroadCast(Intent("broadcast_action_update_follow"))
        sendBroadCast(Intent("broadcast_action_update_search_page"))
        sendBroadCast(Intent("broadcast_action_update_info_list_status"))
        sendBroadCast(Intent("broadcast_action_update_column_list_status"))
        sendBroadCast(Intent("broadcast_action_update_first_page"))
        sendBroadCast(Intent("BC_LOGIN_OUT"))
        System.gc()
        System.gc()
    }

    override fun initWidget() {
        super.initWidget()
        dialog = MyAlertDialog(this, R.style.my_dialog)
        // The exit button is shown only when AppConstants.loggedIn is set.
        if (AppConstants.loggedIn) {
            exitButton?.visibility = View.VISIBLE
        } else {
            exitButton?.visibility = View.GONE
        }
        changeText("设置")

        // This must come before the listeners below, because they read hostActivity.
        hostActivity = this

        // The size is computed here with this rather than through updateCacheSize, which reads
        // hostActivity.
        try {
            if (this.cacheSizeTextView != null) {
                val sizeString = FormatUtils.getCacheSize(this)
                this.cacheSizeTextView!!.text = sizeString
            }
        } catch (e: Exception) {
            // a failed size lookup leaves the label as it is
        }

        // The box starts from the value in memory, so a change made elsewhere in this process
        // shows without reading preferences.
        if (this.mobileCheckBox != null) {
            this.mobileCheckBox!!.isChecked = AppConstants.mobileDownloadSetting
        }
        if (this.mobileCheckBox != null) {
            // The choice is saved to preferences and mirrored in AppConstants.mobileDownloadSetting, so the
            // current process sees it without rereading preferences.
            this.mobileCheckBox!!.setOnCheckedChangeListener { compoundButton, b ->
                PreferenceHelper.write(hostActivity,
                        "UserInfo", "Allow_Mobile_Download",
                        b)
                AppConstants.mobileDownloadSetting = b
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton)
            }
        }
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_seetting)
    }

    /**
     * umengString stays null for the cache rows and for unmatched ids. The tracking call at the
     * end still runs for them.
     */
    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        var umengString: String? = null
        when (v?.id) {
            R.id.exit_buttonId -> {
                umengString = "退出登录"
                dialog?.showTextDialog("", "确定退出登录吗", false, true)
                dialog?.applyMessageStyle()
                dialog?.setClickListener { which ->
                    // 1: confirmed, 0: cancelled
                    when (which) {
                        1 -> {
                            showDialog("正在退出...")
                            stopMusicPlayer()
                            // A type-3 message goes out for the current user only when a user id
                            // is present.
                            if (!MyUtil.isEmptyValue(AppConstants.currentUserId)) {
                                MyUtil.sendMessage(hostActivity, AppConstants.currentUserId, 3)
                            }
                            // MyUtil.logout runs inside threadRun. The broadcasts, dialog
                            // dismissal, result and finish follow inside uiRun, after logout
                            // returns.
                            threadRun {
                                MyUtil.logout(this@ActSetting, false)
                                KJLoger.log("debug", "clearLocalData")
                                uiRun{
                                    sendUpdateBroadcasts()
                                    KJLoger.log("debug", "sendBC")
                                    dismissDialog()
                                    // The caller receives result code 101 with updata=true.
                                    setResult(101, Intent().putExtra("updata", true))
                                    AiFaApplication.getInstance().finishActivity()

                                    System.gc()
                                    System.gc()
                                }
                            }
                        }
                        0 -> dialog?.dismiss()
                    }
                }

            }

            R.id.cacheSizeTextView, R.id.clearCacheLayout -> {
                dialog?.showTextDialog("", "您确定要清除应用缓存吗？", false, true)
                dialog?.applyMessageStyle()
                dialog?.setClickListener { which ->
                    // 1: confirmed, 0: cancelled
                    when (which) {
                        // If initWidget has not run yet, hostActivity is null and confirming does
                        // nothing.
                        1 -> if (this@ActSetting.hostActivity != null)
                            this@ActSetting.clearCache(this@ActSetting.hostActivity!!)
                        0 -> this@ActSetting.dialog?.dismiss()
                    }
                }
            }

            R.id.know_ee -> {
                umengString = "了解企业版"
                MyUtil.dialPhone(this@ActSetting.activity, R.string.user_service_phone)
            }

            R.id.judge_gradeLay -> {
                umengString = "给软件打分"
                openMarket()
            }

            R.id.shareLayout -> {
                umengString = "推荐给好友"
                // With no network this returns before the tracking call at the end, so no click
                // event is recorded.
                if (!MyUtil.isNetworkAvailable(hostActivity)) {
                    MyUtil.showToast(hostActivity, R.string.no_intnet_tips)
                    return
                }
                showShareSheet(v)
            }

            R.id.feedbackLayout -> {
                umengString = "意见反馈"
                startActivity(Intent(this, ActFeedback::class.java))
            }

            R.id.notice_relayId -> {
                umengString = "隐私设置"
                startActivity(Intent(this, ActPrivacySetting::class.java))
            }

            R.id.aboutLayout -> {
                umengString = "关于我们"
                val intent2 = Intent(hostActivity, ActAboutUs::class.java)
                startActivity(intent2)
            }

        }

        // Reached by every branch except the early return for sharing. The label may be null.
        SaEventTracker.trackButtonClick(ClickEvent("我的", "设置", "普通按钮", umengString))
    }
}
