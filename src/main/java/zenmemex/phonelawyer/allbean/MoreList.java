package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * A home page section with its books.
 */
public class MoreList implements Serializable {
    private String name;
    /**
     * Null, not empty, when the section carries no books.
     */
    private List<Book> bookList;

    public String getName() {
        return name;
    }

    public List<Book> getBookList() {
        return bookList;
    }
}
