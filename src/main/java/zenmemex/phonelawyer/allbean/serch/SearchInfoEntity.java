package zenmemex.phonelawyer.allbean.serch;

import java.io.Serializable;
import java.util.List;

import zenmemex.phonelawyer.allbean.Material;

/**
 * The materials of a search page and their total.
 */
public class SearchInfoEntity implements Serializable {
    private List<Material> list;
    /**
     * An int here, while SearchBookEntity keeps its total as a long.
     */
    private int total;

    public List<Material> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
