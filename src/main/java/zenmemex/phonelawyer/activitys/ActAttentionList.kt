/*
 * Shows the current user's followed people as a paged, pull-to-refresh list, and lets the user
 * open or unfollow each one. initWidget wires up the list listener and the progress view, then
 * loadAuthors requests page pageNo with 10 entries. Its callback merges the result into the shared
 * authors list and passes that list to AttentionAdapter. onRefresh and updateLoginInfo reset to
 * page 1 and replace the list, while onLoadMore moves to the next page and appends to it. A tap
 * opens a detail screen for a result, and a long press asks whether to unfollow.
 */
package zenmemex.phonelawyer.activitys

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import app.config.AppConstants
import app.common.ApiUrls
import app.util2.CollectionUtils
import app.util2.ImageLoader
import callback.HttpCallback
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Author
import zenmemex.phonelawyer.allbean.AuthorList
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.BaseHttp
import zenmemex.phonelawyer.utils.BaseParams
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.xlistview.XListView
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import org.kymjs.kjframe.widget.RoundImageView

/*
 * <pre>
 *      desc   : 关注列表
 * </pre>
 */
class ActAttentionList : SecondBaseSwipBackActivity(), XListView.XListViewListener {

    private val tag = "--ActAttentionList--"
    @BindView(id = R.id.listviewId)
    private var listView: XListView? = null
    private var http: BaseHttp? = null
    private var adapter: AttentionAdapter? = null
    /**
     * 1-based page index sent to the server, reset to 1 on refresh and incremented by onLoadMore.
     */
    private var pageNo = 1
    /**
     * Rows gathered across pages. setData hands this same list instance to the adapter, so a
     * removal here shows after notifyDataSetChanged.
     */
    private var authors = mutableListOf<Author>()

    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    private var progressDialog: MyProgressDialog? = null

    private var confirmDialog: MyAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // From API 26 on, the NoTranslucent theme is set before super.onCreate so that it applies
        // when the window is built.
        if (Build.VERSION.SDK_INT >= 26) {
            this.setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_attention_list)
    }

    override fun initWidget() {
        super.initWidget()

        changeText("关注")

        confirmDialog = MyAlertDialog(this, R.style.my_dialog)

        progressDialog?.setVisibility(View.VISIBLE)
        // The progress view's own retry action reloads from page 1.
        progressDialog?.setOnRefreshListener {
            onRefresh()
        }


        listView?.setXListViewListener(this)
        loadAuthors(true)
        adapter = AttentionAdapter()
        listView?.setAdapter(adapter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        KJLoger.log(tag, "onActivityResult requestCode =$requestCode and resultCode =$resultCode")
        // 401 is the request code openDetail uses, so when a detail screen finishes with result
        // 400, the list reloads from page 1.
        if (requestCode == 401 && resultCode == 400) {
            onRefresh()
        }
    }

    /**
     * Set when a page after the first comes back empty, which makes onLoadMore stop sending
     * requests.
     */
    private var isLastPage = false // 是否是最后一页

    /**
     * 加载数据列表
     *
     * @param refresh          :是否是刷新
     */
    fun loadAuthors(refresh: Boolean) {
        if (http == null) {
            http = BaseHttp()
        }
        // Only a refresh switches the progress view into its loading state.
        if (refresh) progressDialog?.showLoading()
        val params = BaseParams()
        params.put("userId", AppConstants.currentUserId)
        params.put("pageNo", pageNo)
        params.put("pageSize", 10)
        KJLoger.log(tag, "参数：$params")

        http?.requestWithParams(ApiUrls.ATTENTION_LIST, params.build(), false, object : HttpCallBack() {
            override fun onSuccess(response: String?) {
                super.onSuccess(response)
                // Both indicators stop on every response, whichever gesture started the request.
                listView?.stopRefresh()
                listView?.stopLoadMore()
                KJLoger.log(tag, "关注列表数据：$response")
                // Malformed JSON shows the error state and a toast, then returns without touching
                // the list.
                val authorList = try {
                    Gson().fromJson(response, AuthorList::class.java)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    progressDialog?.showRequestError()
                    MyUtil.showToastOnMain(this@ActAttentionList, "请求失败")
                    return
                }

                if (authorList == null) return

                // State 100 counts as success, and any other state shows the error view.
                if (authorList.state == 100) {

                    val datas = authorList.data
                    if (datas != null) {
                        // An empty page turns off pull-up loading, but only a page after the first
                        // marks the end of the data.
                        if (datas.size == 0) {//数据空
                            listView?.setPullLoadEnable(false)
                            if (pageNo > 1) {//下一页，最后一页
                                isLastPage = true
                                MyUtil.showToastOnMain(this@ActAttentionList, "已是最后一页")
                            }
                        } else {
                            listView?.setPullLoadEnable(true)
                            isLastPage = false
                            authors.addAll(datas)
                        }
                        // On refresh the rows just appended are dropped and replaced by this page
                        // alone, so with 20 rows shown and 3 returned, the list becomes 23 and
                        // then 3.
                        if (refresh) {
                            authors.clear()
                            authors.addAll(datas)
                        }

                        // Fewer than 5 rows in total turns off load-more, so a first page of 4
                        // items offers no pull-up.
                        if (authors.size < 5) {
                            listView?.setPullLoadEnable(false)
                        }

                        if (adapter == null) adapter = AttentionAdapter()
                        adapter?.setData(authors)
                        // Passes whether the merged list is empty, together with the tip for an
                        // empty list.
                        progressDialog?.showEmptyWithTips(authors.isEmpty(), "赶快去关注你喜欢的人吧")
                    }

                } else {
                    progressDialog?.showRequestError()
                    MyUtil.showToastOnMain(this@ActAttentionList, "请求失败")
                }
            }

            override fun onFailure(errorNo: Int, strMsg: String?) {
                super.onFailure(errorNo, strMsg)
                KJLoger.log(tag, "请求失败：errorNo=" + errorNo + " strMsg=" + strMsg)
                listView?.stopRefresh()
                listView?.stopLoadMore()
                // On failure, any rows already shown stay visible and the progress view is hidden.
                // With no rows, the error view appears. Either way paging stays off until a later
                // success turns it back on.
                if (authors.size > 0) {
                    progressDialog?.visibility = View.GONE
                } else {
                    progressDialog?.showRequestError()
                }
                listView?.setPullLoadEnable(false)
            }
        })
    }

    override fun onRefresh() {
        try {
            // pageNo is reset before the request so the first page replaces the list. Exceptions
            // are swallowed.
            pageNo = 1
            loadAuthors(true)
        } catch (e: Exception) {
        }

    }

    override fun onLoadMore() {
        // When offline, both indicators are stopped so the list does not stay in its loading
        // state, and no page is requested.
        if (!MyUtil.isNetworkConnected(this)) {
            MyUtil.showToast(this, R.string.no_intnet_tips)
            listView?.stopRefresh()
            listView?.stopLoadMore()
            return
        }
        try {
            //数据加载完毕的情况下不能再访问loadAuthors
            if (isLastPage) return
            // Advanced before the request so loadAuthors sends the next page, for example 2
            // becomes 3.
            pageNo++
            KJLoger.log(tag, "刷新 的 pageIndex==$pageNo")
            loadAuthors(false)
        } catch (e: Exception) {
        }
    }

    override fun updateLoginInfo() {
        super.updateLoginInfo()
        // Changed login info reloads the list from page 1.
        pageNo = 1
        loadAuthors(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The client is dropped after the call, so any later loadAuthors builds a new BaseHttp.
        if (http != null) {
            http?.f()
            http = null
        }
    }

    /** 数据适配器  */
    inner class AttentionAdapter : BaseAdapter() {
        /**
         * Starts empty so getCount returns 0 until the first setData.
         */
        private var data: List<Author> = ArrayList()

        inner class ViewHolder {
            var nameView: TextView? = null
            var briefView: TextView? = null
            var avatarView: RoundImageView? = null//人物图像
            var divider: View? = null
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycles convertView through the ViewHolder kept in its tag, and inflates and looks up
         * the child views only when there is no view to reuse.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val holder: ViewHolder?
            var view: View? = convertView
            if (view == null) {
                holder = ViewHolder()
                view = layoutInflater.inflate(R.layout.attention_item, null)
                holder.avatarView = view!!.findViewById<View>(R.id.photo_imgId) as RoundImageView
                holder.nameView = view.findViewById<View>(R.id.author_name_tvId) as TextView
                holder.briefView = view.findViewById<View>(R.id.contentId) as TextView
                holder.divider = view.findViewById(R.id.line1Id)//分割线
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder?
            }

            // Set in both branches because a recycled row keeps its old divider state. Only the
            // last row hides it.
            if (position == count - 1) {
                holder?.divider?.visibility = View.INVISIBLE
            } else {
                holder?.divider?.visibility = View.VISIBLE
            }

            val author = data.get(position)
            if (CollectionUtils.isEmpty(author)) return view

            if (author != null) {
                if (author.nameCn != null) {
                    holder?.nameView?.text = author.nameCn
                }

                // A null or empty brief falls back to the no_content string.
                if (author.getBrief() == null || author.getBrief().length == 0) {
                    holder?.briefView?.setText(R.string.no_content)
                } else {
                    holder?.briefView?.text = author.getBrief()
                }

                // The !! on avatarView holds because the holder always gets its avatar view when
                // the row is inflated.
                ImageLoader.with(this@ActAttentionList)
                        .load(author.imagePath)
                        .apply(MyUtil.getImageOptions(13))
                        .into(holder?.avatarView!!)
            }

            //条目点击事件，跳转到律师详情或名人详情
            view!!.setOnClickListener { view ->
                openDetail(author)
            }

            // Returning true consumes the long press, so no click is fired after it.
            view!!.setOnLongClickListener {
                showUnfollowConfirm(author, position)
                true
            }

            return view
        }

        fun setData(date: List<Author>) {
            data = date
            notifyDataSetChanged()
        }

        /**
         * Type 13 opens ActAuthorDetail with the image path and authorId, and every other type
         * opens ActLawyerDetail with id. Both use request code 401, which onActivityResult checks.
         */
        fun openDetail(author: Author?) {
            if (author == null) return

            val intent = Intent()
            if (author.getType() == 13) {// 名人
                intent.setClass(this@ActAttentionList, ActAuthorDetail::class.java)
                intent.putExtra("faceImg", author.imagePath)
                intent.putExtra("authorId", author.id)// 名人id
            } else {// 律师
                intent.setClass(this@ActAttentionList, ActLawyerDetail::class.java)
                intent.putExtra("id", author.id)// 律师id
            }
            startActivityForResult(intent, 401)
        }

        /**
         * Button 0 only dismisses the dialog, and button 1 sends an unfollow request with the
         * follow flag set to false. The position is the one captured when the row was bound.
         */
        fun showUnfollowConfirm(author: Author, position: Int) {
            confirmDialog?.showTextDialog("温馨提示", "是否取消关注？", false, true)
            confirmDialog?.setClickListener { which ->
                when (which) {
                    0 -> confirmDialog?.dismiss()
                    //确认取消关注
                    1 ->
                        HttpUtil.followResource(this@ActAttentionList, author.id, author.type, false, object : HttpCallback() {
                            override fun onSuccess(success: Boolean) {
                                super.onSuccess(success)
                                if (success) {
                                    MyUtil.showToastOnMain(this@ActAttentionList, "取消成功")
                                }
                                // Removes the entry at the captured position from the shared list,
                                // then redraws the adapter.
                                authors.removeAt(position)
                                adapter?.notifyDataSetChanged()
                            }
                        })
                }
            }
        }

    }
}
