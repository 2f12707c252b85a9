package callback;

/**
 * Progress of a download: bytes done, total bytes, and whether it is complete.
 */
public interface DownloadProgressListener {

    /**
     * current and total are byte counts held as longs, so sizes past 2 GB fit.
     */
    void onProgress(long current, long total, boolean complete);
}
