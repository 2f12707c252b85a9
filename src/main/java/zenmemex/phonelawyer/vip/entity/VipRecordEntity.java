package zenmemex.phonelawyer.vip.entity;

import java.util.List;
import zenmemex.phonelawyer.allbean.BaseBean;

public class VipRecordEntity extends BaseBean {
    private List<VipRecordEntity> data;

    public List<VipRecordEntity> getData() {
        return data;
    }
}
