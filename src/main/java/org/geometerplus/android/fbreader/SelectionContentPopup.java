/*
 * Runs the floating action bar that appears over a text selection in the reader.
 * createControlPanel inflates the bar and wires its underline, note, share and copy buttons to
 * onClick. show_ and hide_ relabel the underline button and clear the activity's selected
 * bookmark, and move places the bar near the selection. Underline, note and copy run a named
 * reader action; share extracts the text and opens a full-screen share sheet whose buttons go
 * through ShareListener to makeMeadia. umShareListener reports the outcome and closes the sheet,
 * while the model field filled by getFavorite feeds the tracking calls.
 */
package org.geometerplus.android.fbreader;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.allbean.ShareModel;
import zenmemex.phonelawyer.sa.ShareStatus;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;
import app.common.ApiUrls;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 文字选择后 弹窗
 */
public class SelectionContentPopup extends PopupPanel implements
        View.OnClickListener {
	/**
	 * Returned by getId and also used as the log tag inside the share callbacks.
	 */
	public final static String ID = "SelectionContentPopup";
	private TextView shareTv;
	private TextView noteTv;
	private TextView underLineTv;
	private TextView copyTv;
    /**
     * Stays null until getFavorite first runs when the share sheet opens. makeMeadia and onResult
     * then pass it to the tracker.
     */
    ShareModel model;
	private final FBReaderApp myFBReader;
	/**
	 * Replaced in createControlPanel when the already inflated panel is reused for the same window
	 * context.
	 */
	private volatile FBReader myActivity;
    /**
     * Supplies the id, type and author used to build the share URL, the share text and the
     * thumbnail.
     */
    private final MyBook currentBook;
	private String TAG = "--SelectionContentPopup--";
	/**
	 * Assigned only in show_share_pop, before any ShareListener is attached, so ShareListener
	 * always sees it set.
	 */
	private UMShareAPI shareAPI;
	/**
	 * Holds the most recently opened share sheet; each call to show_share_pop replaces it.
	 */
	private PopupWindow sharePopupWindow;

	public SelectionContentPopup(final FBReaderApp fbr, final FBReader fbra,MyBook currentBook) {
		super(fbra,fbr);
		myFBReader = fbr;
		myActivity = fbra;
        this.currentBook = currentBook;
	}

    /**
     * Copies the book's id (as a string), type, price, title and author into a fresh model tagged
     * with the reader entrance page type. It stores that model in the field and also returns it.
     */
    private ShareModel getFavorite(MyBook book){
        ShareModel model = new ShareModel();
        model.setId(book.getId() + "");
        model.setUserId(AppConstants.currentUserId);
        model.setType(book.getType());
        model.setPrice(book.getPrice());
        model.setTitle(book.getName());
        model.setFavEntrancePageType("阅读器");
        model.setAuthorName(book.getAuthorName());
        if(model.getAuthorList() != null){
            book.setAuthorList(book.getAuthorList());
        }
        this.model = model;

        return model;
    }

	private void initClick(TextView tv) {
		tv.setOnClickListener(this);
	}

    /**
     * The URL is a base plus the book id, with a different base when the book type is 8. The text
     * is the shared content, then a line with the title in 《》 and the author, then an app
     * attribution line.
     */
    private void makeMeadia(final SHARE_MEDIA share_media,String content){

		String url = ApiUrls.SHARE_BOOK_URL + currentBook.getId();
		if (currentBook.getType() == 8) {
			url = ApiUrls.SHARE_BOOK_TYPE8_URL + currentBook.getId();
		}
        UMWeb UMWeba = null;
        // The action is bound to the application's current activity rather than to myActivity.
        ShareAction action = new ShareAction(ZLAndroidApplication.getInstance().currentActivity());
        UMWeba = new UMWeb(url);
		SHARE_MEDIA QQ = SHARE_MEDIA.QQ;

        action.withSubject(myFBReader.getCurrentBook().getTitle());
        action.withText(content +  "\n————《"+myFBReader.getCurrentBook().getTitle()+ "》" +currentBook.getAuthorName() + "\n\n来自有章阅读App");
        UMWeba.setTitle(myFBReader.getCurrentBook().getTitle());
        UMWeba.setDescription(content +  "\n————《"+myFBReader.getCurrentBook().getTitle()+ "》" +currentBook.getAuthorName() + "\n\n来自有章阅读App");
        action.setPlatform(share_media).setCallback(umShareListener);
        // Only the QQ target gets web media with a thumbnail: the cover URL for books of any type
        // other than 8, and the bundled logo for type 8. Every other platform receives only the
        // text and subject.
        if (share_media == QQ) {
			if (currentBook != null && currentBook.getType() != 8){
				UMWeba.setThumb(new UMImage(myActivity,currentBook.getFaceImageUrl()));
			}else {
				UMWeba.setThumb(new UMImage(myActivity, R.mipmap.share_logo));
			}
            action.withMedia(UMWeba);
        }
        action.share();
		// Start-of-share tracking runs right after share() is called, not after the outcome.
		SaEventTracker.trackShare(model,action, ShareStatus.START_SHARE);
    }

	/**
	 * All three outcome callbacks close the sheet and show a toast, but only a successful share is
	 * tracked.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(final SHARE_MEDIA platform) {
			KJLoger.log(ID, "分享成功--share_media--" + platform);
			dissmiss();
			MyUtil.showToastOnMain(myActivity, "分享成功");
			SaEventTracker.trackShare(model,new ShareAction(myActivity).setPlatform(platform), ShareStatus.SHARE_SUCCEED);
		}

		@Override
		public void onError(final SHARE_MEDIA platform, Throwable t) {
			dissmiss();
			MyUtil.showToastOnMain(myActivity, "分享失败");
		}

		@Override
		public void onCancel(final SHARE_MEDIA platform) {
			KJLoger.log(ID, "分享取消了--share_media--" + platform);
			dissmiss();
			MyUtil.showToastOnMain(myActivity, "分享取消了");
		}

		// 关闭分享面板
		private void dissmiss() {
			// Dismissal is posted through runOnUiThread so it runs on the main thread. It is
			// skipped when the sheet is not showing or the activity is null.
			if (sharePopupWindow == null) {
				return;
			}
			if (sharePopupWindow != null && sharePopupWindow.isShowing() && myActivity != null) {
				myActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sharePopupWindow.dismiss();
					}
				});
			}
		}
	};
    
	/**
	 * One instance is attached to each platform button, and each carries the text that was
	 * extracted when the sheet was opened.
	 */
	public class ShareListener implements View.OnClickListener{
		private String content;

		public ShareListener(String content){
			this.content = content;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
		// The network check comes before any platform check, so an offline tap never reaches
		// makeMeadia.
		if (!MyUtil.isNetworkConnected(myActivity)) {
			MyUtil.showToast(myActivity, R.string.no_intnet_tips);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);

			return;
		}

		KJLoger.log(ID,"书名："+myFBReader.getCurrentBook().getTitle());
		// Each case first checks that the matching client is installed; the friend and moments
		// targets both need the WEIXIN client. trackViewOnClick is called on every exit path,
		// including each early return.
		switch (v.getId()) {
		case R.id.reader_share_weixin_friendId:
			if (!shareAPI.isInstall(myActivity, SHARE_MEDIA.WEIXIN)) {
				MyUtil.showToastOnMain(myActivity, "请先安装微信客户端");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);

				return;
			}
			makeMeadia(SHARE_MEDIA.WEIXIN,content);
			break;
		case R.id.reader_share_pengyouquanId:

			if (!shareAPI.isInstall(myActivity, SHARE_MEDIA.WEIXIN)) {
				MyUtil.showToastOnMain(myActivity, "请先安装微信客户端");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);

				return;
			}
			makeMeadia(SHARE_MEDIA.WEIXIN_CIRCLE,content);
			break;
		case R.id.reader_share_qqId:

			if (!shareAPI.isInstall(myActivity, SHARE_MEDIA.QQ)) {
				MyUtil.showToastOnMain(myActivity, "请先安装QQ客户端");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);

				return;
			}
			makeMeadia(SHARE_MEDIA.QQ,content);
			break;
		case R.id.reader_share_weiboId:

			if (!shareAPI.isInstall(myActivity, SHARE_MEDIA.SINA)) {
				MyUtil.showToastOnMain(myActivity, "请先安装微博客户端");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);

				return;
			}
			makeMeadia(SHARE_MEDIA.SINA,content);
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

}
    
	/**
	 * Prepares the share API, inflates the sheet and wires its cancel, backdrop and four platform
	 * buttons. It then shows the sheet at the bottom and records the click-share event.
	 */
	private void show_share_pop(final String content) {
		shareAPI = UMShareAPI.get(myActivity);
        UMShareConfig shareConfig = new UMShareConfig();
        shareConfig.isNeedAuthOnGetUserInfo(true);
        shareAPI.setShareConfig(shareConfig);
        // Inflation uses myWindow's context, so createControlPanel must already have run.
        View view = LayoutInflater.from(myWindow.getContext()).inflate(
				R.layout.share_pop_lay, null);
		// The sheet fills the screen; the dismissId view is tinted black at 40% alpha to act as a
		// dim backdrop that closes the sheet when tapped.
		sharePopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

        View cancelId = view.findViewById(R.id.reader_share_cancelId);
		cancelId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		View dissmiss = view.findViewById(R.id.dismissId);

		dissmiss.setBackgroundColor(ContextCompat.getColor(AiFaApplication
				.getInstance(), android.R.color.black));
		dissmiss.setAlpha(0.4f);
		dissmiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
			sharePopupWindow.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// The shadow is hidden however the sheet closes: cancel, backdrop, an outside touch or a
		// share callback.
		sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				myActivity.showShadow(View.GONE);
			}
		});
		View pyqView = view
				.findViewById(R.id.reader_share_pengyouquanId);
		pyqView.setOnClickListener(new ShareListener(content));

		View wxHyView = view
				.findViewById(R.id.reader_share_weixin_friendId);
		wxHyView.setOnClickListener(new ShareListener(content));

		View wbView = view
				.findViewById(R.id.reader_share_weiboId);
		wbView.setOnClickListener(new ShareListener(content));

		// QQ好友
		View qqHyView = view
				.findViewById(R.id.reader_share_qqId);
		qqHyView.setOnClickListener(new ShareListener(content));
		// Outside touches close the sheet only because a background drawable is also set on the
		// next line.
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (!myActivity.showShadow(View.VISIBLE)) {
			myActivity.showShadow(View.VISIBLE);
		}

		
		sharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// Tracking runs after the sheet is shown, using a freshly built model that later share
		// events reuse.
		SaEventTracker.trackShare(getFavorite(currentBook),null,ShareStatus.CLICK_SHARE);


	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void createControlPanel(FBReader a, RelativeLayout root) {
		KJLoger.log(TAG,"createControlPanel");
		// When the bar already exists in the same context, only the activity reference is
		// refreshed. This avoids inflating a second bar into root.
		if (myWindow != null && a == myWindow.getContext()) {
			this.myActivity = a;
			return;
		}

		// The layout is inflated straight into root, so the panel has to be looked up by its id
		// from root.
		a.getLayoutInflater().inflate(R.layout.selection_content_panel, root);
	
		myWindow = (SimplePopupWindow) root
				.findViewById(R.id.selection_content_panel);
		underLineTv = (TextView) myWindow
				.findViewById(R.id.reader_opration_underline);
		noteTv = (TextView) myWindow
				.findViewById(R.id.reader_selection_opration_book_noteId);
		shareTv = (TextView) myWindow
				.findViewById(R.id.reader_selection_opration_shareId);
		copyTv = (TextView) myWindow
				.findViewById(R.id.reader_selection_opration_copyId);

		initClick(underLineTv);
		initClick(noteTv);
		initClick(shareTv);
		initClick(copyTv);
		screenMatch();
	}

	private void screenMatch() {
	}

	@Override
	public void show_() {
		KJLoger.log(TAG, "show_()--fbreader=null?");

		super.show_();
		if (myActivity != null
				&& myActivity.getSelectBookMark() != null
				&& myActivity.getSelectBookMark().getText() != null
				&& myActivity.getSelectBookMark().getText().length() > 0) {
			// 删除划线
			String text = myActivity
					.getSelectBookMark().getText();
			if(text!=null){
				if(text.contains("@@@")){
					underLineTv.setText("删除笔记");
				}else{
					underLineTv.setText("删除划线");
				}
				
			}
		
		}

	}

	@Override
	public void hide_() {
		super.hide_();
		if (myActivity != null
				&& myActivity.getSelectBookMark() != null
				&& myActivity.getSelectBookMark().getText() != null
				&& myActivity.getSelectBookMark().getText().length() > 0) {
			underLineTv.setText("划线");
			myActivity.setSelectBookMark(null);
		}
	}

	@Override
	public void update() {
	}

	/**
	 * 
	 * @param x
	 *           重点在哪个坐标
	 * @param y
	 *           重点在那个坐标
	 * @param v
	 *           字符坐标
	 */
	public void move(int x, int y, Object... v) {

		if (x == 0 || y == 0) {
			if(v.length > 2){
				x = (Integer) v[1];
				y = (Integer) v[2];
			}
		}

		if (myWindow == null) {
			KJLoger.log(TAG,"myWindow == null");
			return;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// 父布局高度
		int maxH = ((View) myWindow.getParent()).getHeight();

		// bar 高度
		int barH = myWindow.getHeight();
		// The height is 0 before the first layout, so an unspecified measure gives the bar's
		// natural height instead.
		if (barH == 0) {
			myWindow.measure(0, 0);
			barH = myWindow.getMeasuredHeight();
		}
		int offset = DensityUtils.dip2px(AiFaApplication.getInstance(), 20);
        x-=offset;
		if (x > barH) {
			lp.topMargin =  x -barH;
		} else {

			if (barH + y + offset> maxH) {
				// 超出底部
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
			}else {
				  lp.topMargin = y + offset;
			}

		}
		myWindow.setLayoutParams(lp);
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {
		// Underline, note and copy pass the selected bookmark when it has text, so they act on an
		// existing mark. Otherwise they act on the current text selection.
		switch (v.getId()) {

		case R.id.reader_opration_underline:

		if (myActivity != null
				&& myActivity.getSelectBookMark() != null
				&& myActivity.getSelectBookMark().getText() != null
				&& myActivity.getSelectBookMark().getText().length() > 0) {
			// 删除划线
			KJLoger.log(TAG, "走删除划线");
			Application.runAction("selectionUnderline",
					myActivity.getSelectBookMark());
		} else {
			KJLoger.log(TAG, "走划线");
			Application.runAction("selectionUnderline");
		}
			break;
		case R.id.reader_selection_opration_book_noteId:

		if (myActivity != null
				&& myActivity.getSelectBookMark() != null
				&& myActivity.getSelectBookMark().getText() != null
				&& myActivity.getSelectBookMark().getText().length() > 0) {
			KJLoger.log(TAG, "走修改笔记");
			Application.runAction("selectionNote",
					myActivity.getSelectBookMark());
		} else {
			KJLoger.log(TAG, "走添加笔记");
			Application.runAction("selectionNote");
		}
			break;
		case R.id.reader_selection_opration_shareId:

		
			// Share takes the bookmark's text if present, else the selected snippet's text, and
			// returns early when neither exists.
			String text = null ;
			if (myActivity != null && myActivity.getSelectBookMark() != null
					&& myActivity.getSelectBookMark().getText() != null
					&& myActivity.getSelectBookMark().getText().length() > 0) {
				if (myActivity.getSelectBookMark().getText() == null) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);

					return;
				}
				
				text = myActivity.getSelectBookMark().getText();
			} else {
				TextSnippet snippet = myFBReader.getTextView()
						.getSelectedSnippet();
				if (snippet == null) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);

					return;
				}
				text = snippet.getText();
			}
			// Saved notes keep their note after an "@@@" separator, so only the part before it is
			// shared; "abc@@@my note" becomes "abc". If the text is only "@@@", split returns an
			// empty array and the text is left unchanged.
			if (text.contains("@@@")) {// 有笔记
				String[] texts = text.split("@@@");
				if(texts.length>=1){
					text = texts[0];
				}
			}
			if (text != null) {
				KJLoger.log(TAG,"分享的内容为:text = "+text);				

				show_share_pop(text);
			}
			break;
		case R.id.reader_selection_opration_copyId:
			// 拷贝
		if (myActivity != null
				&& myActivity.getSelectBookMark() != null
				&& myActivity.getSelectBookMark().getText() != null
				&& myActivity.getSelectBookMark().getText().length() > 0) {
			Application.runAction("selectionCopyToClipboard",
					myActivity.getSelectBookMark());
		} else {
			Application.runAction("selectionCopyToClipboard");
		}
			break;
		}
                // This runs after every button, including share, which has already opened its own
                // separate sheet.
                Application.hideActivePopup();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

}
