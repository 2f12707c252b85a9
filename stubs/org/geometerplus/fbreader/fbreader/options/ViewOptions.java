// Stand-in for the FBReader e-book engine (ViewOptions): the reading mode and the text style.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ViewOptions {
    public final ZLStringOption ColorProfileName = new ZLStringOption("Colors:ColorProfile", ColorProfile.DAY);
    private final ZLTextStyleCollection textStyles = new ZLTextStyleCollection();

    public ColorProfile getColorProfile() {
        return ColorProfile.get(ColorProfileName.getValue());
    }

    public ZLTextStyleCollection getTextStyleCollection() {
        return textStyles;
    }
}
