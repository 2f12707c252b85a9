/*
 * Shows an order-confirmation screen for the items passed in as a serialized LikeResponse.
 * initWidget reads the intent, and loadCartList asks the server to check those items, then fills
 * CartAdapter and the total labels. A footer EditText lets the user deduct a miquan amount, capped
 * by the stored balance and by the order total. Submitting first asks the server for limited
 * goods: if any come back, a VIP prompt offers removing them or opening membership; otherwise a
 * PayDialog opens and reports back through the PayCallback methods here. orderId and orderSum, set
 * by onCancel or onBalancePay, switch submit to paying the existing order, and resultState carries
 * the outcome back to the caller on close.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.dialog.InvoiceDialog;
import app.dialog.InvoiceNoticeDialog;
import app.ui.dialog.PayDialog;
import app.util2.CartUtil;
import app.util2.CollectionUtils;

import com.google.gson.Gson;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.IOrderResponse;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.allbean.LikeResponse;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.ActVip;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 确认订单
 */

public class ActEnsureOrder extends BaseSecondActivity
        implements PayDialog.PayCallback {
    /**
     * Footer input for the miquan amount; it is found in initData from the inflated footer rather
     * than by BindView, because it lives inside the list footer view.
     */
    private EditText miquanInput;
    public KJHttp kjHttp;
    private View invoiceParent;
    private TextView invoiceDetailText;
    private InvoiceDialog invoiceDialog;
    private InvoiceNoticeDialog optionDialog;
    private InvoiceModel invoiceModel;
    private View footView;
    private ScrollView scrollView;
    private String logTag = "--ActEnsureOrder--";
    /**
     * Items handed in through the intent extra "response"; its record list supplies the ids for
     * the first load, for the limited-goods check on submit and for the history-order jump on
     * error state 906.
     */
    private LikeResponse likeResponse;
    private Activity activity;
    /**
     * Read from the intent extra "isTryRead" with a default of false and passed unchanged to every
     * PayDialog call.
     */
    private boolean isTryRead;
    private PayDialog payController;
    /**
     * Stays null until PayDialog calls onCancel or onBalancePay; while null, submit starts a new
     * payment flow and the cancel button does nothing.
     */
    private String orderId;
    /**
     * Paired with orderId; passed to showPopup and parsed with Double.parseDouble when request 307
     * returns, so it must hold a number by then.
     */
    private String orderSum;
    /**
     * The three alert dialogs below are created on first use and reused afterwards.
     */
    private MyAlertDialog expiredDialog;
    private MyAlertDialog goodsInOrderDialog;
    private MyAlertDialog vipDialog;
    @BindView(id = R.id.cart_list_listviewId)
    private ListView cartListView;
    @BindView(id = R.id.cart_list_all_moneyId)
    private TextView allMoneyText;
    @BindView(id = R.id.cart_list_deduction_moneyId)
    private TextView deductionText;
    @BindView(id = R.id.bottom_miquan_parent)
    private View miquanParent;
    @BindView(id = R.id.bottom_discount_parent)
    private View discountParent;
    @BindView(id = R.id.cart_list_pay_moneyId)
    private TextView payMoneyText;
    /**
     * Input text stored on submit after it passes checkMiquanAmount; the local variable of the
     * same name in widgetClick shadows it inside that method.
     */
    private String miquanAmount;
    @BindView(id = R.id.change_bgId)
    private View changeBgView;
    @BindView(id = R.id.all_check_tvId)
    private View allCheckView;
    @BindView(id = R.id.checkbox_allCheckedId)
    private CheckBox allCheckBox;
    @BindView(id = R.id.cart_list_putBtId, click = true)
    private Button putButton;
    @BindView(id = R.id.cart_list_cancelBtId, click = true)
    private Button cancelButton;
    @BindView(id = R.id.left_layId, click = true)
    private View leftView;
    @BindView(id = R.id.money_detail_parent, click = true)
    private View moneyDetailParent;
    @BindView(id = R.id.second_main_head_relayId, click = true)
    private View headRelay;
    @BindView(id = R.id.check_box_parentId, click = true)
    private View checkBoxParent;
    @BindView(id = R.id.myprogressId)
    private MyProgressDialog progressDialog;
    @BindView(id = R.id.cart_list_oparationLayId)
    private View operationLayout;
    private CartAdapter cartAdapter;
    /**
     * List from the last successful checkOrder response; CartAdapter.setGoods keeps this same
     * reference, so removeGoods edits what the list view shows and only needs
     * notifyDataSetChanged.
     */
    private List<Goods> goodsList;
    /**
     * Parsed with MyUtil.toFloat, so it carries float precision; reset to 0 before each reload
     * triggered by login or VIP changes.
     */
    private double totalSum = 0;//订单总金额

    //返回上一个界面时的结果标记
    private int resultState = 0;

    @Override
    public void initData() {
        super.initData();
        footView = LayoutInflater.from(this).inflate(R.layout.ensure_order_foot, null);
        miquanInput = (EditText) footView.findViewById(R.id.miquan_et);
        activity = this;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The cart layout is reused, so the submit text is replaced and the select-all controls
        // are made INVISIBLE, which keeps the space they take.
        changeText("确认订单");
        putButton.setText("提交订单");
        progressDialog.setVisibility(View.GONE);
        allCheckBox.setVisibility(View.INVISIBLE);
        checkBoxParent.setVisibility(View.INVISIBLE);
        allCheckView.setVisibility(View.INVISIBLE);
        cartAdapter = new CartAdapter();
        cartListView.setAdapter(cartAdapter);
        MyUtil.setVisibilityIfChanged(miquanParent, View.VISIBLE);
        MyUtil.setVisibilityIfChanged(discountParent, View.GONE);
        setupFooter();
        // With no intent nothing is requested and the list stays empty; loadLikeData also does
        // nothing when the response or its data is null.
        Intent intent = getIntent();
        if (intent != null) {
            likeResponse = (LikeResponse) intent.getSerializableExtra("response");
            isTryRead = intent.getBooleanExtra("isTryRead", false);
            loadLikeData(likeResponse);
        }
    }

    /**
     * Returns early when the list view was not bound, leaving footer listeners unset. Otherwise it
     * adds the footer and wires the invoice row, then hides that row and its divider line. The
     * balance label shows AppConstants.lastLongitude, which this screen treats as the miquan
     * balance, and the input is disabled when that value is exactly 0.
     */
    private void setupFooter() {
        if (cartListView == null) {
            return;
        }
        cartListView.addFooterView(footView);
        invoiceParent = footView.findViewById(R.id.invoice_parent);
        invoiceParent.setOnClickListener(this);
        invoiceDetailText = (TextView) footView.findViewById(R.id.invoice_detail);
        // Invoice type 1 and goods type 4 match the defaults in getOrCreateInvoiceModel; type 1
        // does not read invoiceModel, which is still null here.
        updateInvoiceText(1, 4);
        TextView balance=(TextView)footView.findViewById(R.id.miquan_balance);
        MyUtil.setTextSafe(balance,MyUtil.formatDouble(AppConstants.lastLongitude));
        //隐藏发票行，及其隔行线
        MyUtil.setVisibilityIfChanged(invoiceParent, View.GONE);
        MyUtil.setVisibilityIfChanged(footView.findViewById(R.id.center_line), View.GONE);
        MyUtil.setVisibilityIfChanged(footView.findViewById(R.id.bottomId), View.VISIBLE);
        miquanInput.setEnabled(AppConstants.lastLongitude != 0);
        miquanInput.addTextChangedListener(new TextWatcher() {
            // Caret positions captured on each change, used to cut the character just typed when
            // the text is not a valid decimal.
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                try {
                    selectionStart = miquanInput.getSelectionStart();
                    selectionEnd = miquanInput.getSelectionEnd();
                    if (!MyUtil.isDecimal(miquanInput.getText().toString())) {
                        if (s.length() > 0 && selectionStart > 0) {
                            // If the caret sits at 0 while the text is not a decimal, there is no
                            // character before it to cut, so the text is left as it is.
                            s.delete(selectionStart - 1, selectionEnd);
                            // setText re-enters this watcher with the shortened text, and the
                            // caret is moved to the end because setText resets it.
                            miquanInput.setText(s);
                            miquanInput.setSelection(miquanInput.length());
                        }
                    }
                    if (s.length() == 0) {
                        MyUtil.setTextSafe(deductionText, "-" + MyUtil.formatFloat(0.0f));
                        MyUtil.setTextSafe(payMoneyText, MyUtil.formatFloat((float) totalSum));
                        return;
                    }
                    // MyUtil.toFloat may throw NumberFormatException; the catch below then leaves
                    // both labels showing their previous values.
                    float currentNum = MyUtil.toFloat(s.toString());
                    KJLoger.log(logTag, "current=" + currentNum);
                    // On a failed check the labels are not updated on this pass; checkMiquanAmount
                    // has already rewritten the input to the cap.
                    if (!checkMiquanAmount(currentNum)) {
                        return;
                    }
                    MyUtil.setTextSafe(deductionText, "-" + MyUtil.formatFloat(currentNum));
                    // Example: with totalSum 30 and input 5, the deduction label shows "-" plus
                    // formatFloat(5) and the pay label shows formatFloat(25).
                    MyUtil.setTextSafe(payMoneyText, MyUtil.formatFloat((float) totalSum - currentNum));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies two caps in order, the balance first and then the order total, both with a strict
     * greater-than, so an amount equal to a cap passes. Example: balance 10, total 30, input 12
     * gives the balance toast and resets the input to 10. Balance 50, total 30, input 40 gives the
     * total toast and resets it to 30.
     */
    private boolean checkMiquanAmount(float current) {
        if (current > AppConstants.lastLongitude) {
            MyUtil.showToastOnMain(activity, "消费的米券金额不能大于米券余额");
            MyUtil.setTextSafe(miquanInput, MyUtil.formatDouble(AppConstants.lastLongitude));
            moveCursorToEnd(miquanInput);
            return false;
        }
        if (current > (float) totalSum) {
            MyUtil.showToastOnMain(activity, "消费的米券金额不能大于订单总金额");
            MyUtil.setTextSafe(miquanInput, MyUtil.formatFloat((float) totalSum));
            moveCursorToEnd(miquanInput);
            return false;
        }
        return true;
    }

    /**
     * Skips a null field and empty text, since there is no position to move to.
     */
    private void moveCursorToEnd(EditText editText) {
        if (editText == null) {
            return;
        }
        if (editText.length() == 0) {
            return;
        }
        editText.setSelection(editText.length());
    }

    private void loadLikeData(final LikeResponse response) {
        if (response != null) {
            List<RecodeModel> data = response.getData();
            if (data != null) {
                loadCartList(HttpUtil.recodeListToJson(data));
            }
        }
    }

    /**
     * 加载购物车列表
     *
     * @param goodsIds 商品id列表
     */
    public void loadCartList(String goodsIds) {
        HttpUtil.checkOrder(this, goodsIds, new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                progressDialog.showRequestError();
                KJLoger.log(logTag, "购物车列表请求失败:" + strMsg);
            }

            @Override
            public void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
                progressDialog.setVisibility(View.GONE);
                IOrderResponse response = (IOrderResponse) bean;
                if (response == null) {
                    return;
                }
                int state = response.getState();
                switch (state) {
                    case 100:
                        Order order = response.getData();
                        if (order == null) {
                            return;
                        }
                        goodsList = order.getGoodsList();
                        if (goodsList == null) {
                            return;
                        }
                        if (cartAdapter == null) {
                            cartAdapter = new CartAdapter();
                        }
                        cartAdapter.setGoods(goodsList);
                        // Both labels are reset to the full total, so a miquan amount already
                        // typed is not subtracted again until the input changes.
                        totalSum = MyUtil.toFloat(order.getSum());
                        hasVipGoods(goodsList);
                        MyUtil.setTextSafe(allMoneyText, MyUtil.formatFloat((float) totalSum));
                        MyUtil.setTextSafe(payMoneyText, MyUtil.formatFloat((float) totalSum));
                        break;

                    case 403:
                        MyUtil.showAccountLostDialog(activity);
                        break;

                    default:
                        MyUtil.showToastOnMain(activity, "请求错误");
                        break;
                }
            }
        });
    }

    /**
     * 执行打折
     */
    private void applyRebates(List<Goods> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Goods g : list) {
            if (g.getRebate() > 0 && g.getRebate() != 1) {
                g.setPrice(MyUtil.formatFloat(MyUtil.toFloat(g.getPrice()) * g.getRebate()));
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.cart_list_putBtId:
                if (likeResponse == null) {
                    return;
                }
                if (miquanInput == null) {
                    return;
                }
                String miquanAmount = miquanInput.getText().toString();
                if (!TextUtils.isEmpty(miquanAmount)) {
                    float amount = MyUtil.toFloat(miquanAmount);
                    if (!checkMiquanAmount(amount)) {
                        return;
                    }
                }
                this.miquanAmount = miquanAmount;
                if (orderId == null) {
                    // Checks the original LikeResponse ids, not the current goodsList, for goods
                    // that need a membership.
                    HttpUtil.getLimitGoods(activity, HttpUtil.recodeListToJson(likeResponse.getData()), new HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            Gson gson = new Gson();
                            // The raw JSON is parsed here into an Order whose getData is read as a
                            // goods list; nothing happens unless its state is 100.
                            Order order = gson.fromJson(data, Order.class);
                            if (order == null) {
                                return;
                            }
                            if (order.getState() == 100) {
                                List<Goods> oldGoods = order.getData();
                                if (oldGoods != null && !oldGoods.isEmpty()) {
                                    showVipPrompt(oldGoods);
                                } else if (CollectionUtils.isNotEmpty(goodsList)) {
                                    PayDialog payController = getPayController();
                                    // Passes the total label text, not the payable amount, along
                                    // with the validated miquan string; the invoice model is
                                    // attached right after the dialog is shown.
                                    payController.showCartPay(v, allMoneyText.getText().toString().trim(),
                                            CartUtil.buildGoodsModels(goodsList), true, "", ActEnsureOrder.this, isTryRead, miquanAmount);
                                    payController.setInvoice(getOrCreateInvoiceModel());
                                }
                            }
                        }
                    });
                } else {//支付
                    // An order already exists from onCancel or onBalancePay, so payment resumes
                    // with the stored sum and id instead of creating a new order.
                    getPayController().showPopup(v, orderSum, orderId, isTryRead);
                }
                break;

            case R.id.cart_list_cancelBtId:
                if (orderId == null) {
                    return;
                }
                HttpUtil.operateOrder(activity, orderId, 1, new HttpCallback() {
                    @Override
                    public void onSuccess(boolean byHttpSuccess) {
                        super.onSuccess(byHttpSuccess);
                        ActEnsureOrder.this.setResult(306);
                        finish();
                    }
                });
                break;

            case R.id.invoice_parent:
                showInvoiceDialog(v);
                break;
        }
    }

    /**
     * 获取pay dialog
     */
    private PayDialog getPayController() {
        if (payController == null) {
            synchronized (this) {
                if (payController == null) {
                    payController = new PayDialog(this);
                }
            }
        }
        return payController;
    }

    /**
     * payDialog dismiss
     */
    @Override
    public void onDismiss4() {
        dismissDialog();
    }

    /**
     * 支付开始
     */
    @Override
    public void onPrepare() {

    }

    /**
     * 支付成功
     */
    @Override
    public void onPaySuccess() {
        changeBgView.setVisibility(View.GONE);
        setResult(305);
        finish();
    }

    @Override
    public void onError(int state, String message) {
        if (state == 100) {
            return;
        }
        if (state == 906) {
            if (goodsInOrderDialog == null) {
                goodsInOrderDialog = new MyAlertDialog(activity, R.style.my_dialog);
            }
            goodsInOrderDialog.showTextDialog("提示", (message == null ? "商品已在订单中，请到订单中支付" : message), false, true);
            goodsInOrderDialog.setContentGravity(Gravity.LEFT);
            goodsInOrderDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(int buttonIndex) {
                    switch (buttonIndex) {
                        case 0:
                            goodsInOrderDialog.dismiss();
                            break;

                        case 1:
                            if (likeResponse == null) {
                                return;
                            }
                            List<RecodeModel> recodeList = likeResponse.getData();
                            if (CollectionUtils.isEmpty(recodeList)) {
                                return;
                            }
                            // The last record of the original list supplies the single goods id;
                            // the whole list is also sent as JSON.
                            RecodeModel recordModel = recodeList.get(recodeList.size() - 1);
                            if (recordModel == null) {
                                return;
                            }
                            String goodsId = recordModel.getResId();
                            if (goodsId == null) {
                                return;
                            }
                            Intent intent = new Intent(activity, ActHistoryOrderList.class);
                            intent.putExtra("goodsId", goodsId);
                            intent.putExtra("goodsListId", HttpUtil.recodeListToJson(recodeList));
                            startActivityForResult(intent, 303);
                            break;

                        default:
                            break;
                    }
                }
            });
        } else if (state == 403) {
            MyUtil.showAccountLostDialog(activity);
        } else {
            if (message != null) {
                MyUtil.showToastOnMain(activity, message);
            } else {
                MyUtil.showToast(activity, R.string.http_request_error);
            }
        }

    }

    /**
     * 正在支付
     */
    @Override
    public void onLoading() {
        showDialog();
    }

    @Override
    public void onCancel(String orderId, String orderSum) {
        this.orderId = orderId;
        this.orderSum = orderSum;
        resultState = 306;
        changeBgView.setVisibility(View.GONE);
        showContinuePay();
        showExpiredDialog();
    }

    /**
     * Hides the left area and the money detail row, shows both buttons and gives putButton weight
     * 1 so it shares the row; the cast requires putButton's parent to be a LinearLayout.
     */
    private void showContinuePay() {
        leftView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        putButton.setVisibility(View.VISIBLE);
        putButton.setText("继续支付");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) putButton.getLayoutParams();
        params.weight = 1;
        putButton.setLayoutParams(params);
        MyUtil.setVisibilityIfChanged(moneyDetailParent, View.GONE);
    }

    /**
     * The first call builds the dialog, and showTextDialog displays it; later calls only show it
     * again, keeping the same listener.
     */
    private void showExpiredDialog() {
        if (expiredDialog == null) {
            expiredDialog = new MyAlertDialog(activity, R.style.my_dialog);
            expiredDialog.showTextDialog("提示", "您的订单在本日24:00前未支付将被取消，请尽快完成支付。", true, true);
            expiredDialog.setContentGravity(Gravity.LEFT);
            expiredDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(int buttonIndex) {
                    if (buttonIndex == 0) {
                        expiredDialog.dismiss();
                    }
                }
            });
        } else {
            expiredDialog.show();
        }
    }

    @Override
    public void onBalancePay(String orderId, String orderSum) {
        this.orderId = orderId;
        this.orderSum = orderSum;
        resultState = 308;
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_ensure_order);
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        totalSum = 0;
        String ids = HttpUtil.goodsListToJson(goodsList);
        loadCartList(ids);
    }

    @Override
    public void updateVip() {
        super.updateVip();
        totalSum = 0;
        String ids = HttpUtil.goodsListToJson(goodsList);
        loadCartList(ids);

    }

    /**
     * Returns true as soon as a non-null goods has type 8; null or empty lists give false.
     */
    private boolean hasVipGoods(List<Goods> list) {
        if (list == null) {
            return false;
        }
        boolean hasVip = false;
        for (Goods g : list) {
            if (g == null) {
                continue;
            }
            if (g.getType() == 8) {
                hasVip = true;
                break;
            }
        }
        return hasVip;
    }

    /**
     * The dialog is reused, but a new listener holding the latest limited-goods list replaces the
     * old one on every call.
     */
    private void showVipPrompt(List<Goods> list) {
        if (vipDialog == null) {
            vipDialog = new MyAlertDialog(activity, R.style.my_dialog);
        }
        vipDialog.showTextDialog("提示", "当前订单包含新书或SVIP专享图书，请开通会员后购买", false, true);
        vipDialog.setCancelAndConfirmText("移除", "开通会员");
        vipDialog.applyCloseButtonStyle();
        vipDialog.setContentGravity(Gravity.LEFT);
        vipDialog.setClickListener(new RemoveGoodsDialogListener(list));
    }

    /**
     * 从列表里移除指定的商品
     */

    private void removeGoods(List<Goods> list) {
        resultState = 401;
        if (list != null && !list.isEmpty()) {
            for (Goods g : list) {
                Goods same = findSameGoods(g);
                if (same == null) {
                    return;
                }
                if (goodsList.contains(same)) {
                    addToCart(same);
                    goodsList.remove(same);
                    KJLoger.log(logTag, " 移除：" + same.getTitleCn());
                }
                if (goodsList != null) {
                    KJLoger.log(logTag, "list.size()" + goodsList.size());
                }
            }
            cartAdapter.notifyDataSetChanged();
            if (goodsList == null || goodsList.isEmpty()) {
                KJLoger.log(logTag, "list为空");
                progressDialog.setEmptyVisible(true);
            } else {
                loadCartList(HttpUtil.goodsListToJson(goodsList));
            }
        }
    }

    /**
     * 根据id 匹配列表中相同的商品
     */
    private Goods findSameGoods(Goods goods) {
        for (Goods g : goodsList) {
            if (g == null) {
                continue;
            }
            if (g.getId().equals(goods.getId())) {
                return g;
            }
        }
        return null;
    }

    /**
     * 用户添加到购物车
     */
    private void addToCart(Goods goods) {
        if (goods == null) {
            return;
        }
        CartModel model = new CartModel();
        model.setUserId(AppConstants.currentUserId);
        model.setType(goods.getType());
        model.setDescription(goods.getBrief() + "");
        model.setId(goods.getId() + "");
        model.setImage(goods.getImgUrl() + "");
        model.setPrice(goods.getPrice() + "");
        model.setTitle(goods.getTitleCn() + "");
        model.setStatus(1);
        LocalDbHelper.addCartItem(this, DbManager.getInstance().getWritableDatabase(),
                AppConstants.currentUserId, model, false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (kjHttp != null) {
            kjHttp.f();
            kjHttp = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (getPayController().isShowing()) {
            resultState = 306;
            getPayController().dismiss();
        }
        if (resultState != 0) {
            KJLoger.log(logTag, "setResult--state:" + resultState);
            setResult(resultState);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 26) {
            this.setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 303:
                this.resultState = resultCode;
                if (resultCode == 305) {
                    onBackPressed();
                }
                break;

            case 307:
                if (goodsList == null || goodsList.size() == 0) {
                    return;
                }
                PayDialog controller = getPayController();
                controller.showPopup(headRelay, orderSum, orderId, Double.parseDouble(orderSum) <= AppConstants.lastLatitude);
                break;
        }
    }

    /**
     * Only invoice type 2 takes the head name from invoiceModel, which must be non-null in that
     * case; every other type uses the type label from InvoiceModel.getInvoiceTypeStr.
     */
    private void updateInvoiceText(int invoiceType, int goodsType) {
        String goodsTypeStr = InvoiceModel.getInvoiceTypeStr(goodsType);
        String headName;
        if (invoiceType == 2) {
            headName = invoiceModel.getHeadName();
        } else {
            headName = InvoiceModel.getInvoiceTypeStr(invoiceType);
        }
        MyUtil.setTextSafe(invoiceDetailText, "(" + goodsTypeStr + "-" + headName);
    }

    /**
     * Builds the dialog once. Its listener opens notice mode 2 for company-code tips and mode 1
     * for the notice link. A confirmed non-null model replaces invoiceModel and refreshes the
     * footer text. Each time it is shown, the dialog is filled from the current or default model.
     */
    private void showInvoiceDialog(final View v) {
        if (invoiceDialog == null) {
            invoiceDialog = new InvoiceDialog(this, R.style.my_dialog);
            invoiceDialog.setInvoiceListener(new InvoiceDialog.OnInvoiceListener() {
                @Override
                public void onCompanyCodeTips() {
                    showOptionDialog(2);
                }

                @Override
                public void onConfirm(InvoiceModel model) {
                    if (model == null) {
                        return;
                    }
                    KJLoger.log(ActEnsureOrder.this.logTag, model.toString());
                    invoiceModel = model;
                    updateInvoiceText(model.getInvoiceType(), model.getInvoiceGoodsType());
                }

                @Override
                public void onNoticeClick() {
                    showOptionDialog(1);
                }
            });
        }
        invoiceDialog.show();
        InvoiceModel model = getOrCreateInvoiceModel();
        invoiceDialog.fillFromModel(model);
    }

    /**
     * One notice dialog is reused, and each call switches its mode before showing it.
     */
    private void showOptionDialog(int type) {
        if (optionDialog == null) {
            optionDialog = new InvoiceNoticeDialog(activity, R.style.my_dialog);
        }
        optionDialog.showMode(type);
        optionDialog.show();
    }

    /**
     * 获取发票model
     */
    private InvoiceModel getOrCreateInvoiceModel() {
        if (invoiceModel == null) {
            invoiceModel = new InvoiceModel();
            invoiceModel.setInvoiceType(1);
            invoiceModel.setInvoiceGoodsType(4);
        }
        return invoiceModel;
    }

    /**
     * 会员提示弹窗按钮监听
     */
    private class RemoveGoodsDialogListener implements MyAlertDialog.ButtonClickListener {
        private final List goodsList;

        public RemoveGoodsDialogListener(List list) {
            this.goodsList = list;
        }

        @Override
        public void onClick(int buttonIndex) {
            switch (buttonIndex) {
                case 1:
                    if (likeResponse == null) {
                        return;
                    }
                    ActVip.start(1, activity);
                    break;

                case 0:
                    HttpUtil.deleteLimitGoods(activity, HttpUtil.goodsListToJson(goodsList), new RemoveGoodsCallback(this));
                    break;

                case 2:
                    resultState = 401;
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * 移去购物车回调
     */
    private class RemoveGoodsCallback extends HttpCallback {
        private final RemoveGoodsDialogListener listener;

        public RemoveGoodsCallback(RemoveGoodsDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(boolean byHttpSuccess) {
            super.onSuccess(byHttpSuccess);
            if (byHttpSuccess) {
                removeGoods(listener.goodsList);
            }
        }
    }

    /**
     * Starts with an empty list, so getCount is 0 before the first setGoods; setGoods keeps the
     * caller's list instead of copying it.
     */
    private class CartAdapter extends BaseAdapter {
        private List<Goods> goods = new ArrayList<>();

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CartViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cart_list_item, null);
                holder = new CartViewHolder();
                convertView.findViewById(R.id.left_layId).setVisibility(View.GONE);
                holder.setCoverView((RoundImageView) convertView.findViewById(R.id.fist_adapter_bookLayId));
                holder.setTitleView((TextView) convertView.findViewById(R.id.case_tuijian_titleId));
                holder.setPriceView((TextView) convertView.findViewById(R.id.cart_moneyId));
                holder.setPaperPriceView((TextView) convertView.findViewById(R.id.cart_money_rightId));
                holder.setDividerView(convertView.findViewById(R.id.cart_line));
                convertView.findViewById(R.id.topLineId).setVisibility(View.GONE);
                holder.setCoverLayout(convertView.findViewById(R.id.case_tuijian_bookImaId_layId));
                convertView.findViewById(R.id.book_list_book_cartRelayId).setVisibility(View.VISIBLE);
                holder.setAuthorView((TextView) convertView.findViewById(R.id.book_list_book_authorId));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getDividerView().getLayoutParams();
                params.setMargins(DensityUtils.dip2px(activity, 15), 0, 0, 0);
                holder.getDividerView().setLayoutParams(params);
                holder.discountView = (TextView) convertView.findViewById(R.id.cart_money_discountId);
                holder.setVipLabel((ImageView) convertView.findViewById(R.id.vip_label_state));
                convertView.setTag(holder);
            } else {
                holder = (CartViewHolder) convertView.getTag();
            }
            Goods g = goods.get(position);
            // A null entry returns the row as it is, so a reused row keeps the previous item's
            // content.
            if (g == null) {
                return convertView;
            }
            showIconFlag(g, holder.getVipLabel());
            // On the last row the divider is hidden only for a valid goods, and otherwise keeps
            // its visibility; every other row shows it.
            if (position == goods.size() - 1) {
                if (g.isValid()) {
                    holder.getDividerView().setVisibility(View.INVISIBLE);
                }
            } else {
                holder.getDividerView().setVisibility(View.VISIBLE);
            }
            holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.title_color));
            holder.getAuthorView().setTextColor(ContextCompat.getColor(activity, R.color.chakangengduo));
            // The author text is set only when the first author has a Chinese name; otherwise the
            // row keeps whatever text it had.
            if (holder.getAuthorView() != null && CollectionUtils.isNotEmpty(g.getAuthorList())
                    && g.getAuthorList().get(0).getNameCn() != null) {
                MyUtil.setTextSafe(holder.getAuthorView(), g.getAuthorList().get(0).getNameCn());
            }
            // Type 3 hides the author and makes the cover a 150 square; types 7 and 8 show the
            // author and size the cover by ratio. Other types keep the row's previous layout.
            if (g.getType() == 3) {
                MyUtil.setVisibilityIfChanged(holder.getAuthorView(), View.GONE);
                MyUtil.setViewSquare(activity, holder.getCoverView(), 150);
            } else if (g.getType() == 7 || g.getType() == 8) {
                MyUtil.setVisibilityIfChanged(holder.getAuthorView(), View.VISIBLE);
                MyUtil.setViewHeightByRatio(activity, holder.getCoverView(), 150, 0.0f);
            }
            holder.getTitleView().setText(g.getTitleCn() + "");
            if (g.getPrice() != null) {
                holder.getPriceView().setText(MyUtil.formatFloat(MyUtil.toFloat(g.getPrice())));
            }
            if (holder.getPaperPriceView() != null) {
                MyUtil.setStrikeThrough(holder.getPaperPriceView());
                String paperPrice = g.getPaperPrice();
                // The struck-through paper price is hidden when empty or when the price is not
                // lower: price 8 with paper price 12 shows "12有米", while 12 against 12 hides it.
                boolean isGone = TextUtils.isEmpty(paperPrice) || MyUtil.toFloat(g.getPrice()) >= MyUtil.toFloat(paperPrice);
                MyUtil.setVisibilityIfChanged(holder.getPaperPriceView(), (isGone ? View.GONE : View.VISIBLE));
                MyUtil.setTextSafe(holder.getPaperPriceView(), paperPrice + "有米");
            }
            // Type 8 always uses a fixed cover resource instead of loading the image URL.
            com.bumptech.glide.Glide.with(activity)
                    .load(g.getType() == 8 ? R.mipmap.ic_cover_article : g.getImgUrl()).apply(MyUtil.getImageOptions(g.getType()))
                    .into(holder.getCoverView());
            return convertView;
        }

        /**
         * 显示折扣信息
         */
        private void showRebate(TextView discountView, Goods g) {
            if (g == null) {
                return;
            }
            if (g.isLose()) {
                MyUtil.setVisibilityIfChanged(discountView, View.GONE);
            } else {
                MyUtil.setVisibilityIfChanged(discountView, (!AppConstants.loggedIn || g.getRebate() == 1 || g.getRebate() == 0 ? View.GONE : View.VISIBLE));
                MyUtil.setTextSafe(discountView, MyUtil.trimTrailingZero(g.getRebate() * 10 + "") + "折");
            }
        }

        public void setGoods(List<Goods> goods) {
            this.goods = goods;
            notifyDataSetChanged();
        }

        /**
         * 显示图书的类型
         */
        private void showIconFlag(Goods goods, ImageView iconFlagImage) {
            if (goods == null) {
                return;
            }
            if (iconFlagImage == null) {
                return;
            }
            if (goods.isLose()) {
                MyUtil.setVisibilityIfChanged(iconFlagImage, View.VISIBLE);
                MyUtil.setImageResourceIfValid(iconFlagImage, R.mipmap.book_state_lose);
                return;
            }
            MyUtil.setVisibilityIfChanged(iconFlagImage, (goods.getIconFlag() <= 0 ? View.GONE : View.VISIBLE));
            switch (goods.getIconFlag()) {
                case 1://新书
                    MyUtil.setImageResourceIfValid(iconFlagImage, R.mipmap.book_state_new_book);
                    break;

                case 2://vip专享
                    MyUtil.setImageResourceIfValid(iconFlagImage, R.mipmap.book_state_vip);
                    break;

                case 3:
                    MyUtil.setImageResourceIfValid(iconFlagImage, R.mipmap.book_state_svip);
                    break;

            }

        }

        /**
         * Keeps the row's child views found at inflation so getView does not look them up again on
         * reused rows.
         */
        private class CartViewHolder {
            private TextView titleView;
            private TextView priceView;
            private TextView paperPriceView;
            private TextView authorView;
            private TextView discountView;
            private ImageView vipLabel;
            private RoundImageView coverView;
            private View dividerView;
            private View coverLayout;

            public void setCoverLayout(View coverLayout) {
                this.coverLayout = coverLayout;
            }

            public ImageView getVipLabel() {
                return vipLabel;
            }

            public void setVipLabel(ImageView vipLabel) {
                this.vipLabel = vipLabel;
            }

            public View getDividerView() {
                return dividerView;
            }

            public void setDividerView(View dividerView) {
                this.dividerView = dividerView;
            }

            public RoundImageView getCoverView() {
                return coverView;
            }

            public void setCoverView(RoundImageView coverView) {
                this.coverView = coverView;
            }

            public TextView getPaperPriceView() {
                return paperPriceView;
            }

            public void setPaperPriceView(TextView paperPriceView) {
                this.paperPriceView = paperPriceView;
            }

            public TextView getTitleView() {
                return titleView;
            }

            public void setTitleView(TextView titleView) {
                this.titleView = titleView;
            }

            public TextView getPriceView() {
                return priceView;
            }

            public void setPriceView(TextView priceView) {
                this.priceView = priceView;
            }

            public TextView getAuthorView() {
                return authorView;
            }

            public void setAuthorView(TextView authorView) {
                this.authorView = authorView;
            }

        }
    }
}
