// Stand-in for the FBReader e-book engine (BookmarkQuery): one page of a book's visible bookmarks.
package org.geometerplus.fbreader.book;

public class BookmarkQuery {
    public final Book Book;
    public final int Limit;
    public final int Page;

    public BookmarkQuery(Book book, int limit) {
        this(book, limit, 0);
    }

    private BookmarkQuery(Book book, int limit, int page) {
        Book = book;
        Limit = limit;
        Page = page;
    }

    public BookmarkQuery next() {
        return new BookmarkQuery(Book, Limit, Page + 1);
    }
}
