/*
 * Wraps one LawData payload in a BaseBean subclass, exposed through a plain getter and setter.
 */
package zenmemex.phonelawyer.allbean.serch;

import zenmemex.phonelawyer.allbean.BaseBean;

public class LawResponse extends BaseBean {

    private LawData data;

    public LawData getData() {
        return data;
    }

    public void setData(LawData data) {
        this.data = data;
    }
}
