// Replacement for the KJFrame library's HttpCallBack (not served by any registry): the steps of one request, called on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    /** Before the request is sent. */
    public void onPreStart() {
    }

    /** The response body as text (UTF-8). */
    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no response came. */
    public void onFailure(int errorNo, String strMsg) {
    }

    /** Progress of a download: total bytes (-1 when unknown) and bytes so far. */
    public void onLoading(long count, long current) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
