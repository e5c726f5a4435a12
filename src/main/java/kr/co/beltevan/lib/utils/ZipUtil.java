package kr.co.beltevan.lib.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/**
	 * Extracts src into dest. Failures are printed rather than thrown, so the caller cannot tell a
	 * partial extraction from a complete one.
	 */
	public static void unzip(String src, String dest) {
		try {
			FileInputStream fileInputStream = new FileInputStream(src);
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));

			// The trailing separator stops a sibling such as "dest2" from passing the prefix test.
			String destPath = new File(dest).getCanonicalPath() + File.separator;
			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String zipEntryName = zipEntry.getName();
				File file = new File(dest + File.separator + zipEntryName);
				// skip entries that would land outside the target directory
				if (!file.getCanonicalPath().startsWith(destPath)) {
					continue;
				}
				// Existing files and directories are left untouched, never overwritten.
				if (!file.exists()) {
					if (zipEntry.isDirectory()) {
						// A file entry whose parent directory has no entry of its own fails when
						// the FileOutputStream is opened, which ends the whole extraction.
						file.mkdirs();
					} else {
						int size;
						byte[] buffer = new byte[4096];

						FileOutputStream fileOutputStream = new FileOutputStream(file);
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream,
								buffer.length);

						// read returns -1 at the end of the current entry, not at the end of the
						// archive.
						while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
							bufferedOutputStream.write(buffer, 0, size);
						}

						bufferedOutputStream.flush();
						bufferedOutputStream.close();

					}
				}
			}
			zipInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
