// Stand-in for the JPush SDK tag/alias/mobile result (JPushMessage): never delivered here, since nothing reaches a push server.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private int errorCode;
    private int sequence;
    private String alias;
    private Set<String> tags;
    private String mobileNumber;

    @Override
    public String toString() {
        return "JPushMessage{errorCode=" + errorCode + ", sequence=" + sequence + ", alias='" + alias + "', tags="
                + tags + ", mobileNumber='" + mobileNumber + "'}";
    }
}
