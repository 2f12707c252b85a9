/*
 * Builds a JSON request on the KJHttp builder and turns its text reply into typed data for a
 * TypedHttpCallback. Callers run init with the url, add fields through addParam, call build to
 * pass parameters, method and cache mode to the parent builder, then request, which registers the
 * inner callback, stores the listener and attaches a BaseHttp. The inner callback hands the raw
 * reply to the listener, then parses it as a Result or a ResultList according to isList and calls
 * onData, onListData or onFailure.
 */
package app.util2;

import android.util.Log;

import java.io.IOException;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.allbean.Result;
import zenmemex.phonelawyer.allbean.ResultList;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

public class JsonHttpRequest<T> extends KJHttp.Builder {
    public String logTag = "--HttpRequest--";
    public String url;
    public JSONObject params = null;
    public BaseParams requestParams = null;
    public BaseHttp http = null;
    public int requestMethod = 1;
    public int cacheMode = 1;
    public boolean isList;
    public TypedHttpCallback<T> listener;

    public JsonHttpRequest addParam(String key, Object val) {
        try {
            // The first field creates the object and seeds it with the app's version name, so
            // every request with parameters carries it; a later put with the same key overwrites.
            if (params == null) {
                params = new JSONObject();
                params.put("version", MyUtil.getVersionName(AiFaApplication.getInstance()));
            }
            params.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonHttpRequest build() {
        // With no preset BaseParams, the JSON fields are wrapped in a new one; if none were added,
        // no JSON text is put into it.
        if (requestParams == null) {
            requestParams = new BaseParams();
            if (params != null) {
                KJLoger.log(logTag, "参数："+params.toString());
                requestParams.putJsonParams(params.toString());
            }
        } else {
            if (cacheMode == 1 && requestParams.getJsonParams() == null) {
                requestParams.build();
            }
        }
        super.e(requestParams);
        super.d(requestMethod);
        super.c(cacheMode);
        super.i(false);
        return this;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public JsonHttpRequest a(HttpCallBack callBack) {
        super.a(callBack);
        return this;
    }

    @Override
    public JsonHttpRequest c(int cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * The field is cleared after use, so a repeated call does nothing.
     */
    public void cancelRequest() {
        if (http != null) {
            http.f();
            http = null;
        }
    }

    public JsonHttpRequest setRequestMethod(int method) {
        this.requestMethod = method;
        return this;
    }

    public JsonHttpRequest init(String url, boolean isList) {
        super.h(url);
        this.url = url;
        this.isList = isList;
        return this;
    }

    public JsonHttpRequest setList(boolean isList) {
        this.isList = isList;
        return this;
    }

    public JsonHttpRequest setRequestParams(BaseParams requestParams) {
        this.requestParams = requestParams;
        return this;
    }
    public void prepareHttp()
    {
        if (http == null) {
            http = new BaseHttp();
        }
        g(http);
    }
    /**
     * build must run first for params and method to reach the parent builder; the callback is
     * registered and the listener stored before prepareHttp attaches the BaseHttp.
     */
    public void request(TypedHttpCallback<T> listener) {
        a(callback);
        this.listener = listener;
        prepareHttp();
    }
    public void probeResponse() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .method(String.valueOf(requestMethod), null)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String msg = response.body().string();
                Log.d("response", msg);
            }
        });
    }

    public HttpCallBack callback = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            KJLoger.log(logTag, "\n======================start=======================\n" +
                    "接口：" + getUrl() + "\n数据：\n" + t + "\n======================================end===========================");
            // An empty reply goes to onSuccess but is never parsed, so neither onData nor
            // onFailure fires.
            if (MyUtil.isEmptyValue(t)) {
                if (listener != null) {
                    listener.onSuccess(t);
                }
            } else if (listener != null) {
                // The raw text always reaches the listener before any parsing.
                listener.onSuccess(t);
                try {
                    if (isList) {
                        ResultList<T> data = ResultList.fromJson(t, listener.getEntityClass());
                        // A reply that parses to null ends handling with no further callback.
                        if (data == null) {
                            return;
                        }
                        if (data.isSuccess()) {
                            listener.onListData(data.getData());
                        } else {
                            // An unsuccessful reply goes through onFailure below, so the listener
                            // receives its state and message.
                            onFailure(data.getState(), data.getMessage());
                        }
                    } else {
                        Result<T> data = Result.fromJson(t, listener.getEntityClass());
                        if (data == null) {
                            return;
                        }
                        if (data.isSuccess()) {
                            listener.onData(data.getData());
                        } else {
                            onFailure(data.getState(), data.getMessage());
                        }
                    }
                } catch (Exception e) {
                    KJLoger.log("---HttpRequest-解析异常--", e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);
            if (listener != null) {
                listener.onFailure(errorNo, strMsg);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (listener != null) {
                listener.onFinish();
            }
            // List requests keep their BaseHttp after finishing; the others are cancelled and the
            // field cleared.
            if (!isList) {
                cancelRequest();
            }
        }

        @Override
        public void onPreStart() {
            super.onPreStart();
            if (listener != null) {
                listener.onPreStart();
            }
        }
    };

}
