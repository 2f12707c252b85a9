// Replacement for the FBReader zip library's ZipException (not served by any registry): a damaged or unsupported zip archive.
package org.amse.ys.zip;

import java.io.IOException;

public class ZipException extends IOException {
    public ZipException(String message) {
        super(message);
    }
}
