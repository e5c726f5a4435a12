/*
 * Computes the RSA private-key operation m^d mod n, either directly or through the Chinese
 * Remainder Theorem when the primes are given. rsaCrtDecrypt derives the per-prime exponents and
 * passes them to garnerCombine. garnerCombine may blind the input with a random value from
 * generateBlinding, exponentiates modulo each prime through modPow2, and then recombines the two
 * halves.
 */
package dorlato.codesign;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class RsaCrt {

    private final static BigInteger ONE = BigInteger.valueOf(1);

    // Message blinding; skipped only for a call that passes no public exponent
    private static boolean blinding = true;

    RsaCrt() {}

    private static final BigInteger generateBlinding(BigInteger n)
            throws NoSuchAlgorithmException {
        SecureRandom r;
        int max, min, len;
        byte[] b = new byte[1];
        byte[] result;
        int resultUnsignedValue;

        // Take number of bytes rounded up (Java gives the number of bits)
        max = (n.bitLength() + 7) / 8;
        // For example, a 2048-bit modulus gives max 256 and min 128, so the blinding value has
        // between 128 and 256 random bytes.
        min = max / 2;

        r = SecureRandom.getInstance("SHA1PRNG");

        do {
            // Draw a byte length between half and the full modulus length
            resultUnsignedValue = r.nextInt(max + 1);
        } while (resultUnsignedValue < min || resultUnsignedValue > max);

        len = resultUnsignedValue;

        result = new byte[len];

        r.nextBytes(result);

        return new BigInteger(1, result);
    }

    static BigInteger modPow2(BigInteger base, BigInteger modulus, BigInteger h, BigInteger exponent) {
        if (h == null)
            return base.modPow(exponent, modulus);
        else
            return base.modPow(exponent, modulus);
    }

    static BigInteger rsaCrtDecrypt(BigInteger m, BigInteger n, BigInteger e,
                                           BigInteger d, BigInteger p, BigInteger q, BigInteger qInv)
            throws NoSuchAlgorithmException {
        BigInteger dP;
        BigInteger dQ;
        BigInteger result;

        if (p == null) {
            result = modPow2(m, n, e, d);
        } else {
            // Reducing d modulo p-1 and q-1 gives each prime its own smaller exponent.
            dP = d.mod(p.subtract(ONE));
            dQ = d.mod(q.subtract(ONE));

            result = garnerCombine(m, n, e, d, p, q, dP, dQ, qInv);
        }

        return result;
    }

    static BigInteger garnerCombine(BigInteger m, BigInteger n, BigInteger e,
                                           BigInteger d, BigInteger p, BigInteger q, BigInteger dP,
                                           BigInteger dQ, BigInteger qInv) throws NoSuchAlgorithmException {
        BigInteger h;
        BigInteger s1;
        BigInteger s2;

        // if qInv is the inverse of q mod p, swap the roles of p and q
        if (qInv.equals(q.modInverse(p))) {
            // After the swap, qInv is the inverse of p mod q, which the recombination below relies
            // on.
            BigInteger t = dQ;

            dQ = dP;
            dP = t;
            t = q;
            q = p;
            p = t;
        }

        boolean blind = blinding && e != null;

        BigInteger r = null;
        if (blind) {
            r = generateBlinding(n);

            // The input becomes r^e·m, so raising it to d yields r·m; the factor r is divided out
            // after recombination.
            m =  r.modPow(e, n).multiply(m).mod(n);
        }

        s1 = modPow2(m.mod(q), q, /*h*/ null, dQ);
        s2 = modPow2(m.mod(p), p, /*h*/ null, dP);

        // h = (s1 − s2)·qInv mod q, so p·h + s2 agrees with s2 mod p and with s1 mod q.
        h = s1.subtract(s2).mod(q);
        h = h.multiply(qInv).mod(q);
        h = p.multiply(h).add(s2);

        if (blind) {
            h = h.multiply(r.modInverse(n)).mod(n);
        }

        return h;
    }
}
