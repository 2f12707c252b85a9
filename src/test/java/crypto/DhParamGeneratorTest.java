/*
 * Generates Diffie-Hellman parameters through DhParamGenerator's engine methods. It checks their
 * sizes and that the prime is a safe prime, and that a spec of another type is refused.
 */
package crypto;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

import org.junit.Test;

import crypto.dh.DhParamGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Diffie-Hellman parameters: the prime and exponent sizes of the spec, a safe prime; other specs are refused.
 */
public class DhParamGeneratorTest {

    @Test
    public void generatesParametersOfTheAskedSizes() throws Exception {
        DhParamGenerator generator = new DhParamGenerator();
        // 256 is the prime size in bits; 64 is the private value size, which comes back as L.
        generator.engineInit(new DHGenParameterSpec(256, 64), new SecureRandom());
        DHParameterSpec spec = generator.engineGenerateParameters().getParameterSpec(DHParameterSpec.class);
        assertEquals(256, spec.getP().bitLength());
        assertEquals(64, spec.getL());
        // q = (p - 1) / 2. With both p and q prime, p is a safe prime; each is tested with
        // certainty 20.
        BigInteger q = spec.getP().subtract(BigInteger.ONE).shiftRight(1);
        assertTrue(spec.getP().isProbablePrime(20) && q.isProbablePrime(20));
        try {
            // An elliptic-curve spec must throw InvalidAlgorithmParameterException.
            generator.engineInit(new ECGenParameterSpec("P-256"), null);
            fail("only a DHGenParameterSpec is taken");
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }
}
