/*
 * Produces RSA-PSS signatures with MGF1: init takes the RSA private key parameters, update feeds
 * message bytes into one shared digest, and sign encodes the message hash with a random salt per
 * EMSA-PSS and applies the RSA private-key operation. The same digest object hashes the message,
 * the salted M' block and each MGF1 block, so update must precede sign and the steps inside
 * emsaPssEncode run in a fixed order. The hash length is fixed at 20 bytes and the salt length
 * comes from a static field shared by all instances.
 */
package dorlato.codesign;

import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.jce.provider.rsa.Pkcs1RsaPrivateCrtKey;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.util.BytesUtil;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Random;

public class PssSigner  {
	
	/**
	 * Static and public, so a change applies to every instance; checkKeySize and emsaPssEncode
	 * both read it.
	 */
	public static int saltLength = 20;		// default
	private BigInteger primeQ;
	private BigInteger primeP;
	private BigInteger modulus;
	private BigInteger publicExponent;
	private BigInteger privateExponent;
	private BigInteger crtCoefficient;
	private final Sha1Digest digest = new Sha1Digest();
	/**
	 * java.util.Random by default; init(PrivateKey, SecureRandom) replaces it for salt generation.
	 */
	private Random random;
	
	PssSigner() {
		random = new Random();
	}
		
	/**
	 * Example for a 2048-bit modulus with saltLength 20: emBits 2047, emLength 256, dbLen 235,
	 * zeroBits 214, so DB holds 214 zero bytes, 0x01 at index 214 and the salt at 215..234.
	 */
	private byte[] emsaPssEncode() throws SignatureException {
        int emBits = modulus.bitLength() - 1;
        int emLength = (emBits + 7) / 8;
        int sLen = saltLength;
        int hLen = 20;
        int dbLen = emLength - hLen - 1;
        int zeroBits = dbLen - sLen - 1;

        byte[] msgDigest = digest.digest();
        byte[] salt = new byte[sLen];
        if (sLen > 0) {
            random.nextBytes(salt);
        }
        // M' = padding1 + digest + salt
        byte[] m2 = new byte[8 + hLen + sLen];
        // The first 8 bytes of M' stay zero from array creation.
        System.arraycopy(msgDigest, 0, m2, 8, hLen);
        if (sLen > 0) {
            System.arraycopy(salt, 0, m2, 8 + hLen, sLen);
        }
        digest.update(m2, 0, m2.length);
        byte[] h = digest.digest();
        
        //----- 3/
        //  DB = padding2 || 0x01 || salt
        byte[] db = new byte[dbLen];
        db[zeroBits] = (byte) 0x01;
        if (sLen > 0) {
        	System.arraycopy(salt, 0, db, zeroBits + 1, sLen);
        }
        
        //----- 4/ MGF1 is used as MGF.
        //           Needs to update the digest with H as seed   
        byte[] dbMask = mgf1(h, dbLen);
        byte[] maskedDb = new byte[dbLen];
        for (int i = 0; i < maskedDb.length; i++) {
            maskedDb[i] = (byte) (db[i] ^ dbMask[i]);
        }
        // set leftmost bits of maskedDb to zero
        int numZeroBits = (emLength * 8 - emBits);
        // With emBits 2047 and emLength 256, numZeroBits is 1 and the mask 0x7F clears the top
        // bit, so EM read as an integer stays below 2^2047.
        maskedDb[0] = (byte) (0xFF >>> numZeroBits & maskedDb[0]);

        byte[] em = new byte[emLength];
        System.arraycopy(maskedDb, 0, em, 0, dbLen);
        System.arraycopy(h, 0, em, maskedDb.length, hLen);
        //EM = maskedDB || H || 0xbc
        em[em.length - 1] = (byte) 0xbc;
        
        return em;
	}
	
    /**
     * Concatenates hashes of seed followed by a 4-byte big-endian counter and keeps the first
     * outputLen bytes; for 235 bytes that is (235+19)/20 = 12 blocks, 240 bytes, trimmed to 235.
     */
    private byte[] mgf1(byte[] seed, int outputLen) {
        byte[] result = new byte[0];
        int numIterations = (outputLen + 20 - 1)
                / 20;
        for (int counter = 0; counter < numIterations; counter++) {
            byte[] c = new byte[] { (byte) (counter >>> 24),
                    (byte) (counter >>> 16), (byte) (counter >>> 8),
                    (byte) counter };
            byte[] m3 = BytesUtil.add(seed, c);
            digest.update(m3, 0, m3.length);
            result = BytesUtil.add(result, digest.digest());
        }
        // the leftmost outputLen bytes
        byte[] lOutputLen = new byte[outputLen];
        System.arraycopy(result, 0, lOutputLen, 0, outputLen);
        return lOutputLen;
    }
	
	
    /**
     * Modulus size in bytes, rounded up: 2048 bits gives 256, and 2047 bits also gives 256.
     */
    private int modulusLength() {
        return (7 + modulus.bitLength()) / 8;
    }
    
    private void checkKeySize() throws InvalidKeyException {
        // Resetting here drops any bytes fed before init, so each key starts a fresh message.
        digest.reset();
        int emBits = modulus.bitLength() - 1;
        int emLength = (emBits + 7) / 8;
        int hLen = 20;
        // room for salt, the 0x01 separator, H and the trailing 0xbc
        if (emLength < saltLength + 1 + hLen + 1) {
            throw new InvalidKeyException("Signer's key modulus too short.");
        }
    }
    
    
	protected void init(PrivateKey key) throws InvalidKeyException {
		if (key instanceof RSAPrivateKey) {
			// Pkcs1RsaPrivateCrtKey instances are refused before any field is set.
			if (key instanceof Pkcs1RsaPrivateCrtKey) {
				throw new InvalidKeyException("EnhancedRSAPrivateCrtKeyDorlato is unavailable !!");
	        } else {
	            RSAPrivateKey k = (RSAPrivateKey) key;
	            modulus = k.getModulus();
	            privateExponent = k.getPrivateExponent();
	            // CRT keys also fill the public exponent, primes and coefficient; other RSA keys
	            // leave the CRT fields null for the signature primitive.
	            if ((key instanceof RSAPrivateCrtKey)
	                    && (!(key instanceof Pkcs1RsaPrivateCrtKey))) {
	                RSAPrivateCrtKey kk = (RSAPrivateCrtKey) k;
	                modulus = kk.getModulus();
	                publicExponent = kk.getPublicExponent();
	                primeP = kk.getPrimeP();
	                primeQ = kk.getPrimeQ();
	                crtCoefficient = kk.getCrtCoefficient();
	            } else {
	                crtCoefficient = primeQ = primeP = null;
	            }
	            checkKeySize();
	        }
        } else {
        	// Key objects that are not RSAPrivateKey are read from their encoding as PKCS#8
        	// PrivateKeyInfo, whose privateKey octets are decoded as an RSA private key; any
        	// failure becomes InvalidKeyException.
        	try {
        		byte[] encoded = key.getEncoded();
        		PrivateKeyInfo decoder = new PrivateKeyInfo("pki");
        		decoder.decode(encoded);
				byte[] encoded2 = (byte[])decoder.getPrivateKey().getValue();	// PrivateKeyInfo.privateKey
				RSAPrivateKeyDorlato dec = new RSAPrivateKeyDorlato(encoded2);
	            modulus = dec.getModulus();
	            privateExponent = dec.getPrivateExponent();
	            crtCoefficient = primeQ = primeP = null;
	            checkKeySize();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	throw new InvalidKeyException("Not an RSA private key");
	        }
        }
    }
	
	protected void init(PrivateKey privateKey, SecureRandom random)
		throws InvalidKeyException {
		this.random = random;
        init(privateKey);
	}
	
	protected void update(byte[] bytes, int offset, int length)
		throws SignatureException {
		digest.update(bytes, offset, length);
	}
	
	/**
	 * Consumes the digest state built by update; the output is sized to modulusLength().
	 */
	protected byte[] sign() throws SignatureException, NoSuchAlgorithmException {
		/*
		 *	1= EMSA-PSS encoding
		 *	2= RSA Signature primitive
		 *	3= output
		 */
        byte[] em = emsaPssEncode();
        // Signum 1 makes the encoded block a non-negative integer whatever its top byte.
        BigInteger m = new BigInteger(1, em);
        // RSA Signature primitive
        m = RsaCrt.rsaCrtDecrypt(m, modulus, publicExponent, privateExponent, primeP, primeQ, crtCoefficient);
        // 3/ return the signature
        return BytesUtil.toFixedLenByteArray(m, modulusLength());
		
	}
}
