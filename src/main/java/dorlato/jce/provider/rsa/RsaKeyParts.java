/*
 * Collects an RSA key's numbers into plain fields, so the public and private operations run on
 * them whatever the key's class. ofPublic and ofPrivate are the only builders. The fields they do
 * not fill stay null, and publicOp and privateOp pass the fields to RsaCore as they are.
 */
package dorlato.jce.provider.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The numbers of an RSA key as the private operations need them, read the way RsaCipher reads
 * them: Pkcs1RsaPrivateCrtKey through its own accessors, other CRT keys through the interface,
 * plain private keys without CRT parts.
 */
final class RsaKeyParts {

    BigInteger modulus;
    BigInteger publicExponent;
    BigInteger privateExponent;
    BigInteger primeP;
    BigInteger primeQ;
    BigInteger crtCoefficient;

    static RsaKeyParts ofPublic(Key key) throws InvalidKeyException {
        // Only the modulus and the public exponent are set here.
        if (!(key instanceof RSAPublicKey)) throw new InvalidKeyException("RSA public key required");
        RsaKeyParts k = new RsaKeyParts();
        k.modulus = ((RSAPublicKey) key).getModulus();
        k.publicExponent = ((RSAPublicKey) key).getPublicExponent();
        return k;
    }

    static RsaKeyParts ofPrivate(Key key) throws InvalidKeyException {
        RsaKeyParts k = new RsaKeyParts();
        // Tested before the interfaces, so a key that matches more than one branch takes this one.
        if (key instanceof Pkcs1RsaPrivateCrtKey) {
            Pkcs1RsaPrivateCrtKey pk = (Pkcs1RsaPrivateCrtKey) key;
            k.modulus = pk.getModulus();
            k.publicExponent = pk.getPublicExponent();
            k.privateExponent = pk.getPrivateExp();
            k.primeP = pk.getPrimeFactor1();
            k.primeQ = pk.getPrimeFactor2();
            k.crtCoefficient = pk.getCrtCoef();
        } else if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey pk = (RSAPrivateCrtKey) key;
            k.modulus = pk.getModulus();
            k.publicExponent = pk.getPublicExponent();
            k.privateExponent = pk.getPrivateExponent();
            k.primeP = pk.getPrimeP();
            k.primeQ = pk.getPrimeQ();
            k.crtCoefficient = pk.getCrtCoefficient();
        } else if (key instanceof RSAPrivateKey) {
            k.modulus = ((RSAPrivateKey) key).getModulus();
            k.privateExponent = ((RSAPrivateKey) key).getPrivateExponent();
        } else {
            // Any other key type, and null, ends here.
            throw new InvalidKeyException("RSA private key required");
        }
        return k;
    }

    int modulusBytes() {
        // Byte length rounded up: 2048 bits gives 256, 2047 also gives 256, and 2049 gives 257.
        return (modulus.bitLength() + 7) / 8;
    }

    BigInteger publicOp(BigInteger m) {
        // Needs publicExponent, which is set only by ofPublic and by the two CRT branches of
        // ofPrivate.
        return RsaCore.modPow3(m, modulus, publicExponent);
    }

    BigInteger privateOp(BigInteger c) {
        // Every part is passed, null where the key supplied none.
        return RsaCore.crtModPowOrFallback(c, modulus, publicExponent, privateExponent, primeP,
                primeQ, crtCoefficient);
    }
}
