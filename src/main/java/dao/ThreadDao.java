package dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.data.DbManager;

/**
 * The download threads of each URL, in the thread_info table: their byte ranges and progress, so
 * that a download resumes where it stopped.
 */
public class ThreadDao {

    /**
     * The constructor only readies the shared DbManager, and each call fetches the database again.
     */
    public ThreadDao(Context context) {
        DbManager.init(context);
    }

    private SQLiteDatabase db() {
        return DbManager.getInstance().getWritableDatabase();
    }

    /** Stores one thread of a download. */
    public synchronized void insertThread(ThreadInfo info, boolean lastThread) {
        // A thread is found again by url and id together, as updateThread and getThreads match
        // them.
        db().execSQL("insert into thread_info(id,url,start,end,finished) values (?,?,?,?,?)",
                new Object[] { info.getId(), info.getUrl(), info.getStart(), info.getEnd(), info.getFinished() });
    }

    /** Records how many bytes a thread has done. */
    public synchronized void updateThread(String url, int threadId, int finished) {
        db().execSQL("update thread_info set finished = ? where url = ? and id = ?",
                new Object[] { finished, url, threadId });
    }

    /** Forgets the threads of a finished or cancelled download. */
    public synchronized void deleteThreads(String url) {
        db().execSQL("delete from thread_info where url = ?", new Object[] { url });
    }

    /** The stored threads of a download, in thread order; empty when it has none. */
    public synchronized List<ThreadInfo> getThreads(String url) {
        List<ThreadInfo> list = new ArrayList<>();
        Cursor cursor = db().rawQuery("select id,url,start,end,finished from thread_info where url = ? order by id",
                new String[] { url });
        try {
            while (cursor.moveToNext()) {
                // Columns are read by position, so they must stay in the select order: id, url,
                // start, end, finished.
                list.add(new ThreadInfo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getInt(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
