package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * Server answer whose data holds a list of books.
 */
public class BaseParent extends BaseBean {
    /**
     * The books sit two levels down, getData().getList(), and either level stays null unless
     * filled in.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<Book> list;

        public List<Book> getList() {
            return list;
        }
    }
}
