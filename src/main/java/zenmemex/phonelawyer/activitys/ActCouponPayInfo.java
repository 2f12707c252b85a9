/*
 * Runs a checkout screen for a coupon bundle. On start it fetches a page tip and the bundle
 * details for the activityId extra, builds a PayInfo from them, fills the price views and prefills
 * a 米券 amount that lowers what is still owed. Each edit to the 米券 input recomputes payMoney and
 * whether the balance plus the input covers the price; that result enables or greys the buy button
 * and shows or hides the recharge link. Tapping buy opens an EnsurePayDialog. Its
 * LoginCheckCallback checks the network and login, then calls purchaseCoupon, which posts the
 * order and on success saves the new balances, broadcasts a refresh, sets result 401 and finishes.
 * Returning from recharge with request code 307 re-reads the balance held in
 * AppConstants.lastLatitude.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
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

import app.common.ApiUrls;
import callback.HttpCallback;
import app.util2.JsonHttpRequest;
import app.util2.NavUtil;
import app.util2.TypedHttpCallback;
import app.config.AppConstants;
import app.data.LocalDbHelper;
import app.dialog.EnsurePayDialog;
import widget.PriceDetailPopup;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.CheckBalance;
import zenmemex.phonelawyer.allbean.CouponInfoBean;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.dialog.PayInfoDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * The screen keeps its state in public fields shared by the watcher, the network callbacks and the
 * click handler. AppConstants.lastLongitude is used as the 米券 balance and
 * AppConstants.lastLatitude as the 有米 balance.
 */
public class ActCouponPayInfo extends SecondBaseSwipBackActivity {
    public String TAG = "--ActPayInfo--";

    public View shapeLay;//阴影

    public ImageView photoImg;

    public View bookParent;//文章信息
    public View multiFace;//多封面

    public ImageView bookImage;

    public ImageView bookImageCenter;

    public ImageView bookImageBottom;

    public View firstShape;

    public View centerShape;

    public View bottomShape;

    public TextView buyPrice;//购买总价

    public PayInfoDialog.PayConfirmListener dialogListener; //支付信息回调

    public CardView buyParent;//立即支付父布局

    public View toCharge;//去充值

    public TextView totalPrice;//资源总价

    public TextView price;

    public TextView priceUnit;

    public TextView miquanBalance;

    public TextView balance;

    public TextView typeName;

    public TextView bookName;

    public TextView numOrAuthorTitle;

    public TextView numOrAuthor;

    @BindView(id = R.id.bottom_price_parent, click = true)
    public View bottomPriceParent;

    @BindView(id = R.id.shadowId, click = true)
    public View shadow;

    @BindView(id = R.id.pop_state, click = true)
    public ImageView popState;

    public EditText miquanEt;//input

    /**
     * Set from CouponInfoBean.getPayPrice in applyCouponInfo. It is the ceiling that
     * validatePutMoney enforces on the 米券 input.
     */
    public double putMoney;//订单需支付的金额

    /**
     * Kept as putMoney minus the accepted 米券 input, and equal to putMoney when the input is empty.
     * For example, putMoney 30 with input 12 gives 18, which updatePriceText shows and
     * openPayDialog passes to the dialog.
     */
    public double payMoney;//扣除米券后还需支付的金额

    public String activityId;

    @BindView(id = R.id.select_gift_card, click = true)
    public TextView selectGiftCard;

    /**
     * Its enough flag alone decides the buy button state in updateBuyButton. fillPayInfo rebuilds
     * it from the bundle, and the watcher and the recharge result update it.
     */
    public PayInfo payInfo = new PayInfo();

    public CouponInfoBean couponInfo;

    /**
     * 使用PopupWindow实现价格显示
     */
    public PriceDetailPopup couponPopup;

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

    @BindView(id = R.id.look_activity_detail, click = true)
    public View lookActivityDetail;

    @BindView(id = R.id.coupon_info_lay, click = true)
    public View couponInfoLay;

    /**
     * Flips between arrow_up1 and arrow_down on taps of the arrow views. While it holds arrow_up1
     * the tip text is visible.
     */
    public int arrowRes = R.mipmap.arrow_up1;

    /**
     * Uses request code 100. The screen answers with result 401 only after a successful purchase.
     */
    public static void startForResult(Activity activity, String id) {
        activity.startActivityForResult(
                new Intent(activity, ActCouponPayInfo.class)
                        .putExtra("activityId", id), 100);
    }

    /**
     * Blocks purchaseCoupon from re-entering while an order request is running. onFailure and
     * onFinish clear it, and so does the end of onSuccess.
     */
    public boolean requesting = false;

    /**
     * Sends the raw input text as the 米券 amount, together with the bundle's coupon id. It returns
     * without a request when one is already running or when couponInfo or its coupon is missing.
     */
    public final void purchaseCoupon(String putMoneyText) {
        if (requesting) return;
        if (null == couponInfo || null == couponInfo.getCoupon()) {
            return;
        }
        requesting = true;
        showDialog();
        HttpUtil.payOrderMixCode(getActivity(), activityId, putMoneyText
                , couponInfo.getCoupon().getId(), new HttpCallback() {
                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        requesting = true;
                        showDialog();
                    }

                    @Override
                    public void onSuccess(BaseBean bean) {
                        super.onSuccess(bean);
                        // A null bean returns here and leaves requesting set, so only onFinish
                        // clears it.
                        if (bean == null) return;
                        if (bean.isSuccess()) {

                            dismissDialog();
                            MyUtil.showToastOnMain(getActivity(), "购买成功");

                            CheckBalance data = ((CheckBalance) bean).getData();
                            // Without a data body the screen stays open after the toast, and the
                            // pay dialog is not closed.
                            if (null == data) return;
                            //刷新米券和余额
                            HttpUtil.saveBalance(getActivity(), data.getYM(), data.getMQ());

                            dismissPayDialog();

                            //返回标识刷新当前页
                            MyUtil.setUpdateStatus(true, 0);
                            // The update status, local flag, broadcast and result 401 all tell
                            // other pages and the caller to reload before this screen finishes.
                            LocalDbHelper.setLocalFlags(getActivity(), false);

                            ActCouponPayInfo.this.sendBroadCast(new Intent("broadcast_action_update_active_page"));
                            setResult(401);
                            finish();
                        }
                        requesting = false;
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        requesting = false;
                        dismissDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                        requesting = false;
                    }
                });
    }

    /**
     * When payInfo is not enough, the button is disabled and grey, the balance text turns orange
     * and the recharge link appears. When it is enough, the reverse happens. A null payInfo
     * changes nothing.
     */
    public final void updateBuyButton() {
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
     * 关闭支付对话框
     */
    public final void dismissPayDialog() {
        if (null != payDialog && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    /**
     * Binds the views by hand and attaches the input watcher before any text is set. It then
     * starts two independent requests keyed by the activityId extra; without an intent neither
     * request runs.
     */
    @Override
    public void initWidget() {
        super.initWidget();

        changeText("支付中");
        shapeLay = findViewById(R.id.shapeLayId);
        photoImg = findViewById(R.id.photo_imgId);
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
        totalPrice = findViewById(R.id.total_priceId);//资源总价
        price = findViewById(R.id.price);
        priceUnit = findViewById(R.id.price_unit);
        miquanBalance = findViewById(R.id.miquan_balance);
        balance = findViewById(R.id.balance);

        typeName = findViewById(R.id.type_name_tv);
        bookName = findViewById(R.id.book_name_tv);
        numOrAuthorTitle = findViewById(R.id.num_or_author_title);
        numOrAuthor = findViewById(R.id.num_or_author);
        miquanEt = findViewById(R.id.miquan_et);
        // Runs before applyCouponInfo writes into miquanEt, so text set on it later, such as the
        // empty text for a zero balance, also passes through the watcher.
        setupMiquanInput();

        Intent intent = getIntent();
        if (intent == null) return;

        activityId = intent.getStringExtra("activityId");

        //获取页面提示文字
        new JsonHttpRequest<String>()
                .addParam("type", "70")
                .init(ApiUrls.PAGE_TIP_URL, false)
                .build()
                .request(new TypedHttpCallback<String>() {
                    @Override
                    public void onData(String type) {
                        super.onData(type);
                        if (TextUtils.isEmpty(type)) return;
                        KJLoger.log(TAG, " onResult：PAGE_TIP_TEXT:" + type.toString());
                        MyUtil.setTextSafe(payTips, type);
                        MyUtil.setVisibilityIfChanged(arrowParent, TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
                    }
                });

        // Loads the bundle details. Nothing on the screen that depends on couponInfo works until
        // applyCouponInfo has run from this callback.
        new JsonHttpRequest<CouponInfoBean>()
                .addParam("id", activityId)
                .init(ApiUrls.COUPON_INFO_URL, false)
                .build()
                .request(new TypedHttpCallback<CouponInfoBean>() {
                    @Override
                    public void onData(CouponInfoBean type) {
                        super.onData(type);
                        if (null == type) return;
                        KJLoger.log(TAG, " onResult：PAGE_TIP_TEXT:" + type.toString());
                        applyCouponInfo(type);
                    }
                });
    }

    /**
     * 未购买资源的优惠总额
     *
     * @param b
     * @return
     */
    public final String getCouponSavings(CouponInfoBean b) {
        if (null == b) {
            return "0.0";
        }

        double coupon = 0;
        List<CouponInfoBean.SourceBean> list = b.getResList();
        for (CouponInfoBean.SourceBean item : list) {
            if (null != item && !item.getOrder()) {
                double currentCoupon = MyUtil.toDouble(item.getPrice()) - MyUtil.toDouble(item.getPayPrice());
                coupon += currentCoupon;
            }
        }
        return String.valueOf(coupon);
    }

    /**
     * 已购买资源的总价
     *
     * @param b
     * @return
     */
    public final double getOrderTotal(CouponInfoBean b) {
        if (null == b) {
            return 0;
        }

        double coupon = 0;
        List<CouponInfoBean.SourceBean> list = b.getResList();
        for (CouponInfoBean.SourceBean item : list) {
            if (null != item) {
                if (item.getOrder()) {
                    coupon += MyUtil.toDouble(item.getPrice());
                }
            }
        }

        return MyUtil.toDouble(MyUtil.formatDouble(coupon));
    }

    /**
     * 输入米券
     */
    public final void setupMiquanInput() {
        miquanEt.setEnabled(AppConstants.lastLongitude != 0);
        miquanEt.addTextChangedListener(new TextWatcher() {
            public int selectionStart;
            public int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null == editable) return;
                try {
                    KJLoger.log(TAG, "currents=" + editable);
                    //getSelectionStart()获取光标所在的位置

                    selectionStart = miquanEt.getSelectionStart();
                    selectionEnd = miquanEt.getSelectionEnd();

                    // For text that is not a decimal, removes the character just before the
                    // cursor, writes the text back and moves the cursor to the end. With the
                    // cursor at position 0, nothing is removed.
                    if (!MyUtil.isDecimal(miquanEt.getText().toString()) && editable.length() > 0) {
                        if (selectionStart > 0) {
                            editable.delete(selectionStart - 1, selectionEnd);
                            miquanEt.setText(editable);
                            //设置光标
                            miquanEt.setSelection(miquanEt.length());
                        }
                    }

                    // With empty input, payInfo is enough only when the balance alone reaches the
                    // price, and the full putMoney is owed.
                    if (editable.length() == 0) {
                        if (payInfo.getBalance() < MyUtil.toDouble(payInfo.getPrice())) {
                            payInfo.setEnough(false);
                        } else {
                            payInfo.setEnough(true);
                        }
                        payMoney = putMoney;
                        updatePriceText();
                        updateBuyButton();
                        return;
                    }
                    double current = MyUtil.toDouble(editable.toString());
                    // payInfo is enough when the balance plus the typed 米券 reaches the price. For
                    // example, balance 20, input 15 and price 30 give 35, which reaches 30 and
                    // enables the button. The button is updated before validation, so it reflects
                    // the typed amount even if the field is then rewritten.
                    if ((payInfo.getBalance() + current) < MyUtil.toDouble(payInfo.getPrice())) {
                        payInfo.setEnough(false);
                    } else {
                        payInfo.setEnough(true);
                    }
                    updateBuyButton();

                    KJLoger.log(TAG, "current=" + current);

                    // A rejected amount leaves payMoney unchanged here, because validatePutMoney
                    // has already rewritten the field to a capped value.
                    if (!validatePutMoney(current, true)) {
                        return;
                    }

                    // For example, putMoney 30 with an accepted input of 12 leaves 18 to pay.
                    payMoney = putMoney - current;
                    updatePriceText();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 根据优惠券信息组装支付信息
     *
     * @param c
     */
    public final void fillPayInfo(CouponInfoBean c) {
        if (null == payInfo) {
            payInfo = new PayInfo();
        }
        List<GiftBean> list = new ArrayList<>();
        list.add(c.getCoupon());
        payInfo.setCouponList(list);
        payInfo.setBalance(AppConstants.lastLatitude);
        payInfo.setCoupon("0.00");
        payInfo.setPrice(String.valueOf(c.getPayPrice()));
        payInfo.setEnough((AppConstants.lastLatitude + AppConstants.lastLongitude) > MyUtil.toDouble(c.getPayPrice()));
    }

    /**
     * Returns true only when current fits both the 米券 balance and putMoney. Above the balance, the
     * field is set to the price if the balance exceeds it, otherwise to the balance; for example,
     * balance 8, price 30 and input 12 give "8". Above putMoney, the field is set to putMoney. The
     * notify flag only controls the toast.
     */
    public final boolean validatePutMoney(double current, boolean notify) {
        if (current > AppConstants.lastLongitude) {
            //米券余额不足时提示
            if (notify) {
                MyUtil.showToastHigh(getActivity(), "米券余额不足");
            }
            if (AppConstants.lastLongitude > MyUtil.toDouble(payInfo.getPrice())) {
                //米券大于资源总价时:
                MyUtil.setTextSafe(miquanEt, payInfo.getPrice());
            } else {
                MyUtil.setTextSafe(miquanEt, MyUtil.formatDouble(AppConstants.lastLongitude));
            }
            moveCursorToEnd(miquanEt);
            return false;
        } else if (current > putMoney) {//极端情况:余额可以支付,但是投入的金额大于订单金额.
            //投入金额超过订单总额
            KJLoger.log(TAG, "---current=" + current + "  putMoney=" + putMoney);
            if (notify) {
                MyUtil.showToastHigh(getActivity(), "米券金额超过订单总额");
            }

            MyUtil.setTextSafe(miquanEt, MyUtil.formatDouble(putMoney));
            moveCursorToEnd(miquanEt);

            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 307) {
            HttpUtil.getBalance(getActivity(), new HttpCallback() {
                @Override
                public void onPreStart() {
                    super.onPreStart();
                    showDialog();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    KJLoger.log(TAG, "-onSuccess");
                    MyUtil.setTextSafe(balance, MyUtil.formatDouble(AppConstants.lastLatitude) + "有米");
                    payInfo.setBalance(AppConstants.lastLatitude);
                    double miquan = TextUtils.isEmpty(miquanEt.getText().toString()) ? 0 : MyUtil.toDouble(miquanEt.getText().toString());
                    miquan = miquan + AppConstants.lastLatitude + MyUtil.toDouble(payInfo.getCoupon());
                    if (miquan < MyUtil.toDouble(payInfo.getPrice())) {
                        payInfo.setEnough(false);
                    } else {
                        payInfo.setEnough(true);
                    }
                    updateBuyButton();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
        } else if (resultCode == 300) {
            showDialog();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NavUtil.observeNavigationBar(getActivity(), new NavUtil.NavBarListener() {
            @Override
            public void onVisibilityChanged(boolean visible, int softHeight) {
                if (couponPopup != null && couponPopup.isShowing()) {
                    showPopup(bottom);
                }
            }
        });
    }

    /**
     * Returns early on an empty field, so the cursor is only placed when there is text.
     */
    public final void moveCursorToEnd(EditText editText) {
        if (null == editText) return;
        if (editText.length() == 0) {//空
            return;
        }
        editText.setSelection(editText.length());

    }

    /**
     * Fills payInfo first, then stores couponInfo, which purchaseCoupon and showPopup need. It
     * then sets the labels and prefills the input with the largest 米券 amount the order allows.
     */
    public final void applyCouponInfo(CouponInfoBean t) {
        if (null == t) return;
        fillPayInfo(t);//package model

        couponInfo = t;
        // The gift list built in fillPayInfo always holds exactly one entry, so the hint shows a
        // count of 1.
        setGiftCardHint(1);
        this.putMoney = t.getPayPrice();
        KJLoger.log(TAG, "putMoney = " + putMoney);
        MyUtil.setTextSafe(bookName, t.getTitle());
        MyUtil.setHtmlText(numOrAuthor
                , String.format("共计<font color=\"#ff6012\">%s</font>个资源" + " 其中已购买<font color=\"#ff6012\">%s</font>个", t.getResNum(), t.getOrderNum()));

        MyUtil.setHtmlText(totalPrice
                , String.format("资源价值共计<font color=\"#ff6012\">%s</font>有米", MyUtil.formatDouble(t.getTotalPrice())));

        setMiquanBalanceText(MyUtil.formatDouble(AppConstants.lastLongitude));

        //设置余额
        MyUtil.setTextSafe(balance, MyUtil.formatDouble(t.getBalance()) + "有米");
        // With no 米券 balance the input is disabled, shows a centred hint and keeps empty text.
        miquanEt.setEnabled(AppConstants.lastLongitude != 0);


        if (!miquanEt.isEnabled()) {
            miquanEt.setHint("暂无米券可以抵扣");
            miquanEt.setGravity(Gravity.CENTER);
        } else {
            miquanEt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        // For example, a balance of 12 with putMoney 30 sets the input to 12 and payMoney to 18. A
        // balance of 40 sets the input to 30 and payMoney to 0.
        if (AppConstants.lastLongitude < putMoney) {
            if (AppConstants.lastLongitude != 0) {
                MyUtil.setTextSafe(miquanEt, MyUtil.formatDouble(AppConstants.lastLongitude));
            } else {
                miquanEt.setText("");
            }
            payMoney = putMoney - AppConstants.lastLongitude;
            updatePriceText();
        } else {
            MyUtil.setTextSafe(miquanEt, MyUtil.formatDouble(putMoney));
            payMoney = 0;
            updatePriceText();
        }
        moveCursorToEnd(miquanEt);

        //更新购买按钮
        updateBuyButton();
    }

    public final void updatePriceText() {
        MyUtil.setTextSafe(price, MyUtil.formatDouble(payMoney));
    }

    public EnsurePayDialog payDialog;

    /**
     * Reuses a single dialog. Each call replaces its listener with a LoginCheckCallback holding
     * the current input text, which becomes the 米券 amount that purchaseCoupon sends.
     */
    public final void openPayDialog(String putMoneyText, Double payMoney) {
        if (payDialog == null) {
            payDialog = new EnsurePayDialog(getActivity());
        }
        payDialog.setTotalMoney(payMoney);
        payDialog.setListener(new LoginCheckCallback(this, putMoneyText));
        payDialog.show();
    }


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_coupon_pay_info);
    }

    /**
     * 设置米券余额显示
     *
     * @param miquan
     */
    public final void setMiquanBalanceText(String miquan) {
        MyUtil.setTextSafe(miquanBalance, miquan + "米券");
    }

    /**
     * 显示价格明细弹窗
     *
     * @param view
     */
    public final void showPopup(View view) {
        if (null == couponInfo) return;
        // An open popup is dismissed first, so a second call re-positions it. Its dismiss listener
        // resets the shadow and icon before they are set again below.
        if (couponPopup != null && couponPopup.isShowing()) {
            couponPopup.dismiss();
        }

        if (couponPopup == null) {
            couponPopup = new PriceDetailPopup(getActivity());
            couponPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    MyUtil.setVisibilityIfChanged(shadow, View.GONE);
                    MyUtil.setImageResourceIfValid(popState, R.mipmap.pay_info_up);
                }
            });
        }

        couponPopup.setData(MyUtil.formatDouble(Math.abs(MyUtil.toDouble(MyUtil.formatDouble(couponInfo.getTotalPrice())) - getOrderTotal(couponInfo))),
                getCouponSavings(couponInfo), miquanEt.getText().toString());
        MyUtil.setVisibilityIfChanged(shadow, View.VISIBLE);
        couponPopup.showAtLocation(view,
                Gravity.BOTTOM, 0, bottom.getHeight() + NavUtil.getNavigationBarHeight(getActivity()));

        MyUtil.setImageResourceIfValid(popState, R.mipmap.pay_info_down);
    }

    /**
     * 设置礼品卡提示
     */
    public final void setGiftCardHint(int count) {
        if (count == 0) {
            MyUtil.setTextSafe(selectGiftCard, "暂无礼品卡可用，请添加");
            MyUtil.setTextColorRes(getActivity(), selectGiftCard, R.color.color_9999);

        } else {
            MyUtil.setTextColorRes(getActivity(), selectGiftCard, R.color.color_33);
            String hint = "已默认选择<font color=\"#ff6012\">" + count + "</font>张礼品卡";
            selectGiftCard.setText(Html.fromHtml(hint));
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.pop_state:
            case R.id.bottom_price_parent:
                // The bottom bar bounds are only logged; the popup is anchored to the tapped view.
                int loc = bottom.getBottom();
                int tops = bottom.getTop();
                KJLoger.log(TAG, "bottom =" + loc + "  top = " + tops + "sub=" + (loc - tops));
                showPopup(v);
                break;
            case R.id.reader_share_cancelId:
                KJLoger.log(TAG, " 取消");
                break;
            case R.id.arrow:
            case R.id.arr_tips:
                if (arrowRes == R.mipmap.arrow_up1) {
                    arrowRes = R.mipmap.arrow_down;
                } else {
                    arrowRes = R.mipmap.arrow_up1;
                }
                MyUtil.setImageResourceIfValid(arrow, arrowRes);
                MyUtil.setVisibilityIfChanged(payTips, arrowRes == R.mipmap.arrow_up1 ? View.VISIBLE : View.GONE);
                break;
            case R.id.buy_parent:
                // Login is required. The keyboard is hidden and any open popup is closed before
                // the confirm dialog opens with the current input and payMoney.
                if (!MyUtil.requireLogin(getActivity())) {
                    return;
                }
                MyUtil.toggleSoftInputDelayed(false, miquanEt);

                if (couponPopup != null && couponPopup.isShowing()) {
                    couponPopup.dismiss();
                }
                openPayDialog(miquanEt.getText().toString(), payMoney);
                break;
            case R.id.look_activity_detail:
                ActCouponDetail.start3(getActivity(), activityId);
                break;
            case R.id.coupon_info_lay:
            case R.id.select_gift_card:
                // The gift card list opens only when payInfo has a non-empty coupon list, and it
                // receives payInfo as its "info" extra.
                if (null == payInfo || MyUtil.isEmptyValue(payInfo.getCouponList()))
                    return;
                startActivityForResult(
                        new Intent(getActivity(), ActGiftCardList.class).putExtra("isSelect", true).putExtra("isCouponBuy", true)
                                .putExtra("info", payInfo)
                        , 300);
                break;
            case R.id.to_charge:
                if (null == payInfo) return;
                if (!MyUtil.requireLogin(getActivity())) {
                    return;
                }
                // onActivityResult uses request code 307 to refresh the balance and the enough
                // state afterwards.
                startActivityForResult(new Intent(getActivity(), ChargeActivity.class), 307);
                break;
            default:
                break;
        }
    }
}
