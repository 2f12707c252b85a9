/*
 * Web view that reports long presses on images to a registered callback and supplies a page client
 * that re-enables network images once a page finishes. onLongClick reads the hit test result and
 * never consumes the event.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

public class CustomWebView extends MyX5WebView implements View.OnLongClickListener {

	public Context context;

	public CustomWebView(Context context) {
		super(context);
		this.context = context;
		initLongClickListener();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLongClickListener();
	}

	/**
	 * Registers this view as its own long-click listener; both constructors call it.
	 */
	public final void initLongClickListener() {
		setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		WebView.HitTestResult mHitTestResult = getHitTestResult();
		// 如果是图片类型
		if (callback != null && mHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
			callback.onLinkLongClick(mHitTestResult.getExtra());
		}
		// Returning false leaves the long press unconsumed, so default handling still follows.
		return false;
	}


	/**
	 * 设置长按回调
	 */
	public void setmCallBack(LongClickCallback mCallBack) {
		this.callback = mCallBack;
	}


	public LongClickCallback callback;

	// 长按接口,可由外面的类进行方法覆盖
	public interface LongClickCallback {
		/**
		 * @param viewUrls
		 *            长按的图片地址
		 */
		public void onLinkLongClick(String viewUrls);
	}


	/**
	 * Takes android.webkit WebView arguments; most of its callbacks only defer to the base class.
	 */
	public class PageClient extends WebViewClient {

		@Override
		public void onLoadResource(android.webkit.WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			super.onPageFinished(view, url);
			// Lets images load after the page finishes, undoing any earlier image blocking in the
			// view's settings.
			view.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			// These focus calls target the enclosing CustomWebView, not the view passed in.
			requestFocus();
			requestFocusFromTouch();
		}

		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

	}
}
