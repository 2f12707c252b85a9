package zenmemex.phonelawyer.allbean.serch;

import zenmemex.phonelawyer.allbean.BaseBean;

public class SerchInfoResponse extends BaseBean {
    private SearchInfoEntity data;

    public SearchInfoEntity getData() {
        return data;
    }
}
