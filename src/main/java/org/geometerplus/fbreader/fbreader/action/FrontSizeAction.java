/*
 * Sets the base text style's font size to the value fixed at construction. It then clears text
 * caches and resets and repaints the view so pages are laid out again at the new size.
 */
package org.geometerplus.fbreader.fbreader.action;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class FrontSizeAction extends FBAction {
    private int frontSize;

    public FrontSizeAction(FBReaderApp fbreader, int size) {
        super(fbreader);
        frontSize = size;
    }

    @Override
    public void run(Object... params) {
        Reader.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(frontSize);

        // Cached layouts still hold the old size, so they are dropped before the view redraws.
        Reader.clearTextCaches();
        Reader.getViewWidget().reset();
        Reader.getViewWidget().repaint();
    }
}
