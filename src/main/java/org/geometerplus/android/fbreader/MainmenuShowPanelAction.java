/*
 * Action that shows the main menu panel through BaseActivity.showMainMenuPanel, ignoring the
 * params given to run.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class MainmenuShowPanelAction extends FBAndroidAction
{
	public MainmenuShowPanelAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run(Object... params) {
		BaseActivity.showMainMenuPanel();
	}
}
