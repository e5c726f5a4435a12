/*
 * Holds a KCDSA public value y with its domain parameters; KcdsaSignature in the same package
 * reads the fields directly.
 */
package dorlato.jce.provider.kcdsa;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * KCDSA public key y = g^(x^-1 mod q) mod p.
 */
public class KcdsaPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    final KcdsaParams params;
    final BigInteger y;

    KcdsaPublicKey(KcdsaParams params, BigInteger y) {
        this.params = params;
        this.y = y;
    }

    @Override
    public String getAlgorithm() {
        return "KCDSA";
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        // These are the minimal two's-complement bytes of y, so the length varies, with a leading
        // zero byte when the top bit is set; the parameters are not included.
        return y.toByteArray();
    }
}
