/*
 * Wraps a CartList under data on top of BaseBean's shared fields; getData returns null until
 * setData runs.
 */
package zenmemex.phonelawyer.allbean;

public class CartListBeanResponse extends BaseBean
{
    private CartList data;

    public CartList getData()
    {
        return data;
    }

    public void setData(CartList data)
    {
        this.data = data;
    }
}
