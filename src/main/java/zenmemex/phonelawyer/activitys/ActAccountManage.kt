/*
 * Drives the account-management screen: it shows the avatar, nickname, gender, masked phone
 * number, address state and Evernote binding, and routes each tapped row to a dialog, a picker or
 * another activity. initWidget must run first, because it sets the activity field and the nickname
 * dialog that later handlers dereference. Avatar changes go through onActivityResult in several
 * steps: a returned image or a fresh capture is handed to HttpUtil.startUriActivity, and the
 * cropped result comes back under another request code, where it is uploaded. A successful upload
 * saves a timestamp, sets resultCode to 422 and reloads the avatar; onBackPressed then passes that
 * code back to the caller.
 */
package zenmemex.phonelawyer.activitys

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.evernote.client.android.EvernoteSession
import com.evernote.client.android.login.EvernoteLoginFragment
import app.common.UserInfoPrefs
import app.config.AppConstants
import app.ui.dialog.EditTextDialog
import app.ui.dialog.ImagePicker
import callback.HttpCallback
import app.util2.ImageLoader
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger
import org.kymjs.kjframe.utils.PreferenceHelper
import org.kymjs.kjframe.widget.RoundImageView
import app.util2.ImageCaptureUtil
import java.io.File

/**
 * 账户管理
 * @see ActChangePhoneNumber
 * @see ActVerifyPhoneNumber
 *
 */
class ActAccountManage : SecondBaseSwipBackActivity(),
    EvernoteLoginFragment.ResultCallback, ImagePicker.PopMenuListener {
    /**
     * Fields marked with BindView are bound by ID, and those with click = true route their taps to
     * widgetClick.
     */
    @BindView(id = R.id.shadowId)
    var shadowView: View? = null
    private var dialog: EditTextDialog? = null

    @BindView(id = R.id.act_account_manage_camaraId, click = true)
    private var cameraView: ImageView? = null

    @BindView(id = R.id.act_account_manage_photoId, click = true)
    private var avatarView: RoundImageView? = null

    @BindView(id = R.id.act_account_manage_nameId, click = true)
    private var nameView: TextView? = null

    @BindView(id = R.id.act_account_manage_sexId, click = true)
    private var sexView: TextView? = null

    @BindView(id = R.id.act_account_manage_change_phone_numberId, click = true)
    private var phoneView: TextView? = null

    @BindView(id = R.id.act_account_manage_change_login_passwordId, click = true)
    private  var changePasswordLayout: LinearLayout? = null

    @BindView(id = R.id.bind_and_setting, click = true)
    private var bindSettingLayout: LinearLayout? = null

    @BindView(id = R.id.act_account_manage_evenNoteLayId, click = true)
    private  var evernoteLayout: LinearLayout? = null

    @BindView(id = R.id.address_parent, click = true)
    private  var addressLayout: LinearLayout? = null

    @BindView(id = R.id.act_account_manage_yinxinagbiji_bindId, click = true)
    private  var evernoteBindText: TextView? = null

    /**
     * Stays RESULT_CANCELED unless an avatar upload succeeds, which sets it to 422. onBackPressed
     * returns this value to the caller.
     */
    private var resultCode = Activity.RESULT_CANCELED
    private val logTag = "--ActAccountManage--"
    /**
     * Set to this in initWidget. Several methods use it with !!, so they must not run before
     * initWidget.
     */
    private var activity: Activity? = null
    /**
     * Created lazily and reused for both the avatar and the gender menus; only its request code
     * changes between them.
     */
    private var imagePicker: ImagePicker? = null

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_account_manige)
    }



    /**
     * 更新性别
     */
    override fun setSex(sex: String?) {
        // Part of the ImagePicker.PopMenuListener contract. It only updates the label; no user
        // info is sent from here.
        sexView?.text = sex
    }


    override fun onPopupVisibilityChanged(isVisible: Boolean) {}



    /**
     * 清空视图缓存
     */
    fun clearViews() {
        viewCache.clear()
    }

    /**
     * 查找控件并使用缓存ID为key
     */
    fun findViewCached(@IdRes viewId: Int): View? {
        // Lookups that return null are not stored, so a missing view is searched for again on the
        // next call.
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache.put(viewId, view)
            }
        }
        return view
    }

    override fun onDismiss() {

    }

    override fun onPickerCancel() {

    }
    /**
     * 弹出昵称窗口
     */

    fun showNicknameDialog() {
        // The input is capped at 11 characters and prefilled with the stored nickname. Tapping a
        // button reports which = 0 for cancel and 1 for confirm.
        dialog?.showEdit("设置昵称", "", false, true)
        dialog?.setMaxLength(11)
        dialog?.setContent(AppConstants.userNickname)
        dialog?.setListener { which, text ->
            onDialogResult(which, text)

        }
    }
    /**
     * 弹窗的结果返回
     */
    private fun onDialogResult(which: Int, text: String) {
        when (which) {
            0 ->  // 取消
                dialog?.dismiss()
            1 -> {
                // When the text is rejected, the dialog stays open so the user can edit it.
                if (MyUtil.containsIllegalXmlChar(text)) {
                    MyUtil.showToastOnMain(this, "昵称不支持表情等特殊字符")
                    return
                }
                dialog?.dismiss()
                // The current gender is resent, converted by MyUtil.genderToCode, together with
                // the new nickname. On success the label shows the callback's own text argument,
                // which shadows the entered nickname.
                HttpUtil.updateUserInfo(MyUtil.genderToCode(AppConstants.userSex), text, activity, object : HttpCallback() {
                    override fun onSuccess(text: String?, resultHint: String?) {
                        super.onSuccess(text, resultHint)
                        if (text != null) {
                            nameView?.text = text
                        }
                    }
                })
            }
        }

    }

    /**
     * 刷新印象笔记绑定状态
     */
    fun refreshEvernoteStatus() {
        if (EvernoteSession.getInstance().isLoggedIn()) {
            // activity!! throws if this runs before initWidget has set the field.
            evernoteBindText?.setTextColor(ContextCompat.getColor(activity!!,R.color.color_text_normal))
            evernoteBindText?.text = "已绑定"
        } else {
            evernoteBindText?.setTextColor(ContextCompat.getColor(activity!!,R.color.ff6012))
            evernoteBindText?.text = "未绑定"
        }
    }

    /**
     * 输出日志
     */
    fun logDebug(msg: String?) {
        Log.d(logTag, msg ?: "")
    }
    override fun initWidget() {
        super.initWidget()
        changeText("账户管理")
        activity = this
        dialog = EditTextDialog(this, R.style.my_dialog)
        cameraView?.apply {
            // The camera icon's left margin is set to 54% of the value from DensityUtils.getScreenW, e.g.
            // 1080 gives 583 px.
            val params: RelativeLayout.LayoutParams = cameraView?.layoutParams as RelativeLayout.LayoutParams
            val width = DensityUtils.getScreenW(getActivity())
            // The margin is taken from the screen width rather than from the view's own measured
            // size.
            val height = (0.54 * width.toDouble()).toInt()
            params.leftMargin = height
        }


        /**
         * 本地数据的状态 头像
         */
        val first = AppConstants.loggedIn
        val url = AppConstants.userAvatarUrl
        when (first) {
            true -> {
                                // The saved avatar URL is loaded only when the user is logged in
                                // and the URL is non-empty; both other cases show the default
                                // head.
                                if (url != null&&url.isNotEmpty()) {
                                    KJLoger.log(logTag, "当前地址：url=$url")
                                    showAvatar(url)
                                } else {
                                    avatarView?.setImageResource(R.mipmap.mine_default_head)
                                }
            }
            else -> {
                avatarView?.setImageResource(R.mipmap.mine_default_head)

                            }
        }
        // Prefixing with "" turns a null value into the literal text "null" instead of failing.
        nameView?.text = "" + AppConstants.userNickname
        sexView?.text = "" + AppConstants.userSex

        // 获取手机号
        val mMobile = "" + PreferenceHelper.readString(getActivity(), "UserInfo", "User_PhoneNumber")
        // The number is masked only when it is exactly 11 characters long. For example,
        // 13812345678 takes "1234" from indexes 3 to 6 and shows as 138****5678.
        if (mMobile.isNotEmpty() && mMobile.length == 11) {
            phoneView?.apply {
                val str = mMobile.substring(3, 7)
                text = mMobile.replace(str, "****")
            }

        }

        val view = findViewById<View>(R.id.address) as TextView
        // The label shows "点击添加" when no address is saved and "点击修改" when one is.
        val address = UserInfoPrefs.getString(getActivity(), "ADDRESS")
        if (address == null || address.length == 0) {
            view.setText("点击添加")
        } else {
            view.setText("点击修改")
        }
        // 设置印象笔记授权状态
        refreshEvernoteStatus()

    }

    /**
     * 显示头像
     */
    fun showAvatar(str:String?) {
        // Both activity and avatarView are force-unwrapped, so this needs initWidget to have run
        // and the view to be bound.
        ImageLoader.with(activity!!)
            .load(str) .apply(
                MyUtil.getCachedImageOptions(
                    activity,
                    18,
                    true
                )
            )
            .into(avatarView!!)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        KJLoger.log(logTag, "=======requestCode======${requestCode}  resultCode=$resultCode")
        // t is true when no Intent came back; the 419 branch uses it to skip the crop step.
        val t = data == null
        KJLoger.log(logTag, "=======t======$t")
        when (requestCode) {
            // On this request code, refreshEvernoteStatus runs only for RESULT_OK; every other
            // result shows the failure toast.
            14390 -> {
                if (resultCode == RESULT_OK) {
                    KJLoger.log(logTag, " onActivityResult  授权成功")
                    MyUtil.showToastOnMain(activity, "授权成功")
                    refreshEvernoteStatus()
                } else {
                    KJLoger.log(logTag, " onActivityResult  授权失败")
                    MyUtil.showToastOnMain(activity, "授权失败")
                }
            }
            419 ->{
                KJLoger.log(logTag, "本地图片进行剪裁")
                if (!t) {
                    // The image URI returned by the activity is handed to
                    // HttpUtil.startUriActivity.
                    HttpUtil.startUriActivity(activity, data?.getData())
                }
            }
            416 -> if (resultCode != RESULT_CANCELED || data != null) {
                KJLoger.log(logTag, "刚拍好的图片进行剪裁")
                // This branch uses ImageCaptureUtil.captureUri rather than the returned data. It
                // runs unless the result is RESULT_CANCELED with no data.
                HttpUtil.startUriActivity(activity, ImageCaptureUtil.captureUri)
            }
            417 ->{
                KJLoger.log(logTag, "--剪裁后----data--$data")

                // On Android Q and above, the upload uses the URI from
                // ImageCaptureUtil.queryImageUri. Below that, the upload needs a file on disk.
                if(MyUtil.isAndroidQOrAbove()){
                    logDebug( "--剪裁后----betweenAndroid10ToAndroid14上传")
                    HttpUtil.uploadAvatarUri(activity, ImageCaptureUtil.queryImageUri(this), uploadCallback)

                }else {
                    var cropFile = File(ImageCaptureUtil.getFilesPath(), "crop.jpg")
                    KJLoger.log(logTag, "--剪裁后---cropFile--${cropFile!!.getAbsolutePath()}")
                    // If crop.jpg is missing, the file behind the returned data URI is used
                    // instead; when neither exists, the method returns without uploading.
                    if (!cropFile!!.exists()) {
                        var realFile: File? = null
                        if (data != null) {
                            val uri = data!!.getData()
                            if (uri != null) {
                                realFile = ImageCaptureUtil.getFileFromUri(getActivity(), uri!!)
                            }
                        }
                        if (realFile == null || !realFile.exists()) {
                            logDebug("--剪裁后----文件不存在1")

                            return
                        }
                        cropFile = realFile
                    }
                    if (!cropFile!!.exists()) {
                        logDebug("--剪裁后----文件不存在2")

                        return
                    }
                    HttpUtil.uploadAvatarFile(activity, cropFile!!, uploadCallback)
                }
            }
            100 ->{
                // The label is refreshed only when ActAddress finishes with result code 100.
                if (resultCode == 100) {
                    val addressView =              findViewById<View>(R.id.address) as TextView
                    val address = UserInfoPrefs.getString(getActivity(), "ADDRESS")
                    if (address == null || address.length == 0) {
                        addressView.text="点击添加"
                    } else {
                        addressView.text="点击修改"
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 返回时关闭自身
     */
    override fun onBackPressed() {
        KJLoger.log(logTag, "onBackPressed resultCode=" + resultCode)
        // The value set here is what the caller receives, 422 after a successful avatar upload.
        setResult(resultCode)
        finish()
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate builds the content, and only on API 26 and
        // above.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)}
    override fun onLoginFinished(finished: Boolean) {
        // The label is refreshed only when the login actually finished.
        if (finished) {
            refreshEvernoteStatus()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so the dialog appears when
            // MyUtil.allZero reports that not every result is 0.
            111 -> if (!MyUtil.allZero(grantResults)) {
                MyUtil.showPermissionDialog(activity, "")
            }
        }
    }
    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        val ids = v?.getId()
        if (ids == R.id.act_account_manage_camaraId || ids == R.id.act_account_manage_photoId) {
            // The avatar menu uses request code 415 and the gender menu uses 414; the one shared
            // picker is switched between them with setRequestCode.
            if (imagePicker == null) {
                imagePicker = ImagePicker(activity, 415, true, this)
            } else {
                imagePicker?.setRequestCode(415)
            }
            imagePicker?.show(v)


        }
        else if (ids != null && ids == R.id.act_account_manage_sexId) {
                if (imagePicker == null) {
                    imagePicker = ImagePicker(activity, 414, true, this)
                } else {
                    imagePicker?.setRequestCode(414)
                }
                imagePicker?.show(v)
            } else if (ids != null && ids == R.id.act_account_manage_nameId) {
                showNicknameDialog()
            } else if (ids == R.id.second_main_head_relayId || ids == R.id.finish) {
            // Leaving through the header or the finish button returns 100, not the resultCode
            // field used on back press.
            setResult(100)
            finish()
            } else if (ids != null && ids == R.id.bind_and_setting) {
                // checkLogin decides whether the bind-and-settings screen opens; when it returns
                // false, nothing happens.
                if (!checkLogin()) {
                    return
                }
                startActivity(Intent(getActivity(), ActBindAndSetting::class.java))
            } else if (ids != null && ids == R.id.act_account_manage_change_login_passwordId) {
                startActivity(Intent(activity, ActChangePassword::class.java))
            } else if (ids != null && ids == R.id.act_account_manage_change_phone_numberId) {

                // If activity is null, the Intent has no target class when startActivity is
                // called.
                val intent = Intent()
                // A loginType of 1 sends the user to ActVerifyPhoneNumber first; any other
                // value opens ActChangePhoneNumber directly.
                if (AppConstants.loginType != 1) {
                    if (activity != null) {
                        intent.setClass(activity!!, ActChangePhoneNumber::class.java)

                    }
                } else {
                    if (activity != null) {
                        intent.setClass(activity!!, ActVerifyPhoneNumber::class.java)
                    }
                }
                startActivity(intent)
            } else if (ids == R.id.act_account_manage_yinxinagbiji_bindId || ids == R.id.act_account_manage_evenNoteLayId){
                // Authentication starts only when no session is logged in, so tapping again while
                // bound does nothing.
                if (!EvernoteSession.getInstance().isLoggedIn()) {
                    // 调用印象笔记授权登录
                    EvernoteSession.getInstance().authenticate(activity)
                }
            }
            else if (ids == R.id.address_parent) {
                // Request code 100 routes the result to the address-refresh branch of
                // onActivityResult.
                startActivityForResult(Intent(getActivity(), ActAddress::class.java), 100)
            }


        }
    /**
     * It is shared by both upload paths in the 417 branch. The success callback may run off the
     * main thread, so the avatar reload is posted with runOnUiThread.
     */
    private val uploadCallback: HttpCallback = object : HttpCallback() {
        override fun onSuccess(url: String?) {
            KJLoger.log(logTag, " 上传之后地址：$url")
            PreferenceHelper.write(
                activity,
                "UserInfo",
                "image_time",
                System.currentTimeMillis().toString()
            )
            // Marks the change so that onBackPressed reports 422 to the activity that opened this
            // one.
            resultCode = 422
            activity?.runOnUiThread(Runnable { showAvatar(url) })
        }
    }
}
