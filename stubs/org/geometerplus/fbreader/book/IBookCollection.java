// Stand-in for the FBReader e-book engine (IBookCollection): the library of books and their bookmarks.
package org.geometerplus.fbreader.book;

import java.util.List;

public interface IBookCollection<B> {
    enum Status {
        NotStarted, Succeeded
    }

    interface Listener<B> {
        void onBookEvent(BookEvent event, B book);

        void onBuildEvent(Status status);
    }

    B getBookById(long id);

    B getBookByFile(String path);

    List<Bookmark> bookmarks(BookmarkQuery query);

    void saveBookmark(Bookmark bookmark);

    void deleteBookmark(Bookmark bookmark);

    List<HighlightingStyle> highlightingStyles();

    void addListener(Listener<B> listener);
}
