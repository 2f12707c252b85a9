// Replacement for the KJFrame library's HttpConfig (not served by any registry): timeout and cache folder shared by all requests.
package org.kymjs.kjframe.http;

public class HttpConfig {
    /** Connect and read timeout in milliseconds. */
    public static int TIMEOUT = 5000;
    /** Folder of the response cache; null keeps the cache in memory. */
    public static String CACHEPATH;
}
