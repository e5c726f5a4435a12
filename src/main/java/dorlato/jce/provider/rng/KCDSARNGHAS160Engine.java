package dorlato.jce.provider.rng;

import dorlato.xcrypto.CryptoDigest;

/**
 * FIPS 186-2 style generator with G built on the module's HAS-160 digest (20-byte state).
 */
public class KCDSARNGHAS160Engine extends DsaRngEngine {

    public KCDSARNGHAS160Engine() {
        super(20);
    }

    @Override
    byte[] g(byte[] c) {
        // A new HAS-160 digest is created for each call, so g keeps no state between calls.
        return CryptoDigest.create("HAS160").digest(c);
    }
}
