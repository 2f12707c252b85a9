/*
 * Holds cart contents split into three independent Book lists: validList, invalidList (expired)
 * and limitList (unavailable). It also carries a RebateEntity and the user's level. Which list a
 * book lands in is decided before this object is filled, because the class only stores what its
 * setters receive. Getters return the stored references, or null for anything never set.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CartList extends BaseBean
{
    private List<Book> invalidList;
    //已失效书籍
    private List<Book> limitList;
    //不可用书籍
    private RebateEntity rebate;
    /**
     * Plain int passed through unchanged; this class defines no meaning for particular values.
     */
    private int userLevel;
    private List<Book> validList;

    public List<Book> getInvalidList()
    {
        return invalidList;
    }

    public List<Book> getLimitList()
    {
        return limitList;
    }

    public RebateEntity getRebate()
    {
        return rebate;
    }

    public int getUserLevel()
    {
        return userLevel;
    }

    public List<Book> getValidList()
    {
        return validList;
    }

    public void setInvalidList(List<Book> invalidList)
    {
        this.invalidList = invalidList;
    }

    public void setLimitList(List<Book> limitList)
    {
        this.limitList = limitList;
    }

    public void setRebate(RebateEntity rebate)
    {
        this.rebate = rebate;
    }

    public void setUserLevel(int userLevel)
    {
        this.userLevel = userLevel;
    }

    public void setValidList(List<Book> validList)
    {
        this.validList = validList;
    }
}
