/*
 * Exercises the IDS client helpers along four paths. SecurityHelper writes and reads an IDS file
 * header, and RespMessage encrypts its parameters with a session key before encoding and decrypts
 * them after parsing. The password HMAC, password cipher and PBE private-key helpers are checked
 * as round trips. DrmContentCrypto rebuilds a ZIP whose header blocks were SEED-encrypted. Each
 * path is run once on good input and once with a changed byte or key, which must fail.
 */
package dorlato.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.drm.message.RespMessage;
import dorlato.drm.util.SecurityHelper;
import dorlato.drm.zip.DrmContentCrypto;
import dorlato.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The IDS DRM client: the header of an IDS-packaged file, the response messages with their
 * encrypted parameters, and the password MAC and PBE helpers.
 */
public class IdsDrmTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String CONTENT = "<?xml version=\"1.0\"?><content id=\"b-1\"/>";
    private static final String BUNDLE = "<?xml version=\"1.0\"?><bundle files=\"2\"/>";
    private static final String RIGHTS = "<?xml version=\"1.0\"?><rights play=\"-1\"/>";

    @Test
    public void headerOfAnIdsPackageIsReadBackAndTheBodyFollows() throws Exception {
        byte[] header = SecurityHelper.makeIDSHeader(CONTENT.getBytes("UTF-8"),
                BUNDLE.getBytes("UTF-8"), RIGHTS.getBytes("UTF-8"));
        File file = tmp.newFile("book.ids");
        FileOutputStream out = new FileOutputStream(file);
        out.write(header);
        out.write("BODY".getBytes("US-ASCII"));
        out.close();

        FileInputStream in = new FileInputStream(file);
        // extractIDSHeader consumes only the header, so the next read on the same stream gets the
        // body. It returns the header length, then the content, bundle and rights XML, in that
        // order.
        Object[] info = SecurityHelper.extractIDSHeader(in);
        byte[] rest = new byte[4];
        assertEquals(4, in.read(rest));
        in.close();
        assertEquals(header.length, ((Integer) info[0]).intValue());
        assertEquals(CONTENT, new String((byte[]) info[1], "UTF-8"));
        assertEquals(BUNDLE, new String((byte[]) info[2], "UTF-8"));
        assertEquals(RIGHTS, new String((byte[]) info[3], "UTF-8"));
        assertEquals("BODY", new String(rest, "US-ASCII"));

        byte[] bad = header.clone();
        // Changing the first byte breaks the header mark, which must raise IOException.
        bad[0] = 'X';
        try {
            SecurityHelper.extractIDSHeader(new ByteArrayInputStream(bad));
            fail("wrong header mark");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void responseMessageRoundTripsWithEncryptedParameters() throws Exception {
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[] {"ids.user.kek-pub", "PUBKEY64"});
        params.add(new String[] {"ids.license.info", "<license id=\"L1\"/>", "0"});
        RespMessage resp = new RespMessage("req-1", "user-login", "000", "OK", params);
        byte[] key = new byte[32];
        for (int i = 0; i < key.length; i++) key[i] = (byte) i;
        // applyEncrypt must run before encode; the indexOf check confirms that no plaintext
        // parameter value reaches the wire bytes.
        resp.applyEncrypt(key);
        byte[] wire = resp.encode();
        assertTrue(new String(wire, "UTF-8").indexOf("PUBKEY64") < 0);

        RespMessage parsed = new RespMessage(wire);
        assertEquals("000", parsed.getResultCode());
        assertEquals("user-login", parsed.getOpName());
        assertTrue(parsed.isEncrypted());
        // Until applyDecrypt runs, an encrypted parameter is not returned by name, although the
        // result code and op name can already be read.
        assertNull(parsed.getParamValue("ids.user.kek-pub"));
        parsed.applyDecrypt(key);
        assertEquals("PUBKEY64", parsed.getParamValue("ids.user.kek-pub"));
        // The three-element parameter is looked up by its name plus its third element.
        assertEquals("<license id=\"L1\"/>", parsed.getParamValue("ids.license.info", "0"));

        RespMessage other = new RespMessage(wire);
        // A fresh parse of the same wire bytes is needed because parsed is already decrypted. One
        // flipped key bit must make applyDecrypt throw.
        key[0] ^= 1;
        try {
            other.applyDecrypt(key);
            fail("wrong session key");
        } catch (Exception expected) {
        }
    }

    @Test
    public void passwordMacAndPbeHelpers() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // The expected value is HmacSHA1, keyed with a fixed prefix followed by the user id, taken
        // over the password and Base64-encoded.
        mac.init(new SecretKeySpec("BTW::IDS::HMAC-PASSWD::user01".getBytes("UTF-8"), "HmacSHA1"));
        String expectedMac = Base64.encode(mac.doFinal("secret".getBytes("UTF-8")));
        assertEquals(expectedMac, SecurityHelper.makeHMACPasswd("user01", "secret"));

        String enc = SecurityHelper.encryptPasswd("pw-123", "company-key");
        assertEquals("pw-123", SecurityHelper.decryptPasswd(enc, "company-key"));

        byte[] priv = "private key bytes".getBytes("UTF-8");
        // The argument orders differ: pbeEncrypt takes user, sys-info, MAC and data, while
        // decryptPbePriv takes user, MAC, sys-info and data.
        String pbe = DrmContentCrypto.pbeEncrypt("user01", "1111-TEST-2222", "MAC64", priv);
        assertArrayEquals(priv, SecurityHelper.decryptPbePriv("user01", "MAC64", "1111-TEST-2222", pbe));
        try {
            SecurityHelper.decryptPbePriv("user01", "MAC64", "other-device", pbe);
            fail("another device's sys-info");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * SEED in CBC mode with PKCS5 padding from the Bouncy Castle provider. Every block of the test
     * package is encrypted by a separate call with the same key and IV, so each block decrypts on
     * its own.
     */
    private static byte[] seed(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    @Test
    public void scheme2ZipHasItsHeaderBlocksDecrypted() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zipBytes);
        zos.putNextEntry(new ZipEntry("OPS/a.xhtml"));
        zos.write("<html>page one</html>".getBytes("UTF-8"));
        zos.closeEntry();
        zos.close();
        byte[] zip = zipBytes.toByteArray();
        // local header (30 + name), deflated data, 16-byte data descriptor, central dir, end record
        int lfhLen = 30 + "OPS/a.xhtml".length();
        int cd = zip.length - 22 - (46 + "OPS/a.xhtml".length());
        int dd = cd - 16;
        byte[] key = "0123456789abcdef".getBytes("US-ASCII");
        byte[] iv = "fedcba9876543210".getBytes("US-ASCII");
        // The local header and the data descriptor are encrypted together as one block while the
        // compressed data stays plain, so decryptZipStream must split them apart again.
        byte[] lfhBlock = seed(key, iv, concat(Arrays.copyOfRange(zip, 0, lfhLen), Arrays.copyOfRange(zip, dd, cd)));
        byte[] data = Arrays.copyOfRange(zip, lfhLen, dd);
        byte[] cdBlock = seed(key, iv, Arrays.copyOfRange(zip, cd, zip.length - 22));
        byte[] eocdBlock = seed(key, iv, Arrays.copyOfRange(zip, zip.length - 22, zip.length));

        String map = null;
        byte[] encMap = null;
        // the map's own length moves the offsets, so settle it first
        for (int pass = 0, mapLen = 0; pass < 3; pass++) {
            // Offsets count from the start of the package: 10 header bytes, then the encrypted
            // map, then each block. For example, a 48-byte map puts block 0 at 58.
            int o0 = 10 + mapLen;
            int o1 = o0 + lfhBlock.length + data.length;
            int o2 = o1 + cdBlock.length;
            map = "0:" + o0 + "," + lfhBlock.length + "\n1:" + o1 + "," + cdBlock.length + "\n2:" + o2 + ","
                    + eocdBlock.length + "\n\n";
            encMap = seed(key, iv, map.getBytes("US-ASCII"));
            mapLen = encMap.length;
        }
        // The last of the ten header bytes holds the encrypted map length; the cast keeps only its
        // low 8 bits.
        byte[] head = {'I', 'D', 'S', 'Z', '1', 0, 0, 0, 0, (byte) encMap.length};
        byte[] pkg = concat(head, encMap, lfhBlock, data, cdBlock, eocdBlock);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DrmContentCrypto.decryptZipStream(new ByteArrayInputStream(pkg), key, iv, out);
        assertArrayEquals(zip, out.toByteArray());

        // Flips a byte inside the first encrypted block, just past the map, so decrypting that
        // block must fail with a RuntimeException.
        pkg[10 + encMap.length + 3] ^= 1;
        try {
            DrmContentCrypto.decryptZipStream(new ByteArrayInputStream(pkg), key, iv, new ByteArrayOutputStream());
            fail("a damaged header block");
        } catch (RuntimeException expected) {
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
