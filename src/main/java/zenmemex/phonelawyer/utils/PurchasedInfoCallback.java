/*
 * Second step of a purchase check. It compares the resource address from the server with the one
 * stored in the local database and reports to the callback held by the PurchaseStatusCallback. A
 * failure is reported as onSuccess with an empty string, onFinish is forwarded, and a bean that is
 * not a PurchasedInfo sends nothing.
 */
package zenmemex.phonelawyer.utils;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import callback.HttpCallback;

import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.PurchasedInfo;

import org.kymjs.kjframe.utils.KJLoger;

public class PurchasedInfoCallback extends HttpCallback {
    private final PurchaseStatusCallback outer;
    public PurchasedInfoCallback(PurchaseStatusCallback callback) {
        outer=callback;
    }
    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        if(outer.callback!=null)
            outer.callback.onSuccess("");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if(outer.callback!=null)
            outer.callback.onFinish();
    }

    @Override
    public void onSuccess(BaseBean bean) {
        super.onSuccess(bean);
        if(bean instanceof PurchasedInfo)
        {
            PurchasedInfo info = (PurchasedInfo) bean;
            String url=info.getUrl();
            KJLoger.log(HttpUtil.getTag(), "文件服务器资源地址epubUrl = " + url);

            SQLiteDatabase db= DbManager.getInstance().getWritableDatabase();
            String localUrl= LocalDbHelper.getFileUrl(db, outer.resourceId, outer.resourceType);
            // Only differing addresses clear the cache and pass the PurchasedInfo on: server "b"
            // with local "a" does both. Equal addresses, or either one empty, send an empty
            // BaseBean instead.
            if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(localUrl)&&!url.equals(localUrl))
            {
                KJLoger.log(HttpUtil.getTag(), "网络地址与本地地址不一致");
                MyUtil.clearCache(outer.context, outer.resourceId, outer.resourceType, url);
                if(outer.callback!=null)
                    outer.callback.onSuccess(info);
            }
            else if(outer.callback!=null)
                outer.callback.onSuccess(new BaseBean());
        }
    }
}
