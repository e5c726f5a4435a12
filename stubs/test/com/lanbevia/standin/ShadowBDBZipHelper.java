/*
 * Stand-in for the native zip reader libbdbzip.so behind com.lanbevia.common.BDBZipHelper, which
 * can't be had here. A Robolectric shadow that hands on to java.util.zip: it opens the book's zip
 * for real, lists its file entries in archive order (the helper's unzip file list), and reads one
 * entry at a time into the helper's memory buffer.
 */
package com.lanbevia.standin;

import com.lanbevia.common.BDBZipHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = BDBZipHelper.class, isInAndroidSdk = false)
public class ShadowBDBZipHelper {
    /** what the native library answers when the zip can't be opened */
    public static final long OPEN_FAILED = -1;

    @RealObject
    private BDBZipHelper helper;

    private ZipFile zip;
    private final List<ZipEntry> entries = new ArrayList<>();

    /** 0 when the zip is open and its entry list set on the helper */
    @Implementation
    public long OpenZipFile(String strFileName) {
        CloseZipFile();
        try {
            zip = new ZipFile(strFileName);
        } catch (IOException e) {
            return OPEN_FAILED;
        }
        List<String> names = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                entries.add(entry);
                names.add(entry.getName());
            }
        }
        helper.setUnzipFileList(names.toArray(new String[0]));
        return 0;
    }

    @Implementation
    public void CloseZipFile() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException ignored) {
            }
            zip = null;
        }
        entries.clear();
        helper.setUnzipFileList(null);
        helper.setMemFile(null);
    }

    @Implementation
    public int getCountFileInZip() {
        return entries.size();
    }

    /** reads entry idx into the helper's memory buffer; its length, or 0 when there is none */
    @Implementation
    public int getDataInZip(int idx) {
        if (zip == null || idx < 0 || idx >= entries.size()) {
            return 0;
        }
        try (InputStream in = zip.getInputStream(entries.get(idx))) {
            byte[] data = in.readAllBytes();
            helper.setMemFile(data);
            return data.length;
        } catch (IOException e) {
            return 0;
        }
    }
}
