// Replacement for the KJFrame library's KJBitmap (not served by any registry): loads an image from a URL or file off the main thread and shows it in a view.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.http.HttpConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJBitmap {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "KJBitmap");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** Shows the image at url (http(s), file: or a path) in the view. */
    public void display(View view, String url) {
        display(view, url, null);
    }

    /** Shows the image at url in the view, then tells the callback. */
    public void display(final View view, final String url, final BitmapCallBack callback) {
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            show(view, cached, callback);
            return;
        }
        // Of the callback, this stub calls only onSuccess or onFailure, never the onPreLoad and
        // onFinish steps that KJFrame's loader also reports.
        POOL.execute(() -> {
            try {
                final Bitmap bitmap = load(url);
                cache.put(url, bitmap);
                main.post(() -> show(view, bitmap, callback));
            } catch (final Exception e) {
                main.post(() -> {
                    if (callback != null) callback.onFailure(e);
                });
            }
        });
    }

    /** Drops the images kept in memory. */
    public void cleanCache() {
        cache.evictAll();
    }

    private static Bitmap load(String url) throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("no image url");
        InputStream in;
        HttpURLConnection conn = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpConfig.TIMEOUT);
            conn.setReadTimeout(HttpConfig.TIMEOUT);
            if (conn.getResponseCode() / 100 != 2) {
                int code = conn.getResponseCode();
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("not an image: " + url);
            return bitmap;
        } finally {
            in.close();
            if (conn != null) conn.disconnect();
        }
    }

    private static void show(View view, Bitmap bitmap, BitmapCallBack callback) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (view != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
        if (callback != null) callback.onSuccess(bitmap);
    }
}
