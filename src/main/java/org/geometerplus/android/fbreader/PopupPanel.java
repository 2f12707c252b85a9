/*
 * Connects the core application's popup panel to Android views. show_ asks the subclass to build
 * its controls into an FBReader activity's root layout, then shows the window the subclass stored
 * in myWindow. hide_ hides that window. While myWindow is null, neither method touches a window.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * A panel over the reader page, built into the reader's root layout the first time it shows.
 */
abstract class PopupPanel extends ZLApplication.PopupPanel {
    /**
     * Set by the subclass, normally in createControlPanel; show_ and hide_ skip it while it is
     * null.
     */
    protected SimplePopupWindow myWindow;

    PopupPanel(Activity activity, FBReaderApp application) {
        super(activity, application);
    }

    /**
     * Called on every show_ whenever the activity is an FBReader, so it runs again each time the
     * panel is shown.
     */
    public abstract void createControlPanel(FBReader activity, RelativeLayout root);

    @Override
    public void show_() {
        // For any other activity no controls are built, and a window shows only if one already
        // exists.
        if (activity instanceof FBReader) {
            FBReader reader = (FBReader) activity;
            createControlPanel(reader, reader.getRoot());
        }
        if (myWindow != null) {
            myWindow.show();
        }
    }

    @Override
    public void hide_() {
        if (myWindow != null) {
            myWindow.hide();
        }
    }
}
