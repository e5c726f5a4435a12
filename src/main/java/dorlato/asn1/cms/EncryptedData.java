/*
 * Models a CMS EncryptedData as an ordered component list of two child objects. Each setter swaps
 * a field and then rebuilds the list, so encoding and decoding walk the new child instead of the
 * one registered earlier.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;

/**
 * EncryptedData ::= SEQUENCE { version CMSVersion, encryptedContentInfo EncryptedContentInfo }.
 */
public class EncryptedData extends Asn1Sequence {

    private Asn1Integer version = new Asn1Integer("version");
    private EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");

    public EncryptedData(String name) {
        super(name);
        defineFields();
    }

    public void setVersion(Asn1Integer v) { version = v; rebuild(); }
    public Asn1Integer getVersion() { return version; }
    public void setEncryptedContentInfo(EncryptedContentInfo v) { encryptedContentInfo = v; rebuild(); }
    /**
     * Alias of setEncryptedContentInfo that rebuilds the component list the same way.
     */
    public void setContentInfo(EncryptedContentInfo v) { setEncryptedContentInfo(v); }
    public EncryptedContentInfo getEncryptedContentInfo() { return encryptedContentInfo; }
    public EncryptedContentInfo getContentInfo() { return encryptedContentInfo; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * The order of these calls is the encoding order: version first, then the content info.
     */
    protected void defineFields() {
        addComponent(version);
        addComponent(encryptedContentInfo);
    }
}
