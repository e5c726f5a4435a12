/*
 * Reads a zip archive entry by entry and writes each file under a target folder, keeping or
 * dropping the archive's folders; the File overload opens the stream and closes it in a finally,
 * the stream overload leaves closing to its caller.
 */
package com.garvirio.crema.module.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives (EPUB, CPUB, decrypted DRM content) into a folder.
 */
public class ZipUtils {

	/**
	 * @param flatten true puts every file straight into dir, false keeps the folders of the archive
	 */
	public static void unzip(File zipFile, File dir, boolean flatten) throws IOException {
		InputStream in = new FileInputStream(zipFile);
		try {
			unzip(in, dir, flatten);
		} finally {
			in.close();
		}
	}

	public static void unzip(InputStream in, File dir, boolean flatten) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		String root = dir.getCanonicalPath() + File.separator;
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			// With flatten, a/b/c.png becomes c.png, so two entries of the same name overwrite
			// each other and the later one wins.
			String name = flatten ? new File(entry.getName()).getName() : entry.getName();
			File target = new File(dir, name);
			// Canonical paths resolve "..", so an entry that would land outside dir stops the
			// whole unzip with an IOException; files already written stay.
			if (!target.getCanonicalPath().startsWith(root)) {
				throw new IOException("zip entry outside the target folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				if (!flatten) {
					target.mkdirs();
				}
				continue;
			}
			target.getParentFile().mkdirs();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
			try {
				int read;
				while ((read = zin.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		}
	}
}
