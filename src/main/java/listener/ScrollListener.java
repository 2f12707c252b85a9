package listener;

/**
 * Scroll listener of MyScrollView and MyX5WebView, which call onScroll. The screens implement it
 * as onScroll, onScrollChanged, onScrolled or updateHeaderAlpha; onScroll hands on to the others.
 */
public interface ScrollListener {

    default void onScroll(int scrollY, boolean flag) {
        onScrollChanged(scrollY, flag);
        onScrolled(scrollY, flag);
        updateHeaderAlpha(scrollY, flag);
    }

    default void onScrollChanged(int scrollY, boolean flag) {
    }

    default void onScrolled(int scrollY, boolean flag) {
    }

    default void updateHeaderAlpha(int scrollY, boolean flag) {
    }
}
