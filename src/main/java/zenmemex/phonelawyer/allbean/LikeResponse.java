/*
 * Wraps a list of RecodeModel under data; getData returns the stored reference, or null if none
 * was set.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class LikeResponse extends BaseBean
{
    private List<RecodeModel> data;

    public List<RecodeModel> getData()
    {
        return data;
    }

    public void setData(List<RecodeModel> data)
    {
        this.data = data;
    }
}
