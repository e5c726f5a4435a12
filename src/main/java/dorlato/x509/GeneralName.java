package dorlato.x509;

import dorlato.asn1.Asn1Element;
import dorlato.asn1.Asn1TagInfo;
import dorlato.asn1.BaseASN1Object;
import dorlato.asn1.TagClass;

/**
 * GeneralName: a CHOICE of context-tagged alternatives, [1] rfc822Name, [2] dNSName,
 * [4] directoryName, [6] uniformResourceIdentifier and others. The tag number picks the
 * alternative; the value is the contents octets of the chosen alternative.
 */
public class GeneralName extends BaseASN1Object {

    private byte[] contents;

    public GeneralName() {
        this("generalName");
    }

    public GeneralName(String name) {
        super(name);
        setTagClass(TagClass.CONTEXT);
        setTagging(1);
        // Until a value is decoded or the tag is changed, this encodes as alternative [1],
        // rfc822Name.
        setTagNumber(1);
        // any tag matches when decoded inside a SEQUENCE
        setDefaultTag(0);
    }

    /**
     * Takes the alternative's value as an ASN.1 element (its contents octets are kept) or as the
     * contents octets themselves.
     */
    @Override
    public void setValue(Object value) {
        // A value of any other type, null included, is ignored and contents keeps its old value.
        if (value instanceof Asn1Element) {
            byte[] enc = ((Asn1Element) value).getEncoded();
            Asn1TagInfo info = decodeTag(enc, 0);
            contents = new byte[info.contentLength];
            System.arraycopy(enc, info.contentOffset, contents, 0, contents.length);
            // The constructed bit is carried over so that an alternative such as directoryName
            // re-encodes as constructed.
            setConstructed(info.isConstructed);
        } else if (value instanceof byte[]) {
            // The array is kept by reference, so later changes by the caller show up in the
            // encoding.
            contents = (byte[]) value;
        }
    }

    @Override
    public Object getValue() {
        return contents;
    }

    @Override
    public void decodeContents(byte[] encoding) {
        Asn1TagInfo info = decodeTag(encoding, 0);
        setTagClass(info.tagClass);
        setTagNumber(info.tagNumber);
        setConstructed(info.isConstructed);
        if (info.taggingMode == 2) {
            // a constructed alternative (directoryName): keep the whole inner encoding
            int start = info.tagOffset + 1;
            // This assumes a one-octet tag and skips the length octets. The short form is one
            // octet; 0x82 means 1 + 2 = 3 octets. Everything after them up to the array's end is
            // kept, so encoding must hold only this element.
            start += (encoding[start] & 0x80) == 0 ? 1 : 1 + (encoding[start] & 0x7f);
            contents = new byte[encoding.length - start];
            System.arraycopy(encoding, start, contents, 0, contents.length);
        } else {
            contents = new byte[info.contentLength];
            System.arraycopy(encoding, info.contentOffset, contents, 0, contents.length);
        }
    }

    @Override
    protected byte[] encodeContents() {
        // This returns the kept array itself, which is null if no value was ever set or decoded.
        return contents;
    }
}
