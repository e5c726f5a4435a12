package dorlato.asn1.x509;

import dorlato.asn1.SequenceOf;

/**
 * CertificatePolicies ::= SEQUENCE OF PolicyInformation, the value of extension 2.5.29.32.
 */
public class CertificatePolicies extends SequenceOf {

    /**
     * PolicyInformation is the element class and has a no-argument constructor.
     */
    public CertificatePolicies(String name) {
        super(name, PolicyInformation.class);
    }
}
