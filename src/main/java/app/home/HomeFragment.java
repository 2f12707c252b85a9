/*
 * A base fragment that sets up a header title, a cart shortcut and one shared loading spinner, and
 * turns three app-wide broadcasts into empty hooks for subclasses to fill in. initData registers
 * one ActionReceiver for the page-update, account-lose and VIP-state actions, and onDestroyView
 * unregisters it once the flag is set. When the first-login and logged-in flags are both on,
 * initWidget starts InitDataService with an init-all request, unless the service is already
 * running. switchFragment keeps one child fragment visible at a time, and both showDialog variants
 * reuse one KProgressHUD that is created lazily.
 */
package app.home;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.kaopiz.kprogresshud.KProgressHUD;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCartList;
import zenmemex.phonelawyer.activitys.ActLogin;
import zenmemex.phonelawyer.activitys.InitDataService;
import zenmemex.phonelawyer.fragments.KJFragment;
import zenmemex.phonelawyer.utils.MyUtil;
import app.config.AppConstants;

public class HomeFragment extends KJFragment {

    public TextView headTitleView;
    /**
     * Created on the first showDialog call that has an activity, and reused after that.
     * dismissDialog only hides it and never drops it.
     */
    public KProgressHUD loadingDialog;
    /**
     * The child fragment that switchFragment last made current. It is null until the first switch.
     */
    public KJFragment currentFragment;
    public ImageView titleImage;

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns null, so this class supplies no layout of its own.
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        // Each action added here needs a matching case in ActionReceiver. Without one, the action
        // is received but has no effect.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_update_active_page");
        filter.addAction("broadcast_action_account_lose");
        filter.addAction("broadcast_action_updata_vip_state");

        activeReceiver = new ActionReceiver();
        registerBroadCast(activeReceiver, filter);
        // onDestroyView reads this flag before it unregisters the receiver.
        receiverRegistered = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // changeText checks this field for null, so a layout without this id only makes title
        // updates do nothing.
        headTitleView = (TextView) parentView.findViewById(R.id.head_title_view_textId);

        titleImage = (ImageView) parentView.findViewById(R.id.iv_title);
        // Both static flags must be true. The running-service check then stops a second start
        // while the service is still active.
        if (AppConstants.isFirstLogin && AppConstants.loggedIn) {
            if (!MyUtil.isServiceRunning(AiFaApplication.getInstance(), InitDataService.class.getName())) {// 检测服务是否已经启动
                Intent serIntent = new Intent(getActivity(), InitDataService.class);
                serIntent.setAction("init_data");
                serIntent.putExtra("isInitAll", true);
                getActivity().startService(serIntent);
            }
        }

        final ImageView shopCart = (ImageView) parentView.findViewById(R.id.head_title_view_shop_cartId);

        TextView shopCart_count = (TextView) parentView.findViewById(R.id.head_title_view_shop_cart_countId);
        // The count label is optional in the layout. When it is missing, no cart click handler is
        // attached.
        if (shopCart_count != null) {
            shopCart_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes first, so with no connection neither the cart nor
                    // the login screen opens.
                    if (!MyUtil.isNetworkConnected(getActivity())) {
                        MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
                        return;
                    }
                    // When AppConstants.loggedIn is true, the cart opens with request code 400
                    // and slides in from the bottom. Otherwise the login flow starts.
                    if (AppConstants.loggedIn) {
                        Intent intent = new Intent(AiFaApplication.getInstance(), ActCartList.class);
                        intent.putExtra("isFromList", true);
                        startActivityForResult(intent, 400);
                        getActivity().overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
                    } else {
                        ActLogin.loginWithModel(getActivity(), null);
                    }


                }
            });
        }


    }

    /**
     * send broadcast to notify change
     *
     * @param intent
     */
    public void sendBroadCast(Intent intent) {
        // Passes the host activity as the context, so call it while the fragment is attached.
        MyUtil.sendAppBroadcast(getActivity(), intent);
    }

    /**
     * register broadcast
     *
     * @param broadcastReceiver
     * @param intentFilter
     */
    public void registerBroadCast(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Registration goes through MyUtil with the host activity, while onDestroyView unregisters
        // directly on that activity.
        MyUtil.registerReceiverCompat(getActivity(), broadcastReceiver, intentFilter);
    }

    /**
     * Assigned in initData together with the flag below.
     */
    public ActionReceiver activeReceiver;
    public boolean receiverRegistered;

    public void changeText(String text) {
        // The null check lets callers set the title before initWidget has found the view.
        if (headTitleView != null)
            headTitleView.setText(text);
    }

    /**
     * The page-update action runs updateLoginInfo and then onUpdateVip, so VIP handling also runs
     * on every page update.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored. Actions with no matching case fall through the
            // switch and have no effect.
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {

                    case "broadcast_action_update_active_page":
                        updateLoginInfo();
                        onUpdateVip();
                        break;
                    case "broadcast_action_account_lose":
                        onAccountLose();
                        break;
                    case "broadcast_action_updata_vip_state":
                        onUpdateVip();
                        break;
                }
            }
        }

    }

    /**
     * invoked when the account-lose broadcast arrives
     */
    public void onAccountLose() {

    }

    /**
     * 收到页面更新广播时调用
     */
    public void updateLoginInfo() {
    }

    /**
     * 收到页面更新或会员状态更新广播时调用
     */
    public void onUpdateVip() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Android throws IllegalArgumentException when it is asked to unregister a receiver that
        // is not registered, hence the flag check.
        if (receiverRegistered)
            getActivity().unregisterReceiver(activeReceiver);
    }


    public boolean isLogin() {
        // This is true only when loggedIn is set and accountLost is clear.
        return AppConstants.loggedIn && !AppConstants.accountLost;
    }

    public void switchFragment(int container, KJFragment fragment) {
        // Switching to the current fragment does nothing. For example, switching from A to B adds
        // B if needed, shows B if it is hidden, hides A if it is visible, then records B as
        // current, all in one commit.
        if (!fragment.equals(currentFragment)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // The fragment's class name is its tag, so two instances of the same class share that
            // tag.
            if (!fragment.isAdded()) {
                transaction.add(container, fragment, fragment.getClass()
                        .getName());
            }
            // onChange runs only when a fragment that was already added and then hidden is shown
            // again, not when it is first added.
            if (fragment.isHidden()) {
                transaction.show(fragment);
                fragment.onChange();
            }
            // The previous fragment is hidden, not removed, so it stays in the fragment manager
            // with its state.
            if (currentFragment != null && currentFragment.isVisible()) {
                transaction.hide(currentFragment);
            }
            currentFragment = fragment;
            // Commits even after the activity has saved its state, so the switch can be lost if
            // that state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void note(Context cx, String title, String message, String buttonTitle) {
        // The positive button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(cx).setTitle(title).setMessage(message)
                .setPositiveButton(buttonTitle, null).setIcon(R.mipmap.ic_note).show();
    }

    /**
     * show loading dialog
     */
    public void showDialog() {
        // A HUD needs an activity to be created, so without one the call is skipped.
        if (getActivity() == null) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        } else {
            // Clears any label left by showDialog(String), so a reused HUD shows only the spinner.
            loadingDialog.setLabel(null);
        }
        loadingDialog.show();
    }

    /**
     * dismiss loading dialog
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * show loading dialog
     *
     * @param message label text
     */
    public void showDialog(String message) {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message);
        } else {
            // Replaces the label on a reused HUD. Passing null has the same effect as
            // showDialog().
            loadingDialog.setLabel(message);
        }
        loadingDialog.show();
    }

}
