// Replacement for the KJFrame library's HttpParams (not served by any registry): headers, URL/form fields, file parts and a JSON body.
package org.kymjs.kjframe.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, Object> fileParams = new LinkedHashMap<>();
    private String jsonParams;
    private String contentType;

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, int value) {
        urlParams.put(key, String.valueOf(value));
    }

    /** A file sent as a multipart part. */
    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    /** File content sent as a multipart part. */
    public void put(String key, byte[] data) {
        fileParams.put(key, data);
    }

    public void putHeaders(String key, String value) {
        headers.put(key, value);
    }

    /** The body sent as application/json. */
    public void putJsonParams(String json) {
        jsonParams = json;
    }

    /** The Content-Type header sent with the body, in place of the one that fits the body. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, Object> getFileParams() {
        return fileParams;
    }
}
