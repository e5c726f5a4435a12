/*
 * Models AttributeTypeAndValue as a sequence whose component list holds the type and the value
 * holder, in that order, and is rebuilt whenever either one is replaced.
 */
package dorlato.x509;

import dorlato.asn1.Asn1Sequence;

/**
 * AttributeTypeAndValue ::= SEQUENCE { type AttributeType, value ANY }; the value is kept as its
 * whole encoding.
 */
public class AttributeTypeAndValue2 extends Asn1Sequence {

    private AttributeType type = new AttributeType("type");
    private AsnOctetHolder attributeValue = new AsnOctetHolder("value");

    public AttributeTypeAndValue2() {
        this("atv");
    }

    public AttributeTypeAndValue2(String name) {
        super(name);
        defineFields();
    }

    public AttributeType getType() {
        return type;
    }

    public void setType(AttributeType v) {
        type = v;
        // Clearing and redefining makes the encoded sequence use the new type object instead of
        // the old one, and keeps type before value.
        clearComponents();
        defineFields();
    }

    public AsnOctetHolder getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(AsnOctetHolder v) {
        attributeValue = v;
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(type);
        addComponent(attributeValue);
    }
}
