/*
 * Shows the signed-in user's push messages as a paged list, with pull-to-refresh, automatic
 * load-more at the bottom, and a banner that appears while system notifications are off. Page
 * loads start from initData, onRefresh, onLoadMore, the "全部已读" button, updateVip and
 * updateLoginInfo, and each one runs loadMessages. loadMessages posts the current pageNo and
 * pageSize, parses the reply into JPushMessageBean, then either replaces or extends messageList
 * and hands the whole list to the adapter. The fields pageNo, isLoading and noMoreData are shared
 * across these calls and decide which page is asked for next. Tapping a row opens its detail
 * screen, and a result code of 400 from that screen sets the row's flag to 1; a long press deletes
 * the message on the server and then from the list.
 */
package zenmemex.phonelawyer.activitys

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import callback.HttpCallback

import adapters.JPushMessageAdapter

import app.common.ApiUrls
import app.config.AppConstants
import app.util2.NotificationHelper

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.JPushMessageBean
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.BaseParams
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import zenmemex.phonelawyer.xlistview.XListView

import org.json.JSONException
import org.json.JSONObject
import org.kymjs.kjframe.KJHttp
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

/**
 * Registers itself as the XListView listener, so pull-down calls onRefresh and reaching the bottom
 * calls onLoadMore.
 */
class ActJPushMessageList : BaseSwipBackActivity(), XListView.XListViewListener {

  /** 标题右侧键 */
  @BindView(id = R.id.head_title_view_shop_cartId, click = true)
  var titleImage: ImageView? = null

  /** 消息列表 */
  @BindView(id = R.id.act_mine_collection_listviewId)
  private var listView: XListView? = null
  /** 提示信息 */
  @BindView(id = R.id.progress_waitId)
  private var progressDialog: MyProgressDialog? = null
  /** 返回键 */
  @BindView(id = R.id.head_back_viewId, click = true)
  private var backButton: ImageView? = null
  /** 标题右侧键 */
  @BindView(id = R.id.head_title_view_text2, click = true)
  private var markAllReadView: TextView? = null
  /** 打开系统通知权限设置 */
  @BindView(id = R.id.open, click = true)
  var openView: View? = null
  /** 关闭提示 */
  @BindView(id = R.id.close, click = true)
  var closeView: View? = null
  /** 通知未开启时的提示 */
  @BindView(id = R.id.notification_tag)
  private var notificationTag: View? = null

  /**
   * Created and attached in initWidget; after each successful load it receives the full
   * messageList.
   */
  private var adapter: JPushMessageAdapter? = null
  /** 数据是否已经全部加载完成 */
  private var noMoreData: Boolean = false
  /**
   * Created on the first call to loadMessages and reused for every later request.
   */
  private var http: KJHttp? = null
  /** 打开详情的消息位置 */
  private var gotoPosition: Int = 0
  /**
   * True from the list request's onPreStart until its onFinish; onLoadMore returns early while it
   * is set, so the same page is not requested twice.
   */
  private var isLoading: Boolean = false // 是否正在加载
  /** 消息列表数据 */
  private val messageList = ArrayList<JPushMessageBean>()
  /**
   * Read by buildRequestParams at request time; onRefresh resets it to 1 and onLoadMore increments
   * it first, so after two load-mores it is 3 and asks for items 21–30.
   */
  private var pageNo: Int = 1 // 当前要请求数据页码
  private val pageSize: Int = 10

  /**
   * Also run by the retry action of the empty/error view; initiative true makes the reply replace
   * the list.
   */
  override fun onRefresh() {
    try {
      pageNo = 1
      loadMessages(true)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onLoadMore() {
    // Stops both the header and footer indicators so neither keeps spinning when no request is
    // sent.
    if (!MyUtil.isNetworkConnected(this)) {
      MyUtil.showToast(this, R.string.no_intnet_tips)
      listView?.stopRefresh()
      listView?.stopLoadMore()
      return
    }
    try {
      // Advances the page only when more data may exist and no request is in flight, then appends
      // the result.
      if (!noMoreData) {
        if (isLoading) {
          return
        }
        pageNo++
        loadMessages(false)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun initData() {
    super.initData()
    // With no network no request is made, so the list stays hidden behind the progress view.
    if (!MyUtil.isNetworkConnected(this)) {
      return
    }
    loadMessages(true)
  }

  override fun initWidget() {
    super.initWidget()
    changeText("消息")
    MyUtil.setVisibilityIfChanged(findViewById(R.id.type_layId), View.GONE)
    MyUtil.setVisibilityIfChanged(markAllReadView, View.VISIBLE)
    // The notification banner is visible only while NotificationHelper reports notifications as
    // disabled.
    MyUtil.setVisibilityIfChanged(notificationTag, if (NotificationHelper.isNotificationEnabled(activity)) View.GONE else View.VISIBLE)
    MyUtil.setTextSafe(markAllReadView, "全部已读")
    MyUtil.setVisibilityIfChanged(findViewById(R.id.fmLayId), View.GONE)
    // 无数据
    progressDialog?.let {
      it.setEmptyTitle("暂无消息")
      it.setEmptyTips("")
      it.visibility = View.VISIBLE
      it.setOnRefreshListener { this.onRefresh() }
    }

    listView?.let {
      // 默认不显示，请求成功后才显示
      it.visibility = View.GONE
      it.setHeaderDividersEnabled(false) // 头部不显示分隔线
      it.setFooterDividersEnabled(false) // 设置底部不显示分隔线
      // Loading is triggered by scrolling to the bottom; the footer is switched on or off later,
      // based on each page's size.
      it.setAutoLoadEnable(true) // 滑到底部时自动加载更多
      it.setPullRefreshEnable(true) // 允许下拉刷新
      it.setPullLoadEnable(false) // 不显示底部的“加载更多”按钮
      it.setXListViewListener(this)
      it.isFocusable = false
    }

    // 设置适配器
    adapter = JPushMessageAdapter(this)
    listView?.adapter = adapter

    backButton?.let {
      it.setImageResource(R.mipmap.ic_detail_back_black)
      it.setOnClickListener { onBackPressed() }
    }

    // position counts the list's header row, so 1 is subtracted: the first message row arrives as
    // 1 and maps to index 0.
    listView?.setOnItemClickListener { _, _, position, _ ->
      gotoPosition = position - 1
      val bean = messageList[gotoPosition]
      ActJpushMessageDetail.start4(activity, bean.id, bean.content?.title, bean.content?.body, bean.time, bean.flag == 1)
    }
    // One dialog is shared by every long press, and each press replaces its click listener, so the
    // confirm action uses that press's position.
    var alertDialog = MyAlertDialog(this, R.style.my_dialog)
    listView?.setOnItemLongClickListener { _, _, position, _ ->
      alertDialog.showTextDialog("温馨提示", "是否删除消息记录？", false, true)
      alertDialog.setClickListener {
        when (it) {
          0 -> {// 取消
            alertDialog.dismiss()
          }
          1 -> {
            val bean = messageList[position - 1]
            HttpUtil.handleMessage(activity, bean.id, false, object : HttpCallback() {
              override fun onPreStart() {
                super.onPreStart()
                showDialog()
              }

              override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                // The row is removed locally only after the server reports success, at the index
                // captured when the long press happened.
                messageList.removeAt(position - 1)
                adapter?.notifyDataSetChanged()
                MyUtil.showToastOnMain(activity, "删除成功")
                alertDialog.dismiss()
              }

              override fun onFailure(errorNo: Int, strMsg: String?) {
                super.onFailure(errorNo, strMsg)
                MyUtil.showToastOnMain(activity, "删除失败")
                alertDialog.dismiss()
              }

              override fun onFinish() {
                super.onFinish()
                dismissDialog()
              }
            })
          }
        }
      }
      // Returning true consumes the long press, so the item click does not also fire.
      true
    }
  }

  /**
   * 加载消息列表
   */
  fun loadMessages(initiative: Boolean) {
    try {
      if (http == null) {
        http = KJHttp()
      }
      http?.v(ApiUrls.JPUSH_MESSAGE_LIST, buildRequestParams(), false, object : HttpCallBack() {

        override fun onPreStart() {
          super.onPreStart()
          // Blocks onLoadMore until onFinish clears this flag.
          isLoading = true
        }

        override fun onFailure(errorNo: Int, strMsg: String?) {
          listView?.stopRefresh()
          listView?.stopLoadMore()

          // Rows already shown stay visible after a failure; the error view appears only when
          // nothing is loaded yet.
          if (messageList != null && messageList.size > 0) {
            progressDialog?.visibility = View.GONE
          } else {
            progressDialog?.showRequestError()
          }
          listView?.setPullLoadEnable(false)
          MyUtil.showToastOnMain(activity, "请求失败")
          KJLoger.log("debug", " 列表页请求失败：errNo = $errorNo  strMsg = $strMsg")
        }

        override fun onFinish() {
          super.onFinish()
          isLoading = false
        }

        override fun onSuccess(msg: String?) {
          // 请求结束完成
          KJLoger.log("TAG", "请求json=$msg")
          listView?.stopRefresh()
          listView?.stopLoadMore()

          // The list is shown and the progress view hidden before parsing, so a null reply leaves
          // the current rows in place.
          MyUtil.setVisibilityIfChanged(listView, View.VISIBLE)

          MyUtil.setVisibilityIfChanged(progressDialog, View.GONE)
          if (msg == null) {
            return
          }

          // 解析后台返回msg数据
          val data: JPushMessageBean?
          try {
            data = Gson().fromJson(msg, JPushMessageBean::class.java)
          } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            progressDialog?.showRequestError()
            MyUtil.showToastOnMain(activity, "请求失败")
            return
          }

          if (data != null) {
            // 判断后台返回的请求码是否成功
            if (data.isSuccess) {
              // 处理无更多提示
              val noMore = data.data
              // Decides whether more pages exist: a full page of 10 enables load-more, while 7
              // items marks the end; an empty page counts as the end only past page 1.
              if (noMore != null && noMore.size != 0) {
                if (noMore.size < pageSize) {
                  listView?.setPullLoadEnable(false)
                  noMoreData = true // 没有数据了
                } else {
                  listView?.setPullLoadEnable(true)
                  noMoreData = false
                }
              } else {
                listView?.setPullLoadEnable(false)
                if (pageNo > 1) {
                  noMoreData = true // 没有数据了
                  MyUtil.showToastOnMain(activity, "已是最后一页")
                }
              }

              // Refreshes clear the list before adding, so page 1 replaces the old rows; load-more
              // pages are appended.
              if (initiative) {
                // 主动请求时，清除原先存储的数据，重新记录
                messageList.clear()
              }
              if (noMore != null && noMore.size > 0) {
                messageList.addAll(noMore)
              }

              if (adapter == null) {
                adapter = JPushMessageAdapter(activity)
              }
              adapter?.setMessages(messageList)
              if (messageList == null || messageList.size == 0) {
                listView?.setPullLoadEnable(false) // 不显示底部的“加载更多”按钮
              }
              // After a refresh the list scrolls back to the top.
              if (initiative) {
                listView?.smoothScrollToPosition(0)
              }

              // The empty view is shown only when the merged list has no items.
              progressDialog?.setEmptyVisible(messageList == null || messageList.size == 0)
            } else {
              // State 403 opens the account-lost dialog; any other failure state shows the error
              // view.
              if (data.state == 403) {
                // 登录失效或者被踢下线
                MyUtil.showAccountLostDialog(activity, true)
              } else {
                progressDialog?.showRequestError()
                MyUtil.showToastOnMain(activity, "请求失败")
              }
            }
          }
        }
      })
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }


  /**
   * 构建请求参数
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  fun buildRequestParams(): BaseParams {
    // Sends userId, token, pageSize and pageNo as a single JSON string; pageNo is read at call
    // time, so it must be set before loadMessages runs.
    val params = BaseParams()
    try {
      val jsonParams = HashMap<String, Any>()
      jsonParams.put("userId", AppConstants.currentUserId)
      jsonParams.put("token", AppConstants.currentToken)
      jsonParams.put("pageSize", pageSize)
      jsonParams.put("pageNo", pageNo)
      // The map is converted to a JSON object and sent as the body.
      val json = JSONObject(jsonParams)
      params.putJsonParams(json.toString())
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    return params
  }

  override fun setRootView() {
    super.setRootView()
    setContentView(R.layout.act_jpush_message_list)
  }

  override fun widgetClick(v: View?) {
    super.widgetClick(v)
    // Handles the views bound with click = true; the back button also has its own click listener,
    // set in initWidget.
    when (v?.id) {
      R.id.open -> {
        // 打开通知权限设置
        NotificationHelper.openSettings(activity)
      }
      R.id.close -> {
        // 关闭提示
        MyUtil.setVisibilityIfChanged(notificationTag, View.GONE)
      }
      R.id.head_title_view_text2 -> {
        // 全部已读
        MyUtil.setVisibilityIfChanged(notificationTag, View.GONE)
        // On success the list reloads with initiative true, so the reply replaces the current rows
        // and they are redrawn.
        HttpUtil.handleAllMessages(object : HttpCallback() {
          override fun onPreStart() {
            super.onPreStart()
            showDialog()
          }

          override fun onSuccess(result: Boolean) {
            super.onSuccess(result)
            loadMessages(true)
          }

          override fun onFinish() {
            super.onFinish()
            dismissDialog()
          }
        })
      }
      else -> {
      }
    }
  }

  override fun updateVip() {
    super.updateVip()
    // A change in VIP or login state reloads the list and replaces its contents.
    loadMessages(true)
  }

  override fun updateLoginInfo() {
    super.updateLoginInfo()
    loadMessages(true)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    KJLoger.log(TAG, "回调：requestCode=$requestCode resultCode=$resultCode ")
    // Request code 441 is treated as the return from the notification settings screen, and the
    // banner is checked again.
    if (requestCode == 441) {
      // 通知权限设置
      MyUtil.setVisibilityIfChanged(notificationTag, if (NotificationHelper.isNotificationEnabled(activity)) View.GONE else View.VISIBLE)
    }
    // Result code 400 sets the opened message's flag to 1 and redraws the list.
    if (resultCode == 400 && gotoPosition >= 0) {
      var get = messageList.get(gotoPosition)
      get.flag = 1
      adapter?.notifyDataSetChanged()
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    // On Android O and later, the theme is set before super.onCreate so it applies before any
    // views are created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setTheme(R.style.NoTranslucent)
    }
    super.onCreate(savedInstanceState)
  }
}
