/*
 * Handles taps on a row's purchase button in CollectionAdapter, routing by the book's type and its
 * local download state. Type 3 either opens column detail directly or, when online, does so only
 * after LoginCallback confirms login. A downloaded book whose local file exists needs login, and
 * then PurchaseCheckCallback decides the next screen from a purchase check. Any other book opens
 * book detail. The adapter, book and cart status are fixed at construction, and every path reports
 * the click to the analytics tracker before returning.
 */
package adapters;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

public class BuyClickListener implements View.OnClickListener {

    public final CollectionAdapter adapter;
    public final Book book;
    public final int status;

    public BuyClickListener(CollectionAdapter adapter, Book book, int state) {
        this.adapter = adapter;
        this.book = book;
        this.status = state;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (book.getType() == 3) {
            // When AppConstants.accountLost is true, the account-lost dialog is shown and nothing
            // opens.
            if (AppConstants.accountLost) {
                MyUtil.showAccountLostDialog(adapter.activity);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // When offline, the server login check is skipped and the cached status is used as is;
            // openColumnDetail opens nothing unless that status is 2.
            if (MyUtil.isNetworkConnected(adapter.activity)) {
                HttpUtil.checkLoginState(adapter.activity, new LoginCallback(this));
            } else {
                adapter.openColumnDetail(book, status);
            }
        } else if (LocalDbHelper.isDownloadedById(
                DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType())
                && LocalDbHelper.isLocalFileExists(book.getType(), book.getId())) {
            // 如果已经下载，需要检测登录。
            if (!MyUtil.requireLogin(adapter.activity)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // 检测是否已经购买。
            HttpUtil.runAfterLogin(adapter.activity, book.getId(),
                    book.getType(), new PurchaseCheckCallback(this));
        } else {
            // Covers books that are not marked downloaded in the local database, or whose local
            // file is missing.
            adapter.openBookDetail(book);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
