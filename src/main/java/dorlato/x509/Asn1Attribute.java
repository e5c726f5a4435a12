/*
 * Models an ASN.1 Attribute as a sequence whose component list holds the type and values objects,
 * in that order, and is rebuilt whenever either one is replaced.
 */
package dorlato.x509;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.Asn1SetOf;

/**
 * Attribute ::= SEQUENCE { type AttributeType, values SET OF AttributeValue }; decoded values are
 * kept as AnyType.
 */
public class Asn1Attribute extends Asn1Sequence {

    private AttributeType type = new AttributeType("type");
    private Asn1SetOf values = new Asn1SetOf("values", AnyType.class);

    public Asn1Attribute() {
        this("attr");
    }

    public Asn1Attribute(String name) {
        super(name);
        defineFields();
    }

    public AttributeType getType() {
        return type;
    }

    public void setType(AttributeType v) {
        type = v;
        // Clearing and redefining makes the sequence's components point at the new object rather
        // than the one it replaces, and keeps type before values.
        clearComponents();
        defineFields();
    }

    public Asn1SetOf getValues() {
        return values;
    }

    public void setValues(Asn1SetOf v) {
        values = v;
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(type);
        addComponent(values);
    }
}
