package callback;

/**
 * Tells that a column's data changed.
 */
public interface ColumnListener {

    /**
     * This is the only method, so a lambda can stand in for it.
     */
    void onDataChanged(boolean changed);
}
