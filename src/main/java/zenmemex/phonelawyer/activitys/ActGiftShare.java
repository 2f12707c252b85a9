/*
 * Shows a share promotion page whose share button opens a popup built once with fixed title, text,
 * share URL and logo. When the popup reports a successful share platform, requestShareReward posts
 * the current user id and token to the gift-share endpoint. A state of 100 shows the reward
 * amount, broadcasts a page switch and closes every activity except MainActivity; any other state
 * shows the server message. onActivityResult hands results to the share SDK first, so it can
 * deliver share callbacks.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.util2.ActivityHttpCallBack;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import app.common.ApiUrls;
import app.config.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class ActGiftShare extends BaseSecondActivity {

    @BindView(id = R.id.share, click = true)
    private View shareButton;
    @BindView(id = R.id.act_splansh_close_imageId, click = true)
    private View closeButton;
    @BindView(id=R.id.shadowId,click = true)
    private View shadowView;
    private String tag = "--ActGiftShare--";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_gift_share);
    }

    private void requestShareReward() {
        BaseParams params = new BaseParams();
        params.put("id", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        KJLoger.log(tag, "分享成功获取有米参数：id = " + AppConstants.currentUserId);

        // A new client is made for each request, and http.f() is called on every handled exit,
        // including failure.
        final KJHttp http = new KJHttp();
        http.v(ApiUrls.giftShareUrl, params.build(), false, new ActivityHttpCallBack(ActGiftShare.this) {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(tag, "  分享成功获取有米请求的信息：json = " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    // Any state other than 100 shows the server's message as a toast on the main
                    // thread and ends the request.
                    if (state != 100) {
                        if (jsonObject.getString("message") != null) {
                            MyUtil.showToastOnMain(ActGiftShare.this, jsonObject.getString("message"));
                        }
                        http.f();
                        return;
                    }

                    // A missing or non-numeric "data" throws JSONException, which is caught below
                    // and printed, with no toast and no http.f() call.
                    Double data = jsonObject.getDouble("data");
                    Float reward = data.floatValue();
                    if (reward == null){
                        http.f();
                        return;
                    }
                    HttpUtil.showShareReward(ActGiftShare.this, reward);
                    sendBroadCast(new Intent("broadcast_action_chage_page_to_hasbuy"));
                    // If closing the other activities throws, only this activity is finished.
                    try {
                        AiFaApplication.getInstance().finishOthersActivity(MainActivity.class);
                    } catch (Exception e) {
                        finish();
                        KJLoger.log(tag, "finish 异常");
                    }

                   http.f();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(tag, "  分享请求错误：errorNo = " + errorNo);
                http.f();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.act_splansh_close_imageId:
                onBackPressed();
                break;

            case R.id.share:
                // The popup is built on the first tap and reused; a null platform in the callback
                // means no success was reported, so no reward is requested.
                if (sharePop == null) {
                    sharePop = new SharePop(this, MyUtil.buildShareModel("示例书城送你知识大礼包", "注册即送畅销图书、论文等优质内容。有思想的法律阅读，示例传媒旗下品牌。", ApiUrls.shareUrl, R.mipmap.share_logo), popListener, new SharePop.ShareResultCallback() {
                        @Override
                        public void onShareResult(SHARE_MEDIA share_mediaType) {
                            if (share_mediaType == null) {
                                return;
                            }

                            // 分享成功
                            requestShareReward();

                        }
                    });
                }
                if (sharePop != null) {
                    showShareDialog();
                }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK gets the result before the base class.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
