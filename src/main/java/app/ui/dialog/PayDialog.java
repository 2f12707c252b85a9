/*
 * Drives a bottom-anchored, full-screen payment sheet for a cart checkout. showCartPay stores the
 * cart, amount and callbacks, then submitOrder posts the order. A state 100 reply is handed to the
 * handler, which subtracts miQuan from the order sum and shows the sheet. The pay button either
 * calls payOrder, switches the sheet to recharge mode, or opens ChargeActivity, depending on
 * canPay and the amount. A successful purchase posts READ_PROGRESS_REFRESH, which notifies the
 * callback and dismisses the sheet. A socket timeout posts 310, which re-checks the cart and the
 * balance. The fields are shared mutable state set through the setters, and the show methods read
 * them.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.util2.LoadingDialog;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BalanceModel;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.IOrderResponse;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 *
 * 描    述：支付界面弹窗
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    /**
     * Log tag for every KJLoger call in this class.
     */
    public String tag = "--PayPop--";
    public String orderId;

    public TextView cartNameView;
    public Activity activity;

    public View anchorView;
    public InvoiceModel invoice;
    public String cartName = "";
    /**
     * Must hold numeric text when the pay button is tapped, because it is parsed there with
     * Double.parseDouble.
     */
    public String amount;// 应付金额
    // 微币
    public String miQuan;
    // 用户余额是否大于应付金额
    public boolean canPay = true;
    public boolean useBalance;
    public TextView amountView;
    public Button payButton;
    /**
     * May be null; each use below checks it first.
     */
    public PayCallback callback;
    /**
     * While this is null the pay button does nothing. checkCartStock reads the type of the first
     * item.
     */
    public List<CartModel> cartItems;
    public View totalLayout;

    /**
     * Needs an Activity because initView uses its LayoutInflater and the recharge path calls
     * startActivityForResult.
     */
    public PayDialog(Activity context) {
        super(context, R.style.my_dialog);
        this.activity = context;
        initView();
    }

    /**
     * The order matters: updateView dismisses a showing sheet and relabels it from canPay,
     * setPayInfo then writes the amount, and only then is the sheet shown.
     */
    public void showPopup(View v, String amount, String orderId, boolean useBalance) {
        updateView();
        setPayInfo(amount, orderId, useBalance);
        show();
    }


    public void showPopupForMode(View v, String amount, String orderId, boolean useBalance, boolean canPay) {
        // canPay must be set before showPopup, because updateView reads it.
        setCanPay(canPay);
        showPopup(v, amount, orderId, useBalance);
    }

    /**
     * 显示购物车支付
     *
     * @param v
     * @param list
     * @param useBalance
     */
    public void showCartPay(View v, String amount, List<CartModel> list, boolean canPay, String desc,
                            PayCallback payCallback, boolean useBalance, String miQuan) {
        // The sheet is not shown here. It appears only when submitOrder gets state 100 and the
        // handler calls showPopup with this stored anchorView.
        this.anchorView = v;
        setCanPay(canPay);
        setUseBalance(useBalance);
        setCartItems(list);
        setCallback(payCallback);
        setCartName(desc);
        setMiQuan(miQuan);
        setAmount(amount);

        // Sends one object per cart item that holds only its id and type.
        String goodsJson = buildGoodsJson(list);
        submitOrder(goodsJson);
    }


    /**
     * With canPay false this reshows the sheet with the "余额不足" label, the total row hidden and the
     * button labelled for recharge. The stored amount is left unchanged.
     */
    public void showRechargeMode(View v, boolean canPay) {
        setCanPay(canPay);
        updateView();
        show();
    }

    public final void submitOrder(String goodsJson) {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        try {
            requestParams.put("userId", AppConstants.currentUserId);
            requestParams.put("token", AppConstants.currentToken);

            // A null or empty miQuan is sent as "0.00", so the request always carries the field.
            if (!TextUtils.isEmpty(miQuan)) {
                requestParams.put("miQuan", miQuan);
            } else {
                requestParams.put("miQuan", "0.00");
            }

            requestParams.put("goodsList", goodsJson);
            requestParams.put("client", 1);

            BaseParams params = new BaseParams();
            // The map's toString text is parsed back through JSONObject. A JSONException from this
            // parse skips the request and is only logged in the catch below.
            JSONObject param_jsonobject = new JSONObject(requestParams.toString());
            String params_payjson = param_jsonobject.toString();
            params.putJsonParams(params_payjson);

            // 日志中不输出 token
            Map<String, Object> logParams = new HashMap<>(requestParams);
            logParams.remove("token");
            KJLoger.log(tag, "提交订单 params.toString = " + logParams.toString());

            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.SUBMIT_ORDER_URL, params, false, new HttpCallBack() {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // A failed submit is only logged. No callback runs and the sheet stays hidden.
                    KJLoger.log(tag, "  提交订单请求失败：errorNo=" + errorNo + "  strMsg=" + strMsg);
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }

                @Override
                public void onSuccess(String json) {
                    KJLoger.log(tag, "  提交订单请求成功：json=" + json);

                    Gson gson = new Gson();
                    IOrderResponse response = gson.fromJson(json, IOrderResponse.class);
                    if (response == null) {
                        return;
                    }
                    int state = response.getState();
                    String message = response.getMessage();

                    // Gets the state and message of every parsed reply, including a state 100
                    // reply.
                    if (callback != null) {
                        callback.onError(state, message);
                    }

                    // State 100 counts as a placed order. An invoice is opened if one was set, the
                    // balance is refreshed, and the order is passed to the handler to show the
                    // sheet.
                    if (state == 100) {
                        Order orderObj = response.getData();
                        if (orderObj == null) {
                            return;
                        }

                        InvoiceModel invoiceModel = getInvoice();
                        if (invoiceModel != null) {
                            HttpUtil.openInvoice(activity, invoiceModel, orderObj.getId(), false, null);
                        }

                        HttpUtil.getBalance(activity, null);
                        handler.obtainMessage(WAP_PAY_SUCCESS, orderObj).sendToTarget();
                    }
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            KJLoger.log(tag, "数据转换出错：" + e.getMessage());
        }
    }

    /**
     * 拼接商品列表 JSON
     *
     * @return
     */
    public final String buildGoodsJson(List<CartModel> list) {
        if (list == null) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            JSONObject obj_json = new JSONObject();
            try {
                obj_json.put("id", list.get(i).getId());
                obj_json.put("type", list.get(i).getType());

                jsonArray.put(i, obj_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        KJLoger.log(tag, "--toJson--" + jsonArray.toString());

        return jsonArray.toString();
    }

    /**
     * Runs only for a non-empty cart with a network connection. After the login check reports
     * true, it loads purchased books for the first cart item's type. The handler calls it after a
     * purchase times out.
     */
    public final void checkCartStock() {
        if (cartItems != null && cartItems.size() > 0) {
            if (!MyUtil.isNetworkConnected(activity)) {
                return;
            }

            HttpUtil.checkLoginState(activity, new HttpCallback() {
                @Override
                public void onSuccess(boolean result) {
                    super.onSuccess(result);
                    if (result) {
                        int type = cartItems.get(0).getType();
                        HttpUtil.loadPurchasedBooks(activity, type, null);
                    }
                }
            });
        }
    }

    /**
     * 需要开发票邮寄的 票据信息
     *
     * @return
     */
    public InvoiceModel getInvoice() {
        return invoice;
    }

    /**
     * 使用的微币
     *
     * @return
     */
    public String getMiQuan() {
        return miQuan;
    }

    /**
     * 应该支付的金额
     *
     * @return
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Builds a full-screen sheet, placed at the bottom with an animation, whose window resizes for
     * the soft keyboard.
     */
    public final void initView() {
        LayoutInflater li = activity.getLayoutInflater();
        View view = li.inflate(R.layout.cart_pay_pop_lay, null);
        setContentView(view);
        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.popupAnimation);
        // 监听对话框消失
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss4();
                }
            }
        });

        amountView = view.findViewById(R.id.cart_allMoneyId);
        cartNameView = view.findViewById(R.id.cartNameTv);
        payButton = view.findViewById(R.id.cart_ensure_payId);
        totalLayout = view.findViewById(R.id.totalLay);

        payButton.setOnClickListener(this);
        // 关闭 图标
        view.findViewById(R.id.cart_dismissId).setOnClickListener(this);
        // 返回 图标
        view.findViewById(R.id.reader_share_cancelId).setOnClickListener(this);
    }

    /**
     * 304 is posted by submitOrder, 305 by a successful payOrder, and 310 by a payOrder socket
     * timeout.
     */
    private static final int WAP_PAY_SUCCESS = 304;
    public static final int READ_PROGRESS_REFRESH = 305;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
     * work posted from the network callbacks runs on that thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WAP_PAY_SUCCESS:
                    Order order = (Order) msg.obj;
                    if (order == null) {
                        return;
                    }

                    //  扣除微券支付的微币
                    if (!TextUtils.isEmpty(getMiQuan()) && !TextUtils.isEmpty(order.getSum())) {
                        float total = MyUtil.toFloat(order.getSum()) - MyUtil.toFloat(getMiQuan());
                        order.setSum(MyUtil.formatFloat(total));
                    }

                    // Stored so that the cancel and pay actions report this order.
                    orderId = order.getId();
                    showPopup(anchorView, MyUtil.formatFloat(MyUtil.toFloat(order.getSum())), order.getId(), useBalance);

                    break;
                case READ_PROGRESS_REFRESH:
                    if (callback != null) {
                        callback.onPaySuccess();
                    }
                    // Called after the callback has heard of the success. The sheet is dismissed
                    // last, which also fires onDismiss4.
                    MyUtil.processCartItems(activity, cartItems, useBalance);
                    handler.sendEmptyMessage(309);
                    dismiss();
                    break;
                case 310:

                    // 检测购物车状态
                    checkCartStock();

                    HttpUtil.getBalance(activity, null);
                    break;
            }
        }
    };


    /**
     * Returns true only when a showing sheet was dismissed.
     */
    public boolean dismissIfShowing() {
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon and the close icon behave the same: both report onCancel with the
            // current order and amount, then dismiss.
            case R.id.reader_share_cancelId:
                KJLoger.log(tag, " 取消");
                if (callback != null) {
                    callback.onCancel(orderId, amount);
                }
                dismiss();
                break;
            case R.id.cart_dismissId:
                KJLoger.log(tag, " dismiss");
                if (callback != null) {
                    callback.onCancel(orderId, amount);
                }
                dismiss();
                break;
            case R.id.cart_ensure_payId:
                // Pay does nothing until an amount and a cart list have been set, as showCartPay
                // does.
                if (amount == null || cartItems == null) {
                    return;
                }
                if (canPay) {
                    KJLoger.log(tag, " 确定付款");

                    double amountNet = Double.parseDouble(amount);
                    // 账户余额不足
                    if (amountNet > AppConstants.lastLatitude) {
                        dismiss();
                        showRechargeMode(anchorView, false);
                        if (callback != null) {
                            callback.onBalancePay(orderId, amount);
                        }
                    } else {
                        try {
                            payOrder(orderId);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // With canPay false the button reads "去充值" and opens ChargeActivity with
                    // request code 307, which the activity receives in onActivityResult.
                    dismiss();
                    KJLoger.log(tag, " 去充值");
                    Intent intent = new Intent(activity, ChargeActivity.class);
                    activity.startActivityForResult(intent, 307);
                }
                break;
        }
    }


    /**
     * Posts the purchase of one order. The callback's onLoading runs in onPreStart, before the
     * request goes out.
     */
    public final void payOrder(String orderId) {
        Map<String, Object> requestParams = new HashMap<>();
        try {
            requestParams.put("token", AppConstants.currentToken);
            requestParams.put("userId", AppConstants.currentUserId);
            requestParams.put("client", 1);
            requestParams.put("id", orderId);

            BaseParams params = new BaseParams();
            JSONObject param_jsonobject = new JSONObject(requestParams.toString());
            String params_payjson = param_jsonobject.toString();
            params.putJsonParams(params_payjson);

            // 日志中不输出 token
            Map<String, Object> logParams = new HashMap<>(requestParams);
            logParams.remove("token");
            KJLoger.log(tag, " 购买参数 = " + logParams.toString());

            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.BUY_URL, params, false, new HttpCallBack() {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // Only the exact socket-timeout message shows the loading indicator and posts
                    // 310 to re-check the cart and the balance; other failures are only logged.
                    LoadingDialog.dismissLoading();
                    if (strMsg.equals("java.net.SocketTimeoutException: socket timeout")) {
                        if (!LoadingDialog.isLoadingShowing()) {
                            LoadingDialog.showLoading(activity, "加载中");
                        }
                        handler.obtainMessage(310).sendToTarget();
                    }
                    KJLoger.log(tag, "  购买请求失败：errorNo=" + errorNo + "  strMsg=" + strMsg);
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    if (callback != null) {
                        callback.onLoading();
                    }
                }

                @Override
                public void onSuccess(String json) {
                    KJLoger.log(tag, "  购买请求成功：json=" + json);

                    Gson gson = new Gson();
                    BalanceModel result = gson.fromJson(json, BalanceModel.class);

                    if (result == null) {
                        return;
                    }

                    // On success a toast is shown, READ_PROGRESS_REFRESH is posted, and the
                    // returned balance and miQuan are saved. Otherwise the server's state and
                    // message go to onError.
                    if (result.isSuccess()) {
                        BalanceModel balance = result.getData();
                        if (balance == null) {
                            return;
                        }
                        // 购买后余额
                        double balanceD = balance.getBalance();
                        MyUtil.showToastOnMain(activity, "购买成功");
                        handler.sendEmptyMessage(READ_PROGRESS_REFRESH);
                        HttpUtil.saveBalance(activity, balanceD, balance.getMiQuan());
                    } else {
                        if (callback != null) {
                            callback.onError(result.getState(), result.getMessage());
                        }
                    }

                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the sheet first, so the show that follows presents it again with fresh labels.
     * onPrepare runs on every call.
     */
    public final void updateView() {
        // 如果在显示则隐藏
        if (isShowing()) {
            dismiss();
        }

        if (callback != null) {
            callback.onPrepare();
        }
        if (canPay) {
            if (cartNameView != null) {
                if (MyUtil.isNotEmpty(cartName)) {
                    // A name of 12 or more characters keeps its first 12 and gets "...". A
                    // 15-character name shows 12 characters plus "...", and an exactly
                    // 12-character name also gets "...".
                    if (cartName.length() >= 12) {
                        cartNameView.setText(cartName.substring(0, 12) + "...");
                    } else {
                        cartNameView.setText(cartName + "");
                    }
                } else {
                    cartNameView.setText("购物车");
                }
                // Pay mode uses 15dp top and 6dp bottom padding, and the total row below is made
                // visible.
                cartNameView.setPadding(0, DensityUtils.dip2px(activity, 15), 0, DensityUtils.dip2px(activity, 6));
            }
            if (totalLayout != null && totalLayout.getVisibility() == View.GONE) {
                totalLayout.setVisibility(View.VISIBLE);
            }

            if (payButton != null) {
                payButton.setText("支付");
            }
        } else {
            if (cartNameView != null) {
                cartNameView.setText("余额不足");
                // Recharge mode uses equal 15dp padding because the total row is hidden.
                cartNameView.setPadding(0, DensityUtils.dip2px(activity, 15), 0, DensityUtils.dip2px(activity, 15));
            }
            if (totalLayout != null && totalLayout.getVisibility() == View.VISIBLE) {
                totalLayout.setVisibility(View.GONE);
            }

            if (payButton != null) {
                payButton.setText("去充值");
            }
        }

    }


    /**
     * A null amount leaves the old text in amountView but clears the field, so the pay button then
     * does nothing.
     */
    public void setPayInfo(String amount, String orderId, boolean useBalance) {
        this.amount = amount;
        this.useBalance = useBalance;
        this.orderId = orderId;
        if (amountView != null) {
            if (amount != null) {
                amountView.setText(amount);
            }
        }
    }


    // 开发票的详细信息
    public void setInvoice(InvoiceModel invoice) {
        this.invoice = invoice;
    }

    /**
     * //用户余额是否大于付款金额
     *
     * @param canPay
     */
    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public void setCartItems(List<CartModel> cartItems) {
        this.cartItems = cartItems;
    }

    // 设置 提交订单后的 回调
    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void setUseBalance(boolean useBalance) {
        this.useBalance = useBalance;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCartName(String desc) {
        cartName = desc;
    }

    public void setMiQuan(String miQuan) {
        this.miQuan = miQuan;
    }


    /**
     * onError is called from submitOrder for every parsed reply and from payOrder on a failed
     * purchase. onDismiss4 is called on every dismiss.
     */
    public interface PayCallback {
        void onPrepare();

        void onBalancePay(String orderId, String amount);

        void onCancel(String orderId, String amount);

        void onPaySuccess();

        void onDismiss4();

        void onError(int state, String message);

        void onLoading();
    }
}
