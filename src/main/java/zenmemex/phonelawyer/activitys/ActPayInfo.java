/*
 * Drives a checkout screen: it takes a PayInfo from the launching intent, shows the items, price,
 * gift-card count and balances, and lets the user spend miquan before confirming payment.
 * bindPayInfo derives putMoney as price minus coupon and prefills the miquan field. The field's
 * text watcher then keeps miquanAmount (putMoney minus the entered miquan) and payInfo's enough
 * flag in step, and refreshBuyButton turns that flag into the buy button's state. Returning from
 * the gift-card or charge screens reloads the totals through onActivityResult. A buy click opens
 * EnsurePayDialog; its confirm runs LoginCheckCallback, which checks network and login before
 * startPurchase places the order, broadcasts and finishes with result 401.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import callback.BuySuccessCallback;
import callback.HttpCallback;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import app.common.ApiUrls;

import app.config.AppConstants;

import app.dialog.EnsurePayDialog;
import widget.PriceDetailPopup;

import app.util2.CartUtil;
import app.util2.ImageLoader;
import app.util2.JsonHttpRequest;
import app.util2.NavUtil;
import app.util2.TypedHttpCallback;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CheckBalance;
import zenmemex.phonelawyer.allbean.JournalEntity;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.allbean.StateBean;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.dialog.PayInfoDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import org.json.JSONArray;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 结算界面
 */
public class ActPayInfo extends SecondBaseSwipBackActivity {
    /**
     * Broadcast actions this screen sends. The refresh, need-refresh, buy-success and get-detail
     * actions follow a purchase attempt, and get-detail or go-prepage also follow closing the
     * invalid-goods dialog.
     */
    public static final String ACTION_REFRESH = "refrush";
    public static final String ACTION_REFRESH_BTN = "refrush_btn";
    public static final String ACTION_NEED_REFRESH = "need_refrush";
    public static final String ACTION_GET_DETAIL = "getDetail";
    public static final String ACTION_BUY_SUCCESS = "buy_success";
    public static final String ACTION_GO_PREPAGE = "go_prepage";
    /**
     * Bottom price row; its clicks are handled in widgetClick and open the price-detail popup.
     */
    @BindView(id = R.id.bottom_price_parent, click = true)
    public View bottom_price_parent;
    public CardView buyParent;
    /**
     * Order data from the intent's "info" extra, replaced after a gift-card selection. Several
     * methods read it without a null check, so it must be set before they run.
     */
    public PayInfo payInfo;
    public EditText miquanEdit;
    public PriceDetailPopup pricePopup;
    public TextView totalPrice;
    public TextView miquanBalance;
    @BindView(id = R.id.shadowId, click = true)
    public View shadow;
    @BindView(id = R.id.pop_state, click = true)
    public ImageView popState;
    public TextView price;
    public TextView priceUnit;
    public TextView numOrAuthor;
    public TextView bookName;
    public TextView typeName;
    public TextView balance;
    public TextView buyPrice;
    @BindView(id = R.id.select_gift_card, click = true)
    public TextView selectGiftCard;
    @BindView(id = R.id.bottom)
    public View bottom;
    @BindView(id = R.id.pay_tips)
    public TextView payTips;
    @BindView(id = R.id.arrow_parent)
    public View arrowParent;
    @BindView(id = R.id.arrow, click = true)
    public ImageView arrow;
    @BindView(id = R.id.arr_tips, click = true)
    public View arrTips;
    /**
     * Amount still to pay after the entered miquan, that is putMoney minus the field value. It
     * equals putMoney when the field is empty or miquan is disabled, is shown in price and is
     * handed to the purchase dialog.
     */
    public double miquanAmount;
    public String logTag = "--ActPayInfo--";
    /**
     * Created on first use by showPurchaseDialog and reused afterwards.
     */
    public EnsurePayDialog purchaseDialog;
    /**
     * Created on first use by showInvalidGoodsTip and reused afterwards.
     */
    public MyAlertDialog tipDialog;
    /**
     * Order price minus the coupon, rounded to two decimals in bindPayInfo; it is the upper limit
     * for the miquan field.
     */
    public double putMoney;
    /**
     * Current tips arrow: arrow_up1 means the tips text is shown, and widgetClick flips it.
     */
    public int arrowIcon = R.mipmap.arrow_up1;
    public View shapeLayout;
    public ImageView photo;
    /**
     * Set by checkMiquanUse when the server's data is true, which disables the field with a
     * not-applicable hint; it is re-applied after a gift-card rebind.
     */
    public boolean miquanUsed;
    public View bookParent;
    public View multiFace;
    public ImageView bookImage;
    public ImageView bookImageCenter;
    public ImageView bookImageBottom;
    public View firstShape;
    public View centerShape;
    public View bottomShape;
    public View toCharge;
    public PayInfoDialog.PayConfirmListener payInfoDialog;
    //判断是否已经请求
    public boolean requesting = false;

    /**
     * Binds views and installs the miquan watcher, then binds the intent's PayInfo and starts the
     * tip and miquan-use requests.
     */
    @Override
    public void initWidget() {
        super.initWidget();

        changeText("支付中");
        shapeLayout = findViewById(R.id.shapeLayId);
        photo = findViewById(R.id.photo_imgId);
        bookParent = findViewById(R.id.book_parentId);
        multiFace = findViewById(R.id.multiFace);
        bookImage = findViewById(R.id.book_list_bookimageId);
        bookImageCenter = findViewById(R.id.book_list_bookimage_centerId);
        bookImageBottom = findViewById(R.id.book_list_bookimage_bottomId);
        firstShape = findViewById(R.id.first_shape);
        centerShape = findViewById(R.id.center_shape);
        bottomShape = findViewById(R.id.bottom_shape);
        buyPrice = findViewById(R.id.buy_price);
        buyParent = findViewById(R.id.buy_parent);
        toCharge = findViewById(R.id.to_charge);
        buyParent.setOnClickListener(this);
        toCharge.setOnClickListener(this);
        totalPrice = findViewById(R.id.total_priceId);
        price = findViewById(R.id.price);
        priceUnit = findViewById(R.id.price_unit);
        miquanBalance = findViewById(R.id.miquan_balance);
        balance = findViewById(R.id.balance);
        typeName = findViewById(R.id.type_name_tv);
        bookName = findViewById(R.id.book_name_tv);
        numOrAuthorTitle = findViewById(R.id.num_or_author_title);
        numOrAuthor = findViewById(R.id.num_or_author);
        miquanEdit = findViewById(R.id.miquan_et);
        initMiquanInput();
        // Without an intent nothing is bound, and neither tip request nor the miquan check is
        // sent.
        Intent intent = getIntent();
        if (intent == null) return;
        Serializable info = intent.getSerializableExtra("info");
        // initMiquanInput runs first, so the text that bindPayInfo writes into the miquan field
        // already passes through its watcher.
        setPayInfo((PayInfo) info);


        // Both tip requests write into the same payTips view, so whichever non-empty response
        // arrives last stays shown; each one makes the arrow row visible.
        JsonHttpRequest<String> jsonRequest = new JsonHttpRequest<>();
        jsonRequest.addParam("type", "70");
        jsonRequest.init(ApiUrls.payTipUrl, false).build().request(new TypedHttpCallback<String>() {
            @Override
            public void onData(String result) {
                super.onData(result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                KJLoger.log(logTag, " onResult：PAGE_TIP_TEXT:" + result.toString());
                MyUtil.setTextSafe(payTips, result);
                MyUtil.setVisibilityIfChanged(arrowParent, TextUtils.isEmpty(result) ? View.GONE : View.VISIBLE);
            }
        });


        JsonHttpRequest<String> jsonRequest2 = new JsonHttpRequest<>();
        jsonRequest2.addParam("id", "616861351270679040");
        jsonRequest2.init(ApiUrls.payTipUrl2, false).build().request(new TypedHttpCallback<String>() {
            @Override
            public void onData(String result) {
                super.onData(result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                KJLoger.log(logTag, " onResult：PAGE_TIP_TEXT:" + result.toString());
                MyUtil.setTextSafe(payTips, result);
                MyUtil.setVisibilityIfChanged(arrowParent, TextUtils.isEmpty(result) ? View.GONE : View.VISIBLE);
            }
        });
        // Runs after setPayInfo because it builds its request from the valid book list.
        checkMiquanUse();
    }

    /**
     * Returns true when the entered amount fits both the miquan balance
     * (AppConstants.lastLongitude) and putMoney; otherwise it rewrites the field to the cap,
     * optionally toasts, and returns false. The balance check runs first: with balance 10, price
     * 30 and putMoney 24.5, typing 12 resets the field to 10. With balance 40, typing 30 passes
     * that check but fails the putMoney check and is reset to 24.5.
     */
    public final boolean checkMiquanAmount(double current, boolean tip) {
        if (current > AppConstants.lastLongitude) {
            if (tip) {
                MyUtil.showToastHigh(getActivity(), "米券余额不足");
            }
            if (AppConstants.lastLongitude > MyUtil.toDouble(payInfo.getPrice())) {
                MyUtil.setTextSafe(miquanEdit, payInfo.getPrice());
            } else {
                MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble(AppConstants.lastLongitude));
            }
            moveCursorToEnd(miquanEdit);
            return false;
        }
        if (current > putMoney) {
            KJLoger.log(logTag, "---current=" + current + "  putMoney=" + putMoney);
            if (tip) {
                MyUtil.showToastHigh(getActivity(), "米券金额超过订单总额");
            }
            MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble(putMoney));
            moveCursorToEnd(miquanEdit);
            return false;
        }
        return true;
    }

    public final void initMiquanInput() {
        // The field is usable only with a non-zero miquan balance.
        miquanEdit.setEnabled(AppConstants.lastLongitude == 0 ? false : true);
        miquanEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable currents) {
                if (currents == null) return;
                try {
                    KJLoger.log(logTag, "currents=" + currents);
                    selectionStart = miquanEdit.getSelectionStart();
                    selectionEnd = miquanEdit.getSelectionEnd();
                    //输入小数验证
                    if (!MyUtil.isDecimal(miquanEdit.getText().toString()) && currents.length() > 0) {
                        if (selectionStart > 0) {
                            //删除 规则外的字符
                            currents.delete(selectionStart - 1, selectionEnd);
                            // setText from inside the watcher calls it again with the cleaned
                            // text, and this pass then continues on the same text as well.
                            miquanEdit.setText(currents);
                            miquanEdit.setSelection(miquanEdit.length());
                        }
                    }
                    // An empty field means no miquan: enough depends on balance plus coupon alone,
                    // and the full putMoney is still due.
                    if (currents.length() == 0) {
                        if (payInfo.getBalance() + MyUtil.toDouble(payInfo.getCoupon()) < MyUtil.toDouble(payInfo.getPrice())) {
                            payInfo.setEnough(false);
                        } else {
                            payInfo.setEnough(true);
                        }
                        miquanAmount = putMoney;
                        showMiquanAmount();
                        refreshBuyButton();
                        return;
                    }
                    // If parsing throws NumberFormatException, the catch below leaves the previous
                    // amounts unchanged.
                    double current = MyUtil.toDouble(currents.toString());
                    if (payInfo.getBalance() + current + MyUtil.toDouble(payInfo.getCoupon()) < MyUtil.toDouble(payInfo.getPrice())) {
                        payInfo.setEnough(false);
                    } else {
                        payInfo.setEnough(true);
                    }
                    // The button reflects the typed amount even when the check below then caps it.
                    refreshBuyButton();
                    KJLoger.log(logTag, "current=" + current);

                    if (!checkMiquanAmount(current, true)) {
                        return;
                    }
                    // Reached only for an amount within both caps; with putMoney 24.5 and 8 typed,
                    // 16.5 is shown as due.
                    miquanAmount = putMoney - current;
                    showMiquanAmount();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Leaves empty fields alone and otherwise moves the cursor after the last character.
     */
    public final void moveCursorToEnd(EditText et) {
        if (et == null) return;
        if (et.length() == 0) return;
        et.setSelection(et.length());
    }

    /**
     * Dispatches clicks from the bound views and from the listeners set in initWidget.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.arr_tips:
            case R.id.arrow:
                // arrow_up1 means the tips text is visible, so each click flips both the icon and
                // the tips.
                if (arrowIcon == R.mipmap.arrow_up1) {
                    arrowIcon = R.mipmap.arrow_down;
                } else {
                    arrowIcon = R.mipmap.arrow_up1;
                }
                MyUtil.setImageResourceIfValid(arrow, arrowIcon);
                MyUtil.setVisibilityIfChanged(payTips, arrowIcon == R.mipmap.arrow_up1 ? View.VISIBLE : View.GONE);
                break;
            case R.id.bottom_price_parent:
            case R.id.pop_state:
                // The bottom bar's bounds are only logged; the popup's position is computed in
                // showPricePopup.
                int y = bottom.getBottom();
                int x = bottom.getTop();
                KJLoger.log(logTag, "bottom =" + y + "  top = " + x + "sub=" + (y - x));
                showPricePopup(v);
                break;
            //确认订单
            case R.id.buy_parent:
                // A false result from requireLogin stops here.
                if (!MyUtil.requireLogin(getActivity())) return;
                MyUtil.toggleSoftInputDelayed(false, miquanEdit);
                if (pricePopup != null && pricePopup.isShowing()) {
                    pricePopup.dismiss();
                }
                // The dialog gets the raw field text for the order request and miquanAmount as the
                // sum to show.
                showPurchaseDialog(payInfo.getValidList(), miquanEdit.getText().toString(), miquanAmount);
                break;

            case R.id.reader_share_cancelId:
                KJLoger.log(logTag, " 取消");
                break;
            case R.id.select_gift_card:
                if (!MyUtil.requireLogin(getActivity())) return;
                // journalId comes from the first valid book's journal model and stays empty when
                // any link in that chain is missing.
                String journalId = "";
                // Without coupons the user goes to add a gift card; with coupons the list opens in
                // select mode with the current PayInfo. Both use request code 300.
                if (payInfo == null || payInfo.getCouponList() == null || payInfo.getCouponList().isEmpty()) {
                    if (payInfo.getValidList() != null && !payInfo.getValidList().isEmpty()) {
                        Book book = payInfo.getValidList().get(0);
                        if (book != null) {
                            JournalEntity journalModel = book.getJournalModel();
                            if (journalModel != null) {
                                journalId = journalModel.getId();
                            }
                        }
                    }
                    KJLoger.log(logTag, "journalId = " + journalId);
                    startActivityForResult(new Intent(getActivity(), ActAddGiftCard.class).putExtra("journalId", journalId), 300);
                } else {
                    if (payInfo.getValidList() != null && !payInfo.getValidList().isEmpty()) {
                        Book book = payInfo.getValidList().get(0);
                        if (book != null) {
                            JournalEntity journalModel = book.getJournalModel();
                            if (journalModel != null) {
                                journalId = journalModel.getId();
                            }
                        }
                    }
                    KJLoger.log(logTag, "journalId = " + journalId);
                    startActivityForResult(new Intent(getActivity(), ActGiftCardList.class).putExtra("isSelect", true).putExtra("journalId", journalId).putExtra("info", payInfo), 300);
                }
                break;
            case R.id.to_charge:
                if (payInfo == null) return;
                if (!MyUtil.requireLogin(getActivity())) return;
                // Request code 307 makes onActivityResult reload the balance on return.
                startActivityForResult(new Intent(getActivity(), ChargeActivity.class).putExtra("payInfo", payInfo), 307);
                break;
        }
    }

    public final void dismissPurchaseDialog() {
        if (purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
    }

    /**
     * Applies payInfo's enough flag. When not enough, the buy button is disabled and shown in ccc,
     * the balance in ff6012, and the charge link appears; otherwise the button is enabled in
     * ff6012 and the charge link is hidden.
     */
    public final void refreshBuyButton() {
        if (payInfo == null) return;
        if (!payInfo.isEnough()) {
            buyParent.setEnabled(false);
            MyUtil.setViewBackgroundColor(getActivity(), buyParent, R.color.ccc);
            MyUtil.setTextColorRes(getContext(), balance, R.color.ff6012);
        } else {
            buyParent.setEnabled(true);
            MyUtil.setViewBackgroundColor(getActivity(), buyParent, R.color.ff6012);
            MyUtil.setTextColorRes(getContext(), balance, R.color.colo_6666);
        }
        MyUtil.setVisibilityIfChanged(toCharge, payInfo.isEnough() ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the message and buttons by payInfo.getPage(). Pages 3, 7 and 8, and page 6 or 10 with
     * every item invalid, get a single "好的" button. Page 6 or 10 with only some items invalid gets
     * two buttons, and any other page gets two buttons with empty text.
     */
    public void showInvalidGoodsTip(Boolean isAll, Boolean isLeft) {

        if (tipDialog == null) tipDialog = new MyAlertDialog(this, R.style.my_dialog);
        boolean continuable = true;
        String tips = "";

        switch (payInfo.getPage()) {
            case 3:
                tips = "课程已失效，您可以浏览其他商品";
                break;
            case 6:
            case 10:
                if (isAll) {
                    tips = "您当前选中的商品已失效,请选择其他商品";
                } else {
                    tips = "您当前选中的商品存在部分失效及无法购买问题，请确认是否继续支付剩余商品。";
                    continuable = false;
                }
                break;
            case 7:
                tips = "图书已失效，您可以浏览其他商品";
                break;
            case 8:
                tips = "论文已失效，您可以浏览其他商品";
                break;
            default:
                continuable = false;
                break;
        }
        tipDialog.showTextDialog("提示信息", tips, continuable, false);
        if (!continuable) {
            tipDialog.setCancelAndConfirmText("再想想", "继续支付");
            tipDialog.setButtonColors(getActivity(), 0, R.color.ff6012);
        } else {
            tipDialog.setSingleButtonText("好的");
        }
        // Copied to a final local so the anonymous listeners below can read it.
        final boolean continuable1 = continuable;
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing on page 6 or 10 always asks for the detail to be reloaded; other pages
                // go back a page only when the dialog had a single button.
                if ((payInfo.getPage() == 10
                        || payInfo.getPage() == 6)) {
                    sendBroadCast(new Intent(ACTION_GET_DETAIL));
                } else if (continuable1) {
                    sendBroadCast(new Intent(ACTION_GO_PREPAGE));
                }
            }
        });
        tipDialog.setContentTypeface(Typeface.DEFAULT);
        final boolean continuable2 = continuable;
        tipDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(int which) {
                // Button 0 closes the dialog and button 1 keeps it open; any other index is
                // ignored.
                switch (which) {
                    case 0:
                        tipDialog.dismiss();
                        break;
                    case 1:
                        break;
                    default:
                        return;
                }
                // Single-button dialogs close on either button. On page 3 the screen also
                // finishes, with 405 for a try-read order or 401 otherwise.
                if (continuable2) {
                    tipDialog.dismiss();
                    if (payInfo.getPage() == 3) {
                        if (payInfo.isTryread()) {
                            setResult(405);
                        } else {
                            setResult(401);
                        }
                        finish();
                    }
                }
            }
        });


    }

    public final void setMiquanBalanceText(String balanceText) {
        MyUtil.setTextSafe(miquanBalance, balanceText + "米券");
    }

    /**
     * Re-shows the price popup, dismissing any open one first, so a call while it is open moves it
     * to the current offset. It sits above the bottom bar by that bar's height plus the navigation
     * bar's height, and the shadow and pay_info_down icon mark it as open.
     */
    public final void showPricePopup(View v) {
        if (pricePopup != null && pricePopup.isShowing()) {
            pricePopup.dismiss();
        }
        // The dismiss listener is set once; it hides the shadow and restores the pay_info_up icon,
        // including on the dismiss just above.
        if (pricePopup == null) {
            pricePopup = new PriceDetailPopup(getActivity());
            pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    MyUtil.setVisibilityIfChanged(shadow, View.GONE);
                    MyUtil.setImageResourceIfValid(popState, R.mipmap.pay_info_up);
                }
            });
        }
        // The popup gets the displayed total, the coupon and the raw miquan text.
        pricePopup.updatePrice(totalPrice.getText().toString(), payInfo.getCoupon(), miquanEdit.getText().toString());
        MyUtil.setVisibilityIfChanged(shadow, View.VISIBLE);
        pricePopup.showAtLocation(v, Gravity.BOTTOM, 0, bottom.getHeight() + NavUtil.getNavigationBarHeight(getActivity()));
        MyUtil.setImageResourceIfValid(popState, R.mipmap.pay_info_down);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 307 is the return from ChargeActivity. After the balance call succeeds,
        // lastLatitude is written to the balance view and to payInfo, and enough is recomputed
        // with the current miquan text.
        if (requestCode == 307) {

            HttpUtil.getBalance(getActivity(), new HttpCallback() {
                @Override
                public void onPreStart() {
                    super.onPreStart();
                    showDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }

                @Override
                public void onSuccess(String string) {
                    super.onSuccess(string);
                    KJLoger.log(logTag, "-onSuccess");

                    MyUtil.setTextSafe(balance, MyUtil.formatDouble(AppConstants.lastLatitude));
                    payInfo.setBalance(AppConstants.lastLatitude);
                    double miquan = TextUtils.isEmpty(miquanEdit.getText().toString()) ? 0 : MyUtil.toDouble(miquanEdit.getText().toString());
                    // Example: with price 30, coupon 5.5, miquan 10 and a balance of 20, the sum
                    // 35.5 is not below 30, so enough becomes true.
                    if (miquan + AppConstants.lastLatitude + MyUtil.toDouble(payInfo.getCoupon()) < MyUtil.toDouble(payInfo.getPrice())) {
                        payInfo.setEnough(false);
                    } else {
                        payInfo.setEnough(true);
                    }
                    refreshBuyButton();
                }
            });

        }else if(resultCode == 300){
            // This branch runs on result code 300, which the gift-card screens return whatever
            // request started them; the totals are rechecked with the server for the valid list.
            if (payInfo == null || payInfo.getValidList() == null) {
                return;
            }
            showDialog();
            HttpUtil.checkBalance(getActivity(), HttpUtil.bookListToJson(payInfo.getValidList()), null, new HttpCallback() {
                @Override
                public void onPreStart() {
                    super.onPreStart();
                    showDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                }

                @Override
                public void onSuccess(BaseBean baseBean) {
                    super.onSuccess(baseBean);
                    CheckBalance result = (CheckBalance) baseBean;
                    CheckBalance checkBalanceData = result.getData();
                    if (checkBalanceData == null) return;
                    payInfo.setPrice(checkBalanceData.getSum());
                    payInfo.setBalance(checkBalanceData.getYM());
                    payInfo.setEnough(checkBalanceData.isFlag());
                    payInfo.setValidList(checkBalanceData.getValidList());
                    payInfo.setCouponList(checkBalanceData.getCouponList());
                    payInfo.setCoupon(checkBalanceData.getCoupon());
                    // This overwrites the flag set two lines above from isFlag. The order is
                    // covered when the price does not exceed lastLatitude plus lastLongitude plus
                    // the coupon.
                    payInfo.setEnough(MyUtil.toDouble(checkBalanceData.getSum()) <= (AppConstants.lastLatitude + AppConstants.lastLongitude + MyUtil.toDouble(checkBalanceData.getCoupon())));
                    // Rebinding resets putMoney and the miquan field and re-enables it from the
                    // balance, so the disable is applied again when miquanUsed is set.
                    setPayInfo(payInfo);
                    setMiquanInputEnabled(miquanUsed);
                }
            });
        }
    }

    /**
     * Only a true argument acts: it disables and clears the miquan field, shows a not-applicable
     * hint and makes the full putMoney due. False leaves the field unchanged.
     */
    public final void setMiquanInputEnabled(boolean boo) {
        if (boo) {
            miquanEdit.setEnabled(false);
            miquanEdit.setText("");
            miquanEdit.setHint("本产品不适用");
            miquanEdit.setGravity(Gravity.CENTER);
            miquanAmount = putMoney;
            showMiquanAmount();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A navigation-bar observer is registered on each focus change. When the bar shows or
        // hides while the popup is open, the popup is shown again so its offset includes the new
        // bar height.
        NavUtil.observeNavigationBar(getActivity(), new NavUtil.NavBarListener() {
            @Override
            public void onVisibilityChanged(boolean isShow, int keyboardHeight) {
                if (pricePopup != null && pricePopup.isShowing()) {
                    showPricePopup(bottom);
                }
            }
        });
    }

    /**
     * The field takes the argument even when it is null, but binding runs only for a non-null
     * value.
     */
    public void setPayInfo(PayInfo info) {
        this.payInfo = info;
        if (info == null) return;
        KJLoger.log(logTag, "info=" + info.toString());
        bindPayInfo();
    }

    /**
     * Fills the views from payInfo and prefills the miquan field. putMoney is computed before the
     * field is touched because the field's watcher reads it.
     */
    public final void bindPayInfo() {
        if (payInfo == null) return;
        showGiftCardCount(payInfo.getCouponList() != null ? payInfo.getCouponList().size() : 0);
        //重新定义一个参数记录剩余的钱
        putMoney = MyUtil.toDouble(payInfo.getPrice());
        MyUtil.setTextSafe(totalPrice, MyUtil.formatDouble(putMoney));
        // Example: price 30 and coupon 5.5 show 30 as the total and leave putMoney at 24.5. The
        // BigDecimal step then rounds the double difference to two places, half up.
        putMoney = putMoney - MyUtil.toDouble(payInfo.getCoupon());
        putMoney = new BigDecimal(putMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        KJLoger.log(logTag, "payInfo.getCoupon() = " + payInfo.getCoupon());
        KJLoger.log(logTag, "putMoney = " + putMoney);
        //判断三张图
        refreshCovers();
        final List<Book> bookList = payInfo.getBookList();
        // With more than one book, titles go on one line and the count line uses the 篇 counter for
        // resType 8 or 9 and 本 otherwise.
        if (bookList != null && bookList.size() > 1) {
            bookName.setSingleLine(true);
            bookName.setMaxLines(1);

            String stringBuilder = "<font color=\"#ff6012\">" + payInfo.getNumber() + "</font>" + payInfo.getUnit();
            numOrAuthor.setText(Html.fromHtml(stringBuilder));
            stringBuilder = "共计：" + payInfo.getNumber() + ((payInfo.getResType() == 8 || payInfo.getResType() == 9) ? "篇" : "本") + payInfo.getTypeName();
            numOrAuthor.setText(stringBuilder);
            // Posted so the title list is fitted to the view's width once layout has measured it.
            bookName.post(new Runnable() {
                @Override
                public void run() {
                    MyUtil.setTextSafe(bookName, MyUtil.formatBookTitles(bookName, "", "...等", bookName.getWidth(), bookList, true));
                }
            });

        } else {
            bookName.setSingleLine(false);
            bookName.setMaxLines(2);
            // A single book supplies its own title; otherwise the PayInfo book name is used.
            final String bookNameStr = bookList != null && bookList.size() == 1 ? bookList.get(0).getTitleCn() : payInfo.getBookName();
            MyUtil.setTextSafe(bookName, bookNameStr);
            numOrAuthor.post(new Runnable() {
                @Override
                public void run() {
                    MyUtil.setTextSafe(numOrAuthor, MyUtil.formatAuthorNames(numOrAuthor, "", "...等", numOrAuthor.getWidth(), payInfo.getAuthorList(), true));
                }
            });
            //资源类型为3且无作者列表时隐藏
            if (payInfo.getResType() == 3 && (payInfo.getAuthorList() == null || payInfo.getAuthorList().isEmpty())) {
                MyUtil.setVisibilityIfChanged(findViewById(R.id.author_parentId), View.GONE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.num_or_author), View.GONE);
            } else {
                MyUtil.setVisibilityIfChanged(findViewById(R.id.author_parentId), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.num_or_author), View.VISIBLE);
            }
        }


        MyUtil.setTextSafe(typeName, payInfo.getTypeName());

        setMiquanBalanceText(MyUtil.formatDouble(AppConstants.lastLongitude));

        MyUtil.setTextSafe(balance, MyUtil.formatDouble(payInfo.getBalance()) + "有米");

        // Enabling follows the miquan balance again here, which is why a rebind undoes
        // setMiquanInputEnabled(true).
        miquanEdit.setEnabled(AppConstants.lastLongitude == 0 ? false : true);
        if (!miquanEdit.isEnabled()) {
            miquanEdit.setHint("暂无米券可以抵扣");
            miquanEdit.setGravity(Gravity.CENTER);
        } else {
            miquanEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }
        // A balance below putMoney is offered in full and the rest stays due. With putMoney 24.5
        // and balance 10, the field shows 10 and miquanAmount is 14.5; a balance of 40 fills in
        // 24.5 and leaves 0 due.
        if (AppConstants.lastLongitude < putMoney) {

            if (AppConstants.lastLongitude != 0) {
                MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble(AppConstants.lastLongitude));
            } else {
                //置空是为了清空米券输入框中的数值
                miquanEdit.setText("");
            }

            miquanAmount = putMoney - AppConstants.lastLongitude;
            showMiquanAmount();
        } else {
            MyUtil.setTextSafe(miquanEdit, MyUtil.formatDouble(putMoney));
            miquanAmount = 0;
            showMiquanAmount();
        }
        moveCursorToEnd(miquanEdit);
        refreshBuyButton();
    }

    public TextView numOrAuthorTitle;

    /**
     * Sizes the cover views first, then loads the images for the current page.
     */
    public final void refreshCovers() {
        hideCoverShapes(getActivity(), photo, bookImage, bookImageCenter, bookImageBottom, shapeLayout, firstShape, centerShape, bottomShape, payInfo.getPage());
        setBookCovers(payInfo.getPage(), bookParent, multiFace, photo, bookImage, bookImageCenter, bookImageBottom, getActivity(), payInfo.getUrl());
    }

    /**
     * Several valid items switch to the stacked three-cover view and load one image into all
     * three, with built-in covers replacing url for pages 8 and 10 and for pages 9 and 17. A
     * single item loads url for pages 3, 6, 7 and 10 and uses built-in images for pages 8, 9, 14
     * and 17. Other pages leave photo as it is, and both branches need a non-null valid list.
     */
    public final void setBookCovers(int page, View bookParent, View multiFace, ImageView photo, ImageView bookImage, ImageView bookImageCenter, ImageView bookImageBottom, Activity activity, Object url) {
        if (photo == null) return;
        if (payInfo.getValidList().size() > 1) {
            MyUtil.setVisibilityIfChanged(bookParent, View.GONE);
            MyUtil.setVisibilityIfChanged(multiFace, View.VISIBLE);
            if (page == 8 || page == 10) {
                url = R.mipmap.ic_cover_article;
            } else if (page == 9 || page == 17) {
                url = R.mipmap.ic_cover_fanben;
            }
            if (url != null && bookImage != null)
                ImageLoader.load2(getActivity(), url, bookImage, page);
            if (url != null && bookImageCenter != null)
                ImageLoader.load2(getActivity(), url, bookImageCenter, page);
            if (url != null && bookImageBottom != null)
                ImageLoader.load2(getActivity(), url, bookImageBottom, page);
        } else {
            MyUtil.setVisibilityIfChanged(multiFace, View.GONE);
            MyUtil.setVisibilityIfChanged(bookParent, View.VISIBLE);
            switch (page) {
                case 3:
                case 6:
                case 10:
                case 7:
                    if (url != null)
                        Glide.with(activity).load(url).apply(MyUtil.getImageOptions(page))
                                .into(photo);
                    break;
                case 8:
                    photo.setImageResource(R.mipmap.ic_cover_article);
                    break;
                case 9:
                    photo.setImageResource(R.mipmap.ic_cover_fanben);
                    break;
                case 14:
                    photo.setImageResource(R.mipmap.course_ware);
                    break;
                case 17:
                    photo.setImageResource(R.mipmap.ic_cover_fanben);
                    break;
            }
        }
    }

    /**
     * Only resizes, through MyUtil.setViewHeightByRatio. The stacked layout sizes three covers and
     * their shapes, and a single item sizes photo and its shape; each shape gets the value one
     * above its image's.
     */
    public final void hideCoverShapes(Activity activity, ImageView photo, ImageView bookImage, ImageView bookImageCenter, ImageView bookImageBottom, View shapeLayout, View firstShape, View centerShape, View bottomShape, int page) {
        if (payInfo.getValidList().size() > 1) {

            MyUtil.setViewHeightByRatio(activity, bookImage, 180, 0.0F);
            MyUtil.setViewHeightByRatio(activity, firstShape, 181, 0.0F);
            MyUtil.setViewHeightByRatio(activity, bookImageCenter, 160, 0.0F);
            MyUtil.setViewHeightByRatio(activity, centerShape, 161, 0.0F);
            MyUtil.setViewHeightByRatio(activity, bookImageBottom, 140, 0.0F);
            MyUtil.setViewHeightByRatio(activity, bottomShape, 141, 0.0F);
        } else {
            MyUtil.setViewHeightByRatio(activity, photo, 180, 0.0F);
            MyUtil.setViewHeightByRatio(activity, shapeLayout, 181, 0.0F);
        }
    }

    /**
     * Shows miquanAmount, the sum still due, in the price view.
     */
    public final void showMiquanAmount() {
        MyUtil.setTextSafe(price, MyUtil.formatDouble(miquanAmount));
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_pay_info);
    }

    /**
     * Zero shows an add-a-card prompt in color_9999. Otherwise the count is highlighted inside the
     * default-selection text, so 2 reads as two cards chosen by default.
     */
    public final void showGiftCardCount(int size) {
        if (size == 0) {
            MyUtil.setTextSafe(selectGiftCard, "暂无礼品卡可用，请添加");
            MyUtil.setTextColorRes(getActivity(), selectGiftCard, R.color.color_9999);
        } else {
            MyUtil.setTextColorRes(getActivity(), selectGiftCard, R.color.color_33);
            String stringBuilder = "已默认选择<font color=\"#ff6012\">" + size + "</font>张礼品卡";
            selectGiftCard.setText(Html.fromHtml(stringBuilder));
        }
    }

    /**
     * Builds one array element per book id in list order; an empty list gives [].
     */
    public final String buildBookIdsJson(List<Book> validList) {
        JSONArray json = new JSONArray();
        for (Book book : validList) {
            json.put(book.getId());
        }
        return json.toString();
    }


    /**
     * Posts the valid book ids to checkUseMqUrl. A response whose data is true marks miquanUsed
     * and disables the field, while false data or a failure leaves the field as bound.
     */
    public final void checkMiquanUse() {
        if (payInfo == null) return;
        final BaseHttp baseHttp = new BaseHttp();
        BaseParams baseParams = new BaseParams();
        baseParams.putJsonParams(buildBookIdsJson(payInfo.getValidList()));
        baseHttp.doRawRequest(ApiUrls.checkUseMqUrl, baseParams, false, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(logTag, "checkUseMq：json=" + json);
                Gson gson = new Gson();
                StateBean baseBean = gson.fromJson(json, StateBean.class);
                if (baseBean == null) return;
                if (baseBean.isData()) {
                    miquanUsed = true;
                    setMiquanInputEnabled(true);
                }

                if (baseHttp != null) baseHttp.f();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (baseHttp != null) baseHttp.f();
                KJLoger.log(logTag, "checkUseMq：errorNo=" + errorNo + " strMsg=" + strMsg);
            }
        });
    }

    /**
     * The requesting flag drops repeat calls while an order is in flight. It is cleared on
     * failure, in onFinish and at the end of onSuccess.
     */
    public final void startPurchase(List<Book> validList, String miquan) {
        if (requesting) return;
        requesting = true;
        showDialog();
        HttpUtil.createAndBuyOrder(getActivity(), validList, miquan, payInfo.getSeriesId(), new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                requesting = false;
                dismissDialog();
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                requesting = true;
                showDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
                requesting = false;
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                super.onSuccess(baseBean);
                if (baseBean == null) return;
                if (baseBean.isSuccess()) {
                    dismissDialog();
                    MyUtil.showToastOnMain(getActivity(), "购买成功");
                    CheckBalance checkBalance = (CheckBalance) baseBean;
                    CheckBalance checkBalanceData = checkBalance.getData();
                    if (checkBalanceData == null) return;
                    // Stores the returned YM and MQ values through saveBalance before the cart
                    // items are processed.
                    HttpUtil.saveBalance(getActivity(), checkBalanceData.getYM(), checkBalanceData.getMQ());
                    MyUtil.processCartItems(getActivity(), CartUtil.buildBookModels(checkBalanceData.getValidList()), payInfo.isTryread());


                    sendBroadCast(new Intent(ActPayInfo.ACTION_REFRESH));
                    sendBroadCast(new Intent(ActPayInfo.ACTION_NEED_REFRESH));

                    dismissPurchaseDialog();
                    if (checkBalanceData.getInValidNum() > 0) {
                        MyUtil.showToastOnMain(getActivity(), "部分商品已购买或已失效");
                    }
                    sendBroadCast(new Intent(ActPayInfo.ACTION_GET_DETAIL));
                    // The buy-success broadcast carries the first returned valid item's id, or
                    // null when that list is absent.
                    sendBroadCast(new Intent(ActPayInfo.ACTION_BUY_SUCCESS).putExtra("id", checkBalanceData.getValidList() != null ? checkBalanceData.getValidList().get(0).getId() : null));
                    sendBroadCast(new Intent("broadcast_action_update_active_page"));
                    // Result 401 matches what the invalid-goods dialog returns for a page 3 order
                    // that is not try-read.
                    setResult(401);
                    finish();
                } else if (baseBean.getState() != 403) {
                    if (baseBean.getState() == 204) {
                        showInvalidGoodsTip(true, false);
                        sendBroadCast(new Intent(ACTION_REFRESH));
                        sendBroadCast(new Intent(ACTION_REFRESH_BTN));
                    }
                    dismissPurchaseDialog();
                }
                requesting = false;
            }
        });
    }

    //回调功能实现
    private static class LoginCheckCallback implements BuySuccessCallback {
        /**
         * Confirm callback for EnsurePayDialog; it holds the activity, book list and miquan text
         * captured when the dialog was shown.
         */
        private final ActPayInfo owner;
        private final List list;
        private final String text;

        LoginCheckCallback(ActPayInfo owner, List validList, String miquan) {
            this.owner = owner;
            this.list = validList;
            this.text = miquan;
        }

        /**
         * Stops when there is no network, no login or a fast repeat click; otherwise the login
         * state is checked with the server before the purchase starts.
         */
        @Override
        public void onSuccess() {
            if (!MyUtil.isNetworkConnected(this.owner.getActivity())) {
                MyUtil.showToast(this.owner.getActivity(), R.string.no_intnet_tips);
                return;
            }
            if (!MyUtil.requireLogin(owner.getActivity())) return;
            if (MyUtil.isFastClick()) return;
            HttpUtil.checkLoginState(this.owner.getActivity(), new PurchaseStartCallback(this));
        }

        /**
         * An inner class, so it reads the enclosing callback's list and text; a true result starts
         * the purchase on the activity.
         */
        private class PurchaseStartCallback extends HttpCallback {

            private final LoginCheckCallback owner;

            public PurchaseStartCallback(LoginCheckCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onSuccess(boolean b) {
                super.onSuccess(b);

                if (b) {
                    owner.owner.startPurchase(list, text);
                }
            }
        }
    }

    /**
     * The confirm dialog is created once. Each call sets the shown sum and a new listener, so
     * confirming uses the values from the latest buy click.
     */
    public final void showPurchaseDialog(List<Book> validList, String miquan, Double miQ) {
        if (purchaseDialog == null) purchaseDialog = new EnsurePayDialog(getActivity());
        purchaseDialog.setTotalMoney(miQ);
        purchaseDialog.setListener(new LoginCheckCallback(this, validList, miquan));
        purchaseDialog.show();
    }
}
