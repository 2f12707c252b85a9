package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * A reader action that also works on the reader screen.
 */
public abstract class FBAndroidAction extends FBAction {
    /**
     * The reader screen this action works on, set once in the constructor.
     */
    protected final FBReader BaseActivity;

    protected FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(fbreader);
        BaseActivity = baseActivity;
    }
}
