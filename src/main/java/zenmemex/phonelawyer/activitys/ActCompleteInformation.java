/*
 * Lets the user complete a profile: choose an avatar and a gender through a shared ImagePicker
 * popup, edit a nickname, and save. Avatar selection runs through onActivityResult in steps: a
 * camera shot (416) or a gallery pick (419) is sent to cropping, and the crop result (417) is
 * uploaded and shown. cameraUri is prepared in initWidget so a camera result can be found there
 * later. Saving sends gender and nickname through HttpUtil and finishes via finishWithResult once
 * the request succeeds.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import callback.HttpCallback;

import app.util2.ImageCaptureUtil;

import app.util2.ImageLoader;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.RoundImageView;

import app.ui.dialog.ImagePicker;

/**
 * 完善个人资料
 */
@Deprecated
public class ActCompleteInformation extends SecondBaseSwipBackActivity implements ImagePicker.PopMenuListener {

	public String logTag = "--ActCompleteInformation--";

	@BindView(click = true, id = R.id.act_account_manage_camaraId)
	public ImageView camaraImageView;
	@BindView(click = true, id = R.id.act_account_manage_photoId)
	public RoundImageView photoImageView;
	@BindView(id = R.id.shadowId)
	public View shadowView;
	@BindView(click = true, id = R.id.act_login_getverification_save_btn)
	public Button saveButton;
	@BindView(click = true, id = R.id.act_account_manage_sexarrId)
	public ImageView sexarrowImageView;
	@BindView(click = true, id = R.id.act_account_manage_nameId)
	public EditText nameEditText;
	@BindView(click = true, id = R.id.act_account_manage_sexId)
	public TextView sexTextView;
	@BindView(click = true, id = R.id.createlawyers_btn_confirm)
	public TextView confirmTextView;
	
	/**
	 * One instance serves both avatar (415) and gender (414) selection; its request code is reset
	 * on every click before it is shown.
	 */
	public ImagePicker selectPopup;						//头像/性别选择框
	public Activity activity;
	public Uri cameraUri;									//本地的URI地址,拍摄完成后也会放到此位置
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for it to apply to the window being created.
		if (Build.VERSION.SDK_INT >= 26) {
			setTheme(R.style.NoTranslucent);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_coplete_infomation);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		activity = this;
		changeText("完善资料");
		confirmTextView.setVisibility(View.VISIBLE);
		// Prepared at setup so the capture target exists before any camera result (416) comes
		// back.
		prepareCameraUri();
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.act_account_manage_camaraId:
		case R.id.act_account_manage_photoId:			//相机拍摄,相册选择
			// The popup is created lazily on first use; later clicks only switch its request code.
			if (selectPopup == null){
				selectPopup = new ImagePicker(activity, 415, false, this);
			}else {
				selectPopup.setRequestCode(415);
			}
			selectPopup.show(v);
			break;
		case R.id.act_account_manage_sexId:
		case R.id.act_account_manage_sexarrId:				//性别选择
			MyUtil.toggleKeyboard(sexTextView, activity, true);
			if (selectPopup == null){
				selectPopup = new ImagePicker(activity, 414, false, this);
			}else {
				selectPopup.setRequestCode(414);
			}
			selectPopup.show(v);
			break;
		case R.id.main_head_toolbar_btn_left:				//返回
		case R.id.second_main_head_relayId:					//返回
			setResult(100);
			finish();
			break;
		case R.id.createlawyers_btn_confirm:					//完善资料
			finishWithResult();
			break;
		case R.id.act_login_getverification_save_btn:
			// The trimmed nickname is checked here and sent below; a rejected name shows a toast
			// and no request is made.
			if (MyUtil.containsIllegalXmlChar(nameEditText.getText().toString().trim())){
				MyUtil.showToastOnMain(activity,"昵称不支持表情等特殊字符");
				break;
			}
			//1.发起完善资料请求
			//2.等待服务器返回通知
			HttpUtil.updateUserInfo(MyUtil.genderToCode(sexTextView.getText().toString()),nameEditText.getText().toString().trim(),activity, new HttpCallback() {
				@Override
				public void onSuccess(String t, String msg) {
					super.onSuccess(t, msg);
					finishWithResult();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static entry point that runs finishWithResult on the given instance.
	 */
	public static void exitAfterSave(ActCompleteInformation act){
		act.finishWithResult();
	}

	/**
	 *  还回结果给前页
	 */
	public final void finishWithResult() {
		MyUtil.showToastOnMain(activity,"登录成功");
		this.setResult(1);
		// Broadcasts this action so receivers registered for it can react to the completed
		// profile.
		Intent intent = new Intent("broadcast_action_update_active_page");
		this.sendBroadCast(intent);
		AiFaApplication.getInstance().finishActivity();
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.setResult(100);
		this.finish();
	}

	/**
	 * 创建图片路径,为了拍摄后直接写入此路径
	 */
	public final void prepareCameraUri() {
		ImageCaptureUtil.initDirs();
		File photoFile = ImageCaptureUtil.getTempImageFile();
		cameraUri = ImageCaptureUtil.getFileUri(activity, photoFile);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KJLoger.log(logTag, "=======requestCode======" + requestCode);
		// t is true when no Intent came back; the camera case proceeds only on null data and reads
		// cameraUri, while the gallery case needs data.getData().
		boolean t = (data == null) ? true : false;
		KJLoger.log(logTag, "=======t======" + t);
		
		switch (requestCode) {
		case 416:						// 刚拍好的图片进行剪裁
			KJLoger.log(logTag, "刚拍好的图片进行剪裁");
			if (t) {
				HttpUtil.startUriActivity(activity, cameraUri);
			}
			break;
		case 419:				// 本地图片进行剪裁
			KJLoger.log(logTag, "本地图片进行剪裁");
			if (!t) {
				HttpUtil.startUriActivity(activity, data.getData());
			}
			break;
		case 417:							//裁剪后,上传服务器后显示结果
			KJLoger.log(logTag, "--剪裁后----data--" + data);
			if (data != null) {
				// The cropped image is read from the fixed file crop.jpg in the files path, not
				// from the Intent; data is only checked for null.
				File cropFile = new File(ImageCaptureUtil.getFilesPath(), "crop.jpg");
				HttpUtil.uploadAvatarFile(activity, cropFile, new HttpCallback() {
					@Override
					public void onSuccess(final String t) {
						// The image cache is cleared first, then the string returned by the upload
						// is loaded into photoImageView using image options from MyUtil.
						MyUtil.clearImageCache(activity);
						ImageLoader.with(activity).load(t).apply(MyUtil.getImageOptions(13)).into(photoImageView);
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPopupShow() {
		shadowView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDismiss() {
		shadowView.setVisibility(View.GONE);
	}

	@Override
	public void onPopupVisibilityChanged(boolean isVisible) {
		
	}

	@Override
	public void setSexText(String sex) {
		// A null selection leaves the current gender text unchanged.
		if (sex == null){return;}
		sexTextView.setText(sex);
	}



}
