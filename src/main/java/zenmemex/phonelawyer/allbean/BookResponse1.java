/*
 * Wraps one Book under data; unlike the sibling wrappers, it does not extend BaseBean.
 */
package zenmemex.phonelawyer.allbean;

public class BookResponse1
{
    private Book data;

    public Book getData()
    {
        return data;
    }

    public void setData(Book data)
    {
        this.data = data;
    }
}
