package listener;

/**
 * Banner click of CustomPosterView.
 */
public interface BannerListener {

    /**
     * position is the index of the clicked banner.
     */
    void onBannerClick(int position);
}
