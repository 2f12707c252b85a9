/*
 * Feedback screen: the header text becomes a "submit" button whose colour follows whether the
 * feedback box has text. A submit tap needs a logged-in user, then submitFeedback checks the
 * content, the email, the network and special characters in that order before
 * HttpUtil.sendFeedback. On success both fields are cleared. The other rows dial the service
 * number or copy fixed contact text, and showKeyboardDelayed brings up the keyboard on resume and
 * on a tap in the content area. The fromSearch extra from the launching intent changes the hint
 * and is passed along with the feedback.
 */
package zenmemex.phonelawyer.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import callback.HttpCallback
import app.config.AppConstants
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView

class ActFeedback : SecondBaseSwipBackActivity() {
    @BindView(click = true, id = R.id.common_head_right_tv)
    private var commonHeadRightTextView: TextView? = null

    @BindView(id = R.id.feedbackEt)
    private var feedbackEt: EditText? = null

    @BindView(id = R.id.addressEt)
    private var addressEt: EditText? = null

    @BindView(click = true, id = R.id.contentLay)
    private var contentLay: LinearLayout? = null

    @BindView(click = true, id = R.id.addressLay)
    private var addressLay: LinearLayout? = null

    @BindView(click = true, id = R.id.on_me_service_phone_lay)
    private var servicePhoneLay: LinearLayout? = null

    @BindView(click = true, id = R.id.weichat_service)
    private var wechatServiceLay: LinearLayout? = null

    @BindView(click = true, id = R.id.youxgiang_lay)
    private var emailLay: LinearLayout? = null

    @BindView(click = true, id = R.id.gongzhonghao)
    private var officialAccountLay: LinearLayout? = null

    /**
     * Opens an email chooser with a mailto ACTION_SENDTO intent whose body holds the content, the
     * entered account and the current user id.
     */
    fun sendFeedbackByEmail(content: String, email: String) {
        val uri = Uri.parse("mailto:" + "feedback@mail.example")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        // 设置邮件地址
        intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example")
        // 设置邮件标题
        intent.putExtra(Intent.EXTRA_SUBJECT, "示例意见反馈")
        // 设置邮件文本内容
        intent.putExtra(Intent.EXTRA_TEXT, "反馈内容：" + content + "\n" + " 账户信息：" + email + "\n" + "示例账号：" + AppConstants.currentUserId)
        startActivity(Intent.createChooser(intent, "请选择邮件发送软件"))
    }

    // 是否从搜索页面过来
    var fromSearch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initWidget() {
        super.initWidget()
        // Read here, before the hint is chosen and before any submit can pass it to sendFeedback.
        fromSearch = intent.getBooleanExtra("fromSearch", false)
        changeText("问题反馈")
        if(fromSearch){
            feedbackEt?.hint="请输入反馈信息"
        }
        commonHeadRightTextView?.setTextColor(ContextCompat.getColor(this, R.color.color_text_normal))


        if (commonHeadRightTextView?.visibility == View.GONE) {
            commonHeadRightTextView?.visibility = View.VISIBLE
        }
        commonHeadRightTextView?.text = "提交"
        // Only afterTextChanged does work: an empty box gives the normal colour and any text gives
        // the c28 colour.
        feedbackEt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    commonHeadRightTextView?.setTextColor(ContextCompat.getColor(this@ActFeedback, R.color.color_text_normal))
                } else {
                    commonHeadRightTextView?.setTextColor(ContextCompat.getColor(this@ActFeedback, R.color.c28))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen refocuses the feedback box.
        showKeyboardDelayed(true, feedbackEt)

    }



    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_feedback)
    }

    /**
     * Checks run in order and stop at the first failure: content that is blank after trimming ("
     * ") opens a tip dialog, an empty email opens a tip, a non-empty email that fails
     * MyUtil.isEmail gives a toast, then the network check, then special characters. The untrimmed
     * content is what gets sent.
     */
    fun submitFeedback() {
        val content = feedbackEt?.text.toString()
        if (content.trim() == "") {
            feedbackEt?.requestFocus()
            MyUtil.showTipDialog(this, "请输入反馈内容")
            return
        }

        val account = addressEt?.text.toString()// 邮箱
        if (account != "") {
            if (!MyUtil.isEmail(account)) {
                MyUtil.showToastOnMain(this, "请输入正确的邮箱")
                return
            }
        } else {
            addressEt?.requestFocus()
            MyUtil.showTipDialog(this, "请输入您的邮箱")
            return
        }

        if (!MyUtil.isNetworkConnected(this)) {
            MyUtil.showToast(this, R.string.no_intnet_tips)
            return
        }

        if (MyUtil.containsIllegalXmlChar(content)) {
            MyUtil.showToastOnMain(this, "内容不支持表情等特殊字符")
            return
        }

        HttpUtil.sendFeedback(this, content, account, false, fromSearch, object : HttpCallback() {
            // isLogined is the success flag here: true clears both fields, and false only shows a
            // failure toast.
            override fun onSuccess(isLogined: Boolean) {
                super.onSuccess(isLogined)
                if (isLogined) {
                    MyUtil.showToastOnMain(this@ActFeedback, "提交成功")
                    feedbackEt?.setText("")
                    addressEt?.setText("")
                } else {
                    MyUtil.showToastOnMain(this@ActFeedback, "提交失败")
                }
            }
        })


    }

    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        when (v?.id) {
            R.id.on_me_service_phone_lay -> {// 电话服务
                MyUtil.dialPhone(getActivity(), R.string.user_service_phone)
            }
            R.id.weichat_service -> {
                MyUtil.copyText(getActivity(), "sampleservice")
            }
            R.id.gongzhonghao -> {
                MyUtil.copyText(getActivity(), "sampleofficial")
            }
            R.id.youxgiang_lay -> {// 邮件
                MyUtil.copyResourceText(getActivity(), R.string.email)

            }
            R.id.common_head_right_tv -> {// 提交
                // Submit is blocked until the user is logged in.
                if (AppConstants.loggedIn) {
                    submitFeedback()
                } else {
                    MyUtil.showToastOnMain(this, "请先登录")
                }
            }
            R.id.contentLay -> {
                showKeyboardDelayed(true, feedbackEt)
                feedbackEt?.isFocusable = true
                feedbackEt?.requestFocus()
            }
            R.id.addressLay -> {
                // Tapping the address row hides the keyboard that was opened for the feedback box.
                MyUtil.toggleKeyboard(feedbackEt, this, false)
            }
        }
    }

    /**
     * Runs after 100 ms on a Handler bound to the calling thread's looper; showing sets the view
     * focusable, requests focus, then calls toggleSoftInput with HIDE_NOT_ALWAYS, and hiding uses
     * the view's window token.
     */
    fun showKeyboardDelayed(isShow: Boolean, mActView: EditText?) {
        Handler().postDelayed({
            val mInputManager = mActView?.context?.getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (isShow) {
                mActView!!.isFocusableInTouchMode = true
                mActView.isFocusable = true
                mActView.requestFocus()

                mInputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS)

            } else {
                mInputManager.hideSoftInputFromWindow(mActView!!.windowToken, 0)
            }
        }, 100)
    }
}
