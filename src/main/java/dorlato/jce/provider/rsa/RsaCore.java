/*
 * Performs the RSA private-key exponentiation msg^d mod n, either directly or through the Chinese
 * remainder theorem, optionally wrapped in multiplicative blinding. crtModPowOrFallback picks the
 * path: without p it calls blindedModPow, otherwise it derives dP and dQ and calls crtModPow. Both
 * paths blind whenever a public exponent is passed. They draw their blinding factors from
 * randomFactor, which lazily creates one shared CryptoSecureRandom.
 */
package dorlato.jce.provider.rsa;

import dorlato.xcrypto.CryptoSecureRandom;

import java.math.BigInteger;

public final class RsaCore {

    private static final BigInteger ONE = BigInteger.valueOf(1); 

    /**
     * Never changed in the shown code, so blinding depends only on whether a public exponent is
     * passed.
     */
    private static boolean useBlinding = true;

    private static CryptoSecureRandom random = null;

    private RsaCore() {}

    /* compute a random positive integer whose byte length lies between
     * half and the full byte length of the modulus
     */
    private static final BigInteger randomFactor(BigInteger modulo) {
	// Example: a 1024-bit modulus gives modSize 128 and top 64. The 16-bit random value modulo 65,
	// added to 64, yields a length from 64 to 128 bytes, which the loop condition accepts.
	int modSize = (modulo.bitLength()+7)/8;
	int top = modSize/2;

	// compute a valid length indicator
	byte[] size = new byte[2];
	if (random == null)
	    random = CryptoSecureRandom.create("DSA-RNG-SHA1");
	int len;

	do {
	    random.nextBytes(size);
	    len = top + (((0xff & (int)size[0]) << 8) | (0xff & (int)size[1]))
		% (modSize - top + 1);
	} while (len < top || len > modSize);

	byte[] elem = new byte[len];
	random.nextBytes(elem);
	// The bytes are read as an unsigned magnitude, so the factor can exceed n. The later
	// modInverse throws ArithmeticException if the factor is not coprime to n.
	return new BigInteger(1, elem);
    }

    /**
     * Standard modulo power function
     * @param x the foundation
     * @param m the modulo
     * @param exp the exponent
     */
    public static BigInteger modPow3(BigInteger x, BigInteger m, 
				     BigInteger exp) {
	return x.modPow(exp, m);
    }

    /**
     * Modulo power function with optional blinding
     * @param msg the message
     * @param n the modulus
     * @param pe public exponent, or null to disable blinding
     * @param ne private exponent
     */
    public static BigInteger blindedModPow(BigInteger msg, BigInteger n, 
					   BigInteger pe, BigInteger ne) { 

	// blinding check
	boolean isBlind = useBlinding;
	if ((pe == null))
	    isBlind = false;
	
	BigInteger fact = null;
	// Blinding multiplies msg by r^e. After raising to d this becomes r^(ed)·msg^d ≡ r·msg^d mod
	// n, which the later multiply by r^-1 removes. This cancellation requires pe to be the public
	// exponent matching ne.
	if (isBlind) {
	    fact = randomFactor(n);
	    // apply blinding
	    BigInteger ze = fact.modPow(pe, n);
	    msg = ze.multiply(msg).mod(n);
	}

	// compute the exponential using modulus
	msg = msg.modPow(ne, n);

	if (isBlind) {
	    // reverse the blind factor
	    msg = msg.multiply(fact.modInverse(n)).mod(n);
	} 

	return msg;
    }

    /**
     * Modulo power function where n = p * q; uses CRT when p is known
     * @param msg the message
     * @param n the modulus
     * @param pe public exponent, or null to disable blinding
     * @param ne private exponent
     * @param p first prime factor, or null
     * @param q second prime factor
     * @param iqmp CRT coefficient
     */
    public static BigInteger crtModPowOrFallback(BigInteger msg, BigInteger n, 
						 BigInteger pe, BigInteger ne, 
						 BigInteger p, BigInteger q, 
						 BigInteger iqmp) {

	// without prime factors, fall back to plain exponentiation
	if (p == null) {
	    return blindedModPow(msg, n, pe, ne);
	} else {
	    // dp and dq are reduced from d for each prime. q is used without a null check, so a
	    // non-null p also needs a non-null q.
	    BigInteger dp = ne.mod(p.subtract(ONE));
	    BigInteger dq = ne.mod(q.subtract(ONE));
	    return crtModPow(msg, n, pe, ne, p, q, dp, dq, iqmp);

	}
    }

    /**
     * CRT modulo power function where n = p * q
     * @param msg the message
     * @param n the modulus
     * @param pe public exponent, or null to disable blinding
     * @param ne private exponent
     * @param p first prime factor
     * @param q second prime factor
     * @param dp exponent modulo p - 1
     * @param dq exponent modulo q - 1
     * @param qinv CRT coefficient
     */
    public static BigInteger crtModPow(BigInteger msg, BigInteger n, 
				       BigInteger pe, BigInteger ne, 
				       BigInteger p, BigInteger q, 
				       BigInteger dp, BigInteger dq, 
				       BigInteger qinv) {

	// swap p and q if necessary
	if (qinv.equals(q.modInverse(p))) {
	    // The recombination below needs qinv to be the inverse of p modulo q. When qinv is instead
	    // the inverse of q modulo p, the primes and their exponents are exchanged. Example: p=5,
	    // q=3 and qinv=2 = 3^-1 mod 5, so they swap to p=3, q=5, and 3·2 = 6 ≡ 1 mod 5.
	    BigInteger tmpd = dp;
	    dp = dq;
	    dq = tmpd;
	    BigInteger tmp = p;
	    p = q;
	    q = tmp;
	}
	
	// blinding check
	boolean isBlind =  useBlinding;
	if ((pe == null))
	    isBlind = false;
	
	BigInteger fact = null;
	if (isBlind) {
	    fact = randomFactor(n);
	    // apply blinding
	    BigInteger ze = fact.modPow(pe, n);
	    msg = ze.multiply(msg).mod(n);
	}

	// m1 and m2 are msg^d modulo q and modulo p. h is non-negative because mod always returns a
	// value in [0, q).
	BigInteger m1 = msg.mod(q).modPow(dq, q);
	BigInteger m2 = msg.mod(p).modPow(dp, p);
	BigInteger h = m1.subtract(m2).mod(q).multiply(qinv).mod(q);

	// recombine: msg = p * h + m2
	msg = p.multiply(h).add(m2);

	// The recombined p·h + m2 is ≡ m2 mod p and ≡ m1 mod q. With h ≤ q - 1 and m2 ≤ p - 1 it is at
	// most n - 1 when n = p·q, so it needs no extra reduction before unblinding.
	if (isBlind) {
	    msg = msg.multiply(fact.modInverse(n)).mod(n);
	} 

	return msg;
    }

}
