/*
 * Starts an Alipay app payment on a new thread and hands the parsed outcome to a callback on the
 * Handler's thread. pay passes the order string to PayTask.payV2 and reads out_trade_no and
 * trade_no from the nested alipay_trade_app_pay_response JSON. It then maps the status code to 1,
 * 3 or 2 and posts onPayResult through the singleton's Handler.
 */
package zenmemex.phonelawyer.alipay.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

import payresult.AlipayResult;

import paycallback.AlipayCallback;

public class AlipayUtil {
	public Activity activity;
	public static AlipayUtil instance=null;
	/**
	 * Built by the no-argument constructor, so it binds to the looper of whichever thread first
	 * calls getInstance; every callback is posted there.
	 */
	public Handler handler=new Handler();

	public static AlipayUtil getInstance() {
		if (instance==null) {
			instance=new AlipayUtil();
		}
		return instance;
	}

	public void pay(final Activity mContext,
			final String order, final AlipayCallback payResultInterface) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mContext);
				MyUtil.resetLastClickTime();
				// payV2 blocks until the payment screen returns, so it has to stay off the main
				// thread.
				Map<String, String> result = alipay.payV2(order, true);
				final AlipayResult payResult = new AlipayResult(result);
				String resultStatus = payResult.getResultStatus();
				String resultJson = payResult.getResult();
				try {
					// If the result is not JSON or a key is missing, JSONException is caught below
					// and onPayResult is not posted.
					JSONObject para = new JSONObject(resultJson);
					String out = para.getString("alipay_trade_app_pay_response");
					JSONObject re = new JSONObject(out);
					final String out_trade_no = re.getString("out_trade_no");
					final String trade_no = re.getString("trade_no");
					// 1 成功，3 处理中，2 失败
					int status;
					if (TextUtils.equals(resultStatus, "9000")) {
						status =1;
					}else if (TextUtils.equals(resultStatus, "8000")) {
						status =3;
					}else {
						status =2;
					}
					final int ss=status;
					handler.post(new Runnable() {
						@Override
						public void run() {
							payResultInterface.onPayResult(payResult,out_trade_no,trade_no,ss);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
