/*
 * Carries the signature alternative of a proof-of-possession choice: a CertifiedKeyRequest under a
 * context tag whose number is the choice. Encoding returns the request's contents without its
 * SEQUENCE header, so the base class wraps them in the choice tag. Decoding keeps the received
 * contents so that encoding reproduces them exactly. It then turns a copy into a SEQUENCE and
 * decodes that into a new request.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1TagInfo;
import dorlato.asn1.BaseASN1Object;
import dorlato.asn1.TagClass;

/**
 * ProofOfPossession ::= CHOICE { raVerified [0] NULL, signature [1] POPOSigningKey, ... }; the
 * choice number is the implicit context tag put on the signing-key alternative.
 */
public class PopoPkiBody extends BaseASN1Object {

    private CertifiedKeyRequest certifiedKeyRequest;
    private byte[] contents;

    public PopoPkiBody(String name) {
        super(name);
        setTagClass(TagClass.CONTEXT);
        setTagging(1);
        setTagNumber(1);
        setDefaultTag(0);
        setConstructed(true);
    }

    public void setCertifiedKeyRequest(CertifiedKeyRequest request) {
        certifiedKeyRequest = request;
        // Dropping the decoded bytes makes the newly set request the one that encodeContents uses.
        contents = null;
    }

    public CertifiedKeyRequest getCertifiedKeyRequest() {
        return certifiedKeyRequest;
    }

    public void setChoice(int choice) {
        setTagNumber(choice);
    }

    @Override
    public Object getValue() {
        return certifiedKeyRequest;
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof CertifiedKeyRequest) {
            setCertifiedKeyRequest((CertifiedKeyRequest) value);
        }
    }

    @Override
    protected byte[] encodeContents() {
        // Contents kept from decodeContents are returned unchanged, in preference to re-encoding
        // the request.
        if (contents != null) {
            return contents;
        }
        if (certifiedKeyRequest == null) {
            return null;
        }
        byte[] enc = certifiedKeyRequest.getEncoded();
        Asn1TagInfo info = decodeTag(enc, 0);
        byte[] c = new byte[info.contentLength];
        System.arraycopy(enc, info.contentOffset, c, 0, c.length);
        return c;
    }

    @Override
    public void decodeContents(byte[] raw) {
        // The low five bits of the identifier are the tag number; for example, 0xA1 gives choice
        // 1.
        setTagNumber(raw[0] & 0x1f);
        int start = 1 + ((raw[1] & 0x80) == 0 ? 1 : 1 + (raw[1] & 0x7f));
        contents = new byte[raw.length - start];
        System.arraycopy(raw, start, contents, 0, contents.length);
        byte[] seq = raw.clone();
        // Only the identifier octet changes to the universal SEQUENCE identifier. The length
        // octets stay valid, so CertifiedKeyRequest.decode can parse the copy.
        seq[0] = (byte) 0x30;
        certifiedKeyRequest = new CertifiedKeyRequest("signature");
        certifiedKeyRequest.decode(seq);
    }
}
