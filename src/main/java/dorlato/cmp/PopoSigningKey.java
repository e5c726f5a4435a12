/*
 * Models a two-part sequence named authInfo and publicKey, backed by a ProtectedPart field and an
 * AlgorithmIdentifier field. Each setter replaces its field and rebuilds the components. Encoding
 * order therefore stays poposkInput then algorithmId.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.x509.AlgorithmIdentifier;

/**
 * POPOSigningKeyInput ::= SEQUENCE { authInfo CHOICE { sender [0] GeneralName,
 * publicKeyMAC PKMACValue }, publicKey SubjectPublicKeyInfo }; its encoding is what the
 * proof-of-possession signature covers.
 */
public class PopoSigningKey extends Asn1Sequence {

    private ProtectedPart poposkInput = new ProtectedPart("authInfo");
    private AlgorithmIdentifier algorithmId = new AlgorithmIdentifier("publicKey");

    public PopoSigningKey(String name) {
        super(name);
        defineFields();
    }

    /**
     * A rebuild follows the swap because the old object stays in the component list until the list
     * is cleared.
     */
    public void setPoposkInput(ProtectedPart v) { poposkInput = v; rebuild(); }
    public ProtectedPart getPoposkInput() { return poposkInput; }
    public void setAlgorithmId(AlgorithmIdentifier v) { algorithmId = v; rebuild(); }
    public AlgorithmIdentifier getAlgorithmId() { return algorithmId; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(poposkInput);
        addComponent(algorithmId);
    }
}
