/*
 * First step of a purchase check. It forwards onPreStart to the wrapped callback and turns a
 * failure into its onFinish. When the purchase exists, it starts the resource-address request with
 * a PurchasedInfoCallback that reads this object's fields. A false result forwards nothing.
 */
package zenmemex.phonelawyer.utils;

import android.content.Context;

import callback.HttpCallback;

public class PurchaseStatusCallback extends HttpCallback {
    /**
     * Package-private; PurchasedInfoCallback reads these through its outer reference.
     */
    final HttpCallback callback;
    final String resourceId;
    final int resourceType;
    final Context context;
    public PurchaseStatusCallback(HttpCallback callback, String resourceId, int resourceType, Context c)
    {
        this.callback=callback;
        this.resourceId=resourceId;
        this.resourceType=resourceType;
        context=c;
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        if(callback!=null)
            callback.onFinish();
    }

    @Override
    public void onPreStart() {
        super.onPreStart();
        if(callback!=null)
            callback.onPreStart();
    }

    @Override
    public void onSuccess(boolean isExist) {
        super.onSuccess(isExist);
        // only a confirmed purchase goes on to fetch the file address
        if (isExist) {
            HttpUtil.getResourceUrl(resourceId, resourceType, new PurchasedInfoCallback(this));
        }
    }
}
