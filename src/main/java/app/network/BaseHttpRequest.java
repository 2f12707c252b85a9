package app.network;

import android.content.Context;

import app.callback.RequestCallback;
import app.parser.ResponseParser;

/**
 * Base of a request: the context it runs in, its listener and the parser of its response.
 */
public abstract class BaseHttpRequest<T> {

    protected final Context context;
    protected final RequestCallback<T> requestLoadListener;
    protected final ResponseParser parser;

    /**
     * The three stay fixed for the request's life, and subclasses read them directly. None is
     * checked for null.
     */
    public BaseHttpRequest(Context context, RequestCallback<T> requestLoadListener, ResponseParser parser) {
        this.context = context;
        this.requestLoadListener = requestLoadListener;
        this.parser = parser;
    }
}
