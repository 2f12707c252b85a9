package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CouponList extends BaseBean {
    private List<GiftBean> data;

    public List<GiftBean> getData() {
        return data;
    }
}
