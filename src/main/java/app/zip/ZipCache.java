/*
 * Keeps process-wide zip state shared by every ZipArchive: an entry map whose keys compare
 * ignoring case, the loaded flag, and a pool of idle buffered streams. obtainStream returns any
 * pooled stream, ignoring the holder argument when one is available, and builds a new stream only
 * when the pool is empty. The two pool methods share a lock.
 */
package app.zip;

import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.geometerplus.zlibrary.core.util.InputStreamHolder;

public class ZipCache {

	public static final Comparator<String> CASE_INSENSITIVE_ORDER =  new Comparator<String>() {
		@Override
		public final int compare(String o1, String o2) {
			return o1.compareToIgnoreCase(o2);
		}
	};

	final static public Map<String, ZipEntry> entries = new TreeMap<String, ZipEntry>(CASE_INSENSITIVE_ORDER);
	public static boolean loaded;
	public static boolean ready;

	public static final Queue<ZipBufferedInputStream> idleStreams = new LinkedList<ZipBufferedInputStream>();

	public static synchronized ZipBufferedInputStream obtainStream(InputStreamHolder holder) throws IOException {
		ZipBufferedInputStream str = idleStreams.poll();
		if (str != null)
			return str;
		return new ZipBufferedInputStream(holder);
	}

	public static void reset() {
		// The map, flag and pool are cleared, but dropped pooled streams are not closed here.
		System.gc();
		entries.clear();
		loaded = false;
		idleStreams.clear();
	}

	public static synchronized void releaseStream(ZipBufferedInputStream str) {
		idleStreams.add(str);
	}
}
