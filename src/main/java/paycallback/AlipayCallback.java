package paycallback;

import payresult.AlipayResult;

/**
 * Result of an Alipay payment, as AlipayUtil hands it on: the result, the order numbers and the
 * state. onResult is the same event under the name one screen overrides.
 */
public interface AlipayCallback {

    /**
     * Forwards to onResult, so a screen overriding only onResult still gets the result. Overriding
     * this one instead skips onResult.
     */
    default void onPayResult(AlipayResult result, String outTradeNo, String tradeNo, int state) {
        onResult(result, outTradeNo, tradeNo, state);
    }

    default void onResult(AlipayResult result, String outTradeNo, String tradeNo, int state) {
    }
}
