// Stand-in for the JPush SDK pass-through message (CustomMessage): never delivered here, since nothing is pushed.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
