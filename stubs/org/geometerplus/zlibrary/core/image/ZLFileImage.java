// Stand-in for the FBReader e-book engine (ZLFileImage): an image kept in a file.
package org.geometerplus.zlibrary.core.image;

import java.io.File;

public class ZLFileImage {
    public final String Path;

    private ZLFileImage(String path) {
        Path = path;
    }

    /** The image at a file path, or null when there is no such file. */
    public static ZLFileImage byUrlPath(String path) {
        return path != null && new File(path).isFile() ? new ZLFileImage(path) : null;
    }
}
