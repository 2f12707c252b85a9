// Stand-in for the FBReader e-book engine (ZLApplication): runs the reader's actions by id and shows one popup panel at a time.
package org.geometerplus.zlibrary.core.application;

import android.app.Activity;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

import java.util.HashMap;
import java.util.Map;

public abstract class ZLApplication {
    public abstract static class ZLAction {
        public abstract void run(Object... params);
    }

    public abstract static class PopupPanel {
        protected final Activity activity;
        protected final ZLApplication Application;

        protected PopupPanel(Activity activity, ZLApplication application) {
            this.activity = activity;
            Application = application;
            application.popups.put(getId(), this);
        }

        public abstract String getId();

        public abstract void update();

        public abstract void show_();

        public abstract void hide_();
    }

    private final Map<String, ZLAction> actions = new HashMap<>();
    private final Map<String, PopupPanel> popups = new HashMap<>();
    private PopupPanel activePopup;
    private ZLViewWidget viewWidget;
    private Activity window;

    public void addAction(String id, ZLAction action) {
        actions.put(id, action);
    }

    public void runAction(String id, Object... params) {
        // FBReader runs an action only when the action reports itself enabled; this stub runs
        // whatever action is stored under the id, with no such check.
        ZLAction action = actions.get(id);
        if (action != null) {
            action.run(params);
        }
    }

    public PopupPanel getPopupById(String id) {
        return popups.get(id);
    }

    public PopupPanel getActivePopup() {
        return activePopup;
    }

    public void showPopup(String id) {
        hideActivePopup();
        activePopup = popups.get(id);
        if (activePopup != null) {
            activePopup.show_();
        }
    }

    public void hideActivePopup() {
        if (activePopup != null) {
            PopupPanel popup = activePopup;
            activePopup = null;
            popup.hide_();
        }
    }

    public void setViewWidget(ZLViewWidget widget) {
        viewWidget = widget;
    }

    public ZLViewWidget getViewWidget() {
        // When no widget was set, this stub makes one whose reset and repaint do nothing, whereas
        // FBReader takes the widget from its application window.
        if (viewWidget == null) {
            viewWidget = new ZLViewWidget() {
                @Override
                public void reset() {
                }

                @Override
                public void repaint() {
                }
            };
        }
        return viewWidget;
    }

    /** The activity that shows this application; closeWindow finishes it. */
    public void setWindow(Activity window) {
        this.window = window;
    }

    public void closeWindow() {
        if (window != null) {
            window.finish();
        }
    }
}
