/*
 * Shared, process-wide download state held in static fields: action strings, status codes and
 * limits as constants, plus collections that track the files in flight, every known file and one
 * task per key. The helper methods only read or clear these collections and never add to them, so
 * whatever fills fileInfoMap must key it by FileInfo.toString() for containsFile to find entries.
 * clearAll resets in-flight tracking, and its flag decides whether the full file list survives.
 */
package app.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import zenmemex.phonelawyer.download.DownLoadTask;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class DownloadConstants {

	/**
	 * Unlike the final flags below, this is mutable, so any class can toggle it at runtime.
	 */
	public static boolean isEnabled = true;
	public static final boolean OPTION_ENABLED = true;
	public static final boolean FEATURE_ENABLED = true;
	public static final int MAX_RETRY = 5;
	public static final int MAX_THREADS = 4;
	public static final int BUFFER_SIZE = 1024 * 4;
	public static final String ACTION_FINISH = "ACTION_FINISH";
	public static final String ACTION_UPDATE = "ACTION_UPDATE";
	public static final String ACTION_UPDATE_STATUS = "ACTION_UPDATE_STATUS";
	public static final String ACTION_UPDATE_FILE_LENGTH = "ACTION_UPDATE_FILE_LENGTH";
	public static final String ACTION_ALL_FILE_FINISH = "ACTION_ALL_FILE_FINISH";
	public static final String ACTION_REQUEST_ERROR = "ACTION_REQUST_ERROR";
	public static final String ACTION_INTERNET_TO_NONE = "ACTION_INTENET_FROM_HAS_TO_NO";
	public static final String ACTION_INTERNET_TO_HAS = "ACTION_INTENET_FROM_NO_TO_HAS";

	public static final String ACTION_UPDATE_COLUMN = "ACTION_UPDATE_COLUMN";
	public static final String ACTION_REMOVE_DOWNLOADED = "ACTION_REMOVE_DOWNLOADED";
	public static final String ACTION_RESTART_ALL_FINISH = "ACTION_RESTART_ALL_FINISH";
	public static final String ACTION_RESTART_SERVICE = "ACTION_RESTART_SERVICE";
	public static final String ACTION_START = "ACTION_START";
	public static final String ACTION_START_ALL = "ACTION_START_ALL";
	public static final String ACTION_STOP_ALL = "ACTION_STOP_ALL";
	public static final String ACTION_STOP = "ACTION_STOP";
	public static final String ACTION_ALL_STOPPED = "ACTION_ALL_STOPED";
	public static final String ACTION_PAUSE = "ACTION_PAUSE";
	public static final String ACTION_CLEAR_ALL = "ACTION_CLEAE_ALL";
	public static final String ACTION_START_WITH_LIST = "ACTION_START_WITH_LIST";
	public static final String ACTION_DOWNLOAD_BOOK = "ACTION_DOWNLOAD_BOOK";

	public static final int STATUS_NONE = 0;
	
	public static boolean globalFlag;
	public static boolean sessionFlag;

	public static final int STATUS_ONE = 1;
	public static final int STATUS_TWO = 2;
	public static final int STATUS_WAITING = 3;
	public static final int STATUS_DOWNLOADING = 4;

	/**
	 * A copy-on-write list: each for loop below iterates over a snapshot, so other threads may add
	 * or remove files meanwhile without a ConcurrentModificationException, at the cost of copying
	 * the array on every write.
	 */
	public static final CopyOnWriteArrayList<FileInfo> downloadingFiles= new CopyOnWriteArrayList<>();// 正在下载的File
	public static final LinkedList<FileInfo> allFiles = new LinkedList<FileInfo>();// 保存所有的File

	/**
	 * LinkedHashMap keeps tasks in insertion order, while fileInfoMap, a TreeMap, keeps its keys
	 * sorted and throws NullPointerException on a null key.
	 */
	public static final Map<String, DownLoadTask> taskMap = new LinkedHashMap<String, DownLoadTask>();
	public static final Map<String, FileInfo> fileInfoMap = new TreeMap<String, FileInfo>();//每次不同的要下载的File

	public static String TAG = "--DownloadConstant--";

	/**
	 * Always empties the three in-flight collections; allFiles is emptied only when flag is true,
	 * so clearAll(false) keeps the full file list.
	 */
	public static void clearAll(boolean flag) {
		KJLoger.log(TAG, "清除列表");
		downloadingFiles.clear();
		fileInfoMap.clear();
		taskMap.clear();
		if (flag) {
			allFiles.clear();
		}
	}

	/**
	 * 是否包含该文件
	 * @param downloadFile
	 * @return
	 */
	public static boolean containsFile(FileInfo downloadFile) {
		// The toString() value is the key, so two FileInfo objects with the same string count as
		// one file.
		String key = downloadFile.toString();
		return fileInfoMap.containsKey(key);
	}

	/**
	 * 是否包含该类型文件
	 * @param type
	 * @return
	 */
	public static boolean hasFileOfType(int type){
		for(FileInfo info: downloadingFiles) {
			if (type == info.getType()) return true;
		}
		return false;
	}

	/**
	 * 是否有其他书籍正在下载
	 * @param bookId
	 * @return 是否有其他书籍正在下载
	 */
	public static boolean hasOtherBook(String bookId) {
		CopyOnWriteArrayList<FileInfo> files = DownloadConstants.downloadingFiles;
		if (MyUtil.isEmptyValue(files)) return false;
		for (FileInfo downloadFile: files) {
			// Returns true on the first entry of type 14 whose book id differs from bookId, and
			// TextUtils.equals treats two nulls as equal. Example: bookId "A" with downloading ids
			// "A" and "B" gives true, but with only "A" gives false.
			if (downloadFile.getType() == 14 && !TextUtils.equals(bookId, downloadFile.getBookId())) return true;
		}
		return false;
	}

	public String getCacheDirectory(final Context context) {
		File file;
		// The external cache is used when external storage is mounted or is not removable;
		// otherwise the internal cache directory is used. Because the method is non-static, it
		// needs a DownloadConstants instance.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			file = context.getExternalCacheDir();
			return file.getPath();
		} else {
			file = context.getCacheDir();
			return file.getPath();
		}

	}
}
