/*
 * Handles a tap on the cart button, checking the network before anything else, so the tap is
 * logged only when connected. A logged-in user then gets the cart list, opened for a result with a
 * slide-up animation; without network a toast is shown. The analytics click is reported once at
 * the end on every path.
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

public class CartNetworkFirstClickListener implements View.OnClickListener{

    private final BaseFragment2 fragment;


    public CartNetworkFirstClickListener(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (MyUtil.isNetworkConnected(fragment.getActivity())) {
            KJLoger.log(fragment.TAG, " cart 点击了");
            if (fragment.checkLogin()) {
                Intent intent = new Intent(AiFaApplication.getInstance(), ActCartList.class);
                intent.putExtra("isFromList", true);
                // Started through the fragment, so request code 400 returns to the fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, 400);
                fragment.getActivity().overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
            }
        } else {
            MyUtil.showToast(fragment.getActivity(), R.string.no_intnet_tips);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
