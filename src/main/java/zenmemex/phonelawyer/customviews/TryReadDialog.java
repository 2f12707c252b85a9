/*
 * Shows a full-screen trial-read sheet for one MyBook, with its cover, title, authors, abstract
 * and price, plus back, share and buy actions. Buying goes through startBuy, which records the
 * host activity, and then checkBalanceAndPay. That method builds a PayInfo locally, asks
 * HttpUtil.checkBalance for the server figures, and then either shows an expired-item tip or
 * starts ActPayInfo for a result. A BuySuccessReceiver registered on the constructing activity
 * turns a "buy_success" broadcast into a BuySuccessCallback call; it is registered in initView and
 * show and dropped when the window detaches. The cover bitmap that Glide loads is kept for the
 * share model built when sharing.
 */
package zenmemex.phonelawyer.customviews;

import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ApiUrls;
import app.config.AppConstants;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.bean.SHARE_MEDIA;

import callback.BuySuccessCallback;
import callback.HttpCallback;
import listener.SharePopListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActPayInfo;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CheckBalance;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.allbean.ShareModel;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.kymjs.kjframe.utils.KJLoger;

import pub.devrel.easypermissions.EasyPermissions;

public class TryReadDialog extends Dialog implements View.OnClickListener {
	/**
	 * Taken from the constructor's context in initView; it hosts the receiver registration, the
	 * share dialog and the permission requests.
	 */
	public Activity activity;
	public MyBook book;
	/**
	 * Stays null until Glide delivers the cover in initView; buildShareModel copies whatever is
	 * here at share time.
	 */
	public Bitmap shareBitmap;
	public ShareDialog shareDialog;

	public BuySuccessCallback successCallback;
	public BuySuccessReceiver buySuccessReceiver;
	public MyAlertDialog tipDialog;
	/**
	 * Null until startBuy runs; checkBalanceAndPay and the expired tip both read it, so buying
	 * must go through startBuy.
	 */
	public Activity hostActivity;
	public View shadowView;
	/**
	 * Run through postShow on the activity's UI thread; the isShowing check keeps repeated posts
	 * from showing twice, and any exception from show is only logged.
	 */
	public Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (!isShowing()) {
					show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public TryReadDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.initView(context);
	}

	/**
	 * The context must be an Activity, because initView casts it.
	 */
	public TryReadDialog(Context context, MyBook book) {
		super(context, R.style.read_dialog);
		this.book = book;
		this.initView(context);
	}

	/**
	 * Uses the constructing activity as the host, so the pay screen is launched from it.
	 */
	public final void buyBook() {
		this.startBuy(this.activity, this.book);
	}

	/**
	 * Sends this one book, wrapped as a Book with its type and with its id as text, to the balance
	 * check. On success with non-null data it saves the returned balances, copies sum, balance,
	 * coupon and item lists into the PayInfo from buildPayInfo, and launches ActPayInfo with
	 * request code 400. Null data does nothing, and a failure only shows a toast.
	 */
	public final void checkBalanceAndPay(final MyBook myBook) {
		final PayInfo payInfo = buildPayInfo(myBook.getType(), myBook);
		ArrayList bookIds = new ArrayList();
		Book book = new Book();
		book.setType(myBook.getType());
		String id = myBook.getId() + "";
		book.setId(id);
		bookIds.add(book);
		HttpUtil.checkBalance(this.getHostActivity(), HttpUtil.bookListToJson(bookIds), null, new HttpCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				MyUtil.showToastOnMain(getDialogActivity(TryReadDialog.this), "请求失败");
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
			}

			@Override
			public void onSuccess(BaseBean object) {
				super.onSuccess(object);
				CheckBalance bean = ((CheckBalance) object).getData();
				if (bean != null) {
					HttpUtil.saveBalance(getDialogActivity(TryReadDialog.this), bean.getYM(), bean.getMQ());
					payInfo.setPrice(bean.getSum());
					payInfo.setBalance(bean.getYM());
					payInfo.setEnough(bean.isFlag());
					payInfo.setValidList(bean.getValidList());
					payInfo.setCouponList(bean.getCouponList());
					payInfo.setCoupon(bean.getCoupon());
					// The server flag set just above is replaced by this local test: the sum
					// against AppConstants.lastLatitude plus lastLongitude minus the coupon. For a
					// sum of "20", 10 + 15 - "3" gives 22, so enough is true. A non-numeric sum or
					// coupon throws NumberFormatException inside the callback.
					if (Double.parseDouble(bean.getSum()) <= AppConstants.lastLatitude + AppConstants.lastLongitude - Double.parseDouble(bean.getCoupon())) {
						payInfo.setEnough(true);
					} else {
						payInfo.setEnough(false);
					}

					//商品失效  展示弹窗，并剔除失效商品
					if (bean.getInValidNum() > 0) {
						payInfo.setBookList(bean.getValidList());
						// An author name is set only when exactly one valid book remains, and the
						// pay screen is not opened in this branch.
						if (bean.getValidList().size() == 1) {
							Book book = (Book) bean.getValidList().get(0);
							payInfo.setAuthorName(formatAuthors(book.getAuthorList()));
						}
						payInfo.setNumber(bean.getValidList().size() + "");
						showExpiredDialogFor(TryReadDialog.this, myBook.getType());
					} else {
						Activity dialogActivity;
						// The host activity is null if startBuy never ran, and then nothing is
						// launched.
						if ((dialogActivity = getDialogActivity(TryReadDialog.this)) == null) {
							return;
						}

						dialogActivity.startActivityForResult(new Intent(getHostActivityOf(TryReadDialog.this), ActPayInfo.class).putExtra("info", payInfo), 400);
					}
				}
			}

		});
	}

	/**
	 * Static accessors like this one let the anonymous callbacks reach dialog state; they add no
	 * logic.
	 */
	public static Activity getDialogActivity(TryReadDialog tryReadDialog) {
		return tryReadDialog.getHostActivity();
	}

	public final Activity getHostActivity() {
		return this.hostActivity;
	}

	/**
	 * Title, price and author come from the given book. The user id is read from AppConstants at
	 * call time, and the bitmap is whatever Glide has delivered so far, which may be null.
	 */
	public final ShareModel buildShareModel(MyBook myBook) {
		ShareModel shareModel = new ShareModel();
		shareModel.setId(myBook.getId() + "");
		shareModel.setUserId(AppConstants.currentUserId);
		shareModel.setType(myBook.getType());
		shareModel.setPrice(myBook.getPrice());
		shareModel.setTitle(myBook.getName());
		shareModel.setShareBitmap(this.shareBitmap);
		shareModel.setFavEntrancePageType("阅读器");
		shareModel.setAuthorName(myBook.getAuthorName());

		if (shareModel.getAuthorList() != null) {
			myBook.setAuthorList(myBook.getAuthorList());
		}

		return shareModel;
	}

	/**
	 * Returns an empty string for null or empty input. Each Chinese name is appended after the
	 * text so far passes through MyUtil.appendEnumComma: for authors A and B the result is
	 * appendEnumComma(appendEnumComma("") + "A") + "B".
	 */
	public static String formatAuthors(List<Author> authors) {
		String authorNames = "";
		if (authors == null) {
			return authorNames;
		} else {
			Iterator iterator = authors.iterator();

			while (iterator.hasNext()) {
				Author author = (Author) iterator.next();
				authorNames = MyUtil.appendEnumComma(authorNames) + author.getNameCn();
			}

			return authorNames;
		}
	}

	public static String formatAuthorsOf(List authors) {
		return formatAuthors(authors);
	}

	/**
	 * Only types 7 and 8 set the type name, resource type and cover URL; any other type leaves
	 * them unset. The price must parse as a double: with price "12.5", lastLatitude 10 and
	 * lastLongitude 5, enough is 12.5 <= 15, which is true.
	 */
	public static PayInfo buildPayInfo(int type, MyBook myBook) {
		PayInfo payInfo = new PayInfo();
		switch (type) {
			case 7:
				payInfo.setTypeName("图书");
				payInfo.setResType(7);
				payInfo.setUrl(myBook.getFaceImageUrl());
				break;
			case 8:
				payInfo.setTypeName("论文");
				payInfo.setResType(8);
				payInfo.setTypeName("图书");
				payInfo.setResType(7);
				payInfo.setUrl(myBook.getFaceImageUrl());
				break;
		}
		payInfo.setBookName(myBook.getName());
		payInfo.setAuthorList(myBook.getAuthorList());
		payInfo.setPrice(myBook.getPrice());
		payInfo.setBalance(AppConstants.lastLatitude);
		payInfo.setPage(type);
		payInfo.setEnough(Double.parseDouble(payInfo.getPrice()) <= AppConstants.lastLatitude + AppConstants.lastLongitude);

		return payInfo;
	}

	/**
	 * Null before the share dialog is first created.
	 */
	public SHARE_MEDIA getShareMedia() {
		return this.shareDialog == null ? null : this.shareDialog.getShareMedia();
	}

	/**
	 * Only hides the progress indicator, and only while the share dialog is on screen.
	 */
	public void hideShareDialog() {
		if (this.shareDialog != null && this.shareDialog.isShowing()) {
			this.shareDialog.hideProgress();
		}

	}

	public final void initView(Context context) {
		// Throws ClassCastException if the context is not an Activity. The receiver is registered
		// here so that broadcasts are caught even before show.
		this.activity = (Activity) context;
		this.registerBuyReceiver();
		this.setContentView(R.layout.try_read_pop_item);
		Window popupWindow = this.getWindow();
		android.view.WindowManager.LayoutParams lp = popupWindow.getAttributes();
		// -1 is MATCH_PARENT, so the window spans the screen width; its height is set to the full
		// screen height that MyUtil reports.
		lp.width = -1;
		int readHeight = MyUtil.getScreenHeight(context);
		KJLoger.log("debug", "readHeight = " + readHeight);
		lp.height = readHeight;
		popupWindow.setWindowAnimations(R.style.catalogAnimation);
		popupWindow.setAttributes(lp);
		this.setCanceledOnTouchOutside(false);
		ImageView backView = this.findViewById(R.id.head_title_view_backImgId);
		backView.setImageResource(R.mipmap.ic_detail_back_black);
		this.findViewById(R.id.head_title_view_shop_cartId).setVisibility(View.GONE);
		this.findViewById(R.id.head_title_view_shop_cart_countId).setVisibility(View.GONE);
		RoundImageView photo = this.findViewById(R.id.try_read_photo_id);
		TextView headTitleTx = this.findViewById(R.id.head_title_view_textId);
		headTitleTx.setTypeface(Typeface.DEFAULT);
		TextView title = this.findViewById(R.id.try_read_title_id);
		MyUtil.applyBoldStroke(title);
		TextView author = this.findViewById(R.id.try_read_author_id);
		TextView abstractInfo = this.findViewById(R.id.try_read_abs_id);
		TextView money = this.findViewById(R.id.try_read__moneyId);
		View buyLayout = this.findViewById(R.id.try_read_to_buy_lay);
		this.shadowView = this.findViewById(R.id.shadowId);
		backView.setOnClickListener(this);
		this.findViewById(R.id.head_title_view_shareImgId).setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		// Glide runs only for a non-null cover URL; otherwise shareBitmap stays null.
		if (this.book.getFaceImageUrl() != null) {
			com.bumptech.glide.Glide.with(context).load(this.book.getFaceImageUrl()).apply(MyUtil.getImageOptions(3)).into(new com.bumptech.glide.request.target.DrawableImageViewTarget(photo) {
				@Override
				public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
					super.onResourceReady(drawable, transition);
					if (drawable == null) {
						return;
					}

					// Kept for buildShareModel; the cast expects Glide to deliver a
					// BitmapDrawable.
					TryReadDialog.this.shareBitmap = ((BitmapDrawable) drawable).getBitmap();
				}

			});
		}

		String name;
		// The header shows at most 15 characters plus "...": a 20-character name becomes its first
		// 15 characters followed by "...", while the body title below gets the full name. getName
		// must not return null here.
		if ((name = this.book.getName()).length() > 15) {
			name = name.substring(0, 15) + "...";
		}

		this.setTextIfNotNull(headTitleTx, this.book.getName().length() > 15 ? name : name);
		ArrayList authors = new ArrayList();
		// addAll throws on a null author list, so the book must carry one.
		authors.addAll(this.book.getAuthorList());
		String authorsName = MyUtil.formatAuthors(authors, true, true);
		this.setTextIfNotNull(title, this.book.getName());
		this.setTextIfNotNull(author, authorsName);
		this.setTextIfNotNull(abstractInfo, this.book.getAbstractInfo());
		// The price text goes through MyUtil.toFloat and then MyUtil.formatFloat before it is
		// displayed.
		this.setTextIfNotNull(money, MyUtil.formatFloat(MyUtil.toFloat(this.book.getPrice())));
	}

	public void notifyPurchaseSuccess() {
		if (this.successCallback != null) {
			this.successCallback.onSuccess();
		}
	}

	public void setSuccessCallback(BuySuccessCallback successCallback) {
		this.successCallback = successCallback;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		// Buying proceeds only when MyUtil.checkLoginAndRecord returns true. Every click,
		// including unmatched ids, is passed to Sensors tracking after the switch.
		switch (view.getId()) {
			case R.id.head_title_view_backImgId:
				this.dismiss();
				break;
			case R.id.head_title_view_shareImgId:
				this.showShareDialog(view, this.book);
				break;
			case R.id.try_read_to_buy_lay:
				if (MyUtil.checkLoginAndRecord(this.activity, EntrancePageType.TRIAL_READER, "阅读页面", ButtonName.BUY, this.book.getType(), this.book.getName())) {
					this.buyBook();
				}
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	public static View getShadowView(TryReadDialog dialog) {
		return dialog.shadowView;
	}

	public static MyAlertDialog getTipDialog(TryReadDialog dialog) {
		return dialog.tipDialog;
	}

	public static Activity getHostActivityOf(TryReadDialog dialog) {
		return dialog.hostActivity;
	}

	public static Bitmap setShareBitmap(TryReadDialog dialog, Bitmap bitmap) {
		return dialog.shareBitmap = bitmap;
	}

	public static void showExpiredDialogFor(TryReadDialog dialog, int type) {
		dialog.showExpiredDialog(type);
	}

	/**
	 * The null check stops a second registration, since both initView and show call this.
	 */
	public final void registerBuyReceiver() {
		if (this.buySuccessReceiver == null) {
			this.buySuccessReceiver = new BuySuccessReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("buy_success");
			MyUtil.registerReceiverCompat(this.activity, this.buySuccessReceiver, intentFilter);
		}

	}

	/**
	 * IllegalArgumentException, thrown when the receiver is not registered, is only logged. The
	 * field is cleared so that a later show registers a fresh receiver.
	 */
	private void unregisterBuyReceiver() {
		if (this.buySuccessReceiver != null) {
			try {
				this.activity.unregisterReceiver(this.buySuccessReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			this.buySuccessReceiver = null;
		}
	}

	/**
	 * Pairs with show: detaching unregisters the receiver, and showing again re-registers it.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.unregisterBuyReceiver();
	}

	/**
	 * Null text leaves the layout's existing text in place.
	 */
	public final void setTextIfNotNull(TextView view, String text) {
		if (view != null && text != null) {
			view.setText(text);
		}

	}

	@Override
	public void show() {
		this.registerBuyReceiver();
		super.show();
		// The window flag is set on the dialog once it is shown, and then FBReader hides the
		// bottom UI menu of the constructing activity.
		this.getWindow().setFlags(8, 8);
		FBReader.hideBottomUIMenu(this.activity, false);
	}

	/**
	 * Lets callers off the UI thread trigger showing; it does nothing when no activity is set.
	 */
	public void postShow() {
		if (this.activity != null) {
			this.activity.runOnUiThread(this.showRunnable);
		}

	}

	public final void showExpiredDialog(int type) {
		// tipDialog is reused only when it was built for the current host activity; otherwise a
		// new one is made for that host. Type 7 gets the book message, and any other type gets the
		// paper message.
		if (this.tipDialog == null || this.getHostActivity() == null || this.tipDialog.getDialogContext() != this.getHostActivity()) {
			this.tipDialog = new MyAlertDialog(this.getHostActivity(), R.style.my_dialog);
		}

		String message = type == 7 ? "图书已失效，您可以浏览其他商品" : "论文已失效，您可以浏览其他商品";
		this.tipDialog.showTextDialog("提示信息", message, true, false);
		this.tipDialog.setSingleButtonText("好的");
		this.tipDialog.setContentTypeface(Typeface.DEFAULT);
		this.tipDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
			@Override
			public void onClick(int which) {
				TryReadDialog.getTipDialog(TryReadDialog.this).dismiss();
			}
		});
	}

	/**
	 * Records the given activity as host before the balance request, which reads it through
	 * getHostActivity.
	 */
	public void startBuy(Activity dialogContext, MyBook myBook) {
		if (this.hostActivity == null || this.hostActivity != dialogContext) {
			this.hostActivity = dialogContext;
		}

		this.checkBalanceAndPay(myBook);
	}

	public final void showShareDialog(View view, MyBook myBook) {
		ShareModel model;
		// Type 8 shares a paper link with the app logo; every other type shares a book link with
		// the cover URL. Both links are the base URL followed by this.book's id.
		if (this.book.getType() == 8) {
			String link = ApiUrls.PAPER_SHARE_URL;
			ShareModel shareModel = this.buildShareModel(this.book);
			link = link + this.book.getId();
			model = MyUtil.fillShareModel(shareModel, myBook.getName(), this.book.getAbstractInfo(), link, R.mipmap.share_logo);
		} else {
			String link = ApiUrls.BOOK_SHARE_URL;
			ShareModel shareModel = this.buildShareModel(this.book);
			link = link + this.book.getId();
			model = MyUtil.fillShareModelWithImage(shareModel, myBook.getName(), this.book.getAbstractInfo(), link, this.book.getFaceImageUrl());
		}

		// The dialog and its model are created only once; later calls build a new model but keep
		// the first dialog. Its listener shows shadowView while the dialog is open and hides it
		// again on dismiss.
		if (this.shareDialog == null) {
			this.shareDialog = new ShareDialog(this.activity, model, new SharePopListener() {
				@Override
				public void onDissmiss() {
					if (TryReadDialog.getShadowView(TryReadDialog.this).getVisibility() == View.VISIBLE) {
						TryReadDialog.getShadowView(TryReadDialog.this).setVisibility(View.GONE);
					}

				}

				@Override
				public void onShow() {
					if (TryReadDialog.getShadowView(TryReadDialog.this).getVisibility() == View.GONE) {
						TryReadDialog.getShadowView(TryReadDialog.this).setVisibility(View.VISIBLE);
					}

				}
			});
		}

		String[] perms = MyUtil.toPermissionArray(423);
		// Without the storage permissions, the request is made with code 102 and the share dialog
		// is not shown in this call.
		if (!EasyPermissions.hasPermissions(this.activity, perms)) {
			EasyPermissions.requestPermissions(this.activity, this.activity.getString(R.string.need_storage), 102, perms);
		} else {
			this.shareDialog.showShareDialog(view);
		}
	}

	/**
	 * An inner class so it can reach the enclosing dialog's callback; it ignores null intents,
	 * null actions and actions other than "buy_success".
	 */
	public class BuySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if (intent.getAction() == null) {
				return;
			}

			String action;
			switch (action = intent.getAction()) {
				case "buy_success":
					TryReadDialog.this.notifyPurchaseSuccess();
				default:
			}
		}
	}
}
