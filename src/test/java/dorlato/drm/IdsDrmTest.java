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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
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
        resp.applyEncrypt(key);
        byte[] wire = resp.encode();
        assertTrue(new String(wire, "UTF-8").indexOf("PUBKEY64") < 0);

        RespMessage parsed = new RespMessage(wire);
        assertEquals("000", parsed.getResultCode());
        assertEquals("user-login", parsed.getOpName());
        assertTrue(parsed.isEncrypted());
        assertNull(parsed.getParamValue("ids.user.kek-pub"));
        parsed.applyDecrypt(key);
        assertEquals("PUBKEY64", parsed.getParamValue("ids.user.kek-pub"));
        assertEquals("<license id=\"L1\"/>", parsed.getParamValue("ids.license.info", "0"));

        RespMessage other = new RespMessage(wire);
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
        mac.init(new SecretKeySpec("BTW::IDS::HMAC-PASSWD::user01".getBytes("UTF-8"), "HmacSHA1"));
        String expectedMac = Base64.encode(mac.doFinal("secret".getBytes("UTF-8")));
        assertEquals(expectedMac, SecurityHelper.makeHMACPasswd("user01", "secret"));

        String enc = SecurityHelper.encryptPasswd("pw-123", "company-key");
        assertEquals("pw-123", SecurityHelper.decryptPasswd(enc, "company-key"));

        byte[] priv = "private key bytes".getBytes("UTF-8");
        String pbe = DrmContentCrypto.pbeEncrypt("user01", "1111-TEST-2222", "MAC64", priv);
        assertArrayEquals(priv, SecurityHelper.decryptPbePriv("user01", "MAC64", "1111-TEST-2222", pbe));
        try {
            SecurityHelper.decryptPbePriv("user01", "MAC64", "other-device", pbe);
            fail("another device's sys-info");
        } catch (RuntimeException expected) {
        }
    }
}
