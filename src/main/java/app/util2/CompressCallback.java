package app.util2;

import android.graphics.Bitmap;

import org.kymjs.kjframe.utils.KJLoger;
import com.zxy.tiny.callback.BitmapCallback;

/**
 * Runs after compression; the compressed bitmap is only logged, and the view is filled from the
 * original url.
 */
public class CompressCallback implements BitmapCallback {
    public final CompressTarget outer;

    public CompressCallback(CompressTarget outer) {
        this.outer = outer;
    }

    @Override
    public void callback(boolean isSuccess, Bitmap bitmap, Throwable t) {
        // A failed compression is not logged; the view is still loaded from the original url.
        if (bitmap != null)
            KJLoger.log(ImageLoader.LOG_TAG, " 压缩后大小：" + "width=" + bitmap.getWidth() + "  height=" + bitmap.getHeight() + " 质量大小：" + bitmap.getByteCount());
        ImageLoader.load2(outer.context, outer.url, outer.view, outer.resId);
    }
}
