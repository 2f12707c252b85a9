/*
 * Turns a discount-info reply into the advert it carries. Both outcomes first call f() on the
 * given BaseHttp. A successful body is parsed with Gson into a DiscountBean whose nested data must
 * pass isSuccess and isValid before getAdvert() reaches the wrapped callback.
 */
package zenmemex.phonelawyer.utils;

import com.google.gson.Gson;

import callback.HttpCallback;

import zenmemex.phonelawyer.allbean.DiscountBean;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

public class DiscountInfoCallback extends HttpCallBack {
    private final  BaseHttp client;
    final HttpCallback callback;
    public DiscountInfoCallback(BaseHttp client, HttpCallback callback)
    {
        super();
        this.client=client;
        this.callback=callback;
    }
    @Override
    public void onFailure(int errorNo, String strMsg) {
        if(client!=null)
            client.f();
        KJLoger.log(HttpUtil.getTag(), "discountInfo：errorNo=" + errorNo + " strMsg=" + strMsg);
    }

    @Override
    public void onSuccess(String t) {
        KJLoger.log(HttpUtil.getTag(), "discountInfo：json=" + t);
        if(client!=null)
            client.f();
        // A null body, a null parse, an unsuccessful reply, or missing or invalid data each end
        // silently here. The wrapped callback hears nothing, and on failure it is not called
        // either.
        if(t==null)return;
        Gson gson=new Gson();
        DiscountBean info=gson.fromJson(t, DiscountBean.class);
        if(info==null)return;
        if(!info.isSuccess())return;
        DiscountBean data=info.getData();
        if(data==null||!data.isValid())return;
        if(callback!=null)
            callback.onSuccess(data.getAdvert());
    }
}
