package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * Each instance has one key field, and every successful generation overwrites it.
 */
public class KeyGenerator {

	private byte[] key = null;
	
	/**
	 * <pre>
	 * native key generation; the generated key is stored through setKey.
	 * </pre>
	 */
	protected native int generateKey(byte[] seed, int expired);

	/**
	 * <pre>
	 * generate key.
	 * </pre>
	 * 
	 * @param seed
	 * @return
	 * @throws XSyncException
	 */
	public byte[] generateKey(byte[] seed) throws XSyncException {
		int retCode = generateKey(seed, 256);
		// The native call returns 0 on success and 1 for a bad key size.
		if (retCode == SUCCESS) {
			return getKey();
		} else if (retCode == INVALID_KEY_SIZE) {
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "invalid key size.");
		} else {
			// Every nonzero code other than 1 is reported as expiry.
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "xsync api expired.");
		}
	}

	/**
	 * <pre>
	 * getter.
	 * </pre>
	 * 
	 * @return
	 */
	protected byte[] getKey() {
		return key;
	}

	/**
	 * <pre>
	 * setter.
	 * </pre>
	 * 
	 * @param key
	 */
	protected void setKey(byte[] key) {
		this.key = key;
	}
	
	/**
	 * <pre>
	 * get Now Time.
	 * </pre>
	 * 
	 * @return current time in units of 100 seconds.
	 */
	public static final int getTime() {
		// For example, 1,000,000,000,000 ms divides to 10,000,000. The int stays in range for
		// thousands of years.
		return (int) (System.currentTimeMillis() / 100000);
	}
	
	// some xsync flags.
	private static final int LICENSE_KEY_SIZE = 256;
	private static final int FLAG_1 = 1;
	private static final int FLAG_2 = 2;
	private static final int FLAG_4 = 4;
	private static final int FLAG_8 = 8;
	private static final int FLAG_32 = 32;
	private static final int FLAG_512 = 512;
	private static final int FLAG_1024 = 1024;
	private static final int FLAG_2048 = 2048;
	/**
	 * SUCCESS is 0 and INVALID_KEY_SIZE is 1.
	 */
	private static final int SUCCESS = FLAG_1 - FLAG_1;
	private static final int INVALID_KEY_SIZE = FLAG_1;
}
