/*
 * A VideoView that ignores the video's aspect ratio when measuring. It takes whatever size the
 * parent's measure specs give and falls back to its current width and height when a spec is
 * unspecified.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = View.getDefaultSize(getWidth(), widthMeasureSpec);
		int height = View.getDefaultSize(getHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

	}

}
