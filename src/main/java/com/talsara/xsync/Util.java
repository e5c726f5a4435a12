package com.talsara.xsync;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * <pre>
 * byte order and hex helpers of the XSync file format.
 * </pre>
 */
public class Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * <pre>
	 * little endian bytes to number, e.g. 01 02 00 00 gives 0x0201.
	 * </pre>
	 * 
	 * @param buf
	 * @return
	 */
	public static long byteToLittleEndian(byte[] buf) {
		long value = 0;
		// Goes from the last byte to the first, so buf[0] ends up in the lowest 8 bits. An empty
		// buffer gives 0.
		for (int i = buf.length - 1; i >= 0; i--) {
			// The & 0xFF stops a negative byte from sign-extending over the higher bytes.
			value = (value << 8) | (buf[i] & 0xFF);
		}
		return value;
	}

	/**
	 * <pre>
	 * number to little endian bytes of the given size.
	 * </pre>
	 * 
	 * @param value
	 * @param size
	 * @return
	 */
	public static byte[] longToLittleEndian(long value, int size) {
		byte[] buf = new byte[size];
		for (int i = 0; i < size; i++) {
			// The unsigned shift picks out byte i. For example, 0x0201 with size 4 gives 01 02 00
			// 00.
			buf[i] = (byte) (value >>> (8 * i));
		}
		return buf;
	}

	/**
	 * <pre>
	 * hex string ("0A1B..") to bytes.
	 * </pre>
	 * 
	 * @param hex
	 * @return
	 * @throws XSyncException
	 */
	public static byte[] parseHexaString(String hex) throws XSyncException {
		// Surrounding whitespace is trimmed before the length check; a null string throws
		// NullPointerException.
		String str = hex.trim();
		if (str.length() % 2 != 0) {
			throw new XSyncException(XSyncException.XDRM_E_INVALIDARG, "invalid hexa string length. [" + str + "]");
		}
		byte[] buf = new byte[str.length() / 2];
		for (int i = 0; i < buf.length; i++) {
			// Character.digit accepts both upper and lower case and returns -1 for anything else.
			int high = Character.digit(str.charAt(2 * i), 16);
			int low = Character.digit(str.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new XSyncException(XSyncException.XDRM_E_INVALIDARG, "invalid hexa string. [" + str + "]");
			}
			buf[i] = (byte) ((high << 4) | low);
		}
		return buf;
	}

	/**
	 * <pre>
	 * bytes to hex string, two upper case digits a byte.
	 * </pre>
	 * 
	 * @param buf
	 * @return
	 */
	public static String dumpHex(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			// A negative byte shifts in sign bits, so masking keeps only the high digit; for
			// example, (byte) 0xAF gives "AF".
			sb.append(HEX[(buf[i] >> 4) & 0x0F]);
			sb.append(HEX[buf[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * <pre>
	 * close quietly.
	 * </pre>
	 * 
	 * @param is
	 */
	public static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// A failure to close is only logged and never thrown.
				SimpleLogger.getInstance().warn(is, "cannot close inputstream. " + e.getMessage());
			}
		}
	}
}
