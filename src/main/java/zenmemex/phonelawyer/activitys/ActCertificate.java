/*
 * Sends the trimmed certificate code, with the current user id and token, to CERTIFICATE_URL and
 * acts on the "state" field of the JSON answer. State 100 confirms and closes the page, 403 opens
 * the account-lost dialog, and anything else shows the server's message. The record button opens
 * the certificate records list instead.
 */
package zenmemex.phonelawyer.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ApiUrls;
import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 出证 (from the balance page, request code 400): the number of a recharge certificate is
 * credited to the balance; the page then answers 404 so that the balance page reloads.
 */
public class ActCertificate extends SecondBaseSwipBackActivity {

    public static final String logTag = "--ActCertificate--";

    @BindView(id = R.id.certificate_code)
    public EditText codeInput;
    @BindView(id = R.id.certificate_submit, click = true)
    public TextView submitButton;
    @BindView(id = R.id.certificate_recode, click = true)
    public TextView recordButton;
    public KJHttp http;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_certificate);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("出证");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.certificate_submit:
                submit();
                break;
            case R.id.certificate_recode:
                // Type 2 makes ActChargeRecode show 出证记录 rather than 充值记录.
                ActChargeRecode.launch(this, 2);
                break;
            default:
                break;
        }
    }

    public final void submit() {
        String code = codeInput.getText().toString().trim();
        // An empty code only shows a hint; no request is made.
        if (code.isEmpty()) {
            MyUtil.showToastOnMain(getActivity(), "请输入证书编号");
            return;
        }
        BaseParams params = new BaseParams();
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        params.put("code", code);
        // Created on the first submission and reused for later ones.
        if (http == null) {
            http = new KJHttp();
        }
        // The dialog shown here is dismissed in both callbacks.
        showDialog();
        http.v(ApiUrls.CERTIFICATE_URL, params.build(), false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                dismissDialog();
                KJLoger.log(logTag, "出证：json = " + t);
                try {
                    JSONObject json = new JSONObject(t);
                    int state = json.getInt("state");
                    if (state == 100) {
                        MyUtil.showToastOnMain(getActivity(), "出证成功");
                        // The result is set before finish so the caller receives it.
                        setResult(404);
                        finish();
                    } else if (state == 403) {
                        MyUtil.showAccountLostDialog(getActivity());
                    } else {
                        // Falls back to 出证失败 when the answer has no message.
                        MyUtil.showToastOnMain(getActivity(), json.optString("message", "出证失败"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks "state" only prints the stack trace; the
                    // dialog is already gone and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed request gives a generic toast; the entered code stays in the field for
                // another try.
                dismissDialog();
                MyUtil.showToastOnMain(getActivity(), "请求失败");
            }
        });
    }

    @Override
    public String getPageName() {
        return "出证";
    }
}
