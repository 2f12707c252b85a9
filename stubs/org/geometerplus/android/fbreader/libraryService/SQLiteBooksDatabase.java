// Stand-in for the FBReader e-book engine (SQLiteBooksDatabase): the library database: books, their bookmarks and reading positions, and the tables the app clears with them.
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * On the first open of books.db, creates each table in TABLES if it is missing; the schema version
 * stays at 1, and onUpgrade does nothing.
 */
public class SQLiteBooksDatabase extends SQLiteOpenHelper {
    private static final String[] TABLES = {
            "Books(book_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT UNIQUE NOT NULL, title TEXT)",
            "Bookmarks(bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE, version_uid TEXT,"
                    + " book_id INTEGER, bookmark_text TEXT, original_text TEXT, creation_time INTEGER,"
                    + " modification_time INTEGER, access_time INTEGER, model_id TEXT, paragraph INTEGER,"
                    + " word INTEGER, char INTEGER, end_paragraph INTEGER, end_word INTEGER,"
                    + " end_character INTEGER, visible INTEGER, style_id INTEGER)",
            "BookState(book_id INTEGER PRIMARY KEY, paragraph INTEGER, word INTEGER, char INTEGER)",
            "BookHistory(book_id INTEGER, timestamp INTEGER, event INTEGER)",
            "BookHash(book_id INTEGER, timestamp INTEGER, hash TEXT)",
            "Authors(author_id INTEGER PRIMARY KEY, name TEXT, sort_key TEXT)",
            "BookAuthor(author_id INTEGER, book_id INTEGER, author_index INTEGER)",
            "Series(series_id INTEGER PRIMARY KEY, name TEXT)",
            "BookSeries(series_id INTEGER, book_id INTEGER, book_index TEXT)",
            "Tags(tag_id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER)",
            "BookTag(tag_id INTEGER, book_id INTEGER)",
            "BookLabel(book_id INTEGER, label TEXT)",
            "BookReadingProgress(book_id INTEGER PRIMARY KEY, numerator INTEGER, denominator INTEGER)",
            "BookUid(book_id INTEGER, type TEXT, uid TEXT)",
            "VisitedHyperlinks(book_id INTEGER, hyperlink_id TEXT)",
    };

    public SQLiteBooksDatabase(Context context) {
        super(context.getApplicationContext(), "books.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDataBase() {
        return getWritableDatabase();
    }
}
