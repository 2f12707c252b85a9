/*
 * Shows a full-width bottom sheet for paying for one product, either from the account balance or
 * through two third-party routes, and runs the balance-pay and order-submit HTTP requests behind
 * it. Callers fill the public price, productId and listener fields through showProduct or
 * showWithBalance, which both end in showDialog. showDialog first closes the sheet and fires
 * onCancel, then writes the price and shows it. Request callbacks report to the listener and post
 * numbered messages to handler, which reopens the sheet for a submitted order, signals a finished
 * purchase, or refreshes the balance after a timeout.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BalanceModel;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.IOrderResponse;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.entity.ProductEntity;
import zenmemex.phonelawyer.wxapi.ChargeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.util2.ActivityHttpCallBack;
import app.util2.LoadingDialog;

public class PayDialog extends Dialog implements View.OnClickListener {
    public String price;
    public String productId;
    public String tag = "--PayPop--"; // 调试标签
    public String source = "";
    /**
     * Decides what the balance button does. True tries a balance payment; false dismisses the
     * sheet and opens ChargeActivity instead.
     */
    public boolean balanceEnabled = true; // 是否可用余额支付

    public Activity activity; // 上下文
    public PayDialogListener listener; // 回调
    public TextView moneyView, nameView; // 总价金额(动态设置)

    public Button balanceButton;
    public View payLayout;
    public View extraView;
    public ProductEntity productEntity;

    public PayDialog(Context context) {
        super(context);
        initView(context);
    }

    public PayDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public final void initView(Context context) {
        // The cast requires an Activity context. It is also needed later to start ChargeActivity
        // for a result and to show toasts and loading.
        activity = (Activity) context;
        // 嵌入布局
        View view = activity.getLayoutInflater().inflate(R.layout.vip_pay_pop_lay,
                null);
        this.setContentView(view);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 显示在底部
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the screen height minus the status bar in pixels, so the sheet covers
        // everything below the status bar. For example, 2340 - 72 = 2268px.
        lp.height = DensityUtils.getScreenH(activity) - MyUtil.getStatusBarHeight(activity, "px");
        dialogWindow.setWindowAnimations(R.style.popupAnimation);
        dialogWindow.setAttributes(lp);

        moneyView = view.findViewById(R.id.cart_allMoneyId);
        nameView = view.findViewById(R.id.cartNameTv);
        balanceButton = view.findViewById(R.id.pay_way_balance);

        payLayout = view.findViewById(R.id.totalLay);
        balanceButton.setOnClickListener(this);


        view.findViewById(R.id.cart_dismissId).setOnClickListener(this);
        view.findViewById(R.id.reader_share_cancelId).setOnClickListener(this);
        view.findViewById(R.id.pay_way_alipayId).setOnClickListener(this);
        view.findViewById(R.id.pay_way_weixinId).setOnClickListener(this);

        // Any dismissal reaches onDismiss2 if a listener is set at that moment. That includes the
        // dismissals inside showDialog, the balance flow and handler message 305.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });

    }

    public String getPrice() {
        return price;
    }

    /**
     * 关闭弹窗
     */
    public boolean dismissIfShowing(){
        // Returns true only when a visible dialog was dismissed. Unlike closeAndNotify, no
        // onCancel is sent.
        if(isShowing()){
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * 关闭并通知取消
     */
    public final void closeAndNotify() {
        // onCancel fires on every call, whether or not the sheet was shown. Because showDialog
        // calls this method, each show begins with an onCancel to the current listener.
        if (isShowing()) {
            dismiss();
        }

        if (null != listener) {
            listener.onCancel();
        }
    }

    /**
     * 更新价格和id
     *
     * @param price     价格
     * @param productId id
     */
    public void updatePrice(String price, String productId) {
        this.price = price;
        this.productId = productId;
        // A null price is stored but leaves the old text in moneyView, and it blocks every pay
        // button until a non-null price arrives.
        if (moneyView != null && this.price != null) {
            moneyView.setText(this.price);
        }
    }

    public void setBalanceEnabled(boolean balanceEnabled) {
        this.balanceEnabled = balanceEnabled;
    }

    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The dismiss and cancel buttons only close the sheet. The two third-party buttons keep it
        // open and pass 407 for the weixin id and 408 for the alipay id.
        switch (v.getId()) {
            case R.id.cart_dismissId:
                KJLoger.log(tag, " dismiss");
                dismiss();
                break;
            case R.id.reader_share_cancelId: // 点击取消按钮关闭
                KJLoger.log(tag, " 取消");
                dismiss();
                break;
            case R.id.pay_way_weixinId:
                if (price != null && productId != null && listener != null) {
                    listener.onThirdPartyPay(productId, price, 407);
                }
                break;
            case R.id.pay_way_alipayId:
                if (price != null && productId != null && listener != null) {
                    listener.onThirdPartyPay(productId, price, 408);
                }
                break;

            case R.id.pay_way_balance:
                // Without both a price and an id, a balance tap does nothing, whatever
                // balanceEnabled holds.
                if (price != null && productId != null) {
                    if(balanceEnabled){
                        KJLoger.log(tag, " 确定付款");
                        // The price string is parsed and compared with AppConstants.lastLatitude.
                        // Price "12.5" against 20.0 starts requestBalancePay, while "30" against
                        // 20.0 dismisses the sheet and hands off to onBalancePay.
                        if (Double.parseDouble(price) <= AppConstants.lastLatitude) {
                            // 可以调起支付
                            try {
                                requestBalancePay(productId);
                            } catch (Exception e) {

                            }
                        } else {
                            // 余额不足，交给回调处理
                            dismiss();
                            if (listener != null) {
                                listener.onBalancePay(productId, price);
                            }
                        }
                    }else {
                        // 没有余额支付的情况：点击前往充值
                        dismiss();
                        KJLoger.log(tag, " 去充值");
                        Intent intent = new Intent(activity, ChargeActivity.class);
                        // Request code 307 comes back through the host activity's
                        // onActivityResult, not through this dialog.
                        activity.startActivityForResult(intent, 307);
                    }

                }
                break;
            default:
                break;
        }
        // Runs after the switch, so every tap is reported to the SensorsData click tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 余额支付
     *
     * @param goodsId 商品id
     */
    public final void requestBalancePay(String goodsId) {
        // Sends userId and productId to BALANCE_PAY_URL. On a successful response it posts message
        // 305 so handler calls onPaySuccess and dismisses; a failed response goes to onResult3.
        Map<String, String> params = new HashMap<>();
        try {
            params.put("userId", AppConstants.currentUserId);
            params.put("productId", goodsId);
            BaseParams param = new BaseParams();
            // The map's toString text is parsed back into a JSONObject. A JSONException from that
            // parse is caught at the end and only printed, so no request is sent.
            JSONObject jsonObject = new JSONObject(params.toString());
            param.putJsonParams(jsonObject.toString());

            // 日志输出
            KJLoger.log(tag, " 余额支付参数 = " + params.toString());

            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.BALANCE_PAY_URL, param, false,
                    new HttpCallBack() {
                        @Override
                        public void onPreStart() {
                            // Lets the listener react through onRequestStart before the request
                            // goes out.
                            super.onPreStart();
                            if (listener != null) {
                                listener.onRequestStart();
                            }
                        }

                        @Override
                        public void onSuccess(String json) {
                            KJLoger.log(tag, "  购买请求成功：json=" + json);

                            BalanceModel balance = new Gson().fromJson(json,
                                    BalanceModel.class);
                            // A null parse result, or null data below, returns early, which also
                            // skips the baseHttp.f() call at the end.
                            if (null == balance) {
                                return;
                            }
                            if (balance.isSuccess()) {
                                BalanceModel balanceModel = balance.getData();
                                if (null == balanceModel) {
                                    return;
                                }
                                double currentBalance = balanceModel.getBalance();
                                MyUtil.showToastOnMain(activity, "购买成功");
                                // Message 305 is queued on handler rather than run inline. handler
                                // was built with the no-argument constructor, so the message runs
                                // on the looper of the thread that created the dialog.
                                handler.sendEmptyMessage(305);
                                HttpUtil.saveBalance(activity, currentBalance, balanceModel.getMiQuan());

                            } else {
                                // 回调支付失败
                                if (listener != null) {
                                    // A response whose success flag is false reaches the listener
                                    // with the server's state and message, and the sheet stays
                                    // open.
                                    listener.onResult3(balance.getState(),
                                            balance.getMessage());
                                }
                            }
                            // 关闭请求资源
                            if (null != baseHttp) {
                                baseHttp.f();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            // The loading indicator is hidden on every failure. Only a timeout
                            // whose message text equals the exact string below shows it again and
                            // posts 310, which refreshes the balance through HttpUtil.getBalance.
                            LoadingDialog.dismissLoading();
                            // 请求超时
                            if (strMsg.equals("java.net.SocketTimeoutException: socket timeout")) {
                                if (!LoadingDialog.isLoadingShowing()) {
                                    LoadingDialog.showLoading(activity, "加载中");
                                }
                                handler.obtainMessage(310).sendToTarget();
                            }

                            KJLoger.log(tag, "  购买请求失败：errorNo=" + errorNo
                                    + "  strMsg=" + strMsg);
                            // 关闭请求资源
                            if (null != baseHttp) {
                                baseHttp.f();
                            }
                        }

                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 显示弹窗
     */
    public void showDialog(String price, String productId) {
        // Each show first dismisses a visible sheet, which fires onDismiss2, and always fires
        // onCancel, all before the new price is written.
        closeAndNotify();
        updatePrice(price, productId);
        show();
    }

    public void showWithBalance(String price, String productId, boolean showBalance) {
        // balanceEnabled is set before showing so the balance button behaves to match this show.
        setBalanceEnabled(showBalance);
        showDialog(price, productId);
    }

    /**
     * 用于显示产品信息
     *
     * @param productEntity 产品实体
     */
    public void showProduct(ProductEntity productEntity, boolean showBalance, String source, PayDialogListener listener) {
        // Everything is stored before showDialog, so the onCancel fired inside it goes to this new
        // listener. The entity's price reaches updatePrice by way of the price field.
        setBalanceEnabled(showBalance);
        setProductId(productEntity.getId());
        setListener(listener);
        setSource(source);
        setPrice(productEntity.getPrice());
        showDialog(price, productId);
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Request callbacks post 304, 305 and 310 here so that the dialog is updated from the thread
     * that created it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 304: // 订单已提交
                    Order order = (Order) msg.obj;
                    if (order == null) return;
                    // productId is replaced with the order id, and showDialog then writes the same
                    // id again through updatePrice.
                    productId = order.getId();
                    // 提交了订单之后，调起 支付界面
                    showDialog(MyUtil.formatFloat(MyUtil.toFloat(order.getSum())), order.getId());
                    break;
                case 305: // 购买成功
                    // 回调购买成功
                    if (listener != null) {
                        // onPaySuccess runs before dismiss, so the listener sees success before
                        // onDismiss2.
                        listener.onPaySuccess();
                    }
                    dismiss();
                    break;

                case 310:// 请求超时
                    // In the shown code, this message is posted only from requestBalancePay's
                    // timeout branch.
                    HttpUtil.getBalance(activity, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提交订单
     *
     * @param goodsList 商品列表
     */
    public final void submitOrder(String goodsList) {
        // Sends userId, token, goodsList and client 1 to SUBMIT_ORDER_URL. On state 100 with an
        // order, it refreshes the balance and posts 304, so handler reopens the sheet showing that
        // order's sum.
        Map<String, Object> params = new HashMap<String, Object>();
        try {

            params.put("userId", AppConstants.currentUserId);
            params.put("token", AppConstants.currentToken);
            params.put("goodsList", goodsList);
            params.put("client", 1);
            BaseParams param = new BaseParams();
            JSONObject jsonObject = new JSONObject(params.toString());
            param.putJsonParams(jsonObject.toString());
            // 日志输出（不含 token）
            Map<String, Object> logParams = new HashMap<String, Object>(params);
            logParams.remove("token");
            KJLoger.log(tag, "提交订单 params.toString = " + logParams.toString());

            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.SUBMIT_ORDER_URL
                    , param, false,
                    new ActivityHttpCallBack(activity) {
                        @Override
                        public void onSuccess(String json) {
                            KJLoger.log(tag, "  提交订单请求成功：json=" + json);

                            IOrderResponse orderInfoMode = new Gson()
                                    .fromJson(json,
                                            IOrderResponse.class);
                            if (orderInfoMode == null) {
                                return;
                            }

                            int state = orderInfoMode.getState();
                            String message = orderInfoMode.getMessage();
                            // 回调提交状态
                            if (listener != null) {
                                // onResult3 fires for every parsed response, success or not,
                                // before the state is checked.
                                listener.onResult3(state, message);
                            }
                            // Only state 100 with a non-null order continues. A null order returns
                            // early and skips baseHttp.f().
                            if (state == 100) {
                                Order order = orderInfoMode.getData();
                                if (null == order) {
                                    return;
                                }
                                // 及时更新余额
                                HttpUtil.getBalance(activity, null);
                                handler.obtainMessage(304, order).sendToTarget();
                            }
                            // 关闭请求资源
                            if (null != baseHttp) {
                                baseHttp.f();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            // Unlike requestBalancePay, a failure here only hides the loading
                            // indicator and logs; the listener hears nothing.
                            LoadingDialog.dismissLoading();

                            KJLoger.log(tag, "  提交订单请求失败：errorNo=" + errorNo
                                    + "  strMsg=" + strMsg);
                            // 关闭请求资源
                            if (null != baseHttp) {
                                baseHttp.f();
                            }
                        }

                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
            KJLoger.log(tag, "数据转换出错：" + e1.getMessage());
        }
    }

    /**
     * 购物车列表 转json
     *
     * @param cartModels 购物车列表
     * @return json
     */
    public final String cartToJson(List<CartModel> cartModels) {
        // A null list yields an empty string, while an empty list yields "[]".
        if (cartModels == null) return "";
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < cartModels.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", cartModels.get(i).getId());
                jsonObject.put("type", cartModels.get(i).getType());

                // Putting at index i keeps list order. Each entry holds only the item's id and
                // type.
                jArray.put(i, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        KJLoger.log(tag, "--toJson--" + jArray.toString());
        return jArray.toString();
    }

    /**
     * Within this class, onCancel comes from closeAndNotify and onDismiss2 from the dismiss
     * listener. onThirdPartyPay and onBalancePay come from button taps, onRequestStart from the
     * balance request, onPaySuccess from handler message 305, and onResult3 from both requests.
     */
    public interface PayDialogListener {

        void onCancel();

        // 余额支付
        void onBalancePay(String goodsId, String price);

        void onSelect(String price, String goodsId);

        // 第三方支付
        void onThirdPartyPay(String goodsId, String price, int payType);

        // 关闭事件
        void onDismiss2();

        // 付款成功事件
        void onPaySuccess();

        // 请求开始事件
        void onRequestStart();

        // 返回结果状态和消息
        void onResult3(int state, String message);
    }
}
