package zenmemex.phonelawyer.allbean;

import java.util.List;

public class InfoList extends BaseBean {
    private List<Material> data;

    public List<Material> getData() {
        return data;
    }
}
