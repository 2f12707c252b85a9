/*
 * Shows a trial-reading web page for a book passed in the starting Intent. initWidget reads the
 * Serializable "book" extra and the "title" extra, builds a URL from ApiUrls.baseUrl and the book
 * id, and loads it into a WebView. The WebView client keeps links inside the view and shows the
 * progress layout while a page loads. When handler receives a message whose what equals
 * loadMessageWhat, it calls returnToDetail, which sets a result and closes the screen.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.common.ApiUrls;

import app.config.AppConstants;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 试读界面
 */
public class ActTryRead extends SecondBaseSwipBackActivity {
    @BindView(id = R.id.head_title_view_textId,click = true)
    public TextView titleView;
    @BindView(id = 2131297030,click = true)
    public ImageView backButton;
    @BindView(id = R.id.book_detail_buy_btnId,click = true)
    public Button buyButton;
    @BindView(id = R.id.act_case_webviewId)
    public WebView webView;
    @BindView(id = R.id.lineanLay_progressDialogId)
    public LinearLayout progressLayout;
    @BindView(id = R.id.requst_errId)
    public TextView errorView;
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.shadowId)
    public View shadowView;
    public WebViewClient webViewClient;
    public String title;
    public Book book;
    public String url = "";
    public final int loadMessageWhat = 7;
    public boolean pageLoaded = false;
    /**
     * Only messages whose what equals loadMessageWhat (7) do anything; any other what value is
     * ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == loadMessageWhat) {
                returnToDetail();
            }
        }
    };
    public String logTag = "--ActTryRead--";
    public final int defaultTimeout=100;
    /**
     * 返回到详情页
     */
    public final void returnToDetail() {
        // The result, code 123 with an Intent aimed at ActBookDetail, is set before onBackPressed
        // so it reaches the caller when this screen closes.
        setResult(123, new Intent(this, ActBookDetail.class));
        onBackPressed();
        AppConstants.batteryLevel = true;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // If the activity is no longer valid, setup stops before any WebView configuration or
        // load.
        if(!MyUtil.isActivityValid(this)){
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            book = (Book) intent.getSerializableExtra("book");
            // A missing book extra returns before the WebView is configured, so nothing is loaded
            // and the title stays unset.
            if(book == null){
                return;
            }
            title = intent.getStringExtra("title");
            titleView.setText("(\u8bd5\u8bfb) "+title);

            // For example, a book whose getId returns 42 gives baseUrl + "/tryread.aspx?id=42".
            url = ApiUrls.baseUrl + "/tryread.aspx?id=" + book.getId();
            KJLoger.log(logTag, "loadUrl = " + url);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHapticFeedbackEnabled(false);
        MyUtil.removeJsInterfaces(webView);
        webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写的作用是，方法返回true时，点击WebView里面的超链接后不启动手机的浏览器，而继续在WebView中继续显示
                //如果不重写该方法，就会启动手机的浏览器访问超链接
                view.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(view, url);
                // The link was already loaded into this view on the line above, so returning true
                // tells WebView not to handle it any further.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress layout is shown at each page start and hidden at each finish.
                // pageLoaded is set to true at the first finish and is not reset anywhere in this
                // class.
                if (progressLayout.getVisibility() == View.GONE) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(progressLayout.getVisibility() == View.VISIBLE){
                    progressLayout.setVisibility(View.GONE);
                }
                pageLoaded = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load. The error text appears only if progressDialog was
                // still visible; otherwise the views stay as they are.
                handler.cancel();// Android默认的处理方式
                if (progressDialog.getVisibility() == View.VISIBLE) {
                    progressDialog.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }

        };
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_try_read);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.book_detail_buy_btnId:
                break;

            case R.id.head_back_para_id:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
