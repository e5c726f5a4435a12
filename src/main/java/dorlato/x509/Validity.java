/*
 * A two-member sequence of notBefore then notAfter; the getters return the live member objects,
 * and each setter swaps one member and rebuilds the component list.
 */
package dorlato.x509;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.UtcTimeValue;

/**
 * Validity ::= SEQUENCE { notBefore Time, notAfter Time }.
 */
public class Validity extends Asn1Sequence {

    private UtcTimeValue notBefore = new UtcTimeValue("notBefore");
    private UtcTimeValue notAfter = new UtcTimeValue("notAfter");

    public Validity(String name) {
        super(name);
        // Field initialisers have already run, so both times exist when they are added.
        defineFields();
    }

    public UtcTimeValue getNotBefore() {
        return notBefore;
    }

    public UtcTimeValue getNotAfter() {
        return notAfter;
    }

    public void setNotBefore(UtcTimeValue v) {
        notBefore = v;
        // Clearing and re-adding keeps the replaced object out of the sequence and keeps notBefore
        // ahead of notAfter.
        clearComponents();
        defineFields();
    }

    public void setNotAfter(UtcTimeValue v) {
        notAfter = v;
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(notBefore);
        addComponent(notAfter);
    }
}
