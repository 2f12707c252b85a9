package crypto.params;

import java.math.BigInteger;

import codec.BytesCodec;

import numbers.BigIntPair;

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
    public static final BigIntPair firstPair = pairOf("", "");
    public static final BigIntPair secondPair = pairOf("", "");
    public static final BigIntPair thirdPair = pairOf("", "");
    public static final BigIntPair fourthPair = pairOf("", "");
    public static final BigIntPair fifthPair = pairOf("", "");
    public static final BigIntPair sixthPair = pairOf("", "");
    public static final BigIntPair seventhPair = pairOf("", "");

    public static BigInteger toUnsignedBigInteger(String hex) {
        return new BigInteger(1, BytesCodec.decode(hex));
    }

    public static BigIntPair pairOf(String hexFirst, String hexSecond) {
        return new BigIntPair(toUnsignedBigInteger(hexFirst), toUnsignedBigInteger(hexSecond));
    }
}
