// Replacement for the Tiny image compression library (not served by any registry): scales a bitmap down and re-encodes it with Bitmap.compress off the main thread.
package com.zxy.tiny;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.BitmapCallback;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    /** Longest side of the result when the options give no size. */
    private static final int DEFAULT_MAX_SIDE = 1280;
    private static final int QUALITY = 76;
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Tiny");
        t.setDaemon(true);
        return t;
    });

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public Source source(Bitmap bitmap) {
        return new Source(bitmap, 0);
    }

    public Source source(int resId) {
        return new Source(null, resId);
    }

    /** Target size of the result in px; 0 keeps the ratio from the other side, both 0 use a default bound. */
    public static class BitmapCompressOptions {
        public int width;
        public int height;
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    }

    public static class Source {
        private final Bitmap bitmap;
        private final int resId;

        Source(Bitmap bitmap, int resId) {
            this.bitmap = bitmap;
            this.resId = resId;
        }

        public BitmapJob asBitmap() {
            return new BitmapJob(this);
        }
    }

    public static class BitmapJob {
        private final Source source;
        private BitmapCompressOptions options = new BitmapCompressOptions();

        BitmapJob(Source source) {
            this.source = source;
        }

        public BitmapJob withOptions(BitmapCompressOptions options) {
            if (options != null) this.options = options;
            return this;
        }

        public void compress(final BitmapCallback callback) {
            run((ok, bitmap, t) -> callback.callback(ok, bitmap, t));
        }

        private void run(final BitmapCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            POOL.execute(() -> {
                Bitmap result = null;
                Throwable error = null;
                try {
                    result = scaleAndEncode(load(source), options);
                } catch (Exception | OutOfMemoryError e) {
                    error = e;
                }
                final Bitmap out = result;
                final Throwable err = error;
                main.post(() -> callback.callback(out != null, out, err));
            });
        }
    }

    private static Bitmap load(Source source) throws Exception {
        if (source.bitmap != null) return source.bitmap;
        Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), source.resId);
        if (bitmap == null) throw new IllegalArgumentException("not a bitmap resource: " + source.resId);
        return bitmap;
    }

    private static Bitmap scaleAndEncode(Bitmap src, BitmapCompressOptions options) {
        int w = src.getWidth(), h = src.getHeight();
        int tw = options.width, th = options.height;
        if (tw <= 0 && th <= 0) {
            float scale = Math.min(1f, DEFAULT_MAX_SIDE / (float) Math.max(w, h));
            tw = Math.round(w * scale);
            th = Math.round(h * scale);
        } else if (tw <= 0) {
            tw = Math.round(w * th / (float) h);
        } else if (th <= 0) {
            th = Math.round(h * tw / (float) w);
        }
        Bitmap scaled = tw == w && th == h ? src : Bitmap.createScaledBitmap(src, Math.max(1, tw), Math.max(1, th), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        byte[] bytes = out.toByteArray();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = options.config;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }
}
