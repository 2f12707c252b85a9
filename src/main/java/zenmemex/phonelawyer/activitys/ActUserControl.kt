/*
 * Shows one of several web documents, chosen by the int "type" extra that start puts in the
 * intent. initWidget maps the type to a title and an ApiUrls address, configures the X5 WebView,
 * installs a WebViewClient and loads the page. The client shows the progress_wait view when a page
 * starts and hides it when a page finishes. backNavigated is shared by onBackPressed,
 * shouldOverrideUrlLoading and onPageStarted, and it turns off the progress view after the first
 * in-page navigation. With no network nothing is loaded at all.
 */
package zenmemex.phonelawyer.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import app.common.ApiUrls

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.MyUtil

import org.kymjs.kjframe.utils.KJLoger

class ActUserControl : SecondBaseSwipBackActivity() {

    // once set, later page loads no longer show the progress view
    var backNavigated = false

    /**
     * These values match the branches in initWidget. Any other value, including the default 0,
     * gives a null url and leaves the title unchanged.
     */
    companion object {
        const val TYPE_USER_SERVICE = 1
        const val TYPE_PRIVACY = 2
        const val TYPE_RICE_USAGE = 3
        const val TYPE_COUPON_USAGE = 4
        const val TYPE_VIP_AGREEMENT = 5
        const val TYPE_FAQ = 6
        const val TYPE_GIFT_CARD = 7
        const val TYPE_ACCOUNT_MERGE = 8

        fun start(context: Context, type: Int) {
            context.startActivity(
                Intent(context, ActUserControl::class.java)
                    .putExtra("type", type)
            )
        }
    }

    /**
     * A stored null counts as absent in getOrPut, so a view that is missing is looked up again on
     * the next call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? =
        viewCache.getOrPut(id) { findViewById(id) }

    /**
     * While the WebView has history, back moves within the pages and sets backNavigated. Only when
     * there is no history does the activity itself close.
     */
    override fun onBackPressed() {
        val mWebView = getCachedView(R.id.mWebview) as WebView
        if (mWebView.canGoBack()) {
            (getCachedView(R.id.mWebview) as WebView?)?.goBack()
            backNavigated = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The theme goes in before super.onCreate so it applies, but only on API 26 and above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val version = Build.VERSION.SDK_INT
        if (version >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_user_control)
    }

    override fun initWidget() {
        super.initWidget()
        // The header row is routed to widgetClick, where it acts like the back key.
        findViewById<View>(R.id.second_main_head_relayId)!!.setOnClickListener(this)

        var webSetting = null as WebSettings?
        val url: String?
        val type = this.intent?.getIntExtra("type", 0)
        when (type) {
            1 -> {
                this.changeText("有章阅读用户服务协议")
                url = ApiUrls.USER_SERVICE_AGREEMENT_URL
            }
            2 -> {
                this.changeText("有章阅读隐私政策")
                url = ApiUrls.PRIVACY_POLICY_URL
            }
            3 -> {
                this.changeText("有米使用说明")
                url = ApiUrls.RICE_USAGE_URL
            }
            4 -> {
                this.changeText("米券使用说明")
                url = ApiUrls.COUPON_USAGE_URL
            }
            5 -> {
                this.changeText("有章VIP会员服务协议")
                url = ApiUrls.VIP_AGREEMENT_URL
            }
            6 -> {
                this.changeText("常见问题")
                url = ApiUrls.FAQ_URL
            }
            7 -> {
                this.changeText("礼品卡使用说明")
                url = ApiUrls.GIFT_CARD_USAGE_URL
            }
            8 -> {
                this.changeText("账户合并说明")
                url = ApiUrls.ACCOUNT_MERGE_URL
            }
            else -> url = null
        }
        // Without network, the method returns before any settings, client or load. The WebView
        // stays empty and the title keeps the value chosen above.
        if (!MyUtil.isNetworkAvailable(this)) {
            return
        }
        (this.getCachedView(R.id.mWebview) as WebView?)?.let {
            webSetting = it.settings
        }
        if (webSetting != null) {
            webSetting!!.javaScriptEnabled = true
        }
        if (webSetting != null) {
            webSetting!!.builtInZoomControls = true
        }
        if (webSetting != null) {
            webSetting!!.setSupportZoom(false)
        }
        if (webSetting != null) {
            // Wide viewport combined with overview mode lays out the page at screen width.
            webSetting!!.useWideViewPort = true
        }
        if (webSetting != null) {
            webSetting!!.loadWithOverviewMode = true
        }
        if (this.getCachedView(R.id.mWebview) as WebView? != null) {
            (this.getCachedView(R.id.mWebview) as WebView?)!!.isHapticFeedbackEnabled = false
        }
        if (this.getCachedView(R.id.mWebview) as WebView? != null) {
            (this.getCachedView(R.id.mWebview) as WebView?)!!.isHorizontalScrollBarEnabled = false
        }
        if (webSetting != null) {
            webSetting!!.domStorageEnabled = true
        }

        MyUtil.removeJsInterfacesX5(this.getCachedView(R.id.mWebview) as WebView?)


        (this.getCachedView(R.id.mWebview) as WebView?)?.webViewClient = object : WebViewClient() {

            // Hides the progress view when any page finishes.
            override fun onPageFinished(webView: WebView?, s: String?) {
                // Every finished load hides the progress view, whether it was a first load, a back
                // navigation or a followed link.
                super.onPageFinished(webView, s)
                KJLoger.log("debug", "网页标题：" + webView?.title)
                (this@ActUserControl.getCachedView(
                    R.id.progress_wait
                ) as MyProgressDialog?)?.setVisibility(View.GONE)
            }

            // The progress view shows only until a back
            // navigation or link click sets backNavigated.
            override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, s, bitmap)
                // For example: the first load shows the progress view; after a link tap or a back
                // navigation, backNavigated is true and later loads show none.
                if (!backNavigated) {
                    (this@ActUserControl.getCachedView(
                        R.id.progress_wait
                    ) as MyProgressDialog?)?.setVisibility(View.VISIBLE)
                }
            }

            // The page with the certificate error is not loaded. The handler cancels it, and the
            // progress view switches to its request-error state.
            override fun onReceivedSslError(
                webView: WebView?,
                sslErrorHandler: SslErrorHandler?,
                sslError: SslError?
            ) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                sslErrorHandler?.cancel()
                (this@ActUserControl.getCachedView(
                    R.id.progress_wait
                ) as MyProgressDialog?)?.showRequestError()
            }

            // The link is loaded here and backNavigated is set, so the next onPageStarted skips
            // the progress view.
            override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                this@ActUserControl.backNavigated = true
                webView?.loadUrl(s)
                KJLoger.log("debug", "shouldOverrideUrlLoading标题：" + webView?.title + "  url=" + s)
                return super.shouldOverrideUrlLoading(webView, s)
            }
        }

        (this.getCachedView(R.id.mWebview) as WebView?)?.apply {
            // The same url is passed to the analytics helper for tracking.
            this.loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(this, url)
        }

        KJLoger.log("debug", " 地址：" + url)
    }

    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        // A tap on the header acts like the back key, moving back in page history first.
        when (v?.id) {
            R.id.second_main_head_relayId -> onBackPressed()
        }
    }


}
