package dorlato.asn1.cms;

import dorlato.asn1.Asn1SetOf;
import dorlato.x509.Asn1Attribute;

import java.util.Vector;

/**
 * SignedAttributes ::= SET OF Attribute, stored in a SignerInfo as [0] IMPLICIT. encode gives the
 * universal SET form, over which the signature is made; getEncoded gives the stored form, or the
 * bytes given to setEncoded.
 */
public class SignedAttributes extends Asn1SetOf {

    private byte[] encoded;

    public SignedAttributes(String name) {
        super(name, Asn1Attribute.class);
    }

    public void addAttribute(Asn1Attribute attribute) {
        addElement(attribute);
    }

    public void setEncoded(byte[] enc) {
        encoded = enc;
    }

    /**
     * An implicitly tagged set is read as a universal SET (its [0] could pass for an explicit
     * tag); the stored form keeps the tag.
     */
    @Override
    public void decodeContents(byte[] raw) {
        byte tagClass = getTagClass();
        int tagNumber = getTagNumber();
        byte[] set = raw.clone();
        // 0x31 is the universal constructed SET identifier. Only the copy is changed, so raw keeps
        // its own tag.
        set[0] = (byte) 0x31;
        super.decodeContents(set);
        // The tag class and number were read before decoding as SET, and are put back so the
        // stored form keeps its [0].
        if (getTagging() == 1) {
            setTagClass(tagClass);
            setTagNumber(tagNumber);
            raw = raw.clone();
            // Rebuilds a one-byte identifier from class, the constructed bit 0x20 and the number.
            // For context-specific [0] that is 0x80 | 0x20 | 0 = 0xA0. It only fits tag numbers
            // below 31.
            raw[0] = (byte) (tagClass | 0x20 | tagNumber);
        }
        encoded = raw;
    }

    @Override
    public byte[] getEncoded() {
        // Bytes from decoding or setEncoded win over the elements, and addAttribute does not clear
        // them.
        if (encoded != null) {
            return encoded;
        }
        // An optional empty set yields null instead of an empty SET.
        if (isOptional() && ((Vector) getValue()).isEmpty()) {
            return null;
        }
        return super.getEncoded();
    }

    @Override
    public byte[] encode() {
        // Cloned so the cached stored form keeps its [0] identifier.
        byte[] enc = getEncoded().clone();
        enc[0] = (byte) 0x31;
        return enc;
    }
}
