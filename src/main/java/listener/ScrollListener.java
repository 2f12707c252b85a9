package listener;

/**
 * Scroll listener of MyScrollView and MyX5WebView: the scroll position and a flag they pass with
 * it.
 */
public interface ScrollListener {

    /**
     * This is the only method, so a lambda can stand in for it.
     */
    void onScroll(int scrollY, boolean flag);
}
