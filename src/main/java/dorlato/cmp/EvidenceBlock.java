/*
 * Builds an encrypted evidence block: three optional generic members followed by the encrypted
 * value octets. Setters swap a child and rebuild the list, reapplying the optional flags to the
 * new objects.
 */
package dorlato.cmp;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;

/**
 * EncryptedValue-like block carrying the encrypted identity evidence: symmetric algorithm [1],
 * digest information [2] and issuer information [3] (each given with its tag applied), then the
 * encrypted value.
 */
public class EvidenceBlock extends Asn1Sequence {

    /**
     * Held as generic values, so callers pass each member already encoded with its context tag;
     * this class adds none.
     */
    private AnyType algorithm = new AnyType("symmAlg");
    private AnyType digestInfo = new AnyType("digestInfo");
    private AnyType issuerInfo = new AnyType("issuerInfo");
    private OctetStringValue encryptedValue = new OctetStringValue("encValue");

    public EvidenceBlock(String name) {
        super(name);
        defineFields();
    }

    public void setAlgorithm(AnyType v) { algorithm = v; rebuild(); }
    public void setDigestInfo(AnyType v) { digestInfo = v; rebuild(); }
    public void setIssuerInfo(AnyType v) { issuerInfo = v; rebuild(); }
    public void setEncryptedValue(OctetStringValue v) { encryptedValue = v; rebuild(); }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * Only the encrypted value is required; the three members before it may be absent from the
     * encoding.
     */
    protected void defineFields() {
        addComponent(algorithm);
        algorithm.setOptional(true);
        addComponent(digestInfo);
        digestInfo.setOptional(true);
        addComponent(issuerInfo);
        issuerInfo.setOptional(true);
        addComponent(encryptedValue);
    }
}
