/*
 * Starts a gift exchange when the adapter reports a tap on "use". It returns after a toast when
 * offline, or when requireLogin reports false. Otherwise it runs a login-state check whose
 * ExchangeCallback carries this listener and the tapped gift; position is not used.
 */
package app.home;

import adapters.GiftCardAdapter;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

public class ExchangeClickListener implements GiftCardAdapter.GiftUseListener {

    public final GiftCardFragment fragment;

    public ExchangeClickListener(GiftCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUse(int position, GiftBean bean) {
        if (!MyUtil.isNetworkConnected(fragment.getActivity())) {
            MyUtil.showToast(fragment.getActivity(), R.string.no_intnet_tips);
            return;
        }
        if (!MyUtil.requireLogin(fragment.getActivity())) {
            return;
        }
        HttpUtil.checkLoginStateWithFlag(fragment.getActivity(), true, new ExchangeCallback(this, bean));
    }

}
