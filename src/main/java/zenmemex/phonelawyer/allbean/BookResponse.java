package zenmemex.phonelawyer.allbean;

import java.util.ArrayList;
import java.util.List;

/**
 * Server answer with a list of books.
 */
public class BookResponse extends BaseBean {
    /**
     * Declared as ArrayList, so getData hands out the concrete list type rather than List.
     */
    private ArrayList<Book> data;

    public ArrayList<Book> getData() {
        return data;
    }
}
