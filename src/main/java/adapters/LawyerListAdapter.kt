/*
 * Binds a list of Lawyer records to list rows, one row per lawyer built from the lawyer_list_item
 * layout. The data lives in lawyers and is replaced through setLawyers, which calls
 * notifyDataSetChanged so that getCount and getView read the new list. getView inflates a row only
 * when no recycled view is passed in. It caches the row's child views in a LawyerViewHolder kept
 * as the view's tag, and reads that holder back when the row is reused. Each text field is written
 * only when its value is non-empty, and the avatar is loaded through ImageLoader.
 */
package adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.ImageLoader
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.adapter.parseTags
import zenmemex.phonelawyer.allbean.Lawyer
import zenmemex.phonelawyer.customviews.RoundImageView
import zenmemex.phonelawyer.utils.MyUtil
import app.util2.CollectionUtils

/**
 * 律师列表适配器
 */
class LawyerListAdapter : BaseAdapter {

    /**
     * Used for inflation, sizing and image loading, and cast to Activity in getView, so it must
     * hold an Activity before any row is drawn.
     */
    var context: Context? = null
    private var lawyers: List<Lawyer>? = null

    constructor(): super()

    constructor(context: Context): this() {
        this.context = context
    }

    constructor(context: Context, list: MutableList<Lawyer>): this(context) {
        lawyers = list
    }

    /**
     * A null list is ignored and the previous rows stay on screen, so an empty list is what clears
     * the display.
     */
    fun setLawyers(list: List<Lawyer>?) {
        if (list == null) {
            return
        }
        lawyers = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // Reports zero rows until a list has been supplied.
        return lawyers?.size ?: 0
    }

    override fun getItem(position: Int): Any? {
        return if (lawyers == null) 0 else lawyers?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view: View? = convertView
        val holder: LawyerViewHolder
        // Child lookups run once per inflated row. Reused rows take the holder saved in their tag,
        // which only works for rows created by this method.
        if (convertView == null) {
            holder = LawyerViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.lawyer_list_item, null)

            holder.photoView = view?.findViewById(R.id.lawyer_list_item_photo_Id) as RoundImageView?
            holder.nameView = view?.findViewById(R.id.lawyer_list_item_name_Id) as TextView?
            holder.yearView = view?.findViewById(R.id.lawyer_list_item_year_Id) as TextView?
            holder.tagsLayout = view?.findViewById(R.id.lawyer_list_item_tag_Id) as LinearLayout?
            holder.organizationView = view?.findViewById(R.id.lawyer_list_item_law_office_Id) as TextView?
            holder.addressView = view?.findViewById(R.id.lawyer_list_item_location_Id) as TextView?

            MyUtil.setViewSize(context as Activity,
                    holder.photoView, 180, 180)
            view?.tag = holder
        } else {
            holder = convertView.tag as LawyerViewHolder
        }

        val lawyer = if (lawyers != null) lawyers!![position] else null
        if (CollectionUtils.isEmpty(lawyer)) {
            return view
        }

        // 姓名
        if (!lawyer?.name.isNullOrEmpty()) {
            holder?.nameView?.text = "${lawyer?.name}律师"
        }

        // 工作年限
        if (!lawyer?.workTime.isNullOrEmpty()) {
            // A workTime of "5" is shown as "5年".
            holder?.yearView?.text = "${lawyer?.workTime}" + "年"
        }

        // 标签
        if ((lawyer!!.tags?.length ?: 0) > 0) {
            MyUtil.showTags(holder?.tagsLayout, context as Activity,
                    parseTags(lawyer.tags), 4, 0, false, false, 0)
        }

        // 机构--所在所/公司
        if (!lawyer?.organization.isNullOrEmpty()) {
            holder?.organizationView?.text = lawyer.organization
        }

        // 地址--城市
        if (!lawyer?.address.isNullOrEmpty()) {
            holder?.addressView?.text = lawyer.address
        }

        // 加载头像
        if (context != null && holder?.photoView != null) {
            // Runs only when both a context and a photo view exist, and uses the request options
            // returned by MyUtil.getImageOptions(3).
            ImageLoader.with(context!!)
                    .load(lawyer?.imgUrl).apply(MyUtil.getImageOptions(3)).into(holder?.photoView!!)
        }
        return view!!
    }

    /**
     * Per-row cache of child views, created once per inflated row and kept in that row's tag.
     */
    internal inner class LawyerViewHolder {
        // 头像
        var photoView: RoundImageView? = null
        // 姓名
        var nameView: TextView? = null
        // 做了几年
        var yearView: TextView? = null
        // 标签
        var imageView: ImageView? = null
        var tagsLayout: LinearLayout? = null
        // 所在律所/公司
        var organizationView: TextView? = null
        // 所在地址
        var addressView: TextView? = null
    }
}
