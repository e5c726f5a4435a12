/*
 * Holds one certificate request message: the request, an optional proof of possession and optional
 * registration info. Each setter replaces a child and rebuilds the list, which marks popo and
 * regInfo optional again on the new objects.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.SequenceOf;
import dorlato.x509.AttributeTypeAndValue2;

/**
 * CertReqMsg ::= SEQUENCE { certReq CertRequest, popo ProofOfPossession OPTIONAL,
 * regInfo SEQUENCE OF AttributeTypeAndValue OPTIONAL }.
 */
public class CertRequestMessage extends Asn1Sequence {

    private CertRequest certReq = new CertRequest("certReq");
    private PopoPkiBody popo = new PopoPkiBody("popo");
    /**
     * A generic sequence whose elements decode as AttributeTypeAndValue2.
     */
    private SequenceOf regInfo = new SequenceOf("regInfo", AttributeTypeAndValue2.class);

    public CertRequestMessage() {
        this("certReqMsg");
    }

    public CertRequestMessage(String name) {
        super(name);
        defineFields();
    }

    public void setCertReq(CertRequest v) { certReq = v; rebuild(); }
    public CertRequest getCertReq() { return certReq; }
    public void setPopo(PopoPkiBody v) { popo = v; rebuild(); }
    public PopoPkiBody getPopo() { return popo; }
    public void setRegInfo(SequenceOf v) { regInfo = v; rebuild(); }
    public SequenceOf getRegInfo() { return regInfo; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * The request comes first and is the one member not marked optional.
     */
    protected void defineFields() {
        addComponent(certReq);
        addComponent(popo);
        popo.setOptional(true);
        addComponent(regInfo);
        regInfo.setOptional(true);
    }
}
