package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

public class MoreList implements Serializable {
    private String name;
    private List<Book> bookList;

    public String getName() {
        return name;
    }

    public List<Book> getBookList() {
        return bookList;
    }
}
