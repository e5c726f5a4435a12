/*
 * Decrypts a DRM zip book into a plain directory. It builds a DRMManager, registers this device's
 * key and the user id, opens the zip, and logs its current license. It then re-headers the zip
 * when the library asks, makes sure a license is installed, and writes every entry under the
 * output path. Each failing step ends with null rather than an exception. Extraction rejects any
 * entry whose resolved path leaves the output directory, and logs the resulting tree when done.
 */
package com.garvirio.crema.module.drm.lwd;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.LicenseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 마르카니 DRM 사용 공통 class
 */
public class Talsara25DRMHelper {

    private static final String dbName = "MAStorage.db";

    private String tag = "Markany25DRMHelper";
    private String contentPath;
    private String secureDbPath;

    private String getDeviceKey() {
        // Device key is the device id with every hyphen removed, e.g. "ab-12-cd" becomes "ab12cd".
        return DeviceUUID.getDeviceId().replace("-","");
    }

    /**
     * 라이센스를 먼저 설치한 후 DRM File을 해제 시킨다.
     * @param spuid
     * @param spid
     * @param spcid
     * @param pid
     * @param filePath
     * @param outFilePath
     * @return 해제된 파일의 경로, 실패 시 null
     */
    public String unDrmFile(String spuid, String spid, String spcid, String pid, String filePath, String outFilePath)
    {

        // Each call constructs its own manager, whose constructor runs the network time sync, so
        // this call blocks on that sync.
        DRMManager drmManager = new DRMManager();
        String decOutPath = null;

        contentPath =  Const.getBookBasePath();
        secureDbPath = Const.getBookBasePath() + "/" + dbName;

        try
        {
            // A failure setting either value ends the call with null before any file is opened.
            String deviceKey = getDeviceKey();
            /** step 0, 디바이스키 설정 */
            Log.d(tag, "DRMManager deviceKey : " + (deviceKey != null ? "set" : "null"));
            Log.d(tag, "DRMManager userId : " + spuid);
            drmManager.setDeviceKey(deviceKey);
            drmManager.setUserId(spuid);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(tag, "deviceKey or UserId setting is failed");
            return null;
        }

        DRMZipFile drmZipReader = null;
        int lRet = 0;
        /** step 1, 선택한 파일을 OpenZipFile - 현재 화면에서 선택하게 된 도서의 path */

        Log.d(tag, "drmServer.OpenZipFile()");
        // A null reader means the zip could not be opened; nothing further is tried.
        drmZipReader = drmManager.openZipFile(filePath);
        if (drmZipReader == null)
        {
            Log.d(tag, "DRMManager ReHeader drmZipFile : " + drmZipReader);
            return null;
        }


        /** step 2, 현재 라이센스 정보를 조회한다 */
        Log.d(tag, "cuurent license");
        // Read only for logging; the license decision is made again inside getLicense.
        LicenseData iLicenseData = new LicenseData();
        drmZipReader.GetLicense(iLicenseData);
        Log.e(tag,"getCID : "+iLicenseData.getCID());
        Log.e(tag,"getUID : "+iLicenseData.getUID());
        Log.e(tag,"getDomain : "+iLicenseData.getDomain());
        Log.e(tag,"getDeviceKey : "+(iLicenseData.getDeviceKey() != null ? "set" : "null"));


        /** step 2.5, ReHeader 여부 확인하여 수행 */
        Log.d(tag, "drmZipFile.NeedReHeader()");
        // When the library reports a re-header is needed, ReHeader is called with spid and spcid;
        // its return code is only logged, so a failure does not stop the flow.
        if (drmZipReader.NeedReHeader())
        {
            Log.d(tag, "DRMManager ReHeader spid : " + spid);
            Log.d(tag, "DRMManager ReHeader cid : " + spcid);
            lRet = drmZipReader.ReHeader(spid, spcid);
            Log.d(tag, "reheaderRet: " + lRet);
        }

        /** step 3, 라이센스가 없다면 getLicense로 설치 함 */
        Log.d(tag, "getLicense()");
        boolean result = false;

        if(drmZipReader != null) {
            try
            {
                Log.d(tag, "DRMManager GetLicense pid : " + pid);
                // Install-then-recheck; true only when the license is accepted after any install.
                result = drmManager.getLicense(drmZipReader, pid);
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        // Without an accepted license, decOutPath stays null and nothing is extracted.
        if(result){
            decOutPath = decompAllEntries(outFilePath, drmZipReader);
        }

        return decOutPath;
    }

    private String decompAllEntries(String decOutPath, DRMZipFile drmZipFile) {
        // Returns decOutPath on success, and null on a negative count, a null entry name, an entry
        // outside the directory or a write error; a count of zero yields an empty directory.
        int allEntriesCount = drmZipFile.getAllEntriesCounts();
        Log.d(tag, "getAllEntriesCounts : " + allEntriesCount);
        String[] allEntryNames = null;
        if(allEntriesCount < 0) {
            return null;
        } else {
            allEntryNames = new String[allEntriesCount];

            // Fills the array sized from the count above with the entry names.
            drmZipFile.getEntryNameList(allEntryNames);

            Log.d(tag, "decompressing all entries");
            File decOutPathFile = new File(decOutPath);
            // A file already at the output path is removed first so mkdirs can create the
            // directory there.
            if (decOutPathFile.exists()) {
                decOutPathFile.delete();
            }
            decOutPathFile.mkdirs();

            File entryBaseDir = new File(decOutPath + "/");
            File crrDecompEntry = null;
            for (int i = 0; i < allEntryNames.length; i++) {
                String crrEntryName = allEntryNames[i];
                Log.d(tag, "entryName [" + i + "][" + crrEntryName + "]");
                if (null == crrEntryName) return null;
                crrDecompEntry = new File(decOutPath + "/" + crrEntryName);
                // Canonical paths guard against entries like "../x": with output /out, "../etc/a"
                // resolves to /etc/a, fails the check and aborts the whole extraction.
                if (!isWithinDirectory(entryBaseDir, crrDecompEntry)) {
                    Log.e(tag, "entry outside of output directory [" + crrEntryName + "]");
                    return null;
                }
                File dirForEntry = null;
                // Names ending in a slash are directory entries and are only created.
                if (true == crrEntryName.endsWith("/")) {
                    crrDecompEntry.mkdirs();
                } else {
                    dirForEntry = crrDecompEntry.getParentFile();
                    if (!dirForEntry.exists()) dirForEntry.mkdirs();
                    int uncompSize = drmZipFile.getUncompSizeOfEntry(crrEntryName);
                    // The buffer is sized by the entry's uncompressed length and written whole;
                    // readLen is only logged.
                    byte[] buffer = new byte[uncompSize];
                    int readLen = drmZipFile.getEntryData(crrEntryName, buffer);
                    Log.d(tag, "readLen[" + readLen + "]");
                    try {
                        FileOutputStream fos = new FileOutputStream(crrDecompEntry);
                        fos.write(buffer);
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }catch(NullPointerException e){
                        // A NullPointerException is logged and the loop moves on to the next
                        // entry.
                        e.printStackTrace();
                    }
                }
            }
            logChildFiles(decOutPathFile);
        }
        return decOutPath;
    }

    private boolean isWithinDirectory(File baseDir, File target) {
        // Appending the separator stops a sibling such as /out2/a from matching base /out; the
        // base itself counts as inside, and an I/O error counts as outside.
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (targetPath.equals(basePath)) return true;
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void logChildFiles(File path) {
        // Walks the extracted tree recursively, logging each directory and file path.
        if (path.isDirectory()) {
            Log.d(tag, "directory : " + path.getAbsolutePath());
            String[] files = path.list();
            for (int i = 0; i < files.length; i++) {
                logChildFiles(new File(path, files[i]));
            }
        } else {
            Log.d(tag, "child : " + path.getAbsolutePath());
        }
    }
}
