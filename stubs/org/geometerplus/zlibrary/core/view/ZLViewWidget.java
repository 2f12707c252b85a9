// Stand-in for the FBReader e-book engine (ZLViewWidget): the view that shows the page; the reader screen implements it.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
    void reset();

    void repaint();
}
