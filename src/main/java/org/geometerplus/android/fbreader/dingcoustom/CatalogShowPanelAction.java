/*
 * Action that asks the reader activity to open its catalog panel through showCatalogPanel; any
 * parameters are ignored.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class CatalogShowPanelAction extends FBAndroidAction {

    public CatalogShowPanelAction(FBReader baseActivity, FBReaderApp userReader) {
        super(baseActivity, userReader);

    }

    @Override
    public void run(Object... params) {
        BaseActivity.showCatalogPanel();
    }
}
