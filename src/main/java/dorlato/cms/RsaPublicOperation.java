/*
 * Performs unpadded RSA by raising a value to the public or private exponent modulo n. Both paths
 * first reject values below zero or at or above the modulus. Otherwise modPow would quietly reduce
 * them, and the result would no longer match the input.
 */
package dorlato.cms;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The raw RSA operations: m^e mod n with a public key, c^d mod n with a private key.
 */
final class RsaPublicOperation {

    private RsaPublicOperation() {
    }

    /**
     * Same as modExp, under the name used for the public-key direction.
     */
    static BigInteger applyPublic(RSAPublicKey key, BigInteger value) {
        return modExp(key, value);
    }

    static BigInteger modExp(RSAPublicKey key, BigInteger value) {
        // For example, with n = 33 and e = 3, the value 4 gives 64 mod 33 = 31, while 33 or -1
        // throws here.
        if (value.signum() < 0 || value.compareTo(key.getModulus()) >= 0) {
            throw new IllegalArgumentException("value out of range for the modulus");
        }
        return value.modPow(key.getPublicExponent(), key.getModulus());
    }

    static BigInteger applyPrivate(RSAPrivateKey key, BigInteger value) {
        if (value.signum() < 0 || value.compareTo(key.getModulus()) >= 0) {
            throw new IllegalArgumentException("value out of range for the modulus");
        }
        return value.modPow(key.getPrivateExponent(), key.getModulus());
    }
}
