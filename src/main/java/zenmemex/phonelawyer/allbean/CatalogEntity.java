/*
 * Holds one journal issue entry as four strings: id, volumeNum, volumeTotal and year. Unlike
 * JournalEntity, the getters return the raw strings with no blank removal and no null-to-empty
 * fallback, so a missing value reaches callers as null.
 */
package zenmemex.phonelawyer.allbean;

public class CatalogEntity extends BaseBean
{
    private String id;
    /**
     * Kept as a string, so any numeric comparison or sorting needs parsing by the caller.
     */
    private String volumeNum;
    private String volumeTotal;
    private String year;

    public String getId()
    {
        return id;
    }

    public String getVolumeNum()
    {
        return volumeNum;
    }

    public String getVolumeTotal()
    {
        return volumeTotal;
    }

    public String getYear()
    {
        return year;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setVolumeNum(String volumeNum)
    {
        this.volumeNum = volumeNum;
    }

    public void setVolumeTotal(String volumeTotal)
    {
        this.volumeTotal = volumeTotal;
    }

    public void setYear(String year)
    {
        this.year = year;
    }
}
