/*
 * Shows a web page in a WebView, taking the address and title from the launching intent and
 * falling back to a test page under ApiUrls.BASE_URL when no address is given. After each page
 * finishes, CustomWebClient injects a script that hooks the site's fullscreen button to the bridge
 * registered as "onClick", hides the loading view and, 200 ms later, passes the user's id, avatar
 * and nickname to the page's getUsetInfoHandle. From then on openInBrowser stays true, so link
 * taps open in an outside app instead of this view. FullscreenChromeClient and toggleFullscreen
 * move video players into fullScreenContainer and flip the orientation, and the "android" bridge
 * lets the page start a login.
 */
package zenmemex.phonelawyer.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.common.ApiUrls;
import app.config.AppConstants;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * webview界面
 */
public class ActWebview extends BaseSecondActivity {

    @BindView(id = R.id.webviewId)
    public WebView webView;
    public String logTag = "--TestWebview--";
    //显示进度
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;
    /**
     * 为true时不在网页加载时显示加载提示
     */
    public boolean progressSuppressed;
    /**
     * 是否用系统浏览器打开
     */
    public boolean openInBrowser;
    /**
     * 全屏播放相关
     */
    public boolean wasFullscreen = false;
    /**
     * Records the orientation value that toggleFullscreen last requested.
     */
    public int orientationState = Configuration.ORIENTATION_UNDEFINED;
    @BindView(id = R.id.full_screenId)
    public FrameLayout fullScreenContainer;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView the custom view is gone.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        String url = "";
        String title = "";
        // With no intent nothing loads; a blank url falls back to the test page, and an empty
        // title leaves the title unchanged.
        if (intent != null) {
            //获取要显示的网页地址
            url = intent.getStringExtra("url");
            //标志界面的标题
            title = intent.getStringExtra("title");
            if (MyUtil.isEmptyValue(url)) {
                url = ApiUrls.BASE_URL + "msg/show/test ";
            }
            if (!MyUtil.isEmptyValue(title)) {
                changeText(title);
            }
            initWebView(url);
        }
    }

    /**
     * 初始化webview
     */
    public final void initWebView(String url) {
        WebSettings webSette = webView.getSettings();
        webSette.setUseWideViewPort(true);
        // JavaScript is needed for the injected scripts and for both bridges.
        webSette.setJavaScriptEnabled(true);
        //启用 localStorage
        webSette.setDomStorageEnabled(true);
        //获取缓存目录，结果未使用
        getApplicationContext().getCacheDir().getAbsolutePath();
        webSette.setAllowFileAccess(true);
        webSette.setAllowFileAccessFromFileURLs(false);
        webSette.setAllowUniversalAccessFromFileURLs(false);
        webSette.setAllowContentAccess(true);
        webSette.setDatabaseEnabled(true);
        // 设置数据库缓存路径
        webSette.setDatabasePath(getFilesDir().getAbsolutePath() + "/webcache");
        MyUtil.removeJsInterfaces(webView);
        // Hidden at the start; onPageStarted shows it for each load unless progressSuppressed is
        // true.
        progressDialog.setVisibility(View.GONE);
        webView.setWebChromeClient(new FullscreenChromeClient());
        webView.setWebViewClient(new CustomWebClient());
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        // The name "onClick" is the object the script from buildFullscreenScript calls as
        // onClick.fullscreen(), so the two must match.
        webView.addJavascriptInterface(new JsFullscreenBridge(), "onClick");
        /**
         * 供前端调用的登陆接口
         * 该接口的名称是固定的，前端知道
         */
        webView.addJavascriptInterface(new JsLoginBridge(), "android");

    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_webview);
    }

    /**
     * 设置全屏相关的标志位
     */
    public final void setFullScreenFlag(boolean newOpen) {
        if (newOpen) {
            // Entering sets FLAG_FULLSCREEN to hide the status bar and FLAG_LAYOUT_NO_LIMITS to
            // let the window extend past the screen decorations; leaving clears both.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Visible to page scripts as the "android" object; appLogin passes a null model to
     * ActLogin.loginWithModel.
     */
    public class JsLoginBridge {
        @JavascriptInterface
        public void appLogin() {
            // JavascriptInterface methods run on a WebView background thread, so the login, which
            // shows a wait box and builds views, runs on the UI thread.
            KJLoger.log(logTag, "appLogin点击了");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActLogin.loginWithModel(getActivity(), null);
                }
            });
        }
    }

    /**
     * 供js调用的方法，实现全屏功能
     */
    public class JsFullscreenBridge {
        @JavascriptInterface
        public void fullscreen() {
            // Called on a WebView background thread; the window and orientation change on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleFullscreen();
                }
            });
        }
    }

    /**
     * 全屏切换控制
     */
    public final void toggleFullscreen() {
        KJLoger.log(logTag, "全屏调用了");
        // Decides from the current configuration, not from orientationState: portrait turns
        // landscape and sets the fullscreen flags, while any other orientation returns to portrait
        // and clears them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setFullScreenFlag(true);
        } else {
            setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
            orientationState = Configuration.ORIENTATION_PORTRAIT;
            setFullScreenFlag(false);
        }
    }

    /**
     * 支持全屏播放的WebChromeClient
     */
    public class FullscreenChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            KJLoger.log(logTag, "onShowCustomView");
            if (wasFullscreen) {
                wasFullscreen = false;
            }
            toggleFullscreen();
            webView.setVisibility(View.GONE);
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(view);
            customViewCallback = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            KJLoger.log(logTag, "onHideCustomView");
            wasFullscreen = true;
            toggleFullscreen();
            if (null != customViewCallback) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            fullScreenContainer.removeAllViews();
            fullScreenContainer.setVisibility(View.GONE);
            super.onHideCustomView();
        }
    }

    /**
     * 自定义的web客户端
     */
    public class CustomWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            KJLoger.log(logTag, "onPageFinished url = " + url);
            //全屏播放js投射
            super.onPageFinished(view, url);
            // For example, a url matching none of the listed strings gives
            // javascript:document.getElementsByClassName('x-zoomin')[0].addEventListener('click',...),
            // so a tap on the first such button calls JsFullscreenBridge.fullscreen.
            String fb = buildFullscreenScript(url);
            view.loadUrl(fb);
            SensorsDataAutoTrackHelper.loadUrl2(view, fb);
            progressDialog.setVisibility(View.GONE);
            //之后的链接用系统浏览器打开
            openInBrowser = true;
            //将用户信息同步给前端
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncUserInfo();
                }
            }, 200);


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            KJLoger.log(logTag, "onPageStarted url = " + url);
            if (progressSuppressed) {
                return;
            }
            progressDialog.showLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The load is cancelled, so a page with a certificate error is not shown and the error
            // state appears instead.
            super.onReceivedSslError(view, handler, error);
            //取消处理，终止显示
            handler.cancel();
            progressDialog.showRequestError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KJLoger.log(logTag, "shouldOverrideUrlLoading  url = " + url);
            //外部浏览器显示
            if (openInBrowser) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link; the page stays as it is.
                    e.printStackTrace();
                }
                return true;
            }
            // Before the first page finishes, links load in this view; returning true after
            // loadUrl keeps the WebView from starting the same load a second time.
            view.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(view, url);
            return true;
        }
    }

    /**
     * 生成为全屏按钮注册点击事件的js
     *
     * @param url webview的地址
     * @return 注入全屏播放的js
     */
    public static String buildFullscreenScript(String url) {
        String js = "";
        String className = getFullscreenButtonClass(url);
        // An empty class gives the bare "javascript:" url, which runs nothing.
        if (TextUtils.isEmpty(className)) {
            return "javascript:";
        }
        js = new StringBuilder().append(
                "javascript:document.getElementsByClassName(")
                .append("'")
                .append(className)
                .append("'")
                .append(")[0].addEventListener('click',function(){onClick.fullscreen();return false;});")
                .toString();
        return js;

    }

    /**
     * 获取网站全屏播放插件根据不同的网站，提供不同的全屏button的class
     *
     * @param url url字符串，查看其包含的字符来判断返回的是哪个播放文件的class
     * @return 对应播放视频的全屏显示按钮对应的class的字符串
     */
    public static String getFullscreenButtonClass(String url) {
        String result = "";
        // Checks run in this order and the first substring match wins. The two-letter "le" test
        // matches any url that contains those letters, and a url matching none of the tests gets
        // x-zoomin, the same class as the youku case.
        if (url.contains("qq")) {
            result = "tvp_fullscreen_button";
        } else if (url.contains("youku")) {
            result = "x-zoomin";
        } else if (url.contains("bilibili")) {
            result = "icon-widescreen";
        } else if (url.contains("acfun")) {
            result = "controller-btn-fullscreen";
        } else if (url.contains("le")) {
            result = "hv_ico_screen";
        } else {
            result = "x-zoomin";
        }
        return result;
    }

    /**
     * 更新登陆信息的时候需要通知前端刷新用户信息
     */
    @Override
    public void updateLoginInfo() {
        // After a login change, the page receives the new user fields through syncUserInfo.
        super.updateLoginInfo();
        syncUserInfo();
    }

    /**
     * 将用户信息同步给前端
     */
    public final void syncUserInfo() {
        JSONObject userInfoJson = new JSONObject();
        try {
            // If a JSONException occurs, the fields not yet added are left out and the partial
            // object is still sent.
            userInfoJson.put("userId", AppConstants.currentUserId);
            userInfoJson.put("iconUrl", AppConstants.userAvatarUrl);
            userInfoJson.put("nikeName", AppConstants.userNickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //日志
        KJLoger.log(logTag, "同步str=getUsetInfoHandle('" + userInfoJson.toString() + "')");
        // Both the delayed call from onPageFinished and updateLoginInfo arrive here; nothing is
        // sent once webView is null.
        if (null != webView) {
            // 以转义后的字符串字面量传入，防止用户信息中的引号破坏脚本
            String str = "javascript:getUsetInfoHandle(" + JSONObject.quote(userInfoJson.toString()) + ")";
            webView.loadUrl(str);
            SensorsDataAutoTrackHelper.loadUrl2(webView, str);
        }
    }
}
