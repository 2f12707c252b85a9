/*
 * Base fragment for home screens that sets up a broadcast receiver, a title bar, a progress dialog
 * and fragment switching. initData registers CartChangeReceiver for eight actions, and
 * onDestroyView unregisters it, with hasRegister pairing the two. The receiver turns audio status
 * broadcasts into animation or icon visibility and forwards the other actions to overridable
 * hooks, four of which are empty here. It also reports fixed page-statistics values through
 * PageStatProvider, and checkLogin passes them to the login check.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kaopiz.kprogresshud.KProgressHUD;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.GifView;
import zenmemex.phonelawyer.fragments.KJFragment;
import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class BaseFragment2 extends KJFragment implements PageStatProvider {


    /**
     * Package-visible so the click listeners in this package can log under the fragment's tag.
     */
    String TAG = "--BaseFragment--";
    @Override
    public EntrancePageType getPageType() {
        return EntrancePageType.ORIGIN_LOGIN;
    }

    @Override
    public String getPageName() {
        // Requires an attached activity; the page name is the activity's local class name, not the
        // fragment's.
        return getActivity().getLocalClassName();
    }

    /**
     * Final, so every subclass reports resource type 0.
     */
    @Override
    public final int getResType() {
        return 0;
    }

    @Override
    public String getProductName() {
        return "";
    }

    @Override
    public ButtonName getButtonName() {
        return ButtonName.LOGIN;
    }

    private TextView                        titleContentTV;
    private TextView                        cartCountTv;
    private ImageView                       playImg_default;
    private GifView                         gifView;
    private KProgressHUD                    dialog;
    private CartChangeReceiver              cartChangeReceiver;
    /**
     * Set only after initData registers the receiver, so onDestroyView never unregisters a
     * receiver that was not registered.
     */
    private boolean                         hasRegister = false;
    /**
     * Fragment last shown by changeFragment; it is compared against to skip redundant switches and
     * hidden when another fragment takes its place.
     */
    protected KJFragment                    currentKJFragment;


    @Override
    public View inflaterView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
        // Returns no view; subclasses that show a screen must supply their own.
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        // One receiver covers cart, audio, page, account, VIP, logout, push-count and read-history
        // updates; any action added here also needs a case in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_update_cart_count");
        intentFilter.addAction("broadcast_action_update_audio_player_status");
        intentFilter.addAction("broadcast_action_update_active_page");
        intentFilter.addAction("broadcast_action_account_lose");
        intentFilter.addAction("broadcast_action_updata_vip_state");
        intentFilter.addAction("BC_LOGIN_OUT");
        intentFilter.addAction("UPDATE_JPUSH_MESSAGE_COUNT");
        intentFilter.addAction("UPDATE_UPDATE_READ_HISTORY");
        cartChangeReceiver = new CartChangeReceiver();
        registerBroadCast(cartChangeReceiver, intentFilter);
        hasRegister = true;
    }

    /**
     * Time in milliseconds of the last load that canLoad allowed. It starts at 0, so the first
     * call always passes.
     */
    protected long preTime = 0;

    public boolean canLoad() {

        // Throttles loads to one per 8000 ms. For example, with preTime 10000: a call at 15000
        // gives 5000, returns false and leaves preTime alone; a call at 18500 gives 8500, returns
        // true and sets preTime to 18500. Math.abs also blocks a load if the clock has moved
        // backwards by less than 8000.
        long timeSection = Math.abs(this.preTime - System.currentTimeMillis());
        if (timeSection < 8000) {
            return false;
        }
        preTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 适配状态栏高度和颜色
     */
    public void adapterStateBar(View view) {
        if (view == null) {
            return;
        }
        // Layouts without a state_bar view are left untouched.
        View stateBar = view.findViewById(R.id.state_bar);
        if (stateBar == null) {
            return;
        }
        // The status bar strip is sized in pixels to the real status bar height, and its
        // background color depends on the API level.
        stateBar.getLayoutParams().height = MyUtil.getStatusBarHeight(getActivity(), "px");
        if (Build.VERSION.SDK_INT >= 23) {
            MyUtil.setViewBackgroundColor(getActivity(), stateBar, R.color.headcolor);
        } else {
            MyUtil.setViewBackgroundColor(getActivity(), stateBar, R.color.head_gredent);
        }
    }

    /**
     * 适配状态栏高度，状态栏和标题栏设为透明
     */
    public void adapterStateBarHeight(View view) {
        if (view == null) {
            return;
        }
        View stateBar = view.findViewById(R.id.state_bar);
        // The header view is looked up, but only the state bar's presence decides whether the
        // method continues.
        View headLayout = view.findViewById(R.id.head_title_parentLayId);
        if (stateBar == null) {
            return;
        }
        stateBar.getLayoutParams().height = MyUtil.getStatusBarHeight(getActivity(), "px");
        // Both the strip and the header get the transparent color, so content behind them shows
        // through.
        MyUtil.setViewBackgroundColor(getActivity(), stateBar, com.google.zxing.R.color.transparent);
        MyUtil.setViewBackgroundColor(getActivity(), headLayout, com.google.zxing.R.color.transparent);
    }

    /**
     * 切换显示的Fragment
     */
    public void changeFragment(int containerId, KJFragment targetFragment) {
        // A null target leaves the current fragment unchanged.
        if (targetFragment == null) {
            return;
        }
        // Selecting the fragment already current does nothing, so repeated taps cause no
        // transaction.
        if (!targetFragment.equals(this.currentKJFragment)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // A fragment is added once, tagged with its class name; later switches only show or
            // hide it.
            if (!targetFragment.isAdded()) {
                transaction.add(containerId, targetFragment, targetFragment.getClass().getName());
            }
            // Only a hidden fragment is shown and told onChange, so a freshly added fragment does
            // not get onChange on its first display.
            if (targetFragment.isHidden()) {
                transaction.show(targetFragment);
                targetFragment.onChange();
            }
            Fragment previousFragment = this.currentKJFragment;
            // The previous fragment is hidden only while visible, which keeps exactly one fragment
            // showing in the container.
            if (previousFragment != null && previousFragment.isVisible()) {
                transaction.hide(this.currentKJFragment);
            }
            this.currentKJFragment = targetFragment;
            // commitAllowingStateLoss lets a switch happen after the state has been saved without
            // throwing, at the cost that such a switch may not survive a state restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void initWidget(View arg0) {
        super.initWidget(arg0);

        // The title view bound here is what changeText updates; the cart icon and count are hidden
        // on every screen that uses this base.
        titleContentTV = (TextView) arg0.findViewById(R.id.head_title_view_textId);
        MyUtil.applyBoldStroke(titleContentTV);
        ImageView cartImg = (ImageView) arg0.findViewById(R.id.head_title_view_shop_cartId);
        cartCountTv = (TextView) arg0.findViewById(R.id.head_title_view_shop_cart_countId);
        MyUtil.setVisibilityIfChanged(cartCountTv, View.GONE);
        MyUtil.setVisibilityIfChanged(cartImg, View.GONE);
    }

    public boolean isLogin() {
        // True only while loggedIn is set and accountLost is clear.
        return AppConstants.loggedIn && !AppConstants.accountLost;
    }

    public boolean isNotRunning() {
        // True when the fragment is detached or its activity is finishing or destroyed; callbacks
        // should check this before touching the activity.
        return getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }

    /**
     * 更新登录信息
     *
     */

    public void updateLoginInfo() {
        KJLoger.log(TAG, "更新购物车数量:" + AppConstants.cartCount + "  cartCountTv=" + cartCountTv);
        // The count is only logged, and whatever its value the badge stays hidden.
        MyUtil.setVisibilityIfChanged(cartCountTv, View.GONE);

    }


    /**
     * 检测登录
     *
     * @return true：已登录，false:未登录
     */

    public boolean checkLogin() {


        // The values come from this object's PageStatProvider methods, so a subclass that
        // overrides them changes what the login check records.
        return MyUtil.checkLoginAndRecord(getActivity(), getPageType(), getPageName(), getButtonName(), getResType(), getProductName());
    }


    /**
     * 新线程异步执行
     *
     */

    public void threadRun(Runnable run) {
        // Starts a new, unpooled thread on each call; the runnable must not touch views, so UI
        // work belongs in uiRun.
        new Thread(run).start();
    }


    public void uiRun(Runnable run) {
        // When the fragment is detached the runnable is dropped silently, not queued.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(run);
    }

    /**
     * 设置点击监听
     *
     */

    public void setOnclick(View v) {
        if (v == null) {
            return;
        }
        // Clicks are routed to this fragment's own click handling.
        v.setOnClickListener(this);
    }

    /**
     * 设置子view的点击监听
     *
     */

    public void setOnclick(View v, int resId) {
        if (v == null) {
            return;
        }
        // If the child id is not found, btn is null and nothing is set.
        View btn = v.findViewById(resId);
        setOnclick(btn);
    }

    public void note(Context a, String title, String s, String sure) {
        // A null listener means the single button only dismisses the dialog.
        new AlertDialog.Builder(a).setTitle(title).setMessage(s).setPositiveButton(sure, null).setIcon(R.mipmap.ic_note).show();
    }

    public void changeText(int id) {
        // Before initWidget binds the title view, title changes are ignored.
        if (titleContentTV != null) {
            titleContentTV.setText(id);
        }
    }

    public void changeText(String s) {
        if (titleContentTV != null) {
            titleContentTV.setText(s);
        }
    }
    public void showDialog(String message) {
        try {
            // One progress HUD per fragment, created on first use with the current activity and
            // reused afterwards, with its label replaced on each call.
            if (dialog == null) {
                dialog =
                        KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(message);
            } else {
                dialog.setLabel(message);
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        try {
            if (dialog == null) {
                dialog =
                        KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            } else {
                // Clears a label left over from showDialog(String) when the HUD is reused.
                dialog.setLabel(null);
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void dismissDialog() {
        // A HUD that was never created or is already hidden is left alone, so extra calls do
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            KJLoger.log(TAG, "dismissDialog");
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hasRegister) {
            // The activity is used to unregister, so the fragment must still be attached at this
            // point.
            getActivity().unregisterReceiver(cartChangeReceiver);
        }
    }

    // 广播接收者
    public class CartChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored.
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "broadcast_action_update_active_page":
                        updateLoginInfo();
                        break;

                    case "broadcast_action_update_audio_player_status":
                        // A missing audio_state reads as 0, which falls to the default branch.
                        int audioStatus = intent.getIntExtra("audio_state", 0);


                        // Status 1 shows the running animation; 2, 3 and 6 pause it and show the
                        // active play icon; any other value, 0 included, hides the animation and
                        // shows the normal icon.
                        switch (audioStatus) {
                            case 1://显示动图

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
                            case 6://暂停动图，显示高亮图标

                                if (gifView != null) {
                                    gifView.setVisibility(View.GONE);
                                    gifView.setPaused(true);
                                }
                                if (playImg_default != null) {
                                    playImg_default.setVisibility(View.VISIBLE);
                                    playImg_default.setImageResource(R.mipmap.ic_home_play_active);
                                }

                                break;
                            default://隐藏动图，显示默认图标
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

                    case "broadcast_action_account_lose"://账号失效，清除数据、退出登录
                        // With the base onAccountLose, the login flags are already cleared when
                        // onUpdateVip runs, so a VIP refresh sees the logged-out state.
                        onAccountLose();
                        onUpdateVip();
                        break;

                    case "BC_LOGIN_OUT":
                        onLoginOut();
                        break;
                    case "broadcast_action_updata_vip_state":
                        onUpdateVip();
                        break;
                    case "UPDATE_JPUSH_MESSAGE_COUNT":
                    {
                        // A missing count is passed to the hook as 0.
                        int count = intent.getIntExtra("count", 0);
                        onChangeJPushMessage(count);
                    }
                    break;
                    case "UPDATE_UPDATE_READ_HISTORY":
                    {
                        // A missing type is passed to the hook as 0.
                        int type = intent.getIntExtra("type", 0);
                        onUpdateReadHistory(type);
                    }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Empty hooks; subclasses override them to react to the matching broadcast, which arrives
     * through CartChangeReceiver.
     */
    public void onUpdateReadHistory(int type) {

    }

    public void onChangeJPushMessage(int count) {

    }

    public void onLoginOut() {

    }

    public void onUpdateVip() {

    }

    public void onAccountLose() {
        // With these two flags set, isLogin returns false from now on.
        AppConstants.accountLost = true;
        AppConstants.loggedIn = false;
        // Runs the database helper on a writable connection and then clears the local flags
        // through the attached activity.
        LocalDbHelper.noOpDatabase(DbManager.getInstance().getWritableDatabase());

        LocalDbHelper.setLocalFlags(getActivity(), false);

    }
    public void sendJPushGetCountBC() {
        // Sends the request and returns at once; nothing here waits for a reply.
        sendBroadCast(new Intent("GET_JPUSH_MESSAGE_COUNT"));
    }
}
