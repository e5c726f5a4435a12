/*
 * Pairs an issuer name with a serial number as a two-element sequence that identifies one
 * certificate. Each setter stores the new child and rebuilds the component list so the sequence
 * refers to it.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Sequence;
import dorlato.x509.IssuerSerial;
import dorlato.x509.Name;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber }.
 */
public class IssuerAndSerialNumber extends Asn1Sequence {

    private Name issuer = new Name("issuer");
    private IssuerSerial serialNumber = new IssuerSerial("serialNumber");

    /**
     * The no-argument form names the component issuerAndSerialNumber; RecipientInfo instead
     * creates it under the name rid.
     */
    public IssuerAndSerialNumber() {
        this("issuerAndSerialNumber");
    }

    public IssuerAndSerialNumber(String name) {
        super(name);
        defineFields();
    }

    public Name getIssuer() {
        return issuer;
    }

    public void setIssuer(Name v) {
        issuer = v;
        clearComponents();
        defineFields();
    }

    public IssuerSerial getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(IssuerSerial v) {
        serialNumber = v;
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(issuer);
        addComponent(serialNumber);
    }
}
