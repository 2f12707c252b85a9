/*
 * Creates a BaseHttpRequest for a context and callback, always supplying a new ResponseParser, so
 * callers pass only those two.
 */
package app.http;

import android.content.Context;

import app.callback.RequestCallback;
import app.debug.DebugConfig;
import app.network.BaseHttpRequest;
import app.parser.ResponseParser;

public class ContextRequest<T> extends BaseHttpRequest<T> {

    static {
        boolean debug = DebugConfig.DEBUG;
    }

    /**
     * 生成请求实例
     *
     * @param context      上下文
     * @param requestLoadListener 请求listener
     */
    public ContextRequest(Context context, RequestCallback<T> requestLoadListener) {
        super(context, requestLoadListener, new ResponseParser());
    }

}
