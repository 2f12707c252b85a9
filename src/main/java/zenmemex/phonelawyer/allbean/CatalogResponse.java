/*
 * Wraps CatalogList under data on top of BaseBean; the full chain is response, CatalogList,
 * CatalogEntityList, then CatalogEntity.
 */
package zenmemex.phonelawyer.allbean;

public class CatalogResponse extends BaseBean {

    private CatalogList data;

    public CatalogList getData() {
        return data;
    }

    public void setData(CatalogList data) {
        this.data = data;
    }
}
