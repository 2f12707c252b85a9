/*
 * Stores a download's thread records per URL in ThreadDao, updates one thread's progress, reads
 * the records back and deletes them all by URL.
 */
package dao;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Download threads: each URL's threads are kept with their ranges and progress until the download ends.
 */
public class ThreadDaoTest extends ServerTest {

    @Test
    public void threadsOfADownloadAreKeptUpdatedAndForgotten() {
        ThreadDao dao = new ThreadDao(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1/files/b1.epub";
        // Two threads of the same URL; the second is expected to start at 100.
        dao.insertThread(new ThreadInfo(0, url, 0, 99, 0), false);
        dao.insertThread(new ThreadInfo(1, url, 100, 199, 0), true);
        // Thread 1 gets 40 finished. getThreads is expected to return the threads in insertion
        // order, so that thread sits at index 1.
        dao.updateThread(url, 1, 40);
        List<ThreadInfo> threads = dao.getThreads(url);
        assertEquals(2, threads.size());
        assertEquals(100, threads.get(1).getStart());
        assertEquals(40, threads.get(1).getFinished());
        dao.deleteThreads(url);
        assertTrue(dao.getThreads(url).isEmpty());
    }
}
