/*
 * Holds a settlement result: the final sum as a string, a float rebate, a list of DiscountBean
 * entries, and a data field of its own type. This mirrors CheckBalance, where the outer response
 * and the inner payload share the class.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CountSum extends BaseBean
{
    private String sum;//最终结算
    /**
     * Only stored and returned; no sum is computed from it here, and the setter applies no range
     * check.
     */
    private float rebate;//折扣
    private CountSum data;
    private List<DiscountBean> info;

    public CountSum getData()
    {
        return data;
    }

    public List<DiscountBean> getInfo()
    {
        return info;
    }

    public float getRebate()
    {
        return rebate;
    }

    public String getSum()
    {
        return sum;
    }

    public void setData(CountSum data)
    {
        this.data = data;
    }

    public void setInfo(List<DiscountBean> info)
    {
        this.info = info;
    }

    public void setRebate(float rebate)
    {
        this.rebate = rebate;
    }

    public void setSum(String sum)
    {
        this.sum = sum;
    }
}
