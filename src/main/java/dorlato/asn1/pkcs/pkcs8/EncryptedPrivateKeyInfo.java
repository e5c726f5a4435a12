/*
 * Holds a PKCS#8 encrypted private key as the encryption algorithm followed by the ciphertext
 * octets. Each setter replaces its child and calls rebuild, which clears and re-adds both members
 * so the sequence encodes the new one.
 */
package dorlato.asn1.pkcs.pkcs8;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * PKCS#8 EncryptedPrivateKeyInfo ::= SEQUENCE { encryptionAlgorithm AlgorithmIdentifier,
 * encryptedData OCTET STRING }.
 */
public class EncryptedPrivateKeyInfo extends Asn1Sequence {

    private AlgorithmIdentifier2 encryptionAlgorithm = new AlgorithmIdentifier2("encryptionAlgorithm");
    private OctetStringValue encryptedData = new OctetStringValue("encryptedData");

    public EncryptedPrivateKeyInfo(String name) {
        super(name);
        defineFields();
    }

    public AlgorithmIdentifier2 getEncryptionAlgorithm() { return encryptionAlgorithm; }
    public void setEncryptionAlgorithm(AlgorithmIdentifier2 v) { encryptionAlgorithm = v; rebuild(); }
    public OctetStringValue getEncryptedData() { return encryptedData; }
    public void setEncryptedData(OctetStringValue v) { encryptedData = v; rebuild(); }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * The algorithm identifier must precede the encrypted data; swapping these calls would change
     * the encoding order.
     */
    protected void defineFields() {
        addComponent(encryptionAlgorithm);
        addComponent(encryptedData);
    }
}
