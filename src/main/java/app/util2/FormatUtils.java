package app.util2;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/** The size of the app's caches as a text, and their clearing. */
public class FormatUtils {

    /** Size of the internal and external cache folders, formatted as formatSize does. */
    public static String getCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        size += folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /** Bytes as "0K", "12.5KB", "3.25MB", "1.2GB". */
    public static String formatSize(long size) {
        double kb = size / 1024d;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024d;
        if (mb < 1) {
            return round(kb) + "KB";
        }
        double gb = mb / 1024d;
        if (gb < 1) {
            return round(mb) + "MB";
        }
        double tb = gb / 1024d;
        if (tb < 1) {
            return round(gb) + "GB";
        }
        return round(tb) + "TB";
    }

    /** A selected size in brackets, for a label such as "删除(3.5MB)". */
    public static String formatCount(long size) {
        return "(" + formatSize(size) + ")";
    }

    private static String round(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Deletes everything inside dir; dir itself stays. */
    public static boolean clearDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= clearDirectory(child);
                }
                ok &= child.delete();
            }
        }
        return ok;
    }

}
