package dorlato.cms2;

import java.security.PrivateKey;

/**
 * A CMS enveloped message: encrypts content for a recipient certificate and opens it with the
 * recipient's key. The key and IV of the last operation are kept.
 */
public abstract class CmsEnvelope extends ContentInfoCodec {

    /**
     * Certificate bytes as given; nothing in this class parses them.
     */
    protected byte[] recipientCertificate;
    protected PrivateKey recipientKey;
    protected byte[] content;
    /**
     * Per the class comment, the key and IV of the last operation stay here for getSecretKey and
     * getIv.
     */
    protected byte[] secretKey;
    protected byte[] iv;

    public void setRecipientCertificate(byte[] cert) {
        recipientCertificate = cert;
    }

    public void setRecipientKey(PrivateKey key) {
        recipientKey = key;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public byte[] getSecretKey() {
        return secretKey;
    }

    /**
     * Stores the caller's array itself; later changes to it show through.
     */
    public void setSecretKey(byte[] key) {
        secretKey = key;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    /** Opens the enveloped ContentInfo given. */
    public abstract byte[] decrypt(byte[] envelope);

    /** Envelopes the content for the recipient certificate. */
    public abstract byte[] encrypt();
}
