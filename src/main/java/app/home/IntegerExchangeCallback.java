/*
 * Handles the reply for exchanges whose exchange type is not 1, with the same dialog handling and
 * failure toasts as CouponExchangeCallback. On a successful reply the data string decides what
 * happens. With "100", a gift of type 1 opens ActCouponPayInfo for its activity id and any other
 * gift opens its detail page. Any other value goes to an ActGiftCardList host, and an unsuccessful
 * reply shows the server's message or a retry toast.
 */
package app.home;

import callback.HttpCallback;

import zenmemex.phonelawyer.activitys.ActCouponPayInfo;
import zenmemex.phonelawyer.activitys.ActGiftCardList;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.IntegerStateBean;
import zenmemex.phonelawyer.utils.MyUtil;

public class IntegerExchangeCallback extends HttpCallback {

    public final ExchangeCallback callback;

    public IntegerExchangeCallback(ExchangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int errNo, String strMsg) {
        super.onFailure(errNo, strMsg);
        MyUtil.showToastOnMain(callback.listener.fragment.getActivity(), "兑换失败，请重试！");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        callback.listener.fragment.dismissDialog();
    }

    @Override
    public void onPreStart() {
        super.onPreStart();
        callback.listener.fragment.showDialog();
    }

    @Override
    public void onSuccess(BaseBean bean) {
        super.onSuccess(bean);
        if (bean == null) {
            return;
        }
        callback.listener.fragment.dismissDialog();
        // The cast assumes the integer exchange request produces an IntegerStateBean.
        IntegerStateBean stateBean = (IntegerStateBean) bean;
        if (bean.isSuccess()) {
            if (stateBean.getData().equals("100")) {
                if (callback.gift.getType() == 1) {
                    // A type-1 gift with an empty activity id leads to nothing further once the
                    // dialog is closed.
                    if (MyUtil.isNotEmpty(callback.gift.getActivityId())) {
                        ActCouponPayInfo.startForResult(callback.listener.fragment.getActivity(),
                                callback.gift.getActivityId());
                    }
                } else {
                    // Passes false as fromExchange, unlike the MSG_EXCHANGE path, and leaves the
                    // gift in the list.
                    callback.listener.fragment.openDetail(callback.gift, false);
                }
            } else {
                // The data value itself is passed on as the code, where CouponExchangeCallback
                // passes the fixed "104".
                if (callback.listener.fragment.getActivity() instanceof ActGiftCardList) {
                    ((ActGiftCardList) callback.listener.fragment.getActivity()).onGiftChosen(null, stateBean.getData(), true, false);
                }
            }
        } else {
            String msg = bean.getMessage();
            if (msg != null) {
                bean.showMessage(callback.listener.fragment.getActivity());
            } else {
                MyUtil.showToastOnMain(callback.listener.fragment.getActivity(), "兑换失败，请重试！");
            }
        }
    }
}
