/*
 * Signs and verifies with RSA using PSS encoding with an MGF1 mask, built on one MessageDigest per
 * instance. Message bytes go into that digest through updateByte and updateBytes. sign finalizes
 * the digest inside encodePss and then applies the private-key operation, while verifySignature
 * applies the public-key operation and passes the encoded block to verifyPss. A key must be loaded
 * first, since every path reads modulus, and loading a key resets the digest. The salt length is a
 * static field shared by every instance and by both directions.
 */
package dorlato.jce.provider.rsa;

import dorlato.asn1.spki.SubjectPublicKeyInfo;
import dorlato.util.BytesUtil;
import dorlato.xcrypto.SignerEngine;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Random;

public abstract class RsaSignatureBase extends SignerEngine {

	/**
	 * Public and static, so changing it alters signing and verifying for all instances at once; a
	 * verifier must use the same value the signer used.
	 */
	public static int saltLength = 20;

	private BigInteger primeQ;

	private BigInteger primeP;

	private BigInteger modulus;

	private BigInteger publicExponent;

	/**
	 * Holds the running message hash between update calls; encodePss, verifyPss and mgf1 all reuse
	 * this one object, so the order of digest calls matters.
	 */
	private final MessageDigest digest;

	private BigInteger privateExponent;

	/**
	 * Source of salt bytes: a new SecureRandom by default, replaced by loadPrivateKeyWithRandom.
	 */
	private Random random;

	private BigInteger crtCoefficient;

	/**
	 * Subclasses fix the digest algorithm; an unknown name becomes InternalError, as the
	 * constructor declares no checked exception.
	 */
	RsaSignatureBase(String digestAlgorithm) {
		try {
			this.digest = MessageDigest.getInstance(digestAlgorithm);
		} catch (Exception e) {
			throw new InternalError(
					"Unable to instantiate messagedigest:" + digestAlgorithm);
		}
		this.random = new SecureRandom();
	}

	/**
	 * Hashes seed followed by a 4-byte big-endian counter, appends each hash and cuts the result
	 * to length; with a 32-byte digest and length 223, numberOfHashes is (223 + 31) / 32 = 7,
	 * giving 224 bytes trimmed to 223.
	 */
	private byte[] mgf1(byte[] seed, int length) {
		int digestLen = this.digest.getDigestLength();
		byte[] result = new byte[0];
		int numberOfHashes = (length + digestLen - 1) / digestLen;
		for (int count = 0; count < numberOfHashes; count++) {
			byte[] suffix = new byte[] { (byte) (count >>> 24),
					(byte) (count >>> 16), (byte) (count >>> 8), (byte) count };
			byte[] preHash = BytesUtil.add(seed, suffix);
			// digest(byte[]) also resets the digest, so each round hashes only seed and counter.
			byte[] hash = this.digest.digest(preHash);
			result = BytesUtil.add(result, hash);
		}
		byte[] truncres = new byte[length];
		System.arraycopy(result, 0, truncres, 0, length);
		return truncres;
	}

	/**
	 * Checks the trailer byte and the top zero bits, unmasks the data block, requires zero padding
	 * then a 1 separator before the salt, and finally compares the stored hash with one recomputed
	 * over eight zero bytes, the message hash and the salt.
	 */
	private boolean verifyPss(byte[] em) {
		boolean valid = false;
		// For a 2048-bit modulus with a 32-byte digest and salt 20: emBits 2047, emLen 256, dbLen
		// 223, psStart 202, zeroBits 1.
		int emBits = this.modulus.bitLength() - 1;
		int emLen = (emBits + 7) / 8;
		int sLen = saltLength;
		int hLen = this.digest.getDigestLength();
		int dbLen = emLen - hLen - 1;
		int psStart = dbLen - sLen - 1;
		// The message hash must be finalized before mgf1 runs, or mgf1's digest calls would mix
		// the mask input into the accumulated message.
		byte[] mHash = this.digest.digest();
		if (em[emLen - 1] != (byte) 0xBC) {
			return valid;
		}

		byte[] maskedDB = new byte[dbLen];
		System.arraycopy(em, 0, maskedDB, 0, dbLen);
		byte[] hash = new byte[hLen];
		System.arraycopy(em, dbLen, hash, 0, hLen);
		int zeroBits = (emLen * 8) - emBits;
		// Bits above emBits in the first byte must be zero on input; with zeroBits 1 only the top
		// bit of maskedDB[0] is checked.
		if ((zeroBits > 0)) {
			int mask = (maskedDB[0] & 0xff) >>> (8 - zeroBits);
			if (mask != 0) {
				return valid;
			}
		}
		byte[] dbMask = mgf1(hash, dbLen);
		byte[] DB = new byte[dbLen];
		for (int i = 0; i < dbLen; i++) {
			DB[i] = (byte) (maskedDB[i] ^ dbMask[i]);
		}

		// The same top bits are cleared after unmasking so they cannot fail the zero check on
		// DB[0].
		if (zeroBits > 0) {
			byte mask = (byte) (0xFF >>> zeroBits);
			DB[0] = (byte) (DB[0] & mask);
		}

		for (int j = 0; j < psStart; j++) {
			if (DB[j] != 0) {
				return valid;
			}
		}
		if (DB[psStart] != 1) {
			return valid;
		}
		byte[] salt = new byte[sLen];
		if (sLen > 0) {
			System.arraycopy(DB, psStart + 1, salt, 0, sLen);
		}

		// The first 8 bytes stay zero because new Java arrays are zero-filled, matching the prefix
		// encodePss hashes.
		byte[] MPrime = new byte[hLen + 8 + sLen];
		System.arraycopy(mHash, 0, MPrime, 8, hLen);

		if (sLen > 0) {
			System.arraycopy(salt, 0, MPrime, 8 + hLen, sLen);
		}

		byte[] hPrime = this.digest.digest(MPrime);

		valid = Arrays.equals(hash, hPrime);

		return valid;
	}

	/**
	 * Rejects keys whose encoded length cannot hold the salt, the hash and two fixed bytes; with a
	 * 32-byte digest and salt 20, emLen must be at least 54. The reset discards any data given to
	 * the digest before the key was loaded.
	 */
	private void checkKeyLength() throws InvalidKeyException {
		this.digest.reset();
		int emBits = this.modulus.bitLength() - 1;
		int emLen = (emBits + 7) / 8;
		int hLen = this.digest.getDigestLength();

		if (emLen < saltLength + 1 + hLen + 1) {
			throw new InvalidKeyException("Signer's key modulus too short.");
		}
	}
	private byte[] encodePss() throws SignatureException {
		int emBits = this.modulus.bitLength() - 1;
		int emLen = (emBits + 7) / 8;
		int sLen = saltLength;
		int hLen = this.digest.getDigestLength();
		int dbLen = emLen - hLen - 1;
		int psStart = dbLen - sLen - 1;
		// Finalizing here consumes all data given through updateByte and updateBytes and resets
		// the digest for the hashing below.
		byte[] mHash = this.digest.digest();
		byte[] salt = new byte[sLen];
		if (sLen > 0) {
			this.random.nextBytes(salt);
		}
		// Bytes 0 to 7 of suffix are left zero as the fixed prefix.
		byte[] suffix = new byte[8 + hLen + sLen];
		System.arraycopy(mHash, 0, suffix, 8, hLen);
		if (sLen > 0) {
			System.arraycopy(salt, 0, suffix, 8 + hLen, sLen);
		}
		byte[] h = this.digest.digest(suffix);
		byte[] db = new byte[dbLen];
		// db is zero up to psStart, then holds the 1 separator, then the salt, which ends exactly
		// at dbLen.
		db[psStart] = 1;
		if (sLen > 0) {
			System.arraycopy(salt, 0, db, psStart + 1, sLen);
		}
		byte[] dbmask = mgf1(h, dbLen);
		byte[] maskedDb = new byte[dbLen];
		for (int i = 0; i < dbmask.length; i++) {
			maskedDb[i] = (byte) (db[i] ^ dbmask[i]);
		}
		// Clearing the top bits keeps the encoded value below 2^emBits, and so below the modulus,
		// which has emBits + 1 bits.
		int zeroBits = (emLen * 8) - emBits;
		if (zeroBits > 0) {
			byte mask = (byte) (0xFF >>> zeroBits);
			maskedDb[0] = (byte) (maskedDb[0] & mask);
		}

		// Layout is maskedDb, then h, then the 0xBC trailer, since dbLen + hLen + 1 equals emLen.
		byte[] em = new byte[emLen];
		System.arraycopy(maskedDb, 0, em, 0, dbLen);
		System.arraycopy(h, 0, em, maskedDb.length, hLen);
		em[emLen - 1] = (byte) 0xBC;
		return em;
	}

	/**
	 * Byte length of the full modulus, for example 256 for 2048 bits; it is one more than emLen
	 * when bitLength - 1 is a multiple of 8.
	 */
	private int getModulusBytes() {
		return (this.modulus.bitLength() + 7) / 8;
	}

	@Override
	protected void updateByte(byte input) throws SignatureException {
		this.digest.update(input);
	}

	@Override
	protected void setParameter(String parameter, Object value)
			throws InvalidParameterException {
		throw new InvalidParameterException(
				"This algorithm does not accept parameters.");
	}

	@Override
	protected void loadPrivateKey(final PrivateKey sk)
			throws InvalidKeyException {
		// The provider's own CRT key class is read first, then a standard RSAPrivateCrtKey; any
		// other key must cast to RSAPrivateKey or a ClassCastException escapes.
		if (sk instanceof Pkcs1RsaPrivateCrtKey) {
			Pkcs1RsaPrivateCrtKey key = (Pkcs1RsaPrivateCrtKey) sk;
			this.modulus = key.getModulus();
			this.publicExponent = key.getPublicExponent();
			this.privateExponent = key.getPrivateExp();
			this.primeP = key.getPrimeFactor1();
			this.primeQ = key.getPrimeFactor2();
			this.crtCoefficient = key.getCrtCoef();
		} else if (sk instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey key = (RSAPrivateCrtKey) sk;
			this.modulus = key.getModulus();
			this.privateExponent = key.getPrivateExponent();
			this.publicExponent = key.getPublicExponent();
			this.primeP = key.getPrimeP();
			this.primeQ = key.getPrimeQ();
			this.crtCoefficient = key.getCrtCoefficient();
		} else {
			RSAPrivateKey key = (RSAPrivateKey) sk;
			this.modulus = key.getModulus();
			this.privateExponent = key.getPrivateExponent();
			this.publicExponent = null;

			this.crtCoefficient = null;
			this.primeQ = this.primeP = null;
		}
		// Runs after all fields are set because the check reads modulus and resets the digest.
		this.checkKeyLength();
	}

	@Override
	protected void loadPrivateKeyWithRandom(final PrivateKey Sk,
			SecureRandom rnd) throws InvalidKeyException {
		// The supplied generator replaces the field and is used for the salt of later signatures.
		this.random = rnd;
		loadPrivateKey(Sk);
	}

	@Override
	protected void loadPublicKey(PublicKey publicKey) throws InvalidKeyException {
		if (!(publicKey instanceof RSAPublicKey)) {
			try {
				// Keys of other classes are decoded from their SubjectPublicKeyInfo encoding, and
				// any parse, cast or length failure is reported as InvalidKeyException.
				byte[] spki = publicKey.getEncoded();
				SubjectPublicKeyInfo spki_asn = new SubjectPublicKeyInfo("spki");
				spki_asn.setEncoded(spki);
				byte[] pubkey = (byte[]) spki_asn.getSubjectPublicKey().getValue();
				RSAPublicKeyDorlato pub_asn = new RSAPublicKeyDorlato(pubkey);
				this.modulus = pub_asn.getModulus();
				this.publicExponent = pub_asn.getPublicExponent();
				this.crtCoefficient = null;
				this.primeQ = this.primeP = null;
				this.checkKeyLength();
			} catch (Exception e) {
				throw new InvalidKeyException("Not an RSA public key");
			}
		} else {
			RSAPublicKey key = (RSAPublicKey) publicKey;
			this.modulus = key.getModulus();
			this.publicExponent = key.getPublicExponent();
			this.crtCoefficient = null;
			this.primeQ = this.primeP = null;
			this.checkKeyLength();
		}
	}

	@Override
	protected void setParameterSpec(AlgorithmParameterSpec spec)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"This algorithm does not accept AlgorithmParameterSpec.");
	}

	@Override
	protected void updateBytes(byte[] data, int offset, int len)
			throws SignatureException {
		this.digest.update(data, offset, len);
	}

	@Override
	protected boolean verifySignature(byte[] sig) throws SignatureException {

		// emLen comes from bitLength - 1 while mLen uses the full bit length, so a 2049-bit
		// modulus gives emLen 256 but requires 257-byte signatures.
		int emLen = (this.modulus.bitLength() - 1 + 7) / 8;
		int mLen = this.getModulusBytes();
		if (sig.length != mLen) {
			throw new SignatureException("invalid signature");
		}
		BigInteger sigValue = new BigInteger(1, sig);
		// The public exponent is passed to RsaCore.modPow3, and the result is sized to emLen bytes
		// before decoding.
		sigValue = RsaCore.modPow3(sigValue, this.modulus, this.publicExponent);
		byte[] em = BytesUtil.toFixedLenByteArray(sigValue, emLen);
		return this.verifyPss(em);
	}

	@Override
	protected byte[] sign() throws SignatureException {
		byte[] em = this.encodePss();
		BigInteger emValue = new BigInteger(1, em);
		// All key parts are passed, with null CRT parts for a plain RSAPrivateKey, and the result
		// is sized to the modulus byte length.
		emValue = RsaCore.crtModPowOrFallback(emValue, this.modulus, this.publicExponent,
				this.privateExponent, this.primeP, this.primeQ, this.crtCoefficient);
		em = BytesUtil.toFixedLenByteArray(emValue, this.getModulusBytes());
		return em;
	}

	protected Object getParameter(String parameter)
			throws InvalidParameterException {
		throw new InvalidParameterException(
				"This algorithm does not have parameters.");
	}
}
