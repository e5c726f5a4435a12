/*
 * Stand-in for the native XSync 2.5 module libxsync_server.so (class xsyncmoduleJNI), which can't
 * be had here: a Robolectric shadow holding the module's state in Java.
 *
 * A DRM server keeps its device key, user, timeouts, the time fetched from its RTC time server
 * and the last error. A DRM zip package is opened with java.util.zip; an entry whose data starts
 * with the XSync header prefix "XsYnCdRm" is protected, and a package holding one is a DRM file.
 * Its directory and plain entries read as they are. This module holds no licence key, so it has
 * no licences: GetLicense reports LICENSE_NO for a DRM file (LICENSE_IS_NOT_DRM_FILE otherwise),
 * InstallLicense refuses with E_DRM_SESSION_LICENSE_INSTALL_FAILED and protected entries are not
 * readable (E_DRM_NOT_READABLE). ReHeader binds the package to a key id and content id, kept per
 * package path for the life of the JVM.
 */
package com.talsara.standin;

import com.talsara.drm.xsync.DRMFile;
import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.ErrorCode;
import com.talsara.drm.xsync.LicenseData;
import com.talsara.drm.xsync.LicenseResult;
import com.talsara.drm.xsync.LicenseType;
import com.talsara.drm.xsync.State;
import com.talsara.drm.xsync.xsyncmoduleJNI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = xsyncmoduleJNI.class, isInAndroidSdk = false)
public class ShadowXSyncServer {

    /** Time format of the RTC time server's answer. */
    public static final String TIME_FORMAT = "yyyyMMddHHmmss";

    private static final byte[] XSYNC_PREFIX = "XsYnCdRm".getBytes(StandardCharsets.US_ASCII);

    /** Errors count up from E_DRM_MIN to E_DRM_OK, which is 0 (64 codes lie before it). */
    private static final int E_DRM_MIN = -64;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    /** ReHeader results by canonical package path: {key id, content id}. */
    private static final Map<String, String[]> headers = new ConcurrentHashMap<>();

    static class Server {
        String contentsDir;
        String dbPath;
        String deviceKey;
        String userId;
        String timeServer;
        int connectionTimeOut = 7000;
        int ioTimeOut = 3000;
        String realTime;
        String deltaTime;
        boolean running;
        int lastError;
        String lastErrorString = "";
    }

    static class Package {
        Server server;
        String path;
        ZipFile zip;
        List<ZipEntry> entries = new ArrayList<>();
        List<String> protectedNames = new ArrayList<>();
    }

    static class Licence {
        int type;
        String cid;
        String uid;
        String domain;
        String deviceKey;
    }

    static class Result {
        int errCode;
        String result;
        String description;
    }

    private static long put(Object o) {
        long h = nextHandle.getAndIncrement();
        objects.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long h) {
        return (T) objects.get(h);
    }

    private static int code(ErrorCode e) {
        return e.swigValue();
    }

    private static int fail(Server s, ErrorCode e, String msg) {
        s.lastError = code(e);
        s.lastErrorString = msg;
        return s.lastError;
    }

    /** Like the module's last error, a success leaves the last failure in place. */
    private static int ok(Server s) {
        return code(ErrorCode.E_DRM_OK);
    }

    // ---- enum values ----

    @Implementation
    protected static int E_DRM_MIN_get() {
        return E_DRM_MIN;
    }

    @Implementation
    protected static int E_DRM_ENUM_COUNT_get() {
        return 1;
    }

    @Implementation protected static int LICENSE_ACQ_METHOD_NOT_CALLED_get() { return 0; }
    @Implementation protected static int LICENSE_NO_get() { return 1; }
    @Implementation protected static int LICENSE_EXPIRED_get() { return 2; }
    @Implementation protected static int LICENSE_UNLIMITED_get() { return 3; }
    @Implementation protected static int LICENSE_TERM_get() { return 4; }
    @Implementation protected static int LICENSE_INVALID_VERSION_get() { return 5; }
    @Implementation protected static int LICENSE_INVALID_DOMAIN_get() { return 6; }
    @Implementation protected static int LICENSE_INVALID_UID_get() { return 7; }
    @Implementation protected static int LICENSE_INVALID_DEVICE_KEY_get() { return 8; }
    @Implementation protected static int LICENSE_INVALID_TERM_get() { return 9; }
    @Implementation protected static int LICENSE_ROLLBACK_get() { return 10; }
    @Implementation protected static int LICENSE_IS_NOT_DRM_FILE_get() { return 11; }
    @Implementation protected static int LICENSE_INVALID_get() { return 12; }
    @Implementation protected static int LICENSE_TERM_NOT_YET_STARTED_get() { return 13; }

    // ---- object lifetimes; one object answers for its base classes ----

    @Implementation protected static long DRMServer_SWIGUpcast(long p) { return p; }
    @Implementation protected static long DRMFile_SWIGUpcast(long p) { return p; }
    @Implementation protected static long DRMZipFile_SWIGUpcast(long p) { return p; }

    @Implementation
    protected static void delete_NonCopyable(long p) {
        objects.remove(p);
    }

    @Implementation
    protected static void delete_DRMServer(long p) {
        objects.remove(p);
    }

    @Implementation
    protected static void delete_DRMFile(long p) {
        closePackage(objects.remove(p));
    }

    @Implementation
    protected static void delete_DRMZipFile(long p) {
        closePackage(objects.remove(p));
    }

    @Implementation
    protected static long new_LicenseData() {
        return put(new Licence());
    }

    @Implementation
    protected static void delete_LicenseData(long p) {
        objects.remove(p);
    }

    @Implementation
    protected static long new_LicenseResult() {
        return put(new Result());
    }

    @Implementation
    protected static void delete_LicenseResult(long p) {
        objects.remove(p);
    }

    // ---- DRMServer ----

    @Implementation
    protected static long new_DRMServer__SWIG_1(String contentsDir, String dbPath) {
        Server s = new Server();
        s.contentsDir = contentsDir;
        s.dbPath = dbPath;
        return put(s);
    }

    @Implementation
    protected static boolean DRMServer_Start__SWIG_2(long p, DRMServer self, int portBegin, int portEnd) {
        Server s = get(p);
        if (s.running) {
            fail(s, ErrorCode.E_DRM_SRV_ALREADY_STARTED, "server already started");
            return false;
        }
        if (portBegin <= 0 || portEnd < portBegin) {
            fail(s, ErrorCode.E_DRM_SRV_INVALID_ARG, "invalid port range");
            return false;
        }
        s.running = true;
        ok(s);
        return true;
    }

    @Implementation
    protected static boolean DRMServer_Stop(long p, DRMServer self) {
        Server s = get(p);
        boolean was = s.running;
        s.running = false;
        return was;
    }

    @Implementation
    protected static int DRMServer_GetState(long p, DRMServer self) {
        Server s = get(p);
        return (s.running ? State.Running : State.Stopped).swigValue();
    }

    @Implementation
    protected static boolean DRMServer_IsDBOpened(long p, DRMServer self) {
        Server s = get(p);
        File db = new File(s.dbPath);
        return db.getParentFile() != null && db.getParentFile().isDirectory();
    }

    @Implementation
    protected static int DRMServer_GetLastErrorCode(long p, DRMServer self) {
        Server s = get(p);
        return s.lastError;
    }

    @Implementation
    protected static String DRMServer_GetLastErrorString(long p, DRMServer self) {
        Server s = get(p);
        return s.lastErrorString;
    }

    @Implementation
    protected static void DRMServer_SetDeviceKey__SWIG_0(long p, DRMServer self, String deviceKey) {
        Server s = get(p);
        s.deviceKey = deviceKey;
    }

    @Implementation
    protected static void DRMServer_SetUserID(long p, DRMServer self, String userId) {
        Server s = get(p);
        s.userId = userId;
    }

    @Implementation
    protected static void DRMServer_SetTimeOut(long p, DRMServer self, int connectionTimeOut, int ioTimeOut) {
        Server s = get(p);
        s.connectionTimeOut = connectionTimeOut;
        s.ioTimeOut = ioTimeOut;
    }

    @Implementation
    protected static boolean DRMServer_SetTimeServer(long p, DRMServer self, String url) {
        Server s = get(p);
        if (url == null || !url.startsWith("http")) {
            fail(s, ErrorCode.E_DRM_SRV_NO_MATCHED_URL_SCHEME, "invalid time server url");
            return false;
        }
        s.timeServer = url;
        return true;
    }

    /**
     * Fetches the time from the RTC time server (an answer in TIME_FORMAT) and keeps it with its
     * distance from the device clock, in seconds.
     */
    @Implementation
    protected static boolean DRMServer_UpdateTime__SWIG_0(long p, DRMServer self) {
        Server s = get(p);
        if (s.timeServer == null) {
            fail(s, ErrorCode.E_DRM_SRV_INVALID_ARG, "no time server");
            return false;
        }
        String body;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(s.timeServer).openConnection();
            con.setConnectTimeout(s.connectionTimeOut);
            con.setReadTimeout(s.ioTimeOut);
            try (InputStream in = con.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim();
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            fail(s, ErrorCode.E_DRM_IO_ERR, "time server: " + e);
            return false;
        }
        Date server;
        try {
            SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            f.setLenient(false);
            server = f.parse(body);
        } catch (Exception e) {
            fail(s, ErrorCode.E_DRM_FAIL, "time server answer: " + body);
            return false;
        }
        s.realTime = body;
        s.deltaTime = Long.toString((server.getTime() - System.currentTimeMillis()) / 1000);
        ok(s);
        return true;
    }

    @Implementation
    protected static String DRMServer_GetRealTime(long p, DRMServer self) {
        Server s = get(p);
        return s.realTime;
    }

    @Implementation
    protected static String DRMServer_GetDeltaTime(long p, DRMServer self) {
        Server s = get(p);
        return s.deltaTime;
    }

    @Implementation
    protected static long DRMServer_OpenZipFile(long p, DRMServer self, String path) {
        Server s = get(p);
        if (path == null || !new File(path).isFile()) {
            fail(s, ErrorCode.E_DRM_FILE_NO_FILE_EXISTS, "no file: " + path);
            return 0;
        }
        Package pkg = new Package();
        pkg.server = s;
        pkg.path = path;
        try {
            pkg.zip = new ZipFile(path);
            for (java.util.Enumeration<? extends ZipEntry> e = pkg.zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                pkg.entries.add(entry);
                if (!entry.isDirectory() && startsWithPrefix(pkg.zip, entry)) {
                    pkg.protectedNames.add(entry.getName());
                }
            }
        } catch (IOException e) {
            closePackage(pkg);
            fail(s, ErrorCode.E_DRM_ZIP_INVALID_FILE, "not a zip package: " + path);
            return 0;
        }
        ok(s);
        return put(pkg);
    }

    @Implementation
    protected static void DRMServer_CloseFile(long p, DRMServer self, long file, DRMFile fileObj) {
        closePackage(objects.remove(file));
    }

    // ---- DRMZipFile ----

    @Implementation
    protected static boolean DRMZipFile_IsDRMFile(long p, DRMZipFile self) {
        Package pkg = get(p);
        return !pkg.protectedNames.isEmpty();
    }

    @Implementation
    protected static boolean DRMFile_NeedReHeader(long p, DRMFile self) {
        Package pkg = get(p);
        return !pkg.protectedNames.isEmpty() && headers.get(key(pkg)) == null;
    }

    @Implementation
    protected static int DRMZipFile_ReHeader(long p, DRMZipFile self, String keyId, String cid) {
        Package pkg = get(p);
        if (pkg.protectedNames.isEmpty()) {
            return fail(pkg.server, ErrorCode.E_DRM_NOT_A_DRM_CONTENT, "not a drm package");
        }
        if (keyId == null || keyId.isEmpty() || cid == null || cid.isEmpty()) {
            return fail(pkg.server, ErrorCode.E_DRM_INVALID_CID, "key id and content id are needed");
        }
        headers.put(key(pkg), new String[] {keyId, cid});
        return ok(pkg.server);
    }

    @Implementation
    protected static int DRMZipFile_GetLicense(long p, DRMZipFile self, long data, LicenseData dataObj) {
        Package pkg = get(p);
        Licence lic = get(data);
        if (lic == null) {
            return fail(pkg.server, ErrorCode.E_DRM_INVALID_ARG, "no licence data");
        }
        String[] header = headers.get(key(pkg));
        lic.cid = (header == null) ? null : header[1];
        lic.uid = pkg.server.userId;
        lic.deviceKey = pkg.server.deviceKey;
        lic.domain = null;
        lic.type = (pkg.protectedNames.isEmpty() ? LicenseType.LICENSE_IS_NOT_DRM_FILE : LicenseType.LICENSE_NO)
                .swigValue();
        return ok(pkg.server);
    }

    @Implementation
    protected static int DRMZipFile_InstallLicense__SWIG_0(long p, DRMZipFile self, long result,
            LicenseResult resultObj, String postData) {
        Package pkg = get(p);
        if (pkg.protectedNames.isEmpty()) {
            return fail(pkg.server, ErrorCode.E_DRM_NOT_A_DRM_CONTENT, "not a drm package");
        }
        Result r = get(result);
        int code = code(ErrorCode.E_DRM_SESSION_LICENSE_INSTALL_FAILED);
        if (r != null) {
            r.errCode = code;
            r.result = "FAIL";
            r.description = "no licence key in this module";
        }
        return fail(pkg.server, ErrorCode.E_DRM_SESSION_LICENSE_INSTALL_FAILED, "licence install refused");
    }

    @Implementation
    protected static int DRMZipFile_getAllEntriesCounts(long p, DRMZipFile self) {
        Package pkg = get(p);
        return pkg.entries.size();
    }

    @Implementation
    protected static int DRMZipFile_getEntryNameList__SWIG_0(long p, DRMZipFile self, String[] list) {
        Package pkg = get(p);
        int n = Math.min(list.length, pkg.entries.size());
        for (int i = 0; i < n; i++) {
            list[i] = pkg.entries.get(i).getName();
        }
        return n;
    }

    @Implementation
    protected static int DRMZipFile_getUncompSizeOfEntry__SWIG_0(long p, DRMZipFile self, String name) {
        Package pkg = get(p);
        ZipEntry entry = pkg.zip.getEntry(name);
        if (entry == null) {
            return fail(pkg.server, ErrorCode.E_DRM_ZIP_ENTRY_NOT_FOUND, "no entry: " + name);
        }
        return (int) entry.getSize();
    }

    @Implementation
    protected static int DRMZipFile_getEntryData__SWIG_0(long p, DRMZipFile self, String name, byte[] buf) {
        Package pkg = get(p);
        ZipEntry entry = pkg.zip.getEntry(name);
        if (entry == null) {
            return fail(pkg.server, ErrorCode.E_DRM_ZIP_ENTRY_NOT_FOUND, "no entry: " + name);
        }
        if (pkg.protectedNames.contains(name)) {
            return fail(pkg.server, ErrorCode.E_DRM_NOT_READABLE, "no licence for " + name);
        }
        try (InputStream in = pkg.zip.getInputStream(entry)) {
            int total = 0;
            int n;
            while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
                total += n;
            }
            ok(pkg.server);
            return total;
        } catch (IOException e) {
            return fail(pkg.server, ErrorCode.E_DRM_ZIP_DATA_ERR, e.toString());
        }
    }

    @Implementation
    protected static int DRMZipFile_Close(long p, DRMZipFile self) {
        closePackage(get(p));
        return code(ErrorCode.E_DRM_OK);
    }

    // ---- LicenseData, LicenseResult ----

    @Implementation
    protected static int LicenseData_LicenseType_get(long p, LicenseData self) {
        Licence l = get(p);
        return l.type;
    }

    @Implementation
    protected static String LicenseData_CID_get(long p, LicenseData self) {
        Licence l = get(p);
        return l.cid;
    }

    @Implementation
    protected static String LicenseData_UID_get(long p, LicenseData self) {
        Licence l = get(p);
        return l.uid;
    }

    @Implementation
    protected static String LicenseData_Domain_get(long p, LicenseData self) {
        Licence l = get(p);
        return l.domain;
    }

    @Implementation
    protected static String LicenseData_DeviceKey_get(long p, LicenseData self) {
        Licence l = get(p);
        return l.deviceKey;
    }

    @Implementation
    protected static int LicenseResult_errCode_get(long p, LicenseResult self) {
        Result r = get(p);
        return r.errCode;
    }

    @Implementation
    protected static String LicenseResult_Result_get(long p, LicenseResult self) {
        Result r = get(p);
        return r.result;
    }

    @Implementation
    protected static String LicenseResult_Description_get(long p, LicenseResult self) {
        Result r = get(p);
        return r.description;
    }

    // ---- helpers ----

    private static boolean startsWithPrefix(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            byte[] head = in.readNBytes(XSYNC_PREFIX.length);
            return java.util.Arrays.equals(head, XSYNC_PREFIX);
        }
    }

    private static String key(Package pkg) {
        try {
            return new File(pkg.path).getCanonicalPath();
        } catch (IOException e) {
            return new File(pkg.path).getAbsolutePath();
        }
    }

    private static void closePackage(Object o) {
        if (o instanceof Package && ((Package) o).zip != null) {
            try {
                ((Package) o).zip.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
