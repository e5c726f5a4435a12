/*
 * Streams data through any cipher named by algorithm, mode and padding. The AES, DESede and RSA
 * helpers extend this class and share these static methods. Loading the class tries to register
 * the BouncyCastle provider by reflection, so transformations that only it offers can resolve; if
 * that fails, the error is printed and the default providers remain. Both methods build the string
 * algorithm/mode/padding, pass an IV to init only when one is given, and run the whole input
 * through one Cipher.
 */
package udk.android.util.enc;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

	static {
		try {
			Security.addProvider((Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void decryptWrite(InputStream inputStream, OutputStream os, byte[] baKey,
			byte[] baIV, int bufferSize, long totalSize, String algorithm, String cipherMode, String paddingScheme) throws Exception {
		// KEY GENERATION
		SecretKey secureKey = new SecretKeySpec(baKey, algorithm);
		
		// INPUT CIPHER INSTANCE
		Cipher cipher = Cipher.getInstance(algorithm + "/" + cipherMode + "/" + paddingScheme);
		
		// For decryption, modes such as CBC need baIV, whose length must equal the block size
		// (e.g. 16 bytes for AES); ECB takes none.
		if (baIV == null) {
			cipher.init(Cipher.DECRYPT_MODE, secureKey);
		} else {
			IvParameterSpec ivParameterSpec	= new IvParameterSpec(baIV);
			cipher.init(Cipher.DECRYPT_MODE, secureKey, ivParameterSpec);
		}

		byte[] baBuffer = new byte[bufferSize];
		int size = -1;
		long nRead = 0;
		while ((size = inputStream.read(baBuffer)) >= 0) {
			nRead += size;
			
			byte[] baOut = null;
			// When the running byte count reaches totalSize, that chunk goes to doFinal. Example:
			// totalSize 2048 with bufferSize 1024 gives update on the first chunk and doFinal on
			// the second.
			if (nRead == totalSize) {
				baOut = cipher.doFinal(baBuffer, 0, size);
			} else {
				baOut = cipher.update(baBuffer, 0, size);
			}
			if (baOut != null) {
				os.write(baOut, 0, baOut.length);
			}
		}
		// If the count never matched totalSize (for instance, a shorter stream or an unknown size
		// such as -1), the cipher is finished here with no extra input, so buffered bytes and
		// padding are still handled.
		if (nRead != totalSize) {
			byte[] baOut = cipher.doFinal();
			os.write(baOut, 0, baOut.length);
		}
		os.flush();
	}
	
	public static void encryptWrite(FileInputStream inputStream, OutputStream os, byte[] baKey,
			byte[] baIV, int bufferSize, String algorithm, String cipherMode, String paddingScheme) throws Exception {
		// KEY GENERATION
		SecretKey secureKey = new SecretKeySpec(baKey, algorithm);
		
		// INPUT CIPHER INSTANCE
		Cipher cipher = Cipher.getInstance(algorithm + "/" + cipherMode + "/" + paddingScheme);
		
		if (baIV == null) {
			cipher.init(Cipher.ENCRYPT_MODE, secureKey);
		} else {
			IvParameterSpec ivParameterSpec	= new IvParameterSpec(baIV);
			cipher.init(Cipher.ENCRYPT_MODE, secureKey, ivParameterSpec);
		}

		byte[] baBuffer = new byte[bufferSize];
		int size = -1;
		while ((size = inputStream.read(baBuffer)) >= 0) {
			byte[] baOut = null;
			// The read after which available() reports zero is treated as the last one, and only
			// its size bytes are copied out for doFinal.
			if (inputStream.available() <= 0) {
				byte[] baRead = new byte[size];
				System.arraycopy(baBuffer, 0, baRead, 0, size);
				baOut = cipher.doFinal(baRead);
			} else {
				baOut = cipher.update(baBuffer);
			}
			os.write(baOut, 0, baOut.length);
		}
		os.flush();
	}
}
