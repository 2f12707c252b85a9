/*
 * Builds hash commitments like a plain digest committer, but the hashed data is the secret, then
 * the message, then the message length as two big-endian bytes. Because of those extra bytes, its
 * commitments never match ones made without the length. The secret is random and sized so that
 * secret plus message fills the digest's block length.
 */
package crypto.commitment;

import org.bouncycastle.crypto.Commitment;
import org.bouncycastle.crypto.Committer;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;

import java.security.SecureRandom;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.DataLengthException;

public class LengthPrefixedCommitter
        implements Committer {
    public final Digest digest;
    public final int secretLength;
    public final SecureRandom random;

    public LengthPrefixedCommitter(ExtendedDigest params, SecureRandom rand) {
        digest = params;

        secretLength = params.getByteLength();
        random = rand;
    }

    @Override
    public boolean isRevealed(Commitment commitment, byte[] message) {
        // The two length bytes are not counted here; only secret plus message must equal the block
        // length.
        if (message.length + commitment.getSecret().length != secretLength) {
            throw new DataLengthException("Message and witness secret lengths do not match.");
        }
        byte[] commitmentValue = computeDigest(commitment.getSecret(), message);

        return Arrays.areEqual(commitment.getCommitment(), commitmentValue);
    }

    @Override
    public Commitment commit(byte[] message) {
        // With a 64-byte block the message can be at most 32 bytes, so the length always fits in
        // the two bytes below.
        if (message.length > secretLength / 2) {
            throw new DataLengthException("Message to be committed to too large for digest.");
        }

        byte[] secret = new byte[secretLength - message.length];

        random.nextBytes(secret);

        return new Commitment(secret, computeDigest(secret, message));
    }

    public final byte[] computeDigest(byte[] secret, byte[] message) {
        byte[] c = new byte[digest.getDigestSize()];

        digest.update(secret, 0, secret.length);
        digest.update(message, 0, message.length);
        // High byte first: a length of 300 is hashed as 0x01 then 0x2C.
        digest.update((byte) (message.length >>> 8));
        digest.update((byte) message.length);
        digest.doFinal(c, 0);

        return c;
    }
}
