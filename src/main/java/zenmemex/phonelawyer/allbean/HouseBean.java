/*
 * Uses the self-nesting pattern: the outer object's data holds an inner HouseBean carrying the
 * house flag and the click string. house reads false when never set.
 */
package zenmemex.phonelawyer.allbean;

public class HouseBean extends BaseBean
{
    private boolean house;
    private HouseBean data;
    private String click;

    public String getClick()
    {
        return click;
    }

    public HouseBean getData()
    {
        return data;
    }

    public boolean isHouse()
    {
        return house;
    }

    public void setClick(String click)
    {
        this.click = click;
    }

    public void setData(HouseBean data)
    {
        this.data = data;
    }

    public void setHouse(boolean house)
    {
        this.house = house;
    }
}
