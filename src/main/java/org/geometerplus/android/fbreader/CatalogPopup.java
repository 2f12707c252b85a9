/*
 * Popup panel that shows three fragments (FgtCatalog, FgtLable, FgtNote) in a ViewPager kept in
 * step with a TabLayout. createControlPanel inflates the layout once per activity and then builds
 * the tabs, pages and adapter. update only asks the existing adapter to refresh. Tapping the
 * dismiss arrow runs the hide_main_catalog action.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.geometerplus.android.fbreader.dingcoustom.FgtCatalog;
import org.geometerplus.android.fbreader.dingcoustom.FgtLable;
import org.geometerplus.android.fbreader.dingcoustom.FgtNote;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

class CatalogPopup extends PopupPanel implements View.OnClickListener
{
    final static String ID = "CatalogPopup";

    /**
     * Activity saved by createControlPanel and read by update, so update relies on
     * createControlPanel having run first.
     */
    private FBReader fbReader;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Page order here must match tab order, because a tab's position is used directly as the pager
     * index.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private CatalogAdapter adapter;

    public CatalogPopup(Activity activity, FBReaderApp application)
    {
        super(activity, application);
    }

    /*
     * 动态添加tablayout 的 title
     * */
    private void addTabTitle(final FBReader fbReader, boolean isUpdate)
    {
        // With isUpdate false the tabs, fragments and adapter are built from scratch; with true
        // only the existing adapter is refreshed.
        if (!isUpdate)
        {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.addTab(tabLayout.newTab().setText("目录"), true);
            tabLayout.addTab(tabLayout.newTab().setText("书签"));
            tabLayout.addTab(tabLayout.newTab().setText("笔记"));

            // Clearing first keeps stale pages out of a rebuild, so index 0 is FgtCatalog, 1 is
            // FgtLable and 2 is FgtNote, matching the three tabs added above.
            fragmentList.clear();
            fragmentList.add(new FgtCatalog());
            fragmentList.add(new FgtLable());
            fragmentList.add(new FgtNote());
            adapter = new CatalogAdapter(fbReader.getSupportFragmentManager(), fragmentList);
            viewPager.setAdapter(adapter);//设置adapter
            // The sync runs both ways: swiping the pager selects the matching tab here, and the
            // tab listener below moves the pager when a tab is tapped. For example, tapping the
            // third tab (position 2) shows FgtNote.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onTabSelected(TabLayout.Tab tab)
                {
                    viewPager.setCurrentItem(tab.getPosition());
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {

                }
            });
        }
        else if (isUpdate)
        {
            // An empty list means the build path never ran, so adapter is still null and is left
            // untouched.
            if (fragmentList.size() != 0)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root)
    {
        Log.d("test", "   catalogPopup--createControlPanel--");
        fbReader = activity;
        // If the panel was already built for this same activity, the existing views are reused and
        // the layout is not inflated into root a second time.
        if (myWindow != null && activity == myWindow.getContext()){
            Log.d("test","--update--内容更新了");
            return;
        }
        activity.getLayoutInflater().inflate(R.layout.catalog_view, root);
        myWindow = root.findViewById(R.id.catalog_popup_simple_popupwindowId);
        viewPager = root.findViewById(R.id.catalog_popup_viewPagerId);
        tabLayout = root.findViewById(R.id.catalog_popup_tablayoutId);
        ImageView arrDismiss = root.findViewById(R.id.reader_arr_dissmissId);
        arrDismiss.setOnClickListener(this);
        // Tabs and pages are built only after viewPager and tabLayout have been found, since
        // addTabTitle uses both.
        addTabTitle(activity,false);

    }

    @Override
    public String getId()
    {

        return ID;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        if (v.getId() == R.id.reader_arr_dissmissId)
        {
            Application.runAction("hide_main_catalog");
        }
        // The click is reported to the analytics helper whichever view was tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void update()
    {

        addTabTitle(fbReader,true);
    }
}
