/*
 * Reads a whole file into a byte array sized from its length.
 */
package kr.co.pelbenex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	/** The whole file as bytes. */
	public static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			// read may return fewer bytes than requested, so off advances until the array is full
			// or the stream ends early, leaving the unread tail zero.
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
