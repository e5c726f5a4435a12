package dorlato.cmp;

import dorlato.asn1.BitString;

/**
 * PKIProtection ::= BIT STRING, the signature or MAC over the header and body.
 */
public class PKIProtection extends BitString {

    /**
     * Adds no tag or behaviour of its own to BitString.
     */
    public PKIProtection(String name) {
        super(name);
    }
}
