/*
 * Finishes the downloaded-book tap from BuyClickListener: a PurchasedInfo result opens book
 * detail, and any other bean, including null, hands the book to FBReader.oprationToBookReader.
 */
package adapters;

import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.PurchasedInfo;

import org.geometerplus.android.fbreader.FBReader;

import app.config.AppConstants;
import callback.HttpCallback;

public class PurchaseCheckCallback extends HttpCallback {

    public final BuyClickListener outer;

    public PurchaseCheckCallback(BuyClickListener buyClickListener) {
        outer = buyClickListener;
    }

    @Override
    public void onSuccess(BaseBean bean) {
        super.onSuccess(bean);
        if (bean instanceof  PurchasedInfo) {
            outer.adapter.openBookDetail(outer.book);
        } else {
            // The retry flag passed is true only when AppConstants.retryCount is exactly 2.
            FBReader.oprationToBookReader(outer.adapter.activity, outer.book, outer.book.getType(), false, (AppConstants.retryCount == 2), null);
        }
    }
}
