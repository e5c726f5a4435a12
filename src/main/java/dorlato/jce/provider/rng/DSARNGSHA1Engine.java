/*
 * Supplies the FIPS 186-2 style generator with SHA-1 as G, giving a 20-byte state and 20-byte
 * output blocks.
 */
package dorlato.jce.provider.rng;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * FIPS 186-2 generator with G built on SHA-1 (20-byte state).
 */
public class DSARNGSHA1Engine extends DsaRngEngine {

    private final MessageDigest sha1;

    public DSARNGSHA1Engine() {
        super(20);
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * digest also resets the MessageDigest, so each call hashes c alone.
     */
    @Override
    byte[] g(byte[] c) {
        return sha1.digest(c);
    }
}
