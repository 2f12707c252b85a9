package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Helpers for locating application cache and files directories.
 */
public final class StorageDirs {
    public static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String IMAGE_CACHE_DIR = "uil-images";

    public static File getDiskCacheDir(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * Returns application cache directory. The internal cache directory is used; only if it is unavailable
     * the SD card directory <i>("/Android/data/[app_package_name]/cache")</i> is tried (if allowed, card is
     * mounted and app has appropriate permission), finally a path on the device's file system.
     * 
     * @param context
     *            Application context
     * @param preferExternal
     *            Whether external location may be used for cache
     * @return Cache {@link File directory}.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        // Storage state lookups can throw on some devices, so failures fall back to an empty
        // state, which never equals MEDIA_MOUNTED.
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        } catch (IncompatibleClassChangeError e) {
            externalStorageState = "";
        }
        File appCacheDir = context.getCacheDir();
        // External storage is tried only when the internal cache dir is null, despite the
        // preferExternal name.
        if (appCacheDir == null && preferExternal
                && Environment.MEDIA_MOUNTED.equals(externalStorageState) && hasStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            // Last resort is a hard-coded path built from the package name; it is not created
            // here.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            KJLoger.log("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Returns application files directory. Files directory will be created on SD card
     * <i>("/Android/data/[app_package_name]/files")</i> (if card is mounted and app has appropriate permission) or on
     * device's file system depending incoming parameters.
     * 
     * @param context
     *            Application context
     * @param preferExternal
     *            Whether prefer external location for files
     */
    public static File getFilesDirectory(Context context, boolean preferExternal) {
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        } catch (IncompatibleClassChangeError e) {
            externalStorageState = "";
        }

        File externalFileDir = null;
        // Unlike the cache lookup, external storage is tried first here when preferExternal is
        // set, with getFilesDir as the fallback.
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)
                && hasStoragePermission(context)) {
            externalFileDir = getExternalFilesDir(context);
        }
        File appFileDir = externalFileDir;
        if (appFileDir == null) {
            appFileDir = context.getFilesDir();
        }
        if (appFileDir == null) {
            String filesDirPath = "/data/data/" + context.getPackageName() + "/files/";
            KJLoger.log("Can't define system files directory! '%s' will be used.", filesDirPath);
            appFileDir = new File(filesDirPath);
        }
        return appFileDir;
    }

    /**
     * @param context
     *            Application context
     * @return <i>"/Android/data/[app_package_name]/cache/"</i> directory on external storage,
     *         or null if it can't be created.
     */
    public static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // A .nomedia file is added only when the directory is newly created; an existing directory
        // is returned unchanged.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                KJLoger.log("test", "Unable to create external cache directory");
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                KJLoger.log("test",
                        "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    /**
     * @param context
     *            Application context
     * @return <i>"/Android/data/[app_package_name]/files/"</i> directory on external storage,
     *         or null if it can't be created.
     */
    public static File getExternalFilesDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appFilesDir = new File(new File(dataDir, context.getPackageName()), "files");
        if (!appFilesDir.exists()) {
            if (!appFilesDir.mkdirs()) {
                KJLoger.log("test", "Unable to create external files directory");
                return null;
            }
            try {
                new File(appFilesDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                KJLoger.log("test",
                        "Can't create \".nomedia\" file in application external files directory");
            }
        }
        return appFilesDir;
    }

    public static File getPreferredFilesDir(Context context) {
        return getFilesDirectory(context, true);
    }

    /**
     * 获取cacheDir下的二级目录
     * 
     * @param ctx
     *            application的上下文
     * @param subDir
     *            需要创建的文件夹
     */
    public static File getSubCacheDir(Context ctx, String subDir) {
        File appCacheDir = getDiskCacheDir(ctx);
        File cacheDir = new File(appCacheDir, subDir);
        // If the subdirectory cannot be made, the parent cache dir is returned instead, so callers
        // may get a different directory than requested.
        if (cacheDir.exists() || cacheDir.mkdir()) {
            appCacheDir = cacheDir;
        }

        // appCacheDir is never null at this point, because getCacheDirectory always returns a
        // File.
        if (appCacheDir == null) {
            appCacheDir = new File(ctx.getFilesDir(), subDir);
        }
        return appCacheDir;
    }

    public static File getSubFilesDir(Context ctx, String subDir) {
        File appFilesDir = getPreferredFilesDir(ctx);
        // getExternalFilesDir can return null when external storage is unavailable, so the
        // result is checked before the exists() call below.
        File filesDir = ctx.getExternalFilesDir(subDir);
        if (filesDir != null && (filesDir.exists() || filesDir.mkdir())) {
            appFilesDir = filesDir;
        }

        if (appFilesDir == null) {
            appFilesDir = new File(ctx.getFilesDir(), subDir);
        }
        return appFilesDir;
    }

    public static File getExternalSubDir(Context ctx, String subDir) {
        File externalSubDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && hasStoragePermission(ctx)) {
            externalSubDir = new File(Environment.getExternalStorageDirectory(), subDir);
        }

        // Uses mkdirs, so missing intermediate directories are created as well; on failure the
        // internal cache root is returned without subDir.
        boolean availableExternal = (externalSubDir != null) && (externalSubDir.exists() || externalSubDir.mkdirs());
        // external dir不存在且无法创建
        if (!availableExternal) {
            externalSubDir = ctx.getCacheDir();
        }
        return externalSubDir;
    }

    /**
     * 尝试返回SD Card External Storage目录，或返回应用专属的cache directory
     *
     * @param ctx            application的上下文
     * @param subDir         需要创建的文件夹
     * @param externalCache  是否优先external
     */
    public static File getExternalSubDirOrCache(Context ctx, String subDir, boolean externalCache) {
        File externalSubDir = null;
        String state = Environment.getExternalStorageState();
        if (externalCache && Environment.MEDIA_MOUNTED.equals(state)
                && hasStoragePermission(ctx)) {
            externalSubDir = new File(Environment.getExternalStorageDirectory(), subDir);
        }

        // Same as getExternalSubDir, but external use also requires externalCache to be true.
        boolean externalExist = (externalSubDir != null) && (externalSubDir.exists() || externalSubDir.mkdirs()); // external
                                                                                                                 // dir存在或创建成功
        if (!externalExist) {
            externalSubDir = ctx.getCacheDir();
        }
        return externalSubDir;
    }

    public static boolean hasStoragePermission(Context context) {
        // Up to API 33 this returns true without checking the permission; only newer versions
        // query it.
        if (Build.VERSION.SDK_INT <= 33) {
            return true;
        }

        int perm = context.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
}
