/*
 * Builds a KCDSA key pair and wraps the private key in a hand-made PKCS#8 PrivateKeyInfo,
 * encrypted with PbeTool. The public key is grafted into the keytool certificate in place of its
 * own. CmsSigner signs with these, and a fresh CmsSigner verifies against the grafted certificate.
 * The test passes only if both ASN.1 forms are read back into matching keys. A byte flip at the
 * end of the output must make verify return false.
 */
package dorlato.jce.provider.kcdsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.BitString;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.cms.CmsSigner;
import dorlato.cms.PbeTool;
import dorlato.pki.KeytoolFixture;
import dorlato.x509.AlgorithmIdentifier;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.Certificate;
import dorlato.xcrypto.CryptoSecureRandom;

import java.math.BigInteger;
import java.security.KeyPair;

import org.junit.Test;

/**
 * CMS SignedData with a KCDSA key: the PKCS#8 key and the certificate's public key are read
 * from their ASN.1 forms.
 */
public class KcdsaCmsTest {

    /**
     * Used as the algorithm identifier of both the private key and the certificate's public key.
     */
    private static final String KCDSA = "1.2.410.200004.1.21";

    @Test
    public void kcdsaSignedDataVerifiesWithTheCertificateKey() throws Exception {
        KCDSA gen = new KCDSA();
        gen.initialize(1024, CryptoSecureRandom.create("KCDSA-RNG-HAS160"));
        KeyPair pair = gen.generateKeyPair();
        KcdsaPrivateKey priv = (KcdsaPrivateKey) pair.getPrivate();

        PrivateKeyInfo info = new PrivateKeyInfo("privateKeyInfo");
        info.setVersion(new Asn1Integer("version", BigInteger.ZERO));
        AlgorithmIdentifier2 alg = AlgorithmIdentifier2.create("alg", KCDSA);
        // The domain parameters go into the identifier's parameters, and the private value x goes
        // as a DER INTEGER inside the octet string.
        alg.setParameters(new AnyType("params", priv.params.encode()));
        info.setPrivateKeyAlgorithm(alg);
        info.setPrivateKey(new OctetStringValue("key", new Asn1Integer("x", priv.x).getEncoded()));
        byte[] encryptedKey = new PbeTool("pass1234").encryptWithDefault(info.getEncoded());

        // the keytool certificate with its public key replaced by the KCDSA one
        Certificate cert = new Certificate("cert");
        cert.parse(KeytoolFixture.get().certDer);
        AlgorithmIdentifier spki = new AlgorithmIdentifier("subjectPublicKeyInfo");
        AlgorithmIdentifier2 spkiAlg = AlgorithmIdentifier2.create("alg", KCDSA);
        spkiAlg.setParameters(new AnyType("params", priv.params.encode()));
        spki.setAlgorithm(spkiAlg);
        // The public value y is carried the same way, as a DER INTEGER inside the bit string.
        spki.setSubjectPublicKey(new BitString("key", new Asn1Integer("y", priv.y).getEncoded()));
        cert.getTbsCertificate().setSubjectPublicKeyInfo(spki);
        // Cleared after the key swap, so that the certificate's encoding is built from the changed
        // fields and not from the bytes parsed earlier.
        cert.getTbsCertificate().setCachedEncoding(null);
        byte[] certDer = cert.getEncoded();

        CmsSigner signer = CmsSigner.create("test-kcdsa");
        signer.setSignerCertificate(certDer);
        signer.loadPrivateKey(encryptedKey, "pass1234");
        signer.setContent("kcdsa content".getBytes());
        // Signed attributes are not switched on here, unlike in the RSA CMS test.
        byte[] signed = signer.encode();

        CmsSigner verifier = CmsSigner.create("test-kcdsa-verify");
        verifier.parseSignedData(signed);
        assertArrayEquals("kcdsa content".getBytes(), verifier.getEncapContent());
        assertTrue(verifier.verify());

        byte[] tampered = signed.clone();
        tampered[tampered.length - 1] ^= 1;
        CmsSigner second = CmsSigner.create("test-kcdsa-verify");
        second.parseSignedData(tampered);
        // Here a change is reported as false, not as the exception the RSA test expects for
        // changed content.
        assertFalse(second.verify());
    }
}
