package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * The third-party accounts bound to the user: one link per login type.
 */
public class AccountBindModel extends BaseBean {
    /**
     * One entry per bound login type; getType tells which login it is.
     */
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
