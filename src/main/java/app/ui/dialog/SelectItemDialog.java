/*
 * Shows a centered two-option dialog. Tapping the first option's text or row reports 0, the
 * second's reports 1, and each tap then dismisses. Every constructor runs initView to inflate and
 * wire the views. setItemTexts fills both labels, allows cancelling by touching outside and shows
 * the dialog if it is hidden.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.DensityUtils;

public class SelectItemDialog extends Dialog {

	private TextView item1View;
	private TextView item2View;

	private RelativeLayout titleRow1;
	private RelativeLayout titleRow2;


	/**
	 * May be null, in which case taps only dismiss.
	 */
	private ItemClickCallback listener;

	/**
	 * 选项点击回调
	 */
	public interface ItemClickCallback {

        /**
         * item is 0 for the first option and 1 for the second.
         */
        void onClick(int item);
	}

	public void initView(final Context context) {
		
		//使用自定义的样式文件
		setContentView(R.layout.my_select_item_dialog);
		
		Window dialogWindow = getWindow();  
		//设置长宽
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is five sixths of the value from DensityUtils.getScreenW. Multiplying before dividing keeps
		// integer precision: 1080 gives 900.
		lp.width = DensityUtils.getScreenW(context) * 5/6;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		
		this.item1View = (TextView) this.findViewById(R.id.item1Id);
		this.item2View = (TextView) this.findViewById(R.id.item2Id);

		titleRow1 = findViewById(R.id.rl_title1);
		titleRow2 = findViewById(R.id.rl_title2);
		item1View.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {

				if (null != listener) {

					listener.onClick(0);
				}
				// The callback runs before dismiss, so the listener acts while the dialog is still
				// open.
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});

		// The whole row is clickable with the same result as its text, so a tap anywhere on the
		// row counts.
		titleRow1.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {

				if (null != listener) {

					listener.onClick(0);
				}
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});

		item2View.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {

				if (null != listener) {

					listener.onClick(1);
				}
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});

		titleRow2.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {

				if (null != listener) {

					listener.onClick(1);
				}
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});

	}
	
	public void setListener(ItemClickCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Needs initView to have run. Each call re-enables outside-touch cancel and shows the dialog
	 * only when it is hidden, so it can also relabel a visible one.
	 */
	public void setItemTexts(String item1, String item2){

		this.item1View.setText(item1);
		this.item2View.setText(item2);
		this.setCanceledOnTouchOutside(true);
		if(!this.isShowing()) this.show();
	}
	
	/**
	 * Every constructor calls initView after super, so the views and handlers are ready before
	 * setItemTexts.
	 */
	public SelectItemDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}
	
	public SelectItemDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	
	public SelectItemDialog(Context context) {
		super(context);
		initView(context);
	}

}
