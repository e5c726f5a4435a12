package dorlato.x509;

import dorlato.asn1.BitString;

/**
 * A named-bit BIT STRING (PKIFailureInfo, ReasonFlags).
 */
public class FailInfoBits extends BitString {

    public FailInfoBits(String name) {
        super(name);
    }

    /** Sets the bits from a whole BIT STRING encoding (tag, length, unused-bits octet, bits). */
    public void setBits(byte[] encoding) {
        // Takes the full encoding, because decodeContents reads the tag and length itself.
        decodeContents(encoding);
    }
}
