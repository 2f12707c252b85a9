// Stand-in for the FBReader e-book engine (FBReaderIntents): puts a book or a bookmark into an intent and reads it back.
package org.geometerplus.android.fbreader.api;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;

public class FBReaderIntents {
    private static final String BOOK = "fbreader.book";
    private static final String BOOKMARK = "fbreader.bookmark";

    public static void putBookExtra(Intent intent, Book book) {
        intent.putExtra(BOOK, book);
    }

    /** The book in the intent, as the library has it now when it is there. */
    public static Book getBookExtra(Intent intent, IBookCollection<Book> collection) {
        Book book = intent == null ? null : (Book) intent.getSerializableExtra(BOOK);
        if (book != null && collection != null) {
            Book known = collection.getBookById(book.getId());
            return known != null ? known : book;
        }
        return book;
    }

    public static void putBookmarkExtra(Intent intent, Bookmark bookmark) {
        intent.putExtra(BOOKMARK, bookmark);
    }

    public static Bookmark getBookmarkExtra(Intent intent) {
        return intent == null ? null : (Bookmark) intent.getSerializableExtra(BOOKMARK);
    }
}
