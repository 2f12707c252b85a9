/*
 * Works out which page to show from the launching intent and loads it in a JavaScript-enabled
 * WebView. initData resolves type, id, url and title. It prefers a url passed in and otherwise
 * builds one from the id and type. initWidget relies on those fields being filled first; it sets
 * the heading and starts loading, while the WebView client shows the progress view during each
 * page load and hides it when loading finishes. Back presses walk the WebView's history before
 * leaving the page.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Detail page of a law (type 1) or a case (type 2): the server's detail page in a WebView. Callers
 * hand in the page as "url", or the item as "bean" or "id" with "type", and the heading as "title".
 */
public class ActCaseDetail extends SecondBaseSwipBackActivity {

    public static final String logTag = "--ActCaseDetail--";

    @BindView(id = R.id.webView)
    public WebView webView;
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;

    public int type;
    public String id;
    public String url;
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any view is
        // inflated.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_case_detail);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // A missing type means 2, a case.
        type = intent.getIntExtra("type", 2);
        id = intent.getStringExtra("id");
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        CaseBean bean = (CaseBean) intent.getSerializableExtra("bean");
        if (bean != null) {
            // A non-zero type on the bean overrides the extra, but id and title from the extras
            // win; the bean only fills those still null.
            if (bean.getType() != 0) type = bean.getType();
            if (id == null) id = bean.getDocId();
            if (title == null) title = bean.getTitle();
        }
        // A url is built only when none was passed and an id is known; type 1 uses the law
        // endpoint and any other type the case one, e.g. type 1 and id "7" give LAW_DETAIL_URL +
        // "7".
        if (TextUtils.isEmpty(url) && id != null) {
            url = (type == 1 ? ApiUrls.LAW_DETAIL_URL : ApiUrls.CASE_DETAIL_URL) + id;
        }
        if (TextUtils.isEmpty(title)) {
            title = type == 1 ? "法规详情" : "案例详情";
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText(MyUtil.filterHtml(title)); // the heading exists from the base's initWidget on
        KJLoger.log(logTag, "url = " + url);
        // Without a url the empty state is shown and the WebView is never configured or loaded.
        if (TextUtils.isEmpty(url)) {
            progressDialog.setEmptyVisible(true);
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every navigation inside the page, so the loader reappears when a link
                // is followed.
                progressDialog.setVisibility(View.VISIBLE);
                progressDialog.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // While the WebView has history, back returns to the previous page instead of closing the
        // activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return type == 1 ? "法规详情" : "案例详情";
    }
}
