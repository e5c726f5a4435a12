/*
 * Models a CMS SignerInfo as a seven-component sequence. Setters replace a field and rebuild the
 * component list, and each rebuild re-applies the optional flags and the context tags [0] for
 * signedAttrs and [1] for unsignedAttrs. getEncoded builds a temporary list in encoding mode that
 * leaves out unsignedAttrs when the set is empty. It encodes that list and then restores the full
 * list, so the object looks the same before and after encoding.
 */
package dorlato.asn1.cms;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.Asn1SetOf;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.TagClass;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * SignerInfo ::= SEQUENCE { version, sid IssuerAndSerialNumber, digestAlgorithm,
 * signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL, signatureAlgorithm, signature OCTET STRING,
 * unsignedAttrs [1] IMPLICIT OPTIONAL }.
 */
public class SignerInfo extends Asn1Sequence {

    private Asn1Integer version = new Asn1Integer("version");
    private IssuerAndSerialNumber sid = new IssuerAndSerialNumber("sid");
    private AlgorithmIdentifier2 digestAlgorithm = new AlgorithmIdentifier2("digestAlgorithm");
    private SignedAttributes signedAttrs = new SignedAttributes("signedAttrs");
    private AlgorithmIdentifier2 signatureAlgorithm = new AlgorithmIdentifier2("signatureAlgorithm");
    private OctetStringValue signature = new OctetStringValue("signature");
    private Asn1SetOf unsignedAttrs = new Asn1SetOf("unsignedAttrs", AnyType.class);

    /**
     * Gives the component the default name signerInfo when no name is passed.
     */
    public SignerInfo() {
        this("signerInfo");
    }

    public SignerInfo(String name) {
        super(name);
        defineFields();
    }

    public void setVersion(Asn1Integer v) { version = v; rebuild(); }
    public Asn1Integer getVersion() { return version; }
    public void setSid(IssuerAndSerialNumber v) { sid = v; rebuild(); }
    public IssuerAndSerialNumber getSid() { return sid; }
    /**
     * Returns the same object as getSid, under a second name.
     */
    public IssuerAndSerialNumber getSignerIdentifier() { return sid; }
    public void setDigestAlgorithm(AlgorithmIdentifier2 v) { digestAlgorithm = v; rebuild(); }
    public AlgorithmIdentifier2 getDigestAlgorithm() { return digestAlgorithm; }
    public void setSignedAttrs(SignedAttributes v) { signedAttrs = v; rebuild(); }
    public SignedAttributes getSignedAttrs() { return signedAttrs; }
    public void setSignatureAlgorithm(AlgorithmIdentifier2 v) { signatureAlgorithm = v; rebuild(); }
    public AlgorithmIdentifier2 getSignatureAlgorithm() { return signatureAlgorithm; }
    public void setSignature(OctetStringValue v) { signature = v; rebuild(); }
    public OctetStringValue getSignature() { return signature; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        defineFields(false);
    }

    /** When encoding, an empty unsignedAttrs set is left out. */
    private void defineFields(boolean encoding) {
        addComponent(version);
        addComponent(sid);
        addComponent(digestAlgorithm);
        addComponent(signedAttrs);
        // Tagging is set after addComponent but before any encoding, and it is repeated on each
        // rebuild, so a SignedAttributes passed to setSignedAttrs gets context tag 0 as well.
        signedAttrs.setOptional(true);
        signedAttrs.setTagging(1);
        signedAttrs.setTagClass(TagClass.CONTEXT);
        signedAttrs.setTagNumber(0);
        addComponent(signatureAlgorithm);
        addComponent(signature);
        // The cast assumes the set's value is a Vector. When encoding, an empty unsignedAttrs is
        // not added at all, so the output ends with the signature and has no empty [1] element.
        if (!encoding || !((java.util.Vector) unsignedAttrs.getValue()).isEmpty()) {
            addComponent(unsignedAttrs);
        }
        unsignedAttrs.setOptional(true);
        unsignedAttrs.setTagging(1);
        unsignedAttrs.setTagClass(TagClass.CONTEXT);
        unsignedAttrs.setTagNumber(1);
    }

    @Override
    public byte[] getEncoded() {
        // Clearing before the encoding-mode build keeps the components from appearing twice. The
        // rebuild after super.getEncoded restores unsignedAttrs to the list.
        clearComponents();
        defineFields(true);
        byte[] enc = super.getEncoded();
        rebuild();
        return enc;
    }
}
