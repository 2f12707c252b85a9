/*
 * Runs a QR/barcode scanning screen on top of the zxing capture base class, which delivers each
 * decode to a(); a() passes any non-empty text to handleScanResult. That method appends a fixed
 * name parameter, keeps the string in scanUrl and, when both GAT and name query values are
 * present, shows a confirmation dialog. Confirming calls exchangeCoupon, which checks network and
 * login, decodes the GAT value and asks the server to redeem it. On a successful redemption it
 * sets shared flags, clears local states and broadcasts an update; one second later openScanResult
 * routes or opens the stored scanUrl.
 */
package zenmemex.phonelawyer.activitys;

import app.data.LocalDbHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dialog.GiftCardResultDialog;

import statusbar.StatusBarHelper;

import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;

import callback.HttpCallback;

import app.util2.CipherFactory;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.AddCouponBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;

import org.kymjs.kjframe.utils.KJLoger;

import com.google.zxing.Result;

/**
 * Scans a QR code or barcode; a scanned link carrying a gift code can be
 * redeemed after confirmation, then the link is opened.
 */
public class YiCaptureActivity extends BaseCaptureActivity {
    /**
     * Log tag used by every KJLoger call in this class.
     */
    public static final String tag = YiCaptureActivity.class.getSimpleName();
    public SurfaceView previewView;
    //扫描线
    public AutoScannerView scannerView;
    //请求扫描的类型  二维码/条码
    public int scanMode;
    //扫描到的内容
    public String scanUrl;

    /**
     * Each showConfirmDialog call replaces this with a newly built dialog.
     */
    public GiftCardResultDialog confirmDialog;

    /**
     * The ensure callback ignores its type argument and redeems the GAT value captured as final
     * here.
     */
    public void showConfirmDialog(final String GAT, String name) {
        confirmDialog = new GiftCardResultDialog(getActivity());
        confirmDialog.setListener(new GiftCardResultDialog.EnsureListener() {
            @Override
            public void onEnsure(int type) {
                exchangeCoupon(GAT);
            }
        });
        confirmDialog.showExchangeConfirm(name);
        confirmDialog.show();
    }

    public final void handleScanResult(String scanUrl) {
        scanUrl += "&name=资源名称";
        // The stored string keeps the appended suffix, and openScanResult later parses this same
        // value.
        this.scanUrl = scanUrl;
        Uri uri = Uri.parse(scanUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String dataString = scanUrl;
        String id = uri.getQueryParameter("id");
        String type = uri.getQueryParameter("type");
        String name = uri.getQueryParameter("name");
        String asGAT_ortherWay = uri.getQueryParameter("GAT");
        String path = uri.getPath();
        String queryString = uri.getQuery();
        // Built only for the log line below; nothing else reads these fields.
        String content = ("scheme:" + scheme + "\n");
        content += ("host:" + host + "\n");
        content += ("dataString:" + dataString + "\n");
        content += ("id:" + id + "\n");
        content += ("type:" + type + "\n");
        content += ("name:" + name + "\n");
        content += ("GAT:" + asGAT_ortherWay + "\n");
        content += ("path:" + path + "\n");
        content += ("queryString:" + queryString + "\n");
        KJLoger.log(tag, "content = " + content);

        // Both values must be non-empty, otherwise the scan is only logged and nothing further
        // happens.
        if (MyUtil.isNotEmpty(asGAT_ortherWay) && MyUtil.isNotEmpty(name)) {
            showConfirmDialog(asGAT_ortherWay, name);
        }
    }

    @Override
    public void a(Result rawResult, Bitmap barcode, float scaleFactor) {
        String result = rawResult.getText();
        KJLoger.log(tag, "dealDecode ~~~~~result= " + result + " barcode=" + barcode + " scaleFactor=" + scaleFactor);

        boolean playBeep = true;
        boolean vibrate = true;
        o(playBeep, vibrate);

        if (MyUtil.isNotEmpty(result)) {
            handleScanResult(result);
        }
    }

    @Override
    public SurfaceView i() {
        return previewView == null ? (SurfaceView) findViewById(R.id.preview_view) : previewView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_qr_capture);
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black), false);

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        MyUtil.setViewBackgroundColor(this, findViewById(R.id.head_title_parentLayId), R.color.transparent);
        MyUtil.setViewBackgroundColor(this, findViewById(R.id.head_title_parentLayId), R.color.black);
        // onResume uses scannerView without a null check, so the layout must contain
        // autoscanner_view.
        scannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);

        TextView headTitleView = findViewById(R.id.head_title_view_textId);
        MyUtil.setTextSafe(headTitleView, "二维码/条码");
        MyUtil.setTextColorRes(this, headTitleView, R.color.white);

        ImageView backImage = findViewById(R.id.header_back_view);
        // The back button is optional in the layout; without it no click handler is attached.
        if (backImage != null) {
            MyUtil.setImageResourceIfValid(backImage, R.mipmap.ic_back_gray);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume and hands the inherited field b to the scanner view; relies on
        // scannerView from onCreate.
        scannerView.setCameraManager(b);
    }

    /**
     * With no network it only shows a toast; if the login check reports false, nothing at all
     * happens.
     */
    public final void exchangeCoupon(final String encodeCode) {
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            return;
        }
        HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
            }

            @Override
            public void onSuccess(boolean loginstatus) {
                super.onSuccess(loginstatus);
                if (loginstatus) {

                    // Decoding happens only after login is confirmed, so a logged-out user never
                    // reaches the request.
                    String exchangeCode = CipherFactory.decode(encodeCode);
                    KJLoger.log(tag, "=" + exchangeCode);
                    // An empty decoded code stops here with a toast and sends no request.
                    if (MyUtil.isEmptyValue(exchangeCode)) {
                        MyUtil.showToastOnMain(getActivity(), "兑换码为空！");
                        return;
                    }

                    HttpUtil.exchangeCouponByCode(exchangeCode, new HttpCallback() {
                        @Override
                        public void onPreStart() {
                            super.onPreStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);

                            MyUtil.showToastOnMain(getActivity(), "添加失败");
                        }

                        @Override
                        public void onSuccess(BaseBean response) {
                            super.onSuccess(response);
                            // A null response ends silently, with no toast.
                            if (response == null) {
                                return;
                            }
                            // The cast assumes the redeem call yields an AddCouponBean; the nested
                            // getData payload decides whether redemption took effect.
                            AddCouponBean bean = (AddCouponBean) response;
                            if (response.isSuccess()) {
                                AddCouponBean data = bean.getData();
                                // Only this branch changes state and later opens the link; every
                                // other outcome just shows a message.
                                if (data.isResult()) {
                                    AppConstants.batteryLevel = true;
                                    AppConstants.isBuffering = true;
                                    AppConstants.isScanning = true;
                                    AppConstants.isMuted = true;

                                    // Clears local states 7, 3, 8 and 9 to false.
                                    LocalDbHelper.setLocalState(getActivity(), 7, false);
                                    LocalDbHelper.setLocalState(getActivity(), 3, false);
                                    LocalDbHelper.setLocalState(getActivity(), 8, false);
                                    LocalDbHelper.setLocalState(getActivity(), 9, false);

                                    // Receivers registered for this action string are notified
                                    // through MyUtil.sendAppBroadcast.
                                    Intent intent = new Intent("broadcast_action_update_active_page");//就是action
                                    MyUtil.sendAppBroadcast(getActivity(), intent);

                                    MyUtil.showToastOnMain(getActivity(), "兑换成功！");

                                    // Posting to previewView's handler runs openScanResult on the
                                    // main thread one second after the success toast.
                                    previewView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            openScanResult();
                                        }
                                    }, 1000);

                                } else {
                                    // A payload message is shown by the bean itself; otherwise a
                                    // fixed expired-resource toast appears.
                                    if (data.getMessage() != null) {
                                        data.showMessage(getActivity());
                                    } else {
                                        MyUtil.showToastOnMain(getActivity(), "资源已失效");
                                    }
                                }
                            } else {
                                // Server-level failure: its message is preferred, else a generic
                                // retry toast.
                                if (bean.getMessage() != null) {
                                    MyUtil.showToastOnMain(getActivity(), bean.getMessage());
                                } else {
                                    MyUtil.showToastOnMain(getActivity(), "兑换失败，请重试！");
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Returns this so anonymous callbacks, where this means the callback, can pass the activity.
     */
    public final Activity getActivity() {
        return this;
    }

    public final void openScanResult() {
        String dataString = scanUrl;
        Uri uri = Uri.parse(dataString);
        String id = uri.getQueryParameter("id");
        String type = uri.getQueryParameter("type");
        String path = uri.getPath();
        if (MyUtil.isEmptyValue(type)) {
            type = HttpUtil.findLinkPathType(path);
        }

        KJLoger.log(tag, "type = " + type);

        if (!TextUtils.isEmpty(dataString)) {
            KJLoger.log(tag, "path = " + path + "  goId=" + id);
            // Routing needs both path and type; otherwise the raw string is opened as a URL.
            if (MyUtil.isNotEmpty(path) && MyUtil.isNotEmpty(type)) {
                HttpUtil.routeUri(this, uri, path, type, id);
            } else {
                MyUtil.openUrl(getActivity(), dataString);
            }
        } else {
            // An empty scanUrl is also handed to openUrl unchanged.
            MyUtil.openUrl(getActivity(), dataString);
        }
    }

    /**
     * Started for result with request code 445, which the caller's onActivityResult receives.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, YiCaptureActivity.class);
        activity.startActivityForResult(intent, 445);
    }
}
