/*
 * Builds licence XML in EUC-KR and passes it through XMLUtil.generateLicenseDoc into the
 * LicenseInfo constructor. The first test checks the parsed header fields, the permissions looked
 * up by name and the list returned by copyPermission. The second test feeds three bad permissions:
 * an unknown name, a non-numeric count and a day-only begin date. Each must raise XSyncException
 * with XDRM_ERR_LIC_INVALIDRIGHT.
 */
package com.talsara.xsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The licence XML of an XSync package, as XSyncLicense parses it once decrypted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseInfoTest {

    /**
     * Only the POLICY body changes between calls, so every test sees the same type, ids, title and
     * issue date.
     */
    private static LicenseInfo parse(String permissions) throws Exception {
        // The declaration names euc-kr and the string is encoded the same way below, so the
        // non-ASCII TITLE comes back intact only if the parser honours the declared encoding.
        String xml = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n<LICENSE TYPE=\"NORMAL\">"
                + "<LID>L-100</LID><WHEN>2026-12-01</WHEN><CID>C-9</CID><TITLE>\uD55C\uAE00 \uCC45</TITLE>"
                + "<PACKKEY>00AA</PACKKEY><POLICY>" + permissions + "</POLICY></LICENSE>";
        return new LicenseInfo(XMLUtil.generateLicenseDoc(xml.getBytes("euc-kr")));
    }

    @Test
    public void licenceFieldsAndPermissions() throws Exception {
        LicenseInfo info = parse("<PERMISSION NAME=\"COUNT\" VALUE=\"-1\"/>"
                + "<PERMISSION NAME=\"SUBSCRIPTION\" BEGINDATE=\"2026-12-01-09-00-00\" ENDDATE=\"2026-12-31-23-59-59\"/>");
        assertEquals("NORMAL", info.getType());
        assertEquals("L-100", info.getLicenseId());
        assertEquals("C-9", info.getCid());
        assertEquals("\uD55C\uAE00 \uCC45", info.getTitle());
        // WHEN carries only a day, so the issue date is compared with midnight of that day in the
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"), info.getIssueDate());
        // A COUNT of -1 must come back from getCount as -1.
        assertEquals(-1, info.getPermission("COUNT").getCount());
        // SUBSCRIPTION dates use the full year-to-second pattern.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        assertEquals(f.parse("2026-12-01-09-00-00"), info.getPermission("SUBSCRIPTION").getBeginDate());
        assertEquals(f.parse("2026-12-31-23-59-59"), info.getPermission("SUBSCRIPTION").getEndDate());
        assertNull(info.getPermission("DURATION"));

        // copyPermission keeps document order, with COUNT first and SUBSCRIPTION second, and
        // returns Permission objects other than the ones getPermission hands out.
        List<Permission> copy = info.copyPermission();
        assertEquals(2, copy.size());
        assertEquals("SUBSCRIPTION", copy.get(1).getType());
        assertNotSame(info.getPermission("COUNT"), copy.get(0));
    }

    @Test
    public void unknownOrBadPermissionsAreInvalidRights() throws Exception {
        String[] bad = {
            "<PERMISSION NAME=\"PLAY\" VALUE=\"1\"/>",
            "<PERMISSION NAME=\"COUNT\" VALUE=\"many\"/>",
            "<PERMISSION NAME=\"SUBSCRIPTION\" BEGINDATE=\"2026-12-01\" ENDDATE=\"2026-12-31-23-59-59\"/>",
        };
        // Each case is parsed on its own. The catch takes only XSyncException, so any other
        // exception fails the test instead of passing it.
        for (String p : bad) {
            try {
                parse(p);
                fail("accepted " + p);
            } catch (XSyncException e) {
                assertEquals(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT, e.getErrorCode());
            }
        }
    }
}
