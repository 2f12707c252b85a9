/*
 * A Glide module that puts Glide's disk cache in a "picture" subfolder of the cache directory from
 * StorageDirs, capped at 100,000,000 bytes.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.Registry;

import app.util2.StorageDirs;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideCache  implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String downloadDir = StorageDirs.getSubCacheDir(context,"picture").getPath();
        // Counted in decimal megabytes: 100 * 1000 * 1000 is 100,000,000 bytes, about 95.4 MiB,
        // well within int range.
        int cacheSize = 100 * 1000 * 1000;
        builder.setDiskCache(new DiskLruCacheFactory(downloadDir, cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
