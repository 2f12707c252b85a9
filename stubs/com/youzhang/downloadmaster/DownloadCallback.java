// Replacement for DownloadInstaller's callback (the library is not served by any registry): download progress and end, on the main thread.
package com.youzhang.downloadmaster;

public interface DownloadCallback {
    /** Percent done, 0..100. */
    void onProgress(int progress);

    void onComplete();

    void onError(Exception e);
}
