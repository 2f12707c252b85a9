package app.booksearch;

import android.view.View;

import zenmemex.phonelawyer.customviews.MyProgressDialog;

/**
 * Base of a search tab that shows one list filled by its host rather than paged by itself: a pull
 * down on the list, or on the failed/empty view, asks the tab to load again.
 */
public abstract class BaseListFragment extends BaseSearchFragment {

    public BaseListFragment() {
    }

    public BaseListFragment(int type) {
        super(type);
    }

    /** Loads the tab's content again. */
    public abstract void reload();

    /** The failed or empty view was pulled down. */
    public abstract void onRefreshEmpty();

    /** Shows the VIP state again after it changed. */
    public void refreshVipState() {
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // Without a progress dialog, a pull on the failed or empty view has no listener and does
        // nothing.
        if (progressDialog != null) {
            progressDialog.setOnRefreshListener(new MyProgressDialog.RefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshEmpty();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A pull on the list reloads the whole tab.
        reload();
    }

    /**
     * Left empty because the host fills the list in full and there is no next page.
     */
    @Override
    public void onLoadMore() {
    }
}
