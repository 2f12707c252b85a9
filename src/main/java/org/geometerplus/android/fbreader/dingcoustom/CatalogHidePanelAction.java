/*
 * Action that asks the reader activity to close its catalog panel through hideCatalogPanel; any
 * parameters are ignored.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class CatalogHidePanelAction extends FBAndroidAction {

    public CatalogHidePanelAction(FBReader baseActivity, FBReaderApp userReader) {
        super(baseActivity, userReader);

    }

    @Override
    public void run(Object... params) {
        BaseActivity.hideCatalogPanel();
    }
}
