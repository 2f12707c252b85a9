// Stand-in for the JVerification SDK auth page events (AuthPageEventListener): the page never opens, so no event comes.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
