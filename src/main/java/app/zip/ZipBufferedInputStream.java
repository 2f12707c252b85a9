/*
 * Wraps an archive stream with a block-aligned buffer and an absolute position, so zip headers can
 * be read field by field and the stream can be sought to any offset. The constructor checks the
 * first four bytes against the zip local header signature. If they differ, it sets encrypted, and
 * every chunk later fetched from the underlying stream is passed through
 * BlockCipher.encryptBlocksInPlace before use. position, buffered (bytes still unread in buffer)
 * and bufferPos (index of the next one) move together in read, skip and rewind. Backward seeks
 * reopen the stream through the holder.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;

import org.amse.ys.zip.ZipException;
import org.geometerplus.zlibrary.core.util.InputStreamHolder;
import org.kymjs.kjframe.utils.KJLoger;

public final class ZipBufferedInputStream extends InputStream {

	public InputStream in;
	public final byte[] buffer;

	public final InputStreamHolder holder;

	public int position;
	public int buffered;
	public int bufferPos;
	public boolean encrypted = false;
	public static int blockSize = 16; // 一个块的大小

	public ZipBufferedInputStream(InputStreamHolder holder) throws IOException {
		this(holder, 1024);
	}

	public ZipBufferedInputStream(InputStreamHolder holder, int bufferSize) throws IOException {
		this.holder = holder;
		in = holder.getInputStream();
		// Rounds the size up to a multiple of 16. For example, 1000 gives (1015 / 16) * 16 = 1008,
		// and 1024 stays 1024.
		buffer = new byte[((bufferSize + blockSize - 1) / blockSize) * blockSize]; // 缓存大小调整为Block的正整数倍
		
		encrypted = false;
		
		/**
		 * ZIP文件的首部几个字节是固定的，可用这个确定epub文档是否加密
		 * 如果不加密，这里先读取为正常内容，解密时会破坏第一个块的内容
		 */
		buffered = 0;// 这里相当于缓存头部第一个块的数据，不影响正常的读取和解密
		bufferPos = 0;
		// The first read() fills the buffer from the stream. These four calls then take bytes 0 to
		// 3 from it.
		int b0 = read();
		int b1 = read();
		int b2 = read();
		int b3 = read();
		// These are the bytes of LOCAL_FILE_HEADER_SIG in little-endian order.
		if (b0 != 0x50 || b1 != 0x4b || b2 != 0x03 || b3 != 0x04) { // zip文件头
			encrypted = true;
			BlockCipher.encryptBlocksInPlace(buffer, buffered);// 将第一个块的数据解密
		}
		// position is 4 at this point, so rewind closes and reopens the stream and empties the
		// buffer. Reading then starts again at byte 0 with encrypted already decided.
		seekTo(0);
		KJLoger.log("debug", "  myFileIsEncrypted=" + encrypted);
	}
	
	/**
	 * Checks only the lead and continuation bit patterns. For example, 0xC3 0xA9 passes, while a
	 * lone 0xC3 at the end fails because remaining is still 1.
	 */
	public static final boolean isValidUtf8(byte[] buff) {
		int remaining = 0;
		for (byte b : buff) {
			if (remaining == 0) {
				if ((b & 0x80) == 0)
					continue;
				if ((b & 0xE0) == 0xC0)
					remaining = 1;
				else if ((b & 0xF0) == 0xE0)
					remaining = 2;
				else if ((b & 0xF8) == 0xF0)
					remaining = 3;
				else
					return false;
			} else {
				if ((b & 0xC0) != 0x80)
					return false;
				--remaining;
			}
		}
		return remaining == 0;
	}

	@Override
	public int available() throws IOException {
		return in.available() + buffered;
	}

	/**
	 * The underlying stream cannot move back, so it is reopened and skipped forward to position -
	 * offset. The cost grows with the target offset.
	 */
	public void rewind(int offset) throws IOException {
		if (offset <= 0) {
			return;
		}
		in.close();
		in = holder.getInputStream();
		buffered = 0;
		bufferPos = 0;
		final int pos = position - offset;
		position = 0;
		skip(pos);
	}

	@Override
	public void close() throws IOException {
		in.close();
		bufferPos = 0;
		position = 0;
		buffered = 0;
	}

	public int position() {
		return position;
	}

	public int readUnsignedShort() throws IOException {
		int b0 = read();
		int b1 = read();
		if (b1 < 0) {
			throw new ZipException("unexpected end of file at position " + position());
		}
		// Little-endian: the bytes 0x50 0x4B give 0x4B50.
		return b0 + (b1 << 8);
	}

	public int readUnsignedInt() throws IOException {
		int b0 = read();
		int b1 = read();
		int b2 = read();
		int b3 = read();
		if (b3 < 0) {
			throw new ZipException("unexpected end of file at position " + position());
		}
		// b3 << 24 makes the result negative for values of 0x80000000 and above.
		return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
	}

	public String readString(int len) throws IOException {
		final byte[] buffer = new byte[len];
		// If the stream ends early, the unread tail of the array stays as zero bytes.
		read(buffer);
		if (isValidUtf8(buffer)) {
			return new String(buffer, "utf-8");
		}
		final char[] charBuffer = new char[len];
		for (int i = 0; i < len; ++i) {
			// Falls back to mapping each byte to the char of the same value, 0 to 255.
			charBuffer[i] = (char) ((int) buffer[i] & 0xFF);
		}
		return new String(charBuffer);
	}

	public void seekTo(int offset) throws IOException {
		// Forward targets are skipped to. Equal or earlier targets go through rewind, which
		// returns at once when the offset is zero.
		if (position < offset) {
			skip(offset - position);
		} else {
			rewind(position - offset);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {		
		// Bytes left in the buffer are served first. The underlying stream is read only for the
		// rest.
		int size = Math.min(length, buffered);
		final int initialPosition = position;
		int remaining = length;
		if (size > 0) {
			if (buffer != null) {
				System.arraycopy(this.buffer, bufferPos, buffer, offset, size);
			}
			remaining -= size;
			offset += size;
			buffered -= size;
			bufferPos += size;
			position += size;
		}
		if (remaining > 0) {
			do {
				// 每次实际从文件中读取整个缓冲区的数据
				size = in.read(this.buffer);
				if (size <= 0) {
					buffered = 0;
					bufferPos = 0;
					break;
				}
				if (this.encrypted) {
					BlockCipher.encryptBlocksInPlace(this.buffer, size);// 文件数据解密
				}
				
				// Bytes beyond the request stay buffered. From an empty buffer, remaining 100 and
				// size 1024 leave buffered 924 and bufferPos 100.
				if (size > remaining) {
					if (buffer != null) {
						System.arraycopy(this.buffer, 0, buffer, offset, remaining);
					}
					buffered = size - remaining;
					bufferPos = remaining;
					position += remaining;
					remaining = 0;
				} else {
					if (buffer != null) {
						System.arraycopy(this.buffer, 0, buffer, offset, size);
					}
					remaining -= size;
					buffered = remaining;
					bufferPos = 0;
					position += size;
					offset += size;
				}
			} while (remaining > 0);
		}
		
		// A short read returns -1 rather than a count, even though position has already advanced
		// over the bytes copied.
		return (length != position - initialPosition) ? -1 : length;
	}

	@Override
	public int read() throws IOException {
		// position advances even when -1 is returned at the end of the stream.
		++position;
		if (buffered <= 0) {
			bufferPos = 0;
			// 每次实际从文件中读取整个缓冲区的数据
			buffered = in.read(this.buffer);
			if (buffered <= 0)
				return -1;
			if (encrypted)
				BlockCipher.encryptBlocksInPlace(this.buffer, buffered);
		}
		--buffered;
		return this.buffer[bufferPos++] & 0xFF;
	}

	@Override
	public long skip(long n) throws IOException {
		if (buffered >= n) {
			buffered -= n;
			bufferPos += n;
			position += n;
			return n;
		}

		final int initialPosition = position;
		position += buffered;
		bufferPos += buffered;
		bufferPos %= buffer.length;
		n -= buffered;
		buffered = 0;

		// The rest of the skip is rounded up to whole blocks so each chunk fetched stays on a
		// block boundary. A request for 20 bytes fetches 32.
		final long rounded = ((n + blockSize - 1) / blockSize) * blockSize; // 计算要读取多少个块的大小（要读取的大小调整为Block的正整数倍）
		long toRead = rounded;

		int len = 0;
		while (toRead > 0) {
			// Spans longer than the buffer are skipped on the underlying stream without being read
			// or transformed. Only the final span that fits is read into buffer and transformed,
			// and its tail becomes buffered data.
			if (toRead > buffer.length) {
				len = (int) in.skip(buffer.length); // in.skip()不会读取block数据
			} else {
				len = in.read(buffer, 0, (int) toRead);
			}
			if (len <= 0) {
				break;
			}

			if ((toRead <= buffer.length) && encrypted) {
				BlockCipher.encryptBlocksInPlace(buffer, len);
			}
			toRead -= len;
		}

		// 读取的多余部分留在缓存中
		final long consumed = rounded - toRead;
		// From an empty buffer with n = 20, consumed is 32. That leaves buffered 12, position
		// advanced by 20, and bufferPos 20.
		buffered = (int) (consumed - n);
		if (buffered < 0) {
			buffered = 0;
		}
		final long skipped = Math.min(consumed, n);
		position = (int) (position + skipped);
		bufferPos = (int) (bufferPos + skipped) % buffer.length;

		return position - initialPosition;
	}
}
