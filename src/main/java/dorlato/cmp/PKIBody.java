/*
 * Holds a CMP message body: one encoded element placed inside a constructed, explicitly tagged
 * context-class wrapper whose number selects the body type. When encoding, the content is encoded
 * in full, its identifier becomes the inner identifier, and only its contents octets are returned
 * for the base class to wrap. When decoding, the outer tag class and number are recorded and the
 * inner TLV is kept whole as an AnyType. A caller therefore reads the body type from getTagNumber
 * and the body itself from getContent.
 */
package dorlato.cmp;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Element;
import dorlato.asn1.Asn1TagInfo;
import dorlato.asn1.BaseASN1Object;
import dorlato.asn1.TagClass;

/**
 * PKIBody: the body content, carried under the explicit context tag of its type
 * (set by PKIMessage.setBody). Decoding keeps the inner content as an AnyType.
 */
public class PKIBody extends BaseASN1Object {

    private Asn1Element content;

    public PKIBody(String name) {
        super(name);
        setTagClass(TagClass.CONTEXT);
        setTagging(2);
        setTagNumber(0);
        // any body tag matches when decoded inside a PKIMessage; encoding sets the inner tag
        setDefaultTag(0);
        setConstructed(true);
    }

    public void setContent(Asn1Element content) {
        this.content = content;
    }

    public Asn1Element getContent() {
        return content;
    }

    @Override
    public Object getValue() {
        return content;
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Asn1Element) {
            content = (Asn1Element) value;
        }
    }

    /** The contents octets of the body content; its identifier becomes the inner identifier. */
    @Override
    protected byte[] encodeContents() {
        if (content == null) {
            // With no content there is nothing to encode, and null is returned to the base class.
            return null;
        }
        byte[] enc = content.getEncoded();
        Asn1TagInfo info = decodeTag(enc, 0);
        // 0xdf clears only the constructed bit 0x20, which setConstructed carries separately. For
        // example, a SEQUENCE identifier 0x30 gives default tag 0x10 with constructed set to true.
        setDefaultTag(enc[0] & 0xdf);
        setConstructed((enc[0] & 0x20) != 0);
        byte[] contents = new byte[info.contentLength];
        System.arraycopy(enc, info.contentOffset, contents, 0, contents.length);
        return contents;
    }

    @Override
    public void decodeContents(byte[] raw) {
        Asn1TagInfo info = decodeTag(raw, 0);
        setTagClass(info.tagClass);
        setTagNumber(info.tagNumber);
        // the inner TLV starts after the outer identifier and length
        int start = 1 + ((raw[1] & 0x80) == 0 ? 1 : 1 + (raw[1] & 0x7f));
        // The copy runs from start to the end of the outer contents, which is the complete inner
        // identifier, length and value.
        byte[] inner = new byte[info.contentOffset + info.contentLength - start];
        System.arraycopy(raw, start, inner, 0, inner.length);
        content = new AnyType(getName2(), inner);
    }
}
