/*
 * Holds PKCS#5 PBE parameters as a two-member sequence of salt and iteration count. Setters swap a
 * child and then rebuild the list, so encoding and decoding use the new object.
 */
package dorlato.asn1.pkcs.pkcs5;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;

/**
 * PKCS#5 PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }.
 */
public class PbeParameter extends Asn1Sequence {

    private OctetStringValue salt = new OctetStringValue("salt");
    private Asn1Integer iterationCount = new Asn1Integer("iterationCount");

    public PbeParameter(String name) {
        super(name);
        defineFields();
    }

    public OctetStringValue getSalt() { return salt; }
    public void setSalt(OctetStringValue v) { salt = v; rebuild(); }
    public Asn1Integer getIterationCount() { return iterationCount; }
    public void setIterationCount(Asn1Integer v) { iterationCount = v; rebuild(); }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * Salt is added before the iteration count, matching the encoding order.
     */
    protected void defineFields() {
        addComponent(salt);
        addComponent(iterationCount);
    }
}
