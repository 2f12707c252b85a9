// Stand-in for the FBReader e-book engine (InputStreamHolder): gives a fresh stream of the same data each time.
package org.geometerplus.zlibrary.core.util;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamHolder {
    InputStream getInputStream() throws IOException;
}
