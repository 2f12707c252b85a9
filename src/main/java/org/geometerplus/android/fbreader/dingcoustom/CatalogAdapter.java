/*
 * Pager adapter over a fragment list supplied by the caller; the list is kept by reference, not
 * copied. Because getItemPosition always returns POSITION_NONE, each notifyDataSetChanged makes
 * the pager drop and rebuild every page. setFragments relies on this after swapping in a new list.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.List;

import androidx.fragment.app.FragmentStatePagerAdapter;

public class CatalogAdapter extends  FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private List<Fragment> list;

    private String TAG="--CatalogAdapter--";


    public CatalogAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // Kept so setFragments can remove the old fragments itself.
        fragmentManager=fm;
        this.list=list;
    }


    @Override
    public Fragment getItem(int position) {
        return this.list.get(position);
    }
    public int getCount() {
        // A null list yields zero pages.
        return this.list!=null?this.list.size():0;
    }

    public long getItemId(int position) {
        return (long)this.getItem(position).hashCode();
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setFragments(List<Fragment> fragments) {
        if (this.list != null) {
            // Old fragments are removed in one transaction and executed at once, so none are still
            // attached when the new list is shown.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Iterator iterator = this.list.iterator();

            while(iterator.hasNext()) {
                Fragment f = (Fragment)iterator.next();
                fragmentTransaction.remove(f);
            }

            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }

        this.list = fragments;
        this.notifyDataSetChanged();
        Log.d(TAG," adapter刷新数据");
    }
}
