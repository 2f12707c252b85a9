/*
 * Feeds a FragmentPagerAdapter from a caller-supplied list of BaseFragment2 pages, which setData
 * can swap for another list.
 */
package app.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import androidx.fragment.app.FragmentPagerAdapter;

public class ColumnPagerAdapter extends FragmentPagerAdapter {

    public List<BaseFragment2> fragments;

    public ColumnPagerAdapter(FragmentManager fm, List<BaseFragment2> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than failing.
        return this.fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void setData(List<BaseFragment2> data) {
        this.fragments = data;
        notifyDataSetChanged();
    }
}
