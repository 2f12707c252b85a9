/*
 * Declares object identifier constants under one root arc. Each one after the root is made by
 * appending arcs to it with branch.
 */
package security.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface fields are implicitly public, static and final, so these act as shared constants.
 */
public interface MicrosoftOids {
    /**
     * 1.3.6.1.4.1.311
     */
    ASN1ObjectIdentifier root = new ASN1ObjectIdentifier("1.3.6.1.4.1.311");

    /**
     * 1.3.6.1.4.1.311.20.2
     */
    ASN1ObjectIdentifier categoryTwentyTwo = root.branch("20.2");

    /**
     * 1.3.6.1.4.1.311.21.1
     */
    ASN1ObjectIdentifier categoryTwentyOneOne = root.branch("21.1");

    /**
     * 1.3.6.1.4.1.311.21.2
     */
    ASN1ObjectIdentifier categoryTwentyOneTwo = root.branch("21.2");

    /**
     * 1.3.6.1.4.1.311.21.4
     */
    ASN1ObjectIdentifier categoryTwentyOneFour = root.branch("21.4");

    /**
     * 1.3.6.1.4.1.311.21.7
     */
    ASN1ObjectIdentifier categoryTwentyOneSeven = root.branch("21.7");

    /**
     * 1.3.6.1.4.1.311.21.10
     */
    ASN1ObjectIdentifier categoryTwentyOneTen = root.branch("21.10");
}
