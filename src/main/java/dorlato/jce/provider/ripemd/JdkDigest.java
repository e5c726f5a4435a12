/*
 * Adapts a platform MessageDigest to the module's DigestEngine. Every engine call is passed
 * straight to the wrapped instance; subclasses only supply the algorithm name.
 */
package dorlato.jce.provider.ripemd;

import dorlato.xcrypto.DigestEngine;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A DigestEngine over a java.security.MessageDigest of the platform.
 */
abstract class JdkDigest extends DigestEngine {

    private MessageDigest md;

    JdkDigest(String name) {
        // An unknown name fails at construction with an unchecked exception.
        try {
            md = MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("digest not available: " + name);
        }
    }

    @Override
    protected int getDigestLength() {
        return md.getDigestLength();
    }

    @Override
    protected void reset() {
        md.reset();
    }

    @Override
    protected void update(byte input) {
        md.update(input);
    }

    @Override
    protected void update(byte[] input, int offset, int len) {
        md.update(input, offset, len);
    }

    @Override
    protected byte[] digest() {
        return md.digest();
    }

    /**
     * Platform rule: throws DigestException when len is shorter than the digest; otherwise writes
     * the digest and resets.
     */
    @Override
    protected int digestInto(byte[] output, int offset, int len) throws DigestException {
        return md.digest(output, offset, len);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone would share md, so the copy gets its own cloned digest state;
        // MessageDigest.clone may throw CloneNotSupportedException when the underlying digest
        // cannot be copied.
        JdkDigest copy = (JdkDigest) super.clone();
        copy.md = (MessageDigest) md.clone();
        return copy;
    }
}
