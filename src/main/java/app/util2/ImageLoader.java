/*
 * Loads images into ImageViews with Glide, after isUnavailable has checked that the view exists
 * and that an Activity context is not finishing or destroyed. load2 is the common path: it loads
 * any model Glide accepts and applies placeholder options when a resource id is given; loadScaled
 * adds a scale type, and loadGif loads an animated GIF. The compressed variants first compress
 * with Tiny, a resource directly or a url through CompressTarget, log the sizes, and then still
 * call load2 with the uncompressed source.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.zxy.tiny.Tiny;

import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;
import com.zxy.tiny.callback.BitmapCallback;

/**

 工具包
 */
public class ImageLoader {
    public static final String LOG_TAG = "--ImageLoader--";

    /**
     * The Glide request manager of the given context, for loads that set their own options.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /**
     * The Glide instance of the application, for clearing its caches.
     */
    public static Glide get(Context context) {
        return Glide.get(context);
    }

    /**
     * Stretches to exactly width by height without keeping the aspect ratio; a 200x100 bitmap
     * scaled to 100x100 gets factors 0.5 on x and 1.0 on y.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // 获取图片的宽和高
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // 计算缩放比例
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width) / originalWidth;
        float scaleHeight = ((float) height) / originalHeight;
        matrix.postScale(scaleWidth, scaleHeight);

        // 创建缩放后的位图
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);

        return newBitmap;
    }

    /**
     * 判断Activity是否不可用
     */
    public static boolean isUnavailable(Context context, ImageView imageView) {
        // A missing context or view counts as unavailable, so every loader returns without
        // starting a request.
        if (context == null || imageView == null) {
            return true;
        }
        if (context instanceof Activity) {
            // 获取Activity对象
            Activity activity = (Activity) context;
            // 判断Activity是否已经销毁
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Contexts that are not an Activity, such as the application, are always treated as
        // usable.
        return false;
    }

    public static void load2(Context context, Object model, ImageView imageView, Integer... defaultDrawableResId) {
        if (isUnavailable(context, imageView)) return;
        // 使用Glide加载图片
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .asDrawable()
                .load(model);
        // Only the first placeholder id is used; with none, Glide loads without these options.
        if(defaultDrawableResId != null && defaultDrawableResId.length > 0){
            requestBuilder.apply(MyUtil.getImageOptions(defaultDrawableResId[0]));
        }
        requestBuilder.into(imageView);
    }

    public static void loadGif(Context context, Object model, ImageView imageView) {
        if (isUnavailable(context, imageView)) return;
        Glide
                .with(context)
                .asGif()
                .load(model)
                .into(imageView);
        KJLoger.log(LOG_TAG, "加载gif");
    }

    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        if (isUnavailable(context, imageView)) return;
        // No placeholder is passed, so load2 applies no options.
        load2(context, resourceId, imageView);
    }

    public static void loadCompressed(Context context, int resourceId, ImageView imageView, int defaultDrawable, boolean compressed) {
        if (isUnavailable(context, imageView)) return;
        if (compressed) {
            // The whole resource is decoded only to log its size; the callback later loads the
            // resource id, not the compressed bitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            KJLoger.log(LOG_TAG, " 原始大小：" + "width=" + bitmap.getWidth() + "  height=" + bitmap.getHeight() +
                    " 质量大小：" + Formatter.formatFileSize(context, bitmap.getByteCount()));
            Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
            Tiny.getInstance().source(resourceId).asBitmap().withOptions(options).compress(new BitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap compressedBitmap, Throwable t) {
                    // When compression yields no bitmap, nothing at all is loaded into the view.
                    if (compressedBitmap == null) {
                        return;
                    }
                    KJLoger.log(LOG_TAG, " 压缩后大小：" + "width=" + compressedBitmap.getWidth() + "  height=" + compressedBitmap.getHeight() +
                            " 质量大小：" + Formatter.formatFileSize(context, compressedBitmap.getByteCount()));
                    load2(context, resourceId, imageView, defaultDrawable);
                }
            });
        } else {
            load2(context, resourceId, imageView, defaultDrawable);
        }
    }

    public static void loadScaled(Context context, Object model, ImageView imageView, ImageView.ScaleType scaleType, Integer... defaultDrawableResId) {
        if (isUnavailable(context, imageView)) return;
        // 使用Glide加载图片
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .asDrawable()
                .load(model);
        if(defaultDrawableResId != null && defaultDrawableResId.length > 0){
            requestBuilder.apply(MyUtil.getImageOptions(defaultDrawableResId[0], scaleType));
        }
        requestBuilder.into(imageView);
    }

    public static void loadUrlCompressed(Context context, String urlStr, ImageView target, int defaultDrawable, boolean compressed) {
        if (isUnavailable(context, target)) return;
        if (compressed) {
            // Glide fetches the url here, and CompressTarget then compresses it and loads the same
            // url a second time through load2.
            Glide.with(context)
                    .load(urlStr)
                    .into(new CompressTarget(context, urlStr, target, defaultDrawable));
        } else {
            load2(context, urlStr, target, defaultDrawable);

        }
    }
}
