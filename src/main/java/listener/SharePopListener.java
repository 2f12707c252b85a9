package listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Listener of the share popup and dialog: shown, dismissed, and the platform shared to.
 */
public abstract class SharePopListener {

    public void onShow() {
    }

    /**
     * Every hook is empty, so a subclass overrides only the events it needs.
     */
    public void onDissmiss() {
    }

    public void onResult(SHARE_MEDIA media) {
    }
}
