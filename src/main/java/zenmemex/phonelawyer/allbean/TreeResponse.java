package zenmemex.phonelawyer.allbean;

import java.util.List;

/**
 * Server answer with a tree of types.
 */
public class TreeResponse extends BaseBean {
    /**
     * The top-level items of the tree; it is null when the answer carries none.
     */
    private List<TypeItem> data;

    public List<TypeItem> getData() {
        return data;
    }
}
