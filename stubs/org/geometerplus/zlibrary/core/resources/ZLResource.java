// Stand-in for the FBReader e-book engine (ZLResource): the few interface texts the reader parts look up by key; an unknown key answers itself.
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

public class ZLResource {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put("tocView/collapseTree", "收起");
        TEXTS.put("tocView/expandTree", "展开");
        TEXTS.put("tocView/readText", "阅读");
        TEXTS.put("errorMessage/cannotOpenBook", "无法打开此书");
    }

    private final String key;

    private ZLResource(String key) {
        this.key = key;
    }

    public static ZLResource resource(String key) {
        return new ZLResource(key);
    }

    public ZLResource getResource(String key) {
        return new ZLResource(this.key + "/" + key);
    }

    public String getValue() {
        String text = TEXTS.get(key);
        return text != null ? text : key.substring(key.lastIndexOf('/') + 1);
    }
}
