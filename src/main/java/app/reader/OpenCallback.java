package app.reader;

/**
 * Tells whether the reader opened a book.
 */
public interface OpenCallback {

    /**
     * False when the book could not be opened.
     */
    void onResult(boolean isSuccess);
}
