/*
 * Builds a signed-and-enveloped message from a file using RSA and SEED. main loads the signer
 * certificate, a password-protected PKCS#8 RSA private key, the recipient certificate and the
 * input bytes, then calls signAndEnvelope. That method draws a fresh SEED key and IV from the
 * shared static SecureRandom and wraps the key for the recipient with rsaEncrypt. It
 * SHA1withRSA-signs the plaintext with rsaSign and encrypts both signature and data through
 * symmetricEncrypt. It then hands these pieces, with issuerAndSerial identifiers, to CmsEncoder. A
 * failure in any step is printed and rethrown as a RuntimeException.
 */
package dorlato.cms;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import dorlato.jce.provider.rsa.Pkcs1Padding;
import dorlato.xcrypto.Cipher2;

public class Pkcs7Signer {
    /**
     * Shared by every signAndEnvelope call for key and IV generation, and filled once by the
     * static initializer below.
     */
    static SecureRandom random = null;
    static { try { random = SecureRandom.getInstance("SHA1PRNG"); } catch (Exception ex) { } }

    /**
     * The arguments are, in order: signer certificate file, encrypted signer key file, its
     * password, recipient certificate file and input file. The result is written next to the input
     * with the suffix _signAndEnveloped.
     */
    public static void main(final String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("*usage : java dorlato.tool.PKCS7Tool \\");
            System.out.println("         SIGNER_CERT SIGNER_PBEK SIGNER_PBEK_PWD \\");
            System.out.println("         RCPT_CERT IN_FILE");
            System.out.println();
            System.exit(0);
        }

        final CertificateFactory fac = CertificateFactory.getInstance("X.509");

        final FileInputStream signerCertIS = new FileInputStream(args[0]);
        final Certificate signerCert = fac.generateCertificate(signerCertIS);
        signerCertIS.close();

        final FileInputStream signerKeyIS = new FileInputStream(args[1]);
        final byte[] encodedKey = new byte[signerKeyIS.available()];
        signerKeyIS.read(encodedKey);
        signerKeyIS.close();

        // The key file holds password-based encrypted data, and its decrypted bytes must be a
        // PKCS#8 RSA private key encoding or generatePrivate throws.
        final PbeTool pbeTool = new PbeTool(args[2]);
        final byte[] decodedKey = pbeTool.decryptPbeData(encodedKey);

        final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decodedKey);
        final PrivateKey signerKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);

        final FileInputStream rcptCertIS = new FileInputStream(args[3]);
        final Certificate rcptCert = fac.generateCertificate(rcptCertIS);
        rcptCertIS.close();

        final FileInputStream msgIS = new FileInputStream(args[4]);
        final byte[] msg = new byte[msgIS.available()];
        msgIS.read(msg);
        msgIS.close();

        final byte[] p7msg = signAndEnvelope(signerCert, signerKey, rcptCert, msg);

        final FileOutputStream fos = new FileOutputStream(args[4]+"_signAndEnveloped");
        fos.write(p7msg);
        fos.close();
    }

    /**
     * Runs SEED in CBC mode with PKCS5 padding through Cipher2. mode is a javax.crypto.Cipher mode
     * constant, and callers pass a 16-byte key and a 16-byte IV.
     */
    private static byte[] symmetricEncrypt(
            final int mode, final byte[] key, final byte[] iv, final byte[] data) throws Exception {
        final SecretKeySpec skey = new SecretKeySpec(key, "SEED");
        final IvParameterSpec ips = new IvParameterSpec(iv);
        final Cipher2 cipher = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        cipher.init(mode, skey, ips);
        return cipher.doFinal(data);
    }

    /**
     * Pads the data to the modulus length with PKCS#1 block type 2 and passes it as an unsigned
     * integer to RsaPublicOperation.modExp, rather than going through a JCE Cipher.
     */
    private static byte[] rsaEncrypt(
            final PublicKey key, final byte[] data) throws Exception {
        final RSAPublicKey rsaPubKey = (RSAPublicKey)key;
        // The modulus length in bytes, rounded up: a 2048-bit modulus gives (2048 + 7) / 8 = 256.
        final int modLen = (rsaPubKey.getModulus().bitLength() + 7) / 8;
        // PAD DATA
        final byte[] paddedBytes = Pkcs1Padding.pad(modLen, data, (byte)0x02, true);
        // ENCRPYT
        final BigInteger bigTemp = new BigInteger(1, paddedBytes);
        byte[] xx = RsaPublicOperation.modExp(rsaPubKey, bigTemp).toByteArray();

        byte[] resultBytes = null;
        // TRIM
        if (xx.length == modLen + 1 && xx[0] == 0) {
            resultBytes = new byte[xx.length-1];
            System.arraycopy(xx, 1, resultBytes, 0, resultBytes.length);
        } else {
            resultBytes = xx;
        }
        return resultBytes;
    }

    public static byte[] signAndEnvelope(
            final Certificate signerCert, final PrivateKey signerKey,
            final Certificate rcptCert, final byte[] data) {
        // Identifies the signer by issuer name and serial number for the CMS structure.
        final byte[] sIacp7DN = issuerAndSerial(((X509Certificate)signerCert).getIssuerX500Principal(),
                ((X509Certificate)signerCert).getSerialNumber());

        // A fresh 16-byte content key and IV are drawn for every message, and this one pair
        // encrypts both the signature and the data.
        final byte[] key = new byte[16];
        random.nextBytes(key);
        final byte[] iv = new byte[16];
        random.nextBytes(iv);

        final byte[] encKey;
        try {
            // Only the holder of the recipient's private key can recover the content key. The
            // recipient certificate must carry an RSA key, or the cast in rsaEncrypt fails and is
            // rethrown here.
            encKey = rsaEncrypt(rcptCert.getPublicKey(), key);
        } catch (Exception ex) {
            System.err.println("rsa-encryption failed : "+ex);
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }

        final byte[] signed;
        try {
            // The signature is taken over the plaintext and then SEED-encrypted, so a verifier
            // must decrypt it with the content key before checking it.
            signed = symmetricEncrypt(Cipher.ENCRYPT_MODE, key, iv, rsaSign(data, signerKey));
        } catch (Exception ex) {
            System.err.println("rsa-signing and blinding failed : "+ex);
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }

        final byte[] encData;
        try {
            encData = symmetricEncrypt(Cipher.ENCRYPT_MODE, key, iv, data);
        } catch (Exception ex) {
            System.err.println("seed encryption failed : "+ex);
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }

        final byte[] rcptIacp7DN = issuerAndSerial(((X509Certificate)rcptCert).getIssuerX500Principal(),
                ((X509Certificate)rcptCert).getSerialNumber());
        final byte[] p7msg;
        try {
            // encodeSignedData depends on argument order: recipient identifier, wrapped key,
            // encrypted data and IV, then signer certificate, signer identifier and encrypted
            // signature.
            p7msg = (new CmsEncoder()).encodeSignedData(
                    rcptIacp7DN, encKey, encData, iv,
                    signerCert.getEncoded(), sIacp7DN, signed);
        } catch (Exception ex) {
            System.err.println("p7 encoding failed : "+ex);
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
        return p7msg;
    }

    /**
     * DER-encodes an issuer-and-serial value: a SEQUENCE header, the issuer's DER-encoded name,
     * then an INTEGER header followed by the two's-complement serial bytes from toByteArray.
     */
    static byte[] issuerAndSerial(
            final X500Principal currentFocuser, final BigInteger serial) {
        try {
            final DerOutputStream baos = new DerOutputStream();
            final byte[] bop = currentFocuser.getEncoded();
            final byte[] ssnb = serial.toByteArray();
            // 48 = DER SEQUENCE, 2 = DER INTEGER
            baos.writeTagAndLength(
                    48,
                    bop.length + DerOutputStream.encodedLengthSize(ssnb.length));
            baos.write(bop);
            baos.writeTagAndLength(2, ssnb.length);
            baos.write(ssnb);
            return baos.toByteArray();
        } catch (Exception ex) {
            System.err.println("p7-iasn encoding failed : "+ex);
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Hashes with SHA-1 and signs with the RSA private key in one pass over the whole data array.
     */
    private static byte[] rsaSign(final byte[] data, final PrivateKey key) throws Exception {
        final Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key);
        sig.update(data);
        return sig.sign();
    }
}
