package callback;

import java.util.List;

import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.HasBuyModel;

/**
 * Callback of the app's requests (HttpUtil and the rest). Every method is an empty hook: a caller
 * overrides the ones its request answers with.
 */
public abstract class HttpCallback {

    public void onPreStart() {
    }

    /**
     * Only the overloads a subclass overrides do anything. A request that answers through a
     * different overload reaches an empty hook and nothing happens.
     */
    public void onSuccess(String t) {
    }

    public void onSuccess(boolean b) {
    }

    public void onSuccess(BaseBean bean) {
    }

    public void onSuccess(Object o) {
    }

    public void onSuccess(int code, String msg) {
    }

    public void onSuccess(String first, String second) {
    }

    public void onSuccess1(List<HasBuyModel> list) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }

    public void onRefrush() {
    }
}
