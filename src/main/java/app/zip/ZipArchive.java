/*
 * Finds and opens the entries of a zip archive by scanning local file headers forward from offset
 * 0 of a stream supplied by an InputStreamHolder. Parsed entries go into ZipCache's static map,
 * and scanning streams are borrowed from and returned to ZipCache's pool, so all instances share
 * them. getEntry stops scanning once the requested name appears, while loadCentralDirectory reads
 * the whole file once and sets ZipCache.loaded. openEntry hands an entry to ZipEntryStream, which
 * seeks to the entry's data and decompresses it.
 */
package app.zip;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.amse.ys.zip.ZipException;
import org.geometerplus.zlibrary.core.util.InputStreamHolder;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 解压zip包
 *
 */
public final class ZipArchive {

	public final InputStreamHolder holder;
	public final String tag = "--ZipFile--";

	/**
	 * Each getInputStream call opens the file afresh and wraps it in DecryptInputStream. This lets
	 * the buffered stream reopen the file whenever it rewinds.
	 */
	public ZipArchive(File file) {
		this(new InputStreamHolder() {
			@Override
			public InputStream getInputStream() throws IOException {
				return new DecryptInputStream(new FileInputStream(file));
			}
		});
	}
	
	public ZipArchive(String  path) {
		this(new InputStreamHolder() {
			@Override
			public InputStream getInputStream() throws IOException {
				return new DecryptInputStream(new FileInputStream(path));
			}
		});
	}

	public ZipArchive(InputStreamHolder holder) {
		this.holder = holder;
	}

	public InputStream openStream(String fileName) throws IOException {
		return openEntry(getEntry(fileName));
	}

	public final ZipEntryStream openEntry(ZipEntry entry) throws IOException {
		return new ZipEntryStream(this, entry);
	}

	public InputStreamHolder getHolder() {
		return holder;
	}

	public int getEntrySize(String fileName) throws IOException {
		return getEntry(fileName).uncompressedSize;
	}

	public ZipEntry getEntry(String entryName) throws IOException {
		if("OEBPS/Images/cover.jpg".equals(entryName)){
			entryName = "OEBPS/images/cover.jpg" ;
		}
		KJLoger.log(tag, "========entryName=" + entryName);
		// loadCentralDirectory sets loaded before it scans, so after this call the map holds every
		// entry the full scan reached.
		if (!ZipCache.loaded) {
			loadCentralDirectory();
		}

		// A present key with a null value counts as missing once the full scan has run. Otherwise
		// the code falls through to a fresh scan.
		if (!ZipCache.entries.isEmpty() && ZipCache.entries.containsKey(entryName)) {
			ZipEntry temp = ZipCache.entries.get(entryName);
			if (temp != null) {
				KJLoger.log(tag, "找到head" + temp.fileName);
				return temp;
			} else if (ZipCache.loaded) {
				throw new ZipException("Entry " + entryName + " is not found");
			}
		}

		final ZipBufferedInputStream file = ZipCache.obtainStream(holder);
		file.seekTo(0);
		try {
			// The loop has no body because readNextEntry advances the stream and fills the map. It
			// stops when the stream is drained, when the name appears, or when readNextEntry
			// reports a match.
			while (file.available() > 0 && !ZipCache.entries.containsKey(entryName) && !readNextEntry(file, entryName)) {
			}
		} finally {
			// Releasing in finally returns the stream to the pool even when a header read throws.
			ZipCache.releaseStream(file);
		}

		final ZipEntry entry = ZipCache.entries.get(entryName);
		if (entry == null) {
			throw new ZipException("Entry " + entryName + " is not found");
		}
		return entry;
	}

	public boolean hasEntry(String zipName) {
		try {
			// getEntry throws rather than returning null for an absent name, so false comes from
			// the catch.
			return getEntry(zipName) != null;
		} catch (IOException e) {
		}
		return false;
	}

	public Collection<ZipEntry> getEntries() {
		try {
			// Read errors are swallowed, and the method returns whatever entries were parsed
			// before the failure.
			loadCentralDirectory();
		} catch (IOException e) {
		}
		return ZipCache.entries.values();
	}

	public final void loadCentralDirectory() throws IOException {

		if (!ZipCache.loaded) {
			// Because the flag is set before scanning, a scan that throws partway is not repeated.
			// The map keeps the entries read so far.
			ZipCache.loaded = true;
			final ZipBufferedInputStream file = ZipCache.obtainStream(holder);
			file.seekTo(0);
			ZipCache.entries.clear();
			try {
				while (file.available() > 0) {
					readNextEntry(file, null);
				}
			} finally {
				ZipCache.releaseStream(file);
			}
		}
	}

	public final boolean readNextEntry(ZipBufferedInputStream zipFile, String entryName) throws IOException {
		// Returns at once without reading when the name is already cached, so the stream does not
		// advance.
		if(!TextUtils.isEmpty(entryName) && ZipCache.entries.containsKey(entryName)){
			return true;
		}
		ZipEntry entry = new ZipEntry();
		entry.readHeader(zipFile);
		// A record that is not a local header, such as a central directory record readHeader has
		// already consumed, adds no entry. Scanning continues.
		if (entry.signature != ZipEntry.LOCAL_FILE_HEADER_SIG) {
			return false;
		}
		// The first entry for a name wins, with names compared ignoring case. Later duplicates are
		// not stored, but their data is still passed over.
		if (entry.fileName != null && !ZipCache.entries.containsKey(entry.fileName)) {
			ZipCache.entries.put(entry.fileName, entry);
			// Returning before the data is skipped leaves the stream at this entry's data, which
			// readHeader recorded as entry.position.
			if (entry.fileName.equalsIgnoreCase(entryName)) {
				return true;
			}
		}

		// With flag bit 3 set, or a size of -1, the header's compressed size cannot locate the
		// next header. The data is decompressed instead, which moves past it and yields the
		// uncompressed size.
		if (((entry.flags & 8) != 0) || entry.compressedSize == -1) {
			readEntryData(zipFile, entry);
		} else {
			zipFile.skip(entry.compressedSize);
		}

		return false;
	}

	// 读取条目数据以计算解压后的大小
	public final void readEntryData(ZipBufferedInputStream zipFile, ZipEntry entry) throws IOException {
		final org.amse.ys.zip.Decompressor stream = org.amse.ys.zip.Decompressor.init(zipFile, entry);
		int size = 0;
		while (true) {
			// Only the returned counts are used. They are summed until a read returns zero or
			// less.
			int len = stream.read(null, 0, 2048);
			if (len <= 0) {
				break;
			}
			size += len;
		}
		entry.uncompressedSize = size;
		// Hands the decompressor back for reuse once the count is taken.
		org.amse.ys.zip.Decompressor.storeDecompressor(stream);
	}
}
