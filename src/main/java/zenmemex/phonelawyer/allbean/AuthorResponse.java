/*
 * Response wrapper whose data payload is a single Book, on top of BaseBean.
 */
package zenmemex.phonelawyer.allbean;

public class AuthorResponse extends BaseBean {

    private Book data;

    public Book getData() {
        return data;
    }

    public void setData(Book data) {
        this.data = data;
    }
}
