/*
 * Shows a full-width payment sheet anchored to the bottom of the screen, where the user can offset
 * the price with miquan. setPayInfo stores the PayInfo and calls refreshInfo. refreshInfo fills in
 * the book, author or count labels and both balances, prefills the miquan field with the most that
 * can be applied, and shows the remaining amount. A TextWatcher on the miquan field checks each
 * edit with checkMiquan, sets the PayInfo enough flag from the miquan plus the stored balance, and
 * switches the button between recharge and buy. putMoney and miquanAmount are shared by
 * refreshInfo, the watcher and checkMiquan. AppConstants.lastLongitude is read as the miquan
 * available.
 */
package zenmemex.phonelawyer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import app.config.AppConstants;

import org.kymjs.kjframe.utils.KJLoger;

public class PayInfoDialog extends Dialog implements View.OnClickListener {
	/**
	 * This is the order price parsed from payInfo.getPrice in refreshInfo. It stays 0 until
	 * setPayInfo is called.
	 */
	public double putMoney; //需要付款

	public TextView buyPriceView;
	public TextView buyView;
	public TextView priceView;
	public TextView priceUnitView;
	public TextView miquanBalanceView;
	public TextView balanceView;
	public TextView typeNameView;
	public TextView bookNameView;
	public TextView authorView;
	public TextView authorTitleView;
	public EditText miquanEdit;
	public Activity activity;
	public PayInfo payInfo;
	public PayConfirmListener callback;
	public String logTag = "--PayPop--";
	/**
	 * This is what remains to pay after miquan is applied. It is shown in priceView and passed to
	 * onConfirm.
	 */
	public double miquanAmount; //扣除米券后的金额

	public interface PayConfirmListener {
		public void onConfirm(List<Book> orderBeans, String miquanText, double miquanAmount);
	}

	public PayInfoDialog(@NonNull Context context, int theme) {
		super(context, theme);
		initViews(context);
	}

	public final void updateBuyButton(){
		if(payInfo == null){
			return;
		}
		// When funds are not enough, the button reads as recharge, the buy price is cleared, the
		// balance is highlighted and the price is greyed. The else branch reverses these colours.
		if(!payInfo.isEnough()){
			MyUtil.setTextSafe(buyView,"充值");
			buyPriceView.setText("");
			MyUtil.setTextColorRes(getContext(), balanceView, R.color.ff6012);
			MyUtil.setTextColorRes(getContext(),  priceView, R.color.ccc);
			MyUtil.setTextColorRes(getContext(), priceUnitView, R.color.ccc);
		}else{
			MyUtil.setTextSafe(buyView,"立即购买");
			MyUtil.setTextColorRes(getContext(), balanceView, R.color.color_33);
			MyUtil.setTextColorRes(getContext(), priceView, R.color.ff6012);
			MyUtil.setTextColorRes(getContext(), priceUnitView, R.color.ff6012);
		}
	}

	public final void initViews(Context context) {
		// The cast requires an Activity context, and activity is later used to start
		// ChargeActivity and to show toasts.
		activity = (Activity) context;
		View view = getLayoutInflater().inflate(R.layout.pay_info_dialog, null);
		setContentView(view);
		Window window = getWindow();
		// The dialog sits at the bottom, spans the full width and uses the popup animation.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setWindowAnimations(R.style.popupAnimation);
		window.setAttributes(lp);

		buyPriceView = view.findViewById(R.id.buy_price);
		buyView = view.findViewById(R.id.buy);// 立即购买
		// Only buy_parent is registered with this dialog as its click listener.
		findViewById(R.id.buy_parent).setOnClickListener(this);// 立即购买

		priceView = findViewById(R.id.price);// 金额
		priceUnitView = findViewById(R.id.price_unit);// 金额单位
		miquanBalanceView = findViewById(R.id.miquan_balance);//米券余额
		balanceView = findViewById(R.id.balance);// 账上余额
		typeNameView = findViewById(R.id.type_name_tv);
		bookNameView = findViewById(R.id.book_name_tv);
		authorTitleView = findViewById(R.id.num_or_author_title);
		authorView = findViewById(R.id.num_or_author);

		miquanEdit = findViewById(R.id.miquan_et);
		bindMiquanWatcher();
	}

	public final void bindMiquanWatcher() {
		// The field can be edited only when the miquan available is not 0.
		miquanEdit.setEnabled(AppConstants.lastLongitude != 0);
		miquanEdit.addTextChangedListener(new TextWatcher() {
			public int selectionStart;
			public int selectionEnd;

			//输入之前
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count,
										  int after) {
			}

			//输入时
			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before,
									  int count) {
			}

			//输入后
			@Override
			public void afterTextChanged(Editable editable) {
				if(editable == null){
					return;
				}
				try {
					KJLoger.log(logTag, "currents=" + editable);
					selectionStart = miquanEdit.getSelectionStart();
					selectionEnd = miquanEdit.getSelectionEnd();

					// When the whole text is not a decimal, the character just before the cursor
					// is deleted and the cursor is moved to the end. Because setText runs this
					// watcher again, the nested call handles the corrected text.
					if (!MyUtil.isDecimal(miquanEdit.getText().toString())) {
						if (editable.length() > 0 && selectionStart > 0) {
							editable.delete(selectionStart - 1, selectionEnd);
							miquanEdit.setText(editable);
							miquanEdit.setSelection(miquanEdit.length());
						}
					}

					// An empty field applies no miquan, so miquanAmount becomes the full price.
					// This returns before the enough flag is recomputed, so the button keeps its
					// previous state.
					if (editable.length() == 0) {
						miquanAmount = putMoney;
						refreshMiquanPrice();
						return;
					}

					// Text that does not parse, such as ".", throws NumberFormatException. The
					// catch ignores it and the shown price is left unchanged.
					double current = Double.parseDouble(editable.toString());

					// Funds are enough when miquan plus the stored balance covers the price. For
					// example, with a price of 10 and a balance of 4, entering 5 gives 9 < 10,
					// which means recharge, while entering 6 gives a buy.
					if(current + payInfo.getBalance() < Double.parseDouble(payInfo.getPrice())){
						payInfo.setEnough(false);
					}else{
						payInfo.setEnough(true);
					}
					updateBuyButton();
					KJLoger.log(logTag, "current=" + current);
					// When the value is out of range, checkMiquan rewrites the field. That rewrite
					// runs the watcher again with the clamped value, which sets miquanAmount, so
					// this call returns here.
					if (!checkMiquan(current, true)) {
						return;
					}

					// For example, with putMoney 10 and 3 entered, miquanAmount becomes 7.
					miquanAmount =  putMoney - current;
					refreshMiquanPrice();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//米券校检
	public final boolean checkMiquan(double current, boolean removeLimit){
		// Returns true only when current is no more than both the miquan available and putMoney.
		// Otherwise it clamps the field and returns false, and removeLimit only decides whether a
		// toast is shown. For example, with 5 available, a price of 10 and 8 typed, the field
		// becomes 5.
		if(current > AppConstants.lastLongitude) {
			if(removeLimit) {
				MyUtil.showToastHigh(activity, "米券余额不足");
			}
			// When the miquan available exceeds the price, the field is clamped to the raw price
			// string instead of the miquan value.
			if(AppConstants.lastLongitude > Double.parseDouble(payInfo.getPrice())){//米券多于总价，则取总价为付款金额
				MyUtil.setTextSafe(miquanEdit, payInfo.getPrice());
			}else{
				MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble( AppConstants.lastLongitude));//储值有限
			}
			moveCursorToEnd(miquanEdit);
			return false;
		}else if (current > putMoney) {
			KJLoger.log(logTag, "---current="+current+"  putMoney=" + putMoney);
			if(removeLimit) {
				MyUtil.showToastHigh(activity, "米券金额超过订单总额");
			}
			MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble( putMoney));
			moveCursorToEnd(miquanEdit);
			return false;
		}
		return true;
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reader_share_cancelId://取消
				KJLoger.log(logTag, " 取消");
				dismiss();
				break;
			case R.id.buy_parent:
				KJLoger.log(logTag, " dismiss");
				// When funds are enough, the keyboard is hidden first and the callback fires 250
				// ms later. It receives the valid book list, the raw miquan text and miquanAmount.
				// This path leaves the dialog open.
				if(payInfo.isEnough()) {
					if (callback != null) {
						MyUtil.toggleSoftInputDelayed(false, miquanEdit);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								callback.onConfirm(payInfo.getValidList(), miquanEdit.getText().toString(), miquanAmount );
							}
						}, 250);
					}
				}else{
					// When funds are not enough, ChargeActivity is started with the PayInfo extra
					// and request code 307, so its result returns to the activity's
					// onActivityResult. The dialog is then dismissed.
					Intent intent = new Intent(activity, ChargeActivity.class);
					intent.putExtra("payInfo", payInfo);
					activity.startActivityForResult(intent, 307);
					dismiss();
}

				break;


			default:
				break;
		}
SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public final void refreshInfo() {
		if(payInfo == null){
			return;
		}
		// parseDouble throws if the price is not numeric, and that exception propagates out of
		// setPayInfo.
		putMoney = Double.parseDouble(payInfo.getPrice());//需要金额
		KJLoger.log(logTag,  "putMoney = " + putMoney);
		List<Book> bookList = payInfo.getBookList();
		// With more than one book, the row shows the count with the number coloured through an
		// Html font tag. The titles are trimmed in a post because the view's width is known only
		// after layout.
		if (bookList != null && bookList.size() > 1) {// 多个值
			MyUtil.setTextSafe(authorTitleView, "数量");

			String numText = "<font color=\"#ff6012\">" + payInfo.getNumber()
					+ "</font>" + payInfo.getUnit();
			authorView.setText(Html.fromHtml(numText));
			bookNameView.post(new Runnable() {
				@Override
				public void run() {
					MyUtil.setTextSafe(bookNameView, MyUtil.formatBookTitles(bookNameView, "", "...等", bookNameView.getWidth(), bookList, true));
				}
			});
		} else {
			String bookName;
			// A single book shows its own Chinese title, and a null or empty list falls back to
			// payInfo.getBookName.
			if (bookList != null && bookList.size() == 1) {
				bookName = bookList.get(0).getTitleCn();
}else{
				bookName = payInfo.getBookName();
}
			MyUtil.setTextSafe(bookNameView, bookName);
			MyUtil.setTextSafe(authorTitleView, "作者");
			authorView.post(new Runnable() {
				@Override
				public void run() {
					MyUtil.setTextSafe(authorView, MyUtil.formatAuthorNames(authorView, "", "...等", authorView.getWidth(), payInfo.getAuthorList(), true));
				}
			});

			// A resType of 3 with no authors hides the author row and its divider. Any other case
			// shows them.
			if(payInfo.getResType() == 3 && (payInfo.getAuthorList() == null || payInfo.getAuthorList().isEmpty())){
				MyUtil.setVisibilityIfChanged(findViewById(R.id.author_parentId), View.GONE);
				MyUtil.setVisibilityIfChanged(findViewById(R.id.author_line), View.GONE);
			}else{
				MyUtil.setVisibilityIfChanged(findViewById(R.id.author_parentId), View.VISIBLE);
				MyUtil.setVisibilityIfChanged(findViewById(R.id.author_line), View.VISIBLE);
			}
		}

		MyUtil.setTextSafe(typeNameView, payInfo.getTypeName());//"单篇"
		setBalanceText(MyUtil.formatDouble(AppConstants.lastLongitude));//米券
		MyUtil.setTextSafe(balanceView, MyUtil.formatDouble(payInfo.getBalance()) + "有米");//储值
		miquanEdit.setEnabled(AppConstants.lastLongitude != 0);
		if (!miquanEdit.isEnabled()) {
			miquanEdit.setHint("暂无米券可以抵扣");
		}

		// The field is prefilled with the most miquan usable. For example, with a price of 10 and
		// 4 available, the field shows 4 and miquanAmount is 6. With 12 available, the field shows
		// 10 and miquanAmount is 0. Each setText also runs the watcher, which updates the enough
		// flag before updateBuyButton below.
		if (AppConstants.lastLongitude < putMoney) {
			if(AppConstants.lastLongitude != 0) {
				MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble(AppConstants.lastLongitude));//储值有限
}else{
				miquanEdit.setText("");
}
			miquanAmount = putMoney - AppConstants.lastLongitude ;
			refreshMiquanPrice();
		} else {
			MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble(putMoney));//至多全额抵充
			miquanAmount = 0;
			refreshMiquanPrice();
		}
		moveCursorToEnd(miquanEdit);
		updateBuyButton();
	}

	/**
	 * The method does nothing for a null or empty field, and otherwise places the cursor after the
	 * last character.
	 */
	public final void moveCursorToEnd(EditText editText){
		if(editText == null){
			return;
		}
		int len = editText.length();
		if(len == 0){
			return;
		}
		editText.setSelection(len);
	}

	public void setActivity(Activity activity){
		this.activity = activity;
	}
	/**
	 * The views already exist from the constructor, so the labels can be filled at once. The
	 * watcher later changes this PayInfo's enough flag in place.
	 */
	public void setPayInfo(PayInfo payInfo){
		this.payInfo = payInfo;
		refreshInfo();
	}

	public void setCallback(PayConfirmListener callback) {
		this.callback = callback;
	}

	public final void setBalanceText(String balance) {
		// The unit label is appended to the formatted miquan balance.
		MyUtil.setTextSafe(miquanBalanceView, balance + "米券");// 米券金额
	}

	public final void refreshMiquanPrice(){
		MyUtil.setTextSafe(priceView, MyUtil.formatDouble(miquanAmount));
	}

	/**
	 * This constructor uses the default R.style.my_dialog theme.
	 */
	public PayInfoDialog(Context context) {
		super(context, R.style.my_dialog);
		initViews(context);
	}
}
