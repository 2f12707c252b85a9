package paysign;

import org.apache.http.NameValuePair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/**
 * Signs a WeChat Pay request: the parameters as "k1=v1&k2=v2&...&key=API_KEY" in the order given
 * (the callers add them sorted by name), then MD5 in upper-case hex.
 */
public class PaySignUtil {

    /** Seconds since the epoch, as the pay request's timestamp. */
    public static long getTimeStamp() {
        // Integer division truncates: 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    public static String sign(List<? extends NameValuePair> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The signature covers the parameters in list order, so callers must pass them sorted by
        // name. A null value is appended as "null".
        for (NameValuePair p : params) {
            sb.append(p.getName()).append('=').append(p.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            // The Java platform must support MD5. The text is hashed as UTF-8.
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two upper-case hex digits per byte, e.g. 0x0a as "0A", 32 characters in all.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
