/*
 * Runs when the user confirms the pay dialog. After network, login and fast-click checks pass, it
 * asks the server for the login state and hands itself, carrying the screen and the 米券 input text,
 * to a PurchaseOnLoginCallback that places the order.
 */
package zenmemex.phonelawyer.activitys;

import callback.BuySuccessCallback;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

public class LoginCheckCallback implements BuySuccessCallback {
    public final ActCouponPayInfo couponPayInfo;
    public final String putMoneyText;

    public LoginCheckCallback(ActCouponPayInfo information, String currentMoney) {
        this.couponPayInfo = information;
        this.putMoneyText = currentMoney;
    }

    @Override
    public void onSuccess() {
        // Only the network check shows a toast here. The login and fast-click checks return
        // without one.
        if (!MyUtil.isNetworkConnected(this.couponPayInfo.getActivity())) {
            MyUtil.showToast(this.couponPayInfo.getActivity(), R.string.no_intnet_tips);
            return;
        }
        if (!MyUtil.requireLogin(this.couponPayInfo.getActivity())) return;
        if (MyUtil.isFastClick()) return;
        HttpUtil.checkLoginState(this.couponPayInfo.getActivity(), new PurchaseOnLoginCallback(this));
    }
}
