/*
 * Runs the JDK's keytool twice. The first run creates a PKCS12 keystore with an RSA key pair and a
 * self-signed certificate, and the second issues a CRL signed by that key. The constructor then
 * loads the key, certificate and CRL bytes into final fields and deletes the temporary files. get
 * builds the single instance lazily under the class lock, so every test in a run shares one key
 * and certificate.
 */
package dorlato.pki;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes an RSA key, a self-signed certificate and a CRL with the JDK's keytool, once per run.
 */
public final class KeytoolFixture {

    static final String DNAME = "CN=Reader One, OU=Books, O=Example Press, C=KR";

    private static KeytoolFixture instance;

    public final PrivateKey privateKey;
    public final X509Certificate certificate;
    public final byte[] certDer;
    final byte[] crlDer;

    private KeytoolFixture(File dir) throws Exception {
        File ks = new File(dir, "ks.p12");
        keytool("-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit", "-alias", "reader",
                "-keyalg", "RSA", "-keysize", "1024", "-sigalg", "SHA256withRSA",
                "-validity", "30", "-dname", DNAME);
        File crl = new File(dir, "crl.der");
        // Each -id names a revoked serial, optionally followed by a reason code after the colon,
        // so the CRL lists two entries.
        keytool("-gencrl", "-keystore", ks.getPath(), "-storepass", "changeit",
                "-alias", "reader", "-id", "4660:1", "-id", "291", "-file", crl.getPath());
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(ks);
        store.load(in, "changeit".toCharArray());
        in.close();
        privateKey = (PrivateKey) store.getKey("reader", "changeit".toCharArray());
        certificate = (X509Certificate) store.getCertificate("reader");
        certDer = certificate.getEncoded();
        crlDer = Files.readAllBytes(crl.toPath());
        // The files are deleted only after every load succeeds; if keytool or a load throws, they
        // stay in the temporary directory.
        ks.delete();
        crl.delete();
        dir.delete();
    }

    public static synchronized KeytoolFixture get() throws Exception {
        if (instance == null) {
            File dir = Files.createTempDirectory("keytool").toFile();
            instance = new KeytoolFixture(dir);
        }
        return instance;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout and read to the end before waitFor, so the child cannot
        // stall on a full pipe. Its output is kept for the failure message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + new String(out));
        }
    }
}
