/*
 * Models a sequence whose elements are UTF-8 strings by handing that element type to SequenceOf.
 */
package dorlato.cmp;

import dorlato.asn1.SequenceOf;
import dorlato.asn1.Utf8StringType;

/**
 * PKIFreeText ::= SEQUENCE OF UTF8String.
 */
public class FreeText extends SequenceOf {

    public FreeText(String name) {
        super(name, Utf8StringType.class);
    }
}
