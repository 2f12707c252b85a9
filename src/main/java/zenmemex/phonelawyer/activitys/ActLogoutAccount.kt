/*
 * Shows the signed-in account (avatar, nickname, and either a masked phone number or a third-party
 * name) and lets the user delete that account. Tapping the logout card posts the current user id
 * and token to the logout endpoint. On success, the logout call and the user-table cleanup run on
 * a background thread. Control then returns to the UI thread, which clears the saved phone number,
 * broadcasts refresh intents and finishes the settings screens and this one. A 403 failure shows
 * the account-lost dialog instead.
 */
package zenmemex.phonelawyer.activitys

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.common.ApiUrls
import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import app.util2.JsonHttpRequest
import app.util2.PrefsUtil
import app.util2.TypedHttpCallback
import app.util2.ImageLoader
import zenmemex.phonelawyer.AiFaApplication
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.sa.LoginType
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import org.kymjs.kjframe.utils.PreferenceHelper
import org.kymjs.kjframe.widget.RoundImageView

class ActLogoutAccount : SecondBaseSwipBackActivity() {
    @BindView(id = R.id.mine_usr_imageId, click = true) private var head_image: RoundImageView? = null

    /**
     * Runs on the UI thread through uiRun, only after the background cleanup has finished. Local
     * data is cleared and broadcast first, then finishFirstActivity is called for each of the four
     * settings screen classes, and this screen is finished last.
     */
    private fun finishLogoutFlow(account: ActLogoutAccount) {
        account.clearLocalLoginData()
        AiFaApplication.getInstance().finishFirstActivity(ActSetting::class.java)
        AiFaApplication.getInstance().finishFirstActivity(ActPrivacySetting::class.java)
        AiFaApplication.getInstance().finishFirstActivity(ActBindAndSetting::class.java)
        AiFaApplication.getInstance().finishFirstActivity(ActAccountManage::class.java)
        System.gc()
        System.gc()
        account.finish()
    }

    /**
     * Blanks the stored phone number, then sends one broadcast per refresh action so other screens
     * can update their logged-out state.
     */
    fun clearLocalLoginData() {
        PrefsUtil.put(this, "User_PhoneNumber", "")
        sendBroadCast(Intent("broadcast_action_update_favirate"))
        sendBroadCast(Intent("broadcast_action_update_follow"))
        sendBroadCast(Intent("broadcast_action_update_search_page"))
        sendBroadCast(Intent("broadcast_action_update_info_list_status"))
        sendBroadCast(Intent("broadcast_action_update_column_list_status"))
        sendBroadCast(Intent("broadcast_action_update_first_page"))
        sendBroadCast(Intent("BC_LOGIN_OUT"))
        // The cart count is sent with the current AppConstants.cartCount so that receivers can
        // redraw their badge.
        val intent = Intent("broadcast_action_update_cart_count")
        intent.putExtra("cart", AppConstants.cartCount)
        sendBroadCast(intent)
    }

    override fun initWidget() {
    super.initWidget()
    changeText("注销账户")


        // An empty or null avatar URL falls back to the bundled default head image; otherwise the
        // URL is loaded with the cached image options.
        if (TextUtils.isEmpty(AppConstants.userAvatarUrl)) {
            val imageView = head_image
            if (imageView != null) {
                imageView.setImageResource(R.mipmap.mine_default_head)
            }
        } else {
            ImageLoader.with(activity)
                .load(AppConstants.userAvatarUrl)
                .apply(MyUtil.getCachedImageOptions(activity, 18, true))
                .into(head_image!!)
        }
        // A missing nickname is shown as the fixed placeholder text.
        findViewById<TextView>(R.id.account)!!.text = if (TextUtils.isEmpty(AppConstants.userNickname)) "暂无昵称" else AppConstants.userNickname

        // The login type decides both the label and the value shown: phone logins show the number,
        // and all other types show the third-party nickname.
        if (AppConstants.loginType == LoginType.PHONE.loginWay) {

            findViewById<TextView>(R.id.type_name)!!.text = "手机号："

            // Prefixing with "" makes the result a non-null String for the checks below.
            var phone_number: String = "" + PreferenceHelper.readString(activity, "UserInfo", "User_PhoneNumber")

            val isEmpty = phone_number.isEmpty()

            // Only 11-character values are masked; for example, 13812345678 becomes 138****5678,
            // because indices 3 to 6 are replaced. Any other length leaves the name view as it is
            // in the layout.
            if (!isEmpty && phone_number.length == 11) {
                val textView = findViewById<TextView>(R.id.name)
                if (textView != null) {
                    val mPhoneNumber = phone_number
                    // 隐藏手机号中间四位
                    textView.text = mPhoneNumber.replaceRange(3, 7, "****")
                }
            }
        } else {
            findViewById<TextView>(R.id.type_name)!!.text = "第三方登录："
            findViewById<TextView>(R.id.name)!!.text = PrefsUtil.get(activity, "third_nikeName", "") as CharSequence?
        }



        findViewById<CardView>(R.id.logout)!!.setOnClickListener {
            JsonHttpRequest<Boolean>()
                .addParam("userId", AppConstants.currentUserId)
                .addParam("token", AppConstants.currentToken)
                .init(ApiUrls.MINE_LOGOUT, false).build().request(object: TypedHttpCallback<Boolean>(){

                    // Runs whatever Boolean comes back, since material is only logged and never
                    // checked.
                    override fun onData(material: Boolean?) {
                        super.onData(material)
                        logRequest("logout ", " onResult：material:$material")
                        MyUtil.showToastOnMain(activity, "注销成功！")
                        try {

                            if (!MyUtil.isEmptyValue(AppConstants.currentUserId)){
                                // The message is sent only when a user id is present.
                                MyUtil.sendMessage(activity, AppConstants.currentUserId, 3)
                            }
                            // The logout and database work stay off the main thread, and database
                            // errors are swallowed so that finishLogoutFlow still runs.
                            threadRun {
                                MyUtil.logout(activity, false)
                                try {
                                    val db = DbManager.getInstance().writableDatabase
                                    LocalDbHelper.clearUserTables(db, activity)
                                } catch (ignored: Exception) {
                                }
                                uiRun { finishLogoutFlow(this@ActLogoutAccount) }
                            }
                        } catch (e: Exception) {
                            // If scheduling the cleanup throws, the screen just closes without
                            // clearing local data.
                            finish()
                            KJLoger.log(pageTitle, "finish 异常$e")
                        }
                    }

                    override fun onFailure(errorNo: Int, strMsg: String?) {
                        super.onFailure(errorNo, strMsg)
                        // Only a 403 response is handled; any other error code just ends the
                        // request.
                        if (errorNo == 403) {
                            MyUtil.showAccountLostDialog(activity, true)
                            try {
                                AiFaApplication.getInstance().finishFirstActivity(ActSetting::class.java)
                                AiFaApplication.getInstance().finishFirstActivity(ActPrivacySetting::class.java)
                            } catch (ignored: Exception) {
                            }
                        }

                    }

                    // The progress dialog shown here is dismissed in onFinish.
                    override fun onPreStart() {
                        super.onPreStart()
                        showDialog()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissDialog()
                    }
                })
        }

        // Closes the screen without sending any request.
        findViewById<CardView>(R.id.cancel)!!.setOnClickListener {
            finish()
        }
    }

    /**
     * The layout must be set here because initWidget looks up its views by id.
     */
    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_logout_account)
    }
}
