/*
 * Holds a salt, a one-way function, an iteration count and a MAC algorithm as a four-part
 * sequence. Every setter replaces its field and rebuilds the component list from scratch. The
 * order salt, owf, iterationCount, mac therefore holds whichever setter runs last.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * PBMParameter ::= SEQUENCE { salt OCTET STRING, owf AlgorithmIdentifier,
 * iterationCount INTEGER, mac AlgorithmIdentifier }.
 */
public class PbmParameterHolder extends Asn1Sequence {

    private OctetStringValue salt = new OctetStringValue("salt");
    private AlgorithmIdentifier2 owf = new AlgorithmIdentifier2("owf");
    private Asn1Integer iterationCount = new Asn1Integer("iterationCount");
    private AlgorithmIdentifier2 mac = new AlgorithmIdentifier2("mac");

    public PbmParameterHolder(String name) {
        super(name);
        defineFields();
    }

    public void setSalt(OctetStringValue v) { salt = v; rebuild(); }
    public void setOwf(AlgorithmIdentifier2 v) { owf = v; rebuild(); }
    public void setIterationCount(Asn1Integer v) { iterationCount = v; rebuild(); }
    public void setMac(AlgorithmIdentifier2 v) { mac = v; rebuild(); }

    /**
     * Clearing before defining again keeps one component per field, so the replaced object does
     * not stay in the list next to its successor.
     */
    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(salt);
        addComponent(owf);
        addComponent(iterationCount);
        addComponent(mac);
    }
}
