/*
 * Performs raw RSA block operations behind the CipherEngine API. An init method loads key parts
 * into fields and sizes a reusable buffer from the modulus, and every processing call ends in
 * doFinalBytes, which handles the whole input as one block. Encrypt mode keeps public key parts,
 * while any other opmode keeps private key parts from one of three key types. doFinalBytes pads
 * before the public operation and unpads after the private one. Mode, key fields, blockSize and
 * buffer are instance state, so a key must be loaded before any processing call.
 */
package dorlato.jce.provider.rsa;

import dorlato.util.ArrayUtil;
import dorlato.util.BigIntUtil;
import dorlato.xcrypto.CipherEngine;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class RsaCipher extends CipherEngine {

	/**
	 * MODE_WRAP and MODE_PUBLIC share the value 1, so after an ENCRYPT_MODE init the MODE_WRAP
	 * checks in doFinalBytes match.
	 */
	private static final int MODE_WRAP = 1;
	private static final int MODE_PUBLIC = 1;
    private static final int MODE_PRIVATE = 2;
	private static final int MODE_NONE = 0;
	private BigInteger primeQ;
	private BigInteger primeP;
	private BigInteger modulus;
	private BigInteger publicExponent;
	private BigInteger privateExponent;
	/**
	 * Scratch array of blockSize bytes, reallocated by updateBlockSize and zeroed before each
	 * block is loaded into it.
	 */
	private byte[] buffer;
	private static final BigInteger ZERO = BigInteger.valueOf(0);
	/**
	 * initKey sets this to MODE_PUBLIC for ENCRYPT_MODE and to MODE_PRIVATE for every other
	 * opmode.
	 */
	private int mode = MODE_NONE;
	private BigInteger crtCoefficient;
	private int blockSize;

	
	
	/**
	 * blockSize is the byte length BigIntUtil.getMagnitude returns for the modulus, so this must
	 * run after modulus is set, as initKey does last.
	 */
	private void updateBlockSize() {
		blockSize = BigIntUtil.getMagnitude(modulus).length;
		this.buffer = new byte[blockSize];
	}

	@Override
	protected int getBlockSize() {

		return blockSize;
	}

	@Override
	protected int getOutputSizeFor(int inputLen) {
		return blockSize;
	}

	@Override
	protected int processBytesInto(byte[] input, int inputOffset, int len,
			byte[] output, int outputOffset) throws ShortBufferException,
			IllegalBlockSizeException, BadPaddingException {
		// The whole input range is handled as a single block by doFinalBytes.
		byte[] data = doFinalBytes(input, inputOffset, len);
		// Any copy failure, such as an output array too short for data.length bytes from
		// outputOffset, is rethrown as a RuntimeException rather than a ShortBufferException.
		try {
			System.arraycopy(data, 0, output, outputOffset, data.length);
		} catch (Exception e) {
			throw new RuntimeException("output buffer overflow");
		}
		return data.length;
	}

	@Override
	protected Key unwrapKey(byte[] input, String algorithm, int type)
			throws InvalidKeyException, NoSuchAlgorithmException {

		return null;
	}

	@Override
	protected void initWithParams(int opmode, Key key,
			AlgorithmParameters paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		initKey(opmode, key, random);
	}

	@Override
	protected void initKey(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {

		// Only ENCRYPT_MODE takes the public path; DECRYPT_MODE and any other opmode expect a
		// private key.
		if (opmode == Cipher.ENCRYPT_MODE) {

			try {
				this.mode = MODE_PUBLIC;
				// A key that is not an RSAPublicKey fails this cast, and the catch turns that into
				// InvalidKeyException.
				RSAPublicKey pub = (RSAPublicKey) key;
				this.modulus = pub.getModulus();
				this.publicExponent = pub.getPublicExponent();
			} catch (Exception e) {
				throw new InvalidKeyException("unsupported key format");
			}
		} else {
			try {
				this.mode = MODE_PRIVATE;
				// The provider's own CRT key class is read through its own getters, a standard
				// RSAPrivateCrtKey comes next, and any other key must at least cast to
				// RSAPrivateKey.
				if (key instanceof Pkcs1RsaPrivateCrtKey) {
					Pkcs1RsaPrivateCrtKey pk = (Pkcs1RsaPrivateCrtKey) key;
					this.modulus = pk.getModulus();
					this.publicExponent = pk.getPublicExponent();
					this.privateExponent = pk.getPrivateExp();
					this.primeP = pk.getPrimeFactor1();
					this.primeQ = pk.getPrimeFactor2();
					this.crtCoefficient = pk.getCrtCoef();
				} else if (key instanceof RSAPrivateCrtKey) {
					RSAPrivateCrtKey pk = (RSAPrivateCrtKey) key;
					this.modulus = pk.getModulus();
					this.privateExponent = pk.getPrivateExponent();
					this.publicExponent = pk.getPublicExponent();
					this.primeP = pk.getPrimeP();
					this.primeQ = pk.getPrimeQ();
					this.crtCoefficient = pk.getCrtCoefficient();
				} else {
					// Without CRT parts, the public exponent, primes and coefficient are set to
					// null so values from an earlier init do not linger.
					RSAPrivateKey pk = (RSAPrivateKey) key;
					this.modulus = pk.getModulus();
					this.privateExponent = pk.getPrivateExponent();
					this.publicExponent = null;
					this.crtCoefficient = null;
					this.primeQ = this.primeP = null;
				}
			} catch (Exception e) {
				throw new InvalidKeyException("unsupported key format");
			}
		}

		// Reached only after a successful key load, so blockSize always follows the new modulus.
		updateBlockSize();
	}

	@Override
	protected void initWithSpec(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		initKey(opmode, key, random);
	}

	@Override
	protected void setMode(String mode) throws NoSuchAlgorithmException {
		// ignore
	}

	protected byte[] getIV() {
		return null;
	}

	protected AlgorithmParameters getParams() {
		return null;
	}

	protected int getKeyOutputSize(Key key) {
		return blockSize;
	}

	@Override
	protected byte[] wrapKey(Key key) throws IllegalBlockSizeException,
			InvalidKeyException {

		return null;
	}

	@Override
	protected byte[] processBytes(byte[] input, int inputOffset, int length) {
		
		try {
			// Each update call returns a complete result for its own input instead of buffering,
			// and checked exceptions come back as IllegalArgumentException.
			return doFinalBytes(input, inputOffset, length);
		} catch (Exception e) {
			throw new IllegalArgumentException("update failed : " + e);
		}
	}

	@Override
	protected int doFinalInto(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException {

		try {
			// Every exception from processBytesInto, including a failed output copy, is rethrown
			// as IllegalArgumentException.
			return processBytesInto(input, inputOffset, inputLen, output,
					outputOffset);
		} catch (Exception e) {

			throw new IllegalArgumentException("update failed : " + e);
		}
	}

	@Override
	protected void setPadding(String paddingName) throws NoSuchPaddingException {
		// always default nothing to do here
	}

	@Override
	protected byte[] doFinalBytes(byte[] input, int inpOffset, int inLen)
			throws IllegalBlockSizeException, BadPaddingException {

		if (inLen < 0) {
			throw new IllegalArgumentException("inLen < 0");
		}
		// The copy length and the output size are both fixed at blockSize, for example 256 when
		// the modulus magnitude has 256 bytes.
		final int inputLengthToUse = this.blockSize;
		final int outSize = this.blockSize;
		byte[] inputBuffer = new byte[inLen];
		System.arraycopy(input, inpOffset, inputBuffer, 0, inLen);

		// In encrypt mode the input first goes through Pkcs1Padding.pad with blockSize, and the
		// copy below reads exactly blockSize bytes from the result.
		if (mode ==  MODE_WRAP) {
			inputBuffer = Pkcs1Padding.pad(this.blockSize, inputBuffer,
					(byte) 2, true);
		}

		// Zeroing first leaves no bytes from a previous block; the target offset buffer.length -
		// blockSize is 0, so the copy fills the buffer from its start.
		ArrayUtil.clear(this.buffer);
		System.arraycopy(inputBuffer, 0, this.buffer, this.buffer.length
				- inputLengthToUse, inputLengthToUse);
		// Signum 1 reads the bytes as an unsigned big-endian integer, so a leading byte of 0x80 or
		// more does not make the value negative.
		BigInteger inputValue = new BigInteger(1, this.buffer);

		// A non-positive modulus is rebuilt by reading its two's-complement bytes back as an
		// unsigned magnitude.
		if (this.modulus.compareTo(ZERO) <= 0) {
			final byte[] modBytes = this.modulus.toByteArray();
			this.modulus = new BigInteger(1, modBytes);
		}
		
		// Encrypt mode passes the public exponent to RsaCore.modPow3; private mode passes every
		// key part to RsaCore.crtModPowOrFallback, including the nulls left by a plain
		// RSAPrivateKey.
		BigInteger out = mode ==  MODE_WRAP ? RsaCore.modPow3(inputValue, modulus,
				this.publicExponent) : null;
		if (mode == MODE_PRIVATE) {
			out = RsaCore.crtModPowOrFallback(inputValue, modulus, publicExponent,
					privateExponent, primeP, primeQ, crtCoefficient);
		}

		byte[] outBytes = BigIntUtil.getMagnitude(out);
		// Right-aligning into blockSize bytes restores leading zeros that the integer form drops;
		// a 250-byte magnitude lands at offset 6 of a 256-byte array.
		byte[] outputBytes = new byte[outSize];
		System.arraycopy(outBytes, 0, outputBytes, outputBytes.length
				- outBytes.length, outBytes.length);

		// Only the private-mode result is unpadded, while encrypt mode returns the fixed-width
		// block.
		return mode ==  MODE_PRIVATE ? Pkcs1Padding.unpad(blockSize,
				outputBytes, false) : outputBytes;
	}
}
