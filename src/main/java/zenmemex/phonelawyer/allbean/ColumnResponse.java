/*
 * Wraps one Material under data, the same type BookList uses for columnsList and materialList.
 */
package zenmemex.phonelawyer.allbean;

public class ColumnResponse extends BaseBean
{
    private Material data;

    public Material getData()
    {
        return data;
    }

    public void setData(Material data)
    {
        this.data = data;
    }
}
