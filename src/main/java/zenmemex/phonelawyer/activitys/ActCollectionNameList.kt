/*
 * Shows the signed-in user's collection folders and lets them create new ones. initWidget sets up
 * the header button, the loading/empty view, the adapter and the input dialog, then calls
 * loadCollections, which fills the adapter and toggles the empty view. Tapping the header button
 * checks the network, then opens showCreateDialog; a valid name goes to createFolder, and a
 * successful create calls loadCollections again. Both requests share one lazily created KJHttp,
 * which onDestroy releases.
 */
package zenmemex.phonelawyer.activitys

import adapters.CollectionAdapter2
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import app.common.ApiUrls
import app.config.AppConstants
import app.ui.dialog.EditTextDialog
import app.util2.ActivityHttpCallBack
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.CollectionResponse
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.utils.BaseParams
import zenmemex.phonelawyer.utils.MyUtil
import org.json.JSONException
import org.json.JSONObject
import org.kymjs.kjframe.KJHttp
import org.kymjs.kjframe.http.HttpCallBack
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger

class ActCollectionNameList : SecondBaseSwipBackActivity() {

    /**
     * Header text view used as the create button; click = true sends its taps to widgetClick.
     */
    @BindView(click = true, id = R.id.common_head_right_tv)
    private var createButton: TextView? = null

    /**
     * Acts as the loading, error and empty-state view; its refresh listener reloads the list.
     */
    @BindView(id = R.id.progress_waitId)
    private var progressDialog: MyProgressDialog? = null

    @BindView(id = R.id.act_mine_collection_listviewId)
    private var listView: ListView? = null

    /**
     * Built in initWidget; until then every ?. call on it does nothing.
     */
    private var inputDialog: EditTextDialog? = null

    private var adapter: CollectionAdapter2? = null

    /**
     * Created on first use by whichever request runs first, shared by both request methods, and
     * cleared in onDestroy so a later request builds a new one.
     */
    private var http: KJHttp? = null

    private val tag = "--ActCollectionNameList--"

    /**
     * Posts the current userId and token; the result depends on the response state: 100 fills the
     * adapter and shows the empty view when data is null or empty, 403 opens the account-lost
     * dialog, and any other state leaves the list as it was.
     */
    private fun loadCollections() {
        val params = BaseParams()
        params.put("userId", AppConstants.currentUserId)
        params.put("token", AppConstants.currentToken)
        if (http == null) {
            http = KJHttp()
        }
        http?.v(ApiUrls.COLLECTION_LIST, params.build(), false, object : HttpCallBack() {
            override fun onFailure(errorNo: Int, strMsg: String?) {
                super.onFailure(errorNo, strMsg)
                KJLoger.log(tag, "collectionList errorNo = " + errorNo + " strMsg " + strMsg)
                // Shows the error state, from which the refresh listener set in initWidget can
                // retry.
                progressDialog?.showRequestError()
            }

            override fun onSuccess(t: String?) {
                super.onSuccess(t)
                KJLoger.log(tag, " collectionList数据 = " + t)
                // Gson returns null for a null or empty body, and the check below then skips all
                // handling.
                val response = Gson().fromJson(t, CollectionResponse::class.java)
                if (response != null) {
                    if (response.state == 100) {
                        val data = response.data
                        // The adapter gets the data before the empty check, so a null or empty
                        // result still reaches it; for example an empty list updates the adapter
                        // and then shows the empty tips.
                        adapter?.setCollections(data)
                        if (data == null || data.isEmpty()) {
                            KJLoger.log(tag, "(data == null || data.size == 0)")
                            progressDialog?.setEmptyVisible(true)
                        } else {
                            progressDialog?.setEmptyVisible(false)
                        }
                    } else {
                        if (response.state == 403) {
                            MyUtil.showAccountLostDialog(this@ActCollectionNameList, true)
                        }
                    }
                }
            }
        })
    }


    /**
     * Sends userId, token, client = 1 and the folder name; state 100 shows a toast and reloads the
     * list, 403 closes the dialog and shows the account-lost dialog, and any other state shows the
     * server's message.
     */
    private fun createFolder(folderName: String) {
        val params = BaseParams()
        params.put("userId", AppConstants.currentUserId)
        params.put("token", AppConstants.currentToken)
        params.put("client", 1)
        params.put("name", folderName)
        if (http == null) {
            http = KJHttp()
        }
        http?.v(ApiUrls.CREATE_FOLDER, params.build(), false, object : ActivityHttpCallBack(this@ActCollectionNameList) {
            override fun onSuccess(t: String?) {
                KJLoger.log(tag, " 创建文件夹：json = " + t!!)
                try {
                    val obj = JSONObject(t)
                    // getString throws if "message" is absent, so such a reply skips the whole
                    // when block and only prints the stack trace.
                    val message = obj.getString("message")
                    val state = obj.getInt("state")
                    when (state) {
                        100 -> {
                            if (obj.getString("data") != null) {
                                MyUtil.showToastOnMain(this@ActCollectionNameList, "创建成功")
                                loadCollections()
                            }
                        }
                        403 -> {
                            inputDialog?.dismiss()
                            MyUtil.showAccountLostDialog(this@ActCollectionNameList, true)
                        }
                        else -> {
                            if (message != null) {
                                MyUtil.showToastOnMain(this@ActCollectionNameList, message)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // A failed request is only logged; the user sees no toast.
            override fun onFailure(errorNo: Int, strMsg: String?) {
                KJLoger.log(tag, " 创建文件夹失败：errorNo = " + errorNo + " strMsg = " + strMsg)
            }
        })
    }

    /**
     * A lost account stops here before the dialog opens; otherwise listener index 1 confirms and
     * index 0 cancels.
     */
    private fun showCreateDialog() {
        if (AppConstants.accountLost) {
            MyUtil.showAccountLostDialog(this, true)
            return
        }

        inputDialog?.showEdit("新建收藏夹", "请输入收藏夹名称", false, true)
        inputDialog?.setListener { index, content ->
            KJLoger.log(tag, "content = " + content)
            when (index) {
                1 -> {
                    // Returning early keeps the dialog open with its text, so the user can edit
                    // the name.
                    if (MyUtil.containsIllegalXmlChar(content)) {
                        MyUtil.showToastOnMain(this, "收藏夹名称不能包含表情等特殊字符")
                        return@setListener
                    }
                    // Trimming removes every char up to space, so a name like "   " counts as
                    // empty; the dialog is then cleared and closed without a request.
                    if (content.trim { it <= ' ' }.isEmpty()) {
                        MyUtil.showToastOnMain(this, "收藏夹名字为空")
                    } else {
                        createFolder(content)
                    }
                    inputDialog?.clearContent()
                    inputDialog?.dismiss()
                }
                0 -> {
                    inputDialog?.clearContent()
                    inputDialog?.dismiss()
                }
            }
        }
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_mine_collection_name_list)
    }

    /**
     * The theme is set before super.onCreate so it applies before the layout is inflated; it is
     * set only on Android O and above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * The adapter must exist before loadCollections runs, because a successful load passes its
     * data to adapter?.setCollections and would drop it if the adapter were still null.
     */
    override fun initWidget() {
        super.initWidget()
        changeText("收藏夹")
        if (createButton?.visibility == View.GONE) {
            createButton?.visibility = View.VISIBLE
        }

        progressDialog?.setEmptyTips("快去挑选你喜欢的资源吧")
        progressDialog?.setOnRefreshListener {
            progressDialog!!.showLoading()
            loadCollections()
        }

        createButton?.setTextColor(ContextCompat.getColor(this, R.color.black))
        createButton?.text = "新建收藏夹"
        createButton?.textSize = 15f

        // The adapter's callback reloads the whole list.
        adapter = CollectionAdapter2(this, 2) {
            loadCollections()
        }
        listView?.adapter = adapter

        inputDialog = EditTextDialog(this, R.style.my_dialog)

        // 获取数据
        loadCollections()
    }

    /**
     * Requests carry AppConstants.currentUserId and currentToken, so the list is fetched again
     * when login info changes.
     */
    override fun updateLoginInfo() {
        super.updateLoginInfo()
        loadCollections()
    }

    override fun onDestroy() {
        super.onDestroy()
        http?.f()
        http = null
    }

    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        // With no network the dialog is not opened at all.
        if (v?.id == R.id.common_head_right_tv) {
            // 新建
            if (!MyUtil.isNetworkConnected(this)) {
                MyUtil.showToast(this, R.string.no_intnet_tips)
                return
            }
            showCreateDialog()
        }
    }

}
