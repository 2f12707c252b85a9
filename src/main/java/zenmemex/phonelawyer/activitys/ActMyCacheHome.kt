package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.home.CachedBooksFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.fragments.FgtCacheDownloading
import zenmemex.phonelawyer.utils.MyUtil

class ActMyCacheHome : BaseSecondActivity() {
    /**
     * Index into tabLayouts: 0 is the left tab and 1 is the right. It is set from the launch extra
     * and then by clicks.
     */
    private var selectedTab = 0

    /**
     * The order of add calls in initWidget defines the indexes: the left tab is added first (0),
     * then the right (1).
     */
    private val tabLayouts = mutableListOf<RelativeLayout>()

    /**
     * Created lazily in showTabFragment and handed to changeFragment on every later switch to tab
     * 0.
     */
    private var resources: CachedBooksFragment? = null

    private var members: FgtCacheDownloading? = null

    companion object {
        fun openCacheHome(activity: Activity) {
            val intent = Intent(activity, ActMyCacheHome::class.java)
            // The caller gets this screen's result back under request code 401.
            activity.startActivityForResult(intent, 401)
        }

        fun openCacheHomeAt(activity: Activity, toDownloading:Boolean) {
            // initWidget reads this extra; true opens the screen on tab 1 instead of tab 0.
            val intent = Intent(activity, ActMyCacheHome::class.java).putExtra("toDownloading", toDownloading)
            activity.startActivityForResult(intent, 401)
        }

        @JvmStatic
        @SensorsDataInstrumented
        fun onTabClick(home: ActMyCacheHome, index: Int, view: View) {
            // The index is stored before selectTab runs, and the click is reported to SensorsData
            // only after the tab switch is done.
            home.selectedTab = index
            home.selectTab(index)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun initWidget() {
        super.initWidget()
        // findViewById must find both ids, so the layout from setRootView has to be in place
        // first; the !! throws if either view is missing.
        tabLayouts.add(findViewById(R.id.left)!!)
        tabLayouts.add(findViewById(R.id.right)!!)
        val intent = intent
        if (intent.getBooleanExtra("toDownloading", false)) {
            selectedTab = 1
        }
        val tabCount = tabLayouts.size

        for(index in 0 until tabCount) {
            // Each listener keeps its own loop index, so tapping the right tab passes 1.
            tabLayouts[index].setOnClickListener { view ->
                onTabClick(this, index, view)
            }
        }
        // Applies the initial style and fragment, so the screen never starts with no tab selected.
        selectTab(selectedTab)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 26) {
            // The theme is set before super.onCreate so it applies before any views are inflated.
            this.setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setRootView() {
        super.setRootView()
        this.setContentView(R.layout.act_my_cache_home)
    }

    fun selectTab(type: Int) {
        // type must be 0 or 1; any other value throws IndexOutOfBoundsException here, before any
        // style changes.
        val selectedTab = tabLayouts[type]
        tabLayouts.forEach {
            var isSelected = false;
            if(selectedTab == it){
                isSelected = true
            }
            this.updateTabStyle(it, isSelected)
        }
        this.showTabFragment(type)
    }

    /**
     * Only direct children are visited. A TextView gets the accent color and a 2.0f stroke when
     * selected, and otherwise gets the plain color with the stroke cleared. An ImageView becomes
     * INVISIBLE rather than GONE, so it keeps its layout space.
     */
    fun updateTabStyle(tabLayout: RelativeLayout, isSelected: Boolean) {
        val childCount = tabLayout.childCount
        for(index in 0 until childCount) {
            val child = tabLayout.getChildAt(index)
            if (child is TextView) {
                val activity = this.activity;
                var child:TextView = child
                MyUtil.setTextColorRes(activity, child, if (isSelected) R.color.color_4f82ce else R.color.color_33)
                if (isSelected) {
                    MyUtil.setTextStrokeWidth(child, 2.0f)
                } else {
                    MyUtil.clearTextStroke(child)
                }
            } else if (child is ImageView) {
                var child:ImageView = child
                MyUtil.setVisibilityIfChanged(child, if (isSelected) View.VISIBLE else View.INVISIBLE)
            }
        }
    }

    fun showTabFragment(type: Int) {
        // Types other than 0 and 1 match no branch and leave the current fragment in place.
        when (type) {
            0 -> {
                if (this.resources == null) {
                    this.resources = CachedBooksFragment()
                }
                this.changeFragment(R.id.fragment, this.resources)
            }
            1 -> {
                if (this.members == null) {
                    this.members = FgtCacheDownloading.create()
                }
                this.changeFragment(R.id.fragment, this.members)
            }
        }

    }
}
