/*
 * Action that hides the main menu panel through BaseActivity.hideMainmenuPanel; run ignores any
 * params passed to it.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class MainmenuHidePanelAction extends FBAndroidAction {
    public MainmenuHidePanelAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    public void run(Object... params) {
        BaseActivity.hideMainmenuPanel();
    }
}
