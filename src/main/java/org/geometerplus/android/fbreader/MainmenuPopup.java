/*
 * Drives the reader's main menu overlay. It is built into the reader activity's root layout on
 * first show and offers a page slider, previous and next chapter, a bookmark toggle, day/night
 * switching, share, buy, catalog and search, plus two pop-ups for font/background and brightness
 * that are built once and reused. Showing goes through the application popup registry under ID:
 * the registry calls show_, which builds the panel from the activity and root given to
 * setPanelInfo and then syncs the slider and bookmark icon in setupNavigation. Clicks arrive in
 * onClick, which may close the menu and repaint the page. The slider listener keeps myIsInProgress
 * set during a drag so that update does not reset the slider under the finger.
 */
package org.geometerplus.android.fbreader;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.bean.SHARE_MEDIA;

import callback.HttpCallback;
import listener.SharePopListener;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.allbean.ShareModel;
import zenmemex.phonelawyer.customviews.ShareDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;

import pub.devrel.easypermissions.EasyPermissions;

import org.geometerplus.android.fbreader.dingcoustom.ActReaderCatalog;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyLable;
import org.geometerplus.android.fbreader.dingcoustom.entity.StartElement;
import org.geometerplus.android.util.OrientationUtil;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import app.common.ApiUrls;
import app.common.PayState;
import app.common.ReaderAppStack;

/**
 * Menu panel registered with the reader application. It is also the single click listener for most
 * of its header and footer views, so onClick tells them apart by view id.
 */
public  class MainmenuPopup extends ZLApplication.PopupPanel implements
        View.OnClickListener
        {
	/**
	 * Key used by showPopup and returned by getId; runNavigation and showMainMenu open the menu
	 * through it.
	 */
	final static String ID = "MainmenuPopup";
	/**
	 * Root layout the panel is inflated into; set by setPanelInfo and read by show_.
	 */
	private volatile RelativeLayout myRoot;
	/**
	 * Reader activity that owns the panel; set by setPanelInfo and used for layout inflation,
	 * permissions, window brightness and starting other screens.
	 */
	private volatile FBReader myActivity;
	/**
	 * Inflated menu view, or null until createPanel runs and again after removeWindow; most
	 * methods check it before use.
	 */
	private volatile NavigationWindow myWindow;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch of the page slider, so update does
	 * not overwrite the user's drag.
	 */
	private volatile boolean myIsInProgress;
	private final FBReaderApp myFBReader;
	/*---------{阅读设置页的控件引用
	 * --------}*/
	private LinearLayout progressTextLay;
	/**
	 * Page counter text shown while the slider is dragged; the same view setupNavigation fills
	 * through myWindow.
	 */
	private TextView progressTv;
	private TextView pageNameTv;
	/**
	 * Day/night icon inside the font/background pop; it is null until showFrontBrightnessPop first
	 * builds that pop.
	 */
	private ImageView dayOrNightIv;
	/**
	 * Day/night icon in the main menu; both icons show the mode a tap switches to.
	 */
	private ImageView maindayOrNightIv;
	/**
	 * Font, size and background pop, built once on first open and then toggled.
	 */
	private PopupWindow settingPop;
	private PopupWindow brightnessPop;
	private SeekBar brightnessSeekBar;
	private boolean firstEnter = true;
	/**
	 * Dimming view shown while the share dialog is open and hidden when it is dismissed.
	 */
	private View shadow;

	private View bottomLay;
	private View centLay;
	private View head;
	private View foot;
	private ImageView shareImg;
	private ImageView backImg;

	private ImageView fbpop;
	private ImageView lableImg;
	private ImageView catalogpop;
	private TextView titleTv;
	private TextView prePageBt;
	private TextView nextPageBt;
	/**
	 * Book metadata passed in by the caller; may be null, in which case the title comes from the
	 * reader's book and share does nothing.
	 */
	private MyBook currentBook;
	/* 分享*/
	private ShareDialog sharePop;
	/**
	 * Owner's handler; the buy button posts message 442 to it.
	 */
	private Handler handler;

	/**
	 * Stores the reader application, book and handler only; the views are created later by
	 * createPanel.
	 */
	public MainmenuPopup(Activity activity, Handler handler, FBReaderApp fbreader, MyBook currentBook) {
		super(activity, fbreader);
		myFBReader = fbreader;
		this.currentBook = currentBook;
		this.handler = handler;
	}

	/**
	 * Copy of the page start cursor taken by runNavigation when it is null; onClick clears it
	 * whenever the menu closes.
	 */
	private ZLTextWordCursor myStartPosition;

	/**
	 * Re-syncs the panel from reader state, but only once the panel exists and the slider is not
	 * being dragged.
	 */
	@Override
	public void update() {
		if (!myIsInProgress && myWindow != null) {
			setupNavigation(false);
		}
	}

/**
 * Syncs the slider, page text, bookmark icon and buy button with the reader. With isClickReset
 * true (from show_), count goes back to 0 and is raised only if a bookmark is found on the page.
 * If it is still 0, the page widget is reset and repainted. So opening the menu on a page without
 * a bookmark forces a redraw, and opening it on a bookmarked page does not.
 */
private void setupNavigation(boolean isClickReset) {
		if (isClickReset) {
			count = 0;
        }
		progressTextLay.setVisibility(View.GONE);
		final SeekBar slider = myWindow.findViewById(R.id.navigation_slider);
		final TextView progressTextView = myWindow.findViewById(R.id.main_pop_panel_progress_textViewId);
		final TextView pageNameTextView = myWindow.findViewById(R.id.main_pop_panel_pageNameId);
		// The slider is 0-based and PagePosition is 1-based: Total 120 and Current 5 give max 119
		// and progress 4. It is only rewritten when either value differs, which avoids redundant
		// progress callbacks.
		final ZLTextView.PagePosition pagePosition = myFBReader.getTextView().pagePosition();
		if (slider.getMax() != pagePosition.Total - 1
				|| slider.getProgress() != pagePosition.Current - 1) {
			slider.setMax(pagePosition.Total - 1);
			slider.setProgress(pagePosition.Current - 1);
			makeProgressText(progressTextView, pageNameTextView, pagePosition.Current,
					pagePosition.Total, false, false);
		}

        ImageView lableImg = myWindow.findViewById(R.id.main_pop_panel_lableId);
        // The bookmark lookup runs only when the start element has content and the current TOC
        // element has text. Otherwise hasLable and mMark keep their values from the last refresh.
        StartElement startElement = myFBReader.getTextView().getStarElement();
        KJLoger.log(TAG,"startElement="+startElement.toString());
        String content = startElement.getContent();
        if ((content!=null)&&(myFBReader!=null)&&(myFBReader.getCurrentTOCElement()!=null)&&(myFBReader.getCurrentTOCElement().getText()!=null)) {
            MyLable myLable = LocalDbHelper.findLabelInRange(startElement, myFBReader.getCurrentBook());
            if (myLable != null) {
                lableImg.setImageResource(R.mipmap.ic_reader_bookmark_active);
                hasLable = true;
                if (isClickReset) { //如果点击刷新，count++
                    count++;
                }
            } else {
                lableImg.setImageResource(R.mipmap.ic_reader_bookmark_normal);
                hasLable = false;
            }
            // mMark is the record onClick deletes when the bookmark icon is tapped while active.
            mLabelContent = content;
            mMark = myLable;
        }
        // count stays 0 unless a bookmark was found during this reset pass.
        if(isClickReset){
			if(count == 0){
				KJLoger.log(TAG,"再次刷新");
				myFBReader.getViewWidget().reset();
				myFBReader.getViewWidget().repaint();
			}
		}

        // The buy button is visible only for try-read books. The title is anchored right of the
        // left header block so it does not overlap the button.
        final TextView buyTv = myWindow.findViewById(R.id.head_title_view_buyId);
        if(currentBook!=null && currentBook.isTryRead()){
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            titleParams.addRule(RelativeLayout.RIGHT_OF,R.id.second_main_head_relayId);
            if(buyTv!=null && buyTv.getVisibility()!=View.VISIBLE){
                buyTv.setVisibility(View.VISIBLE);
            }
        }else{
            if(buyTv!=null && buyTv.getVisibility()!=View.GONE){
                buyTv.setVisibility(View.GONE);
            }
        }

	}

	/**
	 * Bookmarks found during the current show pass (0 or 1); only setupNavigation reads and writes
	 * it.
	 */
	private int count = 0;

    /**
     * Start-element content of the page as of the last refresh.
     */
    private String mLabelContent;
	private MyLable mMark;

	/**
	 * Inflates the menu into root and wires its listeners. It returns early when the window
	 * already belongs to this activity, so it inflates at most once per activity until
	 * removeWindow clears myWindow.
	 */
	private void createPanel(final FBReader activity,
			RelativeLayout root) {
		if ((myWindow != null) && (activity == myWindow.getContext())) {
			return;
		}
		activity.getLayoutInflater().inflate(
				R.layout.main_menu_pop_panel, root);
		myWindow = (NavigationWindow) root
				.findViewById(R.id.main_pop_panel_rootId);
		centLay = root
				.findViewById(R.id.main_pop_panel_contenlayId);
		bottomLay = root.findViewById(R.id.bottom_btn_layId);
		head = root.findViewById(R.id.titleViewId);
        //刘海屏的处理
        if(activity.isNotchWindow(activity)){
            final RelativeLayout headtitleparentlayid = head.findViewById(R.id.head_title_parentLayId);
            if(headtitleparentlayid!=null){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headtitleparentlayid.getLayoutParams();
                if(layoutParams!=null){
                    layoutParams.topMargin = activity.getNotchHeight(activity);
				}
            }
		}
		foot = root.findViewById(R.id.bottomId);
		shadow = root.findViewById(R.id.shadowId);
         progressTv = (TextView) root
                .findViewById(R.id.main_pop_panel_progress_textViewId);

        maindayOrNightIv = root.findViewById(R.id.reader_front_day_or_nightId) ;
		centLay.setOnClickListener(this);
        nextPageBt = root.findViewById(R.id.main_pop_panel_nextPageId);
		prePageBt = root.findViewById(R.id.main_pop_panel_prePageId);
        root.findViewById(R.id.head_title_parentLayId).setBackgroundColor(Color.BLACK);
        titleTv = root.findViewById(R.id.head_title_view_textId);
        // Prefers the supplied book's name; it falls back to the reader's current book title when
        // no book was passed.
        final String title = currentBook!=null?currentBook.getName(): myFBReader.getCurrentBook().getTitle();
        //试读时显示购买，并且title 前移
        if(currentBook!=null && currentBook.isTryRead()){
            TextView buyTv = root.findViewById(R.id.head_title_view_buyId);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            titleParams.addRule(RelativeLayout.RIGHT_OF,R.id.second_main_head_relayId);
            if(buyTv!=null && buyTv.getVisibility()!=View.VISIBLE){
                buyTv.setVisibility(View.VISIBLE);
            }
            buyTv.setOnClickListener(this);
        }
        final View leftLay = root.findViewById(R.id.second_main_head_relayId);
        final View rightLay = root.findViewById(R.id.right_layId);
        // Posted so the widths are read after layout. The title may use screen width minus the
        // left block's right edge, the right block's width and a 10 dp buy margin (try-read only).
        // Example: 1080 − (150 + 120 + 30) = 780 px.
        rightLay.post(new Runnable() {
            @Override
            public void run() {
                int leftLayWith = leftLay.getRight();
                int rightWith = rightLay.getWidth();
                int buyTitleMarginRight = 0;
                if(currentBook!=null && currentBook.isTryRead()){
                    buyTitleMarginRight = DensityUtils.dip2px(myActivity,10);//10表示,布局中的buytitlemarin的大小,
                    // 如果布局中marinright发生变化,则相应的应该改变
                }


                MyUtil.setTextSafe(titleTv, MyUtil.ellipsizeTextView(titleTv,
                        title,
                        DensityUtils.getScreenW(myActivity) - (leftLayWith + rightWith
                        + buyTitleMarginRight)*1.0f));
            }
        });
        titleTv.setTextColor(ContextCompat.getColor(ZLAndroidApplication.getInstance(), R.color.white));

        /* 编写阅读按钮的处理逻辑*/
        fbpop = root.findViewById(R.id.main_pop_panel_jump_front_brightnessId);
        lableImg = root.findViewById(R.id.main_pop_panel_lableId);
        catalogpop = root.findViewById(R.id.main_pop_panel_catalogId);
        View lightImg = root.findViewById(R.id.main_pop_panel_lightId);
        //返回和分享
        backImg = root.findViewById(R.id.head_title_view_backId);
        View secondMainHeadLay = root.findViewById(R.id.second_main_head_relayId);
        secondMainHeadLay.setOnClickListener(this);
        backImg.setOnClickListener(MainmenuPopup.this);
        // The back icon comes from another module's resources, so its R class is fully qualified.
        backImg.setImageResource(com.picc.cn.pdfui.R.mipmap.ic_detail_back);
        shareImg = root.findViewById(R.id.head_title_view_audioId);
        shareImg.setImageResource(R.mipmap.ic_detail_share);
        shareImg.setVisibility(View.VISIBLE);
        shareImg.setOnClickListener(MainmenuPopup.this);
        fbpop.setOnClickListener(this);
        lableImg.setOnClickListener(this);
        lightImg.setOnClickListener(this);
        catalogpop.setOnClickListener(this);
        prePageBt.setOnClickListener(this);
        nextPageBt.setOnClickListener(this);
        //换页问题
        final SeekBar slider = myWindow.findViewById(R.id.navigation_slider);
        slider.setOnSeekBarChangeListener(seekBarChangeListener);
        View search = root.findViewById(R.id.main_pop_panel_search);
        search.setOnClickListener(this);
		progressTextLay = root.findViewById(R.id.main_pop_panel_progress_loayId);
		pageNameTv = myWindow.findViewById(R.id.main_pop_panel_pageNameId); //页数
		// The icon shows the target mode: a light profile shows the night icon and a dark one
		// shows the day icon. Any other profile name leaves the layout's default icon.
		final String dayOrNight = myFBReader.ViewOptions.ColorProfileName.getValue();
		KJLoger.log(TAG,"白天和黑夜的value = "+dayOrNight);
		switch (dayOrNight) {
		case "defaultLight":
			maindayOrNightIv.setImageResource(R.mipmap.ic_reader_nightmode);
			break;
		case "defaultDark":
            maindayOrNightIv.setImageResource(R.mipmap.ic_reader_daymode);
			break;

		}

		// Toggles the colour profile. Going dark also sets the profile background to black; going
		// light only changes the profile name. The widget is reset and repainted so the page
		// redraws at once.
		maindayOrNightIv.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				String dayOrNight = myFBReader.ViewOptions.ColorProfileName.getValue();
				Log.d("test","dayOrNight="+dayOrNight);
				ColorProfile profile = myFBReader.ViewOptions.getColorProfile();
				if (dayOrNight.equals("defaultLight")) {
					myFBReader.ViewOptions.ColorProfileName.setValue("defaultDark");
					profile.BackgroundOption.setValue(new ZLColor(Color.BLACK));
					myFBReader.getViewWidget().reset();
					myFBReader.getViewWidget().repaint();
					maindayOrNightIv.setImageResource(R.mipmap.ic_reader_daymode);
				}else if(dayOrNight.equals("defaultDark")){
					myFBReader.ViewOptions.ColorProfileName.setValue("defaultLight");
					myFBReader.getViewWidget().reset();
					myFBReader.getViewWidget().repaint();
					maindayOrNightIv.setImageResource(R.mipmap.ic_reader_nightmode);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void screenMatch(RelativeLayout root) {
	}

	private String TAG = "--MainmenuPopup--";

	/**
	 * Detaches the panel only if it belongs to the given activity. Nulling myWindow makes the next
	 * show_ inflate a fresh panel.
	 */
	public final void removeWindow(Activity activity) {
		if ((myWindow != null) && (activity == myWindow.getContext())) {
			ViewGroup parent = (ViewGroup) myWindow.getParent();
			myWindow.hide();
			parent.removeView(myWindow);
			myWindow = null;
		}
	}

	@Override
	public String getId() {
		return ID;
	}

	/**
	 * False before the panel is inflated or after removeWindow.
	 */
	public boolean isShowing() {
		return (myWindow != null) ? (myWindow.getVisibility() == View.VISIBLE)
				: false;
	}

	/**
	 * Must be called before the first show_, since show_ builds the panel from these two values.
	 */
	public void setPanelInfo(FBReader activity, RelativeLayout root) {
		myActivity = activity;
		myRoot = root;
	}

	/**
	 * Tells the activity the menu is opening and calls hideBottomUIMenu with false. It then builds
	 * the panel if needed, shows it and runs setupNavigation in reset mode.
	 */
	@Override
	public void show_() {
        myActivity.judgeMiniPop(true);
		FBReader.hideBottomUIMenu(activity, false);
		if (myActivity != null) {
			createPanel(myActivity, myRoot);
		}
		if (myWindow != null) {
			myWindow.show();
			setupNavigation(true);
		}
	}

	private boolean hasLable = false;
/**
 * Switches a dark profile back to light before a wallpaper is applied. It uses dayOrNightIv, which
 * exists by then because only the wallpaper buttons built in showFrontBrightnessPop call this.
 */
private void changeToDay(){
	//从定制颜色切换到普通颜色
	final String dayOrNight = myFBReader.ViewOptions.ColorProfileName.getValue();
	if(dayOrNight.equals("defaultDark")){
		dayOrNightIv.setImageResource(R.mipmap.ic_reader_nightmode);
		myFBReader.ViewOptions.ColorProfileName.setValue("defaultLight");
		myFBReader.getViewWidget().reset();
		myFBReader.getViewWidget().repaint();
	}
}
	/**
	 * Also hides the drag page counter, so it does not linger into the next show.
	 */
	@Override
	public void hide_() {
        myActivity.judgeMiniPop(false);
		if (myWindow != null) {
			myWindow.hide();
		}
		progressTextLay.setVisibility(View.GONE);
	}

	/**
	 * Opens the menu only when it is absent or gone. myIsInProgress is cleared so update is not
	 * blocked, and the start cursor is captured only if none is held.
	 */
	public void runNavigation() {
		if ((myWindow == null) || (myWindow.getVisibility() == View.GONE)) {
			myIsInProgress = false;
			if (myStartPosition == null) {
				myStartPosition = new ZLTextWordCursor(
								myFBReader.getTextView().getStartCursor());
			}
			Application.showPopup(MainmenuPopup.ID);
		}
	}

	/**
	 * Three cases: this menu visible → close it; no popup active → open this one; another popup
	 * active → close that one without opening this one.
	 */
	public void showMainMenu() {
		if ((myWindow != null) && (myWindow.getVisibility() != View.GONE)) {
			Application.hideActivePopup();
		} else if (Application.getActivePopup() == null) {
			Application.showPopup(MainmenuPopup.ID);
		} else {
			Application.hideActivePopup();
		}
	}

	/**
	 * canHide marks actions after which the menu closes and the page repaints. Every early return
	 * still reports the click to the analytics helper first.
	 */
	@Override
	@SensorsDataInstrumented
	 public void onClick(View v) {
		boolean canHide= false;
		switch (v.getId()) {
		case R.id.head_title_view_audioId:
            if(currentBook==null){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //分享设置
            ShareModel shareModel;
            // Books of type 8 share an ebook link with the bundled logo; all others share a book
            // link with their cover image URL.
            if(currentBook.getType()==8){
                shareModel = MyUtil.fillShareModel(getFavorite(currentBook), currentBook.getName(),
                        currentBook.getAbstractInfo(), ApiUrls.SHARE_URL_EBOOK+ currentBook.getId(), R.mipmap.share_logo);
            }else {
                shareModel = MyUtil.fillShareModelWithImage(getFavorite(currentBook), currentBook.getName(),
                        currentBook.getAbstractInfo(), ApiUrls.SHARE_URL_BOOK+currentBook.getId(), currentBook.getFaceImageUrl());
            }
			// The listener keeps the dimming shadow in step with the dialog's visibility.
			sharePop = new ShareDialog(myWindow.getContext(),
                    shareModel,
					new SharePopListener() {
						@Override
						public void onDissmiss() {
							if(shadow.getVisibility()== View.VISIBLE){
								shadow.setVisibility(View.GONE);
							}
						}

						@Override
						public void onShow() {
							if(shadow.getVisibility()== View.GONE){
								shadow.setVisibility(View.VISIBLE);
							}

						}
					});
            // Without the required permissions, the dialog is built but not shown; a request is
            // made instead (request code 102) and the user must tap share again.
            String[] needPermission = MyUtil.toPermissionArray(423);
            boolean hasPermission = EasyPermissions.hasPermissions(myActivity, needPermission);
            if(!hasPermission){
                EasyPermissions.requestPermissions(myActivity, myActivity.getString(R.string.need_storage), 102, needPermission);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            sharePop.showShareDialog(v);
			break;
		// Buying is delegated to the handler owner; the menu then closes.
		case R.id.head_title_view_buyId:
			handler.sendEmptyMessage(442);
			canHide = true;
			break;
		// Previous chapter: the TOC tree is flattened in iteration order and the current element
		// is found by identity. If it is not found the index stays 0, so pre is −1 and only the
		// first-chapter toast appears. Example: current at index 3 jumps to index 2.
		case R.id.main_pop_panel_prePageId:
			Log.d("test","--上一章--");
			FBReaderApp fbreader = myFBReader;
			ZLTree<TOCTree> treeToSelectFrom = fbreader.Model.TOCTree;
			TOCTree tocElement =  fbreader.getCurrentTOCElement();
			List<TOCTree> chapters = new ArrayList<>();
			for (TOCTree tree : treeToSelectFrom) {
				chapters.add(tree);
			}
			int clickCurrentChapterIndex = 0;
			for (int i = 0; i < chapters.size(); i++) {
				if(chapters.get(i)==tocElement){
					clickCurrentChapterIndex = i;
				}
			}
			int pre = clickCurrentChapterIndex-1;
			if(pre<0){
				MyUtil.showToastOnMain(AiFaApplication.getInstance(), "已经是第一章了");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			jumpchapter(chapters.get(pre),false);
			break;
		// Next chapter is gated by readVerify first. The same flattening is used: index 4 of 10
		// jumps to 5, and index 9 gives 10 ≥ 10, which shows the last-chapter toast.
		case R.id.main_pop_panel_nextPageId:
            if(myFBReader != null && !myFBReader.readVerify()){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
			Log.d("test","--下一章--");
            FBReaderApp fb = myFBReader;
            ZLTree<TOCTree> tree = fb.Model.TOCTree;
            TOCTree ce =  fb.getCurrentTOCElement();
            List<TOCTree> allChapters = new ArrayList<>();
            for (TOCTree chapter : tree) {
            	allChapters.add(chapter);
            }
            int index = 0;
            for (int i = 0; i < allChapters.size(); i++) {
            	if(allChapters.get(i)==ce){
            		index = i;
            	}
            }
            int nextIndex = index+1;
            if(nextIndex>=allChapters.size()){
					MyUtil.showToastOnMain(AiFaApplication.getInstance(), "已经是最后一章了");
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
			}
			jumpchapter(allChapters.get(nextIndex),false);
			
			break;
        // Closes the menu before opening the catalog and hands over the book, TOC tree, current
        // element and stored position. The paragraph count is added only when a text model exists.
        // The result returns with request code 0.
        case R.id.main_pop_panel_catalogId:
			Log.d("test","--弹出目录--");
                Application.hideActivePopup();
                ReaderAppStack.register(myFBReader);
                Intent intent = new Intent(myActivity.getApplicationContext(), ActReaderCatalog.class);
                //得到本书chapters ,currentChapter
	                intent.putExtra("myBook", currentBook);
                intent.putExtra("tocTree", myFBReader.Model.TOCTree);
                intent.putExtra("currentToc", myFBReader.getCurrentTOCElement());
                intent.putExtra("position", myActivity.gotoPosition);
                if(myFBReader.Model!=null && myFBReader.Model.getTextModel()!=null){
                	intent.putExtra("allParagraphsNumber",myFBReader.Model.getTextModel().getParagraphsNumber());
				}
                OrientationUtil.startActivityForResult(myActivity,intent,0);
			break;
		case R.id.main_pop_panel_jump_front_brightnessId:
			showFrontBrightnessPop(bottomLay);
			Log.d("test","--弹出亮度和字体大小框--");
			break;
        // A tap on the bookmark icon removes the bookmark found by setupNavigation, or adds one.
        // Deletion updates the local database, the icon and the page first, then deletes remotely.
        // Adding needs a non-empty chapter title and a start element that is not an image element;
        // otherwise the tap does nothing.
        case R.id.main_pop_panel_lableId:
            Log.d("test","--添加标签--");
            KJLoger.log(TAG,"书签存在：？"+hasLable);
            if(hasLable){ //准备删除标签操作
                MyLable lable = LocalDbHelper.deleteBookLabel(DbManager.getInstance().getWritableDatabase(), mMark);
                if(lable!=null){
                    MyUtil.showToastOnMain(myActivity, "已删除书签");
                    hasLable = false;
                    lableImg.setImageResource(R.mipmap.ic_reader_bookmark_normal);
                    myFBReader.getViewWidget().reset();
                    myFBReader.getViewWidget().repaint();
                    HttpUtil.deleteBookmark(lable.getId(), new HttpCallback(){
                        @Override
                        public void onSuccess(boolean isNet) {
                            super.onSuccess(isNet);
                            if(isNet){
                                hasLable = false;
                            }
                        }
                    });
                }
            }else{
                StartElement startElement = myFBReader.getTextView().getStarElement();
                TOCTree currentTOCElement = myFBReader.getCurrentTOCElement();
                if(currentTOCElement!=null && currentTOCElement.getText()!=null && !currentTOCElement.getText().equals("")
                        &&
                        startElement!=null && startElement.getContent()!=null && !startElement.getContent().contains("org.geometerplus.zlibrary.text.view.ZLTextImageElement")){
                    myFBReader.runAction("addBookLable");
                    MyUtil.showToastOnMain(myActivity, "已添加书签");
                    lableImg.setImageResource(R.mipmap.ic_reader_bookmark_active);
                }else{
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
            }
            break;
		case R.id.main_pop_panel_lightId:
        	showBrightnessPop(bottomLay);
         	break;
		// Back arrow and left header block both close the reader window.
		case R.id.head_title_view_backId: //返回键
		case R.id.second_main_head_relayId:
			myFBReader.closeWindow();
			canHide = true;
		break;
		case R.id.main_pop_panel_search:
			ReaderAppStack.register(myFBReader);
			myActivity.showSearchPop();
			canHide = true;
			break;

          default:
              canHide = true;
			break;

		}
		// Clearing myStartPosition and the active popup, then repainting, removes any menu-driven
		// page state from the screen.
		if (canHide) {
			KJLoger.log("test", "--dismiss--" + canHide);
			myStartPosition = null;
            if(Application!=null){
				Application.hideActivePopup();
			}
            if(myFBReader!=null){
            	myFBReader.getViewWidget().reset();
            	myFBReader.getViewWidget().repaint();
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Writes "current/total" (for example "5/120") and the chapter name. With isFromUsre the page
	 * is really jumped to. When isFromOnClick is also set and readVerify refuses, the menu hides
	 * and nothing is written or jumped.
	 */
	private void makeProgressText(TextView progressTextView, TextView pageNameTextView, int progress, int max, boolean isFromUsre, boolean isFromOnClick) {
		if(isFromUsre && isFromOnClick && !readVerify(progress)){
			hide_();
			return ;
		}
		if(isFromUsre){
			gotoPage(progress);
		}
		pageNameTextView.setText(myFBReader.getCurrentTOC());
		int i = progress;
		progressTextView.setText(i + "/" + max);
	}

	/**
	 * 校验当前章节的阅读权
	 * @param progress
	 * @return true:可以读，false：切换上下章节或者界面
	 */
	private boolean readVerify(int progress) {
		if(currentBook!=null && !currentBook.isTryRead()){
			return true;
		}
		ZLTextView textView = myFBReader.getTextView();
		if(textView==null){
			return true;
		}
		int paragraphIndex = textView.getParagraphIndexByPage(progress);
		TOCTree tocElement = myFBReader.getTOCElementByParagraphIndex(paragraphIndex);
		return myFBReader.readVerify(tocElement);
	}

	//        跳转
	private void gotoPage(int page) { //并且是由滑动，上一章，下一章引发的跳转
		final ZLTextView textView = myFBReader.getTextView();
		if (page == 1) {
			textView.gotoHome();
		} else {
			textView.gotoPage(page);
		}
		myFBReader.getViewWidget().reset();
		myFBReader.getViewWidget().repaint();
	}

	// 当利用上一章/下一章进行跳转时
	private void jumpchapter(TOCTree tocTreeRef, boolean isForward) {
		final TOCTree.Reference reference = tocTreeRef.getReference();
		if (reference != null) {
            myFBReader.addInvisibleBookmark();
			myFBReader.BookTextView.gotoPosition(reference.ParagraphIndex,
					0, 0);
			myFBReader.showBookTextView();
			myFBReader.storePosition();
			KJLoger.log("test", "翻页执行完毕");
		}
	}


	/**
	 * Converts the window brightness to 0–100. A negative value (window default) counts as 0.5,
	 * i.e. 50; 0.73 gives 73.
	 */
	private int getBrightness(){
		Window window = myActivity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		float curBrightnessValue = lp.screenBrightness;
		if(curBrightnessValue<0.0f){
			curBrightnessValue = 0.5f;
		}
		int brightness = (int) (curBrightnessValue * 100);
		return brightness;
	} 
	/**
	 * Clamps to 0–100 before scaling, so a −5 from the darker button becomes 0.0 and 115 becomes
	 * 1.0.
	 */
	private void setBrightness(int progress){
		KJLoger.log(TAG,"level = "+progress);
		if(progress<0){
			progress=0;
		}
		if(progress>100){
			progress = 100;
		}
		float percentBrightness = progress / 100.0f;
		WindowManager.LayoutParams lpa = myActivity.getWindow().getAttributes();
		lpa.screenBrightness = percentBrightness;
		myActivity.getWindow().setAttributes(lpa);
		
	}
	/**
	 * 45, 54 and 66 are the values the size buttons store. Any other stored value, including the
	 * default 0, leaves no size checked.
	 */
	private void initFront(int front,View cv){
		switch (front) {
		case 45:
			((RadioButton) cv.findViewById(R.id.reader_front_smallId)).setChecked(true);		
			break;
		case 54:
			((RadioButton) cv.findViewById(R.id.reader_front_middleId)).setChecked(true);		
			break;
		case 66:
			((RadioButton) cv.findViewById(R.id.reader_front_largeId)).setChecked(true);		
			break;

		default:
			break;
		}
	}
	/**
	 * Stores the wallpaper path in the colour profile and redraws the page so it shows at once.
	 */
	private void setWallpaper(String fileName){
		ColorProfile colorProfile = myFBReader.ViewOptions.getColorProfile();
		colorProfile.WallpaperOption.setValue(fileName);
		myFBReader.getViewWidget().reset();
		myFBReader.getViewWidget().repaint();
	}
	/**
	 * Shared by the background, size and font-type radio groups; their button ids differ, so one
	 * switch serves all three. It is attached before buttons are checked in code, so building the
	 * pop also fires it for the current wallpaper and size.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		

		@SensorsDataInstrumented
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// firstEnter is cleared on the first change but not read in the shown code.
			if (firstEnter) {
				firstEnter = false;
			}
			switch (checkedId) {
			//切换前先判断是否是夜间模式
			case R.id.reader_color_yellowId:
				
				changeToDay();
				setWallpaper("wallpapers/img_reader_bg_yellow.png");
				break;
			case R.id.reader_color_greenId:
				changeToDay();
				setWallpaper("wallpapers/bg_green.png");
				break;
			case R.id.reader_color_whiteId:
				changeToDay();
				setWallpaper("wallpapers/img_reader_bg_default.png");
				break;
			case R.id.reader_color_blueId:
				changeToDay();
				setWallpaper("wallpapers/img_reader_bg_blue.jpg");
				break;
			case R.id.reader_front_smallId:
				myFBReader.runAction("smallFont");
				PreferenceHelper.write(myWindow.getContext(),
						"UserInfo", "front", 45);
				break;
			case R.id.reader_front_middleId:
				myFBReader.runAction("middleFont");
				PreferenceHelper.write(myWindow.getContext(),
						"UserInfo", "front", 54);
				break;
			case R.id.reader_front_largeId:
				myFBReader.runAction("largeFont");
				PreferenceHelper.write(myWindow.getContext(),
						"UserInfo", "front", 66);
				break;
			case R.id.reader_front_type_hwzsId:
				//设置 字体类型
				PayState.FRONT_TYPE = 421;
				AndroidFontUtil.clearFontCache();
				myFBReader.getViewWidget().reset();
				myFBReader.getViewWidget().repaint();
				PreferenceHelper.write(myWindow.getContext(),
						"UserInfo", "front_type", PayState.FRONT_TYPE);
				break;
			case R.id.reader_front_type_wryhId:
				//设置 字体类型
				PayState.FRONT_TYPE = 420;
				AndroidFontUtil.clearFontCache();
				myFBReader.getViewWidget().reset();
				myFBReader.getViewWidget().repaint();
				PreferenceHelper.write(myWindow.getContext(),
						"UserInfo", "front_type", PayState.FRONT_TYPE);
				break;

			}
			SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
		}
	};
	/**
	 * During a drag only the counter text changes. The real jump happens once, on release, with
	 * the last user position. Slider values are 0-based, so 1 is added before calling
	 * makeProgressText.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private boolean fromUser;
		private int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				this.fromUser = fromUser;
				this.progress = progress;
				MyUtil.setVisibilityIfChanged(progressTextLay, View.VISIBLE);
				int total = seekBar.getMax() + 1;
				makeProgressText(progressTv,pageNameTv,
						progress + 1,
						total,
						false,
						false);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			myIsInProgress = true;
		}

		@SensorsDataInstrumented
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Release passes both user flags, so makeProgressText checks reading rights and then
			// jumps.
			if (fromUser) {
				int total = seekBar.getMax() + 1;
				makeProgressText(progressTv,pageNameTv,
						progress + 1,
						total,
						true,true);
			}
			myIsInProgress = false;
			progressTextLay.setVisibility(View.GONE);
			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}
	};
	/**
	 * Applies brightness live while the user drags; changes made in code are ignored.
	 */
	private SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@SensorsDataInstrumented
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser){
				setBrightness(progress);
			}
		}
	};
	//弹出菜单栏
	private void showFrontBrightnessPop(View v) {
		if(settingPop==null){
			KJLoger.log(TAG, "settingPop == null");
			View cv = myActivity.getLayoutInflater().inflate(R.layout.reader_front_brightness_lay, null);
			RadioGroup backgroundColorrg = cv.findViewById(R.id.reader_backgroud_radiogroupId);
			RadioGroup frontSizeRg = cv.findViewById(R.id.reader_front_radiogroupId);
			RadioGroup frontTypeRg = cv.findViewById(R.id.reader_front_type_radiogroupId);
			if(PayState.FRONT_TYPE == 420){
				frontTypeRg.check(R.id.reader_front_type_wryhId);
			}else{
				frontTypeRg.check(R.id.reader_front_type_hwzsId);
			}
			dayOrNightIv = cv.findViewById(R.id.reader_front_day_or_nightId) ;
			backgroundColorrg.setOnCheckedChangeListener(onCheckedChangeListener);
			frontSizeRg.setOnCheckedChangeListener(onCheckedChangeListener);
			frontTypeRg.setOnCheckedChangeListener(onCheckedChangeListener);
			// Focus, a background drawable and outside touchability together let a tap outside the
			// pop dismiss it.
			settingPop = new PopupWindow(cv,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			settingPop.setFocusable(true);  
			settingPop.setBackgroundDrawable(new BitmapDrawable());
			settingPop.setOutsideTouchable(true);  
			String curColor = myFBReader.ViewOptions.getColorProfile().WallpaperOption.getValue();
			switch (curColor) {
			case "wallpapers/img_reader_bg_yellow.png":
				((RadioButton) cv.findViewById(R.id.reader_color_yellowId)).setChecked(true);;
				break;
			case "wallpapers/img_reader_bg_default.png":
				((RadioButton) cv.findViewById(R.id.reader_color_whiteId)).setChecked(true);;
				break;
			case "wallpapers/img_reader_bg_blue.jpg":
				((RadioButton) cv.findViewById(R.id.reader_color_blueId)).setChecked(true);;
				break;
			case "wallpapers/bg_green.png":
				((RadioButton) cv.findViewById(R.id.reader_color_greenId)).setChecked(true);;
				break;

				default:
					break;
			}
			String dayOrNight = myFBReader.ViewOptions.ColorProfileName.getValue();
			KJLoger.log(TAG,"白天和黑夜的value = "+dayOrNight);
			switch (dayOrNight) {
			case "defaultLight":
				dayOrNightIv.setImageResource(R.mipmap.ic_reader_nightmode);
				maindayOrNightIv.setImageResource(R.mipmap.ic_reader_nightmode);
				break;
			case "defaultDark":
				dayOrNightIv.setImageResource(R.mipmap.ic_reader_daymode);
				maindayOrNightIv.setImageResource(R.mipmap.ic_reader_daymode);
				break;

			}
			// Reads the stored size value; initFront checks the matching button, or none.
			int front = PreferenceHelper.readInt(myWindow.getContext(),
					"UserInfo", "front", 0);
			initFront(front,cv);
			dayOrNightIv.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					String dayOrNight = myFBReader.ViewOptions.ColorProfileName.getValue();
					ColorProfile profile = myFBReader.ViewOptions.getColorProfile();
					if (dayOrNight.equals("defaultLight")) {
						myFBReader.ViewOptions.ColorProfileName.setValue("defaultDark");
						profile.BackgroundOption.setValue(new ZLColor(Color.BLACK));
						myFBReader.getViewWidget().reset();
						myFBReader.getViewWidget().repaint();
						dayOrNightIv.setImageResource(R.mipmap.ic_reader_daymode);
						maindayOrNightIv.setImageResource(R.mipmap.ic_reader_daymode);
					}else if(dayOrNight.equals("defaultDark")){
						myFBReader.ViewOptions.ColorProfileName.setValue("defaultLight");
						myFBReader.getViewWidget().reset();
						myFBReader.getViewWidget().repaint();
						dayOrNightIv.setImageResource(R.mipmap.ic_reader_nightmode);
						maindayOrNightIv.setImageResource(R.mipmap.ic_reader_nightmode);
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			
		}
		if(settingPop.isShowing()){
			settingPop.dismiss();
			KJLoger.log(TAG, "settingPop.isShowing()");
		}else{
			// Anchored to the bottom with a y offset of the bar's height, so it sits above the
			// menu's bottom bar.
			settingPop.showAtLocation(v, Gravity.BOTTOM, 0, v.getHeight());
		}
	}
	/**
	 * Built once. Each open reseeds the slider from the window's brightness, since the step
	 * buttons can change it.
	 */
	private void showBrightnessPop(View v) {
		if(brightnessPop==null){
			KJLoger.log(TAG, "settingPop == null");
			View cv = myActivity.getLayoutInflater().inflate(R.layout.reader_brightness_lay, null);
			brightnessPop = new PopupWindow(cv,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			brightnessSeekBar = cv.findViewById(R.id.navigation_brightness_slider);
			brightnessSeekBar.setOnSeekBarChangeListener(brightnessChangeListener );
			brightnessPop.setFocusable(true);
			brightnessPop.setBackgroundDrawable(new BitmapDrawable());
			brightnessPop.setOutsideTouchable(true);
			cv.findViewById(R.id.main_pop_panel_to_night).setOnClickListener(new View.OnClickListener() {
				
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					// Steps down 15 points. setBrightness clamps the window value, and
					// SeekBar.setProgress clamps the slider itself.
					int brightness = getBrightness();
					brightness -= 15;
					setBrightness(brightness);
					brightnessSeekBar.setProgress(brightness);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			cv.findViewById(R.id.main_pop_panel_to_light).setOnClickListener(new View.OnClickListener() {
				
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					// Steps up 15 points, with the same clamping as the darker button.
					int brightness = getBrightness();
					brightness += 15;
					setBrightness(brightness);
					brightnessSeekBar.setProgress(brightness);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
		if(brightnessPop.isShowing()){
			brightnessPop.dismiss();
			KJLoger.log(TAG, "settingPop.isShowing()");
		}else{
			int i = getBrightness();
			KJLoger.log(TAG, "brightness="+i);
			brightnessSeekBar.setProgress(i);
			brightnessPop.showAtLocation(v, Gravity.BOTTOM, 0, v.getHeight());
		}
	}
	
	/**
	 * Builds the share payload for the current user from the book's id, type, price, name and
	 * author; returns null for a null book.
	 */
	private ShareModel getFavorite(MyBook page){
		if(page==null){
			return null;
		}else{
			ShareModel favorite =new ShareModel();
			favorite.setId(""+page.getId());
			favorite.setUserId(AppConstants.currentUserId);
			favorite.setType(page.getType());// 类型
			favorite.setPrice( page.getPrice());
			favorite. setTitle(page.getName());// 名称
			favorite.setFavEntrancePageType("阅读器");
			favorite.setAuthorName(page.getAuthorName());//作者
			if(favorite.getAuthorList()!=null){
				page.setAuthorList((page.getAuthorList()));//作者的处理
			}

		return favorite;}
	}

	/**
	 * Hides the share dialog's progress only when it is showing and the chosen target is one of
	 * the two WEIXIN media.
	 */
	public void hideShareProgressDialog() {
		if(sharePop!=null && sharePop.isShowing()){
			if(sharePop.getShareMedia() == SHARE_MEDIA.WEIXIN || sharePop.getShareMedia() == SHARE_MEDIA.WEIXIN_CIRCLE){
				sharePop.hideProgress();
			}
		}
	}


}
