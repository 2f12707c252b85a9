/*
 * Preloads one image url through Glide as a Bitmap and keeps the decoded result in a static field
 * that any caller can read, while clearCache drops that reference. The field stays null until the
 * asynchronous load finishes, so readers must check for null, and each completed preload replaces
 * the previous bitmap.
 */
package app.util2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**

 预加载图片
 */
public class BitmapCache {
    public static Bitmap cachedBitmap;
    public static RequestManager requestManager;

    public static void clearCache(){
        if(cachedBitmap!=null){
            cachedBitmap = null;
        }
    }
    public static void preload(String urlStrucy) {
        // An empty url returns at once and leaves any earlier cached bitmap in place.
        if(MyUtil.isEmptyValue(urlStrucy)){
            return;
        }
        // Binding to the application instance keeps the request independent of any one screen's
        // lifecycle.
        requestManager = Glide.with(AiFaApplication.getInstance());
        requestManager.asBitmap()
                .load(urlStrucy)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        cachedBitmap = resource;
                        KJLoger.log("debug", "加载完成");
                    }
                });
    }
}
