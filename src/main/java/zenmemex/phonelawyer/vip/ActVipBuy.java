/*
 * Order confirmation screen for buying the VIP product passed in the intent: it shows the price
 * and card image, then hands payment to a PayDialog whose listener callbacks drive the rest. For
 * WeChat Pay, a prepay order is fetched from the server, signed into a PayReq and sent to the
 * WeChat app, whose result comes back as a broadcast. For Alipay, an order string is fetched and
 * passed to AlipayUtil. Network callbacks pass their results to the main-thread handler by message
 * code. A third-party payment reported as successful is checked with the server through
 * queryPayStatus, and a confirmed payment finishes the screen with result 305.
 */
package zenmemex.phonelawyer.vip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConstants;
import app.common.PayState;
import app.dialog.PayDialog;
import app.dialog.PayPopDialog;
import app.util2.CollectionUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import callback.HttpCallback;

import java.util.LinkedList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActHistoryOrderList;
import zenmemex.phonelawyer.alipay.util.AlipayUtil;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.BaseOperate;
import zenmemex.phonelawyer.allbean.LikeResponse;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.allbean.WechatPayInfo;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.swipbacklay.widget.SecondSwipeBackActivity;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.entity.ProductEntity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

import paysign.PaySignUtil;
import payresult.AlipayResult;
import paycallback.AlipayCallback;

public class ActVipBuy extends SecondSwipeBackActivity implements PayDialog.PayDialogListener {
    public LikeResponse likeResponse;
    public MyAlertDialog messageDialog;
    public PayReq payReq;
    public IWXAPI wxApi;
    public WechatPayReceiver payReceiver;
    /**
     * tradeNo and nonceStr come from the last WeChat prepay response; the pay-finish receiver uses
     * them to query that order.
     */
    public String tradeNo, nonceStr, outTradeNo, prepayId;
    public PayDialog payDialog;
    public Activity activity;
    public ProductEntity product;
    public double totalPrice = 0;
    /**
     * Set by onSelect or onBalancePay; a non-null orderId makes the submit and cancel buttons act
     * on that existing order.
     */
    public String  amount,  orderId;

    @BindView(id = R.id.myprogressId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.cart_list_all_moneyId)
    public TextView totalMoneyView;

    @BindView(id = R.id.cart_list_pay_moneyId)
    public TextView payMoneyView;

    @BindView(id = R.id.cart_list_putBtId, click = true)
    public Button submitButton;

    @BindView(id = R.id.cart_list_cancelBtId, click = true)
    public Button cancelButton;

    @BindView(id = R.id.titleId)
    public TextView titleView;
    @BindView(id = R.id.vip_price)
    public TextView priceView;

    @BindView(id = R.id.photo_imgId)
    public ImageView cardImage;
    @BindView(id = R.id.money_detail_parent, click = true)
    public View detailParent;
    @BindView(id = R.id.second_main_head_relayId, click = true)
    public View headLayout;
    @BindView(id = R.id.check_box_parentId, click = true)
    public View checkBoxParent;

    @BindView(id = R.id.tv_vip_tip)
    public TextView tipView;
    @BindView(id = R.id.left_layId, click = true)
    public View leftLayout;
    public KJHttp http;

    public String logTag="--ActVipBuy--";


    /**
     * Current membership level from the intent, 0 when there is none; updateVipTip compares it
     * with vipType.
     */
    public int currentType;

    /**
     * Type of the product being bought, taken from the product; 2 selects the super VIP card
     * image.
     */
    public int vipType = 1;

    public String endTime;
    /**
     * Last recorded result: 306 after onSelect, 308 after onBalancePay, or the result code
     * returned from the order history screen.
     */
    public int pendingResult = 0;


    public PayPopDialog waitDialog;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_vip_buy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate to affect the window; here it applies only
        // from API 26 on.
        if (Build.VERSION.SDK_INT >= 26)
            setTheme(R.style.NoTranslucent);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        this.activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            currentType = intent.getIntExtra("currentType", 0);
            endTime = intent.getStringExtra("endTime");
            product = (ProductEntity) intent.getSerializableExtra("product");
            KJLoger.log(logTag," endTime = "+endTime+" currentType="+currentType);
            // Without a product nothing is shown, and the method returns before the WeChat API and
            // the pay receiver are set up. A missing intent skips only the product display.
            if (product == null)
                return;
            vipType = product.getType();
            showProductInfo(product);
            updateVipTip();
        }

        initWxApi();
        registerPayReceiver();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("确认订单");
        submitButton.setText("提交订单");
        progressDialog.setVisibility(View.GONE);
        // vipType is set from the product in initData; it stays 1 when there is no product, which
        // gives the normal VIP card.
        if (vipType == 2)
            MyUtil.setImageResourceIfValid(cardImage, R.mipmap.vip_card_svip);
        else
            MyUtil.setImageResourceIfValid(cardImage, R.mipmap.vip_vipcard);
    }

    /**
     * buildWxPayRequest and sendWxPayRequest fill and send the payReq created here, so this has to
     * run before them.
     */
    public final void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        payReq = new PayReq();
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Listens for the pay-finish broadcast, which carries the WeChat result code in the "state"
     * extra.
     */
    public final void registerPayReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("broadcast_action_wechat_pay_finish");
        payReceiver = new WechatPayReceiver();
        registerBroadCast(payReceiver, intent);
    }

    public final void requstAlipay(String order) {
        KJLoger.log(logTag, "--requstPay--order = " + order);
        AlipayUtil alipayUtil = AlipayUtil.getInstance();
        alipayUtil.pay(getActivity(), order, new AlipayCallback() {
            @Override
            public void onResult(AlipayResult result, String outTradeNo, String tradeNo, int state) {
                KJLoger.log(logTag, "  支付回调状态码 state = " + state);
                String payStatus = "";
                // Only state 1 (paid) leads to a server check. retryCount is reset first so the
                // check gets its full retries, and 408 marks the query as coming from Alipay.
                // States 2 and 3 only show a toast, and the pay dialog is closed in every case.
                if (state == 1) {
                    payStatus = "支付成功";
                    MyUtil.showToastOnMain(activity, "支付成功");
                    retryCount = 0;
                    queryPayStatus(outTradeNo, tradeNo, null, 408);
                }
                if (state == 2) {
                    payStatus = "支付失败";
                    MyUtil.showToastOnMain(activity, " 支付失败");
                }

                if (state == 3) {
                    payStatus = "支付处理中";
                    MyUtil.showToastOnMain(activity, " 支付处理中");
                }
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
                KJLoger.log(logTag, " onPayResult  =" + result + "  outTradeNo = " + outTradeNo + "  state = " + payStatus);
            }
        });
    }


    public final void sendWxPayRequest() {
        KJLoger.log(logTag, "调启支付");
        // Marks a WeChat payment as in progress. The receiver queries the server only while this
        // is 437 and then sets it back to 0, so a repeated broadcast does not start a second
        // query.
        PayState.state = 437;
        wxApi.sendReq(payReq);
    }

    public class WechatPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            int errCode;
            switch (intent.getAction()) {
                case "broadcast_action_wechat_pay_finish":
                    int rid = 0;
                    // -100 is the fallback when the extra is missing; it falls to the default
                    // unknown-error message.
                    errCode = intent.getIntExtra("state", -100);
                    KJLoger.log(logTag, "onPayFinish,errCode=" + errCode);
                    switch (errCode) {
                        case 0:
                            rid = R.string.errcode_success;
                            if (PayState.state == 437) {
                                retryCount = 0;
                                // 407 marks the query as a WeChat payment; tradeNo and nonceStr
                                // were stored by the handler when the prepay order arrived.
                                queryPayStatus(ActVipBuy.this.tradeNo, null, ActVipBuy.this.nonceStr, 407);
                                PayState.state = 0;
                            }
                            break;
                        case -1:
                            rid = R.string.errcode_unknown;
                            break;
                        case -2:
                            rid = R.string.errcode_cancel;
                            break;
                        case -4:
                            rid = R.string.errcode_deny;
                            break;
                        default:
                            rid = R.string.errcode_unknown;
                            break;
                    }
                    Toast.makeText(ActVipBuy.this.activity, rid, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 303 comes back from the order history list opened in onResult3; a result of 305 there
        // means that order was paid, so this screen closes as well. 307 reopens the pay dialog for
        // the stored order, passing whether the amount is no more than AppConstants.lastLatitude.
        switch (requestCode) {
            case 303:
                pendingResult = resultCode;
                if (resultCode == 305) onBackPressed();
                break;
            case 307:
                if (product == null)
                    return;
                if (payDialog != null)
                    payDialog.showWithBalance(amount, orderId, Double.parseDouble(amount) <= AppConstants.lastLatitude);
                break;
        }
    }

    public final void updateVipTip() {
        // Example: currentType 1 buying vipType 2 shows the upgrade notice; currentType 2 buying
        // vipType 1 or 2 shows that the new term starts after endTime. currentType 0 hides the
        // tip.
        MyUtil.setVisibilityIfChanged(tipView, currentType == 0 ? View.GONE : View.VISIBLE);
        if (currentType > 0 && currentType < vipType)
            MyUtil.setTextSafe(tipView, "提示：升级后，您的超级VIP权益将立即生效，未使用的VIP有效天数将顺延至其后。");
        else if (currentType > 0 && currentType >= vipType)
            MyUtil.setTextSafe(tipView, "提示：在您当前会员权益于" + MyUtil.formatDate(endTime) + "到期后，新一期会员权益开始生效。");
    }

    public void requestAlipayOrder(String tradeNo) {
        // On success the order string goes to the handler as message 412 under the "order" key,
        // and Alipay is started from there. A null response only closes the progress dialog.
        HttpUtil.getAlipayOrder(activity, tradeNo, "", true, new HttpCallback() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                dismissDialog();
                if (data == null)
                    return;
                if (payDialog != null && payDialog.isShowing())
                    payDialog.dismiss();
                Message message = Message.obtain();
                message.getData().putString("order", data);
                message.what = 412;
                handler.sendMessage(message);
            }
        });
    }

    public void requestWxOrder(String tradeNo) {
        // The prepay response is cast to WechatPayInfo and passed to the handler as message 409; a
        // null result stops after the progress dialog closes.
        HttpUtil.requestWechatPrepay(tradeNo, "", activity, true, new HttpCallback() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog();
            }

            @Override
            public void onSuccess(BaseBean retObj) {
                super.onSuccess(retObj);
                dismissDialog();
                WechatPayInfo entity = (WechatPayInfo) retObj;
                if (entity == null) return;
                if (payDialog != null && payDialog.isShowing())
                    payDialog.dismiss();
                Message msg = Message.obtain();
                msg.obj = entity;
                msg.what = 409;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The handler is created along with the activity and runs on the main thread. 409 stores the
     * prepay fields and builds the request, which then posts 410 to send it. 412 starts Alipay
     * with the order string. 413 refreshes the balance and clears the stored trade fields.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            String order;
            switch (msg.what) {
                case 409:
                    WechatPayInfo result = (WechatPayInfo) msg.obj;
                    if (result == null)
                        return;
                    String prepayId = result.getPrepay_id();
                    // These values are kept on the activity rather than locally, because the
                    // pay-finish receiver needs them later to query the order.
                    tradeNo = result.getTradeNo();
                    nonceStr = result.getNonceStr();
                    buildWxPayRequest(prepayId, nonceStr);
                    break;
                case 410:
                    sendWxPayRequest();
                    break;
                case 412:
                    bundle = msg.getData();
                    order = bundle.getString("order");
                    requstAlipay(order);
                    break;
                case 413:
                    HttpUtil.getBalance(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(String t) {
                            nonceStr = "";
                            tradeNo = "";
                            outTradeNo = "";
                        }

                    });
                    break;
            }
        }
    };
    /**
     * Counts failed status queries in the current check; it is reset to 0 before each new check
     * and capped in retryQuery.
     */
    public int  retryCount;

    public final void buildWxPayRequest(String prepayId, String nonceStr) {
        // Every field covered by the signature has to be set before the signing step below.
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = String.valueOf(PaySignUtil.getTimeStamp());

        // Keys are added in ascending ASCII order, as WeChat Pay request signing uses them. Each
        // value is read back from payReq, so the signature covers exactly what is sent.
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
        payReq.sign = PaySignUtil.sign(signParams, "YOUR_WECHAT_PAY_API_KEY");
        KJLoger.log(logTag, "签名信息：" + signParams.toString());
        // Sending goes through the handler as message 410 instead of being called directly.
        handler.obtainMessage(410).sendToTarget();
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Cancel acts only on an existing order: operation 1 is sent for orderId, and on
            // success the screen finishes with result 306.
            case R.id.cart_list_cancelBtId:
                if (orderId == null)
                    return;
                HttpUtil.operateOrder(this, orderId, 1, new HttpCallback() {
                    @Override
                    public void onSuccess(boolean t) {
                        super.onSuccess(t);
                        setResult(306);
                        finish();
                    }
                });
                break;
            case R.id.cart_list_putBtId:
                // With no order yet, a PayDialog is created once, reused, and shows the product.
                // With an order picked through onSelect, the dialog shows that order's amount so
                // payment can continue.
                if (orderId == null) {
                    if (CollectionUtils.isValid(product)) {
                        if (payDialog == null)
                            payDialog = new PayDialog(this, R.style.my_dialog);
                        payDialog.showProduct(product, true, "", this);
                    }
                } else
                    payDialog.showDialog(amount, orderId);
                break;
        }
    }

    @Override
    public void onCancel() {

    }

    public final void showProductInfo(ProductEntity bean) {
        if (bean == null)
            return;
        // The same price string fills the total, the unit price and the amount to pay.
        String sum = bean.getPrice();
        MyUtil.setTextSafe(totalMoneyView, sum);
        MyUtil.setTextSafe(titleView, bean.getName());
        MyUtil.setTextSafe(priceView,  bean.getPrice());
        MyUtil.setTextSafe(payMoneyView, bean.getPrice());
    }

    @Override
    public void onSelect(String orderId, String amount) {
        // Called when the pay dialog picks an existing order; storing orderId makes later submit
        // clicks continue that order.
        this.orderId = orderId;
        this.amount = amount;
        pendingResult = 306;
        showContinuePay();
    }


    public final void showContinuePay() {
        // Hides the left area, shows the cancel button and gives the submit button weight 1 in its
        // LinearLayout, then hides the money detail.
        leftLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("继续支付");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
        layoutParams.weight = 1;
        submitButton.setLayoutParams(layoutParams);
        MyUtil.setVisibilityIfChanged(detailParent, View.GONE);
    }


    @Override
    public void onBalancePay(String orderId, String amount) {
        this.orderId = orderId;
        this.amount = amount;
        // Balance payment only records the order and shows the waiting popup, which is created
        // once and reused.
        pendingResult = 308;
        showWaitDialog();
    }

    public final void showWaitDialog() {
        if (waitDialog == null)
            waitDialog = new PayPopDialog(this, R.style.my_dialog);
        waitDialog.show();
    }

    @Override
    public void onRequestStart() {
        showDialog();
    }

    @Override
    public void onDismiss2() {
        dismissDialog();
    }

    @Override
    public void onResult3(int code, String msg) {
        // Code 100 needs no message. 906 means the product is already in an unpaid order. 403
        // shows msg as an alert, or the account-lost dialog when there is no msg. Any other code
        // shows msg, or a generic request error, as a toast.
        if (code == 100)
            return;
        if (code == 906) {
            // The product already sits in an unpaid order
            if (messageDialog == null)
                messageDialog = new MyAlertDialog(this, R.style.my_dialog);
            messageDialog.showTextDialog("提示", msg == null ? "商品已在订单中，请到订单中支付" : msg, false, true);
            messageDialog.applyMessageStyle();
            messageDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(int which) {
                    // Button 0 closes the dialog. Button 1 opens the order history for the last
                    // record in likeResponse, passing all records as JSON, with request code 303.
                    // Any other button, or missing data at any step, does nothing.
                    if (which != 0) {
                        if (which == 1) {
                            if (likeResponse == null)
                                return;
                            List<RecodeModel> data = likeResponse.getData();
                            if (CollectionUtils.isEmpty(data))
                                return;
                            RecodeModel model = data.get(data.size() - 1);
                            if (model == null)
                                return;
                            String resId = model.getResId();
                            if (resId == null)
                                return;
                            ActVipBuy.this.startActivityForResult(new Intent(ActVipBuy.this, ActHistoryOrderList.class)
                                    .putExtra("goodsId", resId).putExtra("goodsListId", HttpUtil.recodeListToJson(data)), 303);
                        }
                    } else
                        messageDialog.dismiss();
                }
            });
        } else if (code == 403) {
            if (msg != null)
                MyUtil.showAlertDialog(this, "提示", msg, "确定");
            else
                MyUtil.showAccountLostDialog(this);
        } else if (msg != null)
            MyUtil.showToastOnMain(this, msg);
        else
            MyUtil.showToast(this, R.string.http_request_error);
    }

    @Override
    public void onThirdPartyPay(String orderId, String act, int payType) {
        KJLoger.log("debug", "");
        // payType 407 is WeChat Pay and 408 is Alipay, the same codes later passed to
        // queryPayStatus as the source; other values are ignored.
        switch (payType) {
            case 407:
                requestWxOrder(orderId);
                break;
            case 408:
                requestAlipayOrder(orderId);
                break;
        }
    }

    @Override
    public void onPaySuccess() {
        // 305 tells the caller the purchase succeeded; the order history screen returns the same
        // code, as handled in onActivityResult.
        setResult(305);
        finish();
    }



    /**
     * Asks the server whether the order is paid. Only a successful response whose data is true
     * leads to onPaySuccess; a failure or a false result is logged and retried through retryQuery.
     */
    public final void queryPayStatus(String outTradeNo, String tradeNo, String nonceStr, int source) {
        HttpUtil.queryPayOrder(outTradeNo, tradeNo, nonceStr, activity,source, new HttpCallback() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                retryQuery(outTradeNo,tradeNo,nonceStr,source,errorNo);
            }

            @Override
            public void onSuccess(BaseBean bb) {
                super.onSuccess(bb);
                BaseOperate baseOperate = (BaseOperate) bb;
                if (baseOperate == null)
                    return;
                if (baseOperate.isSuccess() && baseOperate.isData()) {
                    dismissDialog();
                    ActVipBuy.this.onPaySuccess();
                }else
                    retryQuery(outTradeNo,tradeNo,nonceStr,source,baseOperate.getState());
            }
            public final void retryQuery(String outTradeNo, String tradeNo, String nonceStr, int source, int errorNo) {
                MyUtil.saveFailedOrderLog(activity, outTradeNo, tradeNo, nonceStr, source, errorNo);
                // retryCount is shared across the whole chain. Starting from 0, retries run at
                // counts 0 to 3, so one check makes at most 5 requests, and each failed request is
                // saved through saveFailedOrderLog first.
                if(retryCount > 3)
                    return;
                retryCount += 1;
                queryPayStatus(outTradeNo, tradeNo, nonceStr, source);
                KJLoger.log(logTag,"请求失败次数："+retryCount);
            }
        });
    }







}
