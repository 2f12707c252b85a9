/*
 * Runs the recharge flow for WeChat Pay and Alipay and tells the app server about each payment so
 * the balance is credited. A pay type picked in the dialog requests an order over HTTP, and the
 * result goes to handler, which launches Alipay (412) or fills payReq (409) and launches WeChat
 * (410). Alipay success returns through a callback and WeChat success through a broadcast caught
 * by PayResultReceiver; both call doRecharge, which retries failures and stores the new balance.
 * initData must run before the dialog is used, since it creates wxApi, payReq and the receiver.
 */
package zenmemex.phonelawyer.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import callback.HttpCallback;
import app.common.ApiUrls;
import app.common.PayState;
import app.config.AppConstants;
import app.dialog.PaySelectDialog;
import app.util2.ActivityHttpCallBack;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.alipay.util.AlipayUtil;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.allbean.WechatPayInfo;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import payresult.AlipayResult;
import paycallback.AlipayCallback;

/**
 * 在此充值相关都写到这里
 */

public class BaseChargeActivity extends SecondBaseSwipBackActivity {
    /**
     * Created on the first showRechargeDialog call and reused afterwards; each received order or
     * prepay result dismisses it.
     */
    public PaySelectDialog rechargeDialog;

    /**
     * Neither this nor productId is assigned in this class; their values go to the order requests,
     * the dialog and tracking.
     */
    public String chargeSource;//充值入口,充值来源
    public String productId;//充值ID，点播报告的ID

    /**
     * Set from WeChat prepay info and passed to doRecharge after the WeChat success broadcast;
     * cleared after a credited recharge or after a balance refresh that follows a timeout.
     */
    public String tradeNo;//交易流水号
    public String nonceStr;// 随机数
    public PayInfo payInfo;// 充值来源信息对象
    /**
     * 微信
     */
    public IWXAPI wxApi;//微信客户端API
    public PayReq payReq;//微信请求支付实体

    //支付结果广播接收
    public PayResultReceiver payResultReceiver;
    /**
     * retryRecharge stops once retryCount exceeds this, so counting from 0 up to six extra
     * doRecharge calls run before onRechargeFinished.
     */
    public final int maxRetryCount = 5;
    public int retryCount;//重试次数

    public String logTag = "--BaseChargeActivity--";

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, so network
     * results are handled on the main thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The order string arrives in the message bundle under the key order, put there by
                // requestAlipayOrder.
                case 412://支付宝
                    Bundle data = msg.getData();
                    String order = data.getString("order");
                    requestAlipayPay(order);
                    break;
                case 410://微信
                    //显示微信支付
                    startWechatPay();
                    break;
                case 409://请求微信支付，跳转支付界面
                    // A null payload stops here, so WeChat is never launched; otherwise tradeNo
                    // and nonceStr are kept for the doRecharge call after the finish broadcast.
                    WechatPayInfo payInfo = (WechatPayInfo) msg.obj;
                    if (payInfo == null) {
                        return;
                    }
                    tradeNo = payInfo.getTradeNo();
                    nonceStr = payInfo.getNonceStr();//充值请求要用的

                    fillPayReq(payInfo);//填充支付请求的参数
                    break;
                // Posted by doRecharge on a socket timeout; a successful balance reply clears the
                // pending trade values and tells subclasses the balance changed.
                case 413:
                    // 请求超时的话就立即查询充值账户金额
                    HttpUtil.getBalance(getActivity(), new HttpCallback() {
                        @Override
                        public void onSuccess(String t) {
                            tradeNo = nonceStr = "";
                            onBalanceUpdated();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * popu充值界面
     */

    public void showRechargeDialog() {
        // Tracking gets the book list only when a payInfo came in with the intent.
        if (payInfo != null) {
            SaEventTracker.trackRechargeClick(productId, chargeSource, payInfo.getBookList());
        } else {
            SaEventTracker.trackRechargeClick(productId, chargeSource, null);
        }

        if (rechargeDialog == null) {
            rechargeDialog = new PaySelectDialog(getActivity());
            rechargeDialog.setListener(new PaySelectDialog.PayTypeListener() {
                @Override
                public void onPayTypeSelected(int type, String chargeMsg) {

                    // Type 0 is ignored; 407 goes to WeChat and 408 to Alipay, and any other type
                    // passes the network check and then does nothing.
                    if (type == 0) return;
                    if (!MyUtil.isNetworkConnected(getContext())) {
                        MyUtil.showToast(getContext(),
                                R.string.no_intnet_tips);
                        return;
                    }

                    if (type == 407) {//微信
                        // wxApi comes from initData, so the dialog must not be used before it.
                        if (!wxApi.isWXAppInstalled()) {
                            MyUtil.showToastOnMain(getContext(), "请先安装微信客户端");
                            return;
                        }
                        requestWechatOrder(productId, chargeSource);
                    } else if (type == 408) {
                        requestAlipayOrder(productId, chargeSource);
                    }
                }
            });

        }
        // Set on every call, so a reused dialog shows the current source and product.
        rechargeDialog.setPayInfo(chargeSource, productId);
        rechargeDialog.show();
    }

    /**
     * Empty hook called when the server confirms a recharge and again when retries run out.
     */
    public void onRechargeFinished() {
    }

    /**
     * 充值成功
     */
    public void onRechargeSuccess() {
    }

    /**
     * Empty hook called after a credited balance, on the update_money broadcast, and when a
     * timeout balance query succeeds.
     */
    public void onBalanceUpdated() {
    }

    /**
     * Copies every signed field into the payReq created in initData, then posts 410 so the launch
     * happens later on the handler's queue.
     */
    public final void fillPayReq(WechatPayInfo payInfo) {
        payReq.appId = payInfo.getAppId();
        payReq.partnerId = payInfo.getPartnerId();
        payReq.prepayId = payInfo.getPrepay_id();
        payReq.packageValue = payInfo.getPackageValue();
        payReq.nonceStr = payInfo.getNonceStr();
        payReq.timeStamp = payInfo.getTimeStamp();
        payReq.sign = payInfo.getSign();

        handler.obtainMessage(410).sendToTarget();
    }

    /**
     * 请求支付宝订单
     */

    public void requestAlipayOrder(final String id, String chargeSource) {
        // A non-null order dismisses the dialog and is handed to the handler as message 412.
        HttpUtil.getAlipayOrder(getActivity(), id, chargeSource,false,new HttpCallback() {
            @Override
            public void onSuccess(String order) {
                super.onSuccess(order);
                if (order == null) return;
                if (rechargeDialog != null && rechargeDialog.isShowing()) {
                    rechargeDialog.dismiss();
                }
                Message message = Message.obtain();
                Bundle data = message.getData();
                data.putString("order", order);
                message.what = 412;
                handler.sendMessage(message);
            }
        });

    }

   public void requestWechatOrder(String id, String chargeSource) {
        // The returned BaseBean is cast to WechatPayInfo; a null result stops without dismissing
        // the dialog.
        HttpUtil.requestWechatPrepay(id, chargeSource, getActivity(), false,new HttpCallback() {
                     @Override
            public void onSuccess(BaseBean baseBean) {
                super.onSuccess(baseBean);
                        WechatPayInfo weChatPayEntityResultOut = (WechatPayInfo) baseBean;
                if(weChatPayEntityResultOut==null)return;

                if(rechargeDialog!=null&&rechargeDialog.isShowing()){

                    rechargeDialog.dismiss();
                }


                Message message = Message.obtain();

                message.obj = weChatPayEntityResultOut;
                message.what = 409;
                handler.sendMessage(message);

            }
        });
    }

@Override
    public void initData() {
        super.initData();
        // Creates and registers the WeChat API with one app id; payReq is created here once and
        // refilled by fillPayReq for every payment.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");

        payResultReceiver = new PayResultReceiver();
        // One receiver handles both the WeChat finish action and the balance update action that
        // resetOrderAndNotify sends.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_wechat_pay_finish");
        intentFilter.addAction("broadcast_action_update_money");
        registerBroadCast(payResultReceiver, intentFilter);

        payReq = new PayReq();
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //充值入口
        Intent intent = getIntent();
        if (intent != null) {
            // payInfo stays null when the intent has no payInfo extra; checkBalanceAndFinish then
            // does nothing and tracking records page 0 and an empty price.
            Serializable serializableExtra = intent.getSerializableExtra("payInfo");
            payInfo = (PayInfo) serializableExtra;
            if (payInfo != null) {
                SaEventTracker.trackRechargePage(payInfo.getPage(), payInfo.getPrice(), payInfo.getValidList());
            } else {
                SaEventTracker.trackRechargePage(0, "", null);
            }

        }
    }

    /**
     * 充值请求
     *
     * @param recharge_num
     * @param tn           交易流水号
     * @param nonce_str    随机数
     */
    public final void doRecharge(final String recharge_num, final String tn, final String nonce_str) {
        // A non-empty tn picks the endpoint: tn from the Alipay callback sends tradeNo to
        // alipayRechargeUrl and is reported as type 408, while the empty tn from the WeChat
        // broadcast keeps wechatRechargeUrl with nonceStr and type 407.
        BaseParams params = new BaseParams();
        params.put("id", recharge_num);

        String api = ApiUrls.wechatRechargeUrl;
        if (MyUtil.isNotEmpty(tn)) {
            params.put("tradeNo", tn);
            api = ApiUrls.alipayRechargeUrl;
        }
        if (MyUtil.isNotEmpty(nonce_str)) {
            params.put("nonceStr", nonce_str);
        }

        HttpConfig config = new HttpConfig();
        // A 10000 ms timeout; a timeout failure leads to both a balance query (413) and a retry.
        config.TIMEOUT = 10000;
        KJLoger.log(logTag, " 请求APP服务器充值： " + params.toString());

        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.setConfig(config);

        baseHttp.requestWithParams(api, params.build(), false, new ActivityHttpCallBack(getActivity()) {
            @Override
            public void onSuccess(String strMsg) {
                KJLoger.log(logTag, "  充值返回的信息：json = " + strMsg);
                try {
                    JSONObject jsonObject = new JSONObject(strMsg);
                    int state = jsonObject.getInt("state");
                    // State 100 means success; any other state is reported as a failure with the
                    // server message, followed by a balance refresh and a retry.
                    if (state == 100) {
                        reportRechargeResult(true, null, params.getString("id"), TextUtils.isEmpty(tn) ? 407 : 408);

                        // data holds the balance after the recharge; if it is missing or not a
                        // number, getDouble throws and the catch below only refreshes the balance,
                        // without retrying.
                        Double money = jsonObject.getDouble("data");//充值之后用户余额
                        KJLoger.log(logTag, "money = " + money);

                        onRechargeFinished();

                        // Example: data 12.5 stores 12.5, saves it as text under
                        // UserInfo/User_balance, clears the order and may close the screen; data 0
                        // only triggers a balance refresh and onRechargeSuccess.
                        if (money != null && money != 0.0) {
                            //充值成功
                            AppConstants.lastLatitude = money;
                            PreferenceHelper.write(getActivity(), "UserInfo", "User_balance", "" + AppConstants.lastLatitude);

                            onBalanceUpdated();

                            resetOrderAndNotify();
                            onRechargeSuccess();
                            checkBalanceAndFinish();
                        }else{
                            // 更新我的账户金额
                            HttpUtil.getBalance(getActivity(), null);
                            onRechargeSuccess();
                            return;
                        }


                    } else {

                        reportRechargeResult(false, jsonObject.getString("message"), params.getString("id"), TextUtils.isEmpty(tn) ? 407 : 408);
                        // 请求余额，再次判断余额是否充值成功
                        HttpUtil.getBalance(getActivity(), null);
                        // Retries go through retryRecharge below, which shares the activity's
                        // retryCount.
                        retryRecharge(recharge_num, tn, nonce_str);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    KJLoger.log(logTag, "解析异常：" + e.getMessage());
                    // 更新我的账户金额
                    HttpUtil.getBalance(getActivity(), null);
                }
                if (baseHttp != null) {
                    baseHttp.f();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Only an exact match with this message triggers the balance query; every failure,
                // timeout or not, is retried.
                if (strMsg.equals("java.net.SocketTimeoutException: socket timeout")) {
                    // 超时了，查询账户余额
                    handler.obtainMessage(413).sendToTarget();
                }
                if (baseHttp != null) {
                    baseHttp.f();
                }
                retryRecharge(recharge_num, tn, nonce_str);
                KJLoger.log(logTag, "  充值失败：erroNO=" + errorNo + "  strMsg = " + strMsg);
            }

            /*
             * 异常通知后台，重试方法
             */
            public final void retryRecharge(final String outTradeNo, final String tn, final String nonce_str) {
                // retryCount is reset to 0 only by a new Alipay or WeChat success, so the limit
                // covers all retries of one payment.
                if (retryCount > maxRetryCount) {
                    onRechargeFinished();
                    return;
                }
                retryCount++;
                doRecharge(outTradeNo, tn, nonce_str);
                KJLoger.log(logTag, "请求失败次数：" + retryCount);
            }
        });
    }

    /**
     * 充值成功重置订单号并通知更新金额
     */
    public final void resetOrderAndNotify() {
        // The update_money action sent here reaches PayResultReceiver, which calls
        // onBalanceUpdated.
        nonceStr = tradeNo = "";
        Intent intent = new Intent().setAction("broadcast_action_update_money");
        sendBroadCast(intent);
    }

    public final void checkBalanceAndFinish() {
        if (payInfo == null) {
            return;
        }
        // The price must parse as a number, and balance is the sum of AppConstants.lastLatitude
        // and lastLongitude; example: price 10 with values 8 and 3 gives 11, so onBackPressed
        // closes the screen, while 8 and 1 give 9 and it stays.
        double price = Double.parseDouble(payInfo.getPrice());
        double balance = AppConstants.lastLatitude + AppConstants.lastLongitude;
        if (balance >= price) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // payResultReceiver is set in initData, so this check covers a destroy before initData
        // ran.
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }

    /**
     * 调起支付宝
     *
     * @param order
     */

    public final void requestAlipayPay(String order) {

        KJLoger.log(logTag, "--requstPay--order = " + order);
        AlipayUtil alipayUtil = AlipayUtil.getInstance();
        // stateCode 1 credits the account through doRecharge with a fresh retry count, 2 is
        // reported as an Alipay failure, and 3 only shows a toast; the dialog is dismissed for any
        // code.
        alipayUtil.pay(getActivity(), order, new AlipayCallback() {
            @Override
            public void onPayResult(AlipayResult payResult, String outTradeNo, String tn, int stateCode) {
                String s = "";
                KJLoger.log(logTag, "  支付回调状态码 state = " + stateCode);
                if (stateCode == 1) {// 成功
                    MyUtil.showToastOnMain(getActivity(), "支付成功");
                    s = "支付成功";
                    retryCount = 0;
                    doRecharge(outTradeNo, tn, "");// 充值成功后要干的事情
                }
                if (stateCode == 2) {// 失败

                    MyUtil.showToastOnMain(getActivity(), " 支付失败");
                    s = "支付失败";

                    reportRechargeResult(false, payResult.toString(), outTradeNo, 408);
                }
                if (stateCode == 3) {// 支付中
                    MyUtil.showToastOnMain(getActivity(), " 支付处理中");
                    s = "支付处理中";
                }
// 结束关闭弹窗
                if (rechargeDialog != null && rechargeDialog.isShowing()) {
                    rechargeDialog.dismiss();
                }
                KJLoger.log(logTag, " onPayResult  =" + payResult + "  outTradeNo = " + outTradeNo + "  state = " + s);
            }

        });// 跳转支付
    }

    public final void reportRechargeResult(boolean success, String message, String rechargeNum, int chargeType) {
        // Every tracked result carries chargeSource and, when payInfo is present, its price.
        SaEventTracker.trackRecharge(success, message, rechargeNum, payInfo == null ? null : payInfo.getPrice(), chargeType, chargeSource);
    }

    /**
     * 开启微信支付,仅仅调起微信支付
     */
    public final void startWechatPay() {
        KJLoger.log(logTag, "调启支付");
        //调起微信支付
        PayState.currentPayType = 436;
        MyUtil.resetLastClickTime();
        wxApi.sendReq(payReq);
    }

    public class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            KJLoger.log("", " 收到广播：action=" + intent.getAction());
            String action = intent.getAction();
            switch (action) {
                case "broadcast_action_update_money":
                    onBalanceUpdated();
                    break;
                case "broadcast_action_wechat_pay_finish":
            // A missing state extra gives -100, which falls into the unknown-error branch.
            int errCode = intent.getIntExtra("state", -100);
        KJLoger.log(logTag, "onPayFinish,errCode=" + errCode);
        String desc = null;//错误的描述

        int errStrId = R.string.errcode_unknown;//错误描述id
        switch (errCode) {
            default:
                errStrId = R.string.errcode_unknown;
                desc = "未知错误";
                break;
            case -2:
                errStrId = R.string.errcode_cancel;
                desc = "支付取消";
                break;
            case -3:
                desc = "发送失败";
                errStrId = R.string.errcode_failur;
                break;
            case -4:
                desc = "发送被拒绝";
                errStrId = R.string.errcode_deny;
                break;
            case 0:
                errStrId = R.string.errcode_success;//成功后也要通知后台我充值成功了
                if (PayState.currentPayType == 436) {
                    retryCount = 0;
                    doRecharge(tradeNo, "", nonceStr);
                    PayState.currentPayType = 0;
                }
                break;
        }
        // Every non-zero code, including a cancel, is reported as a WeChat failure with the
        // current tradeNo.
        if (errCode != 0) {
            reportRechargeResult(false, desc, tradeNo, 407);
        }

        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(getActivity(), errStrId, 1).show();
                    break;
            }
        }
    }
}
