/*
 * Builds a CMS EnvelopedData as an ordered list of version, recipient set and encrypted content
 * info. Each setter replaces one child and rebuilds the whole list through defineFields, so the
 * sequence holds the current objects in field order.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;

/**
 * EnvelopedData ::= SEQUENCE { version, recipientInfos RecipientInfos,
 * encryptedContentInfo EncryptedContentInfo } (no originator info or unprotected attributes).
 */
public class EnvelopedDataBuilder extends Asn1Sequence {

    private Asn1Integer version = new Asn1Integer("version");
    private RecipientInfos recipientInfos = new RecipientInfos("recipientInfos");
    private EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");

    public EnvelopedDataBuilder(String name) {
        super(name);
        defineFields();
    }

    public void setVersion(Asn1Integer v) { version = v; rebuild(); }
    public Asn1Integer getVersion() { return version; }
    /**
     * Passing null drops the recipient set from the sequence, since defineFields adds it only when
     * it is non-null.
     */
    public void setRecipientInfos(RecipientInfos v) { recipientInfos = v; rebuild(); }
    public RecipientInfos getRecipientInfos() { return recipientInfos; }
    public void setEncryptedContentInfo(EncryptedContentInfo v) { encryptedContentInfo = v; rebuild(); }
    public EncryptedContentInfo getEncryptedContentInfo() { return encryptedContentInfo; }

    /**
     * clearComponents must come first; otherwise defineFields would append a second copy of every
     * child after the old ones.
     */
    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(version);
        if (recipientInfos != null) {
            addComponent(recipientInfos);
        }
        addComponent(encryptedContentInfo);
    }
}
