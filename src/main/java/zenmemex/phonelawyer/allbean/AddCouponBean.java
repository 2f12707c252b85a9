package zenmemex.phonelawyer.allbean;

/**
 * Server answer to a gift card or coupon code: whether it was taken, and the card.
 */
public class AddCouponBean extends BaseBean {
    /**
     * Same nesting as ActivityInfoBean: result, coupon and code may sit on the inner data object.
     */
    private AddCouponBean data;
    private boolean result;
    private GiftBean coupon;
    private String code;

    public AddCouponBean getData() {
        return data;
    }

    public boolean isResult() {
        return result;
    }

    public GiftBean getCoupon() {
        return coupon;
    }

    public String getCode() {
        return code;
    }
}
