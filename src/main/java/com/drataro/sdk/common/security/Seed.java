/*
 * Encrypts and decrypts bytes with the SEED block cipher from Bouncy Castle, using ECB mode with
 * PKCS#7 padding. Both directions go through process, which builds a new cipher for each call. The
 * one-argument forms use the built-in default key.
 */
package com.drataro.sdk.common.security;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED(128bit 블록, 128bit 키) ECB / PKCS#7 패딩 암복호화
 */
public class Seed {

	/**
	 * 키를 주지 않을 때 쓰는 기본 키 (16바이트)
	 */
	private static final byte[] DEFAULT_KEY = "YOUR-SEED-KEY16B".getBytes();

	public static byte[] seedEncrypt(byte[] data) throws InvalidCipherTextException {
		return seedEncrypt(data, DEFAULT_KEY);
	}

	/**
	 * 키는 앞 16바이트를 쓰고, 짧으면 0으로 채운다.
	 */
	public static byte[] seedEncrypt(byte[] data, byte[] key) throws InvalidCipherTextException {
		return process(true, data, key);
	}

	public static byte[] seedDecrypt(byte[] data) throws InvalidCipherTextException {
		return seedDecrypt(data, DEFAULT_KEY);
	}

	public static byte[] seedDecrypt(byte[] data, byte[] key) throws InvalidCipherTextException {
		return process(false, data, key);
	}

	private static byte[] process(boolean encrypt, byte[] data, byte[] key) throws InvalidCipherTextException {
		// A new cipher per call means calls share no state. With no IV, the same data and key
		// always give the same output.
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(Arrays.copyOf(key, 16)));
		// getOutputSize is an upper bound: encrypting 20 bytes reserves 32, and a full 16-byte
		// input also gets a whole padding block, giving 32.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		// When decrypting, bad padding raises InvalidCipherTextException here.
		len += cipher.doFinal(out, len);
		// Trims the buffer to the bytes actually written, which matters after decryption removes
		// the padding.
		return Arrays.copyOf(out, len);
	}
}
