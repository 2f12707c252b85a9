// Stand-in for the JVerification SDK pre-login callback (PreLoginListener).
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
