/*
 * Runs after the login check that ExchangeClickListener starts. When the user is logged in, it
 * sends a gift with exchange type 1 to the coupon-by-id exchange and any other gift to the integer
 * exchange. It passes itself along so the reply handler can reach both the gift and the fragment.
 */
package app.home;

import callback.HttpCallback;

import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.utils.HttpUtil;

public class ExchangeCallback extends HttpCallback {

    public final ExchangeClickListener listener;

    public final GiftBean gift;

    public ExchangeCallback(ExchangeClickListener listener, GiftBean gift) {
        this.listener = listener;
        this.gift = gift;
    }

    @Override
    public void onSuccess(boolean hasLog) {
        super.onSuccess(hasLog);
        if (hasLog) {
            if(gift.getExchangeType() == 1){
                HttpUtil.exchangeCouponById(gift.getId(),new CouponExchangeCallback(this));
            }else{
                HttpUtil.exchangeCoupon(gift.getId(), new IntegerExchangeCallback(this));
            }
        }
    }
}
