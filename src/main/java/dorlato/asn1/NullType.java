/*
 * Represents ASN.1 NULL, which carries no value: getValue is always null, setValue discards its
 * argument and the contents encode as zero octets.
 */
package dorlato.asn1;

/**
 * ASN.1 NULL.
 */
public class NullType extends BaseASN1Object {

    public NullType() {
        this("");
    }

    public NullType(String name) {
        super(name);
        setTagClass(TagClass.UNIVERSAL);
        setTagging(0);
        setDefaultTag(Asn1TagInfo.NULL);
        setTagNumber(Asn1TagInfo.NULL);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    protected byte[] encodeContents() {
        return new byte[0];
    }
}
