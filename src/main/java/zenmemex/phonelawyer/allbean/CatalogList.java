/*
 * Holds a catalog payload: the collected JournalEntity plus a list of per-year groups. The nesting
 * is journal, then years (CatalogEntityList), then issues (CatalogEntity).
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CatalogList extends BaseBean
{
    private JournalEntity collected;
    private List<CatalogEntityList> list;

    public JournalEntity getCollected()
    {
        return collected;
    }

    public List<CatalogEntityList> getList()
    {
        return list;
    }

    public void setCollected(JournalEntity collected)
    {
        this.collected = collected;
    }

    public void setList(List<CatalogEntityList> list)
    {
        this.list = list;
    }
}
