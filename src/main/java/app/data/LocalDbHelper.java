/*
 * Static helpers over the app's local SQLite tables (HasBuy, Downloading, FileInfo, Cart,
 * Favorite, Follow, BookNote, BookLable, Column, AudioPlayer, search and login history), plus a
 * few file-system and preference helpers. Callers pass in an open SQLiteDatabase. Many queries
 * filter on AppConstants.currentUserId, which is read at call time, so the same call sees
 * different rows once that field changes. Writes run between beginTransaction,
 * setTransactionSuccessful and endTransaction; a helper that calls another helper opens a nested
 * transaction that joins the caller's. Readers copy cursor rows into FileInfo, HasBuyModel,
 * Bookmark, MyLable, MyNote, Audio and Material objects, and the cart, follow and favorite writers
 * keep the AppConstants counters in step through adjustCount and its broadcast.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppConstants;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.InvoiceHead;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.entity.MyLable;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyNote;
import org.geometerplus.android.fbreader.dingcoustom.entity.StartElement;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.jetbrains.annotations.NotNull;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Holds no instance state: every member is static, and the only shared mutable field is
 * reusableValues.
 */
public class LocalDbHelper {
	/**
	 * Tag passed to every KJLoger.log call in this class.
	 */
	public static String logTag = "--DBUtil--";
	/**
	 * A single static ContentValues shared by every caller. updateAllStates and
	 * updateDownloadProgress clear it before each set of puts, so columns left over from an
	 * earlier update are dropped before the next one is written.
	 */
	public static ContentValues reusableValues = new ContentValues();

	/**
	 * Stores each audio that the AudioPlayer table does not hold yet.
	 */
	public static void saveOrUpdateAudios(SQLiteDatabase db, List<Audio> audios) {
		// A null list is ignored. Each element goes through insertAudio, which skips null entries
		// and rows that already match on id, name, type and status, so passing the same list twice
		// adds nothing the second time.
		if (audios == null) {
			return;
		}
		for (Audio audio : audios) {
			insertAudio(db, audio);
		}
	}

	/**
	 * Deletes, in one transaction, the AudioPlayer rows that match each non-null audio's id, type
	 * and name; status is not part of the match. Returns false only for a null list, and otherwise
	 * true even when no row was removed.
	 */
	public static boolean deleteAudios(SQLiteDatabase db, List<Audio> audios) {
		if (audios == null) {
			return false;
		}
		db.beginTransaction();
		try {
			for (Audio audio : audios) {
				if (audio != null) {
					db.delete("AudioPlayer",
							"id = ? and type = ?  and name = ?", new String[] {
									audio.getId() + "", audio.getType() + "",
									audio.getName() });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Returns the status column of the first matching Downloading row, or 0 when nothing matches.
	 * For types 220, 237 and 236 the userId filter is dropped, so a row owned by any user matches.
	 * For every other type the userId must match as well. Example: type 237 with title "a" and id
	 * "9" finds a row stored under another user, but type 5 with the same values does not.
	 */
	public static int queryDownloadStatus(SQLiteDatabase db, String userId,
			String name, String id, int type) {
		int status = 0;
		Cursor cursor;
		if (type != 220
				&& type != 237
				&& type != 236) {
			cursor = db.rawQuery("SELECT * FROM Downloading where userId = ? and title = ? and id = ? and type = ?",
					new String[] { userId, name, id, type + "" });
		} else {
			cursor = db.rawQuery("SELECT * FROM Downloading where title = ? and id = ? and type = ?", new String[] {
					name, id, type + "" });
		}
		// Only the first row is read; the break stops after it, so duplicates beyond the first are
		// ignored.
		while (cursor.moveToNext()) {
			status = cursor.getInt(cursor.getColumnIndex("status"));
			break;
		}
		cursor.close();
		return status;
	}

	/**
	 * Reports whether LoginHistory holds a row with this arg1 and arg2, where arg2 is compared as
	 * its decimal text. insertLoginHistory relies on it to skip duplicate rows.
	 */
	public static boolean hasLoginRecord(SQLiteDatabase db, String arg1, int arg2) {
		Cursor cursor = db.rawQuery("SELECT * FROM LoginHistory where arg1 = ? and arg2 = ?", new String[] { arg1,
				arg2 + "" });
		while (cursor.moveToNext()) {
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Deletes every ReaderSearch row for all users, whereas listReaderSearch and
	 * insertReaderSearch work only on the current user's rows.
	 */
	public static void clearReaderSearch(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.delete("ReaderSearch", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Lists the Downloading rows of type 5 or 6 whose status is not 2, across all users. Each row
	 * becomes a FileInfo with isComplete set to false.
	 */
	public static List<FileInfo> getUnfinishedDocuments(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where status != 2 and (type=5 or type = 6)", null);
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		FileInfo fileInfo = null;
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("title"));
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String image = cursor.getString(cursor.getColumnIndex("image"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String description = cursor.getString(cursor
					.getColumnIndex("description"));
			int fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			String hasdownload = cursor.getString(cursor
					.getColumnIndex("hasdownload"));
			String tag1 = cursor.getString(cursor.getColumnIndex("tag1"));
			String tag2 = cursor.getString(cursor.getColumnIndex("tag2"));
			String tag3 = cursor.getString(cursor.getColumnIndex("tag3"));
			fileInfo = new FileInfo();
			fileInfo.setIsComplete(false);
			fileInfo.setLength(fileSize);
			fileInfo.setImage(image);
			fileInfo.setFileName(name);
			fileInfo.setFileId(id);
			fileInfo.setDescription(description);
			// Integer.parseInt throws NumberFormatException when hasdownload is null or not a
			// number, so these rows need a numeric hasdownload value.
			fileInfo.setFinished(Integer.parseInt(hasdownload));
			fileInfo.setUrl(url);
			fileInfo.setStatus(status);
			fileInfo.setType(type);
			// The tags are copied only when present, so a null column leaves the FileInfo's own
			// default in place.
			if (tag1 != null) {
				fileInfo.setTag1(tag1);
			}
			if (tag2 != null) {
				fileInfo.setTag2(tag2);
			}
			if (tag3 != null) {
				fileInfo.setTag3(tag3);
			}
			fileInfos.add(fileInfo);
		}
		cursor.close();
		return fileInfos;
	}

	/**
	 * Looks up sqlite_master for a table with the trimmed name. A null name gives false, and any
	 * exception from the query is swallowed and also gives false. clearBookTables uses it to skip
	 * reader tables that were never created.
	 */
	public static boolean tableExists(String tableName, SQLiteDatabase db) {
		boolean tableExists = false;
		if (tableName == null) {
			return false;
		}
		try {
			String cntTableName = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			Cursor cntCursor = db.rawQuery(cntTableName, new String[] { tableName.trim() });
			// count(*) yields exactly one row, so this reads that row once and stops.
			while (cntCursor.moveToNext()) {
				int count = cntCursor.getInt(0);
				if (count > 0) {
					tableExists = true;
				}
				break;
			}
			cntCursor.close();
		} catch (Exception e) {
		}
		return tableExists;
	}

	/**
	 * Deletes every row of the named table and returns true only if the table held rows and the
	 * delete removed at least one. The name is spliced straight into the SQL text, so it must be a
	 * plain table name.
	 */
	public static boolean clearTable(SQLiteDatabase db, String tableName) {
		boolean ret = false;
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
		while (cursor.moveToNext()) {
			ret = true;
			break;
		}
		cursor.close();
		// An empty table skips the transaction entirely and returns false.
		if (ret) {
			db.beginTransaction();
			try {
				int number = db.delete(tableName, null, null);
				ret = number != 0;
				// When the delete removes nothing, the transaction ends without being marked
				// successful, so it rolls back.
				if (ret) {
					KJLoger.log(logTag, "清空：" + tableName);
					db.setTransactionSuccessful();
				}
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 * Returns the first Downloading row with this id and type whose status is not 2, for any user,
	 * or null when none matches. pid goes into bookId and status is copied as is. Null text
	 * columns and zero numeric columns leave the FileInfo defaults in place. listHasBuy calls this
	 * for column articles.
	 */
	public static FileInfo getDownloadingFile(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where status != 2  and id= ? and type = ?",
				new String[] { id, String.valueOf(type) });
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String pid = cursor.getString(cursor.getColumnIndex("pid"));
			String rowId = cursor.getString(cursor.getColumnIndex("id"));
			String image = cursor.getString(cursor.getColumnIndex("image"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			int fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			String hasdownload = cursor.getString(cursor.getColumnIndex("hasdownload"));
			String tag1 = cursor.getString(cursor.getColumnIndex("tag1"));
			String tag2 = cursor.getString(cursor.getColumnIndex("tag2"));
			String tag3 = cursor.getString(cursor.getColumnIndex("tag3"));
			String textFileUrl = cursor.getString(cursor.getColumnIndex("textFileUrl"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String reader = cursor.getString(cursor.getColumnIndex("reader"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			String wengao = cursor.getString(cursor.getColumnIndex("wengao"));
			int rowType = cursor.getInt(cursor.getColumnIndex("type"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int time = cursor.getInt(cursor.getColumnIndex("time"));
			KJLoger.log(logTag, " 已下载中的type = " + rowType);
			KJLoger.log(logTag, " 已下载中的status = " + status);
			FileInfo fileInfo = new FileInfo();
			fileInfo.setBookId(pid);
			fileInfo.setStatus(status);
			if (fileSize != 0) {
				fileInfo.setLength(fileSize);
			}
			if (image != null) {
				fileInfo.setImage(image);
			}
			if (title != null) {
				fileInfo.setFileName(title);
			}
			if (rowId != null) {
				fileInfo.setFileId(rowId);
			}
			if (description != null) {
				fileInfo.setDescription(description);
			}
			if (hasdownload != null) {
				// Integer.parseInt throws NumberFormatException on non-numeric text; only a null
				// value is skipped.
				fileInfo.setFinished(Integer.parseInt(hasdownload));
			}
			if (url != null) {
				fileInfo.setUrl(url);
			}
			if (tag1 != null) {
				fileInfo.setTag1(tag1);
			}
			if (tag2 != null) {
				fileInfo.setTag2(tag2);
			}
			if (tag3 != null) {
				fileInfo.setTag3(tag3);
			}
			if (rowType != 0) {
				fileInfo.setType(rowType);
			}
			if (time != 0) {
				fileInfo.setTime(time);
			}
			if (textFileUrl != null) {
				fileInfo.setTextFileUrl(textFileUrl);
			}
			if (author != null) {
				fileInfo.setAuthor(author);
			}
			if (reader != null) {
				fileInfo.setReader(reader);
			}
			if (source != null) {
				fileInfo.setSource(source);
			}
			if (wengao != null) {
				fileInfo.setWengao(wengao);
			}
			// Returns from inside the loop, so only the first matching row is used.
			return fileInfo;
		}
		cursor.close();
		return null;
	}

	/**
	 * Writes isAccess on the current user's HasBuy row with this id and type. listHasBuyModels and
	 * findHasBuy read the value back into HasBuyModel.
	 */
	public static void updateHasBuyAccessState(SQLiteDatabase db, String id, int type, String isAccess) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("isAccess", isAccess);
			db.update("HasBuy", values, "userId = ? and id = ? and type = ?", new String[] {
					AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "updateAccessState 的状态成功" + isAccess);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes the current user's HasBuy rows of this type whose exist flag is 0. Only when at
	 * least one row goes does it also delete the user's FileInfo rows with exist 0, of every type.
	 * refreshHasBuyExistence sets exist to 0, and addHasBuy sets it back to 1 for purchases it
	 * receives again, so this drops the ones that were not received again.
	 */
	public static void deleteNonExistingHasBuy(SQLiteDatabase db, int type) {
		db.beginTransaction();
		try {
			int num = db.delete("HasBuy", "userId = ? and type=? and exist = ? ",
					new String[] { AppConstants.currentUserId, type + "", "0" });
			if (num != 0) {
				db.delete("FileInfo", "userId = ? and exist = ? ", new String[] {
						AppConstants.currentUserId, "0" });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Builds a Bookmark from the Bookmarks row whose uid equals the note's uid. The book title,
	 * chapter name, page number and user id come from the note rather than from the row, and the
	 * visible flag is passed as true. creation_time is stored as text and parsed with
	 * Long.parseLong, so it must hold digits. Returns null for a null note or when no row matches.
	 */
	public static Bookmark findBookmarkByNote(SQLiteDatabase db, MyNote note) {
		if (note == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM Bookmarks where uid = ? ",
					new String[] { note.getUid() });
			while (cursor.moveToNext()) {
				String userId = AppConstants.currentUserId;
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String versionUid = cursor.getString(cursor
						.getColumnIndex("version_uid"));
				int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
				String text = cursor.getString(cursor
						.getColumnIndex("bookmark_text"));
				String originalText = cursor.getString(cursor
						.getColumnIndex("original_text"));
				String bookTitle = note.getBookTitle();
				String creation_time = cursor.getString(cursor
						.getColumnIndex("creation_time"));
				String model_id = cursor.getString(cursor
						.getColumnIndex("model_id"));
				int paragraph = cursor.getInt(cursor.getColumnIndex("paragraph"));
				int word = cursor.getInt(cursor.getColumnIndex("word"));
				int character = cursor.getInt(cursor.getColumnIndex("char"));
				int end_paragraph = cursor.getInt(cursor
						.getColumnIndex("end_paragraph"));
				int end_word = cursor.getInt(cursor.getColumnIndex("end_word"));
				int end_character = cursor.getInt(cursor
						.getColumnIndex("end_character"));
				int visible = cursor.getInt(cursor.getColumnIndex("visible"));
				int style_id = cursor.getInt(cursor.getColumnIndex("style_id"));
				long bookmark_id = cursor.getLong(cursor
						.getColumnIndex("bookmark_id"));
				long modification_time = cursor.getLong(cursor
						.getColumnIndex("modification_time"));
				long access_time = cursor.getLong(cursor
						.getColumnIndex("access_time"));
				String chapterName = note.getChapterName();
				int pageNum = note.getPageNum();
				Bookmark bookmark = new Bookmark(
						bookmark_id,
						uid,
						versionUid,
						bookId,
						bookTitle,
						text,
						originalText,
						Long.parseLong(creation_time),
						modification_time,
						access_time,
						model_id,
						paragraph,
						word,
						character,
						end_paragraph,
						end_word,
						end_character,
						true, style_id);
				bookmark.setChapterName(chapterName);
				bookmark.setPageNum(pageNum);
				bookmark.setUserId(note.getUserId());
				// The cursor is closed before returning; the finally block then sees it closed and
				// skips a second close.
				cursor.close();
				return bookmark;
			}
		} finally {
			if (cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return null;
	}

	/**
	 * Sets accessTime and isRecently = 1 on the current user's HasBuy row. The HasBuy list readers
	 * order by accessTime descending, so this moves the item to the front. isRecently = 1 lets the
	 * row pass the isRecently filter in listHasBuyModels and listRecentBooks when they are called
	 * with 1.
	 */
	public static void updateHasBuyAccessTime(SQLiteDatabase db, long accessTime, String id, int type, String name) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("accessTime", accessTime);
			values.put("isRecently", 1);
			db.update("HasBuy", values, "userId = ? and id = ? and type = ?",
					new String[] { AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "updateAccessTime 的状态成功" + accessTime);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Walks the Favorite rows that queryTable returns (the current user's, or every row when no
	 * user is set) and removes each row that has a non-empty id and a nonzero type through
	 * deleteFavorite. The outer transaction wraps the loop, so each deleteFavorite transaction
	 * joins it. With broadcast on, every removed row lowers userFavoriteCount by one and sends a
	 * broadcast.
	 */
	public static void syncFavorites(Context context, SQLiteDatabase db, boolean broadcast) {
		Cursor cursor = queryTable(db, "Favorite");
		try {
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				if (id != null && !id.isEmpty() && type != 0) {
					deleteFavorite(context, db, AppConstants.currentUserId, id, type, broadcast);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			cursor.close();
			db.endTransaction();
		}

	}

	/**
	 * Same row-to-Bookmark mapping as findBookmarkByNote, but the book title comes from name and
	 * no chapter, page or user id is set. Appending "" to model_id turns a null column into the
	 * text "null". Returns null when no Bookmarks row has this uid.
	 */
	public static Bookmark getBookmark(SQLiteDatabase db, String bookmarkId, String name) {
		Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks where uid = ? ",
				new String[] { bookmarkId });
		try {
			while (cursor.moveToNext()) {
				String userId = AppConstants.currentUserId;
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String versionUid = cursor.getString(cursor
						.getColumnIndex("version_uid"));
				int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
				String text = cursor.getString(cursor
						.getColumnIndex("bookmark_text"));
				String originalText = cursor.getString(cursor
						.getColumnIndex("original_text"));
				String creation_time = cursor.getString(cursor
						.getColumnIndex("creation_time"));
				String model_id = cursor.getString(cursor
						.getColumnIndex("model_id"));
				int paragraph = cursor.getInt(cursor.getColumnIndex("paragraph"));
				int word = cursor.getInt(cursor.getColumnIndex("word"));
				int character = cursor.getInt(cursor.getColumnIndex("char"));
				int end_paragraph = cursor.getInt(cursor
						.getColumnIndex("end_paragraph"));
				int end_word = cursor.getInt(cursor.getColumnIndex("end_word"));
				int end_character = cursor.getInt(cursor
						.getColumnIndex("end_character"));
				int visible = cursor.getInt(cursor.getColumnIndex("visible"));
				int style_id = cursor.getInt(cursor.getColumnIndex("style_id"));
				long bookmark_id = cursor.getLong(cursor
						.getColumnIndex("bookmark_id"));
				long modification_time = cursor.getLong(cursor
						.getColumnIndex("modification_time"));
				long access_time = cursor.getLong(cursor
						.getColumnIndex("access_time"));
				Bookmark bookmark = new Bookmark(
						bookmark_id,
						uid,
						versionUid,
						bookId,
						name,
						text,
						originalText,
						Long.parseLong(creation_time),
						modification_time,
						access_time,
						model_id + "",
						paragraph,
						word,
						character,
						end_paragraph,
						end_word,
						end_character,
						true, style_id);
				cursor.close();
				return bookmark;
			}
		} finally {
			if (cursor != null && cursor.isClosed() == false)
				cursor.close();
		}
		return null;
	}

	/**
	 * Rewrites every HasBuy row with state 1 or 3 and every Downloading row with status 1 or 3 to
	 * the given value, for all users, in one transaction. Example: updateAllStates(db, 0) turns
	 * HasBuy states 1 and 3 into 0 and leaves a state of 2 untouched.
	 */
	public static void updateAllStates(SQLiteDatabase db, int state) {
		db.beginTransaction();
		try {
			reusableValues.clear();
			reusableValues.put("state", state);
			db.update(
					"HasBuy",
					reusableValues,
					String.format("state = %d or state = %d", 1, 3), null);
			reusableValues.clear();
			reusableValues.put("status", state);
			db.update(
					"Downloading",
					reusableValues,
					String.format("status = %d or status = %d", 1, 3), null);
			KJLoger.log(logTag, "updateAllStatus：state=" + state);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the BookNote rows that match the given user, book id, book name and uid, and returns
	 * true when at least one row was removed.
	 */
	public static boolean deleteBookNote(SQLiteDatabase db, String bookId, String bookName, String userId, String uid,
			String type) {
		KJLoger.log(logTag, " 删除笔记或划线");
		db.beginTransaction();
		boolean ret = false;
		try {
			int number = db.delete(
					"BookNote",
					"userId = ? and bookId = ? and bookName = ? and uid = ?",
					new String[] { userId, bookId, bookName, uid + "" });

			db.setTransactionSuccessful();
			ret = number != 0;
			if (ret) {
				KJLoger.log(logTag, " 删除笔记成功 num = " + number);
			}
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Builds a minimal FileInfo from a purchase: the purchase id serves as both file id and book
	 * id, and its name as both file name and book name. findHasBuy falls back to this when
	 * FileInfo holds no row for the purchase.
	 */
	public static FileInfo hasBuyToFileInfo(HasBuyModel hasbuy) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileId(hasbuy.getId());
		fileInfo.setFileName(hasbuy.getName());
		fileInfo.setBookName(hasbuy.getName());
		fileInfo.setBookId(hasbuy.getId());
		fileInfo.setImage(hasbuy.getFaceImageUrl());
		fileInfo.setType(hasbuy.getType());
		fileInfo.setResCount(hasbuy.getResCount());
		return fileInfo;
	}

	/**
	 * Stores a new cover URL on the current user's HasBuy row. addHasBuy calls it when the stored
	 * cover is empty or differs from the incoming one.
	 */
	public static void updateHasBuyFaceImage(SQLiteDatabase db, String id, int type, String faceImage) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			KJLoger.log(logTag, "faceImageUrl=" + faceImage);
			values.put("faceImageUrl", faceImage);
			KJLoger.log(logTag, "更新图书封面");
			db.update("HasBuy", values, "userId = ? and id = ? and type= ?",
					new String[] { AppConstants.currentUserId, id, type + "" });

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Opens the reader's own book database through SQLiteBooksDatabase and, in one transaction,
	 * deletes every row tied to bookId from the book tables, finishing with Books itself. The id
	 * is a long concatenated into the SQL, so only digits reach the statement.
	 */
	public static void deleteBookData(Context context, long bookId) {
		SQLiteBooksDatabase sqDatabase = new SQLiteBooksDatabase(context);
		SQLiteDatabase db = sqDatabase.getDataBase();
		KJLoger.log(logTag, "  deleteBook:" + bookId);
		db.beginTransaction();
		int historyRows = db.delete("BookHistory", "book_id=?", new String[] { bookId + "" });
		String sql = "DELETE FROM BookHash WHERE book_id=" + bookId;
		db.execSQL(sql);
		sql = "DELETE FROM BookAuthor WHERE book_id=" + bookId;
		db.execSQL(sql);
		sql = "DELETE FROM BookLabel WHERE book_id=" + bookId;
		db.execSQL(sql);
		sql = "DELETE FROM BookReadingProgress WHERE book_id=" + bookId;
		db.execSQL(sql);
		sql = "DELETE FROM BookSeries WHERE book_id=" + bookId;
		db.execSQL(sql);
		int stateRows = db.delete("BookState", "book_id=?", new String[] { bookId + "" });
		sql = "DELETE FROM BookTag WHERE book_id=" + bookId;
		db.execSQL(sql);
		sql = "DELETE FROM BookUid WHERE book_id=" + bookId;
		db.execSQL(sql);
		sql = "DELETE FROM Bookmarks WHERE book_id=" + bookId;
		db.execSQL(sql);
		sql = "DELETE FROM VisitedHyperlinks WHERE book_id=" + bookId;
		db.execSQL(sql);
		int booksRows = db.delete("Books", "book_id=?", new String[] { bookId + "" });
		// The logged labels do not match their values: culum2 shows the BookState count and culum3
		// the Books count.
		KJLoger.log(logTag, " culum1=" + historyRows + "  culum2 = " + stateRows + " culum3=" + booksRows);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns the current user's Downloading rows whose pid equals the given id and whose type
	 * matches, each with pid as its book id. Returns null for an empty pid and an empty list when
	 * no row matches. listHasBuy calls it with type 14 for type 3 purchases to total the
	 * children's sizes.
	 */
	public static List<FileInfo> getCourseDownloads(SQLiteDatabase db, String pid, int type) {
		if (MyUtil.isEmptyValue(pid)) {
			return null;
		}
		Cursor cursor = db.rawQuery("SELECT id,title,image,status,type,url,description,fileSize,hasdownload FROM Downloading where userId = ? and pid = ? and type = ? ",
				new String[] { AppConstants.currentUserId, pid, type + "" });
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String image = cursor.getString(cursor.getColumnIndex("image"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int rowType = cursor.getInt(cursor.getColumnIndex("type"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			int fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			String hasdownload = cursor.getString(cursor.getColumnIndex("hasdownload"));
			FileInfo fileInfo = new FileInfo();
			fileInfo.setBookId(pid);
			fileInfo.setIsComplete(false);
			fileInfo.setLength(fileSize);
			fileInfo.setImage(image);
			fileInfo.setFileName(title);
			fileInfo.setFileId(id);
			fileInfo.setDescription(description);
			// hasdownload must hold digits, or Integer.parseInt throws NumberFormatException.
			fileInfo.setFinished(Integer.parseInt(hasdownload));
			fileInfo.setUrl(url);
			fileInfo.setStatus(status);
			fileInfo.setType(rowType);
			fileInfos.add(fileInfo);
		}
		cursor.close();
		return fileInfos;
	}

	/**
	 * Renames a BookLable row's id from oldId to id for the current user and book. execSQL binds
	 * the long bookId directly through the Object array.
	 */
	public static void updateBookLabelId(SQLiteDatabase db, String id, long bookId, String oldId) {
		db.beginTransaction();
		try {
			db.execSQL("update BookLable set id = ? where userId = ? and bookId = ? and id= ? ", new Object[] { id,
					AppConstants.currentUserId, bookId, oldId });
			KJLoger.log(logTag, "更新BookLable的id" + id);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes every BookLable row visible to queryTable whose arg1 equals arg's decimal text,
	 * matching the delete by bookId and id. markBookLabelsArg1 stamps every label, and
	 * insertBookLabel sets arg1 back to 1 for labels it sees again, so running this with the stamp
	 * value drops the labels that kept it.
	 */
	public static void deleteBookLabelsByArg(SQLiteDatabase db, int arg) {
		try {
			Cursor cursor = queryTable(db, "BookLable");
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String arg1 = cursor.getString(cursor.getColumnIndex("arg1"));
				if (arg1 != null && arg1.equals(arg + "")) {
					db.delete("BookLable",
							" bookId = ? and id = ? ",
							new String[] { bookId + "", id });
				}
			}
			db.setTransactionSuccessful();
			cursor.close();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the first FileInfo row of the current user whose bookId and type match the purchase,
	 * or null when none does. listHasBuyModels and findHasBuy use it to attach a file to each
	 * purchase.
	 */
	public static FileInfo findFileInfoOf(SQLiteDatabase db, HasBuyModel hasbuy) {
		if (hasbuy == null) {
			return null;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM FileInfo where userId = ? and bookId = ? and type = ?",
				new String[] { AppConstants.currentUserId + "",
						hasbuy.getId() + "", hasbuy.getType() + "" });
		while (cursor.moveToNext()) {
			String fileId = cursor.getString(cursor.getColumnIndex("fileId"));
			// Appending "" turns a null column into the text "null", so fileName, bookName, url
			// and image are never null by the time they are checked below.
			String fileName = cursor.getString(cursor.getColumnIndex("fileName")) + "";
			String bookName = cursor.getString(cursor.getColumnIndex("bookName")) + "";
			String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
			String url = cursor.getString(cursor.getColumnIndex("url")) + "";
			String image = cursor.getString(cursor.getColumnIndex("image")) + "";
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int length = cursor.getInt(cursor.getColumnIndex("length"));
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFileId(fileId);
			if (fileName != null) {
				fileInfo.setFileName(fileName);
			}
			if (bookName != null) {
				fileInfo.setBookName(bookName);
			}
			fileInfo.setBookId(bookId);
			if (url != null) {
				fileInfo.setUrl(url);
			}
			if (image != null) {
				fileInfo.setImage(image);
			}
			fileInfo.setStatus(status);
			fileInfo.setType(type);
			fileInfo.setLength(length);
			cursor.close();
			return fileInfo;
		}
		return null;
	}

	/**
	 * Copies the note's id into noteId on the BookNote row that matches the current user, the
	 * given book id and the note's uid. A null note is ignored.
	 */
	public static void updateBookNoteId(SQLiteDatabase db, MyNote note, String id) {
		if (note == null) {
			return;
		}
		db.beginTransaction();
		try {
			db.execSQL("update BookNote set noteId = ? where userId = ? and bookId = ? and uid = ?", new Object[] { note.getId(),
					AppConstants.currentUserId, id, note.getUid() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Confirms the label through findBookLabel, which also matches chapterName, then deletes by
	 * user, book, paragraph index and element index only. Returns the label as findBookLabel read
	 * it, or null when the label was not found or nothing was deleted.
	 */
	public static MyLable deleteBookLabel(SQLiteDatabase db, MyLable lable) {
		if (lable == null) {
			return null;
		}
		KJLoger.log(logTag, " 删除书签");
		MyLable dbLable = findBookLabel(db, lable);
		if (dbLable != null) {
			db.beginTransaction();
			try {
				int number = db.delete(
						"BookLable",
						"userId = ? and bookId = ? and paragraghIndex = ? and elementIndex = ? ",
						new String[] { AppConstants.currentUserId, lable.getBookId(), lable.getParagraghIndex() + "",
								lable.getElementIndex() + "" });

				db.setTransactionSuccessful();
				if (number == 0) {
					// Returning here still passes through the finally block, so the transaction
					// ends; it was already marked successful.
					return null;
				}
				KJLoger.log(logTag, " 删除书签成功 num = " + number);
			} finally {
				db.endTransaction();
			}
			return dbLable;
		}
		return null;
	}

	/**
	 * Lists every FileInfo row of the current user that matches the purchase's id and type. The
	 * mapping is the same as in findFileInfoOf except that length is not copied. Returns null for
	 * a null purchase.
	 */
	public static List<FileInfo> listFileInfosOf(SQLiteDatabase db, HasBuyModel hasbuy) {
		if (hasbuy == null) {
			return null;
		}
		db.beginTransaction();
		Cursor cursor = db.rawQuery("SELECT * FROM FileInfo where userId = ? and bookId = ? and type = ?",
				new String[] { AppConstants.currentUserId + "",
						hasbuy.getId() + "", hasbuy.getType() + "" });
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		try {
			while (cursor.moveToNext()) {
				String fileId = cursor.getString(cursor.getColumnIndex("fileId"));
				String fileName = cursor.getString(cursor.getColumnIndex("fileName")) + "";
				String bookName = cursor.getString(cursor.getColumnIndex("bookName")) + "";
				String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
				String url = cursor.getString(cursor.getColumnIndex("url")) + "";
				String image = cursor.getString(cursor.getColumnIndex("image")) + "";
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				FileInfo fileInfo = new FileInfo();
				fileInfo.setFileId(fileId);
				if (fileName != null) {
					fileInfo.setFileName(fileName);
				}
				if (bookName != null) {
					fileInfo.setBookName(bookName);
				}
				fileInfo.setBookId(bookId);
				if (url != null) {
					fileInfo.setUrl(url);
				}
				if (image != null) {
					fileInfo.setImage(image);
				}
				fileInfo.setStatus(status);
				fileInfo.setType(type);
				fileInfos.add(fileInfo);
			}
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return fileInfos;
	}

	/**
	 * Sets type to "2" on the current user's BookNote row with this book id and uid. findBookNote
	 * and listBookNotes read only type 2 rows, so this makes the note visible to them.
	 */
	public static void markBookNoteType(SQLiteDatabase db, String id, String name, String uid) {
		db.beginTransaction();
		try {
			db.execSQL("update BookNote set type = ? where userId = ? and bookId = ? and uid = ?",
					new Object[] { "2", AppConstants.currentUserId, id, uid });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * For each BookNote row whose arg1 equals arg, deletes it by bookId and noteId. When bcshadow
	 * is given, it also removes the reader bookmark found by uid and book name, with notify
	 * switched off first. markBookNotesArg1 stamps arg1 and insertBookNote resets it to 1 for
	 * notes seen again, so this clears the notes that kept the stamp.
	 */
	public static void deleteStaleNotes(SQLiteDatabase db, int arg, BookCollectionShadow bcshadow) {
		try {
			Cursor cursor = queryTable(db, "BookNote");
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
				String noteId = cursor.getString(cursor.getColumnIndex("noteId"));
				String arg1 = cursor.getString(cursor.getColumnIndex("arg1"));
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
				if (arg1 != null && arg1.equals(arg + "")) {
					db.delete("BookNote",
							" bookId = ? and noteId = ?", new String[] { bookId + "", noteId + "" });
					if (bcshadow != null) {
						Bookmark mark = bcshadow.getBookmarkNew(uid, bookName);
						if (mark != null) {
							mark.setNotify(false);
							bcshadow.deleteBookmark(mark);
							KJLoger.log(logTag, "删除不在服务器中的笔记id=" + noteId);
						}
					}
				}
			}
			db.setTransactionSuccessful();
			cursor.close();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns an empty list without touching the database when loggedIn is off. A type of 0 or
	 * -1 lists all non-trial purchases of the current user.
	 */
	public static List<HasBuyModel> listHasBuy(SQLiteDatabase db, int type, boolean isColmnArticle) {
		if (!AppConstants.loggedIn) {
			return new ArrayList<HasBuyModel>();
		}
		db.beginTransaction();
		List<HasBuyModel> hasBuyModels = new ArrayList<HasBuyModel>();
		try {
			Cursor cursor;
			// Both 0 and -1 take the unfiltered branch; any other value filters on type. Both
			// branches keep only rows with isTryRead 0.
			if (type == 0 || type == -1) {
				cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and isTryRead = ? order by accessTime desc ",
						new String[] { AppConstants.currentUserId, 0 + "" });
			} else {
				cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and type = ? and isTryRead = ? order by accessTime desc ",
						new String[] { AppConstants.currentUserId, type + "", 0 + "" });
			}
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				if (id == null) {
					continue;
				}
				int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
				int rowType = cursor.getInt(cursor.getColumnIndex("type"));
				int finished = cursor.getInt(cursor.getColumnIndex("finished"));
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				String hasRead = cursor.getString(cursor.getColumnIndex("hasRead"));
				String name = cursor.getString(cursor.getColumnIndex("name")) + "";
				int accessTime = cursor.getInt(cursor.getColumnIndex("accessTime"));
				int length = cursor.getInt(cursor.getColumnIndex("length"));
				String authorName = cursor.getString(cursor.getColumnIndex("authorName")) + "";
				String faceImageUrl = cursor.getString(cursor.getColumnIndex("faceImageUrl")) + "";
				String abstractInfo = cursor.getString(cursor.getColumnIndex("abstractInfo")) + "";
				String orderId = cursor.getString(cursor.getColumnIndex("orderId")) + "";
				String fromJournal = cursor.getString(cursor.getColumnIndex("fromJournal")) + "";
				String journalId = cursor.getString(cursor.getColumnIndex("journalId")) + "";
				int resCount = cursor.getInt(cursor.getColumnIndex("resCount"));
				// The file comes from Downloading: getDownloadingFile when isColmnArticle is set,
				// getDownloadedFileInfo otherwise. A row whose lookup returns null is left out of
				// the result.
				FileInfo fileInfo;
				if (isColmnArticle) {
					fileInfo = getDownloadingFile(DbManager.getInstance().getWritableDatabase(), id, rowType);
				} else {
					fileInfo = getDownloadedFileInfo(DbManager.getInstance().getWritableDatabase(), id, rowType);
				}
				List<FileInfo> subFileInfos = null;
				if (fileInfo != null) {
					fileInfo.setResCount(resCount);
					// For type 3 the children are the Downloading rows with pid equal to this id
					// and type 14. Their lengths and finished counts are added to the HasBuy row's
					// own. Example: a stored length of 100 with children of 30 and 50 gives 180.
					if (rowType == 3) {
						subFileInfos = getCourseDownloads(db, id, 14);
						for (FileInfo file : subFileInfos) {
							length += file.getLength();
							finished += file.getFinished();
						}
						fileInfo.setLength(length);
						fileInfo.setFinished(finished);
						KJLoger.log(logTag, "统计课程文件大小length=" + length + " finished = " + finished);
					}
					HasBuyModel hasbuyModel = new HasBuyModel();
					hasbuyModel.setId(id);
					hasbuyModel.setType(rowType);
					hasbuyModel.setFinished(finished);
					hasbuyModel.setState(state);
					// Only a total of zero falls back to the length of the Downloading row found
					// above.
					if (length == 0) {
						length = fileInfo.getLength();
					}
					hasbuyModel.setLength(length);
					hasbuyModel.setName(name + "");
					hasbuyModel.setAuthorName(authorName + "");
					hasbuyModel.setFaceImageUrl(faceImageUrl + "");
					hasbuyModel.setAbstractInfo(abstractInfo + "");
					hasbuyModel.setIsNew(isNew);
					hasbuyModel.setHasRead(hasRead);
					hasbuyModel.setAccessTime(accessTime);
					hasbuyModel.setFileInfo(fileInfo);
					hasbuyModel.setOrderId(orderId);
					hasbuyModel.setResCount(resCount);
					hasbuyModel.setFromJournal(fromJournal);
					hasbuyModel.setJournalId(journalId);
					// The children always go onto the FileInfo, but onto the model only when the
					// list is non-empty.
					if (rowType == 3) {
						if (MyUtil.isNotEmpty(subFileInfos)) {
							hasbuyModel.setFileInfoList(subFileInfos);
						}
						fileInfo.setChild(subFileInfos);
					}
					hasBuyModels.add(hasbuyModel);
				}
			}
			db.setTransactionSuccessful();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			db.endTransaction();
		}
		return hasBuyModels;
	}

	/**
	 * Sets status and isNew = 1 on the current user's Cart row; a null id is ignored.
	 */
	public static void updateCartStatusAndNew(String id, int type, int status, SQLiteDatabase db) {
		if (id == null) {
			return;
		}
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			values.put("isNew", 1);
			db.update("Cart", values, "userId = ? and id = ? and type = ?", new String[] {
					AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "更新已购状态成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the Cart row of the given userId, which need not be the current user. When a row
	 * goes, it lowers cartCount by one and broadcasts the new count.
	 */
	public static void removeCartItem(Context context, CartModel cart, SQLiteDatabase db, String userId) {
		if (cart == null) {
			return;
		}
		KJLoger.log(logTag, " 删除购物车");
		db.beginTransaction();
		try {
			int number = db.delete("Cart", "userId = ? and id = ? and type = ?", new String[] { userId, cart.getId(),
					cart.getType() + "" });
			if (number != 0) {
				KJLoger.log(logTag, " 删除购物车成功 num = " + number);
				adjustCount(context, false, 1);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Type 0 lists all of the current user's purchases. Otherwise params[0], cast to Integer (so
	 * it must be one), filters on isRecently; with no params, trial rows are excluded. Unlike
	 * listHasBuy, each row is kept even when findFileInfoOf finds no file, leaving its FileInfo
	 * null.
	 */
	public static List<HasBuyModel> listHasBuyModels(SQLiteDatabase db, int type, Object... params) {
		db.beginTransaction();
		List<HasBuyModel> hasBuyModels = new ArrayList<HasBuyModel>();
		try {
			Cursor cursor = null;
			if (type == 0) {
				cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? order by accessTime desc ",
						new String[] { AppConstants.currentUserId });
			} else {
				if (params != null && params.length > 0) {
					int isRecently = (Integer) params[0];
					cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and type = ? and isRecently = ? order by accessTime desc ",
							new String[] { AppConstants.currentUserId,
									type + "", isRecently + "" });
				} else {
					cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and type = ? and isTryRead = ? order by accessTime desc ",
							new String[] { AppConstants.currentUserId,
									type + "", 0 + "" });
				}
			}
			while (cursor.moveToNext()) {
				String userId = cursor.getString(cursor.getColumnIndex("userId"));
				String id = cursor.getString(cursor.getColumnIndex("id"));
				if (id == null) {
					continue;
				}
				int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
				int rowType = cursor.getInt(cursor.getColumnIndex("type"));
				int finished = cursor.getInt(cursor.getColumnIndex("finished"));
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				String hasRead = cursor.getString(cursor.getColumnIndex("hasRead"));
				String name = cursor.getString(cursor.getColumnIndex("name")) + "";
				int accessTime = cursor.getInt(cursor.getColumnIndex("accessTime"));
				int length = cursor.getInt(cursor.getColumnIndex("length"));
				String authorName = cursor.getString(cursor.getColumnIndex("authorName")) + "";
				String faceImageUrl = cursor.getString(cursor.getColumnIndex("faceImageUrl")) + "";
				String abstractInfo = cursor.getString(cursor.getColumnIndex("abstractInfo")) + "";
				String orderId = cursor.getString(cursor.getColumnIndex("orderId")) + "";
				String fromJournal = cursor.getString(cursor.getColumnIndex("fromJournal")) + "";
				String journalId = cursor.getString(cursor.getColumnIndex("journalId")) + "";
				int resCount = cursor.getInt(cursor.getColumnIndex("resCount"));
				String isAccess = cursor.getString(cursor.getColumnIndex("isAccess")) + "";
				HasBuyModel hasbuyModel = new HasBuyModel();
				hasbuyModel.setId(id);
				hasbuyModel.setType(rowType);
				hasbuyModel.setFinished(finished);
				hasbuyModel.setState(state);
				hasbuyModel.setLength(length);
				hasbuyModel.setName(name + "");
				hasbuyModel.setAuthorName(authorName + "");
				hasbuyModel.setFaceImageUrl(faceImageUrl + "");
				hasbuyModel.setAbstractInfo(abstractInfo + "");
				hasbuyModel.setIsNew(isNew);
				hasbuyModel.setHasRead(hasRead);
				hasbuyModel.setAccessTime(accessTime);
				FileInfo fileInfo = findFileInfoOf(db, hasbuyModel);
				hasbuyModel.setFileInfo(fileInfo);
				hasbuyModel.setOrderId(orderId);
				hasbuyModel.setResCount(resCount);
				hasbuyModel.setFromJournal(fromJournal);
				hasbuyModel.setJournalId(journalId);
				hasbuyModel.setIsAccess(isAccess);
				hasBuyModels.add(hasbuyModel);
			}
			db.setTransactionSuccessful();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			db.endTransaction();
		}
		return hasBuyModels;
	}

	/**
	 * Sets isNew on the current user's Cart row with this id and type. updateHasBuyIsNew calls it
	 * so the cart and the purchase flag stay in step.
	 */
	public static void updateCartIsNew(SQLiteDatabase db, int isNew, String id, int type) {
		db.beginTransaction();
		try {
			db.execSQL("update Cart set isNew = ? where userId = ? and id = ? and type = ?",
					new Object[] { isNew, AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "更新new 的状态成功" + isNew);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the Downloading rows with this id and type for any user. Returns false for a null id
	 * or when no row was removed.
	 */
	public static boolean deleteDownloadingById(SQLiteDatabase db, String id, int type) {
		if (id == null) {
			return false;
		}
		boolean ret = false;
		db.beginTransaction();
		try {
			int number = db.delete("Downloading",
					"id = ? and type = ? ",
					new String[] { id, String.valueOf(type) });
			ret = number != 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Returns the current user's first HasBuy row with this type and id, or null. When FileInfo
	 * has no matching row, it substitutes hasBuyToFileInfo, so the returned model always carries a
	 * FileInfo with resCount set.
	 */
	public static HasBuyModel findHasBuy(SQLiteDatabase db, int type, String id) {
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and type = ? and id = ? ",
					new String[] { AppConstants.currentUserId, type + "", id });
			while (cursor.moveToNext()) {
				String rowId = cursor.getString(cursor.getColumnIndex("id"));
				if (rowId == null) {
					continue;
				}
				int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
				int rowType = cursor.getInt(cursor.getColumnIndex("type"));
				int finished = cursor.getInt(cursor.getColumnIndex("finished"));
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				String hasRead = cursor.getString(cursor.getColumnIndex("hasRead"));
				String name = cursor.getString(cursor.getColumnIndex("name")) + "";

				int accessTime = cursor.getInt(cursor.getColumnIndex("accessTime"));
				int length = cursor.getInt(cursor.getColumnIndex("length"));
				String authorName = cursor.getString(cursor.getColumnIndex("authorName")) + "";
				String faceImageUrl = cursor.getString(cursor.getColumnIndex("faceImageUrl")) + "";
				String abstractInfo = cursor.getString(cursor.getColumnIndex("abstractInfo")) + "";
				String orderId = cursor.getString(cursor.getColumnIndex("orderId")) + "";
				String fromJournal = cursor.getString(cursor.getColumnIndex("fromJournal")) + "";
				String journalId = cursor.getString(cursor.getColumnIndex("journalId")) + "";
				String isAccess = cursor.getString(cursor.getColumnIndex("isAccess")) + "";
				int resCount = cursor.getInt(cursor.getColumnIndex("resCount"));
				HasBuyModel hasbuyModel = new HasBuyModel();
				hasbuyModel.setId(rowId);
				hasbuyModel.setType(rowType);
				hasbuyModel.setFinished(finished);
				hasbuyModel.setState(state);
				hasbuyModel.setLength(length);
				hasbuyModel.setName(name + "");
				hasbuyModel.setAuthorName(authorName + "");
				hasbuyModel.setFaceImageUrl(faceImageUrl + "");
				hasbuyModel.setAbstractInfo(abstractInfo + "");
				hasbuyModel.setIsNew(isNew);
				hasbuyModel.setHasRead(hasRead);
				hasbuyModel.setAccessTime(accessTime);
				FileInfo fileInfo = findFileInfoOf(db, hasbuyModel);

				hasbuyModel.setFileInfo(fileInfo);
				if (hasbuyModel.getFileInfo() == null) {
					hasbuyModel.setFileInfo(hasBuyToFileInfo(hasbuyModel));
				}
				if (hasbuyModel.getFileInfo() != null) {
					hasbuyModel.getFileInfo().setResCount(resCount);
				}
				hasbuyModel.setOrderId(orderId);
				hasbuyModel.setResCount(resCount);
				hasbuyModel.setFromJournal(fromJournal);
				hasbuyModel.setJournalId(journalId);
				hasbuyModel.setIsAccess(isAccess);
				return hasbuyModel;
			}
			db.setTransactionSuccessful();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			db.endTransaction();
		}
		return null;
	}

	/**
	 * Writes status on the current user's Cart row. Unlike updateCartStatusAndNew, this leaves
	 * isNew alone.
	 */
	public static void updateCartState(String id, int type, int status, SQLiteDatabase db) {
		if (id == null) {
			return;
		}
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			db.update("Cart", values, "userId = ? and id = ? and type = ?", new String[] {
					AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "更新已购状态成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes every Downloading row whose pid equals id, for any user and type. It is synchronized
	 * on the class, together with the other synchronized helpers here.
	 */
	public static synchronized boolean deleteDownloadingByPid(SQLiteDatabase db, String id) {
		boolean ret;
		db.beginTransaction();
		try {
			int number = db.delete("Downloading", "pid = ?", new String[] { id });
			ret = number != 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Lists the Downloading rows of type 5 or 6 whose status is 2, across all users. Unlike
	 * getUnfinishedDocuments, it neither copies status into the FileInfo nor sets isComplete. Null
	 * or zero columns keep the FileInfo defaults.
	 */
	public static List<FileInfo> getFinishedDocuments(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where  status = 2 and (type = 5 or type = 6)", null);
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		FileInfo fileInfo = null;
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("title"));
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String image = cursor.getString(cursor.getColumnIndex("image"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String description = cursor.getString(cursor
					.getColumnIndex("description"));
			int fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			String hasdownload = cursor.getString(cursor
					.getColumnIndex("hasdownload"));
			String tag1 = cursor.getString(cursor.getColumnIndex("tag1"));
			String tag2 = cursor.getString(cursor.getColumnIndex("tag2"));
			String tag3 = cursor.getString(cursor.getColumnIndex("tag3"));
			String textFileUrl = cursor.getString(cursor
					.getColumnIndex("textFileUrl"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String reader = cursor.getString(cursor.getColumnIndex("reader"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			String wengao = cursor.getString(cursor.getColumnIndex("wengao"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int time = cursor.getInt(cursor.getColumnIndex("time"));
			KJLoger.log(logTag, " 已下载中的type = " + type);
			KJLoger.log(logTag, " 已下载中的status = " + status);
			fileInfo = new FileInfo();
			if (fileSize != 0) {
				fileInfo.setLength(fileSize);
			}
			if (image != null) {
				fileInfo.setImage(image);
			}
			if (name != null) {
				fileInfo.setFileName(name);
			}
			if (id != null) {
				fileInfo.setFileId(id);
			}
			if (description != null) {
				fileInfo.setDescription(description);
			}
			if (hasdownload != null) {
				// A non-null hasdownload must be numeric for Integer.parseInt.
				fileInfo.setFinished(Integer.parseInt(hasdownload));
			}
			if (url != null) {
				fileInfo.setUrl(url);
			}
			if (tag1 != null) {
				fileInfo.setTag1(tag1);
			}
			if (tag2 != null) {
				fileInfo.setTag2(tag2);
			}
			if (tag3 != null) {
				fileInfo.setTag3(tag3);
			}
			if (type != 0) {
				fileInfo.setType(type);
			}
			if (time != 0) {
				fileInfo.setTime(time);
			}
			if (textFileUrl != null) {
				fileInfo.setTextFileUrl(textFileUrl);
			}
			if (author != null) {
				fileInfo.setAuthor(author);
			}
			if (reader != null) {
				fileInfo.setReader(reader);
			}
			if (source != null) {
				fileInfo.setSource(source);
			}
			if (wengao != null) {
				fileInfo.setWengao(wengao);
			}
			fileInfos.add(fileInfo);
		}
		cursor.close();
		return fileInfos;
	}

	/**
	 * Stores json on the current user's Column row with this id and type; the type is bound as an
	 * integer.
	 */
	public static void updateColumnJson(SQLiteDatabase db, String id, int type, String json) {
		db.beginTransaction();
		try {
			db.execSQL("update Column set json = ? where userId = ? and id = ? and type = ?", new Object[] { json,
					AppConstants.currentUserId, id, type });
			KJLoger.log(logTag, "更新Column json为" + json);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same delete as deleteDownloadingById but without the null check, and synchronized on the
	 * class.
	 */
	public static synchronized boolean removeDownloadingRecord(SQLiteDatabase db, String id, int type) {
		boolean ret = false;
		db.beginTransaction();
		try {
			int number = db.delete("Downloading", "id = ? and type = ?", new String[] { id,
					String.valueOf(type) });
			ret = number != 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Returns the first Downloading row with this id and type whose status is 2, for any user, or
	 * null. This is the status 2 counterpart of getDownloadingFile and does not set bookId.
	 */
	public static FileInfo getDownloadedFileInfo(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where status = ? and id= ? and type = ?",
				new String[] { String.valueOf(2), id, String.valueOf(type) });
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			String rowId = cursor.getString(cursor.getColumnIndex("id"));
			String image = cursor.getString(cursor.getColumnIndex("image"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			int fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
			String hasdownload = cursor.getString(cursor.getColumnIndex("hasdownload"));
			String tag1 = cursor.getString(cursor.getColumnIndex("tag1"));
			String tag2 = cursor.getString(cursor.getColumnIndex("tag2"));
			String tag3 = cursor.getString(cursor.getColumnIndex("tag3"));
			String textFileUrl = cursor.getString(cursor.getColumnIndex("textFileUrl"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String reader = cursor.getString(cursor.getColumnIndex("reader"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			String wengao = cursor.getString(cursor.getColumnIndex("wengao"));
			int rowType = cursor.getInt(cursor.getColumnIndex("type"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int time = cursor.getInt(cursor.getColumnIndex("time"));
			KJLoger.log(logTag, " 已下载中的type = " + rowType);
			KJLoger.log(logTag, " 已下载中的status = " + status);
			FileInfo fileInfo = new FileInfo();
			if (fileSize != 0) {
				fileInfo.setLength(fileSize);
			}
			fileInfo.setStatus(status);
			if (image != null) {
				fileInfo.setImage(image);
			}
			if (title != null) {
				fileInfo.setFileName(title);
			}
			if (rowId != null) {
				fileInfo.setFileId(rowId);
			}
			if (description != null) {
				fileInfo.setDescription(description);
			}
			if (hasdownload != null) {
				fileInfo.setFinished(Integer.parseInt(hasdownload));
			}
			if (url != null) {
				fileInfo.setUrl(url);
			}
			if (tag1 != null) {
				fileInfo.setTag1(tag1);
			}
			if (tag2 != null) {
				fileInfo.setTag2(tag2);
			}
			if (tag3 != null) {
				fileInfo.setTag3(tag3);
			}
			if (rowType != 0) {
				fileInfo.setType(rowType);
			}
			if (time != 0) {
				fileInfo.setTime(time);
			}
			if (textFileUrl != null) {
				fileInfo.setTextFileUrl(textFileUrl);
			}
			if (author != null) {
				fileInfo.setAuthor(author);
			}
			if (reader != null) {
				fileInfo.setReader(reader);
			}
			if (source != null) {
				fileInfo.setSource(source);
			}
			if (wengao != null) {
				fileInfo.setWengao(wengao);
			}
			return fileInfo;
		}
		cursor.close();
		return null;
	}

	/**
	 * Does nothing unless the current user has a type 3 Column row with this id. It then stores
	 * readId and readProgress, which getColumnReadProgress returns only when asked with the same
	 * readId.
	 */
	public static void updateColumnReadProgress(SQLiteDatabase db, String id, String readId, int readProgress) {
		if (!existsInTable(db, "Column", id, 3)) {
			return;
		}
		db.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			KJLoger.log(logTag, "readId=" + readId);
			contentValues.put("readId", readId);
			contentValues.put("readProgress", readProgress);
			KJLoger.log(logTag, "更新课程阅读进度readProgress=" + readProgress);
			int count = db.update("Column", contentValues,
					"userId = ? and id = ? and type= ?",
					new String[] { AppConstants.currentUserId, id, "3" });
			KJLoger.log(logTag, "更新课程阅读进度a=" + count);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the Downloading rows with this pid and type for any user. Returns false for a null
	 * pid or when nothing matched.
	 */
	public static boolean deleteDownloadingByPidAndType(SQLiteDatabase db, String pid, int type) {
		if (pid == null) {
			return false;
		}
		boolean ret = false;
		db.beginTransaction();
		try {
			int number = db.delete("Downloading",
					"pid = ? and type = ? ", new String[] { pid, String.valueOf(type) });
			ret = number != 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Returns hasRead from the current user's first HasBuy row with this id and type, or "" when
	 * there is no row; a row whose column is null gives null.
	 */
	public static String getHasReadProgress(SQLiteDatabase db, String id, int type) {
		KJLoger.log(logTag, "getHasReader type = " + type);
		Cursor cursor = db.rawQuery(
				"SELECT * FROM HasBuy where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId + "", id + "", type + "" });
		while (cursor.moveToNext()) {
			String hasread = cursor.getString(cursor.getColumnIndex("hasRead"));
			cursor.close();
			KJLoger.log(logTag, "hasread==" + hasread);
			return hasread;
		}
		cursor.close();
		return "";
	}

	/**
	 * Stores the reader value on the current user's Downloading row. When no row exists yet, it
	 * inserts one holding only userId, id, type and reader, and the other columns take their table
	 * defaults. getDownloadReader reads the value back, and addHasBuy uses it when a new purchase
	 * arrives without hasRead.
	 */
	public static void saveDownloadReader(SQLiteDatabase db, String hasRead, String id, int type) {
		KJLoger.log(logTag, "已读进度:" + hasRead);
		db.beginTransaction();
		try {
			if (isDownloadingExists(db, id, type)) {
				KJLoger.log(logTag, "更新已删的已读进度");
				db.execSQL("update Downloading set reader = ? where userId = ? and id = ? and type = ? ", new Object[] { hasRead,
						AppConstants.currentUserId, id, type + "" });

				KJLoger.log(logTag, "更新已读进度成功" + hasRead);
			} else {
				KJLoger.log(logTag, "插入已删的已读进度");
				db.execSQL("insert into Downloading(userId,id,type,reader) values (?,?,?,?)",
						new Object[] { AppConstants.currentUserId, id, type, hasRead });

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * In one transaction, deletes every Downloading and FileInfo row whose status is not 2, for
	 * all users, then deletes local files for each purchase. The list must not be null. Returns
	 * true when the first Downloading delete removed at least one row. Files removed from disk
	 * stay removed whatever happens to the transaction.
	 */
	public static boolean replaceDownloadList(SQLiteDatabase db, List<HasBuyModel> downloadList) {
		try {
			boolean ret = false;
			db.beginTransaction();
			int downloadingRows = db.delete("Downloading", "status != 2", null);
			int fileInfoRows = db.delete("FileInfo", "status != 2", null);
			for (HasBuyModel hasBuyModel : downloadList) {
				// A type 3 purchase drops all its child Downloading rows (any status) and deletes
				// the local file of each listed child whose status is 1 or 2. Any other type
				// deletes the single file path built from its type and id.
				if (hasBuyModel.getType() == 3) {
					int columnDelete = db.delete("Downloading", "pid = ?", new String[] { hasBuyModel.getId() });
					KJLoger.log(logTag, "columnDelete:" + columnDelete);
					List<FileInfo> files = hasBuyModel.getFileInfoList();
					if (!MyUtil.isEmptyValue(files)) {
						for (FileInfo fileInfo : files) {
							if (fileInfo != null
									&& (fileInfo.getStatus() == 2 || fileInfo
											.getStatus() == 1)) {
								deleteFileByName(fileInfo.getFileId(), fileInfo.getUrl());
							}
						}
					}
				} else {
					deleteFileByType(hasBuyModel.getType(), hasBuyModel.getId());
				}
			}
			KJLoger.log(logTag, "deleteDownloading:" + downloadingRows + " fileDelete=" + fileInfoRows);
			ret = (downloadingRows != 0);
			db.setTransactionSuccessful();
			return ret;
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Maps the current user's Column rows with this id and type to Material objects, with the
	 * format fixed at 7. Null text columns keep the Material defaults, while html and click_count
	 * are copied as they are.
	 */
	public static List<Material> listColumnMaterials(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery(
				"SELECT * FROM Column where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId + "", id + "", type + "" });
		List<Material> materials = new ArrayList<Material>();
		while (cursor.moveToNext()) {
			String column_id = cursor.getString(cursor.getColumnIndex("id"));
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String brief = cursor.getString(cursor.getColumnIndex("brief"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			String html = cursor.getString(cursor.getColumnIndex("html"));
			int click_count = cursor.getInt(cursor.getColumnIndex("click_count"));
			Material material = new Material();
			material.setId(column_id);
			material.setFormat(7);
			material.setCount(count);
			if (title != null) {
				material.setTitleCn(title);
			}
			if (brief != null) {
				material.setBrief(brief);
			}
			if (author != null) {
				material.setAuthorName(author);
			}
			if (time != null) {
				material.setShelvesDate(time);
			}
			if (source != null) {
				material.setProvenance(source);
			}
			material.setHtml(html);
			material.setClickCnt(click_count);
			materials.add(material);
		}
		cursor.close();
		return materials;
	}

	/**
	 * Writes status on the Downloading rows with this id and type for all users. resetDownloads
	 * uses it to set 0.
	 */
	public static void updateDownloadStatus(SQLiteDatabase db, String id, int type, int status) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			db.update("Downloading", values, " id = ? and type = ? ", new String[] { id + "", type + "" });
			KJLoger.log(logTag, "updateDownloadState 的状态成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the Favorite row of the given userId, id and type. When a row goes and
	 * isNeedBroadcast is true, it lowers userFavoriteCount by one and broadcasts. Returns whether
	 * a row was removed.
	 */
	public static boolean deleteFavorite(Context context, SQLiteDatabase db, String userId, String id, int type,
			boolean isNeedBroadcast) {
		db.beginTransaction();
		boolean ret = false;
		try {
			int number = db.delete("Favorite",
					"userId = ? and id = ? and type = ?",
					new String[] { userId, id, type + "" });
			if (number != 0) {
				if (isNeedBroadcast) {
					adjustCount(context, false, 3);
				}
				ret = true;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Returns up to 20 of the current user's headName rows, newest time first, each marked local.
	 * The filter uses AppConstants.currentUserId.
	 */
	public static List<InvoiceHead> listRecentInvoiceHeads(SQLiteDatabase db, String userId) {
		String orderBy = "time";
		String sql = "SELECT * FROM headName where userId = ? order by " + orderBy + " desc limit " + 20;
		List<InvoiceHead> invoiceHeads = new ArrayList<InvoiceHead>();
		Cursor cursor = db.rawQuery(sql, new String[] { AppConstants.currentUserId });
		while (cursor.moveToNext()) {
			InvoiceHead invoiceHead = new InvoiceHead();
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String taxNo = cursor.getString(cursor.getColumnIndex("taxNo"));
			invoiceHead.setName(title);
			invoiceHead.setTaxId(taxNo);
			invoiceHead.setLocal(true);
			invoiceHeads.add(invoiceHead);
		}
		cursor.close();
		return invoiceHeads;
	}

	/**
	 * Stores arg1 on the current user's FileInfo row with this file id and type.
	 */
	public static void updateFileInfoArg1(SQLiteDatabase db, String id, int type, String arg1) {
		db.beginTransaction();
		try {
			db.execSQL("update FileInfo set arg1 = ? where userId = ? and fileId = ? and type = ?", new Object[] { arg1,
					AppConstants.currentUserId, id, type });
			KJLoger.log(logTag, "更新FileInfo arg1为" + arg1);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the file at MyUtil.buildFilePath(type, name). Returns false when the file is missing
	 * or File.delete fails. The method is synchronized on the class.
	 */
	public static synchronized boolean deleteFileByType(int type, String name) {
		boolean ret = false;
		String path = null;
		path = MyUtil.buildFilePath(type, name);
		File file = new File(path);
		if (file.exists()) {
			ret = file.delete();
			KJLoger.log(logTag, "文件删除 delete = " + ret);
		}
		return ret;
	}

	/**
	 * Returns the five most recent searchHistory titles of the current user, newest first.
	 */
	public static List<History> listSearchHistory(SQLiteDatabase db, String userId) {
		String orderBy = "time";
		String sql = "SELECT * FROM searchHistory where userId = ? order by " + orderBy
				+ " desc limit " + 5;
		List<History> histories = new ArrayList<History>();
		Cursor cursor = db.rawQuery(sql, new String[] { AppConstants.currentUserId });
		while (cursor.moveToNext()) {
			History history = new History();
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			history.setTitle(title);
			histories.add(history);
		}
		cursor.close();
		return histories;
	}

	/**
	 * Writes status on the current user's FileInfo row. setDownloadingStatus calls it after
	 * updating Downloading so both tables agree.
	 */
	public static void updateFileInfoStatus(SQLiteDatabase db, String id, int type, int status) {
		db.beginTransaction();
		try {
			db.execSQL("update FileInfo set status = ? where userId = ? and fileId = ? and type = ?", new Object[] {
					status, AppConstants.currentUserId, id, type });
			KJLoger.log(logTag, "更新FileInfo state为" + status);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the file at MyUtil.buildDownloadPath(id, url). Returns false when the file is
	 * missing or the delete fails.
	 */
	public static synchronized boolean deleteFileByName(String id, String url) {
		boolean ret = false;
		String path = null;
		path = MyUtil.buildDownloadPath(id, url);
		File file = new File(path);
		if (file.exists()) {
			ret = file.delete();
			KJLoger.log(logTag, "文件删除 delete = " + ret + "  name=" + id);
		}
		return ret;
	}

	/**
	 * Reads the per-type preference flag from "UserInfo": type 7 uses getLocalBook, 3 uses
	 * getLocalColumn, 8 uses getLocalArticle and 9 uses getLocalMasterplate. Any other type, or a
	 * null context, gives false.
	 */
	public static boolean isLocalFlagSet(Context context, int type) {
		if (context == null) {
			return false;
		}
		boolean flang = false;
		if (type == 7) {
			flang = PreferenceHelper.readBoolean(context, "UserInfo",
					"getLocalBook", false);
		} else if (type == 3) {
			flang = PreferenceHelper.readBoolean(context, "UserInfo",
					"getLocalColumn", false);
		} else if (type == 8) {
			flang = PreferenceHelper.readBoolean(context, "UserInfo",
					"getLocalArticle", false);
		} else if (type == 9) {
			flang = PreferenceHelper.readBoolean(context, "UserInfo",
					"getLocalMasterplate", false);
		}
		return flang;
	}

	/**
	 * Updates the current user's FileInfo url, and its length only when fileSize is positive, so a
	 * 0 size keeps the stored length. An empty or null url is logged and nothing is written.
	 */
	public static void updateFileInfoUrl(SQLiteDatabase db, String id, int type, String url, int fileSize) {
		if (TextUtils.isEmpty(url)) {
			KJLoger.log(logTag, "地址空");
			return;
		}
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("url", url);
			if (fileSize > 0) {
				values.put("length", fileSize);
			}
			db.update("FileInfo", values, "userId = ? and fileId = ? and type = ?", new String[] {
					AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "更新url 的地址为" + url);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the current user's FileInfo rows whose bookId and type match. Returns false for a
	 * null id or when no row was removed.
	 */
	public static boolean deleteFileInfoByBook(SQLiteDatabase db, String id, int type) {
		if (id == null) {
			return false;
		}
		boolean ret = false;
		db.beginTransaction();
		try {
			int number = db.delete("FileInfo",
					"userId = ? and bookId = ? and type = ? ",
					new String[] { AppConstants.currentUserId, id, String.valueOf(type) });
			ret = number != 0;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Lists the Cart rows of every user whose status is 3 as Book objects carrying only id and
	 * type. Rows missing a title or id are skipped.
	 */
	public static List<Book> listCartBooks(SQLiteDatabase db) {

		Cursor cursor = db.rawQuery("SELECT * FROM Cart where status = ?",
				new String[] { "3" });
		List<Book> carts = new ArrayList<Book>();
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			if (title != null && id != null) {
				Book item = new Book();
				item.setId(id);
				item.setType(type);
				carts.add(item);
			}
		}
		cursor.close();
		return carts;
	}

	/**
	 * Checks for the row with isFileInfoExists, which ignores the user, and then updates url on
	 * every FileInfo row with this file id and type. When no row exists, it inserts one for the
	 * current user with exist = 1. The nullColumnHack "url" only matters if values were empty, and
	 * here url is always present.
	 */
	public static void saveFileUrl(SQLiteDatabase db, String id, int type, String url) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("url", url);
			if (isFileInfoExists(db, id, type)) {
				db.update("FileInfo", values, "fileId = ? and type = ?", new String[] {
						id + "", type + "" });
				KJLoger.log(logTag, "updateFileUrls 的状态成功url=" + url);
			} else {
				values.put("userId", AppConstants.currentUserId);
				values.put("fileId", id);
				values.put("type", type);
				values.put("exist", 1);
				long number = db.insert("FileInfo", "url", values);
				KJLoger.log(logTag, "db.insert FileUrls 的状态成功 row=" + number);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns false without touching the table when isFollowing finds no row. Otherwise it deletes
	 * the current user's Follow row outside any transaction of its own and, on success, lowers
	 * userFollowCount by one and broadcasts.
	 */
	public static boolean unfollow(Context context, SQLiteDatabase db, String id, int type) {
		if (!isFollowing(db, id, type)) {
			return false;
		}
		boolean ret = false;
		int number = db.delete("Follow",
				"userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId, id + "", type + "" });
		if (number != 0) {
			ret = true;
			KJLoger.log(logTag, "删除成功");
			adjustCount(context, false, 2);
		}
		return ret;
	}

	/**
	 * Returns readId from the current user's type 3 Column row with this id, or null when there is
	 * no such row.
	 */
	public static String getColumnReadId(SQLiteDatabase db, String id) {
		Cursor cursor = db.rawQuery("SELECT readId FROM Column where userId = ? and id = ? and type = ?", new String[] {
				AppConstants.currentUserId + "", id + "", "3" });
		while (cursor.moveToNext()) {
			String readId = cursor.getString(cursor.getColumnIndex("readId"));
			return readId;
		}
		cursor.close();
		return null;
	}

	/**
	 * Stores fromJournal on the current user's HasBuy row. addHasBuy calls it for types 8 and 9
	 * when the stored value is empty and the incoming one is not.
	 */
	public static void updateHasBuyFromJournal(SQLiteDatabase db, String id, int type, String fromJournal) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			KJLoger.log(logTag, "update fromJournal=" + fromJournal);
			values.put("fromJournal", fromJournal);
			int count = db.update("HasBuy", values, "userId = ? and id = ? and type= ?", new String[] {
					AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "updateFromJounal是否成功：" + (count > 0));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The delete runs only after isHasBuyExists finds a row. Returns false for a null id, for no
	 * row, or when nothing was removed.
	 */
	public static boolean deleteHasBuy(String id, int type, SQLiteDatabase db) {
		if (id == null) {
			return false;
		}
		boolean ret = false;
		boolean exist = isHasBuyExists(db, id, type);
		if (exist) {
			db.beginTransaction();
			try {
				int number = db.delete("HasBuy",
						"userId = ? and id = ? and type = ? ",
						new String[] { AppConstants.currentUserId, id, String.valueOf(type) });
				ret = number != 0;
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 * Returns readPId from the current user's type 3 Column row, or null when there is none.
	 */
	public static String getColumnReadPId(SQLiteDatabase db, String id) {
		Cursor cursor = db.rawQuery("SELECT readPId FROM Column where userId = ? and id = ? and type = ?", new String[] {
				AppConstants.currentUserId + "", id + "", "3" });
		while (cursor.moveToNext()) {
			String readId = cursor.getString(cursor.getColumnIndex("readPId"));
			return readId;
		}
		cursor.close();
		return null;
	}

	/**
	 * Writes an empty string, not null, into fromJournal. addHasBuy treats that value as unset
	 * through isEmptyValue and can fill it again.
	 */
	public static void clearHasBuyFromJournal(SQLiteDatabase db, String id, int type) {
		db.beginTransaction();
		try {
			db.execSQL("update HasBuy set fromJournal = ? where userId = ? and id = ? and type = ?",
					new Object[] { "", AppConstants.currentUserId, id, type + "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the headName rows of this userId whose title equals the head's name. Returns false
	 * for a null head or when nothing was removed.
	 */
	public static boolean deleteInvoiceHead(InvoiceHead head, SQLiteDatabase db, String userId) {
		if (head == null) {
			return false;
		}
		int number = 0;
		db.beginTransaction();
		try {
			String whereClause = "userId = ? and title = ?";
			number = db.delete("headName", whereClause,
					new String[] { userId, head.getName() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return number > 0 ? true : false;
	}

	/**
	 * Returns the five most recent ReaderSearch titles of the current user, newest first.
	 */
	public static List<History> listReaderSearch(SQLiteDatabase db) {
		String orderBy = "time";
		String sql = "SELECT * FROM ReaderSearch where userId = ? order by " + orderBy + " desc limit "
				+ 5;
		List<History> histories = new ArrayList<History>();
		Cursor cursor = db.rawQuery(sql, new String[] { AppConstants.currentUserId });
		while (cursor.moveToNext()) {
			History history = new History();
			history.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			histories.add(history);
		}
		cursor.close();
		return histories;
	}

	/**
	 * Stores hasRead on the current user's HasBuy row with this id and type. addHasBuy calls it
	 * for type 7 purchases.
	 */
	public static void updateHasBuyHasRead(SQLiteDatabase db, String hasRead, String id, int type) {
		db.beginTransaction();
		try {
			db.execSQL("update HasBuy set hasRead = ? where userId = ? and id = ? and type = ?", new Object[] {
					hasRead, AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "更新已读进度成功" + hasRead + "  type = " + type);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the searchHistory rows of this userId with the history's title; a null history is
	 * ignored.
	 */
	public static void deleteSearchHistory(History history, SQLiteDatabase db, String userId) {
		if (history == null) {
			return;
		}
		db.beginTransaction();
		try {
			String whereClause = "userId = ? and title = ?";
			db.delete("searchHistory", whereClause, new String[] { userId, history.getTitle() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Type 0 lists every purchase of the current user. Otherwise params[0], cast to Integer,
	 * filters on isRecently; with no params, every row of that type is included, trial rows as
	 * well. Each row becomes a lightweight Book.
	 */
	public static List<Book> listRecentBooks(SQLiteDatabase db, int type, Object... params) {
		db.beginTransaction();
		List<Book> books = new ArrayList<Book>();
		try {
			Cursor cursor = null;
			if (type == 0) {
				cursor = db.rawQuery(
						"SELECT * FROM HasBuy where userId = ? order by accessTime desc ",
						new String[] { AppConstants.currentUserId });
			} else {
				if (params != null && params.length > 0) {
					int state = (Integer) params[0];
					KJLoger.log(logTag, "getRecentlyBook:state=" + state);
					cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and type = ? and isRecently = ? order by accessTime desc ",
							new String[] { AppConstants.currentUserId, type + "", state + "" });
				} else {// 所有已购数据
					cursor = db
							.rawQuery("SELECT * FROM HasBuy where userId = ? and type = ? order by accessTime desc ",
									new String[] { AppConstants.currentUserId, type + "" });
				}
			}
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				if (id == null) {
					continue;
				}
				int rowType = cursor.getInt(cursor.getColumnIndex("type"));
				int history_isTryRead = cursor.getInt(cursor.getColumnIndex("isTryRead"));
				String name = cursor.getString(cursor.getColumnIndex("name")) + "";
				String authorName = cursor.getString(cursor.getColumnIndex("authorName")) + "";
				String faceImageUrl = cursor.getString(cursor.getColumnIndex("faceImageUrl")) + "";
				String abstractInfo = cursor.getString(cursor.getColumnIndex("abstractInfo")) + "";
				Book book = new Book();
				book.setId(id);
				book.setType(rowType);
				book.setTitleCn(name + "");
				book.setAuthorName(authorName + "");
				book.setImgUrl(faceImageUrl + "");
				book.setTrialFlag(history_isTryRead);
				book.setBrief(abstractInfo);
				// The trial window, style and price are read only for books whose trial flag makes
				// canTryRead true, so other books keep their defaults.
				if (book.canTryRead()) {
					KJLoger.log(logTag, "isTryRead=true");
					String trialStart = cursor.getString(cursor.getColumnIndex("trialStart")) + "";
					String trialEnd = cursor.getString(cursor.getColumnIndex("trialEnd")) + "";
					String trialStyle = cursor.getString(cursor.getColumnIndex("style")) + "";
					String trialPrice = cursor.getString(cursor.getColumnIndex("price")) + "";
					book.setTrialStart(trialStart);
					book.setTrialEnd(trialEnd);
					book.setStyle(trialStyle);
					book.setPrice(trialPrice);
				}
				books.add(book);
			}
			db.setTransactionSuccessful();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			db.endTransaction();
		}
		return books;
	}

	/**
	 * For every purchase listHasBuyModels(db, 0) returns, it sets exist to 0 on non-trial rows and
	 * updateProgress to 0 on all rows. A later addHasBuy sets exist back to 1 for purchases it
	 * receives again, and deleteNonExistingHasBuy removes those still at 0.
	 */
	public static void refreshHasBuyExistence(SQLiteDatabase db) {
		KJLoger.log(logTag, "重置数据:updateHasbuyExist");
		List<HasBuyModel> hasBuyModels = listHasBuyModels(db, 0);
		for (HasBuyModel hasBuyModel : hasBuyModels) {
			int type = hasBuyModel.getType();
			boolean isTryRead = LocalDbHelper.isTryReadFlagged(db, hasBuyModel.getId() + "", type);
			if (!isTryRead) {
				setHasBuyExist(db, hasBuyModel.getId(), 0);
			}
			LocalDbHelper.updateHasBuyUpdateProgress(DbManager.getInstance().getWritableDatabase(), 0, hasBuyModel.getId() + "", type);
			String hasreader = getHasReadProgress(DbManager.getInstance().getWritableDatabase(), hasBuyModel.getId() + "", type);
			KJLoger.log(logTag, "hasReader:" + hasreader);
		}
	}

	/**
	 * Merges incoming files into FileInfo and Downloading in three steps: it snapshots the stored
	 * url and length per file id, updates or inserts each FileInfo row, and then updates the
	 * status of, or inserts, each Downloading row. Everything after the first snapshot runs in one
	 * transaction. Files with an empty id are skipped.
	 */
	public static void syncFileInfos(SQLiteDatabase db, List<FileInfo> files) {
		ContentValues values = new ContentValues();
		String anotherColumns = "fileId,url,length";
		Cursor cursor = queryColumns(db, "FileInfo", anotherColumns);
		String fileId;
		// The map is keyed by fileId alone, so two stored rows with the same id but different
		// types collapse into one entry, and the last one read wins.
		Map<String, FileInfo> mapFiles = new HashMap<String, FileInfo>();
		FileInfo fileInfoCtrl;
		while (cursor.moveToNext()) {
			fileId = cursor.getString(cursor.getColumnIndex("fileId"));
			String fileUrl = cursor.getString(cursor.getColumnIndex("url"));
			int length = cursor.getInt(cursor.getColumnIndex("length"));
			fileInfoCtrl = new FileInfo();
			fileInfoCtrl.setUrl(fileUrl);
			fileInfoCtrl.setLength(length);
			mapFiles.put(fileId, fileInfoCtrl);
		}
		cursor.close();
		db.beginTransaction();
		try {
			for (FileInfo fileInfo : files) {
				fileId = fileInfo.getFileId();
				int type = fileInfo.getType();
				if (MyUtil.isEmptyValue(fileId)) {
					continue;
				}
				FileInfo equal = mapFiles.get(fileId);
				if (equal != null) {
					String newUrl = fileInfo.getUrl();
					String storedUrl = equal.getUrl();
					int storedLength = equal.getLength();
					int newLength = fileInfo.getLength();
					// An update needs a non-empty new url that fills an empty stored url, differs
					// from the stored one, or comes with a different length. Example: stored ""
					// and new "u1" updates. Stored "u1", new "u1", lengths 10 and 12 updates both
					// columns. An empty new url writes nothing, even if the lengths differ.
					if ((TextUtils.isEmpty(storedUrl) && !TextUtils.isEmpty(newUrl))
							|| (!TextUtils.isEmpty(storedUrl) && !TextUtils.isEmpty(newUrl) && !storedUrl.equals(newUrl))
							|| (storedLength != newLength)) {
						if (MyUtil.isNotEmpty(newUrl)) {
							values.clear();
							values.put("url", newUrl);
							if (storedLength != newLength)
								values.put("length", newLength);
							db.update("FileInfo", values, "userId = ? and fileId = ? and type = ?", new String[] {
									AppConstants.currentUserId, fileId, type + "" });
							KJLoger.log(logTag, "更新url 的地址为" + storedUrl);
						}
					}
				} else {
					String sql = "insert into FileInfo(userId,fileId,fileName,bookName,bookId,url,image,status,type,exist,length) values (?,?,?,?,?,?,?,?,?,?,?)";
					db.execSQL(sql, new Object[] { AppConstants.currentUserId, fileInfo.getFileId(), fileInfo.getFileName(),
							fileInfo.getBookName(), fileInfo.getBookId(), MyUtil.encodeUrl(fileInfo.getUrl()), fileInfo.getImage(),
							fileInfo.getStatus(), fileInfo.getType(), 1, fileInfo.getLength() });
					KJLoger.log(logTag, "添加已购子文件成功");
				}
			}
			// The Downloading ids are snapshotted after the FileInfo step, within the same
			// transaction, and matching is by id only.
			Cursor cursorDownloading = queryColumns(db, "Downloading", "id");
			List<String> ids = new ArrayList<String>();
			while (cursorDownloading.moveToNext()) {
				ids.add(cursorDownloading.getString(cursorDownloading.getColumnIndex("id")));
			}
			cursorDownloading.close();
			for (FileInfo fileInfo : files) {
				fileId = fileInfo.getFileId();
				int type = fileInfo.getType();
				if (MyUtil.isEmptyValue(fileId)) {
					continue;
				}
				if (ids.contains(fileId)) {
					db.execSQL("update Downloading set status = ? where userId = ? and id = ? and type = ?", new Object[] {
							fileInfo.getStatus(), AppConstants.currentUserId, fileId, type + "" });
					KJLoger.log(logTag, " 已存在，更新下载状态");
				} else {
					String sql = "insert into Downloading(userId,id,title,type,image,url,description,time,fileSize,hasdownload,tag1,tag2,tag3,status,textFileUrl,author,reader,source,wengao,pid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					db.execSQL(sql, new Object[] { AppConstants.currentUserId, fileInfo.getFileId() + "",
							fileInfo.getFileName() + "", fileInfo.getType(), fileInfo.getImage() + "",
							fileInfo.getUrl() + "", fileInfo.getDescription() + "", fileInfo.getTime() + "",
							fileInfo.getLength(), fileInfo.getFinished(), fileInfo.getTag1() + "",
							fileInfo.getTag2() + "", fileInfo.getTag3() + "", fileInfo.getStatus(),
							fileInfo.getTextFileUrl() + "", fileInfo.getAuthor() + "", fileInfo.getReader() + "",
							fileInfo.getSource() + "", fileInfo.getWengao() + "", fileInfo.getBookId() + "" });
					KJLoger.log(logTag, "  --插入下载表数据成功--");
					// Type 14 rows have no HasBuy row of their own, so only other types reset
					// finished to 0 and copy the file status into the HasBuy state.
					if (type != 14) {
						String[] args = new String[] { AppConstants.currentUserId, fileId, String.valueOf(type) };
						values.clear();
						values.put("finished", 0);
						values.put("state", fileInfo.getStatus());
						db.update("HasBuy", values, "userId = ? and id = ? and type = ?", args);
					}
					KJLoger.log(logTag, "db更新已购下载进度finished=" + 0);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns wengao from the first status 2 Downloading row matching the file's id, type and name
	 * for any user. Returns "" when no row matches, and null when the column itself is null.
	 */
	public static String getDraftText(SQLiteDatabase db, String userId, FileInfo fileInfo) {
		KJLoger.log(logTag, "设置文稿内容");
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where  status = 2 and id = ? and type = ? and title = ?",
				new String[] { fileInfo.getFileId(), fileInfo.getType() + "", fileInfo.getFileName() });
		String draft = "";
		while (cursor.moveToNext()) {
			draft = cursor.getString(cursor.getColumnIndex("wengao"));
			cursor.close();
			return draft;
		}
		cursor.close();
		return draft;
	}

	/**
	 * Sets exist on every HasBuy row of the current user with this id, whatever its type.
	 */
	public static void setHasBuyExist(SQLiteDatabase db, String id, int exist) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("exist", exist);
			if (exist == 1) {
				KJLoger.log(logTag, "isTryRead=false");
			}
			db.update("HasBuy", values, "userId = ? and id = ?", new String[] {
					AppConstants.currentUserId, id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reports whether AudioPlayer holds a row matching all four values. Appending "" turns a null
	 * name into the text "null" for the match.
	 */
	public static boolean audioExists(SQLiteDatabase db, long id, String name, int type, int status) {
		Cursor cursor = db.rawQuery("SELECT * FROM AudioPlayer where id = ? and name = ? and type = ? and status = ? ",
				new String[] { id + "", name + "", type + "", status + "" });
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Scans the LoginHistory rows visible to queryTable for this userId; an empty userId always
	 * gives false.
	 */
	public static boolean isLoggedInUser(SQLiteDatabase db, String userId) {
		Cursor cursor = queryTable(db, "LoginHistory");
		while (cursor.moveToNext()) {
			String user = cursor.getString(cursor
					.getColumnIndex("userId"));
			if (!MyUtil.isEmptyValue(userId) && userId.equals(user)) {
				cursor.close();
				KJLoger.log(logTag, "已经登录");
				return true;
			}
		}
		cursor.close();
		return false;
	}

	/**
	 * Sets isNew on the HasBuy row matching user, id, type and name, then mirrors it to the Cart
	 * row through updateCartIsNew, whose transaction joins this one.
	 */
	public static void updateHasBuyIsNew(SQLiteDatabase db, int isNew, String id, int type, String name) {
		db.beginTransaction();
		try {
			db.execSQL("update HasBuy set isNew = ? where userId = ? and id = ? and type = ? and name = ? ", new Object[] {
					isNew, AppConstants.currentUserId, id, type + "", name });
			KJLoger.log(logTag, "更新new 的状态成功" + isNew);
			updateCartIsNew(db, isNew, id, type);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Checks for the label through findBookLabel on DbManager's database. An existing label only
	 * gets arg1 = 1 and false is returned; otherwise the label is inserted with arg1 "1" and true
	 * is returned. This arg1 value is what deleteBookLabelsByArg leaves alone.
	 */
	public static boolean insertBookLabel(SQLiteDatabase db, MyLable lable) {
		MyLable dbLable = findBookLabel(DbManager.getInstance().getWritableDatabase(), lable);
		if (dbLable != null) {
			KJLoger.log(logTag, " 插入书签已存在 " + lable.getContent());
			updateLabelArg1(db, lable, 1);
			return false;
		}
		db.beginTransaction();
		String content = lable.getContent();
		// For client 2, the element index is clamped to the content length and then lowered by the
		// punctuation that countPunctuation counts in the text before it, stopping at 0. Example:
		// content of length 4 with index 6 clamps to 4; if the prefix has one counted mark, 4
		// becomes 3. The label object itself is changed, so the caller sees the new index.
		if (lable.getClient() == 2) {
			if (content != null && lable.getElementIndex() > 0) {
				if (lable.getElementIndex() > content.length()) {
					lable.setElementIndex(content.length());
				}
				int temp = MyUtil.countPunctuation(content.substring(0, lable.getElementIndex()));
				lable.setElementIndex(lable.getElementIndex() - temp < 0 ? 0 : lable.getElementIndex() - temp);
			}
		}
		try {
			db.execSQL("insert into BookLable(userId,bookId,bookName,id,elementIndex,paragraghIndex,content,chapterName,pageNumber,createTime,client,arg1) values(?,?,?,?,?,?,?,?,?,?,?,?) ",
					new Object[] { lable.getUserId(), lable.getBookId(), lable.getBookTitle(), lable.getId(),
							lable.getElementIndex(), lable.getParagraghIndex(), lable.getContent(), lable.getChapterName(),
							lable.getPageNum(), lable.getCreateTime(), lable.getClient(), "1" });
			KJLoger.log(logTag, " 插入书签表成功 lable.getContent = " + lable.getContent());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Reports whether the named table holds a current user row with this id and type. The table
	 * name is spliced into the SQL text, so it must be a plain table name.
	 */
	public static boolean existsInTable(SQLiteDatabase db, String tableName, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " where userId = ? and id = ? and type = ?", new String[] {
				AppConstants.currentUserId + "", id + "", type + "" });
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * True only when the current user's HasBuy row exists and its updateProgress is exactly 1; a
	 * missing row gives false.
	 */
	public static boolean isUpdateProgressFlagged(SQLiteDatabase db, long id, int type) {
		Cursor cursor = db.rawQuery(
				"SELECT updateProgress FROM HasBuy where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId + "", id + "", type + "" });
		while (cursor.moveToNext()) {
			int updateProgress = cursor.getInt(cursor.getColumnIndex("updateProgress"));
			cursor.close();
			if (updateProgress == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes arg1 on the HasBuy rows with this id and type for all users. isArg1Set checks for the
	 * value "1".
	 */
	public static void updateHasBuyArg1(SQLiteDatabase db, String id, int type, String arg1) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("arg1", arg1);
			db.update("HasBuy", values, " id = ? and type = ? ", new String[] { id + "",
					type + "" });
			KJLoger.log(logTag, "updateReloadBook 的状态成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Uses isBookNoteExists on DbManager's database to detect an existing note. An existing note
	 * only gets arg1 = 1 through updateNoteArg1 and false is returned; otherwise the note is
	 * inserted with arg1 "1" and true is returned.
	 */
	public static boolean insertBookNote(SQLiteDatabase db, MyNote note) {
		if (note == null) {
			return false;
		}
		boolean exists = isBookNoteExists(DbManager.getInstance().getWritableDatabase(), note.getBookId() + "", note.getBookTitle(),
				note.getUid(), note.getType());
		if (exists) {
			KJLoger.log(logTag, "已存在");
			updateNoteArg1(db, note.getBookId(), note.getUid(), 1, note.getType());
			return false;
		}
		db.beginTransaction();
		try {
			db.execSQL("insert into BookNote(userId,bookId,bookName,uid,noteId,pageNum,chapterName,originalText,type,client,arg1) values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { note.getUserId(), note.getBookId(), note.getBookTitle(), note.getUid(), note.getId(),
							note.getPageNum(), note.getChapterName(), note.getContent(), note.getType(), note.getClient(),
							"1" });
			KJLoger.log(logTag, " 插入笔记表成功 id = " + note.getId());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Delegates to existsInTable, so the match covers the current user, id and type.
	 */
	public static boolean isDownloadingExists(@NotNull SQLiteDatabase db, String id, int type) {
		return existsInTable(db, "Downloading", id, type);
	}

	/**
	 * Inserts the audio unless a row with the same id, name, type and status already exists. No
	 * userId column is written, so AudioPlayer rows belong to no user.
	 */
	public static void insertAudio(SQLiteDatabase db, Audio audio) {
		if (audio == null) {
			return;
		}
		boolean exist = audioExists(db, audio.getId(), audio.getName(), audio.getType(), audio.getStatus());
		if (exist) {
			return;
		}
		KJLoger.log(logTag, "  --插入数据--");
		db.beginTransaction();
		try {
			db.execSQL("insert into AudioPlayer(id,name,type,status,length,faceImageUrl,tag1,tag2,tag3,author,reader,source,fileUrl,textFileUrl) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { audio.getId(), audio.getName(), audio.getType(), audio.getStatus(), audio.getLength(),
							audio.getFaceUrl(), audio.getTag1(), audio.getTag2(), audio.getTag3(), audio.getAuthor(),
							audio.getReader(), audio.getSource(), audio.getFileUrl(), audio.getTextUrl() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		KJLoger.log(logTag, " 数据插入成功");
	}

	/**
	 * Writes resCount on the HasBuy rows with this id and type for all users.
	 */
	public static void updateHasBuyResCount(SQLiteDatabase db, String id, int type, int resCount) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("resCount", resCount);
			db.update("HasBuy", values, " id = ? and type = ? ", new String[] { id + "", type
					+ "" });
			KJLoger.log(logTag, "updateResCount 的状态成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Scans the Cart rows visible to queryTable and returns early when one already matches userId,
	 * id and type. Otherwise it inserts the cart with length 0 and isNew = 1 only when isNew is
	 * set and the cart's status is 2. When isNeedBroadcast is set, it raises cartCount by one and
	 * broadcasts.
	 */
	public static void addCartItem(Context context, SQLiteDatabase db, String userId, CartModel cart,
			boolean isNeedBroadcast, boolean isNew) {
		KJLoger.log(logTag, "addCartData");
		if (cart == null) {
			return;
		}
		Cursor cursor = queryTable(db, "Cart");
		while (cursor.moveToNext()) {
			String rowUserId = cursor.getString(cursor.getColumnIndex("userId"));
			String rowId = cursor.getString(cursor.getColumnIndex("id"));
			int rowType = cursor.getInt(cursor.getColumnIndex("type"));
			if (rowUserId != null && userId != null && userId.equals(rowUserId) && rowId.equals(cart.getId())
					&& rowType == (cart.getType())) {
				cursor.close();
				return;
			}
		}
		cursor.close();
		db.beginTransaction();
		try {
			String sql = "insert into Cart(userId,id,type,title,status,image,price,description,length,isNew) values (?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { userId, cart.getId() + "", cart.getType(), cart.getTitle() + "", cart.getStatus(),
					cart.getImage() + "", cart.getPrice() + "", cart.getDescription() + "", 0,
					isNew && cart.getStatus() == 2 ? 1 : 0 });
			if (isNeedBroadcast) {
				adjustCount(context, true, 1);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reports whether any user's FileInfo row has this file id and type. saveFileUrl uses it to
	 * choose between update and insert.
	 */
	public static boolean isFileInfoExists(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT * FROM FileInfo where fileId = ? and type = ?",
				new String[] { String.valueOf(id), String.valueOf(type) });
		while (cursor.moveToNext()) {
			return true;
		}
		cursor.close();

		return false;
	}

	/**
	 * Scans the Downloading rows visible to queryTable for this userId, file id and type, and
	 * returns false when one exists; userId must not be null. Otherwise it inserts every FileInfo
	 * field. Text fields get "" appended, so a null becomes the text "null".
	 */
	public static synchronized boolean insertDownloading(SQLiteDatabase db, String userId, FileInfo fileInfo) {
		if (fileInfo == null) {
			return false;
		}
		KJLoger.log(logTag, "  --插入数据--");
		Cursor cursor = queryTable(db, "Downloading");
		while (cursor.moveToNext()) {
			String mUserId = cursor.getString(cursor.getColumnIndex("userId"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			if (userId.equals(mUserId) && id.equals(fileInfo.getFileId()) && fileInfo.getType() == type) {
				cursor.close();
				return false;
			}
		}
		cursor.close();
		db.beginTransaction();
		try {
			String sql = "insert into Downloading(userId,id,title,type,image,url,description,time,fileSize,hasdownload,tag1,tag2,tag3,status,textFileUrl,author,reader,source,wengao,pid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { userId, fileInfo.getFileId() + "", fileInfo.getFileName() + "", fileInfo.getType(),
					fileInfo.getImage() + "", fileInfo.getUrl() + "", fileInfo.getDescription() + "", fileInfo.getTime() + "",
					fileInfo.getLength(), fileInfo.getFinished(), fileInfo.getTag1() + "", fileInfo.getTag2() + "",
					fileInfo.getTag3() + "", fileInfo.getStatus(), fileInfo.getTextFileUrl() + "", fileInfo.getAuthor() + "",
					fileInfo.getReader() + "", fileInfo.getSource() + "", fileInfo.getWengao() + "", fileInfo.getBookId() + "" });
			KJLoger.log(logTag, "  --插入下载表数据成功--");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Sets status 1 and claims the Cart rows with this id and type for the current user, whatever
	 * userId they held before.
	 */
	public static void updateCartStatusById(int id, int type, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("update Cart set status= ? , userId = ? where id = ? and type = ? ", new Object[] { 1,
					AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "更新购物车状态成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the phone as arg1 and the login state as arg2, skipping pairs hasLoginRecord already
	 * finds. A null or empty phone is stored as "".
	 */
	public static void insertLoginHistory(SQLiteDatabase db, String phone, int loginState) {

		if (hasLoginRecord(db, phone, loginState)) {
			return;
		}
		db.beginTransaction();
		try {
			db.execSQL(
					"insert into LoginHistory(arg1,arg2) values (?,?)",
					new String[] { MyUtil.isEmptyValue(phone) ? "" : phone,
							String.valueOf(loginState) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the url of the current user's first FileInfo row with this file id and type. Returns
	 * "" when there is no row or that first row's url is empty; later rows are not checked.
	 */
	public static synchronized String getFileUrl(SQLiteDatabase db, String fileId, int type) {

		Cursor cursor = db.rawQuery("SELECT * FROM FileInfo where userId = ? and fileId = ? and type = ?", new String[] {
				AppConstants.currentUserId + "", String.valueOf(fileId), String.valueOf(type) });
		while (cursor.moveToNext()) {
			String url = cursor.getString(cursor.getColumnIndex("url"));
			if (url != null && !url.isEmpty()) {
				KJLoger.log(logTag, "文件存在");
				cursor.close();
				KJLoger.log(logTag, "文件本地资源地址 = " + url);
				return url;
			}
			break;
		}
		cursor.close();
		return "";
	}

	/**
	 * The isLose preference is copied into accountLost.
	 */
	public static boolean loadLoseFlag(Context context) {
		AppConstants.accountLost = PreferenceHelper.readBoolean(context,
				"UserInfo", "isLose", false);
		return AppConstants.accountLost;
	}

	/**
	 * Stores "1" or "0" in isTryRead on the current user's HasBuy row. listHasBuy and
	 * listHasBuyModels keep only rows with 0, and isTryReadFlagged reads the value back.
	 */
	public static void updateTryRead(SQLiteDatabase db, String id, int type, boolean isTryRead) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			KJLoger.log(logTag, "isTryRead=false");
			values.put("isTryRead", isTryRead ? "1" : "0");
			KJLoger.log(logTag, "更新试读状态");
			db.update("HasBuy", values, "userId = ? and id = ? and type= ?", new String[] {
					AppConstants.currentUserId, id, type + "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Skips models that isFavoriteExists already finds for the current user and type, then inserts
	 * under the given userId. With isBroadcast set, it raises userFavoriteCount by one and
	 * broadcasts from inside the transaction.
	 */
	public static void addFavorite(Context context, SQLiteDatabase db, String userId, FavoriateModel model,
			boolean isBroadcast) {
		if (model == null) {
			return;
		}
		boolean data = isFavoriteExists(model.getId(), model.getType());
		if (data) {
			return;
		}
		db.beginTransaction();
		try {
			String sql = "insert into Favorite(userId,id,type,title,image,price,descrition,length) values (?,?,?,?,?,?,?,?)";
			db.execSQL(
					sql,
					new Object[] { userId, model.getId(), model.getType(), model.getTitle(), model.getImage(),
							model.getPrice(), model.getDescription(), model.getLength() });
			KJLoger.log(logTag, " 加入收藏成功 name = " + model.getTitle());
			if (isBroadcast) {
				adjustCount(context, true, 3);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reports whether the current user has a Follow row with this id and type; a null id gives
	 * false.
	 */
	public static boolean isFollowing(SQLiteDatabase db, String id, int type) {
		if (id == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("select * from Follow where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId, id + "", type + "" });
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		return false;
	}

	/**
	 * True when any user's Downloading row with this id and type has status 2; an empty id gives
	 * false.
	 */
	public static boolean isDownloadedById(SQLiteDatabase db, String id, int type) {
		if (MyUtil.isEmptyValue(id)) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where id = ? and type = ? and status = ? ",
				new String[] { id, type + "", String.valueOf(2) });
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		return false;
	}

	/**
	 * Writes the draft text into wengao on the Downloading row that matches the user, the file id,
	 * its type and its name. getDraftText reads it back only once the row has status 2.
	 */
	public static void updateDraftText(SQLiteDatabase db, String userId, FileInfo fileInfo, String draft) {
		if (fileInfo == null) {
			return;
		}
		KJLoger.log(logTag, "设置文稿内容");
		db.beginTransaction();
		try {
			String sql = "update Downloading set wengao = ? where userId = ? and id = ? and type = ? and title = ?";
			db.execSQL(
					sql,
					new Object[] { draft, userId, fileInfo.getFileId(), fileInfo.getType() + "", fileInfo.getFileName() });
			KJLoger.log(logTag, " 加入文稿成功：文稿= " + draft);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts a Follow row for the current user unless isFollowing already finds one. With
	 * isBroadcast set, it raises userFollowCount by one and broadcasts.
	 */
	public static void addFollow(Context context, SQLiteDatabase db, String id, int type, boolean isBroadcast) {
		boolean exist = isFollowing(db, id, type);
		if (exist) {
			return;
		}
		KJLoger.log(logTag, "添加关注记录 id = " + id + " type = " + type);
		try {
			db.beginTransaction();
			db.execSQL("insert into Follow(userId,id,type) values(?,?,?)",
					new Object[] { AppConstants.currentUserId, id, type });
			db.setTransactionSuccessful();
			if (isBroadcast) {
				adjustCount(context, true, 2);
			}
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Scans the searchHistory rows visible to queryTable for this userId and title; userId must
	 * not be null when rows exist.
	 */
	public static boolean isSearchHistoryExists(SQLiteDatabase db, String userId, String title) {
		Cursor cursor = queryTable(db, "searchHistory");
		while (cursor.moveToNext()) {
			String mTitle = cursor.getString(cursor
					.getColumnIndex("title"));
			String mUserId = cursor.getString(cursor.getColumnIndex("userId"));
			if (mUserId != null && mTitle != null && userId.equals(mUserId) && mTitle.equals(title)) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

	/**
	 * True when any user's Downloading row with the file's id and type has status 2; a null file
	 * gives false.
	 */
	public static boolean isFileDownloaded(SQLiteDatabase db, FileInfo fileInfo) {
		if (fileInfo == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where id = ? and type = ? and status = ? ",
				new String[] { fileInfo.getFileId(), fileInfo.getType() + "", String.valueOf(2) });
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		return false;
	}

	/**
	 * Upserts a purchase. It returns true after refreshing an existing row and false after
	 * inserting a new one or for a null purchase. findHasBuyBrief turns type 6 into 7 and 5 into 8
	 * for the lookup, so an incoming type 6 finds a stored type 7 row.
	 */
	public static boolean addHasBuy(SQLiteDatabase db, String userId, HasBuyModel hasBuy, Object... params) {
		if (hasBuy == null) {
			return false;
		}
		KJLoger.log(logTag, "addHasBuyData");
		HasBuyModel dbHasbuy = LocalDbHelper.findHasBuyBrief(db, hasBuy.getId(), hasBuy.getType());
		if (dbHasbuy != null) {
			// Types 8 and 9 refresh only fromJournal; every other type refreshes only the cover.
			if (hasBuy.getType() != 8 && hasBuy.getType() != 9) {
				if (MyUtil.isEmptyValue(dbHasbuy.getFaceImageUrl()) || !dbHasbuy.getFaceImageUrl().equals(hasBuy.getFaceImageUrl())) {
					LocalDbHelper.updateHasBuyFaceImage(DbManager.getInstance().getWritableDatabase(), hasBuy.getId(), hasBuy.getType(),
							hasBuy.getFaceImageUrl());
				}
			} else if (MyUtil.isEmptyValue(dbHasbuy.getFromJournal()) && MyUtil.isNotEmpty(hasBuy.getFromJournal())) {
				LocalDbHelper.updateHasBuyFromJournal(DbManager.getInstance().getWritableDatabase(), hasBuy.getId(), hasBuy.getType(),
						hasBuy.getFromJournal());
			}
			KJLoger.log(logTag, "已购存在 typ = " + dbHasbuy.getType());
			LocalDbHelper.updateTryRead(DbManager.getInstance().getWritableDatabase(), hasBuy.getId(), hasBuy.getType(),
					hasBuy.isTryRead());
			// Seeing the purchase again resets exist to 1, which keeps it out of
			// deleteNonExistingHasBuy.
			setHasBuyExist(db, hasBuy.getId(), 1);
			if (!hasBuy.isTryRead()) {
				// Passing any extra argument clears isNew and stamps the current time, which moves
				// the row to the front of the accessTime-ordered lists. Without extras, the
				// incoming isNew is copied.
				if (params != null && params.length > 0) {
					KJLoger.log(logTag, "为试读购买操作");
					LocalDbHelper.updateHasBuyIsNew(DbManager.getInstance().getWritableDatabase(), 0, hasBuy.getId(), hasBuy.getType(),
							hasBuy.getName());
					LocalDbHelper.updateHasBuyAccessTime(DbManager.getInstance().getWritableDatabase(), System.currentTimeMillis(),
							hasBuy.getId(), hasBuy.getType(), hasBuy.getName());
				} else {
					LocalDbHelper.updateHasBuyIsNew(DbManager.getInstance().getWritableDatabase(), hasBuy.getIsNew(), hasBuy.getId(),
							hasBuy.getType(), hasBuy.getName());
				}
				// This compares the stored, normalized type, so an incoming type 6 also updates
				// hasRead, written with type 7.
				if (dbHasbuy.getType() == 7) {
					updateHasBuyHasRead(DbManager.getInstance().getWritableDatabase(), hasBuy.getHasRead(), hasBuy.getId() + "",
							7);
				}
			}
			return true;
		} else {
			db.beginTransaction();
			try {
				String sql = "insert into HasBuy(userId,id,type,name,length,authorName,faceImageUrl,isNew,hasRead,accessTime,finished,abstractInfo,orderId,resCount,fromJournal,journalId,updateProgress,exist,price,style,isTryRead,trialStart,trialEnd,isAccess) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				String hasRead = hasBuy.getHasRead();
				// An empty hasRead falls back to the reader value that saveDownloadReader kept in
				// Downloading.
				if (TextUtils.isEmpty(hasRead)) {
					hasRead = getDownloadReader(db, hasBuy.getId(), hasBuy.getType());
				}
				db.execSQL(sql, new Object[] { userId, hasBuy.getId(), hasBuy.getType(), hasBuy.getName() + "",
						hasBuy.getLength(), hasBuy.getAuthorName() + "", hasBuy.getFaceImageUrl() + "", hasBuy.getIsNew(),
						hasRead, hasBuy.getAccessTime() + "", hasBuy.getFinished(), hasBuy.getAbstractInfo() + "",
						hasBuy.getOrderId(), hasBuy.getResCount(), hasBuy.getFromJournal(), hasBuy.getJournalId(), "0",
						"1", hasBuy.getPrice(), hasBuy.getStyle(), !hasBuy.isTryRead() ? "0" : "1", hasBuy.getTrialStart(),
						hasBuy.getTrialEnd(), hasBuy.getIsAccess() });
				// saveFileInfo runs inside this transaction, so its insert commits or rolls back
				// with the purchase.
				saveFileInfo(hasBuy.getFileInfo(), db, userId);
				KJLoger.log(logTag, "添加已购成功");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return false;
	}

	/**
	 * Returns the book's first label, newest first as listBookLabels orders them, that lies
	 * between (start paragraph, start element) and (last paragraph, last element), or null when
	 * none does. Example: for paragraphs 2 to 4 with start element 5 and end element 3, labels at
	 * (2,7), (3,0) and (4,3) are inside, while (2,4) and (4,4) are outside.
	 */
	public static MyLable findLabelInRange(StartElement start, org.geometerplus.fbreader.book.Book book) {
		int endParagrahIndex = start.getLastParagraphIndex();
		int startParagrahIndex = start.getParagraphIndex();
		int startElementIndex = start.getElementIndex();
		int endElementIndex = start.getLaseElementIndex();
		List<MyLable> labels = LocalDbHelper.listBookLabels(DbManager.getInstance().getWritableDatabase(), book);
		MyLable lableExist = null;
		boolean exist = false;
		for (int i = 0; i < labels.size(); i++) {
			lableExist = labels.get(i);
			int paragrahIndex = lableExist.getParagraghIndex();
			int elementIndex = lableExist.getElementIndex();
			if (paragrahIndex >= startParagrahIndex && paragrahIndex <= endParagrahIndex) {
				// When the range is a single paragraph, both element bounds apply at once.
				if (startParagrahIndex == endParagrahIndex) {
					if (elementIndex >= startElementIndex && elementIndex <= endElementIndex) {
						exist = true;
						break;
					}
				} else if (paragrahIndex == startParagrahIndex) {
					if (elementIndex >= startElementIndex) {
						exist = true;
						break;
					}
				} else if (paragrahIndex == endParagrahIndex) {
					if (elementIndex <= endElementIndex) {
						exist = true;
						break;
					}
				} else if (paragrahIndex > startParagrahIndex && paragrahIndex < endParagrahIndex) {
					exist = true;
					break;
				}
			}
		}
		// Without this reset, the last label checked would be returned even though none matched.
		if (!exist) {
			lableExist = null;
		}
		KJLoger.log(logTag, " label.exist = " + exist);
		return lableExist;
	}

	/**
	 * True when any user's HasBuy row with this id and type has arg1 "1", the value that
	 * markAllDownloadingsRead and resetDownloads write.
	 */
	public static boolean isArg1Set(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT id FROM HasBuy where id = ? and type = ? and arg1 = ? ",
				new String[] { id, type + "", "1" });
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		return false;
	}

	/**
	 * Returns false when the current user already has a type 3 Column row with column_id.
	 * Otherwise it inserts the material as type 3 with a null readId and readProgress -1 and
	 * returns true. The summary goes into the brief column.
	 */
	public static boolean insertColumn(SQLiteDatabase db, Material material, String column_id, String json) {
		boolean ret = true;
		Cursor cursor = db.rawQuery("select id from Column where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId, column_id + "", "3" });
		while (cursor.moveToNext()) {
			cursor.close();
			return false;
		}
		cursor.close();
		try {
			db.beginTransaction();
			db.execSQL(
					"insert into Column(userId,id,type,title,count,brief,author,time,source,html,click_count,json,readId,readProgress) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { AppConstants.currentUserId, column_id, 3, material.getTitleCn(),
							Long.valueOf(material.getCount()), material.getSummary(), material.getAuthorName(),
							material.getShelvesDate(), material.getProvenance(), material.getHtml(),
							Long.valueOf(material.getClickCnt()), json, null, -1 });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Matches on user, book, chapter, paragraph index and element index. The returned label takes
	 * its book id, title, chapter and content from the argument and its id, paragraph, page and
	 * time from the row; elementIndex is left unset. Returns null when no row matches.
	 */
	public static MyLable findBookLabel(SQLiteDatabase db, MyLable lable) {
		Cursor cursor = db.rawQuery(
				"SELECT * FROM BookLable where userId = ? and bookId = ? and chapterName = ? and paragraghIndex = ? and elementIndex = ?",
				new String[] { AppConstants.currentUserId, lable.getBookId(), lable.getChapterName(),
						lable.getParagraghIndex() + "", lable.getElementIndex() + "" });
		while (cursor.moveToNext()) {
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
			String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			int pragraghIndex = cursor.getInt(cursor.getColumnIndex("paragraghIndex"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
			int pageNumber = cursor.getInt(cursor.getColumnIndex("pageNumber"));
			String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
			MyLable dbLable = new MyLable();
			dbLable.setUserId(userId);
			dbLable.setBookId(lable.getBookId());
			dbLable.setBookTitle(lable.getBookTitle());
			dbLable.setId(id);
			dbLable.setParagraghIndex(pragraghIndex);
			dbLable.setChapterName(lable.getChapterName());
			dbLable.setContent(lable.getContent());
			dbLable.setPageNum(pageNumber);
			dbLable.setCreateTime(createTime);
			cursor.close();
			return dbLable;
		}
		cursor.close();
		return null;
	}

	/**
	 * Returns isNew from the current user's Cart row, or 0 when no row exists.
	 */
	public static int getCartIsNew(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT isNew FROM Cart where userId = ? and id = ? and type = ?", new String[] {
				AppConstants.currentUserId, id, type + "" });
		while (cursor.moveToNext()) {
			return cursor.getInt(cursor.getColumnIndex("isNew"));
		}
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		return 0;
	}

	/**
	 * When the user already has this title, only its time is bumped, outside any transaction,
	 * which moves it to the top of listRecentInvoiceHeads. Otherwise a new row is inserted, with a
	 * null or empty userId stored as "".
	 */
	public static void insertInvoiceHead(SQLiteDatabase db, String userId, String title, String taxId) {
		Cursor cursor = queryTable(db, "headName");
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex("title"));
			String mUserId = cursor.getString(cursor.getColumnIndex("userId"));
			if (mUserId != null && name != null && userId.equals(mUserId) && name.equals(title)) {
				String sql = "update headName set time= ? where userId = ?  and title = ?";
				db.execSQL(sql, new Object[] { System.currentTimeMillis(), userId, title });
				cursor.close();
				return;
			}
		}
		cursor.close();
		db.beginTransaction();
		try {
			String sql = "insert into headName(userId,title,time,taxNo) values (?,?,?,?)";
			db.execSQL(sql, new String[] { userId == null || userId.equals("") ? "" : userId, title,
					System.currentTimeMillis() + "", taxId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reports whether the current user has a BookNote row matching book id, book name, uid and
	 * type. insertBookNote uses it to avoid duplicates.
	 */
	public static boolean isBookNoteExists(SQLiteDatabase db, String id, String name, String uid, int type) {
		Cursor cursor = db.rawQuery("SELECT uid FROM BookNote where userId = ? and bookId = ? and bookName = ? and uid = ? and type = ?",
				new String[] { AppConstants.currentUserId, id, name, uid, type + "" });
		while (cursor.moveToNext()) {
			KJLoger.log(logTag, "存在笔记：uid=" + uid);
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * True only when the current user's HasBuy row exists and its isTryRead is 1;
	 * refreshHasBuyExistence skips such rows when it clears exist.
	 */
	public static boolean isTryReadFlagged(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery(
				"SELECT isTryRead FROM HasBuy where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId + "", id + "", type + "" });
		while (cursor.moveToNext()) {
			int isTryRead = cursor.getInt(cursor.getColumnIndex("isTryRead"));
			cursor.close();
			if (isTryRead == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Upserts one file row for the current user. It must run inside a transaction if the insert
	 * has to be atomic with other writes, because it opens none for the insert. A null info is
	 * ignored.
	 */
	public synchronized static void saveFileInfo(FileInfo info, SQLiteDatabase db, String userId) {
		if (info == null) {
			return;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM FileInfo where userId = ? and fileId = ? and type = ?", new String[] {
				AppConstants.currentUserId + "", info.getFileId(), info.getType() + "" });
		while (cursor.moveToNext()) {
			String fileUrl = cursor.getString(cursor.getColumnIndex("url"));
			int length = cursor.getInt(cursor.getColumnIndex("length"));
			// The row is refreshed when a new url fills an empty one, a new url differs, or the
			// stored length is 0 and the new one is not. updateFileInfoUrl returns early for an
			// empty url, so a length-only refresh without a url writes nothing.
			if ((TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(info.getUrl()))
					|| (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(info.getUrl()) && !fileUrl.equals(info.getUrl()))
					|| (length == 0 && info.getLength() != 0)) {
				LocalDbHelper.updateFileInfoUrl(db, info.getFileId(), info.getType(), info.getUrl(), info.getLength());
			}
			cursor.close();
			return;
		}
		cursor.close();
		String sql = "insert into FileInfo(userId,fileId,fileName,bookName,bookId,url,image,status,type,exist,length) values (?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { userId, info.getFileId(), info.getFileName(), info.getBookName(), info.getBookId(),
				MyUtil.encodeUrl(info.getUrl()), info.getImage(), info.getStatus(), info.getType(), 1, info.getLength() });
		KJLoger.log(logTag, "添加已购子文件成功");
	}

	/**
	 * Incoming type codes are folded into the codes the Cart table uses: 6 becomes 7; 5, 117 and
	 * 10 become 8; 217 becomes 9. Returns -1 both when loggedIn is off and when no row matches.
	 */
	public static int getCartStatus(SQLiteDatabase db, String userId, String title, String id, int type) {
		if (!AppConstants.loggedIn) {
			return -1;
		}
		if (type == 6) {
			type = 7;
		} else if (type == 5 || type == 117 || type == 10) {
			type = 8;
		} else if (type == 217) {
			type = 9;
		}
		// The folded type is compared against each row; only the first row matching user, id and
		// type supplies the status.
		Cursor cursor = queryTable(db, "Cart");
		while (cursor.moveToNext()) {
			String rowUserId = cursor.getString(cursor.getColumnIndex("userId"));
			String rowId = cursor.getString(cursor.getColumnIndex("id"));
			int rowType = cursor.getInt(cursor.getColumnIndex("type"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			if (rowUserId != null && rowId != null && userId.equals(rowUserId) && rowId.equals(id) && rowType == type) {
				cursor.close();
				KJLoger.log(logTag, " status = " + status);
				return status;
			}
		}
		cursor.close();
		return -1;
	}

	/**
	 * Returns an open cursor over the whole table when no user is set, or over the current user's
	 * rows otherwise; the caller must close it. The table name is spliced into the SQL text.
	 */
	public static Cursor queryTable(SQLiteDatabase db, String tableName) {
		Cursor cursor;
		if (TextUtils.isEmpty(AppConstants.currentUserId)) {
			cursor = db.rawQuery("SELECT * FROM " + tableName, null);
		} else {
			cursor = db.rawQuery("SELECT * FROM " + tableName + " where userId = ?", new String[] { AppConstants.currentUserId
					+ "" });
		}
		return cursor;
	}

	/**
	 * Inserts a LoginHistory row for userId and phone unless the rows visible to queryTable
	 * already hold that userId. userId must not be null when rows exist.
	 */
	public static void insertLoginUser(SQLiteDatabase db, String userId, String phone) {
		Cursor cursor = queryTable(db, "LoginHistory");
		while (cursor.moveToNext()) {
			String rowUserId = cursor.getString(cursor.getColumnIndex("userId"));
			if (rowUserId != null && userId.equals(rowUserId)) {
				KJLoger.log(logTag, "已经登录过了。。。");
				return;
			}
		}
		cursor.close();
		db.beginTransaction();
		try {
			String sql = "insert into LoginHistory(userId,phone) values (?,?)";
			db.execSQL(sql, new String[] { userId == null || userId.equals("") ? "" : userId, phone });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * True when the current user's Downloading rows (or all rows when no user is set) hold one
	 * matching userId, file id, type and url exactly.
	 */
	public static boolean isDownloadingWithUrl(SQLiteDatabase db, String userId, FileInfo fileInfo) {
		if (fileInfo == null) {
			return false;
		}
		Cursor cursor = queryTable(db, "Downloading");
		while (cursor.moveToNext()) {
			String mUserId = cursor.getString(cursor.getColumnIndex("userId"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			if (mUserId != null && id != null && url != null && userId.equals(mUserId) && id.equals(fileInfo.getFileId())
					&& type == fileInfo.getType() && url.equals(fileInfo.getUrl())) {
				cursor.close();
				KJLoger.log(logTag, "存在文件");
				return true;
			}
		}
		cursor.close();
		return false;
	}

	/**
	 * With a user set, only the listed columns come back; with no user, the columns argument is
	 * ignored and every column of every row is selected. The caller closes the cursor.
	 */
	public static Cursor queryColumns(SQLiteDatabase db, String tableName, String columns) {
		Cursor cursor;
		if (TextUtils.isEmpty(AppConstants.currentUserId)) {
			cursor = db.rawQuery("SELECT * FROM " + tableName, null);
		} else {
			cursor = db.rawQuery(String.format("SELECT %s FROM %s where userId = ?", columns, tableName),
					new String[] { AppConstants.currentUserId + "" });
		}
		return cursor;
	}

	/**
	 * Bumps the time of an existing title for this user, outside any transaction, so
	 * listReaderSearch shows it first; otherwise it inserts a new row with the current time.
	 */
	public static void insertReaderSearch(SQLiteDatabase db, String userId, String title) {
		Cursor cursor = queryTable(db, "ReaderSearch");
		while (cursor.moveToNext()) {
			String mtitle = cursor.getString(cursor
					.getColumnIndex("title"));
			String mUserId = cursor.getString(cursor.getColumnIndex("userId"));
			if (mUserId != null && mtitle != null && userId.equals(mUserId) && mtitle.equals(title)) {
				String sql = "update ReaderSearch set time= ? where userId = ?  and title = ?";
				db.execSQL(sql, new Object[] { System.currentTimeMillis(), userId, title });
				cursor.close();
				return;
			}
		}
		cursor.close();
		db.beginTransaction();
		try {
			String sql = "insert into ReaderSearch(userId,title,time) values (?,?,?)";
			db.execSQL(sql, new String[] { userId == null || userId.equals("") ? "" : userId, title,
					System.currentTimeMillis() + "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Folds the incoming type before checking: 6 becomes 7 and 5 becomes 8. Example:
	 * isHasBuyExists(db, "x", 5) looks for a HasBuy row of type 8.
	 */
	public static boolean isHasBuyExists(SQLiteDatabase db, String id, int type) {
		if (type == 6) {
			type = 7;
		}
		return existsInTable(db, "HasBuy", id, type == 5 ? 8 : type);
	}

	/**
	 * Returns an open cursor over every row of the table for all users; the caller closes it.
	 */
	public static Cursor queryAllFromTable(SQLiteDatabase db, String tableName) {
		return db.rawQuery("SELECT * FROM " + tableName, null);
	}

	/**
	 * Bumps the time of an existing title for this user, outside any transaction; otherwise it
	 * inserts it. listSearchHistory then shows the newest five.
	 */
	public static void insertSearchHistory(SQLiteDatabase db, String userId, String title) {
		Cursor cursor = queryColumns(db, "searchHistory", "title,userId");
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex("title"));
			String mUserId = cursor.getString(cursor.getColumnIndex("userId"));
			if (mUserId != null && name != null && userId.equals(mUserId) && name.equals(title)) {
				String sql = "update searchHistory set time= ? where userId = ?  and title = ?";
				db.execSQL(sql, new Object[] { System.currentTimeMillis(), userId, title });
				cursor.close();
				return;
			}
		}
		cursor.close();
		db.beginTransaction();
		try {
			String sql = "insert into searchHistory(userId,title,time) values (?,?,?)";
			db.execSQL(sql, new String[] { userId == null || userId.equals("") ? "" : userId, title,
					System.currentTimeMillis() + "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Returns only the id, the folded type (6 to 7, 5 to 8), the cover and fromJournal of the
	 * current user's HasBuy row, or null. addHasBuy compares these fields with the incoming
	 * purchase.
	 */
	public static HasBuyModel findHasBuyBrief(SQLiteDatabase db, String id, int type) {
		if (type == 6) {
			type = 7;
		}
		if (type == 5) {
			type = 8;
		}
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and id = ? and type = ?",
					new String[] { AppConstants.currentUserId + "", id + "", type + "" });
			while (cursor.moveToNext()) {
				String faceImageUrl = cursor.getString(cursor.getColumnIndex("faceImageUrl"));
				String fromJournal = cursor.getString(cursor.getColumnIndex("fromJournal"));
				HasBuyModel model = new HasBuyModel();
				model.setId(id);
				model.setType(type);
				model.setFaceImageUrl(faceImageUrl);
				model.setFromJournal(fromJournal);
				cursor.close();
				return model;
			}
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return null;
	}

	public static void noOpHasBuy(SQLiteDatabase db, HasBuyModel hasbuy, List<HasBuyModel> mHasBuyList) {
	}

	/**
	 * Same upsert as insertInvoiceHead: an existing title for this user gets its time bumped, and
	 * a new one is inserted with its tax number.
	 */
	public static void insertHeadName(SQLiteDatabase db, String userId, String title, String taxNo) {
		Cursor cursor = queryTable(db, "headName");
		while (cursor.moveToNext()) {
			String mTitle = cursor.getString(cursor
					.getColumnIndex("title"));
			String mUserId = cursor.getString(cursor.getColumnIndex("userId"));
			if (mUserId != null && mTitle != null && userId.equals(mUserId) && mTitle.equals(title)) {
				String sql = "update headName set time= ? where userId = ?  and title = ?";
				db.execSQL(sql, new Object[] { System.currentTimeMillis(), userId, title });
				cursor.close();
				return;
			}
		}
		cursor.close();
		db.beginTransaction();
		try {
			String sql = "insert into headName(userId,title,time,taxNo) values (?,?,?,?)";
			db.execSQL(sql, new String[] { userId == null || userId.equals("") ? "" : userId, title,
					System.currentTimeMillis() + "", taxNo });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Always queries DbManager's writable database for the current user, whatever database the
	 * caller uses.
	 */
	public static synchronized boolean isFavoriteExists(String id, int type) {
		Cursor cursor = DbManager.getInstance().getWritableDatabase()
				.rawQuery("SELECT * FROM Favorite where userId = ? and id=? and type = ?",
						new String[] { AppConstants.currentUserId, id, type + "" });
		while (cursor.moveToNext()) {
			cursor.close();
			KJLoger.log(logTag, " 存在");
			return true;
		}
		cursor.close();
		KJLoger.log(logTag, " 不存在");
		return false;
	}

	/**
	 * Stamps arg1 on every BookLable row of each book seen through queryTable. The update filters
	 * only by bookId, so rows of that book owned by other users are stamped too.
	 */
	public static void markBookLabelsArg1(SQLiteDatabase db, int arg1) {
		try {
			Cursor cursor = queryTable(db, "BookLable");
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
				ContentValues values = new ContentValues();
				values.put("arg1", arg1 + "");
				db.update("BookLable", values, " bookId = ?", new String[] { bookId + "" });
			}
			db.setTransactionSuccessful();
			cursor.close();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * For every Downloading row of every user, sets arg1 to "1" on the HasBuy rows with the same
	 * id and type. Each update's nested transaction joins the one opened here.
	 */
	public static void markAllDownloadingsRead(SQLiteDatabase db) {
		try {
			Cursor cursor = queryAllFromTable(db, "Downloading");
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				updateHasBuyArg1(db, id, type, "1");
			}
			db.setTransactionSuccessful();
			cursor.close();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Checks whether the file at MyUtil.buildFilePath(type, id) exists; a null id gives false.
	 */
	public static boolean isLocalFileExists(int type, String id) {
		if (id == null) {
			return false;
		}
		boolean ret = false;
		String myPath = MyUtil.buildFilePath(type, id);
		KJLoger.log(logTag, "myPath = " + myPath);
		ret = fileExists(myPath);
		return ret;
	}

	/**
	 * Stamps arg1 on every BookNote row of each book seen through queryTable, matched by bookId
	 * only. deleteStaleNotes later removes the notes that still carry the stamp.
	 */
	public static void markBookNotesArg1(SQLiteDatabase db, int arg1) {
		try {
			Cursor cursor = queryTable(db, "BookNote");
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
				ContentValues values = new ContentValues();
				values.put("arg1", arg1 + "");
				db.update("BookNote", values, " bookId = ? ", new String[] { bookId });
			}
			db.setTransactionSuccessful();
			cursor.close();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets arg1 on the BookLable rows with the label's book id and id, for any user.
	 */
	public static void updateLabelArg1(SQLiteDatabase db, MyLable lable, int arg1) {
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("arg1", arg1 + "");
			db.update("BookLable", values, " bookId = ? and id = ? ",
					new String[] { lable.getBookId() + "", lable.getId() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns false for a null path; otherwise reports File.exists.
	 */
	public static synchronized boolean fileExists(String myPath) {
		if (myPath == null) {
			return false;
		}
		boolean ret;
		ret = new File(myPath).exists();
		return ret;
	}

	/**
	 * Writes the progress to both HasBuy (finished, state) and Downloading (hasdownload, status)
	 * for the current user. Type 14 rows have no HasBuy row of their own, so only Downloading
	 * changes for them.
	 */
	public static void updateDownloadProgress(SQLiteDatabase db, String id, int type, int hasDownload, int status) {
		db.beginTransaction();
		try {
			String[] args = new String[] { AppConstants.currentUserId, id, String.valueOf(type) };
			if (type != 14) {
				reusableValues.clear();
				reusableValues.put("finished", hasDownload);
				reusableValues.put("state", status);
				db.update("HasBuy", reusableValues, "userId = ? and id = ? and type = ?", args);
			}
			reusableValues.clear();
			reusableValues.put("hasdownload", hasDownload);
			reusableValues.put("status", status);
			db.update("Downloading", reusableValues, "userId = ? and id = ? and type = ?", args);
			KJLoger.log(logTag, "db更新已购下载进度finished=" + hasDownload);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets arg1 on the BookNote rows with this book id, uid and type, for any user. insertBookNote
	 * calls it with 1 for notes that already exist.
	 */
	public static void updateNoteArg1(SQLiteDatabase db, String bookId, String uid, int arg1, int type) {
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("arg1", arg1 + "");
			db.update("BookNote", values, " bookId = ? and uid = ? and type= ? ", new String[] {
					bookId + "", uid + "", type + "" });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Lists every AudioPlayer row with this status as Audio objects, copying every stored column
	 * except userId.
	 */
	public static List<Audio> listAudiosByStatus(SQLiteDatabase db, int status) {
		Cursor cursor = db.rawQuery("SELECT * FROM AudioPlayer where status = ? ", new String[] { status + "" });
		List<Audio> audios = new ArrayList<Audio>();
		while (cursor.moveToNext()) {
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int audioStatus = cursor.getInt(cursor.getColumnIndex("status"));
			int length = cursor.getInt(cursor.getColumnIndex("length"));
			String faceImageUrl = cursor.getString(cursor.getColumnIndex("faceImageUrl"));
			String tag1 = cursor.getString(cursor.getColumnIndex("tag1"));
			String tag2 = cursor.getString(cursor.getColumnIndex("tag2"));
			String tag3 = cursor.getString(cursor.getColumnIndex("tag3"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String reader = cursor.getString(cursor.getColumnIndex("reader"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			String fileUrl = cursor.getString(cursor.getColumnIndex("fileUrl"));
			String textFileUrl = cursor.getString(cursor.getColumnIndex("textFileUrl"));
			Audio audio = new Audio();
			audio.setId(id);
			audio.setName(name);
			audio.setType(type);
			audio.setStatus(audioStatus);
			audio.setLength(length);
			audio.setFaceUrl(faceImageUrl);
			audio.setTag1(tag1);
			audio.setTag2(tag2);
			audio.setTag3(tag3);
			audio.setAuthor(author);
			audio.setReader(reader);
			audio.setSource(source);
			audio.setFileUrl(fileUrl);
			audio.setTextUrl(textFileUrl);
			audios.add(audio);
		}
		cursor.close();
		return audios;
	}

	/**
	 * 发送数量变化广播
	 * 
	 * @param countKind
	 *            1 购物车 2关注 3收藏
	 */
	public static void broadcastCountChange(Context context, int countKind) {
		String action = "";
		switch (countKind) {
		case 1:
			// A negative count is raised to 0 before it is saved and broadcast.
			if (AppConstants.cartCount <= 0) {
				AppConstants.cartCount = 0;
			}
			PreferenceHelper.write(context, "UserInfo", "User_cart", AppConstants.cartCount);
			action = "broadcast_action_update_cart_count";
			break;
		case 2:
			if (AppConstants.userFollowCount <= 0) {
				AppConstants.userFollowCount = 0;
			}
			PreferenceHelper.write(context, "UserInfo", "User_follow", AppConstants.userFollowCount);
			action = "broadcast_action_update_follow";
			break;
		case 3:
			if (AppConstants.userFavoriteCount <= 0) {
				AppConstants.userFavoriteCount = 0;
			}
			PreferenceHelper.write(context, "UserInfo", "User_favorite", AppConstants.userFavoriteCount);
			// Only the favorite branch sets favoriteCountChanged.
			AppConstants.favoriteCountChanged = true;
			action = "broadcast_action_update_favirate";
			break;

		// An unknown kind writes nothing and still sends a broadcast with an empty action.
		default:
			break;
		}
		Intent intent = new Intent();
		// Only the cart broadcast carries the count as an extra; the others carry only their
		// action.
		if (countKind == 1) {
			intent.putExtra("cart", AppConstants.cartCount);
		}
		intent.setAction(action);
		MyUtil.sendAppBroadcast(context, intent);
	}

	/**
	 * 
	 * @param isPlusOrMinus
	 *            true为加 反之则为减
	 */
	public static void adjustFavoriteCount(Context context, int category, boolean isPlusOrMinus) {
		int retry = isPlusOrMinus ? 1 : -1;
		AppConstants.userFavoriteCount = AppConstants.userFavoriteCount + retry;
	}

	/**
	 * The category codes are 1 for cart (cartCount), 2 for follow (userFollowCount) and 3 for
	 * favorite (userFavoriteCount). The counter changes by exactly one, and a broadcast always follows,
	 * even for an unknown category.
	 */
	public static void adjustCount(Context context, boolean isPlusOrMinus, int category) {
		int retry = isPlusOrMinus ? 1 : -1;
		switch (category) {
		case 1:
			AppConstants.cartCount = AppConstants.cartCount + retry;
			break;
		case 2:
			AppConstants.userFollowCount = AppConstants.userFollowCount + retry;
			break;
		case 3:
			AppConstants.userFavoriteCount = AppConstants.userFavoriteCount + retry;
			break;
		default:
			break;
		}
		// Example: lowering a cart count of 0 gives -1, which broadcastCountChange raises back to
		// 0 before saving it.
		broadcastCountChange(context, category);
	}

	/**
	 * Returns the current user's labels for this book, matched by id and title and ordered newest
	 * first by createTime. Returns null for a null book.
	 */
	public static List<MyLable> listBookLabels(SQLiteDatabase db, org.geometerplus.fbreader.book.Book mBook) {
		if (mBook == null) {
			return null;
		}
		List<MyLable> labels = new ArrayList<MyLable>();
		Cursor cursor = db.rawQuery(
				"SELECT * FROM BookLable where userId = ? and bookId = ? and bookName = ? order by createTime desc",
				new String[] { AppConstants.currentUserId, mBook.getId() + "", mBook.getTitle() });
		while (cursor.moveToNext()) {
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
			String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			int paragraghIndex = cursor.getInt(cursor.getColumnIndex("paragraghIndex"));
			int elementIndex = cursor.getInt(cursor.getColumnIndex("elementIndex"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
			int pageNumber = cursor.getInt(cursor.getColumnIndex("pageNumber"));
			int client = cursor.getInt(cursor.getColumnIndex("client"));
			String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
			MyLable dbLable = new MyLable();
			dbLable.setUserId(userId);
			dbLable.setBookId(bookId);
			dbLable.setBookTitle(bookName);
			dbLable.setId(id);
			dbLable.setElementIndex(elementIndex);
			dbLable.setParagraghIndex(paragraghIndex);
			dbLable.setChapterName(chapterName);
			dbLable.setContent(content);
			dbLable.setPageNum(pageNumber);
			dbLable.setCreateTime(createTime);
			dbLable.setClient(client);
			labels.add(dbLable);
		}
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		return labels;
	}

	/**
	 * Same steps as the favorite branch of broadcastCountChange: the count is raised to 0 if
	 * negative, saved and broadcast, and favoriteCountChanged is set.
	 */
	public static void broadcastFavoriteUpdate(Context context) {
		if (AppConstants.userFavoriteCount <= 0) {
			AppConstants.userFavoriteCount = 0;
		}
		PreferenceHelper.write(context, "UserInfo", "User_favorite", AppConstants.userFavoriteCount);
		Intent intent = new Intent();
		intent.setAction("broadcast_action_update_favirate");
		MyUtil.sendAppBroadcast(context, intent);
		AppConstants.favoriteCountChanged = true;
	}

	/**
	 * Returns the current user's type 2 BookNote row matching book id, name and uid as a MyNote,
	 * or null when there is none.
	 */
	public static MyNote findBookNote(SQLiteDatabase db, String id, String name, String uid) {
		Cursor cursor = db.rawQuery(
				"SELECT * FROM BookNote where userId = ? and bookId = ? and bookName = ? and uid = ? and type = ? ", new String[] {
						AppConstants.currentUserId, id, name, uid, "2" });
		while (cursor.moveToNext()) {
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
			String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
			String noteId = cursor.getString(cursor.getColumnIndex("noteId"));
			String note_uid = cursor.getString(cursor.getColumnIndex("uid"));
			String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
			int pageNum = cursor.getInt(cursor.getColumnIndex("pageNum"));
			int client = cursor.getInt(cursor.getColumnIndex("client"));
			String content = cursor.getString(cursor.getColumnIndex("originalText"));
			MyNote dbNote = new MyNote();
			dbNote.setUserId(userId);
			dbNote.setBookId(bookId);
			dbNote.setBookTitle(bookName);
			dbNote.setId(noteId);
			dbNote.setUid(note_uid);
			dbNote.setChapterName(chapterName);
			dbNote.setPageNum(pageNum);
			dbNote.setContent(content);
			dbNote.setClient(client);
			cursor.close();
			return dbNote;
		}
		cursor.close();
		return null;
	}

	/**
	 * Saves the flag to preferences and then reloads it through loadLoseFlag, so
	 * AppConstants.accountLost matches the stored value.
	 */
	public static void setLoseFlag(Context context, boolean isLose) {
		PreferenceHelper.write(context, "UserInfo", "isLose", isLose);
		loadLoseFlag(context);
	}

	/**
	 * First empties the reader tables through clearBookTables, then deletes from each listed table
	 * the current user's rows, or every row when no user is set. Downloading keeps its type 5 and
	 * 6 rows. A table is skipped when the probe query finds no rows.
	 */
	public static void clearUserTables(SQLiteDatabase db, Context context) {
		clearBookTables(context);
		boolean delete = false;
		String tables[] = new String[] { "searchHistory", "Downloading",
				"HasBuy", "FileInfo", "AudioPlayer", "Favorite",
				"Cart", "BookLable", "BookNote" };
		Cursor cursor = null;
		for (int i = 0; i < tables.length; i++) {
			String user = AppConstants.currentUserId;
			if (user == null || user.equals("")) {
				cursor = db.rawQuery("SELECT * FROM " + tables[i], null);
			} else {
				cursor = db.rawQuery("SELECT * FROM " + tables[i] + " where userId = ? ",
						new String[] { AppConstants.currentUserId + "" });
			}
			// The loop body runs at most once: it closes the probe cursor, deletes, and breaks.
			while (cursor.moveToNext()) {
				cursor.close();
				db.beginTransaction();
				try {
					String loginUserId = AppConstants.currentUserId;
					int number = 0;
					if (loginUserId == null || loginUserId.equals("")) {
						if (tables[i].equals("Downloading")) {
							number = db.delete(tables[i], "(type!=5 and type != 6)", null);
						} else {
							number = db.delete(tables[i], null, null);
						}
					} else {
						if (tables[i].equals("Downloading")) {
							number = db.delete(tables[i], "userId = ? and (type!=5 and type != 6)",
									new String[] { AppConstants.currentUserId });
						} else {
							number = db.delete(tables[i], "userId = ?", new String[] { AppConstants.currentUserId });
						}
					}
					KJLoger.log(logTag, "清除表：  " + tables[i] + " --状态： " + delete);
					if (number != 0) {
						delete = true;
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			}
			cursor.close();
		}
	}

	/**
	 * Returns the current user's type 2 notes for this book, matched by id and title, or null for
	 * a null book.
	 */
	public static List<MyNote> listBookNotes(SQLiteDatabase db, org.geometerplus.fbreader.book.Book mBook) {
		if (mBook == null) {
			return null;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM BookNote where userId = ? and bookId = ? and bookName = ? and type = ?",
				new String[] { AppConstants.currentUserId, mBook.getId() + "", mBook.getTitle(), "2" });
		List<MyNote> dbNotes = new ArrayList<MyNote>();
		while (cursor.moveToNext()) {
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
			String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
			String noteId = cursor.getString(cursor.getColumnIndex("noteId"));
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
			int pageNum = cursor.getInt(cursor.getColumnIndex("pageNum"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int client = cursor.getInt(cursor.getColumnIndex("client"));
			String content = cursor.getString(cursor.getColumnIndex("originalText"));
			MyNote dbNote = new MyNote();
			dbNote.setUserId(userId);
			dbNote.setBookId(bookId);
			dbNote.setBookTitle(bookName);
			dbNote.setId(noteId);
			dbNote.setUid(uid);
			dbNote.setChapterName(chapterName);
			dbNote.setPageNum(pageNum);
			dbNote.setContent(content);
			dbNote.setType(type);
			dbNote.setClient(client);
			dbNotes.add(dbNote);
		}
		cursor.close();
		return dbNotes;
	}

	/**
	 * Writes the file's length into fileSize on the Downloading row that matches the user, the
	 * file id, its type and its name.
	 */
	public static void setFileLength(SQLiteDatabase db, String userId, FileInfo fileInfo) {
		if (fileInfo == null) {
			return;
		}
		KJLoger.log(logTag, "设置文件长度标志");
		db.beginTransaction();
		try {
			String sql = "update Downloading set fileSize = ? where userId = ? and id = ? and type = ? and title = ?";
			db.execSQL(sql, new Object[] { fileInfo.getLength(), userId, fileInfo.getFileId(), fileInfo.getType() + "",
					fileInfo.getFileName() });
			KJLoger.log(logTag, " 设置标志成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Opens the reader's book database and deletes every row of each listed table that exists and
	 * is not empty, for all users.
	 */
	public static void clearBookTables(Context context) {
		SQLiteBooksDatabase sqDatabase = new SQLiteBooksDatabase(context);
		SQLiteDatabase db = sqDatabase.getDataBase();
		String[] tables = new String[] { "Bookmarks", "Books", "Authors",
				"BookAuthor", "Series", "Tags", "BookTag",
				"Bookmarks_Obsolete"
		};
		boolean delete = false;
		Cursor cursor = null;
		for (int i = 0; i < tables.length; i++) {
			boolean exists = LocalDbHelper.tableExists(tables[i], db);
			if (exists) {
				KJLoger.log(logTag, "存在表：" + tables[i]);
				cursor = db.rawQuery("SELECT * FROM " + tables[i], null);
				while (cursor.moveToNext()) {
					cursor.close();
					db.beginTransaction();
					try {
						int number = db.delete(tables[i], null, null);
						delete = number != 0;
						KJLoger.log(logTag, "清除表：  " + tables[i] + " --状态： " + delete);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					break;
				}
				if (cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns the noteId of the current user's first matching BookNote row. Returns "" when there
	 * is no row or the stored value is empty. A null column becomes the text "null" after
	 * appending "", and that text is returned.
	 */
	public static String getNoteId(SQLiteDatabase db, String id, String name, String uid) {
		Cursor cursor = db.rawQuery("SELECT noteId FROM BookNote where userId = ? and bookId = ? and bookName = ? and uid = ?",
				new String[] { AppConstants.currentUserId, id, name, uid });
		String noteId = "";
		while (cursor.moveToNext()) {
			noteId = cursor.getString(cursor.getColumnIndex("noteId")) + "";
			if (noteId.isEmpty()) {
				break;
			}
			KJLoger.log(logTag, "参数：bookId = " + id + " bookName = " + name + " uid = " + uid);
			KJLoger.log("--getBookmarkId--", "--BookmarkId--" + noteId);
			cursor.close();
			return noteId;
		}
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		return "";
	}

	/**
	 * Updates the current user's Downloading status in one transaction, then FileInfo through
	 * updateFileInfoStatus in a second one, so both tables carry the same status. A null id is
	 * ignored.
	 */
	public static void setDownloadingStatus(SQLiteDatabase db, String id, int type, int status) {
		if (id == null) {
			return;
		}
		if (status == 3) {
			KJLoger.log(logTag, " 设置等待下载：");
		} else if (status == 2) {
			KJLoger.log(logTag, "设置完成标志");
		} else if (status == 1) {
			KJLoger.log(logTag, "设置正在下载标志");
		}
		try {
			db.beginTransaction();
			String sql = "update Downloading set status = ? where userId = ? and id = ? and type = ?";
			db.execSQL(sql, new Object[] { status, AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, " 设置标志成功");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		updateFileInfoStatus(db, id, type, status);
	}

	/**
	 * For each Downloading row visible to queryTable, it sets every matching Downloading status to
	 * 0, clears or creates the FileInfo url, and sets the HasBuy arg1 to "1". Each helper's
	 * transaction joins the outer one.
	 */
	public static void resetDownloads(SQLiteDatabase db) {
		try {
			Cursor cursor = queryTable(db, "Downloading");
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				updateDownloadStatus(db, id, type, 0);
				saveFileUrl(db, id, type, "");
				updateHasBuyArg1(db, id, type, "1");
			}
			db.setTransactionSuccessful();
			cursor.close();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns json from the current user's type 3 Column row with this id, or null when there is
	 * none.
	 */
	public static String getColumnJson(SQLiteDatabase db, String id) {
		Cursor cursor = db.rawQuery("SELECT json FROM Column where userId = ? and id = ? and type = ?", new String[] {
				AppConstants.currentUserId + "", id + "", "3" });
		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json"));
			return json;
		}
		cursor.close();
		return null;
	}

	/**
	 * For each file, writes its status into both Downloading and FileInfo for the current user, in
	 * one transaction. An empty list is ignored.
	 */
	public static void updateDownloadAndFileStatus(SQLiteDatabase db, List<FileInfo> fileInfos) {
		if (MyUtil.isEmptyValue(fileInfos)) {
			return;
		}
		db.beginTransaction();
		try {
			for (FileInfo fileInfo : fileInfos) {
				db.execSQL("update Downloading set status = ? where userId = ? and id = ? and type = ?", new Object[] {
						fileInfo.getStatus(), AppConstants.currentUserId, fileInfo.getFileId(), fileInfo.getType() + "" });
				db.execSQL("update FileInfo set status = ? where userId = ? and fileId = ? and type = ?", new Object[] {
						fileInfo.getStatus(), AppConstants.currentUserId, fileInfo.getFileId(), fileInfo.getType() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Blanks the url on each FileInfo row seen through queryTable, matched by file id and type
	 * only.
	 */
	public static void clearFileUrls(SQLiteDatabase db) {
		try {
			Cursor cursor = queryTable(db, "FileInfo");
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("fileId"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				ContentValues values = new ContentValues();
				values.put("url", "");
				db.update("FileInfo", values, " fileId = ? and type = ? ", new String[] {
						id + "", type + "" });
			}
			db.setTransactionSuccessful();
			cursor.close();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns readProgress only when the current user's type 3 Column row holds this exact,
	 * non-empty readId; otherwise it returns -1, the value insertColumn stores at first.
	 */
	public static int getColumnReadProgress(SQLiteDatabase db, String id, String readId) {
		Cursor cursor = db.rawQuery("SELECT readId,readProgress FROM Column where userId = ? and id = ? and readId = ? and type = ?",
				new String[] { AppConstants.currentUserId + "", id + "", readId, "3" });
		while (cursor.moveToNext()) {
			String readIdTemp = cursor.getString(cursor.getColumnIndex("readId"));
			if (MyUtil.isEmptyValue(readIdTemp)) {
				return -1;
			}
			int readProgress = cursor.getInt(cursor.getColumnIndex("readProgress"));
			return readProgress;
		}
		cursor.close();
		return -1;
	}

	/**
	 * Forwards the file's id, type and status to setDownloadingStatus; a null file is ignored.
	 */
	public static void setFileStatus(SQLiteDatabase db, FileInfo fileInfo) {
		if (fileInfo == null) {
			return;
		}
		setDownloadingStatus(db, fileInfo.getFileId(), fileInfo.getType(), fileInfo.getStatus());
	}

	/**
	 * For each file, deletes the current user's matching Downloading rows whose status is 1 or 3.
	 * For types 237 and 220 it also deletes the local file at MyUtil.buildFilePath. A null list is
	 * ignored.
	 */
	public static void deleteDownloadsAndFiles(SQLiteDatabase db, List<FileInfo> fileInfos) {
		if (fileInfos == null) {
			return;
		}
		db.beginTransaction();
		try {
			for (FileInfo fileInfo : fileInfos) {
				db.delete("Downloading",
						"userId = ? and id = ? and title = ? and (status = 1 or status = 3)",
						new String[] { AppConstants.currentUserId, fileInfo.getFileId(),
								fileInfo.getFileId() });
				File file = null;
				if (fileInfo.getType() == 237) {
					file = new File(MyUtil.buildFilePath(237, fileInfo.getFileId()));
				} else if (fileInfo.getType() == 220) {
					file = new File(MyUtil.buildFilePath(220, fileInfo.getFileId()));
				}
				if (file != null && file.exists()) {
					file.delete();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns resCount from the current user's first matching HasBuy row, or 0 when there is none.
	 */
	public static int getResCount(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT * FROM HasBuy where userId = ? and id = ? and type = ?", new String[] {
				AppConstants.currentUserId + "", String.valueOf(id), String.valueOf(type) });
		while (cursor.moveToNext()) {
			return cursor.getInt(cursor.getColumnIndex("resCount"));
		}
		cursor.close();
		return 0;
	}

	/**
	 * Writes updateProgress on the current user's HasBuy row. The isHasBuyExists result is only
	 * logged; the update runs either way and changes nothing when no row matches.
	 */
	public static void updateHasBuyUpdateProgress(SQLiteDatabase db, int state, String id, int type) {
		db.beginTransaction();
		try {
			boolean hasBuyExists = isHasBuyExists(db, id, type);
			KJLoger.log(logTag, "setHasUpdateBookProgress--exsist=" + hasBuyExists);
			String sql = "update HasBuy set updateProgress = ? where userId = ? and id = ? and type = ?";
			db.execSQL(sql, new Object[] { state, AppConstants.currentUserId, id, type + "" });
			KJLoger.log(logTag, "更新updateProgress 的状态成功" + state);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void noOpDatabase(SQLiteDatabase db) {
	}

	/**
	 * Returns the reader value from the current user's Downloading row, or "" when no row exists.
	 * It is the read side of saveDownloadReader.
	 */
	public static String getDownloadReader(SQLiteDatabase db, String id, int type) {
		if (!isDownloadingExists(db, id, type)) {
			return "";
		}
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId + "", id + "", type + "" });
		while (cursor.moveToNext()) {
			String reader = cursor.getString(cursor.getColumnIndex("reader"));
			cursor.close();
			KJLoger.log(logTag, "hasread==" + reader);
			return reader;
		}
		cursor.close();
		return "";
	}

	/**
	 * Writes the same value to all four per-type flags that isLocalFlagSet reads.
	 */
	public static void setLocalFlags(Context context, boolean isLocal) {
		PreferenceHelper.write(context, "UserInfo", "getLocalBook", isLocal);
		PreferenceHelper.write(context, "UserInfo", "getLocalColumn", isLocal);
		PreferenceHelper.write(context, "UserInfo", "getLocalArticle", isLocal);
		PreferenceHelper.write(context, "UserInfo", "getLocalMasterplate", isLocal);
	}

	/**
	 * Deletes every searchHistory row for all users.
	 */
	public static void clearSearchHistory(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.delete("searchHistory", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the status of the current user's first Downloading row with this id and type, or 0
	 * when there is none.
	 */
	public static int getDownloadStatus(SQLiteDatabase db, String id, int type) {
		Cursor cursor = db.rawQuery("SELECT * FROM Downloading where userId = ? and id = ? and type = ?",
				new String[] { AppConstants.currentUserId, id, type + "" });
		while (cursor.moveToNext()) {
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			cursor.close();
			return status;
		}
		cursor.close();
		return 0;
	}

	/**
	 * Writes the flag when state is false, or when it is true and the stored flag is still false.
	 * Example: for type 7 with the stored value true, setting true writes nothing, while setting
	 * false writes false. Types other than 7, 3, 8 and 9 are ignored.
	 */
	public static void setLocalState(Context context, int type, boolean state) {
		if (context == null) {
			return;
		}
		KJLoger.log(logTag, "setLocalState--type=" + type + "state=" + state);
		boolean origin = isLocalFlagSet(context, type);
		if (!state || (state && !origin)) {
			if (type == 7) {
				PreferenceHelper.write(context, "UserInfo", "getLocalBook", state);
			} else if (type == 3) {
				PreferenceHelper.write(context, "UserInfo", "getLocalColumn", state);
			} else if (type == 8) {
				PreferenceHelper.write(context, "UserInfo", "getLocalArticle", state);
			} else if (type == 9) {
				PreferenceHelper.write(context, "UserInfo", "getLocalMasterplate", state);
			}
		}
	}
}
