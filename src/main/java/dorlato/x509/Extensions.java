/*
 * A SEQUENCE OF whose elements are decoded as Extension objects.
 */
package dorlato.x509;

import dorlato.asn1.SequenceOf;

/**
 * Extensions ::= SEQUENCE OF Extension.
 */
public class Extensions extends SequenceOf {

    public Extensions() {
        this("extensions");
    }

    public Extensions(String name) {
        super(name, Extension.class);
    }
}
