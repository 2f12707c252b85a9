/*
 * Builds a two-entry zip in memory, pads it to whole 16-byte blocks, enciphers it with
 * EncryptInputStream and checks that DecryptInputStream gives it back. The enciphered bytes are
 * then written to a temp file and read back through ZipArchive. Two more tests check that reads in
 * small chunks, or from a source that comes in two pieces, give the same bytes as one large read.
 * The readAll helpers loop until the expected size and assert it was reached, so a stream that
 * ends early fails the test.
 */
package app.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The book file format: a zip whose 16-byte blocks are enciphered; ZipArchive reads its entries through DecryptInputStream.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipArchiveTest {

    @Test
    public void anEncipheredZipIsReadBackEntryByEntry() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        byte[] chapter = "第一章 总则\n".repeat(200).getBytes("UTF-8");
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("OEBPS/ch1.html"));
            out.write(chapter);
            out.putNextEntry(new java.util.zip.ZipEntry("mimetype"));
            out.write("application/epub+zip".getBytes("UTF-8"));
        }
        // Rounds the length up to a multiple of 16 with trailing zeros: a 1000-byte zip becomes
        // 1008 bytes.
        byte[] plain = java.util.Arrays.copyOf(zip.toByteArray(), (zip.size() + 15) / 16 * 16);
        byte[] enciphered = readAll(new EncryptInputStream(new ByteArrayInputStream(plain)), plain.length);
        // Shows that enciphering changed the bytes, so the round trip below proves something.
        assertFalse(java.util.Arrays.equals(plain, enciphered));
        assertArrayEquals(plain, readAll(new DecryptInputStream(new ByteArrayInputStream(enciphered)), plain.length));

        File book = File.createTempFile("book", ".zip");
        Files.write(book.toPath(), enciphered);
        ZipCache.reset();
        ZipArchive archive = new ZipArchive(book);
        assertEquals(2, archive.getEntries().size());
        // Entry lookup ignores case: "oebps/CH1.html" finds "OEBPS/ch1.html".
        assertTrue(archive.hasEntry("oebps/CH1.html"));
        assertFalse(archive.hasEntry("OEBPS/ch2.html"));
        // The entry size is the chapter's uncompressed length.
        assertEquals(chapter.length, archive.getEntrySize("OEBPS/ch1.html"));
        assertArrayEquals(chapter, readAll(archive.openStream("OEBPS/ch1.html"), chapter.length));
    }

    @Test
    public void readsOfEightBytesGiveTheSameBytesAsOneRead() throws Exception {
        byte[] plain = new byte[96];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
        byte[] enciphered = readAll(new EncryptInputStream(new ByteArrayInputStream(plain)), plain.length);
        // Reads of 8 bytes cut every 16-byte block in half, so matching output requires the
        // streams to carry the half block from one call to the next.
        assertArrayEquals(enciphered, readAll(new EncryptInputStream(new ByteArrayInputStream(plain)), plain.length, 8));
        assertArrayEquals(plain, readAll(new DecryptInputStream(new ByteArrayInputStream(enciphered)), plain.length, 8));
    }

    @Test
    public void aStreamThatHasNotAllItsBytesAvailableIsReadToItsEnd() throws Exception {
        byte[] plain = new byte[96];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
        // A SequenceInputStream returns at most the rest of its current piece in one read, so a
        // request that crosses byte 32 comes back short.
        byte[] enciphered = readAll(new EncryptInputStream(new SequenceInputStream(new ByteArrayInputStream(plain, 0, 32), new ByteArrayInputStream(plain, 32, 64))), 96);
        InputStream in = new DecryptInputStream(new SequenceInputStream(new ByteArrayInputStream(enciphered, 0, 32), new ByteArrayInputStream(enciphered, 32, 64)));
        // Reads of 40 bytes cross both the 16-byte block edges and the 32-byte seam.
        assertArrayEquals(plain, readAll(in, 96, 40));
        // Once all 96 bytes are read, the stream reports its end with -1.
        assertEquals(-1, in.read(new byte[8]));
    }

    private static byte[] readAll(InputStream in, int size) throws Exception {
        return readAll(in, size, size);
    }

    /**
     * most caps each read call; a read that returns 0 or -1 stops the loop early, and the size
     * assertion then fails.
     */
    private static byte[] readAll(InputStream in, int size, int most) throws Exception {
        byte[] all = new byte[size];
        int n = 0;
        while (n < size) {
            int r = in.read(all, n, Math.min(most, size - n));
            if (r <= 0) break;
            n += r;
        }
        assertEquals(size, n);
        return all;
    }
}
