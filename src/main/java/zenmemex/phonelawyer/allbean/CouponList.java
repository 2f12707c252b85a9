package zenmemex.phonelawyer.allbean;

import java.util.List;

/**
 * Server answer with a list of gift cards and coupons.
 */
public class CouponList extends BaseBean {
    /**
     * Null, not empty, when the answer carries no data field.
     */
    private List<GiftBean> data;

    public List<GiftBean> getData() {
        return data;
    }
}
