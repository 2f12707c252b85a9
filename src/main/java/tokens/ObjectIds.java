/*
 * Declares a tree of ASN.1 object identifiers under one root arc, using Bouncy Castle's branch,
 * which appends the given dotted arcs to the parent identifier. Each constant's name spells its
 * arcs below the root, and each constant is built from its nearest declared parent. Interface
 * fields are implicitly public static final and are initialized in textual order, so a parent must
 * be declared above any constant that branches from it.
 */
package tokens;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds {
    ASN1ObjectIdentifier OID_ROOT = new ASN1ObjectIdentifier("0.4.0.127.0.7");
    /**
     * A single branch call can add several arcs, so this constant is 0.4.0.127.0.7.2.2.1.
     */
    ASN1ObjectIdentifier OID_ROOT_2_2_1 = OID_ROOT.branch("2.2.1");
    ASN1ObjectIdentifier OID_ROOT_2_2_1_1 = OID_ROOT_2_2_1.branch("1");
    ASN1ObjectIdentifier OID_ROOT_2_2_1_2 = OID_ROOT_2_2_1.branch("2");
    ASN1ObjectIdentifier OID_ROOT_2_2_3 = OID_ROOT.branch("2.2.3");
    ASN1ObjectIdentifier OID_ROOT_2_2_3_1 = OID_ROOT_2_2_3.branch("1");
    /**
     * This constant is 0.4.0.127.0.7.2.2.3.1.1, built one arc at a time through its parents.
     */
    ASN1ObjectIdentifier OID_ROOT_2_2_3_1_1 = OID_ROOT_2_2_3_1.branch("1");
    ASN1ObjectIdentifier OID_ROOT_2_2_3_2 = OID_ROOT_2_2_3.branch("2");
    ASN1ObjectIdentifier OID_ROOT_2_2_3_2_1 = OID_ROOT_2_2_3_2.branch("1");
    ASN1ObjectIdentifier OID_ROOT_2_2_2 = OID_ROOT.branch("2.2.2");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_1 = OID_ROOT_2_2_2.branch("1");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_1_1 = OID_ROOT_2_2_2_1.branch("1");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_1_2 = OID_ROOT_2_2_2_1.branch("2");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_1_3 = OID_ROOT_2_2_2_1.branch("3");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_1_4 = OID_ROOT_2_2_2_1.branch("4");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_1_5 = OID_ROOT_2_2_2_1.branch("5");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_1_6 = OID_ROOT_2_2_2_1.branch("6");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_2 = OID_ROOT_2_2_2.branch("2");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_2_1 = OID_ROOT_2_2_2_2.branch("1");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_2_2 = OID_ROOT_2_2_2_2.branch("2");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_2_3 = OID_ROOT_2_2_2_2.branch("3");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_2_4 = OID_ROOT_2_2_2_2.branch("4");
    ASN1ObjectIdentifier OID_ROOT_2_2_2_2_5 = OID_ROOT_2_2_2_2.branch("5");
    /**
     * Four arcs are added directly to the root, and no constants are declared for the levels in
     * between.
     */
    ASN1ObjectIdentifier OID_ROOT_3_1_2_1 = OID_ROOT.branch("3.1.2.1");
}
