package callback;

/**
 * Tells that a column's data changed; onStatusChanged is the same event under another name.
 */
public interface ColumnListener {

    default void onDataChanged(boolean changed) {
        onStatusChanged(changed);
    }

    default void onStatusChanged(boolean changed) {
    }
}
