/*
 * Wraps one SearchBookEntity payload in a BaseBean subclass, exposed through a plain getter and
 * setter.
 */
package zenmemex.phonelawyer.allbean.serch;

import zenmemex.phonelawyer.allbean.BaseBean;

public class SerchBookResponse extends BaseBean {

    private SearchBookEntity data;

    public SearchBookEntity getData() {
        return data;
    }

    public void setData(SearchBookEntity data) {
        this.data = data;
    }
}
