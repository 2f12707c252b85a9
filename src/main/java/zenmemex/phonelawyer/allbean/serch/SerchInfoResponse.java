package zenmemex.phonelawyer.allbean.serch;

import zenmemex.phonelawyer.allbean.BaseBean;

/**
 * Server answer to a search of materials.
 */
public class SerchInfoResponse extends BaseBean {
    /**
     * The materials and their total; null when the answer carries none.
     */
    private SearchInfoEntity data;

    public SearchInfoEntity getData() {
        return data;
    }
}
