package dorlato.jce.provider.kcdsa;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * KCDSA private key x, kept with its public value y (the signature hashes part of y).
 */
public class KcdsaPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    final KcdsaParams params;
    final BigInteger x;
    final BigInteger y;

    KcdsaPrivateKey(KcdsaParams params, BigInteger x, BigInteger y) {
        this.params = params;
        this.x = x;
        this.y = y;
    }

    @Override
    public String getAlgorithm() {
        return "KCDSA";
    }

    @Override
    public String getFormat() {
        // There is no encoded form, since both format and encoding are null, so the key is usable
        // only through its fields in this package.
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
