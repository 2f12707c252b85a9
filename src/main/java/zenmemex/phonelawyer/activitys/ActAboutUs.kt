/*
 * Builds the "about us" screen: after the base activity's setup, initWidget sets the title,
 * attaches click handlers to layout rows and fills in the version label. The user-agreement and
 * privacy rows both open ActUserControl, with 1 or 2 as the selector. The phone row dials the
 * support number through MyUtil, and the email row copies the email resource text. Views are
 * looked up through findViewCached, which keeps non-null lookups in a map keyed by view ID.
 */
package zenmemex.phonelawyer.activitys

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.utils.MyUtil
import app.util2.CollectionUtils

/**
 * 关于我们
 */
class ActAboutUs : SecondBaseSwipBackActivity() {



    /**
     * Holds only views that were found, keyed by their resource ID; it lives as long as the
     * activity.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_about_us)
    }
    fun onUserControlClick(view: View) {
        ActUserControl.start(this, 1)
    }
    fun onPrivacyClick(view: View) {
        ActUserControl.start(this, 2)
    }

    /**
     * 点击客服电话
     */
    fun onCallPhoneClick( view: View) {
        // The number comes from a string resource, so changing it needs no code change.
        MyUtil.dialPhone(getActivity(), R.string.user_service_phone)
    }
    /**
     * 点击邮箱
     */
    fun onEmailClick(view: View) {
        MyUtil.copyResourceText(getActivity(), R.string.email)
    }
    /**
     * 清空视图缓存
     */
    fun clearViews() {
        // Call this if the content view is replaced, or the cache will keep returning views from
        // the old layout.
        viewCache.clear()
    }

    /**
     * 查找控件并使用缓存 ID 为key
     */
    fun findViewCached(@IdRes viewId: Int): View? {
        // A miss is not cached, so an ID that is absent from the layout is looked up again on
        // every call.
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
    fun getVersionName(context: Context): String {
        var versionName = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Returns "" when the package lookup fails or the package has no version name.
            versionName = packageInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }
    fun getVersionCode(mContext: Context): Int {
        var versionCode = 0
        try {
            val pi = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
            // Falls back to 0 when the package lookup throws NameNotFoundException.
            versionCode = pi.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }
    override fun initWidget() {
        super.initWidget()
        changeText("关于我们")
        // The hard cast fails if this ID is missing or is not a LinearLayout; the phone and email
        // rows below use a nullable cast instead.
        val user_control: LinearLayout = findViewCached(R.id.user_controlLay) as LinearLayout
        user_control.apply {
            setOnClickListener {
                onUserControlClick(it)

            }
        }
        val user_privacy: LinearLayout = findViewCached(R.id.user_privacy) as LinearLayout
        user_privacy.apply {
            setOnClickListener {
                onPrivacyClick(it)
            }
        }

        val versionName: String = getVersionName(this)
        var versioncode = "版本号："
        // The label is written only when CollectionUtils.isNotEmpty accepts the name; otherwise
        // the layout keeps its own text. For example, "1.2.0" becomes "版本号：1.2.0".
        if(CollectionUtils.isNotEmpty(versionName)){
            versioncode += versionName
            val version_code_id: TextView = findViewById<View>(R.id.version_code_id) as TextView
            version_code_id.apply {
                setText(versioncode)
            }
        }

        val call_phone: LinearLayout? = findViewCached(R.id.call_phone) as LinearLayout?
        call_phone?.setOnClickListener {
            onCallPhoneClick(it)
        }
        val email: LinearLayout? = findViewCached(R.id.email) as LinearLayout?
        email?.setOnClickListener {
            onEmailClick(it)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before any content view is
        // set, and only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)

    }
}
