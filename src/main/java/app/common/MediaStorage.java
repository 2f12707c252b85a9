/*
 * Resolves and caches media folders under a hidden .mymedia directory in app file storage,
 * returning paths that end in "/". categoryDir and typeDir map a category or file type to the
 * audio, video or root folder, filling the static paths lazily through ensureInit and, if they are
 * still empty, through initDirs. The lookups are synchronized on the class, so lazy setup through
 * them runs on one thread at a time.
 */
package app.common;

import app.util2.StorageDirs;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.constant.FileCategory;
import zenmemex.phonelawyer.constant.FileType;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpConfig;

public class MediaStorage {
	public static String rootDir;
	public static String audioDir;
	public static String videoDir;
	public static String imageDir;
	public static boolean initialized;
	public static synchronized String categoryDir(FileCategory fileCategory) {
		ensureInit();
		// Checked again because ensureInit does nothing without storage permission, while initDirs
		// only needs protocol agreement.
		if (MyUtil.isEmptyValue(audioDir) || MyUtil.isEmptyValue(videoDir) || MyUtil.isEmptyValue(rootDir)) {
			initDirs();
		}
		switch (fileCategory){
		case AUDIO:
			return audioDir;
		case VIDEO:
			return videoDir;
		default:
			return rootDir;
		}
	}

	public static synchronized String typeDir(FileType fileType) {
		String typeDir = dirForType(fileType);
		if (MyUtil.isEmptyValue(typeDir)) {
			initDirs();
			typeDir = dirForType(fileType);
		}
		return typeDir;
	}

	public static synchronized String dirForType(FileType fileType) {
		ensureInit();
		switch (fileType) {
			case MP3:
			case M4A:
			case THREEGP:
				return audioDir;
			case MP4:
				return videoDir;
			default:
				return rootDir;

		}
	}

	/**
	 * Returns early, leaving every path unchanged, until the user has agreed to the protocol. It
	 * also points HttpConfig.CACHEPATH at a picture cache subfolder. Example: audioDir becomes the
	 * .mymedia/audio subfolder path plus "/".
	 */
	public static final void initDirs() {
		boolean hasAgree = UserInfoPrefs.getBoolean(AiFaApplication.getInstance(), UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, false);
		if (!hasAgree) return;
		String dirName = "." + "mymedia";
		HttpConfig.CACHEPATH = StorageDirs.getSubCacheDir(AiFaApplication.getInstance(), "picture").getAbsolutePath();

		rootDir = StorageDirs.getSubFilesDir(AiFaApplication.getInstance(), dirName).getAbsolutePath() + "/";
		audioDir = StorageDirs.getSubFilesDir(AiFaApplication.getInstance(), dirName + "/" + "audio").getAbsolutePath() + "/";
		videoDir = StorageDirs.getSubFilesDir(AiFaApplication.getInstance(), dirName + "/" + "video").getAbsolutePath() + "/";
		imageDir = StorageDirs.getSubFilesDir(AiFaApplication.getInstance(), dirName + "/" + "images").getAbsolutePath() + "/";

		// This records the permission state, not success: without permission, initialized stays
		// false even though the paths were set.
		initialized = StorageDirs.hasStoragePermission(AiFaApplication.getInstance());
	}

	public static void ensureInit() {
		if (!initialized) {
			if (StorageDirs.hasStoragePermission(AiFaApplication.getInstance())) {
				initDirs();
			}
		}
	}
}
