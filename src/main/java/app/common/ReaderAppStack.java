/*
 * Keeps a most-recent-last list of FBReaderApp instances. register appends an instance not already
 * present (compared with equals), unregister removes it, and current returns the latest
 * registration or null when the list is empty.
 */
package app.common;

import java.util.LinkedList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ReaderAppStack {
	public static boolean enabled = true;
	public static final int CODE_45 = 45;
	public static final int CODE_54 = 54;
	public static final int CODE_66 = 66;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;

	public static String TITLE = "（二）“权利人”与“权力人”的角色冲突";
	public static LinkedList<FBReaderApp> readerApps = new LinkedList<>();
	public static List<String> entries;

	public static void register(FBReaderApp readerApp) {
		if (!readerApps.contains(readerApp)) {
			readerApps.add(readerApp);
		}
	}

	public static void unregister(FBReaderApp readerApp) {
		if (readerApps.contains(readerApp)) {
			readerApps.remove(readerApp);
		}
	}

	public static FBReaderApp current(){
		if (readerApps.isEmpty()) return null;
		// The last element is the most recently registered instance still present.
		return readerApps.get(readerApps.size()-1);
	}

	public static void clear(){
		if (readerApps ==null || readerApps.isEmpty()) {
			return;
		}
		readerApps.clear();
	}
}
