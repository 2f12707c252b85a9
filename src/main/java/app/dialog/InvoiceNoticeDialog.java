/*
 * Shows one centered dialog whose body switches between a fixed text notice and a web page loaded
 * from ApiUrls.taxIdNoteUrl. Both constructors run initView, which inflates the layout, sizes the
 * window and wires the close and known buttons to onClick, which then dismisses the dialog.
 * showMode picks which body is visible. The text view and the web view are each looked up and
 * filled only on the first call for their mode, so later calls just flip visibility. The web
 * view's client shows progressDialog while a page loads and hides it when loading ends.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.MyUtil;

import app.common.ApiUrls;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 发票须知或纳税人识别号说明的对话框
 */
public class InvoiceNoticeDialog extends Dialog implements View.OnClickListener {
    /**
     * 发票须知模式
     */
    public static final int MODE_NOTICE = 1;

    /**
     * 纳税人识别号说明模式
     */
    public static final int MODE_TAX_ID = 2;

    /**
     * titleText and cardView are bound in initView; contentText and webView stay null until
     * showMode first needs them.
     */
    public TextView titleText;
    public TextView contentText;
    public WebView webView;
    public CardView cardView;

    /**
     * Text for MODE_NOTICE; it is written into contentText only once, on the first MODE_NOTICE
     * call.
     */
    public final String noticeContent =
            "1.发票金额不含米券、优惠券等支付的部分；\n" +
                    "2.电子普通发票是税务局认可的有效收付款凭证，其法律效力、基本用途及使用规定同纸质发票，如需纸质发票可自行下载打印；\n" +
                    "3.云帆书屋全面启用电子普通发票，用户可在Web端点击“我的发票”及在App端点击“帐户余额”后选择页面右上角“发票”，查看历史发票记录；\n" +
                    "4.请按照税法规定使用发票。";

    public InvoiceNoticeDialog(Context context) {
        super(context);
        initView(context);
    }


    /**
     * Set from the context passed to initView.
     */
    public Activity activity;

    /**
     * Loading indicator made visible from onPageStarted and hidden from onPageFinished.
     */
    public MyProgressDialog progressDialog;

    public final void initView(Context ctx) {
        // ctx must be an Activity, or this cast throws ClassCastException before any view is
        // built.
        activity = (Activity) ctx;

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialog_content = inflater.inflate(R.layout.invoice_notice_dialog, null);

        titleText = (TextView) dialog_content.findViewById(R.id.titleId);
        cardView = (CardView) dialog_content.findViewById(R.id.cardview);

        progressDialog = (MyProgressDialog) dialog_content.findViewById(R.id.loading_progress);

        dialog_content.findViewById(R.id.close).setOnClickListener(this);
        dialog_content.findViewById(R.id.known).setOnClickListener(this);

        // Content must be set before the window tweaks below and before showMode, whose
        // findViewById calls search this content.
        setContentView(dialog_content);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dialog width is the value from DensityUtils.getScreenW less the 50 passed to DensityUtils.dip2px,
        // leaving a margin around the centered card.
        lp.width = DensityUtils.getScreenW(ctx) - DensityUtils.dip2px(ctx, 50);
        window.setAttributes(lp);
    }

    /**
     * Accepts MODE_NOTICE or MODE_TAX_ID; any other value matches no case and changes nothing.
     * Switching modes back and forth keeps the views already filled, so the web page is not loaded
     * again.
     */
    public void showMode(int mode) {
        switch (mode) {
            case MODE_NOTICE:
                MyUtil.setTextSafe(titleText, "发票须知");
                // The null check means the lookup and the text fill happen once per dialog
                // instance.
                if (contentText == null) {
                    contentText = findViewById(R.id.contentId);
                    MyUtil.setTextSafe(contentText, noticeContent);
                }
                MyUtil.setVisibilityIfChanged(contentText, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.webview_parent), View.GONE);
                break;
            case MODE_TAX_ID:
                MyUtil.setTextSafe(titleText, "纳税人识别号说明");
                // Settings, client and loadUrl run only on the first MODE_TAX_ID call; later calls
                // reuse the loaded page.
                if (webView == null) {
                    webView = findViewById(R.id.webviewId);

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setUseWideViewPort(true);
                    //隐藏水平滚动条
                    webView.setHorizontalScrollBarEnabled(false);

                    // The client is set before loadUrl so the first page's start and finish
                    // callbacks reach it.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView webView, String s) {
                            super.onPageFinished(webView, s);

                            MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
                        }

                        @Override
                        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                            super.onPageStarted(webView, s, bitmap);

                            MyUtil.setVisibilityIfChanged(progressDialog, View.VISIBLE);
                        }

                    });
                    String webViewUrl = ApiUrls.taxIdNoteUrl;
                    webView.loadUrl(webViewUrl);
                    // Reports the same url to the Sensors Data SDK alongside the real load.
                    SensorsDataAutoTrackHelper.loadUrl2(webView, webViewUrl);
                }
                MyUtil.setVisibilityIfChanged(contentText, View.GONE);
                MyUtil.setVisibilityIfChanged(findViewById(R.id.webview_parent), View.VISIBLE);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Both ids fall through to one dismissal, and isShowing skips dismiss for a dialog already
        // hidden; any other id is only tracked.
        switch (v.getId()) {
            case R.id.close:
            case R.id.known: {
                if (isShowing()) {
                    dismiss();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Same setup as the one-argument constructor, with an explicit theme.
     */
    public InvoiceNoticeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }
}
