package callback;

/**
 * Called when a purchase went through.
 */
public interface BuySuccessCallback {

    /**
     * This is the only method, so a lambda can implement this callback.
     */
    void onSuccess();
}
