/*
 * Holds a full RSA CRT private key (n, e, d, p, q, dP, dQ, qInv), read from a DER RSAPrivateKey
 * through RsaPrivateKeyDecoder or given as components. The public interface exposes only the
 * modulus, the public exponent, the algorithm and the format. The other public getters, including
 * getEncoded, always throw UnsupportedOperationException, so code in this package reaches the
 * secret parts through the protected accessors and encode(). encode() produces and caches the DER
 * form, and finalize clears the fields and hands the cached bytes to CryptoContext's zerorize.
 */
package dorlato.jce.provider.rsa;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.spki.RsaPrivateKeyDecoder;
import dorlato.xcrypto.CryptoContext;

import dorlato.util.BytesUtil;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 *
 * Represents a RSA private key as defined by PKCS1.
 *
 */

public class Pkcs1RsaPrivateCrtKey implements RSAPrivateCrtKey {

	private static final long version = 1;

	protected BigInteger modulus;

	protected BigInteger publicExponent;

	protected BigInteger privateExp;

	protected BigInteger primeFactor1;

	protected BigInteger primeFactor2;

	protected BigInteger primeExponent1;

	protected BigInteger primeExponent2;

	protected BigInteger crtCoef;

	/**
	 * DER encoding of the key: either a clone of the parsed input or the result of the first
	 * encode() call. encode() reuses it until finalize clears it.
	 */
	protected byte[] encodedCache;

	// ===============================================================
	// Public Methods

	/**
	 * Shallow clone constructor
	 * 
	 * @param rsa
	 *            the key to copy
	 */
	public Pkcs1RsaPrivateCrtKey(Pkcs1RsaPrivateCrtKey rsa) {
		// Copies the BigInteger references, not the values, and leaves encodedCache null, so the
		// copy re-encodes on its first encode(). getPrivateExp throws IllegalArgumentException
		// when the source's private exponent is null.
		this.modulus = rsa.getModulus();
		this.publicExponent = rsa.getPublicExponent();
		this.privateExp = rsa.getPrivateExp();
		this.primeFactor1 = rsa.getPrimeFactor1();
		this.primeFactor2 = rsa.getPrimeFactor2();
		this.primeExponent1 = rsa.getPrimeExponent1();
		this.primeExponent2 = rsa.getPrimeExponent2();
		this.crtCoef = rsa.getCrtCoef();
	}

	/**
             * Loads a private key from IO stream.
             *
             * @param in the target input stream
             */
        public Pkcs1RsaPrivateCrtKey(InputStream in) {
            byte[] pkcs1 = null;
            try{
                // The whole stream is read before decoding. An IOException is rethrown as an
                // unchecked RuntimeException whose message includes e.toString().
                pkcs1 = BytesUtil.readAll(in);
            } catch (IOException e) {
                throw new RuntimeException("pkcs1 private-key load failed : " + e.toString());
            }
            parse(pkcs1);
        }
   
	/**
	 * Constructs a RSA private key from its components.
	 * 
	 * @param modulus
	 *            the modulus, n.
	 * @param pubExp
	 *            the public exponent, e.
	 * @param priExp
	 *            the private exponent, d.
	 * @param pf1
	 *            prime factor 1, p.
	 * @param pf2
	 *            prime factor 2, q.
	 * @param pe1
	 *            prime exponent 1, dP.
	 * @param pe2
	 *            prime exponent 2, dQ.
	 * @param crt
	 *            CRT coefficient, qInv.
	 */
	public Pkcs1RsaPrivateCrtKey(BigInteger modulus, BigInteger pubExp,
			BigInteger priExp, BigInteger pf1, BigInteger pf2, BigInteger pe1,
			BigInteger pe2, BigInteger crt) {
		// The components are stored as given, with no consistency check, and no encoding is cached
		// until encode() is called.
		this.modulus = modulus;
		this.publicExponent = pubExp;
		this.privateExp = priExp;
		this.primeFactor1 = pf1;
		this.primeFactor2 = pf2;
		this.primeExponent1 = pe1;
		this.primeExponent2 = pe2;
		this.crtCoef = crt;
	}

	/**
	 * Constructs a RSA private key from byte array.
	 * 
	 * @param privateKey
	 *            The byte array represents a private key
	 */
	public Pkcs1RsaPrivateCrtKey(byte[] privateKey) {
		parse(privateKey);
	}

	// ===============================================================
	// Private Methods

	/**
	 * Parse the private key.
	 * 
	 * @param privateKey
	 *            The byte array represents the private key.
	 */
	private void parse(byte[] privateKey) {
            // Decoding must finish before the getters are read. Each component's getValue result
            // is cast to BigInteger.
            RsaPrivateKeyDecoder rdec = new RsaPrivateKeyDecoder("rprvk");
            rdec.decode(privateKey);

            modulus = (BigInteger) rdec.getModulus().getValue();

            publicExponent = (BigInteger) rdec.getPublicExponent().getValue();

            privateExp = (BigInteger) rdec.getPrivateExponent().getValue();

            primeFactor1 = (BigInteger) rdec.getPrime1().getValue();

            primeFactor2 = (BigInteger) rdec.getPrime2().getValue();

            primeExponent1 = (BigInteger) rdec.getExponent1().getValue();

            primeExponent2 = (BigInteger) rdec.getExponent2().getValue();

            crtCoef = (BigInteger) rdec.getCoefficient().getValue();

            // A clone is cached, so later changes to the caller's array don't alter what encode()
            // returns.
            this.encodedCache = privateKey.clone();
	}

	protected BigInteger getCrtCoef() {
		return this.crtCoef;
	}

	protected BigInteger getPrimeFactor1() {
		return this.primeFactor1;
	}

	protected BigInteger getPrimeFactor2() {
		return this.primeFactor2;
	}

	protected BigInteger getPrimeExponent1() {
		return this.primeExponent1;
	}

	protected BigInteger getPrimeExponent2() {
		return this.primeExponent2;
	}

	/**
	 * Unlike the other protected accessors, this one refuses a null exponent with
	 * IllegalArgumentException.
	 */
	protected BigInteger getPrivateExp() {
		if (privateExp == null)
			throw new IllegalArgumentException("private-exponent is null");
		return privateExp;
	}

	/**
	 * Returns the cached bytes when present. Otherwise it builds an RsaPrivateKeyDecoder with
	 * version 0 and the eight components in RSAPrivateKey order, encodes it and stores the result.
	 * The returned array is the cache itself, so every later call hands back that same array.
	 */
	protected byte[] encode() {
		// Reads the field once into a local, so the check and the return use the same reference.
		byte[] encRef = encodedCache;
		if (encRef != null) {
			return encRef;
		}
		RsaPrivateKeyDecoder rKey = new RsaPrivateKeyDecoder(
				"rprvk");
		Asn1Integer ver = new Asn1Integer("ver", BigInteger.ZERO);
		rKey.setVersion(ver);
		Asn1Integer mod = new Asn1Integer("n", modulus);
		rKey.setModulus(mod);
		Asn1Integer pubE = new Asn1Integer("e", publicExponent);
		rKey.setPublicExponent(pubE);
		Asn1Integer privE = new Asn1Integer("d", privateExp);
		rKey.setPrivateExponent(privE);
		Asn1Integer prmF1 = new Asn1Integer("p", primeFactor1);
		rKey.setPrime1(prmF1);
		Asn1Integer prmF2 = new Asn1Integer("q", primeFactor2);
		rKey.setPrime2(prmF2);
		Asn1Integer exp1 = new Asn1Integer("dp", primeExponent1);
		rKey.setExponent1(exp1);
		Asn1Integer exp2 = new Asn1Integer("dq", primeExponent2);
		rKey.setExponent2(exp2);
		Asn1Integer coef = new Asn1Integer("crt", crtCoef);
		rKey.setCoefficient(coef);
		// Cache the encoded key
		return (encodedCache = rKey.encode());
	}
	
	/**
	 * Drops every component reference and passes the cached encoding to CryptoContext's zerorize
	 * before nulling it. The null check skips keys whose encoding was never built.
	 */
	@Override
	public void finalize() {
		this.modulus = null;
		this.publicExponent = null;
		this.privateExp = null;
		this.primeFactor1 = null;
		this.primeFactor2 = null;
		this.primeExponent1 = null;
		this.primeExponent2 = null;
		this.crtCoef = null;
		if (encodedCache != null)
			CryptoContext.getInstance().zerorize(encodedCache);
		encodedCache = null;
	}

	/**
	 * Returns the standard algorithm name for this key.
	 * 
	 * @return the name of the algorithm associated with this key.
	 */
	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getCrtCoefficient()
	 */
	@Override
	public BigInteger getCrtCoefficient() {
		// The CRT coefficient is never handed out through the public interface; code in this
		// package uses getCrtCoef instead.
		throw new UnsupportedOperationException("CrtCoefficient exposure denied");
	}

	/**
	 * @see java.security.Key#getEncoded()
	 */
	@Override
	public byte[] getEncoded() {
		// The encoded bytes are withheld here; code in this package obtains them through encode().
		throw new UnsupportedOperationException("Encoded exposure denied");
	}

	/**
	 * Returns the standard format for this key.
	 * 
	 * @return the name of the rules used to encode this key.
	 */
	@Override
	public String getFormat() {
		return "PKCS1";
	}

	/**
	 * @see java.security.interfaces.RSAKey#getModulus()
	 */
	@Override
	public BigInteger getModulus() {
		return this.modulus;
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeExponentP()
	 */
	@Override
	public BigInteger getPrimeExponentP() {
		throw new UnsupportedOperationException("PrimeExponentP exposure denied");
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeExponentQ()
	 */
	@Override
	public BigInteger getPrimeExponentQ() {
		throw new UnsupportedOperationException("PrimeExponentQ exposure denied");
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeP()
	 */
	@Override
	public BigInteger getPrimeP() {
		throw new UnsupportedOperationException("PrimeP exposure denied");
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPrimeQ()
	 */
	@Override
	public BigInteger getPrimeQ() {
		throw new UnsupportedOperationException("PrimeQ exposure denied");
	}

	/**
	 * @see java.security.interfaces.RSAPrivateKey#getPrivateExponent()
	 */
	@Override
	public BigInteger getPrivateExponent() {
		throw new UnsupportedOperationException("PrivateExponent exposure denied");
	}

	/**
	 * @see java.security.interfaces.RSAPrivateCrtKey#getPublicExponent()
	 */
	@Override
	public BigInteger getPublicExponent() {
		return this.publicExponent;
	}
}
