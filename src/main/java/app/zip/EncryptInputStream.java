package app.zip;

import java.io.IOException;
import java.io.InputStream;

public class EncryptInputStream extends InputStream {
	// Block size must equal to 16 bytes
	public static final int BLOCK_SIZE = 16;

	public final InputStream in;

	public long totalLength = -1;
	public long position;
	public boolean eof = false;
	public byte block[] = new byte[BLOCK_SIZE];

	public EncryptInputStream(InputStream inputStream) {
		in = inputStream;
		position = 0;
	}

	@Override
	public int available() throws IOException {
		if (eof) {
			return -1;
		}

		return in.available();
	}

	public final byte[] readBlock() throws IOException {
		byte blockIn[] = new byte[BLOCK_SIZE];

		in.read(blockIn, 0, BLOCK_SIZE);
		
		return BlockCipher.decrypt(blockIn);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	/**
	 * Not implemented 无用
	 */
	@Override
	public int read() throws IOException {
		// Not implemented
		throw new IOException("Not implemented");
	}

	@Override
	public long skip(long n) throws IOException {
		long dataSkip;

		// Determine position in the cached block
		int blockPos = ((int) position) % BLOCK_SIZE;

		if (blockPos != 0) {
			// Skip from current block
			if (((int) (n + blockPos) <= BLOCK_SIZE)) {
				position += n;
				return n;
			}

			dataSkip = BLOCK_SIZE - blockPos;
			n -= dataSkip;
			position += dataSkip;
		} else {
			dataSkip = 0;
		}

		// Calculate number of whole blocks to skip
		int blocksToRead = (int) (n / BLOCK_SIZE);
		int bytesToRead = blocksToRead * BLOCK_SIZE;

		if (blocksToRead > 0) {
			this.in.skip(bytesToRead);
			position += bytesToRead;
		}

		// Read current block only if it is not at the end
		int lastBlockSize = (int) (n - bytesToRead);
		if (lastBlockSize == 0) {
			return n + dataSkip;
		} else {
			block = readBlock();
			position += lastBlockSize;
		}

		return n + dataSkip;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(eof){
			return -1;
		}
		
		final long start = position;
		
		// Determine position in the encrypted file
		int blockIndex = (int) position / BLOCK_SIZE;
		int posInBlock = ((int) position) % BLOCK_SIZE;
		
		if(posInBlock != 0 && block == null) {
			// Block data missing, something bad happened to the stream
			throw new IOException("Block data missing");
		}
		
		// Determine block index we need to get after reading len bytes
		long lastBlockIndex = (position + len) / BLOCK_SIZE;
		
		// Check if something's wrong with block index
		if(lastBlockIndex < blockIndex) {
			// Something bad happened to the stream
			throw new IOException("Error block index");
		}
		
		if(posInBlock + len <= BLOCK_SIZE && (posInBlock != 0 || len == 0)) {
			// We need only data from current block
			if(block == null) {
				// Block data missing
				throw new IOException("Block data missing");
			}
			// So, no decryption is needed, the cached block already holds the decrypted data
			System.arraycopy(block, posInBlock, b, off, len);
			position += len;
			return len;
		}
		
		// We need several blocks to be decrypted
		int bytesInStream = ((posInBlock + len + BLOCK_SIZE - 1) / BLOCK_SIZE - (posInBlock != 0 ? 1 : 0)) * BLOCK_SIZE;
		byte in2[] = new byte[bytesInStream];
		
		int got = 0;
		while(got < bytesInStream) {
			int n = in.read(in2, got, bytesInStream - got);
			if(n < 0) {
				// The stream has ended: the data ends after the bytes it gave
				if (totalLength == -1) {
					totalLength = start - posInBlock + (posInBlock != 0 ? BLOCK_SIZE : 0) + got;
				}
				break;
			}
			got += n;
		}
		byte decrypted[] = BlockCipher.decrypt(in2);
		
		if(posInBlock != 0) {
			// Some bytes are in previous block that is already decrypted
			byte all[] = new byte[bytesInStream + BLOCK_SIZE];
			System.arraycopy(block, 0, all, 0, BLOCK_SIZE);
			System.arraycopy(decrypted, 0, all, BLOCK_SIZE, bytesInStream);
			
			decrypted = all;
		}
		
		// Cache the last read block
		System.arraycopy(decrypted, decrypted.length-BLOCK_SIZE, block, 0, BLOCK_SIZE);
		position += len;
		
		if(totalLength != -1 && position >= totalLength) {
			System.arraycopy(decrypted, posInBlock, b, off, (int)(totalLength - start));
			position = totalLength;
			eof = true;
			
			return position > start ? (int)(position - start) : -1;
		}
		
		if(decrypted.length < len) {
			System.arraycopy(decrypted, posInBlock, b, off, decrypted.length);
			len = decrypted.length;
		} else {
			System.arraycopy(decrypted, posInBlock, b, off, len);
		}
		
		return len;
	}
}
