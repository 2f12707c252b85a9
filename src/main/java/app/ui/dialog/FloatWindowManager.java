/*
 * Keeps one overlay RecordScreenView in static fields, adds it to the system WindowManager once,
 * then shows or hides it by switching visibility instead of re-adding it. hideWindow sets
 * hiddenByManager, and restoreWindow shows the view only while that flag is set and then clears
 * it; isNeedReShow reports the flag. removeWindow releases and detaches the view, so the next
 * showWindow builds a new one.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.RecordScreenView;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 窗口管理类
 */
public class FloatWindowManager {
	
	/**
	 * 小悬浮窗View的实例
	 */
	public static RecordScreenView recordView;
	
	/**
	 * 用于添加和移除小悬浮窗
	 */
	public static WindowManager windowManager;

	public static boolean hiddenByManager = false;
	
	/**显示
	*    创建小悬浮球 
	 */
	public static void showWindow(Context context, boolean isFloatWindowMoreOrVolum){
		// Builds a view only when none exists; otherwise this call just toggles the existing
		// view's visibility.
		if (recordView == null) {
			WindowManager windowManager = getWindowManager(context);
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			recordView = new RecordScreenView(context);
			LayoutParams params = new LayoutParams();
			 //设置layout 初始位置
            params.x = screenWidth/2;
            // With TOP|RIGHT gravity x counts from the right edge: on a 1080x1920 screen the view
            // starts 540 px from the right and 960 + 150 = 1110 px from the top.
            params.y = screenHeight/2 + 150 ;
			// 设置悬浮球大小
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			// 设置悬浮球对齐方式：右上角
			params.gravity = Gravity.TOP | Gravity.RIGHT;

			// API 26 and later need TYPE_APPLICATION_OVERLAY for app overlay windows; older
			// releases use TYPE_SYSTEM_ALERT.
			if (android.os.Build.VERSION.SDK_INT>=26){
				params.type= LayoutParams.TYPE_APPLICATION_OVERLAY;
			}else{
				params.type= LayoutParams.TYPE_SYSTEM_ALERT;
			}
			//设置图片格式，效果为背景透明
			params.format = PixelFormat.RGBA_8888;
			// Touches outside the view reach the windows behind it, and the overlay never takes
			// key focus.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			recordView.setLayoutParams(params);

			// A failed add is logged and the view is dropped, so a later call builds and adds it
			// again.
			try{
				windowManager.addView(recordView, params);
			}catch (Exception e){
				e.printStackTrace();
				KJLoger.log("debug","添加弹窗异常："+e.getMessage());
				recordView = null;
				return;
			}

			recordView.updateVisibility(true);
			recordView.updatePlayIcon();

			// Hiding right after adding sets the flag, so restoreWindow can show the view later.
			if (isFloatWindowMoreOrVolum){
				hideWindow();
			}
		}else{
			if (isFloatWindowMoreOrVolum){
				hideWindow();
			} else {
				// Forcing the flag makes restoreWindow show the view however it was hidden.
				setHiddenByManager(true);
				restoreWindow();
			}
		}
		
	}

	/**
	 * 
	*  获取WindowManager 
	* @param context
	* @return WindowManager
	 */
	public static WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService("window");
		}
		return windowManager;
	}

	public static RecordScreenView getRecordView(){
		return recordView;
	}
	 
	 public static void hideWindow(){
		// An already hidden view is left alone, so the flag stays unset and restoreWindow will not
		// reshow it.
		if (recordView != null&&recordView.getVisibility()==View.VISIBLE){
			recordView.setVisibility(View.GONE);
			setHiddenByManager(true);
		}
	 }

	public static boolean isNeedReShow(){
		if (recordView == null){
			KJLoger.log("FloatWindowManager", "  isNeedReShow  mBallView == null");
			setHiddenByManager(false);
			return false;
		}
		KJLoger.log("FloatWindowManager", "  isNeedReShow==" + hiddenByManager);
		return hiddenByManager;
	}

	public static void removeWindow(Context context) {
		if (null != recordView) {
			setHiddenByManager(false);
			// A failing removeView is only printed, so recordView is still cleared below.
			recordView.release();
			WindowManager windowManager = getWindowManager(context);
			try {
				windowManager.removeView(recordView);
			}catch (Exception e){
				e.printStackTrace();
			}

			recordView = null;
		}
	}

	public static void refreshAudioData(){
		Audio currentAudio = MusicPlayer.getInstance().getCurrentAudio();
		if (currentAudio != null){
			recordView.setData(currentAudio);
		}
	}

	public static void setHiddenByManager(boolean hidden){
		hiddenByManager = hidden;
	}

	public static void restoreWindow(){
		if (null == recordView){
			return;
		}
			if (hiddenByManager){
				recordView.setVisibility(View.VISIBLE);
				hiddenByManager = false;
			}
	}
}
