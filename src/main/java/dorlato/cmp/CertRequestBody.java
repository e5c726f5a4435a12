package dorlato.cmp;

import dorlato.asn1.SequenceOf;

/**
 * RevReqContent ::= SEQUENCE OF RevDetails, the body of a revocation request.
 */
public class CertRequestBody extends SequenceOf {

    public CertRequestBody(String name) {
        super(name, CertRepBuilder.class);
    }

    /**
     * Appends; each call adds one more RevDetails, kept in call order.
     */
    public void setBody(CertRepBuilder details) {
        add(details);
    }
}
