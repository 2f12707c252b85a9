/*
 * Holds one page of search results as four separate book lists and one long total, all with
 * getters only, so reflection such as a JSON parser fills them. There is a single total, not one
 * for each list.
 */
package zenmemex.phonelawyer.allbean.serch;

import java.io.Serializable;
import java.util.List;

import zenmemex.phonelawyer.allbean.Book;

/**
 * The books of a search page and their total.
 */
public class SearchBookEntity implements Serializable {
    private List<Book> bookList;
    private List<Book> articleList;
    private List<Book> masterplates;
    private List<Book> list;
    private long total;

    public List<Book> getBookList() {
        return bookList;
    }

    public List<Book> getArticleList() {
        return articleList;
    }

    public List<Book> getMasterplates() {
        return masterplates;
    }

    public List<Book> getList() {
        return list;
    }

    public long getTotal() {
        return total;
    }
}
