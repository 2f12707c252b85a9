/*
 * Receives an image Glide has loaded from a url, logs its size and hands its bitmap to Tiny for
 * compression. The CompressCallback built here logs the compressed size, then loads the original
 * url into the stored ImageView with the stored context and placeholder id, so the compressed
 * bitmap itself is only logged, never shown.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zxy.tiny.Tiny;

import org.kymjs.kjframe.utils.KJLoger;

public class CompressTarget extends com.bumptech.glide.request.target.SimpleTarget<Drawable> {
    public final Context context;
    public final String url;
    public final ImageView view;
    public final int resId;

    public CompressTarget(Context context, String url, ImageView target, int resourceId) {
        this.context = context;
        this.url = url;
        this.view = target;
        this.resId = resourceId;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        if (resource == null) {
            return;
        }
        // The cast expects Glide to deliver a BitmapDrawable; any other Drawable type, such as an
        // animated GIF, throws ClassCastException here.
        BitmapDrawable drawable = (BitmapDrawable) resource;
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }

        int byteCount = bitmap.getByteCount();

        KJLoger.log(ImageLoader.LOG_TAG, " 原始大小：" + "width=" + bitmap.getWidth() + "  height=" + bitmap.getHeight() + " 质量大小：" + byteCount);

        Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
        Tiny.getInstance()
                .source(bitmap)
                .asBitmap()
                .withOptions(options)
                .compress(new CompressCallback(this));
    }
}
