/*
 * Click handler for one row's audio button, holding the adapter, item, holder and position
 * captured in getView. With no network it shows a toast. On mobile data it plays at once if the
 * adapter allows it, and otherwise shows a confirm dialog that NetworkDialogListener completes. On
 * any other network it plays at once.
 */
package zenmemex.phonelawyer.adapter;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.utils.MyUtil;

public class PlayClickListener  implements View.OnClickListener{
    public final Material m;
    public final int position;
    public final InfoAdapter.ViewHolder holder;
    public final InfoAdapter infoAdapter;
    public PlayClickListener(InfoAdapter infoAdapter, final Material m,final InfoAdapter.ViewHolder holder, final int position) {
        this.infoAdapter = infoAdapter;
        this.holder = holder;
        this.position = position;
        this.m = m;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (!MyUtil.isNetworkAvailable(infoAdapter.activity)) {
            MyUtil.showToast(infoAdapter.activity, R.string.no_intnet_tips);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        /*非wifi时提示一下*/
        if (MyUtil.isMobileNetworkActive(infoAdapter.activity)) {
            /*允许则不提示*/
            if (infoAdapter.allowMobilePlay) {
                infoAdapter.togglePlayback(m, InfoAdapter.ViewHolder.getAudioPlayerImageView(holder), position);
            } else {
                infoAdapter.alertDialog.showTextDialog("提示", "您现在处于运营商网络下，是否继续播放？", false, true);
                // The listener keeps this object, so a confirm replays the same item and row
                // through togglePlayback.
                infoAdapter.alertDialog.setClickListener(new NetworkDialogListener(this));
            }
        } else {
            infoAdapter.togglePlayback(m, InfoAdapter.ViewHolder.getAudioPlayerImageView(holder), position);
        }
        // Click tracking runs on every path, including the early no-network return.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
