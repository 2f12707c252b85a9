/*
 * Declares six Bouncy Castle ASN.1 object identifiers. As interface fields they are implicitly
 * public static final. All six share one prefix and differ only in their last two arcs.
 */
package app.identifiers;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {

    ASN1ObjectIdentifier POLICY_OID_1 = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    ASN1ObjectIdentifier POLICY_OID_2 = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    ASN1ObjectIdentifier POLICY_OID_3 = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
    ASN1ObjectIdentifier POLICY_OID_4 = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    ASN1ObjectIdentifier POLICY_OID_5 = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    ASN1ObjectIdentifier POLICY_OID_6 = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
