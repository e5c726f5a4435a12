/*
 * Wraps Bouncy Castle's MD4Digest as a DigestEngine, passing each call straight through.
 */
package dorlato.jce.provider.ripemd;

import dorlato.xcrypto.DigestEngine;

import java.security.DigestException;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * MD4 message digest (RFC 1320); the platform has none, so the Bouncy Castle one is used.
 */
public class MD4 extends DigestEngine {

    private MD4Digest md = new MD4Digest();

    @Override
    protected int getDigestLength() {
        return md.getDigestSize();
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
        // doFinal writes the 16-byte result and resets the digest for the next message.
        byte[] out = new byte[md.getDigestSize()];
        md.doFinal(out, 0);
        return out;
    }

    @Override
    protected int digestInto(byte[] output, int offset, int len) throws DigestException {
        // doFinal takes no length, so the room in output is checked first.
        if (len < md.getDigestSize()) throw new DigestException("output too short");
        return md.doFinal(output, offset);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MD4 copy = (MD4) super.clone();
        // The copy constructor duplicates the running state, so the two objects hash independently
        // afterwards.
        copy.md = new MD4Digest(md);
        return copy;
    }
}
