/*
 * Holds one key-transport recipient: version, recipient identifier, key-encryption algorithm and
 * the encrypted key, in that encoding order. Setters replace a child and then call rebuild, which
 * clears and re-adds all four, so a decode fills the objects the getters return.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version, rid IssuerAndSerialNumber,
 * keyEncryptionAlgorithm AlgorithmIdentifier, encryptedKey OCTET STRING }.
 */
public class RecipientInfo extends Asn1Sequence {

    private Asn1Integer version = new Asn1Integer("version");
    private IssuerAndSerialNumber rid = new IssuerAndSerialNumber("rid");
    private AlgorithmIdentifier2 keyEncryptionAlgorithm = new AlgorithmIdentifier2("keyEncryptionAlgorithm");
    private OctetStringValue encryptedKey = new OctetStringValue("encryptedKey");

    /**
     * The default component name is ktri.
     */
    public RecipientInfo() {
        this("ktri");
    }

    public RecipientInfo(String name) {
        super(name);
        defineFields();
    }

    public void setVersion(Asn1Integer v) { version = v; rebuild(); }
    public Asn1Integer getVersion() { return version; }
    public void setRid(IssuerAndSerialNumber v) { rid = v; rebuild(); }
    public IssuerAndSerialNumber getRid() { return rid; }
    public void setKeyEncryptionAlgorithm(AlgorithmIdentifier2 v) { keyEncryptionAlgorithm = v; rebuild(); }
    public AlgorithmIdentifier2 getKeyEncryptionAlgorithm() { return keyEncryptionAlgorithm; }
    /**
     * This class only stores the bytes it is given; no encryption happens here.
     */
    public void setEncryptedKey(OctetStringValue v) { encryptedKey = v; rebuild(); }
    public OctetStringValue getEncryptedKey() { return encryptedKey; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * The order of the addComponent calls fixes the member order in the encoding; reordering them
     * would change the bytes produced and what a decode expects.
     */
    protected void defineFields() {
        addComponent(version);
        addComponent(rid);
        addComponent(keyEncryptionAlgorithm);
        addComponent(encryptedKey);
    }
}
