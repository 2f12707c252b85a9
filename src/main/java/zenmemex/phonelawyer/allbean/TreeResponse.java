package zenmemex.phonelawyer.allbean;

import java.util.List;

public class TreeResponse extends BaseBean {
    private List<TypeItem> data;

    public List<TypeItem> getData() {
        return data;
    }
}
