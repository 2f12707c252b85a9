package zenmemex.phonelawyer.vip.entity;

import java.util.List;

import zenmemex.phonelawyer.allbean.BaseBean;

/**
 * Server answer with the user's VIP purchase records; each record is one of these too.
 */
public class VipRecordEntity extends BaseBean {
    /**
     * The same class serves both levels: data is read on the answer, while title, price and
     * createTime are read on each record.
     */
    private List<VipRecordEntity> data;
    /** One record (an element of data): the membership bought, its price and when. */
    private String title;
    private String price;
    private String createTime;

    public List<VipRecordEntity> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getCreateTime() {
        return createTime;
    }
}
