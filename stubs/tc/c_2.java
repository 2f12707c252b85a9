// Stand-in for the QQ open SDK result callback (IUiListener, imported under its shrunk name tc.c_2).
package tc;

public interface c_2 {
    void onComplete(Object response);

    /**
     * Two plain arguments here, where the QQ SDK's IUiListener.onError takes a single UiError.
     */
    void onError(int code, String message);

    void onCancel();
}
