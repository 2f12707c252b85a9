/*
 * Checks the two commitment schemes over SHA-256. A commitment reveals its own message and no
 * other, and messages of the wrong size are rejected. The length-prefixed scheme also hashes the
 * message length, after the message.
 */
package crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.Commitment;
import org.bouncycastle.crypto.Committer;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.junit.Test;

import crypto.commitment.DigestCommitter;
import crypto.commitment.LengthPrefixedCommitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Commitments: the committed message is revealed by its secret, another is not; the length-prefixed form hashes the
 * message length too.
 */
public class CommittersTest {

    @Test
    public void aCommitmentRevealsOnlyItsMessage() {
        // Both committers go through the same checks, each with SHA-256 and a SecureRandom.
        for (Committer c : new Committer[]{new DigestCommitter(new SHA256Digest(), new SecureRandom()),
                new LengthPrefixedCommitter(new SHA256Digest(), new SecureRandom())}) {
            byte[] message = "contract-b1".getBytes();
            Commitment commitment = c.commit(message);
            // Secret and message together fill 64 bytes, twice the 32-byte SHA-256 output, so the
            // 11-byte "contract-b1" gets a 53-byte secret.
            assertEquals(64 - message.length, commitment.getSecret().length);
            assertTrue(c.isRevealed(commitment, message));
            // The same length with other content is not revealed.
            assertFalse(c.isRevealed(commitment, "contract-b2".getBytes()));
            try {
                // A 5-byte message against the committed 11 bytes throws DataLengthException
                // rather than returning false.
                c.isRevealed(commitment, "short".getBytes());
                fail("a message of another length throws");
            } catch (DataLengthException expected) {
            }
            try {
                // 33 bytes is over 32, half of 64, so commit refuses it.
                c.commit(new byte[33]);
                fail("a message over half the digest throws");
            } catch (DataLengthException expected) {
            }
        }
    }

    @Test
    public void theLengthPrefixedDigestDiffersFromThePlainOne() {
        // 52 + 12 = 64, the same total a commit yields.
        byte[] secret = new byte[52], message = new byte[12];
        // No randomness is passed, because only computeDigest is called.
        byte[] plain = new DigestCommitter(new SHA256Digest(), null).computeDigest(secret, message);
        byte[] prefixed = new LengthPrefixedCommitter(new SHA256Digest(), null).computeDigest(secret, message);
        SHA256Digest d = new SHA256Digest();
        d.update(secret, 0, 52);
        d.update(message, 0, 12);
        // The length 12 goes in as two bytes, high then low (0, then 12), after the secret and the
        // message.
        d.update((byte) 0);
        d.update((byte) 12);
        byte[] expected = new byte[32];
        d.doFinal(expected, 0);
        assertArrayEquals(expected, prefixed);
        assertFalse(java.util.Arrays.equals(plain, prefixed));
    }
}
