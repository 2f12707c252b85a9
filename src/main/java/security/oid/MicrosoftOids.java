package security.oid;

import asn1.ObjectIdentifier;

/**
 * Each constant branches off root, so root must stay first, because interface fields are
 * initialized in textual order.
 */
public interface MicrosoftOids {
    /**
     * 1.3.6.1.4.1.311
     */
    ObjectIdentifier root = new ObjectIdentifier("1.3.6.1.4.1.311");

    /**
     * 1.3.6.1.4.1.311.20.2
     */
    ObjectIdentifier categoryTwentyTwo = root.branch("20.2");

    /**
     * 1.3.6.1.4.1.311.21.1
     */
    ObjectIdentifier categoryTwentyOneOne = root.branch("21.1");

    /**
     * 1.3.6.1.4.1.311.21.2
     */
    ObjectIdentifier categoryTwentyOneTwo = root.branch("21.2");

    /**
     * 1.3.6.1.4.1.311.21.4
     */
    ObjectIdentifier categoryTwentyOneFour = root.branch("21.4");

    /**
     * 1.3.6.1.4.1.311.21.7
     */
    ObjectIdentifier categoryTwentyOneSeven = root.branch("21.7");

    /**
     * 1.3.6.1.4.1.311.21.10
     */
    ObjectIdentifier categoryTwentyOneTen = root.branch("21.10");
}
