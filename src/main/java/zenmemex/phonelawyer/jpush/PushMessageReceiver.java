/*
 * Receives JPush callbacks through JPushMessageReceiver. Tag, alias and mobile-number results go
 * to PushResultHandler, custom messages are relayed as a local broadcast, arrivals trigger an app
 * broadcast, and most other events are only logged. The main work is in onNotifyMessageOpened: it
 * records the open for analytics, decodes the extras JSON into a JpushExtra and asks
 * JPushParams.getParams for the target. After applying the empty-id and login checks, it starts
 * MainActivity and/or the target activity, then passes the message id to HttpUtil.handleMessage.
 */
package zenmemex.phonelawyer.jpush;

import app.util2.CollectionUtils;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import push.PushResultHandler;

import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.JpushExtra;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class PushMessageReceiver extends JPushMessageReceiver {
    public static final String LOG_TAG = "PushMessageReceiver--";

    /**
     * 消息透传
     *
     * @param context
     * @param customMessage 自定义消息对象
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        KJLoger.log(LOG_TAG, "[onMessage] " + customMessage);
        forwardCustomMessage(context, customMessage);
    }

    /**
     * Tag增删查改的操作会在此方法中回调结果。
     *
     * @param context 上下文
     * @param jPushMessage 返回内容
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Each result callback delegates to PushResultHandler first and then calls super, so the
        // base class still sees the result.
        PushResultHandler.getInstance().handleTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    /**
     * 查询某个Tag与当前用户的关系的操作会在此方法中回调结果。
     *
     * @param context 上下文
     * @param jPushMessage 返回内容
     */
    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultHandler.getInstance().handleCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * 设置/删除别名的操作会在此方法中回调结果。
     *
     * @param context 上下文
     * @param jPushMessage 返回内容
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultHandler.getInstance().handleAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * 设置手机号码的操作会在此方法中回调结果。
     *
     * @param context 上下文
     * @param jPushMessage 返回内容
     */
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultHandler.getInstance().handleMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notifyMessage) {
        KJLoger.log(LOG_TAG, "[onNotifyMessageArrived] " + notifyMessage);
        // Only a bare "BC_JPUSH_MSG_ARRIVE" intent is sent; no notification data goes with it.
        MyUtil.sendAppBroadcast(context, new Intent("BC_JPUSH_MSG_ARRIVE"));
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notifyMessage) {
        KJLoger.log(LOG_TAG, "[onNotifyMessageDismiss] " + notifyMessage);

    }

    @Override
    public void onRegister(Context context, String s) {
        KJLoger.log(LOG_TAG, "[onRegister] " + s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        KJLoger.log(LOG_TAG, "[onConnected] " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        KJLoger.log(LOG_TAG, "[onCommandResult] " + cmdMessage);
    }

    /**
     * 通知栏展开后， 点击action跳转内容
     * @param context
     * @param intent
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        KJLoger.log(LOG_TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(LOG_TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Buttons my_extra1 to my_extra3 are only logged, and no action follows any of them.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(LOG_TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(LOG_TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(LOG_TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(LOG_TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }

    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean b, int i) {
        super.onNotificationSettingsCheck(context, b, i);
        KJLoger.log(LOG_TAG, "[onNotificationSettingsCheck] isOn:" + b +",source:" + i);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notifyMessage) {
        // Tracking runs before any parsing, so the open is recorded even when the extras later
        // fail to route.
        if (context != null && notifyMessage != null) {
            PushAutoTrackHelper.trackJPushAppOpenNotification(notifyMessage.notificationExtras,
                    notifyMessage.notificationTitle,
                    notifyMessage.notificationContent, null);
        }
        Log.e(LOG_TAG, "[onNotifyMessageOpened] " + notifyMessage);
        // All of this runs inside a catch of Throwable. A null notifyMessage, bad JSON or a failed
        // activity start therefore ends the handler without logging.
        try {
            String extras = notifyMessage.notificationExtras;
            KJLoger.log(LOG_TAG, " extras = " + extras);
            if (extras == null) return;
            Gson gson = new Gson();
            // Gson maps the extras JSON onto JpushExtra; malformed JSON throws, and the catch
            // below absorbs it.
            JpushExtra je = gson.fromJson(extras, JpushExtra.class);
            if (je == null) return;

            // msg_id is set before getParams, so both the built intent and the params carry it.
            je.setMsg_id(notifyMessage.msgId);
            JPushParams params = JPushParams.getParams(context, je,notifyMessage);
            if (params == null) return;
            // Pages whose value is an id (judgeId) are abandoned when the value is empty. For
            // example, page "3" with no value opens nothing and skips handleMessage.
            if (params.isJudgeId() && MyUtil.isEmptyValue(params.getValue())) return;//判断不为空
            if (params.isNeedLogin()) {
                // When requireLoginWithParams returns false, the launch stops here; the JpushExtra
                // and the stayMine flag travel in the LoginParams.
                if (!MyUtil.requireLoginWithParams(context, new LoginParams.Builder().setJPushParams(je).setStayMine(params.isStayMine()).build())
                        ) {
                    return;
                }
            }

            Intent intent = params.getIntent();

            int changeTo = params.getChangeTo();
            int childPosition = params.getChildPosition();

            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("changeTo", changeTo);
            mainIntent.putExtra("childPosition", childPosition);
            KJLoger.log(LOG_TAG, "changeTo=" + changeTo + " childPosition=" + childPosition);
            // NEW_TASK is required because MainActivity is started from a receiver context rather
            // than an activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // A component exists only when getParams chose a class. Page "3" with value "42" gives
            // changeTo -1 and starts ActBookDetail alone. Page "1" has no component and opens
            // MainActivity with changeTo 0 and childPosition 0. A positive changeTo with a
            // component starts MainActivity beneath the target, so backing out lands on the main
            // screen.
            if (intent.getComponent() != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (changeTo > 0) {
                    KJLoger.log(LOG_TAG, "附加MainActivity跳转");
                    context.startActivities(new Intent[]{mainIntent, intent});
                } else if (changeTo == 0) {
                    context.startActivity(mainIntent);
                } else {
                    context.startActivity(intent);
                }
            } else {
                context.startActivity(mainIntent);
            }
            // Reached only after a start call returns; every early return above skips it.
            HttpUtil.handleMessage(context, params.getMsgId(), false, null);
        } catch (Throwable throwable) {

        }
    }

    public final void forwardCustomMessage(Context context, CustomMessage customMessage) {
        // Same gate and payload as MyReceiver.forwardMessage, but read from a CustomMessage.
        // Nothing is sent until MainActivity.sShouldReload is true, and extras are attached only
        // when they form a non-empty JSON object.
        if (!MainActivity.sShouldReload) {
            return;
        }

        String message = customMessage.message;
        String extras = customMessage.extra;
        Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", message);
        if (!CollectionUtils.isEmpty(extras)) {
            try {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {

            }

        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent.setPackage(context.getPackageName()));
    }
}
