/*
 * Keeps a process-wide map from keys to directory paths and builds file paths inside those
 * directories. addPath creates the directory before registering it. The generate methods that take
 * a key look it up, so the key must be added first; otherwise getPath returns null and the
 * endsWith call on it throws.
 */
package com.garvirio.crema.module.util;

import com.garvirio.crema.module.network.security.GenerateHashKey;

import java.io.File;
import java.util.HashMap;

public class SharedPath {
    public static final String CACHE_PATH_KEY = "cachePath";

    public static HashMap<String, String> _paths = new HashMap<String, String>();

    public static void addPath(String key, String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        _paths.put(key, path);
    }

    public static String getPath(String key) {
        return _paths.get(key);
    }

    public static String generateHashPath(String str, String key) {
        String strDir = getPath(key);
        // The file name is GenerateHashKey.SHA256 of str, so the same str always maps to the same
        // file in that directory.
        return  strDir+(strDir.endsWith("/") ? "" : "/")+GenerateHashKey.SHA256(str);
    }

    public static String generateHashPathFromDir(String str, String strDir) {
        return  strDir+(strDir.endsWith("/") ? "" : "/")+GenerateHashKey.SHA256(str);
    }

    public static String generatePath(String strPath, String key) {
        String strDir = getPath(key);
        // Collapses doubled slashes: directory "/cache/" with "/a.png" becomes "/cache//a.png",
        // then "/cache/a.png".
        return  (strDir + (strDir.endsWith("/") ? "" : "/")+strPath).replaceAll("//", "/");
    }
}
