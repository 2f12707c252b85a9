/*
 * Holds hex string constants and builds SRP-6 group parameter objects from pairs of hex strings.
 * Each pair field is created when the class initializes, by calling pairOf, which decodes both
 * strings through toUnsignedBigInteger and hands the two values to the SRP6GroupParameters
 * constructor.
 */
package crypto.params;

import java.math.BigInteger;

import org.bouncycastle.util.encoders.Hex;

import org.bouncycastle.crypto.params.SRP6GroupParameters;

public class CurveConstants {

    // hex-encoded constants
    public static final String firstHex = "";
    public static final String secondHex = "";
    public static final String thirdHex = "";
    public static final String fourthHex = "";
    public static final String fifthHex = "";
    public static final String sixthHex = "";
    public static final String seventhHex = "";
    public static final String eighthHex = "";
    public static final String ninthHex = "";
    public static final String tenthHex = "";
    public static final String eleventhHex = "";
    public static final String twelfthHex = "";
    public static final String thirteenthHex = "";
    public static final String fourteenthHex = "";

    // pairs decoded from hex
    public static final SRP6GroupParameters firstPair = pairOf("", "");
    public static final SRP6GroupParameters secondPair = pairOf("", "");
    public static final SRP6GroupParameters thirdPair = pairOf("", "");
    public static final SRP6GroupParameters fourthPair = pairOf("", "");
    public static final SRP6GroupParameters fifthPair = pairOf("", "");
    public static final SRP6GroupParameters sixthPair = pairOf("", "");
    public static final SRP6GroupParameters seventhPair = pairOf("", "");

    /**
     * The signum of 1 reads the decoded bytes as a positive big-endian magnitude, so "ff" gives
     * 255 rather than -1.
     */
    public static BigInteger toUnsignedBigInteger(String hex) {
        return new BigInteger(1, Hex.decode(hex));
    }

    /**
     * The first string becomes the group's modulus N and the second its generator g, both
     * non-negative.
     */
    public static SRP6GroupParameters pairOf(String hexFirst, String hexSecond) {
        return new SRP6GroupParameters(toUnsignedBigInteger(hexFirst), toUnsignedBigInteger(hexSecond));
    }
}
