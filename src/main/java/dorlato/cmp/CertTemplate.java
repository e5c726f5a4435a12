/*
 * Builds the part of a CRMF certificate template that this code fills: the serial number under
 * context tag [1], the issuer and subject, and the public key under context tag [6], all optional.
 * Setters replace a field and rebuild the component list, which re-applies the optional flags and
 * tags. issuer and subject are AnyType values that get no tag settings here, so the caller has to
 * supply them already carrying their [3] and [5] tags.
 */
package dorlato.cmp;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;
import dorlato.x509.AlgorithmIdentifier;

/**
 * CertTemplate ::= SEQUENCE { ..., serialNumber [1] INTEGER, ..., issuer [3] Name, ...,
 * subject [5] Name, publicKey [6] SubjectPublicKeyInfo, ... }, all optional; issuer and subject
 * are given with their tag already applied.
 */
public class CertTemplate extends Asn1Sequence {

    private Asn1Integer serialNumber = new Asn1Integer("serialNumber");
    private AnyType issuer = new AnyType("issuer");
    private AnyType subject = new AnyType("subject");
    private AlgorithmIdentifier publicKey = new AlgorithmIdentifier("publicKey");

    public CertTemplate() {
        this("certTemplate");
    }

    public CertTemplate(String name) {
        super(name);
        defineFields();
    }

    public void setSerialNumber(Asn1Integer v) { serialNumber = v; rebuild(); }
    public Asn1Integer getSerialNumber() { return serialNumber; }
    public void setIssuer(AnyType v) { issuer = v; rebuild(); }
    public AnyType getIssuer() { return issuer; }
    public void setSubject(AnyType v) { subject = v; rebuild(); }
    public AnyType getSubject() { return subject; }
    public void setPublicKey(AlgorithmIdentifier v) { publicKey = v; rebuild(); }
    public AlgorithmIdentifier getPublicKey() { return publicKey; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        // Components are added in ascending tag order, 1, 3, 5 and 6, which is the order the
        // template's sequence requires.
        addComponent(serialNumber);
        serialNumber.setOptional(true);
        serialNumber.setTagging(1);
        serialNumber.setTagClass(TagClass.CONTEXT);
        serialNumber.setTagNumber(1);
        addComponent(issuer);
        // Only the optional flag is set for issuer and subject. Their tags come from the bytes the
        // caller put in the AnyType.
        issuer.setOptional(true);
        addComponent(subject);
        subject.setOptional(true);
        addComponent(publicKey);
        publicKey.setOptional(true);
        publicKey.setTagging(1);
        publicKey.setTagClass(TagClass.CONTEXT);
        publicKey.setTagNumber(6);
    }
}
