/*
 * Response wrapper that adds one BookList payload, data, to the fields of BaseBean.
 */
package zenmemex.phonelawyer.allbean;

public class AllInfoResponse extends BaseBean {
    private BookList data;

    public BookList getData() {
        return data;
    }

    public void setData(BookList data) {
        this.data = data;
    }
}
