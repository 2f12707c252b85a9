/*
 * A shared base activity that each screen builds on. In onCreate, a screen restored from saved
 * state finishes at once while kill is true. Otherwise it registers with the application, colors
 * the navigation bar and registers one receiver for a fixed set of app-wide actions, plus a
 * connectivity receiver on main pages; onDestroy undoes these. The receiver sends actions to
 * overridable hooks such as afterLogin, updateVip, onAccountLose and onChangeJPushMessage, and
 * updates the audio-indicator views. It also offers progress HUDs gated by isFront, overlay and
 * notification prompts tracked in static lists shared by all pages, a fast-click guard on
 * launches, and page statistics defaults.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.dialog.FloatDialog;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.kaopiz.kprogresshud.SpinViewNew;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.home.PageStatProvider;

import callback.HttpCallback;
import listener.SharePopListener;

import java.util.ArrayList;
import java.util.List;

import app.util2.NotificationHelper;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.common.UserInfoPrefs;
import app.ui.dialog.FloatWindowManager;
import statusbar.StatusBarHelper;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.brodcastreceiver.InternetConnect;
import zenmemex.phonelawyer.customviews.GifView;
import zenmemex.phonelawyer.customviews.MusicNotification;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.dialog.CustomerStateDialog;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseCommonActivity extends KJActivity implements PageStatProvider {

    /**
     * Only applies the default status-bar color; no content view is set here.
     */
    @Override
    public void setRootView() {
        setTheme();
    }

    /**
     * Read only in onCreate, so setKill(false) has an effect only when called before
     * super.onCreate runs.
     */
    boolean kill = true;//页面被回收后重建时直接关闭
    /**
     * Set to true only on the restore-and-finish path in onCreate and read through isHasDestroy;
     * on that path no receivers are registered.
     */
    protected boolean hasDestroy;

    /**
     * Must be true before onCreate for the connectivity receiver to be registered. The no-network
     * branch of the receiver also returns early unless this is true.
     */
    protected boolean isMain = false;//主页，网络流量提示监听
    protected LinearLayout backRelay;
    /**
     * Gates updateLoginInfo; pages that leave it false never refresh cartCountTv.
     */
    protected boolean addCart = false;//是否需要加车
    protected SharePop sharePop;
    protected TextView cartCountTv, titleContentTV;
    private KProgressHUD dialog;
    private KProgressHUD coustomDialog;
    /**
     * Handles every action added to the filter in onCreate, not just cart updates; unregistered in
     * onDestroy.
     */
    private BaseCommonActivity.CommonActionReceiver cartChangeReceiver;
    private InternetConnect networkChangedReceiver;
    /**
     * Decides whether the audio-player-status action joins the filter. It is only read in
     * onCreate, so setRegist must be called before that.
     */
    private boolean needRegist = true;

    public void setRegist(boolean needRegist) {
        this.needRegist = needRegist;
    }

    protected GifView gifView;
    protected ImageView playImg_default;
    protected ImageView imageView;
    /**
     * Static, so both lists are shared by every open page. Dismissing one tracked dialog closes
     * all the others in the same list, including those owned by other activities.
     */
    public static List<Dialog> floatDialogList;
    public static List<Dialog> notifyDialogList;
    /**
     * Created lazily by showCustomStateDialog and reused; onDestroy cancels its auto-dismiss if it
     * is still showing.
     */
    private CustomerStateDialog customerStateDialog;

    public void setKill(boolean kill) {
        this.kill = kill;
    }

    /**
     * Set from the "show" extra of BC_JUDGE_AUDIO_POP. When overlays are allowed, judgeShowFloat
     * then broadcasts BC_SHOW_AUDIO_POP instead of only closing prompts.
     */
    private boolean immdeateShow = false;

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }


    /**
     * Starts a new thread for every call. The runnable runs off the UI thread, so view updates
     * inside it must go through uiRun.
     */
    public void threadRun(Runnable r) {
        new Thread(r).start();
    }

    /**
     * Opens the system overlay-permission screen for this package. Request code 440 routes the
     * return to onActivityResult, which rechecks after a one-second delay. A launch failure is
     * only logged.
     */
    private void highVersionJump2PermissionActivity(Activity act) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + act.getPackageName()));
            act.startActivityForResult(intent, 440);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Reset to true after each checkLogin; nothing else in this class reads it.
     */
    protected boolean isSingle = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a restore with kill set, the page finishes before super.onCreate, but super.onCreate
        // still has to be called because Android requires it. Receivers and the application's
        // activity list are skipped, so onDestroy's null checks find nothing to unregister.
        if (savedInstanceState != null && kill) {
            KJLoger.log("debug", "--icicle != null-- " + this.toString());

            hasDestroy = true;
            finish();
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);
            // Paired with finishActivity in onDestroy, which removes the page from the
            // application's list again.
            AiFaApplication.getInstance().addActivity(this);
            //set navigationbar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setNavigationBarColor exists only from Lollipop on, hence the version check.
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.headcolor));
            }
            //set listen broadcast
            IntentFilter intentFilter = new IntentFilter();
            // Every action listed here is handled in CommonActionReceiver.onReceive. A subclass
            // that needs other actions has to register its own receiver.
            intentFilter.addAction("broadcast_action_update_cart_count");
            intentFilter.addAction("broadcast_action_update_active_page");
            intentFilter.addAction("BOROADCAST_ACTION_AFTER_LOGIN");
            intentFilter.addAction("broadcast_action_account_lose");
            intentFilter.addAction("BC_LOGIN_CANCEL");
            intentFilter.addAction("ACTION_INTENET_FROM_HAS_TO_NO");
            intentFilter.addAction("broadcast_action_updata_vip_state");
            intentFilter.addAction("BC_BUY_SUCCESS");
            intentFilter.addAction("BC_JUDGE_AUDIO_POP");
            intentFilter.addAction("HIDE_DIALOG");
            intentFilter.addAction("BC_JUDGE_NOTIFY_POP");
            intentFilter.addAction("BC_JPUSH_MSG_ARRIVE");
            intentFilter.addAction("GET_JPUSH_MESSAGE_COUNT");
            intentFilter.addAction("UPDATE_JPUSH_MESSAGE_COUNT");
            if (needRegist)
                intentFilter.addAction("broadcast_action_update_audio_player_status");

            cartChangeReceiver = new CommonActionReceiver();
            // Goes through MyUtil.registerReceiverCompat and is released with unregisterReceiver
            // in onDestroy.
            registerBroadCast(cartChangeReceiver, intentFilter);

            if (isMain) {
                networkChangedReceiver = new InternetConnect();
                IntentFilter intentFilter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerBroadCast(networkChangedReceiver, intentFilter1);
            }

            KJLoger.log(TAG, "打开页面：" + this.toString());
        }
    }

    /**
     * Pairs with registerBroadCast. Intents sent here reach every page's CommonActionReceiver that
     * registered the action, including the sender's own.
     */
    public void sendBroadCast(Intent intent) {
        MyUtil.sendAppBroadcast(this, intent);
    }

    public void registerBroadCast(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        MyUtil.registerReceiverCompat(this, broadcastReceiver, filter);
    }

    /**
     * Static, so every subclass logs under this tag, and assigning it from any subclass changes it
     * for all pages.
     */
    protected static String TAG = "--BaseCommonActivity--";

    private void setTheme() {
        // The check is strictly above 23, so API 23 and older get head_gredent. adapterStateBar
        // splits at M inclusive instead.
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.headcolor), true);
        } else {
            StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.head_gredent), true);
        }
    }

    /**
     * Uses the same API split as setTheme, but with white for newer versions.
     */
    public void setThemeWhite() {
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        } else {
            StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.head_gredent), true);
        }
    }

    /**
     * Does nothing before initWidget has found the title view, or when the layout lacks it. Null
     * text is ignored.
     */
    public void changeText(String changeText) {
        if (titleContentTV != null && changeText != null) {
            titleContentTV.setText(changeText);

        }
    }

    public void changeText(final String changeText, int colorValue) {
        if (titleContentTV != null && changeText != null) {
            titleContentTV.setText(changeText);
            // colorValue is a color resource id, not a color; 0 keeps the current text color.
            if (colorValue != 0) {
                titleContentTV.setTextColor(ContextCompat.getColor(this, colorValue));

            }
        }
    }

    /**
     * -1 acts as the "no title" value and is skipped.
     */
    public void changeText(final int resId) {
        if (titleContentTV != null && resId != -1) {
            titleContentTV.setText(resId);
        }
    }


    public void isMain(boolean isMain) {
        this.isMain = isMain;
    }

    private FloatDialog floatDialog;

    /**
     * Builds one FloatDialog per activity and attaches its listeners once. Each call appends it to
     * the shared list again, so the list can hold the same dialog more than once; the dismiss loop
     * skips dialogs that are not showing.
     */
    public void showFlotDialog() {
        if (getActivity() == null) return;
        if (floatDialog == null) {
            floatDialog = new FloatDialog(getActivity());
            floatDialog.setNoLongerRemindVisible(true);
            floatDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // The stored flag makes judgeShowFloat return early from then on, so this
                        // page never shows the overlay prompt again.
                        case R.id.no_longer_remind://不再提醒
                            UserInfoPrefs.putBoolean(getActivity(), "NOT_LONGER_REMIND", true);
                            break;
                        case R.id.open://打开
                            highVersionJump2PermissionActivity(getActivity());
                            break;
                        default:
                            break;
                    }
                    // Every click ends here, which fires the dismiss listener below.
                    floatDialog.dismiss();
                }
            });
            floatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Removes the closed dialog first, then closes every other float dialog still
                    // in the shared list and clears it. Dismissing the prompt on one page
                    // therefore closes the same prompt on other pages.
                    if (floatDialogList != null && floatDialogList.contains(dialog))
                        floatDialogList.remove(dialog);
                    dissMissAllFloatDialog();
                }
            });
        }

        if (floatDialogList == null) floatDialogList = new ArrayList<>();
        if (floatDialog != null && floatDialogList != null) floatDialogList.add(floatDialog);
        // Showing a dialog on a window that is going away can throw, for example a
        // BadTokenException, so failures are only printed.
        try {
            floatDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FloatDialog notifyDialog;
    private FloatDialog jpushNotifyDialog;

    public void showJPushNotifyDialog() {
        // A showing instance is closed and shown again. This dialog is not added to any shared
        // list, unlike the float and notify dialogs.
        if (jpushNotifyDialog != null && jpushNotifyDialog.isShowing()) jpushNotifyDialog.dismiss();
        if (jpushNotifyDialog == null) {
            jpushNotifyDialog = new FloatDialog(getActivity());

            jpushNotifyDialog.setTitle("未打开通知开关");
            jpushNotifyDialog.setContentText("您的手机没有打开通知开关，无法接收推送通知");
            jpushNotifyDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KJLoger.log(TAG, "未打开通知开关，去打开");
                    jpushNotifyDialog.dismiss();
                    NotificationHelper.openNotificationSettings(getActivity());
                }
            });
            jpushNotifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

        }
        jpushNotifyDialog.show();
    }

    /**
     * Follows the same reuse and shared-list pattern as showFlotDialog, but tracks the dialog in
     * notifyDialogList.
     */
    public void showNotifyDialog() {
        if (notifyDialog == null) {
            notifyDialog = new FloatDialog(getActivity());

            notifyDialog.setTitle("未打开通知开关");
            notifyDialog.setContentText("您的手机没有打开通知开关，音频通知不能在状态栏播放");
            notifyDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KJLoger.log(TAG, "未打开通知开关，去打开");
                    notifyDialog.dismiss();
                    NotificationHelper.openNotificationSettings(getActivity());
                }
            });
            notifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Same order as the float dialog: remove this one, then close and clear the
                    // rest of the shared list.
                    if (notifyDialogList != null && notifyDialogList.contains(dialog))
                        notifyDialogList.remove(dialog);
                    dissMissAllNotifyDialogList();
                }
            });

        }
        if (notifyDialogList == null) {
            notifyDialogList = new ArrayList<>();
        }
        if (notifyDialog != null && notifyDialogList != null) notifyDialogList.add(notifyDialog);
        notifyDialog.show();
    }

    /**
     * Static, so it can be called without a page. Exceptions from individual dismisses are printed
     * so one bad dialog does not stop the loop; the list is cleared afterwards.
     */
    public static void dissMissAllNotifyDialogList() {

        if (notifyDialogList != null && notifyDialogList.size() > 0) {


            for (Dialog dialog : notifyDialogList) {
                if (dialog == null) continue;
                try {
                    if (dialog.isShowing()) dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (notifyDialogList != null && notifyDialogList.size() > 0) notifyDialogList.clear();
    }

    public static void dissMissAllFloatDialog() {

        if (floatDialogList != null && floatDialogList.size() > 0) {


            for (Dialog dialog : floatDialogList) {
                if (dialog == null) continue;
                try {
                    if (dialog.isShowing()) dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (floatDialogList != null && floatDialogList.size() > 0) floatDialogList.clear();
    }

    /**
     * 判断是否有浮窗权限，没有则提示去设置
     *
     * @param isMain true 时不弹出浮窗权限提示
     */
    public void judgeShowFloat(boolean isMain) {
        // Before M the overlay permission is granted at install, so only immdeateShow decides the
        // outcome there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //没有权限
            if (!Settings.canDrawOverlays(this)) {

                // When the user chose not to be reminded, nothing else runs: prompts are not
                // closed and no broadcast is sent.
                boolean notRemind = UserInfoPrefs.getBoolean(getActivity(), "NOT_LONGER_REMIND", false);
                if (notRemind) return;

                // Clears the manager's hidden flag when FloatWindowManager reports it needs to
                // reshow.
                if (FloatWindowManager.isNeedReShow()) FloatWindowManager.setHiddenByManager(false);
                // The parameter, not the field, suppresses the prompt. onActivityResult passes
                // true, so coming back from settings without granting does not prompt again.
                if (!isMain) showFlotDialog();
            } else if (immdeateShow) {//有权限的时候直接显示浮窗
                dissMissAllFloatDialog();
                sendBroadCast(new Intent("BC_SHOW_AUDIO_POP"));
            } else
                dissMissAllFloatDialog();
        } else if (immdeateShow) {
            dissMissAllFloatDialog();
            sendBroadCast(new Intent("BC_SHOW_AUDIO_POP"));
        } else
            dissMissAllFloatDialog();
    }

    /**
     * @param isMain true 不执行弹层 ，避免太多弹出
     */
    public void judgeShowNotify(boolean isMain) {
        // isMain here is the parameter, with the same meaning as in judgeShowFloat;
        // onActivityResult passes true after a one-second delay.
        boolean openNoticeSetting = NotificationHelper.isNotificationEnabled(getActivity());
        if (!openNoticeSetting) {
            KJLoger.log(TAG, "未打开通知开关，去打开");
            if (!isMain) showNotifyDialog();
        } else {
            // When notifications are enabled, prompts are closed and the current audio and play
            // state are pushed into the status-bar notification. If no audio is current, nothing
            // more happens.
            dissMissAllNotifyDialogList();
            Audio audio = MusicPlayer.getInstance().getCurrentAudio();
            if (audio == null) return;
            MusicNotification.getInstance(AiFaApplication.getInstance()).setCurrentAudio(audio);
            MusicNotification.getInstance(AiFaApplication.getInstance()).updateContent(true, audio.getAudioName(), audio.getFaceUrl(), MusicPlayer.getInstance().isPlaying());
        }
    }

    public boolean isLogin() {//是否已经登录了
        // Both global flags must agree; loggedIn true with accountLost true counts as logged out.
        return AppConstants.loggedIn && !AppConstants.accountLost;
    }


    /**
     * 检查是否登录
     *
     * @return true 已经登录 false没有登录需要登录
     */
    public boolean checkLogin() {
        // The statistics values come from the PageStatProvider getters below, so a subclass that
        // overrides them changes what is recorded with the login check.
        boolean isLogin = MyUtil.checkLoginAndRecord(this, getPageType(), getPageName(), getButtonName(), getResType(), getProductName());
        isSingle = true;
        return isLogin;
    }

    @Override
    public void onDestroy() {
        isDestry = true;
        super.onDestroy();
        // Removes the page from the application's activity list added in onCreate.
        AiFaApplication.getInstance().finishActivity(this);

        // Stops the state dialog's auto-dismiss when the page is torn down while that dialog is
        // showing.
        if (customerStateDialog != null && customerStateDialog.isShowing()) {
            customerStateDialog.cancelAutoDismiss();
        }

        // Both receivers can be null: on the restore-and-finish path, and for
        // networkChangedReceiver on non-main pages.
        if (cartChangeReceiver != null) {
            unregisterReceiver(cartChangeReceiver);
        }

        if (networkChangedReceiver != null) {
            unregisterReceiver(networkChangedReceiver);
        }
        KJLoger.log(TAG, "结束页面：" + this.toString());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected boolean addToScan = true;

    /**
     * 强制加入加车显示的用户数据
     */
    public void updateLoginInfo() {
        // Writes the global cart count into cartCountTv and then calls MyUtil.dismissAllDialogs;
        // pages without addCart skip both.
        if (addCart) {
            MyUtil.resetTextStyle(cartCountTv, AppConstants.cartCount);//有的页面没有购物车

            MyUtil.dismissAllDialogs();
        }
    }

    /**
     * Static and shared by all pages. Each showDialogStatic call creates a new HUD and replaces
     * this reference.
     */
    static KProgressHUD dialogStatic;

    public static void showDialogStatic(final Context context) {
        try {
            dialogStatic = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            dialogStatic.show();
            KJLoger.log("debug", "  showDialogStatic  ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the reference only when the HUD is showing. It is called from every onResume, so
     * returning to any page closes it.
     */
    public static void dismissStatic() {
        try {

            if (dialogStatic != null && dialogStatic.isShowing()) {
                dialogStatic.dismiss();
                dialogStatic = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not gated by isFront, unlike the other overloads. Reusing the HUD clears the label so an
     * earlier message does not linger.
     */
    public void showDialog() {
        try {
            if (getActivity() == null) return;
            if (dialog == null) {
                dialog = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            } else {
                dialog.setLabel(null);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float is used only as the HUD's background dim amount. The call is skipped entirely
     * while the page is not in front.
     */
    public void showDialog(float totalPercntage) {
        if (!isFront) return;
        try {
            if (getActivity() == null) return;
            if (dialog == null) {
                dialog = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            } else {
                dialog.setLabel(null);
            }
            dialog.setDimAmount(totalPercntage);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unless MyUtil.isFirstTrue2 accepts the optional flags, nothing shows while the page is in
     * the background. It shares the single dialog field with the other overloads, so this label
     * replaces any earlier one.
     */
    public void showDialog(String msg, boolean... isImmediate) {
        if (!MyUtil.isFirstTrue2(isImmediate)) {//即使处于后台，也立即显示
            if (!isFront) return;
        }
        if (dialog == null) {
            dialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg);
        } else {
            dialog.setLabel(msg);
        }
        dialog.show();
    }

    /**
     * The dialog is created once per activity; each call refills its content before showing it.
     */
    public void showCustomStateDialog(int type, int resId, String title, String content) {
        if (customerStateDialog == null) {
            customerStateDialog = new CustomerStateDialog(getActivity());
        }

        customerStateDialog.showStateWithContent(type, resId, title, content);
        customerStateDialog.show();
    }

    /**
     * A separate HUD with a SpinViewNew view and a fixed 131 by 131 size. It is built once; later
     * calls only change the label, and nothing shows while the page is not in front.
     */
    public void showDialogCoustom(String msg) {
        if (!isFront) return;
        if (coustomDialog == null) {
            coustomDialog = KProgressHUD.create(this);
            View view = new SpinViewNew(this);
            view.setPadding(10, 10, 10, 10);
            coustomDialog.setSize(131, 131);
            coustomDialog.setCustomView(view);
            coustomDialog.setLabel(msg);
        } else {
            coustomDialog.setLabel(msg);
        }
        coustomDialog.show();
    }

    /**
     * Only hides the HUD; the object is kept for reuse by the showDialog overloads.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissCoustomDialog() {
        if (coustomDialog != null && coustomDialog.isShowing()) {
            coustomDialog.dismiss();
        }
    }

    /**
     * Hook for BC_BUY_SUCCESS. id is the string extra, possibly null; type falls back to 0 when
     * the extra is missing. The base version only logs.
     */
    public void updateBuySuccess(String id, int type) {
        KJLoger.log(TAG, "购买成功：id=" + id + " type=" + type);
    }

    /**
     * Sizes the view with id state_bar to the status-bar height in pixels and colors it. It
     * returns quietly when the root or that view is missing.
     */
    public void adapterStateBar(View rootView) {
        if (rootView == null) return;
        View stateBar = rootView.findViewById(R.id.state_bar);

        if (stateBar == null) return;
        stateBar.getLayoutParams().height = MyUtil.getStatusBarHeight(this, "px");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MyUtil.setViewBackgroundColor(this, stateBar, R.color.headcolor);
        } else {
            MyUtil.setViewBackgroundColor(this, stateBar, R.color.head_gredent);
        }
    }

    public void adapterStateBar(View rootView, int colorValue) {
        if (rootView == null) return;
        View stateBar = rootView.findViewById(R.id.state_bar);

        if (stateBar == null) return;
        stateBar.getLayoutParams().height = MyUtil.getStatusBarHeight(this, "px");
        MyUtil.setViewBackgroundColor(this, stateBar, colorValue);
    }

    /**
     * Empty hook run on the vip-state broadcast.
     */
    public void updateVip() {

    }

    /**
     * Clears the global flag and stores isLogin false in the "UserInfo" preferences. It leaves
     * accountLost unchanged.
     */
    public void loginCancel() {
        AppConstants.loggedIn = false;
        PreferenceHelper.write(getActivity(), "UserInfo", "isLogin", false);
    }

    /**
     * Empty hook run on the after-login broadcast.
     */
    public void afterLogin() {
    }

    @Override
    public Resources getResources() {
        // Every call resets the configuration to Configuration defaults, which among other things
        // sets fontScale to 1. Text sizes therefore ignore the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 页面是否处于前台
     */
    boolean isFront = false;


    @Override
    public void onPause() {
        super.onPause();
        isFront = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        // platform is static and set by the share listener. After a WeChat share it stays set, so
        // every later resume of any page also closes that page's HUD.
        if (platform != null && (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)) {
            dismissDialog();
        }
        dismissStatic();

        // Runs on every resume, so each return to a page checks the login state again.
        judgeLose();

    }


    /**
     * 每次回到页面时判断一次登录是否失效
     */
    public void judgeLose() {
        // A known lost account shows the dialog without a request. Otherwise the server is asked,
        // and the callback adds nothing beyond its superclass.
        if (AppConstants.loggedIn && AppConstants.accountLost) {

            MyUtil.showAccountLostDialog(this);
        } else {
            HttpUtil.checkLoginState(this, new HttpCallback() {
                @Override
                public void onSuccess(boolean isLogin) {
                    super.onSuccess(isLogin);

                }
            });
        }
    }


    public void sendJPushMessageBC(String count) {
        Intent intent = new Intent("UPDATE_JPUSH_MESSAGE_COUNT");
        // The string is parsed with parseIntSafe, and every page that registered the action
        // receives the resulting broadcast.
        intent.putExtra("count", MyUtil.parseIntSafe(count));
        sendBroadCast(intent);
    }

    public void sendJPushGetCountBC(String count) {
        Intent intent = new Intent("GET_JPUSH_MESSAGE_COUNT");
        // The count argument is unused. The broadcast makes each registered page call
        // getJpushMessageCount.
        sendBroadCast(intent);
    }

    public void getJpushMessageCount() {
        // When loggedIn is false, no request is made and a count of 0 is broadcast.
        if (!AppConstants.loggedIn) {
            sendJPushMessageBC("0");
            return;
        }
        // Each page that receives the trigger makes its own request, and each result reaches every
        // page. With three open pages that is 3 requests and 9 onChangeJPushMessage calls.
        HttpUtil.getUnreadMessages(getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                sendJPushMessageBC(result);
            }
        });

    }

    /**
     * A non-static inner class, so it holds its activity and calls that instance's hooks. One is
     * created per page in onCreate.
     */
    public class CommonActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "broadcast_action_update_audio_player_status":
                        int state = intent.getIntExtra("audio_state", 0);
                        // States 1 and 2, 3, 6 set the two indicator views; the values' meanings
                        // come from the sender. A missing extra is read as 0 and falls into
                        // default.
                        switch (state) {
                            case 1:
                                if (gifView != null) {
                                    gifView.setVisibility(View.VISIBLE);
                                    gifView.setPaused(false);
                                }
                                if (playImg_default != null) {
                                    playImg_default.setVisibility(View.GONE);
                                }
                                break;
                            case 2:
                            case 3:
                            case 6:
                                if (gifView != null) {
                                    gifView.setVisibility(View.GONE);
                                    gifView.setPaused(true);
                                }
                                if (playImg_default != null) {
                                    playImg_default.setVisibility(View.VISIBLE);
                                    playImg_default.setImageResource(R.mipmap.ic_home_play_active);
                                }
                                break;
                            default:
                                // In the default branch the play image is updated only when
                                // gifView exists, so a page with only playImg_default keeps its
                                // old icon.
                                if (gifView != null) {
                                    gifView.setVisibility(View.GONE);
                                    if (playImg_default != null) {
                                        playImg_default.setVisibility(View.VISIBLE);
                                        playImg_default.setImageResource(R.mipmap.ic_home_play_normal);
                                    }
                                }
                                break;
                        }
                        break;
                    case "broadcast_action_update_active_page":
                        // A missing extra is read as true. updateLoginInfo then refreshes the cart
                        // count on pages with addCart.
                        addToScan = intent.getBooleanExtra("addToScan", true);

                        KJLoger.log(TAG, " addToScan=" + addToScan);
                        updateLoginInfo();
                        break;

                    case "broadcast_action_account_lose": {
                        onAccountLose();
                    }
                    break;

                    case "BC_LOGIN_CANCEL"://登录取消
                        loginCancel();
                        break;
                    case "BOROADCAST_ACTION_AFTER_LOGIN": {//登录成功
                        KJLoger.log(TAG, " 登录成功=");
                        afterLogin();
                    }
                    break;

                    case "BC_BUY_SUCCESS":

                        String id = intent.getStringExtra("id");
                        int type = intent.getIntExtra("type", 0);
                        updateBuySuccess(id, type);
                        break;

                    case "ACTION_INTENET_FROM_HAS_TO_NO":
                        // Returning here leaves onReceive for non-main pages, which has the same
                        // effect as break.
                        if (!isMain) return;
                        if (!MyUtil.isNetworkAvailable(getActivity())) {
                            MusicPlayer player = MusicPlayer.getInstance();
                            // Only streamed audio is paused; local audio keeps playing without a
                            // network.
                            if (player.isPlaying() && !player.isLocal(player.getCurrentAudio()))
                                player.pausePlayback();
                            KJLoger.log(TAG, "isFront =" + isFront);
                            if (isFront) {
                                try {
                                    KJLoger.log(TAG, "显示无网弹窗");
                                    // Built from the application context rather than the activity.
                                    // Any exception while creating or showing it is swallowed, so
                                    // on failure no alert appears.
                                    AlertDialog alertDialog = new AlertDialog.Builder(AiFaApplication.getInstance()).setTitle("提示").setMessage("网络异常").setPositiveButton("确定", null).setIcon(R.mipmap.ic_note).create();//创建对话框
                                    alertDialog.getWindow().setType(2005);//dialog始终显示在最前面
                                    alertDialog.show();
                                } catch (Exception e) {

                                }
                            }
                        }
                        break;

                    case "BC_JUDGE_AUDIO_POP":
                        // A missing "show" extra means false, so the later call only closes the
                        // prompts.
                        immdeateShow = intent.getBooleanExtra("show", false);
                        // Passes false so the overlay prompt is allowed to appear.
                        judgeShowFloat(false);
                        break;
                    case "BC_JUDGE_NOTIFY_POP":
                        judgeShowNotify(false);
                        break;

                    case "BC_JPUSH_MSG_ARRIVE":
                        getJpushMessageCount();
                        break;

                    case "UPDATE_JPUSH_MESSAGE_COUNT": {
                        int count = intent.getIntExtra("count", 0);
                        onChangeJPushMessage(count);
                    }
                    break;

                    case "GET_JPUSH_MESSAGE_COUNT":
                        getJpushMessageCount();
                        break;

                    case "broadcast_action_updata_vip_state": {
                        updateVip();
                    }
                    break;

                    // Closes both per-page HUDs; the static HUD is left to dismissStatic.
                    case "HIDE_DIALOG":
                        dismissDialog();
                        dismissCoustomDialog();
                        break;
                }
            }
        }
    }

    /**
     * Empty hook; it receives the parsed count, 0 when the extra is missing.
     */
    public void onChangeJPushMessage(int count) {

    }

    /**
     * 账号登录失效
     */
    public void onAccountLose() {
        // Runs once for each open page, since every page receives the broadcast. Player cleanup
        // happens only while MusicPlayer.active is set.
        LocalDbHelper.noOpDatabase(DbManager.getInstance().getWritableDatabase());
        LocalDbHelper.setLocalFlags(this, false);
        if (MusicPlayer.active) {
            FloatWindowManager.removeWindow(getActivity());
            if (MusicPlayer.getInstance().isPlaying())
                MusicPlayer.getInstance().pausePlayback();
            MusicPlayer.getInstance().reset();
            MusicNotification.getInstance(AiFaApplication.getInstance()).cancelNotification();
        }

    }

    /**
     * Static, so the last share result from any page is seen by every page's onResume.
     */
    protected static SHARE_MEDIA platform;
    /**
     * onShow opens the loading HUD, subject to isFront; onDissmiss closes it; onResult records the
     * platform so onResume can close the HUD after WeChat returns.
     */
    protected SharePopListener popListener = new SharePopListener() {
        @Override
        public void onDissmiss() {
            super.onDissmiss();
            dismissDialog();
        }

        @Override
        public void onShow() {
            super.onShow();
            showDialog("加载中...");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            super.onResult(share_media);
            platform = share_media;
        }
    };

    /**
     * 显示分享
     */
    @AfterPermissionGranted(423)
    public void showShareDialog() {
        // The same code 423 appears in the annotation and the request, so EasyPermissions calls
        // this method again once the permission is granted. sharePop is never assigned in this
        // class; a subclass must set it before this point.
        String[] storagePerms = MyUtil.toPermissionArray(423);
        boolean isAllGarted = EasyPermissions.hasPermissions(getActivity(), storagePerms);
        if (!isAllGarted) {
            EasyPermissions.requestPermissions(getActivity(), getActivity().getString(R.string.need_storage), 423, storagePerms);
            return;
        }
        sharePop.showShare(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(TAG, "回调：requestCode=" + requestCode);
        // Waits one second before rechecking and passes true so no new prompt appears. A refused
        // permission leaves the prompt closed.
        if (requestCode == 440) {//浮窗
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    judgeShowFloat(true);
                }
            }, 1000);

        }
        else if (requestCode == 441) {//通知
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    judgeShowNotify(true);
                }
            }, 1000);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {//权限
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which runs the @AfterPermissionGranted method
        // such as showShareDialog.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Null when the layout has no title view, which turns the changeText overloads into
        // no-ops.
        titleContentTV = (TextView) findViewById(R.id.head_title_view_textId);
        MyUtil.applyBoldStroke(this.titleContentTV);//粗体
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        KJLoger.log("debug  ", " startActivityForResult");

        // Launches count as guarded unless the component name contains one of the exempt strings
        // or class names below.
        boolean needFinsh = true;//默认需要

        String className = null;
        if (intent != null && intent.getComponent() != null)
            className = intent.getComponent().toString();
        KJLoger.log("debug", "className=" + className);
        if (MyUtil.isNotEmpty(className) && (className.contains("alipay") || className.contains("tencent") || className.contains(ActAdvertisement.class.getName()) || className.contains(MainActivity.class.getName
                ()))) {
            needFinsh = false;
        }

        // isFastClick is evaluated on every call, exempt targets included. A guarded launch that
        // counts as a fast click is dropped without notice, while MainActivity always starts.
        if ((!MyUtil.isFastClick()) || (!needFinsh))
            super.startActivityForResult(intent, requestCode);
    }

    /**
     * Drops the action when the page is finishing or destroyed; otherwise it is posted to the UI
     * thread.
     */
    public void uiRun(Runnable action) {
        if (isNotRunning()) return;
        getActivity().runOnUiThread(action);
    }

    public boolean isNotRunning() {
        return getActivity() == null || getActivity().isFinishing()
                || getActivity().isDestroyed();
    }

    /**
     * 埋点用的按钮名称
     *
     * @return
     */
    @Override
    public ButtonName getButtonName() {
        // Defaults for the statistics data that checkLogin records; subclasses override them per
        // page.
        return ButtonName.LOGIN;
    }

    @Override
    public EntrancePageType getPageType() {
        return EntrancePageType.SOURCE_DETAIL;
    }

    @Override
    public String getProductName() {
        return "";
    }

    @Override
    public int getResType() {
        return 0;
    }

    @Override
    public String getPageName() {
        // Returns the class name relative to the app package.
        return this.getActivity().getLocalClassName();
    }

    /**
     * True only for a page that finished itself in onCreate during a restore.
     */
    public boolean isHasDestroy() {
        return hasDestroy;
    }
}
