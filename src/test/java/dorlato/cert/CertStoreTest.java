/*
 * Builds a certificate store under a temporary folder and loads it through CertManagerImpl. The
 * store has one directory per CA, a USER folder inside it, and one folder per subject holding
 * signCert.der and a PBE-encrypted signPri.key. Each store test calls setPath and loadCertificates
 * first, then passes the loaded CertEntry back into signWithKey, checkValidity or storeKey. The
 * last test envelopes a secret with EnvelopedMessage for the fixture certificate and opens it with
 * the matching private key.
 */
package dorlato.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.cms.PbeTool;
import dorlato.cms.pkcs7.EnvelopedMessage;
import dorlato.cms2.CmsMessage;
import dorlato.pki.KeytoolFixture;
import dorlato.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A certificate store on disk (CA directory, USER, one directory per certificate), signing with
 * a stored key into PKCS#7, and PKCS#7 enveloping.
 */
public class CertStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent directories first, because the store layout nests files several folders
     * deep under the temporary root.
     */
    private static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    @Test
    public void storedCertificateSignsDataThatVerifies() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        File root = tmp.getRoot();
        File dir = new File(root, "yessign/USER/cn=Reader One");
        write(new File(dir, "signCert.der"), f.certDer);
        write(new File(dir, "signPri.key"), new PbeTool("pass1234").encryptWithDefault(f.privateKey.getEncoded()));
        // no key file: left out
        write(new File(root, "yessign/USER/cn=Other/signCert.der"), f.certDer);
        // not a CA directory: left out
        write(new File(root, "unknown/USER/cn=Reader One/signCert.der"), f.certDer);

        CertManagerImpl store = new CertManagerImpl();
        store.setPath(root.getPath());
        // Three certificate files are written, but only the one with both a certificate and a key
        // file under the recognised CA folder is loaded, so the list has exactly one entry.
        List certs = store.loadCertificates();
        assertEquals(1, certs.size());
        CertEntry entry = (CertEntry) certs.get(0);
        assertEquals("cn=Reader One,ou=Books,o=Example Press,c=KR", entry.getCertInfo().getSubjectDN());

        byte[] data = "order 2026-12-14".getBytes();
        // The first element of the result is Base64 text of a PKCS#7 SignedData. The verifier
        // decodes it, checks the signature and hands back the signed bytes.
        String[] signed = store.signWithKey(entry, "pass1234", data);
        CmsMessage verifier = CmsMessage.createDefault();
        assertTrue(verifier.verify2(Base64.decode(signed[0])));
        assertArrayEquals(data, verifier.getContent());

        try {
            // The key file was encrypted under pass1234, so any other password must raise
            // PasswordException rather than produce a signature.
            store.signWithKey(entry, "wrong-pass", data);
            fail("wrong password accepted");
        } catch (PasswordException expected) {
        }
    }

    @Test
    public void validityCheckAndPasswordChangeKeepTheKeyFiles() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        File dir = new File(tmp.getRoot(), "yessign/USER/cn=Reader One");
        write(new File(dir, "signCert.der"), f.certDer);
        write(new File(dir, "signPri.key"), new PbeTool("pass1234").encryptWithDefault(f.privateKey.getEncoded()));
        CertManagerImpl store = new CertManagerImpl();
        store.setPath(tmp.getRoot().getPath());
        CertEntry entry = (CertEntry) store.loadCertificates().get(0);

        // checkValidity succeeds for the fixture certificate and leaves signPri.key where it was.
        assertTrue(store.checkValidity(entry));
        assertTrue(new File(dir, "signPri.key").exists());

        File kmKey = new File(dir, "km.key");
        byte[] kmPbe = new PbeTool("pass1234").encryptWithDefault(f.privateKey.getEncoded());
        write(kmKey, kmPbe);
        // storeKey works on the km key held in the entry and on its path, so both are set before
        // the call. It re-encrypts that key under newpass99 and writes it back to the path, which
        // the assertion then decrypts.
        entry.setKmPrivateKey(kmPbe);
        entry.setKmPrivateKeyPath(kmKey.getPath());
        store.storeKey(entry, "pass1234", "newpass99");
        assertArrayEquals(f.privateKey.getEncoded(), new PbeTool("newpass99").decryptPbeData(java.nio.file.Files.readAllBytes(kmKey.toPath())));
    }

    @Test
    public void pkcs7EnvelopeOpensForTheRecipient() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        EnvelopedMessage sender = new EnvelopedMessage();
        sender.setRecipientCertificate(f.certDer);
        sender.setContent("chapter key".getBytes());
        byte[] envelope = sender.encrypt();

        EnvelopedMessage recipient = new EnvelopedMessage();
        recipient.setRecipientCertificate(f.certDer);
        recipient.setRecipientKey(f.privateKey);
        assertArrayEquals("chapter key".getBytes(), recipient.decrypt(envelope));
        // Both sides hold the same content-encryption key: the one the sender generated and the
        // one the recipient unwrapped with its private key.
        assertArrayEquals(sender.getSecretKey(), recipient.getSecretKey());
    }
}
