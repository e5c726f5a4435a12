package kr.co.pelbenex.utils;

import dorlato.drm.util.ZipUtil4IDS;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The IDS packaging zip on Android. Entry methods are given by absolute entry path
 * ("/mimetype" -> "METHOD.STORED"), the way EPUB packages name them.
 */
public class AndroidZipUtil4IDS {

	public static void compressFile(Map<String, String> zipMethod, File fromDir, OutputStream out) throws IOException {
		Map<String, String> methods = new HashMap<String, String>();
		for (Map.Entry<String, String> e : zipMethod.entrySet()) {
			String path = e.getKey();
			// One leading '/' is stripped, so "/mimetype" becomes "mimetype". If both forms are
			// given, the one iterated later wins.
			methods.put(path.startsWith("/") ? path.substring(1) : path, e.getValue());
		}
		// The caller's map is left unchanged; only the copy is passed on.
		ZipUtil4IDS.compressFile(methods, fromDir, out);
	}

	public static void decompressFile(File zip, File toDir) throws IOException {
		ZipUtil4IDS.decompressFile(zip, toDir);
	}
}
