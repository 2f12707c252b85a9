package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

public class AccountBindModel extends BaseBean {
    private List<Link> link;

    public List<Link> getLink() {
        return link;
    }

    public static class Link implements Serializable {
        private int type;

        public int getType() {
            return type;
        }
    }
}
