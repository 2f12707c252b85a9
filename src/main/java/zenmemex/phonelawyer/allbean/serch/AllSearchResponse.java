/*
 * Response wrapper whose only payload is a SearchAllBean, read and replaced through one getter and
 * setter pair.
 */
package zenmemex.phonelawyer.allbean.serch;

import zenmemex.phonelawyer.allbean.BaseBean;

public class AllSearchResponse extends BaseBean {
    private SearchAllBean data;

    public SearchAllBean getData() {
        return data;
    }

    public void setData(SearchAllBean data) {
        this.data = data;
    }
}
