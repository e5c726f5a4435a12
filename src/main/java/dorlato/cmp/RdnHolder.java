package dorlato.cmp;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;

/**
 * CertId ::= SEQUENCE { issuer GeneralName, serialNumber INTEGER }, the old-certificate control;
 * the issuer is given with its tag applied.
 */
public class RdnHolder extends Asn1Sequence {

    private AnyType issuer = new AnyType("issuer");
    private Asn1Integer serialNumber = new Asn1Integer("serialNumber");

    public RdnHolder(String name) {
        super(name);
        defineFields();
    }

    public void setIssuer(AnyType v) { issuer = v; rebuild(); }
    public void setSerialNumber(Asn1Integer v) { serialNumber = v; rebuild(); }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * CertId order; the issuer AnyType keeps the GeneralName tag it was given, so none is set
     * here. Both are mandatory.
     */
    protected void defineFields() {
        addComponent(issuer);
        addComponent(serialNumber);
    }
}
