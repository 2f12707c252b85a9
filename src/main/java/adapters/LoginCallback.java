/*
 * Finishes the type 3 tap from BuyClickListener: when the server reports a logged-in user, it
 * opens column detail with the listener's book and cart status.
 */
package adapters;

import callback.HttpCallback;

public class LoginCallback extends HttpCallback {

    public final BuyClickListener outer;

    public LoginCallback(BuyClickListener buyClickListener) {
        outer = buyClickListener;
    }

    @Override
    public void onSuccess(boolean isLogin) {
        super.onSuccess(isLogin);
        if (isLogin) {
            //如果登录成功，则打开专栏详情
            outer.adapter.openColumnDetail(outer.book, outer.status);
        }
    }
}
