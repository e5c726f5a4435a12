package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * 
 * <pre>
 * XSync Cipher.
 * </pre>
 */
public class XSyncCipher {
	
	public static final int RUNNING_NATIVE = 0;
	
	public static final int RUNNING_JAVA = 1;

	/**
	 * <pre>
	 * encrypt in native or java.
	 * </pre>
	 * 
	 * @param rc4Status : rc4 status table.
	 * @param encSize : encrypt length.
	 * @param encStartPosition : encrypt start position.
	 * @param buff : encrypt out stream.
	 * @param runningMode : run in native or java.
	 * @throws XSyncException If have exception in cipher.
	 */
	protected static void cipher(byte[] rc4Status, int encSize, int encStartPosition, byte[] buff, int runningMode) throws XSyncException {
		// Only RUNNING_NATIVE (0) and RUNNING_JAVA (1) are accepted; anything else throws before
		// buff is touched.
		if(runningMode == RUNNING_NATIVE){
			cipherNative(rc4Status, encSize, encStartPosition, buff);
		}else if(runningMode == RUNNING_JAVA){
			cipherJava(rc4Status, encSize, encStartPosition, buff);
		}else{
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "invalid cipher mode");
		}
	}
	
	/**
	 * <pre>
	 * Cipher encrypt stream.
	 * </pre>
	 * 
	 * @param rc4Status : rc4 status table.
	 * @param encSize : encrypt length.
	 * @param encStartPosition : encrypt start position from 0~size.
	 * @param buff : encrypt stream array.
	 * @throws XSyncException : If have exception In cipher.
	 */
	protected static void cipherJava(byte[] rc4Status, int encSize, int encStartPosition, byte[] buff) throws XSyncException {
        // RC4 keystream step. Indices start at 0 on every call and rc4Status is changed in place,
        // so the caller resets the state to restart the stream.
        int stateIdx = 0;
        int moveStateIdx = 0;
        byte encData;
        byte stateValue;
        // Transforms buff[encStartPosition .. encStartPosition+encSize-1] in place. XOR makes the
        // same call encrypt or decrypt.
        for (int i = encStartPosition; i < encStartPosition + encSize; i++) {
        	try {
        		stateIdx = (stateIdx + 1) & 0xff;
				stateValue = rc4Status[stateIdx];

				// stateValue is a signed byte; the mask keeps the sum in 0..255. For example, 10 +
				// (byte)0xF0 = -6, and -6 & 0xff = 250.
				moveStateIdx = (moveStateIdx + stateValue) & 0xff;
				rc4Status[stateIdx] = rc4Status[moveStateIdx];
				rc4Status[moveStateIdx] = stateValue;
				encData = buff[i];
				encData = (byte) ((rc4Status[(rc4Status[stateIdx] + stateValue) & 0xff]) ^ encData);

				buff[i] = encData;
			} catch (Exception e) {
				// An index past the end of buff ends the loop here, with the earlier bytes already
				// changed.
				throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "decryption error!", e);
			}
        }
    }
    
    /**
	 * <pre>
	 * encrypt data in native.
	 * </pre>
	 * 
	 * @param rc4Stat : RC4 Status
	 * @param encSize : encrypt size
	 * @param encStartPosition : encrypt position.
	 * @param buff : cipher buff.
	 */
	protected static native void cipherNative(byte[] rc4Stat, int encSize, int encStartPosition, byte[] buff);
}
