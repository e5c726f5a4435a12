/*
 * Abstract digest provider offering single-byte and ranged updates, a digest as a new array or
 * written into a caller's buffer, and reset.
 */
package dorlato.xcrypto;

import java.security.DigestException;

/**
 * Service interface of a message digest run by CryptoDigest.
 */
public abstract class DigestEngine implements Cloneable {

    protected abstract int getDigestLength();

    protected abstract void reset();

    protected abstract void update(byte input);

    protected abstract void update(byte[] input, int offset, int len);

    protected abstract byte[] digest();

    protected abstract int digestInto(byte[] output, int offset, int len) throws DigestException;

    /**
     * Makes clone public using Object's shallow field copy, which works because the class is
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
