/*
 * Exposes one entry as an InputStream by borrowing a pooled buffered stream, seeking it to the
 * entry's data offset, and reading through a Decompressor. close returns both the stream and the
 * decompressor to their pools. finalize calls close for streams callers forget. Reads check their
 * arguments before delegating, and a zero count returns 0.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;

public class ZipEntryStream extends InputStream {
	public final org.amse.ys.zip.Decompressor decompressor;
	public final ZipBufferedInputStream stream;
	public final ZipArchive zipArchive;
	public boolean closed;

	public ZipEntryStream(ZipArchive zipArchive, ZipEntry entry) throws IOException {
		this.zipArchive = zipArchive;
		this.stream = ZipCache.obtainStream(zipArchive.getHolder());
		final ZipBufferedInputStream stream = this.stream;
		// The pooled stream may be past this offset from an earlier use, in which case seekTo
		// rewinds by reopening it.
		stream.seekTo(entry.position);
		decompressor = org.amse.ys.zip.Decompressor.init(stream, entry);
	}

	@Override
	public int available() throws IOException {
		return decompressor.available();
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			// The flag keeps a stream from being pooled twice when close runs explicitly and again
			// from finalize.
			closed = true;
			ZipCache.releaseStream(stream);
			org.amse.ys.zip.Decompressor.storeDecompressor(decompressor);
		}
	}

	@Override
	public void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		if (offset < 0 || count < 0 || offset + count > buffer.length) {
			throw new IndexOutOfBoundsException();
		} else if (count == 0) {
			return 0;
		}
		return decompressor.read(buffer, offset, count);
	}

	@Override
	public int read() throws IOException {
		return decompressor.read();
	}
}
