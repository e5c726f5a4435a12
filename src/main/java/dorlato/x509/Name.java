package dorlato.x509;

import dorlato.asn1.SequenceOf;

/**
 * X.501 Name: an RDNSequence, a SEQUENCE OF RelativeDistinguishedName.
 */
public class Name extends SequenceOf {

    public Name() {
        this("name");
    }

    public Name(String name) {
        super(name, RelativeDistinguishedName.class);
    }

    /**
     * A name can hold several RDNs, in the order they were added.
     */
    public void addRdn(RelativeDistinguishedName rdn) {
        add(rdn);
    }

    /** True when both names have the same DER encoding. */
    public boolean matches(Name other) {
        // The comparison is byte for byte, so the same name in another string type or RDN order
        // does not match.
        return other != null && java.util.Arrays.equals(getEncoded(), other.getEncoded());
    }
}
