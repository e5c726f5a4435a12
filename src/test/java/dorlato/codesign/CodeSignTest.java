/*
 * Builds a module jar with one class entry and a manifest whose SHA-1 digest names that class. It
 * signs the manifest with PssSigner using the RSA key from KeytoolFixture and places the TBS, SIG
 * and CERT entries under META-INF. CodeVerifier must accept the good jar. It must throw
 * SignatureException when the class bytes no longer match the digest, and return false when one
 * signature bit is flipped.
 */
package dorlato.codesign;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.pki.KeytoolFixture;
import dorlato.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Signing a module's manifest with RSA-PSS and verifying the module jar against it.
 */
public class CodeSignTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every jar gets all four entries, so the cases differ only in the bytes passed in. The zip is
     * closed before the file is returned so its central directory is written.
     */
    private File jar(String name, byte[] classBytes, byte[] tbs, byte[] sig, byte[] cert) throws Exception {
        File f = tmp.newFile(name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
        put(zip, "dorlato/Module.class", classBytes);
        put(zip, "META-INF/BTW-CRYPTO.TBS", tbs);
        put(zip, "META-INF/BTW-CRYPTO.SIG", sig);
        put(zip, "META-INF/BTW-CRYPTO.CERT", cert);
        zip.close();
        return f;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void signedModuleVerifiesAndAChangedClassIsRefused() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        byte[] classBytes = "class body".getBytes("US-ASCII");
        String digest = Base64.encode(MessageDigest.getInstance("SHA-1").digest(classBytes));
        byte[] tbs = ("Manifest-Version: 1.0\n\nName: dorlato/Module.class\nSHA1-Digest: " + digest + "\n")
                .getBytes("US-ASCII");

        PssSigner signer = new PssSigner();
        signer.init(f.privateKey);
        signer.update(tbs, 0, tbs.length);
        byte[] sig = signer.sign();

        assertTrue(new CodeVerifier().verify(CodeVerifier.FILE_TYPE, jar("ok.jar", classBytes, tbs, sig, f.certDer)));

        // A one-letter change in the class body is reported by an exception, while a damaged
        // signature is reported by a false result, so the two failures are checked differently.
        try {
            new CodeVerifier().verify(CodeVerifier.FILE_TYPE,
                    jar("changed.jar", "class bodY".getBytes("US-ASCII"), tbs, sig, f.certDer));
            fail("changed class accepted");
        } catch (SignatureException expected) {
        }
        byte[] badSig = sig.clone();
        badSig[10] ^= 1;
        assertTrue(!new CodeVerifier().verify(CodeVerifier.FILE_TYPE, jar("badsig.jar", classBytes, tbs, badSig, f.certDer)));
    }
}
