/*
 * Creates destinations for camera photos and cropped images, and launches the camera or a viewer
 * for them. On Android Q and above, as decided by MyUtil.isAndroidQOrAbove, a destination is a new
 * MediaStore row under Pictures. On older versions, initDirs builds an app folder under the
 * storage root, and files there are exposed through FileProvider Uris. Static fields carry state
 * between calls: initDirs must run before getFilesPath or getTempImageFile, prepareCaptureUri
 * leaves its Uri in captureUri, and photoTimestamp ties the crop name written by
 * insertCropImageUri or createCropValues to the later lookup in queryImageUri.
 */
package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 统一获取拍照文件的相关工具
 */
public class ImageCaptureUtil {


    // app 放在 Pictures 目录下的文件夹名
    public static String APP_FOLDER = "sampleapp";
    // app 目录下的子文件夹名
    public static String SUB_FOLDER = "files";

    /**
     * Only initDirs sets these. rootPath comes from getStorageRootPath, appPath is rootPath plus
     * APP_FOLDER, and filesPath is appPath plus SUB_FOLDER. All three stay null until initDirs
     * runs.
     */
    public static String rootPath;
    public static String appPath;
    public static String filesPath;

    /**
     * Set once when the class loads, then refreshed by insertCropImageUri and createCropValues.
     * getCropFileName and queryImageUri read it, so the crop name changes only when one of those
     * two methods runs.
     */
    public static String photoTimestamp = System.currentTimeMillis() + "";
    public static String captureTimestamp = System.currentTimeMillis() + "";


    public static Uri captureUri = null;

    /**
     * Android Q 上的写法
     */
    public static Uri insertPictureUri(Context context) {

        captureTimestamp = System.currentTimeMillis() + "";
        // 照片文件名称
        String photoFileName = captureTimestamp + "_take_picture.jpg";
        // 照片文件的文件目录信息
        Uri photoFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // 用于在ContentResolver存储数据的容器
        ContentValues contentValues = new ContentValues();
        // 文件的实际名称
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoFileName);
        // 文件格式信息
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        // RELATIVE_PATH exists only from API 29, which is why prepareCaptureUri calls this method
        // only on its Q-or-above branch.
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // 保存返回的Uri
        captureUri = context.getContentResolver().insert(photoFileUri, contentValues);

        // ContentResolver.insert may return null when the row cannot be created, and captureUri
        // then holds null as well.
        return captureUri;
    }

    /**
     * 获取一个新的空白图片文件
     */
    public static File getTempImageFile() {

        // filesPath is null until initDirs runs, and new File(null) throws NullPointerException,
        // so initDirs must be called first.
        File targetDir = new File(getFilesPath());
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // Because the name is fixed, every call returns the same path and deletes the previous
        // image, so at most one pending capture file exists.
        File targetFile = new File(targetDir, "image.jpg");
        if (targetFile.exists()) {
            targetFile.delete();
        }
        return targetFile;
    }


    /**
     * 获取裁切后的文件名
     */
    public static String getCropFileName() {
        String cropImageFileName = photoTimestamp + "_crop.jpg";
        return cropImageFileName;
    }

    public static Uri insertCropImageUri(Context context) {

        // The timestamp is refreshed before getCropFileName reads it, so the inserted row carries
        // the exact name that queryImageUri will later search for.
        photoTimestamp = System.currentTimeMillis() + "";
        // 照片文件名称  直接组合成字符串
        String photoFileName = getCropFileName();

        // 照片文件的文件目录信息
        Uri photoFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // 用于在ContentResolver存储数据的容器
        ContentValues contentValues = new ContentValues();
        // 文件的实际名称
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoFileName);
        // 文件格式信息
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // 保存返回的Uri
        return context.getContentResolver().insert(photoFileUri, contentValues);

    }

    /**
     * Builds the same values as insertCropImageUri but does not insert them; the caller does the
     * insert. It still refreshes photoTimestamp, which changes the name queryImageUri looks up.
     */
    public static ContentValues createCropValues() {

        photoTimestamp = System.currentTimeMillis() + "";

        // 照片文件名称  直接组合成字符串
        String photoFileName = getCropFileName();
        // 照片文件的文件目录信息
        Uri photoFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 用于在ContentResolver存储数据的容器
        ContentValues contentValues = new ContentValues();
        // 文件的实际名称
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoFileName);
        // 文件格式信息
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        return contentValues;

    }

    public static String getFilesPath() {
        return filesPath;
    }


    /**
     * 通过Uri查询出一个文件。
     */
    public static File getFileFromUri(Context context, Uri uri) {
        String pathCol[] = new String[]{MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, pathCol, null, null, null);

        String path = null;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(pathCol[0]));
                    cursor.close();
                }
            }
        } catch (Exception e) {
            logDebug(context, "getFileFromUri不存在1");
            return null;
        }
        // The File is returned even when nothing exists at that path; its existence is only
        // logged.
        if (path != null) {
            File file = new File(path);
            logDebug(context, "getFileFromUri存在=" + file.exists());
            return file;
        }
        logDebug(context, "getFileFromUri不存在2");
        return null;
    }


    /**
     * 获取图片存储的根目录
     */
    public static String getStorageRootPath() {
        // When external storage is mounted, the root is the public Pictures directory. Otherwise
        // it is the system data directory with "/data" appended.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  //判断SD卡是否存在
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/data";
        }
    }


    /**
     * 获取图片的 Uri 。  如果是 Android N 以上就返回一个 FileProvider 返回来的 content 类型的 Uri，否则返回一个 File 类型的。
     */
    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void initDirs() {

        rootPath = getStorageRootPath();

        if (rootPath != null && !"".equals(rootPath)) {
            appPath = rootPath + "/" + APP_FOLDER;
            filesPath = appPath + "/" + SUB_FOLDER;

            // app 目录
            File appDir = new File(appPath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            // 临时文件放置的地方
            File filesDir = new File(appPath + "/" + SUB_FOLDER);
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }

        } else {
            rootPath = "";
            appPath = "";
            filesPath = "";
        }
    }

    /**
     * 准备拍照要写入的 Uri
     */
    public static void prepareCaptureUri(Context context, boolean useServer) {

        // With useServer false, nothing is prepared on Q and above, and on older versions only the
        // folders are created. In both cases captureUri keeps its previous value.
        if (MyUtil.isAndroidQOrAbove()) {
            if (useServer) {
                captureUri = insertPictureUri(context);
            }
        } else {
            // 照片文件存储目录不存在的话，就创建这个
            initDirs();

            // 创建此次拍照要存储的文件
            if (useServer) {
                captureUri = getFileUri(context, getTempImageFile());
            }
        }
    }

    public static void logDebug(Context context, String message) {
        Log.d("debug", message);
    }

    /**
     * 查询裁切图片文件对应的 Uri对象。
     */
    public static Uri queryImageUri(Context context) {
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 限制条件。需要是选定的具体文件
        String selection = "_display_name=?";
        String[] selectionArgs = new String[]{
                getCropFileName()
        };
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(externalUri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri queryUri = ContentUris.withAppendedId(externalUri, id);
            cursor.close();
            KJLoger.log("debug", "  查询成功：" + queryUri);
            return queryUri;
        }
        KJLoger.log("debug", "  查询失败");
        return null;
    }


    /**
     * 调用系统拍照，照片保存到指定的 Uri
     */
    public static void startCameraActivity(Activity activity, Uri pictureUri, int requestCode) {
        if (activity == null) {
            return;
        }
        // 创建调用系统拍照的Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full image to this Uri. The result
        // arrives in onActivityResult together with requestCode.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCameraActivityWithFile(Activity activity, File tmpImgFile, int requestCode) {
        Uri fileUriForProvider = getFileUri(activity, tmpImgFile);
        startCameraActivity(activity, fileUriForProvider, requestCode);
    }


    public static void startCameraFragment(Fragment fragment, Uri pictureUri, int requestCode) {
        if (fragment == null) {
            return;
        }
        // 创建调用系统拍照的Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startCameraFragmentWithFile(Fragment fragment, File tmpImgFile, int requestCode) {
        // getActivity() returns null for a detached fragment, and getFileUri then throws
        // NullPointerException, so the fragment must be attached.
        Uri fileUriForProvider = getFileUri(fragment.getActivity(), tmpImgFile);
        startCameraFragment(fragment, fileUriForProvider, requestCode);
    }

    /**
     * @param mimeType 或者 "image/*"
     * @throws ActivityNotFoundException
     */
    public static void openFile(Context context, File f, String mimeType) throws ActivityNotFoundException {

        if (context == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setFlags replaces any existing flags, so it sets the read grant first and the write
        // grant is added afterwards. These grants let the viewer open the content Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Uri uri = getFileUri(context, f);
        intent.setDataAndType(uri, mimeType);

        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
