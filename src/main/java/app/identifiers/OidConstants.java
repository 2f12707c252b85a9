package app.identifiers;

import app.asn1.ObjectIdentifier;

public interface OidConstants {

    /**
     * All six share one arc prefix and differ only in the last two arcs: 1.2 to 1.4, then 3.2 to
     * 3.4.
     */
    ObjectIdentifier POLICY_OID_1 = new ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    ObjectIdentifier POLICY_OID_2 = new ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    ObjectIdentifier POLICY_OID_3 = new ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
    ObjectIdentifier POLICY_OID_4 = new ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    ObjectIdentifier POLICY_OID_5 = new ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    ObjectIdentifier POLICY_OID_6 = new ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
