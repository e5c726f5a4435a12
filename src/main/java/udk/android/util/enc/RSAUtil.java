/*
 * Generates RSA keys and encrypts with PKCS#1 v1.5 padding, passing keys and ciphertext around as
 * uppercase hex. generateRSAKeyPairHexString encodes the public key as X.509 and the private key
 * as PKCS#8, which are the forms the byte-key overloads rebuild through KeyFactory. Each string
 * method converts hex to bytes, rebuilds the key, runs a new Cipher and converts back, so an
 * instance keeps no state between calls.
 */
package udk.android.util.enc;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import udk.android.code.KeepName;

@KeepName
public class RSAUtil extends CipherUtil {
	
	public static String BinaryToHexString(byte[] baIn) throws Exception {
		StringBuffer sbOut = new StringBuffer();

		for (int i = 0; i < baIn.length; i++) {
			int iElem = ((int) baIn[i]) & 0xff;
			if (iElem < 16) {
				sbOut.append("0");
			}
			sbOut.append(Integer.toHexString(iElem).toUpperCase());
		}

		return sbOut.toString();
	}

	public static byte[] HexStringToBinary(String strIn) throws Exception {
		if (strIn.length() % 2 > 0) {
			throw new RuntimeException("WRONG LENGTH");
		}
		int iLen = strIn.length() / 2;
		int iIdx = 0;
		byte[] baOut = new byte[iLen];
		while (iIdx < iLen) {
			String strHex = strIn.substring(iIdx * 2, iIdx * 2 + 2);
			byte bParse = (byte) Integer.parseInt(strHex, 16);
			baOut[iIdx] = bParse;
			iIdx++;
		}
		return baOut;
	}
	
	public static KeyPair generateKeyPair(String strAlgorithm) throws Exception {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(strAlgorithm);
		// A 1024-bit RSA key produces 128-byte ciphertext (256 hex characters) and, with PKCS1
		// padding, limits one encrypt to 117 bytes of plaintext (128 minus 11).
		keyPairGenerator.initialize(1024);
		return keyPairGenerator.generateKeyPair();
	}
	
	public static String[] generateRSAKeyPairHexString() throws Exception {
		KeyPair keyPair = RSAUtil.generateKeyPair("RSA");
		
		// Index 0 is the public key and index 1 the private key, the order the hex-key methods
		// expect.
		return new String[] { 
				RSAUtil.BinaryToHexString(keyPair.getPublic().getEncoded()),
				RSAUtil.BinaryToHexString(keyPair.getPrivate().getEncoded())
				};
	}

	public static void main(String args[]) throws Exception {
	}

	public byte[] decrypt(String strBuffer, byte[] baPrivateKey) throws Exception {
		return decrypt(strBuffer.getBytes(), baPrivateKey);
	}

	public byte[] decrypt(byte[] baBuffer, PrivateKey privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(baBuffer);
	}

	public byte[] decrypt(byte[] baBuffer, byte[] baPrivateKey) throws Exception {
		// baPrivateKey must be PKCS#8 DER, as returned by getPrivate().getEncoded(); other formats
		// make generatePrivate throw.
		return decrypt(baBuffer, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(baPrivateKey)));
	}

	public String decryptFromHexString(String strBuffer, byte[] baPrivateKey) throws Exception {
		return new String(decrypt(HexStringToBinary(strBuffer), baPrivateKey)).trim();
	}

	@KeepName
	public String decryptFromHexStringByHexKey(String strBuffer, String strPrivateHexKey) throws Exception {
		// The ciphertext and the private key both arrive as hex and are decoded before decryption;
		// trim drops surrounding whitespace from the plaintext.
		return new String(decrypt(HexStringToBinary(strBuffer), HexStringToBinary(strPrivateHexKey))).trim();
	}

	public byte[] encrypt(String strBuffer, byte[] baPublicKey) throws Exception {
		return encrypt(strBuffer.getBytes(), baPublicKey);
	}

	public byte[] encrypt(byte[] baBuffer, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS1 padding is random, so the same text encrypts differently each time; input longer
		// than the key allows makes doFinal throw.
		return cipher.doFinal(baBuffer);
	}

	public byte[] encrypt(byte[] baBuffer, byte[] baPublicKey) throws Exception {
		// baPublicKey must be X.509 DER, as returned by getPublic().getEncoded().
		return encrypt(baBuffer, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(baPublicKey)));
	}

	public String encryptToHexString(String strBuffer, byte[] baPublicKey) throws Exception {
		return BinaryToHexString(encrypt(strBuffer.getBytes(), baPublicKey));
	}

	@KeepName
	public String encryptToHexStringByHexKey(String strBuffer, String strPublicHexKey) throws Exception {
		// Takes the hex public key from index 0 of generateRSAKeyPairHexString; the output
		// decrypts with decryptFromHexStringByHexKey and the matching private key.
		return BinaryToHexString(encrypt(strBuffer.getBytes(), HexStringToBinary(strPublicHexKey)));
	}
}
