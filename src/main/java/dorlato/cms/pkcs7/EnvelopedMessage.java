/*
 * Builds and opens a CMS enveloped-data message for a single recipient. RSA wraps a
 * content-encryption key, and SEED in CBC mode with PKCS5 padding encrypts the payload.
 * encryptEnvelope reads the recipient certificate, wraps the key for its public key, fills an
 * EnvelopedDataBuilder and hands the encoding to encodeContentInfo. decryptEnvelope reverses this
 * through decodeContentInfo: it finds the RecipientInfo whose issuer and serial number match the
 * given certificate, unwraps the key with the private key and decrypts the content. The secretKey,
 * iv and content state inherited from CmsEnvelope is shared by both directions: decryption stores
 * what it recovered, and encryption reuses a key it already holds instead of generating one.
 */
package dorlato.cms.pkcs7;

import dorlato.asn1.cms.AsnNamedValue;
import dorlato.asn1.cms.EncryptedContentInfo;
import dorlato.asn1.cms.EnvelopedDataBuilder;
import dorlato.asn1.cms.IssuerAndSerialNumber;
import dorlato.asn1.cms.RecipientInfo;
import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.Certificate;
import dorlato.cms2.CmsEnvelope;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.xcrypto.Cipher2;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Both directions accept only one content-encryption OID and one key-encryption OID, the same pair
 * that encryptEnvelope writes. A message that names any other algorithm is rejected with
 * IllegalArgumentException.
 */
public
class EnvelopedMessage extends CmsEnvelope {
    /**
     * Decrypt encrypted EnvelopedDataBuilder with crypto algorithms 
     * <br> 
     * It checks just recipientInfo's certificate whether or not.
     * so, decrypt fail if the envelope does not exists the recipient's certificate.
     *
     *
     * @param recipientCertificate recipient's certificate
     * @param recipientKey recipient's privateKey
     * @param toBeDecrypted perform Decryption of the Envelop
     * @return Decrypted content
     * @exception IllegalArgumentException if 'recipientCertificate' is invalid or 'recipientKey' is invalid, or 'toBeDecrypted' is invalid
     **/
    public byte[] decryptEnvelope(
        byte[]     recipientCertificate,
        PrivateKey recipientKey,
        byte[] toBeDecrypted) {
        EnvelopedDataBuilder evd = null;
        Certificate returnedCert = null;

        byte[] encryptedKey = null;
        AlgorithmIdentifier2 cryptoalg = null;
        AlgorithmIdentifier2 keyEncalg = null;
        EncryptedContentInfo encryptedContentInfo = null;
        byte[] returnedKey = null;
        byte[] contentIV = null;
        byte[] returnedBytes = null;

        Cipher2 rsa;
        Cipher2 cbc;

        // checking parameters
        if (recipientCertificate == null) {
            // Only the certificate and the key are checked up front; toBeDecrypted is passed
            // straight to decodeContentInfo without a check.
            throw new IllegalArgumentException(
                "recipient's certificate required");
        }
        if (recipientKey == null) {
            throw new IllegalArgumentException("recipient's key required");
        }
       
        // unwrap the ContentInfo
        Object[] formatted = this.decodeContentInfo(toBeDecrypted);

        // decodeContentInfo returns the content-type OID string at index 0 and the bytes inside
        // the [0] wrapper at index 1.
        String contentType = (String)formatted[0];
        byte[] content = (byte[])formatted[1];

        // check content-type
        if (! contentType.equals("1.2.840.113549.1.7.3")) {
            // Only the enveloped-data content type that encryptEnvelope writes is accepted. A
            // signed-data ContentInfo, for example, is rejected here before its content is parsed.
            throw new IllegalArgumentException("invalid content-type: " +
                contentType);
        }
        
        // open enveloped-data
        evd = new EnvelopedDataBuilder("envelopedData");
        evd.decode(content);

        // parse to-be-enveloped cert.
        returnedCert = new Certificate("certificate");
        // The certificate is decoded only to read its issuer and serial number, which pick out the
        // matching RecipientInfo.
        returnedCert.decode(recipientCertificate);

        // get and check appropriate recipient's recipientInfo
        Vector vec = (Vector)evd.getRecipientInfos().getValue();
        RecipientInfo sinfo = null;
        // Scans every RecipientInfo for one whose issuer and serial number both match the
        // certificate. sinfo is reset to null after each miss, so after the loop it is non-null
        // only when the break was taken; with an empty list it also stays null.
        for (int iloop = 0; iloop < vec.size(); iloop++) {
            sinfo = (RecipientInfo)vec.elementAt(iloop);

            IssuerAndSerialNumber rid = sinfo.getRid();

            if (returnedCert.getTbsCertificate().getIssuer().matches(rid.getIssuer())
                && returnedCert.getTbsCertificate().getSerialNumber().matches(rid.getSerialNumber())) {
                break;
            }
            else {
                sinfo = null;
            }
        }

        if (sinfo == null) {
            throw new IllegalArgumentException(
                "cannot find recipient's certificate");
        }

        // keyEncalg
        cryptoalg = sinfo.getKeyEncryptionAlgorithm();
        keyEncalg = cryptoalg;

        // checking algorithm
           String tmpkId = (String)keyEncalg.getAlgorithm().getValue();
        
        // Only the key-encryption OID written by encryptEnvelope is accepted, which matches the
        // plain RSA cipher used to unwrap the key below.
        if (! tmpkId.equals("1.2.840.113549.1.1.1")) {
            throw new IllegalArgumentException(
                "unsupported key-encryption algorithm: " +
                tmpkId);
        }

        // get encrypted-key
        encryptedKey = (byte[])sinfo.getEncryptedKey().getValue();

        // open-ke enc-key
        try {
            rsa = Cipher2.getInstance("RSA");
            rsa.init(Cipher2.DECRYPT_MODE, recipientKey);
            // RSA decryption with the recipient's private key recovers the content-encryption key.
            // Any exception, such as one from a private key that does not fit the wrapped key, is
            // rethrown as IllegalArgumentException carrying the cause text.
            returnedKey = rsa.doFinal(encryptedKey);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("open-ke() failed: " + e);
        }

        if (returnedKey == null) {
            throw new IllegalArgumentException("decrypt encrypted-key failure");
        }

        // get content-encryption algorithm, iv and encrypedContent
        encryptedContentInfo = evd.getEncryptedContentInfo();

        // get encryption-algorithm and iv
        cryptoalg = encryptedContentInfo.getContentEncryptionAlgorithm();
        keyEncalg = cryptoalg;
           
        tmpkId = (String)keyEncalg.getAlgorithm().getValue();

        // Only the content-encryption OID written by encryptEnvelope is accepted, and the content
        // is then always decrypted as SEED/CBC/PKCS5Padding.
        if (! tmpkId.equals("1.2.410.200004.1.4")) {
            throw new IllegalArgumentException(
                "unsupported content-encryption algorithm: " +
                tmpkId);
        }

       OctetStringValue dmtmp = new OctetStringValue("cbc_params");
       // The algorithm parameters hold an encoded OCTET STRING, the form encryptEnvelope writes
       // with OctetStringValue. They are therefore decoded once more to get the raw IV bytes.
       dmtmp.decode((byte[])keyEncalg.getParameters().getValue());
       contentIV = (byte[])dmtmp.getValue();
       
       byte[] ecd = (byte[])encryptedContentInfo.getEncryptedContent().getValue();
       
        // open-ce enc-content
        cbc = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        try {
            // The recovered key bytes are used directly as the SEED key and the decoded parameters
            // as the IV. A key-length, IV or padding failure in init or doFinal is reported as
            // open-ce() failed.
            cbc.init(Cipher2.DECRYPT_MODE,
                    new SecretKeySpec(returnedKey, "SEED"),
                    new IvParameterSpec(contentIV)
                      );
            returnedBytes = cbc.doFinal(ecd);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("open-ce() failed: " + e);
        }

        if (returnedBytes == null) {
            throw new IllegalArgumentException(
                "decrypt encrypted-content failure");
        }

        // State is stored only after both decryption steps have succeeded, so a failed call leaves
        // the previously held key, IV and content as they were.
        setSecretKey (returnedKey);
        setIv (contentIV);
        setContent (returnedBytes);

        return returnedBytes;
    }
    
    /**
     * Encrypt to-be-enveloped content with crypto algorithms
     *
     * @param recipientCertificate recipients' certificat
     * @param unencryptedContent to-be-ecrypted data
     * @return SEED-CBC encrypted data
     * @exception IllegalArgumentException if 'recipientCertificate' is invalid or 'unencryptedContent' is invalid.
     **/
    public byte[] encryptEnvelope(
        byte[] recipientCertificate,
        byte[] unencryptedContent) {
        EnvelopedDataBuilder evd = null;
        RecipientInfo sinfo = null;
        Cipher2 cbc;
        Cipher2 rsa;
        AlgorithmIdentifier2 cryptoalg = null;
        AlgorithmIdentifier2 keyEncalg = null;

        byte[] encryptedKey = null;

        byte[] encryptedContent = null;


        // checking content
        if (unencryptedContent == null) {
            // The content is checked first, but the certificate check comes only after key
            // generation. A null certificate can therefore still leave a freshly generated key and
            // IV in the secretKey and iv fields.
            throw new IllegalArgumentException(
                "to-be-enveloped data required");
        }
        // init. envelope with content-type
        evd = new EnvelopedDataBuilder("envelopedData");

        // sinfo
        sinfo = new RecipientInfo("rcptInfo");

        // cryptoalg carries the content-encryption OID and keyEncalg the key-encryption OID, the
        // same two values that decryptEnvelope checks.
        cbc = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        rsa = Cipher2.getInstance("RSA");
        cryptoalg = AlgorithmIdentifier2.create("digestAlgorithm",
            "1.2.410.200004.1.4");
        keyEncalg = AlgorithmIdentifier2.create("signAlgorithm",
            "1.2.840.113549.1.1.1");

        // A new 16-byte key and a 16-byte IV are drawn from SecureRandom only when getSecretKey()
        // returns null. Otherwise the existing secretKey and iv fields are used unchanged, so
        // repeated calls on one object encrypt under the same key and IV.
        if(getSecretKey() == null) {
            Random rand = new SecureRandom();
            secretKey = new byte[16];
            iv = new byte[16];
    
            // generate a content-encryption-key(ckey) and iv
            rand.nextBytes(secretKey);
            rand.nextBytes(iv);
        }
        
       // The IV is stored as an encoded OCTET STRING inside the algorithm parameters, which
       // decryptEnvelope decodes back with OctetStringValue.
       OctetStringValue dmtmp = new OctetStringValue("cbc_params", iv);
        cryptoalg.setParameters(new AnyType("params", dmtmp.encode()));

        // Both the EnvelopedData and the RecipientInfo are written with version 0.
        evd.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
        sinfo.setVersion(new Asn1Integer("ver", BigInteger.ZERO));

        // get to-be-enveloped cert.
        if (recipientCertificate == null) {
            throw new IllegalArgumentException(
                "recipient's certificate required");
        }
        Certificate returnedCert = new Certificate("certificate");
        returnedCert.decode(recipientCertificate);

        // set rinfo
        IssuerAndSerialNumber rid = new IssuerAndSerialNumber("iasn");
        // The recipient is identified by the certificate's issuer and serial number, exactly the
        // pair decryptEnvelope compares when it searches for its RecipientInfo.
        rid.setIssuer(returnedCert.getTbsCertificate().getIssuer());
        rid.setSerialNumber(returnedCert.getTbsCertificate().getSerialNumber());
        sinfo.setRid(rid);
        sinfo.setKeyEncryptionAlgorithm(keyEncalg);

        // get rAuthKeyValue in toBeEnvelopedCert
        byte[] rBytes = (byte[])
            returnedCert.getTbsCertificate().getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();

        // envelop-ke the ckey
        try {
            // make a rsaPublic Key
            RSAPublicKeyDorlato rKey = new RSAPublicKeyDorlato(rBytes);
            // The raw subjectPublicKey bytes from the certificate become an RSA public key, which
            // wraps the whole content-encryption key in one RSA operation. Any failure is reported
            // as envelop-ke() failed.
            rsa.init(Cipher2.ENCRYPT_MODE, rKey);
            encryptedKey = rsa.doFinal(secretKey);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("envelop-ke() failed: " + e);
        }
        if (encryptedKey == null) {
            throw new IllegalArgumentException("key-encryption failure");
        }

        // The wrapped key goes into the single RecipientInfo; each call adds exactly one
        // recipient.
        sinfo.setEncryptedKey(new OctetStringValue("enckey", encryptedKey));

        // enc. content
        try {
            cbc.init(Cipher2.ENCRYPT_MODE,
    		new SecretKeySpec(secretKey, "SEED"),
            	new IvParameterSpec(iv)		
    		  );
            // PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of content encrypt to 32 bytes
            // and 32 bytes encrypt to 48.
            encryptedContent = cbc.doFinal(unencryptedContent);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("envelop-ce() failed: " + e);
        }

        if (encryptedContent == null) {
            throw new IllegalArgumentException("content-encryption failure");
        }
        EncryptedContentInfo encryptedContentInfo = evd.getEncryptedContentInfo();
        // The inner content type is always the data OID, whatever bytes unencryptedContent holds.
        encryptedContentInfo.setContentType(new AsnNamedValue("ct", "1.2.840.113549.1.7.1"));
        encryptedContentInfo.setContentEncryptionAlgorithm(cryptoalg);
        encryptedContentInfo.setEncryptedContent(new OctetStringValue("cenc", encryptedContent));

        // store!
        ((Vector)evd.getRecipientInfos().getValue()).addElement(sinfo);

        // The encoded EnvelopedData is wrapped in a ContentInfo tagged with the enveloped-data
        // content type, the only type decryptEnvelope accepts.
        return encodeContentInfo("1.2.840.113549.1.7.3", evd.encode());
    }
    
    @Override
    public byte[] decrypt(byte[] contentEncryptionKey) {
        // Despite its name, the argument is the encoded ContentInfo to open. The recipient
        // certificate and private key come from the inherited fields, and the plaintext is also
        // kept in content.
        this.content = this.decryptEnvelope(this.recipientCertificate, this.recipientKey, contentEncryptionKey);

        return this.content;
    }
    
    @Override
    public byte[] encrypt() {
        // Encrypts the inherited content field for the inherited recipient certificate and returns
        // the ContentInfo bytes without storing them.
        return this.encryptEnvelope(this.recipientCertificate, this.content);
    }

}
