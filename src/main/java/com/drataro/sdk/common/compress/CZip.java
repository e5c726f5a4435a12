/*
 * GZIP-compresses a string after encoding it in the given charset, and reverses that. SA2Dec uses
 * the reverse after SEED decryption.
 */
package com.drataro.sdk.common.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 문자열 압축(GZIP) 유틸
 */
public class CZip {

	/**
	 * 문자열을 charset 으로 인코딩한 뒤 GZIP 으로 압축
	 */
	public static byte[] zipStringToBytes(String input, String charset) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		try {
			gz.write(input.getBytes(charset));
		} finally {
			// close finishes the deflater and writes the GZIP trailer, so it must come before
			// toByteArray.
			gz.close();
		}
		return bos.toByteArray();
	}

	/**
	 * GZIP 으로 압축된 바이트를 풀어 charset 문자열로 반환
	 */
	public static String unzipStringFromBytes(byte[] bytes, String charset) throws IOException {
		// Input without a GZIP header throws IOException here.
		GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = gz.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
		} finally {
			gz.close();
		}
		// Decoding happens only after all bytes are gathered, so a multibyte character split
		// across buffers stays whole.
		return new String(bos.toByteArray(), charset);
	}
}
