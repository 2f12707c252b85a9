// Replacement for the KJFrame library's Request (not served by any registry): handle of one queued request.
package org.kymjs.kjframe.http;

public class Request<T> {
    private final String method;
    private final String url;
    private volatile boolean canceled;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** A canceled request delivers no further callbacks. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
