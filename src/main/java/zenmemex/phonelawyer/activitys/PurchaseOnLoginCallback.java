/*
 * Ends the purchase chain. When the login-state check reports logged in, it calls purchaseCoupon
 * on the screen held by the LoginCheckCallback, passing its stored input text; a false result does
 * nothing.
 */
package zenmemex.phonelawyer.activitys;

import callback.HttpCallback;

public class PurchaseOnLoginCallback extends HttpCallback {
    public final LoginCheckCallback loginCheckCallback;

    public PurchaseOnLoginCallback(LoginCheckCallback loginCheckCallback) {
        this.loginCheckCallback = loginCheckCallback;
    }

    @Override
    public void onSuccess(boolean login) {
        super.onSuccess(login);
        if (login) {
            this.loginCheckCallback.couponPayInfo.purchaseCoupon(loginCheckCallback.putMoneyText);
        }
    }
}
