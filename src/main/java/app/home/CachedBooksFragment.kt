/*
 * Hosts the cached-content screen: a row of TextView tabs above a ViewPager of FgtCacheItem pages,
 * one per type (-1, 7, 3, 8 and 9), with an edit toggle and an empty-state layout. initWidget runs
 * setupTabs before setupViewPager, because the pager setup may highlight tabs that must already be
 * collected. selectedIndex is shared by tab clicks, page changes and the edit button, which acts
 * only on the page at that index. updateTabTitle and updateVisibility take a type and count from
 * outside this class.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.fragments.FgtCacheItem
import zenmemex.phonelawyer.utils.MyUtil
import app.util2.ImageLoader
import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter
import org.kymjs.kjframe.ui.BindView

class CachedBooksFragment : BaseFragment2() {

    @BindView(id = R.id.has_buy_home_viewPageId)
    private var viewPager: ViewPager? = null

    @BindView(id = R.id.edit_icon)
    private var editIcon: ImageView? = null

    @BindView(id = R.id.edit_lay, click = true)
    private var editLayout: ImageView? = null

    @BindView(id = R.id.edit_text)
    private var editText: TextView? = null

    @BindView(id = R.id.emptyLayId)
    private var emptyLayout: View? = null

    @BindView(id = R.id.tablayout)
    private var tabLayout: View? = null

    private var selectedIndex = 0

    @BindView(id = R.id.home_tablayout)
    private var homeTabLayout: LinearLayout? = null

    private var mEdit = false

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    private val tabViews = mutableListOf<TextView>()

    val fragments = mutableListOf<Fragment>()


    fun updateVisibility(visibility: Int) {
        // A positive value, such as 3, shows the tabs and pager and hides the empty layout; 0 or
        // below shows only the empty layout.
        MyUtil.setVisibilityIfChanged(emptyLayout, if (visibility > 0) View.GONE else View.VISIBLE)
        MyUtil.setVisibilityIfChanged(tabLayout, if (visibility > 0) View.VISIBLE else View.GONE)
        MyUtil.setVisibilityIfChanged(viewPager, if (visibility > 0) View.VISIBLE else View.GONE)
    }

    fun updateTabTitle(bookType: Int?, total: Int) {
        // Types map to tab positions 0 to 3 in pager order; type 9 and unknown types leave all
        // titles unchanged. tabViews must already hold at least four tabs, or the index throws.
        // For example, type 7 with total 12 sets tab 1 to "图书 12".
        when (bookType) {
            -1 -> {
                MyUtil.setTextSafe(tabViews[0], String.format("全部（%s）", total.toString()))
            }

            7 -> {
                MyUtil.setTextSafe(tabViews[1], String.format("图书 %s", total.toString()))
            }

            3 -> {
                MyUtil.setTextSafe(tabViews[2], String.format("课程 %s", total.toString()))
            }

            8 -> {
                MyUtil.setTextSafe(tabViews[3], String.format("论文 %s", total.toString()))
            }
        }
    }

    /**
     * Changes only the edit button's icon, colour and label; the pages' select mode is set
     * separately by setItemsEditMode.
     */
    private fun updateEditState(edit: Boolean) {
        ImageLoader.load2(
            activity, if (edit) R.mipmap.ic_cache_edit_select else R.mipmap.ic_cache_edit,
            editIcon
        )
        MyUtil.setTextColorRes(activity, editText, if (edit) R.color.c_5b8ad1 else R.color.colo_6666)
        MyUtil.setTextSafe(editText, if (edit) "取消" else "管理")
    }

    override fun inflaterView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fgt_cache,viewGroup,false)
    }

    override fun initWidget(aty: View?) {
        super.initWidget(aty)
        setupTabs()
        setupViewPager()
    }

    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {
            view?.findViewById(viewId) ?: return null
        }
    }

    private fun highlightTab(selectedIndex: Int) {
        // Exactly one tab gets the selected colour and bold stroke; an index outside the list
        // leaves every tab plain.
        for (i in 0 until tabViews.size) {
            val textView = tabViews[i]
            val selected = selectedIndex == i
            MyUtil.setTextColorRes(
                activity,
                textView,
                if (selected) R.color.color_4f82ce else R.color.colo_6666
            )
            if (selected) {
                MyUtil.applyBoldStroke(textView)
            } else {
                MyUtil.clearTextStroke(textView)
            }
        }
    }

    private fun setItemsEditMode(mode: Boolean) {
        // The cast holds because setupViewPager fills fragments only with FgtCacheItem pages.
        for (fragment in fragments) {
            (fragment as FgtCacheItem).applySelectMode(mode)
        }
    }

    /**
     * Sets the flag and button look without touching the pages, unlike a click on the edit button.
     */
    fun setEditMode(edit: Boolean) {
        mEdit = edit
        updateEditState(edit)
    }

    private fun getSelectedItem(): FgtCacheItem? {
        return if (selectedIndex in 0..(fragments.size - 1)) {
            fragments[selectedIndex] as FgtCacheItem
        } else {
            null
        }
    }

    override fun widgetClick(aty: View?) {
        super.widgetClick(aty)
        val id = aty?.id
        when (id) {
            R.id.edit_lay -> {
                // With no current page the click is ignored, so the flag and the pages' select
                // mode stay in step.
                if (getSelectedItem() == null) return
                mEdit = !mEdit
                updateEditState(mEdit)
                setItemsEditMode(mEdit)
            }
        }
    }

    private fun setupTabs() {
        tabViews.clear()
        // The click listener uses the child index i while tabViews keeps only TextViews; both line
        // up with pager pages only while every child is a TextView.
        for (i in 0 until homeTabLayout!!.childCount) {
            val view = homeTabLayout!!.getChildAt(i)
            if (view is TextView) {
                view.setOnClickListener {
                    selectedIndex = i
                    viewPager!!.setCurrentItem(i, true)
                }
                tabViews.add(view)
            }
        }
    }

    private fun setupViewPager() {
        fragments.clear()
        fragments.addAll(
            listOf(
                FgtCacheItem.create(-1),
                FgtCacheItem.create(7),
                FgtCacheItem.create(3),
                FgtCacheItem.create(8),
                FgtCacheItem.create(9)
            )
        )
        val adapter = CatalogAdapter(childFragmentManager, fragments)
        viewPager!!.adapter = adapter
        // Keeps all five pages alive off screen, so their state survives swiping between tabs.
        viewPager!!.offscreenPageLimit = fragments.size
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Both swipes and tab clicks end here, so this is where selectedIndex and the tab
            // highlight are kept in step with the pager.
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                highlightTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // 如果已经有选定值，则设置
        if (selectedIndex > 0) {
            // A selectedIndex kept from before, such as 2 after the view is recreated, is restored
            // if in range and highlighted through onPageSelected; at 0 the pager already shows
            // page 0, so only the highlight is set.
            if (viewPager!!.currentItem != selectedIndex
                && selectedIndex < fragments.size
            ) {
                viewPager!!.currentItem = selectedIndex
            }
        } else {
            highlightTab(0)
        }
    }
}
