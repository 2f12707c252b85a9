/*
 * Listens for connectivity broadcasts and turns them into app-level broadcasts for network gained
 * or lost. Two instance flags stop repeated work: a second no-network event in a row is ignored,
 * and so is an event that arrives while wifi is already recorded as connected and still is. With
 * no active network it broadcasts ACTION_STOP_ALL and sets sessionFlag, but only when
 * DownloadService is running. It then always sends the network-lost broadcast.
 */
package zenmemex.phonelawyer.brodcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.common.DownloadConstants;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class InternetConnect extends BroadcastReceiver {
    public boolean disconnected = false;
    public boolean wifiConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        KJLoger.log("debug", "网络监听:intent.getAction=" + (intent != null ? intent.getAction() : null));
        //3g网络
        NetworkInfo _3G = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //wifi网络
        NetworkInfo wifi = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The active network is null when nothing is connected; that single fact decides which
        // branch runs below.
        boolean isClose = (info == null);
        if (disconnected && isClose) {
            return;
        }
        if (wifiConnected && wifi != null && wifi.isConnected()) {
            return;
        }
        // Updated only after both early returns, so a skipped event leaves both flags unchanged.
        disconnected = (info == null);
        KJLoger.log("debug", "isClose:+=" + disconnected);
        if (info != null) {
            if ((_3G == null || !_3G.isConnected()) && wifi != null) {
                wifi.isConnected();

            }
            // With an active network, only the connectivity-change action leads to a broadcast;
            // other actions stop here.
            if (intent.getAction().equals(
                    "android.net.conn.CONNECTIVITY_CHANGE")) {//网络状态已经改变
                KJLoger.log("debug", "网络已断连接");
                if (wifi != null && wifi.isConnected()) {
                    wifiConnected = true;
                } else {
                    wifiConnected = false;
                }
                Intent muIntent = new Intent();
                muIntent.setAction("ACTION_INTENET_FROM_NO_TO_HAS");
                // Sends the ConnectivityManager type constant and its readable name.
                muIntent.putExtra("type", info.getType());
                muIntent.putExtra("name", info.getTypeName());
                MyUtil.sendAppBroadcast(context, muIntent);
            }
        } else {//网络情况为无网络
            wifiConnected = false;
            KJLoger.log("debug", "网络已断开:");
            boolean isDownloadServiceRunning = MyUtil.isServiceRunning(context, DownloadService.class.getName());
            if (isDownloadServiceRunning) {
                Intent s = new Intent();
                s.setAction("ACTION_STOP_ALL");
                // Asks the download side to stop all tasks, with restart set to true.
                s.putExtra("restart", true);
                MyUtil.sendAppBroadcast(context, s);
                DownloadConstants.sessionFlag = true;
            }

            Intent muIntent = new Intent();
            muIntent.setAction("ACTION_INTENET_FROM_HAS_TO_NO");

            MyUtil.sendAppBroadcast(context, muIntent);
        }
    }

}
