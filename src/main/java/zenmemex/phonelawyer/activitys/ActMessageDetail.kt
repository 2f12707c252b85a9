/*
 * Shows one private message thread with a friend and lets the user send messages and delete them
 * with a long press. initWidget reads the friend id, thread id, avatar URL and title from the
 * intent, sets up the XListView with MessageAdapter, and calls loadMessages. The response goes to
 * onMessagesLoaded, which drops items whose id is already shown and merges the rest into the
 * shared messages list that the adapter reads. Pull-refresh and load-more reach onRefresh and
 * onLoadMore, while pageIndex and noMoreData carry paging state between requests. Whether the user
 * acts as lawyer is decided throughout by whether AppConstants.lawyerId has text.
 */
package zenmemex.phonelawyer.activitys

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import com.google.gson.Gson
import app.common.ApiUrls
import app.config.AppConstants
import app.util2.CollectionUtils
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.MessageListResponse
import zenmemex.phonelawyer.allbean.MessageModel
import zenmemex.phonelawyer.allbean.MessageResponse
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

/**
 * Implements XListViewListener so the list's pull-to-refresh and load-more gestures reach
 * onRefresh and onLoadMore.
 */
class ActMessageDetail : SecondBaseSwipBackActivity(), XListView.XListViewListener {
    /**
     * 私信列表
     */
    @BindView(id = R.id.listviewId)
    private var listView: XListView? = null

    @BindView(id = R.id.message_etId)
    private var messageEditText: EditText? = null
    @BindView(id = R.id.send_message_tvId, click = true)
    private var sendTextView: TextView? = null

    /**
     * 好友id
     */
    private var friendId: String? = null
    /**
     * Thread id from the intent's "id" extra; sendMessage includes it only when it has text.
     */
    private var messageId: String? = null
    /**
     * 好友头像
     */
    private var imgUrl: String? = null
    /**
     * Set by onMessagesLoaded once a page past the first comes back empty; while it is true,
     * onLoadMore neither advances pageIndex nor requests.
     */
    private var noMoreData: Boolean = false
    private var adapter: MessageAdapter? = null
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    private var progressDialog: MyProgressDialog? = null
    /**
     * Read from the intent extra "isRefrush"; when true, onBackPressed sets result code 200 before
     * finishing.
     */
    private var isRefresh: Boolean = false
    /**
     * Backing list for MessageAdapter; onMessagesLoaded may replace this reference with a reversed
     * view, so the list is always reached through this field.
     */
    private var messages: MutableList<MessageModel>? = ArrayList()
    private var isActive = true

    /**
     * Page used by load-more; it starts at 1, onLoadMore increments it before requesting, and a
     * failed request decrements it.
     */
    private var pageIndex = 1
    private val http = KJHttp()
    /**
     * 消息列表
     * @param showProgress 刷新
     */
    private fun loadMessages(showProgress: Boolean) {
        // When showProgress is true, the loading overlay is shown and the request always asks for
        // page 1 whatever pageIndex holds.
        if (showProgress) {
            if (progressDialog != null && progressDialog!!.visibility == View.GONE) {
                progressDialog!!.visibility = View.VISIBLE
            }
            progressDialog?.showLoading()
        }
        val params = BaseParams()
        // For example, after two load-more calls pageIndex is 3, so a load-more asks for page 3
        // while a refresh still asks for page 1; the page size is fixed at 5.
        params.put("pageNo", if (showProgress) 1 else pageIndex)
        params.put("pageSize", 5)
        // The lawyer id is used when it has text, otherwise the current user id; deleteMessage and
        // sendMessage make the same choice, and getItemViewType makes it when comparing sendId.
        params.put("userId", if (CollectionUtils.hasText(AppConstants.lawyerId)) AppConstants.lawyerId else AppConstants.currentUserId)
        params.put("friendId", friendId)

        KJLoger.log("test", " params = $params")
        http.v(ApiUrls.MESSAGE_LIST, params.build(), false, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, msg: String?) {
                super.onFailure(errorNo, msg)
                KJLoger.log("test", " 消息列表请求失败：errorNo = $errorNo  strMsg=$msg")
                listView?.stopRefresh()
                listView?.stopLoadMore()

                // Reverses the increment made in onLoadMore so a later load-more asks for the same
                // page again.
                pageIndex--
                MyUtil.showToastOnMain(this@ActMessageDetail, "请求失败，请稍后重试")
            }

            override fun onSuccess(body: String?) {
                super.onSuccess(body)
                listView?.stopLoadMore()
                listView?.stopRefresh()
                KJLoger.log("test", " 消息列表请求成功：t = $body")
                // If Gson yields null for the body, the callback returns without touching the
                // list.
                val response = Gson().fromJson(body, MessageListResponse::class.java) ?: return
                // showProgress is passed on as the reload flag, which chooses how the new page is
                // merged.
                onMessagesLoaded(response, showProgress)
            }
        })
    }

    override fun onLoadMore() {
        try {
            // Once noMoreData is set, further load-more gestures do nothing until a non-empty page
            // clears it.
            if (!noMoreData) {
                pageIndex++
                KJLoger.log("test", "刷新 的 pageIndex==$pageIndex")
                loadMessages(false)
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    /**
     * Returns the flag that onKeyDown clears on any key press.
     */
    fun isActive(): Boolean {
        return isActive
    }

    fun setActive(active: Boolean) {
        isActive = active
    }

    /**
     * 删除消息
     */
    private fun deleteMessage(position: Int, dialog: MyAlertDialog) {
        progressDialog?.visibility = View.VISIBLE
        val params = BaseParams()
        params.put("userId", if (CollectionUtils.hasText(AppConstants.lawyerId)) AppConstants.lawyerId else AppConstants.currentUserId)
        // position comes from the long-click listener and is treated as one more than the index in
        // messages, so position 1 deletes messages[0].
        params.put("id", messages?.get(position - 1)?.id)
        // preId is the id of the message before the deleted one, or 0 for the first; for example,
        // position 3 sends id of messages[2] and preId of messages[1].
        if (position - 2 >= 0) {
            params.put("preId", messages?.get(position - 2)?.id)
        } else {
            params.put("preId", 0)
        }
        // type is 2 when acting as lawyer and 1 otherwise, matching sendMessage.
        params.put("type", if (CollectionUtils.hasText(AppConstants.lawyerId)) 2 else 1)

        KJLoger.log("test", " params = $params")
        http.v(ApiUrls.DELETE_MESSAGE, params.build(), false, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, msg: String?) {
                super.onFailure(errorNo, msg)
                progressDialog?.visibility = View.GONE
                KJLoger.log("test", " 删除消息请求失败：errorNo = $errorNo  strMsg=$msg")
                MyUtil.showToast(this@ActMessageDetail, R.string.http_request_error)
            }

            override fun onSuccess(body: String?) {
                super.onSuccess(body)
                progressDialog?.visibility = View.GONE
                KJLoger.log("test", " 删除消息请求成功：t = $body")
                val jsonObject = JSONObject(body)
                // Only state 100 with data true removes the item locally; state 100 with data
                // false changes nothing and shows no toast.
                if (jsonObject.getInt("state") == 100) {
                    if (jsonObject.getBoolean("data")) {
                        // Removes by the same position - 1 index captured when the item was
                        // long-pressed.
                        messages?.removeAt(position - 1)
                        adapter?.notifyDataSetChanged()
                        MyUtil.showToastOnMain(this@ActMessageDetail, "删除成功")
                    }
                } else {
                    MyUtil.showToast(this@ActMessageDetail, R.string.http_request_error)
                }
            }
        })
        // The dialog is closed as soon as the request is issued, before its result arrives.
        dialog.dismiss()
    }

    override fun onRefresh() {
        // Without a network the refresh and load-more indicators are stopped so the list does not
        // stay in a loading state.
        if (!MyUtil.isNetworkConnected(this)) {
            MyUtil.showToast(this, R.string.no_intnet_tips)
            listView?.stopRefresh()
            listView?.stopLoadMore()
            return
        }
        try {
            loadMessages(true)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    override fun initWidget() {
        super.initWidget()
        initListView()
        MyUtil.toggleSoftInputDelayed(true, messageEditText)//弹开软键盘
        messageEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Characters up to space are trimmed before the test, so whitespace-only text
                // keeps the send label in color_9999; widgetClick checks the untrimmed length.
                val temp = s.toString().trim { it <= ' ' }
                if (temp.isNotEmpty()) {
                    MyUtil.setTextColorRes(getActivity(), sendTextView, R.color.c28)
                } else {
                    MyUtil.setTextColorRes(getActivity(), sendTextView, R.color.color_9999)
                }
            }
        })
        val intent = intent
        if (intent != null) {
            friendId = intent.getStringExtra("friendId")
            messageId = intent.getStringExtra("id")
            val friendName = intent.getStringExtra("name")
            imgUrl = intent.getStringExtra("imgUrl")
            isRefresh = intent.getBooleanExtra("isRefrush", false)
            KJLoger.log("test", " imgUrl = $imgUrl")
            if (CollectionUtils.hasText(friendName)) {
                // The title suffix is added only when no lawyer id is set.
                changeText(friendName + (if (AppConstants.lawyerId.isNullOrEmpty()) "律师" else ""))
            }
        }
        // The first load requests page 1 with the overlay shown, leaving pageIndex at 1.
        loadMessages(true)
    }

    /**
     * 初始化消息列表
     */
    private fun initListView() {
        adapter = MessageAdapter()
        listView?.adapter = adapter
        progressDialog?.visibility = View.VISIBLE

        listView?.setReverse(true)
        listView?.isVerticalScrollBarEnabled = false//垂直滚动条不显示
        listView?.setHeaderDividersEnabled(false)
        listView?.setFooterDividersEnabled(false)
        listView?.setAutoLoadEnable(true)
        listView?.setPullRefreshEnable(true)
        listView?.setPullLoadEnable(true)
        listView?.setXListViewListener(this)
        listView?.isFocusable = false
        // One dialog is reused for every long press; each press replaces its click listener, so
        // the handler always sees the latest position.
        val dialog = MyAlertDialog(this, R.style.my_dialog)
        // 长按对话框
        listView?.setOnItemLongClickListener { _, _, position, _ ->
            dialog.showTextDialog("温馨提示", "是否删除该条消息？", false, true)
            dialog.setClickListener { pos ->
                when (pos) {
                    0 -> dialog.dismiss()
                    // Button index 1 confirms deletion; index 0 only closes the dialog.
                    1 -> deleteMessage(position, dialog)
                }
            }

            true
        }
    }

    inner class MessageAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return if (messages?.size != null)messages!!.size else 0
        }

        override fun getItem(position: Int): Any? {
            return if ((messages?.get(position) != null)){messages!![position] }else null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * BaseAdapter requires each view type to be below this count, and getItemViewType returns
         * 1 or 2, so 3 is the smallest count that fits.
         */
        override fun getViewTypeCount(): Int {
            return 3
        }

        override fun getItemViewType(position: Int): Int {
            val sendId = if (messages?.get(position) != null){messages!![position]?.sendId }else null
            val recvId = if (messages?.get(position)?.recvId != null ){messages!![position].recvId }else null
            // Type 1 means the acting user sent the message and selects the right-hand layout; any
            // other sender, including a null sendId, gives type 2 and the left layout.
            return if (CollectionUtils.hasText(AppConstants.lawyerId))
                if (!sendId.equals(AppConstants.lawyerId))
                    2
                else
                    1
            else
                if (!sendId.equals(AppConstants.currentUserId))
                    2
                else
                    1
        }

        override fun getView(position: Int, cv: View?, parent: ViewGroup): View? {
            var convertView = cv

            val type = getItemViewType(position)
            val holder: MessageViewHolder
            // A recycled convertView was inflated for this same type, so its stored holder matches
            // the layout.
            if (convertView == null) {
                holder = MessageViewHolder()
                when (type) {
                    1 -> {
                        convertView = layoutInflater.inflate(R.layout.message_right, null)
                        holder.avatar = convertView?.findViewById<View>(R.id.photo_imgId) as ImageView
                        holder.contentView = convertView?.findViewById<View>(R.id.messageId) as TextView
                    }
                    2 -> {
                        convertView = layoutInflater.inflate(R.layout.message_left, null)
                        holder.avatar = convertView?.findViewById<View>(R.id.photo_imgId) as ImageView
                        holder.contentView = convertView?.findViewById<View>(R.id.messageId) as TextView
                    }
                }
                convertView?.tag = holder
            } else {
                holder = convertView.tag as MessageViewHolder
            }

            val model = if (messages?.get(position) != null) messages!![position] else null
            // A null entry returns the view unchanged, so a recycled view keeps its earlier text
            // and avatar.
            if (CollectionUtils.isNull(model)) {
                return convertView//model为null
            }
            holder.contentView?.text = model?.content
            if (holder.avatar != null) {
                // Own messages (type 1) show AppConstants.userAvatarUrl; others show the friend's
                // imgUrl from the intent.
                ImageLoader.with(this@ActMessageDetail)
                        .load(if (type == 1) AppConstants.userAvatarUrl else imgUrl)
                        .apply(MyUtil.getImageOptions(13))
                        .into(holder.avatar!!)
            }
            return convertView
        }

        inner class MessageViewHolder {
            var avatar: ImageView? = null
            var contentView: TextView?= null
            var timeView: TextView? = null
            var nameView: TextView? = null
            var statusView: TextView? = null

        }
    }

    private fun sendMessage() {
        val params = BaseParams()
        if (CollectionUtils.hasText(AppConstants.lawyerId)) {
            params.put("type", 2)
            params.put("userId", AppConstants.lawyerId)
        } else {
            params.put("type", 1)
            params.put("userId", AppConstants.currentUserId)
        }
        params.put("friendId", friendId)
        if (CollectionUtils.hasText(messageId)) {
            params.put("id", messageId)
        }
        // The content is sent as typed, without trimming.
        params.put("content", messageEditText?.text.toString())
        KJLoger.log("test", " params = $params")
        http.v(ApiUrls.SEND_MESSAGE, params.build(), false, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, msg: String?) {
                super.onFailure(errorNo, msg)
                // A failed send is only logged; the typed text stays in the box.
                KJLoger.log("test", " 发送消息请求失败：errorNo = $errorNo  strMsg=$msg")
            }

            override fun onSuccess(body: String?) {
                super.onSuccess(body)
                KJLoger.log("test", " 发送消息请求成功：t = $body")
                val response = Gson().fromJson(body, MessageResponse::class.java) ?: return
                // On state 100 the returned message is appended at once. The load-more request
                // that follows uses the current pageIndex, and its id check skips messages already
                // shown.
                if (response.state == 100) {
                    val messageModel = response.data ?: return
                    messages?.add(messageModel)
                    adapter?.notifyDataSetChanged()
                    messageEditText?.setText("")
                    loadMessages( false)
                }
            }
        })
    }

    override fun onBackPressed() {
        MyUtil.toggleKeyboard(messageEditText, this, true)
        if (isRefresh) {
            setResult(200)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must run before super.onCreate to take effect for the window, here only on API
        // 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        http.f()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any key press, not only back, clears isActive.
        isActive = false
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 获取数据
     * @param response MessageListResponse
     * @param reload 是否刷新
     */
    private fun onMessagesLoaded(response: MessageListResponse, reload: Boolean) {
        if (response.state == 100) {
            progressDialog?.visibility = View.GONE
            val tempModels = response.data?.toMutableList()
            // An empty page turns off pull-refresh; noMoreData is set only when pageIndex is above
            // 1, so an empty first page still allows load-more.
            if (CollectionUtils.isEmpty(tempModels)) {
                //没有更多
                listView?.setPullRefreshEnable(false)
                if (pageIndex > 1) {
                    noMoreData = true
                }
            } else {
                listView?.setPullRefreshEnable(true)
                noMoreData = false
            }
            if (CollectionUtils.isNotEmpty(tempModels)) {
                //数据去重
                val removeList = ArrayList<MessageModel>()
                // Every loaded id is compared with every shown id, so n loaded and m shown take
                // n×m comparisons; matches are collected first and removed afterwards, because
                // removing from tempModels while iterating it would throw.
                for (loadedModel in tempModels!!) {
                    messages?.let {
                        for (shownModel in it) {
                            if (loadedModel.id == shownModel.id) {
                                removeList.add(loadedModel)
                            }
                        }
                    }
                }
                for (messageModel in removeList) {
                    tempModels.remove(messageModel)
                }
                // For example, with [A,B] shown and a refreshed page [C,D], the list becomes
                // [A,B,D,C].
                if (reload) {
                    // On reload the new page is reversed (asReversed) before being appended to the
                    // current list.
                    val reverseModels = tempModels.asReversed()
                    messages?.addAll(reverseModels)
                } else {
                    // For a load-more the current list is reversed (asReversed), the new page is
                    // appended, and the combined list is reversed again, so the new
                    // items sit at the other end from where a plain append would put them.
                    val beforeModels = messages?.asReversed()
                    messages = beforeModels
                    beforeModels?.addAll(tempModels)
                    messages = messages?.asReversed()
                }
                adapter?.notifyDataSetChanged()
            }
        } else {
            // Any state other than 100 shows the overlay's error state and a toast, and leaves the
            // list and paging state unchanged.
            progressDialog?.showRequestError()
            MyUtil.showToast(this, R.string.http_request_error)
        }
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_message_detail)
    }

    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        val vId: Int? = v?.id
        if (vId != null && vId == R.id.send_message_tvId) {//私信按钮
            // Empty text returns without a request; text that containsIllegalXmlChar rejects shows
            // a toast instead of sending.
            if (messageEditText?.text.toString().length == 0) {
                return
            }
            if (MyUtil.containsIllegalXmlChar(messageEditText?.text.toString())) {
                MyUtil.showToastOnMain(this, "不支持发送表情等特殊字符")
                return
            }
            sendMessage()
        }
    }
}
