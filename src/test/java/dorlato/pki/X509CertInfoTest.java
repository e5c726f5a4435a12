/*
 * Reads the KeytoolFixture certificate through X509CertInfo and compares each field with what the
 * JDK reports. It also uses the certificate to envelope a ReqMessage session key, which is opened
 * with the matching private key through Pkcs8RsaPrivateKey. A DER cut in half must raise
 * CertInfoException.
 */
package dorlato.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dorlato.drm.message.ReqMessage;
import dorlato.jce.provider.rsa.Pkcs8RsaPrivateKey;
import dorlato.security.cert.X509CertInfo;
import dorlato.util.Base64;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * X.509 certificates made by keytool, read through X509CertInfo as the IDS DRM client reads the
 * server certificate.
 */
public class X509CertInfoTest {

    @Test
    public void requestKeyIsEnvelopedToTheCertificateAndOpenedWithThePkcs8Key() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[] {"ids.content-id", "B-1"});
        ReqMessage req = new ReqMessage("user1", "GetLicense", params);
        // applyEnvelop takes the certificate as Base64 DER and returns the key it wrapped, which
        // the receiving side must recover byte for byte.
        byte[] key = req.applyEnvelop(Base64.encode(f.certDer));

        ReqMessage received = new ReqMessage(req.encode());
        byte[] opened = received.applyOpen(new Pkcs8RsaPrivateKey(f.privateKey.getEncoded()));
        assertArrayEquals(key, opened);
        assertEquals("B-1", received.getParamValue("ids.content-id"));
    }

    @Test
    public void fieldsMatchTheJdkAndTheSignedPartReencodesExactly() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        X509CertInfo info = new X509CertInfo(f.certDer);

        // getVersion returns the zero-based DER value, so 2 means version 3.
        assertEquals(2, info.getVersion()); // v3
        assertEquals(f.certificate.getSerialNumber(), info.getSerialNumber());
        assertEquals("SHA256withRSA", info.getSigAlgName());
        // The DN comes back with lower-case attribute names and no space after each comma, so it
        // is compared with a literal and not with the JDK's form.
        assertEquals("cn=Reader One,ou=Books,o=Example Press,c=KR", info.getSubjectDN());
        assertEquals(info.getSubjectDN(), info.getIssuerDN());
        // Compared in whole seconds because certificate times carry no milliseconds.
        assertEquals(f.certificate.getNotAfter().getTime() / 1000, info.getNotAfter().getTime() / 1000);
        assertEquals(0, info.checkValidity());
        // checkValidity returns 0 inside the validity window and 1 for a date one second after
        // notAfter.
        assertEquals(1, info.checkValidity(new java.util.Date(f.certificate.getNotAfter().getTime() + 1000)));
        assertEquals(((RSAPublicKey) f.certificate.getPublicKey()).getModulus(),
                ((RSAPublicKey) info.getPublicKey_rsa()).getModulus());
        byte[] skid = f.certificate.getExtensionValue("2.5.29.14");
        // the JDK wraps the extension value in one more OCTET STRING
        assertArrayEquals(java.util.Arrays.copyOfRange(skid, 4, skid.length), info.getSubjectKeyID());
        assertNull(info.getPolicyOID());

        // The signed part must re-encode exactly as the JDK's bytes. verify is then called with
        // null and must not throw for this self-signed certificate.
        assertArrayEquals(f.certificate.getTBSCertificate(), info.getTBSCertificate());
        assertArrayEquals(f.certificate.getSignature(), info.getSignature());
        info.verify(null);
    }

    @Test(expected = dorlato.security.cert.CertInfoException.class)
    public void truncatedCertificateIsRefused() throws Exception {
        byte[] der = KeytoolFixture.get().certDer;
        new X509CertInfo(java.util.Arrays.copyOf(der, der.length / 2));
    }
}
