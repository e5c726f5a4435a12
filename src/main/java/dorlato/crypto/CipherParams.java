/*
 * Holds a key, IV and algorithm code for subclasses that build Cipher objects, plus helpers
 * turning passwords' chars into bytes.
 */
package dorlato.crypto;

import javax.crypto.Cipher;

public abstract class CipherParams {

	protected byte[] key;
	protected byte[] iv;
	protected int algorithm;

	protected CipherParams() { }

	public void setParams(byte[] key, byte[] iv, int algorithm) {
		// Arrays are stored by reference, not copied.
		this.key = key;
		this.iv = iv;
		this.algorithm = algorithm;
	}

	public byte[] getIv() {
		return iv;
	}

	public byte[] getKey() {
		return key;
	}

	public int getAlgorithm() {
		return algorithm;
	}

	public abstract Cipher createCipherWithMode(int mode, int algorithm);

	public abstract Cipher createCipher(int algorithm);

	public abstract Cipher createDecipher(int algorithm);

	public static byte[] charsToBytes(char[] chars) {

		byte[] bytes = new byte[chars.length];
		for (int i = 0; i != bytes.length; i++) {
			// Keeps only each char's low 8 bits, so chars above 0xFF lose their high byte.
			bytes[i] = (byte) (chars[i]);
		}
		return bytes;
	}

	public static byte[] charsToBytesUtf16(char[] chars) {

		byte[] bytes = null;
		if (chars.length > 0) {
			// One extra char's room stays zero, ending the output with two zero bytes: 2 chars
			// give 6 bytes, big-endian.
			bytes = new byte[(chars.length + 1) * 2];

			for (int i = 0; i != chars.length; i++) {
				bytes[i * 2] = (byte) (chars[i] >>> 8);
				bytes[(i * 2) + 1] = (byte) (chars[i]);
			}
		} else {
			bytes = new byte[0];
		}

		return bytes;
	}
}
