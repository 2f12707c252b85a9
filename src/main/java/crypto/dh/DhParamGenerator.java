/*
 * Generates Diffie-Hellman domain parameters as a JCA parameter-generator SPI. Either engineInit
 * sets the prime size and random source, and only the spec form also sets the private value
 * length. engineGenerateParameters runs the Bouncy Castle generator and wraps the prime, generator
 * and that length in a DH AlgorithmParameters object.
 */
package crypto.dh;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.generators.DHParametersGenerator;

import org.bouncycastle.jcajce.provider.asymmetric.util.BaseAlgorithmParameterGeneratorSpi;

import org.bouncycastle.crypto.params.DHParameters;

public class DhParamGenerator
        extends BaseAlgorithmParameterGeneratorSpi {
    /**
     * Used when generation runs before any engineInit call.
     */
    public int strength = 1024;
    public int privateValueLength = 0;
    public SecureRandom random;

    @Override
    public void engineInit(int strength, SecureRandom random) {
        // privateValueLength is left as it was, so a size from an earlier spec-based init still
        // applies.
        this.strength = strength;
        this.random = random;
    }

    @Override
    public void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
            throws
            InvalidAlgorithmParameterException {
        if (!(genParamSpec instanceof DHGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException(
                    "DH parameter generator requires a DHGenParameterSpec for initialisation");
        }

        DHGenParameterSpec spec = (DHGenParameterSpec) genParamSpec;

        this.strength = spec.getPrimeSize();
        this.privateValueLength = spec.getExponentSize();
        this.random = random;
    }

    @Override
    public AlgorithmParameters engineGenerateParameters() {
        DHParametersGenerator builder = new DHParametersGenerator();

        if (random != null) {
            // 20 is the certainty passed to the prime tests; a fresh SecureRandom is used if none
            // was supplied.
            builder.init(strength, 20, random);
        } else {
            builder.init(strength, 20, new SecureRandom());
        }

        DHParameters declaredParams = builder.generateParameters();

        try {
            AlgorithmParameters params = createParametersInstance("DH");

            params.init(new DHParameterSpec(declaredParams.getP(), declaredParams.getG(), privateValueLength));

            return params;
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new RuntimeException(e.getMessage());
        }
    }
}
