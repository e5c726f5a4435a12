/*
 * Wraps a virtual ID and a random bit string into one sequence, in that order. The two setters
 * replace a child and rebuild the component list so encoding uses the new object; there are no
 * getters here.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.BitString;

/**
 * The identity evidence sent to the CA: SEQUENCE { vid VID, randomNum BIT STRING }.
 */
public class CertEvidenceHolder extends Asn1Sequence {

    private CertEvidenceBuilder builder = new CertEvidenceBuilder("vid");
    private BitString evidence = new BitString("randomNum");

    public CertEvidenceHolder(String name) {
        super(name);
        defineFields();
    }

    public void setBuilder(CertEvidenceBuilder v) { builder = v; rebuild(); }
    public void setEvidence(BitString v) { evidence = v; rebuild(); }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(builder);
        addComponent(evidence);
    }
}
