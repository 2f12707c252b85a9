/*
 * Shows up to three text options and a cancel control in a bottom sheet. setItems fills the
 * options and toggles them and the two divider lines for the count given. Every click goes through
 * the one onClick, which passes the tapped view and its text to the listener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

/**
 * 封装多选项事件对话框<br>
 * 可定制是一项还是2项或3项<br>
 */
public class EventDialog extends Dialog implements View.OnClickListener {
	public   String logTag ="--EventDialog--";
    public Uri  imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
	public TextView item1View,item2View,item3View;
    public View firstLineView,secondLineView;

	public EventClickListener listener;

	/**
	 * The view is built here, so setItems and setListener can be called right after construction,
	 * before show.
	 */
	public EventDialog(Activity context) {
		super(context, R.style.my_dialog);
		initView();
	}
    
	public final void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.event_dialog,null);
		setContentView(view);

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width with the layout's own height. ADJUST_RESIZE shrinks the window when the
        // keyboard opens.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        

		window.setWindowAnimations(R.style.popupAnimation);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		item1View = (TextView) view.findViewById(R.id.item1Id);
		firstLineView = (View) view.findViewById(R.id.first_lineId);
        secondLineView = (View) view.findViewById(R.id.first_line2Id);
		item2View = (TextView) view.findViewById(R.id.item2Id);
        item3View = (TextView) view.findViewById(R.id.item3Id);
		// The dialog itself handles all four clicks, and onClick tells them apart by view id.
		item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
        item3View.setOnClickListener(this);
		view.findViewById(R.id.tv_pit_home_menu_cancel).setOnClickListener(this);
        
	}
	
	public void setListener(EventClickListener listener) {
		this.listener = listener;
	}

    /**
     *最多设置三项
     *@param items 单项或集合
     *
     */
    public void  setItems(String... items){
        // The three checks are separate ifs, but at most one matches. One item hides items 2 and 3
        // and both lines; two items show the first line only; three show everything. Any other
        // count, including none, leaves the views as they were. For example, setItems("Camera",
        // "Album") shows two items and firstLineView.
        if (items.length == 1 ){
            MyUtil.setTextSafe(item1View,items[0]);
            MyUtil.setVisibilityIfChanged(item1View,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(item2View,View.GONE);
            MyUtil.setVisibilityIfChanged(item3View,View.GONE);
            MyUtil.setVisibilityIfChanged(firstLineView,View.GONE);
            MyUtil.setVisibilityIfChanged(secondLineView,View.GONE);
        }if (items.length == 2){
            MyUtil.setTextSafe(item1View,items[0]);
            MyUtil.setTextSafe(item2View,items[1]);
            MyUtil.setVisibilityIfChanged(item1View,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(item2View,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(item3View,View.GONE);
            MyUtil.setVisibilityIfChanged(firstLineView,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(secondLineView,View.GONE);
        }if (items.length == 3){
            MyUtil.setTextSafe(item1View,items[0]);
            MyUtil.setTextSafe(item2View,items[1]);
            MyUtil.setTextSafe(item3View,items[2]);
            MyUtil.setVisibilityIfChanged(item1View,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(item2View,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(item3View,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(firstLineView,View.VISIBLE);
            MyUtil.setVisibilityIfChanged(secondLineView,View.VISIBLE);
        }
    }

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		// text stays null for the cancel view and unknown ids, and the listener is still called,
		// so it must accept a null item. Cancel dismisses first, but item taps do not close the
		// dialog and leave that to the listener.
		String text = null;
		switch (view.getId()) {
			case R.id.dismissId:
            case R.id.tv_pit_home_menu_cancel:
                dismiss();
                break;
            case R.id.item1Id:
                text = item1View.getText().toString();
                break;
            case R.id.item2Id:
                text = item2View.getText().toString();
                break;
            case R.id.item3Id:
                text = item3View.getText().toString();
                break;
            default:
                break;
		}

		if (this.listener != null) {
            this.listener.onItemClick(view, text);
		}


		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * The item text is read from the view at click time, so it reflects the latest setItems call.
	 */
	public interface EventClickListener {
        /**
         * 点击事件，暂时无返回值
         *@param view,item 当前项
         */
		public void onItemClick(View view, String item);
	}

}
