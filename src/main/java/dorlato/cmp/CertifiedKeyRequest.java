/*
 * Represents the CRMF signing-key proof of possession: an optional input under context tag [0],
 * then the signature algorithm, then the signature bit string. Each setter swaps a field and
 * rebuilds, so the new object is the one the sequence holds, and the optional flag and tag are
 * re-applied to the input. PopoPkiBody wraps this sequence when encoding and decodes into it.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.BitString;
import dorlato.asn1.TagClass;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * POPOSigningKey ::= SEQUENCE { poposkInput [0] POPOSigningKeyInput OPTIONAL,
 * algorithmIdentifier AlgorithmIdentifier, signature BIT STRING }.
 */
public class CertifiedKeyRequest extends Asn1Sequence {

    private PopoSigningKey signingKey = new PopoSigningKey("poposkInput");
    private AlgorithmIdentifier2 algorithmId = new AlgorithmIdentifier2("algorithmIdentifier");
    private BitString signature = new BitString("signature");

    public CertifiedKeyRequest(String name) {
        super(name);
        defineFields();
    }

    public void setSigningKey(PopoSigningKey v) { signingKey = v; rebuild(); }
    public PopoSigningKey getSigningKey() { return signingKey; }
    public void setAlgorithmId(AlgorithmIdentifier2 v) { algorithmId = v; rebuild(); }
    public AlgorithmIdentifier2 getAlgorithmId() { return algorithmId; }
    public void setSignature(BitString v) { signature = v; rebuild(); }
    public BitString getSignature() { return signature; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        // The input's optional flag and tag 0 are set on each rebuild, so a PopoSigningKey passed
        // to setSigningKey is tagged the same way.
        addComponent(signingKey);
        signingKey.setOptional(true);
        signingKey.setTagging(1);
        signingKey.setTagClass(TagClass.CONTEXT);
        signingKey.setTagNumber(0);
        addComponent(algorithmId);
        addComponent(signature);
    }
}
