package zenmemex.phonelawyer.allbean;

public class AddCouponBean extends BaseBean {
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
