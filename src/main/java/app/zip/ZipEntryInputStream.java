/*
 * Serves an entry's bytes unchanged from the shared buffered stream, counting them in readCount.
 * read() stops at compressedSize, while read(byte[], int, int) and available stop at
 * uncompressedSize. readHeader makes the two sizes equal for stored entries.
 */
package app.zip;

import java.io.IOException;

public final class ZipEntryInputStream extends org.amse.ys.zip.Decompressor {
	public final ZipEntry entry; // 文件条目的头信息
	public final ZipBufferedInputStream stream; // 处理数据的输入流
	public int readCount;

	public ZipEntryInputStream(ZipBufferedInputStream stream, ZipEntry entry) {
		this.entry = entry;
		this.stream = stream;
	}

	@Override
	public int available() throws IOException {
		return entry.uncompressedSize - readCount;
	}

	@Override
	public int read() throws IOException {
		if (readCount < entry.compressedSize) {
			++readCount;
			return stream.read();
		} else {
			return -1;
		}
	}

	@Override
	public int read(byte[] buffer, int index, int limit) throws IOException {
		int remained = available();
		if (remained <= 0) {
			return -1;
		}
		if (limit > remained) {
			limit = remained;
		}
		final int len = stream.read(buffer, index, limit);
		readCount += len;
		return len;
	}
}
