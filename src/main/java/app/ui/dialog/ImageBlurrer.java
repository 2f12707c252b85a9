package app.ui.dialog;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap (for the frosted backgrounds behind covers): two passes of a sliding box blur in
 * each direction, which comes close to a gaussian blur of the given radius.
 */
public class ImageBlurrer {

    /**
     * @param canReuseInBitmap true to blur the given (mutable) bitmap in place, false to blur a copy
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) {
            return null;
        }
        // Reuse needs a mutable bitmap. Otherwise a mutable ARGB_8888 copy is blurred and the
        // source is left untouched.
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap unblurred, which may be that copy.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each pass averages 2r+1 pixels. For example, radius 10 gives r 5 and an 11-pixel window,
        // and radius 1 still gives r 1.
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            // Rows go from pixels into buffer and columns come back, so the result always ends in
            // pixels.
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // Clamping repeats the end pixel past each edge, so the borders do not fade.
                int p = src[index(line, clamp(i, length), w, horizontal)];
                // The unsigned shift keeps alpha in 0..255. A signed shift would go negative for
                // opaque pixels.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down.
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                // Slides the window one step: the pixel leaving on one side is dropped and the one
                // entering on the other is added.
                int out = src[index(line, clamp(i - r, length), w, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
