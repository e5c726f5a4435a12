/*
 * Models a CMS encrypted-content structure as an ordered sequence of three components: content
 * type, encryption algorithm and an optional encrypted payload. Every setter replaces the held
 * field object and then rebuilds the component list, because the sequence encodes the objects that
 * were added to it, not whatever the fields point at later.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.TagClass;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType ContentType, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }.
 */
public class EncryptedContentInfo extends Asn1Sequence {

    private AsnNamedValue contentType = new AsnNamedValue("contentType");
    private AlgorithmIdentifier2 algorithm = new AlgorithmIdentifier2("contentEncryptionAlgorithm");
    private OctetStringValue encryptedContent = new OctetStringValue("encryptedContent");

    public EncryptedContentInfo(String name) {
        super(name);
        defineFields();
    }

    /** Sets the content type. */
    public void add(AsnNamedValue type) {
        setContentType(type);
    }

    public void setContentType(AsnNamedValue v) { contentType = v; rebuild(); }
    public AsnNamedValue getContentType() { return contentType; }
    public void setAlgorithm(AlgorithmIdentifier2 v) { algorithm = v; rebuild(); }
    public void setContentEncryptionAlgorithm(AlgorithmIdentifier2 v) { setAlgorithm(v); }
    public AlgorithmIdentifier2 getAlgorithm() { return algorithm; }
    public AlgorithmIdentifier2 getContentEncryptionAlgorithm() { return algorithm; }
    public void setEncryptedContent(OctetStringValue v) { encryptedContent = v; rebuild(); }
    public OctetStringValue getEncryptedContent() { return encryptedContent; }

    /**
     * Clearing first keeps the old and the new object from both staying in the list. Re-running
     * defineFields re-applies the optional flag and context tag 0, so a payload given to
     * setEncryptedContent is tagged like the default one.
     */
    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(contentType);
        addComponent(algorithm);
        addComponent(encryptedContent);
        encryptedContent.setOptional(true);
        encryptedContent.setTagging(1);
        encryptedContent.setTagClass(TagClass.CONTEXT);
        encryptedContent.setTagNumber(0);
    }
}
