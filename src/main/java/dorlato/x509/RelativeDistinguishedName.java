/*
 * Models an RDN as an ASN.1 set whose members are AttributeTypeAndValue2 values, added one at a
 * time.
 */
package dorlato.x509;

import dorlato.asn1.Asn1SetOf;

/**
 * RelativeDistinguishedName: a SET OF AttributeTypeAndValue.
 */
public class RelativeDistinguishedName extends Asn1SetOf {

    public RelativeDistinguishedName() {
        this("rdn");
    }

    public RelativeDistinguishedName(String name) {
        // The element class given here fixes the member type.
        super(name, AttributeTypeAndValue2.class);
    }

    public void add(AttributeTypeAndValue2 atv) {
        addElement(atv);
    }
}
