/*
 * Shows one web page inside the activity, picked by the integer "type" extra that start() puts
 * into the intent. initWidget maps that type to a header title and an ApiUrls address, sets up the
 * WebView, and attaches a client that shows or hides the progress_wait view while pages load. The
 * navigated flag is shared by the client and onBackPressed. Once a link is followed or history is
 * stepped back, later page starts no longer show the progress view. Back presses, including a tap
 * on the header, walk the WebView history before the activity closes.
 */
package zenmemex.phonelawyer.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import app.common.ApiUrls

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.MyUtil

import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

class ActUserControlNew : SecondBaseSwipBackActivity() {

    @BindView(id = R.id.webView)
    var webView: WebView? = null

    override fun initWidget() {
        super.initWidget()
        findViewById<View>(R.id.second_main_head_relayId)!!.setOnClickListener(this)
        val intent = intent
        // A missing intent gives null, and a missing extra gives the default 0. Both fall to the
        // else branch, so the URL is empty and the title is left as it was. Example: type 3
        // selects ABOUT_YOUMI and its address.
        val type = intent?.getIntExtra("type", 0)
        val mUrl = when (type) {
            USER_AGREEMENT -> {
                changeText("有章阅读用户服务协议")
                ApiUrls.USER_AGREENMENT
            }
            USER_PRIVACY -> {
                changeText("有章阅读隐私政策")
                ApiUrls.USER_PRIVACY
            }
            ABOUT_YOUMI -> {
                changeText("有米使用说明")
                ApiUrls.ABOUT_YOUMI
            }
            ABOUT_MIQUAN -> {
                changeText("米券使用说明")
                ApiUrls.ABOUT_MIQUAN
            }
            ABOUT_QUESTIONS -> {
                changeText("常见问题")
                ApiUrls.ABOUT_PHONE_QUESTIONS
            }
            ABOUT_VIP_MEMBER -> {
                changeText("有章VIP会员服务协议")
                ApiUrls.ABOUT_PHONE_MEMBER
            }
            GIFT_CARD_TIPS -> {
                changeText("礼品卡使用说明")
                ApiUrls.GIFT_CARD_TIPS
            }
            MERGE_TIPS -> {
                changeText("账户合并说明")
                ApiUrls.MERGE_TIPS
            }
            else -> ""
        }

        // Without a network the method returns here, so no settings, client or URL are applied to
        // the WebView.
        if (!MyUtil.isNetworkConnected(this@ActUserControlNew)) {
            return

        }

        // The settings stay null when the WebView was not bound, and then each setting below is
        // skipped.
        var webSetting: WebSettings? = null
        if (webView != null)
            webSetting = webView!!.settings
        if (webSetting != null)
            webSetting.javaScriptEnabled = true
        if (webSetting != null)
            webSetting.builtInZoomControls = true
        if (webSetting != null)
            webSetting.setSupportZoom(false)
        if (webSetting != null)
            webSetting.useWideViewPort = true
        if (webSetting != null)
            webSetting.loadWithOverviewMode = true// 自适应屏幕
        webView?.isHapticFeedbackEnabled = false
        webView?.isHorizontalScrollBarEnabled = false
        if (webSetting != null)
            webSetting.domStorageEnabled = true
        MyUtil.removeJsInterfaces(webView)
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // Marks that the user has navigated, so onPageStarted stops showing the progress
                // view for this load and later ones.
                navigated = true
                view?.loadUrl(url)
                KJLoger.log("debug", "shouldOverrideUrlLoading标题：${view?.title}" + "  url=$url")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (navigated) return
                val myProgressDialog = findViewById<MyProgressDialog>(R.id.progress_wait)
                myProgressDialog?.visibility = View.VISIBLE
            }

            // Hides the progress view after every finished page, whether or not it was shown.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                KJLoger.log("debug", "网页标题：${view?.title}")
                val myProgressDialog = findViewById<MyProgressDialog>(R.id.progress_wait)
                myProgressDialog?.visibility = View.GONE
            }

            // Any certificate error cancels the load and switches the progress view to its
            // request-error state.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                handler?.cancel()
                val myProgressDialog = findViewById<MyProgressDialog>(R.id.progress_wait)
                myProgressDialog?.showRequestError()
            }
        }
        webView?.loadUrl(mUrl)
        KJLoger.log("debug",  " 地址：$mUrl")
    }

    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        v?.let {
            if (it.id == R.id.second_main_head_relayId) {
                onBackPressed()
            }
        }
    }

    /**
     * Starts false and is only ever set to true, by link loads and by stepping back.
     */
    var navigated = false
    override fun onBackPressed() {
        // Steps back through the WebView history first; the activity closes only when there is
        // nothing to go back to.
        if (webView!!.canGoBack()) {
            webView?.goBack()
            navigated = true
            return
        }
        super.onBackPressed()
    }

    /**
     * Android 8.0 及以上使用非透明主题
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme comes before super.onCreate so the theme is in place before the base class's
        // onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_user_control_new)
    }

    companion object {
        /**
         * Opens the activity with the given type, which initWidget reads back to pick the title
         * and URL.
         */
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, ActUserControlNew::class.java).putExtra("type", type))
        }

        /**
         * Values for the type extra. ABOUT_VIP_MEMBER is 5 and ABOUT_QUESTIONS is 6, the reverse
         * of their order in the when.
         */
        const val USER_AGREEMENT = 1
        const val USER_PRIVACY = 2
        const val ABOUT_YOUMI = 3
        const val ABOUT_MIQUAN = 4
        const val ABOUT_VIP_MEMBER = 5
        const val ABOUT_QUESTIONS = 6
        const val GIFT_CARD_TIPS = 7
        const val MERGE_TIPS = 8
    }

}
