/*
 * Holds a virtual ID as a digest algorithm followed by an octet string value. Setters replace a
 * child and then rebuild the component list; getVidOid and getVidValue return those two children.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * The virtual ID of a certificate holder: SEQUENCE { hashAlg AlgorithmIdentifier,
 * virtualID OCTET STRING }.
 */
public class CertEvidenceBuilder extends Asn1Sequence {

    /**
     * Field names differ from the component names: digestAlg encodes as hashAlg and virtualVid as
     * virtualID.
     */
    private AlgorithmIdentifier2 digestAlg = new AlgorithmIdentifier2("hashAlg");
    private OctetStringValue virtualVid = new OctetStringValue("virtualID");

    public CertEvidenceBuilder(String name) {
        super(name);
        defineFields();
    }

    public void setDigestAlg(AlgorithmIdentifier2 v) {
        digestAlg = v;
        clearComponents();
        defineFields();
    }

    public void setVirtualVid(OctetStringValue v) {
        virtualVid = v;
        clearComponents();
        defineFields();
    }

    public AlgorithmIdentifier2 getVidOid() {
        return digestAlg;
    }

    public OctetStringValue getVidValue() {
        return virtualVid;
    }

    protected void defineFields() {
        addComponent(digestAlg);
        addComponent(virtualVid);
    }
}
