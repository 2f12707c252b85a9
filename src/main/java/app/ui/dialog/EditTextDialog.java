/*
 * Shows a centered input dialog with a title, one edit box and either a single OK button or a
 * two-button row, and passes the typed text to an InputCallback. Every constructor runs initView,
 * which inflates the layout, scales sizes, binds the views and wires the click handlers, so the
 * setters and show methods depend on it. Sure reports code 1 with the text and keeps the dialog
 * open. OK reports 1 and dismisses, and cancel reports 0 with an empty string and dismisses.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 带输入框的对话框
 */
public class EditTextDialog extends Dialog {


	private EditText contentEdit;
	 
	private TextView titleView;  
	
	private Button okButton;
	
	private Button cancelButton;
	
	private Button sureButton;
	
	private View twoButtonLayout;

	private InputCallback listener;
	


	/**
	 * Stored by setMaxLength and logged by setContent. The default of 20 installs no filter by
	 * itself; only setMaxLength does.
	 */
	private int maxLength = 20;

	/**
	 * 通用输入框回调
	 */
	public interface InputCallback {

        void onResult(int resultCode, String content);
	}

	public void clearContent() {

		MyUtil.resetEditText(contentEdit, null, true);
	}

	@SuppressLint("WrongViewCast")
	public void initView(final Context context) {
		
		//使用自定义的样式文件
		setContentView(R.layout.my_alert_edittext_dialog);
		
		Window dialogWindow = getWindow();  
		//设置长宽
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Only the width is changed, taken from MyUtil.widthScaleToPx with 540 as input; the
		// height keeps the layout's value.
		lp.width = MyUtil.widthScaleToPx(context, 540.0F);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		
		sureButton = (Button) this.findViewById(R.id.sOK);
		cancelButton = (Button) this.findViewById(R.id.bCancel);
		okButton = (Button) findViewById(R.id.bOk);
		titleView = (TextView) this.findViewById(androidx.media.R.id.title);
		contentEdit = (EditText) findViewById(com.picc.cn.pdfui.R.id.content);

		MyUtil.applyBoldStroke(titleView);
		MyUtil.applyBoldStroke(sureButton);
		MyUtil.applyBoldStroke(cancelButton);

		titleView.setPadding(0,
				MyUtil.heightScaleToPx(context, 40.0F), 0, 0);
		findViewById(R.id.edit_parentId).setPadding(
				MyUtil.widthScaleToPx(context, 40.0F),
				MyUtil.heightScaleToPx(context, 30.0F), 
				MyUtil.widthScaleToPx(context, 40.0F),
				MyUtil.heightScaleToPx(context, 50.0F));

		findViewById(R.id.twoBtnParentId).getLayoutParams().height
				= MyUtil.heightScaleToPx(context, 88.0F);

		twoButtonLayout = findViewById(R.id.two);
		contentEdit.setSelection(0);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {

				if (null != listener) {

					// Unlike the OK button, this handler does not dismiss, so the dialog stays
					// open after reporting.
					listener.onResult(1, contentEdit.getText().toString());
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {

				if (null != listener) {

					listener.onResult(1, contentEdit.getText().toString());
				}
				// The callback runs before dismiss, so the listener reads the text while the
				// dialog is still showing.
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {

				if (null != listener) {

					listener.onResult(0,"");
				}
				dismiss();
				KJLoger.log(" --dialog--", "dissmiss");
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});
	}
	
	public void setContent(String content){
		contentEdit.setText(content);
		content.toLowerCase();

		KJLoger.log("debug" , "content.lenth = " + maxLength);
		// Moves the cursor after the last character so further typing appends; for example, text
		// "abc" puts it at 3. The content must not be null.
		contentEdit.setSelection(contentEdit.getText().length());
	}
	
	public void setInputType(int type){
		if(contentEdit == null) return;
		contentEdit.setInputType(type);;
	}

	public void setMaxLength(int length) {

		this.maxLength = length;
		// maxLength is saved before the null check, so the value is kept even when the edit box is
		// unbound. setFilters replaces any filters already on the box.
		if (contentEdit == null) return;
		//限制最多输入length个字符
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length)});
	}
	
	public void setListener(InputCallback listener) {
		this.listener = listener;
	}
	
	public void setOkText(String txt){
		okButton.setText(txt);
	}
	
	/**
	 * Shows the single OK button when noCancel is true, otherwise the two-button row. The edit box
	 * is emptied on each call. defaultContent becomes the hint only when it is non-empty, so an
	 * empty one keeps the old hint and a null one throws.
	 */
	public void showEdit(String title,String defaultContent, boolean noCancel, boolean cancelable) {
		//根据是否有两个按钮显示不同样式的按钮
		if(noCancel) {
			okButton.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.GONE);
		} else {
			okButton.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.VISIBLE);
		}
		
		titleView.setText(title);
		if(contentEdit != null){
			if(!defaultContent.equals("")) contentEdit.setHint(defaultContent);
			contentEdit.setText("");
		}
	
		this.setCanceledOnTouchOutside(cancelable);
		// Calls show only when the dialog is hidden, so repeated calls just refresh the title,
		// buttons and hint before the keyboard request.
		if(!this.isShowing()) this.show();

		MyUtil.toggleSoftInputDelayed(true, contentEdit);
	}
	
	/**
	 * Uses the same button switching and title update as showEdit, but leaves the edit box text,
	 * hint and keyboard untouched.
	 */
	public void showMessage(String title, Spanned content, boolean noCancel, boolean cancelable) {
		//根据是否有两个按钮显示不同样式的按钮
		if(noCancel) {
			okButton.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.GONE);
		} else {
			okButton.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.VISIBLE);
		}
		
		titleView.setText(title);
	
		this.setCanceledOnTouchOutside(cancelable);
		if(!this.isShowing()) this.show();
	}
	
	public void setButtonTexts(String okText, String cancelText) {
		okButton.setText(okText);
		cancelButton.setText(cancelText);
	}
	
	public void setSureCancelTexts(String sureText, String cancelText) {
		sureButton.setText(sureText);
		cancelButton.setText(cancelText);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	/**
	 * Each constructor calls initView right after super, so the views exist before any setter is
	 * used.
	 */
	public EditTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}
	
	public EditTextDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	
	public EditTextDialog(Context context) {
		super(context);
		initView(context);
	}

}
