/*
 * Handles the mobile-data dialog for one audio click. Button 0 dismisses the dialog. Button 1
 * turns on allowMobilePlay for the whole adapter, so later clicks skip the dialog, and replays the
 * stored click through togglePlayback.
 */
package zenmemex.phonelawyer.adapter;

import zenmemex.phonelawyer.customviews.MyAlertDialog;

public class NetworkDialogListener implements MyAlertDialog.ButtonClickListener{
    public final PlayClickListener playClickListener;
    public NetworkDialogListener(PlayClickListener  playClickListener) {
        this.playClickListener = playClickListener;
    }

    @Override
    public void onClick(int i) {
        switch (i) {
            case 0://取消
                playClickListener.infoAdapter.alertDialog.dismiss();
                break;
            case 1://确定
                if (!playClickListener.infoAdapter.allowMobilePlay) {
                    playClickListener.infoAdapter.allowMobilePlay = true;
                }
                playClickListener.infoAdapter.togglePlayback(playClickListener.m, InfoAdapter.ViewHolder.getAudioPlayerImageView(playClickListener.holder),
                        playClickListener.position);
                break;
            default:
                break;
        }
    }
}
