/*
 * Decodes the to-be-signed body of a CRL made by keytool with CertificateRevocationList, checks
 * its fields against the platform's X509CRL view of the same bytes, and requires a byte-exact
 * re-encoding. A second test encodes an issuing distribution point that carries a reasons bit
 * string and checks its exact DER.
 */
package dorlato.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import dorlato.util.HexUtil;
import dorlato.x509.CertificateRevocationList;
import dorlato.x509.DistinguishedName2;
import dorlato.x509.Extension;
import dorlato.x509.FailInfoBits;
import dorlato.x509.IssuingDistributionPoint;
import dorlato.x509.RevokeCertificateType;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Vector;

import org.junit.Test;

/**
 * A CRL made by keytool, read and re-encoded through CertificateRevocationList.
 */
public class CrlTest {

    @Test
    public void crlBodyIsReadAndReencodedExactly() throws Exception {
        // Only the signed body returned by getTBSCertList is decoded here, not the outer
        // signature.
        KeytoolFixture f = KeytoolFixture.get();
        X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(f.crlDer));
        byte[] tbs = jdk.getTBSCertList();

        CertificateRevocationList crl = new CertificateRevocationList("tbsCertList");
        crl.decode(tbs);

        // A version value of 1 marks the version 2 format, which the entry extensions read below
        // require.
        assertEquals(BigInteger.ONE, crl.getVersion().getValue());
        assertEquals("1.2.840.113549.1.1.11", crl.getSignature().getAlgorithm().getValue());
        assertEquals("CN=Reader One,OU=Books,O=Example Press,C=KR", DistinguishedName2.toRfc2253(crl.getIssuer()));
        // thisUpdate must decode to the same instant the platform reads.
        assertEquals(jdk.getThisUpdate(), crl.getThisUpdate().getValue());

        Vector entries = (Vector) crl.getRevokedCertificates().getValue();
        assertEquals(2, entries.size());
        // Entries keep their encoded order, so index 0 is the entry with serial 4660, which has an
        // extension, and index 1 is the entry with serial 291.
        RevokeCertificateType first = (RevokeCertificateType) entries.elementAt(0);
        assertEquals(BigInteger.valueOf(4660), first.getUserCertificate().getValue());
        Extension reason = (Extension) ((Vector) first.getCrlEntryExtensions().getValue()).elementAt(0);
        assertEquals("2.5.29.21", reason.getExtnId().getValue());
        RevokeCertificateType second = (RevokeCertificateType) entries.elementAt(1);
        assertEquals(BigInteger.valueOf(291), second.getUserCertificate().getValue());
        assertNotNull(jdk.getRevokedCertificate(BigInteger.valueOf(291)));

        // Equal bytes show that decode kept every field, the entry extensions included, in its
        // order and form.
        assertArrayEquals(tbs, crl.getEncoded());
    }

    @Test
    public void issuingDistributionPointEncodesTheReasonsSetOnIt() {
        IssuingDistributionPoint idp = new IssuingDistributionPoint("idp");
        FailInfoBits reasons = new FailInfoBits("reasons");
        // The bytes are a whole BIT STRING encoding: tag 03, length 2, 6 unused bits, then 0x40,
        // which sets bit 1.
        reasons.setBits(new byte[] {0x03, 0x02, 0x06, 0x40}); // keyCompromise
        idp.setReasons(reasons);
        // In the output the tag 03 is replaced by the context tag 0x81 with the same two content
        // bytes, inside a SEQUENCE of length 4.
        assertEquals("300481020640", HexUtil.toString(idp.getEncoded()).toUpperCase());
    }
}
