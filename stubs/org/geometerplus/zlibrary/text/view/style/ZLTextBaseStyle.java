// Stand-in for the FBReader e-book engine (ZLTextBaseStyle): the base text style: its font size.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLTextBaseStyle {
    public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style:Base:fontSize", 5, 72, 18);
}
