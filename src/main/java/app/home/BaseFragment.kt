/*
 * Base for list fragments that show HasBuyModel items in one RecyclerView. initWidget finds the
 * list if binding left it null, then setupRecyclerView builds the subclass's adapter, pads it with
 * 10dp header and footer spacers, and attaches it with 18dp item spacing and a vertical linear
 * layout. A small id-to-view cache is emptied when the view is destroyed, and convertItem gives
 * subclasses a shared cover-image rule.
 */
package app.home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.ImageLoader
import app.decoration.SpacingItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.HasBuyModel
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils

abstract class BaseFragment : BaseFragment2() {
    @BindView(id = R.id.recyclerview)
    var recyclerView: RecyclerView? = null

    var recyclerAdapter: BaseQuickAdapter<HasBuyModel, BaseViewHolder>? = null

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun initWidget(aty: View?) {
        super.initWidget(aty)
        // Falls back to a lookup when annotation binding left the field unset, since
        // setupRecyclerView needs it to attach the adapter.
        if (recyclerView == null) {
            recyclerView = aty?.findViewById<RecyclerView>(R.id.recyclerview)
        }
        setupRecyclerView()
    }
    open fun clearViews() {
        viewCache.clear()
    }

    open fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {
            // A view that is not found makes findCachedView return null without caching anything,
            // so a later call looks it up again.
            view?.findViewById(viewId) ?: return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun setupRecyclerView() {

        // Each call builds a fresh adapter, so the spacers below go onto the new one only.
        recyclerAdapter = createAdapter()

        recyclerAdapter?.addHeaderView(
            MyUtil.createSpaceView(
                activity,
                DensityUtils.dip2px(activity, 10f)
            )
        )

        recyclerAdapter?.addFooterView(
            MyUtil.createSpaceView(
                activity,
                DensityUtils.dip2px(activity, 10f)
            )
        )

        recyclerView?.let { recyclerView->
            with(recyclerView) {
                overScrollMode = View.OVER_SCROLL_NEVER
                addItemDecoration(
                    SpacingItemDecoration(DensityUtils.dip2px(activity, 18f))
                )
                layoutManager =
                    LinearLayoutManager(activity)
                this.adapter = this@BaseFragment.recyclerAdapter
            }
        }

    }

    abstract fun createAdapter(): BaseQuickAdapter<HasBuyModel, BaseViewHolder>

    open fun convertItem(
        mContext: Activity,
        helper: BaseViewHolder,
        item: HasBuyModel
    ) {
        // Types 1, 2, 4, 8 and 9 use a bundled cover drawable; any other type keeps the item's own
        // face image URL, which is why imgId is typed Any.
        var imgId:Any = item.faceImageUrl
        when (item.type) {
            1 -> {
                imgId = R.mipmap.ic_cover_law
            }
            2 -> {
                imgId = R.mipmap.ic_cover_case
            }
            4 -> {
                imgId = R.mipmap.ic_cover_info
            }
            9 -> {
                imgId = R.mipmap.ic_cover_fanben
            }
            8 -> {
                imgId = R.mipmap.ic_cover_article
            }
        }

        val imgView = helper.getView<ImageView>(R.id.photo)
        ImageLoader.load2(mContext, imgId, imgView, 7)
        MyUtil.setViewHeightByRatio(mContext, imgView, 146, 0f)
    }
}
