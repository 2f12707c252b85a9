/*
 * Shows three fixed sort options as list rows and tracks which one is selected. Each Range carries
 * a title, a direction where 1 picks the downward arrow icons and any other value picks the upward
 * ones, and a mutable isSelect flag. Tapping a row calls selectRange, which clears every other
 * flag and refreshes the list. The tap then updates the tapped row at once and reports the choice
 * to the RangeSelectListener. A selected row is drawn with a visible check mark and color c28, and
 * the other rows with the mark gone and color color_222.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.utils.MyUtil
import app.util2.CollectionUtils

/**
 * 排序适配器
 */
class RangeAdapter(val mContext: Context) : BaseAdapter() {

    /**
     * derection defaults to 1, and only the second entry is built with 2, so it alone uses the
     * upward icons.
     */
    data class Range (
            val title: String,
            val derection: Int = 1,
            var isSelect: Boolean = false
    )

    interface RangeSelectListener {
        fun onRangeSelected(position: Int, range: Range)
    }

    /**
     * The entries never change; only their isSelect flags do.
     */
    val ranges: List<Range> = arrayListOf(Range("案件数量"),
            Range("执业年限", 2),
            Range("关注度")
    )

    var listener: RangeSelectListener? = null

    fun setRangeSelectListener(listener: RangeSelectListener?) {
        this.listener = listener
    }

    /**
     * For index 1, ranges[1] becomes selected and the other flags are cleared, leaving at most one
     * selected. An index outside 0..2 clears them all.
     */
    fun selectRange(index: Int) {
        for (i in ranges.indices) {
            if (i == index) {
                ranges[index].isSelect = true
            } else if (ranges[i].isSelect) {
                ranges[i].isSelect = false
            }
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return ranges.size
    }

    override fun getItem(position: Int): Any {
        return ranges[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view: View? = null
        val holder: RangeViewHolder
        if (convertView == null) {
            holder = RangeViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.range_item, null)

            holder.title = view?.findViewById(R.id.rage_titleId) as TextView?
            holder.directionIcon = view?.findViewById(R.id.rage_imagId) as ImageView?
            holder.checkMark = view?.findViewById(R.id.rage_select_imagId) as ImageView?
            view?.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as RangeViewHolder
        }

        val range = ranges[position]
        if (CollectionUtils.isEmpty(range)) {
            return view
        }

        holder.title?.text = range.title
        if (range.isSelect) {
            if (holder.checkMark?.visibility == VISIBLE) {
            } else {
                holder.checkMark?.visibility = VISIBLE
            }

            if (range.derection == 1) {
                holder.directionIcon?.setImageResource(R.mipmap.select_down)
            } else {
                holder.directionIcon?.setImageResource(R.mipmap.ic_up)
            }
            MyUtil.setTextColorRes(mContext, holder.title, R.color.c28)
        } else {
            if (holder.checkMark?.visibility == GONE) {
            } else {
                holder.checkMark?.visibility = GONE
            }

            if (range.derection == 1) {
                holder.directionIcon?.setImageResource(R.mipmap.ic_down1)
            } else {
                holder.directionIcon?.setImageResource(R.mipmap.unselect_up)
            }
            MyUtil.setTextColorRes(mContext, holder.title, R.color.color_222)
        }
        // The listener is set again on each bind, so position and range match the row currently
        // shown. The direct check-mark and color changes take effect before the refresh redraws
        // every row.
        view?.setOnClickListener {
            selectRange(position)
            if (holder.checkMark?.visibility == VISIBLE) {

            } else {
                holder.checkMark?.visibility = VISIBLE
            }
            MyUtil.setTextColorRes(mContext, holder.title, R.color.c28)

            // Runs after selectRange, so the listener already sees the new selection in ranges.
            if (listener != null) {
                listener?.onRangeSelected(position, range)
            }
        }
        return view!!
    }

    /**
     * Cached child views for one row, stored in the row's tag.
     */
    internal inner class RangeViewHolder {
        var title: TextView? = null
        var checkMark: ImageView? = null
        var directionIcon: ImageView? = null
    }
}
