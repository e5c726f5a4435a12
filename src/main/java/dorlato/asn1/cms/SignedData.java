/*
 * Models CMS SignedData as a six-component sequence in ASN.1 order. Setters swap a field and
 * rebuild the component list, as the other sequence classes here do. getEncoded is the only caller
 * of defineFields(true). It builds the list in encoding mode, where an empty crls set is dropped
 * so no empty [1] element is written, encodes that list, and then rebuilds the ordinary list that
 * always includes crls.
 */
package dorlato.asn1.cms;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.Asn1SetOf;
import dorlato.asn1.TagClass;
import dorlato.x509.AlgorithmIdentifier2;

import java.util.Vector;

/**
 * SignedData ::= SEQUENCE { version, digestAlgorithms SET OF AlgorithmIdentifier,
 * encapContentInfo, certificates [0] IMPLICIT CertificateSet OPTIONAL,
 * crls [1] IMPLICIT OPTIONAL, signerInfos SET OF SignerInfo }.
 */
public class SignedData extends Asn1Sequence {

    private Asn1Integer version = new Asn1Integer("version");
    private Asn1SetOf digestAlgorithms = new Asn1SetOf("digestAlgorithms", AlgorithmIdentifier2.class);
    private EncapsulatedContentInfo encapContentInfo = new EncapsulatedContentInfo("encapContentInfo");
    private CertificateSet certificates = new CertificateSet("certificates");
    private Asn1SetOf crls = new Asn1SetOf("crls", AnyType.class);
    private Asn1SetOf signerInfos = new Asn1SetOf("signerInfos", SignerInfo.class);

    public SignedData(String name) {
        super(name);
        defineFields();
    }

    public void setVersion(Asn1Integer v) { version = v; rebuild(); }
    public Asn1Integer getVersion() { return version; }
    public void setDigestAlgorithms(Asn1SetOf v) { digestAlgorithms = v; rebuild(); }
    public Asn1SetOf getDigestAlgorithms() { return digestAlgorithms; }
    public void setEncapContentInfo(EncapsulatedContentInfo v) { encapContentInfo = v; rebuild(); }
    public EncapsulatedContentInfo getEncapContentInfo() { return encapContentInfo; }
    public void setCertificates(CertificateSet v) { certificates = v; rebuild(); }
    public CertificateSet getCertificates() { return certificates; }
    public void setSignerInfos(Asn1SetOf v) { signerInfos = v; rebuild(); }
    public Asn1SetOf getSignerInfos() { return signerInfos; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    @Override
    public byte[] getEncoded() {
        // Clearing before the encoding-mode build matters: without it, addComponent would append a
        // second copy of every component to the current list.
        clearComponents();
        defineFields(true);
        byte[] enc = super.getEncoded();
        // Rebuilding after encoding puts crls back, so the component list is the same before and
        // after a call to getEncoded.
        rebuild();
        return enc;
    }

    protected void defineFields() {
        defineFields(false);
    }

    /** When encoding, an empty crls set is left out. */
    private void defineFields(boolean encoding) {
        addComponent(version);
        addComponent(digestAlgorithms);
        addComponent(encapContentInfo);
        addComponent(certificates);
        // The optional flag and context tag 0 are set again on every rebuild, so a CertificateSet
        // passed to setCertificates is tagged the same way.
        certificates.setOptional(true);
        certificates.setTagging(1);
        certificates.setTagClass(TagClass.CONTEXT);
        certificates.setTagNumber(0);
        // The cast assumes the set's value is a Vector. Outside encoding, crls is always added.
        // When encoding, it is added only if it holds at least one element, so with no CRLs the
        // encoding carries five components.
        if (!encoding || !((Vector) crls.getValue()).isEmpty()) {
            addComponent(crls);
        }
        crls.setOptional(true);
        crls.setTagging(1);
        crls.setTagClass(TagClass.CONTEXT);
        crls.setTagNumber(1);
        addComponent(signerInfos);
    }
}
