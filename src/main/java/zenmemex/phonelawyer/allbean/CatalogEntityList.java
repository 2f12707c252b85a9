/*
 * Groups CatalogEntity issues under one year string. That year is stored apart from each entry's
 * own year field, and nothing here keeps the two consistent.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CatalogEntityList extends BaseBean
{
    private List<CatalogEntity> journalInfoList;

    private String year;

    public List<CatalogEntity> getJournalInfoList()
    {
        return journalInfoList;
    }

    public String getYear()
    {
        return year;
    }

    public void setJournalInfoList(List<CatalogEntity> journalInfoList)
    {
        this.journalInfoList = journalInfoList;
    }

    public void setYear(String year)
    {
        this.year = year;
    }
}
