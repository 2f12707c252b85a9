/*
 * Handles a tap on the home audio button. With no network it shows a toast and returns early.
 * Otherwise it opens the audio player screen, but only while the player service runs and a Player
 * instance exists; if not, it shows a toast pointing to FM. The click is reported to the analytics
 * tracker on both exits, which is why the early return makes that call itself.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAudioPlayerTest;
import zenmemex.phonelawyer.activitys.AudioPlayerService;
import zenmemex.phonelawyer.customviews.Player;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class AudioButtonClickListener implements View.OnClickListener {
    /**
     * Host fragment; it supplies the log tag and is used to start the player activity.
     */
    private final BaseFragment2 fragment;


    public AudioButtonClickListener(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!MyUtil.isNetworkConnected(AiFaApplication.getInstance())) {
            MyUtil.showToast(AiFaApplication.getInstance(), R.string.no_intnet_tips);
            // Needed before returning, because the tracking call at the end of the method is
            // skipped on this path.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        KJLoger.log(fragment.TAG, "音频按钮点击了");
        // Both conditions must hold: a running service with no Player instance still falls to the
        // toast branch.
        if (MyUtil.isServiceRunning(AiFaApplication.getInstance(),
                AudioPlayerService.class.getName()) && Player.getInstance() != null) {
            Intent intent = new Intent(AiFaApplication.getInstance(), ActAudioPlayerTest.class);
            intent.setFlags(Intent.FLAG_FROM_BACKGROUND);

            Bundle bundle = new Bundle();
            // Passed to the player screen in a bundle rather than as a plain extra.
            bundle.putBoolean("isHead", true);
            intent.putExtras(bundle);
            fragment.startActivity(intent);

        } else {
            MyUtil.showToastOnMain(AiFaApplication.getInstance(), "去FM看一看吧");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
