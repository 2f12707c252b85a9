/*
 * Keeps one SQLiteOpenHelper for the whole process behind a singleton. init(Context) must run
 * before getInstance(), which otherwise throws IllegalStateException. The helper opens the
 * database file on the first getReadableDatabase or getWritableDatabase call. For a new file,
 * onCreate runs each CREATE TABLE IF NOT EXISTS statement in TABLES, in order. An upgrade reruns
 * the same statements, so raising the version adds only tables that do not exist yet; tables
 * already there keep their columns.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: one SQLiteOpenHelper, set up from the application, whose onCreate makes
 * every table that LocalDbHelper, ThreadDao and the rest read and write.
 */
public class DbManager {

    private static final String DB_NAME = "phonelawyer.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already have the file at
     * a lower version.
     */
    private static final int DB_VERSION = 1;

    /**
     * Fifteen statements with no primary keys or unique constraints, so the schema itself never
     * rejects a duplicate row. Adding a table here creates it on new installs; existing installs
     * get it only when onUpgrade runs.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS AudioPlayer (id TEXT, name TEXT, type INTEGER, status INTEGER, length INTEGER, faceImageUrl TEXT, tag1 TEXT, tag2 TEXT, tag3 TEXT, author TEXT, reader TEXT, source TEXT, fileUrl TEXT, textFileUrl TEXT, userId TEXT)",
            "CREATE TABLE IF NOT EXISTS BookLable (id TEXT, userId TEXT, bookId TEXT, bookName TEXT, elementIndex INTEGER, paragraghIndex INTEGER, content TEXT, chapterName TEXT, pageNumber INTEGER, createTime INTEGER, client INTEGER, arg1 TEXT)",
            "CREATE TABLE IF NOT EXISTS BookNote (noteId TEXT, userId TEXT, bookId TEXT, uid TEXT, type INTEGER, bookName TEXT, pageNum INTEGER, chapterName TEXT, originalText TEXT, client INTEGER, arg1 TEXT)",
            "CREATE TABLE IF NOT EXISTS Cart (isNew INTEGER, userId TEXT, id TEXT, type INTEGER, status INTEGER, title TEXT, image TEXT, price TEXT, description TEXT, length INTEGER)",
            "CREATE TABLE IF NOT EXISTS Column (json TEXT, userId TEXT, id TEXT, type INTEGER, readId TEXT, readPId TEXT, title TEXT, count INTEGER, brief TEXT, author TEXT, time INTEGER, source TEXT, html TEXT, click_count INTEGER, readProgress INTEGER)",
            "CREATE TABLE IF NOT EXISTS Downloading (userId TEXT, title TEXT, id TEXT, type INTEGER, status INTEGER, image TEXT, url TEXT, description TEXT, fileSize INTEGER, hasdownload INTEGER, pid TEXT, reader TEXT, time INTEGER, tag1 TEXT, tag2 TEXT, tag3 TEXT, textFileUrl TEXT, author TEXT, source TEXT, wengao TEXT, state INTEGER, finished INTEGER)",
            "CREATE TABLE IF NOT EXISTS Favorite (userId TEXT, id TEXT, type INTEGER, title TEXT, image TEXT, price TEXT, descrition TEXT, length INTEGER)",
            "CREATE TABLE IF NOT EXISTS FileInfo (userId TEXT, bookId TEXT, type INTEGER, arg1 TEXT, fileId TEXT, status INTEGER, fileName TEXT, bookName TEXT, url TEXT, image TEXT, exist INTEGER, length INTEGER, finished INTEGER, state INTEGER, id TEXT)",
            "CREATE TABLE IF NOT EXISTS Follow (userId TEXT, id TEXT, type INTEGER)",
            "CREATE TABLE IF NOT EXISTS HasBuy (userId TEXT, isTryRead INTEGER, accessTime INTEGER, type INTEGER, isRecently INTEGER, id TEXT, fromJournal INTEGER, hasRead INTEGER, isNew INTEGER, name TEXT, updateProgress INTEGER, length INTEGER, authorName TEXT, faceImageUrl TEXT, finished INTEGER, abstractInfo TEXT, orderId TEXT, resCount INTEGER, journalId TEXT, exist INTEGER, price TEXT, style TEXT, trialStart TEXT, trialEnd TEXT, isAccess TEXT, arg1 TEXT, state INTEGER, status INTEGER, url TEXT, fileId TEXT, hasdownload INTEGER)",
            "CREATE TABLE IF NOT EXISTS LoginHistory (arg1 TEXT, arg2 TEXT, userId TEXT, phone TEXT)",
            "CREATE TABLE IF NOT EXISTS ReaderSearch (userId TEXT, time INTEGER, title TEXT)",
            "CREATE TABLE IF NOT EXISTS headName (userId TEXT, time INTEGER, title TEXT, taxNo TEXT)",
            "CREATE TABLE IF NOT EXISTS searchHistory (userId TEXT, time INTEGER, title TEXT)",
            "CREATE TABLE IF NOT EXISTS thread_info (id INTEGER, url TEXT, start INTEGER, end INTEGER, finished INTEGER)"
    };

    /**
     * Set once by init and never cleared; a later init with another context is ignored.
     */
    private static DbManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private DbManager(Context context) {
        // The application context outlives any screen that calls init. The passed context is used
        // only if getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.helper = new SQLiteOpenHelper(this.context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // All statements run on the same db handle inside onCreate, so a failing statement
                // leaves the remaining tables uncreated.
                for (String sql : TABLES) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Because every statement has IF NOT EXISTS, rerunning them never fails on tables
                // that already exist.
                onCreate(db);
            }
        };
    }

    /** Called once by the application before anything uses the database. */
    public static synchronized void init(Context context) {
        // Synchronized, so two threads calling init together still build only one helper.
        if (instance == null) {
            instance = new DbManager(context);
        }
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            // Any call before init fails fast here instead of returning null.
            throw new IllegalStateException("DbManager.init(Context) was not called");
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        // The helper caches the open database, so repeated calls return the same connection rather
        // than reopening the file.
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }
}
