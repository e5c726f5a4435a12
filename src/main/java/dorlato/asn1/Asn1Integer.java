/*
 * Holds an INTEGER as a BigInteger and converts between it and DER content octets. setValue
 * accepts several Java types; a byte array is treated as a whole TLV and decoded by
 * decodeContents, which uses the inherited decodeTag to find the contents.
 */
package dorlato.asn1;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER; the value is a BigInteger.
 */
public class Asn1Integer extends BaseASN1Object {

    private BigInteger value;

    public Asn1Integer() {
        this("");
    }

    public Asn1Integer(String name) {
        super(name);
        setTagClass(TagClass.UNIVERSAL);
        setTagging(0);
        setDefaultTag(Asn1TagInfo.INTEGER);
        setTagNumber(Asn1TagInfo.INTEGER);
    }

    public Asn1Integer(String name, Object value) {
        this(name);
        setValue(value);
    }

    /**
     * Takes a BigInteger, a Number or a decimal String.
     */
    @Override
    public void setValue(Object v) {
        if (v instanceof BigInteger) {
            value = (BigInteger) v;
        } else if (v instanceof Number) {
            // Numbers go through longValue, so a Double of 2.7 becomes 2.
            value = BigInteger.valueOf(((Number) v).longValue());
        } else if (v instanceof String) {
            value = new BigInteger((String) v);
        } else if (v instanceof byte[]) {
            // a whole encoding, as AnyType.resolveType hands it on
            decodeContents((byte[]) v);
        }
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void decodeContents(byte[] encoding) {
        Asn1TagInfo info = decodeTag(encoding, 0);
        setTagClass(info.tagClass);
        setTagNumber(info.tagNumber);
        // DER needs at least one content octet, so zero-length contents are rejected.
        if (info.contentLength == 0) {
            throw new IllegalArgumentException("empty INTEGER");
        }
        byte[] content = new byte[info.contentLength];
        System.arraycopy(encoding, info.contentOffset, content, 0, content.length);
        // Contents are big-endian two's complement, which this constructor reads directly: 0xFF
        // gives -1, while 0x00 0xFF gives 255.
        value = new BigInteger(content);
    }

    @Override
    protected byte[] encodeContents() {
        // toByteArray gives the shortest two's-complement form, so 255 encodes as 00 FF.
        return value == null ? null : value.toByteArray();
    }
}
