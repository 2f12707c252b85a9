// Stand-in for the FBReader e-book engine (ZLTextStyleCollection): the text styles; only the base one is used.
package org.geometerplus.zlibrary.text.view.style;

public class ZLTextStyleCollection {
    private final ZLTextBaseStyle baseStyle = new ZLTextBaseStyle();

    public ZLTextBaseStyle getBaseStyle() {
        return baseStyle;
    }
}
