package dorlato.asn1.cms;

import dorlato.asn1.Asn1SetOf;
import dorlato.x509.Certificate;

import java.util.Vector;

/**
 * CertificateSet ::= SET OF Certificate, the [0] IMPLICIT certificates of a SignedData; left out
 * of the encoding when empty.
 */
public class CertificateSet extends Asn1SetOf {

    public CertificateSet(String name) {
        super(name, Certificate.class);
    }

    public void add(Certificate cert) {
        addElement(cert);
    }

    /**
     * The implicitly tagged set is read as a universal SET: with one certificate its [0] could
     * pass for an explicit tag.
     */
    @Override
    public void decodeContents(byte[] raw) {
        byte tagClass = getTagClass();
        int tagNumber = getTagNumber();
        // Works on a copy, so the caller's array keeps its [0] identifier.
        byte[] set = raw.clone();
        // 0x31 is the identifier of a universal, constructed SET.
        set[0] = (byte) 0x31;
        super.decodeContents(set);
        // The [0] context tag is restored only when implicitly tagged, so re-encoding writes it
        // back.
        if (getTagging() == 1) {
            setTagClass(tagClass);
            setTagNumber(tagNumber);
        }
    }

    @Override
    public byte[] getEncoded() {
        // Optional and empty gives a null encoding, which leaves the field out entirely.
        if (isOptional() && ((Vector) getValue()).isEmpty()) {
            return null;
        }
        return super.getEncoded();
    }
}
