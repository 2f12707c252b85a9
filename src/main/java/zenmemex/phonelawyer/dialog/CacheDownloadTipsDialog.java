/*
 * Shows a full-screen dialog with a transparent background that draws under the status and
 * navigation bars. The constructor stores the context and then calls setupWindow, which inflates
 * the layout, sets up the window flags and ends by calling initViews. initViews waits for layout
 * to decide whether the state_bar spacer is needed and sizes large_bg through
 * MyUtil.setViewSquare. It also makes the close view dismiss the dialog. The context must be an
 * Activity because initViews casts it.
 */
package zenmemex.phonelawyer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class CacheDownloadTipsDialog extends Dialog{
	public Context context;

	/**
	 * Uses the R.style.my_dialog theme, and the two-argument constructor does all of the setup.
	 */
	public CacheDownloadTipsDialog(@NonNull Context context) {
		this(context, R.style.my_dialog);
	}

	public final void setupWindow(){
		View layout = LayoutInflater.from(context).inflate(R.layout.cachedownload_tips_dialog, null);
		setContentView(layout);
		// MATCH_PARENT in both directions makes the window cover the whole screen, so the
		// transparent background and bar settings apply edge to edge.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		View decorView = window.getDecorView();
		window.setBackgroundDrawable(new ColorDrawable(0));//设置透明背景
		// These layout flags let the content reach under the status bar. Together with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and the transparent bar colours, the dialog content
		// shows through both bars.
		int styleCode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		decorView.setSystemUiVisibility(styleCode);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		initViews();
	}

	public final void initViews(){
		View large_bg = findViewById(R.id.large_bg);
		View state_bar = findViewById(R.id.state_bar);
		View left = findViewById(R.id.left);
		// The check is posted so it runs after layout. Before layout, getLocationOnScreen would
		// still report the view's position as 0.
		left.post(new Runnable() {
			@Override
			public void run() {
				int[] outLoc = new int[2];
				left.getLocationOnScreen(outLoc);
				int x = outLoc[0];
				int y = outLoc[1];
				KJLoger.log("debug", "x = " + x + "  y=" + y);
				// A positive y means the content already starts below the top edge, so the spacer
				// is hidden. When y is 0 the content sits under the status bar, so the spacer is
				// shown.
				if(y > 0) { //有状态栏
					MyUtil.setVisibilityIfChanged(state_bar, View.GONE);
				}else {
					MyUtil.setVisibilityIfChanged(state_bar, View.VISIBLE);
				}
			}
		});

		// The cast throws ClassCastException during construction if the dialog was created with a
		// non-Activity context.
		MyUtil.setViewSquare((Activity) context, large_bg, 100);

		View closeView = findViewById(R.id.close);
		// The null check lets layouts without a close view still build without a crash.
		if(closeView != null){
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
	}
	public CacheDownloadTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		// The context must be assigned before setupWindow runs, because setupWindow inflates
		// through this.context and would otherwise pass null to LayoutInflater.from.
		this.context = context;
		setupWindow();
	}
}
