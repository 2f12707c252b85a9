/*
 * Entropy source provider whose sources all draw bytes from one shared SecureRandom. The secure
 * flag is only reported as prediction resistance and does not change how the bytes are made.
 */
package selftest;

import java.security.SecureRandom;

import org.bouncycastle.crypto.prng.EntropySourceProvider;
import org.bouncycastle.crypto.prng.EntropySource;

public class RandomSourceProvider implements EntropySourceProvider
{
    private final boolean secure;
    private final SecureRandom random = new SecureRandom();

    public RandomSourceProvider(boolean secure)
    {
        this.secure = secure;
    }

    public EntropySource get(final int bitLength)
    {
        return new EntropySource()
        {
            public int entropySize()
            {
                return bitLength;
            }

            public byte[] getEntropy()
            {
                // Rounds bits up to whole bytes: 256 bits gives 32 bytes, and 100 bits gives (100
                // + 7) / 8 = 13.
                byte[] rv = new byte[(bitLength + 7) / 8];

                random.nextBytes(rv);

                return rv;
            }

            public boolean isPredictionResistant()
            {
                return secure;
            }
        };
    }
}
