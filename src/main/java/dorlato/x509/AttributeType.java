/*
 * Names an OBJECT IDENTIFIER as an attribute type; the constructors only pass a name and an
 * optional OID string to ObjectID.
 */
package dorlato.x509;

import dorlato.asn1.ObjectID;

/**
 * AttributeType ::= OBJECT IDENTIFIER.
 */
public class AttributeType extends ObjectID {

    public AttributeType() {
        this("type");
    }

    public AttributeType(String name) {
        super(name);
    }

    public AttributeType(String name, String oid) {
        super(name, oid);
    }
}
