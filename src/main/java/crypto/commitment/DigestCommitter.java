/*
 * Builds and checks hash commitments of the form H(secret || message). The secret is random, and
 * its length makes secret plus message equal the digest's internal byte length. With a 64-byte
 * digest and a 20-byte message, the secret is 44 bytes.
 */
package crypto.commitment;

import org.bouncycastle.crypto.Commitment;
import org.bouncycastle.crypto.Committer;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;

import java.security.SecureRandom;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.DataLengthException;

public class DigestCommitter
        implements Committer {
    public final Digest digest;
    /**
     * Taken from getByteLength, the digest's internal block length, not from its output size.
     */
    public final int secretLength;
    public final SecureRandom random;

    public DigestCommitter(ExtendedDigest params, SecureRandom rand) {
        this.digest = params;
        this.secretLength = params.getByteLength();
        this.random = rand;
    }

    @Override
    public boolean isRevealed(Commitment commitment, byte[] message) {
        // Only a secret and message whose lengths sum to the block length can match; other lengths
        // throw instead of returning false.
        if (message.length + commitment.getSecret().length != secretLength) {
            throw new DataLengthException("Message and witness secret lengths do not match.");
        }
        byte[] commitmentValue = computeDigest(commitment.getSecret(), message);

        return Arrays.areEqual(commitment.getCommitment(), commitmentValue);
    }

    @Override
    public Commitment commit(byte[] message) {
        // Keeps the random secret at least as long as the message; with 64 bytes, a 33-byte
        // message is rejected.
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
        // doFinal resets the shared digest, so each call starts from an empty state.
        digest.doFinal(c, 0);

        return c;
    }
}
