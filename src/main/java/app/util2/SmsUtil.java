/*
 * Requests an SMS verification code by handing the account parameters and URL to a KJHttp instance
 * and reading the state field of the JSON reply. The SmsCallback gets true only for state 100 with
 * data true, false for states 906 and 904 and for request failures, and no call for other states
 * or unparsable JSON.
 */
package app.util2;

import android.app.Activity;

import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 短信Util
 */

public class SmsUtil {
    /**
     * Log tag read directly and through getTag; being public and non-final, any reassignment
     * changes the tag of later log lines.
     */
    public static String TAG = "--SMSUtil--";

    public static String getTag() {
        return TAG;
    }

    /**
     * 发送验证码
     */
    public static void sendVerifyCode(final Activity activity, String phone,
                                      String countryCode, String vcodeUrl, final SmsCallback callback) {
        SaEventTracker.trackGetVCode();
        BaseParams params = new BaseParams();
        String account = phone;
        // The country code is prefixed only when present and not 86: code 852 with phone 12345678
        // gives account 85212345678, while 86 keeps the bare phone number.
        if (!MyUtil.isEmptyValue(countryCode)) {
            if (!countryCode.equals("86")) {
                account = countryCode + phone;
            }
        }
        params.put("account", account);
        params.put("loginType", 1);
        params.put("client", 1);
        KJLoger.log(TAG, "参数：" + params.toString());
        final KJHttp kjHttp = new KJHttp();
        kjHttp.v(vcodeUrl, params.build(), false,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String json) {
                        KJLoger.log(getTag(), "请求验证码：" + "json = " + json);
                        JSONObject o;
                        try {
                            o = new JSONObject(json);
                            // state arrives as a string field and is parsed to an int before
                            // comparison.
                            int state = Integer.parseInt(o.getString("state"));
                            String message = o.getString("message");
                            if (state == 100) {
                                boolean sucess = o.getBoolean("data");
                                KJLoger.log(getTag(), " sucess = " + sucess);
                                // A reply of state 100 with data false calls no callback.
                                if (sucess) {
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }
                                }
                            } else if (state == 906) {
                                // State 906 reports false and shows the server message in an alert
                                // dialog.
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                                MyUtil.showAlertDialog(activity, "提示", ""
                                        + message, "确定");
                                // Returning here, as in the 904 branch, skips the kjHttp.f() call
                                // at the end of this method.
                                return;
                            } else if (state == 904) {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                                MyUtil.showToastOnMain(activity, message);
                                return;
                            } else {
                                // Any other state only toasts the message; the callback is not
                                // called.
                                MyUtil.showToastOnMain(activity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after state 100, unlisted states or a JSONException.
                        if (kjHttp != null) {
                            kjHttp.f();
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        KJLoger.log(getTag(), "onFailure " + " errorNo = "
                                + errorNo + " =" + strMsg);
                        // Request failures always report false before the same kjHttp.f() call as
                        // the success path.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        if (kjHttp != null) {
                            kjHttp.f();
                        }
                    }

                });
    }


    /**
     * 验证码请求结果回调
     */
    public interface SmsCallback {
        void onResult(boolean sucess);
    }

}
