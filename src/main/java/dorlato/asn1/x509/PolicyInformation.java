package dorlato.asn1.x509;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.ObjectID;

/**
 * PolicyInformation ::= SEQUENCE { policyIdentifier CertPolicyId, policyQualifiers SEQUENCE OF
 * PolicyQualifierInfo OPTIONAL }; the qualifiers are kept as their encoding.
 */
public class PolicyInformation extends Asn1Sequence {

    private ObjectID policyIdentifier = new ObjectID("policyIdentifier");
    private AnyType policyQualifiers = new AnyType("policyQualifiers");

    public PolicyInformation() {
        this("policyInformation");
    }

    public PolicyInformation(String name) {
        super(name);
        // Components are listed once, as there are no setters. policyQualifiers is optional and
        // held as an AnyType.
        addComponent(policyIdentifier);
        addComponent(policyQualifiers);
        policyQualifiers.setOptional(true);
    }

    public ObjectID getPolicyIdentifier() {
        return policyIdentifier;
    }
}
