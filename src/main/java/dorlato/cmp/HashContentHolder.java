/*
 * Pairs a printable-string name with a bit string as a two-part sequence. The add methods only
 * delegate to the setters. Each setter replaces its field and rebuilds the components, so a second
 * add replaces the earlier value instead of appending.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1PrintableString;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.BitString;

/**
 * HashContent ::= SEQUENCE { idn PrintableString, randomNum BIT STRING }, hashed twice into the
 * virtual ID of a certificate holder.
 */
public class HashContentHolder extends Asn1Sequence {

    private Asn1PrintableString idn = new Asn1PrintableString("idn");
    private BitString randomNum = new BitString("randomNum");

    public HashContentHolder(String name) {
        super(name);
        defineFields();
    }

    public void setName(Asn1PrintableString v) { idn = v; rebuild(); }
    /**
     * A later call discards the name set by an earlier one.
     */
    public void addPrintableString(Asn1PrintableString v) { setName(v); }
    public void setValue(BitString v) { randomNum = v; rebuild(); }
    public void addBitString(BitString v) { setValue(v); }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(idn);
        addComponent(randomNum);
    }
}
