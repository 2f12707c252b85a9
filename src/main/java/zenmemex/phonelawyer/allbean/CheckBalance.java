/*
 * Carries a balance and checkout check result. data is typed as CheckBalance itself, so the outer
 * response and the inner payload share one class: callers read values from getData(), and the
 * inner object's own data is normally left null. Money-like values are mixed: YM and MQ are
 * doubles, while sum and coupon are strings. The counters num, validNum and inValidNum are stored
 * independently of validList and couponList, so nothing recomputes them from the list sizes.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CheckBalance extends BaseBean
{
    private double YM;
    /**
     * Self-typed nesting; getData on an object whose data was never set returns null, so chained
     * calls need a null check at each level.
     */
    private CheckBalance data;
    private String coupon;
    /**
     * String rather than number, so any arithmetic on it needs parsing by the caller.
     */
    private String sum;
    private boolean flag;
    private double MQ;
    private List<GiftBean> couponList;
    private List<Book> validList;
    /**
     * Set only through its setter; it is not derived from validList.size(), so the two can
     * disagree if the source data does.
     */
    private int num;
    private int validNum;
    private int inValidNum;

    public String getCoupon()
    {
        return coupon;
    }

    public List<GiftBean> getCouponList()
    {
        return couponList;
    }

    public CheckBalance getData()
    {
        return data;
    }

    public int getInValidNum()
    {
        return inValidNum;
    }

    public int getNum()
    {
        return num;
    }

    public String getSum()
    {
        return sum;
    }

    public List<Book> getValidList()
    {
        return validList;
    }

    public int getValidNum()
    {
        return validNum;
    }

    public boolean isFlag()
    {
        return flag;
    }

    public void setCoupon(String coupon)
    {
        this.coupon = coupon;
    }

    public void setCouponList(List<GiftBean> couponList)
    {
        this.couponList = couponList;
    }

    public void setData(CheckBalance data)
    {
        this.data = data;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public void setInValidNum(int inValidNum)
    {
        this.inValidNum = inValidNum;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public void setSum(String sum)
    {
        this.sum = sum;
    }

    public void setValidList(List<Book> validList)
    {
        this.validList = validList;
    }

    public void setValidNum(int validNum)
    {
        this.validNum = validNum;
    }

    /**
     * 当前余额
     */
    public double getYM()
    {
        return YM;
    }

    /**
     * 当前余额
     */
    public void setYM(double quota)
    {
        this.YM = quota;
    }

    /**
     * 可用1
     */
    public double getMQ()
    {
        return MQ;
    }

    /**
     * 可用1
     */
    public void setMQ(double m_q)
    {
        this.MQ = m_q;
    }


}
