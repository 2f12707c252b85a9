package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The search screen's pages, one fragment per result type, kept once created. */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    @SuppressWarnings("deprecation")
    public SearchPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // the old behaviour keeps setUserVisibleHint, which the search fragments listen to
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions follow the caller's list order, so the list must match the tabs one to one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list shows no pages, but getItem would then fail if called.
        return fragments == null ? 0 : fragments.size();
    }
}
