// Stand-in for the FBReader e-book engine (ZLColorOption): a named colour setting, kept while the app runs.
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLColorOption {
    private final ZLStringOption option;

    public ZLColorOption(String name, ZLColor defaultValue) {
        option = new ZLStringOption(name, String.valueOf(defaultValue.intValue()));
    }

    public ZLColor getValue() {
        return new ZLColor(Integer.parseInt(option.getValue()));
    }

    public void setValue(ZLColor value) {
        option.setValue(String.valueOf(value.intValue()));
    }
}
