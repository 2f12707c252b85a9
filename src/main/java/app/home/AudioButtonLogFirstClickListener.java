/*
 * Handles a tap on the home audio button, logging the tap before any check. Without network it
 * shows a toast. With network it opens the audio player screen only while the player service runs
 * and a Player instance exists, and otherwise shows a toast read from a string resource. The
 * if/else has a single exit, so the analytics click is reported once at the end on every path.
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

public class AudioButtonLogFirstClickListener implements View.OnClickListener {
    /**
     * Host fragment; it supplies the log tag, starts the player activity, and gives access to
     * resources through its activity.
     */
    private final BaseFragment2 fragment;


    public AudioButtonLogFirstClickListener(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        KJLoger.log(fragment.TAG, "音频按钮点击了");
        if (!MyUtil.isNetworkConnected(AiFaApplication.getInstance())) {
            MyUtil.showToast(AiFaApplication.getInstance(), R.string.no_intnet_tips);
        } else {
            if (MyUtil.isServiceRunning(AiFaApplication.getInstance(),
                    AudioPlayerService.class.getName()) && Player.getInstance() != null) {
                Intent intent = new Intent(AiFaApplication.getInstance(), ActAudioPlayerTest.class);
                intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHead", true);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            } else {
                // The fragment must be attached here, because the toast text is read through its
                // activity.
                MyUtil.showToastOnMain(AiFaApplication.getInstance(), fragment.getActivity().getString(R.string.goto_see));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }




}
