package dorlato.x509;

import dorlato.asn1.Asn1Integer;

/**
 * Version ::= INTEGER { v1(0), v2(1), v3(2) }.
 */
public class Version extends Asn1Integer {

    /**
     * Holds the number rather than the label: v3 is stored as 2.
     */
    public Version(String name) {
        super(name);
    }
}
