package zenmemex.phonelawyer.allbean;

import java.util.List;

/**
 * Server answer with a list of materials.
 */
public class InfoList extends BaseBean {
    /**
     * Null, not empty, when the answer carries no materials.
     */
    private List<Material> data;

    public List<Material> getData() {
        return data;
    }
}
