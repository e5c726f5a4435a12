/*
 * Signs and envelopes a short text with CmsSigner and CmsEnvelope, using the keytool fixture's
 * certificate and private key. Each test first encrypts that key with PbeTool under pass1234, and
 * loadPrivateKey or loadPrivateKeyInfo decrypts it again. One signer object encodes SignedData and
 * a second parses and verifies it. Likewise one envelope object adds recipients and encrypts, and
 * another sets the recipient certificate and key before decrypting. The tests also cover altered
 * content, a wrong password, two recipients and an EC key.
 */
package dorlato.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.pki.KeytoolFixture;
import dorlato.x509.AlgorithmIdentifier;
import dorlato.x509.Certificate;
import dorlato.x509.IssuerSerial;

import java.math.BigInteger;
import java.security.KeyPairGenerator;

import org.junit.Test;

/**
 * CMS SignedData and EnvelopedData with a keytool certificate and its key, the key stored
 * PBE-encrypted as the certificate stores keep it.
 */
public class CmsTest {

    private static final byte[] TEXT = "page 12: the license terms".getBytes();

    @Test
    public void signedDataIsSignedVerifiedAndATamperedContentRefused() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        byte[] encryptedKey = new PbeTool("pass1234").encryptWithDefault(f.privateKey.getEncoded());

        CmsSigner signer = CmsSigner.create("test-sign");
        signer.setSignerCertificate(f.certDer);
        signer.loadPrivateKey(encryptedKey, "pass1234");
        signer.setContent(TEXT);
        signer.setSignedAttrsEnabled(true);
        signer.setIncludeSigningTime(true);
        byte[] signed = signer.encode();

        CmsSigner verifier = CmsSigner.create("test-verify");
        verifier.parseSignedData(signed);
        assertArrayEquals(TEXT, verifier.getEncapContent());
        // The encapsulated content type is the PKCS#7 data type.
        assertEquals("1.2.840.113549.1.7.1", verifier.getContentType());
        assertTrue(verifier.verify());
        assertEquals(1, verifier.getSigners().size());

        // Flipping the low bit of the first content byte changes the content but keeps every
        // length the same, so parsing still succeeds. Only verify fails, and it does so by
        // throwing IllegalArgumentException rather than returning false.
        byte[] tampered = signed.clone();
        int at = indexOf(tampered, TEXT);
        tampered[at] ^= 1;
        CmsSigner second = CmsSigner.create("test-verify");
        second.parseSignedData(tampered);
        try {
            second.verify();
            fail("changed content verified");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void envelopedDataIsOpenedOnlyWithTheRightPassword() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        byte[] encryptedKey = new PbeTool("pass1234").encryptWithDefault(f.privateKey.getEncoded());

        CmsEnvelope sender = CmsEnvelope.getInstance("test-env");
        sender.addRecipient(f.certDer);
        byte[] enveloped = sender.encrypt(TEXT);
        // indexOf returns -1 here, which means the plain text appears nowhere in the enveloped
        // bytes.
        assertEquals(-1, indexOf(enveloped, TEXT));

        CmsEnvelope recipient = CmsEnvelope.getInstance("test-open");
        recipient.setCertificate(f.certDer);
        recipient.loadPrivateKeyInfo(encryptedKey, "pass1234");
        assertArrayEquals(TEXT, recipient.decrypt(enveloped));
        // getCipherParams exposes the unwrapped content key under the name key, and it matches the
        // sender's key.
        assertArrayEquals(sender.getContentKey(), (byte[]) recipient.getCipherParams().get("key"));

        CmsEnvelope wrong = CmsEnvelope.getInstance("test-open");
        try {
            // The wrong password already fails inside loadPrivateKeyInfo with a RuntimeException,
            // before any content is decrypted.
            wrong.loadPrivateKeyInfo(encryptedKey, "pass9999");
            fail("wrong password accepted");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void eachOfTwoRecipientsGetsItsOwnEntry() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        byte[] encryptedKey = new PbeTool("pass1234").encryptWithDefault(f.privateKey.getEncoded());
        // a second certificate: the keytool one with another serial number and RSA key
        Certificate other = new Certificate("cert");
        other.parse(f.certDer);
        other.getTbsCertificate().setSerialNumber(new IssuerSerial("serialNumber", BigInteger.TEN));
        AlgorithmIdentifier spki = new AlgorithmIdentifier("subjectPublicKeyInfo");
        spki.setEncoded(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        other.getTbsCertificate().setSubjectPublicKeyInfo(spki);
        // The cached TBS encoding is cleared after the serial and public key are replaced, so this
        // second certificate is encoded from the changed fields.
        other.getTbsCertificate().setCachedEncoding(null);

        CmsEnvelope sender = CmsEnvelope.getInstance("test-env");
        // The other certificate is added first, so the recipient has to find its own entry in
        // second place among two.
        sender.addRecipient(other.getEncoded());
        sender.addRecipient(f.certDer);
        byte[] enveloped = sender.encrypt(TEXT);

        CmsEnvelope recipient = CmsEnvelope.getInstance("test-open");
        recipient.setCertificate(f.certDer);
        recipient.loadPrivateKeyInfo(encryptedKey, "pass1234");
        assertArrayEquals(TEXT, recipient.decrypt(enveloped));

        // after reset only the recipient added next gets the content key, and the same recipient
        // envelope opens this second message too
        sender.reset();
        sender.addRecipient(f.certDer);
        assertArrayEquals(TEXT, recipient.decrypt(sender.encrypt(TEXT)));
    }

    @Test
    public void aNonRsaKeyIsRefusedWithoutShowingTheKey() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        CmsEnvelope sender = CmsEnvelope.getInstance("test-env");
        sender.addRecipient(f.certDer);
        byte[] enveloped = sender.encrypt(TEXT);

        CmsEnvelope recipient = CmsEnvelope.getInstance("test-open");
        recipient.setCertificate(f.certDer);
        // An EC private key is set directly, skipping the password step.
        recipient.setPrivateKey(KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate());
        try {
            recipient.decrypt(enveloped);
            fail("EC key used for RSA");
        } catch (UnsupportedOperationException expected) {
            // The message names only the key's algorithm, EC, and not any of its contents.
            assertEquals("invalid rsa private key : EC", expected.getMessage());
        }
    }

    /**
     * Plain search for the first position where part occurs in data. It returns -1 when there is
     * none and 0 for an empty part.
     */
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
