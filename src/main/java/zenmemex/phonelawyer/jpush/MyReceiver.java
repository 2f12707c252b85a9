/*
 * Handles JPush broadcast intents by their action string. It logs registration ids, notification
 * arrivals and connection changes, and it opens TestActivity with the push extras when a
 * notification is tapped. Custom messages are relayed to the app through a local broadcast.
 * onReceive first renders all extras with bundleToString for the debug log, then dispatches on the
 * action; forwardMessage relays only while MainActivity.sShouldReload is true. Any exception in
 * onReceive is caught and dropped, ending handling of that broadcast.
 */
package zenmemex.phonelawyer.jpush;

import app.util2.CollectionUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.helper.Logger;

import java.util.Iterator;

import zenmemex.phonelawyer.activitys.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // bundleToString runs before the action check. A broadcast with no extras makes
            // getExtras() return null, which throws here, and the catch ends handling before any
            // branch runs.
            Logger.d(LOG_TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(LOG_TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(LOG_TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                forwardMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(LOG_TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(LOG_TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(LOG_TAG, "[MyReceiver] 用户点击打开了通知");
                //打开自定义的Activity
                Intent i = new Intent(context, TestActivity.class);
                i.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity. CLEAR_TOP closes anything above an existing TestActivity in the task
                // instead of stacking another one.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(LOG_TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(LOG_TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    // 打印所有的 intent extra 数据
    public static String bundleToString(Bundle bundle) {
        // Writes one "\nkey:..., value:..." line per extra. The notification id is read as an int
        // and the connection flag as a boolean. The JSON EXTRA string is expanded into one line
        // per top-level field, and an empty EXTRA is skipped with an info log.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(LOG_TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // A malformed EXTRA only logs an error and adds no lines for that key; the
                    // other keys are still printed.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(LOG_TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    //send msg to MainActivity
    public final void forwardMessage(Context context, Bundle bundle) {
        // Nothing is relayed until MainActivity has set sShouldReload, so messages arriving
        // earlier are dropped.
        if (!MainActivity.sShouldReload) {
            return;
        }

        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", message);
        // Extras are attached only if they parse as a JSON object with at least one field. With
        // "{}" or invalid JSON, the broadcast is still sent, carrying the message alone.
        if (!CollectionUtils.isEmpty(extras)) {
            try {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {

            }

        }
        // Sent through LocalBroadcastManager and limited to this package, so only in-process
        // receivers registered for this action get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent.setPackage(context.getPackageName()));
    }
}
