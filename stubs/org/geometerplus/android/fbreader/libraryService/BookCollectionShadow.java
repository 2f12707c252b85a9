// Stand-in for the FBReader e-book engine (BookCollectionShadow): the library, kept in SQLiteBooksDatabase in this process instead of a library service; binding only opens the database.
package org.geometerplus.android.fbreader.libraryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.formats.BookReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the library in one SQLiteBooksDatabase held in static fields, so every instance shares the
 * same books, bookmarks, positions and listeners, and events reach the listeners on the main
 * thread.
 */
public class BookCollectionShadow implements IBookCollection<Book> {
    private static SQLiteBooksDatabase database;
    private static Context databaseContext;
    private static final List<Listener<Book>> listeners = new CopyOnWriteArrayList<>();
    private static final List<HighlightingStyle> STYLES = Arrays.asList(
            new HighlightingStyle(1), new HighlightingStyle(2), new HighlightingStyle(3));
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The library of the running application (a new application, as in each test, opens its own). */
    public synchronized void bindToService(Context context, Runnable onBound) {
        if (database == null || databaseContext != context.getApplicationContext()) {
            databaseContext = context.getApplicationContext();
            database = new SQLiteBooksDatabase(context);
        }
        if (onBound != null) {
            handler.post(onBound);
        }
    }

    /**
     * Does nothing in this stub, since binding opened no connection; FBReader's unbind releases
     * the bound library service.
     */
    public void unbind() {
    }

    private static SQLiteDatabase db() {
        return database == null ? null : database.getDataBase();
    }

    @Override
    public Book getBookById(long id) {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        try (Cursor c = db.rawQuery("SELECT book_id, file_path, title FROM Books WHERE book_id = ?",
                new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? new Book(c.getLong(0), c.getString(1), c.getString(2)) : null;
        }
    }

    /** The book of a file that can be opened, added to the library the first time; null otherwise. */
    @Override
    public Book getBookByFile(String path) {
        SQLiteDatabase db = db();
        if (db == null || !BookReader.canOpen(path)) {
            return null;
        }
        String filePath = new File(path).getAbsolutePath();
        try (Cursor c = db.rawQuery("SELECT book_id, title FROM Books WHERE file_path = ?", new String[]{filePath})) {
            if (c.moveToFirst()) {
                return new Book(c.getLong(0), filePath, c.getString(1));
            }
        }
        ContentValues values = new ContentValues();
        String title = BookReader.readTitle(filePath);
        values.put("file_path", filePath);
        values.put("title", title);
        long id = db.insert("Books", null, values);
        Book book = new Book(id, filePath, title);
        fire(BookEvent.Added, book);
        return book;
    }

    /** The saved reading position of a book as {paragraph, word, char}, or null. */
    public int[] getStoredPosition(long bookId) {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        try (Cursor c = db.rawQuery("SELECT paragraph, word, char FROM BookState WHERE book_id = ?",
                new String[]{String.valueOf(bookId)})) {
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1), c.getInt(2)} : null;
        }
    }

    public void storePosition(long bookId, int paragraph, int word, int charIndex) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("paragraph", paragraph);
        values.put("word", word);
        values.put("char", charIndex);
        db.insertWithOnConflict("BookState", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public List<Bookmark> bookmarks(BookmarkQuery query) {
        List<Bookmark> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null || query.Book == null) {
            return list;
        }
        try (Cursor c = db.rawQuery("SELECT * FROM Bookmarks WHERE book_id = ? AND visible = 1"
                        + " ORDER BY creation_time LIMIT ? OFFSET ?",
                new String[]{String.valueOf(query.Book.getId()), String.valueOf(query.Limit),
                        String.valueOf(query.Page * query.Limit)})) {
            while (c.moveToNext()) {
                list.add(read(c, query.Book.getTitle()));
            }
        }
        return list;
    }

    public Bookmark getBookmark(String uid, String bookTitle) {
        SQLiteDatabase db = db();
        if (db == null || uid == null) {
            return null;
        }
        try (Cursor c = db.rawQuery("SELECT * FROM Bookmarks WHERE uid = ?", new String[]{uid})) {
            return c.moveToFirst() ? read(c, bookTitle) : null;
        }
    }

    /** The bookmark of a note; the note's uid finds it, the other fields are for the caller's log. */
    public Bookmark getBookmark(String uid, String bookTitle, String chapterName, int pageNum, String userId) {
        Bookmark bookmark = getBookmark(uid, bookTitle);
        if (bookmark != null) {
            bookmark.setChapterName(chapterName);
            bookmark.setPageNum(pageNum);
            bookmark.setUserId(userId);
        }
        return bookmark;
    }

    public Bookmark getBookmarkNew(String uid, String bookTitle) {
        return getBookmark(uid, bookTitle);
    }

    private static Bookmark read(Cursor c, String bookTitle) {
        return new Bookmark(
                c.getLong(c.getColumnIndexOrThrow("bookmark_id")),
                c.getString(c.getColumnIndexOrThrow("uid")),
                c.getString(c.getColumnIndexOrThrow("version_uid")),
                c.getLong(c.getColumnIndexOrThrow("book_id")),
                bookTitle,
                c.getString(c.getColumnIndexOrThrow("bookmark_text")),
                c.getString(c.getColumnIndexOrThrow("original_text")),
                c.getLong(c.getColumnIndexOrThrow("creation_time")),
                c.getLong(c.getColumnIndexOrThrow("modification_time")),
                c.getLong(c.getColumnIndexOrThrow("access_time")),
                c.getString(c.getColumnIndexOrThrow("model_id")),
                c.getInt(c.getColumnIndexOrThrow("paragraph")),
                c.getInt(c.getColumnIndexOrThrow("word")),
                c.getInt(c.getColumnIndexOrThrow("char")),
                c.getInt(c.getColumnIndexOrThrow("end_paragraph")),
                c.getInt(c.getColumnIndexOrThrow("end_word")),
                c.getInt(c.getColumnIndexOrThrow("end_character")),
                c.getInt(c.getColumnIndexOrThrow("visible")) != 0,
                c.getInt(c.getColumnIndexOrThrow("style_id")));
    }

    /** Adds the bookmark, or updates the one with its uid. */
    @Override
    public void saveBookmark(Bookmark bookmark) {
        SQLiteDatabase db = db();
        if (db == null || bookmark == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", bookmark.Uid);
        values.put("version_uid", bookmark.getVersionUid());
        values.put("book_id", bookmark.BookId);
        values.put("bookmark_text", bookmark.getText());
        values.put("original_text", bookmark.getOriginalText());
        values.put("creation_time", bookmark.getTimestamp(Bookmark.DateType.Creation));
        values.put("modification_time", bookmark.getTimestamp(Bookmark.DateType.Modification));
        values.put("access_time", bookmark.getTimestamp(Bookmark.DateType.Access));
        values.put("model_id", bookmark.ModelId);
        values.put("paragraph", bookmark.getParagraphIndex());
        values.put("word", bookmark.getElementIndex());
        values.put("char", bookmark.getCharIndex());
        values.put("end_paragraph", bookmark.getEndParagraphIndex());
        values.put("end_word", bookmark.getEndElementIndex());
        values.put("end_character", bookmark.getEndCharIndex());
        values.put("visible", bookmark.IsVisible ? 1 : 0);
        values.put("style_id", bookmark.getStyleId());
        if (db.update("Bookmarks", values, "uid = ?", new String[]{bookmark.Uid}) == 0) {
            db.insert("Bookmarks", null, values);
        }
        if (bookmark.isNotify()) {
            fire(BookEvent.BookmarksUpdated, getBookById(bookmark.BookId));
        }
    }

    @Override
    public void deleteBookmark(Bookmark bookmark) {
        SQLiteDatabase db = db();
        if (db == null || bookmark == null) {
            return;
        }
        db.delete("Bookmarks", "uid = ?", new String[]{bookmark.Uid});
        if (bookmark.isNotify()) {
            fire(BookEvent.BookmarksUpdated, getBookById(bookmark.BookId));
        }
    }

    /** The visible bookmarks of a book around a paragraph range, newest last. */
    public List<Bookmark> bookmarksBetween(Book book, int fromParagraph, int toParagraph) {
        List<Bookmark> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null || book == null) {
            return list;
        }
        try (Cursor c = db.rawQuery("SELECT * FROM Bookmarks WHERE book_id = ? AND visible = 1"
                        + " AND end_paragraph >= ? AND paragraph <= ? ORDER BY creation_time",
                new String[]{String.valueOf(book.getId()), String.valueOf(fromParagraph), String.valueOf(toParagraph)})) {
            while (c.moveToNext()) {
                list.add(read(c, book.getTitle()));
            }
        }
        return list;
    }

    @Override
    public List<HighlightingStyle> highlightingStyles() {
        // Gives a fixed list of three styles with ids 1 to 3 in this stub; FBReader reads the
        // highlighting styles from its library database.
        return STYLES;
    }

    @Override
    public void addListener(Listener<Book> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void fire(final BookEvent event, final Book book) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener<Book> listener : listeners) {
                    listener.onBookEvent(event, book);
                }
            }
        });
    }
}
