/*
 * Holds the fields of one zip record, filled by readHeader from the stream's current offset. Which
 * fields are set depends on the signature read first. position records the stream offset just
 * after the header, which for a local header is where the entry's data begins. ZipEntryStream
 * seeks there.
 */
package app.zip;

import java.io.IOException;

public class ZipEntry {
	public String fileName;
	public int uncompressedSize;

	public int compressedSize;
	public int crc;
	public int modDate;
	public int modTime;
	public int compressionMethod;
	public int flags;
	public int version;
	public int signature;

	public int position;
	public int nameLength;
	public int extraLength;

	public static final int LOCAL_FILE_HEADER_SIG = 0x04034B50;
	public static final int CENTRAL_DIR_SIG = 0x02014B50;
	public static final int END_OF_CENTRAL_SIG = 0x06054B50;
	public static final int DATA_DESCRIPTOR_SIG = 0x08074B50;

	public void readHeader(ZipBufferedInputStream stream) throws IOException {
		this.signature = stream.readUnsignedInt();
		switch (this.signature) {
		case CENTRAL_DIR_SIG:
			// For a central directory record, these four bytes hold both version fields as one int
			// before falling through to the shared fields.
			this.version = stream.readUnsignedInt();
		case LOCAL_FILE_HEADER_SIG:
			if (this.signature == LOCAL_FILE_HEADER_SIG) {
				this.version = stream.readUnsignedShort();
			}
			this.flags = stream.readUnsignedShort();
			this.compressionMethod = stream.readUnsignedShort();
			this.modTime = stream.readUnsignedShort();
			this.modDate = stream.readUnsignedShort();
			this.crc = stream.readUnsignedInt();
			this.compressedSize = stream.readUnsignedInt();
			this.uncompressedSize = stream.readUnsignedInt();
			// Stored entries (method 0) are not compressed, so the compressed size is made equal
			// to the uncompressed one. A header with 0 and 500 ends with 500 for both.
			if (this.compressionMethod == 0 && compressedSize != uncompressedSize) {
				compressedSize = uncompressedSize;
			}
			this.nameLength = stream.readUnsignedShort();
			this.extraLength = stream.readUnsignedShort();
			int commentsLength = 0;
			if (this.signature == CENTRAL_DIR_SIG) {
				commentsLength = stream.readUnsignedShort();
				// Passes over the disk start number, the internal and external attributes, and the
				// local header offset, which total 12 bytes.
				stream.skip(12);
			}

			this.fileName = stream.readString(nameLength);
			stream.skip(this.extraLength);
			if (this.signature == CENTRAL_DIR_SIG) {
				stream.skip(commentsLength);
			}
			break;
		case DATA_DESCRIPTOR_SIG:
			this.crc = stream.readUnsignedInt();
			this.compressedSize = stream.readUnsignedInt();
			this.uncompressedSize = stream.readUnsignedInt();
			break;
		case END_OF_CENTRAL_SIG:
			// ATTENTION this method should be call when
			// 'END_OF_CENTRAL_SIG' signature was already
			// reading
			stream.skip(16);
			int commentLength = stream.readUnsignedShort();
			stream.skip(commentLength);
		}
		// Set for every signature. For an unknown signature, only its four bytes have been read.
		this.position = stream.position();
	}

}
