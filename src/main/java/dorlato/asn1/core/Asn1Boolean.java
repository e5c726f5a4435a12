/*
 * Holds a BOOLEAN as a Boolean that stays null until set or decoded; decodeContents reads the tag
 * and the one content octet, and encodeContents writes one octet back.
 */
package dorlato.asn1.core;

import dorlato.asn1.Asn1TagInfo;
import dorlato.asn1.BaseASN1Object;
import dorlato.asn1.TagClass;

/**
 * ASN.1 BOOLEAN; the value is a Boolean, encoded as one octet (0xFF true, 0x00 false).
 */
public class Asn1Boolean extends BaseASN1Object {

    private Boolean value;

    public Asn1Boolean() {
        this("");
    }

    public Asn1Boolean(String name) {
        super(name);
        setTagClass(TagClass.UNIVERSAL);
        setTagging(0);
        setDefaultTag(Asn1TagInfo.BOOLEAN);
        setTagNumber(Asn1TagInfo.BOOLEAN);
    }

    /**
     * Values of any other type are ignored without error, leaving the current value in place.
     */
    @Override
    public void setValue(Object v) {
        if (v instanceof Boolean) {
            value = (Boolean) v;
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
        if (info.contentLength != 1) {
            throw new IllegalArgumentException("BOOLEAN of length " + info.contentLength);
        }
        // Any non-zero octet decodes as true, so 0x01 reads as true even though encoding writes
        // 0xFF.
        value = Boolean.valueOf(encoding[info.contentOffset] != 0);
    }

    @Override
    protected byte[] encodeContents() {
        // A null value yields null contents.
        return value == null ? null : new byte[] {(byte) (value.booleanValue() ? 0xFF : 0x00)};
    }
}
