// Replacement for the FBReader zip library's decompressor (not served by any registry): reads one entry's data, stored or deflated (java.util.zip.Inflater).
package org.amse.ys.zip;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The data of one entry, read from a stream that stands at the entry's first data byte.
 * The app's app.zip.ZipEntryInputStream is the reader of stored entries; deflated ones are read here.
 * The stream and the entry header are the app's app.zip types, taken loosely here so that this
 * class does not depend on the app's zip package: the header's int fields compressionMethod,
 * compressedSize, uncompressedSize and flags are read by name.
 */
public abstract class Decompressor {
    private static final int STORED = 0, DEFLATED = 8;

    /** Bytes of uncompressed data left. */
    public abstract int available() throws IOException;

    /** The next byte, or -1 at the end. */
    public abstract int read() throws IOException;

    /** Up to count bytes into buffer at offset (only counted when buffer is null); -1 at the end. */
    public abstract int read(byte[] buffer, int offset, int count) throws IOException;

    /** The reader for the entry whose header is given, by its compression method. */
    public static Decompressor init(InputStream stream, Object entry) throws IOException {
        int method = intField(entry, "compressionMethod");
        if (method == STORED) {
            try {
                return (Decompressor) Class.forName("app.zip.ZipEntryInputStream")
                        .getConstructor(stream.getClass(), entry.getClass()).newInstance(stream, entry);
            } catch (ReflectiveOperationException e) {
                throw new ZipException("no reader of stored entries: " + e);
            }
        }
        if (method == DEFLATED) {
            return new Inflating(stream, intField(entry, "compressedSize"), intField(entry, "uncompressedSize"),
                    (intField(entry, "flags") & 8) != 0);
        }
        throw new ZipException("Unsupported method of compression: " + method);
    }

    /** Gives back a reader that is done with. */
    public static void storeDecompressor(Decompressor decompressor) {
        // This ends the inflater instead of keeping the reader in a pool for reuse as FBReader's
        // library does, so a reader given back here must not be read again.
        if (decompressor instanceof Inflating) ((Inflating) decompressor).inflater.end();
    }

    private static int intField(Object entry, String name) throws ZipException {
        try {
            Field f = entry.getClass().getField(name);
            return f.getInt(entry);
        } catch (ReflectiveOperationException e) {
            throw new ZipException("not a zip entry header: " + entry);
        }
    }

    private static final class Inflating extends Decompressor {
        private final InputStream in;
        private final Inflater inflater = new Inflater(true);
        private final byte[] input = new byte[2048];
        private final byte[] one = new byte[1];
        /** Compressed bytes still to read, or -1 when the size is not known. */
        private int compressedLeft;
        private final int uncompressedSize;
        private int produced;

        Inflating(InputStream in, int compressedSize, int uncompressedSize, boolean sizesLater) {
            this.in = in;
            // With sizes given after the data, the header holds no size: read byte by byte, so
            // that nothing past the compressed data is taken from the stream.
            this.compressedLeft = sizesLater || compressedSize <= 0 ? -1 : compressedSize;
            this.uncompressedSize = sizesLater ? -1 : uncompressedSize;
        }

        @Override
        public int available() {
            if (uncompressedSize >= 0) return Math.max(0, uncompressedSize - produced);
            return inflater.finished() ? 0 : 1;
        }

        @Override
        public int read() throws IOException {
            return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            byte[] out = buffer != null ? buffer : new byte[count];
            int off = buffer != null ? offset : 0;
            try {
                while (true) {
                    if (inflater.finished()) return -1;
                    int n = inflater.inflate(out, off, count);
                    if (n > 0) {
                        produced += n;
                        return n;
                    }
                    if (inflater.needsDictionary()) throw new ZipException("deflate stream needs a dictionary");
                    if (inflater.needsInput() && !fill()) {
                        // Raw deflate may want one more byte after the last block.
                        inflater.setInput(one, 0, 1);
                        n = inflater.inflate(out, off, count);
                        if (n > 0) {
                            produced += n;
                            return n;
                        }
                        return -1;
                    }
                }
            } catch (DataFormatException e) {
                throw new ZipException("damaged deflate data: " + e.getMessage());
            }
        }

        private boolean fill() throws IOException {
            int want = compressedLeft < 0 ? 1 : Math.min(input.length, compressedLeft);
            if (want == 0) return false;
            int n = in.read(input, 0, want);
            if (n <= 0) return false;
            if (compressedLeft > 0) compressedLeft -= n;
            inflater.setInput(input, 0, n);
            return true;
        }
    }
}
