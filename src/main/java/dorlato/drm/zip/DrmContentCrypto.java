/*
 * Wraps the inherited CryptoEngine primitives into purpose-labelled helpers and decrypts a
 * packaged ZIP stream. Each string helper passes a fixed label and the caller's key string to
 * _encrypt, _decrypt or _mac, with Base64 on the outside, and every matching encrypt/decrypt pair
 * passes the same label. decryptZipStream reads a 10-byte mark, decrypts an offset map, then
 * decrypts each listed ZIP record block and copies the plain file data between blocks, relying on
 * readFully, decryptContent, hasDataDescriptor and splitTrailingBlock. The static charset and
 * debug fields are shared by every caller.
 */
package dorlato.drm.zip;

import dorlato.crypto.engine.CryptoEngine;
import dorlato.drm.crypto.SecurityUtil;
import dorlato.util.Base64;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static, so the CryptoEngine methods called here must be static too; nothing
 * depends on an instance.
 */
public class DrmContentCrypto extends CryptoEngine {

	/**
	 * Encodes every string before encryption or MAC and decodes the decryptPassword and
	 * decryptKeystorePassword results; assigning it at runtime changes how all later calls encode.
	 */
	public static String charset = "UTF-8";

	/**
	 * Indexed by a nibble value 0 to 15 in toHex, so it must keep exactly sixteen entries.
	 */
	final static byte[] HEX_DIGITS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };

	/**
	 * Compared with the first four decrypted bytes of each block in decryptZipStream to choose how
	 * the block is written; these are the standard ZIP signatures for the local file header, and
	 * below for the central directory and end-of-central-directory records.
	 */
	public static byte[] LOCAL_FILE_HEADER_SIG = new byte[] { 0x50, 0x4b, 0x03, 0x04 };
	public static byte[] CENTRAL_DIR_SIG = new byte[] { 0x50, 0x4b, 0x01, 0x02 };
	public static byte[] END_OF_CENTRAL_DIR_SIG = new byte[] { 0x50, 0x4b, 0x05, 0x06 };

	/**
	 * When true, decryptZipStream prints the header mark, the IV, the decrypted map and each
	 * decrypted record to standard output.
	 */
	public static boolean debug = false;

	public static String encryptSessionKey(String secretKey,
			String msg) {
		// Any failure, an unsupported charset included, becomes a RuntimeException whose message
		// is the original exception's toString, without the cause attached; every helper below
		// follows this pattern.
		try {
			return Base64.encode(_encrypt("BTW::IDS::FTK-SKEY::", secretKey, msg.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String decryptIdexSessionKey(String secretKey, String password) {
		try {
			// Uses the same label as encryptIdexSessionKey; the decrypted bytes are turned into
			// text with the platform default charset rather than the charset field.
			byte[] data = _decrypt("BTW::IDS::IDEX-SKEY::", secretKey, Base64.decode(password));
			return new String(data);
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String decryptResid(String secretKey, String password) {
		try {
			byte[] data = _decrypt("BTW::IDS::RESID::", secretKey, Base64.decode(password));
			return new String(data);
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String passwordMac(String algKey, String password) {
		try {
			// The label joined with algKey is the first _mac argument and the password the second.
			return Base64.encode(_mac(("BTW::IDS::HMAC-PASSWD::" + algKey).getBytes(charset), password.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptIdexSessionKey(String secretKey,
			String msg) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::IDEX-SKEY::", secretKey, msg.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptSckVb(String secretKey, String password) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::IDEX-SCK-VB::", secretKey, password.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptSckVh(String secretKey, String password) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::IDEX-SCK-VH::", secretKey, password.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptPassword(String secretKey,
			String password) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::PASSWD::", secretKey, password.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String decryptPassword(String secretKey,
			String encPassword) {
		try {
			byte[] data = _decrypt("BTW::IDS::PASSWD::", secretKey, Base64.decode(encPassword));
			return new String(data, charset);
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptCekInfo(String secretKey,
			String cekInfoString) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::CEK-INFO::", secretKey, cekInfoString.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String decryptCekInfo(String secretKey,
			String encCek) {
		try {
			byte[] data = _decrypt("BTW::IDS::CEK-INFO::", secretKey, Base64.decode(encCek));
			return new String(data);
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptResid(String secretKey,
			String resid) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::RESID::", secretKey, resid.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptKeystorePassword(String secretKey,
			String keystorePassword) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::KS-PASSWD::", secretKey, keystorePassword.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptKekPrivate(String secretKey, byte[] prv) {
		try {
			return Base64.encode(_encrypt("BTW::IDS::KEK-PRIV::", secretKey, prv));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	/**
	 * Takes and returns raw bytes; a failure also prints its stack trace before being wrapped.
	 */
	public static byte[] decryptKekPrivate(String secretKey, String encPrv) {
		try {
			return _decrypt("BTW::IDS::KEK-PRIV::", secretKey, Base64.decode(encPrv));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("" + e);
		}
	}

	public static String pbeEncrypt(String algKey, String salt64,
			String password64, byte[] data) {
		try {
			// algKey, salt64 and password64 are joined with '::' into the single string
			// _pbeEncrypt takes; pbeDecrypt builds the same string from the same three values.
			byte[] enc = _pbeEncrypt(algKey + "::" + salt64 + "::" + password64, data);
			return Base64.encode(enc);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("" + e);
		}
	}

	public static byte[] pbeDecrypt(String algKey, String salt64,
			String password64, String enc64) {
		try {
			// _pbeDecrypt returns an Object array; only its first element is used, cast to byte[].
			byte[] data = (byte[]) _pbeDecrypt(algKey + "::" + salt64 + "::" + password64, Base64.decode(enc64))[0];
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("" + e);
		}
	}

	public static String encryptAck(
			String licId,
			String resid, String ack) {
		try {
			// The key string is built from licId and resid joined by '::' instead of being
			// supplied, so the same two values are needed to rebuild it.
			return Base64.encode(_encrypt("BTW::IDS::IDEX-ACK-VC::", licId + "::" + resid, ack.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String decryptKeystorePassword(String secretKey,
			String encPassword) {
		try {
			byte[] data = _decrypt("BTW::IDS::KS-PASSWD::", secretKey, Base64.decode(encPassword));
			return new String(data, charset);
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String sysInfoMac(String algKey, String sysinfo) {
		try {
			return Base64.encode(_mac(("BTW::IDS::HMAC-SYSINFO::" + algKey).getBytes(charset), sysinfo.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String hmacFileTag(byte[] sk, String cid, String fileTag) {
		try {
			// The label, cid and fileTag fill the first _mac argument and the key bytes sk the
			// second, the positions passwordMac gives its label and password.
			String msg = "BTW::IDS::HMAC-FT::" + cid + "::" + fileTag;
			return Base64.encode(_mac(msg.getBytes(charset), sk));
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	public static String decryptSessionKey(String secretKey, String password) {
		try {
			byte[] data = _decrypt("BTW::IDS::FTK-SKEY::", secretKey, Base64.decode(password));
			return new String(data);
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}

	/**
	 * Tries the provider name HMACwithSHA1 first and, on any exception, repeats with the standard
	 * JCA name HmacSHA1; only when both fail is a SignatureException thrown. key and value use the
	 * platform default charset, and an empty key fails both attempts because SecretKeySpec rejects
	 * empty key bytes.
	 */
	public static byte[] hmacSha1(String value, String key) throws SignatureException {
		try {
			// Get an hmac_sha1 key from the raw key bytes
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HMACwithSHA1");
			// Get an hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HMACwithSHA1");
			mac.init(signingKey);
			// Compute the hmac on input data bytes
			return mac.doFinal(value.getBytes());
		} catch (Exception e) {
			//try another
			try {
				// Get an hmac_sha1 key from the raw key bytes
				SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
				// Get an hmac_sha1 Mac instance and initialize with the signing key
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(signingKey);
				// Compute the hmac on input data bytes
				return mac.doFinal(value.getBytes());
			} catch (Exception e2) {
				throw new SignatureException("Failed to generate HMAC : " + e2.getMessage());
			}
		}
	}

	/**
	 * Key length follows the algorithm name, matched case-insensitively: 16 bytes for SEED and
	 * AES128, 32 for AES256, with or without the -ZIP-HEADER suffix. Any other name, such as
	 * AES192-CBC, throws IllegalArgumentException, and null throws NullPointerException.
	 */
	public static byte[] randomKeyFor(String algorithm) {
		byte[] ivdata = null;

		if (algorithm.equalsIgnoreCase("SEED-CBC")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("SEED-CBC-ZIP-HEADER")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("AES128-CBC")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("AES128-CBC-ZIP-HEADER")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("AES256-CBC")) {
			ivdata = randomBytes(32);
		} else if (algorithm.equalsIgnoreCase("AES256-CBC-ZIP-HEADER")) {
			ivdata = randomBytes(32);
		} else {
			throw new IllegalArgumentException("invalid ce-alg: " + algorithm);
		}

		return ivdata;
	}

	/**
	 * Accepts the same names as randomKeyFor but always returns 16 bytes, AES256 included,
	 * matching the 16-byte block of both ciphers.
	 */
	public static byte[] ivForAlgorithm(String algorithm) {
		byte[] ivdata = null;

		if (algorithm.equalsIgnoreCase("SEED-CBC")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("SEED-CBC-ZIP-HEADER")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("AES128-CBC")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("AES128-CBC-ZIP-HEADER")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("AES256-CBC")) {
			ivdata = randomBytes(16);
		} else if (algorithm.equalsIgnoreCase("AES256-CBC-ZIP-HEADER")) {
			ivdata = randomBytes(16);
		} else {
			throw new IllegalArgumentException("invalid ce-alg: " + algorithm);
		}

		return ivdata;
	}

	/**
	 * All randomness in this class comes from the inherited _prngNextBytes.
	 */
	public static byte[] randomBytes(int nbytes) {
		return _prngNextBytes(nbytes);
	}

	public static String randomStringDefault(int nchars) {
		return randomString(nchars, false);
	}

	/**
	 * Base64 gives four characters per three bytes, so nchars random bytes yield more text than
	 * needed; for nchars 10 the 16-character encoding is cut to its first 10. With noSpecial, '+'
	 * and '/' are replaced by letters.
	 */
	public static String randomString(int nchars, boolean noSpecial) {
		byte[] bb = randomBytes(nchars);
		String bs = Base64.encode(bb).substring(0, nchars);
		String r = bs;
		if (noSpecial) {
			r = r.replaceAll("\\+", "X").replaceAll("/", "O");
		}
		return r;
	}

	public static void decryptZipStream(InputStream in, byte[] ce_key, byte[] ce_iv,
			OutputStream outputData)
			throws IOException {

		// Counts every byte consumed from in, mark and map included, because map offsets are
		// positions in this raw stream and file-data lengths are derived from them.
		int acu = 0;
		// 10-byte header mark: algorithm digit at offset 4, big-endian map length at 6..9
		byte[] b00 = readFully(in, 10);
		acu += b00.length;
		String s00 = new String(b00, 4, 1);
		// The algorithm id is one decimal character at offset 4; a non-digit throws
		// NumberFormatException before anything is written.
		int ce_alg = Integer.parseInt(s00);
		// Bytes 6 to 9 form a big-endian length; masking each with 0xFF stops sign extension, so
		// 00 00 01 30 gives 304. A top byte of 0x80 or more yields a negative int, which readFully
		// rejects.
		int length = (0xFF & b00[6]) << 24
				| (0xFF & b00[7]) << 16
				| (0xFF & b00[8]) << 8
				| (0xFF & b00[9]);
		if (debug)
			System.out.println("[*] header-mark-info : " + new String(b00, 0, 6) + ", len=" + length);

		byte[] b01 = readFully(in, length);
		acu += b01.length;
		// The map is encrypted with the same algorithm, key and IV as the record blocks.
		byte[] h01 = decryptContent(ce_alg, ce_key, ce_iv, b01, 0, b01.length);

		if (debug) {
			System.out.println("[*] decryption CEKEY : (" + ce_key.length + " bytes)");
			System.out.println("[*] decryption CEIV  : " + HexUtil.dumpString(ce_iv));
			System.out.println("[*] decryption decMap: " + HexUtil.dumpString(h01));
			System.out.println("[*] decryption header-map-info : -->\n" + (new String(h01)).trim() + "\n<--\n");
		}

		// The decrypted map is text in the platform default charset, one entry per line as
		// idx:offset,length.
		BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(h01)));

		List<SecurityUtil.ZHEntryInfo> entrys = new ArrayList<SecurityUtil.ZHEntryInfo>();

		String line = null;
		while ((line = br.readLine()) != null) {
			// The first blank line ends the map; anything after it is ignored.
			if (line.trim().length() == 0)
				break;

			//head idx
			String[] arr0 = line.split(":");
			if (arr0[0].equals("null0"))
				arr0[0] = "0";

			// A line lacking ':' or ',' throws ArrayIndexOutOfBoundsException, and a non-number
			// throws NumberFormatException; neither is caught.
			String[] arr1 = arr0[1].split(",");

			SecurityUtil.ZHEntryInfo e = new SecurityUtil.ZHEntryInfo();
			e.idx = Integer.parseInt(arr0[0].trim());
			e.offset = Integer.parseInt(arr1[0].trim());
			e.length = Integer.parseInt(arr1[1].trim());
			entrys.add(e);
		}

		// Entries are read from in strictly in map order; entry.offset is never used to seek, only
		// the next entry's offset sizes the file data.
		for (int i = 0; i < entrys.size(); i++) {
			SecurityUtil.ZHEntryInfo entry = entrys.get(i);

			String logPrefix = "[*] decrypt content(" + i + "/" + entrys.size() + ").. ";

			// Each listed block is entry.length bytes of ciphertext holding one ZIP record.
			byte[] x00 = readFully(in, entry.length);
			int bytesLength = x00.length;
			acu += bytesLength;
			if (debug)
				System.out.println(logPrefix + "read LFH, offset: " + entry.offset + ", length: " + entry.length);

			byte[] dec = decryptContent(ce_alg, ce_key, ce_iv, x00, 0, x00.length);
			if (debug)
				System.out.println(logPrefix + " --> decrypt LFH : " + HexUtil.toString(dec));

			byte[] sig = BytesUtil.subBytes(dec, 0, 4);
			if (Arrays.equals(sig, LOCAL_FILE_HEADER_SIG)) {

				// When the flag is set, the last 16 decrypted bytes are the data descriptor; they
				// are held back and written after the file data, so the output runs header, data,
				// descriptor.
				boolean hasDd = hasDataDescriptor(dec);
				if (debug)
					System.out.println(logPrefix + " --> has DD: " + hasDd);

				byte[] dd = null;
				if (hasDd) {
					byte[][] xx = splitTrailingBlock(dec);
					dec = xx[0];
					dd = xx[1];
				}

				outputData.write(dec);

				//read file data.
				if (i + 1 >= entrys.size())
					throw new IOException("missing entry after LFH (" + i + ")");
				// File data sits unencrypted between this block and the next, so its length is the
				// next offset minus bytes consumed. With a 10-byte mark, 48-byte map and 64-byte
				// header block, acu is 122, and a next offset of 1122 copies 1000 bytes. A header
				// as the last entry throws IOException, and a next offset below acu makes
				// readFully throw.
				int fileLength = entrys.get(i + 1).offset - acu;
				byte[] fileData = readFully(in, fileLength);
				acu += fileLength;
				outputData.write(fileData);

				if (debug)
					System.out.println(logPrefix + " --> fileData: " + fileLength + " bytes");

				// write the data descriptor
				if (hasDd) {
					outputData.write(dd);
					if (debug)
						System.out.println(logPrefix + " --> DD: " + HexUtil.toString(dd));
				}

			} else if (Arrays.equals(sig, CENTRAL_DIR_SIG)) {
				// Central directory and end records are written exactly as decrypted, with no
				// further data read after them.
				outputData.write(dec);
				if (debug)
					System.out.println(logPrefix + "CD has handled !");
			} else if (Arrays.equals(sig, END_OF_CENTRAL_DIR_SIG)) {
				outputData.write(dec);
				if (debug)
					System.out.println(logPrefix + "EOCDR has handled !");
			} else {
				// Any other signature stops with IllegalArgumentException; whatever was already
				// written stays in outputData.
				throw new IllegalArgumentException("invalid LFH (" + i + ") : " + HexUtil.toString(sig));
			}

		}

	}

	/**
	 * Returns exactly length bytes or throws: a negative length gives IOException, an early end of
	 * stream gives EOFException with the count read so far, and 0 returns an empty array without
	 * reading.
	 */
	private static byte[] readFully(InputStream in, int length) throws IOException {
		if (length < 0)
			throw new IOException("invalid length (" + length + ")");
		// grow the buffer as data arrives so that a declared length never allocates more than is read
		byte[] b = new byte[Math.min(length, 8192)];
		int idx = 0;
		while (idx < length) {
			// Growth doubles but is capped at length, so the final array is exactly length long;
			// for 20000 the buffer goes 8192, 16384, 20000.
			if (idx == b.length)
				b = Arrays.copyOf(b, (int) Math.min((long) length, 2L * b.length));
			int r = in.read(b, idx, b.length - idx);
			if (r < 0)
				throw new EOFException("invalid eof reached (" + idx + ")");
			idx += r;
		}

		return b;
	}

	/**
	 * Ids 1 and 5 select SEED; 2, 6, 4 and 7 all select AES. The unknown-id exception is thrown
	 * inside the try, so callers see it, like every other failure, as IllegalStateException.
	 */
	private static byte[] decryptContent(int ce_alg, byte[] k, byte[] iv, byte[] buffer, int pos, int len) {
		try {
			byte[] rv;
			switch (ce_alg) {
			case 1:
			case 5:
				rv = _seed_decrypt(k, iv, buffer, pos, len);
				break;

			case 2:
			case 6:
				rv = _aes_decrypt(k, iv, buffer, pos, len);
				break;

			case 4:
			case 7:
				rv = _aes_decrypt(k, iv, buffer, pos, len);
				break;

			default:
				throw new IllegalArgumentException("invalid ce-alg: " + ce_alg);
			}

			return rv;
		} catch (Exception e) {

			throw new IllegalStateException("content decryption failed : " + e);
		}
	}

	/**
	 * Element 0 holds everything before the last 16 bytes and element 1 those 16 bytes.
	 */
	private static byte[][] splitTrailingBlock(byte[] b) {
		byte[] x00 = BytesUtil.subBytes(b, 0, b.length - 16);
		byte[] x01 = BytesUtil.subBytes(b, b.length - 16);

		return new byte[][] { x00, x01 };
	}

	private static boolean hasDataDescriptor(byte[] dec) {
		// bit 3 of the general purpose flag: a data descriptor follows the file data
		int flag = (int) dec[6] & 0xFF;
		return (flag & (0x01 << 3)) != 0;
	}

	public static String toHex(byte[] bytes) throws UnsupportedEncodingException {

		// Two characters per byte, high nibble first: 0xA5 gives v 165, index 10 then index 5, so
		// the output is twice the input length.
		byte[] newBytes = new byte[2 * bytes.length];
		int j = 0;
		for (byte x : bytes) {
			int v = x & 0xFF;
			newBytes[j++] = HEX_DIGITS[v >>> 4];
			newBytes[j++] = HEX_DIGITS[v & 0xF];
		}

		return new String(newBytes, 0, newBytes.length, "ASCII");
	}

	/**
	 * Triple DES in ECB mode with PKCS5 padding, keyed by the default-charset bytes of key;
	 * DESedeKeySpec needs at least 24 of them. Any failure, a short key or bad padding included,
	 * returns null, and the plaintext is decoded with the platform default charset.
	 */
	public static String decryptDesede(byte[] in, String key) {
		String outs = null;
		try {
			DESedeKeySpec ks = new DESedeKeySpec(key.getBytes());
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
			SecretKey kk = skf.generateSecret(ks);
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, kk);
			byte[] out = c.doFinal(in);
			outs = new String(out);
		} catch (Exception e) {
			//NOP
		}
		return outs;
	}
}
