// Replacement for the Tiny library's bitmap callback under its shrunk name id.b_2 (not served by any registry): result of one compression, on the main thread.
package id;

import android.graphics.Bitmap;

public interface b_2 {
    void f(boolean isSuccess, Bitmap bitmap, Throwable t);
}
