/*
 * Handles a tap on the cart button. It logs the tap, then, with network, opens the cart list for a
 * result only if checkLogin reports a logged-in user, using a slide-up enter animation. Without
 * network it shows a toast. The analytics click is reported once at the end on every path.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCartList;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class CartClickListener implements View.OnClickListener{

    private final BaseFragment2 fragment;


    public CartClickListener(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        KJLoger.log(fragment.TAG, " cart 点击了");
        if (MyUtil.isNetworkConnected(fragment.getActivity())) {
            if (fragment.checkLogin()) {
                Intent intent = new Intent(AiFaApplication.getInstance(), ActCartList.class);
                intent.putExtra("isFromList", true);
                // Started through the fragment, so request code 400 comes back to the fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, 400);
                // Called right after starting the activity so the enter animation applies, with 0
                // meaning no exit animation.
                fragment.getActivity().overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
            }
        } else {
            MyUtil.showToast(fragment.getActivity(), R.string.no_intnet_tips);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
