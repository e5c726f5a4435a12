/*
 * Sequence whose elements decode as AttributeTypeAndValue2; setAttribute appends another entry
 * rather than replacing one.
 */
package dorlato.cmp;

import dorlato.asn1.SequenceOf;
import dorlato.x509.AttributeTypeAndValue2;

/**
 * Controls ::= SEQUENCE OF AttributeTypeAndValue.
 */
public class AttributeHolder extends SequenceOf {

    public AttributeHolder(String name) {
        super(name, AttributeTypeAndValue2.class);
    }

    public void setAttribute(AttributeTypeAndValue2 atv) {
        add(atv);
    }
}
