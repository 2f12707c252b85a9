/*
 * A privacy settings screen that sets its title text and opens ActUserControl with argument 2 when
 * the user_privacy row is tapped; the companion handler also reports that click to SensorsData. At
 * setup, the visibility of the close_account_line view is copied from the close_account view.
 */
package zenmemex.phonelawyer.activitys

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.utils.MyUtil

class ActPrivacySetting : SecondBaseSwipBackActivity() {

    companion object{
        @JvmStatic
        @SensorsDataInstrumented
        fun onPrivacyClick(activity: ActPrivacySetting, view: View) {
            ActUserControl.Companion.start(activity, 2)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun initWidget() {
        super.initWidget()
        this.changeText("隐私设置")
        findViewById<View>(R.id.user_privacy)!!.setOnClickListener { view ->
            onPrivacyClick(this, view)
        }
        // The visibility is read once at setup. For example, if close_account is GONE in the
        // layout, the line is hidden too, but later changes to close_account are not mirrored.
        MyUtil.setVisibilityIfChanged(findViewById<View>(R.id.close_account_line), findViewById<View>(R.id.close_account)!!.getVisibility())
    }

    override fun setRootView() {
        super.setRootView()
        this.setContentView(R.layout.act_privacy_setting)
    }

}
