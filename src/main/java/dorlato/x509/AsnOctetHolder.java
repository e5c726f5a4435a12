package dorlato.x509;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Element;

/**
 * An ANY value held as its whole DER encoding (attribute values, control values).
 */
public class AsnOctetHolder extends AnyType {

    public AsnOctetHolder() {
        // The default name is "value", the same name AttributeTypeAndValue2 gives its field.
        this("value");
    }

    public AsnOctetHolder(String name) {
        super(name);
    }

    /** Holds the encoding of the given value. */
    public void setContent(Asn1Element content) {
        setValue(content);
    }
}
