/*
 * Wraps KJHttp so each request logs its URL and parameters, and each reply body is logged before
 * the caller's callback sees it. doRequest and doRawRequest send through the superclass's v, and l
 * sends through the superclass's l. j reuses l with the shared defaultParams. defaultParams is
 * built with chained addParam and addGetParam calls and is read by the requestWithDefault methods
 * and j, so it stays on this instance across requests.
 */
package zenmemex.phonelawyer.utils;

import java.io.File;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.Request;
import org.kymjs.kjframe.utils.KJLoger;

public class BaseHttp extends KJHttp {
    public final String logTag="--BaseHttp--";
    /**
     * Null until addParam or addGetParam is called. In that case doRequest substitutes an empty
     * BaseParams, while j passes null on to l.
     */
    public BaseParams defaultParams;
    public Request<byte[]> doRequest(final String url, BaseParams params, final boolean forceRequest, final HttpCallBack callback)
    {
        // If no JSON body has been built yet, it is built first so the log line shows it. The line
        // after builds again in every case, and turns a null params into a fresh BaseParams that
        // carries only the Authorization header.
        if(params!=null) {
            if(params.getJsonParams()==null){params.build();}
            KJLoger.log(logTag, "url==" + url + "  params=" + params.getJsonParams());
        }
        else
            KJLoger.log(logTag, "url==" + url + "  params=null");
        params=params==null?new BaseParams():params.build();
        // Each wrapped method forwards only when the caller's callback is non-null, so a null
        // callback is allowed. onSuccess logs the body with its URL first.
        return super.v(url, params, forceRequest, new HttpCallBack() {
            @Override
            public void onPreStart() {
                if(callback!=null)
                    callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                KJLoger.log(logTag, "\n======================start=======================\n接口：" + url + "\n数据：\n" + t + "\n======================================end===========================");
                if(callback!=null)
                    callback.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if(callback!=null)
                    callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                if(callback!=null)
                    callback.onFinish();
            }

            @Override
            public void onLoading(long count, long current) {
                if(callback!=null)
                    callback.onLoading(count, current);
            }
        });
    }
    public Request<byte[]> doRawRequest(final String url, BaseParams params, final boolean forceRequest, final HttpCallBack callback)
    {
        // Unlike doRequest, params are passed on as given: there is no build step and no empty
        // default for null.
        if(params!=null)
            KJLoger.log(logTag, "url==" + url + "  params=" + params.getJsonParams());
        else
            KJLoger.log(logTag, "url==" + url + "  params=null");
        return super.v(url, params, forceRequest, new HttpCallBack() {
            @Override
            public void onPreStart() {
                if(callback!=null)
                    callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                KJLoger.log(logTag, "\n======================start=======================\n接口：" + url + "\n数据：\n" + t + "\n======================================end===========================");
                if(callback!=null)
                    callback.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if(callback!=null)
                    callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                if(callback!=null)
                    callback.onFinish();
            }

            @Override
            public void onLoading(long count, long current) {
                if(callback!=null)
                    callback.onLoading(count, current);
            }
        });
    }

    public void requestInBackground(final String url, final HttpParams params, final boolean forceRequest, final HttpCallBack callback)
    {
        // Runs l on a new thread and discards the Request it returns, so results arrive only
        // through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                l(url, params, forceRequest, callback);
            }
        }).start();
    }

    public Request<byte[]> requestWithParams(final String url, final BaseParams params, final boolean forceRequest, final HttpCallBack callback)
    {
        return doRequest(url, params, forceRequest, callback);
    }
    /**
     * Sends defaultParams without forcing the request. The next method makes the same call but
     * lets the caller choose forceRequest.
     */
    public Request<byte[]> requestWithDefaultParams(final String url, final HttpCallBack callback)
    {
        return doRequest(url, defaultParams, false, callback);
    }
    public Request<byte[]> requestWithDefaultParamsAndCache(final String url, final boolean forceRequest, final HttpCallBack callback)
    {
        return doRequest(url, defaultParams, forceRequest, callback);
    }
    public BaseHttp addParam(String name, Object param)
    {

        if(defaultParams==null)
            defaultParams=new BaseParams();

        // A value that MyUtil.isEmptyValue flags is stored as null, which makes JSONObject.put
        // remove the key, so it also clears an earlier entry with that name. The cast selects the
        // String overload.
        if(MyUtil.isEmptyValue(param))
            defaultParams.put(name, (String) null);
        else
            defaultParams.put(name, param);
        return this;
    }
    public BaseHttp addGetParam(String name, Object param)
    {
        if(defaultParams==null)
            defaultParams=new BaseParams();
        // Only String, Integer and File values go through putGet into HttpParams' own fields
        // rather than the JSON body. Any other type is skipped without error, and this is still
        // returned for chaining.
        if(param instanceof String)
            defaultParams.putGet(name, (String) param);
        else if(param instanceof Integer)
            defaultParams.putGet(name, (Integer)param);
        else if(param instanceof File)
            defaultParams.putGet(name, (File)param);
        return this;
    }
    public void setJsonParams(String str)
    {
        // Does nothing if no parameter has been added yet, because defaultParams is still null.
        if(defaultParams!=null)
            defaultParams.putJsonParams(str);
    }

    // method 1 sends the default params as a JSON request, anything else goes through j()
    public Request<byte[]> requestByMethod(String url, int method, HttpCallBack callback) {
       if(method==1)
           return requestWithDefaultParams(url, callback);
        else
           return j(url, callback);
    }
    @Override
    public Request<byte[]> j(String url, HttpCallBack callback) {
        // Passes the shared defaultParams as they are, without calling build, and never forces the
        // request.
        return l(url, defaultParams, false, callback);
    }

    @Override
    public Request<byte[]> l(final String url, final HttpParams params, final boolean forceRequest, final HttpCallBack callback) {
        // The same logging wrapper as doRequest, around the superclass's l. When params is null,
        // only the URL is logged.
        KJLoger.log(logTag, "url==" + url + (params==null?"":("  params=" + params.getJsonParams())));
        return super.l(url, params, forceRequest, new HttpCallBack() {
            @Override
            public void onPreStart() {
                if(callback!=null)
                    callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                KJLoger.log(logTag, "\n======================start=======================\n接口：" + url + "\n数据：\n" + t + "\n======================================end===========================");
                if(callback!=null)
                    callback.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if(callback!=null)
                    callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                if(callback!=null)
                    callback.onFinish();
            }

            @Override
            public void onLoading(long count, long current) {
                if(callback!=null)
                    callback.onLoading(count, current);
            }
        });
    }

    @Override
    public Request<byte[]> t(String url, HttpParams params, boolean forceRequest, HttpCallBack callback) {
        // t and u add nothing and pass straight to the superclass.
        return super.t(url, params, forceRequest, callback);
    }

    @Override
    public Request<byte[]> u(String url, HttpParams params, HttpCallBack callback) {
        return super.u(url, params, callback);
    }
}
