/*
 * Shows a paged list of chat contacts in an XListView, five per request, and lets the user open a
 * conversation or delete it with a long press. initWidget sets up the list and starts the first
 * load. Pull-to-refresh resets page to 1, and the list is replaced once the response arrives;
 * load-more increments page and appends. The shared friends list backs MyAdapter, and the click
 * handlers subtract one from the list position because XListView has a header row. Whether
 * AppConstants.lawyerId is empty selects type 1 with the current user id or type 2 with the lawyer
 * id, and a result code of 200 from the detail screen triggers a refresh.
 */
package zenmemex.phonelawyer.activitys

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import app.common.ApiUrls
import app.config.AppConstants
import app.util2.CollectionUtils
import app.util2.ImageLoader

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Friend
import zenmemex.phonelawyer.allbean.FriendResponse
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.BaseParams
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.xlistview.XListView

import org.json.JSONObject
import org.kymjs.kjframe.KJHttp
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

class ActMessageList : SecondBaseSwipBackActivity(), XListView.XListViewListener {
    @BindView(id = R.id.listviewId)
    private var listView: XListView? = null

    /**
     * Set to true only when a page after the first comes back empty, which stops onLoadMore from
     * requesting further pages; any page that returns rows resets it to false.
     */
    private var isLastPage = false
    private var adapter: MyAdapter? = null
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    private var progressDialog: MyProgressDialog? = null
    /**
     * One-based page number sent as pageNo; onLoadMore increments it before the request and
     * onRefresh sets it back to 1.
     */
    private var page = 1
    private val http = KJHttp()
    /**
     * Backing data for MyAdapter; a list position p maps to friends[p - 1] because of the header
     * row.
     */
    private var friends: ArrayList<Friend> = ArrayList()

    /**
     * Only the page number is reset here; the old rows stay visible until a successful response
     * clears them in updateFriendList.
     */
    override fun onRefresh() {
        try {
            page = 1
            loadFriends(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onLoadMore() {
        // Stops both indicators before returning so the footer does not keep spinning while
        // offline.
        if (!MyUtil.isNetworkConnected(this)) {
            MyUtil.showToast(this, R.string.no_intnet_tips)
            listView?.stopRefresh()
            listView?.stopLoadMore()
            return
        }
        try {
            // Once the last page has been reached, nothing is requested.
            if (!isLastPage) {
                page++
                loadFriends(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * position is the raw list position, header included, so position 1 deletes friends[0]; the
     * dialog closes as soon as the request is issued, not when it completes.
     */
    fun deleteFriend(position: Int, dialog: MyAlertDialog) {
        progressDialog?.setVisibility(View.VISIBLE)
        val params = BaseParams()
        // Same type rule as loadFriends: 1 when no lawyer id is set, otherwise 2.
        if (AppConstants.lawyerId.isNullOrEmpty()) {
            params.put("type", 1)
        } else {
            params.put("type", 2)
        }
        val id = friends[position - 1].id
        params.put("id", id)
        KJLoger.log("test", " params = $params")
        http
            .v(ApiUrls.deleteFriend, params.build(), false, object : HttpCallBack() {
                override fun onFailure(errorNo: Int, strMsg: String?) {
                    super.onFailure(errorNo, strMsg)
                    progressDialog?.setVisibility(View.GONE)
                    KJLoger.log("test", " 删除好友请求失败：errorNo = $errorNo  strMsg=$strMsg")
                    MyUtil.showToast(this@ActMessageList,
                            R.string.http_request_error)
                }

                override fun onSuccess(body: String?) {
                    super.onSuccess(body)
                    progressDialog?.setVisibility(View.GONE)
                    KJLoger.log("test", " 删除好友请求成功：t = $body")
                    val result = JSONObject(body)
                    // State 100 with a true data flag removes the row locally; state 100 with
                    // false leaves the list unchanged and shows nothing.
                    if (result.getInt("state") == 100) {
                        if (result.getBoolean("data")) {
                            // Uses the same offset index that was captured when the long press
                            // happened.
                            friends.removeAt(position - 1)
                            adapter?.notifyDataSetChanged()
                            MyUtil.showToastOnMain(this@ActMessageList, "删除成功")
                        }
                    } else {
                        MyUtil.showToast(this@ActMessageList,
                                R.string.http_request_error)
                    }
                }
            })
        dialog.dismiss()
    }

    /**
     * Only a refresh shows the loading overlay; page size is fixed at 5, and updateFriendList
     * relies on that when it disables load-more.
     */
    fun loadFriends(refresh: Boolean) {
        if (refresh) {
            if (progressDialog?.visibility == View.GONE)
                progressDialog?.setVisibility(View.VISIBLE)
            progressDialog?.showLoading()

        }
        val params = BaseParams()
        params.put("pageNo", page)
        params.put("pageSize", 5)
        if (AppConstants.lawyerId.isNullOrEmpty()) {
            params.put("type", 1)
            params.put("userId", AppConstants.currentUserId)
        } else {
            params.put("type", 2)
            params.put("userId", AppConstants.lawyerId)
        }
        KJLoger.log("test", " params = $params")
        http
            .v(ApiUrls.friendList, params.build(), false, object : HttpCallBack() {
                override fun onFailure(errorNo: Int, strMsg: String?) {
                    super.onFailure(errorNo, strMsg)
                    KJLoger.log("test", " 消息列表请求失败：errorNo = $errorNo  strMsg=$strMsg")
                    listView?.stopRefresh()
                    listView?.stopLoadMore()
                    // Existing rows stay visible with the overlay hidden, while an empty list
                    // shows the error state; load-more is disabled in both cases until a later
                    // successful page turns it back on.
                    if (CollectionUtils.isNotEmpty(friends)) {
                        progressDialog?.setVisibility(View.GONE)

                    } else {
                        progressDialog?.showRequestError()

                    }
                    listView?.setPullLoadEnable(false)
                    MyUtil.showToast(this@ActMessageList,
                            R.string.http_request_error)
                }

                override fun onSuccess(body: String?) {
                    super.onSuccess(body)
                    listView?.stopRefresh()
                    listView?.stopLoadMore()
                    KJLoger.log("test", " 消息列表请求成功：t = $body")
                    // A null parse result ends the callback with both indicators already stopped
                    // and the overlay untouched.
                    val response = Gson().fromJson(body,
                            FriendResponse::class.java) ?: return
                    if (response.state == 100) {
                        if (response.data == null) return
                        updateFriendList(response, refresh)
                    } else {
                        progressDialog?.showRequestError()
                        MyUtil.showToast(this@ActMessageList,
                                R.string.http_request_error)
                    }
                }
            })

    }

    /**
     * Load-more starts disabled and is enabled only after a page with rows arrives.
     */
    fun initListView() {
        progressDialog?.setVisibility(View.VISIBLE)
        listView?.run {
            setHeaderDividersEnabled(true)
            setFooterDividersEnabled(false)
            setAutoLoadEnable(true)
            setPullRefreshEnable(true)
            setPullLoadEnable(false)
            setXListViewListener(this@ActMessageList)
        }
        // A separator line is added as a footer below the rows.
        val lineView = layoutInflater.inflate(R.layout.mine_lay_line, null)
        MyUtil.setViewBackgroundColor(activity,
                lineView.findViewById(R.id.itemId), R.color.f2f2)
        lineView.setPadding(0, 0, 0, 0)
        listView?.addFooterView(lineView)
        listView?.setFocusable(false)
        adapter = MyAdapter()
        listView?.setAdapter(adapter)
        // Detail extras are taken from the tapped row; isRefrush is true when the row has unread
        // messages, and request code 100 matches the check in onActivityResult.
        listView?.setOnItemClickListener { parent, view, position, id ->
            // list positions are shifted by one because of the XListView header
            if (position - 1 !in friends.indices) return@setOnItemClickListener
            val intent = Intent(this@ActMessageList,
                    ActMessageDetail::class.java)
                .putExtra("friendId",
                        friends[position - 1].friendId)
                .putExtra("id", friends[position - 1].id)
                .putExtra("imgUrl",
                        friends[position - 1].img)
                .putExtra("name",
                        friends[position - 1].name)
                .putExtra("isRefrush",
                        friends[position - 1].num > 0)
            startActivityForResult(intent, 100)
            SensorsDataAutoTrackHelper.trackListView(parent as AdapterView<*>?, view, position)
        }
        // One dialog is reused for every long press; each press replaces its click listener so the
        // listener captures that row's position, where 0 cancels and 1 confirms deletion.
        val delDialog = MyAlertDialog(this, R.style.my_dialog)
        listView?.setOnItemLongClickListener { parent, view, position, id ->
            if (position - 1 !in friends.indices) return@setOnItemLongClickListener false
            delDialog.showTextDialog("温馨提示", "是否删除好友聊天记录？", false, true)
            delDialog.setClickListener {
                when (it) {
                    0 -> delDialog.dismiss()
                    1 -> deleteFriend(position, delDialog)
                }
            }
            // Returning true consumes the long press so the item click listener does not also
            // fire.
            true
        }
    }

    /**
     * The title shows the server total, for example a total of 12 gives 消息(12).
     */
    private fun updateFriendList(response: FriendResponse?, refresh: Boolean) {
        progressDialog?.setVisibility(View.GONE)
        if (CollectionUtils.isNotNull(response?.data) && response?.data!!.total >= 0) {
            changeText("消息(" + response!!.data!!.total!! + ')')
        }
        val datas = response?.data?.list
        // An empty first page only disables load-more, while an empty third page also sets
        // isLastPage and shows the last-page toast.
        if (CollectionUtils.isEmpty(datas)) {
            //没有更多的数据
            listView?.setPullLoadEnable(false)
            if (page > 1) {
                isLastPage = true
                MyUtil.showToastOnMain(this, "已是最后一页")
            }
        } else {
            listView?.setPullLoadEnable(true)
            isLastPage = false
        }
        // The list is cleared only after a successful response, so a failed refresh keeps the old
        // rows.
        if (refresh) {
            friends!!.clear()
        }
        if (CollectionUtils.isNotEmpty(datas)) {
            friends!!.addAll(datas!!)
            if (adapter == null) {
                adapter = MyAdapter()
            } else
                adapter!!.notifyDataSetChanged()
        }
        // A refresh that returns 3 rows enables load-more above and disables it here, whereas 5
        // rows leave it enabled.
        if (friends!!.size < 5)
            listView?.setPullLoadEnable(false)
        // Switches the overlay to its empty state when no rows remain.
        progressDialog?.showEmptyState(friends!!.isEmpty(), false)
    }

    override fun initWidget() {
        super.initWidget()
        changeText("消息")
        initListView()
        loadFriends(true)
    }

    /**
     * Request 100 is the detail screen started from the item click, and result 200 reloads the
     * first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 100 && resultCode == 200) {
            onRefresh()
        }
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_message_list)
    }

    /**
     * The theme has to be set before super.onCreate so it applies when the views are created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        http.f()
    }


    /**
     * getView indexes friends with its own position directly, without the header offset used by
     * the click listeners.
     */
    internal inner class MyAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return friends!!.size
        }

        override fun getItem(position: Int): Any? {
            return friends!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Child views are looked up only when a row is inflated and are cached in its tag for
         * recycled rows.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                view = layoutInflater.inflate(R.layout.messagelist_item,
                        null)
                holder = ViewHolder()
                holder.photo = view!!.findViewById<ImageView >(R.id.photo_imgId) as ImageView
                holder.name = view.findViewById<TextView >(R.id.nameId) as TextView
                holder.content = view.findViewById<TextView >(R.id.contentId) as TextView
                holder.count = view.findViewById<TextView >(R.id.message_countId) as TextView
                holder.time = view.findViewById<TextView >(R.id.timeId) as TextView
                view.setTag(holder)
            } else {
                holder = view.tag as ViewHolder
            }
            val friend = friends!![position]
            if (CollectionUtils.isNull(friend)) return view
            // The suffix 律师 is appended only when lawyerId is empty, the same condition that
            // selects type 1 in the requests.
            holder.name?.text = friend.name + if (AppConstants.lawyerId.isNullOrEmpty())
                "律师"
            else
                ""
            holder.content?.text = friend.content
            holder.time?.text = MyUtil.formatPublishTime(friend.date)
            // Visibility is set on every bind because rows are recycled, so a reused row would
            // otherwise keep a stale unread badge.
            if (friend.num > 0) {
                if (holder.count == null || holder.count!!.visibility != View.VISIBLE)
                    holder.count?.setVisibility(View.VISIBLE)
                holder.count?.text = friend.num!!.toString()
            } else {
                if (holder.count == null || holder.count!!.visibility != View.GONE)
                    holder.count?.setVisibility(View.GONE)
            }
            if (holder.photo != null) {
                ImageLoader.with(this@ActMessageList).load(friend.img).apply(MyUtil.getImageOptions(13)).into(holder.photo!!)
            }
            return view
        }

        /**
         * All fields are nullable, and getView checks count and photo for null before using them.
         */
        internal inner class ViewHolder {
            var photo: ImageView? = null
            var name: TextView? = null
            var content: TextView? = null
            var count: TextView? = null
            var time: TextView? = null
        }
    }
}
