package app.reader;

/**
 * Told whether the reader opened a book or document.
 */
public interface OpenCallback {
    void onResult(boolean isSuccess);
}
