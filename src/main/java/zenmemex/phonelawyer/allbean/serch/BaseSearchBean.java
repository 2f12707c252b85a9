package zenmemex.phonelawyer.allbean.serch;

import java.io.Serializable;
import java.util.List;

/**
 * The results of one kind in a search: the kind, the total count and the items shown.
 */
public class BaseSearchBean implements Serializable {

    /**
     * All fields are final and set once in the constructor.
     */
    private final int type;
    private final long total;
    private final List<?> list;

    public BaseSearchBean(int type, long total, List<?> list) {
        this.type = type;
        this.total = total;
        this.list = list;
    }

    public int getType() {
        return type;
    }

    public long getTotal() {
        return total;
    }

    /**
     * The total as text for display, e.g. 42 gives "42".
     */
    public String getTotalStr() {
        return String.valueOf(total);
    }

    public List<?> getList() {
        return list;
    }
}
