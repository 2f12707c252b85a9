/*
 * Identity-verification screen that only sets its layout and title, and applies the NoTranslucent
 * theme before super.onCreate on API 26 and above.
 */
package zenmemex.phonelawyer.activitys

import android.os.Build
import android.os.Bundle
import zenmemex.phonelawyer.R

/*
 * <pre>
 *      desc   : 身份验证
 * </pre>
 */
class ActAuthentication : SecondBaseSwipBackActivity() {

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_actuthentication)
    }

    override fun initWidget() {
        super.initWidget()

        changeText("身份验证")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 26) {
            this.setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

}
