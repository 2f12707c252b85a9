// Stand-in for the FBReader e-book engine (ZLStringOption): a named text setting, kept while the app runs.
package org.geometerplus.zlibrary.core.options;

import java.util.HashMap;
import java.util.Map;

public class ZLStringOption {
    private static final Map<String, String> values = new HashMap<>();
    private final String name;
    private final String defaultValue;

    public ZLStringOption(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        synchronized (values) {
            String value = values.get(name);
            return value != null ? value : defaultValue;
        }
    }

    public void setValue(String value) {
        synchronized (values) {
            values.put(name, value);
        }
    }
}
