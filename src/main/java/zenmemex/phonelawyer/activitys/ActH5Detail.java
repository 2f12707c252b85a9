/*
 * Shows a URL passed in through intent extras in an X5 WebView, with a shortened header title, an
 * optional open-in-browser menu and fullscreen video handling. initWidget reads the extras,
 * initContent sets up the header and menu icon, and configureWebView installs settings, clients
 * and two JavaScript bridges before loading the URL, or hands a .pdf URL to MyUtil.openUrl. After
 * each page finishes, PageWebViewClient injects a script that wires the player's fullscreen button
 * to the "onClick" bridge, which rotates the screen through toggleFullScreen. Once a page has
 * loaded and judgeClick is true, link clicks are routed through HttpUtil. A receiver registered
 * from onResume until onPause sets homePressed.
 */
package zenmemex.phonelawyer.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.CustomWebView;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.ui.dialog.EventDialog;

/**
 * h5页面通用类
 */
public class ActH5Detail extends SecondBaseSwipBackActivity {
	/**
	 * Clicks reach widgetClick because of click = true; the icon is shown only when judgeClick is
	 * false.
	 */
	@BindView(click = true, id = R.id.right_icon)
	private ImageView rightIcon;
	@BindView(id = R.id.webviewId)
	private CustomWebView webView;
	@BindView(id = R.id.progress_waitId)
	private MyProgressDialog progressDialog;
	@BindView(id = R.id.full_screenId)
	private FrameLayout fullScreenContainer;
	/**
	 * Created on the first tap of the right icon and reused after that.
	 */
	private EventDialog actionDialog;
	/**
	 * Callback from the latest onShowCustomView, told when the player view is hidden again.
	 */
	private IX5WebChromeClient.CustomViewCallback customViewCallback;
	private String logTag = "--ActH5Detail--";
	private String title;
	private String html;
	/**
	 * Set when the player view is hidden so that onRestart can correct the orientation;
	 * onShowCustomView clears it.
	 */
	private boolean restoreOrientation = false;
	/**
	 * pageFinished becomes true in onPageFinished and, together with judgeClick (from the intent,
	 * default true), decides how shouldOverrideUrlLoading treats a link.
	 */
	private boolean pageFinished, judgeClick = true;
	/**
	 * Set in onDestroy so that late callbacks stop showing the loading state.
	 */
	private boolean destroyed;
	/**
	 * Last orientation requested by toggleFullScreen; onRestart compares it with the current
	 * configuration.
	 */
	private int savedOrientation = 0;
	private HomeWatcherReceiver homeReceiver = null;
	/**
	 * Set to true by HomeWatcherReceiver for the home, recent-apps, lock and assist reasons.
	 */
	private boolean homePressed = false;// 用户 是 否 点击了 Home 键
	/**
	 * False when the URL contains either no-go-back URL; Back then leaves the screen instead of
	 * going back in WebView history.
	 */
	private boolean allowBack = true;

	private class HomeWatcherReceiver extends BroadcastReceiver {
		private static final String TAG = "HomeReceiver";
		private static final String EXTRA_REASON = "reason";
		// 一些常量，代表 Home 键 和 Recent Apps 键。
		private static final String REASON_RECENT_APPS = "recentapps";
		private static final String REASON_HOME_KEY = "homekey";
		private static final String REASON_LOCK = "lock";
		private static final String REASON_ASSIST = "assist";

		/**
		 * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; reasons other than the four listed
		 * leave homePressed unchanged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 关闭所有的系统对话框，会触发这个广播。
			// ACTION_CLOSE_SYSTEM_DIALOGS
			String action = intent.getAction();
			Log.i(TAG, "onReceive: action: " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(EXTRA_REASON);
				Log.i(TAG, "reason: " + reason);
				if (REASON_HOME_KEY.equals(reason)) {
					// a）短按Home键
					Log.i(TAG, "homekey");
					homePressed = true;
				} else if (REASON_RECENT_APPS.equals(reason)) {
					// b）长按Home键 或者 activity切换键
					Log.i(TAG, "long press home key or activity switch");
					homePressed = true;
				} else if (REASON_LOCK.equals(reason)) {
					// c）锁屏
					Log.i(TAG, "lock");
					homePressed = true;
				} else if (REASON_ASSIST.equals(reason)) {
					// d）assist
					homePressed = true;
					Log.i(TAG, "assist");
				}
			}
		}
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_h5_detail);
	}

	/**
	 * Clears the header text and shows the progress view before reading the extras; with no
	 * intent, nothing is loaded.
	 */
	@Override
	public void initWidget() {
		super.initWidget();
		changeText("");
		if (!destroyed)
			progressDialog.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		title = intent.getStringExtra("title");
		html = intent.getStringExtra("html");
		judgeClick = intent.getBooleanExtra("judgeClick", true);
		initContent();
	}

	/**
	 * A null URL shows the request-error state and skips WebView setup. A title longer than 14
	 * characters is cut: a 20-character title becomes its first 14 characters plus "...", 17 in
	 * all.
	 */
	private void initContent() {
		if (html == null) {
			progressDialog.showRequestError();
			return;
		}
		if (title != null) {
			if (title.length() > 14) {
				title = title.substring(0, 14) + "...";
			}
			TextView text = (TextView) findViewById(R.id.head_title_view_textId);
			changeText(title);
		}
		if (!judgeClick) {
			MyUtil.setImageResourceIfValid(rightIcon, R.mipmap.dot_black);
			MyUtil.setVisibilityIfChanged(rightIcon, View.VISIBLE);
			MyUtil.setVisibilityIfChanged(findViewById(R.id.right_layId),
					View.VISIBLE);
		}
		configureWebView(html);
		// Passes supportLiteWnd = false to the X5 "setVideoParams" call once the page is loading.
		setLiteWindowSupport(false);
	}

	/**
	 * FLAG_FULLSCREEN is changed through the layout attributes and FLAG_LAYOUT_NO_LIMITS through
	 * addFlags or clearFlags, so both are switched together.
	 */
	private void setFullscreenFlags(boolean isFull) {
		if (isFull) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private void setLiteWindowSupport(boolean supports) {
		// When getX5WebViewExtension returns null, no video parameters are sent.
		if (webView.getX5WebViewExtension() != null) {
			Bundle data = new Bundle();
			data.putBoolean("supportLiteWnd", supports);
			webView.getX5WebViewExtension().invokeMiscMethod(
					"setVideoParams", data);
		}
	}

	/**
	 * Decides from the current configuration, not from saved state: portrait becomes landscape
	 * with fullscreen flags, and any other orientation becomes portrait with the flags cleared, so
	 * each call flips the screen.
	 */
	private void toggleFullScreen() {
		KJLoger.log(logTag, "全屏调用了");
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			setFullscreenFlags(true);
		} else {
			this.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			setFullscreenFlags(false);
		}
	}

	/**
	 * Builds a javascript: URL that hooks the first element with the player's class name and calls
	 * the "onClick" bridge's fullscreen(); for a URL containing "bilibili" it targets
	 * icon-widescreen.
	 */
	private static String buildFullscreenScript(String url) {
		String buttonId = getFullscreenButtonId(url);
		if (TextUtils.isEmpty(buttonId)) {
			return "javascript:";
		}
		return "javascript:document.getElementsByClassName('" + buttonId
				+ "')[0].addEventListener('click',function(){onClick.fullscreen();return false;});";
	}

	/**
	 * Plain substring checks, first match wins: a URL containing both "youku" and "le" gets
	 * x-zoomin, and "example.com" matches "le" and gets hv_ico_screen. Unmatched URLs fall back to
	 * x-zoomin.
	 */
	private static String getFullscreenButtonId(String url) {
		if (url.contains("qq")) {
			return "tvp_fullscreen_button";
		} else if (url.contains("youku")) {
			return "x-zoomin";
		} else if (url.contains("bilibili")) {
			return "icon-widescreen";
		} else if (url.contains("acfun")) {
			return "controller-btn-fullscreen";
		} else if (url.contains("le")) {
			return "hv_ico_screen";
		}
		return "x-zoomin";
	}

	private class FullScreenChromeClient extends WebChromeClient {
		@Override
		public void onHideCustomView() {
			KJLoger.log(logTag, "onHideCustomView");
			restoreOrientation = true;
			toggleFullScreen();
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}
			webView.setVisibility(View.VISIBLE);
			fullScreenContainer.removeAllViews();
			fullScreenContainer.setVisibility(View.GONE);
			super.onHideCustomView();
		}

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			KJLoger.log(logTag, "onShowCustomView");
			if (restoreOrientation) {
				restoreOrientation = false;
			}
			toggleFullScreen();
			webView.setVisibility(View.GONE);
			fullScreenContainer.setVisibility(View.VISIBLE);
			fullScreenContainer.addView(view);
			customViewCallback = callback;
			super.onShowCustomView(view, callback);
		}
	}

	private class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView webView, String url) {
			KJLoger.log(logTag, "onPageFinished url = " + url);
			super.onPageFinished(webView, url);
			String script = buildFullscreenScript(url);
			// This webView is the callback parameter, which hides the field of the same name.
			if (webView != null) {
				webView.loadUrl(script);
			}
			progressDialog.setVisibility(View.GONE);
			pageFinished = true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			KJLoger.log(logTag, "onPageStarted url = " + url);
			if (destroyed) {
				return;
			}
			progressDialog.showLoading();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError sslError) {
			super.onReceivedSslError(view, handler, sslError);
			handler.cancel();
			progressDialog.showRequestError();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			KJLoger.log(logTag, "shouldOverrideUrlLoading  url = " + url);
			if (MyUtil.isEmptyValue(url)) return true;
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			KJLoger.log(logTag, "scheme = " + scheme);
			if (MyUtil.isNotEmpty(scheme) && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
				return true;
			}
			// After the first page and with judgeClick set, a path that HttpUtil recognizes is
			// routed in-app with the "id" query value ("...?id=42" gives "42"); any other link
			// opens externally and the current page stays.
			if (pageFinished && judgeClick) {
				String path = uri.getPath();
				KJLoger.log(logTag, "path = " + path);
				String linkType = HttpUtil.findLinkPathType(path);
				String goId = uri.getQueryParameter("id");
				KJLoger.log(logTag, "path = " + path + "  goId=" + goId);
				if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(linkType)) {
					HttpUtil.routeUri(getActivity(), uri, path, linkType, goId);
				} else {
					MyUtil.openUrl(getActivity(), url);
					progressDialog.setVisibility(View.GONE);
					pageFinished = true;
				}
				return true;
			}
			// Before the first page finishes, or when judgeClick is false, links load in place;
			// URLs ending in "undefined" are ignored, and pageFinished resets so the next click
			// also loads in place.
			if (view != null) {
				if (url.endsWith("undefined")) {
					return true;
				}
				view.loadUrl(url);
				progressDialog.setVisibility(View.GONE);
				pageFinished = false;
			}
			return true;
		}
	}

	/**
	 * Exposed to page scripts as "android"; each method posts its work to the UI thread before
	 * starting or finishing activities.
	 */
	private final class JsCloseObject {
		@JavascriptInterface
		public void closeBrowserFun() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (AppConstants.loggedIn) {
						startActivity(new Intent(getActivity(),
								ActGiftCardList.class).putExtra("position", 1));
					} else {
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void gotoRead() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (AppConstants.loggedIn) {
						openMainActivity();
					} else {
						finish();
					}
				}
			});
		}
	}

	/**
	 * Exposed as "onClick", the name the injected fullscreen script calls.
	 */
	private final class FullscreenJsInterface {
		@JavascriptInterface
		public void fullscreen() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toggleFullScreen();
				}
			});
		}
	}

	/**
	 * Sends the fromH5, changeTo and childPosition extras to MainActivity, then finishes this
	 * screen.
	 */
	private void openMainActivity() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("fromH5", true);
		intent.putExtra("changeTo", 3);
		intent.putExtra("childPosition", 0);
		startActivity(intent);
		finish();
	}

	/**
	 * The clients are set before loadUrl so that the first page's callbacks are received. The app
	 * cache limit is 8 * 1024 * 1024 = 8,388,608 bytes, and database files go to files/webcache.
	 */
	private void configureWebView(String html) {
		WebSettings webSetting = webView.getSettings();
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
		webSetting.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		webSetting.setAllowFileAccess(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setAllowContentAccess(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDatabasePath(getFilesDir().getAbsolutePath() + "/" + "webcache");
		webView.setWebChromeClient(new FullScreenChromeClient());
		webView.setWebViewClient(new PageWebViewClient());
		if (MyUtil.isNotEmpty(html) && (html.contains(ApiUrls.NO_GO_BACK_URL) || html.contains(ApiUrls.NO_GO_BACK_URL_ALT))) {
			allowBack = false;
		}
		if (webView != null) {
			// html is non-null here because initContent returns early on null.
			if (html.endsWith(".pdf")) {
				MyUtil.openUrl(getActivity(), html);
			} else {
				webView.loadUrl(html);
				SensorsDataAutoTrackHelper.loadUrl2(webView, html);
			}
		}
		webView.addJavascriptInterface(new FullscreenJsInterface(), "onClick");
		webView.addJavascriptInterface(new JsCloseObject(), "android");
	}

	/**
	 * A new receiver is created on each onResume and matched by unregisterHomeReceiver in onPause.
	 */
	private void registerHomeReceiver(Context context) {
		homeReceiver = new HomeWatcherReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerBroadCast(homeReceiver, filter);
	}

	/**
	 * 用浏览器打开的弹窗
	 */
	private void showOpenInBrowserDialog() {
		if (actionDialog == null) {
			actionDialog = new EventDialog(getActivity());
			actionDialog.setItems("用浏览器打开");
			actionDialog.setListener(new EventDialog.EventClickListener() {

				@Override
				public void onItemClick(View view, String str) {
					if (view.getId() == R.id.item1Id) {
						MyUtil.openUrl(getActivity(), html);

					}
					actionDialog.dismiss();
				}
			});
		}
		actionDialog.show();
	}

	private void unregisterHomeReceiver(Context context) {
		if (homeReceiver != null) {
			context.unregisterReceiver(homeReceiver);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.right_icon) {
			showOpenInBrowserDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack() && allowBack) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		KJLoger.log(logTag, "--onDestroy--");
		if (webView != null) {
			destroyed = true;
			webView.clearCache(true);
			webView.destroy();
			webView = null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		KJLoger.log(logTag, "--onPause--");
		webView.onPause();
		unregisterHomeReceiver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		KJLoger.log(logTag, "--onResume--");
		webView.onResume();
		registerHomeReceiver(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		KJLoger.log(logTag, "onRestart:方向：" + getResources().getConfiguration().orientation);
		if (restoreOrientation) {
			restoreOrientation = false;
			if (getResources().getConfiguration().orientation != savedOrientation) {
				KJLoger.log(logTag, "不相等");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AppConstants.loggedIn = PreferenceHelper.readBoolean(getActivity(), "UserInfo", "isLogin");
		if (AppConstants.loggedIn) {
			if (MyUtil.isEmptyValue(AppConstants.currentToken))
				AppConstants.currentToken = "" + PreferenceHelper.readString(getActivity(), "UserInfo", "TOKEN");//从sp里重新获取
		}
	}

	@Override
	public void onAccountLose() {
		super.onAccountLose();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
		if (requestCode == 303 && resultCode == 305) {
			setResult(305);
			finish();
		}
	}

	/**
	 * Starts the screen with request code 888 through MyUtil.startActivityCompat.
	 */
	public static void launchH5Detail(Context context, String title, String html, boolean judgeClick) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("html", html);
		intent.putExtra("judgeClick", judgeClick);
		intent.setClass(context, ActH5Detail.class);
		MyUtil.startActivityCompat(context, intent, 888);
	}

	/**
	 * 构建 h5打开
	 */
	public static Intent buildLaunchIntent(Context context, String title, String html, boolean judgeClick) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("html", html);
		intent.putExtra("judgeClick", judgeClick);
		intent.setClass(context, ActH5Detail.class);
		if (judgeClick) {
			return intent;
		}
		MyUtil.startActivityCompat(context, intent, 888);
		return intent;
	}
}
