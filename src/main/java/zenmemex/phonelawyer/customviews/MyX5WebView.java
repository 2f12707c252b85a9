/*
 * A Tencent X5 WebView that reports the new vertical offset of every scroll change to an optional
 * ScrollListener. Each call is flagged true and is not filtered by any threshold.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import listener.ScrollListener;

public class MyX5WebView extends WebView {
	public ScrollListener scrollListener;
	public MyX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public MyX5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyX5WebView(Context context) {
		super(context);
	}
	 @Override
     public void onScrollChanged(int l, int t, int oldl, int oldt) {
         super.onScrollChanged(l, t, oldl, oldt);
         // Copying the field into a local means the null check and the call use the same
         // reference.
         ScrollListener scrollListener = this.scrollListener;
         if (scrollListener != null) {
             scrollListener.onScroll(t, true);
         }
     }
	 
	 public void setScrolListener(ScrollListener scrollListener) {
	        this.scrollListener = scrollListener;
		}
}
