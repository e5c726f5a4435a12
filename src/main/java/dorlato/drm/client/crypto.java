/*
 * Encrypts and decrypts data with AES under a key generated from an application identifier, and
 * converts between bytes and uppercase hex text. encrypt and decrypt each run deriveKey and then
 * the matching AES helper, so decryption only succeeds when deriveKey yields the same key it gave
 * at encryption.
 */
package dorlato.drm.client;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**암호화, 복호화를 위한 데이터생성및 변환을 하는 클라스*/

public class crypto
{
	public crypto(){}
	
	/** hex-string */
	private static final String HEX_CHARS = "0123456789ABCDEF";
	/** to-hex-string */
	private static void appendHexByte(StringBuffer buf, byte ch)
	{
		// Masking after the shift removes sign extension: byte -1 gives (-1>>4)&0x0F = 15 and
		// -1&0x0F = 15, appending FF.
		buf.append(HEX_CHARS.charAt((ch>>4)&0x0F)).append(HEX_CHARS.charAt(ch & 0x0F));
	}
    
	/**암호화키를 생성하는 함수*/
	private static byte[] deriveKey(byte[] appId) throws Exception {
		 KeyGenerator kg = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        // Setting the seed before kg.init feeds appId into the generator that kg draws the 128-bit
        // key from.
        random.setSeed(appId);
        kg.init(128, random);
        SecretKey key = kg.generateKey();
        return key.getEncoded();
	}
	
	/**AES형태의 암호를 만드는 함수*/
	private static byte[] encryptAes(byte[] key, byte[] value) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(value);
    }
	
	/**AES형태의 암호를 풀어주는 함수*/
	private static byte[] decryptAes(byte[] key, byte[] value) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, skeySpec);
        return c.doFinal(value);
    }
	
	/**해독함수로서 바이트료형으로 원시텍스트를 만들어낸다.*/
	public static byte[] decrypt(String appId, byte[] encoded) throws Exception {
		// getBytes() uses the platform default charset, so encrypt and decrypt need matching
		// charsets to derive the same key.
		return decryptAes(deriveKey(appId.getBytes()), encoded);
	}
	
	/**암호함수*/
	public static byte[] encrypt(String appId, String plainData) throws Exception {
		return encryptAes(deriveKey(appId.getBytes()), plainData.getBytes());
	}
	
	/**출력현시및 홈면의 암호를 16진수로 변화하는 함수*/
	public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }
	
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }
    
    public static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        // Each digit pair is parsed base 16 and narrowed: "FF" gives 255, then byte -1. An odd
        // trailing digit is dropped because len rounds down, and a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
            return result;
    }
    
    public static String toHex(byte[] buf) {
        if (buf != null) {
            StringBuffer result = new StringBuffer(2*buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHexByte(result, buf[i]);
            }
        return result.toString();
        } else {
            // A null array yields an empty string, not an exception.
            return "";
        }
    }
	
}
