/*
 * Handles the server reply for exchanging a gift whose exchange type is 1. It reaches the owning
 * GiftCardFragment through the ExchangeCallback and ExchangeClickListener it holds, and uses that
 * fragment's activity, dialog and handler. A successful reply with a true data flag sets four
 * AppConstants flags, clears four local states, broadcasts a page update and posts MSG_EXCHANGE
 * one second later. A false flag passes "104" to an ActGiftCardList host, and a failed reply shows
 * the server's message or a retry toast.
 */
package app.home;

import app.data.LocalDbHelper;
import app.config.AppConstants;

import android.content.Intent;
import android.os.Message;

import callback.HttpCallback;

import zenmemex.phonelawyer.activitys.ActGiftCardList;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.StateBean;
import zenmemex.phonelawyer.utils.MyUtil;

public class CouponExchangeCallback extends HttpCallback {

    /**
     * Supplies the gift being exchanged and, through its listener, the fragment that every
     * callback here works on.
     */
    public final ExchangeCallback callback;

    public CouponExchangeCallback(ExchangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int errNo, String strMsg) {
        super.onFailure(errNo, strMsg);
        MyUtil.showToastOnMain(callback.listener.fragment.getActivity(), "兑换失败，请重试！");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        callback.listener.fragment.dismissDialog();
    }

    @Override
    public void onPreStart() {
        super.onPreStart();
        callback.listener.fragment.showDialog();
    }

    @Override
    public void onSuccess(BaseBean bean) {
        super.onSuccess(bean);
        if (bean == null) {
            return;
        }
        // The dialog is closed here as well as in onFinish, so it is gone before the toasts and
        // the delayed message below.
        callback.listener.fragment.dismissDialog();
        // The cast assumes the exchange-by-id request produces a StateBean; any other BaseBean
        // subtype would throw ClassCastException here.
        StateBean stateBean = (StateBean) bean;
        if (bean.isSuccess()) {
            if (stateBean.isData()) {
                AppConstants.batteryLevel = true;
                AppConstants.isBuffering = true;
                AppConstants.isScanning = true;
                AppConstants.isMuted = true;
                LocalDbHelper.setLocalState(callback.listener.fragment.getActivity(), 7, false);
                LocalDbHelper.setLocalState(callback.listener.fragment.getActivity(), 3, false);
                LocalDbHelper.setLocalState(callback.listener.fragment.getActivity(), 8, false);
                LocalDbHelper.setLocalState(callback.listener.fragment.getActivity(), 9, false);
                callback.listener.fragment.sendBroadCast(new Intent("broadcast_action_update_active_page"));
                MyUtil.showToastOnMain(callback.listener.fragment.getActivity(), "兑换成功！");
                Message msg = Message.obtain();
                // The fragment's handler casts obj back to GiftBean for MSG_EXCHANGE, so obj must
                // be the gift itself.
                msg.obj = callback.gift;
                msg.what = GiftCardFragment.MSG_EXCHANGE;
                callback.listener.fragment.handler.sendMessageDelayed(msg, 1000);
            } else {
                // Only an ActGiftCardList host is told about a gift that was not exchanged; with
                // any other host nothing is shown.
                if (callback.listener.fragment.getActivity() instanceof ActGiftCardList) {
                    ((ActGiftCardList) callback.listener.fragment.getActivity()).onGiftChosen(null, "104", true, false);
                }
            }
        } else {
            String msg = bean.getMessage();
            if (msg != null) {
                bean.showMessage(callback.listener.fragment.getActivity());
            } else {
                MyUtil.showToastOnMain(callback.listener.fragment.getActivity(), "兑换失败，请重试！");
            }
        }
    }
}
