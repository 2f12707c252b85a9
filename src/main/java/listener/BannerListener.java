package listener;

/**
 * Banner click of CustomPosterView, which calls onBannerClick; onItemClick is the same event under
 * the name one screen overrides.
 */
public interface BannerListener {

    default void onBannerClick(int position) {
        onItemClick(position);
    }

    default void onItemClick(int position) {
    }
}
