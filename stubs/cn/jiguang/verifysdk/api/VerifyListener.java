// Stand-in for the JVerification SDK token/login callback (VerifyListener).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
