package dorlato.asn1.tbs;

import dorlato.asn1.Asn1SetOf;
import dorlato.x509.Asn1Attribute;

/**
 * Attributes ::= SET OF Attribute (PKCS#8 and PKCS#9 attributes).
 */
public class AttributeSetDecoder extends Asn1SetOf {

    public AttributeSetDecoder(String name) {
        super(name, Asn1Attribute.class);
    }

    /**
     * Appends one element, with no check for duplicates here.
     */
    public void addAttribute(Asn1Attribute attribute) {
        addElement(attribute);
    }
}
